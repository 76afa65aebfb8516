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

public class CPISReportTxn implements JPISErrors, JPISConstants
{         
/**
 * Method Description 	: Checks the site on the Image Server and fetches its SMS volume labels
 * Input Parameters 	: JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short SiteId
 * Output Parameters	: JPDBShort NoOfVol, Vector VolList
 * Return Value 		: No Return Value. Throws Exception with error message and error code . 
 */
	static public void GetSMSLabels_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short SiteId, JPDBShort NoOfVol, Vector VolList) throws JPISException
	{
		JtsImgSrvr 	JtsIsrvr	= null;
		boolean		JtsCloseConFlag	= false; 
		String      message         = null;
		String		ISEncoding	= CImageServer.ISEncoding;

		try
		{
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetSMSLabels_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}

			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "GetSMSLabels_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";	
				throw new JPISException(-6001,message);
			}

			if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid cabinet Name specified",false,null);
				message = "GetSMSLabels_MT : Invalid cabinet Name (null) specified.";			
				throw new JPISException(-6001, message);
			}

			if(SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid SiteId specified",false,null);
				message = "GetSMSLabels_MT : Invalid SiteId :"+ SiteId + " specified.";			
				throw new JPISException(-6001, message);
			}

			if(NoOfVol == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid Output Parameter For NoOfVol:NULL specified.",false,null);
				message = "GetSMSLabels_MT : Invalid NoOfVol : "+ NoOfVol + " specified.";			
				throw new JPISException(-6001, message);
			}
	
			if(VolList == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid Output Parameter For VolList:NULL specified.",false,null);
				message = "GetSMSLabels_MT : Invalid VolList : " + VolList + " specified.";			
				throw new JPISException(-6001, message);
			}

			if (CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);

					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetSMSLabels_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetSMSLabels_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if (JtsCon == null)
			{
				try
				{
					JtsIsrvr = new  JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetSMSLabels_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetSMSLabels_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				JtsIsrvr =new JtsImgSrvr(JtsCon, ISEncoding);
			}

			JPDBString oSiteAddress = new JPDBString();
			JPDBShort  oPortId = new JPDBShort();
			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBShort oSMSType = new JPDBShort();
			JPDBString oAccesskey = new JPDBString();

			try
			{
				JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress, oPortId, oSQLStat, oSMSType,oAccesskey);  
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetSMSLabels_MT",oSQLStat.errorMsg,false,null);
					message = "GetSMSLabels_MT/NGOISCheckSite : "+ oSQLStat.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetSMSLabels_MT",Excep.errorMsg,false,null,Excep);
				message = "GetSMSLabels_MT/NGOISCheckSite : "+Excep.errorMsg;			
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}

			try
			{				
				CPISIOInterface.ISGetSMSLabels_MT(SiteId, oSiteAddress.value, oPortId.value, NoOfVol, VolList, cabinetName, oSMSType.value, JtsIsrvr);
			}
			catch(JPISException ISExcep)
			{
				if(JtsCloseConFlag)	  
					JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			}

			if(JtsCloseConFlag)
			    JtsIsrvr.NGOCloseConnection();

		}	//Try
		catch (Exception e)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetSMSLabels_MT/Exception",e.getMessage(),false,null,e);
			message = "GetSMSLabels_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag)
			    JtsIsrvr.NGOCloseConnection();
		    throw new JPISException(JtsCode,message);
		} 
		catch (Error er)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetSMSLabels_MT/Error",er.getMessage(),false,null,er);
			message = "GetSMSLabels_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag)
			    JtsIsrvr.NGOCloseConnection();
		    throw new JPISException(JtsCode,message);
		} 
	}	//	GetSMSLabels_MT

/**
 * Method Description 	: Deletes the Document from Image Server for the document Index specified in the list
 * Input Parameters 	: JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, int  NoOfDocs, Vector IsIndexList
 * Output Parameters	: No Output Parameters.
 * Return Value 		: No Return Value. Throws Exception with error message and error code . 
 * Global Variables Affected : None
 */
	static public void DeleteDocumentList_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, int  NoOfDocs, Vector IsIndexList)throws JPISException
  	{
		JtsImgSrvr  	JtsIsrvr = null ;
		boolean			JtsCloseConFlag = false; 
                String			message = null;
		String			ISEncoding = CImageServer.ISEncoding;

		try{
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocumentList_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "DeleteDocumentList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}

			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocumentList_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "DeleteDocumentList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";				
				throw new JPISException(-6001,message);
			}

			if(IsIndexList == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocumentList_MT","Invalid list specified",false,null);
				message = "DeleteDocumentList_MT : Invalid list (null) specified.";			
				throw new JPISException(-6001, message);
			}

			if(NoOfDocs != IsIndexList.size())
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocumentList_MT","NoOfDocuments and list size do not match",false,null);
				message = "DeleteDocumentList_MT : NoOfDocuments and list size do not match.";			
				throw new JPISException(-6001, message);
			}

			if (CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);

					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDocumentList_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "DeleteDocumentList_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if (JtsCon == null)
			{
				try
				{
					JtsIsrvr = new  JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDocumentList_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "DeleteDocumentList_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				JtsIsrvr =new JtsImgSrvr(JtsCon, ISEncoding);
			}

			try
			{				
				JtsIsrvr.NGOISDeleteDocumentList(cabinetName, IsIndexList);
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDocumentList_MT",Excep.errorMsg,false,null,Excep);
				message = "DeleteDocumentList_MT/NGOISDeleteDocumentList : "+Excep.errorMsg;			
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		}	//try
		catch (Exception e)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteDocumentList_MT/Exception",e.getMessage(),false,null,e);
			message = "DeleteDocumentList_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		    throw new JPISException(JtsCode,message);
		} 
		catch (Error er)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteDocumentList_MT/Error",er.getMessage(),false,null,er);
			message = "DeleteDocumentList_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		    throw new JPISException(JtsCode,message);
		} 
	}	//	DeleteDocumentList_MT

}	//CPISReportTxn
