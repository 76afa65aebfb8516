/*
 * Tests a first group of report calls, each through the status-returning API and its _MT form, on
 * data set up in the test itself. The plain forms return 1 on success and other codes such as
 * -6001 or a 600xx value on failure. The _MT forms throw JPISException with -1000 and the cause in
 * the message, which failsMT checks. Reports are returned in raw Vectors, and col projects one
 * field of their records so whole columns compare in one assertion.
 */
package ISPack;

import static org.junit.jupiter.api.Assertions.*;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.*;
import NSMS.SMSVolumeInfo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Reports 30-40: each read back through the API from sites, volumes, blocks and documents made through it. */
class ReportsTest extends ISTestBase {

	/** The values of one field of the elements of a report list. */
	static <T> List<Object> col(Vector v, Function<T, Object> f) {
		// The cast is unchecked, so a report element of another type fails with ClassCastException
		// only when the mapping function runs.
		return ((Vector<T>) v).stream().map(f).toList();
	}

	/** An _MT call that fails: every _MT form answers -1000 with the cause in the message. */
	static void failsMT(String cause, Executable call) {
		JPISException e = assertThrows(JPISException.class, call);
		assertEquals(-1000, e.m_nError);
		// The cause is matched as a substring of m_strMsg, and the full message is shown on
		// failure.
		assertTrue(e.m_strMsg.contains(cause), e.m_strMsg);
	}

	/** Home site 1 on port 4001 and site 2 on port 4002, replica site of volume 1 (label VOL1). */
	short twoSites() {
		short home = homeSite(4001);
		short second = site("Second", 4002);
		short vol = volume(home, "Volume1", "SMS:VOL1\\");
		// Volume 1 is replicated to the second site under label REP1; its id is returned so
		// callers can match replica entries.
		assertEquals(1, is.JPISAddSiteForVolReplication(CAB, vol, second, "SMS:REP1\\"));
		return second;
	}

	@Test
	void volumesList() throws Exception {
		short home = homeSite(4001);
		volume(home, "Volume1", "SMS:VOL1\\");
		volume(home, "Volume2", "SMS:VOL2\\");
		JPDBInteger n = new JPDBInteger();
		Vector list = new Vector();
		assertEquals(1, is.JPISGetVolumesList(CAB, n, list));
		assertEquals(2, n.value);
		assertEquals(List.of((short) 1, (short) 2), col(list, (JPDBISVolume v) -> v.m_nVolumeId));
		assertEquals(List.of(home, home), col(list, (JPDBISVolume v) -> v.m_nHomeSite));
		// Cleared so that the entries checked next can only come from the _MT call.
		list.clear();
		CPISReportTxn.GetVolumesList_MT(null, JTS, jtsPort, CAB, n, list);
		assertEquals(List.of((short) 1, (short) 2), col(list, (JPDBISVolume v) -> v.m_nVolumeId));
		// A null cabinet makes the plain form return -6001, and the _MT message names cabinetName.
		assertEquals(-6001, is.JPISGetVolumesList(null, n, list));
		failsMT("cabinetName", () -> CPISReportTxn.GetVolumesList_MT(null, JTS, jtsPort, null, n, list));
	}

	@Test
	void sitesList() throws Exception {
		homeSite(4001);
		site("Second", 4002);
		JPDBInteger n = new JPDBInteger();
		Vector a = new Vector(), b = new Vector(), c = new Vector();
		assertEquals(1, is.JPISGetSitesList(CAB, n, a));
		// The form with a trailing 1 or 0 returns the sites in the same order, by id, here.
		assertEquals(1, is.JPISGetSitesList(CAB, n, b, 1));
		CPISReportTxn.GetSitesList_MT(null, JTS, jtsPort, CAB, n, c, 0);
		assertEquals(2, n.value);
		for (Vector v : List.of(a, b, c)) {
			assertEquals(List.of((short) 1, (short) 2), col(v, (JPDBISAddress s) -> s.m_nId));
			assertEquals(List.of(JTS, JTS), col(v, (JPDBISAddress s) -> s.m_strAddress));
			// Ports come back as strings here, while the volume's site list gives them as shorts.
			assertEquals(List.of("4001", "4002"), col(v, (JPDBISAddress s) -> s.m_strPort));
		}
		assertEquals(-6001, is.JPISGetSitesList(null, n, a));
		failsMT("Cabinet", () -> CPISReportTxn.GetSitesList_MT(null, JTS, jtsPort, null, n, c, 0));
	}

