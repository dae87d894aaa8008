package de.vertico.starface.persistence.connector;

import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.persistence.databean.core.Person;

/**
 * Stand-in for STARFACE's persons and accounts, kept in table account.
 */
public class PersonAndAccountHandler {

	private final StarfaceDataSource db = new StarfaceDataSource();

	/** the account id of a login, or null */
	public Integer getAccountidByLogin(String login) {
		return db.first(row -> row.getInt(1), "SELECT id FROM account WHERE login = ?", login);
	}

	/** the login of an account, or null */
	public String getLoginIdByAccountId(int accountId) {
		return db.first(row -> row.getString(1), "SELECT login FROM account WHERE id = ?", accountId);
	}

	/** the person of an account, or null */
	public Person getPersonByAccountid(int accountId) {
		return db.first(row -> new Person(row.getInt(1)), "SELECT personid FROM account WHERE id = ?", accountId);
	}
}
