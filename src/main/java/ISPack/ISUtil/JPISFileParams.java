package ISPack.ISUtil;

/**
 * What the name and size of a volume block file give: its volume, block and
 * site, its size and where its document data starts.
 */
public class JPISFileParams {
	public short m_sVolumeId;
	public int m_sVolBlockId;
	public short m_sSiteId;
	public int m_nFileSize;
	public int m_nDocStart;
}