	@Test
	void sitesForVolume() throws Exception {
		short second = twoSites();
		JPDBInteger n = new JPDBInteger();
		Vector a = new Vector(), b = new Vector();
		assertEquals(1, is.JPISGetSitesForVolume(CAB, (short) 1, n, a));
		CPISReportTxn.GetSitesForVolume_MT(null, JTS, jtsPort, CAB, (short) 1, n, b);
		assertEquals(2, n.value);
		for (Vector v : List.of(a, b)) {
			// The home site comes first, then the replica, each carrying volume id 1 and its own
			// port.
			assertEquals(List.of((short) 1, second), col(v, (JPDBISSite s) -> s.m_nId));
			assertEquals(List.of((short) 1, (short) 1), col(v, (JPDBISSite s) -> s.m_nVolumeId));
			assertEquals(List.of((short) 4001, (short) 4002), col(v, (JPDBISSite s) -> s.m_nPortId));
		}
		assertEquals(60003, is.JPISGetSitesForVolume(CAB, (short) 9, n, a));
		failsMT("does not exist", () -> CPISReportTxn.GetSitesForVolume_MT(null, JTS, jtsPort, CAB, (short) 9, n, b));
	}

	@Test
	void volumeAttributes() throws Exception {
		short home = homeSite(4001);
		short vol = volume(home, "Volume1", "SMS:VOL1\\");
		JPDBShort homeOut = new JPDBShort(), size = new JPDBShort();
		JPDBString siteName = new JPDBString(), name = new JPDBString(), path = new JPDBString(), alg = new JPDBString(), key = new JPDBString();
		JPDBChar rep = new JPDBChar(), encr = new JPDBChar();
		// One set of checks shared by all three forms, so each must fill the same holders with the
		// same values.
		Runnable check = () -> {
			assertEquals(home, homeOut.value);
			assertEquals("Home", siteName.value);
			assertEquals("Volume1", name.value);
			assertEquals(1, size.value);
			assertEquals('L', rep.value);
			assertEquals("SMS:VOL1\\", path.value);
		};
		assertEquals(1, is.JPISGetVolumeAttributes(CAB, vol, homeOut, siteName, name, size, rep, path));
		check.run();
		// Reset between calls so that each form must fill the holders again itself.
		homeOut.value = 0;
		name.value = path.value = "";
		CPISReportTxn.GetVolumeAttributes_MT(null, JTS, jtsPort, CAB, vol, homeOut, siteName, name, size, rep, path);
		check.run();
		homeOut.value = 0;
		name.value = path.value = "";
		CPISReportTxn.GetVolumeAttributes_MT(null, JTS, jtsPort, CAB, vol, homeOut, siteName, name, size, rep, path, encr, alg, key);
		check.run();
		// The longer form also returns an encryption flag, which is 'N' for this volume.
		assertEquals('N', encr.value);
		// Volume id 0 returns -6001, while the unknown id 9 returns 60003.
		assertEquals(-6001, is.JPISGetVolumeAttributes(CAB, (short) 0, homeOut, siteName, name, size, rep, path));
		assertEquals(60003, is.JPISGetVolumeAttributes(CAB, (short) 9, homeOut, siteName, name, size, rep, path));
		failsMT("does not exist", () -> CPISReportTxn.GetVolumeAttributes_MT(null, JTS, jtsPort, CAB, (short) 9, homeOut, siteName, name, size, rep, path));
	}

	@Test
	void volumeReplicationStatus() throws Exception {
		short second = twoSites();
		add((short) 1, bytes("a.tif", 3000));
		add((short) 1, bytes("b.tif", 5000));
		JPDBShort homeOut = new JPDBShort();
		JPDBInteger onHome = new JPDBInteger(), reps = new JPDBInteger();
		Vector a = new Vector(), b = new Vector();
		assertEquals(1, is.JPISGetVolumeReplicationStatus(CAB, (short) 1, homeOut, onHome, reps, a));
		assertEquals(2, onHome.value);
		// Before replication the single replica entry reports 0 documents copied.
		assertEquals(List.of(0), col(a, (JPDBISReplicateDoc r) -> r.m_nDocsReplicated));
		CPISVolumeTxn.ReplicateVolume_MT(null, JTS, jtsPort, CAB, (short) 1, second, 7, new JPDBInteger(), new JPDBShort());
		CPISReportTxn.GetVolumeReplicationStatus_MT(null, JTS, jtsPort, CAB, (short) 1, homeOut, onHome, reps, b);
		assertEquals(1, homeOut.value);
		assertEquals(2, onHome.value);
		assertEquals(1, reps.value);
		JPDBISReplicateDoc r = (JPDBISReplicateDoc) b.get(0);
		assertEquals(second, r.m_nSiteId);
		assertEquals(2, r.m_nDocsReplicated);
		// After replicating the volume, both documents are on the replica: 3000 + 5000 = 8000
		// bytes.
		assertEquals(8000, r.m_nSumDocSize);
		assertEquals(60003, is.JPISGetVolumeReplicationStatus(CAB, (short) 9, homeOut, onHome, reps, a));
		failsMT("does not exist", () -> CPISReportTxn.GetVolumeReplicationStatus_MT(null, JTS, jtsPort, CAB, (short) 9, homeOut, onHome, reps, b));
	}

