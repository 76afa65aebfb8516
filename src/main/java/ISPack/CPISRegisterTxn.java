package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverSite;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;

import java.util.Vector;

/**
* 	
* 	<p> CPISRegisterTxn  class handles following calls :   
* 	<ul>
*	   <li>RegisterSite</li>
*	   <li>ChangeSiteProperty</li>
*	   <li>RegisterConnection</li>
*	   <li>UnRegisterConnection</li>
*	   <li>RegisterSite_MT</li>
*	   <li>ChangeSiteProperty_MT</li>
*	   <li>WebProcessForSite_MT</li>
*   </ul>
*   
*/
public	class CPISRegisterTxn implements JPISErrors, JPISConstants
{

	/**
	* <pre> 
	*		 Purpose :	RegisterSite call maintains entry for new Site, which communicates with the same Transaction Server. 
	*		 Syntax :	protected static void RegisterSite(String		cabinetName ,
												String		SiteAddress ,
												short		PortId ,
												String		SiteName ,
												JPDBShort	SiteId)
														
		 Input Parameters :	cabinetName        	: (String) Name of the cabinet.
							SiteAddress			: (input String):value holds the IP address of the site.  		 
							PortId				: (input short ):value holds the SMS Port Number 
							SiteName 			: (input String):value holds the logical name of the site. 
															 								
		  Output Parameters : 	SiteId				: (output JPDBShort) Site Id of the newly added site. 
		  	  																
	   Return Values  :	none
	   Exceptions     : JPISException-In case of failure to perform intended operation.

	*/    
	 
