/*
 * Exercises document content in STRING fields and XML records, and the HTTP file serving of
 * XMLStreamer. define() runs once before any test and uses base() to build two databases through
 * the File Manager calls, and every test uses these shared Database objects and the one session.
 * Each test writes records under its own name and then reads them back through a fresh lookup. It
 * checks the round trip through files, buffers and streams, text extraction into a TEXT peer, HTML
 * conversion, XML links and export, and the messages and return codes for misuse. Temporary files
 * are deleted on exit, and open() checks that the toolkit has let go of a file.
 */
package com.talsatro.trip.jtk;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** T11 (content of STRING fields) and T12 (XML records). */
public class ContentTest {
	/**
	 * Filled by define() and shared by all tests: the session s and the two databases.
	 */
	private static Session s;
	private static Database files, xml;

	@BeforeClass
	public static void define() throws Exception {
		s = StandIn.session();
		// Name and type pairs: NAME first names the records, DOC is the STRING document and TEXT
		// takes the extracted text.
		files = base("CONT_FILES", "NAME", "PHRASE", "DOC", "STRING", "TEXT", "TEXT");
		// xmlErrors shows that CONT_FILES, with its three fields, is refused as an XML base, while
		// the tests get XML records from this one.
		xml = base("CONT_XML", "D_ID", "PHRASE", "D_DOCNAME", "PHRASE", "D_URLBASE", "PHRASE", "D_DOCSIZE", "INTEGER",
			"D_PROPNAME", "PHRASE", "D_PROPVAL", "PHRASE", "D_XMLDOC", "STRING", "DAV_NONXMLBLOB", "STRING");
	}

	/** Defines a database by the File Manager commands; its first field names the records. */
	private static Database base(String name, String... fields) throws TRIPException {
		TRIPapi api = s.api();
		// Parameter 0 of the result is the base spec: it is edited here and written back before
		// any field is defined.
		BaseSpec spec = (BaseSpec) api.TdbGetBaseDef(name).getParameter(0);
		spec.rid_field = fields[0];
		StandIn.check(api.TdbPutBaseDef(spec));
		// Steps through the pairs. For example, the six arguments for CONT_FILES give three
		// FieldSpecs. An odd count would make fields[i + 1] run past the array.
		for (int i = 0; i < fields.length; i += 2) {
			FieldSpec f = new FieldSpec();
			f.field_name = fields[i];
			f.field_type = fields[i + 1];
			StandIn.check(api.TdbPutFieldSpec(f));
		}
		return s.database(name);
	}

	private static File temp(String suffix) throws Exception {
		// The prefix "cont" only marks the files; deleteOnExit keeps them until the JVM ends, so
		// tests can read them back after writing.
		File f = File.createTempFile("cont", suffix);
		f.deleteOnExit();
		return f;
	}

	@Test
	public void stringField() throws Exception {
		// Each byte depends on its index, so a shift or loss anywhere fails assertArrayEquals. For
		// example, i = 300 gives 2100 + 1 = 2101, which is 53 as a byte.
		byte[] data = new byte[40000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7 + i / 256);
		File in = temp(".bin"), out = temp(".out"), page = temp(".html");
		Files.write(in.toPath(), data);
		Record r = files.newRecord("BIN");
		r.field("DOC").copyFromFile(in.getPath());
		r.put();
		TField doc = files.record("BIN").field("DOC");
		assertEquals(data.length, doc.getSize());
		doc.copyToFile(out.getPath());
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		assertArrayEquals(data, doc.copyToBuffer());
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// copyToOutputStream must hand back the very stream it was given.
		assertSame(os, doc.copyToOutputStream(os));
		assertArrayEquals(data, os.toByteArray());

		byte[] text = "Plain words.\nA <second> line.".getBytes("ISO-8859-1");
		Record t = files.newRecord("TXT");
		t.field("DOC").copyFromExtractText(new ByteArrayInputStream(text), text.length, "TEXT");
		File txt = temp(".txt");
		Files.write(txt.toPath(), text);
		t.field("DOC").copyFromFileExtractText(txt.getPath(), "TEXT");
		// After copyFromFileExtractText the process must hold no descriptor for the file.
		assertFalse("the file is closed", open(txt));
		t.put();
		Record back = files.record("TXT");
		// The extracted text gains a final newline, and the '<' and '>' stay as they are.
		assertEquals("Plain words.\nA <second> line.\n", back.field("TEXT").getValue());
		assertArrayEquals(text, back.field("DOC").copyToBuffer());
		back.field("DOC").convertToHTML(page, HTFormat.HTML, null, null);
		// ISO-8859-1 maps each byte to one char, so the page text can be compared with the
		// document text.
		String html = new String(Files.readAllBytes(page.toPath()), "ISO-8859-1");
		// The HTML conversion must escape the angle brackets that the TEXT field kept.
		assertTrue(html, html.startsWith("<html>") && html.contains("Plain words.\nA &lt;second&gt; line."));
	}

