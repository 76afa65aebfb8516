/*
 * Moves image documents, page fetches, site registrations and new volume headers between the image
 * server and SMS storage servers, locally or on a remote home site. Each file operation builds an
 * image file name with CPISGeneral.BuildImageFileName, splits the volume block path into an SMS
 * label and directory with ProcessSMSPath, and joins the directory and name. It then fills a
 * CSMSFileStruct with offset and size before calling WriteFile or FetchPage on a CSMSRqstr handle.
 * The older methods log through ErrorLog and throw the shared CImageServer.oExcep, while the _MT
 * methods log through ErrorLog_MT and throw a new JPISException carrying the SMS status. A remote
 * handle has to be connected before any write and disconnected afterwards, on error paths as well.
 */
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;

/**
 * This class has been defined to perform all SMS related functionality.
 *
 */

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{

	/**
	* This is a wrapper function to add document from the given buffer.
	* This is function for Image Server internal use and should not
	* be used by the clients directly.
	*
	* @param		VolumeId		Volume Id
	* @param		HomeSite		Home Site Id
	* @param		VolBlockId		Volume Block Id
	* @param		VolBlockPath	Volume block path
	* @param		DocInfo			Recovery info structure for Document
	* @param		DocDBInfo		Recovery info structure for Document
	* @param		Buf				Buffer containing data to be added
	* @param		DocOffset		Absolute offset on Physical volume
	* @param		HomeAdd 		Home Site Address
	* @param		HomePort		Home Site Port
	* @param		Version			Current Version
	* @returns		None
 	*/
	
	protected void ISAddDocFromBuffer1	(short		VolumeId,
										  short		HomeSite,
										  int		VolBlockId,
										  String	VolBlockPath,
										  JPISRecoverDoc DocInfo,
										  JPDBRecoverDocData DocDBInfo,
										  byte		Buf[],
										  int		DocOffset,
										  String	HomeAdd,
										  short		HomePort,
										  String	Version)
	throws JPISException
	{
		// Stays null on the local path; a dedicated connection is created only when the client
		// site is not the home site.
		CSMSRqstr	hRemoteSMS = null;
		
		//Build Image File Name
		JPDBString	ImgFileName = new JPDBString();
		
		// The volume id, block id and home site select the image file, and the old volume id and
		// disk id are passed as zero.
		if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId,
											HomeSite, (short)0, (short)0,
											Version, ImgFileName))
		{
			// The exception thrown is the shared static CImageServer.oExcep, so callers learn the
			// cause only from the logged code and text.
			CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer1", "Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}
		
		//Process SMS path : Split path and Label
		JPDBString	SMSLabel = new JPDBString();
		JPDBString	SMSFilePath = new JPDBString();
		// ProcessSMSPath fills both SMSLabel and SMSFilePath from the one path, and any nonzero
		// status rejects the path before anything is written.
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		if(Stat != 0 )
		{
			CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer1", "Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		
		//Append file name to SMSFilePath 
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		
		//Get client site
		short ClientSite = CImageServer.oClientSite.getClientSite();
		// A site value of zero or below means there is no SMS connection, and this is checked
		// before any recovery data is built.
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"ISAddDocFromBuffer1", "Client not connected to SMS");
			throw CImageServer.oExcep;
		}
		
		//Add document to local SMS or Remote SMS
		int lWriteOffset = DocOffset;
		int lDocSize = DocInfo.m_nDocSize;
		// The recovery record has a fixed length, and the document bytes follow it directly. For
		// example, with DocOffset 10000 and DocSize 5000, the record fills bytes 10000 to 10964
		// and the document fills 10965 to 15964.
		int lRecoverSize = 965;
		byte recData[];
		try
		{
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo, DocDBInfo);

			// The exact length is enforced because the document is written at DocOffset plus 965,
			// so a record of any other size would overlap the data or leave a gap.
			if( Array.getLength(recData) != lRecoverSize )
			{
				CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer1", "Recovery info data not build properly" );
				throw CImageServer.oExcep;
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(3,-6012,"ISAddDocFromBuffer1", "Exception occured while building recovery info data " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		catch(NullPointerException e)
		{
			// Catches null values met while converting DocInfo and DocDBInfo. DocInfo.m_nDocSize
			// is read above this try, so a null DocInfo fails before reaching it.
			CPISGeneral.ErrorLog(3,-6020,"ISAddDocFromBuffer1", "Null values while parsing recovery info");
			throw CImageServer.oExcep;
		}

		// The buffer has to hold exactly the size recorded in DocInfo, so that the recovery record
		// describes the bytes actually written.
		if(lDocSize != Array.getLength(Buf))
		{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDocFromBuffer", "Size of Buffer to be added has been changed during operation");
			throw CImageServer.oExcep;
		}
			
		//Set SMS file attributes 
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		// One attribute set serves both writes, and only the offset and size change between them.
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);

		// When the client site is the home site, the shared local handle CImageServer.hSMS is
		// used. Otherwise a connection is opened to HomeAdd and HomePort for this call only.
		if(ClientSite == HomeSite)
		{
			//Add to smsfile
			lWriteOffset +=	lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize	= lDocSize;
			
			// The document data is written before the recovery record, so a failed data write
			// leaves no new recovery record.
			int SMSStat = CImageServer.hSMS.WriteFile(SMSFile, Buf);	
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1, SMSStat, "ISAddDocFromBuffer/WriteFile",
										CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}

			//Write recovery file
			SMSFile.m_nOffset = DocOffset ;
			SMSFile.m_nSize	 = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1, SMSStat, "ISAddDocFromBuffer1/WriteFile",
										CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
		}
		else
		{
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS, HomeAdd, HomePort);
			
			//Add to smsfile
			lWriteOffset +=	lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize	= lDocSize;
			
			int SMSStat = hRemoteSMS.WriteFile(SMSFile, Buf);	
			if(SMSStat != 0)
			{
				// The remote error text is read before disconnecting, and the connection is closed
				// before the log and throw, so no remote handle stays open on failure.
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1, SMSStat, "ISAddDocFromBuffer1/WriteFile", mess);
				throw CImageServer.oExcep;
			}
			
			//Write recovery file
			SMSFile.m_nOffset = DocOffset ;
			SMSFile.m_nSize	 = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
			if(SMSStat != 0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1, SMSStat, "ISAddDocFromBuffer1/WriteFile", mess);
				throw CImageServer.oExcep;
			}
			// The successful remote path also closes its connection once both writes have
			// succeeded.
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}	

	}

	/**
	* This function has been defined to register one site of
	* the network
	*
	* @param		SiteInfo		Recovery info struct for Site information 
	* @param		HandleToSMS		Handle to SMS connection
	* @returns		None
 	*/
	protected static void ISRegisterSite(JPISRecoverSite SiteInfo,
									CSMSRqstr   HandleToSMS)
	throws JPISException	
	{
		byte inData[] = null;
		try
		{
			// Site information is always serialized in the "4.0" layout, whatever version the rest
			// of the system uses.
			inData = CPISGeneral.ConvertSiteInfoToByteArray(SiteInfo, "4.0");

			if( Array.getLength(inData) != 194 )
			{
			}
			if( Array.getLength(inData) != 89 )
			{
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(3,-6012,"ISRegisterSite/ConvertSiteInfoToByteArray", 
				"Exception occured while building recovery info " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}

		//Write SiteInfo structure to SMS
		JPDBString SiteString = new JPDBString();
		try	
		{
			// ConvertTo36 renders the site id into SiteString, and an out-of-range index during
			// that conversion is reported as a conversion failure.
			CPISGeneral.ConvertTo36(SiteInfo.m_sSiteId, SiteString);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISRegisterSite/ConvertTo36",
									"Index out of range during parameter conversion for Image File");
			throw CImageServer.oExcep;
		}
		// The registration name is "Site" plus the converted id plus ".Reg", so registering the
		// same site again targets the same name.
		String RecFileName = new String("Site" + SiteString.value + ".Reg");
		
		// The caller passes in a connected handle, and this method neither connects nor
		// disconnects it.
		int SMSStat = HandleToSMS.SetSiterecoveryInfo(RecFileName, inData);

		if(SMSStat != 0)
		{
			String mess = new String(HandleToSMS.m_errStr);
			CPISGeneral.ErrorLog(1, SMSStat, "ISRegisterSite/SetSiterecoveryInfo", mess);
			throw CImageServer.oExcep;
		}
		
	}

	/**
	 * Fetches one page of a stored document into Buf. Unlike the add path, it names the file with
	 * IsIndex's volume id and the caller's OldVolumeId and DiskId, and it gets the SMS handle
	 * through GetSMSHandle for the given site, address and port.
	 */
	protected static void ISGetPage(JPISIsIndex IsIndex,
								short		SiteId,
								String		SiteAddress,
								short		PortId,
								int			VolBlockId,
								String		VolBlockPath,
								int			DocSize,
								int			DocOffset,
								int			PageNo,
								ByteArrayOutputStream	Buf,
								short 		OldVolumeId,
								short		DiskId,
								String  	Version)
	throws JPISException
	{
		
		//Build Image File Name
		JPDBString	ImgFileName = new JPDBString();
		
		if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,
											VolBlockId, SiteId,
											OldVolumeId, DiskId,
											Version, ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,"ISGetPage/BuildImageFileName",
									"Conversion failed while building Image File Name");
			throw CImageServer.oExcep;
		}

		//Process SMS path : Split path and Label
		JPDBString	SMSLabel = new JPDBString();
		JPDBString	SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		if(Stat != 0 )
		{
			CPISGeneral.ErrorLog(3,-6001,"ISGetPage/ProcessSMSPath", "Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		
		//Append file name to SMSFilePath 
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		//Fetch page from SMS
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
		// DocOffset and DocSize locate the whole document. PageNo is narrowed to short at the
		// fetch, so a page number of 32768 would become -32768.
		SMSFile.m_nOffset = DocOffset;
		SMSFile.m_nSize	= DocSize;
		// A new instance is created because GetSMSHandle is called on an object, while this method
		// is static.
		CPISIOInterface ioFile = new CPISIOInterface();
		CSMSRqstr handleToSMS = ioFile.GetSMSHandle(SiteId, SiteAddress, PortId);
		try
		{

			int SMSStat = handleToSMS.FetchPage(SMSFile, (short)PageNo,(short)0, Buf);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1, SMSStat, "ISGetPage/FetchPage", 
										handleToSMS.m_errStr);
				throw CImageServer.oExcep;
			}
		}
		catch(OutOfMemoryError  ISExcep)
		{
			// Running out of memory while FetchPage fills Buf is reported with code -6018 rather
			// than propagated as an Error.
			CPISGeneral.ErrorLog(3,-6018,"ISGetPage","Not enough memory available while fetching page from SMS");
			throw CImageServer.oExcep;
		}
	}

	/**
	* This function has been defined to connect to the remote SMS Server
	*
	* @param		hRemote		    SMS Handle
	* @param		SiteAddress		Site Address
	* @param		PortId			Port Id
	* @returns		None
 	*/
	public static void ISConnectToRemoteSMS_MT(CSMSRqstr hRemote, String SiteAddress, short PortId, boolean RepLogFlag, RandomAccessFile repLogFile)  throws JPISException {

		// Describes the requested site address and port. It is appended to the final error message
		// even in cluster mode, where other addresses are actually tried.
		String tempStr = "SMSAddress " +  SiteAddress.trim() + " Port  " + PortId;

		String message = null;

		// In cluster mode, SiteAddress and PortId are not used for connecting; the primary cluster
		// SMS from the ini settings is tried first, then the secondary.
		if (CImageServer.ISCLUSTER) {
			//this block will only be called if config entry for cluster is true.
			boolean BError = false;
			short port = (short) 0;
			String tempstr1 = CImageServer.readIniForSMS("ClusterSMSIp1");
			//connect to the cluster sms primary
			String tempstr2 = CImageServer.readIniForSMS("ClusterSMSPort1");
			try {
				// If the port text does not parse as a short, port keeps its earlier value (0 on
				// the first attempt) and the connect is still attempted.
				port = Short.parseShort(tempstr2);
			}
			catch(NumberFormatException e) {
				BError = true;
			}

            if(CImageServer.DebugLog.isDebugEnabled())
			    CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Before Connecting to CluseterSMS1: " +tempstr1+ " Port: " +port); 

			// Encoding, timeout, read sleep, retry count and logging for Connect all come from
			// shared CImageServer settings.
			int SMSStat = hRemote.Connect(tempstr1,port, CImageServer.ISEncoding, 
														CImageServer.SMSTimeOut,
														CImageServer.SMS_READ_SLEEP_TIME, 
														CImageServer.SMS_NO_OF_RETRYS,
														CImageServer.SMS_GENERATE_LOG);

			// A failed primary is only logged; the method throws only after the secondary also
			// fails.
			if(SMSStat != 0) { //error connecting to primary, try the secondary now
				//log error 
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISConnectToRemoteSMS_MT/Connect",
										"SMSAddress " +  tempstr1 + " Port  " + port + " " +hRemote.m_errStr,
										RepLogFlag, repLogFile);

	            if(CImageServer.DebugLog.isDebugEnabled())
				    CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Connecting to CluseterSMS1: " +tempstr1+ " Port: " +port + " Failed"); 
				//secondary config	
				tempstr1 = CImageServer.readIniForSMS("ClusterSMSIp2");
				tempstr2 = CImageServer.readIniForSMS("ClusterSMSPort2");
				try {
					// A secondary port that fails to parse leaves the primary's port in use for
					// the second attempt.
					port = Short.parseShort(tempstr2);
				}
				catch(NumberFormatException e) {
					BError = true;
				}

	            if(CImageServer.DebugLog.isDebugEnabled())
				    CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Before Connecting to CluseterSMS2: " +tempstr1+ " Port: " +port); 
				
				//connect to secondary
				SMSStat = hRemote.Connect(tempstr1,port, CImageServer.ISEncoding, 
														CImageServer.SMSTimeOut,
														CImageServer.SMS_READ_SLEEP_TIME, 
														CImageServer.SMS_NO_OF_RETRYS,
														CImageServer.SMS_GENERATE_LOG);

				if(SMSStat != 0) {
					//log error again	
					CPISGeneral.ErrorLog_MT(1, SMSStat, "ISConnectToRemoteSMS_MT/Connect",
											"SMSAddress " +  tempstr1 + " Port  " + port + " " +hRemote.m_errStr,
											RepLogFlag, repLogFile);
					message = hRemote.m_errStr + tempStr;
		            if(CImageServer.DebugLog.isDebugEnabled())
		    		    CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Connecting to CluseterSMS2: " +tempstr1+ " Port: " +port + " Failed"); 
					// The thrown message joins the SMS error text with the requested site
					// description, not the cluster address that failed.
					throw new JPISException(SMSStat, message);
				}
			}

		} else {  //not cluster, go thru normal process

			// Outside cluster mode, the connection goes straight to the caller's address and port
			// with one attempt at this level.
			int SMSStat = hRemote.Connect( SiteAddress, PortId, CImageServer.ISEncoding, 
														CImageServer.SMSTimeOut,
														CImageServer.SMS_READ_SLEEP_TIME, 
														CImageServer.SMS_NO_OF_RETRYS,
														CImageServer.SMS_GENERATE_LOG);
			if(SMSStat != 0) {
			//to log error
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISConnectToRemoteSMS_MT/Connect", 
										tempStr + " " +hRemote.m_errStr,
										RepLogFlag,
										repLogFile);
				message = hRemote.m_errStr + tempStr;
				throw new JPISException(SMSStat, message);
			}
		}
	}

	/**
	* This function has been defined to disconnect from remote connection
	*
	* @param		hRemote		SMS Handle
	* @returns		None
 	*/
	public static void ISDisconnectFromRemoteSMS_MT(CSMSRqstr hRemote, boolean RepLogFlag, RandomAccessFile repLogFile)
	throws JPISException	
	{

		String message = null;

		// A null handle is treated as already disconnected and reported as -6017.
		if(hRemote == null)
		{
			CPISGeneral.ErrorLog_MT(3,-6017,"ISDisconnectFromRemoteSMS_MT", "Already disconnected from Remote SMS", RepLogFlag, repLogFile);
			message = "Already disconnected from Remote SMS ";
			throw new JPISException(-6017, message);
		}
		// A nonzero status from Disconnect is thrown as a JPISException carrying that SMS status
		// and error text.
		int SMSStat = hRemote.Disconnect();	
		if( SMSStat != 0)
		{
			CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDisconnectFromRemoteSMS_MT/Disconnect", hRemote.m_errStr, RepLogFlag, repLogFile);
			message = hRemote.m_errStr;
			throw new JPISException(SMSStat, message);
		}
		hRemote = null;
	}


	/**
	* This function is for creation of one Image Volume
	*
	* @param		VolBlockInfo	Recovery info for Volume Block
	* @param		NewVolumeId		Volume id assigned by the calling function
	* @param		HomeAdd			Home Site address
	* @param		HomePort		Home Site Port
	* @returns		None
 	*/
	protected static void ISCreateVolume_MT(JPISRecoverVolBlock VolBlockInfo, short NewVolumeId,
									 		String HomeAdd, short HomePort,
									 		String Version) throws JPISException
	{
		// Stays null until a connection is made; the catch blocks use this to decide whether a
		// disconnect is needed.
		CSMSRqstr	hRemote = null;
		String message = null;
		JPDBString ImgFileName = new JPDBString();
		try
		{
			// Block id 0 together with zero old volume and disk ids names the image file for the
			// new volume's home site.
			if(!CPISGeneral.BuildImageFileName(NewVolumeId, 0,
										 		VolBlockInfo.m_sHomeSite, (short)0, (short)0,
										 		Version, ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateVolume_MT/BuildImageFileName",
										"Conversion failed while building Image File Name",
										false, null);
				message = "ISCreateVolume_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001, message);
			}
			
			//Process SMS path : Split path and Label
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
			if(Stat != 0 )
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateVolume_MT/ProcessSMSPath", "Invalid SMS" +
										" label length", false, null);
				message = "ISCreateVolume_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001, message);
			}
			
			//Append file name to SMSFilePath 
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			// The expected header length depends on the version: "3.0" gives 112 bytes and "3.5"
			// or "4.0" give 433. Any other version leaves 0, so a non-empty conversion result then
			// fails the length check.
			short VolBlockHeader = 0;
			if(Version.trim().equals("3.0"))
				VolBlockHeader = (short)112;
			else if((Version.trim().equals("3.5")) || Version.trim().equals("4.0"))
				VolBlockHeader = (short)433;

			//Write VolumeBlock to smsfile
			if( !(Version.trim().equals("2.0")))
			{
				byte inData[];
				
				try
				{
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray( VolBlockInfo, Version);
				
					// A serialized block whose length differs from the expected header length is
					// rejected before any connection is opened.
					if( Array.getLength(inData) != VolBlockHeader )
					{
						CPISGeneral.ErrorLog_MT(3,-6001, "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray",
												"Recovery info data not build properly",
												false, null);
						message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly ";
						throw new JPISException(-6001, message);
					}
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog_MT(3,-6012, "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray",
											"Exception occured while building recovery info " + ISExcep.getMessage(),
											false, null, ISExcep);
					message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info " + ISExcep.getMessage();
					throw new JPISException(-6012, message);
				}
								
				//Set SMS file attributes 
				CSMSFileStruct SMSImgFile = new CSMSFileStruct();
				// The header length passed here is the same VolBlockHeader that inData was checked
				// against.
				SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
										65536, 0, VolBlockHeader);
				hRemote = new CSMSRqstr();
				// The connection is opened only after the header bytes are ready, so failures in
				// building them never need a disconnect.
				ISConnectToRemoteSMS_MT(hRemote, HomeAdd, HomePort, false, null);
				int SMSStat = hRemote.WriteFile(SMSImgFile, inData);		
				if( SMSStat != 0)
				{
					CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCreateVolume_MT/WriteFile", hRemote.m_errStr, false, null);
					message = "ISCreateVolume_MT/WriteFile : " + hRemote.m_errStr;
					ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
					throw new JPISException(SMSStat, message);
				}
				ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
			}		
		}//try ends
		catch(Exception e)
		{
			// The JPISExceptions thrown earlier in the try also land here. They are logged again
			// and rethrown with code -1000, with their earlier message after the prefix.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateVolume_MT/Exception",
									e.getMessage(), false, null, e);
			message = "ISCreateVolume_MT/Exception : " + e.getMessage();
			if(hRemote != null)
				ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			// Errors such as OutOfMemoryError get the same treatment: logged, the remote handle
			// disconnected if one was made, and rethrown as a JPISException with code -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateVolume_MT/Error",
									er.getMessage(), false, null, er);
			message = "ISCreateVolume_MT/Error : " + er.getMessage();
			if(hRemote != null)
				ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
			throw new JPISException(JtsCode, message);
		}
	}
	
}
