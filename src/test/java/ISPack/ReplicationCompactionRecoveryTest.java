/*
 * Tests replication of a whole volume and of single blocks to a replica site, compaction of blocks
 * and whole volumes after deletions, and recovery of a site and of a volume block into a fresh
 * catalog. Each test builds sites, a volume and documents through inherited helpers, runs the
 * operation through the status-returning calls and the _MT forms, and then checks both the status
 * and the block files on disk. The helpers read a block file as a block header followed by, for
 * each document, a document header and then the document's bytes. Expected offsets and lengths are
 * therefore sums of BLOCK_HEADER, DOC_HEADER and file sizes. Replication is also checked through
 * the text appended to the replication log after a recorded length.
 */
package ISPack;

import static org.junit.jupiter.api.Assertions.*;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISAddress;
import Jdts.DataObject.JPDBISIdPath;
import Jdts.DataObject.JPDBISReplicateDoc;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Replication, compaction and recovery of volumes and volume blocks, from the API to the storage stand-ins. */
class ReplicationCompactionRecoveryTest extends ISTestBase {
	/**
	 * Sizes in bytes of the header at the start of a block file and of the header before each
	 * document's bytes; every offset and length these tests expect is built from these two and the
	 * file sizes.
	 */
	static final int BLOCK_HEADER = 433, DOC_HEADER = 965;
	/**
	 * Relative path, resolved against the working directory; tests record its length before an
	 * operation and then search only the text appended after it.
	 */
	static final File REP_LOG = new File("ISLogs/Replication.log");

