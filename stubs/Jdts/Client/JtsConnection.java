// Stand-in for the transaction server client's connection (Jdts.Client.JtsConnection). The server is the
// in-memory catalog of JtsImgSrvr: only this machine's loopback answers, and nothing goes over the network.
package Jdts.Client;

import Jdts.excp.JtsException;

public class JtsConnection {
	/** Cached EJB home of the JNDI form; setting it to null forces a new lookup (nothing to look up here). */
	public static Object clientServiceHandlerHome;

	public static final int ERR_CONNECT = -1002;

	final int port;
	private volatile boolean open = true;

	/** Opens a connection to the transaction server at address:port. */
	public JtsConnection(String address, short port) throws JtsException {
		this(address, port & 0xFFFF);
	}

	JtsConnection(String address, int port) throws JtsException {
		String host = address == null ? "" : address.trim();
		if (host.startsWith("[") && host.endsWith("]"))
			host = host.substring(1, host.length() - 1);
		if (!isLoopback(host))
			throw new JtsException(ERR_CONNECT, "Cannot connect to the Transaction Server at " + address + ":" + port + ": host unreachable");
		if (port <= 0 || port > 65535)
			throw new JtsException(ERR_CONNECT, "Cannot connect to the Transaction Server at " + address + ":" + port + ": connection refused");
		this.port = port;
	}

	/** Connects by provider URL (scheme://host:port/...) or by host:port. */
	static JtsConnection byName(String name) throws JtsException {
		String s = name == null ? "" : name.trim();
		int scheme = s.indexOf("://");
		if (scheme >= 0)
			s = s.substring(scheme + 3);
		int end = s.indexOf('/');
		if (end >= 0)
			s = s.substring(0, end);
		int colon = s.lastIndexOf(':');
		if (colon > 0 && s.indexOf(']') < colon && (s.startsWith("[") || s.indexOf(':') == colon)) {
			try {
				return new JtsConnection(s.substring(0, colon), Integer.parseInt(s.substring(colon + 1)));
			} catch (NumberFormatException e) {
				throw new JtsException(ERR_CONNECT, "Invalid port in server address " + name);
			}
		}
		throw new JtsException(-1012, "Lookup failed: no Transaction Server known as " + name);
	}

	private static boolean isLoopback(String h) {
		if (h.equalsIgnoreCase("localhost") || h.equals("::1") || h.equals("0:0:0:0:0:0:0:1"))
			return true;
		String[] p = h.split("\\.", -1);
		if (p.length != 4 || !p[0].equals("127"))
			return false;
		for (String x : p)
			if (!x.matches("\\d{1,3}") || Integer.parseInt(x) > 255)
				return false;
		return true;
	}

	public boolean isOpen() {
		return open;
	}

	public void close() {
		open = false;
	}
}
