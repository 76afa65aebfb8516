/*
 * Tests adding documents to a catalog volume and reading them back through every entry point. It
 * covers the add forms, refused adds, an encrypted volume, whole reads to a file, to a stream and
 * from catalog attributes, byte ranges, and TIFF pages. Attr calls JPISGetDocattrib_MT once to
 * fill a set of holders, and the attribute-based read calls then take those holders as input. back
 * reads a document into a temp file and checks the return code, while smsFile reaches the storage
 * server's block files to check what is on disk.
 */
package ISPack;

import static org.junit.jupiter.api.Assertions.*;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.*;
import NSMS.CSMSRqstr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;


import org.junit.jupiter.api.Test;

/** Jobs 18-23: add documents, read them back whole, in part and by page. */
class DocumentsTest extends ISTestBase {
	/**
	 * The home site's storage port; block files are found under this number in the storage root.
	 */
	static final int SMS = 4001;

	/**
	 * One add entry point that fills the index it is given, so the loop can drive every form the
	 * same way.
	 */
	interface Adder {
		void add(short volume, File file, JPISIsIndex index) throws Exception;
	}

	/** The catalog's answer for one document, as JPISGetDocattrib_MT gives it. */
	class Attr {
		JPDBString site = new JPDBString(), path = new JPDBString(), remoteAdd = new JPDBString(), version = new JPDBString();
		JPDBInteger block = new JPDBInteger(), remote = new JPDBInteger(), offset = new JPDBInteger(), sql = new JPDBInteger(), size = new JPDBInteger();
		JPDBShort remotePort = new JPDBShort(), remoteSite = new JPDBShort(), docHeader = new JPDBShort(), blockHeader = new JPDBShort(), disk = new JPDBShort(), oldVolume = new JPDBShort();

		Attr(short siteId, JPISIsIndex ix) {
			// Every holder is filled by this single call; a result other than 1 fails the test at
			// construction.
			assertEquals(1, is.JPISGetDocattrib_MT(null, JTS, jtsPort, CAB, siteId, ix.m_sVolumeId, ix.m_nDocIndex, "", site, block, remotePort, remoteSite, docHeader, blockHeader, path, remoteAdd, version, disk, remote, offset, sql, size, oldVolume));
		}
	}

	static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * The file is returned whatever the code, but its bytes are meaningful only when result is 1.
	 */
	File back(String name, int result, JPISIsIndex ix) throws Exception {
		File f = tmp.resolve(name).toFile();
		assertEquals(result, is.JPISGetDocInFile(CAB, ix, "", f.getPath(), new JPDBString()));
		return f;
	}

	@Test
	void everyAddFormStoresTheFileAndFullBlocksMakeNewOnes() throws Exception {
		short site = homeSite(SMS);
		short vol = volume(site, "Volume1", "SMS:VOL1\\");
		JPDBInteger blk = new JPDBInteger(), off = new JPDBInteger();
		JPDBString path = new JPDBString(), name = new JPDBString(), homeAdd = new JPDBString();
		JPDBShort size = new JPDBShort(), home = new JPDBShort(), homePort = new JPDBShort();
		JPDBChar repType = new JPDBChar();
		JPDBRecoverDocData data = new JPDBRecoverDocData();
		// The five forms are: a JtsConnection, an IIOP address with factory and bean names, the
		// CPISDocumentTxn form with "T1", the one with "JTS", and the one that also fills the
		// block, path, offset, name, size, type and home-site holders declared above.
		Adder[] forms = {
			(v, f, x) -> assertEquals(1, is.JPISAddDocument_MT(new JtsConnection(JTS, jtsPort), null, (short) 0, CAB, v, f.getPath(), data, f.getName(), x)),
			(v, f, x) -> assertEquals(1, is.JPISAddDocument_MT("iiop://127.0.0.1:" + jtsPort, "ctx.Factory", "ISBean", CAB, v, f.getPath(), data, f.getName(), x)),
			(v, f, x) -> CPISDocumentTxn.AddDocument_MT(null, JTS, jtsPort, CAB, v, f.getPath(), data, f.getName(), x, "T1"),
			(v, f, x) -> CPISDocumentTxn.AddDocument_MT(null, JTS, jtsPort, CAB, v, f.getPath(), data, f.getName(), "JTS", x),
			(v, f, x) -> CPISDocumentTxn.AddDocument_MT(null, JTS, jtsPort, CAB, v, f.getPath(), data, f.getName(), x, blk, path, off, name, size, repType, home, homeAdd, homePort),
		};
		// 1 MB blocks take two documents of 400 KB: the third and fifth open blocks 1 and 2
		for (int k = 0; k < forms.length; k++) {
			// Sizes 400000 to 400004 give each file distinct content and length.
			File f = bytes("d" + k + ".tif", 400000 + k);
			JPISIsIndex ix = new JPISIsIndex();
			forms[k].add(vol, f, ix);
			assertEquals(vol, ix.m_sVolumeId);
			// Document indexes count from 1 in the order of adding.
			assertEquals(k + 1, ix.m_nDocIndex);
			assertArrayEquals(read(f), read(back("b" + k, 1, ix)));
			Attr a = new Attr(site, ix);
			// Integer division maps adds to blocks: k=0,1 to block 0, k=2,3 to block 1 and k=4 to
			// block 2.
			assertEquals(k / 2, a.block.value);
			assertEquals(f.length(), a.size.value);
		}
		// Block 2's file is PN001002, following PN001000 for block 0.
		assertTrue(smsFile(SMS, "VOL1", "PN001002.001").isFile());
		JPISIsIndex last = new JPISIsIndex();
		last.m_sVolumeId = vol;
		// Document 5 is the last add, the one made by the form that fills the holders.
		last.m_nDocIndex = 5;
		Attr a = new Attr(site, last);
		// The fifth form's holders must agree with the catalog: block 2, the volume path, the same
		// offset, name "Volume1", size holder 1, type 'L', and the home site's id, address and
		// port; row joins the values so a mismatch shows them all.
		assertEquals(row(2, "SMS:VOL1\\", a.offset.value, "Volume1", 1, 'L', site, "127.0.0.1", SMS),
				row(blk.value, path.value, off.value, name.value, size.value, repType.value, home.value, homeAdd.value, homePort.value));
	}

