package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;
import ISPack.ISUtil.JPISReturnValue;

import Jdts.DataObject.JPDBISSite;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Helpers shared by the Image Server classes: error and replication logging, image file names,
 * SMS paths, base-36 ids and the binary recovery records kept with the stored data.
 *
 * Image file name of a volume block: "PN" + volume (3) + block (3) + "." + site (3), each in
 * base 36, e.g. "PN0010A2.01F". A block id above "ZZZ" or a nonzero old volume id or disk id
 * gives the long form "PN" + volume (3) + block (6) + old volume (3) + disk (3) + "." + site (3).
 */
public class CPISGeneral implements JPISConstants, JPISErrors {

	private static final char[] DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static final int[] DIGIT_VALUE = new int[128];
	static {
		Arrays.fill(DIGIT_VALUE, -1);
		for (int i = 0; i < DIGITS.length; i++) {
			DIGIT_VALUE[DIGITS[i]] = i;
			DIGIT_VALUE[Character.toLowerCase(DIGITS[i])] = i;
		}
	}

	// ************************** Logging **************************

	/** Logs the error and records it in CImageServer.oExcep and oRetVal, which callers throw and return. */
	public static void ErrorLog(int Level, int Code, String Function, String Message) {
		CImageServer.oExcep = new JPISException(Code, Message);
		CImageServer.oRetVal = new JPISReturnValue(Level, Code, Function, Message);
		log(Level, Code, Function, Message, null);
	}

	public static void ErrorLog_MT(int Level, int Code, String Function, String Message, boolean RepLogFlag, RandomAccessFile RepLog) {
		ErrorLog_MT(Level, Code, Function, Message, RepLogFlag, RepLog, null);
	}

	/** Logs the error, with the stack of Cause, and also writes it to RepLog when RepLogFlag is set. */
	public static void ErrorLog_MT(int Level, int Code, String Function, String Message, boolean RepLogFlag,
			RandomAccessFile RepLog, Throwable Cause) {
		String line = log(Level, Code, Function, Message, Cause);
		if (RepLogFlag)
			ReplicationLog_MT(line, RepLog);
	}

	private static String log(int Level, int Code, String Function, String Message, Throwable Cause) {
		String line = Function + " [Level " + Level + ", Code " + Code + "] " + Message;
		Logger logger = CImageServer.JerrLog;
		if (logger != null) {
			if (Level == 0 || Level == JP_IS_ERR_WARN)
				logger.info(line, Cause);
			else
				logger.error(line, Cause);
		}
		return line;
	}

	/** Writes a line to the client's replication log while replication logging is on. */
	public static void ReplicationLog(String Line) {
		if (CImageServer.oClientSite != null && CImageServer.oClientSite.getReplicationFlag())
			ReplicationLog_MT(Line, CImageServer.oClientSite.getRandomAccessFile());
	}

	/** Appends a line to RepLog; a null file or a write failure is ignored. */
	public static void ReplicationLog_MT(String Line, RandomAccessFile RepLog) {
		if (RepLog == null)
			return;
		try {
			byte[] data = (Line + "\r\n").getBytes(encoding());
			synchronized (RepLog) {
				RepLog.seek(RepLog.length());
				RepLog.write(data);
			}
		} catch (IOException e) {
			log(JP_IS_ERR_WARN, JPIS_ERR_IO_ERROR, "ReplicationLog", "Replication log not written: " + e.getMessage(), null);
		}
	}

	public static void CloseReplicationLog() {
		if (CImageServer.oClientSite == null)
			return;
		if (CImageServer.oClientSite.getReplicationFlag())
			CloseReplicationLog_MT(CImageServer.oClientSite.getRandomAccessFile());
		CImageServer.oClientSite.setReplicationFlag(false);
	}

	public static void CloseReplicationLog_MT(RandomAccessFile RepLog) {
		if (RepLog == null)
			return;
		try {
			RepLog.close();
		} catch (IOException e) {
			log(JP_IS_ERR_WARN, JPIS_ERR_IO_ERROR, "CloseReplicationLog", e.getMessage(), null);
		}
	}

	// ************************** Names and paths **************************

