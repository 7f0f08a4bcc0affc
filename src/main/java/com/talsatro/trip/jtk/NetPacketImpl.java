/*
 * Builds and reads the byte buffer of one request or reply for the database server. The encoders
 * write at m_pos and grow m_bytes as needed. They write little-endian shorts and ints, single
 * bytes, and length-prefixed strings and byte blocks. The decoders read the same layouts from
 * m_pos after beginDecode rewinds it. To make a request, construct with a command number, encode
 * the fields, then call getBytes, which prepends a total length. Text goes through a character set
 * chosen from the session and JVM system properties, and that choice is cached in static fields
 * shared by all packets.
 */
package com.talsatro.trip.jtk;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

class NetPacketImpl implements NetPacket 
{
	/**
	 * Working buffer; only the first m_pos bytes hold data, and the rest is spare capacity.
	 */
	private byte[] m_bytes;
	/**
	 * One cursor serves both directions: it is the write position while encoding and the read
	 * position while decoding.
	 */
	private int m_pos;
	private int m_cmdNum;
	private TRIPapi m_api;
	/**
	 * The encoders of prefixed values turn this off around their length prefix, so the prefix is
	 * not logged as a separate short, and they set it to true again afterwards.
	 */
	private boolean m_bLogging;
	
	/**
	 * These static caches are filled on first use by the synchronized check methods and then kept
	 * for the life of the JVM. m_strOs is filled by the constructors and read by
	 * checkSingleByteEnc.
	 */
	private static Boolean m_doMultiByte = null;
	private static String m_strMultiByteEnc = null;
	private static String m_strSingleByteEnc = null;
	private static String m_strOs = null;
	
	public NetPacketImpl(TRIPapi Api)
    {
		m_api = Api;
		m_bLogging = true;
		m_pos = 0;
		 // Starts at 8192 bytes, and ascertainLength grows it in steps of the same size.
		 m_bytes = new byte [8192];
		m_cmdNum = 0;
		if (m_strOs == null) {
			m_strOs = System.getProperty("os.name");
		}	            
    }
	
        
    public NetPacketImpl(TRIPapi Api, int cmdnr)
    {
		m_api = Api;
		m_bLogging = true;
		m_pos = 0;
		m_cmdNum = cmdnr;
		 m_bytes = new byte [8192];

		if (m_bLogging) {
			m_api.logger.info("Tdb command call: " + TdbCmd.TranslateCmd(cmdnr) + " (code: " + cmdnr + ")");
		}
		
		// Request header: the letter T, then the command number as a little-endian 16-bit value.
		// For example, 300 gives bytes 0x2C, 0x01; bits above 16 are dropped.
		m_bytes[m_pos++]='T';
		m_bytes[m_pos++]=(byte)cmdnr;
		m_bytes[m_pos++]=(byte)(cmdnr>>8);
		if (m_strOs == null) {
			m_strOs = System.getProperty("os.name");
		}
    } // End Of NetPacketImpl Constructor 
    
    public NetPacketImpl(TRIPapi Api, byte[] bytes)
    {
		m_api = Api;
		m_bLogging = true;
		m_pos = 0;
		 // Wraps the given array for decoding a received reply, with reading starting at position
		 // 0.
		 m_bytes = bytes;
		m_cmdNum = 0;
		if (m_strOs == null) {
			m_strOs = System.getProperty("os.name");
		}	            
    }	
    protected void finalize()  throws Throwable
    {
        m_bytes = null;
		 m_pos = 0;
    }
    
    public int getCommandNumber ( ) { return m_cmdNum; }
	
    /**
     * Makes capacity at least len by adding 8192-byte steps and copying the whole old array. For
     * example, an 8192-byte buffer asked for 20000 grows to 24576. It does nothing when the buffer
     * is already large enough.
     */
    private void ascertainLength(int len)
    {
		int size = m_bytes.length;
		
		if (len > size)
		{
			int newSize = size;
			while (newSize < len) {
				newSize += 8192;
			}
			byte[] newbytes;
			if (m_bLogging) {
				m_api.logger.debug("NetPacket Increasing buffer size from " + size + " bytes to " + newSize + " bytes.");
			}

			newbytes = new byte[newSize];
		    System.arraycopy(m_bytes, 0, newbytes, 0, m_bytes.length);
		    m_bytes = newbytes;
		}
    }	
    
    
    public void beginDecode ( )
    {	
		m_pos = 0;
    } // End Of beginDecode method
    
