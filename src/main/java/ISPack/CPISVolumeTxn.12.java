package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISIdPath;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import java.util.Enumeration;
import java.util.Vector;

public class CPISVolumeTxn implements JPISErrors, JPISConstants
{

	public static void ChangeReplicateType_MT( JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, char NewReplicateType )
				throws JPISException
	{
		JtsImgSrvr					JtsIsrvr		= null;
		boolean						JtsCloseConFlag		= false;
		String						message			= null;
		CSMSRqstr					handleToSMS		= null;
		String 						ISEncoding 	 	 	= CImageServer.ISEncoding;


		try 
		{  
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "ChangeReplicateType_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null );
				message = "ChangeReplicateType_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server."; 
				throw new JPISException( -6001, message );
			}

			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "ChangeReplicateType_MT", "Invalid PortId specified for Transaction Server.", false, null );
				message = "ChangeReplicateType_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if( cabinetName == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "ChangeReplicateType_MT", "Invalid cabinet name specified.", false, null );
				message = "ChangeReplicateType_MT : Invalid Cabinet Name : "+cabinetName+" specified."; 
				throw new JPISException( -6001, message );
			}
			if( VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "ChangeReplicateType_MT", "Invalid VolumeId specified.", false, null );
				message = "ChangeReplicateType_MT : Invalid VolumeId : "+VolumeId+" specified."; 
				throw new JPISException( -6001, message );
			}
			if( NewReplicateType != 'A' && NewReplicateType != 'L' )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "ChangeReplicateType_MT", "Invalid ReplicateType specified.", false, null );
				message = "ChangeReplicateType_MT : Invalid ReplicateType : "+NewReplicateType+" specified."; 
				throw new JPISException( -6001, message );
			}

			if( CImageServer.IsJNDI )
			{
				try {
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,
					     CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag		= true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "ChangeReplicateType_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "ChangeReplicateType_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else if( JtsCon == null )
			{
				try {
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer( JtsAddress, PortId, 0 );
					JtsCloseConFlag		= true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "ChangeReplicateType_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "ChangeReplicateType_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else 
				JtsIsrvr = new JtsImgSrvr( JtsCon,ISEncoding );

			JPDBInteger 	oSQLStat 		= new JPDBInteger();
			JPDBShort	HomeSite		= new JPDBShort();
			JPDBChar	ReplicateType		= new JPDBChar(); 
			JPDBString	HomeSiteAdd		= new JPDBString();
			JPDBShort	HomePort		= new JPDBShort();
			JPDBString	CurrVolBlockPath	= new JPDBString();
			JPDBInteger	CurrVolBlock		= new JPDBInteger();
			JPDBShort	oSMSType		= new JPDBShort();

			try	
			{
				JtsIsrvr.NGOISChangeReplicateType(	
										cabinetName,
										VolumeId,
										NewReplicateType,
				 							CurrVolBlock,
				 							CurrVolBlockPath,
				 							ReplicateType,
				 							HomeSite,
				 							HomeSiteAdd,
				 							HomePort,
				 							oSQLStat,
											oSMSType );
				if( oSQLStat.value	!=	0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "ChangeReplicateType_MT/NGOISChangeReplicateType", oSQLStat.errorMsg, false, null );
					message = "ChangeReplicateType_MT/NGOISChangeReplicateType: "+oSQLStat.errorMsg;
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection( );
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode =  Excep.getErrorCode();
				message = "ChangeReplicateType_MT/NGOISChangeReplicateType: "+Excep.errorMsg;
 				CPISGeneral.ErrorLog_MT( 5, JtsCode, "ChangeReplicateType_MT/NGOISChangeReplicateType", message, false, null, Excep );
				if( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection( );
				throw new JPISException( JtsCode, message );
			}
			
			String		Version		= "4.0";
			if( oSMSType.value == (short)1 )
			{
				try
				{
					handleToSMS = new CSMSRqstr( );
					CPISIOInterface.ISConnectToRemoteSMS_MT( handleToSMS, HomeSiteAdd.value, HomePort.value, false, null );
				}
				catch( JPISException e )
				{
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection( );
					throw e;
				}
			}
			try	
			{

				CPISIOInterface.ISChangeReplicateType_MT(	VolumeId,
				                                                	CurrVolBlock.value,
				                                                	HomeSite.value,
				                                                	CurrVolBlockPath.value,
				                                                	HomeSiteAdd.value,
				                                                	HomePort.value,
										      	NewReplicateType,
										      	handleToSMS,
															Version,
																cabinetName, oSMSType.value, JtsIsrvr );
			}
			catch( JPISException ISExcep )
			{
				// IO failed: restore the previous replicate type
				try
				{
				    JtsIsrvr.NGOISChangeReplicateType( cabinetName, VolumeId, ReplicateType.value, CurrVolBlock, CurrVolBlockPath, ReplicateType, HomeSite, HomeSiteAdd, HomePort,
				 																				oSQLStat );
				    if( oSQLStat.value	!=	0 )
					{
						CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "ChangeReplicateType_MT-> SQLChangeReplicateType failed after IO->Again change the VolBlockSize/NGOISChangeReplicateType", oSQLStat.errorMsg, false, null );
						message = "ChangeReplicateType_MT-> SQLChangeReplicateType failed after IO->Again change the VolBlockSize/NGOISChangeReplicateType: "+oSQLStat.errorMsg;
						if( JtsCloseConFlag == true )
						{
							JtsIsrvr.NGOCloseConnection( );
						}
						if( handleToSMS != null ) 
						{
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );
						}
						throw new JPISException( oSQLStat.value, message );
					}
				}
				catch(JtsException Excep)
				{
					int JtsCode =  Excep.getErrorCode();
					message = "ChangeReplicateType_MT/NGOISChangeReplicateType : "+Excep.errorMsg;
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "ChangeReplicateType_MT-> SQLChangeReplicateType status after IO->Again change the VolumeName to the old one/NGOISChangeReplicateType ", message, false, null, Excep );
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection( );
					if( handleToSMS != null ) 
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );

					throw new JPISException( JtsCode, message );
				}
				if( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection( );
				if( handleToSMS != null ) 
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );

				throw ISExcep;
			}
			
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
			if( handleToSMS != null ) 
			{
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );
			}
			
		}
		catch ( Exception e )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "ChangeReplicateType_MT/Exception", e.getMessage(), false, null, e );
			message = "ChangeReplicateType_MT/Exception : "+e.getMessage();
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
			throw new JPISException( JtsCode, message );
		}
		catch ( Error er )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "ChangeReplicateType_MT/Error", er.getMessage(), false, null, er );
			message = "ChangeReplicateType_MT/Error : "+er.getMessage();
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
			throw new JPISException( JtsCode, message );
		}
	}

	public static void 
			DeleteVolumeReplica_MT( JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, short ReplicaSite )
				throws JPISException
	{
		int 								i			= 0;
		JtsImgSrvr							JtsIsrvr  	= null;
		boolean								JtsCloseConFlag	= false;
		String								message			= null;
		String 								ISEncoding		= CImageServer.ISEncoding;


		try 
		{  
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "DeleteVolumeReplica_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null );
				message = "DeleteVolumeReplica_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server."; 
				throw new JPISException( -6001, message );
			}

			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "DeleteVolumeReplica_MT", "Invalid PortId specified for Transaction Server.", false, null );
				message = "DeleteVolumeReplica_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if( cabinetName == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "DeleteVolumeReplica_MT", "Invalid cabinet name specified.", false, null );
				message = "DeleteVolumeReplica_MT : Invalid Cabinet Name : "+cabinetName+" specified."; 
				throw new JPISException( -6001, message );
			}
			if( VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "DeleteVolumeReplica_MT", "Invalid VolumeId specified.", false, null );
				message = "DeleteVolumeReplica_MT : Invalid VolumeId : "+VolumeId+" specified."; 
				throw new JPISException( -6001, message );
			}
			if( ReplicaSite <= 0 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "DeleteVolumeReplica_MT", "Invalid ReplicaSite specified.", false, null );
				message = "DeleteVolumeReplica_MT : Invalid ReplicaSite: "+ReplicaSite+" specified."; 
				throw new JPISException( -6001, message );
			}

			if( CImageServer.IsJNDI )
			{
				try {
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,
					     CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag		= true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "DeleteVolumeReplica_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "DeleteVolumeReplica_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else if( JtsCon == null )  
			{
				try 
				{
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer( JtsAddress, PortId, 0 );
					JtsCloseConFlag		= true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "DeleteVolumeReplica_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "DeleteVolumeReplica_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else
				JtsIsrvr = new JtsImgSrvr( JtsCon,ISEncoding );

			JPDBInteger 	oSQLStat 		= new JPDBInteger();
			JPDBInteger	oNoOfBlocks		= new JPDBInteger();
			Vector		vVolBlkList		= new Vector();	
			JPDBISIdPath	oISIdPath		= new JPDBISIdPath();
			JPDBShort	oPortId		= new JPDBShort();
			JPDBString	oRemoteSiteAdd		= new JPDBString();
			
			try	
			{
				JtsIsrvr.NGOISGetDeleteVolumeReplicaInfo(	
										cabinetName,
				 						VolumeId,
										ReplicaSite,
				 						oNoOfBlocks,
				 						oRemoteSiteAdd,
				 						oPortId,
				 						oSQLStat,
										vVolBlkList );
				if( oSQLStat.value	!=	0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo", oSQLStat.errorMsg, false, null );
					message = "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo: "+oSQLStat.errorMsg;
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection( );
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode =  Excep.getErrorCode();
				message = "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo: "+Excep.errorMsg;
 				CPISGeneral.ErrorLog_MT( 5, JtsCode, "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo", message, false, null, Excep );
				if( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection( );
				throw new JPISException( JtsCode, message );
			}
			if( oNoOfBlocks.value != vVolBlkList.size() )
			{
				message = "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo: Invalid Vector returned by Transaction Server";
 				CPISGeneral.ErrorLog_MT( 5, -6002	, "DeleteVolumeReplica_MT/NGOISGetDeleteVolumeReplicaInfo", message, false, null );
				if( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection( );
				throw new JPISException( -6002, message );
			}

			Enumeration	BlkList		= vVolBlkList.elements();
			JPDBString	Version 	= new JPDBString();
			JPDBShort	OldVolumeId 	= new JPDBShort();
			JPDBShort	DiskId 		= new JPDBShort();
			
			for( i=0; i<oNoOfBlocks.value; i++ )
			{
				oISIdPath 	= (JPDBISIdPath)BlkList.nextElement();
				oSQLStat 	= new JPDBInteger();
		
				try
				{
					JtsIsrvr.NGOISDeleteVolBlock( cabinetName, VolumeId, ReplicaSite, oISIdPath.m_nId, Version, DiskId, OldVolumeId, oSQLStat ) ;
					if( oSQLStat.value != 0 )
					{
						CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "DeleteVolumeReplica_MT/NGOISDeleteVolBlock", oSQLStat.errorMsg, false, null );
						message = "DeleteVolumeReplica_MT/NGOISDeleteVolBlock: "+oSQLStat.errorMsg;
						if( JtsCloseConFlag == true )
							JtsIsrvr.NGOCloseConnection( );
						throw new JPISException( oSQLStat.value, message );
					}
				}
				catch(JtsException Excep)
				{
					int JtsCode =  Excep.getErrorCode();
					message = "DeleteVolumeReplica_MT/NGOISDeleteVolBlock : "+Excep.errorMsg;
 					CPISGeneral.ErrorLog_MT( 5, JtsCode, "DeleteVolumeReplica_MT/NGOISDeleteVolBlock", message, false, null, Excep );
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection( );
					throw new JPISException( JtsCode, message );
				}
				try
				{
					CPISIOInterface.ISDeleteRemoteVolBlock_MT( VolumeId,
                                				ReplicaSite,
                                				oRemoteSiteAdd.value,
                                				oPortId.value,
                                				oISIdPath.m_strPath,
                                				oISIdPath.m_nId,
                                				OldVolumeId.value,
												DiskId.value,
                       	        Version.value );
				}
				catch( JPISException ISExcep )
				{
					CPISGeneral.ErrorLog_MT( 1, ISExcep.m_nError, "DeleteVolumeReplica_MT", "ISDeleteRemoteVolBlock failed for VolBlockId = "+oISIdPath.m_nId+" "+ISExcep.m_strMsg, false, null, ISExcep );
				}
			}
			if( i != oNoOfBlocks.value )
			{
				CPISGeneral.ErrorLog_MT( 3, -6006, "DeleteVolumeReplica_MT", "Volume Replica not deleted completely", false, null );
				message = "DeleteVolumeReplica_MT: Volume Replica not deleted completely"; 
				if( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection( );
				throw new JPISException( -6006, message );
			}
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
		}
		catch ( Exception e )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "DeleteVolumeReplica_MT/Exception", e.getMessage(), false, null, e );
			message = "DeleteVolumeReplica_MT/Exception : "+e.getMessage();
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
			throw new JPISException( JtsCode, message );
		}
		catch ( Error er )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "DeleteVolumeReplica_MT/Error", er.getMessage(), false, null, er );
			message = "DeleteVolumeReplica_MT/Error : "+er.getMessage();
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection( );
			throw new JPISException( JtsCode, message );
		}
	}

}
