package de.starface.integration.uci.java.v30.values;

/**
 * Stand-in for STARFACE's cases of a redirect.
 */
public enum RedirectSettingType {
	ALWAYS, BUSY, TIMEOUT
}
