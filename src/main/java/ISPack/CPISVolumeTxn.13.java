package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBISIdPath;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Volume deletion and volume block creation routines, which talk to the
 * transaction server through a connection and report failures through the
 * error log.
 */
public class CPISVolumeTxn implements JPISErrors, JPISConstants {
	
	/**
	 * Description : This method deletes the volume together with all of its
	 *               volume blocks.
	 *
	 * @param  JtsCon		JtsConnection
	 * @param  JtsAddress	TS address
	 * @param  PortId		TS port Id
	 * @param  cabinetName	Name of Cabinet
	 * @param  VolumeId		Id of the Volume to be deleted.
	 * @exception JPISException	if the volume could not be deleted
	 **/

	public static void DeleteVolume_MT(	JtsConnection		JtsCon,
										String				JtsAddress,
										short				PortId,
										String				cabinetName,
										short				VolumeId)
										throws JPISException
	{
		int i = 0;
		JtsImgSrvr		JtsIsrvr = null;
		boolean 			JtsCloseConFlag = false;

		String				message = null;

		String ISEncoding = CImageServer.ISEncoding;

		try
		{
			if( JtsCon == null && JtsAddress == null )
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "DeleteVolume_MT",
										 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
										 false,
										 null);

				 message = "DeleteVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server."; 
				 throw new JPISException(-6001, 	message);
			}