	/** Builds the image file name of a volume block (see the class comment); false if an id does not fit. */
	public static boolean BuildImageFileName(short VolumeId, int VolBlockId, short SiteId, short OldVolumeId,
			short DiskId, String Version, JPDBString ImgFileName) {
		try {
			String name;
			if (VolBlockId < 46656 && OldVolumeId <= 0 && DiskId <= 0)
				name = "PN" + toBase36(VolumeId, 3) + toBase36(VolBlockId, 3) + "." + toBase36(SiteId, 3);
			else
				name = "PN" + toBase36(VolumeId, 3) + toBase36(VolBlockId, 6) + toBase36(Math.max(OldVolumeId, 0), 3)
						+ toBase36(Math.max(DiskId, 0), 3) + "." + toBase36(SiteId, 3);
			ImgFileName.value = name;
			return true;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	/**
	 * Splits "SMS:LABEL\dir\..." into the label and the part after it, which is returned starting
	 * and ending with '\' so that a file name can be appended ("SMS:LABEL" gives "\"). Returns
	 * nonzero for a path without the "SMS:" prefix or with an empty or too long label.
	 */
	public static int ProcessSMSPath(String VolBlockPath, JPDBString SMSLabel, JPDBString SMSPath) {
		if (VolBlockPath == null || !VolBlockPath.regionMatches(true, 0, "SMS:", 0, 4))
			return -1;
		int sep = VolBlockPath.indexOf('\\', 4);
		String label = sep < 0 ? VolBlockPath.substring(4) : VolBlockPath.substring(4, sep);
		if (label.length() == 0 || label.length() > SMS_LABEL_SIZE)
			return -2;
		String path = sep < 0 ? "\\" : VolBlockPath.substring(sep);
		SMSLabel.value = label;
		SMSPath.value = path.endsWith("\\") ? path : path + "\\";
		return 0;
	}

	// ************************** Base 36 **************************

	/** Writes Id as 3 upper-case base-36 digits; a negative id throws ArrayIndexOutOfBoundsException. */
	public static void ConvertTo36(short Id, JPDBString Out) {
		Out.value = toBase36(Id, 3);
	}

	public static void ConvertTo10(String Text, JPDBShort Out) {
		Out.value = (short) fromBase36(Text, Short.MAX_VALUE);
	}

	public static void ConvertTo10(String Text, JPDBInteger Out) {
		Out.value = (int) fromBase36(Text, Integer.MAX_VALUE);
	}

	private static String toBase36(long Value, int Width) {
		char[] text = new char[Width];
		for (int i = Width - 1; i >= 0; i--) {
			text[i] = DIGITS[(int) (Value % 36)];
			Value /= 36;
		}
		if (Value != 0)
			throw new ArrayIndexOutOfBoundsException("Value does not fit in " + Width + " base-36 digits");
		return new String(text);
	}

	private static long fromBase36(String Text, long Max) {
		long value = 0;
		for (int i = 0; i < Text.length(); i++) {
			int digit = DIGIT_VALUE[Text.charAt(i)];
			if (digit < 0)
				throw new ArrayIndexOutOfBoundsException("Invalid base-36 digit '" + Text.charAt(i) + "'");
			value = value * 36 + digit;
			if (value > Max)
				throw new ArrayIndexOutOfBoundsException("Base-36 value " + Text + " out of range");
		}
		return value;
	}

	/** Index of the first occurrence of Pattern in Data at or after From, or -1. */
	public static int getBinaryStartIndex(byte[] Data, byte[] Pattern, int From) {
		outer:
		for (int i = Math.max(From, 0); i <= Data.length - Pattern.length; i++) {
			for (int j = 0; j < Pattern.length; j++)
				if (Data[i + j] != Pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ************************** Recovery records **************************
	// Big-endian numbers and zero-padded text fields in CImageServer.ISEncoding. Version "3.0"
	// uses the *_SIZE widths, "3.5" and "4.0" the *_BYTE_SIZE widths.

	/**
	 * Volume block header: home site (2), default volume path, volume name, block size (2),
	 * replicate type (1), block path: 112 bytes for "3.0", 433 for "3.5"/"4.0", none for "2.0".
	 */
	public static byte[] ConvertVolBlockInfoToByteArray(JPISRecoverVolBlock Info, String Version) throws IOException {
		if (Version.trim().equals(VERSION2_0))
			return new byte[0];
		boolean narrow = isNarrow(Version);
		int pathSize = narrow ? BLOCK_PATH_SIZE : BLOCK_PATH_BYTE_SIZE;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(Info.m_sHomeSite);
		writeText(out, Info.m_strDefVolumePath, pathSize);
		writeText(out, Info.m_strVolumeName, narrow ? VOL_NAME_SIZE : VOL_NAME_BYTE_SIZE);
		out.writeShort(Info.m_sVolBlockSize);
		out.writeByte(Info.m_cReplicateType);
		writeText(out, Info.m_strVolBlockPath, pathSize);
		return bytes.toByteArray();
	}

	public static void ConvertByteArrayToVolBlockInfo(byte[] Data, JPISRecoverVolBlock Info, String Version) throws IOException {
		if (Version.trim().equals(VERSION2_0))
			return;
		boolean narrow = isNarrow(Version);
		int pathSize = narrow ? BLOCK_PATH_SIZE : BLOCK_PATH_BYTE_SIZE;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Data));
		Info.m_sHomeSite = in.readShort();
		Info.m_strDefVolumePath = readText(in, pathSize);
		Info.m_strVolumeName = readText(in, narrow ? VOL_NAME_SIZE : VOL_NAME_BYTE_SIZE);
		Info.m_sVolBlockSize = in.readShort();
		Info.m_cReplicateType = (char) in.readUnsignedByte();
		Info.m_strVolBlockPath = readText(in, pathSize);
	}

	/** Site record: site id (2), address (SITE_ADD_SIZE), port (2), name: 89 bytes for "3.0", 194 for "3.5"/"4.0". */
	public static byte[] ConvertSiteInfoToByteArray(JPISRecoverSite Info, String Version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(Info.m_sSiteId);
		writeText(out, Info.m_strSiteAddress, SITE_ADD_SIZE);
		out.writeShort(Info.m_sPortId);
		writeText(out, Info.m_strSiteName, isNarrow(Version) ? SITE_NAME_SIZE : SITE_NAME_BYTE_SIZE);
		return bytes.toByteArray();
	}

	/** Decodes a site record, telling the "3.0" layout from the "4.0" one by its length. */
	public static void ConvertByteArrayToSiteInfo(byte[] Data, JPISRecoverSite Info) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Data));
		Info.m_sSiteId = in.readShort();
		Info.m_strSiteAddress = readText(in, SITE_ADD_SIZE);
		Info.m_sPortId = in.readShort();
		Info.m_strSiteName = readText(in, Data.length == RECOVER_SITE_SIZE ? SITE_NAME_SIZE : SITE_NAME_BYTE_SIZE);
	}

