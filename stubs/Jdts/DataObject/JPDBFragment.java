// Stand-in for the transaction server client's data object JPDBFragment (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBFragment {
	/** Volume block id. */
	public int m_nId;
}
