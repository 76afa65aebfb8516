package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.excp.JtsException;

public class CPISVolumeTxn implements JPISErrors, JPISConstants {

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

    } // Function To Lock An Object Ends Here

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

    } // Function To UnLock An Object Ends Here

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

    } // UNLockObject_MT Function Ends Here

}
