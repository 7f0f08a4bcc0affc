/*
 * Runs searches, term lists, thesaurus terms, formats and a comforter against SRCH_BOOKS. define()
 * fills the base with four records and indexes it after only three of them, so DORA is stored but
 * never found. Most tests share the session s and the base db, and the helpers put(), find() and
 * names() turn queries into lists of record names in result order. thesaurusTerms and
 * comforterStopsALongSearch use a session of their own. Expected counts follow from the record
 * contents given in define().
 */
package com.talsatro.trip.jtk;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** T8-T10: searches, terms, thesaurus terms and formats. */
public class SearchTest {
	private static Session s;
	private static Database db;

	@BeforeClass
	public static void define() throws Exception {
		s = StandIn.session();
		StandIn.defineBase(s, "SRCH_BOOKS");
		db = s.database("SRCH_BOOKS");
		// ANNA has red in both BODY and TAG; BERT has red and blue in BODY, with parts P1 blue and
		// P2 red; CARL has only blue.
		put("ANNA", "Red apples and green pears.", 30, "red");
		Record bert = put("BERT", "A red car and a blue bike.", 20, null);
		bert.newPart("P1").field("NOTE").setValue("blue");
		bert.newPart("P2").field("NOTE").setValue("red");
		// put() already stored BERT, so this second put saves the two parts.
		bert.put();
		put("CARL", "Blue sky.", 40, null);
		db.index(false);
		put("DORA", "A purple red.", 50, null); // not indexed
		assertEquals(1, db.open());
	}

	private static Record put(String name, String body, int age, String tag) throws Exception {
		Record r = db.newRecord(name);
		r.field("BODY").setValue(body);
		r.field("AGE").setValue(age);
		if (tag != null)
			r.field("TAG").setValue(1, tag);
		r.put();
		return r;
	}

	private static List<String> names(Search found) throws Exception {
		List<String> names = new ArrayList<>();
		// Result sets are numbered from 1 up to getRecordCount().
		for (int ris = 1; ris <= found.getRecordCount(); ris++)
			names.add(found.record(ris).getName());
		return names;
	}

	private static List<String> find(String query) throws Exception {
		// Masking with 1 lets odd codes pass. 227, which noHits gets for a query without hits,
		// passes, so find("purple") yields an empty list. 226, for a syntax error, fails.
		assertEquals(1, s.find(query) & 1);
		return names(s.search(s.getSearchNumber()));
	}

	@Test
	public void search() throws Exception {
		assertEquals(1, s.find("red"));
		assertTrue(s.hasHits());
		assertEquals(2, s.getRecordCount());
		// Four hits come from two records: ANNA's BODY and TAG, and BERT's BODY and part P2. DORA
		// is not indexed.
		assertEquals(4, s.getHitCount());
		Search red = s.search(s.getSearchNumber());
		assertEquals(List.of("ANNA", "BERT"), names(red));
		try {
			red.record(3);
			fail("past the last record");
		} catch (TRIPException e) {
			// Asking past the last record fails with 1796.
			assertEquals(1796, e.getReturnCode());
		}

		Record bert = red.record(2);
		assertEquals(2, bert.getHitPartCount());
		assertEquals(2, bert.getMaxHitPart());
		// Hit part 1 is part number 0, the record head; hit part 2 is P2, which holds red.
		assertEquals(0, bert.hitPart(1).getPartNo());
		assertEquals("red", bert.hitPart(2).field("NOTE").getValue());
		try {
			bert.hitPart(3);
			fail();
		} catch (TRIPException e) {
			assertEquals(16002, e.getReturnCode());
		}

		assertEquals(List.of("BERT"), find("red AND blue"));
		assertEquals(List.of("ANNA"), find("red NOT blue"));
		// ANNA drops out, since her BODY holds green.
		assertEquals(List.of("BERT", "CARL"), find("(red OR blue) NOT green"));
		assertEquals(List.of("ANNA"), find("body=gr* or tag=blue"));
		assertEquals(List.of(), find("purple"));

		s.find("red or blue");
		int all = s.getSearchNumber();
		// Descending AGE gives CARL 40, ANNA 30, BERT 20. sortedSearch shows the sorted order,
		// while search(all) keeps the original order.
		s.search(all).sort("AGE DESC");
		assertEquals(List.of("CARL", "ANNA", "BERT"), names(s.sortedSearch(all)));
		s.search(all).sort("AGE");
		assertEquals("BERT", s.sortedSearch(all).record(1).getName());
		assertEquals(List.of("ANNA", "BERT", "CARL"), names(s.search(all)));
		try {
			s.search(all).sort("NOSUCH");
			fail();
		} catch (TRIPException e) {
			assertEquals(1542, e.getReturnCode());
		}
	}