    public void encodeEnd ( )
    {
		// Terminates the encoded data with one zero byte.
		ascertainLength(m_pos+1);
		m_bytes[m_pos++]=0;
    } // End Of encodeEnd method
    
    public byte[] getBytes ( )
    {		
		// Add request length to beginning
		byte[] ret = new byte[m_pos + 4];
		// The 4-byte little-endian prefix counts itself too: with m_pos 10 the array is 14 bytes
		// and starts 14, 0, 0, 0.
		ret[0] = (byte)(ret.length);
		ret[1] = (byte)(ret.length >> 8);
		ret[2] = (byte)(ret.length >> 16);
		ret[3] = (byte)(ret.length >> 24);
		
	   	for(int i=0; i<m_pos; i++)
    	{
    		ret[i+4] = m_bytes[i];
    	}
    	
		return ret;
    } // End Of getBytes method
    
    
    public int length ( ) { return m_pos; }
    
    
    /**
     * Unlike the encoders, this grows the buffer to exactly m_pos + len instead of in 8192-byte
     * steps. It takes len bytes from the start of bytes.
     */
    public void append(byte[] bytes, int len) 
    {
    	if (m_pos + len > m_bytes.length)
    	{   
    		byte[] newbytes = new byte[m_pos + len];
        	System.arraycopy(m_bytes, 0, newbytes, 0, m_pos);
        	System.arraycopy(bytes, 0, newbytes, m_pos, len);
        	m_bytes = newbytes;
    	}
    	else
    	{
    		System.arraycopy(bytes, 0, m_bytes, m_pos, len);	
    	}
    	m_pos += len;
    	
    } // End Of append ByteArray method
    
    public void setPos(int x) { m_pos=x; }

    public int getPos() { return m_pos; }

    /**
     * Only enlarges the buffer. It keeps the first m_pos bytes, and with m_pos 0 it just allocates
     * a fresh array of len bytes.
     */
    public void setBufferSize(int len)
    {
		if (m_bytes.length >= len)
			return;

		if (m_pos > 0) {
			byte[] newbytes = new byte[len];
		    System.arraycopy(m_bytes, 0, newbytes, 0, m_pos);
		    m_bytes = newbytes;
		} else {
			m_bytes = new byte[len];
		}
    } // End Of setBufferSize method
    
    public void encodeShort (short x)
    {
		// Low byte first, so 0x1234 is written as 0x34, 0x12.
		byte b0=(byte)x;
		byte b1=(byte)(x>>8);
		ascertainLength(m_pos+2);
		m_bytes[m_pos++]=b0;
		m_bytes[m_pos++]=b1;
		if (m_bLogging) {
			m_api.logger.debug("encode (I): " + x);			
		}
    } // End Of encodeShort method
    
    public short decodeShort ( ) throws Exception
    {
		short s0, s1;
	    
	    s0 = (short)m_bytes[m_pos++];
                s1 = (short)m_bytes[m_pos++];
                
	    // Java bytes are signed, so adding 256 turns a negative value into 0..255 before the two
	    // bytes are combined.
	    if (s0 < 0) {
	    	s0 += 256;
	    }
	    if (s1 < 0) {
	    	s1 += 256;
	    }
	    // The cast back to short makes any result with a high byte of 0x80 or more negative; for
	    // example, bytes 0xFF, 0xFF give -1.
	    short x = (short)(0 + s0 + (s1<<8));
	    
		if (m_bLogging) {
			m_api.logger.debug("decode (I): " + x);
		}
		
		return x;
    } // End Of decodeShort method
    
    public void encodeInt (int x)
    { 
		byte b0 = (byte)x;
		byte b1 = (byte)(x >> 8);
		byte b2 = (byte)(x >> 16);
		byte b3 = (byte)(x >> 24);
		
		ascertainLength(m_pos+4);
		m_bytes[m_pos++] = b0;
		m_bytes[m_pos++] = b1;
		m_bytes[m_pos++] = b2;
		m_bytes[m_pos++] = b3;
		
		if (m_bLogging) {
			m_api.logger.debug("encode (L): " + x);			
		}
    } // End Of encodeInt method
    
    public int decodeInt ( ) throws Exception
    { 
		// decodeIntFromByte does not move the position, so it is advanced by 4 here.
		int x = decodeIntFromByte (m_bytes, m_pos);
		m_pos += 4;
		if (m_bLogging) {
			m_api.logger.debug("decode (L): " + x);
		}
		
		return x;
    } // End Of decodeInt method

