package com.obmelix.starface.di;

import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.lang.reflect.Field;

import javax.inject.Inject;

import org.apache.commons.logging.Log;

/**
 * A function whose {@code @Inject} fields are filled by type before it runs: the runtime environment, its
 * log, the module instance the function runs in, and any other component of the environment.
 */
public abstract class DIBaseExecutable implements IBaseExecutable {

	@Override
	public void execute(IRuntimeEnvironment context) throws Exception {
		// Walks up from the concrete class, so @Inject fields of intermediate superclasses are
		// filled too. Fields of DIBaseExecutable itself are skipped.
		for (Class<?> type = getClass(); type != DIBaseExecutable.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.isAnnotationPresent(Inject.class)) {
					field.setAccessible(true);
					// Fields are set just before execute(), so constructors and initialisers still
					// see them unset.
					field.set(this, lookup(field.getType(), context));
				}
			}
		}
		execute();
	}

	private Object lookup(Class<?> type, IRuntimeEnvironment context) {
		// The environment and the log come from the context itself; all other types go to the
		// provider.
		if (type.isInstance(context)) {
			return context;
		} else if (type == Log.class) {
			return context.getLog();
		} else if (type == ModuleInstance.class) {
			return context.getModuleInstance();
		}
		return context.provider().fetch(type);
	}

	protected abstract void execute();
}
