/*
 * Covers definitions, databases, records, fields, parts and tuple lists on one session, with a
 * PEOPLE base from StandIn.defineBase. definitions() drives the raw TRIPapi calls and reads each
 * result out of getParameter(0) or getReturnCode(). The other tests use Database, Record, TField,
 * PartRecord and TupleList. Values are written, the record is put, and then it is fetched again by
 * name or RID, so the checks see what was stored rather than the state of the writing object.
 * Records use distinct keys (SMITH, JONES, BROWN, GREEN and one unnamed record). Misuse is checked
 * by return codes or message text.
 */
package com.talsatro.trip.jtk;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.talsatro.trip.util.TFormWriter;

/** T3-T7: definitions, databases, records, fields, parts and tuples. */
public class RecordsTest {
	private static Session s;

	@BeforeClass
	public static void define() throws Exception {
		s = StandIn.session();
		StandIn.defineBase(s, "PEOPLE");
	}

	@Test
	public void definitions() throws Exception {
		TRIPapi api = s.api();
		// rid_field NAME was set by defineBase.
		BaseSpec people = (BaseSpec) api.TdbGetBaseDef("PEOPLE").getParameter(0);
		assertEquals("NAME", people.rid_field);
		assertEquals("PEOPLE", people.getName());
		FieldSpec age = (FieldSpec) api.TdbGetFieldSpec("AGE").getParameter(0);
		assertEquals("INTEGER", age.field_type);
		// A field number from the spec gives back the same name, so name and number lookups agree.
		assertEquals("AGE", ((FieldSpec) api.TdbGetFieldName(age.field_number).getParameter(0)).field_name);

		// The copy keeps the record-id field under the new name.
		BaseSpec copy = (BaseSpec) api.TdbCopyBaseDef("PEOPLE", "PEOPLE2").getParameter(0);
		assertEquals("NAME", copy.rid_field);
		assertEquals("PEOPLE2", copy.getName());
		assertEquals(1, api.TdbDeleteFieldSpec("AGE").getReturnCode());
		assertEquals(1542, api.TdbGetFieldSpec("AGE").getReturnCode());
		// TdbDeleteBaseDef takes no name; the next check expects PEOPLE2, the base just copied, to
		// be gone.
		assertEquals(1, api.TdbDeleteBaseDef().getReturnCode());
		assertEquals(1540, api.TdbCheckBase("PEOPLE2", 1).getReturnCode());

		// A thesaurus definition follows the same pattern: get the spec, edit it, put it back,
		// then read it again.
		ThesSpec thes = (ThesSpec) api.TdbGetThesDef("WORDS").getParameter(0);
		thes.base_desc = "Thesaurus";
		StandIn.check(api.TdbPutThesDef(thes));
		assertEquals(1, api.TdbCheckThes("WORDS", 1).getReturnCode());
		TextSeparators sep = (TextSeparators) api.TdbGetTextSeparators().getParameter(0);
		sep.ignore_chars = "#";
		StandIn.check(api.TdbPutTextSeparators(sep));
		assertEquals("#", ((TextSeparators) api.TdbGetTextSeparators().getParameter(0)).ignore_chars);
		assertEquals("Thesaurus", ((ThesSpec) api.TdbGetThesDef("WORDS").getParameter(0)).base_desc);
		ThesSpec thesCopy = (ThesSpec) api.TdbCopyThesDef("WORDS", "WORDS2").getParameter(0);
		thesCopy.base_desc = "Copy";
		StandIn.check(api.TdbPutThesDef(thesCopy));
		assertEquals("Copy", ((ThesSpec) api.TdbGetThesDef("WORDS2").getParameter(0)).base_desc);

		FieldSpec bad = new FieldSpec();
		bad.field_name = "X";
		bad.field_type = "COLOUR";
		// An unknown field type is refused with 1544 rather than stored.
		assertEquals(1544, api.TdbPutFieldSpec(bad).getReturnCode());
	}

