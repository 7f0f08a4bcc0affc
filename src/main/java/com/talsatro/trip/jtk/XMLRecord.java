/*
 * Wraps a Record stored in a TRIPxml database and gives access to its document content, its links
 * and its name/value properties. The constructor rejects records whose database is not TRIPxml,
 * and every later call works through the record's control handle and the inherited m_api. A record
 * is treated as XML or as a non-XML blob depending on whether DAV_NONXMLBLOB is empty, and that
 * choice picks the filters for import and the read path for export. Link text and the property
 * tuple list are loaded on first use and cached in fields, so later calls reuse them.
 */
package com.talsatro.trip.jtk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Relies on inherited members (m_api, m_session, m_tdbMsg, throwException, returnCode,
 * getLastReturnCode), and every API result is checked by the rule that an odd return code means
 * success.
 */
public class XMLRecord extends TRIPObject
{
	/**
	 * The wrapped record, whose control handle and base name are passed to every API call made
	 * here.
	 */
	private Record	m_record;
	/**
	 * When false, imports made by setXMLString(String, String) add FOXML_NOBLOB; it starts as
	 * true.
	 */
	private boolean	m_bImportBlob;
	/**
	 * Cached answer of isXml; null means not yet known, and it is only filled in for records that
	 * already have a RID above zero.
	 */
	private Boolean m_bIsXml;
	/**
	 * Text from the tripxmlgetlinks export, with the link count on its first line and one link per
	 * following line; it stays null until getLinkCount first runs and is then reused as is.
	 */
	private String	m_strLinkData;
	/**
	 * Rows built from D_PROPNAME;D_PROPVAL, with cell 1 holding the name and cell 2 the value;
	 * rows are numbered from 1 and the list is created by getPropertyCount.
	 */
	private TupleList	m_props;
	/**
	 * When true, setXMLString(String, String) adds FOXML_VALIDATE to the import options.
	 */
	private boolean	m_bValidate;

	protected XMLRecord(Session sess, Record rec)
	throws TRIPException
	{
		super(sess);
		CallResult	res;

		// The success test keeps only the low bit of the return code, so a code of 1 passes while
		// 0 or 2 fail; parameter 1 then reports whether the database is XML-enabled, and 0 means
		// it is not.
		res = m_api.TdbBaseInfo(rec.getBaseName(), TRIPapi.BASEINFO_XML);
		if( (res.getReturnCode() & 1) != 1 )
			throwException(res, "TdbBaseInfo");
		if( ((Integer)res.getParameter(1)).intValue() == 0 )
			throw new TRIPException("Database " + rec.getBaseName() + " is not a TRIPxml database.");

		m_record = rec;
		m_bImportBlob = true;
		m_bIsXml = null;
		m_strLinkData = null;
		m_props = null;
		m_bValidate = false;
	}

	/**
	 * Opens a cursor on the named field, reads the blob size through it and deletes the cursor on
	 * both the success and the failure path, so no cursor is left open.
	 */
	private int	getBlobSize(String fieldname)
	throws TRIPException
	{
		int			fieldnum;
		CallResult	res;
		int			cursor;

		fieldnum = getFieldNum(fieldname);
		res = m_api.TdbSetCursor(0, m_record.getControl(), fieldnum, 0, 0);
		if( (res.getReturnCode() & 1) != 1 )
			throwException(res, "TdbSetCursor");
		cursor = ((Integer)res.getParameter(0)).intValue();
		res = m_api.TdbGetBlobSize(cursor);
		if( (res.getReturnCode() & 1) != 1 )
		{
			m_api.TdbDeleteCursor(cursor);
			throwException(res, "TdbSetCursor");
		}
		m_api.TdbDeleteCursor(cursor);
		return((Integer)res.getParameter(0)).intValue();
	}

