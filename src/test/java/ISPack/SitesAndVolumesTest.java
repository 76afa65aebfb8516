package ISPack;

import static org.junit.jupiter.api.Assertions.*;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverSite;
import Jdts.Client.JtsConnection;
import Jdts.DataObject.*;

import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Connection, sites and volumes, through CImageServer and the *_MT forms, against the stand-ins. */
class SitesAndVolumesTest extends ISTestBase {

	/** Port (as in the catalog's site list) of each registered site, by site id. */
	Hashtable<Short, String> sites() {
		Vector list = new Vector();
		assertEquals(1, is.JPISGetSitesList(CAB, new JPDBInteger(), list));
		Hashtable<Short, String> ports = new Hashtable<>();
		for (Object o : list)
			ports.put(((JPDBISAddress) o).m_nId, ((JPDBISAddress) o).m_strPort);
		return ports;
	}

	JPISRecoverSite siteRecord(int smsPort, int id) throws Exception {
		JPISRecoverSite rec = new JPISRecoverSite();
		CPISGeneral.ConvertByteArrayToSiteInfo(Files.readAllBytes(smsFile(smsPort, "", String.format("Site%03d.Reg", id)).toPath()), rec);
		return rec;
	}

	@Test
	void connectionsAreMadeAndSwitched() throws Exception {
		short a = site("A", 4001);
		IsrvrConnections conA = new IsrvrConnections(), conB = new IsrvrConnections();
		is = new CImageServer(new JtsConnection(JTS, jtsPort), JTS, jtsPort, conA);
		assertEquals(1, is.JPISRegisterConnection(CAB, a, conA));
		assertEquals(a, conA.PreferedSite.getClientSite());
		is = new CImageServer(new JtsConnection(JTS, (short) (jtsPort + 10000)), JTS, (short) (jtsPort + 10000), conB);
		short b = site("B", 4002);
		assertEquals(1, is.JPISRegisterConnection(CAB, b, conB));
		assertEquals(1, sites().size());

		CImageServer.Switch(conA);
		assertEquals("4001", sites().get(a));
		assertEquals(a, CImageServer.oClientSite.getClientSite());
		CImageServer.Switch(conB);
		assertEquals("4002", sites().get(b));

		is = new CImageServer(null, JTS, jtsPort, new IsrvrConnections());
		assertEquals(a, sites().keySet().iterator().next());
		is = new CImageServer(null, JTS, jtsPort);
		assertEquals(1, sites().size());
		assertThrows(JPISException.class, () -> new CImageServer(null, "jts.invalid", jtsPort, new IsrvrConnections()));
	}

