/*
 * Tests a second group of report calls through their _MT forms, on sites, volumes, blocks and
 * documents built through the API. Each test also checks a failing call by the text of the thrown
 * JPISException. Reports come back in out-parameter holders and raw Vectors of records, and the
 * static helpers at the end flatten those records into lists so that a whole report can be
 * compared in one assertion. Date ranges are passed as yyyy-MM-dd strings.
 */
package ISPack;

import static org.junit.jupiter.api.Assertions.*;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Reports 41-50: replication, locks, remote access, site attributes, version, compaction, volumes of a site, missing files, storage settings, audit. */
class ReportsMoreTest extends ISTestBase {
	/**
	 * Local date when the class is loaded, in ISO form such as 2000-01-31; tests pass it as both
	 * ends of a range to cover everything done during the run.
	 */
	static final String TODAY = LocalDate.now().toString();

	@Test
	void replicationReportCountsWhatIsLeftToCopyAndWhatWasCopied() throws Exception {
		short home = homeSite(4001), rep = site("Replica", 4002), idle = site("Idle", 4003);
		short vol = volume(home, "Volume1", "SMS:VOL1\\");
		JPISIsIndex a = add(vol, bytes("a.tif", 1000)), b = add(vol, bytes("b.tif", 2500));
		assertEquals(1, is.JPISAddSiteForVolReplication(CAB, vol, rep, "SMS:REP1\\"));
		assertEquals(1, is.JPISAddSiteForVolReplication(CAB, vol, idle, "SMS:REP3\\"));
		// Only a and b are copied, and only to rep; c is added afterwards, and the idle site
		// receives nothing.
		replicate(a, rep, 4001, 4002);
		replicate(b, rep, 4001, 4002);
		add(vol, bytes("c.tif", 4000));

		JPDBInteger left = new JPDBInteger(), copied = new JPDBInteger();
		JPDBLong leftSize = new JPDBLong(), copiedSize = new JPDBLong();
		Vector perVol = new Vector(), perSite = new Vector(), perVolDates = new Vector(), perSiteDates = new Vector();
		CPISReportTxn.GetReplicationReport_MT(null, JTS, jtsPort, CAB, TODAY, TODAY, left, perVol, perSite, leftSize, copied, perVolDates, perSiteDates, copiedSize);
		// Sizes are 1000, 2500 and 4000 bytes. Left to copy: c on rep (1 document, 4000 bytes)
		// plus all three on idle (3 documents, 7500 bytes), giving 4 and 11500. Copied: a and b,
		// giving 2 and 3500.
		assertEquals(List.of(4, 11500L, 2, 3500L), List.of(left.value, leftSize.value, copied.value, copiedSize.value));
		// perSite holds what is left per volume and replica site, and perSiteDates what was copied
		// within the dates; the idle site still appears with zeros.
		assertEquals(List.of(List.of(vol, rep, 1, 4000L), List.of(vol, idle, 3, 7500L)), perSite.stream().map(ReportsMoreTest::repDoc).toList());
		assertEquals(List.of(List.of(vol, rep, 2, 3500L), List.of(vol, idle, 0, 0L)), perSiteDates.stream().map(ReportsMoreTest::repDoc).toList());
		// The per-volume lists sum the per-site lists of this single volume.
		assertEquals(List.of(List.of(vol, 4, 11500L)), perVol.stream().map(ReportsMoreTest::rep).toList());
		assertEquals(List.of(List.of(vol, 2, 3500L)), perVolDates.stream().map(ReportsMoreTest::rep).toList());

		perSiteDates.clear();
		// With a range in 2000 nothing counts as copied, while the left-to-copy count stays at 4
		// because it does not depend on the dates.
		CPISReportTxn.GetReplicationReport_MT(null, JTS, jtsPort, CAB, "2000-01-01", "2000-12-31", left, new Vector(), new Vector(), leftSize, copied, new Vector(), perSiteDates, copiedSize);
		assertEquals(List.of(4, 0, 0L), List.of(left.value, copied.value, copiedSize.value));
		assertEquals(List.of(List.of(vol, rep, 0, 0L), List.of(vol, idle, 0, 0L)), perSiteDates.stream().map(ReportsMoreTest::repDoc).toList());

		// A date with month 13 and day 45 makes the _MT call throw with "Invalid date" in the
		// message.
		JPISException e = assertThrows(JPISException.class, () -> CPISReportTxn.GetReplicationReport_MT(null, JTS, jtsPort, CAB, "2000-13-45", "", new JPDBInteger(),
				new Vector(), new Vector(), new JPDBLong(), new JPDBInteger(), new Vector(), new Vector(), new JPDBLong()));
		assertTrue(e.getMessage().contains("Invalid date"), e.getMessage());
	}

