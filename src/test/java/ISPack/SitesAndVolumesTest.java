/*
 * Checks the image-server client against a catalog reached over JTS and storage servers on local
 * ports. Each test registers sites or volumes, then confirms the result two ways: through the
 * catalog's list and attribute calls, and by reading the site and block files the storage server
 * wrote. CImageServer methods return an int status, 1 on success and an error number otherwise,
 * while the static *_MT forms throw JPISException, so most cases run through both. The nested
 * Volumes class starts every test from a home site at 4001 holding V1, plus a site at 4002.
 */
package ISPack;

import static org.junit.jupiter.api.Assertions.*;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;
import ISPack.ISUtil.JPISReplicaSiteList;
import Jdts.Client.JtsConnection;
import Jdts.DataObject.*;
import com.newgen.omni.jts.security.EncodeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** Connection, sites and volumes, through CImageServer and the *_MT forms, against the stand-ins. */
class SitesAndVolumesTest extends ISTestBase {

	/** Port (as in the catalog's site list) of each registered site, by site id. */
	Hashtable<Short, String> sites() {
		// The JPDBInteger count is discarded, and a status other than 1 fails the calling test
		// rather than yielding an empty table.
		Vector list = new Vector();
		assertEquals(1, is.JPISGetSitesList(CAB, new JPDBInteger(), list));
		Hashtable<Short, String> ports = new Hashtable<>();
		// Keys are m_nId and ports stay strings as the catalog returns them, which is why callers
		// compare against "4001" rather than 4001.
		for (Object o : list)
			ports.put(((JPDBISAddress) o).m_nId, ((JPDBISAddress) o).m_strPort);
		return ports;
	}

	/**
	 * Decodes the site file the storage server on smsPort keeps at its root (empty label), with
	 * the id padded to three digits: id 2 reads Site002.Reg.
	 */
	JPISRecoverSite siteRecord(int smsPort, int id) throws Exception {
		JPISRecoverSite rec = new JPISRecoverSite();
		CPISGeneral.ConvertByteArrayToSiteInfo(Files.readAllBytes(smsFile(smsPort, "", String.format("Site%03d.Reg", id)).toPath()), rec);
		return rec;
	}

	@Test
	void connectionsAreMadeAndSwitched() throws Exception {
		// Exercises connections held in IsrvrConnections objects: each is bound to one site, and
		// the static Switch selects which one later calls use.
		short a = site("A", 4001);
		is = new CImageServer(new JtsConnection(JTS, jtsPort), JTS, jtsPort);
		assertEquals("4001", sites().get(a));
		IsrvrConnections conA = new IsrvrConnections(), conB = new IsrvrConnections();
		is = new CImageServer(new JtsConnection(JTS, jtsPort), JTS, jtsPort, conA);
		assertEquals(1, is.JPISRegisterConnection(CAB, a, conA));
		is = new CImageServer(null, JTS, (short) (jtsPort + 10000), conB);
		short b = site("B", 4002);
		assertEquals(1, is.JPISRegisterConnection(CAB, b, conB));
		// Only one site is listed through conB, so site A, registered through conA, is not seen
		// here.
		assertEquals(1, sites().size());

		CImageServer.Switch(conA);
		assertEquals("4001", sites().get(a));
		volume(a, "VA", "SMS:VA\\");
		// Block files are named as the assertions in this class show: PN, then the volume id and
		// block number in three digits each, with an extension that follows the site (.001 on the
		// 4001 server, .002 on the 4002 server here).
		assertTrue(smsFile(4001, "VA", "PN001000.001").isFile());
		CImageServer.Switch(conB);
		assertEquals("4002", sites().get(b));
		volume(b, "VB", "SMS:VB\\");
		assertTrue(smsFile(4002, "VB", "PN001000.001").isFile());
		// VB's block went only to the 4002 server, so volume() after Switch(conB) writes through
		// conB's site alone.
		assertFalse(smsFile(4001, "VB", "PN001000.001").exists());
		// An unresolvable JTS host makes the constructor throw instead of returning a status; only
		// the error number -1002 is checked.
		assertEquals(-1002, assertThrows(JPISException.class, () -> new CImageServer(null, "jts.invalid", jtsPort, new IsrvrConnections())).m_nError);
	}

