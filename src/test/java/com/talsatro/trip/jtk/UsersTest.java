package com.talsatro.trip.jtk;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** T13-T15: users and groups, access rights, clusters. */
public class UsersTest {
	/**
	 * The administrator's session, opened once in define and used by every test as the managing
	 * side.
	 */
	private static Session s;

	@BeforeClass
	public static void define() throws Exception {
		s = StandIn.session();
		for (String b : new String[] { "USR_BASE", "USR_C1", "USR_C2", "USR_C3" })
			StandIn.defineBase(s, b);
	}

	/**
	 * Runs r, requires it to throw a TRIPException and returns that exception's return code; the
	 * test fails if r throws nothing or throws another type.
	 */
	private static int code(ThrowingRunnable r) {
		return assertThrows(TRIPException.class, r).getReturnCode();
	}

	/**
	 * The names that enumDatabases yields for the cluster, in its order, as a List so assertEquals
	 * can compare them with List.of.
	 */
	private static List<?> bases(String cluster) throws TRIPException {
		return Collections.list(s.cluster(cluster).enumDatabases());
	}

	@Test
	public void usersAndGroups() throws Exception {
		User u = s.newUser("USR_ANN", "pw1");
		u.getUserProfile().company = "Acme";
		u.updateProfile();
		// The lookup uses a lower-case name and still finds the user, while the profile keeps the
		// upper-case name it was created with.
		assertEquals("Acme", s.user("usr_ann").getUserProfile().company);
		assertEquals("USR_ANN", s.user("usr_ann").getUserProfile().getName());

		u.setPassword("pw2");
		// After setPassword the old password no longer logs in, and the TdbCheckUser failure that
		// StandIn.session raises carries 1218.
		assertEquals(1218, code(() -> StandIn.session("USR_ANN", "pw1")));
		Session ann = StandIn.session("USR_ANN", "pw2");
		// changePassword takes the current password first; the next login with pw3 proves that the
		// change took effect.
		ann.changePassword("pw2", "pw3");
		StandIn.session("USR_ANN", "pw3");

		s.newGroup("USR_TEAM");
		// Adds the member through the raw API with a lower-case user name; StandIn.check turns a
		// failing return into an exception.
		StandIn.check(s.api().TdbAddMember("USR_TEAM", "usr_ann"));
		User a = s.user("USR_ANN");
		assertEquals("USR_TEAM", a.getGroupName(0));
		// The profile's group entry 0 is a group number, and session.group(int) resolves it back
		// to the same group name.
		assertEquals("USR_TEAM", ((GroupImpl) s.group(a.getUserProfile().getGroup(0))).getGroupName());
		assertTrue(ann.groupMember("USR_TEAM"));
		// The administrator is not counted as a member only by being the administrator.
		assertFalse(s.groupMember("USR_TEAM"));

		// Removing the user ends both its logins (1218) and its lookups (9700).
		a.remove();
		assertEquals(1218, code(() -> StandIn.session("USR_ANN", "pw3")));
		assertEquals(9700, code(() -> s.user("USR_ANN")));
	}

	@Test
	public void userManagerRulesAndWrongPassword() throws Exception {
		s.newUser("USR_DAN", "d");
		// The same name in other case counts as a duplicate (9702).
		assertEquals(9702, code(() -> s.newUser("usr_dan", "x")));
		Session dan = StandIn.session("USR_DAN", "d");
		// A user without management rights can neither create users nor change another user's
		// password; both fail with 9704.
		assertEquals(9704, code(() -> dan.newUser("USR_EVE", "e")));
		assertEquals(9704, code(() -> dan.user(StandIn.ADMIN).setPassword("x")));
		// A wrong current password fails with 9706, and the login that follows shows the password
		// is still "d".
		assertEquals(9706, code(() -> dan.changePassword("wrong", "x")));
		StandIn.session("USR_DAN", "d");
	}

	@Test
	public void missingAndForeignGroups() throws Exception {
		TRIPException e = assertThrows(TRIPException.class, () -> s.group("USR_NOGROUP"));
		assertEquals(9698, e.getReturnCode());
		assertTrue(e.getMessage().contains("Group USR_NOGROUP does not exist."));
		// A group number that does not exist fails with the same code as an unknown name.
		assertEquals(9698, code(() -> s.group(999)));

		s.newGroup("USR_OWN");
		assertNotNull(s.group("usr_own"));
		assertEquals(9702, code(() -> s.newGroup("USR_OWN")));
		s.newUser("USR_FAY", "f");
		Session fay = StandIn.session("USR_FAY", "f");
		// Fay can name a group that exists but belongs to someone else, yet the lookup fails with
		// 9826 and she is not a member.
		assertEquals(9826, code(() -> fay.group("USR_OWN")));
		assertFalse(fay.groupMember("USR_OWN"));
	}

