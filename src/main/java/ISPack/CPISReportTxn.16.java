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
import java.util.Vector;

/*
	The class CPISReportTxn implements the interfaces JPISErrors and JPISConstants

	Among others, this class contains the following public methods :

	1) GetIniDetails_MT()
	2) GetPreCompactionInfo_MT()
	3) FetchAuditReport_MT()
*/
public class CPISReportTxn implements JPISErrors,JPISConstants
{

	/*
		Fetch the site initialization details
		Parameters:
		JtsCon (I): Connection object
		JtsAddress (I): Address of the transaction server
		PortId (I): Port number
		cabinetName (I): Cabinet name
		SiteId (I): Site id
		IniDetails (O): Output buffer
	*/
	public static void GetIniDetails_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short SiteId,JPDBString IniDetails)throws JPISException
	{
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
        String ISEncoding = CImageServer.ISEncoding;
        

		try
		{
			if(JtsCon == null && JtsAddress == null)
			{	// Invalid connection details
				CPISGeneral.ErrorLog_MT(3,-6001,"GetIniDetails_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetIniDetails_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(PortId < 0 || PortId > 65535)
			{	// Invalid port id
				CPISGeneral.ErrorLog_MT(3,-6001,"GetIniDetails_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "GetIniDetails_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(cabinetName == null)
			{	// Invalid cabinet name
				CPISGeneral.ErrorLog_MT(3,-6001,"GetIniDetails_MT","Invalid cabinet Name specified",false,null);
				message = "GetIniDetails_MT : Invalid cabinet Name (null) specified.";
				throw new JPISException(-6001,message);
			}
			else if(SiteId <= 0)
			{	// Invalid siteid
				CPISGeneral.ErrorLog_MT(3,-6001,"GetIniDetails_MT","Invalid SiteId specified",false,null);
				message = "GetIniDetails_MT : Invalid SiteId :" + SiteId + " specified.";
				throw new JPISException(-6001,message);
			}
			else if(IniDetails == null)
			{	// Invalid output buffer
				CPISGeneral.ErrorLog_MT(3,-6001,"GetIniDetails_MT","Invalid Output Parameter For IniDetails:NULL specified.",false,null);
				message = "GetIniDetails_MT : Invalid IniDetails : " + IniDetails + " specified.";
				throw new JPISException(-6001,message);
			}
			// if connection handle is invlaid then
			// make a connection using the supplied host/port
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					// Connect to Transaction Server
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					// Set the CloseConnection flag
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					// Reset the transaction server object
					JtsIsrvr = null;
					// Get the error code
					int JtsCode = JtsExcep.getErrorCode();
					// log the error
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetIniDetails_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetIniDetails_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						// Connect to Transaction Server
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						// Set the CloseConnection flag
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						// Reset the transaction server object
						JtsIsrvr = null;
						// Get the error code
						int JtsCode = JtsExcep.getErrorCode();
						// log the error
						CPISGeneral.ErrorLog_MT(5,JtsCode,"GetIniDetails_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
						message = "GetIniDetails_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
				}
				else
				{
					// attach the connection to transaction server
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}
			
			JPDBString oSiteAddress = new JPDBString();
			JPDBShort oPortId = new JPDBShort();
			JPDBInteger oSQLStat = new JPDBInteger();
			// Get the transaction server addrses and port number for the siteid
			try
			{
				JtsIsrvr.NGOISCheckSite(cabinetName,SiteId,oSiteAddress,oPortId,oSQLStat);
				if(oSQLStat.value != 0)
				{
					// Write the error message to the log
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetIniDetails_MT",oSQLStat.errorMsg,false,null);
					message = "GetIniDetails_MT/NGOISCheckSite : "+oSQLStat.errorMsg;
					if( JtsCloseConFlag == true )
					{
						// Close the connection to the TC
						JtsIsrvr.NGOCloseConnection();
					}
					// Return error code
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch(JtsException Excep)
			{
				// Get the error code
				int JtsCode = Excep.getErrorCode();
				// Write the error message to the log
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetIniDetails_MT",Excep.errorMsg,false,null,Excep);
				message = "GetIniDetails_MT/NGOISCheckSite : "+Excep.errorMsg;
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				// Return error code
				throw new JPISException(JtsCode,message);
			}
			try
			{
				// Get the Init details
				CPISIOInterface.ISGetIniDetails_MT(SiteId,oSiteAddress.value,oPortId.value,IniDetails);

			}
			catch(JPISException ISExcep)
			{
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				throw ISExcep;
			}
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetIniDetails_MT/Exception",e.getMessage(),false,null,e);
			message = "GetIniDetails_MT/Exception : "+e.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetIniDetails_MT/Error",er.getMessage(),false,null,er);
			message = "GetIniDetails_MT/Error : "+er.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}
	/*
		Fetch the pre-compaction details
		Parameters:
		JtsCon (I): Connection object
		JtsAddress (I): Address of the transaction server
		PortId (I): Port number
		cabinetName (I): Cabinet name
		SitVolTotalSize (O): Returns the total size of files atored in the site
		SitVolFreeSize (O): Returns the free size for all the files stored in site
		oRecforTotalsize (O): The total number of records in SitVolTotalSize
		oRecforFreesize (O): The total number of records in SitVolFreeSize
	*/
	public static void GetPreCompactionInfo_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,Vector SitVolTotalSize,Vector SitVolFreeSize,JPDBInteger oRecforTotalsize,JPDBInteger oRecforFreesize)throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
        String ISEncoding = CImageServer.ISEncoding;
		
		try
		{	

			if(JtsCon == null && JtsAddress == null)
			{	// Invalid connection details
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPreCompactionInfo_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(PortId < 0 || PortId > 65535)
			{	// Invalid port id
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPreCompactionInfo_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(cabinetName == null)
			{	// Invalid cabinet name
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPreCompactionInfo_MT","Invalid cabinet name specified.",false,null);
				message = "Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001,message);
			}
			else if(SitVolTotalSize == null)
			{	// Invalid Vector to store output data
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPreCompactionInfo_MT","Invalid Output Parameter For SitVolTotalSize:NULL specified.",false,null);
				message = "GetPreCompactionInfo_MT : Invalid SitVolTotalSize : " + SitVolTotalSize + " specified.";
				throw new JPISException(-6001,message);
			}
			else if(SitVolFreeSize == null)
			{	// Invalid Vector to store outut data
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPreCompactionInfo_MT","Invalid Output Parameter For SitVolFreeSize:NULL specified.",false,null);
				message = "GetPreCompactionInfo_MT : Invalid SitVolFreeSize : " + SitVolFreeSize + " specified.";
				throw new JPISException(-6001,message);
			}

			// if connection handle is invlaid then
			// make a connection using the supplied host/port
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					// Connect to Transaction Server
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					// Set the CloseConnection flag
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					// Reset the transaction server object
					JtsIsrvr = null;
					// Get the error code
					int JtsCode = JtsExcep.getErrorCode();
					// Return error code
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPreCompactionInfo_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						// Connect to Transaction Server
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						// Set the CloseConnection flag
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						// Reset the transaction server object
						JtsIsrvr = null;
						// Get the error code
						int JtsCode = JtsExcep.getErrorCode();
						// Return error code
						CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPreCompactionInfo_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
						message = JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
				}
				else
				{
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}
				
			// Make the txn to the TC
			try
			{
				JtsIsrvr.NGOISGetPreCompactionInfo(cabinetName,oSQLStat,SitVolTotalSize,SitVolFreeSize,oRecforTotalsize,oRecforFreesize);
				// Return the error code if problem occurs
				if(oSQLStat.value != 0)
				{
					if( JtsCloseConFlag == true )
					{
						// Close the connection to the TC
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetPreCompactionInfo_MT/NGOISPreCompactionInfo",oSQLStat.errorMsg,false,null);
					message = oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch(JtsException Excep)
			{
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				int JtsCode = Excep.getErrorCode();
				message = Excep.errorMsg;
				// write the log
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPreCompactionInfo_MT/NGOISPreCompactionInfo",message,false,null,Excep);
				// Return error code
				throw new JPISException(JtsCode,message);
			}

			if(oRecforTotalsize.value != SitVolTotalSize.size())
			{
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				message = "Invalid Vector returned by Transaction Server";
				CPISGeneral.ErrorLog_MT(5,-6002,"GetPreCompactionInfo_MT/NGOISGetPreCompactionInfo",message,false,null);
				throw new JPISException(-6002,message);
			}
			if(oRecforFreesize.value != SitVolFreeSize.size())
			{
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				message = "Invalid Vector returned by Transaction Server";
				CPISGeneral.ErrorLog_MT(5,-6002,"GetPreCompactionInfo_MT/NGOISGetPreCompactionInfo",message,false,null);
				throw new JPISException(-6002,message);
			}

			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}

		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPreCompactionInfo_MT/Exception",e.getMessage(),false,null,e);
			message = "GetPreCompactionInfo_MT/Exception : "+e.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPreCompactionInfo_MT/Error",er.getMessage(),false,null,er);
			message = "GetPreCompactionInfo_MT/Error : "+er.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	
	}
	/*
		Fetch the audit report
		Parameters:
		JtsCon (I): Connection object
		JtsAddress (I): Address of the transaction server
		PortId (I): Port number
		cabinetName (I): Cabinet name
		VolumeId (I): Volume id 
		SiteId (I): Site id
		StartDate (I): Start date 
		EndDate (I): End date
		NoOfRecords (O): The number of records returned by the transaction server
		vReport (O): Return the output data
	*/
	public static void FetchAuditReport_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short VolumeId,short SiteId,String StartDate,String EndDate,JPDBInteger NoOfRecords,Vector vReport)throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
        String ISEncoding = CImageServer.ISEncoding;
		
		try
		{	

			if(JtsCon == null && JtsAddress == null)
			{	// Invalid connection details
				CPISGeneral.ErrorLog_MT(3,-6001,"FetchAuditReport_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "FetchAuditReport_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(PortId < 0 || PortId > 65535)
			{	// Invalid port id
				CPISGeneral.ErrorLog_MT(3,-6001,"FetchAuditReport_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "FetchAuditReport_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(cabinetName == null)
			{	// Invalid cabinet name
				CPISGeneral.ErrorLog_MT(3,-6001,"FetchAuditReport_MT","Invalid cabinetName specified",false,null);
				message = "FetchAuditReport_MT : Invalid cabinetName (null) specified.";
				throw new JPISException(-6001,message);
			}
			else if(NoOfRecords == null)
			{	// Invalid NoOfRecords 
				CPISGeneral.ErrorLog_MT(3,-6001,"FetchAuditReport_MT","Invalid Output Parameter For NoOfRecords:NULL specified.",false,null);
				message = "FetchAuditReport_MT : Invalid NoOfRecords : " + NoOfRecords + " specified.";
				throw new JPISException(-6001,message);
			}
			else if(vReport == null)
			{	// Invalid vReport 
				CPISGeneral.ErrorLog_MT(3,-6001,"FetchAuditReport_MT","Invalid Output Parameter For vReport:NULL specified.",false,null);
				message = "FetchAuditReport_MT : Invalid vReport : " + vReport + " specified.";
				throw new JPISException(-6001,message);
			}
			// if connection handle is invlaid then
			// make a connection using the supplied host/port
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					// Connect to Transaction Server
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					// Set the CloseConnection flag
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					// Reset the transaction server object
					JtsIsrvr = null;
					// Get the error code
					int JtsCode = JtsExcep.getErrorCode();
					// log the error
					CPISGeneral.ErrorLog_MT(5,JtsCode,"FetchAuditReport_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "FetchAuditReport_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						// Connect to Transaction Server
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						// Set the CloseConnection flag
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						// Reset the transaction server object
						JtsIsrvr = null;
						// Get the error code
						int JtsCode = JtsExcep.getErrorCode();
						// log the error
						CPISGeneral.ErrorLog_MT(5,JtsCode,"FetchAuditReport_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
						message = "FetchAuditReport_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
				}
				else
				{
					// attach the connection to transaction server
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}

			// Make the txn to the TC
			try
			{
	
				JtsIsrvr.NGOISFetchAuditReport(cabinetName,VolumeId,SiteId,StartDate,EndDate,oSQLStat,NoOfRecords,vReport);
				// Return the error code if problem occurs
				if(oSQLStat.value != 0)
				{
					// Write the error message to the log
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"FetchAuditReport_MT",oSQLStat.errorMsg,false,null);
					message = "FetchAuditReport_MT/NGOISFetchAuditReport : "+oSQLStat.errorMsg;
					if( JtsCloseConFlag == true )
					{
						// Close the connection to the TC
						JtsIsrvr.NGOCloseConnection();
					}
					// Return Error Code
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch(JtsException Excep)
			{
				// Get the error code
				int JtsCode = Excep.getErrorCode();
				// Write the error message to the log
				CPISGeneral.ErrorLog_MT(5,JtsCode,"FetchAuditReport_MT",Excep.errorMsg,false,null,Excep);
				message = "FetchAuditReport_MT/NGOISFetchAuditReport : "+Excep.errorMsg;
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				// Return error code
				throw new JPISException(JtsCode,message);
			}
			// Verify the output vector size
			if(NoOfRecords.value != vReport.size())
			{
				CPISGeneral.ErrorLog_MT(5,-6002,"FetchAuditReport_MT","Invalid Vector returned by Transaction Server",false,null);
				message = "FetchAuditReport_MT : Invalid Vector returned by Transaction Server";
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(-6002,message);
			}
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"FetchAuditReport_MT/Exception",e.getMessage(),false,null,e);
			message = "FetchAuditReport_MT/Exception : "+e.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"FetchAuditReport_MT/Error",er.getMessage(),false,null,er);
			message = "FetchAuditReport_MT/Error : "+er.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}
}
