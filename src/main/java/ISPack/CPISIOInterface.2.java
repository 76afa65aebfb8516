/*
 * Compacts, creates and moves the image files that hold volume blocks, working through an SMS
 * handle on files named by a label and a path. Compaction copies the block header and each run of
 * adjacent surviving documents into a temporary file whose name has its first two characters set
 * to 'T'. ISDeleteImgFile then either commits that temporary file over the original or discards
 * it. Create and move write or rewrite the fixed-size recovery header at offset 0 for every
 * version except 2.0. Every failure is logged through CPISGeneral.ErrorLog, and then the shared
 * CImageServer.oExcep is thrown.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Implements the constant interfaces only so their names can be used without qualification; the
 * class holds no state and exposes only static helpers.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {

    /**
     * ImgFileName, SMSLabel and SMSPath are output holders filled for the caller. DocHeader is the
     * per-document overhead added to each m_nDocSize, and VolBlockHeader is the number of leading
     * header bytes copied first.
     */
    protected static void ISCompactVolumeBlock(short VolumeId,short SiteId,int VolBlockId,String VolBlockPath,
               JPDBISDoc[] DocList,CSMSRqstr handleToSMS,JPDBString ImgFileName,JPDBString SMSLabel,
               JPDBString SMSPath,short DocHeader,short VolBlockHeader,short OldVolumeId,short DiskId,String Version) throws JPISException
    {
           boolean lastDoc = false;
           // Builds the image file name from the volume, block, site, old volume, disk and
           // version; a false result aborts before any SMS call is made.
           if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
           {
               CPISGeneral.ErrorLog(3,-6001,"ISCompactVolumeBlock/BuildImageFileName","Conversion failed while building Image File Name");
               throw CImageServer.oExcep;
           }
           JPDBString SMSFilePath = new JPDBString();
           // Splits VolBlockPath into the SMS label and the directory path; any non-zero status is
           // treated as a bad label.
           int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
           if(Stat != 0)
           {
               CPISGeneral.ErrorLog(3,-6001,"ISCompactVolumeBlock/ProcessSMSPath","Invalid SMS label length");
               throw CImageServer.oExcep;
           }
           // SMSPath receives the directory alone, before the image name is appended, so the
           // caller can rebuild both the original and the temporary paths later.
           SMSPath.value = new String(SMSFilePath.value);
           JPDBString TempImgFilePath = new JPDBString();
           TempImgFilePath.value = new String(SMSFilePath.value);
           SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
           // the temporary image file name is the original one with its first two characters set to 'T'
           String TempFileName = new String(ImgFileName.value);
           char[] arrImgFile = TempFileName.toCharArray();
           // Names shorter than two characters would throw ArrayIndexOutOfBoundsException here,
           // because the first two positions are overwritten.
           arrImgFile[0] = 'T';
           arrImgFile[1] = 'T';
           TempFileName = new String(arrImgFile);
           TempImgFilePath.value = TempImgFilePath.value.concat(TempFileName);
           CSMSFileStruct SMSSrcImgFile = new CSMSFileStruct();
           CSMSFileStruct SMSDestImgFile = new CSMSFileStruct();
           int OffsetInDest = 0;
           // The source is opened at offset 0 for VolBlockHeader bytes, which matches the header
           // read below; the destination starts at OffsetInDest, which is 0.
           SMSSrcImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
           SMSDestImgFile.SetAllAttributes(TempImgFilePath.value,SMSLabel.value,131074,OffsetInDest,VolBlockHeader);
           JPDBInteger ImgFileSize = new JPDBInteger();
           // The source file size bounds the loop: a document whose offset plus size plus
           // DocHeader runs past it ends the compaction.
           int SMSStat = handleToSMS.GetFileSize(SMSSrcImgFile,ImgFileSize);
           if(SMSStat != 0)
           {
               CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/GetFileSize",handleToSMS.m_errStr);
               throw CImageServer.oExcep;
           }
           // The header is copied verbatim, so the compacted file starts with the same
           // VolBlockHeader bytes and documents are packed right after it.
           byte[] outData = new byte[VolBlockHeader];
           SMSStat = handleToSMS.ReadFile(SMSSrcImgFile,outData);
           if(SMSStat != 0)
           {
               CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/ReadFile",handleToSMS.m_errStr);
               throw CImageServer.oExcep;
           }
           SMSStat = handleToSMS.WriteFile(SMSDestImgFile,outData);
           if(SMSStat != 0)
           {
               CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/WriteFile",handleToSMS.m_errStr);
               throw CImageServer.oExcep;
           }
           OffsetInDest += VolBlockHeader;
           // The attributes are reset with different open modes before the chunk copies; each copy
           // below sets its own offset and size.
           SMSSrcImgFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196609);
           SMSDestImgFile.SetFileAttributes(TempImgFilePath.value,SMSLabel.value,196610);
           int NoOfDocsInBlock = Array.getLength(DocList);
           int baseDocIndex=0;
           int WriteSize = 0;
           int i=0;
           // contiguous documents are gathered and copied into the temporary file as one chunk
           while(i < NoOfDocsInBlock)
           {
             // The document must end inside the source file. If it does not, the else branch
             // flushes the pending run and stops, so this document and all later ones are dropped.
             if((DocList[i].m_nVolBlockOffset+DocList[i].m_nDocSize+DocHeader) <=
                              ImgFileSize.value)
             {
               // A document is contiguous when it starts exactly where the current run ends. The
               // first document always matches, because WriteSize is 0 and baseDocIndex is 0.
               if(DocList[i].m_nVolBlockOffset ==
                       WriteSize+DocList[baseDocIndex].m_nVolBlockOffset)
                {
                   WriteSize += DocList[i].m_nDocSize+DocHeader;
                   // Extending the run skips the copy until a gap appears. On the last document,
                   // lastDoc marks that the whole run, including this document, is flushed by the
                   // copy below.
                   if( i < NoOfDocsInBlock-1)
                   {
                        i++;
                        continue;
                   }
                   else
                   {
                        lastDoc=true;
                   }
                }

                // The copy is reached either because document i broke contiguity, so the run
                // before it is flushed, or because the last document closed the run.
                SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
                SMSSrcImgFile.m_nSize = WriteSize;
                SMSDestImgFile.m_nSize = WriteSize;
                SMSDestImgFile.m_nOffset = OffsetInDest;
                SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
                if(SMSStat != 0)
                {
                     CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/CopyFileChunk",handleToSMS.m_errStr);
                     throw CImageServer.oExcep;
                }
                else
                {
                     OffsetInDest += WriteSize;
                }
                // Document i becomes the base of a new run holding just its own bytes. When
                // lastDoc is already set, this run was included in the copy above and is not
                // copied again.
                WriteSize = DocList[i].m_nDocSize + DocHeader;
                baseDocIndex =i;
                // The last document started a new run because it was not contiguous, so nothing
                // later will flush it. It is copied on its own here, and lastDoc stops any repeat
                // copy.
                if( i == NoOfDocsInBlock-1 && !lastDoc )
                {
                    SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
                    SMSSrcImgFile.m_nSize = WriteSize;
                    SMSDestImgFile.m_nSize = WriteSize;
                    SMSDestImgFile.m_nOffset = OffsetInDest;
                    SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
                    if(SMSStat != 0)
                    {
                        CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/CopyFileChunk",handleToSMS.m_errStr);
                        throw CImageServer.oExcep;
                    }
                    lastDoc = true;
                }
              }
              else
              {
                  // When the first document already overflows, WriteSize is still 0, so this
                  // issues a copy of size zero from that document's offset.
                  if( !lastDoc)
                  {
                      SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
                      SMSSrcImgFile.m_nSize = WriteSize;
                      SMSDestImgFile.m_nSize = WriteSize;
                      SMSDestImgFile.m_nOffset = OffsetInDest;
                      SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
                      if(SMSStat != 0)
                      {
                          CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/CopyFileChunk",handleToSMS.m_errStr);
                          throw CImageServer.oExcep;
                      }
                  }
                  // Leaving the loop here means documents after the first overflowing one are
                  // never examined, even if they would fit.
                  break;
              }
                  i++;
           }
    }

    /**
     * fileFlag 'O' commits a compaction by replacing the original with the temporary file; 'T'
     * discards the temporary file. Any other flag only builds the names and parses the block id.
     */
    protected static void ISDeleteImgFile(String SMSLabel,String SMSPath,String FileName,char fileFlag,CSMSRqstr handleToSMS) throws JPISException
    {
           // Derives the same temporary name as ISCompactVolumeBlock by overwriting the first two
           // characters with 'T', so both methods must agree on this rule.
           String TempFileName = new String(FileName);
           char[] arrTemp = TempFileName.toCharArray();
           arrTemp[0] = 'T';
           arrTemp[1] = 'T';
           TempFileName = new String(arrTemp);
           CSMSFileStruct OrgFile = new CSMSFileStruct();
           OrgFile.m_sFileName = new String(SMSPath);
           OrgFile.m_sVolName = new String(SMSLabel);
           OrgFile.m_sFileName = OrgFile.m_sFileName.concat(FileName);
           CSMSFileStruct TmpFile = new CSMSFileStruct();
           TmpFile.m_sFileName = new String(SMSPath);
           TmpFile.m_sVolName = new String(SMSLabel);
           TmpFile.m_sFileName = TmpFile.m_sFileName.concat(TempFileName);
           JPDBInteger lVolBlockId = new JPDBInteger();
           try
           {
               // Characters 5 to 7 of the file name are converted into the block id, which is used
               // only in the error messages below. A name shorter than eight characters is logged
               // as a conversion failure.
               CPISGeneral.ConvertTo10(FileName.substring(5,8),lVolBlockId);
           }
           catch(IndexOutOfBoundsException e)
           {
               CPISGeneral.ErrorLog(3,-6001,"ISDeleteImgFile/ConvertTo10",
                                    "Conversion failed while getting index from Image File");
               throw CImageServer.oExcep;
           }
           if( fileFlag == 'O')
           {
               // The original is deleted before the rename. If MoveFile then fails, only the
               // temporary copy remains under the 'T' name, which is why that message asks for
               // manual intervention.
               int SMSStat = handleToSMS.DeleteFile(OrgFile);
               if(SMSStat != 0)
               {
                  CPISGeneral.ErrorLog(1,SMSStat,"ISDeleteImgFile/DeleteFile\n"+
                                         "Fatal Error : Manual intervention required -> "+
                                         "Original Image File not deleted for VolBlockId = "+
                                         lVolBlockId.value,handleToSMS.m_errStr);
                  throw CImageServer.oExcep;
               }
               SMSStat = handleToSMS.MoveFile(TmpFile,OrgFile);
               if(SMSStat !=0)
               {
                  CPISGeneral.ErrorLog(1,SMSStat,"ISDeleteImgFile/MoveFile\n"+
                                         "Fatal Error : Manual intervention required -> "+
                                         "Temporary Image File not renamed for VolBlockId = "+
                                          lVolBlockId.value,handleToSMS.m_errStr);
                  throw CImageServer.oExcep;
               }
           }
           if(fileFlag =='T')
           {
               // The original file is left untouched; only the temporary file from an abandoned
               // compaction is removed.
               int SMSStat = handleToSMS.DeleteFile(TmpFile);
               if(SMSStat != 0)
               {
                 CPISGeneral.ErrorLog(1,SMSStat,"ISDeleteImgFile/DeleteFile\n"+
                                        "Error : Unnecessary media space used -> "+
                                        "Temporary Image File not deleted for VolBlockId = "+
                                         lVolBlockId.value,handleToSMS.m_errStr);
                 throw CImageServer.oExcep;
               }
           }
    }

    /**
     * Creates the header of a new image file from VolBlockInfo, using the shared CImageServer.hSMS
     * handle. For version 2.0, the name and path are still validated but nothing is written.
     */
    protected static void ISCreateVolBlock(short VolumeId,JPISRecoverVolBlock  VolBlockInfo,
                                           int VolBlockId,String Version) throws JPISException
    {
           JPDBString ImgFileName = new JPDBString();
           // The home site from VolBlockInfo is used as the site, and the old volume id and disk
           // id are passed as 0.
           if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,
              VolBlockInfo.m_sHomeSite,(short)0,(short)0,Version,ImgFileName))
           {
               CPISGeneral.ErrorLog(3,-6001,"ISCreateVolBlock/BuildImageFileName",
                                    "Conversion failed while building Image File Name");
               throw CImageServer.oExcep;
           }
           JPDBString SMSLabel = new JPDBString();
           JPDBString SMSFilePath = new JPDBString();
           // The file goes under the block's default volume path, not a path given by the caller.
           int Stat = CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath,SMSLabel,SMSFilePath);
           if(Stat != 0)
           {
               CPISGeneral.ErrorLog(3,-6001,"ISCreateVolBlock/ProcessSMSPath","Invalid SMS label length");
               throw CImageServer.oExcep;
           }
           SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
           // The header length depends on the version: 112 bytes for 3.0 and 433 for 3.5. Any
           // other version leaves it at 0.
           short VolBlockHeader = 0;
           if(Version.trim().equals("3.0"))
           {
               VolBlockHeader = 112;
           }
           else if(Version.trim().equals("3.5"))
           {
               VolBlockHeader = 433;
           }
           if(!Version.trim().equals("2.0"))
           {
               byte[] inData;
               try
               {
                   inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlockInfo,Version);
                    // The serialized recovery info must fill the header exactly. A length mismatch
                    // is logged and thrown, like a serialization IOException.
                    if(Array.getLength(inData) != VolBlockHeader)
                    {
                         CPISGeneral.ErrorLog(3,-6001,"ISCreateVolBlock/ConvertVolBlockInfoToByteArray",
                                           "Recovery info data not build properly");
                         throw CImageServer.oExcep;
                    }
               }
               catch (IOException ISExcep)
               {
                    CPISGeneral.ErrorLog(3,-6012,"ISCreateVolBlock/ConvertVolBlockInfoToByteArray",
                                         "Exception occured while building recovery info "+ISExcep.getMessage());
                    throw CImageServer.oExcep;
               }
               CSMSFileStruct SMSFile = new CSMSFileStruct();
               // The header is written at offset 0 with length VolBlockHeader, so it occupies the
               // same leading bytes that compaction later copies verbatim.
               SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,65536,0,VolBlockHeader);
               int SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);
               if(SMSStat != 0)
               {
                   CPISGeneral.ErrorLog(1,SMSStat,"ISCreateVolBlock/WriteFile",CImageServer.hSMS.m_errStr);
                   throw CImageServer.oExcep;
               }
           }
    }

    /**
     * Moves an image file from OldVolBlkPath to NewVolBlkPath. It uses the local SMS handle when
     * this process's client site equals SiteId, and otherwise opens a connection to SiteAddress
     * and PortId. For every version except 2.0, the moved file's header is then rewritten so that
     * its recorded path is NewVolBlkPath.
     */
    protected static void ISMoveVolBlock(short VolumeId,short SiteId,int VolBlockId,
                                         String OldVolBlkPath,String NewVolBlkPath,
                                         String SiteAddress,short PortId,short VolBlockHeader,
                                         short DiskId, short OldVolumeId,String Version) throws JPISException
    {
           CSMSRqstr hRemoteSMS = null;
           JPDBString ImgFileName = new JPDBString();
           if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
           {
               CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/BuildImageFileName",
                                    "Conversion failed while building Image File Name");
               throw CImageServer.oExcep;
           }
           JPDBString SMSLabel = new JPDBString();
           JPDBString SMSFilePath = new JPDBString();
           int Stat = CPISGeneral.ProcessSMSPath(OldVolBlkPath,SMSLabel,SMSFilePath);
           if(Stat != 0)
           {
               CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/ProcessSMSPath",
                                    "Invalid SMS label length");
               throw CImageServer.oExcep;
           }
           // The same image file name is appended to both the old and the new directory, so only
           // the location changes during the move.
           SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
           CSMSFileStruct SrcFile = new CSMSFileStruct();
           SrcFile.m_sFileName = new String(SMSFilePath.value);
           SrcFile.m_sVolName  = new String(SMSLabel.value);
           SrcFile.m_nOpenMode = 8;
           // New holders are created so the destination label and path do not keep values from the
           // source parse.
           SMSLabel = new JPDBString();
           SMSFilePath = new JPDBString();
           Stat = CPISGeneral.ProcessSMSPath(NewVolBlkPath, SMSLabel, SMSFilePath);
           if(Stat != 0)
           {
               CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock","ProcessSMSPath failed");
               throw CImageServer.oExcep;
           }
           SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
           CSMSFileStruct DestFile = new CSMSFileStruct();
           DestFile.m_sFileName = new String(SMSFilePath.value);
           DestFile.m_sVolName = new String(SMSLabel.value);
           if(CImageServer.oClientSite.getClientSite() == SiteId)
           {
                // The local branch logs both volume labels on a move failure to show which side
                // was involved.
                int SMSStat = CImageServer.hSMS.MoveFile(SrcFile,DestFile);
                if(SMSStat != 0)
                {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/MoveFile",CImageServer.hSMS.m_errStr+" "+SrcFile.m_sVolName+" "+DestFile.m_sVolName);
                    throw CImageServer.oExcep;
                }
                if(!Version.trim().equals("2.0"))
                {
                      // The header is read back from the new location, after the move. Its
                      // recorded path is then updated, and it is written back in place at offset
                      // 0.
                      byte[] outData = new byte[VolBlockHeader];
                      DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
                      SMSStat = CImageServer.hSMS.ReadFile(DestFile,outData);
                      if(SMSStat != 0)
                      {
                           CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/ReadFile",CImageServer.hSMS.m_errStr);
                           throw CImageServer.oExcep;
                      }
                      JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                      try
                      {
                          CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                      }
                      catch(IOException e)
                      {
                          CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertByteArrayToVolBlockInfo",
                                                "Exception occured in preparing VolBlock info "+e.getMessage());
                          throw CImageServer.oExcep;
                      }
                      // Only the block path in the decoded header changes; every other recovered
                      // field is written back as read.
                      VolBlkInfo.m_strVolBlockPath = NewVolBlkPath;
                      DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);
                      byte[] inData;
                      try
                      {
                       inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                       // The re-encoded header must keep exactly VolBlockHeader bytes, or writing
                       // it back would shift or truncate the data that follows.
                       if(Array.getLength(inData) != VolBlockHeader)
                       {
                           CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray",
                                                "Recovery info data not build properly");
                           throw CImageServer.oExcep;
                       }
                      }
                      catch(IOException ISExcep)
                      {
                          CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray",
                                                "Exception occured while building recovery info "+ISExcep.getMessage());
                          throw CImageServer.oExcep;
                      }
                      SMSStat = CImageServer.hSMS.WriteFile(DestFile,inData);
                      if(SMSStat != 0)
                      {
                          CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/WriteFile",CImageServer.hSMS.m_errStr);
                          throw CImageServer.oExcep;
                      }
                }
           }
           else
           {
                // The remote handle exists only in this branch. Each error path below disconnects
                // it before throwing, so no failed attempt leaves the connection open.
                hRemoteSMS = new CSMSRqstr();
                ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);
                // MoveFile runs on the remote SMS, so both paths are taken as relative to that
                // site's storage rather than the local handle.
                int SMSStat = hRemoteSMS.MoveFile(SrcFile,DestFile);
                if(SMSStat != 0)
                {
                  CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/MoveFile",hRemoteSMS.m_errStr);
                  ISDisconnectFromRemoteSMS(hRemoteSMS);
                  throw CImageServer.oExcep;
                }
                if(!Version.trim().equals("2.0"))
                {
                  // Mirrors the local header rewrite step for step, but every SMS call goes
                  // through hRemoteSMS.
                  byte[] outData = new byte[VolBlockHeader];
                  DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
                  SMSStat = hRemoteSMS.ReadFile(DestFile,outData);
                  if(SMSStat != 0)
                  {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/ReadFile",hRemoteSMS.m_errStr);
                    ISDisconnectFromRemoteSMS(hRemoteSMS);
                    throw CImageServer.oExcep;
                  }
                  JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                  try
                  {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                  }
                  catch(IOException e)
                  {
                      CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertByteArrayToVolBlockInfo",
                                                "Exception occured in preparing VolBlock info "+e.getMessage());
                      ISDisconnectFromRemoteSMS(hRemoteSMS);
                      throw CImageServer.oExcep;
                  }
                  // The header records the new path before it is re-encoded, just as in the local
                  // branch.
                  VolBlkInfo.m_strVolBlockPath = NewVolBlkPath;
                  DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);
                  byte[] inData;
                  try
                  {
                       inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                       if(Array.getLength(inData) != VolBlockHeader)
                       {
                           CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray",
                                                "Recovery info data not build properly");
                           ISDisconnectFromRemoteSMS(hRemoteSMS);
                           throw CImageServer.oExcep;
                       }
                  }
                  catch(IOException ISExcep)
                  {
                       CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray",
                                                "Exception occured while building recovery info "+ISExcep.getMessage());
                       ISDisconnectFromRemoteSMS(hRemoteSMS);
                       throw CImageServer.oExcep;
                  }
                  // The rewritten header is written at offset 0 of the moved file with length
                  // VolBlockHeader, as set by SetAllAttributes above.
                  SMSStat = hRemoteSMS.WriteFile(DestFile,inData);
                  if(SMSStat != 0)
                  {
                      CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/WriteFile",hRemoteSMS.m_errStr);
                      ISDisconnectFromRemoteSMS(hRemoteSMS);
                      throw CImageServer.oExcep;
                  }
                }
           }
    }
}
