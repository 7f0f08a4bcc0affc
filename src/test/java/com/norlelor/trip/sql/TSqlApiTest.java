/*
 * Uses TSqlApi directly on a session: it runs SQL, reads the XML reply, fetches large values by
 * their keys, and gets a table description. It also checks that errors come back as unsuccessful
 * results carrying the server's message, including after the session has ended.
 */
package com.norlelor.trip.sql;

import static org.junit.Assert.*;

import com.talsatro.trip.jtk.Session;
import com.talsatro.trip.jtk.StandIn;

import org.junit.Test;

/** D6: TSqlApi used directly. */
public class TSqlApiTest {

	@Test
	public void sqlFilters() throws Exception {
		Session s = StandIn.session(); // TSqlApi keeps only the session's api: the session must stay reachable
		TSqlApi api = new TSqlApi(s);
		// Text uses ISO-8859-1 in these tests.
		assertEquals("ISO-8859-1", api.getEncoding());
		assertTrue(api.execSQL("CREATE TABLE api_doc (id INT, body CLOB, data BLOB)").isSuccess());
		assertTrue(api.execSQL("INSERT INTO api_doc VALUES (1, 'long text', X'0102')").isSuccess());

		TSqlResult r = api.execSQL("SELECT id, body, data FROM api_doc");
		assertTrue(r.isSuccess());
		assertFalse(r.moreData());
		String xml = r.toString();
		// Large values do not appear inline: each row gives them as a key attribute.
		assertTrue(xml, xml.contains("<row><v>1</v><v key=\""));
		// Collects every key attribute value in column order, so the body's key comes first and
		// the data's key second.
		String[] keys = xml.replaceAll("(?s).*?key=\"([^\"]*)\"", "$1 ").trim().split(" ");

		// Fetching by key gives a data object whose type, encoding and text describe the CLOB.
		TSqlResult text = api.getObject(keys[0]);
		assertTrue(text.isDataObject());
		assertEquals("LONG VARCHAR", text.getObjectType());
		assertEquals("ISO-8859-1", text.getEncoding());
		assertEquals("long text", text.toString());
		TSqlResult binary = api.getObject(keys[1]);
		assertEquals("LONG VARBINARY", binary.getObjectType());
		assertArrayEquals(new byte[] { 1, 2 }, binary.getDataObject());

		// The description names each column and its table as XML attributes.
		xml = api.getTableDescription("api_doc").toString();
		assertTrue(xml, xml.contains("name=\"BODY\"") && xml.contains("table=\"API_DOC\""));
		s.endSession();
	}

	@Test
	public void errorsComeWithTheServersMessage() throws Exception {
		Session s = StandIn.session(); // TSqlApi keeps only the session's api: the session must stay reachable
		TSqlApi api = new TSqlApi(s);
		TSqlResult r = api.execSQL("SELECT * FROM api_missing");
		assertFalse(r.isSuccess());
		assertTrue(r.getReturnMsg(), r.getReturnMsg().startsWith("Table \"API_MISSING\" not found"));
		// An unknown key gives an unsuccessful result, not an exception.
		r = api.getObject("nope");
		assertFalse(r.isSuccess());
		assertEquals("No such object.", r.getReturnMsg());
		r = api.execSQL("SELECT 1", 0, 3);
		assertEquals("No such result block.", r.getReturnMsg());
		s.endSession();
		assertEquals("", api.execSQL("SELECT 1").toString()); // no reply: no buffer
	}
}
