package ISPack.ISUtil;

/**
 * A boolean passed by reference, set by the replication threads to report an
 * error.
 */
public class JPISBoolean {
	private boolean m_bValue;

	public JPISBoolean(boolean bValue) {
		m_bValue = bValue;
	}

	public synchronized boolean getValue() {
		return m_bValue;
	}

	public synchronized void setValue(boolean bValue) {
		m_bValue = bValue;
	}
}
