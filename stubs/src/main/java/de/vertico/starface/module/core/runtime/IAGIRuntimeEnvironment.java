package de.vertico.starface.module.core.runtime;

import java.util.UUID;

/**
 * Stand-in for the environment of a function that runs for a call.
 */
public interface IAGIRuntimeEnvironment extends IRuntimeEnvironment {

	/** the call, or null when there is none */
	Call getModelCall();

	interface Call {

		CallLeg getCaller();
	}

	interface CallLeg {

		/** the Asterisk channel of this leg */
		UUID getCallLegId();
	}
}
