package de.vertico.starface.persistence.databean.core;

/**
 * Stand-in for STARFACE's membership of a user in a group, a row of table groupusersetting.
 */
public class GroupUserSetting {

	private final int personId;

	private final Group group;

	private boolean available;

	public GroupUserSetting(int personId, int groupAccountId, boolean available) {
		this.personId = personId;
		this.group = new Group(groupAccountId);
		this.available = available;
	}

	public int getPersonId() {
		return personId;
	}

	public Group getGroup() {
		return group;
	}

	/** whether the user is logged on to the group */
	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public static class Group {

		private final int accountId;

		public Group(int accountId) {
			this.accountId = accountId;
		}

		public int getAccountId() {
			return accountId;
		}
	}
}
