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

/** This Class is generally used to interact with SMS, to create/delete files
 */

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{

        // replication info file size for VolBlock.
    private static final short VOLBLOCK_2_0_HEADER_LENGTH   = 0;
    /**
     * The expected length of a serialized volume block, chosen by version string: "3.0" gives 112,
     * "3.5" gives 433, and any other version gives 0. For example, with Version "3.5" the
     * converted data must be exactly 433 bytes, and 433 is also passed as the file's header
     * length.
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

  // hSMS is assigned before Connect and is not cleared when Connect fails, so it stays non-null
  // after a failed attempt.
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
  else if ( Version.trim().equals("3.5"))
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
  else if ( Version.trim().equals("3.5"))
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



}
