package ISPack;

import static org.junit.jupiter.api.Assertions.*;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.hcp.HCPClient;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import NSMS.SMSVolumeInfo;
import com.amazonaws.services.s3.AmazonS3;
import hcpstub.HCPServerStub;
import s3stub.ConnectForwarder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;


import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.StorageMetadata;
import org.jclouds.blobstore.options.ListContainerOptions;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Documents on an Amazon S3 site (type 2: S3Proxy, reached through the proxy that IS.ini names)
 * and on an HCP site (type 3: HCPServerStub), each site registered through RegisterSite_MT.
 */
class CloudSitesTest extends ISTestBase {
	static final String BUCKET = "ispack-docs";
	static BlobStore store;
	static S3Proxy s3;
	static ConnectForwarder proxy;
	HCPServerStub hcp;
	Path hcpRoot;

	@BeforeAll
	static void startS3() throws Exception {
		// keytool writes a self-signed RSA key for CN s3.amazonaws.com into a PKCS12 file, and
		// waitFor ensures the file exists before S3Proxy loads it.
		Path ks = Files.createTempDirectory("s3proxy").resolve("ks.p12");
		new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg", "RSA", "-alias", "s3",
				"-dname", "CN=s3.amazonaws.com", "-validity", "3650", "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "password")
				.inheritIO().start().waitFor();
		store = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
		store.createContainerInLocation(null, BUCKET);
		// Port 0 lets S3Proxy pick a free port. Authentication is off, so any keys are accepted,
		// and the virtual host lets requests that put the bucket in the host name reach the
		// bucket.
		s3 = S3Proxy.builder().blobStore(store).awsAuthentication(AuthenticationType.NONE, null, null)
				.secureEndpoint(URI.create("https://127.0.0.1:0")).keyStore(ks.toString(), "password").virtualHost("s3.amazonaws.com").build();
		s3.start();
		proxy = new ConnectForwarder(s3.getSecurePort());
		// The SDK would otherwise reject S3Proxy's self-signed certificate.
		System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
		// IS.ini names ProxyHost 127.0.0.1 (and a user) but no ProxyPort, so readIni keeps this one
		CImageServer.ProxyPort = proxy.getPort();
	}

	@AfterAll
	static void stopS3() throws Exception {
		// ProxyPort is static on CImageServer, so it is put back for the test classes that run
		// afterwards.
		CImageServer.ProxyPort = -1;
		proxy.stop();
		s3.stop();
	}

	@BeforeEach
	void emptyBucket() {
		// Clearing keeps the bucket itself, since cloudVolume writes into it without creating it.
		store.clearContainer(BUCKET);
	}

	@AfterEach
	void stopHcp() {
		if (hcp != null)
			hcp.stop();
	}

