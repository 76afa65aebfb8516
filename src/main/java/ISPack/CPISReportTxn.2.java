package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import java.util.Vector;

public class CPISReportTxn implements JPISErrors, JPISConstants {

	/**
		*This method Returns a Vector in <i>vVolBlocksList</i> which contains the
		*List of Volume Blocks of the Volume.
		*@param cabinetName Name of the Cabinet to which the Volume belongs to
		*@param VolumeId	Id of the Volume
		*@param NoOfBlocks To return the Number of Volume Blocks for the Volume
		*@param vVolBlocksList Output Parameter. List isReturned herein. 
		*@throws JPISException 
		*/
	protected static void GetVolumeBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks,
		Vector vVolBlocksList)
		throws JPISException {
		JPDBInteger oSQLStat = new JPDBInteger();

		if (cabinetName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList", "Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		if (NoOfBlocks == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList",
				"Invalid Output Parameter for No of Blocks:NULL specified");
			throw CImageServer.oExcep;
		}
		if (vVolBlocksList == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList",
				"Invalid Output Parameter for Volume Block List:NULL specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "GetVolumeBlocksList", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
		try {
			CImageServer.JtsIsrvr.NGOISGetVolBlocksList(cabinetName, VolumeId, SiteId, NoOfBlocks, oSQLStat, vVolBlocksList);
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(2, oSQLStat.value, "GetVolumeBlocksList", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetVolumeBlocksList", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		if (NoOfBlocks.value != vVolBlocksList.size()) {
			CPISGeneral.ErrorLog(5, -6002, "GetVolumeBlocksList",
				"Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
	}

	protected static void GetVolumeBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks,
		Vector vVolBlocksList, int sortOrder)
		throws JPISException {
		JPDBInteger oSQLStat = new JPDBInteger();

		if (cabinetName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList", "Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		if (NoOfBlocks == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList",
				"Invalid Output Parameter for No of Blocks:NULL specified");
			throw CImageServer.oExcep;
		}
		if (vVolBlocksList == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList",
				"Invalid Output Parameter for Volume Block List:NULL specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "GetVolumeBlocksList", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
		try {
			CImageServer.JtsIsrvr.NGOISGetVolBlocksList(
				cabinetName,
				VolumeId,
				SiteId,
				NoOfBlocks,
				oSQLStat,
				vVolBlocksList,
				sortOrder);
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(2, oSQLStat.value, "GetVolumeBlocksList", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetVolumeBlocksList", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		if (NoOfBlocks.value != vVolBlocksList.size()) {
			CPISGeneral.ErrorLog(5, -6002, "GetVolumeBlocksList",
				"Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
	}

	/**     *This method Returns a Vector in <i>VolList</i> which contains the
		*SMS labels of the given Site.
		*@param cabinetName Name of the Cabinet
		*@param SiteId	Id of the Site of which the SMS Drives have to be used
		*@param NoOfVol To return the Number of Volumes currently in the Drives
		*@param VolList Output Parameter. List isReturned herein. 
		*@throws JPISException 
		*/
	protected static void GetSMSLabels(String cabinetName, short SiteId, JPDBShort NoOfVol, Vector VolList)
		throws JPISException {

		if (cabinetName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetSMSLabels", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (SiteId <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetSMSLabels", "Invalid SiteId specified");
			throw CImageServer.oExcep;
		}
		if (NoOfVol == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetSMSLabels", "Invalid Output Parameter for No of Volumes:NULL specified");
			throw CImageServer.oExcep;
		}
		if (VolList == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetSMSLabels", "Invalid Output Parameter for SMS Label List:NULL specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "GetSMSLabels", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		if (!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;

		JPDBString oSiteAddress = new JPDBString();
		JPDBShort oPortId = new JPDBShort();
		JPDBInteger oSQLStat = new JPDBInteger();
		try {
			CImageServer.JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress, oPortId, oSQLStat);
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(2, oSQLStat.value, "GetSMSLabels", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetSMSLabels", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		try {
			CPISIOInterface.ISGetSMSLabels(SiteId, oSiteAddress.value, oPortId.value, NoOfVol, VolList);
		} catch (JPISException ISExcep) {
			throw ISExcep;
		}
	}

	protected static void DeleteDocumentList(String cabinetName, int NoOfDocs, Vector IsIndexList) throws JPISException {
		if (IsIndexList == null) {
			CPISGeneral.ErrorLog(3, -6001, "DeleteDocumentList", "Invalid list specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "DeleteDocumentList", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		if (NoOfDocs != IsIndexList.size()) {
			CPISGeneral.ErrorLog(3, -6001, "DeleteDocumentList", "NoOfDocuments and list size do not match");
			throw CImageServer.oExcep;
		}

		try {
			CImageServer.JtsIsrvr.NGOISDeleteDocumentList(cabinetName, IsIndexList);
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "DeleteDocumentList", Excep.errorMsg);
			throw CImageServer.oExcep;
		}

	}

	public static void GetVolumeBlocksListForReplication(
		String cabinetName,
		short VolumeId,
		short ReplicaSiteId,
		JPDBInteger NoOfBlocks,
		Vector vVolBlocksList)
		throws JPISException {
		JPDBInteger oSQLStat = new JPDBInteger();

		if (cabinetName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksListForReplication", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksListForReplication", "Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		if (NoOfBlocks == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksListForReplication",
				"Invalid Output Parameter for No of Blocks:NULL specified");
			throw CImageServer.oExcep;
		}
		if (vVolBlocksList == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksListForReplication",
				"Invalid Output Parameter for Volume Block List:NULL specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "GetVolumeBlocksListForReplication",
				"No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		JPDBString oSiteName = new JPDBString();
		JPDBString oVolBlockPath = new JPDBString();
		oSQLStat = new JPDBInteger();
		JPDBString oVolumeName = new JPDBString();
		JPDBShort oVolBlockSize = new JPDBShort();
		JPDBChar oReplicateType = new JPDBChar();
		JPDBShort oHomeSite = new JPDBShort();

		// Get Home Site Id ..
		try {
			CImageServer.JtsIsrvr.NGOISGetVolumeAttributes(
				cabinetName,
				VolumeId,
				oHomeSite,
				oSiteName,
				oVolumeName,
				oVolBlockSize,
				oReplicateType,
				oVolBlockPath,
				oSQLStat);
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(
					2,
					oSQLStat.value,
					"GetVolumeBlocksListForReplication/NGOISGetVolumeAttributes",
					oSQLStat.errorMsg);
				CPISGeneral.CloseReplicationLog();
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetVolumeBlocksListForReplication/NGOISGetVolumeAttributes", Excep.errorMsg);
			CPISGeneral.CloseReplicationLog();
			throw CImageServer.oExcep;
		}
		try {
			CImageServer.JtsIsrvr.NGOISGetVolBlockListForReplication(
				cabinetName,
				VolumeId,
				oHomeSite.value,
				ReplicaSiteId,
				NoOfBlocks,
				oSQLStat,
				vVolBlocksList);
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(
					2,
					oSQLStat.value,
					"GetVolumeBlocksListForReplication/NGOISGetVolBlockListForReplication",
					oSQLStat.errorMsg);
				CPISGeneral.CloseReplicationLog();
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetVolumeBlocksListForReplication/NGOISGetVolBlockListForReplication", Excep.errorMsg);
			CPISGeneral.CloseReplicationLog();
			throw CImageServer.oExcep;
		}
		if (NoOfBlocks.value != vVolBlocksList.size()) {
			CPISGeneral.ErrorLog(5, -6002, "GetVolumeBlocksListForReplication",
				"Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
	}

	public static void GetDocListForRepForVolumeBlock(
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
		JPDBShort CreateVolBlock)
		throws JPISException {
		if (cabinetName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock", "Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		if (ReplicaSite <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock", "Invalid ReplicaSite specified");
			throw CImageServer.oExcep;
		}
		if (VolBlockId < 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock", "Invalid Volume BlockId specified");
			throw CImageServer.oExcep;
		}
		if (oVolBlockSize == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Volume Block Size:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oVolumeName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Volume Name:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oReplicateType == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Volume Replicate Type:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oNewVolBlockId == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for New Volume Block Id:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oDocsReplicated == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for No of Documents Replicated:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oNoOfDocsToReplicate == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for No of Documents to Replicate:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oReplicatePath == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Volume Block Replicate Path:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oRepSiteAdd == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Replica Site Address:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oRepPortId == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Replica Site Port Id:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oHomeSite == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Volume Home Site Id:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oSQLStat == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Status:NULL specified");
			throw CImageServer.oExcep;
		}
		if (vDocIndex == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Document List:NULL specified");
			throw CImageServer.oExcep;
		}
		if (CreateVolBlock == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Create Volume Block Flag:NULL specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "GetDocListForRepForVolumeBlock",
				"No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		short ClientSite = CImageServer.oClientSite.getClientSite();
		if (ClientSite <= 0)
			{
			CPISGeneral.ErrorLog(3, -6013, "GetDocListForRepForVolumeBlock", "Invalid Client Site");
			throw CImageServer.oExcep;
		}
		if (!CPISGeneral.ValidateSMS()) {
			throw CImageServer.oExcep;
		}
		JPDBInteger LockBy = new JPDBInteger();
		JPDBShort ProcId = new JPDBShort();
		String Version = "4.0";
		try {
			CImageServer.JtsIsrvr.NGOISReplicateVolBlock(
				cabinetName,
				VolumeId,
				VolBlockId,
				ReplicaSite,
				pnUserId,
				(short) 1,
				oVolumeName,
				oVolBlockSize,
				oReplicateType,
				oNewVolBlockId,
				oDocsReplicated,
				oNoOfDocsToReplicate,
				oReplicatePath,
				oRepSiteAdd,
				oRepPortId,
				oHomeSite,
				oSQLStat,
				vDocIndex,
				LockBy,
				ProcId,
				CreateVolBlock);
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(2, oSQLStat.value, "GetDocListForRepForVolumeBlock/NGOISReplicateVolBlock", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetDocListForRepForVolumeBlock/NGOISReplicateVolBlock", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		if (oNoOfDocsToReplicate.value != vDocIndex.size()) //Size Messed Up
			{
			CPISGeneral.ErrorLog(5, -6002, "GetDocListForRepForVolumeBlock",
				"Invalid Vector returned by Transactioon Server");
			throw CImageServer.oExcep;
		}
	}

}
