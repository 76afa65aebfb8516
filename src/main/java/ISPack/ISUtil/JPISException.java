package ISPack.ISUtil;

/**
 * The exception raised by every Image Server call: it carries the error code
 * and the error text.
 */
public class JPISException extends Exception {
	public int m_nError;
	public String m_strMsg;

	public JPISException() {
		this(0, "");
	}

	public JPISException(int nError) {
		this(nError, "");
	}

	public JPISException(int nError, String strMsg) {
		super(strMsg);
		m_nError = nError;
		m_strMsg = strMsg;
	}
}
