package com.obmelix.starface.callboard.module;

import static org.junit.Assert.assertEquals;

import com.obmelix.Pbx;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class CallboardTest {

	private static final String CALL = "(callid, cdraccountid, calledaccountid, callbacknumber, callbacknumberextern, "
			+ "answered, starttime, linktime, callresulttime, duration";

	@After
	public void clean() {
		System.clearProperty("starface.version");
		Pbx.sql("DELETE FROM account WHERE id IN (9001, 9002)", "DELETE FROM account2parent WHERE parentid = 9900",
				"DELETE FROM cdrsummary WHERE calledaccountid = 9900", "DELETE FROM cdrdata WHERE calledaccountid = 9900",
				"DELETE FROM groupusersetting WHERE personid IN (9101, 9102)");
	}

	/**
	 * Account 9001 is an agent of group 9900; the window runs from 1000 to 5000, inclusive.
	 */
	private static Object callList() throws Exception {
		Pbx.sql("INSERT INTO account VALUES (9001, 'agent', 9101)", "INSERT INTO account2parent VALUES (9001, 9900)");
		GetAgentsCallList getAgentsCallList = new GetAgentsCallList();
		getAgentsCallList.groupAccountId = 9900;
		getAgentsCallList.startAfter = 1000;
		getAgentsCallList.startBefore = 5000;
		return Pbx.run(getAgentsCallList).objList;
	}

	private static Map<String, String> call(String id, String agent, String caller, String answered, String startTime,
			String duration, String waitDuration) {
		Map<String, String> call = new HashMap<>();
		call.put("id", id);
		call.put("agent", agent);
		call.put("caller", caller);
		call.put("extern", "true");
		call.put("answered", answered);
		call.put("starttime", startTime);
		call.put("duration", duration);
		call.put("waitduration", waitDuration);
		return call;
	}

	@Test
	public void listsGroupsCallsInTheWindow() throws Exception {
		// c1 is answered: wait (4000 - 1000) / 1000 = 3. c2 is unanswered on the group's own
		// account: agent "0", wait (9000 - 2000) / 1000 = 7. c3 starts at 6000, outside the
		// window.
		String id = Pbx.DB.first(row -> row.getString(1), "INSERT INTO cdrsummary " + CALL + ") VALUES "
				+ "('c1', 9001, 9900, '0301', true, true, 1000, 4000, 4000, 30), "
				+ "('c2', 9900, 9900, '0302', true, false, 2000, 0, 9000, 0), "
				+ "('c3', 9001, 9900, '0303', true, true, 6000, 7000, 7000, 5) RETURNING id");
		// Ids come from one multi-row insert, so c2's id is c1's plus one.
		assertEquals(Arrays.asList(call(id, "agent", "0301", "true", "1000", "30", "3"),
				call(String.valueOf(Integer.parseInt(id) + 1), "0", "0302", "false", "2000", "0", "7")), callList());
	}

	@Test
	public void readsSummaryStepsOfCdrdataBefore62() throws Exception {
		// A 6.1 release reads cdrdata, where only summarystep rows count, so c2 is dropped.
		System.setProperty("starface.version", "6.1.5");
		String id = Pbx.DB.first(row -> row.getString(1), "INSERT INTO cdrdata " + CALL + ", summarystep) VALUES "
				+ "('c1', 9001, 9900, '0301', true, true, 1000, 3000, 3000, 30, true), "
				+ "('c2', 9001, 9900, '0302', true, true, 2000, 3000, 3000, 30, false) RETURNING id");
		// Wait for c1 is (3000 - 1000) / 1000 = 2.
		assertEquals(Collections.singletonList(call(id, "agent", "0301", "true", "1000", "30", "2")), callList());
	}

	@Test
	public void logsUserOffAvailableGroups() throws Exception {
		// Person 9101 is available in 9900 and 9902 but not in 9901. Person 9102 must stay
		// available.
		Pbx.sql("INSERT INTO account VALUES (9001, 'agent', 9101)", "INSERT INTO groupusersetting VALUES "
				+ "(9101, 9900, true), (9101, 9901, false), (9101, 9902, true), (9102, 9900, true)");
		LogOffUserFromAllGroups logOff = new LogOffUserFromAllGroups();
		logOff.user = 9001;
		assertEquals(Arrays.asList(9900, 9902), Pbx.run(logOff).groupIds);
		assertEquals(0, Pbx.count("groupusersetting WHERE personid = 9101 AND available"));
		assertEquals(1, Pbx.count("groupusersetting WHERE personid = 9102 AND available"));

		Pbx.sql("UPDATE groupusersetting SET available = true WHERE personid IN (9101, 9102)");
		// A function left at user -1 changes nothing and reports no groups.
		LogOffUserFromAllGroups noUser = new LogOffUserFromAllGroups();
		assertEquals(Collections.emptyList(), Pbx.run(noUser).groupIds);
		assertEquals(4, Pbx.count("groupusersetting WHERE available AND personid IN (9101, 9102)"));
	}
}
