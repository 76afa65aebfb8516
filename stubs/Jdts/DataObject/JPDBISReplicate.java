// Stand-in for the transaction server client's data object JPDBISReplicate (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBISReplicate {
	public short m_nSiteId;
	public int m_nDocsReplicated;
	public long m_nSumDocSize;
}
