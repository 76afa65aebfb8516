package ISPack.ISUtil;

/**
 * This interface provides the set of constants that are used in Image Server.
 */

public interface JPISConstants {
	/* Constants for Sizes */
	public static final int SITE_ADD_SIZE = 50;
	public static final int SITE_NAME_SIZE = 35;
	public static final int SITE_NAME_BYTE_SIZE = 140; // SITE_NAME_SIZE * 4
	public static final int VOL_NAME_SIZE = 35;
	public static final int VOL_NAME_BYTE_SIZE = 140;
	public static final int BLOCK_PATH_SIZE = 36; // 35 + 1
	public static final int BLOCK_PATH_BYTE_SIZE = 144; // BLOCK_PATH_SIZE * 4
	public static final int SMS_LABEL_SIZE = 32;
	public static final int SMS_LABEL_BYTE_SIZE = SMS_LABEL_SIZE * 4;

	/* Constants for various error levels */
	public static final int JP_IS_ERR_SMS = 1; // SMS has to be shutdown
	public static final int JP_IS_ERR_SERVER = 2; // Server has json error
													// message & continue
	public static final int JP_IS_ERR_GENERAL = 3; // General
													// Error- JP_SP_ERR_OFF
	public static final int JP_IS_ERR_DOS = 4; // Error comes from DOs
	public static final int JP_IS_ERR_JTS = 5; // Error comes from Jts
	public static final int JP_IS_ERR_WARN = 6; // Warning error

	/* Return status variables */
	public static final int JP_SP_SUCCESS = 0;
	public static final int SMS_SUCCESS = 0;
	public static final int SUCCESS = 0;
	public static final int JP_IS_SUCCESS = 1;
	public static final int FAIL = -1;

	/* Constants for opCodes for documents */
	public static final int RECOVER_DOC_3_0 = 965;
	public static final int RECOVER_DOC = 8;
	public static final int RECOVER_DOCDB = 952; // 960-8
	public final static String DOCUMENT_TAG = "ISDOC";

	/* Version numbers for backward compatibility */
	public static final String VERSION3_5 = "3.5";
	public static final String VERSION3_0 = "3.0";
	public static final String VERSION2_0 = "2.0";
	public static final String VERSION4_0 = "4.0";
	public static final String CURRENT_VERSION = VERSION4_0;

	/* Data buffer constants */
	public static final int RECOVER_SITE_SIZE = SITE_NAME_SIZE + 4 + 50;
	public static final int RECOVER_SITE_BYTE_SIZE = SITE_NAME_BYTE_SIZE + 4 + 50;
	public static final int RECOVER_VOLBLOCK = 433;
	public static final int RECOVER_VOLBLOCK_3_0 = 112;
	public static final int TAGSIZE = 5;
	public static final int MaxWriteSize = 634880; // 620*1024
	public static final int SMSMaxReadSize = 634880;
	public static final int DB_MAX_STR_SIZE = 255;
	public static final int MAX_VOLBLOCK_SIZE = 2048;
	public static final int USER_INDEX_SIZE = 20;
	
	/*Constants for Process Initiators in HCP*/
    public static final short REPLICATION_PROCESS = 1;
    public static final short COMPACTION_PROCESS = 2;
    public static final short MOVE_PROCESS = 3;
    
    /*Constants for Web service calls to AccountServer*/
    public static final short REGISTER_WEB = 1;
    public static final short GET_WEB = 2;
    public static final short CHANGE_WEB = 3;
    
    /* Constant for Directory to log Image Server */
    public static final String ISLog_DIR = "ISLogs";
}
