package ISPack.hcp;

/**
 * Connection settings of an HCPClient: protocol, timeouts and retries.
 */
public class HCPClientConfiguration {
	private String protocol = "http";
	private int connectionTimeout = 50000;	// milliseconds
	private int socketTimeout = 50000;		// milliseconds
	private int maxErrorRetry = 2;			// retries after an I/O failure

	public String getProtocol() {
		return protocol;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public int getMaxErrorRetry() {
		return maxErrorRetry;
	}
}
