package de.vertico.starface;

import de.vertico.starface.module.core.runtime.persistence.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Stand-in for STARFACE's data source: the PBX's PostgreSQL database asterisk on localhost.
 */
public class StarfaceDataSource extends PGSimpleDataSource {

	public interface Row<T> {

		T map(ResultSet row) throws SQLException;
	}

	public StarfaceDataSource() {
		setUrl("jdbc:postgresql://localhost/asterisk");
		setUser("asterisk");
		setPassword("asterisk");
	}

	public <T> List<T> query(Row<T> row, String sql, Object... parameters) {
		try (Connection connection = getConnection();
				ResultSet result = prepare(connection, sql, parameters).executeQuery()) {
			List<T> rows = new ArrayList<>();
			while (result.next()) {
				rows.add(row.map(result));
			}
			return rows;
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	/** the first row, or null */
	public <T> T first(Row<T> row, String sql, Object... parameters) {
		List<T> rows = query(row, sql, parameters);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** the number of rows changed */
	public int update(String sql, Object... parameters) {
		try (Connection connection = getConnection()) {
			return prepare(connection, sql, parameters).executeUpdate();
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object... parameters) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++) {
			statement.setObject(i + 1, parameters[i]);
		}
		return statement;
	}
}
