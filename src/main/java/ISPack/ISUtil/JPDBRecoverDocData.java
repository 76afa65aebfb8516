package ISPack.ISUtil;

/**
 * Document specific data supplied by the client, stored in the last
 * RECOVER_DOCDB (952) bytes of a document's recovery record: the volume id (2
 * bytes), the document index (4), the creation time (8), the user index
 * (USER_INDEX_SIZE), the document name and the comment (DB_MAX_STR_SIZE each)
 * and RESERVED_SIZE bytes kept free.
 */
public class JPDBRecoverDocData {
	public static final int RESERVED_SIZE = JPISConstants.RECOVER_DOCDB - 2 - 4 - 8
			- JPISConstants.USER_INDEX_SIZE - 2 * JPISConstants.DB_MAX_STR_SIZE;

	public short m_sVolumeId;
	public int m_nDocIndex;
	public long m_lCreatedDateTime;
	public String m_strUserIndex = "";
	public String m_strDocumentName = "";
	public String m_strComment = "";
}
