package com.talsatro.trip.jtk;

import com.talsatro.trip.jtk.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 *  The TRIPapi class implements a class for connecting to the TRIP databases.
 *  An object of this class will establish the TCP connection to the TRIP server,
 *  and will provide it with methods for sending coded TRIP commands over the 
 *  TCP connection, and for decoding and returning any data received via the 
 *  TCP connection.
 *  <p>The TRIP command methods are declared to be synchronized methods.</p>  
 *  <p>For XPI functionality the TRIPsystem version and revision must be 4.0-0 or later.</p>
 *  @see com.talsatro.trip.jtk.TRIP
 */
public class TRIPapi extends TcpConnection
{	
// -------------------------------------------------------------------------
//  Members
// -------------------------------------------------------------------------
	/** Status code for the last executed TRIP command.*/
	protected int statusCode;
	/** Textual status description for the last executed TRIP command. */
	protected String statusText;
	
	/**
	 * Created in the constructor from Logger.getLogger(this). Every command path logs through it,
	 * so it exists before any command can be sent.
	 */
	protected Logger logger;

    protected short recvCmdNum;
	
	/** TRIP symbol table */
	private Hashtable m_symbols = new Hashtable<>();
	/** Stores date format configuration info. */
	private JTKDateFormInfo m_dateFormInfo = new JTKDateFormInfo();
	/**
	 *  Stores the commands to queue if the useCmdQueue option is set.
	 */
	private LinkedList m_cmdQueue = new LinkedList<>();
	/** Semaphore used for command queue synchronization. True = queue sending. */
	private boolean m_bSndQueue;
	/** TRIPsystem release version. */
	private int versionNumber;
	/** License test result. Set by private checkLicense() method. */
	private boolean m_bHasLicense;
	/** Password encoding tab. */
	private byte[] cryptcode;
	/** Flag for if command queue is to be used. */
	private boolean m_bUseCmdQueue;
	/** Charset mode (if not set by TdbStartTrip() defaults to CHSET_NONE = 0). */
	private int m_nCharset = 0;
    /** Comforter informed while long running commands continue. */	
	private Comforter mComforter = null; 

// -------------------------------------------------------------------------
//  Public members
// -------------------------------------------------------------------------
	/** Default port for TRIPs to listen on */
	public static final int TDBS_DEFAULT_PORT = 23457;

    // Windows Id
    public static final int SHOW_WINDOW = 1;
    public static final int EXPAND_WINDOW = 2;
    public static final int DISPLAY_WINDOW = 3;
    public static final int HISTORY_WINDOW = 4;
    public static final int SYSINFO_WINDOW = 5;
    public static final int PRINT_WINDOW = 6;
    public static final int CURRENT_WINDOW = 0;

    // Dao Flags
    public static final int DAO_SELECT = 2;
    public static final int DAO_FIND = 3;
    public static final int DAO_SHOW = 4;
    public static final int DAO_MORE = 5;
    public static final int DAO_BASE = 6;
    public static final int DAO_CALL = 7;
    public static final int DAO_DISPLAY = 8;
    public static final int DAO_IMPORT = 9;
    public static final int DAO_EXPORT = 10;
    public static final int DAO_MACRO = 11;
    public static final int DAO_STOP = 12;
    public static final int DAO_DEFINE = 13;
    public static final int DAO_LIST = 14;
    public static final int DAO_NEXT = 15;
    public static final int DAO_PREV = 15;
    public static final int DAO_HELP = 16;
    public static final int DAO_EXPAND = 17;
    public static final int DAO_PRINT = 18;
    public static final int DAO_RUN = 19;
    public static final int DAO_SAVE = 20;
    public static final int DAO_DELETE = 21;
    public static final int DAO_TRACE = 22;
    public static final int DAO_CONTINUE = 23;
    public static final int DAO_STATUS = 24;
    public static final int DAO_PRINT_LOCAL = 25;
    public static final int DAO_EDIT = 26;
    public static final int DAO_INSERT = 27;
    public static final int DAO_UPDATE = 28;
    public static final int DAO_BACK = 29;
    public static final int DAO_TOP = 30;
    public static final int DAO_MEASURE = 31;
    public static final int DAO_FREQ = 32;
    public static final int DAO_INDEX = 33;
    public static final int DAO_FUZZ = 39;
    public static final int DAO_LOAD = 42;
    public static final int DAO_RENUM = 43;
    public static final int DAO_FIND_SAVE = 44;

    // Useful Info Ids
    public static final int DATABASE_LIST = 1;
    public static final int USER_LIST = 2;
    public static final int DATABASE_STATUS = 3;
    public static final int PROCEDURE_LIST = 4;
    public static final int DATABASE_ACCESS = 5;
    public static final int OUTPUT_FORMAT_LIST = 6;
    public static final int ENTRY_FORM_LIST = 7;
    public static final int SEARCH_FORM_LIST = 8;
    public static final int THESAURUS_STATUS = 9;
    public static final int GROUP_LIST = 10;
    public static final int CURRENT_STATUS = 11;
    public static final int USERS_PER_GROUP = 14;
    public static final int GROUPS_PER_USER = 15;

    // Language Ids (For I18N)
    public static final int LANG_DEFAULT = 0;		   /* Default language */
    public static final int LANG_ENGLISH = 9;
    public static final int LANG_SWEDISH = 10;
    public static final int LANG_CHINESE = 11;
    public static final int LANG_GERMAN = 12;
    public static final int LANG_FRENCH = 13;
    public static final int LANG_FINNISH = 14;
    public static final int LANG_NORWEGIAN = 15;

// --- Character Set Types -----------------------------------------------
    public static final int CHSET_NONE = 0; /* 7 bit or unspecified char set */
    public static final int CHSET_LA1 = 1;  /* ISO Latin 1       */
    public static final int CHSET_LA2 = 2;  /* ISO Latin 2       */
    public static final int CHSET_LA3 = 3;  /* ISO Latin 3       */
    public static final int CHSET_UTF8 = 16;/* Unicode UTF8      */
    public static final int CHSET_CHI = 17; /* Chinese - Big5 */
    public static final int CHSET_GBK = 18; /* Chinese - GBK     */
    public static final int CHSET_EUC = 19; /* Chinese - EUC     */
    public static final int CHSET_SJIS = 20;/* Japanese - Shift JIS */
	
	/** Structure field value indicating a term field */
	public static final int FIELD_TEXT = 1;
	/** Structure field value indicating a phrase field */
	public static final int FIELD_PHRASE = 3;
	/** Structure field value indicating a integer field */
	public static final int FIELD_INTEGER = 9;
	/** Structure field value indicating a number field */
	public static final int FIELD_NUMBER = 10;
	/** Structure field value indicating a date field */
	public static final int FIELD_DATE = 11;
	/** Structure field value indicating a time field */
	public static final int FIELD_TIME = 12;
	/** Structure field value indicating an internal string field */
	public static final int FIELD_STRING = 14;
	
	/** Mode bit 0 - read only */
	public static final int MODE_BIT_READ_ONLY=0x01;
	/** Mode bit 1 - read write */
	public static final int MODE_BIT_READ_WRITE=0x02;
	/** Mode bit 2 - delete check */
	public static final int MODE_BIT_DELETE_CHECK=0x04;
	/** Mode bit 3 - copy */
	public static final int MODE_BIT_COPY=0x08;
	/** Mode bit 4 - edit prep */
	public static final int MODE_BIT_EDIT_PREP=0x10;
	/** Mode bit 5 - change efo */
	public static final int MODE_BIT_CHANGE_EFO=0x20;
	/** Mode bit 6 - revert efo */
	public static final int MODE_BIT_REVERT_EFO=0x40;
    /** Read mode */
	public static final int MODE_READ=1;
    /** Write mode */
	public static final int MODE_WRITE=3;
	/** Delete mode */
	public static final int MODE_DELETE=6;
	/** Copy mode */
	public static final int MODE_COPY=10;
	/** Edit mode */
	public static final int MODE_EDIT=18;
	/** New entry form mode */
	public static final int MODE_NEW_EFO=50;
	/** Old entry form mode */
	public static final int MODE_OLD_EFO=82;

	/** Check access for reading */
	public static final int CHECK_READ = 1;
	/** Check access for updating */
	public static final int CHECK_UPDATE = 2;
	/** Check access for ownership */
	public static final int CHECK_OWNERSHIP = 3;
	/** Check access for deleting */
	public static final int CHECK_DELETE = 4;
	
	/** Indicates that a new record is to be added to a base */
	public static final int ADD_MODE = 1;
	/** Indicates that an existing record is to be modified in a base */
	public static final int MODIFY_MODE = 2;
	/** Indicates that an existing record or record part is to be deleted in a base */
	public static final int DELETE_MODE = 3;
	
	/** Parameter for TdbBatchLoadIndex() indicating that the command is a LOADIX command */
	public static final int LOADIX=1;
	/** Parameter for TdbBatchLoadIndex() indicating that the command is an INDEX command */
	public static final int INDEX=2;
	/** Parameter for TdbBatchLoadIndex() indicating that the command is a LOAD command */
	public static final int LOAD=3;

	/** Error code indicating that a record part already exists */
	public static final int PART_EXIST = 16034;
	/** Error code indicating that a record part does not exist */
	public static final int PART_NOT_EXIST = 16002;
	/** Error code indicating that a record already exists */
	public static final int RECORD_EXIST = 7074;
	/** Error code indicating that a record does not exist */
	public static final int RECORD_NOT_EXIST = 2882;

	/** Value indicating that no search record is marked */
	public static final int NO_SELECTION_MADE = 0;
	/** Value indicating that a search record is marked */
	public static final int SELECTION_MADE = 1;
	
	/** Check option for base names */
	public static final int CHECK_BASENAME = 2;
	/** Check option for view names */
	public static final int CHECK_VIEWNAME = 3;
	/** Check option for text fields */
	public static final int CHECK_TEXT = 4;
	/** Check option for phrase fields */
	public static final int CHECK_PHRASE = 5;
	/** Check option for number fields */
	public static final int CHECK_NUMBER = 6;
	/** Check option for date fields */
	public static final int CHECK_DATE = 7;
	/** Check option for time fields */
	public static final int CHECK_TIME = 8;
	/** Check option for all field types */
	public static final int CHECK_ALL = 9;
	/** Check option for fields */
	public static final int CHECK_FIELDS = 10;
	/** Check option for maps */
	public static final int CHECK_MAPS = 14;

	/** Conversion parameter for date and time */
	public static final int DATE_AND_TIME = 0;
	/** Conversion parameter for date without time */
	public static final int DATE_ONLY = 1;
	
	/** Normal Display Status */
	public static final int DISPLAY_NORMAL = 1;
	/** Thesaurus Display Status */
	public static final int DISPLAY_THES = 2;
	/** Indirect Display Status */
	public static final int DISPLAY_INDIRECT = 3;
	
	/** Interactive mode */
	public static final int INTERACTIVE_MODE = 1;
	/** TTY mode (dumb terminals) */
	public static final int TTY_MODE = 2;
	/** Batch mode */
	public static final int BATCH_MODE = 3;
	
	/** Structure field value indicating a term field */
	public static final int TEXT_FIELD = 1;
	/** Structure field value indicating a phrase field */
	public static final int PHRASE_FIELD = 3;
	/** Structure field value indicating a integer field */
	public static final int INTEGER_FIELD = 9;
	/** Structure field value indicating a number field */
	public static final int NUMBER_FIELD = 10;
	/** Structure field value indicating a date field */
	public static final int DATE_FIELD = 11;
	/** Structure field value indicating a time field */
	public static final int TIME_FIELD = 12;
	/** Structure field value indicating an internal string field */
	public static final int STRING_FIELD = 14;

    /** Return code value for empty blob */
	public static final int NO_SUCH_BLOCK = 0;
	/** Return code value for the last block */
	public static final int LAST_BLOCK = 1;
	/** Return code value for blobs that have been read in their whole */
	public static final int OK_BLOCK = 3;
	
	/** Used to check if the search cursor has reached the last record */
	public static final int NO_SUCH_CURSOR = 14658;
	/** Used to check if the blob cursor has reached the last record */
	public static final int NO_SUCH_BLOB = 21634;

    /** Import/Export Option flag for file name */
	public static final int IEOPT_FILENAME = 1;
	/** Import/Export Option flag for file pointer */
	public static final int IEOPT_FILEPTR = 2;
	/** Import/Export Option flag for memory buffer */
	public static final int IEOPT_MEMORY = 4;

	/** Import/Export Option flag for exporting a part block (External filters) */
	public static final int EXPORT_BLOCK = 16;
	/** Import/Export Option flag for memory (External filters) */
	public static final int EXPORT_ALLOC = 32;
	/** Import/Export Option flag for file (External filters) */
	public static final int EXPORT_MKFILE = 64;
	/** Import/Export Option flag for appending to the file */
	public static final int EXPORT_FILEAPP = 256;
	/** Import/Export Option flag for truncating the file */
	public static final int EXPORT_FILETRUNC = 512;

	/** Field Option flag for new entity name */
	public static final int FOXML_NEWREC = 1;
	/** Field Option flag for replace text flag */
	public static final int FOXML_REPLACE = 2;
	/** Field Option flag for validate text flag */
	public static final int FOXML_VALIDATE = 4;
	/** Field Option flag for top node contents flag */
	public static final int FOXML_GETBYID = 8;
	/** Field Option flag for re-import flag */
	public static final int FOXML_REMAKE = 16;
	/** Field Option flag for hilight flag */
	public static final int FOXML_HILIGHT = 32;
	/** Field Option flag for nobin flag */
	public static final int FOXML_NOBLOB = 64;
	/** Field Option flag for streaming */
	public static final int FOXML_STREAM = 256;

    /** Extract text only flag */
	public static final int FOVIEW_EXTRACT_TEXT_ONLY = 16;

	/** GenericInfo infotype - Size of the selected field  */
	public static final int FIELDINFO_SIZE = 1;
	/** GenericInfo infotype - Type of the selected field  */
	public static final int FIELDINFO_TYPE = 2;

	/** GenericInfo infotype - Get the rid for the current Record control */
	public static final int RECORDINFO_RID = 1;
	/** GenericInfo infotype - Get the base name for the current Record control */
	public static final int RECORDINFO_DBNAME = 2;
	/** GenericInfo infotype - Get the record name for the current Record control */
	public static final int RECORDINFO_RNAME = 3;
	/** GenericInfo infotype - Get the record time stamp for the current Record control in coded form */
	public static final int RECORDINFO_TSTAMP_CODED = 4;
	/** GenericInfo infotype - Get the time stamp for the current Record control in ASCII form */
	public static final int RECORDINFO_TSTAMP_ASCII = 5;

	/** GenericInfo infotype - Get if the current database is a XML base */
	public static final int BASEINFO_XML = 1;
	/** GenericInfo infotype - Get the value of the 'CharfoldOn' flag of the current database */
	public static final int BASEINFO_CHARFOLD = 2;
	/** GenericInfo infotype - Get the identifier for the field which will be used as Rnamfield */
	public static final int BASEINFO_RNAMEFLD = 3;
	/** GenericInfo infotype - Get the maximum number of fields in current base */
	public static final int BASEINFO_MAXFLD = 4;
	/** GenericInfo infotype - Get the number of the field used as Pidfield in this database */
	public static final int BASEINFO_PNAMEFLD = 5;

	/** GenericInfo infotype - Get the running time for the current Tdbs session */
	public static final int SESSIONINFO_RUNTIME = 1;
	/** GenericInfo infotype - Get the date format for the current Tdbs session */
	public static final int SESSIONINFO_DATEFORM = 2;
	/** GenericInfo infotype - Get the open bases */
	public static final int SESSIONINFO_OPENBASES = 5;
	/** GenericInfo infotype - Get the current base name */
	public static final int SESSIONINFO_CURRENTBASE = 6;
	/** GenericInfo infotype - Get the current cluster name */
	public static final int SESSIONINFO_CLUSTER = 7;

	/** GenericInfo infotype - Get the file manager flag for the current user */
	public static final int USERINFO_FM = 1;
	/** GenericInfo infotype - Get the user manager flag for the current user */
	public static final int USERINFO_UM = 2;
	/** GenericInfo infotype - Get the system manager flag for the current user */
	public static final int USERINFO_SM = 3;
	/** GenericInfo infotype - Get the starting module for the current user */
	public static final int USERINFO_STARTPROC = 4;

	/** Number of field kind values sent by TdbSformFD() */
	protected static final int MAX_SEARCH_NUM = 31;
	
// -------------------------------------------------------------------------
//  Windows orderType
// -------------------------------------------------------------------------

    /** Select order type */
    public static final int ORDERTYPE_SELECT = 2;
    /** Find order type */
    public static final int ORDERTYPE_FIND = 3;
    /** Show order type */
    public static final int ORDERTYPE_SHOW = 4;
    /** More order type */
    public static final int ORDERTYPE_MORE = 5;
    /** Base order type */
    public static final int ORDERTYPE_BASE = 6;
    /** Call order type */
    public static final int ORDERTYPE_CALL = 7;
    /** Display order type */
    public static final int ORDERTYPE_DISPLAY = 8;
    /** Import order type */
    public static final int ORDERTYPE_IMPORT = 9;
    /** Export order type */
    public static final int ORDERTYPE_EXPORT = 10;
    /** Macro order type */
    public static final int ORDERTYPE_MACRO = 11;
    /** Stop order type */
    public static final int ORDERTYPE_STOP = 12;
    /** Define order type */
    public static final int ORDERTYPE_DEFINE = 13;
    /** List order type */
    public static final int ORDERTYPE_LIST = 14;
    /** Next order type */
    public static final int ORDERTYPE_NEXT = 15;
    /** Prev order type */
    public static final int ORDERTYPE_PREV = 15;
    /** Help order type */
    public static final int ORDERTYPE_HELP = 16;
    /** Expand order type */
    public static final int ORDERTYPE_EXPAND = 17;
    /** Print order type */
    public static final int ORDERTYPE_PRINT = 18;
    /** Run order type */
    public static final int ORDERTYPE_RUN = 19;
    /** Save order type */
    public static final int ORDERTYPE_SAVE = 20;
    /** Delete order type */
    public static final int ORDERTYPE_DELETE = 21;
    /** Trace order type */
    public static final int ORDERTYPE_TRACE = 22;
    /** Continue order type */
    public static final int ORDERTYPE_CONTINUE = 23;
    /** Status order type */
    public static final int ORDERTYPE_STATUS = 24;
    /** Print local order type */
    public static final int ORDERTYPE_PRINT_LOCAL = 25;
    /** Edit order type */
    public static final int ORDERTYPE_EDIT = 26;
    /** Insert order type */
    public static final int ORDERTYPE_INSERT = 27;
    /** Update order type */
    public static final int ORDERTYPE_UPDATE = 28;
    /** Top order type */
    public static final int ORDERTYPE_TOP = 30;
    /** Measure order type */
    public static final int ORDERTYPE_MEASURE = 31;
    /** Freq order type */
    public static final int ORDERTYPE_FREQ = 32;
    /** Index order type */
    public static final int ORDERTYPE_INDEX = 33;
    /** Fuzzy search order type */
    public static final int ORDERTYPE_FUZZ = 39;
    /** Load order type */
    public static final int ORDERTYPE_LOAD = 42;
    /** Renum order type */
    public static final int ORDERTYPE_RENUM = 43;
    /** Save Find order type */
    public static final int ORDERTYPE_FIND_SAVE = 44;
    /** DeleteSearch order type */
    public static final int ORDERTYPE_DELETE_SEARCH = 45;
   
