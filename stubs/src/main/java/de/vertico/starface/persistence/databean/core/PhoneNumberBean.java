package de.vertico.starface.persistence.databean.core;

/**
 * Stand-in for STARFACE's phone number of an account, a row of table phonenumber.
 */
public class PhoneNumberBean {

	private final int id;

	public PhoneNumberBean(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