    /**
     * Little-endian 32-bit read at ofs: bytes 1, 1, 0, 0 give 257, and four 0xFF bytes give -1.
     * Fewer than four bytes from ofs cause an index exception.
     */
    static int decodeIntFromByte(byte [] bytes, int ofs) throws Exception
    {
		short s0, s1, s2, s3;

		s0 = (short)bytes[0+ofs];
	        s1 = (short)bytes[1+ofs];
        	s2 = (short)bytes[2+ofs];
	        s3 = (short)bytes[3+ofs];

		if (s0 < 0) {
			s0 += 256;
		}
		if (s1 < 0) {
			s1 += 256;
		}
		if (s2 < 0) {
			s2 += 256;
		}
		if (s3 < 0) {
			s3 += 256;
		}
		int x = 0 + s0 + (s1<<8) + (s2<<16) + (s3<<24);
		 
		return x;
    } // End Of decodeIntFromByte method
    
    //
    //
    // Character Encode- and Decode Methods
    //
    //
    public void encodeChar (char c)
    {
		ascertainLength(m_pos+1);
		// Keeps only the low 8 bits of the char.
		m_bytes[m_pos++]=(byte)c;
		if (m_bLogging) {
			m_api.logger.debug("encode (C): " + c);			
		}
    } // End Of encodeChar method
    
    public char decodeChar ( ) throws Exception
    {
		// Masking gives 0..255, the inverse of encodeChar for chars up to 255.
		char x = (char)(m_bytes[m_pos++] & 0xFF);
		
		if (m_bLogging) {
			m_api.logger.debug("decode (C): " + x);
		}
		
		return x;
		
    } // End Of decodeChar method
    
    //
    //
    // String Encode- and Decode Methods
    //
    //
    public void encodeFixString (String s, int len)
    {
		byte[] data = null;
		StringBuffer sBuf = new StringBuffer(s);
		// Reserves the 2-byte prefix plus len bytes, which is all this method writes.
		ascertainLength(m_pos+len+2);
		
		int strLen = s.length();
		
		// Pads with spaces up to len chars; for example, "ab" with len 4 becomes "ab  ".
		for (int i=strLen; i<len; i++) {
			sBuf.append(" ");
		}
				
        try
        {
			data = toSessionEncoding(sBuf.toString(), m_api);

        }
        catch(UnsupportedEncodingException uee)
        {
		    m_api.logger.error("Text conversion error", uee);
            // The fallback keeps the low 8 bits of each char.
            data = toLatin1_noEnc( ( s==null ? "" : sBuf.toString() ) );

        }
		// Encode length
		this.enableLogging(false);
		// The prefix is always len, not the encoded length, and the copy below stops at len bytes.
		// So "abcdef" with len 4 is sent as a count of 4 followed by "abcd".
		this.encodeShort( (short)len );
		this.enableLogging(true);
		
		for (int i=0; i<data.length && i<len; i++) {
			m_bytes[m_pos++] = data[i];
		}
		
		if (m_bLogging) {
			int maxStringLengthToLog = 450;
			int strLengthToLog = (s.length() > maxStringLengthToLog ? maxStringLengthToLog : s.length());
			m_api.logger.debug("encode (S, Len=" + len + "): \"" + s.substring(0,strLengthToLog) + "\"");			
		}
		
    } // End Of encodeFixString method
    
    /**
     * Writes a 2-byte byte count, then the text in the session encoding; null is sent as an empty
     * string. The count is in bytes, not chars, so "é" in UTF-8 is sent with length 2.
     */
    public void encodeString (String s)
    {
		byte[] data = null;
        try
        {
			data = toSessionEncoding(s == null ? "" : s, m_api);
        }
        catch(UnsupportedEncodingException uee)
        {
		    m_api.logger.error("Text conversion error", uee);
            data = toLatin1_noEnc( ( s==null ? "" : s ) );
        }
		int strLen = Array.getLength(data);

		ascertainLength(m_pos+strLen+2);
		
		// Encode length
		this.enableLogging(false);
		this.encodeShort( (short)strLen );
		this.enableLogging(true);
		
		for (int i=0; i<strLen; i++) {
			m_bytes[m_pos++] = data[i];
		}
		
		if (m_bLogging) {
			if (s != null) {
				int maxStringLengthToLog = 1000;
				if (s.length() > maxStringLengthToLog) {
					s=s.substring(0,maxStringLengthToLog);
				}
			
				m_api.logger.debug("encode (S, Len=" + strLen + "): \"" + s + "\"");
			} else {
				m_api.logger.debug("encode (S, Len=" + strLen + "): \"\"");
			}
		}

    } // End Of encodeString method
    
