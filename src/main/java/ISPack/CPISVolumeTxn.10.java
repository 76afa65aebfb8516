package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.excp.JtsException;

public class CPISVolumeTxn
	implements JPISErrors, JPISConstants
{
	/**
	* This modules is used to intimate to JPIS about the creation of a 
	* replica for a particular volume.
	*/	
	public static void AddSiteForVolReplication_MT(JtsConnection JtsCon, String JtsAddress, 
		short PortId, String cabinetName, short VolumeId, short ReplicaSite, String ReplicaPath) 
		throws JPISException
	{
		JtsImgSrvr 		JtsIsrvr 		= null;
		boolean			JtsCloseConFlag = false;
		String			message 		= null;
		String 			ISEncoding 		= CImageServer.ISEncoding;
		
		try
		{
			// PASS 1 : Check the Incoming Parameters
			if (JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message="AddSiteForVolReplication_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			} 
			
			if ( PortId < 0 || PortId > 0xFFFF )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid PortId specified for Transaction Server.",false,null);
				message="AddSiteForVolReplication_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			
			if (cabinetName ==  null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid cabinet name specified.",false,null);
				message="AddSiteForVolReplication_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);	
			}
							
			if (VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid VolumeId specified.",false,null);
				message="AddSiteForVolReplication_MT : Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001,message);	
			}
			
			if (ReplicaSite <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid ReplicaSite specified.",false,null);
				message="AddSiteForVolReplication_MT : Invalid ReplicaSite : "+ReplicaSite+" specified.";
				throw new JPISException(-6001,message);	
			}
			
			if (ReplicaPath == null || ReplicaPath.length() > 35 || ReplicaPath.length() <= 4 
				|| ReplicaPath.substring(0,4).equalsIgnoreCase("SMS:") == false)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddSiteForVolReplication_MT","Invalid ReplicaPath specified.",false,null);
				message="AddSiteForVolReplication_MT : Invalid ReplicaPath : "+ReplicaPath+" specified.";
				throw new JPISException(-6001,message);	
			} 			
			
			// PASS 2 : Create a valid JtsImgSrvr instance 
			if (CImageServer.IsJNDI == true) 
			{
				// Connect to the ImageServer using JNDI lookup
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(	CImageServer.ISProviderURL, 
													CImageServer.ISJndiContextFactory, 
													CImageServer.ISLookupBean,
													CImageServer.ISUrlPackagePrefix, 
													CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{	
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,(int)JtsCode,"AddSiteForVolReplication_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "AddSiteForVolReplication_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException((int)JtsCode,message);
				}						
			}else 
			{
				if (JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						JtsCloseConFlag = true;
					}catch(JtsException JtsExcep)
					{	
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5,(int)JtsCode,"AddSiteForVolReplication_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);	
						message="AddSiteForVolReplication_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
						throw new JPISException((int)JtsCode,message);
					}	
				}else
				{	
					JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
				}
			}
	
			// PASS 3 : Pass the Transaction to the Java Transaction Server
			JPDBInteger		oSQLStat = new JPDBInteger();

			try	
			{
				JtsIsrvr.NGOISAddSiteForVolReplication( cabinetName, VolumeId, ReplicaSite, 
														ReplicaPath, oSQLStat);
				
				if ( oSQLStat.value != 0 ) 
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddSiteForVolReplication_MT/NGOISAddSiteForVolReplication",oSQLStat.errorMsg,false,null);
					message="AddSiteForVolReplication_MT/NGOISAddSiteForVolReplication : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			}catch(JtsException Excep)
			{	
				int JtsCode = Excep.getErrorCode();
				message = "AddSiteForVolReplication_MT/NGOISAddSiteForVolReplication : "+Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5,(int)JtsCode,"AddSiteForVolReplication_MT/NGOISAddSiteForVolReplication",message,false,null,Excep);	
				if(JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException((int)JtsCode,message);
			}
		
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
	    }catch(Exception e)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"AddSiteForVolReplication_MT/Exception",e.getMessage(),false,null,e);	
			message = "AddSiteForVolReplication_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException((int)JtsCode,message);
		}catch(Error er)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"AddSiteForVolReplication_MT/Error",er.getMessage(),false,null,er);	
			message = "AddSiteForVolReplication_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException((int)JtsCode,message);
		}
	}
	
		/**
	* This modules is used to intimate to JPIS about the removal of a 
	* replica site for a particular volume.
	*/	
	public static void DeleteSiteForVolReplication_MT(JtsConnection JtsCon, String JtsAddress, 
		short PortId, String cabinetName, short VolumeId, short ReplicaSite) 
		throws JPISException
	{
		JtsImgSrvr 		JtsIsrvr 		= null;
		boolean			JtsCloseConFlag = false;
		String			message 		= null;
		String 			ISEncoding 		= CImageServer.ISEncoding;
		
		try
		{
			// PASS 1 : Check the Incoming Parameters
			if (JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteSiteForVolReplication_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message="DeleteSiteForVolReplication_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			} 
			
			if ( PortId < 0 || PortId > 0xFFFF )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteSiteForVolReplication_MT","Invalid PortId specified for Transaction Server.",false,null);
				message="DeleteSiteForVolReplication_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			
			if (cabinetName ==  null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteSiteForVolReplication_MT","Invalid cabinet name specified.",false,null);
				message="DeleteSiteForVolReplication_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);	
			}
							
			if (VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteSiteForVolReplication_MT","Invalid VolumeId specified.",false,null);
				message="DeleteSiteForVolReplication_MT : Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001,message);	
			}
			
			if (ReplicaSite <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteSiteForVolReplication_MT","Invalid ReplicaSite specified.",false,null);
				message="DeleteSiteForVolReplication_MT : Invalid ReplicaSite : "+ReplicaSite+" specified.";
				throw new JPISException(-6001,message);	
			}
						
			// PASS 2 : Create a valid JtsImgSrvr instance 
			if (CImageServer.IsJNDI == true) 
			{
				// Connect to the ImageServer using JNDI lookup
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(	CImageServer.ISProviderURL, 
													CImageServer.ISJndiContextFactory, 
													CImageServer.ISLookupBean,
													CImageServer.ISUrlPackagePrefix, 
													CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{	
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,(int)JtsCode,"DeleteSiteForVolReplication_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "DeleteSiteForVolReplication_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException((int)JtsCode,message);
				}						
			}else 
			{
				if (JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						JtsCloseConFlag = true;
					}catch(JtsException JtsExcep)
					{	
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5,(int)JtsCode,"DeleteSiteForVolReplication_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);	
						message="DeleteSiteForVolReplication_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
						throw new JPISException((int)JtsCode,message);
					}	
				}else
				{	
					JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
				}
			}
	
			// PASS 3 : Pass the Transaction to the Java Transaction Server
			JPDBInteger		oSQLStat = new JPDBInteger();

			try	
			{
				JtsIsrvr.NGOISDeleteSiteForVolReplication( cabinetName, VolumeId, ReplicaSite, oSQLStat);
				
				if ( oSQLStat.value != 0 ) 
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"DeleteSiteForVolReplication_MT/NGOISDeleteSiteForVolReplication",oSQLStat.errorMsg,false,null);
					message="DeleteSiteForVolReplication_MT/NGOISDeleteSiteForVolReplication : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			}catch(JtsException Excep)
			{	
				int JtsCode = Excep.getErrorCode();
				message = "DeleteSiteForVolReplication_MT/NGOISDeleteSiteForVolReplication : "+Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5,(int)JtsCode,"DeleteSiteForVolReplication_MT/NGOISDeleteSiteForVolReplication",message,false,null,Excep);	
				if(JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException((int)JtsCode,message);
			}
		
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
	    }catch(Exception e)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteSiteForVolReplication_MT/Exception",e.getMessage(),false,null,e);	
			message = "DeleteSiteForVolReplication_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException((int)JtsCode,message);
		}catch(Error er)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteSiteForVolReplication_MT/Error",er.getMessage(),false,null,er);	
			message = "DeleteSiteForVolReplication_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException((int)JtsCode,message);
		}
	}
	
} // End of Class
