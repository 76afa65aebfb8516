// Stand-in for the transaction server client's data object JPDBISVolReplica (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBISVolReplica {
	public short m_nVolumeId;
	public short m_nId;
}
