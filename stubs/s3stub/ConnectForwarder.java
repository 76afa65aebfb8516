// Stands in for the HTTP proxy named in IS.ini (ProxyHost, ProxyPort) through which ISPack reaches Amazon S3:
// it answers every CONNECT on 127.0.0.1 and tunnels the bytes to one local port (the tests' S3Proxy).
package s3stub;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ConnectForwarder {
	private final ServerSocket server;
	private final int targetPort;

	/** Listens on a free port of 127.0.0.1 and forwards every tunnel to 127.0.0.1:targetPort. */
	public ConnectForwarder(int targetPort) throws IOException {
		this.targetPort = targetPort;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				try {
					Socket c = server.accept();
					daemon(() -> tunnel(c));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "connect-forwarder");
		t.setDaemon(true);
		t.start();
	}

	private void tunnel(Socket c) {
		try (c; Socket u = new Socket(InetAddress.getLoopbackAddress(), targetPort)) {
			InputStream in = c.getInputStream();
			// the request ends with an empty line; read it byte by byte so that nothing after it is lost
			for (int m = 0, b; m < 4 && (b = in.read()) != -1;)
				m = b == (m % 2 == 0 ? '\r' : '\n') ? m + 1 : (b == '\r' ? 1 : 0);
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> {
				try {
					in.transferTo(u.getOutputStream());
				} catch (IOException ignored) {
				}
			});
			u.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException ignored) {
		}
	}
}
