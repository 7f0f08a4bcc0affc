/*
 * Defines a table of integer command codes as public compile-time constants, grouped in labelled
 * blocks by their hundreds (or thousands) value, plus a static TranslateCmd method that turns a
 * code back into the identifier of its constant. The class holds no state; every member is static.
 * Each declared constant has exactly one matching case in TranslateCmd, and any value without a
 * case maps to one fixed default string. Adding or renaming a code therefore means editing both
 * the declaration and its case, keeping every value distinct.
 */
package com.talsatro.trip.jtk;

class TdbCmd
{
  // CMD_XXX
  public static final int TDB_BEGIN_TDBS		= 101;
  /**
   * TDB_BEGIN_TDBS (101) and TDB_END_TDBS (102) open the 101–112 block; TranslateCmd(101) returns
   * "TDB_BEGIN_TDBS". Because these are static final ints with constant initializers, Java inlines
   * their values into any class that uses them, so changing a number here needs those classes
   * recompiled too.
   */
  public static final int TDB_END_TDBS 			= 102;

  /**
   * The codes in this block run one by one up to 112. A new code must avoid every value already
   * used anywhere in the class, because TranslateCmd switches over all of them together and a
   * repeated value given its own case would not compile.
   */
  public static final int TDB_SHELL_INIT		= 103;
  public static final int TDB_MESSAGE			= 104;
  public static final int TDB_RET_CODE			= 105;
  public static final int TDB_SHELL_TYPE		= 106;
  public static final int TDB_SHELL_DEF_DATEFORM	= 107;

  public static final int TDB_SHELL_DAO_PTR		= 108;
  public static final int TDB_REQUEST_PRODUCT_TOKEN	= 109;
  public static final int TDB_START_TRIP		= 110;
  public static final int TDB_STOP_TRIP		= 111;
  /**
   * TDB_CHECK_DATE at 112 is the top of the first block; nothing is declared from 113 to 200, so
   * TranslateCmd returns "UNKNOWN" for any of those values.
   */
  public static final int TDB_CHECK_DATE		= 112;

  // WIN_XXX
  public static final int TDB_GET_SEARCH		= 201;
  /**
   * The WIN_XXX block covers 201 to 237 with no gaps, 37 codes in all, and each has a matching
   * case in the WIN_XXX section of TranslateCmd in the same order.
   */
  public static final int TDB_GET_DISPLAY		= 202;
  public static final int TDB_GET_DISPLAY_TERM	= 203;
  public static final int TDB_DEFINE_WINDOW		= 204;
  public static final int TDB_CURRENT_BASE		= 205;

  public static final int TDB_GET_WINDOW_LINE	= 206;
  public static final int TDB_GET_WINDOW_HIT	= 207;
  public static final int TDB_SHELL_TO_DAO		= 208;
  public static final int TDB_DAO_ORDER			= 209;
  public static final int TDB_CHECK_SEARCH		= 210;
  public static final int TDB_BATCH_LOAD_INDEX	= 211;
  public static final int TDB_SHELL_MODIFY_CCL		= 212;

  /**
   * 213 follows 212 directly; the blank lines between runs of constants only group them visually
   * and carry no meaning for the values.
   */
  public static final int TDB_START_SELECT	= 213;
  public static final int TDB_CHECK_SELECT_RECORD	= 214;
  public static final int TDB_RESET_SELECT_RECORD	= 215;
  public static final int TDB_RANGE_START	= 216;
  public static final int TDB_RANGE_STOP	= 217;
  public static final int TDB_FIND_SELECT_RECORDS	= 218;
  public static final int TDB_SET_SCREEN_WINDOW	= 219;
  public static final int TDB_CHECK_SCREEN_WINDOW	= 220;

  /**
   * From 221 the codes keep rising by one; for instance TranslateCmd(224) returns
   * "TDB_EXPORT_BLOB" and TranslateCmd(227) returns "TDB_IMPORT_BLOB".
   */
  public static final int TDB_GET_WINDOW_INFO	= 221;
  public static final int TDB_GET_WINDOW_HITS	= 222;
  public static final int TDB_GET_WINDOW_TYPE	= 223;
  public static final int TDB_EXPORT_BLOB	= 224;
  public static final int TDB_DEALLOCATE	= 225;
  public static final int TDB_GET_FIELD_INFO	= 226;
  public static final int TDB_IMPORT_BLOB	= 227;
  public static final int TDB_PUT_BLOB_BLOCK	= 228;
  public static final int TDB_GET_BLOB_BLOCK	= 229;
  public static final int TDB_PUT_FIELD_INFO	= 230;
  public static final int TDB_DELETE_WINDOW	= 231;
  public static final int TDB_GET_BLOB_SIZE	= 232;
  public static final int TDB_EXECUTE_CCL	= 233;
  public static final int TDB_GET_PARSED_CCL	= 234;
  public static final int TDB_CHECK_CCL		= 235;
  public static final int TDB_SEARCH_RESULT	= 236;
  /**
   * TDB_INDEX at 237 is the highest value in the 200s; the next code declared in the class is 301.
   */
  public static final int TDB_INDEX	        = 237;

  // RUN_XXX
  public static final int TDB_NEXT_RUN_COMMAND		= 301;
  /**
   * The RUN_XXX codes run 301 to 312 without gaps, 12 values; for example TranslateCmd(302) yields
   * "TDB_GET_RUN_ARG".
   */
  public static final int TDB_GET_RUN_ARG		= 302;
  public static final int TDB_CLEAR_RUN_STACK		= 303;

  public static final int TDB_GET_PROCEDURE		= 304;
  public static final int TDB_DELETE_PROCEDURE		= 305;
  public static final int TDB_COPY_PROCEDURE		= 306;
  public static final int TDB_PUT_PROCEDURE		= 307;

