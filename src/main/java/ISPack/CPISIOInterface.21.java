/*
 * Fetches one page of a PDF document stored inside a volume block file on a remote storage
 * service, and writes the page's bytes into a stream the caller supplies. The single method builds
 * the image file name from the volume and site identifiers, splits the volume block path into a
 * label and a directory, opens a requester connection, asks it for the page, and then disconnects.
 * Every failure is logged through CPISGeneral.ErrorLog_MT and surfaces as a JPISException carrying
 * a numeric code. Timing marks taken between the phases are logged when CImageServer.ISPACKTIMELOG
 * is set.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import java.io.ByteArrayOutputStream;

/**
 * Implements the error, constants and open-mode interfaces so their constants can be used
 * unqualified; the class holds no fields, so concurrent calls share no state here.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{
	/**
	 * Returns nothing; the page reaches the caller only through Buf. DocOffset and DocSize locate
	 * the document within the volume block file, and PageNo selects the page inside it.
	 */
	protected static void ISGetPdfPage_MT(JPISIsIndex IsIndex,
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
			String Version
			) throws JPISException
	{

		// Marks are taken at phase boundaries; only time1 to time5 and endtime feed the timing
		// log.
		long time1 = 0, time2 = 0,time3 = 0,time4 = 0,time5 = 0,time6 = 0,time7 = 0,time8 = 0, endtime = 0;
		time1 = System.currentTimeMillis();

		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPdfPage_MT = After entering ISGetPdfPage_MT:" +
					"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
					" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
					" <SiteId>"+SiteId+"</SiteId>" +
					" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
					" <PageNo>"+PageNo+"</PageNo>");

		String message = null;
		CSMSRqstr handleToSMS = null;
		int SMSStat;
		JPDBString ImgFileName = new JPDBString();
		int Stat;

		try
		{
			// BuildImageFileName reports failure by returning false and otherwise fills
			// ImgFileName by reference; no connection exists yet, so this error path needs no
			// disconnect.
			if (!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,
					VolBlockId,
					SiteId,
					OldVolumeId,
					DiskId,
					Version,
					ImgFileName)) {
				CPISGeneral.ErrorLog_MT (3,
						-6001,
						"ISGetPdfPage_MT/BuildImageFileName",
						"Conversion failed while building Image File Name", false, null);
				message="ISGetPdfPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001,message);
			}

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();

			// A non-zero status means the label could not be taken from VolBlockPath; on success,
			// SMSLabel and SMSFilePath are filled by reference.
			Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);

			if (Stat!=0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"ISGetPdfPage_MT/ProcessSMSPath",
						"Invalid SMS label length", false, null);
				message="ISGetPdfPage_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001,message);
			}
			time2 = System.currentTimeMillis();

			// The file name is appended straight onto the directory returned by ProcessSMSPath,
			// with no separator added here.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct SMSFile = new CSMSFileStruct();
			SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = DocSize;

			// From here on handleToSMS is non-null, which is what the outer catch blocks test
			// before they disconnect.
			handleToSMS = new CSMSRqstr();
			time3 = System.currentTimeMillis();

			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = Before ISConnectToRemoteSMS_MT:" +
						"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
						" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
						" <SiteId>"+SiteId+"</SiteId>" +
						" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
						" <PageNo>"+PageNo+"</PageNo>");

			//Call the common method for connecting to the SMS
			ISConnectToRemoteSMS_MT(handleToSMS, SiteAddress, PortId, false, null);
			time4 = System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = After ISConnectToRemoteSMS_MT and before FetchPdfPage:" +
						"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
						" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
						" <SiteId>"+SiteId+"</SiteId>" +
						" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
						" <PageNo>"+PageNo+"</PageNo>");

			try
			{
				// PageNo is narrowed to short, so only values up to 32767 pass unchanged; 40000
				// would arrive as -25536. Only a zero status continues to the success path.
				SMSStat = handleToSMS.FetchPdfPage(SMSFile, (short)PageNo, (short)0, Buf);
				if (SMSStat!=0) {
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPdfPage_MT = FetchPdfPage failed:" +
								"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
								" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
								" <SiteId>"+SiteId+"</SiteId>" +
								" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
								" <PageNo>"+PageNo+"</PageNo>" +
								" <SMSStat>"+SMSStat+"</SMSStat>");
					
					// The requester's own error text is used for both the log and the exception,
					// and the connection is closed before throwing.
					CPISGeneral.ErrorLog_MT(1,
							SMSStat,
							"ISGetPdfPage_MT/FetchPdfPage", handleToSMS.m_errStr, false, null);

					message="ISGetPdfPage_MT/FetchPdfPage : "+handleToSMS.m_errStr;

					//Call the common method for disconnect from the SMS
					ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

					throw new JPISException(SMSStat,message);
				}
				
			}
			catch(OutOfMemoryError ISExcep)
			{
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPdfPage_MT = Exception in FetchPdfPage:" +
							"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
							" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
							" <SiteId>"+SiteId+"</SiteId>" +
							" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
							" <PageNo>"+PageNo+"</PageNo>");
				
				// Running out of memory during the fetch is the only case with its own code,
				// -6018; other errors raised inside the fetch block reach the outer Error handler
				// instead.
				CPISGeneral.ErrorLog_MT(3, -6018,
						"ISGetPdfPage_MT",
						"Not enough memory available while fetching page from SMS", false, null,ISExcep);

				//Call the common method for disconnect from the SMS
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);				

				message = "ISGetPdfPage_MT : Not enough memory available while fetching page from SMS";
				throw new JPISException(-6018,message);
			}
			
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = After FetchPdfPage:" +
						"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
						" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
						" <SiteId>"+SiteId+"</SiteId>" +
						" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
						" <PageNo>"+PageNo+"</PageNo>");

			// The fetch phase ends here, and the connection is then closed on the success path as
			// well, before the timing log is written.
			time5 = System.currentTimeMillis();

			//Call the common method for disconnect from the SMS
			ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

			endtime = System.currentTimeMillis();
			// Each field is a phase duration in milliseconds. For marks 1000, 1004, 1005, 1030 and
			// 1090 with an end of 1092, the line reads 4, 1, 25, 60, 2 and a total of 92.
			if (CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage = 
					"Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+VolBlockId+" in ISGetPdfPage_MT" +
					"\t\t"+((time2-time1))+	  	 //Build the file name and SMS path
					"\t"+((time3-time2))+		 //Prepare the file attributes and requester
					"\t"+((time4-time3))+		 //Connect to SMS
					"\t"+((time5-time4))+		 //Fetch a Pdf Page
					"\t"+((endtime-time5))+     //Disconnect from SMS
					"\tTotal Time :: "+(endtime-time1);
				CPISGeneral.ErrorLog_MT (0, 0, "ISGetPdfPage_MT", TimeMessage, false, null);
			}
			
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = Before returning from\tISGetPdfPage_MT:" +
						"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
						" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
						" <SiteId>"+SiteId+"</SiteId>" +
						" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
						" <PageNo>"+PageNo+"</PageNo>");
			return;
		}
		catch (Exception e){
			// Anything thrown before the requester was created leaves handleToSMS null, so the
			// disconnect is skipped; the original message is kept, but the code is always -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetPdfPage_MT/Exception", e.getMessage(), false, null, e);
			message = "ISGetPdfPage_MT/Exception : "+e.getMessage();

			if (handleToSMS != null) {
				//Call the common method for disconnect from the SMS
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
		catch (Error er) {
			// Errors thrown outside the inner fetch block, including memory errors while the
			// request is being prepared, end here and are reported with code -1000, the same as
			// exceptions.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetPdfPage_MT/Error", er.getMessage(), false, null, er);
			message = "ISGetPdfPage_MT/Error : "+er.getMessage();

			if (handleToSMS != null) {
				//Call the common method for disconnect from the SMS
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
	}
}
