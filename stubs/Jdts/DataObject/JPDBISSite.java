// Stand-in for the transaction server client's data object JPDBISSite (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBISSite {
	public short m_nVolumeId;
	public short m_nId;
	/** Storage server address of the site. */
	public String m_strPath = "";
	public short m_nPortId;
}