	/**
	 * Resolves a field name to its number, taken from parameter 1 of TdbCheckField, for use with
	 * TdbSetCursor.
	 */
	private int getFieldNum(String fieldName)
	throws TRIPException
	{
		CallResult	res;

		res = m_api.TdbCheckField(m_record.getControl(), fieldName);
		if( (res.getReturnCode() & 1) != 1 )
			throwException(res, "TdbCheckField");
		return ((Integer)res.getParameter(1)).intValue();
	}

	public void setBlobImport(boolean on)
	{
		m_bImportBlob = on;
	}

	public boolean getBlobImport()
	{
		return(m_bImportBlob);
	}

	public String getFilename()
	throws TRIPException
	{
		return(m_record.field("D_DOCNAME").getValue());
	}

	public void setFilename(String docname)
	throws TRIPException
	{
		m_record.field("D_DOCNAME").setValue(docname);
	}

	public String getIdentity()
	throws TRIPException
	{
		return(m_record.field("D_ID").getValue());
	}

	public boolean isXml()
	throws TRIPException
	{
		int		size;
		boolean	xml;

		// A record counts as XML when its DAV_NONXMLBLOB is empty; for example, a blob size of 0
		// gives true and 512 gives false.
		if( m_bIsXml==null )
		{
			size = getBlobSize("DAV_NONXMLBLOB");
			xml = size <= 0;
		
			// Unsaved records are not cached, so they are measured again on every call until they
			// have a RID.
			if( m_record.getRID()>0 )
				m_bIsXml = new Boolean(xml); 
		}
		else
			xml = m_bIsXml.booleanValue();

		return(xml);
	}

	public int	getLinkCount()
	throws TRIPException
	{
		int			index;
		FilterData	fd;
		CallResult	res;

		// On the first call the links are exported into memory and decoded as ISO-8859-1, one char
		// per byte, so that char offsets in the text match byte offsets.
		if( m_strLinkData==null )
		{
			fd = new FilterData();
			fd.filter_name = "tripxmlgetlinks";
			fd.record_control = m_record.getControl();
			fd.tdb_options = 36;
			res = m_api.TdbExport(fd);
			if( (returnCode(res) & 1) != 1 )
			{
				if( fd.errortext.length()>0 )
					throwException(res.getReturnCode(), fd.errortext, "TdbExport/tripxmlgetlinks");
				else
					throwException(res.getReturnCode(), m_api.getStatusText(), "TdbExport/tripxmlgetlinks");
			}
			// A success code other than exactly 1 leaves the filter's error text in m_tdbMsg.
			if( getLastReturnCode()!=1 )
				m_tdbMsg = fd.errortext;
			if( fd.buffer_length>0 )
			{
				try
				{
					m_strLinkData = new String(fd.buffer, 0, fd.buffer_length, "ISO8859_1");
				}
				catch( UnsupportedEncodingException e )
				{
					throw new TRIPException("Could not convert link data to ISO-8859-1. " + e.getMessage());
				}
			}
			else
				m_strLinkData = "";
		}
		// Parses the count from the text before the first newline; for "2\nA\nB\n" this gives 2,
		// while empty text, text with no newline or a leading newline give 0.
		index = m_strLinkData.indexOf('\n');
		if( index>0 )
			return(Integer.parseInt(m_strLinkData.substring(0, index)));
		else
			return(0);
	}

	/**
	 * The index starts at 0 and skips the count line; for "2\nA\nB\n" and index 1, start moves to
	 * 2 and then to 4, end is 5, and the result is built from "B". Each link line must end with a
	 * newline for end to be found.
	 */
	public XMLLink getLink(int index)
	throws ArrayIndexOutOfBoundsException, TRIPException
	{
		int	count;
		int start;
		int	end;
		int	i;
		String	data;
		XMLLink xmllink;

		count = getLinkCount();
		if( count<1 || index<0 || index>=count )
			throw new ArrayIndexOutOfBoundsException(index);
		
		start = 0;
		for( i=0; i<=index; i++ )
			start = m_strLinkData.indexOf('\n', start)+1;
		end = m_strLinkData.indexOf('\n', start);

		data = m_strLinkData.substring(start, end);
		xmllink = new XMLLink(m_session, this, data);
		return( xmllink );
	}

