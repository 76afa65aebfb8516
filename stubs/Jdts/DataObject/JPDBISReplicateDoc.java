// Stand-in for the transaction server client's data object JPDBISReplicateDoc (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBISReplicateDoc {
	public short m_nVolumeId;
	public short m_nSiteId;
	public int m_nDocsReplicated;
	public long m_nSumDocSize;
}
