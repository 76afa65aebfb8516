// Stand-in for the transaction server client's data object JPDBChar (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBChar {
	public char value;
}