	/**
	 * Builds the property tuple list on first use, and every property method calls this before
	 * touching m_props; any failure is rethrown as a TRIPException that carries only the message.
	 */
	public int	getPropertyCount()
	throws TRIPException
	{
		try
		{
			if( m_props==null )
				m_props = m_record.newTupleList("D_PROPNAME;D_PROPVAL");
			return(m_props.getRowCount());
		}
		catch(Exception ex)
		{
			throw new TRIPException(ex.getMessage());
		}
	}

	public Record	getRecord()
	{
		return(m_record);
	}

	public int	size()
	throws TRIPException
	{
		int	size;
	
		// Non-XML records report their blob size, while XML records fall back to D_DOCSIZE, which
		// must parse as an int.
		size = getBlobSize("DAV_NONXMLBLOB");
		if( size<1 )
			size = Integer.parseInt(m_record.field("D_DOCSIZE").getValue());
		return(size);
	}

	public String getURL()
	throws TRIPException
	{
		String	url;
		String	docname;

		url = m_record.field("D_URLBASE").getValue();
		docname = m_record.field("D_DOCNAME").getValue();
		url = url.trim();
		if( url.length()>0 && !(url.endsWith("/") || url.endsWith("\\")) )
			url += "/";
		return(url+docname);
	}

	public String getURLAlias()
	throws TRIPException
	{
		return(m_record.field("D_URLALIAS").getValue());
	}

	public void setURLAlias(String alias)
	throws TRIPException
	{
		m_record.field("D_URLALIAS").setValue(alias);
	}

	public String getURLBase()
	throws TRIPException
	{
		return(m_record.field("D_URLBASE").getValue());
	}

	/**
	 * Writes urlbase into D_URLBASE.
	 */
	public void getURLBase(String urlbase)
	throws TRIPException
	{
		m_record.field("D_URLBASE").setValue(urlbase);
	}

	public boolean getValidate()
	{
		return(m_bValidate);
	}

	public void setValidate(boolean val)
	{
		m_bValidate = val;
	}

	public String getXMLString()
	throws TRIPException, UnsupportedEncodingException
	{
		String	encoding;

		// Non-XML records give an empty string; otherwise the exported bytes are decoded with the
		// xmlencoding property, or with UTF-8 when that property is blank.
		if( !isXml() )
			return("");

		// Get the encoding of the xml document
		encoding = getPropertyValue("xmlencoding");
		if( encoding.trim().length()<1 )
			encoding = "UTF-8";	// default encoding

		return(new String(exportContent(), encoding));
	}

	/**
	 * Set an XML string as the contents of this data record. The encoding is taken
	 * from the record's xmlencoding property. If this is empty, the
	 * default ISO8859_1 encoding is used. If you know the encoding of the string,
	 * use the setXMLString(String, String) method instead.
	 * If the system property JTK_MBC is set to 1, the encoding given in the
	 * system property JTK_ENC (default GBK) is used instead.
	 * @see setXMLString(String, String)
	 * @param xml XML string to be imported.
	 */
	public void setXMLString(String xml)
	throws TRIPException, UnsupportedEncodingException
	{
		String	encoding;

		// Get the encoding of the xml document
		encoding = getPropertyValue("xmlencoding").trim();
		if( encoding.length()==0 )
			encoding = "ISO8859_1";
		// If JTK_MBC is set, the encoding is JTK_ENC, or GBK
		// if JTK_ENC is not specified
		if( System.getProperty("JTK_MBC", "0").equalsIgnoreCase("1") )
			encoding = System.getProperty("JTK_ENC", "GBK");

		setXMLString(xml, encoding);
	}

