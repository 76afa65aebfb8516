package ISPack.hcp.http;

import java.io.InputStream;
import java.util.Map;

/**
 * Answer of HCP to one request: the headers and, when kept, the body stream.
 */
public class HCPHttpResponse {
	private final InputStream content;
	private final Map<String, String> headers;

	public HCPHttpResponse(InputStream content, Map<String, String> headers) {
		this.content = content;
		this.headers = headers;
	}

	/** The response body, or null when it was not kept. */
	public InputStream getContent() {
		return content;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
