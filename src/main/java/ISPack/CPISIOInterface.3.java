/*
 * Writes one document's file into a volume block file held by SMS, either through the process-wide
 * local requester CImageServer.hSMS or through a remote CSMSRqstr opened for the call. ISAddDoc
 * and ISReplicateDoc both build the target path from the image file name and the volume block
 * path, and check that the source file has exactly the expected size. Both then place a fixed
 * 965-byte recovery record at DocOffset, followed by the document bytes in 634880-byte chunks and
 * one shorter tail chunk. Every failure is logged through CPISGeneral.ErrorLog and then reported
 * by throwing the shared CImageServer.oExcep.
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Implementing the three constant interfaces puts their constants in scope without qualification;
 * the class itself holds no fields and exposes only static methods.
 */
public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{
	/**
	 * Adds a new document to its home site's volume block. The data goes after a 965-byte recovery
	 * slot at DocOffset, and the recovery record is written last. The method is static
	 * synchronized, so concurrent ISAddDoc calls are serialized on the class lock. ISReplicateDoc
	 * is not synchronized, so it does not take part in that locking.
	 */
	protected static synchronized void ISAddDoc(short  VolumeId,short HomeSite,int VolBlockId,String VolBlockPath,
										JPISRecoverDoc DocInfo,JPDBRecoverDocData DocDBInfo,
										String FileName,int DocOffset,
										String HomeAdd, short HomePort, String Version) throws JPISException
	{
		int 			Stat		= 0;
		int 			lStat;
		CSMSRqstr		hRemoteSMS 	= null;
		JPDBString		ImgFileName	= new JPDBString();


		// BuildImageFileName fills ImgFileName through the JPDBString holder for this volume,
		// block and home site. A false return is the only failure signal it gives.
		if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0,(short)0,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(
					3, 
					-6001,
				"ISAddDoc/BuildImageFileName",
				"Conversion failed while building Image File Name"
				);
			throw(CImageServer.oExcep);
		}

		JPDBString	SMSLabel	= new JPDBString();
		JPDBString	SMSFilePath	= new JPDBString();

		// ProcessSMSPath splits VolBlockPath into an SMS label and a file path, both returned
		// through holders. Any nonzero status aborts the call before anything is written.
		Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(
				3, 
				-6001,
				"ISAddDoc/ProcessSMSPath",
				"Invalid SMS label length"
				);
			throw(CImageServer.oExcep);
		}

		// The image file name is appended to the path part, so every later write goes to the block
		// file for this volume.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		short ClientSite = CImageServer.oClientSite.getClientSite();
		// Only a negative site number counts as not connected here. ISReplicateDoc also rejects
		// zero.
		if(ClientSite < 0)
		{
			CPISGeneral.ErrorLog(
						3, 
						-6013, 
						"ISAddDoc",
						"Client not connected to SMS"
						);
				throw(CImageServer.oExcep);
		}


		// Layout at the target: the recovery record at DocOffset, then the data from
		// DocOffset+965. For example, with DocOffset 1000 and a size of 1,500,000, the record
		// fills 1000–1964, chunks start at 1965 and 636845, and the 230,240-byte tail starts at
		// 1271725.
		int lWriteOffset = DocOffset;
		int lDocSize = DocInfo.m_nDocSize;
		int lRecoverSize = 965;
		int lReadSize = lDocSize + lRecoverSize;
		int lExpandSize = lWriteOffset + lDocSize + lRecoverSize;
		byte[]  recData;
		try
		{
			// The recovery record is built before the source file is opened, so a bad record fails
			// the call without touching SMS. It must be exactly 965 bytes because that is the gap
			// reserved ahead of the data.
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
			if(Array.getLength(recData) != lRecoverSize)
			{
				CPISGeneral.ErrorLog(
							3, 
							-6001, 
							"ISAddDoc/ConvertRecoveryInfoToByteArray",
							"Recovery info data not build properly"
							);
					throw(CImageServer.oExcep);
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(
						3, 
						-6012, 
						"ISAddDoc/ConvertRecoveryInfoToByteArray", 
						"Exception occured while building recovery info " +
						ISExcep.getMessage()	
						);
					throw(CImageServer.oExcep);

		}
		catch(NullPointerException e)
		{		
			CPISGeneral.ErrorLog(
						3, 
						-6020, 
						"ISAddDoc/ConvertRecoveryInfoToByteArray", 
						"Null values while parsing recovery info"
						);
					throw(CImageServer.oExcep);
		
		}
		
		File hFile = new File(FileName);
		FileInputStream freadStream;
		try
		{
			freadStream = new FileInputStream(hFile);
		}
		catch(FileNotFoundException ISExcep)
		{ 
			CPISGeneral.ErrorLog(
						4,
						-7000,
						"ISAddDoc", 
						"File not found " + 
						ISExcep.getMessage()
						);
			throw(CImageServer.oExcep);
		}
		// The file on disk must be exactly DocInfo.m_nDocSize bytes. The loops below trust that
		// count, so a file that grew or shrank is rejected before any write.
		if(lDocSize != hFile.length())
		{
			CPISGeneral.ErrorLog(
						4,
						-7000,
						"ISAddDoc", 
						"Size of File to be added has been changed during operation"
						);
			throw(CImageServer.oExcep);
		}
		
		// One CSMSFileStruct is reused for every write in this call. Only m_nOffset and m_nSize
		// change between writes.
		CSMSFileStruct	SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,
						196610);

		
		// If this process is itself the document's home site, it writes through the shared
		// CImageServer.hSMS; otherwise it opens a requester to HomeAdd:HomePort.
		if(ClientSite == HomeSite)
		{
			//Code to write into the local SMS.
			lWriteOffset += lRecoverSize;
			
			int 	SMSStat = 0;
			byte[]  inData  = null;		
			
			// Full 634880-byte chunks are copied while at least that much remains. Each pass
			// advances the write offset and lowers the remaining count by the same amount.
			while(lDocSize >= 634880)
			{
				try
				{
					inData = new byte[634880];
					// readDataFromFile returns a byte count. Anything short of the buffer length
					// is treated as a read failure and closes the stream.
					lStat = readDataFromFile(freadStream, inData);
					//read the next 620K from the file.
					if(lStat != 634880)
					{
						//error in reading
						CPISGeneral.ErrorLog(
									4,
									-7000,
									"ISAddDoc", 
									"Unable to read data from the File"
									);
							freadStream.close();
							throw(CImageServer.oExcep);
					}
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = 634880;
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile", CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					lWriteOffset += 634880;
					lDocSize -= 634880;
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog(
								4,
								-6012,
								"ISAddDoc", 
								"Exception occured while reading from the file " + 
								ISExcep.getMessage()
								);
						throw(CImageServer.oExcep);
				}
			}
			// A tail is written only when bytes remain. A size that is an exact multiple of 634880
			// ends the loop at zero and skips this step, and a zero-size document writes only the
			// recovery record.
			if(lDocSize > 0 && lDocSize < 634880)
			{
				
				inData = new byte[lDocSize];
				try						
				{
					lStat = readDataFromFile(freadStream, inData);
					if(lStat != lDocSize)
					{
						//error in reading
						CPISGeneral.ErrorLog(
									4,
									-7000,
									"ISAddDoc", 
									"Unable to read data from the File"
									);
							freadStream.close();
							throw(CImageServer.oExcep);
					}
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile", CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog(
								4,
								-6012,
								"ISAddDoc", 
								"Exception occured while reading from the file " + 
								ISExcep.getMessage()
								);
						throw(CImageServer.oExcep);
				}
			}

			//write recovery info at DocOffset.
			SMSFile.m_nOffset = DocOffset;
			// Because the record is written after all data writes succeeded, any earlier failure
			// throws before it is written.
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile", CImageServer.hSMS.m_errStr);
				throw(CImageServer.oExcep);
			}
		}// end of if
		else//hHomeSMS not local
		{
			//Code to write into the remote SMS.
			hRemoteSMS = new CSMSRqstr();
			
			// A fresh requester is connected for each call. From here on, every error path in this
			// branch that is shown calls ISDisconnectFromRemoteSMS before throwing.
			ISConnectToRemoteSMS(hRemoteSMS,HomeAdd,HomePort);
			

			lWriteOffset += lRecoverSize;
			
			int 	SMSStat = 0;
			byte[]  inData  = null;		
			
			while(lDocSize >= 634880)
			{
				try
				{
					inData = new byte[634880];
						lStat = readDataFromFile(freadStream, inData);
						//read the next 620K from the file.
						if(lStat != 634880)
						{
							//error in reading
							ISDisconnectFromRemoteSMS(hRemoteSMS);
							CPISGeneral.ErrorLog(
										4,
										-7000,
										"ISAddDoc", 
										"Unable to read data from the File"
										);
								freadStream.close();
								throw(CImageServer.oExcep);
						}
						SMSFile.m_nOffset = lWriteOffset;
						SMSFile.m_nSize = 634880;
						SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
						if(SMSStat != 0)
						{
							// The requester's error text is read before disconnecting, and that
							// captured text is what gets logged.
							String mess = new String(hRemoteSMS.m_errStr);
							ISDisconnectFromRemoteSMS(hRemoteSMS);
							CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile",mess);
							freadStream.close();
							throw(CImageServer.oExcep);
						}
						lWriteOffset += 634880;
						lDocSize -= 634880;
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(
								4,
								-6012,
								"ISAddDoc", 
								"Exception occured while reading from the file " + 
								ISExcep.getMessage()
								);
						throw(CImageServer.oExcep);
				}
			}
			if(lDocSize > 0 && lDocSize < 634880)
			{
				inData = new byte[lDocSize];
				try						
				{
					lStat = readDataFromFile(freadStream, inData);
					if(lStat != lDocSize)
					{
						//error in reading
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(
									4,
									-7000,
									"ISAddDoc", 
									"Unable to read data from the File"
									);
							freadStream.close();
							throw(CImageServer.oExcep);
					}
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile",mess);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(
								4,
								-6012,
								"ISAddDoc", 
								"Exception occured while reading from the file " + 
								ISExcep.getMessage()
								);
						throw(CImageServer.oExcep);
				}
			}

			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
			if(SMSStat != 0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile",mess);
				throw(CImageServer.oExcep);
			}	
			// On success the remote connection is closed before the source stream is closed below.
			ISDisconnectFromRemoteSMS(hRemoteSMS);	
		}// end of else

		try
		{
			// The source stream is closed only after all SMS writes. A close failure is still
			// raised as an error even though the document data is already stored.
			freadStream.close();
		}
		catch(IOException ISExcep)
		{ 
			CPISGeneral.ErrorLog(
						4,
						-6012,
						"ISAddDoc",
						"Exception while closing the file " + 
						ISExcep.getMessage()
						);
					throw(CImageServer.oExcep);
		}
	}

	/**
	 * Copies a document into a replica site's volume block, reading it from a local work file.
	 * Here the recovery record is written first, at DocOffset, and the data follows at
	 * DocOffset+965.
	 */
	protected static void ISReplicateDoc(
	  		JPISIsIndex 			IsIndex,					/*Index of the document for replication*/
	  		short					ReplicaSite,				/*Site where the document is to be replicated*/
	  		int						VolBlockId,					/*Volume block number at ReplicaSite*/
	  		String					VolBlkPath,					/*Path in the node given by ReplicaSite*/
	  		int						DocOffset,					/*Offset within the volume block where document is to be added*/
	  		int						DocSize,					/*Size of the doc to be replicated*/
	  		String					SiteAdd,					/*Remote Site Address*/
	  		short					PortId, 					/*Remote Site port Id*/
	  		JPISRecoverDoc 			oRecoverDoc,				/*Recovery information structure from which recovery information is to be built*/
	  		JPDBRecoverDocData 		oDocDBData,					/*Included in the recovery information of the doc*/
			String					Version,
			String					cabinetName      
	  		) throws JPISException
	{
		byte[]					recData	 	= null;
		CSMSRqstr				hRemoteSMS	= null;
		int 					SMSStat		= 0;
		int 					Stat		= 0;


	
		short ClientSite = CImageServer.oClientSite.getClientSite();
		// A client site of zero or less counts as not connected.
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(
						3, 
						-6013, 
						"ISReplicateDoc",
						"Client not connected to SMS"
						);
				throw(CImageServer.oExcep);
		}

		JPDBString	ImgFileName = new JPDBString();
	
		// The image file name is built for ReplicaSite, not for the document's home site, so the
		// path names the replica's block file.
		if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId, ReplicaSite, (short)0, (short)0,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(
						3, 
						-6001,
						"ISReplicateDoc/BuildImageFileName",
						"Conversion failed while building Image File Name"
						);
			throw(CImageServer.oExcep);
		}

		JPDBString	SMSLabel	= new JPDBString();
		JPDBString	SMSFilePath	= new JPDBString();

		Stat = CPISGeneral.ProcessSMSPath(VolBlkPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(
					3, 
					-6001,
					"ISReplicateDoc/ProcessSMSPath",
					"Invalid SMS label length"
					);
			throw(CImageServer.oExcep);
		}



		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
	
		// The source is a work file whose name is made from cabinetName, the volume id, the
		// document index and the replica site. The caller must have created it with exactly
		// DocSize bytes.
		File hf=new File("C:\\WorkFile_"+cabinetName+"_"+IsIndex.m_sVolumeId+"_"+IsIndex.m_nDocIndex+"_"+ReplicaSite);

		FileInputStream freadStream;
		try
		{
			freadStream = new FileInputStream(hf);
		}
		catch(FileNotFoundException ISExcep)
		{ 

			CPISGeneral.ErrorLog(
					4,
					-7000,
					"ISReplicateDoc",
					"File not found " + 
					ISExcep.getMessage()
					);
			throw(CImageServer.oExcep);
		}

		int lReadSize = DocSize;
		int lRecoverSize = 965;
		// A size mismatch closes the stream before throwing. Close errors are ignored here so that
		// the size error is the one reported.
		if(lReadSize != hf.length())
		{
			CPISGeneral.ErrorLog(
					4,
					-7000,
					"ISReplicateDoc",
					"Size of File to be added has been changed during operation"
					);
			try
			{
				freadStream.close();
			}
			catch(IOException ISExcep)
			{
			}
			throw(CImageServer.oExcep);
		}
	
		CSMSFileStruct	SMSFile	= new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);

		// If the replica is a different site from this client, the write goes through a remote
		// requester to SiteAdd:PortId; otherwise it uses the local shared requester.
		if(ClientSite != ReplicaSite)
		{
			//Code to write into the remote SMS.
			hRemoteSMS = new CSMSRqstr();

			ISConnectToRemoteSMS(hRemoteSMS,SiteAdd,PortId);

			try
			{
				// The recovery record is built after connecting. Each failure path closes the
				// source stream and ignores any close error.
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc,oDocDBData);
				if(Array.getLength(recData) != lRecoverSize)
				{
					CPISGeneral.ErrorLog(3, 
						-6001, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
						"Recovery info data not build properly"
						);
					try
					{
						freadStream.close();
					}
					catch(IOException ISExcep)
					{
					}
					throw(CImageServer.oExcep);
				}
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog(3, 
						-6012, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
						"Exception occured while building recovery info " +
						ISExcep.getMessage()	
						);
				try
				{
					freadStream.close();
				}
				catch(IOException IOExcep)
				{
				}
				throw(CImageServer.oExcep);

			}
			catch(NullPointerException e)
			{		
				CPISGeneral.ErrorLog(3, 
						-6020, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
						"Null values while parsing recovery info"
						);
				try
				{
					freadStream.close();
				}
				catch(IOException ISExcep)
				{
				}
				throw(CImageServer.oExcep);

			}

			// Unlike ISAddDoc, the recovery record is written before the data.
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);

			if(SMSStat != 0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",mess);
				try
				{
					freadStream.close();
				}
				catch(IOException ISExcep)
				{
				}
				throw(CImageServer.oExcep);
			}
			
			// DocOffset is reused as the write cursor from here on, first moved past the 965-byte
			// record and then by each chunk.
			DocOffset += lRecoverSize;

			byte[]  inData  = null;		
			
			while(lReadSize >= 634880)
			{
				try
				{
					inData = new byte[634880];
					// SMSStat temporarily holds the read count, which must equal 634880 before the
					// chunk is written.
					SMSStat = readDataFromFile(freadStream, inData);
					//read the next 620K from the file.
					if(SMSStat != 634880)
					{
						//error in reading
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(
								4,
								-7000,
								"ISReplicateDoc", 
								"Unable to read data from the File"
								);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					SMSFile.m_nOffset = DocOffset;
					SMSFile.m_nSize = 634880;
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",mess);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					DocOffset += 634880;
					lReadSize -= 634880;
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(
							4,
							-6012,
							"ISReplicateDoc", 
							"Exception while reading from the file " + 
							ISExcep.getMessage()
							);
					throw(CImageServer.oExcep);
				}
			}
			if(lReadSize > 0 && lReadSize < 634880)
			{
				inData = new byte[lReadSize];
				try
				{
					SMSStat = readDataFromFile(freadStream, inData);
					if(SMSStat != lReadSize)
					{
						//error in reading
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(
								4,
								-7000,
								"ISReplicateDoc", 
								"Unable to read data from the File"
								);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					// SetAllAttributes resets the path, label, mode, offset and size in one call
					// for the final partial chunk.
					SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,DocOffset,lReadSize);
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",mess);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(
							4,
							-6012,
							"ISReplicateDoc", 
							"Exception while reading from the file " + 
							ISExcep.getMessage()
							);
					throw(CImageServer.oExcep);
				}
			}
			// The remote requester is closed once every chunk has been written.
			ISDisconnectFromRemoteSMS(hRemoteSMS);	
		}
		else//replica site is the local SMS
		{
			// The local branch repeats the remote steps in the same order, using CImageServer.hSMS
			// and never disconnecting it.
			try
			{
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc,oDocDBData);
				if(Array.getLength(recData) != lRecoverSize)
				{
					CPISGeneral.ErrorLog(3, 
							-6001, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
							"Recovery info data not build properly"
							);
					try
					{
						freadStream.close();
					}
					catch(IOException ISExcep)
					{
					}
					throw(CImageServer.oExcep);
				}
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog(3, 
						-6012, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
						"Exception occured while building recovery info " +
						ISExcep.getMessage()	
						);
				try
				{
					freadStream.close();
				}
				catch(IOException IOExcep)
				{
				}
				throw(CImageServer.oExcep);

			}
			catch(NullPointerException e)
			{		
				CPISGeneral.ErrorLog(3, 
						-6020, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
						"Null values while parsing recovery info"
						);
				try
				{
					freadStream.close();
				}
				catch(IOException ISExcep)
				{
				}
				throw(CImageServer.oExcep);

			}

			// The recovery record goes to the original DocOffset before any data is copied.
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);

			if(SMSStat != 0)
			{
				String mess = new String(CImageServer.hSMS.m_errStr);
				CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",mess);
				try
				{
					freadStream.close();
				}
				catch(IOException ISExcep)
				{
				}
				throw(CImageServer.oExcep);
			}
			// The cursor is moved past the recovery slot, so the first chunk lands at
			// DocOffset+965.
			DocOffset += lRecoverSize;
			byte[]  inData  = null;		

			while(lReadSize >= 634880)
			{
				try
				{
					inData = new byte[634880];
					SMSStat = readDataFromFile(freadStream, inData);
					//read the next 620K from the file.
					if(SMSStat != 634880)
					{
						//error in reading
						CPISGeneral.ErrorLog(
								4,
								-7000,
								"ISReplicateDoc", 
								"Unable to read data from the File"
								);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					SMSFile.m_nOffset = DocOffset;
					SMSFile.m_nSize = 634880;
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					DocOffset += 634880;
					lReadSize -= 634880;
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog(
							4,
							-6012,
							"ISReplicateDoc", 
							"Exception while reading from the file " + 
							ISExcep.getMessage()
							);
					throw(CImageServer.oExcep);
				}
			}
			// The tail write is skipped when the size is an exact multiple of 634880. For example,
			// 1,269,760 bytes gives two full chunks and no tail.
			if(lReadSize > 0 && lReadSize < 634880)
			{
				inData = new byte[lReadSize];
				try
				{
					SMSStat = readDataFromFile(freadStream, inData);
					if(SMSStat != lReadSize)
					{
						//error in reading
						CPISGeneral.ErrorLog(
								4,
								-7000,
								"ISReplicateDoc", 
								"Unable to read data from the File"
								);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,DocOffset,lReadSize);
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog(
							4,
							-6012,
							"ISReplicateDoc", 
							"Exception while reading from the file " + 
							ISExcep.getMessage()
							);
					throw(CImageServer.oExcep);
				}
			}
		}
		// The stream is closed after both branches. A close failure is reported as an error even
		// though the replica has already been written.
		try
		{
			freadStream.close();
		}
		catch(IOException ISExcep)
		{ 
			CPISGeneral.ErrorLog(
					4,
					-6012,
					"ISReplicateDoc",
					"Exception while closing the file " + 
					ISExcep.getMessage()
					);
			throw(CImageServer.oExcep);
		}
	}


}