	@Test
	void volumeIdFromName() throws Exception {
		short home = homeSite(4001);
		volume(home, "Volume1", "SMS:VOL1\\");
		volume(home, "Volume2", "SMS:VOL2\\");
		JPDBShort id = new JPDBShort();
		// The name is matched with its surrounding spaces ignored.
		assertEquals(1, is.JPISGetVolumeIdFromName(CAB, " Volume2 ", id));
		assertEquals(2, id.value);
		CPISReportTxn.GetVolumeIdFromName_MT(null, JTS, jtsPort, CAB, "Volume1", id);
		assertEquals(1, id.value);
		// A 36-character name is rejected with -6001, and an unknown name returns 60003.
		assertEquals(-6001, is.JPISGetVolumeIdFromName(CAB, "V".repeat(36), id));
		assertEquals(60003, is.JPISGetVolumeIdFromName(CAB, "Volume3", id));
		failsMT("No volume named", () -> CPISReportTxn.GetVolumeIdFromName_MT(null, JTS, jtsPort, CAB, "Volume3", id));
	}

	@Test
	void dataReports() throws Exception {
		short second = twoSites();
		add((short) 1, bytes("a.tif", 1000));
		// Times are formatted to the second, so this pause puts a's time at least one second
		// before from, and a falls outside the range starting at from.
		Thread.sleep(1100);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		LocalDateTime from = LocalDateTime.now();
		add((short) 1, bytes("b.tif", 2000));
		add((short) 1, bytes("c.tif", 3000));
		String start = f.format(from), end = f.format(from.plusHours(1));
		JPDBInteger sum = new JPDBInteger();
		// Site 0 counts the documents on every site (3); site 1 also counts 3 and the replica site
		// 0, since nothing was replicated.
		assertEquals(1, is.JPISGetDataReport(CAB, (short) 1, (short) 0, sum));
		assertEquals(3, sum.value);
		CPISReportTxn.GetDataReport_MT(null, JTS, jtsPort, CAB, (short) 1, (short) 1, sum);
		assertEquals(3, sum.value);
		CPISReportTxn.GetDataReport_MT(null, JTS, jtsPort, CAB, (short) 1, second, sum);
		assertEquals(0, sum.value);
		assertEquals(1, is.JPISGetPeriodicDataReport(CAB, (short) 1, (short) 1, start, end, sum));
		// Only b and c fall in the range from to from plus one hour.
		assertEquals(2, sum.value);
		CPISReportTxn.GetPeriodicDataReport_MT(null, JTS, jtsPort, CAB, (short) 1, (short) 0, "2000-01-01", f.format(from.minusSeconds(1)), sum);
		// A range ending one second before from catches only a.
		assertEquals(1, sum.value);
		assertEquals(-6001, is.JPISGetDataReport(CAB, (short) 0, (short) 0, sum));
		// A date in an unexpected format makes the plain form return 60001 and the _MT form throw.
		assertEquals(60001, is.JPISGetPeriodicDataReport(CAB, (short) 1, (short) 0, "31/31/2020", end, sum));
		failsMT("Invalid date", () -> CPISReportTxn.GetPeriodicDataReport_MT(null, JTS, jtsPort, CAB, (short) 1, (short) 0, start, "tomorrow", sum));
	}

	@Test
	void docSize() throws Exception {
		short vol = volume(homeSite(4001), "Volume1", "SMS:VOL1\\");
		JPISIsIndex doc = add(vol, bytes("a.tif", 4321));
		JPDBInteger size = new JPDBInteger();
		assertEquals(1, is.JPISGetDocSize(CAB, doc, size));
		assertEquals(4321, size.value);
		size.value = 0;
		CPISReportTxn.GetDocSize_MT(null, JTS, jtsPort, CAB, doc, size);
		assertEquals(4321, size.value);
		doc.m_nDocIndex = 7;
		// Document 7 does not exist, giving 60005; a null index returns -6001.
		assertEquals(60005, is.JPISGetDocSize(CAB, doc, size));
		assertEquals(-6001, is.JPISGetDocSize(CAB, null, size));
		failsMT("does not exist", () -> CPISReportTxn.GetDocSize_MT(null, JTS, jtsPort, CAB, doc, size));
	}

