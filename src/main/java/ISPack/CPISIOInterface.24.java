/*
 * Fetches a range of pages of one stored TIFF document into the caller's byte stream, reading from
 * one of two kinds of storage chosen by SMSType. Both routes first build the image file name and
 * split the volume block path into a label and a directory, then join the directory and file name
 * into the document's full path. For types other than 2 and 3, the range is read over a remote SMS
 * connection, limited to the document's offset and size. For type 2 (Amazon S3) and type 3 (HCP),
 * the whole document is first downloaded into a local cache file, guarded by a per-file latch
 * shared through CImageServer so that concurrent callers wait for a single download; each
 * requested page is then cut out and merged into one TIFF, which is copied into Buf. Failures are
 * logged through CPISGeneral.ErrorLog_MT and rethrown as JPISException with a numeric code.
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
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Implementing the error, constant and open-mode interfaces makes their constants usable here
 * without qualification; the method shown is static and keeps no instance state, so all shared
 * state lives in CImageServer.
 */
public class CPISIOInterface     implements JPISErrors,JPISConstants,SMSfOpenMode
{
	/*
	    Fetch the specified page range into a data buffer from TIFF content.
	*/
	
    protected static void ISGetPage_MT( JPISIsIndex IsIndex,
                                         short        SiteId,
                                         String       SiteAddress,
                                         short        PortId,
                                         int          VolBlockId,
                                         String       VolBlockPath,
                                         int          DocSize,
                                         int          DocOffset,
                                         int          StartPageNo,
                                         int          EndPageNo,
                                         ByteArrayOutputStream Buf,
                                         short                 OldVolumeId,
                                         short                 DiskId,
                                         String                Version,
                                         String                CabinetName,
                                         short				   SMSType,
                                         JtsImgSrvr JtsIsrvr
                                   ) throws JPISException
{

	// time1 to time9 and endtime are wall-clock marks taken between stages; they are used only to
	// build the tab-separated timing line written when CImageServer.ISPACKTIMELOG is set.
	long time1=0;
	long time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,time9=0,endtime=0;	
	
	// time1 is the base for every interval in both timing messages, including the "Total Time"
	// column.
	time1=System.currentTimeMillis();
	// Every debug message is built only inside an isDebugEnabled guard, so the long string
	// concatenations cost nothing when debug logging is off.
	if(CImageServer.DebugLog.isDebugEnabled()){
		CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:\r\n\t"+
				"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
				"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
				"<SiteId>"+SiteId+"</SiteId> "+
				"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
				"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
				"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
	}

    // message carries the text of whichever JPISException is thrown; RemoteSMS stays null unless
    // the SMS route is taken, and the outer catch blocks use that to decide whether to disconnect.
    String            message    = null;
    JPDBString      ImgFileName;
      int               JtsCode;
    CSMSRqstr         RemoteSMS = null;

    // ImgFileName is an out-parameter holder: BuildImageFileName fills its value field and reports
    // success through its boolean result.
    ImgFileName = new JPDBString();

	try
	{
	    
								
	  	  // preparing the image file name
	      if ( CPISGeneral.BuildImageFileName( IsIndex.m_sVolumeId,
                                                 VolBlockId,
                                                 SiteId,
                                                 OldVolumeId,
                                                 DiskId,
                                                 Version,
                                                 ImgFileName
                                               ) == false )
	      {
				// A false result from BuildImageFileName is logged and thrown with code -6001; no
				// storage has been touched yet, so nothing needs releasing.
				JtsCode = -6001;
				CPISGeneral.ErrorLog_MT( 3,
                                               JtsCode,
                                               "ISGetPage_MT/BuildImageFileName",
                                               "Conversion failed while building Image File Name",
                                               false,
                                               null
                                             );
				message = "ISGetPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(JtsCode, message);
	      }

	      // Prepare the absolute file path name

	      JPDBString    SMSLabel;
	      JPDBString    SMSFilePath;
	      int                  Stat;

	      // Both holders are filled by ProcessSMSPath from VolBlockPath: the label is used to open
	      // the SMS file or, on the cloud route, to pick the bucket and folder, and the path
	      // becomes the directory part of the document's path.
	      SMSLabel    = new JPDBString();
	      SMSFilePath = new JPDBString();

	      // Any nonzero status from ProcessSMSPath is treated as an invalid label length and
	      // becomes error -6001, the same code used for a failed file name build.
	      Stat = CPISGeneral.ProcessSMSPath( VolBlockPath,
                                                    SMSLabel,
                                                    SMSFilePath       
                                                   );

                          
	      if ( Stat != 0 )
	      {
			  JtsCode = -6001;
			  CPISGeneral.ErrorLog_MT( 3,
                                               JtsCode,
                                               "ISGetPage_MT/ProcessSMSPath",
                                               "Invalid SMS label length",
                                               false,
                                               null
                                             );
			  message = "ISGetPage_MT/ProcessSMSPath : Invalid SMS label length";
			  throw new JPISException(JtsCode, message);
	      }
		  // time2 closes the name-and-path preparation interval, the first column of both timing
		  // messages.
		  time2=System.currentTimeMillis();

	      // The image file name is appended directly to the directory part with no separator added
	      // here, so SMSFilePath is expected to end with whatever separator the storage needs.
	      SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

	      // Connect to remote SMS Volume
			if(SMSType != 2 && SMSType != 3){
	

	      // Construct the file structure object
	      CSMSFileStruct SMSFile;

	      // Remote SMS route, taken for every SMSType other than 2 and 3: the file structure
	      // describes which file and which byte slice of it the server should read.
	      SMSFile = new CSMSFileStruct();

	      // The third argument is passed as the open attributes for the SMS file; it is used as
	      // given.
	      SMSFile.SetFileAttributes( SMSFilePath.value, SMSLabel.value, 196610 );

		  // Offset and size restrict the read to this document's slice within the volume block
		  // file, so page numbers are counted within the document and not within the whole block.
		  SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = DocSize;

	      // RemoteSMS is assigned to the variable declared before the try, so the outer catch
	      // blocks can see it and close the connection if anything fails after this point.
	      RemoteSMS = new CSMSRqstr();

		  time3=System.currentTimeMillis();
		  if(CImageServer.DebugLog.isDebugEnabled()){
			  CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:\r\n\t"+
					  "<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
					  "<VolBlockId>"+VolBlockId+"</VolBlockId> "+
					  "<SiteId>"+SiteId+"</SiteId> "+
					  "<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
					  "<StartPageNo>"+StartPageNo+"</StartPageNo> "+
					  "<EndPageNo>"+EndPageNo+"</EndPageNo>");  
		  }

              // The connection must be open before FetchPageRange; every exit this route handles
              // afterwards calls ISDisconnectFromRemoteSMS_MT on the same requester.
              ISConnectToRemoteSMS_MT( RemoteSMS, SiteAddress, PortId,false,null);
              if(CImageServer.DebugLog.isDebugEnabled()){
	  		      CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPageRange:\r\n\t"+
	  				  "<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
	  				  "<VolBlockId>"+VolBlockId+"</VolBlockId> "+
				      "<SiteId>"+SiteId+"</SiteId> "+
				      "<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
				      "<StartPageNo>"+StartPageNo+"</StartPageNo> "+
				      "<EndPageNo>"+EndPageNo+"</EndPageNo>");  
	         }
			int SMSStat;
		time4=System.currentTimeMillis();

			try{
	   		   // Page numbers are narrowed to short, so they must lie within short range; for
	   		   // example, 40000 would arrive as -25536. The pages are written into Buf by the
	   		   // requester.
	   		   SMSStat =     RemoteSMS.FetchPageRange( SMSFile, (short)StartPageNo, (short)EndPageNo, Buf );
				// A nonzero status is the server's error code; it is passed through unchanged as
				// the JPISException code, with the requester's m_errStr as the message text.
				if ( SMSStat != 0 )
				{
				  if(CImageServer.DebugLog.isDebugEnabled()){
					  CImageServer.DebugLog.debug("ISGetPage_MT = FetchPageRange failed:\r\n\t"+
							  "<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
							  "<VolBlockId>"+VolBlockId+"</VolBlockId> "+
							  "<SiteId>"+SiteId+"</SiteId> "+
							  "<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
							  "<StartPageNo>"+StartPageNo+"</StartPageNo> "+
							  "<EndPageNo>"+EndPageNo+"</EndPageNo> "+
							  "<SMSStat>"+SMSStat+"</SMSStat>");  
				  }
				  CPISGeneral.ErrorLog_MT( 1,
                                        SMSStat,
                                        "ISGetPage_MT/FetchPageRange",
                                        RemoteSMS.m_errStr,
                                        false,
                                        null
                                      );
				  message = "ISGetPage_MT/FetchPageRange : "+RemoteSMS.m_errStr;
				  // The connection is closed before the exception is thrown, because nothing on
				  // this route closes it once control has left this block.
				  ISDisconnectFromRemoteSMS_MT( RemoteSMS,false,null );
				  throw new JPISException(SMSStat, message);
				}
			}
			
			catch ( java.lang.OutOfMemoryError ISExcep )
			{
			  if(CImageServer.DebugLog.isDebugEnabled()){
				  CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPageRange:\r\n\t"+
						  "<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
						  "<VolBlockId>"+VolBlockId+"</VolBlockId> "+
						  "<SiteId>"+SiteId+"</SiteId> "+
						  "<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
						  "<StartPageNo>"+StartPageNo+"</StartPageNo> "+
						  "<EndPageNo>"+EndPageNo+"</EndPageNo>");  
			  }
			  // Running out of memory while buffering pages is caught on its own so it gets the
			  // specific code -6018 instead of the generic -1000 used by the outer Error handler.
			  CPISGeneral.ErrorLog_MT( 3,
									   -6018,
										"ISGetPage_MT",
										"Not enough memory available while fetching pages from SMS",
										false,
										null,
										ISExcep
									 );
			  ISDisconnectFromRemoteSMS_MT( RemoteSMS,false,null );
			  message = "ISGetPage_MT : Not enough memory available while fetching pages from SMS";
			  throw new JPISException(-6018, message);
			}
		time5=System.currentTimeMillis();

