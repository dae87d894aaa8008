package com.obmelix.common.starface.module.other;

import com.obmelix.common.starface.module.system.Cutie;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;

/**
 * Removes the live iptables rules for a port and protocol; stored iptablesrule rows are not
 * touched.
 */
@Function
public class CloseFirewall implements IBaseExecutable {

	@InputVar(type = VariableType.NUMBER)
	public int port = 0;

	@InputVar(possibleValues={"tcp", "udp"})
	public String protocol = "tcp";

	@Override
	public void execute(IRuntimeEnvironment context) throws Exception {

		// Port 0 stops the function before any command is built, so the chain stays as it was.
		if (this.port == 0) {
			context.getLog().error("Unable to open illegal port 0");
			return;
		}

		closeLiveFirewall(context);
	}
	
    /**
     * Live firewall settings: deletes all matching rules, highest line number first
     * @param context
     * @throws Exception
     */
    private void closeLiveFirewall(IRuntimeEnvironment context) throws Exception {
    	// Deleting a rule renumbers the rules below it, so tac lists the matches bottom-up:
    	// deleting 5 before 3 keeps 3 pointing at the same rule.
    	StringBuilder cmd = new StringBuilder();
    	cmd.append("for NUMBER in $(");
    	cmd.append("iptables --line-numbers -nL RH-Firewall-1-INPUT | ");
    	// -w keeps dpt:4711 from also matching dpt:47110.
    	cmd.append("grep -w '" + this.protocol + " dpt:" + this.port + "' | ");
    	cmd.append("awk '{ print $1 }' | ");
    	cmd.append("tac");
    	cmd.append("); do ");
    	cmd.append("iptables -D RH-Firewall-1-INPUT $NUMBER");
    	cmd.append("; done");
    
        Cutie iptablesExecution = new Cutie();
        iptablesExecution.executeAsRoot = true;
        iptablesExecution.command = cmd.toString();
        iptablesExecution.execute(context);
    }

}