	/** Bytes of a block file from offset on. */
	static byte[] read(File block, long offset, int size) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(block, "r")) {
			byte[] b = new byte[size];
			f.seek(offset);
			// readFully throws EOFException when fewer than size bytes remain past offset, so a
			// block that is too short fails the test instead of yielding a partly filled array.
			f.readFully(b);
			return b;
		}
	}

	/** Each file is in the replica's block 0, one after the other, and reads back from the replica site. */
	void assertOnReplica(short vol, short rep, File block, File... files) throws Exception {
		// Records are expected back to back from the end of the block header, in the order given:
		// with a 100-byte first file, its data starts at 433 + 965 = 1398 and the next record
		// starts at 1498.
		long offset = BLOCK_HEADER;
		for (int i = 0; i < files.length; i++) {
			byte[] data = Files.readAllBytes(files[i].toPath());
			assertArrayEquals(data, read(block, offset + DOC_HEADER, data.length));
			offset += DOC_HEADER + data.length;
			File back = tmp.resolve("back" + i).toFile();
			JPDBString site = new JPDBString();
			// Document index i + 1 assumes the files were added in this order, as indexes 1, 2, 3;
			// the site out-parameter reports where the copy was read from, which must be the
			// replica.
			assertEquals(1, is.JPISGetDocInFile_MT(null, JTS, jtsPort, CAB, rep, vol, i + 1, files[i].getName(), back.getPath(), site));
			assertEquals("Replica", site.value);
			assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		}
		// The block must end right after the last document, so the replication appended nothing
		// beyond the expected records.
		assertEquals(offset, block.length());
		JPDBShort home = new JPDBShort();
		JPDBInteger onHome = new JPDBInteger(), reps = new JPDBInteger(), sum = new JPDBInteger();
		Vector stat = new Vector();
		// The expected status is home site 1, every file counted on the home site, one replica
		// site, and a first status entry for the replica that reports every file as replicated.
		assertEquals(1, is.JPISGetVolumeReplicationStatus(CAB, vol, home, onHome, reps, stat));
		JPDBISReplicateDoc r = (JPDBISReplicateDoc) stat.get(0);
		assertEquals(List.of(1, files.length, 1, (int) rep, files.length), List.of((int) home.value, onHome.value, reps.value, (int) r.m_nSiteId, r.m_nDocsReplicated));
		// The replicated size is the sum of the file lengths alone, with no header bytes counted.
		assertEquals(Arrays.stream(files).mapToLong(File::length).sum(), r.m_nSumDocSize);
		// The data report for the replica site must count exactly the documents copied there.
		assertEquals(1, is.JPISGetDataReport(CAB, vol, rep, sum));
		assertEquals(files.length, sum.value);
	}

	/** Document docIndex of the volume reads back through the API as the file's bytes. */
	void assertReadsBack(short vol, int docIndex, File file) throws Exception {
		JPISIsIndex index = new JPISIsIndex();
		index.m_sVolumeId = vol;
		index.m_nDocIndex = docIndex;
		readsBack(index, file);
	}

	/**
	 * Text appended to the replication log since it was length bytes long, decoded as UTF-8; if
	 * the log is now shorter than length, the String constructor throws IndexOutOfBoundsException.
	 */
	String logSince(long length) throws Exception {
		byte[] all = Files.readAllBytes(REP_LOG.toPath());
		return new String(all, (int) length, (int) (all.length - length), StandardCharsets.UTF_8);
	}

	@Test
	void volumeAndBlockAreReplicated() throws Exception {
		short home = homeSite(4101), rep = site("Replica", 4102);
		short vol = volume(home, "Vol", "SMS:VOL1\\");
		File a = tiff("a.tif", 2), b = bytes("b.tif", 5000), c = pdf("c.pdf", 1);
		add(vol, a);
		add(vol, b);
		assertEquals(1, is.JPISAddSiteForVolReplication(CAB, vol, rep, "SMS:REP1\\"));
		// The calls without the lock-holder arguments return -6001 for this volume; the copy below
		// is made by the form that takes the process id and the lock out-parameters.
		assertEquals(-6001, is.JPISReplicateVolume(CAB, vol, rep));
		assertEquals(-6001, is.JPISReplicateVolumeBlock(CAB, vol, rep, 0));
		// Taken just before the replication, so the log checks below see only the messages of this
		// run.
		long logLength = REP_LOG.length();
		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort procId = new JPDBShort();
		assertEquals(1, is.JPISReplicateVolume(CAB, vol, rep, 7, lockBy, procId));
		// Block 0 of the replica, under label REP1 from the replication path, on the storage
		// server at port 4102.
		File block = smsFile(4102, "REP1", "PN001000.002");
		assertOnReplica(vol, rep, block, a, b);
		String log = logSince(logLength);
		assertTrue(log.contains("Document Index: 2 Replicated successfully."), log);
		assertTrue(log.contains("Number of Documents Replicated in this Replication activity :2"), log);

		// The third document is added only after the volume was replicated; replicating block 0
		// again must append c after a and b, which must stay at their offsets.
		add(vol, c);
		logLength = REP_LOG.length();
		assertEquals(1, is.JPISReplicateVolumeBlock(CAB, vol, rep, 0, 7, lockBy, procId));
		assertOnReplica(vol, rep, block, a, b, c);
		log = logSince(logLength);
		// The block replication log names the volume's home site by the JTS address.
		assertTrue(log.contains("Volume's Home Site is " + JTS) && log.contains("VolBlock 0 replication complete."), log);
	}

	@Test
	void volumeAndBlockAreReplicatedByTheMTForms() throws Exception {
		short home = homeSite(4111), rep = site("Replica", 4112);
		short vol = volume(home, "Vol", "SMS:VOL1\\");
		File a = tiff("a.tif", 1), b = bytes("b.tif", 3000);
		add(vol, a);
		assertEquals(1, is.JPISAddSiteForVolReplication(CAB, vol, rep, "SMS:REP1\\"));
		long logLength = REP_LOG.length();
		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort procId = new JPDBShort();
		// The _MT forms throw JPISException on failure rather than returning a status, so reaching
		// the next line means the replication succeeded.
		CPISVolumeTxn.ReplicateVolume_MT(null, JTS, jtsPort, CAB, vol, rep, 7, lockBy, procId);
		File block = smsFile(4112, "REP1", "PN001000.002");
		assertOnReplica(vol, rep, block, a);
		// The _MT volume replication logs a "Total Number" line, here counting the single document
		// a.
		assertTrue(logSince(logLength).contains("Total Number of Documents Replicated in this Replication activity :1"));
		add(vol, b);
		// Block 0 is replicated again after b is added, so the replica block must now hold a and
		// then b.
		CPISVolumeTxn.ReplicateVolumeBlock_MT(null, JTS, jtsPort, CAB, vol, rep, 0, 7, lockBy, procId);
		assertOnReplica(vol, rep, block, a, b);
	}

	@Test
	void replicationAndCompactionOfABlockLockedByAnotherProcessAreRefused() throws Exception {
		short home = homeSite(4121), rep = site("Replica", 4122);
		short vol = volume(home, "Vol", "SMS:VOL1\\");
		// The block keeps the records of the deleted documents, so compaction would have bytes to
		// remove if it ran.
		fillAndDelete(vol);
		File block = smsFile(4121, "VOL1", "PN001000.001");
		// Length recorded before any attempt, to prove at the end that the refused compaction left
		// the block as it was.
		long before = block.length();
		assertEquals(1, is.JPISAddSiteForVolReplication(CAB, vol, rep, "SMS:REP1\\"));
		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort procId = new JPDBShort();
		// Volume block 0 at the home site is locked by holder 9, process 3, which differs from the
		// holder 7 that the later calls pass.
		assertEquals(1, is.JPISLockObject(CAB, vol, 0, home, 9, (short) 3, lockBy, procId, new JPDBInteger()));
		// Refusal returns 60007 and fills the lock out-parameters with the current holder, 9 and
		// process 3.
		assertEquals(60007, is.JPISReplicateVolumeBlock(CAB, vol, rep, 0, 7, lockBy, procId));
		assertEquals(List.of(9, 3), List.of(lockBy.value, (int) procId.value));
		JPDBInteger mtLockBy = new JPDBInteger();
		JPDBShort mtProcId = new JPDBShort();
		// the _MT forms answer -1000 for every failure; the holder still comes back
		assertThrows(JPISException.class, () -> CPISVolumeTxn.ReplicateVolume_MT(null, JTS, jtsPort, CAB, vol, rep, 7, mtLockBy, mtProcId));
		assertEquals(List.of(9, 3), List.of(mtLockBy.value, (int) mtProcId.value));
		// The refused replications created no block file on the replica.
		assertFalse(smsFile(4122, "REP1", "PN001000.002").exists());
		// Reset so that the 9 and 3 checked next can only come from the compaction call.
		lockBy.value = procId.value = 0;
		assertEquals(60007, is.JPISCompactVolumeBlock(CAB, vol, 0, home, 7, lockBy, procId));
		assertEquals(List.of(9, 3), List.of(lockBy.value, (int) procId.value));
		assertEquals(before, block.length());
	}

	/** Adds a tiff, a document to delete, a pdf and another to delete; deletes the second and fourth. */
	File[] fillAndDelete(short vol) throws Exception {
		File[] f = {tiff("a.tif", 2), bytes("b.tif", 4000), pdf("c.pdf", 1), bytes("d.tif", 1500)};
		for (File x : f)
			add(vol, x);
		// Document indexes are 1-based in the order added, so 2 and 4 are b.tif and d.tif; the
		// deleted files are still returned so callers can subtract their sizes.
		for (int i : new int[] {2, 4}) {
			JPISIsIndex index = new JPISIsIndex();
			index.m_sVolumeId = vol;
			index.m_nDocIndex = i;
			assertEquals(1, is.JPISDeleteDoc(CAB, index));
		}
		return f;
	}

	/** The block file lost the deleted documents and their headers; the others read back from their packed offsets. */
	void assertCompacted(short vol, File block, long before, File[] f) throws Exception {
		// With b of 4000 bytes and d of 1500, the block must shrink by 2 × 965 + 4000 + 1500 =
		// 7430 bytes.
		assertEquals(before - 2 * DOC_HEADER - f[1].length() - f[3].length(), block.length());
		long offset = BLOCK_HEADER;
		// The survivors a and c (f[0] and f[2]) are packed back to back after the block header;
		// they keep document indexes 1 and 3, hence i + 1.
		for (int i : new int[] {0, 2}) {
			byte[] data = Files.readAllBytes(f[i].toPath());
			assertArrayEquals(data, read(block, offset + DOC_HEADER, data.length));
			offset += DOC_HEADER + data.length;
			assertReadsBack(vol, i + 1, f[i]);
		}
		assertEquals(offset, block.length());
	}

	@Test
	void volumeBlockIsCompacted() throws Exception {
		short home = homeSite(4201);
		short vol = volume(home, "Vol", "SMS:VOL1\\");
		File[] f = fillAndDelete(vol);
		File block = smsFile(4201, "VOL1", "PN001000.001");
		long before = block.length();
		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort procId = new JPDBShort();
		// The form without lock arguments returns -6001 and compacts nothing; the seven-argument
		// form does the work.
		assertEquals(-6001, is.JPISCompactVolumeBlock(CAB, vol, 0, home));
		assertEquals(1, is.JPISCompactVolumeBlock(CAB, vol, 0, home, 7, lockBy, procId));
		assertCompacted(vol, block, before, f);
		// Compacting the same block a second time returns 60012.
		assertEquals(60012, is.JPISCompactVolumeBlock(CAB, vol, 0, home, 7, lockBy, procId));
	}

	@Test
	void volumeIsCompacted() throws Exception {
		short home = homeSite(4211);
		short vol = volume(home, "Vol", "SMS:VOL1\\");
		File[] f = fillAndDelete(vol);
		File block = smsFile(4211, "VOL1", "PN001000.001");
		long before = block.length();
		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort procId = new JPDBShort();
		assertEquals(-6001, is.JPISCompactVolume(CAB, vol, home));
		// the new block cannot be created on the storage server: nothing is compacted
		File target = smsFile(4211, "VOL1", "PN001001.001");
		assertTrue(target.mkdirs());
		// While a directory occupies the new block's path, whole-volume compaction returns 80.
		assertEquals(80, is.JPISCompactVolume(CAB, vol, home, 7, lockBy, procId));
		assertTrue(target.delete());
		// Once the directory is gone the compaction succeeds, and the packed documents are then
		// found in the original block file PN001000.001.
		assertEquals(1, is.JPISCompactVolume(CAB, vol, home, 7, lockBy, procId));
		assertCompacted(vol, block, before, f);
		// A second compaction of the same volume returns -6008.
		assertEquals(-6008, is.JPISCompactVolume(CAB, vol, home, 7, lockBy, procId));
	}

	@Test
	void volumeAndBlocksAreCompactedByTheMTForms() throws Throwable {
		short home = homeSite(4221);
		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort procId = new JPDBShort();
		// Each pass uses its own volume and label VOL0, VOL1 or VOL2. Form 0 compacts the whole
		// volume. Form 1 compacts block 0. Form 2 calls the block overload with jtsPort first and
		// null third.
		for (int form = 0; form < 3; form++) {
			short vol = volume(home, "Vol" + form, "SMS:VOL" + form + "\\");
			File[] f = fillAndDelete(vol);
			// The block file name embeds the volume id: volume 2 gives PN002000.001. This pattern
			// holds only while ids stay single-digit.
			File block = smsFile(4221, "VOL" + form, String.format("PN00%d000.001", vol));
			long before = block.length();
			JPISException again;
			if (form == 0) {
				CPISVolumeTxn.CompactVolume_MT(null, JTS, jtsPort, CAB, vol, home, 7, lockBy, procId);
				// The repeated compaction must throw, and its message must say the volume is
				// already compacted.
				again = assertThrows(JPISException.class, () -> CPISVolumeTxn.CompactVolume_MT(null, JTS, jtsPort, CAB, vol, home, 7, lockBy, procId));
				assertTrue(again.getMessage().contains("Volume is already compacted"), again.getMessage());
			} else {
				Executable compact = form == 1 ? () -> CPISVolumeTxn.CompactVolumeBlock_MT(null, JTS, jtsPort, CAB, vol, 0, home, 7, lockBy, procId)
						: () -> CPISVolumeTxn.CompactVolumeBlock_MT(jtsPort, JTS, null, CAB, vol, 0, home, 7, lockBy, procId);
				compact.execute();
				again = assertThrows(JPISException.class, compact);
				// Form 1 is checked by the error code 60012 and form 2 by its message text.
				assertTrue(form == 1 ? again.m_nError == 60012 : again.getMessage().contains("already compacted"), again.getMessage());
			}
			assertCompacted(vol, block, before, f);
		}
	}

	@Test
	void siteIsRecoveredFromItsRecord() throws Exception {
		homeSite(4301);
		short archive = site("Archive", 4302);
		// Registering the site wrote a Site002.Reg record at the root of the storage server on
		// port 4302.
		assertTrue(smsFile(4302, "", "Site002.Reg").isFile());
		freshCatalog();
		JPDBString name = new JPDBString();
		// Recovery rebuilds site 2 from that record alone and returns its name.
		assertEquals(1, is.JPISRecoverSite(CAB, archive, JTS, (short) 4302, name));
		assertEquals("Archive", name.value);
		JPDBInteger count = new JPDBInteger();
		Vector sites = new Vector();
		assertEquals(1, is.JPISGetSitesList(CAB, count, sites));
		JPDBISAddress s = (JPDBISAddress) sites.get(0);
		// After recovery the catalog lists exactly one site, with its original id 2, the JTS
		// address and the port as a string.
		assertEquals(List.of(1, 2, JTS, "4302"), List.of(count.value, (int) s.m_nId, s.m_strAddress, s.m_strPort));
		// a site whose record is not on that storage server (status 2: file not found)
		assertEquals(2, is.JPISRecoverSite(CAB, (short) 1, JTS, (short) 4302, name));
		// The failed recovery added no site.
		assertEquals(1, is.JPISGetSitesList(CAB, count, sites));
		assertEquals(1, count.value);
	}

	@Test
	void volumeBlockIsRecoveredFromItsFile() throws Exception {
		short home = homeSite(4401);
		short vol = volume(home, "Vol", "SMS:VOL1\\");
		File[] f = {tiff("a.tif", 2), bytes("b.tif", 3000), pdf("c.pdf", 1)};
		for (File x : f)
			add(vol, x);
		freshCatalog();
		JPDBString name = new JPDBString();
		// The home site is recovered and its connection registered before the block, so that the
		// block recovery can reach that storage server.
		assertEquals(1, is.JPISRecoverSite(CAB, home, JTS, (short) 4401, name));
		assertEquals(1, is.JPISRegisterConnection(CAB, home));
		File block = smsFile(4401, "VOL1", "PN001000.001");
		// a file that is not a volume block: its name does not give volume, block and site
		Files.copy(block.toPath(), smsFile(4401, "VOL1", "PN_01000.001").toPath());
		assertEquals(-6001, is.JPISRecoverVolBlock(CAB, "SMS:VOL1\\PN_01000.001"));
		// The rejected file added nothing: the volume is still unknown (60003) until its real
		// block is recovered.
		assertEquals(60003, is.JPISGetVolumeAttributes(CAB, vol, new JPDBShort(), name, new JPDBString(), new JPDBShort(), new JPDBChar(), new JPDBString()));
		// Recovery from the block file alone restores the volume's attributes, its document count
		// and every document's bytes.
		assertEquals(1, is.JPISRecoverVolBlock(CAB, "SMS:VOL1\\PN001000.001"));
		JPDBShort homeSite = new JPDBShort(), size = new JPDBShort();
		JPDBString volName = new JPDBString(), path = new JPDBString();
		assertEquals(1, is.JPISGetVolumeAttributes(CAB, vol, homeSite, name, volName, size, new JPDBChar(), path));
		assertEquals(List.of(1, "Home", "Vol", 1, "SMS:VOL1\\"), List.of((int) homeSite.value, name.value, volName.value, (int) size.value, path.value));
		JPDBInteger sum = new JPDBInteger();
		assertEquals(1, is.JPISGetDataReport(CAB, vol, home, sum));
		assertEquals(f.length, sum.value);
		for (int i = 0; i < f.length; i++)
			assertReadsBack(vol, i + 1, f[i]);
		Vector blocks = new Vector();
		assertEquals(1, is.JPISGetVolumeBlocksList(CAB, vol, home, new JPDBInteger(), blocks));
		// The recovered volume lists block 0 under the path it was recovered from.
		assertEquals(List.of(0, "SMS:VOL1\\"), List.of(((JPDBISIdPath) blocks.get(0)).m_nId, ((JPDBISIdPath) blocks.get(0)).m_strPath));
		// the next document goes after the recovered ones
		long length = block.length();
		File d = bytes("d.tif", 700);
		assertEquals(4, add(vol, d).m_nDocIndex);
		// The new 700-byte document is appended after the recovered ones: the block grows by 965 +
		// 700 bytes and the document gets index 4.
		assertEquals(length + DOC_HEADER + 700, block.length());
	}
}
