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

public class CPISVolumeTxn implements JPISErrors, JPISConstants
{
    /**
     * Replicates one volume block to a replica site: validates the inputs,
     * connects to the transaction server and to the SMS of the replica and
     * home sites, replicates every document of the block and writes progress
     * to the replication log.
     */
    public static void ReplicateVolumeBlock_MT( JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, short ReplicaSite, int VolBlockId, int UserId, JPDBInteger LockBy, JPDBShort ProcId ) throws JPISException
	{
	        CSMSRqstr                   hRemoteSMS = null;
            CSMSRqstr                   hRemoteSMSSrc = null;
            RandomAccessFile            RepLogFile = null;
            Vector                      SitesListDet = null;
            Vector                      vDocIndex = new Vector();
            JPDBShort                   CreateVolBlock = new JPDBShort();
            JtsImgSrvr                  JtsIsrvr = null;;
            boolean                     JtsConOpened = false;
            boolean                     ReplicationLog = false;
            String                      message = null;
            String                      encoding = CImageServer.ISEncoding;
            String                      sToVolHomeSite = null;
            String                      tempstr_JHomeSitePort = null;
            int                         SumDocumentsReplicated = 0;
            int                         SumDocumentsNotReplicated = 0;
            boolean home_BError = false;
            short	home_port = 0;
            String tempstr_homeip = "";
            String tempstr_homeport = "";

            boolean remote_BError = false;
            short	remote_port = 0;
            String tempstr_remoteip = "";
            String tempstr_remoteport = "";

		try  
        {
		/*************************************
		****  Start of Sanity Checks
		**************************************/
        
        if( (JtsCon == null) && (JtsAddress == null) )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
			throw new JPISException(-6001,message);
        }

		if( (PortId < 0) || (PortId > 65535) )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid PortId specified for Transaction Server.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
			throw new JPISException(-6001,message);
        }


