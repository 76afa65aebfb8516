// Stand-in for the transaction server client's data object JPDBISAddress (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBISAddress {
	public short m_nId;
	public String m_strAddress = "";
	public String m_strPort = "";
}
