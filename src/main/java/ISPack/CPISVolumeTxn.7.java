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

import NSMS.CSMSRqstr;
import NSMS.SMSVolumeInfo;
import java.util.Vector;

public class CPISVolumeTxn implements JPISErrors , JPISConstants
{

	/**<p> METHOD NAME             :CreateVolume_MT</p>
	 * <p> DESCRIPTION            :To create Volume Block in IS. </p>
	 *   <p> TYPE                   :  static synchronized</p>
	 * <p> ACCESS                 : Public </p>
	 * <p> RETURN SEMANTICS       : None </p>
	*/
	public static synchronized void CreateVolume_MT(	JtsConnection JtsCon,
																					 	String JtsAddress,
																						short PortId,	 
																						String cabinetName,
																						short HomeSite,
																						String VolumeName,
																						short VolBlockSize,
																						String VolBlockPath,
																						char RepType,
																						JPDBShort NewVolumeId
																					)throws JPISException

	{
		/*
		 *  declare all local variables here
		 */		
		
		 int			RemoteVolBlockId= 0;
		 JtsImgSrvr JtsIsrvr=null;
		 boolean		JtsCloseConFlag=false;
		 String 		message =null;
		 int			JtsCode;
		 String 		ISEncoding=CImageServer.ISEncoding;
		
		try
		{

			/*
			* Remove leading and trailing blank spaces from the
			* volume name and the volume block path
			*/
			if(VolumeName != null)
				VolumeName = VolumeName.trim();
		
			if(VolBlockPath != null)
				VolBlockPath = VolBlockPath.trim();
	
			/*
			*  Validate arguments
			*/
			if ( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
											false,
											null
										);
				message = " CreateVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server. ";
				throw new JPISException ( -6001, message );
			}

			if ( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Invalid PortId specified.",
											false,
											null
										);
				message = " CreateVolume_MT : Invalid PortId : " + PortId +"specified";
				throw new JPISException ( -6001, message );
			}
					

