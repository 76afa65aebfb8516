// Stand-in for the transaction server client's data object JPDBShort (Jdts.DataObject).
package Jdts.DataObject;

public class JPDBShort {
	public short value;

	public JPDBShort() {
	}

	public JPDBShort(short value) {
		this.value = value;
	}
}
