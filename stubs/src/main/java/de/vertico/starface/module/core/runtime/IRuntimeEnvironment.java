package de.vertico.starface.module.core.runtime;

import de.vertico.starface.module.core.model.ModuleInstance;

import java.io.File;

import org.apache.commons.logging.Log;

/**
 * Stand-in for the environment that STARFACE runs a module function in.
 */
public interface IRuntimeEnvironment {

	Log getLog();

	/** hands out the PBX's components, one instance of each */
	Provider provider();

	/** the module resource file of this name, or null */
	File findResourceFile(String name);

	/** the module instance the function runs in, or null */
	ModuleInstance getModuleInstance();

	interface Provider {

		<T> T fetch(Class<T> type);
	}
}