	@Test
	void sitesAreRegisteredInTheCatalogAndOnTheirStorageServer() throws Exception {
		// RegisterSite_MT is called in three overloads. The first takes a host and port. The
		// second takes type 2 with two keys. The third takes type 3 with a user, a password and a
		// URL. Each writes the new id into its JPDBShort.
		short id = site("Main", 4001);
		JPDBShort mt = new JPDBShort(), s3 = new JPDBShort(), hcp = new JPDBShort();
		CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, JTS, (short) 4002, "Second", mt);
		// Host "" and port 0 give this site no storage server, so no site file is read for it
		// below.
		CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, "", (short) 0, "Cloud", s3, (short) 2, "AKEY", "SKEY");
		CPISRegisterTxn.RegisterSite_MT(new JtsConnection(JTS, jtsPort), JTS, jtsPort, CAB, "127.0.0.1", (short) 0, "Hcp", hcp, (short) 3, "user", "pw", "http://127.0.0.1:9");

		// Registration lands both in the catalog list and in a site file on the site's own storage
		// server.
		assertEquals("Main", siteRecord(4001, id).m_strSiteName);
		JPISRecoverSite rec = siteRecord(4002, mt.value);
		assertEquals(mt.value, rec.m_sSiteId);
		assertEquals("Second", rec.m_strSiteName);
		assertEquals(4002, rec.m_sPortId);
		assertEquals("4002", sites().get(mt.value));

		JPDBShort type = new JPDBShort();
		JPDBString key = new JPDBString(), user = new JPDBString(), ns = new JPDBString();
		// The GetSiteAttributes_MT overloads differ in their trailing out-parameters: one string
		// returns the type 2 key, two strings return the type 3 user and URL.
		CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, s3.value, new JPDBString(), new JPDBShort(), type, key);
		assertEquals(2, type.value);
		assertEquals("AKEY", key.value);
		CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, hcp.value, new JPDBString(), new JPDBShort(), type, user, ns);
		assertEquals(3, type.value);
		assertEquals("user", user.value);
		assertEquals("http://127.0.0.1:9", ns.value);
		// Main, Second, Cloud and Hcp make four.
		assertEquals(4, sites().size());
	}

	@Test
	void aSiteNameTooLongOrEmptyOrAStorageServerNotThereIsRefused() {
		// 35 characters is the length the name checks here reject, as in the volume tests below.
		String longName = "x".repeat(35);
		assertEquals(-6001, is.JPISRegisterSite(CAB, JTS, (short) 4001, longName, new JPDBShort()));
		// An empty name gets its own code, 60001, distinct from the -6001 for a long one.
		assertEquals(60001, is.JPISRegisterSite(CAB, JTS, (short) 4001, "", new JPDBShort()));
		// An unresolvable storage host gives 53, not a catalog code.
		assertEquals(53, is.JPISRegisterSite(CAB, "sms.invalid", (short) 4001, "Far", new JPDBShort()));
		assertThrows(JPISException.class, () -> CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, JTS, (short) 4001, longName, new JPDBShort()));
		// None of the refused calls left a catalog row or a Site001.Reg file behind.
		assertTrue(sites().isEmpty());
		assertFalse(smsFile(4001, "", "Site001.Reg").exists());
	}

	@Test
	void sitePropertiesChange() throws Exception {
		short id = site("Main", 4001);
		JPDBShort s3 = new JPDBShort(), hcp = new JPDBShort();
		CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, "", (short) 0, "Cloud", s3, (short) 2, "AKEY", "SKEY");
		CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, JTS, (short) 0, "Hcp", hcp, (short) 3, "user", "pw", "http://127.0.0.1:9");

		Vector old = new Vector();
		// The previous address comes back in old as a JPDBISAddress at index 0, and the catalog
		// now lists port 4002.
		assertEquals(1, is.JPISChangeSiteProperty(CAB, JTS, (short) 4002, "Moved", id, old));
		assertEquals("4001", ((JPDBISAddress) old.get(0)).m_strPort);
		assertEquals("4002", sites().get(id));
		// old is refilled on each call, so it reports the address just replaced: 4002 here, not
		// the original 4001.
		CPISRegisterTxn.ChangeSiteProperty_MT(null, JTS, jtsPort, CAB, JTS, (short) 4003, "", id, old);
		assertEquals("4002", ((JPDBISAddress) old.get(0)).m_strPort);
		assertEquals("4003", sites().get(id));

		// Cloud and HCP sites pass an empty host and port 0; only their trailing credentials
		// change.
		CPISRegisterTxn.ChangeSiteProperty_MT(null, JTS, jtsPort, CAB, "", (short) 0, "", s3.value, old, "AKEY2", "SKEY2");
		CPISRegisterTxn.ChangeSiteProperty_MT(null, JTS, jtsPort, CAB, "", (short) 0, "", hcp.value, old, "user2", "pw2", "http://127.0.0.1:10");
		JPDBShort type = new JPDBShort();
		JPDBString key = new JPDBString(), user = new JPDBString(), ns = new JPDBString();
		CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, s3.value, new JPDBString(), new JPDBShort(), type, key);
		assertEquals("AKEY2", key.value);
		CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, hcp.value, new JPDBString(), new JPDBShort(), type, user, ns);
		assertEquals("user2", user.value);
		assertEquals("http://127.0.0.1:10", ns.value);

		// Site 99 was never registered: the int form returns 60002 and the _MT form throws.
		assertEquals(60002, is.JPISChangeSiteProperty(CAB, JTS, (short) 4001, "Nowhere", (short) 99, old));
		assertThrows(JPISException.class, () -> CPISRegisterTxn.ChangeSiteProperty_MT(null, JTS, jtsPort, CAB, JTS, (short) 4001, "", (short) 99, new Vector()));
	}

	@Test
	void theConnectionIsRegisteredAndUnregistered() throws Exception {
		short id = site("Main", 4001);
		// An unregistered id gives 60002, while id 0 is refused with -6001.
		assertEquals(60002, is.JPISRegisterConnection(CAB, (short) 99));
		assertEquals(-6001, is.JPISRegisterConnection(CAB, (short) 0));
		assertEquals(1, is.JPISRegisterConnection(CAB, id));
		// Registering sets the static client site, which the volume() call below writes through.
		assertEquals(id, CImageServer.oClientSite.getClientSite());
		volume(id, "V1", "SMS:VOL1\\");
		assertTrue(smsFile(4001, "VOL1", "PN001000.001").isFile());

		assertEquals(1, is.JPISUnRegisterConnection());
		// After unregistering, the client site reads -100.
		assertEquals(-100, CImageServer.oClientSite.getClientSite());
		// With no registered connection, registering a site returns -6020, and a second unregister
		// returns -6017.
		assertEquals(-6020, is.JPISRegisterSite(CAB, JTS, (short) 4001, "Other", new JPDBShort()));
		assertEquals(-6017, is.JPISUnRegisterConnection());

		// Port 0 makes the direct storage connection throw; a real port connects and is then
		// closed.
		assertThrows(JPISException.class, () -> CPISIOInterface.ISConnectToSMS(JTS, (short) 0));
		CPISIOInterface.ISConnectToSMS(JTS, (short) 4001);
		CPISIOInterface.ISDisconnectFromSMS();
	}

	@Test
	void theWebAddressOfASiteIsRegisteredAndReadBack() throws Exception {
		short id = site("Main", 4001);
		JPDBString addr = new JPDBString();
		JPDBShort port = new JPDBShort();
		// Operation 1 writes the web address and 2 reads it back, as these calls show; a read
		// before any write throws.
		assertThrows(JPISException.class, () -> CPISRegisterTxn.WebProcessForSite_MT(null, JTS, jtsPort, CAB, id, "", (short) 0, (short) 2, addr, port));
		CPISRegisterTxn.WebProcessForSite_MT(null, JTS, jtsPort, CAB, id, "web.example", (short) 8080, (short) 1, addr, port);
		// The outputs are cleared so the read below has to refill them from the catalog.
		addr.value = "";
		port.value = 0;
		CPISRegisterTxn.WebProcessForSite_MT(new JtsConnection(JTS, jtsPort), JTS, jtsPort, CAB, id, "", (short) 0, (short) 2, addr, port);
		assertEquals("web.example", addr.value);
		assertEquals(8080, port.value);
		assertThrows(JPISException.class, () -> CPISRegisterTxn.WebProcessForSite_MT(null, JTS, jtsPort, CAB, (short) 99, "w", (short) 1, (short) 1, addr, port));
	}

	@Test
	void theShippedSettingsAreRead() throws Exception {
		// Settings come from IS.ini in the working directory; an unknown tag gives an empty string
		// rather than an error.
		assertEquals("UTF-8", CImageServer.readIni("Encoding"));
		assertEquals("ISLogs/Replication.log", CImageServer.readIni("LogPath"));
		assertEquals("60000", CImageServer.readIni("SMSTimeOut"));
		assertEquals("1000", CImageServer.readIni("SMSReadInterval"));
		assertEquals("3", CImageServer.readIni("SMSRetryCount"));
		assertEquals("true", CImageServer.readIni("SMSGenerateLog"));
		assertEquals("", CImageServer.readIni("NoSuchTag"));
		assertFalse(CImageServer.IsJNDI || CImageServer.cacheAddDocs || CImageServer.cachePageDocs);

		// The per-cabinet form looks up a site's storage entry and caches it in SMSInfo, keyed by
		// cabinet and then by the site id as a string.
		assertEquals("127.0.0.1", CImageServer.readIniForSMS("SMSIp", 1, "ISCabinet"));
		assertEquals("3333", CImageServer.readIniForSMS("SMSPort", 1, "ISCabinet"));
		SMSSiteInfo cached = (SMSSiteInfo) ((Hashtable) CImageServer.SMSInfo.get("ISCabinet")).get("1");
		assertEquals("3333", cached.Port);
		// An unknown site or cabinet gives "", and the one-argument form reads a global tag.
		assertEquals("", CImageServer.readIniForSMS("SMSPort", 2, "ISCabinet"));
		assertEquals("", CImageServer.readIniForSMS("SMSPort", 1, "OtherCab"));
		assertEquals("60000", CImageServer.readIniForSMS("SMSTimeOut"));

		// an app server whose JNDI lookup fails leaves the settings after it read
		Path ini = Paths.get("IS.ini");
		// The shipped text is kept so the finally block can put the file back even if an assertion
		// fails.
		String shipped = Files.readString(ini);
		try {
			// Adds an app server whose context factory class does not exist, and a cabinet JndiCab
			// marked for JNDI.
			Files.writeString(ini, shipped.replace("<J2eeServersList></J2eeServersList>", "<J2eeServersList><ServerInfo><IsJNDI>true</IsJNDI>"
					+ "<ProviderUrl>iiop://</ProviderUrl><jndiServerName>127.0.0.1</jndiServerName><jndiServerPort>1</jndiServerPort>"
					+ "<JndiContextFactory>no.such.Factory</JndiContextFactory><LookupBean>x</LookupBean></ServerInfo></J2eeServersList>")
					.replace("<Cabinets>", "<Cabinets><Cabinet><CabinetName>JndiCab</CabinetName><IsJNDI>true</IsJNDI></Cabinet>"));
			// Reading still returns Encoding, and JndiCab is still mapped, despite the failed
			// lookup.
			assertEquals("UTF-8", CImageServer.readIni("Encoding"));
			assertTrue(CImageServer.CabAppServer.containsKey("JndiCab"));
		} finally {
			// Restores the file and the static map, and clears ISReadIni so the settings are not
			// left marked as read from the modified file.
			Files.writeString(ini, shipped);
			CImageServer.CabAppServer.remove("JndiCab");
			CImageServer.ISReadIni = false;
		}
	}

	/** Volumes and volume blocks, on a home site at 4001 with a volume V1, and a site at 4002. */
	@Nested
	class Volumes {
		/**
		 * Set afresh by homeSiteAndVolume before every test in this class.
		 */
		short home, rep, v;

		@BeforeEach
		void homeSiteAndVolume() {
			home = homeSite(4001);
			rep = site("Rep", 4002);
			v = volume(home, "V1", "SMS:VOL1\\");
		}

		JPISRecoverVolBlock header(int smsPort, String label, String file) throws Exception {
			JPISRecoverVolBlock h = new JPISRecoverVolBlock();
			// copyOf pads a short file with zeros, or cuts a long one, to the 433 bytes the
			// converter is given, and "4.0" is passed as the layout version.
			CPISGeneral.ConvertByteArrayToVolBlockInfo(Arrays.copyOf(Files.readAllBytes(smsFile(smsPort, label, file).toPath()), 433), h, "4.0");
			return h;
		}

		List<Short> sitesOf(short volume) {
			Vector list = new Vector();
			// Sites come back home first, then replicas in the order added, as the list assertions
			// show.
			assertEquals(1, is.JPISGetSitesForVolume(CAB, volume, new JPDBInteger(), list));
			List<Short> ids = new ArrayList<>();
			for (Object o : list)
				ids.add(((JPDBISSite) o).m_nId);
			return ids;
		}

		/** "id path" of each block of the volume on the site. */
		List<String> blocks(short volume, short site) {
			Vector list = new Vector();
			assertEquals(1, is.JPISGetVolumeBlocksList(CAB, volume, site, new JPDBInteger(), list));
			List<String> l = new ArrayList<>();
			for (Object o : list)
				l.add(((JPDBISIdPath) o).m_nId + " " + ((JPDBISIdPath) o).m_strPath);
			return l;
		}

		/** Name, block size, replicate type and default path of the volume, as the catalog gives them. */
		String attributes(short volume) {
			JPDBString name = new JPDBString(), path = new JPDBString();
			JPDBShort size = new JPDBShort();
			JPDBChar type = new JPDBChar();
			// The first two outputs are discarded; the result joins name, block size, replicate
			// type and path, e.g. "V1 1 L SMS:VOL1\\".
			assertEquals(1, is.JPISGetVolumeAttributes(CAB, volume, new JPDBShort(), new JPDBString(), name, size, type, path));
			return name.value + " " + size.value + " " + type.value + " " + path.value;
		}

		/**
		 * Builds the one-entry replica list that JPISCreateVolume takes.
		 */
		Vector replicas(short site, String path) {
			JPISReplicaSiteList r = new JPISReplicaSiteList();
			r.m_sReplicaSite = site;
			r.m_strReplicaPath = path;
			return new Vector(List.of(r));
		}

		@Test
		void volumesAreCreated() throws Exception {
			JPDBShort v2 = new JPDBShort(), v3 = new JPDBShort(), v4 = new JPDBShort();
			// The short before the Vector is 1 with one replica and 0 with none in these tests.
			assertEquals(1, is.JPISCreateVolume(CAB, home, "V2", (short) 5, "SMS:VOL2\\", 'A', (short) 1, replicas(rep, "SMS:REP2\\"), v2));
			assertEquals(List.of(home, rep), sitesOf(v2.value));
			// The replica's block header on 4002 carries the replica path, SMS:REP2\\, not the
			// home path.
			JPISRecoverVolBlock h = header(4002, "REP2", "PN002000.002");
			assertEquals("V2 5 A SMS:REP2\\", h.m_strVolumeName + " " + h.m_sVolBlockSize + " " + h.m_cReplicateType + " " + h.m_strVolBlockPath);
			assertEquals("V2", header(4001, "VOL2", "PN002000.001").m_strVolumeName);

			// This shorter _MT overload takes no replica list.
			CPISVolumeTxn.CreateVolume_MT(null, JTS, jtsPort, CAB, home, "V3", (short) 7, "SMS:VOL3\\", 'L', v3);
			assertEquals("V3 7 L SMS:VOL3\\", attributes(v3.value));
			assertEquals(7, header(4001, "VOL3", "PN003000.001").m_sVolBlockSize);

			// This overload takes 'Y' for encryption; the attributes then report AES with a key
			// that decodes to 16 bytes.
			CPISVolumeTxn.CreateVolume_MT(new JtsConnection(JTS, jtsPort), JTS, jtsPort, CAB, home, "V4", (short) 5, "SMS:VOL4\\", 'L', 'Y', null, v4);
			JPDBChar flag = new JPDBChar();
			JPDBString algorithm = new JPDBString(), key = new JPDBString();
			CPISReportTxn.GetVolumeAttributes_MT(null, JTS, jtsPort, CAB, v4.value, new JPDBShort(), new JPDBString(), new JPDBString(), new JPDBShort(), new JPDBChar(), new JPDBString(), flag, algorithm, key);
			assertEquals("Y AES", flag.value + " " + algorithm.value);
			assertEquals(16, EncodeImage.decodeImageData(key.value).length);
			assertTrue(smsFile(4001, "VOL4", "PN004000.001").isFile());
		}

		@Test
		void aVolumeWithABadNameOrPathOrHomeSiteIsRefused() {
			JPDBShort id = new JPDBShort();
			// -6001 covers both a 35-character name and a path without the SMS: prefix.
			assertEquals(-6001, is.JPISCreateVolume(CAB, home, "x".repeat(35), (short) 5, "SMS:VOL2\\", 'L', (short) 0, new Vector(), id));
			assertEquals(-6001, is.JPISCreateVolume(CAB, home, "V2", (short) 5, "VOL2", 'L', (short) 0, new Vector(), id));
			assertEquals(60002, is.JPISCreateVolume(CAB, (short) 99, "V2", (short) 5, "SMS:VOL2\\", 'L', (short) 0, new Vector(), id));
			// "v1" clashes with the existing V1 despite the case difference, giving 60006.
			assertEquals(60006, is.JPISCreateVolume(CAB, home, "v1", (short) 5, "SMS:VOL2\\", 'L', (short) 0, new Vector(), id));
			assertThrows(JPISException.class, () -> CPISVolumeTxn.CreateVolume_MT(null, JTS, jtsPort, CAB, home, "", (short) 5, "SMS:VOL2\\", 'L', id));
			assertFalse(smsFile(4001, "VOL2", "PN002000.001").exists());
			// V1 still has only its home site after the refusals.
			assertEquals(List.of(home), sitesOf(v));
		}

		@Test
		void replicaSitesAreAddedAndDeleted() throws Exception {
			short rep2 = site("Rep2", 4003);
			assertEquals(1, is.JPISAddSiteForVolReplication(CAB, v, rep, "SMS:REP\\"));
			CPISVolumeTxn.AddSiteForVolReplication_MT(null, JTS, jtsPort, CAB, v, rep2, "SMS:REP\\");
			assertEquals(List.of(home, rep, rep2), sitesOf(v));
			// Removing rep leaves home and rep2 in their original order.
			CPISVolumeTxn.DeleteSiteForVolReplication_MT(null, JTS, jtsPort, CAB, v, rep);
			assertEquals(List.of(home, rep2), sitesOf(v));

			assertEquals(60002, is.JPISAddSiteForVolReplication(CAB, v, (short) 99, "SMS:REP\\"));
			// The home site cannot be added as its own replica: 60009.
			assertEquals(60009, is.JPISAddSiteForVolReplication(CAB, v, home, "SMS:REP\\"));
			assertThrows(JPISException.class, () -> CPISVolumeTxn.AddSiteForVolReplication_MT(null, JTS, jtsPort, CAB, (short) 99, rep, "SMS:REP\\"));
			// rep was already removed, so deleting it again throws.
			assertThrows(JPISException.class, () -> CPISVolumeTxn.DeleteSiteForVolReplication_MT(null, JTS, jtsPort, CAB, v, rep));
		}

		@Test
		void aVolumeIsRenamedInTheCatalogAndInItsBlockHeader() throws Exception {
			// A rename rewrites both the catalog name and the volume name in block 0's header.
			assertEquals(1, is.JPISRenameVolume(CAB, v, "Renamed"));
			assertEquals("Renamed", header(4001, "VOL1", "PN001000.001").m_strVolumeName);
			CPISVolumeTxn.RenameVolume_MT(null, JTS, jtsPort, CAB, v, "Again");
			assertEquals("Again", header(4001, "VOL1", "PN001000.001").m_strVolumeName);
			// Block size 1 and type L are what volume() created V1 with.
			assertEquals("Again 1 L SMS:VOL1\\", attributes(v));

			assertEquals(-6001, is.JPISRenameVolume(CAB, v, "x".repeat(35)));
			assertEquals(60003, is.JPISRenameVolume(CAB, (short) 99, "Other"));
			assertThrows(JPISException.class, () -> CPISVolumeTxn.RenameVolume_MT(null, JTS, jtsPort, CAB, v, ""));
			assertEquals("Again", header(4001, "VOL1", "PN001000.001").m_strVolumeName);
		}

		@Test
		void theBlockSizeAndTheReplicateTypeChange() throws Exception {
			assertEquals(1, is.JPISChangeVolBlockSize(CAB, v, (short) 10));
			assertEquals(10, header(4001, "VOL1", "PN001000.001").m_sVolBlockSize);
			CPISVolumeTxn.ChangeVolBlockSize_MT(null, JTS, jtsPort, CAB, v, (short) 20);
			assertEquals(20, header(4001, "VOL1", "PN001000.001").m_sVolBlockSize);
			assertEquals(1, is.JPISChangeReplicateType(CAB, v, 'A'));
			assertEquals('A', header(4001, "VOL1", "PN001000.001").m_cReplicateType);
			assertEquals("V1 20 A SMS:VOL1\\", attributes(v));
			CPISVolumeTxn.ChangeReplicateType_MT(null, JTS, jtsPort, CAB, v, 'L');
			assertEquals('L', header(4001, "VOL1", "PN001000.001").m_cReplicateType);

			// Sizes 2048 and 0 and type 'X' are refused, and the final attributes prove nothing
			// changed.
			assertEquals(-6001, is.JPISChangeVolBlockSize(CAB, v, (short) 2048));
			assertThrows(JPISException.class, () -> CPISVolumeTxn.ChangeVolBlockSize_MT(null, JTS, jtsPort, CAB, v, (short) 0));
			assertEquals(-6001, is.JPISChangeReplicateType(CAB, v, 'X'));
			assertThrows(JPISException.class, () -> CPISVolumeTxn.ChangeReplicateType_MT(null, JTS, jtsPort, CAB, (short) 99, 'A'));
			assertEquals("V1 20 L SMS:VOL1\\", attributes(v));
		}

		@Test
		void replicasAndVolumesAreDeletedWithTheirBlockFiles() throws Exception {
			JPDBShort v2 = new JPDBShort();
			assertEquals(1, is.JPISCreateVolume(CAB, home, "V2", (short) 5, "SMS:VOL2\\", 'A', (short) 1, replicas(rep, "SMS:REP2\\"), v2));
			assertEquals(1, is.JPISCreateVolume(CAB, home, "V3", (short) 5, "SMS:VOL3\\", 'A', (short) 1, replicas(rep, "SMS:REP3\\"), new JPDBShort()));
			// Deleting a replica removes its block file on 4002 and its site from the volume.
			assertEquals(1, is.JPISDeleteVolumeReplica(CAB, v2.value, rep));
			assertFalse(smsFile(4002, "REP2", "PN002000.002").exists());
			assertEquals(List.of(home), sitesOf(v2.value));
			// Volume 3 is V3, created after V1 and V2.
			CPISVolumeTxn.DeleteVolumeReplica_MT(null, JTS, jtsPort, CAB, (short) 3, rep);
			assertFalse(smsFile(4002, "REP3", "PN003000.002").exists());
			assertEquals(List.of(home), sitesOf((short) 3));

			// Deleting a volume removes its home block file; only V3 remains in the list.
			assertEquals(1, is.JPISDeleteVolume(CAB, v));
			assertFalse(smsFile(4001, "VOL1", "PN001000.001").exists());
			CPISVolumeTxn.DeleteVolume_MT(null, JTS, jtsPort, CAB, v2.value);
			assertFalse(smsFile(4001, "VOL2", "PN002000.001").exists());
			Vector left = new Vector();
			assertEquals(1, is.JPISGetVolumesList(CAB, new JPDBInteger(), left));
			assertEquals(1, left.size());

			assertEquals(60003, is.JPISDeleteVolume(CAB, v));
			// Naming the home site as the replica to delete gives 60009.
			assertEquals(60009, is.JPISDeleteVolumeReplica(CAB, (short) 3, home));
			assertThrows(JPISException.class, () -> CPISVolumeTxn.DeleteVolume_MT(null, JTS, jtsPort, CAB, (short) 99));
			assertTrue(smsFile(4001, "VOL3", "PN003000.001").isFile());
		}

		@Test
		void volumeBlocksAreCreated() throws Exception {
			JPDBInteger b2 = new JPDBInteger(), b3 = new JPDBInteger();
			// Four creation forms are used: the int form, then _MT with no output, with the shared
			// JtsIsrvr, and with a fresh connection. Blocks 1 to 4 follow block 0, which was made
			// with the volume, so b2 gets 3 and b3 gets 4.
			assertEquals(1, is.JPISCreateVolBlock(CAB, v, home));
			CPISVolumeTxn.CreateVolBlock_MT(JTS, jtsPort, CAB, v, home, null);
			CPISVolumeTxn.CreateVolBlock_MT(CImageServer.JtsIsrvr, JTS, jtsPort, CAB, v, home, b2);
			CPISVolumeTxn.CreateVolBlock_MT(jtsPort, JTS, new JtsConnection(JTS, jtsPort), CAB, v, home, b3);
			assertEquals(3, b2.value);
			assertEquals(4, b3.value);
			assertEquals(List.of("0 SMS:VOL1\\", "1 SMS:VOL1\\", "2 SMS:VOL1\\", "3 SMS:VOL1\\", "4 SMS:VOL1\\"), blocks(v, home));
			for (String name : List.of("PN001001.001", "PN001002.001", "PN001003.001", "PN001004.001"))
				assertEquals("V1", header(4001, "VOL1", name).m_strVolumeName);

			assertEquals(60002, is.JPISCreateVolBlock(CAB, v, (short) 99));
			assertEquals(60009, is.JPISCreateVolBlock(CAB, v, rep));
			assertThrows(JPISException.class, () -> CPISVolumeTxn.CreateVolBlock_MT(JTS, jtsPort, CAB, (short) 99, home, null));
			// a block file the storage server cannot create: the new row is rolled back and the error returned
			assertTrue(smsFile(4001, "VOL1", "PN001005.001").mkdirs());
			// The failure returns 80, and the list below still holds only blocks 0 to 4.
			assertEquals(80, is.JPISCreateVolBlock(CAB, v, home));
			assertEquals(5, blocks(v, home).size());
		}

		@Test
		void volumeBlocksAreMoved() throws Exception {
			assertEquals(-6001, is.JPISMoveVolBlock(CAB, v, 0, home, "SMS:MOVED1\\")); // "no longer supported", as meant
			assertTrue(smsFile(4001, "VOL1", "PN001000.001").isFile());
			JPDBInteger lockBy = new JPDBInteger();
			JPDBShort proc = new JPDBShort();
			// The eight-argument form moves block 0's file to the new path and rewrites its header
			// path.
			assertEquals(1, is.JPISMoveVolBlock(CAB, v, 0, home, "SMS:MOVED2\\", 5, lockBy, proc));
			assertFalse(smsFile(4001, "VOL1", "PN001000.001").exists());
			assertEquals("SMS:MOVED2\\", header(4001, "MOVED2", "PN001000.001").m_strVolBlockPath);
			// The path may name a subdirectory: SMS:MOVED3\\dir puts the file under MOVED3/dir.
			CPISVolumeTxn.MoveVolBlock_MT(null, JTS, jtsPort, CAB, v, 0, home, "SMS:MOVED3\\dir", 5, lockBy, proc);
			assertEquals(List.of("0 SMS:MOVED3\\dir"), blocks(v, home));

			assertEquals(-6001, is.JPISMoveVolBlock(CAB, v, 0, home, "MOVED4", 5, lockBy, proc));
			// Block 7 does not exist: 60004.
			assertEquals(60004, is.JPISMoveVolBlock(CAB, v, 7, home, "SMS:MOVED4\\", 5, lockBy, proc));
			assertThrows(JPISException.class, () -> CPISVolumeTxn.MoveVolBlock_MT(null, JTS, jtsPort, CAB, v, 0, (short) 99, "SMS:MOVED4\\", 5, lockBy, proc));
			assertTrue(smsFile(4001, "MOVED3", "dir/PN001000.001").isFile());
		}

		@Test
		void theDefaultVolumePathChanges() throws Exception {
			// Changing the default path starts a new block at it (block 1 under NEW1) and leaves
			// earlier blocks where they are.
			assertEquals(1, is.JPISChangeDefVolumePath(CAB, v, home, "SMS:NEW1\\"));
			assertEquals("SMS:NEW1\\", header(4001, "NEW1", "PN001001.001").m_strDefVolumePath);
			CPISVolumeTxn.ChangeDefVolumePath_MT(null, JTS, jtsPort, CAB, v, home, "SMS:NEW2\\");
			assertEquals("SMS:NEW2\\", header(4001, "NEW2", "PN001002.001").m_strVolBlockPath);
			assertEquals("V1 1 L SMS:NEW2\\", attributes(v));
			// Each path change added one block, so the list holds three.
			assertEquals(List.of("0 SMS:VOL1\\", "1 SMS:NEW1\\", "2 SMS:NEW2\\"), blocks(v, home));

			assertEquals(-6001, is.JPISChangeDefVolumePath(CAB, v, home, "NEW3"));
			assertThrows(JPISException.class, () -> CPISVolumeTxn.ChangeDefVolumePath_MT(null, JTS, jtsPort, CAB, v, (short) 99, "SMS:NEW3\\"));
			assertEquals("V1 1 L SMS:NEW2\\", attributes(v));
		}

		@Test
		void aLockedBlockIsRefusedToAnotherProcessUntilUnlocked() throws Exception {
			JPDBInteger lockBy = new JPDBInteger(), st = new JPDBInteger();
			JPDBShort proc = new JPDBShort();
			// Holder 7 with process 3 locks block 0.
			assertEquals(1, is.JPISLockObject(CAB, v, 0, home, 7, (short) 3, lockBy, proc, st));
			// A second holder is refused. The outputs report status 60007 and the current holder 7
			// with process 3, and the _MT form also throws.
			JPISException e = assertThrows(JPISException.class, () -> CPISVolumeTxn.LockObject_MT(null, JTS, jtsPort, CAB, home, v, 0, 8, (short) 2, lockBy, proc, st));
			assertEquals("60007 7 3", st.value + " " + lockBy.value + " " + proc.value);
			// Once holder 7 unlocks, holder 8 can take the lock, and 7 is then refused.
			assertEquals(1, is.JPISUNLockObject(CAB, v, 0, home, 7, st));
			CPISVolumeTxn.LockObject_MT(null, JTS, jtsPort, CAB, home, v, 0, 8, (short) 2, lockBy, proc, st);
			assertEquals(60007, is.JPISLockObject(CAB, v, 0, home, 7, (short) 3, lockBy, proc, st));
			CPISVolumeTxn.UNLockObject_MT(null, JTS, jtsPort, CAB, home, v, 0, st);
			CPISVolumeTxn.LockObject_MT(new JtsConnection(JTS, jtsPort), JTS, jtsPort, CAB, home, v, 0, 9, (short) 1, lockBy, proc, st);
			// This UNLockObject overload takes two shorts, both 0 here; the successful relock by 7
			// below shows the block was released.
			CPISVolumeTxn.UNLockObject_MT(null, JTS, jtsPort, CAB, home, v, (short) 0, (short) 0, st);
			assertEquals(1, is.JPISLockObject(CAB, v, 0, home, 7, (short) 3, lockBy, proc, st));

			// Locking the nonexistent block 5 gives 60004, and unlocking block 3 throws.
			assertEquals(60004, is.JPISLockObject(CAB, v, 5, home, 7, (short) 3, lockBy, proc, st));
			assertThrows(JPISException.class, () -> CPISVolumeTxn.UNLockObject_MT(null, JTS, jtsPort, CAB, home, v, 3, st));
		}
	}
}
