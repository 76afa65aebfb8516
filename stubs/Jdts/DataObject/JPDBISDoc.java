// Stand-in for the transaction server client's data object JPDBISDoc (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBISDoc {
	public int m_nVolBlockOffset;
	public int m_nDocSize;
}
