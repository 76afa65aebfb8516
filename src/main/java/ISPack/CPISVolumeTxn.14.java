package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

public class CPISVolumeTxn implements JPISErrors, JPISConstants
{

	/**
	 * Creates a volume block on the image server, connecting first when no server
	 * object is given, and deletes the created block again if the remote step fails.
	 */
	public static void CreateVolBlock_MT(JtsImgSrvr  JtsIsrvr,
										 String      JtsAddress,
										 short       PortId,
										 String      cabinetName,
										 short       VolumeId, 
										 short       SiteId,
										 JPDBInteger oNewBlockId)
													   throws JPISException
	{
		boolean   JtsCloseConFlag = false;
		String    message = null;
		String    ISEncoding = CImageServer.ISEncoding;

		try
		{
			//Validations
			if (JtsIsrvr  == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
								    "CreateVolBlock_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
					   
                message = "CreateVolBlock_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001,message);
			}
			//If PortId is invalid throw exception.
			if (PortId < 0 || PortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid PortId specified for Transaction Server.", false, null);
					   
				message = "CreateVolBlock_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			//If CabinetName is invalid throw exception.
			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
								  		"CreateVolBlock_MT", "Invalid cabinet name specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);
			}
			//If VolumeId is invalid throw exception.
			if (VolumeId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,
										"CreateVolBlock_MT", "Invalid VolumeId specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001, message);
			}
			//If SiteId is invalid throw exception.
			if (SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid SiteId specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid SiteId : "+SiteId+" specified.";
				throw new JPISException(-6001, message);
			}
			//If oNewBlockId is null throw exception.
			if(oNewBlockId == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid Output Parameter For oNewBlockId:NULL specified.", false, null);
					   
				message = "Invalid Output Parameter For oNewBlockId : "+oNewBlockId+" specified.";
				throw new JPISException(-6001, message);
			}


			//In case of JNDI, establish connection and initiate Imgsrvr object.
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
			
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
												CImageServer.ISJndiContextFactory,
												CImageServer.ISLookupBean,
												CImageServer.ISUrlPackagePrefix,
												CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{        
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, 
										 "CreateVolBlock_MT/NGOConnectToServer",
										 JtsExcep.errorMsg, false, null, JtsExcep);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}    
			else if(JtsIsrvr == null)
			{
				//Establish new connection with Image Server.
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
			
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{        
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, 
										 "CreateVolBlock_MT/NGOConnectToServer",
										 JtsExcep.errorMsg, false, null, JtsExcep);
					message = "CreateVolBlock_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
            //Instantiate an output object.
            JPDBString   oVolumeName     = new JPDBString();
			JPDBShort    oVolBlockSize   = new JPDBShort();
			JPDBChar     oReplicateType  = new JPDBChar();
			JPDBInteger  oSQLStat        = new JPDBInteger();
			JPDBString 	 oVolBlockPath   = new JPDBString();
			JPDBString 	 oSiteAddress	 = new JPDBString();
			JPDBShort 	 oPortId	 	 = new JPDBShort(); 
			JPDBShort 	 oHomeSite	 	 = new JPDBShort(); 
			JPDBShort    oSMSType		 = new JPDBShort(); 
        
			/*
			 * Create the database volume block. The outputs receive the new block id,
			 * the block path, the volume details and the address of the site holding it.
			 */
                
			try
			{
				JtsIsrvr.NGOISCreateVolBlock(cabinetName,VolumeId, SiteId,
											 oVolBlockPath, oVolumeName, oVolBlockSize,
											 oReplicateType, oNewBlockId, oSiteAddress, 
											 oPortId, oHomeSite, oSQLStat, oSMSType);

				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,
										 "CreateVolBlock_MT/NGOISCreateVolBlock", oSQLStat.errorMsg, false, null);

					message = "CreateVolBlock_MT/NGOISCreateVolBlock: "+oSQLStat.errorMsg;
					
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch(JtsException  Excep)
			{
				int JtsCode = Excep.getErrorCode();
				message = "CreateVolBlock_MT/NGOISCreateVolBlock: "+Excep.errorMsg;
				
				CPISGeneral.ErrorLog_MT(5, JtsCode,
									 "CreateVolBlock_MT/NGOISCreateVolBlock",message,false, null, Excep);

				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException(JtsCode,message);
			}

			/*
			 * Pass the block details to the site holding the volume so that the
			 * block is created there as well.
			 */

			JPISRecoverVolBlock oBlkRecInfo = new JPISRecoverVolBlock();
            oBlkRecInfo.m_sHomeSite         = oHomeSite.value;
			oBlkRecInfo.m_strDefVolumePath  = oVolBlockPath.value;
			oBlkRecInfo.m_strVolumeName		= oVolumeName.value;
			oBlkRecInfo.m_sVolBlockSize		= oVolBlockSize.value;
			oBlkRecInfo.m_cReplicateType	= oReplicateType.value;
			oBlkRecInfo.m_strVolBlockPath   = oVolBlockPath.value;
           
		    
		    String Version = "4.0";

		    try
		    { 
				CPISIOInterface.ISCreateRemoteVolBlock_MT(VolumeId, SiteId, oBlkRecInfo, 
					oSiteAddress.value, oPortId.value, oNewBlockId.value,
					Version, false, null, cabinetName, oSMSType.value, JtsIsrvr);
			}
			catch(JPISException ISExcep)
			{
				//here we first rollback the created database volume block
				try
				{
					JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName, VolumeId, SiteId, oNewBlockId.value, oSQLStat);

					if(oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,
											"CreateVolBlock_MT/NGOISDeleteCreatedVolBlock", oSQLStat.errorMsg, false, null);

						message = "CreateVolBlock_MT/NGOISDeleteCreatedVolBlock: "+oSQLStat.errorMsg;

						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();

						throw new JPISException(oSQLStat.value,message);
					}
				}
				catch(JtsException  Excep)
				{
					int JtsCode = Excep.getErrorCode();
					message = "CreateVolBlock_MT/NGOISDeleteCreatedVolBlock: "+Excep.errorMsg;
					
					CPISGeneral.ErrorLog_MT(5, JtsCode,
										 "CreateVolBlock_MT/NGOISDeleteCreatedVolBlock",message,false, null, Excep);

					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(JtsCode,message);
				}
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
                          		
				throw ISExcep;
			}

