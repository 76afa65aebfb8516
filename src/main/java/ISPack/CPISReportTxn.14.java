package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.excp.JtsException;
import java.util.Vector;

public class CPISReportTxn implements JPISErrors, JPISConstants {

	/***********************************************************************************************************
	 ** Function Name			:GetVolumeBlocksListForCompaction_MT
	 ** Function Description	:This function returns a list of Volume Blocks which can be compacted. 
	 **							 
	 ** Input Parameters		:JtsConnection object(JtsCon),JtsAddress(if JtsCon is null),
	 **							 JtsPort,cabinet name,volumeid,site id,startDate,EndDate,StartIndex,
	 **							 NoOfrecordstofetch
	 ** Output Parameters		:NoOfBlocks,NoOfRecordsReturned,TotalNoOfRecords .vVolBlocksList
	 ** Return Value            :void
	 ***********************************************************************************************************/

	public static void GetVolumeBlocksListForCompaction_MT(JtsConnection JtsCon,
			String JtsAddress, short JtsPort, String cabinetName, 
			short VolId, short SiteId, String StartDate, String EndDate,int StartIndex,
			int NoOfRecStotFetchi, JPDBInteger NoOfBlocks, JPDBInteger NoOfRecFetchi,
			JPDBInteger TotalNoOfRecFetchi, Vector vVolBlocksList) throws JPISException{
		
		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
		// Getting Encoding from Image Server
		String ISEncoding = CImageServer.ISEncoding;
		
		try {
			// ---------------------------------------------------------------
			// 2. Check for Validity of Input Parameters
			// ---------------------------------------------------------------
			// validate connection parameters
			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if (JtsPort < 0 || JtsPort > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid PortId specified for Transaction Server.",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid PortId : " + JtsPort + " specified for Transaction Server.");
				throw new JPISException(-6001,message);
			}			
			// validate cabinet volume
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid cabinetName specified",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + "Invalid cabinetName (null) specified.";
				throw new JPISException(-6001,message);
			}

