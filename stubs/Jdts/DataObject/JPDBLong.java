// Stand-in for the transaction server client's data object JPDBLong (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBLong {
	public long value;
}
