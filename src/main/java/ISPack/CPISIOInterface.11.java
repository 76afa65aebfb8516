/*
 * Stores one document, with its fixed-size recovery header, in an image volume block that lives
 * either on a remote SMS server or in an object store. ISAddDoc_MT first builds the image file
 * name and SMS path and turns the recovery info into bytes. It then branches on SMSType. On the
 * SMS route it streams the source file through a CSMSRqstr connection in fixed chunks, then writes
 * the header in front of the data. For Amazon S3 (type 2) or HCP (type 3) it uploads the header,
 * staged in a temporary file, and the whole document as two objects whose keys differ only in
 * their offset suffix. Every failure is logged through CPISGeneral.ErrorLog_MT and ends as a
 * JPISException carrying a numeric code.
 */
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import org.apache.commons.io.FileUtils;

/**
 * The class holds no instance state, and the method shown is static and keeps its connection,
 * buffers and streams in locals, so concurrent calls share only NO_OF_RETRYS and the CImageServer
 * settings they read.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants,SMSfOpenMode 
{
    /**
     * Total number of WriteFile attempts per chunk on the SMS route, not the number of extra
     * tries: with 5, attempts 1 to 4 are each followed by a reconnect and a 5th failure throws. It
     * is static and not final, so a change reaches every thread at once.
     */
    private static int NO_OF_RETRYS = 5;

    /**
     * Preconditions: on the SMS route DocInfo.m_nDocSize must equal the length of FileName, and on
     * every route the recovery data built from DocInfo and DocDBInfo must come to exactly 965
     * bytes. HomeAdd and HomePort are used only on the SMS route. cabinetName and JtsIsrvr pick
     * the object store client, and cabinetName also prefixes the object keys.
     */
    public static void ISAddDoc_MT( short  VolumeId, short HomeSite, int VolBlockId, String VolBlockPath, JPISRecoverDoc DocInfo, JPDBRecoverDocData DocDBInfo,
            String FileName, int DocOffset, String HomeAdd, short HomePort,
            String Version, String cabinetName, short SMSType ,JtsImgSrvr JtsIsrvr) throws JPISException
            {
        // Copies the document in the file FileName into the volume block given by VolBlockPath at offset DocOffset,
        // preceded by its recovery header. For ordinary SMS types the data is written in chunks through the remote SMS
        // at HomeAdd/HomePort; for Amazon S3 and HCP the header and the document are uploaded as separate objects.
        long time1=0 , time2 = 0, time3 = 0, time4 = 0, time5 = 0, time6= 0, time7 = 0, time8=0, endtime= 0;
        // time1 to time8 and endtime stamp consecutive phases; the time log prints the differences
        // between neighbouring stamps, so each reported figure is the length of one phase.
        time1 = System.currentTimeMillis();
        if (CImageServer.DebugLog.isDebugEnabled()) 
        {
            CImageServer.DebugLog.debug("ISAddDoc_MT = After entering ISAddDoc_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
        }

        // Transfer buffer of exactly one chunk; the full-chunk loop, the read check and m_nSize
        // all use this same 634880, so the buffer size and those constants must change together.
        byte[] inData = new byte[634880];
        // Declared outside the try so the outer catch blocks can drop the connection if one was
        // opened; it stays null on the object store route.
        CSMSRqstr hRemoteSMS = null;
        String message = null;
        JPDBString  ImgFileName = new JPDBString();
        try
        {
            // Builds the image file name from volume, block, home site and version into
            // ImgFileName; a false return is reported as -6001 before any connection is made or
            // file is opened.
            if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short) 0, (short) 0, Version, ImgFileName))
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISAddDoc_MT/BuildImageFileName","Conversion failed while building Image File Name", false, null);
                message = "ISAddDoc_MT/BuildImageFileName : Conversion failed while building Image File Name ";
                throw new JPISException(-6001 ,message);
            }

            JPDBString  SMSLabel = new JPDBString();
            JPDBString  SMSFilePath = new JPDBString();
            // Splits VolBlockPath into a label and a directory path; a nonzero status is reported
            // as an invalid label length with -6001. The label becomes the SMS label, or
            // bucket[:folder] for object stores.
            int	Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
            time2 = System.currentTimeMillis();
            if (CImageServer.DebugLog.isDebugEnabled()) 
            {
                CImageServer.DebugLog.debug("ISAddDoc_MT = After ProcessSMSPath:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
            }
            if( Stat != 0 )
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISAddDoc_MT/ProcessSMSPath","Invalid SMS label length", false, null);
                message = "ISAddDoc_MT/ProcessSMSPath : Invalid SMS label length";
                throw new JPISException(-6001 ,message);
            }

            // Full path of the image file inside the volume block, made of the directory from
            // VolBlockPath and the generated image file name; the object store keys embed this
            // same string.
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            // lWriteOffset starts at the header position and is moved past the header before any
            // data is written, while DocOffset keeps the header position for the header write at
            // the end.
            int lWriteOffset = DocOffset;
            int lDocSize = DocInfo.m_nDocSize;
            // Fixed length of the recovery header in bytes; the document data goes right after it.
            // Example: DocOffset 1000 puts the header at bytes 1000 to 1964 and the data from byte
            // 1965.
            int lRecoverSize = 965;
            int lReadSize = lDocSize+lRecoverSize;
            int lExpandSize = lWriteOffset+ lDocSize + lRecoverSize;

            byte[] recData;

            try
            {
                // Turns DocInfo and DocDBInfo into the header bytes. A result of the wrong length
                // is reported as -6001, an IOException as -6012, and a NullPointerException from
                // missing fields as -6020.
                recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
                if(Array.getLength(recData) != lRecoverSize)
                {
                    CPISGeneral.ErrorLog_MT(3, -6001, "ISAddDoc_MT/ConvertRecoveryInfoToByteArray","Recovery info data not build properly", false, null);
                    message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Recovery info data not build properly";
                    throw new JPISException(-6001 ,message);
                }
            }

            catch(IOException ISExcep)
            {
                CPISGeneral.ErrorLog_MT(3, -6012, "ISAddDoc_MT/ConvertRecoveryInfoToByteArray","Exception occured while building recovery info " + ISExcep.getMessage(), false, null, ISExcep);
                message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Exception occured while building recovery info "+ISExcep.getMessage();
                throw new JPISException(-6012 ,message);
            }
            catch(NullPointerException e)
            {
                CPISGeneral.ErrorLog_MT(3, -6020, "ISAddDoc_MT/ConvertRecoveryInfoToByteArray","Null values while parsing recovery info", false, null, e);
                message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Null values while parsing recovery info";
                throw new JPISException(-6020 ,message);
            }
            time3 = System.currentTimeMillis();
            if (CImageServer.DebugLog.isDebugEnabled()) 
            {
                CImageServer.DebugLog.debug("ISAddDoc_MT = After ConvertRecoveryInfoToByteArray:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
            }
            // SMS types 2 (Amazon S3) and 3 (HCP) are stored as objects, all others through the remote SMS
            if( SMSType != 2 && SMSType != 3)
            {
                // A fresh requester for each call; it must be connected before any WriteFile, and
                // the failure paths below disconnect it before they throw.
                hRemoteSMS = new CSMSRqstr();
                ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
                time4 = System.currentTimeMillis();
                if (CImageServer.DebugLog.isDebugEnabled()) 
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = After ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                }
                
                // The source file is opened only after connecting, so a missing file also drops
                // the connection before -7000 is thrown.
                File hFile = new File(FileName);
                FileInputStream freadStream;
                try
                {
                    freadStream= new FileInputStream(hFile);
                }
                catch(FileNotFoundException ISExcep)
                {
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

                    CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT","File not found"+ FileName+" "+ ISExcep.getMessage(), false, null, ISExcep);
                    message = "ISAddDoc_MT : File "+ FileName+ " not found";
                    throw new JPISException(-7000 ,message);
                }

                // Chunk counts come from m_nDocSize, so a source file whose length no longer
                // matches would be written short or long. The stream is closed and the connection
                // dropped before -7000 is thrown.
                if( lDocSize != hFile.length() )
                {
                    CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT","Size of File to be added has been changed during operation"+ FileName, false, null);
                    try 
                    { 
                                        if (freadStream != null) 
                                        {
                                            freadStream.close(); 
                                        }
                    }
                    catch(IOException e)
                    {
                    }
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    message = "ISAddDoc_MT : Size of File to be added has been changed during operation "+FileName;
                    throw new JPISException(-7000 ,message);

                }
                CSMSFileStruct SMSFile = new CSMSFileStruct();
                // The target file on the SMS is described once; the same object is reused for
                // every write below, with only m_nOffset and m_nSize changed each time.
                SMSFile.SetFileAttributes( SMSFilePath.value, SMSLabel.value,
                                            196610);

                // the document data goes after the recovery header, which is written last
                lWriteOffset +=lRecoverSize;
                time5 = System.currentTimeMillis();
                if (CImageServer.DebugLog.isDebugEnabled()) 
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = After setting SMSFileAttributes:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                }

                // Writes whole 634880-byte chunks while at least one full chunk remains. Example:
                // 1,500,000 bytes at DocOffset 1000 give chunks at offsets 1965 and 636845,
                // leaving 230,240 bytes for the tail write at 1,271,725.
                while(lDocSize >= 634880)
                {
                    int lStat;
                    try
                    {
                        // readDataFromFile must fill the whole buffer; a shorter count means the
                        // file ended early, and it is reported as -7000 after disconnecting and
                        // closing the stream.
                        lStat = readDataFromFile(freadStream, inData);

                        if(lStat != 634880)
                        {
                            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

                            CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT","Unable to read data from the File"+ FileName, false, null);
                            freadStream.close();
                            message = "ISAddDoc_MT : Unable to read data from the File"+ FileName;
                            throw new JPISException(-7000 ,message);
                        }

                        // Offsets are absolute positions in the volume block file, moved forward
                        // by one chunk after each successful write.
                        SMSFile.m_nOffset = lWriteOffset;
                        SMSFile.m_nSize = 634880;
                        if (CImageServer.DebugLog.isDebugEnabled()) 
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                        }
                        // retry the write, reconnecting to the SMS before each new attempt
                        for (int count = 0; count < NO_OF_RETRYS; count++)
                        {
                            // A zero status means success and leaves the loop; any other status
                            // leads to a reconnect and another attempt, up to NO_OF_RETRYS
                            // attempts in all.
                            int SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
                            if(SMSStat == 0)
                            {
                                break;
                            }
                            else if (count < (NO_OF_RETRYS - 1))
                            {
                                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                                // The variable is reassigned, so later attempts, later chunks, the
                                // header write and the outer catch all use the live connection
                                // rather than the dropped one.
                                hRemoteSMS = new CSMSRqstr();
                                ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
                                if (CImageServer.DebugLog.isDebugEnabled()) 
                                {
                                    CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed, re-trying:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat + "</SMSStat>");
                                }
                            }
                            else
                            {
                                        if (CImageServer.DebugLog.isDebugEnabled()) 
                                        {
                                     CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat + "</SMSStat>");
                                        }
                                // The SMS error text is read before disconnecting, since the
                                // message and the thrown code both come from this last failed
                                // attempt; the JPISException carries the SMS status itself.
                                String mess = new String(hRemoteSMS.m_errStr);

                                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

                                CPISGeneral.ErrorLog_MT(1, SMSStat, "ISAddDoc_MT/WriteFile", mess, false, null);
                                freadStream.close();
                                message = "ISAddDoc_MT/WriteFile : "+mess;
                                throw new JPISException(SMSStat ,message);
                            }
                        }
                            if (CImageServer.DebugLog.isDebugEnabled()) 
                            {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                            }
                        // Both counters move only after a successful write, so when the loop ends
                        // lDocSize is below 634880 and holds the length of the tail.
                        lWriteOffset += 634880;
                        lDocSize -= 634880;
                    }
                    catch(IOException ISExcep)
                    {
                        if (CImageServer.DebugLog.isDebugEnabled()) 
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                        }
                        // An IOException while reading the source ends the whole add with -6012;
                        // the shown code does not undo chunks already written to the volume block.
                        ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                        CPISGeneral.ErrorLog_MT(4, -6012, "ISAddDoc_MT","Exception occured while reading from the file"+ FileName+" "+ISExcep.getMessage(), false, null, ISExcep);
                        
                        try 
                        {
                            if (freadStream != null) 
                            {
                                freadStream.close(); 
                            } 
                        }
                        catch (IOException e)
                        {
                        }
                        message = "ISAddDoc_MT : Exception occured while reading from the file"+ FileName+" "+ISExcep.getMessage();
                        throw new JPISException(-6012 ,message);
                    }
                }
                time6 = System.currentTimeMillis();
                //remaining byte to be added
                if(lDocSize > 0 && lDocSize < 634880)
                {
                    int lStat;
                    // The buffer is replaced by one exactly as long as the tail, so
                    // readDataFromFile is expected to return lDocSize and the buffer length
                    // matches m_nSize. When the document length is a multiple of 634880, or zero,
                    // this block is skipped.
                    inData = new byte[lDocSize];
                    try
                    {
                        lStat = readDataFromFile(freadStream, inData);
                        if(lStat != lDocSize)
                        {
                            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

                            CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT","Unable to read data from the File"+ FileName, false, null);
                            freadStream.close();
                            message = "ISAddDoc_MT : Unable to read data from the File " + FileName;
                            throw new JPISException(-7000 ,message);
                        }
                        // The tail is written at the offset reached after the last full chunk; in
                        // the example above that is 1,271,725 for 230,240 bytes.
                        SMSFile.m_nOffset = lWriteOffset;
                        SMSFile.m_nSize = lDocSize;
                        if (CImageServer.DebugLog.isDebugEnabled()) 
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile last chunck:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                        }
                        // Same retry rule as for full chunks: up to NO_OF_RETRYS attempts with a
                        // reconnect between them, and the last failure throws with the SMS status.
                        for (int count = 0; count < NO_OF_RETRYS; count++)
                        {
                            int SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
                            if(SMSStat == 0)
                            {
                                break;
                            }
                            else if (count < (NO_OF_RETRYS - 1))
                            {
                                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                                hRemoteSMS = new CSMSRqstr();
                                ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
                                if (CImageServer.DebugLog.isDebugEnabled()) 
                                {
                                    CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed, re-trying:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat + "</SMSStat>");
                                }
                            }
                            else
                            {
                                if (CImageServer.DebugLog.isDebugEnabled()) 
                                {
                                    CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName+ "</FileName> <SMSStat>" + SMSStat + "</SMSStat>");
                                }
                                String mess = new String(hRemoteSMS.m_errStr);

                                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

                                CPISGeneral.ErrorLog_MT(1, SMSStat, "ISAddDoc_MT/WriteFile", mess, false, null);
                                freadStream.close();
                                message = "ISAddDoc_MT/WriteFile : " + mess;
                                throw new JPISException(SMSStat ,message);
                            }
                        }
                            if (CImageServer.DebugLog.isDebugEnabled()) 
                            {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile last chunck:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName+ "</FileName>");
                            }
                    }
                    catch(IOException ISExcep)
                    {
                        if (CImageServer.DebugLog.isDebugEnabled()) 
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile last chunck:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                        }
                        ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                        CPISGeneral.ErrorLog_MT(4, -6012, "ISAddDoc_MT","Exception occured while reading from the file"+ FileName+" "+ISExcep.getMessage(), false, null, ISExcep);
                        
                        try 
                        { 
                            if (freadStream != null) 
                            {
                                freadStream.close(); 
                            } 
                        }
                        catch (IOException e)
                        {
                        }
                        message = "ISAddDoc_MT : Exception occured while reading from the file " + FileName+" "+ISExcep.getMessage();
                        throw new JPISException(-6012 ,message);
                    }

                }

                // write the recovery header in front of the document data
                time7 = System.currentTimeMillis();
                // The header goes last, at DocOffset, into the 965 bytes skipped before the data.
                // It is written once with no retry, so a failure here throws the SMS status at
                // once.
                SMSFile.m_nOffset = DocOffset;
                SMSFile.m_nSize = lRecoverSize;
                int SMSStat =hRemoteSMS.WriteFile(SMSFile, recData);
                time8 = System.currentTimeMillis();
                if( SMSStat !=  0 )
                {
                        if (CImageServer.DebugLog.isDebugEnabled()) 
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile header failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat + "</SMSStat>");
                        }
                    // The error text is taken before disconnecting, and the source stream is
                    // closed quietly, because the header failure is what gets reported.
                    String mess = new String(hRemoteSMS.m_errStr);
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    CPISGeneral.ErrorLog_MT(1, SMSStat, "ISAddDoc_MT/WriteFile", mess, false, null);
                    
                    try
                    {
                        if (freadStream != null) 
                        {
                            freadStream.close();
                        } 
                    }
                    catch (IOException e)
                    {
                    }
                    message = "ISAddDoc_MT/WriteFile : " + mess;
                    throw new JPISException(SMSStat,message);
                }


                if (CImageServer.DebugLog.isDebugEnabled()) 
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile header:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                }

                // On success the connection is dropped before the source stream is closed, so a
                // failure to close is reported as -6012 with the SMS already disconnected.
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                if (CImageServer.DebugLog.isDebugEnabled()) 
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = After ISDisconnectFromRemoteSMS_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                }
                try
                {
                    freadStream.close();
                }
                catch(IOException ISExcep)
                {
                    CPISGeneral.ErrorLog_MT(4, -6012, "ISAddDoc_MT", "Exception while closing the file "+FileName+" "+ISExcep.getMessage(), false, null, ISExcep);
                    message = "ISAddDoc_MT : Exception while closing the file "+FileName+" "+ISExcep.getMessage();
                    throw new JPISException(-6012 ,message);
                }
                endtime = System.currentTimeMillis();
                if (CImageServer.ISPACKTIMELOG) 
                {
                    // Eight tab-separated phase durations: name and path build, recovery header,
                    // connect, file checks and attributes, full chunks, tail chunk, header write,
                    // then disconnect and close. The total follows them.
                    String TimeMessage="Time taken by file: "+FileName+" in ISAddDoc_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(time7-time6)+"\t"+(time8-time7)+"\t"+(endtime-time8)+"\tTotal Time :: "+(endtime-time1);
                    CPISGeneral.ErrorLog_MT(0,0, "AddDocument_MT", TimeMessage, false, null);
                }
                if (CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT =Before returning from ISAddDoc_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                }
            }
            else
            {
                // the SMS label holds the bucket name, optionally followed by ":" and a folder name
                String smsName =null;
                String folderName =null;
                // Only the first colon splits: 'bucket:a:b' gives bucket 'bucket' and folder
                // 'a:b'; without a colon the folder is empty.
                int pos = SMSLabel.value.indexOf(":",0);
                if(pos == -1)
                {
                    smsName = SMSLabel.value;
                    folderName ="";
                }
                else
                {
                    smsName = SMSLabel.value.substring(0,pos );
                    folderName = SMSLabel.value.substring(pos+1);
                }
                // Object key base made of the cabinet, the volume-block file path and a byte
                // offset, joined by underscores. Example: cabinet 'cab', path 'vol/img' and
                // DocOffset 1000 give 'cab_vol/img_1000' for the header; the document key ends in
                // 1965 instead.
                String strFileName = cabinetName+"_"+SMSFilePath.value+"_"+lWriteOffset;
                // The header is staged as a file in CImageServer.CacheDir under the key name
                // because the upload calls take a File; the finally block below closes the stream
                // and deletes this file whatever the outcome.
                File headerFile = new File(CImageServer.CacheDir, strFileName);

                FileOutputStream fos = null;
                try
                {
                    // The stream is flushed before the upload reads the file, but it stays open
                    // until the finally block closes it.
                    fos = new FileOutputStream(headerFile);
                    fos.write(recData);
                    fos.flush();
                    time4 = System.currentTimeMillis();
                    if (CImageServer.DebugLog.isDebugEnabled()) 
                    {
                        CImageServer.DebugLog.debug("ISAddDoc_MT = After writing header to file:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                    }

                AmazonS3 objS3 = null;
                HCPClient hcpClient = null;
                if( SMSType == 2 )
                {
                     // Type 2 fetches the S3 client for this cabinet and home site; S3 keys are
                     // prefixed by the folder name and a slash.
                     objS3 = CImageServer.JPISGetAS3Object(cabinetName,HomeSite,JtsIsrvr);
                    time5 = System.currentTimeMillis();
                    if (CImageServer.DebugLog.isDebugEnabled()) 
                    {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                    }
                objS3.putObject(smsName, folderName+"/"+strFileName, headerFile);

                }else
                {
                        // Any type other than 2 reaching this branch is 3 and gets an HCP client;
                        // HCP keys take no folder prefix, so the folder part of the label is not
                        // used here.
                        hcpClient = CImageServer.JPISGetHCPClient(cabinetName,HomeSite,JtsIsrvr);
                        time5 = System.currentTimeMillis();
                        if (CImageServer.DebugLog.isDebugEnabled()) 
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                        }
                        hcpClient.putObject(smsName, strFileName, headerFile);

                        
                }
                time6 = System.currentTimeMillis();
                if (CImageServer.DebugLog.isDebugEnabled()) 
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = After adding header to Amazon S3 or HCP:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                }
                // The document object's key uses the offset just past the header, the same place
                // the SMS route puts the data, so the header and document objects differ only in
                // their suffix.
                lWriteOffset += lRecoverSize;
                strFileName = cabinetName+"_"+SMSFilePath.value+"_"+lWriteOffset;
                // The whole source file is uploaded as one object in a single call, with no
                // chunking and no check against m_nDocSize.
                File hFile = new File(FileName);
                if( SMSType == 2 )
                {
                objS3.putObject(smsName, folderName+"/"+strFileName, hFile);

                }
                else
                {
                        hcpClient.putObject(smsName, strFileName, hFile);
                                        
                }
                time7 = System.currentTimeMillis();
                if (CImageServer.DebugLog.isDebugEnabled()) 
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = After adding document file to Amazon S3 or HCP:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                }
                if(CImageServer.cacheAddDocs)
                {
                    // When cacheAddDocs is set, a copy of the document is kept in CacheDir under
                    // the document key name, while the staged header file is always deleted in the
                    // finally block.
                    File destFile = new File(CImageServer.CacheDir, strFileName);
                    FileUtils.copyFile(hFile, destFile);
                    if (CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISAddDoc_MT = After copying to cache dir:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                    }
                }
                time8 = System.currentTimeMillis();
                }
                catch(FileNotFoundException e)
                {
                        // A FileNotFoundException is logged with -6004 but thrown with the
                        // type-specific code from getSMSTypeErrorCode(SMSType); an IOException
                        // keeps -6012 for both.
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004, "ISAddDoc_MT/Amazon S3 or HCP or HCP", "Exception occured while adding to Amazon S3 or HCP or HCP : " + e.getMessage(), false, null, e);
                        message = "ISAddDoc_MT/Amazon S3 or HCP or HCP : Exception occured while adding to Amazon S3 or HCP or HCP : " + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled()) 
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = "+message+":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                        }
                        throw new JPISException(getSMSTypeErrorCode(SMSType) ,message);
                }
                catch (IOException e)
                {
                            CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISAddDoc_MT/Amazon S3 or HCP or HCP", " IOException occured while adding to Amazon S3 or HCP or HCP : "+ e.getMessage(), false, null, e);
                            message = "ISAddDoc_MT/Amazon S3 or HCP : IOException occured while adding to Amazon S3 or HCP : "+ e.getMessage();
                            if (CImageServer.DebugLog.isDebugEnabled()) 
                            {
                                CImageServer.DebugLog.debug("ISAddDoc_MT = "+message+":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName+ "</FileName>");
                            }
                            throw new JPISException(-6012 ,message);
                }
                catch (AmazonServiceException e)
                {
                        // AmazonServiceException is a subclass of AmazonClientException, so it has
                        // to be caught first or the later catch would hide it. Service, client and
                        // HCP failures all use the type-specific code for both the log and the
                        // exception.
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISAddDoc_MT/Amazon S3 or HCP", " AmazonServiceException occured while adding to Amazon S3 or HCP : "+ e.getMessage(), false, null, e);
                        message = "ISAddDoc_MT/Amazon S3 or HCP : AmazonServiceException occured while adding to Amazon S3 or HCP : "+ e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled()) 
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = "+message+":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                        }
                        throw new JPISException(getSMSTypeErrorCode(SMSType) ,message);
                }
                catch (AmazonClientException e)
                {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISAddDoc_MT/Amazon S3 or HCP", " AmazonClientException occured while adding to Amazon S3 or HCP : "+ e.getMessage(), false, null, e);
                        message = "ISAddDoc_MT/Amazon S3 or HCP : AmazonClientException occured while adding to Amazon S3 or HCP : "+ e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled()) 
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = "+message+":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                        }
                        throw new JPISException(getSMSTypeErrorCode(SMSType) ,message);

                }
                catch(HCPException e)
                {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISAddDoc_MT/Amazon S3 or HCP", " HCPException occured while adding to Amazon S3 or HCP : "+ e.getMessage(), false, null, e);
                        message = "ISAddDoc_MT/Amazon S3 or HCP : HCPException occured while adding to Amazon S3 or HCP : "+ e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled()) 
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = "+message+":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName + "</FileName>");
                        }
                        throw new JPISException(getSMSTypeErrorCode(SMSType) ,message);

                }
                
        
                finally
                {
                        // Runs on success and on every failure of the object store route. It
                        // closes the staged stream, removes the temporary header and writes the
                        // time log; an IOException from close here reaches the outer catch and
                        // becomes -1000.
                        if (fos != null)
                        {
                            fos.close();
                            
                        }
                        if(headerFile.exists())
                        {
                            headerFile.delete();
                        }
                        if (CImageServer.DebugLog.isDebugEnabled()) 
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = before leaving the finally block:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite+ "</HomeSite> <FileName>" + FileName+ "</FileName>");
                        }
                        endtime = System.currentTimeMillis();
                        // Phases on this route: name and path build, recovery header, header
                        // staging, client fetch, header upload, document upload, cache copy, then
                        // cleanup, followed by the total.
                        if (CImageServer.ISPACKTIMELOG) 
                        {
                            String TimeMessage="Time taken by file: "+FileName+" in ISAddDoc_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(time7-time6)+"\t"+(time8-time7)+"\t"+(endtime-time8)+"\tTotal Time :: "+(endtime-time1);
                            CPISGeneral.ErrorLog_MT(0, 0, "AddDocument_MT", TimeMessage, false, null);
                        }
                }
            }

        }
        catch(Exception e)
        {
            // Any Exception escaping the body is logged and rethrown as JPISException -1000, after
            // the remote SMS connection, if one was opened, has been dropped.
            int JtsCode =-1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISAddDoc_MT/Exception", e.getMessage(), false, null, e);
            message = "ISAddDoc_MT/Exception : "+e.getMessage();
            if (hRemoteSMS != null) 
            {
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            }
            throw new JPISException(JtsCode ,message);
        }
        catch(Error er)
        {
            // Errors such as OutOfMemoryError are also turned into JPISException -1000 after the
            // same disconnect, so they do not reach the caller as Errors.
            int JtsCode =-1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISAddDoc_MT/Error", er.getMessage(), false, null, er);
            message = "ISAddDoc_MT/Error : "+er.getMessage();
            if (hRemoteSMS != null) 
            {
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            }
            throw new JPISException(JtsCode,message);
        }
    }

}
