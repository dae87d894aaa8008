package de.vertico.starface.module.core.runtime.persistence;

/**
 * Stand-in for STARFACE's failure to read or write the PBX's database.
 */
public class PersistenceException extends RuntimeException {

	public PersistenceException(Throwable cause) {
		super(cause);
	}
}
