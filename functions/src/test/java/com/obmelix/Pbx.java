package com.obmelix;

import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.RuntimeEnvironment;

import java.util.Scanner;
import java.util.UUID;

/**
 * The stand-in PBX that the tests run the functions in: its database, its firewall, and a run of a function.
 */
public final class Pbx {

	/**
	 * One data source for all tests; each test class deletes the rows it added.
	 */
	public static final StarfaceDataSource DB = new StarfaceDataSource();

	public static void sql(String... statements) {
		for (String statement : statements) {
			DB.update(statement);
		}
	}

	public static int count(String sql, Object... parameters) {
		// sql is the text after FROM, such as "iptablesrule WHERE port = ?"; parameters fill its ?
		// marks in order.
		return DB.first(row -> row.getInt(1), "SELECT count(*) FROM " + sql, parameters);
	}

	/** runs a function as the host does, for the call on the channel and within the instance, each when not null */
	public static <T extends IBaseExecutable> T run(T function, UUID channelId, ModuleInstance instance) throws Exception {
		// Returns the function so tests can read its output fields.
		function.execute(new RuntimeEnvironment(channelId, instance));
		return function;
	}

	public static <T extends IBaseExecutable> T run(T function) throws Exception {
		return run(function, null, null);
	}

	/** the live firewall chain of the stand-in PBX, listed */
	public static String firewall() throws Exception {
		Process iptables = new ProcessBuilder("iptables", "-nL", "RH-Firewall-1-INPUT").start();
		// The \A delimiter makes next() return the whole listing as one token.
		try (Scanner listing = new Scanner(iptables.getInputStream()).useDelimiter("\\A")) {
			return listing.next();
		}
	}
}
