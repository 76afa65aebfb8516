package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import NSMS.SMSVolumeInfo;

public class CPISReportTxn implements JPISErrors,JPISConstants
{


	public static void GetDocForRemoteAccess_MT(JtsConnection JtsCon,
			String JtsAddress,
			short PortId,
			String cabinetName,
			JPISIsIndex IsIndex,
			JPDBString VolBlockPath,
			JPDBString ImgFilename,
			JPDBInteger DocSize,
			JPDBInteger DocOffset)throws JPISException
			{
		JtsImgSrvr	JtsIsrvr = null;
		boolean		JtsCloseConFlag = false;
		String		message = null;
		String		ISEncoding = CImageServer.ISEncoding;

		try
		{
			// TRAP invalid parameter passing
			if(JtsCon == null && JtsAddress == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT: Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if(PortId < 0 || PortId > 65535 ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid PortId specified for Transaction Server."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid PortId : " + PortId + " specified for Transaction Server." ;
				throw new JPISException(-6001,message);
			}
			if(cabinetName == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid cabinet Name specified"
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid cabinet Name (null) specified.";
				throw new JPISException(-6001,message);
			}
			if(IsIndex == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Parameter For IsIndex:NULL specified."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid IsIndex : " + IsIndex + " specified.";
				throw new JPISException(-6001,message);
			}
			if(VolBlockPath == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For VolBlockPath:NULL specified."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid VolBlockPath : " + VolBlockPath + " specified.";
				throw new JPISException(-6001,message);
			}
			if(ImgFilename == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For ImgFilename:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid ImgFilename : " + ImgFilename + " specified.";
				throw new JPISException(-6001,message);
			}
			if(DocSize == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For DocSize:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid DocSize : " + DocSize + " specified.";
				throw new JPISException(-6001,message);
			}
			if(DocOffset == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For DocOffset:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid DocOffset : " + DocOffset + " specified.";
				throw new JPISException(-6001,message);
			}


			if (CImageServer.IsJNDI)
			{
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"GetDocForRemoteAccess_MT/NGOConnectToServer",
							JtsExcep.errorMsg,
							false,
							null,
							JtsExcep
							);	

					message = "GetDocForRemoteAccess_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if(JtsCon == null){
				try{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);	
					JtsIsrvr.NGOConnectToServer( JtsAddress ,PortId ,0);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep){
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"GetDocForRemoteAccess_MT/NGOConnectToServer",
							JtsExcep.errorMsg
							,false
							,null
							,JtsExcep
					);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else{
				JtsIsrvr = new JtsImgSrvr( JtsCon,ISEncoding);
			}


			JPDBInteger  oDocOnRemoteSite  = new JPDBInteger();
			JPDBInteger  oVolBlockId   = new JPDBInteger();
			JPDBString   oSiteName         = new JPDBString();
			JPDBShort    oRemoteSiteId     = new JPDBShort();
			JPDBString   oRemoteSiteAdd    = new JPDBString();
			JPDBShort    oRemotePortId     = new JPDBShort();
			JPDBString   Version           = new JPDBString();
			JPDBShort    DocHeader         = new JPDBShort();
			JPDBShort    VolBlockHeader    = new JPDBShort();
			JPDBShort    DiskId            = new JPDBShort();
			JPDBShort    OldVolumeId       = new JPDBShort();
			JPDBInteger  oSQLStat      = new JPDBInteger();
			try{
				// ask the transaction server where the document is stored
				JtsIsrvr.NGOISGetDocument( cabinetName,IsIndex.m_sVolumeId, (short)1 ,IsIndex.m_nDocIndex ,""
						,oDocOnRemoteSite ,oVolBlockId ,VolBlockPath ,DocOffset ,DocSize ,oSiteName
						,oRemoteSiteId ,oRemoteSiteAdd ,oRemotePortId ,Version ,DocHeader ,VolBlockHeader
						,DiskId ,OldVolumeId ,oSQLStat);  

				if(oSQLStat.value != 0){
					CPISGeneral.ErrorLog_MT(
							2,
							oSQLStat.value,
							"GetDocForRemoteAccess_MT",
							oSQLStat.errorMsg
							,false
							,null
					);	
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					message = "GetDocForRemoteAccess_MT: " + oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value,message);
				}
			}catch(JtsException Excep){
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(
						5,
						JtsCode,
						"GetDocForRemoteAccess_MT",
						Excep.errorMsg
						,false
						,null
						,Excep
				);	
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				message = "GetDocForRemoteAccess_MT : " + Excep.errorMsg;
				throw new JPISException(JtsCode,message);
			}

			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId ,oVolBlockId.value ,oRemoteSiteId.value 
					,OldVolumeId.value ,DiskId.value ,Version.value ,ImgFilename)){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Conversion failed while building Image File name"
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT: Conversion failed while building Image File name";
				throw new JPISException(-6001,message);
			}
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
					-1000,
					JtsCode,
					"GetDocForRemoteAccess_MT/Exception",
					e.getMessage(),
					false,
					null,
					e
					);	
			message = "GetDocForRemoteAccess_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
					-1000,
					JtsCode,
					"GetDocForRemoteAccess_MT/Error",
					er.getMessage(),
					false,
					null,
					er
					);	
			message = "GetDocForRemoteAccess_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		return;
			}

	public static void GetDocForRemoteAccess_MT(JtsConnection JtsCon,
			String JtsAddress,
			short PortId,
			String cabinetName,
			JPISIsIndex IsIndex,
			JPDBString VolBlockPath,
			JPDBString DiskVolBlockPath,
			JPDBString ImgFilename,
			JPDBInteger DocSize,
			JPDBInteger DocOffset)throws JPISException
			{
		JtsImgSrvr	JtsIsrvr = null;
		boolean		JtsCloseConFlag = false;
		String		message = null;
		String		ISEncoding = CImageServer.ISEncoding;


		try
		{
			// TRAP invalid parameter passing
			if(JtsCon == null && JtsAddress == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT: Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if(PortId < 0 || PortId > 65535 ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid PortId specified for Transaction Server."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid PortId : " + PortId + " specified for Transaction Server." ;
				throw new JPISException(-6001,message);
			}
			if(cabinetName == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid cabinet Name specified"
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid cabinet Name (null) specified.";
				throw new JPISException(-6001,message);
			}
			if(IsIndex == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Parameter For IsIndex:NULL specified."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid IsIndex : " + IsIndex + " specified.";
				throw new JPISException(-6001,message);
			}
			if(VolBlockPath == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For VolBlockPath:NULL specified."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid VolBlockPath : " + VolBlockPath + " specified.";
				throw new JPISException(-6001,message);
			}
			if(ImgFilename == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For ImgFilename:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid ImgFilename : " + ImgFilename + " specified.";
				throw new JPISException(-6001,message);
			}
			if(DocSize == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For DocSize:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid DocSize : " + DocSize + " specified.";
				throw new JPISException(-6001,message);
			}
			if(DocOffset == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For DocOffset:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid DocOffset : " + DocOffset + " specified.";
				throw new JPISException(-6001,message);
			}


			if (CImageServer.IsJNDI)
			{
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"GetDocForRemoteAccess_MT/NGOConnectToServer",
							JtsExcep.errorMsg,
							false,
							null,
							JtsExcep
							);	

					message = "GetDocForRemoteAccess_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if(JtsCon == null){
				try{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);	
					JtsIsrvr.NGOConnectToServer( JtsAddress ,PortId ,0);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep){
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"GetDocForRemoteAccess_MT/NGOConnectToServer",
							JtsExcep.errorMsg
							,false
							,null
							,JtsExcep
					);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else{
				JtsIsrvr = new JtsImgSrvr( JtsCon,ISEncoding);
			}


			JPDBInteger  oDocOnRemoteSite  = new JPDBInteger();
			JPDBInteger  oVolBlockId   = new JPDBInteger();
			JPDBString   oSiteName         = new JPDBString();
			JPDBShort    oRemoteSiteId     = new JPDBShort();
			JPDBString   oRemoteSiteAdd    = new JPDBString();
			JPDBShort    oRemotePortId     = new JPDBShort();
			JPDBString   Version           = new JPDBString();
			JPDBShort    DocHeader         = new JPDBShort();
			JPDBShort    VolBlockHeader    = new JPDBShort();
			JPDBShort    DiskId            = new JPDBShort();
			JPDBShort    OldVolumeId       = new JPDBShort();
			JPDBInteger  oSQLStat      = new JPDBInteger();
			try{
				// ask the transaction server where the document is stored
				JtsIsrvr.NGOISGetDocument( cabinetName,IsIndex.m_sVolumeId, (short)1 ,IsIndex.m_nDocIndex ,""
						,oDocOnRemoteSite ,oVolBlockId ,VolBlockPath ,DocOffset ,DocSize ,oSiteName
						,oRemoteSiteId ,oRemoteSiteAdd ,oRemotePortId ,Version ,DocHeader ,VolBlockHeader
						,DiskId ,OldVolumeId ,oSQLStat);  
				if(oSQLStat.value != 0){
					CPISGeneral.ErrorLog_MT(
							2,
							oSQLStat.value,
							"GetDocForRemoteAccess_MT",
							oSQLStat.errorMsg
							,false
							,null
					);	
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					message = "GetDocForRemoteAccess_MT: " + oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value,message);
				}
			}catch(JtsException Excep){
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(
						5,
						JtsCode,
						"GetDocForRemoteAccess_MT",
						Excep.errorMsg
						,false
						,null
						,Excep
				);	
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				message = "GetDocForRemoteAccess_MT : " + Excep.errorMsg;
				throw new JPISException(JtsCode,message);
			}

			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId ,oVolBlockId.value ,oRemoteSiteId.value 
					,OldVolumeId.value ,DiskId.value ,Version.value ,ImgFilename)){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Conversion failed while building Image File name"
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT: Conversion failed while building Image File name";
				throw new JPISException(-6001,message);
			}
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			
			CSMSRqstr	hRemoteSMS;

			SMSVolumeInfo		volInfo;
			volInfo = new SMSVolumeInfo();
			
			volInfo.label = VolBlockPath.value;
			
			hRemoteSMS = new CSMSRqstr();

			// connect to SMS of the remote site
			try
			{
				CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS, oRemoteSiteAdd.value, oRemotePortId.value, false, null);
			}
			catch(JPISException ISExcep)
			{
				throw ISExcep;
			}
			
			// get the complete volume information
			int SMSStat = hRemoteSMS.GetCompleteVolumeInfo(volInfo,DiskVolBlockPath);
			if(SMSStat != 0)
			{
				String mess = new String(hRemoteSMS.m_errStr);
				// disconnect from remote SMS
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false,null);
				
				CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"GetDocForRemoteAccess_MT/GetCompleteVolumeInfo",
						mess
						,false
						,null
				);
				message = "Error in GetDocForRemoteAccess_MT/GetCompleteVolumeInfo.";
				throw new JPISException(SMSStat,message);
			}

			// disconnect from remote SMS
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		}
		catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
					-1000,
					JtsCode,
					"GetDocForRemoteAccess_MT/Exception",
					e.getMessage(),
					false,
					null,
					e
					);	
			message = "GetDocForRemoteAccess_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
					-1000,
					JtsCode,
					"GetDocForRemoteAccess_MT/Error",
					er.getMessage(),
					false,
					null,
					er
					);	
			message = "GetDocForRemoteAccess_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		return;
			}



}
