package com.talsatro.trip.jtk;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** T1, T2, T16: session start and end, server facts, the low-level API. */
public class SessionTest {

	@Test
	public void startSessionLogsInThenRefusesTheLicence() throws Exception {
		Session s = SessionManager.session();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		s.setLogging(5, log);
		try {
			s.startSession("localhost", StandIn.port(), StandIn.ADMIN, StandIn.PASSWORD, 0);
			fail("the stand-in grants no licence");
		} catch (TRIPException e) {
			assertEquals(-2, e.getReturnCode());
			assertTrue(e.getMessage().endsWith("Invalid license."));
		}
		assertTrue(log.toString().contains("Invalid license."));
	}

	@Test
	public void sessionDefinesWindowsLogsAndEnds() throws Exception {
		Session s = StandIn.session();
		TRIPapi api = s.api();
		assertEquals(4, api.TdbCheckScreenWindow(4).getParameter(0));
		assertEquals(5, api.TdbCheckScreenWindow(5).getParameter(0));

		ByteArrayOutputStream log = new ByteArrayOutputStream();
		s.setLogging(5, log);
		s.setComforter(new Comforter() {
			public int getInterval() { return 100; }
			public boolean reportStatusAndContinue(Status status) { return true; }
		});
		assertTrue(log.toString().contains("908"));

		assertEquals(1, s.endSession());
		assertFalse(api.isConnected());
	}

	@Test
	public void setLoggingToAFileAppendsOrStartsAnew() throws Exception {
		File file = File.createTempFile("jtk", ".log");
		Session s = StandIn.session();
		s.setLogging(5, file.getPath(), 0);
		s.getServerDate();
		String first = new String(Files.readAllBytes(file.toPath()));
		assertTrue(first.contains("TDB_CURRENT_DATE"));

		s.setLogging(5, file.getPath(), 1);
		s.getMessage(1218);
		String appended = new String(Files.readAllBytes(file.toPath()));
		assertTrue(appended.startsWith(first) && appended.length() > first.length());

		s.setLogging(5, file.getPath(), 0);
		assertFalse(new String(Files.readAllBytes(file.toPath())).contains("TDB_CURRENT_DATE"));
		s.setLogging(0, System.out);
		s.endSession();
	}

	@Test
	public void serverFacts() throws Exception {
		Session s = StandIn.session();
		assertEquals("Invalid user name or password.", s.getMessage(1218));
		try {
			s.getMessage(1);
			fail();
		} catch (TRIPException e) {
			assertEquals(1028, e.getReturnCode());
		}

		Date server = s.getServerDate();
		assertTrue(Math.abs(server.getTime() - System.currentTimeMillis()) < 60000);

		s.defineDateForm(1, "DD.MM.YYYY");
		Date d = new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-04");
		assertEquals("04.03.2026", s.api().getDateFormatter().formatDate(d));
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), s.api().TdbCurrentDate().getParameter(0));

		assertTrue(((SessionImpl) s).checkViewVersion(4, 2));
		assertFalse(((SessionImpl) s).checkViewVersion(4, 3));
		s.endSession();
	}

	@Test
	public void lowLevelErrors() throws Exception {
		TRIPapi api = new TRIPapi();
		api.connect("localhost", StandIn.port());
		CallResult rc = api.TdbCheckUser(StandIn.ADMIN, "wrong");
		assertEquals(1218, rc.getReturnCode());
		assertEquals("Invalid user name or password.", rc.getMessage());

		rc = api.TdbCheckUser(StandIn.ADMIN, StandIn.PASSWORD);
		assertEquals(StandIn.ADMIN, rc.getParameter("username"));
		assertEquals(-4, api.TdbShellType("x", 1).getReturnCode());

		api.setUseCmdQueue(true);
		StandIn.check(api.TdbDefineWindow(6, 20, 80));
		assertEquals(1, api.TdbDeleteWindow(6).getReturnCode());
		assertEquals(1034, api.TdbCheckScreenWindow(6).getReturnCode());
		api.TdbStopTrip();
	}
}
