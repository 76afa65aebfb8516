/*
 * Runs documents through their lifecycle against the per-test catalog and storage root that
 * ISTestBase sets up. The steps covered are pulling one page out of a PDF, deleting and salvaging,
 * copying to a second site (automatically or by explicit replication calls), deleting lists of
 * documents, and encrypting and decrypting files. After each step docsOn reads the catalog's count
 * of copies on a site, and holds searches a storage server's block file for a document's raw
 * bytes, so both the catalog and the disk are checked. twoSites builds the two-site volume that
 * the replica tests share.
 */
package ISPack;

import static org.junit.jupiter.api.Assertions.*;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISReplicaSiteList;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import NSMS.CSMSRqstr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Jobs 24-29: PDF pages, delete and salvage, copies on a second site, deleting lists, encrypting files. */
class DocumentLifecycleTest extends ISTestBase {

	/** Documents of the volume having a copy on the site, as the catalog counts them. */
	int docsOn(short volume, short site) {
		// The report fills this holder; asserting a result of 1 first makes a failed report fail
		// the test instead of returning a stale count.
		JPDBInteger sum = new JPDBInteger();
		assertEquals(1, is.JPISGetDataReport(CAB, volume, site, sum));
		return sum.value;
	}

	/** True when the storage server's file holds the bytes of the document. */
	static boolean holds(File block, File doc) throws Exception {
		// getBinaryStartIndex searches from offset 0, and any non-negative index means the
		// document's bytes occur contiguously in the block file, which only a plain stored copy
		// satisfies.
		return CPISGeneral.getBinaryStartIndex(Files.readAllBytes(block.toPath()), Files.readAllBytes(doc.toPath()), 0) >= 0;
	}

	@Test
	void pdfPageIsThePageAsked() throws Exception {
		short site = homeSite(4001), volume = volume(site, "Volume1", "SMS:VOL1\\");
		// Three pages, where page p shows the text "Page p".
		JPISIsIndex index = add(volume, pdf("doc.pdf", 3));
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// Pages count from 1: asking for 2 must yield a one-page PDF that shows "Page 2".
		CPISDocumentTxn.GetPdfPage_MT(null, JTS, jtsPort, CAB, site, volume, index.m_nDocIndex, "doc.pdf", 2, page);
		assertPdfPage(page.toByteArray(), 2);
		// Page 0 is refused by exception; only its message is checked, so the reused stream does
		// not matter.
		JPISException e = assertThrows(JPISException.class, () -> CPISDocumentTxn.GetPdfPage_MT(null, JTS, jtsPort, CAB, site, volume, index.m_nDocIndex, "doc.pdf", 0, page));
		assertTrue(e.m_strMsg.contains("greater than 0"), e.m_strMsg);
	}

	@Test
	void deletedDocumentIsGoneUntilSalvaged() throws Exception {
		short site = homeSite(4001), volume = volume(site, "Volume1", "SMS:VOL1\\");
		// The second document keeps the volume non-empty, so a count of 1 after the first delete
		// shows that only the deleted document left the catalog.
		File tif = tiff("doc.tif", 1), other = bytes("other.tif", 3000);
		JPISIsIndex index = add(volume, tif), second = add(volume, other);

		assertEquals(1, is.JPISDeleteDoc(CAB, index));
		assertEquals(1, docsOn(volume, site));
		// A deleted document reads and deletes as 60005; after salvage it reads back byte for
		// byte, and a second salvage of the live document answers 60009.
		assertEquals(60005, is.JPISGetDocInFile(CAB, index, "doc.tif", tmp.resolve("x").toString(), new JPDBString()));
		assertEquals(60005, is.JPISDeleteDoc(CAB, index));
		assertEquals(1, is.JPISSalvageDoc(CAB, index));
		readsBack(index, tif);
		assertEquals(60009, is.JPISSalvageDoc(CAB, index));

		// The transaction-server forms repeat the cycle but answer a repeated delete or salvage
		// with -1000, not 60005 or 60009.
		assertEquals(1, is.JPISDeleteDoc_MT(null, JTS, jtsPort, CAB, second));
		assertEquals(1, docsOn(volume, site));
		assertEquals(-1000, is.JPISDeleteDoc_MT(null, JTS, jtsPort, CAB, second));
		assertEquals(1, is.JPISSalvageDoc_MT(null, JTS, jtsPort, CAB, second));
		readsBack(second, other);
		assertEquals(-1000, is.JPISSalvageDoc_MT(null, JTS, jtsPort, CAB, second));
	}

