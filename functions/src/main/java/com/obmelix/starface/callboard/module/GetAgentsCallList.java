/*
 * Reads call records for one group account from the local PostgreSQL database and returns each
 * call as a map of strings appended to objList. The call records are limited to a start-time
 * window and reduced to one row per call id. The release version picks one of two nearly identical
 * queries that differ in source table. The answering agent's account id is turned into a login
 * through PersonAndAccountHandler, with "0" standing for no agent. The connection is closed in
 * finally whether or not the query succeeds.
 */
package com.obmelix.starface.callboard.module;

import de.vertico.starface.StarfaceReleaseInfo;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Function(name = "GetAgentsCallList", visibility = Visibility.Private)
public class GetAgentsCallList implements IBaseExecutable {

    /**
     * Bound to four placeholders: the parent id, the direct account match, calledaccountid and the
     * row ordering.
     */
    @InputVar(type = VariableType.STARFACE_ACCOUNT)
    public int groupAccountId = -1;

    /**
     * Inclusive upper bound, compared directly with the starttime column, so it must use that
     * column's unit.
     */
    @InputVar(type = VariableType.DATE_TIME)
    public long startBefore = 0;

    /**
     * Inclusive lower bound, compared directly with starttime.
     */
    @InputVar(type = VariableType.DATE_TIME)
    public long startAfter = 0;

    /**
     * Each element is a Map<String, String> keyed by the column constants below.
     */
    @OutputVar(label = "Object List", type = VariableType.LIST)
    public List<Object> objList = new LinkedList<>();

    /**
     * The inner select uses DISTINCT ON(callid) with ORDER BY callid, cdraccountid != group DESC.
     * Rows from member accounts sort first, so they win over the group's own row. Agent is 0 for
     * unanswered calls. Waitduration divides a time difference by 1000 with integer arithmetic, so
     * 12500 becomes 12. The deleted filter runs after deduplication, on the chosen row only.
     */
    private static final String SQL_QUERY_61 =
            "SELECT id,"
                    + "CAST ( CASE WHEN answered THEN cdraccountid ELSE 0 END AS int ) AS agent,"
                    + "callbacknumber AS caller,"
                    + "callbacknumberextern AS extern,"
                    + "answered,"
                    + "starttime,"
                    + "duration,"
                    + "CAST ( CASE WHEN answered THEN ((linktime - starttime) / 1000) ELSE ((callresulttime - starttime) / 1000) END AS int ) AS waitduration "
                    + "FROM (SELECT DISTINCT ON(callid) id,callid,callbacknumberextern,cdraccountid,starttime,linktime,callresulttime,callbacknumber,answered,duration,deleted "
                    + "FROM cdrdata "
                    + "WHERE summarystep "
                    + "AND (cdraccountid IN (SELECT DISTINCT accountid FROM account2parent WHERE parentid = ? ) OR cdraccountid = ?) "
                    + "AND calledaccountid IN (?) "
                    + "AND starttime >= ? "
                    + "AND starttime <= ? "
                    + "ORDER BY callid,cdraccountid != ? DESC "
                    + ") AS cdr WHERE NOT deleted ORDER BY starttime ASC";

    /**
     * Same as the query above but reads cdrsummary and has no summarystep condition; "WHERE true
     * AND" keeps the remaining clause shape identical.
     */
    private static final String SQL_QUERY_62 =
            "SELECT id,"
                    + "CAST ( CASE WHEN answered THEN cdraccountid ELSE 0 END AS int ) AS agent,"
                    + "callbacknumber AS caller,"
                    + "callbacknumberextern AS extern,"
                    + "answered,"
                    + "starttime,"
                    + "duration,"
                    + "CAST ( CASE WHEN answered THEN ((linktime - starttime) / 1000) ELSE ((callresulttime - starttime) / 1000) END AS int ) AS waitduration "
                    + "FROM (SELECT DISTINCT ON(callid) id,callid,callbacknumberextern,cdraccountid,starttime,linktime,callresulttime,callbacknumber,answered,duration,deleted "
                    + "FROM cdrsummary "
                    + "WHERE true AND "
                    + "(cdraccountid IN (SELECT DISTINCT accountid FROM account2parent WHERE parentid = ? ) OR cdraccountid = ?) "
                    + "AND calledaccountid IN (?) "
                    + "AND starttime >= ? "
                    + "AND starttime <= ? "
                    + "ORDER BY callid,cdraccountid != ? DESC "
                    + ") AS cdr WHERE NOT deleted ORDER BY starttime ASC";