			if ( cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Invalid cabinet name specified.",
											false, null
											);
				message = " CreateVolume_MT : Invalid cabinetName : "+ cabinetName +"specified";
				throw new JPISException ( -6001,message );
			}

			if ( HomeSite <= 0 )
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Invalid HomeSite Specified",
											false, null
											);
				message = " CreateVolume_MT : Invalid HomeSite : "+HomeSite+"specified";
				throw new JPISException ( -6001,message );
			}
			if ( VolumeName != null && VolumeName.length() > 34)
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Invalid VolumeName Specified",
											false, null
											);
				message = " CreateVolume_MT : Invalid VolumeName : "+ VolumeName +"specified";
				throw new JPISException ( -6001,message );
			}
			if ( VolBlockSize <= 0 || VolBlockSize >= 2048 )
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT",
											"Volume Block Size is beyond the limits. It should be greater than 0 and less than 2048",
											false, null
											);
				message = " CreateVolume_MT : Invalid VolBlockSize : "+ VolBlockSize +"specified";
				throw new JPISException ( -6001,message );
			}

			if ( RepType != 'A' && RepType != 'L' )
			{
					CPISGeneral.ErrorLog_MT 	(	3,
													-6001,
													"CreateVolume_MT" ,
													"Invalid ReplicateType Specified",
													false, null
												);
					message = " CreateVolume_MT : Invalid RepType : "+ RepType +"specified";
					throw new JPISException ( -6001,message);
			}
			
			
	
			if ( NewVolumeId == null )
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"CreateVolume_MT" ,
										"Invalid Output Parameter For NewVolumeId:NULL specified",
										false, null
									   );
				message = " CreateVolume_MT :Invalid Output Parameter For NewVolumeId: " + NewVolumeId +"specified";
				throw new JPISException ( -6001 , message);
			}

			if(CImageServer.IsJNDI)
			{
				try
				{
					/*try to create new connection*/
					JtsIsrvr= new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,
                                                    CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					JtsCloseConFlag  = true;		/* Close connection flag */
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode1 = JtsExcep.getErrorCode();
					/*
					* Error Log
					*/
					CPISGeneral.ErrorLog_MT(5,JtsCode1,"CreateVolume_MT",JtsExcep.errorMsg,false,null,JtsExcep
						                );

					message = " CreateVolume_MT : " +JtsExcep.errorMsg;

					throw new JPISException(JtsCode1,message);
				}
			}
			 else if(JtsCon==null)	
			{
				
				try
				{
					/*try to create new connection*/
				JtsIsrvr= new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
				JtsCloseConFlag  = true;		/* Close connection flag */
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode1 = JtsExcep.getErrorCode();
					/*
					* Error Log
					*/
					CPISGeneral.ErrorLog_MT(5,JtsCode1,"CreateVolume_MT",JtsExcep.errorMsg,false,null,JtsExcep
						                );

					message = " CreateVolume_MT : " +JtsExcep.errorMsg;

					throw new JPISException(JtsCode1,message);
				}
			}

			 else
			{
				JtsIsrvr= new JtsImgSrvr(JtsCon,ISEncoding);
			}

			/*
			* Check the home site and get the address and port of its remote SMS.
			*/
			JPDBString oRemoteSiteAdd = new JPDBString();
			JPDBShort oRemotePortId = new JPDBShort();
			JPDBInteger oSQLStat = new JPDBInteger();


			try
			{
				JtsIsrvr.NGOISCheckSite(cabinetName, HomeSite, oRemoteSiteAdd, oRemotePortId,oSQLStat);

				if( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"CreateVolume_MT",
					oSQLStat.errorMsg, false, null );
					message = " CreateVolume_MT : " +oSQLStat.errorMsg;
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch( JtsException JtsExcep )
			{
					/*
					* Get Reason of Failure
					*/
					int JtsCode1 = JtsExcep.getErrorCode();
					/*
					* Error Log
					*/
					CPISGeneral.ErrorLog_MT	(	5,
												JtsCode1,
												"CreateVolume_MT",
												JtsExcep.errorMsg,
												false,
												null,
												JtsExcep
											);

					message = " CreateVolume_MT : " +JtsExcep.errorMsg;
					
					if ( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection();
					
					/*
					* throw application exception
					*/
					throw new JPISException( JtsCode1, message );
			}
				
			
			/*
			*Check if Volume Block Path is Specified by User or not
			*/
			if( VolBlockPath == null)
			{	
				/* 
				*Get the SMS labels for HomeSite
				*and take the first one as volume block path.
				*/

				/*
				*Create a SMSRqstr object
				*/
				CSMSRqstr hRemoteSMS = new CSMSRqstr();
				/*
				*Connect to Remote SMS for selected HomeSite
				*/
				try
				{
					CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS,oRemoteSiteAdd.value, oRemotePortId.value,false,null);
				}
				catch(JPISException e)
				{
					if(JtsCloseConFlag == true)
					{
							JtsIsrvr.NGOCloseConnection();
					}
					throw e;
				}
				/*
				 * Get the list of SMS Labels for the site 
				 */
				JPDBShort NoOfLabels = new JPDBShort();
				Vector SMSLabelsList=new Vector();
				
				try
				{
					CPISIOInterface.ISGetSMSLabels(HomeSite,oRemoteSiteAdd.value,oRemotePortId.value, NoOfLabels,SMSLabelsList);
				}

				catch( JPISException ISExcep )
				{
					if(JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(	hRemoteSMS,false,null);
					throw ISExcep;
				}
				/*
				 * Disconnect from remote SMS 
				 */
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

				if( NoOfLabels.value == 0 ) 
				{
					/*
					 * No labels found on SMS
					 */
					CPISGeneral.ErrorLog_MT(	3,
											-6023,
											"CreateVolume_MT" ,
											"No labels found on SMS.",
											false, null );
					message = " CreateVolume_MT : No labels found on SMS. ";
					if(JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException( -6023, message);
				}
				VolBlockPath="SMS:"+((SMSVolumeInfo)SMSLabelsList.elementAt(0)).label;
			}

			else if ( VolBlockPath.length() > 35 || VolBlockPath.length() <= 4 || (!VolBlockPath.substring(0, 4).equalsIgnoreCase("SMS:")))
			{
				CPISGeneral.ErrorLog_MT	(	3,
											-6001,
											"CreateVolume_MT" ,
											"Invalid VolBlockPath Specified",
											false, null
										);
				message = " CreateVolume_MT : Invalid VolBlockPath Specified ";
				if ( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException ( -6001, message);
			}

			
			oSQLStat = new JPDBInteger();
			JPDBString HomeAdd = new JPDBString();
			JPDBShort HomePort = new JPDBShort();
			JPDBShort oSMSType = new JPDBShort();


			/*
			*	Create volume block for the catalog.
			*	This also returns the home address, home port and SMS type.
			*/
			try
			{

				JtsIsrvr.NGOISCreateVolume( cabinetName, HomeSite, VolumeName, 
					VolBlockSize, VolBlockPath, RepType, NewVolumeId, HomeAdd,
					HomePort, oSQLStat, oSMSType );
				if( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,
						"CreateVolume_MT", oSQLStat.errorMsg, false, null );
						message = " CreateVolume_MT : " +oSQLStat.errorMsg;
					if(JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch( JtsException Excep )
			{

				int JtsCode1 = Excep.getErrorCode();
				/*
					* Error Log
					*/
				CPISGeneral.ErrorLog_MT	(	5,
											JtsCode1,
											"CreateVolume_MT",
											Excep.errorMsg,
											false,
											null,
											Excep );
				message = " CreateVolume_MT : " +Excep.errorMsg;
				if(JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException( JtsCode1, message );
			}
	
			
			/*
			*	Create an object of struct JPISRecoverVolBlock
			*	and set values to call ISCreateVolume_MT.
			*	If no volume name was given, read the one
			*	assigned to the new volume.
			*/
			JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();
 			JPDBString oSiteName = new JPDBString();
            		JPDBShort oHomeSite = new JPDBShort();
            		JPDBString oVolumeName = new JPDBString();
            		JPDBShort oVolBlockSize = new JPDBShort();
            		JPDBChar oRepType = new JPDBChar();
           		JPDBString oVolBlockPath = new JPDBString();
    
              	   

			if(VolumeName== null||VolumeName.isEmpty())
			{
				try
				{		
					JtsIsrvr.NGOISGetVolumeAttributes( cabinetName, NewVolumeId.value,				
						oHomeSite, oSiteName, oVolumeName, 
						oVolBlockSize, oRepType, oVolBlockPath, oSQLStat );

					if( oSQLStat.value != 0 )
					{
						CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,
							"CreateVolume_MT", oSQLStat.errorMsg, false, null );
						message = " CreateVolume_MT : " +oSQLStat.errorMsg;
						if(JtsCloseConFlag == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						throw new JPISException( oSQLStat.value, message );
					}
					VolumeName=oVolumeName.value; 
				}
				catch( JtsException Excep )
				{

					int JtsCode1 = Excep.getErrorCode();
					/*
						* Error Log
						*/
					CPISGeneral.ErrorLog_MT	(	5,
												JtsCode1,
												"CreateVolume_MT",
												Excep.errorMsg,
												false,
												null,
												Excep );
					message = " CreateVolume_MT : " +Excep.errorMsg;
					if(JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException( JtsCode1, message );
				}



			}
				
			oBlockRecInfo.m_sHomeSite = HomeSite;
			oBlockRecInfo.m_strDefVolumePath = VolBlockPath;
			oBlockRecInfo.m_strVolumeName = VolumeName;
			oBlockRecInfo.m_sVolBlockSize =VolBlockSize;
			oBlockRecInfo.m_cReplicateType = RepType;
			oBlockRecInfo.m_strVolBlockPath = VolBlockPath;
			String Version="4.0";

			/*
			*	Create the Volume
			*/
			try
			{		
				CPISIOInterface.ISCreateVolume_MT(
										oBlockRecInfo, 
										NewVolumeId.value, 
										HomeAdd.value, 
										HomePort.value, 
										Version, 
										cabinetName,
										oSMSType.value,
										JtsIsrvr
									);
			}
			catch( JPISException ISExcep )
			{
					/*
					* Error Log
					*/
					CPISGeneral.ErrorLog_MT(	1,
												ISExcep.m_nError,
												"CreateVolume_MT/ISCreateVolume_MT",
												ISExcep.m_strMsg,
												false,
												null,
												ISExcep
											);
					
					try
					{
						
						JtsIsrvr.NGOISDeleteVolumeFromDB(cabinetName,NewVolumeId.value,oSQLStat);
						if( oSQLStat.value != 0 )
						{
							CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"CreateVolume_MT",
								oSQLStat.errorMsg, false, null );
							message = " CreateVolume_MT : " +oSQLStat.errorMsg;
							if(JtsCloseConFlag == true)
							{
								JtsIsrvr.NGOCloseConnection();
							}
							throw new JPISException(oSQLStat.value, message );
						}
					}
					catch( JtsException Excep )
					{
						
						int JtsCode1 = Excep.getErrorCode();
						/*
						* Error Log
						*/
						CPISGeneral.ErrorLog_MT	(	5,
													JtsCode1,
													"CreateVolume_MT",
													Excep.errorMsg,
													false,
													null,
													Excep
												);
						message = " CreateVolume_MT : " +Excep.errorMsg;
						if(JtsCloseConFlag == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						throw new JPISException( JtsCode1, message );
					}
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection();
					/*
					 * throw application exception
					 */
					throw ISExcep;
			}
			/*
			* Finalise Volume here
			*/
			try
			{
				JtsIsrvr.NGOISFinaliseVolume(cabinetName,NewVolumeId.value,oSQLStat);
	
				if( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"CreateVolume_MT",
						oSQLStat.errorMsg, false, null );
					message = " CreateVolume_MT : " +oSQLStat.errorMsg;
					if(JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value, message );
				}
			}
			catch( JtsException Excep )
			{
						
				int JtsCode1 = Excep.getErrorCode();
				/*
				* Error Log
				*/
				CPISGeneral.ErrorLog_MT	(	5,
											JtsCode1,
											"CreateVolume_MT",
											Excep.errorMsg,
											false,
											null,
											Excep
										);
				message = " CreateVolume_MT : " +Excep.errorMsg;
				if(JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException( JtsCode1, message );
			}
			
			if(JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		
		}
		catch (Exception e)
		{
				JtsCode = -1000	;
				/*
				* Error Log
				*/
				CPISGeneral.ErrorLog_MT	(	-1000,
											JtsCode,
											"CreateVolume_MT/Exception",
											e.getMessage (),
											false,
											null,
											e
										);

				message = "CreateVolume_MT/Exception : " +e.getMessage ();
				
				if(JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}

				throw new JPISException( JtsCode, message );
	
		}
		catch (Error er)
		{
			JtsCode = -1000	;
			/*
			* Error Log
			*/
			CPISGeneral.ErrorLog_MT	(	-1000,
										JtsCode,
										"CreateVolume_MT/Error",
										er.getMessage(),
										false,
										null,
										er
										);

			message = "CreateVolume_MT/Error : " +er.getMessage ();
			
			if(JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		
			throw new JPISException( JtsCode, message );
		}

	}




}
