package de.vertico.starface.module.core.runtime;

/**
 * Stand-in for STARFACE's module function: the runtime sets its input fields, calls execute and reads its
 * output fields.
 */
public interface IBaseExecutable {

	void execute(IRuntimeEnvironment context) throws Exception;
}
