/*
 * Copies byte ranges of volume-block image files on an SMS store into local files, lists SMS
 * volume labels, and reads site and volume-block recovery records. Local work uses the shared
 * CImageServer.hSMS handle. Remote work opens a new CSMSRqstr for each call with
 * ISConnectToRemoteSMS and releases it with ISDisconnectFromRemoteSMS. Failures follow one
 * pattern: CPISGeneral.ErrorLog records a level, a code, a location and a message, and then the
 * shared CImageServer.oExcep is thrown, so the details are in the log and not in the exception.
 * Before any file is addressed, CPISGeneral.ProcessSMSPath splits an SMS path into a label and a
 * directory part.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISFileParams;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Holds only static methods and keeps no state of its own; the shared handle and exception object
 * belong to CImageServer.
 */
public class CPISIOInterface implements JPISErrors,
		JPISConstants, SMSfOpenMode {


	/**
	 * Copies ReadSize bytes, starting at DocOffset of an image file on the local SMS store, into
	 * FileName. It reads full 634880-byte chunks and then one shorter tail read. The image name is
	 * built from the index's volume id, the block id, the client site, the old volume, the disk
	 * and the version, then appended to the directory part of VolBlockPath. Example: a ReadSize of
	 * 1,500,000 runs the loop twice, covering 1,269,760 bytes, then reads the last 230,240 bytes
	 * at DocOffset+1,269,760. A ReadSize of zero or less leaves an empty FileName.
	 */
	protected static void ISGetDocInFile(
			JPISIsIndex IsIndex,
			short ClientSite,
			int VolBlockId,
			String VolBlockPath,		// Volume block path name on SMS
			int ReadSize,				// Number of bytes to read
			int DocOffset,				// Offset of the file
			String FileName,
			short OldVolumeId,
			short DiskId,
			String Version)
	throws JPISException
	{
		JPDBString	ImgFileName = new JPDBString();

		// ImgFileName is an out-parameter that BuildImageFileName fills; a false return means the
		// parameters could not be turned into a name.
		if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId,
					ClientSite, OldVolumeId, DiskId, Version, ImgFileName))
		{
			CPISGeneral.ErrorLog(
				3, -6001, "ISGetDocInFile/BuildImageFileName", 
				"Conversion failed while building Image File Name");
			throw CImageServer.oExcep;
		}// end if-block

		JPDBString	SMSLabel = new JPDBString();
		JPDBString	SMSFilePath = new JPDBString(); 
		// A nonzero status means VolBlockPath did not split into a label and a path; no local file
		// exists yet, so there is nothing to close.
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		if(Stat != 0) {
			CPISGeneral.ErrorLog(3, -6001, "ISGetDocInFile", 
						"Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		// The image name is concatenated directly, so this relies on ProcessSMSPath leaving any
		// needed separator at the end of the directory part.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value); 

		// One struct serves every read; only m_nOffset and m_nSize change from chunk to chunk.
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);	

		// create the file
		FileOutputStream fwriteStream = null;
		try {
			// FileOutputStream truncates an existing FileName, so earlier contents are gone as
			// soon as the stream opens.
			fwriteStream = new FileOutputStream(new File(FileName));
		} // end try block
		catch(java.io.IOException e) {
			CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile", 
						"Exception while creating a new file " + e.getMessage());
			throw CImageServer.oExcep;
		} // end catch block

		byte outData[];

		// Read chunks of data from the file and write them 
		while(ReadSize >= 634880)
		{
			// The write below uses the full array length, so each chunk in the output file is
			// always 634880 bytes and depends on ReadFile filling the whole buffer.
			outData = new byte[634880];

			// ReadFile takes its range from the struct, so the offset and size must be set before
			// each call.
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = 634880;

			try{
				// Read the file chunk by chunk
				int SMSStat = CImageServer.hSMS.ReadFile(SMSFile, outData);
				// A nonzero SMS status is logged with the handle's error text, and the output
				// stream is closed before the throw.
				if(SMSStat != 0){
					CPISGeneral.ErrorLog(1, SMSStat, "ISGetDocInFile/ReadFile",
								CImageServer.hSMS.m_errStr);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			} // end try-block
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3, -6018, "ISGetDocInFile", 
				"Not enough memory available while reading doc from SMS");
				throw CImageServer.oExcep;
			}
			catch(java.io.IOException e){
				CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile", 
						"Exception while closing the file "+e.getMessage());
				throw CImageServer.oExcep;
			}

			try {// Write to the file
				fwriteStream.write(outData, 0, Array.getLength(outData));
				fwriteStream.flush();	
				// The offset and remaining count advance only after a successful write, which
				// keeps them matched to the bytes already in the local file.
				DocOffset = DocOffset + 634880;
				ReadSize = ReadSize - 634880;
			} // end try block
			catch(java.io.IOException ISExcep)
			{
				CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile", 
							"Exception occured while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			} // end catch block
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3, -6018, "ISGetDocInFile", 
							"Not enough memory available while getting doc on local disk");
				throw CImageServer.oExcep;
			}

		}// end while block

		// Read the remaining part of the file if it is less than one chunk.
		if( (ReadSize > 0) && (ReadSize < 634880) )
		{
			// The tail buffer is sized to exactly the leftover bytes, so the finished file is
			// exactly ReadSize bytes long.
			outData = new byte[ReadSize];

			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = ReadSize;

			try{
				int SMSStat = CImageServer.hSMS.ReadFile(SMSFile, outData);
				if(SMSStat != 0){
					CPISGeneral.ErrorLog(1, SMSStat, "ISGetDocInFile/ReadFile",
							CImageServer.hSMS.m_errStr);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			} // end try-block
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3, -6018, "ISGetDocInFile", 
							"Not enough memory available while reading last chunk from SMS");
				throw CImageServer.oExcep;
			}
			catch(java.io.IOException e) {
				CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile", 
							"Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}


			try {
				fwriteStream.write(outData, 0, Array.getLength(outData));
				fwriteStream.flush();
				// The stream closes here on the tail path. The else branch below closes it when
				// ReadSize was an exact multiple of the chunk, for example 1,269,760.
				fwriteStream.close();
			} // end try-block
			catch(java.io.IOException ISExcep)
			{
				CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile",
						"Exception while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3, -6018, "ISGetDocInFile", 
							"Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}
		
		}// end if block
		else
		{
			// No remaining part: the file still has to be closed
			try {
				fwriteStream.close();
			}
			catch(java.io.IOException e) {
				CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile", 
							"Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
		}

	}// end ISGetDocInFile()

	
	/************************************************************************
	 * ISGetRemoteDocInFile() connects to the remote site and gets the desired
	 * section of doc from the remote site and writes to the local site.
	 ************************************************************************/
	protected static void ISGetRemoteDocInFile(
			JPISIsIndex IsIndex,
			short RemoteSiteId,
			String RemoteSiteAdd,
			short RemotePortId,
			int RemoteVolBlockId,
			String RemoteVolBlockPath,		// Volume block path name on SMS
			int ReadSize,					// Number of bytes to read
			int DocOffset,					// Offset of the file
			String FileName,
			short OldVolumeId,
			short DiskId,
			String Version)
	throws JPISException
	{
		// A new requester for this call, connected at once; the failure paths after this point
		// call ISDisconnectFromRemoteSMS before throwing, and the success path disconnects at the
		// end.
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		ISConnectToRemoteSMS(hRemoteSMS, RemoteSiteAdd, RemotePortId);

		JPDBString	ImgFileName = new JPDBString();

		// Same naming as the local copy, but with the remote site and remote volume block ids in
		// place of the local ones.
		if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, RemoteVolBlockId,
					RemoteSiteId, OldVolumeId, DiskId, Version, ImgFileName))
		{
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(
					3, -6001, "ISGetRemoteDocInFile", 
					"Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}// end if-block

		JPDBString	SMSLabel = new JPDBString();
		JPDBString	SMSFilePath = new JPDBString(); 
		int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath, SMSLabel, SMSFilePath);
		if(Stat != 0) {
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(3, -6001, "ISGetRemoteDocInFile", 
						"Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		// The file is addressed on the remote store through RemoteVolBlockPath's label and
		// directory, not the local ones.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value); 

		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);	

		// create the file
		FileOutputStream fwriteStream = null;
		try {
			fwriteStream = new FileOutputStream(new File(FileName));
		} // end try block
		catch(java.io.IOException e) {
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile", 
				"Exception occured while creating the file "+e.getMessage());
			throw CImageServer.oExcep;
		} // end catch block

		byte outData[];

		// Read chunks of data from the file and write them 
		while(ReadSize >= 634880)
		{
			// The chunk loop matches the local version: 634880-byte reads at an advancing
			// DocOffset, with each buffer written in full.
			outData = new byte[634880];

			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = 634880;

			try{
				// Read the file chunk by chunk
				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
				if(SMSStat != 0){
					// The error text is captured before disconnecting, so the logged message is
					// the one the failed read left.
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(1, SMSStat, "ISGetRemoteDocInFile/ReadFile", mess);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			} // end try-block
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3, -6018, "ISGetRemoteDocInFile", 
					"Not enough memory available while reading doc from RemoteSite");
				throw CImageServer.oExcep;
			}
			catch(java.io.IOException e){
				CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile", 
					"Exception occured while writing to the file "+e.getMessage());
				throw CImageServer.oExcep;
			}

			try {// Write to the file
				fwriteStream.write(outData, 0, Array.getLength(outData));
				fwriteStream.flush();	
				DocOffset = DocOffset + 634880;
				ReadSize = ReadSize - 634880;
			} // end try block
			catch(java.io.IOException ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile",
					"Exception occured while writing to the file "+ISExcep.getMessage());
				throw CImageServer.oExcep;
			} // end catch block
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3, -6018, "ISGetRemoteDocInFile", 
							"Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}

		}// end while block

		// Read the remaining part of the file if it is less than one chunk.
		if( (ReadSize > 0) && (ReadSize < 634880) )
		{
			// The tail read covers what is left after the whole chunks, for example 230,240 bytes
			// when ReadSize is 1,500,000.
			outData = new byte[ReadSize];

			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = ReadSize;

			try{
				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
				if(SMSStat != 0)
				{
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(1, SMSStat, "ISGetRemoteDocInFile/ReadFile",
								mess);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			} // end try-block
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3, -6018, "ISGetRemoteDocInFile", 
							"Not enough memory available while reading last chunk from SMS");
				throw CImageServer.oExcep;
			}
			catch(java.io.IOException e){
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile", 
							"Exception occured while closing the file "+e.getMessage());
				throw CImageServer.oExcep;
			}


			try {
				fwriteStream.write(outData, 0, Array.getLength(outData));
				fwriteStream.flush();
				fwriteStream.close();
			} // end try-block
			catch(java.io.IOException ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile",
							"Exception occured while writing to the file "+ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3, -6018, "ISGetRemoteDocInFile", 
							"Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}
		
		}// end if block
		else
		{
			// No remaining part: the file still has to be closed
			try {
				fwriteStream.close();
			}
			catch(java.io.IOException e){
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile", 
							"Exception occured while closing the file "+e.getMessage());
				throw CImageServer.oExcep;
			}
		}

		// Reached only after the output file has been closed; this releases the connection on the
		// success path.
		ISDisconnectFromRemoteSMS(hRemoteSMS);

	}// end ISGetRemoteDocInFile()

	
	/**
	 * Fills NoOfVol and VolList with the volume list of an SMS store. When SiteId equals the local
	 * client site, the shared CImageServer.hSMS answers directly and no connection is made. For
	 * any other site, a connection to SiteAddress and PortId is opened for this one call and
	 * closed again, whether the call fails or succeeds.
	 */
	protected static void ISGetSMSLabels(short SiteId, String SiteAddress, short PortId,
				JPDBShort NoOfVol, Vector VolList)
	throws JPISException
	{
		CSMSRqstr hRemoteSMS = new CSMSRqstr();

		if(CImageServer.oClientSite.getClientSite() == SiteId)
		{
			int SMSStat = CImageServer.hSMS.GetVolumeList(NoOfVol, VolList);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1, SMSStat, "ISGetSMSLabels/GetVolumeList",
					CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
			return;
		}// end if-block
		
		ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);
		
		int SMSStat = hRemoteSMS.GetVolumeList(NoOfVol, VolList);
		if(SMSStat != 0)
		{
			// The error text is copied before the disconnect so the logged message comes from
			// GetVolumeList.
			String mess = new String(hRemoteSMS.m_errStr);
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1, SMSStat, "ISGetSMSLabels/GetVolumeList", mess);
			throw CImageServer.oExcep;
		}

		ISDisconnectFromRemoteSMS(hRemoteSMS);
	}
	
	/**
	 * Fetches the recovery record of site SiteId from the SMS server at SiteAddress and decodes it
	 * into SiteInfo. The record is named "Site", then the form of SiteId that ConvertTo36
	 * produces, then ".Reg". After the connection is opened, every exit path disconnects it.
	 */
	protected static void ISRecoverSite(short SiteId, String SiteAddress, short PortId,
				JPISRecoverSite SiteInfo)
	throws JPISException
	{
		JPDBString	FileName = new JPDBString();
		byte		outData[];

		try{
			// An ArrayIndexOutOfBoundsException from the conversion is reported as an
			// unconvertible SiteId, before any connection exists.
			CPISGeneral.ConvertTo36(SiteId, FileName);
		}catch(ArrayIndexOutOfBoundsException e)
		{
			CPISGeneral.ErrorLog(3, -6001, "ISRecoverSite/ConvertTo36",
				"Index out of range during parameter conversion for Image File");
			throw CImageServer.oExcep;
		}

		String recFileName = new String("Site"+FileName.value+".Reg");
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		
		ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);
		
		JPDBInteger RetVal = new JPDBInteger();
		// outData is meaningful only when RetVal is zero; the check below runs before the bytes
		// are used.
		outData = hRemoteSMS.GetSiterecoveryInfo(recFileName, RetVal);
		if(RetVal.value != 0)
		{
			String mess = new String(hRemoteSMS.m_errStr);
			// For status 2, the store's error text is replaced by a message saying the site could
			// not be found; other statuses keep the store's text.
			if(RetVal.value == 2)// File not found
				mess = new String("Unable to locate the specified Site on SMS Server.");

			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1, RetVal.value, "ISRecoverSite/GetSiterecoveryInfo", mess);
			throw CImageServer.oExcep;
		}

		// Convert the data into meaningful information
		try{
			// Decoding happens while still connected; an IOException here is logged with code
			// -6012 after the disconnect.
			CPISGeneral.ConvertByteArrayToSiteInfo(outData, SiteInfo);
		}catch(java.io.IOException e)
		{
			String mess = new String(hRemoteSMS.m_errStr);
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(3, -6012, "ISRecoverSite/ConvertByteArrayToSiteInfo", 
					"Exception occured in preparing Site info "+e.getMessage());
			throw CImageServer.oExcep;
		}

		ISDisconnectFromRemoteSMS(hRemoteSMS);

	}

	/**
	 * Reads the header of a volume-block file on the local SMS store, works out its format
	 * version, and fills VolBlkInfo, Param, Label and Path. VolBlkFileName must carry an SMS label
	 * and end in a 12-character file name of the form given in the error text. The version comes
	 * from the file size and a marker in the header. It then drives both header decoding and
	 * Param.m_nDocStart. Label and Path return the split label and the stripped directory part.
	 */
	protected static void ISRecoverVolBlock(String VolBlkFileName,
				JPISRecoverVolBlock VolBlkInfo, 
				JPISFileParams Param, 
				JPDBString Label, 
				JPDBString Path)
	throws JPISException
	{
		String Version = "";

		// Retrieve SMSLabel from the filename 
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlkFileName, SMSLabel, SMSFilePath);
		if(Stat != 0) {
			CPISGeneral.ErrorLog(3, -6001, "ISRecoverVolBlock", 
						"Invalid SMS label length");
			throw CImageServer.oExcep;
		}

		// An empty label means the path carried none; the message spells out the expected form.
		if(SMSLabel.value.length() <= 0)
		{
			String mess = new String("Invalid Volume Block File Path. "+
					"\r\nFilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" "+
					"\r\nWhere, \r\n\t00V -> Volume \r\n\t0VB -> VolumeBlock"+
					" \r\n\tSSS -> Site");
			CPISGeneral.ErrorLog(3, -6001, "ISRecoverVolBlock", mess);
			throw CImageServer.oExcep;

		}			
		
		JPDBString SMSPath = new JPDBString();
		try{ 
			// Removes one trailing backslash from the directory part to give SMSPath. An empty
			// SMSFilePath makes charAt(-1) throw, which is reported as an invalid path.
			if( SMSFilePath.value.charAt(SMSFilePath.value.length()-1) == '\\')
			{	
				char chArr[] = SMSFilePath.value.toCharArray();
				SMSPath.value = new String(chArr, 0,SMSFilePath.value.length()-1);
			}
		}
		catch(java.lang.StringIndexOutOfBoundsException e)
		{
			e.printStackTrace();
			String mess = new String("Invalid Volume Block File Path. "+
					"\r\nFilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" "+
					"\r\nWhere, \r\n\t00V -> Volume \r\n\t0VB -> VolumeBlock"+
					" \r\n\tSSS -> Site");
			CPISGeneral.ErrorLog(3, -6001, "ISRecoverVolBlock", mess);
			throw CImageServer.oExcep;

		}

		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetAllAttributes(SMSPath.value, SMSLabel.value, 
					196609, 0, 438);

		JPDBInteger lFileSize = new JPDBInteger();
		byte tempOutData[] = new byte[438];
		// The size is fetched first because it drives version detection below and is returned as
		// Param.m_nFileSize.
		int SMSStat = CImageServer.hSMS.GetFileSize(SMSFile, lFileSize);
 		if(SMSStat != 0)
		{
			CPISGeneral.ErrorLog(1, SMSStat, "ISRecoverVolBlock/GetFileSize", CImageServer.hSMS.m_errStr);
			throw CImageServer.oExcep;
		}

		// Fills the 438-byte header buffer, enough to reach the marker bytes 433 to 437 checked
		// below.
		SMSStat = CImageServer.hSMS.ReadFile(SMSFile, tempOutData);
		if(SMSStat != 0)	
		{
			CPISGeneral.ErrorLog(1, SMSStat, "ISRecoverVolBlock/ReadFile", CImageServer.hSMS.m_errStr);
			throw CImageServer.oExcep;
		}

		// If the first two header bytes read "OM", in any case, the file is rejected as an older
		// format.
		String temp = new String(tempOutData,0,2);
		if (temp.equalsIgnoreCase("OM"))
		{
			CPISGeneral.ErrorLog(1, SMSStat, "ISRecoverVolBlock/ReadFile", 
						"Omnidocs Version 2.0 found on the server.");
			throw CImageServer.oExcep;
		}

		// Under 433 bytes gives "3.0" and exactly 433 gives "3.5". A longer file is "3.5" only if
		// bytes 433 to 437 read "ISDOC" in any case. For example, a 5000-byte file with "isdoc"
		// there is "3.5", and with anything else it is "3.0".
		if(lFileSize.value < 433)		
			Version = "3.0";
		else if (lFileSize.value == 433)  // File exact 433 bytes is 3.5 version. 
			Version = "3.5";
		else
		{	
			String str = new String(tempOutData,0,438);
			if(str.substring(433, 438).equalsIgnoreCase("ISDOC"))
				Version = "3.5";
			else
				Version = "3.0";
		}

		if (!Version.trim().equals("2.0"))
		{
			// Convert the data into meaningful information
			try{
				// The raw header and the detected Version are passed together to fill VolBlkInfo.
				CPISGeneral.ConvertByteArrayToVolBlockInfo(tempOutData, VolBlkInfo,
							Version);
			}catch(java.io.IOException e)
			{
				CPISGeneral.ErrorLog(3, -6012,"ISRecoverVolBlock/ConvertByteArrayToVolBlockInfo", 
					"Exception occured while preparing VolBlock info "+e.getMessage());
				throw CImageServer.oExcep;
			}

			// Prepare VolId, VolBlockId, SiteId, DocStart
			char volId[] = new char[3]; 
			char blkId[] = new char[3];
			char siteId[] = new char[3];

			try
			{
				// Takes the last 12 characters. With "PN00V0VB.SSS", characters 2-4 give "00V"
				// (volume), 5-7 give "0VB" (block) and 9-11 give "SSS" (site), and character 8 is
				// skipped. A shorter name throws and is reported.
				int len = VolBlkFileName.length() - 12;
				String ImgFile = VolBlkFileName.substring(len);
				volId[0] = ImgFile.charAt(2); 
				volId[1] = ImgFile.charAt(3);
				volId[2] = ImgFile.charAt(4);
				
				blkId[0] = ImgFile.charAt(5);
				blkId[1] = ImgFile.charAt(6);
				blkId[2] = ImgFile.charAt(7);

				siteId[0] = ImgFile.charAt(9);
				siteId[1] = ImgFile.charAt(10);
				siteId[2] = ImgFile.charAt(11);
			}
			catch(java.lang.StringIndexOutOfBoundsException e)
			{
				CPISGeneral.ErrorLog(3, -6001, "ISRecoverVolBlock", e.getMessage());
				throw CImageServer.oExcep;
			}

			// Retrieve file attributes from the file name
			JPDBShort 	lVolumeId 	= new JPDBShort();
			JPDBInteger lVolBlockId = new JPDBInteger();
			JPDBShort  	lSiteId 	= new JPDBShort();
			
			try{
				// Each three-character field is converted by ConvertTo10 into its numeric id; an
				// ArrayIndexOutOfBoundsException is reported as a failed conversion.
				CPISGeneral.ConvertTo10(new String(volId), lVolumeId);
				CPISGeneral.ConvertTo10(new String(blkId), lVolBlockId);
				CPISGeneral.ConvertTo10(new String(siteId), lSiteId);
			}catch(ArrayIndexOutOfBoundsException e)
			{
				CPISGeneral.ErrorLog(3, -6001, "ISRecoverVolBlock/ConvertTo10",
					"Conversion failed while getting index from Image File");
				throw CImageServer.oExcep;
			}

			Param.m_sVolumeId = lVolumeId.value;			
			Param.m_sVolBlockId = lVolBlockId.value;
			Param.m_sSiteId = lSiteId.value;
			Param.m_nFileSize = lFileSize.value;
			// Document data starts after the header: at offset 112 in "3.0" files and at 433
			// otherwise.
			if(Version.equals("3.0"))
				Param.m_nDocStart = 112;
			else
				Param.m_nDocStart = 433;
			// Label and Path receive copies of the parsed label and the directory path with its
			// trailing backslash removed.
			Label.value = new String(SMSLabel.value);
			Path.value = new String(SMSPath.value);
		}

	}

}
