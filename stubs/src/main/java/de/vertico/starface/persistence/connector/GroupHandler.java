package de.vertico.starface.persistence.connector;

import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.persistence.databean.core.GroupUserSetting;

import java.util.List;

/**
 * Stand-in for STARFACE's groups: the users' memberships are kept in table groupusersetting.
 */
public class GroupHandler {

	private final StarfaceDataSource db = new StarfaceDataSource();

	public List<GroupUserSetting> getGroupUserSettingListForUserId(int personId) {
		return db.query(row -> new GroupUserSetting(row.getInt(1), row.getInt(2), row.getBoolean(3)),
				"SELECT personid, groupaccountid, available FROM groupusersetting WHERE personid = ? ORDER BY groupaccountid",
				personId);
	}

	public void saveGroupUserSetting(GroupUserSetting setting) {
		db.update("UPDATE groupusersetting SET available = ? WHERE personid = ? AND groupaccountid = ?",
				setting.isAvailable(), setting.getPersonId(), setting.getGroup().getAccountId());
	}
}
