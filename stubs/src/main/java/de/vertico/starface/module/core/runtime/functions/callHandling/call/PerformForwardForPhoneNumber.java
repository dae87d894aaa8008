package de.vertico.starface.module.core.runtime.functions.callHandling.call;

/**
 * Stand-in for STARFACE's forward function; only its forward cases are used.
 */
public class PerformForwardForPhoneNumber {

	public enum ForwardCase {
		Always, Busy, Timeout
	}
}