	/** Return code for the last error. */
	final long RTN_LAST_ERROR = 0x0FFFFFFE;

	/** Return code by which the TDB session asks whether a running command is to continue. */
	final long RTN_TDB_CONTINUE = 0x0FFFFFFC;
	
// -------------------------------------------------------------------------
//  Methods
// -------------------------------------------------------------------------
	/**
	 *  Returns the charset option value corresponding to the input
	 *  character set constant, for use in TdbStartTrip().
	 *  @param nCharset  Charset constant value (e.g. TRIPapi.CHSET_UTF8)
	 *  @see com.talsatro.trip.jtk.TRIPapi#TdbStartTrip(String, int, String, String, int, String, int)
	 */
	public static int CharsetMode(int nCharset)
	{
		// Shifts the charset constant into bits 8 and up, leaving the low 8 bits zero. For
		// example, CharsetMode(CHSET_UTF8) gives 16 << 8 = 4096, and the seven-argument
		// TdbStartTrip gets 16 back with 4096 >> 8.
		return (nCharset << 8);
	}

	/**
	The TRIPapi class constructor implements a TCP connection to the TRIP server.
	*/
// -------------------------------------------------------------------------
	public TRIPapi()
	{
		// Initialize boolean semaphore for queue synchronization
		m_bSndQueue = false; 
		// Initialize version number
		versionNumber = 0;
		// Starts true and is changed only by checkLicense, which runs after a successful begin or
		// login.
		m_bHasLicense = true;
		// Initialize array with password encoding bytes
		cryptcode = new byte[33];
		// Queueing stays off until setUseCmdQueue(true). While it is off, TdbDeleteWindow and
		// TdbDeleteRecordControl send at once.
		m_bUseCmdQueue = false;
		
		// Initialize password encoding tab used in a later stage	
		byte[] key = "PLACEHOLDER_PASSWORD_ENCODING_KEY".getBytes();
		// Copies exactly cryptcode.length (33) bytes, so the key must yield at least 33 bytes or
		// arraycopy throws IndexOutOfBoundsException. getBytes() here uses the JVM default
		// charset.
		System.arraycopy(key, 0, cryptcode, 0, cryptcode.length);
		// Must be set before the timeout report below, which is its first use.
		logger=Logger.getLogger(this);
		
		// Report the network read timeout
		if (getTimeout() > 0) {
			// getTimeout() is in milliseconds and the integer division truncates: 30000 logs 30
			// seconds and 1500 logs 1. A value of 0 or below is reported as INFINITE.
			logger.info("Network read timeout is " + Integer.toString(getTimeout() / 1000) + " seconds.");	
		} else {
			logger.info("Network read timeout is INFINITE.");	
		}
		
		// Init statusCode and statusText
		statusCode = 0;
		// Stays until decodeHead overwrites statusCode and statusText from the first reply header.
		statusText = "No contact with TRIP host.";
	}
	
// -------------------------------------------------------------------------
//  Background methods
// -------------------------------------------------------------------------
   /**
    Returns <b>false</b> if no connection could be established.
   */
   private boolean initCommand() {
	  // Used when no socket is open: it then connects to localhost on TDBS_DEFAULT_PORT. On
	  // failure it sets statusCode -2, and its callers return null instead of a CallResult.
	  boolean bOk = true;
	  
	  try {		  
		  if (!this.isConnected()) {
			  connect("localhost", TDBS_DEFAULT_PORT);
		  }
	  } catch (Exception e) {
		  // -2 is the code used throughout for network failures.
		  statusCode = -2;
		  statusText = "Failed to establish network connection.";
		  bOk = false;
	  }

      return bOk;
   }
   
   /**
    * Package-private. Returns the charset stored by the seven-argument TdbStartTrip, or CHSET_NONE
    * (0) if that overload was never called.
    */
   int getCharset() {
	   return m_nCharset;
   }
  
   /**
    Decodes a packet header and stores the header info in a callResult object.   
   */
	private boolean decodeHead(NetPacket netPacket, CallResult callResult) {
		// Copies the reply header into callResult and mirrors its code and message into statusCode
		// and statusText. An odd code means success throughout this class. Even codes are logged
		// as errors unless the code is 0 with an empty message.
		boolean bOk = true;

        statusCode = 0;
        // Preset so that, if callResult.init throws, the status reads as a decode failure with
        // code 0, which is even and so not a success.
        statusText = "Failed to decode packet.";
		try {
			callResult.init(netPacket);
			statusCode = callResult.getReturnCode();
			statusText = callResult.getMessage();
			
			if (((statusCode & 1) == 0) && (statusCode != 0 || statusText.length() > 0)) {
				if (statusText.length() > 0){
					logger.error("Return code " + statusCode + " from " + TdbCmd.TranslateCmd(callResult.getCommandNumber()) + ": " + statusText);
				} else {
					logger.error("Return code " + statusCode + " from " + TdbCmd.TranslateCmd(callResult.getCommandNumber()));
				}
			}
		} catch (Exception e) {
			// A false return leaves statusText at the preset decode-failure message.
			bOk = false;
			logger.error("Could not decode packed head of command response.", e);
		}
		
		return bOk;
	}

	/**
	 *  Pop and execute one queued message in cmdQueue
	 */
	private void popCmdQueue() {
		// Takes the oldest queued packet first (FIFO). Its reply and CallResult are discarded, so
		// the outcome of a queued command shows only in the log.
		NetPacket cmd = null;
		CallResult result = new CallResult();
		
		cmd = (NetPacket) m_cmdQueue.removeFirst();
		// Re-enters sendCommand with m_bSndQueue already true, which stops the nested call from
		// draining the queue again.
		sendCommand(cmd, result, true);
	}
	
	/**
	 *  Sends a command; returns null unless the command succeeded.
	 */
	private NetPacket sendCommand(NetPacket request, CallResult callResult) {
		// nullReturnOnError is true here. Callers get null on any failure and must read the code
		// and message from callResult.
		return sendCommand(request, callResult, true); 
	}

   /**
    Sends a coded TRIP command to the TRIP server, and receives the response packet.
    Queued commands are sent first. While the server asks whether the command is
    to continue, the comforter (if any) decides, and the answer is sent back.
	@return The response packet if the command succeeded; otherwise null if
	        nullReturnOnError is set, else the last response packet.
   */
   private NetPacket sendCommand(NetPacket netPacket, CallResult callResult, boolean nullReturnOnError) 
   {
      // Protocol loop: write one packet, then read one reply. If the reply has the same command
      // number and the code RTN_TDB_CONTINUE, the server is asking whether a running command goes
      // on. The answer goes out as a new packet under the original command number, and the loop
      // reads again. Any odd return code ends the loop and returns that reply.
      NetPacket answerPacket = null;
      NetPacket nextCommandPacket;
      boolean bChainedCommand;
      String currentStage = "";
      boolean bQueueProcessed = false;
      
      // Queued commands go out before this one, oldest first. Nothing is drained while queueing is
      // switched off.
      if (m_bUseCmdQueue) {
      	// Execute messages already on the queue
	    if (!m_bSndQueue) {   // Don't execute twice!
    		// Set before draining because each popCmdQueue call re-enters this method. Without the
    		// flag, the nested call would start draining the same queue again.
    		m_bSndQueue = true;
    		while (m_cmdQueue.size() > 0) {
                popCmdQueue();
	            bQueueProcessed = true;
    		}
    		m_bSndQueue = false;
	    }
      }
      
      // True only inside the nested call made from popCmdQueue.
      if (m_bSndQueue) {
    	  logger.info("Sending queued call: " + TdbCmd.TranslateCmd(netPacket.getCommandNumber()));
      } else {
	      if (bQueueProcessed) 
	    	  logger.info("Resuming " + TdbCmd.TranslateCmd(netPacket.getCommandNumber()));
      }
	    
      // The first pass sends the caller's packet. Later passes send the continue/stop answers
      // built below.
      nextCommandPacket = netPacket;
      do {
         try {
         	// Write request packet
         	currentStage = "sending";
         	// Any exception while writing or reading ends the exchange with statusCode -2 and a
         	// null return, whatever nullReturnOnError says.
         	this.write(nextCommandPacket);
         	// Read answer packet
 	        currentStage = "reading";
         	answerPacket = read();
         } catch (Exception e) {
         	statusCode = -2;
         	// Uses the exception message when there is one, and falls back to toString() when it
         	// is null or empty.
         	if (e.getMessage() == null) {
         	   statusText = "Error while " + currentStage + " command: " + e.toString();
         	} else {
         	   if (e.getMessage().length() > 0) {
				  statusText = "Error while " + currentStage + " command: " + e.getMessage();
         	   }        	
         	   else {
			 	  statusText = "Error while " + currentStage + " command: " + e.toString();
         	   }
         	}
         	logger.error(statusText);
         	// callResult gets the same -2 and text, so callers that only look at the CallResult
         	// still see the network failure.
         	callResult.init(statusCode, statusText);
         	return null;
         }
         
		 // Decode the head of the response packet
		 if (decodeHead(answerPacket, callResult)) {
		 	 logger.info("Return code (cmd #" + callResult.getCommandNumber() + "): " + callResult.getReturnCode());
		 	 // Only odd return codes count as success. The body is left unread past the header, so
		 	 // each caller decodes its own fields.
		 	 if ((callResult.getReturnCode() & 1) == 1) {
		 	 	// Command OK.
		 	 	return answerPacket;
		 	 }
		 } else {
		 	 // A header that cannot be decoded falls through to the command-number check below,
		 	 // using whatever callResult then holds.
		 	 logger.error("Failed to decode msg header (cmdno=" + callResult.getCommandNumber() +
			 	", rc=" + callResult.getReturnCode() + ")");
		 } 
		
	     // Is the header command number the number of the command just sent?
	     if (callResult.getCommandNumber() == netPacket.getCommandNumber()) {
			// RTN_TDB_CONTINUE is the server asking whether to continue. Any other code that
			// reaches here is even, so the loop ends as a failure.
			if ((callResult.getReturnCode()) == RTN_TDB_CONTINUE) {
				// 1 answers continue and 0 answers stop. Without a comforter the answer is always
				// 1.
				int cmdToSend = 1;
				bChainedCommand = true;
				
				if (mComforter != null) {
					int state;
					// The state value reported by the server lets the comforter
					// decide whether the command shall continue or not.
					try {
						// The body of a continue reply carries one int state for the comforter.
						state = answerPacket.decodeInt();
						logger.debug("decoded state=" + state);
					} catch (Exception e) {
						logger.error("Error decoding message", e);
						// An undecodable state is reported as 1, so the comforter is still asked.
						state = 1;
					}
					
					// A false answer from the comforter sends 0.
					cmdToSend = mComforter.reportStatusAndContinue(new Comforter.Status(state) {}) ? 1 : 0;
					logger.debug("command to send =" + cmdToSend);
				}
				
				// Builds a fresh packet that reuses the original command number, so the next reply
				// can still pass the number check above.
				nextCommandPacket = new NetPacketImpl(this, netPacket.getCommandNumber());
				nextCommandPacket.encodeInt(cmdToSend);		
			} else {
				// The return code is some other than RTN_TDB_CONTINUE => done.
				bChainedCommand = false;
			}
		}
		else {
			// The reply differs from the initial command number.
			bChainedCommand = false;
			// Code 0 is even, so a reply to some other command is treated as a failure and its
			// body is not used.
			statusCode = 0;
			statusText="Got reply to cmd #" +  callResult.getCommandNumber() + ", while waiting for #" + netPacket.getCommandNumber();
			logger.error(statusText);
			callResult.init(statusCode, statusText);
		}
      } while (bChainedCommand);

	  // Reached only when the last reply was not a success.
	  if (nullReturnOnError) {
	  		return null;
 	  }
	  
	  // With nullReturnOnError false, the caller gets the failed reply so it can decode error
	  // details from the body. TdbCheckRecordName, TdbPutRecordBuffer, TdbImport and TdbExport
	  // rely on this.
	  return answerPacket;
   }
   
   /**
	Builds an error message into a callResult object.
   */
	private CallResult failMsg(CallResult callResult, int returnCode, String errorMsg, Exception e) {
		// Appends the exception message (or toString() when the message is empty) to errorMsg and
		// stores it with returnCode. A null callResult gets a new one. The same object is returned
		// so callers can return it directly. Example: an EOFException with no message gives "Error
		// while decoding message: java.io.EOFException".
		String msg = errorMsg;

		if (e != null) {
			if (e.getMessage() != null && e.getMessage().length() > 0) {
				msg = errorMsg + ": " + e.getMessage();
			} else {
				msg = errorMsg + ": " + e.toString();
			}
		}

		if (callResult == null) {
			callResult = new CallResult();
		}
		
		callResult.init(returnCode, msg);
		
		return callResult;
	}

	/**
	 * Encrypt password.
	 * 
	 * @param pwd
	 *            Password to encrypt.
	 * @return byte array representing encrypted password.
	 */
	private byte[] encodeIt(String pwd) {
		// The result is always 33 bytes. Byte 0 is the password length XOR cryptcode[0]. Bytes
		// 1..length hold the characters XOR the matching cryptcode byte, and every remaining byte
		// repeats the length XOR cryptcode[i]. For "ab": [0]=2^c0, [1]='a'^c1, [2]='b'^c2, then
		// [3..32]=2^c3..2^c32.
		byte[] encpwd = new byte[33]; // string to return
		// The cast to byte makes lengths above 127 negative. Only the first 32 characters fit into
		// the loop below.
		byte byPwdLength = (byte) pwd.length();
		int i;

		encpwd[0] = (byte) (byPwdLength ^ cryptcode[0]);
		for (i = 1; i < 33; ++i) {
			if (i <= pwd.length()) {
				// (byte) keeps only the low 8 bits of each char, so characters above U+00FF lose
				// their high byte.
				encpwd[i] = (byte) (((byte) pwd.charAt(i - 1)) ^ cryptcode[i]);
			} else {
				encpwd[i] = (byte) (byPwdLength ^ cryptcode[i]);
			}
		}

		return encpwd;
	}

    /**
     * Test if server version is at least major and minor
     */
	private boolean isVersion(int major_and_minor) {
		// versionNumber is 100*major + 10*minor + the first digit after the dash. "4.0-0" gives
		// 400 and "3.4-1" gives 341, so isVersion(340) means 3.4-0 or later. 0 means not fetched
		// yet. Once set, the value is kept for the life of the object, including across
		// reconnects.
		if (versionNumber == 0) {
			// This sends a TdbVersion command, so the first call costs a round trip and needs an
			// open session.
			CallResult cr = TdbVersion();

			String sVersion = (String) cr.getParameter(0);
			int dotPos = sVersion.indexOf(".");
			int dashPos = sVersion.indexOf("-");
			versionNumber = 100 * Integer.parseInt(sVersion.substring(0, dotPos));
			versionNumber += 10 * Integer.parseInt(sVersion.substring(dotPos + 1, dashPos));
			// Only one character after the dash is parsed; a revision written as 12 counts as 1.
			versionNumber += Integer.parseInt(sVersion.substring(dashPos + 1,
					dashPos + 2));
		}

		return (major_and_minor <= versionNumber);
	}
   
   /**
	 * Checks for a valid license to run the TRIP Java Toolkit.
	 * 
	 * @return true if a valid license is found, false otherwise.
	 */
	private boolean checkLicense() {
		// Servers older than 3.4-0 are not asked and always pass.
		if (isVersion(340) == false)
			return true;

		CallResult cr;

		// Preset before the request. sendCommand overwrites it with the reply code, or -2 on a
		// network failure.
		statusCode = 1;
		cr = TdbRequestProductToken("TRIPjtk");
		// A status code of -1 does not count as a missing license
		m_bHasLicense = (getStatusCode() == -1)
				|| ((cr.getReturnCode() & 1) == 1);
		// The second token is requested only when the Tardix class can be loaded in this JVM.
		if (m_bHasLicense == false) { // maybe TRIPagent?
			Class tardix = null;

			try {
				tardix = Class.forName("com.talsatro.trip.tardix.Tardix");
			} catch (Exception e) {
				m_bHasLicense = false;
			}

			if (tardix != null) {
				cr = TdbRequestProductToken("TRIPagent");
				m_bHasLicense = (getStatusCode() == -1)
						|| ((cr.getReturnCode() & 1) == 1);
			}
		}

		return m_bHasLicense;
	}
	
	/**
	 * @return  Status text associated with the purported error condition.
	 *          
	 */
   public String getStatusText() {
      return this.statusText;
   }
   
   /**
    Returns status code from the last error condition.   
   */
   public int getStatusCode() {
      // Holds the latest reply code, -2 after a network failure, or 0 before any contact.
      return this.statusCode;
   }
   
   /**
    * Sets internal m_bUseCmdQueue boolean.<p>
    * If set to true, commands that support queueing are put in a LinkedList
    * instead of being sent. All queued commands are sent to TRIP before the
    * next command is sent.
    * @param useCmdQueue
    */
   public void setUseCmdQueue(boolean useCmdQueue) {
	   // Switching this off leaves any packets already queued in m_cmdQueue. They are not sent
	   // while the option is off; they go out only after it is switched on again and another
	   // command passes through sendCommand.
	   m_bUseCmdQueue = useCmdQueue;
   }

   /**
	 * @return true if the command queue is being used, false otherwise.
	 */
   public boolean getUseCmdQueue() {
	   return m_bUseCmdQueue;
   }

   /**
    * Sets the logging level and the output stream of the logger.
    * 
    * @param level  the logging level of the logger (0-5)
    * @param stream The output stream for logging messages.
    * @throws IllegalArgumentException 
    */
	public void setLogging(int level, OutputStream stream)
			throws IllegalArgumentException {
		// Checked before the logger is touched, so an out-of-range level changes nothing.
		if ((level < 0) || (level > 5))
			throw new IllegalArgumentException(
					"loglevel must be in range 0-5.");
	
		logger.setLogging(level, stream);
		if (level > 0) {
			logger.debug("TRIPjtk logger activated.");
		} else {
			logger.debug("TRIPjtk logger deactivated.");
		}
	
	}
	
