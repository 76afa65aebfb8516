/*
 * Writes volume-block headers and document files into image files kept by an SMS storage service.
 * Each method builds the image file name from volume, block, site and version, splits the volume
 * path into an SMS label and path, and serialises recovery data into a byte array whose length
 * must match a fixed size. It then writes either through the shared CImageServer.hSMS, when the
 * client's site equals the target site, or through a new CSMSRqstr connected to the remote address
 * and port. Every failure is logged with CPISGeneral.ErrorLog and reported by throwing the shared
 * CImageServer.oExcep.
 */
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Only static and instance helpers are declared here; the implemented interfaces bring their
 * members into scope without qualification.
 */
public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{
	/**
	 * Writes the 433-byte volume block header to the image file of VolBlockId on RepSite. A
	 * WriteFile status of 80 gets exactly one retry with open mode 196609. Any other non-zero
	 * status, or a failed retry, is logged and thrown.
	 */
	protected static void ISCreateIntermediateVolBlock(short VolumeId, short RepSite,
		 JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
		 short PortId, int VolBlockId, String Version) throws JPISException
	{
		CSMSRqstr hRemoteSMS = null;
		JPDBString ImgFileName = new JPDBString();
		// A false result means the name could not be built; it is reported as -6001 before any
		// path or SMS work is done.
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,RepSite,(short)0,((short)0),Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISCreateIntermediateVolBlock","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		// A non-zero status is treated as an invalid label length, and nothing is written.
		int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISCreateIntermediateVolBlock","Invalid SMS label length");
			throw CImageServer.oExcep;
		}

		// The image file name is appended with no separator, so the full SMS path is exactly the
		// processed path followed by the name.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		byte[] inData;
		try{
			inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo,Version);
			// The header must be exactly 433 bytes, the same size given to SetAllAttributes below,
			// so the write covers the whole buffer. The exception thrown here is not an
			// IOException, so it passes through the catch unchanged.
			if(Array.getLength(inData)!= 433)
			{
				CPISGeneral.ErrorLog(3,-6001,
				 "ISCreateIntermediateVolBlock/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
				throw CImageServer.oExcep;
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(3,-6012,
				"ISCreateIntermediateVolBlock/ConvertVolBlockInfoToByteArray","Exception occured while building recovery info data " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		
		CSMSFileStruct SMSImgFile = new CSMSFileStruct();
		// The size 433 here must agree with the length checked above. 65536 is the first open mode
		// tried, and the status-80 path replaces it.
		SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 65536, 0, 433);

		short ClientSite = CImageServer.oClientSite.getClientSite();
		// A site of zero or less means the client is not connected to SMS, so no write is
		// attempted.
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,
			  "ISCreateIntermediateVolBlock","Client not connected to SMS");
			throw CImageServer.oExcep;
		}
		// A different replica site needs its own requester connection. Every exit from this
		// branch, normal or thrown, disconnects it.
		if(ClientSite != RepSite)
		{
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS,RemoteSiteAdd,PortId);

			int SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
			if(SMSStat != 0)
			{
				switch(SMSStat)
				{
					// Status 80 is the only status that is retried. The retry mutates SMSImgFile's
					// open mode, and its status replaces the first one.
					case 80:
					// Retry the write with a different open mode
					SMSImgFile.m_nOpenMode = 196609;
					
					SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
					if(SMSStat != 0)
					{
						// The error text is copied before disconnecting, so the logged message
						// does not depend on the requester after it is disconnected.
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1,SMSStat,
							"ISCreateIntermediateVolBlock/WriteFile",mess);
						throw CImageServer.oExcep;
					}
					break;
				default:
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(1,SMSStat,
						"ISCreateIntermediateVolBlock/WriteFile",mess);
					throw CImageServer.oExcep;
				}		
			}
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		else
		{
			// Same-site writes use the shared handle, which this method never connects or
			// disconnects.
			int SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile, inData /* data buffer */);
			if(SMSStat!=0)
			{
				switch(SMSStat)
				{
					case 80:
					// Retry the write with a different open mode
					SMSImgFile.m_nOpenMode = 196609;
					SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile, inData /* data buffer */);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,
							"ISCreateIntermediateVolBlock/WriteFile",CImageServer.hSMS.m_errStr);
						throw CImageServer.oExcep;
					}
					break;
				default:
					CPISGeneral.ErrorLog(1,SMSStat,
						"ISCreateIntermediateVolBlock",CImageServer.hSMS.m_errStr);
					throw CImageServer.oExcep;
				}
			}
		}
	}

	/**
	 * Stores a document file in the image file of a volume block on HomeSite. At DocOffset it
	 * reserves a 965-byte recovery record, and the document content follows it. Content goes in
	 * 634880-byte chunks, then the remainder, and the recovery record is written last. Example:
	 * DocOffset 1000 and size 1300000 give chunks at 1965 and 636845, 30240 bytes at 1271725, and
	 * then the record at 1000.
	 */
	protected void ISAddDoc1(short VolumeId, short HomeSite, int VolBlockId,String VolBlockPath, JPISRecoverDoc DocInfo,
			 JPDBRecoverDocData DocDBInfo, String FileName,int DocOffset, String HomeAdd, short HomePort, String Version) throws JPISException
	{
		CSMSRqstr hRemoteSMS = null;
		JPDBString ImgFileName = new JPDBString();
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,HomeSite,(short)0,((short)0),Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISAddDoc1","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISAddDoc1","Invalid SMS label length");
			throw CImageServer.oExcep;
		}

		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		short ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,
			  "ISAddDoc1","Client not connected to SMS");
			throw CImageServer.oExcep;
		}

		// The write offset starts at DocOffset and is moved past the recovery record before any
		// content is written.
		int lWriteOffset = DocOffset;
		int lDocSize = DocInfo.m_nDocSize;
		int lRecoverSize = 965;
		byte[] recData;
		try	{
			// The serialised recovery record must be exactly 965 bytes. A NullPointerException
			// raised while building it is reported separately as -6020.
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
			if(Array.getLength(recData)!= lRecoverSize)
			{
			    	CPISGeneral.ErrorLog(3,-6001,
				 "ISAddDoc1","Recovery info data not build properly");
			    	throw CImageServer.oExcep;
			}
		}
		catch(IOException ISExcep)
		{
		   	CPISGeneral.ErrorLog(3,-6012,
			"ISAddDoc1","Exception occured while building recovery info data " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		catch (NullPointerException e) {
		   CPISGeneral.ErrorLog(3,-6020,"ISAddDoc1",
								"Null values while parsing recovery info");
		   throw CImageServer.oExcep;
		}

		FileInputStream freadStream;

		int lStat;
		File hFile = new File(FileName);
		// Open a file for reading
		try{
			// A missing file is logged as -7000 before any SMS connection is made.
			freadStream = new FileInputStream(hFile);
		}
		catch(FileNotFoundException ISExcep)
			{
				CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","File not found " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
		
		// The size recorded in DocInfo must still equal the file length. The check comes after the
		// open and before any write, so a mismatch leaves the image file untouched.
		if(lDocSize != hFile.length())
		{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","Size of File to be added has been changed during operation");
			throw CImageServer.oExcep;
		}

		CSMSFileStruct SMSFile = new CSMSFileStruct();
		// Only the path, label and mode 196610 are set here; every write below sets its own offset
		// and size.
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);

		if(ClientSite == HomeSite)
		{
			lWriteOffset += lRecoverSize;
			int SMSStat;
			// Each pass moves one full chunk and advances the offset and the remaining size
			// together. A size of zero skips both content steps, so only the recovery record is
			// written.
			while(lDocSize >= 634880)
			{
				try {
				    byte[] inData = new byte[634880];
				    // A short read is treated as a failure: the count returned must equal the
				    // buffer length.
				    lStat = readDataFromFile(freadStream, inData);
					if(lStat != 634880)
					{
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","Unable to read data from the File");
						freadStream.close();
						throw CImageServer.oExcep;
					}
					// Adding document to volume block
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = 634880;
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,
							"ISAddDoc1/WriteFile",CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw CImageServer.oExcep;
					}
					lWriteOffset += 634880;
					lDocSize -= 634880;
				} catch (IOException ISExcep) {
					CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1","Exception occured while reading from the file " + ISExcep.getMessage());
					throw CImageServer.oExcep;
				}
			
			}
			// The final partial chunk gets a buffer sized exactly to what is left, so no extra
			// bytes are written past the document.
			if(lDocSize > 0 && lDocSize < 634880) 
			{
				byte[] inData = new byte[lDocSize];
				try {
					lStat = readDataFromFile(freadStream, inData);
					if(lStat != lDocSize)
					{
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","Unable to read data from the File");
						freadStream.close();
						throw CImageServer.oExcep;
					}
					// Adding document to volume block
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile, inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw CImageServer.oExcep;
					}
				} catch (IOException ISExcep) {
					CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1","Exception occured while reading from the file " + ISExcep.getMessage());
					throw CImageServer.oExcep;
				}
			}
			// Adding Recovery information
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile, recData);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
		}
		else
		{
			// The remote path repeats the local steps through a requester connected to HomeAdd and
			// HomePort. Error paths disconnect it before throwing.
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS,HomeAdd,HomePort);
		    	lWriteOffset += lRecoverSize;
			int SMSStat;
			while(lDocSize >= 634880)
			{
				try {
					byte[] inData = new byte[634880];
					lStat = readDataFromFile(freadStream, inData);
					if(lStat != 634880)
					{
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","Unable to read data from the File");
						freadStream.close();
						throw CImageServer.oExcep;
					}
					// Adding document to volume block
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = 634880;
					SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);
						freadStream.close();
						throw CImageServer.oExcep;
					}
					lWriteOffset += 634880;
					lDocSize -= 634880;
				} catch (IOException ISExcep) {
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1","Exception occured while reading from the file " + ISExcep.getMessage());
					throw CImageServer.oExcep;
				}
			}
			if(lDocSize > 0 && lDocSize < 634880) 
			{
				try {
					byte[] inData = new byte[lDocSize];
					lStat = readDataFromFile(freadStream, inData);
					if(lStat != lDocSize)
					{
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","Unable to read data from the File");
						freadStream.close();
						throw CImageServer.oExcep;
					}
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);
						freadStream.close();
						throw CImageServer.oExcep;
					}
				} catch (IOException ISExcep) {
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1","Exception occured while reading from the file " + ISExcep.getMessage());
					throw CImageServer.oExcep;
				}
			}
			// Adding Recovery information
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
			if(SMSStat != 0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);
				throw CImageServer.oExcep;
			}
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		// The input stream is closed only once all writes have finished. A failure to close is
		// logged as -6012 and thrown.
		try{
			freadStream.close();
		}
		catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1","Exception occured while closing the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
	}
	
	/**
	 * Version-aware form of the header write. The header length depends on Version, and the write,
	 * retry and connection rules are the same as in the static method above.
	 */
	protected void ISCreateIntermediateVolBlock1(short VolumeId, short RepSite,
		 JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
		 short PortId, int VolBlockId, String Version) throws JPISException
	{
		CSMSRqstr hRemoteSMS = null;
		JPDBString ImgFileName = new JPDBString();
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,RepSite,(short)0,((short)0),Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISCreateIntermediateVolBlock1","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISCreateIntermediateVolBlock1","Invalid SMS label length");
			throw CImageServer.oExcep;
		}

		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		byte[] inData;
		// Header size of the volume block depends on the version
		short VolBlockHeader;
		// Version is trimmed, so surrounding whitespace does not change which header size is
		// chosen. Any version other than 3.0 or 3.5 expects a zero-length header.
		if(Version.trim().equals("3.0"))
			VolBlockHeader = 112;
		else if(Version.trim().equals("3.5"))
			VolBlockHeader = 433;
		else
			VolBlockHeader = 0;
			
		// Version 2.0 volume blocks have no header to write
		if(Version.trim().equals("2.0")) return;
		// Version 2.0 returns before this point, so it writes nothing. The name and path steps
		// above still run for 2.0, though, and can still throw.
		try{
			inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo,Version);
			// The serialised header must match the size chosen for the version, for example 112
			// bytes for 3.0.
			if(Array.getLength(inData)!= VolBlockHeader)
			{
				CPISGeneral.ErrorLog(3,-6001,
				 "ISCreateIntermediateVolBlock1","Recovery info data not build properly");
				throw CImageServer.oExcep;
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(3,-6012,
				"ISCreateIntermediateVolBlock1","Exception occured while building recovery info data " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		
		CSMSFileStruct SMSImgFile = new CSMSFileStruct();
		// The write size follows the version, so it always equals the checked buffer length.
		SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 65536, 0, VolBlockHeader);

		short ClientSite = CImageServer.oClientSite.getClientSite();
		
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,
			  "ISCreateIntermediateVolBlock1","Client not connected to SMS");
			throw CImageServer.oExcep;
		}
		// As in the static variant, a remote replica site gets its own connection, which is
		// disconnected on every exit from this branch.
		if(ClientSite != RepSite)
		{
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS,RemoteSiteAdd,PortId);

			int SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
			if(SMSStat != 0)
			{
				switch(SMSStat)
				{
					case 80:
					// Retry the write with a different open mode
					SMSImgFile.m_nOpenMode = 196609;
					SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						CPISGeneral.ErrorLog(1,SMSStat,
							"ISCreateIntermediateVolBlock1/WriteFile",mess);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						throw CImageServer.oExcep;
					}
					break;
				default:
					String mess = new String(hRemoteSMS.m_errStr);
					CPISGeneral.ErrorLog(1,SMSStat,
						"ISCreateIntermediateVolBlock1/WriteFile",mess);
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					throw CImageServer.oExcep;
				}		
			}
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		else
		{
			int SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile, inData /* data buffer */);
			if(SMSStat!=0)
			{
				switch(SMSStat)
				{
					// Status 80 on the shared handle is retried once with open mode 196609. Any
					// other status is thrown without a retry.
					case 80:
					// Retry the write with a different open mode
					SMSImgFile.m_nOpenMode = 196609;
					SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile, inData /* data buffer */);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,
							"ISCreateIntermediateVolBlock1/WriteFile",CImageServer.hSMS.m_errStr);
						throw CImageServer.oExcep;
					}
					break;
				default:
					CPISGeneral.ErrorLog(1,SMSStat,
						"ISCreateIntermediateVolBlock",CImageServer.hSMS.m_errStr);
					throw CImageServer.oExcep;
				}
			}
		}
	}
}