	@Test
	void volumeBlocksList() throws Exception {
		short home = homeSite(4001);
		short vol = volume(home, "Volume1", "SMS:VOL1\\");
		assertEquals(1, is.JPISCreateVolBlock(CAB, vol, home));
		// Changing the default path adds block 2 under VOL2, while blocks 0 and 1 stay under VOL1.
		assertEquals(1, is.JPISChangeDefVolumePath(CAB, vol, home, "SMS:VOL2\\"));
		JPDBInteger n = new JPDBInteger(), fetched = new JPDBInteger(), total = new JPDBInteger();
		Vector v = new Vector();
		assertEquals(1, is.JPISGetVolumeBlocksList(CAB, vol, home, n, v));
		assertEquals(3, n.value);
		assertEquals(List.of(0, 1, 2), col(v, (JPDBISIdPath b) -> b.m_nId));
		assertEquals(List.of("SMS:VOL1\\", "SMS:VOL1\\", "SMS:VOL2\\"), col(v, (JPDBISIdPath b) -> b.m_strPath));
		assertEquals(1, is.JPISGetVolumeBlocksList(CAB, vol, home, n, v, 1));
		// A trailing 1 lists the blocks in descending order and 0 in ascending order; the form
		// without it lists ascending.
		assertEquals(List.of(2, 1, 0), col(v, (JPDBISIdPath b) -> b.m_nId));
		assertEquals(1, is.JPISGetVolumeBlocksList(CAB, vol, home, n, v, 0));
		assertEquals(List.of(0, 1, 2), col(v, (JPDBISIdPath b) -> b.m_nId));
		CPISReportTxn.GetVolumeBlocksList_MT(null, JTS, jtsPort, CAB, vol, home, n, v);
		assertEquals(List.of(0, 1, 2), col(v, (JPDBISIdPath b) -> b.m_nId));
		// The paged _MT form with 1, 2 and descending order returns blocks 2 and 1: 2 fetched out
		// of a total of 3.
		CPISReportTxn.GetVolumeBlocksList_MT(null, JTS, jtsPort, CAB, vol, home, "", "", 1, 2, n, fetched, total, v, 1);
		assertEquals(List.of(2, 1), col(v, (JPDBISIdPath b) -> b.m_nId));
		assertEquals(2, fetched.value);
		assertEquals(3, total.value);
		// The trailing label "VOL2" keeps only the block stored under that label.
		CPISReportTxn.GetVolumeBlocksList_MT(null, JTS, jtsPort, CAB, vol, home, "", "", 1, 0, n, fetched, total, v, 0, "VOL2");
		assertEquals(List.of(2), col(v, (JPDBISIdPath b) -> b.m_nId));
		assertEquals(60003, is.JPISGetVolumeBlocksList(CAB, (short) 9, home, n, v));
		failsMT("does not exist", () -> CPISReportTxn.GetVolumeBlocksList_MT(null, JTS, jtsPort, CAB, (short) 9, home, n, v));
	}

	@Test
	void smsLabels() throws Exception {
		short home = homeSite(4001);
		short far = site("Far", 4002);
		volume(home, "Volume1", "SMS:VOL1\\");
		volume(home, "Volume2", "SMS:VOL2\\");
		volume(far, "Volume3", "SMS:FAR\\");
		JPDBShort n = new JPDBShort();
		Vector a = new Vector(), b = new Vector(), c = new Vector();
		assertEquals(1, is.JPISGetSMSLabels(CAB, home, n, a));
		assertEquals(2, n.value);
		// Labels come from the paths of the volumes whose home is the site: VOL1 and VOL2 here,
		// FAR for the other site.
		assertEquals(List.of("VOL1", "VOL2"), col(a, (SMSVolumeInfo l) -> l.label));
		assertEquals(1, is.JPISGetSMSLabels(CAB, far, n, b));
		assertEquals(List.of("FAR"), col(b, (SMSVolumeInfo l) -> l.label));
		CPISReportTxn.GetSMSLabels_MT(null, JTS, jtsPort, CAB, home, n, c);
		assertEquals(List.of("VOL1", "VOL2"), col(c, (SMSVolumeInfo l) -> l.label));
		assertEquals(-6001, is.JPISGetSMSLabels(CAB, (short) 0, n, a));
		// Site 0 returns -6001, and the unregistered site 9 returns 60002.
		assertEquals(60002, is.JPISGetSMSLabels(CAB, (short) 9, n, a));
		failsMT("not registered", () -> CPISReportTxn.GetSMSLabels_MT(null, JTS, jtsPort, CAB, (short) 9, n, c));
	}