			if( PortId < 0 || PortId > 65535 )
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "DeleteVolume_MT",
										 "Invalid PortId specified for Transaction Server.",
										 false,
										 null);

				 message = "DeleteVolume_MT: Invalid PortId : " + PortId + " specified for Transaction Server.";
				 throw new JPISException(-6001, 	message);					
			}

			if(cabinetName == null)
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "DeleteVolume_MT",
										 "Invalid cabinet name specified.",
										 false,
										 null);

				 message = "DeleteVolume_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
				 throw new JPISException(-6001, 	message);					
			}

			if(VolumeId <= 0)
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "DeleteVolume_MT",
										 "Invalid VolumeId specified.",
										 false,
										 null);

				 message = "DeleteVolume_MT : Invalid VolumeId : " + VolumeId + " specified.";
				 throw new JPISException(-6001, 	message);					
			}
		
			if( CImageServer.IsJNDI )
			{
				try
				{	
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
												 CImageServer.ISJndiContextFactory,
												 CImageServer.ISLookupBean,
												 CImageServer.ISUrlPackagePrefix,
												 CImageServer.ISPartitionName );								 
					
					JtsCloseConFlag = true;
				
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;

					int JtsCode = JtsExcep.getErrorCode();

					CPISGeneral.ErrorLog_MT(	5,
												JtsCode,
												"DeleteVolume_MT/NGOConnectToServer",
												JtsExcep.errorMsg,
												false,
												null,
												JtsExcep);

					message = "DeleteVolume_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}				
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{	
						JtsIsrvr = new JtsImgSrvr( ISEncoding );
						JtsIsrvr.NGOConnectToServer( JtsAddress,PortId,0);
						JtsCloseConFlag = true;
				
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr = null;

						int JtsCode = JtsExcep.getErrorCode();

						CPISGeneral.ErrorLog_MT(	5,
													JtsCode,
													"DeleteVolume_MT/NGOConnectToServer",
													JtsExcep.errorMsg,
													false,
													null,
													JtsExcep);

						message = "DeleteVolume_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}				
				}
				else
				{
					JtsIsrvr = new JtsImgSrvr( JtsCon, ISEncoding );
				}
			
			}
								
			// Get Delete Info
			
			JPDBInteger	oSQLStat					= new JPDBInteger();
			JPDBString  oSiteAdd					= new JPDBString();
			JPDBShort   oHomeSite					= new JPDBShort();
			JPDBShort   oPortId						= new JPDBShort();
			JPDBInteger oNoOfBlocks					= new JPDBInteger();
			JPDBISIdPath oISIdPath					= new JPDBISIdPath();
			Vector		vVolBlkList					= new Vector();
			JPDBShort	oSMSType					= new JPDBShort();
			
			try
			{
				JtsIsrvr.NGOISGetDeleteVolumeInfo( cabinetName,
												   VolumeId,
												   oHomeSite,
												   oSiteAdd,
												   oPortId,
												   oNoOfBlocks,
												   oSQLStat,
												   vVolBlkList,
												   oSMSType);

				if(oSQLStat.value != 0)
				{					
					CPISGeneral.ErrorLog_MT(	2,
												oSQLStat.value,
												"DeleteVolume_MT/NGOISGetDeleteVolumeInfo",
												oSQLStat.errorMsg,
												false,
												null);

					message = "DeleteVolume_MT/NGOISGetDeleteVolumeInfo: " + oSQLStat.errorMsg;

					if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value, message);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();

				message = "DeleteVolume_MT/NGOISGetDeleteVolumeInfo: " + Excep.errorMsg;

				CPISGeneral.ErrorLog_MT(	5,
											JtsCode,
											"DeleteVolume_MT/NGOISGetDeleteVolumeInfo",
											message,
											false,
											null,
											Excep);

				if( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException(JtsCode, message);
			}

			if(oNoOfBlocks.value != vVolBlkList.size())
			{					
				message = "DeleteVolume_MT/NGOISGetDeleteVolumeInfo: Invalid Vector returned by Transaction Server";
					
				CPISGeneral.ErrorLog_MT(	5,
											-6002,
											"DeleteVolume_MT/NGOISGetDeleteVolumeInfo",
											message,
											false,
											null);
					
				if( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException(-6002,
										message);
			}
			
			Enumeration	BlkList = vVolBlkList.elements();

			// Now Delete All Volume Blocks , One by One

			JPDBString		Version  = new JPDBString();
			JPDBShort		DiskId   = new JPDBShort();
			JPDBShort		OldVolumeId	= new JPDBShort();

			for(i = 0; i < oNoOfBlocks.value; i++)
			{
				oISIdPath	= (JPDBISIdPath)BlkList.nextElement();
				
				// Delete Volume Block 
							
				oSQLStat = new JPDBInteger();
				
				try
				{
					JtsIsrvr.NGOISDeleteVolBlock(	cabinetName,
													VolumeId,
													oHomeSite.value,
													oISIdPath.m_nId,
													Version,
													DiskId,
													OldVolumeId,
													oSQLStat);

				if(oSQLStat.value != 0)
				{					
					CPISGeneral.ErrorLog_MT(	2,
												oSQLStat.value,
												"DeleteVolume_MT/NGOISDeleteVolBlock",
												oSQLStat.errorMsg,
												false,
												null);

					message = "DeleteVolume_MT/NGOISDeleteVolBlock: " + oSQLStat.errorMsg;

					if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value, message);
				}

			
				}
				catch(JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();

					message = "DeleteVolume_MT/NGOISDeleteVolBlock : " + Excep.errorMsg;

					CPISGeneral.ErrorLog_MT(	5,
												JtsCode,
												"DeleteVolume_MT/NGOISDeleteVolBlock",
												message,
												false,
												null,
												Excep);

					if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();
											
					throw new JPISException(JtsCode, message);
				}

				// Delete the volume block through the IO interface; a failure here is only logged

				try
				{
					CPISIOInterface.ISDeleteVolBlock_MT(
											VolumeId,
											oHomeSite.value,
											oISIdPath.m_nId,
											oISIdPath.m_strPath,
											oSiteAdd.value,
											oPortId.value,
											OldVolumeId.value,
											DiskId.value,
											Version.value,
											cabinetName,
											oSMSType.value,
											JtsIsrvr);
				}
				catch(JPISException ISExcep )
				{
					CPISGeneral.ErrorLog_MT(	1,
												ISExcep.m_nError,
												"DeleteVolume_MT",
												"ISDeleteVolBlock failed for VolBlockId = "+ oISIdPath.m_nId + " " + ISExcep.m_strMsg,
												false,
												null,
												ISExcep);
				}				
			}
					
			if(i != oNoOfBlocks.value)
			{
				CPISGeneral.ErrorLog_MT(	3,
											-6005,
											"DeleteVolume_MT",
											"Volume not deleted completely",
											false,
											null);

				message = "DeleteVolume_MT: Volume not deleted completely"; 

				if( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException(-6006, 	message);					
			}

			//Delete Volume

			oSQLStat = new JPDBInteger();
			
			try
			{
				JtsIsrvr.NGOISDeleteVolume(	cabinetName,
											VolumeId,
											oSQLStat);

				if(oSQLStat.value != 0 )
				{					
					CPISGeneral.ErrorLog_MT(	2,
												oSQLStat.value,
												"DeleteVolume_MT/NGOISDeleteVolume",
												oSQLStat.errorMsg,
												false,
												null);

					message = "DeleteVolume_MT/NGOISDeleteVolume: " + oSQLStat.errorMsg;

					if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value, 
											message);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();

				message = "DeleteVolume_MT/NGOISDeleteVolume : " + Excep.errorMsg;

				CPISGeneral.ErrorLog_MT(	5,
											JtsCode,
											"DeleteVolume_MT/NGOISDeleteVolume",
											message,
											false,
											null,
											Excep);

				if( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();
									
				throw new JPISException(JtsCode, message);
			}
					
			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
															
		}
		catch (Exception e)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(	-1000,
										JtsCode,
										"DeleteVolume_MT/Exception",
										e.getMessage(),
										false,
										null,
										e);

			message = "DeleteVolume_MT/Exception : " + e.getMessage(); 

			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, 
									message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(	-1000,
										JtsCode,
										"DeleteVolume_MT/Error",
										er.getMessage(),
										false,
										null,
										er);

			message = "DeleteVolume_MT/Error : " + er.getMessage();

			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, 
									message);
		}
	}
	
	/**
	 * Description : Creates a new volume block for specified cabinet and Volume Id.
	 *
	 * @param  JtsAddress	TS address
	 * @param  PortId		TS port Id
	 * @param  cabinetName	Name of Cabinet
	 * @param  VolumeId		Id of the Volume that gets the new block.
	 * @param  SiteId		Id of the Site
	 * @param  JtsCon		JtsConnection
	 * @exception JPISException	if the volume block could not be created
	 **/

	public  static void CreateVolBlock_MT(	String		JtsAddress,
											short			PortId,
											String		cabinetName,
											short			VolumeId,
											short			SiteId,
											JtsConnection JtsCon)
											throws JPISException
	{
		JtsImgSrvr JtsIsrvr = null;

		boolean JtsCloseConFlag = false;

		String	message	= null;

		String	ISEncoding = CImageServer.ISEncoding;

		JPDBInteger oNewBlockId = new JPDBInteger();
			
		try
		{
			if( JtsCon == null && JtsAddress == null )
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "CreateVolBlock_MT",
										 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
										 false,
										 null);

				 message = "CreateVolBlock_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server."; 
				 throw new JPISException(-6001, 	message);
			}

			if( PortId < 0 || PortId > 65535 )
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "CreateVolBlock_MT",
										 "Invalid PortId specified for Transaction Server.",
										 false,
										 null);

				 message = "CreateVolBlock_MT: Invalid PortId : " + PortId + " specified for Transaction Server.";
				 throw new JPISException(-6001, 	message);					
			}

			if(cabinetName == null)
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "CreateVolBlock_MT",
										 "Invalid cabinet name specified.",
										 false,
										 null);

				 message = "CreateVolBlock_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
				 throw new JPISException(-6001, 	message);					
			}

			if(VolumeId <= 0)
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "CreateVolBlock_MT",
										 "Invalid VolumeId specified.",
										 false,
										 null);

				 message = "CreateVolBlock_MT : Invalid VolumeId : " + VolumeId + " specified.";
				 throw new JPISException(-6001, message);					
			}

			if(SiteId <= 0)
			{
				 CPISGeneral.ErrorLog_MT(3,
										 -6001,
										 "CreateVolBlock_MT",
										 "Invalid SiteId specified.",
										 false,
										 null);

				 message = "CreateVolBlock_MT : Invalid SiteId : " + SiteId + " specified.";
				 throw new JPISException(-6001, message);					
			}
		
			if( CImageServer.IsJNDI )
			{
				try
				{	
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
												 CImageServer.ISJndiContextFactory,
												 CImageServer.ISLookupBean,
												 CImageServer.ISUrlPackagePrefix,
												 CImageServer.ISPartitionName );								 
					
					JtsCloseConFlag = true;
				
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;

					int JtsCode = JtsExcep.getErrorCode();

					CPISGeneral.ErrorLog_MT(	5,
												JtsCode,
												"CreateVolBlock_MT/NGOConnectToServer",
												JtsExcep.errorMsg,
												false,
												null,
												JtsExcep);

					message = "CreateVolBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}				
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{	
						JtsIsrvr = new JtsImgSrvr( ISEncoding );
						JtsIsrvr.NGOConnectToServer( JtsAddress,PortId,0);
						JtsCloseConFlag = true;
				
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr = null;

						int JtsCode = JtsExcep.getErrorCode();

						CPISGeneral.ErrorLog_MT(	5,
													JtsCode,
													"CreateVolBlock_MT/NGOConnectToServer",
													JtsExcep.errorMsg,
													false,
													null,
													JtsExcep);

						message = "CreateVolBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}				
				}
				else
				{
					JtsIsrvr = new JtsImgSrvr( JtsCon, ISEncoding );
				}
			
			}

			try
			{
				CreateVolBlock_MT(	JtsIsrvr,
									null,
									(short)0,
									cabinetName,
									VolumeId,
									SiteId,
									oNewBlockId);
			}
			catch(JPISException e)
			{
				if( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw e;
			}

			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
			
		}
		catch (Exception e)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(-1000,
									JtsCode,
									"CreateVolBlock_MT/Exception",
									e.getMessage(),
									false,
									null,
									e);

			message = "CreateVolBlock_MT/Exception : " + e.getMessage(); 

			if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(-1000,
									JtsCode,
									"CreateVolBlock_MT/Error",
									er.getMessage(),
									false,
									null,
									er);

			message = "CreateVolBlock_MT/Error : " + er.getMessage();

			if( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, message);
		}
	}

}
