package de.vertico.starface;

/**
 * Stand-in for STARFACE's release information: the version is the system property starface.version, a
 * current release when it is not set.
 */
public class StarfaceReleaseInfo {

	public static String getVersion() {
		return System.getProperty("starface.version", "8.1.0.7");
	}
}