	@Test
	public void syntaxErrorsAndUnknownSearches() throws Exception {
		for (String bad : new String[] { "(red", "red and", "red blue", "or red", "" }) {
			// Each bad query gives 226 and leaves no current search.
			assertEquals(bad, 226, s.find(bad));
			assertEquals(0, s.getSearchNumber());
		}
		assertEquals(226, s.cclOrder("FIND red)"));
		assertFalse(s.hasHits());
		try {
			s.search(999);
			fail();
		} catch (TRIPException e) {
			assertTrue(e.getMessage().contains("999"));
		}
		assertEquals(1, s.cclOrder("FIND blue"));
		// The order type after FIND and after DELETE is read back as 3 and 45; the deleted search
		// is no longer current.
		assertEquals(3, s.getOrderType());
		int n = s.getSearchNumber();
		assertEquals(2, s.getRecordCount());
		assertEquals(1, s.cclOrder("DELETE S=" + n));
		assertEquals(45, s.getOrderType());
		assertTrue(s.getSearchNumber() != n);
	}

	@Test
	public void noHits() throws Exception {
		assertEquals(227, s.find("nothing"));
		assertFalse(s.hasHits());
		assertEquals(0, s.getRecordCount());
		assertEquals(0, s.getHitCount());
		Format f = db.format("PLAIN");
		f.attachFromString("");
		// With no hits, a format gives no lines, no hit array and no more pending.
		assertNull(f.getFormattedLine());
		assertEquals(0, f.getHitArray().length);
		assertEquals(0, f.getMore());
	}

	@Test
	public void terms() throws Exception {
		// Terms come back upper case: BIKE in BERT only, BLUE in BERT and CARL.
		s.display("BODY=b*");
		assertEquals(1, s.getTermType());
		assertEquals(2, s.getTermCount());
		assertEquals("BIKE", s.term(1).getValue());
		assertEquals(1, s.term(1).recordCount());
		assertEquals("BLUE", s.term(2).getValue());
		assertEquals(2, s.term(2).recordCount());
		try {
			s.term(3);
			fail();
		} catch (TRIPException e) {
			// Reading past the last term fails with 1802.
			assertEquals(1802, e.getReturnCode());
		}
		s.display("purple");
		assertEquals(0, s.getTermCount());
	}

