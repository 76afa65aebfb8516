package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;
import ISPack.ISUtil.JPISReplicaSiteList;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import java.lang.reflect.Array;
import java.util.Vector;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISIdPath;
import java.util.Enumeration;
import Jdts.DataObject.JPDBFragment;
import Jdts.DataObject.JPDBISDoc;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISReturnValue;
import Jdts.DataObject.JPDBISAddress;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import NSMS.SMSVolumeInfo;
import com.newgen.omni.jts.security.EncodeImage;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

  public class CPISVolumeTxn implements JPISErrors, JPISConstants 
  {
    private CPISVolumeTxn() { }

    /**
     Creates a volume with its first block and, when replica sites are given,
     replicates it to those sites.
    */
    protected static void CreateVolume(String cabinetName, short HomeSite, String VolumeName,
                                       short VolBlockSize, String VolBlockPath, char RepType,
                                       short NoOfRepSites, Vector vRepList, JPDBShort NewVolumeId)
    throws JPISException {
      int RemoteVolBlockId = 0;
      StringBuffer msgBuf = new StringBuffer();
      boolean error = false;
      String Version = "4.0";
      if (cabinetName == null) {
        CPISGeneral.ErrorLog(3,-6001,"CreateVolume","Invalid cabinetName specified");
        throw CImageServer.oExcep;
      }
      if (HomeSite <= 0) {
        CPISGeneral.ErrorLog(3,-6001,"CreateVolume","Invalid HomeSite Specified");
        throw CImageServer.oExcep;
      }
      if (VolumeName == null || VolumeName.length() > 34) {
        CPISGeneral.ErrorLog(3,-6001,"CreateVolume","Invalid VolumeName Specified");
        throw CImageServer.oExcep;
      }
      if (NewVolumeId == null) {
        CPISGeneral.ErrorLog(3,-6001,"CreateVolume","Invalid Output Parameter For NewVolumeId:NULL specified");
        throw CImageServer.oExcep;
      }
      if (VolBlockSize <= 0 || VolBlockSize >= 2048) {
        CPISGeneral.ErrorLog(3,-6001,"CreateVolume","Volume Block Size is beyond the limits. It should be greater than 0 and less than 2048");
        throw CImageServer.oExcep;
      }
      if (VolBlockPath == null || VolBlockPath.length() > 35 || (VolBlockPath.length() <= 4) || !(VolBlockPath.substring(0,4).equalsIgnoreCase("SMS:"))) {
        CPISGeneral.ErrorLog(3,-6001,"CreateVolume","Invalid VolBlockPath Specified");
        throw CImageServer.oExcep;
      }
      if (RepType != 'A' && RepType != 'L') {
        CPISGeneral.ErrorLog(3,-6001,"CreateVolume","Invalid ReplicateType Specified");
        throw CImageServer.oExcep;
      }
      if (NoOfRepSites != 0 && NoOfRepSites != vRepList.size()) {
        CPISGeneral.ErrorLog(3,-6001,"CreateVolume","ReplicaList size & NoOfRepSites are different");
        throw CImageServer.oExcep;
      }
      if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
        CPISGeneral.ErrorLog(3,-6003,"CreateVolume","No connection with Transaction Server");
        throw CImageServer.oExcep;
      }
      short ClientSite = CImageServer.oClientSite.getClientSite();
      if (ClientSite <= 0) {
        CPISGeneral.ErrorLog(3,-6013,"CreateVolume","Invalid Client Site");
        throw CImageServer.oExcep;
      }
      if (!CPISGeneral.ValidateSMS()) 
        throw CImageServer.oExcep;
      JPDBInteger oSQLStat = new JPDBInteger();
      JPDBString HomeAdd = new JPDBString();
      JPDBShort HomePort = new JPDBShort();
      try {
        CImageServer.JtsIsrvr.NGOISCreateVolume(cabinetName, HomeSite, VolumeName ,VolBlockSize,
                                                VolBlockPath ,RepType ,NewVolumeId, HomeAdd,HomePort,oSQLStat);
        if (oSQLStat.value != 0) {
          CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolume",oSQLStat.errorMsg);
          throw CImageServer.oExcep;
        }
      } catch (JtsException Excep) {
        int JtsCode = Excep.getErrorCode();
        CPISGeneral.ErrorLog(5,JtsCode,"CreateVolume",Excep.errorMsg);
        throw CImageServer.oExcep;
      }
      JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();
      oBlockRecInfo.m_sHomeSite = HomeSite;
      oBlockRecInfo.m_strDefVolumePath = VolBlockPath;
      oBlockRecInfo.m_strVolumeName = VolumeName;
      oBlockRecInfo.m_sVolBlockSize = VolBlockSize;
      oBlockRecInfo.m_cReplicateType = RepType;
      oBlockRecInfo.m_strVolBlockPath = VolBlockPath;
      try {
        CPISIOInterface.ISCreateVolume(oBlockRecInfo,NewVolumeId.value,HomeAdd.value,HomePort.value, Version);
      } catch (JPISException ISExcep) {
        // The block could not be created, so the volume entry is removed again
        try {
          CImageServer.JtsIsrvr.NGOISDeleteVolumeFromDB(cabinetName, NewVolumeId.value, oSQLStat);
          if (oSQLStat.value != 0) {
            CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolume",oSQLStat.errorMsg);
            throw CImageServer.oExcep;
          }
        } catch (JtsException Excep) {
          int JtsCode = Excep.getErrorCode();
          CPISGeneral.ErrorLog(5,JtsCode,"CreateVolume",Excep.errorMsg);
          throw CImageServer.oExcep;
        }
        throw ISExcep;
      }
      if (NoOfRepSites == 0) {
        try {
          CImageServer.JtsIsrvr.NGOISFinaliseVolume(cabinetName,NewVolumeId.value,oSQLStat);
          if (oSQLStat.value != 0) {
            CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolume",oSQLStat.errorMsg);
            throw CImageServer.oExcep;
          }
          return;
        } catch (JtsException Excep) {
          int JtsCode = Excep.getErrorCode();
          CPISGeneral.ErrorLog(5,JtsCode,"CreateVolume",Excep.errorMsg);
          throw CImageServer.oExcep;
        }
      }
      JPISReplicaSiteList[] oRepList = new JPISReplicaSiteList[vRepList.size()];
      vRepList.copyInto(oRepList);
      if (RepType == 'L') {
        for(int i = 0; i <Array.getLength(oRepList);i++) {
          if (oRepList[i] != null && oRepList[i].m_sReplicaSite != -1 && oRepList[i].m_strReplicaPath != "InvalidPath" && oRepList[i].m_sReplicaSite != HomeSite) {
            oSQLStat = new JPDBInteger();
            oRepList[i].m_bReplicaStatus = true;
            try {
              CImageServer.JtsIsrvr.NGOISAddSiteForVolReplication(cabinetName, NewVolumeId.value, oRepList[i].m_sReplicaSite, oRepList[i].m_strReplicaPath, oSQLStat);
              if (oSQLStat.value != 0) {
                msgBuf.append("Volume : " + NewVolumeId.value);
                msgBuf.append(" ReplicateSite : " + oRepList[i].m_sReplicaSite);
                msgBuf.append(" Path on Replica Site : " +oRepList[i].m_strReplicaPath);
                msgBuf.append(" " + oSQLStat.errorMsg);
                CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolume -> SQLAddSiteForVolReplication failed on Site = " + oRepList[i].m_sReplicaSite,msgBuf.toString());
                oRepList[i].m_bReplicaStatus = false;
                error = true;
              }
            } catch (JtsException Excep) {
              int JtsCode = Excep.getErrorCode();
              msgBuf.append("Volume : " +  NewVolumeId.value);
              msgBuf.append(" ReplicateSite : " + oRepList[i].m_sReplicaSite);
              msgBuf.append(" Path on Replica Site : " +oRepList[i].m_strReplicaPath);
              msgBuf.append(" " + Excep.errorMsg);
              CPISGeneral.ErrorLog(5,JtsCode,"CreateVolume/NGOISAddSiteForVolReplication",msgBuf.toString());
              oRepList[i].m_bReplicaStatus = false;
              error = true;
            }//catch
          }
        }//for
      } else {
        for(int i = 0; i <Array.getLength(oRepList);i++) {
          if (oRepList[i] != null)
            oRepList[i].m_bReplicaStatus = true;
          if (oRepList[i] != null && oRepList[i].m_sReplicaSite != -1 && oRepList[i].m_strReplicaPath != "InvalidPath" && oRepList[i].m_sReplicaSite != HomeSite) {
            JPDBString oRemoteSiteAdd = new JPDBString();
            JPDBShort oRemotePortId = new JPDBShort();
            oSQLStat = new JPDBInteger();
            try {
              CImageServer.JtsIsrvr.NGOISCreateVolumeReplica(cabinetName, NewVolumeId.value, oRepList[i].m_sReplicaSite, oRepList[i].m_strReplicaPath, oRemoteSiteAdd, oRemotePortId, oSQLStat);
              if (oSQLStat.value != 0) {
                msgBuf.append("Volume : " + NewVolumeId.value);
                msgBuf.append(" ReplicateSite : " + oRepList[i].m_sReplicaSite);
                msgBuf.append(" Path on Replica Site : " +oRepList[i].m_strReplicaPath);
                msgBuf.append(" " + oSQLStat.errorMsg);
                CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolume",msgBuf.toString());
                oRepList[i].m_bReplicaStatus = false;
                error = true;
              } else {
                JPISRecoverVolBlock oRepBlockRecInfo = new JPISRecoverVolBlock();
                oRepBlockRecInfo.m_sHomeSite = HomeSite;
                oRepBlockRecInfo.m_strDefVolumePath = oRepList[i].m_strReplicaPath;
                oRepBlockRecInfo.m_strVolumeName = VolumeName;
                oRepBlockRecInfo.m_sVolBlockSize = VolBlockSize;
                oRepBlockRecInfo.m_cReplicateType = RepType;
                oRepBlockRecInfo.m_strVolBlockPath = oRepList[i].m_strReplicaPath;
                try {
                    CPISIOInterface.ISCreateRemoteVolBlock(NewVolumeId.value,oRepList[i].m_sReplicaSite,oRepBlockRecInfo
                                                            ,oRemoteSiteAdd.value,oRemotePortId.value,RemoteVolBlockId, Version);
                } catch (JPISException ISExcep) {
                  msgBuf.append("Volume : " + NewVolumeId.value);
                  msgBuf.append(" ReplicateSite : " + oRepList[i].m_sReplicaSite);
                  msgBuf.append(" Path on Replica Site : " +oRepList[i].m_strReplicaPath);
                  CPISGeneral.ErrorLog(1,ISExcep.m_nError,"CreateVolume/ISCreateRemoteVolBlock",msgBuf.toString());
                  oRepList[i].m_bReplicaStatus = false;
                  error = true;
                } //catch
              }
            } catch (JtsException Excep) {
              int JtsCode = Excep.getErrorCode();
              msgBuf.append("Volume : " +  NewVolumeId.value);
              msgBuf.append(" ReplicateSite : " + oRepList[i].m_sReplicaSite);
              msgBuf.append(" Path on Replica Site : " +oRepList[i].m_strReplicaPath);
              msgBuf.append(" " + Excep.errorMsg);
              CPISGeneral.ErrorLog(5,JtsCode,"CreateVolume",msgBuf.toString());
              oRepList[i].m_bReplicaStatus = false;
              error = true;
            }//catch
          }
        }//for
      }
      vRepList = new Vector();
      for (int i = 0; i < Array.getLength(oRepList); i++)
        vRepList.addElement(oRepList[i]);
      oSQLStat = new JPDBInteger();
      try {
        CImageServer.JtsIsrvr.NGOISFinaliseVolume(cabinetName,NewVolumeId.value, oSQLStat);
        if (oSQLStat.value != 0) {
          CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolume.NGOISFinaliseVolume",oSQLStat.errorMsg);
          throw CImageServer.oExcep;
        }
      } catch (JtsException Excep) {
        int JtsCode = Excep.getErrorCode();
        CPISGeneral.ErrorLog(5,JtsCode,"CreateVolume.NGOISFinaliseVolume",Excep.errorMsg);
        throw CImageServer.oExcep;
      }
      Vector vVolReplicas = new Vector();
      // Reload the sites of all volumes so that the new volume is included
      try {
        CImageServer.JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas, oSQLStat);
        if (oSQLStat.value != 0) {
          CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolume.NGOISGetSitesForAllVolumes",oSQLStat.errorMsg);
          throw CImageServer.oExcep;
        }
      } catch (JtsException JtsExcep) {
        int JtsCode = JtsExcep.getErrorCode();
        CPISGeneral.ErrorLog(5,JtsCode,"CreateVolume.NGOISGetSitesForAllVolumes",JtsExcep.errorMsg);
        throw CImageServer.oExcep;
      }
      try {
        CPISGeneral.PrepareSitesForVolume(vVolReplicas);
      } catch (JPISException excp) {
        CImageServer.VolumeSites = null;
        throw excp;
      }
      if (error == true) {
        JPISException excp = new JPISException(-6024,"Error in Volume creation");
        CPISGeneral.ErrorLog(3,-6024,"CreateVolume","Error in Volume creation");
        throw excp;
      }
    }

    /**
     Adds a replica site to an existing volume.
    */
    protected static void AddSiteForVolReplication(String cabinetName, short VolumeId, short ReplicaSite, String ReplicaPath)
    throws JPISException {
      if (cabinetName == null) {
        CPISGeneral.ErrorLog(3,-6001,"AddSiteForVolReplication","Invalid cabinetName specified");
        throw CImageServer.oExcep;
      }
      if (VolumeId <= 0) {
        CPISGeneral.ErrorLog(3,-6001,"AddSiteForVolReplication","Invalid VolumeId specified");
        throw CImageServer.oExcep;
      }
      if (ReplicaSite <= 0) {
        CPISGeneral.ErrorLog(3,-6001,"AddSiteForVolReplication","Invalid ReplicaSite specified");
        throw CImageServer.oExcep;
      }
      if (ReplicaPath == null || ReplicaPath.length() > 35 || (ReplicaPath.length() <= 4) || !(ReplicaPath.substring(0,4).equalsIgnoreCase("SMS:"))) {
        CPISGeneral.ErrorLog(3,-6001,"AddSiteForVolReplication","Invalid ReplicaPath specified");
        throw CImageServer.oExcep;
      }
      if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
        CPISGeneral.ErrorLog(3,-6003,"AddSiteForVolReplication","No connection with Transaction Server");
        throw CImageServer.oExcep;
      }
      short ClientSite = CImageServer.oClientSite.getClientSite();
      if (ClientSite <= 0) {
        CPISGeneral.ErrorLog(3,-6013,"AddSiteForVolReplication","Invalid Client Site");
        throw CImageServer.oExcep;
      }
      if (!CPISGeneral.ValidateSMS()) 
        throw CImageServer.oExcep;
      JPDBInteger oSQLStat = new JPDBInteger();
      try {
        CImageServer.JtsIsrvr.NGOISAddSiteForVolReplication(cabinetName, VolumeId, ReplicaSite, ReplicaPath, oSQLStat);
        if (oSQLStat.value != 0) {
          CPISGeneral.ErrorLog(2,oSQLStat.value,"AddSiteForVolReplication",oSQLStat.errorMsg);
          throw CImageServer.oExcep;
        }
      } catch (JtsException Excep) {
        int JtsCode = Excep.getErrorCode();
        CPISGeneral.ErrorLog(5,JtsCode,"AddSiteForVolReplication",Excep.errorMsg);
        throw CImageServer.oExcep;
      }
    }

    /**
     Renames a volume in the database and on its home site; the old name is
     restored in the database when the rename on the site fails.
    */
    protected static void RenameVolume(String cabinetName, short VolumeId, String NewVolumeName)
    throws JPISException {
      if (cabinetName == null) {
        CPISGeneral.ErrorLog(3,-6001,"RenameVolume","Invalid cabinetName specified");
        throw CImageServer.oExcep;
      }
      if (VolumeId <= 0) {
        CPISGeneral.ErrorLog(3,-6001,"RenameVolume","Invalid VolumeId specified");
        throw CImageServer.oExcep;
      }
      if (NewVolumeName == null || NewVolumeName.length() > 34) {
        CPISGeneral.ErrorLog(3,-6001,"RenameVolume","Invalid VolumeName specified");
        throw CImageServer.oExcep;
      }
      if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
        CPISGeneral.ErrorLog(3,-6003,"RenameVolume","No connection with Transaction Server");
        throw CImageServer.oExcep;
      }
      short ClientSite = CImageServer.oClientSite.getClientSite();
      if (ClientSite <= 0) {
        CPISGeneral.ErrorLog(3,-6013,"RenameVolume","Invalid Client Site");
        throw CImageServer.oExcep;
      }
      if (!CPISGeneral.ValidateSMS()) 
        throw CImageServer.oExcep;
      JPDBInteger oSQLStat = new JPDBInteger();
      JPDBShort HomeSite = new JPDBShort();
      JPDBString VolumeName = new JPDBString();
      JPDBString HomeSiteAdd = new JPDBString();
      JPDBShort HomePort = new JPDBShort();
      JPDBInteger CurrVolBlock = new JPDBInteger();
      JPDBString CurrVolBlockPath = new JPDBString();
      try {
        CImageServer.JtsIsrvr.NGOISRenameVolume(cabinetName, VolumeId, NewVolumeName, CurrVolBlock, CurrVolBlockPath, VolumeName, HomeSite, HomeSiteAdd, HomePort, oSQLStat);
        if (oSQLStat.value != 0) {
          CPISGeneral.ErrorLog(2,oSQLStat.value,"RenameVolume",oSQLStat.errorMsg);
          throw CImageServer.oExcep;
        }
      } catch (JtsException Excep) {
        int JtsCode = Excep.getErrorCode();
        CPISGeneral.ErrorLog(5,JtsCode,"RenameVolume",Excep.errorMsg);
        throw CImageServer.oExcep;
      }
      CPISIOInterface io = new CPISIOInterface();
      CSMSRqstr handleToSMS = null;
      String Version = "4.0";
      try {
        handleToSMS = io.GetSMSHandle(HomeSite.value,HomeSiteAdd.value,HomePort.value);
        CPISIOInterface.ISRenameVolume(VolumeId,CurrVolBlock.value,HomeSite.value,CurrVolBlockPath.value,HomeSiteAdd.value,HomePort.value, NewVolumeName,handleToSMS, Version);
      } catch (JPISException ISExcep) {
        try {
          CImageServer.JtsIsrvr.NGOISRenameVolume(cabinetName, VolumeId, VolumeName.value, CurrVolBlock, CurrVolBlockPath, VolumeName, HomeSite, HomeSiteAdd, HomePort, oSQLStat);
          if (oSQLStat.value != 0) {
            CPISGeneral.ErrorLog(2,oSQLStat.value,"RenameVolume-> SQLRenameVolume failed after IO->Again change the VolumeName",oSQLStat.errorMsg);
            if (handleToSMS != null) {
              io.FreeSMSHandle(handleToSMS);
              handleToSMS = null;
            }
          } 
        } catch (JtsException Excep) {
          int JtsCode = Excep.getErrorCode();
          CPISGeneral.ErrorLog(5,JtsCode,"RenameVolume -> SQLRenameVolume status after IO->Again change the VolumeName to the old one",Excep.errorMsg);
          if (handleToSMS != null) {
            io.FreeSMSHandle(handleToSMS);
            handleToSMS = null;
          }
        }
        if (handleToSMS != null) 
          io.FreeSMSHandle(handleToSMS);
        throw ISExcep;
      }
        io.FreeSMSHandle(handleToSMS);
    }
  
    //Functions for changing the Volume Block size.
    protected static void ChangeVolBlockSize(
        String    cabinetName,
        short    VolumeId,
        short    NewVolBlockSize)
        throws JPISException
    {
        if (cabinetName == null)
        {
            CPISGeneral.ErrorLog(
                3,
                -6001,
                "ChangeVolBlockSize",
                "Invalid cabinetName specified");
            throw CImageServer.oExcep;
        }

        if (VolumeId <= 0)
        {
            CPISGeneral.ErrorLog(
                3,
                -6001,
                "ChangeVolBlockSize",
                "Invalid VolumeId specified");
            throw CImageServer.oExcep;
        }

        if (NewVolBlockSize <= 0 || NewVolBlockSize >= 2048)
        {
            CPISGeneral.ErrorLog(
                3,
                -6001,
                "ChangeVolBlockSize",
                "Volume Block Size is beyond the limits. It should be greater than 0 and less than 2048");
            throw CImageServer.oExcep;
        }

        if(!CImageServer.JtsIsrvr.getConnectionStatus())
        {
            CPISGeneral.ErrorLog(
                3,
                -6003,
                "ChangeVolBlockSize",
                "No connection with Transaction Server");
            throw CImageServer.oExcep;
        }

        short ClientSite=0;
        ClientSite = CImageServer.oClientSite.getClientSite();
        if(ClientSite <= 0)
        {
            CPISGeneral.ErrorLog(
                3,
                -6013,
                "ChangeVolBlockSize",
                "Invalid Client Site");
            throw CImageServer.oExcep;
        }

        //Validating SMS
        if(CPISGeneral.ValidateSMS() == false)
            throw CImageServer.oExcep;

        JPDBInteger oSQLStat = new JPDBInteger();
        JPDBShort HomeSite=new JPDBShort();
        JPDBShort VolBlockSize=new JPDBShort();
        JPDBString HomeSiteAdd=new JPDBString();
        JPDBShort HomePort=new JPDBShort();
        JPDBString CurrVolBlockPath = new JPDBString();
        JPDBInteger CurrVolBlock=new JPDBInteger();

        try
        {
            //Call the NGOISChangeVolBlockSize and get the Volume Block Id
            CImageServer.JtsIsrvr.NGOISChangeVolBlockSize(
                cabinetName,
                VolumeId,
                NewVolBlockSize,
                1,
                CurrVolBlock,
                CurrVolBlockPath,
                VolBlockSize,
                HomeSite,
                HomeSiteAdd,
                HomePort,
                oSQLStat);

            if (oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(
                    2,
                    oSQLStat.value,
                    "ChangeVolBlockSize",
                    oSQLStat.errorMsg);
                throw CImageServer.oExcep;
            }
        }
        catch (JtsException Excep)
        {
            int JtsCode;
            JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog(
                5,
                JtsCode,
                "ChangeVolBlockSize",
                Excep.errorMsg);

            throw CImageServer.oExcep;
        }

        //Now transfer data to the home Site
        CPISIOInterface io= new CPISIOInterface();
        CSMSRqstr handleToSMS =null;
        String Version="4.0";
        try
        {
            //Get handle to the SMS
            handleToSMS=io.GetSMSHandle(HomeSite.value,HomeSiteAdd.value,HomePort.value);

            //Call the ISChangeVolBlockSize API
            CPISIOInterface.ISChangeVolBlockSize(
                VolumeId,
                CurrVolBlock.value,
                HomeSite.value,
                CurrVolBlockPath.value,
                HomeSiteAdd.value,
                HomePort.value,
                NewVolBlockSize,
                handleToSMS,
                Version);
        }
        catch(JPISException ISExcep)
        {
            //Handle the Exception
            //Restore the previous block size in NGOIS
            try
            {
                CImageServer.JtsIsrvr.NGOISChangeVolBlockSize(
                    cabinetName,
                    VolumeId,
                    VolBlockSize.value,
                    0,
                    CurrVolBlock,
                    CurrVolBlockPath,
                    VolBlockSize,
                    HomeSite,
                    HomeSiteAdd,
                    HomePort,
                    oSQLStat);
                if(oSQLStat.value != 0)
                {
                    CPISGeneral.ErrorLog(
                        2,
                        oSQLStat.value,
                        "ChangeVolBlockSize-> SQLChangeVolBlockSize failed after IO->Again change the VolBlockSize",
                        oSQLStat.errorMsg);
                    if(handleToSMS != null)
                        io.FreeSMSHandle(handleToSMS);
                }

            }
            catch (JtsException Excep)
            {
                int JtsCode;
                JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog(
                    5,
                    JtsCode,
                    "ChangeVolBlockSize-> SQLChangeVolBlockSize status after IO->Again change the VolumeName to the old one",
                    Excep.errorMsg);
                if(handleToSMS != null)
                    io.FreeSMSHandle(handleToSMS);
            }
            if(handleToSMS != null)
                io.FreeSMSHandle(handleToSMS);
            throw ISExcep;
        }
        io.FreeSMSHandle(handleToSMS);
        return;
    }



    protected static void ReplicateVolumeBlock(
        String cabinetName,
        short VolumeId,
        short ReplicaSite,
        int  VolBlockId)
        throws JPISException
    {
        CPISGeneral.ErrorLog(
            3,
            -6001,
            "ReplicateVolumeBlock",
            "This call is no longer Supported.");
        throw new JPISException(-6001,"This call is no longer Supported.");
    }



    protected static void ReplicateVolume(
        String cabinetName,
        short VolumeId,
        short ReplicaSite
        ) throws JPISException
    {
        CPISGeneral.ErrorLog(
            3,
            -6001,
            "ReplicateVolume",
            "This call is no longer Supported.");
        throw new JPISException(-6001,"This call is no longer Supported.");
    }



    protected static void ChangeReplicateType(
        String cabinetName,
        short VolumeId,
        char NewReplicateType)
        throws JPISException
    {
        if (cabinetName == null)
        {
            CPISGeneral.ErrorLog(
                3,
                -6001,
                "ChangeReplicateType",
                "Invalid cabinetName specified");
            throw CImageServer.oExcep;
        }

        if (VolumeId <= 0)
        {
            CPISGeneral.ErrorLog(
                3,
                -6001,
                "ChangeReplicateType",
                "Invalid VolumeId specified");
            throw CImageServer.oExcep;
        }

        if (NewReplicateType != 'A' && NewReplicateType != 'L')
        {
            CPISGeneral.ErrorLog(
                3,
                -6001,
                "ChangeReplicateType",
                "Invalid ReplicateType specified");
            throw CImageServer.oExcep;
        }

        if(!CImageServer.JtsIsrvr.getConnectionStatus())
        {
            CPISGeneral.ErrorLog(
                3,
                -6003,
                "ChangeReplicateType",
                "No connection with Transaction Server");
            throw CImageServer.oExcep;
        }

        short ClientSite=0;
        ClientSite = CImageServer.oClientSite.getClientSite();
        if(ClientSite <= 0)
        {
            CPISGeneral.ErrorLog(
                3,
                -6013,
                "ChangeReplicateType",
                "Invalid Client Site");
            throw CImageServer.oExcep;
        }

        //Validating SMS
        if(CPISGeneral.ValidateSMS() == false)
            throw CImageServer.oExcep;

        JPDBInteger oSQLStat = new JPDBInteger();
        JPDBShort HomeSite=new JPDBShort();
        JPDBChar ReplicateType=new JPDBChar();
        JPDBString HomeSiteAdd=new JPDBString();
        JPDBShort HomePort=new JPDBShort();
        JPDBString CurrVolBlockPath = new JPDBString();
        JPDBInteger CurrVolBlock=new JPDBInteger();

        try
        {
            //Call the NGOISChangeReplicateType and get the Volume Block Id
            CImageServer.JtsIsrvr.NGOISChangeReplicateType(
                cabinetName,
                VolumeId,
                NewReplicateType,
                CurrVolBlock,
                CurrVolBlockPath,
                ReplicateType,
                HomeSite,
                HomeSiteAdd,
                HomePort,
                oSQLStat);

            if (oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(
                    2,
                    oSQLStat.value,
                    "ChangeReplicateType",
                    oSQLStat.errorMsg);
                throw CImageServer.oExcep;
            }
        }
        catch (JtsException Excep)
        {
            int JtsCode;
            JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog(
                5,
                JtsCode,
                "ChangeReplicateType",
                Excep.errorMsg);

            throw CImageServer.oExcep;
        }

        //Now transfer data to the home Site
        CPISIOInterface io= new CPISIOInterface();
        CSMSRqstr handleToSMS =null;
        String Version="4.0";
        try
        {
            //Get handle to the SMS
            handleToSMS=io.GetSMSHandle(HomeSite.value,HomeSiteAdd.value,HomePort.value);

            //Call the ISChangeReplicateType API
            CPISIOInterface.ISChangeReplicateType(
                VolumeId,
                CurrVolBlock.value,
                HomeSite.value,
                CurrVolBlockPath.value,
                HomeSiteAdd.value,
                HomePort.value,
                NewReplicateType,
                handleToSMS,
                Version);
        }
        catch(JPISException ISExcep)
        {
            //Handle the Exception
            //Restore the previous replicate type in NGOIS
            try
            {
                CImageServer.JtsIsrvr.NGOISChangeReplicateType(
                    cabinetName,
                    VolumeId,
                    ReplicateType.value,
                    CurrVolBlock,
                    CurrVolBlockPath,
                    ReplicateType,
                    HomeSite,
                    HomeSiteAdd,
                    HomePort,
                    oSQLStat);
                if(oSQLStat.value != 0)
                {
                    CPISGeneral.ErrorLog(
                        2,
                        oSQLStat.value,
                        "ChangeReplicateType -> SQLChangeReplicateType failed after IO->Again change the ReplicateType",
                        oSQLStat.errorMsg);
                    if(handleToSMS != null)
                        io.FreeSMSHandle(handleToSMS);
                }

            }
            catch (JtsException Excep)
            {
                int JtsCode;
                JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog(
                    5,
                    JtsCode,
                    "ChangeReplicateType->SQLChangeReplicateType status after IO->Again change the VolumeName to the old one",
                    Excep.errorMsg);
                if(handleToSMS != null)
                    io.FreeSMSHandle(handleToSMS);
            }
            if(handleToSMS != null)
                io.FreeSMSHandle(handleToSMS);
            throw ISExcep;
        }
        io.FreeSMSHandle(handleToSMS);
    }



    protected static void DeleteVolumeReplica(
        String cabinetName,
        short VolumeId,
        short ReplicaSite
        )
        throws JPISException
    {
        int i=0;

        if (cabinetName == null)
        {
            CPISGeneral.ErrorLog(
                3,
                -6001,
                "DeleteVolumeReplica",
                "Invalid cabinetName specified");
            throw CImageServer.oExcep;
        }

        if (VolumeId <= 0)
        {
            CPISGeneral.ErrorLog(
                3,
                -6001,
                "DeleteVolumeReplica",
                "Invalid VolumeId specified");
            throw CImageServer.oExcep;
        }

        if (ReplicaSite <= 0)
        {
            CPISGeneral.ErrorLog(
                3,
                -6001,
                "DeleteVolumeReplica",
                "Invalid ReplicaSite specified");
            throw CImageServer.oExcep;
        }
        if(!CImageServer.JtsIsrvr.getConnectionStatus())
        {
            CPISGeneral.ErrorLog(
                3,
                -6003,
                "DeleteVolumeReplica",
                "No connection with Transaction Server");
            throw CImageServer.oExcep;
        }

        short ClientSite=0;
        ClientSite = CImageServer.oClientSite.getClientSite();
        if(ClientSite <= 0)
        {
            CPISGeneral.ErrorLog(
                3,
                -6013,
                "DeleteVolumeReplica",
                "Invalid Client Site");
            throw CImageServer.oExcep;
        }

        //Validating SMS
        if(CPISGeneral.ValidateSMS() == false)
            throw CImageServer.oExcep;

        JPDBInteger oSQLStat = new JPDBInteger();

        JPDBInteger oNoOfBlocks = new JPDBInteger();
        Vector vVolBlkList=new Vector();
        JPDBISIdPath oISIdPath = new JPDBISIdPath();
        JPDBString oRemoteSiteAdd = new JPDBString();
        JPDBShort oPortId = new JPDBShort();
        try
        {
            //Call the NGOIS Function
            //which gives the Information about the Volume
            //and all the volume blocks belonging to the volume.

            CImageServer.JtsIsrvr.NGOISGetDeleteVolumeReplicaInfo(
                cabinetName,
                VolumeId,
                ReplicaSite,
                oNoOfBlocks,
                oRemoteSiteAdd,
                oPortId,
                oSQLStat,
                vVolBlkList);

            if (oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(
                    2,
                    oSQLStat.value,
                    "DeleteVolumeReplica",
                    oSQLStat.errorMsg);
                throw CImageServer.oExcep;
            }
        }
        catch (JtsException Excep)
        {
            int JtsCode;
            JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog(
                5,
                JtsCode,
                "GetDeleteVolumeReplicaInfo",
                Excep.errorMsg);

            throw CImageServer.oExcep;
        }

        if(oNoOfBlocks.value != vVolBlkList.size())
        {
            CPISGeneral.ErrorLog(
                5,
                -6002,
                "DeleteVolumeReplica",
                "Invalid Vector returned by Transaction Server");
            throw CImageServer.oExcep;
        }

        Enumeration BlkList=vVolBlkList.elements();

        JPDBString Version=new JPDBString();
        JPDBShort OldVolumeId=new JPDBShort();
        JPDBShort DiskId=new JPDBShort();
        for(i=0;i<oNoOfBlocks.value;i++)
        {

            oISIdPath=(JPDBISIdPath)BlkList.nextElement();
            oSQLStat = new JPDBInteger();
            try
            {
                CImageServer.JtsIsrvr.NGOISDeleteVolBlock(
                    cabinetName,
                    VolumeId,
                    ReplicaSite,
                    oISIdPath.m_nId,
                    Version,
                    DiskId,
                    OldVolumeId,
                    oSQLStat);

                if (oSQLStat.value != 0)
                {
                    CPISGeneral.ErrorLog(
                        2,
                        oSQLStat.value,
                        "DeleteVolumeReplica",
                        oSQLStat.errorMsg);
                    throw CImageServer.oExcep;
                }
            }
            catch (JtsException Excep)
            {
                int JtsCode;
                JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog(
                    5,
                    JtsCode,
                    "DeleteVolumeReplica",
                    Excep.errorMsg);

                throw CImageServer.oExcep;
            }

            //Now call the ISDeleteRemoteVolBlock API for the replica site
            try
            {
                CPISIOInterface.ISDeleteRemoteVolBlock(
                    VolumeId,
                    ReplicaSite,
                    oRemoteSiteAdd.value,
                    oPortId.value,
                    oISIdPath.m_strPath,
                    oISIdPath.m_nId,
                    OldVolumeId.value,
                    DiskId.value,
                    Version.value);
            }
            catch(JPISException ISExcep)
            {
                //I/O failures are ignored
            }
        }
        if(i != oNoOfBlocks.value)
        {
            CPISGeneral.ErrorLog(
                3,
                -6006,
                "DeleteVolumeReplica",
                "Volume Replica not deleted completely");
            throw CImageServer.oExcep;
        }
        
        Vector vVolReplicas = new Vector();
        try
        {
            CImageServer.JtsIsrvr.NGOISGetSitesForAllVolumes(
                cabinetName,
                vVolReplicas,
                oSQLStat);

            if (oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(
                    2,
                    oSQLStat.value,
                    "DeleteVolumeReplica.NGOISGetSitesForAllVolumes",
                    oSQLStat.errorMsg);
                throw CImageServer.oExcep;
            }
        }
        catch (JtsException JtsExcep)
        {
            int JtsCode;
            JtsCode = JtsExcep.getErrorCode();
            CPISGeneral.ErrorLog(
                5,
                JtsCode,
                "DeleteVolumeReplica.NGOISGetSitesForAllVolumes",
                JtsExcep.errorMsg);

            throw CImageServer.oExcep;
        }
        
        try
        {
              CPISGeneral.PrepareSitesForVolume(vVolReplicas);
        }  
        catch (JPISException excp)
        {
             CImageServer.VolumeSites = null;
             throw excp;
        } 
    }



    protected static void DeleteVolume(
        String cabinetName,
        short VolumeId)
        throws JPISException
    {
        int i=0;

        if (cabinetName == null)
        {
            CPISGeneral.ErrorLog(
                3,
                -6001,
                "DeleteVolume",
                "Invalid cabinetName specified");
            throw CImageServer.oExcep;
        }

        if (VolumeId <= 0)
        {
            CPISGeneral.ErrorLog(
                3,
                -6001,
                "DeleteVolume",
                "Invalid VolumeId specified");
            throw CImageServer.oExcep;
        }

        if(!CImageServer.JtsIsrvr.getConnectionStatus())
        {
            CPISGeneral.ErrorLog(
                3,
                -6003,
                "DeleteVolume",
                "No connection with Transaction Server");
            throw CImageServer.oExcep;
        }

        short ClientSite=0;
        ClientSite = CImageServer.oClientSite.getClientSite();
        if(ClientSite <= 0)
        {
            CPISGeneral.ErrorLog(
                3,
                -6013,
                "DeleteVolume",
                "Invalid Client Site");
            throw CImageServer.oExcep;
        }

        //Validating SMS
        if(CPISGeneral.ValidateSMS() == false)
            throw CImageServer.oExcep;

        JPDBInteger oSQLStat = new JPDBInteger();

        JPDBString oSiteAdd = new JPDBString();
        JPDBShort oHomeSite = new JPDBShort();
        JPDBShort oPortId = new JPDBShort();
        JPDBInteger oNoOfBlocks = new JPDBInteger();

        JPDBISIdPath oISIdPath = new JPDBISIdPath();
        Vector vVolBlkList=new Vector();
        try
        {
            //Call the NGOIS Function
            //which gives the Information about the Volume
            //and all the volume blocks belonging to the volume.

            CImageServer.JtsIsrvr.NGOISGetDeleteVolumeInfo(
                cabinetName,
                VolumeId,
                oHomeSite,
                oSiteAdd,
                oPortId,
                oNoOfBlocks,
                oSQLStat,
                vVolBlkList);
            if (oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(
                    2,
                    oSQLStat.value,
                    "DeleteVolume",
                    oSQLStat.errorMsg);
                throw CImageServer.oExcep;
            }
        }
        catch (JtsException Excep)
        {
            int JtsCode;
            JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog(
                5,
                JtsCode,
                "DeleteVolume",
                Excep.errorMsg);

            throw CImageServer.oExcep;
        }

        if(oNoOfBlocks.value != vVolBlkList.size())
        {
            CPISGeneral.ErrorLog(
                5,
                -6002,
                "DeleteVolume",
                "Invalid Vector returned by Transaction Server");
            throw CImageServer.oExcep;
        }

        Enumeration BlkList=vVolBlkList.elements();

        JPDBString Version=new JPDBString();
        JPDBShort DiskId=new JPDBShort();
        JPDBShort OldVolumeId=new JPDBShort();
        for(i=0;i<oNoOfBlocks.value;i++)
        {

            oISIdPath=(JPDBISIdPath)BlkList.nextElement();
            oSQLStat = new JPDBInteger();
            try
            {
                CImageServer.JtsIsrvr.NGOISDeleteVolBlock(
                    cabinetName,
                    VolumeId,
                    oHomeSite.value,
                    oISIdPath.m_nId,
                    Version,
                    DiskId,
                    OldVolumeId,
                    oSQLStat);

                if (oSQLStat.value != 0)
                {
                    CPISGeneral.ErrorLog(
                        2,
                        oSQLStat.value,
                        "DeleteVolume",
                        oSQLStat.errorMsg);
                    throw CImageServer.oExcep;
                }
            }
            catch (JtsException Excep)
            {
                int JtsCode;
                JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog(
                    5,
                    JtsCode,
                    "DeleteVolume",
                    Excep.errorMsg);

                throw CImageServer.oExcep;
            }

            //Now call the ISDeleteVolBlock API for the Home Site of the Volume
            try
            {
                CPISIOInterface.ISDeleteVolBlock(
                    VolumeId,
                    oHomeSite.value,
                    oISIdPath.m_nId,
                    oISIdPath.m_strPath,
                    oSiteAdd.value,
                    oPortId.value,
                    OldVolumeId.value,
                    DiskId.value,
                    Version.value);
            }
            catch(JPISException ISExcep)
            {
                //I/O failures are ignored
            }
        }
        if(i != oNoOfBlocks.value)
        {
            CPISGeneral.ErrorLog(
                3,
                -6005,
                "DeleteVolume",
                "Volume not deleted completely");
            throw CImageServer.oExcep;
        }

        //Since all blocks of the volume have been deleted
        //Delete the volume information from the SQL.
        oSQLStat = new JPDBInteger();
        try
        {
            CImageServer.JtsIsrvr.NGOISDeleteVolume(
                cabinetName,
                VolumeId,
                oSQLStat);

            if (oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(
                    2,
                    oSQLStat.value,
                    "DeleteVolume",
                    oSQLStat.errorMsg);
                throw CImageServer.oExcep;
            }
        }
        catch (JtsException Excep)
        {
            int JtsCode;
            JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog(
                5,
                JtsCode,
                "DeleteVolume",
                Excep.errorMsg);

            throw CImageServer.oExcep;
        }
        
        Vector vVolReplicas = new Vector();
        try
        {
            CImageServer.JtsIsrvr.NGOISGetSitesForAllVolumes(
                cabinetName,
                vVolReplicas,
                oSQLStat);

            if (oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(
                    2,
                    oSQLStat.value,
                    "DeleteVolume.NGOISGetSitesForAllVolumes",
                    oSQLStat.errorMsg);
                throw CImageServer.oExcep;
            }
        }
        catch (JtsException JtsExcep)
        {
            int JtsCode;
            JtsCode = JtsExcep.getErrorCode();
            CPISGeneral.ErrorLog(
                5,
                JtsCode,
                "DeleteVolume.NGOISGetSitesForAllVolumes",
                JtsExcep.errorMsg);
            throw CImageServer.oExcep;
        }
        
        try
        {
              CPISGeneral.PrepareSitesForVolume(vVolReplicas);
        }  
        catch (JPISException excp)
        {
             CImageServer.VolumeSites = null;
             throw excp;
        } 
    }



    protected static void CompactVolume(
        String cabinetName,
        short VolumeId,
        short SiteId
        )
        throws JPISException
    {
        CPISGeneral.ErrorLog(
            3,
            -6001,
            "CompactVolume",
            "This call is no longer Supported.");
        throw new JPISException(-6001,"This call is no longer Supported.");
    }



    public static void CompactVolumeBlock(
        String    cabinetName,
        short     VolumeId,
        int      VolBlockId,
        short     SiteId)
        throws JPISException
    {
        CPISGeneral.ErrorLog(
            3,
            -6001,
            "CompactVolumeBlock",
            "This call is no longer Supported.");
        throw new JPISException(-6001,"This call is no longer Supported.");
    }



	/**
	 * CreateVolBlock method is used to create a volume block.
	 * The block is created in the transaction server, then
	 * ISCreateRemoteVolBlock is called to create the volume block physically.
	 * If that call fails, the volume block is deleted again in the
	 * transaction server.
	 * 
	 * @param   cabinetName cabinet name
	 * @param   VolumeId   volume id for which new block has to be created
	 * @param   SiteId   site id where volume is loc on 
	 * @return void
	 * @exception JPISException raised in case of errors during the call or in case of inconsistency
	 */

	protected static void CreateVolBlock(String cabinetName, 
										 short VolumeId,
										 short SiteId) throws JPISException
	{

		// See arguments are Valid ? 
			
		if (cabinetName == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid cabinetName specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}

		if (VolumeId <= 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid VolumeId specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
			
		// See if is connected to the JTS
		
		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,-6003,"CreateVolBlock","No connection with Transaction Server");
			 				 
			throw CImageServer.oExcep;	 
		}		
			
		// See if ClientSite is initialized
			
		short ClientSite = CImageServer.oClientSite.getClientSite();
			
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"CreateVolBlock","Invalid Client Site");
			 				 
		    throw CImageServer.oExcep;	
		}

		// Have to identify the remote call to be made.
		// First check if there is a valid PVS
			
		if(!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;
		
		// Variables to recevie oputput parameter from TS
		
		JPDBString oVolumeName = new JPDBString(); 
		JPDBShort oVolBlockSize = new JPDBShort(); 
		JPDBInteger oNewBlockId = new JPDBInteger(); 
		JPDBChar oReplicateType = new JPDBChar();
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBString oSiteAddress = new JPDBString();
		JPDBShort oPortId = new JPDBShort();
		JPDBShort oHomeSite = new JPDBShort();

		// Now call the JTS to create a volume block
		
		try
			{
			CImageServer.JtsIsrvr.NGOISCreateVolBlock(cabinetName,VolumeId,SiteId,oVolBlockPath,oVolumeName,oVolBlockSize,oReplicateType,oNewBlockId,oSiteAddress,oPortId,oHomeSite,oSQLStat);

				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolBlock",oSQLStat.errorMsg);

					throw CImageServer.oExcep;	
		        
		        }

			}
			catch (JtsException Excep)
			{			
				int JtsCode = Excep.getErrorCode();
		 			
		 		CPISGeneral.ErrorLog(5,JtsCode,"CreateVolBlock",Excep.errorMsg);
			 		
		 		throw CImageServer.oExcep;
		 		
			}

			JPISRecoverVolBlock oBlkRecInfo = new JPISRecoverVolBlock();
			oBlkRecInfo.m_sHomeSite =oHomeSite.value;
			oBlkRecInfo.m_strDefVolumePath = oVolBlockPath.value;
			oBlkRecInfo.m_strVolumeName = oVolumeName.value;
			oBlkRecInfo.m_sVolBlockSize = oVolBlockSize.value;
			oBlkRecInfo.m_cReplicateType = oReplicateType.value;
			oBlkRecInfo.m_strVolBlockPath = oVolBlockPath.value;
		
		// Call ISCreateRemoteVolBlock on Primary PVS
		
		String Version = "4.0"; // Create Vol Block requested by V4.0
		
		try 
		{			
			CPISIOInterface.ISCreateRemoteVolBlock(VolumeId,SiteId,oBlkRecInfo,oSiteAddress.value,oPortId.value,oNewBlockId.value,Version);	
		}
		catch(JPISException ISExcep)
		{
			//Create remote vol block failed on Primary; delete the volume block NG
			//If unable to delete; log and throw an error
			
			try 
			{
				CImageServer.JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName,VolumeId,SiteId,oNewBlockId.value,oSQLStat);
	        				    		

		    	if(oSQLStat.value != 0)
		     	{

		     		CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolBlock -> Fatal Error : SQLDeleteCreatedVolBlock failed",oSQLStat.errorMsg);

		     		throw CImageServer.oExcep;	
		        
		     	}

			}
			catch (JtsException Excep)
			{			
				int JtsCode = Excep.getErrorCode();
			 			
		        CPISGeneral.ErrorLog(5,JtsCode,"CreateVolBlock->SQLDeleteCreateVolBlock Fatal Error",Excep.errorMsg);
			 		
			 	throw CImageServer.oExcep;
			}	
			throw ISExcep;
		}
	}



	/**
	 * MoveVolBlock method not supported.
	 * 
	 * @param   cabinetName cabinet name
	 * @param   VolumeId   volume id
	 * @param   VolBlockId volume block id
	 * @param   SiteId   site id where the source volume logically resides
	 * @param   NewVolBlockPath new volume block path
	 * @return void
	 * @exception Throws JPISException.
	 */

	protected static void MoveVolBlock(String cabinetName, 
									   short VolumeId,
									   int VolBlockId,
									   short SiteId,
									   String NewVolBlockPath) throws JPISException
	{
			CPISGeneral.ErrorLog(3,-6001,"MoveVolBlock","This call is no longer Supported.");
			throw new JPISException(-6001,"This call is no longer Supported.");
	}




	/**
	 * LockObject method to acquire objects lock
	 *
	 * @param   CabinetName cabinet name
	 * @param   SiteId Site Id of the volume
	 * @param   VolumeId Volume Id of the volume
	 * @param   VolBlockId Volume Block id where object is located
	 * @param   UserId UserId
	 * @param   ProcId ProcId
	 * @param   LockBy Owner of the lock will be returned in this
	 * @param   ForProcId ForProcId will be returned in this
	 * @param   oSQLStat status from transaction server
	 * @return void
	 * @exception Throws JPISException.
	 */

	protected static void LockObject(String CabinetName,
									 short SiteId,
									 short VolumeId,
									 int VolBlockId,
									 int UserId,
									 short ProcId,
									 JPDBInteger LockBy,										 
									 JPDBShort ForProcId,
									 JPDBInteger oSQLStat) throws JPISException
	{

		if(CabinetName ==  null)
		{
			CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid cabinetName specified");
			   
		    throw CImageServer.oExcep;	
		 
		}

		if(SiteId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid SiteId specified");
			   
		    throw CImageServer.oExcep;	
		 
		}

		if(VolumeId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid VolumeId specified");
			   
		    throw CImageServer.oExcep;	
		 
		}

		if(VolBlockId < 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid VolumeBlockId specified");
			    
			 throw CImageServer.oExcep;	
		}


		if(ProcId < 1 || ProcId > 3)
		{
			CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid Process Id specified");
			  
			throw CImageServer.oExcep;	
				
		}
			
		if(oSQLStat == null)
		{
				CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid Output Parameter For oSQLStat:NULL specified");
				  
				throw CImageServer.oExcep;	
					
		}

		if(LockBy == null)
		{
				CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid Output Parameter For LockBy:NULL specified");
				  
				throw CImageServer.oExcep;	
					
		}

		if(ForProcId == null)
		{
				CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid Output Parameter For ForProcId:NULL specified");
				  
				throw CImageServer.oExcep;	
					
		}
				
	 	// See if is connected to the JTS
		    
		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,-6003,"LockObject","No connection with Transaction Server");
			 				 
			throw CImageServer.oExcep;	 
		
		}
			        
		// See if the connected JTS server has Clientsite set
			
			
		short ClientSite = CImageServer.oClientSite.getClientSite();
			
		if(ClientSite <= 0)
		{
				CPISGeneral.ErrorLog(3,-6013,"LockObject","Invalid Client Site");
				 				 
				throw CImageServer.oExcep;	
		}

		try
		{
			CImageServer.JtsIsrvr.NGOISLockObject(CabinetName,SiteId,VolumeId,VolBlockId,UserId,ProcId,LockBy,ForProcId,oSQLStat);
		
			/*if Locking not sucessfull thro 
			the JTS defined exception code */
				
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"LockObject",oSQLStat.errorMsg);
					
				throw CImageServer.oExcep;	
			 				
			}
		}
		catch ( JtsException Excep)
		{
			int JTSCode = Excep.getErrorCode();
		 	//Error code returned from JTS 
		   	CPISGeneral.ErrorLog(5,JTSCode,"LockObject",Excep.errorMsg);
		 		
		   	throw CImageServer.oExcep;
		 		
		}
	}



	/**
	 * UNLockObject method to release object lock
	 *
	 * @param   CabinetName cabinet name
	 * @param   SiteId Site Id of the volume
	 * @param   VolumeId Volume Id of the volume
	 * @param   VolBlockId Volume Block id where object is located
	 * @param   oSQLStat status from transaction server
	 * @return void
	 * @exception Throws JPISException.
	 */

	protected static void UNLockObject(String CabinetName,
									   short SiteId,
									   short VolumeId,
									   int VolBlockId,
									   JPDBInteger oSQLStat) throws JPISException
	{
			
		if(CabinetName ==  null)
		{
			CPISGeneral.ErrorLog(3,-6001,"UNLockObject","Invalid cabinetName specified");
			   
		    throw CImageServer.oExcep;	
		 
		}

		if(SiteId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"UNLockObject","Invalid SiteId specified");
				   
			throw CImageServer.oExcep;	
			 
		}

		if(VolumeId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"UNLockObject","Invalid VolumeId specified");
				   
			throw CImageServer.oExcep;	
			 
		}

		if(VolBlockId < 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"UNLockObject","Invalid VolumeBlockId specified");
			    
			 throw CImageServer.oExcep;	
		}

		if(oSQLStat == null)
		{
				CPISGeneral.ErrorLog(3,-6001,"UNLockObject","Invalid Output Parameter For oSQLStat:NULL specified");
				  
				throw CImageServer.oExcep;	
					
		}

					
		// See if Session is connected to the JTS
		    
		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,-6003,"UNLockObject","No connection with Transaction Server");
			 				 
			throw CImageServer.oExcep;	 
		
		}

			       
		// See if Session has Clientsite set
			
		short ClientSite = CImageServer.oClientSite.getClientSite();
			
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"UNLockObject","Invalid Client Site");
			 				 
		    throw CImageServer.oExcep;	
			
		}
					
		
		try
			{
			CImageServer.JtsIsrvr.NGOISUNLockObject(CabinetName,SiteId,VolumeId,VolBlockId,oSQLStat);
				
			/*if Unlocking not sucessfull thro 
						  the TS defined exception code */
						
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"UNLockObject",oSQLStat.errorMsg);
					    
				throw CImageServer.oExcep;	
			 				
			}
			}
		catch ( JtsException Excep)
		{
			int JTSCode = Excep.getErrorCode();

			//Error code returned from JTS 
		   	CPISGeneral.ErrorLog(5,JTSCode,"UNLockObject",Excep.errorMsg);
		 		
		   	throw CImageServer.oExcep;
		 		
		}
		
	}



	/**
	 * CreateVolBlock method is used to create a volume block.
	 * The block is created in the transaction server, then
	 * ISCreateRemoteVolBlock is called to create the volume block physically.
	 * If that call fails, the volume block is deleted again in the
	 * transaction server.
	 * 
	 * @param   VolumeId volume id for which new block has to be created
	 * @param   SiteId Site Id of the volume
	 * @param   cabinetName cab id
	 * @param   oNewBlockId newly created block id will be returned in this
	 * @return void
	 * @exception Throws JPISException
	 */

	protected static void CreateVolBlock(String cabinetName, 
										 short VolumeId,
										 short SiteId,
										 JPDBInteger oNewBlockId) throws JPISException
	{

		// See arguments are Valid ? 
	
		
		if (cabinetName == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid cabinetName specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
		if (VolumeId <= 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid VolumeId specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
		if (SiteId <= 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid SiteId specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
		if (oNewBlockId == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid Output Parameter For oNewBlockId:NULL specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}	
		// See if is connected to the JTS
	
		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,-6003,"CreateVolBlock","No connection with Transaction Server");
			 				 
			throw CImageServer.oExcep;	 
		}
		
		// See if ClientSite is initialized
	
		short ClientSite = CImageServer.oClientSite.getClientSite();
	
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"CreateVolBlock","Invalid Client Site");
			 				 
		    throw CImageServer.oExcep;	
		}
		// Have to identify the remote call to be made.
		// First check if there is a valid PVS
	
		if(!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;
	
	
	
		// Variables to recevie oputput parameter from TS
	
		JPDBString oVolumeName = new JPDBString(); 
		JPDBShort oVolBlockSize = new JPDBShort(); 
		JPDBChar oReplicateType = new JPDBChar();
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBString oSiteAddress = new JPDBString();
		JPDBShort oPortId = new JPDBShort();
		JPDBShort oHomeSite = new JPDBShort();

		// Now call the JTS to create a volume block
	
		try
			{
			CImageServer.JtsIsrvr.NGOISCreateVolBlock(cabinetName,VolumeId,SiteId,oVolBlockPath,oVolumeName,oVolBlockSize,oReplicateType,oNewBlockId,oSiteAddress,oPortId,oHomeSite,oSQLStat);
	
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolBlock",oSQLStat.errorMsg);
	
					throw CImageServer.oExcep;	
		    
		    }
	
			}
			catch (JtsException Excep)
			{			
				int JtsCode = Excep.getErrorCode();
	 			
	 		CPISGeneral.ErrorLog(5,JtsCode,"CreateVolBlock",Excep.errorMsg);
		 		
	 		throw CImageServer.oExcep;
	 		
			}

			JPISRecoverVolBlock oBlkRecInfo = new JPISRecoverVolBlock();
			oBlkRecInfo.m_sHomeSite =oHomeSite.value;
			oBlkRecInfo.m_strDefVolumePath = oVolBlockPath.value;
			oBlkRecInfo.m_strVolumeName = oVolumeName.value;
			oBlkRecInfo.m_sVolBlockSize = oVolBlockSize.value;
			oBlkRecInfo.m_cReplicateType = oReplicateType.value;
			oBlkRecInfo.m_strVolBlockPath = oVolBlockPath.value;
	
			// Call ISCreateRemoteVolBlock on Primary PVS
	
	    	String Version = "4.0"; // Create Vol Block requested by V4.0
	
	    	try 
	    	{			
	        		CPISIOInterface.ISCreateRemoteVolBlock(VolumeId,SiteId,oBlkRecInfo,oSiteAddress.value,oPortId.value,oNewBlockId.value,Version);	
		   	}
		    catch(JPISException ISExcep)
		    {
		    	//Create remote vol block failed on Primary; delete the volume block NG
		    	//If unable to delete; log and throw an error
	    		
		    	try 
	    		{
	    			CImageServer.JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName,VolumeId,SiteId,oNewBlockId.value,oSQLStat);
							    		
	    			if(oSQLStat.value != 0)
	    			{
	    				CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolBlock -> Fatal Error : SQLDeleteCreatedVolBlock failed",oSQLStat.errorMsg);
	    				throw CImageServer.oExcep;	
	    			}
	    		}
		    	catch (JtsException Excep)
    			{			
    				int JtsCode = Excep.getErrorCode();
	    			
    				CPISGeneral.ErrorLog(5,JtsCode,"CreateVolBlock->SQLDeleteCreateVolBlock Fatal Error",Excep.errorMsg);

	    		 	throw CImageServer.oExcep;
	    		}	
	    		throw ISExcep;
	    	}
		}



	/**
	 * CompactVolume method to realize compaction of a given volume.
	 * Create a new Volume block on the given volume. Fetch all the 
	 * volume block in the volume. For each, call CompactVolumeBlock.
	 * Returns when all other except the newly created volume block is
	 * compacted.
	 * 
	 * @param   cabinetName cabinet name
	 * @param   VolumeId Volume Id of the volume to be compacted
	 * @param   SiteId site where the source volume logically resides
	 * @param    UserId user who is locking the block
	 * @param    LockBy Owner of the lock will be returned in this
	 * @param    ProcId Process Id which is locking the block
	 * @return void
	 * @exception Throws JPISException
	 */

	protected static void CompactVolume(String cabinetName, 
										short VolumeId,
										short SiteId,
										int UserId,
										JPDBInteger LockBy,
										JPDBShort ProcId) throws JPISException
	{
		// See arguments are Valid ? 
		boolean VolumeReplicaExists = false;
	
		if (cabinetName == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CompactVolume","Invalid cabinetName specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}

		if (VolumeId <= 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CompactVolume","Invalid VolumeId specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}

		if (SiteId <= 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CompactVolume","Invalid SiteId specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
		if (LockBy == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CompactVolume","Invalid Output Parameter For LockBy:NULL specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
		if (ProcId == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CompactVolume","Invalid Output Parameter For ProcId:NULL specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}

		// See if is connected to the JTS
	
		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,-6003,"CompactVolume","No connection with Transaction Server");
			 				 
			throw CImageServer.oExcep;	 
		}		
		
		// See if ClientSite is initialized
		
		short ClientSite = CImageServer.oClientSite.getClientSite();
		
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"CompactVolume","Invalid Client Site");
			 				 
		    throw CImageServer.oExcep;	
		}

		// Have to identify the remote call to be made.
		// First check if there is a valid PVS
		
		if(!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;
		
		// Get the new volume block id
	
		JPDBInteger oNewVolBlkId = new JPDBInteger();
	
		CreateVolBlock(cabinetName,VolumeId,SiteId,oNewVolBlkId);
	
		JPDBInteger oSQLStat = new JPDBInteger();
		Vector vVolBlkList = new Vector();
		JPDBInteger oNoOfBlocks = new JPDBInteger();
		
		ClientSite = SiteId;
		
		// Get the list of all volume blocks for the given volume
	
		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolBlocksList(cabinetName,VolumeId,ClientSite,oNoOfBlocks,oSQLStat,vVolBlkList);

			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"CompactVolume",oSQLStat.errorMsg);

				throw CImageServer.oExcep;	
	        
	        }

		}
		catch (JtsException Excep)
		{			
			int JtsCode = Excep.getErrorCode();
			
     		CPISGeneral.ErrorLog(5,JtsCode,"CompactVolume",Excep.errorMsg);
	 		
     		throw CImageServer.oExcep;
     		
		}

		if(oNoOfBlocks.value != vVolBlkList.size())
		{

			CPISGeneral.ErrorLog(5,-6002,"CompactVolume","Invalid Vector returned by Transaction Server");
	 		
     		throw CImageServer.oExcep;
		}

		int BlocksNotCompacted = 0;
		
		// CompactVolumeBlock all except the newly created volume Block
		
		Enumeration enumBlkList = vVolBlkList.elements();
		
		for (int i=0; i < oNoOfBlocks.value; i++)
		{
			JPDBFragment fragment = (JPDBFragment) enumBlkList.nextElement();
	
			// see if Volume Block id is within the vol blk id which is
			// going to be compacted.
		
		    	if (((JPDBISIdPath)fragment).m_nId < oNewVolBlkId.value)
		    	{
		    		try
		    		{
		    			CompactVolumeBlock(cabinetName,VolumeId,((JPDBISIdPath)fragment).m_nId,ClientSite,UserId,LockBy,ProcId);
		    		}
		    		catch (JPISException ISExcep)
		    		{
		    			// If the volume block is already compacted; continue; 
		    			// Else throw the exception back
		    			
		    			if(ISExcep.m_nError != 60012)
		    			{
		    				throw ISExcep;
		    			}
		    			else
		    			{
		    				BlocksNotCompacted++;
		    			}
		    		}
	        	}
		}
		if(BlocksNotCompacted == oNoOfBlocks.value - 1) // all but the block just created
		{
			CPISGeneral.ErrorLog(3,-6008,
								"CompactVolume","Volume is already compacted");
			 				 
	        throw CImageServer.oExcep;	
			
		}
	}



    /**
     * This function compacts the indicated volume block which belongs to the
     * indicated volume which belongs to the indicated cabinet.
     * @param cabinetName Cabinet Name
     * @param VolumeId Id of the volume
     * @param VolBlockId VolBlock number which is to be compacted.
     * @param SiteId The site id
     * @param UserId Id of the user
     * @param LockBy User who locked
     * @param ProcId Process id of the process
     * @exception JPISException Thrown when an error occurs
     */
    public static void CompactVolumeBlock(String cabinetName,short VolumeId, int VolBlockId,short SiteId,int UserId,JPDBInteger LockBy,JPDBShort ProcId)throws JPISException
    {
        //first validate everything about the Volume in question.
        if(cabinetName == null)
        {
            CPISGeneral.ErrorLog(3,-6001,"CompactVolumeBlock","Invalid cabinetName specified");
            throw CImageServer.oExcep;
        }
        if(VolumeId <= 0)
        {
            CPISGeneral.ErrorLog(3,-6001,"CompactVolumeBlock","Invalid VolumeId specified");
            throw CImageServer.oExcep;
        }
        if(VolBlockId < 0)
        {
            CPISGeneral.ErrorLog(3,-6001,"CompactVolumeBlock","Invalid VolBlockId specified");
            throw CImageServer.oExcep;
        }
        if(SiteId <= 0)
        {
            CPISGeneral.ErrorLog(3,-6013,"CompactVolumeBlock","Invalid Site specified");
            throw CImageServer.oExcep;
        }
        if(LockBy == null)
        {
            CPISGeneral.ErrorLog(3,-6001,"CompactVolumeBlock","Invalid Output Parameter For LockBy:NULL specified");
            throw CImageServer.oExcep;
        }
        if(ProcId == null)
        {
            CPISGeneral.ErrorLog(3,-6001,"CompactVolumeBlock","Invalid Output Parameter For ProcId:NULL specified");
            throw CImageServer.oExcep;
        }
        if(!CImageServer.JtsIsrvr.getConnectionStatus())
        {
            CPISGeneral.ErrorLog(3,-6003,"CompactVolumeBlock","No connection with Transaction Server");
            throw CImageServer.oExcep;
        }
        if(!CPISGeneral.ValidateSMS())
        {
            throw CImageServer.oExcep;
        }
        Vector vDocList = new Vector();
        JPDBString oVolBlockPath  = new JPDBString();
        JPDBInteger oTotalDocs = new JPDBInteger();
        JPDBInteger oSQLStat = new JPDBInteger();
        JPDBString oSiteAddress = new JPDBString();
        JPDBShort oPortId = new JPDBShort();
        JPDBString Version = new JPDBString();
        JPDBShort OldVolumeId = new JPDBShort();
        JPDBShort DiskId = new JPDBShort();
        JPDBShort DocHeader = new JPDBShort();
        JPDBShort VolBlockHeader = new JPDBShort();
        try
        {
            CImageServer.JtsIsrvr.NGOISGetCompactionReport(cabinetName,VolumeId,SiteId,VolBlockId,UserId,(short)2,oVolBlockPath,oTotalDocs,oSiteAddress, oPortId,Version,OldVolumeId, DiskId, DocHeader, VolBlockHeader,oSQLStat,vDocList,LockBy,ProcId);
            if(oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(2,oSQLStat.value,"CompactVolumeBlock",oSQLStat.errorMsg);
                throw CImageServer.oExcep;
            }
        }
        catch(JtsException Excep)
        {
            int JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog(5,JtsCode,"CompactVolumeBlock",Excep.errorMsg);
            throw CImageServer.oExcep;
        }
        //make sure that the vector size and total docs counter returned match
        if(oTotalDocs.value != vDocList.size() )
        {
            CPISGeneral.ErrorLog(5,-6002,"CompactVolumeBlock","Invalid Vector returned by Transaction Server");
            throw CImageServer.oExcep;
        }
        //copy the vector into an array
        JPDBISDoc[] arrISDoc = new JPDBISDoc[oTotalDocs.value];
        vDocList.copyInto(arrISDoc);
        JPDBString ImgFileName = new JPDBString();
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSPath = new JPDBString();
        CPISIOInterface gen=new CPISIOInterface();
        CSMSRqstr handleToSMS=gen.GetSMSHandle(SiteId,oSiteAddress.value,oPortId.value);
        try
        {
            CPISIOInterface.ISCompactVolumeBlock(VolumeId,SiteId,VolBlockId,
                                                 oVolBlockPath.value,arrISDoc,
                                                 handleToSMS,ImgFileName,
                                                 SMSLabel,SMSPath,
                                                 DocHeader.value,VolBlockHeader.value,
                                                 OldVolumeId.value,DiskId.value,Version.value
                                                 );
        }
        catch(JPISException ISExcep)
        {
            //free SMS handle and rethrow
            gen.FreeSMSHandle(handleToSMS);
            throw ISExcep;
        }
        //now compaction is successfully completed. So Call TS.
        oSQLStat = new JPDBInteger();
        try
        {
            CImageServer.JtsIsrvr.NGOISCompactVolumeBlock(cabinetName,VolumeId,SiteId,VolBlockId,UserId,(short)2,oSQLStat,LockBy,ProcId);
            if(oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(2,oSQLStat.value,"CompactVolumeBlock",oSQLStat.errorMsg);
                try
                {
                    CPISIOInterface.ISDeleteImgFile(SMSLabel.value,SMSPath.value,ImgFileName.value,'T',handleToSMS);
                }
                catch(JPISException ISExcep)
                {
                    //free SMS handle and rethrow
                    gen.FreeSMSHandle(handleToSMS);
                    throw ISExcep;
                }
                //free SMS handle and rethrow
                gen.FreeSMSHandle(handleToSMS);
                throw CImageServer.oExcep;
            }
        }
        catch(JtsException Excep)
        {
            //store error and delete ImgFile
            int JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog(5,JtsCode,"CompactVolumeBlock",Excep.errorMsg);
            try
            {
                CPISIOInterface.ISDeleteImgFile(SMSLabel.value,SMSPath.value,ImgFileName.value,'T',handleToSMS);
            }
            catch(JPISException ISExcep)
            {
                //FREE SMS HANDLE AND WIPE OUT
                gen.FreeSMSHandle(handleToSMS);
                throw ISExcep;
            }
            //FREE SMS HANDLE AND WIPE OUT
            gen.FreeSMSHandle(handleToSMS);
            throw CImageServer.oExcep;
        }
        //success at both ends. So delete the old ImgFile.
        try
        {
            CPISIOInterface.ISDeleteImgFile(SMSLabel.value,SMSPath.value,ImgFileName.value,'O',handleToSMS);
        }
        catch(JPISException ISExcep)
        {
            //FREE SMS HANDLE AND WIPE OUT
            gen.FreeSMSHandle(handleToSMS);
            throw ISExcep;
        }
        //FREE SMS HANDLE AND WIPE OUT
        gen.FreeSMSHandle(handleToSMS);
    }



    protected static void MoveVolBlock(String cabinetName,short VolumeId, int VolBlockId,short SiteId,String NewVolBlockPath,int UserId,JPDBInteger LockBy,JPDBShort ProcId)throws JPISException
    {
        if(cabinetName == null)
        {
            CPISGeneral.ErrorLog(3,-6001,"MoveVolBlock","Invalid cabinetName specified");
            throw CImageServer.oExcep;
        }
        if(VolumeId <= 0)
        {
            CPISGeneral.ErrorLog(3,-6001,"MoveVolBlock","Invalid VolumeId specified");
            throw CImageServer.oExcep;
        }
        if(VolBlockId < 0)
        {
            CPISGeneral.ErrorLog(3,-6001,"MoveVolBlock","Invalid VolBlockId specified");
            throw CImageServer.oExcep;
        }
        if(SiteId <= 0)
        {
            CPISGeneral.ErrorLog(3,-6001,"MoveVolBlock","Invalid SiteId specified");
            throw CImageServer.oExcep;
        }
        if(NewVolBlockPath ==null|| NewVolBlockPath.length() > 35 || NewVolBlockPath.length() <= 4 || !NewVolBlockPath.substring(0,4).equalsIgnoreCase("SMS:"))
        {
            CPISGeneral.ErrorLog(3,-6001,"MoveVolBlock","Invalid NewVolBlockPath specified");
            throw CImageServer.oExcep;
        }
        if(LockBy == null)
        {
            CPISGeneral.ErrorLog(3,-6001,"MoveVolBlock","Invalid Output Parameter For LockBy:NULL specified");
            throw CImageServer.oExcep;
        }
        if(ProcId == null)
        {
            CPISGeneral.ErrorLog(3,-6001,"MoveVolBlock","Invalid Output Parameter For ProcId:NULL specified");
            throw CImageServer.oExcep;
        }

        if(!CImageServer.JtsIsrvr.getConnectionStatus())
        {
            CPISGeneral.ErrorLog(3,-6003,"MoveVolBlock","No connection with Transaction Server");
            throw CImageServer.oExcep;
        }

        short ClientSite = CImageServer.oClientSite.getClientSite();

        if(ClientSite <= 0)
        {
            CPISGeneral.ErrorLog(3,-6013,"MoveVolBlock","Invalid Client Site");
            throw CImageServer.oExcep;
        }

        if(!CPISGeneral.ValidateSMS())
        {
            throw CImageServer.oExcep;
        }
        JPDBInteger oSQLStat = new JPDBInteger();
        JPDBString oOldVolBlockPath = new JPDBString();
        JPDBString oSiteAddress = new JPDBString();
        JPDBShort oPortId = new JPDBShort();
        JPDBString Version = new JPDBString();
        JPDBShort VolBlockHeader = new JPDBShort();
        JPDBShort DiskId = new JPDBShort();
        JPDBShort OldVolumeId = new JPDBShort();

        try
        {
            CImageServer.JtsIsrvr.NGOISGetMoveVolBlockInfo(cabinetName,VolumeId,SiteId,VolBlockId,UserId,(short)3,oOldVolBlockPath,oSiteAddress,oPortId,Version,VolBlockHeader,DiskId,OldVolumeId,oSQLStat,LockBy,ProcId);
            if(oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(2,oSQLStat.value,"MoveVolBlock",oSQLStat.errorMsg);
                throw CImageServer.oExcep;
            }
        }
        catch(JtsException Excep)
        {
            int JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog(5,JtsCode,"MoveVolBlock",Excep.errorMsg);
            throw CImageServer.oExcep;
        }
        //Old and new path should not match
        if(oOldVolBlockPath.value.equalsIgnoreCase(NewVolBlockPath))
        {
            CPISGeneral.ErrorLog(3,-6010,"MoveVolBlock","Same VolBlock path specified");
            throw CImageServer.oExcep;
        }

        try
        {
            CPISIOInterface.ISMoveVolBlock(VolumeId,SiteId,VolBlockId,oOldVolBlockPath.value,NewVolBlockPath,oSiteAddress.value,oPortId.value,VolBlockHeader.value,DiskId.value,OldVolumeId.value,Version.value);
        }
        catch(JPISException ISExcep)
        {
            throw ISExcep;
        } //End try intf.ISMoveVolBlock

        //now execute the MoveVolumeBlock() function
        try
        {
            CImageServer.JtsIsrvr.NGOISMoveVolumeBlock(cabinetName,VolumeId,SiteId,VolBlockId,UserId,(short)3,NewVolBlockPath,oSQLStat,LockBy,ProcId);
            if(oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(2,oSQLStat.value,"MoveVolBlock",oSQLStat.errorMsg);
                //Delete the virgin moved VolBlock from the new location
                try
                {
                    CPISIOInterface.ISDeleteVolBlock(VolumeId,SiteId,VolBlockId,NewVolBlockPath,oSiteAddress.value,oPortId.value,OldVolumeId.value,DiskId.value,Version.value);
                }
                catch(JPISException ISExcep)
                {
                    throw ISExcep;
                } //End try intf.ISDeleteVolBlock
                throw CImageServer.oExcep;
            }

            //delete the old VolBlock from the original location
            try
            {
                CPISIOInterface.ISDeleteVolBlock(VolumeId,SiteId,VolBlockId,oOldVolBlockPath.value,oSiteAddress.value,oPortId.value,OldVolumeId.value,DiskId.value,Version.value);
            }
            catch(JPISException ISExcep)
            {
                throw ISExcep;
            } //End try intf.ISDeleteVolBlock
        }
        catch(JtsException Excep)
        {
            //store error and delete virgin VolBlock
            int JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog(5,JtsCode,"MoveVolBlock",Excep.errorMsg);

            //delete the virgin moved VolBlock
            try
            {
                CPISIOInterface.ISDeleteVolBlock(VolumeId,SiteId,VolBlockId,NewVolBlockPath,oSiteAddress.value,oPortId.value,OldVolumeId.value,DiskId.value,Version.value);
            }
            catch(JPISException ISExcep)
            {
                throw ISExcep;
            } //End try intf.ISDeleteVolBlock
            throw CImageServer.oExcep;
        }

    }



    protected static void ChangeDefVolumePath(String cabinetName,short VolumeId, short SiteId,String NewDefVolumePath)throws JPISException
    {
        if(cabinetName == null)
        {
            CPISGeneral.ErrorLog(3,-6001,"ChangeDefVolumePath","Invalid cabinetName specified");
            throw CImageServer.oExcep;
        }
        if(VolumeId <= 0)
        {
            CPISGeneral.ErrorLog(3,-6001,"ChangeDefVolumePath","Invalid VolumeId specified");
            throw CImageServer.oExcep;
        }
        if(SiteId <= 0)
        {
            CPISGeneral.ErrorLog(3,-6001,"ChangeDefVolumePath","Invalid VolBlockId specified");
            throw CImageServer.oExcep;
        }
        if(NewDefVolumePath ==null|| NewDefVolumePath.length() > 35 || NewDefVolumePath.length() <= 4 || !NewDefVolumePath.substring(0,4).equalsIgnoreCase("SMS:"))
        {
            CPISGeneral.ErrorLog(3,-6001,"ChangeDefVolumePath","Invalid Path specified");
            throw CImageServer.oExcep;
        }

        if(!CImageServer.JtsIsrvr.getConnectionStatus())
        {
            CPISGeneral.ErrorLog(3,-6003,"ChangeDefVolumePath","No connection with Transaction Server");
            throw CImageServer.oExcep;
        }

        short ClientSite = CImageServer.oClientSite.getClientSite();

        if(ClientSite <= 0)
        {
            CPISGeneral.ErrorLog(3,-6013,"ChangeDefVolumePath","Invalid Client Site");
            throw CImageServer.oExcep;
        }
        if(!CPISGeneral.ValidateSMS())
        {
            throw CImageServer.oExcep;
        }

        JPDBString oVolumeName = new JPDBString();
        JPDBShort oVolBlockSize = new JPDBShort();
        JPDBInteger oNewBlockId = new JPDBInteger();
        JPDBChar oReplicateType = new JPDBChar();
        JPDBInteger oSQLStat = new JPDBInteger();
        JPDBString oSiteAddress = new JPDBString();
        JPDBShort oPortId = new JPDBShort();
        JPDBShort oHomeSite = new JPDBShort();

        try
        {
            CImageServer.JtsIsrvr.NGOISChangeDefVolumePathExt(cabinetName,VolumeId,SiteId,NewDefVolumePath,oVolumeName,oVolBlockSize,oReplicateType,oNewBlockId,oSiteAddress,oPortId,oHomeSite,oSQLStat);

            if(oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog(2,oSQLStat.value,"ChangeDefVolumePath",oSQLStat.errorMsg);
                throw CImageServer.oExcep;
            }
        }
        catch(JtsException Excep)
        {
            int JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog(5,JtsCode,"ChangeDefVolumePath",Excep.errorMsg);
            throw CImageServer.oExcep;
        }

        JPISRecoverVolBlock oBlkRecInfo = new JPISRecoverVolBlock();

        //call intf.ISCreateRemoteVolBlock( to create a volblock in the new home site.
        oBlkRecInfo.m_sHomeSite = oHomeSite.value;
        oBlkRecInfo.m_strDefVolumePath = NewDefVolumePath;
        oBlkRecInfo.m_strVolumeName = oVolumeName.value;
        oBlkRecInfo.m_sVolBlockSize = oVolBlockSize.value;
        oBlkRecInfo.m_cReplicateType = oReplicateType.value;
        oBlkRecInfo.m_strVolBlockPath  = NewDefVolumePath;
        String Version = "4.0";

        try
        {
            CPISIOInterface.ISCreateRemoteVolBlock(VolumeId,SiteId,oBlkRecInfo,oSiteAddress.value,oPortId.value,oNewBlockId.value,Version);
        }
        catch(JPISException ISExcep)
        {
            // Delete created VolBlock from TS
            try
            {
                CImageServer.JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName,VolumeId,SiteId,oNewBlockId.value,oSQLStat);

                if(oSQLStat.value != 0)
                {
                    CPISGeneral.ErrorLog(2,oSQLStat.value,"ChangeDefVolumePath -> Fatal Error : SQLDeleteCreatedVolBlock failed",oSQLStat.errorMsg);
                    throw CImageServer.oExcep;
                }
            } //End try Delete oNewBlockId from TS
            catch(JtsException Excep)
            {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog(5,JtsCode,"ChangeDefVolumePath->SQLDeleteCreateVolBlock Fatal Error",Excep.errorMsg);
                throw CImageServer.oExcep;
            }
            throw ISExcep;
        } //End catch ISCreateRemoteVolBlock Exception
    }


