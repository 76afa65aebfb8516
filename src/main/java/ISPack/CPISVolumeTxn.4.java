package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import java.util.Vector;

public class CPISVolumeTxn implements JPISErrors, JPISConstants
{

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
}