			//Task is over. Close connection if needed and return.
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			
			return;
		} catch (Exception e)
		{
			int JtsCode = -1000;
                        
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								 "CreateVolBlock_MT/Exception", e.getMessage(), false, null, e);

			message = "CreateVolBlock_MT/Exception : "+e.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
                        
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
                        
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								 "CreateVolBlock_MT/Error", er.getMessage(), false, null, er);

			message = "CreateVolBlock_MT/Error : "+er.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

					throw new JPISException( JtsCode, message);
		}
	}


	/**
	 * Creates a volume block using the given connection, or a new one when none is given.
	 */
	public static void CreateVolBlock_MT(short 		PortId,
										 String 	JtsAddress,                                               
										 JtsConnection 	JtsCon,
										 String		cabinetName,
										 short      VolumeId, 
										 short      SiteId,
										 JPDBInteger  oNewBlockId) throws JPISException
	{
		JtsImgSrvr JtsIsrvr		= null;
		boolean JtsCloseConFlag = false;
		String message			= null;
		String ISEncoding		= CImageServer.ISEncoding;

		try
		{
			//Validations
			if (JtsCon  == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
								    "CreateVolBlock_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			//If PortId is invalid throw exception.
			if (PortId < 0 || PortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid PortId specified for Transaction Server.", false, null);
					   
				message = "CreateVolBlock_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			//If CabinetName is invalid throw exception.
			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
								  		"CreateVolBlock_MT", "Invalid cabinet name specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);
			}
			//If VolumeId is invalid throw exception.
			if (VolumeId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,
										"CreateVolBlock_MT", "Invalid VolumeId specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001, message);
			}
			//If SiteId is invalid throw exception.
			if (SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid SiteId specified.", false, null);
					   
				message = "CreateVolBlock_MT : Invalid SiteId : "+SiteId+" specified.";
				throw new JPISException(-6001, message);
			}
			//If oNewBlockId is null throw exception.
			if(oNewBlockId == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"CreateVolBlock_MT", "Invalid Output Parameter For oNewBlockId:NULL specified.", false, null);
					   
				message = "Invalid Output Parameter For oNewBlockId : "+oNewBlockId+" specified.";
				throw new JPISException(-6001, message);
			}


			//In case of JNDI, establish connection and initiate Imgsrvr object.
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
			
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
												CImageServer.ISJndiContextFactory,
												CImageServer.ISLookupBean,
												CImageServer.ISUrlPackagePrefix,
												CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{        
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, 
										 "CreateVolBlock_MT/NGOConnectToServer",
										 JtsExcep.errorMsg, false, null, JtsExcep);
					message = "CreateVolBlock_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}    
			else if(JtsCon == null)
			{
				//Establish new connection with Image Server.
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
			
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{        
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, 
										 "CreateVolBlock_MT/NGOConnectToServer",
										 JtsExcep.errorMsg, false, null, JtsExcep);
					message = "CreateVolBlock_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{	
				//Instantiate ImageSrvr.
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
			}

			try
			{
				CreateVolBlock_MT(JtsIsrvr, null, (short)0, cabinetName, VolumeId, SiteId, oNewBlockId);
			}
			catch(JPISException e)
			{
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				throw e;
			}
			//Task completed. Close connection if needed and return.
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			
			return;
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
                        
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								 "CreateVolBlock_MT/Exception", e.getMessage(), false, null, e);

			message = "CreateVolBlock_MT/Exception : "+e.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
                        
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
                        
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								 "CreateVolBlock_MT/Error", er.getMessage(), false, null, er);

			message = "CreateVolBlock_MT/Error : "+er.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, message);
		}
	}

}