/**
 * Replicates a volume's blocks and their documents to a replica site,
 * writes the replication log, and then refreshes the site list for all volumes.
 */
protected static void ReplicateVolume(       
                                String cabinetName,
                                short VolumeId,
                                short ReplicaSite,
                                int          UserId,
                                JPDBInteger  LockBy,
                                JPDBShort    ProcId
                                )
	throws JPISException
{
    Vector vDocIndex = new Vector();

    CSMSRqstr  hRemoteSMS = null;
	
	//vectors used for Replica sites and blocks
	Vector vVolBlocksList = null;
	Vector vSitesList = null;
	int DocumentsReplicated = 0;
	int DocumentsFailed = 0;
	
	
    if (cabinetName == null)
    {
		CPISGeneral.ErrorLog(3,-6001,"ReplicateVolume",
			                  "Invalid cabinetName specified");
		throw CImageServer.oExcep;
    }
    if (VolumeId <= 0)
    {
		CPISGeneral.ErrorLog(3,-6001,"ReplicateVolume",
			                  "Invalid VolumeId specified");
		throw CImageServer.oExcep;
    }
    if (ReplicaSite <= 0)
    {
		CPISGeneral.ErrorLog(3,-6001,"ReplicateVolume",
			                  "Invalid ReplicaSite specified");
		throw CImageServer.oExcep;
    }
    if (LockBy == null)
    {
		CPISGeneral.ErrorLog(3,-6001,"ReplicateVolume",
			                  "Invalid Output Parameter For LockBy:NULL specified");
		throw CImageServer.oExcep;
    }
    if (ProcId == null)
    {
		CPISGeneral.ErrorLog(3,-6001,"ReplicateVolume",
			                  "Invalid Output Parameter For ProcId:NULL specified");
		throw CImageServer.oExcep;
    }

	
    if (!CImageServer.JtsIsrvr.getConnectionStatus())
    {
		CPISGeneral.ErrorLog(3,-6003,"ReplicateVolume",
			                  "No connection with Transaction Server");
		throw CImageServer.oExcep;
    }
	
    short ClientSite = CImageServer.oClientSite.getClientSite();
    if (ClientSite <= 0)
    {
        CPISGeneral.ErrorLog(3,-6013,"ReplicateVolume",
                "Invalid Client Site");
        throw CImageServer.oExcep;
    }        

    if (!CPISGeneral.ValidateSMS())
        throw CImageServer.oExcep;
    
 
    
    JPDBInteger  oSQLStat = new JPDBInteger();
	JPDBString   oVolumeName		 = new JPDBString();
	JPDBShort    oVolBlockSize       = new JPDBShort();
	JPDBChar     oReplicateType      = new JPDBChar();
	JPDBInteger  oNewVolBlockId      = new JPDBInteger();
	JPDBInteger  oDocsReplicated     = new JPDBInteger();
	JPDBInteger  oNoOfDocsToReplicate= new JPDBInteger();
	JPDBString   oReplicatePath      = new JPDBString();
	JPDBString   oRepSiteAdd         = new JPDBString();
	JPDBShort    oRepPortId          = new JPDBShort(); 
	JPDBShort    oHomeSite           = new JPDBShort();
	JPDBString   oSiteName           = new JPDBString();
	JPDBString   oVolBlockPath		 = new JPDBString();

	JPDBInteger noOfBlocks = new JPDBInteger();
	JPDBInteger NoOfSitesFnd = new JPDBInteger();

	
	//Open RepLog file to write replication messages if enabled
	CImageServer.oClientSite.setReplicationFlag(false); //initialize the log flag


	try
	{
		String LogPath = CImageServer.RepLog;
		if (LogPath.length() > 0)
		{
		
			File repLogFile = new File(LogPath);				
			CImageServer.oClientSite.setRandomAccessFile(repLogFile);
			CImageServer.oClientSite.setReplicationFlag(true);

		}
		else
		{
			CImageServer.oClientSite.setReplicationFlag(false);
		}
	}
	catch(IOException excep)
	{
		String jMess = excep.getMessage();
		CImageServer.oExcep = new JPISException(-6012);
		CImageServer.oRetVal = new JPISReturnValue( 4, -6012, "ReplicateVolume", jMess);
		CImageServer.oClientSite.setReplicationFlag(false);
	}

    try
    {
        CImageServer.JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId,
         oHomeSite, oSiteName, oVolumeName, oVolBlockSize, oReplicateType, oVolBlockPath, oSQLStat);

        if (oSQLStat.value != 0)
        {                                                                          
	        CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateVolume/NGOISGetVolumeAttributes",
                                 oSQLStat.errorMsg);
            CPISGeneral.CloseReplicationLog();
	        throw CImageServer.oExcep;
        }
            
    }
    catch (JtsException Excep)
    {
        int JtsCode = Excep.getErrorCode();
	    CPISGeneral.ErrorLog(5,JtsCode,"ReplicateVolume/NGOISGetVolumeAttributes",
			                               Excep.errorMsg );
        CPISGeneral.CloseReplicationLog();
	    throw CImageServer.oExcep;
    }


	//Call NGOISGetVolBlockListForReplication to retrieve all the blocks
	//for the volume that we need to replicate & loop through every block and replicate its documents
	//to the Replica site.
  
	//Initialize the vectors
	vVolBlocksList = new Vector();
	vSitesList = new Vector();

	try
	{
		CImageServer.JtsIsrvr.NGOISGetVolBlockListForReplication(cabinetName, VolumeId,
		oHomeSite.value, ReplicaSite, noOfBlocks, oSQLStat, vVolBlocksList);

		if( oSQLStat.value != 0 )
		{
			CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateVolume/NGOISGetVolBlockListForReplication",
                                 oSQLStat.errorMsg);
            CPISGeneral.CloseReplicationLog();
            throw CImageServer.oExcep;
		}
	}
	catch(JtsException Excep)
	{
		int JtsCode = Excep.getErrorCode();
		CPISGeneral.ErrorLog(5, JtsCode,"ReplicateVolume/NGOISGetVolBlockListForReplication", Excep.errorMsg);
        CPISGeneral.CloseReplicationLog();
		throw CImageServer.oExcep;
	}
	
	if(CImageServer.oClientSite.getReplicationFlag() == true)
	{
		String RepSiteAddress = null;
		String HomeSiteAddress = null;

		try
		{
			CImageServer.JtsIsrvr.NGOISGetSitesList(cabinetName, NoOfSitesFnd, oSQLStat, vSitesList);

			if( oSQLStat.value != 0 )
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateVolume/NGOISGetSitesList",
                                     oSQLStat.errorMsg);
	            CPISGeneral.CloseReplicationLog();
                throw CImageServer.oExcep;
			}

			//loop through the sites to get the address of the Replica site
			JPDBISAddress SitesInfo = null;

			for(int count=0; count < NoOfSitesFnd.value; count++)
			{
				SitesInfo = (JPDBISAddress)vSitesList.elementAt(count);
				if (SitesInfo.m_nId == ReplicaSite)
					RepSiteAddress = new String (SitesInfo.m_strAddress);
			
				if (SitesInfo.m_nId == oHomeSite.value)
					HomeSiteAddress = new String (SitesInfo.m_strAddress);
			}
		}
		catch (JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"ReplicateVolume/NGOISGetSitesList",
                                 Excep.errorMsg );
            CPISGeneral.CloseReplicationLog();
            throw CImageServer.oExcep;
		}

		//write the initial info for the replication session in the log file
		GregorianCalendar rightNow = new GregorianCalendar();
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a");
		String dateString = fmt.format(rightNow.getTime());

		CPISGeneral.ReplicationLog("");
		CPISGeneral.ReplicationLog("");
		CPISGeneral.ReplicationLog("******************************************************************************************");
		CPISGeneral.ReplicationLog("Replication started on Cabinet: " + cabinetName + " at " + dateString + " for Volume " + VolumeId + " on Site " + ReplicaSite + " (" + RepSiteAddress + ")");
		CPISGeneral.ReplicationLog("Volume's Home Site is " + HomeSiteAddress);
		CPISGeneral.ReplicationLog(" ");
		CPISGeneral.ReplicationLog(" ");
		
	}
		
	//Now loop through all the blocks to Replicate each block to the Replica site.
	JPDBFragment VolBlockInfo = null;

	String Version = "4.0";
	JPDBShort CreateVolBlock = new JPDBShort();

	for(int k=0; k<noOfBlocks.value; k++)
	{
				
		//retrieve the k'th block information
		VolBlockInfo = (JPDBFragment)vVolBlocksList.elementAt(k);    

		try
		{
			CImageServer.JtsIsrvr.NGOISReplicateVolBlock(cabinetName, VolumeId,
			VolBlockInfo.m_nId, ReplicaSite, UserId, (short)1,
			oVolumeName,
			oVolBlockSize,
			oReplicateType,
			oNewVolBlockId,
			oDocsReplicated,
			oNoOfDocsToReplicate,
			oReplicatePath,
			oRepSiteAdd,
			oRepPortId,
			oHomeSite,
			oSQLStat,
			vDocIndex,
			LockBy,
			ProcId,
			CreateVolBlock);
            
			if( oSQLStat.value != 0 )
			{
				if (hRemoteSMS != null)
					CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
				 CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateVolume/NGOISReplicateVolBlock",
										oSQLStat.errorMsg);
                CPISGeneral.CloseReplicationLog();
				throw CImageServer.oExcep;
			}
		}
		catch (JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			if (hRemoteSMS != null)
				CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(5,JtsCode,"ReplicateVolume/NGOISReplicateVolBlock",
									Excep.errorMsg );
            CPISGeneral.ReplicationLog("Error in NGOISReplicateVolBlock while replicating VolBlock ID " + VolBlockInfo.m_nId );
			CPISGeneral.CloseReplicationLog();
            throw CImageServer.oExcep;
        }
        
		CPISGeneral.ReplicationLog("VolBlock " + VolBlockInfo.m_nId + " replication started to Label: " + oReplicatePath.value);
		
		//Just a sanity check
		if ( oNoOfDocsToReplicate.value != (vDocIndex.size()) )
		{
			if (hRemoteSMS != null)
				CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(5,-6002,"ReplicateVolume",
									"Invalid Vector returned by Transaction Server" );
		    CPISGeneral.ReplicationLog("Error in NGOISReplicateVolBlock while replicating VolBlock ID " + VolBlockInfo.m_nId);
			CPISGeneral.CloseReplicationLog();
            throw CImageServer.oExcep;
		}

		if (CreateVolBlock.value == 1)
		{
			//Create the remote volume block
			JPISRecoverVolBlock oRepBlockRecInfo = new JPISRecoverVolBlock();

			oRepBlockRecInfo.m_sHomeSite = oHomeSite.value;
			oRepBlockRecInfo.m_strDefVolumePath = oReplicatePath.value;
			oRepBlockRecInfo.m_strVolumeName = oVolumeName.value;
			oRepBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
			oRepBlockRecInfo.m_cReplicateType = oReplicateType.value;
			oRepBlockRecInfo.m_strVolBlockPath = oReplicatePath.value;

			try
			{
				CPISIOInterface.ISCreateRemoteVolBlock(VolumeId, ReplicaSite, 
			oRepBlockRecInfo, oRepSiteAdd.value, oRepPortId.value, oNewVolBlockId.value, Version);
			}
			catch (JPISException ISExcep)
			{
				if (hRemoteSMS != null)
					CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.CloseReplicationLog();
                throw ISExcep;
			}

		}


		//Convert the vector into JPDBInteger[]
		JPDBInteger [] arrDocIndex	 = new JPDBInteger [vDocIndex.size()];
		vDocIndex.copyInto(arrDocIndex); 
            
		//Loop thru documents of Vector
		if(ClientSite != ReplicaSite)
		{
			if(k==0)
			{
				//initialise the connection
				hRemoteSMS = new CSMSRqstr();
				CPISIOInterface.ISConnectToRemoteSMS(hRemoteSMS,oRepSiteAdd.value.trim(), oRepPortId.value);
			}
			
			for(int i=0; i<vDocIndex.size(); i++)
			{

				JPISIsIndex oIsIndex = new JPISIsIndex();
				oSiteName = new JPDBString();

				oIsIndex.m_sVolumeId = VolumeId;
				oIsIndex.m_nDocIndex = arrDocIndex[i].value;

				try
				{
				CPISDocumentTxn.ReplicateDocumentWithConnection(cabinetName, oIsIndex,
				ReplicaSite, hRemoteSMS, UserId, oSiteName, LockBy, ProcId);
				CPISGeneral.ReplicationLog("Document Index: " + oIsIndex.m_nDocIndex + " Replicated successfully.");
				DocumentsReplicated = DocumentsReplicated + 1;
				}
				catch (JPISException Excep)
				{ 
				DocumentsFailed = DocumentsFailed + 1;
				CPISGeneral.ReplicationLog("Error in Replicating document Index: " + oIsIndex.m_nDocIndex + ".");  
				CPISGeneral.ReplicationLog(" ");
				}
			}

			if(k==noOfBlocks.value-1)
			{
				  CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
		
			}
		}
		else
		{
					
			// ClientSite is also the ReplicaSite so no need of doing the replication through the network	
			if(ClientSite == ReplicaSite)
			{
				for(int i=0; i<vDocIndex.size(); i++)
				{
				
					JPISIsIndex oIsIndex = new JPISIsIndex();
					oSiteName = new JPDBString();

					oIsIndex.m_sVolumeId = VolumeId;
					oIsIndex.m_nDocIndex = arrDocIndex[i].value;

					try
					{
						CPISDocumentTxn.ReplicateDocument(cabinetName, oIsIndex, ReplicaSite, UserId, oSiteName, LockBy, ProcId);
						CPISGeneral.ReplicationLog("Document Index: " + oIsIndex.m_nDocIndex + " Replicated successfully.");
						DocumentsReplicated = DocumentsReplicated + 1;
					}
					catch (JPISException Excep)
					{ 
						DocumentsFailed = DocumentsFailed + 1;
						CPISGeneral.ReplicationLog("Error in Replicating document Index: " + oIsIndex.m_nDocIndex + ".");  
						CPISGeneral.ReplicationLog(" ");
					}
				}
			}
		}
		
		CPISGeneral.ReplicationLog("VolBlock " + VolBlockInfo.m_nId + " replication complete.");
		CPISGeneral.ReplicationLog(" ");
		CPISGeneral.ReplicationLog(" ");
			
	}//end for loop for blocks
	
	if(CImageServer.oClientSite.getReplicationFlag() == true)
	{
		GregorianCalendar rightNow = new GregorianCalendar();
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a");
		String dateString = fmt.format(rightNow.getTime());

		CPISGeneral.ReplicationLog("Replication completed at " + dateString);

		CPISGeneral.ReplicationLog("Number of Documents Replicated in this Replication activity :" + DocumentsReplicated);
		CPISGeneral.ReplicationLog("Number of Documents Failed in this Replication activity :" + DocumentsFailed);

		CPISGeneral.ReplicationLog("******************************************************************************************");
		CPISGeneral.ReplicationLog("");
		CPISGeneral.ReplicationLog("");
     
		CPISGeneral.CloseReplicationLog();
	}	
	//update the sites list for all the volumes of the cabinet

	Vector vVolReplicas = new Vector();
	try
	{
		CImageServer.JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas, oSQLStat);
 		if (oSQLStat.value != 0)
 		{
 			CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateVolume.NGOISGetSitesForAllVolumes",
                                  oSQLStat.errorMsg);
 			throw CImageServer.oExcep;
 		}
 	}
 	catch(JtsException JtsExcep)
 	{
 		int JtsCode	= JtsExcep.getErrorCode();
 		CPISGeneral.ErrorLog(5,JtsCode,"ReplicateVolume.NGOISGetSitesForAllVolumes",JtsExcep.errorMsg);
 		throw CImageServer.oExcep;
 	}
 	//now PrepareSitesForVolume 
 	try
 	{
 		CPISGeneral.PrepareSitesForVolume(vVolReplicas);
 	}
 	catch(JPISException excp)
 	{
 		CImageServer.VolumeSites = null;
 		throw excp;
	
}
}



	/**
	 * Replicates one volume block to a replica site, writing progress to the
	 * replication log when one is configured, and refreshes the in-memory
	 * volume site list afterwards.
	 */
	public static void ReplicateVolumeBlock(String cabinetName,
			short VolumeId,
			short ReplicaSite,
			int VolBlockId,
			int UserId,
			JPDBInteger LockBy,
			JPDBShort ProcId) throws JPISException {

		CSMSRqstr	hRemoteSMS		= null;		// Remote SMS handle

		Vector vSitesList 	= null;		// List of JPDBISAddress objects
		Vector vDocIndex	= new Vector();		// List of JPDBInteger objects

		JPDBShort CreateVolBlock = new JPDBShort(); // Create Volume Block flag

		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}

		if (VolumeId <= 0)
		{
 			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}

		if (ReplicaSite <= 0)
		{
 			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid ReplicaSite specified");
			throw CImageServer.oExcep;
		}

		if (VolBlockId < 0)
		{
 			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid Volume BlockId specified");
			throw CImageServer.oExcep;
		}

		if (LockBy == null)
		{
 			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid Output Parameter For LockBy:NULL specified");
			throw CImageServer.oExcep;
		}

		if (ProcId == null)
		{
 			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid Output Parameter For ProcId:NULL specified");
			throw CImageServer.oExcep;
		}

		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3, -6003, "ReplicateVolumeBlock", "No connection with Transaction Server");

			throw CImageServer.oExcep;
		}

		short ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3, -6013, "ReplicateVolumeBlock", "Invalid Client Site");
			throw CImageServer.oExcep;
		}

		if (!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;

		JPDBInteger	oSQLStat			= new JPDBInteger();	// SQL Statement Success/Failure

		JPDBString		oVolumeName		= new JPDBString();
		JPDBShort		oVolBlockSize	= new JPDBShort();
		JPDBChar	    oReplicateType	= new JPDBChar();
		JPDBInteger		oNewVolBlockId	= new JPDBInteger();
		JPDBInteger		oDocsReplicated	= new JPDBInteger();
		JPDBInteger		oNoOfDocsToReplicate = new JPDBInteger();
		JPDBString		oReplicatePath	= new JPDBString();
		JPDBString		oRepSiteAdd		= new JPDBString();
		JPDBShort		oRepPortId		= new JPDBShort();
		JPDBShort		oHomeSite		= new JPDBShort();
		JPDBString		oSiteName		= new JPDBString();

		new JPDBString();
		new JPDBInteger();
		JPDBInteger		nSitesListSize	= new JPDBInteger();

		// init to indicate no replication log
		CImageServer.oClientSite.setReplicationFlag(false);

		try
		{
			File repLogFile;
			String LogPath = CImageServer.RepLog;
			if (LogPath.length() > 0)
			{
				repLogFile = new File(LogPath);
				CImageServer.oClientSite.setRandomAccessFile(repLogFile);
				CImageServer.oClientSite.setReplicationFlag(true);
			}
			else
			{
				// no replication log
				CImageServer.oClientSite.setReplicationFlag(false);
			}
		}
		catch (IOException excep)
		{
			String jMess = excep.getMessage();
			CImageServer.oExcep = new JPISException(-6012);
			CImageServer.oRetVal = new JPISReturnValue(4, -6012, "ReplicateVolumeBlock", jMess);
			CImageServer.oClientSite.setReplicationFlag(false);
			CPISGeneral.ErrorLog(4, -6012, "ReplicateVolumeBlock", "Error: "+jMess);
		}

		vSitesList = new Vector();

		if (CImageServer.oClientSite.getReplicationFlag() == true)
		{
			String RepSiteAddress = null;
			String HomeSiteAddress = null;

			try
			{
				CImageServer.JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, oHomeSite, new JPDBString(), new JPDBString(), new JPDBShort(), new JPDBChar(), new JPDBString(), oSQLStat); // the home site, for the log
				CImageServer.JtsIsrvr.NGOISGetSitesList(cabinetName, nSitesListSize, oSQLStat, vSitesList);

				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog(2, oSQLStat.value, "ReplicateVolumeBlock/NGOISGetSitesList", "Error: "+oSQLStat.errorMsg);
					CPISGeneral.CloseReplicationLog();

					throw CImageServer.oExcep;
				}

				JPDBISAddress SitesInfo = null;

				for(int count = 0; count < nSitesListSize.value; count++)
				{
					SitesInfo = (JPDBISAddress)vSitesList.elementAt(count);

					if(SitesInfo.m_nId == ReplicaSite)
						RepSiteAddress = new String(SitesInfo.m_strAddress);

					if(SitesInfo.m_nId == oHomeSite.value)
						HomeSiteAddress = new String(SitesInfo.m_strAddress);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog(5, JtsCode, "ReplicateVolumeBlock/NGOISGetSitesList", Excep.errorMsg);
				CPISGeneral.CloseReplicationLog();
				throw CImageServer.oExcep;
			}

			// write to log that replication started
			GregorianCalendar rightNow = new GregorianCalendar();
			SimpleDateFormat fmt = new SimpleDateFormat ("dd/MMM/yyyy HH:mm:ss a");
			String dateString = fmt.format(rightNow.getTime());

			CPISGeneral.ReplicationLog("Replication started on Cabinet: "+cabinetName+" at "+dateString+" for Volume "+VolumeId+" on Site "+ReplicaSite+" ("+RepSiteAddress+")");
			CPISGeneral.ReplicationLog("Volume's Home Site is "+HomeSiteAddress);
			CPISGeneral.ReplicationLog(" ");
			CPISGeneral.ReplicationLog(" ");
		}

		JPDBFragment	VolBlockInfo	= new JPDBFragment();	// VolBlock Info

		String 	createVersion			= "4.0";

		VolBlockInfo.m_nId = VolBlockId;

		try
		{
			CImageServer.JtsIsrvr.NGOISReplicateVolBlock(cabinetName, VolumeId, VolBlockInfo.m_nId, ReplicaSite,
												 UserId, (short)1, oVolumeName, oVolBlockSize, oReplicateType,
												 oNewVolBlockId, oDocsReplicated, oNoOfDocsToReplicate,
												 oReplicatePath, oRepSiteAdd, oRepPortId, oHomeSite,
												 oSQLStat, vDocIndex, LockBy, ProcId, CreateVolBlock);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "ReplicateVolumeBlock/NGOISReplicateVolBlock", oSQLStat.errorMsg);

				CPISGeneral.ReplicationLog("Error in NGOISReplicateVolBlock while replicating VolBlock ID "+VolBlockInfo.m_nId);
				CPISGeneral.CloseReplicationLog();
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "ReplicateVolumeBlock/NGOISReplicateVolBlock", Excep.errorMsg);
			CPISGeneral.ReplicationLog("Error in NGOISReplicateVolBlock while replicating VolBlock ID "+VolBlockInfo.m_nId);
			CPISGeneral.CloseReplicationLog();
			throw CImageServer.oExcep;
		}

		CPISGeneral.ReplicationLog("VolBlock "+VolBlockInfo.m_nId+" replication started to Label: "+(oReplicatePath.value));

		if(oNoOfDocsToReplicate.value != vDocIndex.size())
		{
			CPISGeneral.ErrorLog(5, -6002, "ReplicateVolumeBlock", "Invalid Vector returned by Transactioon Server");
			CPISGeneral.CloseReplicationLog();
			throw CImageServer.oExcep;
		}

		// create the new volblock on the replica site if requested

		if(CreateVolBlock.value == 1)
		{
			JPISRecoverVolBlock oRepBlockRecInfo = new JPISRecoverVolBlock();

			oRepBlockRecInfo.m_sHomeSite = oHomeSite.value;
			oRepBlockRecInfo.m_strDefVolumePath = oReplicatePath.value;
			oRepBlockRecInfo.m_strVolumeName = oVolumeName.value;
			oRepBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
			oRepBlockRecInfo.m_cReplicateType = oReplicateType.value;

			oRepBlockRecInfo.m_strVolBlockPath = oReplicatePath.value;

			try
			{
				CPISIOInterface.ISCreateRemoteVolBlock(VolumeId, ReplicaSite, oRepBlockRecInfo,
									   oRepSiteAdd.value, oRepPortId.value,
									   oNewVolBlockId.value, createVersion);
			}
			catch(JPISException ISExcep)
			{
				CPISGeneral.CloseReplicationLog();
				throw ISExcep;
			}
		}

		JPDBInteger[] arrDocIndex = new JPDBInteger[vDocIndex.size()];
		vDocIndex.copyInto(arrDocIndex);

		if(ClientSite != ReplicaSite)
		{
			hRemoteSMS = new CSMSRqstr();
			CPISIOInterface.ISConnectToRemoteSMS(hRemoteSMS, (oRepSiteAdd.value).trim(),  oRepPortId.value);

			for(int i=0; i<vDocIndex.size(); i++)
			{
				JPISIsIndex oIsIndex = new JPISIsIndex();
				oSiteName = new JPDBString();
				oIsIndex.m_sVolumeId = VolumeId;
				oIsIndex.m_nDocIndex = arrDocIndex[i].value;

				try
				{
					CPISDocumentTxn.ReplicateDocumentWithConnection(cabinetName, oIsIndex, ReplicaSite,
					hRemoteSMS, UserId, oSiteName, LockBy, ProcId);
				}
				catch(JPISException Excep)
				{
					CPISGeneral.ReplicationLog("Error in Replicating document Index: "+(oIsIndex.m_nDocIndex)+".");
                    CPISGeneral.ReplicationLog(" ");
				}
			}

			CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		else if(ClientSite == ReplicaSite)
		{
			for(int i=0; i<vDocIndex.size(); i++)
			{
				JPISIsIndex oIsIndex = new JPISIsIndex();
				oSiteName = new JPDBString();
				oIsIndex.m_sVolumeId = VolumeId;
				oIsIndex.m_nDocIndex = arrDocIndex[i].value;

				try
				{
					CPISDocumentTxn.ReplicateDocument(cabinetName, oIsIndex, ReplicaSite, UserId, oSiteName, LockBy, ProcId);
				}
				catch(JPISException Excep)
				{
					CPISGeneral.ReplicationLog("Error in Replicating document Index: "+(oIsIndex.m_nDocIndex)+".");
                    CPISGeneral.ReplicationLog(" ");
				}
			}
		}

		CPISGeneral.ReplicationLog("VolBlock "+VolBlockInfo.m_nId+" replication complete.");
		CPISGeneral.ReplicationLog(" ");
		CPISGeneral.ReplicationLog(" ");

		if(CImageServer.oClientSite.getReplicationFlag() == true)
		{
			// write to log that replication complete
			GregorianCalendar rightNow = new GregorianCalendar();
			SimpleDateFormat fmt = new SimpleDateFormat ("dd/MMM/yyyy HH:mm:ss a");
			String dateString = fmt.format(rightNow.getTime());

			CPISGeneral.ReplicationLog("Replication completed at "+dateString);

			CPISGeneral.CloseReplicationLog();
		}

		// query the transaction server for the replica sites of all volumes
		// and prepare them in memory
		Vector vVolReplicas = new Vector();
		try
		{
		  CImageServer.JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas, oSQLStat);
		  if(oSQLStat.value != 0)
		  {
			CPISGeneral.ErrorLog(2, oSQLStat.value, "ReplicateVolumeBlock.NGOISGetSitesForAllVolumes", oSQLStat.errorMsg);
			throw CImageServer.oExcep;
		  }
		}
		catch(JtsException JtsExcep)
		{
			int JtsCode = JtsExcep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "ReplicateVolumeBlock.NGOISGetSitesForAllVolumes", JtsExcep.errorMsg);
			throw CImageServer.oExcep;
		}

		try
		{
		  CPISGeneral.PrepareSitesForVolume(vVolReplicas);
		}
		catch(JPISException excp)
		{
			CImageServer.VolumeSites = null;
			throw excp;
		}
	}



	/**<p> METHOD NAME             :CreateVolume_MT</p>
	 * <p> DESCRIPTION            :To create Volume Block in IS. </p>
	 *   <p> TYPE                   :  static synchronized</p>
	 * <p> ACCESS                 : Public </p>
	 * <p> RETURN SEMANTICS       : None </p>
	*/
	public static synchronized void CreateVolume_MT(	JtsConnection JtsCon,
																					 	String JtsAddress,
																						short PortId,	 
																						String cabinetName,
																						short HomeSite,
																						String VolumeName,
																						short VolBlockSize,
																						String VolBlockPath,
																						char RepType,
																						JPDBShort NewVolumeId
																					)throws JPISException

	{
		/*
		 *  declare all local variables here
		 */		
		
		 int			RemoteVolBlockId= 0;
		 JtsImgSrvr JtsIsrvr=null;
		 boolean		JtsCloseConFlag=false;
		 String 		message =null;
		 int			JtsCode;
		 String 		ISEncoding=CImageServer.ISEncoding;
		
		try
		{

			/*
			* Remove leading and trailing blank spaces from the
			* volume name and the volume block path
			*/
			if(VolumeName != null)
				VolumeName = VolumeName.trim();
		
			if(VolBlockPath != null)
				VolBlockPath = VolBlockPath.trim();
	
			/*
			*  Validate arguments
			*/
			if ( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
											false,
											null
										);
				message = " CreateVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server. ";
				throw new JPISException ( -6001, message );
			}

			if ( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Invalid PortId specified.",
											false,
											null
										);
				message = " CreateVolume_MT : Invalid PortId : " + PortId +"specified";
				throw new JPISException ( -6001, message );
			}
					

			if ( cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Invalid cabinet name specified.",
											false, null
											);
				message = " CreateVolume_MT : Invalid cabinetName : "+ cabinetName +"specified";
				throw new JPISException ( -6001,message );
			}

			if ( HomeSite <= 0 )
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Invalid HomeSite Specified",
											false, null
											);
				message = " CreateVolume_MT : Invalid HomeSite : "+HomeSite+"specified";
				throw new JPISException ( -6001,message );
			}
			if ( VolumeName != null && VolumeName.length() > 34)
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Invalid VolumeName Specified",
											false, null
											);
				message = " CreateVolume_MT : Invalid VolumeName : "+ VolumeName +"specified";
				throw new JPISException ( -6001,message );
			}
			if ( VolBlockSize <= 0 || VolBlockSize >= 2048 )
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Volume Block Size is beyond the limits. It should be greater than 0 and less than 2048",
											false, null
											);
				message = " CreateVolume_MT : Invalid VolBlockSize : "+ VolBlockSize +"specified";
				throw new JPISException ( -6001,message );
			}

			if ( RepType != 'A' && RepType != 'L' )
			{
					CPISGeneral.ErrorLog_MT 	(	3,
													-6001,
													"CreateVolume_MT" ,
													"Invalid ReplicateType Specified",
													false, null
												);
					message = " CreateVolume_MT : Invalid RepType : "+ RepType +"specified";
					throw new JPISException ( -6001,message);
			}
			
			
	
			if ( NewVolumeId == null )
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"CreateVolume_MT" ,
										"Invalid Output Parameter For NewVolumeId:NULL specified",
										false, null
									   );
				message = " CreateVolume_MT :Invalid Output Parameter For NewVolumeId: " + NewVolumeId +"specified";
				throw new JPISException ( -6001 , message);
			}

			if(CImageServer.IsJNDI)
			{
				try
				{
					/*try to create new connection*/
					JtsIsrvr= new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,
                                                    CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					JtsCloseConFlag  = true;		/* Close connection flag */
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode1 = JtsExcep.getErrorCode();
					/*
					* Error Log
					*/
					CPISGeneral.ErrorLog_MT(5,JtsCode1,"CreateVolume_MT",JtsExcep.errorMsg,false,null,JtsExcep
						                );

					message = " CreateVolume_MT : " +JtsExcep.errorMsg;

					throw new JPISException(JtsCode1,message);
				}
			}
			 else if(JtsCon==null)	
			{
				
				try
				{
					/*try to create new connection*/
				JtsIsrvr= new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
				JtsCloseConFlag  = true;		/* Close connection flag */
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode1 = JtsExcep.getErrorCode();
					/*
					* Error Log
					*/
					CPISGeneral.ErrorLog_MT(5,JtsCode1,"CreateVolume_MT",JtsExcep.errorMsg,false,null,JtsExcep
						                );

					message = " CreateVolume_MT : " +JtsExcep.errorMsg;

					throw new JPISException(JtsCode1,message);
				}
			}

			 else
			{
				JtsIsrvr= new JtsImgSrvr(JtsCon,ISEncoding);
			}

			/*
			* Check the home site and get the address and port of its remote SMS.
			*/
			JPDBString oRemoteSiteAdd = new JPDBString();
			JPDBShort oRemotePortId = new JPDBShort();
			JPDBInteger oSQLStat = new JPDBInteger();


			try
			{
				JtsIsrvr.NGOISCheckSite(cabinetName, HomeSite, oRemoteSiteAdd, oRemotePortId,oSQLStat);

				if( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"CreateVolume_MT",
					oSQLStat.errorMsg, false, null );
					message = " CreateVolume_MT : " +oSQLStat.errorMsg;
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch( JtsException JtsExcep )
			{
					/*
					* Get Reason of Failure
					*/
					int JtsCode1 = JtsExcep.getErrorCode();
					/*
					* Error Log
					*/
					CPISGeneral.ErrorLog_MT	(	5,
												JtsCode1,
												"CreateVolume_MT",
												JtsExcep.errorMsg,
												false,
												null,
												JtsExcep
											);

					message = " CreateVolume_MT : " +JtsExcep.errorMsg;
					
					if ( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection();
					
					/*
					* throw application exception
					*/
					throw new JPISException( JtsCode1, message );
			}
				
			
			/*
			*Check if Volume Block Path is Specified by User or not
			*/
			if( VolBlockPath == null)
			{	
				/* 
				*Get the SMS labels for HomeSite
				*and take the first one as volume block path.
				*/

				/*
				*Create a SMSRqstr object
				*/
				CSMSRqstr hRemoteSMS = new CSMSRqstr();
				/*
				*Connect to Remote SMS for selected HomeSite
				*/
				try
				{
					CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS,oRemoteSiteAdd.value, oRemotePortId.value,false,null);
				}
				catch(JPISException e)
				{
					if(JtsCloseConFlag == true)
					{
							JtsIsrvr.NGOCloseConnection();
					}
					throw e;
				}
				/*
				 * Get the list of SMS Labels for the site 
				 */
				JPDBShort NoOfLabels = new JPDBShort();
				Vector SMSLabelsList=new Vector();
				
				try
				{
					CPISIOInterface.ISGetSMSLabels(HomeSite,oRemoteSiteAdd.value,oRemotePortId.value, NoOfLabels,SMSLabelsList);
				}

				catch( JPISException ISExcep )
				{
					if(JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(	hRemoteSMS,false,null);
					throw ISExcep;
				}
				/*
				 * Disconnect from remote SMS 
				 */
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

				if( NoOfLabels.value == 0 ) 
				{
					/*
					 * No labels found on SMS
					 */
					CPISGeneral.ErrorLog_MT(	3,
											-6023,
											"CreateVolume_MT" ,
											"No labels found on SMS.",
											false, null );
					message = " CreateVolume_MT : No labels found on SMS. ";
					if(JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException( -6023, message);
				}
				VolBlockPath="SMS:"+((SMSVolumeInfo)SMSLabelsList.elementAt(0)).label;
			}

			else if ( VolBlockPath.length() > 35 || VolBlockPath.length() <= 4 || (!VolBlockPath.substring(0, 4).equalsIgnoreCase("SMS:")))
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT" ,
											"Invalid VolBlockPath Specified",
											false, null
										);
				message = " CreateVolume_MT : Invalid VolBlockPath Specified ";
				if ( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException ( -6001, message);
			}

			
			oSQLStat = new JPDBInteger();
			JPDBString HomeAdd = new JPDBString();
			JPDBShort HomePort = new JPDBShort();
			JPDBShort oSMSType = new JPDBShort();


			/*
			*	Create volume block for the catalog.
			*	This also returns the home address, home port and SMS type.
			*/
			try
			{

				JtsIsrvr.NGOISCreateVolume( cabinetName, HomeSite, VolumeName, 
					VolBlockSize, VolBlockPath, RepType, NewVolumeId, HomeAdd,
					HomePort, oSQLStat, oSMSType );
				if( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,
						"CreateVolume_MT", oSQLStat.errorMsg, false, null );
						message = " CreateVolume_MT : " +oSQLStat.errorMsg;
					if(JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch( JtsException Excep )
			{

				int JtsCode1 = Excep.getErrorCode();
				/*
					* Error Log
					*/
				CPISGeneral.ErrorLog_MT	(	5,
											JtsCode1,
											"CreateVolume_MT",
											Excep.errorMsg,
											false,
											null,
											Excep );
				message = " CreateVolume_MT : " +Excep.errorMsg;
				if(JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException( JtsCode1, message );
			}
	
			
			/*
			*	Create an object of struct JPISRecoverVolBlock
			*	and set values to call ISCreateVolume_MT.
			*	If no volume name was given, read the one
			*	assigned to the new volume.
			*/
			JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();
 			JPDBString oSiteName = new JPDBString();
            		JPDBShort oHomeSite = new JPDBShort();
            		JPDBString oVolumeName = new JPDBString();
            		JPDBShort oVolBlockSize = new JPDBShort();
            		JPDBChar oRepType = new JPDBChar();
           		JPDBString oVolBlockPath = new JPDBString();
    
              	   

			if(VolumeName== null||VolumeName.isEmpty())
			{
				try
				{		
					JtsIsrvr.NGOISGetVolumeAttributes( cabinetName, NewVolumeId.value,				
						oHomeSite, oSiteName, oVolumeName, 
						oVolBlockSize, oRepType, oVolBlockPath, oSQLStat );

					if( oSQLStat.value != 0 )
					{
						CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,
							"CreateVolume_MT", oSQLStat.errorMsg, false, null );
						message = " CreateVolume_MT : " +oSQLStat.errorMsg;
						if(JtsCloseConFlag == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						throw new JPISException( oSQLStat.value, message );
					}
					VolumeName=oVolumeName.value; 
				}
				catch( JtsException Excep )
				{

					int JtsCode1 = Excep.getErrorCode();
					/*
						* Error Log
						*/
					CPISGeneral.ErrorLog_MT	(	5,
												JtsCode1,
												"CreateVolume_MT",
												Excep.errorMsg,
												false,
												null,
												Excep );
					message = " CreateVolume_MT : " +Excep.errorMsg;
					if(JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException( JtsCode1, message );
				}



			}
				
			oBlockRecInfo.m_sHomeSite = HomeSite;
			oBlockRecInfo.m_strDefVolumePath = VolBlockPath;
			oBlockRecInfo.m_strVolumeName = VolumeName;
			oBlockRecInfo.m_sVolBlockSize =VolBlockSize;
			oBlockRecInfo.m_cReplicateType = RepType;
			oBlockRecInfo.m_strVolBlockPath = VolBlockPath;
			String Version="4.0";

			/*
			*	Create the Volume
			*/
			try
			{		
				CPISIOInterface.ISCreateVolume_MT(
										oBlockRecInfo, 
										NewVolumeId.value, 
										HomeAdd.value, 
										HomePort.value, 
										Version, 
										cabinetName,
										oSMSType.value,
										JtsIsrvr
									);
			}
			catch( JPISException ISExcep )
			{
					/*
					* Error Log
					*/
					CPISGeneral.ErrorLog_MT(	1,
												ISExcep.m_nError,
												"CreateVolume_MT/ISCreateVolume_MT",
												ISExcep.m_strMsg,
												false,
												null,
												ISExcep
											);
					
					try
					{
						
						JtsIsrvr.NGOISDeleteVolumeFromDB(cabinetName,NewVolumeId.value,oSQLStat);
						if( oSQLStat.value != 0 )
						{
							CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"CreateVolume_MT",
								oSQLStat.errorMsg, false, null );
							message = " CreateVolume_MT : " +oSQLStat.errorMsg;
							if(JtsCloseConFlag == true)
							{
								JtsIsrvr.NGOCloseConnection();
							}
							throw new JPISException(oSQLStat.value, message );
						}
					}
					catch( JtsException Excep )
					{
						
						int JtsCode1 = Excep.getErrorCode();
						/*
						* Error Log
						*/
						CPISGeneral.ErrorLog_MT	(	5,
													JtsCode1,
													"CreateVolume_MT",
													Excep.errorMsg,
													false,
													null,
													Excep
												);
						message = " CreateVolume_MT : " +Excep.errorMsg;
						if(JtsCloseConFlag == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						throw new JPISException( JtsCode1, message );
					}
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection();
					/*
					 * throw application exception
					 */
					throw ISExcep;
			}
			/*
			* Finalise Volume here
			*/
			try
			{
				JtsIsrvr.NGOISFinaliseVolume(cabinetName,NewVolumeId.value,oSQLStat);
	
				if( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"CreateVolume_MT",
						oSQLStat.errorMsg, false, null );
					message = " CreateVolume_MT : " +oSQLStat.errorMsg;
					if(JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value, message );
				}
			}
			catch( JtsException Excep )
			{
						
				int JtsCode1 = Excep.getErrorCode();
				/*
				* Error Log
				*/
				CPISGeneral.ErrorLog_MT	(	5,
											JtsCode1,
											"CreateVolume_MT",
											Excep.errorMsg,
											false,
											null,
											Excep
										);
				message = " CreateVolume_MT : " +Excep.errorMsg;
				if(JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException( JtsCode1, message );
			}
			
			if(JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		
		}
		catch (Exception e)
		{
				JtsCode = -1000	;
				/*
				* Error Log
				*/
				CPISGeneral.ErrorLog_MT	(	-1000,
											JtsCode,
											"CreateVolume_MT/Exception",
											e.getMessage (),
											false,
											null,
											e
										);

				message = "CreateVolume_MT/Exception : " +e.getMessage ();
				
				if(JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}

				throw new JPISException( JtsCode, message );
	
		}
		catch (Error er)
		{
			JtsCode = -1000	;
			/*
			* Error Log
			*/
			CPISGeneral.ErrorLog_MT	(	-1000,
										JtsCode,
										"CreateVolume_MT/Error",
										er.getMessage(),
										false,
										null,
										er
										);

			message = "CreateVolume_MT/Error : " +er.getMessage ();
			
			if(JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		
			throw new JPISException( JtsCode, message );
		}

	}



	// Validates the inputs, connects to the image server, resolves the volume
	// block path, creates the volume and finalises it, closing the connection
	// on every failure path.
	public static synchronized void CreateVolume_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName,
			short HomeSite, String VolumeName,short VolBlockSize,String  VolBlockPath, char RepType, char VolEncrFlag, String PasswordAlgorithm, JPDBShort NewVolumeId) throws JPISException
	{
		int				    RemoteVolBlockId=0;
		JtsImgSrvr 		    JtsIsrvr=null;
		boolean             JtsCloseConFlag=false;
		String 		     	message=null;
		String     	ISEncoding = CImageServer.ISEncoding;
		String      EncrKey = null;
		
		int JtsCode;

		try {

			if(VolumeName != null)
		    	   VolumeName=VolumeName.trim();

			if(VolBlockPath != null)
				VolBlockPath=VolBlockPath.trim();

 		    //Validate parameters
			if(JtsCon==null && JtsAddress==null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false, null);
				message=" CreateVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server. ";
				throw new JPISException(-6001,message);
			}

			if(PortId<0 || PortId>65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid PortId specified.",false, null);
				message=" CreateVolume_MT : Invalid PortId : "+PortId+"specified";
				throw new JPISException(-6001, message);
			}

			if(cabinetName==null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid cabinet name specified.",false, null);
				message=" CreateVolume_MT : Invalid cabinetName : "+cabinetName+"specified";
				throw new JPISException(-6001,message);
			}

			if(HomeSite <=0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid HomeSite Specified",false, null);
				message=" CreateVolume_MT : Invalid HomeSite : "+HomeSite+"specified";
				throw new JPISException(-6001,message);
			}

			if(VolumeName!=null && VolumeName.length() > 34)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid VolumeName Specified",false, null);
				message=" CreateVolume_MT : Invalid VolumeName : "+VolumeName+"specified";
				throw new JPISException(-6001,message);
			}

			if( VolBlockSize <= 0|| VolBlockSize >= 2048) //VolBlockSize is short
			{
				String error_msg="Volume Block Size is beyond the limits. It should be greater than 0 and less than 2048";
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT",error_msg,false, null);
				message=" CreateVolume_MT : Invalid VolBlockSize : "+VolBlockSize+"specified";
				throw new JPISException(-6001,message);
			}

			if(RepType !='A' && RepType !='L' )
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid ReplicateType Specified",false, null);
				message=" CreateVolume_MT : Invalid RepType : "+RepType+"specified";
				throw new JPISException(-6001,message);
			}

			if(VolEncrFlag !='Y' && VolEncrFlag !='N') 
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid EncryptionFlag Specified",false, null);
				message=" CreateVolume_MT : Invalid EncryptionFlag : "+VolEncrFlag+"specified";
				throw new JPISException(-6001,message);
			}
			if(VolEncrFlag =='Y' && PasswordAlgorithm == null)
			{
				PasswordAlgorithm ="AES";
			}

			if(NewVolumeId == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid Output Parameter For NewVolumeId:NULL specified",false, null);
				message=" CreateVolume_MT :Invalid Output Parameter For NewVolumeId: "+NewVolumeId+"specified";
				throw new JPISException(-6001,message);
			}

 		    //Validate parameters ends

			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode1 = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", JtsExcep.errorMsg,false, null, JtsExcep);
					message=" CreateVolume_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode1, message);
				} 
			}			
			else if(JtsCon==null)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode1 = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", JtsExcep.errorMsg,false, null, JtsExcep);
					message=" CreateVolume_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode1, message);
				} 
			} else
			{
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding );
			}

			//Get the address and port of the home site
			JPDBString  oRemoteSiteAdd=new JPDBString();
			JPDBShort   oRemotePortId=new JPDBShort();
			JPDBInteger oSQLStat     =new JPDBInteger();

			try
			{
				JtsIsrvr.NGOISCheckSite( cabinetName, HomeSite, oRemoteSiteAdd, oRemotePortId, oSQLStat);

				if(oSQLStat.value != 0) //error retrieving home site attributes
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CreateVolume_MT", oSQLStat.errorMsg,false, null);
					message=" CreateVolume_MT : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			} catch (JtsException JtsExcep)
			{
				int JtsCode1 = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", JtsExcep.errorMsg,false, null, JtsExcep);
				message=" CreateVolume_MT : "+JtsExcep.errorMsg;
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode1, message);
			} 

			//No path given: take the first label from the SMS
			if(VolBlockPath == null)
			{
				CSMSRqstr hRemoteSMS=new CSMSRqstr();
				try
				{
					//Connect to remote SMS
					CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS, oRemoteSiteAdd.value,oRemotePortId.value,false,null);

				}catch (JPISException e)
				{
					if(JtsCloseConFlag)
					 JtsIsrvr.NGOCloseConnection();
					throw e;
				}


				JPDBShort  NoOfLabels=new JPDBShort();
				Vector  SMSLabelsList=new Vector<>();

				try
				{
					CPISIOInterface.ISGetSMSLabels (HomeSite, oRemoteSiteAdd.value, oRemotePortId.value, NoOfLabels,	SMSLabelsList);
				}catch (JPISException ISExcep)
				{
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

					throw ISExcep;
				}

				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

				if( NoOfLabels.value ==0 )
				{
					CPISGeneral.ErrorLog_MT(3, -6023, "CreateVolume_MT","No labels found on SMS.",false, null);
					message=" CreateVolume_MT : No labels found on SMS. ";
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(-6023, message);
				}

				// use the first label
				VolBlockPath="SMS:" + ((SMSVolumeInfo) SMSLabelsList.elementAt(0)).label;
			}

				//Check for VolumePath
				else if(VolBlockPath.length()> 35 || VolBlockPath.length() <=4 || !(VolBlockPath.substring(0,4).equalsIgnoreCase("SMS:")))
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid VolBlockPath Specified",false, null);
				message=" CreateVolume_MT : Invalid VolBlockPath Specified ";
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(-6001,message);
			}

			if(VolEncrFlag == 'Y') {
				KeyGenerator kgen = KeyGenerator.getInstance(PasswordAlgorithm);
				int keySize = 128;
				kgen.init(keySize); // 128-bit key
				SecretKey key = kgen.generateKey();
				EncrKey = EncodeImage.encodeImageData(key.getEncoded()).toString();
			}

			//create the volume entry in the database
			oSQLStat     =new JPDBInteger();

			JPDBString HomeAdd= new JPDBString(); 
			JPDBShort  HomePort= new JPDBShort(); 
			JPDBShort   oSMSType = new JPDBShort();

			try
			{
				JtsIsrvr.NGOISCreateVolume(cabinetName, HomeSite, VolumeName, VolBlockSize, VolBlockPath, RepType, NewVolumeId,HomeAdd,HomePort, oSQLStat, oSMSType ,VolEncrFlag,PasswordAlgorithm, EncrKey);

				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CreateVolume_MT", oSQLStat.errorMsg,false, null);
					message=" CreateVolume_MT : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,message);
				}
			} catch (JtsException Excep)
			{
				int JtsCode1 = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", Excep.errorMsg,false, null, Excep);
				message=" CreateVolume_MT : "+Excep.errorMsg;
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode1, message);
			} 

			JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();

			JPDBString	oSiteName =new JPDBString(); 
			JPDBShort	oHomeSite =new JPDBShort(); 
			JPDBString	oVolumeName =new JPDBString(); 
			JPDBShort	oVolBlockSize =new JPDBShort(); 
			JPDBChar	oRepType =new JPDBChar(); 
			JPDBString	oVolBlockPath =new JPDBString();
			JPDBChar	oVolEncrFlag = new JPDBChar();
			JPDBString	oEncrKey = new JPDBString();
			JPDBString	oPasswordAlgorithm = new JPDBString();

			if(VolumeName == null || VolumeName.isEmpty())// no name given: read the assigned
			                           // name back from the database
			{
				try
				{
					JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, NewVolumeId.value, oHomeSite,	oSiteName, oVolumeName, oVolBlockSize,	oRepType,	oVolBlockPath, oSQLStat, oVolEncrFlag, oPasswordAlgorithm, oEncrKey);
					if(oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CreateVolume_MT", oSQLStat.errorMsg,false, null);
						message=" CreateVolume_MT : "+oSQLStat.errorMsg;
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw new JPISException(oSQLStat.value,message);
					}

						VolumeName=oVolumeName.value;

				} catch (JtsException Excep)
				{
					int JtsCode1 = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", Excep.errorMsg,false, null, Excep);
					message=" CreateVolume_MT : "+Excep.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode1, message);
				} 

			}

			
			oBlockRecInfo.m_sHomeSite = HomeSite;
			oBlockRecInfo.m_strDefVolumePath = VolBlockPath;
			oBlockRecInfo.m_strVolumeName = VolumeName;
			oBlockRecInfo.m_sVolBlockSize = VolBlockSize;
			oBlockRecInfo.m_cReplicateType = RepType;
			oBlockRecInfo.m_strVolBlockPath = VolBlockPath;
			String Version ="4.0";

			try
			{
				CPISIOInterface.ISCreateVolume_MT(oBlockRecInfo, NewVolumeId.value,  HomeAdd.value, HomePort.value, Version, cabinetName, oSMSType.value, JtsIsrvr);
			}catch(JPISException ISExcep)
			{
				CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError, "CreateVolume_MT/ISCreateVolume_MT", ISExcep.m_strMsg ,false, null, ISExcep);

				//Failure rollback

				try
				{
					JtsIsrvr.NGOISDeleteVolumeFromDB(cabinetName, NewVolumeId.value, oSQLStat);
					if(oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CreateVolume_MT", oSQLStat.errorMsg,false, null);
						message=" CreateVolume_MT : "+oSQLStat.errorMsg;
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw new JPISException(oSQLStat.value,message);
					}
				} catch (JtsException Excep)
				{
					int JtsCode1 = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", Excep.errorMsg,false, null, Excep);
					message=" CreateVolume_MT : "+Excep.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode1, message);
				} 

				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			}
			//finalise the volume
			try
			{
				JtsIsrvr.NGOISFinaliseVolume(cabinetName, NewVolumeId.value, oSQLStat);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CreateVolume_MT", oSQLStat.errorMsg,false, null);
					message=" CreateVolume_MT : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,message);
				}
			} catch (JtsException Excep)
			{
				int JtsCode1 = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", Excep.errorMsg,false, null, Excep);
				message=" CreateVolume_MT : "+Excep.errorMsg;
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode1, message);
			} 
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			return ;
		}catch(Exception e)
		{
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "CreateVolume_MT/Exception", e.getMessage(),false, null, e);
			message="CreateVolume_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}catch (Error er)
		{
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000 , JtsCode, "CreateVolume_MT/Error", er.getMessage(),false, null, er);
			message="CreateVolume_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode , message);
		}
	}



    public static void LockObject_MT(JtsConnection JtsCon, // Tme Socket Connection To The Server
        String JtsAddress, // Tms Address
        short PortId, // Tms Port
        String CabinetName, // Cabinet Name
        short SiteId, // Site ID
        short VolumeId, // Volume ID
        int VolBlockId, // Volume Block ID
        int UserId, // Image Server User Id
        short ProcId, // Process Id
        JPDBInteger LockBy, // Process Which Locks
        JPDBShort ForProcId, // In Favour Of Process Id
        JPDBInteger oSQLStat) throws JPISException // SQL Status
{
        /* ********************Local Variables*************************** */
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String ISEncoding = CImageServer.ISEncoding;
        String message = null;

        try {

            /* *******Validate the passed parameters ********************** */
            if (JtsCon == null && JtsAddress == null) {
                CPISGeneral
                    .ErrorLog_MT(
                        3,
                        -6001,
                        "LockObject_MT",
                        "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
                        false, null);
                message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }

            if (PortId < 0 || PortId > 65535) {
                CPISGeneral
                    .ErrorLog_MT(
                        3,
                        -6001,
                        "LockObject_MT",
                        "Invalid PortId specified for Transaction Server.",
                        false, null);
                message = "Invalid PortId : " + PortId
                    + " specified for Transaction Server.";
                throw new JPISException(-6001, message);
            }

            if (CabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "LockObject_MT", "Invalid cabinet name specified.", false,
                    null);
                message = "Invalid Cabinet Name : " + CabinetName
                    + " specified.";
                throw new JPISException(-6001, message);
            }

            if (SiteId <= 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "LockObject_MT", "Invalid SiteId specified.", false, null);
                message = "Invalid SiteId : " + SiteId + " specified.";
                throw new JPISException(-6001, message);
            }

            if (VolumeId <= 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "LockObject_MT", "Invalid VolumeId specified.", false, null);
                message = "Invalid VolumeId : " + VolumeId + " specified.";
                throw new JPISException(-6001, message);
            }

            if (VolBlockId < 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "LockObject_MT", "Invalid Volume BlockId specified.", false,
                    null);
                message = "Invalid Volume BlockId : " + VolBlockId
                    + " specified.";
                throw new JPISException(-6001, message);
            }

            if (ProcId < 1 || ProcId > 3) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "LockObject_MT", "Invalid Process Id specified.", false,
                    null);
                message = "Invalid Process Id : " + ProcId + " specified.";
                throw new JPISException(-6001, message);
            }

            if (oSQLStat == null) {
                CPISGeneral
                    .ErrorLog_MT(
                        3,
                        -6001,
                        "LockObject_MT",
                        "Invalid Output Parameter For oSQLStat:NULL specified.",
                        false, null);
                message = "Invalid Output Parameter For oSQLStat : " + oSQLStat
                    + " specified.";
                throw new JPISException(-6001, message);
            }

            if (LockBy == null) {
                CPISGeneral
                    .ErrorLog_MT(
                        3,
                        -6001,
                        "LockObject_MT",
                        "Invalid Output Parameter For LockBy:NULL specified.",
                        false, null);
                message = "Invalid Output Parameter For LockBy : " + LockBy
                    + " specified.";
                throw new JPISException(-6001, message);
            }

            if (ForProcId == null) {
                CPISGeneral
                    .ErrorLog_MT(
                        3,
                        -6001,
                        "LockObject_MT",
                        "Invalid Output Parameter For ForProcId:NULL specified.",
                        false, null);
                message = "Invalid Output Parameter For ForProcId: "
                    + ForProcId + " specified.";
                throw new JPISException(-6001, message);
            }

            /*
             * Check whether JtsCon is null in case of null make a new
             * connection otherwise use the existing one
             */
            if (CImageServer.IsJNDI) {
                try {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr
                        .NGOConnectToServer(CImageServer.ISProviderURL,
                            CImageServer.ISJndiContextFactory,
                            CImageServer.ISLookupBean,
                            CImageServer.ISUrlPackagePrefix,
                            CImageServer.ISPartitionName);
                    JtsCloseConFlag = true;
                } catch (JtsException JtsExcep) {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode,
                        "LockObject_MT", JtsExcep.errorMsg, false, null,
                        JtsExcep);
                    message = JtsExcep.errorMsg;
                    throw new JPISException(JtsCode, message);
                }
            } else {
                if (JtsCon == null) {
                    try {
                        JtsIsrvr = new JtsImgSrvr(ISEncoding);
                        JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                        JtsCloseConFlag = true;
                    } catch (JtsException JtsExcep) {
                        JtsIsrvr = null;
                        int JtsCode = JtsExcep.getErrorCode();
                        CPISGeneral.ErrorLog_MT(5, JtsCode,
                            "LockObject_MT", JtsExcep.errorMsg, false, null,
                            JtsExcep);
                        message = JtsExcep.errorMsg;
                        throw new JPISException(JtsCode, message);
                    }
                } else {
                    JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
                }
            }
            /* TMS Connection Complete */

            /* Make a call to NGOISLockObject of Jts */
            try {
                JtsIsrvr.NGOISLockObject(CabinetName, SiteId, VolumeId,
                    VolBlockId, UserId, ProcId, LockBy, ForProcId, oSQLStat);
                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                        "LockObject_MT/NGOISLockObject", oSQLStat.errorMsg,
                        false, null);
                    message = oSQLStat.errorMsg;
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode,
                    "LockObject_MT/NGOISLockObject", Excep.errorMsg, false,
                    null, Excep);
                message = Excep.errorMsg;
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(JtsCode, message);
            }

            /*
             * Close Connection If Made It Only
             */
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                "LockObject_MT/Exception", e.getMessage(), false, null, e);
            message = "LockObject_MT/Exception : " + e.getMessage();
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "LockObject_MT/Error",
                er.getMessage(), false, null, er);
            message = "LockObject_MT/Error : " + er.getMessage();
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        }

    }

 // Function To Lock An Object Ends Here

    /* ******************** UnLock Object Function Starts Here ********************** */
    public static void UNLockObject_MT(JtsConnection JtsCon, // Tme Socket Connection To The Server
        String JtsAddress, // Tms Address
        short PortId, // Tms Port
        String CabinetName, // Cabinet Name
        short SiteId, // Site ID
        short VolumeId, // Volume ID
        int VolBlockId, // Volume Block ID
        JPDBInteger oSQLStat) throws JPISException // SQL Status
{
        // Local Variables
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String ISEncoding = CImageServer.ISEncoding;
        String message = null;

        try {
            /* *******Validate the passed parameters ********************** */
            if (JtsCon == null && JtsAddress == null) {
                CPISGeneral
                    .ErrorLog_MT(
                        3,
                        -6001,
                        "UNLockObject_MT",
                        "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
                        false, null);
                message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }

            if (PortId < 0 || PortId > 65535) {
                CPISGeneral
                    .ErrorLog_MT(
                        3,
                        -6001,
                        "UNLockObject_MT",
                        "Invalid PortId specified for Transaction Server.",
                        false, null);
                message = "Invalid PortId : " + PortId
                    + " specified for Transaction Server.";
                throw new JPISException(-6001, message);
            }

            if (CabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "UNLockObject_MT", "Invalid cabinet name specified.",
                    false, null);
                message = "Invalid Cabinet Name : " + CabinetName
                    + " specified.";
                throw new JPISException(-6001, message);
            }

            if (SiteId <= 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "UNLockObject_MT", "Invalid SiteId specified.", false, null);
                message = "Invalid SiteId : " + SiteId + " specified.";
                throw new JPISException(-6001, message);
            }

            if (VolumeId <= 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "UNLockObject_MT", "Invalid VolumeId specified.", false,
                    null);
                message = "Invalid VolumeId : " + VolumeId + " specified.";
                throw new JPISException(-6001, message);
            }

            if (VolBlockId < 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "UNLockObject_MT", "Invalid Volume BlockId specified.",
                    false, null);
                message = "Invalid Volume BlockId : " + VolBlockId
                    + " specified.";
                throw new JPISException(-6001, message);
            }

            if (oSQLStat == null) {
                CPISGeneral
                    .ErrorLog_MT(
                        3,
                        -6001,
                        "UNLockObject_MT",
                        "Invalid Output Parameter For oSQLStat:NULL specified.",
                        false, null);
                message = "Invalid Output Parameter For oSQLStat : " + oSQLStat
                    + " specified.";
                throw new JPISException(-6001, message);
            }

            /*
             * Check whether JtsCon is null In Case Of Null Make A New
             * Connection Otherwise Use The Existing One
             */
            if (CImageServer.IsJNDI) {
                try {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr
                        .NGOConnectToServer(CImageServer.ISProviderURL,
                            CImageServer.ISJndiContextFactory,
                            CImageServer.ISLookupBean,
                            CImageServer.ISUrlPackagePrefix,
                            CImageServer.ISPartitionName);
                    JtsCloseConFlag = true;
                } catch (JtsException JtsExcep) {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode,
                        "UNLockObject_MT", JtsExcep.errorMsg, false, null,
                        JtsExcep);
                    message = JtsExcep.errorMsg;
                    throw new JPISException(JtsCode, message);
                }
            } else {
                if (JtsCon == null) {
                    try {
                        JtsIsrvr = new JtsImgSrvr(ISEncoding);
                        JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                        JtsCloseConFlag = true;
                    } catch (JtsException JtsExcep) {
                        JtsIsrvr = null;
                        int JtsCode = JtsExcep.getErrorCode();
                        CPISGeneral.ErrorLog_MT(5, JtsCode,
                            "UNLockObject_MT", JtsExcep.errorMsg, false, null,
                            JtsExcep);
                        message = JtsExcep.errorMsg;
                        throw new JPISException(JtsCode, message);
                    }
                } else {
                    JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
                }
            }
            /* TMS Connection Complete */

            // Make a call to NGOISUNLockObject of Jts
            try {
                JtsIsrvr.NGOISUNLockObject(CabinetName, SiteId, VolumeId,
                    VolBlockId, oSQLStat);
                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                        "UNLockObject_MT/NGOISUNLockObject",
                        oSQLStat.errorMsg, false, null);
                    message = oSQLStat.errorMsg;
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode,
                    "UNLockObject_MT/NGOISUNLockObject", Excep.errorMsg, false,
                    null, Excep);
                message = Excep.errorMsg;
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(JtsCode, message);
            }
            /* Close Connection If Made It Only */
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                "UNLockObject_MT/Exception", e.getMessage(), false, null, e);
            message = "UNLockObject_MT/Exception : " + e.getMessage();
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "UNLockObject_MT/Error",
                er.getMessage(), false, null, er);
            message = "UNLockObject_MT/Error : " + er.getMessage();
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        }

    }

 // Function To UnLock An Object Ends Here

    /* ************ UNLockObject_MT Function Starts Here ****************** */
    public static void UNLockObject_MT(JtsConnection JtsCon, // Tme Socket Connection To The Server
        String JtsAddress, // Tms Address
        short PortId, // Tms Port
        String CabinetName, // Cabinet Name
        short SiteId, // Site ID
        short VolumeId, // Volume ID
        short VolBlockId, // Volume Block ID
        short ReplicaSiteId, JPDBInteger oSQLStat) throws JPISException // SQL Status
{
        // Local Variables
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String ISEncoding = CImageServer.ISEncoding;
        String message = null;

        try {
            /* *******Validate the passed parameters ********************** */
            if (JtsCon == null && JtsAddress == null) {
                CPISGeneral
                    .ErrorLog_MT(
                        3,
                        -6001,
                        "UNLockObject_MT",
                        "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
                        false, null);
                message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }

            if (PortId < 0 || PortId > 65535) {
                CPISGeneral
                    .ErrorLog_MT(
                        3,
                        -6001,
                        "UNLockObject_MT",
                        "Invalid PortId specified for Transaction Server.",
                        false, null);
                message = "Invalid PortId : " + PortId
                    + " specified for Transaction Server.";
                throw new JPISException(-6001, message);
            }

            if (CabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "UNLockObject_MT", "Invalid cabinet name specified.",
                    false, null);
                message = "Invalid Cabinet Name : " + CabinetName
                    + " specified.";
                throw new JPISException(-6001, message);
            }

            if (SiteId <= 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "UNLockObject_MT", "Invalid SiteId specified.", false, null);
                message = "Invalid SiteId : " + SiteId + " specified.";
                throw new JPISException(-6001, message);
            }

            if (VolumeId <= 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "UNLockObject_MT", "Invalid VolumeId specified.", false,
                    null);
                message = "Invalid VolumeId : " + VolumeId + " specified.";
                throw new JPISException(-6001, message);
            }
            if (VolBlockId < 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                    "UNLockObject_MT", "Invalid Volume BlockId specified.",
                    false, null);
                message = "Invalid Volume BlockId : " + VolBlockId
                    + " specified.";
                throw new JPISException(-6001, message);
            }

            if (oSQLStat == null) {
                CPISGeneral
                    .ErrorLog_MT(
                        3,
                        -6001,
                        "UNLockObject_MT",
                        "Invalid Output Parameter For oSQLStat:NULL specified.",
                        false, null);
                message = "Invalid Output Parameter For oSQLStat : " + oSQLStat
                    + " specified.";
                throw new JPISException(-6001, message);
            }

            /*
             * Check whether JtsCon is null In Case Of Null Make A New
             * Connection Otherwise Use The Existing One
             */
            if (CImageServer.IsJNDI) {
                try {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr
                        .NGOConnectToServer(CImageServer.ISProviderURL,
                            CImageServer.ISJndiContextFactory,
                            CImageServer.ISLookupBean,
                            CImageServer.ISUrlPackagePrefix,
                            CImageServer.ISPartitionName);
                    JtsCloseConFlag = true;
                } catch (JtsException JtsExcep) {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode,
                        "UNLockObject_MT", JtsExcep.errorMsg, false, null,
                        JtsExcep);
                    message = JtsExcep.errorMsg;
                    throw new JPISException(JtsCode, message);
                }
            } else {
                if (JtsCon == null) {
                    try {
                        JtsIsrvr = new JtsImgSrvr(ISEncoding);
                        JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                        JtsCloseConFlag = true;
                    } catch (JtsException JtsExcep) {
                        JtsIsrvr = null;
                        int JtsCode = JtsExcep.getErrorCode();
                        CPISGeneral.ErrorLog_MT(5, JtsCode,
                            "UNLockObject_MT", JtsExcep.errorMsg, false, null,
                            JtsExcep);
                        message = JtsExcep.errorMsg;
                        throw new JPISException(JtsCode, message);
                    }
                } else {
                    JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
                }
            }
            /* TMS Connection Complete */

            /* Make a call to NGOISUNLockObject of Jts */
            try {
                JtsIsrvr.NGOISUNLockObject(CabinetName, SiteId, VolumeId,
                    VolBlockId, ReplicaSiteId, oSQLStat);
                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                        "UNLockObject_MT/NGOISUNLockObject",
                        oSQLStat.errorMsg, false, null);
                    message = oSQLStat.errorMsg;
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode,
                    "UNLockObject_MT/NGOISUNLockObject", Excep.errorMsg, false,
                    null, Excep);
                message = Excep.errorMsg;
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(JtsCode, message);
            }
            /* Close Connection If Made It Only */
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                "UNLockObject_MT/Exception", e.getMessage(), false, null, e);
            message = "UNLockObject_MT/Exception : " + e.getMessage();
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "UNLockObject_MT/Error",
                er.getMessage(), false, null, er);
            message = "UNLockObject_MT/Error : " + er.getMessage();
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        }

    }


	/**
	* This modules is used to intimate to JPIS about the creation of a 
	* replica for a particular volume.
	*/	
	public static void AddSiteForVolReplication_MT(JtsConnection JtsCon, String JtsAddress, 
		short PortId, String cabinetName, short VolumeId, short ReplicaSite, String ReplicaPath) 
		throws JPISException
	{
		JtsImgSrvr 		JtsIsrvr 		= null;
		boolean			JtsCloseConFlag = false;
		String			message 		= null;
		String 			ISEncoding 		= CImageServer.ISEncoding;
		
		try
		{
			// PASS 1 : Check the Incoming Parameters
			if (JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message="AddSiteForVolReplication_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			} 
			
			if ( PortId < 0 || PortId > 0xFFFF )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid PortId specified for Transaction Server.",false,null);
				message="AddSiteForVolReplication_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			
			if (cabinetName ==  null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid cabinet name specified.",false,null);
				message="AddSiteForVolReplication_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);	
			}
							
			if (VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid VolumeId specified.",false,null);
				message="AddSiteForVolReplication_MT : Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001,message);	
			}
			
			if (ReplicaSite <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid ReplicaSite specified.",false,null);
				message="AddSiteForVolReplication_MT : Invalid ReplicaSite : "+ReplicaSite+" specified.";
				throw new JPISException(-6001,message);	
			}
			
			if (ReplicaPath == null || ReplicaPath.length() > 35 || ReplicaPath.length() <= 4 
				|| ReplicaPath.substring(0,4).equalsIgnoreCase("SMS:") == false)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid ReplicaPath specified.",false,null);
				message="AddSiteForVolReplication_MT : Invalid ReplicaPath : "+ReplicaPath+" specified.";
				throw new JPISException(-6001,message);	
			} 			
			
			// PASS 2 : Create a valid JtsImgSrvr instance 
			if (CImageServer.IsJNDI == true) 
			{
				// Connect to the ImageServer using JNDI lookup
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(	CImageServer.ISProviderURL, 
													CImageServer.ISJndiContextFactory, 
													CImageServer.ISLookupBean,
													CImageServer.ISUrlPackagePrefix, 
													CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{	
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"AddSiteForVolReplication_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "AddSiteForVolReplication_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}						
			}else 
			{
				if (JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						JtsCloseConFlag = true;
					}catch(JtsException JtsExcep)
					{	
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5,JtsCode,"AddSiteForVolReplication_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);	
						message="AddSiteForVolReplication_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}	
				}else
				{	
					JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
				}
			}
	
			// PASS 3 : Pass the Transaction to the Java Transaction Server
			JPDBInteger		oSQLStat = new JPDBInteger();

			try	
			{
				JtsIsrvr.NGOISAddSiteForVolReplication( cabinetName, VolumeId, ReplicaSite, 
														ReplicaPath, oSQLStat);
				
				if ( oSQLStat.value != 0 ) 
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddSiteForVolReplication_MT/NGOISAddSiteForVolReplication",oSQLStat.errorMsg,false,null);
					message="AddSiteForVolReplication_MT/NGOISAddSiteForVolReplication : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			}catch(JtsException Excep)
			{	
				int JtsCode = Excep.getErrorCode();
				message = "AddSiteForVolReplication_MT/NGOISAddSiteForVolReplication : "+Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5,JtsCode,"AddSiteForVolReplication_MT/NGOISAddSiteForVolReplication",message,false,null,Excep);	
				if(JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}
		
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
	    }catch(Exception e)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"AddSiteForVolReplication_MT/Exception",e.getMessage(),false,null,e);	
			message = "AddSiteForVolReplication_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}catch(Error er)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"AddSiteForVolReplication_MT/Error",er.getMessage(),false,null,er);	
			message = "AddSiteForVolReplication_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
	}


	
		/**
	* This modules is used to intimate to JPIS about the removal of a 
	* replica site for a particular volume.
	*/	
	public static void DeleteSiteForVolReplication_MT(JtsConnection JtsCon, String JtsAddress, 
		short PortId, String cabinetName, short VolumeId, short ReplicaSite) 
		throws JPISException
	{
		JtsImgSrvr 		JtsIsrvr 		= null;
		boolean			JtsCloseConFlag = false;
		String			message 		= null;
		String 			ISEncoding 		= CImageServer.ISEncoding;
		
		try
		{
			// PASS 1 : Check the Incoming Parameters
			if (JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteSiteForVolReplication_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message="DeleteSiteForVolReplication_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			} 
			
			if ( PortId < 0 || PortId > 0xFFFF )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteSiteForVolReplication_MT","Invalid PortId specified for Transaction Server.",false,null);
				message="DeleteSiteForVolReplication_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			
			if (cabinetName ==  null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteSiteForVolReplication_MT","Invalid cabinet name specified.",false,null);
				message="DeleteSiteForVolReplication_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);	
			}
							
			if (VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteSiteForVolReplication_MT","Invalid VolumeId specified.",false,null);
				message="DeleteSiteForVolReplication_MT : Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001,message);	
			}
			
			if (ReplicaSite <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteSiteForVolReplication_MT","Invalid ReplicaSite specified.",false,null);
				message="DeleteSiteForVolReplication_MT : Invalid ReplicaSite : "+ReplicaSite+" specified.";
				throw new JPISException(-6001,message);	
			}
						
			// PASS 2 : Create a valid JtsImgSrvr instance 
			if (CImageServer.IsJNDI == true) 
			{
				// Connect to the ImageServer using JNDI lookup
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(	CImageServer.ISProviderURL, 
													CImageServer.ISJndiContextFactory, 
													CImageServer.ISLookupBean,
													CImageServer.ISUrlPackagePrefix, 
													CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{	
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteSiteForVolReplication_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "DeleteSiteForVolReplication_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}						
			}else 
			{
				if (JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						JtsCloseConFlag = true;
					}catch(JtsException JtsExcep)
					{	
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteSiteForVolReplication_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);	
						message="DeleteSiteForVolReplication_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}	
				}else
				{	
					JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
				}
			}
	
			// PASS 3 : Pass the Transaction to the Java Transaction Server
			JPDBInteger		oSQLStat = new JPDBInteger();

			try	
			{
				JtsIsrvr.NGOISDeleteSiteForVolReplication( cabinetName, VolumeId, ReplicaSite, oSQLStat);
				
				if ( oSQLStat.value != 0 ) 
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"DeleteSiteForVolReplication_MT/NGOISDeleteSiteForVolReplication",oSQLStat.errorMsg,false,null);
					message="DeleteSiteForVolReplication_MT/NGOISDeleteSiteForVolReplication : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			}catch(JtsException Excep)
			{	
				int JtsCode = Excep.getErrorCode();
				message = "DeleteSiteForVolReplication_MT/NGOISDeleteSiteForVolReplication : "+Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteSiteForVolReplication_MT/NGOISDeleteSiteForVolReplication",message,false,null,Excep);	
				if(JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}
		
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
	    }catch(Exception e)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteSiteForVolReplication_MT/Exception",e.getMessage(),false,null,e);	
			message = "DeleteSiteForVolReplication_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}catch(Error er)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteSiteForVolReplication_MT/Error",er.getMessage(),false,null,er);	
			message = "DeleteSiteForVolReplication_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
	}



/**
 * Routine to rename volume. Arguments passed to this routine are the
 * connection, cabinet name, volume Id and new volume name. It first calls the
 * SQL routine to change the VolumeName in the database. Then it calls the
 * Client I/O implementation to change it at the Storage site. If any error
 * occurs during the I/O operation, it calls the SQL routine again to change
 * the Volume name back to the old value.
 * @param JtsCon Transaction server connection
 * @param JtsAddress Transaction server address
 * @param PortId Transaction server port
 * @param cabinetName Name of the cabinet
 * @param VolumeId Volume number
 * @param NewVolumeName New volume Name
*/
	public static void RenameVolume_MT (JtsConnection JtsCon,
	  String JtsAddress, short PortId, String cabinetName, short VolumeId,
	  String NewVolumeName) throws JPISException {
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
		
		String ISEncoding = CImageServer.ISEncoding;
	try {

		// check for components
		if (JtsCon == null && JtsAddress == null){
	  message = "RenameVolume_MT : Invalid Socket Handle or"
	  		+" Connection parameters to connect to Transaction Server.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"RenameVolume_MT", "Invalid Socket Handle or"
				+ " Connection parameters to connect to Transaction Server.",
				false, null);
			throw new JPISException(-6001, message);
		}

		if (PortId < 0 || PortId > 65535){
			message = "RenameVolume_MT: Invalid PortId : "+PortId
	  + " specified for Transaction Server.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"RenameVolume_MT", "Invalid PortId specified for"
				 + " Transaction Server.", false, null);

			throw new JPISException(-6001, message);
		}

		if (cabinetName == null) {
			message = "RenameVolume_MT : Invalid Cabinet Name : "
			 + cabinetName + " specified.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"RenameVolume_MT", "Invalid cabinet name specified.",
						     false, null);

			throw new JPISException(-6001, message);
		}

		if (VolumeId <= 0) {

			message = "RenameVolume_MT : Invalid VolumeId : "+VolumeId
	  + " specified.";
			CPISGeneral.ErrorLog_MT(3, -6001,
				"RenameVolume_MT", "Invalid VolumeId specified.",
				false, null);

			throw new JPISException(-6001, message);
		}

		if (NewVolumeName == null
		 || NewVolumeName.length() > 34) {

			message = "RenameVolume_MT: Invalid VolumeName : "+NewVolumeName
	  + " specified.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"RenameVolume_MT", "Invalid VolumeName specified.",
				false, null);

			throw new JPISException(-6001, message);
		}
		if(CImageServer.IsJNDI){
			// Connect to server
			try {
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
				JtsCloseConFlag = true;
			 } catch(JtsException JtsExcep) {
				// Connection failed.
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();

				CPISGeneral.ErrorLog_MT(5, JtsCode,
					"RenameVolume_MT/NGOConnectToServer",
					JtsExcep.errorMsg, false, null, JtsExcep);

				message = "RenameVolume_MT/NGOConnectToServer : "
					+ JtsExcep.errorMsg;

				throw new JPISException(JtsCode, message);
			}

		}

		else if (JtsCon == null) {
			// Connect to server
			try {
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
				JtsCloseConFlag = true;
			 } catch(JtsException JtsExcep) {
				// Connection failed.
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode,
								"RenameVolume_MT/NGOConnectToServer",
								JtsExcep.errorMsg, false, null, JtsExcep);
				message = "RenameVolume_MT/NGOConnectToServer : "
					+ JtsExcep.errorMsg;

					throw new JPISException(JtsCode, message);
				}
			} else JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);

			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBShort HomeSite = new JPDBShort();
			JPDBString VolumeName = new JPDBString();
			JPDBString HomeSiteAdd = new JPDBString();
			JPDBShort HomePort = new JPDBShort();
			JPDBInteger CurrVolBlock = new JPDBInteger();
			JPDBString CurrVolBlockPath = new JPDBString();
			JPDBShort oSMSType = new JPDBShort();

			// Update SQL data
			try {

				JtsIsrvr.NGOISRenameVolume(cabinetName,
						VolumeId, NewVolumeName, CurrVolBlock,CurrVolBlockPath,
						VolumeName, HomeSite,HomeSiteAdd,HomePort,oSQLStat,oSMSType);			

				// check for SQL errors
				if (oSQLStat.value != 0) {
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
					"RenameVolume_MT/NGOISRenameVolume",
					oSQLStat.errorMsg, false, null);
					message = "RenameVolume_MT/NGOISRenameVolume: " 
						+ oSQLStat.errorMsg;
					if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
		
					throw new JPISException(oSQLStat.value, message);
				}
		
			} catch(JtsException Excep) {	
	  			int JtsCode = Excep.getErrorCode();
	  			message = "RenameVolume_MT/NGOISRenameVolume : "+Excep.errorMsg;
	  			CPISGeneral.ErrorLog_MT(5, JtsCode, 
			          "RenameVolume_MT/NGOISRenameVolume", message, false, null,Excep);

	  			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
	  			throw new JPISException(JtsCode, message);				
			}				
		
			// Try to connect to Remote SMS
			CSMSRqstr handleToSMS = null;	
			String Version = "4.0";
		
			if(oSMSType.value == 1){
				try {
					handleToSMS = new CSMSRqstr();			  
					CPISIOInterface.ISConnectToRemoteSMS_MT(
						handleToSMS, HomeSiteAdd.value, HomePort.value, false, null);
				} catch(JPISException e){
					if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
					throw e; 
				}//catch
			}//if

			// Update Media data
			try {
				CPISIOInterface.ISRenameVolume_MT(VolumeId, CurrVolBlock.value,
				  HomeSite.value,CurrVolBlockPath.value,HomeSiteAdd.value,
					HomePort.value,NewVolumeName, handleToSMS, 
					Version, cabinetName, oSMSType.value, JtsIsrvr);
				}
				catch(JPISException ISExcep) {

		  			try {
					JtsIsrvr.NGOISRenameVolume(cabinetName,
						VolumeId, VolumeName.value, CurrVolBlock, CurrVolBlockPath,
						VolumeName, HomeSite,HomeSiteAdd,HomePort,oSQLStat);

					if (oSQLStat.value != 0) {
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
							"RenameVolume_MT-> SQLRenameVolume failed after IO"+
							"->Again change the VolumeName/NGOISRenameVolume",
							oSQLStat.errorMsg, false, null);
						message = "RenameVolume_MT-> SQLRenameVolume failed"+
						  " after IO->Again change the VolumeName"+
						  "/NGOISRenameVolume : " + oSQLStat.errorMsg;
						if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
						if (handleToSMS != null)
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
								handleToSMS, false, null); 
						throw new JPISException(oSQLStat.value, message);
					}//if
					
					}catch(JtsException Excep) {	
		  				int JtsCode = Excep.getErrorCode();
		  				message = "RenameVolume_MT/NGOISRenameVolume : "
		  				  +Excep.errorMsg;

		  				CPISGeneral.ErrorLog_MT(5, JtsCode, 
				          "RenameVolume_MT-> SQLRenameVolume status after IO"+
				          "->Again change the VolumeName to the old one"+
				          "/NGOISRenameVolume ", message, false, null, Excep);

			  			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
						if (handleToSMS != null)
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
								handleToSMS, false, null); 

						throw new JPISException(JtsCode, message);				

		  			}//catch 
			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			if (handleToSMS != null) 
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
					handleToSMS, false ,null); 
			throw ISExcep;		
			}//catch ISExcep	

	if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
	if (handleToSMS != null) CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
		handleToSMS, false, null); 
	return;

	} catch(Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
			"RenameVolume_MT/Exception", 
			e.getMessage(), false, null, e);
		message = "RenameVolume_MT/Exception : " + e.getMessage();
		if( JtsCloseConFlag ) JtsIsrvr.NGOCloseConnection();
		throw new JPISException(JtsCode, message);
	} catch(Error  er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
			"RenameVolume_MT/Error", 
			er.getMessage(), false, null, er);
		message = "RenameVolume_MT/Error : " + er.getMessage();
		if( JtsCloseConFlag )JtsIsrvr.NGOCloseConnection();
		throw new JPISException(JtsCode, message);
	}
}



	/**
	 * Change the Volume Block Size. Arguments passed to this routine are the
	 * connection, cabinetName, VolumeId and new block size. It first updates
	 * the block size in the database, then at the Storage site; if the I/O
	 * step fails, the old block size is written back to the database.
	 * @param JtsCon Transaction server connection
	 * @param JtsAddress Transaction server address
	 * @param PortId Transaction server port
	 * @param cabinetName Name of the cabinet
	 * @param VolumeId Volume number
	 * @param NewVolBlockSize New Block Size of the volume
	 */
	public static void ChangeVolBlockSize_MT 
	  (JtsConnection JtsCon, String JtsAddress, short PortId, 
	  String cabinetName, short VolumeId, short NewVolBlockSize) 
	  throws JPISException {
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
		String ISEncoding = CImageServer.ISEncoding;	
		CSMSRqstr handleToSMS = null;

	try {

		// check for components
		if (JtsCon == null && JtsAddress == null){
			message = "ChangeVolBlockSize_MT : Invalid Socket Handle or"
			 + " Connection parameters to connect to Transaction Server.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"ChangeVolBlockSize_MT", "Invalid Socket Handle or"
				+ " Connection parameters to connect to Transaction Server.",
				false, null);

			throw new JPISException(-6001, message);
		}

		if (PortId < 0  || PortId > 65535){

			message = "ChangeVolBlockSize_MT: Invalid PortId : "+PortId
			  + " specified for Transaction Server.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"ChangeVolBlockSize_MT", "Invalid PortId specified for"
				 + " Transaction Server.", false, null);

			throw new JPISException(-6001, message);
		}

		if (cabinetName == null) {
			message = "ChangeVolBlockSize_MT : Invalid Cabinet Name : "
			  + cabinetName + " specified.";
			CPISGeneral.ErrorLog_MT(3, -6001,
				"ChangeVolBlockSize_MT", "Invalid cabinet name specified.",
				false, null);

			throw new JPISException(-6001, message);
		}

		if (VolumeId <= 0) {
			message = "ChangeVolBlockSize_MT : Invalid VolumeId : "+VolumeId
	  + " specified.";
			CPISGeneral.ErrorLog_MT(3, -6001,
				"ChangeVolBlockSize_MT", "Invalid VolumeId specified.", 
				false, null);
			throw new JPISException(-6001, message);
		}

		if (NewVolBlockSize <= 0 || NewVolBlockSize >= 2048){
			message = "ChangeVolBlockSize_MT : Invalid Volume Block Size : "
			  + NewVolBlockSize + " specified.";
			CPISGeneral.ErrorLog_MT(3, -6001,
				"ChangeVolBlockSize_MT", "Volume Block Size is beyond"
				+" the limits. It should be greater than 0 and less than"
				+ " : "+NewVolBlockSize+" specified.", false, null);
			throw new JPISException(-6001, message);		
		}

		if(CImageServer.IsJNDI){
			// Connect to server
			try {
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
				JtsCloseConFlag = true;
			 } catch(JtsException JtsExcep) {
				// Connection failed.
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();

				CPISGeneral.ErrorLog_MT(5, JtsCode,
					"ChangeVolBlockSize_MT/NGOConnectToServer",
					JtsExcep.errorMsg, false, null, JtsExcep);

				message = "ChangeVolBlockSize_MT/NGOConnectToServer : "
					+ JtsExcep.errorMsg;

				throw new JPISException(JtsCode, message);
			}

		}

		else if (JtsCon == null) {
			// Connect to server
			try {
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
				JtsCloseConFlag = true;
			 } catch(JtsException JtsExcep) {
				// Connection failed.
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode,
								"ChangeVolBlockSize_MT/NGOConnectToServer",
								JtsExcep.errorMsg, false, null, JtsExcep);
				message = "ChangeVolBlockSize_MT/NGOConnectToServer : "
					+ JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);

			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBShort HomeSite = new JPDBShort();
			JPDBShort VolBlockSize = new JPDBShort();
			JPDBString HomeSiteAdd = new JPDBString();
			JPDBShort HomePort = new JPDBShort();
			JPDBString CurrVolBlockPath = new JPDBString();
			JPDBInteger CurrVolBlock = new JPDBInteger();
			JPDBShort oSMSType = new JPDBShort();
	
			// update the VolBlock in the SQL server
			try {

				JtsIsrvr.NGOISChangeVolBlockSize(cabinetName,
						VolumeId,NewVolBlockSize,
						1,CurrVolBlock,CurrVolBlockPath,VolBlockSize,HomeSite,
						HomeSiteAdd,HomePort,oSQLStat,oSMSType);			
		
				// check for SQL errors
				if (oSQLStat.value != 0) {
	  				CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
	  				"ChangeVolBlockSize_MT/NGOISChangeVolBlockSize",
	  				oSQLStat.errorMsg, false, null);
	  				message = "ChangeVolBlockSize_MT/NGOISChangeVolBlockSize: " 
		  				  + oSQLStat.errorMsg;

	  				if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
	  				throw new JPISException(oSQLStat.value, message);
						}

				} catch(JtsException Excep) {	
	  			int JtsCode = Excep.getErrorCode();
	  			message = "ChangeVolBlockSize_MT/NGOISChangeVolBlockSize: "
	  			+Excep.errorMsg;

	  			CPISGeneral.ErrorLog_MT(5, JtsCode, 
					"ChangeVolBlockSize_MT/NGOISChangeVolBlockSize", 
					message, false, null, Excep);

	  			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
	  			throw new JPISException(JtsCode, message);				
				}			
		
			// Try to connect to Remote SMS
			String Version = "4.0";
			if(oSMSType.value == 1){
				try {
					handleToSMS = new CSMSRqstr();			  
					CPISIOInterface.ISConnectToRemoteSMS_MT(handleToSMS,
						HomeSiteAdd.value, HomePort.value, false, null);
				} catch(JPISException e){
					if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
		
					throw e; 
				}
			}

			// Update Volume in Media
			try {
				CPISIOInterface.ISChangeVolBlockSize_MT(VolumeId, 
					CurrVolBlock.value, HomeSite.value,CurrVolBlockPath.value, 
					HomeSiteAdd.value,HomePort.value,NewVolBlockSize, 
				  	handleToSMS, Version, cabinetName, oSMSType.value, JtsIsrvr);
			}
			catch(JPISException ISExcep) {
  			try {
				JtsIsrvr.NGOISChangeVolBlockSize(cabinetName,
						VolumeId,VolBlockSize.value,
						0,CurrVolBlock,CurrVolBlockPath,VolBlockSize,HomeSite,
						HomeSiteAdd,HomePort,oSQLStat);

				if (oSQLStat.value != 0) {
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
						"ChangeVolBlockSize_MT->"+
						" SQLChangeVolBlockSize failed after IO->"+
						"Again change the VolBlock"+
								"Size/NGOISChangeVolBlockSize",
						oSQLStat.errorMsg, false, null);
					message = "ChangeVolBlockSize_MT->"+
						" SQLChangeVolBlockSize failed after IO->"+
						"Again change the VolBlock"+
								"Size/NGOISChangeVolBlockSize: " 
								+ oSQLStat.errorMsg;
					if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
					if (handleToSMS != null)
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
							handleToSMS, false, null); 
					throw new JPISException(oSQLStat.value, message);
				}//if
			}//try
			catch(JtsException Excep) {	
		  		int JtsCode = Excep.getErrorCode();
		  		message = "ChangeVolBlockSize_MT/NGOISChangeVolBlockSize : "
		  			+Excep.errorMsg;
		  		CPISGeneral.ErrorLog_MT(5, JtsCode, 
					"ChangeVolBlockSize_MT-> SQLChangeVolBlockSize "
				+"status after IO->Again change the VolumeName to"
				+" the old one/NGOISChangeVolBlockSize ", message, 
         			false, null, Excep);

		  		if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
				if (handleToSMS != null)
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
						handleToSMS, false, null); 
		  		throw new JPISException(JtsCode, message);				
			}
			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			if (handleToSMS != null)
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
					handleToSMS, false, null); 
			throw ISExcep;
	}//catch
		if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
		if (handleToSMS != null)
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
				handleToSMS, false, null); 
		return;

	} catch(Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
			"ChangeVolBlockSize_MT/Exception", 
			e.getMessage(), false, null,e);
		message = "ChangeVolBlockSize_MT/Exception : " + e.getMessage();
		if( JtsCloseConFlag )JtsIsrvr.NGOCloseConnection();
		throw new JPISException(JtsCode, message);
	} catch(Error  er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
			"ChangeVolBlockSize_MT/Error", 
			er.getMessage(), false, null, er);
		message = "ChangeVolBlockSize_MT/Error : " + er.getMessage();
		if( JtsCloseConFlag )JtsIsrvr.NGOCloseConnection();
		throw new JPISException(JtsCode, message);
	}
}



	public static void ChangeReplicateType_MT( JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, char NewReplicateType )
				throws JPISException
	{
		JtsImgSrvr					JtsIsrvr		= null;
		boolean						JtsCloseConFlag		= false;
		String						message			= null;
		CSMSRqstr					handleToSMS		= null;
		String 						ISEncoding 	 	 	= CImageServer.ISEncoding;


		try 
		{  
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "ChangeReplicateType_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null );
				message = "ChangeReplicateType_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server."; 
				throw new JPISException( -6001, message );
			}

			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "ChangeReplicateType_MT", "Invalid PortId specified for Transaction Server.", false, null );
				message = "ChangeReplicateType_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if( cabinetName == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "ChangeReplicateType_MT", "Invalid cabinet name specified.", false, null );
				message = "ChangeReplicateType_MT : Invalid Cabinet Name : "+cabinetName+" specified."; 
				throw new JPISException( -6001, message );
			}
			if( VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "ChangeReplicateType_MT", "Invalid VolumeId specified.", false, null );
				message = "ChangeReplicateType_MT : Invalid VolumeId : "+VolumeId+" specified."; 
				throw new JPISException( -6001, message );
			}
			if( NewReplicateType != 'A' && NewReplicateType != 'L' )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "ChangeReplicateType_MT", "Invalid ReplicateType specified.", false, null );
				message = "ChangeReplicateType_MT : Invalid ReplicateType : "+NewReplicateType+" specified."; 
				throw new JPISException( -6001, message );
			}

			if( CImageServer.IsJNDI )
			{
				try {
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,
					     CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag		= true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "ChangeReplicateType_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "ChangeReplicateType_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else if( JtsCon == null )
			{
				try {
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer( JtsAddress, PortId, 0 );
					JtsCloseConFlag		= true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "ChangeReplicateType_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "ChangeReplicateType_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else 
				JtsIsrvr = new JtsImgSrvr( JtsCon,ISEncoding );

			JPDBInteger 	oSQLStat 		= new JPDBInteger();
			JPDBShort	HomeSite		= new JPDBShort();
			JPDBChar	ReplicateType		= new JPDBChar(); 
			JPDBString	HomeSiteAdd		= new JPDBString();
			JPDBShort	HomePort		= new JPDBShort();
			JPDBString	CurrVolBlockPath	= new JPDBString();
			JPDBInteger	CurrVolBlock		= new JPDBInteger();
			JPDBShort	oSMSType		= new JPDBShort();

			try	
			{
				JtsIsrvr.NGOISChangeReplicateType(	
										cabinetName,
										VolumeId,
										NewReplicateType,
				 							CurrVolBlock,
				 							CurrVolBlockPath,
				 							ReplicateType,
				 							HomeSite,
				 							HomeSiteAdd,
				 							HomePort,
				 							oSQLStat,
											oSMSType );
				if( oSQLStat.value	!=	0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "ChangeReplicateType_MT/NGOISChangeReplicateType", oSQLStat.errorMsg, false, null );
					message = "ChangeReplicateType_MT/NGOISChangeReplicateType: "+oSQLStat.errorMsg;
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection( );
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode =  Excep.getErrorCode();
				message = "ChangeReplicateType_MT/NGOISChangeReplicateType: "+Excep.errorMsg;
 				CPISGeneral.ErrorLog_MT( 5, JtsCode, "ChangeReplicateType_MT/NGOISChangeReplicateType", message, false, null, Excep );
				if( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection( );
				throw new JPISException( JtsCode, message );
			}
			
			String		Version		= "4.0";
			if( oSMSType.value == (short)1 )
			{
				try
				{
					handleToSMS = new CSMSRqstr( );
					CPISIOInterface.ISConnectToRemoteSMS_MT( handleToSMS, HomeSiteAdd.value, HomePort.value, false, null );
				}
				catch( JPISException e )
				{
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection( );
					throw e;
				}
			}
			try	
			{

				CPISIOInterface.ISChangeReplicateType_MT(	VolumeId,
				                                                	CurrVolBlock.value,
				                                                	HomeSite.value,
				                                                	CurrVolBlockPath.value,
				                                                	HomeSiteAdd.value,
				                                                	HomePort.value,
										      	NewReplicateType,
										      	handleToSMS,
															Version,
																cabinetName, oSMSType.value, JtsIsrvr );
			}
			catch( JPISException ISExcep )
			{
				// IO failed: restore the previous replicate type
				try
				{
				    JtsIsrvr.NGOISChangeReplicateType( cabinetName, VolumeId, ReplicateType.value, CurrVolBlock, CurrVolBlockPath, ReplicateType, HomeSite, HomeSiteAdd, HomePort,
				 																				oSQLStat );
				    if( oSQLStat.value	!=	0 )
					{
						CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "ChangeReplicateType_MT-> SQLChangeReplicateType failed after IO->Again change the VolBlockSize/NGOISChangeReplicateType", oSQLStat.errorMsg, false, null );
						message = "ChangeReplicateType_MT-> SQLChangeReplicateType failed after IO->Again change the VolBlockSize/NGOISChangeReplicateType: "+oSQLStat.errorMsg;
						if( JtsCloseConFlag == true )
						{
							JtsIsrvr.NGOCloseConnection( );
						}
						if( handleToSMS != null ) 
						{
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );
						}
						throw new JPISException( oSQLStat.value, message );
					}
				}
				catch(JtsException Excep)
				{
					int JtsCode =  Excep.getErrorCode();
					message = "ChangeReplicateType_MT/NGOISChangeReplicateType : "+Excep.errorMsg;
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "ChangeReplicateType_MT-> SQLChangeReplicateType status after IO->Again change the VolumeName to the old one/NGOISChangeReplicateType ", message, false, null, Excep );
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection( );
					if( handleToSMS != null ) 
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );

					throw new JPISException( JtsCode, message );
				}
				if( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection( );
				if( handleToSMS != null ) 
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );

				throw ISExcep;
			}
			
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
			if( handleToSMS != null ) 
			{
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );
			}
			
		}
		catch ( Exception e )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "ChangeReplicateType_MT/Exception", e.getMessage(), false, null, e );
			message = "ChangeReplicateType_MT/Exception : "+e.getMessage();
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
			throw new JPISException( JtsCode, message );
		}
		catch ( Error er )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "ChangeReplicateType_MT/Error", er.getMessage(), false, null, er );
			message = "ChangeReplicateType_MT/Error : "+er.getMessage();
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
			throw new JPISException( JtsCode, message );
		}
	}



	public static void 
			DeleteVolumeReplica_MT( JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, short ReplicaSite )
				throws JPISException
	{
		int 								i			= 0;
		JtsImgSrvr							JtsIsrvr  	= null;
		boolean								JtsCloseConFlag	= false;
		String								message			= null;
		String 								ISEncoding		= CImageServer.ISEncoding;


		try 
		{  
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "DeleteVolumeReplica_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null );
				message = "DeleteVolumeReplica_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server."; 
				throw new JPISException( -6001, message );
			}

			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "DeleteVolumeReplica_MT", "Invalid PortId specified for Transaction Server.", false, null );
				message = "DeleteVolumeReplica_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if( cabinetName == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "DeleteVolumeReplica_MT", "Invalid cabinet name specified.", false, null );
				message = "DeleteVolumeReplica_MT : Invalid Cabinet Name : "+cabinetName+" specified."; 
				throw new JPISException( -6001, message );
			}
			if( VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "DeleteVolumeReplica_MT", "Invalid VolumeId specified.", false, null );
				message = "DeleteVolumeReplica_MT : Invalid VolumeId : "+VolumeId+" specified."; 
				throw new JPISException( -6001, message );
			}
			if( ReplicaSite <= 0 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "DeleteVolumeReplica_MT", "Invalid ReplicaSite specified.", false, null );
				message = "DeleteVolumeReplica_MT : Invalid ReplicaSite: "+ReplicaSite+" specified."; 
				throw new JPISException( -6001, message );
			}

			if( CImageServer.IsJNDI )
			{
				try {
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,
					     CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag		= true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "DeleteVolumeReplica_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "DeleteVolumeReplica_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else if( JtsCon == null )  
			{
				try 
				{
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer( JtsAddress, PortId, 0 );
					JtsCloseConFlag		= true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "DeleteVolumeReplica_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "DeleteVolumeReplica_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else
				JtsIsrvr = new JtsImgSrvr( JtsCon,ISEncoding );

			JPDBInteger 	oSQLStat 		= new JPDBInteger();
			JPDBInteger	oNoOfBlocks		= new JPDBInteger();
			Vector		vVolBlkList		= new Vector();	
			JPDBISIdPath	oISIdPath		= new JPDBISIdPath();
			JPDBShort	oPortId		= new JPDBShort();
			JPDBString	oRemoteSiteAdd		= new JPDBString();
			
			try	
			{
				JtsIsrvr.NGOISGetDeleteVolumeReplicaInfo(	
										cabinetName,
				 						VolumeId,
										ReplicaSite,
				 						oNoOfBlocks,
				 						oRemoteSiteAdd,
				 						oPortId,
				 						oSQLStat,
										vVolBlkList );
				if( oSQLStat.value	!=	0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo", oSQLStat.errorMsg, false, null );
					message = "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo: "+oSQLStat.errorMsg;
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection( );
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode =  Excep.getErrorCode();
				message = "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo: "+Excep.errorMsg;
 				CPISGeneral.ErrorLog_MT( 5, JtsCode, "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo", message, false, null, Excep );
				if( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection( );
				throw new JPISException( JtsCode, message );
			}
			if( oNoOfBlocks.value != vVolBlkList.size() )
			{
				message = "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo: Invalid Vector returned by Transaction Server";
 				CPISGeneral.ErrorLog_MT( 5, -6002	, "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo", message, false, null );
				if( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection( );
				throw new JPISException( -6002, message );
			}

			Enumeration	BlkList		= vVolBlkList.elements();
			JPDBString	Version 	= new JPDBString();
			JPDBShort	OldVolumeId 	= new JPDBShort();
			JPDBShort	DiskId 		= new JPDBShort();
			
			for( i=0; i<oNoOfBlocks.value; i++ )
			{
				oISIdPath 	= (JPDBISIdPath)BlkList.nextElement();
				oSQLStat 	= new JPDBInteger();
		
				try
				{
					JtsIsrvr.NGOISDeleteVolBlock( cabinetName, VolumeId, ReplicaSite, oISIdPath.m_nId, Version, DiskId, OldVolumeId, oSQLStat ) ;
					if( oSQLStat.value != 0 )
					{
						CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "DeleteVolumeReplica_MT/NGOISDeleteVolBlock", oSQLStat.errorMsg, false, null );
						message = "DeleteVolumeReplica_MT/NGOISDeleteVolBlock: "+oSQLStat.errorMsg;
						if( JtsCloseConFlag == true )
							JtsIsrvr.NGOCloseConnection( );
						throw new JPISException( oSQLStat.value, message );
					}
				}
				catch(JtsException Excep)
				{
					int JtsCode =  Excep.getErrorCode();
					message = "DeleteVolumeReplica_MT/NGOISDeleteVolBlock : "+Excep.errorMsg;
 					CPISGeneral.ErrorLog_MT( 5, JtsCode, "DeleteVolumeReplica_MT/NGOISDeleteVolBlock", message, false, null, Excep );
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection( );
					throw new JPISException( JtsCode, message );
				}
				try
				{
					CPISIOInterface.ISDeleteRemoteVolBlock_MT( VolumeId,
                                				ReplicaSite,
                                				oRemoteSiteAdd.value,
                                				oPortId.value,
                                				oISIdPath.m_strPath,
                                				oISIdPath.m_nId,
                                				OldVolumeId.value,
												DiskId.value,
                       	        Version.value );
				}
				catch( JPISException ISExcep )
				{
					CPISGeneral.ErrorLog_MT( 1, ISExcep.m_nError, "DeleteVolumeReplica_MT", "ISDeleteRemoteVolBlock failed for VolBlockId = "+oISIdPath.m_nId+" "+ISExcep.m_strMsg, false, null, ISExcep );
				}
			}
			if( i != oNoOfBlocks.value )
			{
				CPISGeneral.ErrorLog_MT( 3, -6006, "DeleteVolumeReplica_MT", "Volume Replica not deleted completely", false, null );
				message = "DeleteVolumeReplica_MT: Volume Replica not deleted completely"; 
				if( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection( );
				throw new JPISException( -6006, message );
			}
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
		}
		catch ( Exception e )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "DeleteVolumeReplica_MT/Exception", e.getMessage(), false, null, e );
			message = "DeleteVolumeReplica_MT/Exception : "+e.getMessage();
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
			throw new JPISException( JtsCode, message );
		}
		catch ( Error er )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "DeleteVolumeReplica_MT/Error", er.getMessage(), false, null, er );
			message = "DeleteVolumeReplica_MT/Error : "+er.getMessage();
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
			throw new JPISException( JtsCode, message );
		}
	}


	
	/**
	 * Description : This method deletes the volume together with all of its
	 *               volume blocks.
	 *
	 * @param  JtsCon		JtsConnection
	 * @param  JtsAddress	TS address
	 * @param  PortId		TS port Id
	 * @param  cabinetName	Name of Cabinet
	 * @param  VolumeId		Id of the Volume to be deleted.
	 * @exception JPISException	if the volume could not be deleted
	 **/

	public static void DeleteVolume_MT(	JtsConnection		JtsCon,
										String				JtsAddress,
										short				PortId,
										String				cabinetName,
										short				VolumeId)
										throws JPISException
	{
		int i = 0;
		JtsImgSrvr		JtsIsrvr = null;
		boolean 			JtsCloseConFlag = false;

		String				message = null;

		String ISEncoding = CImageServer.ISEncoding;

		try
		{
			if( JtsCon == null && JtsAddress == null )
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "DeleteVolume_MT",
										 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
										 false,
										 null);

				 message = "DeleteVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server."; 
				 throw new JPISException(-6001, 	message);
			}

			if( PortId < 0 || PortId > 65535 )
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "DeleteVolume_MT",
										 "Invalid PortId specified for Transaction Server.",
										 false,
										 null);

				 message = "DeleteVolume_MT: Invalid PortId : " + PortId + " specified for Transaction Server.";
				 throw new JPISException(-6001, 	message);					
			}

			if(cabinetName == null)
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "DeleteVolume_MT",
										 "Invalid cabinet name specified.",
										 false,
										 null);

				 message = "DeleteVolume_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
				 throw new JPISException(-6001, 	message);					
			}

			if(VolumeId <= 0)
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "DeleteVolume_MT",
										 "Invalid VolumeId specified.",
										 false,
										 null);

				 message = "DeleteVolume_MT : Invalid VolumeId : " + VolumeId + " specified.";
				 throw new JPISException(-6001, 	message);					
			}
		
			if( CImageServer.IsJNDI )
			{
				try
				{	
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
												 CImageServer.ISJndiContextFactory,
												 CImageServer.ISLookupBean,
												 CImageServer.ISUrlPackagePrefix,
												 CImageServer.ISPartitionName );								 
					
					JtsCloseConFlag = true;
				
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;

					int JtsCode = JtsExcep.getErrorCode();

					CPISGeneral.ErrorLog_MT(	5,
												JtsCode,
												"DeleteVolume_MT/NGOConnectToServer",
												JtsExcep.errorMsg,
												false,
												null,
												JtsExcep);

					message = "DeleteVolume_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}				
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{	
						JtsIsrvr = new JtsImgSrvr( ISEncoding );
						JtsIsrvr.NGOConnectToServer( JtsAddress,PortId,0);
						JtsCloseConFlag = true;
				
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr = null;

						int JtsCode = JtsExcep.getErrorCode();

						CPISGeneral.ErrorLog_MT(	5,
													JtsCode,
													"DeleteVolume_MT/NGOConnectToServer",
													JtsExcep.errorMsg,
													false,
													null,
													JtsExcep);

						message = "DeleteVolume_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}				
				}
				else
				{
					JtsIsrvr = new JtsImgSrvr( JtsCon, ISEncoding );
				}
			
			}
								
			// Get Delete Info
			
			JPDBInteger	oSQLStat					= new JPDBInteger();
			JPDBString  oSiteAdd					= new JPDBString();
			JPDBShort   oHomeSite					= new JPDBShort();
			JPDBShort   oPortId						= new JPDBShort();
			JPDBInteger oNoOfBlocks					= new JPDBInteger();
			JPDBISIdPath oISIdPath					= new JPDBISIdPath();
			Vector		vVolBlkList					= new Vector();
			JPDBShort	oSMSType					= new JPDBShort();
			
			try
			{
				JtsIsrvr.NGOISGetDeleteVolumeInfo( cabinetName,
												   VolumeId,
												   oHomeSite,
												   oSiteAdd,
												   oPortId,
												   oNoOfBlocks,
												   oSQLStat,
												   vVolBlkList,
												   oSMSType);

				if(oSQLStat.value != 0)
				{					
					CPISGeneral.ErrorLog_MT(	2,
												oSQLStat.value,
												"DeleteVolume_MT/NGOISGetDeleteVolumeInfo",
												oSQLStat.errorMsg,
												false,
												null);

					message = "DeleteVolume_MT/NGOISGetDeleteVolumeInfo: " + oSQLStat.errorMsg;

					if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value, message);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();

				message = "DeleteVolume_MT/NGOISGetDeleteVolumeInfo: " + Excep.errorMsg;

				CPISGeneral.ErrorLog_MT(	5,
											JtsCode,
											"DeleteVolume_MT/NGOISGetDeleteVolumeInfo",
											message,
											false,
											null,
											Excep);

				if( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException(JtsCode, message);
			}

			if(oNoOfBlocks.value != vVolBlkList.size())
			{					
				message = "DeleteVolume_MT/NGOISGetDeleteVolumeInfo: Invalid Vector returned by Transaction Server";
					
				CPISGeneral.ErrorLog_MT(	5,
											-6002,
											"DeleteVolume_MT/NGOISGetDeleteVolumeInfo",
											message,
											false,
											null);
					
				if( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException(-6002,
										message);
			}
			
			Enumeration	BlkList = vVolBlkList.elements();

			// Now Delete All Volume Blocks , One by One

			JPDBString		Version  = new JPDBString();
			JPDBShort		DiskId   = new JPDBShort();
			JPDBShort		OldVolumeId	= new JPDBShort();

			for(i = 0; i < oNoOfBlocks.value; i++)
			{
				oISIdPath	= (JPDBISIdPath)BlkList.nextElement();
				
				// Delete Volume Block 
							
				oSQLStat = new JPDBInteger();
				
				try
				{
					JtsIsrvr.NGOISDeleteVolBlock(	cabinetName,
													VolumeId,
													oHomeSite.value,
													oISIdPath.m_nId,
													Version,
													DiskId,
													OldVolumeId,
													oSQLStat);

				if(oSQLStat.value != 0)
				{					
					CPISGeneral.ErrorLog_MT(	2,
												oSQLStat.value,
												"DeleteVolume_MT/NGOISDeleteVolBlock",
												oSQLStat.errorMsg,
												false,
												null);

					message = "DeleteVolume_MT/NGOISDeleteVolBlock: " + oSQLStat.errorMsg;

					if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value, message);
				}

			
				}
				catch(JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();

					message = "DeleteVolume_MT/NGOISDeleteVolBlock : " + Excep.errorMsg;

					CPISGeneral.ErrorLog_MT(	5,
												JtsCode,
												"DeleteVolume_MT/NGOISDeleteVolBlock",
												message,
												false,
												null,
												Excep);

					if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();
											
					throw new JPISException(JtsCode, message);
				}

				// Delete the volume block through the IO interface; a failure here is only logged

				try
				{
					CPISIOInterface.ISDeleteVolBlock_MT(
											VolumeId,
											oHomeSite.value,
											oISIdPath.m_nId,
											oISIdPath.m_strPath,
											oSiteAdd.value,
											oPortId.value,
											OldVolumeId.value,
											DiskId.value,
											Version.value,
											cabinetName,
											oSMSType.value,
											JtsIsrvr);
				}
				catch(JPISException ISExcep )
				{
					CPISGeneral.ErrorLog_MT(	1,
												ISExcep.m_nError,
												"DeleteVolume_MT",
												"ISDeleteVolBlock failed for VolBlockId = "+ oISIdPath.m_nId + " " + ISExcep.m_strMsg,
												false,
												null,
												ISExcep);
				}				
			}
					
			if(i != oNoOfBlocks.value)
			{
				CPISGeneral.ErrorLog_MT(	3,
											-6005,
											"DeleteVolume_MT",
											"Volume not deleted completely",
											false,
											null);

				message = "DeleteVolume_MT: Volume not deleted completely"; 

				if( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException(-6006, 	message);					
			}

			//Delete Volume

			oSQLStat = new JPDBInteger();
			
			try
			{
				JtsIsrvr.NGOISDeleteVolume(	cabinetName,
											VolumeId,
											oSQLStat);

				if(oSQLStat.value != 0 )
				{					
					CPISGeneral.ErrorLog_MT(	2,
												oSQLStat.value,
												"DeleteVolume_MT/NGOISDeleteVolume",
												oSQLStat.errorMsg,
												false,
												null);

					message = "DeleteVolume_MT/NGOISDeleteVolume: " + oSQLStat.errorMsg;

					if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value, 
											message);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();

				message = "DeleteVolume_MT/NGOISDeleteVolume : " + Excep.errorMsg;

				CPISGeneral.ErrorLog_MT(	5,
											JtsCode,
											"DeleteVolume_MT/NGOISDeleteVolume",
											message,
											false,
											null,
											Excep);

				if( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();
									
				throw new JPISException(JtsCode, message);
			}
					
			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
															
		}
		catch (Exception e)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(	-1000,
										JtsCode,
										"DeleteVolume_MT/Exception",
										e.getMessage(),
										false,
										null,
										e);

			message = "DeleteVolume_MT/Exception : " + e.getMessage(); 

			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, 
									message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(	-1000,
										JtsCode,
										"DeleteVolume_MT/Error",
										er.getMessage(),
										false,
										null,
										er);

			message = "DeleteVolume_MT/Error : " + er.getMessage();

			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, 
									message);
		}
	}


	
	/**
	 * Description : Creates a new volume block for specified cabinet and Volume Id.
	 *
	 * @param  JtsAddress	TS address
	 * @param  PortId		TS port Id
	 * @param  cabinetName	Name of Cabinet
	 * @param  VolumeId		Id of the Volume that gets the new block.
	 * @param  SiteId		Id of the Site
	 * @param  JtsCon		JtsConnection
	 * @exception JPISException	if the volume block could not be created
	 **/

	public  static void CreateVolBlock_MT(	String		JtsAddress,
											short			PortId,
											String		cabinetName,
											short			VolumeId,
											short			SiteId,
											JtsConnection JtsCon)
											throws JPISException
	{
		JtsImgSrvr JtsIsrvr = null;

		boolean JtsCloseConFlag = false;

		String	message	= null;

		String	ISEncoding = CImageServer.ISEncoding;

		JPDBInteger oNewBlockId = new JPDBInteger();
			
		try
		{
			if( JtsCon == null && JtsAddress == null )
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "CreateVolBlock_MT",
										 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
										 false,
										 null);

				 message = "CreateVolBlock_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server."; 
				 throw new JPISException(-6001, 	message);
			}

			if( PortId < 0 || PortId > 65535 )
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "CreateVolBlock_MT",
										 "Invalid PortId specified for Transaction Server.",
										 false,
										 null);

				 message = "CreateVolBlock_MT: Invalid PortId : " + PortId + " specified for Transaction Server.";
				 throw new JPISException(-6001, 	message);					
			}

			if(cabinetName == null)
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "CreateVolBlock_MT",
										 "Invalid cabinet name specified.",
										 false,
										 null);

				 message = "CreateVolBlock_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
				 throw new JPISException(-6001, 	message);					
			}

			if(VolumeId <= 0)
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "CreateVolBlock_MT",
										 "Invalid VolumeId specified.",
										 false,
										 null);

				 message = "CreateVolBlock_MT : Invalid VolumeId : " + VolumeId + " specified.";
				 throw new JPISException(-6001, message);					
			}

			if(SiteId <= 0)
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "CreateVolBlock_MT",
										 "Invalid SiteId specified.",
										 false,
										 null);

				 message = "CreateVolBlock_MT : Invalid SiteId : " + SiteId + " specified.";
				 throw new JPISException(-6001, message);					
			}
		
			if( CImageServer.IsJNDI )
			{
				try
				{	
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
												 CImageServer.ISJndiContextFactory,
												 CImageServer.ISLookupBean,
												 CImageServer.ISUrlPackagePrefix,
												 CImageServer.ISPartitionName );								 
					
					JtsCloseConFlag = true;
				
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;

					int JtsCode = JtsExcep.getErrorCode();

					CPISGeneral.ErrorLog_MT(	5,
												JtsCode,
												"CreateVolBlock_MT/NGOConnectToServer",
												JtsExcep.errorMsg,
												false,
												null,
												JtsExcep);

					message = "CreateVolBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}				
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{	
						JtsIsrvr = new JtsImgSrvr( ISEncoding );
						JtsIsrvr.NGOConnectToServer( JtsAddress,PortId,0);
						JtsCloseConFlag = true;
				
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr = null;

						int JtsCode = JtsExcep.getErrorCode();

						CPISGeneral.ErrorLog_MT(	5,
													JtsCode,
													"CreateVolBlock_MT/NGOConnectToServer",
													JtsExcep.errorMsg,
													false,
													null,
													JtsExcep);

						message = "CreateVolBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}				
				}
				else
				{
					JtsIsrvr = new JtsImgSrvr( JtsCon, ISEncoding );
				}
			
			}

			try
			{
				CreateVolBlock_MT(	JtsIsrvr,
									null,
									(short)0,
									cabinetName,
									VolumeId,
									SiteId,
									oNewBlockId);
			}
			catch(JPISException e)
			{
				if( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw e;
			}

			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
			
		}
		catch (Exception e)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(-1000,
									JtsCode,
									"CreateVolBlock_MT/Exception",
									e.getMessage(),
									false,
									null,
									e);

			message = "CreateVolBlock_MT/Exception : " + e.getMessage(); 

			if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(-1000,
									JtsCode,
									"CreateVolBlock_MT/Error",
									er.getMessage(),
									false,
									null,
									er);

			message = "CreateVolBlock_MT/Error : " + er.getMessage();

			if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, message);
		}
	}



	/**
	 * Creates a volume block on the image server, connecting first when no server
	 * object is given, and deletes the created block again if the remote step fails.
	 */
	public static void CreateVolBlock_MT(JtsImgSrvr  JtsIsrvr,
										 String      JtsAddress,
										 short       PortId,
										 String      cabinetName,
										 short       VolumeId, 
										 short       SiteId,
										 JPDBInteger oNewBlockId)
													   throws JPISException
	{
		boolean   JtsCloseConFlag = false;
		String    message = null;
		String    ISEncoding = CImageServer.ISEncoding;

		try
		{
			//Validations
			if (JtsIsrvr  == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
								    "CreateVolBlock_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
					   
                message = "CreateVolBlock_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001,message);
			}
			//If PortId is invalid throw exception.
			if (PortId < 0 || PortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid PortId specified for Transaction Server.", false, null);
					   
				message = "CreateVolBlock_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			//If CabinetName is invalid throw exception.
			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
								  		"CreateVolBlock_MT", "Invalid cabinet name specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);
			}
			//If VolumeId is invalid throw exception.
			if (VolumeId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,
										"CreateVolBlock_MT", "Invalid VolumeId specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001, message);
			}
			//If SiteId is invalid throw exception.
			if (SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid SiteId specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid SiteId : "+SiteId+" specified.";
				throw new JPISException(-6001, message);
			}
			//If oNewBlockId is null throw exception.
			if(oNewBlockId == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid Output Parameter For oNewBlockId:NULL specified.", false, null);
					   
				message = "Invalid Output Parameter For oNewBlockId : "+oNewBlockId+" specified.";
				throw new JPISException(-6001, message);
			}


			//In case of JNDI, establish connection and initiate Imgsrvr object.
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
			
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
												CImageServer.ISJndiContextFactory,
												CImageServer.ISLookupBean,
												CImageServer.ISUrlPackagePrefix,
												CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{        
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, 
										 "CreateVolBlock_MT/NGOConnectToServer",
										 JtsExcep.errorMsg, false, null, JtsExcep);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}    
			else if(JtsIsrvr == null)
			{
				//Establish new connection with Image Server.
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
			
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{        
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, 
										 "CreateVolBlock_MT/NGOConnectToServer",
										 JtsExcep.errorMsg, false, null, JtsExcep);
					message = "CreateVolBlock_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
            //Instantiate an output object.
            JPDBString   oVolumeName     = new JPDBString();
			JPDBShort    oVolBlockSize   = new JPDBShort();
			JPDBChar     oReplicateType  = new JPDBChar();
			JPDBInteger  oSQLStat        = new JPDBInteger();
			JPDBString 	 oVolBlockPath   = new JPDBString();
			JPDBString 	 oSiteAddress	 = new JPDBString();
			JPDBShort 	 oPortId	 	 = new JPDBShort(); 
			JPDBShort 	 oHomeSite	 	 = new JPDBShort(); 
			JPDBShort    oSMSType		 = new JPDBShort(); 
        
			/*
			 * Create the database volume block. The outputs receive the new block id,
			 * the block path, the volume details and the address of the site holding it.
			 */
                
			try
			{
				JtsIsrvr.NGOISCreateVolBlock(cabinetName,VolumeId, SiteId,
											 oVolBlockPath, oVolumeName, oVolBlockSize,
											 oReplicateType, oNewBlockId, oSiteAddress, 
											 oPortId, oHomeSite, oSQLStat, oSMSType);

				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,
										 "CreateVolBlock_MT/NGOISCreateVolBlock", oSQLStat.errorMsg, false, null);

					message = "CreateVolBlock_MT/NGOISCreateVolBlock: "+oSQLStat.errorMsg;
					
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch(JtsException  Excep)
			{
				int JtsCode = Excep.getErrorCode();
				message = "CreateVolBlock_MT/NGOISCreateVolBlock: "+Excep.errorMsg;
				
				CPISGeneral.ErrorLog_MT(5, JtsCode,
									 "CreateVolBlock_MT/NGOISCreateVolBlock",message,false, null, Excep);

				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException(JtsCode,message);
			}

			/*
			 * Pass the block details to the site holding the volume so that the
			 * block is created there as well.
			 */

			JPISRecoverVolBlock oBlkRecInfo = new JPISRecoverVolBlock();
            oBlkRecInfo.m_sHomeSite         = oHomeSite.value;
			oBlkRecInfo.m_strDefVolumePath  = oVolBlockPath.value;
			oBlkRecInfo.m_strVolumeName		= oVolumeName.value;
			oBlkRecInfo.m_sVolBlockSize		= oVolBlockSize.value;
			oBlkRecInfo.m_cReplicateType	= oReplicateType.value;
			oBlkRecInfo.m_strVolBlockPath   = oVolBlockPath.value;
           
		    
		    String Version = "4.0";

		    try
		    { 
				CPISIOInterface.ISCreateRemoteVolBlock_MT(VolumeId, SiteId, oBlkRecInfo, 
					oSiteAddress.value, oPortId.value, oNewBlockId.value,
					Version, false, null, cabinetName, oSMSType.value, JtsIsrvr);
			}
			catch(JPISException ISExcep)
			{
				//here we first rollback the created database volume block
				try
				{
					JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName, VolumeId, SiteId, oNewBlockId.value, oSQLStat);

					if(oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,
											"CreateVolBlock_MT/NGOISDeleteCreatedVolBlock", oSQLStat.errorMsg, false, null);

						message = "CreateVolBlock_MT/NGOISDeleteCreatedVolBlock: "+oSQLStat.errorMsg;

						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();

						throw new JPISException(oSQLStat.value,message);
					}
				}
				catch(JtsException  Excep)
				{
					int JtsCode = Excep.getErrorCode();
					message = "CreateVolBlock_MT/NGOISDeleteCreatedVolBlock: "+Excep.errorMsg;
					
					CPISGeneral.ErrorLog_MT(5, JtsCode,
										 "CreateVolBlock_MT/NGOISDeleteCreatedVolBlock",message,false, null, Excep);

					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(JtsCode,message);
				}
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
                          		
				throw ISExcep;
			}

			//Task is over. Close connection if needed and return.
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			
			return;
		} catch (Exception e)
		{
			int JtsCode = -1000;
                        
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								 "CreateVolBlock_MT/Exception", e.getMessage(), false, null, e);

			message = "CreateVolBlock_MT/Exception : "+e.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
                        
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
                        
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								 "CreateVolBlock_MT/Error", er.getMessage(), false, null, er);

			message = "CreateVolBlock_MT/Error : "+er.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

					throw new JPISException( JtsCode, message);
		}
	}




	/**
	 * Creates a volume block using the given connection, or a new one when none is given.
	 */
	public static void CreateVolBlock_MT(short 		PortId,
										 String 	JtsAddress,                                               
										 JtsConnection 	JtsCon,
										 String		cabinetName,
										 short      VolumeId, 
										 short      SiteId,
										 JPDBInteger  oNewBlockId) throws JPISException
	{
		JtsImgSrvr JtsIsrvr		= null;
		boolean JtsCloseConFlag = false;
		String message			= null;
		String ISEncoding		= CImageServer.ISEncoding;

		try
		{
			//Validations
			if (JtsCon  == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
								    "CreateVolBlock_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			//If PortId is invalid throw exception.
			if (PortId < 0 || PortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid PortId specified for Transaction Server.", false, null);
					   
				message = "CreateVolBlock_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			//If CabinetName is invalid throw exception.
			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
								  		"CreateVolBlock_MT", "Invalid cabinet name specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);
			}
			//If VolumeId is invalid throw exception.
			if (VolumeId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,
										"CreateVolBlock_MT", "Invalid VolumeId specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001, message);
			}
			//If SiteId is invalid throw exception.
			if (SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid SiteId specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid SiteId : "+SiteId+" specified.";
				throw new JPISException(-6001, message);
			}
			//If oNewBlockId is null throw exception.
			if(oNewBlockId == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid Output Parameter For oNewBlockId:NULL specified.", false, null);
					   
				message = "Invalid Output Parameter For oNewBlockId : "+oNewBlockId+" specified.";
				throw new JPISException(-6001, message);
			}


			//In case of JNDI, establish connection and initiate Imgsrvr object.
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
			
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
												CImageServer.ISJndiContextFactory,
												CImageServer.ISLookupBean,
												CImageServer.ISUrlPackagePrefix,
												CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{        
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, 
										 "CreateVolBlock_MT/NGOConnectToServer",
										 JtsExcep.errorMsg, false, null, JtsExcep);
					message = "CreateVolBlock_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}    
			else if(JtsCon == null)
			{
				//Establish new connection with Image Server.
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
			
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{        
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, 
										 "CreateVolBlock_MT/NGOConnectToServer",
										 JtsExcep.errorMsg, false, null, JtsExcep);
					message = "CreateVolBlock_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{	
				//Instantiate ImageSrvr.
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
			}

			try
			{
				CreateVolBlock_MT(JtsIsrvr, null, (short)0, cabinetName, VolumeId, SiteId, oNewBlockId);
			}
			catch(JPISException e)
			{
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				throw e;
			}
			//Task completed. Close connection if needed and return.
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			
			return;
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
                        
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								 "CreateVolBlock_MT/Exception", e.getMessage(), false, null, e);

			message = "CreateVolBlock_MT/Exception : "+e.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
                        
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
                        
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								 "CreateVolBlock_MT/Error", er.getMessage(), false, null, er);

			message = "CreateVolBlock_MT/Error : "+er.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, message);
		}
	}



	public static void CompactVolume_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId,short SiteId, int UserId, JPDBInteger LockBy, JPDBShort ProcId) throws JPISException{

	JtsImgSrvr					JtsIsrvr					=	null;
	boolean						JtsCloseConFlag				=	false;
	String ISEncoding = CImageServer.ISEncoding;

	try{
		if( JtsCon == null && JtsAddress == null )
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false, null);
			String message = "CompactVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
			throw new JPISException(-6001,message);
		}
		if(PortId<0 || PortId>65535)
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid PortId specified for Transaction Server.",false, null);
			String	message = "CompactVolume_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
			throw new JPISException(-6001,message);
		}
		if( cabinetName == null )
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid cabinet name specified.",false, null);
			String message = "CompactVolume_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
			throw new JPISException(-6001,message);
		}
		if( VolumeId <= 0 )
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid VolumeId specified.",false, null);
			String message = "CompactVolume_MT : Invalid VolumeId : "+VolumeId+" specified.";
			throw new JPISException(-6001,message);
		}
		if( SiteId <= 0 )
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid SiteId specified.",false, null);
			String message = "CompactVolume_MT : Invalid SiteId : "+SiteId+" specified.";
			throw new JPISException(-6001,message);
		}
		if(LockBy ==null)
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid Output Parameter For LockBy:NULL specified.",false, null);
			String message = "Invalid Output Parameter For LockBy : "+LockBy+" specified.";
			throw new JPISException(-6001,message);
		}
		if( ProcId == null)
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid Output Parameter For ProcId:NULL specified.",false, null);
			String message = "Invalid Output Parameter For ProcId: "+ProcId+" specified.";
			throw new JPISException(-6001,message);
		}


		if( CImageServer.IsJNDI )
			try
			{
				JtsIsrvr=new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
											 CImageServer.ISJndiContextFactory,
                                             CImageServer.ISLookupBean,
                                             CImageServer.ISUrlPackagePrefix,
                                             CImageServer.ISPartitionName);
				JtsCloseConFlag = true;
			}
			catch (JtsException JtsExcep)
			{
				JtsIsrvr=null;

				int JtsCode = JtsExcep.getErrorCode();

				CPISGeneral.ErrorLog_MT(5,JtsCode, "CompactVolume_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
				String message = "CompactVolume_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
				throw new JPISException(JtsCode,message);
			}

		else
			if( JtsCon == null )
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress,PortId, 0);
					JtsCloseConFlag = true;
				}
				catch (JtsException JtsExcep)
				{
					JtsIsrvr=null;

					int JtsCode = JtsExcep.getErrorCode();

					CPISGeneral.ErrorLog_MT(5,JtsCode, "CompactVolume_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					String message = "CompactVolume_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);


		JPDBInteger oNewVolBlkId= new JPDBInteger();
		try
		{
			CreateVolBlock_MT(JtsIsrvr,null,(short)0,cabinetName,VolumeId,SiteId,oNewVolBlkId);
		}
		catch(JPISException Excep)
		{
			int JtsCode = Excep.m_nError;

			String message = "CompactVolume_MT/CreateVolBlock_MT: "+Excep.m_strMsg;
			CPISGeneral.ErrorLog_MT(3,JtsCode,"CompactVolume_MT/CreateVolBlock_MT",message,false,null,Excep);
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection();

			throw Excep;
		}


		JPDBInteger oSQLStat=new JPDBInteger();
		Vector vVolBlkList=new Vector();
		JPDBInteger oNoOfBlocks=new JPDBInteger();
		short ClientSite = SiteId;
		try
		{
				JtsIsrvr.NGOISGetVolBlocksList(cabinetName,VolumeId,ClientSite,oNoOfBlocks,oSQLStat,vVolBlkList);

				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"CompactVolume_MT/NGOISGetVolBlocksList",oSQLStat.errorMsg,false,null);

					String message  = "CompactVolume_MT/NGOISGetVolBlocksList: "+oSQLStat.errorMsg;

					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value,message);
				}
		}
		catch( JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();

			String message = "CompactVolume_MT/NGOISGetVolBlocksList: "+Excep.errorMsg;
			CPISGeneral.ErrorLog_MT(5,JtsCode,"CompactVolume_MT/NGOISGetVolBlocksList",message,false,null,Excep);

			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode,message);
		}
		if( oNoOfBlocks.value != vVolBlkList.size())
		{
			String message = "CompactVolume_MT/NGOISGetVolBlocksList: Invalid Vector returned by Transaction Server";

			CPISGeneral.ErrorLog_MT(5,-6002,"CompactVolume_MT/NGOISGetVolBlocksList",message,false,null);

			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(-6002,message);
		}

		// Compact every block older than the newly created one; count the blocks reported as already compacted.
		int BlocksNotCompacted = 0;
		Enumeration enumBlkList = vVolBlkList.elements();
		for( int i =0 ; i< oNoOfBlocks.value; i++ )
		{
			JPDBFragment fragment = (JPDBFragment)enumBlkList.nextElement();
			if( ((JPDBISIdPath)(Object)fragment).m_nId < oNewVolBlkId.value)
			try
			{
					CompactVolumeBlock_MT(JtsIsrvr,null,(short)0,cabinetName,VolumeId,((JPDBISIdPath)(Object)fragment).m_nId,ClientSite,UserId,LockBy,ProcId);
			}
			catch( JPISException ISExcep )
			{
				if( ISExcep.m_nError == 60012 )
					BlocksNotCompacted++;
				else
					throw ISExcep;
			}

		}
		if( BlocksNotCompacted == oNoOfBlocks.value - 1 ) // all but the block just created
		{
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection();

			String message = "CompactVolume_MT: Volume is already compacted";
			CPISGeneral.ErrorLog_MT(3,-6008,"CompactVolume_MT",message,false,null);
			throw new JPISException(-6008,message);
		}

		if( JtsCloseConFlag == true )
			JtsIsrvr.NGOCloseConnection();

	}
	catch(Exception e)
	{
		int JtsCode = -1000;
		ISPack.CPISGeneral.ErrorLog_MT(-1000, JtsCode, "CompactVolume_MT/Exception", e.getMessage(), false, null, e);

		String message = "CompactVolume_MT/Exception : "+e.getMessage();
		if( JtsCloseConFlag == true )
			JtsIsrvr.NGOCloseConnection();

		throw new JPISException(JtsCode,message);
	}
        catch( Error er )
	{
		int JtsCode = -1000;
		ISPack.CPISGeneral.ErrorLog_MT(-1000, JtsCode, "CompactVolume_MT/Error", er.getMessage(), false, null, er);

		String message = "CompactVolume_MT/Error : "+er.getMessage();
		if( JtsCloseConFlag == true )
			JtsIsrvr.NGOCloseConnection();

		throw new JPISException(JtsCode,message);
	}
 }


	// Compacts one volume block: validates the arguments, opens a transaction server
	// connection when none is given, fetches the compaction report, compacts the block
	// and commits the result on the transaction server.
	public static void  CompactVolumeBlock_MT 
							(
								JtsImgSrvr 	JtsIsrvr,
								String		JtsAddress,
								short		PortId,
								String		cabinetName,
								short 		VolumeId,
								int 		VolBlockId,
								short		SiteId,
								int			UserId,
								JPDBInteger LockBy, 
								JPDBShort 	ProcId 
							)
							throws JPISException 

	{
		boolean JtsCloseConFlag = false;
		String message						= null;
		String ISEncoding = CImageServer.ISEncoding;		
				
		try
		{
			if (JtsIsrvr==null && JtsAddress ==null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if (PortId < 0 || PortId > 65535)
			{				
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid PortId specified for Transaction Server.",
					false,
					null);
				message = "CompactVolumeBlock_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}

			if (cabinetName==null)
			{				
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid cabinet name specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);									
			}
			
			if (VolumeId <= 0) 
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid VolumeId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001,message);
			}
			
			if (SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid SiteId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid SiteId : "+SiteId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (VolBlockId < 0) 
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid VolBlockId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid VolBlockId : "+VolBlockId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (LockBy == null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Output Parameter For LockBy:NULL specified.",
					false,
					null);
				message = "Invalid Output Parameter For LockBy : "+LockBy+" specified."; 
				throw new JPISException(-6001,message);
			}
			if (ProcId == null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Output Parameter For ProcId:NULL specified.",
					false,
					null);
				message = "Invalid Output Parameter For ProcId: "+ProcId+" specified."; 
				throw new JPISException(-6001,message);
			}

			if (CImageServer.IsJNDI == true)
			{
				try
				{
					JtsIsrvr= new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(
							CImageServer.ISProviderURL, 
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch( JtsException JtsExcep)
				{											
					JtsIsrvr= null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(
						5,
						JtsCode,
						"CompactVolumeBlock_MT/NGOConnectToServer",
						JtsExcep.errorMsg,
						false,
						null,
						JtsExcep);
					message = JtsExcep.errorMsg ;
					throw new JPISException(JtsCode,message);
				}//catch
			}//end if
			else
			{
				if (JtsIsrvr == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						JtsCloseConFlag = true;
					}
					catch (JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode=JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"CompactVolumeBlock_MT/NGOConnectToServer",
							JtsExcep.errorMsg,
							false,
							null,
							JtsExcep);
						message = "CompactVolumeBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}//catch
				}//end if
			}//end else
			Vector vDocList = new Vector();
			JPDBString oVolBlockPath = new JPDBString(); 
			JPDBInteger oTotalDocs =  new JPDBInteger();
			JPDBInteger  oSQLStat =  new JPDBInteger();
			JPDBString oSiteAddress =new JPDBString();
			JPDBShort oPortId =new JPDBShort();
			JPDBString Version =new JPDBString();
			JPDBShort OldVolumeId =new JPDBShort();
			JPDBShort DiskId =new JPDBShort();
			JPDBShort DocHeader =new JPDBShort();
			JPDBShort VolBlockHeader =new JPDBShort();
			JPDBShort oSMSType = new JPDBShort();
			try
			{
				JtsIsrvr.NGOISGetCompactionReport(
					cabinetName,
					VolumeId,
					SiteId,
					VolBlockId,
					UserId,
					(short) 2,
					oVolBlockPath,
					oTotalDocs,
					oSiteAddress,
					oPortId,
					Version,
					OldVolumeId,
					DiskId,
					DocHeader,
					VolBlockHeader,
					oSQLStat,
					vDocList,LockBy, ProcId,oSMSType);

				if (oSQLStat.value != 0)
				{ 
					CPISGeneral.ErrorLog_MT(
						2,
						oSQLStat.value,
						"CompactVolumeBlock_MT/NGOISGetCompactionReport",
						oSQLStat.errorMsg,
						false,
						null);
					message = "CompactVolumeBlock_MT/NGOISGetCompactionReport: " + oSQLStat.errorMsg;
					if (JtsCloseConFlag==true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value, message);
				}//if 
			}
			catch(JtsException Excep)
			{
				int JtsCode=Excep.getErrorCode();
				message= "CompactVolumeBlock_MT/NGOISGetCompactionReport: " + Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(
					5,
					JtsCode,
					"CompactVolumeBlock_MT/NGOISGetCompactionReport",
					message,
					false,
					null,
					Excep);
				if (JtsCloseConFlag==true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode, message);
			}//catch
			if(oTotalDocs.value!=vDocList.size())
			{
				message="CompactVolumeBlock_MT/NGOISGetCompactionReport: "+"Invalid Vector returned by Transaction Server"; 
				CPISGeneral.ErrorLog_MT(
					5,
					-6002,
					"CompactVolumeBlock_MT/NGOISGetCompactionReport",
					message,
					false,
					null);
				if (JtsCloseConFlag==true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(-6002, message);
			}//if
			JPDBISDoc[] arrISDoc=new JPDBISDoc[oTotalDocs.value];
			vDocList.copyInto(arrISDoc);
			JPDBString ImgFileName = new JPDBString();
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSPath = new JPDBString();
			CSMSRqstr handleToSMS = null;
		
			if(oSMSType.value == 1) // Remote
			{
				try
				{
					handleToSMS = new CSMSRqstr();
					CPISIOInterface.ISConnectToRemoteSMS_MT(handleToSMS,oSiteAddress.value,oPortId.value,false,null);
				}
				catch (JPISException  Excep)
			    {
					int JtsCode=Excep.m_nError;
					message="CompactVolumeBlock_MT/ISConnectToRemoteSMS_MT: " + Excep.m_strMsg;
					CPISGeneral.ErrorLog_MT(
						5,
						JtsCode,
						"CompactVolumeBlock_MT/ISConnectToRemoteSMS_MT",
						message,
						false,
						null,
						Excep);
					if (JtsCloseConFlag==true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(JtsCode, message);
				}//catch
			}
			try 
			{
				CPISIOInterface.ISCompactVolumeBlock_MT(
				VolumeId,
				SiteId,
				VolBlockId,
				oVolBlockPath.value,
				arrISDoc,
				handleToSMS,
				ImgFileName,
				SMSLabel,
				SMSPath,
				DocHeader.value,
				VolBlockHeader.value,
				OldVolumeId.value,
				DiskId.value,
				Version.value,
				cabinetName,
				oSMSType.value,
				JtsIsrvr
				);
			}
			catch (JPISException ISExcep) 
			{
				if(oSMSType.value == 1)
				{
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
				}
				if (JtsCloseConFlag==true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw ISExcep;	
			}//catch
			oSQLStat = new JPDBInteger();
			try
			{
				JtsIsrvr.NGOISCompactVolumeBlock(
					cabinetName,
					VolumeId,
					SiteId,
					VolBlockId,
					UserId,
					(short) 2,
					oSQLStat,
					LockBy, ProcId);

				if (oSQLStat.value != 0)
				{
					
					if (JtsCloseConFlag==true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.ErrorLog_MT(
						2,
						oSQLStat.value,
						"CompactVolumeBlock_MT/NGOISCompactVolumeBlock",
						oSQLStat.errorMsg,
						false,
						null);
					message = "CompactVolumeBlock_MT/NGOISCompactVolumeBlock: " + oSQLStat.errorMsg;
					// The compaction was not committed: delete the files labelled 'T'
					// from the remote SMS.
					if(oSMSType.value == 1) // remote
					{
						try
						{
							CPISIOInterface.ISDeleteImgFile_MT
								(
								SMSLabel.value,
								SMSPath.value,
								ImgFileName.value,
								'T',
								handleToSMS
								);
						}
						catch (JPISException ISExcep) 
						{
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
							throw ISExcep;	
						}
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
					}
		
					throw new JPISException(oSQLStat.value, message);
				}//if 
			}//try
			catch(JtsException Excep)
			{
				int JtsCode=Excep.getErrorCode();
				message="CompactVolumeBlock_MT/NGOISCompactVolumeBlock : " + Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(
					5,
					JtsCode,
					"CompactVolumeBlock_MT/NGOISCompactVolumeBlock ",
					message,
					false,
					null,
					Excep);
				if (JtsCloseConFlag==true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				if(oSMSType.value == 1) // remote
				{
					try
					{
						CPISIOInterface.ISDeleteImgFile_MT
							(
							SMSLabel.value,
							SMSPath.value,
							ImgFileName.value,
							'T',
							handleToSMS
							);
					}
					catch (JPISException ISExcep) 
					{
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
						throw ISExcep;	
					}
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
				}
				throw new JPISException(JtsCode, message);
			}//catch
			// The compaction was committed: delete the files labelled 'O'
			// from the remote SMS.
			if(oSMSType.value == 1) // remote
			{
				try
				{
					CPISIOInterface.ISDeleteImgFile_MT
						(
						SMSLabel.value,
						SMSPath.value,
						ImgFileName.value,
						'O',
						handleToSMS
						);
				}
				catch (JPISException ISExcep) 
				{
					if (JtsCloseConFlag==true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
					throw ISExcep;	
				}
			}
			if (JtsCloseConFlag==true)
			{
				JtsIsrvr.NGOCloseConnection();
			}	
			if(oSMSType.value == 1) // remote
			{
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}
			return;
				
		} //try
		catch (JPISException e)
		{
			throw e; // keeps its code: CompactVolume_MT counts the blocks answering 60012
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"CompactVolumeBlock_MT/Exception",
				e.getMessage(),
				false,
				null,
				e);
			message = "CompactVolumeBlock_MT/Exception : "+e.getMessage();
			if (JtsCloseConFlag==true)
			{
					JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}//catch--Exception
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"CompactVolumeBlock_MT/Error",
			    er.getMessage(),
				false,
				null,
				er);
			message = "CompactVolumeBlock_MT/Error : "+er.getMessage();
			if (JtsCloseConFlag==true)
			{
					JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}//catch--Error
	}


	// Opens or wraps a transaction server connection and delegates the compaction
	// to the overload that takes a JtsImgSrvr.
	public static void  CompactVolumeBlock_MT 
							(
								short		PortId,
								String		JtsAddress,
								JtsConnection    JtsCon,
								String		cabinetName,
								short 		VolumeId,
								int 		VolBlockId,
								short		SiteId,
								int		    UserId,
								JPDBInteger LockBy, 
								JPDBShort    ProcId   
							)
							throws JPISException 

	{
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message	= null;
		String ISEncoding = CImageServer.ISEncoding;
		
		try
		{
			if (JtsCon==null && JtsAddress ==null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if (PortId < 0 || PortId > 65535)
			{				
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid PortId specified for Transaction Server.",
					false,
					null);
				message = "CompactVolumeBlock_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}

			if (cabinetName==null)
			{				
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid cabinet name specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);									
			}
			
			if (VolumeId <= 0) 
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid VolumeId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid SiteId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid SiteId : "+SiteId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (VolBlockId < 0) 
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid VolBlockId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid VolBlockId : "+VolBlockId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (LockBy == null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Output Parameter For LockBy:NULL specified.",
					false,
					null);
				message = "Invalid Output Parameter For LockBy : "+LockBy+" specified."; 
				throw new JPISException(-6001,message);
			}
			if (ProcId == null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Output Parameter For ProcId:NULL specified.",
					false,
					null);
				message = "Invalid Output Parameter For ProcId: "+ProcId+" specified."; 
				throw new JPISException(-6001,message);
			}
				
			if (CImageServer.IsJNDI == true)
			{
				try
				{
					JtsIsrvr= new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(
							CImageServer.ISProviderURL, 
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch( JtsException JtsExcep)
				{											
					JtsIsrvr= null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(
						5,
						JtsCode,
						"CompactVolumeBlock_MT/NGOConnectToServer",
						JtsExcep.errorMsg,
						false,
						null,
						JtsExcep);
					message = "CompactVolumeBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}//catch
			}//end if
			else
			{
				if (JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						JtsCloseConFlag = true;
					}
					catch (JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode=JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"CompactVolumeBlock_MT/NGOConnectToServer",
							JtsExcep.errorMsg,
							false,
							null,
							JtsExcep);
						message = "CompactVolumeBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}//catch
				}//end if
				else
				{
					JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
				}//end else
			}//end else
			
			try
			{
				CompactVolumeBlock_MT 
							(
								JtsIsrvr,
								null,
								(short)0,
								cabinetName,
								VolumeId,
								VolBlockId,
								SiteId,
								UserId,
								LockBy,
								ProcId  
							);
			}
			catch (JPISException e) 
			{
				if (JtsCloseConFlag==true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw e;
			}			
			if (JtsCloseConFlag==true)
			{
				JtsIsrvr.NGOCloseConnection();
			}	
			return;
				
		} //try
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"CompactVolumeBlock_MT/Exception",
				e.getMessage(),
				false,
				null,
				e);
			message = "CompactVolumeBlock_MT/Exception : "+e.getMessage();
			if (JtsCloseConFlag==true)
			{
					JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}//catch--Exception
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"CompactVolumeBlock_MT/Error",
			    er.getMessage(),
				false,
				null,
				er);
			message = "CompactVolumeBlock_MT/Error : "+er.getMessage();
			if (JtsCloseConFlag==true)
			{
					JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}//catch--Error
	}



    public static void MoveVolBlock_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, int VolBlockId, short SiteId, String NewVolBlockPath, int UserId, JPDBInteger LockBy, JPDBShort ProcId)
        throws JPISException
    {
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String message = null;
        String ISEncoding = CImageServer.ISEncoding;
        try
        {
            if(JtsCon == null && JtsAddress == null)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "MoveVolBlock_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
                message = "MoveVolBlock_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if(PortId < 0 || PortId > 65535)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "MoveVolBlock_MT", "Invalid PortId specified for Transaction Server.", false, null);
                message = "MoveVolBlock_MT: Invalid PortId : " + PortId + " specified for Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if(cabinetName == null)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "MoveVolBlock_MT", "Invalid cabinet name specified.", false, null);
                message = "MoveVolBlock_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
                throw new JPISException(-6001, message);
            }
            if(VolumeId <= 0)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "MoveVolBlock_MT", "Invalid VolumeId specified.", false, null);
                message = "MoveVolBlock_MT : Invalid VolumeId : " + VolumeId + " specified.";
                throw new JPISException(-6001, message);
            }
            if(SiteId <= 0)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "MoveVolBlock_MT", "Invalid SiteId specified.", false, null);
                message = "MoveVolBlock_MT : Invalid SiteId : " + SiteId + " specified.";
                throw new JPISException(-6001, message);
            }
            if(VolBlockId < 0)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "MoveVolBlock_MT", "Invalid VolBlockId specified.", false, null);
                message = "MoveVolBlock_MT : Invalid VolBlockId : " + VolBlockId + " specified.";
                throw new JPISException(-6001, message);
            }
            if(NewVolBlockPath == null || NewVolBlockPath.length() > 35 || NewVolBlockPath.length() <= 4 || !NewVolBlockPath.substring(0, 4).equalsIgnoreCase("SMS:"))
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "MoveVolBlock_MT", "Invalid NewVolBlockPath specified.", false, null);
                message = "MoveVolBlock_MT : Invalid NewVolBlockPath : " + NewVolBlockPath + " specified.";
                throw new JPISException(-6001, message);
            }
            if(LockBy == null)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "MoveVolBlock_MT", "Invalid Output Parameter For LockBy:NULL specified.", false, null);
                message = "Invalid Output Parameter For LockBy : " + LockBy + " specified.";
                throw new JPISException(-6001, message);
            }
            if(ProcId == null)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "MoveVolBlock_MT", "Invalid Output Parameter For ProcId:NULL specified.", false, null);
                message = "Invalid Output Parameter For ProcId: " + ProcId + " specified.";
                throw new JPISException(-6001, message);
            }
            if(CImageServer.IsJNDI)
            {
                try
                {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
                    JtsCloseConFlag = true;
                }
                catch(JtsException JtsExcep)
                {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "MoveVolBlock_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = "MoveVolBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                    throw new JPISException(JtsCode, message);
                }
            } else
            if(JtsCon == null)
            {
                try
                {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                    JtsCloseConFlag = true;
                }
                catch(JtsException JtsExcep)
                {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "MoveVolBlock_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = "MoveVolBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                    throw new JPISException(JtsCode, message);
                }
            } else
            {
                JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
            }
            JPDBInteger oSQLStat = new JPDBInteger();
            JPDBString oOldVolBlockPath = new JPDBString();
            JPDBString oSiteAddress = new JPDBString();
            JPDBShort oPortId = new JPDBShort();
            JPDBString Version = new JPDBString();
            JPDBShort VolBlockHeader = new JPDBShort();
            JPDBShort DiskId = new JPDBShort();
            JPDBShort OldVolumeId = new JPDBShort();
            try
            {
                JtsIsrvr.NGOISGetMoveVolBlockInfo(cabinetName, VolumeId, SiteId, VolBlockId, UserId, (short) 3, oOldVolBlockPath, oSiteAddress, oPortId, Version, VolBlockHeader, DiskId, OldVolumeId, oSQLStat, LockBy, ProcId);
                if(oSQLStat.value != 0)
                {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "MoveVolBlock_MT/NGOISGetMoveVolBlockInfo", oSQLStat.errorMsg, false, null);
                    message = "MoveVolBlock_MT/NGOISGetMoveVolBlockInfo: " + oSQLStat.errorMsg;
                    if(JtsCloseConFlag)
                        JtsIsrvr.NGOCloseConnection();
                    throw new JPISException(oSQLStat.value, message);
                }
            }
            catch(JtsException Excep)
            {
                int JtsCode = Excep.getErrorCode();
                message = "MoveVolBlock_MT/NGOISGetMoveVolBlockInfo: " + Excep.errorMsg;
                CPISGeneral.ErrorLog_MT(5, JtsCode, "MoveVolBlock_MT/NGOISGetMoveVolBlockInfo", message, false, null, Excep);
                if(JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                throw new JPISException(JtsCode, message);
            }
            if(oOldVolBlockPath.value.equalsIgnoreCase(NewVolBlockPath))
            {
                message = "MoveVolBlock_MT/NGOISGetMoveVolBlockInfo: Same VolBlock path specified";
                CPISGeneral.ErrorLog_MT(5, -6010, "MoveVolBlock_MT/NGOISGetMoveVolBlockInfo", message, false, null);
                if(JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                throw new JPISException(-6010, message);
            }
            try
            {
                CPISIOInterface.ISMoveVolBlock_MT(VolumeId, SiteId, VolBlockId, oOldVolBlockPath.value, NewVolBlockPath, oSiteAddress.value, oPortId.value, VolBlockHeader.value, DiskId.value, OldVolumeId.value, Version.value);
            }
            catch(JPISException ISExcep)
            {
                if(JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                throw ISExcep;
            }
            try
            {
                JtsIsrvr.NGOISMoveVolumeBlock(cabinetName, VolumeId, SiteId, VolBlockId, UserId, (short) 3, NewVolBlockPath, oSQLStat, LockBy, ProcId);
                if(oSQLStat.value != 0)
                {
                    if(JtsCloseConFlag)
                        JtsIsrvr.NGOCloseConnection();
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "MoveVolBlock_MT/NGOISMoveVolumeBlock", oSQLStat.errorMsg, false, null);
                    message = "MoveVolBlock_MT/NGOISMoveVolumeBlock: " + oSQLStat.errorMsg;
                    try
                    {
                        CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, SiteId, VolBlockId, NewVolBlockPath, oSiteAddress.value, oPortId.value, OldVolumeId.value, DiskId.value, Version.value);
                    }
                    catch(JPISException ISExcep)
                    {
                        throw ISExcep;
                    }
                    throw new JPISException(oSQLStat.value, message);
                }
                try
                {
                    CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, SiteId, VolBlockId, oOldVolBlockPath.value, oSiteAddress.value, oPortId.value, OldVolumeId.value, DiskId.value, Version.value);
                }
                catch(JPISException ISExcep)
                {
                    if(JtsCloseConFlag)
                        JtsIsrvr.NGOCloseConnection();
                    throw ISExcep;
                }
            }
            catch(JtsException Excep)
            {
                int JtsCode = Excep.getErrorCode();
                message = "MoveVolBlock_MT/NGOISMoveVolumeBlock: " + Excep.errorMsg;
                CPISGeneral.ErrorLog_MT(5, JtsCode, "MoveVolBlock_MT/NGOISMoveVolumeBlock", message, false, null, Excep);
                if(JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                try
                {
                    CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, SiteId, VolBlockId, NewVolBlockPath, oSiteAddress.value, oPortId.value, OldVolumeId.value, DiskId.value, Version.value);
                }
                catch(JPISException ISExcep)
                {
                    throw ISExcep;
                }
                throw new JPISException(JtsCode, message);
            }
            if(JtsCloseConFlag)
                JtsIsrvr.NGOCloseConnection();
        }
        catch(Exception e)
        {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "MoveVolBlock_MT/Exception", e.getMessage(), false, null, e);
            message = "MoveVolBlock_MT/Exception : " + e.getMessage();
            if(JtsCloseConFlag)
                JtsIsrvr.NGOCloseConnection();
            throw new JPISException(JtsCode, message);
        }
        catch(Error er)
        {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "MoveVolBlock_MT/Error", er.getMessage(), false, null, er);
            message = "MoveVolBlock_MT/Error : " + er.getMessage();
            if(JtsCloseConFlag)
                JtsIsrvr.NGOCloseConnection();
            throw new JPISException(JtsCode, message);
        }
    }



    public static void ChangeDefVolumePath_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, short SiteId, String NewDefVolumePath)
        throws JPISException
    {
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String message = null;
        String ISEncoding = CImageServer.ISEncoding;
        try
        {
            if(JtsCon == null && JtsAddress == null)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ChangeDefVolumePath_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
                message = "ChangeDefVolumePath_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if(PortId < 0 || PortId > 65535)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ChangeDefVolumePath_MT", "Invalid PortId specified for Transaction Server.", false, null);
                message = "ChangeDefVolumePath_MT: Invalid PortId : " + PortId + " specified for Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if(cabinetName == null)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ChangeDefVolumePath_MT", "Invalid cabinet name specified.", false, null);
                message = "ChangeDefVolumePath_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
                throw new JPISException(-6001, message);
            }
            if(VolumeId <= 0)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ChangeDefVolumePath_MT", "Invalid VolumeId specified.", false, null);
                message = "ChangeDefVolumePath_MT : Invalid VolumeId : " + VolumeId + " specified.";
                throw new JPISException(-6001, message);
            }
            if(SiteId <= 0)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ChangeDefVolumePath_MT", "Invalid SiteId specified.", false, null);
                message = "ChangeDefVolumePath_MT : Invalid SiteId : " + SiteId + " specified.";
                throw new JPISException(-6001, message);
            }
            if(NewDefVolumePath == null || NewDefVolumePath.length() > 35 || NewDefVolumePath.length() <= 4 || !NewDefVolumePath.substring(0, 4).equalsIgnoreCase("SMS:"))
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ChangeDefVolumePath_MT", "Invalid NewVolBlockPath specified.", false, null);
                message = "ChangeDefVolumePath_MT : Invalid NewVolBlockPath : " + NewDefVolumePath + " specified.";
                throw new JPISException(-6001, message);
            }
            if(CImageServer.IsJNDI)
            {
                try
                {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
                    JtsCloseConFlag = true;
                }
                catch(JtsException JtsExcep)
                {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "ChangeDefVolumePath_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = "ChangeDefVolumePath_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                    throw new JPISException(JtsCode, message);
                }
            } else
            if(JtsCon == null)
            {
                try
                {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                    JtsCloseConFlag = true;
                }
                catch(JtsException JtsExcep)
                {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "ChangeDefVolumePath_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = "ChangeDefVolumePath_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                    throw new JPISException(JtsCode, message);
                }
            } else
            {
                JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
            }
            JPDBString oVolumeName = new JPDBString();
            JPDBShort oVolBlockSize = new JPDBShort();
            JPDBInteger oNewBlockId = new JPDBInteger();
            JPDBChar oReplicateType = new JPDBChar();
            JPDBInteger oSQLStat = new JPDBInteger();
            JPDBString oSiteAddress = new JPDBString();
            JPDBShort oPortId = new JPDBShort();
            JPDBShort oHomeSite = new JPDBShort();
            JPDBShort oSMSType = new JPDBShort();
            try
            {
                JtsIsrvr.NGOISChangeDefVolumePathExt(cabinetName, VolumeId, SiteId, NewDefVolumePath, oVolumeName, oVolBlockSize, oReplicateType, oNewBlockId, oSiteAddress, oPortId, oHomeSite, oSQLStat, oSMSType);
                if(oSQLStat.value != 0)
                {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "ChangeDefVolumePath_MT/NGOISChangeDefVolumePathExt", oSQLStat.errorMsg, false, null);
                    message = "ChangeDefVolumePath_MT/NGOISChangeDefVolumePathExt: " + oSQLStat.errorMsg;
                    if(JtsCloseConFlag)
                        JtsIsrvr.NGOCloseConnection();
                    throw new JPISException(oSQLStat.value, message);
                }
            }
            catch(JtsException Excep)
            {
                int JtsCode = Excep.getErrorCode();
                message = "ChangeDefVolumePath_MT/NGOISChangeDefVolumePathExt: " + Excep.errorMsg;
                CPISGeneral.ErrorLog_MT(5, JtsCode, "ChangeDefVolumePath_MT/NGOISChangeDefVolumePathExt", message, false, null, Excep);
                if(JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                throw new JPISException(JtsCode, message);
            }
            JPISRecoverVolBlock oBlkRecInfo = new JPISRecoverVolBlock();
            oBlkRecInfo.m_sHomeSite = oHomeSite.value;
            oBlkRecInfo.m_strDefVolumePath = NewDefVolumePath;
            oBlkRecInfo.m_strVolumeName = oVolumeName.value;
            oBlkRecInfo.m_sVolBlockSize = oVolBlockSize.value;
            oBlkRecInfo.m_cReplicateType = oReplicateType.value;
            oBlkRecInfo.m_strVolBlockPath = NewDefVolumePath;
            String Version = "4.0";
            try
            {
                CPISIOInterface.ISCreateRemoteVolBlock_MT(VolumeId, SiteId, oBlkRecInfo, oSiteAddress.value, oPortId.value, oNewBlockId.value, Version, false, null, cabinetName, oSMSType.value, JtsIsrvr);
            }
            catch(JPISException ISExcep)
            {
                try
                {
                    JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName, VolumeId, SiteId, oNewBlockId.value, oSQLStat);
                    if(oSQLStat.value != 0)
                    {
                        CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "ChangeDefVolumePath_MT/NGOISDeleteCreatedVolBlock", oSQLStat.errorMsg, false, null);
                        message = "ChangeDefVolumePath_MT/NGOISDeleteCreatedVolBlock: " + oSQLStat.errorMsg;
                        if(JtsCloseConFlag)
                            JtsIsrvr.NGOCloseConnection();
                        throw new JPISException(oSQLStat.value, message);
                    }
                }
                catch(JtsException Excep)
                {
                    int JtsCode = Excep.getErrorCode();
                    message = "ChangeDefVolumePath_MT/NGOISDeleteCreatedVolBlock: " + Excep.errorMsg;
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "ChangeDefVolumePath_MT/NGOISDeleteCreatedVolBlock", message, false, null, Excep);
                    if(JtsCloseConFlag)
                        JtsIsrvr.NGOCloseConnection();
                    throw new JPISException(JtsCode, message);
                }
                throw ISExcep;
            }
            if(JtsCloseConFlag)
                JtsIsrvr.NGOCloseConnection();
        }
        catch(Exception e)
        {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ChangeDefVolumePath_MT/Exception", e.getMessage(), false, null, e);
            message = "ChangeDefVolumePath_MT/Exception : " + e.getMessage();
            if(JtsCloseConFlag)
                JtsIsrvr.NGOCloseConnection();
            throw new JPISException(JtsCode, message);
        }
        catch(Error er)
        {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ChangeDefVolumePath_MT/Error", er.getMessage(), false, null, er);
            message = "ChangeDefVolumePath_MT/Error : " + er.getMessage();
            if(JtsCloseConFlag)
                JtsIsrvr.NGOCloseConnection();
            throw new JPISException(JtsCode, message);
        }
    }

	
