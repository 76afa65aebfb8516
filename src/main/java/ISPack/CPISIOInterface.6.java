/*
 * Writes document images and their fixed-size recovery records into volume-block image files held
 * by an SMS storage service, and moves those files to a new default volume path. Each routine
 * builds the image file name from volume, block, site and version. It then splits a volume-block
 * path into an SMS label and a directory, and writes either through the shared local handle
 * CImageServer.hSMS, when the target site equals the client site, or through a CSMSRqstr connected
 * to the remote site. Inside an image file a document occupies a 965-byte recovery record followed
 * directly by its data. Every failure is logged through CPISGeneral.ErrorLog and then reported by
 * throwing the shared CImageServer.oExcep.
 */
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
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
 * Groups static routines that write into or move image files on local or remote SMS sites, plus an
 * instance pair that hands out and releases SMS handles.
 */
public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{
	
  /**
   * Copies a document already staged in a local work file into the replica site's image file
   * through the caller's open hRemoteSMS connection, which this method neither opens nor closes.
   * The work file must hold exactly DocSize bytes. When the replica site is the client's own site,
   * nothing is written: the work file is only opened, size-checked and closed.
   */
  protected static void ISReplicateDocWithConnection(JPISIsIndex IsIndex,short ReplicaSite,
    int VolBlockId,String VolBlkPath,int DocOffset,
    int DocSize,CSMSRqstr hRemoteSMS,JPISRecoverDoc oRecoverDoc,
    JPDBRecoverDocData oDocDBData, String Version, String cabinetName)throws JPISException
    {
	int Stat,SMSStat,lReadSize,lRecoverSize;
	byte[] recData = null;
	String mess;
	JPDBString SMSLabel,SMSFilePath;
	CSMSFileStruct SMSFile;
	// The client site must be positive before any SMS work, and a zero or negative value aborts
	// with the not-connected error.
	short ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"ISReplicateDocWithConnection","Client not connected to SMS");
			throw CImageServer.oExcep;
		}
		
		// Receives the image file name for the replica site's copy of this volume block; every
		// caller in this file passes the same two zero arguments.
		JPDBString ImgFileName = new JPDBString();
		
		//Build the image file name
		if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,VolBlockId,ReplicaSite,(short)0,(short)0,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,"ISReplicateDocWithConnection","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		SMSLabel = new JPDBString();
		SMSFilePath = new JPDBString();
		// Splits VolBlkPath into the SMS label and a directory part, and the image file name is
		// then appended to that directory to form the full SMS path.
		Stat = CPISGeneral.ProcessSMSPath(VolBlkPath,SMSLabel,SMSFilePath);
		if(Stat!=0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISReplicateDocWithConnection","Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		//Open the file
		File hf = new File("C:\\WorkFile_"+cabinetName+"_"+IsIndex.m_sVolumeId+"_"+IsIndex.m_nDocIndex+"_"+ReplicaSite);
		// The work file is read from a fixed local location whose name joins cabinet, volume,
		// document index and replica site, so it must already exist under exactly that name.
		FileInputStream freadStream ;
		try
		{
			freadStream = new FileInputStream(hf);
		}
		catch(FileNotFoundException ISExcep)
		{
			CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Work File not found "+ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		byte[] inData;
		// lReadSize counts the document bytes still to copy and shrinks as each chunk is written.
		lReadSize = DocSize;

		//This is the recovery info size
		lRecoverSize = 965;
	
		// A mismatch between DocSize and the file's current length aborts before anything is
		// written to the image file.
		if(lReadSize!=hf.length())
		{
			CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Size of Work File to be added has been changed during operation");
			throw CImageServer.oExcep;
		}
		//Set the sms file attributes
	
		SMSFile = new CSMSFileStruct();
		// The mode value here is the one used before every write in this file, while offset and
		// size are set separately for each write below.
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);
		//write the recovery info first to the volblock and then the image
		if(ClientSite!=ReplicaSite)
		{
			try
			{
			// The serialized recovery record must be exactly 965 bytes, because the document data
			// is placed immediately after it.
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc,oDocDBData);
			if(Array.getLength(recData)!=lRecoverSize)
			{
				CPISGeneral.ErrorLog(3,-6001,"ISReplicateDocWithConnection/ConvertRecoveryInfoToByteArray","Recovery info data not build properly");
				try
				{
					freadStream.close();		
				}
				catch (IOException ISExcep) {}
				throw CImageServer.oExcep;
			}
		}
		catch (IOException ISExcep)
		{
			CPISGeneral.ErrorLog(3,-6012,"ISReplicateDocWithConnection/ConvertRecoveryInfoToByteArray","Exception occured while building recovery info "+ISExcep.getMessage());
			try
			{
				freadStream.close();		
			}
			catch (IOException IOExcep) {}
			throw CImageServer.oExcep;
		}
		catch( NullPointerException e ) 
		{
			// A null field inside the recovery objects surfaces as NullPointerException and is
			// logged with its own error code before the work file is closed.
			CPISGeneral.ErrorLog(3,-6020,"ISReplicateDocWithConnection/ConvertRecoveryInfoToByteArray","Null values while parsing recovery info");
			try
			{
				freadStream.close();		
			}
			catch (IOException ISExcep) {}
			throw CImageServer.oExcep;
		}
			
		// write the recovery info (if the file is not on the current SMS)
		SMSFile.m_nOffset = DocOffset;
		SMSFile.m_nSize = lRecoverSize;
		// The recovery record goes first at DocOffset; with DocOffset 10000 it fills bytes 10000
		// to 10964.
		SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
		if(SMSStat!=0)
		{
			mess = new String(hRemoteSMS.m_errStr);
			CPISGeneral.ErrorLog(1,SMSStat,"ISReplicateDocWithConnection/WriteFile",mess);
			try
			{
				freadStream.close();		
			}
			catch (IOException ISExcep) {}
			throw CImageServer.oExcep;
		} 
		// Advances past the record so that, in the example above, the image data starts at 10965
		// and follows the record contiguously.
		DocOffset = DocOffset + lRecoverSize;

		// Copies full chunks of 634880 bytes while at least one full chunk remains. For example, a
		// DocSize of 1300000 writes two chunks, leaving 665120 and then 30240, and those last
		// 30240 bytes go through the tail branch below.
		while(lReadSize >= 634880)
		{
			try
			{
				inData = new byte[634880];
				// The returned value is compared with the requested chunk length, and any other
				// value aborts the copy.
				Stat = readDataFromFile(freadStream,inData);
				if(Stat!=634880)
				{
					CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Unable to read data from the File");
					freadStream.close();
					throw CImageServer.oExcep;
				}
				SMSFile.m_nOffset = DocOffset;
				SMSFile.m_nSize = 634880;
				// Each chunk is written at the running DocOffset, so chunks land back to back in
				// the image file in the same order they are read.
				SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
				if(SMSStat!=0)
				{
					mess = new String(hRemoteSMS.m_errStr);
					CPISGeneral.ErrorLog(1,SMSStat,"ISReplicateDocWithConnection/WriteFile",mess);
					freadStream.close();
					throw CImageServer.oExcep;
				}
				DocOffset = DocOffset + 634880;
				lReadSize = lReadSize - 634880;
			}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(4,-6012,"ISReplicateDocWithConnection","Exception while reading from the file "+ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		}
		// Writes the remainder smaller than one chunk; a DocSize that is zero or an exact multiple
		// of 634880 skips this branch.
		if(lReadSize > 0 && lReadSize < 634880)
		{
		inData = new byte[lReadSize];
		try
		{
			Stat = readDataFromFile(freadStream,inData);
			if(Stat!=lReadSize)
			{
				CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Unable to read data from the File");
				freadStream.close();
				throw CImageServer.oExcep;
			}
			// Sets path, label, mode, the current offset and the tail length in one call for the
			// final write.
			SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,DocOffset,lReadSize);
			SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
			if(SMSStat!=0)
			{
				mess = new String(hRemoteSMS.m_errStr);
				CPISGeneral.ErrorLog(1,SMSStat,"ISReplicateDocWithConnection/WriteFile",mess);
				freadStream.close();
				throw CImageServer.oExcep;
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(4,-6012,"ISReplicateDocWithConnection","Exception while reading from the file "+ISExcep.getMessage());
			throw CImageServer.oExcep;
		}   
		}
		}//if ReplicaSite != ClientSite
	try
	{
		// Reached on both the replica path and the same-site path, so on success the work file is
		// closed either way.
		freadStream.close();		
	}
	catch (IOException ISExcep)
	{
		CPISGeneral.ErrorLog(4,-6012,"ISReplicateDoc","Exception while closing the file "+ISExcep.getMessage());
		throw CImageServer.oExcep;
	}   
	return;
}

	
//ADD a new Image(Document) to a image file from a data available in a buffer
protected static void ISAddDocFromBuffer(short VolumeId,short HomeSite,int VolBlockId,String VolBlockPath,JPISRecoverDoc DocInfo,JPDBRecoverDocData DocDBInfo,byte[] Buf,int DocOffset,String HomeAdd,short HomePort,String Version)throws JPISException
{
	// Writes an in-memory document into its home site's image file, putting the recovery record at
	// DocOffset and the document at DocOffset plus 965. It uses the shared local handle when the
	// home site is the client site; otherwise it opens a connection and closes it before
	// returning.
	int Stat,SMSStat,lWriteOffset,lDocSize,lRecoverSize;
	int lReadSize,lExpandSize;
	byte[] recData;
	CSMSRqstr hRemoteSMS = null;
	JPDBString SMSLabel,SMSFilePath;
	CSMSFileStruct SMSFile;

		JPDBString ImgFileName = new JPDBString();
		//Build the image file name
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,HomeSite,(short)0,(short)0,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		SMSLabel = new JPDBString();
		SMSFilePath = new JPDBString();
		Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
		if(Stat!=0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer","Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		short ClientSite = CImageServer.oClientSite.getClientSite();
		// A non-positive client site aborts here, after the path is resolved but before any write.
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"ISAddDocFromBuffer","Client not connected to SMS");
			throw CImageServer.oExcep;
		}

		lWriteOffset = DocOffset;
		lDocSize = DocInfo.m_nDocSize;
	
		//This is the recovery info size
		lRecoverSize = 965;
	
		lReadSize = lDocSize + lRecoverSize;
	
		lExpandSize = lWriteOffset + lDocSize + lRecoverSize;
		try 
		{
			// The record is built before any write, so a malformed or wrongly sized record aborts
			// with the image file untouched.
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
			if(Array.getLength(recData)!=lRecoverSize)
			{
				CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer/ConvertRecoveryInfoToByteArray","Recovery info data not build properly");
				throw CImageServer.oExcep;
			}
		} 
		catch (IOException ISExcep) 
		{
			CPISGeneral.ErrorLog(3,-6012,"ISAddDocFromBuffer/ConvertRecoveryInfoToByteArray","Exception while building recovery info data "+ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		catch( NullPointerException e )
		{
			CPISGeneral.ErrorLog(3,-6020,"ISAddDocFromBuffer","Null values while parsing recovery info");
			throw CImageServer.oExcep;
		}
	
		// Buf must be exactly the DocSize recorded in DocInfo, so the written data matches the
		// length the recovery record describes.
		if(lDocSize!=Array.getLength(Buf))
		{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDocFromBuffer","Size of Buffer to be added has been changed during operation");
			throw CImageServer.oExcep;
		}
	
		//Set the sms file attributes
	
		SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);
	
		// Example: DocOffset 10000 and a 5000-byte document put the data at 10965 to 15964 and the
		// record at 10000 to 10964. In both branches the data is written before the record.
		if(ClientSite==HomeSite)//image file is local
		{
			// Shifts the data write past the 965-byte record slot, while DocOffset itself stays
			// unchanged for the record write.
			lWriteOffset = lWriteOffset + lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize = lDocSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,Buf);
			if(SMSStat!=0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);
			if(SMSStat!=0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
		}//if homesite
	
		//image resides on a remote site
		else 
		{
			// The remote connection exists only for this call and is disconnected after either
			// failed write and after success.
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS,HomeAdd,HomePort);
			lWriteOffset = lWriteOffset + lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize = lDocSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,Buf);
			if(SMSStat!=0)
			{
				// The error text is captured before the disconnect and logged after it.
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",mess);
				throw CImageServer.oExcep;
			}
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
			if(SMSStat!=0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",mess);
				throw CImageServer.oExcep;
			}
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		return;
}


