package com.talsatro.trip.jtk;

import java.lang.reflect.Field;

import tripserver.TripServer;

/**
 * Test helper: starts the stand-in TRIP server (stubs/) on a free loopback port and
 * opens sessions behind the licence check, as SessionImpl.startSession goes on
 * once a licence is granted: connect, log in with TdbCheckUser, define the
 * history and sysinfo windows.
 */
public class StandIn {
	public static final String ADMIN = "SYSTEM";
	public static final String PASSWORD = "secret";
	private static TripServer server;

	/**
	 * Port 0 lets the server pick a free port; the lock makes every test class share one server.
	 */
	public static synchronized int port() throws Exception {
		if (server == null)
			server = new TripServer(0, ADMIN, PASSWORD);
		return server.getPort();
	}

	/** A session of the administrator. */
	public static Session session() throws Exception {
		return session(ADMIN, PASSWORD);
	}

	public static Session session(String user, String password) throws Exception {
		// startSession would stop at the licence check, so this performs its remaining steps and
		// sets, by reflection, the private fields startSession would set.
		SessionImpl s = new SessionImpl();
		s.m_api = new TRIPapi();
		s.m_api.setUseCmdQueue(true);
		s.m_api.connect("localhost", port());
		CallResult rc = s.m_api.TdbCheckUser(user, password);
		// Odd return codes mean success, as in check below.
		if ((rc.getReturnCode() & 1) != 1)
			throw new TRIPException(rc, "TdbCheckUser");
		set(s, "m_strUserName", user.toUpperCase());
		set(s, "m_nHistoryWindow", window(s.m_api, 4));
		set(s, "m_nSysinfoWindow", window(s.m_api, 5));
		return s;
	}

	/**
	 * Defines a database through the File Manager commands: NAME (PHRASE, the
	 * record name), BODY (TEXT), AGE (INTEGER), BORN (DATE), TAG (PHRASE) and
	 * NOTE (PHRASE, a part field).
	 */
	public static void defineBase(Session s, String name) throws TRIPException {
		TRIPapi api = s.api();
		BaseSpec spec = (BaseSpec) api.TdbGetBaseDef(name).getParameter(0);
		spec.rid_field = "NAME";
		spec.base_desc = "People";
		check(api.TdbPutBaseDef(spec));
		String[] fields = { "NAME", "PHRASE", "BODY", "TEXT", "AGE", "INTEGER", "BORN", "DATE", "TAG", "PHRASE", "NOTE", "PHRASE" };
		// The array holds name and type pairs, so i steps by 2; NOTE is the only part field.
		for (int i = 0; i < fields.length; i += 2) {
			FieldSpec f = new FieldSpec();
			f.field_name = fields[i];
			f.field_type = fields[i + 1];
			f.part_field = fields[i].equals("NOTE");
			check(api.TdbPutFieldSpec(f));
		}
	}

	/**
	 * A mark on the session's connection: the stand-in numbers record controls and
	 * cursors in one sequence, so those made after the mark lie between it and a
	 * later mark.
	 */
	static int mark(TRIPapi api) throws TRIPException {
		int id = (Integer) check(api.TdbCreateRecordControl()).getParameter(0);
		check(api.TdbDeleteRecordControl(id));
		// The next control or cursor gets a number above the probe's, so id + 1 is the first one
		// to count.
		return id + 1;
	}

	/** The record controls and cursors made since the mark that are still open. */
	static int leaked(TRIPapi api, int mark) throws TRIPException {
		int n = 0;
		// end is the probe made by the closing mark, which is left out. An id counts if either its
		// cursor checks or its record control can be erased.
		for (int id = mark, end = mark(api) - 1; id < end; id++)
			if ((api.TdbCheckCursor(id).getReturnCode() & 1) == 1 || (api.TdbEraseRecordControl(id).getReturnCode() & 1) == 1)
				n++;
		return n;
	}

	static CallResult check(CallResult rc) throws TRIPException {
		if ((rc.getReturnCode() & 1) != 1)
			throw new TRIPException(rc);
		return rc;
	}

	private static int window(TRIPapi api, int type) throws TRIPException {
		CallResult rc = api.TdbDefineWindow(type, 20, 80);
		if ((rc.getReturnCode() & 1) != 1)
			throw new TRIPException(rc, "TdbDefineWindow");
		return (Integer) api.TdbCheckScreenWindow(type).getParameter(0);
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = SessionImpl.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
