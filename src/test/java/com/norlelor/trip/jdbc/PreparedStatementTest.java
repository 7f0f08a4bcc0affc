/*
 * Checks named parameters in prepared statements. Each distinct :name takes the next index in
 * order of first appearance, and every occurrence of that name gets the value bound at its index.
 * Text inside quotes is not a parameter, and unset or out-of-range parameters raise errors.
 */
package com.norlelor.trip.jdbc;

import static com.norlelor.trip.jdbc.Jdbc.fails;
import static org.junit.Assert.*;

import java.sql.Date;

import org.junit.Test;

/** D4: PreparedStatement with named parameters. */
public class PreparedStatementTest {

	@Test
	public void namedParametersSelect() throws Exception {
		Connection c = Jdbc.connect();
		c.createStatement().executeUpdate("CREATE TABLE ps_person (id INT, name VARCHAR(20), born DATE)");
		// The three names take indexes 1 to 3.
		java.sql.PreparedStatement insert = c.prepareStatement("INSERT INTO ps_person VALUES (:id, :name, :born)");
		insert.setInt(1, 7);
		insert.setString(2, "O'Brien");
		insert.setDate(3, Date.valueOf("1990-05-06"));
		assertEquals(1, insert.executeUpdate());
		insert.setInt(1, 8);
		insert.setObject(2, "Ann");
		// The stored NULL date is what lets row 8 match the IS NULL branch of the later query.
		insert.setNull(3, java.sql.Types.DATE);
		insert.executeUpdate();

		// one name in two places; ':x' in a literal is text
		java.sql.PreparedStatement select = c.prepareStatement(
				"SELECT name, ':x' FROM ps_person WHERE (id = :id OR id = :id + 100) AND name <> :other ORDER BY id");
		// Both :id occurrences take 7, so only row 7 matches, and :other is index 2.
		select.setInt(1, 7);
		select.setString(2, "nobody");
		java.sql.ResultSet rs = select.executeQuery();
		assertTrue(rs.next());
		assertEquals("O'Brien", rs.getString(1));
		assertEquals(":x", rs.getString(2));
		assertFalse(rs.next());

		// Row 7 matches by date and row 8 by the NULL branch; the second row read is 8.
		select = c.prepareStatement("SELECT id FROM ps_person WHERE born = :born OR (born IS NULL AND name = :name)");
		select.setDate(1, Date.valueOf("1990-05-06"));
		select.setString(2, "Ann");
		rs = select.executeQuery();
		assertTrue(rs.next() && rs.next());
		assertEquals(8, rs.getInt(1));
	}

	@Test
	public void parameterErrors() throws Exception {
		java.sql.PreparedStatement ps = Jdbc.connect().prepareStatement("SELECT :a, :b");
		ps.setInt(1, 1);
		// With :b unset, the error names it.
		assertEquals("Parameter :b is not set.", fails(() -> ps.executeQuery()).getMessage());
		// Only two names exist, so index 3 gives 07009.
		assertEquals("07009", fails(() -> ps.setInt(3, 1)).getSQLState());
		ps.setInt(2, 2);
		// clearParameters unsets both parameters, so execute fails with 07001.
		ps.clearParameters();
		assertEquals("07001", fails(() -> ps.execute()).getSQLState());
	}
}
