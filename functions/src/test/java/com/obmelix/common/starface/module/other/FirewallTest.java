package com.obmelix.common.starface.module.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obmelix.Pbx;

import org.junit.After;
import org.junit.Test;

public class FirewallTest {

	/**
	 * Counts stored rows for a port. open() always uses the default protocol tcp.
	 */
	private static final String STORED = "iptablesrule WHERE startportnumber = ? AND protocoltype = 'tcp'";

	private static void open(int port) throws Exception {
		OpenFirewall openFirewall = new OpenFirewall();
		openFirewall.port = port;
		Pbx.run(openFirewall);
	}

	private static void close(int port) throws Exception {
		CloseFirewall closeFirewall = new CloseFirewall();
		closeFirewall.port = port;
		Pbx.run(closeFirewall);
	}

	@After
	public void clean() throws Exception {
		// Flushing the chain and deleting the rows keeps rules from leaking into the next test; 0
		// covers port0ChangesNothing.
		new ProcessBuilder("iptables", "-F", "RH-Firewall-1-INPUT").start().waitFor();
		Pbx.sql("DELETE FROM iptablesrule WHERE startportnumber IN (0, 4711, 47110)");
	}

	@Test
	public void opensPortOnceWhenRunTwice() throws Exception {
		open(4711);
		open(4711);
		assertEquals(1, Pbx.count(STORED, 4711));
		// Splitting yields one more piece than there are matches, so 2 means exactly one live
		// rule.
		assertEquals(2, Pbx.firewall().split("tcp dpt:4711").length);
	}

	@Test
	public void closesPort() throws Exception {
		open(4711);
		close(4711);
		assertFalse(Pbx.firewall().contains("tcp dpt:4711"));
	}

	@Test
	public void keepsPortApartFromLongerPort() throws Exception {
		open(47110);
		open(4711);
		// \b ends the match at 4711, so the 47110 rule is not counted.
		assertEquals(2, Pbx.firewall().split("tcp dpt:4711\\b").length);
		close(4711);
		assertEquals(2, Pbx.firewall().split("tcp dpt:47110").length);
	}

	@Test
	public void port0ChangesNothing() throws Exception {
		// A port 0 rule already in the chain shows that close(0) leaves it in place.
		new ProcessBuilder("iptables", "-A", "RH-Firewall-1-INPUT", "-p", "tcp", "--dport", "0", "-j", "ACCEPT").start().waitFor();
		String chain = Pbx.firewall();
		open(0);
		close(0);
		assertEquals(0, Pbx.count(STORED, 0));
		assertEquals(chain, Pbx.firewall());
	}
}