	protected static void RegisterSite(String cabinetName, String SiteAddress, short PortId, String SiteName, JPDBShort SiteId) 
			 throws JPISException
	{
		int   				JtsCode;
		JPDBInteger 		oSQLStat;
		JPISRecoverSite  	oSiteInfo;
		CSMSRqstr 		hRemoteSMS = null;
   		
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,
								 -6001,
								 "RegisterSite", 
								 "Invalid cabinetName specified");	
			throw CImageServer.oExcep;
		}
		if (SiteAddress == null || SiteAddress.length() > 49)
		{			
			CPISGeneral.ErrorLog(3,
								 -6001,
								 "RegisterSite", 
								 "Invalid SiteAddress specified");
			throw CImageServer.oExcep;
		}
		if (PortId < 0 || PortId > 65535)
		{
			CPISGeneral.ErrorLog(3,
								 -6001,
								 "RegisterSite",
								 "Invalid PortId specified");
			throw CImageServer.oExcep;
		}
		if (SiteName == null || SiteName.length() > 34)
		{
			CPISGeneral.ErrorLog(3,
								 -6001,
								 "RegisterSite", 
								 "Invalid SiteName specified");
			throw CImageServer.oExcep;
		}
		if (SiteId == null)
		{
			CPISGeneral.ErrorLog(3,
								 -6001,
								 "RegisterSite",
								 "Invalid Output Parameter For SiteId:NULL specified");
			throw CImageServer.oExcep;
		}

		 // Make sure connection exists with Transaction Server.
		if (!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,
								 -6003,
								 "RegisterSite", 
								 "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
	
		oSQLStat = new JPDBInteger();
		
		hRemoteSMS = new CSMSRqstr();  
		CPISIOInterface.ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);

		/*
		--Register a new Site in MASTER			
		*/
		try
		{
			CImageServer.JtsIsrvr.NGOISRegisterSite(cabinetName, SiteAddress, PortId, SiteName, SiteId, oSQLStat); 

			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2,
									 oSQLStat.value,
									 "RegisterSite",
									 oSQLStat.errorMsg);
				CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);							
				throw CImageServer.oExcep;	
			}
		}
		catch (JtsException JtsExcep)
		{
			JtsCode = JtsExcep.getErrorCode();
			
			CPISGeneral.ErrorLog(5,
							JtsCode,
							"RegisterSite",
							JtsExcep.errorMsg);
			CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
			throw CImageServer.oExcep;
	    }
		/*
		--Register in SMS Configuration File of Remote Site
		*/
		oSiteInfo = new JPISRecoverSite();

		oSiteInfo.m_sSiteId         =	SiteId.value;
		oSiteInfo.m_strSiteAddress  =	new String(SiteAddress);
		oSiteInfo.m_sPortId         =	PortId;
		oSiteInfo.m_strSiteName		=	new String(SiteName);
						
		try
		{
			CPISIOInterface.ISRegisterSite(oSiteInfo, hRemoteSMS);
		}
		catch(JPISException ISExcep)	
		{
			/*
			--Unregister the site from Database if not registered in Source SMS
			*/
			
			try
			{
				CImageServer.JtsIsrvr.NGOISUnRegisterSite(cabinetName, SiteId.value, oSQLStat);
				
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog(2,
										 oSQLStat.value,
										 "RegisterSite",
										 oSQLStat.errorMsg);
					CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
					throw CImageServer.oExcep;				
				}
			}
			catch (JtsException JtsExcep)
			{
				JtsCode = JtsExcep.getErrorCode();
														
				CPISGeneral.ErrorLog(5,
								JtsCode,
								"RegisterSite",
								JtsExcep.errorMsg);
				CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
				throw CImageServer.oExcep;
			}	
			CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
			throw ISExcep;
		}
		CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
	}


	/**
	* <pre> 
	*        Purpose : 		ChangeSiteProperty function updates site's information in Database and its copy in configuration file 
							of source SMS of Remote Site.
	*		 Syntax :	protected static void ChangeSiteProperty (String		cabinetName , 
													 String		SiteAddress , 
													 short 		PortId , 
													 String		SiteName ,
													 short		SiteId,
													 Vector		oSiteInfo) 
								
	 	 Input Parameters :	cabinetName        : (String) Name of the cabinet.
							SiteAddress        : (input String):value holds the Ip Adress of the site 	 
							PortId        	   : (input short):value holds the SMS Port Number  
							SiteName           : (input String):value holds the logical name of the site 
							SiteId             : (input short) : value holds the Site Id
		  	 Output Parameter:	oSiteInfo		  : (output Vector)Prev Site Info.
	
	   Return Values :	none 
	   Exceptions: JPISException-In case of failure to perform intended operation.
	*/  
		 
	protected static void ChangeSiteProperty (String cabinetName, String SiteAddress, 	short PortId, 
										String SiteName, short SiteId, Vector oSiteInfo) 
		throws JPISException
	{
		   
		int   				JtsCode;	
		JPDBInteger 		oSQLStat;
		JPDBString          iSiteAddress = new JPDBString(SiteAddress);
		JPDBShort			iportId = new JPDBShort(PortId);
		short				OldPortId;
	    String				OldSiteAddress;
		CSMSRqstr 		hRemoteSMS = null;

   		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,
								-6001,
								"ChangeSiteProperty", 
								"Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
	
		if (SiteId < 0)
		{
			CPISGeneral.ErrorLog(3,
								-6001,
								"ChangeSiteProperty", 
								"Invalid PortId specified");
			throw CImageServer.oExcep;
		}
	
		if (oSiteInfo == null)
		{
			CPISGeneral.ErrorLog(3,
								-6001,
								"ChangeSiteProperty", 
								"Invalid Output Parameter For SiteInfo:NULL specified");
			throw CImageServer.oExcep;
		}
	
		 // Make sure connection exists with Transaction Server.
		if (!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,
								-6003,
								"ChangeSiteProperty", 
								"No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		oSQLStat = new JPDBInteger();
		hRemoteSMS = new CSMSRqstr();  
	
		CPISIOInterface.ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);
	
		try
		{
			CImageServer.JtsIsrvr.NGOISCheckSite(cabinetName, 
										SiteId, iSiteAddress, iportId, oSQLStat);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2,
									oSQLStat.value,
									"ChangeSiteProperty",
									 oSQLStat.errorMsg);
				CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);							
				throw CImageServer.oExcep;	
			}
		}
		catch (JtsException JtsExcep)
		{
			JtsCode = JtsExcep.getErrorCode();
																	
			CPISGeneral.ErrorLog(5,
								JtsCode,
								"ChangeSiteProperty",
								JtsExcep.errorMsg);
			CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
			throw CImageServer.oExcep;
		}
		OldSiteAddress = iSiteAddress.value;
		OldPortId      = iportId.value;
	
		if(SiteAddress != null && SiteAddress.length() > 0 && SiteAddress.charAt(0) != 0)
				iSiteAddress.value = SiteAddress;
	
		if(PortId > 0 && PortId <= 65535)
				iportId.value = PortId;
	
		try
		{
			CImageServer.JtsIsrvr.NGOISChangeSiteProperty(cabinetName, iSiteAddress.value, 
												  iportId.value, SiteName, SiteId, oSQLStat, oSiteInfo);
			if(oSQLStat.value != 0)					
			{
				CPISGeneral.ErrorLog(2,
												oSQLStat.value,
												"ChangeSiteProperty",
												oSQLStat.errorMsg);
				CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
				throw CImageServer.oExcep;
			}
		}
		catch (JtsException JtsExcep)
		{
			JtsCode = JtsExcep.getErrorCode();
			
			CPISGeneral.ErrorLog(5,
								JtsCode,
								"ChangeSiteProperty",
								JtsExcep.errorMsg);
			CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);
			throw CImageServer.oExcep;
		}
	
		try
		{
			CPISIOInterface.ISDisconnectFromRemoteSMS(hRemoteSMS);	
		}
		catch(JPISException ISExcep)
		{
			throw ISExcep;
		}

	}

	/**
	* <pre> 
	*		 		 Purpose :	RegisterConnection function  establishes a logical connection between Remote Image Server 
								and Source SMS, so that asynchronous messages can be exchanged between the two objects.
	*		 Syntax :	protected static void RegisterConnection(String		cabinetName ,
												short 		PrefSite ) 
		 Input Parameters : 	cabinetName        : (String) Name of the cabinet.  
								PrefSite			: (input short):indicates owner of the cabinet. 
				  																		
	   Return Values  :	 none
	   Exceptions: JPISException-In case of failure to perform intended operation.
	*/   
		
	protected static void RegisterConnection(String cabinetName, short PrefSite) 
	   throws JPISException
	{
		int   					JtsCode;	
		JPDBInteger 			oSQLStat;
		JPDBString				oSiteAddress;
		JPDBShort				oPortId;	
		Vector 					vVolReplicas;

		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,
								-6001,
								"RegisterConnection", 
								"Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (PrefSite <= 0)
		{
			CPISGeneral.ErrorLog(3,
								-6001,
								"RegisterConnection", 
								"Invalid SiteId specified");
			throw CImageServer.oExcep;
		}
		 // Make sure connection exists with Transaction Server.
		if (!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,
								-6003,
								"RegisterConnection", 
								"No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		oSQLStat         =  new JPDBInteger();
		oSiteAddress     =  new JPDBString();
		oPortId          =  new JPDBShort();
	    
		try
		{
			CImageServer.JtsIsrvr.NGOISCheckSite(cabinetName, PrefSite,	oSiteAddress, oPortId, oSQLStat);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2,
								oSQLStat.value,
								"RegisterConnection",
								oSQLStat.errorMsg);			
				throw CImageServer.oExcep;	
			}
		}
		catch (JtsException JtsExcep)
		{
			JtsCode = JtsExcep.getErrorCode();
			CPISGeneral.ErrorLog(5,
							JtsCode,
							"RegisterConnection",
							JtsExcep.errorMsg);
			throw CImageServer.oExcep;
		}	

		/*
				--Get the Replicas Site Information from Volume Table For All Volumes of Cabinet
		*/
		vVolReplicas = new Vector();
				
		 try
		 {
			 CImageServer.JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName,vVolReplicas,oSQLStat);
			 if(oSQLStat.value != 0)
			 {
				 CPISGeneral.ErrorLog(2,
								oSQLStat.value,
								"RegisterConnection",
								oSQLStat.errorMsg);
				 throw CImageServer.oExcep;
			 }
		 }
		catch (JtsException JtsExcep)
		{
			JtsCode = JtsExcep.getErrorCode();
				
			CPISGeneral.ErrorLog(5,
							JtsCode,
							"RegisterConnection",
							JtsExcep.errorMsg);
			throw CImageServer.oExcep;
		}

		/*
		   --Create 2D array and connect to all Remote Image Servers 	 
		*/
				
		try
		{
			CPISGeneral.PrepareSitesForVolume(vVolReplicas);
		
			short port=0;
			String tempstr1 = CImageServer.readIniForSMS("SMSIp",PrefSite,cabinetName);	
			String tempstr2 = CImageServer.readIniForSMS("SMSPort",PrefSite,cabinetName);	
			boolean BError = false;
			try			
			{
				port = Short.parseShort(tempstr2);				
			}
			catch(NumberFormatException e)
			{
				BError = true;
			}
			if((tempstr1.equalsIgnoreCase("")) || (tempstr2.equalsIgnoreCase("")) || (BError))			
			{		
				CPISIOInterface.ISConnectToSMS(oSiteAddress.value, oPortId.value);
			}
			else
			{							
				CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using"
									+" IP:"+tempstr1+": Port :"+port+":");
				CPISIOInterface.ISConnectToSMS(tempstr1, port);			
			}
		}
		catch(JPISException excp)
		{
			CImageServer.hSMS    = null;
			CImageServer.VolumeSites = null;
			throw excp;
		}	
				
		CImageServer.oClientSite.setClientSite(PrefSite);
			
			   
	}

   /**
	* <pre> 
	*		 	Purpose : 	UnRegisterConnection function terminate the logical connection between Remote Image Server 
							and Source SMS Server , established during RegisterConnection().  
	*		 	Syntax : 	protected static void UnRegisterConnection() 
														
	  Input Parameters :	Nothing
	   Return Values : none
	   Exceptions: JPISException-In case of failure to perform intended operation.

	*/    

	protected static void UnRegisterConnection() 
		throws JPISException
	{
				
		if(CImageServer.hSMS == null)
		{
			CPISGeneral.ErrorLog(3,
								-6017,
								"UnRegisterConnection", 
								"Already disconnected from SMS");

			throw CImageServer.oExcep;
		}
	
		try
		{
			CPISIOInterface.ISDisconnectFromSMS();
		}
		catch(JPISException ISExcep)
		{
			throw ISExcep;
		}
		
		CImageServer.oClientSite.setClientSite((short)-100);
		
	}

	/**
	 * <pre>
	 *             RegisterSite_MT call maintains entry for new Site, which communicates with the same Transaction Server.
	 *			Syntax: public static void RegisterSite_MT(JtsConnection	JtsCon,
	 *                                           String		JtsAddress,
	 *                                           short		PortId,
	 *                                           String		cabinetName,
	 *                                           String		SiteAddress,
	 *                                           short		sPortId,
	 *                                           String		SiteName,
	 *                                           JPDBShort	SiteId)
	 *		 Input Parameter    :     
	 *                              JtsCon	: (Input JtsConnection  Connection object to connect server
	 *				JtsAddress			: (input String) IP address of Transaction Server.
	 *				PortId				: (input short) Port Id of Transaction Server.
	 *		     	cabinet Name        : (Input String)name of the cabinet containing the document. 
	 *		     	SiteAddress     	: (input String) value holds the IP address of the site.
	 *		     	sPortId				: (input short) value holds the SMS Port Number.
	 *		     	SiteName			: (input String) value holds the logical name of the site.
	 *
	 * 		Output Parameters       : 	SiteId	: (output JPDBShort) Site Id of the newly added site. 
	 *
	 * 		Return Values: none.
	 *		Exceptions: JPISException   In case of failure to perform intended operation.    
	 * </pre>
	 */     
							
	public static void RegisterSite_MT(JtsConnection JtsCon,
												String JtsAddress, short PortId,
												String cabinetName, String SiteAddress,
												short sPortId, String SiteName, JPDBShort SiteId) 
			throws JPISException
	{
		int                 JtsCode;
		JPDBInteger         oSQLStat;
		JPISRecoverSite     oSiteInfo;
		CSMSRqstr           hRemoteSMS = null;
		JtsImgSrvr			JtsIsrvr=null;
		boolean				JtsCloseConFlag=false;			 
		String				message=null;
		String				ISEncoding		= CImageServer.ISEncoding;

		try
		{
			if(JtsCon==null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
				"RegisterSite_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
				false, null);
				message = "RegisterSite_MT : Invalid Socket Handle or Connection parameters to "+
				"connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
	
			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
				"RegisterSite_MT", "Invalid cabinet name specified.",
				false, null);
				message = "RegisterSite_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001, message);
			}
	
			if (SiteAddress == null || SiteAddress.length() > 49)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
				"RegisterSite_MT", "Invalid SiteAddress specified.",
				false, null);
				message = "RegisterSite_MT : Invalid SiteAddress : "+SiteAddress+" specified.";
				throw new JPISException(-6001, message);
			}
	
			if (PortId < 0 || PortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
				"RegisterSite_MT", "Invalid PortId specified.",
				false, null);
				message = "RegisterSite_MT : Invalid PortId : "+PortId+" specified.";
				throw new JPISException(-6001, message);
			}
			if (SiteName == null || SiteName.length() > 34)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
				"RegisterSite_MT", "Invalid SiteName specified.",
				false, null);
				message = "RegisterSite_MT : Invalid SiteName : "+SiteName+" specified.";
				throw new JPISException(-6001, message);
			}
			if (SiteId == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
				"RegisterSite_MT", "Invalid Output Parameter For SiteId:NULL specified",
				false, null);
				message = "RegisterSite_MT : Invalid Output Parameter For SiteId:NULL specified";
				throw new JPISException(-6001, message);
			}
						
			oSQLStat = new JPDBInteger();
			
			hRemoteSMS = new CSMSRqstr();
			CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMS, SiteAddress, sPortId,
			false, null);
	
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding); 
					JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, 
					"RegisterSite_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "RegisterSite_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(JtsCode, message);
				}
			}
			else
			{
				if(JtsCon==null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr=null;
						JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT( 5, JtsCode,
						"RegisterSite_MT/NGOConnectToServer", JtsExcep.errorMsg,
						 false, null, JtsExcep);
						message = "RegisterSite_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(JtsCode, message);
					}
				}
				else
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
			}
			/*
			--Register a new Site in MASTER
			*/
			try
			{
				JtsIsrvr.NGOISRegisterSite(cabinetName, SiteAddress, sPortId, SiteName,
													SiteId, oSQLStat);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
					"RegisterSite_MT/NGOISRegisterSite", oSQLStat.errorMsg, false, null);
					message = "RegisterSite_MT/NGOISRegisterSite: "+oSQLStat.errorMsg;
					if (JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection();
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(oSQLStat.value, message);
				}
			}
			catch (JtsException Excep)
			{
				JtsCode = Excep.getErrorCode();
				message = "RegisterSite_MT/NGOISRegisterSite: "+Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, JtsCode,
				"RegisterSite_MT/NGOISRegisterSite", message, false, null, Excep);
				if (JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(JtsCode, message);
			}
			/*
			--Register in SMS Configuration File of Remote Site
			*/
			oSiteInfo = new JPISRecoverSite();
			oSiteInfo.m_sSiteId = SiteId.value;
			oSiteInfo.m_strSiteAddress = new String(SiteAddress);
			oSiteInfo.m_sPortId = sPortId;
			oSiteInfo.m_strSiteName = new String(SiteName);
			
			try
			{
				CPISIOInterface.ISRegisterSite_MT(oSiteInfo, hRemoteSMS);
			}
			catch(JPISException ISExcep)
			{
				try
				{
					/*
					--Unregister the site from Database if not registered in Source SMS
					*/
					JtsIsrvr.NGOISUnRegisterSite(cabinetName, SiteId.value, oSQLStat);
					if(oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
						"RegisterSite_MT/NGOISUnRegisterSite", oSQLStat.errorMsg, false, null);
						message = "RegisterSite_MT/NGOISUnRegisterSite: "+oSQLStat.errorMsg;
						if (JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection();
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(oSQLStat.value, message);
					}
				}
				catch (JtsException Excep)
				{
					JtsCode = Excep.getErrorCode();
					message = "RegisterSite_MT/NGOISUnRegisterSite: "+Excep.errorMsg;
					CPISGeneral.ErrorLog_MT(5, JtsCode,
					"RegisterSite_MT/NGOISUnRegisterSite", message, false, null, Excep);
					if (JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection();
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(JtsCode, message);
				}
				if (JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection();
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw ISExcep;
			}
			if (JtsCloseConFlag == true)
			JtsIsrvr.NGOCloseConnection();
			
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			return;
		}
		catch (Exception e)
		{
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
						"RegisterSite_MT/Exception", e.getMessage(), false, null, e);
			message = "RegisterSite_MT/Exception : "+e.getMessage();
			if (JtsCloseConFlag == true)
			JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
		catch (java.lang.Error er)
		{
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
						"RegisterSite_MT/Error", er.getMessage(), false, null, er);
			message = "RegisterSite_MT/Error : "+er.getMessage();
			if (JtsCloseConFlag == true)
			JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
	}

	/**
	 * <pre>
	 *             RegisterSite_MT call maintains entry for new Site, which communicates with the same Transaction Server.
	 *		 Syntax :     		 public static void RegisterSite_MT(		JtsConnection	JtsCon,
	 *												String		JtsAddress,
	 *												short		PortId,
	 *												String		cabinetName,
	 *												String		SiteAddress,
	 *												short		sPortId,
	 *												String		SiteName,
	 *												JPDBShort	SiteId,
	 * 												short		SMSType,
	 * 												String		strAccessKey,
	 * 												String		strSecretKey)
	 *		 Input Parameter    :     
	 * 				JtsCon      : (Input JtsConnection  Connection object to connect server
	 *				JtsAddress  : (input String) IP address of Transaction Server.
	 *				PortId      : (input short) Port Id of Transaction Server.
	 *		     	cabinet Name        : (Input String)name of the cabinet containing the document.          
	 *		     	SiteAddress     : (input String) value holds the IP address of the site.
	 *		     	sPortId         : (input short) value holds the SMS Port Number.
	 *		     	SiteName        : (input String) value holds the logical name of the site.
	 * 			SMSType     : (input short) value holds the SMS TYPE.
	 * 			strAccessKey       :(input String) value holds the Access Key.
	 * 			strSecretKey       :(input String) value holds the secret key. 
	 *
	 * 		Output Parameters       : 	SiteId   : (output JPDBShort) Site Id of the newly added site. 
	 *
	 * 		Return Values: none.
	 *		Exceptions: JPISException   In case of failure to perform intended operation.    
	 * </pre>
	 */     
							
	public static void RegisterSite_MT(JtsConnection JtsCon,
												String JtsAddress, short PortId,
												String cabinetName, String SiteAddress,
												short sPortId, String SiteName,
												JPDBShort SiteId, short SMSType, 
												String strAccessKey, String strSecretKey) 
												throws JPISException
	{
		int                 JtsCode;
		JPDBInteger         oSQLStat;
		JPISRecoverSite     oSiteInfo;
		CSMSRqstr           hRemoteSMS = null;
		JtsImgSrvr			JtsIsrvr=null;
		boolean				JtsCloseConFlag=false;			 
		String				message=null;
		String				ISEncoding		= CImageServer.ISEncoding;
		try
		{
			if(JtsCon==null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"RegisterSite_MT", 
										"Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
										false, 
										null);
				message = "RegisterSite_MT : Invalid Socket Handle or Connection parameters to "+
						  "connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
	
			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"RegisterSite_MT", 
										"Invalid cabinet name specified.", 
										false, 
										null);
				message = "RegisterSite_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001, message);
			}
	
			if ((SMSType != 2) && (SiteAddress == null || SiteAddress.length() > 49))
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"RegisterSite_MT", 
										"Invalid SiteAddress specified.", 
										false, 
										null);
				message = "RegisterSite_MT : Invalid SiteAddress : "+SiteAddress+" specified.";
				throw new JPISException(-6001, message);
			}
	
			if (SMSType==1 && (sPortId < 0 || sPortId > 65535))
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"RegisterSite_MT", 
										"Invalid PortId specified.", 
										false, 
										null);
				message = "RegisterSite_MT : Invalid PortId : "+sPortId+" specified.";
				throw new JPISException(-6001, message);
			}
	
			if (SiteName == null || SiteName.length() > 34)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"RegisterSite_MT", 
										"Invalid SiteName specified.", 
										false, 
										null);
				message = "RegisterSite_MT : Invalid SiteName : "+SiteName+" specified.";
				throw new JPISException(-6001, message);
			}
	
			if (SiteId == null)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"RegisterSite_MT",
										"Invalid Output Parameter For SiteId:NULL specified", 
										false, 
										null);
				message = "RegisterSite_MT : Invalid Output Parameter For SiteId:NULL specified";
				throw new JPISException(-6001, message);
			}
						
			oSQLStat = new JPDBInteger();
			
			if (SMSType==1)
			{
				hRemoteSMS = new CSMSRqstr();
				CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMS, SiteAddress, sPortId, false, null);
			}
	
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding); 
					JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
												   CImageServer.ISJndiContextFactory,
												   CImageServer.ISLookupBean,
												   CImageServer.ISUrlPackagePrefix,
												   CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, 
											JtsCode, 
											"RegisterSite_MT/NGOConnectToServer", 
											JtsExcep.errorMsg, 
											false, 
											null, 
											JtsExcep);
					message = "RegisterSite_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
					if(SMSType==1)
					{
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					}
					throw new JPISException(JtsCode, message);
				}
			}
			else
			{
				if(JtsCon==null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr=null;
						JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT( 5, 
											JtsCode, 
											"RegisterSite_MT/NGOConnectToServer", 
											JtsExcep.errorMsg, 
											false, 
											null, 
											JtsExcep);
						message = "RegisterSite_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
						if(SMSType==1)
						{
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						}
						throw new JPISException(JtsCode, message);
					}
				}
				else
				{
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}
			/*
			--Register a new Site in MASTER
			*/
			try
			{
				JtsIsrvr.NGOISRegisterSite(cabinetName, SiteAddress, sPortId, SiteName,
														SiteId, oSQLStat, SMSType, strAccessKey, strSecretKey);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, 
											oSQLStat.value,
											"RegisterSite_MT/NGOISRegisterSite", 
											oSQLStat.errorMsg, 
											false, 
											null);
					message = "RegisterSite_MT/NGOISRegisterSite: "+oSQLStat.errorMsg;
						
					if (JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					if(SMSType==1)
					{
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					}
					throw new JPISException(oSQLStat.value, message);
				}
			}
			catch (JtsException Excep)
			{
				JtsCode = Excep.getErrorCode();
				message = "RegisterSite_MT/NGOISRegisterSite: "+Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, 
										JtsCode,
										"RegisterSite_MT/NGOISRegisterSite", 
										message, 
										false, 
										null, 
										Excep);
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				if(SMSType==1)
				{
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				}
				throw new JPISException(JtsCode, message);
			}
			/*
			--Register in SMS Configuration File of Remote Site
			*/
			if(SMSType==1)
			{
				oSiteInfo = new JPISRecoverSite();
				oSiteInfo.m_sSiteId = SiteId.value;
				oSiteInfo.m_strSiteAddress = new String(SiteAddress);
				oSiteInfo.m_sPortId = sPortId;
				oSiteInfo.m_strSiteName = new String(SiteName);
			
				try
				{
					CPISIOInterface.ISRegisterSite_MT(oSiteInfo, hRemoteSMS);
				}
				catch(JPISException ISExcep)
				{
					try
					{
						/*
						--Unregister the site from Database if not registered in Source SMS
						*/
						JtsIsrvr.NGOISUnRegisterSite(cabinetName, SiteId.value, oSQLStat);
						if(oSQLStat.value != 0)
						{
							CPISGeneral.ErrorLog_MT(2, 
													oSQLStat.value,
													"RegisterSite_MT/NGOISUnRegisterSite", 
													oSQLStat.errorMsg, 
													false, 
													null);
							message = "RegisterSite_MT/NGOISUnRegisterSite: "+oSQLStat.errorMsg;
							if (JtsCloseConFlag == true)
							{
								JtsIsrvr.NGOCloseConnection();
							}
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
							throw new JPISException(oSQLStat.value, message);
						}
					}
					catch (JtsException Excep)
					{
						JtsCode = Excep.getErrorCode();
						message = "RegisterSite_MT/NGOISUnRegisterSite: "+Excep.errorMsg;
						CPISGeneral.ErrorLog_MT(5, 
												JtsCode,
												"RegisterSite_MT/NGOISUnRegisterSite", 
												message, 
												false, 
												null, 
												Excep);
						if (JtsCloseConFlag == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(JtsCode, message);
					}
					if (JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw ISExcep;
				}
			}
			if (JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			if(SMSType==1)
			{
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			return;
		}
		catch (Exception e)
		{
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, 
									JtsCode,
									"RegisterSite_MT/Exception", 
									e.getMessage(), 
									false, 
									null, 
									e);
			message = "RegisterSite_MT/Exception : "+e.getMessage();
			if (JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}
		catch (java.lang.Error er)
		{
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, 
									JtsCode,
									"RegisterSite_MT/Error", 
									er.getMessage(), 
									false, 
									null, 
									er);
			message = "RegisterSite_MT/Error : "+er.getMessage();
			if (JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}
	}


	/**
	 * <pre>
	 *             RegisterSite_MT call maintains entry for new Site, which communicates with the same Transaction Server.
	 *			Syntax: public static void RegisterSite_MT(JtsConnection	JtsCon,
	 *												String		JtsAddress,
	 *												short		PortId,
	 *												String		cabinetName,
	 *												String		SiteAddress,
	 *												short		sPortId,
	 *												String		SiteName,
	 *												JPDBShort	SiteId,
	 *												short		SMSType,
	 *												String		strUserName,
	 *												String		strUserPassword,
	 *												String		strNameSpace)
	 *		 Input Parameter    :     
	 * 		JtsCon      : (Input JtsConnection  Connection object to connect server
	 *		JtsAddress  : (input String) IP address of Transaction Server.
	 *		PortId      : (input short) Port Id of Transaction Server.
	 *		cabinet Name        : (Input String)name of the cabinet containing the document. 
	 *		SiteAddress     : (input String) value holds the IP address of the site.
	 *		sPortId         : (input short) value holds the SMS Port Number.
	 *		SiteName        : (input String) value holds the logical name of the site.
	 * 		SMSType     : (input short) value holds the SMS TYPE.
	 * 		strUserName       :(input String) value holds the user name.
	 * 		strUserPassword   :(input String) value holds the user password. 
	 * 		strNameSpace      :(input String) value holds the name space. 
	 *
	 * 		Output Parameters       : 	SiteId   : (output JPDBShort) Site Id of the newly added site. 
	 *
	 * 		Return Values: none.
	 *		Exceptions: JPISException   In case of failure to perform intended operation.    
	 * </pre>
	 */     

	public static void RegisterSite_MT(JtsConnection JtsCon,
												String JtsAddress, short PortId,
												String cabinetName, String SiteAddress,
												short sPortId, String SiteName, JPDBShort SiteId, short SMSType,
												String strUserName, String strUserPassword, String strNameSpace)
												throws JPISException {
		int                 JtsCode;
		JPDBInteger         oSQLStat;
		JPISRecoverSite     oSiteInfo;
		CSMSRqstr           hRemoteSMS = null;
		JtsImgSrvr			JtsIsrvr=null;
		boolean				JtsCloseConFlag=false;			 
		String				message=null;
		String				ISEncoding		= CImageServer.ISEncoding;
		try
		{
		if(JtsCon==null && JtsAddress == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"RegisterSite_MT", 
									"Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
									false, 
									null);
			message = "RegisterSite_MT : Invalid Socket Handle or Connection parameters to "+
					  "connect to Transaction Server.";
			throw new JPISException(-6001, message);
		}

		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"RegisterSite_MT", 
									"Invalid cabinet name specified.", 
									false, 
									null);
			message = "RegisterSite_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
			throw new JPISException(-6001, message);
		}

		if (SMSType==1 && (SiteAddress == null || SiteAddress.length() > 49))
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"RegisterSite_MT", 
									"Invalid SiteAddress specified.", 
									false, 
									null);
			message = "RegisterSite_MT : Invalid SiteAddress : "+SiteAddress+" specified.";
			throw new JPISException(-6001, message);
		}

		if (SMSType==1 && (sPortId < 0 || sPortId > 65535))
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"RegisterSite_MT", 
									"Invalid PortId specified.", 
									false, 
									null);
			message = "RegisterSite_MT : Invalid PortId : "+sPortId+" specified.";
			throw new JPISException(-6001, message);
		}

		if (SiteName == null || SiteName.length() > 34)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"RegisterSite_MT", 
									"Invalid SiteName specified.", 
									false, 
									null);
			message = "RegisterSite_MT : Invalid SiteName : "+SiteName+" specified.";
			throw new JPISException(-6001, message);
		}

		if (SiteId == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"RegisterSite_MT",
									"Invalid Output Parameter For SiteId:NULL specified", 
									false, 
									null);
			message = "RegisterSite_MT : Invalid Output Parameter For SiteId:NULL specified";
			throw new JPISException(-6001, message);
		}
					
		oSQLStat = new JPDBInteger();

		if (SMSType==1)
		{
			hRemoteSMS = new CSMSRqstr();
			CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMS, SiteAddress, sPortId, false, null);
		}

		if(CImageServer.IsJNDI)
		{
			try
			{
				JtsIsrvr = new JtsImgSrvr(ISEncoding); 
				JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
											   CImageServer.ISJndiContextFactory,
											   CImageServer.ISLookupBean,
											   CImageServer.ISUrlPackagePrefix,
											   CImageServer.ISPartitionName);
				JtsCloseConFlag = true;
			}
			catch(JtsException JtsExcep)
			{
	
				JtsIsrvr=null;
				JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT( 5, 
										JtsCode, 
										"RegisterSite_MT/NGOConnectToServer", 
										JtsExcep.errorMsg, 
										false, 
										null, 
										JtsExcep);
				message = "RegisterSite_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
				if(SMSType==1)
				{
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				}
				throw new JPISException(JtsCode, message);
			}
		} else {
			if(JtsCon==null){
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, 
										JtsCode, 
										"RegisterSite_MT/NGOConnectToServer", 
										JtsExcep.errorMsg, 
										false, 
										null, 
										JtsExcep);
					message = "RegisterSite_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
					if(SMSType==1)
					{
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					}
					throw new JPISException(JtsCode, message);
				}
			}
			else
			{
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
			}
		}
		/*
		--Register a new Site in MASTER
		*/
		try
		{
			JtsIsrvr.NGOISRegisterSite(cabinetName, SiteAddress, sPortId, SiteName,
													SiteId, oSQLStat, SMSType, strUserName, strUserPassword, strNameSpace);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2, 
										oSQLStat.value,
										"RegisterSite_MT/NGOISRegisterSite", 
										oSQLStat.errorMsg, 
										false, 
										null);
				message = "RegisterSite_MT/NGOISRegisterSite: "+oSQLStat.errorMsg;
					
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
			   }
				
			   if(SMSType==1)
				   {
					   CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				   }

				throw new JPISException(oSQLStat.value, message);
			}
		}
		catch (JtsException Excep)
		{
			JtsCode = Excep.getErrorCode();
			message = "RegisterSite_MT/NGOISRegisterSite: "+Excep.errorMsg;
			CPISGeneral.ErrorLog_MT(5, 
									JtsCode,
									"RegisterSite_MT/NGOISRegisterSite", 
									message, 
									false, 
									null, 
									Excep);
			if (JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			if(SMSType==1)
			{
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
		/*
		--Register in SMS Configuration File of Remote Site
		*/
		if(SMSType==1)
		{
			oSiteInfo = new JPISRecoverSite();
			oSiteInfo.m_sSiteId = SiteId.value;
			oSiteInfo.m_strSiteAddress = new String(SiteAddress);
			oSiteInfo.m_sPortId = sPortId;
			oSiteInfo.m_strSiteName = new String(SiteName);
		
			try
			{
				CPISIOInterface.ISRegisterSite_MT(oSiteInfo, hRemoteSMS);
			}
			catch(JPISException ISExcep)
			{
				try
				{
					/*
					--Unregister the site from Database if not registered in Source SMS
					*/
					JtsIsrvr.NGOISUnRegisterSite(cabinetName, SiteId.value, oSQLStat);
					if(oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2, 
												oSQLStat.value,
												"RegisterSite_MT/NGOISUnRegisterSite", 
												oSQLStat.errorMsg, 
												false, 
												null);
						message = "RegisterSite_MT/NGOISUnRegisterSite: "+oSQLStat.errorMsg;
						if (JtsCloseConFlag == true)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(oSQLStat.value, message);
					}
				}
				catch (JtsException Excep)
				{
					JtsCode = Excep.getErrorCode();
					message = "RegisterSite_MT/NGOISUnRegisterSite: "+Excep.errorMsg;
					CPISGeneral.ErrorLog_MT(5, 
												JtsCode,
												"RegisterSite_MT/NGOISUnRegisterSite", 
												message, 
												false, 
												null, 
												Excep);
					if (JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					 throw new JPISException(JtsCode, message);
				}
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw ISExcep;
			}
		}
		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		if(SMSType==1)
		{
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		}
		return;
		}
		catch (Exception e)
		{
		JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, 
								JtsCode,
								"RegisterSite_MT/Exception", 
								e.getMessage(), 
								false, 
								null, 
								e);
		message = "RegisterSite_MT/Exception : "+e.getMessage();
		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode, message);
		}
		catch (java.lang.Error er)
		{
		JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, 
								JtsCode,
								"RegisterSite_MT/Error", 
								er.getMessage(), 
								false, 
								null, 
								er);
		message = "RegisterSite_MT/Error : "+er.getMessage();
		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode, message);
		}
	}



	/**
	 * <pre>
		Purpose :	ChangeSiteProperty function updates site's information in Database and its copy in configuration file 
                    			of source SMS of Remote Site.
	 *    Syntax : 	public static void ChangeSiteProperty_MT(		JtsConnection	JtsCon,
											String		JtsAddress,
											short		JTSPortId,
											String		cabinetName,
											String		SiteAddress,
											short		PortId,
											String		SiteName,
											short		SiteId,
											Vector		oSiteInfo)
	 *		 Input Parameter    :     
		 JtsCon	: (Input JtsConnection  Connection object to connect server
				JtsAddress			: (input String) IP address of Transaction Server.
				JTSPortId			: (input short) Port Id of Transaction Server.
		     	cabinet Name        : (Input String)name of the cabinet containing the document. 
		     	SiteAddress     : (input String) value holds the Ip Address of the site.
		     	PortId          : (input short) value holds the SMS Port Number.
		     	SiteName        : (input String) value holds the logical name of the site.
				SiteId			: (input short) value holds the Site Id. 
	
	 	Output Parameters       : 	oSiteInfo   : (output Vector) Previous Site Information ,this can be used for recovery. 
	
	 	Return Values: none.
		Exceptions: JPISException   In case of failure to perform intended operation.    
	 </pre>
	 */	
	 
	public static void ChangeSiteProperty_MT(JtsConnection JtsCon,
													String JtsAddress, short JTSPortId,
 													String cabinetName, String SiteAddress,
													short PortId, String SiteName,
													short SiteId, Vector oSiteInfo)
												throws JPISException {
	int   				JtsCode;

	JPDBInteger 			oSQLStat;
	JPDBString          		iSiteAddress = new JPDBString(SiteAddress);
	JPDBShort			iportId = new JPDBShort(PortId);

	CSMSRqstr			hRemoteSMS = null;	 
	JtsImgSrvr			JtsIsrvr=null;
	boolean				JtsCloseConFlag=false;			 
	String				message=null;
	String				ISEncoding		= CImageServer.ISEncoding;
	try
	{
		if(JtsCon==null && JtsAddress == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"ChangeSiteProperty_MT", 
									"Invalid Socket Handle or Connection "+
									"parameters to connect to Transaction Server.", 
									false, 
									null);
			message = "ChangeSiteProperty_MT : Invalid Socket Handle or Connection "+
					  "parameters to connect to Transaction Server.";
			throw new JPISException(-6001, message);
		}
	
		if(JTSPortId < 0 || JTSPortId > 65535)
		{
			CPISGeneral.ErrorLog_MT(3,
							-6001,
							"ChangeSiteProperty_MT", 
							"Invalid PortId specified for Transaction Server.", 
							false, 
							null);
			message = "ChangeSiteProperty_MT: Invalid Invalid PortId : "+JTSPortId+
					  " specified for Transaction Server.";
			throw new JPISException(-6001, message);
		}

		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"ChangeSiteProperty_MT", 
									"Invalid cabinet name specified.", 
									false, 
									null);
			message = "ChangeSiteProperty_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
			throw new JPISException(-6001, message);
		}
	
		if (SiteId < 0)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"ChangeSiteProperty_MT", 
									"Invalid SiteId specified.", 
									false, 
									null);
			message = "ChangeSiteProperty_MT : Invalid SiteId : "+SiteId+" specified.";
			throw new JPISException(-6001, message);
		}
	
		if (oSiteInfo == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"ChangeSiteProperty_MT", 
									"Invalid Output Parameter For SiteInfo:NULL specified", 
									false, 
									null);
			message = "ChangeSiteProperty_MT : Invalid Output Parameter For SiteInfo:NULL specified";
			throw new JPISException(-6001, message);
		}
	
		oSQLStat = new JPDBInteger();
		
		hRemoteSMS = new CSMSRqstr();  
		CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMS, SiteAddress, PortId, false, null);
	
		if(CImageServer.IsJNDI)
		{
			try
			{
				JtsIsrvr = new JtsImgSrvr(ISEncoding); 
				JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
											   CImageServer.ISJndiContextFactory,
											   CImageServer.ISLookupBean,
											   CImageServer.ISUrlPackagePrefix,
											   CImageServer.ISPartitionName);
				JtsCloseConFlag = true;
			}
			catch(JtsException JtsExcep)
			{
				JtsIsrvr=null;
				JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT( 5, 
											JtsCode, 
											"ChangeSiteProperty_MT/NGOConnectToServer", 
											JtsExcep.errorMsg, 
											false, 
											null, 
											JtsExcep);
				message = "ChangeSiteProperty_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(JtsCode, message);
			}
	
		} else {
			if(JtsCon==null){
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, JTSPortId,0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, 
												JtsCode, 
												"ChangeSiteProperty_MT/NGOConnectToServer", 
												JtsExcep.errorMsg, 
												false, 
												null, 
												JtsExcep);
					message = "ChangeSiteProperty_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(JtsCode, message);
				}
			}
			else
			JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
		}
	
		/*
		--Update Site information at Master end
		*/
		try
		{

			JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, iSiteAddress, iportId, oSQLStat);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2, 
					oSQLStat.value,
					"ChangeSiteProperty_MT/NGOISCheckSite", 
					oSQLStat.errorMsg, 
					false, 
					null);
				message = "ChangeSiteProperty_MT/NGOISCheckSite: "+oSQLStat.errorMsg;
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(oSQLStat.value, message);
			}
		}
		catch (JtsException Excep)
		{
			JtsCode = Excep.getErrorCode();
			message = "ChangeSiteProperty_MT/NGOISCheckSite: "+Excep.errorMsg;
			CPISGeneral.ErrorLog_MT(5, 
							JtsCode,
							"ChangeSiteProperty_MT/NGOISCheckSite", 
							message, 
							false, 
							null, 
							Excep);
			if (JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
		String OldSiteAddress = iSiteAddress.value;
		short OldPortId      = iportId.value;

		if(SiteAddress != null && SiteAddress.length() > 0 && SiteAddress.charAt(0) != 0)
		{
			iSiteAddress.value = SiteAddress;
		}
		if(PortId > 0 && PortId <= 65535)
		{
			iportId.value = PortId;
		}

		try
		{
			JtsIsrvr.NGOISChangeSiteProperty(cabinetName, iSiteAddress.value, 
			iportId.value, SiteName, SiteId, oSQLStat, oSiteInfo);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2, 
										oSQLStat.value,
										"ChangeSiteProperty_MT/NGOISChangeSiteProperty", 
										oSQLStat.errorMsg, 
										false, 
										null);
				message = "ChangeSiteProperty_MT/NGOISChangeSiteProperty: "+oSQLStat.errorMsg;				
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(oSQLStat.value, message);
			}
		}
		catch (JtsException Excep)
			{
				JtsCode = Excep.getErrorCode();
				message = "ChangeSiteProperty_MT/NGOISChangeSiteProperty: "+Excep.errorMsg;				
				CPISGeneral.ErrorLog_MT(5, 
										JtsCode,
										"ChangeSiteProperty_MT/NGOISChangeSiteProperty", 
										message, 
										false, 
										null, 
										Excep);
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(JtsCode, message);
		}
		try
		{
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);	
		}
		catch(JPISException ISExcep)
		{
			if (JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw ISExcep;
		}
		
		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		return;
	}
	catch (Exception e)
	{
		JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, 
								JtsCode,
								"ChangeSiteProperty_MT/Exception", 
								e.getMessage(), 
								false, 
								null, 
								e);
		message = "ChangeSiteProperty_MT/Exception : "+e.getMessage();
		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode, message);
	}
	catch (java.lang.Error er)
	{
		JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, 
								JtsCode,
								"ChangeSiteProperty_MT/Error", 
								er.getMessage(), 
								false, 
								null, 
								er);
		message = "ChangeSiteProperty_MT/Error : "+er.getMessage();
		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode, message);
	}
}

	/**
	 * <pre>
		Purpose :	ChangeSiteProperty function updates site's information in Database and its copy in configuration file 
                    					of source SMS of Remote Site.
	 *		Syntax : 	public static void ChangeSiteProperty_MT(JtsConnection	JtsCon,
											String		JtsAddress,
											short		JTSPortId,
											String		cabinetName,
											String		SiteAddress,
											short		PortId,
											String		SiteName,
											short		SiteId,
											Vector		oSiteInfo,
											String		strAccessKey,
											String		strSecretKey)
	 *		 Input Parameter    :     
		 JtsCon	: (Input JtsConnection  Connection object to connect server
				JtsAddress			: (input String) IP address of Transaction Server.
				JTSPortId			: (input short) Port Id of Transaction Server.
		     	cabinet Name        : (Input String)name of the cabinet containing the document. 
		     	SiteAddress     : (input String) value holds the Ip Address of the site.
		     	PortId          : (input short) value holds the SMS Port Number.
		     	SiteName        : (input String) value holds the logical name of the site.
				SiteId			: (input short) value holds the Site Id.
				strAccessKey   : (input String) value holds the Access Key. 
				strSecretKey   : (input String) value holds the secret key. 
	
	 	Output Parameters       : 	oSiteInfo   : (output Vector) Previous Site Information ,this can be used for recovery. 
	
	 	Return Values: none.
		Exceptions: JPISException   In case of failure to perform intended operation.    
	 </pre>
	 */	
	 
	public static void ChangeSiteProperty_MT(JtsConnection JtsCon,
													String JtsAddress, short JTSPortId,
 													String cabinetName, String SiteAddress,
													short PortId, String SiteName,
													short SiteId, Vector oSiteInfo,
													String strAccessKey, String strSecretKey)
												throws JPISException {
	int   				JtsCode;

	JPDBInteger 		oSQLStat;
	JPDBString          		iSiteAddress = new JPDBString(SiteAddress);
	JPDBShort			iportId = new JPDBShort(PortId);
	JPDBShort			oSMSType = new JPDBShort();
	JPDBString			oAccesskey = new JPDBString();

	CSMSRqstr			hRemoteSMS = null;	 
	JtsImgSrvr			JtsIsrvr=null;
	boolean				JtsCloseConFlag=false;			 
	String				message=null;
	String				ISEncoding		= CImageServer.ISEncoding;
	try
	{
		if(JtsCon==null && JtsAddress == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"ChangeSiteProperty_MT", 
									"Invalid Socket Handle or Connection "+
									"parameters to connect to Transaction Server.", 
									false, 
									null);
			message = "ChangeSiteProperty_MT : Invalid Socket Handle or Connection "+
					  "parameters to connect to Transaction Server.";
			throw new JPISException(-6001, message);
		}
	
		if(JTSPortId < 0 || JTSPortId > 65535)
		{
			CPISGeneral.ErrorLog_MT(3,
							-6001,
							"ChangeSiteProperty_MT", 
							"Invalid PortId specified for Transaction Server.", 
							false, 
							null);
			message = "ChangeSiteProperty_MT: Invalid Invalid PortId : "+JTSPortId+
					  " specified for Transaction Server.";
			throw new JPISException(-6001, message);
		}

		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"ChangeSiteProperty_MT", 
									"Invalid cabinet name specified.", 
									false, 
									null);
			message = "ChangeSiteProperty_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
			throw new JPISException(-6001, message);
		}
	
		if (SiteId < 0)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"ChangeSiteProperty_MT", 
									"Invalid SiteId specified.", 
									false, 
									null);
			message = "ChangeSiteProperty_MT : Invalid SiteId : "+SiteId+" specified.";
			throw new JPISException(-6001, message);
		}
	
		if (oSiteInfo == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"ChangeSiteProperty_MT", 
									"Invalid Output Parameter For SiteInfo:NULL specified", 
									false, 
									null);
			message = "ChangeSiteProperty_MT : Invalid Output Parameter For SiteInfo:NULL specified";
			throw new JPISException(-6001, message);
		}
	
		oSQLStat = new JPDBInteger();
		if(CImageServer.IsJNDI)
		{
			try
			{
				JtsIsrvr = new JtsImgSrvr(ISEncoding); 
				JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
											   CImageServer.ISJndiContextFactory,
											   CImageServer.ISLookupBean,
											   CImageServer.ISUrlPackagePrefix,
											   CImageServer.ISPartitionName);
				JtsCloseConFlag = true;
			}
			catch(JtsException JtsExcep)
			{
				JtsIsrvr=null;
				JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT( 5, 
											JtsCode, 
											"ChangeSiteProperty_MT/NGOConnectToServer", 
											JtsExcep.errorMsg, 
											false, 
											null, 
											JtsExcep);
				message = "ChangeSiteProperty_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
				if (hRemoteSMS!=null)
				{
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				}
				throw new JPISException(JtsCode, message);
			}
	
		} else {
			if(JtsCon==null){
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, JTSPortId,0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, 
												JtsCode, 
												"ChangeSiteProperty_MT/NGOConnectToServer", 
												JtsExcep.errorMsg, 
												false, 
												null, 
												JtsExcep);
					message = "ChangeSiteProperty_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
					if (hRemoteSMS!=null)
					{
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					}
					throw new JPISException(JtsCode, message);
				}
			}
			else
			JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
		}
	
		/*
		--Update Site information at Master end
		*/
		try
		{

			JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, iSiteAddress, iportId,
									 oSQLStat, oSMSType, oAccesskey);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2, 
					oSQLStat.value,
					"ChangeSiteProperty_MT/NGOISCheckSite", 
					oSQLStat.errorMsg, 
					false, 
					null);
				message = "ChangeSiteProperty_MT/NGOISCheckSite: "+oSQLStat.errorMsg;
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				if (hRemoteSMS!=null)
				{
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				}
				throw new JPISException(oSQLStat.value, message);
			}
		}
		catch (JtsException Excep)
		{
			JtsCode = Excep.getErrorCode();
			message = "ChangeSiteProperty_MT/NGOISCheckSite: "+Excep.errorMsg;
			CPISGeneral.ErrorLog_MT(5, 
							JtsCode,
							"ChangeSiteProperty_MT/NGOISCheckSite", 
							message, 
							false, 
							null, 
							Excep);
			if (JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			if (hRemoteSMS!=null)
			{
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
		if(oSMSType.value == 1)
		{
			hRemoteSMS = new CSMSRqstr();  
			CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMS, SiteAddress, PortId, false, null);		
		}
		String OldSiteAddress = iSiteAddress.value;
		short OldPortId      = iportId.value;

		if(oSMSType.value == 1)
		{
			if(SiteAddress != null && SiteAddress.length() > 0 && SiteAddress.charAt(0) != 0)
			{
				iSiteAddress.value = SiteAddress;
			}
			if(PortId > 0 && PortId <= 65535)
			{
				iportId.value = PortId;
			}
		}

		try
		{
			JtsIsrvr.NGOISChangeSiteProperty(cabinetName, iSiteAddress.value, 
			iportId.value, SiteName, SiteId, oSQLStat, oSiteInfo,
			 oSMSType.value, strAccessKey, strSecretKey);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2, 
										oSQLStat.value,
										"ChangeSiteProperty_MT/NGOISChangeSiteProperty", 
										oSQLStat.errorMsg, 
										false, 
										null);
				message = "ChangeSiteProperty_MT/NGOISChangeSiteProperty: "+oSQLStat.errorMsg;				
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				if (hRemoteSMS!=null)
				{
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				}
				throw new JPISException(oSQLStat.value, message);
			}
		}
		catch (JtsException Excep)
			{
				JtsCode = Excep.getErrorCode();
				message = "ChangeSiteProperty_MT/NGOISChangeSiteProperty: "+Excep.errorMsg;				
				CPISGeneral.ErrorLog_MT(5, 
										JtsCode,
										"ChangeSiteProperty_MT/NGOISChangeSiteProperty", 
										message, 
										false, 
										null, 
										Excep);
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				if (hRemoteSMS!=null)
				{
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				}
				throw new JPISException(JtsCode, message);
		}
		if (hRemoteSMS!=null)
		{
			try
			{
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);	
			}
			catch(JPISException ISExcep)
			{
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw ISExcep;
			}
		}
		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		return;
	}
	catch (Exception e)
	{
		JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, 
								JtsCode,
								"ChangeSiteProperty_MT/Exception", 
								e.getMessage(), 
								false, 
								null, 
								e);
		message = "ChangeSiteProperty_MT/Exception : "+e.getMessage();
		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode, message);
	}
	catch (java.lang.Error er)
	{
		JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, 
								JtsCode,
								"ChangeSiteProperty_MT/Error", 
								er.getMessage(), 
								false, 
								null, 
								er);
		message = "ChangeSiteProperty_MT/Error : "+er.getMessage();
		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode, message);
		}
    }
	
   /**
	 * <pre>
		Purpose :	ChangeSiteProperty function updates site's information in Database and its copy in configuration file 
                    					of source SMS of Remote Site.
	 *		Syntax : 	public static void ChangeSiteProperty_MT(JtsConnection	JtsCon,
											String		JtsAddress,
											short		JTSPortId,
											String		cabinetName,
											String		SiteAddress,
											short		PortId,
											String		SiteName,
											short		SiteId,
											Vector		oSiteInfo,
											String		strUserName,
											String		strUserPassword,
											String		strNameSpace)
	 *		 Input Parameter    :     
		 JtsCon	: (Input JtsConnection  Connection object to connect server
				JtsAddress			: (input String) IP address of Transaction Server.
				JTSPortId			: (input short) Port Id of Transaction Server.
		     	cabinet Name        : (Input String)name of the cabinet containing the document. 
		     	SiteAddress     : (input String) value holds the Ip Address of the site.
		     	PortId          : (input short) value holds the SMS Port Number.
		     	SiteName        : (input String) value holds the logical name of the site.
				SiteId			: (input short) value holds the Site Id.
				strUserName      : (input String) value holds the user name. 
				strUserPassword  : (input String) value holds the user password. 
				strNameSpace     : (input String) value holds the name space. 
	
	 	Output Parameters       : 	oSiteInfo   : (output Vector) Previous Site Information ,this can be used for recovery. 
	
	 	Return Values: none.
		Exceptions: JPISException   In case of failure to perform intended operation.    
	 </pre>
	 */	
	 
	public static void ChangeSiteProperty_MT(JtsConnection JtsCon,
													String JtsAddress, short JTSPortId,
 													String cabinetName, String SiteAddress,
													short PortId, String SiteName,
													short SiteId, Vector oSiteInfo,
													String strUserName, String strUserPassword, String strNameSpace)
												throws JPISException
	{
		int   				JtsCode;

		JPDBInteger 		oSQLStat;
		JPDBString          		iSiteAddress = new JPDBString(SiteAddress);
		JPDBShort			iportId = new JPDBShort(PortId);
		JPDBShort			oSMSType = new JPDBShort();
		JPDBString			oAccesskey = new JPDBString();

		CSMSRqstr			hRemoteSMS = null;	 
		JtsImgSrvr			JtsIsrvr=null;
		boolean				JtsCloseConFlag=false;			 
		String				message=null;
		String				ISEncoding		= CImageServer.ISEncoding;
		try
		{
			if(JtsCon==null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"ChangeSiteProperty_MT", 
										"Invalid Socket Handle or Connection "+
										"parameters to connect to Transaction Server.", 
										false, 
										null);
				message = "ChangeSiteProperty_MT : Invalid Socket Handle or Connection "+
						  "parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
	
			if(JTSPortId < 0 || JTSPortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3,
								-6001,
								"ChangeSiteProperty_MT", 
								"Invalid PortId specified for Transaction Server.", 
								false, 
								null);
				message = "ChangeSiteProperty_MT: Invalid Invalid PortId : "+JTSPortId+
						  " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}

			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"ChangeSiteProperty_MT", 
										"Invalid cabinet name specified.", 
										false, 
										null);
				message = "ChangeSiteProperty_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001, message);
			}
	
			if (SiteId < 0)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"ChangeSiteProperty_MT", 
										"Invalid SiteId specified.", 
										false, 
										null);
				message = "ChangeSiteProperty_MT : Invalid SiteId : "+SiteId+" specified.";
				throw new JPISException(-6001, message);
			}
	
			if (oSiteInfo == null)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"ChangeSiteProperty_MT", 
										"Invalid Output Parameter For SiteInfo:NULL specified", 
										false, 
										null);
				message = "ChangeSiteProperty_MT : Invalid Output Parameter For SiteInfo:NULL specified";
				throw new JPISException(-6001, message);
			}
	
			oSQLStat = new JPDBInteger();
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding); 
					JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
												   CImageServer.ISJndiContextFactory,
												   CImageServer.ISLookupBean,
												   CImageServer.ISUrlPackagePrefix,
												   CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, 
												JtsCode, 
												"ChangeSiteProperty_MT/NGOConnectToServer", 
												JtsExcep.errorMsg, 
												false, 
												null, 
												JtsExcep);
					message = "ChangeSiteProperty_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
					if (hRemoteSMS!=null)
					{
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					}
					throw new JPISException(JtsCode, message);
				}

			} else {
				if(JtsCon==null){
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, JTSPortId,0);
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr=null;
						JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT( 5, 
													JtsCode, 
													"ChangeSiteProperty_MT/NGOConnectToServer", 
													JtsExcep.errorMsg, 
													false, 
													null, 
													JtsExcep);
						message = "ChangeSiteProperty_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
						if (hRemoteSMS!=null)
						{
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						}
						throw new JPISException(JtsCode, message);
					}
				}
				else
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
			}
	
			/*
			--Update Site information at Master end
			*/
			try
			{

				JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, iSiteAddress, iportId,
										 oSQLStat, oSMSType, oAccesskey);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, 
						oSQLStat.value,
						"ChangeSiteProperty_MT/NGOISCheckSite", 
						oSQLStat.errorMsg, 
						false, 
						null);
					message = "ChangeSiteProperty_MT/NGOISCheckSite: "+oSQLStat.errorMsg;
					if (JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					if (hRemoteSMS!=null)
					{
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					}
					throw new JPISException(oSQLStat.value, message);
				}
			}
			catch (JtsException Excep)
			{
				JtsCode = Excep.getErrorCode();
				message = "ChangeSiteProperty_MT/NGOISCheckSite: "+Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, 
								JtsCode,
								"ChangeSiteProperty_MT/NGOISCheckSite", 
								message, 
								false, 
								null, 
								Excep);
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				if (hRemoteSMS!=null)
				{
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				}
				throw new JPISException(JtsCode, message);
			}
			if(oSMSType.value == 1)
			{
				hRemoteSMS = new CSMSRqstr();  
				CPISIOInterface.ISConnectToRemoteSMS_MT( hRemoteSMS, SiteAddress, PortId, false, null);		
			}
			String OldSiteAddress = iSiteAddress.value;
			short OldPortId      = iportId.value;

			if(oSMSType.value == 1)
			{
				if(SiteAddress != null && SiteAddress.length() > 0 && SiteAddress.charAt(0) != 0)
				{
					iSiteAddress.value = SiteAddress;
				}
				if(PortId > 0 && PortId <= 65535)
				{
					iportId.value = PortId;
				}
			}

			try
			{
				JtsIsrvr.NGOISChangeSiteProperty(cabinetName, iSiteAddress.value, 
				iportId.value, SiteName, SiteId, oSQLStat, oSiteInfo,
				 oSMSType.value, strUserName, strUserPassword, strNameSpace);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, 
											oSQLStat.value,
											"ChangeSiteProperty_MT/NGOISChangeSiteProperty", 
											oSQLStat.errorMsg, 
											false, 
											null);
					message = "ChangeSiteProperty_MT/NGOISChangeSiteProperty: "+oSQLStat.errorMsg;				
					if (JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					if (hRemoteSMS!=null)
					{
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					}
					throw new JPISException(oSQLStat.value, message);
				}
			}
			catch (JtsException Excep)
				{
					JtsCode = Excep.getErrorCode();
					message = "ChangeSiteProperty_MT/NGOISChangeSiteProperty: "+Excep.errorMsg;				
					CPISGeneral.ErrorLog_MT(5, 
											JtsCode,
											"ChangeSiteProperty_MT/NGOISChangeSiteProperty", 
											message, 
											false, 
											null, 
											Excep);
					if (JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					if (hRemoteSMS!=null)
					{
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					}
					throw new JPISException(JtsCode, message);
			}
			if (hRemoteSMS!=null)
			{
				try
				{
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);	
				}
				catch(JPISException ISExcep)
				{
					if (JtsCloseConFlag == true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw ISExcep;
				}
			}
			if (JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			return;
		}
		catch (Exception e)
		{
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, 
									JtsCode,
									"ChangeSiteProperty_MT/Exception", 
									e.getMessage(), 
									false, 
									null, 
									e);
			message = "ChangeSiteProperty_MT/Exception : "+e.getMessage();
			if (JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}
		catch (java.lang.Error er)
		{
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, 
									JtsCode,
									"ChangeSiteProperty_MT/Error", 
									er.getMessage(), 
									false, 
									null, 
									er);
			message = "ChangeSiteProperty_MT/Error : "+er.getMessage();
			if (JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
			}
	}
	
	
   /**
	 * <pre>
	 * 					WebProcessForSite_MT gets final Write Purpose for an SMS and Proxy for the same.
	 * Syntax		:		public static void WebProcessForSite_MT(JtsConnection		JtsCon,
										String			JtsAddress,
										short			PortId,
										String			cabinetName,
										short			SiteId,
										String			WebAddress,
										short			WebPort,
										short			WebProcessid,
										JPDBString		oWebAddress,
										JPDBShort		oWebPort)
										
	 * Input Parameter	:	JtsCon	: (Input JtsConnection  Connection object to connect server
				JtsAddress			: (input String) IP address of Transaction Server.
				PortId				: (input short) Port Id of Transaction Server.
		    		cabinet Name        	: (Input String)name of the cabinet containing the document. 
		     	SiteId					: (input short) Value Holds the Id of a Particular Site.
			WebAddress				: (input String) Value Holds the IP Address of a Web Site.
			WebPort					: (input short) Value Holds the Port Number of a Web Site.
		       	WebProcessid			: (input short) Value is 1 if WebAddress , WebPort are required for 					read purpose 
								2 if for proxy purpose.
								3 both.
	*
	* Output Parameter	:	oWebAddress	:(output JPDBString) Web IP Address.
				oWebPort	:(output JPDBShort) Web Port Number.
	*
	* Return value		: None.
	* Exceptions		:  JPISException In case of failure to perform intended operation.
	 * </pre>
	 */	
		
	public static void WebProcessForSite_MT(JtsConnection JtsCon,
						String JtsAddress, short PortId,
						String cabinetName, short SiteId,
						String WebAddress, short WebPort, short WebProcessid,
						JPDBString oWebAddress, JPDBShort oWebPort)
									throws JPISException
	{
	JPDBInteger         oSQLStat;
	int                 JtsCode;
	JtsImgSrvr			JtsIsrvr=null;
	boolean				JtsCloseConFlag=false;			 
	String				message=null;
	String				ISEncoding		= CImageServer.ISEncoding;
	try
	{
		if(JtsCon==null && JtsAddress == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"WebProcessForSite_MT", 
									"Invalid Socket Handle or Connection "+
									"parameters to connect to Transaction Server.", 
									false, 
									null);
			message = "WebProcessForSite_MT : Invalid Socket Handle or Connection "+
					  "parameters to connect to Transaction Server.";
			throw new JPISException(-6001, message);
		}
	
		if(PortId < 0 || PortId > 65535)
		{
			CPISGeneral.ErrorLog_MT(3,
							-6001,
							"WebProcessForSite_MT", 
							"Invalid PortId specified for Transaction Server.", 
							false, 
							null);
			message = "WebProcessForSite_MT: Invalid Invalid PortId : "+PortId+
					  " specified for Transaction Server.";
			throw new JPISException(-6001, message);
		}
	
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"WebProcessForSite_MT",
									"Invalid cabinet name specified.", 
									false, 
									null);
			message = "WebProcessForSite_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
			throw new JPISException(-6001, message);
		}
		if (SiteId <= 0)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"WebProcessForSite_MT",
									"Invalid SiteId specified.", 
									false, 
									null);
			message = "WebProcessForSite_MT : Invalid SiteId  : "+SiteId+"specified .";
			throw new JPISException(-6001, message);
		}
		
		if (WebProcessid < 1 || WebProcessid > 3)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"WebProcessForSite_MT",
									"Invalid Web Id specified.", 
									false, 
									null);
			message = "Invalid Web Id : "+ WebProcessid +" specified.";
			throw new JPISException(-6001, message);
		}

		if (WebProcessid == 1 || WebProcessid == 3)
		{
			if(WebAddress == null || WebAddress.length() > 49)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"WebProcessForSite_MT",
										"Invalid SiteAddress specified.", 
										false, 
										null);
				message = "WebProcessForSite_MT : Invalid WebAddress : "+WebAddress+" specified.";
				throw new JPISException(-6001, message);
			}

			if(WebPort < 0 || WebPort > 65535)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"WebProcessForSite_MT",
										"Invalid PortId specified.", 
										false, 
										null);
				message = "WebProcessForSite_MT : Invalid PortId : "+WebPort+" specified.";
				throw new JPISException(-6001, message);
			}
		}
		if (oWebAddress == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"WebProcessForSite_MT", 
									"Invalid Output Parameter For SiteName:NULL specified.", 
									false, 
									null);
			message = "WebProcessForSite_MT : Invalid Output Parameter For SiteName: "+oWebAddress+"specified .";
			throw new JPISException(-6001, message);
		}
		if (oWebPort == null)
		{
			CPISGeneral.ErrorLog_MT(3,
									-6001,
									"WebProcessForSite_MT", 
									"Invalid Output Parameter For SiteName:NULL specified.", 
									false, 
									null);
			message = "WebProcessForSite_MT : Invalid Output Parameter For SiteName: "+oWebPort+"specified .";
			throw new JPISException(-6001, message);
		}
		oSQLStat = new JPDBInteger();
		if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding); 
					JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
											   CImageServer.ISJndiContextFactory,
											   CImageServer.ISLookupBean,
											   CImageServer.ISUrlPackagePrefix,
											   CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, 
											JtsCode, 
											"WebProcessForSite_MT/NGOConnectToServer", 
											JtsExcep.errorMsg, 
											false, 
											null, 
											JtsExcep);
					message = "WebProcessForSite_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
		
			} else {
				if(JtsCon==null){
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr=null;
						JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT( 5, 
												JtsCode, 
												"WebProcessForSite_MT/NGOConnectToServer", 
												JtsExcep.errorMsg, 
												false, 
												null, 
												JtsExcep);
						message = "WebProcessForSite_MT/NGOConnectToServer : "+ JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}
				}
				else
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
			}
		try
		{
		
			JtsIsrvr.NGOISWebProcessForSite(cabinetName,SiteId,
										WebAddress,WebPort,WebProcessid,
										oWebAddress,oWebPort,oSQLStat);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2, 
										oSQLStat.value,
										"WebProcessForSite_MT/NGOISWebProcessForSite", 
										oSQLStat.errorMsg, 
										false, 
										null);
				message = "WebProcessForSite_MT/NGOISWebProcessForSite : "+ oSQLStat.errorMsg;
				if (JtsCloseConFlag == true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(oSQLStat.value, message);
			}
		}
		catch (JtsException Excep)
		{
			JtsCode = Excep.getErrorCode();
			message = "WebProcessForSite_MT/NGOISWebProcessForSite: "+Excep.errorMsg;
			CPISGeneral.ErrorLog_MT(5, 
									JtsCode,
									"WebProcessForSite_MT/NGOISWebProcessForSite", 
									message, 
									false, 
									null, 
									Excep);
			if (JtsCloseConFlag == true)
			{
				JtsIsrvr.NGOCloseConnection();
			}
				throw new JPISException(JtsCode, message);
		}

		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		return;
	}
	catch (Exception e)
	{
		JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, 
								JtsCode,
								"WebProcessForSite_MT/Exception", 
								e.getMessage(), 
								false, 
								null, 
								e);
		message = "WebProcessForSite_MT/Exception : "+e.getMessage();
		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode, message);
	}
	catch (java.lang.Error er)
	{
		JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, 
								JtsCode,
								"WebProcessForSite_MT/Error", 
								er.getMessage(), 
								false, 
								null, 
								er);
		message = "WebProcessForSite_MT/Error : "+er.getMessage();
		if (JtsCloseConFlag == true)
		{
			JtsIsrvr.NGOCloseConnection();
		}
		throw new JPISException(JtsCode, message);
	}
	}

}
