/*
 * Copies a byte range of a stored document into a local file. SMSType selects the source: the
 * native SMS requester for most types, Amazon S3 for type 2, or HCP for type 3. The method first
 * builds the stored file name with CPISGeneral.BuildImageFileName and ProcessSMSPath, then either
 * connects through CSMSRqstr and reads fixed 634880-byte chunks by offset, or fetches one object
 * through a client supplied by CImageServer and streams it out. Failures are logged through
 * CPISGeneral.ErrorLog_MT and raised as JPISException, and the output file is closed on each exit
 * path. Timestamps collected along the way are logged when CImageServer.ISPACKTIMELOG is set.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;
import ISPack.hcp.HCPObject;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3Object;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

/**
 * The class declares no fields, so the static method below keeps all its working state in locals
 * and shares nothing between calls except what CImageServer hands out.
 */
public class CPISIOInterface implements JPISErrors,JPISConstants, SMSfOpenMode
{
	//Gets doc from remote SMS site and puts it in local file.
	protected static void ISGetRemoteDocInFile_MT(JPISIsIndex IsIndex,short RemoteSiteId, String RemoteSiteAdd, short RemotePortId,int RemoteVolBlockId,
			      String RemoteVolBlockPath,int ReadSize,int DocOffset, String FileName, short OldVolumeId,short DiskId, String Version,String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr)throws JPISException
	{
			
			// These mark phase boundaries, and the time log prints their differences. For the SMS
			// branch the phases are name building, file setup and connect, full-chunk reads, the
			// tail read, and close/disconnect. In the S3/HCP branch, time3 follows the client
			// lookup, time4 the object fetch, time5 the file open and time6 the copy. Any phase
			// not reached stays 0.
			long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
			time1=System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
	       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After entering ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
			// Created before the try so both outer catch blocks can pass it to
			// ISDisconnectFromRemoteSMS_MT; a connection is only opened on it in the SMS branch.
			CSMSRqstr		hRemoteSMS=new CSMSRqstr();
			// Shared by both branches: the SMS branch closes it by hand on every exit, while the
			// S3/HCP branch closes it in its finally block.
			FileOutputStream fwriteStream=null;
			String message = null;

			try
			{
				// BuildImageFileName fills ImgFileName.value; a false return ends the call with
				// -6001 before any connection or local file exists.
				JPDBString ImgFileName = new JPDBString();
				//Build file name for the SMS Site.
				if(CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, RemoteVolBlockId,RemoteSiteId, OldVolumeId, DiskId, Version, ImgFileName) == false)
				{
					CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT",
							"Conversion failed while building Image File name", false, null);
					message = "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
					throw new JPISException(-6001, message);
				}
				//Get the Sms label and it's file path.
				JPDBString SMSLabel = new JPDBString();
				JPDBString SMSFilePath = new JPDBString();
				// ProcessSMSPath splits RemoteVolBlockPath into a label and a directory path,
				// returned through the two JPDBString holders. A nonzero status also yields -6001,
				// so the two early failures differ only in their messages.
				int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath, SMSLabel, SMSFilePath);
				if(Stat != 0)
				{
					CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT",
							"Invalid SMS label length", false, null);
					message = "ISGetRemoteDocInFile_MT : Invalid SMS label length";
					throw new JPISException(-6001, message);
				}
				time2=System.currentTimeMillis();
				// The image name is appended straight onto the directory part, so
				// SMSFilePath.value now names the whole stored file; both branches below rely on
				// this combined value.
				SMSFilePath.value=SMSFilePath.value.concat(ImgFileName.value);

				
				// SMS types 2 (Amazon S3) and 3 (HCP) are read through their own clients.
				if(SMSType != 2 && SMSType != 3)
				{
					// Every SMSType other than 2 and 3 takes this path. The file struct gets the
					// combined path, the label and the open-mode value passed to
					// SetFileAttributes.
					CSMSFileStruct	SMSFile=new CSMSFileStruct();

					//FileRead operation needs to specify path of SMS file.
					
					SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);
					
					time3=System.currentTimeMillis();
					//For reading a file when it is archived at some remote SMS site connection has to be established.
					if(CImageServer.DebugLog.isDebugEnabled())
			       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
					// ReadFile needs an open connection, so from here on every failure path in
					// this branch calls ISDisconnectFromRemoteSMS_MT before throwing.
					ISConnectToRemoteSMS_MT(hRemoteSMS,RemoteSiteAdd,RemotePortId,false,null);
					//Open stream for file to write the object.
					try
					{
						// The local file is created, or truncated if it exists, only after
						// connecting. FileOutputStream signals failure with FileNotFoundException,
						// an IOException, which is reported as -6012 with the trimmed file name.
						fwriteStream = new FileOutputStream(FileName);
					}
					catch(IOException e)
					{
						CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", 
								"Exception occured while creating the file : "+FileName.trim()+" "+ e.getMessage(),false,null,e);
						message = "ISGetRemoteDocInFile_MT : Exception occured while creating the file : "+FileName.trim()+" "+e.getMessage();
						throw new JPISException(-6012,message);
					}
					time4=System.currentTimeMillis();
					//Read doc (634880 bytes at a time) from the remote site in the local file.
					if(CImageServer.DebugLog.isDebugEnabled())
			       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
	
					// Reads whole chunks while at least 634880 bytes remain. With ReadSize
					// 1,500,000 and DocOffset 0, two passes read offsets 0 and 634880, leaving
					// ReadSize 230,240 and DocOffset 1,269,760 for the tail block below.
					while(ReadSize >= 634880)
					{
						// A fresh buffer is made on each pass; because it is allocated outside the
						// try below, an OutOfMemoryError here goes to the outer catch(Error)
						// instead of the -6018 handler.
						byte[] outData = new byte[634880];
						// The struct's offset and size tell ReadFile which byte range to fetch;
						// both are set again each pass because DocOffset moves forward.
						SMSFile.m_nOffset=DocOffset;
						SMSFile.m_nSize=634880;
						try
						{
							
							if(CImageServer.DebugLog.isDebugEnabled())
					       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							// A nonzero status is the requester's failure code. Its m_errStr text
							// is captured before disconnecting, and the status itself becomes the
							// JPISException code.
							int SMSStat=hRemoteSMS.ReadFile(SMSFile, outData);
							if(SMSStat !=0)
							{
								if(CImageServer.DebugLog.isDebugEnabled())
						       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
								String mess = new String(hRemoteSMS.m_errStr);
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
								CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess,false,null);
								try
								{
									fwriteStream.close();
								}
								catch(IOException ios){}
								message = "ISGetRemoteDocInFile_MT : "+ mess;
								throw new JPISException(SMSStat,message);
							}
							else
							{
								if(CImageServer.DebugLog.isDebugEnabled())
						       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");

							}
						}
						catch (java.lang.OutOfMemoryError ISExcep)
		     			{
							
							if(CImageServer.DebugLog.isDebugEnabled())
					       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", 
									"Not enough memory available while reading doc from RemoteSite",false,null,ISExcep);
							try
							{
								if(fwriteStream!=null)
									fwriteStream.close();
							}
							catch(IOException ise){}
							message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
							throw new JPISException(-6018, message);
						}
						try
						{
							// The whole 634880-byte buffer is written, as no byte count comes back
							// from ReadFile. DocOffset and ReadSize advance only after the write
							// and flush succeed.
							fwriteStream.write(outData, 0, Array.getLength(outData));
							fwriteStream.flush();
							DocOffset=DocOffset+634880;
							ReadSize=ReadSize-634880;						
						}
						catch(java.io.IOException ISExcep)
						{
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", 
									"Exception occured while writing to the file : "+FileName.trim()+" "+ ISExcep.getMessage(),false,null,ISExcep);
							try
							{
								fwriteStream.close();
							}
							catch(IOException ios){}
							message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
							throw new JPISException(-6012,message);
						}
						catch (OutOfMemoryError ISExcep)
		     			{
							
							// Running out of memory while writing is also reported as -6018; only
							// the message separates it from the read-side case above.
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", 
									"Not enough memory available while preparing doc on local disk",false,null,ISExcep);
							try
							{
								fwriteStream.close();
							}
							catch(IOException ise){}
							message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
							throw new JPISException(-6018, message);
						}

					}
					time5=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled())
			       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile last chunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
					// Reads the remainder when 0 < ReadSize < 634880. An exact multiple such as
					// 1,269,760 ends the loop at 0 and skips this block; a ReadSize of 0 or less
					// from the start leaves an empty local file.
					if(ReadSize >0  && ReadSize < 634880)
					{
						// The buffer is sized to the exact remainder, 230,240 bytes in the example
						// above, so the final write adds just those bytes.
						byte []outData = new byte[ReadSize];
						SMSFile.m_nOffset=DocOffset;
						SMSFile.m_nSize=ReadSize;
						try
						{
							int SMSStat=hRemoteSMS.ReadFile(SMSFile, outData);
							if(SMSStat !=0)
							{
								if(CImageServer.DebugLog.isDebugEnabled())
						       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
	
								String mess = new String(hRemoteSMS.m_errStr);
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
								CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess,false,null);
								// This close has no try of its own. An IOException from it is
								// caught by the IOException handler below, which logs it as a
								// close failure with -6012.
								fwriteStream.close();
								message = "ISGetRemoteDocInFile_MT :"+ mess;
								throw new JPISException(SMSStat, message);
							}
							else
							{
								if(CImageServer.DebugLog.isDebugEnabled())
						       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
	
							}
						}
						catch (java.lang.OutOfMemoryError ISExcep)
		     			{
							
							if(CImageServer.DebugLog.isDebugEnabled())
					       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", 
									"Not enough memory available while reading last chunk from SMS",false,null,ISExcep);
							try
							{
								fwriteStream.close();
							}
							catch(IOException exp){}
							message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
							throw new JPISException(-6018, message);
						}
						catch(IOException e)
						{
							
							if(CImageServer.DebugLog.isDebugEnabled())
					       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = IOException in ReadFile lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", 
									"Exception occured while closing the file "+FileName+" "+ e.getMessage(),false,null,e);
							try
							{
								fwriteStream.close();
							}
							catch(IOException expt){}
							message = "ISGetRemoteDocInFile_MT : Exception occured while closing the file "+FileName+" "+ e.getMessage();
							throw new JPISException(-6012,message);
						}
	
						try
						{
							// The tail chunk is written and flushed the same way as full chunks,
							// with the same -6012 and -6018 handling.
							fwriteStream.write(outData, 0, Array.getLength(outData));
							fwriteStream.flush();
						}
						catch(java.io.IOException ISExcep)
						{
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", 
									"Exception occured while writing to the file : "+FileName.trim()+" "+ ISExcep.getMessage(),false,null,ISExcep);
							try
							{
								fwriteStream.close();
							}
							catch(IOException exptn){}
							message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
							throw new JPISException(-6012,message);
						}
						catch (OutOfMemoryError ISExcep)
		     			{
							
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", 
									"Not enough memory available while preparing doc on local disk",false,null,ISExcep);
							try
							{
								fwriteStream.close();
							}
							catch(IOException ise){}
							message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
							throw new JPISException(-6018, message);
						}
					}
					time6=System.currentTimeMillis();
					
					if(CImageServer.DebugLog.isDebugEnabled())
			       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISDisconnectFromRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
					try
					{
						// On success the file is closed before disconnecting; a close failure is
						// ignored here, so the caller still sees success.
						fwriteStream.close();
					}
					catch(IOException ise){}
					//Disconnect from server.
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					
					endtime=System.currentTimeMillis();
					// DocOffset has already been advanced by the loop, so the log shows the offset
					// of the last full chunk's end. Starting at 0 with 1,500,000 bytes, it reports
					// 1,269,760.
					if(CImageServer.ISPACKTIMELOG)
					{
						String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId+
												" in ISGetRemoteDocInFile_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)
																		+"\t"+(time6-time5)+"\t"+(endtime -time6)+"\tTotal Time :: "+(endtime -time1);
						CPISGeneral.ErrorLog_MT(0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
					}
					if(CImageServer.DebugLog.isDebugEnabled())
			       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before returning from ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
				}
				else 
				{
					// ---------------------------------------------------
					// Steps for the code below :
					// ---------------------------------------------------
					// 1) Split SMSLabel into the S3 bucket / HCP namespace and the folder, and build the file name.
					// 2) Get AmazonS3 object/HCP Client object from CImageServer.
					// 3) AmazonS3 : Fetch object from Amazon S3 using files key and folder path, after fetching S3Object, get an InputStream from it, which is used to 
					//    read from a stream of bytes. 
					//    HCP : Fetch object from HCP using the namespace and file name, after fetching HCPobject, get an InputStream from it, which is used to 
					//    read from a stream of bytes.
					// 4) Open stream for file to write the object.
					// 5) Read up to 634880 bytes at a time from the stream and write into the fileStream
					// 6) Close the stream and file
					//------------------------------------------------------------------------------------------------------------------------------------------------
					
					String smsName = null;					// HCP Namespace or S3 BucketName
					String folderName = null;				// HCP Folder or S3 Folder 
					// Only the first colon splits the label: "bucketA:docs" gives smsName
					// "bucketA" and folder "docs", "a:b:c" gives "a" and "b:c", and a label
					// without a colon gives an empty folder.
					int pos = SMSLabel.value.indexOf(":", 0);
					if (pos == -1)							// SMSLabel does not have folderName
					{
						smsName = SMSLabel.value;
						folderName = "";
					}
					else									// SMSLabel is "name:folder"
					{
						smsName = SMSLabel.value.substring(0, pos);
						folderName = SMSLabel.value.substring(pos+1);
					}
					
					// Built from the cabinet, the combined stored path and the starting offset,
					// joined by underscores, so each offset of the same stored file maps to its
					// own object name.
					String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + DocOffset;		// AmazonS3 ObjectKey or HCP file name
					InputStream instream = null;		// Stream containing the data read from the document.
					// Note : closing this stream releases all system resources associated with it.
		
					try 
					{
						if (SMSType == 2)		// Get the Amazon S3 client 
						{
							// The S3 client comes from CImageServer, looked up by cabinet and site
							// with the JtsImgSrvr passed in; this method does not create it.
							AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, RemoteSiteId, JtsIsrvr);
							// The object is then requested from bucket smsName under key
							// folderName + "/" + strFileName, so an empty folder gives a key that
							// begins with "/".
							time3=System.currentTimeMillis();
						
							// Getting the document object from Amazon S3 
							S3Object object = objS3.getObject(smsName, (folderName + "/" + strFileName)); // S3Object
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							instream = object.getObjectContent(); // Stream containing the data read from the document.
						}
						else				// HCP
						{
							// HCP is addressed by namespace and strFileName only; the folder part
							// of the label is not used on this path.
							HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, RemoteSiteId, JtsIsrvr);
							time3=System.currentTimeMillis();
						
							// Getting the document object from HCP 
							HCPObject object = hcpClient.getObject(smsName, strFileName);
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							instream = object.getObjectContent(); // Stream containing the data read from the document.
						}
						
						// The local file is opened only after the object has been fetched, so a
						// failed fetch leaves no new or truncated local file.
						time4=System.currentTimeMillis();
						
						//Opens stream for writing document into the file. fwriteStream is filestream.
						fwriteStream = new FileOutputStream(FileName); 
						
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before reading from Amazon S3 or HCP stream:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						time5=System.currentTimeMillis();
						
						// ----------------------------------------------------------------------------------------------------------
						// Read the document of size(ReadSize) from InputStream(instream) into a local file in chunks(chkSize).
						// chkSize is 634880, or the remaining byte count once fewer bytes than that are left.
						// -----------------------------------------------------------------------------------------------------------
						int BytesToBeRead = ReadSize; 
						// chkSize only shrinks, and it shrinks once fewer than 634880 bytes
						// remain. Until then each read asks for a full buffer.
						int chkSize = 634880;
						int bytesRead = 0;
						
						byte[] outData;
						// The buffer holds min(ReadSize, 634880) bytes. With ReadSize 0 it is
						// empty, the loop is skipped and an empty file is written. A negative
						// ReadSize throws NegativeArraySizeException, which reaches the outer
						// catch.
						if(ReadSize < 634880)	
							outData = new byte[ReadSize]; 
						else 
							outData = new byte[634880];

						// A read may return fewer bytes than requested, so the loop runs until the
						// total is reached. With ReadSize 700,000, a first read of 400,000 leaves
						// 300,000, and the next read asks for exactly 300,000.
						while ( BytesToBeRead > 0 ) 
						{
							// Determine how many bytes to copy in an iteration
							if ( 634880 > BytesToBeRead )
								chkSize = BytesToBeRead;
							
							// Read no of bytes specified by chkSize into the byte array outData from InputStream instream,starting at 
							// offset 0 in the byte array.
							int actualBytesReadFromTheFile = 0;
							// Each read fills from index 0 because the previous chunk has already
							// been written to the file.
							actualBytesReadFromTheFile = instream.read(outData,0, chkSize);
							
							// If return value is -1, end of file is encountered.
							if( actualBytesReadFromTheFile == -1 ) 
							{
								// End of stream before ReadSize bytes means the object is shorter
								// than expected; this is logged and thrown as -6012.
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, 
										"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " Read not completed : " , false, null, null);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Read not completed : ";
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+" :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								throw new JPISException(-6012, message);                        
							} 
							
							// If return value is 0, no bytes were read from input stream
							if( actualBytesReadFromTheFile == 0 ) 
							{
								// A zero-byte read is logged and the loop goes round again with
								// the same counts; nothing is written or counted.
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
										"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " File Read returned 0 bytes : " , false, null, null);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : File Read returned 0 bytes : ";
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+" :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								continue;
							}         
							
							//write the chunk of data read from the file to fwriteStream (the filestream).
							fwriteStream.write(outData,0,actualBytesReadFromTheFile);
							// BytesToBeRead and bytesRead move together, so their sum stays equal
							// to ReadSize throughout the loop.
							BytesToBeRead -= actualBytesReadFromTheFile;
							bytesRead += actualBytesReadFromTheFile;
						}
						
						// Checks that the bytes copied equal ReadSize before the file is flushed.
						// On a mismatch, the code from getSMSTypeErrorCode is thrown.
						if(bytesRead != ReadSize)
						{
							CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
									"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " Read not completed : " , false, null, null);
							message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Read not completed : ";
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+" :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							throw new JPISException(getSMSTypeErrorCode(SMSType), message);
						}
						
						// The filestream is only flushed here; it is closed in the finally block below.
						fwriteStream.flush();		
						
						// time6 closes the copy phase; the remaining time up to endtime is
						// measured in the finally block.
						time6=System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After reading from Amazon S3 or HCP stream:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
					}
					catch (FileNotFoundException e) 
					{
						// This is raised by FileOutputStream when the local file can't be created.
						// It is logged with -6004 and thrown with the SMS-type code, and it must
						// stay ahead of the IOException catch because it is a subclass.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004,
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP" , "Exception occurred while fetching document from Amazon S3 or HCP : "
								+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Exception occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(getSMSTypeErrorCode(SMSType), message);
					}
					catch (java.io.IOException e) 
					{
						// Covers read, write and flush failures on either stream; logged and
						// thrown with -6012.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP" , " IOException occurred while fetching document from Amazon S3 or HCP : "
								+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : IOException occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(-6012, message);
					}
					catch (OutOfMemoryError e) 
					{
						// Logged with -6018 but thrown with -6012, so callers see the same code as
						// for an I/O failure.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6018, 
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", 
								" OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(-6012, message);
					} 
					catch (AmazonServiceException e) 
					{
						// AmazonServiceException extends AmazonClientException, so it has to be
						// caught first. Both are reported with the code from getSMSTypeErrorCode.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), 
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", 
								" AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(getSMSTypeErrorCode(SMSType), message);
					}
					catch (AmazonClientException e) 
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), 
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", 
								" AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(getSMSTypeErrorCode(SMSType), message);
					}
					catch (HCPException e) 
					{
						// Failures from the HCP client surface here and are reported with the
						// SMS-type code, like the S3 cases.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), 
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", 
								" HCPException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : HCPException occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(getSMSTypeErrorCode(SMSType), message);
					}
					finally
					{
						// Closing the stream and the file.
						// Both streams are closed here so that they are always closed, on success or failure.
						if(instream != null){
							// Java closes the streams here on every exit. An IOException from
							// either close leaves the finally block, replaces any exception
							// already in flight, and is handled by the outer catch.
							instream.close();}
						if(fwriteStream!=null){
							fwriteStream.close();}
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = before leaving the finally block :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						//NOTE: This part must happen irrespective of throw or no-throw within the 'try' block.
						endtime=System.currentTimeMillis();
						
						// Because this sits in the finally block, the time log is written on
						// failure as well as success, with unreached phases still 0.
						if(CImageServer.ISPACKTIMELOG)
						{
							String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId+
							" in ISGetRemoteDocInFile_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)
							+"\t"+(time6-time5)+"\t"+(endtime -time6)+"\tTotal Time :: "+(endtime -time1);
						
							CPISGeneral.ErrorLog_MT(0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
						}
						
					}
				}
			}
			catch(Exception e)
			{
				// Any Exception leaving the try is logged and rethrown as a JPISException with
				// -1000 and its message prefixed; the SMS connection is dropped before throwing.
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetRemoteDocInFile_MT/Exception", e.getMessage(),
						false, null, e);
				message = "ISGetRemoteDocInFile_MT/Exception : "+e.getMessage();
				if (hRemoteSMS != null)
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(JtsCode, message);
			}
			catch(Error er)
			{
				// Errors that escape the inner handlers, such as an OutOfMemoryError raised
				// outside them, get the same -1000 treatment and disconnect.
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetRemoteDocInFile_MT/Error", er.getMessage(),
						false, null, er);
				message = "ISGetRemoteDocInFile_MT/Error : "+er.getMessage();
				if (hRemoteSMS != null)
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(JtsCode, message);
			}
		}
}