	/**
	 * Document record written ahead of the document data, 965 bytes: "ISDOC", document index (4),
	 * size (4), then the client data: volume id (2), document index (4), creation time (8), user
	 * index, document name, comment, and reserved zero bytes.
	 */
	public static byte[] ConvertRecoveryInfoToByteArray(JPISRecoverDoc Doc, JPDBRecoverDocData Data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(RECOVER_DOC_3_0);
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(DOCUMENT_TAG.getBytes(encoding()));
		out.writeInt(Doc.m_nDocIndex);
		out.writeInt(Doc.m_nDocSize);
		out.writeShort(Data.m_sVolumeId);
		out.writeInt(Data.m_nDocIndex);
		out.writeLong(Data.m_lCreatedDateTime);
		writeText(out, Data.m_strUserIndex, USER_INDEX_SIZE);
		writeText(out, Data.m_strDocumentName, DB_MAX_STR_SIZE);
		writeText(out, Data.m_strComment, DB_MAX_STR_SIZE);
		out.write(new byte[JPDBRecoverDocData.RESERVED_SIZE]);
		return bytes.toByteArray();
	}

	/** Decodes the 960 bytes that follow the "ISDOC" tag of a document record. */
	public static void ConvertByteArrayToRecoveryInfo(byte[] Record, JPISRecoverDoc Doc, JPDBRecoverDocData Data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Record));
		Doc.m_nDocIndex = in.readInt();
		Doc.m_nDocSize = in.readInt();
		Data.m_sVolumeId = in.readShort();
		Data.m_nDocIndex = in.readInt();
		Data.m_lCreatedDateTime = in.readLong();
		Data.m_strUserIndex = readText(in, USER_INDEX_SIZE);
		Data.m_strDocumentName = readText(in, DB_MAX_STR_SIZE);
		Data.m_strComment = readText(in, DB_MAX_STR_SIZE);
	}

	private static boolean isNarrow(String Version) throws IOException {
		String v = Version.trim();
		if (v.equals(VERSION3_0))
			return true;
		if (v.equals(VERSION3_5) || v.equals(VERSION4_0))
			return false;
		throw new IOException("Unsupported recovery record version " + v);
	}

	/** Writes Text in Size bytes, zero padded; text that does not fit is cut at a character boundary. */
	private static void writeText(DataOutputStream Out, String Text, int Size) throws IOException {
		String enc = encoding();
		byte[] data = Text.getBytes(enc);
		for (int len = Text.length(); data.length > Size; )
			data = Text.substring(0, --len).getBytes(enc);
		Out.write(data);
		Out.write(new byte[Size - data.length]);
	}

	private static String readText(DataInputStream In, int Size) throws IOException {
		byte[] data = new byte[Size];
		In.readFully(data);
		int len = 0;
		while (len < Size && data[len] != 0)
			len++;
		return new String(data, 0, len, encoding());
	}

	private static String encoding() {
		String enc = CImageServer.ISEncoding;
		return enc == null || enc.trim().length() == 0 ? "UTF-8" : enc.trim();
	}

	// ************************** Sites, SMS and files **************************

	/** Fills CImageServer.VolumeSites with a new table of the replica sites of every volume. */
	public static void PrepareSitesForVolume(Vector VolReplicas) throws JPISException {
		Hashtable sites = new Hashtable();
		if (!fillSites(VolReplicas, sites)) {
			ErrorLog(JP_IS_ERR_GENERAL, JPIS_ERR_INVALID_VECTOR, "PrepareSitesForVolume", "Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
		CImageServer.VolumeSites = sites;
	}

	/** Fills Sites: key the volume id (Short), value a Vector of its JPDBISSite replica sites. */
	public static void PrepareSitesForVolume(Vector VolReplicas, Hashtable Sites) throws JPISException {
		if (!fillSites(VolReplicas, Sites)) {
			String message = "PrepareSitesForVolume : Invalid Vector returned by Transaction Server";
			ErrorLog_MT(JP_IS_ERR_GENERAL, JPIS_ERR_INVALID_VECTOR, "PrepareSitesForVolume", message, false, null);
			throw new JPISException(JPIS_ERR_INVALID_VECTOR, message);
		}
	}

	private static boolean fillSites(Vector VolReplicas, Hashtable Sites) {
		if (VolReplicas == null)
			return false;
		for (Object element : VolReplicas) {
			if (!(element instanceof JPDBISSite))
				return false;
			Short volumeId = Short.valueOf(((JPDBISSite) element).m_nVolumeId);
			Vector volumeSites = (Vector) Sites.get(volumeId);
			if (volumeSites == null)
				Sites.put(volumeId, volumeSites = new Vector());
			volumeSites.addElement(element);
		}
		return true;
	}

	/** Checks that the client is connected to its SMS; otherwise logs -6013 and returns false. */
	public static boolean ValidateSMS() {
		if (CImageServer.hSMS != null && CImageServer.oClientSite != null && CImageServer.oClientSite.getClientSite() > 0)
			return true;
		ErrorLog(JP_IS_ERR_GENERAL, JPIS_ERR_CLIENT_NOT_REGISTERED, "ValidateSMS", "Client not connected to SMS");
		return false;
	}

	/** Deletes a local work file, silently. */
	public static void deleteFile(String Path) {
		if (Path != null)
			new File(Path).delete();
	}
}
