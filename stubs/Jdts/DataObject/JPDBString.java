// Stand-in for the transaction server client's data object JPDBString (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBString {
	public String value = "";

	public JPDBString() {
	}

	public JPDBString(String value) {
		this.value = value;
	}
}
