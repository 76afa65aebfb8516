/*
 * Copies one stored document, ReadSize bytes long, into an output stream supplied by the caller,
 * reading it either from a cloud object store or from a remote SMS server. The method first
 * derives an image file name and splits the volume block path into a label and a file path prefix.
 * It then branches on SMSType. Types 2 and 3 fetch one whole object from Amazon S3 or HCP and
 * stream it out in bounded reads. Every other type opens a connection, reads fixed 634880-byte
 * chunks at advancing offsets and disconnects. Every failure is logged through
 * CPISGeneral.ErrorLog_MT and surfaced as a JPISException with a numeric code, and per-phase
 * timings are logged when CImageServer.ISPACKTIMELOG is set.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

/**
 * Holds static helpers only; implementing the three interfaces lets their declared constants be
 * used here without qualification.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants,SMSfOpenMode {

	/**
	 * Writes exactly ReadSize bytes of the stored image to fwriteStream, or throws. fwriteStream
	 * is flushed after every chunk but never closed here, so the caller keeps ownership of it.
	 * IsIndex must be non-null because its volume id is always read to build the file name.
	 * RemoteSiteAdd and RemotePortId are used only on the SMS path. CabinetName, RemoteSiteId and
	 * JtsIsrvr are passed on to obtain the cloud client, and CabinetName and DocOffset also form
	 * the object key. A ReadSize of zero writes nothing, and on the SMS path it still connects and
	 * disconnects.
	 */
	protected static void ISGetRemoteDocInFile_MT (JPISIsIndex IsIndex,short RemoteSiteId,String RemoteSiteAdd,short RemotePortId,int RemoteVolBlockId,String RemoteVolBlockPath,int ReadSize,int DocOffset,OutputStream fwriteStream,short OldVolumeId,short DiskId,String Version,String CabinetName,short SMSType,JtsImgSrvr JtsIsrvr) throws JPISException{
		
		long time1=0; // Time of entering the function
		long time2=0; // Time after building the Image file name
		long time3=0; // Time before connecting to the remote SMS, or after fetching the Amazon S3 or HCP client
		long time4=0; // Time after connecting to the remote SMS, or after fetching the Amazon S3 or HCP object
		long time5=0; // Time after reading the full chunks, or before reading the Amazon S3 or HCP stream
		long time6=0; // Time after reading the last chunk, or after reading the Amazon S3 or HCP stream
		long time7=0;
		long time8=0;
		long endtime=0; // Time before leaving
		
		time1=System.currentTimeMillis();
		if (CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After entering ISGetRemoteDocInFile_MT:\r\n\t" + 
										"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
										"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
										"<SiteId>" + RemoteSiteId + "</SiteId> " +
										"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		}

		// Get the remote SMS Connection handler
		CSMSRqstr      hRemoteSMS  = new CSMSRqstr ();
		// Holds the text of the exception about to be thrown; each error branch logs the same text
		// first.
		String message = null;
	

		try
		{   // building doc file name with respect to old and new version
			// BuildImageFileName fills this holder's value with a name derived from the volume,
			// block, site, old volume, disk and version. A false return stops the method with
			// -6001 before any storage is touched.
			JPDBString ImgFileName = new JPDBString();
				
			if(!CPISGeneral.BuildImageFileName (IsIndex.m_sVolumeId,RemoteVolBlockId,RemoteSiteId, OldVolumeId, DiskId,Version, ImgFileName))
			{
				// Conversion failed while building Image File name.
				CPISGeneral.ErrorLog_MT (3, -6001,"ISGetRemoteDocInFile_MT", "Conversion failed while building Image File name", false, null);
	
				message = "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001, message);
				
			}// if(!BuildImageFileName
			

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();

			// ProcessSMSPath splits RemoteVolBlockPath into a label and a file path prefix through
			// the two holders. Any non-zero status is reported as code -6001 with an invalid-label
			// message.
			int Stat = CPISGeneral.ProcessSMSPath (RemoteVolBlockPath, SMSLabel, SMSFilePath);//Label and Path strings
			if (Stat != 0)
			{
				CPISGeneral.ErrorLog_MT (3, -6001,"ISGetRemoteDocInFile_MT", "Invalid SMS label length", false, null);
	
				message = "ISGetRemoteDocInFile_MT : Invalid SMS label length";
				throw new JPISException(-6001, message);
			}
				time2=System.currentTimeMillis(); //Time after building Image file name

			// The full path is the prefix from ProcessSMSPath followed by the image file name. It
			// is the file read on the SMS path and the middle part of the cloud object key.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			
			// SMS types 2 and 3 are fetched from Amazon S3 and HCP respectively
			if(SMSType==2 || SMSType==3){
						    
			    	int pos=-1;
			    	String smsName= null;
			    	String folderName = null;
			    	
			    	// A folder may follow the first colon in the label. "store:docs" gives smsName
			    	// "store" and folderName "docs", while a label with no colon is used whole
			    	// with an empty folder. Only the S3 key uses the folder; the HCP branch
			    	// ignores it.
			    	pos=SMSLabel.value.indexOf(":",0);
			    	if (pos!=-1){
			    		
			    		smsName=(SMSLabel.value).substring(0, pos);
			    		folderName=(SMSLabel.value).substring(pos+1);
			    	}
			    	
			    	else{                                    //if folder name is not present
			    		smsName=SMSLabel.value;
			    		folderName="";
			    	}
			    	// The key embeds the cabinet, the file path and the document offset, so the
			    	// object is read from its start rather than positioned at DocOffset. For
			    	// example, cabinet "cab", path "p/img1" and offset 4096 give
			    	// "cab_p/img1_4096".
			    	String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + DocOffset ;
			   
			    	InputStream instream = null;
			    	
			    	// Every failure inside this block is mapped to a logged JPISException, and the
			    	// finally below closes the object stream on both success and failure.
			    	try{
			    		
			    		if(SMSType==2){
			    			
			    			AmazonS3 objS3=null;
					    	// The S3 client is requested from CImageServer on every call, keyed by
					    	// cabinet and site.
					    	objS3=CImageServer.JPISGetAS3Object(CabinetName,RemoteSiteId,JtsIsrvr);
					    	  
					    	time3=System.currentTimeMillis(); //Time after fetching the Amazon S3 client
					    	
					    	if (CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "After fetching Amazon S3 or HCP object:" + "\r\n\t" + 
															"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
															"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
															"<SiteId>" + RemoteSiteId + "</SiteId> " +
															"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
							}

					    	// The separator is always added, so "store:docs" yields key
					    	// "docs/cab_p/img1_4096" in bucket "store", and an empty folder yields
					    	// a key starting with "/".
					    	S3Object object = objS3.getObject(smsName, folderName +"/"+ strFileName);
					    	
					    	time4=System.currentTimeMillis(); // Time after fetching the Amazon S3 object
					    	
					    	// The content stream is owned by this method from here on and is
					    	// closed in the finally block.
					    	instream = object.getObjectContent();
					    	  
			    		}
			    		else{
			    	
			    			HCPClient hcpClient = null;
			    			hcpClient = CImageServer.JPISGetHCPClient(CabinetName,RemoteSiteId, JtsIsrvr);
			    			
			    			time3=System.currentTimeMillis(); //Time after fetching the HCP client
					    	
					    	if (CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "After fetching Amazon S3 or HCP object:" + "\r\n\t" + 
															"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
															"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
															"<SiteId>" + RemoteSiteId + "</SiteId> " +
															"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
							}
			    			
			    			// Unlike the S3 branch, the key here is strFileName alone, looked up
			    			// under smsName.
			    			HCPObject object = hcpClient.getObject(smsName, strFileName);
			    			
			    			time4=System.currentTimeMillis(); // Time after fetching the HCP object
					    	
					    	instream = object.getObjectContent();
			    		}
				    	
						if (CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "before reading from Amazon S3 or HCP stream:" + "\r\n\t" + 
														"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
														"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
														"<SiteId>" + RemoteSiteId + "</SiteId> " +
														"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}

						time5=System.currentTimeMillis(); //Time before reading from the Amazon S3 or HCP stream
						
						// BytesToBeRead counts down what is still owed, and bytesRead counts up
						// what has been written. chkSize caps each single read at 634880 bytes.
						int BytesToBeRead=ReadSize;
						int chkSize=634880;
						int bytesRead=0;
						
						byte[] outData;
						
						// The buffer is sized to the smaller of ReadSize and 634880 and reused for
						// every read, so a 100-byte document allocates 100 bytes and a 5 MB one
						// allocates 634880. A negative ReadSize makes this allocation throw a
						// runtime exception that none of the inner catches handle, so it ends in
						// the outer handler with code -1000.
						if(ReadSize<634880)
							      outData = new byte[ReadSize];
						         
						else  
							      outData = new byte[634880];
						
						while(BytesToBeRead>0){
					           
							// chkSize only ever shrinks, down to the remaining count, so no read
							// asks for more than is owed. With ReadSize 1,000,000 the reads
							// request 634880 bytes and then at most 365120.
							if(634880>BytesToBeRead)
						    	      chkSize=BytesToBeRead;
							
							int actualBytesReadFromTheFile=0;
							// A stream read may return fewer bytes than requested; the loop
							// subtracts whatever arrived and reads again.
							actualBytesReadFromTheFile = instream.read(outData, 0, chkSize);
							
							// End of stream before ReadSize bytes arrived means the object holds
							// fewer bytes than ReadSize. This is logged under the type-specific
							// code but thrown as -6012.
							if(actualBytesReadFromTheFile==-1){
								CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " Read not completed : ", false, null, null);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Read not completed : ";
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
																"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
																"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
																"<SiteId>" + RemoteSiteId + "</SiteId> " +
																"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
								}
								throw new JPISException (-6012, message);
							}
							
							// A zero-byte read is logged, and the loop repeats without changing
							// BytesToBeRead, so the same request is issued again.
							if(actualBytesReadFromTheFile==0){
								CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " File Read returned 0 bytes : ", false, null, null);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : File Read returned 0 bytes : ";
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
																"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
																"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
																"<SiteId>" + RemoteSiteId + "</SiteId> " +
																"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
								}
								continue;								
								
							}
							
							// Only the bytes actually received are written, and the flush pushes
							// each piece out before the next read.
							fwriteStream.write( outData,0,actualBytesReadFromTheFile);
							fwriteStream.flush();
							
							BytesToBeRead=BytesToBeRead-actualBytesReadFromTheFile;
							bytesRead+=actualBytesReadFromTheFile;
						}
				        
						// Confirms that the total written equals ReadSize; this check throws the
						// type-specific code from getSMSTypeErrorCode.
						if(bytesRead!=ReadSize){
							CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " Read not completed : ", false, null, null);
							message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Read not completed : ";
							if (CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
															"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
															"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
															"<SiteId>" + RemoteSiteId + "</SiteId> " +
															"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
							}
							throw new JPISException (getSMSTypeErrorCode(SMSType), message);
						}
						time6=System.currentTimeMillis(); // Time after reading from the Amazon S3 or HCP stream
						if (CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "after reading from Amazon S3 or HCP stream:" + "\r\n\t" + 
														"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
														"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
														"<SiteId>" + RemoteSiteId + "</SiteId> " +
														"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}
					
				     }
		    		catch (FileNotFoundException e){
						// FileNotFoundException is caught before IOException because it is a
						// subclass and would otherwise be unreachable. It is thrown with the
						// type-specific code rather than a fixed one.
						CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6004,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", "Exception occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);			

						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Exception occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
						if (CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
														"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
														"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
														"<SiteId>" + RemoteSiteId + "</SiteId> " +
														"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}
						throw new JPISException (getSMSTypeErrorCode(SMSType), message);
					}
					catch (IOException e) {
						// Any other I/O failure, whether reading the object stream or writing to
						// fwriteStream, ends here and is thrown as -6012.
						CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " IOException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : IOException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
						if (CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
														"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
														"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
														"<SiteId>" + RemoteSiteId + "</SiteId> " +
														"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}
						throw new JPISException (-6012, message);
					}
					catch (OutOfMemoryError e){
						// Logged with -6018 and thrown with -6012, so callers see the same code as
						// for an I/O failure.
						CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6018,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
						if (CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
														"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
														"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
														"<SiteId>" + RemoteSiteId + "</SiteId> " +
														"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}
						throw new JPISException (-6012, message);
					}
				    catch (AmazonServiceException e) {
							// AmazonServiceException must precede AmazonClientException because in
							// the AWS SDK it extends that class. Both use the type-specific code
							// for the log entry and for the thrown exception.
							CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
							message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
							if (CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
															"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
															"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
															"<SiteId>" + RemoteSiteId + "</SiteId> " +
															"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
							}
							throw new JPISException (getSMSTypeErrorCode(SMSType), message);
						}
			    	     catch (AmazonClientException e) {
								CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
																"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
																"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
																"<SiteId>" + RemoteSiteId + "</SiteId> " +
																"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
								}
								throw new JPISException (getSMSTypeErrorCode(SMSType), message);
							}
			    	      catch(HCPException e){
			    	    	 
			    	    	    // Failures raised by the HCP client are reported the same way as
			    	    	    // the S3 ones, under the type-specific code.
			    	    	    CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " HCPException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : HCPException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
																"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
																"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
																"<SiteId>" + RemoteSiteId + "</SiteId> " +
																"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
								}
								throw new JPISException (getSMSTypeErrorCode(SMSType), message);
			    	      }
			    finally{
			    	// This close runs whether the read succeeded or threw. An IOException from
			    	// close itself is not covered by the inner catches and reaches the outer
			    	// handler, which rethrows it as -1000.
			    	if(instream!=null)
			    	instream.close();

		    	    if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "before leaving the finally block:" + "\r\n\t" + 
													"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
													"<SiteId>" + RemoteSiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
					}
			    	    // Timing runs in the finally, so it is logged on failure too. Timestamps
			    	    // for phases that were never reached keep their initial zero, which turns
			    	    // the affected differences into large or negative numbers.
			    	    endtime=System.currentTimeMillis();
				    	if(CImageServer.ISPACKTIMELOG){
				    			String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId
					    									+" in ISGetRemoteDocInFile_MT"
					    									+"\t\t"
					    									+(time2-time1)+"\t"
					    									+(time3-time2)+"\t"
					    									+(time4-time3)+"\t"
					    									+(time5-time4)+"\t"
					    									+(time6-time5)+"\t"
					    									+(endtime-time6)+"\t"
					    									+"Total Time :: "+(endtime-time1);
				    			
				    			// The timing line goes through the error logger with both numeric
				    			// arguments set to 0.
				    			CPISGeneral.ErrorLog_MT (0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
				    	}
			    	
			    }//finally
				
			}
		else{

		// Every SMSType other than 2 and 3 takes this path. The file is described by its path, its
		// label and a fixed attribute value, and the offset and size fields are set before each
		// read below.
		CSMSFileStruct      SMSFile     = new CSMSFileStruct ();
		SMSFile.SetFileAttributes (SMSFilePath.value, SMSLabel.value, 196610);

		time3=System.currentTimeMillis(); //Time before connecting to the remote SMS server.
		if (CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "Before ISConnectToRemoteSMS_MT:" + "\r\n\t" + 
										"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
										"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
										"<SiteId>" + RemoteSiteId + "</SiteId> " +
										"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		}

		// The connection must exist before any ReadFile. From here on, every exit, normal or
		// failing, calls ISDisconnectFromRemoteSMS_MT.
		ISConnectToRemoteSMS_MT (hRemoteSMS, RemoteSiteAdd, RemotePortId, false, null);
		time4=System.currentTimeMillis(); // Time after connecting to the remote SMS server.

		if (CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "After ISConnectToRemoteSMS_MT:" + "\r\n\t" + 
										"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
										"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
										"<SiteId>" + RemoteSiteId + "</SiteId> " +
										"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		}
		
		byte[] outData;

		// Full chunks are read first. For example, ReadSize 1,500,000 gives two 634880-byte reads,
		// at DocOffset and at DocOffset+634880, leaving 230240 bytes for the last-chunk step
		// below.
		while(ReadSize>=634880)
		{
			// A fresh buffer is allocated for each chunk. This allocation sits outside the try, so
			// an OutOfMemoryError here reaches the outer Error handler with code -1000 rather than
			// -6018.
			outData = new byte[634880];
			SMSFile.m_nOffset = DocOffset;

			SMSFile.m_nSize = 634880;

			try{
				if (CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "Before ReadFile:" + "\r\n\t" + 
												"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
												"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
												"<SiteId>" + RemoteSiteId + "</SiteId> " +
												"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
				// A non-zero status means the read failed. The server's error text is taken from
				// m_errStr before disconnecting, and the status itself becomes the exception code.
				int SMSStat = hRemoteSMS.ReadFile (SMSFile, outData);

				if (SMSStat != 0) {
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "ReadFile failed:" + "\r\n\t" + 
													"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
													"<SiteId>" + RemoteSiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<SMSStat>" + SMSStat + "</SMSStat>");
					}
					String mess = new String (hRemoteSMS.m_errStr);
					
					// Disconnecting before logging and throwing keeps the connection from
					// outliving the failed read.
					ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

					CPISGeneral.ErrorLog_MT (1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess, false, null);
					message = "ISGetRemoteDocInFile_MT : " + mess;

					throw new JPISException (SMSStat, message) ;
				}
				if (CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "After ReadFile:" + "\r\n\t" + 
												"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
												"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
												"<SiteId>" + RemoteSiteId + "</SiteId> " +
												"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
			}//try
			//if out of memory then ....
			catch(OutOfMemoryError ISExcep )
			{
				// Running out of memory inside ReadFile is reported as -6018, after the connection
				// is dropped.
				if (CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "OutOfMemoryError in ReadFile:" + "\r\n\t" + 
												"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
												"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
												"<SiteId>" + RemoteSiteId + "</SiteId> " +
												"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (3, -6018,"ISGetRemoteDocInFile_MT", "Not enough memory available while reading doc from RemoteSite", false, null, ISExcep);

				message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
				throw new JPISException (-6018, message);
			}

			try{
				// The whole buffer is written, because a zero status is taken to mean that
				// ReadFile filled all 634880 bytes.
				fwriteStream.write( outData,0,Array.getLength(outData));
				fwriteStream.flush();
				// The offset and the remaining size advance only after the chunk has been written,
				// so each SMSFile request asks for the next unread range.
				DocOffset = DocOffset + 634880;
				ReadSize =  ReadSize - 634880;
			}

			catch(IOException ISExcep)
			{
				// A write failure on the caller's stream disconnects and is thrown as -6012; bytes
				// already written stay in fwriteStream.
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (4, -6012,"ISGetRemoteDocInFile_MT",	"Exception occured while writing to stream " + ISExcep.getMessage(), false, null, ISExcep);

				message = "ISGetRemoteDocInFile_MT : Exception occured while writing to stream " + ISExcep.getMessage();
				throw new JPISException (-6012, message);
			}
			//if out of memory then ....
			catch(OutOfMemoryError ISExcep )
			{
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (3, -6018,"ISGetRemoteDocInFile_MT",	"Not enough memory available while preparing doc on local disk", false, null, ISExcep);

				message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
				throw new JPISException (-6018, message);
			}
		}//while(ReadSize>=
		
		time5=System.currentTimeMillis(); // Time after reading the full chunks.

		if (CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "Before ReadFile last chunck:" + "\r\n\t" + 
										"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
										"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
										"<SiteId>" + RemoteSiteId + "</SiteId> " +
										"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		}
		// After the loop, ReadSize is always below 634880, so this branch reads the remainder only
		// when one is left. A size that was an exact multiple of 634880, or zero or negative,
		// skips it.
		if((ReadSize>0)&&(ReadSize<634880))
		{
			// Sized to the exact remainder, so the write below adds no padding. Like the chunk
			// buffer, it is allocated outside the try.
			outData = new byte[ReadSize];

			SMSFile.m_nOffset = DocOffset;

			SMSFile.m_nSize = ReadSize;

			try{
				// Status handling matches the full-chunk reads, at the offset the loop left in
				// DocOffset.
				int SMSStat = hRemoteSMS.ReadFile (SMSFile, outData);

				if (SMSStat != 0) {
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "ReadFile failed lastchunck:" + "\r\n\t" + 
													"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
													"<SiteId>" + RemoteSiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<SMSStat>" + SMSStat + "</SMSStat>");
					}
					String mess = new String (hRemoteSMS.m_errStr);
					
					ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

					CPISGeneral.ErrorLog_MT (1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess, false, null);
					message = "ISGetRemoteDocInFile_MT : " + mess;

					throw new JPISException (SMSStat, message) ;
				}
				if (CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "After ReadFile lastchunck:" + "\r\n\t" + 
												"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
												"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
												"<SiteId>" + RemoteSiteId + "</SiteId> " +
												"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
			}
			//if out of memory then ....
			catch(OutOfMemoryError ISExcep )
			{
				if (CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "OutOfMemoryError in ReadFile lastchunck:" + "\r\n\t" + 
												"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
												"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
												"<SiteId>" + RemoteSiteId + "</SiteId> " +
												"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (3, -6018,"ISGetRemoteDocInFile_MT", "Not enough memory available while reading last chunk from SMS", false, null, ISExcep);
				message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
				throw new JPISException (-6018, message);
			}

			try{
				// Array.getLength equals the remaining ReadSize here, which completes the
				// document.
				fwriteStream.write( outData,0,Array.getLength(outData));
				fwriteStream.flush();
			}
			catch(IOException ISExcep)
			{
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (4, -6012,"ISGetRemoteDocInFile_MT",	"Exception occured while writing to the stream " + ISExcep.getMessage(), false, null, ISExcep);
				message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the stream " + ISExcep.getMessage();
				throw new JPISException (-6012, message);
			}
			//if out of memory then ....
			catch(OutOfMemoryError ISExcep )
			{
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (3, -6018,"ISGetRemoteDocInFile_MT",	"Not enough memory available while preparing doc on local disk", false, null, ISExcep);
				message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
				throw new JPISException (-6018, message);
			}
		}//if((ReadSize>0)&&
		time6=System.currentTimeMillis(); //Time after reading the last chunk
		if (CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "Before ISDisconnectFromRemoteSMS_MT:" + "\r\n\t" + 
										"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
										"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
										"<SiteId>" + RemoteSiteId + "</SiteId> " +
										"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		}
		// Normal completion disconnects once, after the last byte has been written and flushed.
		ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
		endtime=System.currentTimeMillis();
    	// DocOffset in this message is the value after the loop advanced it, not the starting
    	// offset as in the cloud path's message.
    	if(CImageServer.ISPACKTIMELOG){
    			String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId
    									+" in ISGetRemoteDocInFile_MT"
    									+"\t\t"
    									+(time2-time1)+"\t"
    									+(time3-time2)+"\t"
    									+(time4-time3)+"\t"
    									+(time5-time4)+"\t"
    									+(time6-time5)+"\t"
    									+(endtime-time6)+"\t"
    									+"Total Time :: "+(endtime-time1);
    			
    			CPISGeneral.ErrorLog_MT (0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
    	}

	if (CImageServer.DebugLog.isDebugEnabled()){
		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "Before returning from ISGetRemoteDocInFile_MT:" + "\r\n\t" + 
									"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
									"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
									"<SiteId>" + RemoteSiteId + "</SiteId> " +
									"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
	}
		}//else
		} //try


		catch (Exception e){
			// Any Exception escaping the code above lands here and is rethrown with the fixed code
			// -1000 and a prefixed message. That includes a JPISException thrown by an inner
			// handler, if that type extends Exception. hRemoteSMS is assigned before the try, so
			// the disconnect is always called: on the cloud path too, and again after any
			// disconnect an inner handler already made.
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT (JtsCode, JtsCode,"ISGetRemoteDocInFile_MT/Exception", e.getMessage(), false, null, e);
			message = "ISGetRemoteDocInFile_MT/Exception : " + e.getMessage();
			if(hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
			}
			throw new JPISException (JtsCode, message);
		}
		catch (Error er)
		{
			// Errors not caught earlier, such as an OutOfMemoryError from a buffer allocation
			// outside the inner try blocks, are handled the same way, with code -1000.
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT (JtsCode, JtsCode,"ISGetRemoteDocInFile_MT/Error", er.getMessage(), false, null, er);
			message = "ISGetRemoteDocInFile_MT/Error : " + er.getMessage();
			if(hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
			}
			throw new JPISException (JtsCode, message);
		}

	} // end of ISGetRemoteDocInFile_MT
}
