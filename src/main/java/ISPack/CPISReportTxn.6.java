package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import java.util.Vector;

public class CPISReportTxn implements JPISErrors,JPISConstants {
    public static void GetVolumeAttributes_MT(JtsConnection JtsCon, 
                                 String JtsAddress, 
                                 short  PortId,
                                 String cabinetName,
                                 short  VolumeId,
                                 JPDBShort HomeSite,
                                 JPDBString SiteName,
                                 JPDBString VolumeName,
                                 JPDBShort VolBlockSize,
                                 JPDBChar RepType,
                                 JPDBString DefVolumePath,
                                 JPDBChar VolEncrFlag,
                                 JPDBString PasswordAlgorithm,
                                 JPDBString EncrKey) throws JPISException {

        JPDBInteger SQLStat = new JPDBInteger();
        JtsImgSrvr  JtsIsrvr = null;
        boolean JtsCloseConFlag=false;
        String message=null;
        String ISEncoding = CImageServer.ISEncoding;

        int JtsCode=0;
        try {

            if ( JtsCon == null && JtsAddress == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                       "GetVolumeAttributes_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
                        false, null);
                message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }

            if ( PortId < 0 || PortId > 65535 ) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                        "GetVolumeAttributes_MT", "Invalid PortId specified for Transaction Server.", 
                                        false, null);
                message = "Invalid PortId : " + PortId + " specified for Transaction Server.";
                throw new JPISException(-6001, message);
            }
            
            if ( cabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                        "GetVolumeAttributes_MT", "Invalid cabinet name specified.", 
                                        false, null);
                message = "Invalid Cabinet Name : " + cabinetName  + " specified.";
                throw new JPISException(-6001, message);
            }


            if ( VolumeId <= 0 ) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                        "GetVolumeAttributes_MT", "Invalid VolumeId specified.", 
                                        false, null);
                message = "Invalid VolumeId : " + VolumeId + " specified.";
                throw new JPISException(-6001,message);
            }


            if ( HomeSite == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For HomeSite:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid HomeSite : " + HomeSite + " specified.";
                throw new JPISException(-6001,message);
            }


            if ( SiteName == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For SiteName:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid SiteName : " + SiteName + " specified.";
                throw new JPISException(-6001,message);
            }

            if ( VolumeName == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For VolumeName:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid VolumeName : " + VolumeName + " specified.";
                throw new JPISException(-6001,message);
            }

           if ( VolBlockSize == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For VolBlockSizee:NULL specified.", 
                                        false, null);
                message ="GetVolumeAttributes_MT : Invalid VolBlockSize : " + VolBlockSize + " specified.";
                throw new JPISException(-6001,message);
            }


            if ( RepType == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For RepType:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid RepType : " + RepType + " specified.";
                throw new JPISException(-6001,message);
            }

            if ( DefVolumePath == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
              "GetVolumeAttributes_MT", "Invalid Output Parameter For DefVolumePath:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid DefVolumePath : " + DefVolumePath + " specified.";
                throw new JPISException(-6001,message);
            }

            if ( VolEncrFlag == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For VolEncrFlag:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid VolEncrFlag : " + VolEncrFlag + " specified.";
                throw new JPISException(-6001,message);
            }

            if ( EncrKey == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For EncrKey:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid EncrKey : " + EncrKey + " specified.";
                throw new JPISException(-6001,message);
            }

            if (CImageServer.IsJNDI) {
                try {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, 
                        CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);

                    JtsCloseConFlag = true;
                } catch(JtsException JtsExcep){
                    JtsIsrvr = null;
                    JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, 
                                             "GetVolumeAttributes_MT/NGOConnectToServer", 
                                             JtsExcep.errorMsg, false, null,JtsExcep);
                    message = JtsExcep.errorMsg;
                    throw     new JPISException(JtsCode, message);
                }
            }

            else if (JtsCon == null) {
                try {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                    JtsCloseConFlag = true;
                } catch(JtsException JtsExcep){
                    JtsIsrvr = null;
                    JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, 
                                             "GetVolumeAttributes_MT/NGOConnectToServer", 
                                             JtsExcep.errorMsg, false, null, JtsExcep);
                    message = JtsExcep.errorMsg;
                    throw     new JPISException(JtsCode, message);
                }
            }
            else {
                JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
            }


            try {
                JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, HomeSite,
                                SiteName, VolumeName, VolBlockSize, RepType, 
                                DefVolumePath, SQLStat, VolEncrFlag, 
                                PasswordAlgorithm, EncrKey);
                if(SQLStat.value != 0) {
					if(JtsCloseConFlag) {
						JtsIsrvr.NGOCloseConnection();
					}

					CPISGeneral.ErrorLog_MT(2, SQLStat.value,
                                            "GetVolumeAttributes_MT/NGOISGetVolumeAttributes",
                                            SQLStat.errorMsg, false, null);
                    message = SQLStat.errorMsg;
                    throw new JPISException(SQLStat.value, message);
                }
            }
            catch(JtsException Excep) {
				if(JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
                JtsCode = Excep.getErrorCode();
                message = Excep.errorMsg;
                CPISGeneral.ErrorLog_MT(5, JtsCode,
                                        "GetVolumeAttributes_MT/NGOISGetVolumeAttributes",
                                        message, false, null, Excep);             
                throw new JPISException(JtsCode, message);
            }

			if(JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}

        }
        catch (Exception e) {
            
            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000,
                                    JtsCode,
                                    "GetVolumeAttributes_MT/Exception",
                                    e.getMessage(), false, null, e);
            message = "GetVolumeAttributes_MT/Exception : " + e.getMessage();
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
            throw new JPISException(JtsCode, message);
        }
        catch (Error er) {
            
            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000,
                                    JtsCode,
                                    "GetVolumeAttributes_MT/Error",
                                    er.getMessage(), false, null, er);
            message = "GetVolumeAttributes_MT/Error : " + er.getMessage();
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
            throw new JPISException(JtsCode, message);
        }
    }

    public static void GetVolumesList_MT( JtsConnection JtsCon,
                          String JtsAddress,
                          short  PortId,
                          String cabinetName,
                          JPDBInteger oNoOfVolumes,
                          Vector  vVolumeList
                        ) throws JPISException
    {
        JtsImgSrvr  JtsIsrvr = null;
        boolean JtsCloseConFlag=false;
        String message=null;
        String ISEncoding = CImageServer.ISEncoding;
        int JtsCode=0;
        try{
            if ( JtsCon == null && JtsAddress == null )
            {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                        "GetVolumesList_MT",
                                        "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
                                        false, null);
                message = "GetVolumesList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001,message);
            }

            if ( PortId < 0 || PortId > 65535 )
            {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                   "GetVolumesList_MT",
                                   "Invalid PortId specified for Transaction Server.", false, null);
                message = "GetVolumesList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
                throw new JPISException(-6001,message);
            }
            if ( cabinetName == null )
            {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                   "GetVolumesList_MT",
                                   "Invalid cabinetName specified", false, null);
                message = "GetVolumesList_MT : Invalid cabinetName (null) specified.";
                throw new JPISException(-6001,message);
            }
            if ( oNoOfVolumes == null )
            {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                    "GetVolumesList_MT",
                      "Invalid Output Parameter For oNoOfVolumes:NULL specified.", false, null);
                message = "GetVolumesList_MT : Invalid oNoOfVolumes : " + oNoOfVolumes + " specified.";
                throw new JPISException(-6001,message);
            }
            if ( vVolumeList == null )
            {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                    "GetVolumesList_MT",
                     "Invalid Output Parameter For vVolumeList:NULL specified.", false, null);
                message = "GetVolumesList_MT : Invalid vVolumeList : " + vVolumeList + " specified.";
                throw new JPISException(-6001,message);
            }

            if (CImageServer.IsJNDI)
            {
                try{
                   JtsIsrvr = new JtsImgSrvr(ISEncoding);
                   JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, 
                     CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
                   JtsCloseConFlag = true;
                } catch(JtsException  JtsExcep){
                  JtsIsrvr = null;
                  JtsCode = JtsExcep.getErrorCode();
                  CPISGeneral.ErrorLog_MT(5, JtsCode, "GetVolumesList_MT/NGOConnectToServer",
                                          JtsExcep.errorMsg, false, null, JtsExcep);
                  message = "GetVolumesList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                  throw new JPISException(JtsCode,message);
                }
            }
            else if (JtsCon == null)
            {
                try{
                  JtsIsrvr = new JtsImgSrvr(ISEncoding);
                  JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                  JtsCloseConFlag = true;
                } catch(JtsException JtsExcep){
                   JtsIsrvr = null;
                   JtsCode = JtsExcep.getErrorCode();
                   CPISGeneral.ErrorLog_MT(5, JtsCode,
                        "GetVolumesList_MT/NGOConnectToServer",
                        JtsExcep.errorMsg, false, null, JtsExcep);
                   message = "GetVolumesList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                   throw new JPISException(JtsCode,message);
                }
            }
            else
            {
                JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
            }
                JPDBInteger oSQLStat = new JPDBInteger();
            try
            {
                 JtsIsrvr.NGOISGetVolumesList(cabinetName,oNoOfVolumes, oSQLStat, vVolumeList);
                 if(oSQLStat.value != 0)
                 {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                         "GetVolumesList_MT", oSQLStat.errorMsg, false, null);
                    message = "GetVolumesList_MT/NGOISGetVolumesList : " + oSQLStat.errorMsg;
                    if(JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(oSQLStat.value,message); 
                 }

            }
            catch(JtsException Excep)
            {
                 JtsCode = Excep.getErrorCode();
                 CPISGeneral.ErrorLog_MT(5, JtsCode, 
                    "GetVolumesList_MT", Excep.errorMsg, false, null, Excep);
                 message = "GetVolumesList_MT/NGOISGetVolumesList : " + Excep.errorMsg;
                 if(JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                 }
                 throw new JPISException(JtsCode,message);
            }
            if(oNoOfVolumes.value != vVolumeList.size())
            {
                 CPISGeneral.ErrorLog_MT(5,-6002,
                          "GetVolumesList_MT","Invalid Vector returned by Transaction Server", false, null);
                 message = "GetVolumesList_MT : Invalid Vector returned by Transaction Server";
                 if(JtsCloseConFlag) {
                      JtsIsrvr.NGOCloseConnection();
                 }
                 throw new JPISException(-6002,message);
            }
            if(JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
            }
        }
        catch (Exception e) {
            
            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000,
                                    JtsCode,
                                    "GetVolumesList_MT/Exception",
                                    e.getMessage(), false, null, e);
            message = "GetVolumesList_MT/Exception : " + e.getMessage();
            if(JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        }
        catch (Error er) {
            
            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000,
                                    JtsCode,
                                    "GetVolumesList_MT/Error",
                                    er.getMessage(), false, null, er);
            message = "GetVolumesList_MT/Error : " + er.getMessage();
            if(JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        }
    }

}