	static String row(Object... o) {
		return Arrays.toString(o);
	}

	@Test
	void addMistakesAreRefused() throws Exception {
		short vol = volume(homeSite(SMS), "Volume1", "SMS:VOL1\\");
		File f = bytes("a.tif", 1000);
		// AddDocument1_MT wraps its own refusals as -1000 and keeps their text
		assertEquals(-1000, is.JPISAddDocument_MT(null, JTS, jtsPort, CAB, vol, "", new JPDBRecoverDocData(), "a.tif", new JPISIsIndex()));
		// The empty path sits between the colon and "not found", hence the two spaces in the
		// message.
		JPISException e = assertThrows(JPISException.class, () -> CPISDocumentTxn.AddDocument_MT(null, JTS, jtsPort, CAB, vol, "", new JPDBRecoverDocData(), "a.tif", new JPISIsIndex()));
		assertTrue(e.m_strMsg.contains("Specified File :  not found"), e.m_strMsg);
		// No volume 9 was ever created.
		e = assertThrows(JPISException.class, () -> CPISDocumentTxn.AddDocument_MT(null, JTS, jtsPort, CAB, (short) 9, f.getPath(), new JPDBRecoverDocData(), "a.tif", new JPISIsIndex()));
		assertTrue(e.m_strMsg.contains("Volume 9 does not exist"), e.m_strMsg);
		// the retired calls answer -6001 and add nothing
		assertEquals(-6001, is.JPISAddDoc(CAB, vol, f.getPath(), new JPDBRecoverDocData(), "a.tif", new JPISIsIndex(), new JPDBInteger(), new Vector()));
		assertEquals(-6001, is.JPISAddDocFromBuffer(CAB, vol, read(f), new JPDBRecoverDocData(), "a.tif", new JPISIsIndex(), new JPDBInteger(), new Vector()));
		JPISIsIndex first = new JPISIsIndex();
		first.m_sVolumeId = vol;
		first.m_nDocIndex = 1;
		// Before any successful add, index 1 reads as 60005.
		back("none", 60005, first);
		JPISIsIndex ix = add(vol, f);
		// The refused and retired calls took no index, so the first real add still gets 1.
		assertEquals(1, ix.m_nDocIndex);
		assertEquals(-6001, is.JPISAddAnnotationBuffer(CAB, ix, new byte[] { 1, 2, 3 }));
		// The refused annotation call leaves the stored bytes as they were.
		assertArrayEquals(read(f), read(back("b", 1, ix)));
	}