    /**
    * Sets the directory/path and name of the TRIPjtk logging trace file, and it also
    * sets the logging level of the logger.
    * <p>The level values are defined as follows:
    * <ul><li>0                  = <code>OFF</code> (deactivate the logger)</li> 
    * 	   <li>1                  = <code>FATAL</code></li>
    * 	   <li>2                  = <code>ERROR</code></li>
    * 	   <li>3                  = <code>WARN</code></li>
    * 	   <li>4                  = <code>INFO</code></li>
    * 	   <li>5                  = <code>DEBUG</code></li>
    * </ul></p>
    * @param  level  Specifies the log level to set for the logging. 
    * @param  fileName  Specifies the directory/path and filename for the log file.
    * @param  append  If set to 1, the trace messages will be appended to the file if it already exists,
    *                 and if set to 0 the file will be overwritten.
    * @throws IllegalArgumentException 
   */
	public void setLogging(int level, String fileName, int append)
			throws IllegalArgumentException {
		// Checked before the log file is touched, so an out-of-range level changes nothing.
		if ((level < 0) || (level > 5))
			throw new IllegalArgumentException(
					"loglevel must be in range 0-5.");
	
		logger.setLoggingFile(level, fileName, append);
		if (level > 0) {
			logger.debug("TRIPjtk logger activated.");
		} else {
			logger.debug("TRIPjtk logger deactivated.");
		}
		if ((level > 0) && (level <= 5)) {
			if (getTimeout() > 0) {
				logger.info("Socket read timeout is " + Integer.toString(getTimeout() / 1000) + " seconds.");	
			} else {
				logger.info("Socket read timeout is INFINITE.");	
			}
		}
	}
   
   /**
    * Returns an optionally customized date formatter object according to the
	* current settings of the object.  
	* 
    * @return the date formatter
    * @throws TRIPException
	  */
   protected JTKDateForm getDateFormatter() throws TRIPException {
   	
      return m_dateFormInfo.getFormatter(this);
   }
   
// -------------------------------------------------------------------------
//  TDBS functions
// -------------------------------------------------------------------------
	synchronized public CallResult TdbBeginTdbs() throws TRIPException, UnknownHostException, IOException {
		// An empty host and port 0 fall back to localhost and TDBS_DEFAULT_PORT in the
		// three-argument overload.
		return TdbBeginTdbs("", 0, "");
	}
	
	/**
	* Initiates a TCP socket connection to the TRIP server, using the specified IP 
	* host address and port number.
	* @param hostname  TCP/IP host address of host where TRIPs should run
	* @param port  TRIP listening port on host (usually 23457)
	* @return  callResult
	*/
	synchronized public CallResult TdbBeginTdbs(String hostname, int port) throws TRIPException, UnknownHostException, IOException {
		return TdbBeginTdbs(hostname, port, "");
	}


	synchronized public CallResult TdbBeginTdbs(String hostname, int port, String lpw) throws TRIPException, UnknownHostException, IOException {
		// Drops any previous connection, clears the symbol cache, connects, then sends the begin
		// packet.
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		String version = "2.0-0207";

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_BEGIN_TDBS);
		// Clear symbol table
		m_symbols = new Hashtable();
		
		// A null lpw is sent as an empty string.
		if (lpw == null) {
			lpw = "";
		}

		// Ensure hostname is not blank or null
		if ((hostname != null) && (hostname.length() >= 1)) {	
		} else {
			hostname = "localhost";
		}
		// Zero or negative ports select TDBS_DEFAULT_PORT (23457).
		if (port < 1) {
			port = TDBS_DEFAULT_PORT;
		}
		// close possibly old com channel
		try {
			// Closes first so a reused object drops its previous socket before connecting again.
			this.close();
			this.connect(hostname, port);
		} catch (UnknownHostException e) {
			logger.fatalError("Could not connect to "+hostname+":"+port, e);
			throw e;
		} catch (IOException e) {
			logger.fatalError("Could not connect to "+hostname+":"+port, e);
			throw e;
        } catch (Exception e) {
           // Connection errors other than an unknown host or an I/O error come back as a -2
           // CallResult instead of an exception.
           return failMsg(callResult, -2, "Failed to establish network connection", e);
		}

		// send command packet to TRIP
		netPacket.encodeChar('0');
		netPacket.encodeString(version);
		netPacket.encodeString(lpw);
		// The license is checked only after a successful begin. On failure the session is ended
		// and a TRIPException is thrown instead of a return.
		if ((sendCommand(netPacket, callResult) != null) &&
				((callResult.getReturnCode() & 1) == 1)) {
			// Check for a valid license to run the TRIP Java Toolkit.
			if (checkLicense() == false) {
				// Ends the session on the server and closes the socket before throwing.
				TdbEndTdbs();
				logger.fatalError("No license for TRIPjtk on host \"" + hostname + "\".");
				throw new TRIPException(-2, "License Check", "Invalid license.");
			}
		}

