package ISPack.hcp;

import java.net.URLEncoder;
import java.nio.charset.Charset;

public class HCPUtils {

	/**
	 * Encodes a name for use as one segment of a REST path (spaces as %20);
	 * null stays null.
	 */
	public static String urlEncode(String value) {
		if (value == null)
			return null;
		return URLEncoder.encode(value, Charset.forName(HCPConstants.DEFAULT_ENCODING))
				.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
