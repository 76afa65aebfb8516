// Stand-in for the storage server (SMS) client. The "server" is a folder on this machine:
// <ispack.sms.root, default ./SMSRoot>/<port>/<label>/<path with '\' as separator>; site records and SMS.ini sit in <port>.
// Statuses are Windows-style codes (0 = success); the text of the last failure is in m_errStr.
package NSMS;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import com.newgen.niplj.codec.jbig2.PdfUtils;
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Vector;
import java.util.stream.Stream;
import javax.imageio.stream.MemoryCacheImageInputStream;

@SuppressWarnings({"unchecked", "rawtypes"})
public class CSMSRqstr {
	static final int NOT_FOUND = 2, PATH_NOT_FOUND = 3, INVALID_DATA = 13, HANDLE_EOF = 38, BAD_NETPATH = 53,
			FILE_EXISTS = 80, INVALID_PARAMETER = 87, IO_DEVICE = 1117, NOT_CONNECTED = 2250;

	public String m_errStr = "";
	private volatile Path dir;
	private volatile Charset charset;

	private static final class Fail extends IOException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private interface Op {
		void run() throws IOException, NGIMException;
	}

	public int Connect(String address, short port, String encoding, int timeoutMs, int readSleepMs, int retries, boolean generateLog) {
		dir = null;
		String host = address == null ? "" : address.trim().toLowerCase();
		if (!host.equals("localhost") && !host.equals("::1") && !host.matches("127(\\.\\d{1,3}){3}"))
			return fail(BAD_NETPATH, "This SMS stand-in serves only this machine, not '" + address + "'");
		if (port == 0)
			return fail(BAD_NETPATH, "Invalid SMS port 0");
		try {
			charset = Charset.forName(encoding);
			Path d = Paths.get(System.getProperty("ispack.sms.root", "SMSRoot"), String.valueOf(Short.toUnsignedInt(port)));
			dir = Files.createDirectories(d.toAbsolutePath());
			return 0;
		} catch (IOException | RuntimeException e) {
			return fail(IO_DEVICE, "Cannot start SMS on port " + port + ": " + e);
		}
	}

	public int Disconnect() {
		dir = null;
		return 0;
	}

	public int WriteFile(CSMSFileStruct file, byte[] data) {
		return call(() -> {
			if (data.length < file.m_nSize)
				throw new Fail(INVALID_PARAMETER, "Buffer shorter than m_nSize");
			try (FileChannel c = openForWrite(path(file), file.m_nOpenMode)) {
				ByteBuffer b = ByteBuffer.wrap(data, 0, file.m_nSize);
				while (b.hasRemaining())
					c.write(b, file.m_nOffset + b.position());
			}
		});
	}

	public int ReadFile(CSMSFileStruct file, byte[] buf) {
		return call(() -> read(file, buf));
	}

	public int CopyFileChunk(CSMSFileStruct src, CSMSFileStruct dest) {
		return call(() -> {
			try (FileChannel in = FileChannel.open(path(src)); FileChannel out = openForWrite(path(dest), dest.m_nOpenMode)) {
				out.position(dest.m_nOffset);
				for (long done = 0, k; done < src.m_nSize; done += k)
					if ((k = in.transferTo(src.m_nOffset + done, src.m_nSize - done, out)) <= 0)
						throw new Fail(HANDLE_EOF, "Copy source ends before offset " + (src.m_nOffset + done));
			}
		});
	}

	/** Source mode 8 (a volume block move) leaves the source, which the caller deletes once the catalog has the new path. */
	public int MoveFile(CSMSFileStruct src, CSMSFileStruct dest) {
		return call(() -> {
			Path s = path(src), d = path(dest);
			if (!Files.exists(s))
				throw new NoSuchFileException(s.toString());
			Files.createDirectories(d.getParent());
			if (src.m_nOpenMode == 8)
				Files.copy(s, d);
			else
				Files.move(s, d);
		});
	}

	public int DeleteFile(CSMSFileStruct file) {
		return call(() -> Files.delete(path(file)));
	}

	public int GetFileSize(CSMSFileStruct file, JPDBInteger size) {
		return call(() -> size.value = (int) Files.size(path(file)));
	}

	public int FetchPage(CSMSFileStruct doc, short pageNo, short flag, ByteArrayOutputStream out) {
		return FetchPageRange(doc, pageNo, pageNo, out);
	}

	public int FetchPdfPage(CSMSFileStruct doc, short pageNo, short flag, ByteArrayOutputStream out) {
		return call(() -> PdfUtils.writePage(window(doc), pageNo, out));
	}

	public int FetchPageRange(CSMSFileStruct doc, short startPage, short endPage, ByteArrayOutputStream out) {
		return call(() -> Tif6.writePages(Tif6.readPages(
				new MemoryCacheImageInputStream(new ByteArrayInputStream(window(doc))), startPage, endPage), out));
	}

	public int GetVolumeList(JPDBShort count, Vector volList) {
		return call(() -> {
			count.value = 0;
			try (Stream<Path> s = Files.list(dir)) {
				s.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted().forEach(label -> {
					SMSVolumeInfo v = new SMSVolumeInfo();
					v.label = label;
					volList.add(v);
					count.value++;
				});
			}
		});
	}

