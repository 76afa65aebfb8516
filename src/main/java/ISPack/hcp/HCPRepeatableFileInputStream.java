/*
 * Wraps a FileInputStream and counts the bytes consumed, so that reset can move the file channel
 * back to the marked count. HCPHttpClient.execute marks the body before its first send and resets
 * it before each retry, which makes a file body repeatable without buffering it in memory.
 */
package ISPack.hcp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * File input stream with mark/reset at any position, so that a request
 * body can be sent again when the request is retried.
 */
public class HCPRepeatableFileInputStream extends InputStream {
	private final FileInputStream fis;
	/**
	 * Bytes consumed so far; read, read(byte[], int, int) and skip keep it equal to the channel's
	 * position, which is what makes reset exact.
	 */
	private long position = 0;
	private long markPosition = 0;

	public HCPRepeatableFileInputStream(File file) throws FileNotFoundException {
		fis = new FileInputStream(file);
	}

	@Override
	public int read() throws IOException {
		int b = fis.read();
		if (b >= 0)
			position++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = fis.read(b, off, len);
		if (n > 0)
			position += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = fis.skip(n);
		position += skipped;
		return skipped;
	}

	@Override
	public int available() throws IOException {
		return fis.available();
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public synchronized void mark(int readlimit) {
		// The read limit is ignored: the mark stays valid however far the stream is read, because
		// reset seeks the file instead of replaying a buffer.
		markPosition = position;
	}

	@Override
	public synchronized void reset() throws IOException {
		// Seeking the channel also moves the wrapped FileInputStream, since both share one file
		// position.
		fis.getChannel().position(markPosition);
		position = markPosition;
	}

	@Override
	public void close() throws IOException {
		fis.close();
	}
}