	@Test
	public void database() throws Exception {
		Database db = s.database("people");
		Record r = db.newRecord();
		r.field("BODY").setValue("counted");
		r.put();
		// Only the low bit of open() is tested, so any odd return code passes.
		assertEquals(1, db.open() & 1);
		assertTrue(db.isOwner() && db.hasWriteAccess());
		assertTrue(db.getRecordCount() >= 1);
		assertTrue(db.getLastUpdated().length() > 0);
		db.index(false);
		assertTrue(s.database("PEOPLE").getLastIndexed().length() > 0);

		Database none = s.database("NOSUCH");
		// For a missing base, open() returns the code, while getRecordCount() throws with the same
		// code.
		assertEquals(1540, none.open());
		assertFalse(none.hasReadAccess());
		try {
			none.getRecordCount();
			fail();
		} catch (TRIPException e) {
			assertEquals(1540, e.getReturnCode());
		}
	}

	@Test
	public void records() throws Exception {
		Database db = s.database("PEOPLE");
		Record r = db.newRecord("SMITH");
		r.field("AGE").setValue(41);
		r.put();
		// isNew stays true on the object that created the record, even after its first put.
		assertTrue(r.isNew());
		int rid = r.getRID();
		assertTrue(rid > 0);
		assertTrue(r.getTimeStamp().matches("\\d{14}"));

		// A lower-case key finds SMITH, and the RID matches the one from the put.
		Record byKey = db.record("smith");
		assertEquals(rid, byKey.getRID());
		assertEquals(41, byKey.field("AGE").getIntValue());
		Record byNumber = db.record(rid);
		assertEquals("SMITH", byNumber.getName());
		byNumber.field("AGE").setValue(42);
		byNumber.put();
		assertFalse(byNumber.isNew());
		assertEquals(42, db.record("SMITH").field("AGE").getIntValue());

		try {
			// A duplicate key is refused when the record is created, before any put.
			db.newRecord("SMITH");
			fail("the key exists");
		} catch (TRIPException e) {
			assertEquals(7074, e.getReturnCode());
		}

		Record loaded = db.newRecord("JONES");
		StringBuffer buf = new StringBuffer();
		// Collects the writer's text in buf. Field 3 with "33" and field 2 with two lines come
		// back as AGE 33 and a BODY of 2 paragraphs, so the numbers 3 and 2 reach AGE and BODY in
		// PEOPLE.
		TFormWriter w = new TFormWriter((data, text) -> buf.append(text), null, 0, true);
		w.printField(3, false, false, 1, "33");
		w.printField(2, true, false, 0, "line one\nline two");
		w.flush();
		loaded.load(buf.toString());
		loaded.put();
		assertEquals(33, db.record("JONES").field("AGE").getIntValue());
		assertEquals(2, db.record("JONES").field("BODY").getParagraphCount());
		try {
			// The malformed text is refused with a message that names field 1.
			loaded.load("1F^2X");
			fail();
		} catch (TRIPException e) {
			assertTrue(e.getMessage().contains("field 1"));
		}

		// After removal, lookups by RID and by an unknown name fail with the same 2882.
		byKey.remove();
		try {
			db.record(rid);
			fail("removed");
		} catch (TRIPException e) {
			assertEquals(2882, e.getReturnCode());
		}
		try {
			db.record("NOBODY");
			fail();
		} catch (TRIPException e) {
			assertEquals(2882, e.getReturnCode());
		}
	}

