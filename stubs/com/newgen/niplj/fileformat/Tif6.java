// Stand-in for the imaging library's TIFF page tools, on the JDK's javax.imageio TIFF plugin.
// Pages are written with the metadata read from the source, which keeps their compression and resolution.
package com.newgen.niplj.fileformat;

import com.newgen.niplj.generic.NGIMException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class Tif6 {
	public static void retrieveTif6Page(String tiffFile, int pageNo, ByteArrayOutputStream out)
			throws NGIMException, IllegalAccessException, IOException {
		writePages(readPages(new FileImageInputStream(new File(tiffFile)), pageNo, pageNo), out);
	}

	public static void appendTif6IntoTif6(String srcTiff, String destTiff) throws NGIMException, IOException {
		List<IIOImage> pages = readPages(new FileImageInputStream(new File(destTiff)), 1, -1);
		pages.addAll(readPages(new FileImageInputStream(new File(srcTiff)), 1, -1));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writePages(pages, out);
		Files.write(new File(destTiff).toPath(), out.toByteArray());
	}

	/** Reads pages first..last (1-based, last -1 = to the end) of the TIFF in {@code in}, and closes it. */
	public static List<IIOImage> readPages(ImageInputStream in, int first, int last) throws NGIMException, IOException {
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		try (in) {
			reader.setInput(in);
			int n = reader.getNumImages(true);
			if (last == -1)
				last = n;
			if (first < 1 || first > last || last > n)
				throw new NGIMException("Pages " + first + ".." + last + " are not in a TIFF of " + n + " pages");
			List<IIOImage> pages = new ArrayList<>();
			for (int i = first - 1; i < last; i++)
				pages.add(reader.readAll(i, null));
			return pages;
		} finally {
			reader.dispose();
		}
	}

	/** Writes the pages as one TIFF, each with its own metadata (compression, resolution). */
	public static void writePages(List<IIOImage> pages, OutputStream out) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream os = new MemoryCacheImageOutputStream(out)) {
			writer.setOutput(os);
			writer.prepareWriteSequence(null);
			for (IIOImage page : pages)
				writer.writeToSequence(page, null);
			writer.endWriteSequence();
		} finally {
			writer.dispose();
		}
	}
}
