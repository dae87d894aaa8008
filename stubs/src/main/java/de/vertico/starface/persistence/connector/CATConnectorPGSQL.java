package de.vertico.starface.persistence.connector;

import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.persistence.databean.core.PhoneNumberBean;

import java.util.List;

/**
 * Stand-in for STARFACE's connector to the accounts' phone numbers, kept in table phonenumber.
 */
public class CATConnectorPGSQL {

	private final StarfaceDataSource db = new StarfaceDataSource();

	/** the account's internal and external numbers; the stand-in does not use the flag */
	public List<PhoneNumberBean> getIntAndExtNumberList4AccountId(int accountId, boolean flag) {
		return db.query(row -> new PhoneNumberBean(row.getInt(1)),
				"SELECT id FROM phonenumber WHERE accountid = ? ORDER BY id", accountId);
	}
}