	public int GetCompleteVolumeInfo(SMSVolumeInfo vol, JPDBString diskPath) {
		return call(() -> {
			Path p = volumePath(vol.label);
			if (!Files.isDirectory(p))
				throw new Fail(PATH_NOT_FOUND, "No such volume path: " + p);
			diskPath.value = p.toString();
		});
	}

	public int SetSiterecoveryInfo(String fileName, byte[] data) {
		return call(() -> Files.write(dir.resolve(name(fileName)), data));
	}

	public byte[] GetSiterecoveryInfo(String fileName, JPDBInteger status) {
		byte[][] data = {null};
		status.value = call(() -> data[0] = Files.readAllBytes(dir.resolve(name(fileName))));
		return data[0];
	}

	public int GetServerIni(JPDBString ini) {
		return call(() -> {
			Path p = dir.resolve("SMS.ini");
			ini.value = Files.exists(p) ? new String(Files.readAllBytes(p), charset)
					: "[SMS]\r\nPort=" + dir.getFileName() + "\r\nRoot=" + dir + "\r\n";
		});
	}

	/** Puts each listed block file that does not exist into fileList (name -> volume path) and counts them. */
	public int GetPNList(Vector pnList, JPDBShort total, HashMap fileList) {
		return call(() -> {
			total.value = 0;
			for (Object o : pnList) {
				SMSFileInfo f = (SMSFileInfo) o;
				if (!Files.isRegularFile(volumePath(f.pnPath).resolve(name(f.pnName)))) {
					fileList.put(f.pnName, f.pnPath);
					total.value++;
				}
			}
		});
	}

	private int call(Op op) {
		try {
			if (dir == null)
				throw new Fail(NOT_CONNECTED, "Not connected to SMS");
			op.run();
			return 0;
		} catch (Fail e) {
			return fail(e.code, e.getMessage());
		} catch (NoSuchFileException e) {
			return fail(NOT_FOUND, "File not found: " + e.getFile());
		} catch (FileAlreadyExistsException e) {
			return fail(FILE_EXISTS, "File already exists: " + e.getFile());
		} catch (NGIMException e) {
			return fail(INVALID_DATA, e.getMessage());
		} catch (IOException | RuntimeException e) {
			return fail(IO_DEVICE, e.toString());
		}
	}

	private int fail(int code, String message) {
		m_errStr = message;
		return code;
	}

	/** Reads file.m_nSize bytes at file.m_nOffset into buf; a read ending at end of file is short. Returns the count. */
	private int read(CSMSFileStruct file, byte[] buf) throws IOException {
		try (FileChannel c = FileChannel.open(path(file))) {
			ByteBuffer b = ByteBuffer.wrap(buf, 0, file.m_nSize);
			while (b.hasRemaining() && c.read(b, file.m_nOffset + b.position()) >= 0)
				;
			return b.position();
		}
	}

	private byte[] window(CSMSFileStruct doc) throws IOException {
		byte[] b = new byte[doc.m_nSize];
		if (read(doc, b) < b.length)
			throw new Fail(HANDLE_EOF, "Document window ends past the end of " + path(doc));
		return b;
	}

	/** Open-mode high word, as Win32 dispositions: 1 create new (80 if it exists), 2 create or truncate, 3 open existing, otherwise open or create. */
	private static FileChannel openForWrite(Path p, int mode) throws IOException {
		Files.createDirectories(p.getParent());
		int disposition = mode >>> 16;
		return FileChannel.open(p, StandardOpenOption.WRITE,
				disposition == 1 ? StandardOpenOption.CREATE_NEW : disposition == 3 ? StandardOpenOption.WRITE : StandardOpenOption.CREATE,
				disposition == 2 ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.WRITE);
	}

	private Path path(CSMSFileStruct f) throws Fail {
		if (f.m_nOffset < 0 || f.m_nSize < 0)
			throw new Fail(INVALID_PARAMETER, "Negative offset or size");
		return path(f.m_sVolName, f.m_sFileName);
	}

	private Path path(String label, String file) throws Fail {
		Path p = dir.resolve(name(label));
		for (String part : String.valueOf(file).split("[\\\\/]+"))
			if (!part.isBlank())
				p = p.resolve(name(part));
		return p;
	}

	/** "SMS:<LABEL>\dir..." (or a bare label) to its folder. */
	private Path volumePath(String smsPath) throws Fail {
		String s = smsPath == null ? "" : smsPath.trim();
		if (s.regionMatches(true, 0, "SMS:", 0, 4))
			s = s.substring(4);
		int i = s.replace('/', '\\').indexOf('\\');
		return i < 0 ? path(s, "") : path(s.substring(0, i), s.substring(i));
	}

	private static String name(String s) throws Fail {
		s = s == null ? "" : s.trim();
		if (!s.matches("[^\\\\/:\\x00]+") || s.matches("\\.+"))
			throw new Fail(INVALID_PARAMETER, "Invalid SMS name '" + s + "'");
		return s;
	}
}