    /**
     * Same wire layout as encodeString; only the log truncation differs, at 450 chars instead of
     * 1000.
     */
    public void encodeCString (String s)
    {
		byte[] data = null;

        try
        {
            data = toSessionEncoding(s == null ? "" : s, m_api);
        }
        catch(UnsupportedEncodingException uee)
        {
		    m_api.logger.error("Text conversion error", uee);
            data = toLatin1_noEnc( ( s==null ? "" : s ) );
        }

		int strLen = Array.getLength(data);
		ascertainLength(m_pos+strLen+2);
		
		// Encode length
		this.enableLogging(false);
		this.encodeShort( (short)strLen );
		this.enableLogging(true);
		
		for (int i=0; i < strLen; i++) {
			m_bytes[m_pos++] = data[i];
		}
		
		if (m_bLogging) {
			if (s != null) {
				int maxStringLengthToLog = 450;
				int strLengthToLog = (s.length() > maxStringLengthToLog ? maxStringLengthToLog : s.length());
				m_api.logger.debug("encode (S, Len=" + strLen + "): \"" + s.substring(0,strLengthToLog) + "\"");
			} else {
				m_api.logger.debug("encode (S, Len=" + strLen + "): \"\"");
			}

		}

    } // End Of encodeCstring method
    
    /**
     * Reads a 2-byte length, then that many bytes converted from the session encoding. A length of
     * zero or below yields an empty string and moves the position only past the 2 prefix bytes.
     */
    public String decodeString ( ) throws Exception
    {
		String x;
		
		// Decode length
		this.enableLogging(false);
		short strLen = this.decodeShort();
		this.enableLogging(true);
		
		// Decode string
		if (strLen > 0) {
            try
            {
                x = fromSessionEncoding(m_api, m_bytes, m_pos, strLen);
            }
            catch(UnsupportedEncodingException uee)
            {
		        m_api.logger.error("Text conversion error", uee);
                // The fallback maps each byte to the char of the same value, 0..255.
                x = toUnicode_noEnc(m_bytes, m_pos, strLen);

            }
            m_pos += strLen;
        }else x=new String();
		
		if (m_bLogging) {
			int maxStringLengthToLog = 450;
			int strLengthToLog = (x.length() > maxStringLengthToLog ? maxStringLengthToLog : x.length());
			m_api.logger.debug("decode (S, Len=" + strLen + "): \"" + x.substring(0,strLengthToLog) + "\"");
		}
		
		return x;
    } // End Of decodeString method
    
    //
    //
    // Data Encode- and Decode Methods
    //
    //
    
    public void encodeShortData(byte[] data)
    {
		// Same layout as encodeString but with raw bytes: a 2-byte count, then the data.
		int dataLen = Array.getLength(data);
		ascertainLength(m_pos+dataLen+2);
		// Encode length
		this.enableLogging(false);
		this.encodeShort( (short)dataLen );
		this.enableLogging(true);
		
		for (int i=0; i < dataLen; i++) {
			m_bytes[m_pos++] = data[i];
		}
		
		if (m_bLogging) {
			int maxDataLengthToLog = 450;
			int dataLenToLog = (dataLen > maxDataLengthToLog ? maxDataLengthToLog : dataLen);
			// The log text is built with the platform default charset and shows at most 450 bytes.
			String lenStr = new String(data, 0, dataLenToLog);
			m_api.logger.debug("encode (D, Len=" + dataLen + "): \"" + lenStr + "\"");
		}
    }
    
    /**
     * Copies len bytes of data starting at offset. If that range runs past the end of data, an
     * ArrayIndexOutOfBoundsException is thrown part way through, after the prefix has already been
     * written.
     */
    public void encodeShortData(byte[] data, int offset, short len) throws ArrayIndexOutOfBoundsException
    {
		ascertainLength(m_pos+len+2);
		
		// Encode length
		this.enableLogging(false);	
		this.encodeShort(len);
		this.enableLogging(true);

		for (int i=0; i < len; i++) {
			m_bytes[m_pos++] = data[offset+i];
		}
		
		if (m_bLogging) {
			int maxDataLengthToLog = 450;
			int dataLen = (len > maxDataLengthToLog ? maxDataLengthToLog : len);
			String lenStr = new String(data, offset, dataLen);
			m_api.logger.debug("encode (D, Len=" + len + "): \"" + lenStr + "\"");
		}

    }// End Of encodeShortData method
    
