package de.starface.core.component.config;

import de.vertico.starface.StarfaceDataSource;

/**
 * Stand-in for STARFACE's configuration component: the setup values are the rows of table setupvalue.
 */
public class ConfigComponent {

	private final StarfaceDataSource db = new StarfaceDataSource();

	public boolean getSetupValueAsBoolean(String name, boolean defaultValue) {
		String value = db.first(row -> row.getString(1), "SELECT value FROM setupvalue WHERE name = ?", name);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
