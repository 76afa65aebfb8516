package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

public class CPISVolumeTxn
    implements JPISErrors, JPISConstants
{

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

}
