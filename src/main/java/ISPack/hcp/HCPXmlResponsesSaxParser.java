/*
 * Turns the XML listing that HCP returns for a directory into lists of names. Both public parse
 * methods run the same SAX pass with a ListingHandler subclass that sorts each entry element into
 * objects or directories by its type attribute, and each subclass exposes one of the two lists. A
 * missing stream or any parser failure is reported as an HCPException.
 */
package ISPack.hcp;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses HCP directory listings (GET on a directory:
 * {@code <directory ...><entry urlName=".." utf8Name=".." type="object|directory" .../></directory>})
 * into the names of the objects and of the subdirectories.
 */
public class HCPXmlResponsesSaxParser {

	public ListDirectoryObjectsHandler parseListDirectoryObjectsResponse(InputStream in) {
		return parse(in, new ListDirectoryObjectsHandler());
	}

	public ListMyDirectorysHandler parseListMyDirectorysResponse(InputStream in) {
		return parse(in, new ListMyDirectorysHandler());
	}

	/**
	 * The handler is returned filled, so a caller reads its list straight from the return value of
	 * the public parse method.
	 */
	private <T extends ListingHandler> T parse(InputStream in, T handler) {
		if (in == null)
			throw new HCPException("HCP returned no directory listing");
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// This Xerces feature makes the parse fail on any DOCTYPE declaration; a factory that
			// does not know the feature throws here, and that is also reported through the catch
			// below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.newSAXParser().parse(in, handler);
			return handler;
		} catch (Exception e) {
			throw new HCPException("Unable to parse HCP directory listing: " + e.getMessage(), e);
		}
	}

	/** Collects the entries of a listing by their type. */
	static class ListingHandler extends DefaultHandler {
		protected final List<String> objects = new ArrayList<String>();
		protected final List<String> directories = new ArrayList<String>();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attrs) {
			if (!"entry".equals(qName))
				return;
			// utf8Name is preferred. The urlName fallback turns each literal "+" into %2B before
			// decoding, so it comes back as "+" rather than as the space URLDecoder would make of
			// it. An entry with neither attribute is skipped.
			String name = attrs.getValue("utf8Name");
			if (name == null && attrs.getValue("urlName") != null)
				name = URLDecoder.decode(attrs.getValue("urlName").replace("+", "%2B"), Charset.forName(HCPConstants.DEFAULT_ENCODING));
			if (name == null)
				return;
			// Entries with any other type, or with none, are dropped; both lists are always filled
			// whichever subclass is used.
			if ("directory".equals(attrs.getValue("type")))
				directories.add(name);
			else if ("object".equals(attrs.getValue("type")))
				objects.add(name);
		}
	}

	public static class ListDirectoryObjectsHandler extends ListingHandler {
		public List<String> getObjectListing() {
			return objects;
		}
	}

	public static class ListMyDirectorysHandler extends ListingHandler {
		public List<String> getDirectories() {
			return directories;
		}
	}
}
