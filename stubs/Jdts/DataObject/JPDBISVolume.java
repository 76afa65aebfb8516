// Stand-in for the transaction server client's data object JPDBISVolume (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBISVolume {
	public short m_nVolumeId;
	public short m_nHomeSite;
}
