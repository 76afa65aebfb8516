package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBFragment;
import Jdts.DataObject.JPDBISAddress;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Vector;

public class CPISVolumeTxn implements JPISErrors,JPISConstants
{	
/**
 * This method replicates all the Volume Blocks belonging 
 * to a volume that needs to be replicated on the given replication site.
 *		a)	Check for input parameters like volume Id,replica site Id
 *		   port id etc
 *		b)	Connect to Transaction server.
 *		c)	Call data objects retriever to retrieve all required
 *			information related to volume.
 *		d)	Call data objects retriever to retrieve all vol block ids to be
 *			replicated.
 *		e)	Loop through each vol block, register it for replication on the
 *			Transaction Server and replicate each of its documents.
 *
 *	@param	JtsCon		 The Transaction Server Connection handler, or null to connect using JtsAddress and PortId.
 *	@param	JtsAddress	Transaction Server address
 *	@param	PortId		Transaction Server port
 *	@param	cabinetName	Cabinet name
 *  @param VolumeId		Volume identifier
 *	@param	ReplicaSite	Replication Site identifier
 *	@param UserId		UserId user who is initiating the operation
 *	@param	LockBy		Output parameter for the lock owner
 *	@param	ProcId		Output parameter for the process id
 *	@exception JPISException		
 */
public static void ReplicateVolume_MT
(
	JtsConnection JtsCon,
	String	JtsAddress,
	short	PortId,
	String	cabinetName,
	short	VolumeId,
	short	ReplicaSite, 
	int	    UserId,
	JPDBInteger		LockBy, 
	JPDBShort		ProcId
) throws JPISException
{
    Vector vDocIndex = new Vector();
    CSMSRqstr hRemoteSMS  = null;
    CSMSRqstr hRemoteSMSSrc  = null;
    
		Vector vVolBlocksList = null;
		Vector vSitesList	  = null;
		RandomAccessFile repLogFile = null;
		int DocumentsReplicated = 0;
		int DocumentsFailed = 0;
		JtsImgSrvr		JtsIsrvr= null;
		boolean	JtsCloseConFlag = false;
		boolean RepLogFlag = false;
		String message = null;
		String ISEncoding = CImageServer.ISEncoding;
		String lHomeSiteAdd = null;
		String lHomePortId = null;
		int TotalDocumentsReplicated = 0;
		int TotalDocumentsFailed = 0;
		
		boolean home_BError = false;
		short home_port = 0;
		String tempstr_homeip = "";
		String tempstr_homeport = "";
		
		boolean remote_BError = false;
		short remote_port = 0;
		String tempstr_remoteip = "";
		String tempstr_remoteport = ""; 
		
		try
		{
			//		JtsCloseConFlag will be set to TRUE, if JtsIsrvr has been
			//		allocated here, and our routine will take over the responsibility
			//		of deallocating the object JtsIsrvr.
			
			//		Validate Input parameters.
					
			if(((JtsCon == null ) && (JtsAddress == null)))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",RepLogFlag, repLogFile);
				message = "ReplicateVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else
			if ( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid PortId specified for Transaction Server.",RepLogFlag, repLogFile);
				message = "ReplicateVolume_MT: Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException ( -6001, message );
			}
			else if ( cabinetName == null )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid cabinet name specified.",RepLogFlag, repLogFile);
				message = "ReplicateVolume_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException ( -6001, message );
			}
			else if ( VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid VolumeId specified.",RepLogFlag, repLogFile);
				message = "ReplicateVolume_MT : Invalid VolumeId : " + VolumeId + " specified.";
				throw new JPISException ( -6001, message );
			}
			else if ( ReplicaSite <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid ReplicaSite specified.",RepLogFlag, repLogFile);
				message = "ReplicateVolume_MT : Invalid ReplicaSite : " + ReplicaSite + " specified.";
				throw new JPISException ( -6001, message );
			}
			else if ( LockBy == null )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid Output Parameter For LockBy:NULL specified.",RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For LockBy : " + LockBy + " specified." ;
				throw new JPISException ( -6001, message );
			}
			else if ( ProcId == null )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolume_MT","Invalid Output Parameter For ProcId:NULL specified.",RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For ProcId: " + ProcId + " specified." ;
				throw new JPISException ( -6001, message );
			}
	
			//		Get a connection to the Transaction Server, if necessary.
			
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr (ISEncoding);
					JtsIsrvr.NGOConnectToServer (CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, 			CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;					
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode () ;
					CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOConnectToServer",JtsExcep.errorMsg,RepLogFlag, repLogFile,JtsExcep);
					message = "ReplicateVolume_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException ( JtsCode, message );
				}	
			}
			else if ( JtsCon == null )
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr (ISEncoding);
					JtsIsrvr.NGOConnectToServer (JtsAddress,PortId, 0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;				
					int JtsCode = JtsExcep.getErrorCode () ;
					CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOConnectToServer",JtsExcep.errorMsg,RepLogFlag, repLogFile,JtsExcep);
					message = "ReplicateVolume_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException ( JtsCode, message );
				}	
			}
			else
			{
				JtsIsrvr = new JtsImgSrvr (JtsCon,ISEncoding);
			}
			
			//		Declare all server call output variables.
			
			JPDBInteger oSQLStat = new JPDBInteger ();
			JPDBString oVolumeName = new JPDBString();
			JPDBShort oVolBlockSize = new JPDBShort();
			JPDBChar oReplicateType = new JPDBChar();
			JPDBInteger oNewVolBlockId = new JPDBInteger();
			JPDBInteger oDocsReplicated = new JPDBInteger();
			JPDBInteger oNoOfDocsToReplicate = new JPDBInteger();
			JPDBString oReplicatePath = new JPDBString();
			JPDBString oRepSiteAdd = new JPDBString();
			JPDBShort oRepPortId = new JPDBShort();
			JPDBShort oHomeSite = new JPDBShort();			
			JPDBString oSiteName = new JPDBString();
			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger noOfBlocks = new JPDBInteger();
			JPDBInteger NoOfSitesFnd = new JPDBInteger();
			
			//		Open log file	
			
			try 
			{
				String LogPath = CImageServer.RepLog;				
				if( LogPath.length() > 0 )
				{					
					repLogFile = new RandomAccessFile( LogPath, "rw");
					RepLogFlag = true;					
				}
			}
			catch( FileNotFoundException excep )
			{
				String jMess = excep.getMessage() ;
				CPISGeneral.ErrorLog_MT(4,-6012,"ReplicateVolume_MT/Replication Log Initialization",jMess,RepLogFlag, repLogFile,excep);	
			}
			catch( SecurityException excep )
			{
				String jMess = excep.getMessage() ;
				CPISGeneral.ErrorLog_MT(4,-6012,"ReplicateVolume_MT/Replication Log Initialization",jMess,RepLogFlag, repLogFile,excep);	
				
			}
			
			//		Get Volume Information from the database	
			
			try
			{
				JtsIsrvr.NGOISGetVolumeAttributes ( cabinetName, VolumeId,oHomeSite,oSiteName,oVolumeName, oVolBlockSize, oReplicateType, oVolBlockPath,oSQLStat);
				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT/NGOISGetVolumeAttributes",oSQLStat.errorMsg,RepLogFlag, repLogFile);
					message = "ReplicateVolume_MT/NGOISGetVolumeAttributes: " + oSQLStat.errorMsg;
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ( );
					throw new JPISException ( oSQLStat.value, message );
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode () ;
				message = "ReplicateVolume_MT/NGOISGetVolumeAttributes: " + Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOISGetVolumeAttributes",Excep.errorMsg,RepLogFlag, repLogFile,Excep);
				CPISGeneral.CloseReplicationLog_MT( repLogFile );
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ( );
				throw new JPISException ( JtsCode, message );
			}
			
			//		Get the Volume Block List to be Replicated from DB	
			
			vVolBlocksList = new Vector ( );
			vSitesList = new Vector();
			
			try
			{
				JtsIsrvr.NGOISGetVolBlockListForReplication ( cabinetName, VolumeId, oHomeSite.value, ReplicaSite, noOfBlocks, oSQLStat, vVolBlocksList );
				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT/NGOISGetVolBlockListForReplication",oSQLStat.errorMsg,RepLogFlag, repLogFile);
					message = "ReplicateVolume_MT/NGOISGetVolBlockListForReplication: " + oSQLStat.errorMsg;
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ( );
					throw new JPISException ( oSQLStat.value, message );
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode (  );
				message = "ReplicateVolume_MT/NGOISGetVolBlockListForReplication: " + Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOISGetVolBlockListForReplication",message,RepLogFlag, repLogFile,Excep);	
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ( );
				CPISGeneral.CloseReplicationLog_MT( repLogFile );
				throw new JPISException ( JtsCode, message );
			}
			
			//		Get the Replication Site's Address

			String RepSiteAddress = null;
			
			try
			{
				JtsIsrvr.NGOISGetSitesList ( cabinetName, NoOfSitesFnd, oSQLStat, vSitesList, 1);
				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT/NGOISGetSitesList",oSQLStat.errorMsg,RepLogFlag, repLogFile);
					message = "ReplicateVolume_MT/NGOISGetSitesList: " + oSQLStat.errorMsg;
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ( );
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
					throw new JPISException ( oSQLStat.value, message );
				}
				JPDBISAddress SitesInfo = null;
				for( int count =0 ; count < NoOfSitesFnd.value ; count++ )
				{
            		SitesInfo = (JPDBISAddress)vSitesList.elementAt ( count );
            		if ( SitesInfo.m_nId == ReplicaSite )
            			RepSiteAddress = new String ( SitesInfo.m_strAddress );
            		if( SitesInfo.m_nId == oHomeSite.value)
            		{
            			lHomeSiteAdd = SitesInfo.m_strAddress;
            			lHomePortId =  SitesInfo.m_strPort;
            		}
            	}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode (  );
				message = "ReplicateVolume_MT/NGOISGetSitesList: " + Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOISGetSitesList",message,RepLogFlag, repLogFile,Excep);	
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ( );
				CPISGeneral.CloseReplicationLog_MT( repLogFile );
				throw new JPISException ( JtsCode, message );
			}
			
			if ( RepLogFlag )
			{
				GregorianCalendar rightNow = new GregorianCalendar();
		     	SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a" );
		     	String dateString = fmt.format( rightNow.getTime() );
		     	CPISGeneral.ReplicationLog_MT("",repLogFile);
		     	CPISGeneral.ReplicationLog_MT("",repLogFile);
		     	CPISGeneral.ReplicationLog_MT("******************************************************************************************",repLogFile);
				CPISGeneral.ReplicationLog_MT("Replication started on Cabinet: "+cabinetName+" at "+dateString+" for Volume "+VolumeId+" on Site "+ReplicaSite+" ("+RepSiteAddress+")",repLogFile);
				CPISGeneral.ReplicationLog_MT("Volume's Home Site is "+lHomeSiteAdd,repLogFile);
				CPISGeneral.ReplicationLog_MT(" ",repLogFile);
				CPISGeneral.ReplicationLog_MT(" ",repLogFile);
			}
			
			//		Loop through each volume block to be replicated and call the
			//		the replication on each volblock one by one	
			
			JPDBFragment VolBlockInfo = null;
			String Version = "4.0";
			JPDBShort CreateVolBlock = new JPDBShort();
			
			for( int k = 0; k < noOfBlocks.value; k++ )
        	{				
        		VolBlockInfo = (JPDBFragment) vVolBlocksList.elementAt ( k );
        		try
        		{
        			JtsIsrvr.NGOISReplicateVolBlock ( cabinetName,VolumeId,VolBlockInfo.m_nId,ReplicaSite,UserId,(short)1,oVolumeName,oVolBlockSize,oReplicateType,oNewVolBlockId,oDocsReplicated,oNoOfDocsToReplicate,oReplicatePath,oRepSiteAdd,oRepPortId,oHomeSite,oSQLStat,vDocIndex,LockBy,ProcId,CreateVolBlock);
            		if ( oSQLStat.value != 0 )
            		{
	                		CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT/NGOISReplicateVolBlock",oSQLStat.errorMsg,RepLogFlag, repLogFile);
							message = "ReplicateVolume_MT/NGOISReplicateVolBlock: " + oSQLStat.errorMsg;
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ( );
					throw new JPISException ( oSQLStat.value, message );
            		}
        		}
        		catch(JtsException Excep)
        		{
        			int JtsCode = Excep.getErrorCode () ;
					message = "ReplicateVolume_MT/NGOISReplicateVolBlock: " + Excep.errorMsg;
					CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT/NGOISReplicateVolBlock",message,RepLogFlag, repLogFile,Excep);	
					if ( JtsCloseConFlag ) 
						JtsIsrvr.NGOCloseConnection ( );
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
					throw new JPISException ( JtsCode, message );
        		}
        		
        		CPISGeneral.ReplicationLog_MT("VolBlock "+VolBlockInfo.m_nId +" replication started to Label: "+oReplicatePath.value,repLogFile);
        		
        		if ( oNoOfDocsToReplicate.value != vDocIndex.size() )
				{
						message = "ReplicateVolume_MT/NGOISReplicateVolBlock: Invalid Vector returned by Transaction Server";
						CPISGeneral.ErrorLog_MT(5,-6002,"ReplicateVolume_MT/NGOISReplicateVolBlock",message,RepLogFlag, repLogFile);
						if(CreateVolBlock.value == 1) //Delete the block only if it was newly created
						{
							try
							{
								JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName,VolumeId,ReplicaSite,0,oSQLStat);
							 	
				 				if ( oSQLStat.value != 0 )
			    				{
									CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed",oSQLStat.errorMsg,RepLogFlag, repLogFile);
									if (JtsCloseConFlag)
										JtsIsrvr.NGOCloseConnection ( );
									CPISGeneral.CloseReplicationLog_MT( repLogFile );
									throw new JPISException (-6002,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat.errorMsg+" ["+"Invalid Vector returned by Transaction Server"+"]" );
					    		}
							}
							catch(JtsException ISExcep)
			    			{
								int JtsCode = ISExcep.getErrorCode () ;
								CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error",ISExcep.errorMsg,RepLogFlag, repLogFile,ISExcep);	
								if ( JtsCloseConFlag )
					 				JtsIsrvr.NGOCloseConnection ( );
					 			
				 			CPISGeneral.CloseReplicationLog_MT( repLogFile );
					 			throw new JPISException (-6002,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error :"+ISExcep.errorMsg+" ["+"Invalid Vector returned by Transaction Server"+"]" );	    					
							}
						}	
						CPISGeneral.CloseReplicationLog_MT( repLogFile );
						if ( JtsCloseConFlag )
							JtsIsrvr.NGOCloseConnection ( );
	
						throw new JPISException ( -6002, message );
				}
                		
				//		Read the SMS address and port configured for the replica and home sites
				tempstr_remoteip = CImageServer.readIniForSMS("SMSIp", ReplicaSite,cabinetName);
				tempstr_remoteport = CImageServer.readIniForSMS("SMSPort", ReplicaSite,cabinetName);
				tempstr_homeip = CImageServer.readIniForSMS("SMSIp", oHomeSite.value,cabinetName);
				tempstr_homeport = CImageServer.readIniForSMS("SMSPort", oHomeSite.value,cabinetName);
				
					try
									{
										remote_port = (Short.parseShort(tempstr_remoteport));
										
									}
									catch(NumberFormatException ne)
									{
										remote_BError = true;
									}
									try
									{
										home_port = (Short.parseShort(tempstr_homeport));
									}
									catch(NumberFormatException ne)
									{
										home_BError = true;
									}
				
				if(CreateVolBlock.value == 1)
				{
					JPISRecoverVolBlock oRepBlockRecInfo = new JPISRecoverVolBlock ( );
                		oRepBlockRecInfo.m_sHomeSite = oHomeSite.value;
                		oRepBlockRecInfo.m_strDefVolumePath = oReplicatePath.value;
                		oRepBlockRecInfo.m_strVolumeName = oVolumeName.value;
                		oRepBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
                		oRepBlockRecInfo.m_cReplicateType = oReplicateType.value;
                		oRepBlockRecInfo.m_strVolBlockPath = oReplicatePath.value;
                
                		try
                		{
                			if(!tempstr_remoteip.equalsIgnoreCase("") && !tempstr_remoteport.equalsIgnoreCase("") && !remote_BError )
                			{
                				CPISGeneral.ErrorLog(6,0,"RegisterConnection" ,"Connecting to SMS using IP:"+tempstr_remoteip+": Port :"+remote_port+":");	
								CPISIOInterface.ISCreateRemoteVolBlock_MT 
								(VolumeId,ReplicaSite,oRepBlockRecInfo,tempstr_remoteip,remote_port,oNewVolBlockId.value,Version, RepLogFlag,repLogFile );
        					}
        					else
        					{
                				CPISIOInterface.ISCreateRemoteVolBlock_MT
        						(VolumeId,ReplicaSite,oRepBlockRecInfo,oRepSiteAdd.value,oRepPortId.value,oNewVolBlockId.value,Version, RepLogFlag,repLogFile );
                			}
                		}
                		catch(JPISException ISExcep)
                		{
                			CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError,"ReplicateVolume_MT/ISCreateRemoteVolBlock_MT", ISExcep.m_strMsg,RepLogFlag, repLogFile,ISExcep);
                			CPISGeneral.ReplicationLog_MT("Error in creating Volume Block. "+ISExcep.m_strMsg,repLogFile);
                			try
		                	{
		                		JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName,VolumeId,ReplicaSite,0,oSQLStat);
								if ( oSQLStat.value != 0 )
							 	{
									CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolume_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed",oSQLStat.errorMsg,RepLogFlag, repLogFile);
									if (JtsCloseConFlag) 
				    					JtsIsrvr.NGOCloseConnection ( );
									CPISGeneral.CloseReplicationLog_MT( repLogFile );
									throw new JPISException (ISExcep.m_nError,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat.errorMsg+" ["+ISExcep.m_strMsg+"]" );	    					
			    				}
                			}
                			catch(JtsException JTSExcep)
			        		{
			    				int JtsCode = JTSExcep.getErrorCode () ;
								CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error",JTSExcep.errorMsg,RepLogFlag, repLogFile,JTSExcep);	
								if ( JtsCloseConFlag )
				 					JtsIsrvr.NGOCloseConnection ( );
				 				CPISGeneral.CloseReplicationLog_MT( repLogFile );
			    				throw new JPISException (ISExcep.m_nError,"ReplicateVolume_MT->SQLDeleteCreateVolBlock Fatal Error :"+JTSExcep.errorMsg+" ["+ISExcep.m_strMsg+"]" );	    					
         					}  
                			
							if ( JtsCloseConFlag ) 
				    		JtsIsrvr.NGOCloseConnection ( );
							
                			CPISGeneral.CloseReplicationLog_MT( repLogFile );
                			throw ISExcep;  // throw actual exception			
                		} 
                	} // end if for new block created.
                	
    			JPDBInteger arrDocIndex[] = new JPDBInteger[vDocIndex.size()];
    			vDocIndex.copyInto(arrDocIndex);
    		
	    		try
				{
	     			hRemoteSMS = new CSMSRqstr();
	     			if(!tempstr_remoteip.equalsIgnoreCase("") && !tempstr_remoteport.equalsIgnoreCase("") && !remote_BError )
	        		{
	        			CPISGeneral.ErrorLog(6,0,"RegisterConnection" ,"Connecting to SMS using IP:"+tempstr_remoteip+": Port :"+remote_port+":");	
						CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS,tempstr_remoteip,remote_port,RepLogFlag,repLogFile );
					}
		 			else
					{
		 				CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS,oRepSiteAdd.value.trim(),oRepPortId.value,RepLogFlag,repLogFile);
		 			}
				}catch(JPISException e)
				{
	       			CPISGeneral.ErrorLog_MT(1, e.m_nError,"ReplicateVolume_MT/ISConnectToRemoteSMS_MT",e.m_strMsg,RepLogFlag, repLogFile,e);
		       		if ( JtsCloseConFlag )
		       			JtsIsrvr.NGOCloseConnection ( );
		       		CPISGeneral.ReplicationLog_MT("Error in connecting to SMS. "+e.m_strMsg,repLogFile);
					CPISGeneral.CloseReplicationLog_MT( repLogFile );
		       		throw e;
		    	} 
		    	try		
		    	{
		    		hRemoteSMSSrc = new CSMSRqstr();
		    		if(!tempstr_homeip.equalsIgnoreCase("") && !tempstr_homeport.equalsIgnoreCase("") && !home_BError )
					{
						CPISGeneral.ErrorLog(6,0,"RegisterConnection" ,"Connecting to SMS using IP:"+tempstr_homeip+": Port :"+home_port+":");	
						CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMSSrc,tempstr_homeip,home_port,RepLogFlag,repLogFile);
					}
					else
					{
		    			CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMSSrc,lHomeSiteAdd.trim(),Short.parseShort(lHomePortId.trim()),RepLogFlag,repLogFile);
		    		}
		    	}
	    	 	catch(JPISException e)
				{
	       			CPISGeneral.ErrorLog_MT(1, e.m_nError,"ReplicateVolume_MT/ISConnectToRemoteSMS_MT",e.m_strMsg,RepLogFlag, repLogFile, e);
		       		if ( JtsCloseConFlag ) 
		       			JtsIsrvr.NGOCloseConnection ( );
		       		CPISGeneral.ReplicationLog_MT("Error in connecting to SMS. "+e.m_strMsg,repLogFile);
		       		CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,RepLogFlag,repLogFile);
		       		CPISGeneral.CloseReplicationLog_MT( repLogFile );
		       		throw e;
		    	}	
					
					    for ( int i = 0; ( i < vDocIndex.size() ); i++ )
	             		{
	        				JPISIsIndex oIsIndex = new JPISIsIndex();
	        				oSiteName = new JPDBString();
	        				oIsIndex.m_sVolumeId = VolumeId;
	        				oIsIndex.m_nDocIndex = arrDocIndex[i].value;
	        				// Call Replicate Document
	        				try
	        				{	
	        					CPISDocumentTxn.ReplicateDocument_MT(hRemoteSMSSrc,null,(short)0,null,(short)0,JtsIsrvr, hRemoteSMS,null,(short)0,cabinetName,oIsIndex,ReplicaSite,UserId,RepLogFlag,repLogFile, oSiteName,LockBy,ProcId);
	        					CPISGeneral.ReplicationLog_MT("Document Index: "+oIsIndex.m_nDocIndex+" Replicated successfully.",repLogFile);
	        					DocumentsReplicated++;
	        				}
	        				catch( JPISException Excep )
	        				{
	        					CPISGeneral.ErrorLog_MT(3, Excep.m_nError, "ReplicateVolume_MT/ReplicateDocument_MT",Excep.m_strMsg,RepLogFlag, repLogFile,Excep);
	        					DocumentsFailed++;
	        					CPISGeneral.ReplicationLog_MT("Error in Replicating document Index: "+oIsIndex.m_nDocIndex+". ["+ Excep.m_strMsg+" ]",repLogFile);
					CPISGeneral.ReplicationLog_MT(" ",repLogFile);
	        				}
	        			}        			
	        		
			     CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,RepLogFlag,repLogFile);
			     CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMSSrc,RepLogFlag,repLogFile);
			     	   					     	   			
				CPISGeneral.ReplicationLog_MT("VolBlock "+VolBlockInfo.m_nId+" replication complete.",repLogFile);
				 CPISGeneral.ReplicationLog_MT("Number of Documents Replicated in this Volume Block :"+DocumentsReplicated,repLogFile);
		    	  CPISGeneral.ReplicationLog_MT("Number of Documents Failed in this Volume Block :"+DocumentsFailed,repLogFile);
			   	CPISGeneral.ReplicationLog_MT(" ",repLogFile);
		    	  CPISGeneral.ReplicationLog_MT(" ",repLogFile);
		    	
		    	  TotalDocumentsReplicated = TotalDocumentsReplicated + DocumentsReplicated;
		    	  TotalDocumentsFailed = TotalDocumentsFailed + DocumentsFailed;
           		  DocumentsReplicated = 0;															
           		  DocumentsFailed = 0;
           		 	
           	} // end for  Loop
           	
           	if ( RepLogFlag )
			{
				GregorianCalendar rightNow = new GregorianCalendar();
		     	SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a" );
		     	String dateString = fmt.format( rightNow.getTime() );
				CPISGeneral.ReplicationLog_MT("Replication completed at "+dateString,repLogFile);
				CPISGeneral.ReplicationLog_MT("Total Number of Documents Replicated in this Replication activity :"+TotalDocumentsReplicated,repLogFile);
		    	CPISGeneral.ReplicationLog_MT("Total Number of Documents Failed in this Replication activity :"+TotalDocumentsFailed,repLogFile);
				CPISGeneral.ReplicationLog_MT("******************************************************************************************",repLogFile);
		     	CPISGeneral.ReplicationLog_MT("",repLogFile);
		     	CPISGeneral.ReplicationLog_MT("",repLogFile);
				CPISGeneral.CloseReplicationLog_MT( repLogFile );
				RepLogFlag = false;
			}
			
	    	  if(TotalDocumentsFailed > 0 )
	          {
	    		  throw new JPISException (-6000,"Not all Documnts Replicated. Please check Jerr.log for more details."); 
	          }
	    	  if ( JtsCloseConFlag )
	    		  JtsIsrvr.NGOCloseConnection ( );
	    	  return;
		}// catch for Outer Exception 
		catch( Exception e )
		{
        	int JtsCode = -1000 ;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ReplicateVolume_MT/Exception",e.getMessage ( ),false, null, e);
			message = "ReplicateVolume_MT/Exception : " + e.getMessage ( );
			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection ( );
			throw new JPISException ( JtsCode, message );
		}
		catch( Error er )
		{
        	int JtsCode = -1000 ;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ReplicateVolume_MT/Error",er.getMessage ( ),false,null, er);
			message = "ReplicateVolume_MT/Error : " + er.getMessage ( );
			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection ( );
			throw new JPISException ( JtsCode, message );
		}
	} // end Method

}
