/*
 * Writes a volume block's recovery record to a replication site, either to an object store or to a
 * remote SMS. ISCreateIntermediateVolBlock_MT builds the image file name, splits the volume's
 * default path into an SMS label and a file path, and turns the recovery info into exactly 433
 * bytes. For SMSType 2 or 3 the bytes go into a temporary file in CImageServer.CacheDir. That file
 * is uploaded through an S3 or HCP client fetched from CImageServer and then deleted. For any
 * other type a CSMSRqstr connection is opened, the bytes are written with one retry on status 80,
 * and the connection is closed. Every failure is logged through CPISGeneral.ErrorLog_MT and ends
 * as a JPISException.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Implements the constant interfaces JPISErrors, JPISConstants and SMSfOpenMode, so their members
 * can be used here without qualification; the shown method is static and keeps no instance state.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode{
    
    
    
    
    /**
     * Allocates an intermediate Volume Block.
     *
     * The 433 bytes of recovery information are written to a file on a remote SMS, or, for Amazon S3
     * and HCP, to a file that is uploaded to the store.
     *
     * @param VolumeId    VolumeId on which Volume Block has to be allocated.
     * @param RepSite     Destination site Identifier.
     * @param RemoteVolBlockInfo     Global Volume Block information.
     * @param RemoteSiteAdd   Remote address
     * @param PortId      Remote port identifier
     * @param VolBlockId  Volume Block Identifier.
     * @param Version
     * @param CabinetName
     * @param SMSType     Storage type (2 = Amazon S3, 3 = HCP, otherwise remote SMS)
     * @param JtsIsrvr
     * @exception JPISException Throws exception on error.
     */
    public static void ISCreateIntermediateVolBlock_MT(short VolumeId, short RepSite, JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd, short PortId, int VolBlockId, String Version, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr) throws JPISException{
        
        // The debug string is built only when debug is enabled, so the concatenation costs nothing
        // otherwise; the same guard wraps every trace below.
        if(CImageServer.DebugLog.isDebugEnabled()) {
            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After entering ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
        }
        
        // Reference to remote SMS object
        CSMSRqstr hRemoteSMS = null;
        // Shared by all error paths: each branch fills it just before throwing, and the final
        // catch blocks rebuild it from the caught exception.
        String message = null;
        
        // JPDBString serves as an out-parameter holder; BuildImageFileName leaves the generated
        // name in its value field, which is appended to the SMS path below.
        JPDBString ImgFileName  = new  JPDBString();
        
        
        try {
            
            // Create filename
            if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId,RepSite, (short) 0, (short) 0, Version,  ImgFileName)) {
                // Create error log entry
                CPISGeneral.ErrorLog_MT( 3, -6001, "ISCreateIntermediateVolBlock_MT", "Conversion failed while building Image File name", false, null);
                // -6001 is the code for every input-formatting failure in this method: a bad file
                // name, a bad label length and a wrong record length.
                message = "ISCreateIntermediateVolBlock_MT : Conversion failed while building Image File name";
                throw new JPISException(-6001, message);
            }
            // generate The Filepath,Label in local buffer for the transfer
            JPDBString SMSLabel= new JPDBString(); // Points to the start of SMS label
            JPDBString SMSFilePath = new JPDBString(); // Point to start of SMS path
            
            // Separate Label & FilePath
            int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath //String LabelPath
            ,  SMSLabel //OUT String Label
            ,  SMSFilePath); //OUT String FilePath
            // ProcessSMSPath fills both holders from RemoteVolBlockInfo.m_strDefVolumePath; any
            // nonzero status is reported as an invalid label length, whatever its cause.
            if(!(Stat==0)) {
                // Update ErrLog
                CPISGeneral.ErrorLog_MT( 3, -6001, "ISCreateIntermediateVolBlock_MT", "Invalid SMS label length", false, null);
                message = "ISCreateIntermediateVolBlock_MT : Invalid SMS label length";
                throw new JPISException(-6001, message);
            }
            
            // No separator is inserted, so a path part "dir/" and a name "img" give "dir/img"; the
            // result is the remote SMS path and also part of the object-store file name.
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            /*
             *
             *   The recover information is already stored in Buffer RemoteVolBlockInfo
             *   Format this information in a byte array
             *
             */
            byte[] inData;
            try {
                // The same Version passed to BuildImageFileName is handed to the serializer, so
                // name and record content are built for one version.
                inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo, Version);
                
                // Anything other than exactly 433 bytes is rejected with -6001 before anything is
                // written; the same 433 is later passed to SetAllAttributes for the remote SMS
                // write.
                if(!(Array.getLength(inData) == 433 )) {
                    // Update ErrLog
                    CPISGeneral.ErrorLog_MT( 3, -6001, "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false, null);
                    message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly";
                    throw new JPISException(-6001, message);
                }
            } catch (IOException ISExcep) {
                // Add record on the error log
                CPISGeneral.ErrorLog_MT( 3, -6012, "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray", "Exception occured while building recovery info data " + ISExcep.getMessage(),  false, null, ISExcep);
                // A serialization IOException is reported as -6012, kept apart from the -6001 used
                // for a wrong length.
                message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info data " + ISExcep.getMessage();
                throw new JPISException(-6012, message);
            }
            
            if(CImageServer.DebugLog.isDebugEnabled()) {
                 CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After ConvertVolBlockInfoToByteArray:\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
            }
            
            
            // Types 2 (Amazon S3) and 3 (HCP) share the temporary-file upload below; any other
            // value, including 0 or a negative one, takes the remote SMS branch.
            if(SMSType == 2 || SMSType == 3) {
                // The offset is always 0 here, so every generated name ends in "_0".
                int lWriteOffset = 0;
                // With CabinetName "Cab1" and SMSFilePath "dir/img", this gives "Cab1_dir/img_0",
                // which names both the cache file and the stored object.
                String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + lWriteOffset;
                // The local file exists only to feed the upload; the finally block removes it on
                // success and on failure alike.
                File hFile = new File(CImageServer.CacheDir, strFileName);
                FileOutputStream fio = null;
                String smsName = null;
                String folderName = null;
                // Label is "<bucket>" or "<bucket>:<folder>"
                int pos = SMSLabel.value.indexOf(":", 0);
                // Without a colon the whole label is the bucket and the folder is empty, so the S3
                // key later starts with "/", for example "/Cab1_dir/img_0".
                if(pos == -1) {
                    smsName = SMSLabel.value;
                    folderName = "";
                }
                else {
                    // Splits at the first colon only: label "bkt:a:b" gives store name "bkt" and
                    // folder "a:b".
                    smsName = SMSLabel.value.substring(0, pos);
                    folderName = SMSLabel.value.substring(pos + 1);
                }
                
                try {
                    
                    // Opening the stream replaces any existing cache file of that name; a
                    // FileNotFoundException from here is caught below as -6004.
                    fio =  new FileOutputStream(hFile);
                    fio.write(inData);
                    fio.flush();
                    
                    if(CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After writing header to file:\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                    }
                    
                    // The store client is fetched on each call from CImageServer, keyed by
                    // cabinet, site and JtsIsrvr, and only after the local file has been written.
                    if(SMSType == 2) {
                        AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, RepSite, JtsIsrvr);
                        if(CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After fetching Amazon S3 or HCP client:\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                        }
                        // The key is folder + "/" + file name: bucket "bkt" with folder "arc"
                        // stores key "arc/Cab1_dir/img_0" in bucket "bkt".
                        objS3.putObject(smsName, folderName + "/" + strFileName, hFile);
                    }
                    else {
                        HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, RepSite, JtsIsrvr);
                        if(CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After fetching Amazon S3 or HCP client:\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                        }
                        // HCP ignores the folder part of the label; the object is stored under the
                        // bare file name in the store named by the label's first part.
                        hcpClient.putObject(smsName, strFileName, hFile);
                    }
                    
                    if(CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After adding header to Amazon S3 or HCP:\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                    }
                }
                catch (FileNotFoundException e) {
                    // FileNotFoundException has to be caught before IOException, its superclass;
                    // it is logged as -6004 and thrown with the code from getSMSTypeErrorCode.
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004, "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP", "Exception occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
                    message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : Exception occurred while fetching document from Amazon S3 or HCP : " + e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                    }
                    throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                }
                catch (IOException e) {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP", " IOException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
                    message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : IOException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                    }
                    // Unlike the FileNotFoundException case, the thrown code here is -6012 itself
                    // rather than the store-type code.
                    throw new JPISException(-6012, message);
                }
                catch (OutOfMemoryError e) {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6018, "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP", " OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
                    message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : " + e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                    }
                    // Logged with -6018 but thrown with -6012, so callers see the same code as for
                    // an IOException.
                    throw new JPISException(-6012, message);
                }
                catch (AmazonServiceException e) {
                    // AmazonServiceException is a subclass of AmazonClientException, so it has to
                    // be caught first; both use the store-type code for the log entry and for the
                    // thrown exception.
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP", " AmazonServiceException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
                    message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                    }
                    throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                }
                catch (AmazonClientException e) {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP", " AmazonClientException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
                    message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                    }
                    throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                }
                 catch (HCPException e) {
                    // HCP client failures get the same treatment as the Amazon ones, with the
                    // store-type code in both places.
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP", " HCPException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
                    message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : HCPException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                    }
                    throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                }
                 finally {
                    // Runs after success and after every failure above: the stream is closed first
                    // so the file is no longer held open, then the cache file is deleted so the
                    // record does not stay on local disk.
                    if(fio != null) {
                        fio.close();
                    }
                    if(hFile.exists()) {
                        hFile.delete();
                    }
                    
                    if(CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = before leaving the finally block:\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                    }
                    
                }
            }
            else {
                
                /*
                 *  Describe the file to be written on the remote SMS
                 */
                CSMSFileStruct SMSImgFile =  new CSMSFileStruct();
                
                // Describes the target of the remote write: the combined path, the label, the
                // values 65536 and 0 as passed, and 433, the record length checked above.
                SMSImgFile.SetAllAttributes(SMSFilePath.value //String pathName
                ,  SMSLabel.value //String label
                ,  65536
                ,  0,
                
                433);
                
                /*
                 *  Connect to the remote SMS and write the file
                 */
                hRemoteSMS =  new CSMSRqstr();
                
                // This function throws JPISException
                ISConnectToRemoteSMS_MT(hRemoteSMS, RemoteSiteAdd, PortId, false, null);
                
                if(CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After connecting SMS and before writefile:\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                }
                
                // Write the record
                int SMSStat = hRemoteSMS.WriteFile(SMSImgFile // i/p CSMSFileStruct
                ,  inData // i/p Content to be written
                );
                
                
                
                // Zero means success; any other status goes to the switch, which either retries
                // once or disconnects and throws.
                if(SMSStat != 0) {
                    
                    if(CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = WriteFile failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>" + " <SMSStat>" + SMSStat + "</SMSStat>");
                    }
                    
                    switch (SMSStat) {
                        // Only status 80 gets a second attempt: the open mode is set to 196609 and
                        // WriteFile is called again on the same connection; a second nonzero
                        // status is final.
                        case 80:
                            // Retry the write with a different open mode
                            SMSImgFile.m_nOpenMode = 196609;
                            
                            // WriteFile again.
                            SMSStat = hRemoteSMS.WriteFile(SMSImgFile // i/p CSMSFileStruct
                            ,  inData // i/p Content to be written
                            );
                            
                            if(SMSStat != 0) {
                                // The SMS error text from m_errStr becomes both the log text and
                                // the exception message, and the SMS status itself becomes the
                                // error code.
                                String mess = new String(hRemoteSMS.m_errStr);
                                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                                CPISGeneral.ErrorLog_MT( 1, SMSStat, "ISCreateIntermediateVolBlock_MT/WriteFile", mess, false, null);
                                message = "ISCreateIntermediateVolBlock_MT/WriteFile : " + mess;
                                throw new JPISException(SMSStat, message);
                            }
                            break;
                        // Any other nonzero status is never retried; the connection is released
                        // before the exception is thrown.
                        default:  // Log the error in the log file.
                            String mess = new String(hRemoteSMS.m_errStr);
                            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                            CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCreateIntermediateVolBlock_MT/WriteFile", mess, false, null);
                            message = "ISCreateIntermediateVolBlock_MT/WriteFile : " + mess;
                            throw new JPISException(SMSStat, message);
                    }
                }
                
                // The normal disconnect below is reached only after a successful write; the
                // failure paths above disconnect on their own before throwing.
                if(CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After writefile:\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                }
                /*
                 * Once it is written then disconnect the SMS
                 */
                
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                
                if(CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = Before returning from ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId>" + " <VolBlockId>" + VolBlockId + "</VolBlockId>" + " <SiteId>" + RepSite + "</SiteId>");
                }
                
            } // End of else block for SMS_type
            
            // Both branches reach this point only after the record has been stored.
            return;
            
            
        } catch (Exception e) {
            // Record this exception in the error log file
            int JtsCode = -1000;
            // Any Exception escaping the try is logged and rethrown as a JPISException with the
            // fixed code -1000, with the caught message appended.
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateIntermediateVolBlock_MT/Exception", e.getMessage(), false, null, e);
            message = "ISCreateIntermediateVolBlock_MT/Exception : " + e.getMessage();
            // hRemoteSMS is set only in the remote SMS branch, so a failure in the object-store
            // path never attempts a disconnect here.
            if(hRemoteSMS!=null){
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            }
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            // Errors other than the OutOfMemoryError handled in the upload block reach this catch
            // and get the same -1000 handling, including the disconnect.
            int JtsCode = -1000;
            // Record this error in the error log file
            CPISGeneral.ErrorLog_MT( -1000, JtsCode , "ISCreateIntermediateVolBlock_MT/Error", er.getMessage(),  false, null, er);
            message = "ISCreateIntermediateVolBlock_MT/Error : " + er.getMessage();
            if(hRemoteSMS!=null){
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            }
            throw new JPISException(JtsCode, message);
            
        }
    }
    
    
    
}
