package ISPack.ISUtil;

/**
 * This interface provides list of image server error codes.
 */

public interface JPISErrors 
{
	/* List of GENERAL ERROR CODES */
	public static final int JPIS_ERR_GENERAL_SMS = -6000;		// JTS Error
	public static final int JPIS_ERR_INVALID_PARAM = -6001;		// Invalid Argument passed
	public static final int JPIS_ERR_INVALID_VECTOR = -6002;	// Invalid type of vector passed
    public static final int JPIS_ERR_NOT_CONNECTED_TO_SERVER = -6003; // Server Not Connected
    public static final int JPIS_ERR_FILE_NOT_FOUND = -6004;           // File not found
    public static final int JPIS_ERR_VOL_NOT_DEL_CMPLTLY = -6005;
    public static final int JPIS_ERR_VOLREP_NOT_DEL_CMPLTLY = -6006;
    public static final int JPIS_ERR_NPREF_NREP_SITE_FOR_VOL = -6007;
    public static final int JPIS_ERR_VOLUME_ALREADY_COMPACTED = -6008;
    public static final int JPIS_ERR_SAME_BLKPATH_SPECIFIED = -6010;
    public static final int JPIS_ERR_INVALID_RANGE_PASSED = -6011;
    public static final int JPIS_ERR_IO_ERROR = -6012;
    public static final int JPIS_ERR_CLIENT_NOT_REGISTERED = -6013;
    public static final int JPIS_ERR_OUT_OF_SPACE = -6014;
    public static final int JPIS_ERR_INAVLID_VALUES_FOR_REPLICATION = -6015;
    public static final int JPIS_ERR_CONNECTED_TO_SMS = -6016;
    public static final int JPIS_ERR_CLIENT_NOTCONN_TOSMS = -6017;
    public static final int JPIS_ERR_OUT_OF_MEMORY = -6018;
    public static final int JPIS_ERR_UNKNOWNHOST_ERROR = -6019;
    public static final int JPIS_ERR_NULL = -6020;
    public static final int JPIS_ERR_FILE_ALREADY_EXISTS = -6021;
    public static final int JPIS_ERR_NO_SMS_LABELS_FOUND = -6023;
	public static final int JPIS_ERR_VOLUME_CREATION_ERROR = -6024;	
	public static final int JPIS_ERR_DOC_ADDITION_ERROR = -6025;
	
	/*AS3 error codes*/
	public static final int JPIS_ERR_AS3_ERROR = -6026;
	
	/*Hcp Error Code*/
	public static final int JPIS_ERR_HCP_ERROR = -6027;
	
	/* List of ERROR CODES */
    public static final int JPIS_ERR_GENERAL_DOS	= -7000;
	public static final int JPIS_ERR_VOLBLK_ALREADY_CMPACTED	= 60012;
}