/**
 * Moves one volume-block image file from DefVolumePath to NewDefVolumePath on the site that holds
 * it, keeping the same file name. For versions other than 2.0, it then rewrites the file's header
 * so its stored default and block paths name the new location. It uses the local handle when
 * SiteId is the client site; otherwise it opens a connection and closes it within the call.
 */
protected static void ISChangeDefVolumePath(short VolumeId,short SiteId,int VolBlockId, String DefVolumePath, String NewDefVolumePath, String SiteAddress,short PortId, String Version) throws JPISException
{
	CSMSRqstr hRemoteSMS=null;
	CSMSFileStruct SrcFile;
	CSMSFileStruct DestFile;
	short VolBlockHeader;
	int Stat,SMSStat;
	JPDBString SMSLabel,SMSFilePath;
	byte[] inData,outData;
	short ClientSite;
	JPISRecoverVolBlock VolBlkInfo;


	JPDBString ImgFileName = new JPDBString();
		//Build the image file name
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,(short)0,(short)0,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		SMSLabel = new JPDBString();
		SMSFilePath = new JPDBString();
		Stat = CPISGeneral.ProcessSMSPath(DefVolumePath,SMSLabel,SMSFilePath);
		if(Stat!=0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath","Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		SrcFile = new CSMSFileStruct();
		SrcFile.m_sFileName = new String(SMSFilePath.value);
		SrcFile.m_sVolName = new String(SMSLabel.value);
		// Only the source struct gets this open mode; the destination is given no mode before the
		// move.
		SrcFile.m_nOpenMode = 8;
	
		SMSLabel = new JPDBString();
		SMSFilePath = new JPDBString();
		// The same name-building steps are repeated for the new path, reusing fresh holders so the
		// source values stay in SrcFile.
		Stat = CPISGeneral.ProcessSMSPath(NewDefVolumePath,SMSLabel,SMSFilePath);
		if(Stat!=0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath","Invalid SMS label length");
			throw CImageServer.oExcep;
		}
	
		// The header length depends on the trimmed version string: 112 bytes for 3.0, 433 for 3.5,
		// and 0 for anything else.
		if(Version.trim().equals("3.0"))
			VolBlockHeader = 112;
		else if(Version.trim().equals("3.5"))
			VolBlockHeader = 433;
		else
			VolBlockHeader = 0;
	
		// The destination keeps the same image file name under the new label and directory.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
	
		DestFile = new CSMSFileStruct();
		DestFile.m_sFileName = new String(SMSFilePath.value);
		DestFile.m_sVolName = new String(SMSLabel.value);
		ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite == SiteId) // changing defvolume path on the client' site
		{
			// The file is moved first and its header patched afterwards, so the header update
			// always targets the file at its new path.
			SMSStat = CImageServer.hSMS.MoveFile(SrcFile,DestFile);
			if(SMSStat!=0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/MoveFile",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}//if(SMSStat!=0)
			// Version 2.0 files get no header update; other versions read, edit and write back
			// exactly VolBlockHeader bytes starting at offset 0.
			if(!(Version.trim().equals("2.0"))) // in 2.0 it is not needed
				{
					
					// The read uses one mode value and the write below another, both covering the
					// header range at offset 0.
					outData = new byte[VolBlockHeader];
					DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
					SMSStat = CImageServer.hSMS.ReadFile(DestFile,outData);
					if(SMSStat!=0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/ReadFile",CImageServer.hSMS.m_errStr);
						throw CImageServer.oExcep;
					}		
					VolBlkInfo = new JPISRecoverVolBlock();
					try
					{							
						CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
					}
					catch(IOException e)
					{
						CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+e.getMessage());
						throw CImageServer.oExcep;
					}
					// Both stored paths are set to the new default path before the header is
					// serialized again.
					VolBlkInfo.m_strDefVolumePath = NewDefVolumePath;
					VolBlkInfo.m_strVolBlockPath = NewDefVolumePath; // needed for consistency checking
					DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);
					try
					{
						inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
						// The re-serialized header must keep the length that was read, so the
						// write covers exactly the range that was read.
						if(Array.getLength(inData)!=VolBlockHeader)
						{
							CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
							throw CImageServer.oExcep;
						}
					}
					catch(IOException ISExcep)
					{
						CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Exception occured while building recover info data "+ISExcep.getMessage());
						throw CImageServer.oExcep;
					}
	
					SMSStat = CImageServer.hSMS.WriteFile(DestFile,inData);
					if(SMSStat!=0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/WriteFile",CImageServer.hSMS.m_errStr);
						throw CImageServer.oExcep;
					}
				} // if version not 2.0
			} // if client site == site id
	else
		{
			// The remote branch mirrors the local one step for step, but disconnects before every
			// throw and again after success.
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS,SiteAddress,PortId);
			SMSStat = hRemoteSMS.MoveFile(SrcFile,DestFile);
			if(SMSStat!=0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/MoveFile",hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				throw CImageServer.oExcep;
			}
			// Same version rule as the local branch: a 2.0 file is moved without touching its
			// header.
			if(!(Version.trim().equals("2.0"))) // in 2.0 it is not needed
				{
					outData = new byte[VolBlockHeader];
					DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
					SMSStat = hRemoteSMS.ReadFile(DestFile,outData);
					if(SMSStat!=0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/ReadFile",hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						throw CImageServer.oExcep;
					}		
					VolBlkInfo = new JPISRecoverVolBlock();
					try
					{							
						CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
					}
					catch(IOException e)
					{
						CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+e.getMessage());
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						throw CImageServer.oExcep;
					}
					VolBlkInfo.m_strDefVolumePath = NewDefVolumePath;
					VolBlkInfo.m_strVolBlockPath = NewDefVolumePath; // needed for consistency checking
					DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);
					try
					{
						inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
						if(Array.getLength(inData)!=VolBlockHeader)
						{
							CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
							ISDisconnectFromRemoteSMS(hRemoteSMS);
							throw CImageServer.oExcep;
						}
					}
					catch(IOException ISExcep)
					{
						CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Exception occured while preparing recovery info data "+ISExcep.getMessage());
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						throw CImageServer.oExcep;
					}
	
					SMSStat = hRemoteSMS.WriteFile(DestFile,inData);
					if(SMSStat!=0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/WriteFile",hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						throw CImageServer.oExcep;
					}
	
				} // if version not 2.0
			ISDisconnectFromRemoteSMS(hRemoteSMS);
	
			} // else site id == client site
		} // end method

	/**
	 * Returns the shared local handle for the client's own site; otherwise it returns a new handle
	 * connected to SiteAddress and PortId. Pair every call with FreeSMSHandle so that connected
	 * handles are released.
	 */
	protected  CSMSRqstr GetSMSHandle(short SiteId, String SiteAddress,short PortId)throws JPISException
	{
		if(CImageServer.oClientSite.getClientSite() == SiteId)
			return CImageServer.hSMS;
		else
		{
			CSMSRqstr handleToSMS;
			handleToSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(handleToSMS,SiteAddress,PortId);	
			return handleToSMS;
		}
	}
	/**
	 * Disconnects any handle that is not equal to CImageServer.hSMS, and leaves the shared local
	 * handle open.
	 */
	protected  void FreeSMSHandle(CSMSRqstr handleToSMS)throws JPISException
	{
		if(handleToSMS.equals(CImageServer.hSMS)==false)
			ISDisconnectFromRemoteSMS(handleToSMS);
	}
}
