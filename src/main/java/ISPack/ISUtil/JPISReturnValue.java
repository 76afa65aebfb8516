package ISPack.ISUtil;

/**
 * The error level, code, function and message of the last Image Server call.
 */
public class JPISReturnValue {
	public int m_nErrorLevel;
	public int m_nErrorCode;
	public String m_strFunction;
	public String m_strMessage;

	public JPISReturnValue() {
		this(0, 0, "", "");
	}

	public JPISReturnValue(int nErrorLevel, int nErrorCode, String strFunction, String strMessage) {
		m_nErrorLevel = nErrorLevel;
		m_nErrorCode = nErrorCode;
		m_strFunction = strFunction;
		m_strMessage = strMessage;
	}
}