/**
 * The home site's port from the sites list. A home site missing from the list, or a port that is
 * no number, is refused as -1000 so that the caller's own error path closes its connections.
 */
private static short HomeSitePort(String Method, String PortId) throws JPISException
{
	try
	{
		return Short.parseShort(PortId.trim());
	}
	catch(RuntimeException re)
	{
		throw new JPISException(-1000, Method + " : Invalid home site port. " + re.getMessage());
	}
}

/**
 * This method replicates all the Volume Blocks belonging 
 * to a volume that needs to be replicated on the given replication site.
 *		a)	Check for input parameters like volume Id,replica site Id
 *		   port id etc
 *		b)	Connect to Transaction server.
 *		c)	Call data objects retriever to retrieve all required
 *			information related to volume.
 *		d)	Call data objects retriever to retrieve all vol block ids to be
 *			replicated.
 *		e)	Loop through each vol block, register it for replication on the
 *			Transaction Server and replicate each of its documents.
 *
 *	@param	JtsCon		 The Transaction Server Connection handler, or null to connect using JtsAddress and PortId.
 *	@param	JtsAddress	Transaction Server address
 *	@param	PortId		Transaction Server port
 *	@param	cabinetName	Cabinet name
 *  @param VolumeId		Volume identifier
 *	@param	ReplicaSite	Replication Site identifier
 *	@param UserId		UserId user who is initiating the operation
 *	@param	LockBy		Output parameter for the lock owner
 *	@param	ProcId		Output parameter for the process id
 *	@exception JPISException		
 */