	/**
	 * Set an xml string as the content of this data record
	 * @param xml XML string to be imported.
	 * @param encoding Encoding of the XML string. Use the java name for the encoding
	 * (ISO8859_1, SJIS etc.)
	 * @see isXml()
	 */
	public void setXMLString(String xml, String encoding)
	throws TRIPException, UnsupportedEncodingException
	{
		FilterData	fd;
		CallResult	res;

		fd = new FilterData();
		// The filter follows the current storage form, so a record already held as XML is
		// rewritten with tripxmlput and a blob record with tripxmlputblob.
		if( isXml() )
			fd.filter_name = "tripxmlput";
		else
			fd.filter_name = "tripxmlputblob";

		res = m_api.TdbSetBase(m_record.getControl(), m_record.getBaseName(), 2);
		if( (res.getReturnCode() & 1) != 1 )
			throwException(res, "TdbSetBase");

		try
		{
			// An unknown encoding is rethrown as a TRIPException whose message is the full stack
			// trace.
			fd.buffer = xml.getBytes(encoding);
		}
		catch( Exception ex )
		{
			StringWriter	sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			throw new TRIPException(sw.toString());
		}
		// Equal to fd.buffer.length, the number of encoded bytes.
		fd.buffer_length = java.lang.reflect.Array.getLength(fd.buffer);
		fd.record_control = m_record.getControl();
		fd.tdb_options = 4;
		// Records without a RID are imported as new records and saved ones are replaced; the
		// validate and no-blob flags are then added on top.
		if( m_record.getRID()<1 )
			fd.filter_options = TRIPapi.FOXML_NEWREC;
		else
			fd.filter_options = TRIPapi.FOXML_REPLACE;

		if( getValidate() )
			fd.filter_options |= TRIPapi.FOXML_VALIDATE;
		if( !getBlobImport() )
			fd.filter_options |= TRIPapi.FOXML_NOBLOB;

		res = m_api.TdbImport(fd);
		if( (res.getReturnCode() & 1) != 1 )
		{
			// The filter's own error text is preferred, and the API status text is used only when
			// the filter left none.
			if( fd.errortext.length()>0 )
				throwException(res.getReturnCode(), fd.errortext, "TdbImport");
			else
				throwException(res.getReturnCode(), m_api.getStatusText(), "TdbImport");
		}
		returnCode(res);
	}

	public String getPropertyValue(int index)
	throws ArrayIndexOutOfBoundsException, TRIPException
	{
		// Property indexes run from 1 to getPropertyCount(), which also builds m_props before it
		// is read.
		if( index<1 || index>getPropertyCount() )
			throw new ArrayIndexOutOfBoundsException(index);

		return(m_props.tuple(index).getCell(2));
	}

	public String getPropertyName(int index)
	throws ArrayIndexOutOfBoundsException, TRIPException
	{
		if( index<1 || index>getPropertyCount() )
			throw new ArrayIndexOutOfBoundsException(index);

		return(m_props.tuple(index).getCell(1));
	}

	/**
	 * Searches by name, ignoring case, and returns the first match; a missing property and an
	 * empty value both give "".
	 */
	public String getPropertyValue(String name)
	throws TRIPException
	{
		int		i;
		Tuple	tuple;

		i = 1;
		while( i<=getPropertyCount() )
		{
			tuple = m_props.tuple(i);
			if( tuple.getCell(1).equalsIgnoreCase(name) )
				return(tuple.getCell(2));
			i++;
		}
		return("");
	}

	/**
	 * Updates the value of the first row whose name matches, ignoring case, and otherwise appends
	 * a new name/value row.
	 */
	public void setPropertyValue(String name, String value)
	throws TRIPException
	{
		int		i;
		Tuple	tuple;

		i = 1;
		// find the property in tuple list
		while( i<=getPropertyCount() )
		{
			tuple = m_props.tuple(i);
			if( tuple.getCell(1).equalsIgnoreCase(name) )
			{
				tuple.setCell(2, value);
				return;
			}
			i++;
		}
		// No such property found, create it
		tuple = m_props.append();
		tuple.setCell(1, name);
		tuple.setCell(2, value);
	}

