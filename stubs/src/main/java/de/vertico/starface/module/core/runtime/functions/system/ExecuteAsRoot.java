package de.vertico.starface.module.core.runtime.functions.system;

import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

/**
 * Stand-in for STARFACE's function that runs a command file as root: runs it with bash, as the user the
 * stand-in PBX runs as.
 */
public class ExecuteAsRoot extends Execute4 {

	public String commandFile;

	@Override
	public void execute(IRuntimeEnvironment context) throws Exception {
		run("bash", commandFile);
	}
}
