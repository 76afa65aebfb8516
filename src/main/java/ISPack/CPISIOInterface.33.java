/*
 * Handles storage-side housekeeping for image volume blocks and talks to a remote SMS server.
 * ISCompactVolumeBlock_MT treats three kinds of storage. For SMS type 2 or 3 it deletes the
 * per-document objects from Amazon S3 or through the HCP client. For any other type it writes a
 * compacted copy of the block file, whose name has its first two characters replaced by "TT",
 * holding the header and the listed documents placed back to back. ISDeleteImgFile_MT uses the
 * same "TT" naming to either swap that copy in for the original or discard it. Every failure is
 * logged through CPISGeneral.ErrorLog_MT and surfaces as a JPISException.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import java.io.FileInputStream;

/** IS IO Interface
 */

public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{

	/**
	 * Builds the image file name, splits VolBlockPath into SMSLabel and a directory path, then
	 * acts on storage according to SMSType. For types 2 and 3, each document is removed as two
	 * objects, at keys ending in its block offset and in that offset plus DocHeader. For other
	 * types, documents with offsets that follow on from each other are merged into one
	 * CopyFileChunk run, which cuts the number of copy calls. Example with DocHeader 16: docs at
	 * (offset 100, size 50), (166, 30) and (300, 20). Their ends are 166, 212 and 336. The first
	 * two form one 112-byte run copied from 100, and the third is copied separately as 36 bytes.
	 */
	protected static void ISCompactVolumeBlock_MT(short VolumeId, short SiteId, int VolBlockId, String VolBlockPath, JPDBISDoc DocList[], CSMSRqstr handleToSMS, JPDBString ImgFileName, JPDBString SMSLabel, JPDBString SMSPath, short DocHeader, short VolBlockHeader, short OldVolumeId, short DiskId, String Version, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr) throws JPISException
{
	boolean lastDoc = false;
	String message = null;
	try {
		// Making Image File Name
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "ISCompactVolumeBlock_MT/BuildImageFileName", "Conversion failed while building Image File Name", false, null);
            		throw new JPISException(-6001,"ISCompactVolumeBlock_MT/BuildImageFileName : "+"Conversion failed while building Image File Name");
		}
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "ISCompactVolumeBlock_MT/ProcessSMSPath", "Invalid SMS label length", false, null);
            		throw new JPISException(-6001,"ISCompactVolumeBlock_MT/ProcessSMSPath : "+"Invalid SMS label length");
		}
		// SMSPath receives only the directory part, before the file name is appended to
		// SMSFilePath on the next lines.
		SMSPath.value = new String(SMSFilePath.value);
		JPDBString TempImgFilePath = new JPDBString();
		// A separate copy of the directory is kept so the temporary file name can be appended to
		// it later without the image file name.
		TempImgFilePath.value = new String(SMSFilePath.value);
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		int i;
		if(SMSType == 2) // Amazon S3 storage
		{
			int NoOfDocsInBlock = java.lang.reflect.Array.getLength(DocList);
			AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,SiteId,JtsIsrvr);
			String smsName = null,folderName = null;
			// Only the first colon splits the label. For example, "store:img/a" gives bucket
			// "store" and key prefix "img/a". A label with no colon leaves the prefix empty, so
			// keys begin with "/".
			int pos = SMSLabel.value.indexOf(":",0);
			if(pos == -1)
			{
				smsName = SMSLabel.value;
				folderName = "";
			}
			else
			{
				smsName = SMSLabel.value.substring(0, pos);
				folderName = SMSLabel.value.substring(pos+1);
			}
			try
			{
				for(i=0; i<NoOfDocsInBlock; i++)
				{
					int lWriteOffset = DocList[i].m_nVolBlockOffset;
					// The object key is CabinetName, SMSFilePath and the offset, joined by
					// underscores.
					String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
					objS3.deleteObject(smsName, folderName+"/"+strFileName);
					lWriteOffset += DocHeader;
					strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
					objS3.deleteObject(smsName, folderName+"/"+strFileName);
				}
			}
			catch(AmazonServiceException e)
			{
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCompactVolumeBlock_MT/Amazon S3 or HCP", " AmazonServiceException occured while compacting volblock : "+e.getMessage(), false, null,e);
				message = "ISCompactVolumeBlock_MT/Amazon S3 or HCP : AmazonServiceException occured while compacting volblock : " + e.getMessage();
				// Service and client errors both map to the storage-specific code from
				// getSMSTypeErrorCode, which is -6026 for S3.
				throw new JPISException(getSMSTypeErrorCode(SMSType),message);
			}
			catch(AmazonClientException e)
			{
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCompactVolumeBlock_MT/Amazon S3 or HCP", " AmazonClientException occured while compacting volblock : "+e.getMessage(), false, null,e);
				message = "ISCompactVolumeBlock_MT/Amazon S3 or HCP : AmazonClientException occured while compacting volblock : " + e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType),message);
			}
		}
		else if(SMSType == 3) // HCP storage
		{
			int NoOfDocsInBlock = java.lang.reflect.Array.getLength(DocList);
			try
			{
				HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName,SiteId,JtsIsrvr);
				for(i=0; i<NoOfDocsInBlock; i++)
				{
					int lWriteOffset = DocList[i].m_nVolBlockOffset;
					String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
					//set retention of this object to 0;
					try
					{
						// Retention is set to "0" before each delete. A failure here is only
						// logged, so the delete is still attempted.
						hcpClient.setRetention(SMSLabel.value, strFileName, "0");
					}
					catch(HCPException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCompactVolumeBlock_MT/Amazon S3 or HCP", " HCPException occured while setting retention to 0 : "+e.getMessage(), false, null,e);
					}
					// SMSLabel is passed whole here, with no colon split as in the S3 branch.
					hcpClient.deleteObject(SMSLabel.value, strFileName);
					lWriteOffset += DocHeader;
					strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
					//set retention of this object to 0;
					try
					{
					hcpClient.setRetention(SMSLabel.value, strFileName, "0");
					}
					catch(HCPException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCompactVolumeBlock_MT/Amazon S3 or HCP", " HCPException occured while setting retention to 0 : "+e.getMessage(), false, null,e);
					}
					hcpClient.deleteObject(SMSLabel.value, strFileName);
				}
			}
			catch(HCPException e)
			{
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCompactVolumeBlock_MT/Amazon S3 or HCP", " HCPException occured while compacting volblock : "+e.getMessage(), false, null,e);
				message = "ISCompactVolumeBlock_MT/Amazon S3 or HCP : HCPException occured while compacting volblock : " + e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType),message);
			}catch(Exception e)
			{
				// Any other exception in the HCP branch, including failure to obtain the client,
				// is reported with code -6027.
				CPISGeneral.ErrorLog_MT(-6027, -6027, "ISCompactVolumeBlock_MT/HCP", " Exception occured while compacting volblock : "+e.getMessage(), false, null,e);
				message = "ISCompactVolumeBlock_MT/HCP : Exception occured while compacting volblock : " + e.getMessage();
				throw new JPISException(-6027,message);
			}

		}
		else
		{
			// Create TTVolBlockXXX file
			String TempFileName = new String (ImgFileName.value);
			char arrImgFile[] = TempFileName.toCharArray();
			// Assumes the image file name has at least two characters. A shorter name throws and
			// ends in the generic -1000 handler below.
			arrImgFile[0] = 'T';arrImgFile[1] = 'T';
			TempFileName = new String(arrImgFile);
			TempImgFilePath.value = TempImgFilePath.value.concat(TempFileName);
			CSMSFileStruct SMSSrcImgFile = new CSMSFileStruct();
			CSMSFileStruct SMSDestImgFile = new CSMSFileStruct();
			int OffsetInDest = 0,SMSStat;
			// The numeric arguments are mode values passed through to CSMSFileStruct. The header
			// copy reads and writes VolBlockHeader bytes, starting at offset 0 in the destination.
			SMSSrcImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
			SMSDestImgFile.SetAllAttributes(TempImgFilePath.value,SMSLabel.value,131074,OffsetInDest,VolBlockHeader);
			JPDBInteger ImgFileSize = new JPDBInteger();
			// The source size is needed to tell which documents lie entirely inside the file.
			SMSStat = handleToSMS.GetFileSize(SMSSrcImgFile,ImgFileSize);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/GetFileSize", handleToSMS.m_errStr, false, null);
                		throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/GetFileSize : "+handleToSMS.m_errStr);
			}
			// First Copy Volume Block Header from Src Image File
			byte outData[] = new byte[VolBlockHeader];
			// The block header is copied first, unchanged, so the documents that follow keep the
			// same header.
			SMSStat = handleToSMS.ReadFile(SMSSrcImgFile,outData);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/ReadFile", handleToSMS.m_errStr, false, null);
                		throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/ReadFile : "+handleToSMS.m_errStr);
			}
			SMSStat = handleToSMS.WriteFile(SMSDestImgFile,outData);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/WriteFile", handleToSMS.m_errStr, false, null);
                		throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/WriteFile : "+handleToSMS.m_errStr);
			}
			// Documents are written straight after the header in the destination.
			OffsetInDest += VolBlockHeader;
			// The files are switched to other modes for the chunk copies. The offsets and sizes
			// are then set separately before each CopyFileChunk.
			SMSSrcImgFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196609);
			SMSDestImgFile.SetFileAttributes(TempImgFilePath.value,SMSLabel.value,196610);

			// Now Copy Doc by Doc from Org File to Temp Image File
			int NoOfDocsInBlock = java.lang.reflect.Array.getLength(DocList);
			// baseDocIndex marks the first document of the run being collected, and WriteSize is
			// that run's length in bytes, header included.
			int baseDocIndex = 0,WriteSize = 0;
			for(i=0; i<NoOfDocsInBlock; i++)
			{
				// A document counts as present only if its offset plus size plus DocHeader fits
				// within ImgFileSize. The first one that does not fit ends compaction, and later
				// documents are not copied.
				if(DocList[i].m_nVolBlockOffset+DocList[i].m_nDocSize+DocHeader > ImgFileSize.value)
				{
					if(lastDoc != true) // flush the pending chunk unless the last document was already copied
					{
						SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
						SMSSrcImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nOffset = OffsetInDest;
						SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
						if(SMSStat != 0)
						{
							CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                					throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
						}
						OffsetInDest += WriteSize;
					}
					// document lies beyond the end of the image file -- return the control.
					break;
				}
				else
				{
					// The test is whether the document starts exactly where the current run ends.
					// With an empty run at i == 0, the first document always passes.
					if(DocList[i].m_nVolBlockOffset == WriteSize+DocList[baseDocIndex].m_nVolBlockOffset)
					{
						// take a continuous chunk
						WriteSize += (DocList[i].m_nDocSize + DocHeader);
						// The loop continues while more documents remain. When the last document
						// joins the run, it is flushed below together with the run.
						if(i<NoOfDocsInBlock-1)
							continue;
						else
							lastDoc = true;
					}
					// The run collected so far is flushed to the current destination offset. This
					// happens on the first non-contiguous document, or after the last document has
					// been added.
					SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
					SMSSrcImgFile.m_nSize = WriteSize;
					SMSDestImgFile.m_nSize = WriteSize;
					SMSDestImgFile.m_nOffset = OffsetInDest;
					SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                				throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
					}
					OffsetInDest += WriteSize;
					// After a non-contiguous document, a new run is started from that document
					// alone.
					WriteSize = (DocList[i].m_nDocSize + DocHeader);
					baseDocIndex = i;
					// This is reached only when the last document started a new run. That run is
					// written at once because no later iteration would flush it.
					if(i==NoOfDocsInBlock-1 && lastDoc != true) // writing for last document
					{
						SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
						SMSSrcImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nOffset = OffsetInDest;
						SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
						if(SMSStat != 0)
						{
							CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                					throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
						}
						lastDoc = true; // having copied the last document.
					}
				}
			}
		}
		return;
	}
	catch(Exception e)
	{
		// Any Exception reaching here is logged and rethrown as a JPISException with code -1000
		// and the original message. The exact cause is kept only in the log.
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCompactVolumeBlock_MT/Exception", e.getMessage(), false, null,e);
		message="ISCompactVolumeBlock_MT/Exception : "+ e.getMessage();
		throw new JPISException(JtsCode,message);
	}
	catch(Error er)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCompactVolumeBlock_MT/Error", er.getMessage(), false, null,er);
		message="ISCompactVolumeBlock_MT/Error : "+ er.getMessage();
		throw new JPISException(JtsCode,message);
	}
}
/**
 * Removes files after compaction, according to fileFlag. 'O' deletes the original block file and
 * renames its "TT" copy to the original name. 'T' deletes only the "TT" copy. Any other flag
 * deletes nothing. The block id parsed from the name appears only in error messages.
 */
