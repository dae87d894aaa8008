package de.starface.bo.callhandling.actions;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for STARFACE's call actions of modules. The stand-in PBX has no Asterisk: it prints the
 * application that Asterisk was told to execute.
 */
public class ModuleBusinessObject {

	public void executeAsteriskApplicationCommand(UUID channelId, String application, String[] parameters) {
		System.out.println("Asterisk channel " + channelId + " executes " + application + " " + Arrays.toString(parameters));
	}
}
