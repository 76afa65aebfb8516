/*
 * Copies part of an image file inside an SMS volume block into a local file, for the local site
 * and for a remote site. Each method builds the image file name and splits the block path into an
 * SMS label and a directory path, then joins them into the SMS file to read. It then reads from
 * DocOffset in 634880-byte chunks, plus one shorter final chunk, through the given CSMSRqstr and
 * writes each chunk to the output file in order. Every failure is logged through
 * CPISGeneral.ErrorLog_MT and then thrown as a JPISException. When CImageServer.ISPACKTIMELOG is
 * set, the time spent in each phase is logged at the end.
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;

/**
 * Declares only static methods, so no state is shared between calls; each call owns its own
 * stream, buffers and SMSFile descriptor.
 */
public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
 {

			/**
			 * Reads ReadSize bytes starting at DocOffset from the image file of VolBlockId through
			 * hRemoteSMSSrc and writes them to FileName. RepLogFlag and repLogFile are passed to
			 * every error log call in the inner steps. ReadSize and DocOffset are primitive
			 * copies, so advancing them here leaves the caller's values unchanged.
			 */
			protected static void ISGetDocInFile_MT(JPISIsIndex IsIndex, short ClientSite,int VolBlockId, String VolBlockPath,
													int ReadSize, int DocOffset,String FileName,
													short OldVolumeId, short DiskId, String Version,
													CSMSRqstr hRemoteSMSSrc,
													boolean RepLogFlag, RandomAccessFile repLogFile
													)throws JPISException
		{	long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
			// time1 to time4 and endtime mark the phase boundaries that the timing line at the end
			// reports.
			if(CImageServer.ISPACKTIMELOG){
				time1=System.currentTimeMillis();
				}
			String message=null;

			// Filled in by BuildImageFileName; a false return stops the copy before any local file
			// is created.
			JPDBString ImgFileName = new JPDBString();
			try{
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId,ClientSite,
												OldVolumeId, DiskId, Version, ImgFileName))
				{ CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Conversion failed while building Image File name",RepLogFlag,repLogFile);
				  message = "Conversion failed while building Image File name";
				  throw new JPISException(-6001, message);
				}

			//Split the volume block path into SMS label and file path
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			// A non-zero status also stops the copy before the local file is opened, so no empty
			// output file is left behind.
			int Stat=CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel, SMSFilePath);
			if(Stat!=0)
				{ CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Invalid SMS label length",RepLogFlag,repLogFile);
				  message = "Invalid SMS label length";
				  throw new JPISException(-6001, message);
				}
			if(CImageServer.ISPACKTIMELOG)
				time2=System.currentTimeMillis();
			// The SMS path is the directory part from ProcessSMSPath followed directly by the
			// image file name; no separator is added here.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value) ;
			CSMSFileStruct SMSFile = new CSMSFileStruct();
			// 196610 is passed unchanged as the open mode of the SMS file.
			SMSFile.SetFileAttributes(SMSFilePath.value,  SMSLabel.value, 196610);
			FileOutputStream fwriteStream = null;
			// FileOutputStream truncates an existing file, so a repeated call starts from an empty
			// file and never appends.
			try { fwriteStream = new FileOutputStream(new File(FileName));  }
			catch(IOException e)
			 { CPISGeneral.ErrorLog_MT(4,-6012,"ISGetDocInFile_MT","Exception occured while creating the file : " + FileName.trim() + ". " + e.getMessage(),RepLogFlag,repLogFile,e);
				message = "Exception occured while creating the file : " + FileName.trim() + ". " + e.getMessage();
				throw new JPISException(-6012,message);
			 }
			if(CImageServer.ISPACKTIMELOG)
				time3=System.currentTimeMillis();
			// Worked example: ReadSize 1500000 runs this loop twice, copying 1269760 bytes, and
			// leaves 230240 bytes for the final step below.
			while ( ReadSize >=634880 )
				{ byte [ ] outData = new byte[ 634880 ];
				  // The read window is reset on the shared SMSFile before every read, so offset
				  // and size always describe the current chunk.
				  SMSFile.m_nOffset = DocOffset ;
				  SMSFile.m_nSize = 634880 ;
				  try {
					// A non-zero return is a read failure whose text is taken from m_errStr. The
					// stream is closed before throwing so the local file handle is released.
					if(hRemoteSMSSrc.ReadFile(SMSFile,outData) != 0 )
						 { CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","ReadFile"+hRemoteSMSSrc.m_errStr,RepLogFlag,repLogFile);
						   message = hRemoteSMSSrc.m_errStr;
						   fwriteStream.close();
						   throw new JPISException(-6001,message);
						 }
					} catch ( OutOfMemoryError ISExcep ) {CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Not enough memory available while reading doc from SMS",RepLogFlag,repLogFile,ISExcep);
														   try{if(fwriteStream != null) fwriteStream.close() ;} catch(IOException e){}
														   message ="Not enough memory available while reading doc from SMS";
														   throw new JPISException(-6001, message);
														   } catch ( IOException e ) {CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Exception while closing the file. " + e.getMessage(),RepLogFlag,repLogFile,e);
														   try{if(fwriteStream != null) fwriteStream.close() ;} catch(IOException excep){}
														   message ="Exception while closing the file. " + e.getMessage();
														   throw new JPISException(-6001, message);
														   }
					try {
						// Array.getLength(outData) is the buffer length, 634880 here, so the whole
						// chunk is written.
						fwriteStream.write(outData, 0, Array.getLength(outData));
						fwriteStream.flush() ;
						// Offset and remaining size advance only after a successful write, so the
						// next read starts right after the bytes already stored.
						DocOffset = DocOffset + 634880 ;
					     ReadSize = ReadSize - 634880 ;
				}	catch(IOException ISExcep)								{ CPISGeneral.ErrorLog_MT(4,-6012,"ISGetDocInFile_MT",
																				  "Exception occured while writing to the file : " + FileName.trim() + ". " + ISExcep.getMessage(),RepLogFlag,repLogFile,ISExcep);
																				  try{fwriteStream.close();}catch(IOException e){}
																				  message = "Exception occured while writing to the file : " + FileName.trim() + ". " + ISExcep.getMessage();
																				  throw new JPISException(-6012,message);
																				  }
					catch ( OutOfMemoryError ISExcep ){ CPISGeneral.ErrorLog_MT(3,-6018,"ISGetDocInFile_MT","Not enough memory available while preparing doc on local disk",RepLogFlag,repLogFile,ISExcep);
														try{ fwriteStream.close(); } catch(IOException e){}
														message = "Not enough memory available while preparing doc on local disk. ";
														throw new JPISException(-6018,message);
														}
				}
			if(CImageServer.ISPACKTIMELOG)
				time4=System.currentTimeMillis();
			// Skipped when the remainder is zero, as for an exact multiple of 634880, or when
			// ReadSize started at zero or below. In those cases the file holds only the full
			// chunks, or is left empty.
			if ( ReadSize > 0 && ReadSize < 634880 )
				{ byte [ ] outData = new byte[ ReadSize ];
				  SMSFile.m_nOffset = DocOffset ;
				  SMSFile.m_nSize = ReadSize ;
				  try {
					if( hRemoteSMSSrc.ReadFile(SMSFile,outData) != 0 )
						 { CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","ReadFile"+hRemoteSMSSrc.m_errStr,RepLogFlag,repLogFile);
						   message = hRemoteSMSSrc.m_errStr;
						   fwriteStream.close();
						   throw new JPISException(-6001,message);
						 }
					   }
					catch ( OutOfMemoryError ISExcep ) {CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Not enough memory available while reading last chunk from SMS",RepLogFlag,repLogFile,ISExcep);
														 try{ if(fwriteStream != null) fwriteStream.close(); } catch(IOException e){}
														 message ="Not enough memory available while reading last chunk from SMS";
														 throw new JPISException(-6001, message);
														 }
					catch ( IOException e){CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Exception occured while closing the file. " + e.getMessage(),RepLogFlag,repLogFile,e);
														 try{ if(fwriteStream != null) fwriteStream.close(); } catch(IOException excep){}
														 message ="Exception occured while closing the file. " + e.getMessage();
														 throw new JPISException(-6001, message);
														 }
					try	{ 	fwriteStream.write(outData,0,Array.getLength(outData));
						  	fwriteStream.flush() ;
						 	// Closing here ends the file after the last chunk; the second close
						 	// below then has no further effect on a closed FileOutputStream.
						 	fwriteStream.close() ;
					}	catch(IOException ISExcep) {CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Exception while writing to the file. " + ISExcep.getMessage(),RepLogFlag,repLogFile,ISExcep);
												try{ if(fwriteStream != null) fwriteStream.close(); } catch(IOException e){}
												message ="Exception while writing to the file. " + ISExcep.getMessage();
												throw new JPISException(-6001, message);
												}
					catch ( OutOfMemoryError ISExcep ) {CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Not enough memory available while preparing doc on local disk",RepLogFlag,repLogFile,ISExcep);
														 try{ if(fwriteStream != null) fwriteStream.close(); }catch(IOException e){}
														 message = "Not enough memory available while preparing doc on local disk";
														 throw new JPISException(-6001,message);
														 }
				}
			//close the file also when no last partial chunk was written
			try{ fwriteStream.close(); } catch(IOException e){}
			if(CImageServer.ISPACKTIMELOG){
			endtime=System.currentTimeMillis();
			String TimeMessage="";
			// Tab-separated durations in order: name and path setup, opening the local file, the
			// full-chunk loop, then the last chunk with the close, followed by the total.
			TimeMessage="Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+VolBlockId+ " in ISGetDocInFile_MT"+"\t\t" +
			  		(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(endtime-time4)+"\t"+"Total Time :: "+(endtime-time1);
			// Timing lines use level 0 and code 0 and are not passed to repLogFile.
			CPISGeneral.ErrorLog_MT(0, 0, "ISGetDocInFile_MT",TimeMessage,false,(RandomAccessFile)null);
			}
			 return ;
		}
		 catch ( Exception e ) { int JtsCode = -1000 ;
								 CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISGetDocInFile_MT/Exception",e.getMessage(),false,(RandomAccessFile)null,e);
								 message = "ISGetDocInFile_MT/Exception : " + e.getMessage();
								 throw new JPISException(JtsCode,message);
								}
		 catch ( Error er ) { int JtsCode = -1000 ;
							  CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISGetDocInFile_MT/Error",er.getMessage(),false,(RandomAccessFile)null,er);
							  message = "ISGetDocInFile_MT/Error : " + er.getMessage();
							  throw new JPISException(JtsCode,message);
							 }
		}

	/*
	* Called to get a Remote doc on a local file.
	*******************************************************************************
	*/
	protected static void ISGetRemoteDocInFile_MT(JPISIsIndex IsIndex, short RemoteSiteId, int RemoteVolBlockId,
													String RemoteVolBlockPath, int ReadSize, int DocOffset,String FileName,
													short OldVolumeId, short DiskId, String Version,
													CSMSRqstr hRemoteSMS
													)throws JPISException
		{
			// Same chunked copy as ISGetDocInFile_MT, but nothing goes to a replication log and
			// every message starts with the method name. A failed SMS read is thrown with the
			// status that ReadFile returned, not -6001.
			long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
			if(CImageServer.ISPACKTIMELOG){
				time1=System.currentTimeMillis();
				}
			FileOutputStream fwriteStream =null;
			String message=null;

			JPDBString ImgFileName = new JPDBString();
			try{
			// RemoteSiteId and RemoteVolBlockId take the places that ISGetDocInFile_MT fills with
			// ClientSite and VolBlockId.
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, RemoteVolBlockId, RemoteSiteId, OldVolumeId, DiskId, Version, ImgFileName))
			  { CPISGeneral.ErrorLog_MT(3,-6001,"ISGetRemoteDocInFile_MT","Conversion failed while building Image File name",false,(RandomAccessFile)null);
				message = "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001, message);
			  }

			//Split the volume block path into SMS label and file path
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat=CPISGeneral.ProcessSMSPath(RemoteVolBlockPath,SMSLabel, SMSFilePath);
			if(Stat!=0)
				{ CPISGeneral.ErrorLog_MT(3,-6001,"ISGetRemoteDocInFile_MT","Invalid SMS label length",false,(RandomAccessFile)null);
				  message = "ISGetRemoteDocInFile_MT : Invalid SMS label length";
				  throw new JPISException(-6001, message);
				}

			if(CImageServer.ISPACKTIMELOG)
				time2 = System.currentTimeMillis();
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value) ;
			CSMSFileStruct SMSFile = new CSMSFileStruct();
			SMSFile.SetFileAttributes(SMSFilePath.value,  SMSLabel.value, 196610);


			// Opened from the path string; like the local variant it truncates any existing file.
			try { fwriteStream = new FileOutputStream(FileName);  }
			catch(IOException e)
			 { CPISGeneral.ErrorLog_MT(4,-6012,"ISGetRemoteDocInFile_MT","Exception occured while creating the file : " + FileName.trim() + ". " + e.getMessage(),false,(RandomAccessFile)null,e);
				message = "ISGetRemoteDocInFile_MT : Exception occured while creating the file : " + FileName.trim() + ". " + e.getMessage();
				throw new JPISException(-6012,message);
			 }
			 if(CImageServer.ISPACKTIMELOG)
			 	time3 = System.currentTimeMillis() ;
			while ( ReadSize >=634880 )
				{ byte [ ] outData = new byte[ 634880 ];
				  SMSFile.m_nOffset = DocOffset ;
				  SMSFile.m_nSize = 634880 ;
				  try {
						// The status is kept so it can be logged as the error code and used as the
						// code of the thrown JPISException.
						int SMSStat = hRemoteSMS.ReadFile(SMSFile,outData);
						if( SMSStat != 0 )
							{ String mess = new String(hRemoteSMS.m_errStr) ;
							  CPISGeneral.ErrorLog_MT(1,SMSStat,"ISGetRemoteDocInFile_MT/ReadFile",mess,false,(RandomAccessFile)null);

							  try{ fwriteStream.close(); } catch(IOException e){}
							  message = "ISGetRemoteDocInFile_MT : " + mess;
							  throw new JPISException(SMSStat,message);
							}
				  } catch ( OutOfMemoryError ISExcep )
						{ CPISGeneral.ErrorLog_MT(3,-6018,"ISGetRemoteDocInFile_MT",
												  "Not enough memory available while reading doc from RemoteSite",
												  false, (RandomAccessFile)null,ISExcep);
						  message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
						  throw new JPISException(-6018, message);
						}
				try {
						// Writes the full 634880-byte buffer, then flushes so each chunk reaches
						// the file before the offset advances.
						fwriteStream.write(outData, 0, Array.getLength(outData));
						fwriteStream.flush() ;
						DocOffset = DocOffset+634880 ;
					     ReadSize = ReadSize-634880 ;
				}	catch(IOException ISExcep)
					   { CPISGeneral.ErrorLog_MT(4,-6012,"ISGetRemoteDocInFile_MT",
												 "Exception occured while writing to the file : " + FileName.trim() + ". " + ISExcep.getMessage(),false,(RandomAccessFile)null,ISExcep);
						 //close the file first
						 try{fwriteStream.close();}catch(IOException e){}
						 message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : " + FileName.trim() + ". " + ISExcep.getMessage();
						 throw new JPISException(-6012,message);
					   }
					catch ( OutOfMemoryError ISExcep )
					 { CPISGeneral.ErrorLog_MT(3,-6018,"ISGetRemoteDocInFile_MT",
												"Not enough memory available while preparing doc on local disk",false, (RandomAccessFile)null,ISExcep);
					  try{ fwriteStream.close();} catch(IOException e){}
					  message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
					  throw new JPISException(-6018,message);
					 }
				}
			if(CImageServer.ISPACKTIMELOG)
				time4 = System.currentTimeMillis() ;
			// Same remainder step as the local variant, but here the stream stays open and is
			// closed once at the end, for both the remainder and the no-remainder case.
			if ( ReadSize > 0 && ReadSize < 634880 )
				{ byte [ ] outData = new byte[ ReadSize ];
				  SMSFile.m_nOffset = DocOffset ;
				  SMSFile.m_nSize = ReadSize ;
				  try {
						int SMSStat = hRemoteSMS.ReadFile(SMSFile,outData);
						if( SMSStat != 0 )
							{ String mess = new String(hRemoteSMS.m_errStr) ;
							  CPISGeneral.ErrorLog_MT(1,SMSStat,"ISGetRemoteDocInFile_MT/ReadFile",mess,false,(RandomAccessFile)null);
							  // If this close throws, the IOException handler below reports it as
							  // -6012 instead of the SMS status.
							  fwriteStream.close();
							  message = "ISGetRemoteDocInFile_MT :" + mess;
							  throw new JPISException(SMSStat,message);
							}
						}
						catch ( OutOfMemoryError ISExcep ) {  CPISGeneral.ErrorLog_MT(3,-6018,"ISGetRemoteDocInFile_MT",
																					   "Not enough memory available while reading last chunk from SMS",
																					  false, (RandomAccessFile)null,ISExcep);
															   try{fwriteStream.close();} catch(IOException exp){}
															   message="ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
															   throw new JPISException(-6018, message);
															}

						catch ( IOException e){CPISGeneral.ErrorLog_MT(4,-6012,"ISGetRemoteDocInFile_MT",	"Exception occured while closing the file " + FileName + ". "+ e.getMessage(),false,(RandomAccessFile)null,e);
											   try{fwriteStream.close();} catch(IOException expt){}
											   message="ISGetRemoteDocInFile_MT : Exception occured while closing the file " + FileName + ". " + e.getMessage();
											   throw new JPISException(-6012, message);
											   }
					try	{ fwriteStream.write(outData, 0, Array.getLength(outData));
						  fwriteStream.flush() ;
					}	catch(IOException ISExcep) { CPISGeneral.ErrorLog_MT(4,-6012,"ISGetRemoteDocInFile_MT",
																 "Exception occured while writing to the file : " + FileName.trim() + ". " + ISExcep.getMessage(),false,(RandomAccessFile)null,ISExcep);
												  try{fwriteStream.close();} catch(IOException exptn){}
												  message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : " + FileName.trim() + ". "+ ISExcep.getMessage();
												  throw new JPISException(-6012,message);
												  }
					catch ( OutOfMemoryError ISExcep ) {CPISGeneral.ErrorLog_MT(3,-6018,"ISGetRemoteDocInFile_MT",
																				"Not enough memory available while preparing doc on local disk",false, (RandomAccessFile)null,ISExcep);
														 try{fwriteStream.close();} catch(IOException e){}
														 message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
														 throw new JPISException(-6018,message);
														}
				}
			// time5 marks the end of the remainder step, so the remote timing line has one more
			// interval than the local one: the last chunk, then the final close.
			if(CImageServer.ISPACKTIMELOG)
				time5=System.currentTimeMillis() ;
			// One close serves both paths. An IOException here is ignored because every chunk was
			// flushed right after it was written.
			try{					fwriteStream.close(); } catch(IOException e){}
			if(CImageServer.ISPACKTIMELOG){
				endtime=System.currentTimeMillis();
			String TimeMessage="";
			TimeMessage="Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId+ " in ISGetRemoteDocInFile_MT"+"\t\t" +
			  		(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(endtime-time5)+"\t"+"Total Time :: "+(endtime-time1);
			CPISGeneral.ErrorLog_MT(0, 0, "ISGetRemoteDocInFile_MT",TimeMessage,false,(RandomAccessFile)null);
			}

			 return ;
		}
		 catch ( Exception e ) { int JtsCode = -1000 ;
								 CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISGetRemoteDocInFile_MT/Exception",e.getMessage(),false,(RandomAccessFile)null,e) ;
								 message = "ISGetRemoteDocInFile_MT/Exception : " + e.getMessage();
								 throw new JPISException(JtsCode,message);
								}
		 catch ( Error er ) { int JtsCode = -1000 ;
							  CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISGetRemoteDocInFile_MT/Error",er.getMessage(),false,(RandomAccessFile)null,er) ;
							  message = "ISGetRemoteDocInFile_MT/Error : " + er.getMessage();
							  throw new JPISException(JtsCode,message);
							 }
		}

}
