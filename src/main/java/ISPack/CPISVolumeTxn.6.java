package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverVolBlock;
import ISPack.ISUtil.JPISReturnValue;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBFragment;
import Jdts.DataObject.JPDBISAddress;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Vector;

public class CPISVolumeTxn implements JPISErrors, JPISConstants {

	/**
	 * Replicates one volume block to a replica site, writing progress to the
	 * replication log when one is configured, and refreshes the in-memory
	 * volume site list afterwards.
	 */
	public static void ReplicateVolumeBlock(String cabinetName,
			short VolumeId,
			short ReplicaSite,
			int VolBlockId,
			int UserId,
			JPDBInteger LockBy,
			JPDBShort ProcId) throws JPISException {

		CSMSRqstr	hRemoteSMS		= null;		// Remote SMS handle

		Vector vSitesList 	= null;		// List of JPDBISAddress objects
		Vector vDocIndex	= new Vector();		// List of JPDBInteger objects

		JPDBShort CreateVolBlock = new JPDBShort(); // Create Volume Block flag

		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}

		if (VolumeId <= 0)
		{
 			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}

		if (ReplicaSite <= 0)
		{
 			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid ReplicaSite specified");
			throw CImageServer.oExcep;
		}

		if (VolBlockId < 0)
		{
 			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid Volume BlockId specified");
			throw CImageServer.oExcep;
		}

		if (LockBy == null)
		{
 			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid Output Parameter For LockBy:NULL specified");
			throw CImageServer.oExcep;
		}

