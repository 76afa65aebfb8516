/*
 * Turns an HCPRequest into one HttpURLConnection exchange and wraps the answer in an
 * HCPResponseHandler. execute builds the URL once, marks the body, and calls send in a loop,
 * resetting the body between attempts. send sets timeouts and HCP authentication, streams the
 * body, collects headers and turns a non-2xx status into an HCPException carrying that status. The
 * volatile shutdown flag is checked only at the start of execute, so requests already running
 * finish.
 */
package ISPack.hcp.http;

import ISPack.hcp.HCPClientConfiguration;
import ISPack.hcp.HCPConstants;
import ISPack.hcp.HCPCredentials;
import ISPack.hcp.HCPException;
import ISPack.hcp.HCPRequest;
import ISPack.hcp.HCPResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends HCPRequests to HCP's REST interface over HTTP(S).
 */
public class HCPHttpClient {
	private final HCPClientConfiguration config;
	private volatile boolean shutdown = false;

	public HCPHttpClient(HCPClientConfiguration config) {
		this.config = config;
	}

	/**
	 * Executes the request, authenticated with the credentials. An I/O failure
	 * is retried (the body is reset) up to the configured number of times.
	 *
	 * @param keepContent
	 *            true to keep the response body open in the response (object
	 *            data, listings); false to read and discard it.
	 * @throws HCPException
	 *             on a non-2xx answer (with its status code) or an I/O failure.
	 */
	public HCPResponseHandler execute(HCPRequest request, HCPCredentials credentials, boolean keepContent) throws HCPException {
		if (shutdown)
			throw new HCPException("HCP client has been shut down");
		URL url = buildUrl(request);
		InputStream content = request.getContent();
		// The mark is taken before the first attempt, so every reset rewinds the body to its
		// start. HCPRepeatableFileInputStream allows any distance.
		if (content != null && content.markSupported())
			content.mark(Integer.MAX_VALUE);
		for (int attempt = 0;; attempt++) {
			try {
				return send(url, request, credentials, keepContent);
			} catch (IOException e) {
				// Only an IOException from send is retried. With the default maxErrorRetry of 2,
				// attempts 0 and 1 may retry, so send runs at most three times. A body that cannot
				// be marked is never retried, because it could not be sent again.
				boolean canRetry = attempt < config.getMaxErrorRetry() && (content == null || content.markSupported());
				if (!canRetry)
					throw new HCPException("Unable to execute HTTP request " + request.getHttpMethod() + " " + url + ": " + e.getMessage(), e);
				try {
					if (content != null)
						content.reset();
				} catch (IOException re) {
					throw new HCPException("Unable to reset request content for retry: " + re.getMessage(), re);
				}
			}
		}
	}

	private HCPResponseHandler send(URL url, HCPRequest request, HCPCredentials credentials, boolean keepContent) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(config.getConnectionTimeout());
		conn.setReadTimeout(config.getSocketTimeout());
		conn.setRequestMethod(request.getHttpMethod().name());
		// The HCP header is set first, so a request header of the same name, set in the loop
		// below, would replace it.
		conn.setRequestProperty("Authorization", authorization(credentials));
		String length = null;
		for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
			// Content-Length is not passed as a plain header. It selects fixed-length streaming
			// instead, and a value that is not a number makes Long.parseLong throw.
			if (h.getKey().equalsIgnoreCase("Content-Length"))
				length = h.getValue();
			else
				conn.setRequestProperty(h.getKey(), h.getValue());
		}
		InputStream content = request.getContent();
		if (content != null) {
			conn.setDoOutput(true);
			if (length != null)
				conn.setFixedLengthStreamingMode(Long.parseLong(length));
			else
				conn.setChunkedStreamingMode(0);
			try (OutputStream out = conn.getOutputStream()) {
				content.transferTo(out);
			}
		}

		int status = conn.getResponseCode();
		// Header names are compared without case, so lookups such as X-HCP-ErrorMessage work
		// however the server spells them. Repeated headers are joined with commas, and the status
		// line, which HttpURLConnection lists under a null key, is left out.
		Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			if (h.getKey() != null)
				headers.put(h.getKey(), String.join(",", h.getValue()));
		}

		if (status < 200 || status > 299) {
			// The error body is read to the end and closed before the exception is thrown.
			discard(conn.getErrorStream());
			String reason = headers.containsKey("X-HCP-ErrorMessage") ? headers.get("X-HCP-ErrorMessage") : conn.getResponseMessage();
			HCPException e = new HCPException(request.getHttpMethod() + " " + url + " : HCP answered " + status + " " + reason);
			e.setStatusCode(status);
			throw e;
		}
		InputStream body = conn.getInputStream();
		// A discarded body is read to the end and closed here, so the response then holds null;
		// when kept, the caller must close the stream.
		if (!keepContent) {
			discard(body);
			body = null;
		}
		return new HCPResponseHandler(new HCPHttpResponse(body, headers));
	}

	private static URL buildUrl(HCPRequest request) {
		StringBuilder url = new StringBuilder(request.getEndpoint().toString());
		String path = request.getResourcePath();
		if (path != null && !path.isEmpty())
			url.append(url.charAt(url.length() - 1) == '/' || path.startsWith("/") ? "" : "/").append(path);
		char sep = '?';
		Charset cs = Charset.forName(HCPConstants.DEFAULT_ENCODING);
		for (Map.Entry<String, String> p : request.getParameters().entrySet()) {
			// Names and values are form-encoded, so a space becomes "+". A parameter whose value
			// is null is appended as its bare name, and the first parameter gets "?" and the rest
			// "&".
			url.append(sep).append(URLEncoder.encode(p.getKey(), cs));
			if (p.getValue() != null)
				url.append('=').append(URLEncoder.encode(p.getValue(), cs));
			sep = '&';
		}
		try {
			return new URL(url.toString());
		} catch (IOException e) {
			throw new HCPException("Invalid HCP request URL " + url + ": " + e.getMessage(), e);
		}
	}

	/** HCP authentication: "HCP base64(user name):md5-hex(password)". */
	private static String authorization(HCPCredentials credentials) {
		try {
			// The MD5 digest of the password is written as lowercase hex after the Base64 user
			// name. A null user name or password fails inside this try and is reported as an
			// HCPException.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(credentials.getPassword().getBytes(StandardCharsets.UTF_8));
			return "HCP " + Base64.getEncoder().encodeToString(credentials.getUserName().getBytes(StandardCharsets.UTF_8)) + ":"
					+ HexFormat.of().formatHex(md5);
		} catch (Exception e) {
			throw new HCPException("Unable to compute HCP authorization: " + e.getMessage(), e);
		}
	}

	private static void discard(InputStream in) throws IOException {
		// A null stream is accepted; otherwise the stream is drained and then closed by the
		// try-with-resources.
		if (in != null) {
			try (in) {
				in.transferTo(OutputStream.nullOutputStream());
			}
		}
	}

	/** Refuses any further request. */
	public void shutdown() {
		shutdown = true;
	}
}