	@Test
	void encryptedVolumeKeepsCipherAndGivesPlainBack() throws Exception {
		short site = homeSite(SMS);
		JPDBShort vol = new JPDBShort();
		// A volume created with 'Y' and "AES", stored under label SEC.
		CPISVolumeTxn.CreateVolume_MT(null, JTS, jtsPort, CAB, site, "Secret", (short) 1, "SMS:SEC\\", 'L', 'Y', "AES", vol);
		File t = tiff("t.tif", 3);
		JPISIsIndex ix = add(vol.value, t);
		// ISO-8859-1 maps each byte to one char, so contains works as a byte-run search.
		String stored = new String(read(smsFile(SMS, "SEC", "PN001000.001")), "ISO-8859-1");
		assertFalse(stored.contains(new String(read(t), "ISO-8859-1")));
		File f = tmp.resolve("plain.tif").toFile();
		assertEquals(1, is.JPISGetDocInFile_MT(null, JTS, jtsPort, CAB, site, vol.value, ix.m_nDocIndex, "", f.getPath(), new JPDBString()));
		assertArrayEquals(read(t), read(f));
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		assertEquals(1, is.JPISGetPage_MT(null, JTS, jtsPort, CAB, site, vol.value, ix.m_nDocIndex, "t.tif", 2, page));
		// Page 2 of the generated TIFF is 100 + 10 * 2 = 120 pixels high.
		assertEquals("120", heights(page.toByteArray()));
	}

	@Test
	void documentComesBackThroughEveryGetForm() throws Exception {
		short site = homeSite(SMS);
		short vol = volume(site, "Volume1", "SMS:VOL1\\");
		// This first document makes the tested one start past offset 0 in block 0.
		add(vol, bytes("first.tif", 500));
		File f = bytes("doc.tif", 3000);
		JPISIsIndex ix = add(vol, f);
		byte[] in = read(f);

		File out = tmp.resolve("out").toFile();
		assertEquals(1, is.JPISGetDocInFile_MT(null, JTS, jtsPort, CAB, site, vol, ix.m_nDocIndex, "", out.getPath(), new JPDBString()));
		assertArrayEquals(in, read(out));
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		JPDBString siteName = new JPDBString();
		// The stream form also reports which site served the document.
		assertEquals(1, is.JPISGetDocInFile_MT(new JtsConnection(JTS, jtsPort), null, (short) 0, CAB, site, vol, ix.m_nDocIndex, "", s, siteName));
		assertArrayEquals(in, s.toByteArray());
		assertEquals("Home", siteName.value);

		Attr a = new Attr(site, ix);
		assertEquals(row("Home", 0, "SMS:VOL1\\", 3000, 0), row(a.site.value, a.block.value, a.path.value, a.size.value, a.remote.value));
		// Within the block file the document's data starts after its header: at offset plus
		// docHeader sits the document's first byte.
		assertEquals(read(smsFile(SMS, "VOL1", "PN001000.001"))[a.offset.value + a.docHeader.value], in[0]);
		s = new ByteArrayOutputStream();
		// This read runs from the attribute holders alone, without cabinet or site.
		assertEquals(1, is.JPISGetDocInFile_MT(vol, s, a.block, a.remotePort, a.remoteSite, a.path, a.remoteAdd, a.version, a.disk, a.offset, a.docHeader, a.size, a.oldVolume, ix.m_nDocIndex));
		assertArrayEquals(in, s.toByteArray());
		// Attributes are fetched again instead of reusing those handed to the previous call.
		a = new Attr(site, ix);
		s = new ByteArrayOutputStream();
		CPISDocumentTxn.GetDocInFile_MT(vol, CAB, s, a.block, a.remotePort, a.remoteSite, a.path, a.remoteAdd, a.version, a.disk, a.offset, a.docHeader, a.size, a.oldVolume, ix.m_nDocIndex);
		assertArrayEquals(in, s.toByteArray());

		// a document that isn't there, and a deleted one
		JPISIsIndex none = new JPISIsIndex();
		none.m_sVolumeId = vol;
		// Only two documents exist, so index 9 was never added.
		none.m_nDocIndex = 9;
		back("none", 60005, none);
		assertEquals(1, is.JPISDeleteDoc(CAB, ix));
		back("deleted", 60005, ix);
		// After deletion the direct read answers 60005 and the transaction-server read answers
		// -1000.
		assertEquals(-1000, is.JPISGetDocInFile_MT(null, JTS, jtsPort, CAB, site, vol, ix.m_nDocIndex, "", out.getPath(), new JPDBString()));
	}