		if(CImageServer.DebugLog.isDebugEnabled()){
			  CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPageRange:\r\n\t"+
					  "<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
					  "<VolBlockId>"+VolBlockId+"</VolBlockId> "+
					  "<SiteId>"+SiteId+"</SiteId> "+
					  "<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
					  "<StartPageNo>"+StartPageNo+"</StartPageNo> "+
					  "<EndPageNo>"+EndPageNo+"</EndPageNo>");  
		  }
		 	
	      // Normal disconnect after a successful fetch; on this route endtime-time5 therefore
	      // measures disconnection time.
	      ISDisconnectFromRemoteSMS_MT( RemoteSMS,false,null );
		  endtime=System.currentTimeMillis();
		  // The five timing columns are: name and path preparation, file structure setup,
		  // connection, page fetch, and disconnection.
		  if (CImageServer.ISPACKTIMELOG) {
			  String TimeMessage="Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+VolBlockId+" in ISGetPage_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(endtime-time5)+"\tTotal Time :: "+(endtime-time1);
			  CPISGeneral.ErrorLog_MT( 0, 0, "ISGetPage_MT", TimeMessage, false, null );
		  }
		  if(CImageServer.DebugLog.isDebugEnabled()){
			  CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:\r\n\t"+
					  "<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
					  "<VolBlockId>"+VolBlockId+"</VolBlockId> "+
					  "<SiteId>"+SiteId+"</SiteId> "+
					  "<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
					  "<StartPageNo>"+StartPageNo+"</StartPageNo> "+
					  "<EndPageNo>"+EndPageNo+"</EndPageNo>");  
		  }
		}  else {
			// Amazon S3 or HCP storage: the document is cached locally and the pages are cut from it
			String strFileName;

			// The cache file name joins the cabinet, the full document path and the offset, so two
			// documents stored in the same volume block at different offsets get separate cache
			// files and separate latches.
			strFileName = CabinetName + "_" + SMSFilePath.value + "_" + DocOffset;
			
			// tempFile holds the whole downloaded document; it counts as usable only when its
			// length equals DocSize.
			File tempFile = new File(CImageServer.CacheDir, strFileName);
			FileOutputStream fwriteStream = null;
			InputStream instream = null;
			FileOutputStream fout = null;
			FileInputStream fin = null;
			long seed = System.currentTimeMillis();
			// Both temporary names come from a Random built with the same seed, so they receive
			// the same number; only the Src and Dest tags keep them apart. SrcFile holds one
			// extracted page and DestFile collects the merged result.
			File SrcFile = new File(CImageServer.CacheDir, strFileName + "_retrieveSrcPage" + "tif" + new Random(seed).nextInt());
			File DestFile = new File(CImageServer.CacheDir, strFileName + "_retrieveDestPage" + "tif" + new Random(seed).nextInt());
			CountDownLatch latch = null;
			// removeLatch is true only while this thread owns a latch it has not yet released; the
			// finally block uses it to release the latch if the download fails.
			boolean removeLatch = false;
			String smsName = null;
			String folderName = null;
			// the SMS label is "<name>" or "<name>:<folder>"
			int pos = SMSLabel.value.indexOf(":", 0);
			// The label is either "name" or "name:folder". For example, "store1:docs" gives
			// smsName "store1" and folderName "docs"; "store1" gives smsName "store1" and an empty
			// folder.
			if (pos == -1) {
				smsName = SMSLabel.value;
				folderName = "";
			} else {
				smsName = SMSLabel.value.substring(0, pos);
				folderName = SMSLabel.value.substring(pos + 1);
			}
			try{
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = before checking for image in local cache dir :\r\n\t"+
							"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
							"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
							"<SiteId>"+SiteId+"</SiteId> "+
							"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
							"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
							"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
				}
				
				// A missing file, or one whose size differs from DocSize (for example, a partial
				// earlier write), triggers either a download or a wait for another thread's
				// download; a file of the right size skips straight to page extraction.
				if(!tempFile.exists() || tempFile.length() != DocSize) {
					// mapReadLock maps a cache file name to the latch of the thread currently
					// downloading it; no entry means no download is in progress.
					latch = CImageServer.mapReadLock.get(strFileName);
					if(latch == null) {
						// No one is reading file.. so, start with latch
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetPage_MT = adding latch to map :\r\n\t"+
									"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
									"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
									"<SiteId>"+SiteId+"</SiteId> "+
									"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
									"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
									"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
						}
						// The first thread to find no latch becomes the downloader: it registers a
						// latch with count 1, which waiting threads block on until it is counted
						// down.
						latch = new CountDownLatch(1);
						CImageServer.mapReadLock.put(strFileName, latch);
						removeLatch = true;
						// Use PageMap only when page documents are not kept in the cache
						if(!CImageServer.cachePageDocs) {
							// Update PageMap with file name
							Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
							if(counter == null)
								counter = new Integer(1);
							else
								counter = new Integer(counter.intValue() +1);
							CImageServer.PageMap.put(strFileName, counter);
						}
						// Type 2 reads from Amazon S3 through a client obtained for this cabinet
						// and site.
						if(SMSType == 2){
							AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,SiteId, JtsIsrvr); 
							
							time3=System.currentTimeMillis();
							if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetPage_MT = after fetching Amazon S3 or HCP object :\r\n\t"+
										"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
										"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
										"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
										"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
							}
							// The object key is folderName, a slash and the cache file name. With
							// label "store1:docs" and file name "f_0", the key is "docs/f_0" in
							// bucket "store1"; with no folder, the key starts with a slash.
							S3Object object = objS3.getObject(smsName, folderName + "/" + strFileName);
							time4=System.currentTimeMillis();
							instream = object.getObjectContent();
						}
						else if(SMSType == 3){

							// Type 3 reads from HCP through a client obtained for this cabinet and
							// site; unlike the S3 request, the folder part of the label is not
							// used in its object request.
							HCPClient hcpClient =CImageServer.JPISGetHCPClient(CabinetName,SiteId, JtsIsrvr);
							time3=System.currentTimeMillis();
							if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetPage_MT = after fetching Amazon S3 or HCP object :\r\n\t"+
										"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
										"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
										"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
										"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
							}

							HCPObject object = hcpClient.getObject(smsName, strFileName);
							time4=System.currentTimeMillis();
							instream = object.getObjectContent();
						}

						// Opening the output stream creates or truncates the cache file, replacing
						// any wrong-sized copy left from an earlier attempt.
						fwriteStream = new FileOutputStream(tempFile);
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetPage_MT = before fetching from Amazon S3 or HCP stream :\r\n\t"+
									"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
									"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
									"<SiteId>"+SiteId+"</SiteId> "+
									"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
									"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
									"<EndPageNo>"+EndPageNo+"</EndPageNo>");
						}
						time5 = System.currentTimeMillis();
						// The download is copied in chunks of at most 634880 bytes, with
						// BytesToBeRead counting down from DocSize and bytesRead counting up.
						int BytesToBeRead = DocSize;
						byte outData[] = null;
						int chkSize = 634880;
						int bytesRead = 0;
						int actualBytesReadFromTheFile=0;
						// The buffer is only as large as needed: a 1000-byte document gets a
						// 1000-byte buffer instead of a full chunk.
						if (DocSize < 634880){
							outData = new byte[(int) DocSize];
						} else {
							outData = new byte[(int) 634880];
						}
						while (BytesToBeRead > 0) {
							// The last chunk is shortened to what remains. For DocSize 1000000,
							// the first read asks for 634880 bytes, leaving 365120, and the next
							// read asks for exactly 365120.
							if (634880 > BytesToBeRead) {
								chkSize = BytesToBeRead;
							}
							actualBytesReadFromTheFile = 0;							
							// read may return fewer bytes than requested; only the bytes actually
							// returned are written and counted.
							actualBytesReadFromTheFile = instream.read(outData, 0, chkSize);
							// End of stream before DocSize bytes have arrived means the stored
							// object is shorter than the index says; this is logged and thrown as
							// -6012.
							if(actualBytesReadFromTheFile ==-1) {
								 CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType),
				                          -6012,
				                          "ISGetPage_MT/Amazon S3 or HCP",
										  " Read not completed : ",
				                          false,
				                          null,
				                          (Throwable)null
			                        );
			                      message = "ISGetPage_MT/Amazon S3 or HCP : Read not completed : ";
								if(CImageServer.DebugLog.isDebugEnabled()){
	  								CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" :\r\n\t"+
										"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
	  									"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
	  									"<SiteId>"+SiteId+"</SiteId> "+
	  									"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
	  									"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
	  									"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
	  							}
			                      throw new JPISException( -6012, message );  
							}
							
							// A zero-byte read is logged, and the loop runs again with its
							// counters unchanged.
							if (actualBytesReadFromTheFile == 0) {
			 						 CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType),
			                          -6012,
			                          "ISGetPage_MT/Amazon S3 or HCP",
									  " File Read returned 0 bytes : ",
			                          false,
			                          null,
			                          (Throwable)null
		                        	);
			                      message = "ISGetPage_MT/Amazon S3 or HCP : File Read returned 0 bytes : ";
								if(CImageServer.DebugLog.isDebugEnabled()){
	  								CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" :\r\n\t"+
										 "<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
	  									"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
	  									"<SiteId>"+SiteId+"</SiteId> "+
	  									"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
	  									"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
	  									"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
	  							}
							} else {
									// Each chunk goes straight to the cache file, and both
									// counters move by the actual byte count so that they always
									// sum to DocSize.
									fwriteStream.write(outData, 0, actualBytesReadFromTheFile);
									BytesToBeRead = BytesToBeRead - actualBytesReadFromTheFile; 
									bytesRead += actualBytesReadFromTheFile;
							}
						}	
						// This final check rejects a download whose total differs from DocSize,
						// using the code that getSMSTypeErrorCode returns for this storage type.
						if(bytesRead != DocSize){
							CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType),
	                          -6012,
	                          "ISGetPage_MT/Amazon S3 or HCP",
							  " Read not completed : ",
	                          false,
	                          null,
	                          (Throwable)null
	                        );
	                      message = "ISGetPage_MT/Amazon S3 or HCP : Read not completed : ";
						if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" :\r\n\t"+
									"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
									"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
									"<SiteId>"+SiteId+"</SiteId> "+
									"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
									"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
									"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
							}
	                      throw new JPISException( getSMSTypeErrorCode(SMSType), message );  
						}
						
					
						// The flush happens before the latch is released, because waiting threads
						// judge the download complete by the file's length on disk.
						fwriteStream.flush();
						time6 = System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetPage_MT = after fetching from Amazon S3 or HCP stream :\r\n\t"+
									"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
									"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
									"<SiteId>"+SiteId+"</SiteId> "+
									"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
									"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
									"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
						}
						// Counting down wakes every waiting thread, and removing the map entry
						// lets a later caller start a new download if the file turns out to be
						// unusable.
						latch.countDown(); 
						CImageServer.mapReadLock.remove(strFileName);
						// Clearing the flag stops the finally block from counting down and
						// removing the entry a second time.
						removeLatch = false; 
					}
					else {
						// Use PageMap only when page documents are not kept in the cache
						if(!CImageServer.cachePageDocs) {
							// Update PageMap with file name
							Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
							if(counter == null)
								counter = new Integer(1);
							else
								counter = new Integer(counter.intValue() +1);
							CImageServer.PageMap.put(strFileName, counter);
						}
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetPage_MT =  In wait state : \r\n\t"+
									"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
									"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
									"<SiteId>"+SiteId+"</SiteId> "+
									"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
									"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
									"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
						}
						try{
							// An interrupt ends the wait early and is not rethrown; the size check
							// that follows decides whether the file can be used.
							latch.await();
						} catch(InterruptedException iex) {}
						// the reading thread may have failed to complete the cached file
						if(!tempFile.exists() || tempFile.length() != DocSize) {
							CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType),
	                          -6012,
	                          "ISGetPage_MT/Amazon S3 or HCP",
							  " Read not completed. Retry. : ",
	                          false,
	                          null,
	                          (Throwable)null
	                        );
	                      message = "ISGetPage_MT/Amazon S3 or HCP : Read not completed Retry. : ";
							if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t"+
									"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
									"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
									"<SiteId>"+SiteId+"</SiteId> "+
									"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
									"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
									"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
							}
							throw new JPISException( getSMSTypeErrorCode(SMSType), message ); 
						}
					}
					
				}
				// time7 marks the end of the cache stage. When the file was already present or
				// this thread only waited, time3 to time6 keep their earlier values, so those
				// timing columns are not meaningful for that call.
				time7 = System.currentTimeMillis();  

				int                  PageIndex = 0;
				// One in-memory stream receives each extracted page in turn and is emptied after
				// each page is written out.
				ByteArrayOutputStream outData = new ByteArrayOutputStream();
				// Pages are taken in ascending order, inclusive at both ends. For StartPageNo 2
				// and EndPageNo 4, page 2 starts DestFile, and pages 3 and 4 are appended in that
				// order.
				for( PageIndex=StartPageNo;PageIndex<=EndPageNo;PageIndex++ ) {
					if(CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = before fetching image for page no : "+PageIndex+"\r\n\t"+
								"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
								"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
								"<SiteId>"+SiteId+"</SiteId> "+
								"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
								"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
								"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
					}

					// Each page is read from the full cached document by its page number and
					// written as a TIFF image into outData.
					Tif6.retrieveTif6Page(tempFile.getAbsolutePath(), PageIndex, outData);
					// The first page creates DestFile directly, so that later pages have a TIFF to
					// append into.
					if(PageIndex == StartPageNo) {
						// first page ... copy directly into DestFile
						fout = new FileOutputStream(DestFile);
						byte[] temp = outData.toByteArray();
						fout.write(temp);
						// Resetting clears outData so that the next page's image does not follow
						// the previous page's bytes.
						outData.reset();
						fout.close();
						fout = null;
					} else {
						// copy to SrcFile and append into DestFile
						fout = new FileOutputStream(SrcFile);
						byte[] temp = outData.toByteArray();
						fout.write(temp);
						outData.reset();
						fout.close();
						fout = null;
						// The single-page SrcFile is merged onto the end of DestFile; SrcFile is
						// overwritten by the next page, so pages must be appended one at a time.
						Tif6.appendTif6IntoTif6(SrcFile.getAbsolutePath(), DestFile.getAbsolutePath());
					}
				}
				time8 = System.currentTimeMillis();  

				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = before fetching image from temporary dest file : \r\n\t"+
							"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
							"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
							"<SiteId>"+SiteId+"</SiteId> "+
							"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
							"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
							"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
				}

				// read dest tiff file and write to Buf
				fin = new FileInputStream(DestFile);
				// The merged TIFF is copied into the caller's Buf one byte at a time until end of
				// file. If StartPageNo exceeds EndPageNo, DestFile was never created, so opening
				// it here throws FileNotFoundException.
				int ch;
				while ((ch = fin.read()) != -1)
					Buf.write(ch);
				fin.close();
				fin = null;
				time9 = System.currentTimeMillis();  

			}
			catch(FileNotFoundException e){
				// A missing file, including the empty-range case above, is logged with code -6004
				// but thrown with the storage type's code from getSMSTypeErrorCode.
				CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), -6004, "ISGetPage_MT/Amazon S3 or HCP",
						"Exception occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(),
						false, null, e );
				message = "ISGetPage_MT/Amazon S3 or HCP : Exception occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t"+
						"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
						"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
						"<SiteId>"+SiteId+"</SiteId> "+
						"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
						"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
						"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
				}
				throw new JPISException( getSMSTypeErrorCode(SMSType), message );  
			}
			catch(IllegalAccessException e){
				// IllegalAccessException is caught here because it can reach this point from calls
				// inside this try; it is logged with the storage type's code and thrown as -6012.
				CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP",
						" IllegalAccessException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(),
						false, null, e );
				message = "ISGetPage_MT/Amazon S3 or HCP : IllegalAccessException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t"+
						"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
						"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
						"<SiteId>"+SiteId+"</SiteId> "+
						"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
						"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
						"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
				}
				throw new JPISException( -6012, message );  
			}
			catch(NGIMException e){
				// Errors raised by the TIFF page retrieval and append calls arrive as
				// NGIMException; they are thrown as -6012.
				CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP",
						" NGIMException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(),
						false, null, e );
				message = "ISGetPage_MT/Amazon S3 or HCP : NGIMException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t"+
						"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
						"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
						"<SiteId>"+SiteId+"</SiteId> "+
						"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
						"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
						"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
				}
				throw new JPISException( -6012, message );  
			}
			catch(IOException e){
				// IOException covers failures in the download stream, the cache file writes and
				// the temporary page files alike; all are thrown as -6012.
				CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), -6012, "ISGetPage_MT/Amazon S3 or HCP",
						" IOException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(),
						false, null, e );
				message = "ISGetPage_MT/Amazon S3 or HCP : IOException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t"+
						"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
						"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
						"<SiteId>"+SiteId+"</SiteId> "+
						"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
						"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
						"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
				}
				throw new JPISException( -6012, message );  
			}
			catch(OutOfMemoryError e){
				// Memory exhaustion on this route is logged with -6018 and thrown with -6012.
				CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), -6018, "ISGetPage_MT/Amazon S3 or HCP",
						" OutOfMemoryError occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(),
						false, null, e );
				message = "ISGetPage_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t"+
						"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
						"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
						"<SiteId>"+SiteId+"</SiteId> "+
						"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
						"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
						"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
				}
				throw new JPISException( -6012, message );  
			}
			catch(AmazonServiceException e){
				// In the Amazon SDK, AmazonServiceException extends AmazonClientException, so this
				// handler must stay before the client handler, or the client handler would receive
				// service errors too.
				CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP",
						" AmazonServiceException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(),
						false, null, e );
				message = "ISGetPage_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t"+
						"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
						"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
						"<SiteId>"+SiteId+"</SiteId> "+
						"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
						"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
						"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
				}
				throw new JPISException( getSMSTypeErrorCode(SMSType), message );  
			}
			catch(AmazonClientException e){
				// Client-side Amazon failures, such as a request that could not be sent, are
				// thrown with the storage type's code.
				CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP",
						" AmazonClientException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(),
						false, null, e );
				message = "ISGetPage_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t"+
						"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
						"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
						"<SiteId>"+SiteId+"</SiteId> "+
						"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
						"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
						"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
				}
				throw new JPISException( getSMSTypeErrorCode(SMSType), message );  
			}
			catch(HCPException e){
				// HCP client failures are thrown with the storage type's code.
				CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP",
						" HCPException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(),
						false, null, e );
				message = "ISGetPage_MT/Amazon S3 or HCP : HCPException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t"+
						"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
						"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
						"<SiteId>"+SiteId+"</SiteId> "+
						"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
						"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
						"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
				}
				throw new JPISException( getSMSTypeErrorCode(SMSType), message );  
			}
			finally{
				// in case of error
				// countDown latch
				if(removeLatch) {
					// Reached only when the downloading thread failed before its normal release;
					// counting down still wakes the waiting threads, which then find the file
					// incomplete and throw. Each release step is wrapped on its own so one failure
					// cannot skip the other.
					try{
						latch.countDown();
					}catch(Exception ex) {

					} catch(Error err) {

					}
					try{
						// Removing the entry lets the next caller start a fresh download instead
						// of waiting on a latch that has already been released.
						CImageServer.mapReadLock.remove(strFileName);
					}catch(Exception ex) {

					} catch(Error err) {

					}
					// Streams are closed after the latch is released, so waiting threads are never
					// held up by the closing work.
					removeLatch = false;
				}
				if(instream != null) {
					instream.close();
				}
				if(fwriteStream !=null) {
					fwriteStream.close();
				}
				if(fin != null) {
					fin.close();
				}
				if(fout != null) {
					fout.close();
				}
				
				// Both temporary page files are deleted on every exit; only tempFile may outlive
				// the call.
				if(SrcFile.exists()) {
					SrcFile.delete();
				}
				if(DestFile.exists()) {
					DestFile.delete();
				}
				// without page document caching the local copy is removed
				if(!CImageServer.cachePageDocs) {
					// Without page document caching, the downloaded document is deleted after
					// every request, so the next request downloads it again.
					tempFile.delete();
					if(CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = after deleting from cache dir : \r\n\t"+
								"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
								"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
								"<SiteId>"+SiteId+"</SiteId> "+
								"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
								"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
								"<EndPageNo>"+EndPageNo+"</EndPageNo>");  
					}
				}
							
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = before retruning from the finally block : \r\n\t"+
							"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> "+
							"<VolBlockId>"+VolBlockId+"</VolBlockId> "+
							"<SiteId>"+SiteId+"</SiteId> "+
							"<DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> "+
							"<StartPageNo>"+StartPageNo+"</StartPageNo> "+
							"<EndPageNo>"+EndPageNo+"</EndPageNo>"); 
				}
				// The nine cloud-route timing columns are: path preparation, client setup, object
				// request, stream setup, download, cache wait or check, page extraction, copy into
				// Buf, and cleanup.
				endtime = System.currentTimeMillis();
				if (CImageServer.ISPACKTIMELOG) {
					String TimeMessage="Time taken for DocOffset: "+DocOffset+ " and VolBlockId: "+VolBlockId +" in ISGetPage_MT"+"\t\t"+(time2 - time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(time7-time6)+"\t"+(time8-time7)+"\t"+(time9-time8)+"\t"+(endtime-time9)+"\tTotal Time :: "+(endtime-time1);
					CPISGeneral.ErrorLog_MT( 0, 0, "ISGetPage_MT", TimeMessage, false, null );
				}

			}
			
		}
		}
		catch ( Exception e )
		{
			// Any Exception reaching this handler is rethrown as -1000 with its message kept; the
			// SMS connection is closed only if the SMS route created one.
			e.printStackTrace();

		    JtsCode = -1000;

		    CPISGeneral.ErrorLog_MT( -1000,
                                   JtsCode,
                                   "ISGetPage_MT/Exception",
                                   e.getMessage(),
                                   false,
                                   null,
                                   (Throwable)e
                                 );
		    message = "ISGetPage_MT/Exception : "+e.getMessage();
		    if ( RemoteSMS != null )
		    {
		      ISDisconnectFromRemoteSMS_MT( RemoteSMS,false,null );
		    }

		    throw new JPISException(JtsCode, message);
		}
		catch ( Error er )
		{
		    // Errors not caught earlier, other than the memory errors handled on each route, are
		    // also mapped to -1000, with the connection closed in the same way.
		    JtsCode = -1000;

		    CPISGeneral.ErrorLog_MT( -1000,
                                   JtsCode,
                                   "ISGetPage_MT/Error",
                                    er.getMessage(),
                                   false,
                                   null,
                                   (Throwable)er
                                 );
		    message = "ISGetPage_MT/Error : "+er.getMessage();
		    if ( RemoteSMS != null )
		    {
		      ISDisconnectFromRemoteSMS_MT( RemoteSMS,false,null );
		    }

		    throw new JPISException(JtsCode, message);
		}
		
	
}

}
