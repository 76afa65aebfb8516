package ISPack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets a catalog of its own (a new transaction server port), a fresh
 * storage root and a connected CImageServer.
 */
abstract class ISTestBase {
	static final String JTS = "127.0.0.1";
	static final String CAB = "TestCab";
	private static final AtomicInteger nextPort = new AtomicInteger(20000);

	@TempDir
	Path tmp;
	short jtsPort;
	CImageServer is;

	@BeforeEach
	void connect() throws Exception {
		System.setProperty("ispack.sms.root", tmp.resolve("SMSRoot").toString());
		jtsPort = (short) nextPort.getAndIncrement();
		is = new CImageServer(null, JTS, jtsPort);
	}

	@AfterEach
	void disconnect() {
		is.JPISUnRegisterConnection();
	}

	/** Registers a site on the storage server at smsPort. */
	short site(String name, int smsPort) {
		JPDBShort id = new JPDBShort();
		assertEquals(1, is.JPISRegisterSite(CAB, JTS, (short) smsPort, name, id));
		return id.value;
	}

	/** Registers a site and the connection to it. */
	short homeSite(int smsPort) {
		short id = site("Home", smsPort);
		assertEquals(1, is.JPISRegisterConnection(CAB, id));
		return id;
	}

	short volume(short homeSite, String name, String path) {
		JPDBShort id = new JPDBShort();
		assertEquals(1, is.JPISCreateVolume(CAB, homeSite, name, (short) 1, path, 'L', (short) 0, new Vector(), id));
		return id.value;
	}

	JPISIsIndex add(short volumeId, File file) {
		JPISIsIndex index = new JPISIsIndex();
		assertEquals(1, is.JPISAddDocument_MT(null, JTS, jtsPort, CAB, volumeId, file.getPath(), new JPDBRecoverDocData(), file.getName(), index));
		return index;
	}

	/** The document reads back through the API with the bytes of original. */
	void readsBack(JPISIsIndex index, File original) throws IOException {
		File back = tmp.resolve("back").toFile();
		assertEquals(1, is.JPISGetDocInFile(CAB, index, original.getName(), back.getPath(), new JPDBString()));
		assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(back.toPath()));
	}

	/** The file that the storage server at smsPort keeps under label and name. */
	File smsFile(int smsPort, String label, String name) {
		return tmp.resolve("SMSRoot").resolve("" + smsPort).resolve(label).resolve(name).toFile();
	}

	File bytes(String name, int size) throws IOException {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return Files.write(tmp.resolve(name), data).toFile();
	}

	/** A TIFF whose page p is 100 + 10 * p pixels high. */
	File tiff(String name, int pages) throws IOException {
		File file = tmp.resolve(name).toFile();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int p = 1; p <= pages; p++) {
				BufferedImage img = new BufferedImage(200, 100 + 10 * p, BufferedImage.TYPE_BYTE_BINARY);
				Graphics2D g = img.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 200, 200);
				g.setColor(Color.BLACK);
				g.drawString("Page " + p, 20, 50);
				g.dispose();
				ImageWriteParam param = writer.getDefaultWriteParam();
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType("CCITT T.6");
				writer.writeToSequence(new IIOImage(img, null, null), param);
			}
			writer.endWriteSequence();
		}
		return file;
	}

	/** Heights of the pages of a TIFF, e.g. "120,130". */
	static String heights(byte[] tiff) throws IOException {
		ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
		r.setInput(ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(tiff)));
		StringBuilder s = new StringBuilder();
		for (int p = 0; p < r.getNumImages(true); p++)
			s.append(p == 0 ? "" : ",").append(r.getHeight(p));
		return s.toString();
	}

	/** The PDF holds the one page that showed "Page page". */
	static void assertPdfPage(byte[] pdf, int page) throws IOException {
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			assertEquals(1, doc.getNumberOfPages());
			assertEquals("Page " + page, new PDFTextStripper().getText(doc).trim());
		}
	}

	/** A PDF whose page p shows "Page p". */
	File pdf(String name, int pages) throws IOException {
		File file = tmp.resolve(name).toFile();
		try (PDDocument doc = new PDDocument()) {
			for (int p = 1; p <= pages; p++) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
					text.beginText();
					text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
					text.newLineAtOffset(50, 700);
					text.showText("Page " + p);
					text.endText();
				}
			}
			doc.save(file);
		}
		return file;
	}

	/** Leaves the catalog for a fresh one (a new transaction server port); the storage root stays. */
	void freshCatalog() throws Exception {
		is.JPISUnRegisterConnection();
		jtsPort = (short) nextPort.getAndIncrement();
		is = new CImageServer(null, JTS, jtsPort);
	}
}
