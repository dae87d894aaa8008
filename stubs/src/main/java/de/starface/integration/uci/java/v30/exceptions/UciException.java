package de.starface.integration.uci.java.v30.exceptions;

/**
 * Stand-in for STARFACE's failure of a user call interface request.
 */
public class UciException extends Exception {

	public UciException(String message) {
		super(message);
	}
}
