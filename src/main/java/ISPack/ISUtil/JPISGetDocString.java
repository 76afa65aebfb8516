package ISPack.ISUtil;

/**
 * The documents found in a volume block file, as "docIndex#docSize#tagOffset,"
 * entries, and the file offset where scanning stopped.
 */
public class JPISGetDocString {
	public String m_strDocString;
	public int m_nNextDocStart;
}