	@Test
	void lockedVolumeBlocksAreListedUntilUnlocked() throws Exception {
		short site = homeSite(4001), vol = volume(site, "Volume1", "SMS:VOL1\\");
		// Locks block 0 of the volume at the site as holder 7, process 2.
		assertEquals(1, is.JPISLockObject(CAB, vol, 0, site, 7, (short) 2, new JPDBInteger(), new JPDBShort(), new JPDBInteger()));
		JPDBInteger n = new JPDBInteger();
		Vector locked = new Vector();
		CPISReportTxn.GetLockedVolBlockList_MT(null, JTS, jtsPort, CAB, n, locked);
		// Each locked block is one line of text naming the site, volume, block, holder and
		// process.
		assertEquals(List.of("Site " + site + " Volume " + vol + " VolBlock 0 LockedBy 7 Process 2"), locked);
		assertEquals(1, n.value);
		assertEquals(1, is.JPISUNLockObject(CAB, vol, 0, site, 7, new JPDBInteger()));
		CPISReportTxn.GetLockedVolBlockList_MT(null, JTS, jtsPort, CAB, n, locked);
		// The Vector held one entry before this call and none after it, so the report replaces its
		// content rather than appending.
		assertEquals(List.of(0, 0), List.of(n.value, locked.size()));
		// A null cabinet name is rejected with a message that mentions the cabinet.
		JPISException e = assertThrows(JPISException.class, () -> CPISReportTxn.GetLockedVolBlockList_MT(null, JTS, jtsPort, null, n, locked));
		assertTrue(e.getMessage().contains("cabinet"), e.getMessage());
	}

	@Test
	void documentForRemoteAccessIsFoundOnDiskAtItsOffset() throws Exception {
		short site = homeSite(4001), vol = volume(site, "Volume1", "SMS:VOL1\\");
		// The first 1500-byte document makes b's record start past the first record of the block.
		add(vol, bytes("a.tif", 1500));
		File b = bytes("b.tif", 2500);
		JPISIsIndex index = add(vol, b);
		JPDBString path = new JPDBString(), name = new JPDBString(), disk = new JPDBString();
		JPDBInteger size = new JPDBInteger(), offset = new JPDBInteger();
		CPISReportTxn.GetDocForRemoteAccess_MT(null, JTS, jtsPort, CAB, index, path, name, size, offset);
		// The shorter form gives the volume path label, the block file name and b's size in bytes.
		assertEquals(List.of("SMS:VOL1\\", "PN001000.001", 2500), List.of(path.value, name.value, size.value));
		// The form with the extra disk holder also fills in the local directory of the block file,
		// so the record can be opened directly at the returned offset.
		CPISReportTxn.GetDocForRemoteAccess_MT(null, JTS, jtsPort, CAB, index, path, disk, name, size, offset);
		byte[] tag = new byte[5], found = new byte[size.value];
		try (RandomAccessFile f = new RandomAccessFile(new File(disk.value, name.value), "r")) {
			f.seek(offset.value); // the document's record: its 965-byte header, then its bytes
			f.readFully(tag);
			f.seek(offset.value + 965);
			f.readFully(found);
		}
		// A record starts with the five ASCII bytes ISDOC, and b's bytes follow its header
		// unchanged.
		assertEquals("ISDOC", new String(tag));
		assertArrayEquals(Files.readAllBytes(b.toPath()), found);

		// The same index object is reused with document 9, which the volume does not have.
		index.m_nDocIndex = 9;
		JPISException e = assertThrows(JPISException.class, () -> CPISReportTxn.GetDocForRemoteAccess_MT(null, JTS, jtsPort, CAB, index, path, disk, name, size, offset));
		assertTrue(e.getMessage().contains("Document 9 does not exist"), e.getMessage());
		// A null index is rejected with a message that names IsIndex.
		e = assertThrows(JPISException.class, () -> CPISReportTxn.GetDocForRemoteAccess_MT(null, JTS, jtsPort, CAB, null, path, name, size, offset));
		assertTrue(e.getMessage().contains("IsIndex"), e.getMessage());
	}

