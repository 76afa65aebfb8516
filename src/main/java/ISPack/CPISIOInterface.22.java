/*
 * Fetches one page of a PDF document kept in a volume block and writes it into the caller's byte
 * buffer. It builds the image file name and splits the volume block path into a label and a file
 * path, then picks a source by SMSType. For 2 (Amazon S3) or 3 (HCP) it downloads the whole
 * document into a file under CImageServer.CacheDir and pulls the page out with PdfUtils; one
 * thread downloads each file while the others wait on a CountDownLatch shared through
 * CImageServer.mapReadLock. For any other SMSType it connects to a remote SMS server, asks it for
 * the page directly and disconnects. Failures are logged through CPISGeneral.ErrorLog_MT and
 * rethrown as JPISException, and an optional timing line records how long each stage took.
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
import com.newgen.niplj.codec.jbig2.PdfUtils;
import com.newgen.niplj.generic.NGIMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Implementing these interfaces lets the class use their constants without qualifying them.
 */
public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{
	/************************************************************************ 
	  Function   : ISGetPdfPage_MT

	  Description: This function retrieves the specified pdf page from the SMS,
	               or from Amazon S3 / HCP, depending upon SMSType
	                
	  Input      : IsIndex           -> Index into image server 
	               SiteId            -> Site Id information
	               SiteAddress		 ->	access point for SMS at destination site
	               PortId			 ->	port on which the server would be providing SMS service 
	               VolBlockId        -> Volume block id 
	               VolBlockPath      -> Volume block path
	               DocSize           -> size of document 
	               DocOffSet			->	Starting point of Document,
	               PageNo              -> Page no which is to be fetched
	               OldVolumeId         -> actual Volume Id 
	               Buf                -> Buffer where the page data is kept  
	               DiskId            -> Id of the source disk
	               Version           -> Version number
	               CabinetName       -> cabinet name
	               SMSType             -> Type of SMS , which decides the place where data is coming from
	               JtsIsrvr            -> Jts Server Object    
	               
	  
	  Throws     : JPISException on failure
	 ************************************************************************/
	protected static void ISGetPdfPage_MT (JPISIsIndex IsIndex, short SiteId, String SiteAddress, short PortId, int VolBlockId, String VolBlockPath, int DocSize, int DocOffset, int PageNo, ByteArrayOutputStream Buf, short OldVolumeId, short DiskId, String Version,String CabinetName, short SMSType,JtsImgSrvr JtsIsrvr)
	throws JPISException 
	{
		// Timestamps mark stage boundaries for the timing log. A stage that a path never reaches
		// keeps 0, so its column in that log is not a duration.
		long time1 = 0,time2 = 0,time3 = 0,time4 = 0,time5 = 0,time6 = 0,time7 = 0,time8 = 0, endtime = 0;

		// to calculate the time taken for ISGetPdfPage_MT

		time1 = System.currentTimeMillis();
		
		// Each debug message is built only when debug logging is on, which keeps the long string
		// concatenations off the normal path.
		if (CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "After entering ISGetPdfPage_MT:\r\n\t<VolumeId>" +IsIndex.m_sVolumeId+"</VolumeId>" +" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>" + " <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" + " <PageNo>"+PageNo+"</PageNo>");
		
		String message = null;
		
		CSMSRqstr handleToSMS = null;
		// JPDBString acts as an out-parameter here: BuildImageFileName fills its value field, and
		// later code reads it.
		JPDBString ImgFileName = new JPDBString();
		
		try
		{
			// A false return means the name could not be built; it is logged and thrown with code
			// -6001 before any storage is touched.
			if (!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,VolBlockId, SiteId, OldVolumeId, DiskId,Version, ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISGetPdfPage_MT/BuildImageFileName","Conversion failed while building Image File Name" ,false,null);
				message = "ISGetPdfPage_MT/BuildImageFileName : " +"Conversion failed while building Image File Name";
				throw new JPISException(-6001,message);
			}
			// Extract SMS Label and File Name from the VolBlockPath string
			
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			
			// ProcessSMSPath fills SMSLabel and SMSFilePath from VolBlockPath and returns 0 on
			// success. Any other status is reported as an invalid label length with code -6001.
			int Stat = CPISGeneral.ProcessSMSPath( VolBlockPath, SMSLabel, SMSFilePath);
			if (Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISGetPdfPage_MT/ProcessSMSPath","Invalid SMS label length" ,false,null);
				message = "ISGetPdfPage_MT/ProcessSMSPath : " +"Invalid SMS label length";
				throw new JPISException(-6001,message);
			}
			time2 = System.currentTimeMillis();
			
			// Appends the image file name to the directory part, giving the full path of the
			// volume block file. The SMS request uses this path, and it is also part of the cache
			// file name.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			
			// Both cloud stores share the cache-file logic below. SMSType 2 reads through the S3
			// client and 3 through the HCP client.
			if ((SMSType == 2) || (SMSType == 3))
			{
				// In case of AmazonS3 or HCP
				String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(DocOffset).toString();
				// The cache name joins cabinet, full file path and document offset, so two
				// documents in one volume block get different files. For example, cabinet "cab",
				// path "vol/blk1" and offset 512 give "cab_vol/blk1_512". The same string keys
				// mapReadLock and PageMap and names the remote object.
				File tempFile = new File(CImageServer.CacheDir, strFileName);

				FileOutputStream fwriteStream = null;
				InputStream instream = null;
				CountDownLatch latch = null;
				// Stays true only while this thread owns a latch it registered and has not yet
				// released. The finally block uses it to wake waiters if the download fails part
				// way.
				boolean removeLatch = false;
				String tmpStr = null;
				String container = null;
				
				// The label is split at its first colon into a container and a prefix. "docs:arch"
				// gives container "docs" and prefix "arch". A label with no colon is used whole as
				// the container with an empty prefix, so the S3 key then begins with "/".
				int pos = SMSLabel.value.indexOf(":",0);

				if (pos == -1)
				{
					container = SMSLabel.value;
					tmpStr = "";				
				}
				else
				{					
					container = SMSLabel.value.substring(0,pos);
					tmpStr = SMSLabel.value.substring(pos+1);
				}
				try
				{
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "before checking for pdf in local cache dir :\r\n\t<VolumeId>" +IsIndex.m_sVolumeId+"</VolumeId>" +" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>" + " <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" + " <PageNo>"+PageNo+"</PageNo>");
						
					// A cache hit needs the file to exist with exactly DocSize bytes, so a
					// truncated file from an earlier failed download is treated as missing. On a
					// hit, none of the branches below runs and the page is read straight from the
					// file.
					if ((!tempFile.exists()) || (tempFile.length() != DocSize))
					{
						// For multi-threading: one thread downloads the file, the others wait on its latch
						latch = CImageServer.mapReadLock.get(strFileName);
						if (latch == null)
						{
							if (CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = " + "adding latch to map : \r\n\t<VolumeId>" +IsIndex.m_sVolumeId+"</VolumeId>" +" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>" + " <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" + " <PageNo>"+PageNo+"</PageNo>");
							
							// A count of 1 means a single countDown by this thread, whether after
							// success or in the finally block, releases every waiter.
							latch = new CountDownLatch(1);
							removeLatch = true;
							CImageServer.mapReadLock.put(strFileName, latch);
						// count the users of the temp file when page documents are not cached

						if (!CImageServer.cachePageDocs)
						{
							// PageMap keeps a per-file Integer count of callers. It starts at 1
							// for the first caller and adds 1 for each later caller, and is kept
							// only when page documents are not being cached.
							Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
							if (counter == null)
								counter = new Integer(1);
							else
								counter = new Integer(counter.intValue() + 1);

							CImageServer.PageMap.put(strFileName, counter);
						}
							
						if (SMSType == 2)
						{
							// In case of AmazonS3
							AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
							time3 = System.currentTimeMillis();
							if (CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "after fetching Amazon S3 or HCP object :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
								
							S3Object object = objS3.getObject(container, tmpStr + "/" + strFileName);
							time4 = System.currentTimeMillis();
							
							instream = object.getObjectContent();
						}
						else	// HCP
						{
							// HCP objects are looked up by the cache name alone inside the
							// container; the prefix taken from the label is not used on this path.
							HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, SiteId, JtsIsrvr);
							
							time3 = System.currentTimeMillis();
						
							if (CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "after fetching Amazon S3 or HCP object :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
								
							HCPObject object = hcpClient.getObject(container, strFileName);
							time4 = System.currentTimeMillis();
							
							instream = object.getObjectContent();
						}
						// The output file is opened, creating or truncating it, only after the
						// remote stream is obtained. A failed lookup therefore leaves any existing
						// file as it was.
						fwriteStream = new FileOutputStream(tempFile);
						
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "before reading from Amazon S3 or HCP stream :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
						
						time5 = System.currentTimeMillis();
						
						// Exactly DocSize bytes are copied, in chunks of at most 634880, and the
						// buffer is sized to the smaller of the two. For DocSize 1000000, the
						// first read asks for 634880. If it gets them all, 365120 remain, which
						// becomes the next request size.
						int BytesToBeRead = DocSize;
						int chkSize = 634880;
						int bytesRead = 0;
						byte[] outData = null;
						
						if (DocSize < 634880)
							outData =  new byte[DocSize];
						else
							outData =  new byte[634880];
					   
						while (BytesToBeRead > 0)
						{
							
							if(634880 > BytesToBeRead)
								chkSize = BytesToBeRead;  
							
							int actualBytesReadFromTheFile = 0;

							// A read may return fewer bytes than requested. The loop then simply
							// goes round again and asks for the same chunk size until the
							// remaining count reaches zero.
							actualBytesReadFromTheFile = instream.read(outData,0,chkSize);
								
							// End of stream before DocSize bytes arrive means the remote object is
							// shorter than expected. This throws with the store's error code, and
							// the finally block then releases any waiters.
							if (actualBytesReadFromTheFile == -1)
							{
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,"ISGetPdfPage_MT/Amazon S3 or HCP"," Read not completed : " ,false,null,null);
								message = "ISGetPdfPage_MT/Amazon S3 or HCP : " +"Read not completed : ";
								if (CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
								
								throw new JPISException(-6012,message);
							}
							else if (actualBytesReadFromTheFile == 0)
							{
								// A zero-byte read is logged and the loop retries without
								// advancing the counters.
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,"ISGetPdfPage_MT/Amazon S3 or HCP"," File Read returned 0 bytes : " ,false,null,null);
								message = "ISGetPdfPage_MT/Amazon S3 or HCP : " +"File Read returned 0 bytes : ";
								if (CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
								
								continue;
							}	
							
							fwriteStream.write(outData,0,actualBytesReadFromTheFile);
							
							BytesToBeRead -= actualBytesReadFromTheFile;
								
							bytesRead += actualBytesReadFromTheFile;
						}
							
							
						// Each byte read is both added to bytesRead and subtracted from
						// BytesToBeRead, so after a normal loop exit the two totals agree. With
						// DocSize 0 the loop is skipped and an empty file results.
						if (bytesRead != DocSize)
						{
							CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,"ISGetPdfPage_MT/Amazon S3 or HCP"," Read not completed : " ,false,null,null);
							message = "ISGetPdfPage_MT/Amazon S3 or HCP : " +"Read not completed : ";
							if (CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
								
							throw new JPISException(getSMSTypeErrorCode(SMSType),message);
								
						}
						// Flushing comes before the latch is released, because waiters judge
						// success by checking the file's length against DocSize as soon as they
						// wake.
						fwriteStream.flush();
							
						time6 = System.currentTimeMillis();
							
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "after reading from Amazon S3 or HCP stream :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
						
						// release the waiting threads
						latch.countDown();
						// The map entry is removed after the countdown, so later callers find the
						// finished file through the size check instead of waiting. Clearing
						// removeLatch stops the finally block from counting down a second time.
						CImageServer.mapReadLock.remove(strFileName);
						removeLatch = false;
					}
					else
					{
						// A waiting thread is also a user of the temp file, so it increments the
						// same PageMap counter as the downloader.
						if (!CImageServer.cachePageDocs)
						{
							Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
							if (counter == null)
								counter = new Integer(1);
							else
								counter = new Integer(counter.intValue() + 1);

							CImageServer.PageMap.put(strFileName, counter);
						}
						// for multithreading
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "In wait state :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
						// await returns once the downloader counts down, after success or from its
						// finally block on failure. An interrupt is swallowed and the thread goes
						// on to the size check.
						try
						{
							// waiting for the downloading thread
							latch.await();
						} catch (InterruptedException iex) {}
						
						// A missing or short file after waking means the other thread's download
						// failed. This caller fails too, asking for a retry, and does not read a
						// partial file.
						if ((!tempFile.exists()) || (tempFile.length() != DocSize))
						{
							CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,"ISGetPdfPage_MT/Amazon S3 or HCP"," Read not completed. Retry. : " ,false,null,null);
							message = "ISGetPdfPage_MT/Amazon S3 or HCP : " +"Read not completed Retry. : ";
							if (CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
								
							
							throw new JPISException(getSMSTypeErrorCode(SMSType),message);
								
						}
					}
				}
					
					time7 = System.currentTimeMillis();
					
					// The cache file holds only this document's bytes, so the page is read from
					// offset 0 over the whole file length. DocOffset only distinguishes the file
					// name.
					PdfUtils.RetrieveISPagePDF(tempFile.getAbsolutePath(), 0,(int)tempFile.length(), PageNo, Buf,1);
					
					time8 = System.currentTimeMillis();
					
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "after fetching the pdf page :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
					
					// Without page-document caching the file is deleted once the page is
					// extracted, so the next request that finds no file downloads it again.
					if (!CImageServer.cachePageDocs)
					{
						tempFile.delete();
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "after deleting from the pdf from local cache dir :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
						}
					}
					catch (FileNotFoundException e)
					{
						// FileNotFoundException must be caught before IOException because it is a
						// subclass. It is raised when the cache file cannot be opened, and is
						// thrown with the store's error code.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004,"ISGetPage_MT/Amazon S3 or HCP", "Exception occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
						message = "ISGetPdfPage_MT/Amazon S3 or HCP : " + "Exception occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage();
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId +
							"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
							
						
						throw new JPISException(getSMSTypeErrorCode(SMSType),message);
						
					}
					catch (IllegalAccessException e)
					{
						// Library and I/O failures during download or extraction are thrown with
						// code -6012, while failures from the cloud clients keep the
						// store-specific code.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISGetPdfPage_MT/Amazon S3 or HCP", " IllegalAccessException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
						message = "ISGetPdfPage_MT/Amazon S3 or HCP : " + "IllegalAccessException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage();
						
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
						
						throw new JPISException(-6012,message);
						
					}
					catch (NGIMException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPdfPage_MT/Amazon S3 or HCP", " NGIMException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage(), false, null, e);

						message = "ISGetPdfPage_MT/Amazon S3 or HCP : " + "NGIMException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage();
						
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
							
						throw new JPISException(-6012,message);
					
					}
					catch (IOException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,"ISGetPdfPage_MT/Amazon S3 or HCP", " IOException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
						message = "ISGetPdfPage_MT/Amazon S3 or HCP : " + "IOException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage();
						
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
						
						throw new JPISException(-6012,message);
						
					}
					catch (OutOfMemoryError e)
					{
						// The memory failure is logged with -6018, but the exception thrown from
						// here carries -6012.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6018,"ISGetPdfPage_MT/Amazon S3 or HCP", " OutOfMemoryError occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage(), false, null, e);

						message = "ISGetPdfPage_MT/Amazon S3 or HCP : " + "OutOfMemoryError occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage();
						
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
						
						throw new JPISException(-6012,message);
						
					}
					catch (AmazonServiceException e)
					{
						// AmazonServiceException is a subclass of AmazonClientException, so it has
						// to be caught first to get its own message.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPdfPage_MT/Amazon S3 or HCP", " AmazonServiceException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
						
						message = "ISGetPdfPage_MT/Amazon S3 or HCP : " + "AmazonServiceException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage();
						
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
						
						throw new JPISException(getSMSTypeErrorCode(SMSType),message);
						
					}
					catch (AmazonClientException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPdfPage_MT/Amazon S3 or HCP", " AmazonClientException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
						
						message = "ISGetPdfPage_MT/Amazon S3 or HCP : " + "AmazonClientException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage();
						
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
						
						throw new JPISException(getSMSTypeErrorCode(SMSType),message);
						
					}
					catch (HCPException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPdfPage_MT/Amazon S3 or HCP", " HCPException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage(), false, null, e);

						message = "ISGetPdfPage_MT/Amazon S3 or HCP : " + "HCPException occurred while fetching pdf page from Amazon S3 or HCP : " + e.getMessage();
						
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + message + " :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
						
						throw new JPISException(getSMSTypeErrorCode(SMSType),message);
						
					}
					finally
					{
						// Runs only if this thread registered a latch and did not reach the normal
						// release. Counting down and removing the entry wakes the waiters, which
						// then fail their size check. Both steps swallow any throwable so the
						// streams still get closed.
						if (removeLatch)
						{
							 try
                                                         {
                                                                latch.countDown();
                                                         } catch(Exception e1) { } catch (Error e2) { }

							try
							{
								CImageServer.mapReadLock.remove(strFileName);
							} catch(Exception e1) { } catch (Error e2) { }							
							removeLatch = false;
						}
						
						// A close failure here escapes the finally block and is caught by the
						// outer catch, which rethrows it with code -1000.
						if (instream != null)
							instream.close();
						
						if (fwriteStream != null)
							fwriteStream.close();
						
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "before returning from finally block :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
						
						endtime = System.currentTimeMillis();
						// boolean to check if timing is to be logged
						if (CImageServer.ISPACKTIMELOG)
						{
							// The columns, in order, cover name and path building, getting the
							// client, fetching the object, opening the file, copying, the gap
							// before extraction, extraction and cleanup. For a cache hit or a
							// waiting thread, the columns for stages it skipped are not durations.
							String TimeMessage = new StringBuilder().append("Time taken for DocOffset: ").append(DocOffset).append(" and VolBlockId: ").append(VolBlockId).append(" in ISGetPdfPage_MT").append("\t\t").append(time2-time1).append("\t").append(time3-time2).append("\t").append(time4-time3).append("\t").append(time5-time4).append("\t").append(time6-time5).append("\t").append(time7-time6).append("\t").append(time8-time7).append("\t").append(endtime-time8).append("\t").append("Total Time :: ").append(endtime-time1).toString();
							CPISGeneral.ErrorLog_MT(0,0, "ISGetPdfPage_MT", TimeMessage ,false,null);
						}
					}
			} // done for AmazonS3 and HCP
			else
			{
				// incase of the download from SMS
				CSMSFileStruct SMSFile = new CSMSFileStruct();
				// The open-mode value is passed to SetFileAttributes as it stands. The path and
				// label come from the same split used by the cloud branch.
				SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610 );
				// Offset and size locate the document inside the volume block file, so the SMS
				// server reads only that range.
				SMSFile.m_nOffset = DocOffset;
				SMSFile.m_nSize = DocSize;
				int SMSStat = -1;
				// A new requester is made for every call, and each path that leaves this branch
				// disconnects it: a bad status, a memory failure, success, or the outer catch.
				handleToSMS = new CSMSRqstr();
				time3 = System.currentTimeMillis();
				
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "Before ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
				
				ISConnectToRemoteSMS_MT(handleToSMS, SiteAddress, PortId, false, null);

				time4 = System.currentTimeMillis();

				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "After ISConnectToRemoteSMS_MT and before FetchPdfPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");

				try
				{
					// fetching the pdf page in bytearrayoutputstream
					SMSStat = handleToSMS.FetchPdfPage(SMSFile, (short)PageNo, (short)0, Buf);	
					
					// A nonzero status is the server's error code. It is logged with the
					// requester's error text, the connection is closed and the status is thrown as
					// the exception code.
					if (SMSStat != 0)
					{
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "FetchPdfPage failed:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>"+" <SMSStat>"+SMSStat+"</SMSStat>");
						
						CPISGeneral.ErrorLog_MT(1, SMSStat,"ISGetPdfPage_MT/FetchPdfPage", handleToSMS.m_errStr ,false,null);
						message = "ISGetPdfPage_MT/FetchPdfPage : " + handleToSMS.m_errStr;
						// close the SMS connection before throwing
						ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
						throw new JPISException(SMSStat,message);
					}
				}
				catch (OutOfMemoryError ISExcep)
				{
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "Exception in FetchPdfPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
					
					// Running out of memory while the page is fetched is reported as -6018, after
					// the connection is closed.
					CPISGeneral.ErrorLog_MT(3, -6018,"ISGetPdfPage_MT", "Not enough memory available while fetching page from SMS",false,null,ISExcep);
					
					ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
					
					message = "ISGetPdfPage_MT : " + "Not enough memory available while fetching page from SMS";
					throw new JPISException(-6018,message);
				}
				
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "After FetchPdfPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
			
			time5 = System.currentTimeMillis();
			
			// Disconnects only after the page is already in Buf; the disconnect time is not part
			// of time5 but falls within the total.
			ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

			endtime = System.currentTimeMillis();
				if (CImageServer.ISPACKTIMELOG)
				{
					// to calculate the times taken for the page download from SMS

					String TimeMessage = new StringBuilder().append("Time taken for DocOffset: ").append(DocOffset).append(" and VolBlockId: ").append(VolBlockId).append(" in ISGetPdfPage_MT").append("\t\t").append(time2-time1).append("\t").append(time3-time2).append("\t").append(time4-time3).append("\t").append(time5-time4).append("\tTotal Time :: ").append(endtime-time1).toString();
					CPISGeneral.ErrorLog_MT(0,0, "ISGetPdfPage_MT", TimeMessage ,false,null);
				}

				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPdfPage_MT = " + "Before returning from\tISGetPdfPage_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>"+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"+" <PageNo>"+PageNo+"</PageNo>");
			} // done for SMS
		} // end of try block
		catch (Exception e)
		{
			// Any Exception escaping the branches above is logged and rethrown as JPISException
			// with code -1000, after disconnecting the SMS handle if one was created.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISGetPdfPage_MT/Exception",e.getMessage(),false,null,e);
			message = "ISGetPdfPage_MT/Exception : " +e.getMessage();
			if (handleToSMS != null)
				ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			// Errors not handled inside the branches are wrapped the same way with code -1000, so
			// callers only ever see JPISException.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISGetPdfPage_MT/Error",er.getMessage(),false,null,er);
			message = "ISGetPdfPage_MT/Error : " +er.getMessage();
			if (handleToSMS != null)
				ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
			throw new JPISException(JtsCode,message);
		}
	}
	
}