	@Test
	public void xmlRecord() throws Exception {
		String urlB = "http://example.org/docs/b.xml";
		Record b = xml.newRecord("DOC2");
		// DOC2 is stored first, so the href in DOC1 can resolve to an existing record.
		b.getXmlRecord().importContent(urlB, "<b>two</b>".getBytes(), true);
		b.put();

		String doc = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<a>caf\u00e9 <ref href=\"" + urlB + "\"/></a>";
		Record a = xml.newRecord("DOC1");
		XMLRecord xa = a.getXmlRecord();
		xa.setPropertyValue("author", "Ann");
		xa.setXMLString(doc);
		a.put();

		XMLRecord back = xml.record("DOC1").getXmlRecord();
		assertTrue(back.isXml());
		assertEquals(doc, back.getXMLString());
		assertEquals("Ann", back.getPropertyValue("author"));
		// Only "author" is set by hand; the encoding property must come from the XML declaration
		// of the stored text.
		assertEquals("ISO-8859-1", back.getPropertyValue("xmlencoding"));
		assertEquals(1, back.getLinkCount());
		XMLLink link = back.getLink(0);
		assertEquals("CONT_XML", link.getDatabaseName());
		assertEquals("DOC2", link.getIdentity());
		assertEquals(urlB, link.getUrl());
		// Brackets link.isXML() with mark and leaked, and expects the count to stay at 0 across
		// the call.
		int m = StandIn.mark(s.api());
		assertTrue(link.isXML());
		assertEquals(0, StandIn.leaked(s.api(), m));
		assertEquals("DOC2", link.getRecord().getName());
		assertEquals(urlB, xml.record("DOC2").getXmlRecord().getURL());
		// The link belongs to DOC1 only; the target record gains none.
		assertEquals(0, xml.record("DOC2").getXmlRecord().getLinkCount());

		// In ISO-8859-1 the é is one byte, so all three export paths must give exactly these
		// bytes.
		byte[] bytes = doc.getBytes("ISO-8859-1");
		assertArrayEquals(bytes, back.exportContent());
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		back.streamExport(os);
		assertArrayEquals(bytes, os.toByteArray());
		os.reset();
		back.exportContent(os, 0);
		assertArrayEquals(bytes, os.toByteArray());

		// Importing into a read-back record replaces its content once the owning record is put
		// again.
		back.importContent("http://example.org/docs/a.xml", "<a>new</a>".getBytes(), true);
		back.getRecord().put();
		assertEquals("<a>new</a>", xml.record("DOC1").getXmlRecord().getXMLString());
	}

	/** A document that is not XML, streamed in through XMLStreamer, is kept and read back as a BLOB. */
	@Test
	public void streamedNonXmlDocument() throws Exception {
		Record r = xml.newRecord("PLAIN");
		XMLRecord x = r.getXmlRecord();
		x.importContent("http://example.org/p.txt", null, new ByteArrayInputStream("plain text".getBytes()), false, 0);
		r.put();
		XMLRecord back = xml.record("PLAIN").getXmlRecord();
		assertFalse(back.isXml());
		// 10 is the length of "plain text".
		assertEquals(10, back.size());
		// A non-XML document has an empty XML string, while exportContent still returns its bytes.
		assertEquals("", back.getXMLString());
		assertArrayEquals("plain text".getBytes(), back.exportContent());
	}

	/** A file below the streamer's root directory goes to the peer that asks for it, and is closed. */
	@Test
	public void streamerSendsFile() throws Exception {
		File f = temp(".xml");
		Files.write(f.toPath(), "<a/>".getBytes());
		XMLStreamer st = XMLStreamer.createImporter(new ByteArrayInputStream(new byte[0]), f.getParent(), 0, null);
		try (Socket c = new Socket("localhost", st.getLocalPort())) {
			c.getOutputStream().write(("GET /" + f.getName() + " HTTP/1.0\r\n\r\n").getBytes());
			// The reply must end with a Content-Length of 4 and the four bytes "<a/>".
			assertTrue(new String(c.getInputStream().readAllBytes()).endsWith("Content-Length: 4\r\n\r\n<a/>"));
		}
		st.close();
		assertFalse("the file is closed", open(f));
	}

	/** Whether this process holds the file open (Linux). */
	private static boolean open(File f) throws Exception {
		// Each entry under /proc/self/fd is a link to an open file, and getCanonicalPath resolves
		// it to the target for comparison.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (f.getCanonicalPath().equals(fd.getCanonicalPath()))
				return true;
		return false;
	}

