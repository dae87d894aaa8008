package de.vertico.starface.persistence.databean.core;

/**
 * Stand-in for STARFACE's person, the user behind an account.
 */
public class Person {

	private final int id;

	public Person(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