		if (ProcId == null)
		{
 			CPISGeneral.ErrorLog(3, -6001,
  											"ReplicateVolumeBlock", "Invalid Output Parameter For ProcId:NULL specified");
			throw CImageServer.oExcep;
		}

		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3, -6003, "ReplicateVolumeBlock", "No connection with Transaction Server");

			throw CImageServer.oExcep;
		}

		short ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3, -6013, "ReplicateVolumeBlock", "Invalid Client Site");
			throw CImageServer.oExcep;
		}

		if (!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;

		JPDBInteger	oSQLStat			= new JPDBInteger();	// SQL Statement Success/Failure

		JPDBString		oVolumeName		= new JPDBString();
		JPDBShort		oVolBlockSize	= new JPDBShort();
		JPDBChar	    oReplicateType	= new JPDBChar();
		JPDBInteger		oNewVolBlockId	= new JPDBInteger();
		JPDBInteger		oDocsReplicated	= new JPDBInteger();
		JPDBInteger		oNoOfDocsToReplicate = new JPDBInteger();
		JPDBString		oReplicatePath	= new JPDBString();
		JPDBString		oRepSiteAdd		= new JPDBString();
		JPDBShort		oRepPortId		= new JPDBShort();
		JPDBShort		oHomeSite		= new JPDBShort();
		JPDBString		oSiteName		= new JPDBString();

		new JPDBString();
		new JPDBInteger();
		JPDBInteger		nSitesListSize	= new JPDBInteger();

		// init to indicate no replication log
		CImageServer.oClientSite.setReplicationFlag(false);

		try
		{
			File repLogFile;
			String LogPath = CImageServer.RepLog;
			if (LogPath.length() > 0)
			{
				repLogFile = new File(LogPath);
				CImageServer.oClientSite.setRandomAccessFile(repLogFile);
				CImageServer.oClientSite.setReplicationFlag(true);
			}
			else
			{
				// no replication log
				CImageServer.oClientSite.setReplicationFlag(false);
			}
		}
		catch (IOException excep)
		{
			String jMess = excep.getMessage();
			CImageServer.oExcep = new JPISException(-6012);
			CImageServer.oRetVal = new JPISReturnValue(4, -6012, "ReplicateVolumeBlock", jMess);
			CImageServer.oClientSite.setReplicationFlag(false);
			CPISGeneral.ErrorLog(4, -6012, "ReplicateVolumeBlock", "Error: "+jMess);
		}

		vSitesList = new Vector();

		if (CImageServer.oClientSite.getReplicationFlag() == true)
		{
			String RepSiteAddress = null;
			String HomeSiteAddress = null;

			try
			{
				CImageServer.JtsIsrvr.NGOISGetSitesList(cabinetName, nSitesListSize, oSQLStat, vSitesList);

				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog(2, oSQLStat.value, "ReplicateVolumeBlock/NGOISGetSitesList", "Error: "+oSQLStat.errorMsg);
					CPISGeneral.CloseReplicationLog();

					throw CImageServer.oExcep;
				}

				JPDBISAddress SitesInfo = null;

				for(int count = 0; count < nSitesListSize.value; count++)
				{
					SitesInfo = (JPDBISAddress)vSitesList.elementAt(count);

					if(SitesInfo.m_nId == ReplicaSite)
						RepSiteAddress = new String(SitesInfo.m_strAddress);

					if(SitesInfo.m_nId == oHomeSite.value)
						HomeSiteAddress = new String(SitesInfo.m_strAddress);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog(5, JtsCode, "ReplicateVolumeBlock/NGOISGetSitesList", Excep.errorMsg);
				CPISGeneral.CloseReplicationLog();
				throw CImageServer.oExcep;
			}

			// write to log that replication started
			GregorianCalendar rightNow = new GregorianCalendar();
			SimpleDateFormat fmt = new SimpleDateFormat ("dd/MMM/yyyy HH:mm:ss a");
			String dateString = fmt.format(rightNow.getTime());

			CPISGeneral.ReplicationLog("Replication started on Cabinet: "+cabinetName+" at "+dateString+" for Volume "+VolumeId+" on Site "+ReplicaSite+" ("+RepSiteAddress+")");
			CPISGeneral.ReplicationLog("Volume's Home Site is "+HomeSiteAddress);
			CPISGeneral.ReplicationLog(" ");
			CPISGeneral.ReplicationLog(" ");
		}

		JPDBFragment	VolBlockInfo	= new JPDBFragment();	// VolBlock Info

		String 	createVersion			= "4.0";

		VolBlockInfo.m_nId = VolBlockId;

		try
		{
			CImageServer.JtsIsrvr.NGOISReplicateVolBlock(cabinetName, VolumeId, VolBlockInfo.m_nId, ReplicaSite,
												 UserId, (short)1, oVolumeName, oVolBlockSize, oReplicateType,
												 oNewVolBlockId, oDocsReplicated, oNoOfDocsToReplicate,
												 oReplicatePath, oRepSiteAdd, oRepPortId, oHomeSite,
												 oSQLStat, vDocIndex, LockBy, ProcId, CreateVolBlock);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "ReplicateVolumeBlock/NGOISReplicateVolBlock", oSQLStat.errorMsg);

				CPISGeneral.ReplicationLog("Error in NGOISReplicateVolBlock while replicating VolBlock ID "+VolBlockInfo.m_nId);
				CPISGeneral.CloseReplicationLog();
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "ReplicateVolumeBlock/NGOISReplicateVolBlock", Excep.errorMsg);
			CPISGeneral.ReplicationLog("Error in NGOISReplicateVolBlock while replicating VolBlock ID "+VolBlockInfo.m_nId);
			CPISGeneral.CloseReplicationLog();
			throw CImageServer.oExcep;
		}

		CPISGeneral.ReplicationLog("VolBlock "+VolBlockInfo.m_nId+" replication started to Label: "+(oReplicatePath.value));

		if(oNoOfDocsToReplicate.value != vDocIndex.size())
		{
			CPISGeneral.ErrorLog(5, -6002, "ReplicateVolumeBlock", "Invalid Vector returned by Transactioon Server");
			CPISGeneral.CloseReplicationLog();
			throw CImageServer.oExcep;
		}

		// create the new volblock on the replica site if requested

		if(CreateVolBlock.value == 1)
		{
			JPISRecoverVolBlock oRepBlockRecInfo = new JPISRecoverVolBlock();

			oRepBlockRecInfo.m_sHomeSite = oHomeSite.value;
			oRepBlockRecInfo.m_strDefVolumePath = oReplicatePath.value;
			oRepBlockRecInfo.m_strVolumeName = oVolumeName.value;
			oRepBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
			oRepBlockRecInfo.m_cReplicateType = oReplicateType.value;

			oRepBlockRecInfo.m_strVolBlockPath = oReplicatePath.value;

			try
			{
				CPISIOInterface.ISCreateRemoteVolBlock(VolumeId, ReplicaSite, oRepBlockRecInfo,
									   oRepSiteAdd.value, oRepPortId.value,
									   oNewVolBlockId.value, createVersion);
			}
			catch(JPISException ISExcep)
			{
				CPISGeneral.CloseReplicationLog();
				throw ISExcep;
			}
		}

		JPDBInteger[] arrDocIndex = new JPDBInteger[vDocIndex.size()];
		vDocIndex.copyInto(arrDocIndex);

		if(ClientSite != ReplicaSite)
		{
			hRemoteSMS = new CSMSRqstr();
			CPISIOInterface.ISConnectToRemoteSMS(hRemoteSMS, (oRepSiteAdd.value).trim(),  oRepPortId.value);

			for(int i=0; i<vDocIndex.size(); i++)
			{
				JPISIsIndex oIsIndex = new JPISIsIndex();
				oSiteName = new JPDBString();
				oIsIndex.m_sVolumeId = VolumeId;
				oIsIndex.m_nDocIndex = arrDocIndex[i].value;

				try
				{
					CPISDocumentTxn.ReplicateDocumentWithConnection(cabinetName, oIsIndex, ReplicaSite,
					hRemoteSMS, oSiteName);
				}
				catch(JPISException Excep)
				{
					CPISGeneral.ReplicationLog("Error in Replicating document Index: "+(oIsIndex.m_nDocIndex)+".");
                    CPISGeneral.ReplicationLog(" ");
				}
			}

			CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		else if(ClientSite == ReplicaSite)
		{
			for(int i=0; i<vDocIndex.size(); i++)
			{
				JPISIsIndex oIsIndex = new JPISIsIndex();
				oSiteName = new JPDBString();
				oIsIndex.m_sVolumeId = VolumeId;
				oIsIndex.m_nDocIndex = arrDocIndex[i].value;

				try
				{
					CPISDocumentTxn.ReplicateDocument(cabinetName, oIsIndex, ReplicaSite, oSiteName);
				}
				catch(JPISException Excep)
				{
					CPISGeneral.ReplicationLog("Error in Replicating document Index: "+(oIsIndex.m_nDocIndex)+".");
                    CPISGeneral.ReplicationLog(" ");
				}
			}
		}

		CPISGeneral.ReplicationLog("VolBlock "+VolBlockInfo.m_nId+" replication complete.");
		CPISGeneral.ReplicationLog(" ");
		CPISGeneral.ReplicationLog(" ");

		if(CImageServer.oClientSite.getReplicationFlag() == true)
		{
			// write to log that replication complete
			GregorianCalendar rightNow = new GregorianCalendar();
			SimpleDateFormat fmt = new SimpleDateFormat ("dd/MMM/yyyy HH:mm:ss a");
			String dateString = fmt.format(rightNow.getTime());

			CPISGeneral.ReplicationLog("Replication completed at "+dateString);

			CPISGeneral.CloseReplicationLog();
		}

		// query the transaction server for the replica sites of all volumes
		// and prepare them in memory
		Vector vVolReplicas = new Vector();
		try
		{
		  CImageServer.JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas, oSQLStat);
		  if(oSQLStat.value != 0)
		  {
			CPISGeneral.ErrorLog(2, oSQLStat.value, "ReplicateVolumeBlock.NGOISGetSitesForAllVolumes", oSQLStat.errorMsg);
			throw CImageServer.oExcep;
		  }
		}
		catch(JtsException JtsExcep)
		{
			int JtsCode = JtsExcep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "ReplicateVolumeBlock.NGOISGetSitesForAllVolumes", JtsExcep.errorMsg);
			throw CImageServer.oExcep;
		}

		try
		{
		  CPISGeneral.PrepareSitesForVolume(vVolReplicas);
		}
		catch(JPISException excp)
		{
			CImageServer.VolumeSites = null;
			throw excp;
		}
	}

}
