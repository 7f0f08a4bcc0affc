/*
 * Reads a row holding one value of each supported type and a row of NULLs, checking the
 * ResultSetMetaData, the typed getters, Array, Clob and Blob access, and wasNull. A second test
 * covers cursor errors, conversion errors, bad column references and scrolling with absolute and
 * relative moves.
 */
package com.norlelor.trip.jdbc;

import static com.norlelor.trip.jdbc.Jdbc.fails;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/** D3: ResultSet. */
public class ResultSetTest {

	@Test
	public void rowsGiveTheirValuesAndMetadata() throws Exception {
		// Sets a day-first, dot-separated date form for the session before the driver reads it, so
		// dates are parsed in that form.
		Connection c = Jdbc.connect("DD.MM.YYYY");
		java.sql.Statement st = c.createStatement();
		st.executeUpdate("CREATE TABLE rs_doc (id INT NOT NULL, title VARCHAR(40), price DECIMAL(8,2), born DATE,"
				+ " at TIME, stamp TIMESTAMP, tags VARCHAR(20) ARRAY, body CLOB, data BLOB)");
		// The title holds markup characters, quotes and an accented letter that must come back
		// unchanged. The body is 2000 copies of a 5-character text, 10000 characters, and the data
		// holds three bytes. Row 2 is NULL in every column but id.
		st.executeUpdate("INSERT INTO rs_doc VALUES (1, 'Tom & \"Jerry\" <caf\u00e9>', 12.50, DATE '2026-03-04',"
				+ " TIME '10:20:30', TIMESTAMP '2026-03-04 10:20:30.25', ARRAY['red', 'green'], REPEAT('text ', 2000),"
				+ " X'00ff10'), (2, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
		java.sql.ResultSet rs = st.executeQuery("SELECT id, title AS name, price, born, at, stamp, tags, body, data"
				+ " FROM rs_doc ORDER BY id");

		java.sql.ResultSetMetaData md = rs.getMetaData();
		assertEquals(9, md.getColumnCount());
		// The column name stays TITLE, while the label takes the alias NAME.
		assertEquals("TITLE", md.getColumnName(2));
		assertEquals("NAME", md.getColumnLabel(2));
		assertEquals("RS_DOC", md.getTableName(2));
		int[] types = { Types.INTEGER, Types.VARCHAR, Types.DECIMAL, Types.DATE, Types.TIME, Types.TIMESTAMP,
				Types.ARRAY, Types.CLOB, Types.BLOB };
		for (int i = 0; i < types.length; i++)
			assertEquals(md.getColumnName(i + 1), types[i], md.getColumnType(i + 1));
		// Declared NOT NULL, so the id column is reported as columnNoNulls.
		assertEquals(java.sql.ResultSetMetaData.columnNoNulls, md.isNullable(1));

		assertTrue(rs.next());
		assertEquals(1, rs.getInt("ID"));
		assertEquals("Tom & \"Jerry\" <caf\u00e9>", rs.getString("name"));
		assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(3));
		assertEquals(12.5, rs.getDouble(3), 0);
		assertEquals(Date.valueOf("2026-03-04"), rs.getDate(4));
		assertEquals(Time.valueOf("10:20:30"), rs.getTime(5));
		assertEquals(Timestamp.valueOf("2026-03-04 10:20:30.25"), rs.getTimestamp(6));
		// getDate on a TIMESTAMP column gives its date part.
		assertEquals(Date.valueOf("2026-03-04"), rs.getDate(6));
		assertFalse(rs.wasNull());

		java.sql.Array tags = rs.getArray(7);
		assertArrayEquals(new String[] { "red", "green" }, (String[]) tags.getArray());
		// Asking for 5 elements from index 1 of a two-element array returns the two that exist.
		assertArrayEquals(new String[] { "red", "green" }, (String[]) tags.getArray(1, 5));
		java.sql.ResultSet values = tags.getResultSet();
		// Each element is a row of the array's result set; column 2 holds the value.
		assertTrue(values.next() && values.next());
		assertEquals("green", values.getString(2));

		java.sql.Clob body = rs.getClob(8);
		assertEquals(10000, body.length());
		// Positions are 1-based, so characters 1 to 10 are "text text ".
		assertEquals("text text ", body.getSubString(1, 10));
		// A VARCHAR column can also be read as a Clob.
		assertEquals("Tom & \"Jerry\" <caf\u00e9>", new java.io.BufferedReader(rs.getClob(2).getCharacterStream()).readLine());
		java.sql.Clob accented = new Clob("d\u00e9j\u00e0 vu");
		// Length counts characters, not encoded bytes, so "déjà vu" is 7 long, and 4 characters
		// from position 3 are "jà v".
		assertEquals(7, accented.length());
		assertEquals("j\u00e0 v", accented.getSubString(3, 4));
		// X'00ff10' comes back as the bytes 0, 255 and 16.
		assertArrayEquals(new byte[] { 0, (byte) 255, 16 }, rs.getBlob(9).getBytes(1, 3));
		assertEquals(body.toString(), rs.getObject(8).toString());

		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		// Each of columns 2 to 9 gives null from getObject and sets wasNull.
		for (int i = 2; i <= 9; i++) {
			assertNull(rs.getObject(i));
			assertTrue(rs.wasNull());
		}
		// A numeric getter on NULL returns 0, so wasNull is the only way to tell NULL from zero.
		assertEquals(0, rs.getInt(3));
		assertTrue(rs.wasNull());
		assertFalse(rs.next());
	}

	@Test
	public void navigationAndErrors() throws Exception {
		Connection c = Jdbc.connect();
		c.createStatement().executeUpdate("CREATE TABLE rs_nav AS SELECT X AS n, 'w' || X AS w FROM SYSTEM_RANGE(1, 3)");
		java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT n, w FROM rs_nav ORDER BY n");
		// Before the first next there is no current row, which gives cursor state 24000; previous
		// on a forward-only result gives the same.
		assertEquals("24000", fails(() -> rs.getString(1)).getSQLState());
		assertEquals("24000", fails(() -> rs.previous()).getSQLState());
		rs.next();
		// The text "w1" is neither an integer (22018) nor a date (22007); the result has only 2
		// columns (07009), and there is no column named X (42S22).
		assertEquals("22018", fails(() -> rs.getInt(2)).getSQLState());
		assertEquals("22007", fails(() -> rs.getDate(2)).getSQLState());
		assertEquals("07009", fails(() -> rs.getString(3)).getSQLState());
		assertEquals("42S22", fails(() -> rs.findColumn("X")).getSQLState());
		assertEquals("Column 1 is not multi-valued.", fails(() -> rs.getArray(1)).getMessage());

		java.sql.ResultSet scroll = c.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
				java.sql.ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT n FROM rs_nav ORDER BY n");
		assertTrue(scroll.last());
		assertEquals(3, scroll.getInt(1));
		// Negative positions count from the end, so with 3 rows -3 is the first row.
		assertTrue(scroll.absolute(-3) && scroll.isFirst());
		assertTrue(scroll.relative(1));
		assertEquals(2, scroll.getRow());
		// Moving 5 from row 2 passes the end, so it returns false and leaves the cursor after the
		// last row, from where previous returns to row 3.
		assertFalse(scroll.relative(5));
		assertTrue(scroll.isAfterLast());
		assertTrue(scroll.previous());
		assertEquals(3, scroll.getInt(1));
	}
}
