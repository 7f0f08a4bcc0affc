/*
 * Checks the driver's entry points. Both DriverManager and DataSource connections reach the server
 * and are refused at the licence check. A DataSource can be rebuilt from its JNDI Reference or
 * from a URL, and malformed URLs and a missing user are rejected.
 */
package com.norlelor.trip.jdbc;

import static org.junit.Assert.*;

import com.talsatro.trip.jtk.StandIn;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.Reference;

import org.junit.Test;

/** D1: Driver and DataSource. */
public class DriverTest {

	/**
	 * The refusal comes as connection-failure state 08006, and its cause carries the server's
	 * text, of which only the ending is checked.
	 */
	private static void assertLicenceRefused(SQLException e) {
		assertEquals("08006", e.getSQLState());
		assertTrue(e.getCause().getMessage(), e.getCause().getMessage().endsWith("Invalid license."));
	}

	@Test
	public void driverManagerAndDataSourceConnectUntilTheLicenceIsRefused() throws Exception {
		// Builds the URL from host, port and a language option.
		String url = "jdbc:tieto:trip://localhost:" + StandIn.port() + ";language=0";
		try {
			DriverManager.getConnection(url, StandIn.ADMIN, StandIn.PASSWORD);
			fail("the stand-in grants no licence");
		} catch (SQLException e) {
			assertLicenceRefused(e);
		}

		DataSource ds = new DataSource();
		ds.setServerName("localhost");
		ds.setPortNumber(StandIn.port());
		StringWriter log = new StringWriter();
		ds.setLogWriter(new PrintWriter(log, true));
		try {
			ds.getConnection(StandIn.ADMIN, StandIn.PASSWORD);
			fail("the stand-in grants no licence");
		} catch (SQLException e) {
			assertLicenceRefused(e);
		}
		// Because a log writer was set, the connection attempt is logged with host, port and the
		// further values shown.
		assertTrue(log.toString(), log.toString().contains("opening Connection : localhost " + StandIn.port() + " SYSTEM 0"));
		ds.setLogWriter(null);
	}

	@Test
	public void dataSourceSurvivesItsReference() throws Exception {
		DataSource ds = new DataSource();
		ds.setUrl("jdbc:tieto:trip://trip.example:4711;iniFile=x.ini;language=2");
		ds.setUser("SMITH");
		ds.setDescription("orders");
		Reference ref = ds.getReference();

		// The copy must reproduce the full URL, options included, together with the user and
		// description.
		DataSource copy = (DataSource) new DataSourceFactory().getObjectInstance(ref, null, null, null);
		assertEquals("jdbc:tieto:trip://trip.example:4711;iniFile=x.ini;language=2", copy.createUrl());
		assertEquals("SMITH", copy.getUser());
		assertEquals("orders", copy.getDescription());
		// The factory also accepts a URL string and parses the port and language from it.
		DataSource byUrl = (DataSource) new DataSourceFactory().getObjectInstance(copy.createUrl(), null, null, null);
		assertEquals(4711, byUrl.getPortNumber());
		assertEquals(2, byUrl.getLanguage());
	}

	@Test
	public void urlRulesAndMissingUser() throws Exception {
		Driver d = new Driver();
		assertTrue(d.acceptsURL("jdbc:tieto:trip://host"));
		// With no port in the URL, parseURL fills in 23457.
		assertEquals("23457", d.parseURL("jdbc:tieto:trip://host;language=1", null).getProperty("portNumber"));
		// Each of these is rejected: a foreign prefix, an empty host, a non-numeric port, a
		// non-numeric language, and an option without a value.
		for (String bad : new String[] { "jdbc:other://host:1", "jdbc:tieto:trip://:1", "jdbc:tieto:trip://host:x",
				"jdbc:tieto:trip://host:1;language=en", "jdbc:tieto:trip://host:1;iniFile" })
			assertFalse(bad, d.acceptsURL(bad));
		// For a URL it does not accept, connect returns null, as JDBC requires, so that
		// DriverManager can try other drivers.
		assertNull(d.connect("jdbc:other://host:1", null));
		try {
			new DataSource().setUrl("jdbc:tieto:trip://host:x");
			fail();
		} catch (SQLException e) {
			assertEquals("Invalid URL.", e.getMessage());
		}
		try {
			// Empty properties carry no user, which gives authorization state 28000.
			d.connect("jdbc:tieto:trip://localhost:" + StandIn.port(), new java.util.Properties());
			fail();
		} catch (SQLException e) {
			assertEquals("28000", e.getSQLState());
		}
	}
}
