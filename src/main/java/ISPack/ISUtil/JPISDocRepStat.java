package ISPack.ISUtil;

/**
 * Replication status of a document on one site.
 */
public class JPISDocRepStat {
	public short m_sSiteId;
	public boolean m_bDocStatus;
}
