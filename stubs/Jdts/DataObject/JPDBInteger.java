// Stand-in for the transaction server client's data object JPDBInteger (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBInteger {
	public int value;
	public String errorMsg = "";
}