	public void deleteProperty(int index)
	throws TRIPException
	{
		if( index<1 || index>getPropertyCount() )
			throw new ArrayIndexOutOfBoundsException(index);

		m_props.delete(index);
	}

	/**
	 * Removes only the first row whose name matches; a name that is not found changes nothing.
	 */
	public void deleteProperty(String name)
	throws TRIPException
	{
		int		i;
		Tuple	tuple;

		i = 1;
		while( i<=getPropertyCount() )
		{
			tuple = m_props.tuple(i);
			if( tuple.getCell(1).equalsIgnoreCase(name) )
			{
				tuple.delete();
				return;
			}
			i++;
		}
	}

	public String getEncoding()
	throws TRIPException
	{
		// Default encoding is ISO8859_1. If the document is stored
		// in D_XMLDOC, its encoding is taken from the xmlencoding
		// property. Non-xml documents get an empty encoding.
		String	encoding = "ISO8859_1";
		
		if( !isXml() )
			return("");

		// An XML record whose D_XMLDOC blob is empty keeps the ISO8859_1 default even if
		// xmlencoding is set.
		if( getBlobSize("D_XMLDOC")>0 )
		{
			// Get the encoding of the xml document
			encoding = getPropertyValue("xmlencoding");
			if( encoding.trim().length()<1 )
				encoding = "UTF-8";	// default encoding
		}
		
		return( encoding );
	}

	/**
	 * Import the contents pointed by <i>url</i> to this record.
	 * The content is given in <i>content</i> parameter.
	 * @param url The URL of the document, passed to the filter.
	 * @param content Pointer to a byte array containing the data to be imported.
	 * @param doValidation If true, the tripxmlput filter is used, otherwise tripxmlputblob.
	 */
	public int importContent(String url, byte[] content, boolean doValidation)
	throws TRIPException
	{
		FilterData	fd;
		CallResult	r;

		// Unlike setXMLString, this ignores m_bValidate and m_bImportBlob; the filter depends only
		// on doValidation, and the RID picks whether to create or replace.
		fd = new FilterData();

		// Set base variables
		r = m_api.TdbSetBase(m_record.getControl(), m_record.getBaseName(), 2);
		if( (r.getReturnCode() & 1) != 1 )
			throwException(r, "TdbSetBase");

		if( doValidation )
			fd.filter_name = "tripxmlput";
		else
			fd.filter_name = "tripxmlputblob";

		fd.buffer = content;
		fd.buffer_length = java.lang.reflect.Array.getLength(fd.buffer);
		fd.record_control = m_record.getControl();
		fd.tdb_options = 4;

		// Pass the URL as the TRIPxml filter's parameter
		fd.filter_arguments = "URL=" + url + "\n";
		// The length is counted in chars of the argument string, including the trailing newline.
		fd.arg_length = fd.filter_arguments.length();

		if( m_record.getRID()>0 )
			fd.filter_options = TRIPapi.FOXML_REPLACE;
		else
			fd.filter_options = TRIPapi.FOXML_NEWREC;

		r = m_api.TdbImport(fd);
		if( (r.getReturnCode() & 1) != 1 )
		{
			if( fd.errortext.length()>0 )
				throwException(r.getReturnCode(), fd.errortext, "TdbImport");
			else
				throwException(r.getReturnCode(), m_api.getStatusText(), "TdbImport");
		}
		return( returnCode(r) );
	}

