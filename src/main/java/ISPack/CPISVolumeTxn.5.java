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

public class CPISVolumeTxn implements  JPISErrors, JPISConstants
{
/**
 * Replicates a volume's blocks and their documents to a replica site,
 * writes the replication log, and then refreshes the site list for all volumes.
 */
protected static void ReplicateVolume(       
                                String cabinetName,
                                short VolumeId,
                                short ReplicaSite,
                                int          UserId,
                                JPDBInteger  LockBy,
                                JPDBShort    ProcId
                                )
	throws JPISException
{
    Vector vDocIndex = new Vector();

    CSMSRqstr  hRemoteSMS = null;
	
	//vectors used for Replica sites and blocks
	Vector vVolBlocksList = null;
	Vector vSitesList = null;
	int DocumentsReplicated = 0;
	int DocumentsFailed = 0;
	
	
    if (cabinetName == null)
    {
		CPISGeneral.ErrorLog(3,-6001,"ReplicateVolume",
			                  "Invalid cabinetName specified");
		throw CImageServer.oExcep;
    }
    if (VolumeId <= 0)
    {
		CPISGeneral.ErrorLog(3,-6001,"ReplicateVolume",
			                  "Invalid VolumeId specified");
		throw CImageServer.oExcep;
    }
    if (ReplicaSite <= 0)
    {
		CPISGeneral.ErrorLog(3,-6001,"ReplicateVolume",
			                  "Invalid ReplicaSite specified");
		throw CImageServer.oExcep;
    }
    if (LockBy == null)
    {
		CPISGeneral.ErrorLog(3,-6001,"ReplicateVolume",
			                  "Invalid Output Parameter For LockBy:NULL specified");
		throw CImageServer.oExcep;
    }
    if (ProcId == null)
    {
		CPISGeneral.ErrorLog(3,-6001,"ReplicateVolume",
			                  "Invalid Output Parameter For ProcId:NULL specified");
		throw CImageServer.oExcep;
    }

	
    if (!CImageServer.JtsIsrvr.getConnectionStatus())
    {
		CPISGeneral.ErrorLog(3,-6003,"ReplicateVolume",
			                  "No connection with Transaction Server");
		throw CImageServer.oExcep;
    }
	
    short ClientSite = CImageServer.oClientSite.getClientSite();
    if (ClientSite <= 0)
    {
        CPISGeneral.ErrorLog(3,-6013,"ReplicateVolume",
                "Invalid Client Site");
        throw CImageServer.oExcep;
    }        

    if (!CPISGeneral.ValidateSMS())
        throw CImageServer.oExcep;
    
 
    
    JPDBInteger  oSQLStat = new JPDBInteger();
	JPDBString   oVolumeName		 = new JPDBString();
	JPDBShort    oVolBlockSize       = new JPDBShort();
	JPDBChar     oReplicateType      = new JPDBChar();
	JPDBInteger  oNewVolBlockId      = new JPDBInteger();
	JPDBInteger  oDocsReplicated     = new JPDBInteger();
	JPDBInteger  oNoOfDocsToReplicate= new JPDBInteger();
	JPDBString   oReplicatePath      = new JPDBString();
	JPDBString   oRepSiteAdd         = new JPDBString();
	JPDBShort    oRepPortId          = new JPDBShort(); 
	JPDBShort    oHomeSite           = new JPDBShort();
	JPDBString   oSiteName           = new JPDBString();
	JPDBString   oVolBlockPath		 = new JPDBString();

	JPDBInteger noOfBlocks = new JPDBInteger();
	JPDBInteger NoOfSitesFnd = new JPDBInteger();

	
	//Open RepLog file to write replication messages if enabled
	CImageServer.oClientSite.setReplicationFlag(false); //initialize the log flag


	try
	{
		String LogPath = CImageServer.RepLog;
		if (LogPath.length() > 0)
		{
		
			File repLogFile = new File(LogPath);				
			CImageServer.oClientSite.setRandomAccessFile(repLogFile);
			CImageServer.oClientSite.setReplicationFlag(true);

		}
		else
		{
			CImageServer.oClientSite.setReplicationFlag(false);
		}
	}
	catch(IOException excep)
	{
		String jMess = excep.getMessage();
		CImageServer.oExcep = new JPISException(-6012);
		CImageServer.oRetVal = new JPISReturnValue( 4, -6012, "ReplicateVolume", jMess);
		CImageServer.oClientSite.setReplicationFlag(false);
	}

    try
    {
        CImageServer.JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId,
         oHomeSite, oSiteName, oVolumeName, oVolBlockSize, oReplicateType, oVolBlockPath, oSQLStat);

        if (oSQLStat.value != 0)
        {                                                                          
	        CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateVolume/NGOISGetVolumeAttributes",
                                 oSQLStat.errorMsg);
            CPISGeneral.CloseReplicationLog();
	        throw CImageServer.oExcep;
        }
            
    }
    catch (JtsException Excep)
    {
        int JtsCode = Excep.getErrorCode();
	    CPISGeneral.ErrorLog(5,JtsCode,"ReplicateVolume/NGOISGetVolumeAttributes",
			                               Excep.errorMsg );
        CPISGeneral.CloseReplicationLog();
	    throw CImageServer.oExcep;
    }


	//Call NGOISGetVolBlockListForReplication to retrieve all the blocks
	//for the volume that we need to replicate & loop through every block and replicate its documents
	//to the Replica site.
  
	//Initialize the vectors
	vVolBlocksList = new Vector();
	vSitesList = new Vector();

	try
	{
		CImageServer.JtsIsrvr.NGOISGetVolBlockListForReplication(cabinetName, VolumeId,
		oHomeSite.value, ReplicaSite, noOfBlocks, oSQLStat, vVolBlocksList);

		if( oSQLStat.value != 0 )
		{
			CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateVolume/NGOISGetVolBlockListForReplication",
                                 oSQLStat.errorMsg);
            CPISGeneral.CloseReplicationLog();
            throw CImageServer.oExcep;
		}
	}
	catch(JtsException Excep)
	{
		int JtsCode = Excep.getErrorCode();
		CPISGeneral.ErrorLog(5, JtsCode,"ReplicateVolume/NGOISGetVolBlockListForReplication", Excep.errorMsg);
        CPISGeneral.CloseReplicationLog();
		throw CImageServer.oExcep;
	}
	
	if(CImageServer.oClientSite.getReplicationFlag() == true)
	{
		String RepSiteAddress = null;
		String HomeSiteAddress = null;

		try
		{
			CImageServer.JtsIsrvr.NGOISGetSitesList(cabinetName, NoOfSitesFnd, oSQLStat, vSitesList);

			if( oSQLStat.value != 0 )
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateVolume/NGOISGetSitesList",
                                     oSQLStat.errorMsg);
	            CPISGeneral.CloseReplicationLog();
                throw CImageServer.oExcep;
			}

			//loop through the sites to get the address of the Replica site
			JPDBISAddress SitesInfo = null;

			for(int count=0; count < NoOfSitesFnd.value; count++)
			{
				SitesInfo = (JPDBISAddress)vSitesList.elementAt(count);
				if (SitesInfo.m_nId == ReplicaSite)
					RepSiteAddress = new String (SitesInfo.m_strAddress);
			
				if (SitesInfo.m_nId == oHomeSite.value)
					HomeSiteAddress = new String (SitesInfo.m_strAddress);
			}
		}
		catch (JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"ReplicateVolume/NGOISGetSitesList",
                                 Excep.errorMsg );
            CPISGeneral.CloseReplicationLog();
            throw CImageServer.oExcep;
		}

		//write the initial info for the replication session in the log file
		GregorianCalendar rightNow = new GregorianCalendar();
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a");
		String dateString = fmt.format(rightNow.getTime());

		CPISGeneral.ReplicationLog("");
		CPISGeneral.ReplicationLog("");
		CPISGeneral.ReplicationLog("******************************************************************************************");
		CPISGeneral.ReplicationLog("Replication started on Cabinet: " + cabinetName + " at " + dateString + " for Volume " + VolumeId + " on Site " + ReplicaSite + " (" + RepSiteAddress + ")");
		CPISGeneral.ReplicationLog("Volume's Home Site is " + HomeSiteAddress);
		CPISGeneral.ReplicationLog(" ");
		CPISGeneral.ReplicationLog(" ");
		
	}
		
	//Now loop through all the blocks to Replicate each block to the Replica site.
	JPDBFragment VolBlockInfo = null;

	String Version = "4.0";
	JPDBShort CreateVolBlock = new JPDBShort();

	for(int k=0; k<noOfBlocks.value; k++)
	{
				
		//retrieve the k'th block information
		VolBlockInfo = (JPDBFragment)vVolBlocksList.elementAt(k);    

		try
		{
			CImageServer.JtsIsrvr.NGOISReplicateVolBlock(cabinetName, VolumeId,
			VolBlockInfo.m_nId, ReplicaSite, UserId, (short)1,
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
            
			if( oSQLStat.value != 0 )
			{
				 CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateVolume/NGOISReplicateVolBlock",
										oSQLStat.errorMsg);
                CPISGeneral.CloseReplicationLog();
				throw CImageServer.oExcep;
			}
		}
		catch (JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"ReplicateVolume/NGOISReplicateVolBlock",
									Excep.errorMsg );
            CPISGeneral.ReplicationLog("Error in NGOISReplicateVolBlock while replicating VolBlock ID " + VolBlockInfo.m_nId );
			CPISGeneral.CloseReplicationLog();
            throw CImageServer.oExcep;
        }
        
		CPISGeneral.ReplicationLog("VolBlock " + VolBlockInfo.m_nId + " replication started to Label: " + oReplicatePath.value);
		
		//Just a sanity check
		if ( oNoOfDocsToReplicate.value != (vDocIndex.size()) )
		{
			CPISGeneral.ErrorLog(5,-6002,"ReplicateVolume",
									"Invalid Vector returned by Transaction Server" );
		    CPISGeneral.ReplicationLog("Error in NGOISReplicateVolBlock while replicating VolBlock ID " + VolBlockInfo.m_nId);
			CPISGeneral.CloseReplicationLog();
            throw CImageServer.oExcep;
		}

		if (CreateVolBlock.value == 1)
		{
			//Create the remote volume block
			JPISRecoverVolBlock oRepBlockRecInfo = new JPISRecoverVolBlock();

			oRepBlockRecInfo.m_sHomeSite = oHomeSite.value;
			oRepBlockRecInfo.m_strDefVolumePath = oReplicatePath.value;
			oRepBlockRecInfo.m_strVolumeName = oVolumeName.value;
			oRepBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
			oRepBlockRecInfo.m_cReplicateType = oReplicateType.value;
			oRepBlockRecInfo.m_strVolBlockPath = oReplicatePath.value;

			try
			{
				CPISIOInterface.ISCreateRemoteVolBlock(VolumeId, ReplicaSite, 
			oRepBlockRecInfo, oRepSiteAdd.value, oRepPortId.value, oNewVolBlockId.value, Version);
			}
			catch (JPISException ISExcep)
			{
				CPISGeneral.CloseReplicationLog();
                throw ISExcep;
			}

		}


		//Convert the vector into JPDBInteger[]
		JPDBInteger [] arrDocIndex	 = new JPDBInteger [vDocIndex.size()];
		vDocIndex.copyInto(arrDocIndex); 
            
		//Loop thru documents of Vector
		if(ClientSite != ReplicaSite)
		{
			if(k==0)
			{
				//initialise the connection
				hRemoteSMS = new CSMSRqstr();
				CPISIOInterface.ISConnectToRemoteSMS(hRemoteSMS,oRepSiteAdd.value.trim(), oRepPortId.value);
			}
			
			for(int i=0; i<vDocIndex.size(); i++)
			{

				JPISIsIndex oIsIndex = new JPISIsIndex();
				oSiteName = new JPDBString();

				oIsIndex.m_sVolumeId = VolumeId;
				oIsIndex.m_nDocIndex = arrDocIndex[i].value;

				try
				{
				CPISDocumentTxn.ReplicateDocumentWithConnection(cabinetName, oIsIndex,
				ReplicaSite, hRemoteSMS, oSiteName);
				CPISGeneral.ReplicationLog("Document Index: " + oIsIndex.m_nDocIndex + " Replicated successfully.");
				DocumentsReplicated = DocumentsReplicated + 1;
				}
				catch (JPISException Excep)
				{ 
				DocumentsFailed = DocumentsFailed + 1;
				CPISGeneral.ReplicationLog("Error in Replicating document Index: " + oIsIndex.m_nDocIndex + ".");  
				CPISGeneral.ReplicationLog(" ");
				}
			}

			if(k==noOfBlocks.value-1)
			{
				  CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
		
			}
		}
		else
		{
					
			// ClientSite is also the ReplicaSite so no need of doing the replication through the network	
			if(ClientSite == ReplicaSite)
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
						CPISGeneral.ReplicationLog("Document Index: " + oIsIndex.m_nDocIndex + " Replicated successfully.");
						DocumentsReplicated = DocumentsReplicated + 1;
					}
					catch (JPISException Excep)
					{ 
						DocumentsFailed = DocumentsFailed + 1;
						CPISGeneral.ReplicationLog("Error in Replicating document Index: " + oIsIndex.m_nDocIndex + ".");  
						CPISGeneral.ReplicationLog(" ");
					}
				}
			}
		}
		
		CPISGeneral.ReplicationLog("VolBlock " + VolBlockInfo.m_nId + " replication complete.");
		CPISGeneral.ReplicationLog(" ");
		CPISGeneral.ReplicationLog(" ");
			
	}//end for loop for blocks
	
	if(CImageServer.oClientSite.getReplicationFlag() == true)
	{
		GregorianCalendar rightNow = new GregorianCalendar();
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a");
		String dateString = fmt.format(rightNow.getTime());

		CPISGeneral.ReplicationLog("Replication completed at " + dateString);

		CPISGeneral.ReplicationLog("Number of Documents Replicated in this Replication activity :" + DocumentsReplicated);
		CPISGeneral.ReplicationLog("Number of Documents Failed in this Replication activity :" + DocumentsFailed);

		CPISGeneral.ReplicationLog("******************************************************************************************");
		CPISGeneral.ReplicationLog("");
		CPISGeneral.ReplicationLog("");
     
		CPISGeneral.CloseReplicationLog();
	}	
	//update the sites list for all the volumes of the cabinet

	Vector vVolReplicas = new Vector();
	try
	{
		CImageServer.JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas, oSQLStat);
 		if (oSQLStat.value != 0)
 		{
 			CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateVolume.NGOISGetSitesForAllVolumes",
                                  oSQLStat.errorMsg);
 			throw CImageServer.oExcep;
 		}
 	}
 	catch(JtsException JtsExcep)
 	{
 		int JtsCode	= JtsExcep.getErrorCode();
 		CPISGeneral.ErrorLog(5,JtsCode,"ReplicateVolume.NGOISGetSitesForAllVolumes",JtsExcep.errorMsg);
 		throw CImageServer.oExcep;
 	}
 	//now PrepareSitesForVolume 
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