  public static final int TDB_GET_PROC_LINE		= 308;
  public static final int TDB_PUT_PROC_LINE			= 309;
  public static final int TDB_SET_MACRO_LINE		= 310;
  public static final int TDB_EDIT_PROCEDURE		= 311;
  public static final int TDB_NEXT_PROC_LINE		= 312;

  // USR_XXX
  public static final int TDB_CHECK_USER		= 401;
  /**
   * The USR_XXX codes fill 401 to 422 with no gaps, 22 values; TranslateCmd(402) returns
   * "TDB_CHECK_MEMBER".
   */
  public static final int TDB_CHECK_MEMBER		= 402;
  public static final int TDB_CREATE_USER		= 403;
  public static final int TDB_CREATE_GROUP		= 404;

  public static final int TDB_ADD_MEMBER		= 405;
  public static final int TDB_DELETE_USER		= 406;
  public static final int TDB_DELETE_GROUP		= 407;
  public static final int TDB_DELETE_MEMBER		= 408;
  public static final int TDB_SET_PASSWORD		= 409;

  public static final int TDB_CHANGE_PASSWORD		= 410;
  public static final int TDB_GET_USER_RIGHTS	= 411;
  public static final int TDB_PUT_USER_RIGHTS	= 412;
  public static final int TDB_TDBS_USER			= 413;
  public static final int TDB_VMS_USER			= 414;

  public static final int TDB_SYSTEM_MODE		= 415;
  public static final int TDB_GET_USER_PROFILE	= 416;
  public static final int TDB_PUT_USER_PROFILE	= 417;
  public static final int TDB_CHANGE_UM			= 418;
  public static final int TDB_CHANGE_FM			= 419;

  public static final int TDB_GET_GROUP_NAME	= 420;
  public static final int TDB_GET_GROUP			= 421;
  public static final int TDB_GET_MEMBERS		= 422;

  // DEF_XXX
  public static final int TDB_GET_BASE_DEF		= 501;
  /**
   * The DEF_XXX codes span 501 to 528 without gaps, 28 values, with TDB_GET_BASE_DEF at 501 as the
   * first.
   */
  public static final int TDB_PUT_BASE_DEF		= 502;
  public static final int TDB_DELETE_BASE_DEF	= 503;
  public static final int TDB_COPY_BASE_DEF		= 504;

  public static final int TDB_GET_FIELD_SPEC	= 505;
  public static final int TDB_PUT_FIELD_SPEC	= 506;
  public static final int TDB_DELETE_FIELD_SPEC	= 507;
  public static final int TDB_GET_FIELD_NAME		= 508;

  public static final int TDB_GET_DB_ACCESS		= 509;
  public static final int TDB_PUT_DB_ACCESS		= 510;
  public static final int TDB_GET_DB_CLUSTER	= 511;
  public static final int TDB_PUT_DB_CLUSTER	= 512;
  public static final int TDB_DELETE_DB_CLUSTER	= 513;

  public static final int TDB_CHECK_BASE		= 514;
  public static final int TDB_GET_THES_DEF	= 515;
  public static final int TDB_PUT_THES_DEF	= 516;
  public static final int TDB_DELETE_THES_DEF	= 517;
  public static final int TDB_CHECK_THES		= 518;

  public static final int TDB_BASE_STATUS		= 519;
  public static final int TDB_OPEN_BASE_QUOTA	= 520;
  public static final int TDB_CHECK_DB_CLUSTER  = 521;
  public static final int TDB_COPY_THES_DEF	    = 522;
  public static final int TDB_GET_TEXT_SEPARATORS = 523;
  public static final int TDB_PUT_TEXT_SEPARATORS = 524;
  public static final int TDB_OPEN_BASE	    = 525;
  public static final int TDB_DEFINE_XML	= 526;
  /**
   * TDB_GET_BASE_INFO (527) and TDB_BASE_INFO (528) are separate codes with separate cases, so a
   * lookup of 528 returns "TDB_BASE_INFO", not the GET form.
   */
  public static final int TDB_GET_BASE_INFO = 527;
  public static final int TDB_BASE_INFO		= 528;

  // FORM_XXX
  public static final int TDB_CHECK_ENTRY_FORM	= 601;
  /**
   * The FORM_XXX codes span 601 to 626 without gaps, 26 values; TranslateCmd(602) returns
   * "TDB_SET_ENTRY_FORM".
   */
  public static final int TDB_SET_ENTRY_FORM	= 602;
  public static final int TDB_PUT_ENTRY_FORM	= 603;
  public static final int TDB_CHECK_OUTPUT_FORMAT	= 604;
  public static final int TDB_PUT_OUTPUT_FORMAT	= 605;

  public static final int TDB_CHECK_FIELD_NAME	= 606;
  public static final int TDB_GET_OUTPUT_FORMAT	= 607;
  public static final int TDB_USE_ENTRY_FORM	= 608;
  public static final int TDB_COPY_ENTRY_FORM	= 609;
  public static final int TDB_DELETE_ENTRY_FORM	= 610;
  public static final int TDB_GET_ENTRY_FORM	= 611;
  public static final int TDB_COPY_OUTPUT_FORMAT= 612;
  public static final int TDB_DELETE_OUTPUT_FORMAT= 613;

  public static final int TDB_GET_SEARCH_FORM	= 614;
  public static final int TDB_GET_FORM_LINE		= 615;
  public static final int TDB_CURRENT_FORM		= 616;
  public static final int TDB_CHECK_SEARCH_FORM		= 617;
  public static final int TDB_PUT_FORM_LINE		= 618;