	@Test
	void partOfADocument() throws Exception {
		short site = homeSite(SMS);
		File f = bytes("doc.tif", 2000);
		JPISIsIndex ix = add(volume(site, "Volume1", "SMS:VOL1\\"), f);
		File part = tmp.resolve("part").toFile();
		// Offset 100 and length 200 cover bytes 100 to 299, hence copyOfRange up to the exclusive
		// end 300.
		assertEquals(1, is.JPISGetDocPartial(CAB, ix, "", 100, 200, part.getPath(), new JPDBString()));
		assertArrayEquals(Arrays.copyOfRange(read(f), 100, 300), read(part));

		JtsImgSrvr jts = new JtsImgSrvr(CImageServer.ISEncoding);
		jts.NGOConnectToServer(JTS, jtsPort, 0);
		CSMSRqstr sms = new CSMSRqstr();
		// The test opens its own transaction and storage connections in the image server's
		// encoding; Connect answers 0 here.
		assertEquals(0, sms.Connect(JTS, (short) SMS, CImageServer.ISEncoding, 1000, 100, 1, false));
		JPDBString siteName = new JPDBString();
		// Ten bytes from 1990 end exactly at the 2000-byte size.
		CPISDocumentTxn.GetDocPartial_MT(CAB, ix, "", 1990, 10, part.getPath(), jts, sms, site, false, null, siteName);
		assertArrayEquals(Arrays.copyOfRange(read(f), 1990, 2000), read(part));
		assertEquals("Home", siteName.value);

		// 1990 + 11 = 2001 reaches one byte past the end: the direct form answers -6011 and the
		// connection form throws.
		assertEquals(-6011, is.JPISGetDocPartial(CAB, ix, "", 1990, 11, part.getPath(), new JPDBString()));
		assertThrows(JPISException.class, () -> CPISDocumentTxn.GetDocPartial_MT(CAB, ix, "", 1990, 11, tmp.resolve("p2").toString(), jts, sms, site, false, null, siteName));
	}

	@Test
	void pagesOfATiff() throws Exception {
		short site = homeSite(SMS);
		short vol = volume(site, "Volume1", "SMS:VOL1\\");
		JPISIsIndex ix = add(vol, tiff("t.tif", 3));
		int doc = ix.m_nDocIndex;
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		// Heights identify pages: page p is 100 + 10 * p pixels high, so page 3 gives 130.
		assertEquals(1, is.JPISGetPage(CAB, ix, "t.tif", 3, p));
		assertEquals("130", heights(p.toByteArray()));
		p = new ByteArrayOutputStream();
		assertEquals(1, is.JPISGetPage_MT(null, JTS, jtsPort, CAB, site, vol, doc, "t.tif", 2, p));
		assertEquals("120", heights(p.toByteArray()));
		p = new ByteArrayOutputStream();
		// This form also takes the format "tif".
		CPISDocumentTxn.GetPage_MT(new JtsConnection(JTS, jtsPort), null, (short) 0, CAB, site, vol, doc, "t.tif", 1, "tif", p);
		assertEquals("110", heights(p.toByteArray()));
		p = new ByteArrayOutputStream();
		// The range form returns pages 2 to 3 as a single two-page TIFF.
		CPISDocumentTxn.GetPage_MT(null, JTS, jtsPort, CAB, site, vol, doc, "t.tif", 2, 3, p);
		assertEquals("120,130", heights(p.toByteArray()));

		Attr a = new Attr(site, ix);
		p = new ByteArrayOutputStream();
		// The attribute-based page forms take the catalog holders in yet another order than the
		// read forms do.
		assertEquals(1, is.JPISGetPage_MT(vol, doc, 1, p, a.block, a.path, a.offset, a.size, a.remoteSite, a.remoteAdd, a.remotePort, a.version, a.docHeader, a.disk, a.oldVolume));
		assertEquals("110", heights(p.toByteArray()));
		a = new Attr(site, ix);
		p = new ByteArrayOutputStream();
		CPISDocumentTxn.GetPage_MT(vol, doc, 3, CAB, p, a.block, a.path, a.offset, a.size, a.remoteSite, a.remoteAdd, a.remotePort, a.version, a.docHeader, a.disk, a.oldVolume);
		assertEquals("130", heights(p.toByteArray()));
		a = new Attr(site, ix);
		p = new ByteArrayOutputStream();
		CPISDocumentTxn.GetPage_MT(vol, doc, 1, 2, CAB, p, a.block, a.path, a.offset, a.size, a.remoteSite, a.remoteAdd, a.remotePort, a.version, a.docHeader, a.disk, a.oldVolume);
		assertEquals("110,120", heights(p.toByteArray()));

		// Page 0 answers -6001 directly and -1000 through the transaction server.
		assertEquals(-6001, is.JPISGetPage(CAB, ix, "t.tif", 0, p));
		assertEquals(-1000, is.JPISGetPage_MT(null, JTS, jtsPort, CAB, site, vol, doc, "t.tif", 0, p));
		assertEquals(1, is.JPISDeleteDoc(CAB, ix));
		// After deletion a page request answers 60005, as whole reads do.
		assertEquals(60005, is.JPISGetPage(CAB, ix, "t.tif", 1, p));
	}
}
