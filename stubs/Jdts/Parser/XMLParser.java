// Stand-in for the transaction server client's XML reader (Jdts.Parser.XMLParser), used on IS.ini:
// tags match without regard to case, values come back trimmed and in their original case, "" when absent.
package Jdts.Parser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMLParser {
	private record Element(String name, int start, int from, int to, int depth) {
	}

	private final String text;
	private final List<Element> elements = new ArrayList<>();
	private final Map<String, Integer> cursors = new HashMap<>();

	public XMLParser(String xml) {
		text = xml == null ? "" : xml;
		scan();
		elements.sort(Comparator.comparingInt(Element::start));
	}

	/** The flag (always true in ISPack) changes nothing: the text is kept as given in both forms. */
	public XMLParser(String xml, boolean keepCase) {
		this(xml);
	}

	private void scan() {
		Deque<Element> open = new ArrayDeque<>();
		int n = text.length();
		int i = 0;
		while ((i = text.indexOf('<', i)) >= 0) {
			if (text.startsWith("<!--", i) || text.startsWith("<![CDATA[", i)) {
				int e = text.indexOf(text.charAt(i + 2) == '-' ? "-->" : "]]>", i);
				i = e < 0 ? n : e + 3;
				continue;
			}
			int gt = text.indexOf('>', i);
			if (gt < 0)
				break;
			char c = i + 1 < n ? text.charAt(i + 1) : ' ';
			boolean close = c == '/';
			int ns = i + (close ? 2 : 1);
			int ne = ns;
			while (ne < gt && !Character.isWhitespace(text.charAt(ne)) && text.charAt(ne) != '/')
				ne++;
			String name = text.substring(ns, ne);
			if (c == '?' || c == '!' || name.isEmpty()) {
				// declaration or stray '<': skipped
			} else if (close) {
				if (open.stream().anyMatch(e -> e.name().equalsIgnoreCase(name))) {
					Element e;
					while (!(e = open.pop()).name().equalsIgnoreCase(name))
						; // elements left open inside are dropped
					elements.add(new Element(e.name(), e.start(), e.from(), i, open.size()));
				}
			} else if (text.charAt(gt - 1) == '/') {
				elements.add(new Element(name, i, gt, gt, open.size()));
			} else {
				open.push(new Element(name, i, gt + 1, -1, open.size()));
			}
			i = gt + 1;
		}
	}

	private List<Element> named(String tag) {
		return elements.stream().filter(e -> e.name().equalsIgnoreCase(tag)).toList();
	}

	private String value(Element e) {
		return text.substring(e.from(), e.to()).trim();
	}

	/** Content of the outermost (then first) element named tag, "" when there is none. */
	public String getValueOf(String tag) {
		return named(tag).stream().min(Comparator.comparingInt(Element::depth)).map(this::value).orElse("");
	}

	public String getValueOf(String tag, boolean keepCase) {
		return getValueOf(tag);
	}

	public int getNoOfFields(String tag) {
		return named(tag).size();
	}

	/** The k-th call for a tag gives the content of the k-th element of that name, then "". */
	public String getNextValueOf(String tag) {
		List<Element> list = named(tag);
		String key = tag.toLowerCase();
		int k = cursors.getOrDefault(key, 0);
		cursors.put(key, k + 1);
		return k < list.size() ? value(list.get(k)) : "";
	}
}
