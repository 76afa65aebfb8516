package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISIdPath;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import java.util.Enumeration;
import java.util.Vector;

public class CPISVolumeTxn implements JPISErrors, JPISConstants
{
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

}