		return callResult;
	}

	/**
	* Close a TCP/IP socket connection, originally initiated by calling the TdbBeginTdbs method.
	* @return  callResult
	*/
	synchronized public CallResult TdbEndTdbs() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_END_TDBS);
		netPacket.encodeChar('\0');
		sendCommand(netPacket, callResult);
		
		// The socket is closed whatever the server replied, including after a send failure.
		this.close();

		return callResult;
	}

	
	/**
	* Initializes the shell.
	* @param timer  Set to one if a timer is wanted, set to zero if no timer is wanted
	*/
	synchronized public CallResult TdbShellInit(int timer) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SHELL_INIT);
		// Reconnects to localhost if no socket is open. Returns null, not a CallResult, when that
		// fails.
		if (initCommand() == false) {
			return null;
		}
		netPacket.encodeInt(timer);
		sendCommand(netPacket, callResult);

		// Symbols and the date formatter are reset only on success; a failure keeps the old cache.
		if ((callResult.getReturnCode() & 1) == 1) {
			// Clear old symbol table
			m_symbols = new Hashtable();
			// Re-format the date formatter
			m_dateFormInfo.reformat(this);
		}
		
		return callResult;
	}

	
	/**
	* Returns the message specified by MsgNo.
	* @param msgNo  The number of the message to return.
	*/
	synchronized public CallResult TdbMessage(int msgNo) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_MESSAGE);
		netPacket.encodeInt(msgNo);
		answerPacket = sendCommand(netPacket, callResult);
		// sendCommand returns null on any failure. callResult already holds the server code or -2,
		// so it is returned as is.
		if (answerPacket == null) return callResult;

        // Decode the message from the response packet
		try {
			callResult.addParameter("message", answerPacket.decodeString());
		} catch (Exception e) {
			// -1 marks a reply that arrived with a success code but whose body could not be
			// decoded.
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	* Returns the status of the last executed command.
	*/
	synchronized public CallResult TdbRetCode() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_RET_CODE);
		if (initCommand() == false) {
			// A null return means no connection could be made; see initCommand.
			return null;
		}
		sendCommand(netPacket, callResult);
			
		return callResult;
	}

	/**
	* Returns the status after a Call() command.
	*/
	synchronized public CallResult TdbShellType(String ascii, int type) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SHELL_TYPE);
		netPacket.encodeString(ascii);
		netPacket.encodeInt(type);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the message from the response packet
		try {
			callResult.addParameter("typename", answerPacket.decodeString());
			callResult.addParameter("typenumber", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	* Defines a date format.
	* @param dateNr  Number describing the desired date format (default is 0).
	* @param format  Date format string.
	*/
	synchronized public CallResult TdbShellDefDateform(int dateNr, String format) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SHELL_DEF_DATEFORM);
		netPacket.encodeInt(dateNr);
		netPacket.encodeString(format);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the message from the response packet
		try {
			callResult.addParameter("datestring", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		// Rebuilt only after the new date string decoded. A failed reply returns before this and
		// leaves the formatter unchanged.
		m_dateFormInfo.reformat(this);
		
		return callResult;
	}

									
	/**
	* Request a product token.
	* <p>
	* The TRIPjtk automatically tests for the token 'TRIPjtk' when connecting.
	* 
	* @param product
	*            Product token name string.
	*/
	synchronized public CallResult TdbRequestProductToken(String product) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, 109);
		netPacket.encodeString(product);
		// checkLicense reads only the return code of this call.
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	* Start client connection to TRIP.
	* @param uid         User name string.
	* @param encpwd      Password string.
	*/	
	synchronized public CallResult TdbStartTrip(String uid, String encpwd) 
			throws TRIPException, UnknownHostException, IOException {
		// An empty host selects localhost in the full overload, and client_info is always sent
		// empty.
		return TdbStartTrip("", TDBS_DEFAULT_PORT, uid, encpwd, 0, "");
	}

    /**
	* Start client connection to TRIP.
	* @param uid         User name string.
	* @param encpwd      Password string.
	* @param options     Options to handle cursors etc.
	*/	
	synchronized public CallResult TdbStartTrip(String uid, String encpwd, int options) 
			throws TRIPException, UnknownHostException, IOException {
		return TdbStartTrip("", TDBS_DEFAULT_PORT, uid, encpwd, options, "");
	}
	
	/**
	* Start client connection to TRIP.
	* @param hostname    TCP/IP host address of host where TRIPs should run
	* @param port        TRIPs listening port (usually 23457)
	* @param uid         User name string.
	* @param encpwd      Password string.
	* @param options     Options to handle cursors etc.
	*/	
	synchronized public CallResult TdbStartTrip(String hostname, int port, String uid, String encpwd, int options) 
			throws TRIPException, UnknownHostException, IOException {
		return TdbStartTrip(hostname, port, uid, encpwd, options, "");
	}

	/**
	* Start client connection to TRIP.
	* @param hostname		TCP/IP host address of host where TRIPs should run
	* @param port			TRIPs listening port (usually 23457)
	* @param uid			User name string.
	* @param encpwd			Password string.
	* @param options		Options to handle cursors etc.
	* @param client_info	Client identification string.
	*/
	synchronized public CallResult TdbStartTrip(String hostname, int port, String uid, String encpwd, int options, String client_info) 
			throws TRIPException, UnknownHostException, IOException {
		// Uses the same connection steps as TdbBeginTdbs. The login packet carries uid, the
		// 33-byte encoded password, options, version and client_info, in that order.
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		String version = "2.0-0400";

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_START_TRIP);
		// Clear symbol table
		m_symbols = new Hashtable();
		// A null client_info is sent as an empty string.
		if (client_info == null) {
			client_info = "";
		}
		
		// Ensure hostname is not blank or null
		if ((hostname != null) && (hostname.length() >= 1)) {	
		} else {
			hostname = "localhost";
		}
		if (port < 1) {
			port = TDBS_DEFAULT_PORT;
		}
		// close possibly old com channel
		try {
			this.close();
			this.connect(hostname, port);
		} catch (UnknownHostException e) {
			logger.fatalError("Could not connect to "+hostname+":"+port, e);
			throw e;
		} catch (IOException e) {
			logger.fatalError("Could not connect to "+hostname+":"+port, e);
			throw e;
        } catch (Exception e) {
           return failMsg(callResult, -2, "Failed to establish network connection", e);
		}

		// send command packet to TRIP
		netPacket.encodeString(uid);
		// encodeIt always yields 33 bytes, whatever the password length.
		netPacket.encodeShortData(encodeIt(encpwd));
		netPacket.encodeInt(options);
		netPacket.encodeString(version);
		netPacket.encodeString(client_info);
		
		if ((sendCommand(netPacket, callResult) != null) &&
				((callResult.getReturnCode() & 1) == 1)) {
			// Check for a valid license to run the TRIP Java Toolkit.
			if (checkLicense() == false) {
				// Stops the session and closes the socket before throwing, so a failed license
				// check leaves no open connection.
				TdbStopTrip();
				logger.fatalError("No license for TRIPjtk on host \"" + hostname + "\".");
				throw new TRIPException(-2, "License Check", "Invalid license.");
			}
		}
		// The date formatter is rebuilt only after a successful login.
		if ((callResult.getReturnCode() & 1) == 1) {
			m_dateFormInfo.reformat(this);
		}

		return callResult;
	}

    /**
	* Start client connection to TRIP.
	* @param hostname    TCP/IP host address of host where TRIPs should run
	* @param port        TRIPs listening port (usually 23457)
	* @param uid         User name string.
	* @param encpwd      Password string.
	* @param options     Options to handle cursors etc.
	* @param client_info	Client identification string.
	* @param charsetOption The clients charset option, see CharsetMode().
	*/	
	synchronized public CallResult TdbStartTrip(String hostname, int port, String uid, String encpwd, int options, String client_info, int charsetOption) 
			throws TRIPException, UnknownHostException, IOException {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		String version = "2.3-0400";

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_START_TRIP);
		// Clear symbol table
		m_symbols = new Hashtable();
		
		if (client_info == null) {
			client_info = "";
		}		
		
		// Stored before connecting and kept even if the connection or login fails; getCharset()
		// reports it from here on. For CharsetMode(CHSET_UTF8) = 4096 this stores 16.
		m_nCharset = (charsetOption >> 8);
		
		// Ensure hostname is not blank or null
		if ((hostname != null) && (hostname.length() >= 1)) {	
		} else {
			hostname = "localhost";
		}
		if (port < 1) {
			port = TDBS_DEFAULT_PORT;
		}
		// close possibly old com channel
		try {
			this.close();
			this.connect(hostname, port);
		} catch (UnknownHostException e) {
			logger.fatalError("Could not connect to "+hostname+":"+port, e);
			throw e;
		} catch (IOException e) {
			logger.fatalError("Could not connect to "+hostname+":"+port, e);
			throw e;
        } catch (Exception e) {
           return failMsg(callResult, -2, "Failed to establish network connection", e);
		}

		// Send command packet to TRIP
		netPacket.encodeString(uid);
		netPacket.encodeShortData(encodeIt(encpwd));
		netPacket.encodeInt(options);
		netPacket.encodeString(version);
		netPacket.encodeString(client_info);
		// charsetOption goes out unshifted, after client_info. Apart from the version string, this
		// is the only difference from the six-argument overload.
		netPacket.encodeInt(charsetOption);
		
		// The license is checked only after a successful login. On failure the session is stopped
		// and a TRIPException is thrown.
		if ((sendCommand(netPacket, callResult) != null) &&
				((callResult.getReturnCode() & 1) == 1)) {
			// Check for a valid license to run the TRIP Java Toolkit.
			if (checkLicense() == false) {
				TdbStopTrip();
				logger.fatalError("No license for TRIPjtk on host \"" + hostname + "\".");
				throw new TRIPException(-2, "License Check", "Invalid license.");
			}
				}
		if ((callResult.getReturnCode() & 1) == 1) {
			m_dateFormInfo.reformat(this);
		}

		return callResult;
	}

	/**
	* Shut down client connection to TRIP (use after TdbStartTrip()).
	*/
	synchronized public CallResult TdbStopTrip() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_STOP_TRIP);
		netPacket.encodeChar('\0');
		sendCommand(netPacket, callResult);
		
		// The socket is closed whatever the server replied, including after a send failure.
		this.close();

		return callResult;
	}

	/**
	 * Convert a date.
	 * @param month  The input month
	 * @param date  The date to convert
	 * @param type The type of conversion to perform (default 0).
	 */
	synchronized public CallResult TdbCheckDate(int month, String date, int type) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_DATE);
		netPacket.encodeInt(month);
		netPacket.encodeString(date);
		netPacket.encodeInt(type);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and integer values from the response packet
		try {
			callResult.addParameter("datestring", answerPacket.decodeString());
			callResult.addParameter("ymd", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	// ------------------------------------------------------------------------
	//  Search control
	// ------------------------------------------------------------------------
	/**
	 * Get some info on a search, e.g. number of hits, number of records
	 * etc.
	 * @param search_index  Use 0 for current search.
	 */
	synchronized public CallResult TdbGetSearch(int search_index) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_SEARCH);
		netPacket.encodeInt(search_index);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the parameters of the response packet
		try {
			callResult.addParameter("searchnumber", answerPacket.decodeInt());
			callResult.addParameter("recordcount", answerPacket.decodeInt());
			callResult.addParameter("hitcount", answerPacket.decodeInt());
			callResult.addParameter("shin", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get some info on displayed screen.
	 */
	synchronized public CallResult TdbGetDisplay() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_DISPLAY);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the parameters of the response packet
		try {
			callResult.addParameter("termcount", answerPacket.decodeInt());
			callResult.addParameter("type", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get number of occurrences of one of the currently displayed terms.
	 * @param term_nr  Number of term to check (First term is number 1).
	 */
	synchronized public CallResult TdbGetDisplayTerm(int term_nr) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_DISPLAY_TERM);
		netPacket.encodeInt(term_nr);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the parameters of the response packet
		try {
			callResult.addParameter("term", answerPacket.decodeString());
			callResult.addParameter("recordcount", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	/**
	 * Define a window.
	 * @param window_type  Windows id.
	 * @param lines_per_page  Number of lines per page.
	 * @param chars_per_line  Number of characters per line
	 */
	synchronized public CallResult TdbDefineWindow(int window_type, int lines_per_page, int chars_per_line) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DEFINE_WINDOW);
		// window_type takes one of the window ids, 1 to 6, or CURRENT_WINDOW (0).
		netPacket.encodeInt(window_type);
		netPacket.encodeInt(lines_per_page);
		netPacket.encodeInt(chars_per_line);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}
	
	/**
	 * Return the name of the current record base.
	 */
	synchronized public CallResult TdbCurrentBase() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CURRENT_BASE);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("basename", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get a window line.
	 * @param line_nr  Which line to get.
	 */
	synchronized public CallResult TdbGetWindowLine(int line_nr) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_WINDOW_LINE);
		netPacket.encodeInt(line_nr);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("line", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get a window hit.
	 * @param hit_nr
	 */
	synchronized public CallResult TdbGetWindowHit(int hit_nr) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_WINDOW_HIT);
		netPacket.encodeInt(hit_nr);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameters of the response packet
		try {
			callResult.addParameter("linepos", answerPacket.decodeInt());
			callResult.addParameter("length", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	/**
	 * Execute pseudo TDB command.
	 * @param orderStr  Pseudo tdb order.
	 */
	synchronized public CallResult TdbShellToDao(String orderStr) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SHELL_TO_DAO);
		// The order string is sent as a fixed-width field of 400, not as an ordinary string.
		netPacket.encodeFixString(orderStr, 400);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the parameters of the response packet
		try {
			callResult.addParameter("dao", answerPacket.decodeString());
			callResult.addParameter("ccl", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get the order type of the last pseudo TDB command.
	 */
	synchronized public CallResult TdbDaoOrder() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DAO_ORDER);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("ordertype", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Check if there is any marked search record. To be called at first level.
	 */
	synchronized public CallResult TdbCheckSearch() {
		// 0 selects the current search.
		return TdbCheckSearch(0);
	}
	
	/**
	 * Check if there is any marked search record. To be called at first level.
	 * @param searchIndex
	 */
	synchronized public CallResult TdbCheckSearch(int searchIndex) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_SEARCH);
		netPacket.encodeInt(searchIndex);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("searchnumber", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	/**
	 * ordertyp takes LOADIX, INDEX or LOAD (1 to 3).
	 */
	synchronized public CallResult TdbBatchLoadIndex(int ordertyp, String basename, String command) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_BATCH_LOAD_INDEX);
		netPacket.encodeInt(ordertyp);
		netPacket.encodeString(basename);
		netPacket.encodeString(command);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}
	
	synchronized public CallResult TdbShellModifyCcl(int index) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SHELL_MODIFY_CCL);
		netPacket.encodeInt(index);
		sendCommand(netPacket, callResult);
		
        // As with TdbShellInit, a successful call drops cached symbols and rebuilds the date
        // formatter; a failure keeps both.
        if ((callResult.getReturnCode() & 1) == 1) {
            // Clear old symbol table
            m_symbols = new Hashtable();
            // Re-format the date formatter
            m_dateFormInfo.reformat(this);
        }

        return callResult;
	}

	/**
	 * Start a search result flow.
	 * @param distination_index  The destination index.
	 */
	synchronized public CallResult TdbStartSelect(int distination_index) {
	    CallResult callResult = new CallResult();
	    NetPacket netPacket;
	    
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_START_SELECT);
	    netPacket.encodeInt(distination_index);
	    sendCommand(netPacket, callResult);
	    
	    return callResult;
	}

	/**
	 * Check if search record is marked.
	 * @param searchRecNo  The number of the record to check.
	 */
	synchronized public CallResult TdbCheckSelectRecord(int searchRecNo) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_SELECT_RECORD);
		netPacket.encodeInt(searchRecNo);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Reset (unmark) search record.
	 * @param recNo  Record to reset.
	 */
	synchronized public CallResult TdbResetSelectRecord(int recNo) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_RESET_SELECT_RECORD);
		netPacket.encodeInt(recNo);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Start a search result flow from a selection of units interval.
	 * @param selid  The selection identifier.
	 */
	synchronized public CallResult TdbRangeStart(int selid) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_RANGE_START);
		netPacket.encodeInt(selid);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Stop a search result flow from a selection of units interval.
	 * @param selid  The selection identifier.
	 */
	synchronized public CallResult TdbRangeStop(int selid) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_RANGE_STOP);
		netPacket.encodeInt(selid);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Build a search of the records selected since TdbStartSelect.
	 */
	synchronized public CallResult TdbFindSelectRecords() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_FIND_SELECT_RECORDS);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	synchronized public CallResult TdbSetScreenWindow(int window_type, int screen_nr) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SET_SCREEN_WINDOW);
		netPacket.encodeInt(window_type);
		netPacket.encodeInt(screen_nr);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	synchronized public CallResult TdbCheckScreenWindow(int screen_nr) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_SCREEN_WINDOW);
		netPacket.encodeInt(screen_nr);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("windownumber", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	synchronized public CallResult TdbGetWindowInfo(int window_type) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_WINDOW_INFO);
		netPacket.encodeInt(window_type);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the parameters of the response packet
		try {
			callResult.addParameter("windowbuffer", answerPacket.decodeString());
			callResult.addParameter("rowsize", answerPacket.decodeInt());
			callResult.addParameter("colsize", answerPacket.decodeInt());
			callResult.addParameter("rowcount", answerPacket.decodeInt());
			callResult.addParameter("flags", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	synchronized public CallResult TdbGetWindowHits(int window_type) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_WINDOW_HITS);
		netPacket.encodeInt(window_type);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameters of the response packet
		try {
			int hitcount = answerPacket.decodeInt();
			callResult.addParameter("hitcount", hitcount);
			// The reply holds hitcount, then one row/col/length triple per hit, with 1-based keys.
			// Two hits yield row_1, col_1, length_1, row_2, col_2 and length_2.
			for (int i = 0; i < hitcount; i++) {
				callResult.addParameter("row_" + (i + 1), answerPacket.decodeInt());
				callResult.addParameter("col_" + (i + 1), answerPacket.decodeInt());
				callResult.addParameter("length_" + (i + 1), answerPacket.decodeInt());
			}
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		return callResult;
	}

	synchronized public CallResult TdbGetWindowType(int screen_nr) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_WINDOW_TYPE);
		netPacket.encodeInt(screen_nr);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("windowtype", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	synchronized public CallResult TdbExportBlob(int filterData, String blob_name) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_EXPORT_BLOB);
		netPacket.encodeInt(filterData);
		netPacket.encodeString(blob_name);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Returns different info for a field, defined by index_option.
	 * @param record_control  Id of record which is open.
	 * @param index_option  Tells what kind of information is requested.
	 * @return CallResult
	 */		
	synchronized public CallResult TdbGetFieldInfo(int record_control, int index_option) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_FIELD_INFO);
		netPacket.encodeInt(record_control);
		netPacket.encodeInt(index_option);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the parameters of the response packet
		try {
			callResult.addParameter("buffer", answerPacket.decodeString());
			// The buffer comes first, then a count, then one offset/length pair per hit, stored as
			// offset_1, length_1 and so on.
			int nmbrOfHits = answerPacket.decodeInt();
			callResult.addParameter("hitcount", nmbrOfHits);
			for (int i = 0; i < nmbrOfHits; i++) {
				callResult.addParameter("offset_" + (i + 1), answerPacket.decodeInt());
				callResult.addParameter("length_" + (i + 1), answerPacket.decodeInt());
			}
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	synchronized public CallResult TdbImportBlob(int filterData, String blob_name) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_IMPORT_BLOB);
		netPacket.encodeInt(filterData);
		netPacket.encodeString(blob_name);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Put one block of blob data.
	 * @param blob_nr  Blob number.
	 * @param buffer  Data buffer.
	 * @param offset  Offset in buffer.
	 * @param length  Number of bytes to send.
	 */
	synchronized public CallResult TdbPutBlobBlock(int blob_nr, byte[] buffer, int offset, short length) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_BLOB_BLOCK);
		netPacket.encodeInt(blob_nr);
		// length is a short, so one block carries at most 32767 bytes; larger data must be split
		// across calls.
		netPacket.encodeShortData(buffer, offset, length);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get one block of blob data.
	 */
	synchronized public CallResult TdbGetBlobBlock(int blob_nr, int block_nr, int block_size) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_BLOB_BLOCK);
		netPacket.encodeInt(blob_nr);
		netPacket.encodeInt(block_nr);
		netPacket.encodeInt(block_size);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the blob data of the response packet
		try {
			callResult.addParameter("blob", answerPacket.decodeShortData());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	* Put field information.
    * @param fieldId  Number of field to handle.
	* @param field_information  The field information as a byte array.
    */
	synchronized public CallResult TdbPutFieldInfo(int fieldId, byte[] field_information) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_FIELD_INFO);
		netPacket.encodeInt(fieldId);
		netPacket.encodeShortData(field_information);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}
	
	/**
	 * Delete a window. Queued if the command queue is in use.
	 * @param window_index  Window to delete.
	 */
	synchronized public CallResult TdbDeleteWindow(int window_index) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_WINDOW);		
		netPacket.encodeInt(window_index);
		// In queue mode nothing is sent now. The packet waits in m_cmdQueue and success code 1 is
		// reported at once. The server's real reply is never returned to any caller.
		if (m_bUseCmdQueue) {
			m_cmdQueue.addLast(netPacket);
			callResult.init(1, "");
			logger.info("Queueing command: " + TdbCmd.TranslateCmd(TdbCmd.TDB_DELETE_WINDOW));
		} else {
			sendCommand(netPacket, callResult);
		}
		
		return callResult;
	}

	/**
	* Returns the size of a blob.
	* @param blob_nr  Blob number to get.
	*/
	synchronized public CallResult TdbGetBlobSize(int blob_nr) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_BLOB_SIZE);
		netPacket.encodeInt(blob_nr);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;
		
		// Decode the int parameter of the response packet
		try {
			callResult.addParameter("size", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	/**
	 * Run CCL command.
	 * @param ccl  The CCL command as a java string object.
	 */
	synchronized public CallResult TdbExecuteCcl(String ccl) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		boolean bDecodeOrderType;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_EXECUTE_CCL);
		// The result is ignored. The call only fills the cached versionNumber, which costs a
		// TdbVersion round trip before the first CCL command.
		isVersion(340);
		netPacket.encodeString(ccl);
		answerPacket = sendCommand(netPacket, callResult);
		// -4 is let through because it starts the fallback below; answerPacket is null in that
		// case as well.
		if ((answerPacket == null) && (callResult.getReturnCode() != -4)) {
			return callResult;
		}

		// Unrecognized command: use TdbShellToDao() to translate the CCL command.
		if (callResult.getReturnCode() == -4) {
			// Fallback: translate with TdbShellToDao, then return the result of TdbDaoOrder, which
			// carries the ordertype. If the translation fails, its own CallResult is returned.
			bDecodeOrderType = false;
			CallResult cr = TdbShellToDao(ccl);
			if ((cr.getReturnCode() & 1) != 1) {
				return cr;
			}
			// callResult is replaced here, so the original -4 result is not returned.
			callResult = TdbDaoOrder();
		} else {
			bDecodeOrderType = true;
		}
		// After the fallback answerPacket is still null, so the DaoOrder result is returned here.
		if (answerPacket == null) return callResult;
		
		// Decode the int parameter of the response packet
		try {
			if (bDecodeOrderType) {
				callResult.addParameter("ordertype", answerPacket.decodeInt());
			}
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get the parsed CCL of the last executed command.
	 * @param separate  Used to indicate whether the '/' and '?' characters
	 *                  are to be separated from the searchword.
	 */
	synchronized public CallResult TdbGetParsedCcl(int separate) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_PARSED_CCL);
		netPacket.encodeInt(separate);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("parsedccl", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	synchronized public CallResult TdbCheckCcl(String base) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_CCL);
		netPacket.encodeString(base);
		answerPacket = sendCommand(netPacket, callResult);
		
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("status", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

    /**
	 * Returns info for the search defined by searchNr.
	 * @param searchNr  The search number, default is 0
	 */
	synchronized public CallResult TdbSearchResult(int searchNr) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SEARCH_RESULT);
		netPacket.encodeInt(searchNr);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the parameters of the response packet
		try {
			callResult.addParameter("searchnumber", answerPacket.decodeInt());
			callResult.addParameter("recordcount", answerPacket.decodeInt());
			callResult.addParameter("hitcount", answerPacket.decodeInt());
			callResult.addParameter("shellout", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Index the selection given in baffchecks
	 * @param baffchecks    Which checks to do,
	 * @param operation     Which index operation, LOAD, LOADIX or INDEX,
	 */
	synchronized public CallResult TdbIndex(String baffchecks, int operation) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_INDEX);
		netPacket.encodeString(baffchecks);
		netPacket.encodeInt(operation);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}
	
	// ------------------------------------------------------------------------
	//  Macro control
	// ------------------------------------------------------------------------
	/**
	 * Get the next procedure command.
	 */
	synchronized public CallResult TdbNextRunCommand() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_NEXT_RUN_COMMAND);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("command", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get the value of an argument.
	 * @param name  Argument name string.
	 */
	synchronized public CallResult TdbGetRunArg(String name) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_RUN_ARG);
		netPacket.encodeString(name);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("value", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Finish a procedure run.
	 */
	synchronized public CallResult TdbClearRunStack() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CLEAR_RUN_STACK);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	synchronized public CallResult TdbGetProcedure(String name) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_PROCEDURE);
		netPacket.encodeString(name);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	synchronized public CallResult TdbDeleteProcedure(String name) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_PROCEDURE);
		netPacket.encodeString(name);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	synchronized public CallResult TdbCopyProcedure(String from_proc, String to_proc) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_COPY_PROCEDURE);
		netPacket.encodeString(from_proc);
		netPacket.encodeString(to_proc);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	synchronized public CallResult TdbPutProcedure() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_PROCEDURE);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	synchronized public CallResult TdbGetProcLine() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_PROC_LINE);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("line", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	synchronized public CallResult TdbPutProcLine(String line) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_PROC_LINE);
		netPacket.encodeString(line);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	synchronized public CallResult TdbSetMacroLine(int line_No) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SET_MACRO_LINE);
		netPacket.encodeInt(line_No);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	synchronized public CallResult TdbGetNextProcLine() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_NEXT_PROC_LINE);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("line", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	// ------------------------------------------------------------------------
	//  System Menu
	// ------------------------------------------------------------------------
	/**
	 * Check user access based on user name and password, and return user info.
	 * @param uid  User id.
	 * @param encpwd  Password string.
	 */
	synchronized public CallResult TdbCheckUser(String uid, String encpwd) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_USER);
			
		// send command packet to TRIP
		netPacket.encodeString(uid);
		// The password goes through encodeIt, as at login.
		netPacket.encodeShortData(encodeIt(encpwd));
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and char parameters of the response packet
		try {
			callResult.addParameter("username", answerPacket.decodeString());
			// Each flag arrives as one char, and any non-zero value means set.
			callResult.addParameter("usermanager", (answerPacket.decodeChar()!=0));
			callResult.addParameter("filemanager", (answerPacket.decodeChar()!=0));
			callResult.addParameter("sysmanager", (answerPacket.decodeChar()!=0));
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Find out if a user is a member in a specified group.
	 * @param uid  User id.
	 * @param groupname  Group name.
	 */
	synchronized public CallResult TdbCheckMember(String uid, String groupname) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_MEMBER);
		netPacket.encodeString(uid);
		netPacket.encodeString(groupname);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Enter a new user.
	 * @param uid  The name of the user.
	 * @param encpwd  Password string.
	 */
	synchronized public CallResult TdbCreateUser(String uid, String encpwd) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CREATE_USER);
		netPacket.encodeString(uid);
		netPacket.encodeShortData(encodeIt(encpwd));
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Enter a new group name.
	 * @param uid  Name of the group to add.
	 */
	synchronized public CallResult TdbCreateGroup(String uid) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CREATE_GROUP);
		netPacket.encodeString(uid);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Enter a user in some group.
	 * @param uid  The name of the group.
	 * @param username  User name to add.
	 */
	synchronized public CallResult TdbAddMember(String uid, String username) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_ADD_MEMBER);
		netPacket.encodeString(uid);
		netPacket.encodeString(username);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Delete some user.
	 * @param username  User name to delete.
	 */
	synchronized public CallResult TdbDeleteUser(String username) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_USER);
		netPacket.encodeString(username);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Delete a group.
	 * @param grpname  Group name to delete.
	 */
	synchronized public CallResult TdbDeleteGroup(String grpname) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_GROUP);
		netPacket.encodeString(grpname);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Delete some member.
	 * @param uid  The name of the group.
	 * @param username  User name to delete.
	 */
	synchronized public CallResult TdbDeleteMember(String uid, String username) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_MEMBER);
		netPacket.encodeString(uid);
		netPacket.encodeString(username);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get the number of members of a group.
	 * @param groupname  Group name.
	 */
	synchronized public CallResult TdbGetGroup(String groupname) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_GROUP);
		netPacket.encodeString(groupname);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("members", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get the members of a group.
	 * @param grpno  Number of group.
	 */
	synchronized public CallResult TdbGetMembers(int grpno) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_MEMBERS);
		netPacket.encodeInt(grpno);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("members", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	
	/**
	 * Set the password of a person.
	 * @param user  User id string.
	 * @param epw  Password string.
	 */
	synchronized public CallResult TdbSetPassword(String user, String epw) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SET_PASSWORD);
		netPacket.encodeString(user);
		netPacket.encodeShortData(encodeIt(epw));
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Set the password of user who is logged in.
	 * @param opw  Old password string.
	 * @param epw  New password string.
	 */
	synchronized public CallResult TdbChangePassword(String opw, String epw) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHANGE_PASSWORD);
		netPacket.encodeShortData(encodeIt(opw));
		netPacket.encodeShortData(encodeIt(epw));
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get user rights.
	 * @param uid  User id string.
	 */
	synchronized public CallResult TdbGetUserRights(String uid) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_USER_RIGHTS);
		netPacket.encodeString(uid);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the char parameters of the response packet
		try {
			callResult.addParameter("usermanager", (answerPacket.decodeChar()!=0));
			callResult.addParameter("filemanager", (answerPacket.decodeChar()!=0));
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Set user rights.
	 * @param u  Set u flag on user.
	 * @param f  Set f flag on user.
	 */
	synchronized public CallResult TdbPutUserRights(boolean u, boolean f) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_USER_RIGHTS);
		// Booleans go out as chars 1 and 0.
		netPacket.encodeChar((char) (u?1:0));
		netPacket.encodeChar((char) (f?1:0));
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get name of user.
	 */
	synchronized public CallResult TdbTdbsUser() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_TDBS_USER);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("username", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get vms username.
	 */
	synchronized public CallResult TdbVmsUser() { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_VMS_USER);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("username", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	/**
	 * Set system mode.
	 * @param username  String sent in encoded form.
	 */
	synchronized public CallResult TdbSystemMode(String username) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SYSTEM_MODE);
		// The username goes through the password encoding rather than being sent as a plain
		// string.
		netPacket.encodeShortData(encodeIt(username));
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get profile of a user.
	 * @param uid  Name of user.
	 */
	synchronized public CallResult TdbGetUserProfile(String uid) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		int i=0;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_USER_PROFILE);
		netPacket.encodeString(uid);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string, int and char parameters of the response packet
		try {
			UserProfile uprof = new UserProfile();
			uprof.name = answerPacket.decodeString();
			uprof.company = answerPacket.decodeString();
			uprof.address1 = answerPacket.decodeString();
			uprof.address2 = answerPacket.decodeString();
			uprof.phone = answerPacket.decodeString();
			uprof.start_record = answerPacket.decodeString();
			uprof.dateform_sep = answerPacket.decodeString();
			uprof.dateform_nr = answerPacket.decodeInt();
			uprof.start_module = answerPacket.decodeInt();
			uprof.user_manager = (answerPacket.decodeChar()!=0);
			uprof.file_manager = (answerPacket.decodeChar()!=0);
			uprof.os_entry = (answerPacket.decodeChar()!=0);
			// A group count precedes the group numbers, which are added to uprof.groups in reply
			// order.
			i=answerPacket.decodeInt();
			for(int j=0;j<i;j++) {
				uprof.groups.add(new Integer(answerPacket.decodeInt()));
			}
			callResult.addParameter("userprofile", uprof);
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Set user profile.
	 * @param uprof  User profile class.
	 */
	synchronized public CallResult TdbPutUserProfile(UserProfile uprof) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_USER_PROFILE);
		netPacket.encodeString(uprof.name);
		netPacket.encodeString(uprof.company);
		netPacket.encodeString(uprof.address1);
		netPacket.encodeString(uprof.address2);
		netPacket.encodeString(uprof.phone);
		netPacket.encodeString(uprof.start_record);
		netPacket.encodeString(uprof.dateform_sep);
		netPacket.encodeInt(uprof.dateform_nr);
		netPacket.encodeInt(uprof.start_module);
		netPacket.encodeChar((char) (uprof.os_entry?1:0));
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Change u flag on a user.
	 * @param uname  Name of user.
	 * @param s       Space separated 8 letter string.
	 * @param option  Option flag.
	 */
	synchronized public CallResult TdbChangeUm(String uname, String s, String option) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHANGE_UM);
		netPacket.encodeString(uname);
		netPacket.encodeString(s);
		netPacket.encodeString(option);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Change f flag on a user.
	 * @param uname  Name of user.
	 * @param s       Space separated 8 letter string.
	 * @param option  Option flag.
	 */
	synchronized public CallResult TdbChangeFm(String uname, String s, String option) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHANGE_FM);
		netPacket.encodeString(uname);
		netPacket.encodeString(s);
		netPacket.encodeString(option);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Returns the name of the group given its number.
	 * @param grpno  Group number.
	 */
	synchronized public CallResult TdbGetGroupName(int grpno) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_GROUP_NAME);
		netPacket.encodeInt(grpno);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("groupname", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
																		
	// ------------------------------------------------------------------------
	//  File Manager
	// ------------------------------------------------------------------------
	
	/**
	 * Get database definition.
	 * @param basename  Name of database.
	 */
	synchronized public CallResult TdbGetBaseDef(String basename) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_BASE_DEF);
		netPacket.encodeString(basename);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and char parameters of the response packet
		try {
			BaseSpec bspec = new BaseSpec();
			// The name comes from the argument, not the reply; the reply starts with baf_file.
			bspec.name = basename;
			bspec.baf_file = answerPacket.decodeString();
			bspec.bif_file = answerPacket.decodeString();
			bspec.vif_file = answerPacket.decodeString();
			bspec.log_file = answerPacket.decodeString();
			bspec.word_chars = answerPacket.decodeString();
			bspec.baffit_ase1 = answerPacket.decodeString();
			bspec.baffit_ase2 = answerPacket.decodeString();
			bspec.auto_reorg = (answerPacket.decodeChar()!=0);
			bspec.audit = (answerPacket.decodeChar()!=0);
			bspec.log_delete = (answerPacket.decodeChar()!=0);
			bspec.pid_field = answerPacket.decodeString();
			bspec.char_set = answerPacket.decodeString();
			bspec.appl_id = answerPacket.decodeString();
			bspec.output_format = answerPacket.decodeString();
			bspec.entry_form = answerPacket.decodeString();
			bspec.rid_field = answerPacket.decodeString();
			bspec.counter_field = answerPacket.decodeString();
			bspec.char_folding = answerPacket.decodeString();
			bspec.base_desc = answerPacket.decodeString();
			bspec.submit_que = answerPacket.decodeString();
			bspec.submit_opt = answerPacket.decodeInt();
			bspec.submit_ase1 = answerPacket.decodeString();
			bspec.submit_ase2 = answerPacket.decodeString();
			callResult.addParameter("basespec", bspec);
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Enter a new database definition.
	 * @param bspec  The database definition.
	 */
	synchronized public CallResult TdbPutBaseDef(BaseSpec bspec) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_BASE_DEF);
		// Sends the same field order that TdbGetBaseDef decodes, without the name.
		netPacket.encodeString(bspec.baf_file);
		netPacket.encodeString(bspec.bif_file);
		netPacket.encodeString(bspec.vif_file);
		netPacket.encodeString(bspec.log_file);
		netPacket.encodeString(bspec.word_chars);
		netPacket.encodeString(bspec.baffit_ase1);
		netPacket.encodeString(bspec.baffit_ase2);
		netPacket.encodeChar((char) (bspec.auto_reorg?1:0));
		netPacket.encodeChar((char) (bspec.audit?1:0));
		netPacket.encodeChar((char) (bspec.log_delete?1:0));
		netPacket.encodeString(bspec.pid_field);
		netPacket.encodeString(bspec.char_set);
		netPacket.encodeString(bspec.appl_id);
		netPacket.encodeString(bspec.output_format);
		netPacket.encodeString(bspec.entry_form);
		netPacket.encodeString(bspec.rid_field);
		netPacket.encodeString(bspec.counter_field);
		netPacket.encodeString(bspec.char_folding);
		netPacket.encodeString(bspec.base_desc);
		netPacket.encodeString(bspec.submit_que);
		netPacket.encodeInt(bspec.submit_opt);
		netPacket.encodeString(bspec.submit_ase1);
		netPacket.encodeString(bspec.submit_ase2);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Delete a database definition.
	 */
	synchronized public CallResult TdbDeleteBaseDef() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_BASE_DEF);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Copy a database definition.
	 * @param oldbase  Name of old database.
	 * @param newbase  Name of new database.
	 */
	synchronized public CallResult TdbCopyBaseDef(String oldbase, String newbase) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_COPY_BASE_DEF);
		netPacket.encodeString(oldbase);
		netPacket.encodeString(newbase);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and char parameters of the response packet
		try {
			BaseSpec bspec = new BaseSpec();
			// The copy's name is taken from newbase; the reply carries the copied definition.
			bspec.name = newbase;
			bspec.baf_file = answerPacket.decodeString();
			bspec.bif_file = answerPacket.decodeString();
			bspec.vif_file = answerPacket.decodeString();
			bspec.log_file = answerPacket.decodeString();
			bspec.word_chars = answerPacket.decodeString();
			bspec.baffit_ase1 = answerPacket.decodeString();
			bspec.baffit_ase2 = answerPacket.decodeString();
			bspec.auto_reorg = (answerPacket.decodeChar()!=0);
			bspec.audit = (answerPacket.decodeChar()!=0);
			bspec.log_delete = (answerPacket.decodeChar()!=0);
			bspec.pid_field = answerPacket.decodeString();
			bspec.char_set = answerPacket.decodeString();
			bspec.appl_id = answerPacket.decodeString();
			bspec.output_format = answerPacket.decodeString();
			bspec.entry_form = answerPacket.decodeString();
			bspec.rid_field = answerPacket.decodeString();
			bspec.counter_field = answerPacket.decodeString();
			bspec.char_folding = answerPacket.decodeString();
			bspec.base_desc = answerPacket.decodeString();
			bspec.submit_que = answerPacket.decodeString();
			bspec.submit_opt = answerPacket.decodeInt();
			bspec.submit_ase1 = answerPacket.decodeString();
			bspec.submit_ase2 = answerPacket.decodeString();
			callResult.addParameter("basespec", bspec);
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get field definition.
	 * @param fieldname  Name of field.
	 */
	synchronized public CallResult TdbGetFieldSpec(String fieldname) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_FIELD_SPEC);
		netPacket.encodeString(fieldname);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string, int and char parameters of the response packet
		try {
			FieldSpec fspec = new FieldSpec();
			fspec.field_name = answerPacket.decodeString();
			fspec.field_type = answerPacket.decodeString();
			fspec.copyright_field = answerPacket.decodeString();
			fspec.index = answerPacket.decodeInt();
			fspec.orig = (answerPacket.decodeChar()!=0);
			fspec.rid_field = (answerPacket.decodeChar()!=0);
			fspec.pattern = (answerPacket.decodeChar()!=0);
			fspec.file_ref = (answerPacket.decodeChar()!=0);
			fspec.pid_field = (answerPacket.decodeChar()!=0);
			fspec.counter_field = (answerPacket.decodeChar()!=0);
			fspec.part_field = (answerPacket.decodeChar()!=0);
			fspec.field_number = answerPacket.decodeInt();
			fspec.cost = answerPacket.decodeInt();
			fspec.min_items = answerPacket.decodeInt();
			fspec.max_items = answerPacket.decodeInt();
			fspec.comment = answerPacket.decodeString();
			fspec.restrictions = answerPacket.decodeString();
			fspec.baffit_ase = answerPacket.decodeString();
			fspec.scanit_ase = answerPacket.decodeString();
			fspec.error_at = answerPacket.decodeInt();
			callResult.addParameter("fieldspec", fspec);
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Add a field definition.
	 * @param fspec  The field definition.
	 */
	synchronized public CallResult TdbPutFieldSpec(FieldSpec fspec) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_FIELD_SPEC);
		netPacket.encodeString(fspec.field_name);
		netPacket.encodeString(fspec.field_type);
		netPacket.encodeString(fspec.copyright_field);
		netPacket.encodeInt(fspec.index);
		netPacket.encodeChar((char) (fspec.orig?1:0));
		netPacket.encodeChar((char) (fspec.rid_field?1:0));
		netPacket.encodeChar((char) (fspec.pattern?1:0));
		netPacket.encodeChar((char) (fspec.file_ref?1:0));
		netPacket.encodeChar((char) (fspec.pid_field?1:0));
		netPacket.encodeChar((char) (fspec.counter_field?1:0));
		netPacket.encodeChar((char) (fspec.part_field?1:0));
		netPacket.encodeInt(fspec.field_number);
		netPacket.encodeInt(fspec.cost);
		netPacket.encodeInt(fspec.min_items);
		netPacket.encodeInt(fspec.max_items);
		netPacket.encodeString(fspec.comment);
		netPacket.encodeString(fspec.restrictions);
		netPacket.encodeString(fspec.baffit_ase);
		netPacket.encodeString(fspec.scanit_ase);
		netPacket.encodeInt(fspec.error_at);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Delete some field by name.
	 * @param fieldname  Name of field.
	 */
	synchronized public CallResult TdbDeleteFieldSpec(String fieldname) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_FIELD_SPEC);
		netPacket.encodeString(fieldname);
		// Lookup by name: the field number is sent as 0.
		netPacket.encodeInt(0);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Delete some field by number.
	 * @param index  Number of field.
	 */
	synchronized public CallResult TdbDeleteFieldSpec(int index) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_FIELD_SPEC);
		// Lookup by number: the name is sent empty.
		netPacket.encodeString("");
		netPacket.encodeInt(index);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get a field definition by number.
	 * @param index  Number of field.
	 */
	synchronized public CallResult TdbGetFieldName(int index) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_FIELD_NAME);
		netPacket.encodeInt(index);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string, int and char parameters of the response packet
		try {
			FieldSpec fspec = new FieldSpec();
			fspec.field_name = answerPacket.decodeString();
			fspec.field_type = answerPacket.decodeString();
			fspec.copyright_field = answerPacket.decodeString();
			fspec.index = answerPacket.decodeInt();
			fspec.orig = (answerPacket.decodeChar()!=0);
			fspec.rid_field = (answerPacket.decodeChar()!=0);
			fspec.pattern = (answerPacket.decodeChar()!=0);
			fspec.file_ref = (answerPacket.decodeChar()!=0);
			fspec.pid_field = (answerPacket.decodeChar()!=0);
			fspec.counter_field = (answerPacket.decodeChar()!=0);
			fspec.part_field = (answerPacket.decodeChar()!=0);
			fspec.field_number = answerPacket.decodeInt();
			fspec.cost = answerPacket.decodeInt();
			fspec.min_items = answerPacket.decodeInt();
			fspec.max_items = answerPacket.decodeInt();
			fspec.comment = answerPacket.decodeString();
			fspec.restrictions = answerPacket.decodeString();
			fspec.baffit_ase = answerPacket.decodeString();
			fspec.scanit_ase = answerPacket.decodeString();
			fspec.error_at = answerPacket.decodeInt();
			callResult.addParameter("fieldspec", fspec);
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get database access.
	 * @param dbcluster  Name of database or cluster.
	 */
	synchronized public CallResult TdbGetDbAccess(String dbcluster) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_DB_ACCESS);
		netPacket.encodeString(dbcluster);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the char, data and string parameters of the response packet
		try {
			BaseAccess dbacc = new BaseAccess();
			// Each access level arrives as a char and is narrowed to a byte, keeping only the low
			// 8 bits.
			dbacc.all_access = (byte) answerPacket.decodeChar();
			dbacc.sel_access = (byte) answerPacket.decodeChar();
			dbacc.field_access = answerPacket.decodeShortData();
			dbacc.read_scope = answerPacket.decodeString();
			dbacc.write_scope = answerPacket.decodeString();
			callResult.addParameter("baseaccess", dbacc);
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	/**
	 * Set database access.
	 * @param baseAccess  The database access definition. 
	 */
	synchronized public CallResult TdbPutDbAccess(BaseAccess baseAccess) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_DB_ACCESS);
		netPacket.encodeChar((char) baseAccess.all_access);
		netPacket.encodeChar((char) baseAccess.sel_access);
		netPacket.encodeShortData(baseAccess.field_access);
		netPacket.encodeString(baseAccess.read_scope);
		netPacket.encodeString(baseAccess.write_scope);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get a cluster definition.
	 * @param clusname  Name of cluster.
	 */
	synchronized public CallResult TdbGetDbCluster(String clusname) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_DB_CLUSTER);
		netPacket.encodeString(clusname);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string, int parameters of the response packet
		try {
			ClusterSpec cspec = new ClusterSpec();
			// The reply holds a base count, then the names, then the description; TdbPutDbCluster
			// writes the same layout.
			int j = answerPacket.decodeInt();
			for (int i = 0; i < j; i++) {
				cspec.bases.add(answerPacket.decodeString());
			}
			cspec.setDescription(answerPacket.decodeString());
			callResult.addParameter("clusterspec", cspec);
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Set a cluster definition.
	 * @param c  The cluster definition.  
	 */
	synchronized public CallResult TdbPutDbCluster(ClusterSpec c) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_DB_CLUSTER);
		netPacket.encodeInt(c.getBaseCount());
		for (int i = 0; i < c.getBaseCount(); i++) {
			netPacket.encodeString(c.getBase(i));
		}
		netPacket.encodeString(c.getDescription());
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	
	/**
	 * Delete a cluster definition.
	 */
	synchronized public CallResult TdbDeleteDbCluster() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_DB_CLUSTER);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Check a database.
	 * @param basename  Name of database.
	 */
	synchronized public CallResult TdbCheckBase(String basename, int c) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
	
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_BASE);
		netPacket.encodeString(basename);
		netPacket.encodeInt(c);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get thesaurus definition.
	 * @param groupname   Name of thesaurus.
	 */
	synchronized public CallResult TdbGetThesDef(String groupname) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_THES_DEF);
		netPacket.encodeString(groupname);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        try {
        	ThesSpec tspec = new ThesSpec();			
    		// The name comes from the argument; the reply starts with baf_file, as in
    		// TdbGetBaseDef.
    		tspec.name = groupname;
			tspec.baf_file = answerPacket.decodeString();
			tspec.bif_file = answerPacket.decodeString();
			tspec.vif_file = answerPacket.decodeString();
			tspec.log_file = answerPacket.decodeString();
			tspec.word_chars = answerPacket.decodeString();
			tspec.baffit_ase1 = answerPacket.decodeString();
			tspec.baffit_ase2 = answerPacket.decodeString();
			tspec.auto_reorg = (answerPacket.decodeChar()!=0);
			tspec.audit = (answerPacket.decodeChar()!=0);
			tspec.log_delete = (answerPacket.decodeChar()!=0);
			tspec.pid_field = answerPacket.decodeString();
			tspec.char_set = answerPacket.decodeString();
			tspec.appl_id = answerPacket.decodeString();
			tspec.output_format = answerPacket.decodeString();
			tspec.entry_form = answerPacket.decodeString();
			tspec.rid_field = answerPacket.decodeString();
			tspec.counter_field = answerPacket.decodeString();
			tspec.char_folding = answerPacket.decodeString();
			tspec.base_desc = answerPacket.decodeString();
			tspec.submit_que = answerPacket.decodeString();
			tspec.submit_opt = answerPacket.decodeInt();
			tspec.submit_ase1 = answerPacket.decodeString();
			tspec.submit_ase2 = answerPacket.decodeString();
			callResult.addParameter("thesspec", tspec);
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Put a thesaurus definition.
	 * @param tspec       The thesaurus definition.
	 */
	synchronized public CallResult TdbPutThesDef(ThesSpec tspec) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_THES_DEF);
		// Unlike TdbPutBaseDef, the thesaurus name is sent first.
		netPacket.encodeString(tspec.name);
		netPacket.encodeString(tspec.baf_file);
		netPacket.encodeString(tspec.bif_file);
		netPacket.encodeString(tspec.vif_file);
		netPacket.encodeString(tspec.log_file);
		netPacket.encodeString(tspec.word_chars);
		netPacket.encodeString(tspec.baffit_ase1);
		netPacket.encodeString(tspec.baffit_ase2);
		netPacket.encodeChar((char) (tspec.auto_reorg?1:0));
		netPacket.encodeChar((char) (tspec.audit?1:0));
		netPacket.encodeChar((char) (tspec.log_delete?1:0));
		netPacket.encodeString(tspec.pid_field);
		netPacket.encodeString(tspec.char_set);
		netPacket.encodeString(tspec.appl_id);
		netPacket.encodeString(tspec.output_format);
		netPacket.encodeString(tspec.entry_form);
		netPacket.encodeString(tspec.rid_field);
		netPacket.encodeString(tspec.counter_field);
		netPacket.encodeString(tspec.char_folding);
		netPacket.encodeString(tspec.base_desc);
		netPacket.encodeString(tspec.submit_que);
		netPacket.encodeInt(tspec.submit_opt);
		netPacket.encodeString(tspec.submit_ase1);
		netPacket.encodeString(tspec.submit_ase2);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Delete a thesaurus definition.
	 */
	synchronized public CallResult TdbDeleteThesDef() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_THES_DEF);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Check a thesaurus.
	 * @param thesname   Name of thesaurus.
	 */
	synchronized public CallResult TdbCheckThes(String thesname, int c) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_THES);
		netPacket.encodeString(thesname);
		netPacket.encodeInt(c);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get database status information.
	 * @param basename  Base name.
	 */
	synchronized public CallResult TdbBaseStatus(String basename) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_BASE_STATUS);
		netPacket.encodeString(basename);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and int parameters of the response packet
		try {
			callResult.addParameter("maxtstamp", answerPacket.decodeString());
			callResult.addParameter("indexdate", answerPacket.decodeString());
			callResult.addParameter("reccount", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get the base open quota.
	 */
	synchronized public CallResult TdbOpenBaseQuota() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_OPEN_BASE_QUOTA);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("bases", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Check if a cluster is OK.
	 */
	synchronized public CallResult TdbCheckDbCluster(String cluster, int c) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_DB_CLUSTER);
		netPacket.encodeString(cluster);
		netPacket.encodeInt(c);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Copy a thesaurus definition.
	 * @param oldthes  Name of old thesaurus.
	 * @param newthes  Name of new thesaurus.
	 */
	synchronized public CallResult TdbCopyThesDef(String oldthes, String newthes) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_COPY_THES_DEF);
		netPacket.encodeString(oldthes);
		netPacket.encodeString(newthes);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and char parameters of the response packet
		try {
			ThesSpec tspec = new ThesSpec();
			tspec.name = newthes;
			tspec.baf_file = answerPacket.decodeString();
			tspec.bif_file = answerPacket.decodeString();
			tspec.vif_file = answerPacket.decodeString();
			tspec.log_file = answerPacket.decodeString();
			tspec.word_chars = answerPacket.decodeString();
			tspec.baffit_ase1 = answerPacket.decodeString();
			tspec.baffit_ase2 = answerPacket.decodeString();
			tspec.auto_reorg = (answerPacket.decodeChar()!=0);
			tspec.audit = (answerPacket.decodeChar()!=0);
			tspec.log_delete = (answerPacket.decodeChar()!=0);
			tspec.pid_field = answerPacket.decodeString();
			tspec.char_set = answerPacket.decodeString();
			tspec.appl_id = answerPacket.decodeString();
			tspec.output_format = answerPacket.decodeString();
			tspec.entry_form = answerPacket.decodeString();
			tspec.rid_field = answerPacket.decodeString();
			tspec.counter_field = answerPacket.decodeString();
			tspec.char_folding = answerPacket.decodeString();
			tspec.base_desc = answerPacket.decodeString();
			tspec.submit_que = answerPacket.decodeString();
			tspec.submit_opt = answerPacket.decodeInt();
			tspec.submit_ase1 = answerPacket.decodeString();
			tspec.submit_ase2 = answerPacket.decodeString();
			callResult.addParameter("thesspec", tspec);
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get Text Separator definition.
	 */
	synchronized public CallResult TdbGetTextSeparators() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_TEXT_SEPARATORS);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and char parameters of the response packet
		try {
			TextSeparators tsspec = new TextSeparators();
			tsspec.sent_check = (answerPacket.decodeChar()!=0);
			tsspec.para_check = (answerPacket.decodeChar()!=0);
			tsspec.sent_end_req = (answerPacket.decodeChar()!=0);
			tsspec.sent_beg_req = (answerPacket.decodeChar()!=0);
			tsspec.sent_beg_spec = answerPacket.decodeString();
			tsspec.sent_sep_spec = answerPacket.decodeString();
			tsspec.para_sep_spec = answerPacket.decodeString();
			tsspec.sent_end_chars = answerPacket.decodeString();
			tsspec.spec_beg_chars = answerPacket.decodeString();
			tsspec.ignore_chars = answerPacket.decodeString();
			callResult.addParameter("textseparators", tsspec);
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Set Text Separator definition.
	 * @param tsspec  The text separator definition.
	 */
	synchronized public CallResult TdbPutTextSeparators(TextSeparators tsspec) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_TEXT_SEPARATORS);
		netPacket.encodeChar((char) (tsspec.sent_check?1:0));
		netPacket.encodeChar((char) (tsspec.para_check?1:0));
		netPacket.encodeChar((char) (tsspec.sent_end_req?1:0));
		netPacket.encodeChar((char) (tsspec.sent_beg_req?1:0));
		netPacket.encodeString(tsspec.sent_beg_spec);
		netPacket.encodeString(tsspec.sent_sep_spec);
		netPacket.encodeString(tsspec.para_sep_spec);
		netPacket.encodeString(tsspec.sent_end_chars);
		netPacket.encodeString(tsspec.spec_beg_chars);
		netPacket.encodeString(tsspec.ignore_chars);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Open a record database.
	 */
	synchronized public CallResult TdbOpenBase(String basketname) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_OPEN_BASE);
		netPacket.encodeString(basketname);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Define an XML cluster.
	 * @param basecount  Number of databases.
	 */
	synchronized public CallResult TdbDefineXml(int basecount) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DEFINE_XML);
		netPacket.encodeInt(basecount);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get a string or number for a specific information.
	 * @param dbname  Database name.
	 * @param k       Argument kind.
	 */
	synchronized public CallResult TdbBaseInfo(String dbname, int k) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_BASE_INFO);
		netPacket.encodeString(dbname);
		netPacket.encodeInt(k);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and int parameters of the response packet
		try {
			// Both values are always decoded whatever k is, so the reply layout does not depend on
			// the argument kind.
			String sval = answerPacket.decodeString();
			callResult.addParameter("strvalue", sval);
			int nval = answerPacket.decodeInt();
			callResult.addParameter("numvalue", nval);
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	// ------------------------------------------------------------------------
	// Form handling
	// ------------------------------------------------------------------------
	/**
	 * Read and parse entry form.
	 */	
	synchronized public CallResult TdbCheckEntryForm() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_ENTRY_FORM);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Set entry form to use in new entries.
	 * @param sketch  The form name to use.
	 */
	synchronized public CallResult TdbSetEntryForm(String sketch) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SET_ENTRY_FORM);
		netPacket.encodeString(sketch);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Use and parse entry form.
	 */
	synchronized public CallResult TdbPutEntryForm() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_ENTRY_FORM);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	* Read and parse output format.
	*/
	synchronized public CallResult TdbCheckOutputFormat() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_OUTPUT_FORMAT);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	* Use and parse output format.
	*/
	synchronized public CallResult TdbPutOutputFormat() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_OUTPUT_FORMAT);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}
	
	/**
	* Check a field name. The field name argument is not sent.
	*/
	synchronized public CallResult TdbCheckFieldName(String fieldName) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_FIELD_NAME);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get Output Format
	 * @param dbName  Database name.
	 * @param form_name  Output format name.
	 */
	synchronized public CallResult TdbGetOutputFormat(String dbName, String form_name) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_OUTPUT_FORMAT);
		netPacket.encodeString(dbName);
		netPacket.encodeString(form_name);
		if (sendCommand(netPacket, callResult) == null) return callResult;

		return callResult;
	}

	/**
	* Use and parse entry form. The call also returns record and part numbers.
	*/
	synchronized public CallResult TdbUseEntryForm() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_USE_ENTRY_FORM);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameters of the response packet
		try {
			callResult.addParameter("recidNumber", answerPacket.decodeInt());
			callResult.addParameter("recnoNumber", answerPacket.decodeInt());
			callResult.addParameter("partidNumber", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

    /**
	 * Copy an entry form.
	 * @param dbname  The database name.
	 * @param fromName  Form to copy from.
	 * @param toName  Form to copy to.
	 * @param dir  Subdirectory name.
	 */
	synchronized public CallResult TdbCopyEntryForm(String dbname, String fromName, String toName, String dir) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_COPY_ENTRY_FORM);
		netPacket.encodeString(dbname);
		netPacket.encodeString(fromName);
		netPacket.encodeString(toName);
		netPacket.encodeString(dir);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("errorAt", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Delete an entry form.
	 * @param dbase  The base to delete the form from.
	 * @param form_name  Name of form to be deleted.
	 */
	synchronized public CallResult TdbDeleteEntryForm(String dbase, String form_name) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_ENTRY_FORM);
		netPacket.encodeString(dbase);
		netPacket.encodeString(form_name);
		if (sendCommand(netPacket, callResult) == null) return callResult;
		
		return callResult;
	}
	
	/**
	 * Get an entry form.
	 * @param dbase  The base to get the form from.
	 * @param form_name  Name of form.
	 */
	synchronized public CallResult TdbGetEntryForm(String dbase, String form_name) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_ENTRY_FORM);
		netPacket.encodeString(dbase);
		netPacket.encodeString(form_name);
		if (sendCommand(netPacket, callResult) == null) return callResult;

		return callResult;
	}

	/**
	* Copy an output format.
	* @param dbname  The dbname.
	* @param fromName  Format to copy from.
	* @param toName  Format to copy to.
	* @param dir  Subdirectory name.
	*/
	synchronized public CallResult TdbCopyOutputFormat(String dbname, String fromName, String toName, String dir) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_COPY_OUTPUT_FORMAT);
		netPacket.encodeString(dbname);
		netPacket.encodeString(fromName);
		netPacket.encodeString(toName);
		netPacket.encodeString(dir);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("errorAt", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	/**
	 * Delete an output format.
	 * @param dbase  The base to delete the format from.
	 * @param form_name  Name of format to be deleted.
	 */
	synchronized public CallResult TdbDeleteOutputFormat(String dbase, String form_name) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_OUTPUT_FORMAT);
		netPacket.encodeString(dbase);
		netPacket.encodeString(form_name);
		if (sendCommand(netPacket, callResult) == null) return callResult;
		
		return callResult;
	}
	
	/**
	 * Write one form line.
	 * @param line  The string to write.
	 */
	synchronized public CallResult TdbPutFormLine(String line) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_FORM_LINE);
		netPacket.encodeString(line);
		if (sendCommand(netPacket, callResult) == null) return callResult;
		
		return callResult;
	}
	
	/**
	 * Build a CCL command from search form data.
	 * @param cseq1  The search term string.
	 * @param index  An array with field kinds:
	 *               - code 0 means	no field definition, otherwise:
	 *               - code 1 means a term field
	 *               - code 3 means a phrase field
	 *               - code 9 means a integer field
	 *               - code 10 means a number field
	 *               - code 11 means a date field
	 *               - code 12 means a time field
	 * @param neg  Negation flag.
	 */
	synchronized public CallResult TdbSformFD(String cseq1, int[] index, boolean neg) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SFORM_FD);
		netPacket.encodeString(cseq1);
		// The first entry is sent unconditionally, so index must hold at least one element.
		netPacket.encodeInt(index[0]); // Must always send at least one...
		// Exactly MAX_SEARCH_NUM (31) values go out: index[0..30], padded with zeros. A 5-element
		// array sends 5 values and 26 zeros; entries past index 30 are dropped.
		int len = TRIPapi.MAX_SEARCH_NUM;
		int numtosend = 0;
		// Pad with zeros up to MAX_SEARCH_NUM values
		for (int i = 1; i < len; i++) {
			if (i < index.length) {
				numtosend = index[i];
			} else {
				numtosend = 0;
			}
			netPacket.encodeInt(numtosend);
		}
		// The negation flag follows the 31 values as int 1 or 0.
		numtosend = (neg? 1 : 0);
		netPacket.encodeInt(numtosend);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("ccl", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	/**
	 * Get a search form.
	 * @param name  The form name.
	 */
	synchronized public CallResult TdbGetSearchForm(String name) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_SEARCH_FORM);
		netPacket.encodeString(name);
		if (sendCommand(netPacket, callResult) == null) return callResult;
		return callResult;
	}

	synchronized public CallResult TdbGetFormLine() { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_FORM_LINE);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("line", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get current form in use.
	 * @param dbname  Database name.
	 * @param inputDevice  Form kind option.
	 */
	synchronized public CallResult TdbCurrentForm(String dbname, int inputDevice) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CURRENT_FORM);
		netPacket.encodeString(dbname);
		netPacket.encodeInt(inputDevice);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("formname", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Check a search form.
	 */
	synchronized public CallResult TdbCheckSearchForm() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
	
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_SEARCH_FORM);
		if (sendCommand(netPacket, callResult) == null) return callResult;
		
		return callResult;
	}

	synchronized public CallResult TdbValidValues(int rec_control, int option, String name) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_VALID_VALUES);
		netPacket.encodeInt(rec_control);
		netPacket.encodeInt(option);
		netPacket.encodeString(name);
		if (sendCommand(netPacket, callResult) == null) return callResult;
		
		return callResult;
	}

	/**
	 * Get the selected record.
	 */
	synchronized public CallResult TdbGetSelectRecord() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_SELECT_RECORD);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("termNum", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Use a search form.
	 * @param name  The form name.
	 */
	synchronized public CallResult TdbUseSearchForm(String name) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_USE_SEARCH_FORM);
		netPacket.encodeString(name);
		if (sendCommand(netPacket, callResult) == null) return callResult;
		
		return callResult;
	}

	/**
	 * Parse a search form.
	 */
	synchronized public CallResult TdbPutSearchForm() { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_SEARCH_FORM);
		if (sendCommand(netPacket, callResult) == null) return callResult;
		
		return callResult;
	}

	/**
	 * Get form comment.
	 */
	synchronized public CallResult TdbGetComment() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_COMMENT);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("comment", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Put form comment.
	 * @param  comment  The comment to put.  
	 */
	synchronized public CallResult TdbPutComment(String comment) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_COMMENT);
		netPacket.encodeString(comment);
		if (sendCommand(netPacket, callResult) == null) return callResult;
		
		return callResult;
	}
	// ------------------------------------------------------------------------
	//  Record Control
	// ------------------------------------------------------------------------
	/**
	 * Get a specific record from the record list.
	 * @param recctlNum   The record control number.
	 * @param recidNr  Which record number to get.
	 * @param baseId  Base identification number (optional).
	 */
	synchronized public CallResult TdbGetRecordInSearch(int recctlNum, int recidNr, int baseId) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_RECORD_IN_SEARCH);
		netPacket.encodeInt(recctlNum);
		netPacket.encodeInt(recidNr);
		netPacket.encodeInt(baseId);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int and string parameters of the response packet
		try {
			callResult.addParameter("searchnumber", answerPacket.decodeInt());
			callResult.addParameter("rid", answerPacket.decodeInt());
			callResult.addParameter("base", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Delete a record control. Queued if the command queue is in use.
	 * @param rc  Record control number.
	 */
	synchronized public CallResult TdbDeleteRecordControl(int rc) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_RECORD_CONTROL);
		netPacket.encodeInt(rc);
		// Queued in the same way as TdbDeleteWindow. recctl is reported as 0 because no reply is
		// read.
		if (m_bUseCmdQueue) {
			m_cmdQueue.addLast(netPacket);
			callResult.init(1, "");
			callResult.addParameter("recctl", 0);
			logger.info("Queueing command: " + TdbCmd.TranslateCmd(TdbCmd.TDB_DELETE_RECORD_CONTROL));
		} else {
			answerPacket = sendCommand(netPacket, callResult);
			if (answerPacket == null) return callResult;
			// Decode the int parameter of the response packet
			try {
				callResult.addParameter("recctl", answerPacket.decodeInt());
			} catch (Exception e) {
				return failMsg(callResult, -1, "Error while decoding message", e);
			}
		}

		return callResult;
	}
	
	/**
	 * Generate a new record control number
	 */
	synchronized public CallResult TdbCreateRecordControl() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CREATE_RECORD_CONTROL);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("recctl", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Erase a record control.
	 * @param rc  Record control to erase.
	 */
	synchronized public CallResult TdbEraseRecordControl(int rc) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_ERASE_RECORD_CONTROL);
		netPacket.encodeInt(rc);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get a record in a base.
	 * @param basenr     The internal base number, 0 = default base.
	 * @param baserecid  The record id.
	 */
	synchronized public CallResult TdbGetRecordInBase(int basenr, int baserecid) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_RECORD_IN_BASE);
		netPacket.encodeInt(basenr);
		netPacket.encodeInt(baserecid);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Store a record.
	 * @param position  Base selection.
	 */
	synchronized public CallResult TdbPutRecord(int position) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_RECORD);
		netPacket.encodeInt(position);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("rid", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get a specific record from the record list.
	 * @param recctlNum  The record control number.
	 * @param recidNr    Which record number to get.
	 * @param baseNr     Base number (optional).
	 */
	synchronized public CallResult TdbGetRecordInSearchRis(int recctlNum, int recidNr, int baseNr) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_RECORD_IN_SEARCH_RIS);
		netPacket.encodeInt(recctlNum);
		netPacket.encodeInt(recidNr);
		netPacket.encodeInt(baseNr);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int and string parameters of the response packet
		try {
			callResult.addParameter("searchnumber", answerPacket.decodeInt());
			callResult.addParameter("rid", answerPacket.decodeInt());
			callResult.addParameter("base", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get a specific record in a thesaurus.
	 * @param recidNr  Which record number to get.
	 * @param recctlNum   The record control number.
	 */
	synchronized public CallResult TdbGetRecordInThes(int recidNr, int recctlNum) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_RECORD_IN_THES);
		netPacket.encodeInt(recidNr);
		netPacket.encodeInt(recctlNum);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("level", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Delete one single record.
	 * @param recid  Record control to delete.
	 */
	synchronized public CallResult TdbDeleteRecordInBase(int recid) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_RECORD_IN_BASE);
		netPacket.encodeInt(recid);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Set a cursor in a record.
	 * @param rc  (Cursor) record control identifier.
	 * @param part     Record-part.
	 * @param field    Field to set cursor.
	 * @param paragraph  Paragraph to set cursor.
	 * @param item     Item to set cursor.
	 */
	synchronized public CallResult TdbSetCursor(int rc, int part, int field, int paragraph, int item) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SET_CURSOR);
		netPacket.encodeInt(rc);
		netPacket.encodeInt(part);
		netPacket.encodeInt(field);
		netPacket.encodeInt(paragraph);
		netPacket.encodeInt(item);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("cursor", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Set part in a record control.
	 * @param rc  (Cursor) record control identifier.
	 * @param part     Record-part accessed.
	 * @param put      Put option.
	 */
	synchronized public CallResult TdbSetRecordPart(int rc, int part, int put) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SET_RECORD_PART);
		netPacket.encodeInt(rc);
		netPacket.encodeInt(part);
		netPacket.encodeInt(put);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("cursor", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get an item in a record.
	 * @param rc  (Cursor) record control identifier.
	 * @param item  Item number.
	 */
	synchronized public CallResult TdbGetItem(int rc, int item) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_ITEM);
		netPacket.encodeInt(rc);
		netPacket.encodeInt(item);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("item", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get a line in a record.
	 * @param rc  (Cursor) record control identifier.
	 * @param line     Which line to get.
	 */
	synchronized public CallResult TdbGetLine(int rc, int line) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_LINE);
		netPacket.encodeInt(rc);
		netPacket.encodeInt(line);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("line", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	/**
	 * Put one line to a record.
	 * @param rc  (Cursor) record control identifier.
	 * @param lines    What to put.
	 */
	synchronized public CallResult TdbPutLine(int rc, String lines) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_LINE);
		netPacket.encodeInt(rc);
		netPacket.encodeString(lines);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Put one line to a record from a byte buffer.
	 * @param rc  (Cursor) record control identifier.
	 * @param buffer    What to put.
	 */
	synchronized public CallResult TdbPutLine(int rc, byte[] buffer, int offset, short length) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_LINE);
		netPacket.encodeInt(rc);
		netPacket.encodeShortData(buffer, offset, length);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Delete an item in a record.
	 * @param rc  (Cursor) record control identifier.
	 */
	synchronized public CallResult TdbDeleteItem(int rc) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_ITEM);
		netPacket.encodeInt(rc);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}
	
	/**
	 * Insert an item.
	 * @param rc  (Cursor) record control identifier.
	 * @param item     The item to insert.
	 */
	synchronized public CallResult TdbInsertItem(int rc, String item) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_INSERT_ITEM);
		netPacket.encodeInt(rc);
		netPacket.encodeString(item);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Insert an item from a byte buffer.
	 * @param rc  (Cursor) record control identifier.
	 * @param buffer     The item to insert.
	 */
	synchronized public CallResult TdbInsertItem(int rc, byte[] buffer, int offset, short length) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_INSERT_ITEM);
		netPacket.encodeInt(rc);
		netPacket.encodeShortData(buffer, offset, length);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Replace an item in a record.
	 * @param rc  (Cursor) record control identifier.
	 * @param item     The item to replace with.
	 */
	synchronized public CallResult TdbReplaceItem(int rc, String item) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_REPLACE_ITEM);
		netPacket.encodeInt(rc);
		netPacket.encodeString(item);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Replace an item in a record from a byte buffer.
	 * @param rc  (Cursor) record control identifier.
	 * @param buffer     The item to replace with.
	 */
	synchronized public CallResult TdbReplaceItem(int rc, byte[] buffer, int offset, short length) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_REPLACE_ITEM);
		netPacket.encodeInt(rc);
		netPacket.encodeShortData(buffer, offset, length);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Set a base identification number.
	 * @param rc  (Cursor) record control identifier.
	 * @param basename  The base name.
	 * @param baseid    The base identification number.
	 */
	synchronized public CallResult TdbSetBase(int rc, String basename, int baseid) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SET_BASE);
		netPacket.encodeInt(rc);
		netPacket.encodeString(basename);
		netPacket.encodeInt(baseid);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get the position of the next hit word.
	 * @param rc  (Cursor) record control identifier.
	 */
	synchronized public CallResult TdbGetNextHitWord(int rc) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_NEXT_HIT_WORD);
		netPacket.encodeInt(rc);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameters of the response packet
		try {
			callResult.addParameter("part", answerPacket.decodeInt());
			callResult.addParameter("field", answerPacket.decodeInt());
			callResult.addParameter("paragraph", answerPacket.decodeInt());
			callResult.addParameter("item", answerPacket.decodeInt());
			callResult.addParameter("wordposition", answerPacket.decodeInt());
			callResult.addParameter("wordlength", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get the next item as raw data.
	 * @param rc  (Cursor) record control identifier.
	 * @param item    Item number.
	 * @return CallResult
	 */	
	synchronized public CallResult TdbGetNextItem(int rc, int item) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_NEXT_ITEM);
		netPacket.encodeInt(rc);
		netPacket.encodeInt(item);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the item data of the response packet
		try {
			callResult.addParameter("item", answerPacket.decodeShortData());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get cursor for current position in record.
	 * @param rc  (Cursor) record control identifier.
	 * @return CallResult
	 */
	synchronized public CallResult TdbCheckCursor(int rc) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_CURSOR);
		netPacket.encodeInt(rc);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;
		
        // Decode the int parameters of the response packet
		try {
			callResult.addParameter("recctl", answerPacket.decodeInt());
			callResult.addParameter("field", answerPacket.decodeInt());
			callResult.addParameter("paragraph", answerPacket.decodeInt());
			callResult.addParameter("item", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Check data against a string.
	 * @param rc  (Cursor) record control identifier.
	 * @param field   Field number.
	 * @param par     Paragraph number.
	 * @param sindex  String to check against.
	 */
	synchronized public CallResult TdbCheckData(int rc, int field, int par, String sindex) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_DATA);
		netPacket.encodeInt(rc);
		netPacket.encodeInt(field);
		netPacket.encodeInt(par);
		netPacket.encodeString(sindex);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Check existence of data.
	 * @param rc  (Cursor) record control identifier.
	 * @param fieldmask  Field mask.
	 * @param sindex     String to check against.
	 */
	synchronized public CallResult TdbCheckExistence(int rc, int fieldmask, String sindex) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_EXISTENCE);
		netPacket.encodeInt(rc);
		netPacket.encodeInt(fieldmask);
		netPacket.encodeString(sindex);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get info for a field.
	 * @param rc  (Cursor) record control identifier.
	 * @param sindex  Field name.
	 * @param index  Field number.
	 */
	synchronized public CallResult TdbCheckField(int rc, String sindex, int index) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_FIELD);
		netPacket.encodeInt(rc);
		netPacket.encodeString(sindex);
		netPacket.encodeInt(index);
		NetPacket answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and int parameters of the response packet
		try {
			callResult.addParameter("name", answerPacket.decodeString());
			callResult.addParameter("number", answerPacket.decodeInt());
			callResult.addParameter("type", answerPacket.decodeInt());
			callResult.addParameter("flags", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get info for a field given its number.
	 * @param rc  (Cursor) record control identifier.
	 * @param index  Field number.
	 */
	synchronized public CallResult TdbCheckField(int rc, int index) { 
		// An empty name selects the field by number.
		return TdbCheckField(rc, "", index);
	}

	/**
	 * Get info for a field given its name.
	 * @param rc  (Cursor) record control identifier.
	 * @param name  Field name.
	 */
	synchronized public CallResult TdbCheckField(int rc, String name) { 
		// Field number 0 selects the field by name.
		return TdbCheckField(rc, name, 0);
	}

	/**
	 * Get record name.
	 * @param rc      (Cursor) record control identifier.
	 * @param recname  Record name string.
	 */
	synchronized public CallResult TdbCheckRecordName(int rc, String recname) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_RECORD_NAME);
		netPacket.encodeInt(rc);
		netPacket.encodeString(recname);
		// nullReturnOnError is false so the reply is kept for RECORD_EXIST (7074) and
		// RECORD_NOT_EXIST (2882). Both are even codes, yet their body still carries rid and name.
		answerPacket = sendCommand(netPacket, callResult, false);
		// Any other failing code returns before decoding. This includes -2 after a network
		// failure, where answerPacket is null.
		if ((callResult.getReturnCode() != RECORD_EXIST) && (callResult.getReturnCode() != RECORD_NOT_EXIST) && ((callResult.getReturnCode() & 1) != 1)) {
			return callResult;
		}

        // Decode the int and string parameters of the response packet
		try {
			callResult.addParameter("rid", answerPacket.decodeInt());
			callResult.addParameter("name", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Find next available symbol name.
	 * @param rc        (Cursor) record control identifier.
	 * @param symmask   Symbol name start mask.
	 */
	synchronized public CallResult TdbCheckSymbol(int rc, String symmask) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_SYMBOL);
		netPacket.encodeInt(rc);
		netPacket.encodeString(symmask);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("symname", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Return the current pointer positions:
	 * - base name
	 * - record control
	 * - rid
	 * - record-part
	 * - field number
	 * - paragraph
	 * - item
	 */
	synchronized public CallResult TdbCurrentItem() { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CURRENT_ITEM);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and int parameters of the response packet
		try {
			callResult.addParameter("base", answerPacket.decodeString());
			callResult.addParameter("recctl", answerPacket.decodeInt());
			callResult.addParameter("rid", answerPacket.decodeInt());
			callResult.addParameter("part", answerPacket.decodeInt());
			callResult.addParameter("field", answerPacket.decodeInt());
			callResult.addParameter("paragraph", answerPacket.decodeInt());
			callResult.addParameter("item", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get timestamp.
	 * @param rc  (Cursor) record control identifier.
	 * @param lock   Lock record, 1 = yes 0 = no.
	 */
	synchronized public CallResult TdbGetTimeStamp(int rc, int lock) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_TIME_STAMP);
		netPacket.encodeInt(rc);
		netPacket.encodeInt(lock);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("timestamp", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Sets a session variable to an integer value.
	 * @param var    Session variable,
	 * @param level  Session variable value.
	 */
	synchronized public CallResult TdbSetIntegerVariable(int var, int level) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SET_INTEGER_VARIABLE);
		netPacket.encodeInt(var);
		netPacket.encodeInt(level);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Sets a session variable to a string value.
	 * @param var   Session variable,
	 * @param str   Session variable value,
	 */
	synchronized public CallResult TdbSetTextVariable(int var, String str) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SET_TEXT_VARIABLE);
		netPacket.encodeInt(var);
		netPacket.encodeString(str);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Show a control.
	 * @param section  Control,
	 * @param autostart Auto start flag,
	 * @param state     State string,
	 * @param command   Command string.
	 */
	synchronized public CallResult TdbShowControl(int section, boolean autostart, String state, String command) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SHOW_CONTROL);
		netPacket.encodeInt(section);
		netPacket.encodeInt(autostart ? 1 : 0);
		netPacket.encodeString(state);
		netPacket.encodeString(command);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}
	
	/**
	 * Starts a control.
	 * @param name  Name string.
	 */
	synchronized public CallResult TdbStartControl(String name) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_START_CONTROL);
		netPacket.encodeString(name);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get the next control.
	 */
	synchronized public CallResult TdbNextControl() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_NEXT_CONTROL);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("recctl", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Creates a timestamp.
	 * @param rc  (Cursor) record control identifier.
	 */
	synchronized public CallResult TdbCreateTimeStamp(int rc) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CREATE_TIME_STAMP);
		netPacket.encodeInt(rc);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("timestamp", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Set a link base.
	 * @param rc  (Cursor) record control identifier.
	 * @param key      Base name.
	 */
	synchronized public CallResult TdbSetLinkBase(int rc, String key) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SET_LINK_BASE);
		netPacket.encodeInt(rc);
		netPacket.encodeString(key);
		// A third value, always 0, ends the packet.
		netPacket.encodeInt(0);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("baseid", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get a linked record.
	 * @param rc  (Cursor) record control identifier.
	 * @param key    Linked record name.
	 */
	synchronized public CallResult TdbGetLinkRecord(int rc, String key) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_LINK_RECORD);
		netPacket.encodeInt(rc);
		netPacket.encodeString(key);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * For a link base get the record name field.
	 * @param baseName  Base name.
	 */
	synchronized public CallResult TdbGetLinkBase(String baseName) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_LINK_BASE);
		netPacket.encodeString(baseName);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("recnamefield", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Locks a record.
	 * @param rc  (Cursor) record control identifier.
	 */
	synchronized public CallResult TdbLockRecord(int rc) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_LOCK_RECORD);
		netPacket.encodeInt(rc);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Unlocks a record.
	 * @param rc  (Cursor) record control identifier.
	 */
	synchronized public CallResult TdbReleaseRecord(int rc) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_RELEASE_RECORD);
		netPacket.encodeInt(rc);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Append a record-part.
	 * @param rc  (Cursor) record control identifier.
	 * @param partName  Record-part name string.
	 */
	synchronized public CallResult TdbAppendRecordPart(int rc, String partName) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_APPEND_RECORD_PART);
		netPacket.encodeInt(rc);
		netPacket.encodeString(partName);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Check a record-part name.
	 * @param rc  (Cursor) record control identifier.
	 * @param mode     Check mode (ADD_MODE, MODIFY_MODE or DELETE_MODE).
	 * @param partName Record-part name string.
	 */
	synchronized public CallResult TdbCheckPartName(int rc, int mode, String partName) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CHECK_PART_NAME);
		netPacket.encodeInt(rc);
		netPacket.encodeInt(mode);
		netPacket.encodeString(partName);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int and string parameters of the response packet
		try {
			callResult.addParameter("partid", answerPacket.decodeInt());
			callResult.addParameter("partname", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Deletes a record-part.
	 * @param rc  (Cursor) record control identifier.
	 * @param part     Record-part.
	 */
	synchronized public CallResult TdbDeleteRecordPart(int rc, int part) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_RECORD_PART);
		netPacket.encodeInt(rc);
		netPacket.encodeInt(part);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Inserts a record-part.
	 * @param rc  (Cursor) record control identifier.
	 * @param name     String identifying the new record-part.
	 */
	synchronized public CallResult TdbInsertRecordPart(int rc, String name) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_INSERT_RECORD_PART);
		netPacket.encodeInt(rc);
		netPacket.encodeString(name);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Changes name of a record-part.
	 * @param part  Record-part accessed.
	 * @param name     New record-part name.
	 */
	synchronized public CallResult TdbRenameRecordPart(int part, String name) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_RENAME_RECORD_PART);
		netPacket.encodeInt(part);
		netPacket.encodeString(name);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}
	
	/**
	 * Undeletes a deleted record part.
	 * @param part  Record-part accessed.
	 */
	synchronized public CallResult TdbUndeleteRecordPart(int part) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_UNDELETE_RECORD_PART);
		netPacket.encodeInt(part);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Delete a cursor.
	 * @param rc  (Cursor) record control identifier.
	 */
	synchronized public CallResult TdbDeleteCursor(int rc) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_DELETE_CURSOR);
		netPacket.encodeInt(rc);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("cursor", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Ends data entry.
	 */
	synchronized public CallResult TdbEndDataEntry() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
	
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_END_DATA_ENTRY);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Returns the buffer of a record part.
	 * @param rc  (Cursor) record control identifier.
	 * @param part     Part.
	 * @param mask     Buffer mask.
	 */
	synchronized public CallResult TdbGetRecordBuffer(int rc, int part, int mask) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_RECORD_BUFFER);
		netPacket.encodeInt(rc);
		netPacket.encodeInt(part);
		netPacket.encodeInt(mask);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("buffer", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Copy a buffer to a record part. On failure the error position is returned.
	 * @param rc  (Cursor) record control identifier.
	 * @param buf      Record-part buffer string.
	 */
	synchronized public CallResult TdbPutRecordBuffer(int rc, String buf) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket, answerPacket;
		// The error position defaults to 0/0/0 and stays that way on success.
		int part = 0;
		int field = 0;
		int items = 0;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PUT_RECORD_BUFFER);
		netPacket.encodeInt(rc);
		netPacket.encodeString(buf);
		// nullReturnOnError is false so a rejected buffer still returns its reply, which holds the
		// error position.
		answerPacket = sendCommand(netPacket, callResult, false);

        // Decode the int parameters of the response packet
		if ((callResult.getReturnCode() & 1) != 1) {
		// Decoded only on failure. A decode error, or a null packet after a network failure, is
		// swallowed and leaves the zeros in place.
		try {
			part = answerPacket.decodeInt();
			field = answerPacket.decodeInt();
			items = answerPacket.decodeInt();
		} catch (Exception e) {
		}
		}
		// errpart, errfield and erritem are always added, so callers can read them on success too.
		try {
			callResult.addParameter("errpart", part);	
		} catch (Exception e) {
		}
		try {
			callResult.addParameter("errfield", field);	
		} catch (Exception e) {
		}
		try {
			callResult.addParameter("erritem", items);	
		} catch (Exception e) {
		}

		return callResult;
	}

	/**
	 * Returns number of parts.
	 * @param rc  (Cursor) record control identifier.
	 */
	synchronized public CallResult TdbPartCount(int rc) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PART_COUNT);
		netPacket.encodeInt(rc);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("count", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Returns number of paragraphs in a field.
	 * @param rc  (Cursor) record control identifier.
	 */
	synchronized public CallResult TdbParaCount(int rc) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PARA_COUNT);
		netPacket.encodeInt(rc);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("count", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Returns number of items in a paragraph.
	 * @param rc  (Cursor) record control identifier.
	 */
	synchronized public CallResult TdbItemCount(int rc) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_ITEM_COUNT);
		netPacket.encodeInt(rc);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("count", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Return part hit statistics in a search.
	 * @param searchindex (0 = marked)
	 */
	synchronized public CallResult TdbHitParts(int searchindex) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_HIT_PARTS);
		netPacket.encodeInt(searchindex);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameters of the response packet
		try {
			callResult.addParameter("hitparts", answerPacket.decodeInt());
			callResult.addParameter("partcount", answerPacket.decodeInt());
			callResult.addParameter("partmax", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Return a hit part.
	 * @param searchindex  (0 = marked).
	 * @param partnumber   Which hit part to get.
	 */
	synchronized public CallResult TdbGetHitPart(int searchindex, int partnumber) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
			
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_HIT_PART);
		netPacket.encodeInt(searchindex);
		netPacket.encodeInt(partnumber);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("partno", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	/**
	 * Returns info about a record.
	 * @param recctl_nbr  Record control identification number.
	 * @param infoindex   Info type, see RECORDINFO_xxx.
	 */
	synchronized public CallResult TdbRecordInfo(int recctl_nbr, int infoindex) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_RECORD_INFO);
		netPacket.encodeInt(recctl_nbr);
		netPacket.encodeInt(infoindex);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and int parameters of the response packet
		try {
			callResult.addParameter("strvalue", answerPacket.decodeString());
			callResult.addParameter("numvalue", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Sort hits.
	 * @param index   Index number of the search result.
	 * @param sort_item  Sort item.
	 */
	synchronized public CallResult TdbSortRecords(int index, String sort_item) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
			NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SORT_RECORDS);
		netPacket.encodeInt(index);
		netPacket.encodeString(sort_item);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("searchno", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get a specific record from the sorted search record list. Compare with
	 * TdbGetRecordInSearch.
	 * @param index    Index number of the search result.
	 * @param sort_item  Nth search record (the first is number 1).
	 * @param rc      (Cursor) record control identifier.
	 */
	synchronized public CallResult TdbGetSortedRecord(int index, int sort_item, int rc) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_SORTED_RECORD);
		netPacket.encodeInt(index);
		netPacket.encodeInt(sort_item);
		netPacket.encodeInt(rc);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int and string parameters of the response packet
		try {
			callResult.addParameter("rid", answerPacket.decodeInt());
			callResult.addParameter("base", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	// ------------------------------------------------------------------------
	//  Misc
	// ------------------------------------------------------------------------
	/**
	 * Returns current process mode.
	 */
	synchronized public CallResult TdbProcessMode() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PROCESS_MODE);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Returns current session language identifier.
	 */
	synchronized public CallResult TdbLanguage() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_LANGUAGE);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("language", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Returns the TRIP version.
	 */
	synchronized public CallResult TdbVersion() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, 803);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("tripversion", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Translate a symbol name to proper string. Results are cached.
	 * @param name   Symbol name to translate
	 */
	synchronized public CallResult TdbShellSymbol(String name) {
        String symbolName;
        if (name == null) {
            symbolName = "";
        } else {
            symbolName = name;
        }

		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SHELL_SYMBOL);
		// Names shorter than 16 chars are right-padded with spaces to 16; longer names go out
		// unchanged. "abc" becomes "abc" plus 13 spaces, with cache key "ABC".
		if (symbolName.length() < 16) {
			for (int i = symbolName.length(); i < 16; i++) {
				symbolName = symbolName + " ";
			}
		}
        // The key is trimmed and upper-cased, so "abc" and "ABC" share one cache entry.
        String symbolNameKey = symbolName.trim().toUpperCase();
		//if symbol starts with whitespace, ignore table lookup
		if (!Character.isWhitespace(symbolName.charAt(0))
				&& m_symbols.containsKey(symbolNameKey) == true) {
			// A cached hit returns code 1 without contacting the server. Names starting with
			// whitespace always go to the server; this includes null or empty names, which become
			// 16 spaces.
			callResult.init(1, "");
			callResult.addParameter("symbol", m_symbols.get(symbolNameKey));
			return callResult;
		}
		NetPacket answerPacket = null;

		netPacket.encodeString(symbolName);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			symbolName = answerPacket.decodeString();
			callResult.addParameter("symbol", symbolName);
			// The cache keeps the trimmed reply, while this first call returns it untrimmed.
			m_symbols.put(symbolNameKey, symbolName.trim());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Ask TRIPsystem for a date.
	 */
	synchronized public CallResult TdbCurrentDate() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CURRENT_DATE);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("date", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Ask TRIPsystem for a time.
	 */
	synchronized public CallResult TdbCurrentTime() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CURRENT_TIME);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("time", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Returns the search mode.
	 */
	synchronized public CallResult TdbSearchMode() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SEARCH_MODE);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("mode", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Converts a string into a seven bit string.
	 * @param inputString The input string
	 */
	synchronized public CallResult TdbMultiTo7bits(String inputString) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_MULTI_TO_7BITS);
		netPacket.encodeString(inputString);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("string", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Returns session flags.
	 */
	synchronized public CallResult TdbGetSessionInfo() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_SESSION_INFO);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the char parameters of the response packet
		try {
			callResult.addParameter("runtime", (answerPacket.decodeChar()!=0));
			callResult.addParameter("userok", (answerPacket.decodeChar()!=0));
			callResult.addParameter("fileman", (answerPacket.decodeChar()!=0));
			callResult.addParameter("userman", (answerPacket.decodeChar()!=0));
			callResult.addParameter("systemman", (answerPacket.decodeChar()!=0));
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Set baffit mode.
	 */
	synchronized public CallResult TdbBaffitMode() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_BAFFIT_MODE);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Returns last queued message and logname.
	 */
	synchronized public CallResult TdbGetQueuedMessage() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_GET_QUEUED_MESSAGE);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameters of the response packet
		try {
			callResult.addParameter("string", answerPacket.decodeString());
			callResult.addParameter("logname", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Returns strvalue (string) or numvalue (number) for a specific user information.
	 * @param infoindex  Argument kind, see USERINFO_xxx.
	 */
	synchronized public CallResult TdbUserInfo(int infoindex) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_USER_INFO);
		netPacket.encodeInt(infoindex);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;
		
        // Decode the string and int parameters of the response packet
		try {
			callResult.addParameter("strvalue", answerPacket.decodeString());
			callResult.addParameter("numvalue", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Field help.
	 * @param topparagraph   Display top paragraph or complete field.
	 */
	synchronized public CallResult TdbFieldHelp(int topparagraph) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_FIELD_HELP);
		netPacket.encodeInt(topparagraph);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Get some session info.
	 * @param infoindex   Argument kind, see SESSIONINFO_xxx.
	 */
	synchronized public CallResult TdbSessionInfo(int infoindex) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SESSION_INFO);
		netPacket.encodeInt(infoindex);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and int parameters of the response packet
		try {
			callResult.addParameter("strvalue", answerPacket.decodeString());
			callResult.addParameter("numvalue", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get info about a specific field.
	 */
	synchronized public CallResult TdbFieldInfo(int fieldType, int status) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_FIELD_INFO);
		netPacket.encodeInt(fieldType);
		netPacket.encodeInt(status);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string and int parameters of the response packet
		try {
			callResult.addParameter("strvalue", answerPacket.decodeString());
			callResult.addParameter("numvalue", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	// ------------------------------------------------------------------------
	//  Misc
	// ------------------------------------------------------------------------
	/**
	 * Pauses a tdb-session.
	 */
	synchronized public CallResult TdbPauseTdbs() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_PAUSE_TDBS);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Resumes a tdb-session.
	 */
	synchronized public CallResult TdbResumeTdbs() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_RESUME_TDBS);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Sets error blocking.
	 * @param blocklevel  Block level.
	 */
	synchronized public CallResult TdbError(int blocklevel) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_ERROR);
		netPacket.encodeInt(blocklevel);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	/**
	 * Sets help.
	 * @param command  Help number.
	 */
	synchronized public CallResult TdbHelp(int command) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_HELP);
		netPacket.encodeInt(command);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Get a lock for a selection of buffers.
	 * @param buffers  Specification of buffers to be locked as a list of
	 *                 letters in a string.
	 */
	synchronized public CallResult  TdbLockBuffers(String buffers) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_LOCK_BUFFERS);
		netPacket.encodeString(buffers);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Sends a break to TDBS.
	 */
	synchronized public CallResult TdbBreak() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_BREAK);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Continues from break level.
	 */
	synchronized public CallResult TdbContinue() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CONTINUE);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	// ------------------------------------------------------------------------
	//  Control Save/Load
	// ------------------------------------------------------------------------
	/**
	 * Saves session status.
	 */
	synchronized public CallResult TdbSaveStatus() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_SAVE_STATUS);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	/**
	 * Restores session status.
	 * @param type     Action type.
	 */
	synchronized public CallResult TdbLoadStatus(int type) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_LOAD_STATUS);
		netPacket.encodeInt(type);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	// ------------------------------------------------------------------------
	//  ASE functionality.
	// ------------------------------------------------------------------------
	/**
	 * Load ASE module for later usage.
	 * @param name      The name of the ase module.
	 */
	synchronized public CallResult TdbLoadAse(String name) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_LOAD_ASE);
		netPacket.encodeString(name);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int parameter of the response packet
		try {
			callResult.addParameter("aseid", answerPacket.decodeInt());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Request an ase module to process a specific request. Use
	 * TdbLoadAse to retrieve the module id.
	 * @param id      The id of module to request.
	 * @param request The request itself.
	 */
	synchronized public CallResult TdbCallAse(int id, String request) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_CALL_ASE);
		netPacket.encodeInt(id);
		netPacket.encodeString(request);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the string parameter of the response packet
		try {
			callResult.addParameter("argstr", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Get the return code from last ASE command.
	 */
	synchronized public CallResult TdbAseRetCode() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;

		netPacket = new NetPacketImpl(this, TdbCmd.TDB_ASE_RET_CODE);
		sendCommand(netPacket, callResult);

		return callResult;
	}

	// ------------------------------------------------------------------------
	//  Import / Export
	// ------------------------------------------------------------------------
	/**
	 * Import data through a filter.
	 * @param filData   structure defining the filter and all its parameters 
	 */
	synchronized public CallResult TdbImport(FilterData filData) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
        byte[] wArguments = null;
        
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_IMPORT);
		netPacket.encodeInt(filData.record_control);
		netPacket.encodeInt(filData.cursor);		
		netPacket.encodeInt(filData.filter_address);
		netPacket.encodeString(filData.filter_name);		 
		netPacket.encodeString(filData.filter_lib_env);
		netPacket.encodeLongData(filData.buffer, 0, filData.buffer_length);

		// Convert to external charset if necessary
        try {
			// Arguments are converted to the session charset. If the JVM lacks that encoding they
			// are sent as Latin-1 instead.
			wArguments = NetPacketImpl.toSessionEncoding(filData.filter_arguments, this);
		} catch (UnsupportedEncodingException e) {
			wArguments = NetPacketImpl.toLatin1_noEnc(filData.filter_arguments);
		}
		
		netPacket.encodeLongData(wArguments);
		netPacket.encodeInt(filData.filter_options);
		netPacket.encodeInt(filData.tdb_options);
		netPacket.encodeInt(filData.blockno);
		// nullReturnOnError is false so a filter failure still returns its reply and errorcode and
		// errortext get filled in.
		answerPacket = sendCommand(netPacket, callResult, false);
		if (answerPacket == null) return callResult;

		// Parse return structure
		try {
			// filData is updated in place, so the caller's object carries the results.
			filData.record_control = answerPacket.decodeInt();
			filData.cursor = answerPacket.decodeInt();
			filData.filter_address = answerPacket.decodeInt();
			filData.blockno = answerPacket.decodeInt();
			filData.errorcode = answerPacket.decodeInt();
			filData.errortext = answerPacket.decodeString();
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Export data through a filter.
	 * @param filData             structure defining the filter and all its parameters; 
	 *                            updated with the returned data.
	 */
	synchronized public CallResult TdbExport(FilterData filData) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
        byte[] wArguments = null;
        
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_EXPORT);
		netPacket.encodeInt(filData.record_control);
		netPacket.encodeInt(filData.cursor);		
		netPacket.encodeInt(filData.filter_address);
		netPacket.encodeString(filData.filter_name);		 
		netPacket.encodeString(filData.filter_lib_env);
		netPacket.encodeLongData(filData.buffer, 0, filData.buffer_length);

		// Convert to external charset if necessary
        try {
			wArguments = NetPacketImpl.toSessionEncoding(filData.filter_arguments, this);
		} catch (UnsupportedEncodingException e) {
			wArguments = NetPacketImpl.toLatin1_noEnc(filData.filter_arguments);
		}
		
		netPacket.encodeLongData(wArguments);
		netPacket.encodeInt(filData.filter_options);
		netPacket.encodeInt(filData.tdb_options);
		netPacket.encodeInt(filData.blockno);
		answerPacket = sendCommand(netPacket, callResult, false);
		if (answerPacket == null) return callResult;

		// Parse return structure
		try {
			filData.record_control = answerPacket.decodeInt();
			filData.cursor = answerPacket.decodeInt();
			filData.filter_address = answerPacket.decodeInt();
			filData.buffer = answerPacket.decodeLongData();
			// buffer_length is taken from the received array and replaces the value the caller
			// sent.
			filData.buffer_length = Array.getLength(filData.buffer);
			// new String(byte[]) decodes with the JVM default charset. arg_length counts chars,
			// not bytes.
			filData.filter_arguments = new String(answerPacket.decodeLongData());
			filData.arg_length = filData.filter_arguments.length();
			filData.blockno = answerPacket.decodeInt();
			filData.errorcode = answerPacket.decodeInt();
			filData.errortext = answerPacket.decodeString();
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}

		return callResult;
	}

	// ------------------------------------------------------------------------
	// Commands needed by the XPI implementation.
	// ------------------------------------------------------------------------
	/**
	 * Start up a session with the given limits.
	 * @param userid      User name string.
	 * @param encpwd      Password string.
	 * @param option      Options.
	 */
	synchronized public CallResult TdbxStartup(String userid, String encpwd, int option,
		int sockicmax, int sockocmax, int sockfix, int expect_high, int expect_low, 
		int bufsizmax, int litsizmax, int maxtapnum, int maxlabnum, int maxoutsub, int maxinsub,
		int maxrecpar) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDBX_STARTUP);
		netPacket.encodeString(userid);
		netPacket.encodeShortData(encodeIt(encpwd));
		netPacket.encodeInt(option);
	    netPacket.encodeInt(sockicmax);		// maximum socket size of incoming data
	    netPacket.encodeInt(sockocmax);		// same as above but for outgoing data
	    netPacket.encodeInt(sockfix);		// fixed size of each communicated chunk
		netPacket.encodeInt(expect_high);	// high limit of expected chunks
		netPacket.encodeInt(expect_low);	// low limit of expected chunks
		netPacket.encodeInt(bufsizmax);
		netPacket.encodeInt(litsizmax);
		netPacket.encodeInt(maxtapnum);
		netPacket.encodeInt(maxlabnum);
		netPacket.encodeInt(maxoutsub);
		netPacket.encodeInt(maxinsub);
		netPacket.encodeInt(maxrecpar);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode rtn struct data
		try {
			callResult.addParameter("userman", (answerPacket.decodeChar()!=0));
			callResult.addParameter("fileman", (answerPacket.decodeChar()!=0));
			callResult.addParameter("sysman", (answerPacket.decodeChar()!=0));
			callResult.addParameter("shin", answerPacket.decodeString());
			callResult.addParameter("searchmode", answerPacket.decodeInt());
			callResult.addParameter("basename", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
	
		// Rebuilt only after the reply decoded; a decode failure returns before this.
		m_dateFormInfo.reformat(this);
		
		return callResult;
	}

	/**
	 * Execute a command.
	 * @param command   The command string 
	 */
	synchronized public CallResult TdbxCommand(String command) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDBX_COMMAND);
		netPacket.encodeString(command);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

		// Decode the int and string parameters of the response packet
		try {
			callResult.addParameter("ordertype", answerPacket.decodeInt());
			callResult.addParameter("dao", answerPacket.decodeString());
			callResult.addParameter("shout", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Check access to one specific group.
	 * @param groupname  group name string.
	 */
	synchronized public CallResult TdbxCheckGroup(String groupname) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDBX_CHECK_GROUP);
		netPacket.encodeString(groupname);
		sendCommand(netPacket, callResult);
		
		return callResult;
	}

	// ------------------------------------------------------------------------
	//  Misc
	// ------------------------------------------------------------------------
	/**
	 * Get TRIP and server versions.
	 */
	synchronized public CallResult TdbxVersion() {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDBX_VERSION);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;
		
        // Decode the string parameters of the response packet
		try {
			callResult.addParameter("tripversion", answerPacket.decodeString());
			callResult.addParameter("serverversion", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}

	/**
	 * Execute a command with break.
	 * @param  command  The command string.
	 */
	synchronized public CallResult TdbxCommandBreak(String command) { 
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDBX_COMMAND_BREAK);
		netPacket.encodeString(command);
		answerPacket = sendCommand(netPacket, callResult);
		if (answerPacket == null) return callResult;

        // Decode the int and string parameters of the response packet
		try {
			callResult.addParameter("ordertype", answerPacket.decodeInt());
			callResult.addParameter("dao", answerPacket.decodeString());
			callResult.addParameter("shout", answerPacket.decodeString());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	// *************************** Trip Document API ***********************************
	/**
	 * Initiates a TCP socket connection to the TRIP server, using the specified IP host address and port
	 * number.
	 *
	 * @param   hostname    IP-address or resolvable name of Trip server host.
	 * @param   port        Port number on host(usually 23457).
	 * @param   user_id     User name to perform commands.
	 * @return   Result of connection and validation of user.
	 */

    synchronized public CallResult TdbXmlInit(String hostname, int port,
            String user_id) throws TRIPException, UnknownHostException, IOException {
    	CallResult callResult = new CallResult();
        NetPacket netPacket;
        
        netPacket = new NetPacketImpl(this, TdbCmd.TDB_XML_INIT);
        // Clear symbol table
        m_symbols = new Hashtable();
        
        // A null user_id is sent as an empty string. Host and port default as in TdbBeginTdbs.
        if (user_id == null) {
            user_id = "";
        }
        // Ensure hostname is not blank or null
        if ((hostname != null) && (hostname.length() >= 1)) {
        } else {
            hostname = "localhost";
        }
        if (port < 1) {
            port = TRIPapi.TDBS_DEFAULT_PORT;
        }
        // close possibly old com channel
        try {
            this.close();
            this.connect(hostname, port);
        } catch (UnknownHostException e) {
            logger.fatalError("Could not connect to " + hostname + ":" + port, e);
            throw e;
        } catch (IOException e) {
            logger.fatalError("Could not connect to " + hostname + ":" + port, e);
            throw e;
        } catch (Exception e) {
            return failMsg(callResult, -2, "Failed to establish network connection", e);
        }

        // Perform required minimum version check
        if (isVersion(400) == false) {
        	// The version check needs the open socket, so it runs after connect. If the server is
        	// older than 4.0-0, the socket is closed and a TRIPException with code -4 is thrown. A
        	// version cached from an earlier connection on this object is reused without asking
        	// again.
        	close();
        	throw new TRIPException(-4, "Version Check", "TRIPsystem version must be 4.0-0 or later for XPI functionality.");
        }

        netPacket.encodeString(user_id);
        // No success handling here; the caller inspects the returned code.
        if ((sendCommand(netPacket, callResult) != null) && 
				((callResult.getReturnCode() & 1) == 1)) {
		}
        
        return callResult;
    }

	/*
	 * Executes an XML TDB command.
	 */
	synchronized public CallResult TdbXmlApi(byte[] request) {
		CallResult callResult = new CallResult();
		NetPacket netPacket;
		NetPacket answerPacket = null;
		
		netPacket = new NetPacketImpl(this, TdbCmd.TDB_XML_API);        
		netPacket.encodeLongData(request);

        answerPacket = sendCommand(netPacket, callResult);
        if (answerPacket == null) return callResult;

        // Decode the response data of the response packet
		try {
			callResult.addParameter("response", answerPacket.decodeLongData());
		} catch (Exception e) {
			return failMsg(callResult, -1, "Error while decoding message", e);
		}
		
		return callResult;
	}
	
	 /**
	  * Sets the Comforter object which is asked whether long running commands
	  * are to continue. The comforter is only set if the server accepts the interval.
	  * See the Comforter class for more information.
	  */	
	synchronized public CallResult setComforter(Comforter mComforter) {
		int interval;
		// A null comforter sends interval 0.
		if (mComforter != null) {
			interval = mComforter.getInterval();
		} else {
			interval = 0;
		}
		
        CallResult callResult = new CallResult();
        NetPacket netPacket;
        
        netPacket = new NetPacketImpl(this, 908);
        netPacket.encodeInt( interval );
        // On failure the previous comforter stays in place.
        if ((sendCommand(netPacket, callResult) == null)) {
            return callResult;
        }
        
        // Assigned only after the server accepted the interval, so sendCommand asks only a
        // comforter the server was told about. The parameter shadows the field, hence this.
        this.mComforter = mComforter;
        
        return callResult;
	}
}