public static void ReplicateVolume_MT
(
	JtsConnection JtsCon,
	String	JtsAddress,
	short	PortId,
	String	cabinetName,
	short	VolumeId,
	short	ReplicaSite, 
	int	    UserId,
	JPDBInteger		LockBy, 
	JPDBShort		ProcId
) throws JPISException
{
    Vector vDocIndex = new Vector();
    CSMSRqstr hRemoteSMS  = null;
    CSMSRqstr hRemoteSMSSrc  = null;
    
		Vector vVolBlocksList = null;
		Vector vSitesList	  = null;
		RandomAccessFile repLogFile = null;
		int DocumentsReplicated = 0;
		int DocumentsFailed = 0;
		JtsImgSrvr		JtsIsrvr= null;
		boolean	JtsCloseConFlag = false;
		boolean RepLogFlag = false;
		String message = null;
		String ISEncoding = CImageServer.ISEncoding;
		String lHomeSiteAdd = null;
		String lHomePortId = null;
		int TotalDocumentsReplicated = 0;
		int TotalDocumentsFailed = 0;
		
		boolean home_BError = false;
		short home_port = 0;
		String tempstr_homeip = "";
		String tempstr_homeport = "";
		
		boolean remote_BError = false;
		short remote_port = 0;
		String tempstr_remoteip = "";
		String tempstr_remoteport = ""; 
		
		try
		{
			//		JtsCloseConFlag will be set to TRUE, if JtsIsrvr has been
			//		allocated here, and our routine will take over the responsibility
			//		of deallocating the object JtsIsrvr.
			
			//		Validate Input parameters.
					
			if(((JtsCon == null ) && (JtsAddress == null)))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",RepLogFlag, repLogFile);
				message = "ReplicateVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else
			if ( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid PortId specified for Transaction Server.",RepLogFlag, repLogFile);
				message = "ReplicateVolume_MT: Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException ( -6001, message );
			}
			else if ( cabinetName == null )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid cabinet name specified.",RepLogFlag, repLogFile);
				message = "ReplicateVolume_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException ( -6001, message );
			}
			else if ( VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid VolumeId specified.",RepLogFlag, repLogFile);
				message = "ReplicateVolume_MT : Invalid VolumeId : " + VolumeId + " specified.";
				throw new JPISException ( -6001, message );
			}
			else if ( ReplicaSite <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid ReplicaSite specified.",RepLogFlag, repLogFile);
				message = "ReplicateVolume_MT : Invalid ReplicaSite : " + ReplicaSite + " specified.";
				throw new JPISException ( -6001, message );
			}
			else if ( LockBy == null )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid Output Parameter For LockBy:NULL specified.",RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For LockBy : " + LockBy + " specified." ;
				throw new JPISException ( -6001, message );
			}
			else if ( ProcId == null )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid Output Parameter For ProcId:NULL specified.",RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For ProcId: " + ProcId + " specified." ;
				throw new JPISException ( -6001, message );
			}
	
			//		Get a connection to the Transaction Server, if necessary.
			
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr (ISEncoding);
					JtsIsrvr.NGOConnectToServer (CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, 			CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;					
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode () ;
					CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOConnectToServer",JtsExcep.errorMsg,RepLogFlag, repLogFile,JtsExcep);
					message = "ReplicateVolume_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException ( JtsCode, message );
				}	
			}
			else if ( JtsCon == null )
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr (ISEncoding);
					JtsIsrvr.NGOConnectToServer (JtsAddress,PortId, 0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;				
					int JtsCode = JtsExcep.getErrorCode () ;
					CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOConnectToServer",JtsExcep.errorMsg,RepLogFlag, repLogFile,JtsExcep);
					message = "ReplicateVolume_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException ( JtsCode, message );
				}	
			}
			else
			{
				JtsIsrvr = new JtsImgSrvr (JtsCon,ISEncoding);
			}
			
			//		Declare all server call output variables.
			
			JPDBInteger oSQLStat = new JPDBInteger ();
			JPDBString oVolumeName = new JPDBString();
			JPDBShort oVolBlockSize = new JPDBShort();
			JPDBChar oReplicateType = new JPDBChar();
			JPDBInteger oNewVolBlockId = new JPDBInteger();
			JPDBInteger oDocsReplicated = new JPDBInteger();
			JPDBInteger oNoOfDocsToReplicate = new JPDBInteger();
			JPDBString oReplicatePath = new JPDBString();
			JPDBString oRepSiteAdd = new JPDBString();
			JPDBShort oRepPortId = new JPDBShort();
			JPDBShort oHomeSite = new JPDBShort();			
			JPDBString oSiteName = new JPDBString();
			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger noOfBlocks = new JPDBInteger();
			JPDBInteger NoOfSitesFnd = new JPDBInteger();
			
			//		Open log file	
			
			try 
			{
				String LogPath = CImageServer.RepLog;				
				if( LogPath.length() > 0 )
				{					
					repLogFile = new RandomAccessFile( LogPath, "rw");
					RepLogFlag = true;					
				}
			}
			catch( FileNotFoundException excep )
			{
				String jMess = excep.getMessage() ;
				CPISGeneral.ErrorLog_MT(4,-6012,"ReplicateVolume_MT/Replication Log Initialization",jMess,RepLogFlag, repLogFile,excep);	
			}
			catch( SecurityException excep )
			{
				String jMess = excep.getMessage() ;
				CPISGeneral.ErrorLog_MT(4,-6012,"ReplicateVolume_MT/Replication Log Initialization",jMess,RepLogFlag, repLogFile,excep);	
				
			}
			
			//		Get Volume Information from the database	
			
			try
			{
				JtsIsrvr.NGOISGetVolumeAttributes ( cabinetName, VolumeId,oHomeSite,oSiteName,oVolumeName, oVolBlockSize, oReplicateType, oVolBlockPath,oSQLStat);
				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT/NGOISGetVolumeAttributes",oSQLStat.errorMsg,RepLogFlag, repLogFile);
					message = "ReplicateVolume_MT/NGOISGetVolumeAttributes: " + oSQLStat.errorMsg;
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ( );
					throw new JPISException ( oSQLStat.value, message );
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode () ;
				message = "ReplicateVolume_MT/NGOISGetVolumeAttributes: " + Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOISGetVolumeAttributes",Excep.errorMsg,RepLogFlag, repLogFile,Excep);
				CPISGeneral.CloseReplicationLog_MT( repLogFile );
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ( );
				throw new JPISException ( JtsCode, message );
			}
			
			//		Get the Volume Block List to be Replicated from DB	
			
			vVolBlocksList = new Vector ( );
			vSitesList = new Vector();
			
			try
			{
				JtsIsrvr.NGOISGetVolBlockListForReplication ( cabinetName, VolumeId, oHomeSite.value, ReplicaSite, noOfBlocks, oSQLStat, vVolBlocksList );
				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT/NGOISGetVolBlockListForReplication",oSQLStat.errorMsg,RepLogFlag, repLogFile);
					message = "ReplicateVolume_MT/NGOISGetVolBlockListForReplication: " + oSQLStat.errorMsg;
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ( );
					throw new JPISException ( oSQLStat.value, message );
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode (  );
				message = "ReplicateVolume_MT/NGOISGetVolBlockListForReplication: " + Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOISGetVolBlockListForReplication",message,RepLogFlag, repLogFile,Excep);	
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ( );
				CPISGeneral.CloseReplicationLog_MT( repLogFile );
				throw new JPISException ( JtsCode, message );
			}
			
			//		Get the Replication Site's Address

			String RepSiteAddress = null;
			
			try
			{
				JtsIsrvr.NGOISGetSitesList ( cabinetName, NoOfSitesFnd, oSQLStat, vSitesList, 1);
				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT/NGOISGetSitesList",oSQLStat.errorMsg,RepLogFlag, repLogFile);
					message = "ReplicateVolume_MT/NGOISGetSitesList: " + oSQLStat.errorMsg;
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ( );
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
					throw new JPISException ( oSQLStat.value, message );
				}
				JPDBISAddress SitesInfo = null;
				for( int count =0 ; count < NoOfSitesFnd.value ; count++ )
				{
            		SitesInfo = (JPDBISAddress)vSitesList.elementAt ( count );
            		if ( SitesInfo.m_nId == ReplicaSite )
            			RepSiteAddress = new String ( SitesInfo.m_strAddress );
            		if( SitesInfo.m_nId == oHomeSite.value)
            		{
            			lHomeSiteAdd = SitesInfo.m_strAddress;
            			lHomePortId =  SitesInfo.m_strPort;
            		}
            	}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode (  );
				message = "ReplicateVolume_MT/NGOISGetSitesList: " + Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOISGetSitesList",message,RepLogFlag, repLogFile,Excep);	
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ( );
				CPISGeneral.CloseReplicationLog_MT( repLogFile );
				throw new JPISException ( JtsCode, message );
			}
			
			if ( RepLogFlag )
			{
				GregorianCalendar rightNow = new GregorianCalendar();
		     	SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a" );
		     	String dateString = fmt.format( rightNow.getTime() );
		     	CPISGeneral.ReplicationLog_MT("",repLogFile);
		     	CPISGeneral.ReplicationLog_MT("",repLogFile);
		     	CPISGeneral.ReplicationLog_MT("******************************************************************************************",repLogFile);
				CPISGeneral.ReplicationLog_MT("Replication started on Cabinet: "+cabinetName+" at "+dateString+" for Volume "+VolumeId+" on Site "+ReplicaSite+" ("+RepSiteAddress+")",repLogFile);
				CPISGeneral.ReplicationLog_MT("Volume's Home Site is "+lHomeSiteAdd,repLogFile);
				CPISGeneral.ReplicationLog_MT(" ",repLogFile);
				CPISGeneral.ReplicationLog_MT(" ",repLogFile);
			}
			
			//		Loop through each volume block to be replicated and call the
			//		the replication on each volblock one by one	
			
			JPDBFragment VolBlockInfo = null;
			String Version = "4.0";
			JPDBShort CreateVolBlock = new JPDBShort();
			
			for( int k = 0; k < noOfBlocks.value; k++ )
        	{				
        		VolBlockInfo = (JPDBFragment) vVolBlocksList.elementAt ( k );
        		try
        		{
        			JtsIsrvr.NGOISReplicateVolBlock ( cabinetName,VolumeId,VolBlockInfo.m_nId,ReplicaSite,UserId,(short)1,oVolumeName,oVolBlockSize,oReplicateType,oNewVolBlockId,oDocsReplicated,oNoOfDocsToReplicate,oReplicatePath,oRepSiteAdd,oRepPortId,oHomeSite,oSQLStat,vDocIndex,LockBy,ProcId,CreateVolBlock);
            		if ( oSQLStat.value != 0 )
            		{
	                		CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT/NGOISReplicateVolBlock",oSQLStat.errorMsg,RepLogFlag, repLogFile);
							message = "ReplicateVolume_MT/NGOISReplicateVolBlock: " + oSQLStat.errorMsg;
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ( );
					throw new JPISException ( oSQLStat.value, message );
            		}
        		}
        		catch(JtsException Excep)
        		{
        			int JtsCode = Excep.getErrorCode () ;
					message = "ReplicateVolume_MT/NGOISReplicateVolBlock: " + Excep.errorMsg;
					CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOISReplicateVolBlock",message,RepLogFlag, repLogFile,Excep);	
					if ( JtsCloseConFlag ) 
						JtsIsrvr.NGOCloseConnection ( );
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
					throw new JPISException ( JtsCode, message );
        		}
        		
        		CPISGeneral.ReplicationLog_MT("VolBlock "+VolBlockInfo.m_nId +" replication started to Label: "+oReplicatePath.value,repLogFile);
        		
        		if ( oNoOfDocsToReplicate.value != vDocIndex.size() )
				{
						message = "ReplicateVolume_MT/NGOISReplicateVolBlock: Invalid Vector returned by Transaction Server";
						CPISGeneral.ErrorLog_MT(5,-6002,"ReplicateVolume_MT/NGOISReplicateVolBlock",message,RepLogFlag, repLogFile);
						if(CreateVolBlock.value == 1) //Delete the block only if it was newly created
						{
							try
							{
								JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName,VolumeId,ReplicaSite,0,oSQLStat);
							 	
				 				if ( oSQLStat.value != 0 )
			    				{
									CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed",oSQLStat.errorMsg,RepLogFlag, repLogFile);
									if (JtsCloseConFlag)
										JtsIsrvr.NGOCloseConnection ( );
									CPISGeneral.CloseReplicationLog_MT( repLogFile );
									throw new JPISException (-6002,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat.errorMsg+" ["+"Invalid Vector returned by Transaction Server"+"]" );
					    		}
							}
							catch(JtsException ISExcep)
			    			{
								int JtsCode = ISExcep.getErrorCode () ;
								CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error",ISExcep.errorMsg,RepLogFlag, repLogFile,ISExcep);	
								if ( JtsCloseConFlag )
					 				JtsIsrvr.NGOCloseConnection ( );
					 			
				 			CPISGeneral.CloseReplicationLog_MT( repLogFile );
					 			throw new JPISException (-6002,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error :"+ISExcep.errorMsg+" ["+"Invalid Vector returned by Transaction Server"+"]" );	    					
							}
						}	
						CPISGeneral.CloseReplicationLog_MT( repLogFile );
						if ( JtsCloseConFlag )
							JtsIsrvr.NGOCloseConnection ( );
	
						throw new JPISException ( -6002, message );
				}
                		
				//		Read the SMS address and port configured for the replica and home sites
				tempstr_remoteip = CImageServer.readIniForSMS("SMSIp", ReplicaSite,cabinetName);
				tempstr_remoteport = CImageServer.readIniForSMS("SMSPort", ReplicaSite,cabinetName);
				tempstr_homeip = CImageServer.readIniForSMS("SMSIp", oHomeSite.value,cabinetName);
				tempstr_homeport = CImageServer.readIniForSMS("SMSPort", oHomeSite.value,cabinetName);
				
					try
									{
										remote_port = (Short.parseShort(tempstr_remoteport));
										
									}
									catch(NumberFormatException ne)
									{
										remote_BError = true;
									}
									try
									{
										home_port = (Short.parseShort(tempstr_homeport));
									}
									catch(NumberFormatException ne)
									{
										home_BError = true;
									}
				
				if(CreateVolBlock.value == 1)
				{
					JPISRecoverVolBlock oRepBlockRecInfo = new JPISRecoverVolBlock ( );
                		oRepBlockRecInfo.m_sHomeSite = oHomeSite.value;
                		oRepBlockRecInfo.m_strDefVolumePath = oReplicatePath.value;
                		oRepBlockRecInfo.m_strVolumeName = oVolumeName.value;
                		oRepBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
                		oRepBlockRecInfo.m_cReplicateType = oReplicateType.value;
                		oRepBlockRecInfo.m_strVolBlockPath = oReplicatePath.value;
                
                		try
                		{
                			if(!tempstr_remoteip.equalsIgnoreCase("") && !tempstr_remoteport.equalsIgnoreCase("") && !remote_BError )
                			{
                				CPISGeneral.ErrorLog(6,0,"RegisterConnection" ,"Connecting to SMS using IP:"+tempstr_remoteip+": Port :"+remote_port+":");	
								CPISIOInterface.ISCreateRemoteVolBlock_MT 
								(VolumeId,ReplicaSite,oRepBlockRecInfo,tempstr_remoteip,remote_port,oNewVolBlockId.value,Version, RepLogFlag,repLogFile );
        					}
        					else
        					{
                				CPISIOInterface.ISCreateRemoteVolBlock_MT
        						(VolumeId,ReplicaSite,oRepBlockRecInfo,oRepSiteAdd.value,oRepPortId.value,oNewVolBlockId.value,Version, RepLogFlag,repLogFile );
                			}
                		}
                		catch(JPISException ISExcep)
                		{
                			CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError,"ReplicateVolume_MT/ISCreateRemoteVolBlock_MT", ISExcep.m_strMsg,RepLogFlag, repLogFile,ISExcep);
                			CPISGeneral.ReplicationLog_MT("Error in creating Volume Block. "+ISExcep.m_strMsg,repLogFile);
                			try
		                	{
		                		JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName,VolumeId,ReplicaSite,0,oSQLStat);
								if ( oSQLStat.value != 0 )
							 	{
									CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed",oSQLStat.errorMsg,RepLogFlag, repLogFile);
									if (JtsCloseConFlag) 
				    					JtsIsrvr.NGOCloseConnection ( );
									CPISGeneral.CloseReplicationLog_MT( repLogFile );
									throw new JPISException (ISExcep.m_nError,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat.errorMsg+" ["+ISExcep.m_strMsg+"]" );	    					
			    				}
                			}
                			catch(JtsException JTSExcep)
			        		{
			    				int JtsCode = JTSExcep.getErrorCode () ;
								CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error",JTSExcep.errorMsg,RepLogFlag, repLogFile,JTSExcep);	
								if ( JtsCloseConFlag )
				 					JtsIsrvr.NGOCloseConnection ( );
				 				CPISGeneral.CloseReplicationLog_MT( repLogFile );
			    				throw new JPISException (ISExcep.m_nError,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error :"+JTSExcep.errorMsg+" ["+ISExcep.m_strMsg+"]" );	    					
         					}  
                			
							if ( JtsCloseConFlag ) 
				    		JtsIsrvr.NGOCloseConnection ( );
							
                			CPISGeneral.CloseReplicationLog_MT( repLogFile );
                			throw ISExcep;  // throw actual exception			
                		} 
                	} // end if for new block created.
                	
    			JPDBInteger arrDocIndex[] = new JPDBInteger[vDocIndex.size()];
    			vDocIndex.copyInto(arrDocIndex);
    		
	    		try
				{
	     			hRemoteSMS = new CSMSRqstr();
	     			if(!tempstr_remoteip.equalsIgnoreCase("") && !tempstr_remoteport.equalsIgnoreCase("") && !remote_BError )
	        		{
	        			CPISGeneral.ErrorLog(6,0,"RegisterConnection" ,"Connecting to SMS using IP:"+tempstr_remoteip+": Port :"+remote_port+":");	
						CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS,tempstr_remoteip,remote_port,RepLogFlag,repLogFile );
					}
		 			else
					{
		 				CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS,oRepSiteAdd.value.trim(),oRepPortId.value,RepLogFlag,repLogFile);
		 			}
				}catch(JPISException e)
				{
	       			CPISGeneral.ErrorLog_MT(1, e.m_nError,"ReplicateVolume_MT/ISConnectToRemoteSMS_MT",e.m_strMsg,RepLogFlag, repLogFile,e);
		       		if ( JtsCloseConFlag )
		       			JtsIsrvr.NGOCloseConnection ( );
		       		CPISGeneral.ReplicationLog_MT("Error in connecting to SMS. "+e.m_strMsg,repLogFile);
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
		       		throw e;
		    	} 
		    	try		
		    	{
		    		hRemoteSMSSrc = new CSMSRqstr();
		    		if(!tempstr_homeip.equalsIgnoreCase("") && !tempstr_homeport.equalsIgnoreCase("") && !home_BError )
					{
						CPISGeneral.ErrorLog(6,0,"RegisterConnection" ,"Connecting to SMS using IP:"+tempstr_homeip+": Port :"+home_port+":");	
						CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMSSrc,tempstr_homeip,home_port,RepLogFlag,repLogFile);
					}
					else
					{
		    			short lHomePort = HomeSitePort("ReplicateVolume_MT", lHomePortId);
		    			CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMSSrc,lHomeSiteAdd.trim(),lHomePort,RepLogFlag,repLogFile);
		    		}
		    	}
	    	 	catch(JPISException e)
				{
	       			CPISGeneral.ErrorLog_MT(1, e.m_nError,"ReplicateVolume_MT/ISConnectToRemoteSMS_MT",e.m_strMsg,RepLogFlag, repLogFile, e);
		       		if ( JtsCloseConFlag ) 
		       			JtsIsrvr.NGOCloseConnection ( );
		       		CPISGeneral.ReplicationLog_MT("Error in connecting to SMS. "+e.m_strMsg,repLogFile);
		       		CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,RepLogFlag,repLogFile);
		       		CPISGeneral.CloseReplicationLog_MT( repLogFile );
		       		throw e;
		    	}	
					
					    for ( int i = 0; ( i < vDocIndex.size() ); i++ )
	             		{
	        				JPISIsIndex oIsIndex = new JPISIsIndex();
	        				oSiteName = new JPDBString();
	        				oIsIndex.m_sVolumeId = VolumeId;
	        				oIsIndex.m_nDocIndex = arrDocIndex[i].value;
	        				// Call Replicate Document
	        				try
	        				{	
	        					CPISDocumentTxn.ReplicateDocument_MT(hRemoteSMSSrc,null,(short)0,null,(short)0,JtsIsrvr, hRemoteSMS,null,(short)0,cabinetName,oIsIndex,ReplicaSite,UserId,RepLogFlag,repLogFile, oSiteName,LockBy,ProcId);
	        					CPISGeneral.ReplicationLog_MT("Document Index: "+oIsIndex.m_nDocIndex+" Replicated successfully.",repLogFile);
	        					DocumentsReplicated++;
	        				}
	        				catch( JPISException Excep )
	        				{
	        					CPISGeneral.ErrorLog_MT(3, Excep.m_nError, "ReplicateVolume_MT/ReplicateDocument_MT",Excep.m_strMsg,RepLogFlag, repLogFile,Excep);
	        					DocumentsFailed++;
	        					CPISGeneral.ReplicationLog_MT("Error in Replicating document Index: "+oIsIndex.m_nDocIndex+". ["+ Excep.m_strMsg+" ]",repLogFile);
					CPISGeneral.ReplicationLog_MT(" ",repLogFile);
	        				}
	        			}        			
	        		
			     CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,RepLogFlag,repLogFile);
			     CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMSSrc,RepLogFlag,repLogFile);
			     	   					     	   			
				CPISGeneral.ReplicationLog_MT("VolBlock "+VolBlockInfo.m_nId+" replication complete.",repLogFile);
				 CPISGeneral.ReplicationLog_MT("Number of Documents Replicated in this Volume Block :"+DocumentsReplicated,repLogFile);
		    	  CPISGeneral.ReplicationLog_MT("Number of Documents Failed in this Volume Block :"+DocumentsFailed,repLogFile);
			   	CPISGeneral.ReplicationLog_MT(" ",repLogFile);
		    	  CPISGeneral.ReplicationLog_MT(" ",repLogFile);
		    	
		    	  TotalDocumentsReplicated = TotalDocumentsReplicated + DocumentsReplicated;
		    	  TotalDocumentsFailed = TotalDocumentsFailed + DocumentsFailed;
           		  DocumentsReplicated = 0;															
           		  DocumentsFailed = 0;
           		 	
           	} // end for  Loop
           	
           	if ( RepLogFlag )
			{
				GregorianCalendar rightNow = new GregorianCalendar();
		     	SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a" );
		     	String dateString = fmt.format( rightNow.getTime() );
				CPISGeneral.ReplicationLog_MT("Replication completed at "+dateString,repLogFile);
				CPISGeneral.ReplicationLog_MT("Total Number of Documents Replicated in this Replication activity :"+TotalDocumentsReplicated,repLogFile);
		    	CPISGeneral.ReplicationLog_MT("Total Number of Documents Failed in this Replication activity :"+TotalDocumentsFailed,repLogFile);
				CPISGeneral.ReplicationLog_MT("******************************************************************************************",repLogFile);
		     	CPISGeneral.ReplicationLog_MT("",repLogFile);
		     	CPISGeneral.ReplicationLog_MT("",repLogFile);
				CPISGeneral.CloseReplicationLog_MT( repLogFile );
				RepLogFlag = false;
			}
			
	    	  if(TotalDocumentsFailed > 0 )
	          {
	    		  throw new JPISException (-6000,"Not all Documnts Replicated. Please check Jerr.log for more details."); 
	          }
	    	  if ( JtsCloseConFlag )
	    		  JtsIsrvr.NGOCloseConnection ( );
	    	  return;
		}// catch for Outer Exception 
		catch( Exception e )
		{
        	int JtsCode = -1000 ;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ReplicateVolume_MT/Exception",e.getMessage ( ),false, null, e);
			message = "ReplicateVolume_MT/Exception : " + e.getMessage ( );
			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection ( );
			throw new JPISException ( JtsCode, message );
		}
		catch( Error er )
		{
        	int JtsCode = -1000 ;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ReplicateVolume_MT/Error",er.getMessage ( ),false,null, er);
			message = "ReplicateVolume_MT/Error : " + er.getMessage ( );
			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection ( );
			throw new JPISException ( JtsCode, message );
		}
	}


    /**
     * Replicates one volume block to a replica site: validates the inputs,
     * connects to the transaction server and to the SMS of the replica and
     * home sites, replicates every document of the block and writes progress
     * to the replication log.
     */
    public static void ReplicateVolumeBlock_MT( JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, short ReplicaSite, int VolBlockId, int UserId, JPDBInteger LockBy, JPDBShort ProcId ) throws JPISException
	{
	        CSMSRqstr                   hRemoteSMS = null;
            CSMSRqstr                   hRemoteSMSSrc = null;
            RandomAccessFile            RepLogFile = null;
            Vector                      SitesListDet = null;
            Vector                      vDocIndex = new Vector();
            JPDBShort                   CreateVolBlock = new JPDBShort();
            JtsImgSrvr                  JtsIsrvr = null;;
            boolean                     JtsConOpened = false;
            boolean                     ReplicationLog = false;
            String                      message = null;
            String                      encoding = CImageServer.ISEncoding;
            String                      sToVolHomeSite = null;
            String                      tempstr_JHomeSitePort = null;
            int                         SumDocumentsReplicated = 0;
            int                         SumDocumentsNotReplicated = 0;
            boolean home_BError = false;
            short	home_port = 0;
            String tempstr_homeip = "";
            String tempstr_homeport = "";

            boolean remote_BError = false;
            short	remote_port = 0;
            String tempstr_remoteip = "";
            String tempstr_remoteport = "";

		try  
        {
		/*************************************
		****  Start of Sanity Checks
		**************************************/
        
        if( (JtsCon == null) && (JtsAddress == null) )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
			throw new JPISException(-6001,message);
        }

		if( (PortId < 0) || (PortId > 65535) )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid PortId specified for Transaction Server.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
			throw new JPISException(-6001,message);
        }


		if( cabinetName == null )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid cabinet name specified.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT : Invalid Cabinet Name : "+cabinetName + " specified.";
			throw new JPISException(-6001,message);
        }

		if( VolumeId <= 0 )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid VolumeId specified.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT : Invalid VolumeId : "+VolumeId+" specified.";
			throw new JPISException(-6001,message);
        }

		if( ReplicaSite <= 0 )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid ReplicaSite specified.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT : Invalid ReplicaSite : "+ReplicaSite + " specified.";
			throw new JPISException(-6001,message);
        }

		if( VolBlockId < 0 )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid Volume BlockId specified.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT : Invalid Volume BlockId : "+ VolBlockId + " specified.";
			throw new JPISException(-6001,message);
        }

		if( LockBy == null )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid Output Parameter For LockBy:NULL specified.", ReplicationLog, RepLogFile);
			message = "Invalid Output Parameter For LockBy : "+ LockBy + " specified.";
			throw new JPISException(-6001,message);
        }

        if( ProcId == null )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid Output Parameter For ProcId:NULL specified.", ReplicationLog, RepLogFile);
			message = "Invalid Output Parameter For ProcId: "+ ProcId + " specified.";
			throw new JPISException(-6001,message);
        }

		/*************************************
		****  End of Sanity Checks
		**************************************/

		/*************************************
		****  Start of Socket initialization
		**************************************/
        	//If jndi enabled then
			if(CImageServer.IsJNDI)
			{
                        	try
				{
                                	JtsIsrvr = new JtsImgSrvr(encoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,
					CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);

					JtsConOpened = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

					CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolumeBlock_MT/NGOConnectToServer",JtsExcep.errorMsg, ReplicationLog, RepLogFile, JtsExcep);
					message = "ReplicateVolumeBlock_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
            {
                            if( JtsCon == null )
                            {
                                try
                                {
                                        JtsIsrvr = new JtsImgSrvr(encoding);
                                        JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
                                        JtsConOpened = true;
                                }
                                catch(JtsException JtsExcep)
                                {
                                        JtsIsrvr = null;
                                        int JtsCode = JtsExcep.getErrorCode();

                                        CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolumeBlock_MT/NGOConnectToServer",JtsExcep.errorMsg, ReplicationLog, RepLogFile, JtsExcep);
                                        message = "ReplicateVolumeBlock_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
                                        throw new JPISException(JtsCode,message);
                                }

                            }
                            else
                            {
                                JtsIsrvr = new JtsImgSrvr(JtsCon,encoding);
                            }
            }

            JPDBInteger         oSQLStat = new JPDBInteger();
            JPDBString        	oVolumeName = new JPDBString();
			JPDBShort			oVolBlockSize = new JPDBShort();
			JPDBChar			oReplicateType = new JPDBChar();
			JPDBInteger			oNewVolBlockId = new JPDBInteger();
			JPDBInteger			oDocsReplicated = new JPDBInteger();
			JPDBInteger			oNoOfDocsToReplicate = new JPDBInteger();
			JPDBString			oReplicatePath = new JPDBString();
			JPDBString			oRepSiteAdd = new JPDBString();
			JPDBShort			oRepPortId = new JPDBShort();
			JPDBShort			oHomeSite = new JPDBShort();
			JPDBString			oSiteName = new JPDBString();
			JPDBString			sSiteName = new JPDBString();
			JPDBInteger			nSiteFlags = new JPDBInteger();
			JPDBInteger			NoOfSitesFnd = new JPDBInteger();

		/*************************************
		****  End of Socket initialization
		**************************************/

            try
            {
            	String RepLog = CImageServer.RepLog;
				if( RepLog.length() > 0 )
				{
                	RepLogFile = new RandomAccessFile (RepLog, "rw");
					ReplicationLog = true;
				}
			}
			catch(FileNotFoundException excep)
			{
				String jMess = excep.getMessage();
				CPISGeneral.ErrorLog_MT(4,-6012,"ReplicateVolumeBlock_MT/Replication Log Initialization",jMess, ReplicationLog, RepLogFile, excep);
			}
			catch(SecurityException excep)
			{
				String jMess = excep.getMessage();
				CPISGeneral.ErrorLog_MT(4,-6012,"ReplicateVolumeBlock_MT/Replication Log Initialization",jMess, ReplicationLog, RepLogFile, excep);
			}

			/*************************************
			****  Start of Assignment of Replicate Volume
			**************************************/

		JPDBFragment VolBlockInfo = new JPDBFragment();
		String Version = "4.0";
		VolBlockInfo.m_nId = VolBlockId;

		try
		{
			JtsIsrvr.NGOISReplicateVolBlock( cabinetName, VolumeId, VolBlockInfo.m_nId, ReplicaSite, UserId, (short) 1, oVolumeName, oVolBlockSize, oReplicateType, oNewVolBlockId, oDocsReplicated, oNoOfDocsToReplicate, oReplicatePath, oRepSiteAdd, oRepPortId, oHomeSite, oSQLStat, vDocIndex, LockBy, ProcId, CreateVolBlock);

			if( oSQLStat.value != 0 )
            {
				if( JtsConOpened )
				{
					JtsIsrvr.NGOCloseConnection();
				}

				CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "ReplicateVolumeBlock_MT/NGOISReplicateVolBlock",oSQLStat.errorMsg, ReplicationLog, RepLogFile);
				message = "ReplicateVolumeBlock_MT/NGOISReplicateVolBlock: "+ oSQLStat.errorMsg;
				CPISGeneral.CloseReplicationLog_MT( RepLogFile );
				throw new JPISException(oSQLStat.value,message);
            }
        }
		catch(JtsException Excep)
		{
	        int JtsCode;

			if( JtsConOpened )
			{
				JtsIsrvr.NGOCloseConnection();
			}

			JtsCode = Excep.getErrorCode();
			message = "ReplicateVolumeBlock_MT/NGOISReplicateVolBlock: "+ Excep.errorMsg;
			CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolumeBlock_MT/NGOISReplicateVolBlock",message, ReplicationLog, RepLogFile, Excep);
			CPISGeneral.CloseReplicationLog_MT( RepLogFile );
			throw new JPISException(JtsCode,message);
		}

		if(oNoOfDocsToReplicate.value != vDocIndex.size())
        {
			message = "ReplicateVolumeBlock_MT/NGOISReplicateVolBlock: Invalid Vector returned by Transaction Server";
			CPISGeneral.ErrorLog_MT(5,-6002,"ReplicateVolumeBlock_MT/NGOISReplicateVolBlock",message, ReplicationLog, RepLogFile);
			if( CreateVolBlock.value == 1 )
			{
				try
				{
					JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName, VolumeId, ReplicaSite, 0, oSQLStat);
					if( oSQLStat.value != 0 )
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "ReplicateVolumeBlock_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed", oSQLStat.errorMsg, ReplicationLog, RepLogFile);

						if(JtsConOpened == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						CPISGeneral.CloseReplicationLog_MT( RepLogFile );
						throw new JPISException(-6002,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat.errorMsg+" ["+"Invalid Vector returned by Transaction Server"+"]");
					}
				}
				catch(JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error", Excep.errorMsg, ReplicationLog, RepLogFile, Excep);

					if(JtsConOpened == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.CloseReplicationLog_MT( RepLogFile );
					throw new JPISException(-6002,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+Excep.errorMsg+" ["+"Invalid Vector returned by Transaction Server"+"]");
				}
			}

			if( JtsConOpened )
			{
				JtsIsrvr.NGOCloseConnection();
			}
			CPISGeneral.CloseReplicationLog_MT( RepLogFile );
			throw new JPISException(-6002,message);
		}

		SitesListDet = new Vector();
		String RepSiteAddress = null;
		try
		{
			JtsIsrvr.NGOISGetSitesList( cabinetName, NoOfSitesFnd, oSQLStat, SitesListDet, 1 );
			if( oSQLStat.value != 0 )
            {
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolumeBlock_MT/NGOISGetSitesList",oSQLStat.errorMsg,ReplicationLog, RepLogFile);
				
				message = "ReplicateVolumeBlock_MT/NGOISGetSitesList: "+ oSQLStat.errorMsg;
				if( CreateVolBlock.value == 1 )
				{
					try
					{
						JPDBInteger oSQLStat1 = new JPDBInteger();
						JtsIsrvr.NGOISDeleteCreatedVolBlock( cabinetName, VolumeId, ReplicaSite, 0, oSQLStat1 );
						if( oSQLStat1.value != 0 )
						{
							CPISGeneral.ErrorLog_MT(2,oSQLStat1.value,"ReplicateVolumeBlock_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed", oSQLStat1.errorMsg,ReplicationLog, RepLogFile);
							if(JtsConOpened == true)
							{
								JtsIsrvr.NGOCloseConnection();
							}
							CPISGeneral.CloseReplicationLog_MT( RepLogFile );
							throw new JPISException(oSQLStat.value,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat1.errorMsg+" ["+oSQLStat.errorMsg+"]");
						}
					}
					catch(JtsException Excep)
					{
						int JtsCode = Excep.getErrorCode();
						CPISGeneral.ErrorLog_MT( 5, JtsCode, "ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error", Excep.errorMsg , ReplicationLog, RepLogFile, Excep);
						if(JtsConOpened == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						CPISGeneral.CloseReplicationLog_MT( RepLogFile );
						throw new JPISException(oSQLStat.value,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+Excep.errorMsg+" ["+oSQLStat.value+"]");
					}
				}

				if(JtsConOpened == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				CPISGeneral.CloseReplicationLog_MT( RepLogFile );
				throw new JPISException(oSQLStat.value,message);
            }
			int count = 0;

			JPDBISAddress SitesInfo = null;
			while(count < NoOfSitesFnd.value)
			{
				SitesInfo = (JPDBISAddress)SitesListDet.elementAt(count);
				if(SitesInfo.m_nId == ReplicaSite)
				{
					RepSiteAddress = new String(SitesInfo.m_strAddress);
				}
				if(SitesInfo.m_nId == (int)oHomeSite.value)
				{
					sToVolHomeSite = new String(SitesInfo.m_strAddress);
					tempstr_JHomeSitePort = new String(SitesInfo.m_strPort);
				}
				count++;
			}
		}
		catch(JtsException Excep)
		{
	        int JtsCode;

			JtsCode = Excep.getErrorCode();
			message = "ReplicateVolumeBlock_MT/NGOISGetSitesList: "+ Excep.errorMsg;
			CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolumeBlock_MT/NGOISGetSitesList",message, ReplicationLog, RepLogFile, Excep);
			if( CreateVolBlock.value == 1 )
            {
				try
				{
					JtsIsrvr.NGOISDeleteCreatedVolBlock( cabinetName, VolumeId, ReplicaSite, 0, oSQLStat );
					if( oSQLStat.value != 0 )
					{
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolumeBlock_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed", oSQLStat.errorMsg,ReplicationLog, RepLogFile);
						if(JtsConOpened == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						CPISGeneral.CloseReplicationLog_MT( RepLogFile );
						throw new JPISException(JtsCode,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat.errorMsg+" ["+Excep.errorMsg+"]");
					}
				}
				catch(JtsException ISExcep)
				{
					int JtsCode1 = ISExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode1,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error",ISExcep.errorMsg,ReplicationLog, RepLogFile, ISExcep);
					if(JtsConOpened == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.CloseReplicationLog_MT( RepLogFile );
					throw new JPISException(JtsCode,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+ISExcep.errorMsg+" ["+Excep.errorMsg+"]");
				}
			}
            if(JtsConOpened == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			CPISGeneral.CloseReplicationLog_MT( RepLogFile );
			throw new JPISException(JtsCode,message);
		}

        if(ReplicationLog)
        {
			GregorianCalendar rightNow = new GregorianCalendar();
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a");
			String dateString = fmt.format(rightNow.getTime());

			CPISGeneral.ReplicationLog_MT(" ",RepLogFile);
			CPISGeneral.ReplicationLog_MT(" ",RepLogFile);
			CPISGeneral.ReplicationLog_MT("Replication started on Cabinet: "+cabinetName+" at "+dateString+" for Volume "+VolumeId+" on Site "+ReplicaSite+" ("+RepSiteAddress+")" , RepLogFile);
			CPISGeneral.ReplicationLog_MT("Volume's Home Site is " + sToVolHomeSite,RepLogFile);
			CPISGeneral.ReplicationLog_MT(" ",RepLogFile);
			CPISGeneral.ReplicationLog_MT(" ",RepLogFile);
			CPISGeneral.ReplicationLog_MT("VolBlock "+VolBlockInfo.m_nId+" replication started to Label: "+oReplicatePath.value,RepLogFile);
			CPISGeneral.ReplicationLog_MT("No of documents to be replicated in this Volume Block: "+oNoOfDocsToReplicate.value,RepLogFile);
        }

        // The SMS address and port of the replica and home sites are read from the ini first;
        // when the ini has no usable entry, the values returned by the server are used instead.
        tempstr_remoteip = CImageServer.readIniForSMS("SMSIp",ReplicaSite,cabinetName);
        tempstr_remoteport = CImageServer.readIniForSMS("SMSPort",ReplicaSite,cabinetName);
        tempstr_homeip = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
        tempstr_homeport = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);

        try
        {
            remote_port = Short.parseShort(tempstr_remoteport);
        }
        catch(NumberFormatException fmtExcep)
        {
            remote_BError = true;
        }
        try
        {
            home_port = Short.parseShort(tempstr_homeport);
        }
        catch(NumberFormatException fmtExcep)
        {
            home_BError = true;
        }

		if( CreateVolBlock.value == 1 )
		{
			JPISRecoverVolBlock oRepBlockRecInfo = new JPISRecoverVolBlock();
			oRepBlockRecInfo.m_sHomeSite = oHomeSite.value;
			oRepBlockRecInfo.m_strDefVolumePath = oReplicatePath.value;
			oRepBlockRecInfo.m_strVolumeName = oVolumeName.value;
			oRepBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
			oRepBlockRecInfo.m_cReplicateType = oReplicateType.value;
			oRepBlockRecInfo.m_strVolBlockPath = oReplicatePath.value;
			try
			{
				if(!tempstr_remoteip.equalsIgnoreCase("") && !tempstr_remoteport.equalsIgnoreCase("") && !remote_BError) 
				{
					CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr_remoteip+": Port :"+ remote_port+":");
                    CPISIOInterface.ISCreateRemoteVolBlock_MT( VolumeId, ReplicaSite, oRepBlockRecInfo, tempstr_remoteip, remote_port , oNewVolBlockId.value, Version, ReplicationLog, RepLogFile );
				}
				else
				{
//                Connecting using the IP and port returned by the server
                    CPISIOInterface.ISCreateRemoteVolBlock_MT( VolumeId, ReplicaSite, oRepBlockRecInfo, oRepSiteAdd.value, oRepPortId.value, oNewVolBlockId.value, Version, ReplicationLog, RepLogFile );
				}
			}
			catch(JPISException ISExcep)
			{
            CPISGeneral.ErrorLog_MT(1,ISExcep.m_nError,"ReplicateVolumeBlock_MT/ISCreateRemoteVolBlock_MT",ISExcep.m_strMsg, ReplicationLog, RepLogFile, ISExcep);
            CPISGeneral.ReplicationLog_MT( "Error in Creating Volume Block. " + ISExcep.m_strMsg, RepLogFile );
				try
				{
					JtsIsrvr.NGOISDeleteCreatedVolBlock( cabinetName, VolumeId, ReplicaSite, 0, oSQLStat );
					if( oSQLStat.value != 0 )
					{
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolumeBlock_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed", oSQLStat.errorMsg,ReplicationLog, RepLogFile);
						if(JtsConOpened == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						CPISGeneral.CloseReplicationLog_MT( RepLogFile );
						throw new JPISException(ISExcep.m_nError,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat.errorMsg+" ["+ISExcep.m_strMsg+"]");
					}
				}
				catch(JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error",Excep.errorMsg, ReplicationLog, RepLogFile, Excep);
					if(JtsConOpened == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.CloseReplicationLog_MT( RepLogFile );
					throw new JPISException(ISExcep.m_nError,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+Excep.errorMsg+" ["+ISExcep.m_strMsg+"]");
				}
				if(JtsConOpened == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				CPISGeneral.CloseReplicationLog_MT( RepLogFile );
				throw ISExcep;
			}
		}

		JPDBInteger[] arrDocIndex = new JPDBInteger[ vDocIndex.size() ];
		vDocIndex.copyInto( arrDocIndex );
		// Connecting to Remote SMS
		try
		{
            hRemoteSMS = new CSMSRqstr();
            if(!tempstr_remoteip.equalsIgnoreCase("") && !tempstr_remoteport.equalsIgnoreCase("") && !remote_BError) 
            {
//              Connecting using the IP and port read from ini
                CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr_remoteip+": Port :"+ remote_port+":");
                CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMS, tempstr_remoteip, remote_port, ReplicationLog, RepLogFile );
            }
            else
            {
//              Connecting using the IP and port returned by the server
                CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMS, oRepSiteAdd.value.trim(), oRepPortId.value, ReplicationLog, RepLogFile );
            }
		}
		catch(JPISException e)
		{
				if(JtsConOpened == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
        CPISGeneral.ErrorLog_MT(1,e.m_nError,"ReplicateVolumeBlock_MT/ISConnectToRemoteSMS_MT",e.m_strMsg, ReplicationLog, RepLogFile, e);
        CPISGeneral.ReplicationLog_MT( "Error in Connecting to SMS. " + e.m_strMsg, RepLogFile );
        CPISGeneral.CloseReplicationLog_MT( RepLogFile );
			throw e;
		}
		try
		{
            hRemoteSMSSrc = new CSMSRqstr();

            if(!tempstr_homeip.equalsIgnoreCase("") && !tempstr_homeport.equalsIgnoreCase("") && !home_BError) 
            {
//              Connecting using the ip and port to home site which was read from ini
                CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr_homeip+": Port :"+ home_port+":");
                CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMSSrc, tempstr_homeip, home_port, ReplicationLog, RepLogFile );
            }
            else
            {
//              Connecting using the ip and port of the home site from the sites list
                short homePort = HomeSitePort("ReplicateVolumeBlock_MT", tempstr_JHomeSitePort);
                CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMSSrc, sToVolHomeSite.trim(), homePort, ReplicationLog, RepLogFile );
            }
		}
		catch(JPISException e)
		{
      CPISGeneral.ErrorLog_MT(1,e.m_nError,"ReplicateVolumeBlock_MT/ISConnectToRemoteSMS_MT",e.m_strMsg, ReplicationLog, RepLogFile, e);
      CPISGeneral.ReplicationLog_MT( "Error in Connecting to SMS. " + e.m_strMsg, RepLogFile );

		if(JtsConOpened == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		CPISIOInterface.ISDisconnectFromRemoteSMS_MT( hRemoteSMS, ReplicationLog, RepLogFile );
        CPISGeneral.CloseReplicationLog_MT( RepLogFile );
			throw e;
		}

		// Document to Document Replication iterator.
		for(int i = 0; i < vDocIndex.size(); i++)
		{
			JPISIsIndex oIsIndex = new JPISIsIndex();
			oSiteName = new JPDBString();
			oIsIndex.m_sVolumeId = VolumeId;
			oIsIndex.m_nDocIndex = arrDocIndex[i].value;
			try
			{
                CPISDocumentTxn.ReplicateDocument_MT(hRemoteSMSSrc, null, (short) 0, null, (short) 0, JtsIsrvr , hRemoteSMS, null, (short) 0, cabinetName, oIsIndex, ReplicaSite, UserId, ReplicationLog, RepLogFile, oSiteName, LockBy, ProcId );
		
				CPISGeneral.ReplicationLog_MT( "Document Index: "+oIsIndex.m_nDocIndex+" Replicated successfully.",RepLogFile);

				SumDocumentsReplicated += 1;
			}
			catch(JPISException Excep)
			{
				CPISGeneral.ErrorLog_MT(3,Excep.m_nError,"ReplicateVolumeBlock_MT/ReplicateDocument_MT", Excep.m_strMsg, ReplicationLog, RepLogFile, Excep);
				
				SumDocumentsNotReplicated += 1;
				CPISGeneral.ReplicationLog_MT("Error in Replicating document Index: "+oIsIndex.m_nDocIndex+". ["+Excep.m_strMsg+"] ",RepLogFile);
				CPISGeneral.ReplicationLog_MT( " ", RepLogFile );
			}
		}/*** End of For Loop ***/
		CPISIOInterface.ISDisconnectFromRemoteSMS_MT( hRemoteSMS, ReplicationLog, RepLogFile );
		CPISIOInterface.ISDisconnectFromRemoteSMS_MT( hRemoteSMSSrc, ReplicationLog, RepLogFile );

		CPISGeneral.ReplicationLog_MT( "VolBlock "+VolBlockInfo.m_nId+" replication complete.", RepLogFile );
		CPISGeneral.ReplicationLog_MT( "Number of Documents Replicated in this Volume Block :" + SumDocumentsReplicated, RepLogFile );
		CPISGeneral.ReplicationLog_MT( "Number of Documents Failed in this Volume Block :" + SumDocumentsNotReplicated, RepLogFile );

		CPISGeneral.ReplicationLog_MT( " ", RepLogFile );
		CPISGeneral.ReplicationLog_MT( " ", RepLogFile );

		if( ReplicationLog )
		{
        		GregorianCalendar rightNow = new GregorianCalendar();
            		SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a");
			String dateString = fmt.format(rightNow.getTime());

			message = "Replication completed at "+dateString;
			CPISGeneral.ReplicationLog_MT( message, RepLogFile );
            		CPISGeneral.CloseReplicationLog_MT( RepLogFile );
            		ReplicationLog = false;
		}

		/*************************************
		****  End of assignment of Replicate Volume
		**************************************/

		if(JtsConOpened == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}

        if(SumDocumentsNotReplicated > 0)
        {
			message = "Not all Documnts Replicated. Please check Jerr.log for more details.";
           	throw new JPISException(-6000,message);
        }
	}
	catch(Exception e)
	{
		int JtsCode;

		JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ReplicateVolumeBlock_MT/Exception",e.getMessage(), false, null, e);
		message = "ReplicateVolumeBlock_MT/Exception : "+e.getMessage();
		if(JtsConOpened == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode,message);
	}
	catch(Error er)
	{
		int JtsCode;

		JtsCode = -1000;

		CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ReplicateVolumeBlock_MT/Error",er.getMessage(), false, null, er);

		message = "ReplicateVolumeBlock_MT/Error : "+er.getMessage();

		if(JtsConOpened == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode,message);
	}
	}

}
