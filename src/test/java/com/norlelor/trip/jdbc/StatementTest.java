/*
 * Runs updates and queries through a plain Statement and checks update counts, result sets and
 * their closing, and whole results read across many blocks. It also checks setMaxRows and the
 * errors for bad SQL, a statement of the wrong kind, and use after the statement or the connection
 * is closed.
 */
package com.norlelor.trip.jdbc;

import static com.norlelor.trip.jdbc.Jdbc.fails;
import static org.junit.Assert.*;

import org.junit.Test;

/** D2: Statement. */
public class StatementTest {

	@Test
	public void updatesAndQueriesGoThroughTheSqlFilter() throws Exception {
		java.sql.Connection c = Jdbc.connect();
		java.sql.Statement st = c.createStatement();
		// CREATE counts no rows, while the two-row INSERT counts 2.
		assertEquals(0, st.executeUpdate("CREATE TABLE st_item (id INT, name VARCHAR(20))"));
		assertEquals(2, st.executeUpdate("INSERT INTO st_item VALUES (1, 'one'), (2, 'two')"));
		c.commit();
		assertTrue(st.execute("SELECT name FROM st_item ORDER BY id"));
		java.sql.ResultSet rs = st.getResultSet();
		assertTrue(rs.next());
		assertEquals("one", rs.getString(1));
		// While a result set is current, the update count is -1.
		assertEquals(-1, st.getUpdateCount());
		// Executing again on the same statement closes the earlier result set, which is checked
		// below.
		assertFalse(st.execute("UPDATE st_item SET name = 'uno' WHERE id = 1"));
		assertEquals(1, st.getUpdateCount());
		assertTrue(rs.isClosed());
		c.close();
		assertTrue(c.isClosed());
	}

	@Test
	public void aResultOverManyBlocksComesWhole() throws Exception {
		// All 250 rows must come in order with no gaps or repeats.
		java.sql.Statement st = Jdbc.connect().createStatement();
		st.executeUpdate("CREATE TABLE st_big AS SELECT X AS n FROM SYSTEM_RANGE(1, 250)");
		java.sql.ResultSet rs = st.executeQuery("SELECT n FROM st_big ORDER BY n");
		int rows = 0;
		while (rs.next())
			assertEquals(++rows, rs.getInt(1));
		assertEquals(250, rows);

		// A cap of 120 stops the result after 120 rows.
		st.setMaxRows(120);
		rs = st.executeQuery("SELECT n FROM st_big");
		for (rows = 0; rs.next(); rows++)
			;
		assertEquals(120, rows);
	}

	@Test
	public void errors() throws Exception {
		java.sql.Connection c = Jdbc.connect();
		java.sql.Statement st = c.createStatement();
		// The server's message marks the error position with [*] and carries error code 28002.
		java.sql.SQLException e = fails(() -> st.executeQuery("SELEC 1"));
		assertTrue(e.getMessage(), e.getMessage().startsWith("Syntax error in SQL statement \"[*]SELEC 1\""));
		assertEquals(28002, e.getErrorCode());
		// executeQuery rejects a statement that gives no result set, and executeUpdate rejects one
		// that does.
		assertEquals("The statement gave no result set.",
				fails(() -> st.executeQuery("CREATE TABLE st_err (id INT)")).getMessage());
		assertEquals("The statement gave a result set.", fails(() -> st.executeUpdate("SELECT * FROM st_err")).getMessage());
		st.close();
		// A closed statement gives HY010, and a closed connection gives 08003.
		assertEquals("HY010", fails(() -> st.execute("SELECT 1")).getSQLState());
		c.close();
		assertEquals("08003", fails(() -> c.createStatement().execute("SELECT 1")).getSQLState());
	}
}