	@Test
	void replicationLists() throws Exception {
		short second = twoSites();
		add((short) 1, bytes("a.tif", 1000));
		// a goes into block 0 and b into block 1; the last created block, 2, holds no document and
		// is not listed for replication.
		assertEquals(1, is.JPISCreateVolBlock(CAB, (short) 1, (short) 1));
		add((short) 1, bytes("b.tif", 2000));
		assertEquals(1, is.JPISCreateVolBlock(CAB, (short) 1, (short) 1));
		JPDBInteger n = new JPDBInteger(), first = new JPDBInteger(), current = new JPDBInteger();
		Vector a = new Vector(), b = new Vector();
		assertEquals(1, is.JPISGetVolumeBlocksListForReplication(CAB, (short) 1, second, n, a));
		assertEquals(List.of(0, 1), col(a, (JPDBISIdPath x) -> x.m_nId));
		CPISReportTxn.GetVolumeBlocksListForReplication_MT(null, JTS, jtsPort, CAB, (short) 1, second, n, b);
		assertEquals(List.of(0, 1), col(b, (JPDBISIdPath x) -> x.m_nId));
		assertEquals(List.of("SMS:VOL1\\", "SMS:VOL1\\"), col(b, (JPDBISIdPath x) -> x.m_strPath));
		// The overload with holder 7 and 1 reports 2 blocks, a first value of 0 and a current
		// value of 2.
		CPISReportTxn.GetVolumeBlocksListForReplication_MT(null, JTS, jtsPort, CAB, (short) 1, second, 7, (short) 1, n, first, current);
		assertEquals(2, n.value);
		assertEquals(0, first.value);
		assertEquals(2, current.value);

		JPDBShort size = new JPDBShort(), repPort = new JPDBShort(), homeOut = new JPDBShort(), create = new JPDBShort();
		JPDBString name = new JPDBString(), repPath = new JPDBString(), repAdd = new JPDBString();
		JPDBChar type = new JPDBChar();
		JPDBInteger newBlock = new JPDBInteger(), done = new JPDBInteger(), todo = new JPDBInteger(), st = new JPDBInteger();
		Vector docs = new Vector();
		CPISReportTxn.GetDocListForRepForVolumeBlock(CAB, (short) 1, second, 0, 7, size, name, type, newBlock, done, todo, repPath, repAdd, repPort, homeOut, st, docs, create);
		// Block 0 offers document 1, with nothing done yet, create flag 1 and new block 0, and
		// with the second site's replica path, port and volume name.
		assertEquals(List.of(1), col(docs, (JPDBInteger i) -> i.value));
		assertEquals(0, done.value);
		assertEquals(1, create.value);
		assertEquals(0, newBlock.value);
		assertEquals("SMS:REP1\\", repPath.value);
		assertEquals(4002, repPort.value);
		assertEquals("Volume1", name.value);
		docs.clear();
		CPISReportTxn.GetDocListForRepForVolumeBlock_MT(null, JTS, jtsPort, CAB, (short) 1, second, 1, 7, size, name, type, newBlock, done, todo, repPath, repAdd, repPort, homeOut, st, docs, create);
		// Block 1 offers document 2, with one document to do, and reports home site 1.
		assertEquals(List.of(2), col(docs, (JPDBInteger i) -> i.value));
		assertEquals(1, todo.value);
		assertEquals(1, homeOut.value);

		// Site 1 is the home site of the volume, not a replica, so the plain list returns 60009
		// and both document-list forms throw.
		assertEquals(60009, is.JPISGetVolumeBlocksListForReplication(CAB, (short) 1, (short) 1, n, a));
		assertThrows(JPISException.class, () -> CPISReportTxn.GetDocListForRepForVolumeBlock(CAB, (short) 1, (short) 1, 0, 7, size, name, type, newBlock, done, todo, repPath, repAdd, repPort, homeOut, st, docs, create));
		failsMT("not a replica", () -> CPISReportTxn.GetDocListForRepForVolumeBlock_MT(null, JTS, jtsPort, CAB, (short) 1, (short) 1, 0, 7, size, name, type, newBlock, done, todo, repPath, repAdd, repPort, homeOut, st, docs, create));
	}
}
