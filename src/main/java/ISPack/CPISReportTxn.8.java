package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.excp.JtsException;
import java.util.Vector;

public class CPISReportTxn implements JPISErrors,JPISConstants //Report & Miscellaneous Imaging Transactions
{

	// Get Periodic Data Report.
	// DocSum Gives Total Size of Data.
	public static void GetPeriodicDataReport_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short VolumeId,short SiteId,String StartDate,String EndDate,JPDBInteger DocSum)
		throws JPISException
	{
		JPDBInteger oSQLStat                =   new JPDBInteger();
		JtsImgSrvr JtsIsrvr                 =   null;
		boolean		JtsCloseConFlag                 =   false;
		String message                      =   null;
        String ISEncoding	                =   CImageServer.ISEncoding;


		try
		{	
			if((JtsCon == null) && (JtsAddress == null))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPeriodicDataReport_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetPeriodicDataReport_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if((PortId < 0 ) || (PortId > 65535))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPeriodicDataReport_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "GetPeriodicDataReport_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
	        if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPeriodicDataReport_MT","Invalid cabinetName specified",false,null);
				message = "GetPeriodicDataReport_MT : Invalid cabinetName (null) specified.";
				throw new JPISException(-6001,message);
			}
			if((VolumeId <= 0))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPeriodicDataReport_MT","Invalid VolumeId specified",false,null);
				message = "GetPeriodicDataReport_MT : Invalid VolumeId :" + VolumeId + " specified.";
				throw new JPISException(-6001,message);
			}

			if(DocSum == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPeriodicDataReport_MT","Invalid Output Parameter For DocSum:NULL specified.",false,null);
				message = "GetPeriodicDataReport_MT: Invalid DocSum : " + DocSum + " specified.";
				throw new JPISException(-6001,message);
			}
			
			// Open the Connection to the Transaction Server.
			if(CImageServer.IsJNDI)			// If Connection is via JNDI 
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPeriodicDataReport_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetPeriodicDataReport_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if( JtsCon == null )	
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
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPeriodicDataReport_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetPeriodicDataReport_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}else 
			{
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}

			try
			{
				//Call the Transaction server.
				JtsIsrvr.NGOISGetPeriodicDataReport(cabinetName,VolumeId,SiteId,StartDate,EndDate,DocSum,oSQLStat);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetPeriodicDataReport_MT",oSQLStat.errorMsg,false,null);
					message = "GetPeriodicDataReport_MT/NGOISGetPeriodicDataReport : "+ oSQLStat.errorMsg;
					// Close the Connection.
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value,message);
				}

			}catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPeriodicDataReport_MT",Excep.errorMsg,false,null,Excep);
				message = "GetPeriodicDataReport_MT/NGOISGetPeriodicDataReport : " + Excep.errorMsg;
				// Close the Connection.
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode,message);
			}
			// Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		
		}catch(Exception e)
		{
			int JtsCode = -1000; 
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPeriodicDataReport_MT/Exception",e.getMessage(),false,null,e);
			message = "GetPeriodicDataReport_MT/Exception : " + e.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPeriodicDataReport_MT/Error",er.getMessage(),false,null,er);
			message = "GetPeriodicDataReport_MT/Error : " + er.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}

	//Get the Size of the Document.
	public static void GetDocSize_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,JPISIsIndex IsIndex,JPDBInteger DocSize)
		throws JPISException
	{

		JPDBInteger oSQLStat                =   new JPDBInteger();
		JtsImgSrvr JtsIsrvr                 =   null;
		boolean		JtsCloseConFlag         =   false;
		String message                      =   null;
        String ISEncoding	                =   CImageServer.ISEncoding;

		try
		{	
			if((JtsCon == null) && (JtsAddress == null))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocSize_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetDocSize_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if((PortId < 0 ) || (PortId > 65535))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocSize_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "GetDocSize_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
	        if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocSize_MT","Invalid cabinetName specified",false,null);
				message = "GetDocSize_MT : Invalid Cabinet Name (null) Specified.";
				throw new JPISException(-6001,message);
			}
			if(IsIndex == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocSize_MT","Invalid IsIndex specified",false,null);
				message = "GetDocSize_MT : Invalid IsIndex (null) Specified.";
				throw new JPISException(-6001,message);
			}
			if(DocSize == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocSize_MT","Invalid Output Parameter For DocSize:NULL specified.",false,null);
				message = "GetDocSize_MT: Invalid DocSize : " + DocSize + " specified.";
				throw new JPISException(-6001,message);
			}
			// Open the Connection to the Transaction Server.
			if(CImageServer.IsJNDI)			// If Connection is via JNDI 
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetDocSize_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetDocSize_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if( JtsCon == null )	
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
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetDocSize_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetDocSize_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}else 
			{
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}

			try
			{
				//Call the Transaction server.	
				JtsIsrvr.NGOISGetDocSize(cabinetName,IsIndex.m_sVolumeId,IsIndex.m_nDocIndex,DocSize,oSQLStat);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetDocSize_MT",oSQLStat.errorMsg,false,null);
					message = "GetDocSize_MT/NGOISGetDocSize : "+ oSQLStat.errorMsg;
					// Close the Connection.
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value,message);
				}

			}catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetDocSize_MT",Excep.errorMsg,false,null,Excep);
				message = "GetDocSize_MT/NGOISGetDocSize : " + Excep.errorMsg;
				// Close the Connection.
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode,message);
			}
			// Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		
		}catch(Exception e)
		{
			int JtsCode = -1000; 
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetDocSize_MT/Exception",e.getMessage(),false,null,e);
			message = "GetDocSize_MT/Exception : " + e.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetDocSize_MT/Error",er.getMessage(),false,null,er);
			message = "GetDocSize_MT/Error : " + er.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}

	// Get the List of Volume Blocks in a Volume of the specified Cabinet.
	public static void GetVolumeBlocksList_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short VolumeId,short SiteId,	JPDBInteger NoOfBlocks,Vector vVolBlocksList)
		throws JPISException
	{

		JPDBInteger oSQLStat                =   new JPDBInteger();
		JtsImgSrvr JtsIsrvr                 =   null;
		boolean		JtsCloseConFlag                 =   false;
		String message                      =   null;
        String ISEncoding	                =   CImageServer.ISEncoding;

		try
		{	
			if((JtsCon == null) && (JtsAddress == null))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetVolumeBlocksList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if((PortId < 0 ) || (PortId > 65535))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "GetVolumeBlocksList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
	        if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid cabinetName specified",false,null);
				message = "GetVolumeBlocksList_MT : Invalid cabinetName (null) specified.";
				throw new JPISException(-6001,message);
			}
			if((VolumeId <= 0))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid VolumeId specified",false,null);
				message = "GetVolumeBlocksList_MT : Invalid VolumeId :" + VolumeId + " specified.";
				throw new JPISException(-6001,message);
			}

			if(NoOfBlocks == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid Output Parameter For NoOfBlocks:NULL specified.",false,null);
				message = "GetVolumeBlocksList_MT : Invalid NoOfBlocks : " + NoOfBlocks + " specified.";
				throw new JPISException(-6001,message);
			}
			if(vVolBlocksList == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid Output Parameter For vVolBlocksList:NULL specified.",false,null);
				message = "GetVolumeBlocksList_MT : Invalid vVolBlocksList : " + vVolBlocksList + " specified.";
				throw new JPISException(-6001,message);
			}
			// Open the Connection to the Transaction Server.
			if(CImageServer.IsJNDI)			// If Connection is via JNDI 
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetVolumeBlocksList_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if( JtsCon == null )	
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
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetVolumeBlocksList_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}else 
			{
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}

			try
			{
				//Call the Transaction server.
				JtsIsrvr.NGOISGetVolBlocksList(cabinetName,VolumeId,SiteId,NoOfBlocks,oSQLStat,vVolBlocksList);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetVolumeBlocksList_MT",oSQLStat.errorMsg,false,null);
					message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : "+ oSQLStat.errorMsg;
					// Close the Connection.
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value,message);
				}

			}catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetVolumeBlocksList_MT",Excep.errorMsg,false,null,Excep);
				message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
				// Close the Connection.
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode,message);
			}
			// The block count must match the size of the returned list.
			if(NoOfBlocks.value != vVolBlocksList.size())
			{
				CPISGeneral.ErrorLog_MT(5,-6002,"GetVolumeBlocksList_MT","Invalid Vector returned by Transaction Server",false,null);
				message = "GetVolumeBlocksList_MT : Invalid Vector returned by Transaction Server";
				// Close the Connection.
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(-6002,message);
			}
			// Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		
		}catch(Exception e)
		{
			int JtsCode = -1000; 
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetVolumeBlocksList_MT/Exception",e.getMessage(),false,null,e);
			message = "GetVolumeBlocksList_MT/Exception : " + e.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetVolumeBlocksList_MT/Error",er.getMessage(),false,null,er);
			message = "GetVolumeBlocksList_MT/Error : " + er.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}
}