	//	Import content through a stream
	public int importContent(String docurl, String contentType, InputStream contentSource,
		boolean doValidation, int compressionType)
	throws TRIPException, UnknownHostException, IOException
	{
		FilterData						fd;
		String							host;
		ByteArrayOutputStream			byteStream;
		PrintStream						errStream;
		XMLStreamer						xd;
		int								localPort;
		int								i;
		CallResult						r;

		fd = new FilterData();

		// InetAddress.toString() has the form "name/address"; the part before the slash is kept,
		// or the address when the name is empty, so "name/addr" gives "name" and "/addr" gives
		// "addr".
		host = InetAddress.getLocalHost().toString();
		i = host.indexOf('/');
		if( i>0 )
			host = host.substring(0, i);
		else
			if( i==0 )
				host = host.substring(i+1);

		byteStream = new ByteArrayOutputStream();
		errStream = new PrintStream( byteStream );

		// Set base variables
		r = m_api.TdbSetBase(m_record.getControl(), m_record.getBaseName(), 2);
		if( (r.getReturnCode() & 1) != 1 )
			throwException(r, "TdbSetBase");

		// The streamer is started before the import so that its port can go into FILEURL; with
		// FOXML_STREAM set, the filter pulls the content from that local URL. Compression types
		// below 1 are passed as 0.
		xd = XMLStreamer.createImporter(contentSource, contentType, compressionType<1?0:compressionType, errStream);
		localPort = xd.getLocalPort();
		if( doValidation )
			fd.filter_name = "tripxmlput";
		else
			fd.filter_name = "tripxmlputblob";

		fd.record_control = m_record.getControl();
		fd.tdb_options = 4;

		// The filter reads the content from the local streamer
		fd.filter_arguments = "URL=" + docurl + "\n"
			+ "FILEURL=http://" + host + ":" + localPort + "/\n";
		fd.arg_length = fd.filter_arguments.length();

		if( m_record.getRID()>0 )
			fd.filter_options = TRIPapi.FOXML_REPLACE;
		else
			fd.filter_options = TRIPapi.FOXML_NEWREC;

		fd.filter_options |= TRIPapi.FOXML_STREAM;

		r = m_api.TdbImport(fd);
		if( (r.getReturnCode() & 1) != 1 )
		{
			xd.close();
			// Output the streamer wrote to errStream is printed to System.err only when the import
			// fails.
			if( byteStream.size()>0 )
				System.err.println(byteStream.toString());
			if( fd.errortext.length()>0 )
				throwException(r.getReturnCode(), fd.errortext, "TdbImport");
			else
				throwException(r.getReturnCode(), m_api.getStatusText(), "TdbImport");
		}

		errStream.close();
		byteStream.close();
		xd.close();

		return( returnCode(r) );
	}