			if (VolId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid VolumeId specified",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid VolumeId :" + VolId+ " specified.");
				throw new JPISException(-6001,message);
			}


			if (NoOfBlocks == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For NoOfBlocks:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid NoOfBlocks : " + NoOfBlocks+ " specified.");
				throw new JPISException(-6001,message);
			}
			
			if (NoOfRecFetchi == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT",
						"Invalid Output Parameter For NoOfRecordsFetched:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid NoOfBlocks : " + NoOfRecFetchi+ " specified.");
				throw new JPISException(-6001,message);
			}
			
			if (TotalNoOfRecFetchi == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For TotalNoOfRecords:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + ("Invalid TotalNoOfRecords : " + TotalNoOfRecFetchi + " specified.");
				throw new JPISException(-6001,message);
			}
			
			
			if (vVolBlocksList == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For vVolBlocksList:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + ("Invalid vVolBlocksList : " + vVolBlocksList + " specified.");
				throw new JPISException(-6001,message);
			}
			
			// ---------------------------------------------------------------
			// 3. If Connection is null then Connect Server
			// ---------------------------------------------------------------

			// if JNDI is set, then ignore socket connection passed
			if (CImageServer.IsJNDI) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,
							JtsCode, "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer", JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else if (JtsCon == null) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, JtsPort, 0);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,
							JtsCode, "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer", JtsExcep.errorMsg,false,null,JtsExcep);

					message = "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else {
				// create ImgSrvr object from connection
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}
			
			// ---------------------------------------------------------------
			// 4. Fetch Volume Block List and Validate
			// ---------------------------------------------------------------
			
			try {
				JtsIsrvr.NGOISGetVolBlockListForCompaction(cabinetName,VolId,SiteId,StartDate,EndDate,StartIndex, 
						NoOfRecStotFetchi,NoOfBlocks,oSQLStat,NoOfRecFetchi,TotalNoOfRecFetchi,vVolBlocksList);
				if (oSQLStat.value != 0) {
					// log error
					CPISGeneral.ErrorLog_MT(2,
							oSQLStat.value, "GetVolumeBlocksListForCompaction_MT", oSQLStat.errorMsg,false,null);
					message = "GetVolumeBlocksListForCompaction_MT/NGOISGetVolBlocksList : " + oSQLStat.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			} catch (JtsException Excep) {
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,
						JtsCode, "GetVolumeBlocksListForCompaction_MT", Excep.errorMsg,false,null,Excep);
				message = "GetVolumeBlocksListForCompaction_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode, message);
			}

			// validate number of entries and vector size;
			if (NoOfBlocks.value != vVolBlocksList.size()) {
				CPISGeneral.ErrorLog_MT(5,
						-6002, "GetVolumeBlocksListForCompaction_MT",
						"Invalid Vector returned by Transaction Server",false,null);
				
				message = "GetVolumeBlocksListForCompaction_MT : " +"Invalid Vector returned by Transaction Server";
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(-6002,
						message);
			}
			// ---------------------------------------------------------------
			// 5. Close Connection if Opened , Clean Up & Exit
			// ---------------------------------------------------------------
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		
			// ---------------------------------------------------------------
			// 6. Exception Handling and send the exception to caller.
			// ---------------------------------------------------------------
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetVolumeBlocksListForCompaction_MT/Exception", e.getMessage(),false,null,e);
			message = "GetVolumeBlocksListForCompaction_MT/Exception : " + e.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,
					message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetVolumeBlocksListForCompaction_MT/Error", er.getMessage(),false,null,er);
			message = "GetVolumeBlocksListForCompaction_MT/Error : " + er.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
	}
	/***********************************************************************************************************
	 ** Function Name			:GetVolumeBlocksListForCompaction_MT
	 ** Function Description	:This function returns a list of Volume Blocks which can be compacted. 
	 **							 
	 ** Input Parameters		:JtsConnection object(JtsCon),JtsAddress(if JtsCon is null),
	 **							 JtsPort,cabinet name,volumeid,site id,startDate,EndDate,StartIndex,
	 **							 NoOfrecordstofetch,SortOrder,OrderType
	 ** Output Parameters		:NoOfBlocks,NoOfRecordsReturned,TotalNoOfRecords .vVolBlocksList
	 ** Return Value            :void
	 ***********************************************************************************************************/

	public static void GetVolumeBlocksListForCompaction_MT(JtsConnection JtsCon,
			String JtsAddress, short JtsPort, String cabinetName, 
			short VolId, short SiteId, String StartDate, String EndDate,int StartIndex,
			int NoOfRecStotFetchi, int SortOrder, char OrderType, JPDBInteger NoOfBlocks,
			JPDBInteger NoOfRecFetchi, JPDBInteger TotalNoOfRecFetchi, Vector vVolBlocksList) throws JPISException{
		
		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
		// Getting Encoding from Image Server
		String ISEncoding = CImageServer.ISEncoding;
		
		try {
			// ---------------------------------------------------------------
			// 2. Check for Validity of Input Parameters
			// ---------------------------------------------------------------
			// validate connection parameters
			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if (JtsPort < 0 || JtsPort > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid PortId specified for Transaction Server.",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid PortId : " + JtsPort + " specified for Transaction Server.");
				throw new JPISException(-6001,message);
			}			
			// validate cabinet volume
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid cabinetName specified",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + "Invalid cabinetName (null) specified.";
				throw new JPISException(-6001,message);
			}

			if (VolId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid VolumeId specified",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid VolumeId :" + VolId+ " specified.");
				throw new JPISException(-6001,message);
			}


			if (NoOfBlocks == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For NoOfBlocks:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid NoOfBlocks : " + NoOfBlocks+ " specified.");
				throw new JPISException(-6001,message);
			}
			
			if (NoOfRecFetchi == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT",
						"Invalid Output Parameter For NoOfRecordsFetched:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid NoOfBlocks : " + NoOfRecFetchi+ " specified.");
				throw new JPISException(-6001,message);
			}
			
			if (TotalNoOfRecFetchi == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For TotalNoOfRecords:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + ("Invalid TotalNoOfRecords : " + TotalNoOfRecFetchi + " specified.");
				throw new JPISException(-6001,message);
			}
			
			
			if (vVolBlocksList == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For vVolBlocksList:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + ("Invalid vVolBlocksList : " + vVolBlocksList + " specified.");
				throw new JPISException(-6001,message);
			}
			
			// ---------------------------------------------------------------
			// 3. If Connection is null then Connect Server
			// ---------------------------------------------------------------

			// if JNDI is set, then ignore socket connection passed
			if (CImageServer.IsJNDI) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,
							JtsCode, "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer", JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else if (JtsCon == null) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, JtsPort, 0);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,
							JtsCode, "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer", JtsExcep.errorMsg,false,null,JtsExcep);

					message = "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else {
				// create ImgSrvr object from connection
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}
			
			// ---------------------------------------------------------------
			// 4. Fetch Volume Block List and Validate
			// ---------------------------------------------------------------
			
			try {
				JtsIsrvr.NGOISGetVolBlockListForCompaction(cabinetName,VolId,SiteId,StartDate,EndDate,StartIndex, 
						NoOfRecStotFetchi,SortOrder,OrderType,NoOfBlocks,oSQLStat,NoOfRecFetchi,TotalNoOfRecFetchi,vVolBlocksList);
				if (oSQLStat.value != 0) {
					// log error
					CPISGeneral.ErrorLog_MT(2,
							oSQLStat.value, "GetVolumeBlocksListForCompaction_MT", oSQLStat.errorMsg,false,null);
					message = "GetVolumeBlocksListForCompaction_MT/NGOISGetVolBlocksList : " + oSQLStat.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			} catch (JtsException Excep) {
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,
						JtsCode, "GetVolumeBlocksListForCompaction_MT", Excep.errorMsg,false,null,Excep);
				message = "GetVolumeBlocksListForCompaction_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode, message);
			}

			// validate number of entries and vector size;
			if (NoOfBlocks.value != vVolBlocksList.size()) {
				CPISGeneral.ErrorLog_MT(5,
						-6002, "GetVolumeBlocksListForCompaction_MT",
						"Invalid Vector returned by Transaction Server",false,null);
				
				message = "GetVolumeBlocksListForCompaction_MT : " +"Invalid Vector returned by Transaction Server";
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(-6002,
						message);
			}
			// ---------------------------------------------------------------
			// 5. Close Connection if Opened , Clean Up & Exit
			// ---------------------------------------------------------------
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		
			// ---------------------------------------------------------------
			// 6. Exception Handling and send the exception to caller.
			// ---------------------------------------------------------------
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetVolumeBlocksListForCompaction_MT/Exception", e.getMessage(),false,null,e);
			message = "GetVolumeBlocksListForCompaction_MT/Exception : " + e.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,
					message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetVolumeBlocksListForCompaction_MT/Error", er.getMessage(),false,null,er);
			message = "GetVolumeBlocksListForCompaction_MT/Error : " + er.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
	}
	

}
