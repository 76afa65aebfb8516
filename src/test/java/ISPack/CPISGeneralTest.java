/*
 * JUnit tests that pin the byte layouts and naming rules of CPISGeneral. They check recovery
 * record sizes per format version and that each record reads back to the same values, then cover
 * base-36 conversion, image file names, SMS path splitting and the byte-pattern search. The
 * expected sizes, strings and exceptions are the contract a change to CPISGeneral must keep.
 */
package ISPack;

import static org.junit.jupiter.api.Assertions.*;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import java.util.Arrays;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class CPISGeneralTest {

	@Nested
	class RecoveryRecords {
		private JPISRecoverVolBlock volBlock() {
			JPISRecoverVolBlock info = new JPISRecoverVolBlock();
			info.m_sHomeSite = 3;
			info.m_strDefVolumePath = "SMS:VOL1\\def";
			info.m_strVolumeName = "Volume one";
			info.m_sVolBlockSize = 2000;
			info.m_cReplicateType = 'A';
			info.m_strVolBlockPath = "SMS:VOL1\\blocks";
			return info;
		}

		@Test
		void volumeBlockRoundTripsAtItsVersionSize() throws Exception {
			// Version "3.0" writes a 112-byte volume block record and "4.0" a 433-byte one. Both
			// must read back to the same fields.
			for (String version : new String[] { "3.0", "4.0" }) {
				byte[] data = CPISGeneral.ConvertVolBlockInfoToByteArray(volBlock(), version);
				assertEquals(version.equals("3.0") ? 112 : 433, data.length);
				JPISRecoverVolBlock back = new JPISRecoverVolBlock();
				// The reader is given the record zero-padded to 438 bytes, so it must take its
				// fields from their offsets and not from the array length.
				CPISGeneral.ConvertByteArrayToVolBlockInfo(Arrays.copyOf(data, 438), back, version);
				assertEquals(3, back.m_sHomeSite);
				assertEquals("SMS:VOL1\\def", back.m_strDefVolumePath);
				assertEquals("Volume one", back.m_strVolumeName);
				assertEquals(2000, back.m_sVolBlockSize);
				assertEquals('A', back.m_cReplicateType);
				assertEquals("SMS:VOL1\\blocks", back.m_strVolBlockPath);
			}
			// Any other version string produces an empty record, not an exception.
			assertEquals(0, CPISGeneral.ConvertVolBlockInfoToByteArray(volBlock(), "2.0").length);
		}

		@Test
		void siteRoundTripsAt89And194Bytes() throws Exception {
			JPISRecoverSite site = new JPISRecoverSite();
			site.m_sSiteId = 51;
			site.m_strSiteAddress = "127.0.0.1";
			site.m_sPortId = 3333;
			site.m_strSiteName = "Head office";
			for (String version : new String[] { "3.0", "4.0" }) {
				byte[] data = CPISGeneral.ConvertSiteInfoToByteArray(site, version);
				// Site records are 89 bytes under "3.0" and 194 under "4.0".
				// ConvertByteArrayToSiteInfo takes no version and must still read both.
				assertEquals(version.equals("3.0") ? 89 : 194, data.length);
				JPISRecoverSite back = new JPISRecoverSite();
				CPISGeneral.ConvertByteArrayToSiteInfo(data, back);
				assertEquals(51, back.m_sSiteId);
				assertEquals("127.0.0.1", back.m_strSiteAddress);
				assertEquals(3333, back.m_sPortId);
				assertEquals("Head office", back.m_strSiteName);
			}
		}

		@Test
		void documentRecordIsTagPlus960Bytes() throws Exception {
			JPISRecoverDoc doc = new JPISRecoverDoc();
			doc.m_nDocIndex = 7;
			doc.m_nDocSize = 2000;
			JPDBRecoverDocData data = new JPDBRecoverDocData();
			data.m_sVolumeId = 1;
			data.m_nDocIndex = 7;
			data.m_lCreatedDateTime = 1234567890123L;
			data.m_strUserIndex = "user1";
			data.m_strDocumentName = "scan.tif";
			data.m_strComment = "first page";
			byte[] record = CPISGeneral.ConvertRecoveryInfoToByteArray(doc, data);
			// The record is the 5-byte tag "ISDOC" followed by 960 bytes, so 5 + 960 = 965.
			assertEquals(965, record.length);
			assertEquals("ISDOC", new String(record, 0, 5));

			JPISRecoverDoc backDoc = new JPISRecoverDoc();
			JPDBRecoverDocData back = new JPDBRecoverDocData();
			// The reader expects the record without its tag, so only bytes 5 to 964 are passed.
			CPISGeneral.ConvertByteArrayToRecoveryInfo(Arrays.copyOfRange(record, 5, 965), backDoc, back);
			assertEquals(7, backDoc.m_nDocIndex);
			assertEquals(2000, backDoc.m_nDocSize);
			assertEquals(1, back.m_sVolumeId);
			assertEquals(1234567890123L, back.m_lCreatedDateTime);
			assertEquals("user1", back.m_strUserIndex);
			assertEquals("scan.tif", back.m_strDocumentName);
			assertEquals("first page", back.m_strComment);

			data.m_strComment = null;
			// A null comment is not written as empty; encoding it throws a NullPointerException.
			assertThrows(NullPointerException.class, () -> CPISGeneral.ConvertRecoveryInfoToByteArray(doc, data));
		}
	}

	@Test
	void base36BothWays() {
		JPDBString text = new JPDBString();
		CPISGeneral.ConvertTo36((short) 51, text);
		// 51 = 1×36 + 15, and digit 15 is F, so the result is "01F", padded to three characters.
		assertEquals("01F", text.value);
		JPDBShort shortValue = new JPDBShort();
		CPISGeneral.ConvertTo10("01F", shortValue);
		assertEquals(51, shortValue.value);
		JPDBInteger intValue = new JPDBInteger();
		CPISGeneral.ConvertTo10("00100A", intValue);
		// "00100A" reads as 1×36³ + 10 = 46666, which fits an int but not a short.
		assertEquals(36 * 36 * 36 + 10, intValue.value);
		// A character outside 0–9 and A–Z, such as "#", and a negative value both end in an index
		// outside the digit table.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> CPISGeneral.ConvertTo10("0#1", shortValue));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> CPISGeneral.ConvertTo36((short) -5, text));
	}

	@Test
	void imageFileNames() {
		JPDBString name = new JPDBString();
		assertTrue(CPISGeneral.BuildImageFileName((short) 1, 362, (short) 51, (short) 0, (short) 0, "4.0", name));
		// With both trailing arguments 0 and version "4.0", volume 1 gives "001", document 362
		// gives "0A2" (10×36 + 2), and site 51 gives the "01F" extension.
		assertEquals("PN0010A2.01F", name.value);
		assertTrue(CPISGeneral.BuildImageFileName((short) 1, 362, (short) 51, (short) 2, (short) 1, "4.0", name));
		// Nonzero trailing arguments switch to the long form: the document index widens to six
		// characters ("0000A2", checked at positions 5 to 10), followed by "002" and "001" for the
		// values 2 and 1.
		assertEquals("PN0010000A2002001.01F", name.value);
		assertEquals("0000A2", name.value.substring(5, 11));
		// A negative volume id is refused with false.
		assertFalse(CPISGeneral.BuildImageFileName((short) -1, 0, (short) 1, (short) 0, (short) 0, "4.0", name));
	}

	@Test
	void smsPathSplit() {
		JPDBString label = new JPDBString();
		JPDBString path = new JPDBString();
		assertEquals(0, CPISGeneral.ProcessSMSPath("SMS:VOL1\\dir\\sub", label, path));
		assertEquals("VOL1", label.value);
		// The label is the text between "SMS:" and the first backslash, and the rest comes back
		// with a trailing backslash added.
		assertEquals("\\dir\\sub\\", path.value);
		assertEquals(0, CPISGeneral.ProcessSMSPath("sms:bucket:folder", label, path));
		// The prefix is matched without case, and a label with no backslash keeps its colons,
		// leaving the path as a single backslash.
		assertEquals("bucket:folder", label.value);
		assertEquals("\\", path.value);
		assertNotEquals(0, CPISGeneral.ProcessSMSPath("VOL1\\dir", label, path));
		// A path without the SMS: prefix and a 33-character label both give a nonzero result.
		assertNotEquals(0, CPISGeneral.ProcessSMSPath("SMS:" + "L".repeat(33), label, path));
	}

	@Test
	void binaryStartIndex() {
		byte[] data = "xxISDOCyyISDOC".getBytes();
		byte[] tag = "ISDOC".getBytes();
		// In "xxISDOCyyISDOC" the tag starts at 2; from index 3 the next match is at 9, and from
		// 10 fewer than five bytes remain, so the result is -1.
		assertEquals(2, CPISGeneral.getBinaryStartIndex(data, tag, 0));
		assertEquals(9, CPISGeneral.getBinaryStartIndex(data, tag, 3));
		assertEquals(-1, CPISGeneral.getBinaryStartIndex(data, tag, 10));
	}
}
