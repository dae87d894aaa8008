package de.starface.bo;

import de.starface.integration.uci.java.v30.exceptions.UciException;
import de.starface.integration.uci.java.v30.types.RedirectSetting;
import de.starface.integration.uci.java.v30.values.RedirectSettingType;
import de.vertico.starface.StarfaceDataSource;

import java.util.List;

/**
 * Stand-in for STARFACE's redirects of accounts, kept in table redirectsetting for the numbers of table
 * phonenumber.
 */
public class RedirectBusinessObject {

	private final StarfaceDataSource db = new StarfaceDataSource();

	public List<RedirectSetting> getRedirectSettingsForAccountIdAndPhoneNumber(int accountId, int phoneNumberId) {
		return db.query(row -> new RedirectSetting(row.getInt(1), RedirectSettingType.valueOf(row.getString(2)),
				row.getString(3), row.getString(4), row.getBoolean(5)),
				"SELECT r.id, r.type, r.destination, p.number, r.enabled FROM redirectsetting r "
				+ "JOIN phonenumber p ON p.id = r.phonenumberid WHERE p.accountid = ? AND p.id = ? ORDER BY r.id",
				accountId, phoneNumberId);
	}

	public void setRedirectSetting(int accountId, RedirectSetting redirectSetting) throws UciException {
		if (db.update("UPDATE redirectsetting SET enabled = ? WHERE id = ? "
				+ "AND phonenumberid IN (SELECT id FROM phonenumber WHERE accountid = ?)",
				redirectSetting.isEnabled(), redirectSetting.getId(), accountId) == 0) {
			throw new UciException("Account " + accountId + " has no redirect " + redirectSetting.getId());
		}
	}
}
