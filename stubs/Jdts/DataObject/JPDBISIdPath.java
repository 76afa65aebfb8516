// Stand-in for the transaction server client's data object JPDBISIdPath (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBISIdPath extends JPDBFragment {
	/** Volume block path. */
	public String m_strPath = "";
}
