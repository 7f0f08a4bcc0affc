/*
 * Checks session start and end, logging, server facts, the raw TRIPapi calls and the reading of
 * packets. Tests share no state: each makes its own Session through StandIn or SessionManager, or
 * its own TRIPapi. startSession against StandIn's port is refused with "Invalid license.", so the
 * logging tests read that refusal from the log. The last test plays the server itself on a local
 * ServerSocket, feeding raw bytes to TRIPapi.read.
 */
package com.talsatro.trip.jtk;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.DefaultRepositorySelector;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RootLogger;
import org.junit.Test;

/** T1, T2, T16: session start and end, server facts, the low-level API. */
public class SessionTest {

	@Test
	public void startSessionLogsInThenRefusesTheLicence() throws Exception {
		Session s = SessionManager.session();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Logging is set before startSession, so the refusal reaches the log as well as the
		// exception.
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
		// Parameter 0 returns the window number asked for, for both 4 and 5.
		assertEquals(4, api.TdbCheckScreenWindow(4).getParameter(0));
		assertEquals(5, api.TdbCheckScreenWindow(5).getParameter(0));

		ByteArrayOutputStream log = new ByteArrayOutputStream();
		s.setLogging(5, log);
		s.setComforter(new Comforter() {
			public int getInterval() { return 100; }
			public boolean reportStatusAndContinue(Status status) { return true; }
		});
		// Setting a comforter on a live, logged session writes an entry that contains 908.
		assertTrue(log.toString().contains("908"));

		assertEquals(1, s.endSession());
		assertFalse(api.isConnected());
	}

	@Test
	public void setLoggingToAFileAppendsOrStartsAnew() throws Exception {
		File file = File.createTempFile("jtk", ".log");
		Session s = StandIn.session();
		// Mode 0 starts the file anew and mode 1 appends: the second read must begin with the
		// first content and be longer.
		s.setLogging(5, file.getPath(), 0);
		s.getServerDate();
		String first = new String(Files.readAllBytes(file.toPath()));
		assertTrue(first.contains("TDB_CURRENT_DATE"));

		s.setLogging(5, file.getPath(), 1);
		s.getMessage(1218);
		String appended = new String(Files.readAllBytes(file.toPath()));
		assertTrue(appended.startsWith(first) && appended.length() > first.length());

		s.setLogging(5, file.getPath(), 0);
		// Mode 0 again drops the earlier TDB_CURRENT_DATE entry.
		assertFalse(new String(Files.readAllBytes(file.toPath())).contains("TDB_CURRENT_DATE"));
		s.setLogging(0, System.out);
		s.endSession();

		Session t = SessionManager.session();
		t.setLogging(5, file.getPath(), 1);
		// A session that never started can still log in append mode, and the licence refusal is
		// written to the file.
		assertThrows(TRIPException.class, () -> t.startSession("localhost", StandIn.port(), StandIn.ADMIN, StandIn.PASSWORD, 0));
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("Invalid license."));
		t.setLogging(0, System.out);
	}

	@Test
	public void setLoggingWhereLog4JLeftTheToolkitLoggerOut() throws Exception {
		LoggerRepository old = LogManager.getLoggerRepository();
		// Swaps in a repository whose root is OFF, so that setLogging must turn on the toolkit
		// logger by itself; finally puts back the old repository for later tests.
		LogManager.setRepositorySelector(new DefaultRepositorySelector(new Hierarchy(new RootLogger(Level.OFF))), null);
		try {
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			new TRIPapi().setLogging(5, log);
			assertTrue(log.toString().contains("TRIPjtk logger activated."));
		} finally {
			LogManager.setRepositorySelector(new DefaultRepositorySelector(old), null);
		}
	}

	@Test
	public void serverFacts() throws Exception {
		Session s = StandIn.session();
		assertEquals("Invalid user name or password.", s.getMessage(1218));
		try {
			s.getMessage(1);
			fail();
		} catch (TRIPException e) {
			// Message number 1 is refused with 1028.
			assertEquals(1028, e.getReturnCode());
		}

		Date server = s.getServerDate();
		assertTrue(Math.abs(server.getTime() - System.currentTimeMillis()) < 60000);

		s.defineDateForm(1, "DD.MM.YYYY");
		Date d = new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-04");
		assertEquals("04.03.2026", s.api().getDateFormatter().formatDate(d));
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), s.api().TdbCurrentDate().getParameter(0));

		// The cast reaches checkViewVersion: 4.2 passes and 4.3 fails.
		assertTrue(((SessionImpl) s).checkViewVersion(4, 2));
		assertFalse(((SessionImpl) s).checkViewVersion(4, 3));
		s.endSession();
	}

	@Test
	public void lowLevelErrors() throws Exception {
		TRIPapi api = new TRIPapi();
		api.connect("localhost", StandIn.port());
		CallResult rc = api.TdbCheckUser(StandIn.ADMIN, "wrong");
		// A wrong password gives 1218, with its text in the CallResult and no exception.
		assertEquals(1218, rc.getReturnCode());
		assertEquals("Invalid user name or password.", rc.getMessage());

		rc = api.TdbCheckUser(StandIn.ADMIN, StandIn.PASSWORD);
		// A result parameter can be read by name as well as by index.
		assertEquals(StandIn.ADMIN, rc.getParameter("username"));
		assertEquals(-4, api.TdbShellType("x", 1).getReturnCode());

		// With the command queue on, a window can be defined, deleted, and then reported as
		// missing with 1034.
		api.setUseCmdQueue(true);
		StandIn.check(api.TdbDefineWindow(6, 20, 80));
		assertEquals(1, api.TdbDeleteWindow(6).getReturnCode());
		assertEquals(1034, api.TdbCheckScreenWindow(6).getReturnCode());
		api.TdbStopTrip();
	}

	@Test
	public void readTakesAHeaderInPiecesAndRefusesACutPacket() throws Exception {
		// Port 0 picks a free port, and the loopback address keeps the peer local.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			TRIPapi api = new TRIPapi();
			api.connect("localhost", server.getLocalPort());
			Socket peer = server.accept();
			OutputStream out = peer.getOutputStream();
			byte[] packet = new byte[304];
			packet[0] = 48; packet[1] = 1; packet[4] = 7; packet[300] = 9;	// length 304, then ints 7 ... 9
			// read blocks until a whole packet arrives, so it runs on its own thread while this
			// one writes.
			FutureTask<NetPacket> reading = new FutureTask<>(api::read);
			new Thread(reading).start();
			// One byte, a pause, then the rest: the header must be put together across separate
			// reads.
			out.write(packet, 0, 1);
			Thread.sleep(100);
			out.write(packet, 1, 303);
			NetPacket p = reading.get();
			assertEquals(7, p.decodeInt());
			// decodeInt read 7 from byte 4 first, and position 296 reads 9 from byte 300, so
			// positions count from byte 4.
			p.setPos(296);
			assertEquals(9, p.decodeInt());

			// Only 100 of the 304 bytes arrive before the peer closes, so read must throw
			// IOException rather than return a short packet.
			out.write(packet, 0, 100);
			peer.close();
			assertThrows(IOException.class, () -> api.read());
		}
	}
}
