package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import java.util.Vector;

public class CPISReportTxn implements JPISErrors, JPISConstants
/*
	This class encapsulates the Java to JTS-ISAPI calls.
*/
{
	/*****************************************************************************
	GetSitesList_MT
	******************************************************************************/
	public static void GetSitesList_MT(JtsConnection JtsCon,
		String JtsAddress, short PortId, String cabinetName,
		JPDBInteger oNoOfSitesFnd, Vector vSiteList, int error)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr=null;
		boolean JtsCloseConFlag=false;
		String message=null;
		String ISEncoding=CImageServer.ISEncoding;
		try
		{
			/*____________________________________________________________________
			Check for proper connectivity methods.
			__________________________________________________________________*/
			if(JtsCon==null && JtsAddress==null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesList_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
						false,null);

				message="Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if ( PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesList_MT",
						"Invalid PortId specified for Transaction Server.", 
						false,null);

				message="Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if(cabinetName==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetSitesList_MT",
					"Invalid cabinet name specified.",
					false, null); 

				message="Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001, message);
			}
			if(oNoOfSitesFnd==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetSitesList_MT","Invalid Output Parameter For NoOfSitesFnd:NULL specified.", 
					false, null);

				message="GetSitesList_MT : Invalid NoOfSitesFnd : " + oNoOfSitesFnd + " specified.";
				throw new JPISException(-6001, message);
			}
			if(vSiteList==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetSitesList_MT", "Invalid Output Parameter For vSiteList:NULL specified.", 
					false, null);

				message="GetSitesList_MT : Invalid vSiteList : " + vSiteList + " specified.";
				throw new JPISException(-6001, message);
			}
				oNoOfSitesFnd.value = -1;

			/*____________________________________________________________________
			Check for JNDI vs traditional connecting.
			__________________________________________________________________*/
			if (CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
						CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, 
						CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag=true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode=JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetSitesList_MT/NGOConnectToServer", JtsExcep.errorMsg,
						false,null, JtsExcep);
					message=JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if(JtsCon==null)
			{
				try
				{
					/*__________________________________________________________
					NGOConnectToServer ISAPI call to Connect to the Server.
					________________________________________________________*/
					JtsIsrvr=new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress,
						PortId, 0);
					JtsCloseConFlag=true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode=JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetSitesList_MT/NGOConnectToServer", JtsExcep.errorMsg,
						false,null, JtsExcep);
					message=JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				JtsIsrvr=new JtsImgSrvr(JtsCon,ISEncoding);
			}
			try
			{
				/*______________________________________________________________
				NGOISGetSitesList ISAPI call to Retrieve the Sites List.
				____________________________________________________________*/
				JtsIsrvr.NGOISGetSitesList(cabinetName,
					oNoOfSitesFnd, oSQLStat, vSiteList, error);
				if(oSQLStat.value!=0)
				{
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
						"GetSitesList_MT/NGOISGetSitesList", oSQLStat.errorMsg,
						false,null);
					message=oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch(JtsException Excep)
			{
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				int JtsCode=Excep.getErrorCode();
				message=Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, JtsCode,
					"GetSitesList_MT/NGOISGetSitesList", message,
					false,null, Excep);
				throw new JPISException(JtsCode,message);
			}
			if(oNoOfSitesFnd.value != vSiteList.size())
			{
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				message="Invalid Vector returned by Transaction Server";
				CPISGeneral.ErrorLog_MT(5,
					-6002, "GetSitesList_MT/NGOISGetSitesList", message, 
					false,null);
				throw new JPISException(-6002,
					message);
			}
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		}
		catch(Exception e)
		{
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
				"GetSitesList_MT/Exception", e.getMessage(), false,
				null, e);
			message="GetSitesList_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
				"GetSitesList_MT/Error", er.getMessage(), false,
				null, er);
			message="GetSitesList_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}	//GetSitesList_MT ends

	/*****************************************************************************
	GetVolumeAttributes_MT
	******************************************************************************/
	public static void GetVolumeAttributes_MT(JtsConnection JtsCon,
		String JtsAddress, short PortId, String cabinetName, short VolumeId, JPDBShort HomeSite,
		JPDBString SiteName, JPDBString VolumeName, JPDBShort VolBlockSize,
		JPDBChar RepType, JPDBString DefVolumePath)
		throws JPISException
	{
		JPDBInteger SQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr=null;
		boolean JtsCloseConFlag=false;
		String message=null;
		String ISEncoding=CImageServer.ISEncoding;
		try
		{
			/*____________________________________________________________________
			Check for proper connectivity methods.
			__________________________________________________________________*/
			if(JtsCon==null && JtsAddress==null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetVolumeAttributes_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
						false,null);

				message="Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if ( PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetVolumeAttributes_MT",
						"Invalid PortId specified for Transaction Server.", 
						false,null);

				message="Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if(cabinetName==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT",
					"Invalid cabinet name specified.",
					false, null); 

				message="Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001, message);
			}
			if(VolumeId<=0)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT",
					"Invalid VolumeId specified.",
					false, null); 

				message="Invalid VolumeId : " + VolumeId + " specified.";
				throw new JPISException(-6001, message);
			}

			if(HomeSite==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For HomeSite:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid HomeSite : " + HomeSite + " specified.";
				throw new JPISException(-6001, message);
			}

			if(SiteName==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For SiteName:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid SiteName : " + SiteName + " specified.";
				throw new JPISException(-6001, message);
			}

			if(VolumeName==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For VolumeName:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid VolumeName : " + VolumeName + " specified.";
				throw new JPISException(-6001, message);
			}

			if(VolBlockSize==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For VolBlockSizee:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid VolBlockSize : " + VolBlockSize + " specified.";
				throw new JPISException(-6001, message);
			}

			if(RepType==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For RepType:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid RepType : " + RepType + " specified.";
				throw new JPISException(-6001, message);
			}

			if(DefVolumePath==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For DefVolumePath:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid DefVolumePath : " + DefVolumePath + " specified.";
				throw new JPISException(-6001, message);
			}

			/*____________________________________________________________________
			Check for JNDI vs traditional connecting.
			__________________________________________________________________*/
			if (CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
						CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, 
						CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag=true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode=JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetVolumeAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg,
						false,null, JtsExcep);
					message=JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else 
			if(JtsCon==null)
			{
				try
				{
					/*__________________________________________________________
					NGOConnectToServer ISAPI call to Connect to the Server.
					________________________________________________________*/
					JtsIsrvr=new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress,
						PortId, 0);
					JtsCloseConFlag=true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode=JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetVolumeAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg,
						false,null, JtsExcep);
					message=JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				JtsIsrvr=new JtsImgSrvr(JtsCon,ISEncoding);
			}
			try
			{
				/*____________________________________________________________
				NGOISGetVolumeAttributes ISAPI call to Retrieve the Volume
				Attributes.
				__________________________________________________________*/
				JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, HomeSite, SiteName, 
					VolumeName, VolBlockSize, RepType, DefVolumePath, SQLStat );

				if(SQLStat.value!=0)
				{
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					CPISGeneral.ErrorLog_MT(2, SQLStat.value,
						"GetVolumeAttributes_MT/NGOISGetVolumeAttributes", SQLStat.errorMsg,
						false,null);
					message=SQLStat.errorMsg;
					throw new JPISException(SQLStat.value,message);
				}
			}
			catch(JtsException Excep)
			{
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				int JtsCode=Excep.getErrorCode();
				message=Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, JtsCode,
					"GetVolumeAttributes_MT/NGOISGetVolumeAttributes", message,
					false,null, Excep);
				throw new JPISException(JtsCode,message);
			}

			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		}
		catch(Exception e)
		{
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
				"GetVolumeAttributes_MT/Exception", e.getMessage(), false,
				null, e);
			message="GetVolumeAttributes_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
				"GetVolumeAttributes_MT/Error", er.getMessage(), false,
				null, er);
			message="GetVolumeAttributes_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}
}
