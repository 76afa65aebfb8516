package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

/**
 * Invokes Image Server transactions such as the site attribute lookup
 * and the version query.
 */
public class CPISReportTxn implements JPISErrors, JPISConstants
{
	/**
	 * To check if specified site is existing on IS and fetch its address and port
	 * @throws JPISException
	 */
	public static void GetSiteAttributes_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName,
			             short SiteId, JPDBString oSiteAddress, JPDBShort oPortId)
	throws JPISException
	{
		JPDBInteger SQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean  JtsCloseConFlag = false;
		String  message = null;
		String ISEncoding = CImageServer.ISEncoding;

		try
		{
			if (JtsCon == null && JtsAddress == null)
			{
				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSiteAttributes_MT", message, false,null);
				throw new JPISException(-6001, message);
			}

			if ((PortId < 0) || (PortId > 0xffff))
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"GetSiteAttributes_MT", "Invalid PortId specified for Transaction Server.", false,null);
				message ="Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"GetSiteAttributes_MT",  "Invalid cabinet name specified.", false,null);
				message = "Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001,message);
			}

			if (SiteId <= 0)
			{
				message ="Invalid SiteId : " + SiteId + " specified.";
				CPISGeneral.ErrorLog_MT(3, -6001,
								 "GetSiteAttributes_MT","Invalid SiteId specified :" + SiteId,
								 false,null);
				throw new JPISException(-6001,message);
			}

			if( CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetSiteAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg, false,null,JtsExcep);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
	            }
			}
			else
			{
				if (JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetSiteAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg, false,null,JtsExcep);
						message = JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
	            }
				else
				{
					JtsIsrvr   = new JtsImgSrvr(JtsCon, ISEncoding);
	            }
			}
			try
			{
				JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress,oPortId,SQLStat);
				if (SQLStat.value != 0)
				{
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					CPISGeneral.ErrorLog_MT(2, SQLStat.value,
									 "GetSiteAttributes_MT/NGOISCheckSite",
									 SQLStat.errorMsg, false, null);
					message = SQLStat.errorMsg;
					throw new JPISException(SQLStat.value, message);
				}
			}
			catch(JtsException Excep)
			{
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				int JtsCode = Excep.getErrorCode();
				message = Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, JtsCode,
									 "GetSiteAttributes_MT/NGOISCheckSite",
									 message, false, null,Excep);
				throw new JPISException(JtsCode,message);
			}

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			return;
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetSiteAttributes_MT/Exception", e.getMessage(),
									false, null, e);
			message = "GetSiteAttributes_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
	    }
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetSiteAttributes_MT/Error", er.getMessage(),
										false, null, er);
			message ="GetSiteAttributes_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
	}


	public static void GetSiteAttributes_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName,
			short SiteId, JPDBString oSiteAddress, JPDBShort oPortId,JPDBShort oSMSType,JPDBString oAccessKey)
			throws JPISException 
			{
				JPDBInteger SQLStat = new JPDBInteger();
				JtsImgSrvr JtsIsrvr = null;
				boolean JtsCloseConFlag = false;
				String message = null;
				String ISEncoding = CImageServer.ISEncoding;
		
				try 
				{
					if (JtsCon == null && JtsAddress == null)
					{
						message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", message, false, null);
						throw new JPISException(-6001, message);
					}

					if ((PortId < 0) || (PortId > 0xffff)) 
					{
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", "Invalid PortId specified for Transaction Server.", false, null);
						message = "Invalid PortId : " + PortId
							+ " specified for Transaction Server.";
						throw new JPISException(-6001, message);
					}
					if (cabinetName == null)
					{
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", "Invalid cabinet name specified.", false, null);
						message = "Invalid Cabinet Name : " + cabinetName
							+ " specified.";
						throw new JPISException(-6001, message);
					}

					if (SiteId <= 0) 
					{
						message = "Invalid SiteId : " + SiteId + " specified.";
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT",
							"Invalid SiteId specified :" + SiteId, false, null);
						throw new JPISException(-6001, message);
					}

					if( CImageServer.IsJNDI)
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
						catch (JtsException JtsExcep) 
						{
							JtsIsrvr = null;
							int JtsCode = JtsExcep.getErrorCode();
							CPISGeneral.ErrorLog_MT(5, JtsCode,
								"GetSiteAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
							message = JtsExcep.errorMsg;
							throw new JPISException(JtsCode,message);
						}
					 } 
					 else 
					 {
						if (JtsCon == null) 
						{
							try {
								JtsIsrvr = new JtsImgSrvr(ISEncoding);
								JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
								JtsCloseConFlag = true;
							} 
							catch (JtsException JtsExcep) 
							{
								JtsIsrvr = null;
								int JtsCode = JtsExcep.getErrorCode();
								CPISGeneral.ErrorLog_MT(5, JtsCode,
									"GetSiteAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
								message = JtsExcep.errorMsg;
								throw new JPISException(JtsCode, message);
							}
						} 
						else 
						{
							JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
						}
					}
					try 
					{
						 JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress,
							oPortId, SQLStat,oSMSType,oAccessKey);
						if (SQLStat.value != 0) 
						{
							if (JtsCloseConFlag)
								JtsIsrvr.NGOCloseConnection();
							CPISGeneral.ErrorLog_MT(2,
								SQLStat.value,
								"GetSiteAttributes_MT/NGOISCheckSite",
								SQLStat.errorMsg, false, null);
							message = SQLStat.errorMsg;
							throw new JPISException(SQLStat.value, message);
						}
					} 
					catch (JtsException Excep)
			     	{
						if (JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						int JtsCode = Excep.getErrorCode();
						message = Excep.errorMsg;
						CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetSiteAttributes_MT/NGOISCheckSite",
							message, false, null, Excep);
						throw new JPISException(JtsCode, message);
	                }

					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					return;

				} catch (Exception e) {
						int JtsCode = -1000;
					CPISGeneral.ErrorLog_MT(-1000, JtsCode,
						"GetSiteAttributes_MT/Exception", e.getMessage(), false, null, e);
					message = "GetSiteAttributes_MT/Exception : " + e.getMessage();
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode, message);
				} catch (Error er) {
					int JtsCode = -1000;
					CPISGeneral.ErrorLog_MT(-1000, JtsCode,
						"GetSiteAttributes_MT/Error", er.getMessage(), false, null,
						er);
					message = "GetSiteAttributes_MT/Error : " + er.getMessage();
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode, message);
				}
					
			}

	public static void GetSiteAttributes_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName,
			short SiteId, JPDBString oSiteAddress, JPDBShort oPortId,JPDBShort oSMSType,JPDBString oUserName,JPDBString oNameSpace)
			throws JPISException 
			{
				JPDBInteger SQLStat = new JPDBInteger();
				JtsImgSrvr JtsIsrvr = null;
				boolean JtsCloseConFlag = false;
				String message = null;
				String ISEncoding = CImageServer.ISEncoding;
		
				try 
				{
					if (JtsCon == null && JtsAddress == null)
					{
						message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", message, false, null);
						throw new JPISException(-6001, message);
					}
					if ((PortId < 0) || (PortId > 0xffff)) 
					{
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", "Invalid PortId specified for Transaction Server.", false, null);
						message = "Invalid PortId : " + PortId
							+ " specified for Transaction Server.";
						throw new JPISException(-6001, message);
					}
					if (cabinetName == null)
					{
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", "Invalid cabinet name specified.", false, null);
						message = "Invalid Cabinet Name : " + cabinetName
							+ " specified.";
						throw new JPISException(-6001,message);
					}
					if (SiteId <= 0)
					{
						message = "Invalid SiteId : " + SiteId + " specified.";
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT",
							"Invalid SiteId specified :" + SiteId, false, null);
						throw new JPISException(-6001,message);
					}

					if( CImageServer.IsJNDI)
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
						catch (JtsException JtsExcep) 
						{
							JtsIsrvr = null;
							int JtsCode = JtsExcep.getErrorCode();
							CPISGeneral.ErrorLog_MT(5, JtsCode,
								"GetSiteAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg,
								false, null, JtsExcep);
							message = JtsExcep.errorMsg;
							throw new JPISException(JtsCode,message);
					    }
					} 
					else 
					{
						if (JtsCon == null) 
						{
							try 
							{
								JtsIsrvr = new JtsImgSrvr(ISEncoding);
								JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
								JtsCloseConFlag = true;
							} 
							catch (JtsException JtsExcep) 
							{
								JtsIsrvr = null;
								int JtsCode = JtsExcep.getErrorCode();
								CPISGeneral.ErrorLog_MT(5, JtsCode,
									"GetSiteAttributes_MT/NGOConnectToServer",
									JtsExcep.errorMsg, false, null, JtsExcep);
								message = JtsExcep.errorMsg;
								throw new JPISException(JtsCode, message);
							}
						} 
						else 
						{
							JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
						}
					}
					try 
					{
		                   JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress, oPortId,SQLStat,oSMSType,oUserName,oNameSpace);
						if (SQLStat.value != 0)
						{
							if (JtsCloseConFlag)
								JtsIsrvr.NGOCloseConnection();
							CPISGeneral.ErrorLog_MT(2, SQLStat.value,
								"GetSiteAttributes_MT/NGOISCheckSite",
								SQLStat.errorMsg, false, null);
							message = SQLStat.errorMsg;
							throw new JPISException(SQLStat.value, message);
						}
					}
					catch (JtsException Excep)
					{
						if (JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						int JtsCode = Excep.getErrorCode();
						message = Excep.errorMsg;
						CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetSiteAttributes_MT/NGOISCheckSite", message,
							false, null, Excep);
						throw new JPISException(JtsCode, message);
	                 }

					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					return;
				} 
				catch (Exception e) 
				{
					int JtsCode = -1000;
					CPISGeneral.ErrorLog_MT(-1000, JtsCode,
						"GetSiteAttributes_MT/Exception", e.getMessage(), false, null, e);
					message = "GetSiteAttributes_MT/Exception : " + e.getMessage();
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode, message);
				} catch (Error er) {
					int JtsCode = -1000;
					CPISGeneral.ErrorLog_MT(-1000, JtsCode,
						"GetSiteAttributes_MT/Error", er.getMessage(), false, null,
						er);
					message = "GetSiteAttributes_MT/Error : " + er.getMessage();
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode, message);
				}
					
			}
	/**
	 * To get Image Server's version
	 * @throws JPISException
	 */
	public static void GetImageServerVersion_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName,
			JPDBInteger buildversion) throws JPISException {
		JPDBInteger SQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String  message = null;
		String ISEncoding = CImageServer.ISEncoding;
		try {
			if (JtsCon == null && JtsAddress == null) {
				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetImageServerVersion_MT", message, false,null);
				throw new JPISException(-6001, message);
			}

			if ((PortId < 0) || (PortId > 0xffff)) {
				CPISGeneral.ErrorLog_MT(3, -6001,
										"GetImageServerVersion_MT", "Invalid PortId specified for Transaction Server.", false,null);
				message ="Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
										"GetImageServerVersion_MT",  "Invalid cabinet name specified.", false,null);
				message = "Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001,message);
			}

			if( CImageServer.IsJNDI) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetImageServerVersion_MT/NGOConnectToServer", JtsExcep.errorMsg, false,null,JtsExcep);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
	            }
			}
			else {
				if (JtsCon == null) {
					try {
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep) {
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetImageServerVersion_MT/NGOConnectToServer", JtsExcep.errorMsg, false,null,JtsExcep);
						message = JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
	            }
				else {
					JtsIsrvr   = new JtsImgSrvr(JtsCon, ISEncoding);
	            }
			}
			try {
				JtsIsrvr.NGOISGetVersion(cabinetName,buildversion,SQLStat);
				if (SQLStat.value != 0) {
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					CPISGeneral.ErrorLog_MT(2, SQLStat.value,
									 "GetImageServerVersion_MT/NGOISGetVersion",
									 SQLStat.errorMsg, false, null);
					message = SQLStat.errorMsg;
					throw new JPISException(SQLStat.value, message);
				}
			}
			catch(JtsException Excep) {
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				int JtsCode = Excep.getErrorCode();
				message = Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, JtsCode,
									 "GetImageServerVersion_MT/NGOISGetVersion",
									 message, false, null,Excep);
				throw new JPISException(JtsCode,message);
			}

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			return;
		}
		catch (Exception e)	{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetImageServerVersion_MT/Exception", e.getMessage(),
									false, null, e);
			message = "GetImageServerVersion_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
	    }
		catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetImageServerVersion_MT/Error", er.getMessage(),
										false, null, er);
			message ="GetImageServerVersion_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
	}
}