protected static void ISDeleteImgFile_MT(String SMSLabel,String SMSPath,String FileName,char fileFlag,CSMSRqstr handleToSMS) throws JPISException
{
	String message = null;
	try {
		// Make TTVolBlockXX file name
		String TempFileName = new String(FileName);
		char[] arrTemp = TempFileName.toCharArray();
		arrTemp[0] = 'T';arrTemp[1] = 'T';
		TempFileName = new String(arrTemp);
		CSMSFileStruct OrgFile = new CSMSFileStruct();
		OrgFile.m_sFileName=new String(SMSPath);
		OrgFile.m_sVolName=new String(SMSLabel);
		OrgFile.m_sFileName=OrgFile.m_sFileName.concat(FileName);
		CSMSFileStruct TmpFile = new CSMSFileStruct();
		TmpFile.m_sFileName=new String(SMSPath);
		TmpFile.m_sVolName=new String(SMSLabel);
		TmpFile.m_sFileName=TmpFile.m_sFileName.concat(TempFileName);
		JPDBInteger lVolBlockId = new JPDBInteger();
		try
		{
			// A 12-character name takes the id from characters 5 to 7, and any other length uses
			// characters 5 to 10. The id is read by CPISGeneral.ConvertTo10.
			if(FileName.length() == 12)
			{
				CPISGeneral.ConvertTo10(FileName.substring(5,8),lVolBlockId);
			}
			else
			{
				CPISGeneral.ConvertTo10(FileName.substring(5,11),lVolBlockId);
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		 {
			CPISGeneral.ErrorLog_MT(3, -6001, "ISDeleteImgFile_MT/ConvertTo10", "Conversion failed while getting index from Image File", false, null,e);
            		throw new JPISException(-6001,"ISDeleteImgFile_MT/ConvertTo10 : "+"Conversion failed while getting index from Image File");
		}
		if(fileFlag == 'O')
		{
			// The original is deleted before the move, so the rename never targets an existing
			// file. If the move then fails, neither file is in place under the original name,
			// which is why the message asks for manual intervention.
			int SMSStat = handleToSMS.DeleteFile(OrgFile);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteImgFile_MT/DeleteFile\n"+"Fatal Error : Manual intervention required -> Original Image File not deleted for VolBlockId = "+lVolBlockId.value, handleToSMS.m_errStr, false, null);
                		throw new JPISException(SMSStat,"ISDeleteImgFile_MT/DeleteFile\n"+"Fatal Error : Manual intervention required -> Original Image File not deleted for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
			}
			SMSStat = handleToSMS.MoveFile(TmpFile,OrgFile);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteImgFile_MT/MoveFile\n"+"Fatal Error : Manual intervention required -> Temporary Image File not renamed for VolBlockId = "+lVolBlockId.value , handleToSMS.m_errStr, false, null);
                		throw new JPISException(SMSStat,"ISDeleteImgFile_MT/MoveFile\n"+"Fatal Error : Manual intervention required -> Temporary Image File not renamed for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
			}
		}
		if(fileFlag == 'T')
		{
			 int SMSStat = handleToSMS.DeleteFile(TmpFile);
                        if(SMSStat != 0)
                        {
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteImgFile_MT/DeleteFile\n"+"Error : Unnecessary media space used -> Temporary Image File not deleted for VolBlockId = "+lVolBlockId.value , handleToSMS.m_errStr , false, null);
                                throw new JPISException(SMSStat,"ISDeleteImgFile_MT/DeleteFile\n"+"Error : Unnecessary media space used -> Temporary Image File not deleted for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
                        }

		}
		return;
	}
	catch(Exception e)
	{
	    	int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISDeleteImgFile_MT/Exception", e.getMessage(), false, null,e);
		message="ISDeleteImgFile_MT/Exception : "+ e.getMessage();
		throw new JPISException(JtsCode,message);
	}
	catch(Error er)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISDeleteImgFile_MT/Error", er.getMessage(), false, null,er);
		message="ISDeleteImgFile_MT/Error : "+ er.getMessage();
		throw new JPISException(JtsCode,message);
	}
}


/**
 * Fills inData by repeated reads until it is full or read returns no bytes, and returns the count
 * actually stored. For a 10-byte buffer, reads of 4 then 6 return 10. If the stream ends after 4
 * bytes, it returns 4. An empty buffer returns 0 without reading.
 */
public static int readDataFromFile(FileInputStream freadStream, byte inData[]) throws java.io.IOException
{
	int NoOfBytesRead=0,TotalNoOfBytesRead=0;
	while(TotalNoOfBytesRead < inData.length)
	{
	       NoOfBytesRead = freadStream.read(inData,TotalNoOfBytesRead,inData.length - TotalNoOfBytesRead);
	       if(NoOfBytesRead > 0)
		       TotalNoOfBytesRead += NoOfBytesRead;
	       else
		       break;
	}
	return TotalNoOfBytesRead;
}

/**
 * Opens a connection to the remote SMS at SiteAddress and PortId, fetches its server settings into
 * IniDetails, and disconnects on every path, including failure.
 */
public static void ISGetIniDetails_MT(short SiteId, String SiteAddress, short PortId, JPDBString IniDetails) throws JPISException
{
	CSMSRqstr hRemoteSMS = new CSMSRqstr();
	String message = null;
	try
	{
		ISConnectToRemoteSMS_MT(hRemoteSMS,SiteAddress,PortId,false,null);
		int SMSStat = hRemoteSMS.GetServerIni(IniDetails);
		if(SMSStat != 0)
		{
			// The error text is read before the disconnect call, so the message reported is the
			// one GetServerIni left.
			String mess = hRemoteSMS.m_errStr;
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetIniDetails_MT/GetServerIni", mess, false, null);
			throw new JPISException(SMSStat,mess);
		}
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		return;
	}
	catch(Exception e)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetIniDetails_MT/Exception", e.getMessage(), false, null,e);
		message="ISGetIniDetails_MT/Exception : "+ e.getMessage();
		// The disconnect is also attempted when the connect call itself failed.
		if(hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		throw new JPISException(JtsCode,message);
	}
	catch(Error er)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetIniDetails_MT/Error", er.getMessage(), false, null,er);
		message="ISGetIniDetails_MT/Error : "+ er.getMessage();
		if(hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		throw new JPISException(JtsCode,message);
	}
}

/**
 * Maps the storage type to its error code. Type 2 gives -6026, and any other value gives -6027.
 */
private static int getSMSTypeErrorCode(short smsType)
{
	return (smsType == 2) ? -6026 : -6027;
}
}