	@Test
	void siteAttributesOfStorageS3AndHcpSites() throws Exception {
		short sms = homeSite(4001);
		JPDBShort s3 = new JPDBShort(), hcp = new JPDBShort(), port = new JPDBShort(), type = new JPDBShort();
		// An S3 site registered with port 0 and type 2, followed by an access key and a second
		// key.
		CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, "s3.example.com", (short) 0, "Cloud", s3, (short) 2, "AKEY", "SKEY");
		// An HCP site on port 443 with type 3, a user, a password and a namespace.
		CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, "hcp.example.com", (short) 443, "Hcp", hcp, (short) 3, "hcpuser", "secret", "ns1");
		JPDBString address = new JPDBString(), key = new JPDBString(), user = new JPDBString(), ns = new JPDBString();
		CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, sms, address, port);
		assertEquals(List.of(JTS, (short) 4001), List.of(address.value, port.value));
		// Each longer overload returns further attributes: the key for type 2, and the user and
		// namespace for type 3.
		CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, s3.value, address, port, type, key);
		assertEquals(List.of("s3.example.com", (short) 2, "AKEY"), List.of(address.value, type.value, key.value));
		CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, hcp.value, address, port, type, user, ns);
		assertEquals(List.of("hcp.example.com", (short) 443, (short) 3, "hcpuser", "ns1"), List.of(address.value, port.value, type.value, user.value, ns.value));

		JPISException e = assertThrows(JPISException.class, () -> CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, (short) 9, address, port));
		assertTrue(e.getMessage().contains("Site 9 is not registered"), e.getMessage());
		// Site id 0 is rejected as invalid, while an id that is not registered (9) is reported as
		// such.
		e = assertThrows(JPISException.class, () -> CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, (short) 0, address, port, type, key));
		assertTrue(e.getMessage().contains("Invalid SiteId"), e.getMessage());
	}

	@Test
	void imageServerVersionIsTheServerBuild() throws Exception {
		JPDBInteger build = new JPDBInteger();
		CPISReportTxn.GetImageServerVersion_MT(null, JTS, jtsPort, CAB, build);
		// The server build reported here is 1.
		assertEquals(1, build.value);
		// A null cabinet fails with a message that names "Cabinet Name".
		JPISException e = assertThrows(JPISException.class, () -> CPISReportTxn.GetImageServerVersion_MT(null, JTS, jtsPort, null, build));
		assertTrue(e.getMessage().contains("Cabinet Name"), e.getMessage());
	}

	@Test
	void blocksWithDeletedDocumentsAreOfferedForCompaction() throws Exception {
		short site = homeSite(4001), vol = volume(site, "Volume1", "SMS:VOL1\\");
		JPISIsIndex a = add(vol, bytes("a.tif", 1000));
		add(vol, bytes("b.tif", 2000));
		// Block 1 is created after a and b, so block 0 holds a and b and block 1 holds c and d;
		// deleting a and d leaves a deleted document in each block.
		assertEquals(1, is.JPISCreateVolBlock(CAB, vol, site));
		add(vol, bytes("c.tif", 3000));
		JPISIsIndex d = add(vol, bytes("d.tif", 4000));
		assertEquals(1, is.JPISDeleteDoc(CAB, a));
		assertEquals(1, is.JPISDeleteDoc(CAB, d));

		JPDBInteger n = new JPDBInteger(), fetched = new JPDBInteger(), total = new JPDBInteger();
		Vector blocks = new Vector();
		CPISReportTxn.GetVolumeBlocksListForCompaction_MT(null, JTS, jtsPort, CAB, vol, site, "", "", 1, 0, n, fetched, total, blocks);
		assertEquals(List.of(0, 1), ids(blocks));
		// Both blocks are offered, with the count, the fetched number and the total all equal to
		// 2.
		assertEquals(List.of(2, 2, 2), List.of(n.value, fetched.value, total.value));
		assertEquals("SMS:VOL1\\", ((JPDBISIdPath) blocks.get(1)).m_strPath);
		// With today's dates and the further arguments 1, 1, 3 and 'D', only block 1 is returned,
		// as 1 fetched out of a total of 2.
		CPISReportTxn.GetVolumeBlocksListForCompaction_MT(null, JTS, jtsPort, CAB, vol, site, TODAY, TODAY, 1, 1, 3, 'D', n, fetched, total, blocks);
		assertEquals(List.of(1), ids(blocks));
		assertEquals(List.of(1, 1, 2), List.of(n.value, fetched.value, total.value));

		Vector used = new Vector(), free = new Vector();
		JPDBInteger nUsed = new JPDBInteger(), nFree = new JPDBInteger();
		CPISReportTxn.GetPreCompactionInfo_MT(null, JTS, jtsPort, CAB, used, free, nUsed, nFree);
		assertEquals(List.of(1, 1), List.of(nUsed.value, nFree.value));
		// Used space covers 2 block headers, 4 document headers and all document bytes: 866 + 3860
		// + 10000 = 14726.
		assertEquals(List.of(vol, site, 2, 2L * 433 + 4L * 965 + 10000), repDoc(used.get(0)));
		// Freeable space is the two deleted records: 2 × 965 + 1000 + 4000 = 6930.
		assertEquals(List.of(vol, site, 2, 2L * 965 + 5000), repDoc(free.get(0)));

		JPISException e = assertThrows(JPISException.class, () -> CPISReportTxn.GetVolumeBlocksListForCompaction_MT(null, JTS, jtsPort, CAB, (short) 9, site, "", "", 1, 0, n, fetched, total, blocks));
		assertTrue(e.getMessage().contains("Volume 9 does not exist"), e.getMessage());
		// Volume id 0 is rejected as invalid, while the unknown id 9 is reported as not existing.
		e = assertThrows(JPISException.class, () -> CPISReportTxn.GetVolumeBlocksListForCompaction_MT(null, JTS, jtsPort, CAB, (short) 0, site, "", "", 1, 0, 1, 'A', n, fetched, total, blocks));
		assertTrue(e.getMessage().contains("Invalid VolumeId"), e.getMessage());
	}

	@Test
	void volumesOfASiteAreItsHomeAndReplicaVolumes() throws Exception {
		short one = homeSite(4001), two = site("Second", 4002);
		short a = volume(one, "A", "SMS:VA\\"), b = volume(two, "B", "SMS:VB\\"), c = volume(one, "C", "SMS:VC\\");
		// Site one becomes a replica of volume b, whose home site is two.
		assertEquals(1, is.JPISAddSiteForVolReplication(CAB, b, one, "SMS:RB\\"));
		JPDBInteger n = new JPDBInteger();
		Vector vols = new Vector();
		CPISReportTxn.GetVolumesInfoForSite_MT(null, JTS, jtsPort, CAB, one, n, vols);
		// Site one lists its home volumes a and c together with b, which it replicates, each
		// paired with its home site, in the order a, b, c.
		assertEquals(List.of(List.of(a, one), List.of(b, two), List.of(c, one)), vols.stream().map(o -> List.of(((JPDBISVolume) o).m_nVolumeId, ((JPDBISVolume) o).m_nHomeSite)).toList());
		assertEquals(3, n.value);
		CPISReportTxn.GetVolumesInfoForSite_MT(null, JTS, jtsPort, CAB, two, n, vols);
		// Site two lists only volume b.
		assertEquals(List.of(1, b), List.of(n.value, ((JPDBISVolume) vols.get(0)).m_nVolumeId));
		JPISException e = assertThrows(JPISException.class, () -> CPISReportTxn.GetVolumesInfoForSite_MT(null, JTS, jtsPort, CAB, (short) 9, n, vols));
		assertTrue(e.getMessage().contains("Site 9 is not registered"), e.getMessage());
	}

	@Test
	void blockFileRemovedFromStorageIsReportedMissing() throws Exception {
		short site = homeSite(4001), vol = volume(site, "Volume1", "SMS:VOL1\\");
		// Creates block 1, whose file PN001001.001 is deleted below.
		assertEquals(1, is.JPISCreateVolBlock(CAB, vol, site));
		JPDBShort n = new JPDBShort();
		HashMap missing = new HashMap();
		CPISReportTxn.GetMissFileList_MT(null, JTS, jtsPort, CAB, vol, site, n, missing);
		// Before the deletion the report finds no missing file and leaves the map empty.
		assertEquals(List.of((short) 0, Map.of()), List.of(n.value, missing));
		assertTrue(smsFile(4001, "VOL1", "PN001001.001").delete());
		CPISReportTxn.GetMissFileList_MT(null, JTS, jtsPort, CAB, vol, site, n, missing);
		// After the deletion the file name maps to its volume path, and the count becomes 1.
		assertEquals(List.of((short) 1, Map.of("PN001001.001", "SMS:VOL1\\")), List.of(n.value, missing));
		JPISException e = assertThrows(JPISException.class, () -> CPISReportTxn.GetMissFileList_MT(null, JTS, jtsPort, CAB, (short) 0, site, n, missing));
		assertTrue(e.getMessage().contains("Invalid VolumeId"), e.getMessage());
	}

	@Test
	void storageServerSettingsOfASite() throws Exception {
		short one = homeSite(4001), two = site("Second", 4002);
		JPDBString ini = new JPDBString();
		CPISReportTxn.GetIniDetails_MT(null, JTS, jtsPort, CAB, two, ini);
		// The settings text of each site contains the port it was registered with.
		assertTrue(ini.value.contains("Port=4002"), ini.value);
		CPISReportTxn.GetIniDetails_MT(null, JTS, jtsPort, CAB, one, ini);
		assertTrue(ini.value.contains("Port=4001"), ini.value);
		JPISException e = assertThrows(JPISException.class, () -> CPISReportTxn.GetIniDetails_MT(null, JTS, jtsPort, CAB, (short) 9, ini));
		assertTrue(e.getMessage().contains("Site 9 is not registered"), e.getMessage());
	}

	@Test
	void auditReportHoldsWhatWasDoneWithinTheDates() throws Exception {
		short site = homeSite(4001), vol = volume(site, "Volume1", "SMS:VOL1\\"), other = volume(site, "Volume2", "SMS:VOL2\\");
		add(vol, bytes("a.tif", 1000));
		JPDBInteger n = new JPDBInteger();
		Vector report = new Vector();
		CPISReportTxn.FetchAuditReport_MT(null, JTS, jtsPort, CAB, vol, (short) 0, TODAY, TODAY, n, report);
		// Each line reads "<date> ... Volume <id> Site <id>: <text>", and only the text after the
		// first ": " is compared: creation of the volume, of block 0, finalisation, then the added
		// document.
		assertEquals(List.of("Volume Volume1 created", "Volume block 0 created at SMS:VOL1\\", "Volume finalised", "Document 1 added to volume block 0 (1000 bytes)"),
				report.stream().map(r -> r.toString().substring(r.toString().indexOf(": ") + 2)).toList());
		assertTrue(report.get(0).toString().startsWith(TODAY + " ") && report.get(0).toString().contains(" Volume " + vol + " Site " + site + ": "));
		assertEquals(4, n.value);
		// Volume 0 with a site filter and a range ending yesterday returns nothing, because every
		// entry was made today.
		CPISReportTxn.FetchAuditReport_MT(null, JTS, jtsPort, CAB, (short) 0, site, "2000-01-01", LocalDate.now().minusDays(1).toString(), n, report);
		assertEquals(List.of(0, 0), List.of(n.value, report.size()));
		// A date that is not in the yyyy-MM-dd form, such as "yesterday", fails with "Invalid
		// date".
		JPISException e = assertThrows(JPISException.class, () -> CPISReportTxn.FetchAuditReport_MT(null, JTS, jtsPort, CAB, other, site, "yesterday", TODAY, n, report));
		assertTrue(e.getMessage().contains("Invalid date"), e.getMessage());
	}

	static List<Integer> ids(Vector blocks) {
		return blocks.stream().map(o -> ((JPDBISIdPath) o).m_nId).toList();
	}

	void replicate(JPISIsIndex index, short rep, int from, int to) throws JPISException {
		// Copies one document from the storage server on port from to the one on port to, both on
		// host JTS, as holder 7; the out-holders of this call are not checked.
		CPISDocumentTxn.ReplicateDocument_MT(null, JTS, jtsPort, null, JTS, (short) from, null, JTS, (short) to, CAB, index, rep, 7, false, null,
				new JPDBString(), new JPDBInteger(), new JPDBShort());
	}

	/**
	 * The first element is compared with the volume id in the per-volume lists, although the field
	 * is named m_nSiteId.
	 */
	static List<Object> rep(Object o) {
		JPDBISReplicate r = (JPDBISReplicate) o;
		return List.of(r.m_nSiteId, r.m_nDocsReplicated, r.m_nSumDocSize);
	}

	static List<Object> repDoc(Object o) {
		JPDBISReplicateDoc d = (JPDBISReplicateDoc) o;
		return List.of(d.m_nVolumeId, d.m_nSiteId, d.m_nDocsReplicated, d.m_nSumDocSize);
	}
}