	@Test
	public void thesaurusTerms() throws Exception {
		Session t = StandIn.session();
		TRIPapi api = t.api();
		ThesSpec spec = (ThesSpec) api.TdbGetThesDef("SRCH_THES").getParameter(0);
		spec.rid_field = "CTX";
		StandIn.check(api.TdbPutThesDef(spec));
		for (String name : new String[] { "CTX", "SNX", "BTX", "NTX", "RTX", "UFX" }) {
			FieldSpec f = new FieldSpec();
			f.field_name = name;
			// SNX is the one TEXT field; the others are PHRASE fields.
			f.field_type = name.equals("SNX") ? "TEXT" : "PHRASE";
			StandIn.check(api.TdbPutFieldSpec(f));
		}
		Database thes = t.database("SRCH_THES");
		Record colour = thes.newRecord("COLOUR");
		colour.field("NTX").setValue(1, "RED");
		colour.put();
		Record red = thes.newRecord("RED");
		red.field("SNX").setValue("A warm colour.");
		red.field("BTX").setValue(1, "COLOUR");
		red.field("RTX").setValue(1, "ROSE");
		red.field("UFX").setValue(1, "SCARLET");
		red.field("UFX").setValue(2, "CRIMSON");
		red.put();
		thes.index(false);
		thes.open();

		t.display("R");
		assertEquals(2, t.getTermType());
		assertEquals(-1, t.getTermCount());
		ThesTerm term = (ThesTerm) t.term(1);
		assertEquals("RED", term.getValue());
		assertEquals("A warm colour.", term.getTermDescription());
		assertArrayEquals(new String[] { "COLOUR" }, term.getBroaderTerms());
		assertArrayEquals(new String[] { "ROSE" }, term.getRelatedTerms());
		assertArrayEquals(new String[] { "SCARLET", "CRIMSON" }, term.getSynonymTerms());
		assertEquals(0, term.getNarrowerTerms().length);
		// RED sits at level 2, under COLOUR, which is its broader term.
		assertEquals(2, term.getTermLevel());
		assertNull(t.term(2));

		// An empty display starts at the top term, COLOUR.
		t.display("");
		ThesTerm top = (ThesTerm) t.term(1);
		assertArrayEquals(new String[] { "RED" }, top.getNarrowerTerms());
		assertEquals(1, top.getTermLevel());
		assertEquals("", top.getTermDescription());
	}

	@Test
	public void formats() throws Exception {
		s.find("blue");
		Format f = db.format("PLAIN");
		f.setHighlight(true);
		f.setStartHighlight("<");
		f.setEndHighlight(">");
		f.attachFromString("1");
		// Record 1 of the blue search is BERT; each field comes as its own line, with hits wrapped
		// in the markers.
		assertEquals("NAME: BERT", f.getFormattedLine());
		assertEquals(0, f.getHitsInLine());
		assertEquals("BODY: A red car and a <blue> bike.", f.getFormattedLine());
		assertEquals(1, f.getHitsInLine());
		assertEquals("AGE: 20", f.getFormattedLine());
		assertEquals("NOTE: <blue>", f.getFormattedLine());
		assertEquals("NOTE: red", f.getFormattedLine());
		assertNull(f.getFormattedLine());
		HitInfo[] hits = f.getHitArray();
		assertEquals(2, hits.length);
		assertEquals(2, hits[0].row);
		// Column 23 is where "blue" starts in "BODY: A red car and a blue bike.", counting from 1;
		// its length is 4.
		assertEquals(23, hits[0].column);
		assertEquals(4, hits[0].length);
		assertEquals(4, hits[1].row);
		f.detach();

		f.formatLine(3, 20, "1");
		// The first line of this layout is skipped, and the BODY text continues on the following
		// lines.
		f.getFormattedLine();
		assertEquals("  BODY: A red car and", f.getFormattedLine());
		assertEquals("  a <blue> bike.", f.getFormattedLine());

		s.find("red or blue");
		f.setHighlight(false);
		f.formatLine(1, 6, "");
		int count = 0;
		for (String line; (line = f.getFormattedLine()) != null; count++)
			assertTrue(line, line.length() <= 6);
		assertTrue(count > 20);
		assertEquals(0, f.getMore());
	}

	@Test
	public void comforterStopsALongSearch() throws Exception {
		Session t = StandIn.session();
		t.database("SRCH_BOOKS").open();
		int[] asked = { 0 };
		t.setComforter(new Comforter() {
			public int getInterval() { return 2; }
			public boolean reportStatusAndContinue(Status status) {
				assertEquals(1, status.getStatus());
				// The first call returns false (1 < 1), so the search stops after one report.
				return ++asked[0] < 1;
			}
		});
		// A stopped search returns 4098 and leaves no search number; clearing the comforter
		// restores normal finds.
		assertEquals(4098, t.find("red"));
		assertEquals(1, asked[0]);
		assertEquals(0, t.getSearchNumber());
		t.setComforter(null);
		assertEquals(1, t.find("red"));
		assertEquals(2, t.getRecordCount());
	}
}
