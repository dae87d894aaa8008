package com.obmelix.common.starface.module.user;

import static org.junit.Assert.assertEquals;

import com.obmelix.Pbx;

import de.vertico.starface.module.core.runtime.functions.callHandling.call.PerformForwardForPhoneNumber.ForwardCase;

import org.junit.After;
import org.junit.Test;

public class SetRedirectionTest {

	@After
	public void clean() {
		Pbx.sql("DELETE FROM redirectsetting WHERE phonenumberid IN (9201, 9202)", "DELETE FROM phonenumber WHERE accountid = 9001");
	}

	@Test
	public void switchesTheCasesRedirectsWithDestination() throws Exception {
		// Only the two BUSY rows with a destination qualify; the null, empty and ALWAYS rows must
		// stay enabled.
		Pbx.sql("INSERT INTO phonenumber VALUES (9201, 9001, '201'), (9202, 9001, '202')",
				"INSERT INTO redirectsetting (phonenumberid, type, destination, enabled) VALUES "
				+ "(9201, 'BUSY', '0171', true), (9201, 'BUSY', NULL, true), (9202, 'BUSY', '0172', true), "
				+ "(9202, 'ALWAYS', '0173', true), (9202, 'BUSY', '', true)");
		SetRedirection setRedirection = new SetRedirection();
		setRedirection.accountId = 9001;
		setRedirection.forwardCase = ForwardCase.Busy;
		setRedirection.active = false;
		Pbx.run(setRedirection);
		assertEquals(2, Pbx.count("redirectsetting WHERE NOT enabled AND type = 'BUSY' AND destination IN ('0171', '0172')"));
		// Exactly two disabled rows in total shows that no other row was touched.
		assertEquals(2, Pbx.count("redirectsetting WHERE NOT enabled"));
	}
}