    /**
     * These names match the SQL column aliases and also serve as the map keys of each output
     * entry.
     */
    private static final String ID = "id";

    private static final String AGENT = "agent";

    private static final String CALLER = "caller";

    private static final String EXTERN = "extern";

    private static final String ANSWERED = "answered";

    private static final String STARTTIME = "starttime";

    private static final String DURATION = "duration";

    private static final String WAITDURATION = "waitduration";

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        String version = StarfaceReleaseInfo.getVersion();
        // Only versions starting with "6.0" or "6.1" use the cdrdata query; every other version
        // uses cdrsummary.
        boolean isStarface60or61 = version.startsWith("6.0") || version.startsWith("6.1");
        PersonAndAccountHandler pah = context.provider().fetch(PersonAndAccountHandler.class);
        // Created before try, so if opening fails there is nothing to close.
        Connection dbConnection = createPostgreSQLConnection();
        try {
            PreparedStatement preparedStatement;
            if (isStarface60or61) {
                preparedStatement = dbConnection.prepareStatement(SQL_QUERY_61);
            } else {
                preparedStatement = dbConnection.prepareStatement(SQL_QUERY_62);
            }
            preparedStatement.setEscapeProcessing(true);
            // Parameter indexes follow placeholder order: parentid, cdraccountid, calledaccountid,
            // lower bound, upper bound, ordering.
            preparedStatement.setLong(1, groupAccountId);
            preparedStatement.setLong(2, groupAccountId);
            preparedStatement.setLong(3, groupAccountId);
            preparedStatement.setLong(4, startAfter);
            preparedStatement.setLong(5, startBefore);
            preparedStatement.setLong(6, groupAccountId);

            ResultSet rs = preparedStatement.executeQuery();

            while (rs.next()) {
                Map<String, String> entry = new HashMap<>();

                entry.put(ID, rs.getString(ID));

                // Unanswered rows carry agent 0. A null login, as well as any other account
                // without a login, is stored as "0".
                String agentLogin = pah.getLoginIdByAccountId(rs.getInt(AGENT));
                if (agentLogin == null) {
                    agentLogin = "0";
                }
                entry.put(AGENT, agentLogin);

                entry.put(CALLER, rs.getString(CALLER));
                // getBoolean turns SQL NULL into false, so extern and answered are always "true"
                // or "false".
                entry.put(EXTERN, String.valueOf(rs.getBoolean(EXTERN)));
                entry.put(ANSWERED, String.valueOf(rs.getBoolean(ANSWERED)));
                // getString returns null for SQL NULL, so starttime or duration may be null in the
                // map.
                entry.put(STARTTIME, rs.getString(STARTTIME));
                entry.put(DURATION, rs.getString(DURATION));
                // getInt gives 0 for SQL NULL, so a missing wait time appears as "0".
                entry.put(WAITDURATION, String.valueOf(rs.getInt(WAITDURATION)));

                objList.add(entry);
            }
        } finally {
            dbConnection.close();
        }
    }

    /** create a PostgreSQL connection with local asterisk/asterisk credentials */
    private Connection createPostgreSQLConnection() throws ClassNotFoundException, SQLException {
        // Loading the driver class registers it with DriverManager before the connection URL is
        // resolved.
        Class.forName("org.postgresql.Driver");
        String url = "jdbc:postgresql://localhost/asterisk";
        return DriverManager.getConnection(url, "asterisk", "asterisk");
    }
}
