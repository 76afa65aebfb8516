package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBFragment;
import Jdts.DataObject.JPDBISIdPath;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import NSMS.SMSFileInfo;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class CPISReportTxn implements JPISErrors, JPISConstants {

    ////////////////////////////////////////////////////////////////////////
    //Function Header: public static void GetVolumesInfoForSite_MT(JtsConnection JtsCon, string JtsAddress, short PortId, string cabinetName, short SiteId, JPDBInteger TotalNoOfRecords, Vector vVolumeList) throws JPISException
    //Input Parameters:
    //						a. JtsConnection JtsCon 			: Jts connection handle
    //						b. string JtsAddress				: Transaction Server Address
    //						c. short PortId						: Portid used by Transaction Server for connection
    //						d. string cabinetName				: Cabinet Name
    //						e. short SiteId						: SiteId
    //						f. JPDBInteger TotalNoOfRecords 	: Output parameter for Total no records returned	
    //						g. Vector vVolumeList 				: Output vector filled with the volumes of the site
    //
    //------------------------------------------------------------------------------
    //Function Logic/Purpose:This method is used to get the Volumes for a Site.
    //								
    ////////////////////////////////////////////////////////////////////////
    static public void GetVolumesInfoForSite_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short SiteId, JPDBInteger TotalNoOfRecords, Vector vVolumeList) throws JPISException {
        JPDBInteger oSQLStat = new JPDBInteger();
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String message = null;
        String ISEncoding = CImageServer.ISEncoding;
        try {
            if ((JtsCon == null) && (JtsAddress == null)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumesInfoForSite_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if (PortId < 0 || PortId > 65535) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumesInfoForSite_MT", "Invalid PortId specified for Transaction Server.", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if (cabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumesInfoForSite_MT", "Invalid cabinetName specified", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid cabinetName (null) specified.";
                throw new JPISException(-6001, message);
            }
            if (TotalNoOfRecords == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumesInfoForSite_MT", "Invalid Output Parameter For TotalNoOfRecords:NULL specified.", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid TotalNoOfRecords : " + TotalNoOfRecords + " specified.";
                throw new JPISException(-6001, message);
            }
            if (vVolumeList == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumesInfoForSite_MT", "Invalid Output Parameter For vVolBlocksList:NULL specified.", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid vVolBlocksList : " + vVolumeList + " specified.";
                throw new JPISException(-6001, message);
            }

            if (CImageServer.IsJNDI) {
                try {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
                    JtsCloseConFlag = true;
                } catch (JtsException JtsExcep) {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "GetVolumesInfoForSite_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = "GetVolumesInfoForSite_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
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
                        CPISGeneral.ErrorLog_MT(5, JtsCode, "GetVolumesInfoForSite_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                        message = "GetVolumesInfoForSite_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                        throw new JPISException(JtsCode, message);
                    }
                } else // handle to be used
                {
                    JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
                }
            }

            try {
                JtsIsrvr.NGOISGetVolumesInfoForSite(cabinetName, SiteId, oSQLStat, TotalNoOfRecords, vVolumeList);
                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetVolumesInfoForSite_MT", oSQLStat.errorMsg, false, null);
                    message = "GetVolumesInfoForSite_MT/NGOISGetVolumesInfoForSite : " + oSQLStat.errorMsg;
                    if (JtsCloseConFlag == true) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode, "GetVolumesInfoForSite_MT", Excep.errorMsg, false, null, Excep);
                message = "GetVolumesInfoForSite_MT/NGOISGetVolumesInfoForSite : " + Excep.errorMsg;
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(JtsCode, message);
            }
            if (TotalNoOfRecords.value == vVolumeList.size()) {
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                return;
            } else {
                CPISGeneral.ErrorLog_MT(5, -6002, "GetVolumesInfoForSite_MT", "Invalid Vector returned by Transaction Server", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid Vector returned by Transaction Server";
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(-6002, message);
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetVolumesInfoForSite_MT/Exception", e.getMessage(), false, null, e);
            message = "GetVolumesInfoForSite_MT/Exception : " + e.getMessage();
            if (JtsCloseConFlag == true) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetVolumesInfoForSite_MT/Error", er.getMessage(), false, null, er);
            message = "GetVolumesInfoForSite_MT/Error : " + er.getMessage();
            if (JtsCloseConFlag == true) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //Function Header: public static void GetMissFileList_MT(JtsConnection JtsCon, string JtsAddress, short PortId, string cabinetName, short VolumeId, short SiteId, JPDBShort TotalNoOfRecords, HashMap vFileList) throws JPISException
    //Input Parameters:
    //						a. JtsConnection JtsCon 			: Jts connection handle
    //						b. string JtsAddress				: Transaction Server Address
    //						c. short PortId						: Portid used by Transaction Server for connection
    //						d. string cabinetName				: Cabinet Name
    //						e. short VolumeId					: VolumeId
    //						f. short SiteId						: Siteid
    //						g. JPDBShort TotalNoOfRecords		: Output parameter for Total no records returned	
    //						h. HashMap vFileList 				: Output map filled with the missing files
    //
    //------------------------------------------------------------------------------
    //Function Logic/Purpose:This method is used to get missing file list
    //								
    ////////////////////////////////////////////////////////////////////////
    static public void GetMissFileList_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, short SiteId, JPDBShort TotalNoOfRecords, HashMap vFileList) throws JPISException {
        String message = null;
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String ISEncoding = CImageServer.ISEncoding;
        try {
            if ((JtsCon == null) && (JtsAddress == null)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
                message = "GetMissFileList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if (PortId < 0 || PortId > 65535) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid PortId specified for Transaction Server.", false, null);
                message = "GetMissFileList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if (cabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid cabinetName specified", false, null);
                message = "GetMissFileList_MT : Invalid cabinetName (null) specified.";
                throw new JPISException(-6001, message);
            }
            if (VolumeId <= 0) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid VolumeId specified", false, null);
                message = "GetMissFileList_MT : Invalid VolumeId :" + VolumeId + " specified.";
                throw new JPISException(-6001, message);
            }
            if (TotalNoOfRecords == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid Output Parameter For TotalNoOfRecords:NULL specified.", false, null);
                message = "GetMissFileList_MT : Invalid TotalNoOfRecords : " + TotalNoOfRecords + " specified.";
                throw new JPISException(-6001, message);
            }
            if (vFileList == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid Output Parameter For vFileList:NULL specified.", false, null);
                message = "GetMissFileList_MT : Invalid vFileList : " + vFileList + " specified.";
                throw new JPISException(-6001, message);
            }

            if (CImageServer.IsJNDI) {
                try {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
                    JtsCloseConFlag = true;
                } catch (JtsException JtsExcep) {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "GetMissFileList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = "GetMissFileList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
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
                        CPISGeneral.ErrorLog_MT(5, JtsCode, "GetMissFileList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                        message = "GetMissFileList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                        throw new JPISException(JtsCode, message);
                    }
                } else {
                    JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
                }
            }
            JPDBInteger oSQLStat = new JPDBInteger();
            Vector vVolBlkList = new Vector();
            JPDBInteger oNoOfBlocks = new JPDBInteger();
            try {
                JtsIsrvr.NGOISGetVolBlocksList(cabinetName, VolumeId, SiteId, oNoOfBlocks, oSQLStat, vVolBlkList, 1);
                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetMissFileList_MT/NGOISGetVolBlocksList", oSQLStat.errorMsg, false, null);
                    message = "GetMissFileList_MT/NGOISGetVolBlocksList: " + oSQLStat.errorMsg;
                    if (JtsCloseConFlag == true) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode, "GetMissFileList_MT", Excep.errorMsg, false, null, Excep);
                message = "GetMissFileList_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(JtsCode, message);
            }
            if (oNoOfBlocks.value != vVolBlkList.size()) {
                message = "GetMissFileList_MT/NGOISGetVolBlocksList: Invalid Vector returned by Transaction Server";
                CPISGeneral.ErrorLog_MT(5, -6002, "GetMissFileList_MT/NGOISGetVolBlocksList", message, false, null);
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(-6002, message);
            }

            Enumeration enumBlkList = vVolBlkList.elements();
            Vector pnList = new Vector();
            JPDBFragment fragment;

            JPDBString Version = new JPDBString();
            JPDBShort OldVolumeId = new JPDBShort();
            JPDBShort DiskId = new JPDBShort();
            JPDBShort VolBlockHeader = new JPDBShort();
            JPDBString ImgFileName = new JPDBString();
            for (int i = 0; i < oNoOfBlocks.value; i++) {
                SMSFileInfo isPnPath = new SMSFileInfo();
                fragment = (JPDBFragment) enumBlkList.nextElement();
                try {
                    JtsIsrvr.NGOISGetVolBlockInfo(cabinetName, VolumeId, SiteId, ((JPDBISIdPath) (Object) fragment).m_nId, Version, VolBlockHeader, OldVolumeId, DiskId, oSQLStat);
                    if (oSQLStat.value != 0) {
                        CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetMissFileList_MT/NGOISGetVolBlockInfo", oSQLStat.errorMsg, false, null);
                        message = "GetMissFileList_MT/NGOISGetVolBlockInfo: " + oSQLStat.errorMsg;
                        if (JtsCloseConFlag == true) {
                            JtsIsrvr.NGOCloseConnection();
                        }
                        throw new JPISException(oSQLStat.value, message);
                    }
                } catch (JtsException ISExcep) {
                    int JtsCode = ISExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "GetMissFileList_MT", ISExcep.errorMsg, false, null, ISExcep);
                    message = "GetMissFileList_MT/NGOISGetVolBlockInfo : " + ISExcep.errorMsg;
                    if (JtsCloseConFlag == true) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(JtsCode, message);
                }
                if (CPISGeneral.BuildImageFileName(VolumeId, ((JPDBISIdPath) (Object) fragment).m_nId, SiteId, OldVolumeId.value, DiskId.value, Version.value, ImgFileName)) {
                    isPnPath.pnName = ImgFileName.value;
                    isPnPath.pnPath = ((JPDBISIdPath) (Object) fragment).m_strPath;
                } else {
                    CPISGeneral.ErrorLog(3, -6001, "GetMissFileList_MT/BuildImageFileName", "Conversion failed while building Image File Name");
                    throw new JPISException(-6001, "Conversion failed while building Image File name");
                }
                pnList.addElement(isPnPath);
            }

            JPDBString oSiteAddress = new JPDBString();
            JPDBShort oPortId = new JPDBShort();
            oSQLStat = new JPDBInteger();
            try {
                JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress, oPortId, oSQLStat);
                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetMissFileList_MT", oSQLStat.errorMsg, false, null);
                    message = "GetMissFileList_MT/NGOISCheckSite : " + oSQLStat.errorMsg;
                    if (JtsCloseConFlag == true) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode, "GetMissFileList_MT", Excep.errorMsg, false, null, Excep);
                message = "GetMissFileList_MT/NGOISCheckSite : " + Excep.errorMsg;
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(JtsCode, message);
            }
            ////// Ask the site's image server which of the listed files are missing
            try {
                CPISIOInterface.ISGetMissingFiles_MT(SiteId, oSiteAddress.value, oPortId.value, pnList, TotalNoOfRecords, vFileList);
            } catch (JPISException ISExcep) {
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw ISExcep;
            }
            if (JtsCloseConFlag == true) {
                JtsIsrvr.NGOCloseConnection();
            }
            return;
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetMissFileList_MT/Exception", e.getMessage(), false, null, e);
            message = "GetMissFileList_MT/Exception : " + e.getMessage();
            if (JtsCloseConFlag == true) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetMissFileList_MT/Error", er.getMessage(), false, null, er);
            message = "GetMissFileList_MT/Error : " + er.getMessage();
            if (JtsCloseConFlag == true) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        }

    }
}
