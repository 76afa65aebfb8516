/*
 * Creates and removes volume block image files on a storage back end chosen by SMSType: 2 means
 * Amazon S3, 3 means HCP (create only), and any other value means a remote SMS server reached
 * through CSMSRqstr. Each method first derives the image file name from the volume, block, site
 * and version with BuildImageFileName. It then splits the stored volume path into an SMS label and
 * a directory with ProcessSMSPath and joins the directory and name into the target path. For
 * object stores the label is split at its first colon into bucket and folder, and object names
 * carry the cabinet name as a prefix; for SMS a connection is opened, used for one file call and
 * closed. Every failure is logged through CPISGeneral.ErrorLog_MT and surfaces to the caller as a
 * JPISException, with any SMS connection opened by the method closed first.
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
import java.io.RandomAccessFile;
import java.lang.reflect.Array;

/**
 * Contains the APIs to create and delete volume block and image files
 * held by a remote SMS server, Amazon S3 or HCP.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{
  /**
   * Removes one volume block image. With SMSType 2 it lists every S3 object whose key starts with
   * CabinetName_path_ and deletes each one, page by page. Any other SMSType, including 3, sends a
   * single DeleteFile request to the SMS server at SiteAdd and PortId. OldVolumeId and DiskId only
   * feed the image file name. Failures are never written to a replication log file, since every
   * ErrorLog_MT call here passes false and null.
   */
  public static void ISDeleteVolBlock_MT(short VolumeId,short HomeSite, int VolBlockId, String VolBlockPath, String SiteAdd,
    short PortId, short OldVolumeId, short DiskId, String Version, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr) throws JPISException
  {
    int    Stat=0;
    int    JtsCode;
    // Stays null until the SMS branch creates a connection, so the catch handlers below close a
    // connection only when one was actually made.
    CSMSRqstr     hRemoteSMS=null;
    String     message=null;
    JPDBString ImgFileName = new JPDBString();
  
    try
    {
      // A false return means the ids and Version could not be turned into a name; nothing remote
      // has been touched yet, so there is nothing to clean up.
      if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, OldVolumeId,DiskId, Version, ImgFileName))
      { 
        
        CPISGeneral.ErrorLog_MT (3, -6001 ,"ISDeleteVolBlock_MT/" +"BuildImageFileName", "Conversion failed while building Image File Name", false, null);
        message = "ISDeleteVolBlock_MT/" +"BuildImageFileName : "+"Conversion failed while building Image File Name";
        throw new JPISException (-6001, message);
      }
      // get the SMS file path and the label from the def volume path
      JPDBString SMSLabel    = new JPDBString();
      JPDBString SMSFilePath = new JPDBString();
      // Splits VolBlockPath into the volume label and the directory part; any nonzero status is
      // reported as an invalid label length with code -6001.
      Stat = CPISGeneral.ProcessSMSPath (VolBlockPath, SMSLabel, SMSFilePath);
      
      if (Stat != 0)
      {
        
        CPISGeneral.ErrorLog_MT (3, -6001 ,"ISDeleteVolBlock_MT/" +"ProcessSMSPath", "Invalid SMS label length", false, null);
        message = "ISDeleteVolBlock_MT/" +"ProcessSMSPath : "+"Invalid SMS label length";
        throw new JPISException (-6001, message);
      }
      
      // concatanate the SMS path and image file name
      SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
      if( SMSType == 2 )
      {
         /* prefix of the image file names: CabinetName + _ + path + ImgFileName + _ */
         String strFileName = CabinetName + "_" + SMSFilePath.value + "_";
         AmazonS3 objS3;
         /* get the s3 object */
         objS3 = CImageServer.JPISGetAS3Object(CabinetName,HomeSite,JtsIsrvr);
         /* get bucket name and directory name */
         String smsName=null;
         String folderName=null;
         // A label of the form bucket:folder is split at the first colon; for example,
         // "store:vol1" gives bucket "store" and folder "vol1". With no colon the whole label is
         // the bucket and the folder is empty, so the key built below starts with a bare "/".
         int pos=SMSLabel.value.indexOf(":",0);
         if(pos==-1)
         {
           smsName=SMSLabel.value;
           folderName="";
         }
         else
         {
           smsName=SMSLabel.value.substring(0,pos);
           folderName=SMSLabel.value.substring(pos+1);
         }
         // Drives the paging loop: S3 returns listings in batches, and a truncated listing means
         // more matching keys remain.
         boolean isTruncated=true;
        try
        {
          com.amazonaws.services.s3.model.ListObjectsRequest listreq=new com.amazonaws.services.s3.model.ListObjectsRequest();
          listreq.setBucketName(SMSLabel.value);
          listreq.setPrefix(strFileName);
          // If nothing matches, the first page is empty and not truncated, so both loops end at
          // once and the delete succeeds without error.
          com.amazonaws.services.s3.model.ObjectListing objs=objS3.listObjects(listreq);
          isTruncated=objs.isTruncated();
          
          do 
          {
    
             // The summaries come back as a raw List, so each element is cast to S3ObjectSummary
             // before its key is read.
             java.util.List objLists=objs.getObjectSummaries();
             java.util.Iterator  iter=objLists.iterator();
             
             while(iter.hasNext())
             {
             // Each key is deleted from bucket smsName under folderName plus "/" plus the listed
             // key, one request per object.
             String strKey=((com.amazonaws.services.s3.model.S3ObjectSummary)iter.next()).getKey();
             /* delete the o bject*/
             objS3.deleteObject(smsName,folderName+"/"+strKey);
              }
             
             /* check if more are available */
             isTruncated = objs.isTruncated();

             /* get the next batch */
             if (isTruncated)
             {
               // Continues from where the previous listing stopped; the do loop ends once a page
               // reports that it is not truncated.
               objs = objS3.listNextBatchOfObjects(objs);
             }
          }while(isTruncated);
    
   
        }
        catch (AmazonServiceException e) 
        {
            
          // In the AWS SDK, AmazonServiceException is a subclass of AmazonClientException, so it
          // must be caught first. Both are logged and rethrown with the code getSMSTypeErrorCode
          // gives for SMSType.
          CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType) ,"ISDeleteVolBlock_MT/" +"Amazon S3 or HCP",
          " AmazonServiceException occured while writing recovery info : " + e.getMessage(), false, null, e);
          message = "ISDeleteVolBlock_MT/" +"Amazon S3 or HCP : "+"AmazonServiceException occured while writing recovery info : " + e.getMessage();
          throw new JPISException (getSMSTypeErrorCode(SMSType), message);
        } 
        catch (AmazonClientException e) 
        {
          
          CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType) ,"ISDeleteVolBlock_MT/" +"Amazon S3 or HCP",
          " AmazonClientException occured while writing recovery info : " + e.getMessage(), false, null, e);
          message = "ISDeleteVolBlock_MT/" +"Amazon S3 or HCP : "+"AmazonClientException occured while writing recovery info : " + e.getMessage();
          throw new JPISException (getSMSTypeErrorCode(SMSType), message);
        } 
      }
      else
      {
      // assign the SMS file stucture elements
      CSMSFileStruct SMSImgFile = new CSMSFileStruct();
      // A delete needs only the file name and volume label; the struct's other attributes keep
      // their constructed values.
      SMSImgFile.m_sFileName = new String (SMSFilePath.value);
      SMSImgFile.m_sVolName  = new String (SMSLabel.value);
      
      // connect to the remote SMS
      hRemoteSMS = new CSMSRqstr ();
      // The connection must exist before DeleteFile. The handle serves exactly this one request
      // and is closed on both the success and the failure path.
      ISConnectToRemoteSMS_MT (hRemoteSMS, SiteAdd, PortId, false, null);
      
      // delete the requested image from the remote SMS
      Stat = hRemoteSMS.DeleteFile (SMSImgFile);
      
      if (Stat != 0)
      {
        // On a nonzero status, the server's m_errStr becomes the message and the status itself
        // becomes the exception code.
        CPISGeneral.ErrorLog_MT (1, Stat ,"ISDeleteVolBlock_MT/" +"DeleteFile", hRemoteSMS.m_errStr, false, null);
        message = "ISDeleteVolBlock_MT/" +"DeleteFile : "+hRemoteSMS.m_errStr;
        
        ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
        throw new JPISException (Stat, message);
      }
      
      ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
      }
      
    } 
    catch (Exception e) 
    {
      // Any Exception leaving the try block, whatever code it carried, is logged and rethrown with
      // code -1000, after the SMS handle is closed if one was created.
      JtsCode = -1000;
      
      CPISGeneral.ErrorLog_MT (-1000, JtsCode ,"ISDeleteVolBlock_MT/" + "Exception", e.getMessage(), false, null, e);
      message = "ISDeleteVolBlock_MT/" + "Exception : "+ e.getMessage();
      
      //close the already open remote site connection
      if (hRemoteSMS != null)
      {
        ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
      }
      
      throw new JPISException (JtsCode, message);
    }
    catch (Error er)
    {
      // Errors take the same route as exceptions, so an open SMS connection is still released
      // before the -1000 exception is thrown.
      JtsCode = -1000;
      
      CPISGeneral.ErrorLog_MT (-1000, JtsCode ,"ISDeleteVolBlock_MT/" + "Error", er.getMessage(), false, null, er);
      message = "ISDeleteVolBlock_MT/" +  "Error : "+er.getMessage();
      
      //close the already open remote site connection
      if (hRemoteSMS != null)
      {
        ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
      }
      
      throw new JPISException (JtsCode, message);
    }    
  }
  
  
  
  
 /**
  * Creates a remote volblock file in the destination SMS
  * using the RemoteVolBlockInfo
  *@param VolumeId         Volume Id of the document
  *@param RepSite          Site id of the secondary site
  *@param RemoteVolBlockInfo structure containing recov. info.
  *@param Version          version of the destination CLIP DB
  */
  
  
  public static void ISCreateRemoteVolBlock_MT (short VolumeId, short RepSite, JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
    short PortId, int VolBlockId, String Version, boolean RepLogFlag, RandomAccessFile repLogFile) throws JPISException
  {
    // Writes the volume block recovery header to an SMS server only. The image name is built with
    // RepSite and zero for both extra ids, so the file is named for the secondary site. RepLogFlag
    // and repLogFile send the early failure logs to the replication log, but the final handlers
    // always pass false and null.
    int    Stat=0;
    int    JtsCode;
    CSMSRqstr     hRemoteSMS=null;
    int SMSStat;
    String     message=null;
    JPDBString ImgFileName = new JPDBString();
    
    try 
    {
      // build the image file name
      if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, RepSite, (short) 0 ,(short) 0, Version, ImgFileName))
      { 
        
        CPISGeneral.ErrorLog_MT (3, -6001 ,"ISCreateRemoteVolBlock_MT/" +"BuildImageFileName", "Conversion failed while building Image File Name", RepLogFlag, repLogFile);
        message = "ISCreateRemoteVolBlock_MT/" +"BuildImageFileName : "+"Conversion failed while building Image File Name";
        throw new JPISException (-6001, message);
      }
      // get the SMS file path and the label from the def volume path
      JPDBString SMSLabel    = new JPDBString();
      JPDBString SMSFilePath = new JPDBString();
      // The target location comes from the recovery structure's default volume path, not from a
      // separate argument.
      Stat = CPISGeneral.ProcessSMSPath (RemoteVolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
      
      if (Stat != 0)
      {
        
        CPISGeneral.ErrorLog_MT (3, -6001 ,"ISCreateRemoteVolBlock_MT/" +"ProcessSMSPath", "Invalid SMS label length", RepLogFlag, repLogFile);
        message = "ISCreateRemoteVolBlock_MT/" +"ProcessSMSPath : "+"Invalid SMS label length";
        throw new JPISException (-6001, message);
      }
      
      // concatanate the SMS path and image file name
      SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
      // The expected header size depends on Version: "3.0" needs 112 bytes and "3.5" or "4.0" need
      // 433. Any other version expects 0, so for "5.0" the converted data must be empty or the
      // call fails with -6001.
      short  VolBlockHeader;
      
      if((Version.trim()).equals("3.0"))
        VolBlockHeader = 112;
      else if (((Version.trim()).equals("3.5")) || ((Version.trim()).equals("4.0")))
        VolBlockHeader = 433;
      else
        VolBlockHeader = 0;
      
      // For Version "2.0" nothing is written and no connection is opened. A null Version throws at
      // trim and leaves through the -1000 handler.
      if (!(Version.trim()).equals (new String("2.0")))
      {
        
        // get the recovery info from the structure
        byte[] inData;
        
        try {
          // Conversion runs before any connection exists, so a bad or wrongly sized header fails
          // without touching the remote server.
          inData = CPISGeneral.ConvertVolBlockInfoToByteArray (RemoteVolBlockInfo, Version);
          
          // Array.getLength on a byte array is its length, so the serialized header must be
          // exactly VolBlockHeader bytes long.
          if (Array.getLength(inData) != VolBlockHeader)
          {
            CPISGeneral.ErrorLog_MT (3, -6001 ,"ISCreateRemoteVolBlock_MT/" +"ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", RepLogFlag, repLogFile);
            message = "ISCreateRemoteVolBlock_MT/" +"ConvertVolBlockInfoToByteArray : "+"Recovery info data not build properly";
            
            throw new JPISException (-6001, message);
          }
        }
        catch(IOException ISExcep)
        {
         
          CPISGeneral.ErrorLog_MT (3, -6012 ,"ISCreateRemoteVolBlock_MT/" +"ConvertVolBlockInfoToByteArray", "Exception occured while building recovery info " + ISExcep.getMessage(), RepLogFlag, repLogFile, ISExcep);
          message = "ISCreateRemoteVolBlock_MT/" +"ConvertVolBlockInfoToByteArray : "+"Exception occured while building recovery info "+ ISExcep.getMessage();
          throw new JPISException (-6001, message);
          
        }
        // fill the file structure that needs to be passed to the remote SMS
        CSMSFileStruct SMSImgFile = new CSMSFileStruct();
        // VolBlockHeader is passed to the struct together with the path and label, so it matches
        // the byte count just checked.
        SMSImgFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value, 0x00010000, 0, VolBlockHeader);
        
        // connect to the remote SMS
        hRemoteSMS = new CSMSRqstr();
        ISConnectToRemoteSMS_MT (hRemoteSMS, RemoteSiteAdd, PortId, RepLogFlag, repLogFile);
        
        // create the requested volblockfile in the remote SMS
        SMSStat = hRemoteSMS.WriteFile (SMSImgFile, inData);
        
        if (SMSStat != 0)
        {
          // The error text is copied before the connection is closed, so the logged message is the
          // one WriteFile left in m_errStr.
          String mess = new String(hRemoteSMS.m_errStr);
          
          ISDisconnectFromRemoteSMS (hRemoteSMS);
          CPISGeneral.ErrorLog_MT (1, SMSStat ,"ISCreateRemoteVolBlock_MT/" +"WriteFile", mess, RepLogFlag, repLogFile);
          message = "ISCreateRemoteVolBlock_MT/" +"WriteFile : "+mess;
          
          throw new JPISException (SMSStat, message);
        } 

        //end of Check status
        ISDisconnectFromRemoteSMS_MT (hRemoteSMS, RepLogFlag, repLogFile);     
        
        
      } // end of if Version!=2.0
    } // end of try
    
    
    catch (Exception e)
    {
      // As in the delete method, any Exception from the try block ends here and is rethrown with
      // code -1000, after any SMS handle has been closed.
      JtsCode = -1000;
      
      CPISGeneral.ErrorLog_MT (-1000, JtsCode ,"ISCreateRemoteVolBlock_MT/" + "Exception", e.getMessage(), false, null, e);
      message = "ISCreateRemoteVolBlock_MT/" + "Exception : "+ e.getMessage();
      
      //close the already open remote site connection
      if (hRemoteSMS != null)
      {
        ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
      }
      
      throw new JPISException (JtsCode, message);
    }
    catch (Error er)
    {
      JtsCode = -1000;
      
      CPISGeneral.ErrorLog_MT (-1000, JtsCode ,"ISCreateRemoteVolBlock_MT/" + "Error", er.getMessage(), false, null, er);
      message = "ISCreateRemoteVolBlock_MT/" +  "Error : "+er.getMessage();
      
      //close the already open remote site connection
      if (hRemoteSMS != null)
      {
        ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
      }
      
      throw new JPISException (JtsCode, message);
    }    
  }
  
  /**
   * Extends the shorter overload with object store targets. The name, path and header-size checks
   * are the same. Then SMSType 2 uploads the header to S3 and SMSType 3 uploads it to HCP, both
   * through a temporary file in CImageServer.CacheDir. Any other SMSType writes to the SMS server
   * exactly as the shorter overload does. The S3 and HCP clients are obtained for CabinetName and
   * RepSite through JtsIsrvr.
   */
  public static void ISCreateRemoteVolBlock_MT (short VolumeId, short RepSite, JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
    short PortId, int VolBlockId, String Version, boolean RepLogFlag, RandomAccessFile repLogFile, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr) throws JPISException
  {
    int    Stat=0;
    int    JtsCode;
    CSMSRqstr     hRemoteSMS=null;
    int SMSStat;
    String     message=null;
    JPDBString ImgFileName = new JPDBString();
    
    try 
    {
      // build the image file name      
      if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, RepSite, (short) 0 ,(short) 0, Version, ImgFileName))
      { 
        
        CPISGeneral.ErrorLog_MT (3, -6001 ,"ISCreateRemoteVolBlock_MT/" +"BuildImageFileName", "Conversion failed while building Image File Name", RepLogFlag, repLogFile);
        message = "ISCreateRemoteVolBlock_MT/" +"BuildImageFileName : "+"Conversion failed while building Image File Name";
        throw new JPISException (-6001, message);
      }
      // get the SMS file path and the label from the def volume path
      JPDBString SMSLabel    = new JPDBString();
      JPDBString SMSFilePath = new JPDBString();
      Stat = CPISGeneral.ProcessSMSPath (RemoteVolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
      
      if (Stat != 0)
      {
        
        CPISGeneral.ErrorLog_MT (3, -6001 ,"ISCreateRemoteVolBlock_MT/" +"ProcessSMSPath", "Invalid SMS label length", RepLogFlag, repLogFile);
        message = "ISCreateRemoteVolBlock_MT/" +"ProcessSMSPath : "+"Invalid SMS label length";
        throw new JPISException (-6001, message);
      }
      
      // concatanate the SMS path and image file name
      SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
      
      // The check stops the path string from being built when debug logging is off.
      if( CImageServer.DebugLog.isDebugEnabled() )
      CImageServer.DebugLog.debug("ISCreateRemoteVolBlock_MT : SMSFilePath.value = "+SMSFilePath.value);
      short  VolBlockHeader;
      
      if((Version.trim()).equals("3.0"))
        VolBlockHeader = 112;
      else if (((Version.trim()).equals("3.5")) || ((Version.trim()).equals("4.0")))
        VolBlockHeader = 433;
      else
        VolBlockHeader = 0;
      
      if (!(Version.trim()).equals (new String("2.0")))
      {
        
        // get the recovery info from the structure
        byte[] inData;
        
        try {
          inData = CPISGeneral.ConvertVolBlockInfoToByteArray (RemoteVolBlockInfo, Version);
          
          if (Array.getLength(inData) != VolBlockHeader)
          {
            CPISGeneral.ErrorLog_MT (3, -6001 ,"ISCreateRemoteVolBlock_MT/" +"ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", RepLogFlag, repLogFile);
            message = "ISCreateRemoteVolBlock_MT/" +"ConvertVolBlockInfoToByteArray : "+"Recovery info data not build properly";
            
            throw new JPISException (-6001, message);
          }
        }
        catch(IOException ISExcep)
        {

          
          CPISGeneral.ErrorLog_MT (3, -6012 ,"ISCreateRemoteVolBlock_MT/" +"ConvertVolBlockInfoToByteArray", "Exception occured while building recovery info " + ISExcep.getMessage(), RepLogFlag, repLogFile, ISExcep);
          message = "ISCreateRemoteVolBlock_MT/" +"ConvertVolBlockInfoToByteArray : "+"Exception occured while building recovery info "+ ISExcep.getMessage();
          throw new JPISException (-6001, message);
          
        }
        // lWriteOffset is always 0 here, so names end in "_0". For example, cabinet CAB and path
        // vol1/IMG give CAB_vol1/IMG_0, which the delete method's prefix CAB_vol1/IMG_ matches.
        if(SMSType ==2 || SMSType == 3)
        {
          /* create a temp file in the image server cache directory */
          int lWriteOffset = 0;
          
          /* create image file name as CabinetName + _ + path +  ImgFileName - ULONG Offset */
          String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + lWriteOffset;
          // The stream is opened outside the inner try. If the file cannot be created, the finally
          // cleanup and the inner catches are skipped, and the failure reaches the outer handler
          // as -1000.
          File hFile = new File(CImageServer.CacheDir,strFileName);
          FileOutputStream fio = new FileOutputStream(hFile);
           try 
           {
            // The whole header is written and flushed before the upload, so the uploaded file
            // holds every byte. The stream stays open until the finally block.
            fio.write(inData);
            fio.flush();
            AmazonS3 objS3;
            if(SMSType ==2)
            {
             /* create the s3 object from the current Cabinet */
                objS3 = CImageServer.JPISGetAS3Object(CabinetName,RepSite,JtsIsrvr);
                /* get bucket name and directory name */
                String smsName=null;
                String folderName=null;
                int pos=SMSLabel.value.indexOf(":",0);
                if(pos==-1)
                {
                        smsName=SMSLabel.value;
                        folderName="";
                }
                else
                {
                        smsName=SMSLabel.value.substring(0,pos);
                        folderName=SMSLabel.value.substring(pos+1);
                }
                // The key is folder/name, for example vol1/CAB_vol1/IMG_0 in bucket "store" for
                // the label "store:vol1".
                objS3.putObject(smsName,folderName+"/"+strFileName,hFile);  
             }
             else
             {
               /* call the Hcp client methods*/
               
               HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, RepSite, JtsIsrvr);
               String smsName=null;
               String folderName=null;
               int pos=SMSLabel.value.indexOf(":",0);
               if(pos==-1)
               {
                       smsName=SMSLabel.value;
                       folderName="";
               }
               else
               {
                       smsName=SMSLabel.value.substring(0,pos);
                       folderName=SMSLabel.value.substring(pos+1);
               }
               // HCP receives the part of the label before any colon together with the bare file
               // name.
               hcpClient.putObject(smsName,strFileName,hFile);
               
            }
           }

          catch (FileNotFoundException e) 
          {

            // FileNotFoundException is caught before IOException because it is a subclass. It is
            // logged under -6004, and the thrown code depends on SMSType.
            CPISGeneral.ErrorLog_MT ( getSMSTypeErrorCode(SMSType), -6004,"ISCreateRemoteVolBlock_MT/" +"Amazon S3 or HCP",
            "Exception occured while writing recovery info : " + e.getMessage(), false, null, e);
            message = "ISCreateRemoteVolBlock_MT/" +"Amazon S3 or HCP : "+"Exception occured while writing recovery info : " + e.getMessage();
            throw new JPISException ( getSMSTypeErrorCode(SMSType), message);
          } 
          catch (IOException e) 
          {
            
            
            // Other I/O failures while writing or uploading the temporary file are logged and
            // thrown with -6012.
            CPISGeneral.ErrorLog_MT ( getSMSTypeErrorCode(SMSType), -6012,"ISCreateRemoteVolBlock_MT/" +"Amazon S3 or HCP",
            " IOException occured while writing recovery info : " + e.getMessage(), false, null, e);
            message = "ISCreateRemoteVolBlock_MT/" +"Amazon S3 or HCP : "+"IOException occured while writing recovery info : " + e.getMessage();
            throw new JPISException (-6012, message);
          } 
          catch (AmazonServiceException e) 
          {
            
            
            CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType) ,"ISCreateRemoteVolBlock_MT/" +"Amazon S3 or HCP",
            " AmazonServiceException occured while writing recovery info : " + e.getMessage(), false, null, e);
            message = "ISCreateRemoteVolBlock_MT/" +"Amazon S3 or HCP : "+"AmazonServiceException occured while writing recovery info : " + e.getMessage();
            throw new JPISException (getSMSTypeErrorCode(SMSType), message);
          } 
          catch (AmazonClientException e) 
          {
            
            CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType) ,"ISCreateRemoteVolBlock_MT/" +"Amazon S3 or HCP",
            " AmazonClientException occured while writing recovery info : " + e.getMessage(), false, null, e);
            message = "ISCreateRemoteVolBlock_MT/" +"Amazon S3 or HCP : "+"AmazonClientException occured while writing recovery info : " + e.getMessage();
            throw new JPISException (getSMSTypeErrorCode(SMSType), message);
          } 
          catch(HCPException he)
          {
            // HCP client failures get the same treatment as S3 failures: the code comes from
            // getSMSTypeErrorCode for SMSType.
            CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType) ,"ISCreateRemoteVolBlock_MT/" +"Amazon S3 or HCP",
            " HCPException occured while writing recovery info : " + he.getMessage(), false, null, he);
            message = "ISCreateRemoteVolBlock_MT/" +"Amazon S3 or HCP : "+"HCPException occured while writing recovery info : " + he.getMessage();
            throw new JPISException (getSMSTypeErrorCode(SMSType), message);            
          }
          finally 
          {
            
            // The stream is closed and the temporary file deleted whether the upload succeeded or
            // failed, so cache files do not pile up. An IOException from close escapes to the
            // outer handler.
            if(fio!=null)
            {
              
              fio.close();
            }
            if(hFile.exists())
            {
              hFile.delete();
            }
          }
        }
        else
          {
        // fill the file structure that needs to be passed to the remote SMS
        CSMSFileStruct SMSImgFile = new CSMSFileStruct();
        // From here the SMS path is the same as in the shorter overload: fill the struct, connect,
        // make one WriteFile call, then disconnect.
        SMSImgFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value, 0x00010000, 0, VolBlockHeader);
        
        // connect to the remote SMS
        hRemoteSMS = new CSMSRqstr();
        ISConnectToRemoteSMS_MT (hRemoteSMS, RemoteSiteAdd, PortId, RepLogFlag, repLogFile);
        
        // create the requested volblockfile in the remote SMS
        SMSStat = hRemoteSMS.WriteFile (SMSImgFile, inData);
        
        if (SMSStat != 0)
        {
          String mess = new String(hRemoteSMS.m_errStr);
          
          ISDisconnectFromRemoteSMS (hRemoteSMS);
          CPISGeneral.ErrorLog_MT (1, SMSStat ,"ISCreateRemoteVolBlock_MT/" +"WriteFile", mess, RepLogFlag, repLogFile);
          message = "ISCreateRemoteVolBlock_MT/" +"WriteFile : "+mess;
          
          throw new JPISException (SMSStat, message);
        } 
        
        //end of Check status
        ISDisconnectFromRemoteSMS_MT (hRemoteSMS, RepLogFlag, repLogFile);
      }
      } // end of if Version!=2.0
    } // end of try
    
    
    catch (Exception e)
    {
      // Any Exception from the try block, including the JPISExceptions thrown above, is logged and
      // rethrown with code -1000, after any SMS handle has been closed.
      JtsCode = -1000;
      
      CPISGeneral.ErrorLog_MT (-1000, JtsCode ,"ISCreateRemoteVolBlock_MT/" + "Exception", e.getMessage(), false, null, e);
      message = "ISCreateRemoteVolBlock_MT/" + "Exception : "+ e.getMessage();
      
      //close the already open remote site connection
      if (hRemoteSMS != null)
      {
        ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
      }
      
      throw new JPISException (JtsCode, message);
    }
    catch (Error er)
    {
      // Errors are handled like exceptions, so a connection made before the failure is still
      // closed.
      JtsCode = -1000;
      
      CPISGeneral.ErrorLog_MT (-1000, JtsCode ,"ISCreateRemoteVolBlock_MT/" + "Error", er.getMessage(), false, null, er);
      message = "ISCreateRemoteVolBlock_MT/" +  "Error : "+er.getMessage();
      
      //close the already open remote site connection
      if (hRemoteSMS != null)
      {
        ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
      }
      
      throw new JPISException (JtsCode, message);
    }    
  }
  
} // end of CPISIOInterface
