/*
 * Stores and reads documents in volume block files on a remote SMS site through a CSMSRqstr
 * connection. ISAddDocFromBuffer1_MT writes a document buffer and its recovery record into a
 * volume block file. ISGetPage_MT fetches a single page of a stored document into a
 * caller-supplied stream. Both methods follow the same order of steps: build the image file name,
 * split the volume block path into an SMS label and a directory, join them into a CSMSFileStruct,
 * connect, perform the I/O, then disconnect. Every failure is logged through
 * CPISGeneral.ErrorLog_MT and rethrown as a JPISException.
 */
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/* This class implements the interfaces available for ImageServer to use SMS services
*/
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{
	/* 	
	** This method adds a document stream (buffer) and its recovery info to the volume block file on the home SMS.
	*/
	protected void ISAddDocFromBuffer1_MT(short VolumeId, short HomeSite, int VolBlockId, 
		String VolBlockPath, JPISRecoverDoc DocInfo,
		JPDBRecoverDocData DocDBInfo, byte[] Buf, int DocOffset, String HomeAdd, 
		short HomePort, String Version) throws JPISException	
	{
		// Stays null until the connection object is created, so the outer catch blocks disconnect
		// only once a handle exists.
		CSMSRqstr hRemoteSMS = null;
		String message = null;
		// Output holder that BuildImageFileName fills. Its value is appended to the SMS directory
		// path further down.
		JPDBString ImgFileName = new JPDBString();
		try
		{
	
			/* First of all build image file name to be added to SMS
			// for the given site. */

			if (!(CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short) 0, (short) 0, Version, ImgFileName))) {
				// BuildImageFileName reported failure, so the method logs with code -6001 and
				// stops before touching SMS.
				CPISGeneral.ErrorLog_MT(3,
					-6001, "ISAddDocFromBuffer1_MT",
					"Conversion failed while building Image File name", false,null);
				message = "ISAddDocFromBuffer1_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001, message);	
			} 
			
			/* Parse the <SMS> tag and build SMS label and file name with the path
			//to be used for SMS functionality. */

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			// Fills SMSLabel and SMSFilePath from VolBlockPath. Any nonzero return is treated as a
			// bad label.
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			
			if (Stat != 0) {
				CPISGeneral.ErrorLog_MT(3, 
					-6001, "ISAddDocFromBuffer1_MT", "Invalid SMS label length", false, null);
				message = "ISAddDocFromBuffer1_MT : Invalid SMS label length";
				throw new JPISException(-6001, message);	
			}

			/* Concatenate ImgFileName to SMSFilePath. */

			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
	
			/* Recovery info is written at the document offset, followed
			   by the document itself. First build recovery info. 
			   Set write offset and document size. */

			int lWriteOffset = DocOffset;
			// The document size comes from the recovery info, not from Buf. The length check below
			// relies on this.
			int lDocSize = DocInfo.m_nDocSize;
			// The recovery record takes exactly this many bytes, starting at DocOffset, and the
			// document follows it. For example, DocOffset 1000 puts the recovery record at bytes
			// 1000–1964 and the document at 1965 onward.
			int lRecoverSize = 965;

			/* Build recovery info. */

			byte[] recData;
			try
			{
				// Serializes DocInfo and DocDBInfo. The result must match lRecoverSize exactly, or
				// the document offset computed below would not line up with the record.
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo, DocDBInfo);
				if (Array.getLength(recData) != lRecoverSize) {
					CPISGeneral.ErrorLog_MT(3, 
						-6001, "ISAddDocFromBuffer1_MT", "Recovery info data not build properly", false, null);	
					message = "ISAddDocFromBuffer1_MT : Recovery info data not build properly";
					throw new JPISException(-6001, message);	
				}
			}
			catch (IOException ISExcep)
			{
				// IOException from serialization is logged and rethrown with code -6012.
				CPISGeneral.ErrorLog_MT(3,
					-6012, "ISAddDocFromBuffer1_MT", 
					"Exception occured while building recovery info data " + ISExcep.getMessage(), false, null, ISExcep);
				message = "ISAddDocFromBuffer1_MT : Exception occured while building recovery info data " + ISExcep.getMessage();
				throw new JPISException(-6012, message);
			}
			catch (NullPointerException e){
					// A null field inside the recovery info is reported as code -6020.
					CPISGeneral.ErrorLog_MT(3,
						-6020, "ISAddDocFromBuffer1_MT",
						"Null values while parsing recovery info", false, null, e);
					message = "ISAddDocFromBuffer1_MT : Null values while parsing recovery info";
					throw new JPISException(-6020, message);	
				}


			// Refuses to write when the buffer length differs from the recorded document size.
			// Otherwise m_nSize would write a different number of bytes than the recovery record
			// describes.
			if (lDocSize != Array.getLength(Buf)) {
				CPISGeneral.ErrorLog_MT(4, -7000,
					"ISAddDocFromBuffer1_MT", "Size of Buffer to be added has been changed during operation", false, null);
				message = "ISAddDocFromBuffer1_MT : Size of Buffer to be added has been changed during operation";
				throw new JPISException(-7000, message);
			}

			/* SMS File class, fill in params. */

			CSMSFileStruct SMSFile = new CSMSFileStruct();
			// Binds the full path and label to the file structure. ISGetPage_MT uses the same
			// attribute value.
			SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
			
			/* Try to make a SMS connection if one be
			// available using the information of the SMS address. */

			hRemoteSMS = new CSMSRqstr();
			// The connection is opened only after all local checks pass, so validation failures
			// never leave a connection open.
			ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);

			/* Write DocSize bytes in Buf buffer at write
			// offset. */
			
			lWriteOffset += lRecoverSize;
			// The document goes right after the recovery slot: DocOffset + 965.
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize = lDocSize;
			// The document is written first and the recovery record second, so the record lands
			// only after the document write has succeeded.
			int SMSStat = hRemoteSMS.WriteFile(SMSFile, Buf);
			if (SMSStat != 0)
			{
				// Copies the error text before disconnecting, so the message still carries the SMS
				// error after the handle is released.
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT(1, SMSStat,
									"ISAddDocFromBuffer1_MT/WriteFile", mess, false, null);
				message = "ISAddDocFromBuffer1_MT : " + mess;
				throw new JPISException(SMSStat, message);
			}

			/* Write recovery info at the document offset, on SMS file. */

			SMSFile.m_nOffset = DocOffset;
			// The second write reuses the same file structure, retargeted at DocOffset with the
			// recovery length.
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile, recData);
			if (SMSStat != 0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT(1, SMSStat,
					"ISAddDocFromBuffer1_MT/WriteFile", mess, false, null);
				message = "ISAddDocFromBuffer1_MT : " + mess;
				throw new JPISException(SMSStat, message);
			}

			/* Disconnect connection to SMS. */

			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			
			// Success path; the connection has already been closed above.
			return;
		}
		catch (Exception e)
		{
			// Any Exception raised in the try block is logged and rethrown with the generic code
			// -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISAddDocFromBuffer1_MT/Exception", e.getMessage(), false, null, e);
			message = "ISAddDocFromBuffer1_MT/Exception : " + e.getMessage();
			// Disconnects only when a connection object was created before the failure.
			if (hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
		catch (Error er)
		{
			// Errors such as OutOfMemoryError get the same -1000 handling as exceptions.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISAddDocFromBuffer1_MT/Error", er.getMessage(), false, null, er);
			message = "ISAddDocFromBuffer1_MT/Error : " + er.getMessage();
			if (hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
	}

		/**
		 * Reads page PageNo of the document at DocOffset/DocSize in the volume block file into
		 * Buf. OldVolumeId and DiskId also feed the image file name, unlike in the add path, which
		 * passes zeros.
		 */
		protected static void ISGetPage_MT(JPISIsIndex IsIndex, 
			short SiteId, 
			String SiteAddress,
			short PortId,
			int VolBlockId, 
			String VolBlockPath, 
			int DocSize,
			int DocOffset, 
			int PageNo, 
			ByteArrayOutputStream Buf,
			short OldVolumeId,
			short DiskId,
			String Version) throws JPISException	
		{	
			// Timestamps that split the elapsed time into phases for the optional timing log.
			long time1 = 0;
			long time2 = 0;
			long time3 = 0;
			long time4 = 0;
			long time5 = 0;
			long time6 = 0;
			long time7 = 0;
			long time8 = 0;
			long endtime = 0;

			// Start of the first phase, which covers name building and path parsing.
			time1 = System.currentTimeMillis();
	
			// Debug traces throughout identify the request by volume, block, site, document index
			// and page.
			if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");
	
			String message = null;
			JPDBString ImgFileName = new JPDBString();
			// Null until created, so the outer catch blocks can tell whether there is a connection
			// to close.
			CSMSRqstr handleToSMS = null;

			try
			{
				/* Build image file name. */

                if (!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId, 
					SiteId, OldVolumeId, DiskId, Version, ImgFileName)) {
					// A name-building failure aborts with -6001 before any connection is made.
					CPISGeneral.ErrorLog_MT(3,
						-6001, "ISGetPage_MT/BuildImageFileName", 
						"Conversion failed while building Image File Name", false, null);
					message = "ISGetPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
					throw new JPISException(-6001, message);	
				}

				/* Parse the <SMS> tag and build SMS label and file name with the path
				//to be used for SMS functionality. */

				JPDBString SMSLabel = new JPDBString();
				JPDBString SMSFilePath = new JPDBString();
				// A nonzero status means VolBlockPath could not be split into a valid label and
				// path.
				int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			
				if (Stat != 0) {
					CPISGeneral.ErrorLog_MT(3,
						-6001, 
						"ISGetPage_MT/ProcessSMSPath",
						"Invalid SMS label length", false, null);
					message = "ISGetPage_MT/ProcessSMSPath : Invalid SMS label length";
					throw new JPISException(-6001, message);	
				}

				// End of the first phase.
				time2 = System.currentTimeMillis();
			
				/* Concatenate ImgFileName to SMSFilePath. */

				SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

				/* Set the SMS file attributes. */

				CSMSFileStruct SMSFile = new CSMSFileStruct();
				// Same attribute value as in ISAddDocFromBuffer1_MT.
				SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 
									196610);

				/* Set the offset and the size. */

				SMSFile.m_nOffset = DocOffset;
				// Offset and size bound the document inside the volume block file. FetchPage then
				// selects the page within that range.
				SMSFile.m_nSize = DocSize;
				
				/* Try to make a SMS connection if one be
				// available using the information of the SMS 
				// address. */

				handleToSMS = new CSMSRqstr();
				if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");
	
				time3 = System.currentTimeMillis();
				// The connection time is measured from time3 to time4.
				ISConnectToRemoteSMS_MT(handleToSMS, SiteAddress, PortId, false, null);

				time4 = System.currentTimeMillis();
	
				if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPage:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");

				try
				{
					// PageNo is narrowed to short. Values above 32767 wrap; for example, 40000
					// becomes -25536.
					int SMSStat = handleToSMS.FetchPage(
						SMSFile, (short) PageNo, (short) 0, Buf);

					// A nonzero status carries the SMS error text, which is logged and thrown as
					// the exception code.
					if (SMSStat != 0) {
	
						if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = FetchPage failed:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>" +
													" <SMSStat>" + SMSStat + "</SMSStat>");
						CPISGeneral.ErrorLog_MT(1,
							SMSStat, "ISGetPage_MT/FetchPage", handleToSMS.m_errStr, false, null);
						message = "ISGetPage_MT/FetchPage : " + handleToSMS.m_errStr;
						ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
						throw new JPISException(SMSStat, message);
					}
				
				}
				catch(OutOfMemoryError ISExcep)
				{
					// Memory exhaustion while receiving page data is mapped to -6018 after closing
					// the connection.
					if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPage:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");
					CPISGeneral.ErrorLog_MT(3,
						-6018,"ISGetPage_MT",
						"Not enough memory available while fetching page from SMS", false, null, ISExcep);
					ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
					message = "ISGetPage_MT : Not enough memory available while fetching page from SMS";
					throw new JPISException(-6018, message);
				}
				
				if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPage:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");
	
				// Marks the end of the fetch phase. The final phase measures the disconnect.
				time5 = System.currentTimeMillis();
				/* Disconnect connection to SMS. */

				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

				endtime = System.currentTimeMillis();

				// Example: time1=0, time2=5, time3=7, time4=30, time5=80, endtime=82 logs phases
				// 5, 2, 23, 50, 2 and a total of 82.
				if(CImageServer.ISPACKTIMELOG)
				{
					String TimeMessage = "Time taken for DocOffset: " + DocOffset + 
					" and VolBlockId: " + VolBlockId + 
					" in ISGetPage_MT" + "\t\t" +
					(time2 - time1) + "\t" +
					(time3 - time2) + "\t" +
					(time4 - time3) + "\t" +
					(time5 - time4) + "\t" +
					(endtime - time5) + 
					"\tTotal Time :: " + (endtime - time1);

					// The timing line goes through the error log with level and code 0.
					CPISGeneral.ErrorLog_MT(0, 0, "ISGetPage_MT", TimeMessage, false, null);
				}
	
				if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");
	

				/* Return success. */

				return;
			}
			catch (Exception e)
			{
				// Everything thrown inside the try block ends up here and is reported as -1000.
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetPage_MT/Exception", e.getMessage(), false, null, e);
				message = "ISGetPage_MT/Exception : " + e.getMessage();
				if (handleToSMS != null)
					ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
				throw new JPISException(JtsCode, message);
			}
			catch (Error er)
			{
				// Errors not handled by the inner OutOfMemoryError catch are reported the same
				// way, with a disconnect when a handle exists.
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetPage_MT/Error", er.getMessage(), false, null, er);
				message = "ISGetPage_MT/Error : " + er.getMessage();
				if (handleToSMS != null)
					ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
				throw new JPISException(JtsCode, message);
			}
		}	
}
