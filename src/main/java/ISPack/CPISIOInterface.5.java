/*
 * Finds recovery-tagged documents in an SMS image file and edits single fields of a volume block's
 * recovery header. ISGetDocString reads a file through CImageServer.hSMS in fixed-size parts and
 * finds each "ISDOC" tag. It decodes the fixed-size header after each tag and builds a list of
 * index, size and offset, and it also returns the offset where scanning stopped. The other three
 * methods share one flow: build the image file name, split the volume-block path into SMS label
 * and directory, read the version-sized header from offset 0, change one field, serialise it and
 * write it back through the given CSMSRqstr. Every failure is logged with CPISGeneral.ErrorLog and
 * then the shared CImageServer.oExcep is thrown.
 */
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISGetDocString;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

/**
 * Holds only protected static methods, so callers use them without creating an instance.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {

    /***************************************************************
     * This method is internal to JPacIS. User will not call it directly.
     * It is used for reading the specified Digit Directory File from SMS and getting
     * the document string from it.
     ***************************************************************/
    protected static void ISGetDocString(String SMSLabel, String SMSFilePath, int DocStart, int FileSize,
                                         JPISGetDocString DocString, JPDBShort NoOfDocs) throws JPISException {

        // Number of documents recorded in str; it is handed back through NoOfDocs at the end.
        int count = 0;
        int TagSize = 5;   //size of the ISDOC tag
        // BeginIndex is the tag's index inside PartStr; Start is where the next search begins and,
        // after a hit, where the header begins.
        int BeginIndex = 0;
        int Start = 0;
        // Despite its name, TagFound becomes true when scanning of the current part must stop,
        // whether or not a tag was found.
        boolean TagFound = false;
        // PartStr holds the bytes still to scan. Its first byte always lies at file offset
        // DocStart, which is how relative indexes are turned into file offsets.
        byte[] PartStr = null, ReadStr = null, TmpPartStr = null;
        int PartStrLen = 0;
        int SMSStat = 0;
        // Size of each full read; whatever is left of the file below this size is handled by the
        // tail branch after the loop.
        int MaxPartSize = 634880;
        // Length of the recovery header that follows each tag and is decoded into a
        // JPISRecoverDoc.
        int ReadSize = 960;
        CSMSFileStruct SMSFile = new CSMSFileStruct();
        byte[] outData = null;
        // Collects one "index#size#offset," entry per document, so even the last entry ends with a
        // comma.
        String str = new String();
        String tag = new String("ISDOC");
        // Only the path, label and mode value are set here; the offset and size are filled in
        // before each read.
        SMSFile.SetFileAttributes(SMSFilePath, SMSLabel, 196609);

        // Full-sized parts; a tag split at the end of a part is found again in the next read
        while (DocStart < FileSize && (FileSize - DocStart) >= MaxPartSize) {
            // A new buffer for every part, so PartStr can take it over without copying.
            outData = new byte[MaxPartSize];

            SMSFile.m_nSize = MaxPartSize;
            // The read window starts at DocStart, which the scan below keeps pointing at the first
            // unconsumed byte.
            SMSFile.m_nOffset = DocStart;
            SMSStat = CImageServer.hSMS.ReadFile(SMSFile, outData);
            // A non-zero status is logged with the SMS handle's error text, and scanning ends by
            // throwing.
            if(SMSStat != 0) {
                CPISGeneral.ErrorLog(1, SMSStat,
                                     "ISGetDocString/ReadFile", CImageServer.hSMS.m_errStr);
                throw CImageServer.oExcep;
            }
            // Create partstr from outData
            if(PartStr == null ) {
                PartStr = outData;
            } else {
                TmpPartStr = new byte[PartStr.length + outData.length];
                System.arraycopy(PartStr, 0, TmpPartStr, 0, PartStr.length);
                System.arraycopy(outData, 0, TmpPartStr, PartStr.length, outData.length);
                PartStr = TmpPartStr;
            }
            PartStrLen = PartStr.length;


            // Scans the current part repeatedly, trimming consumed bytes after each document,
            // until it has to stop.
            while (TagFound == false) {
                try {
                    // The tag is searched for as bytes in CImageServer.ISEncoding, starting at
                    // Start; -1 means there is no match in the rest of PartStr.
                    BeginIndex = CPISGeneral.getBinaryStartIndex(PartStr,
                                 tag.getBytes(CImageServer.ISEncoding), Start);
                } catch (UnsupportedEncodingException e) {
                CPISGeneral.ErrorLog(1, SMSStat,"ISGetDocString/ReadFile","Encoding not supported :"+e.getMessage());
                throw CImageServer.oExcep;
                }

                // With no tag, DocStart moves forward by the part length minus 4. For a
                // 634880-byte part that is 634876, so the last four bytes are read again.
                if(BeginIndex == -1) {
                    TagFound = true;
                    Start = 0;
                    BeginIndex = 0;
                    DocStart += PartStrLen - TagSize + 1;
                    PartStr = null;
                } else {
                    // A hit moves DocStart onto the tag itself, so the file offset of the tag is
                    // known.
                    Start = BeginIndex + TagSize;
                    DocStart += BeginIndex;
                    // If the 960-byte header does not fit in what was read, stop here with
                    // DocStart on the tag, so that the next read starts at the tag and holds the
                    // whole header.
                    if((Start + ReadSize) > PartStrLen) {
                        TagFound = true;
                        Start = 0;
                        BeginIndex = 0;
                        PartStr = null;
                    } else {
                        TagFound = false;
                        // A fresh JPISRecoverDoc per document; the 960 header bytes are copied out
                        // and decoded, and decode errors are logged as -6012.
                        JPISRecoverDoc recDoc = new JPISRecoverDoc();
                        try {
                            ReadStr = new byte[ReadSize];
                            System.arraycopy(PartStr, Start, ReadStr, 0, ReadSize);
                            CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr,recDoc, new JPDBRecoverDocData());
                        } catch (IOException e) {
                            CPISGeneral.ErrorLog(3, -6012, "ISGetDocString/ConvertByteArrayToRecoveryInfo",
                                "Exception occured while preparing Recovery info "+ e.getMessage());
                            throw CImageServer.oExcep;
                        }
                        // The offset recorded is the tag's position, not the data's. A tag at file
                        // offset 100 with index 7 and size 2000 adds "7#2000#100,".
                        str = str.concat(recDoc.m_nDocIndex+"#"+recDoc.m_nDocSize+"#"+DocStart+",");
                        count = count + 1;
                        // Step past tag and header, so DocStart and Start both point at the first
                        // data byte of the document.
                        DocStart += TagSize + ReadSize;
                        Start += ReadSize;
                        // If the document reaches or passes the end of this part, stop and set
                        // DocStart just past it. The body is never read here; the next read begins
                        // after it.
                        if((Start + recDoc.m_nDocSize) >= PartStrLen) {
                            TagFound = true;
                            PartStr = null;
                            Start = 0;
                            BeginIndex = 0;
                            DocStart += recDoc.m_nDocSize;
                        } else {
                            TagFound = false;
                            DocStart += recDoc.m_nDocSize;
                            // Index just past the document inside PartStr. For a tag at 100 and
                            // size 2000 it is 100+5+960+2000 = 3065, and PartStr is cut to start
                            // there, keeping the DocStart invariant.
                            BeginIndex += TagSize + ReadSize + recDoc.m_nDocSize;
                            PartStrLen = PartStrLen - BeginIndex;
                            TmpPartStr = new byte[PartStr.length - BeginIndex];
                            System.arraycopy(PartStr, BeginIndex, TmpPartStr, 0,
                                ( TmpPartStr.length));
                            PartStr = TmpPartStr;
                            PartStrLen = PartStr.length;
                            Start = 0;
                            BeginIndex = 0;
                        }
                    }
                }
            }
            // Reset so that the next full part is scanned.
            TagFound = false;
        }

        // Remaining last part of the file
        if (DocStart < FileSize && (FileSize - DocStart) < MaxPartSize) {
            // Reads exactly the bytes left between DocStart and FileSize.
            outData = new byte[FileSize - DocStart];
            SMSFile.m_nOffset = DocStart;
            SMSFile.m_nSize = FileSize - DocStart;
            SMSStat = CImageServer.hSMS.ReadFile(SMSFile, outData);
            if(SMSStat != 0) {
                CPISGeneral.ErrorLog(1, SMSStat,
                                     "ISGetDocString/ReadFile", CImageServer.hSMS.m_errStr);
                throw CImageServer.oExcep;
            }
            // Create partstr from outData
            if(PartStr == null ) {
                PartStr = outData;
            } else {
                TmpPartStr = new byte[PartStr.length + outData.length];
                System.arraycopy(PartStr, 0, TmpPartStr, 0, PartStr.length);
                System.arraycopy(outData, 0, TmpPartStr, PartStr.length, outData.length);
                PartStr = TmpPartStr;
            }
            PartStrLen = PartStr.length;

            // Same scan as above, but without a check that the header fits and without re-reading
            // the last bytes of the part.
            while (TagFound == false) {
                try {
                    BeginIndex = CPISGeneral.getBinaryStartIndex(PartStr,
                                 tag.getBytes(CImageServer.ISEncoding), Start);
                } catch (UnsupportedEncodingException e) {
                CPISGeneral.ErrorLog(1, SMSStat,"ISGetDocString/ReadFile","Encoding not supported :"+e.getMessage());
                throw CImageServer.oExcep;
                }

                // No further tag: DocStart moves past every byte still in PartStr.
                if(BeginIndex == -1) {
                    TagFound = true;
                    DocStart += PartStrLen;
                    Start = 0;
                    BeginIndex = 0;
                } else {
                    // DocStart is set to the tag first, so the recorded offset is the tag's
                    // position; after recording, it jumps over tag, header and body in one step.
                    DocStart += BeginIndex;
                    Start = BeginIndex + TagSize;
                    JPISRecoverDoc recDoc = new JPISRecoverDoc();
                    try {
                        ReadStr = new byte[ReadSize];
                        System.arraycopy(PartStr, Start, ReadStr, 0, ReadSize);
                        CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr,recDoc, new JPDBRecoverDocData());
                    } catch (IOException e) {
                        CPISGeneral.ErrorLog(3, -6012, "ISGetDocString/ConvertByteArrayToRecoveryInfo",
                            "Exception occured while preparing Recovery info "+ e.getMessage());
                        throw CImageServer.oExcep;
                    }
                    str = str.concat(recDoc.m_nDocIndex+"#"+recDoc.m_nDocSize+"#"+DocStart+",");
                    count = count + 1;
                    DocStart += ReadSize + recDoc.m_nDocSize + TagSize;
                    BeginIndex += TagSize + ReadSize + recDoc.m_nDocSize;
                    // A document that ends at or beyond the end of the buffer finishes the scan;
                    // otherwise the consumed bytes are cut off and searching resumes at index 0.
                    if(BeginIndex >= PartStrLen) {
                        TagFound = true;
                    } else {
                        PartStrLen = PartStrLen - BeginIndex;
                        TmpPartStr = new byte[PartStr.length - BeginIndex];
                        System.arraycopy(PartStr, BeginIndex, TmpPartStr, 0,
                            ( TmpPartStr.length));
                        PartStr = TmpPartStr;
                        PartStrLen = PartStr.length;
                        Start = 0;
                        BeginIndex = 0;
                    }
                }
            }
        }
        // Results go back through the holder objects. m_nNextDocStart is the file offset where
        // scanning stopped, and the count is cast to short, so counts above 32767 wrap.
        DocString.m_strDocString = new String(str);
        DocString.m_nNextDocStart = DocStart;
        NoOfDocs.value = (short)count;
    } // End of ISGetDocString()

    /*********************************************************************
     * This method is internal to JPacIS. User will not call it directly.
     * It is used for renaming the volume
     ********************************************************************/
    protected static void ISRenameVolume (short VolumeId, int VolBlockId,
                                          short SiteId, String VolBlockPath, String SiteAddress, short PortId,
                                          String NewVolumeName, CSMSRqstr handleToSMS, String Version) throws JPISException {
        // Receives the volume block's image file name. The two zero shorts and Version are passed
        // to the builder, and a false return is logged as -6001.
        JPDBString  ImgFileName = new JPDBString();

        // *** Step 1. Getting the vol-block image path ***
        if (CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId,
                (short) 0, (short) 0, Version, ImgFileName) == false) {
            CPISGeneral.ErrorLog(3,-6001, "ISRenameVolume",
                "Conversion failed while building "+ "Image File name");
            throw CImageServer.oExcep;
        }
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();
        short      VolBlockHeader = 0;
        // Splits VolBlockPath into SMS label and directory path; any non-zero status is reported
        // as an invalid label length.
        int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
        if (Stat != 0) {
            CPISGeneral.ErrorLog(3,-6001, "ISRenameVolume",
                "Invalid SMS label length");
            throw CImageServer.oExcep;
        }
        // The header length depends on the version text: 112 bytes for "3.0", 433 for "3.5", and
        // it stays 0 for any other value.
        if  (Version.trim().equals("3.0"))
            VolBlockHeader = 112;
        else if (Version.trim().equals("3.5"))
            VolBlockHeader = 433;

        // Append the volume blocks image name
        // to it to get the filepath
        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
        // The full path is the directory plus the image file name. Offset 0 and length
        // VolBlockHeader make the read cover exactly the header, using mode value 196609.
        CSMSFileStruct SMSFile = new CSMSFileStruct();
        SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
            196609, 0, VolBlockHeader);

        // A negative client site means no SMS connection, and the rename is refused.
        short ClientSite = CImageServer.oClientSite.getClientSite();
        if(ClientSite < 0) {
            CPISGeneral.ErrorLog(3,-6013, "ISRenameVolume",
                "Client not connected to SMS");
            throw CImageServer.oExcep;
        }

        // For version "2.0" nothing is read or written, and the method returns after the checks
        // above.
        if (!Version.trim().equals("2.0")) {

            // *** Step 2. Reading the vol-block header info from the image ***
            byte[] outData = new byte[VolBlockHeader];
            // Reads the header through the caller's SMS handle, not CImageServer.hSMS.
            int SMSStat = handleToSMS.ReadFile(SMSFile, outData);
            // If the read fails, throw an exception
            if(SMSStat != 0) {
                CPISGeneral.ErrorLog(1, SMSStat,
                    "ISRenameVolume/ReadFile",
                    handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }

            // *** Step 3. Converting the read into VolBlk Structure
            JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
            try {
                // Decoding follows Version, so the layout matches the header length chosen above.
                CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo, Version);
            } catch (IOException e) {
                CPISGeneral.ErrorLog(3, -6012, "ISRenameVolume/ConvertByteArrayToVolBlockInfo",
                    "Exception occured while preparing VolBlock info "+ e.getMessage());
                throw CImageServer.oExcep;
            }
            // Only the volume name changes; every other decoded field is written back as it was
            // read.
            VolBlkInfo.m_strVolumeName = new String(NewVolumeName);

            // *** Step 4. Writing back the changed volume block recovery info
            SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
                196610, 0, VolBlockHeader);
            // The same path, offset and length, now with mode value 196610 for the write, so the
            // header is overwritten where it was read.
            byte[] inData = null;
            try {
                inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
                // The serialised bytes must be exactly VolBlockHeader long, matching the size set
                // on SMSFile, or nothing is written.
                if ((Array.getLength(inData)) != VolBlockHeader) {
                    CPISGeneral.ErrorLog(3,-6001,
                        "ISRenameVolume/ConvertVolBlockInfoToByteArray",
                        "Recovery info data not build properly");
                    throw CImageServer.oExcep;
                }
            } catch (IOException ISExcep) {
                CPISGeneral.ErrorLog(3,-6012, "ISRenameVolume/ConvertVolBlockInfoToByteArray",
                    "Exception occured while preparing Recovery info data "+ ISExcep.getMessage());
                throw CImageServer.oExcep;
            }
            // A non-zero write status is logged with the handle's error text and thrown.
            SMSStat = handleToSMS.WriteFile(SMSFile, inData);
            if(SMSStat != 0) {
                CPISGeneral.ErrorLog(1,SMSStat,
                    "ISRenameVolume/WriteFile", handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }
        }
    } // End of ISRenameVolume()

    /*********************************************************************
     * This method is internal to JPacIS. User will not call it directly.
     * It is used for changing the volume block size of the volume block
     ********************************************************************/
    protected static void ISChangeVolBlockSize(short VolumeId, int VolBlockId,
                                               short SiteId, String VolBlockPath,  String SiteAddress,
                                               short PortId, short NewVolBlockSize, CSMSRqstr handleToSMS, String Version)
        throws JPISException {
        // Same read, modify and write flow as ISRenameVolume, but it replaces the volume block
        // size field.
        JPDBString  ImgFileName = new JPDBString();

        // *** Step 1. Getting the vol-block image path ***
        if (CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId,
                (short) 0, (short) 0, Version, ImgFileName) == false) {
            CPISGeneral.ErrorLog(3,-6001, "ISChangeVolBlockSize",
                "Conversion failed while building "+ "Image File name");
            throw CImageServer.oExcep;
        }
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();
        short      VolBlockHeader = 0;
        int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
        if (Stat != 0) {
            CPISGeneral.ErrorLog(3,-6001, "ISChangeVolBlockSize",
                "Invalid SMS label length");
            throw CImageServer.oExcep;
        }
        if  (Version.trim().equals("3.0"))
            VolBlockHeader = 112;
        else if (Version.trim().equals("3.5"))
            VolBlockHeader = 433;

        // Append the volume blocks image name
        // to it to get the filepath
        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
        CSMSFileStruct SMSFile = new CSMSFileStruct();
        SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
            196609, 0, VolBlockHeader);

        short ClientSite = CImageServer.oClientSite.getClientSite();
        // Here a client site of zero or below is refused.
        if(ClientSite <= 0) {
            CPISGeneral.ErrorLog(3,-6013, "ISChangeVolBlockSize",
                "Client not connected to SMS");
            throw CImageServer.oExcep;
        }

        if (!Version.trim().equals("2.0")) {

            // *** Step 2. Reading the vol-block header info from the image ***
            byte[] outData = new byte[VolBlockHeader];
            // Header read from offset 0 through the caller's handle; the length depends on
            // Version, as in the rename.
            int SMSStat = handleToSMS.ReadFile(SMSFile, outData);
            // If the read fails, throw an exception
            if(SMSStat != 0) {
                CPISGeneral.ErrorLog(1, SMSStat,
                    "ISChangeVolBlockSize/ReadFile", handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }

            // *** Step 3. Converting the read into VolBlk Structure
            JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
            try {
                CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo, Version);
            } catch (IOException e) {
                CPISGeneral.ErrorLog(3, -6012, "ISChangeVolBlockSize/ConvertByteArrayToVolBlockInfo",
                    "Exception occured while preparing VolBlock info "+ e.getMessage());
                throw CImageServer.oExcep;
            }
            // Only m_sVolBlockSize changes; all other header fields keep their decoded values.
            VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;

            // *** Step 4. Writing back the changed volume block recovery info
            SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
                196610, 0, VolBlockHeader);
            byte[] inData = null;
            try {
                inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
                // The write goes ahead only if the serialised header has exactly the length that
                // was read.
                if ((Array.getLength(inData)) != VolBlockHeader) {
                    CPISGeneral.ErrorLog(3,-6001,
                        "ISChangeVolBlockSize/ConvertVolBlockInfoToByteArray",
                        "Recovery info data not build properly");
                    throw CImageServer.oExcep;
                }
            } catch (IOException ISExcep) {
               CPISGeneral.ErrorLog(3,-6012, "ISChangeVolBlockSize",
                   "Exception occured while preparing Recovery info data "+ ISExcep.getMessage());
                throw CImageServer.oExcep;
            }
            // Writes the modified header back in place; a non-zero status is logged and thrown.
            SMSStat = handleToSMS.WriteFile(SMSFile, inData);
            if(SMSStat != 0) {
                CPISGeneral.ErrorLog(1, SMSStat,
                    "ISChangeVolBlockSize/WriteFile", handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }
        }
    } // End of ISChangeVolBlockSize()

    /*********************************************************************
     * This method is internal to IS. User will not call it directly.
     * It is used for changing the replication type of the volume block
     ********************************************************************/
    protected static void ISChangeReplicateType (short VolumeId, int VolBlockId,
                                                 short SiteId, String VolBlockPath, String SiteAddress, short PortId,
                                                 char NewReplicateType, CSMSRqstr handleToSMS, String Version)
        throws JPISException {
        // Same read, modify and write flow as the two methods above, but it replaces the
        // replication type character.
        JPDBString  ImgFileName = new JPDBString();

        // *** Step 1. Getting the vol-block image path ***
        if (CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId,
                (short) 0, (short) 0, Version, ImgFileName) == false) {
            CPISGeneral.ErrorLog(3,-6001, "ISChangeReplicateType",
                "Conversion failed while building "+ "Image File name");
            throw CImageServer.oExcep;
        }
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();
        short      VolBlockHeader = 0;
        int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
        if (Stat != 0) {
            CPISGeneral.ErrorLog(3,-6001, "ISChangeReplicateType",
                "Invalid SMS label length");
            throw CImageServer.oExcep;
        }
        if  (Version.trim().equals("3.0"))
            VolBlockHeader = 112;
        else if (Version.trim().equals("3.5"))
            VolBlockHeader = 433;

        // Append the volume blocks image name
        // to it to get the filepath
        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
        CSMSFileStruct SMSFile = new CSMSFileStruct();
        SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
            196609, 0, VolBlockHeader);

        short ClientSite = CImageServer.oClientSite.getClientSite();
        // A negative client site is refused before any SMS access.
        if(ClientSite < 0) {
            CPISGeneral.ErrorLog(3,-6013, "ISChangeReplicateType",
                "Client not connected to SMS");
            throw CImageServer.oExcep;
        }

        if (!Version.trim().equals("2.0")) {

            // *** Step 2. Reading the vol-block header info from the image ***
            byte[] outData = new byte[VolBlockHeader];
            // Reads the version-sized header from offset 0 of the image file.
            int SMSStat = handleToSMS.ReadFile(SMSFile, outData);
            // If the read fails, throw an exception
            if(SMSStat != 0) {
                CPISGeneral.ErrorLog(1, SMSStat,
                    "ISChangeReplicateType/ReadFile", handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }

            // *** Step 3. Converting the read into VolBlk Structure
            JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
            try {
                CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo, Version);
            } catch (IOException e) {
                CPISGeneral.ErrorLog(3, -6012,
                    "ISChangeReplicateType/ConvertByteArrayToVolBlockInfo",
                    "Exception occured while preparing VolBlock info "+ e.getMessage());
                throw CImageServer.oExcep;
            }
            // Only m_cReplicateType is replaced; the rest of the header is written back unchanged.
            VolBlkInfo.m_cReplicateType = NewReplicateType;
            //*** Step 4. Writing back the changed volume block recovery info
            SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
                196610, 0, VolBlockHeader);
            byte[] inData = null;
            try {
                inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
                // A length mismatch stops the write, so only a header of exactly VolBlockHeader
                // bytes replaces the original.
                if ((Array.getLength(inData)) != VolBlockHeader) {
                    CPISGeneral.ErrorLog(3,-6001,
                        "ISChangeReplicateType/ConvertVolBlockInfoToByteArray",
                        "Recovery info data not build properly");
                    throw CImageServer.oExcep;
                }
            } catch (IOException ISExcep) {
                CPISGeneral.ErrorLog(3,-6012,
                    "ISChangeReplicateType/ConvertVolBlockInfoToByteArray",
                    "Exception occured while preparing recovery info data "+ ISExcep.getMessage());
                throw CImageServer.oExcep;
            }
            // Writes the updated header with mode value 196610; a failure is logged with the
            // handle's error text and thrown.
            SMSStat = handleToSMS.WriteFile(SMSFile, inData);
            if(SMSStat != 0) {
                CPISGeneral.ErrorLog(1, SMSStat,
                    "ISChangeReplicateType/WriteFile", handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }
        }

    } // End of ISChangeReplicateType()

}