		if( cabinetName == null )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid cabinet name specified.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT : Invalid Cabinet Name : "+cabinetName + " specified.";
			throw new JPISException(-6001,message);
        }

		if( VolumeId <= 0 )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid VolumeId specified.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT : Invalid VolumeId : "+VolumeId+" specified.";
			throw new JPISException(-6001,message);
        }

		if( ReplicaSite <= 0 )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid ReplicaSite specified.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT : Invalid ReplicaSite : "+ReplicaSite + " specified.";
			throw new JPISException(-6001,message);
        }

		if( VolBlockId < 0 )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid Volume BlockId specified.", ReplicationLog, RepLogFile);
			message = "ReplicateVolumeBlock_MT : Invalid Volume BlockId : "+ VolBlockId + " specified.";
			throw new JPISException(-6001,message);
        }

		if( LockBy == null )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid Output Parameter For LockBy:NULL specified.", ReplicationLog, RepLogFile);
			message = "Invalid Output Parameter For LockBy : "+ LockBy + " specified.";
			throw new JPISException(-6001,message);
        }

        if( ProcId == null )
        {
			CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateVolumeBlock_MT","Invalid Output Parameter For ProcId:NULL specified.", ReplicationLog, RepLogFile);
			message = "Invalid Output Parameter For ProcId: "+ ProcId + " specified.";
			throw new JPISException(-6001,message);
        }

		/*************************************
		****  End of Sanity Checks
		**************************************/

		/*************************************
		****  Start of Socket initialization
		**************************************/
        	//If jndi enabled then
			if(CImageServer.IsJNDI)
			{
                        	try
				{
                                	JtsIsrvr = new JtsImgSrvr(encoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,
					CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);

					JtsConOpened = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

					CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolumeBlock_MT/NGOConnectToServer",JtsExcep.errorMsg, ReplicationLog, RepLogFile, JtsExcep);
					message = "ReplicateVolumeBlock_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
            {
                            if( JtsCon == null )
                            {
                                try
                                {
                                        JtsIsrvr = new JtsImgSrvr(encoding);
                                        JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
                                        JtsConOpened = true;
                                }
                                catch(JtsException JtsExcep)
                                {
                                        JtsIsrvr = null;
                                        int JtsCode = JtsExcep.getErrorCode();

                                        CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolumeBlock_MT/NGOConnectToServer",JtsExcep.errorMsg, ReplicationLog, RepLogFile, JtsExcep);
                                        message = "ReplicateVolumeBlock_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
                                        throw new JPISException(JtsCode,message);
                                }

                            }
                            else
                            {
                                JtsIsrvr = new JtsImgSrvr(JtsCon,encoding);
                            }
            }

            JPDBInteger         oSQLStat = new JPDBInteger();
            JPDBString        	oVolumeName = new JPDBString();
			JPDBShort			oVolBlockSize = new JPDBShort();
			JPDBChar			oReplicateType = new JPDBChar();
			JPDBInteger			oNewVolBlockId = new JPDBInteger();
			JPDBInteger			oDocsReplicated = new JPDBInteger();
			JPDBInteger			oNoOfDocsToReplicate = new JPDBInteger();
			JPDBString			oReplicatePath = new JPDBString();
			JPDBString			oRepSiteAdd = new JPDBString();
			JPDBShort			oRepPortId = new JPDBShort();
			JPDBShort			oHomeSite = new JPDBShort();
			JPDBString			oSiteName = new JPDBString();
			JPDBString			sSiteName = new JPDBString();
			JPDBInteger			nSiteFlags = new JPDBInteger();
			JPDBInteger			NoOfSitesFnd = new JPDBInteger();

		/*************************************
		****  End of Socket initialization
		**************************************/

            try
            {
            	String RepLog = CImageServer.RepLog;
				if( RepLog.length() > 0 )
				{
                	RepLogFile = new RandomAccessFile (RepLog, "rw");
					ReplicationLog = true;
				}
			}
			catch(FileNotFoundException excep)
			{
				String jMess = excep.getMessage();
				CPISGeneral.ErrorLog_MT(4,-6012,"ReplicateVolumeBlock_MT/Replication Log Initialization",jMess, ReplicationLog, RepLogFile, excep);
			}
			catch(SecurityException excep)
			{
				String jMess = excep.getMessage();
				CPISGeneral.ErrorLog_MT(4,-6012,"ReplicateVolumeBlock_MT/Replication Log Initialization",jMess, ReplicationLog, RepLogFile, excep);
			}

			/*************************************
			****  Start of Assignment of Replicate Volume
			**************************************/

		JPDBFragment VolBlockInfo = new JPDBFragment();
		String Version = "4.0";
		VolBlockInfo.m_nId = VolBlockId;

		try
		{
			JtsIsrvr.NGOISReplicateVolBlock( cabinetName, VolumeId, VolBlockInfo.m_nId, ReplicaSite, UserId, (short) 1, oVolumeName, oVolBlockSize, oReplicateType, oNewVolBlockId, oDocsReplicated, oNoOfDocsToReplicate, oReplicatePath, oRepSiteAdd, oRepPortId, oHomeSite, oSQLStat, vDocIndex, LockBy, ProcId, CreateVolBlock);

			if( oSQLStat.value != 0 )
            {
				if( JtsConOpened )
				{
					JtsIsrvr.NGOCloseConnection();
				}

				CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "ReplicateVolumeBlock_MT/NGOISReplicateVolBlock",oSQLStat.errorMsg, ReplicationLog, RepLogFile);
				message = "ReplicateVolumeBlock_MT/NGOISReplicateVolBlock: "+ oSQLStat.errorMsg;
				CPISGeneral.CloseReplicationLog_MT( RepLogFile );
				throw new JPISException(oSQLStat.value,message);
            }
        }
		catch(JtsException Excep)
		{
	        int JtsCode;

			if( JtsConOpened )
			{
				JtsIsrvr.NGOCloseConnection();
			}

			JtsCode = Excep.getErrorCode();
			message = "ReplicateVolumeBlock_MT/NGOISReplicateVolBlock: "+ Excep.errorMsg;
			CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolumeBlock_MT/NGOISReplicateVolBlock",message, ReplicationLog, RepLogFile, Excep);
			CPISGeneral.CloseReplicationLog_MT( RepLogFile );
			throw new JPISException(JtsCode,message);
		}

		if(oNoOfDocsToReplicate.value != vDocIndex.size())
        {
			message = "ReplicateVolumeBlock_MT/NGOISReplicateVolBlock: Invalid Vector returned by Transaction Server";
			CPISGeneral.ErrorLog_MT(5,-6002,"ReplicateVolumeBlock_MT/NGOISReplicateVolBlock",message, ReplicationLog, RepLogFile);
			if( CreateVolBlock.value == 1 )
			{
				try
				{
					JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName, VolumeId, ReplicaSite, 0, oSQLStat);
					if( oSQLStat.value != 0 )
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "ReplicateVolumeBlock_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed", oSQLStat.errorMsg, ReplicationLog, RepLogFile);

						if(JtsConOpened == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						CPISGeneral.CloseReplicationLog_MT( RepLogFile );
						throw new JPISException(-6002,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat.errorMsg+" ["+"Invalid Vector returned by Transaction Server"+"]");
					}
				}
				catch(JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error", Excep.errorMsg, ReplicationLog, RepLogFile, Excep);

					if(JtsConOpened == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.CloseReplicationLog_MT( RepLogFile );
					throw new JPISException(-6002,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+Excep.errorMsg+" ["+"Invalid Vector returned by Transaction Server"+"]");
				}
			}

			if( JtsConOpened )
			{
				JtsIsrvr.NGOCloseConnection();
			}
			CPISGeneral.CloseReplicationLog_MT( RepLogFile );
			throw new JPISException(-6002,message);
		}

		SitesListDet = new Vector();
		String RepSiteAddress = null;
		try
		{
			JtsIsrvr.NGOISGetSitesList( cabinetName, NoOfSitesFnd, oSQLStat, SitesListDet, 1 );
			if( oSQLStat.value != 0 )
            {
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolumeBlock_MT/NGOISGetSitesList",oSQLStat.errorMsg,ReplicationLog, RepLogFile);
				
				message = "ReplicateVolumeBlock_MT/NGOISGetSitesList: "+ oSQLStat.errorMsg;
				if( CreateVolBlock.value == 1 )
				{
					try
					{
						JPDBInteger oSQLStat1 = new JPDBInteger();
						JtsIsrvr.NGOISDeleteCreatedVolBlock( cabinetName, VolumeId, ReplicaSite, 0, oSQLStat1 );
						if( oSQLStat1.value != 0 )
						{
							CPISGeneral.ErrorLog_MT(2,oSQLStat1.value,"ReplicateVolumeBlock_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed", oSQLStat1.errorMsg,ReplicationLog, RepLogFile);
							if(JtsConOpened == true)
							{
								JtsIsrvr.NGOCloseConnection();
							}
							CPISGeneral.CloseReplicationLog_MT( RepLogFile );
							throw new JPISException(oSQLStat.value,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat1.errorMsg+" ["+oSQLStat.errorMsg+"]");
						}
					}
					catch(JtsException Excep)
					{
						int JtsCode = Excep.getErrorCode();
						CPISGeneral.ErrorLog_MT( 5, JtsCode, "ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error", Excep.errorMsg , ReplicationLog, RepLogFile, Excep);
						if(JtsConOpened == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						CPISGeneral.CloseReplicationLog_MT( RepLogFile );
						throw new JPISException(oSQLStat.value,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+Excep.errorMsg+" ["+oSQLStat.value+"]");
					}
				}

				if(JtsConOpened == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				CPISGeneral.CloseReplicationLog_MT( RepLogFile );
				throw new JPISException(oSQLStat.value,message);
            }
			int count = 0;

			JPDBISAddress SitesInfo = null;
			while(count < NoOfSitesFnd.value)
			{
				SitesInfo = (JPDBISAddress)SitesListDet.elementAt(count);
				if(SitesInfo.m_nId == ReplicaSite)
				{
					RepSiteAddress = new String(SitesInfo.m_strAddress);
				}
				if(SitesInfo.m_nId == (int)oHomeSite.value)
				{
					sToVolHomeSite = new String(SitesInfo.m_strAddress);
					tempstr_JHomeSitePort = new String(SitesInfo.m_strPort);
				}
				count++;
			}
		}
		catch(JtsException Excep)
		{
	        int JtsCode;

			JtsCode = Excep.getErrorCode();
			message = "ReplicateVolumeBlock_MT/NGOISGetSitesList: "+ Excep.errorMsg;
			CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolumeBlock_MT/NGOISGetSitesList",message, ReplicationLog, RepLogFile, Excep);
			if( CreateVolBlock.value == 1 )
            {
				try
				{
					JtsIsrvr.NGOISDeleteCreatedVolBlock( cabinetName, VolumeId, ReplicaSite, 0, oSQLStat );
					if( oSQLStat.value != 0 )
					{
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolumeBlock_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed", oSQLStat.errorMsg,ReplicationLog, RepLogFile);
						if(JtsConOpened == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						CPISGeneral.CloseReplicationLog_MT( RepLogFile );
						throw new JPISException(JtsCode,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat.errorMsg+" ["+Excep.errorMsg+"]");
					}
				}
				catch(JtsException ISExcep)
				{
					int JtsCode1 = ISExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode1,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error",ISExcep.errorMsg,ReplicationLog, RepLogFile, ISExcep);
					if(JtsConOpened == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.CloseReplicationLog_MT( RepLogFile );
					throw new JPISException(JtsCode,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+ISExcep.errorMsg+" ["+Excep.errorMsg+"]");
				}
			}
            if(JtsConOpened == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			CPISGeneral.CloseReplicationLog_MT( RepLogFile );
			throw new JPISException(JtsCode,message);
		}

        if(ReplicationLog)
        {
			GregorianCalendar rightNow = new GregorianCalendar();
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a");
			String dateString = fmt.format(rightNow.getTime());

			CPISGeneral.ReplicationLog_MT(" ",RepLogFile);
			CPISGeneral.ReplicationLog_MT(" ",RepLogFile);
			CPISGeneral.ReplicationLog_MT("Replication started on Cabinet: "+cabinetName+" at "+dateString+" for Volume "+VolumeId+" on Site "+ReplicaSite+" ("+RepSiteAddress+")" , RepLogFile);
			CPISGeneral.ReplicationLog_MT("Volume's Home Site is " + sToVolHomeSite,RepLogFile);
			CPISGeneral.ReplicationLog_MT(" ",RepLogFile);
			CPISGeneral.ReplicationLog_MT(" ",RepLogFile);
			CPISGeneral.ReplicationLog_MT("VolBlock "+VolBlockInfo.m_nId+" replication started to Label: "+oReplicatePath.value,RepLogFile);
			CPISGeneral.ReplicationLog_MT("No of documents to be replicated in this Volume Block: "+oNoOfDocsToReplicate.value,RepLogFile);
        }

        // The SMS address and port of the replica and home sites are read from the ini first;
        // when the ini has no usable entry, the values returned by the server are used instead.
        tempstr_remoteip = CImageServer.readIniForSMS("SMSIp",ReplicaSite,cabinetName);
        tempstr_remoteport = CImageServer.readIniForSMS("SMSPort",ReplicaSite,cabinetName);
        tempstr_homeip = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
        tempstr_homeport = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);

        try
        {
            remote_port = Short.parseShort(tempstr_remoteport);
        }
        catch(NumberFormatException fmtExcep)
        {
            remote_BError = true;
        }
        try
        {
            home_port = Short.parseShort(tempstr_homeport);
        }
        catch(NumberFormatException fmtExcep)
        {
            home_BError = true;
        }

		if( CreateVolBlock.value == 1 )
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
				if(!tempstr_remoteip.equalsIgnoreCase("") && !tempstr_remoteport.equalsIgnoreCase("") && !remote_BError) 
				{
					CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr_remoteip+": Port :"+ remote_port+":");
                    CPISIOInterface.ISCreateRemoteVolBlock_MT( VolumeId, ReplicaSite, oRepBlockRecInfo, tempstr_remoteip, remote_port , oNewVolBlockId.value, Version, ReplicationLog, RepLogFile );
				}
				else
				{
//                Connecting using the IP and port returned by the server
                    CPISIOInterface.ISCreateRemoteVolBlock_MT( VolumeId, ReplicaSite, oRepBlockRecInfo, oRepSiteAdd.value, oRepPortId.value, oNewVolBlockId.value, Version, ReplicationLog, RepLogFile );
				}
			}
			catch(JPISException ISExcep)
			{
            CPISGeneral.ErrorLog_MT(1,ISExcep.m_nError,"ReplicateVolumeBlock_MT/ISCreateRemoteVolBlock_MT",ISExcep.m_strMsg, ReplicationLog, RepLogFile, ISExcep);
            CPISGeneral.ReplicationLog_MT( "Error in Creating Volume Block. " + ISExcep.m_strMsg, RepLogFile );
				try
				{
					JtsIsrvr.NGOISDeleteCreatedVolBlock( cabinetName, VolumeId, ReplicaSite, 0, oSQLStat );
					if( oSQLStat.value != 0 )
					{
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateVolumeBlock_MT -> Fatal Error : SQLDeleteCreatedVolBlock failed", oSQLStat.errorMsg,ReplicationLog, RepLogFile);
						if(JtsConOpened == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						CPISGeneral.CloseReplicationLog_MT( RepLogFile );
						throw new JPISException(ISExcep.m_nError,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+oSQLStat.errorMsg+" ["+ISExcep.m_strMsg+"]");
					}
				}
				catch(JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error",Excep.errorMsg, ReplicationLog, RepLogFile, Excep);
					if(JtsConOpened == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.CloseReplicationLog_MT( RepLogFile );
					throw new JPISException(ISExcep.m_nError,"ReplicateVolumeBlock_MT->SQLDeleteCreateVolBlock Fatal Error :"+Excep.errorMsg+" ["+ISExcep.m_strMsg+"]");
				}
				if(JtsConOpened == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				CPISGeneral.CloseReplicationLog_MT( RepLogFile );
				throw ISExcep;
			}
		}

		JPDBInteger[] arrDocIndex = new JPDBInteger[ vDocIndex.size() ];
		vDocIndex.copyInto( arrDocIndex );
		// Connecting to Remote SMS
		try
		{
            hRemoteSMS = new CSMSRqstr();
            if(!tempstr_remoteip.equalsIgnoreCase("") && !tempstr_remoteport.equalsIgnoreCase("") && !remote_BError) 
            {
//              Connecting using the IP and port read from ini
                CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr_remoteip+": Port :"+ remote_port+":");
                CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMS, tempstr_remoteip, remote_port, ReplicationLog, RepLogFile );
            }
            else
            {
//              Connecting using the IP and port returned by the server
                CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMS, oRepSiteAdd.value.trim(), oRepPortId.value, ReplicationLog, RepLogFile );
            }
		}
		catch(JPISException e)
		{
				if(JtsConOpened == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
        CPISGeneral.ErrorLog_MT(1,e.m_nError,"ReplicateVolumeBlock_MT/ISConnectToRemoteSMS_MT",e.m_strMsg, ReplicationLog, RepLogFile, e);
        CPISGeneral.ReplicationLog_MT( "Error in Connecting to SMS. " + e.m_strMsg, RepLogFile );
        CPISGeneral.CloseReplicationLog_MT( RepLogFile );
			throw e;
		}
		try
		{
            hRemoteSMSSrc = new CSMSRqstr();

            if(!tempstr_homeip.equalsIgnoreCase("") && !tempstr_homeport.equalsIgnoreCase("") && !home_BError) 
            {
//              Connecting using the ip and port to home site which was read from ini
                CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr_homeip+": Port :"+ home_port+":");
                CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMSSrc, tempstr_homeip, home_port, ReplicationLog, RepLogFile );
            }
            else
            {
//              Connecting using the ip and port of the home site from the sites list
                CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMSSrc, sToVolHomeSite.trim(), Short.parseShort(tempstr_JHomeSitePort.trim()), ReplicationLog, RepLogFile );
            }
		}
		catch(JPISException e)
		{
      CPISGeneral.ErrorLog_MT(1,e.m_nError,"ReplicateVolumeBlock_MT/ISConnectToRemoteSMS_MT",e.m_strMsg, ReplicationLog, RepLogFile, e);
      CPISGeneral.ReplicationLog_MT( "Error in Connecting to SMS. " + e.m_strMsg, RepLogFile );

		if(JtsConOpened == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		CPISIOInterface.ISDisconnectFromRemoteSMS_MT( hRemoteSMS, ReplicationLog, RepLogFile );
        CPISGeneral.CloseReplicationLog_MT( RepLogFile );
			throw e;
		}

		// Document to Document Replication iterator.
		for(int i = 0; i < vDocIndex.size(); i++)
		{
			JPISIsIndex oIsIndex = new JPISIsIndex();
			oSiteName = new JPDBString();
			oIsIndex.m_sVolumeId = VolumeId;
			oIsIndex.m_nDocIndex = arrDocIndex[i].value;
			try
			{
                CPISDocumentTxn.ReplicateDocument_MT(hRemoteSMSSrc, null, (short) 0, null, (short) 0, JtsIsrvr , hRemoteSMS, null, (short) 0, cabinetName, oIsIndex, ReplicaSite, UserId, ReplicationLog, RepLogFile, oSiteName, LockBy, ProcId );
		
				CPISGeneral.ReplicationLog_MT( "Document Index: "+oIsIndex.m_nDocIndex+" Replicated successfully.",RepLogFile);

				SumDocumentsReplicated += 1;
			}
			catch(JPISException Excep)
			{
				CPISGeneral.ErrorLog_MT(3,Excep.m_nError,"ReplicateVolumeBlock_MT/ReplicateDocument_MT", Excep.m_strMsg, ReplicationLog, RepLogFile, Excep);
				
				SumDocumentsNotReplicated += 1;
				CPISGeneral.ReplicationLog_MT("Error in Replicating document Index: "+oIsIndex.m_nDocIndex+". ["+Excep.m_strMsg+"] ",RepLogFile);
				CPISGeneral.ReplicationLog_MT( " ", RepLogFile );
			}
		}/*** End of For Loop ***/
		CPISIOInterface.ISDisconnectFromRemoteSMS_MT( hRemoteSMS, ReplicationLog, RepLogFile );
		CPISIOInterface.ISDisconnectFromRemoteSMS_MT( hRemoteSMSSrc, ReplicationLog, RepLogFile );

		CPISGeneral.ReplicationLog_MT( "VolBlock "+VolBlockInfo.m_nId+" replication complete.", RepLogFile );
		CPISGeneral.ReplicationLog_MT( "Number of Documents Replicated in this Volume Block :" + SumDocumentsReplicated, RepLogFile );
		CPISGeneral.ReplicationLog_MT( "Number of Documents Failed in this Volume Block :" + SumDocumentsNotReplicated, RepLogFile );

		CPISGeneral.ReplicationLog_MT( " ", RepLogFile );
		CPISGeneral.ReplicationLog_MT( " ", RepLogFile );

		if( ReplicationLog )
		{
        		GregorianCalendar rightNow = new GregorianCalendar();
            		SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a");
			String dateString = fmt.format(rightNow.getTime());

			message = "Replication completed at "+dateString;
			CPISGeneral.ReplicationLog_MT( message, RepLogFile );
            		CPISGeneral.CloseReplicationLog_MT( RepLogFile );
            		ReplicationLog = false;
		}

		/*************************************
		****  End of assignment of Replicate Volume
		**************************************/

		if(JtsConOpened == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}

        if(SumDocumentsNotReplicated > 0)
        {
			message = "Not all Documnts Replicated. Please check Jerr.log for more details.";
           	throw new JPISException(-6000,message);
        }
	}
	catch(Exception e)
	{
		int JtsCode;

		JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ReplicateVolumeBlock_MT/Exception",e.getMessage(), false, null, e);
		message = "ReplicateVolumeBlock_MT/Exception : "+e.getMessage();
		if(JtsConOpened == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode,message);
	}
	catch(Error er)
	{
		int JtsCode;

		JtsCode = -1000;

		CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ReplicateVolumeBlock_MT/Error",er.getMessage(), false, null, er);

		message = "ReplicateVolumeBlock_MT/Error : "+er.getMessage();

		if(JtsConOpened == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode,message);
	}
	} /**** End of ReplicateVolumeBlock_MT *****/
	} // End of Class
