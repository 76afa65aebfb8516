// Stand-in for the transaction server client's exception (Jdts.excp.JtsException): transport and
// connection failures, and failures of the calls that have no status holder.
package Jdts.excp;

public class JtsException extends Exception {
	public String errorMsg;
	private final int errorCode;

	public JtsException(int errorCode, String errorMsg) {
		super(errorMsg);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg == null ? "" : errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