	/** Registers an S3 site with its keys, or starts an HCP stand-in and registers its account. */
	short cloudSite(short type, String hcpPassword) throws Exception {
		JPDBShort id = new JPDBShort();
		// The site registers as the public S3 host on port 443; the proxy setting is what steers
		// its traffic to S3Proxy.
		if (type == 2)
			CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, "s3.amazonaws.com", (short) 443, "S3", id, type, "access", "secret");
		else {
			// One stub per test: a second call in the same test reuses it, so two sites can share
			// one namespace.
			if (hcp == null) {
				hcpRoot = tmp.resolve("hcp");
				hcp = new HCPServerStub(0, hcpRoot.toFile(), "hcpuser", "hcppass");
			}
			// The password is also put into the site name, so sites made with different passwords
			// get distinct names; the stub accepts only hcpuser/hcppass.
			CPISRegisterTxn.RegisterSite_MT(null, JTS, jtsPort, CAB, "127.0.0.1", (short) hcp.getPort(), "HCP" + hcpPassword, id, type, "hcpuser",
					hcpPassword, "http://127.0.0.1:" + hcp.getPort());
		}
		return id.value;
	}

	short cloudSite(short type) throws Exception {
		return cloudSite(type, "hcppass");
	}

	/** A volume whose blocks go to the bucket (HCP: directory) BUCKET, folder vol1 (HCP keeps no folder). */
	short cloudVolume(short site, char encrypted) throws Exception {
		JPDBShort id = new JPDBShort();
		CPISVolumeTxn.CreateVolume_MT(null, JTS, jtsPort, CAB, site, "vol1", (short) 1, "SMS:" + BUCKET + ":vol1\\", 'L', encrypted, "AES", id);
		return id.value;
	}

	/** The objects the site's store keeps, as bucket keys (S3) or paths under the namespace (HCP). */
	List<String> objects(short type) throws Exception {
		if (type == 2)
			return store.list(BUCKET, ListContainerOptions.Builder.recursive()).stream().map(StorageMetadata::getName).sorted().toList();
		try (Stream<Path> s = Files.walk(hcpRoot)) {
			return s.filter(Files::isRegularFile).map(p -> hcpRoot.relativize(p).toString()).sorted().toList();
		}
	}

	byte[] stored(short type, String name) throws Exception {
		// For HCP the name is a path relative to hcpRoot, as returned by objects.
		return type == 2 ? store.getBlob(BUCKET, name).getPayload().openStream().readAllBytes() : Files.readAllBytes(hcpRoot.resolve(name));
	}

	int getDoc(short site, JPISIsIndex index, String userIndex, ByteArrayOutputStream out) {
		// The user index passed must be the document's name as added for the fetch to succeed.
		return is.JPISGetDocInFile_MT(null, JTS, jtsPort, CAB, site, index.m_sVolumeId, index.m_nDocIndex, userIndex, out, new JPDBString());
	}

	@ParameterizedTest
	@ValueSource(shorts = { 2, 3 })
	void documentGoesInAndComesBack(short type) throws Exception {
		short site = cloudSite(type);
		short volume = cloudVolume(site, 'N');
		// S3 keys carry the volume's folder, vol1; HCP paths start with the bucket as a directory
		// and keep no folder.
		String block = (type == 2 ? "vol1/" : BUCKET + "/") + "TestCab_\\PN001000.001_";
		// Creating the volume alone writes one object, the block at offset 0.
		assertEquals(List.of(block + "0"), objects(type));

		File tif = tiff("doc.tif", 3);
		JPISIsIndex index = add(volume, tif);
		// Adding the document writes objects at offsets 433 and 1398, after the 433-byte block
		// header and then after the 965-byte document header.
		assertEquals(List.of(block + "0", block + "1398", block + "433"), objects(type));
		// On an unencrypted volume the object at offset 1398 holds the file's bytes unchanged.
		assertArrayEquals(Files.readAllBytes(tif.toPath()), stored(type, block + "1398"));
		File back = tmp.resolve("back.tif").toFile();
		assertEquals(1, is.JPISGetDocInFile_MT(null, JTS, jtsPort, CAB, site, volume, index.m_nDocIndex, "doc.tif", back.getPath(), new JPDBString()));
		assertArrayEquals(Files.readAllBytes(tif.toPath()), Files.readAllBytes(back.toPath()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(1, getDoc(site, index, "doc.tif", out));
		assertArrayEquals(Files.readAllBytes(tif.toPath()), out.toByteArray());
	}

	@ParameterizedTest
	@ValueSource(shorts = { 2, 3 })
	void documentOnEncryptedVolumeComesBackPlain(short type) throws Exception {
		short site = cloudSite(type);
		JPISIsIndex index = add(cloudVolume(site, 'Y'), tiff("doc.tif", 2));
		byte[] tif = Files.readAllBytes(tmp.resolve("doc.tif"));
		byte[] data = stored(type, objects(type).get(1)); // the block's object at offset 433 + 965 (document header)
		// A different length and the absence of 64 bytes taken from offset 8 of the file show the
		// data was not stored in plain form.
		assertNotEquals(tif.length, data.length);
		assertFalse(new String(data, "ISO-8859-1").contains(new String(tif, 8, 64, "ISO-8859-1")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(1, getDoc(site, index, "doc.tif", out));
		assertArrayEquals(tif, out.toByteArray());
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// The same code path must decrypt before a page is cut out.
		assertEquals(1, is.JPISGetPage_MT(null, JTS, jtsPort, CAB, site, index.m_sVolumeId, index.m_nDocIndex, "doc.tif", 2, page));
		assertEquals("120", heights(page.toByteArray()));
	}

	@ParameterizedTest
	@ValueSource(shorts = { 2, 3 })
	void pagesOfTiffAndPdf(short type) throws Exception {
		short site = cloudSite(type);
		short volume = cloudVolume(site, 'N');
		JPISIsIndex tif = add(volume, tiff("doc.tif", 3));
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		assertEquals(1, is.JPISGetPage_MT(null, JTS, jtsPort, CAB, site, volume, tif.m_nDocIndex, "doc.tif", 2, page));
		assertEquals("120", heights(page.toByteArray()));

		ByteArrayOutputStream range = new ByteArrayOutputStream();
		// The range form with pages 2 and 3 returns both pages in one stream.
		CPISDocumentTxn.GetPage_MT(null, JTS, jtsPort, CAB, site, volume, tif.m_nDocIndex, "doc.tif", 2, 3, range);
		assertEquals("120,130", heights(range.toByteArray()));

		JPISIsIndex pdf = add(volume, pdf("doc.pdf", 3));
		ByteArrayOutputStream pdfPage = new ByteArrayOutputStream();
		CPISDocumentTxn.GetPdfPage_MT(null, JTS, jtsPort, CAB, site, volume, pdf.m_nDocIndex, "doc.pdf", 2, pdfPage);
		assertPdfPage(pdfPage.toByteArray(), 2);
	}

	@Test
	void pageRangeLeavesTheCachedDocumentToAnotherRequestReadingIt() throws Exception {
		short site = cloudSite((short) 3);
		JPISIsIndex tif = add(cloudVolume(site, 'N'), tiff("doc.tif", 3));
		String object = objects((short) 3).get(1); // the document's object, named as its cache file
		// The cache file name is the object path without the "ispack-docs/" directory prefix.
		String name = object.substring(BUCKET.length() + 1);
		File cached = new File(CImageServer.CacheDir, name);
		// this test plays a request that is downloading the document and will read it afterwards
		CountDownLatch download = new CountDownLatch(1);
		// The latch in mapReadLock makes the request under test wait as if another request were
		// downloading this file, and the PageMap count of 1 stands for that request's own claim.
		CImageServer.mapReadLock.put(name, download);
		synchronized (CImageServer.PageMap) {
			CImageServer.PageMap.put(name, 1);
		}
		ByteArrayOutputStream range = new ByteArrayOutputStream();
		Thread waiter = new Thread(() -> assertDoesNotThrow(() -> CPISDocumentTxn.GetPage_MT(null, JTS, jtsPort, CAB, site, tif.m_sVolumeId, tif.m_nDocIndex, "doc.tif", 2, 3, range)));
		try {
			waiter.start();
			// Polls for up to 500 × 10 ms, about five seconds, until the waiting request has added
			// its claim and raised the count to 2, so the file is written only after it has
			// joined.
			for (int i = 0; i < 500 && !Integer.valueOf(2).equals(CImageServer.PageMap.get(name)); i++)
				Thread.sleep(10);
			// The cache file is filled from the stored object before the latch is released, so the
			// waiting request reads a complete document.
			Files.write(cached.toPath(), stored((short) 3, object));
			download.countDown();
			CImageServer.mapReadLock.remove(name);
			waiter.join();
			assertEquals("120,130", heights(range.toByteArray()));
			// The file must survive because the first claim in PageMap is still held when the
			// waiting request finishes.
			assertTrue(cached.exists());
		} finally {
			// Both entries are static, so they are removed even when an assertion fails, keeping
			// later tests clean.
			CImageServer.PageMap.remove(name);
			cached.delete();
		}
	}

	@ParameterizedTest
	@ValueSource(shorts = { 2, 3 })
	void deletedDocumentIsGone(short type) throws Exception {
		short site = cloudSite(type);
		JPISIsIndex index = add(cloudVolume(site, 'N'), tiff("doc.tif", 1));
		assertEquals(1, is.JPISDeleteDoc_MT(null, JTS, jtsPort, CAB, index));
		// After the delete, the size lookup answers 60005 and the fetch -1000.
		assertEquals(60005, is.JPISGetDocSize(CAB, index, new JPDBInteger()));
		assertEquals(-1000, getDoc(site, index, "doc.tif", new ByteArrayOutputStream()));
	}

	@ParameterizedTest
	@ValueSource(shorts = { 2, 3 })
	void labelsAreTheBuckets(short type) throws Exception {
		short site = cloudSite(type);
		cloudVolume(site, 'N');
		Vector<SMSVolumeInfo> labels = new Vector<>();
		JPDBShort count = new JPDBShort();
		CPISReportTxn.GetSMSLabels_MT(null, JTS, jtsPort, CAB, site, count, labels);
		assertEquals(List.of(BUCKET), labels.stream().map(l -> l.label).toList());
		// The label list holds only the bucket, not the bucket and folder, and count matches it.
		assertEquals(1, count.value);
	}

	@Test
	void deletedVolumeLeavesNoObjectsOnS3() throws Exception {
		short site = cloudSite((short) 2);
		short volume = cloudVolume(site, 'N');
		add(volume, tiff("doc.tif", 1));
		// A blob outside the volume's folder must survive the volume delete.
		store.putBlob(BUCKET, store.blobBuilder("other/keep").payload("x").build());
		CPISVolumeTxn.DeleteVolume_MT(null, JTS, jtsPort, CAB, volume);
		assertEquals(List.of("other/keep"), objects((short) 2));
		// The volume's name no longer resolves; the lookup answers 60003.
		assertEquals(60003, is.JPISGetVolumeIdFromName(CAB, "vol1", new JPDBShort()));
	}

	@ParameterizedTest
	@ValueSource(shorts = { 2, 3 })
	void clientsOfTheSite(short type) throws Exception {
		short site = cloudSite(type);
		cloudVolume(site, 'N');
		// A separate transaction server connection, closed at the end, is passed to the client
		// getters.
		JtsImgSrvr jts = new JtsImgSrvr("UTF-8");
		jts.NGOConnectToServer(JTS, jtsPort, 0);
		if (type == 2) {
			AmazonS3 client = CImageServer.JPISGetAS3Object(CAB, site, jts);
			assertEquals(objects(type), client.listObjects(BUCKET).getObjectSummaries().stream().map(o -> o.getKey()).toList());
			// The second call must return the same instance, so the S3 client is reused for the
			// same site.
			assertSame(client, CImageServer.JPISGetAS3Object(CAB, site, jts));
		} else {
			HCPClient client = CImageServer.JPISGetHCPClient(CAB, site, jts);
			assertEquals(List.of(BUCKET), client.listDirectories());
			// Only the volume's block header object exists, because no document was added.
			assertEquals(List.of("TestCab_\\PN001000.001_0"), client.listObjects(BUCKET));
		}
		jts.NGOCloseConnection();
	}

	@Test
	void hcpCredentialsAreReadThroughTheProviderUrl() throws Exception {
		short site = cloudSite((short) 3);
		CImageServer.ISProviderURL = "iiop://127.0.0.1:" + jtsPort; // GetHCPCredentials always connects the JNDI way
		try {
			cloudVolume(site, 'N');
			assertEquals(List.of(BUCKET), CPISHCPCredentials.GetHCPCredentials(CAB, site).listDirectories());
			// An unregistered site id, 99, makes GetHCPCredentials throw with code 60002.
			assertEquals(60002, assertThrows(JPISException.class, () -> CPISHCPCredentials.GetHCPCredentials(CAB, 99)).m_nError);
		} finally {
			// ISProviderURL is static, so it is reset even when the test fails.
			CImageServer.ISProviderURL = "";
		}
	}

	@Test
	void wrongHcpPasswordIsRefused() throws Exception {
		short site = cloudSite((short) 3, "wrong");
		JPDBShort id = new JPDBShort();
		// A site whose password the stub rejects cannot create a volume; the call throws with code
		// -1000.
		assertEquals(-1000, assertThrows(JPISException.class,
				() -> CPISVolumeTxn.CreateVolume_MT(null, JTS, jtsPort, CAB, site, "vol1", (short) 1, "SMS:" + BUCKET + "\\", 'L', 'N', "AES", id)).m_nError);
		// The failed create leaves no object in the namespace and no volume registered under the
		// name.
		assertEquals(List.of(), objects((short) 3));
		assertEquals(60003, is.JPISGetVolumeIdFromName(CAB, "vol1", new JPDBShort()));
	}

	@ParameterizedTest
	@ValueSource(shorts = { 2, 3 })
	void documentWhoseObjectIsNotThereFails(short type) throws Exception {
		short site = cloudSite(type);
		JPISIsIndex index = add(cloudVolume(site, 'N'), tiff("doc.tif", 1));
		// Every object of the site is removed, the volume header included, so the fetch finds
		// nothing to read.
		for (String name : objects(type))
			if (type == 2)
				store.removeBlob(BUCKET, name);
			else
				Files.delete(hcpRoot.resolve(name));
		assertEquals(-1000, getDoc(site, index, "doc.tif", new ByteArrayOutputStream()));
	}
}
