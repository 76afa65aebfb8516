/*
 * Fetches one page of a stored image document for the image server, either by asking a remote SMS
 * for the page or, for SMS types 2 and 3, by downloading the whole document from Amazon S3 or an
 * HCP store into a local cache file and cutting the page out of it. Concurrent requests for the
 * same cached document share state held by CImageServer: mapReadLock holds one CountDownLatch per
 * cache file so that only one thread downloads while the others wait, and PageMap reference-counts
 * readers so that the file can be deleted after the last one when cachePageDocs is off. Every
 * failure is logged through CPISGeneral.ErrorLog_MT and surfaces to the caller as a JPISException.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Page retrieval: fetches one page either from a remote SMS or, for Amazon S3 / HCP
 * stores, from a locally cached copy of the document, logging timing and debug
 * information along the way.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode{

	/**
	 * Resolves the image file name and SMS path, then takes one of two branches chosen by SMSType.
	 * Otherwise the page is fetched into Buf over an SMS connection. For types 2 and 3 the
	 * document is downloaded once into CImageServer.CacheDir and the page is extracted with Tif6.
	 * Buf receives the page bytes in both branches. Any Exception or Error that leaves the body
	 * reaches the outer catches, which disconnect a remaining SMS handle and rethrow with code
	 * -1000.
	 */
	protected static void ISGetPage_MT( JPISIsIndex IsIndex, short SiteId, String SiteAddress,short PortId,int VolBlockId, String VolBlockPath,int DocSize, int DocOffset, int PageNo,ByteArrayOutputStream Buf,short OldVolumeId,short DiskId,String Version,String CabinetName,short SMSType,JtsImgSrvr JtsIsrvr)throws JPISException
	{
		// Stage timestamps for the optional timing log. Stamps a stage never reaches stay 0, and
		// the log still subtracts them.
		long endtime=0,time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0;
		time1 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");

		int  SMSStat;										  
		String		           message = null;
		JPDBString			   ImgFileName = new JPDBString();
		// Starts as null so the outer catches can tell whether an SMS requester was ever created
		// and needs disconnecting.
		CSMSRqstr      		   handleToSMS=null;
		try
		{
			// BuildImageFileName writes the name into the ImgFileName holder and reports failure
			// through its boolean result, which is turned into error -6001.
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ISGetPage_MT/BuildImageFileName",
										"Conversion failed while building Image File Name",false,null);
				message="ISGetPage_MT/BuildImageFileName : "+ "Conversion failed while building Image File Name";
				throw new JPISException(-6001,message);
			}
			// Out-parameter holders that ProcessSMSPath fills with the label and file-path parts
			// of VolBlockPath.
			JPDBString	SMSLabel    = new JPDBString();
			JPDBString	SMSFilePath = new JPDBString();

			// Separate SMS Label and SMS File Path from VolBlockPath
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);

			// Any non-zero status from ProcessSMSPath is reported as an invalid label length under
			// the same code, -6001, as a name-building failure.
			if(Stat != 0)
			{ 
				CPISGeneral.ErrorLog_MT(3,-6001,"ISGetPage_MT/ProcessSMSPath",
										"Invalid SMS label length",false,null);
				message="ISGetPage_MT/ProcessSMSPath : "+"Invalid SMS label length";
				throw new JPISException(-6001,message);
			}
			 // time2 closes the preparation stage; the first timing column is time2 minus time1.
			 time2 = System.currentTimeMillis();
			// Form the Complete Image File Path
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			// SMS types 2 and 3 are served from Amazon S3 / HCP through the local cache
			if(SMSType != 2 && SMSType != 3)
			{
				// Remote SMS branch. The file structure carries the full path, the label, the
				// document offset and the size, so the SMS reads the document from inside the
				// volume block.
				CSMSFileStruct	SMSFile  = new CSMSFileStruct();	

				// Form the FileAttributes for getting handle.
				SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);
				// Set the values in the file structure
				SMSFile.m_nOffset		= DocOffset;
				SMSFile.m_nSize			=	DocSize;
			
				// Connecting to SMS.
				handleToSMS = new CSMSRqstr();
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
				// time3 and time4 bracket the connection so that the connect cost appears as its
				// own timing column.
				time3 = System.currentTimeMillis();
				// Opens the connection on the new requester. FetchPage and the disconnect calls
				// below all use this same handle.
				ISConnectToRemoteSMS_MT(handleToSMS,SiteAddress,PortId,false,null);
				time4 = System.currentTimeMillis();
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
				// Fetching image from SMS.
				try
				{
					// Fetch the Page
					SMSStat = handleToSMS.FetchPage(SMSFile,(short)PageNo,(short)0,Buf);
					// FetchPage reports failure through a status code, not an exception. The
					// handle is disconnected before the throw, and its m_errStr text becomes the
					// message.
					if(SMSStat != 0 )
					{
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPage_MT = FetchPage failed:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo> <SMSStat>"+SMSStat+"</SMSStat>");
						CPISGeneral.ErrorLog_MT(1,SMSStat,"ISGetPage_MT/FetchPage",
												handleToSMS.m_errStr, false,null);
						message="ISGetPage_MT/FetchPage : "+handleToSMS.m_errStr ;
						ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
						throw new JPISException(SMSStat,message);
					}
				}
				catch(OutOfMemoryError ISExcep)
				{
					// Only OutOfMemoryError is caught around the fetch. It is logged, the
					// connection is closed, and it is rethrown as -6018, which the outer catch
					// then rewraps.
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					CPISGeneral.ErrorLog_MT(3,-6018,"ISGetPage_MT",
											"Not enough memory available while fetching page from SMS", false,null,ISExcep);
					ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
					message="ISGetPage_MT : "+"Not enough memory available while fetching page from SMS";
					throw new JPISException(-6018,message);
				}
				// Disconnecting from SMS.
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
				time5 = System.currentTimeMillis();
				// Normal-path disconnect after the page is already in Buf. time5 and endtime
				// bracket it for the last timing column.
				ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
				endtime =  System.currentTimeMillis();
				if(CImageServer.ISPACKTIMELOG==true)
				{	
					// Columns, in order: name preparation, time to connect, the connection itself,
					// the page fetch, and the disconnect, followed by the total.
					String TimeMessage="Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+VolBlockId+" in ISGetPage_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(endtime-time5)+"\tTotal Time :: "+(endtime-time1);
					CPISGeneral.ErrorLog_MT(0,0,"ISGetPage_MT",TimeMessage,false,null);
				}
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
			}
			else
			{
				// The cache file name is unique per cabinet, SMS path and offset. For example,
				// cabinet C1, path P and offset 4096 give C1_P_4096. This name is also the key in
				// mapReadLock and PageMap, and the object name in the remote store.
				String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(DocOffset).toString();
				File tempFile = new File(CImageServer.CacheDir, strFileName);
				FileOutputStream fwriteStream = null;
				InputStream instream = null;

				// The latch is shared by all threads that need the same cache file. removeLatch is
				// true only while this thread owns a latch it has not yet released, so that
				// finally can release it after a failure.
				CountDownLatch latch = null;
				boolean removeLatch = false;
				String smsName = null;
				String folderName = null;
				// The label is split at its first colon into a store name and a folder. For
				// example, store:docs gives smsName store and folderName docs. A label with no
				// colon gives an empty folder.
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
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = Before checking for file existence in local cache dir : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					// A download is needed when the file is absent or its length differs from
					// DocSize. A file of the right length is taken as complete and read directly,
					// with no latch and no counter change.
					if(!tempFile.exists() || tempFile.length() != DocSize) {
						// An existing latch means another thread is already downloading this file,
						// so this thread takes the waiting branch below.
						latch = (CountDownLatch)CImageServer.mapReadLock.get(strFileName);
						// No latch is present, so this thread becomes the downloader. It registers
						// a latch of count 1 before fetching so that later requesters wait for it.
						if(latch == null) {
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = adding latch to map : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
							latch = new CountDownLatch(1);
							CImageServer.mapReadLock.put((String)strFileName, latch);
							removeLatch = true;
							// With page caching off, each requester bumps a per-file reader count.
							// The last reader to finish deletes the file. For example, three
							// concurrent readers raise the count to 3.
							if(!CImageServer.cachePageDocs) {
								Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
								if(counter == null) {
									counter = new Integer(1);
								}
								else {
									counter = new Integer(counter.intValue()+1);
								}
								CImageServer.PageMap.put(strFileName, counter);
							}
							if(SMSType == 2)
							{
								// Type 2 reads from Amazon S3 through the client CImageServer
								// supplies for this cabinet and site. time3 and time4 bracket the
								// object request.
								AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,SiteId,JtsIsrvr);
								time3 = System.currentTimeMillis();
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = After fetching Amazon S3 or HCP client : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
								// The bucket is smsName and the key is folder/filename. With an
								// empty folder the key is /C1_P_4096.
								S3Object object = objS3.getObject(smsName, folderName+"/"+strFileName);
								time4 = System.currentTimeMillis();
								instream = object.getObjectContent();
							}
							else
							{
								HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName,SiteId,JtsIsrvr);
								time3 = System.currentTimeMillis();
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = After fetching Amazon S3 or HCP client : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
								// HCP objects are addressed by store name and file name only;
								// folderName is not used on this path.
								HCPObject object = hcpClient.getObject(smsName, strFileName);
								time4 = System.currentTimeMillis();
								instream = object.getObjectContent();
							}
							// Opening the stream truncates any stale or partial file of the wrong
							// size before it is rewritten.
							fwriteStream = new FileOutputStream(tempFile);
							int BytesToBeRead=DocSize;
							// Reads go in chunks of at most 634880 bytes, and the buffer is no
							// bigger than the document. For example, DocSize 1000000 uses a
							// 634880-byte buffer and reads 634880 and then 365120. DocSize 1000
							// uses a 1000-byte buffer.
							int chkSize=634880;
							int bytesRead=0;
							byte[] outData=null;
							if(DocSize < 634880)
								outData = new byte[DocSize];
							else
								outData = new byte[634880];
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = before fetching from Amazon S3 or HCP stream : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
							// Only DocSize bytes are copied, even if the stream holds more.
							// DocSize 0 skips the loop and leaves an empty file.
							while (BytesToBeRead > 0)
							{
								// The chunk shrinks to the remainder once fewer than 634880 bytes
								// are left, so the last read never overruns DocSize.
								if(634880 > BytesToBeRead )
									chkSize=BytesToBeRead;

								int actualBytesReadFromTheFile=0;
								// A read may return fewer bytes than requested. The loop accounts
								// for each partial read and asks again for the rest.
								actualBytesReadFromTheFile=instream.read(outData, 0,chkSize);
								// End of stream before DocSize bytes means the stored object is
								// shorter than expected, which is reported as -6012.
								if(actualBytesReadFromTheFile == -1)
								{
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6012,"ISGetPage_MT/Amazon S3 or HCP", " Read not completed : ", false,null,null);
									message="ISGetPage_MT/Amazon S3 or HCP : "+"Read not completed : ";
									if(CImageServer.DebugLog.isDebugEnabled())
										CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
									throw new JPISException(-6012,message);
								}
								else if(actualBytesReadFromTheFile == 0)
								{
									// A zero-byte read is logged and the same chunk is requested
									// again. Nothing is written and nothing is counted.
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6012,"ISGetPage_MT/Amazon S3 or HCP", " File Read returned 0 bytes : ", false,null,null);
									message="ISGetPage_MT/Amazon S3 or HCP : "+"File Read returned 0 bytes : ";
									if(CImageServer.DebugLog.isDebugEnabled())
										CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
									continue;
								}
								fwriteStream.write(outData,0,actualBytesReadFromTheFile);
								BytesToBeRead = BytesToBeRead - actualBytesReadFromTheFile;
								bytesRead +=actualBytesReadFromTheFile;
							}
							// A second check that the copied total equals DocSize. Here the code
							// returned by getSMSTypeErrorCode is used, not -6012.
							if(bytesRead != DocSize)
							{
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6012,"ISGetPage_MT/Amazon S3 or HCP", " Read not completed : ", false,null,null);
								message="ISGetPage_MT/Amazon S3 or HCP : "+"Read not completed : ";
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
								throw new JPISException(getSMSTypeErrorCode(SMSType),message);
							}
							time5 = System.currentTimeMillis();
							// Bytes are flushed before the latch opens, so waiting threads that
							// re-check the file length see it complete.
							fwriteStream.flush();
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = After fetching from Amazon S3 or HCP client : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
							// all threads of the same document need to get notified that the document fetch is completed
							latch.countDown();
							// The entry is dropped right after release so that later requesters
							// check the file itself instead of finding a spent latch. Clearing
							// removeLatch stops finally from repeating the release.
							CImageServer.mapReadLock.remove((String)strFileName);
							removeLatch = false;
						}
						else {
							// A waiting thread also registers as a reader, so the downloader
							// cannot delete the file while this thread still needs it.
							if(!CImageServer.cachePageDocs) {
								Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
								if(counter == null) {
									counter = new Integer(1);
								}
								else {
									counter = new Integer(counter.intValue()+1);
								}
								CImageServer.PageMap.put(strFileName, counter);
							}
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = In wait state : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
							try {
								// Blocks until the downloader counts down, either after a
								// successful copy or from finally after a failure. An interrupt
								// ends the wait early, and the length check below then decides the
								// result.
								latch.await();
							} catch(InterruptedException iex) {}
							// The downloader releases waiters even when it fails, so each waiter
							// confirms the size itself. A wrong size means the caller must retry.
							if(!tempFile.exists() || tempFile.length() != DocSize) {
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6012,"ISGetPage_MT/Amazon S3 or HCP", " Read not completed. Retry. : ", false,null,null);
								message="ISGetPage_MT/Amazon S3 or HCP : "+"Read not completed Retry. : ";
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
								throw new JPISException(getSMSTypeErrorCode(SMSType),message);
							}
						}
					}
					time6 = System.currentTimeMillis();
					// Pulls page PageNo out of the cached TIFF file into Buf. All three paths
					// reach this point: a cache hit, a download by this thread, or a wait on
					// another thread's download.
					Tif6.retrieveTif6Page(tempFile.getAbsolutePath(),PageNo,Buf);
					time7 = System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = After retrieving the page : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					// Drops this reader's count and removes the entry at zero. When no entry
					// exists, counterValue stays 0, so a reader that found the file already
					// complete also deletes it.
					if(!CImageServer.cachePageDocs) {
						Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
						int counterValue = 0;
						if(counter != null) {
							counterValue = counter.intValue();
							if(--counterValue == 0)
								CImageServer.PageMap.remove(strFileName);
							else
								CImageServer.PageMap.put(strFileName, new Integer(counterValue));
						}

						if(counterValue == 0) {
							// A failed delete is deferred to JVM exit, so the file does not stay
							// in CacheDir indefinitely.
							boolean deleteFlag = tempFile.delete();
							if(!deleteFlag)
								tempFile.deleteOnExit();
						}
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPage_MT = After deleting file from cache : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					}
				}
				catch(FileNotFoundException e)
				{
					// A missing or unopenable cache file is logged with code -6004 but rethrown
					// with the code from getSMSTypeErrorCode.
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6004,"ISGetPage_MT/Amazon S3 or HCP","Exception occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage(), false,null,e);
					message="ISGetPage_MT/Amazon S3 or HCP : "+"Exception occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				catch(IllegalAccessException e)
				{	
					// IllegalAccessException, NGIMException, IOException and OutOfMemoryError are
					// each logged with their message and rethrown as -6012. The outer catch then
					// rewraps them as -1000.
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISGetPage_MT/Amazon S3 or HCP"," IllegalAccessException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage(), false,null,e);
					message="ISGetPage_MT/Amazon S3 or HCP : "+"IllegalAccessException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					throw new JPISException(-6012,message);
				}
				catch(NGIMException e)
				{	
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISGetPage_MT/Amazon S3 or HCP"," NGIMException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage(), false,null,e);
					message="ISGetPage_MT/Amazon S3 or HCP : "+"NGIMException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					throw new JPISException(-6012,message);
				}	
				catch(IOException e)
				{
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6012,"ISGetPage_MT/Amazon S3 or HCP"," IOException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage(), false,null,e);
					message="ISGetPage_MT/Amazon S3 or HCP : "+"IOException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					throw new JPISException(-6012,message);
				}
				catch(OutOfMemoryError e)
				{
					// On this path an OutOfMemoryError is logged as -6018 but thrown as -6012,
					// unlike the remote SMS branch, which throws -6018.
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6018,"ISGetPage_MT/Amazon S3 or HCP"," OutOfMemoryError occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage(), false,null,e);
					message="ISGetPage_MT/Amazon S3 or HCP : "+"OutOfMemoryError occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					throw new JPISException(-6012,message);
				}
				catch(AmazonServiceException e)
				{
					// Amazon service and client failures, and HCP failures, keep the SMS-type code
					// as both log and exception code.
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISGetPage_MT/Amazon S3 or HCP"," AmazonServiceException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage(), false,null,e);
					message="ISGetPage_MT/Amazon S3 or HCP : "+"AmazonServiceException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				catch(AmazonClientException e)
				{
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISGetPage_MT/Amazon S3 or HCP"," AmazonClientException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage(), false,null,e);
					message="ISGetPage_MT/Amazon S3 or HCP : "+"AmazonClientException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				catch(HCPException e)
				{
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISGetPage_MT/Amazon S3 or HCP"," HCPException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage(), false,null,e);
					message="ISGetPage_MT/Amazon S3 or HCP : "+"HCPException occurred while fetching tiff page from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				finally
				{
					// Reached only if this thread registered a latch and did not complete the
					// copy. Counting down and removing the entry wake the waiting threads, which
					// then see a wrong file size and fail with the retry message. Each step
					// swallows its own Throwable so that the next one still runs.
					if(removeLatch) {
						try {
							latch.countDown();
						} catch(Exception e) {
						} catch(Error e) {
						}
						try {
							CImageServer.mapReadLock.remove((String)strFileName);
						} catch(Exception e) {
						} catch(Error e) {
						}
						removeLatch = false;
					}
					// The streams are closed last, after waiters are released. An IOException from
					// close propagates to the outer catch(Exception).
					if(instream != null) {
						instream.close();
					}
					if(fwriteStream != null) {
						fwriteStream.close();
					}
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = Before leaving the finally block : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
					// Cache-branch timing columns: name preparation, client lookup, object
					// request, copy, the wait or cache check, page extraction, and cleanup,
					// followed by the total.
					if(CImageServer.ISPACKTIMELOG==true)
					{
						endtime = System.currentTimeMillis();
						String TimeMessage="Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+VolBlockId+" in ISGetPage_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(time7-time6)+"\t"+(endtime-time7)+"\tTotal Time :: "+(endtime-time1);
						CPISGeneral.ErrorLog_MT(0,0,"ISGetPage_MT",TimeMessage,false,null);	
					}
				}
			}    
		}  
		catch (Exception  e ) 
		{ 
			// Catches every Exception from the body, including those already logged and rethrown
			// above. Each is logged again and replaced by a JPISException with code -1000 and the
			// message of the caught exception.
			int	JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode,JtsCode,"ISGetPage_MT/Exception",
									e.getMessage(),false,null,e);
			message = "ISGetPage_MT/Exception : "+e.getMessage();
			if(handleToSMS != null) {
				ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);

			}
			throw new JPISException(JtsCode,message);
		}      
		catch (Error er ) 
		{ 
			// Errors, including an OutOfMemoryError not handled above, get the same treatment: any
			// SMS handle is disconnected and the error is rethrown as -1000.
			int	JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode,JtsCode,"ISGetPage_MT/Error",
									er.getMessage(),false,null,er);
			message = "ISGetPage_MT/Error : "+er.getMessage();
			if(handleToSMS != null) {
				ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
			}
			throw new JPISException(JtsCode,message);
		}
	}

}
