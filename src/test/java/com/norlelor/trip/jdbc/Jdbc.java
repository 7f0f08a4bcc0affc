package com.norlelor.trip.jdbc;

import com.norlelor.trip.sql.TSqlApi;
import com.talsatro.trip.jtk.Session;
import com.talsatro.trip.jtk.StandIn;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * Test helper: a Connection on a stand-in session behind the licence check,
 * set up as openConnection goes on after startSession.
 */
class Jdbc {
	static Connection connect() throws Exception {
		return connect(null);
	}

	/** @param datePicture the session's date form (e.g. DD.MM.YYYY), or null for the default */
	static Connection connect(String datePicture) throws Exception {
		Session s = StandIn.session();
		if (datePicture != null)
			s.defineDateForm(1, datePicture);
		Connection c = new Connection(new Driver());
		// The fields are filled in directly, as openConnection does after the session has started.
		c._session = s;
		c._sql = new TSqlApi(s);
		c._strEnc = c._sql.getEncoding();
		c._isClosed = false;
		c._userName = StandIn.ADMIN;
		c._url = "jdbc:tieto:trip://localhost:" + StandIn.port() + ";language=0";
		// _dateform is private, so it is set by reflection.
		Field f = Connection.class.getDeclaredField("_dateform");
		f.setAccessible(true);
		f.set(c, new SQLDateFormInfo().getFormatter(s.api()));
		return c;
	}

	interface Call {
		void run() throws Exception;
	}

	/** @return the SQLException that the call ends in */
	static SQLException fails(Call call) throws Exception {
		try {
			call.run();
		} catch (SQLException e) {
			return e;
		}
		// Reached only when the call returns normally.
		throw new AssertionError("no SQLException");
	}
}