	@Test
	public void fields() throws Exception {
		Record r = s.database("PEOPLE").newRecord("BROWN");
		TField body = r.field("BODY");
		// One newline makes 2 paragraphs; the periods make 3 sentences.
		body.setValue("First part. Still first.\nSecond part.");
		TField tag = r.field("TAG");
		tag.setValue(1, "red");
		tag.setValue(2, "green");
		Date born = new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-17");
		r.field("BORN").setValue(born);
		r.put();

		Record back = s.database("PEOPLE").record("BROWN");
		body = back.field("BODY");
		assertEquals(1, body.getTypeNumber());
		assertEquals(2, body.getParagraphCount());
		assertEquals(3, body.getSentenceCount());
		assertEquals("Second part.\n", body.getValue(2));
		assertEquals("First part. Still first.\nSecond part.\n", body.getValue());
		// 36 is the character count without line ends: 24 for "First part. Still first." plus 12
		// for "Second part.".
		assertEquals(36, body.getSize());
		tag = back.field("TAG");
		assertEquals(2, tag.getSubFieldCount());
		assertEquals("green", tag.getValue(2));
		// Subfields are joined by a space until setSubFieldDelimiter changes the joiner.
		assertEquals("red green", tag.getValue());
		tag.setSubFieldDelimiter("; ");
		assertEquals("red; green", tag.getValue());
		// setValue without an index leaves one subfield, so writing subfield 2 gives two, not
		// three.
		tag.setValue("red");
		tag.setValue(2, "blue");
		assertEquals("red; blue", tag.getValue());
		assertEquals(born, back.field("BORN").getDateValue());
		tag.eraseValue();
		assertEquals(0, tag.getSubFieldCount());

		try {
			// Asking an INTEGER field for a date fails, with the type in the message.
			back.field("AGE").getDateValue();
			fail();
		} catch (TRIPException e) {
			assertTrue(e.getMessage().contains("INTEGER"));
		}
		try {
			back.field("NOSUCH");
			fail();
		} catch (TRIPException e) {
			assertEquals(1542, e.getReturnCode());
		}
	}

	@Test
	public void partsAndTuples() throws Exception {
		Record r = s.database("PEOPLE").newRecord("GREEN");
		PartRecord p1 = r.newPart("FIRST");
		p1.field("NOTE").setValue("one");
		PartRecord p2 = r.newPart("SECOND");
		p2.field("NOTE").setValue("two");
		// Parts are numbered from 1 in order of creation.
		assertEquals(2, p2.getPartNo());
		TupleList notes = p1.newTupleList("NOTE");
		notes.append().setCell(1, "Chapter B");
		notes.append().setCell(1, "Chapter C");
		notes.delete(2);

		TupleList tl = r.newTupleList("TAG;BODY");
		tl.append().setCell(1, "red");
		tl.tuple(1).setCell(2, "first row");
		tl.append().setCell(1, "blue");
		tl.insert(1).setCell(1, "white");
		r.put();

		Record back = s.database("PEOPLE").record("GREEN");
		assertEquals(2, back.getPartCount());
		assertEquals("two", back.part("SECOND").field("NOTE").getValue());
		assertEquals(2, back.part("SECOND").getPartNo());
		notes = back.part("FIRST").newTupleList("NOTE");
		assertEquals(2, notes.getRowCount());
		assertEquals("Chapter C", notes.tuple(2).getCell(1));
		TupleList tags = back.newTupleList("TAG;BODY");
		assertEquals(3, tags.getRowCount());
		assertEquals("white", tags.tuple(1).getCell(1));
		assertEquals("first row", tags.tuple(2).getCell(2));
		tags.tuple(1).delete();
		assertEquals("red", tags.tuple(1).getCell(1));
		tags.tuple(2).clear();
		assertEquals("", tags.tuple(2).getCell(1));

		int m = StandIn.mark(s.api());
		Record again = s.database("PEOPLE").record(back.getRID());
		again.newTupleList("TAG;BODY").append();
		again.part(1).getPartNo(); // its cursor goes when the part object is collected
		// Runs gc and finalization up to 20 times, until the count from mark falls to 1 or less,
		// so the part's cursor can be released.
		for (int i = 0; i < 20 && StandIn.leaked(s.api(), m) > 1; i++) {
			System.gc();
			System.runFinalization();
		}
		assertEquals("the record's own control", 1, StandIn.leaked(s.api(), m));
		// Freed by hand, since the record's own control is the one entry the loop above leaves.
		again.free();

		back.part(1).remove();
		// Removing part 1 renumbers SECOND as part 1.
		assertEquals(1, back.getPartCount());
		assertEquals("two", back.part(1).field("NOTE").getValue());
		try {
			back.part("THIRD");
			fail();
		} catch (TRIPException e) {
			// An unknown part name fails with 16002.
			assertEquals(16002, e.getReturnCode());
		}
	}
}