  public static final int TDB_SFORM_FD		 = 619;
  public static final int TDB_VALID_VALUES	 = 620;
  public static final int TDB_GET_SELECT_RECORD	= 621;
  public static final int TDB_USE_SEARCH_FORM	= 622;
  public static final int TDB_PUT_SEARCH_FORM	= 623;

  public static final int TDB_EDIT_OUTPUT_FORMAT	= 624;
  public static final int TDB_GET_COMMENT	= 625;
  public static final int TDB_PUT_COMMENT	= 626;


  // REC_XXX
  public static final int TDB_GET_RECORD_IN_SEARCH	= 701;
  /**
   * REC_XXX is the largest block, 57 codes spread over 701 to 760. Unlike the blocks before it, it
   * leaves some values unassigned, namely 708, 712 and 749, and TranslateCmd reports each of them
   * as "UNKNOWN".
   */
  public static final int TDB_DELETE_RECORD_CONTROL	= 702;
  public static final int TDB_CREATE_RECORD_CONTROL	= 703;
  public static final int TDB_ERASE_RECORD_CONTROL	= 704;
  public static final int TDB_GET_RECORD_IN_BASE	= 705;

  public static final int TDB_PUT_RECORD		= 706;
  public static final int TDB_GET_RECORD_IN_SEARCH_RIS	= 707;
  /**
   * 709 follows 707 directly, leaving 708 without a name: TranslateCmd(709) returns
   * "TDB_GET_RECORD_IN_THES" while TranslateCmd(708) reaches the default return.
   */
  public static final int TDB_GET_RECORD_IN_THES	= 709;
  public static final int TDB_DELETE_RECORD_IN_BASE	= 710;

  public static final int TDB_SET_CURSOR		= 711;
  /**
   * 713 follows 711, so 712 has no constant. A code later placed in such an unused slot still
   * needs its own case in TranslateCmd, or it will print as "UNKNOWN".
   */
  public static final int TDB_SET_RECORD_PART	= 713;
  public static final int TDB_GET_ITEM			= 714;
  public static final int TDB_GET_LINE			= 715;

  public static final int TDB_PUT_LINE			= 716;
  public static final int TDB_DELETE_ITEM		= 717;
  public static final int TDB_INSERT_ITEM		= 718;
  public static final int TDB_REPLACE_ITEM		= 719;
  public static final int TDB_SET_BASE			= 720;

  public static final int TDB_GET_NEXT_HIT_WORD		= 721;
  public static final int TDB_GET_NEXT_ITEM		= 722;
  public static final int TDB_CHECK_CURSOR		= 723;
  public static final int TDB_CHECK_DATA		= 724;
  public static final int TDB_CHECK_EXISTENCE	= 725;

  public static final int TDB_CHECK_FIELD		= 726;
  public static final int TDB_CHECK_RECORD_NAME		= 727;
  public static final int TDB_CHECK_SYMBOL		= 728;
  public static final int TDB_CURRENT_ITEM		= 729;
  public static final int TDB_GET_TIME_STAMP	= 730;

  public static final int TDB_SET_INTEGER_VARIABLE	= 731;
  public static final int TDB_SET_TEXT_VARIABLE		= 732;
  public static final int TDB_SHOW_CONTROL			= 733;
  public static final int TDB_START_CONTROL			= 734;
  public static final int TDB_NEXT_CONTROL			= 735;

  public static final int TDB_CREATE_TIME_STAMP		= 736;
  public static final int TDB_SET_LINK_BASE			= 737;
  public static final int TDB_GET_LINK_RECORD		= 738;
  public static final int TDB_LOCK_RECORD		= 739;
  public static final int TDB_RELEASE_RECORD	= 740;

  public static final int TDB_APPEND_RECORD_PART	= 741;
  public static final int TDB_CHECK_PART_NAME		= 742;
  public static final int TDB_DELETE_RECORD_PART	= 743;
  public static final int TDB_INSERT_RECORD_PART	= 744;
  public static final int TDB_RENAME_RECORD_PART	= 745;

  public static final int TDB_UNDELETE_RECORD_PART	= 746;
  public static final int TDB_DELETE_CURSOR		    = 747;
  public static final int TDB_END_DATA_ENTRY		= 748;

  /**
   * 750 follows 748, leaving 749 unassigned, so this run starts one value past the end of the run
   * before it.
   */
  public static final int TDB_GET_RECORD_BUFFER		= 750;
  public static final int TDB_PUT_RECORD_BUFFER		= 751;
  public static final int TDB_PART_COUNT		    = 752;

  public static final int TDB_PARA_COUNT			= 753;
  public static final int TDB_ITEM_COUNT		    = 754;
  public static final int TDB_GET_LINK_BASE			= 755;
  public static final int TDB_HIT_PARTS             = 756;
  public static final int TDB_GET_HIT_PART	    	= 757;
  public static final int TDB_RECORD_INFO 			= 758;
  
  /**
   * TDB_SORT_RECORDS (759) and TDB_GET_SORTED_RECORD (760) close the REC_XXX block; 760 is the
   * highest code below the 800s.
   */
  public static final int TDB_SORT_RECORDS          = 759;
  public static final int TDB_GET_SORTED_RECORD     = 760;

  // SYS_XXX
  public static final int TDB_PROCESS_MODE			= 801;
  public static final int TDB_LANGUAGE				= 802;
  /**
   * The SYS_XXX codes run 801 to 819 but skip 808. TDB_VERSION here is 803, a different value from
   * TDBX_VERSION at 3010, and each translates to its own name.
   */
  public static final int TDB_VERSION				= 803;
  public static final int TDB_SHELL_SYMBOL			= 804;
  public static final int TDB_CURRENT_DATE			= 805;