    /**
     * Reads a 2-byte count and copies that many bytes into a new array. checkAvailable rejects a
     * negative count or one that runs past the buffer end before anything is allocated.
     */
    public byte[] decodeShortData ( ) throws Exception
    {
	byte[] x;
	
	// Decode length
	this.enableLogging(false);
	short dataLen = this.decodeShort();
	this.enableLogging(true);
	
	checkAvailable(dataLen);
	x = new byte[dataLen];

	
	for (int i=0; i < dataLen; i++) {
	  x[i] = m_bytes[i + m_pos];
	}
	m_pos += dataLen;	
	
	if (m_bLogging) {
		int maxDataLengthToLog = 450;
		int dataLenToLog = (dataLen > maxDataLengthToLog ? maxDataLengthToLog : dataLen);
		String lenStr = new String( x, 0, dataLenToLog);
		m_api.logger.debug("decode (D, Len=" + dataLen + "): \"" + lenStr + "\"");
	}
	
	return x;
    } // End Of decodeShortData method
    
    /**
     * Uses a 4-byte count instead of 2, so the block can be longer than a short can express.
     */
    public void encodeLongData(byte[] data)
    {
		int dataLen = data.length;
		ascertainLength(m_pos+dataLen+4);
		// Encode length
		this.enableLogging(false);
		this.encodeInt( dataLen );
		this.enableLogging(true);

	    System.arraycopy(data, 0, m_bytes, m_pos, data.length);
	    m_pos += data.length;
	    if (m_bLogging) {
			int maxDataLengthToLog = 450;
			int dataLenToLog = (dataLen > maxDataLengthToLog ? maxDataLengthToLog : dataLen);
			String lenStr = new String( data, 0, dataLenToLog);
			m_api.logger.debug("encode (F, Len=" + dataLen + "): \"" + lenStr + "\"");		
		}
    } // End Of encodeLongData method
    
    public void encodeLongData(byte[] data, int offset, int len) throws ArrayIndexOutOfBoundsException
    {
		ascertainLength(m_pos+len+4);

		// Encode length
		this.enableLogging(false);
		this.encodeInt( len );
		this.enableLogging(true);

		for (int i=0; i < len; i++) {
			m_bytes[m_pos++] = data[offset+i];
		}
		
		if (m_bLogging) {
			int maxDataLengthToLog = 450;
			int dataLen = len;
			dataLen = (dataLen > maxDataLengthToLog ? maxDataLengthToLog : dataLen);
			if (dataLen > 0) {
				byte[] dataToLog = new byte[dataLen];
				for (int i=0; i < dataLen; i++) {
					dataToLog[i] = data[offset+i];
				}
				m_api.logger.debug("encode (F, Len=" + len + "): \"" + new String(dataToLog) + "\"");
			} else {
				m_api.logger.debug("encode (F, Len=0): \"\"");
			}
		}

    } // End Of encodeLongData method
    
    /**
     * Counterpart of encodeLongData: a 4-byte count, then a checked copy of that many bytes.
     */
    public byte[] decodeLongData ( ) throws Exception
    {
		byte[] x;
		
		// Decode length
		this.enableLogging(false);
		int dataLen = this.decodeInt();
		this.enableLogging(true);
		
		checkAvailable(dataLen);
		x = new byte[dataLen];
		
		for (int i=0; i < dataLen; i++) {
			x[i] = m_bytes[i+m_pos];
		}
		m_pos += dataLen;
		
		if (m_bLogging) {
			int maxDataLengthToLog = 450;
			int dataLenToLog = (dataLen > maxDataLengthToLog ? maxDataLengthToLog : dataLen);
			if (dataLenToLog > 0) {
				byte[] dataToLog = new byte[dataLenToLog];
				for (int i=0; i < dataLenToLog; i++) {
					dataToLog[i] = x[i];
				}
				m_api.logger.debug("decode (F, Len=" + dataLen + "): \"" + new String(dataToLog) + "\"");
			} else {
				m_api.logger.debug("decode (F, Len=0): \"\"");
			}
		}
		
		return x;
    } // End Of decodeLongData method
    
    
    // Encodes the text in the session's character set
    public static byte[] toSessionEncoding(String text, TRIPapi api) throws UnsupportedEncodingException
    {
        // UTF-8 sessions always use UTF-8. Otherwise JTK_MBC chooses between the multibyte
        // encoding (JTK_ENC, default GBK) and the single-byte one (JTK_ENC, default by OS).
        String strEncoding;
        if (api.getCharset() == TRIPapi.CHSET_UTF8) {
            strEncoding = "UTF-8";
        } else {
            if (checkMultiByte()){
                strEncoding = checkMultiByteEnc();
            }
            else{
                strEncoding = checkSingleByteEnc();
            }
        }
       
        return text.getBytes(strEncoding);
    }
       
    
    /**
     * Decoding counterpart of toSessionEncoding: it picks the charset the same way and converts
     * length bytes starting at offset.
     */
    public static String fromSessionEncoding(TRIPapi api, byte [] Buffer, int offset, int length) throws UnsupportedEncodingException {
        String strEncoding;
        if (api.getCharset() == TRIPapi.CHSET_UTF8) {
            strEncoding = "UTF-8";
        } else {
            if (checkMultiByte()){
                strEncoding = checkMultiByteEnc();
            }
            else{
                strEncoding = checkSingleByteEnc();
            }
        }
        return new String(Buffer, offset, length, strEncoding);
    }

