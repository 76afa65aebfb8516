/*
 * Copies one stored document from a remote SMS site into an output stream the caller supplies. The
 * only method builds the image file name and splits the volume block path into an SMS label and a
 * path. It then connects to the remote SMS and reads the document in full 634880-byte chunks,
 * followed by one shorter tail chunk, writing and flushing each chunk before reading the next. It
 * always disconnects at the end. Each failure path disconnects, logs through
 * CPISGeneral.ErrorLog_MT and throws JPISException. When CImageServer.ISPACKTIMELOG is set, the
 * time spent in each phase is also logged.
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
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;

/**
 * Implements the three interfaces only to inherit their constants; it declares no fields, so calls
 * share no state here beyond the static CImageServer logging settings they read.
 */
public class CPISIOInterface
    implements JPISErrors, JPISConstants, SMSfOpenMode {
    
    /**
     * Function Reads the remote doc from SMS and writes to the stream.
     */
    
    protected static void ISGetRemoteDocInFile_MT (JPISIsIndex IsIndex, // <!> IN.
                                                   short RemoteSiteId, // <!> IN.
                                                   String RemoteSiteAdd, // <!> IN.
                                                   short RemotePortId, // <!> IN.
                                                   int RemoteVolBlockId, // <!> IN.
                                                   String RemoteVolBlockPath, // <!> IN.
                                                   int ReadSize, // <!> IN.
                                                   int DocOffset, // <!> IN.
                                                   OutputStream fwriteStream, // <!> IN.
                                                   short OldVolumeId, // <!> IN.
                                                   short DiskId, // <!> IN.
                                                   String Version //<!> In.
                                                   ) throws JPISException {
        // To Hold the Time Information In milliSeconds.
        long time1=0;
        // time1 to time6 and endtime mark the boundaries of the phases: name and path building,
        // file setup, connect, the full-chunk loop, the tail chunk, and disconnect. Only their
        // differences are logged, and only on the successful path.
        long time2=0;
        long time3=0;
        long time4=0;
        long time5=0;
        long time6=0;
        long time7=0;
        long time8=0;
        long endtime = 0;
        
        //Begin time measurement.
        time1 = (long) System.currentTimeMillis();
        
        //Log the call, if Debug log enabled.
        if(CImageServer.DebugLog.isDebugEnabled()){
            // Every debug line carries the same volume, block, site and document identifiers, so
            // one request can be followed through the log across the connect, read and disconnect
            // steps.
            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                "After entering ISGetRemoteDocInFile_MT:\r\n\t" +
                "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                "<SiteId>" + RemoteSiteId + "</SiteId> " +
                "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
        }
        
        // Created before the try block so that every catch clause, including the outer Exception
        // and Error handlers, can reach the requester to disconnect it.
        CSMSRqstr hRemoteSMS = new CSMSRqstr();
        String message = null;
        
        try {
            /* Construct image file name */
            JPDBString ImgFileName = new JPDBString();
            // BuildImageFileName returns its result through the JPDBString out-parameter and
            // reports failure by returning false. That failure is logged and thrown as -6001
            // before any connection is made.
            if (!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,
              RemoteVolBlockId, RemoteSiteId, OldVolumeId, DiskId, Version, ImgFileName)) {
                CPISGeneral.ErrorLog_MT(3,
                                           -6001,
                                           "ISGetRemoteDocInFile_MT",
                                           "Conversion failed while building Image File name",
                    false, null);
                // The same text goes to the error log and into the exception, so callers see the
                // identical message.
                message = "ISGetRemoteDocInFile_MT : "+
                    "Conversion failed while building Image File name";
                throw new JPISException(-6001, message);
                
            } /* end if */
            
            /* Get SMS label and SMSPath */
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            // ProcessSMSPath splits RemoteVolBlockPath into the label and the path through two
            // out-parameters. Any nonzero status is treated as a bad label and reported with the
            // same -6001 code as a name-building failure.
            int Stat =  CPISGeneral.ProcessSMSPath(RemoteVolBlockPath, SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(3,
                    -6001,
                    "ISGetRemoteDocInFile_MT",
                   "Invalid SMS label length",
                    false, null);
                message = "ISGetRemoteDocInFile_MT : "+
                    "Invalid SMS label length";
                throw new JPISException(-6001, message);
            } /* end if */
            
            time2 = (long) System.currentTimeMillis();
            
            // Plain concatenation that adds no separator, so the file path is exactly whatever
            // ProcessSMSPath left in SMSFilePath followed by the image file name.
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            
            CSMSFileStruct SMSFile = new CSMSFileStruct();
            // One descriptor is reused for every read: its path, label and the fixed mode value
            // are set once here, and only the offset and size change per chunk.
            SMSFile.SetFileAttributes(SMSFilePath.value,
                SMSLabel.value, 196610);
            
            
            time3 = (long) System.currentTimeMillis();
            
            //Log the call, if Debug log enabled.
            if(CImageServer.DebugLog.isDebugEnabled()){
                CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                    "Before ISConnectToRemoteSMS_MT:\r\n\t" +
                    "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                    "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                    "<SiteId>" + RemoteSiteId + "</SiteId> " +
                    "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
            }
            // The connection must exist before the first ReadFile. From here on, every exit path,
            // normal or failing, calls ISDisconnectFromRemoteSMS_MT.
            ISConnectToRemoteSMS_MT(hRemoteSMS, RemoteSiteAdd, RemotePortId, false, null);
            
            time4 = (long) System.currentTimeMillis();
            
            //Log the call, if Debug log enabled.
            if(CImageServer.DebugLog.isDebugEnabled()){
                CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                    "After ISConnectToRemoteSMS_MT:\r\n\t" +
                    "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                    "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                    "<SiteId>" + RemoteSiteId + "</SiteId> " +
                    "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
            }
            
            //Read the document in full chunks of 634880 bytes.
            while (ReadSize >= 634880) {
                // A fresh buffer is allocated for each chunk. Example: ReadSize 1500000 gives two
                // passes reading 634880 bytes each, at DocOffset and DocOffset+634880, which
                // leaves 230240 bytes for the tail block below.
                byte[] outData = new byte[634880];  
                // The shared descriptor is repositioned before every read, so each ReadFile call
                // fetches the next consecutive slice of the document.
                SMSFile.m_nOffset = DocOffset;
                SMSFile.m_nSize = 634880;
                try {
                    
                    //Log the call, if Debug log enabled.
                    if(CImageServer.DebugLog.isDebugEnabled()){
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                            "Before ReadFile:\r\n\t" +
                            "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                            "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                            "<SiteId>" + RemoteSiteId + "</SiteId> " +
                            "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    // ReadFile fills outData in place and returns a status, where zero means
                    // success. A nonzero status becomes the exception code as it stands.
                    int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
                    if (SMSStat != 0) {
                        if(CImageServer.DebugLog.isDebugEnabled()){
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                                "ReadFile failed:\r\n\t" +
                                "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                                "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                                "<SiteId>" + RemoteSiteId + "</SiteId> " +
                                "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
                                "<SMSStat>" + SMSStat + "</SMSStat>");
                        }
                        // The error text is copied from the requester before it is disconnected,
                        // then logged at level 1 and thrown with SMSStat as the code.
                        String mess = new String(hRemoteSMS.m_errStr);
                        ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                        CPISGeneral.ErrorLog_MT(1, SMSStat,
                            "ISGetRemoteDocInFile_MT/ReadFile", mess, false, null);
                        message = "ISGetRemoteDocInFile_MT : " + mess;
                        throw new JPISException(SMSStat, message);
                    } /* End of if(SMSStat != 0) */
                    //Log the call, if Debug log enabled.
                    if(CImageServer.DebugLog.isDebugEnabled()){
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                            "After ReadFile:\r\n\t" +
                            "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                            "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                            "<SiteId>" + RemoteSiteId + "</SiteId> " +
                            "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    
                } catch(OutOfMemoryError ISExcep) {
                    //Log the call, if Debug log enabled.
                    if(CImageServer.DebugLog.isDebugEnabled()){
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                            "OutOfMemoryError in ReadFile:\r\n\t" +
                            "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                            "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                            "<SiteId>" + RemoteSiteId + "</SiteId> " +
                            "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    // Memory exhaustion while reading is turned into JPISException -6018 after the
                    // connection is closed.
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    
                    CPISGeneral.ErrorLog_MT(3, -6018,
                        "ISGetRemoteDocInFile_MT",
                        "Not enough memory available while reading doc from RemoteSite",
                        false, null, ISExcep);
                    message = "ISGetRemoteDocInFile_MT : "+
                        "Not enough memory available while reading doc from RemoteSite";
                    throw new JPISException(-6018, message);
                } /* catch */
                
                try {
                    // The whole buffer is written, since Array.getLength gives 634880 here.
                    // Flushing after every chunk pushes each slice out to the stream before the
                    // next remote read starts.
                    fwriteStream.write(outData, 0, Array.getLength(outData));
                    fwriteStream.flush();                    
                    // The offset and the remaining count advance only after a successful write.
                    // This is what moves the next read forward and ends the loop once fewer than
                    // 634880 bytes remain.
                    DocOffset += 634880;
                    ReadSize -= 634880;
                    
                } catch(IOException ISExcep) {
                    // A failed stream write is logged at level 4 with the IOException message and
                    // thrown as -6012, after the remote connection is closed.
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    CPISGeneral.ErrorLog_MT(4,-6012,
                        "ISGetRemoteDocInFile_MT",
                        "Exception occured while writing to stream "+ISExcep.getMessage(), 
                        false, null, ISExcep);
                    message = "ISGetRemoteDocInFile_MT : "+
                        "Exception occured while writing to stream "+ISExcep.getMessage();
                    throw new JPISException(-6012, message);
                } catch(OutOfMemoryError ISExcep) {
                    // An OutOfMemoryError raised during the write or flush is reported as -6018,
                    // with wording that distinguishes it from the read-side failure.
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    CPISGeneral.ErrorLog_MT(3,-6018,
                        "ISGetRemoteDocInFile_MT",
                        "Not enough memory available while preparing doc on local disk",
                        false, null, ISExcep);
                    message = "ISGetRemoteDocInFile_MT : "+
                        "Not enough memory available while preparing doc on local disk";
                    throw new JPISException(-6018, message);
                } /* try - catch (OutOfMemoryError) */
                
            } /* End of while(ReadSize >= 634880) */
            
            // time5 marks the end of the full-chunk phase, which took zero passes when ReadSize
            // started below 634880.
            time5 = (long) System.currentTimeMillis();
            
            //Log the call, if Debug log enabled.
            if(CImageServer.DebugLog.isDebugEnabled()){
                CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                    "Before ReadFile last chunck:\r\n\t" +
                    "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                    "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                    "<SiteId>" + RemoteSiteId + "</SiteId> " +
                    "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
            }
            
            // The tail is skipped when nothing remains. For example, ReadSize 634880 needs one
            // loop pass and no tail, and ReadSize 0 reads nothing, yet the connect and disconnect
            // still happen.
            if((ReadSize > 0) && (ReadSize < 634880)){
                // The buffer is sized to the exact remainder, so the later write length matches
                // the number of bytes requested from SMS.
                byte[] outData = new byte[ReadSize];
                SMSFile.m_nOffset = DocOffset;
                SMSFile.m_nSize = ReadSize;
                
                try {
                    // Same status handling as the chunk loop: a nonzero SMSStat is logged with the
                    // requester's error text and thrown as the exception code.
                    int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
                    if (SMSStat != 0) {
                        //Log the call, if Debug log enabled.
                        if(CImageServer.DebugLog.isDebugEnabled()){
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                                "ReadFile failed lastchunck:\r\n\t" +
                                "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                                "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                                "<SiteId>" + RemoteSiteId + "</SiteId> " +
                                "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
                                "<SMSStat>" + SMSStat + "</SMSStat>");
                        }
                        // The error text is read before disconnecting, as in the loop.
                        String mess = new String(hRemoteSMS.m_errStr);
                        ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                        CPISGeneral.ErrorLog_MT(1, SMSStat,
                            "ISGetRemoteDocInFile_MT/ReadFile", mess, false, null);
                        message = "ISGetRemoteDocInFile_MT : " + mess;
                        throw new JPISException(SMSStat, message);
                    } /* End of if(SMSStat != 0) */
                    //Log the call, if Debug log enabled.
                    if(CImageServer.DebugLog.isDebugEnabled()){
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                            "After ReadFile lastchunck:\r\n\t" +
                            "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                            "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                            "<SiteId>" + RemoteSiteId + "</SiteId> " +
                            "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    
                } catch(OutOfMemoryError ISExcep) {
                    //Log the call, if Debug log enabled.
                    if(CImageServer.DebugLog.isDebugEnabled()){
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                            "OutOfMemoryError in ReadFile lastchunck:\r\n\t" +
                            "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                            "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                            "<SiteId>" + RemoteSiteId + "</SiteId> " +
                            "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    // An allocation or read failure on the tail chunk gets its own message, so the
                    // log shows which phase ran out of memory.
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    CPISGeneral.ErrorLog_MT(3,-6018,
                        "ISGetRemoteDocInFile_MT", 
                        "Not enough memory available while reading last chunk from SMS",
                        false, null, ISExcep);
                    message = "ISGetRemoteDocInFile_MT : "+
                        "Not enough memory available while reading last chunk from SMS";
                    throw new JPISException(-6018, message);
                } /* catch */
                
                try {
                    // No offset update follows this write, because the tail is the last piece and
                    // DocOffset is not used for another read.
                    fwriteStream.write(outData, 0, Array.getLength(outData));
                    fwriteStream.flush();
                    
                } catch(IOException ISExcep) {
                    // Mirrors the loop's write failure: the requester is disconnected, the error
                    // logged at level 4 and -6012 thrown with the IOException message.
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    CPISGeneral.ErrorLog_MT(4, -6012,
                        "ISGetRemoteDocInFile_MT", 
                        "Exception occured while writing to the stream "+ISExcep.getMessage(),
                        false, null, ISExcep);
                    message = "ISGetRemoteDocInFile_MT : "+
                        "Exception occured while writing to the stream "+ISExcep.getMessage();
                    throw new JPISException(-6012, message);
                    
                } catch(OutOfMemoryError ISExcep) {
                    // Memory exhaustion during the final write reuses the loop's -6018 code and
                    // message.
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    CPISGeneral.ErrorLog_MT(3, -6018,
                        "ISGetRemoteDocInFile_MT", 
                        "Not enough memory available while preparing doc on local disk",
                        false, null, ISExcep);
                    message = "ISGetRemoteDocInFile_MT : "+
                        "Not enough memory available while preparing doc on local disk";
                    throw new JPISException(-6018, message);
                } /* try - catch (OutOfMemoryError) */
                
            } /* End of if((ReadSize > 0) && (ReadSize < 634880)) */
            
            // time6 closes the tail phase. If the tail was skipped, time6 minus time5 is close to
            // zero.
            time6 = (long) System.currentTimeMillis();
            
            //Log the call, if Debug log enabled.
            if(CImageServer.DebugLog.isDebugEnabled()){
                CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                    "Before ISDisconnectFromRemoteSMS_MT:\r\n\t" +
                    "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                    "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                    "<SiteId>" + RemoteSiteId + "</SiteId> " +
                    "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
            }
            // The normal-path disconnect, reached only after every chunk has been written and
            // flushed.
            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            
            endtime = (long) System.currentTimeMillis();
            
            if(CImageServer.ISPACKTIMELOG)
            {
                // DocOffset has been advanced by the full chunks only, not by the tail. Example:
                // start 0 with ReadSize 1500000 logs DocOffset 1269760. The tab-separated
                // durations follow the phase order of time1 to time6 and endtime.
                String TimeMessage = "Time taken for DocOffset: " + DocOffset
                + " and VolBlockId: " + RemoteVolBlockId + " in ISGetRemoteDocInFile_MT"
                + "\t\t" + (time2 - time1) + "\t" + (time3 - time2)  + "\t" + (time4 - time3)  + "\t" + (time5 - time4) + "\t"  
                + (time6 - time5)  + "\t" +  (endtime - time6)  + "\t" + "Total Time :: " + (endtime - time1) ;
                
                // The timing line goes through the error logger with level 0 and code 0, so it
                // lands in the same log as the failures.
                CPISGeneral.ErrorLog_MT(0, 0,"ISGetRemoteDocInFile_MT",
                TimeMessage, false, null);
            }            
            
            if(CImageServer.DebugLog.isDebugEnabled()){
                CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " +
                    "Before returning from ISGetRemoteDocInFile_MT:\r\n\t" +
                    "<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                    "<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
                    "<SiteId>" + RemoteSiteId + "</SiteId> " +
                    "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
            }
            // Returning normally means the whole requested range has been written and flushed to
            // fwriteStream. The stream is left open for the caller.
            return;
            
        } catch (Exception e) {
            // Any Exception escaping the steps above is rethrown as JPISException with code -1000
            // and the original message.
            int JtsCode = -1000;
            //Log the error
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                "ISGetRemoteDocInFile_MT/Exception", e.getMessage(), false, null, e);
            message = "ISGetRemoteDocInFile_MT/Exception : " + e.getMessage() ;
            
            // Disconnect is attempted whatever stage failed, including name or path building,
            // which happens before ISConnectToRemoteSMS_MT is called.
            if (hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            //Throw the exception to caller
            throw new JPISException(JtsCode, message);
            
        } catch (Error er){
            // Any Error not handled inside the read and write blocks, for example one raised
            // during setup or connect, is logged with the Error itself and converted to
            // JPISException -1000.
            int JtsCode = -1000;
             //Log the error
        CPISGeneral.ErrorLog_MT(-1000, JtsCode,
            "ISGetRemoteDocInFile_MT/Error", er.getMessage(), false, null, er);
        message = "ISGetRemoteDocInFile_MT/Error : " + er.getMessage() ;
        // As in the Exception handler, the requester is disconnected before the converted
        // exception is thrown to the caller.
        if (hRemoteSMS != null)
            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
        //Throw the exception to caller
        throw new JPISException(JtsCode, message);
        }
    }
    
    
}