	@Test
	public void accessRights() throws Exception {
		s.newUser("USR_BOB", "b");
		Database db = s.database("USR_BASE");
		db.setReadScope("USR_BOB", "AGE>18");
		db.setWriteScope("USR_BOB", "TAG=x");
		assertEquals("AGE>18", db.getReadScope("USR_BOB"));
		assertEquals("TAG=x", db.getWriteScope("USR_BOB"));
		// Setting scopes alone grants nothing, so the user's database access still reads NONE.
		assertEquals("NONE", db.getReadDBAccess("USR_BOB"));

		Session bob = StandIn.session("USR_BOB", "b");
		// With access NONE, Bob has no read access even though a read scope is set.
		assertFalse(bob.database("USR_BASE").hasReadAccess());
		db.setReadDBAccess("USR_BOB", "SEL");
		assertEquals("SEL", db.getReadDBAccess("USR_BOB"));
		db.setReadDBAccess("USR_BOB", "SEL,BODY,AGE");
		// The access list comes back with ", " between its entries. Feeding that spaced form back
		// in must give the same list, so setting must accept blanks after commas.
		assertEquals("SEL, BODY, AGE", db.getReadDBAccess("USR_BOB"));
		db.setReadDBAccess("USR_BOB", db.getReadDBAccess("USR_BOB"));
		assertEquals("SEL, BODY, AGE", db.getReadDBAccess("USR_BOB"));
		assertTrue(bob.database("USR_BASE").hasReadAccess());
		assertFalse(bob.database("USR_BASE").hasWriteAccess());
		db.setWriteDBAccess("USR_BOB", "SEL,BODY");
		db.setWriteDBAccess("USR_BOB", db.getWriteDBAccess("USR_BOB"));
		assertEquals("SEL, BODY", db.getWriteDBAccess("USR_BOB"));
		// Setting write access leaves the read access list as it was.
		assertEquals("SEL, BODY, AGE", db.getReadDBAccess("USR_BOB"));
		db.setWriteDBAccess("USR_BOB", "ALL");
		assertEquals("ALL", db.getWriteDBAccess("USR_BOB"));
		Database seen = bob.database("USR_BASE");
		assertTrue(seen.hasWriteAccess());
		assertFalse(seen.isOwner());
		// Bob is not the owner, so reading another user's scope through his session fails with
		// 1546. An unknown user name fails with 9700.
		assertEquals(1546, code(() -> seen.getReadScope("USR_BOB")));
		assertEquals(9700, code(() -> db.getReadScope("USR_NOONE")));
	}

	@Test
	public void groupAccessReachesMembers() throws Exception {
		s.newUser("USR_CAROL", "c");
		s.newGroup("USR_READERS");
		StandIn.check(s.api().TdbAddMember("USR_READERS", "USR_CAROL"));
		Database db = s.database("USR_BASE");
		// Rights given to a group reach its members. Carol's rights are checked by asking her
		// session for the database again after each change.
		db.setReadDBAccess("USR_READERS", "ALL");
		Session carol = StandIn.session("USR_CAROL", "c");
		assertTrue(carol.database("USR_BASE").hasReadAccess());
		assertFalse(carol.database("USR_BASE").hasWriteAccess());
		db.setReadDBAccess("USR_READERS", "NONE");
		assertFalse(carol.database("USR_BASE").hasReadAccess());
	}

	@Test
	public void persistentCluster() throws Exception {
		// false makes a persistent cluster; its databases are listed in the order named, and add
		// and remove keep that order.
		Cluster c = s.newCluster("USR_CL", "USR_C1,USR_C2", false);
		assertEquals(List.of("USR_C1", "USR_C2"), bases("USR_CL"));
		c.addDatabase("USR_C3");
		// The removal uses a lower-case base name, and the lookup below uses a lower-case cluster
		// name; both still match.
		c.removeDatabase("usr_c1");
		assertEquals(List.of("USR_C2", "USR_C3"), bases("usr_cl"));
		// open() returns a status code whose low bit is 1 on success, the same test StandIn
		// applies to call results.
		assertEquals(1, c.getDatabase().open() & 1);
		c.remove();
		// Once the cluster is removed, its name lists no databases instead of failing.
		assertEquals(List.of(), bases("USR_CL"));
		// Removing the persistent cluster a second time fails with 1800; the runtime case below
		// gives 1798.
		assertEquals(1800, code(c::remove));
		// A cluster naming a missing base fails with 1540.
		assertEquals(1540, code(() -> s.newCluster("USR_BADCL", "USR_C1,USR_NOPE", false)));
	}

	@Test
	public void runtimeCluster() throws Exception {
		// true makes a runtime cluster; a blank after a comma in the base list is accepted.
		Cluster c = s.newCluster("USR_RT", "USR_C1, USR_C2", true);
		assertEquals(List.of("USR_C1", "USR_C2"), bases("USR_RT"));
		c.addDatabase("USR_C3");
		c.removeDatabase("USR_C2");
		assertEquals(List.of("USR_C1", "USR_C3"), bases("USR_RT"));
		assertEquals(1, c.getDatabase().open() & 1);
		c.remove();
		assertEquals(1798, code(c::remove));
		assertEquals(1540, code(() -> s.newCluster("USR_BADRT", "USR_C1,USR_NOPE", true)));
		// The failed runtime cluster leaves nothing behind under its name.
		assertEquals(List.of(), bases("USR_BADRT"));
	}
}
