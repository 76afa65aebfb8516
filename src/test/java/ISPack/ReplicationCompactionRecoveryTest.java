package ISPack;

import static org.junit.jupiter.api.Assertions.*;

import ISPack.ISUtil.JPISException;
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

/** Replication, compaction and recovery of volumes and volume blocks, from the API to the storage stand-ins. */
class ReplicationCompactionRecoveryTest extends ISTestBase {
	static final int BLOCK_HEADER = 433, DOC_HEADER = 965;
	static final File REP_LOG = new File("ISLogs/Replication.log");

	/** Bytes of a block file from offset on. */
	static byte[] read(File block, long offset, int size) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(block, "r")) {
			byte[] b = new byte[size];
			f.seek(offset);
			f.readFully(b);
			return b;
		}
	}

	/** Each file is in the replica's block 0, one after the other, and reads back from the replica site. */
	void assertOnReplica(short vol, short rep, File block, File... files) throws Exception {
		long offset = BLOCK_HEADER;
		for (int i = 0; i < files.length; i++) {
			byte[] data = Files.readAllBytes(files[i].toPath());
			assertArrayEquals(data, read(block, offset + DOC_HEADER, data.length));
			offset += DOC_HEADER + data.length;
			File back = tmp.resolve("back" + i).toFile();
			JPDBString site = new JPDBString();
			assertEquals(1, is.JPISGetDocInFile_MT(null, JTS, jtsPort, CAB, rep, vol, i + 1, files[i].getName(), back.getPath(), site));
			assertEquals("Replica", site.value);
			assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		}
		assertEquals(offset, block.length());
		JPDBShort home = new JPDBShort();
		JPDBInteger onHome = new JPDBInteger(), reps = new JPDBInteger(), sum = new JPDBInteger();
		Vector stat = new Vector();
		assertEquals(1, is.JPISGetVolumeReplicationStatus(CAB, vol, home, onHome, reps, stat));
		JPDBISReplicateDoc r = (JPDBISReplicateDoc) stat.get(0);
		assertEquals(List.of(1, files.length, 1, (int) rep, files.length), List.of((int) home.value, onHome.value, reps.value, (int) r.m_nSiteId, r.m_nDocsReplicated));
		assertEquals(Arrays.stream(files).mapToLong(File::length).sum(), r.m_nSumDocSize);
		assertEquals(1, is.JPISGetDataReport(CAB, vol, rep, sum));
		assertEquals(files.length, sum.value);
	}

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
		assertEquals(-6001, is.JPISReplicateVolume(CAB, vol, rep));
		assertEquals(-6001, is.JPISReplicateVolumeBlock(CAB, vol, rep, 0));
		long logLength = REP_LOG.length();
		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort procId = new JPDBShort();
		assertEquals(1, is.JPISReplicateVolume(CAB, vol, rep, 7, lockBy, procId));
		File block = smsFile(4102, "REP1", "PN001000.002");
		assertOnReplica(vol, rep, block, a, b);
		String log = logSince(logLength);
		assertTrue(log.contains("Document Index: 2 Replicated successfully."), log);
		assertTrue(log.contains("Number of Documents Replicated in this Replication activity :2"), log);

		add(vol, c);
		logLength = REP_LOG.length();
		assertEquals(1, is.JPISReplicateVolumeBlock(CAB, vol, rep, 0, 7, lockBy, procId));
		assertOnReplica(vol, rep, block, a, b, c);
		assertTrue(logSince(logLength).contains("VolBlock 0 replication complete."));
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
		CPISVolumeTxn.ReplicateVolume_MT(null, JTS, jtsPort, CAB, vol, rep, 7, lockBy, procId);
		File block = smsFile(4112, "REP1", "PN001000.002");
		assertOnReplica(vol, rep, block, a);
		assertTrue(logSince(logLength).contains("Total Number of Documents Replicated in this Replication activity :1"));
		add(vol, b);
		CPISVolumeTxn.ReplicateVolumeBlock_MT(null, JTS, jtsPort, CAB, vol, rep, 0, 7, lockBy, procId);
		assertOnReplica(vol, rep, block, a, b);
	}

	@Test
	void replicationOfABlockLockedByAnotherProcessIsRefused() throws Exception {
		short home = homeSite(4121), rep = site("Replica", 4122);
		short vol = volume(home, "Vol", "SMS:VOL1\\");
		add(vol, bytes("a.tif", 100));
		assertEquals(1, is.JPISAddSiteForVolReplication(CAB, vol, rep, "SMS:REP1\\"));
		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort procId = new JPDBShort();
		assertEquals(1, is.JPISLockObject(CAB, vol, 0, home, 9, (short) 2, lockBy, procId, new JPDBInteger()));
		assertEquals(60007, is.JPISReplicateVolumeBlock(CAB, vol, rep, 0, 7, lockBy, procId));
		assertEquals(List.of(9, 2), List.of(lockBy.value, (int) procId.value));
		JPDBInteger mtLockBy = new JPDBInteger();
		JPDBShort mtProcId = new JPDBShort();
		// the _MT forms answer -1000 for every failure; the holder still comes back
		assertThrows(JPISException.class, () -> CPISVolumeTxn.ReplicateVolume_MT(null, JTS, jtsPort, CAB, vol, rep, 7, mtLockBy, mtProcId));
		assertEquals(List.of(9, 2), List.of(mtLockBy.value, (int) mtProcId.value));
		assertFalse(smsFile(4122, "REP1", "PN001000.002").exists());
	}
}
