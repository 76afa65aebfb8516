/*
 * A mutable description of one HCP REST request: method, endpoint, resource path, query
 * parameters, headers and an optional body stream. Callers fill it with setters before handing it
 * to HCPHttpClient.execute, which reads it back through the getters to build the URL and the
 * connection.
 */
package ISPack.hcp;

import ISPack.hcp.http.HCPHttpMethodName;

import java.io.InputStream;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The method starts as GET until setHttpMethod changes it, and the body stays null until
 * setContent is called; a null body makes the client send no request body at all.
 */
public class HCPDefaultRequest implements HCPRequest {
	/**
	 * A LinkedHashMap keeps insertion order, so headers reach the connection, and parameters reach
	 * the query string, in the order they were added; adding a name again replaces its value but
	 * keeps its first position.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private String resourcePath;
	private URI endpoint;
	private HCPHttpMethodName httpMethod = HCPHttpMethodName.GET;
	private InputStream content;

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public URI getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(URI endpoint) {
		this.endpoint = endpoint;
	}

	public HCPHttpMethodName getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HCPHttpMethodName httpMethod) {
		this.httpMethod = httpMethod;
	}

	public InputStream getContent() {
		return content;
	}

	public void setContent(InputStream content) {
		this.content = content;
	}
}