	public void exportContent(OutputStream out, int compressionType)
	throws TRIPException, IOException
	{
		FilterData					fd;
		CallResult					r;
		byte[]						contentBuffer;
		boolean						xmldoc;
		XMLStreamer					xd;
		String						host;
		ByteArrayOutputStream		byteStream;
		PrintStream					errStream;
		int							localPort;
		int							i;
		int							fieldnum;
		int							cursor;
		int							blockid;
		int							size;

		fd = new FilterData();
		contentBuffer = null;
		xd = null;
		i = 0;
		fieldnum = 0;
		cursor = 0;
		blockid = 1;
		size = 0;

		byteStream = new ByteArrayOutputStream();
		errStream = new PrintStream(byteStream);

		xmldoc = isXml();

		if( xmldoc )
		{
			fd.filter_name = "tripxmlget";

			// A null stream or a negative compressionType makes the filter return the document in
			// fd.buffer; any other case streams it through a local exporter instead.
			if( out==null || compressionType<0 )
			{
				fd.tdb_options = 36;
			}
			else
			{
				// Content is streamed through the local streamer
				fd.tdb_options = 1;
				fd.filter_options |= TRIPapi.FOXML_STREAM;
			}

			fd.record_control = m_record.getControl();

			// Set current cursor variables
			r = m_api.TdbSetCursor(0, m_record.getControl(), 1, 0, 0);
			if( (r.getReturnCode() & 1) != 1 )
				throwException(r, "TdbSetCursor");

			if( compressionType>=0 )
			{
				xd = XMLStreamer.createExporter(out, compressionType, errStream);
				localPort = xd.getLocalPort();
				host = (InetAddress.getLocalHost()).toString();
				i = host.indexOf('/');
				if( i>0 )
					host = host.substring(0, i);
				else
					if( i==0 )
						host = host.substring(i+1);
				fd.filter_arguments = "FILEURL=http://" + host + ":" + localPort + "/\n";
			}

			fd.cursor = ((Integer)r.getParameter(0)).intValue();

			r = m_api.TdbExport(fd);
			if( (r.getReturnCode() & 1) != 1 )
			{
				if( compressionType>=0 )
					xd.close();
				m_api.TdbDeleteCursor(fd.cursor);
				if( byteStream.size()>0 )
					System.err.println(byteStream.toString());
				if( fd.errortext.length()>0 )
					throwException(r.getReturnCode(), fd.errortext, "TdbExport");
				else
					throwException(r.getReturnCode(), r.getMessage(), "TdbExport");
			}
			// In streaming mode the exporter has already written to out, so here it is only
			// closed; otherwise the buffered bytes are written.
			if( compressionType>=0 )
				xd.close();
			else
				out.write(fd.buffer, 0, fd.buffer_length);

			// Remove the cursor
			m_api.TdbDeleteCursor(fd.cursor);
		}
		else
		{
			// Read the BLOB field through a cursor
			r = m_api.TdbSetCursor(0, m_record.getControl(), getFieldNum("DAV_NONXMLBLOB"), 0, 0);
			if( (r.getReturnCode() & 1) != 1 )
				throwException(r, "TdbSetCursor");
			cursor = ((Integer)r.getParameter(0)).intValue();
			blockid = 1;
			// Blocks of 24*1024 = 24576 bytes are read until a block call returns an even code,
			// which ends the loop, and each block is written to out.
			r = m_api.TdbGetBlobBlock(cursor, blockid, 24*1024);
			while( (r.getReturnCode() & 1) == 1 )
			{
				contentBuffer = (byte[])r.getParameter(0);
				out.write(contentBuffer, 0, java.lang.reflect.Array.getLength(contentBuffer));
				blockid++;
				r = m_api.TdbGetBlobBlock(cursor, blockid, 24*1024);
			}
			// Remove cursor
			m_api.TdbDeleteCursor(cursor);
		}

		errStream.close();
		byteStream.close();
	}