	/** Home site on storage port 4001 (connected), a second site on 4002 and a volume with that site as replica site. */
	short[] twoSites(char repType) {
		// Only the home site gets a registered connection; the remote site is just registered, on
		// storage port 4002.
		short home = homeSite(4001), remote = site("Remote", 4002);
		JPISReplicaSiteList rep = new JPISReplicaSiteList();
		rep.m_sReplicaSite = remote;
		rep.m_strReplicaPath = "SMS:VOL2\\";
		JPDBShort volume = new JPDBShort();
		// The volume's replica list holds one entry, the remote site with path SMS:VOL2\, and
		// repType passes straight through ('A' and 'L' in the tests below).
		assertEquals(1, is.JPISCreateVolume(CAB, home, "Volume1", (short) 1, "SMS:VOL1\\", repType, (short) 1, new Vector(List.of(rep)), volume));
		// The order is fixed: callers read s[0] as home, s[1] as remote and s[2] as the volume.
		return new short[] {home, remote, volume.value};
	}

	@Test
	void documentAddedToAutoReplicatedVolumeIsCopiedAndCanBeDeletedThere() throws Exception {
		short[] s = twoSites('A');
		File tif = tiff("doc.tif", 2);
		JPISIsIndex index = add(s[2], tif);
		// With type 'A' the add alone puts a copy in the remote block file PN001000.002 under VOL2
		// on port 4002.
		assertTrue(holds(smsFile(4002, "VOL2", "PN001000.002"), tif));
		assertEquals(1, docsOn(s[2], s[1]));
		// a document too big for the rest of the block: the replica site gets a new block too
		File big = bytes("big.tif", 1_100_000);
		add(s[2], big);
		// The remote side's next block is named PN001001.002, one past the first, and the catalog
		// now counts two remote copies.
		assertTrue(holds(smsFile(4002, "VOL2", "PN001001.002"), big));
		assertEquals(2, docsOn(s[2], s[1]));

		// Removing the remote copy of the first document leaves home untouched: the remote count
		// drops to 1 and the home count stays 2.
		CPISDocumentTxn.DeleteDocFromRemoteSite_MT(null, JTS, jtsPort, CAB, index, s[1]);
		assertEquals(1, docsOn(s[2], s[1]));
		assertEquals(2, docsOn(s[2], s[0]));
		JPDBString from = new JPDBString();
		// Asking the remote site still succeeds, but the from holder shows that "Home" served the
		// document.
		assertEquals(1, is.JPISGetDocInFile_MT(null, JTS, jtsPort, CAB, s[1], s[2], index.m_nDocIndex, "doc.tif", tmp.resolve("back").toString(), from));
		assertEquals("Home", from.value);
		// A second remote delete throws, and so does naming the home site as the remote site.
		assertThrows(JPISException.class, () -> CPISDocumentTxn.DeleteDocFromRemoteSite_MT(null, JTS, jtsPort, CAB, index, s[1]));
		assertThrows(JPISException.class, () -> CPISDocumentTxn.DeleteDocFromRemoteSite_MT(null, JTS, jtsPort, CAB, index, s[0]));
	}

