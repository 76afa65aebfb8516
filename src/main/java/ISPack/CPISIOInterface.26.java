/*
 * Copies documents to, and deletes volume block image files from, SMS storage at other sites
 * through CSMSRqstr requests. Every method first derives the image file name with
 * CPISGeneral.BuildImageFileName, then splits the volume block path into an SMS volume label and a
 * directory with ProcessSMSPath, and appends the name to that directory to get the full remote
 * path. Replication streams a local work file, preceded by a fixed-size recovery record, into that
 * path at a given offset, over a requester the caller supplies. The two delete methods open their
 * own connection, delete the file and disconnect. Failures are logged through
 * CPISGeneral.ErrorLog_MT and raised as JPISException, with a final handler that rewraps anything
 * escaping the body as code -1000.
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
import java.io.RandomAccessFile;
import java.lang.reflect.Array;

/**
 * Has no fields and only static methods, so calls share no state beyond what the caller passes in;
 * implementing the three interfaces makes their constants usable here without qualification.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {
    /** Replicates specified document on to the specified replica volume block.
         The recovery information and the data of the local work file are
         written to the remote SMS at the replica site.
     */
    protected static void ISReplicateDoc_MT(
        JPISIsIndex IsIndex, short ReplicaSite, int VolBlockId,
        String VolBlkPath, int DocOffset, int DocSize, CSMSRqstr hRemoteSMS,
        JPISRecoverDoc oRecoverDoc, JPDBRecoverDocData oDocDBData,
        String Version, String cabinetName, boolean RepLogFlag,
        RandomAccessFile repLogFile) throws JPISException {
        // Stat holds step results and read counts, SMSStat the remote write status, lReadSize the
        // bytes of the work file not yet sent, and lRecoverSize the exact length the recovery
        // record must have.
        int Stat, SMSStat, lReadSize, lRecoverSize;
        byte[] recData = null;
        // JPDBString serves as a mutable out parameter: BuildImageFileName and ProcessSMSPath
        // return their results through its value field.
        JPDBString ImgFileName = new JPDBString();
        String message = null;
        try {
            // The replica copy is named from the volume, block and replica site, with OldVolumeId
            // and DiskId passed as zero; the delete methods take those two from their callers
            // instead.
            if (!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId,
                                                ReplicaSite, (short) 0,
                                                (short) 0, Version,
                                                ImgFileName)) {
                CPISGeneral.ErrorLog_MT(3,
                                        -6001,
                                        "ISReplicateDoc_MT",
                                        "Conversion failed while building Image File name",
                                        RepLogFlag, repLogFile);
                throw new JPISException(-6001,
                                        "Conversion failed while building Image File name");
            }

            // Get SMS Volume label and file name
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            // ProcessSMSPath fills SMSLabel with the volume label and SMSFilePath with the
            // directory part; any nonzero status stops replication before the work file is opened.
            Stat = CPISGeneral.ProcessSMSPath(VolBlkPath, SMSLabel,
                                              SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(3,
                                        -6001,
                                        "ISReplicateDoc_MT",
                                        "Invalid SMS label length", RepLogFlag,
                                        repLogFile);
                throw new JPISException(-6001,
                                        "Conversion failed while building Image File name");
            }

            // The full remote path is the directory from ProcessSMSPath followed directly by the
            // image file name, so the directory part is expected to end with its own separator.
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            // Open Work file for reading
            File hf = new File("C:\\" + "WorkFile_" + cabinetName + "_" +
                               IsIndex.m_sVolumeId + "_" + IsIndex.m_nDocIndex +
                               "_" + ReplicaSite);
            FileInputStream freadStream = null;
            try {
                freadStream = new FileInputStream(hf);
            } catch (FileNotFoundException ISExcep) {
                CPISGeneral.ErrorLog_MT(4,
                                        -7000,
                                        "ISReplicateDoc_MT",
                                        "Work File not found. " +
                                        ISExcep.getMessage(), RepLogFlag,
                                        repLogFile, ISExcep);
                throw new JPISException(-7000,
                                        "Work File not found. " +
                                        ISExcep.getMessage());
            }

            lReadSize = DocSize;
            lRecoverSize = 965;

            // DocSize must equal the work file length byte for byte; any difference means the file
            // changed after it was prepared, and nothing is written remotely.
            if (lReadSize != hf.length()) {
                CPISGeneral.ErrorLog_MT(4,
                                        -7000,
                                        "ISReplicateDoc_MT",
                                        "Size of Work File to be added has been changed during operation",
                                        RepLogFlag, repLogFile);
                try {
                    if (freadStream != null)
                        freadStream.close();
                } catch (IOException ISExcep) {
                }
                throw new JPISException(-7000,
                                        "Size of Work File to be added has been changed during operation");
            }

            // Add to SMS file
            CSMSFileStruct SMSFile = new CSMSFileStruct();
            // The same CSMSFileStruct is reused for every write below; only its offset and size
            // change between the full-chunk writes, and the tail write resets all attributes at
            // once.
            SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value,
                                      196610);

            // Convert recovery information in JPISRecoverDoc to Byte array
            try {
                // The recovery record built from oRecoverDoc and oDocDBData must be exactly 965
                // bytes, because the document data is written directly after it, starting at
                // DocOffset + 965.
                recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc,
                    oDocDBData);
                if (Array.getLength(recData) != lRecoverSize) {
                    CPISGeneral.ErrorLog_MT(3,
                            -6001,
                            "ISReplicateDoc_MT/ConvertRecoveryInfoToByteArray",
                            "Recovery info data not build properly",
                            RepLogFlag, repLogFile);
                    // Close failures are ignored here so that the recovery error, not the close
                    // error, is what gets reported.
                    try {
                        freadStream.close();
                    } catch (IOException ISExcep) {
                    }
                    throw new JPISException(-6001,
                                            "Recovery info data not build properly");
                }
            } catch (IOException ISExcep) {
                CPISGeneral.ErrorLog_MT(3,
                                        -6012,
                                        "ISReplicateDoc_MT/ConvertRecoveryInfoToByteArray",
                                        "Exception occured while building recovery info. " +
                                        ISExcep.getMessage(), RepLogFlag,
                                        repLogFile, ISExcep);
                try {
                    freadStream.close();
                } catch (IOException IOExcep) {
                }
                throw new JPISException(-6012,
                                        "Exception occured while building recovery info. " +
                                        ISExcep.getMessage());
            } catch (NullPointerException e) {
                CPISGeneral.ErrorLog_MT(3,
                                        -6020,
                                        "ISReplicateDoc_MT/ConvertRecoveryInfoToByteArray",
                                        "Null values while parsing recovery info",
                                        RepLogFlag, repLogFile, e);
                try {
                    freadStream.close();
                } catch (IOException ISExcep) {
                }
                throw new JPISException(-6020,
                                        "Null values while parsing recovery info");
            }

            // The recovery record goes first, at the caller's DocOffset; this method never
            // connects or disconnects hRemoteSMS, so that connection's lifecycle belongs to the
            // caller.
            SMSFile.m_nOffset = DocOffset;
            SMSFile.m_nSize = lRecoverSize;
            SMSStat = hRemoteSMS.WriteFile(SMSFile, recData);
            if (SMSStat != 0) {
                String mess = new String(hRemoteSMS.m_errStr);
                CPISGeneral.ErrorLog_MT(1,
                                        SMSStat,
                                        "ISReplicateDoc_MT/WriteFile", mess,
                                        RepLogFlag, repLogFile);
                try {
                    freadStream.close();
                } catch (IOException ISExcep) {
                }
                throw new JPISException(1, mess);
            }

            byte inData[];
            // Document data follows the record: with DocOffset 1000, the first data chunk lands at
            // 1965.
            DocOffset += lRecoverSize;
            // Full chunks of 634880 bytes are sent while at least that much remains; for DocSize
            // 1,500,000 two chunks go out (at DocOffset+965 and DocOffset+635845), leaving 230240
            // bytes for the tail.
            while (lReadSize >= 634880) {
                try {
                    // A new buffer is allocated on every pass, so a very large document allocates
                    // many chunk-sized arrays in turn.
                    inData = new byte[634880];
                    Stat = readDataFromFile(freadStream, inData);
                    // readDataFromFile returns how many bytes it placed in the buffer; any count
                    // other than a full chunk aborts the replication with code -7000.
                    if (Stat != 634880) {
                        CPISGeneral.ErrorLog_MT(4,
                                                -7000,
                                                "ISReplicateDoc_MT",
                                                "Unable to read data from the File",
                                                RepLogFlag, repLogFile);
                        freadStream.close();
                        throw new JPISException(-7000,
                                                "Unable to read data from the File");
                    }
                    SMSFile.m_nOffset = DocOffset;
                    SMSFile.m_nSize = 634880;
                    SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
                    if (SMSStat != 0) {
                        String mess = new String(hRemoteSMS.m_errStr);
                        CPISGeneral.ErrorLog_MT(1,
                                                SMSStat,
                                                "ISReplicateDoc_MT/WriteFile",
                                                mess, RepLogFlag, repLogFile);
                        freadStream.close();
                        throw new JPISException(SMSStat, mess);
                    }
                    // Offset and remaining size move together, so DocOffset always equals the
                    // starting offset plus 965 plus the bytes already sent.
                    DocOffset += 634880;
                    lReadSize -= 634880;
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(4,
                                            -6012,
                                            "ISReplicateDoc_MT",
                                            "Exception while writing to SMS. " +
                                            ISExcep.getMessage(), RepLogFlag,
                                            repLogFile, ISExcep);
                    try {
                        if (freadStream != null)
                            freadStream.close();
                    } catch (IOException ISExcep1) {
                    }
                    throw new JPISException(-6012,
                                            "Exception while writing to SMS. " +
                                            ISExcep.getMessage());
                }
            } // end of while

            // After the loop lReadSize is always below 634880, so this block runs only for a
            // partial tail; a DocSize of zero or an exact multiple of 634880 sends nothing more
            // here.
            if ((lReadSize > 0) &&
                (lReadSize < 634880)) {
                // The tail buffer is sized to the exact remainder, so the read must fill it
                // completely.
                inData = new byte[lReadSize];
                try {
                    Stat = readDataFromFile(freadStream, inData);
                    if (Stat != lReadSize) {
                        CPISGeneral.ErrorLog_MT(4,
                                                -7000,
                                                "ISReplicateDoc_MT",
                                                "Unable to read data from the File",
                                                RepLogFlag, repLogFile);
                        freadStream.close();
                        throw new JPISException(-7000,
                                                "Unable to read data from the File");
                    }
                    // SetAllAttributes sets path, label, mode, offset and the remainder size in
                    // one call instead of updating the two fields as the loop does.
                    SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
                                             196610, DocOffset,
                                             lReadSize);
                    SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
                    if (SMSStat != 0) {
                        String mess = new String(hRemoteSMS.m_errStr);
                        CPISGeneral.ErrorLog_MT(1,
                                                SMSStat,
                                                "ISReplicateDoc_MT/WriteFile",
                                                mess, RepLogFlag, repLogFile);
                        freadStream.close();
                        throw new JPISException(SMSStat, mess);
                    }
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(4,
                                            -6012,
                                            "ISReplicateDoc_MT",
                                            "Exception while reading from the file. " +
                                            ISExcep.getMessage(), RepLogFlag,
                                            repLogFile, ISExcep);
                    throw new JPISException(-6012,
                                            "Exception while reading from the file. " +
                                            ISExcep.getMessage());
                }
            }
            // On the normal path the work file stream is closed only after every write has
            // succeeded; a close failure is still reported, with code 4.
            try {
                freadStream.close();
            } catch (IOException ISExcep) {
                CPISGeneral.ErrorLog_MT(4,
                                        -6012,
                                        "ISReplicateDoc_MT",
                                        "Exception while closing the file. " +
                                        ISExcep.getMessage(), RepLogFlag,
                                        repLogFile, ISExcep);
                throw new JPISException(4,
                                        "Exception while closing the file. " +
                                        ISExcep.getMessage());
            }
        } catch (Exception e) {
          // Any Exception escaping the body, whatever code it carried, is logged a second time
          // without the replication log file and rethrown as -1000, with the method name prefixed
          // to its message.
          int JtsCode = -1000;
          CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                                  "ISReplicateDoc_MT/Exception",
                                  e.getMessage(), false, null, e);
          message = "ISReplicateDoc_MT/Exception : " + e.getMessage();
          throw new JPISException(JtsCode, message);
        } catch (Error er) {
          // Errors, such as a failed buffer allocation, are turned into the same -1000
          // JPISException, so callers handle a single exception type from this method.
          int JtsCode = -1000;
          CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISReplicateDoc_MT/Error",
                                  er.getMessage(), false, null, er);
          message = "ISReplicateDoc_MT/Error : " + er.getMessage();
          throw new JPISException(JtsCode, message);
        }
    } // end of ISReplicateDoc_MT



    /** Deletes specified replica volume block
     */
    protected static void ISDeleteRemoteVolBlock_MT(
        short VolumeId, short ReplicaSite, String ReplicaSiteAdd,
        short ReplicaPortId, String VolBlockPath, int VolBlockId,
        short OldVolumeId, short DiskId, String Version) throws
            JPISException {
      // The requester is created before the try block, so it is never null in the handlers below.
      CSMSRqstr hRemoteSMS = new CSMSRqstr();
      String message = null;
      JPDBString ImgFileName = new JPDBString();
      try {
        // The name here uses the caller's ReplicaSite, OldVolumeId and DiskId, so the file deleted
        // is the one those exact values name.
        if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, ReplicaSite,
                                            OldVolumeId, DiskId, Version,
                                            ImgFileName)) {
          CPISGeneral.ErrorLog_MT(3,
                                  -6001,
                                  "ISDeleteRemoteVolBlock_MT/BuildImageFileName",
                                  "Conversion failed while building Image File Name",
                                  false, null);
          message = "ISDeleteRemoteVolBlock_MT/BuildImageFileName : Conversion failed while building Image File Name";
          throw new JPISException(-6001,
                                  message);
        }
        // Get SMS Volume label and file name
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();
        // As in replication, a nonzero status means the path could not be split into label and
        // directory, and the method fails before any connection is made.
        int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel,
                                              SMSFilePath);
        if (Stat != 0) {
          CPISGeneral.ErrorLog_MT(3,
                                  -6001,
                                  "ISDeleteRemoteVolBlock_MT/ProcessSMSPath",
                                  "Invalid SMS label length", false, null);
          message = "ISDeleteRemoteVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
          throw new JPISException(-6001,
                                  message);
        }
        // generate full path (including Volume Block LibraryName)
        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
        // Connect to SMS
        CSMSFileStruct SMSImgFile = new CSMSFileStruct();
        // Only the file name and volume label are filled in before the delete; offset and size are
        // left at whatever the new structure holds.
        SMSImgFile.m_sFileName = new String(SMSFilePath.value);
        SMSImgFile.m_sVolName = new String(SMSLabel.value);
        // The connection goes to the replica's address and port, with logging to the replication
        // log file turned off.
        CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS, ReplicaSiteAdd,
                                                ReplicaPortId, false, null);
        // A nonzero DeleteFile status is logged together with the requester's m_errStr text, and
        // that status becomes the exception code.
        int SMSStat = hRemoteSMS.DeleteFile(SMSImgFile);
        if (SMSStat != 0) {
          CPISGeneral.ErrorLog_MT(1,
                                  SMSStat,
                                  "ISDeleteRemoteVolBlock_MT/DeleteFile",
                                  hRemoteSMS.m_errStr, false, null);
          message = "ISDeleteRemoteVolBlock_MT/DeleteFile : " +
              hRemoteSMS.m_errStr;
          // The connection is closed before throwing, so a failed delete does not leave the remote
          // session open.
          CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
          throw new JPISException(SMSStat, message);
        }
        // On success the connection opened above is closed here, so no requester outlives the
        // call.
        CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
      } catch (Exception e) {
        // Everything escaping the body is logged and rethrown as -1000, with the method name
        // prefixed to the original message.
        int JtsCode = -1000;
        CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                                "ISDeleteRemoteVolBlock_MT/Exception",
                                e.getMessage(), false, null, e);
        message = "ISDeleteRemoteVolBlock_MT/Exception : " + e.getMessage();
        if (hRemoteSMS != null) {
          CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
        }
        throw new JPISException(JtsCode, message);
      } catch (Error er) {
        // Errors are reported the same way as exceptions, after an attempt to close the
        // connection.
        int JtsCode = -1000;
        CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                                "ISDeleteRemoteVolBlock_MT/Error",
                                er.getMessage(), false, null, er);
        message = "ISDeleteRemoteVolBlock_MT/Error : " + er.getMessage();
        if (hRemoteSMS != null) {
          CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
        }
        throw new JPISException(JtsCode, message);
      }
    }


    /**
     * Deletes a volume block image file through a new connection to SiteAdd and PortId, naming the
     * file with HomeSite where the replica variant uses ReplicaSite; unlike that variant it is
     * public.
     */
    public static void ISDeleteVolBlock_MT(
        short VolumeId, short HomeSite, int VolBlockId, String VolBlockPath,
        String SiteAdd, short PortId, short OldVolumeId, short DiskId,
        String Version) throws JPISException {

        // hRemoteSMS stays null until the name and path checks have both passed, so the handlers
        // skip disconnecting when the failure came before any requester existed.
        CSMSRqstr hRemoteSMS = null;
        String message = null;
        JPDBString ImgFileName = new JPDBString();
        try {
            // Generate image file name
            if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite,
                                                OldVolumeId, DiskId, Version,
                                                ImgFileName)) {
                CPISGeneral.ErrorLog_MT(3,
                                        -6001,
                                        "ISDeleteVolBlock_MT/BuildImageFileName",
                                        "Conversion failed while building Image File Name",
                                        false, null);
                message = "ISDeleteVolBlock_MT/BuildImageFileName : Conversion failed while building Image File Name";
                throw new JPISException(-6001,
                                        message);
            }
            // Get SMS Volume label and file name
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel,
                                                  SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(3,
                                        -6001,
                                        "ISDeleteVolBlock_MT/ProcessSMSPath",
                                        "Invalid SMS label length", false, null);
                message = "ISDeleteVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
                throw new JPISException(-6001,
                                        message);
            }

            // generate full path (including Volume Block LibraryName)
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            // Connect to SMS
            CSMSFileStruct SMSImgFile = new CSMSFileStruct();
            SMSImgFile.m_sFileName = new String(SMSFilePath.value);
            SMSImgFile.m_sVolName = new String(SMSLabel.value);
            // The requester is created only now, right before connecting, which is what the null
            // checks in the handlers rely on.
            hRemoteSMS = new CSMSRqstr();
            CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAdd,
                                                    PortId, false, null);
            // Any nonzero status from the delete is treated as failure; its value is passed on as
            // the exception code, and the requester's error text becomes the message.
            int SMSStat = hRemoteSMS.DeleteFile(SMSImgFile);
            if (SMSStat != 0) {
                CPISGeneral.ErrorLog_MT(1,
                                        SMSStat,
                                        "ISDeleteVolBlock_MT/DeleteFile",
                                        hRemoteSMS.m_errStr, false, null);
                message = "ISDeleteVolBlock_MT/DeleteFile : " +
                    hRemoteSMS.m_errStr;
                // The connection is closed before throwing, so a failed delete does not leave the
                // remote session open.
                CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                throw new JPISException(SMSStat, message);
            }
            CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
        } catch (Exception e) {
            // Any Exception escaping the body is logged again and rethrown as -1000, after
            // disconnecting if a requester was created.
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                                    "ISDeleteVolBlock_MT/Exception",
                                    e.getMessage(), false, null, e);
            message = "ISDeleteVolBlock_MT/Exception : " + e.getMessage();
            if (hRemoteSMS != null) {
                CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            }
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            // Errors get the same handling, so this method too reports every failure as a
            // JPISException.
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                                    "ISDeleteVolBlock_MT/Error",
                                    er.getMessage(), false, null, er);
            message = "ISDeleteVolBlock_MT/Error : " + er.getMessage();
            if (hRemoteSMS != null) {
                CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            }
            throw new JPISException(JtsCode, message);
        }
    } // end of ISDeleteVolBlock_MT

} // end of CPISIOInterface