	@Test
	public void extractionBranches() throws Exception {
		Record r = files.newRecord("SLICE");
		// the slice at the offset goes to the STRING field and its text to the peer
		r.field("DOC").copyFromBuffer("xxone\ntwoyy".getBytes(), 2, 7, "TEXT");
		assertArrayEquals("one\ntwo".getBytes(), r.field("DOC").copyToBuffer());
		assertEquals("one\ntwo\n", r.field("TEXT").getValue());

		// from the TEXT field's side, the STRING peer keeps the document
		r.field("TEXT").extractContent(new ByteArrayInputStream("three\nfour".getBytes()), 10, "DOC", null, null);
		assertEquals("three\nfour\n", r.field("TEXT").getValue());
		assertArrayEquals("three\nfour".getBytes(), r.field("DOC").copyToBuffer());
		// of a longer stream, exactly size bytes are used
		r.field("TEXT").extractContent(new ByteArrayInputStream("x".repeat(3000).getBytes()), 1500, "DOC", null, null);
		assertEquals(1500, r.field("DOC").getSize());

		// extractText reads the stored content of several blocks and leaves it; so does copyToHTMLFile
		StringBuilder big = new StringBuilder();
		while (big.length() < 40000)
			big.append("Line ").append(big.length()).append('\n');
		r.field("DOC").copyFromStream(new ByteArrayInputStream(big.toString().getBytes()));
		r.field("DOC").extractText("TEXT");
		assertEquals(big.toString(), r.field("TEXT").getValue());
		assertEquals(big.length(), r.field("DOC").getSize());
		File page = temp(".html");
		// copyToHTMLFile must return 1, and the page must hold the whole text unchanged right
		// before "</pre>"; there are no '<' or '&' characters in the text.
		assertEquals(1, r.field("DOC").copyToHTMLFile(page.getPath(), "img", "tpl", "src"));
		assertTrue(new String(Files.readAllBytes(page.toPath())).contains(big + "</pre>"));
	}

	@Test
	public void contentErrors() throws Exception {
		Record r = files.newRecord("ERRORS");
		TField text = r.field("TEXT"), doc = r.field("DOC");
		try {
			// extractText needs a STRING caller; calling it on the TEXT field is refused by type.
			text.extractText("TEXT");
			fail();
		} catch (TRIPException e) {
			assertTrue(e.getMessage().contains("is of type TEXT - must be STRING"));
		}
		try {
			text.convertToHTML(new ByteArrayOutputStream(), HTFormat.HTML, null, null);
			fail();
		} catch (TRIPException e) {
			assertTrue(e.getMessage().contains("must be STRING"));
		}
		try {
			doc.copyFromFileExtractText(null, "TEXT");
			fail();
		} catch (TRIPException e) {
			assertTrue(e.getMessage().contains("filename cannot be null"));
		}
		try {
			// The directory is given, but the file name is null, and this overload throws the
			// parameter exception.
			doc.convertToHTML(System.getProperty("java.io.tmpdir"), null, HTFormat.HTML, null, null);
			fail();
		} catch (TRIPParameterException e) {
			assertTrue(e.getMessage().contains("filename cannot be null"));
		}
		try {
			// The peer must be a TEXT field; NAME is refused.
			doc.copyFromBuffer("x".getBytes(), 0, 1, "NAME");
			fail();
		} catch (TRIPException e) {
			assertTrue(e.getMessage().contains("is not a TEXT field"));
		}
		try {
			// A new record's STRING field is empty, so reading it fails with NO_SUCH_BLOCK rather
			// than returning no bytes.
			doc.copyToBuffer();
			fail("an empty STRING field has no block");
		} catch (TRIPException e) {
			assertEquals(TRIPapi.NO_SUCH_BLOCK, e.getReturnCode());
		}
	}

	@Test
	public void xmlErrors() throws Exception {
		try {
			files.newRecord("NOXML").getXmlRecord();
			fail();
		} catch (TRIPException e) {
			assertTrue(e.getMessage().contains("CONT_FILES is not a TRIPxml database"));
		}
		try {
			// <b> is never closed, so the text is not well-formed.
			xml.newRecord("BROKEN").getXmlRecord().setXMLString("<a><b></a>");
			fail();
		} catch (TRIPException e) {
			assertEquals(21636, e.getReturnCode());
			assertTrue(e.getMessage().contains("not well-formed"));
		}
		try {
			// The same bad text, sent through a stream, fails with the same code.
			xml.newRecord("BROKEN2").getXmlRecord().importContent("http://example.org/c.xml", null,
				new ByteArrayInputStream("<a><b></a>".getBytes()), true, 0);
			fail();
		} catch (TRIPException e) {
			assertEquals(21636, e.getReturnCode());
		}
		// Waits up to 2 seconds for each streamer thread, and requires that none of them is still
		// alive once the failed import is over.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof XMLStreamer.XMLStreamerEAR) {
				t.join(2000);
				assertFalse("the streamer of a failed import is closed", t.isAlive());
			}
	}
}