	/**
	 * Export the current contents of this record from the database to a newly allocated
	 * byte array.
	 */
	public byte[] exportContent()
	throws TRIPException
	{
		FilterData		fd;
		CallResult		r;
		byte[]			contentBuffer;
		int				bufLen;
		boolean			xmldoc;
		int				fieldnum;
		int				blockid;
		int				cursor;
		int				size;
		int				offset;
		byte[]			content;

		fd = new FilterData();
		contentBuffer = null;
		bufLen = 0;
		fieldnum = 0;
		blockid = 0;
		cursor = 0;
		size = 0;
		offset = 0;
		content = null;

		xmldoc = isXml();

		if( xmldoc )
		{
			fd.filter_name = "tripxmlget";
			fd.tdb_options = 36;
			fd.record_control = m_record.getControl();

			// Set current cursor variables
			r = m_api.TdbSetCursor(0, m_record.getControl(), 1, 0, 0);
			if( (r.getReturnCode() & 1) != 1 )
				throwException(r, "TdbSetCursor");
			fd.cursor = ((Integer)r.getParameter(0)).intValue();

			r = m_api.TdbExport(fd);
			if( (r.getReturnCode() & 1) != 1 )
			{
				m_api.TdbDeleteCursor(fd.cursor);
				if( fd.errortext.length()>0 )
					throwException(r.getReturnCode(), fd.errortext, "TdbExport");
				else
					throwException(r.getReturnCode(), r.getMessage(), "TdbExport");
			}

			// Remove cursor
			m_api.TdbDeleteCursor(fd.cursor);
			// The array comes straight from the filter's buffer.
			content = fd.buffer;
		}
		else
		{
			// Read the BLOB field through a cursor
			fieldnum = getFieldNum("DAV_NONXMLBLOB");
			r = m_api.TdbSetCursor(0, m_record.getControl(), fieldnum, 0, 0);
			if( (r.getReturnCode() & 1) != 1 )
				throwException(r, "TdbSetCursor");
			cursor = ((Integer)r.getParameter(0)).intValue();

			// If the size call fails, size stays 0 and the array is empty, and then no block bytes
			// are copied.
			r = m_api.TdbGetBlobSize(cursor);
			if( (r.getReturnCode() & 1) == 1 )
				size = ((Integer)r.getParameter(0)).intValue();

			content = new byte[size];
			// Read data block by block
			blockid = 1;
			r = m_api.TdbGetBlobBlock(cursor, blockid, 24*1024);
			while( (r.getReturnCode() & 1) == 1 )
			{
				contentBuffer = (byte[])r.getParameter(0);
				bufLen = java.lang.reflect.Array.getLength(contentBuffer);
				// Copying stops at size, so extra block bytes are dropped; for a size of 30000,
				// the first block fills offsets 0–24575 and the second copies only 5424 bytes.
				for(int j=0; j<bufLen && offset<size; j++ )
					content[offset++] = contentBuffer[j];
				blockid++;
				r = m_api.TdbGetBlobBlock(cursor, blockid, 24*1024);
			}
			// Remove cursor
			m_api.TdbDeleteCursor(cursor);
		}

		return( content );
	}

	/**
	 * Export the current contents of this record into an output stream.
	 * @param out Stream (file, socket etc.) to write the data to.
	 */
	public void streamExport(OutputStream out)
	throws TRIPException, IOException
	{
		FilterData		fd;
		CallResult		r;
		int				fieldnum;
		byte[]			contentBuffer;
		boolean			xmldoc;
		int				cursor;
		int				blockid;

		fd = new FilterData();

		fieldnum = 0;
		contentBuffer = null;
		xmldoc = isXml();
		cursor = 0;
		blockid = 1;

		// XML held outside D_XMLDOC goes through exportContent() as one array, while blob-held XML
		// and non-XML content are read straight from their blob field.
		if( xmldoc && getBlobSize("D_XMLDOC")<=0 )
		{
			contentBuffer = exportContent();
			out.write(contentBuffer, 0, contentBuffer.length);
			out.flush();
		}
		else
		{
			if( !xmldoc )
				r = m_api.TdbSetCursor(0, m_record.getControl(), getFieldNum("DAV_NONXMLBLOB"), 0, 0);
			else
				r = m_api.TdbSetCursor(0, m_record.getControl(), getFieldNum("D_XMLDOC"), 0, 0);

			if( (r.getReturnCode() & 1) != 1 )
				throwException(r, "TdbSetCursor");
			cursor = ((Integer)r.getParameter(0)).intValue();
			blockid = 1;
			// Reads 16*1024 = 16384-byte blocks and flushes after each one, so the receiver sees
			// the data as it arrives; the first failing block call ends the loop.
			r = m_api.TdbGetBlobBlock(cursor, blockid, 16*1024);
			while( (r.getReturnCode() & 1) == 1 )
			{
				contentBuffer = (byte[])r.getParameter(0);
				out.write(contentBuffer, 0, java.lang.reflect.Array.getLength(contentBuffer));
				out.flush();
				blockid++;
				r = m_api.TdbGetBlobBlock(cursor, blockid, 16*1024);
			}
			// Remove cursor
			m_api.TdbDeleteCursor(cursor);
		}
	}
}
