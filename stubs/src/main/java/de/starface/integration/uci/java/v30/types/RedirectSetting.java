package de.starface.integration.uci.java.v30.types;

import de.starface.integration.uci.java.v30.values.RedirectSettingType;

/**
 * Stand-in for STARFACE's redirect of one of an account's numbers, a row of table redirectsetting.
 */
public class RedirectSetting {

	private final int id;

	private final RedirectSettingType type;

	private final String destination;

	private final String calledNumber;

	private boolean enabled;

	public RedirectSetting(int id, RedirectSettingType type, String destination, String calledNumber, boolean enabled) {
		this.id = id;
		this.type = type;
		this.destination = destination;
		this.calledNumber = calledNumber;
		this.enabled = enabled;
	}

	public int getId() {
		return id;
	}

	public RedirectSettingType getType() {
		return type;
	}

	public String getDestination() {
		return destination;
	}

	public String getCalledNumber() {
		return calledNumber;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
