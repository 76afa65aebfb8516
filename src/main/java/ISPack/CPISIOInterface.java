/*
 * Creates, registers and deletes recovery and image files on SMS sites for the image server, using
 * CSMSRqstr requesters. Each operation builds an SMS file name and label, serializes the recovery
 * info to bytes whose length must equal a version-specific header size, and then writes or deletes
 * the file. If the target site is the client's own site it uses the shared CImageServer.hSMS
 * session; otherwise it opens a temporary requester through ISConnectToRemoteSMS and closes it
 * with ISDisconnectFromRemoteSMS. Every failure is logged through CPISGeneral.ErrorLog and raised
 * as the shared CImageServer.oExcep. ISConnectToSMS and ISDisconnectFromSMS must alternate,
 * because connect refuses when hSMS is set and disconnect refuses when it is null.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Date;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBInteger;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import ISPack.ISUtil.JPISFileParams;
import Jdts.DataObject.JPDBShort;
import java.io.FileOutputStream;
import java.util.Vector;
import ISPack.ISUtil.JPISGetDocString;
import java.io.UnsupportedEncodingException;
import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;
import Jdts.Client.JtsImgSrvr;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import org.apache.commons.io.FileUtils;
import ISPack.hcp.HCPObject;
import com.amazonaws.services.s3.model.S3Object;
import java.io.InputStream;
import java.io.OutputStream;
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;
import java.util.concurrent.CountDownLatch;
import com.newgen.niplj.codec.jbig2.PdfUtils;
import java.util.Random;
import NSMS.SMSVolumeInfo;
import com.amazonaws.services.s3.model.Bucket;
import java.util.HashMap;

/** This Class is generally used to interact with SMS, to create/delete files
 */

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{

        // replication info file size for VolBlock.
    private static final short VOLBLOCK_2_0_HEADER_LENGTH   = 0;
    /**
     * The expected length of a serialized volume block, chosen by version string: "3.0" gives 112,
     * "3.5" gives 433, "4.0" also gives 433 in the methods that build block headers, and any other
     * version gives 0. For example, with Version "3.5" the converted data must be exactly 433
     * bytes, and 433 is also passed as the file's header length.
     */
    private static final short VOLBLOCK_3_0_HEADER_LENGTH   = 112;
    private static final short VOLBLOCK_3_5_HEADER_LENGTH   = 433;

        // replication info file sise for site.
    private static final short SITERECOVERY_3_0_HEADER_LENGTH   = 89;
    /**
     * Sizes that ISRegisterSite compares against the length of the serialized site info.
     */
    private static final short SITERECOVERY_3_5_HEADER_LENGTH   = 194;

 private static int NO_OF_RETRYS = 5;

/*   This function is used to register recovery information at the time
 *   of site registration. 1) SiteInfo contains the recovery information
 *   of the site, like its SMS address and port.
     2) Before writing any info to SMS, the site info is
        converted to a byte buffer.
     3) It uses SetSiterecoveryInfo function of SMS for creating file Site<id>.Reg.
     4) If error occurs while creating site reg file, this function logs it and raises
        exception to upper layer.
 */


protected static void ISRegisterSite( JPISRecoverSite SiteInfo )
                                throws JPISException
{
   // The site info is serialized once here and sent unchanged over whichever session is used
   // below.
   byte[] inData = null;
   CSMSRqstr hRemoteSMS = null;

     try
      {
        // Always serialized with the version string "4.0", whatever version the site uses.
        inData = CPISGeneral.ConvertSiteInfoToByteArray( SiteInfo, "4.0" );
        if ( Array.getLength(inData) != SITERECOVERY_3_5_HEADER_LENGTH )
        if ( Array.getLength(inData) != SITERECOVERY_3_0_HEADER_LENGTH )
        {
        }
      }
     catch ( IOException ISExcep )
      {
             // An IOException during serialization stops registration before any SMS connection is
             // opened.
             CPISGeneral.ErrorLog(3, -6012,
                           "ISRegisterSite/ConvertSiteInfoToByteArray", "Exception occured while building recovery info "+
                          ISExcep.getMessage());
         throw CImageServer.oExcep;
      }

    JPDBString SiteString = new JPDBString();
    try
      {
     // SiteString receives the converted site id; an index error during conversion aborts, again
     // before any connection is made.
     CPISGeneral.ConvertTo36(SiteInfo.m_sSiteId,SiteString);
      }
    catch(ArrayIndexOutOfBoundsException e)
       {
          CPISGeneral.ErrorLog(3, -6001,"ISRegisterSite/ConvertTo36"
                                                    ,"Index out of range during parameter conversion for Image File");
          throw CImageServer.oExcep;
        }

    // For example, if SiteString.value is "A1", the recovery file is named "SiteA1.Reg".
    String RecFileName = new String("Site"+SiteString.value+".Reg");

   // hSMS session opened in case client application does not have SMS session.
   // This session will be closed at the end of writing site info

 if(CImageServer.hSMS == null)
   {
     // This connection is opened to the site only to register its info.
     ISConnectToSMS(SiteInfo.m_strSiteAddress,SiteInfo.m_sPortId);

     // With no shared session, ISConnectToSMS installs a new one in hSMS, so this write goes
     // through that temporary shared session.
     int SMSStat = CImageServer.hSMS.SetSiterecoveryInfo ( RecFileName, inData );

     if(SMSStat != 0)
      {


        // The error text is copied before disconnecting, because a successful ISDisconnectFromSMS
        // sets hSMS to null and m_errStr could no longer be reached through it.
        String mess = new String(CImageServer.hSMS.m_errStr);
        ISDisconnectFromSMS();
        CPISGeneral.ErrorLog(1, SMSStat,
                                      "ISRegisterSite/SetSiterecoveryInfo", mess);
        CImageServer.hSMS = null;
        throw CImageServer.oExcep;
      }

    // Closing the temporary session returns hSMS to null, which is the state the caller had before
    // this call.
    ISDisconnectFromSMS();
    CImageServer.hSMS = null;
   }
else
{
   // A shared session already exists, so a separate requester is used and hSMS stays connected to
   // its own site.
   hRemoteSMS = new CSMSRqstr();
    // A separate connection is opened to the site to register info,
      // leaving the existing SMS session untouched.

     ISConnectToRemoteSMS(hRemoteSMS, SiteInfo.m_strSiteAddress,SiteInfo.m_sPortId);
     int SMSStat = hRemoteSMS.SetSiterecoveryInfo ( RecFileName, inData );

     if(SMSStat != 0)
      {
        // The message is copied first so the remote connection can be closed before the error is
        // logged and thrown.
        String mess = new String(hRemoteSMS.m_errStr);
        ISDisconnectFromRemoteSMS(hRemoteSMS);
        CPISGeneral.ErrorLog(1, SMSStat,
                                      "ISRegisterSite/SetSiterecoveryInfo", mess);
        hRemoteSMS = null;
        throw CImageServer.oExcep;
      }

    ISDisconnectFromRemoteSMS(hRemoteSMS);
    hRemoteSMS = null;

}


}

/** This function is used to form the client's connection with SMS
   *  1)This function takes SMS address and port id and connects to that SMS.
   *  2)It uses Connect function of SMS for forming connection with SMS and logs event details about success or failure of connection.
   *  3)This function raises exception to upper layer which calls this function.
   */

public static void ISConnectToSMS(String SiteAddress,short PortId)
                            throws JPISException
{

  // Used only in log text; a null SiteAddress would fail here at trim().
  String tempStr = "SMSAddress  "+ SiteAddress.trim() + " Port  " + PortId;

  // Only one shared session is allowed; a caller must call ISDisconnectFromSMS before connecting
  // again.
  if (CImageServer.hSMS != null)
  {
     CPISGeneral.ErrorLog(3, -6016,
                        "ISConnectToSMS","Client already connected to SMS "+tempStr);

    throw CImageServer.oExcep;
  }

  // hSMS is assigned before Connect and cleared again when Connect fails, so a later attempt
  // can connect.
  CImageServer.hSMS = new CSMSRqstr();
    // Connect connects to SMS machine.
 int SMSStat =  CImageServer.hSMS.Connect( SiteAddress, PortId, CImageServer.ISEncoding,CImageServer.SMSTimeOut,
                                           CImageServer.SMS_READ_SLEEP_TIME,CImageServer.SMS_NO_OF_RETRYS,
                                           CImageServer.SMS_GENERATE_LOG );

// Connect returns 0 on success; any other value is logged as the error code, together with the
// requester's error string and the address and port.
if (SMSStat != 0)
  {

   CPISGeneral.ErrorLog(1, SMSStat,
                                      "ISConnectToSMS/Connect", CImageServer.hSMS.m_errStr + tempStr);
   CImageServer.hSMS = null;

   throw CImageServer.oExcep;
  }


   Date dd = new Date();

   // Success is logged at level 6 with code 0 and the connection time.
   CPISGeneral.ErrorLog(6,0,"Panorama Image Server","Connected with SMS ["+tempStr+"] on "+dd);

}



/**
   *  This function is used to close the client's connection with SMS.
   *  If there is no connection, or an error occurs while disconnecting,
   *  the error details are logged and an exception is raised.
   */

public static void ISDisconnectFromSMS()
                       throws JPISException
{


 // A null hSMS means there is no session to close, and this is reported as an error, not ignored.
 if(CImageServer.hSMS == null)
  {
     CPISGeneral.ErrorLog(3, -6017,
                      "ISDisconnectFromSMS","Already disconnected from SMS");

    throw CImageServer.oExcep;
  }

    int SMSStat = CImageServer.hSMS.Disconnect();

// If Disconnect fails, hSMS is left set and the exception is thrown before it is cleared.
if(SMSStat != 0 )
  {

    CPISGeneral.ErrorLog(1, SMSStat,
                                      "ISDisconnectFromSMS/Disconnect", CImageServer.hSMS.m_errStr);

   throw CImageServer.oExcep;
  }

 // Clearing hSMS here is what lets a later ISConnectToSMS succeed.
 CImageServer.hSMS  = null;


    // Log status about close.
   Date dd = new Date();

   CPISGeneral.ErrorLog(6,0,"Panorama Image Server","Disconnected From SMS on "+dd);

}


/** This function is used to form a connection with Remote site
*   through the connection passed as parameter.
*/

public  static synchronized void ISConnectToRemoteSMS(CSMSRqstr hRemote,String SiteAddress,short PortId)
                            throws JPISException
{

// Unlike ISConnectToSMS, this does not touch hSMS; the caller creates hRemote, owns it and must
// close it with ISDisconnectFromRemoteSMS.
String tempStr = "SMSAddress  "+ SiteAddress.trim() + " Port  " + PortId;

    // Connect connects to SMS machine.
 int SMSStat =  hRemote.Connect( SiteAddress, PortId, CImageServer.ISEncoding,CImageServer.SMSTimeOut,
                                           CImageServer.SMS_READ_SLEEP_TIME,CImageServer.SMS_NO_OF_RETRYS,
                                           CImageServer.SMS_GENERATE_LOG );
// The same Connect settings from CImageServer are used as for the shared session, and a nonzero
// status is logged and thrown in the same way.
if (SMSStat != 0)
  {
   CPISGeneral.ErrorLog(1, SMSStat,
                                      "ISConnectToRemoteSMS/Connect", hRemote.m_errStr +" "+ tempStr);
   throw CImageServer.oExcep;
  }

   CPISGeneral.ErrorLog(6,0,"","Connected with SMS ["+tempStr+"] ");
}


/**
   *  This function is used to close a connection with a remote SMS.
   *  If there is no connection, or an error occurs while disconnecting,
   *  the error details are logged and an exception is raised.
   */

public  static synchronized void ISDisconnectFromRemoteSMS(CSMSRqstr hRemote)
                       throws JPISException
{

   // A null requester is reported with the same code as a missing shared session.
   if(hRemote == null)
  {
     CPISGeneral.ErrorLog(3, -6017,
                      "ISDisconnectFromRemoteSMS","Already disconnected from Remote SMS");

    throw CImageServer.oExcep;
  }

    // A nonzero status from Disconnect is logged with the requester's error string and raised.
    int SMSStat = hRemote.Disconnect();
if(SMSStat != 0 )
  {
    CPISGeneral.ErrorLog(1, SMSStat,
                                      "ISDisconnectFromRemoteSMS/Disconnect", hRemote.m_errStr);

   throw CImageServer.oExcep;
  }
   hRemote  = null;

}



/** This function used to create a "New" volume at a particular home-site.
*  It writes the volume block recovery info into the image file at the home site.
*/

protected static void ISCreateVolume(JPISRecoverVolBlock VolBlockInfo,
                                     short NewVolumeId,
                            String HomeAdd,      short HomePort,
                            String Version)
                            throws JPISException
{
        CSMSRqstr hRemote = null;

        // The client's site decides whether the shared session or a temporary remote connection is
        // used for the write.
        short ClientSite = CImageServer.oClientSite.getClientSite();
    // Here a site of zero or below counts as not connected; the other methods check only for
    // values below zero.
    if ( ClientSite <= 0 )
      {
                    CPISGeneral.ErrorLog(3, -6013,
                                          "ISCreateVolume","Client not connected to SMS");

                    throw CImageServer.oExcep;
      }

      //Getting image file name for the volume block

    JPDBString ImgFileName = new JPDBString();
    // The image file name for a new volume uses volume block 0 and zero for the old volume id and
    // disk id.
    if ( CPISGeneral.BuildImageFileName ( NewVolumeId, 0, VolBlockInfo.m_sHomeSite,
        (short)0, (short)0, Version, ImgFileName ) != true )
      {
        CPISGeneral.ErrorLog(3, -6001,
                                      "ISCreateVolume/BuildImageFileName", "Conversion failed while building Image File Name");

        throw CImageServer.oExcep;
      }

      // Find appropriate SMS label from Default Volume path.
    JPDBString SMSLabel = new JPDBString();
    JPDBString SMSFilePath = new JPDBString();
    // Splits the default volume path into an SMS label and a directory path; a nonzero status
    // stops the call before anything is written.
    int Stat = CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
    if( Stat != 0 )
      {
        CPISGeneral.ErrorLog(3, -6001, "ISCreateVolume/ProcessSMSPath",
                                      "Invalid SMS label length");

        throw CImageServer.oExcep;
      }

    // Build complete path + file name.
    SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

    short VolBlockHeader;
  // The header length is chosen before the 2.0 check, so for version 2.0 the name and path are
  // still built and checked but nothing is written.
  if ( Version.trim().equals("3.0"))
    VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
  else if ( Version.trim().equals("3.5") || Version.trim().equals("4.0"))
       VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;
  else VolBlockHeader = VOLBLOCK_2_0_HEADER_LENGTH;

    // No image file is written for version 2.0.
    if( Version.trim().equals("2.0") == true )
      {
        // Version 2.0 volumes return here with no image file and no SMS call.
        return;
      }

    byte[] inData;
    try
      {
        inData = CPISGeneral.ConvertVolBlockInfoToByteArray ( VolBlockInfo, Version );
        // The serialized block must match the expected length exactly, because that length is also
        // declared as the file's header size.
        if ( Array.getLength(inData) != VolBlockHeader )
          {
             CPISGeneral.ErrorLog(3, -6001,
                                      "ISCreateVolume/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly");
             throw CImageServer.oExcep;
          }
      }
    catch ( IOException ISExcep )
      {
             CPISGeneral.ErrorLog(3, -6012,
                                      "ISCreateVolume/ConvertVolBlockInfoToByteArray", "Exception occured while building recovery info "+
                                      ISExcep.getMessage());
         throw CImageServer.oExcep;
      }

    CSMSFileStruct SMSImgFile = new CSMSFileStruct();
    // The file struct carries the full path, the label and, as its last argument, the header
    // length chosen above.
    SMSImgFile.SetAllAttributes ( SMSFilePath.value,
                          SMSLabel.value,
                          0x10000, 0, VolBlockHeader );

// This check is to take care of creation volume at home-site
    if ( VolBlockInfo.m_sHomeSite == ClientSite )
      {
           // The home site is the client's own site, so the shared hSMS session is used and left
           // open.
           int SMSStat = CImageServer.hSMS.WriteFile ( SMSImgFile, inData );
       if ( SMSStat != 0 )
         {
                  CPISGeneral.ErrorLog(1, SMSStat, "ISCreateVolume/WriteFile",
                                              CImageServer.hSMS.m_errStr);
           throw CImageServer.oExcep;
         }
      }
    else
      {
      // If client is not connected to Home site then need to connect temparily.

        hRemote = new CSMSRqstr();

            // The home site is another site, so a temporary connection to HomeAdd and HomePort is
            // opened just for this write.
            ISConnectToRemoteSMS(hRemote, HomeAdd, HomePort);

        // Write to SMS
    int SMSStat = hRemote.WriteFile ( SMSImgFile, inData );
        if ( SMSStat != 0 )
              {
                    CPISGeneral.ErrorLog(1, SMSStat, "ISCreateVolume/WriteFile",
                                              hRemote.m_errStr);
                    throw CImageServer.oExcep;
              }

         // The temporary connection is closed only after a successful write.
         ISDisconnectFromRemoteSMS(hRemote);
       }
}


/**
 * Creates the image file for one volume block at replica site RepSite, following the same steps as
 * ISCreateVolume but with VolBlockId in the file name. Here the client's site is checked only
 * after the data has been serialized.
 */
public static void ISCreateRemoteVolBlock(short VolumeId,     short RepSite,
                 JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
                 short PortId,     int VolBlockId,    String Version)
                             throws JPISException
{
    CSMSRqstr hRemoteSMS = null;
    // create img file in replication site

      // Get image file name for the volume block
    JPDBString ImgFileName = new JPDBString();
    // Unlike the volume case, the name includes VolBlockId and the replica site.
    if ( CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, RepSite, (short)0, (short)0, Version, ImgFileName)!= true )
      {
        CPISGeneral.ErrorLog(3, -6001,"ISCreateRemoteVolBlock/BuildImageFileName",
                                    "Conversion failed while building Image File Name");
        throw CImageServer.oExcep;
      }

      // Find appropriate SMS label from Default Volume path.
    JPDBString SMSLabel = new JPDBString();
    JPDBString SMSFilePath = new JPDBString();
    int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
    if ( Stat != 0 )
      {
           CPISGeneral.ErrorLog(3, -6001,"ISCreateRemoteVolBlock/ProcessSMSPath",
                                        "Invalid SMS label length");
            throw CImageServer.oExcep;
      }

    // Build complete path + file name
    SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

    short VolBlockHeader;
  if ( Version.trim().equals("3.0"))
    VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
  else if ( Version.trim().equals("3.5") || Version.trim().equals("4.0"))
       VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;
  else VolBlockHeader = VOLBLOCK_2_0_HEADER_LENGTH;

    // No image file is written for version 2.0
    if ( Version.trim().equals("2.0") == true )
      {
        return;
      }

    byte[] inData;
    try
      {
        inData = CPISGeneral.ConvertVolBlockInfoToByteArray ( RemoteVolBlockInfo, Version );
        // A length mismatch is logged and thrown from inside the try block; since it is not an
        // IOException, it passes through the catch unchanged.
        if ( Array.getLength(inData) != VolBlockHeader )
          {
                   CPISGeneral.ErrorLog(3, -6001,
                                              "ISCreateRemoteVolBlock/ConvertVolBlockInfoToByteArray",
                                              "Recovery info data not build properly");
            throw CImageServer.oExcep;
          }
      }
    catch ( IOException ISExcep )
      {
          CPISGeneral.ErrorLog(3, -6012,
                                              "ISCreateRemoteVolBlock/ConvertVolBlockInfoToByteArray",
                                               "Exception occured while building recovery info "+
                                               ISExcep.getMessage());
              throw CImageServer.oExcep;
      }

    CSMSFileStruct SMSImgFile = new CSMSFileStruct();
    SMSImgFile.SetAllAttributes ( SMSFilePath.value,
                          SMSLabel.value,
                          0x10000, 0 , VolBlockHeader );

    // Write file to the replica site's SMS, using the client's own connection if the client is at the replica site
    short ClientSite = CImageServer.oClientSite.getClientSite();
    // A client site below zero means no shared session, so the call stops before any connection.
    if ( ClientSite < 0 )
      {
            CPISGeneral.ErrorLog(3, -6013,
                                          "ISCreateRemoteVolBlock","Client not connected to SMS");

            throw CImageServer.oExcep;
      }

    // A temporary connection is used only when the replica is not the client's own site; otherwise
    // the write goes through hSMS.
    if ( ClientSite != RepSite )
      {
   hRemoteSMS = new CSMSRqstr();
        ISConnectToRemoteSMS(hRemoteSMS, RemoteSiteAdd, PortId);

    // Write to SMS
        int SMSStat = hRemoteSMS.WriteFile ( SMSImgFile, inData );
           if ( SMSStat != 0 )
         {
           // The error text is saved before the disconnect so the remote connection is always
           // closed before the exception is thrown.
           String mess = new String(hRemoteSMS.m_errStr);
                   ISDisconnectFromRemoteSMS(hRemoteSMS);
                   CPISGeneral.ErrorLog(1, SMSStat, "ISCreateRemoteVolBlock/WriteFile",
                                             mess);
                   throw CImageServer.oExcep;
         }

         ISDisconnectFromRemoteSMS(hRemoteSMS);
      }
    else
      {
          // Write to SMS
        int SMSStat = CImageServer.hSMS.WriteFile ( SMSImgFile, inData );
           // On the shared session nothing is disconnected, on failure or on success.
           if ( SMSStat != 0 )
         {

                   CPISGeneral.ErrorLog(1, SMSStat, "ISCreateRemoteVolBlock/WriteFile",
                                             CImageServer.hSMS.m_errStr);
                   throw CImageServer.oExcep;
         }
      }

}


/**  This function deletes the image file of a volume block at a replica site.
  Logic:
  First it finds the label and path from the volume block path,
  and by appending the image file name creates the full path with the file name.
  The file is deleted through the client's own connection if the client is at the
  replica site, otherwise through a temporary remote connection.
*/


protected static void ISDeleteRemoteVolBlock ( short VolumeId, short ReplicaSite,
            String ReplicaSiteAdd, short ReplicaPortId,
            String VolBlockPath, int VolBlockId, short OldVolumeId, short DiskId, String Version )
                                  throws JPISException
{

    // The requester is created up front but is connected only when the replica is at another site.
    CSMSRqstr hRemoteSMS = new CSMSRqstr();
    // Building DataFileName
    JPDBString ImgFileName = new JPDBString();
// Deletion names include OldVolumeId and DiskId, so the same volume, block and site can map to
// different files depending on these values.
if ( CPISGeneral.BuildImageFileName(VolumeId, VolBlockId,  ReplicaSite, OldVolumeId, DiskId,  Version, ImgFileName)!=true )
  {
                CPISGeneral.ErrorLog(3, -6001,
                         "ISDeleteRemoteVolBlock/BuildImageFileName", "Conversion failed while building Image File Name");
                throw CImageServer.oExcep;
  }
    // Find appropriate SMS label from VolBlock path.
    JPDBString SMSLabel = new JPDBString();
    JPDBString SMSFilePath = new JPDBString();
    int Stat = CPISGeneral.ProcessSMSPath ( VolBlockPath, SMSLabel, SMSFilePath );
if( Stat != 0 )
  {
     CPISGeneral.ErrorLog(3, -6001,
                             "ISDeleteRemoteVolBlock/ProcessSMSPath", "Invalid SMS label length");
     throw CImageServer.oExcep;
  }
  // Build complete path + file name
  SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

  // Now delete the ImageFileName
// Set ImageServer CSMSFileStruct object
  CSMSFileStruct SMSImgFile = new CSMSFileStruct();
  // Only the path and label are set, since a delete needs no header length.
  SMSImgFile.m_sFileName = new String ( SMSFilePath.value );
  SMSImgFile.m_sVolName  = new String ( SMSLabel.value );

   short ClientSite = CImageServer.oClientSite.getClientSite();
 if ( ClientSite < 0 )
  {
     CPISGeneral.ErrorLog(3, -6013, "ISDeleteRemoteVolBlock","Client not connected to SMS");

         throw CImageServer.oExcep;
  }
 // The replica at another site is reached through a temporary connection, which is closed on both
 // the failure and the success path.
 if ( ClientSite != ReplicaSite )
  {
         ISConnectToRemoteSMS(hRemoteSMS, ReplicaSiteAdd, ReplicaPortId);

     int SMSStat = hRemoteSMS.DeleteFile(SMSImgFile);

       if ( SMSStat != 0 )
          {
          String mess = new String(hRemoteSMS.m_errStr);
              ISDisconnectFromRemoteSMS(hRemoteSMS);
              CPISGeneral.ErrorLog(1, SMSStat, "ISDeleteteRemoteVolBlock/DeleteFile",
                                      mess);

          throw CImageServer.oExcep;
           }
        ISDisconnectFromRemoteSMS(hRemoteSMS);
  }
 else
  {
        // The replica is the client's own site, so the file is deleted through the shared session,
        // which stays open.
        int SMSStat = CImageServer.hSMS.DeleteFile(SMSImgFile);

      if ( SMSStat != 0 )
        {
          CPISGeneral.ErrorLog(1, SMSStat, "ISDeleteteRemoteVolBlock/DeleteFile",
                                      CImageServer.hSMS.m_errStr);
          throw CImageServer.oExcep;
          }
  }
}


/**
 * Deletes a volume block's image file at its home site. The steps mirror ISDeleteRemoteVolBlock,
 * except that the branch compares HomeSite with the client site and the requester is created only
 * when it is needed.
 */
protected static void ISDeleteVolBlock(short VolumeId, short HomeSite, int VolBlockId, String VolBlockPath,
                                   String SiteAdd, short PortId, short OldVolumeId, short DiskId, String Version)
                              throws JPISException
{
    CSMSRqstr hRemoteSMS = null;
    // Building DataFileName
    JPDBString ImgFileName = new JPDBString();
    // The name is built from HomeSite, with OldVolumeId and DiskId included as in the replica
    // delete.
    if( CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, OldVolumeId, DiskId, Version, ImgFileName)
                                 !=true )
      {
         CPISGeneral.ErrorLog(3, -6001,
                      "ISDeleteVolBlock/BuildImageFileName", "Conversion failed while building Image File Name");
         throw CImageServer.oExcep;
      }

    // Find appropriate SMS label from VolBlockPath.
    JPDBString SMSLabel = new JPDBString();
    JPDBString SMSFilePath = new JPDBString();
    // A label or path that cannot be parsed stops the call before any connection.
    int Stat = CPISGeneral.ProcessSMSPath (VolBlockPath, SMSLabel, SMSFilePath);
    if( Stat != 0 )
      {
        CPISGeneral.ErrorLog(3, -6001, "ISDeleteVolBlock/ProcessSMSPath", "Invalid SMS label length");
        throw CImageServer.oExcep;
      }

    // Build complete path + file name
    SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

    // Now delete the ImageFileName

        // Set ImageServer CSMSFileStruct object
    CSMSFileStruct SMSImgFile = new CSMSFileStruct();
    SMSImgFile.m_sFileName = new String ( SMSFilePath.value );
    SMSImgFile.m_sVolName  = new String ( SMSLabel.value );

    short ClientSite = CImageServer.oClientSite.getClientSite();
    // The client must have a site of zero or above before either delete path is tried.
    if( ClientSite < 0 )
      {
              CPISGeneral.ErrorLog(3, -6013,
                                        "ISDeleteVolBlock","Client not connected to SMS");

              throw CImageServer.oExcep;
      }

    // The home site is the client's own site, so the shared session is used and left connected.
    if( HomeSite == ClientSite )
      {
    int SMSStat = CImageServer.hSMS.DeleteFile( SMSImgFile );
    if( SMSStat != 0 )
      {
        CPISGeneral.ErrorLog(1, SMSStat, "ISDeleteteVolBlock/DeleteFile",
                                      CImageServer.hSMS.m_errStr);

        throw CImageServer.oExcep;
      }

      }
    else
      {
        // For any other home site, a temporary connection to SiteAdd and PortId is opened for this
        // single delete.
        hRemoteSMS = new CSMSRqstr();
            ISConnectToRemoteSMS( hRemoteSMS,SiteAdd, PortId );
       int SMSStat = hRemoteSMS.DeleteFile(SMSImgFile);
       if ( SMSStat != 0 )
          {
              // The error is copied before disconnecting, so the logged text comes from
              // DeleteFile.
              String mess = new String(hRemoteSMS.m_errStr);
          ISDisconnectFromRemoteSMS(hRemoteSMS);
              CPISGeneral.ErrorLog(1, SMSStat, "ISDeleteteVolBlock/DeleteFile",
                                      mess);
          throw CImageServer.oExcep;
           }

           // The temporary connection is closed after a successful delete.
           ISDisconnectFromRemoteSMS(hRemoteSMS);
          }

}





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
           // The header length depends on the version: 112 bytes for 3.0 and 433 for 3.5 and 4.0.
           // Any other version leaves it at 0.
           short VolBlockHeader = 0;
           if(Version.trim().equals("3.0"))
           {
               VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
           }
           else if(Version.trim().equals("3.5") || Version.trim().equals("4.0"))
           {
               VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;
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


	/**
	 * Adds a new document to its home site's volume block. The data goes after a 965-byte recovery
	 * slot at DocOffset, and the recovery record is written last. The method is static
	 * synchronized, so concurrent ISAddDoc calls are serialized on the class lock. ISReplicateDoc
	 * is not synchronized, so it does not take part in that locking.
	 */
	protected static synchronized void ISAddDoc(short  VolumeId,short HomeSite,int VolBlockId,String VolBlockPath,
										JPISRecoverDoc DocInfo,JPDBRecoverDocData DocDBInfo,
										String FileName,int DocOffset,
										String HomeAdd, short HomePort, String Version) throws JPISException
	{
		int 			Stat		= 0;
		int 			lStat;
		CSMSRqstr		hRemoteSMS 	= null;
		JPDBString		ImgFileName	= new JPDBString();


		// BuildImageFileName fills ImgFileName through the JPDBString holder for this volume,
		// block and home site. A false return is the only failure signal it gives.
		if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0,(short)0,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(
					3, 
					-6001,
				"ISAddDoc/BuildImageFileName",
				"Conversion failed while building Image File Name"
				);
			throw(CImageServer.oExcep);
		}

		JPDBString	SMSLabel	= new JPDBString();
		JPDBString	SMSFilePath	= new JPDBString();

		// ProcessSMSPath splits VolBlockPath into an SMS label and a file path, both returned
		// through holders. Any nonzero status aborts the call before anything is written.
		Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(
				3, 
				-6001,
				"ISAddDoc/ProcessSMSPath",
				"Invalid SMS label length"
				);
			throw(CImageServer.oExcep);
		}

		// The image file name is appended to the path part, so every later write goes to the block
		// file for this volume.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		short ClientSite = CImageServer.oClientSite.getClientSite();
		// Only a negative site number counts as not connected here. ISReplicateDoc also rejects
		// zero.
		if(ClientSite < 0)
		{
			CPISGeneral.ErrorLog(
						3, 
						-6013, 
						"ISAddDoc",
						"Client not connected to SMS"
						);
				throw(CImageServer.oExcep);
		}


		// Layout at the target: the recovery record at DocOffset, then the data from
		// DocOffset+965. For example, with DocOffset 1000 and a size of 1,500,000, the record
		// fills 1000–1964, chunks start at 1965 and 636845, and the 230,240-byte tail starts at
		// 1271725.
		int lWriteOffset = DocOffset;
		int lDocSize = DocInfo.m_nDocSize;
		int lRecoverSize = 965;
		int lReadSize = lDocSize + lRecoverSize;
		int lExpandSize = lWriteOffset + lDocSize + lRecoverSize;
		byte[]  recData;
		try
		{
			// The recovery record is built before the source file is opened, so a bad record fails
			// the call without touching SMS. It must be exactly 965 bytes because that is the gap
			// reserved ahead of the data.
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
			if(Array.getLength(recData) != lRecoverSize)
			{
				CPISGeneral.ErrorLog(
							3, 
							-6001, 
							"ISAddDoc/ConvertRecoveryInfoToByteArray",
							"Recovery info data not build properly"
							);
					throw(CImageServer.oExcep);
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(
						3, 
						-6012, 
						"ISAddDoc/ConvertRecoveryInfoToByteArray", 
						"Exception occured while building recovery info " +
						ISExcep.getMessage()	
						);
					throw(CImageServer.oExcep);

		}
		catch(NullPointerException e)
		{		
			CPISGeneral.ErrorLog(
						3, 
						-6020, 
						"ISAddDoc/ConvertRecoveryInfoToByteArray", 
						"Null values while parsing recovery info"
						);
					throw(CImageServer.oExcep);
		
		}
		
		File hFile = new File(FileName);
		FileInputStream freadStream;
		try
		{
			freadStream = new FileInputStream(hFile);
		}
		catch(FileNotFoundException ISExcep)
		{ 
			CPISGeneral.ErrorLog(
						4,
						-7000,
						"ISAddDoc", 
						"File not found " + 
						ISExcep.getMessage()
						);
			throw(CImageServer.oExcep);
		}
		// The file on disk must be exactly DocInfo.m_nDocSize bytes. The loops below trust that
		// count, so a file that grew or shrank is rejected before any write.
		if(lDocSize != hFile.length())
		{
			CPISGeneral.ErrorLog(
						4,
						-7000,
						"ISAddDoc", 
						"Size of File to be added has been changed during operation"
						);
			throw(CImageServer.oExcep);
		}
		
		// One CSMSFileStruct is reused for every write in this call. Only m_nOffset and m_nSize
		// change between writes.
		CSMSFileStruct	SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,
						196610);

		
		// If this process is itself the document's home site, it writes through the shared
		// CImageServer.hSMS; otherwise it opens a requester to HomeAdd:HomePort.
		if(ClientSite == HomeSite)
		{
			//Code to write into the local SMS.
			lWriteOffset += lRecoverSize;
			
			int 	SMSStat = 0;
			byte[]  inData  = null;		
			
			// Full 634880-byte chunks are copied while at least that much remains. Each pass
			// advances the write offset and lowers the remaining count by the same amount.
			while(lDocSize >= MaxWriteSize)
			{
				try
				{
					inData = new byte[MaxWriteSize];
					// readDataFromFile returns a byte count. Anything short of the buffer length
					// is treated as a read failure and closes the stream.
					lStat = readDataFromFile(freadStream, inData);
					//read the next 620K from the file.
					if(lStat != MaxWriteSize)
					{
						//error in reading
						CPISGeneral.ErrorLog(
									4,
									-7000,
									"ISAddDoc", 
									"Unable to read data from the File"
									);
							freadStream.close();
							throw(CImageServer.oExcep);
					}
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = MaxWriteSize;
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile", CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					lWriteOffset += MaxWriteSize;
					lDocSize -= MaxWriteSize;
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog(
								4,
								-6012,
								"ISAddDoc", 
								"Exception occured while reading from the file " + 
								ISExcep.getMessage()
								);
						throw(CImageServer.oExcep);
				}
			}
			// A tail is written only when bytes remain. A size that is an exact multiple of 634880
			// ends the loop at zero and skips this step, and a zero-size document writes only the
			// recovery record.
			if(lDocSize > 0 && lDocSize < MaxWriteSize)
			{
				
				inData = new byte[lDocSize];
				try						
				{
					lStat = readDataFromFile(freadStream, inData);
					if(lStat != lDocSize)
					{
						//error in reading
						CPISGeneral.ErrorLog(
									4,
									-7000,
									"ISAddDoc", 
									"Unable to read data from the File"
									);
							freadStream.close();
							throw(CImageServer.oExcep);
					}
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile", CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog(
								4,
								-6012,
								"ISAddDoc", 
								"Exception occured while reading from the file " + 
								ISExcep.getMessage()
								);
						throw(CImageServer.oExcep);
				}
			}

			//write recovery info at DocOffset.
			SMSFile.m_nOffset = DocOffset;
			// Because the record is written after all data writes succeeded, any earlier failure
			// throws before it is written.
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile", CImageServer.hSMS.m_errStr);
				throw(CImageServer.oExcep);
			}
		}// end of if
		else//hHomeSMS not local
		{
			//Code to write into the remote SMS.
			hRemoteSMS = new CSMSRqstr();
			
			// A fresh requester is connected for each call. From here on, every error path in this
			// branch that is shown calls ISDisconnectFromRemoteSMS before throwing.
			ISConnectToRemoteSMS(hRemoteSMS,HomeAdd,HomePort);
			

			lWriteOffset += lRecoverSize;
			
			int 	SMSStat = 0;
			byte[]  inData  = null;		
			
			while(lDocSize >= MaxWriteSize)
			{
				try
				{
					inData = new byte[MaxWriteSize];
						lStat = readDataFromFile(freadStream, inData);
						//read the next 620K from the file.
						if(lStat != MaxWriteSize)
						{
							//error in reading
							ISDisconnectFromRemoteSMS(hRemoteSMS);
							CPISGeneral.ErrorLog(
										4,
										-7000,
										"ISAddDoc", 
										"Unable to read data from the File"
										);
								freadStream.close();
								throw(CImageServer.oExcep);
						}
						SMSFile.m_nOffset = lWriteOffset;
						SMSFile.m_nSize = MaxWriteSize;
						SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
						if(SMSStat != 0)
						{
							// The requester's error text is read before disconnecting, and that
							// captured text is what gets logged.
							String mess = new String(hRemoteSMS.m_errStr);
							ISDisconnectFromRemoteSMS(hRemoteSMS);
							CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile",mess);
							freadStream.close();
							throw(CImageServer.oExcep);
						}
						lWriteOffset += MaxWriteSize;
						lDocSize -= MaxWriteSize;
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(
								4,
								-6012,
								"ISAddDoc", 
								"Exception occured while reading from the file " + 
								ISExcep.getMessage()
								);
						throw(CImageServer.oExcep);
				}
			}
			if(lDocSize > 0 && lDocSize < MaxWriteSize)
			{
				inData = new byte[lDocSize];
				try						
				{
					lStat = readDataFromFile(freadStream, inData);
					if(lStat != lDocSize)
					{
						//error in reading
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(
									4,
									-7000,
									"ISAddDoc", 
									"Unable to read data from the File"
									);
							freadStream.close();
							throw(CImageServer.oExcep);
					}
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile",mess);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(
								4,
								-6012,
								"ISAddDoc", 
								"Exception occured while reading from the file " + 
								ISExcep.getMessage()
								);
						throw(CImageServer.oExcep);
				}
			}

			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
			if(SMSStat != 0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1, SMSStat,"ISAddDoc/WriteFile",mess);
				throw(CImageServer.oExcep);
			}	
			// On success the remote connection is closed before the source stream is closed below.
			ISDisconnectFromRemoteSMS(hRemoteSMS);	
		}// end of else

		try
		{
			// The source stream is closed only after all SMS writes. A close failure is still
			// raised as an error even though the document data is already stored.
			freadStream.close();
		}
		catch(IOException ISExcep)
		{ 
			CPISGeneral.ErrorLog(
						4,
						-6012,
						"ISAddDoc",
						"Exception while closing the file " + 
						ISExcep.getMessage()
						);
					throw(CImageServer.oExcep);
		}
	}



	/**
	 * Copies a document into a replica site's volume block, reading it from a local work file.
	 * Here the recovery record is written first, at DocOffset, and the data follows at
	 * DocOffset+965.
	 */
	protected static void ISReplicateDoc(
	  		JPISIsIndex 			IsIndex,					/*Index of the document for replication*/
	  		short					ReplicaSite,				/*Site where the document is to be replicated*/
	  		int						VolBlockId,					/*Volume block number at ReplicaSite*/
	  		String					VolBlkPath,					/*Path in the node given by ReplicaSite*/
	  		int						DocOffset,					/*Offset within the volume block where document is to be added*/
	  		int						DocSize,					/*Size of the doc to be replicated*/
	  		String					SiteAdd,					/*Remote Site Address*/
	  		short					PortId, 					/*Remote Site port Id*/
	  		JPISRecoverDoc 			oRecoverDoc,				/*Recovery information structure from which recovery information is to be built*/
	  		JPDBRecoverDocData 		oDocDBData,					/*Included in the recovery information of the doc*/
			String					Version,
			String					cabinetName      
	  		) throws JPISException
	{
		byte[]					recData	 	= null;
		CSMSRqstr				hRemoteSMS	= null;
		int 					SMSStat		= 0;
		int 					Stat		= 0;


	
		short ClientSite = CImageServer.oClientSite.getClientSite();
		// A client site of zero or less counts as not connected.
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(
						3, 
						-6013, 
						"ISReplicateDoc",
						"Client not connected to SMS"
						);
				throw(CImageServer.oExcep);
		}

		JPDBString	ImgFileName = new JPDBString();
	
		// The image file name is built for ReplicaSite, not for the document's home site, so the
		// path names the replica's block file.
		if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId, ReplicaSite, (short)0, (short)0,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(
						3, 
						-6001,
						"ISReplicateDoc/BuildImageFileName",
						"Conversion failed while building Image File Name"
						);
			throw(CImageServer.oExcep);
		}

		JPDBString	SMSLabel	= new JPDBString();
		JPDBString	SMSFilePath	= new JPDBString();

		Stat = CPISGeneral.ProcessSMSPath(VolBlkPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(
					3, 
					-6001,
					"ISReplicateDoc/ProcessSMSPath",
					"Invalid SMS label length"
					);
			throw(CImageServer.oExcep);
		}



		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
	
		// The source is a work file whose name is made from cabinetName, the volume id, the
		// document index and the replica site. The caller must have created it with exactly
		// DocSize bytes.
		File hf=new File("C:\\WorkFile_"+cabinetName+"_"+IsIndex.m_sVolumeId+"_"+IsIndex.m_nDocIndex+"_"+ReplicaSite);

		FileInputStream freadStream;
		try
		{
			freadStream = new FileInputStream(hf);
		}
		catch(FileNotFoundException ISExcep)
		{ 

			CPISGeneral.ErrorLog(
					4,
					-7000,
					"ISReplicateDoc",
					"File not found " + 
					ISExcep.getMessage()
					);
			throw(CImageServer.oExcep);
		}

		int lReadSize = DocSize;
		int lRecoverSize = 965;
		// A size mismatch closes the stream before throwing. Close errors are ignored here so that
		// the size error is the one reported.
		if(lReadSize != hf.length())
		{
			CPISGeneral.ErrorLog(
					4,
					-7000,
					"ISReplicateDoc",
					"Size of File to be added has been changed during operation"
					);
			try
			{
				freadStream.close();
			}
			catch(IOException ISExcep)
			{
			}
			throw(CImageServer.oExcep);
		}
	
		CSMSFileStruct	SMSFile	= new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);

		// If the replica is a different site from this client, the write goes through a remote
		// requester to SiteAdd:PortId; otherwise it uses the local shared requester.
		if(ClientSite != ReplicaSite)
		{
			//Code to write into the remote SMS.
			hRemoteSMS = new CSMSRqstr();

			ISConnectToRemoteSMS(hRemoteSMS,SiteAdd,PortId);

			try
			{
				// The recovery record is built after connecting. Each failure path closes the
				// source stream and ignores any close error.
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc,oDocDBData);
				if(Array.getLength(recData) != lRecoverSize)
				{
					CPISGeneral.ErrorLog(3, 
						-6001, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
						"Recovery info data not build properly"
						);
					try
					{
						freadStream.close();
					}
					catch(IOException ISExcep)
					{
					}
					throw(CImageServer.oExcep);
				}
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog(3, 
						-6012, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
						"Exception occured while building recovery info " +
						ISExcep.getMessage()	
						);
				try
				{
					freadStream.close();
				}
				catch(IOException IOExcep)
				{
				}
				throw(CImageServer.oExcep);

			}
			catch(NullPointerException e)
			{		
				CPISGeneral.ErrorLog(3, 
						-6020, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
						"Null values while parsing recovery info"
						);
				try
				{
					freadStream.close();
				}
				catch(IOException ISExcep)
				{
				}
				throw(CImageServer.oExcep);

			}

			// Unlike ISAddDoc, the recovery record is written before the data.
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);

			if(SMSStat != 0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",mess);
				try
				{
					freadStream.close();
				}
				catch(IOException ISExcep)
				{
				}
				throw(CImageServer.oExcep);
			}
			
			// DocOffset is reused as the write cursor from here on, first moved past the 965-byte
			// record and then by each chunk.
			DocOffset += lRecoverSize;

			byte[]  inData  = null;		
			
			while(lReadSize >= MaxWriteSize)
			{
				try
				{
					inData = new byte[MaxWriteSize];
					// SMSStat temporarily holds the read count, which must equal 634880 before the
					// chunk is written.
					SMSStat = readDataFromFile(freadStream, inData);
					//read the next 620K from the file.
					if(SMSStat != MaxWriteSize)
					{
						//error in reading
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(
								4,
								-7000,
								"ISReplicateDoc", 
								"Unable to read data from the File"
								);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					SMSFile.m_nOffset = DocOffset;
					SMSFile.m_nSize = MaxWriteSize;
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",mess);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					DocOffset += MaxWriteSize;
					lReadSize -= MaxWriteSize;
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(
							4,
							-6012,
							"ISReplicateDoc", 
							"Exception while reading from the file " + 
							ISExcep.getMessage()
							);
					throw(CImageServer.oExcep);
				}
			}
			if(lReadSize > 0 && lReadSize < MaxWriteSize)
			{
				inData = new byte[lReadSize];
				try
				{
					SMSStat = readDataFromFile(freadStream, inData);
					if(SMSStat != lReadSize)
					{
						//error in reading
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(
								4,
								-7000,
								"ISReplicateDoc", 
								"Unable to read data from the File"
								);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					// SetAllAttributes resets the path, label, mode, offset and size in one call
					// for the final partial chunk.
					SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,DocOffset,lReadSize);
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",mess);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(
							4,
							-6012,
							"ISReplicateDoc", 
							"Exception while reading from the file " + 
							ISExcep.getMessage()
							);
					throw(CImageServer.oExcep);
				}
			}
			// The remote requester is closed once every chunk has been written.
			ISDisconnectFromRemoteSMS(hRemoteSMS);	
		}
		else//replica site is the local SMS
		{
			// The local branch repeats the remote steps in the same order, using CImageServer.hSMS
			// and never disconnecting it.
			try
			{
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc,oDocDBData);
				if(Array.getLength(recData) != lRecoverSize)
				{
					CPISGeneral.ErrorLog(3, 
							-6001, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
							"Recovery info data not build properly"
							);
					try
					{
						freadStream.close();
					}
					catch(IOException ISExcep)
					{
					}
					throw(CImageServer.oExcep);
				}
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog(3, 
						-6012, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
						"Exception occured while building recovery info " +
						ISExcep.getMessage()	
						);
				try
				{
					freadStream.close();
				}
				catch(IOException IOExcep)
				{
				}
				throw(CImageServer.oExcep);

			}
			catch(NullPointerException e)
			{		
				CPISGeneral.ErrorLog(3, 
						-6020, "ISReplicateDoc/ConvertRecoveryInfoToByteArray",
						"Null values while parsing recovery info"
						);
				try
				{
					freadStream.close();
				}
				catch(IOException ISExcep)
				{
				}
				throw(CImageServer.oExcep);

			}

			// The recovery record goes to the original DocOffset before any data is copied.
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);

			if(SMSStat != 0)
			{
				String mess = new String(CImageServer.hSMS.m_errStr);
				CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",mess);
				try
				{
					freadStream.close();
				}
				catch(IOException ISExcep)
				{
				}
				throw(CImageServer.oExcep);
			}
			// The cursor is moved past the recovery slot, so the first chunk lands at
			// DocOffset+965.
			DocOffset += lRecoverSize;
			byte[]  inData  = null;		

			while(lReadSize >= MaxWriteSize)
			{
				try
				{
					inData = new byte[MaxWriteSize];
					SMSStat = readDataFromFile(freadStream, inData);
					//read the next 620K from the file.
					if(SMSStat != MaxWriteSize)
					{
						//error in reading
						CPISGeneral.ErrorLog(
								4,
								-7000,
								"ISReplicateDoc", 
								"Unable to read data from the File"
								);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					SMSFile.m_nOffset = DocOffset;
					SMSFile.m_nSize = MaxWriteSize;
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					DocOffset += MaxWriteSize;
					lReadSize -= MaxWriteSize;
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog(
							4,
							-6012,
							"ISReplicateDoc", 
							"Exception while reading from the file " + 
							ISExcep.getMessage()
							);
					throw(CImageServer.oExcep);
				}
			}
			// The tail write is skipped when the size is an exact multiple of 634880. For example,
			// 1,269,760 bytes gives two full chunks and no tail.
			if(lReadSize > 0 && lReadSize < MaxWriteSize)
			{
				inData = new byte[lReadSize];
				try
				{
					SMSStat = readDataFromFile(freadStream, inData);
					if(SMSStat != lReadSize)
					{
						//error in reading
						CPISGeneral.ErrorLog(
								4,
								-7000,
								"ISReplicateDoc", 
								"Unable to read data from the File"
								);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
					SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,DocOffset,lReadSize);
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1, SMSStat,"ISReplicateDoc/WriteFile",CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw(CImageServer.oExcep);
					}
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog(
							4,
							-6012,
							"ISReplicateDoc", 
							"Exception while reading from the file " + 
							ISExcep.getMessage()
							);
					throw(CImageServer.oExcep);
				}
			}
		}
		// The stream is closed after both branches. A close failure is reported as an error even
		// though the replica has already been written.
		try
		{
			freadStream.close();
		}
		catch(IOException ISExcep)
		{ 
			CPISGeneral.ErrorLog(
					4,
					-6012,
					"ISReplicateDoc",
					"Exception while closing the file " + 
					ISExcep.getMessage()
					);
			throw(CImageServer.oExcep);
		}
	}




	/**
	 * Copies ReadSize bytes, starting at DocOffset of an image file on the local SMS store, into
	 * FileName. It reads full 634880-byte chunks and then one shorter tail read. The image name is
	 * built from the index's volume id, the block id, the client site, the old volume, the disk
	 * and the version, then appended to the directory part of VolBlockPath. Example: a ReadSize of
	 * 1,500,000 runs the loop twice, covering 1,269,760 bytes, then reads the last 230,240 bytes
	 * at DocOffset+1,269,760. A ReadSize of zero or less leaves an empty FileName.
	 */
	protected static void ISGetDocInFile(
			JPISIsIndex IsIndex,
			short ClientSite,
			int VolBlockId,
			String VolBlockPath,		// Volume block path name on SMS
			int ReadSize,				// Number of bytes to read
			int DocOffset,				// Offset of the file
			String FileName,
			short OldVolumeId,
			short DiskId,
			String Version)
	throws JPISException
	{
		JPDBString	ImgFileName = new JPDBString();

		// ImgFileName is an out-parameter that BuildImageFileName fills; a false return means the
		// parameters could not be turned into a name.
		if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId,
					ClientSite, OldVolumeId, DiskId, Version, ImgFileName))
		{
			CPISGeneral.ErrorLog(
				3, -6001, "ISGetDocInFile/BuildImageFileName", 
				"Conversion failed while building Image File Name");
			throw CImageServer.oExcep;
		}// end if-block

		JPDBString	SMSLabel = new JPDBString();
		JPDBString	SMSFilePath = new JPDBString(); 
		// A nonzero status means VolBlockPath did not split into a label and a path; no local file
		// exists yet, so there is nothing to close.
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		if(Stat != 0) {
			CPISGeneral.ErrorLog(3, -6001, "ISGetDocInFile", 
						"Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		// The image name is concatenated directly, so this relies on ProcessSMSPath leaving any
		// needed separator at the end of the directory part.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value); 

		// One struct serves every read; only m_nOffset and m_nSize change from chunk to chunk.
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);	

		// create the file
		FileOutputStream fwriteStream = null;
		try {
			// FileOutputStream truncates an existing FileName, so earlier contents are gone as
			// soon as the stream opens.
			fwriteStream = new FileOutputStream(new File(FileName));
		} // end try block
		catch(java.io.IOException e) {
			CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile", 
						"Exception while creating a new file " + e.getMessage());
			throw CImageServer.oExcep;
		} // end catch block

		byte outData[];

		// Read chunks of data from the file and write them 
		while(ReadSize >= SMSMaxReadSize)
		{
			// The write below uses the full array length, so each chunk in the output file is
			// always 634880 bytes and depends on ReadFile filling the whole buffer.
			outData = new byte[SMSMaxReadSize];

			// ReadFile takes its range from the struct, so the offset and size must be set before
			// each call.
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = SMSMaxReadSize;

			try{
				// Read the file chunk by chunk
				int SMSStat = CImageServer.hSMS.ReadFile(SMSFile, outData);
				// A nonzero SMS status is logged with the handle's error text, and the output
				// stream is closed before the throw.
				if(SMSStat != 0){
					CPISGeneral.ErrorLog(1, SMSStat, "ISGetDocInFile/ReadFile",
								CImageServer.hSMS.m_errStr);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			} // end try-block
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3, -6018, "ISGetDocInFile", 
				"Not enough memory available while reading doc from SMS");
				throw CImageServer.oExcep;
			}
			catch(java.io.IOException e){
				CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile", 
						"Exception while closing the file "+e.getMessage());
				throw CImageServer.oExcep;
			}

			try {// Write to the file
				fwriteStream.write(outData, 0, Array.getLength(outData));
				fwriteStream.flush();	
				// The offset and remaining count advance only after a successful write, which
				// keeps them matched to the bytes already in the local file.
				DocOffset = DocOffset + SMSMaxReadSize;
				ReadSize = ReadSize - SMSMaxReadSize;
			} // end try block
			catch(java.io.IOException ISExcep)
			{
				CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile", 
							"Exception occured while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			} // end catch block
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3, -6018, "ISGetDocInFile", 
							"Not enough memory available while getting doc on local disk");
				throw CImageServer.oExcep;
			}

		}// end while block

		// Read the remaining part of the file if it is less than one chunk.
		if( (ReadSize > 0) && (ReadSize < SMSMaxReadSize) )
		{
			// The tail buffer is sized to exactly the leftover bytes, so the finished file is
			// exactly ReadSize bytes long.
			outData = new byte[ReadSize];

			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = ReadSize;

			try{
				int SMSStat = CImageServer.hSMS.ReadFile(SMSFile, outData);
				if(SMSStat != 0){
					CPISGeneral.ErrorLog(1, SMSStat, "ISGetDocInFile/ReadFile",
							CImageServer.hSMS.m_errStr);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			} // end try-block
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3, -6018, "ISGetDocInFile", 
							"Not enough memory available while reading last chunk from SMS");
				throw CImageServer.oExcep;
			}
			catch(java.io.IOException e) {
				CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile", 
							"Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}


			try {
				fwriteStream.write(outData, 0, Array.getLength(outData));
				fwriteStream.flush();
				// The stream closes here on the tail path. The else branch below closes it when
				// ReadSize was an exact multiple of the chunk, for example 1,269,760.
				fwriteStream.close();
			} // end try-block
			catch(java.io.IOException ISExcep)
			{
				CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile",
						"Exception while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3, -6018, "ISGetDocInFile", 
							"Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}
		
		}// end if block
		else
		{
			// No remaining part: the file still has to be closed
			try {
				fwriteStream.close();
			}
			catch(java.io.IOException e) {
				CPISGeneral.ErrorLog(4, -6012, "ISGetDocInFile", 
							"Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
		}

	}

// end ISGetDocInFile()

	
	/************************************************************************
	 * ISGetRemoteDocInFile() connects to the remote site and gets the desired
	 * section of doc from the remote site and writes to the local site.
	 ************************************************************************/
	protected static void ISGetRemoteDocInFile(
			JPISIsIndex IsIndex,
			short RemoteSiteId,
			String RemoteSiteAdd,
			short RemotePortId,
			int RemoteVolBlockId,
			String RemoteVolBlockPath,		// Volume block path name on SMS
			int ReadSize,					// Number of bytes to read
			int DocOffset,					// Offset of the file
			String FileName,
			short OldVolumeId,
			short DiskId,
			String Version)
	throws JPISException
	{
		// A new requester for this call, connected at once; the failure paths after this point
		// call ISDisconnectFromRemoteSMS before throwing, and the success path disconnects at the
		// end.
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		ISConnectToRemoteSMS(hRemoteSMS, RemoteSiteAdd, RemotePortId);

		JPDBString	ImgFileName = new JPDBString();

		// Same naming as the local copy, but with the remote site and remote volume block ids in
		// place of the local ones.
		if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, RemoteVolBlockId,
					RemoteSiteId, OldVolumeId, DiskId, Version, ImgFileName))
		{
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(
					3, -6001, "ISGetRemoteDocInFile", 
					"Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}// end if-block

		JPDBString	SMSLabel = new JPDBString();
		JPDBString	SMSFilePath = new JPDBString(); 
		int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath, SMSLabel, SMSFilePath);
		if(Stat != 0) {
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(3, -6001, "ISGetRemoteDocInFile", 
						"Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		// The file is addressed on the remote store through RemoteVolBlockPath's label and
		// directory, not the local ones.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value); 

		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);	

		// create the file
		FileOutputStream fwriteStream = null;
		try {
			fwriteStream = new FileOutputStream(new File(FileName));
		} // end try block
		catch(java.io.IOException e) {
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile", 
				"Exception occured while creating the file "+e.getMessage());
			throw CImageServer.oExcep;
		} // end catch block

		byte outData[];

		// Read chunks of data from the file and write them 
		while(ReadSize >= SMSMaxReadSize)
		{
			// The chunk loop matches the local version: 634880-byte reads at an advancing
			// DocOffset, with each buffer written in full.
			outData = new byte[SMSMaxReadSize];

			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = SMSMaxReadSize;

			try{
				// Read the file chunk by chunk
				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
				if(SMSStat != 0){
					// The error text is captured before disconnecting, so the logged message is
					// the one the failed read left.
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(1, SMSStat, "ISGetRemoteDocInFile/ReadFile", mess);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			} // end try-block
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3, -6018, "ISGetRemoteDocInFile", 
					"Not enough memory available while reading doc from RemoteSite");
				throw CImageServer.oExcep;
			}
			catch(java.io.IOException e){
				CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile", 
					"Exception occured while writing to the file "+e.getMessage());
				throw CImageServer.oExcep;
			}

			try {// Write to the file
				fwriteStream.write(outData, 0, Array.getLength(outData));
				fwriteStream.flush();	
				DocOffset = DocOffset + SMSMaxReadSize;
				ReadSize = ReadSize - SMSMaxReadSize;
			} // end try block
			catch(java.io.IOException ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile",
					"Exception occured while writing to the file "+ISExcep.getMessage());
				throw CImageServer.oExcep;
			} // end catch block
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3, -6018, "ISGetRemoteDocInFile", 
							"Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}

		}// end while block

		// Read the remaining part of the file if it is less than one chunk.
		if( (ReadSize > 0) && (ReadSize < SMSMaxReadSize) )
		{
			// The tail read covers what is left after the whole chunks, for example 230,240 bytes
			// when ReadSize is 1,500,000.
			outData = new byte[ReadSize];

			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = ReadSize;

			try{
				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
				if(SMSStat != 0)
				{
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(1, SMSStat, "ISGetRemoteDocInFile/ReadFile",
								mess);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			} // end try-block
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3, -6018, "ISGetRemoteDocInFile", 
							"Not enough memory available while reading last chunk from SMS");
				throw CImageServer.oExcep;
			}
			catch(java.io.IOException e){
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile", 
							"Exception occured while closing the file "+e.getMessage());
				throw CImageServer.oExcep;
			}


			try {
				fwriteStream.write(outData, 0, Array.getLength(outData));
				fwriteStream.flush();
				fwriteStream.close();
			} // end try-block
			catch(java.io.IOException ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile",
							"Exception occured while writing to the file "+ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3, -6018, "ISGetRemoteDocInFile", 
							"Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}
		
		}// end if block
		else
		{
			// No remaining part: the file still has to be closed
			try {
				fwriteStream.close();
			}
			catch(java.io.IOException e){
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4, -6012, "ISGetRemoteDocInFile", 
							"Exception occured while closing the file "+e.getMessage());
				throw CImageServer.oExcep;
			}
		}

		// Reached only after the output file has been closed; this releases the connection on the
		// success path.
		ISDisconnectFromRemoteSMS(hRemoteSMS);

	}

// end ISGetRemoteDocInFile()

	
	/**
	 * Fills NoOfVol and VolList with the volume list of an SMS store. When SiteId equals the local
	 * client site, the shared CImageServer.hSMS answers directly and no connection is made. For
	 * any other site, a connection to SiteAddress and PortId is opened for this one call and
	 * closed again, whether the call fails or succeeds.
	 */
	protected static void ISGetSMSLabels(short SiteId, String SiteAddress, short PortId,
				JPDBShort NoOfVol, Vector VolList)
	throws JPISException
	{
		CSMSRqstr hRemoteSMS = new CSMSRqstr();

		if(CImageServer.oClientSite.getClientSite() == SiteId)
		{
			int SMSStat = CImageServer.hSMS.GetVolumeList(NoOfVol, VolList);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1, SMSStat, "ISGetSMSLabels/GetVolumeList",
					CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
			return;
		}// end if-block
		
		ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);
		
		int SMSStat = hRemoteSMS.GetVolumeList(NoOfVol, VolList);
		if(SMSStat != 0)
		{
			// The error text is copied before the disconnect so the logged message comes from
			// GetVolumeList.
			String mess = new String(hRemoteSMS.m_errStr);
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1, SMSStat, "ISGetSMSLabels/GetVolumeList", mess);
			throw CImageServer.oExcep;
		}

		ISDisconnectFromRemoteSMS(hRemoteSMS);
	}


	
	/**
	 * Fetches the recovery record of site SiteId from the SMS server at SiteAddress and decodes it
	 * into SiteInfo. The record is named "Site", then the form of SiteId that ConvertTo36
	 * produces, then ".Reg". After the connection is opened, every exit path disconnects it.
	 */
	protected static void ISRecoverSite(short SiteId, String SiteAddress, short PortId,
				JPISRecoverSite SiteInfo)
	throws JPISException
	{
		JPDBString	FileName = new JPDBString();
		byte		outData[];

		try{
			// An ArrayIndexOutOfBoundsException from the conversion is reported as an
			// unconvertible SiteId, before any connection exists.
			CPISGeneral.ConvertTo36(SiteId, FileName);
		}catch(ArrayIndexOutOfBoundsException e)
		{
			CPISGeneral.ErrorLog(3, -6001, "ISRecoverSite/ConvertTo36",
				"Index out of range during parameter conversion for Image File");
			throw CImageServer.oExcep;
		}

		String recFileName = new String("Site"+FileName.value+".Reg");
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		
		ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);
		
		JPDBInteger RetVal = new JPDBInteger();
		// outData is meaningful only when RetVal is zero; the check below runs before the bytes
		// are used.
		outData = hRemoteSMS.GetSiterecoveryInfo(recFileName, RetVal);
		if(RetVal.value != 0)
		{
			String mess = new String(hRemoteSMS.m_errStr);
			// For status 2, the store's error text is replaced by a message saying the site could
			// not be found; other statuses keep the store's text.
			if(RetVal.value == 2)// File not found
				mess = new String("Unable to locate the specified Site on SMS Server.");

			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1, RetVal.value, "ISRecoverSite/GetSiterecoveryInfo", mess);
			throw CImageServer.oExcep;
		}

		// Convert the data into meaningful information
		try{
			// Decoding happens while still connected; an IOException here is logged with code
			// -6012 after the disconnect.
			CPISGeneral.ConvertByteArrayToSiteInfo(outData, SiteInfo);
		}catch(java.io.IOException e)
		{
			String mess = new String(hRemoteSMS.m_errStr);
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(3, -6012, "ISRecoverSite/ConvertByteArrayToSiteInfo", 
					"Exception occured in preparing Site info "+e.getMessage());
			throw CImageServer.oExcep;
		}

		ISDisconnectFromRemoteSMS(hRemoteSMS);

	}



	/**
	 * Reads the header of a volume-block file on the local SMS store, works out its format
	 * version, and fills VolBlkInfo, Param, Label and Path. VolBlkFileName must carry an SMS label
	 * and end in a 12-character file name of the form given in the error text. The version comes
	 * from the file size and a marker in the header. It then drives both header decoding and
	 * Param.m_nDocStart. Label and Path return the split label and the stripped directory part.
	 */
	protected static void ISRecoverVolBlock(String VolBlkFileName,
				JPISRecoverVolBlock VolBlkInfo, 
				JPISFileParams Param, 
				JPDBString Label, 
				JPDBString Path)
	throws JPISException
	{
		String Version = "";

		// Retrieve SMSLabel from the filename 
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlkFileName, SMSLabel, SMSFilePath);
		if(Stat != 0) {
			CPISGeneral.ErrorLog(3, -6001, "ISRecoverVolBlock", 
						"Invalid SMS label length");
			throw CImageServer.oExcep;
		}

		// An empty label means the path carried none; the message spells out the expected form.
		if(SMSLabel.value.length() <= 0)
		{
			String mess = new String("Invalid Volume Block File Path. "+
					"\r\nFilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" "+
					"\r\nWhere, \r\n\t00V -> Volume \r\n\t0VB -> VolumeBlock"+
					" \r\n\tSSS -> Site");
			CPISGeneral.ErrorLog(3, -6001, "ISRecoverVolBlock", mess);
			throw CImageServer.oExcep;

		}			
		
		JPDBString SMSPath = new JPDBString();
		try{ 
			// Removes one trailing backslash from the directory part to give SMSPath. An empty
			// SMSFilePath makes charAt(-1) throw, which is reported as an invalid path.
			if( SMSFilePath.value.charAt(SMSFilePath.value.length()-1) == '\\')
			{	
				char chArr[] = SMSFilePath.value.toCharArray();
				SMSPath.value = new String(chArr, 0,SMSFilePath.value.length()-1);
			}
		}
		catch(java.lang.StringIndexOutOfBoundsException e)
		{
			e.printStackTrace();
			String mess = new String("Invalid Volume Block File Path. "+
					"\r\nFilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" "+
					"\r\nWhere, \r\n\t00V -> Volume \r\n\t0VB -> VolumeBlock"+
					" \r\n\tSSS -> Site");
			CPISGeneral.ErrorLog(3, -6001, "ISRecoverVolBlock", mess);
			throw CImageServer.oExcep;

		}

		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetAllAttributes(SMSPath.value, SMSLabel.value, 
					196609, 0, 438);

		JPDBInteger lFileSize = new JPDBInteger();
		byte tempOutData[] = new byte[438];
		// The size is fetched first because it drives version detection below and is returned as
		// Param.m_nFileSize.
		int SMSStat = CImageServer.hSMS.GetFileSize(SMSFile, lFileSize);
 		if(SMSStat != 0)
		{
			CPISGeneral.ErrorLog(1, SMSStat, "ISRecoverVolBlock/GetFileSize", CImageServer.hSMS.m_errStr);
			throw CImageServer.oExcep;
		}

		// Fills the 438-byte header buffer, enough to reach the marker bytes 433 to 437 checked
		// below.
		SMSStat = CImageServer.hSMS.ReadFile(SMSFile, tempOutData);
		if(SMSStat != 0)	
		{
			CPISGeneral.ErrorLog(1, SMSStat, "ISRecoverVolBlock/ReadFile", CImageServer.hSMS.m_errStr);
			throw CImageServer.oExcep;
		}

		// If the first two header bytes read "OM", in any case, the file is rejected as an older
		// format.
		String temp = new String(tempOutData,0,2);
		if (temp.equalsIgnoreCase("OM"))
		{
			CPISGeneral.ErrorLog(1, SMSStat, "ISRecoverVolBlock/ReadFile", 
						"Omnidocs Version 2.0 found on the server.");
			throw CImageServer.oExcep;
		}

		// Under 433 bytes gives "3.0" and exactly 433 gives "3.5". A longer file is "3.5" only if
		// bytes 433 to 437 read "ISDOC" in any case. For example, a 5000-byte file with "isdoc"
		// there is "3.5", and with anything else it is "3.0".
		if(lFileSize.value < 433)		
			Version = "3.0";
		else if (lFileSize.value == 433)  // File exact 433 bytes is 3.5 version. 
			Version = "3.5";
		else
		{	
			String str = new String(tempOutData,0,438);
			if(str.substring(433, 438).equalsIgnoreCase("ISDOC"))
				Version = "3.5";
			else
				Version = "3.0";
		}

		if (!Version.trim().equals("2.0"))
		{
			// Convert the data into meaningful information
			try{
				// The raw header and the detected Version are passed together to fill VolBlkInfo.
				CPISGeneral.ConvertByteArrayToVolBlockInfo(tempOutData, VolBlkInfo,
							Version);
			}catch(java.io.IOException e)
			{
				CPISGeneral.ErrorLog(3, -6012,"ISRecoverVolBlock/ConvertByteArrayToVolBlockInfo", 
					"Exception occured while preparing VolBlock info "+e.getMessage());
				throw CImageServer.oExcep;
			}

			// Prepare VolId, VolBlockId, SiteId, DocStart
			char volId[] = new char[3]; 
			char blkId[] = new char[3];
			char siteId[] = new char[3];

			try
			{
				// Takes the last 12 characters. With "PN00V0VB.SSS", characters 2-4 give "00V"
				// (volume), 5-7 give "0VB" (block) and 9-11 give "SSS" (site), and character 8 is
				// skipped. A shorter name throws and is reported.
				int len = VolBlkFileName.length() - 12;
				String ImgFile = VolBlkFileName.substring(len);
				volId[0] = ImgFile.charAt(2); 
				volId[1] = ImgFile.charAt(3);
				volId[2] = ImgFile.charAt(4);
				
				blkId[0] = ImgFile.charAt(5);
				blkId[1] = ImgFile.charAt(6);
				blkId[2] = ImgFile.charAt(7);

				siteId[0] = ImgFile.charAt(9);
				siteId[1] = ImgFile.charAt(10);
				siteId[2] = ImgFile.charAt(11);
			}
			catch(java.lang.StringIndexOutOfBoundsException e)
			{
				CPISGeneral.ErrorLog(3, -6001, "ISRecoverVolBlock", e.getMessage());
				throw CImageServer.oExcep;
			}

			// Retrieve file attributes from the file name
			JPDBShort 	lVolumeId 	= new JPDBShort();
			JPDBInteger lVolBlockId = new JPDBInteger();
			JPDBShort  	lSiteId 	= new JPDBShort();
			
			try{
				// Each three-character field is converted by ConvertTo10 into its numeric id; an
				// ArrayIndexOutOfBoundsException is reported as a failed conversion.
				CPISGeneral.ConvertTo10(new String(volId), lVolumeId);
				CPISGeneral.ConvertTo10(new String(blkId), lVolBlockId);
				CPISGeneral.ConvertTo10(new String(siteId), lSiteId);
			}catch(ArrayIndexOutOfBoundsException e)
			{
				CPISGeneral.ErrorLog(3, -6001, "ISRecoverVolBlock/ConvertTo10",
					"Conversion failed while getting index from Image File");
				throw CImageServer.oExcep;
			}

			Param.m_sVolumeId = lVolumeId.value;			
			Param.m_sVolBlockId = lVolBlockId.value;
			Param.m_sSiteId = lSiteId.value;
			Param.m_nFileSize = lFileSize.value;
			// Document data starts after the header: at offset 112 in "3.0" files and at 433
			// otherwise.
			if(Version.equals("3.0"))
				Param.m_nDocStart = 112;
			else
				Param.m_nDocStart = 433;
			// Label and Path receive copies of the parsed label and the directory path with its
			// trailing backslash removed.
			Label.value = new String(SMSLabel.value);
			Path.value = new String(SMSPath.value);
		}

	}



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
    }

 // End of ISGetDocString()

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
        // The header length depends on the version text: 112 bytes for "3.0", 433 for "3.5" and "4.0";
        // it stays 0 for any other value.
        if  (Version.trim().equals("3.0"))
            VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
        else if (Version.trim().equals("3.5") || Version.trim().equals("4.0"))
            VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;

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
    }

 // End of ISRenameVolume()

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
            VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
        else if (Version.trim().equals("3.5") || Version.trim().equals("4.0"))
            VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;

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
    }

 // End of ISChangeVolBlockSize()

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
            VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
        else if (Version.trim().equals("3.5") || Version.trim().equals("4.0"))
            VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;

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

    }


	
  /**
   * Copies a document already staged in a local work file into the replica site's image file
   * through the caller's open hRemoteSMS connection, which this method neither opens nor closes.
   * The work file must hold exactly DocSize bytes. When the replica site is the client's own site,
   * nothing is written: the work file is only opened, size-checked and closed.
   */
  protected static void ISReplicateDocWithConnection(JPISIsIndex IsIndex,short ReplicaSite,
    int VolBlockId,String VolBlkPath,int DocOffset,
    int DocSize,CSMSRqstr hRemoteSMS,JPISRecoverDoc oRecoverDoc,
    JPDBRecoverDocData oDocDBData, String Version, String cabinetName)throws JPISException
    {
	int Stat,SMSStat,lReadSize,lRecoverSize;
	byte[] recData = null;
	String mess;
	JPDBString SMSLabel,SMSFilePath;
	CSMSFileStruct SMSFile;
	// The client site must be positive before any SMS work, and a zero or negative value aborts
	// with the not-connected error.
	short ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"ISReplicateDocWithConnection","Client not connected to SMS");
			throw CImageServer.oExcep;
		}
		
		// Receives the image file name for the replica site's copy of this volume block; every
		// caller in this file passes the same two zero arguments.
		JPDBString ImgFileName = new JPDBString();
		
		//Build the image file name
		if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,VolBlockId,ReplicaSite,(short)0,(short)0,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,"ISReplicateDocWithConnection","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		SMSLabel = new JPDBString();
		SMSFilePath = new JPDBString();
		// Splits VolBlkPath into the SMS label and a directory part, and the image file name is
		// then appended to that directory to form the full SMS path.
		Stat = CPISGeneral.ProcessSMSPath(VolBlkPath,SMSLabel,SMSFilePath);
		if(Stat!=0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISReplicateDocWithConnection","Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		//Open the file
		File hf = new File("C:\\WorkFile_"+cabinetName+"_"+IsIndex.m_sVolumeId+"_"+IsIndex.m_nDocIndex+"_"+ReplicaSite);
		// The work file is read from a fixed local location whose name joins cabinet, volume,
		// document index and replica site, so it must already exist under exactly that name.
		FileInputStream freadStream ;
		try
		{
			freadStream = new FileInputStream(hf);
		}
		catch(FileNotFoundException ISExcep)
		{
			CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Work File not found "+ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		byte[] inData;
		// lReadSize counts the document bytes still to copy and shrinks as each chunk is written.
		lReadSize = DocSize;

		//This is the recovery info size
		lRecoverSize = 965;
	
		// A mismatch between DocSize and the file's current length aborts before anything is
		// written to the image file.
		if(lReadSize!=hf.length())
		{
			CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Size of Work File to be added has been changed during operation");
			throw CImageServer.oExcep;
		}
		//Set the sms file attributes
	
		SMSFile = new CSMSFileStruct();
		// The mode value here is the one used before every write in this file, while offset and
		// size are set separately for each write below.
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);
		//write the recovery info first to the volblock and then the image
		if(ClientSite!=ReplicaSite)
		{
			try
			{
			// The serialized recovery record must be exactly 965 bytes, because the document data
			// is placed immediately after it.
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc,oDocDBData);
			if(Array.getLength(recData)!=lRecoverSize)
			{
				CPISGeneral.ErrorLog(3,-6001,"ISReplicateDocWithConnection/ConvertRecoveryInfoToByteArray","Recovery info data not build properly");
				try
				{
					freadStream.close();		
				}
				catch (IOException ISExcep) {}
				throw CImageServer.oExcep;
			}
		}
		catch (IOException ISExcep)
		{
			CPISGeneral.ErrorLog(3,-6012,"ISReplicateDocWithConnection/ConvertRecoveryInfoToByteArray","Exception occured while building recovery info "+ISExcep.getMessage());
			try
			{
				freadStream.close();		
			}
			catch (IOException IOExcep) {}
			throw CImageServer.oExcep;
		}
		catch( NullPointerException e ) 
		{
			// A null field inside the recovery objects surfaces as NullPointerException and is
			// logged with its own error code before the work file is closed.
			CPISGeneral.ErrorLog(3,-6020,"ISReplicateDocWithConnection/ConvertRecoveryInfoToByteArray","Null values while parsing recovery info");
			try
			{
				freadStream.close();		
			}
			catch (IOException ISExcep) {}
			throw CImageServer.oExcep;
		}
			
		// write the recovery info (if the file is not on the current SMS)
		SMSFile.m_nOffset = DocOffset;
		SMSFile.m_nSize = lRecoverSize;
		// The recovery record goes first at DocOffset; with DocOffset 10000 it fills bytes 10000
		// to 10964.
		SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
		if(SMSStat!=0)
		{
			mess = new String(hRemoteSMS.m_errStr);
			CPISGeneral.ErrorLog(1,SMSStat,"ISReplicateDocWithConnection/WriteFile",mess);
			try
			{
				freadStream.close();		
			}
			catch (IOException ISExcep) {}
			throw CImageServer.oExcep;
		} 
		// Advances past the record so that, in the example above, the image data starts at 10965
		// and follows the record contiguously.
		DocOffset = DocOffset + lRecoverSize;

		// Copies full chunks of 634880 bytes while at least one full chunk remains. For example, a
		// DocSize of 1300000 writes two chunks, leaving 665120 and then 30240, and those last
		// 30240 bytes go through the tail branch below.
		while(lReadSize >= MaxWriteSize)
		{
			try
			{
				inData = new byte[MaxWriteSize];
				// The returned value is compared with the requested chunk length, and any other
				// value aborts the copy.
				Stat = readDataFromFile(freadStream,inData);
				if(Stat!=MaxWriteSize)
				{
					CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Unable to read data from the File");
					freadStream.close();
					throw CImageServer.oExcep;
				}
				SMSFile.m_nOffset = DocOffset;
				SMSFile.m_nSize = MaxWriteSize;
				// Each chunk is written at the running DocOffset, so chunks land back to back in
				// the image file in the same order they are read.
				SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
				if(SMSStat!=0)
				{
					mess = new String(hRemoteSMS.m_errStr);
					CPISGeneral.ErrorLog(1,SMSStat,"ISReplicateDocWithConnection/WriteFile",mess);
					freadStream.close();
					throw CImageServer.oExcep;
				}
				DocOffset = DocOffset + MaxWriteSize;
				lReadSize = lReadSize - MaxWriteSize;
			}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(4,-6012,"ISReplicateDocWithConnection","Exception while reading from the file "+ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		}
		// Writes the remainder smaller than one chunk; a DocSize that is zero or an exact multiple
		// of 634880 skips this branch.
		if(lReadSize > 0 && lReadSize < MaxWriteSize)
		{
		inData = new byte[lReadSize];
		try
		{
			Stat = readDataFromFile(freadStream,inData);
			if(Stat!=lReadSize)
			{
				CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Unable to read data from the File");
				freadStream.close();
				throw CImageServer.oExcep;
			}
			// Sets path, label, mode, the current offset and the tail length in one call for the
			// final write.
			SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,DocOffset,lReadSize);
			SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
			if(SMSStat!=0)
			{
				mess = new String(hRemoteSMS.m_errStr);
				CPISGeneral.ErrorLog(1,SMSStat,"ISReplicateDocWithConnection/WriteFile",mess);
				freadStream.close();
				throw CImageServer.oExcep;
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(4,-6012,"ISReplicateDocWithConnection","Exception while reading from the file "+ISExcep.getMessage());
			throw CImageServer.oExcep;
		}   
		}
		}//if ReplicaSite != ClientSite
	try
	{
		// Reached on both the replica path and the same-site path, so on success the work file is
		// closed either way.
		freadStream.close();		
	}
	catch (IOException ISExcep)
	{
		CPISGeneral.ErrorLog(4,-6012,"ISReplicateDoc","Exception while closing the file "+ISExcep.getMessage());
		throw CImageServer.oExcep;
	}   
	return;
}



	
//ADD a new Image(Document) to a image file from a data available in a buffer
protected static void ISAddDocFromBuffer(short VolumeId,short HomeSite,int VolBlockId,String VolBlockPath,JPISRecoverDoc DocInfo,JPDBRecoverDocData DocDBInfo,byte[] Buf,int DocOffset,String HomeAdd,short HomePort,String Version)throws JPISException
{
	// Writes an in-memory document into its home site's image file, putting the recovery record at
	// DocOffset and the document at DocOffset plus 965. It uses the shared local handle when the
	// home site is the client site; otherwise it opens a connection and closes it before
	// returning.
	int Stat,SMSStat,lWriteOffset,lDocSize,lRecoverSize;
	int lReadSize,lExpandSize;
	byte[] recData;
	CSMSRqstr hRemoteSMS = null;
	JPDBString SMSLabel,SMSFilePath;
	CSMSFileStruct SMSFile;

		JPDBString ImgFileName = new JPDBString();
		//Build the image file name
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,HomeSite,(short)0,(short)0,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		SMSLabel = new JPDBString();
		SMSFilePath = new JPDBString();
		Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
		if(Stat!=0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer","Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		short ClientSite = CImageServer.oClientSite.getClientSite();
		// A non-positive client site aborts here, after the path is resolved but before any write.
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"ISAddDocFromBuffer","Client not connected to SMS");
			throw CImageServer.oExcep;
		}

		lWriteOffset = DocOffset;
		lDocSize = DocInfo.m_nDocSize;
	
		//This is the recovery info size
		lRecoverSize = 965;
	
		lReadSize = lDocSize + lRecoverSize;
	
		lExpandSize = lWriteOffset + lDocSize + lRecoverSize;
		try 
		{
			// The record is built before any write, so a malformed or wrongly sized record aborts
			// with the image file untouched.
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
			if(Array.getLength(recData)!=lRecoverSize)
			{
				CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer/ConvertRecoveryInfoToByteArray","Recovery info data not build properly");
				throw CImageServer.oExcep;
			}
		} 
		catch (IOException ISExcep) 
		{
			CPISGeneral.ErrorLog(3,-6012,"ISAddDocFromBuffer/ConvertRecoveryInfoToByteArray","Exception while building recovery info data "+ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		catch( NullPointerException e )
		{
			CPISGeneral.ErrorLog(3,-6020,"ISAddDocFromBuffer","Null values while parsing recovery info");
			throw CImageServer.oExcep;
		}
	
		// Buf must be exactly the DocSize recorded in DocInfo, so the written data matches the
		// length the recovery record describes.
		if(lDocSize!=Array.getLength(Buf))
		{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDocFromBuffer","Size of Buffer to be added has been changed during operation");
			throw CImageServer.oExcep;
		}
	
		//Set the sms file attributes
	
		SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);
	
		// Example: DocOffset 10000 and a 5000-byte document put the data at 10965 to 15964 and the
		// record at 10000 to 10964. In both branches the data is written before the record.
		if(ClientSite==HomeSite)//image file is local
		{
			// Shifts the data write past the 965-byte record slot, while DocOffset itself stays
			// unchanged for the record write.
			lWriteOffset = lWriteOffset + lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize = lDocSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,Buf);
			if(SMSStat!=0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);
			if(SMSStat!=0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
		}//if homesite
	
		//image resides on a remote site
		else 
		{
			// The remote connection exists only for this call and is disconnected after either
			// failed write and after success.
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS,HomeAdd,HomePort);
			lWriteOffset = lWriteOffset + lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize = lDocSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,Buf);
			if(SMSStat!=0)
			{
				// The error text is captured before the disconnect and logged after it.
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",mess);
				throw CImageServer.oExcep;
			}
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
			if(SMSStat!=0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",mess);
				throw CImageServer.oExcep;
			}
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		return;
}




/**
 * Moves one volume-block image file from DefVolumePath to NewDefVolumePath on the site that holds
 * it, keeping the same file name. For versions other than 2.0, it then rewrites the file's header
 * so its stored default and block paths name the new location. It uses the local handle when
 * SiteId is the client site; otherwise it opens a connection and closes it within the call.
 */
protected static void ISChangeDefVolumePath(short VolumeId,short SiteId,int VolBlockId, String DefVolumePath, String NewDefVolumePath, String SiteAddress,short PortId, String Version) throws JPISException
{
	CSMSRqstr hRemoteSMS=null;
	CSMSFileStruct SrcFile;
	CSMSFileStruct DestFile;
	short VolBlockHeader;
	int Stat,SMSStat;
	JPDBString SMSLabel,SMSFilePath;
	byte[] inData,outData;
	short ClientSite;
	JPISRecoverVolBlock VolBlkInfo;


	JPDBString ImgFileName = new JPDBString();
		//Build the image file name
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,(short)0,(short)0,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		SMSLabel = new JPDBString();
		SMSFilePath = new JPDBString();
		Stat = CPISGeneral.ProcessSMSPath(DefVolumePath,SMSLabel,SMSFilePath);
		if(Stat!=0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath","Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		SrcFile = new CSMSFileStruct();
		SrcFile.m_sFileName = new String(SMSFilePath.value);
		SrcFile.m_sVolName = new String(SMSLabel.value);
		// Only the source struct gets this open mode; the destination is given no mode before the
		// move.
		SrcFile.m_nOpenMode = 8;
	
		SMSLabel = new JPDBString();
		SMSFilePath = new JPDBString();
		// The same name-building steps are repeated for the new path, reusing fresh holders so the
		// source values stay in SrcFile.
		Stat = CPISGeneral.ProcessSMSPath(NewDefVolumePath,SMSLabel,SMSFilePath);
		if(Stat!=0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath","Invalid SMS label length");
			throw CImageServer.oExcep;
		}
	
		// The header length depends on the trimmed version string: 112 bytes for 3.0, 433 for 3.5
		// and 4.0, and 0 for anything else.
		if(Version.trim().equals("3.0"))
			VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
		else if(Version.trim().equals("3.5") || Version.trim().equals("4.0"))
			VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;
		else
			VolBlockHeader = 0;
	
		// The destination keeps the same image file name under the new label and directory.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
	
		DestFile = new CSMSFileStruct();
		DestFile.m_sFileName = new String(SMSFilePath.value);
		DestFile.m_sVolName = new String(SMSLabel.value);
		ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite == SiteId) // changing defvolume path on the client' site
		{
			// The file is moved first and its header patched afterwards, so the header update
			// always targets the file at its new path.
			SMSStat = CImageServer.hSMS.MoveFile(SrcFile,DestFile);
			if(SMSStat!=0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/MoveFile",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}//if(SMSStat!=0)
			// Version 2.0 files get no header update; other versions read, edit and write back
			// exactly VolBlockHeader bytes starting at offset 0.
			if(!(Version.trim().equals("2.0"))) // in 2.0 it is not needed
				{
					
					// The read uses one mode value and the write below another, both covering the
					// header range at offset 0.
					outData = new byte[VolBlockHeader];
					DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
					SMSStat = CImageServer.hSMS.ReadFile(DestFile,outData);
					if(SMSStat!=0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/ReadFile",CImageServer.hSMS.m_errStr);
						throw CImageServer.oExcep;
					}		
					VolBlkInfo = new JPISRecoverVolBlock();
					try
					{							
						CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
					}
					catch(IOException e)
					{
						CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+e.getMessage());
						throw CImageServer.oExcep;
					}
					// Both stored paths are set to the new default path before the header is
					// serialized again.
					VolBlkInfo.m_strDefVolumePath = NewDefVolumePath;
					VolBlkInfo.m_strVolBlockPath = NewDefVolumePath; // needed for consistency checking
					DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);
					try
					{
						inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
						// The re-serialized header must keep the length that was read, so the
						// write covers exactly the range that was read.
						if(Array.getLength(inData)!=VolBlockHeader)
						{
							CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
							throw CImageServer.oExcep;
						}
					}
					catch(IOException ISExcep)
					{
						CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Exception occured while building recover info data "+ISExcep.getMessage());
						throw CImageServer.oExcep;
					}
	
					SMSStat = CImageServer.hSMS.WriteFile(DestFile,inData);
					if(SMSStat!=0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/WriteFile",CImageServer.hSMS.m_errStr);
						throw CImageServer.oExcep;
					}
				} // if version not 2.0
			} // if client site == site id
	else
		{
			// The remote branch mirrors the local one step for step, but disconnects before every
			// throw and again after success.
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS,SiteAddress,PortId);
			SMSStat = hRemoteSMS.MoveFile(SrcFile,DestFile);
			if(SMSStat!=0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/MoveFile",hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				throw CImageServer.oExcep;
			}
			// Same version rule as the local branch: a 2.0 file is moved without touching its
			// header.
			if(!(Version.trim().equals("2.0"))) // in 2.0 it is not needed
				{
					outData = new byte[VolBlockHeader];
					DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
					SMSStat = hRemoteSMS.ReadFile(DestFile,outData);
					if(SMSStat!=0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/ReadFile",hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						throw CImageServer.oExcep;
					}		
					VolBlkInfo = new JPISRecoverVolBlock();
					try
					{							
						CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
					}
					catch(IOException e)
					{
						CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+e.getMessage());
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						throw CImageServer.oExcep;
					}
					VolBlkInfo.m_strDefVolumePath = NewDefVolumePath;
					VolBlkInfo.m_strVolBlockPath = NewDefVolumePath; // needed for consistency checking
					DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);
					try
					{
						inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
						if(Array.getLength(inData)!=VolBlockHeader)
						{
							CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
							ISDisconnectFromRemoteSMS(hRemoteSMS);
							throw CImageServer.oExcep;
						}
					}
					catch(IOException ISExcep)
					{
						CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Exception occured while preparing recovery info data "+ISExcep.getMessage());
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						throw CImageServer.oExcep;
					}
	
					SMSStat = hRemoteSMS.WriteFile(DestFile,inData);
					if(SMSStat!=0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/WriteFile",hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						throw CImageServer.oExcep;
					}
	
				} // if version not 2.0
			ISDisconnectFromRemoteSMS(hRemoteSMS);
	
			} // else site id == client site
		}

 // end method

	/**
	 * Returns the shared local handle for the client's own site; otherwise it returns a new handle
	 * connected to SiteAddress and PortId. Pair every call with FreeSMSHandle so that connected
	 * handles are released.
	 */
	protected  CSMSRqstr GetSMSHandle(short SiteId, String SiteAddress,short PortId)throws JPISException
	{
		if(CImageServer.oClientSite.getClientSite() == SiteId)
			return CImageServer.hSMS;
		else
		{
			CSMSRqstr handleToSMS;
			handleToSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(handleToSMS,SiteAddress,PortId);	
			return handleToSMS;
		}
	}


	/**
	 * Disconnects any handle that is not equal to CImageServer.hSMS, and leaves the shared local
	 * handle open.
	 */
	protected  void FreeSMSHandle(CSMSRqstr handleToSMS)throws JPISException
	{
		if(handleToSMS.equals(CImageServer.hSMS)==false)
			ISDisconnectFromRemoteSMS(handleToSMS);
	}


	/**
	 * Counts one more reader of the cached cloud document strFileName in PageMap. Readers are
	 * counted only when page documents are not cached; the count changes under PageMap's lock.
	 */
	private static void AddPageReader(String strFileName)
	{
		synchronized (CImageServer.PageMap) {
			Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
			if(counter == null)
				counter = new Integer(1);
			else
				counter = new Integer(counter.intValue() + 1);
			CImageServer.PageMap.put(strFileName, counter);
		}
	}


	/**
	 * Drops one reader of strFileName from PageMap and removes the entry at zero. Returns the
	 * readers left; 0 also when no reader was counted, so the caller then deletes the file.
	 */
	private static int DropPageReader(String strFileName)
	{
		synchronized (CImageServer.PageMap) {
			Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
			int counterValue = 0;
			if(counter != null) {
				counterValue = counter.intValue();
				if(--counterValue == 0)
					CImageServer.PageMap.remove(strFileName);
				else
					CImageServer.PageMap.put(strFileName, new Integer(counterValue));
			}
			return counterValue;
		}
	}


	/**
	 * Writes the 433-byte volume block header to the image file of VolBlockId on RepSite. A
	 * WriteFile status of 80 gets exactly one retry with open mode 196609. Any other non-zero
	 * status, or a failed retry, is logged and thrown.
	 */
	protected static void ISCreateIntermediateVolBlock(short VolumeId, short RepSite,
		 JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
		 short PortId, int VolBlockId, String Version) throws JPISException
	{
		CSMSRqstr hRemoteSMS = null;
		JPDBString ImgFileName = new JPDBString();
		// A false result means the name could not be built; it is reported as -6001 before any
		// path or SMS work is done.
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,RepSite,(short)0,((short)0),Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISCreateIntermediateVolBlock","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		// A non-zero status is treated as an invalid label length, and nothing is written.
		int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISCreateIntermediateVolBlock","Invalid SMS label length");
			throw CImageServer.oExcep;
		}

		// The image file name is appended with no separator, so the full SMS path is exactly the
		// processed path followed by the name.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		byte[] inData;
		try{
			inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo,Version);
			// The header must be exactly 433 bytes, the same size given to SetAllAttributes below,
			// so the write covers the whole buffer. The exception thrown here is not an
			// IOException, so it passes through the catch unchanged.
			if(Array.getLength(inData)!= 433)
			{
				CPISGeneral.ErrorLog(3,-6001,
				 "ISCreateIntermediateVolBlock/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
				throw CImageServer.oExcep;
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(3,-6012,
				"ISCreateIntermediateVolBlock/ConvertVolBlockInfoToByteArray","Exception occured while building recovery info data " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		
		CSMSFileStruct SMSImgFile = new CSMSFileStruct();
		// The size 433 here must agree with the length checked above. 65536 is the first open mode
		// tried, and the status-80 path replaces it.
		SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 65536, 0, 433);

		short ClientSite = CImageServer.oClientSite.getClientSite();
		// A site of zero or less means the client is not connected to SMS, so no write is
		// attempted.
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,
			  "ISCreateIntermediateVolBlock","Client not connected to SMS");
			throw CImageServer.oExcep;
		}
		// A different replica site needs its own requester connection. Every exit from this
		// branch, normal or thrown, disconnects it.
		if(ClientSite != RepSite)
		{
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS,RemoteSiteAdd,PortId);

			int SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
			if(SMSStat != 0)
			{
				switch(SMSStat)
				{
					// Status 80 is the only status that is retried. The retry mutates SMSImgFile's
					// open mode, and its status replaces the first one.
					case 80:
					// Retry the write with a different open mode
					SMSImgFile.m_nOpenMode = 196609;
					
					SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
					if(SMSStat != 0)
					{
						// The error text is copied before disconnecting, so the logged message
						// does not depend on the requester after it is disconnected.
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1,SMSStat,
							"ISCreateIntermediateVolBlock/WriteFile",mess);
						throw CImageServer.oExcep;
					}
					break;
				default:
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(1,SMSStat,
						"ISCreateIntermediateVolBlock/WriteFile",mess);
					throw CImageServer.oExcep;
				}		
			}
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		else
		{
			// Same-site writes use the shared handle, which this method never connects or
			// disconnects.
			int SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile, inData /* data buffer */);
			if(SMSStat!=0)
			{
				switch(SMSStat)
				{
					case 80:
					// Retry the write with a different open mode
					SMSImgFile.m_nOpenMode = 196609;
					SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile, inData /* data buffer */);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,
							"ISCreateIntermediateVolBlock/WriteFile",CImageServer.hSMS.m_errStr);
						throw CImageServer.oExcep;
					}
					break;
				default:
					CPISGeneral.ErrorLog(1,SMSStat,
						"ISCreateIntermediateVolBlock",CImageServer.hSMS.m_errStr);
					throw CImageServer.oExcep;
				}
			}
		}
	}



	/**
	 * Stores a document file in the image file of a volume block on HomeSite. At DocOffset it
	 * reserves a 965-byte recovery record, and the document content follows it. Content goes in
	 * 634880-byte chunks, then the remainder, and the recovery record is written last. Example:
	 * DocOffset 1000 and size 1300000 give chunks at 1965 and 636845, 30240 bytes at 1271725, and
	 * then the record at 1000.
	 */
	protected void ISAddDoc1(short VolumeId, short HomeSite, int VolBlockId,String VolBlockPath, JPISRecoverDoc DocInfo,
			 JPDBRecoverDocData DocDBInfo, String FileName,int DocOffset, String HomeAdd, short HomePort, String Version) throws JPISException
	{
		CSMSRqstr hRemoteSMS = null;
		JPDBString ImgFileName = new JPDBString();
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,HomeSite,(short)0,((short)0),Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISAddDoc1","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISAddDoc1","Invalid SMS label length");
			throw CImageServer.oExcep;
		}

		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		short ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,
			  "ISAddDoc1","Client not connected to SMS");
			throw CImageServer.oExcep;
		}

		// The write offset starts at DocOffset and is moved past the recovery record before any
		// content is written.
		int lWriteOffset = DocOffset;
		int lDocSize = DocInfo.m_nDocSize;
		int lRecoverSize = 965;
		byte[] recData;
		try	{
			// The serialised recovery record must be exactly 965 bytes. A NullPointerException
			// raised while building it is reported separately as -6020.
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
			if(Array.getLength(recData)!= lRecoverSize)
			{
			    	CPISGeneral.ErrorLog(3,-6001,
				 "ISAddDoc1","Recovery info data not build properly");
			    	throw CImageServer.oExcep;
			}
		}
		catch(IOException ISExcep)
		{
		   	CPISGeneral.ErrorLog(3,-6012,
			"ISAddDoc1","Exception occured while building recovery info data " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		catch (NullPointerException e) {
		   CPISGeneral.ErrorLog(3,-6020,"ISAddDoc1",
								"Null values while parsing recovery info");
		   throw CImageServer.oExcep;
		}

		FileInputStream freadStream;

		int lStat;
		File hFile = new File(FileName);
		// Open a file for reading
		try{
			// A missing file is logged as -7000 before any SMS connection is made.
			freadStream = new FileInputStream(hFile);
		}
		catch(FileNotFoundException ISExcep)
			{
				CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","File not found " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
		
		// The size recorded in DocInfo must still equal the file length. The check comes after the
		// open and before any write, so a mismatch leaves the image file untouched.
		if(lDocSize != hFile.length())
		{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","Size of File to be added has been changed during operation");
			throw CImageServer.oExcep;
		}

		CSMSFileStruct SMSFile = new CSMSFileStruct();
		// Only the path, label and mode 196610 are set here; every write below sets its own offset
		// and size.
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);

		if(ClientSite == HomeSite)
		{
			lWriteOffset += lRecoverSize;
			int SMSStat;
			// Each pass moves one full chunk and advances the offset and the remaining size
			// together. A size of zero skips both content steps, so only the recovery record is
			// written.
			while(lDocSize >= MaxWriteSize)
			{
				try {
				    byte[] inData = new byte[MaxWriteSize];
				    // A short read is treated as a failure: the count returned must equal the
				    // buffer length.
				    lStat = readDataFromFile(freadStream, inData);
					if(lStat != MaxWriteSize)
					{
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","Unable to read data from the File");
						freadStream.close();
						throw CImageServer.oExcep;
					}
					// Adding document to volume block
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = MaxWriteSize;
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,
							"ISAddDoc1/WriteFile",CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw CImageServer.oExcep;
					}
					lWriteOffset += MaxWriteSize;
					lDocSize -= MaxWriteSize;
				} catch (IOException ISExcep) {
					CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1","Exception occured while reading from the file " + ISExcep.getMessage());
					throw CImageServer.oExcep;
				}
			
			}
			// The final partial chunk gets a buffer sized exactly to what is left, so no extra
			// bytes are written past the document.
			if(lDocSize > 0 && lDocSize < MaxWriteSize) 
			{
				byte[] inData = new byte[lDocSize];
				try {
					lStat = readDataFromFile(freadStream, inData);
					if(lStat != lDocSize)
					{
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","Unable to read data from the File");
						freadStream.close();
						throw CImageServer.oExcep;
					}
					// Adding document to volume block
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;
					SMSStat = CImageServer.hSMS.WriteFile(SMSFile, inData);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",CImageServer.hSMS.m_errStr);
						freadStream.close();
						throw CImageServer.oExcep;
					}
				} catch (IOException ISExcep) {
					CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1","Exception occured while reading from the file " + ISExcep.getMessage());
					throw CImageServer.oExcep;
				}
			}
			// Adding Recovery information
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile, recData);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
		}
		else
		{
			// The remote path repeats the local steps through a requester connected to HomeAdd and
			// HomePort. Error paths disconnect it before throwing.
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS,HomeAdd,HomePort);
		    	lWriteOffset += lRecoverSize;
			int SMSStat;
			while(lDocSize >= MaxWriteSize)
			{
				try {
					byte[] inData = new byte[MaxWriteSize];
					lStat = readDataFromFile(freadStream, inData);
					if(lStat != MaxWriteSize)
					{
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","Unable to read data from the File");
						freadStream.close();
						throw CImageServer.oExcep;
					}
					// Adding document to volume block
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = MaxWriteSize;
					SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);
						freadStream.close();
						throw CImageServer.oExcep;
					}
					lWriteOffset += MaxWriteSize;
					lDocSize -= MaxWriteSize;
				} catch (IOException ISExcep) {
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1","Exception occured while reading from the file " + ISExcep.getMessage());
					throw CImageServer.oExcep;
				}
			}
			if(lDocSize > 0 && lDocSize < MaxWriteSize) 
			{
				try {
					byte[] inData = new byte[lDocSize];
					lStat = readDataFromFile(freadStream, inData);
					if(lStat != lDocSize)
					{
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1","Unable to read data from the File");
						freadStream.close();
						throw CImageServer.oExcep;
					}
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);
						freadStream.close();
						throw CImageServer.oExcep;
					}
				} catch (IOException ISExcep) {
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1","Exception occured while reading from the file " + ISExcep.getMessage());
					throw CImageServer.oExcep;
				}
			}
			// Adding Recovery information
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
			if(SMSStat != 0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);
				throw CImageServer.oExcep;
			}
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		// The input stream is closed only once all writes have finished. A failure to close is
		// logged as -6012 and thrown.
		try{
			freadStream.close();
		}
		catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1","Exception occured while closing the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
	}


	
	/**
	 * Version-aware form of the header write. The header length depends on Version, and the write,
	 * retry and connection rules are the same as in the static method above.
	 */
	protected void ISCreateIntermediateVolBlock1(short VolumeId, short RepSite,
		 JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
		 short PortId, int VolBlockId, String Version) throws JPISException
	{
		CSMSRqstr hRemoteSMS = null;
		JPDBString ImgFileName = new JPDBString();
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,RepSite,(short)0,((short)0),Version,ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISCreateIntermediateVolBlock1","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}

		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(3,-6001,
			  "ISCreateIntermediateVolBlock1","Invalid SMS label length");
			throw CImageServer.oExcep;
		}

		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		byte[] inData;
		// Header size of the volume block depends on the version
		short VolBlockHeader;
		// Version is trimmed, so surrounding whitespace does not change which header size is
		// chosen. Any version other than 3.0, 3.5 or 4.0 expects a zero-length header.
		if(Version.trim().equals("3.0"))
			VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
		else if(Version.trim().equals("3.5") || Version.trim().equals("4.0"))
			VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;
		else
			VolBlockHeader = 0;
			
		// Version 2.0 volume blocks have no header to write
		if(Version.trim().equals("2.0")) return;
		// Version 2.0 returns before this point, so it writes nothing. The name and path steps
		// above still run for 2.0, though, and can still throw.
		try{
			inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo,Version);
			// The serialised header must match the size chosen for the version, for example 112
			// bytes for 3.0.
			if(Array.getLength(inData)!= VolBlockHeader)
			{
				CPISGeneral.ErrorLog(3,-6001,
				 "ISCreateIntermediateVolBlock1","Recovery info data not build properly");
				throw CImageServer.oExcep;
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(3,-6012,
				"ISCreateIntermediateVolBlock1","Exception occured while building recovery info data " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		
		CSMSFileStruct SMSImgFile = new CSMSFileStruct();
		// The write size follows the version, so it always equals the checked buffer length.
		SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 65536, 0, VolBlockHeader);

		short ClientSite = CImageServer.oClientSite.getClientSite();
		
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,
			  "ISCreateIntermediateVolBlock1","Client not connected to SMS");
			throw CImageServer.oExcep;
		}
		// As in the static variant, a remote replica site gets its own connection, which is
		// disconnected on every exit from this branch.
		if(ClientSite != RepSite)
		{
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS,RemoteSiteAdd,PortId);

			int SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
			if(SMSStat != 0)
			{
				switch(SMSStat)
				{
					case 80:
					// Retry the write with a different open mode
					SMSImgFile.m_nOpenMode = 196609;
					SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
					if(SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						CPISGeneral.ErrorLog(1,SMSStat,
							"ISCreateIntermediateVolBlock1/WriteFile",mess);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						throw CImageServer.oExcep;
					}
					break;
				default:
					String mess = new String(hRemoteSMS.m_errStr);
					CPISGeneral.ErrorLog(1,SMSStat,
						"ISCreateIntermediateVolBlock1/WriteFile",mess);
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					throw CImageServer.oExcep;
				}		
			}
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		else
		{
			int SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile, inData /* data buffer */);
			if(SMSStat!=0)
			{
				switch(SMSStat)
				{
					// Status 80 on the shared handle is retried once with open mode 196609. Any
					// other status is thrown without a retry.
					case 80:
					// Retry the write with a different open mode
					SMSImgFile.m_nOpenMode = 196609;
					SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile, inData /* data buffer */);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog(1,SMSStat,
							"ISCreateIntermediateVolBlock1/WriteFile",CImageServer.hSMS.m_errStr);
						throw CImageServer.oExcep;
					}
					break;
				default:
					CPISGeneral.ErrorLog(1,SMSStat,
						"ISCreateIntermediateVolBlock",CImageServer.hSMS.m_errStr);
					throw CImageServer.oExcep;
				}
			}
		}
	}



	/**
	* This is a wrapper function to add document from the given buffer.
	* This is function for Image Server internal use and should not
	* be used by the clients directly.
	*
	* @param		VolumeId		Volume Id
	* @param		HomeSite		Home Site Id
	* @param		VolBlockId		Volume Block Id
	* @param		VolBlockPath	Volume block path
	* @param		DocInfo			Recovery info structure for Document
	* @param		DocDBInfo		Recovery info structure for Document
	* @param		Buf				Buffer containing data to be added
	* @param		DocOffset		Absolute offset on Physical volume
	* @param		HomeAdd 		Home Site Address
	* @param		HomePort		Home Site Port
	* @param		Version			Current Version
	* @returns		None
 	*/
	
	protected void ISAddDocFromBuffer1	(short		VolumeId,
										  short		HomeSite,
										  int		VolBlockId,
										  String	VolBlockPath,
										  JPISRecoverDoc DocInfo,
										  JPDBRecoverDocData DocDBInfo,
										  byte		Buf[],
										  int		DocOffset,
										  String	HomeAdd,
										  short		HomePort,
										  String	Version)
	throws JPISException
	{
		// Stays null on the local path; a dedicated connection is created only when the client
		// site is not the home site.
		CSMSRqstr	hRemoteSMS = null;
		
		//Build Image File Name
		JPDBString	ImgFileName = new JPDBString();
		
		// The volume id, block id and home site select the image file, and the old volume id and
		// disk id are passed as zero.
		if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId,
											HomeSite, (short)0, (short)0,
											Version, ImgFileName))
		{
			// The exception thrown is the shared static CImageServer.oExcep, so callers learn the
			// cause only from the logged code and text.
			CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer1", "Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}
		
		//Process SMS path : Split path and Label
		JPDBString	SMSLabel = new JPDBString();
		JPDBString	SMSFilePath = new JPDBString();
		// ProcessSMSPath fills both SMSLabel and SMSFilePath from the one path, and any nonzero
		// status rejects the path before anything is written.
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		if(Stat != 0 )
		{
			CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer1", "Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		
		//Append file name to SMSFilePath 
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		
		//Get client site
		short ClientSite = CImageServer.oClientSite.getClientSite();
		// A site value of zero or below means there is no SMS connection, and this is checked
		// before any recovery data is built.
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"ISAddDocFromBuffer1", "Client not connected to SMS");
			throw CImageServer.oExcep;
		}
		
		//Add document to local SMS or Remote SMS
		int lWriteOffset = DocOffset;
		int lDocSize = DocInfo.m_nDocSize;
		// The recovery record has a fixed length, and the document bytes follow it directly. For
		// example, with DocOffset 10000 and DocSize 5000, the record fills bytes 10000 to 10964
		// and the document fills 10965 to 15964.
		int lRecoverSize = 965;
		byte recData[];
		try
		{
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo, DocDBInfo);

			// The exact length is enforced because the document is written at DocOffset plus 965,
			// so a record of any other size would overlap the data or leave a gap.
			if( Array.getLength(recData) != lRecoverSize )
			{
				CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer1", "Recovery info data not build properly" );
				throw CImageServer.oExcep;
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(3,-6012,"ISAddDocFromBuffer1", "Exception occured while building recovery info data " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		catch(NullPointerException e)
		{
			// Catches null values met while converting DocInfo and DocDBInfo. DocInfo.m_nDocSize
			// is read above this try, so a null DocInfo fails before reaching it.
			CPISGeneral.ErrorLog(3,-6020,"ISAddDocFromBuffer1", "Null values while parsing recovery info");
			throw CImageServer.oExcep;
		}

		// The buffer has to hold exactly the size recorded in DocInfo, so that the recovery record
		// describes the bytes actually written.
		if(lDocSize != Array.getLength(Buf))
		{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDocFromBuffer", "Size of Buffer to be added has been changed during operation");
			throw CImageServer.oExcep;
		}
			
		//Set SMS file attributes 
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		// One attribute set serves both writes, and only the offset and size change between them.
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);

		// When the client site is the home site, the shared local handle CImageServer.hSMS is
		// used. Otherwise a connection is opened to HomeAdd and HomePort for this call only.
		if(ClientSite == HomeSite)
		{
			//Add to smsfile
			lWriteOffset +=	lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize	= lDocSize;
			
			// The document data is written before the recovery record, so a failed data write
			// leaves no new recovery record.
			int SMSStat = CImageServer.hSMS.WriteFile(SMSFile, Buf);	
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1, SMSStat, "ISAddDocFromBuffer/WriteFile",
										CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}

			//Write recovery file
			SMSFile.m_nOffset = DocOffset ;
			SMSFile.m_nSize	 = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1, SMSStat, "ISAddDocFromBuffer1/WriteFile",
										CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
		}
		else
		{
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS, HomeAdd, HomePort);
			
			//Add to smsfile
			lWriteOffset +=	lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize	= lDocSize;
			
			int SMSStat = hRemoteSMS.WriteFile(SMSFile, Buf);	
			if(SMSStat != 0)
			{
				// The remote error text is read before disconnecting, and the connection is closed
				// before the log and throw, so no remote handle stays open on failure.
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1, SMSStat, "ISAddDocFromBuffer1/WriteFile", mess);
				throw CImageServer.oExcep;
			}
			
			//Write recovery file
			SMSFile.m_nOffset = DocOffset ;
			SMSFile.m_nSize	 = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
			if(SMSStat != 0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(1, SMSStat, "ISAddDocFromBuffer1/WriteFile", mess);
				throw CImageServer.oExcep;
			}
			// The successful remote path also closes its connection once both writes have
			// succeeded.
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}	

	}



	/**
	* This function has been defined to register one site of
	* the network
	*
	* @param		SiteInfo		Recovery info struct for Site information 
	* @param		HandleToSMS		Handle to SMS connection
	* @returns		None
 	*/
	protected static void ISRegisterSite(JPISRecoverSite SiteInfo,
									CSMSRqstr   HandleToSMS)
	throws JPISException	
	{
		byte inData[] = null;
		try
		{
			// Site information is always serialized in the "4.0" layout, whatever version the rest
			// of the system uses.
			inData = CPISGeneral.ConvertSiteInfoToByteArray(SiteInfo, "4.0");

			if( Array.getLength(inData) != 194 )
			{
			}
			if( Array.getLength(inData) != 89 )
			{
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(3,-6012,"ISRegisterSite/ConvertSiteInfoToByteArray", 
				"Exception occured while building recovery info " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}

		//Write SiteInfo structure to SMS
		JPDBString SiteString = new JPDBString();
		try	
		{
			// ConvertTo36 renders the site id into SiteString, and an out-of-range index during
			// that conversion is reported as a conversion failure.
			CPISGeneral.ConvertTo36(SiteInfo.m_sSiteId, SiteString);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISRegisterSite/ConvertTo36",
									"Index out of range during parameter conversion for Image File");
			throw CImageServer.oExcep;
		}
		// The registration name is "Site" plus the converted id plus ".Reg", so registering the
		// same site again targets the same name.
		String RecFileName = new String("Site" + SiteString.value + ".Reg");
		
		// The caller passes in a connected handle, and this method neither connects nor
		// disconnects it.
		int SMSStat = HandleToSMS.SetSiterecoveryInfo(RecFileName, inData);

		if(SMSStat != 0)
		{
			String mess = new String(HandleToSMS.m_errStr);
			CPISGeneral.ErrorLog(1, SMSStat, "ISRegisterSite/SetSiterecoveryInfo", mess);
			throw CImageServer.oExcep;
		}
		
	}



	/**
	 * Fetches one page of a stored document into Buf. Unlike the add path, it names the file with
	 * IsIndex's volume id and the caller's OldVolumeId and DiskId, and it gets the SMS handle
	 * through GetSMSHandle for the given site, address and port.
	 */
	protected static void ISGetPage(JPISIsIndex IsIndex,
								short		SiteId,
								String		SiteAddress,
								short		PortId,
								int			VolBlockId,
								String		VolBlockPath,
								int			DocSize,
								int			DocOffset,
								int			PageNo,
								ByteArrayOutputStream	Buf,
								short 		OldVolumeId,
								short		DiskId,
								String  	Version)
	throws JPISException
	{
		
		//Build Image File Name
		JPDBString	ImgFileName = new JPDBString();
		
		if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,
											VolBlockId, SiteId,
											OldVolumeId, DiskId,
											Version, ImgFileName))
		{
			CPISGeneral.ErrorLog(3,-6001,"ISGetPage/BuildImageFileName",
									"Conversion failed while building Image File Name");
			throw CImageServer.oExcep;
		}

		//Process SMS path : Split path and Label
		JPDBString	SMSLabel = new JPDBString();
		JPDBString	SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		if(Stat != 0 )
		{
			CPISGeneral.ErrorLog(3,-6001,"ISGetPage/ProcessSMSPath", "Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		
		//Append file name to SMSFilePath 
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		//Fetch page from SMS
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
		// DocOffset and DocSize locate the whole document. PageNo is narrowed to short at the
		// fetch, so a page number of 32768 would become -32768.
		SMSFile.m_nOffset = DocOffset;
		SMSFile.m_nSize	= DocSize;
		// A new instance is created because GetSMSHandle is called on an object, while this method
		// is static.
		CPISIOInterface ioFile = new CPISIOInterface();
		CSMSRqstr handleToSMS = ioFile.GetSMSHandle(SiteId, SiteAddress, PortId);
		try
		{

			int SMSStat = handleToSMS.FetchPage(SMSFile, (short)PageNo,(short)0, Buf);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1, SMSStat, "ISGetPage/FetchPage", 
										handleToSMS.m_errStr);
				throw CImageServer.oExcep;
			}
		}
		catch(OutOfMemoryError  ISExcep)
		{
			// Running out of memory while FetchPage fills Buf is reported with code -6018 rather
			// than propagated as an Error.
			CPISGeneral.ErrorLog(3,-6018,"ISGetPage","Not enough memory available while fetching page from SMS");
			throw CImageServer.oExcep;
		}
		finally
		{
			ioFile.FreeSMSHandle(handleToSMS);
		}
	}



	/**
	* This function has been defined to connect to the remote SMS Server
	*
	* @param		hRemote		    SMS Handle
	* @param		SiteAddress		Site Address
	* @param		PortId			Port Id
	* @returns		None
 	*/
	public static void ISConnectToRemoteSMS_MT(CSMSRqstr hRemote, String SiteAddress, short PortId, boolean RepLogFlag, RandomAccessFile repLogFile)  throws JPISException {

		// Describes the requested site address and port. It is appended to the final error message
		// even in cluster mode, where other addresses are actually tried.
		String tempStr = "SMSAddress " +  SiteAddress.trim() + " Port  " + PortId;

		String message = null;

		// In cluster mode, SiteAddress and PortId are not used for connecting; the primary cluster
		// SMS from the ini settings is tried first, then the secondary.
		if (CImageServer.ISCLUSTER) {
			//this block will only be called if config entry for cluster is true.
			boolean BError = false;
			short port = (short) 0;
			String tempstr1 = CImageServer.readIniForSMS("ClusterSMSIp1");
			//connect to the cluster sms primary
			String tempstr2 = CImageServer.readIniForSMS("ClusterSMSPort1");
			try {
				// If the port text does not parse as a short, port keeps its earlier value (0 on
				// the first attempt) and the connect is still attempted.
				port = Short.parseShort(tempstr2);
			}
			catch(NumberFormatException e) {
				BError = true;
			}

            if(CImageServer.DebugLog.isDebugEnabled())
			    CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Before Connecting to CluseterSMS1: " +tempstr1+ " Port: " +port); 

			// Encoding, timeout, read sleep, retry count and logging for Connect all come from
			// shared CImageServer settings.
			int SMSStat = hRemote.Connect(tempstr1,port, CImageServer.ISEncoding, 
														CImageServer.SMSTimeOut,
														CImageServer.SMS_READ_SLEEP_TIME, 
														CImageServer.SMS_NO_OF_RETRYS,
														CImageServer.SMS_GENERATE_LOG);

			// A failed primary is only logged; the method throws only after the secondary also
			// fails.
			if(SMSStat != 0) { //error connecting to primary, try the secondary now
				//log error 
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISConnectToRemoteSMS_MT/Connect",
										"SMSAddress " +  tempstr1 + " Port  " + port + " " +hRemote.m_errStr,
										RepLogFlag, repLogFile);

	            if(CImageServer.DebugLog.isDebugEnabled())
				    CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Connecting to CluseterSMS1: " +tempstr1+ " Port: " +port + " Failed"); 
				//secondary config	
				tempstr1 = CImageServer.readIniForSMS("ClusterSMSIp2");
				tempstr2 = CImageServer.readIniForSMS("ClusterSMSPort2");
				try {
					// A secondary port that fails to parse leaves the primary's port in use for
					// the second attempt.
					port = Short.parseShort(tempstr2);
				}
				catch(NumberFormatException e) {
					BError = true;
				}

	            if(CImageServer.DebugLog.isDebugEnabled())
				    CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Before Connecting to CluseterSMS2: " +tempstr1+ " Port: " +port); 
				
				//connect to secondary
				SMSStat = hRemote.Connect(tempstr1,port, CImageServer.ISEncoding, 
														CImageServer.SMSTimeOut,
														CImageServer.SMS_READ_SLEEP_TIME, 
														CImageServer.SMS_NO_OF_RETRYS,
														CImageServer.SMS_GENERATE_LOG);

				if(SMSStat != 0) {
					//log error again	
					CPISGeneral.ErrorLog_MT(1, SMSStat, "ISConnectToRemoteSMS_MT/Connect",
											"SMSAddress " +  tempstr1 + " Port  " + port + " " +hRemote.m_errStr,
											RepLogFlag, repLogFile);
					message = hRemote.m_errStr + tempStr;
		            if(CImageServer.DebugLog.isDebugEnabled())
		    		    CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Connecting to CluseterSMS2: " +tempstr1+ " Port: " +port + " Failed"); 
					// The thrown message joins the SMS error text with the requested site
					// description, not the cluster address that failed.
					throw new JPISException(SMSStat, message);
				}
			}

		} else {  //not cluster, go thru normal process

			// Outside cluster mode, the connection goes straight to the caller's address and port
			// with one attempt at this level.
			int SMSStat = hRemote.Connect( SiteAddress, PortId, CImageServer.ISEncoding, 
														CImageServer.SMSTimeOut,
														CImageServer.SMS_READ_SLEEP_TIME, 
														CImageServer.SMS_NO_OF_RETRYS,
														CImageServer.SMS_GENERATE_LOG);
			if(SMSStat != 0) {
			//to log error
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISConnectToRemoteSMS_MT/Connect", 
										tempStr + " " +hRemote.m_errStr,
										RepLogFlag,
										repLogFile);
				message = hRemote.m_errStr + tempStr;
				throw new JPISException(SMSStat, message);
			}
		}
	}



	/**
	* This function has been defined to disconnect from remote connection
	*
	* @param		hRemote		SMS Handle
	* @returns		None
 	*/
	public static void ISDisconnectFromRemoteSMS_MT(CSMSRqstr hRemote, boolean RepLogFlag, RandomAccessFile repLogFile)
	throws JPISException	
	{

		String message = null;

		// A null handle is treated as already disconnected and reported as -6017.
		if(hRemote == null)
		{
			CPISGeneral.ErrorLog_MT(3,-6017,"ISDisconnectFromRemoteSMS_MT", "Already disconnected from Remote SMS", RepLogFlag, repLogFile);
			message = "Already disconnected from Remote SMS ";
			throw new JPISException(-6017, message);
		}
		// A nonzero status from Disconnect is thrown as a JPISException carrying that SMS status
		// and error text.
		int SMSStat = hRemote.Disconnect();	
		if( SMSStat != 0)
		{
			CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDisconnectFromRemoteSMS_MT/Disconnect", hRemote.m_errStr, RepLogFlag, repLogFile);
			message = hRemote.m_errStr;
			throw new JPISException(SMSStat, message);
		}
		hRemote = null;
	}




	/**
	* This function is for creation of one Image Volume
	*
	* @param		VolBlockInfo	Recovery info for Volume Block
	* @param		NewVolumeId		Volume id assigned by the calling function
	* @param		HomeAdd			Home Site address
	* @param		HomePort		Home Site Port
	* @returns		None
 	*/
	protected static void ISCreateVolume_MT(JPISRecoverVolBlock VolBlockInfo, short NewVolumeId,
									 		String HomeAdd, short HomePort,
									 		String Version) throws JPISException
	{
		// Stays null until a connection is made; the catch blocks use this to decide whether a
		// disconnect is needed.
		CSMSRqstr	hRemote = null;
		String message = null;
		JPDBString ImgFileName = new JPDBString();
		try
		{
			// Block id 0 together with zero old volume and disk ids names the image file for the
			// new volume's home site.
			if(!CPISGeneral.BuildImageFileName(NewVolumeId, 0,
										 		VolBlockInfo.m_sHomeSite, (short)0, (short)0,
										 		Version, ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateVolume_MT/BuildImageFileName",
										"Conversion failed while building Image File Name",
										false, null);
				message = "ISCreateVolume_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001, message);
			}
			
			//Process SMS path : Split path and Label
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
			if(Stat != 0 )
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateVolume_MT/ProcessSMSPath", "Invalid SMS" +
										" label length", false, null);
				message = "ISCreateVolume_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001, message);
			}
			
			//Append file name to SMSFilePath 
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			// The expected header length depends on the version: "3.0" gives 112 bytes and "3.5"
			// or "4.0" give 433. Any other version leaves 0, so a non-empty conversion result then
			// fails the length check.
			short VolBlockHeader = 0;
			if(Version.trim().equals("3.0"))
				VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
			else if((Version.trim().equals("3.5")) || Version.trim().equals("4.0"))
				VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;

			//Write VolumeBlock to smsfile
			if( !(Version.trim().equals("2.0")))
			{
				byte inData[];
				
				try
				{
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray( VolBlockInfo, Version);
				
					// A serialized block whose length differs from the expected header length is
					// rejected before any connection is opened.
					if( Array.getLength(inData) != VolBlockHeader )
					{
						CPISGeneral.ErrorLog_MT(3,-6001, "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray",
												"Recovery info data not build properly",
												false, null);
						message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly ";
						throw new JPISException(-6001, message);
					}
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog_MT(3,-6012, "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray",
											"Exception occured while building recovery info " + ISExcep.getMessage(),
											false, null, ISExcep);
					message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info " + ISExcep.getMessage();
					throw new JPISException(-6012, message);
				}
								
				//Set SMS file attributes 
				CSMSFileStruct SMSImgFile = new CSMSFileStruct();
				// The header length passed here is the same VolBlockHeader that inData was checked
				// against.
				SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
										65536, 0, VolBlockHeader);
				hRemote = new CSMSRqstr();
				// The connection is opened only after the header bytes are ready, so failures in
				// building them never need a disconnect.
				ISConnectToRemoteSMS_MT(hRemote, HomeAdd, HomePort, false, null);
				int SMSStat = hRemote.WriteFile(SMSImgFile, inData);		
				if( SMSStat != 0)
				{
					CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCreateVolume_MT/WriteFile", hRemote.m_errStr, false, null);
					message = "ISCreateVolume_MT/WriteFile : " + hRemote.m_errStr;
					ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
					throw new JPISException(SMSStat, message);
				}
				ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
			}		
		}//try ends
		catch(Exception e)
		{
			// The JPISExceptions thrown earlier in the try also land here. They are logged again
			// and rethrown with code -1000, with their earlier message after the prefix.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateVolume_MT/Exception",
									e.getMessage(), false, null, e);
			message = "ISCreateVolume_MT/Exception : " + e.getMessage();
			if(hRemote != null)
				ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			// Errors such as OutOfMemoryError get the same treatment: logged, the remote handle
			// disconnected if one was made, and rethrown as a JPISException with code -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateVolume_MT/Error",
									er.getMessage(), false, null, er);
			message = "ISCreateVolume_MT/Error : " + er.getMessage();
			if(hRemote != null)
				ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
			throw new JPISException(JtsCode, message);
		}
	}


       /*-----------------------------------------
                  FUNCTION : ISCreateVolume_MT
        ------------------------------------------
        [PURPOSE]
       		Creates the volume at the remote hosting site or on Amazon s3 or HCP
       [ARGUMENTS]
       	This function takes the following parameters :
       	(i) 	NewVolumeId :   		ID of the volume that is to be created
       	(ii) 	HomeAdd	: 				IP address of the hosting site
       	(iii) 	HomePort : 				Port no. of the hosting site
       	(iv) 	VolBlockInfo :  		Volume recovery information
       	(v) 	Version :   			Version required to convert the recovery information
       									to byte array
       	(vi) 	CabinetName :			Name of the cabinet
       	(vii) 	SMSType	:				SMS type - 2 for Amazon S3, 3 for HCP, otherwise remote SMS
       	(viii) 	JtsIsrvr :				Module of JtsImgSrvr class
       ------------------------------------------*/
	protected static void ISCreateVolume_MT(JPISRecoverVolBlock VolBlockInfo
	                                    	,short NewVolumeId
	                                    	,String HomeAdd
	                                    	,short HomePort
	                                    	,String Version
	                                    	,String CabinetName
	                                    	,short  SMSType
	                                    	,JtsImgSrvr JtsIsrvr) throws JPISException
	{    
	     // hRemote stays null unless the remote-SMS branch is taken; the outer handlers test it to
	     // decide whether a disconnect is needed.
	     CSMSRqstr hRemote = null ;
		 String  message = null;
		 
		 // Filled in by BuildImageFileName as an out parameter; its value is later appended to the
		 // SMS file path.
		 JPDBString 	ImgFileName = new JPDBString();
		 
		 try 
		 {
		     
		     // The name is built from the new volume id and the home site, with zero for the other
		     // numeric parts; a false return stops creation with -6001 before anything is written.
		     if(!CPISGeneral.BuildImageFileName(NewVolumeId,(short)0,VolBlockInfo.m_sHomeSite,(short)0,(short)0,Version,ImgFileName))
		     {
			   	CPISGeneral.ErrorLog_MT(3, -6001 , "ISCreateVolume_MT/BuildImageFileName", "Conversion failed while building Image File Name", false , null);
				message = "ISCreateVolume_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001 , message);  
		     }
			   
			//Process the given SMS path    
		
			int Stat ;
			JPDBString SMSLabel =  new JPDBString() ;
			JPDBString SMSFilePath = new JPDBString();
			// Splits the default volume path into SMSLabel and SMSFilePath; any nonzero status is
			// reported as an invalid label length.
			Stat = CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath ,  SMSLabel ,  SMSFilePath) ;
			if(Stat != 0)
			{
		   		CPISGeneral.ErrorLog_MT(3, -6001 , "ISCreateVolume_MT/ProcessSMSPath", "Invalid SMS label length", false , null);
		    	message = "ISCreateVolume_MT/ProcessSMSPath : Invalid SMS label length";
		    	throw new JPISException(-6001 , message); 
			}
			
			// The directory part plus the image file name becomes the path under which the
			// recovery block is stored.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			     
			// Size of the recovery info block depends on the version
			short VolBlockHeader ; 
		
			// Sets the expected block length: version 3.0 needs 112 bytes, 3.5 and 4.0 need 433,
			// and 2.0 or any other version uses 0. trim() lets a version padded with spaces still
			// match.
			if(Version.trim().equals("3.0")) {
			 VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
			}
			else if(Version.trim().equals("3.5") || Version.trim().equals("4.0"))  {
				VolBlockHeader = 	VOLBLOCK_3_5_HEADER_LENGTH ;
			
			}
			else if(Version.trim().equals("2.0")) {
				VolBlockHeader = 0;
			}
			else {
				VolBlockHeader = 0;
			}  // if else ends
			
			// Version 2.0 converts and writes nothing. Any other unrecognised version still
			// converts, and must then yield an empty array to pass the length check.
			if(!Version.trim().equals("2.0")) {
			// Build Recovery info for Remotesite, 
				byte   inData[] ;
		    	try {
		    		
		    		inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlockInfo,Version);
		        	
		        	// Rejects a block whose size differs from what the version expects; for
		        	// example, 432 bytes for version 4.0 fails with -6001.
		        	if(Array.getLength(inData) != VolBlockHeader)
		        	{
		        		CPISGeneral.ErrorLog_MT(3, -6001 , "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false , null);
		    	    	message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly ";
		    	    	throw new JPISException(-6001 , message);    
		        	}
		    		
	    		}catch(IOException ISExcep)
		    	{
		    		CPISGeneral.ErrorLog_MT(3, -6012 , "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray", "Exception occured while building recovery info "+ISExcep.getMessage(), false , null, ISExcep );
		    		message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info "+ISExcep.getMessage();
		    		throw new JPISException(-6012 , message);    
		    	} // catchend  
			 // Connect to corresponding remote site
			    		 
					if (SMSType != 2 && SMSType!=3) {
					 CSMSFileStruct  SMSImgFile = new CSMSFileStruct();
					 // The expected header length is passed with the file attributes, so the
					 // remote write is described by the same size the length check enforced.
					 SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 65536, 0, VolBlockHeader);
					 hRemote = new CSMSRqstr();
					 // hRemote is assigned before connecting, so a failure during connect or write
					 // can still be disconnected by the outer handlers.
					 ISConnectToRemoteSMS_MT(hRemote,HomeAdd,HomePort,false,null);
					 int SMSStat = hRemote.WriteFile(SMSImgFile,inData);
			        	if(SMSStat != 0)
					    {
				    		// A nonzero write status is logged with the remote error text, the
				    		// session is closed, and the SMS status becomes the exception code.
				    		CPISGeneral.ErrorLog_MT(1, SMSStat , "ISCreateVolume_MT/WriteFile", hRemote.m_errStr, false , null);
					    	message = "ISCreateVolume_MT/WriteFile : "+hRemote.m_errStr ;
					    	ISDisconnectFromRemoteSMS_MT(hRemote,false,null);
					    	throw new JPISException(SMSStat ,message );    	
					    }
					    
					 // Disconnect from corresponding remote site
					ISDisconnectFromRemoteSMS_MT(hRemote,false,null);
				}else
				{
					
					  String smsName = null;
					  String folderName = null;
					  
					  // The label part before the first colon names the bucket or namespace and
					  // the rest names the folder. For example, "bucket:vols" gives smsName
					  // "bucket" and folderName "vols"; a label with no colon gives the whole
					  // label and an empty folder.
					  int pos = SMSLabel.value.indexOf(":", 0);
				  	  if(pos == -1)
				  	  {
				  		smsName = SMSLabel.value; 
				  		folderName = "";
				  	  }else
				  	  {
				  		smsName = SMSLabel.value.substring(0, pos);
				  		folderName = SMSLabel.value.substring(pos+1); 
				  	  }
					  
				  	  
					  int lWriteOffset = 0;
				  	  // Joins the cabinet, the full SMS file path and a write offset of 0; cabinet
				  	  // "Cab" with path "img1" gives "Cab_img1_0". The same name is used for the
				  	  // cache file and the uploaded object.
				  	  String strFileName = CabinetName + "_"  +
					 									  	SMSFilePath.value + "_"  +
					 									  	lWriteOffset;
					  
					  File hFile = new File(CImageServer.CacheDir , strFileName);
					  FileOutputStream fio  = null;
					  
					 
						 try
				       	  {
				       	  	 // The block goes to a local file first because both upload calls take
				       	  	 // a File; the flush makes sure all bytes are in it before upload.
				       	  	 fio = new FileOutputStream(hFile);
				       	  	 fio.write(inData);
				       	  	 fio.flush();
				       	  
					       	 if (SMSType == 2) {
					       		 AmazonS3 objS3 =  CImageServer.JPISGetAS3Object(CabinetName, VolBlockInfo.m_sHomeSite, JtsIsrvr);
					       		 // The S3 key is prefixed with the folder from the label, while
					       		 // the HCP call receives only the bare name.
					       		 objS3.putObject(smsName,folderName+"/"+strFileName, hFile);
					       	 }else {
					       		HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, VolBlockInfo.m_sHomeSite, JtsIsrvr);
						        hcpClient.putObject(smsName,strFileName, hFile);
					       	 }	
				       	 
				       	    
				       	  }
				       	  catch(FileNotFoundException e)
				       	  {
				       		 // A cache file that cannot be opened is reported with the
				       		 // store-specific code from getSMSTypeErrorCode; a general IOException
				       		 // uses -6012.
				       		 CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType) ,-6004 , "ISCreateVolume_MT/Amazon S3 or HCP" , "Exception occured while writing recovery info : "+e.getMessage(), false , null,e);
				       	  	 message = "ISCreateVolume_MT/Amazon S3 or HCP : Exception occured while writing recovery info : "+e.getMessage();
						     throw new JPISException(getSMSTypeErrorCode(SMSType) , message); 
				       	  }catch(IOException e)
				       	  {
				       	     CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType) ,-6012 , "ISCreateVolume_MT/Amazon S3 or HCP" , " IOException occured while writing recovery info : "+e.getMessage(), false , null,e);
				       	  	 message = "ISCreateVolume_MT/Amazon S3 or HCP : IOException occured while writing recovery info : "+e.getMessage();
						       throw new JPISException(-6012 , message); 
				       	  }catch(AmazonServiceException e)
				       	  {
				       	     CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType) ,getSMSTypeErrorCode(SMSType) , "ISCreateVolume_MT/Amazon S3 or HCP" , " AmazonServiceException occured while writing recovery info : "+e.getMessage(), false , null,e);
				       	  	 message = "ISCreateVolume_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : "+e.getMessage();
						     throw new JPISException(getSMSTypeErrorCode(SMSType) , message); 
				       	  }catch(AmazonClientException e)
				       	  {
				       	     CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType) ,getSMSTypeErrorCode(SMSType) , "ISCreateVolume_MT/Amazon S3 or HCP" , " AmazonClientException occured while writing recovery info : "+e.getMessage(), false , null,e);
				       	  	 message = "ISCreateVolume_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : "+e.getMessage();
						     throw new JPISException(getSMSTypeErrorCode(SMSType) , message); 
				       	  }
				       	  catch(HCPException e)
					       	  {
					       	     // HCP failures are logged with -6027 but thrown with the
					       	     // store-specific code.
					       	     CPISGeneral.ErrorLog_MT(-6027 ,-6027 , "ISCreateVolume_MT/HCP" , " HCPException occured while writing recovery info : "+e.getMessage(), false , null,e);
					       	  	 message = "ISCreateVolume_MT/HCP : HCPException occured while writing recovery info : "+e.getMessage();
							     throw new JPISException(getSMSTypeErrorCode(SMSType) , message); 
					       	  }
				       	  finally
				       	  {
				       		 // Runs whether the upload succeeded or failed: the stream is closed
				       		 // and the cache file deleted, so no local copy of the recovery block
				       		 // remains. An IOException from close reaches the outer handler.
				       		 if(fio!=null){
				       		  fio.close();
				       		 }
				       		 
				       		if(hFile.exists()){
				       		  hFile.delete();
				       		}
				       	  } 
				       	  
					}
				
			} // either sms conn to remote
			
			
		  }
		  catch (Exception e) 
		  {
		    	// Catches any Exception from the steps above, including the JPISException thrown
		    	// there. It logs the exception, disconnects an open remote session and rethrows
		    	// with code -1000.
		    	int JtsCode = -1000 ;
			   	CPISGeneral.ErrorLog_MT(-1000, JtsCode , "ISCreateVolume_MT/Exception", e.getMessage(), false , null,e);	
			   	message = "ISCreateVolume_MT/Exception : "+e.getMessage(); 

				if(hRemote != null ) {
				
					ISDisconnectFromRemoteSMS_MT(hRemote,false,null);
				}
				throw new JPISException(JtsCode,message);    	
		    }
		catch (Error er) 
		  {
		    	// Errors thrown by the JVM or libraries are handled the same way and also become a
		    	// JPISException with code -1000.
		    	int JtsCode = -1000 ;
	   			CPISGeneral.ErrorLog_MT(-1000, JtsCode , "ISCreateVolume_MT/Error", er.getMessage(), false , null,er);
			    message = "ISCreateVolume_MT/Error : "+er.getMessage();

				 if(hRemote != null )
				    ISDisconnectFromRemoteSMS_MT(hRemote,false,null);
				throw new JPISException(JtsCode,message);    	
		    }
	}


/**
 * Steps must run in this order: build the name, split the path, convert recovery info, connect,
 * open and size-check the file, write the data chunks, then write the header. Errors before the
 * connect need no cleanup; later ones disconnect first.
 */
public static void  ISAddDoc_MT( short VolumeId,
				 short HomeSite,
				 int VolBlockId,
				 String VolBlockPath,
				 JPISRecoverDoc DocInfo,  JPDBRecoverDocData DocDBInfo,
				 String FileName,	int DocOffset,
				 String HomeAdd,	short HomePort,
				 String Version) throws JPISException
{
  // time for measuring efficiency		
  long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
  
		time1 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After entering ISAddDoc_MT:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");

	
  // buffer for one transfer chunk
  byte[]		inData; 
  // Reused for every full chunk so each readDataFromFile call must return exactly its length; the
  // remainder step swaps it for an exact-size array.
  inData = new byte[MaxWriteSize];
  CSMSRqstr	hRemoteSMS = null;
  String message = null;
  JPDBString 	ImgFileName = new JPDBString();
  JPDBString SMSLabel;
  JPDBString SMSFilePath;
	
  int Stat,SMSStat,count;

  int lWriteOffset;
	int lDocSize;
	int lRecoverSize;
  int lStat,lExpandSize;
	int lReadSize;
  byte[] recData;
  try {  
	  // BuildImageFileName 
	  if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,HomeSite,(short)0,(short)0,Version,ImgFileName))
	  {
			// BuildImageFileName reports failure by returning false and leaves the name in
			// ImgFileName; the failure becomes error -6001 before any connection exists.
			CPISGeneral.ErrorLog_MT(3,-6001,"ISAddDoc_MT/BuildImageFileName",
				"Conversion failed while building Image File Name",
				false,null);
      message = "ISAddDoc_MT/BuildImageFileName : Conversion failed while building Image File Name ";
      throw new JPISException(-6001,message);
    }
	  SMSLabel = new JPDBString();
	  SMSFilePath = new JPDBString();

	  // Splits VolBlockPath into the volume label and directory part; any non-zero status is
	  // treated as a bad label and raised as -6001.
	  Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
	  
	time2 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After ProcessSMSPath:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");

	  
	  if (Stat != 0)
	  { 
			CPISGeneral.ErrorLog_MT(3,-6001,"ISAddDoc_MT/ProcessSMSPath",
				"Invalid SMS label length",false,null);
          message = "ISAddDoc_MT/ProcessSMSPath : Invalid SMS label length";
          throw new JPISException(-6001,message);
	  }
	  // The image file name is appended directly to the directory part, so the full remote path is
	  // that directory text followed by the built name.
	  SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
				
	  lWriteOffset = DocOffset;
	  lDocSize	   = DocInfo.m_nDocSize;
	  // size of the serialized recovery info
	  lRecoverSize = 965;
	  // Layout in the block file: header at DocOffset, document right after it. Example: DocOffset
	  // 0, size 1300000 gives an end offset of 1300965, the value of lExpandSize.
	  lReadSize    = lDocSize + lRecoverSize;
	  lExpandSize  = 	lWriteOffset + lDocSize + lRecoverSize;
				
	   
	  /* Convert recovery info data  */
	  try
	  {
		  recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo); 
	    
		  // The header slot is fixed at lRecoverSize bytes, so a serialization of any other length
		  // would overlap the document or leave a gap; it is rejected as -6001.
		  if (Array.getLength(recData) != lRecoverSize)
	    {
				CPISGeneral.ErrorLog_MT( 3, -6001, 
					"ISAddDoc_MT/ConvertRecoveryInfoToByteArray",
					"Recovery info data not build properly",false,null);
        message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Recovery info data not build properly";
        throw new JPISException(-6001,message);
	    }
	  }
    catch(IOException ISExcep)
    {
			// An IOException while serializing is raised as -6012 with the cause message; no
			// connection is open yet.
			CPISGeneral.ErrorLog_MT( 3, -6012, 
				"ISAddDoc_MT/ConvertRecoveryInfoToByteArray",
				"Exception occured while building recovery info " + ISExcep.getMessage() ,
				false,null,ISExcep);
      message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Exception occured while building recovery info " + ISExcep.getMessage() ;
      throw new JPISException(-6012,message);
    }
    catch (NullPointerException e) 
    { 
		  // Null fields in DocInfo or DocDBInfo surface here as a NullPointerException and are
		  // mapped to -6020.
		  CPISGeneral.ErrorLog_MT( 3, -6020, 
			  "ISAddDoc_MT/ConvertRecoveryInfoToByteArray",
			  "Null values while parsing recovery info",false,null,e);
      message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Null values while parsing recovery info" ;
      throw new JPISException(-6020,message);
    } 
	  /* Connect to SMS volume */ 
	time3 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After ConvertRecoveryInfoToByteArray:\r\n\t"+"<VolumeId>" +VolumeId+"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
	hRemoteSMS = new CSMSRqstr();
	// From here on the connection is open, so each error path below disconnects before throwing.
	ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort,false,null); 
	time4 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After ISConnectToRemoteSMS_MT:\r\n\t"+"<VolumeId>" +VolumeId+"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
	 
	/* Open image which is to be inserted                             */
	FileInputStream freadStream;
	File hFile = new File(FileName);
	try
	{
		freadStream=new FileInputStream(hFile);
	}
	catch(FileNotFoundException ISExcep)
	{
		// The connection was opened before the file, so it has to be dropped here before the -7000
		// error is raised.
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc_MT",
			"File not found" + FileName + " " + ISExcep.getMessage(),false,null,ISExcep);
		message = "ISAddDoc_MT : File "+ FileName +" not found";
		throw new JPISException(-7000,message);
	}


	// The byte count recorded in DocInfo must match the file on disk; otherwise the chunk
	// arithmetic below would read past the end or leave bytes behind, so a mismatch aborts with
	// -7000.
	if (lDocSize != hFile.length())
	{
		CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc_MT","Size of File to be added has been changed during operation"+FileName,false,null);
		try
		{
			if(freadStream != null)
				freadStream.close();
		}
		catch(IOException ISExcep) { }

		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		message = "ISAddDoc_MT : Size of File to be added has been changed during operation "+FileName;
		throw new JPISException(-7000,message);
	}
  
	// One file descriptor serves every write; only m_nOffset and m_nSize change between the data
	// chunks and the final header write.
	CSMSFileStruct SMSFile = new CSMSFileStruct();
	// open mode flags
	SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610 );

	// Data starts after the header slot; the header itself is written only after all data
	// succeeds.
	lWriteOffset	+= lRecoverSize;      // Leave space for Recovery info
	
	time5 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After setting SMSFileAttributes:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
	
	// Worked example with DocOffset 0 and size 1300000: chunks go to offsets 965 and 635845. The
	// loop then leaves 30240 bytes, which the remainder step writes at 1270725.
	while ( lDocSize >= MaxWriteSize )
	{	
		try
		{
			/* Read data */
			lStat=readDataFromFile(freadStream,inData);
			// A short read means the file ended early or could not be read; the chunk is not sent
			// and the call fails with -7000.
			if ( lStat != MaxWriteSize )
			{
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc_MT","Unable to read data from the File"+FileName,false,null);
				freadStream.close();
				message = "ISAddDoc_MT : Unable to read data from the File" + FileName;
				throw new JPISException(-7000,message); 
			}
			/* Write Data */
			SMSFile.m_nOffset = lWriteOffset;
			// Each full chunk always sends the whole 634880-byte buffer.
			SMSFile.m_nSize   = MaxWriteSize;
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
								"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
			
			count=0;
			// The loop ends only by a successful write or by the throw on the last attempt; count
			// never reaches NO_OF_RETRYS without one of them.
			while( count<NO_OF_RETRYS )
			{
				SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
				if(SMSStat==0)
					break;
				else if(count < (NO_OF_RETRYS-1) )
				{
					// A failed write is followed by a full reconnect with a new requester object,
					// and the same chunk is resent at the same offset.
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					// Reassigning hRemoteSMS matters: all later writes, the header write and the
					// outer handlers use the newest connection.
					hRemoteSMS = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort,false,null);
					if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed, re-trying:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ 
						"</FileName> <SMSStat>" + SMSStat +"</SMSStat>");
					count++;
				}
				else 
				{
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
								"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+
								"</FileName> <SMSStat>" + SMSStat +"</SMSStat>");
					// The error text is copied from the requester before disconnecting, and the
					// SMS status itself becomes the exception code.
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					
					CPISGeneral.ErrorLog_MT( 1, SMSStat, "ISAddDoc_MT/WriteFile", mess,false,null);
					freadStream.close();
					message = "ISAddDoc_MT/WriteFile : " + mess ;
					throw new JPISException(SMSStat,message);
				}
			}
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
							"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
			// Offset and remaining size move together, so lWriteOffset minus DocOffset minus
			// lRecoverSize always equals the bytes already sent.
			lWriteOffset += MaxWriteSize;
			lDocSize	 -= MaxWriteSize;
		}
		catch(IOException ISExcep)	
		{
			// An IOException from reading or closing the local file lands here; it is reported as
			// -6012 after disconnecting, and a failed close is ignored.
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			CPISGeneral.ErrorLog_MT(4,-6012,"ISAddDoc_MT","Exception occured while reading from the file"+FileName+ " " + ISExcep.getMessage(),false,null,ISExcep);

			try
			{
				if(freadStream != null)
					freadStream.close();
			}
			catch(IOException _ISExcep) { }		
			message = "ISAddDoc_MT : Exception occured while reading from the file" + FileName + " " +ISExcep.getMessage();
			throw new JPISException(-6012,message); 
		}
	}
		// The loop leaves lDocSize below 634880, so only the zero check below decides whether a
		// remainder write happens; an empty document skips it.
		time6 = System.currentTimeMillis();

	/* Write the remaining data smaller than a full chunk */
	if ( lDocSize > 0 && lDocSize < MaxWriteSize )
	{
		// An exact-size buffer makes the read length and the WriteFile payload match lDocSize.
		inData= new byte[lDocSize];
		try
		{
			/* read data */
			lStat=readDataFromFile(freadStream,inData);
			// Same short-read rule as for full chunks, compared against the remainder length.
			if ( lStat != lDocSize )
			{
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(4,-7000,
					"ISAddDoc_MT","Unable to read data from the File"+FileName,false,null);
				freadStream.close();
				message = "ISAddDoc_MT : Unable to read data from the File "+ FileName;
				throw new JPISException(-7000,message); 
			}

			/* Write Data */
			SMSFile.m_nOffset	= lWriteOffset;            
			SMSFile.m_nSize		= lDocSize;
			if(CImageServer.DebugLog.isDebugEnabled())	
				CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile last chunck:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
			// The remainder uses the same retry and reconnect policy as full chunks.
			count=0;
			while( count<NO_OF_RETRYS )
			{
				SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
				if(SMSStat==0)
					break;
				else if(count < (NO_OF_RETRYS-1) )
				{
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					hRemoteSMS = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort,false,null);
					if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed, re-trying:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ 
						"</FileName> <SMSStat>" + SMSStat +"</SMSStat>");
					count++;
				}
				else 
				{
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
								"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+
								"</FileName> <SMSStat>" + SMSStat +"</SMSStat>");
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);				
					CPISGeneral.ErrorLog_MT( 1, SMSStat, "ISAddDoc_MT/WriteFile", 
						mess,false,null);
					freadStream.close();
					message = "ISAddDoc_MT/WriteFile : " + mess ;
					throw new JPISException(SMSStat,message);
				}
			}
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile last chunck:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
							"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
		}
		catch(IOException ISExcep)	
		{
			if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile last chunck:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
					"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			CPISGeneral.ErrorLog_MT(4,-6012,"ISAddDoc_MT","Exception occured while reading from the file"+FileName+ " " + ISExcep.getMessage(),false,null,ISExcep);

			try
			{
				if(freadStream != null)
					freadStream.close();
			}
			catch(IOException _ISExcep) { }		
			message = "ISAddDoc_MT : Exception occured while reading from the file " + FileName + " " + ISExcep.getMessage();
			throw new JPISException(-6012,message); 
		}
	}
		time7 = System.currentTimeMillis();

	/* Update the recovery information */
	SMSFile.m_nOffset	= DocOffset;            
	// The header goes back to the slot reserved at DocOffset, and unlike the data it is written
	// once with no retry.
	SMSFile.m_nSize		= lRecoverSize;	
	SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
		time8 = System.currentTimeMillis();
	// A header failure is raised with the SMS status as its code. The data already written stays
	// in place without a valid header.
	if( SMSStat != 0 )
	{
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile header failed:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
					"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ 
					"</FileName> <SMSStat>" + SMSStat +"</SMSStat>");
		String mess = new String(hRemoteSMS.m_errStr);
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		CPISGeneral.ErrorLog_MT( 1, SMSStat, 
			"ISAddDoc_MT/WriteFile",mess,false,null);
		try
		{
			if(freadStream != null)
				freadStream.close();
		}
		catch(IOException ISExcep) { }
		message = "ISAddDoc_MT/WriteFile : " + mess ;
		throw new JPISException(SMSStat,message);
	}
	if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile header:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
					"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
	// On the success path the connection is released before the local stream is closed.
	ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After ISDisconnectFromRemoteSMS_MT:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");

	try
	{
		// A failure to close the local file after a successful transfer is still reported, as
		// -6012.
		freadStream.close();
	}
	catch(IOException ISExcep)
	{
		CPISGeneral.ErrorLog_MT(4,-6012,
				"ISAddDoc_MT",
				"Exception while closing the file " + FileName + " "+ ISExcep.getMessage(),false,null,ISExcep);
			message = "ISAddDoc_MT : Exception while closing the file " + FileName + " "+ ISExcep.getMessage();
			throw new JPISException(-6012,message); 
	}
	
	endtime = System.currentTimeMillis();
	
		// When timing is enabled, logs eight step durations: name and path, recovery conversion,
		// connect, open and setup, full chunks, remainder, header write, and disconnect with
		// close, followed by the total.
		if(CImageServer.ISPACKTIMELOG)
        {

        String TimeMessage = "Time taken by file: "+FileName+" in ISAddDoc_MT\t\t" + (time2-time1) + "\t" + (time3-time2) + "\t" + (time4-time3) + "\t"+ (time5-time4) + "\t" + (time6-time5) + "\t" + (time7-time6) + "\t" + (time8-time7) + "\t" + (endtime-time8) + "\tTotal Time :: "+ (endtime-time1); 
        CPISGeneral.ErrorLog_MT(0,0,"AddDocument_MT",TimeMessage,false,null);
      }
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT =Before returning from ISAddDoc_MT:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");

}
catch (Exception e) 
{
	// An exception reaching this handler is logged and rethrown as -1000 with its message. The
	// connection is dropped only if the requester was created.
	int JtsCode = -1000;
	CPISGeneral.ErrorLog_MT( -1000, JtsCode, 
		"ISAddDoc_MT/Exception", e.getMessage(),false,null,e);
	message = "ISAddDoc_MT/Exception : " + e.getMessage() ;
	if(hRemoteSMS!=null)
  	ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
  throw new JPISException(JtsCode,message);
} 
catch (Error er) 
{
	// Errors such as running out of memory are converted the same way, so callers always receive a
	// JPISException.
	int JtsCode = -1000;
	CPISGeneral.ErrorLog_MT( -1000, JtsCode, 
			"ISAddDoc_MT/Error", er.getMessage(),false,null,er);
	message = "ISAddDoc_MT/Error : " + er.getMessage() ;
	if(hRemoteSMS!=null)
    ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
  throw new JPISException(JtsCode,message);
} 
}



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
        // all use MaxWriteSize too.
        byte[] inData = new byte[MaxWriteSize];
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
                while(lDocSize >= MaxWriteSize)
                {
                    int lStat;
                    try
                    {
                        // readDataFromFile must fill the whole buffer; a shorter count means the
                        // file ended early, and it is reported as -7000 after disconnecting and
                        // closing the stream.
                        lStat = readDataFromFile(freadStream, inData);

                        if(lStat != MaxWriteSize)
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
                        SMSFile.m_nSize = MaxWriteSize;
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
                        lWriteOffset += MaxWriteSize;
                        lDocSize -= MaxWriteSize;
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
                if(lDocSize > 0 && lDocSize < MaxWriteSize)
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


   
	
	/**
	 * Reads ReadSize bytes starting at DocOffset from the remote image file and writes them to
	 * FileName, replacing any existing content. If ReadSize is zero or negative, no read happens
	 * at all, but the connection is still opened and an empty local file is still created.
	 */
	protected static void ISGetRemoteDocInFile_MT( JPISIsIndex IsIndex         , 
	 											   short RemoteSiteId          ,
													 String RemoteSiteAdd        ,
													 short RemotePortId          ,
													 int RemoteVolBlockId        , 
													 String RemoteVolBlockPath   , 
													 int ReadSize                , 
													 int DocOffset               , 
													 String FileName             , 
													 short OldVolumeId           ,
													 short DiskId                ,
													 String Version           
 												   )
   														 
   														 throws JPISException
   {
   	// Phase timestamps; the time log reports the differences between consecutive marks, so each
   	// mark must stay between the same two steps.
   	long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
   	time1=System.currentTimeMillis();
   	// The isDebugEnabled guard keeps the long debug strings from being built when debug logging is
   	// off.
   	if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After entering ISGetRemoteDocInFile_MT:\r\n"
		 												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
		 												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
		 												"</DocIndex>");                                                       
   
   		// Largest block asked for in one ReadFile call. For example, ReadSize 1500000 gives two
   		// full chunks of 634880 bytes (1269760 in all) and then a tail of 230240.
   		final int PI_MAX_DOC_READ_SIZE     = 	634880;
    
   	  final String OrgAppName = "ISGetRemoteDocInFile_MT";
    
   	  CSMSRqstr       hRemoteSMS          = null;
   	  CSMSFileStruct  SMSFile             = null;
   			
   	  FileOutputStream   fwriteStream = null;
   	  int             SMSStat             = 0;
   	  String           message            = null;
   		
   	  // Created before the try so that the outer catch blocks always have a requester to
   	  // disconnect.
   	  hRemoteSMS = new CSMSRqstr ();

      JPDBString ImgFileName = new JPDBString();
   		
   		try{
   			// BuildImageFileName returns its result through the ImgFileName holder; a false return
   			// is reported as -6001.
   			if (!CPISGeneral.BuildImageFileName (IsIndex.m_sVolumeId,RemoteVolBlockId, RemoteSiteId,OldVolumeId,DiskId,Version, ImgFileName))
   			{
				    CPISGeneral.ErrorLog_MT(3,-6001,OrgAppName, "Conversion failed while building Image File name",false,null);
				    message=OrgAppName+" : Conversion failed while building Image File name" ;
				   	throw new JPISException(-6001,message); 
			  }
       
       JPDBString SMSLabel = new JPDBString();
       JPDBString SMSFilePath = new JPDBString();
       int Stat;
       // Splits RemoteVolBlockPath into an SMS label and a directory path, both returned through
       // holders; any nonzero status is reported as a label length error with code -6001.
       Stat=CPISGeneral.ProcessSMSPath (RemoteVolBlockPath, SMSLabel, SMSFilePath);
   		
   		if(Stat != 0)
   		{
			 CPISGeneral.ErrorLog_MT(3,-6001,OrgAppName, "Invalid SMS label length" ,false,null);
			 message=OrgAppName+" : Invalid SMS label length";
			 throw new JPISException(-6001,message); 
		   }
   		time2=System.currentTimeMillis();
   		// No separator is inserted here, so the directory part returned by ProcessSMSPath is used
   		// verbatim as the prefix of the image file name.
   		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
   		SMSFile = new CSMSFileStruct ();
   		// The path, label and mode are set once; only m_nOffset and m_nSize change between the
   		// reads below.
   		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
   		time3=System.currentTimeMillis();	
   		if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISConnectToRemoteSMS_MT:\r\n"
			 												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
			 												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
			 												"</DocIndex>");
			 												
   		// The connection is made before the local file is opened, so a connect failure leaves no
   		// local file created or truncated.
   		ISConnectToRemoteSMS_MT (hRemoteSMS, RemoteSiteAdd, RemotePortId,false,null);
   	
   		try
   		{
   			// FileOutputStream without the append flag creates the file or truncates an existing
   			// one.
   			fwriteStream = new FileOutputStream(FileName);   			
   		} catch (IOException e)
                            {
   			    	    CPISGeneral.ErrorLog_MT(4,-6012,OrgAppName,"Exception occured while creating the file : "+FileName.trim()+" "
   			    								+e.getMessage(),false,null,e);   									
   			    		message = OrgAppName+" : Exception occured while creating the file : "+FileName.trim()+" "+e.getMessage();
   					throw new JPISException(-6012,message);
           }
   		time4=System.currentTimeMillis();
   		if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ISConnectToRemoteSMS_MT:\r\n"
 												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
 												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
 												"</DocIndex>");
 		
   				// Reads one full chunk per pass; ReadSize and DocOffset change only after that
   				// chunk has been written, so together they always describe the part not yet
   				// copied.
   				while(ReadSize >= PI_MAX_DOC_READ_SIZE)
   		      {
   		      	// A new buffer is allocated on each pass. This allocation sits outside the try
   		      	// below, so an OutOfMemoryError here reaches the outer Error handler with code
   		      	// -1000, not the -6018 handler.
   		      	byte outData[] = new byte[PI_MAX_DOC_READ_SIZE];
   		      	// The offset and size on the shared file struct must be set before every ReadFile,
   		      	// because the struct holds only one request at a time.
   		      	SMSFile.m_nOffset=DocOffset;
   		      	SMSFile.m_nSize=PI_MAX_DOC_READ_SIZE;
   		      	
   		      	try{
   		      	if(CImageServer.DebugLog.isDebugEnabled())
										    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
   	     		// A zero status means outData was filled; any other value is the SMS error code,
   	     		// and m_errStr holds the error text.
   	     		SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
   	     
   		      	if(SMSStat != 0)
   		      	{
   		      		if(CImageServer.DebugLog.isDebugEnabled())
										    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
   		      		// The error text is taken from the requester before it is disconnected, and
   		      		// the SMS status is thrown unchanged as the exception code.
   		      		String mess = new String(hRemoteSMS.m_errStr);
   			    		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
   																							    			
   			    		CPISGeneral.ErrorLog_MT(1,SMSStat, (OrgAppName+"/ReadFile"), mess,false,null);
   							try { fwriteStream.close(); } catch( IOException exp) {}
   			    		message = OrgAppName+" : "+mess;
   					throw new JPISException(SMSStat,message);
   				}
   				else
   				{
						if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
   				}
   			 }catch(OutOfMemoryError ISExcep)
           {
           	    	// Handles an OutOfMemoryError raised during ReadFile; it is mapped to -6018
           	    	// after disconnecting and closing the file.
           	    	if(CImageServer.DebugLog.isDebugEnabled())
										    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
   					 CPISGeneral.ErrorLog_MT(3,-6018,OrgAppName,"Not enough memory available while reading doc from RemoteSite",false,null,ISExcep);
   					 try	
   					 {
   					  	if(fwriteStream != null)
   					  		fwriteStream.close(); 
   					  }catch(IOException e){}
			         	 message = OrgAppName+" : Not enough memory available while reading doc from RemoteSite";
    									throw new JPISException(-6018,message);
           }
   		    	try
   		    	{
   		    		  // The whole buffer is written; its length is always PI_MAX_DOC_READ_SIZE on
   		    		  // this path.
   		    		  fwriteStream.write(outData, 0, Array.getLength(outData));
                fwriteStream.flush();
                // With DocOffset 0 and ReadSize 1500000, the first pass leaves DocOffset at 634880
                // and ReadSize at 865120.
                DocOffset      += PI_MAX_DOC_READ_SIZE;
   		    		  ReadSize       -= PI_MAX_DOC_READ_SIZE;
   		    	}catch (IOException ISExcep)
   		    	{   		    		
   			    		// A failed local write is reported as -6012 after disconnecting and
   			    		// closing the stream.
   			    		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
   			    	CPISGeneral.ErrorLog_MT(4,-6012,OrgAppName,"Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage(),false,null,ISExcep);
                try { fwriteStream.close(); } catch( IOException e1) {}
   			    		message = OrgAppName+" : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
   					throw new JPISException(-6012,message);                             
           }catch(OutOfMemoryError ISExcep)
   			    {
   			    		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
   			    	CPISGeneral.ErrorLog_MT(3,-6018,OrgAppName,"Not enough memory available while preparing doc on local disk",false,null,ISExcep);
   			    	try { fwriteStream.close(); } catch( IOException e1) {}
   			    		message = OrgAppName+" : Not enough memory available while preparing doc on local disk";
   					throw new JPISException(-6018,message); 
   		    	}
   				}
   				/* if there is still something left to be read*/
   			time5=System.currentTimeMillis(); 	
   				if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile last chunck:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
   				// Reads the remainder left by the loop. If ReadSize was an exact multiple of the
   				// chunk size, it is now 0 and this block is skipped.
   				if(ReadSize>0 && ReadSize<PI_MAX_DOC_READ_SIZE)
   				{
   					// Sized exactly to the remainder, so the write below covers only the bytes
   					// that were requested. Like the loop buffer, it is allocated outside the try.
   					byte outData[]  = new byte[ReadSize];
									
									SMSFile.m_nOffset=DocOffset;
									SMSFile.m_nSize=ReadSize;
									try{

									// Uses the same status convention as the chunk reads: zero
									// means success.
									SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
			
				 				if(SMSStat != 0)
				 				{
				 					if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed lastchunck:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
				 					String mess = new String(hRemoteSMS.m_errStr);
									ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				 																							
	  				    		CPISGeneral.ErrorLog_MT(1,SMSStat,OrgAppName+"/ReadFile",mess,false,null);
	  				    		// This close is not wrapped, so an IOException it throws goes to
	  				    		// the IOException handler below and is reported as a failure while
	  				    		// closing the file.
	  				    		fwriteStream.close();
	  				    		message = OrgAppName+" :" + mess;
	  						throw new JPISException(SMSStat,message);
				 				}
				 				else{
				 					if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile lastchunck:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
				 				}
				 			}catch(OutOfMemoryError ISExcep)
				           {		if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile lastchunck:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
					         	 ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					         	 CPISGeneral.ErrorLog_MT(3,-6018,OrgAppName,"Not enough memory available while reading last chunk from SMS",false,null,ISExcep);
					         	 try { fwriteStream.close(); } catch(IOException  exp) {}
					         	 message = OrgAppName+" : Not enough memory available while reading last chunk from SMS";
	    									throw new JPISException(-6018,message);
				         }catch(IOException e)
				   										                 {		if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = IOException in ReadFile lastchunck:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
                                  		// Reached when an IOException is thrown inside the tail
                                  		// read block, including from the close in the failure
                                  		// branch above; it maps to -6012.
                                  		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
         			    CPISGeneral.ErrorLog_MT(4,-6012,OrgAppName,"Exception occured while closing the file "+FileName+" "+e.getMessage(),false,null,e);
         			     try { fwriteStream.close(); } catch( IOException e1) {}
         			   message = OrgAppName+" : Exception occured while closing the file "+FileName+" "+e.getMessage();
	    							 throw new JPISException(-6012,message);	                   		
	                   }   
				 				/* write the doc that has been read into the local file */
				 				try 
				 				{ 
				 					// Writes the tail; its length equals the remaining ReadSize.
				 					fwriteStream.write(outData, 0, Array.getLength(outData));   		      		
				 				  fwriteStream.flush();
				 				}
				         catch(IOException ISExcep)
				   			   {
				   			    		// Write failures on the tail are handled the same way as
				   			    		// failures on full chunks.
				   			    		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				   			    		CPISGeneral.ErrorLog_MT(4,-6012,OrgAppName,"Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage(),false,null,ISExcep);
	                    		try { fwriteStream.close(); } catch( IOException exptn ) {}
	                    		message = OrgAppName+" : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
					    		throw new JPISException(-6012,message);   
				   				}catch(OutOfMemoryError ISExcep)
				   				{
				   					 ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				   					 CPISGeneral.ErrorLog_MT(3,-6018,OrgAppName,"Not enough memory available while preparing doc on local disk",false,null,ISExcep);
				   					 try { fwriteStream.close(); } catch( IOException e1) {}
					    				message = OrgAppName+" : Not enough memory available while preparing doc on local disk";
					    				throw new JPISException(-6018,message); 
				   				}
   				}/*end of if*/
   		// Marks the end of the data transfer; the close and the disconnect that follow fall into
   		// the last timed phase.
   		time6=System.currentTimeMillis();
   		if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISDisconnectFromRemoteSMS_MT:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
   				/* closing the file*/
   			 	try { fwriteStream.close(); } catch (IOException e) {}
   				/* disconnecting from the SMS*/
           ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
           // Taken after the disconnect, so the last interval and the total include the SMS
           // teardown.
           endtime=System.currentTimeMillis();
           // Timing is logged only when ISPACKTIMELOG is set and goes through the error log with
           // level 0 and code 0.
           if(CImageServer.ISPACKTIMELOG)
   			{
				// DocOffset here has been advanced only by full chunks. Starting from 0 with
				// ReadSize 1500000, it prints 1269760. Six tab-separated phase durations follow,
				// then the total.
				String TimeMessage="Time taken for DocOffset: "+ 
											DocOffset + " and VolBlockId: " +
											RemoteVolBlockId + " in " + 
           OrgAppName+"\t\t"
  												+ (time2-time1) + "\t"
  												+ (time3-time2) + "\t"
  												+ (time4-time3) + "\t"
  												+ (time5-time4) + "\t"
  												+ (time6-time5) + "\t" 												
  												+ (endtime-time6) + "\t" 
  												+ "Total Time :: " + (endtime-time1) ;
  				CPISGeneral.ErrorLog_MT(0,0,OrgAppName, TimeMessage,false,null);
   			}
   			if(CImageServer.DebugLog.isDebugEnabled())
				 				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before returning from ISGetRemoteDocInFile_MT:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
   		}catch(Exception e)
   		{
			// Any Exception that reaches this point is reported with the fixed code -1000 and the
			// original message.
			int JtsCode=-1000;		
   			CPISGeneral.ErrorLog_MT(JtsCode,JtsCode,OrgAppName+"/Exception",e.getMessage(),false,null,e);
   			message = OrgAppName+"/Exception : "+e.getMessage();
   			// hRemoteSMS is assigned before the try, so this check always passes and a disconnect
   			// is always attempted.
   			if(hRemoteSMS != null)
   			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);	
   			throw new JPISException(JtsCode,message); 							
   		}catch(Error er)
   		{
   				// Errors not handled earlier, such as an OutOfMemoryError from a buffer
   				// allocation, are also turned into a JPISException with code -1000.
   				int JtsCode=-1000;		
   				CPISGeneral.ErrorLog_MT(JtsCode,JtsCode,OrgAppName+"/Error",er.getMessage(),false,null,er); 
   				message = OrgAppName+"/Error : "+er.getMessage();
   			if(hRemoteSMS != null)
   				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);				    			
   				throw new JPISException(JtsCode,message);
   		}
   }


	//Gets doc from remote SMS site and puts it in local file.
	protected static void ISGetRemoteDocInFile_MT(JPISIsIndex IsIndex,short RemoteSiteId, String RemoteSiteAdd, short RemotePortId,int RemoteVolBlockId,
			      String RemoteVolBlockPath,int ReadSize,int DocOffset, String FileName, short OldVolumeId,short DiskId, String Version,String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr)throws JPISException
	{
			
			// These mark phase boundaries, and the time log prints their differences. For the SMS
			// branch the phases are name building, file setup and connect, full-chunk reads, the
			// tail read, and close/disconnect. In the S3/HCP branch, time3 follows the client
			// lookup, time4 the object fetch, time5 the file open and time6 the copy. Any phase
			// not reached stays 0.
			long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
			time1=System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
	       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After entering ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
			// Created before the try so both outer catch blocks can pass it to
			// ISDisconnectFromRemoteSMS_MT; a connection is only opened on it in the SMS branch.
			CSMSRqstr		hRemoteSMS=new CSMSRqstr();
			// Shared by both branches: the SMS branch closes it by hand on every exit, while the
			// S3/HCP branch closes it in its finally block.
			FileOutputStream fwriteStream=null;
			String message = null;

			try
			{
				// BuildImageFileName fills ImgFileName.value; a false return ends the call with
				// -6001 before any connection or local file exists.
				JPDBString ImgFileName = new JPDBString();
				//Build file name for the SMS Site.
				if(CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, RemoteVolBlockId,RemoteSiteId, OldVolumeId, DiskId, Version, ImgFileName) == false)
				{
					CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT",
							"Conversion failed while building Image File name", false, null);
					message = "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
					throw new JPISException(-6001, message);
				}
				//Get the Sms label and it's file path.
				JPDBString SMSLabel = new JPDBString();
				JPDBString SMSFilePath = new JPDBString();
				// ProcessSMSPath splits RemoteVolBlockPath into a label and a directory path,
				// returned through the two JPDBString holders. A nonzero status also yields -6001,
				// so the two early failures differ only in their messages.
				int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath, SMSLabel, SMSFilePath);
				if(Stat != 0)
				{
					CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT",
							"Invalid SMS label length", false, null);
					message = "ISGetRemoteDocInFile_MT : Invalid SMS label length";
					throw new JPISException(-6001, message);
				}
				time2=System.currentTimeMillis();
				// The image name is appended straight onto the directory part, so
				// SMSFilePath.value now names the whole stored file; both branches below rely on
				// this combined value.
				SMSFilePath.value=SMSFilePath.value.concat(ImgFileName.value);

				
				// SMS types 2 (Amazon S3) and 3 (HCP) are read through their own clients.
				if(SMSType != 2 && SMSType != 3)
				{
					// Every SMSType other than 2 and 3 takes this path. The file struct gets the
					// combined path, the label and the open-mode value passed to
					// SetFileAttributes.
					CSMSFileStruct	SMSFile=new CSMSFileStruct();

					//FileRead operation needs to specify path of SMS file.
					
					SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);
					
					time3=System.currentTimeMillis();
					//For reading a file when it is archived at some remote SMS site connection has to be established.
					if(CImageServer.DebugLog.isDebugEnabled())
			       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
					// ReadFile needs an open connection, so from here on every failure path in
					// this branch calls ISDisconnectFromRemoteSMS_MT before throwing.
					ISConnectToRemoteSMS_MT(hRemoteSMS,RemoteSiteAdd,RemotePortId,false,null);
					//Open stream for file to write the object.
					try
					{
						// The local file is created, or truncated if it exists, only after
						// connecting. FileOutputStream signals failure with FileNotFoundException,
						// an IOException, which is reported as -6012 with the trimmed file name.
						fwriteStream = new FileOutputStream(FileName);
					}
					catch(IOException e)
					{
						CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", 
								"Exception occured while creating the file : "+FileName.trim()+" "+ e.getMessage(),false,null,e);
						message = "ISGetRemoteDocInFile_MT : Exception occured while creating the file : "+FileName.trim()+" "+e.getMessage();
						throw new JPISException(-6012,message);
					}
					time4=System.currentTimeMillis();
					//Read doc (634880 bytes at a time) from the remote site in the local file.
					if(CImageServer.DebugLog.isDebugEnabled())
			       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
	
					// Reads whole chunks while at least 634880 bytes remain. With ReadSize
					// 1,500,000 and DocOffset 0, two passes read offsets 0 and 634880, leaving
					// ReadSize 230,240 and DocOffset 1,269,760 for the tail block below.
					while(ReadSize >= SMSMaxReadSize)
					{
						// A fresh buffer is made on each pass; because it is allocated outside the
						// try below, an OutOfMemoryError here goes to the outer catch(Error)
						// instead of the -6018 handler.
						byte[] outData = new byte[SMSMaxReadSize];
						// The struct's offset and size tell ReadFile which byte range to fetch;
						// both are set again each pass because DocOffset moves forward.
						SMSFile.m_nOffset=DocOffset;
						SMSFile.m_nSize=SMSMaxReadSize;
						try
						{
							
							if(CImageServer.DebugLog.isDebugEnabled())
					       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							// A nonzero status is the requester's failure code. Its m_errStr text
							// is captured before disconnecting, and the status itself becomes the
							// JPISException code.
							int SMSStat=hRemoteSMS.ReadFile(SMSFile, outData);
							if(SMSStat !=0)
							{
								if(CImageServer.DebugLog.isDebugEnabled())
						       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
								String mess = new String(hRemoteSMS.m_errStr);
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
								CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess,false,null);
								try
								{
									fwriteStream.close();
								}
								catch(IOException ios){}
								message = "ISGetRemoteDocInFile_MT : "+ mess;
								throw new JPISException(SMSStat,message);
							}
							else
							{
								if(CImageServer.DebugLog.isDebugEnabled())
						       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");

							}
						}
						catch (java.lang.OutOfMemoryError ISExcep)
		     			{
							
							if(CImageServer.DebugLog.isDebugEnabled())
					       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", 
									"Not enough memory available while reading doc from RemoteSite",false,null,ISExcep);
							try
							{
								if(fwriteStream!=null)
									fwriteStream.close();
							}
							catch(IOException ise){}
							message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
							throw new JPISException(-6018, message);
						}
						try
						{
							// The whole 634880-byte buffer is written, as no byte count comes back
							// from ReadFile. DocOffset and ReadSize advance only after the write
							// and flush succeed.
							fwriteStream.write(outData, 0, Array.getLength(outData));
							fwriteStream.flush();
							DocOffset=DocOffset+SMSMaxReadSize;
							ReadSize=ReadSize-SMSMaxReadSize;						
						}
						catch(java.io.IOException ISExcep)
						{
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", 
									"Exception occured while writing to the file : "+FileName.trim()+" "+ ISExcep.getMessage(),false,null,ISExcep);
							try
							{
								fwriteStream.close();
							}
							catch(IOException ios){}
							message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
							throw new JPISException(-6012,message);
						}
						catch (OutOfMemoryError ISExcep)
		     			{
							
							// Running out of memory while writing is also reported as -6018; only
							// the message separates it from the read-side case above.
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", 
									"Not enough memory available while preparing doc on local disk",false,null,ISExcep);
							try
							{
								fwriteStream.close();
							}
							catch(IOException ise){}
							message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
							throw new JPISException(-6018, message);
						}

					}
					time5=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled())
			       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile last chunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
					// Reads the remainder when 0 < ReadSize < 634880. An exact multiple such as
					// 1,269,760 ends the loop at 0 and skips this block; a ReadSize of 0 or less
					// from the start leaves an empty local file.
					if(ReadSize >0  && ReadSize < SMSMaxReadSize)
					{
						// The buffer is sized to the exact remainder, 230,240 bytes in the example
						// above, so the final write adds just those bytes.
						byte []outData = new byte[ReadSize];
						SMSFile.m_nOffset=DocOffset;
						SMSFile.m_nSize=ReadSize;
						try
						{
							int SMSStat=hRemoteSMS.ReadFile(SMSFile, outData);
							if(SMSStat !=0)
							{
								if(CImageServer.DebugLog.isDebugEnabled())
						       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
	
								String mess = new String(hRemoteSMS.m_errStr);
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
								CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess,false,null);
								// This close has no try of its own. An IOException from it is
								// caught by the IOException handler below, which logs it as a
								// close failure with -6012.
								fwriteStream.close();
								message = "ISGetRemoteDocInFile_MT :"+ mess;
								throw new JPISException(SMSStat, message);
							}
							else
							{
								if(CImageServer.DebugLog.isDebugEnabled())
						       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
	
							}
						}
						catch (java.lang.OutOfMemoryError ISExcep)
		     			{
							
							if(CImageServer.DebugLog.isDebugEnabled())
					       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", 
									"Not enough memory available while reading last chunk from SMS",false,null,ISExcep);
							try
							{
								fwriteStream.close();
							}
							catch(IOException exp){}
							message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
							throw new JPISException(-6018, message);
						}
						catch(IOException e)
						{
							
							if(CImageServer.DebugLog.isDebugEnabled())
					       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = IOException in ReadFile lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", 
									"Exception occured while closing the file "+FileName+" "+ e.getMessage(),false,null,e);
							try
							{
								fwriteStream.close();
							}
							catch(IOException expt){}
							message = "ISGetRemoteDocInFile_MT : Exception occured while closing the file "+FileName+" "+ e.getMessage();
							throw new JPISException(-6012,message);
						}
	
						try
						{
							// The tail chunk is written and flushed the same way as full chunks,
							// with the same -6012 and -6018 handling.
							fwriteStream.write(outData, 0, Array.getLength(outData));
							fwriteStream.flush();
						}
						catch(java.io.IOException ISExcep)
						{
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", 
									"Exception occured while writing to the file : "+FileName.trim()+" "+ ISExcep.getMessage(),false,null,ISExcep);
							try
							{
								fwriteStream.close();
							}
							catch(IOException exptn){}
							message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
							throw new JPISException(-6012,message);
						}
						catch (OutOfMemoryError ISExcep)
		     			{
							
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", 
									"Not enough memory available while preparing doc on local disk",false,null,ISExcep);
							try
							{
								fwriteStream.close();
							}
							catch(IOException ise){}
							message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
							throw new JPISException(-6018, message);
						}
					}
					time6=System.currentTimeMillis();
					
					if(CImageServer.DebugLog.isDebugEnabled())
			       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISDisconnectFromRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
					try
					{
						// On success the file is closed before disconnecting; a close failure is
						// ignored here, so the caller still sees success.
						fwriteStream.close();
					}
					catch(IOException ise){}
					//Disconnect from server.
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					
					endtime=System.currentTimeMillis();
					// DocOffset has already been advanced by the loop, so the log shows the offset
					// of the last full chunk's end. Starting at 0 with 1,500,000 bytes, it reports
					// 1,269,760.
					if(CImageServer.ISPACKTIMELOG)
					{
						String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId+
												" in ISGetRemoteDocInFile_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)
																		+"\t"+(time6-time5)+"\t"+(endtime -time6)+"\tTotal Time :: "+(endtime -time1);
						CPISGeneral.ErrorLog_MT(0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
					}
					if(CImageServer.DebugLog.isDebugEnabled())
			       		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before returning from ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
				}
				else 
				{
					// ---------------------------------------------------
					// Steps for the code below :
					// ---------------------------------------------------
					// 1) Split SMSLabel into the S3 bucket / HCP namespace and the folder, and build the file name.
					// 2) Get AmazonS3 object/HCP Client object from CImageServer.
					// 3) AmazonS3 : Fetch object from Amazon S3 using files key and folder path, after fetching S3Object, get an InputStream from it, which is used to 
					//    read from a stream of bytes. 
					//    HCP : Fetch object from HCP using the namespace and file name, after fetching HCPobject, get an InputStream from it, which is used to 
					//    read from a stream of bytes.
					// 4) Open stream for file to write the object.
					// 5) Read up to 634880 bytes at a time from the stream and write into the fileStream
					// 6) Close the stream and file
					//------------------------------------------------------------------------------------------------------------------------------------------------
					
					String smsName = null;					// HCP Namespace or S3 BucketName
					String folderName = null;				// HCP Folder or S3 Folder 
					// Only the first colon splits the label: "bucketA:docs" gives smsName
					// "bucketA" and folder "docs", "a:b:c" gives "a" and "b:c", and a label
					// without a colon gives an empty folder.
					int pos = SMSLabel.value.indexOf(":", 0);
					if (pos == -1)							// SMSLabel does not have folderName
					{
						smsName = SMSLabel.value;
						folderName = "";
					}
					else									// SMSLabel is "name:folder"
					{
						smsName = SMSLabel.value.substring(0, pos);
						folderName = SMSLabel.value.substring(pos+1);
					}
					
					// Built from the cabinet, the combined stored path and the starting offset,
					// joined by underscores, so each offset of the same stored file maps to its
					// own object name.
					String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + DocOffset;		// AmazonS3 ObjectKey or HCP file name
					InputStream instream = null;		// Stream containing the data read from the document.
					// Note : closing this stream releases all system resources associated with it.
		
					try 
					{
						if (SMSType == 2)		// Get the Amazon S3 client 
						{
							// The S3 client comes from CImageServer, looked up by cabinet and site
							// with the JtsImgSrvr passed in; this method does not create it.
							AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, RemoteSiteId, JtsIsrvr);
							// The object is then requested from bucket smsName under key
							// folderName + "/" + strFileName, so an empty folder gives a key that
							// begins with "/".
							time3=System.currentTimeMillis();
						
							// Getting the document object from Amazon S3 
							S3Object object = objS3.getObject(smsName, (folderName + "/" + strFileName)); // S3Object
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							instream = object.getObjectContent(); // Stream containing the data read from the document.
						}
						else				// HCP
						{
							// HCP is addressed by namespace and strFileName only; the folder part
							// of the label is not used on this path.
							HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, RemoteSiteId, JtsIsrvr);
							time3=System.currentTimeMillis();
						
							// Getting the document object from HCP 
							HCPObject object = hcpClient.getObject(smsName, strFileName);
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							instream = object.getObjectContent(); // Stream containing the data read from the document.
						}
						
						// The local file is opened only after the object has been fetched, so a
						// failed fetch leaves no new or truncated local file.
						time4=System.currentTimeMillis();
						
						//Opens stream for writing document into the file. fwriteStream is filestream.
						fwriteStream = new FileOutputStream(FileName); 
						
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before reading from Amazon S3 or HCP stream:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						time5=System.currentTimeMillis();
						
						// ----------------------------------------------------------------------------------------------------------
						// Read the document of size(ReadSize) from InputStream(instream) into a local file in chunks(chkSize).
						// chkSize is 634880, or the remaining byte count once fewer bytes than that are left.
						// -----------------------------------------------------------------------------------------------------------
						int BytesToBeRead = ReadSize; 
						// chkSize only shrinks, and it shrinks once fewer than 634880 bytes
						// remain. Until then each read asks for a full buffer.
						int chkSize = SMSMaxReadSize;
						int bytesRead = 0;
						
						byte[] outData;
						// The buffer holds min(ReadSize, 634880) bytes. With ReadSize 0 it is
						// empty, the loop is skipped and an empty file is written. A negative
						// ReadSize throws NegativeArraySizeException, which reaches the outer
						// catch.
						if(ReadSize < SMSMaxReadSize)	
							outData = new byte[ReadSize]; 
						else 
							outData = new byte[SMSMaxReadSize];

						// A read may return fewer bytes than requested, so the loop runs until the
						// total is reached. With ReadSize 700,000, a first read of 400,000 leaves
						// 300,000, and the next read asks for exactly 300,000.
						while ( BytesToBeRead > 0 ) 
						{
							// Determine how many bytes to copy in an iteration
							if ( SMSMaxReadSize > BytesToBeRead )
								chkSize = BytesToBeRead;
							
							// Read no of bytes specified by chkSize into the byte array outData from InputStream instream,starting at 
							// offset 0 in the byte array.
							int actualBytesReadFromTheFile = 0;
							// Each read fills from index 0 because the previous chunk has already
							// been written to the file.
							actualBytesReadFromTheFile = instream.read(outData,0, chkSize);
							
							// If return value is -1, end of file is encountered.
							if( actualBytesReadFromTheFile == -1 ) 
							{
								// End of stream before ReadSize bytes means the object is shorter
								// than expected; this is logged and thrown as -6012.
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, 
										"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " Read not completed : " , false, null, null);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Read not completed : ";
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+" :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								throw new JPISException(-6012, message);                        
							} 
							
							// If return value is 0, no bytes were read from input stream
							if( actualBytesReadFromTheFile == 0 ) 
							{
								// A zero-byte read is logged and the loop goes round again with
								// the same counts; nothing is written or counted.
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
										"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " File Read returned 0 bytes : " , false, null, null);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : File Read returned 0 bytes : ";
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+" :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								continue;
							}         
							
							//write the chunk of data read from the file to fwriteStream (the filestream).
							fwriteStream.write(outData,0,actualBytesReadFromTheFile);
							// BytesToBeRead and bytesRead move together, so their sum stays equal
							// to ReadSize throughout the loop.
							BytesToBeRead -= actualBytesReadFromTheFile;
							bytesRead += actualBytesReadFromTheFile;
						}
						
						// Checks that the bytes copied equal ReadSize before the file is flushed.
						// On a mismatch, the code from getSMSTypeErrorCode is thrown.
						if(bytesRead != ReadSize)
						{
							CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
									"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " Read not completed : " , false, null, null);
							message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Read not completed : ";
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+" :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							throw new JPISException(getSMSTypeErrorCode(SMSType), message);
						}
						
						// The filestream is only flushed here; it is closed in the finally block below.
						fwriteStream.flush();		
						
						// time6 closes the copy phase; the remaining time up to endtime is
						// measured in the finally block.
						time6=System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After reading from Amazon S3 or HCP stream:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
					}
					catch (FileNotFoundException e) 
					{
						// This is raised by FileOutputStream when the local file can't be created.
						// It is logged with -6004 and thrown with the SMS-type code, and it must
						// stay ahead of the IOException catch because it is a subclass.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004,
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP" , "Exception occurred while fetching document from Amazon S3 or HCP : "
								+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Exception occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(getSMSTypeErrorCode(SMSType), message);
					}
					catch (java.io.IOException e) 
					{
						// Covers read, write and flush failures on either stream; logged and
						// thrown with -6012.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP" , " IOException occurred while fetching document from Amazon S3 or HCP : "
								+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : IOException occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(-6012, message);
					}
					catch (OutOfMemoryError e) 
					{
						// Logged with -6018 but thrown with -6012, so callers see the same code as
						// for an I/O failure.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6018, 
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", 
								" OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(-6012, message);
					} 
					catch (AmazonServiceException e) 
					{
						// AmazonServiceException extends AmazonClientException, so it has to be
						// caught first. Both are reported with the code from getSMSTypeErrorCode.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), 
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", 
								" AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(getSMSTypeErrorCode(SMSType), message);
					}
					catch (AmazonClientException e) 
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), 
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", 
								" AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(getSMSTypeErrorCode(SMSType), message);
					}
					catch (HCPException e) 
					{
						// Failures from the HCP client surface here and are reported with the
						// SMS-type code, like the S3 cases.
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), 
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", 
								" HCPException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), false, null, e);
						
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : HCPException occurred while fetching document from Amazon S3 or HCP : "
							+ e.getMessage();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						throw new JPISException(getSMSTypeErrorCode(SMSType), message);
					}
					finally
					{
						// Closing the stream and the file.
						// Both streams are closed here so that they are always closed, on success or failure.
						if(instream != null){
							// Java closes the streams here on every exit. An IOException from
							// either close leaves the finally block, replaces any exception
							// already in flight, and is handled by the outer catch.
							instream.close();}
						if(fwriteStream!=null){
							fwriteStream.close();}
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = before leaving the finally block :\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						//NOTE: This part must happen irrespective of throw or no-throw within the 'try' block.
						endtime=System.currentTimeMillis();
						
						// Because this sits in the finally block, the time log is written on
						// failure as well as success, with unreached phases still 0.
						if(CImageServer.ISPACKTIMELOG)
						{
							String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId+
							" in ISGetRemoteDocInFile_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)
							+"\t"+(time6-time5)+"\t"+(endtime -time6)+"\tTotal Time :: "+(endtime -time1);
						
							CPISGeneral.ErrorLog_MT(0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
						}
						
					}
				}
			}
			catch(Exception e)
			{
				// Any Exception leaving the try is logged and rethrown as a JPISException with
				// -1000 and its message prefixed; the SMS connection is dropped before throwing.
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetRemoteDocInFile_MT/Exception", e.getMessage(),
						false, null, e);
				message = "ISGetRemoteDocInFile_MT/Exception : "+e.getMessage();
				if (hRemoteSMS != null)
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(JtsCode, message);
			}
			catch(Error er)
			{
				// Errors that escape the inner handlers, such as an OutOfMemoryError raised
				// outside them, get the same -1000 treatment and disconnect.
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetRemoteDocInFile_MT/Error", er.getMessage(),
						false, null, er);
				message = "ISGetRemoteDocInFile_MT/Error : "+er.getMessage();
				if (hRemoteSMS != null)
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(JtsCode, message);
			}
		}


    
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
        time1 = System.currentTimeMillis();
        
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
            
            time2 = System.currentTimeMillis();
            
            // Plain concatenation that adds no separator, so the file path is exactly whatever
            // ProcessSMSPath left in SMSFilePath followed by the image file name.
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            
            CSMSFileStruct SMSFile = new CSMSFileStruct();
            // One descriptor is reused for every read: its path, label and the fixed mode value
            // are set once here, and only the offset and size change per chunk.
            SMSFile.SetFileAttributes(SMSFilePath.value,
                SMSLabel.value, 196610);
            
            
            time3 = System.currentTimeMillis();
            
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
            
            time4 = System.currentTimeMillis();
            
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
            while (ReadSize >= SMSMaxReadSize) {
                // A fresh buffer is allocated for each chunk. Example: ReadSize 1500000 gives two
                // passes reading 634880 bytes each, at DocOffset and DocOffset+634880, which
                // leaves 230240 bytes for the tail block below.
                byte[] outData = new byte[SMSMaxReadSize];  
                // The shared descriptor is repositioned before every read, so each ReadFile call
                // fetches the next consecutive slice of the document.
                SMSFile.m_nOffset = DocOffset;
                SMSFile.m_nSize = SMSMaxReadSize;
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
                    DocOffset += SMSMaxReadSize;
                    ReadSize -= SMSMaxReadSize;
                    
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
            time5 = System.currentTimeMillis();
            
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
            if((ReadSize > 0) && (ReadSize < SMSMaxReadSize)){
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
            time6 = System.currentTimeMillis();
            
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
            
            endtime = System.currentTimeMillis();
            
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



	/**
	 * Writes exactly ReadSize bytes of the stored image to fwriteStream, or throws. fwriteStream
	 * is flushed after every chunk but never closed here, so the caller keeps ownership of it.
	 * IsIndex must be non-null because its volume id is always read to build the file name.
	 * RemoteSiteAdd and RemotePortId are used only on the SMS path. CabinetName, RemoteSiteId and
	 * JtsIsrvr are passed on to obtain the cloud client, and CabinetName and DocOffset also form
	 * the object key. A ReadSize of zero writes nothing, and on the SMS path it still connects and
	 * disconnects.
	 */
	protected static void ISGetRemoteDocInFile_MT (JPISIsIndex IsIndex,short RemoteSiteId,String RemoteSiteAdd,short RemotePortId,int RemoteVolBlockId,String RemoteVolBlockPath,int ReadSize,int DocOffset,OutputStream fwriteStream,short OldVolumeId,short DiskId,String Version,String CabinetName,short SMSType,JtsImgSrvr JtsIsrvr) throws JPISException{
		
		long time1=0; // Time of entering the function
		long time2=0; // Time after building the Image file name
		long time3=0; // Time before connecting to the remote SMS, or after fetching the Amazon S3 or HCP client
		long time4=0; // Time after connecting to the remote SMS, or after fetching the Amazon S3 or HCP object
		long time5=0; // Time after reading the full chunks, or before reading the Amazon S3 or HCP stream
		long time6=0; // Time after reading the last chunk, or after reading the Amazon S3 or HCP stream
		long time7=0;
		long time8=0;
		long endtime=0; // Time before leaving
		
		time1=System.currentTimeMillis();
		if (CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After entering ISGetRemoteDocInFile_MT:\r\n\t" + 
										"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
										"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
										"<SiteId>" + RemoteSiteId + "</SiteId> " +
										"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		}

		// Get the remote SMS Connection handler
		CSMSRqstr      hRemoteSMS  = new CSMSRqstr ();
		// Holds the text of the exception about to be thrown; each error branch logs the same text
		// first.
		String message = null;
	

		try
		{   // building doc file name with respect to old and new version
			// BuildImageFileName fills this holder's value with a name derived from the volume,
			// block, site, old volume, disk and version. A false return stops the method with
			// -6001 before any storage is touched.
			JPDBString ImgFileName = new JPDBString();
				
			if(!CPISGeneral.BuildImageFileName (IsIndex.m_sVolumeId,RemoteVolBlockId,RemoteSiteId, OldVolumeId, DiskId,Version, ImgFileName))
			{
				// Conversion failed while building Image File name.
				CPISGeneral.ErrorLog_MT (3, -6001,"ISGetRemoteDocInFile_MT", "Conversion failed while building Image File name", false, null);
	
				message = "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001, message);
				
			}// if(!BuildImageFileName
			

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();

			// ProcessSMSPath splits RemoteVolBlockPath into a label and a file path prefix through
			// the two holders. Any non-zero status is reported as code -6001 with an invalid-label
			// message.
			int Stat = CPISGeneral.ProcessSMSPath (RemoteVolBlockPath, SMSLabel, SMSFilePath);//Label and Path strings
			if (Stat != 0)
			{
				CPISGeneral.ErrorLog_MT (3, -6001,"ISGetRemoteDocInFile_MT", "Invalid SMS label length", false, null);
	
				message = "ISGetRemoteDocInFile_MT : Invalid SMS label length";
				throw new JPISException(-6001, message);
			}
				time2=System.currentTimeMillis(); //Time after building Image file name

			// The full path is the prefix from ProcessSMSPath followed by the image file name. It
			// is the file read on the SMS path and the middle part of the cloud object key.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			
			// SMS types 2 and 3 are fetched from Amazon S3 and HCP respectively
			if(SMSType==2 || SMSType==3){
						    
			    	int pos=-1;
			    	String smsName= null;
			    	String folderName = null;
			    	
			    	// A folder may follow the first colon in the label. "store:docs" gives smsName
			    	// "store" and folderName "docs", while a label with no colon is used whole
			    	// with an empty folder. Only the S3 key uses the folder; the HCP branch
			    	// ignores it.
			    	pos=SMSLabel.value.indexOf(":",0);
			    	if (pos!=-1){
			    		
			    		smsName=(SMSLabel.value).substring(0, pos);
			    		folderName=(SMSLabel.value).substring(pos+1);
			    	}
			    	
			    	else{                                    //if folder name is not present
			    		smsName=SMSLabel.value;
			    		folderName="";
			    	}
			    	// The key embeds the cabinet, the file path and the document offset, so the
			    	// object is read from its start rather than positioned at DocOffset. For
			    	// example, cabinet "cab", path "p/img1" and offset 4096 give
			    	// "cab_p/img1_4096".
			    	String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + DocOffset ;
			   
			    	InputStream instream = null;
			    	
			    	// Every failure inside this block is mapped to a logged JPISException, and the
			    	// finally below closes the object stream on both success and failure.
			    	try{
			    		
			    		if(SMSType==2){
			    			
			    			AmazonS3 objS3=null;
					    	// The S3 client is requested from CImageServer on every call, keyed by
					    	// cabinet and site.
					    	objS3=CImageServer.JPISGetAS3Object(CabinetName,RemoteSiteId,JtsIsrvr);
					    	  
					    	time3=System.currentTimeMillis(); //Time after fetching the Amazon S3 client
					    	
					    	if (CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "After fetching Amazon S3 or HCP object:" + "\r\n\t" + 
															"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
															"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
															"<SiteId>" + RemoteSiteId + "</SiteId> " +
															"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
							}

					    	// The separator is always added, so "store:docs" yields key
					    	// "docs/cab_p/img1_4096" in bucket "store", and an empty folder yields
					    	// a key starting with "/".
					    	S3Object object = objS3.getObject(smsName, folderName +"/"+ strFileName);
					    	
					    	time4=System.currentTimeMillis(); // Time after fetching the Amazon S3 object
					    	
					    	// The content stream is owned by this method from here on and is
					    	// closed in the finally block.
					    	instream = object.getObjectContent();
					    	  
			    		}
			    		else{
			    	
			    			HCPClient hcpClient = null;
			    			hcpClient = CImageServer.JPISGetHCPClient(CabinetName,RemoteSiteId, JtsIsrvr);
			    			
			    			time3=System.currentTimeMillis(); //Time after fetching the HCP client
					    	
					    	if (CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "After fetching Amazon S3 or HCP object:" + "\r\n\t" + 
															"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
															"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
															"<SiteId>" + RemoteSiteId + "</SiteId> " +
															"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
							}
			    			
			    			// Unlike the S3 branch, the key here is strFileName alone, looked up
			    			// under smsName.
			    			HCPObject object = hcpClient.getObject(smsName, strFileName);
			    			
			    			time4=System.currentTimeMillis(); // Time after fetching the HCP object
					    	
					    	instream = object.getObjectContent();
			    		}
				    	
						if (CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "before reading from Amazon S3 or HCP stream:" + "\r\n\t" + 
														"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
														"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
														"<SiteId>" + RemoteSiteId + "</SiteId> " +
														"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}

						time5=System.currentTimeMillis(); //Time before reading from the Amazon S3 or HCP stream
						
						// BytesToBeRead counts down what is still owed, and bytesRead counts up
						// what has been written. chkSize caps each single read at 634880 bytes.
						int BytesToBeRead=ReadSize;
						int chkSize=SMSMaxReadSize;
						int bytesRead=0;
						
						byte[] outData;
						
						// The buffer is sized to the smaller of ReadSize and 634880 and reused for
						// every read, so a 100-byte document allocates 100 bytes and a 5 MB one
						// allocates 634880. A negative ReadSize makes this allocation throw a
						// runtime exception that none of the inner catches handle, so it ends in
						// the outer handler with code -1000.
						if(ReadSize<SMSMaxReadSize)
							      outData = new byte[ReadSize];
						         
						else  
							      outData = new byte[SMSMaxReadSize];
						
						while(BytesToBeRead>0){
					           
							// chkSize only ever shrinks, down to the remaining count, so no read
							// asks for more than is owed. With ReadSize 1,000,000 the reads
							// request 634880 bytes and then at most 365120.
							if(SMSMaxReadSize>BytesToBeRead)
						    	      chkSize=BytesToBeRead;
							
							int actualBytesReadFromTheFile=0;
							// A stream read may return fewer bytes than requested; the loop
							// subtracts whatever arrived and reads again.
							actualBytesReadFromTheFile = instream.read(outData, 0, chkSize);
							
							// End of stream before ReadSize bytes arrived means the object holds
							// fewer bytes than ReadSize. This is logged under the type-specific
							// code but thrown as -6012.
							if(actualBytesReadFromTheFile==-1){
								CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " Read not completed : ", false, null, null);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Read not completed : ";
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
																"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
																"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
																"<SiteId>" + RemoteSiteId + "</SiteId> " +
																"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
								}
								throw new JPISException (-6012, message);
							}
							
							// A zero-byte read is logged, and the loop repeats without changing
							// BytesToBeRead, so the same request is issued again.
							if(actualBytesReadFromTheFile==0){
								CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " File Read returned 0 bytes : ", false, null, null);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : File Read returned 0 bytes : ";
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
																"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
																"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
																"<SiteId>" + RemoteSiteId + "</SiteId> " +
																"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
								}
								continue;								
								
							}
							
							// Only the bytes actually received are written, and the flush pushes
							// each piece out before the next read.
							fwriteStream.write( outData,0,actualBytesReadFromTheFile);
							fwriteStream.flush();
							
							BytesToBeRead=BytesToBeRead-actualBytesReadFromTheFile;
							bytesRead+=actualBytesReadFromTheFile;
						}
				        
						// Confirms that the total written equals ReadSize; this check throws the
						// type-specific code from getSMSTypeErrorCode.
						if(bytesRead!=ReadSize){
							CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " Read not completed : ", false, null, null);
							message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Read not completed : ";
							if (CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
															"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
															"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
															"<SiteId>" + RemoteSiteId + "</SiteId> " +
															"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
							}
							throw new JPISException (getSMSTypeErrorCode(SMSType), message);
						}
						time6=System.currentTimeMillis(); // Time after reading from the Amazon S3 or HCP stream
						if (CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "after reading from Amazon S3 or HCP stream:" + "\r\n\t" + 
														"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
														"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
														"<SiteId>" + RemoteSiteId + "</SiteId> " +
														"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}
					
				     }
		    		catch (FileNotFoundException e){
						// FileNotFoundException is caught before IOException because it is a
						// subclass and would otherwise be unreachable. It is thrown with the
						// type-specific code rather than a fixed one.
						CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6004,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", "Exception occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);			

						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : Exception occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
						if (CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
														"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
														"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
														"<SiteId>" + RemoteSiteId + "</SiteId> " +
														"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}
						throw new JPISException (getSMSTypeErrorCode(SMSType), message);
					}
					catch (IOException e) {
						// Any other I/O failure, whether reading the object stream or writing to
						// fwriteStream, ends here and is thrown as -6012.
						CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " IOException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : IOException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
						if (CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
														"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
														"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
														"<SiteId>" + RemoteSiteId + "</SiteId> " +
														"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}
						throw new JPISException (-6012, message);
					}
					catch (OutOfMemoryError e){
						// Logged with -6018 and thrown with -6012, so callers see the same code as
						// for an I/O failure.
						CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6018,"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
						message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
						if (CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
														"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
														"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
														"<SiteId>" + RemoteSiteId + "</SiteId> " +
														"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}
						throw new JPISException (-6012, message);
					}
				    catch (AmazonServiceException e) {
							// AmazonServiceException must precede AmazonClientException because in
							// the AWS SDK it extends that class. Both use the type-specific code
							// for the log entry and for the thrown exception.
							CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
							message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
							if (CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
															"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
															"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
															"<SiteId>" + RemoteSiteId + "</SiteId> " +
															"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
							}
							throw new JPISException (getSMSTypeErrorCode(SMSType), message);
						}
			    	     catch (AmazonClientException e) {
								CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
																"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
																"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
																"<SiteId>" + RemoteSiteId + "</SiteId> " +
																"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
								}
								throw new JPISException (getSMSTypeErrorCode(SMSType), message);
							}
			    	      catch(HCPException e){
			    	    	 
			    	    	    // Failures raised by the HCP client are reported the same way as
			    	    	    // the S3 ones, under the type-specific code.
			    	    	    CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISGetRemoteDocInFile_MT/Amazon S3 or HCP", " HCPException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
								message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : HCPException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + message + ":\r\n\t" + 
																"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
																"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
																"<SiteId>" + RemoteSiteId + "</SiteId> " +
																"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
								}
								throw new JPISException (getSMSTypeErrorCode(SMSType), message);
			    	      }
			    finally{
			    	// This close runs whether the read succeeded or threw. An IOException from
			    	// close itself is not covered by the inner catches and reaches the outer
			    	// handler, which rethrows it as -1000.
			    	if(instream!=null)
			    	instream.close();

		    	    if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "before leaving the finally block:" + "\r\n\t" + 
													"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
													"<SiteId>" + RemoteSiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
					}
			    	    // Timing runs in the finally, so it is logged on failure too. Timestamps
			    	    // for phases that were never reached keep their initial zero, which turns
			    	    // the affected differences into large or negative numbers.
			    	    endtime=System.currentTimeMillis();
				    	if(CImageServer.ISPACKTIMELOG){
				    			String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId
					    									+" in ISGetRemoteDocInFile_MT"
					    									+"\t\t"
					    									+(time2-time1)+"\t"
					    									+(time3-time2)+"\t"
					    									+(time4-time3)+"\t"
					    									+(time5-time4)+"\t"
					    									+(time6-time5)+"\t"
					    									+(endtime-time6)+"\t"
					    									+"Total Time :: "+(endtime-time1);
				    			
				    			// The timing line goes through the error logger with both numeric
				    			// arguments set to 0.
				    			CPISGeneral.ErrorLog_MT (0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
				    	}
			    	
			    }//finally
				
			}
		else{

		// Every SMSType other than 2 and 3 takes this path. The file is described by its path, its
		// label and a fixed attribute value, and the offset and size fields are set before each
		// read below.
		CSMSFileStruct      SMSFile     = new CSMSFileStruct ();
		SMSFile.SetFileAttributes (SMSFilePath.value, SMSLabel.value, 196610);

		time3=System.currentTimeMillis(); //Time before connecting to the remote SMS server.
		if (CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "Before ISConnectToRemoteSMS_MT:" + "\r\n\t" + 
										"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
										"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
										"<SiteId>" + RemoteSiteId + "</SiteId> " +
										"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		}

		// The connection must exist before any ReadFile. From here on, every exit, normal or
		// failing, calls ISDisconnectFromRemoteSMS_MT.
		ISConnectToRemoteSMS_MT (hRemoteSMS, RemoteSiteAdd, RemotePortId, false, null);
		time4=System.currentTimeMillis(); // Time after connecting to the remote SMS server.

		if (CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "After ISConnectToRemoteSMS_MT:" + "\r\n\t" + 
										"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
										"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
										"<SiteId>" + RemoteSiteId + "</SiteId> " +
										"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		}
		
		byte[] outData;

		// Full chunks are read first. For example, ReadSize 1,500,000 gives two 634880-byte reads,
		// at DocOffset and at DocOffset+634880, leaving 230240 bytes for the last-chunk step
		// below.
		while(ReadSize>=SMSMaxReadSize)
		{
			// A fresh buffer is allocated for each chunk. This allocation sits outside the try, so
			// an OutOfMemoryError here reaches the outer Error handler with code -1000 rather than
			// -6018.
			outData = new byte[SMSMaxReadSize];
			SMSFile.m_nOffset = DocOffset;

			SMSFile.m_nSize = SMSMaxReadSize;

			try{
				if (CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "Before ReadFile:" + "\r\n\t" + 
												"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
												"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
												"<SiteId>" + RemoteSiteId + "</SiteId> " +
												"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
				// A non-zero status means the read failed. The server's error text is taken from
				// m_errStr before disconnecting, and the status itself becomes the exception code.
				int SMSStat = hRemoteSMS.ReadFile (SMSFile, outData);

				if (SMSStat != 0) {
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "ReadFile failed:" + "\r\n\t" + 
													"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
													"<SiteId>" + RemoteSiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<SMSStat>" + SMSStat + "</SMSStat>");
					}
					String mess = new String (hRemoteSMS.m_errStr);
					
					// Disconnecting before logging and throwing keeps the connection from
					// outliving the failed read.
					ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

					CPISGeneral.ErrorLog_MT (1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess, false, null);
					message = "ISGetRemoteDocInFile_MT : " + mess;

					throw new JPISException (SMSStat, message) ;
				}
				if (CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "After ReadFile:" + "\r\n\t" + 
												"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
												"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
												"<SiteId>" + RemoteSiteId + "</SiteId> " +
												"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
			}//try
			//if out of memory then ....
			catch(OutOfMemoryError ISExcep )
			{
				// Running out of memory inside ReadFile is reported as -6018, after the connection
				// is dropped.
				if (CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "OutOfMemoryError in ReadFile:" + "\r\n\t" + 
												"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
												"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
												"<SiteId>" + RemoteSiteId + "</SiteId> " +
												"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (3, -6018,"ISGetRemoteDocInFile_MT", "Not enough memory available while reading doc from RemoteSite", false, null, ISExcep);

				message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
				throw new JPISException (-6018, message);
			}

			try{
				// The whole buffer is written, because a zero status is taken to mean that
				// ReadFile filled all 634880 bytes.
				fwriteStream.write( outData,0,Array.getLength(outData));
				fwriteStream.flush();
				// The offset and the remaining size advance only after the chunk has been written,
				// so each SMSFile request asks for the next unread range.
				DocOffset = DocOffset + SMSMaxReadSize;
				ReadSize =  ReadSize - SMSMaxReadSize;
			}

			catch(IOException ISExcep)
			{
				// A write failure on the caller's stream disconnects and is thrown as -6012; bytes
				// already written stay in fwriteStream.
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (4, -6012,"ISGetRemoteDocInFile_MT",	"Exception occured while writing to stream " + ISExcep.getMessage(), false, null, ISExcep);

				message = "ISGetRemoteDocInFile_MT : Exception occured while writing to stream " + ISExcep.getMessage();
				throw new JPISException (-6012, message);
			}
			//if out of memory then ....
			catch(OutOfMemoryError ISExcep )
			{
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (3, -6018,"ISGetRemoteDocInFile_MT",	"Not enough memory available while preparing doc on local disk", false, null, ISExcep);

				message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
				throw new JPISException (-6018, message);
			}
		}//while(ReadSize>=
		
		time5=System.currentTimeMillis(); // Time after reading the full chunks.

		if (CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "Before ReadFile last chunck:" + "\r\n\t" + 
										"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
										"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
										"<SiteId>" + RemoteSiteId + "</SiteId> " +
										"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		}
		// After the loop, ReadSize is always below 634880, so this branch reads the remainder only
		// when one is left. A size that was an exact multiple of 634880, or zero or negative,
		// skips it.
		if((ReadSize>0)&&(ReadSize<SMSMaxReadSize))
		{
			// Sized to the exact remainder, so the write below adds no padding. Like the chunk
			// buffer, it is allocated outside the try.
			outData = new byte[ReadSize];

			SMSFile.m_nOffset = DocOffset;

			SMSFile.m_nSize = ReadSize;

			try{
				// Status handling matches the full-chunk reads, at the offset the loop left in
				// DocOffset.
				int SMSStat = hRemoteSMS.ReadFile (SMSFile, outData);

				if (SMSStat != 0) {
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "ReadFile failed lastchunck:" + "\r\n\t" + 
													"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
													"<SiteId>" + RemoteSiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<SMSStat>" + SMSStat + "</SMSStat>");
					}
					String mess = new String (hRemoteSMS.m_errStr);
					
					ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

					CPISGeneral.ErrorLog_MT (1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess, false, null);
					message = "ISGetRemoteDocInFile_MT : " + mess;

					throw new JPISException (SMSStat, message) ;
				}
				if (CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "After ReadFile lastchunck:" + "\r\n\t" + 
												"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
												"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
												"<SiteId>" + RemoteSiteId + "</SiteId> " +
												"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
			}
			//if out of memory then ....
			catch(OutOfMemoryError ISExcep )
			{
				if (CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "OutOfMemoryError in ReadFile lastchunck:" + "\r\n\t" + 
												"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
												"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
												"<SiteId>" + RemoteSiteId + "</SiteId> " +
												"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (3, -6018,"ISGetRemoteDocInFile_MT", "Not enough memory available while reading last chunk from SMS", false, null, ISExcep);
				message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
				throw new JPISException (-6018, message);
			}

			try{
				// Array.getLength equals the remaining ReadSize here, which completes the
				// document.
				fwriteStream.write( outData,0,Array.getLength(outData));
				fwriteStream.flush();
			}
			catch(IOException ISExcep)
			{
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (4, -6012,"ISGetRemoteDocInFile_MT",	"Exception occured while writing to the stream " + ISExcep.getMessage(), false, null, ISExcep);
				message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the stream " + ISExcep.getMessage();
				throw new JPISException (-6012, message);
			}
			//if out of memory then ....
			catch(OutOfMemoryError ISExcep )
			{
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT (3, -6018,"ISGetRemoteDocInFile_MT",	"Not enough memory available while preparing doc on local disk", false, null, ISExcep);
				message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
				throw new JPISException (-6018, message);
			}
		}//if((ReadSize>0)&&
		time6=System.currentTimeMillis(); //Time after reading the last chunk
		if (CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "Before ISDisconnectFromRemoteSMS_MT:" + "\r\n\t" + 
										"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
										"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
										"<SiteId>" + RemoteSiteId + "</SiteId> " +
										"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		}
		// Normal completion disconnects once, after the last byte has been written and flushed.
		ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
		endtime=System.currentTimeMillis();
    	// DocOffset in this message is the value after the loop advanced it, not the starting
    	// offset as in the cloud path's message.
    	if(CImageServer.ISPACKTIMELOG){
    			String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId
    									+" in ISGetRemoteDocInFile_MT"
    									+"\t\t"
    									+(time2-time1)+"\t"
    									+(time3-time2)+"\t"
    									+(time4-time3)+"\t"
    									+(time5-time4)+"\t"
    									+(time6-time5)+"\t"
    									+(endtime-time6)+"\t"
    									+"Total Time :: "+(endtime-time1);
    			
    			CPISGeneral.ErrorLog_MT (0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
    	}

	if (CImageServer.DebugLog.isDebugEnabled()){
		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = " + "Before returning from ISGetRemoteDocInFile_MT:" + "\r\n\t" + 
									"<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
									"<VolBlockId>" + RemoteVolBlockId + "</VolBlockId> " +
									"<SiteId>" + RemoteSiteId + "</SiteId> " +
									"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
	}
		}//else
		} //try


		catch (Exception e){
			// Any Exception escaping the code above lands here and is rethrown with the fixed code
			// -1000 and a prefixed message. That includes a JPISException thrown by an inner
			// handler, if that type extends Exception. hRemoteSMS is assigned before the try, so
			// the disconnect is always called: on the cloud path too, and again after any
			// disconnect an inner handler already made.
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT (JtsCode, JtsCode,"ISGetRemoteDocInFile_MT/Exception", e.getMessage(), false, null, e);
			message = "ISGetRemoteDocInFile_MT/Exception : " + e.getMessage();
			if(hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
			}
			throw new JPISException (JtsCode, message);
		}
		catch (Error er)
		{
			// Errors not caught earlier, such as an OutOfMemoryError from a buffer allocation
			// outside the inner try blocks, are handled the same way, with code -1000.
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT (JtsCode, JtsCode,"ISGetRemoteDocInFile_MT/Error", er.getMessage(), false, null, er);
			message = "ISGetRemoteDocInFile_MT/Error : " + er.getMessage();
			if(hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
			}
			throw new JPISException (JtsCode, message);
		}

	}



	///////////////////////////////////////////////////////////////////////////
	// Function   : ISCreateIntermediateVolBlock_MT
	// Purpose    : To create an intermediate vol blk on a remote site SMS by
	//				writing its recovery info into a new image file.
	// Parameters : 
	//				VolumeId			- Volume Id.
	//				RepSite				- Site id of the remote site.
	//				VolBlkToCreate		- Remote site vol block info.
	//				RemoteSiteAdd		- Server name/IP address of the remote site.
	//				PortId				- Port no to be used to connect with the remote site SMS.
	//				VolBlkId			- Volume block id to be created.
	//				Version				- Version used for the file name and the recovery info.
	//  Return Value        - None
	//
    ///////////////////////////////////////////////////////////////////////////
	public static void ISCreateIntermediateVolBlock_MT(	short VolumeId,
														short RepSite,
														JPISRecoverVolBlock VolBlkToCreate,
														String RemoteSiteAdd,
														short PortId,
														int VolBlkId,
														String Version)
		throws JPISException
	{
		// The isDebugEnabled guard keeps the concatenated message from being built when debug
		// logging is off.
		if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "After entering ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" +
											VolumeId + "</VolumeId> <VolBlockId>" +
											VolBlkId + "</VolBlockId> <SiteId>" +
											RepSite + "</SiteId>");
		}

		int JtsCode;
		String message = null;

		// Stays null until the connection step, so the catch blocks below can test it to decide
		// whether a disconnect is needed.
		CSMSRqstr hRemoteSMS = null;						//Handle to the remote site SMS
		// JPDBString works as an out parameter: BuildImageFileName fills its value field.
		JPDBString ImgFileName = new JPDBString();
		try
		{
			// The site id goes in together with two zero shorts and the version; a false return
			// stops the call with code -6001 before any remote work is done.
			if(!CPISGeneral.BuildImageFileName(VolumeId,
												VolBlkId,
												RepSite,
												(short)0,
												(short)0,
												Version,
												ImgFileName))
			{
				JtsCode = -6001;
				CPISGeneral.ErrorLog_MT(	3,
						JtsCode,
						"ISCreateIntermediateVolBlock_MT",
						"Conversion failed while building Image File name",
						false,
						null);
				message = "ISCreateIntermediateVolBlock_MT : Conversion failed while building Image File name";
				throw new JPISException(JtsCode, message);
			}

			//
			// Break the Default vol block path into label name and path
			//
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			// A zero status means the label and the file path were both filled; any other status
			// is logged as an invalid label length and thrown with -6001.
			int Stat = CPISGeneral.ProcessSMSPath(	VolBlkToCreate.m_strDefVolumePath,
													SMSLabel,
													SMSFilePath);
			if (Stat != 0)
			{
				JtsCode = -6001;
				CPISGeneral.ErrorLog_MT(	3,
						JtsCode,
						"ISCreateIntermediateVolBlock_MT",
						"Invalid SMS label length",
						false,
						null);
				message = "ISCreateIntermediateVolBlock_MT : Invalid SMS label length";
				throw new JPISException(JtsCode, message);
			}

			//
			// Add the image file name to the path string
			//
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			//
			// Build the data buf which contains the info about the vol block
			//
			byte[] inData;
			// By this point SMSFilePath holds the full remote pathname, because the image file
			// name was appended to the directory part.
			try
			{
				inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkToCreate, Version);
				// The length must be exactly 433, the same size passed to SetAllAttributes below;
				// a 432-byte result, for example, is rejected with -6001 rather than written.
				if (Array.getLength(inData) != 433)
				{
					JtsCode = -6001;
					CPISGeneral.ErrorLog_MT(	3,
											JtsCode,
											"ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray",
											"Recovery info data not build properly",
											false,
											null);
					message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly";
					throw new JPISException(JtsCode, message);
				}
			}
			catch (IOException ISExcep)
			{
				// An IOException raised while the info is serialized becomes code -6012, with the
				// cause's message appended to the text.
				JtsCode = -6012;
				CPISGeneral.ErrorLog_MT(	3,
										JtsCode,
										"ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray",
										"Exception occured while building recovery info data " + ISExcep.getMessage(),
										false,
										null,
										ISExcep);
				message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info data " + ISExcep.getMessage();
				throw new JPISException(JtsCode, message);
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "After ConvertVolBlockInfoToByteArray:\r\n\t<VolumeId>" +
												VolumeId + "</VolumeId> <VolBlockId>" +
												VolBlkId + "</VolBlockId> <SiteId>" +
												RepSite + "</SiteId>");
			}

			//
			//Dims the CSMSFileStruct object
			//
			CSMSFileStruct SMSImgFile = new CSMSFileStruct();
			// The open mode set here is the first one tried; the status-80 branch overwrites
			// m_nOpenMode on this same object before its retry.
			SMSImgFile.SetAllAttributes(	SMSFilePath.value,	// full pathname of file
										SMSLabel.value,		// SMS label
										65536,				// open mode for the file
										0,
										433					// size of the recovery info
										);

			//
			// Now connect to the proper remote site and write the volblk info
			//
			hRemoteSMS = new CSMSRqstr();
			// From here on hRemoteSMS is non-null, so a later exception also causes a disconnect
			// in the catch blocks.
			ISConnectToRemoteSMS_MT(hRemoteSMS, RemoteSiteAdd, PortId, false, null);

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "After connecting SMS and before writefile:\r\n\t<VolumeId>" +
												VolumeId + "</VolumeId> <VolBlockId>" +
												VolBlkId + "</VolBlockId> <SiteId>" +
												RepSite + "</SiteId>");
			}

			// A status of zero means the write succeeded and the switch below is skipped.
			int SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
			if (SMSStat != 0)
			{
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "WriteFile failed:\r\n\t<VolumeId>" +
													VolumeId + "</VolumeId> <VolBlockId>" +
													VolBlkId + "</VolBlockId> <SiteId>" +
													RepSite + "</SiteId> <SMSStat>" +
													SMSStat+"</SMSStat>");
				}
				switch (SMSStat)
				{
					// Status 80 gets exactly one retry, on the same connection and with the same
					// data; if the retry also fails, it is handled like the default case, using
					// the retry's status.
					case 80:
						//
						// Retry the write with another open mode
						//
						SMSImgFile.m_nOpenMode = 196609;
						SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
						if (SMSStat != 0)
						{
							// The SMS error text is copied before disconnecting and then used for
							// both the log entry and the exception, whose code is the SMS status
							// itself.
							String mess = new String(hRemoteSMS.m_errStr);
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
							CPISGeneral.ErrorLog_MT(	1,
											SMSStat,
											"ISCreateIntermediateVolBlock_MT/WriteFile",
											mess,
											false,
											null);
							message = "ISCreateIntermediateVolBlock_MT/WriteFile : " + mess;
							throw new JPISException(SMSStat, message);
						}
						break;

					default:
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						CPISGeneral.ErrorLog_MT(	1,
										SMSStat,
										"ISCreateIntermediateVolBlock_MT/WriteFile",
										mess,
										false,
										null);
						message = "ISCreateIntermediateVolBlock_MT/WriteFile : " + mess;
						throw new JPISException(SMSStat, message);
				}
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "After writefile:\r\n\t<VolumeId>" +
												VolumeId + "</VolumeId> <VolBlockId>" +
												VolBlkId + "</VolBlockId> <SiteId>" +
												RepSite + "</SiteId>");
			}

			// On success the connection is closed here, so a normal return never leaves a remote
			// session open.
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "Before returning from ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" +
												VolumeId + "</VolumeId> <VolBlockId>" +
												VolBlkId + "</VolBlockId> <SiteId>" +
												RepSite + "</SiteId>");
			}

			return;
		}
		catch (Exception e)
		{
			// Any other Exception is logged with its stack and rethrown as code -1000, after
			// disconnecting if the connection object already exists.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateIntermediateVolBlock_MT/Exception", e.getMessage(), false, null, e);
			message = "ISCreateIntermediateVolBlock_MT/Exception : " + e.getMessage();
			if(hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
		catch (Error er)
		{
			// Errors are caught as well, so that even something like an OutOfMemoryError reaches
			// the caller as a JPISException with code -1000.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateIntermediateVolBlock_MT/Error", er.getMessage(), false, null, er);
			message = "ISCreateIntermediateVolBlock_MT/Error : " + er.getMessage();
			if(hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
	}


    
    
    
    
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

					
	/**
	 * Requires DocInfo.m_nDocSize to equal the current length of FileName. Data is placed at
	 * DocOffset + 965 onward, and the recovery record fills DocOffset to DocOffset + 964 in the
	 * image file on the server at HomeAdd:HomePort.
	 */
	protected void ISAddDoc1_MT(short				VolumeId, 
																	short 		HomeSite, 						
																	int 						VolBlockId, 
													String 				VolBlockPath,
													JPISRecoverDoc 	DocInfo,
													JPDBRecoverDocData DocDBInfo,
													String 				FileName,
						  				      		int 							DocOffset,
						  				      		String 						HomeAdd,
						  				      		short 					HomePort,
						  				      String Version) throws JPISException
	{
		CSMSRqstr 		hRemoteSMS = null;
		String		message = null;
		// Filled as an out-parameter by BuildImageFileName, and used below only as the file name
		// appended to the parsed directory.
		JPDBString 		ImgFileName = new JPDBString();
		
		
		try{

			//Figure out the name of the image file for volume. This will be used as
			// SMS path where the Image Files resides.
			if (!CPISGeneral.BuildImageFileName(VolumeId,
												VolBlockId, 
												HomeSite,(short)0,(short)0,Version,
												ImgFileName)){
				CPISGeneral.ErrorLog_MT(3,-6001,"ISAddDoc1_MT",
						"Conversion failed while building Image File name",false,null);
				message = "ISAddDoc1_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001,message);
			}

			// Extract the SMS label and SMS Path names from the parameter
			// VolBlockPath.
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();			
			// Splits VolBlockPath into label and directory through the two out-parameters. Any
			// nonzero status is reported as a bad label length, whatever its cause.
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);

			// Check if the SMS Label length is OK 
			if (Stat != 0){
				CPISGeneral.ErrorLog_MT(3,-6001,"ISAddDoc1_MT",
						"Invalid SMS label length",false,null);
				message = "ISAddDoc1_MT : Invalid SMS label length";
				throw new JPISException(-6001,message);
			}

			// Append the Image File name with the Path name
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			
				// Initialize starting offset on the Remote volume. This offset will be
				// incremented with the maximum size of a block that can be transferred
				// in one chunk. The initial offset is the offset specified as input
				// parameter DocOffset.

				// The data to be transferred as obtained by reading repeatedly from 
				// the File specified by FileName will be placed at a starting 
				// offset specified by DocOffset on the destination machine <HomePort of
				// Server, HomeAdd>

				int lWriteOffset = DocOffset;

				// Initialize the Doc size.
				int lDocSize 		= DocInfo.m_nDocSize;
				
				// Initialize the Recovery data size 
				int lRecoverSize	= 965;
				
				// Prepare the Recovery data to be written into the SMS file after the 
				// Image records
				byte recData[];
				try{
						recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
						// The record must be exactly 965 bytes because the data starts right after
						// it; a longer record would overwrite the start of the first chunk, and a
						// shorter one would leave unwritten bytes before it.
						if (Array.getLength(recData) != lRecoverSize)
						{
								// Recovery info data length did not match with the actual length
								// of data returned. Return error.						
							
							CPISGeneral.ErrorLog_MT(3,-6001,"ISAddDoc1_MT",
							"Recovery info data not build properly",false,null);
							message = "ISAddDoc1_MT : Recovery info data not build properly";
							throw new JPISException(-6001,message);
						}
				}catch(IOException ISExcep){	
					// Recovery info data could not be constructed. Return error.						
					
					CPISGeneral.ErrorLog_MT(3,-6012,"ISAddDoc1_MT",
					"Exception occured while building recovery info data "+ ISExcep.getMessage(),false,null,ISExcep);
					message = "ISAddDoc1_MT : Exception occured while building recovery info data "+ ISExcep.getMessage();
					throw new JPISException(-6012,message);
				}catch(NullPointerException e){	
					// Recovery info data could not be constructed. Return error.						
					
					CPISGeneral.ErrorLog_MT(3,-6020,"ISAddDoc1_MT",
					"Null values while parsing recovery info",false,null,e);
					// Only the conversion call can reach this handler. A null DocInfo fails
					// earlier, at the m_nDocSize read, and ends in the outer handler instead.
					message = "ISAddDoc1_MT : Null values while parsing recovery info";
					throw new JPISException(-6020,message);
				}

				// Open the file for reading
				File hFile = new File(FileName);

				FileInputStream freadStream;
				
				try{
					// The file is opened before any connection exists, so a missing file needs no
					// disconnect.
					freadStream = new FileInputStream(hFile);
				}catch(FileNotFoundException ISExcep){		
					// File could not be opened. Return error.								
						
					CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc1_MT",
					"File not found " + FileName+" "+ISExcep.getMessage(),false,null,ISExcep);
					message = "ISAddDoc1_MT : File not found " + FileName+" "+ISExcep.getMessage();
					throw new JPISException(-7000,message);
				}

				// Match the file length with the supplied file length, if these
				// length does not match, then return error.
				if (lDocSize != hFile.length()){
					// The int size is compared with the long file length, and a mismatch either
					// way rejects the add before connecting. The outer handlers never close
					// freadStream, so each error path after it opens closes the stream itself.
					CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc1_MT",
					"Size of File to be added has been changed during operation " + FileName,false,null);
					freadStream.close();
					message = "ISAddDoc1_MT : Size of File to be added has been changed during operation " + FileName;
					throw new JPISException(-7000,message);
				}

				// Prepare the SMS file attributes, this to be used for each SMS 
				// operation
				
					// Initialize the SMS File structure to be used for adding files.
				CSMSFileStruct SMSFile = new CSMSFileStruct();				
				// The open mode 196610 set here is used by every write in this call. Only
				// m_nOffset and m_nSize change afterwards.
				SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value, 196610);

				 // Connect to the destination machine
				hRemoteSMS = new CSMSRqstr();
				
				
					// Connecting only after all local checks pass means earlier failures never
					// leave a connection open. A failure here reaches the outer handler, which
					// disconnects because hRemoteSMS is already non-null.
					ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort,false,null);

			// The recovery record is written at DocOffset ahead of the data
			// records, so the data starts after the recovery record area.
			lWriteOffset += lRecoverSize;

			// Example with DocOffset 0 and a size of 1500000: chunks go to offsets 965 and 635845,
			// each 634880 bytes, leaving 230240. The tail is written at 1270725, and then the
			// recovery record at 0.
			byte[] inData;
			
			
				// Loop till no data left to be transferred to the remote volume.
			while	(lDocSize >= MaxWriteSize){

					// The loop runs while at least one full chunk remains. A size of exactly
					// 634880 runs it once and leaves 0, so the tail step below is skipped.
					try{
					// Allocate memory for the transfer buffer which will hold the
					// data read from file. This buffer is also used for transferring
					// data to remote volume.
						inData = new byte[MaxWriteSize];

						// Read the data from the file into the buffer allocated
						int	lStat =	readDataFromFile(freadStream,inData);

						// Check if read was successful, if not successful, then
						// return error to the caller.
						if (lStat != MaxWriteSize){
							// A short read means the file no longer supplies the bytes promised by
							// m_nDocSize, so the add stops after whatever chunks were already
							// written.
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc1_MT",
						"Unable to read data from the File "+FileName,false,null);
							freadStream.close();
							message = "ISAddDoc1_MT : Unable to read data from the File "+FileName;
							throw new JPISException(-7000,message);
						}

						// Set the start offset of the write operation in the SMS file.
						// Since only one prepared file struct has to be used to add all
						// the data, only offset and size are set here.
						SMSFile.m_nOffset = lWriteOffset;
						SMSFile.m_nSize = MaxWriteSize;


						// A status of 0 means success. The requester's m_errStr is copied into
						// mess before the disconnect call below.
						int SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);

						if (SMSStat != 0){
							// Some error occured during WriteFile operation. Close the 
							// input file and return
							String mess = new String(hRemoteSMS.m_errStr);
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);				
							CPISGeneral.ErrorLog_MT(1,SMSStat,"ISAddDoc1_MT/WriteFile",mess,false,null);
							freadStream.close();
							message = "ISAddDoc1_MT : "+ mess;
							throw new JPISException(SMSStat,message);
						}

						// Advance the offset for writing the next set of data
						lWriteOffset += MaxWriteSize;

						// Adjust the remaining Doc size, this is necessary to check
						// waether the last part of data is left or not
						lDocSize -= MaxWriteSize;

					}catch(IOException ISExcep){
						// Covers read failures and a failing close on the short-read path above.
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						
						// An exception has occured during reading of data from the
						// source file, return error.
						CPISGeneral.ErrorLog_MT(4,-6012,"ISAddDoc1_MT",
						"Exception occured while reading from the file "+ FileName+" "+ISExcep.getMessage(),false,null,ISExcep);
						message = "ISAddDoc1_MT : Exception occured while reading from the file "+ FileName+" "+ISExcep.getMessage();
						throw new JPISException(-6012,message);
					}
			}

			// After the loop, check if some remaining bytes are left for transfer.
			if ((lDocSize > 0) && (lDocSize < MaxWriteSize)){
				// The buffer is sized exactly to the remainder, so the write below sends no
				// padding beyond the document's end.
				inData = new byte[lDocSize];

				try{
					// Read the data from the file into the buffer allocated
					int	lStat =	readDataFromFile(freadStream,inData);

					// Check if read was successful, if not successful, then
					// return error to the caller.
					if (lStat != lDocSize){
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc1_MT",
							"Unable to read data from the File "+FileName,false,null);
						freadStream.close();
						message = "ISAddDoc1_MT : Unable to read data from the File "+FileName;
						throw new JPISException(-7000,message);
					}

					// After the loop, lWriteOffset already points just past the last full chunk,
					// or at DocOffset + 965 when the loop did not run.
					SMSFile.m_nOffset = lWriteOffset;

					// Set the size of the file buffer appropriately, so that only 
					// valid data is written into the file.
					SMSFile.m_nSize = lDocSize;

					int SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);				

					if (SMSStat != 0){
						// Some error occured during WriteFile operation. Close the 
						// input file and return
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);				
						CPISGeneral.ErrorLog_MT(1,SMSStat,"ISAddDoc1_MT/WriteFile",mess,false,null);
						freadStream.close();
						message = "ISAddDoc1_MT : "+ mess;
						throw new JPISException(SMSStat,message);
					}			
				}catch(IOException ISExcep){
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					// An exception has occured during reading of data from the
					// source file, return error.
					CPISGeneral.ErrorLog_MT(4,-6012,"ISAddDoc1_MT",
						"Exception occured while reading from the file "+ FileName+" "+ISExcep.getMessage(),false,null,ISExcep);
					message = "ISAddDoc1_MT : Exception occured while reading from the file "+ FileName+" "+ISExcep.getMessage();
					throw new JPISException(-6012,message);
				}
			}

			// Now write the recovery data into the file
			SMSFile.m_nOffset = DocOffset;

			// Size of the recovery record.
			SMSFile.m_nSize = lRecoverSize;

			// The same file struct is reused with only offset and size changed. Because this write
			// comes last, the recovery record reaches the server only after every data write
			// succeeded. With a size of 0 it is the only write made.
			int SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);

				if (SMSStat != 0){

					// Could not write recovery record, clean up and return error.
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);					
					CPISGeneral.ErrorLog_MT(1,SMSStat,"ISAddDoc1_MT/WriteFile",mess,false,null);
					freadStream.close();
					message = "ISAddDoc1_MT/WriteFile : "+ mess;
					throw new JPISException(SMSStat,message);
				}
			// The connection is released before the stream is closed. A close failure still
			// throws, even though all data and the recovery record are already on the server.
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			try{
				freadStream.close();
			}catch(IOException ISExcep){
				// An exception has occured while closing the source file,
				// return error.
				CPISGeneral.ErrorLog_MT(4,-6012,"ISAddDoc1_MT",
					"Exception occured while closing the file "+ FileName+" "+ISExcep.getMessage(),false,null,ISExcep);
				message = "ISAddDoc1_MT : Exception occured while closing the file "+ FileName+" "+ISExcep.getMessage();
				throw new JPISException(-6012, message);
			}
			
		}catch(Exception e){
			// This also catches every JPISException thrown above. The caller therefore always
			// receives -1000 with the inner message appended, and codes such as -6001, -7000 or an
			// SMS status appear only in the log.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISAddDoc1_MT/Exception",e.getMessage(),false,null,e);
			message = "ISAddDoc1_MT/Exception : "+e.getMessage();
			if(hRemoteSMS != null) ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			throw new JPISException(JtsCode,message);
		}catch(Error er){
			// Errors, such as a failed 634880-byte buffer allocation, are converted to the same
			// -1000 exception.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISAddDoc1_MT/Error",er.getMessage(),false,null,er);
			message = "ISAddDoc1_MT/Error : "+er.getMessage();
			if(hRemoteSMS != null) ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			throw new JPISException(JtsCode,message);
		}
	}


	
	/**
	 * Writes the header for VolBlockId to the image file under
	 * RemoteVolBlockInfo.m_strDefVolumePath, for Version "2.0" writes nothing, and returns.
	 * RepLogFlag and repLogFile go to the inner log calls; the outer handlers always pass false
	 * and null.
	 */
	public static void ISCreateIntermediateVolBlock1_MT(short VolumeId, 
														short RepSite, 
														JPISRecoverVolBlock RemoteVolBlockInfo,
														CSMSRqstr hRemoteSMS,
														String RemoteSiteAdd,
														short PortId,
														int VolBlockId,
														String Version,
														boolean RepLogFlag,
														RandomAccessFile repLogFile) throws JPISException
{
	
		CSMSRqstr 		LhRemoteSMS = null;
		String			message = null;
		// Set only when this method opened the connection itself. It guards every disconnect
		// except those in the outer handlers, so a caller's handle is left open on the normal
		// path.
		boolean 		SMSCloseConFlag = false;
	
		try{

		
		// Nonnegative short values always pass the upper bound, so in practice only negative port
		// numbers are rejected here.
		if (PortId < 0 || PortId > 65535)
		{		
			// Invalid port specified for SMS, return error.
			CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateIntermediateVolBlock1_MT",
				"Invalid PortId specified for SMS.",RepLogFlag,repLogFile);
			message = "Invalid PortId : "+PortId+" specified for SMS.";
			throw new JPISException(-6001,message);
		}

		// Check for appropriate parameters specified for connecting to SMS
		if (hRemoteSMS == null && RemoteSiteAdd == null)
		{			
			// Parameters to connect to SMS are not specified, return error.
			CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateIntermediateVolBlock1_MT",
				"Invalid Socket Handle or Connection parameters to connect to SMS.",RepLogFlag,repLogFile);
			// Past this check at least one is set. When hRemoteSMS is given it is used as is, and
			// RemoteSiteAdd and PortId are not used to connect.
			message = "Invalid Socket Handle or Connection parameters to connect to SMS.";
			throw new JPISException(-6001, message);
		}

		// Connect to the SMS servers on remote machine
		if (hRemoteSMS == null)
		{
			// Socket handle not passed. Connect to the site specified by
			// RemoteSiteAdd and PortId
			try
			{				
				
					LhRemoteSMS = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(LhRemoteSMS, RemoteSiteAdd, PortId,RepLogFlag,repLogFile);
					// The flag is set only after the connect call returns, so a failed connect
					// never triggers a disconnect guarded by it.
					SMSCloseConFlag = true;
				
			}catch(JPISException SMSExcep)
			{
				// Some error occured while connecting to SMS, return appropriate
				// error to the caller.
				LhRemoteSMS = null;
				
				// Clearing LhRemoteSMS keeps the outer handler from disconnecting a connection
				// that never opened. The rethrown code is still turned into -1000 there.
				int SMSCode = SMSExcep.m_nError;
				CPISGeneral.ErrorLog_MT(1,SMSCode,"ISCreateIntermediateVolBlock1_MT",SMSExcep.m_strMsg,RepLogFlag,repLogFile,SMSExcep);
				message = SMSExcep.m_strMsg;
				throw new JPISException(SMSCode,message);
			}			
		}
		else
			// Valid socket handle is passed in the parameters
			LhRemoteSMS = hRemoteSMS;

		// Figure out the name of the image file for volume. This will be used as
		// SMS path where the Image Files resides.
		JPDBString ImgFileName = new JPDBString();
		
		// Uses RepSite as the site, where ISAddDoc1_MT uses HomeSite, so the image file is named
		// for the replica site.
		if (!CPISGeneral.BuildImageFileName(VolumeId,
											 VolBlockId,
											 RepSite,(short)0,(short)0,Version,
											 ImgFileName))
		{			
			CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateIntermediateVolBlock1_MT",
						"Conversion failed while building Image File name",RepLogFlag,repLogFile);
			message = "Conversion failed while building Image File name";
			if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
			throw new JPISException(-6001,message);
		}

		// Extract the SMS label and SMS Path names from the parameter
		// RemoteVolBlockInfo.m_strDefVolumePath.
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		
		// The label and directory come from the block's default volume path rather than from a
		// separate path argument.
		int Stat = CPISGeneral.ProcessSMSPath(	RemoteVolBlockInfo.m_strDefVolumePath,
											SMSLabel,
											SMSFilePath);

		// Check if the SMS Label length is OK
		if (Stat != 0)
		{			
			CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateIntermediateVolBlock1_MT",
				"Invalid SMS label length",RepLogFlag,repLogFile);
			message = "Invalid SMS label length";
			if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
			throw new JPISException(-6001,message);
		}

		// Append the Image File name with the Path name.
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		// Figure out the size of the Volume block header data to be written into
		// the file, depending on the Volume block version.
		short VolBlockHeader = 0;

		// Trimming lets " 3.5 " match. "3.0" expects 112 bytes and "3.5" or "4.0" expect 433. Any
		// other version keeps 0, so the length check below fails unless the conversion returns an
		// empty array. A null Version fails here and ends in the outer handler.
		if(Version.trim().equals("3.0")) VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
		else if(Version.trim().equals("3.5") ||
				Version.trim().equals("4.0"))
		{
			VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;
		}

		// Process the data in Volume block version 2.0 differently than the data
		// from other Volume block file versions.
		if (!Version.trim().equals("2.0"))
		{
			

			// Prepare the Volume block header data to be written into the SMS file
			byte[] inData;
			
			// Only versions other than "2.0" get a header. For "2.0" the method returns with
			// nothing written and the connection state unchanged.
			try{
				
					{						
							// The returned bytes must match the length expected for Version
							// exactly before anything is written.
							inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo, Version);	
							if (Array.getLength(inData) != VolBlockHeader){
									// Recovery info data length did not match with the actual length
									// of data returned. Return error.						
								CPISGeneral.ErrorLog_MT(3,-6001,"ISCreateIntermediateVolBlock1_MT",
								"Recovery info data not build properly",RepLogFlag,repLogFile);
								message = "Recovery info data not build properly";
								if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
								throw new JPISException(-6001,message);
							}
				}
			}catch(IOException ISExcep){
				
								
				CPISGeneral.ErrorLog_MT(3,-6012,"ISCreateIntermediateVolBlock1_MT",
					"Exception occured while building recovery info data "+ ISExcep.getMessage(),RepLogFlag,repLogFile,ISExcep);
				message = "Exception occured while building recovery info data "+ ISExcep.getMessage();
				if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
				throw new JPISException(-6012,message);
			}

			// Prepare a SMS file structure and write the header data into the 
			// SMS file.
			CSMSFileStruct SMSImgFile = new CSMSFileStruct();
			// The header is written with the open mode 65536 and the values 0 and VolBlockHeader.
			// On status 80 only m_nOpenMode changes, and the same struct and bytes are sent again.
			SMSImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,65536,0,VolBlockHeader);

			int SMSStat = LhRemoteSMS.WriteFile(SMSImgFile, inData);

			if (SMSStat != 0){
				// Some error occured during WriteFile operation. Based on the error
				// result of the operation, take further action
				switch (SMSStat){					

					// Only status 80 gets a second attempt, with open mode 196609; a failure of
					// that retry is final. Every other nonzero status fails at once through the
					// default branch.
					case 80:
						// The SMS file specified in the write operation already exist in
						// SMS. So open file in another mode and write again.

						SMSImgFile.m_nOpenMode = 196609;

						SMSStat = LhRemoteSMS.WriteFile(SMSImgFile,inData);
						
						if (SMSStat != 0)
						{
							// The Write operation returned some error, so clean up and 
							// return error to the caller.
							String mess = new String(LhRemoteSMS.m_errStr);							
							CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCreateIntermediateVolBlock1_MT/WriteFile",mess,RepLogFlag,repLogFile);
							if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
							message = mess;
							throw new JPISException(SMSStat,message);
						}
						break;

					default:
						String mess = new String(LhRemoteSMS.m_errStr);						
						CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCreateIntermediateVolBlock1_MT/WriteFile",mess,RepLogFlag,repLogFile);
						if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
						message = mess;
						throw new JPISException(SMSStat,message);
				}
			}// if (SMSStat != 0)			

			// A connection this method opened is closed on success, while a handle passed in by
			// the caller stays open for further calls.
			if(SMSCloseConFlag)	ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
			
		}//if (!Version.trim().equals("2.0"))
		
		}catch(Exception e){
				// LhRemoteSMS also holds the caller's handle when one was passed, so these
				// handlers disconnect the caller's connection too. All inner codes become -1000,
				// as in ISAddDoc1_MT.
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISCreateIntermediateVolBlock1_MT/Exception",e.getMessage(),false,null,e);
				message = "ISCreateIntermediateVolBlock1_MT/Exception : "+e.getMessage();
				if(LhRemoteSMS != null) 
							ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,false,null);
				throw new JPISException(JtsCode, message);
			}catch(Error er){
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISCreateIntermediateVolBlock1_MT/Error",er.getMessage(),false,null,er);
				message = "ISCreateIntermediateVolBlock1_MT/Error : "+er.getMessage();
				if(LhRemoteSMS != null) 
							ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,false,null);
				throw new JPISException(JtsCode, message);
			}
}


	/* 	
	** This method adds a document stream (buffer) and its recovery info to the volume block file on the home SMS.
	*/
	protected void ISAddDocFromBuffer1_MT(short VolumeId, short HomeSite, int VolBlockId, 
		String VolBlockPath, JPISRecoverDoc DocInfo,
		JPDBRecoverDocData DocDBInfo, byte[] Buf, int DocOffset, String HomeAdd, 
		short HomePort, String Version) throws JPISException	
	{
		// Stays null until the connection object is created, so the outer catch blocks disconnect
		// only once a handle exists.
		CSMSRqstr hRemoteSMS = null;
		String message = null;
		// Output holder that BuildImageFileName fills. Its value is appended to the SMS directory
		// path further down.
		JPDBString ImgFileName = new JPDBString();
		try
		{
	
			/* First of all build image file name to be added to SMS
			// for the given site. */

			if (!(CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short) 0, (short) 0, Version, ImgFileName))) {
				// BuildImageFileName reported failure, so the method logs with code -6001 and
				// stops before touching SMS.
				CPISGeneral.ErrorLog_MT(3,
					-6001, "ISAddDocFromBuffer1_MT",
					"Conversion failed while building Image File name", false,null);
				message = "ISAddDocFromBuffer1_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001, message);	
			} 
			
			/* Parse the <SMS> tag and build SMS label and file name with the path
			//to be used for SMS functionality. */

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			// Fills SMSLabel and SMSFilePath from VolBlockPath. Any nonzero return is treated as a
			// bad label.
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			
			if (Stat != 0) {
				CPISGeneral.ErrorLog_MT(3, 
					-6001, "ISAddDocFromBuffer1_MT", "Invalid SMS label length", false, null);
				message = "ISAddDocFromBuffer1_MT : Invalid SMS label length";
				throw new JPISException(-6001, message);	
			}

			/* Concatenate ImgFileName to SMSFilePath. */

			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
	
			/* Recovery info is written at the document offset, followed
			   by the document itself. First build recovery info. 
			   Set write offset and document size. */

			int lWriteOffset = DocOffset;
			// The document size comes from the recovery info, not from Buf. The length check below
			// relies on this.
			int lDocSize = DocInfo.m_nDocSize;
			// The recovery record takes exactly this many bytes, starting at DocOffset, and the
			// document follows it. For example, DocOffset 1000 puts the recovery record at bytes
			// 1000–1964 and the document at 1965 onward.
			int lRecoverSize = 965;

			/* Build recovery info. */

			byte[] recData;
			try
			{
				// Serializes DocInfo and DocDBInfo. The result must match lRecoverSize exactly, or
				// the document offset computed below would not line up with the record.
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo, DocDBInfo);
				if (Array.getLength(recData) != lRecoverSize) {
					CPISGeneral.ErrorLog_MT(3, 
						-6001, "ISAddDocFromBuffer1_MT", "Recovery info data not build properly", false, null);	
					message = "ISAddDocFromBuffer1_MT : Recovery info data not build properly";
					throw new JPISException(-6001, message);	
				}
			}
			catch (IOException ISExcep)
			{
				// IOException from serialization is logged and rethrown with code -6012.
				CPISGeneral.ErrorLog_MT(3,
					-6012, "ISAddDocFromBuffer1_MT", 
					"Exception occured while building recovery info data " + ISExcep.getMessage(), false, null, ISExcep);
				message = "ISAddDocFromBuffer1_MT : Exception occured while building recovery info data " + ISExcep.getMessage();
				throw new JPISException(-6012, message);
			}
			catch (NullPointerException e){
					// A null field inside the recovery info is reported as code -6020.
					CPISGeneral.ErrorLog_MT(3,
						-6020, "ISAddDocFromBuffer1_MT",
						"Null values while parsing recovery info", false, null, e);
					message = "ISAddDocFromBuffer1_MT : Null values while parsing recovery info";
					throw new JPISException(-6020, message);	
				}


			// Refuses to write when the buffer length differs from the recorded document size.
			// Otherwise m_nSize would write a different number of bytes than the recovery record
			// describes.
			if (lDocSize != Array.getLength(Buf)) {
				CPISGeneral.ErrorLog_MT(4, -7000,
					"ISAddDocFromBuffer1_MT", "Size of Buffer to be added has been changed during operation", false, null);
				message = "ISAddDocFromBuffer1_MT : Size of Buffer to be added has been changed during operation";
				throw new JPISException(-7000, message);
			}

			/* SMS File class, fill in params. */

			CSMSFileStruct SMSFile = new CSMSFileStruct();
			// Binds the full path and label to the file structure. ISGetPage_MT uses the same
			// attribute value.
			SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
			
			/* Try to make a SMS connection if one be
			// available using the information of the SMS address. */

			hRemoteSMS = new CSMSRqstr();
			// The connection is opened only after all local checks pass, so validation failures
			// never leave a connection open.
			ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);

			/* Write DocSize bytes in Buf buffer at write
			// offset. */
			
			lWriteOffset += lRecoverSize;
			// The document goes right after the recovery slot: DocOffset + 965.
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize = lDocSize;
			// The document is written first and the recovery record second, so the record lands
			// only after the document write has succeeded.
			int SMSStat = hRemoteSMS.WriteFile(SMSFile, Buf);
			if (SMSStat != 0)
			{
				// Copies the error text before disconnecting, so the message still carries the SMS
				// error after the handle is released.
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT(1, SMSStat,
									"ISAddDocFromBuffer1_MT/WriteFile", mess, false, null);
				message = "ISAddDocFromBuffer1_MT : " + mess;
				throw new JPISException(SMSStat, message);
			}

			/* Write recovery info at the document offset, on SMS file. */

			SMSFile.m_nOffset = DocOffset;
			// The second write reuses the same file structure, retargeted at DocOffset with the
			// recovery length.
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile, recData);
			if (SMSStat != 0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT(1, SMSStat,
					"ISAddDocFromBuffer1_MT/WriteFile", mess, false, null);
				message = "ISAddDocFromBuffer1_MT : " + mess;
				throw new JPISException(SMSStat, message);
			}

			/* Disconnect connection to SMS. */

			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			
			// Success path; the connection has already been closed above.
			return;
		}
		catch (Exception e)
		{
			// Any Exception raised in the try block is logged and rethrown with the generic code
			// -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISAddDocFromBuffer1_MT/Exception", e.getMessage(), false, null, e);
			message = "ISAddDocFromBuffer1_MT/Exception : " + e.getMessage();
			// Disconnects only when a connection object was created before the failure.
			if (hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
		catch (Error er)
		{
			// Errors such as OutOfMemoryError get the same -1000 handling as exceptions.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISAddDocFromBuffer1_MT/Error", er.getMessage(), false, null, er);
			message = "ISAddDocFromBuffer1_MT/Error : " + er.getMessage();
			if (hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
	}



		/**
		 * Reads page PageNo of the document at DocOffset/DocSize in the volume block file into
		 * Buf. OldVolumeId and DiskId also feed the image file name, unlike in the add path, which
		 * passes zeros.
		 */
		protected static void ISGetPage_MT(JPISIsIndex IsIndex, 
			short SiteId, 
			String SiteAddress,
			short PortId,
			int VolBlockId, 
			String VolBlockPath, 
			int DocSize,
			int DocOffset, 
			int PageNo, 
			ByteArrayOutputStream Buf,
			short OldVolumeId,
			short DiskId,
			String Version) throws JPISException	
		{	
			// Timestamps that split the elapsed time into phases for the optional timing log.
			long time1 = 0;
			long time2 = 0;
			long time3 = 0;
			long time4 = 0;
			long time5 = 0;
			long time6 = 0;
			long time7 = 0;
			long time8 = 0;
			long endtime = 0;

			// Start of the first phase, which covers name building and path parsing.
			time1 = System.currentTimeMillis();
	
			// Debug traces throughout identify the request by volume, block, site, document index
			// and page.
			if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");
	
			String message = null;
			JPDBString ImgFileName = new JPDBString();
			// Null until created, so the outer catch blocks can tell whether there is a connection
			// to close.
			CSMSRqstr handleToSMS = null;

			try
			{
				/* Build image file name. */

                if (!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId, 
					SiteId, OldVolumeId, DiskId, Version, ImgFileName)) {
					// A name-building failure aborts with -6001 before any connection is made.
					CPISGeneral.ErrorLog_MT(3,
						-6001, "ISGetPage_MT/BuildImageFileName", 
						"Conversion failed while building Image File Name", false, null);
					message = "ISGetPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
					throw new JPISException(-6001, message);	
				}

				/* Parse the <SMS> tag and build SMS label and file name with the path
				//to be used for SMS functionality. */

				JPDBString SMSLabel = new JPDBString();
				JPDBString SMSFilePath = new JPDBString();
				// A nonzero status means VolBlockPath could not be split into a valid label and
				// path.
				int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			
				if (Stat != 0) {
					CPISGeneral.ErrorLog_MT(3,
						-6001, 
						"ISGetPage_MT/ProcessSMSPath",
						"Invalid SMS label length", false, null);
					message = "ISGetPage_MT/ProcessSMSPath : Invalid SMS label length";
					throw new JPISException(-6001, message);	
				}

				// End of the first phase.
				time2 = System.currentTimeMillis();
			
				/* Concatenate ImgFileName to SMSFilePath. */

				SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

				/* Set the SMS file attributes. */

				CSMSFileStruct SMSFile = new CSMSFileStruct();
				// Same attribute value as in ISAddDocFromBuffer1_MT.
				SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 
									196610);

				/* Set the offset and the size. */

				SMSFile.m_nOffset = DocOffset;
				// Offset and size bound the document inside the volume block file. FetchPage then
				// selects the page within that range.
				SMSFile.m_nSize = DocSize;
				
				/* Try to make a SMS connection if one be
				// available using the information of the SMS 
				// address. */

				handleToSMS = new CSMSRqstr();
				if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");
	
				time3 = System.currentTimeMillis();
				// The connection time is measured from time3 to time4.
				ISConnectToRemoteSMS_MT(handleToSMS, SiteAddress, PortId, false, null);

				time4 = System.currentTimeMillis();
	
				if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPage:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");

				try
				{
					// PageNo is narrowed to short. Values above 32767 wrap; for example, 40000
					// becomes -25536.
					int SMSStat = handleToSMS.FetchPage(
						SMSFile, (short) PageNo, (short) 0, Buf);

					// A nonzero status carries the SMS error text, which is logged and thrown as
					// the exception code.
					if (SMSStat != 0) {
	
						if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = FetchPage failed:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>" +
													" <SMSStat>" + SMSStat + "</SMSStat>");
						CPISGeneral.ErrorLog_MT(1,
							SMSStat, "ISGetPage_MT/FetchPage", handleToSMS.m_errStr, false, null);
						message = "ISGetPage_MT/FetchPage : " + handleToSMS.m_errStr;
						ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
						throw new JPISException(SMSStat, message);
					}
				
				}
				catch(OutOfMemoryError ISExcep)
				{
					// Memory exhaustion while receiving page data is mapped to -6018 after closing
					// the connection.
					if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPage:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");
					CPISGeneral.ErrorLog_MT(3,
						-6018,"ISGetPage_MT",
						"Not enough memory available while fetching page from SMS", false, null, ISExcep);
					ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
					message = "ISGetPage_MT : Not enough memory available while fetching page from SMS";
					throw new JPISException(-6018, message);
				}
				
				if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPage:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");
	
				// Marks the end of the fetch phase. The final phase measures the disconnect.
				time5 = System.currentTimeMillis();
				/* Disconnect connection to SMS. */

				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

				endtime = System.currentTimeMillis();

				// Example: time1=0, time2=5, time3=7, time4=30, time5=80, endtime=82 logs phases
				// 5, 2, 23, 50, 2 and a total of 82.
				if(CImageServer.ISPACKTIMELOG)
				{
					String TimeMessage = "Time taken for DocOffset: " + DocOffset + 
					" and VolBlockId: " + VolBlockId + 
					" in ISGetPage_MT" + "\t\t" +
					(time2 - time1) + "\t" +
					(time3 - time2) + "\t" +
					(time4 - time3) + "\t" +
					(time5 - time4) + "\t" +
					(endtime - time5) + 
					"\tTotal Time :: " + (endtime - time1);

					// The timing line goes through the error log with level and code 0.
					CPISGeneral.ErrorLog_MT(0, 0, "ISGetPage_MT", TimeMessage, false, null);
				}
	
				if (CImageServer.DebugLog.isDebugEnabled()) CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:\r\n"+
													"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
													"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
													"<SiteId>" + SiteId + "</SiteId> " +
													"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
													"<PageNo>" + PageNo + "</PageNo>");
	

				/* Return success. */

				return;
			}
			catch (Exception e)
			{
				// Everything thrown inside the try block ends up here and is reported as -1000.
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetPage_MT/Exception", e.getMessage(), false, null, e);
				message = "ISGetPage_MT/Exception : " + e.getMessage();
				if (handleToSMS != null)
					ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
				throw new JPISException(JtsCode, message);
			}
			catch (Error er)
			{
				// Errors not handled by the inner OutOfMemoryError catch are reported the same
				// way, with a disconnect when a handle exists.
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetPage_MT/Error", er.getMessage(), false, null, er);
				message = "ISGetPage_MT/Error : " + er.getMessage();
				if (handleToSMS != null)
					ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
				throw new JPISException(JtsCode, message);
			}
		}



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
						CountDownLatch newLatch = new CountDownLatch(1);
						latch = CImageServer.mapReadLock.putIfAbsent(strFileName, newLatch);
						// No latch is present, so this thread becomes the downloader. It registers
						// a latch of count 1 before fetching so that later requesters wait for it.
						if(latch == null) {
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = adding latch to map : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
							latch = newLatch;
							removeLatch = true;
							// With page caching off, each requester bumps a per-file reader count.
							// The last reader to finish deletes the file. For example, three
							// concurrent readers raise the count to 3.
							if(!CImageServer.cachePageDocs) {
								AddPageReader(strFileName);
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
							int chkSize=SMSMaxReadSize;
							int bytesRead=0;
							byte[] outData=null;
							if(DocSize < SMSMaxReadSize)
								outData = new byte[DocSize];
							else
								outData = new byte[SMSMaxReadSize];
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = before fetching from Amazon S3 or HCP stream : \r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
							// Only DocSize bytes are copied, even if the stream holds more.
							// DocSize 0 skips the loop and leaves an empty file.
							while (BytesToBeRead > 0)
							{
								// The chunk shrinks to the remainder once fewer than 634880 bytes
								// are left, so the last read never overruns DocSize.
								if(SMSMaxReadSize > BytesToBeRead )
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
							CImageServer.mapReadLock.remove(strFileName);
							removeLatch = false;
						}
						else {
							// A waiting thread also registers as a reader, so the downloader
							// cannot delete the file while this thread still needs it.
							if(!CImageServer.cachePageDocs) {
								AddPageReader(strFileName);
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
						int counterValue = DropPageReader(strFileName);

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
							CImageServer.mapReadLock.remove(strFileName);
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


	/**
	 * Returns nothing; the page reaches the caller only through Buf. DocOffset and DocSize locate
	 * the document within the volume block file, and PageNo selects the page inside it.
	 */
	protected static void ISGetPdfPage_MT(JPISIsIndex IsIndex,
			short SiteId,
			String SiteAddress,
			short PortId,
			int VolBlockId,
			String VolBlockPath,
			int DocSize,
			int DocOffset,
			int PageNo,
			ByteArrayOutputStream Buf,
			short OldVolumeId,
			short DiskId,
			String Version
			) throws JPISException
	{

		// Marks are taken at phase boundaries; only time1 to time5 and endtime feed the timing
		// log.
		long time1 = 0, time2 = 0,time3 = 0,time4 = 0,time5 = 0,time6 = 0,time7 = 0,time8 = 0, endtime = 0;
		time1 = System.currentTimeMillis();

		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPdfPage_MT = After entering ISGetPdfPage_MT:" +
					"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
					" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
					" <SiteId>"+SiteId+"</SiteId>" +
					" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
					" <PageNo>"+PageNo+"</PageNo>");

		String message = null;
		CSMSRqstr handleToSMS = null;
		int SMSStat;
		JPDBString ImgFileName = new JPDBString();
		int Stat;

		try
		{
			// BuildImageFileName reports failure by returning false and otherwise fills
			// ImgFileName by reference; no connection exists yet, so this error path needs no
			// disconnect.
			if (!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,
					VolBlockId,
					SiteId,
					OldVolumeId,
					DiskId,
					Version,
					ImgFileName)) {
				CPISGeneral.ErrorLog_MT (3,
						-6001,
						"ISGetPdfPage_MT/BuildImageFileName",
						"Conversion failed while building Image File Name", false, null);
				message="ISGetPdfPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001,message);
			}

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();

			// A non-zero status means the label could not be taken from VolBlockPath; on success,
			// SMSLabel and SMSFilePath are filled by reference.
			Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);

			if (Stat!=0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"ISGetPdfPage_MT/ProcessSMSPath",
						"Invalid SMS label length", false, null);
				message="ISGetPdfPage_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001,message);
			}
			time2 = System.currentTimeMillis();

			// The file name is appended straight onto the directory returned by ProcessSMSPath,
			// with no separator added here.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct SMSFile = new CSMSFileStruct();
			SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = DocSize;

			// From here on handleToSMS is non-null, which is what the outer catch blocks test
			// before they disconnect.
			handleToSMS = new CSMSRqstr();
			time3 = System.currentTimeMillis();

			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = Before ISConnectToRemoteSMS_MT:" +
						"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
						" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
						" <SiteId>"+SiteId+"</SiteId>" +
						" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
						" <PageNo>"+PageNo+"</PageNo>");

			//Call the common method for connecting to the SMS
			ISConnectToRemoteSMS_MT(handleToSMS, SiteAddress, PortId, false, null);
			time4 = System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = After ISConnectToRemoteSMS_MT and before FetchPdfPage:" +
						"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
						" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
						" <SiteId>"+SiteId+"</SiteId>" +
						" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
						" <PageNo>"+PageNo+"</PageNo>");

			try
			{
				// PageNo is narrowed to short, so only values up to 32767 pass unchanged; 40000
				// would arrive as -25536. Only a zero status continues to the success path.
				SMSStat = handleToSMS.FetchPdfPage(SMSFile, (short)PageNo, (short)0, Buf);
				if (SMSStat!=0) {
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPdfPage_MT = FetchPdfPage failed:" +
								"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
								" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
								" <SiteId>"+SiteId+"</SiteId>" +
								" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
								" <PageNo>"+PageNo+"</PageNo>" +
								" <SMSStat>"+SMSStat+"</SMSStat>");
					
					// The requester's own error text is used for both the log and the exception,
					// and the connection is closed before throwing.
					CPISGeneral.ErrorLog_MT(1,
							SMSStat,
							"ISGetPdfPage_MT/FetchPdfPage", handleToSMS.m_errStr, false, null);

					message="ISGetPdfPage_MT/FetchPdfPage : "+handleToSMS.m_errStr;

					//Call the common method for disconnect from the SMS
					ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

					throw new JPISException(SMSStat,message);
				}
				
			}
			catch(OutOfMemoryError ISExcep)
			{
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPdfPage_MT = Exception in FetchPdfPage:" +
							"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
							" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
							" <SiteId>"+SiteId+"</SiteId>" +
							" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
							" <PageNo>"+PageNo+"</PageNo>");
				
				// Running out of memory during the fetch is the only case with its own code,
				// -6018; other errors raised inside the fetch block reach the outer Error handler
				// instead.
				CPISGeneral.ErrorLog_MT(3, -6018,
						"ISGetPdfPage_MT",
						"Not enough memory available while fetching page from SMS", false, null,ISExcep);

				//Call the common method for disconnect from the SMS
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);				

				message = "ISGetPdfPage_MT : Not enough memory available while fetching page from SMS";
				throw new JPISException(-6018,message);
			}
			
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = After FetchPdfPage:" +
						"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
						" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
						" <SiteId>"+SiteId+"</SiteId>" +
						" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
						" <PageNo>"+PageNo+"</PageNo>");

			// The fetch phase ends here, and the connection is then closed on the success path as
			// well, before the timing log is written.
			time5 = System.currentTimeMillis();

			//Call the common method for disconnect from the SMS
			ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

			endtime = System.currentTimeMillis();
			// Each field is a phase duration in milliseconds. For marks 1000, 1004, 1005, 1030 and
			// 1090 with an end of 1092, the line reads 4, 1, 25, 60, 2 and a total of 92.
			if (CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage = 
					"Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+VolBlockId+" in ISGetPdfPage_MT" +
					"\t\t"+((time2-time1))+	  	 //Build the file name and SMS path
					"\t"+((time3-time2))+		 //Prepare the file attributes and requester
					"\t"+((time4-time3))+		 //Connect to SMS
					"\t"+((time5-time4))+		 //Fetch a Pdf Page
					"\t"+((endtime-time5))+     //Disconnect from SMS
					"\tTotal Time :: "+(endtime-time1);
				CPISGeneral.ErrorLog_MT (0, 0, "ISGetPdfPage_MT", TimeMessage, false, null);
			}
			
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = Before returning from\tISGetPdfPage_MT:" +
						"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>" +
						" <VolBlockId>"+VolBlockId+"</VolBlockId>" +
						" <SiteId>"+SiteId+"</SiteId>" +
						" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" +
						" <PageNo>"+PageNo+"</PageNo>");
			return;
		}
		catch (Exception e){
			// Anything thrown before the requester was created leaves handleToSMS null, so the
			// disconnect is skipped; the original message is kept, but the code is always -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetPdfPage_MT/Exception", e.getMessage(), false, null, e);
			message = "ISGetPdfPage_MT/Exception : "+e.getMessage();

			if (handleToSMS != null) {
				//Call the common method for disconnect from the SMS
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
		catch (Error er) {
			// Errors thrown outside the inner fetch block, including memory errors while the
			// request is being prepared, end here and are reported with code -1000, the same as
			// exceptions.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetPdfPage_MT/Error", er.getMessage(), false, null, er);
			message = "ISGetPdfPage_MT/Error : "+er.getMessage();

			if (handleToSMS != null) {
				//Call the common method for disconnect from the SMS
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
	}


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
						CountDownLatch newLatch = new CountDownLatch(1);
						latch = CImageServer.mapReadLock.putIfAbsent(strFileName, newLatch);
						if (latch == null)
						{
							if (CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = " + "adding latch to map : \r\n\t<VolumeId>" +IsIndex.m_sVolumeId+"</VolumeId>" +" <VolBlockId>"+VolBlockId+"</VolBlockId>"+" <SiteId>"+SiteId+"</SiteId>" + " <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>" + " <PageNo>"+PageNo+"</PageNo>");
							
							// A count of 1 means a single countDown by this thread, whether after
							// success or in the finally block, releases every waiter.
							latch = newLatch;
							removeLatch = true;
						// count the users of the temp file when page documents are not cached

						if (!CImageServer.cachePageDocs)
						{
							// PageMap keeps a per-file Integer count of callers. It starts at 1
							// for the first caller and adds 1 for each later caller, and is kept
							// only when page documents are not being cached.
							AddPageReader(strFileName);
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
						int chkSize = SMSMaxReadSize;
						int bytesRead = 0;
						byte[] outData = null;
						
						if (DocSize < SMSMaxReadSize)
							outData =  new byte[DocSize];
						else
							outData =  new byte[SMSMaxReadSize];
					   
						while (BytesToBeRead > 0)
						{
							
							if(SMSMaxReadSize > BytesToBeRead)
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
							AddPageReader(strFileName);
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
					
					// Without page-document caching the last counted reader deletes the file once
					// the page is extracted, so the next request that finds no file downloads it
					// again.
					if (!CImageServer.cachePageDocs)
					{
						int counterValue = DropPageReader(strFileName);
						if (counterValue == 0)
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


	// Fetches a page range of an image document from a remote SMS store into Buf.
	static protected void ISGetPage_MT(JPISIsIndex IsIndex ,short SiteId ,String SiteAddress ,short PortId ,
										int VolBlockId ,String VolBlockPath ,int DocSize , int DocOffset ,
										int StartPageNo , int EndPageNo , ByteArrayOutputStream Buf , short OldVolumeId , short DiskId , String Version) throws JPISException{
		// These timestamps bound the stages that the timing log reports. time1 is taken on entry,
		// and the others follow each stage in turn.
		long time1	= 0;
		long time2	= 0;
		long time3= 0;
		long time4= 0;
		long time5= 0;
		long time6= 0;
		long time7= 0;
		long time8= 0;
		long endtime= 0;
		time1	= System.currentTimeMillis();
		
		 // The check keeps the long string concatenation from running when debug logging is off.
		 if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:\r\n\t" +
											"<VolumeId>" 		+ IsIndex.m_sVolumeId +
										"</VolumeId> "			+
										"<VolBlockId>" 		+ VolBlockId		+
										"</VolBlockId> "		+
										"<SiteId>"			+ SiteId 		+
										"</SiteId> " 			+
										"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
										"</DocIndex> " 		+
										"<StartPageNo>"		+ StartPageNo 		+
										"</StartPageNo> " 		+
										"<EndPageNo>"		+ EndPageNo 		+
										"</EndPageNo>" );
		}
		 String message = null;
		 JPDBString ImgFileName= new JPDBString();
		 // This stays null until the requester is created, so the catch blocks can tell whether
		 // there is a connection to close.
		 CSMSRqstr handleToSMS = null;
		 try{
			// BuildImageFileName writes its result into ImgFileName and returns false on failure.
			// That failure is reported as -6001.
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPage_MT/BuildImageFileName", "Conversion failed while building Image File Name",false,null);
				 message = "ISGetPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw(new JPISException(-6001 , message));
			}
			

			JPDBString SMSLabel	= new JPDBString( );
			JPDBString SMSFilePath	= new JPDBString( );
			// ProcessSMSPath splits VolBlockPath into the SMS label and a file path. A nonzero
			// result also yields -6001, so the code alone does not tell this failure from a
			// file-name failure.
			if (CPISGeneral.ProcessSMSPath (VolBlockPath  ,SMSLabel ,SMSFilePath) != 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPage_MT/ProcessSMSPath", "Invalid SMS label length",false,null);
				 message = "ISGetPage_MT/ProcessSMSPath : Invalid SMS label length";
				throw(new JPISException(-6001 , message));
			}
			time2	= System.currentTimeMillis();
			// No separator is added here. The full path is the path part followed directly by the
			// image file name.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			CSMSFileStruct SMSFile	= new CSMSFileStruct( );
			// The label and a fixed attribute value are set along with the path.
			SMSFile.SetFileAttributes (SMSFilePath.value  ,SMSLabel.value ,196610);
			// The offset and size mark where the document sits inside the volume block file, so
			// only that region is read.
			SMSFile.m_nOffset	= DocOffset;
			SMSFile.m_nSize		= DocSize;
			
			handleToSMS = new CSMSRqstr( );
			time3	= System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:\r\n\t" +
												"<VolumeId>" 		+ IsIndex.m_sVolumeId +
												"</VolumeId> "			+
												"<VolBlockId>" 		+ VolBlockId		+
												"</VolBlockId> "		+
												"<SiteId>"			+ SiteId 		+
												"</SiteId> " 			+
												"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
												"</DocIndex> " 		+
												"<StartPageNo>"		+ StartPageNo 		+
												"</StartPageNo> " 		+
												"<EndPageNo>"		+ EndPageNo 		+
												"</EndPageNo>" );
			}
			// If connecting throws, handleToSMS is already non-null, so the catch blocks below
			// still disconnect it.
			ISConnectToRemoteSMS_MT (handleToSMS ,SiteAddress ,PortId,false,null);
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPageRange:\r\n\t" +
												"<VolumeId>" 		+ IsIndex.m_sVolumeId +
												"</VolumeId> "			+
												"<VolBlockId>" 		+ VolBlockId		+
												"</VolBlockId> "		+
												"<SiteId>"			+ SiteId 		+
												"</SiteId> " 			+
												"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
												"</DocIndex> " 		+
												"<StartPageNo>"		+ StartPageNo 		+
												"</StartPageNo> " 		+
												"<EndPageNo>"		+ EndPageNo 		+
												"</EndPageNo>" );
			}
			time4	= System.currentTimeMillis();
			try {
					// The page numbers are cast to short, so they must fit its range. For example,
					// 40000 would become -25536. Fetched bytes are written into Buf, which the
					// caller owns.
					int SMSStat = handleToSMS.FetchPageRange (SMSFile ,(short)StartPageNo ,(short)EndPageNo ,Buf);
					// A nonzero status means the fetch failed. The requester's m_errStr is logged,
					// the connection is closed, and SMSStat itself becomes the exception code.
					if(SMSStat != 0)
					{
						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog.debug("ISGetPage_MT = FetchPageRange failed:\r\n\t" +
															"<VolumeId>" 		+ IsIndex.m_sVolumeId +
															"</VolumeId> "			+
															"<VolBlockId>" 		+ VolBlockId		+
															"</VolBlockId> "		+
															"<SiteId>"			+ SiteId 		+
															"</SiteId> " 			+
															"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
															"</DocIndex> " 		+
															"<StartPageNo>"		+ StartPageNo 		+
															"</StartPageNo> " 		+
															"<EndPageNo>"		+ EndPageNo 		+
															"</EndPageNo> " 		+
															"<SMSStat>"		+ SMSStat 		+
															"</SMSStat>" );
						}
						
						CPISGeneral.ErrorLog_MT (1 ,SMSStat ,"ISGetPage_MT/FetchPageRange" ,handleToSMS.m_errStr,false,null);
				
						 message = "ISGetPage_MT/FetchPageRange : "+ handleToSMS.m_errStr;
						ISDisconnectFromRemoteSMS_MT (handleToSMS,false,null);
						throw (new JPISException(SMSStat , message));
					}
					
				}
				catch (OutOfMemoryError ISExcep)
				{
					// An OutOfMemoryError during the fetch is reported under its own code, -6018,
					// rather than the generic -1000.
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPageRange:\r\n\t" +
														"<VolumeId>" 		+ IsIndex.m_sVolumeId +
														"</VolumeId> "			+
														"<VolBlockId>" 		+ VolBlockId		+
														"</VolBlockId> "		+
														"<SiteId>"			+ SiteId 		+
														"</SiteId> " 			+
														"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
														"</DocIndex> " 		+
														"<StartPageNo>"		+ StartPageNo 		+
														"</StartPageNo> " 		+
														"<EndPageNo>"		+ EndPageNo 		+
														"</EndPageNo>" );
					}
					CPISGeneral.ErrorLog_MT(3, -6018, "ISGetPage_MT", "Not enough memory available while fetching pages from SMS",false,null,ISExcep);
					// The connection is closed before the exception leaves this block.
					ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);	
					message = "ISGetPage_MT : Not enough memory available while fetching pages from SMS";
					throw(new JPISException(-6018, message));
				}
			time5	= System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPageRange:\r\n\t" +
												"<VolumeId>" 		+ IsIndex.m_sVolumeId +
												"</VolumeId> "			+
												"<VolBlockId>" 		+ VolBlockId		+
												"</VolBlockId> "		+
												"<SiteId>"			+ SiteId 		+
												"</SiteId> " 			+
												"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
												"</DocIndex> " 		+
												"<StartPageNo>"		+ StartPageNo 		+
												"</StartPageNo> " 		+
												"<EndPageNo>"		+ EndPageNo 		+
												"</EndPageNo>" );
			}
			// On the success path, the connection is closed once, after the pages are in Buf.
			ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);	
			
			
			endtime	= System.currentTimeMillis();
			// When the flag is set, five intervals are logged. They are name and path building,
			// building the file struct and requester, connecting, fetching, and disconnecting,
			// followed by the total. For example, stamps of 0, 4, 5, 30, 130 and 132 ms give the
			// intervals 4, 1, 25, 100 and 2, with a total of 132.
			if (CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage     = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+VolBlockId+" in ISGetPage_MT"
										+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(endtime-time5)+"\t" 
										+ "Total Time :: "+(endtime-time1);
				CPISGeneral.ErrorLog_MT(0 , 0 , "ISGetPage_MT",TimeMessage ,false,null);
			}
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:\r\n\t" +
												"<VolumeId>" 		+ IsIndex.m_sVolumeId +
												"</VolumeId> "			+
												"<VolBlockId>" 		+ VolBlockId		+
												"</VolBlockId> "		+
												"<SiteId>"			+ SiteId 		+
												"</SiteId> " 			+
												"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
												"</DocIndex> " 		+
												"<StartPageNo>"		+ StartPageNo 		+
												"</StartPageNo> " 		+
												"<EndPageNo>"		+ EndPageNo 		+
												"</EndPageNo>" );
			}
		}
		catch(Exception e)
		{
			// Any other exception is logged and rethrown as a JPISException with code -1000. The
			// original message is kept in the exception text.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode ,"ISGetPage_MT/Exception" , e.getMessage(),false,null,e);		
			message = "ISGetPage_MT/Exception : "+e.getMessage();
			// The disconnect runs only if a requester was created, since a failure before that
			// leaves nothing to close.
			if(handleToSMS != null)
				ISDisconnectFromRemoteSMS_MT (handleToSMS,false,null);
			throw(new JPISException(JtsCode, message));
		}
		catch(Error er)
		{
			// Errors other than those handled above are logged and rethrown the same way, with
			// code -1000.
			int JtsCode = -1000;
			
			CPISGeneral.ErrorLog_MT(-1000, JtsCode ,"ISGetPage_MT/Error" , er.getMessage(),false,null,er);		
			message = "ISGetPage_MT/Error : "+er.getMessage();
			if(handleToSMS  != null)
				ISDisconnectFromRemoteSMS_MT (handleToSMS,false,null);
			throw(new JPISException(JtsCode, message));
		}
	}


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
					CountDownLatch newLatch = new CountDownLatch(1);
					latch = CImageServer.mapReadLock.putIfAbsent(strFileName, newLatch);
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
						latch = newLatch;
						removeLatch = true;
						// Use PageMap only when page documents are not kept in the cache
						if(!CImageServer.cachePageDocs) {
							// Update PageMap with file name
							AddPageReader(strFileName);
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
						int chkSize = SMSMaxReadSize;
						int bytesRead = 0;
						int actualBytesReadFromTheFile=0;
						// The buffer is only as large as needed: a 1000-byte document gets a
						// 1000-byte buffer instead of a full chunk.
						if (DocSize < SMSMaxReadSize){
							outData = new byte[DocSize];
						} else {
							outData = new byte[SMSMaxReadSize];
						}
						while (BytesToBeRead > 0) {
							// The last chunk is shortened to what remains. For DocSize 1000000,
							// the first read asks for 634880 bytes, leaving 365120, and the next
							// read asks for exactly 365120.
							if (SMSMaxReadSize > BytesToBeRead) {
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
							AddPageReader(strFileName);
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
					// Without page document caching, the last request that counted itself in
					// PageMap deletes the downloaded document, so the next request downloads it
					// again. A request that found the file complete counted nothing.
					int counterValue = DropPageReader(strFileName);
					if(counterValue == 0)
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



			/**
			 * Reads ReadSize bytes starting at DocOffset from the image file of VolBlockId through
			 * hRemoteSMSSrc and writes them to FileName. RepLogFlag and repLogFile are passed to
			 * every error log call in the inner steps. ReadSize and DocOffset are primitive
			 * copies, so advancing them here leaves the caller's values unchanged.
			 */
			protected static void ISGetDocInFile_MT(JPISIsIndex IsIndex, short ClientSite,int VolBlockId, String VolBlockPath,
													int ReadSize, int DocOffset,String FileName,
													short OldVolumeId, short DiskId, String Version,
													CSMSRqstr hRemoteSMSSrc,
													boolean RepLogFlag, RandomAccessFile repLogFile
													)throws JPISException
		{	long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
			// time1 to time4 and endtime mark the phase boundaries that the timing line at the end
			// reports.
			if(CImageServer.ISPACKTIMELOG){
				time1=System.currentTimeMillis();
				}
			String message=null;

			// Filled in by BuildImageFileName; a false return stops the copy before any local file
			// is created.
			JPDBString ImgFileName = new JPDBString();
			try{
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId,ClientSite,
												OldVolumeId, DiskId, Version, ImgFileName))
				{ CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Conversion failed while building Image File name",RepLogFlag,repLogFile);
				  message = "Conversion failed while building Image File name";
				  throw new JPISException(-6001, message);
				}

			//Split the volume block path into SMS label and file path
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			// A non-zero status also stops the copy before the local file is opened, so no empty
			// output file is left behind.
			int Stat=CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel, SMSFilePath);
			if(Stat!=0)
				{ CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Invalid SMS label length",RepLogFlag,repLogFile);
				  message = "Invalid SMS label length";
				  throw new JPISException(-6001, message);
				}
			if(CImageServer.ISPACKTIMELOG)
				time2=System.currentTimeMillis();
			// The SMS path is the directory part from ProcessSMSPath followed directly by the
			// image file name; no separator is added here.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value) ;
			CSMSFileStruct SMSFile = new CSMSFileStruct();
			// 196610 is passed unchanged as the open mode of the SMS file.
			SMSFile.SetFileAttributes(SMSFilePath.value,  SMSLabel.value, 196610);
			FileOutputStream fwriteStream = null;
			// FileOutputStream truncates an existing file, so a repeated call starts from an empty
			// file and never appends.
			try { fwriteStream = new FileOutputStream(new File(FileName));  }
			catch(IOException e)
			 { CPISGeneral.ErrorLog_MT(4,-6012,"ISGetDocInFile_MT","Exception occured while creating the file : " + FileName.trim() + ". " + e.getMessage(),RepLogFlag,repLogFile,e);
				message = "Exception occured while creating the file : " + FileName.trim() + ". " + e.getMessage();
				throw new JPISException(-6012,message);
			 }
			if(CImageServer.ISPACKTIMELOG)
				time3=System.currentTimeMillis();
			// Worked example: ReadSize 1500000 runs this loop twice, copying 1269760 bytes, and
			// leaves 230240 bytes for the final step below.
			while ( ReadSize >=SMSMaxReadSize )
				{ byte [ ] outData = new byte[ SMSMaxReadSize ];
				  // The read window is reset on the shared SMSFile before every read, so offset
				  // and size always describe the current chunk.
				  SMSFile.m_nOffset = DocOffset ;
				  SMSFile.m_nSize = SMSMaxReadSize ;
				  try {
					// A non-zero return is a read failure whose text is taken from m_errStr. The
					// stream is closed before throwing so the local file handle is released.
					if(hRemoteSMSSrc.ReadFile(SMSFile,outData) != 0 )
						 { CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","ReadFile"+hRemoteSMSSrc.m_errStr,RepLogFlag,repLogFile);
						   message = hRemoteSMSSrc.m_errStr;
						   fwriteStream.close();
						   throw new JPISException(-6001,message);
						 }
					} catch ( OutOfMemoryError ISExcep ) {CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Not enough memory available while reading doc from SMS",RepLogFlag,repLogFile,ISExcep);
														   try{if(fwriteStream != null) fwriteStream.close() ;} catch(IOException e){}
														   message ="Not enough memory available while reading doc from SMS";
														   throw new JPISException(-6001, message);
														   } catch ( IOException e ) {CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Exception while closing the file. " + e.getMessage(),RepLogFlag,repLogFile,e);
														   try{if(fwriteStream != null) fwriteStream.close() ;} catch(IOException excep){}
														   message ="Exception while closing the file. " + e.getMessage();
														   throw new JPISException(-6001, message);
														   }
					try {
						// Array.getLength(outData) is the buffer length, 634880 here, so the whole
						// chunk is written.
						fwriteStream.write(outData, 0, Array.getLength(outData));
						fwriteStream.flush() ;
						// Offset and remaining size advance only after a successful write, so the
						// next read starts right after the bytes already stored.
						DocOffset = DocOffset + SMSMaxReadSize ;
					     ReadSize = ReadSize - SMSMaxReadSize ;
				}	catch(IOException ISExcep)								{ CPISGeneral.ErrorLog_MT(4,-6012,"ISGetDocInFile_MT",
																				  "Exception occured while writing to the file : " + FileName.trim() + ". " + ISExcep.getMessage(),RepLogFlag,repLogFile,ISExcep);
																				  try{fwriteStream.close();}catch(IOException e){}
																				  message = "Exception occured while writing to the file : " + FileName.trim() + ". " + ISExcep.getMessage();
																				  throw new JPISException(-6012,message);
																				  }
					catch ( OutOfMemoryError ISExcep ){ CPISGeneral.ErrorLog_MT(3,-6018,"ISGetDocInFile_MT","Not enough memory available while preparing doc on local disk",RepLogFlag,repLogFile,ISExcep);
														try{ fwriteStream.close(); } catch(IOException e){}
														message = "Not enough memory available while preparing doc on local disk. ";
														throw new JPISException(-6018,message);
														}
				}
			if(CImageServer.ISPACKTIMELOG)
				time4=System.currentTimeMillis();
			// Skipped when the remainder is zero, as for an exact multiple of 634880, or when
			// ReadSize started at zero or below. In those cases the file holds only the full
			// chunks, or is left empty.
			if ( ReadSize > 0 && ReadSize < SMSMaxReadSize )
				{ byte [ ] outData = new byte[ ReadSize ];
				  SMSFile.m_nOffset = DocOffset ;
				  SMSFile.m_nSize = ReadSize ;
				  try {
					if( hRemoteSMSSrc.ReadFile(SMSFile,outData) != 0 )
						 { CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","ReadFile"+hRemoteSMSSrc.m_errStr,RepLogFlag,repLogFile);
						   message = hRemoteSMSSrc.m_errStr;
						   fwriteStream.close();
						   throw new JPISException(-6001,message);
						 }
					   }
					catch ( OutOfMemoryError ISExcep ) {CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Not enough memory available while reading last chunk from SMS",RepLogFlag,repLogFile,ISExcep);
														 try{ if(fwriteStream != null) fwriteStream.close(); } catch(IOException e){}
														 message ="Not enough memory available while reading last chunk from SMS";
														 throw new JPISException(-6001, message);
														 }
					catch ( IOException e){CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Exception occured while closing the file. " + e.getMessage(),RepLogFlag,repLogFile,e);
														 try{ if(fwriteStream != null) fwriteStream.close(); } catch(IOException excep){}
														 message ="Exception occured while closing the file. " + e.getMessage();
														 throw new JPISException(-6001, message);
														 }
					try	{ 	fwriteStream.write(outData,0,Array.getLength(outData));
						  	fwriteStream.flush() ;
						 	// Closing here ends the file after the last chunk; the second close
						 	// below then has no further effect on a closed FileOutputStream.
						 	fwriteStream.close() ;
					}	catch(IOException ISExcep) {CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Exception while writing to the file. " + ISExcep.getMessage(),RepLogFlag,repLogFile,ISExcep);
												try{ if(fwriteStream != null) fwriteStream.close(); } catch(IOException e){}
												message ="Exception while writing to the file. " + ISExcep.getMessage();
												throw new JPISException(-6001, message);
												}
					catch ( OutOfMemoryError ISExcep ) {CPISGeneral.ErrorLog_MT(3,-6001,"ISGetDocInFile_MT","Not enough memory available while preparing doc on local disk",RepLogFlag,repLogFile,ISExcep);
														 try{ if(fwriteStream != null) fwriteStream.close(); }catch(IOException e){}
														 message = "Not enough memory available while preparing doc on local disk";
														 throw new JPISException(-6001,message);
														 }
				}
			//close the file also when no last partial chunk was written
			try{ fwriteStream.close(); } catch(IOException e){}
			if(CImageServer.ISPACKTIMELOG){
			endtime=System.currentTimeMillis();
			String TimeMessage="";
			// Tab-separated durations in order: name and path setup, opening the local file, the
			// full-chunk loop, then the last chunk with the close, followed by the total.
			TimeMessage="Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+VolBlockId+ " in ISGetDocInFile_MT"+"\t\t" +
			  		(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(endtime-time4)+"\t"+"Total Time :: "+(endtime-time1);
			// Timing lines use level 0 and code 0 and are not passed to repLogFile.
			CPISGeneral.ErrorLog_MT(0, 0, "ISGetDocInFile_MT",TimeMessage,false,(RandomAccessFile)null);
			}
			 return ;
		}
		 catch ( Exception e ) { int JtsCode = -1000 ;
								 CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISGetDocInFile_MT/Exception",e.getMessage(),false,(RandomAccessFile)null,e);
								 message = "ISGetDocInFile_MT/Exception : " + e.getMessage();
								 throw new JPISException(JtsCode,message);
								}
		 catch ( Error er ) { int JtsCode = -1000 ;
							  CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISGetDocInFile_MT/Error",er.getMessage(),false,(RandomAccessFile)null,er);
							  message = "ISGetDocInFile_MT/Error : " + er.getMessage();
							  throw new JPISException(JtsCode,message);
							 }
		}



	/*
	* Called to get a Remote doc on a local file.
	*******************************************************************************
	*/
	protected static void ISGetRemoteDocInFile_MT(JPISIsIndex IsIndex, short RemoteSiteId, int RemoteVolBlockId,
													String RemoteVolBlockPath, int ReadSize, int DocOffset,String FileName,
													short OldVolumeId, short DiskId, String Version,
													CSMSRqstr hRemoteSMS
													)throws JPISException
		{
			// Same chunked copy as ISGetDocInFile_MT, but nothing goes to a replication log and
			// every message starts with the method name. A failed SMS read is thrown with the
			// status that ReadFile returned, not -6001.
			long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
			if(CImageServer.ISPACKTIMELOG){
				time1=System.currentTimeMillis();
				}
			FileOutputStream fwriteStream =null;
			String message=null;

			JPDBString ImgFileName = new JPDBString();
			try{
			// RemoteSiteId and RemoteVolBlockId take the places that ISGetDocInFile_MT fills with
			// ClientSite and VolBlockId.
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, RemoteVolBlockId, RemoteSiteId, OldVolumeId, DiskId, Version, ImgFileName))
			  { CPISGeneral.ErrorLog_MT(3,-6001,"ISGetRemoteDocInFile_MT","Conversion failed while building Image File name",false,(RandomAccessFile)null);
				message = "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001, message);
			  }

			//Split the volume block path into SMS label and file path
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat=CPISGeneral.ProcessSMSPath(RemoteVolBlockPath,SMSLabel, SMSFilePath);
			if(Stat!=0)
				{ CPISGeneral.ErrorLog_MT(3,-6001,"ISGetRemoteDocInFile_MT","Invalid SMS label length",false,(RandomAccessFile)null);
				  message = "ISGetRemoteDocInFile_MT : Invalid SMS label length";
				  throw new JPISException(-6001, message);
				}

			if(CImageServer.ISPACKTIMELOG)
				time2 = System.currentTimeMillis();
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value) ;
			CSMSFileStruct SMSFile = new CSMSFileStruct();
			SMSFile.SetFileAttributes(SMSFilePath.value,  SMSLabel.value, 196610);


			// Opened from the path string; like the local variant it truncates any existing file.
			try { fwriteStream = new FileOutputStream(FileName);  }
			catch(IOException e)
			 { CPISGeneral.ErrorLog_MT(4,-6012,"ISGetRemoteDocInFile_MT","Exception occured while creating the file : " + FileName.trim() + ". " + e.getMessage(),false,(RandomAccessFile)null,e);
				message = "ISGetRemoteDocInFile_MT : Exception occured while creating the file : " + FileName.trim() + ". " + e.getMessage();
				throw new JPISException(-6012,message);
			 }
			 if(CImageServer.ISPACKTIMELOG)
			 	time3 = System.currentTimeMillis() ;
			while ( ReadSize >=SMSMaxReadSize )
				{ byte [ ] outData = new byte[ SMSMaxReadSize ];
				  SMSFile.m_nOffset = DocOffset ;
				  SMSFile.m_nSize = SMSMaxReadSize ;
				  try {
						// The status is kept so it can be logged as the error code and used as the
						// code of the thrown JPISException.
						int SMSStat = hRemoteSMS.ReadFile(SMSFile,outData);
						if( SMSStat != 0 )
							{ String mess = new String(hRemoteSMS.m_errStr) ;
							  CPISGeneral.ErrorLog_MT(1,SMSStat,"ISGetRemoteDocInFile_MT/ReadFile",mess,false,(RandomAccessFile)null);

							  try{ fwriteStream.close(); } catch(IOException e){}
							  message = "ISGetRemoteDocInFile_MT : " + mess;
							  throw new JPISException(SMSStat,message);
							}
				  } catch ( OutOfMemoryError ISExcep )
						{ CPISGeneral.ErrorLog_MT(3,-6018,"ISGetRemoteDocInFile_MT",
												  "Not enough memory available while reading doc from RemoteSite",
												  false, (RandomAccessFile)null,ISExcep);
						  message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
						  throw new JPISException(-6018, message);
						}
				try {
						// Writes the full 634880-byte buffer, then flushes so each chunk reaches
						// the file before the offset advances.
						fwriteStream.write(outData, 0, Array.getLength(outData));
						fwriteStream.flush() ;
						DocOffset = DocOffset+SMSMaxReadSize ;
					     ReadSize = ReadSize-SMSMaxReadSize ;
				}	catch(IOException ISExcep)
					   { CPISGeneral.ErrorLog_MT(4,-6012,"ISGetRemoteDocInFile_MT",
												 "Exception occured while writing to the file : " + FileName.trim() + ". " + ISExcep.getMessage(),false,(RandomAccessFile)null,ISExcep);
						 //close the file first
						 try{fwriteStream.close();}catch(IOException e){}
						 message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : " + FileName.trim() + ". " + ISExcep.getMessage();
						 throw new JPISException(-6012,message);
					   }
					catch ( OutOfMemoryError ISExcep )
					 { CPISGeneral.ErrorLog_MT(3,-6018,"ISGetRemoteDocInFile_MT",
												"Not enough memory available while preparing doc on local disk",false, (RandomAccessFile)null,ISExcep);
					  try{ fwriteStream.close();} catch(IOException e){}
					  message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
					  throw new JPISException(-6018,message);
					 }
				}
			if(CImageServer.ISPACKTIMELOG)
				time4 = System.currentTimeMillis() ;
			// Same remainder step as the local variant, but here the stream stays open and is
			// closed once at the end, for both the remainder and the no-remainder case.
			if ( ReadSize > 0 && ReadSize < SMSMaxReadSize )
				{ byte [ ] outData = new byte[ ReadSize ];
				  SMSFile.m_nOffset = DocOffset ;
				  SMSFile.m_nSize = ReadSize ;
				  try {
						int SMSStat = hRemoteSMS.ReadFile(SMSFile,outData);
						if( SMSStat != 0 )
							{ String mess = new String(hRemoteSMS.m_errStr) ;
							  CPISGeneral.ErrorLog_MT(1,SMSStat,"ISGetRemoteDocInFile_MT/ReadFile",mess,false,(RandomAccessFile)null);
							  // If this close throws, the IOException handler below reports it as
							  // -6012 instead of the SMS status.
							  fwriteStream.close();
							  message = "ISGetRemoteDocInFile_MT :" + mess;
							  throw new JPISException(SMSStat,message);
							}
						}
						catch ( OutOfMemoryError ISExcep ) {  CPISGeneral.ErrorLog_MT(3,-6018,"ISGetRemoteDocInFile_MT",
																					   "Not enough memory available while reading last chunk from SMS",
																					  false, (RandomAccessFile)null,ISExcep);
															   try{fwriteStream.close();} catch(IOException exp){}
															   message="ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
															   throw new JPISException(-6018, message);
															}

						catch ( IOException e){CPISGeneral.ErrorLog_MT(4,-6012,"ISGetRemoteDocInFile_MT",	"Exception occured while closing the file " + FileName + ". "+ e.getMessage(),false,(RandomAccessFile)null,e);
											   try{fwriteStream.close();} catch(IOException expt){}
											   message="ISGetRemoteDocInFile_MT : Exception occured while closing the file " + FileName + ". " + e.getMessage();
											   throw new JPISException(-6012, message);
											   }
					try	{ fwriteStream.write(outData, 0, Array.getLength(outData));
						  fwriteStream.flush() ;
					}	catch(IOException ISExcep) { CPISGeneral.ErrorLog_MT(4,-6012,"ISGetRemoteDocInFile_MT",
																 "Exception occured while writing to the file : " + FileName.trim() + ". " + ISExcep.getMessage(),false,(RandomAccessFile)null,ISExcep);
												  try{fwriteStream.close();} catch(IOException exptn){}
												  message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : " + FileName.trim() + ". "+ ISExcep.getMessage();
												  throw new JPISException(-6012,message);
												  }
					catch ( OutOfMemoryError ISExcep ) {CPISGeneral.ErrorLog_MT(3,-6018,"ISGetRemoteDocInFile_MT",
																				"Not enough memory available while preparing doc on local disk",false, (RandomAccessFile)null,ISExcep);
														 try{fwriteStream.close();} catch(IOException e){}
														 message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
														 throw new JPISException(-6018,message);
														}
				}
			// time5 marks the end of the remainder step, so the remote timing line has one more
			// interval than the local one: the last chunk, then the final close.
			if(CImageServer.ISPACKTIMELOG)
				time5=System.currentTimeMillis() ;
			// One close serves both paths. An IOException here is ignored because every chunk was
			// flushed right after it was written.
			try{					fwriteStream.close(); } catch(IOException e){}
			if(CImageServer.ISPACKTIMELOG){
				endtime=System.currentTimeMillis();
			String TimeMessage="";
			TimeMessage="Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId+ " in ISGetRemoteDocInFile_MT"+"\t\t" +
			  		(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(endtime-time5)+"\t"+"Total Time :: "+(endtime-time1);
			CPISGeneral.ErrorLog_MT(0, 0, "ISGetRemoteDocInFile_MT",TimeMessage,false,(RandomAccessFile)null);
			}

			 return ;
		}
		 catch ( Exception e ) { int JtsCode = -1000 ;
								 CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISGetRemoteDocInFile_MT/Exception",e.getMessage(),false,(RandomAccessFile)null,e) ;
								 message = "ISGetRemoteDocInFile_MT/Exception : " + e.getMessage();
								 throw new JPISException(JtsCode,message);
								}
		 catch ( Error er ) { int JtsCode = -1000 ;
							  CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISGetRemoteDocInFile_MT/Error",er.getMessage(),false,(RandomAccessFile)null,er) ;
							  message = "ISGetRemoteDocInFile_MT/Error : " + er.getMessage();
							  throw new JPISException(JtsCode,message);
							 }
		}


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
            while (lReadSize >= MaxWriteSize) {
                try {
                    // A new buffer is allocated on every pass, so a very large document allocates
                    // many chunk-sized arrays in turn.
                    inData = new byte[MaxWriteSize];
                    Stat = readDataFromFile(freadStream, inData);
                    // readDataFromFile returns how many bytes it placed in the buffer; any count
                    // other than a full chunk aborts the replication with code -7000.
                    if (Stat != MaxWriteSize) {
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
                    SMSFile.m_nSize = MaxWriteSize;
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
                    DocOffset += MaxWriteSize;
                    lReadSize -= MaxWriteSize;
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
                (lReadSize < MaxWriteSize)) {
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
    }

 // end of ISReplicateDoc_MT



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
    }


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
          listreq.setBucketName(smsName);
          listreq.setPrefix(folderName+"/"+strFileName);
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
             // Each listed key (it holds the folder already) is deleted from bucket smsName, one
             // request per object.
             String strKey=((com.amazonaws.services.s3.model.S3ObjectSummary)iter.next()).getKey();
             /* delete the o bject*/
             objS3.deleteObject(smsName,strKey);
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
        VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
      else if (((Version.trim()).equals("3.5")) || ((Version.trim()).equals("4.0")))
        VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;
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
        VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
      else if (((Version.trim()).equals("3.5")) || ((Version.trim()).equals("4.0")))
        VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;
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


	// Moves one image file between two SMS locations on the server at SiteAddress:PortId. Both
	// ends use the same image file name, built from the volume, block, site, old volume, disk and
	// version values. Only the label and directory come from OldVolBlkPath and NewVolBlkPath. It
	// returns normally only when MoveFile reports 0. Otherwise the caller gets a JPISException
	// after the connection, if one was made, has been dropped.
	public static void ISMoveVolBlock_MT(
			short			VolumeId,	
			short			SiteId,
			int				VolBlockId,
			String			OldVolBlkPath,
			String			NewVolBlkPath,
			String			SiteAddress,
			short			PortId,
			short			VolBlockHeader,
			short			DiskId,
			short			OldVolumeId,
			String			Version
		)
		throws JPISException
	{		
		CSMSRqstr	hRemoteSMS = null;
		String		message = null;
		
		// Out holder filled by BuildImageFileName; it is appended to both the source and the
		// destination directories, so the file keeps its name across the move.
		JPDBString ImgFileName = new JPDBString();
		
		try
		{
			// BuildImageFileName signals failure by returning false rather than throwing, so the
			// check is made here before any connection is opened; nothing needs cleanup on this
			// path.
			if(!CPISGeneral.BuildImageFileName(
							VolumeId,
							VolBlockId,
							SiteId,
							OldVolumeId,
							DiskId,
							Version,
							ImgFileName
						))
			{
				CPISGeneral.ErrorLog_MT(
											3,
											-6001,				
											"ISMoveVolBlock_MT /BuildImageFileName",
											"Conversion failed while building Image File Name",
											false,
											null
										);

				message ="ISMoveVolBlock_MT /BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001,message);
			}

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			
			// ProcessSMSPath splits an SMS path into its volume label and its file path through
			// the two holders, and returns a non-zero status when the label is not valid.
			int Stat = CPISGeneral.ProcessSMSPath(OldVolBlkPath, SMSLabel, SMSFilePath);
			
			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(
											3,
											-6001,				
											"ISMoveVolBlock_MT /ProcessSMSPath",
											"Invalid SMS label length",
											false, 
											null
									   );

				message ="ISMoveVolBlock_MT /ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001, message);
			}

			// The image name is appended directly, with no separator added here, so the directory
			// part from ProcessSMSPath must already end where the file name should begin.
			SMSFilePath.value =  SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct		SrcFile = new CSMSFileStruct();
			SrcFile.m_sFileName = new String(SMSFilePath.value);
			SrcFile.m_sVolName = new String(SMSLabel.value);
			SrcFile.m_nOpenMode = 8;

			// Fresh holders are used for the destination so that nothing from the source label or
			// path carries over into the second ProcessSMSPath call.
			SMSLabel = new JPDBString();
			SMSFilePath = new JPDBString();

			Stat = CPISGeneral.ProcessSMSPath(NewVolBlkPath, SMSLabel, SMSFilePath);

			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(
											3,
											-6001,				
											"ISMoveVolBlock_MT/ProcessSMSPath",
											"Invalid SMS label length",
											false,
											null
									   );

				message ="ISMoveVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001, message);
			}

			SMSFilePath.value =  SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct		DestFile = new CSMSFileStruct();
			DestFile.m_sFileName = new String(SMSFilePath.value);
			DestFile.m_sVolName = new String(SMSLabel.value);

			hRemoteSMS = new CSMSRqstr() ;

			// connect to the SMS
			ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);

			// MoveFile returns 0 on success; any other value is passed on to the caller as the
			// exception code, and the requester's m_errStr becomes the message text.
			int SMSStat = hRemoteSMS.MoveFile(SrcFile, DestFile);

			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(
											1,
											SMSStat,				
											"ISMoveVolBlock_MT/MoveFile",
											hRemoteSMS.m_errStr,
											false,
											null
									   );

				message ="ISMoveVolBlock_MT/MoveFile: " + hRemoteSMS.m_errStr;
				
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				
				throw new JPISException(SMSStat, message);
			}

			// disconnect to the SMS
			ISDisconnectFromRemoteSMS(hRemoteSMS);

			return;
		}
		catch(Exception e)
		{
			// Catches everything thrown in the try block, including the JPISExceptions raised
			// above. Each is logged and rethrown with code -1000 and a message prefixed with this
			// method's name. The connection is dropped first whenever a requester was created.
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISMoveVolBlock_MT/Exception",
										e.getMessage(),
										false, 
										null,
										e
								   );

			message ="ISMoveVolBlock_MT/Exception : " + e.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}

			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISMoveVolBlock_MT/Error",
										er.getMessage(),
										false, 
										null,
										er
								   );

			message ="ISMoveVolBlock_MT/Error : " + er.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}

			throw new JPISException(JtsCode,message);
		}
	}



	// Writes a site's recovery record to the server through a requester the caller has already
	// connected; this method never connects or disconnects HandleToSMS. The record is the "4.0"
	// byte form of SiteInfo and is stored under the name "Site<base-36 site id>.Reg", which
	// ISRecoverSite_MT later reads back.
	protected static void ISRegisterSite_MT(JPISRecoverSite	SiteInfo,
			CSMSRqstr	HandleToSMS)
	throws JPISException
	{
		byte[]		inData = null;
		String		message = null;

		try
		{
			try
			{
				inData = CPISGeneral.ConvertSiteInfoToByteArray(SiteInfo, "4.0");
				// The converted record must be exactly 194 bytes long; any other length is
				// rejected with -6001 before anything is sent to the server.
				if(Array.getLength( inData ) != 194)
				{
					message ="ISRegisterSite_MT"+
					"/ConvertSiteInfoToByteArray: Recovery info data not build properly";

					CPISGeneral.ErrorLog_MT(
												3,                                                
												-6001,                         
												"ISRegisterSite_MT/ConvertSiteInfoToByteArray",     
												message,                                                                                
												false,   
												null
										   );

					throw new JPISException(-6001, message);

				}
				if(Array.getLength( inData ) != 89)
				{

				}
			}
			catch (IOException ISExcep)
			{
				message ="ISRegisterSite_MT"+
				"/ConvertSiteInfoToByteArray: Exception occured while building recovery info "+
				ISExcep.getMessage();

				CPISGeneral.ErrorLog_MT(
											3,
											-6012,                         
											"ISRegisterSite_MT/ConvertSiteInfoToByteArray",     
											message,                                                                                
											false,   
											null,
											ISExcep
									   );

				throw new JPISException(-6012, message);
			}

			JPDBString SiteString = new JPDBString();

			// prepare Site and convert to base 36 string 
			try
			{
				// The site id is turned into its base-36 text for the record name; an index
				// failure during the conversion is reported as -6012 with a message that mentions
				// the Image File.
				CPISGeneral.ConvertTo36(
											SiteInfo.m_sSiteId,
											SiteString
				);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				message ="ISRegisterSite_MT"+
				"/ConvertTo36: "+
				"Index out of range during parameter conversion for Image File";

				CPISGeneral.ErrorLog_MT(
											3,                                                
											-6012,                         
											"ISRegisterSite_MT/ConvertTo36",   
											message,                                                                                
											false, 
											null,
											e
								   );
				throw new JPISException(-6012, message);
			}

			// For example, a site id whose base-36 form is "01F" gives the record name
			// "Site01F.Reg".
			String	RecFileName =  new String("Site"+SiteString.value+".Reg");

			// SetSiterecoveryInfo returns 0 on success; any other status becomes the exception
			// code, with m_errStr as the message detail.
			int SMSStat = HandleToSMS.SetSiterecoveryInfo(RecFileName, inData);

			if(SMSStat != 0)
			{
				message ="ISRegisterSite_MT" +
				"/SetSiterecoveryInfo: "+
				HandleToSMS.m_errStr;

				CPISGeneral.ErrorLog_MT(
											1,                                                
											SMSStat,                         
											"ISRegisterSite_MT/SetSiterecoveryInfo",   
											message,                                                                                
											false, 
											null
									   );
				throw new JPISException(SMSStat, message);
			}
			return;
		}
		catch(Exception e)
		{
			// Like the other methods, every exception raised above, including the coded
			// JPISExceptions, is logged again and rethrown with code -1000. No disconnect happens
			// here because the caller owns the connection.
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRegisterSite_MT/Exception",
										e.getMessage(),
										false,
										null,
										e
								   );

			message ="ISRegisterSite_MT/Exception : " + e.getMessage();

			throw new JPISException(JtsCode,message);
		}

		catch(Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRegisterSite_MT/Error",
										er.getMessage(),
										false, 
										null,
										er
								   );

			message ="ISRegisterSite_MT/Error : " + er.getMessage();

			throw new JPISException(JtsCode,message);
		}

	}



	// Reads the record written by ISRegisterSite_MT for SiteId from the server and fills the
	// caller's SiteInfo from it. The connection is opened and closed inside this call. Any failure
	// leaves SiteInfo unfilled or partly filled, and ends in a JPISException.
	public static void ISRecoverSite_MT
	(short				SiteId,					//	Site Id.	
			String				SiteAddress,			//	Address of SMS Server     
			short				PortId,					//	SMS portId 	
			JPISRecoverSite		SiteInfo				//	object of JPISRecoverSite					
	)
	throws JPISException
	{
		CSMSRqstr hRemoteSMS = null;
		String		message = null;

		JPDBString FileName = new JPDBString();
		try
		{
			try
			{
				// The base-36 form of SiteId is written into FileName, which is then used to
				// rebuild the same "Site<id>.Reg" name that registration used.
				CPISGeneral.ConvertTo36(
											SiteId,
											FileName
										);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				message ="ISRecoverSite_MT"+
				"/ConvertTo36: "+
				"Index out of range during parameter conversion for Image File";

				CPISGeneral.ErrorLog_MT(
											3,                                                
											-6001,                         
											"ISRecoverSite_MT/ConvertTo36",   
											message,                                                                                
											false, 
											null,
											e
									   );

				throw new JPISException(-6001, message);
			}

			String	recFileName =  "Site"+FileName.value+".Reg";

			hRemoteSMS = new CSMSRqstr() ;

			// connect to the SMS
			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress, PortId, false, null);
			JPDBInteger RetVal = new JPDBInteger();

			// The status comes back through RetVal instead of a return code; outData is used only
			// when RetVal is 0.
			byte[] outData = hRemoteSMS.GetSiterecoveryInfo(recFileName, RetVal);

			if(RetVal.value != 0)
			{
				message = hRemoteSMS.m_errStr;
				// A status of 2 replaces the server's text with a message saying the site is not
				// registered on the server; every other status keeps m_errStr.
				if(RetVal.value == 2 )
					message = new String("Unable to locate the specified Site on SMS Server.");
				

				CPISGeneral.ErrorLog_MT(
											1,
											RetVal.value,				
											"ISRecoverSite_MT/GetSiterecoveryInfo",
											message,
											false,
											null
									   );
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(RetVal.value, message);
			}

			try
			{
				// This is the reverse of the byte conversion used at registration; an IOException
				// while decoding is reported as -6012 after disconnecting.
				CPISGeneral.ConvertByteArrayToSiteInfo(outData , SiteInfo);
			}
			catch(IOException e)
			{
				message = "Exception occured in preparing Site info "+e.getMessage();
				CPISGeneral.ErrorLog_MT(
											3,
											-6012,
											"ISRecoverSite_MT/ConvertByteArrayToSiteInfo",
											message,
											false, 
											null,
											e
									   );

				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(-6012, message);
			}

			// disconnect to the SMS
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

			return;
		}
		catch(Exception e)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRecoverSite_MT/Exception",
										e.getMessage(),
										false, 
										null,
										e
								   );

			message ="ISRecoverSite_MT/Exception : " + e.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRecoverSite_MT/Error",
										er.getMessage(), 
										false, 
										null,
										er
								   );

			message ="ISRecoverSite_MT/Error : " + er.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
	}



	// Reads the header of a volume-block file given as "SMS:<LABEL>\PN00V0VB.SSS" and works out
	// its format version from the header. It fills VolBlkInfo from the header bytes, and fills
	// Param with the volume, block and site ids parsed from the file name, the file size and the
	// document start offset. Label and Path receive the SMS label and directory. Every exit path
	// disconnects the requester when one was created.
	public static void ISRecoverVolBlock_MT(
			String					VolBlkFileName,  /* Windows style volume Block file name*/
			String					SiteAddress,
			short					PortId,
			JPISRecoverVolBlock		VolBlkInfo,
			JPISFileParams			Param,
			JPDBString				Label,
			JPDBString				Path)
	throws JPISException
	{
		// Set to "3.0" or "3.5" by the header checks below, and passed to
		// ConvertByteArrayToVolBlockInfo to select how the bytes are decoded.
		String Version 	= "";

		// get the label and file path in the SMS
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		String message = null;
		
		CSMSRqstr hSMS = null;

		try
		{
			int Stat = CPISGeneral.ProcessSMSPath(VolBlkFileName, SMSLabel, SMSFilePath);

			if(Stat != 0)
			{
				message ="ISRecoverVolBlock_MT"+
				"/ProcessSMSPath: "+
				"Invalid SMS label length";

				CPISGeneral.ErrorLog_MT(
											3,
											-6001, 
											"ISRecoverVolBlock_MT/ProcessSMSPath", 
											message, 
											false,
											null
									   );

				// Invalid SMS label length
				throw new JPISException(-6001, message);
			}

			// A path with no label part passes ProcessSMSPath but cannot address a server volume,
			// so it is rejected here with the expected path format in the message.
			if(SMSLabel.value.length() <= 0)
			{
				message ="ISRecoverVolBlock_MT"+
				"/ProcessSMSPath: "+
				"Invalid Volume Block File Path. \r\n"+
				"FilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\n"+
				"Where, \r\n"+
				"\t00V -> Volume \r\n"+
				"\t0VB -> VolumeBlock \r\n"+
				"\tSSS -> Site";

				CPISGeneral.ErrorLog_MT(
											3,
											-6001, 
											"ISRecoverVolBlock_MT/ProcessSMSPath", 
											message, 
											false,
											null
									   );

				// Empty SMS label
				throw new JPISException(-6001, message);
			}

			JPDBString SMSPath = new JPDBString();
			
			// An empty file path makes the index length()-1 equal to -1, and the resulting
			// StringIndexOutOfBoundsException is reported as an invalid path with code -6001.
			try
			{
				// strip the trailing backslash from the SMS file path
				if((SMSFilePath.value.charAt(SMSFilePath.value.length()-1)) == '\\')
				{
					char[] chArr = SMSFilePath.value.toCharArray();
					// Keeps every character except the final backslash; for example "\DIR\"
					// becomes "\DIR".
					SMSPath.value = new String(chArr, 0, SMSFilePath.value.length()-1);
				}
			}catch (StringIndexOutOfBoundsException e) 
			{
				e.printStackTrace();
				message ="ISRecoverVolBlock_MT"+
						": "+
						"Invalid Volume Block File Path. \r\n"+
						"FilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\n"+
						"Where, \r\n"+
						"\t00V -> Volume \r\n"+
						"\t0VB -> VolumeBlock \r\n"+
						"\tSSS -> Site";
				
				CPISGeneral.ErrorLog_MT(
						3,
						-6001, 
						"ISRecoverVolBlock_MT", 
						message, 
						false,
						null,
						e
				);

				throw new JPISException(-6001, message);
			}

			// The file is described to the server by its path, its label and fixed mode values;
			// the last argument, 438, equals the size of the read buffer allocated below.
			CSMSFileStruct		SMSFile = new CSMSFileStruct(); //construct an object of CSMSFileStruct class
			SMSFile.SetAllAttributes(SMSPath.value, 				//File Path
					SMSLabel.value, 										//Volume Label
					196609,													//mode
					0,
					438);

			JPDBInteger lFileSize = new JPDBInteger();

			// Only the first 438 bytes are read, which is enough to cover the 433-byte header plus
			// the 5-byte marker checked below.
			byte[] tempOutData = new byte[438];
			
			hSMS = new CSMSRqstr();

			ISConnectToRemoteSMS_MT(hSMS, SiteAddress, PortId, false, null);
			
			// The file size is fetched first because the version decision below depends on it as
			// well as on the header bytes.
			int SMSStat = hSMS.GetFileSize(SMSFile, lFileSize);

			if(SMSStat != 0)
			{
				message ="ISRecoverVolBlock_MT"+
				"/GetFileSize: "+
				hSMS.m_errStr;

				CPISGeneral.ErrorLog_MT(
											1,
											SMSStat,
											"ISRecoverVolBlock_MT/GetFileSize", 
											message, 
											false,
											null
									   );

				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);

				throw new JPISException(SMSStat, message);
			}

			SMSStat = hSMS.ReadFile(SMSFile, tempOutData);

			if(SMSStat != 0)
			{
				message ="ISRecoverVolBlock_MT"+
				"/ReadFile: "+
				hSMS.m_errStr;

				CPISGeneral.ErrorLog_MT(
											1,
											SMSStat,
											"ISRecoverVolBlock_MT/ReadFile", 
											message, 
											false,
											null
									   );

				ISDisconnectFromRemoteSMS_MT(hSMS,false, null);

				throw new JPISException(SMSStat, message);
			}

			// A file that starts with "OM" in any letter case is of an older layout that this
			// method does not decode; it is refused with code 3 after disconnecting.
			String temp = new String(tempOutData,0,2);
			if(temp.equalsIgnoreCase("OM"))
			{

				message ="ISRecoverVolBlock_MT"+
				": Omnidocs Version 2.0 found on the server";

				CPISGeneral.ErrorLog_MT(
											3,
											SMSStat, 
											"ISRecoverVolBlock_MT", 
											message, 
											false,
											null
									   );

				ISDisconnectFromRemoteSMS_MT(hSMS,false, null);

				// Omnidocs Version 2.0 found on the server
				throw new JPISException(3, message);
			}
			else	if(lFileSize.value < 433)
			{
				// Files shorter than 433 bytes cannot hold the longer header, so they are treated
				// as "3.0".
				Version =  "3.0";
			}
			else	if(lFileSize.value == 433)
			{
				// A file of exactly 433 bytes is treated as "3.5" without checking the marker,
				// since the marker would lie past the end of the file.
				Version =  "3.5";
			}
			else
			{
				// For larger files, bytes 433 to 437 decide the version: "ISDOC" in any case means
				// "3.5", and anything else means "3.0".
				String str = new String(tempOutData,0,438);
				if(str.substring(433, 438).equalsIgnoreCase("ISDOC"))
					Version =  "3.5";
				else
					Version =  "3.0";
					
			}

			if(!Version.trim().equals("2.0"))
			{
				// Convert byte array to volume block info
				try
				{
					CPISGeneral.ConvertByteArrayToVolBlockInfo(tempOutData,	VolBlkInfo,	Version);
				}
				catch(IOException e)
				{
					message ="ISRecoverVolBlock_MT"+
					"/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+
					e.getMessage();

					CPISGeneral.ErrorLog_MT(
												3,
												-6012,                         
												"ISRecoverVolBlock_MT/ConvertByteArrayToVolBlockInfo",     
												message,                                                                                
												false,  
												null,
												e
										   );

					// disconnect to the SMS
					ISDisconnectFromRemoteSMS_MT(hSMS, false, null);

					throw new JPISException(-6012, message);
				}

				// Set the Volume, Site and VolBlock Ids
				char[] volId = new char[3];
				char[] blkId = new char[3];
				char[] siteId = new char[3];
				try
				{

					// The ids come from the last 12 characters of the file name. For example
					// "SMS:VOL1\PN0010A2.01F" yields "PN0010A2.01F", which gives volume "001" from
					// characters 2-4, block "0A2" from 5-7 and site "01F" from 9-11. Character 8
					// is the dot and is skipped.
					int len = VolBlkFileName.length()-12;
					String ImgFile = VolBlkFileName.substring(len);
					volId[0] = ImgFile.charAt(2);
					volId[1] = ImgFile.charAt(3);
					volId[2] = ImgFile.charAt(4);
					blkId[0] = ImgFile.charAt(5);
					blkId[1] = ImgFile.charAt(6);
					blkId[2] = ImgFile.charAt(7);
					siteId[0] = ImgFile.charAt(9);
					siteId[1] = ImgFile.charAt(10);
					siteId[2] = ImgFile.charAt(11);

				}
				catch(StringIndexOutOfBoundsException e)
				{
					// A name shorter than 12 characters makes substring or charAt throw, and the
					// exception's own text becomes the -6001 message.
					message = e.getMessage();

					CPISGeneral.ErrorLog_MT(
												3,
												-6001,                         
												"ISRecoverVolBlock_MT",     
												message,                                                                                
												false,
												null,
												e
										   );

					ISDisconnectFromRemoteSMS_MT(hSMS,false, null);

					throw new JPISException(-6001, message);
				}

				// convert base 36 strings to base 10 integer values
				JPDBShort lVolumeId = new JPDBShort();
				JPDBInteger lVolBlockId = new JPDBInteger();
				JPDBShort lSiteId = new JPDBShort();
				try
				{
					// Each three-character id is converted separately; an index failure in any of
					// them ends the whole recovery with -6001.
					CPISGeneral.ConvertTo10(new String(volId), lVolumeId);
					CPISGeneral.ConvertTo10(new String(blkId), lVolBlockId);
					CPISGeneral.ConvertTo10(new String(siteId), lSiteId);
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					message ="Conversion failed while getting index from Image File";

					CPISGeneral.ErrorLog_MT(
												3,
												-6001,                         
												"ISRecoverVolBlock_MT/ConvertTo10",     
												message,                                                                                
												false,
												null,
												e
										   );
					ISDisconnectFromRemoteSMS_MT(hSMS,false, null);

					// Conversion failed while getting index from Image File
					throw new JPISException(-6001, message);
				}

				Param.m_sVolumeId = lVolumeId.value;
				Param.m_sVolBlockId = lVolBlockId.value;
				Param.m_sSiteId = lSiteId.value;
				Param.m_nFileSize = lFileSize.value;
				// The document start offset follows the version: 112 for "3.0" and 433 for "3.5",
				// which is the header length used in the size checks above.
				if(Version.equals("3.0"))
				{
					Param.m_nDocStart = 112;
				}
				else
				{
					Param.m_nDocStart = 433;
				}
				// Label and Path are set only after every conversion has succeeded, so a failed
				// call leaves the caller's holders unchanged.
				Label.value = new String(SMSLabel.value);
				Path.value = new String(SMSPath.value);
			}	

			// disconnect to the SMS
			ISDisconnectFromRemoteSMS_MT(hSMS, false, null);

			return;
		}
		catch(Exception e)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRecoverVolBlock_MT/Exception",
										e.getMessage(),
										false, 
										null,
										e
									);

			message ="ISRecoverVolBlock_MT/Exception : " + e.getMessage();

			if(hSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRecoverVolBlock_MT/Error",
										er.getMessage(),
										false,
										null,
										er
									);

			message ="ISRecoverVolBlock_MT/Error : " + er.getMessage();

			if(hSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
	}

	

	// The requester is created before the try, so the null checks in the handlers always find one
	// to disconnect.
	public static void ISGetSMSLabels_MT(
			short			SiteId,
			String			SiteAddress,
			short			PortId, 
			JPDBShort		NoOfVol, 
			Vector			VolList)
	throws JPISException
	//====================================================================================================
	//
	//RESPONSIBILITIES:
	//	
	//  Gets the list of volumes on the remote SMS
	// 
	//RETURNS:
	//  nothing
	//
	//====================================================================================================
	{
		CSMSRqstr hRemoteSMS = new CSMSRqstr() ;
		String message = null;

		try
		{
			// connect to the SMS
			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress, PortId, false, null);

			// GetVolumeList fills NoOfVol and VolList directly; on a non-zero status the caller
			// may find them partly filled.
			int SMSStat = hRemoteSMS.GetVolumeList(NoOfVol, VolList);
			if(SMSStat != 0)
			{
				// The error text is copied before the disconnect, and logging happens after the
				// connection has been released.
				String mess = hRemoteSMS.m_errStr;

				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT(
											1,
											SMSStat,				
											"ISGetSMSLabels_MT/GetVolumeList",
											mess,
											false, 
											null
										);
				throw new JPISException(SMSStat, mess);
			}

			// disconnect to the SMS
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

			return;
		}
		catch(Exception e)
		{
			// As in the other methods, even the coded JPISException raised for a GetVolumeList
			// failure reaches this handler and leaves it with code -1000.
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISGetSMSLabels_MT/Exception",
										e.getMessage(),
										false, 
										null,
										e
										);

			message ="ISGetSMSLabels_MT/Exception : " + e.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			throw new JPISException(JtsCode,message);

		}
		catch(Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISGetSMSLabels_MT/Error",
										er.getMessage(),
										false,
										null,
										er
										);

			message ="ISGetSMSLabels_MT/Error : " + er.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
	}



	/**
	 * Fetches list of SMS labels
	 */
	public static void ISGetSMSLabels_MT(
			short SiteId,
			String SiteAddress,
			short PortId,
			JPDBShort NoOfVol,
			Vector VolList,
			String CabinetName,
			short SMSType,JtsImgSrvr JtsIsrvr) throws JPISException {

		// The requester is built before the try so the catch blocks can disconnect it. It is
		// created even for the S3 and HCP branches, which never connect it.
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		String message = null;

		try {

			// SMSType picks the backend: 2 lists Amazon S3 buckets, 3 lists HCP directories, and
			// any other value queries the SMS server. Each branch sets NoOfVol to the number of
			// labels it found.
			int labelsBefore = VolList.size();
			if (SMSType == 2) {
				// Amazon S3: buckets are the volumes
				AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId,JtsIsrvr);

				try {
					for (Bucket bucket : objS3.listBuckets())
					{
						// Each name becomes an SMSVolumeInfo with only label filled. Entries are
						// appended, so a VolList passed in with entries keeps them.
						SMSVolumeInfo smsinfo=new SMSVolumeInfo();
						smsinfo.label=bucket.getName();
						VolList.addElement(smsinfo);
					}
					NoOfVol.value = (short) (VolList.size() - labelsBefore);
				} catch (AmazonServiceException e) {
					CPISGeneral.ErrorLog_MT(
							getSMSTypeErrorCode(SMSType),
							getSMSTypeErrorCode(SMSType),
							"ISGetSMSLabels_MT/Amazon S3 or HCP",
							" AmazonServiceException occured while fetching bucketlist from Amazon S3 or HCP : "
									+ e.getMessage(), false, null, e);

					message = "ISGetSMSLabels_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching bucketlist from Amazon S3 or HCP : "
							+ e.getMessage();
					// The outer catch(Exception) below also catches this JPISException, so the
					// caller receives code -1000 and a doubly prefixed message rather than the
					// SMS-type code.
					throw new JPISException(getSMSTypeErrorCode(SMSType),
							message);
				} catch (AmazonClientException e) {
					CPISGeneral.ErrorLog_MT(
							getSMSTypeErrorCode(SMSType),
							getSMSTypeErrorCode(SMSType),
							"ISGetSMSLabels_MT/Amazon S3 or HCP",
							" AmazonClientException occured while fetching bucketlist from Amazon S3 or HCP : "
									+ e.getMessage(), false, null, e);

					message = "ISGetSMSLabels_MT/Amazon S3 or HCP : AmazonClientException occured while fetching bucketlist from Amazon S3 or HCP : "
							+ e.getMessage();
					throw new JPISException(getSMSTypeErrorCode(SMSType),
							message);
				}

			} else if (SMSType == 3) {
				// HCP: directories are the volumes
				HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, SiteId,JtsIsrvr);
				try {
					for( String bucket : hcpClient.listDirectories())
					{
						SMSVolumeInfo smsinfo=new SMSVolumeInfo();
						smsinfo.label=bucket;
						VolList.addElement(smsinfo);
					}
					NoOfVol.value = (short) (VolList.size() - labelsBefore);
				} catch (HCPException e) {
					CPISGeneral.ErrorLog_MT(
							getSMSTypeErrorCode(SMSType),
							getSMSTypeErrorCode(SMSType),
							"ISGetSMSLabels_MT/Amazon S3 or HCP",
							" HCPException occured while fetching bucketlist from Amazon S3 or HCP : "
									+ e.getMessage(), false, null, e);

					message = "ISGetSMSLabels_MT/Amazon S3 or HCP : HCPException occured while fetching bucketlist from Amazon S3 or HCP : "
							+ e.getMessage();
					throw new JPISException(getSMSTypeErrorCode(SMSType),
							message);
				}
			} else {
				// SMS server
				ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress,
						PortId, false, null);

				// GetVolumeList fills both NoOfVol and VolList. A nonzero return is the SMS
				// status, and m_errStr holds its text.
				int SMSStat = hRemoteSMS.GetVolumeList(NoOfVol,
						VolList);
				if (SMSStat != 0) {
					String mess = hRemoteSMS.m_errStr;
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false,
							null);
					CPISGeneral.ErrorLog_MT(
							1,
							SMSStat,
							"ISGetSMSLabels_MT/GetVolumeList",
							mess, false, null);
					// Thrown with the SMS status as its code, but the outer catch rewraps it as
					// -1000.
					throw new JPISException(SMSStat, mess);
				}

				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

			}
		} catch (Exception e) {
			// Every Exception ends here, including the JPISExceptions raised above. It is logged,
			// the connection is released, and it is rethrown as -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetSMSLabels_MT/Exception", e.getMessage(), false,
					null, e);

			message = "ISGetSMSLabels_MT/Exception : " + e.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			// Throw exception
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			// Errors such as OutOfMemoryError are also turned into a checked JPISException, so no
			// Error leaves this method.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetSMSLabels_MT/Error", er.getMessage(), false, null,
					er);

			message = "ISGetSMSLabels_MT/Error : " + er.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			// Throw exception
			throw new JPISException(JtsCode, message);
		}

	}


	/**
	 * Fetches list of file/datablck addresses for packet pn
	 */
	public static void ISGetMissingFiles_MT(
			short SiteId,
			String SiteAddress,
			short PortId, 
			Vector pnList,
			JPDBShort TotalNoOfRecords,
			HashMap vFileList) throws JPISException {

		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		String message = null;

		try {
			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress,
					PortId, false, null);

			// GetPNList takes the packet numbers in pnList and fills TotalNoOfRecords and
			// vFileList. A nonzero return is the SMS status, with its text in m_errStr.
			int SMSStat = hRemoteSMS.GetPNList(pnList,
					TotalNoOfRecords, vFileList);

			if (SMSStat != 0) {
				String mess = hRemoteSMS.m_errStr;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"ISGetMissingFiles_MT/GetPNList",
						mess, false, null);
				throw new JPISException(SMSStat, mess);
			}

			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		} catch (Exception e) {
			// As in the listing method, the JPISException above is caught here as well and
			// rethrown under -1000 after disconnecting.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetMissingFiles_MT/Exception", e.getMessage(), false,
					null, e);

			message = "ISGetMissingFiles_MT/Exception : " + e.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			// Throw exception
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetMissingFiles_MT/Error", er.getMessage(), false, null,
					er);

			message = "ISGetMissingFiles_MT/Error : " + er.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			// Throw exception
			throw new JPISException(JtsCode, message);
		}

	}


	/**
	 * Reads and fetches document strings from a DataBlock
	 */
	protected static void ISGetDocString_MT(
			String SiteAddress,
			short PortId,
			String SMSLabel,
			String SMSFilePath,
			int DocStart,
			int FileSize,
			JPISGetDocString DocString,
			JPDBShort NoOfDocs) throws JPISException {

		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		int count = 0;
		// TagSize is the byte length of the "ISDOC" marker. ReadSize, set below, is the fixed
		// length of the recovery header that follows each marker.
		int TagSize = 5;
		int beginIndex = 0;
		int fromIndex = 0;
		boolean validOffset = false;				
		byte [] PartStr = null;
		byte [] ReadStr=null;
		byte [] TmpPartStr = null;
		int ReadSize = 960;
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		String docList = new String();
		String message = null;

		try {

			String tagString = new String("ISDOC");

			// Only path, label and mode are set here. Offset and size are set before each ReadFile
			// call.
			SMSFile.SetFileAttributes(SMSFilePath, SMSLabel,
					196609);

			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress,
					PortId, false, null);

			// The file is read in chunks of 634880 bytes while at least one whole chunk remains
			// between DocStart and FileSize, and the shorter tail is handled after this loop.
			// Throughout, PartStr[0] stands for file offset DocStart, which is why indexes found
			// in the buffer can simply be added to DocStart.
			while (DocStart < FileSize
					&& ((FileSize - DocStart) >= SMSMaxReadSize)) {

				byte[] outData = new byte[SMSMaxReadSize];

				SMSFile.m_nSize = SMSMaxReadSize;
				SMSFile.m_nOffset = DocStart;

				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);

				if (SMSStat != 0) {
					String mess = new String(hRemoteSMS.m_errStr);
					CPISGeneral.ErrorLog_MT(
							1,
							SMSStat,
							"ISGetDocString_MT/ReadFile",
							hRemoteSMS.m_errStr, false, null);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(SMSStat, mess);
				}

				/**
				 * If PartStr is null, outData is assigned to it
				 * 
				 *      Else
				 * 
				 * outData is appended to PartStr
				 */
				if(PartStr == null) {
					PartStr = outData;
				} else {

					TmpPartStr = new byte[PartStr.length + outData.length];
					System.arraycopy(PartStr, 0, TmpPartStr, 0, PartStr.length);
					System.arraycopy(outData, 0, TmpPartStr, PartStr.length,
							outData.length);
					PartStr = TmpPartStr;

				}

				int len = PartStr.length;

				// Each pass finds one marker, decodes its header, records the document, and slices
				// the buffer to begin just past that document. Every break clears PartStr, so the
				// next chunk is read fresh at the updated DocStart.
				do {
					// Get the first occurance of 'ISDOC' from the current
					// position
					try {
						beginIndex = CPISGeneral.getBinaryStartIndex(PartStr, tagString
								.getBytes(CImageServer.ISEncoding), fromIndex);
					} catch(UnsupportedEncodingException e) {
						String mess = "Encoding not supported :" + e.getMessage();
						CPISGeneral.ErrorLog_MT(
								4,
								-6012,
								"ISGetDocString_MT/getBinaryStartIndex",
								mess, false, null, e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012, mess);
					}

					if(beginIndex == -1) {

						// With no marker left, DocStart advances by len - 4, so the next read
						// overlaps the last 4 bytes and still catches a marker split across the
						// chunk boundary. Example: a 634880-byte buffer read at DocStart 0 moves
						// DocStart to 634876.
						DocStart += (len - TagSize + 1);						
						validOffset = false;
						PartStr = null;
						beginIndex = fromIndex = 0;

						break;

					}

					// Valid tag found, assign the valid offset to fromIndex
					fromIndex = beginIndex + TagSize;
					validOffset = true;

					// Found the TAG
					// Adjust the DocStart position to point to 'ISDOC'
					DocStart += beginIndex;

					// The 960-byte header must lie wholly in the buffer. If it does not, DocStart
					// already points at the marker, so clearing PartStr makes the next read start
					// at the marker and fetch the header whole.
					if(validOffset && (fromIndex + ReadSize) > len) {

						validOffset = false;
						beginIndex = fromIndex = 0;
						PartStr = null;
						break;

					}

					// Read the DocIndex, DocSize values
					JPISRecoverDoc recDoc = new JPISRecoverDoc();
					try {
						ReadStr = new byte[ReadSize];
						// Exactly ReadSize bytes after the marker are copied, and
						// ConvertByteArrayToRecoveryInfo decodes m_nDocIndex and m_nDocSize from
						// them. A decoding IOException is raised as -6012.
						System.arraycopy(PartStr, fromIndex, ReadStr, 0, ReadSize);
						CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr, recDoc,
								new JPDBRecoverDocData());
					} catch (IOException e) {
						CPISGeneral.ErrorLog_MT(
								4,
								-6012,
								"ISGetDocString_MT/ConvertByteArrayToRecoveryInfo",
								"Exception occured while preparing Recovery info "
								+ e.getMessage(), false, null, e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012,
								"Exception occured while preparing Recovery info "
								+ e.getMessage());
					}

					//DocList
					docList = docList.concat(recDoc.m_nDocIndex + "#"
							+ recDoc.m_nDocSize + "#" + DocStart + ",");

					// Increment the counter
					count++;
					// DocStart now points at the first byte of the document body, and fromIndex
					// points at the same place in the buffer.
					DocStart += (TagSize + ReadSize);
					fromIndex += ReadSize;

					// Check if there is atleast 'm_nDocSize' of data in outData
					// string
					//    from 'fromIndex'
					if(validOffset && (fromIndex + recDoc.m_nDocSize) >= len) {
						// The document body reaches or passes the end of the buffer, so DocStart
						// jumps past the whole body and the next chunk is read from there.
						// Example: a marker at index 1000 with m_nDocSize 700000 gives fromIndex
						// 1965; since 1965 + 700000 ≥ 634880, DocStart moves on by 1000 + 965 +
						// 700000.
						PartStr = null;
						beginIndex = fromIndex = 0;
						validOffset = false;
						DocStart += recDoc.m_nDocSize;
						break;
					}

					DocStart += recDoc.m_nDocSize;
					// beginIndex becomes the buffer index just past this document, and slicing
					// from there keeps PartStr[0] aligned with DocStart. Example: a marker at 10
					// with m_nDocSize 100 gives 10 + 5 + 960 + 100 = 1075.
					beginIndex += (TagSize + ReadSize + recDoc.m_nDocSize);
					len -= beginIndex;
					TmpPartStr = new byte[PartStr.length - beginIndex];
					System.arraycopy(PartStr, beginIndex, TmpPartStr, 0,
							TmpPartStr.length);

					PartStr = TmpPartStr;
					beginIndex = fromIndex = 0;
					len = PartStr.length;

				} while(validOffset);

			}

			// The remaining part is shorter than one read chunk.
			// It must be scanned as well, else the final part
			// would be left out leading to truncation of data
			if ((DocStart < FileSize)
					&& ((FileSize - DocStart) < SMSMaxReadSize)) {

				// The read covers exactly the FileSize - DocStart bytes left, so the buffer ends
				// at the end of the file. Example: FileSize 700000 with DocStart 634876 reads
				// 65124 bytes.
				byte[] outData = new byte[FileSize - DocStart];

				SMSFile.m_nOffset = DocStart;
				SMSFile.m_nSize = FileSize - DocStart;

				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);

				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
							1,
							SMSStat,
							"ISGetDocString_MT/ReadFile",
							hRemoteSMS.m_errStr, false, null);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(SMSStat, hRemoteSMS.m_errStr);
				}

				/**
				 *  If PartStr is null, outData is assigned to it
				 *  
				 *       Else
				 * 
				 *  outData is appended to PartStr
				 */
				if(PartStr == null) {
					PartStr = outData;
				} else {
					TmpPartStr = new byte[PartStr.length + outData.length];
					System.arraycopy(PartStr, 0, TmpPartStr, 0, PartStr.length);
					System.arraycopy(outData, 0, TmpPartStr, PartStr.length,
							outData.length);
					PartStr = TmpPartStr;
				}

				int len = PartStr.length;

				do {
					// Get the first occurance of 'ISDOC' from the current
					// position
					try {
						// This scan follows the same steps as the chunk loop, except that it has
						// no check that the header fits before copying it.
						beginIndex = CPISGeneral.getBinaryStartIndex(PartStr, tagString
								.getBytes(CImageServer.ISEncoding), fromIndex);
					} catch(UnsupportedEncodingException e) {
						String mess = "Encoding not supported :" + e.getMessage();
						CPISGeneral.ErrorLog_MT(
								4,
								-6012,
								"ISGetDocString_MT/getBinaryStartIndex",
								mess, false, null, e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012, mess);
					}

					if(beginIndex == -1) {

						validOffset = false;
						// With no further marker, DocStart moves past the rest of the buffer,
						// which equals FileSize when the buffer is just the tail read above.
						DocStart += len;
						beginIndex = fromIndex = 0;
						break;
					}

					//Valid tag found, assign the valid offset to fromIndex
					validOffset = true;

					// Found the TAG
					// Adjust the DocStart position to point to 'ISDOC'
					DocStart += beginIndex;
					fromIndex = beginIndex + TagSize;

					// Read the DocIndex, DocSize values
					JPISRecoverDoc recDoc = new JPISRecoverDoc();
					try {
						ReadStr = new byte[ReadSize];
						System.arraycopy(PartStr, fromIndex, ReadStr, 0, ReadSize);
						CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr, recDoc,
								new JPDBRecoverDocData());
					} catch (IOException e) {
						CPISGeneral.ErrorLog_MT(
								4,
								-6012,
								"ISGetDocString_MT/ConvertByteArrayToRecoveryInfo",
								"Exception occured while preparing Recovery info "
								+ e.getMessage(), false, null, e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012,
								"Exception occured while preparing Recovery info "
								+ e.getMessage());
					}

					docList = docList.concat(recDoc.m_nDocIndex + "#"
							+ recDoc.m_nDocSize + "#" + DocStart + ",");

					// Increment the counter
					count++;

					// This is the same advance as in the chunk loop, done in one step: marker,
					// header and body.
					DocStart += (ReadSize + recDoc.m_nDocSize + TagSize);

					beginIndex += (TagSize + ReadSize + recDoc.m_nDocSize);

					// Stop when no data is left in PartStr after this document
					if((validOffset) && (beginIndex >= len)) {    					
						// Scanning ends once the position after this document reaches or passes
						// the end of the buffer, so no empty slice is made.
						break;
					}

					len -= beginIndex;
					TmpPartStr = new byte[PartStr.length - beginIndex];
					System.arraycopy(PartStr, beginIndex, TmpPartStr, 0,
							TmpPartStr.length);
					PartStr = TmpPartStr;
					len = PartStr.length;
					beginIndex = fromIndex = 0;

				} while(validOffset);
			}

			// m_strDocString holds entries of the form index#size#offset, each followed by a
			// comma, where offset is the file position of the entry's marker. m_nNextDocStart is
			// the final DocStart. NoOfDocs is cast to short, so a count above 32767 wraps.
			DocString.m_strDocString = new String(docList);
			DocString.m_nNextDocStart = DocStart;
			NoOfDocs.value = (short) count;

			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetDocString_MT/Exception", e.getMessage(), false, null,
					e);

			message = "ISGetDocString_MT/Exception : " + e.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			// Throw exception
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetDocString_MT/Error", er.getMessage(), false, null,
					er);

			message = "ISGetDocString_MT/Error : " + er.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			// Throw exception
			throw new JPISException(JtsCode, message);
		}

	}


	
	/**
	 * Renames a Volume
	 */
	protected static void ISRenameVolume_MT(
			short VolumeId,
			int VolBlockId,
			short SiteId,
			String VolBlockPath,
			String SiteAddress,
			short PortId,
			String NewVolumeName,
			CSMSRqstr handleToSMS,
			String Version) throws JPISException {

		JPDBString ImgFileName = new JPDBString();
		String message = null;

		try {

			// BuildImageFileName derives the volume block's file name from the IDs and Version. A
			// false return is raised as -6001.
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short) 0, (short) 0,
					Version, ImgFileName)) {
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"ISRenameVolume_MT",
						"Conversion failed while building Image File name", false, null);
				throw new JPISException(-6001, "Conversion failed while building Image File name");
			}


			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			// ProcessSMSPath splits VolBlockPath into an SMS label and a directory path, and the
			// image file name is then appended to that path. A nonzero status is raised as -6001.
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if(Stat != 0) {
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"ISRenameVolume_MT",
						"Invalid SMS label length", false, null);
				throw new JPISException(-6001, "Invalid SMS label length");
			}

			// Version is trimmed before every comparison, so padded values match. A null Version
			// throws NullPointerException, which the outer catch rethrows as -1000.
			short VolBlockHeader;

			// Size of the volume block header depends on the version
			if(Version.trim().equals("3.0"))
				VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
			else if(Version.trim().equals("3.5") || Version.trim().equals("4.0"))
				VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;				
			else
				VolBlockHeader = 0;

			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct SMSFile = new CSMSFileStruct();
			// The read starts at offset 0 and covers exactly VolBlockHeader bytes, so only the
			// header is read and later rewritten.
			SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
					196609, 0, VolBlockHeader);


			// Version "2.0" skips the whole read, modify and write sequence, so the method returns
			// without changing the file.
			if((Version.trim().equals("2.0") == false)) {
				byte[] outData = new byte[VolBlockHeader];

				// The caller's handle is used as given. This method never connects or disconnects
				// it, so the caller must have it connected and must close it afterwards.
				int SMSStat = handleToSMS.ReadFile(SMSFile, outData);

				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
							1,
							SMSStat,
							"ISRenameVolume_MT/ReadFile",
							handleToSMS.m_errStr, false, null);
					throw new JPISException(SMSStat, "ISRenameVolume_MT/ReadFile : " +
							handleToSMS.m_errStr);
				}

				// Get the volume block information
				JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();

				try {
					CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo,
							Version);
				} catch (IOException e) {
					CPISGeneral.ErrorLog_MT(
							3,
							-6012,
							"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo",
							"Exception occured while preparing VolBlock info " + e.getMessage(), false, null, e);
					throw new JPISException(
							-6012,
							"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : " + 
							"Exception occured while preparing VolBlock info " + e.getMessage());

				}

				// Only the volume name is replaced. Every other header field is written back as it
				// was decoded.
				VolBlkInfo.m_strVolumeName = new String(NewVolumeName);

				// The write uses the same path, label, offset and length as the read, with mode
				// 196610 in place of 196609.
				SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610, 0, VolBlockHeader);

				byte[] inData;

				try {			
					// Convert the volume block information into a byte array
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);

					// The encoded header must be exactly VolBlockHeader bytes, so it matches the
					// region being overwritten. For version 3.0 that means 112 bytes, and for 3.5
					// or 4.0 it means 433.
					if (Array.getLength(inData) != VolBlockHeader) {
						CPISGeneral.ErrorLog_MT(
								3,
								-6001,
								"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
								"Recovery info data not build properly", false, null);
						throw new JPISException(-6001, 
								"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : " +
								"Recovery info data not build properly");
					}
				} catch (IOException ISExcep) {
					CPISGeneral.ErrorLog_MT(
							3,
							-6012,
							"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
							"Exception occured while preparing Recovery info data "
							+ ISExcep.getMessage(), false, null, ISExcep);
					throw new JPISException(
							-6012, 
							"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : " + 
							"Exception occured while preparing Recovery info data "
							+ ISExcep.getMessage());
				}

				// A nonzero status means the write failed. It is logged with the handle's m_errStr
				// and thrown.
				SMSStat = handleToSMS.WriteFile(SMSFile, inData);

				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
							1,
							SMSStat,
							"ISRenameVolume_MT/WriteFile",
							handleToSMS.m_errStr, false, null);
					throw new JPISException(SMSStat, "ISRenameVolume_MT/WriteFile : " +
							handleToSMS.m_errStr);
				}   	  
			}
		} catch (Exception e) {
			// JPISExceptions from the steps above land here too and are rethrown under -1000. No
			// disconnect is made, because the handle belongs to the caller.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISRenameVolume_MT/Exception", e.getMessage(), false,
					null, e);

			message = "ISRenameVolume_MT/Exception : " + e.getMessage();

			// Throw exception
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISRenameVolume_MT/Error", er.getMessage(), false, null,
					er);
			
			message = "ISRenameVolume_MT/Error : " + er.getMessage();
			
			throw new JPISException(JtsCode, message);
		}

	}

 
	//---------------------------------------------------------------------------
	//   Function   :ISRenameVolume_MT
	//   Purpose    :Changes the volume name stored in the recovery info of the
	//               VolBlock, either in Amazon S3 / HCP or in SMS
	//
	//   Return type: none.
	//---------------------------------------------------------------------------
	protected static void ISRenameVolume_MT(short VolumeId, int VolBlockId, short SiteId,
		String VolBlockPath, String SiteAddress, short PortId, String NewVolumeName, 
                CSMSRqstr handleToSMS, String Version, String CabinetName, short loSMSType, JtsImgSrvr JtsIsrvr)throws JPISException 	{
            // Filled in only by the catch blocks, to build the text of the JPISException they
            // throw.
            String message=null;
            try {
                JPDBString ImgFileName = new JPDBString(); //holds ImageFileName
		// BuildImageFileName fills ImgFileName and returns false on failure. The two zero
		// arguments are fixed, so the name varies only with the volume, block and site ids and the
		// version.
		if(false == CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,
			(short)0,(short)0,Version,ImgFileName ))	{
                    CPISGeneral.ErrorLog_MT(3,-6001,
            	                "ISRenameVolume_MT","Conversion failed while building Image File name",false,null);		
                    throw new JPISException( -6001,"Conversion failed while building Image File name" );
		}	
		JPDBString SMSLabel = new JPDBString();     // will hold SMS label
		JPDBString SMSFilePath = new JPDBString();  // will hold SMS path
    	// ProcessSMSPath splits VolBlockPath into a label and a directory path. Any non-zero
    	// status is reported as an invalid label length, whatever status was returned.
    	int Stat = CPISGeneral.ProcessSMSPath( VolBlockPath,SMSLabel,SMSFilePath );
	        if ( Stat != 0 ){
                     CPISGeneral.ErrorLog_MT(3, -6001,"ISRenameVolume_MT",
                           "Invalid SMS label length", false, null);
                     throw new JPISException( -6001,"Invalid SMS label length");
                }
                // The header length depends only on the trimmed version string: "3.0" gives 112
                // bytes, and "3.5" or "4.0" give 433. Any other version leaves it at 0.
                short VolBlockHeader=0; // length of the volume block header for the given version
                if(Version.trim().equals("3.0")) VolBlockHeader=VOLBLOCK_3_0_HEADER_LENGTH;
                else if(Version.trim().equals("3.5") ||Version.trim().equals("4.0")) VolBlockHeader=VOLBLOCK_3_5_HEADER_LENGTH;
//	                Appended the complete SMSFilePath with actual ImgagefileName
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		// Storage type 2 takes the S3 branch, and any type other than 2 or 3 takes the SMS branch.
		// Type 3 takes neither branch, so the method returns without reading or writing.
		if(loSMSType == 2)	{
                    // S3 key name is CabinetName_SMSFilePath_0
                    String strFileName = new StringBuilder(CabinetName ).append("_").append(SMSFilePath.value).append("_").append(0).toString();
                    // The client is fetched for this cabinet and site, and the same client is used
                    // for both the read and the upload below.
                    AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId,JtsIsrvr);

		    InputStream instream=null;
                    String smsName=null;
                    String folderName= null;
                    // The label splits at its first colon into a bucket name and a folder, e.g.
                    // "store:vol/a" gives "store" and "vol/a". Without a colon the whole label is
                    // the bucket and the folder is empty, so the key built below begins with a
                    // bare "/".
                    int pos =  SMSLabel.value.indexOf(":",0);
                    if(pos == -1)   {
                       smsName = SMSLabel.value;
                       folderName="";
                    }
                    else    {
                       smsName = SMSLabel.value.substring(0,pos);
                       folderName = SMSLabel.value.substring(pos+1);
                    }
		    byte []outData;
		    try	{
                       // The object key is the folder, a slash and the file name. For cabinet
                       // "Cab", path "dir/", image "img" and folder "vol/a", the key is
                       // "vol/a/Cab_dir/img_0".
                       S3Object object = objS3.getObject(smsName,folderName+"/"+strFileName);
                       instream = object.getObjectContent();
                       outData = new byte[(int)VolBlockHeader]; // byte array that holds read volume block header information.
		       int offset=0, nBytesRead=0, nBytesToBeRead=(int)VolBlockHeader;
		
		       // A single read may return fewer bytes than requested, so the loop keeps reading at
		       // the next offset. With 433 bytes, a read of 300 leaves 133 to fetch at offset 300.
		       // A result of 0 or -1 ends the loop, and any unread tail of outData stays zero.
		       while(nBytesToBeRead >0)	{
                          nBytesRead = instream.read(outData,offset,nBytesToBeRead);
		          if(nBytesRead <=0 ) break;
			  offset+=nBytesRead;
			  nBytesToBeRead-=nBytesRead;
		       }
		    }
		    catch(IOException e)   {
                       // A stream failure uses the fixed code -6012, while the service and client
                       // failures below take their code from getSMSTypeErrorCode for this storage
                       // type.
                       CPISGeneral.ErrorLog_MT	(getSMSTypeErrorCode(loSMSType), -6012, "ISRenameVolume_MT/Amazon S3 or HCP",
                                " IOException occured while fetching recovery info : "+e.getMessage(), false,null,e);
                       message = "ISRenameVolume_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : "+e.getMessage();
                       throw new JPISException(-6012,message);
                    }
                    catch(AmazonServiceException e)   {
                       CPISGeneral.ErrorLog_MT	(getSMSTypeErrorCode(loSMSType), getSMSTypeErrorCode(loSMSType), "ISRenameVolume_MT/Amazon S3 or HCP",
                                " AmazonServiceException occured while fetching recovery info : "+e.getMessage(), false,null,e);
                       message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : "+e.getMessage();
                       throw new JPISException(getSMSTypeErrorCode(loSMSType),message);
                    }
                    catch(AmazonClientException e)   {
                       CPISGeneral.ErrorLog_MT	(getSMSTypeErrorCode(loSMSType), getSMSTypeErrorCode(loSMSType), "ISRenameVolume_MT/Amazon S3 or HCP",
                                " AmazonClientException occured while fetching recovery info : "+e.getMessage(), false,null,e);
                       message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : "+e.getMessage();
                       throw new JPISException(getSMSTypeErrorCode(loSMSType),message);
                    }
                    finally {
                       // The stream is closed on both success and failure. An IOException raised
                       // by close itself is not caught here and goes to the outer handler.
                       if(instream != null) instream.close();
                    }
    
    		    JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
    		    try	{
    			    // The bytes are parsed with the layout for Version, and only m_strVolumeName
    			    // is assigned between parsing and serialising again.
    			    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo,Version);
    		    }catch(IOException e){
                        CPISGeneral.ErrorLog_MT(3, -6012, 
                            "ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+e.getMessage(), false,null,e);
                        throw new JPISException(-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : Exception occured while preparing VolBlock info "+e.getMessage() );
    		    }    	
                    VolBlkInfo.m_strVolumeName = new String( NewVolumeName );

                    byte[] inData;	// byte array holding volume block header information to be written
                    try	{
                       inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                       // The rebuilt header must be exactly VolBlockHeader bytes, so that it
                       // matches the region that was read. Any other length, larger or smaller, is
                       // rejected with -6001 before anything is written.
                       if ( Array.getLength(inData) != VolBlockHeader )	{
                          CPISGeneral.ErrorLog_MT(3, -6001, "ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly", false,null);
                          throw new JPISException( -6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly" );
		       }
		    }catch(IOException ISExcep){
                       CPISGeneral.ErrorLog_MT(3, -6012, "ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Exception occured while preparing Recovery info data "+ISExcep.getMessage(), false,null,ISExcep);
                       throw new JPISException( -6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing Recovery info data "+ISExcep.getMessage() );
		    }

		int lWriteOffset=0;
        	// The header is staged in a file in the cache directory named after strFileName, and
        	// is then uploaded under the same bucket and key it was read from.
        	File hFile = new File(CImageServer.CacheDir, strFileName); //file handler
        	FileOutputStream fio=null;
		try {
	                fio = new FileOutputStream(hFile);
		        fio.write(inData);
		        // The bytes are written and flushed before putObject reads the file from disk.
		        // putObject stores the file's contents, here only the VolBlockHeader bytes, as the
		        // object under that key.
		        fio.flush();
                        objS3.putObject(smsName,folderName+"/"+strFileName,hFile);
        	}catch(FileNotFoundException e){
                   CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(loSMSType), -6004, "ISRenameVolume_MT/Amazon S3 or HCP",
                       "Exception occured while writing recovery info : "+e.getMessage(), false,null,e);
                   message = "ISRenameVolume_MT/Amazon S3 or HCP : Exception occured while writing recovery info : "+e.getMessage();
                   throw new JPISException(getSMSTypeErrorCode(loSMSType),message);
        	}catch(IOException e){
                      CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(loSMSType), -6012, "ISRenameVolume_MT/Amazon S3 or HCP",
                              " IOException occured while writing recovery info : "+e.getMessage(), false,null,e);
                      message = "ISRenameVolume_MT/Amazon S3 or HCP : IOException occured while writing recovery info : "+e.getMessage();
                      throw new JPISException(-6012,message);
        	}catch(AmazonServiceException e)   {
                      CPISGeneral.ErrorLog_MT  (getSMSTypeErrorCode(loSMSType), getSMSTypeErrorCode(loSMSType), "ISRenameVolume_MT/Amazon S3 or HCP",
                              " AmazonServiceException occured while writing recovery info : "+e.getMessage(), false,null,e);
                      message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : "+e.getMessage();
                      throw new JPISException(getSMSTypeErrorCode(loSMSType),message);
                }
                catch(AmazonClientException e)   {
                      CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(loSMSType), getSMSTypeErrorCode(loSMSType), "ISRenameVolume_MT/Amazon S3 or HCP",
                               " AmazonClientException occured while writing recovery info : "+e.getMessage(), false,null,e);
                      message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : "+e.getMessage();
                      throw new JPISException(getSMSTypeErrorCode(loSMSType),message);
                }
                finally{
        		// Runs whether or not the upload succeeded: it closes the stream first and then
        		// deletes the staging file if it exists.
        		if (fio != null) fio.close();
        		if (hFile.exists() )	{
                           hFile.delete();
        		}
                }
		} else if (loSMSType != 3)	{
    		CSMSFileStruct SMSFile;
    		// The attributes set the full path, the label, the numeric flag 196609, offset 0 and
    		// the header length, so ReadFile below fills exactly outData.
    		SMSFile = new CSMSFileStruct();
    		SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
    				196609, 0, (int)VolBlockHeader);
        	// For version "2.0" nothing is read or written, and the method returns once the
        	// attributes are set.
        	if(!Version.trim().equals("2.0")) {
        		byte[] outData;	// byte array that holds volume block header information read from SMS
        		outData = new byte[VolBlockHeader];
			
        		// ReadFile returns 0 on success. Any other status becomes both the logged code and
        		// the thrown code, with the requester's m_errStr as the text.
        		int SMSStat =handleToSMS.ReadFile(SMSFile, outData); 
        		if(SMSStat !=0){
        			CPISGeneral.ErrorLog_MT(1,SMSStat,
        					"ISRenameVolume_MT/ReadFile",handleToSMS.m_errStr, false,null);
        			throw new JPISException( SMSStat,"ISRenameVolume_MT/ReadFile : "+handleToSMS.m_errStr );
        		}    	
        		// The parse, rename and length check match the S3 branch, so a header that changes
        		// length is rejected here too.
        		JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
    			try	{
        			CPISGeneral.ConvertByteArrayToVolBlockInfo	(outData, VolBlkInfo,Version);
    			}catch(IOException e){
                            CPISGeneral.ErrorLog_MT(3,
                                -6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo",
                                "Exception occured while preparing VolBlock info "+e.getMessage(), 
                                false,null,e);
                            throw new JPISException(-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : Exception occured while preparing VolBlock info "+e.getMessage() );
    			}    	
        		VolBlkInfo.m_strVolumeName = new String( NewVolumeName );
    			// The same SMSFile is reused, with flag 196610 in place of 196609. The path,
    			// offset 0 and length are unchanged, so WriteFile covers exactly the bytes that
    			// were read.
    			SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,196610, 0, (int)VolBlockHeader);
        		byte[] inData;	// byte array holding volume block header information to be written
    			try	{
    				inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
    				if ( Array.getLength(inData) != VolBlockHeader )	{
                                    CPISGeneral.ErrorLog_MT(3, -6001, 
                                        "ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
                                        "Recovery info data not build properly", false,null);
                                    throw new JPISException(-6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly" );
    				}
    			}catch(IOException ISExcep){
                            CPISGeneral.ErrorLog_MT(3, -6012, 
                                "ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
                                "Exception occured while preparing Recovery info data "+ISExcep.getMessage(), false,null,ISExcep);
                            throw new JPISException(-6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing Recovery info data "+ISExcep.getMessage() );
    			}
                        // A non-zero status from the write is handled like the read: the status is
                        // the code and m_errStr is the message.
                        SMSStat =handleToSMS.WriteFile(SMSFile, inData); 
        		if(SMSStat !=0)	{
                            CPISGeneral.ErrorLog_MT(1,SMSStat,"ISRenameVolume_MT/WriteFile", handleToSMS.m_errStr, false,null);
                            throw new JPISException( SMSStat,"ISRenameVolume_MT/WriteFile : "+handleToSMS.m_errStr );
        		}
        	}
            }
	}//try
	    catch(Exception e){
	    	int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISRenameVolume_MT/Exception", e.getMessage(), false,null,e);
                message = "ISRenameVolume_MT/Exception : "+e.getMessage();
	    	throw new JPISException(JtsCode, message);
	    }
	    catch(Error er){
	    	int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISRenameVolume_MT/Error",er.getMessage(), false,null,er);
                message = "ISRenameVolume_MT/Error : "+er.getMessage();
	    	throw new JPISException(JtsCode, message);
	    }

	}


	//---------------------------------------------------------------------------
	//   Function   ;ISChangeVolBlockSize_MT
	//   Purpose    :Changes VolBlockSize for the VolBlock in SMS
	//
	//   Return type: none.
	//---------------------------------------------------------------------------
	protected static void ISChangeVolBlockSize_MT(short VolumeId, int VolBlockId, short SiteId,
                String VolBlockPath, String SiteAddress, short PortId, 
                short NewVolBlockSize, CSMSRqstr handleToSMS, String Version)	throws JPISException 
	{
            String message=null;
	    // Follows the same flow as the SMS branch of ISRenameVolume_MT. With no storage-type
	    // argument, every call goes through handleToSMS, and SiteAddress and PortId are not read.
	    try	{
                JPDBString ImgFileName = new JPDBString(); //holds ImageFileName
    		if(false == CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,
                    SiteId,(short)0,(short)0,Version,ImgFileName )){
                     CPISGeneral.ErrorLog_MT(3, -6001,
                     	"ISChangeVolBlockSize_MT","Conversion failed while building Image File name", false,null);
                     throw new JPISException( -6001,"ISChangeVolBlockSize_MT: Conversion failed while building Image File name" );
    		}	
		JPDBString SMSLabel = new JPDBString();     // will hold SMS label
		JPDBString SMSFilePath = new JPDBString();  // will hold SMS path
		// A non-zero status from the path split is reported as an invalid label length, as in the
		// rename method.
		int Stat = CPISGeneral.ProcessSMSPath( VolBlockPath,SMSLabel,SMSFilePath );
		if ( Stat != 0 ){
                    CPISGeneral.ErrorLog_MT(3, -6001,
                          "ISChangeVolBlockSize_MT", "Invalid SMS label length", false,null);
                    throw new JPISException( -6001,"ISChangeVolBlockSize_MT: Invalid SMS label length" );
		}	
                // The header length is again chosen by the trimmed version, 112 for "3.0" and 433
                // for "3.5" or "4.0", and it sets both the read size and the required size of the
                // rebuilt header.
                short VolBlockHeader=0; // length of the volume block header for the given version
                if(Version.trim().equals("3.0")) VolBlockHeader=VOLBLOCK_3_0_HEADER_LENGTH;
                else if(Version.trim().equals("3.5") ||Version.trim().equals("4.0")) VolBlockHeader=VOLBLOCK_3_5_HEADER_LENGTH;
//	                Appended the complete SMSFilePath with actual ImgagefileName
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		CSMSFileStruct SMSFile;
		SMSFile = new CSMSFileStruct();
		// Offset 0 and the header length limit the read to the header bytes at the start of the
		// file, using flag 196609.
		SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
				196609, 0,
				(int)VolBlockHeader);

            	// Version "2.0" skips the read and the write, so the call only builds names and
            	// attributes.
            	if(!Version.trim().equals("2.0")) {
                    byte[] outData;	// byte array that holds volume block header information read from SMS
                    outData = new byte[VolBlockHeader];
                    // The read status is returned as it is: 0 continues, and anything else is
                    // logged and thrown with the requester's m_errStr.
                    int SMSStat =handleToSMS.ReadFile(SMSFile, outData); 
                    if(SMSStat !=0){
                        CPISGeneral.ErrorLog_MT(    1,SMSStat,
                    		"ISChangeVolBlockSize_MT/ReadFile",
                    		handleToSMS.m_errStr, false,null);
                        throw new JPISException( SMSStat,"ISChangeVolBlockSize_MT: "+handleToSMS.m_errStr );
                    }    	
                    JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
    		    try {
                        CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo,Version);
    		    }catch(IOException e){
                        CPISGeneral.ErrorLog_MT(3, -6012, 
                            "ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo",
                            "Exception occured while preparing VolBlock info "+e.getMessage(), false, null,e);
                        throw new JPISException(-6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+e.getMessage() );
    		    }    	
                    // The new size replaces m_sVolBlockSize, the only field assigned between
                    // parsing and serialising.
                    VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
    		    // The attributes are reset with flag 196610 before the write, keeping the same
    		    // path, offset and length as the read.
    		    SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value, 196610, 0, (int)VolBlockHeader);
                    byte[] inData; // byte array holding volume block header information to be written
        	    try	{
                        inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                        // A rebuilt header of any length other than VolBlockHeader is rejected
                        // with -6001, so the write never covers a different byte range.
                        if ( Array.getLength(inData) != VolBlockHeader){
                            CPISGeneral.ErrorLog_MT(3, -6001,
                                "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray",
                                "Recovery info data not build properly", false, null);
                            throw new JPISException( -6001,"ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :Recovery info data not build properly" );
			}
    		    }catch(IOException ISExcep){
                        // Unlike the rename method, this catch leaves the cause text out of both
                        // the logged and thrown messages, though the IOException itself is passed
                        // to the log.
                        CPISGeneral.ErrorLog_MT(3, -6012,
                            "ISChangeVolBlockSize_MT","Exception occured while preparing Recovery info data", false, null,ISExcep);
                        throw new JPISException( -6012,"ISChangeVolBlockSize_MT :Exception occured while preparing Recovery info data" );
    		    }
                    // A non-zero write status is logged with code 1 and thrown with the status as
                    // its code.
                    SMSStat =handleToSMS.WriteFile(SMSFile, inData); 
        	    if(SMSStat !=0)	{
                        CPISGeneral.ErrorLog_MT(1,SMSStat,	"ISChangeVolBlockSize_MT/WriteFile",handleToSMS.m_errStr, false, null);
                        throw new JPISException( SMSStat,"ISChangeVolBlockSize_MT/WriteFile "+handleToSMS.m_errStr );
        	    }
    		}
	}//try
	catch(Exception e){
	    	int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISChangeVolBlockSize_MT/Exception", e.getMessage(), false,null,e);
                message = "ISChangeVolBlockSize_MT/Exception : "+e.getMessage();
                throw new JPISException(JtsCode, message);
	}
	catch(Error er){
            	int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISChangeVolBlockSize_MT/Error",er.getMessage(), false,null,er);
                message = "ISChangeVolBlockSize_MT/Error : "+er.getMessage();
                throw new JPISException(JtsCode, message);
	}

	}



	/**
	 * Read-modify-write of the block size. When SMSType is 0x02 the header is a separate S3
	 * object, reached through the client returned for CabinetName and SiteId. For any other type
	 * except 0x03 it is read and written through handleToSMS. The decode and encode steps are
	 * shared with ISChangeReplicateType_MT, so a header layout change in CPISGeneral affects both.
	 */
	protected static void ISChangeVolBlockSize_MT(final short VolumeId,final int VolBlockId,final short SiteId,
			final String VolBlockPath, final String SiteAddress, final short PortId, final short NewVolBlockSize, CSMSRqstr handleToSMS, final String Version, final String CabinetName, final short SMSType, JtsImgSrvr JtsIsrvr) throws JPISException
	{
		JPDBString ImgFileName = new JPDBString();
		String message = null;
		int Stat;
		int JtsCode = 0;
		try
		{

			// ImgFileName is an output holder that BuildImageFileName fills; a false return means
			// no usable name and the call stops with -6001.
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short)0, (short)0, Version, ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISChangeVolBlockSize_MT","Conversion failed while building Image File name", false, null);
				throw new JPISException(-6001, "ISChangeVolBlockSize_MT: Conversion failed while building Image File name");
			}
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();

			// Splits VolBlockPath into SMSLabel and SMSFilePath through holders; any nonzero
			// status is reported as an invalid label length.
			Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISChangeVolBlockSize_MT","Invalid SMS label length", false, null);
				throw new JPISException(-6001,"ISChangeVolBlockSize_MT: Invalid SMS label length");
			}
			// Length of the recovery header depends on the image version
			short VolBlockHeader = 0;
			// Versions are compared after trimming, so " 3.5" matches; "2.0" and unknown versions
			// leave the header length at 0.
			if(Version.trim().equals("3.0"))
       				VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
			else if(Version.trim().equals("3.5")||Version.trim().equals("4.0"))
       				VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;
			
			// The directory plus image file name is the full SMS path, and the S3 branch also
			// embeds it in the object key.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			if(SMSType == 0x02)
	 		{
				String smsName=null,folderName=null;
				// The label may carry a bucket and a folder: "b1:f1" gives bucket "b1" and folder
				// "f1", while "b1" alone gives folder "", so the key then starts with "/".
				int pos = SMSLabel.value.indexOf(":",0);
				if(pos ==-1)
				{
					smsName = SMSLabel.value;
					folderName="";
				}
				else
				{
					smsName = SMSLabel.value.substring(0, pos);
					folderName = SMSLabel.value.substring(pos+1);
				}
	 			if(!Version.trim().equals("2.0"))
	 			{
	 				// The object key is folder/Cabinet_path_0, for example "f1/C_dir/img_0" for
	 				// cabinet "C" and path "dir/img"; the same name is used for the temporary
	 				// cache file below.
	 				String strFileName = CabinetName+"_"+SMSFilePath.value+"_"+0;
		 			AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
		 			S3Object object = objS3.getObject(smsName, folderName+"/"+strFileName);
		 			byte[] outData;
		 			InputStream instream = null;
	 				try 
	 				{
	 					int offset=0,nBytesRead=0,nBytesToBeRead=0;
	 					instream = object.getObjectContent();
	 					outData = new byte[VolBlockHeader];
	 					nBytesToBeRead=VolBlockHeader;
	 					// A single read may return fewer bytes than asked, so reading goes on
	 					// until the header is full or the stream ends. With 433 bytes and reads of
	 					// 200, 200 and 33, offset goes 200, 400, 433 and the count left reaches 0.
	 					// A shorter object leaves the tail of outData as zeros.
	 					while ((nBytesToBeRead > 0)  && (nBytesRead = instream.read(outData, offset, nBytesToBeRead)) > 0) 
	    				{
	 						offset += nBytesRead;
	 						nBytesToBeRead-=nBytesRead;
	    				}
	 					
					} 
	 				catch (IOException e) 
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6012,"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," IOException occured while fetching recovery info : "+ e.getMessage(), false, null,e);
						message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : "+ e.getMessage();
						throw new JPISException(-6012,message);
					}
					catch (AmazonServiceException e) 
					{
					 	CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," AmazonServiceException occured while fetching recovery info : "+ e.getMessage(), false, null,e);
					 	message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : "+ e.getMessage();
					 	throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					} 
					catch (AmazonClientException e) 
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," AmazonClientException occured while fetching recovery info : "+ e.getMessage(), false, null,e);
					 	message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : "+ e.getMessage();
					 	throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					}
					finally
					{
	 					// An IOException from close is not caught here and reaches the outer
	 					// handler, which reports it with -1000.
	 					if(instream !=null)
	 						instream.close();
					}
					JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
					try
					{
						// Decodes the fetched bytes into the header fields according to Version; a
						// decode IOException becomes -6012.
						CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
					}
					catch(IOException e)
					{
						CPISGeneral.ErrorLog_MT(3, -6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info "+e.getMessage(), false, null, e);
						throw new JPISException(-6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+e.getMessage());
					}
					// Only the block size changes; every other decoded field is written back as
					// read.
					VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
					byte[] inData;
					try 
					{
						inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
	 					// The encoded header must have exactly the length that was read, so the
	 					// object keeps the same size and layout as before; otherwise the call
	 					// stops with -6001.
	 					if(Array.getLength(inData) != VolBlockHeader)
						{
							CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly", false, null);
							throw new JPISException(-6001,"ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :Recovery info data not build properly");
						}
			 		} 
					catch (IOException ISExcep)
			 		{
						CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT","Exception occured while preparing Recovery info data", false, null,ISExcep);
			 			throw new JPISException(-6012,"ISChangeVolBlockSize_MT :Exception occured while preparing Recovery info data");
			 		}
	 				// The new header goes to a temporary file named like the object key in
	 				// CImageServer.CacheDir and is uploaded from there.
	 				final File hFile = new File(CImageServer.CacheDir,strFileName);
	 				FileOutputStream fio = null;
	 				try 
	 				{
	 					fio = new FileOutputStream(hFile);
	 					fio.write(inData);
						fio.flush();
	 					// The upload runs after flush and before close, so the file already holds
	 					// all of inData. The finally block then closes and deletes the temporary
	 					// file whether or not the upload succeeded.
	 					objS3.putObject(smsName, folderName+"/"+strFileName, hFile);
	 				}
	 				catch (FileNotFoundException e) 
	 				{
	 					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004,"ISChangeVolBlockSize_MT/Amazon S3 or HCP","Exception occured while writing recovery info : "+ e.getMessage(), false, null,e);
	 					message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : Exception occured while writing recovery info : "+ e.getMessage();
	 					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
	 				} 
					catch (IOException e) 
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6012,"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," IOException occured while writing recovery info : "+ e.getMessage(), false, null,e);
						message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : IOException occured while writing recovery info : "+ e.getMessage();
						throw new JPISException(-6012,message);
					}
					catch (AmazonServiceException e) 
					{
					 	CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," AmazonServiceException occured while writing recovery info : "+ e.getMessage(), false, null,e);
					 	message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : "+ e.getMessage();
					 	throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					} 
					catch (AmazonClientException e) 
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," AmazonClientException occured while writing recovery info : "+ e.getMessage(), false, null,e);
					 	message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : "+ e.getMessage();
					 	throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					}
	 				finally
	 				{
	 					if(fio != null)
	 					fio.close();
	 					if(hFile.exists())
	 					hFile.delete();
	 				}
	 			} // End of S3
	 		}
			else if(SMSType == 0x03)
			{
				 
			}
			else // SMS
			{
				CSMSFileStruct SMSFile = new CSMSFileStruct();
				// Sets up a read of VolBlockHeader bytes at position 0 of the image file, using
				// the 196609 attribute value.
				SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609,0, VolBlockHeader);
				if(Version.trim().equals("2.0"))
				{
				}
				else
				{
					byte[] outData = new byte[VolBlockHeader];
					// ReadFile fills outData; a nonzero status is the SMS error code and is reused
					// as the JPISException code, with handleToSMS.m_errStr as the message.
					Stat = handleToSMS.ReadFile(SMSFile, outData);
					if(Stat != 0)
					{
						CPISGeneral.ErrorLog_MT(1, Stat,"ISChangeVolBlockSize_MT/ReadFile",handleToSMS.m_errStr, false, null);
						throw new JPISException(Stat,"ISChangeVolBlockSize_MT: "+handleToSMS.m_errStr);
					}
	                    JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
						try
						{
							CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
						}
						catch(IOException e)
						{
							CPISGeneral.ErrorLog_MT(3, -6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info "+e.getMessage(), false, null, e);
							throw new JPISException(-6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+e.getMessage());
						}
						// As in the S3 branch, only the block size is replaced before re-encoding.
						VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
						// The same file struct is reset with the 196610 attribute value before
						// writing; path, label, position and length stay the same, so the write
						// covers exactly the bytes that were read.
						SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610,0, VolBlockHeader);
						byte[] inData = null;
						try 
						{
							inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
							// A length mismatch would write a header of a different size over the
							// old one, so it stops the call before WriteFile with -6001.
							if(Array.getLength(inData) != VolBlockHeader)
							{
								CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly", false, null);
								throw new JPISException(-6001,"ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :Recovery info data not build properly");
							}
						} 
						catch (IOException ISExcep)
						{
							CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT","Exception occured while preparing Recovery info data", false, null,ISExcep);
							throw new JPISException(-6012,"ISChangeVolBlockSize_MT :Exception occured while preparing Recovery info data");
						}
					
					// Writes the re-encoded header back; a nonzero status is rethrown with the SMS
					// error text.
					Stat = handleToSMS.WriteFile(SMSFile,inData);
                    if(Stat != 0)
                    {
						CPISGeneral.ErrorLog_MT(1, Stat,"ISChangeVolBlockSize_MT/WriteFile",handleToSMS.m_errStr, false, null);
						throw new JPISException(Stat,"ISChangeVolBlockSize_MT/WriteFile "+handleToSMS.m_errStr);
                    }
				}
			}
		}
		catch(Exception e)
		{
			// Any Exception raised in the try block is logged and rethrown as a JPISException with
			// code -1000 and the original message prefixed with the method name.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISChangeVolBlockSize_MT/Exception",e.getMessage(), false, null, e);
			message = "ISChangeVolBlockSize_MT/Exception : "+e.getMessage();
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			// Errors such as OutOfMemoryError are also turned into a -1000 JPISException, so
			// callers only ever see JPISException from this method.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISChangeVolBlockSize_MT/Error",er.getMessage(), false, null, er);
			message = "ISChangeVolBlockSize_MT/Error : "+er.getMessage();
			throw new JPISException(JtsCode, message);
		}

	}

 // End of ISChangeVolBlockSize_MT

	/**
	 * Same read-modify-write as the SMS branch of ISChangeVolBlockSize_MT, but it always goes
	 * through handleToSMS with no S3 branch, and it replaces only m_cReplicateType.
	 */
	protected static void ISChangeReplicateType_MT(final short VolumeId,final int VolBlockId,final short SiteId,
			final String VolBlockPath,final String  SiteAddress,final short PortId,final char NewReplicateType,CSMSRqstr handleToSMS,final String Version) throws JPISException
	{
		JPDBString ImgFileName = new JPDBString();
		String message = null;
		int Stat;
		int JtsCode = 0;
		try
		{

			// Failure to build the image file name stops the call with -6001 before any storage is
			// touched.
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short)0, (short)0, Version, ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISChangeReplicateType_MT","Conversion failed while building Image File name", false, null);
				throw new JPISException(-6001, "ISChangeReplicateType_MT: Conversion failed while building Image File name");
			}
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();

			// A nonzero status from splitting the volume block path is reported as an invalid
			// label length.
			Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISChangeReplicateType_MT","Invalid SMS label length", false, null);
				throw new JPISException(-6001,"ISChangeReplicateType_MT: Invalid SMS label length");
			}
			// Length of the recovery header depends on the image version
			short VolBlockHeader = 0;
			if(Version.trim().equals("3.0"))
				VolBlockHeader = VOLBLOCK_3_0_HEADER_LENGTH;
			else if(Version.trim().equals("3.5")||Version.trim().equals("4.0"))
				VolBlockHeader = VOLBLOCK_3_5_HEADER_LENGTH;
			// Full SMS path of the image file: directory part followed by the built file name.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct SMSFile = new CSMSFileStruct();
			// Read set-up with the 196609 attribute value and a length of VolBlockHeader bytes at
			// position 0.
			SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609,0, VolBlockHeader);
			if(Version.trim().equals("2.0"))
			{

			}
			else
			{
				byte[] outData = new byte[VolBlockHeader];
				// The SMS status is passed on as the exception code, with handleToSMS.m_errStr as
				// the text.
				Stat = handleToSMS.ReadFile(SMSFile, outData);
				if(Stat != 0)
				{
					CPISGeneral.ErrorLog_MT(1, Stat,"ISChangeReplicateType_MT/ReadFile",handleToSMS.m_errStr, false, null);
					throw new JPISException(Stat,"ISChangeReplicateType_MT/ReadFile: "+handleToSMS.m_errStr);
				}

				JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();

				try
				{
					// Decoding depends on Version, so the byte layout must match the header length
					// chosen above.
					CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
				}
				catch(IOException e)
				{
					CPISGeneral.ErrorLog_MT(3, -6012,"ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info "+e.getMessage(), false, null, e);
					throw new JPISException(-6012,"ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+e.getMessage());
				}
				// Only the replicate type changes; every other decoded field is written back
				// unchanged.
				VolBlkInfo.m_cReplicateType = NewReplicateType;
				// Switches to the 196610 attribute value for writing over the same path, position
				// and length.
				SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610,0, VolBlockHeader);
				byte[] inData = null;
				try 
				{
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
					// The encoded header must match the length read, so exactly the old header
					// bytes are overwritten.
					if(Array.getLength(inData) != VolBlockHeader)
					{
						CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly", false, null);
						throw new JPISException(-6001,"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
					}
				} 
				catch (IOException ISExcep)
				{
					CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray","Exception occured while preparing recovery info data "+ISExcep.getMessage(), false, null,ISExcep);
					throw new JPISException(-6012,"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data "+ISExcep.getMessage());
				}
				// A nonzero write status is logged with level 1 and rethrown carrying the SMS
				// error text.
				Stat = handleToSMS.WriteFile(SMSFile,inData);
				if(Stat != 0)
				{
					CPISGeneral.ErrorLog_MT(1, Stat,"ISChangeReplicateType_MT/WriteFile",handleToSMS.m_errStr, false, null);
					throw new JPISException(Stat,"ISChangeReplicateType_MT/WriteFile : "+handleToSMS.m_errStr);
				}
			}
		}
		catch(Exception e)
		{
			// Any Exception from the try block is logged and rethrown as a JPISException with code
			// -1000.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISChangeReplicateType_MT/Exception",e.getMessage(), false, null, e);
			message = "ISChangeReplicateType_MT/Exception : "+e.getMessage();
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			// Errors are wrapped the same way, so this method also reports only JPISException to
			// callers.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISChangeReplicateType_MT/Error",er.getMessage(), false, null, er);
			message = "ISChangeReplicateType_MT/Error : "+er.getMessage();
			throw new JPISException(JtsCode, message);
		}
	}


    
    //----------------------------------------------------------------------
    //  Function    :   ISChangeReplicateType_MT
    //
    //  Description :   Changes the replicate type stored in the volume block header
    //
    //  Parameters  :
    //       short         VolumeId
    //       int           VolBlockId
    //       short         SiteId
    //       String        *VolBlockPath
    //       String        *SiteAddress
    //       short         PortId
    //       char          NewReplicateType
    //       short         SMSType   
    //       String        *Version
    //      
     
    
    protected static void ISChangeReplicateType_MT(short VolumeId, int VolBlockId,
                                             short SiteId, String VolBlockPath,
                                             String SiteAddress, short PortId,
                                             char NewReplicateType, CSMSRqstr handleToSMS, 
                                             String Version,String CabinetName,
                                             short SMSType, JtsImgSrvr JtsIsrvr)throws JPISException    
    {
    	String message = null;
        
        // Filled by BuildImageFileName; the old-volume and disk ids are passed as 0 here, while
        // compaction forwards its own values.
        JPDBString ImgFileName = new JPDBString();
        try{
			// A false return stops the call with -6001 before any storage is touched.
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short)0, (short)0, Version, ImgFileName ))
			{
			    int  JtsCode = -6001;
				CPISGeneral.ErrorLog_MT (3, JtsCode,
				            	    "ISChangeReplicateType_MT",
				            	    "Conversion failed while building Image File name",
				            	    false,
				            	    null);
		        message = "ISChangeReplicateType_MT: Conversion failed while building Image File name";
				throw new JPISException (JtsCode,message);
		  	}
		  	
		  	JPDBString SMSLabel  = new JPDBString();
		  	JPDBString SMSFilePath = new JPDBString();
		  	// Splits VolBlockPath into the label, kept in SMSLabel, and the directory, kept in
		  	// SMSFilePath; any non-zero status is reported as an invalid label length.
		  	int Stat = CPISGeneral.ProcessSMSPath (VolBlockPath, SMSLabel, SMSFilePath);

		  	if (Stat != 0)
		  	{
		  		int  JtsCode = -6001;
				CPISGeneral.ErrorLog_MT (3, JtsCode,
				            	    "ISChangeReplicateType_MT",
				            	    "Invalid SMS label length",
				            	    false,
				            	    null);

				message = "ISChangeReplicateType_MT: Invalid SMS label length";
				throw new JPISException (JtsCode,message);
		  	}
            
        	// Header size in bytes depends on the version: 112 for "3.0" and 433 for "3.5" or
        	// "4.0", with surrounding spaces ignored by trim(). Any other version leaves 0, and
        	// "2.0" skips the read and write below entirely.
        	short VolBlockHeader=0;			  	
            if(Version.trim().equals("3.0"))
                VolBlockHeader=VOLBLOCK_3_0_HEADER_LENGTH;
            else if(Version.trim().equals("3.5") || Version.trim().equals("4.0"))
                VolBlockHeader=VOLBLOCK_3_5_HEADER_LENGTH;
				  	
		  	// SMSFilePath now holds the directory plus the image file name, used as the SMS file
		  	// path and inside the S3 key.
		  	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		  	
		  	// Type 2 goes to S3 object storage, type 3 changes nothing, and every other type goes
		  	// through the SMS requester.
		  	if(SMSType == 2){
		  		
		  		String smsName = null;
		  		String folderName = null;
		  		// The label is split at its first colon into bucket and folder, e.g. "bkt:vol/a"
		  		// gives bucket "bkt" and folder "vol/a"; without a colon the folder is empty, so
		  		// keys begin with "/".
		  		int pos = SMSLabel.value.indexOf(":", 0);
		  		if (pos == -1)
		  		{
		  			smsName = SMSLabel.value;
		  			folderName="";
		  		}
		  		else
		  		{ 
		  			smsName = SMSLabel.value.substring(0, pos);
		  			folderName = SMSLabel.value.substring(pos + 1);
		  		}
		  		
		  		if(!Version.trim().equals("2.0"))
            	{	
            		
            		// The key's file part joins the cabinet, the full path and a fixed 0 with
            		// underscores, e.g. cabinet "C1" and path "P" give "C1_P_0"; the same name is
            		// used for the download, the upload and the local cache file.
            		String strFileName=new StringBuilder(CabinetName).append("_")
        			.append(SMSFilePath.value).append("_").append(0).toString();
        			
            		AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,SiteId,JtsIsrvr);
            		
            		byte outData[];
            		InputStream instream = null;
            		// Fetched outside the inner try, so an S3 failure here reaches the outer catch
            		// and is reported as -1000 rather than the SMS-type code.
            		S3Object object = objS3.getObject(smsName, folderName+"/"+strFileName);
            		
            		try{
            		
            			instream = object.getObjectContent();
            			
            			// Only the header bytes are read from the object's stream; the rest of the
            			// object is not consumed.
            			outData = new byte[VolBlockHeader];
            			
            			int	offset 				= 0;
            			int nBytesRead 			= 0;        		
                		int nBytesToBeRead 		= VolBlockHeader;
                		
                		// A stream read may return fewer bytes than asked, so this loops until the
                		// header is full; e.g. for 433 bytes, a first read of 400 leaves 33 for
                		// the next one. At end of stream it stops early and the unread tail of
                		// outData stays zero.
                		while (nBytesToBeRead > 0)
                		{
                			nBytesRead = instream.read(outData, offset, nBytesToBeRead);
                			
                			if (nBytesRead > 0)
                				offset += nBytesRead;
                			else
                				break;
                			nBytesToBeRead -= nBytesRead;
                		}
            		} catch (IOException e) {
            			CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISChangeReplicateType_MT/Amazon S3 or HCP",
        	        			" IOException occured while fetching recovery info : " + e.getMessage(),
        	        				false,
        	        				null,
        	        				e);
            			 message = "ISChangeReplicateType_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : " + e.getMessage();
            			throw new JPISException (-6012, message);
            		} catch (AmazonServiceException e) {
            			CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),
        					    getSMSTypeErrorCode(SMSType), 
        	        			"ISChangeReplicateType_MT/Amazon S3 or HCP",
        	        			" AmazonServiceException occured while fetching recovery info : " + e.getMessage(),
        	        				false,
        	        				null,
        	        				e);
            			message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : " + e.getMessage();
            			throw new JPISException (getSMSTypeErrorCode(SMSType), message);
            		} catch (AmazonClientException e) {
            			CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),
        					    getSMSTypeErrorCode(SMSType), 
        	        			"ISChangeReplicateType_MT/Amazon S3 or HCP",
        	        			" AmazonClientException occured while fetching recovery info : " + e.getMessage(),
        	        				false,
        	        				null,
        	        				e);
            			message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : " + e.getMessage();
            			throw new JPISException (getSMSTypeErrorCode(SMSType), message);
            		}finally {
            			if(instream!=null) 
            				instream.close();
            		}
            		
		  			JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
		  			
		  			try
					{
						// Decoding depends on Version, which must agree with the header size
						// chosen above.
						CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
					}catch (IOException e){
						CPISGeneral.ErrorLog_MT(3,-6012, 
   		    					"ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", 
   		    					"Exception occured while preparing VolBlock info " + e.getMessage(),
   		    					false,
   		    					null,
   		    					e);
						message = "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + e.getMessage();
						throw new JPISException (-6012,message);
 	   				}
            
		  			// Only the replicate type changes; every other decoded field is encoded back
		  			// as it was read.
		  			VolBlkInfo.m_cReplicateType = NewReplicateType;
            
		  			byte inData[];
		  			
		  			try
					{
       					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,
							Version);

						// The encoded header must be exactly as long as the one read, so its size
						// stays fixed; any other length throws -6001.
						if (Array.getLength(inData) != VolBlockHeader)
						{
							CPISGeneral.ErrorLog_MT(3,-6001, 
   		    						"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", 
   		    						"Recovery info data not build properly",
   		    						false,
   		    						null);
  		    				message = "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly";
  		    				throw new JPISException (-6001,message);
  		    			}
		   			} catch (IOException ISExcep)
   	   				{
   	    				CPISGeneral.ErrorLog_MT(3,-6012, 
   		    					"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", 
   		    					"Exception occured while preparing recovery info data " + ISExcep.getMessage(),
   		    					false,
   		    					null,
   		    					ISExcep);
   		    			message = "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data " + ISExcep.getMessage();
   		    			throw new JPISException (-6012, message);
   	    			}
            
   	    			// The header is staged in a file under CImageServer.CacheDir with the key's
   	    			// file name, because putObject is given a File. The finally below closes the
   	    			// stream and deletes this file whether the upload worked or not.
   	    			File hFile= new File(CImageServer.CacheDir ,strFileName);
   	    			FileOutputStream fio = null;
   	    			try{
   	    				fio = new FileOutputStream(hFile);
   	    				fio.write(inData);
   	    				fio.flush();
   	    				// Uploads to the same bucket and key the header was read from.
   	    				objS3.putObject(smsName, folderName+"/"+strFileName, hFile);
   	    			}catch(FileNotFoundException e){
   	    				// Must stay ahead of the IOException catch because it is a subclass; it
   	    				// logs -6004 but throws the SMS-type code.
   	    				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004, "ISChangeReplicateType_MT/Amazon S3 or HCP",
   	    	    			"Exception occured while writing recovery info : " + e.getMessage(),
   	    	    				false,
   	    	    				null,
   	    	    				e);
   	    				message = "ISChangeReplicateType_MT/Amazon S3 or HCP : Exception occured while writing recovery info : " + e.getMessage();
   	    				throw new JPISException (getSMSTypeErrorCode(SMSType), message);
   	    			}catch(IOException e){
   	    				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISChangeReplicateType_MT/Amazon S3 or HCP",
   	    					" IOException occured while writing recovery info : " + e.getMessage(),
   	    	    				false,
   	    	    				null,
   	    	    				e);
   	    				message = "ISChangeReplicateType_MT/Amazon S3 or HCP : IOException occured while writing recovery info : " + e.getMessage();
   	    				throw new JPISException (-6012, message);
      				} catch (AmazonServiceException e) {
            			CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),
        					    getSMSTypeErrorCode(SMSType), 
        	        			"ISChangeReplicateType_MT/Amazon S3 or HCP",
        	        			" AmazonServiceException occured while writing recovery info : " + e.getMessage(),
        	        				false,
        	        				null,
        	        				e);
            			message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : " + e.getMessage();
            			throw new JPISException (getSMSTypeErrorCode(SMSType),message);
            		} catch (AmazonClientException e) {
            			CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),
        					    getSMSTypeErrorCode(SMSType), 
        	        			"ISChangeReplicateType_MT/Amazon S3 or HCP",
        	        			" AmazonClientException occured while writing recovery info : " + e.getMessage(),
        	        				false,
        	        				null,
        	        				e);
            			message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : " + e.getMessage();
            			throw new JPISException (getSMSTypeErrorCode(SMSType), message);
            		}finally {
                		if(fio!=null) fio.close();
                		if ( hFile.exists() )
                			hFile.delete();
                	}
            	}//end if
            }//end if SMSType 2
            
            else if(SMSType == 3) {
            	/* Nothing is done for this SMS type */
            }
            else{
		  	
		  	// Set to read VolBlockHeader bytes from offset 0 of the image file, that is, the
		  	// header only.
		  	CSMSFileStruct SMSFile = new CSMSFileStruct();
		  	SMSFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value,
			  	                      196609,
			  	                      0, VolBlockHeader);
            
		  	if(!Version.trim().equals("2.0"))
		  	{
		  		byte outData[] = new byte[VolBlockHeader];
               
		  		// A non-zero status from the requester becomes both the logged and the thrown
		  		// code, with its m_errStr as the text.
		  		int SMSStat = handleToSMS.ReadFile(SMSFile, outData);
               
		  		if( SMSStat != 0)
                {
		  			CPISGeneral.ErrorLog_MT (1, SMSStat,
                                          "ISChangeReplicateType_MT/ReadFile",
                                          handleToSMS.m_errStr, false,null);
		  			throw new JPISException (SMSStat,"ISChangeReplicateType_MT/ReadFile" + ": " +handleToSMS.m_errStr);
                }  
               
		  		// Same decode, change and encode steps as the S3 branch, but reading and writing
		  		// go through the requester.
		  		JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                
		  		try
		  		{
		  			CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo,
						Version);
		  		} catch (IOException e) {
		  			CPISGeneral.ErrorLog_MT(3,-6012, 
    		    					"ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", 
    		    					"Exception occured while preparing VolBlock info " + e.getMessage(),
    		    					false,
    		    					null,
    		    					e);		
		  			message = "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + e.getMessage();
		  			throw new JPISException (-6012,message);
		  		}
		  		          
		  		VolBlkInfo.m_cReplicateType = NewReplicateType;
                
		  		// Same path, offset 0 and size as the read, but with a different mode value, so
		  		// the write covers exactly the header just read.
		  		SMSFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value,
			  	                      196610,
			  	                      0, VolBlockHeader);
                
		  		byte inData[];
                
		  		try
		  		{
		  			inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
               
		  			if (Array.getLength(inData) != VolBlockHeader)
		  			{
		  				CPISGeneral.ErrorLog_MT(3,-6001, 
	    		    					"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", 
	    		    					"Recovery info data not build properly",
	    		    					false,
	    		    					null);		
		  				message="ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly";
		  				throw new JPISException (-6001,"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
		  			}
		  		} catch (IOException ISExcep){
		  			CPISGeneral.ErrorLog_MT(3,-6012, 
    		    					"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", 
    		    					"Exception occured while preparing recovery info data " + ISExcep.getMessage(),
    		    					false,
    		    					null,
    		    					ISExcep);
		  			message = "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data " + ISExcep.getMessage();
		  			throw new JPISException (-6012,message);
		  		}
               
		  		// The status is handled like the read's, with the requester's m_errStr added to
		  		// the thrown message.
		  		SMSStat = handleToSMS.WriteFile(SMSFile, inData);
               
		  		if( SMSStat != 0){
		  			CPISGeneral.ErrorLog_MT (1, SMSStat,
                                          "ISChangeReplicateType_MT/WriteFile",
                                          handleToSMS.m_errStr, false,null);
		  			throw new JPISException (SMSStat, "ISChangeReplicateType_MT/WriteFile : " +handleToSMS.m_errStr);
                } 
            	}//End of version check
            }//end else
			
        } catch (Exception e) {
			int  JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
			            	             "ISChangeReplicateType_MT/Exception",
			            	             e.getMessage(),
			            	             false,null,
			            	             e);
   			message = "ISChangeReplicateType_MT/Exception : " + e.getMessage(); 
			throw new JPISException (JtsCode,message);
		} catch (Error er) {
			int  JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
			            	             "ISChangeReplicateType_MT/Error",
			            	             er.getMessage(),
			            	             false,null,
			            	             er);
   			message = "ISChangeReplicateType_MT/Error : " + er.getMessage(); 
			throw new JPISException (JtsCode,message);
		}
    }

 //end of change replicate type

	
    //----------------------------------------------------------------------
    //  Function    :   ISCompactVolumeBlock_MT
    //
    //  Description :   This procedure compacts Volblock after Delete Doc
    //
    //  Parameters  :
    //
    //       short            VolumeId
    //       short            SiteId
    //       int              VolBlockId
    //       String           *VolBlockPath
    //       JPDBISDoc[]      *DocList
    //       CSMSRqstr        handleToSMS
    //       JPDBString       ImgFileName
    //       JPDBString       SMSLabel
    //       JPDBString       SMSPath
    //       short            DocHeader
    //       short            VolBlockHeader
    //       short            OldVolumeId
    //       short            DiskId
    //       String           Version
    //      
    
    protected static void ISCompactVolumeBlock_MT (short        VolumeId,
                                             short        SiteId,
                                             int          VolBlockId,
                                             String       VolBlockPath,
                                             JPDBISDoc[]  DocList,
    										 CSMSRqstr    handleToSMS,
                                             JPDBString   ImgFileName,
                                             JPDBString   SMSLabel,
                                             JPDBString   SMSPath,
                                             short        DocHeader,
                                             short        VolBlockHeader,
                                             short        OldVolumeId,
                                             short        DiskId,
                                             String       Version)throws JPISException
    {
        
		// Becomes true once the final document has been copied as part of a run, so it is neither
		// copied twice nor flushed again.
		boolean lastDoc = false; 
		String message = null;
        
        try{
			// Unlike the replicate change, OldVolumeId and DiskId feed into the name. ImgFileName,
			// SMSLabel and SMSPath are output parameters that the caller receives filled.
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, OldVolumeId, DiskId, Version, ImgFileName ))
			{
			    int  JtsCode = -6001;
				CPISGeneral.ErrorLog_MT (3, JtsCode,
				            	    "ISCompactVolumeBlock_MT/BuildImageFileName",
				            	    "Conversion failed while building Image File Name",
				            	    false,
				            	    null);
				message = "ISCompactVolumeBlock_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException (JtsCode,message);
		  	}
		  	JPDBString SMSFilePath = new JPDBString();
		  	int Stat = CPISGeneral.ProcessSMSPath (VolBlockPath, SMSLabel, SMSFilePath);
		  	if (Stat != 0)
		  	{
		  		int  JtsCode = -6001;
				CPISGeneral.ErrorLog_MT (3, JtsCode,
				            	    "ISCompactVolumeBlock_MT/ProcessSMSPath",
				            	    "Invalid SMS label length",
				            	    false,
				            	    null);
					message = "ISCompactVolumeBlock_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException (JtsCode,message);
		  	}
            
		  	// SMSPath receives only the directory, before the image name is appended;
		  	// TempImgFilePath starts from the same directory.
		  	SMSPath.value= new String(SMSFilePath.value);
		  	JPDBString TempImgFilePath = new JPDBString();
		  	TempImgFilePath.value= new String(SMSFilePath.value);
		  	//append image file for full path
		  	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		  	String TempFileName = new String(ImgFileName.value);
		  	// The temp name is the image name with its first two characters replaced by 'T', e.g.
		  	// "AB123" becomes "TT123", so it sits beside the source under a distinct name. The
		  	// name needs at least two characters.
		  	char arrImgFile[] = TempFileName.toCharArray();
		  	arrImgFile[0]='T';
		  	arrImgFile[1]='T';
		  	TempFileName = new String(arrImgFile);
		  	TempImgFilePath.value = TempImgFilePath.value.concat(TempFileName);
			CSMSFileStruct SMSSrcImgFile= new CSMSFileStruct();
    		CSMSFileStruct SMSDestImgFile= new CSMSFileStruct(); 
    		// Write position in the temp file; documents are placed right after the copied header.
    		int OffsetInDest = 0;
    		// The source is set up to be read and the temp file to be written, each for
    		// VolBlockHeader bytes at offset 0; the two use different mode values.
    		SMSSrcImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
    		SMSDestImgFile.SetAllAttributes(TempImgFilePath.value, SMSLabel.value, 131074, OffsetInDest, VolBlockHeader);
    		JPDBInteger ImgFileSize = new JPDBInteger();
    		// The source size bounds the copy: a document counts only if its offset plus its size
    		// plus DocHeader fits within it.
    		int SMSStat = handleToSMS.GetFileSize(SMSSrcImgFile, ImgFileSize);    		
    		if ( SMSStat != 0)
    	 	{
    	 	 		CPISGeneral.ErrorLog_MT (1, SMSStat, 
    	 	 	 		                     "ISCompactVolumeBlock_MT/GetFileSize", 
    	 	 	 		                     handleToSMS.m_errStr, false,null);
									message	= "ISCompactVolumeBlock_MT/GetFileSize : " + handleToSMS.m_errStr;
									throw new JPISException (SMSStat,message);
    	 	 }  
			//read the volume block header of the source file
			byte outData[] = new byte[VolBlockHeader];
			// The header is copied unchanged from the source to the start of the temp file.
			SMSStat = handleToSMS.ReadFile(SMSSrcImgFile, outData);
			if(SMSStat != 0)
			{
			    CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/ReadFile", handleToSMS.m_errStr, false,null);
				message = "ISCompactVolumeBlock_MT/ReadFile : " + handleToSMS.m_errStr;
				throw new JPISException (SMSStat, message);
			}
			//write the header into the temp file
			SMSStat = handleToSMS.WriteFile(SMSDestImgFile, outData);
			if ( SMSStat != 0 )
			{
			    CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/WriteFile", handleToSMS.m_errStr, false,null);
									message = "ISCompactVolumeBlock_MT/WriteFile : " +  handleToSMS.m_errStr;
									throw new JPISException (SMSStat, message);
			}
			// From here on, documents are appended after the header, e.g. with a 433-byte header
			// the first run lands at offset 433.
			OffsetInDest += VolBlockHeader;
			// Modes are switched for the chunk copies, and offsets and sizes are set per run
			// below.
			SMSSrcImgFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value, 196609);
			SMSDestImgFile.SetFileAttributes(TempImgFilePath.value,SMSLabel.value, 196610);
			// With an empty list the loop never runs, and the temp file holds only the header.
			int NoOfDocsInBlock = Array.getLength(DocList);
    		
    		int baseDocIndex = 0;
    		int WriteSize = 0;
			int i = 0;
			// contiguous docs are gathered into one chunk and copied together
			while ( i < NoOfDocsInBlock )
			{
				// Worked case with DocHeader 10 and docs at 433 size 90, 533 size 40 and 700 size
				// 50. Docs 0 and 1 touch (433+100=533), so WriteSize grows to 150. Doc 2 breaks
				// the run, so 150 bytes go from 433 to 433, then doc 2's 60 bytes go from 700 to
				// 583.
				if ( DocList[i].m_nVolBlockOffset + DocList[i].m_nDocSize + DocHeader <= ImgFileSize.value )
				{
					// A document extends the run only when it starts where the run ends. The first
					// document always does, since WriteSize starts at 0. Only neighbours in
					// DocList order can merge, so the list order decides the runs.
					if ( DocList[i].m_nVolBlockOffset == ( DocList[baseDocIndex].m_nVolBlockOffset + WriteSize ) )
					{
						WriteSize += ( DocList[i].m_nDocSize + DocHeader );
						// When the last document joins the run, lastDoc is set and control falls
						// through so the whole run is copied now.
						if ( i == NoOfDocsInBlock - 1 )
						{
							lastDoc = true;
						}
						else
						{
							i++;
							continue;
						}
					}
					// Copies the current run from its source offset to the next free place in the
					// temp file, dropping any gaps between runs.
					SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset ;
					SMSSrcImgFile.m_nSize = WriteSize;
					SMSDestImgFile.m_nSize = WriteSize ;
					SMSDestImgFile.m_nOffset = OffsetInDest;
					SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile, SMSDestImgFile);
					if( SMSStat != 0)
					{						
						CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false,null);
						message = "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr;
						throw new JPISException (SMSStat, message);
					}
                
					OffsetInDest += WriteSize; 
					// Document i starts a new run because it did not touch the previous one. If it
					// was the last document and already copied, the check below is false and i++
					// ends the loop.
					WriteSize = DocList[i].m_nDocSize + DocHeader;
					baseDocIndex = i;
                
					// A new run holding only the last document is copied at once, since the loop
					// ends right after.
					if ( i == NoOfDocsInBlock - 1 && !lastDoc )
					{
						SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset ;
						SMSSrcImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nSize = WriteSize ;
						SMSDestImgFile.m_nOffset = OffsetInDest;
						SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile, SMSDestImgFile);
						if( SMSStat != 0)
						{						
							CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false,null);
							message = "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr;
							throw new JPISException (SMSStat, message);
						}    
						lastDoc = true;
					}
					i++;
				}//end of doc size check
				else
				{
					// A document past the end of the source ends compaction, and any documents
					// after it are never checked. If the last run was already copied, nothing is
					// left to do.
					if ( lastDoc)
						break;
					// Otherwise the pending run is flushed before stopping; if no document had
					// been accepted yet, WriteSize is 0 and the copy has zero size.
					SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset ;
					SMSSrcImgFile.m_nSize = WriteSize;
					SMSDestImgFile.m_nSize = WriteSize ;
					SMSDestImgFile.m_nOffset = OffsetInDest;
					SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile, SMSDestImgFile);
					if( SMSStat != 0)
					{						
						CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false,null);
						message = "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr;
						throw new JPISException (SMSStat, message);
					} 
					break;
				}                        
			}//end while
		}catch (Exception e) {
			// As in the replicate change, everything that escapes is logged again and rethrown
			// with -1000; whatever was already written to the temp file is left in place.
			int  JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
			            	             "ISCompactVolumeBlock_MT/Exception",
			            	             e.getMessage(),
			            	             false,null,
			            	             e);
   			message = "ISCompactVolumeBlock_MT/Exception : " + e.getMessage(); 
			throw new JPISException (JtsCode,message);
		} catch (Error er) {
			int  JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
			            	             "ISCompactVolumeBlock_MT/Error",
			            	             er.getMessage(),
			            	             false,null,
			            	             er);
   			message = "ISCompactVolumeBlock_MT/Error : " + er.getMessage(); 
			throw new JPISException (JtsCode,message);
		}        
		
  	}



	/**
	 * Builds the image file name, splits VolBlockPath into SMSLabel and a directory path, then
	 * acts on storage according to SMSType. For types 2 and 3, each document is removed as two
	 * objects, at keys ending in its block offset and in that offset plus DocHeader. For other
	 * types, documents with offsets that follow on from each other are merged into one
	 * CopyFileChunk run, which cuts the number of copy calls. Example with DocHeader 16: docs at
	 * (offset 100, size 50), (166, 30) and (300, 20). Their ends are 166, 212 and 336. The first
	 * two form one 112-byte run copied from 100, and the third is copied separately as 36 bytes.
	 */
	protected static void ISCompactVolumeBlock_MT(short VolumeId, short SiteId, int VolBlockId, String VolBlockPath, JPDBISDoc DocList[], CSMSRqstr handleToSMS, JPDBString ImgFileName, JPDBString SMSLabel, JPDBString SMSPath, short DocHeader, short VolBlockHeader, short OldVolumeId, short DiskId, String Version, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr) throws JPISException
{
	boolean lastDoc = false;
	String message = null;
	try {
		// Making Image File Name
		if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "ISCompactVolumeBlock_MT/BuildImageFileName", "Conversion failed while building Image File Name", false, null);
            		throw new JPISException(-6001,"ISCompactVolumeBlock_MT/BuildImageFileName : "+"Conversion failed while building Image File Name");
		}
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "ISCompactVolumeBlock_MT/ProcessSMSPath", "Invalid SMS label length", false, null);
            		throw new JPISException(-6001,"ISCompactVolumeBlock_MT/ProcessSMSPath : "+"Invalid SMS label length");
		}
		// SMSPath receives only the directory part, before the file name is appended to
		// SMSFilePath on the next lines.
		SMSPath.value = new String(SMSFilePath.value);
		JPDBString TempImgFilePath = new JPDBString();
		// A separate copy of the directory is kept so the temporary file name can be appended to
		// it later without the image file name.
		TempImgFilePath.value = new String(SMSFilePath.value);
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		int i;
		if(SMSType == 2) // Amazon S3 storage
		{
			int NoOfDocsInBlock = java.lang.reflect.Array.getLength(DocList);
			AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,SiteId,JtsIsrvr);
			String smsName = null,folderName = null;
			// Only the first colon splits the label. For example, "store:img/a" gives bucket
			// "store" and key prefix "img/a". A label with no colon leaves the prefix empty, so
			// keys begin with "/".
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
				for(i=0; i<NoOfDocsInBlock; i++)
				{
					int lWriteOffset = DocList[i].m_nVolBlockOffset;
					// The object key is CabinetName, SMSFilePath and the offset, joined by
					// underscores.
					String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
					objS3.deleteObject(smsName, folderName+"/"+strFileName);
					lWriteOffset += DocHeader;
					strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
					objS3.deleteObject(smsName, folderName+"/"+strFileName);
				}
			}
			catch(AmazonServiceException e)
			{
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCompactVolumeBlock_MT/Amazon S3 or HCP", " AmazonServiceException occured while compacting volblock : "+e.getMessage(), false, null,e);
				message = "ISCompactVolumeBlock_MT/Amazon S3 or HCP : AmazonServiceException occured while compacting volblock : " + e.getMessage();
				// Service and client errors both map to the storage-specific code from
				// getSMSTypeErrorCode, which is -6026 for S3.
				throw new JPISException(getSMSTypeErrorCode(SMSType),message);
			}
			catch(AmazonClientException e)
			{
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCompactVolumeBlock_MT/Amazon S3 or HCP", " AmazonClientException occured while compacting volblock : "+e.getMessage(), false, null,e);
				message = "ISCompactVolumeBlock_MT/Amazon S3 or HCP : AmazonClientException occured while compacting volblock : " + e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType),message);
			}
		}
		else if(SMSType == 3) // HCP storage
		{
			int NoOfDocsInBlock = java.lang.reflect.Array.getLength(DocList);
			try
			{
				HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName,SiteId,JtsIsrvr);
				for(i=0; i<NoOfDocsInBlock; i++)
				{
					int lWriteOffset = DocList[i].m_nVolBlockOffset;
					String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
					//set retention of this object to 0;
					try
					{
						// Retention is set to "0" before each delete. A failure here is only
						// logged, so the delete is still attempted.
						hcpClient.setRetention(SMSLabel.value, strFileName, "0");
					}
					catch(HCPException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCompactVolumeBlock_MT/Amazon S3 or HCP", " HCPException occured while setting retention to 0 : "+e.getMessage(), false, null,e);
					}
					// SMSLabel is passed whole here, with no colon split as in the S3 branch.
					hcpClient.deleteObject(SMSLabel.value, strFileName);
					lWriteOffset += DocHeader;
					strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
					//set retention of this object to 0;
					try
					{
					hcpClient.setRetention(SMSLabel.value, strFileName, "0");
					}
					catch(HCPException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCompactVolumeBlock_MT/Amazon S3 or HCP", " HCPException occured while setting retention to 0 : "+e.getMessage(), false, null,e);
					}
					hcpClient.deleteObject(SMSLabel.value, strFileName);
				}
			}
			catch(HCPException e)
			{
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCompactVolumeBlock_MT/Amazon S3 or HCP", " HCPException occured while compacting volblock : "+e.getMessage(), false, null,e);
				message = "ISCompactVolumeBlock_MT/Amazon S3 or HCP : HCPException occured while compacting volblock : " + e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType),message);
			}catch(Exception e)
			{
				// Any other exception in the HCP branch, including failure to obtain the client,
				// is reported with code -6027.
				CPISGeneral.ErrorLog_MT(-6027, -6027, "ISCompactVolumeBlock_MT/HCP", " Exception occured while compacting volblock : "+e.getMessage(), false, null,e);
				message = "ISCompactVolumeBlock_MT/HCP : Exception occured while compacting volblock : " + e.getMessage();
				throw new JPISException(-6027,message);
			}

		}
		else
		{
			// Create TTVolBlockXXX file
			String TempFileName = new String (ImgFileName.value);
			char arrImgFile[] = TempFileName.toCharArray();
			// Assumes the image file name has at least two characters. A shorter name throws and
			// ends in the generic -1000 handler below.
			arrImgFile[0] = 'T';arrImgFile[1] = 'T';
			TempFileName = new String(arrImgFile);
			TempImgFilePath.value = TempImgFilePath.value.concat(TempFileName);
			CSMSFileStruct SMSSrcImgFile = new CSMSFileStruct();
			CSMSFileStruct SMSDestImgFile = new CSMSFileStruct();
			int OffsetInDest = 0,SMSStat;
			// The numeric arguments are mode values passed through to CSMSFileStruct. The header
			// copy reads and writes VolBlockHeader bytes, starting at offset 0 in the destination.
			SMSSrcImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
			SMSDestImgFile.SetAllAttributes(TempImgFilePath.value,SMSLabel.value,131074,OffsetInDest,VolBlockHeader);
			JPDBInteger ImgFileSize = new JPDBInteger();
			// The source size is needed to tell which documents lie entirely inside the file.
			SMSStat = handleToSMS.GetFileSize(SMSSrcImgFile,ImgFileSize);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/GetFileSize", handleToSMS.m_errStr, false, null);
                		throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/GetFileSize : "+handleToSMS.m_errStr);
			}
			// First Copy Volume Block Header from Src Image File
			byte outData[] = new byte[VolBlockHeader];
			// The block header is copied first, unchanged, so the documents that follow keep the
			// same header.
			SMSStat = handleToSMS.ReadFile(SMSSrcImgFile,outData);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/ReadFile", handleToSMS.m_errStr, false, null);
                		throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/ReadFile : "+handleToSMS.m_errStr);
			}
			SMSStat = handleToSMS.WriteFile(SMSDestImgFile,outData);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/WriteFile", handleToSMS.m_errStr, false, null);
                		throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/WriteFile : "+handleToSMS.m_errStr);
			}
			// Documents are written straight after the header in the destination.
			OffsetInDest += VolBlockHeader;
			// The files are switched to other modes for the chunk copies. The offsets and sizes
			// are then set separately before each CopyFileChunk.
			SMSSrcImgFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196609);
			SMSDestImgFile.SetFileAttributes(TempImgFilePath.value,SMSLabel.value,196610);

			// Now Copy Doc by Doc from Org File to Temp Image File
			int NoOfDocsInBlock = java.lang.reflect.Array.getLength(DocList);
			// baseDocIndex marks the first document of the run being collected, and WriteSize is
			// that run's length in bytes, header included.
			int baseDocIndex = 0,WriteSize = 0;
			for(i=0; i<NoOfDocsInBlock; i++)
			{
				// A document counts as present only if its offset plus size plus DocHeader fits
				// within ImgFileSize. The first one that does not fit ends compaction, and later
				// documents are not copied.
				if(DocList[i].m_nVolBlockOffset+DocList[i].m_nDocSize+DocHeader > ImgFileSize.value)
				{
					if(lastDoc != true) // flush the pending chunk unless the last document was already copied
					{
						SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
						SMSSrcImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nOffset = OffsetInDest;
						SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
						if(SMSStat != 0)
						{
							CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                					throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
						}
						OffsetInDest += WriteSize;
					}
					// document lies beyond the end of the image file -- return the control.
					break;
				}
				else
				{
					// The test is whether the document starts exactly where the current run ends.
					// With an empty run at i == 0, the first document always passes.
					if(DocList[i].m_nVolBlockOffset == WriteSize+DocList[baseDocIndex].m_nVolBlockOffset)
					{
						// take a continuous chunk
						WriteSize += (DocList[i].m_nDocSize + DocHeader);
						// The loop continues while more documents remain. When the last document
						// joins the run, it is flushed below together with the run.
						if(i<NoOfDocsInBlock-1)
							continue;
						else
							lastDoc = true;
					}
					// The run collected so far is flushed to the current destination offset. This
					// happens on the first non-contiguous document, or after the last document has
					// been added.
					SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
					SMSSrcImgFile.m_nSize = WriteSize;
					SMSDestImgFile.m_nSize = WriteSize;
					SMSDestImgFile.m_nOffset = OffsetInDest;
					SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
					if(SMSStat != 0)
					{
						CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                				throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
					}
					OffsetInDest += WriteSize;
					// After a non-contiguous document, a new run is started from that document
					// alone.
					WriteSize = (DocList[i].m_nDocSize + DocHeader);
					baseDocIndex = i;
					// This is reached only when the last document started a new run. That run is
					// written at once because no later iteration would flush it.
					if(i==NoOfDocsInBlock-1 && lastDoc != true) // writing for last document
					{
						SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
						SMSSrcImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nOffset = OffsetInDest;
						SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
						if(SMSStat != 0)
						{
							CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                					throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
						}
						lastDoc = true; // having copied the last document.
					}
				}
			}
		}
		return;
	}
	catch(Exception e)
	{
		// Any Exception reaching here is logged and rethrown as a JPISException with code -1000
		// and the original message. The exact cause is kept only in the log.
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCompactVolumeBlock_MT/Exception", e.getMessage(), false, null,e);
		message="ISCompactVolumeBlock_MT/Exception : "+ e.getMessage();
		throw new JPISException(JtsCode,message);
	}
	catch(Error er)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCompactVolumeBlock_MT/Error", er.getMessage(), false, null,er);
		message="ISCompactVolumeBlock_MT/Error : "+ er.getMessage();
		throw new JPISException(JtsCode,message);
	}
}


/**
 * Removes files after compaction, according to fileFlag. 'O' deletes the original block file and
 * renames its "TT" copy to the original name. 'T' deletes only the "TT" copy. Any other flag
 * deletes nothing. The block id parsed from the name appears only in error messages.
 */
protected static void ISDeleteImgFile_MT(String SMSLabel,String SMSPath,String FileName,char fileFlag,CSMSRqstr handleToSMS) throws JPISException
{
	String message = null;
	try {
		// Make TTVolBlockXX file name
		String TempFileName = new String(FileName);
		char[] arrTemp = TempFileName.toCharArray();
		arrTemp[0] = 'T';arrTemp[1] = 'T';
		TempFileName = new String(arrTemp);
		CSMSFileStruct OrgFile = new CSMSFileStruct();
		OrgFile.m_sFileName=new String(SMSPath);
		OrgFile.m_sVolName=new String(SMSLabel);
		OrgFile.m_sFileName=OrgFile.m_sFileName.concat(FileName);
		CSMSFileStruct TmpFile = new CSMSFileStruct();
		TmpFile.m_sFileName=new String(SMSPath);
		TmpFile.m_sVolName=new String(SMSLabel);
		TmpFile.m_sFileName=TmpFile.m_sFileName.concat(TempFileName);
		JPDBInteger lVolBlockId = new JPDBInteger();
		try
		{
			// A 12-character name takes the id from characters 5 to 7, and any other length uses
			// characters 5 to 10. The id is read by CPISGeneral.ConvertTo10.
			if(FileName.length() == 12)
			{
				CPISGeneral.ConvertTo10(FileName.substring(5,8),lVolBlockId);
			}
			else
			{
				CPISGeneral.ConvertTo10(FileName.substring(5,11),lVolBlockId);
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		 {
			CPISGeneral.ErrorLog_MT(3, -6001, "ISDeleteImgFile_MT/ConvertTo10", "Conversion failed while getting index from Image File", false, null,e);
            		throw new JPISException(-6001,"ISDeleteImgFile_MT/ConvertTo10 : "+"Conversion failed while getting index from Image File");
		}
		if(fileFlag == 'O')
		{
			// The original is deleted before the move, so the rename never targets an existing
			// file. If the move then fails, neither file is in place under the original name,
			// which is why the message asks for manual intervention.
			int SMSStat = handleToSMS.DeleteFile(OrgFile);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteImgFile_MT/DeleteFile\n"+"Fatal Error : Manual intervention required -> Original Image File not deleted for VolBlockId = "+lVolBlockId.value, handleToSMS.m_errStr, false, null);
                		throw new JPISException(SMSStat,"ISDeleteImgFile_MT/DeleteFile\n"+"Fatal Error : Manual intervention required -> Original Image File not deleted for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
			}
			SMSStat = handleToSMS.MoveFile(TmpFile,OrgFile);
			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteImgFile_MT/MoveFile\n"+"Fatal Error : Manual intervention required -> Temporary Image File not renamed for VolBlockId = "+lVolBlockId.value , handleToSMS.m_errStr, false, null);
                		throw new JPISException(SMSStat,"ISDeleteImgFile_MT/MoveFile\n"+"Fatal Error : Manual intervention required -> Temporary Image File not renamed for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
			}
		}
		if(fileFlag == 'T')
		{
			 int SMSStat = handleToSMS.DeleteFile(TmpFile);
                        if(SMSStat != 0)
                        {
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteImgFile_MT/DeleteFile\n"+"Error : Unnecessary media space used -> Temporary Image File not deleted for VolBlockId = "+lVolBlockId.value , handleToSMS.m_errStr , false, null);
                                throw new JPISException(SMSStat,"ISDeleteImgFile_MT/DeleteFile\n"+"Error : Unnecessary media space used -> Temporary Image File not deleted for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
                        }

		}
		return;
	}
	catch(Exception e)
	{
	    	int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISDeleteImgFile_MT/Exception", e.getMessage(), false, null,e);
		message="ISDeleteImgFile_MT/Exception : "+ e.getMessage();
		throw new JPISException(JtsCode,message);
	}
	catch(Error er)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISDeleteImgFile_MT/Error", er.getMessage(), false, null,er);
		message="ISDeleteImgFile_MT/Error : "+ er.getMessage();
		throw new JPISException(JtsCode,message);
	}
}




/**
 * Fills inData by repeated reads until it is full or read returns no bytes, and returns the count
 * actually stored. For a 10-byte buffer, reads of 4 then 6 return 10. If the stream ends after 4
 * bytes, it returns 4. An empty buffer returns 0 without reading.
 */
public static int readDataFromFile(FileInputStream freadStream, byte inData[]) throws java.io.IOException
{
	int NoOfBytesRead=0,TotalNoOfBytesRead=0;
	while(TotalNoOfBytesRead < inData.length)
	{
	       NoOfBytesRead = freadStream.read(inData,TotalNoOfBytesRead,inData.length - TotalNoOfBytesRead);
	       if(NoOfBytesRead > 0)
		       TotalNoOfBytesRead += NoOfBytesRead;
	       else
		       break;
	}
	return TotalNoOfBytesRead;
}



/**
 * Opens a connection to the remote SMS at SiteAddress and PortId, fetches its server settings into
 * IniDetails, and disconnects on every path, including failure.
 */
public static void ISGetIniDetails_MT(short SiteId, String SiteAddress, short PortId, JPDBString IniDetails) throws JPISException
{
	CSMSRqstr hRemoteSMS = new CSMSRqstr();
	String message = null;
	try
	{
		ISConnectToRemoteSMS_MT(hRemoteSMS,SiteAddress,PortId,false,null);
		int SMSStat = hRemoteSMS.GetServerIni(IniDetails);
		if(SMSStat != 0)
		{
			// The error text is read before the disconnect call, so the message reported is the
			// one GetServerIni left.
			String mess = hRemoteSMS.m_errStr;
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetIniDetails_MT/GetServerIni", mess, false, null);
			throw new JPISException(SMSStat,mess);
		}
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		return;
	}
	catch(Exception e)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetIniDetails_MT/Exception", e.getMessage(), false, null,e);
		message="ISGetIniDetails_MT/Exception : "+ e.getMessage();
		// The disconnect is also attempted when the connect call itself failed.
		if(hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		throw new JPISException(JtsCode,message);
	}
	catch(Error er)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetIniDetails_MT/Error", er.getMessage(), false, null,er);
		message="ISGetIniDetails_MT/Error : "+ er.getMessage();
		if(hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		throw new JPISException(JtsCode,message);
	}
}



/**
 * Maps the storage type to its error code. Type 2 gives -6026, and any other value gives -6027.
 */
private static int getSMSTypeErrorCode(short smsType)
{
	return (smsType == 2) ? -6026 : -6027;
}

}