    public static byte[] toLatin1(String text) throws UnsupportedEncodingException
    {
        return toLatin1(text, false);
    }

    public static byte[] toLatin1_noEnc(String text) 
    {
        byte [] ret = new byte [text.length()];
        for (int i=0; i < text.length(); i++)
            ret[i] = (byte) text.charAt(i);
        return ret;
    }

    /**
     * Ignores the session charset, so UTF-8 is never used here; only the JVM-wide multibyte or
     * single-byte encoding applies.
     */
    public static byte[] toLatin1(String text, boolean toFilename) throws UnsupportedEncodingException
    {
        String strEncoding;
        if (checkMultiByte()){
            strEncoding = checkMultiByteEnc();
        }
        else{
            strEncoding = checkSingleByteEnc();
        }

        return text.getBytes(strEncoding);
    }

	/**
	 * Each byte becomes the char of the same value, 0..255.
	 */
	public static String toUnicode_noEnc(byte [] Buffer, int offset, int length ) {
		StringBuffer result = new StringBuffer();
		for ( int i = 0 ; i < length ; i ++ ) {
			short sh =(short)Buffer [ offset + i ];
			if ( sh < 0 ) sh += 256;
			result.append( (char) sh );
		}
		return result.toString();
	}

	public static String toUnicode(byte [] Buffer, int offset, int length) throws UnsupportedEncodingException {
		String strEncoding;
		if (checkMultiByte()){
			strEncoding = checkMultiByteEnc();
		}
		else{
			strEncoding = checkSingleByteEnc();
		}
			return new String(Buffer, offset, length, strEncoding);
	}

	private void enableLogging(boolean log)
	{
		m_bLogging = log;
	}

	private void checkAvailable(int len) throws ArrayIndexOutOfBoundsException
	{
		// Written as len > length - pos so that the comparison cannot overflow, as m_pos + len
		// could.
		if (len < 0 || m_pos < 0 || len > m_bytes.length - m_pos) {
			throw new ArrayIndexOutOfBoundsException("Data length " + len + " exceeds packet size");
		}
	}

	protected static synchronized boolean checkMultiByte(){

		if (m_doMultiByte == null){
			// Multibyte mode applies only when JTK_MBC is "1", in any case. It is read once, so
			// later property changes have no effect.
			String mbc = System.getProperty("JTK_MBC", "0");
			m_doMultiByte = new Boolean(mbc.equalsIgnoreCase("1"));
		}
		return m_doMultiByte.booleanValue();
	}
	
	protected static synchronized String checkSingleByteEnc(){
	    
	    	if (m_strSingleByteEnc == null) {
	    		
	    	    String default_enc;
	    	    // Reads m_strOs, which only the constructors set, so a packet must have been
	    	    // created before the first call.
	    	    if (m_strOs.startsWith("Windows")) {
	    	        default_enc = "windows-1252";
	    	    } else {
	    	        default_enc = "ISO8859_1";
	    	    }
	    	    
	    	    m_strSingleByteEnc = System.getProperty("JTK_ENC", default_enc);
	        } 
	        return m_strSingleByteEnc;
	}


	protected static synchronized String checkMultiByteEnc()
	{
    
	    	if (m_strMultiByteEnc == null) {
	            // JTK_ENC serves both modes; only the default differs.
	            m_strMultiByteEnc = System.getProperty("JTK_ENC", "GBK");
	 	} 
	 	return m_strMultiByteEnc;
	}

}
