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

public class CPISReportTxn implements JPISErrors, JPISConstants {

	public static void GetDocListForRepForVolumeBlock_MT(
			JtsConnection JtsCon, 
			String JtsAddress, 
			short PortId, 
			String cabinetName, 
			short VolumeId,
			short ReplicaSite, 
			int VolBlockId, 
			int pnUserId, 
			JPDBShort oVolBlockSize, 
			JPDBString oVolumeName,
			JPDBChar oReplicateType, 
			JPDBInteger oNewVolBlockId, 
			JPDBInteger oDocsReplicated,
			JPDBInteger oNoOfDocsToReplicate, 
			JPDBString oReplicatePath, 
			JPDBString oRepSiteAdd,
			JPDBShort oRepPortId, 
			JPDBShort oHomeSite, 
			JPDBInteger oSQLStat, 
			Vector vDocIndex, 
			JPDBShort CreateVolBlock
	) throws JPISException {

		JtsImgSrvr JtsIsrvr = null;

		boolean JtsCloseConFlag = false;

		String ISEncoding = CImageServer.ISEncoding;
		String message = null;

		try {

			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
								"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
								false, null);
				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if (PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid PortId specified for Transaction Server.",
						false, null);
				message = "Invalid PortId : " + PortId
						+ " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid cabinet name specified.", false, null);
				message = "Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001, message);
			}
			if (VolumeId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid VolumeId specified.", false, null);
				message = "Invalid VolumeId : " + VolumeId + " specified.";
				throw new JPISException(-6001, message);
			}

			if (ReplicaSite <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid ReplicaSite specified.", false, null);
				message = "Invalid ReplicaSite : " + ReplicaSite + " specified.";
				throw new JPISException(-6001, message);
			}

			if (VolBlockId < 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Volume BlockId specified.", false, null);
				message = "Invalid Volume BlockId : " + VolBlockId + " specified.";
				throw new JPISException(-6001, message);
			}

			/* Output Parameter */
			if (oVolBlockSize == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Volume Block Size:NULL specified",
						false, null);
				message = "Invalid Output Parameter for Volume Block Size:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (oVolumeName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Volume Name:NULL specified", false, null);
				message = "Invalid Output Parameter for Volume Name:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (oReplicateType == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Volume Replicate Type:NULL specified",
						false, null);
				message = "Invalid Output Parameter for Volume Replicate Type:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (oNewVolBlockId == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
			    "Invalid Output Parameter for New Volume Block Id:NULL specified",
						false, null);
				message = "Invalid Output Parameter for New Volume Block Id:NULL specified.";
				throw new JPISException(-6001, message);
			}
			if (oDocsReplicated == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for No of Documents Replicated:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for No of Documents Replicated:NULL specified.";
				throw new JPISException(-6001, message);
			}
			if (oNoOfDocsToReplicate == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for No of Documents to Replicate:NULL specified",
		                false, null);
				message = "Invalid Output Parameter for No of Documents to Replicate:NULL specified.";
				throw new JPISException(-6001, message);
			}
			if (oReplicatePath == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Volume Block Replicate Path:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for Volume Block Replicate Path:NULL specified.";
				throw new JPISException(-6001, message);
			}
			if (oRepSiteAdd == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
			"Invalid Output Parameter for Replica Site Address:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for Replica Site Address:NULL specified.";
				throw new JPISException(-6001, message);
			}
			if (oRepPortId == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Replica Site Port Id:NULL specified",
						        false, null);
				message = "Invalid Output Parameter for Replica Site Port Id:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (oHomeSite == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Volume Home Site Id:NULL specified",
						        false, null);
				message = "Invalid Output Parameter for Volume Home Site Id:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (oSQLStat == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Status:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for Status:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (vDocIndex == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
			                "Invalid Output Parameter for Document List:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for Document List:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (CreateVolBlock == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
			                "Invalid Output Parameter for Create Volume Block Flag:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for Create Volume Block Flag:NULL specified.";
				throw new JPISException(-6001, message);
			}

			/* Create JTS IS Server Object to Connect to Transaction Server */
			if (CImageServer.IsJNDI) {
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
					CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetDocListForRepForVolumeBlock_MT", JtsExcep.errorMsg,
		                    false, null, JtsExcep);
					message=JtsExcep.errorMsg;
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
								"GetDocListForRepForVolumeBlock_MT",
								JtsExcep.errorMsg, false, null, JtsExcep);
						message=JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}

				} else {

					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}

			JPDBInteger LockBy = new JPDBInteger();
			JPDBShort   ProcId = new JPDBShort();
			String Version = "4.0";

			try {
				
				JtsIsrvr.NGOISReplicateVolBlock(
						cabinetName,               // Cabinet Name
						VolumeId,                  // Volume Id
						VolBlockId,                // Volume Block Id
						ReplicaSite,               // Replica Site
						pnUserId,                  // User Id
						(short) 1,
						oVolumeName,               // Volume Name
						oVolBlockSize,             // Volume Block Size
						oReplicateType,            // Volume Replication Type
						oNewVolBlockId,            // New Volume Block Id
						oDocsReplicated,           // Replicated Docs
						oNoOfDocsToReplicate,      // Number of Docs to Replicate
						oReplicatePath,            // Replicate Path
						oRepSiteAdd,               // Replica Site Address
						oRepPortId,                // Replica Port ID
						oHomeSite,                 // Volume Home Site Id
						oSQLStat,                  // SQL Status
						vDocIndex,                 // Collection of Document Indices
						LockBy,                    // Lock By
						ProcId,
						CreateVolBlock             // Create Volume Block Flag
				);

				if(oSQLStat.value != 0) {
					if (JtsCloseConFlag) {
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.ErrorLog_MT(
							2,                                       // Log Level
							oSQLStat.value,                          // Error Code
							"GetDocListForRepForVolumeBlock_MT/NGOISReplicateVolBlock",
							oSQLStat.errorMsg,                       // Error Message
							false,
							null
					);
					message=oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value, message);
				}

			} catch (JtsException Excep) {

				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetDocListForRepForVolumeBlock_MT/NGOISReplicateVolBlock",
						Excep.errorMsg, false, null, Excep);

				message=Excep.errorMsg;
				throw new JPISException(JtsCode, message);
			}

			if (oNoOfDocsToReplicate.value != vDocIndex.size()) {

				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
				CPISGeneral.ErrorLog_MT(2, -6002,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Vector returned by Transaction Server", false,
						null);

				message="Invalid Vector returned by Transaction Server";
				throw new JPISException(-6002, message);
			}

			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}

		} catch (Exception e) {

			final int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocListForRepForVolumeBlock_MT/Exception", e
							.getMessage(), false, null, e);
			message="GetDocListForRepForVolumeBlock_MT/Exception : " + e.getMessage();
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);

		} catch (Error er) {

			final int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocListForRepForVolumeBlock_MT/Error", er
							.getMessage(), false, null, er);
			message="GetDocListForRepForVolumeBlock_MT/Error : " + er.getMessage();
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);

		}
	}
	
	public static void GetSitesForVolume_MT(
			JtsConnection JtsCon, 
			String JtsAddress, 
			short PortId, 
			String cabinetName, 
			short VolumeId,
			JPDBInteger oNoOfSitesFnd, 
			Vector vSiteInfoList
	) throws JPISException {

		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		
		boolean JtsCloseConFlag = false;
		String message = null;
		
		int JtsCode;

		String ISEncoding = CImageServer.ISEncoding;

		try {
			/* Input Parameters Validation */
			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
						false, null);
				
				message = "GetSitesForVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				
				throw new JPISException(-6001, message);
			}

			if (PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid PortId specified for Transaction Server.",
						false, null);
				
				message = "GetSitesForVolume_MT: Invalid PortId : " + PortId
				+ " specified for Transaction Server.";
				
				throw new JPISException(-6001, message);
			}

			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid cabinet name specified.", false, null);
				
				message = "GetSitesForVolume_MT : Invalid Cabinet Name : " + cabinetName
				+ " specified.";
				
				throw new JPISException(-6001, message);
			}

			if (VolumeId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid VolumeId specified.", false, null);
				
				message = "GetSitesForVolume_MT : Invalid VolumeId : " + VolumeId + " specified.";
				
				throw new JPISException(-6001, message);
			}

			if (oNoOfSitesFnd == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid Output Parameter For NoOfSitesFnd:NULL specified.",
						false, null);
				
				message = "GetSitesForVolume_MT : Invalid NoOfSitesFnd : " + oNoOfSitesFnd + " specified.";
				
				throw new JPISException(-6001, message);
			}

			if (vSiteInfoList == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid Output Parameter For vSiteInfoList:NULL specified.",
						false, null);
				
				message = "GetSitesForVolume_MT : Invalid vSiteInfoList : " + vSiteInfoList + " specified.";
				
				throw new JPISException(-6001, message);
			}

			/* Initialize Number of Sites Found */
			oNoOfSitesFnd.value = -1;

			/* Connecting to Transaction Server... */
			if (CImageServer.IsJNDI) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);

					JtsIsrvr.NGOConnectToServer(
							CImageServer.ISProviderURL,
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);

					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetSitesForVolume_MT/NGOConnectToServer",
							JtsExcep.errorMsg, false, null, JtsExcep);
					message="GetSitesForVolume_MT/NGOConnectToServer : " +JtsExcep.errorMsg;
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
						JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(
								5, 
								JtsCode,
								"GetSitesForVolume_MT/NGOConnectToServer",
								JtsExcep.errorMsg, 
								false, 
								null, 
								JtsExcep
						);
						message="GetSitesForVolume_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}

				} else {

					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}

			/* Get Replicate Sites For Volume.... */
			try {
				JtsIsrvr.NGOISGetSitesForVolume(
						cabinetName,                           // Cabinet Name
						VolumeId,                              // Volume Id
						oNoOfSitesFnd,                         // Number of Sites for Volume
						oSQLStat,                              // SQL Status
						vSiteInfoList                          // Collection of Site Information
				);
				if(oSQLStat.value != 0) {
					if (JtsCloseConFlag) {
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.ErrorLog_MT(
							2,                                       // Log Level
							oSQLStat.value,                          // Error Code
							"GetSitesForVolume_MT/NGOISGetSitesForVolume",
							oSQLStat.errorMsg,                       // Error Message
							false,
							null
					);
					message = "GetSitesForVolume_MT/NGOISGetSitesForVolume: " + oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value, message);
				}
			} catch (JtsException Excep) {
				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}

				JtsCode = Excep.getErrorCode();
				message = "GetSitesForVolume_MT/NGOISGetSitesForVolume: " + Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetSitesForVolume_MT/NGOISGetSitesForVolume", message,
						false, null, Excep);

				throw new JPISException(JtsCode, message);
			}

			if (oNoOfSitesFnd.value != vSiteInfoList.size()) {
				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
				message = "GetSitesForVolume_MT/NGOISGetSitesForVolume: Invalid Vector returned by Transaction Server";

				CPISGeneral.ErrorLog_MT(5, -6002,
						"GetSitesForVolume_MT/NGOISGetSitesForVolume", message,
						false, null);

				throw new JPISException(-6002, message);
			}
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}

		} catch (Exception e) {

			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetSitesForVolume_MT/Exception", e.getMessage(), false,
					null, e);
			
			message = "GetSitesForVolume_MT/Exception : " + e.getMessage();

			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);

		} catch (Error er) {

			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetSitesForVolume_MT/Error", er.getMessage(), false, null,
					er);
			
			message = "GetSitesForVolume_MT/Error : " + er.getMessage();
			
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}

			throw new JPISException(JtsCode, message);
		}

	}
	
}
