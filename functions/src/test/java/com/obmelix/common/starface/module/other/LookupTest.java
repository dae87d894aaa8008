package com.obmelix.common.starface.module.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmelix.Pbx;

import org.junit.After;
import org.junit.Test;

public class LookupTest {

	@After
	public void clean() {
		// Both rows are removed after every test, so the tests can run in either order.
		Pbx.sql("DELETE FROM setupvalue WHERE name = 'webserver.redirectToHttps'", "DELETE FROM account WHERE id = 9001");
	}

	@Test
	public void reportsRedirectToHttpsFromSetup() throws Exception {
		Pbx.sql("INSERT INTO setupvalue VALUES ('webserver.redirectToHttps', 'true')");
		assertTrue(Pbx.run(new IsRedirectToHttpsForced()).redirectForced);
	}

	@Test
	public void resolvesLoginToAccount() throws Exception {
		Pbx.sql("INSERT INTO account VALUES (9001, 'jdoe', 9101)");
		ResolveAccount resolveAccount = new ResolveAccount();
		resolveAccount.loginId = "jdoe";
		assertEquals(Integer.valueOf(9001), Pbx.run(resolveAccount).accountId);
	}
}
