package de.vertico.starface.module.core.runtime;

import de.vertico.starface.module.core.model.ModuleInstance;

import java.io.File;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The stand-in PBX's environment for one run of a function: for a call when it has a caller channel, within
 * a module instance when it has one. Module resource files are looked up in the folder of the system
 * property starface.resources (the working folder when it is not set).
 */
public class RuntimeEnvironment implements IAGIRuntimeEnvironment, IRuntimeEnvironment.Provider {

	private final Log log = LogFactory.getLog("module");

	private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

	private final UUID channelId;

	private final ModuleInstance moduleInstance;

	public RuntimeEnvironment(UUID channelId, ModuleInstance moduleInstance) {
		this.channelId = channelId;
		this.moduleInstance = moduleInstance;
	}

	@Override
	public Log getLog() {
		return log;
	}

	@Override
	public Provider provider() {
		return this;
	}

	@Override
	public <T> T fetch(Class<T> type) {
		return type.cast(components.computeIfAbsent(type, key -> {
			try {
				return key.getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("No component " + key.getName(), e);
			}
		}));
	}

	@Override
	public File findResourceFile(String name) {
		if (name == null) {
			return null;
		}
		File file = Paths.get(System.getProperty("starface.resources", "")).resolve(name).toFile();
		return file.isFile() ? file : null;
	}

	@Override
	public ModuleInstance getModuleInstance() {
		return moduleInstance;
	}

	@Override
	public Call getModelCall() {
		return channelId == null ? null : () -> () -> channelId;
	}
}
