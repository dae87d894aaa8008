package de.vertico.starface.module.core.runtime.functions.callHandling.audio;

import de.vertico.starface.module.core.runtime.IAGIRuntimeEnvironment;

/**
 * Stand-in for STARFACE's function that stops the audio played in the background of a call. The stand-in
 * PBX plays none, so there is nothing to stop.
 */
public class StopBackgroundPlayback {

	public void execute(IAGIRuntimeEnvironment context) {
	}
}
