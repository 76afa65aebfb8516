// Stand-in for the imaging library's PDF page extraction, on PDFBox.
package com.newgen.niplj.codec.jbig2;

import com.newgen.niplj.generic.NGIMException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfUtils {
	/** Writes page pageNo (1-based) of the PDF held in bytes [offset, offset+size) of file into out as a one-page PDF. */
	public static void RetrieveISPagePDF(String file, int offset, int size, int pageNo, ByteArrayOutputStream out, int flag)
			throws NGIMException, IllegalAccessException, IOException {
		byte[] pdf = new byte[size];
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			f.seek(offset);
			f.readFully(pdf);
		}
		writePage(pdf, pageNo, out);
	}

	public static void writePage(byte[] pdf, int pageNo, OutputStream out) throws NGIMException, IOException {
		try (PDDocument src = Loader.loadPDF(pdf); PDDocument dest = new PDDocument()) {
			int n = src.getNumberOfPages();
			if (pageNo < 1 || pageNo > n)
				throw new NGIMException("Page " + pageNo + " is not in a PDF of " + n + " pages");
			dest.importPage(src.getPage(pageNo - 1));
			dest.save(out);
		}
	}
}