	@Test
	void replicationCallsCopyTheDocumentToTheReplicaSite() throws Exception {
		short[] s = twoSites('L');
		short remote = s[1], volume = s[2];
		// Each random file has a different size, and bytes seeds its generator with the size, so
		// no two documents share content.
		File[] files = {tiff("a.tif", 1), bytes("b.tif", 5000), bytes("c.tif", 7000), bytes("d.tif", 9000)};
		JPISIsIndex[] idx = new JPISIsIndex[files.length];
		for (int i = 0; i < files.length; i++)
			idx[i] = add(volume, files[i]);
		// A type 'L' volume copies nothing on add.
		assertEquals(0, docsOn(volume, remote));

		// The short forms without the trailing int and holders copy nothing: the direct call
		// answers -6001 and the two CPISDocumentTxn forms throw.
		assertEquals(-6001, is.JPISReplicateDoc(CAB, idx[0], remote, new JPDBString()));
		assertThrows(JPISException.class, () -> CPISDocumentTxn.ReplicateDocument(CAB, idx[0], remote, new JPDBString()));
		assertThrows(JPISException.class, () -> CPISDocumentTxn.ReplicateDocumentWithConnection(CAB, idx[0], remote, new CSMSRqstr(), new JPDBString()));

		// Each document is copied by a different form: by its own connection, through a storage
		// connection to 4002 opened by the test, by naming both storage ports, and by handing over
		// open transaction and storage connections.
		CPISDocumentTxn.ReplicateDocument(CAB, idx[0], remote, 1, new JPDBString(), new JPDBInteger(), new JPDBShort());
		CSMSRqstr sms = new CSMSRqstr();
		CPISIOInterface.ISConnectToRemoteSMS(sms, JTS, (short) 4002);
		CPISDocumentTxn.ReplicateDocumentWithConnection(CAB, idx[1], remote, sms, 1, new JPDBString(), new JPDBInteger(), new JPDBShort());
		CPISDocumentTxn.ReplicateDocument_MT(null, JTS, jtsPort, null, JTS, (short) 4001, null, JTS, (short) 4002, CAB, idx[2], remote, 1, false, null, new JPDBString(), new JPDBInteger(), new JPDBShort());
		JtsImgSrvr jts = new JtsImgSrvr("UTF-8");
		jts.NGOConnectToServer(JTS, jtsPort, 0);
		CPISDocumentTxn.ReplicateDocument_MT(null, JTS, (short) 4001, null, (short) 0, jts, sms, null, (short) 0, CAB, idx[3], remote, 1, false, null, new JPDBString(), new JPDBInteger(), new JPDBShort());
		// Both connections are closed only after the last call that uses them.
		jts.NGOCloseConnection();
		CPISIOInterface.ISDisconnectFromRemoteSMS(sms);
		assertEquals(4, docsOn(volume, remote));
		for (int i = 0; i < files.length; i++) {
			// All four copies land in the first remote block file.
			assertTrue(holds(smsFile(4002, "VOL2", "PN001000.002"), files[i]), files[i].getName());
			File back = tmp.resolve("back").toFile();
			JPDBString from = new JPDBString();
			// Reads from the remote site must be served by "Remote" and match the original bytes.
			assertEquals(1, is.JPISGetDocInFile_MT(null, JTS, jtsPort, CAB, remote, volume, idx[i].m_nDocIndex, files[i].getName(), back.getPath(), from));
			assertEquals("Remote", from.value);
			assertArrayEquals(Files.readAllBytes(files[i].toPath()), Files.readAllBytes(back.toPath()));
		}
		// Replicating a document that already has a remote copy throws.
		assertThrows(JPISException.class, () -> CPISDocumentTxn.ReplicateDocument(CAB, idx[0], remote, 1, new JPDBString(), new JPDBInteger(), new JPDBShort()));
	}

	@Test
	void documentListIsDeletedWhole() throws Exception {
		short site = homeSite(4001), volume = volume(site, "Volume1", "SMS:VOL1\\");
		JPISIsIndex a = add(volume, bytes("a.tif", 1000)), b = add(volume, bytes("b.tif", 2000)), c = add(volume, bytes("c.tif", 3000)), d = add(volume, bytes("d.tif", 4000));
		// The count argument 2 matches the list's size, and both documents go.
		assertEquals(1, is.JPISDeleteDocumentList(CAB, 2, new Vector(List.of(a, b))));
		assertEquals(2, docsOn(volume, site));
		assertEquals(-6001, is.JPISDeleteDocumentList(CAB, 3, new Vector(List.of(c, d))));
		// c is live but a was already deleted; the count stays 2, so a list with one bad entry
		// removes none of its entries.
		assertEquals(60005, is.JPISDeleteDocumentList(CAB, 2, new Vector(List.of(c, a))));
		assertEquals(2, docsOn(volume, site));
		// The report-transaction form removes c and d, leaving the volume empty.
		CPISReportTxn.DeleteDocumentList_MT(null, JTS, jtsPort, CAB, 2, new Vector(List.of(c, d)));
		assertEquals(0, docsOn(volume, site));
	}

	@Test
	void encryptedFileDecryptsWithItsKeyOnly() throws Exception {
		File plain = bytes("plain.tif", 5000);
		// Both keys are Base64 of sixteen ASCII bytes and differ only in byte order.
		String key = Base64.getEncoder().encodeToString("0123456789abcdef".getBytes()), wrong = Base64.getEncoder().encodeToString("fedcba9876543210".getBytes());
		String enc = tmp.resolve("enc").toString(), dec = tmp.resolve("dec").toString(), bad = tmp.resolve("bad").toString();
		CPISSecureTxn.EncryptDoc_MT(plain.getPath(), "AES", key, enc);
		// The cipher file must not contain the plaintext as a byte run.
		assertFalse(holds(new File(enc), plain));
		CPISSecureTxn.DecryptDoc_MT(enc, "AES", key, dec);
		assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(new File(dec).toPath()));
		assertThrows(JPISException.class, () -> CPISSecureTxn.DecryptDoc_MT(enc, "AES", wrong, bad));
		// holds reads bad, so the test relies on the failed decrypt still leaving a file there,
		// one without the plaintext in it.
		assertFalse(holds(new File(bad), plain));
	}
}
