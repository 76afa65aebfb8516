/*
 * Sends a document's bytes and a volume block's header to a remote SMS server. Both methods build
 * the target image file path from the volume id, block id, site and Version, appended to the
 * directory parsed from an SMS path string. ISAddDoc1_MT streams a local file to that path in
 * chunks of 634880 bytes, then writes a 965-byte recovery record in front of the data.
 * ISCreateIntermediateVolBlock1_MT writes a header whose length depends on Version at the start of
 * the image file, using either the caller's connection or one it opens itself. Every failure is
 * logged through CPISGeneral.ErrorLog_MT before a JPISException is thrown.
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
import java.io.RandomAccessFile;
import java.lang.reflect.Array;

/**
 * Has no fields, so each call works only on its own arguments and on the SMS connection it is
 * given or opens.
 */
public class CPISIOInterface 
						implements JPISErrors,
						JPISConstants,
						SMSfOpenMode
{					
	/**
	 * Requires DocInfo.m_nDocSize to equal the current length of FileName. Data is placed at
	 * DocOffset + 965 onward, and the recovery record fills DocOffset to DocOffset + 964 in the
	 * image file on the server at HomeAdd:HomePort.
	 */
	protected void ISAddDoc1_MT(short				VolumeId, 
																	short 		HomeSite, 						
																	int 						VolBlockId, 
													String 				VolBlockPath,
													JPISRecoverDoc 	DocInfo,
													JPDBRecoverDocData DocDBInfo,
													String 				FileName,
						  				      		int 							DocOffset,
						  				      		String 						HomeAdd,
						  				      		short 					HomePort,
						  				      String Version) throws JPISException
	{
		CSMSRqstr 		hRemoteSMS = null;
		String		message = null;
		// Filled as an out-parameter by BuildImageFileName, and used below only as the file name
		// appended to the parsed directory.
		JPDBString 		ImgFileName = new JPDBString();
		
		
		try{

			//Figure out the name of the image file for volume. This will be used as
			// SMS path where the Image Files resides.
			if (!CPISGeneral.BuildImageFileName(VolumeId,
												VolBlockId, 
												HomeSite,(short)0,(short)0,Version,
												ImgFileName)){
				CPISGeneral.ErrorLog_MT(3,-6001,"ISAddDoc1_MT",
						"Conversion failed while building Image File name",false,null);
				message = "ISAddDoc1_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001,message);
			}

			// Extract the SMS label and SMS Path names from the parameter
			// VolBlockPath.
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();			
			// Splits VolBlockPath into label and directory through the two out-parameters. Any
			// nonzero status is reported as a bad label length, whatever its cause.
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);

			// Check if the SMS Label length is OK 
			if (Stat != 0){
				CPISGeneral.ErrorLog_MT(3,-6001,"ISAddDoc1_MT",
						"Invalid SMS label length",false,null);
				message = "ISAddDoc1_MT : Invalid SMS label length";
				throw new JPISException(-6001,message);
			}

			// Append the Image File name with the Path name
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			
				// Initialize starting offset on the Remote volume. This offset will be
				// incremented with the maximum size of a block that can be transferred
				// in one chunk. The initial offset is the offset specified as input
				// parameter DocOffset.

				// The data to be transferred as obtained by reading repeatedly from 
				// the File specified by FileName will be placed at a starting 
				// offset specified by DocOffset on the destination machine <HomePort of
				// Server, HomeAdd>

				int lWriteOffset = DocOffset;

				// Initialize the Doc size.
				int lDocSize 		= DocInfo.m_nDocSize;
				
				// Initialize the Recovery data size 
				int lRecoverSize	= 965;
				
				// Prepare the Recovery data to be written into the SMS file after the 
				// Image records
				byte recData[];
				try{
						recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
						// The record must be exactly 965 bytes because the data starts right after
						// it; a longer record would overwrite the start of the first chunk, and a
						// shorter one would leave unwritten bytes before it.
						if (Array.getLength(recData) != lRecoverSize)
						{
								// Recovery info data length did not match with the actual length
								// of data returned. Return error.						
							
							CPISGeneral.ErrorLog_MT(3,-6001,"ISAddDoc1_MT",
							"Recovery info data not build properly",false,null);
							message = "ISAddDoc1_MT : Recovery info data not build properly";
							throw new JPISException(-6001,message);
						}
				}catch(IOException ISExcep){	
					// Recovery info data could not be constructed. Return error.						
					
					CPISGeneral.ErrorLog_MT(3,-6012,"ISAddDoc1_MT",
					"Exception occured while building recovery info data "+ ISExcep.getMessage(),false,null,ISExcep);
					message = "ISAddDoc1_MT : Exception occured while building recovery info data "+ ISExcep.getMessage();
					throw new JPISException(-6012,message);
				}catch(NullPointerException e){	
					// Recovery info data could not be constructed. Return error.						
					
					CPISGeneral.ErrorLog_MT(3,-6020,"ISAddDoc1_MT",
					"Null values while parsing recovery info",false,null,e);
					// Only the conversion call can reach this handler. A null DocInfo fails
					// earlier, at the m_nDocSize read, and ends in the outer handler instead.
					message = "ISAddDoc1_MT : Null values while parsing recovery info";
					throw new JPISException(-6020,message);
				}

				// Open the file for reading
				File hFile = new File(FileName);

				FileInputStream freadStream;
				
				try{
					// The file is opened before any connection exists, so a missing file needs no
					// disconnect.
					freadStream = new FileInputStream(hFile);
				}catch(FileNotFoundException ISExcep){		
					// File could not be opened. Return error.								
						
					CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc1_MT",
					"File not found " + FileName+" "+ISExcep.getMessage(),false,null,ISExcep);
					message = "ISAddDoc1_MT : File not found " + FileName+" "+ISExcep.getMessage();
					throw new JPISException(-7000,message);
				}

				// Match the file length with the supplied file length, if these
				// length does not match, then return error.
				if (lDocSize != hFile.length()){
					// The int size is compared with the long file length, and a mismatch either
					// way rejects the add before connecting. The outer handlers never close
					// freadStream, so each error path after it opens closes the stream itself.
					CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc1_MT",
					"Size of File to be added has been changed during operation " + FileName,false,null);
					freadStream.close();
					message = "ISAddDoc1_MT : Size of File to be added has been changed during operation " + FileName;
					throw new JPISException(-7000,message);
				}

				// Prepare the SMS file attributes, this to be used for each SMS 
				// operation
				
					// Initialize the SMS File structure to be used for adding files.
				CSMSFileStruct SMSFile = new CSMSFileStruct();				
				// The open mode 196610 set here is used by every write in this call. Only
				// m_nOffset and m_nSize change afterwards.
				SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value, 196610);

				 // Connect to the destination machine
				hRemoteSMS = new CSMSRqstr();
				
				
					// Connecting only after all local checks pass means earlier failures never
					// leave a connection open. A failure here reaches the outer handler, which
					// disconnects because hRemoteSMS is already non-null.
					ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort,false,null);

			// The recovery record is written at DocOffset ahead of the data
			// records, so the data starts after the recovery record area.
			lWriteOffset += lRecoverSize;

			// Example with DocOffset 0 and a size of 1500000: chunks go to offsets 965 and 635845,
			// each 634880 bytes, leaving 230240. The tail is written at 1270725, and then the
			// recovery record at 0.
			byte[] inData;
			
			
				// Loop till no data left to be transferred to the remote volume.
			while	(lDocSize >= 634880){

					// The loop runs while at least one full chunk remains. A size of exactly
					// 634880 runs it once and leaves 0, so the tail step below is skipped.
					try{
					// Allocate memory for the transfer buffer which will hold the
					// data read from file. This buffer is also used for transferring
					// data to remote volume.
						inData = new byte[634880];

						// Read the data from the file into the buffer allocated
						int	lStat =	readDataFromFile(freadStream,inData);

						// Check if read was successful, if not successful, then
						// return error to the caller.
						if (lStat != 634880){
							// A short read means the file no longer supplies the bytes promised by
							// m_nDocSize, so the add stops after whatever chunks were already
							// written.
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc1_MT",
						"Unable to read data from the File "+FileName,false,null);
							freadStream.close();
							message = "ISAddDoc1_MT : Unable to read data from the File "+FileName;
							throw new JPISException(-7000,message);
						}

						// Set the start offset of the write operation in the SMS file.
						// Since only one prepared file struct has to be used to add all
						// the data, only offset and size are set here.
						SMSFile.m_nOffset = lWriteOffset;
						SMSFile.m_nSize = 634880;


						// A status of 0 means success. The requester's m_errStr is copied into
						// mess before the disconnect call below.
						int SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);

						if (SMSStat != 0){
							// Some error occured during WriteFile operation. Close the 
							// input file and return
							String mess = new String(hRemoteSMS.m_errStr);
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);				
							CPISGeneral.ErrorLog_MT(1,SMSStat,"ISAddDoc1_MT/WriteFile",mess,false,null);
							freadStream.close();
							message = "ISAddDoc1_MT : "+ mess;
							throw new JPISException(SMSStat,message);
						}

						// Advance the offset for writing the next set of data
						lWriteOffset += 634880;

						// Adjust the remaining Doc size, this is necessary to check
						// waether the last part of data is left or not
						lDocSize -= 634880;

					}catch(IOException ISExcep){
						// Covers read failures and a failing close on the short-read path above.
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						
						// An exception has occured during reading of data from the
						// source file, return error.
						CPISGeneral.ErrorLog_MT(4,-6012,"ISAddDoc1_MT",
						"Exception occured while reading from the file "+ FileName+" "+ISExcep.getMessage(),false,null,ISExcep);
						message = "ISAddDoc1_MT : Exception occured while reading from the file "+ FileName+" "+ISExcep.getMessage();
						throw new JPISException(-6012,message);
					}
			}

			// After the loop, check if some remaining bytes are left for transfer.
			if ((lDocSize > 0) && (lDocSize < 634880)){
				// The buffer is sized exactly to the remainder, so the write below sends no
				// padding beyond the document's end.
				inData = new byte[lDocSize];

				try{
					// Read the data from the file into the buffer allocated
					int	lStat =	readDataFromFile(freadStream,inData);

					// Check if read was successful, if not successful, then
					// return error to the caller.
					if (lStat != lDocSize){
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc1_MT",
							"Unable to read data from the File "+FileName,false,null);
						freadStream.close();
						message = "ISAddDoc1_MT : Unable to read data from the File "+FileName;
						throw new JPISException(-7000,message);
					}

					// After the loop, lWriteOffset already points just past the last full chunk,
					// or at DocOffset + 965 when the loop did not run.
					SMSFile.m_nOffset = lWriteOffset;

					// Set the size of the file buffer appropriately, so that only 
					// valid data is written into the file.
					SMSFile.m_nSize = lDocSize;

					int SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);				

					if (SMSStat != 0){
						// Some error occured during WriteFile operation. Close the 
						// input file and return
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);				
						CPISGeneral.ErrorLog_MT(1,SMSStat,"ISAddDoc1_MT/WriteFile",mess,false,null);
						freadStream.close();
						message = "ISAddDoc1_MT : "+ mess;
						throw new JPISException(SMSStat,message);
					}			
				}catch(IOException ISExcep){
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					// An exception has occured during reading of data from the
					// source file, return error.
					CPISGeneral.ErrorLog_MT(4,-6012,"ISAddDoc1_MT",
						"Exception occured while reading from the file "+ FileName+" "+ISExcep.getMessage(),false,null,ISExcep);
					message = "ISAddDoc1_MT : Exception occured while reading from the file "+ FileName+" "+ISExcep.getMessage();
					throw new JPISException(-6012,message);
				}
			}

			// Now write the recovery data into the file
			SMSFile.m_nOffset = DocOffset;

			// Size of the recovery record.
			SMSFile.m_nSize = lRecoverSize;

			// The same file struct is reused with only offset and size changed. Because this write
			// comes last, the recovery record reaches the server only after every data write
			// succeeded. With a size of 0 it is the only write made.
			int SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);

				if (SMSStat != 0){

					// Could not write recovery record, clean up and return error.
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);					
					CPISGeneral.ErrorLog_MT(1,SMSStat,"ISAddDoc1_MT/WriteFile",mess,false,null);
					freadStream.close();
					message = "ISAddDoc1_MT/WriteFile : "+ mess;
					throw new JPISException(SMSStat,message);
				}
			// The connection is released before the stream is closed. A close failure still
			// throws, even though all data and the recovery record are already on the server.
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			try{
				freadStream.close();
			}catch(IOException ISExcep){
				// An exception has occured while closing the source file,
				// return error.
				CPISGeneral.ErrorLog_MT(4,-6012,"ISAddDoc1_MT",
					"Exception occured while closing the file "+ FileName+" "+ISExcep.getMessage(),false,null,ISExcep);
				message = "ISAddDoc1_MT : Exception occured while closing the file "+ FileName+" "+ISExcep.getMessage();
				throw new JPISException(-6012, message);
			}
			
		}catch(Exception e){
			// This also catches every JPISException thrown above. The caller therefore always
			// receives -1000 with the inner message appended, and codes such as -6001, -7000 or an
			// SMS status appear only in the log.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISAddDoc1_MT/Exception",e.getMessage(),false,null,e);
			message = "ISAddDoc1_MT/Exception : "+e.getMessage();
			if(hRemoteSMS != null) ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			throw new JPISException(JtsCode,message);
		}catch(Error er){
			// Errors, such as a failed 634880-byte buffer allocation, are converted to the same
			// -1000 exception.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISAddDoc1_MT/Error",er.getMessage(),false,null,er);
			message = "ISAddDoc1_MT/Error : "+er.getMessage();
			if(hRemoteSMS != null) ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			throw new JPISException(JtsCode,message);
		}
	}
	
	/**
	 * Writes the header for VolBlockId to the image file under
	 * RemoteVolBlockInfo.m_strDefVolumePath, for Version "2.0" writes nothing, and returns.
	 * RepLogFlag and repLogFile go to the inner log calls; the outer handlers always pass false
	 * and null.
	 */
	public static void ISCreateIntermediateVolBlock1_MT(short VolumeId, 
														short RepSite, 
														JPISRecoverVolBlock RemoteVolBlockInfo,
														CSMSRqstr hRemoteSMS,
														String RemoteSiteAdd,
														short PortId,
														int VolBlockId,
														String Version,
														boolean RepLogFlag,
														RandomAccessFile repLogFile) throws JPISException
{
	
		CSMSRqstr 		LhRemoteSMS = null;
		String			message = null;
		// Set only when this method opened the connection itself. It guards every disconnect
		// except those in the outer handlers, so a caller's handle is left open on the normal
		// path.
		boolean 		SMSCloseConFlag = false;
	
		try{

		
		// Nonnegative short values always pass the upper bound, so in practice only negative port
		// numbers are rejected here.
		if (PortId < 0 || PortId > 65535)
		{		
			// Invalid port specified for SMS, return error.
			CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateIntermediateVolBlock1_MT",
				"Invalid PortId specified for SMS.",RepLogFlag,repLogFile);
			message = "Invalid PortId : "+PortId+" specified for SMS.";
			throw new JPISException(-6001,message);
		}

		// Check for appropriate parameters specified for connecting to SMS
		if (hRemoteSMS == null && RemoteSiteAdd == null)
		{			
			// Parameters to connect to SMS are not specified, return error.
			CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateIntermediateVolBlock1_MT",
				"Invalid Socket Handle or Connection parameters to connect to SMS.",RepLogFlag,repLogFile);
			// Past this check at least one is set. When hRemoteSMS is given it is used as is, and
			// RemoteSiteAdd and PortId are not used to connect.
			message = "Invalid Socket Handle or Connection parameters to connect to SMS.";
			throw new JPISException(-6001, message);
		}

		// Connect to the SMS servers on remote machine
		if (hRemoteSMS == null)
		{
			// Socket handle not passed. Connect to the site specified by
			// RemoteSiteAdd and PortId
			try
			{				
				
					LhRemoteSMS = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(LhRemoteSMS, RemoteSiteAdd, PortId,RepLogFlag,repLogFile);
					// The flag is set only after the connect call returns, so a failed connect
					// never triggers a disconnect guarded by it.
					SMSCloseConFlag = true;
				
			}catch(JPISException SMSExcep)
			{
				// Some error occured while connecting to SMS, return appropriate
				// error to the caller.
				LhRemoteSMS = null;
				
				// Clearing LhRemoteSMS keeps the outer handler from disconnecting a connection
				// that never opened. The rethrown code is still turned into -1000 there.
				int SMSCode = SMSExcep.m_nError;
				CPISGeneral.ErrorLog_MT(1,SMSCode,"ISCreateIntermediateVolBlock1_MT",SMSExcep.m_strMsg,RepLogFlag,repLogFile,SMSExcep);
				message = SMSExcep.m_strMsg;
				throw new JPISException(SMSCode,message);
			}			
		}
		else
			// Valid socket handle is passed in the parameters
			LhRemoteSMS = hRemoteSMS;

		// Figure out the name of the image file for volume. This will be used as
		// SMS path where the Image Files resides.
		JPDBString ImgFileName = new JPDBString();
		
		// Uses RepSite as the site, where ISAddDoc1_MT uses HomeSite, so the image file is named
		// for the replica site.
		if (!CPISGeneral.BuildImageFileName(VolumeId,
											 VolBlockId,
											 RepSite,(short)0,(short)0,Version,
											 ImgFileName))
		{			
			CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateIntermediateVolBlock1_MT",
						"Conversion failed while building Image File name",RepLogFlag,repLogFile);
			message = "Conversion failed while building Image File name";
			if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
			throw new JPISException(-6001,message);
		}

		// Extract the SMS label and SMS Path names from the parameter
		// RemoteVolBlockInfo.m_strDefVolumePath.
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		
		// The label and directory come from the block's default volume path rather than from a
		// separate path argument.
		int Stat = CPISGeneral.ProcessSMSPath(	RemoteVolBlockInfo.m_strDefVolumePath,
											SMSLabel,
											SMSFilePath);

		// Check if the SMS Label length is OK
		if (Stat != 0)
		{			
			CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateIntermediateVolBlock1_MT",
				"Invalid SMS label length",RepLogFlag,repLogFile);
			message = "Invalid SMS label length";
			if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
			throw new JPISException(-6001,message);
		}

		// Append the Image File name with the Path name.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		// Figure out the size of the Volume block header data to be written into
		// the file, depending on the Volume block version.
		short VolBlockHeader = 0;

		// Trimming lets " 3.5 " match. "3.0" expects 112 bytes and "3.5" or "4.0" expect 433. Any
		// other version keeps 0, so the length check below fails unless the conversion returns an
		// empty array. A null Version fails here and ends in the outer handler.
		if(Version.trim().equals("3.0")) VolBlockHeader = 112;
		else if(Version.trim().equals("3.5") ||
				Version.trim().equals("4.0"))
		{
			VolBlockHeader = 433;
		}

		// Process the data in Volume block version 2.0 differently than the data
		// from other Volume block file versions.
		if (!Version.trim().equals("2.0"))
		{
			

			// Prepare the Volume block header data to be written into the SMS file
			byte[] inData;
			
			// Only versions other than "2.0" get a header. For "2.0" the method returns with
			// nothing written and the connection state unchanged.
			try{
				
					{						
							// The returned bytes must match the length expected for Version
							// exactly before anything is written.
							inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo, Version);	
							if (Array.getLength(inData) != VolBlockHeader){
									// Recovery info data length did not match with the actual length
									// of data returned. Return error.						
								CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateIntermediateVolBlock1_MT",
								"Recovery info data not build properly",RepLogFlag,repLogFile);
								message = "Recovery info data not build properly";
								if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
								throw new JPISException(-6001,message);
							}
				}
			}catch(IOException ISExcep){
				
								
				CPISGeneral.ErrorLog_MT(3,-6012,"ISCreateIntermediateVolBlock1_MT",
					"Exception occured while building recovery info data "+ ISExcep.getMessage(),RepLogFlag,repLogFile,ISExcep);
				message = "Exception occured while building recovery info data "+ ISExcep.getMessage();
				if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
				throw new JPISException(-6012,message);
			}

			// Prepare a SMS file structure and write the header data into the 
			// SMS file.
			CSMSFileStruct SMSImgFile = new CSMSFileStruct();
			// The header is written with the open mode 65536 and the values 0 and VolBlockHeader.
			// On status 80 only m_nOpenMode changes, and the same struct and bytes are sent again.
			SMSImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,65536,0,VolBlockHeader);

			int SMSStat = LhRemoteSMS.WriteFile(SMSImgFile, inData);

			if (SMSStat != 0){
				// Some error occured during WriteFile operation. Based on the error
				// result of the operation, take further action
				switch (SMSStat){					

					// Only status 80 gets a second attempt, with open mode 196609; a failure of
					// that retry is final. Every other nonzero status fails at once through the
					// default branch.
					case 80:
						// The SMS file specified in the write operation already exist in
						// SMS. So open file in another mode and write again.

						SMSImgFile.m_nOpenMode = 196609;

						SMSStat = LhRemoteSMS.WriteFile(SMSImgFile,inData);
						
						if (SMSStat != 0)
						{
							// The Write operation returned some error, so clean up and 
							// return error to the caller.
							String mess = new String(LhRemoteSMS.m_errStr);							
							CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCreateIntermediateVolBlock1_MT/WriteFile",mess,RepLogFlag,repLogFile);
							if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
							message = mess;
							throw new JPISException(SMSStat,message);
						}
						break;

					default:
						String mess = new String(LhRemoteSMS.m_errStr);						
						CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCreateIntermediateVolBlock1_MT/WriteFile",mess,RepLogFlag,repLogFile);
						if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
						message = mess;
						throw new JPISException(SMSStat,message);
				}
			}// if (SMSStat != 0)			

			// A connection this method opened is closed on success, while a handle passed in by
			// the caller stays open for further calls.
			if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
			
		}//if (!Version.trim().equals("2.0"))
		
		}catch(Exception e){
				// LhRemoteSMS also holds the caller's handle when one was passed, so these
				// handlers disconnect the caller's connection too. All inner codes become -1000,
				// as in ISAddDoc1_MT.
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISCreateIntermediateVolBlock1_MT/Exception",e.getMessage(),false,null,e);
				message = "ISCreateIntermediateVolBlock1_MT/Exception : "+e.getMessage();
				if(LhRemoteSMS != null) 
							ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,false,null);
				throw new JPISException(JtsCode, message);
			}catch(Error er){
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISCreateIntermediateVolBlock1_MT/Error",er.getMessage(),false,null,er);
				message = "ISCreateIntermediateVolBlock1_MT/Error : "+er.getMessage();
				if(LhRemoteSMS != null) 
							ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,false,null);
				throw new JPISException(JtsCode, message);
			}
}
}
