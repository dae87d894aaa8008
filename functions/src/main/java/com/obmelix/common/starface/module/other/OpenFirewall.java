package com.obmelix.common.starface.module.other;

import com.obmelix.common.starface.module.system.Cutie;

import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Opens a port in two places: as a stored ACCEPT rule for chain 1 in iptablesrule, and as a live
 * rule appended to RH-Firewall-1-INPUT. Each step skips an existing rule, so a second run changes
 * nothing.
 */
@Function
public class OpenFirewall implements IBaseExecutable {

	@InputVar
	public int port = 0;

	@InputVar(possibleValues={"tcp", "udp"})
	public String protocol = "tcp";

	@Override
	public void execute(IRuntimeEnvironment context) throws Exception {

		// Port 0 stops both steps, so neither the table nor the live chain changes.
		if (this.port == 0) {
			context.getLog().error("Unable to open illegal port 0");
			return;
		}

		insertFirewallRule(context);
		openLiveFirewall(context);
	}

	/**
	 * Add firewall rules to the firewall configuration
	 * @param context
	 * @throws SQLException
	 */
	private void insertFirewallRule(IRuntimeEnvironment context) throws SQLException {
		DataSource cDataSource = context.provider().fetch(StarfaceDataSource.class);

		try (Connection connection = cDataSource.getConnection()) {
			// Only an ACCEPT rule for all clients with the same port and protocol counts as
			// present.
			try (PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM iptablesrule WHERE iptableschainid = 1 "
					+ "	AND startportnumber = ? "
					+ "	AND target='ACCEPT' "
					+ "	AND clientip='ALL' "
					+ "	AND protocoltype = ?")) {

				statement.setInt(1, this.port);
				statement.setString(2, this.protocol);

				try (ResultSet resultset = statement.executeQuery()) {
					if (resultset.next()) {
						if (resultset.getInt(1) > 0) {
							context.getLog().debug("Firewall rule already found");
							return;
						}
					}
				}
			}

			String query = "INSERT INTO iptablesrule (iptableschainid, startportnumber,endportnumber, target, clientip, protocoltype) "
					+ "VALUES (1, ?, 0, 'ACCEPT', 'ALL', ?)";

			try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
				preparedStatement.setInt(1, this.port);
				preparedStatement.setString(2, this.protocol);
				preparedStatement.executeUpdate();
			}
		}
	}


	/**
	 * Live firewall settings
	 * @param context
	 * @throws Exception
	 */
	private void openLiveFirewall(IRuntimeEnvironment context) throws Exception {
		Cutie iptablesExecution = new Cutie();
		iptablesExecution.executeAsRoot = true;
		// grep succeeds when a listed rule matches, and || then skips the append. The check lists
		// every chain, so a match in any chain suppresses it. -w keeps 4711 apart from 47110.
		iptablesExecution.command = "iptables -L -n | grep -w '" + this.protocol + " dpt:" + this.port  + "' || iptables -A RH-Firewall-1-INPUT -m state --state NEW -p " + this.protocol + " --dport " + this.port + " -j ACCEPT";
		iptablesExecution.execute(context);
	}
}