	@Test
	void sitesAreRegisteredInTheCatalogAndOnTheirStorageServer() throws Exception {
		short id = site("Main", 4001);
		JPDBShort mt = new JPDBShort(), s3 = new JPDBShort(), hcp = new JPDBShort();
		CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, JTS, (short) 4002, "Second", mt);
		CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, "", (short) 0, "Cloud", s3, (short) 2, "AKEY", "SKEY");
		CPISRegisterTxn.RegisterSite_MT(new JtsConnection(JTS, jtsPort), JTS, jtsPort, CAB, "127.0.0.1", (short) 0, "Hcp", hcp, (short) 3, "user", "pw", "http://127.0.0.1:9");

		assertEquals("Main", siteRecord(4001, id).m_strSiteName);
		JPISRecoverSite rec = siteRecord(4002, mt.value);
		assertEquals(mt.value, rec.m_sSiteId);
		assertEquals("Second", rec.m_strSiteName);
		assertEquals(4002, rec.m_sPortId);
		assertEquals("4002", sites().get(mt.value));

		JPDBShort type = new JPDBShort();
		JPDBString key = new JPDBString(), user = new JPDBString(), ns = new JPDBString();
		CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, s3.value, new JPDBString(), new JPDBShort(), type, key);
		assertEquals(2, type.value);
		assertEquals("AKEY", key.value);
		CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, hcp.value, new JPDBString(), new JPDBShort(), type, user, ns);
		assertEquals(3, type.value);
		assertEquals("user", user.value);
		assertEquals("http://127.0.0.1:9", ns.value);
		assertEquals(4, sites().size());
	}

	@Test
	void aSiteNameTooLongOrEmptyOrAStorageServerNotThereIsRefused() {
		String longName = "x".repeat(35);
		assertEquals(-6001, is.JPISRegisterSite(CAB, JTS, (short) 4001, longName, new JPDBShort()));
		assertNotEquals(1, is.JPISRegisterSite(CAB, JTS, (short) 4001, "", new JPDBShort()));
		assertNotEquals(1, is.JPISRegisterSite(CAB, "sms.invalid", (short) 4001, "Far", new JPDBShort()));
		assertThrows(JPISException.class, () -> CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, JTS, (short) 4001, longName, new JPDBShort()));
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
		assertEquals(1, is.JPISChangeSiteProperty(CAB, JTS, (short) 4002, "Moved", id, old));
		assertEquals("4001", ((JPDBISAddress) old.get(0)).m_strPort);
		assertEquals("4002", sites().get(id));
		CPISRegisterTxn.ChangeSiteProperty_MT(null, JTS, jtsPort, CAB, JTS, (short) 4003, "", id, old);
		assertEquals("4002", ((JPDBISAddress) old.get(0)).m_strPort);
		assertEquals("4003", sites().get(id));

		CPISRegisterTxn.ChangeSiteProperty_MT(null, JTS, jtsPort, CAB, "", (short) 0, "", s3.value, old, "AKEY2", "SKEY2");
		CPISRegisterTxn.ChangeSiteProperty_MT(null, JTS, jtsPort, CAB, "", (short) 0, "", hcp.value, old, "user2", "pw2", "http://127.0.0.1:10");
		JPDBShort type = new JPDBShort();
		JPDBString key = new JPDBString(), user = new JPDBString(), ns = new JPDBString();
		CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, s3.value, new JPDBString(), new JPDBShort(), type, key);
		assertEquals("AKEY2", key.value);
		CPISReportTxn.GetSiteAttributes_MT(null, JTS, jtsPort, CAB, hcp.value, new JPDBString(), new JPDBShort(), type, user, ns);
		assertEquals("user2", user.value);
		assertEquals("http://127.0.0.1:10", ns.value);

		assertEquals(60002, is.JPISChangeSiteProperty(CAB, JTS, (short) 4001, "Nowhere", (short) 99, old));
		assertThrows(JPISException.class, () -> CPISRegisterTxn.ChangeSiteProperty_MT(null, JTS, jtsPort, CAB, JTS, (short) 4001, "", (short) 99, new Vector()));
	}

	@Test
	void theConnectionIsRegisteredAndUnregistered() {
		short id = site("Main", 4001);
		assertEquals(60002, is.JPISRegisterConnection(CAB, (short) 99));
		assertEquals(-6001, is.JPISRegisterConnection(CAB, (short) 0));
		assertEquals(1, is.JPISRegisterConnection(CAB, id));
		assertEquals(id, CImageServer.oClientSite.getClientSite());
		volume(id, "V1", "SMS:VOL1\\");
		assertTrue(smsFile(4001, "VOL1", "PN001000.001").isFile());

		assertEquals(1, is.JPISUnRegisterConnection());
		assertEquals(-100, CImageServer.oClientSite.getClientSite());
		assertEquals(-6020, is.JPISRegisterSite(CAB, JTS, (short) 4001, "Other", new JPDBShort()));
		assertEquals(-6017, is.JPISUnRegisterConnection());
	}

	@Test
	void theWebAddressOfASiteIsRegisteredAndReadBack() throws Exception {
		short id = site("Main", 4001);
		JPDBString addr = new JPDBString();
		JPDBShort port = new JPDBShort();
		assertThrows(JPISException.class, () -> CPISRegisterTxn.WebProcessForSite_MT(null, JTS, jtsPort, CAB, id, "", (short) 0, (short) 2, addr, port));
		CPISRegisterTxn.WebProcessForSite_MT(null, JTS, jtsPort, CAB, id, "web.example", (short) 8080, (short) 1, addr, port);
		addr.value = "";
		port.value = 0;
		CPISRegisterTxn.WebProcessForSite_MT(new JtsConnection(JTS, jtsPort), JTS, jtsPort, CAB, id, "", (short) 0, (short) 2, addr, port);
		assertEquals("web.example", addr.value);
		assertEquals(8080, port.value);
		assertThrows(JPISException.class, () -> CPISRegisterTxn.WebProcessForSite_MT(null, JTS, jtsPort, CAB, (short) 99, "w", (short) 1, (short) 1, addr, port));
	}

	@Test
	void theShippedSettingsAreRead() {
		assertEquals("UTF-8", CImageServer.readIni("Encoding"));
		assertEquals("ISLogs/Replication.log", CImageServer.readIni("LogPath"));
		assertEquals("60000", CImageServer.readIni("SMSTimeOut"));
		assertEquals("1000", CImageServer.readIni("SMSReadInterval"));
		assertEquals("3", CImageServer.readIni("SMSRetryCount"));
		assertEquals("true", CImageServer.readIni("SMSGenerateLog"));
		assertEquals("", CImageServer.readIni("NoSuchTag"));
		assertFalse(CImageServer.IsJNDI);
		assertEquals("", CImageServer.ProxyHost);

		assertEquals("127.0.0.1", CImageServer.readIniForSMS("SMSIp", 1, "ISCabinet"));
		assertEquals("3333", CImageServer.readIniForSMS("SMSPort", 1, "ISCabinet"));
		SMSSiteInfo cached = (SMSSiteInfo) ((Hashtable) CImageServer.SMSInfo.get("ISCabinet")).get("1");
		assertEquals("3333", cached.Port);
		assertEquals("", CImageServer.readIniForSMS("SMSPort", 2, "ISCabinet"));
		assertEquals("", CImageServer.readIniForSMS("SMSPort", 1, "OtherCab"));
		assertEquals("60000", CImageServer.readIniForSMS("SMSTimeOut"));
	}
}
