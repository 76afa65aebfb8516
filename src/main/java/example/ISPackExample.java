/*
 * Runs one full client session against local servers, in the order the API needs. The site id from
 * JPISRegisterSite feeds both JPISRegisterConnection and JPISCreateVolume, the volume id feeds
 * JPISAddDocument_MT, and the index it fills feeds the two reads. Each step prints its status code
 * instead of stopping on a failure.
 */
package example;

import ISPack.CImageServer;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

/**
 * The host's part: connects to the transaction server, registers a site on a
 * storage server, creates a volume, adds the document named on the command
 * line, reads it back into a file and fetches its second page.
 */
public class ISPackExample {
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("usage: ISPackExample <document.tif>");
			return;
		}
		// The property is set only when absent, so a run without it stores its data under a fresh
		// temporary SMSRoot directory.
		if (System.getProperty("ispack.sms.root") == null)
			System.setProperty("ispack.sms.root", Files.createTempDirectory("SMSRoot").toString());
		String cabinet = "ISCabinet";
		File doc = new File(args[0]);
		CImageServer server = new CImageServer(null, "127.0.0.1", (short) 9001);
		System.out.println("Connected to the transaction server at 127.0.0.1:9001");

		JPDBShort siteId = new JPDBShort();
		int status = server.JPISRegisterSite(cabinet, "127.0.0.1", (short) 3333, "Site1", siteId);
		System.out.println("JPISRegisterSite: " + status + ", site id " + siteId.value);
		status = server.JPISRegisterConnection(cabinet, siteId.value);
		System.out.println("JPISRegisterConnection: " + status);

		JPDBShort volumeId = new JPDBShort();
		// The volume path uses the "SMS:<label>\" form, here with label VOL1; the empty Vector is
		// passed for the replica site list.
		status = server.JPISCreateVolume(cabinet, siteId.value, "Volume1", (short) 1, "SMS:VOL1\\", 'L', (short) 0, new Vector(), volumeId);
		System.out.println("JPISCreateVolume: " + status + ", volume id " + volumeId.value);

		JPISIsIndex isIndex = new JPISIsIndex();
		// isIndex is filled in by the call with the volume id and document index that the later
		// reads need.
		status = server.JPISAddDocument_MT(null, "127.0.0.1", (short) 9001, cabinet, volumeId.value, doc.getPath(), new JPDBRecoverDocData(), doc.getName(), isIndex);
		System.out.println("JPISAddDocument_MT: " + status + ", document " + isIndex.m_sVolumeId + "#" + isIndex.m_nDocIndex + " (" + doc.length() + " bytes)");

		File copy = File.createTempFile("ISPackExample", "." + doc.getName());
		JPDBString siteName = new JPDBString();
		status = server.JPISGetDocInFile(cabinet, isIndex, doc.getName(), copy.getPath(), siteName);
		System.out.println("JPISGetDocInFile: " + status + ", " + copy.length() + " bytes from site " + siteName.value
				+ ", same bytes: " + java.util.Arrays.equals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(copy.toPath())));

		ByteArrayOutputStream page = new ByteArrayOutputStream();
		status = server.JPISGetPage(cabinet, isIndex, doc.getName(), 2, page);
		System.out.println("JPISGetPage(2): " + status + ", " + page.size() + " bytes");
		// The copy is deleted before the connection is unregistered; the original document is left
		// in place.
		copy.delete();
		server.JPISUnRegisterConnection();
	}
}