  public static final int TDB_CURRENT_TIME			= 806;
  public static final int TDB_SEARCH_MODE			= 807;
  /**
   * TDB_MULTI_TO_7BITS is 809 because 808 is unused; TranslateCmd(808) gives "UNKNOWN".
   */
  public static final int TDB_MULTI_TO_7BITS		= 809;
  public static final int TDB_GET_SESSION_INFO    = 810;
  public static final int TDB_BAFFIT_MODE         = 811;

  /**
   * TDB_BEGIN_UTILITY (812) and TDB_END_UTILITY (813) are adjacent values with separate cases, so
   * each is reported under its own name.
   */
  public static final int TDB_BEGIN_UTILITY       = 812;
  public static final int TDB_END_UTILITY         = 813;
  public static final int TDB_GET_QUEUED_MESSAGE  = 814;
  
  public static final int TDB_UPCASE              = 815;
  public static final int TDB_USER_INFO           = 816;
  public static final int TDB_FIELD_HELP          = 817;
  public static final int TDB_SESSION_INFO        = 818;
  public static final int TDB_FIELD_INFO          = 819;

  // CTL_XXX
  public static final int TDB_PAUSE_TDBS		= 901;
  /**
   * The CTL_XXX codes run 901 to 907 without gaps, seven values; TranslateCmd(903) returns
   * "TDB_ERROR".
   */
  public static final int TDB_RESUME_TDBS		= 902;
  public static final int TDB_ERROR				= 903;
  public static final int TDB_HELP				= 904;
  public static final int TDB_LOCK_BUFFERS		= 905;
  public static final int TDB_BREAK				= 906;
  public static final int TDB_CONTINUE			= 907;

  // IMP_XXX
  public static final int TDB_SAVE_STATUS		= 1001;
  /**
   * The IMP_XXX codes run 1001 to 1007, seven values, keeping the block pattern with 1000 as the
   * base.
   */
  public static final int TDB_LOAD_STATUS		= 1002;
  public static final int TDB_LOAD_ASE			= 1003;
  public static final int TDB_CALL_ASE			= 1004;
  public static final int TDB_ASE_RET_CODE		= 1005;
  public static final int TDB_IMPORT			= 1006;
  public static final int TDB_EXPORT			= 1007;

  // CMD_XXX
  public static final int TDBX_STARTUP                 = 3001;
  /**
   * The second CMD_XXX label starts a separate 3001–3015 block whose constants carry the TDBX_
   * prefix. Sharing the label with the 101 block does not mean sharing values; nothing is declared
   * from 1008 to 3000.
   */
  public static final int TDBX_GET_CONTROL_ITEMS       = 3002;
  public static final int TDBX_GET_FORM_LINES          = 3003;
  public static final int TDBX_COMMAND                 = 3004;
  public static final int TDBX_CHECK_GROUP             = 3005;
  public static final int TDBX_OPEN_FILE               = 3006;
  public static final int TDBX_CLOSE_FILE              = 3007;
  public static final int TDBX_READ_FILE               = 3008;
  public static final int TDBX_WRITE_FILE              = 3009;
  /**
   * TDBX_VERSION is 3010; looking it up returns "TDBX_VERSION", which keeps it apart from
   * TDB_VERSION (803) in any output.
   */
  public static final int TDBX_VERSION                 = 3010;
  public static final int TDBX_COMMAND_BREAK           = 3011;
  public static final int TDBX_GET_FIELD_BY_NAME       = 3012;
  public static final int TDBX_GET_FIELD_BY_NUMBER     = 3013;
  public static final int TDBX_PUT_FIELD_BY_NAME       = 3014;
  public static final int TDBX_PUT_FIELD_BY_NUMBER     = 3015;
  
  /**
   * TDB_XML_API and TDB_XML_INIT, at 4001 and 4002, sit under no group label and are the highest
   * codes in the class, so any int above 4002 translates to "UNKNOWN".
   */
  public static final int TDB_XML_API               = 4001;
  public static final int TDB_XML_INIT              = 4002;
  
