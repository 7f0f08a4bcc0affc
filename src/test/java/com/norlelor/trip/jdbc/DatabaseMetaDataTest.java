/*
 * Creates two tables through the driver and checks what DatabaseMetaData reports about them:
 * tables found by name pattern and type, columns with their types, nullability and positions, and
 * product, version, user and connection facts.
 */
package com.norlelor.trip.jdbc;

import static org.junit.Assert.*;

import com.talsatro.trip.jtk.StandIn;

import java.sql.Types;

import org.junit.Test;

/** D5: DatabaseMetaData. */
public class DatabaseMetaDataTest {

	@Test
	public void tablesColumnsAndFacts() throws Exception {
		Connection c = Jdbc.connect();
		c.createStatement().executeUpdate("CREATE TABLE md_order (id INT NOT NULL, note VARCHAR(30), tags VARCHAR(5) ARRAY)");
		c.createStatement().executeUpdate("CREATE TABLE md_line (qty INT)");
		java.sql.DatabaseMetaData md = c.getMetaData();

		// The backslash escapes the underscore, so only names that literally start with "MD_"
		// match; the rows arrive sorted by name, which puts MD_LINE first.
		java.sql.ResultSet rs = md.getTables(null, null, "MD\\_%", null);
		assertTrue(rs.next());
		assertEquals("MD_LINE", rs.getString("TABLE_NAME"));
		assertTrue(rs.next());
		assertEquals("MD_ORDER", rs.getString("TABLE_NAME"));
		assertEquals("TABLE", rs.getString("TABLE_TYPE"));
		assertFalse(rs.next());
		// Both tables are plain tables, so a VIEW-only filter finds nothing.
		assertFalse(md.getTables(null, null, "MD\\_%", new String[] { "VIEW" }).next());

		rs = md.getColumns(null, null, "MD_ORDER", "%");
		assertTrue(rs.next());
		assertEquals("ID", rs.getString("COLUMN_NAME"));
		assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
		assertEquals("NO", rs.getString("IS_NULLABLE"));
		// Steps over NOTE to reach the third column.
		assertTrue(rs.next() && rs.next());
		assertEquals("TAGS", rs.getString("COLUMN_NAME"));
		assertEquals(Types.ARRAY, rs.getInt("DATA_TYPE"));
		assertEquals(3, rs.getInt("ORDINAL_POSITION"));
		// In a name pattern "_" matches any one character, so n_te finds NOTE alone; column 4 of
		// getColumns is COLUMN_NAME.
		rs = md.getColumns(null, null, "MD_ORDER", "n_te");
		assertTrue(rs.next());
		assertEquals("NOTE", rs.getString(4));
		assertFalse(rs.next());

		assertEquals("TRIP", md.getDatabaseProductName());
		assertEquals(4, md.getDatabaseMajorVersion());
		assertEquals(StandIn.ADMIN, md.getUserName());
		assertEquals(c, md.getConnection());
	}
}
