package ISPack;

import static org.junit.jupiter.api.Assertions.*;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The example's path: connect, register a site, create a volume, add a document, read it back, get a page. */
class FirstStartTest extends ISTestBase {

	@Test
	void connectionToAHostThatIsNotThereIsRefused() {
		JPISException e = assertThrows(JPISException.class, () -> new CImageServer(null, "jts.invalid", (short) 1));
		assertNotEquals(0, e.m_nError);
	}

	@Test
	void documentGoesInAndComesBack() throws Exception {
		short site = homeSite(4001);
		assertTrue(smsFile(4001, "", "Site001.Reg").isFile());
		short volume = volume(site, "Volume1", "SMS:VOL1\\");
		assertTrue(smsFile(4001, "VOL1", "PN001000.001").isFile());

		File tif = tiff("doc.tif", 3);
		JPISIsIndex index = add(volume, tif);
		assertEquals(volume, index.m_sVolumeId);

		File back = tmp.resolve("back.tif").toFile();
		assertEquals(1, is.JPISGetDocInFile(CAB, index, "doc.tif", back.getPath(), new JPDBString()));
		assertArrayEquals(Files.readAllBytes(tif.toPath()), Files.readAllBytes(back.toPath()));

		ByteArrayOutputStream page = new ByteArrayOutputStream();
		assertEquals(1, is.JPISGetPage(CAB, index, "doc.tif", 2, page));
		assertEquals(120, tiffHeight(page.toByteArray()));
	}
}
