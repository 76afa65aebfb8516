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
            if (handleToSMS != null) 
              io.FreeSMSHandle(handleToSMS);
          } 
        } catch (JtsException Excep) {
          int JtsCode = Excep.getErrorCode();
          CPISGeneral.ErrorLog(5,JtsCode,"RenameVolume -> SQLRenameVolume status after IO->Again change the VolumeName to the old one",Excep.errorMsg);
          if (handleToSMS != null) 
            io.FreeSMSHandle(handleToSMS);
        }
        if (handleToSMS != null) 
          io.FreeSMSHandle(handleToSMS);
        throw ISExcep;
      }
        io.FreeSMSHandle(handleToSMS);
    }
  }
