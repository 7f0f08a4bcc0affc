package com.talsatro.trip.util;

/**
 * Collects TForm text in m_buffer and hands it to the callback in chunks kept under
 * MAX_BUFFER_SIZE. Nothing is sent until flush is called or a size check triggers a write.
 */
public class TFormWriter {
	public final static int MAX_BUFFER_SIZE = 32768;

	/** Buffer used to store the text/tformatted buffer between the io calls. */
	private StringBuffer m_buffer = new StringBuffer();

	/** Record ID */
	private int m_rid;

	/** Local record */
	private boolean m_recordLocal;

	/** Callback pointer */
	private ITFormCallback m_writer;

	/** User data to the callback */
	private Object 		m_callbackData;

	/**
	 * Shared by all instances and set by the first constructor call.
	 */
	private static Boolean m_bV13compat = null;

	public TFormWriter (ITFormCallback writer, Object cbObject, int rid, boolean recordLocal) {
		m_writer = writer;
		m_rid = rid;
		m_callbackData = cbObject;
		m_recordLocal = recordLocal;

		if (m_bV13compat == null) {
			if (System.getProperty("java.version", "1.4").startsWith("1.3"))
				m_bV13compat = new Boolean(true);
			else
				m_bV13compat = new Boolean(false);
		}
	}

	/** flush the current data */
	public void flush () throws Exception {
		// Calls the callback even when the buffer is empty.
		writeBuffer ();
	}


    /**
     * Appends without a size check. With rid 7, not local and update, it adds "^7R^0R\n"; with rid
     * 7, local and no update, nothing; with rid 0 and not local, "R^\n".
     */
    public void beginRecord(boolean update ) {
        if( m_rid > 0 ) {
            if( !m_recordLocal ) {
				m_buffer.append("^");
				m_buffer.append(m_rid);
				m_buffer.append("R");
            }
            if( update ) {
				m_buffer.append("^0R");
            }

            if( update || !m_recordLocal ) {
				m_buffer.append("\n");
            }
        } else if( !m_recordLocal ) {
			m_buffer.append("R^\n");
        }
    }


    /** Begin a part in TForm stream */
    public void beginPart(int partno) throws Exception {
    	// Part 3 gives "\n\n3G^\n". The size is checked before appending, so after a flush the
    	// header starts the next chunk.
    	StringBuffer sb = new StringBuffer();
    	sb.append("\n\n");
    	sb.append(partno);
    	sb.append("G^\n");

    	checkWrite(sb.length());
    	m_buffer.append(sb.toString());
    }

	/**
	 * Print a textfield with a proper blocking
	 * @param fieldNo
	 * @param subno
	 * @param content
	 * @throws Exception
	 */
	public void printFieldBlock (int fieldNo,
							 int subno,
							 String content) throws Exception {

		// Content is split into 4096-char blocks of "{len}L{text}^\n"; e.g. 5000 chars for field 2
		// give "2F^4096L...^\n904L...^\n". Empty content writes nothing, not even the field id.
		StringBuffer strTfo = new StringBuffer();
		int len = 0;
		int offset = 0;
		int blockLen = 0;

		if (fieldNo < 1)
			return;

		// Special kind of writing a textfield
		len = content.length();

		offset = 0;
		while (offset < content.length()) {

			// Char count to write (4kb blocks)
			blockLen = ((len < 4096) ? len : 4096);

			strTfo.append(blockLen);
			strTfo.append("L");
			// Copy a part of the source string to our tform buffer
			strTfo.append(content.substring(offset, offset+blockLen));
			strTfo.append("^");
			// In the check below, checkWrite must stay left of ||. If offset == 0 came first, the
			// size check would be skipped for the first block. The field id is repeated so every
			// flushed chunk starts with it.
			strTfo.append("\n");

			// Write the field ID for the first block and after every flush
			// of the existing buffer.
			if (checkWrite(strTfo.length()) || offset == 0) {
				// Write the next field ID.
				m_buffer.append(fieldNo);
				m_buffer.append("F^");
			}

			// Fill the part of data from the source
			m_buffer.append(strTfo.toString());
			strTfo.delete(0, strTfo.length());				// clear out stringbuffer

			offset += blockLen;
			len -= blockLen;
		}
	}

	public void printField (int fieldNo,
							boolean isTextField,
							boolean isPartField,
							int subno,
							String content) throws Exception {
		StringBuffer strTfo = new StringBuffer();

		// Skip if the field is invalid
		if (fieldNo < 1)
			return;

		if (isTextField) {
			printFieldBlock (fieldNo,
								 subno,
								 content);
			return;
		}


		// ^{fieldNo}F{subrec}P{value}^

		strTfo.append(fieldNo);
		// Field 4 with subno 0 and content "abc" gives "4F^1Pabc^\n"; a subno below 1 becomes 1.
		strTfo.append("F^");

		if (subno > 0) {
			strTfo.append(subno);
			strTfo.append("P");
		}
		else
			strTfo.append("1P");

		strTfo.append(content);
		strTfo.append("^");
		strTfo.append("\n");

		// Flushing before the append keeps one field in one chunk. A single field longer than the
		// limit still goes in whole.
		checkWrite(strTfo.length());
		// On 1.3 the text is appended as a String, since append(StringBuffer) only exists from
		// 1.4.
		if (m_bV13compat)
			m_buffer.append(strTfo.toString());
		else
			m_buffer.append(strTfo);
	}


	/**
	 * Perform actual write to the writer class' Stream.
	 * Note! This method should not be called directly.
	 * @return boolean
	 */
	protected boolean writeBuffer () throws Exception {
		// Returns true only when a callback got the data. The buffer is replaced either way, so
		// without a callback the text is dropped. A callback may keep the StringBuffer it
		// received, because it is never reused.
		boolean bWritten = false;

		if (m_writer != null) {
			m_writer.writeTForm (m_callbackData,
								m_buffer);
			bWritten = true;
		}

		m_buffer = new StringBuffer();
		return (bWritten);
	}


	/** Write the current received characters to the output device */
	protected boolean checkWrite (int newDataLen) throws Exception {
		boolean bWritten = false;

		// Flush when the new data would reach the maximum buffer size.
		// TODO: Need to add the outside buffer size in this
		// check since sometimes we are too close in the old buffer too.
		if ((newDataLen + m_buffer.length()) >= MAX_BUFFER_SIZE) {
			// E.g. 30000 buffered plus 2768 new reaches 32768 and writes first. Buffered plus new
			// data then stays under the limit unless the new data alone reaches it.
			bWritten = writeBuffer ();
		}
		return (bWritten);
	}

	/*------- INNER CLASSES ---------*/
	/**
	 * TForm character(s) writer used to output a refreshed screen interaction to the writer
	 * class' Stream.
	 */
	public interface ITFormCallback {
		/**
		 * Write a next blob of TForm data to the output
		 */
		public void writeTForm (Object callbackData,
						  		StringBuffer data) throws Exception;
	}
}