 // Returns the symbolic name of a command code, or "UNKNOWN" if it has none.
 public static String TranslateCmd(int cmd)
 {
  // Every case label is one of the constants above, so this switch compiles only while all their
  // values stay distinct. Each matched case returns at once, so no break is needed and no case
  // falls through into the next. The order of the cases mirrors the declarations but does not
  // change the result.
  switch(cmd)
   {
   // CMD_XXX
    case TDB_BEGIN_TDBS: return "TDB_BEGIN_TDBS";
	case TDB_END_TDBS:   return "TDB_END_TDBS";

    // Each returned string is the constant's identifier spelled exactly as declared, so a value
    // passed through TranslateCmd can be searched for directly in this class. Renaming a constant
    // without editing its string leaves the two out of step.
    case TDB_SHELL_INIT: return "TDB_SHELL_INIT";
	case TDB_MESSAGE: return "TDB_MESSAGE";
	case TDB_RET_CODE: return "TDB_RET_CODE";
	case TDB_SHELL_TYPE: return "TDB_SHELL_TYPE";
	case TDB_SHELL_DEF_DATEFORM: return "TDB_SHELL_DEF_DATEFORM";

	case TDB_SHELL_DAO_PTR: return "TDB_SHELL_DAO_PTR";
	case TDB_REQUEST_PRODUCT_TOKEN: return "TDB_REQUEST_PRODUCT_TOKEN";
	case TDB_START_TRIP: return "TDB_START_TRIP";
	case TDB_STOP_TRIP: return "TDB_STOP_TRIP";
	case TDB_CHECK_DATE: return "TDB_CHECK_DATE";

    // WIN_XXX
    case TDB_GET_SEARCH: return "TDB_GET_SEARCH";
    // TranslateCmd(202) lands here and returns "TDB_GET_DISPLAY"; TDB_GET_DISPLAY_TERM in the
    // following case is 203, a different code with a longer name.
    case TDB_GET_DISPLAY: return "TDB_GET_DISPLAY";
    case TDB_GET_DISPLAY_TERM: return "TDB_GET_DISPLAY_TERM";
    case TDB_DEFINE_WINDOW: return "TDB_DEFINE_WINDOW";
    case TDB_CURRENT_BASE: return "TDB_CURRENT_BASE";

	case TDB_GET_WINDOW_LINE: return "TDB_GET_WINDOW_LINE";
	case TDB_GET_WINDOW_HIT: return "TDB_GET_WINDOW_HIT";
	case TDB_SHELL_TO_DAO: return "TDB_SHELL_TO_DAO";
	case TDB_DAO_ORDER: return "TDB_DAO_ORDER";
	case TDB_CHECK_SEARCH: return "TDB_CHECK_SEARCH";
	case TDB_BATCH_LOAD_INDEX: return "TDB_BATCH_LOAD_INDEX";
	case TDB_SHELL_MODIFY_CCL: return "TDB_SHELL_MODIFY_CCL";

	case TDB_START_SELECT: return "TDB_START_SELECT";
	case TDB_CHECK_SELECT_RECORD: return "TDB_CHECK_SELECT_RECORD";
	case TDB_RESET_SELECT_RECORD: return "TDB_RESET_SELECT_RECORD";
	case TDB_RANGE_START: return "TDB_RANGE_START";
	case TDB_RANGE_STOP: return "TDB_RANGE_STOP";
	case TDB_FIND_SELECT_RECORDS: return "TDB_FIND_SELECT_RECORDS";
	case TDB_SET_SCREEN_WINDOW: return "TDB_SET_SCREEN_WINDOW";
	case TDB_CHECK_SCREEN_WINDOW: return "TDB_CHECK_SCREEN_WINDOW";

	case TDB_GET_WINDOW_INFO: return "TDB_GET_WINDOW_INFO";
	case TDB_GET_WINDOW_HITS: return "TDB_GET_WINDOW_HITS";
	case TDB_GET_WINDOW_TYPE: return "TDB_GET_WINDOW_TYPE";
	case TDB_EXPORT_BLOB: return "TDB_EXPORT_BLOB";
	case TDB_DEALLOCATE: return "TDB_DEALLOCATE";
	case TDB_GET_FIELD_INFO: return "TDB_GET_FIELD_INFO";
	case TDB_IMPORT_BLOB: return "TDB_IMPORT_BLOB";
	case TDB_PUT_BLOB_BLOCK: return "TDB_PUT_BLOB_BLOCK";
	case TDB_GET_BLOB_BLOCK: return "TDB_GET_BLOB_BLOCK";
	case TDB_PUT_FIELD_INFO: return "TDB_PUT_FIELD_INFO";
	case TDB_DELETE_WINDOW: return "TDB_DELETE_WINDOW";
	case TDB_GET_BLOB_SIZE: return "TDB_GET_BLOB_SIZE";
	case TDB_EXECUTE_CCL: return "TDB_EXECUTE_CCL";
	case TDB_GET_PARSED_CCL: return "TDB_GET_PARSED_CCL";
	case TDB_CHECK_CCL: return "TDB_CHECK_CCL";
	case TDB_SEARCH_RESULT: return "TDB_SEARCH_RESULT";
	case TDB_INDEX: return "TDB_INDEX";

    // RUN_XXX
    case TDB_NEXT_RUN_COMMAND: return "TDB_NEXT_RUN_COMMAND";
    // The RUN_XXX cases cover 301 to 312 in declaration order; TranslateCmd(303) returns
    // "TDB_CLEAR_RUN_STACK".
    case TDB_GET_RUN_ARG: return "TDB_GET_RUN_ARG";
    case TDB_CLEAR_RUN_STACK: return "TDB_CLEAR_RUN_STACK";

	case TDB_GET_PROCEDURE: return "TDB_GET_PROCEDURE";
	case TDB_DELETE_PROCEDURE: return "TDB_DELETE_PROCEDURE";
	case TDB_COPY_PROCEDURE: return "TDB_COPY_PROCEDURE";
	case TDB_PUT_PROCEDURE: return "TDB_PUT_PROCEDURE";

	case TDB_GET_PROC_LINE: return "TDB_GET_PROC_LINE";
	case TDB_PUT_PROC_LINE: return "TDB_PUT_PROC_LINE";
	case TDB_SET_MACRO_LINE: return "TDB_SET_MACRO_LINE";
	case TDB_EDIT_PROCEDURE: return "TDB_EDIT_PROCEDURE";
	case TDB_NEXT_PROC_LINE: return "TDB_NEXT_PROC_LINE";

    // USR_XXX
    case TDB_CHECK_USER: return "TDB_CHECK_USER";
    case TDB_CHECK_MEMBER: return "TDB_CHECK_MEMBER";
    case TDB_CREATE_USER: return "TDB_CREATE_USER";
    case TDB_CREATE_GROUP: return "TDB_CREATE_GROUP";

	case TDB_ADD_MEMBER: return "TDB_ADD_MEMBER";
	case TDB_DELETE_USER: return "TDB_DELETE_USER";
	case TDB_DELETE_GROUP: return "TDB_DELETE_GROUP";
	case TDB_DELETE_MEMBER: return "TDB_DELETE_MEMBER";
	case TDB_SET_PASSWORD: return "TDB_SET_PASSWORD";

	case TDB_CHANGE_PASSWORD: return "TDB_CHANGE_PASSWORD";
	case TDB_GET_USER_RIGHTS: return "TDB_GET_USER_RIGHTS";
	case TDB_PUT_USER_RIGHTS: return "TDB_PUT_USER_RIGHTS";
	case TDB_TDBS_USER: return "TDB_TDBS_USER";
	case TDB_VMS_USER: return "TDB_VMS_USER";

	case TDB_SYSTEM_MODE: return "TDB_SYSTEM_MODE";
	case TDB_GET_USER_PROFILE: return "TDB_GET_USER_PROFILE";
	case TDB_PUT_USER_PROFILE: return "TDB_PUT_USER_PROFILE";
	case TDB_CHANGE_UM: return "TDB_CHANGE_UM";
	case TDB_CHANGE_FM: return "TDB_CHANGE_FM";

	case TDB_GET_GROUP_NAME: return "TDB_GET_GROUP_NAME";
	case TDB_GET_GROUP: return "TDB_GET_GROUP";
	case TDB_GET_MEMBERS: return "TDB_GET_MEMBERS";

    // DEF_XXX
    case TDB_GET_BASE_DEF: return "TDB_GET_BASE_DEF";
    // The DEF_XXX cases cover all 28 values from 501 to 528; TranslateCmd(502) returns
    // "TDB_PUT_BASE_DEF".
    case TDB_PUT_BASE_DEF: return "TDB_PUT_BASE_DEF";
    case TDB_DELETE_BASE_DEF: return "TDB_DELETE_BASE_DEF";
    case TDB_COPY_BASE_DEF: return "TDB_COPY_BASE_DEF";

	case TDB_GET_FIELD_SPEC: return "TDB_GET_FIELD_SPEC";
	case TDB_PUT_FIELD_SPEC: return "TDB_PUT_FIELD_SPEC";
	case TDB_DELETE_FIELD_SPEC: return "TDB_DELETE_FIELD_SPEC";
	case TDB_GET_FIELD_NAME: return "TDB_GET_FIELD_NAME";

	case TDB_GET_DB_ACCESS: return "TDB_GET_DB_ACCESS";
	case TDB_PUT_DB_ACCESS: return "TDB_PUT_DB_ACCESS";
	case TDB_GET_DB_CLUSTER: return "TDB_GET_DB_CLUSTER";
	case TDB_PUT_DB_CLUSTER: return "TDB_PUT_DB_CLUSTER";
	case TDB_DELETE_DB_CLUSTER: return "TDB_DELETE_DB_CLUSTER";

	case TDB_CHECK_BASE: return "TDB_CHECK_BASE";
	case TDB_GET_THES_DEF: return "TDB_GET_THES_DEF";
	case TDB_PUT_THES_DEF: return "TDB_PUT_THES_DEF";
	case TDB_DELETE_THES_DEF: return "TDB_DELETE_THES_DEF";
	case TDB_CHECK_THES: return "TDB_CHECK_THES";

	case TDB_BASE_STATUS: return "TDB_BASE_STATUS";
	case TDB_OPEN_BASE_QUOTA: return "TDB_OPEN_BASE_QUOTA";
	case TDB_CHECK_DB_CLUSTER: return "TDB_CHECK_DB_CLUSTER";
	case TDB_COPY_THES_DEF: return "TDB_COPY_THES_DEF";
	case TDB_GET_TEXT_SEPARATORS: return "TDB_GET_TEXT_SEPARATORS";
	case TDB_PUT_TEXT_SEPARATORS: return "TDB_PUT_TEXT_SEPARATORS";
	case TDB_OPEN_BASE: return "TDB_OPEN_BASE";
	case TDB_DEFINE_XML: return "TDB_DEFINE_XML";
	case TDB_GET_BASE_INFO: return "TDB_GET_BASE_INFO";
	case TDB_BASE_INFO: return "TDB_BASE_INFO";

    // FORM_XXX
    case TDB_CHECK_ENTRY_FORM: return "TDB_CHECK_ENTRY_FORM";
    case TDB_SET_ENTRY_FORM: return "TDB_SET_ENTRY_FORM";
    case TDB_PUT_ENTRY_FORM: return "TDB_PUT_ENTRY_FORM";
    case TDB_CHECK_OUTPUT_FORMAT: return "TDB_CHECK_OUTPUT_FORMAT";
    case TDB_PUT_OUTPUT_FORMAT: return "TDB_PUT_OUTPUT_FORMAT";

    case TDB_CHECK_FIELD_NAME: return "TDB_CHECK_FIELD_NAME";
    case TDB_GET_OUTPUT_FORMAT: return "TDB_GET_OUTPUT_FORMAT";
    case TDB_USE_ENTRY_FORM: return "TDB_USE_ENTRY_FORM";
    case TDB_COPY_ENTRY_FORM: return "TDB_COPY_ENTRY_FORM";
    case TDB_DELETE_ENTRY_FORM: return "TDB_DELETE_ENTRY_FORM";
    case TDB_GET_ENTRY_FORM: return "TDB_GET_ENTRY_FORM";
    case TDB_COPY_OUTPUT_FORMAT: return "TDB_COPY_OUTPUT_FORMAT";
    case TDB_DELETE_OUTPUT_FORMAT: return "TDB_DELETE_OUTPUT_FORMAT";

	case TDB_GET_SEARCH_FORM: return "TDB_GET_SEARCH_FORM";
	case TDB_GET_FORM_LINE: return "TDB_GET_FORM_LINE";
	case TDB_CURRENT_FORM: return "TDB_CURRENT_FORM";
	case TDB_CHECK_SEARCH_FORM: return "TDB_CHECK_SEARCH_FORM";
	case TDB_PUT_FORM_LINE: return "TDB_PUT_FORM_LINE";

	case TDB_SFORM_FD: return "TDB_SFORM_FD";
	case TDB_VALID_VALUES: return "TDB_VALID_VALUES";
	case TDB_GET_SELECT_RECORD: return "TDB_GET_SELECT_RECORD";
	case TDB_USE_SEARCH_FORM: return "TDB_USE_SEARCH_FORM";
	case TDB_PUT_SEARCH_FORM: return "TDB_PUT_SEARCH_FORM";

	case TDB_EDIT_OUTPUT_FORMAT: return "TDB_EDIT_OUTPUT_FORMAT";
	case TDB_GET_COMMENT: return "TDB_GET_COMMENT";
	case TDB_PUT_COMMENT: return "TDB_PUT_COMMENT";

    // REC_XXX
    case TDB_GET_RECORD_IN_SEARCH: return "TDB_GET_RECORD_IN_SEARCH";
    // The REC_XXX cases cover its 57 values. The unassigned 708, 712 and 749 have no case here, so
    // they reach the final return.
    case TDB_DELETE_RECORD_CONTROL: return "TDB_DELETE_RECORD_CONTROL";
    case TDB_CREATE_RECORD_CONTROL: return "TDB_CREATE_RECORD_CONTROL";
    case TDB_ERASE_RECORD_CONTROL: return "TDB_ERASE_RECORD_CONTROL";
    case TDB_GET_RECORD_IN_BASE: return "TDB_GET_RECORD_IN_BASE";

	case TDB_PUT_RECORD: return "TDB_PUT_RECORD";
	case TDB_GET_RECORD_IN_SEARCH_RIS: return "TDB_GET_RECORD_IN_SEARCH_RIS";
	case TDB_GET_RECORD_IN_THES: return "TDB_GET_RECORD_IN_THES";
	case TDB_DELETE_RECORD_IN_BASE: return "TDB_DELETE_RECORD_IN_BASE";

	case TDB_SET_CURSOR: return "TDB_SET_CURSOR";
	case TDB_SET_RECORD_PART: return "TDB_SET_RECORD_PART";
	case TDB_GET_ITEM: return "TDB_GET_ITEM";
	case TDB_GET_LINE: return "TDB_GET_LINE";

	case TDB_PUT_LINE: return "TDB_PUT_LINE";
	case TDB_DELETE_ITEM: return "TDB_DELETE_ITEM";
	case TDB_INSERT_ITEM: return "TDB_INSERT_ITEM";
	case TDB_REPLACE_ITEM: return "TDB_REPLACE_ITEM";
	case TDB_SET_BASE: return "TDB_SET_BASE";

	case TDB_GET_NEXT_HIT_WORD: return "TDB_GET_NEXT_HIT_WORD";
	case TDB_GET_NEXT_ITEM: return "TDB_GET_NEXT_ITEM";
	case TDB_CHECK_CURSOR: return "TDB_CHECK_CURSOR";
	case TDB_CHECK_DATA: return "TDB_CHECK_DATA";
	case TDB_CHECK_EXISTENCE: return "TDB_CHECK_EXISTENCE";

	case TDB_CHECK_FIELD: return "TDB_CHECK_FIELD";
	case TDB_CHECK_RECORD_NAME: return "TDB_CHECK_RECORD_NAME";
	case TDB_CHECK_SYMBOL: return "TDB_CHECK_SYMBOL";
	case TDB_CURRENT_ITEM: return "TDB_CURRENT_ITEM";
	case TDB_GET_TIME_STAMP: return "TDB_GET_TIME_STAMP";

	case TDB_SET_INTEGER_VARIABLE: return "TDB_SET_INTEGER_VARIABLE";
	case TDB_SET_TEXT_VARIABLE: return "TDB_SET_TEXT_VARIABLE";
	case TDB_SHOW_CONTROL: return "TDB_SHOW_CONTROL";
	case TDB_START_CONTROL: return "TDB_START_CONTROL";
	case TDB_NEXT_CONTROL: return "TDB_NEXT_CONTROL";

	case TDB_CREATE_TIME_STAMP: return "TDB_CREATE_TIME_STAMP";
	case TDB_SET_LINK_BASE: return "TDB_SET_LINK_BASE";
	case TDB_GET_LINK_RECORD: return "TDB_GET_LINK_RECORD";
	case TDB_LOCK_RECORD: return "TDB_LOCK_RECORD";
	case TDB_RELEASE_RECORD: return "TDB_RELEASE_RECORD";

	case TDB_APPEND_RECORD_PART: return "TDB_APPEND_RECORD_PART";
	case TDB_CHECK_PART_NAME: return "TDB_CHECK_PART_NAME";
	case TDB_DELETE_RECORD_PART: return "TDB_DELETE_RECORD_PART";
	case TDB_INSERT_RECORD_PART: return "TDB_INSERT_RECORD_PART";
	case TDB_RENAME_RECORD_PART: return "TDB_RENAME_RECORD_PART";

	case TDB_UNDELETE_RECORD_PART: return "TDB_UNDELETE_RECORD_PART";
	case TDB_DELETE_CURSOR: return "TDB_DELETE_CURSOR";
	case TDB_END_DATA_ENTRY: return "TDB_END_DATA_ENTRY";

	case TDB_GET_RECORD_BUFFER: return "TDB_GET_RECORD_BUFFER";
	case TDB_PUT_RECORD_BUFFER: return "TDB_PUT_RECORD_BUFFER";
    case TDB_PART_COUNT: return "TDB_PART_COUNT";

	case TDB_PARA_COUNT: return "TDB_PARA_COUNT";
    case TDB_ITEM_COUNT: return "TDB_ITEM_COUNT";
	case TDB_GET_LINK_BASE: return "TDB_GET_LINK_BASE";
	case TDB_HIT_PARTS: return "TDB_HIT_PARTS";
	case TDB_GET_HIT_PART: return "TDB_GET_HIT_PART";
	case TDB_RECORD_INFO: return "TDB_RECORD_INFO";
	
	case TDB_SORT_RECORDS: return "TDB_SORT_RECORDS";
	case TDB_GET_SORTED_RECORD: return "TDB_GET_SORTED_RECORD";

    // SYS_XXX
    case TDB_PROCESS_MODE: return "TDB_PROCESS_MODE";
    // The SYS_XXX cases cover the 18 declared values from 801 to 819; 808 has no case and falls to
    // the default.
    case TDB_LANGUAGE: return "TDB_LANGUAGE";
    case TDB_VERSION: return "TDB_VERSION";
    case TDB_SHELL_SYMBOL: return "TDB_SHELL_SYMBOL";
    case TDB_CURRENT_DATE: return "TDB_CURRENT_DATE";

	case TDB_CURRENT_TIME: return "TDB_CURRENT_TIME";
	case TDB_SEARCH_MODE: return "TDB_SEARCH_MODE";
	case TDB_MULTI_TO_7BITS: return "TDB_MULTI_TO_7BITS";
	case TDB_GET_SESSION_INFO: return "TDB_GET_SESSION_INFO";
	case TDB_BAFFIT_MODE: return "TDB_BAFFIT_MODE";

	case TDB_BEGIN_UTILITY: return "TDB_BEGIN_UTILITY";
	case TDB_END_UTILITY: return "TDB_END_UTILITY";
	case TDB_GET_QUEUED_MESSAGE: return "TDB_GET_QUEUED_MESSAGE";
	case TDB_UPCASE: return "TDB_UPCASE";
	case TDB_USER_INFO: return "TDB_USER_INFO";
	case TDB_FIELD_HELP: return "TDB_FIELD_HELP";
	case TDB_SESSION_INFO: return "TDB_SESSION_INFO";
	case TDB_FIELD_INFO: return "TDB_FIELD_INFO";

    // CTL_XXX
    case TDB_PAUSE_TDBS      : return "TDB_PAUSE_TDBS";
    // The CTL_XXX cases map 901 to 907; TranslateCmd(906) returns "TDB_BREAK".
    case TDB_RESUME_TDBS     : return "TDB_RESUME_TDBS";
    case TDB_ERROR           : return "TDB_ERROR";
    case TDB_HELP            : return "TDB_HELP";
    case TDB_LOCK_BUFFERS    : return "TDB_LOCK_BUFFERS";
    case TDB_BREAK           : return "TDB_BREAK";
    case TDB_CONTINUE        : return "TDB_CONTINUE";

    // IMP_XXX
    case TDB_SAVE_STATUS : return "TDB_SAVE_STATUS";
    case TDB_LOAD_STATUS : return "TDB_LOAD_STATUS";
    case TDB_LOAD_ASE    : return "TDB_LOAD_ASE";
    case TDB_CALL_ASE    : return "TDB_CALL_ASE";
    case TDB_ASE_RET_CODE: return "TDB_ASE_RET_CODE";
    case TDB_IMPORT      : return "TDB_IMPORT";
    case TDB_EXPORT      : return "TDB_EXPORT";

    // CMD_XXX
    case TDBX_STARTUP               : return "TDBX_STARTUP";
    // The TDBX cases map 3001 to 3015; for example TranslateCmd(3002) returns
    // "TDBX_GET_CONTROL_ITEMS" and TranslateCmd(3011) returns "TDBX_COMMAND_BREAK".
    case TDBX_GET_CONTROL_ITEMS     : return "TDBX_GET_CONTROL_ITEMS";
    case TDBX_GET_FORM_LINES        : return "TDBX_GET_FORM_LINES";
    case TDBX_COMMAND               : return "TDBX_COMMAND";
    case TDBX_CHECK_GROUP           : return "TDBX_CHECK_GROUP";
    case TDBX_OPEN_FILE             : return "TDBX_OPEN_FILE";
    case TDBX_CLOSE_FILE            : return "TDBX_CLOSE_FILE";
    case TDBX_READ_FILE             : return "TDBX_READ_FILE";
    case TDBX_WRITE_FILE            : return "TDBX_WRITE_FILE";
    case TDBX_VERSION               : return "TDBX_VERSION";
    case TDBX_COMMAND_BREAK         : return "TDBX_COMMAND_BREAK";
    case TDBX_GET_FIELD_BY_NAME     : return "TDBX_GET_FIELD_BY_NAME";
    case TDBX_GET_FIELD_BY_NUMBER   : return "TDBX_GET_FIELD_BY_NUMBER";
    case TDBX_PUT_FIELD_BY_NAME     : return "TDBX_PUT_FIELD_BY_NAME";
    case TDBX_PUT_FIELD_BY_NUMBER   : return "TDBX_PUT_FIELD_BY_NUMBER";
   
    // The two XML codes are checked last, but their place in the switch does not change the
    // result, since all case values differ.
    case TDB_XML_API           : return "TDB_XML_API";
    case TDB_XML_INIT          : return "TDB_XML_INIT";
    }
  // Reached for any value without a case: zero, negative numbers, values inside a block gap such
  // as 708, and values between blocks such as 113 or 2000 all return "UNKNOWN". The method never
  // returns null and never throws, so callers can use its result directly in a message.
  return "UNKNOWN";
 }


}
