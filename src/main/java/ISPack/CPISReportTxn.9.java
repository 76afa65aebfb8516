package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.excp.JtsException;
import java.util.Vector;

public class CPISReportTxn implements JPISErrors, JPISConstants
{
	// ***********************************************************************
	// VolumeBlocksList
	// ***********************************************************************
	public static void GetVolumeBlocksList_MT( JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate,
	                              int StartIndex, int NoOfRecordsToFetch, JPDBInteger NoOfBlocks, JPDBInteger NoOfRecordsFetched, JPDBInteger TotalNoOfRecords,
								  Vector vVolBlocksList, int sortOrder) throws JPISException
	{
		JPDBInteger     oSQLStat = new JPDBInteger( );

		JtsImgSrvr      JtsIsrvr		= null;
		boolean		    JtsCloseConFlag	= false;

		String			message = null;

		String ISEncoding = CImageServer.ISEncoding;

		try
		{

			// Check Input parameters
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT",
										 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
				message = "GetVolumeBlocksList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT",
										 "Invalid PortId specified for Transaction Server.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if(  cabinetName == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid cabinetName specified", false, null );
				message = "GetVolumeBlocksList_MT : Invalid cabinetName (null) specified.";
				throw new JPISException( -6001, message );
			}
			if(  VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid VolumeId specified", false, null );
				message = "GetVolumeBlocksList_MT : Invalid VolumeId :" + VolumeId + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( NoOfBlocks == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For NoOfBlocks:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid NoOfBlocks : " + NoOfBlocks + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( NoOfRecordsFetched == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For NoOfRecordsFetched:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid NoOfRecordsFetched : " + NoOfRecordsFetched + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( TotalNoOfRecords == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For TotalNoOfRecords:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid TotalNoOfRecords : " + TotalNoOfRecords + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( vVolBlocksList == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For vVolBlocksList:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid vVolBlocksList : " + vVolBlocksList + " specified.";
				throw new JPISException( -6001, message );
			}

			// Connect to Transaction Server
			if( CImageServer.IsJNDI )
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(
						CImageServer.ISProviderURL,
						CImageServer.ISJndiContextFactory,
						CImageServer.ISLookupBean,
						CImageServer.ISUrlPackagePrefix,
						CImageServer.ISPartitionName  );
					JtsCloseConFlag = true;
				}
				catch( JtsException JtsExcep )
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else
			{
				if( JtsCon == null )
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					}
					catch( JtsException JtsExcep )
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
						message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException( JtsCode, message );
					}
				}
				else
				{
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}

			// Get details of all the blocks in this Volume
			try
			{
				JtsIsrvr.NGOISGetVolBlocksList(  cabinetName, VolumeId, SiteId, StartDate, EndDate, StartIndex,
												NoOfRecordsToFetch, NoOfBlocks, oSQLStat,
												NoOfRecordsFetched, TotalNoOfRecords, vVolBlocksList,
												sortOrder );
				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "GetVolumeBlocksList_MT", oSQLStat.errorMsg, false, null );
					message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : " + oSQLStat.errorMsg;
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ();
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch( JtsException Excep )
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT", Excep.errorMsg, false, null, Excep );
				message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ();
				throw new JPISException( JtsCode, message );
			}

			if ( NoOfBlocks.value != vVolBlocksList.size() )
			{
				CPISGeneral.ErrorLog_MT( 5, -6002, "GetVolumeBlocksList_MT", "Invalid Vector returned by Transaction Server", false, null );
				message = "GetVolumeBlocksList_MT : Invalid Vector returned by Transaction Server";
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ();
				throw new JPISException( -6002, message );
			}

			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection ();
		}
		catch ( Exception e )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "GetVolumeBlocksList_MT/Exception", e.getMessage(), false, null, e);
			message = "GetVolumeBlocksList_MT/Exception : " + e.getMessage();
			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException( JtsCode, message);

		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "GetVolumeBlocksList_MT/Error", er.getMessage(), false, null, er);
			message = "GetVolumeBlocksList_MT/Error : " + er.getMessage();
			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException( JtsCode, message);

		}
	}


	// ***********************************************************************
	//   VolumeBlocksList
	//   Overload that also passes a source label to the server
	// ***********************************************************************
	public static void GetVolumeBlocksList_MT( JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate,
											   int StartIndex, int NoOfRecordsToFetch, JPDBInteger NoOfBlocks, JPDBInteger NoOfRecordsFetched, JPDBInteger TotalNoOfRecords,
											   Vector vVolBlocksList, int sortOrder, String SourceLabel ) throws JPISException
	{
		JPDBInteger     oSQLStat = new JPDBInteger( );

		JtsImgSrvr      JtsIsrvr		= null;
		boolean		    JtsCloseConFlag	= false;

		String			message = null;

		String ISEncoding = CImageServer.ISEncoding;

		try
		{

			// Check Input parameters
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT",
										 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
				message = "GetVolumeBlocksList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT",
										 "Invalid PortId specified for Transaction Server.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if(  cabinetName == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid cabinetName specified", false, null );
				message = "GetVolumeBlocksList_MT : Invalid cabinetName (null) specified.";
				throw new JPISException( -6001, message );
			}
			if(  VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid VolumeId specified", false, null );
				message = "GetVolumeBlocksList_MT : Invalid VolumeId :" + VolumeId + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( NoOfBlocks == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For NoOfBlocks:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid NoOfBlocks : " + NoOfBlocks + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( NoOfRecordsFetched == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For NoOfRecordsFetched:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid NoOfRecordsFetched : " + NoOfRecordsFetched + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( TotalNoOfRecords == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For TotalNoOfRecords:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid TotalNoOfRecords : " + TotalNoOfRecords + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( vVolBlocksList == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For vVolBlocksList:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid vVolBlocksList : " + vVolBlocksList + " specified.";
				throw new JPISException( -6001, message );
			}

			// Connect to Transaction Server
			if( CImageServer.IsJNDI )
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(
						CImageServer.ISProviderURL,
						CImageServer.ISJndiContextFactory,
						CImageServer.ISLookupBean,
						CImageServer.ISUrlPackagePrefix,
						CImageServer.ISPartitionName  );
					JtsCloseConFlag = true;
				}
				catch( JtsException JtsExcep )
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else
			{
				if( JtsCon == null )
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					}
					catch( JtsException JtsExcep )
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
						message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException( JtsCode, message );
					}
				}
				else
				{
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}

			// Get details of all the blocks in this Volume
			try
			{
				JtsIsrvr.NGOISGetVolBlocksList(  cabinetName, VolumeId, SiteId, StartDate, EndDate, StartIndex,
												NoOfRecordsToFetch, NoOfBlocks, oSQLStat,
												NoOfRecordsFetched, TotalNoOfRecords, vVolBlocksList,
												sortOrder, SourceLabel );
				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "GetVolumeBlocksList_MT", oSQLStat.errorMsg, false, null );
					message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : " + oSQLStat.errorMsg;
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ();
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch( JtsException Excep )
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT", Excep.errorMsg, false, null, Excep );
				message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ();
				throw new JPISException( JtsCode, message );
			}

			if ( NoOfBlocks.value != vVolBlocksList.size() )
			{
				CPISGeneral.ErrorLog_MT( 5, -6002, "GetVolumeBlocksList_MT", "Invalid Vector returned by Transaction Server", false, null );
				message = "GetVolumeBlocksList_MT : Invalid Vector returned by Transaction Server";
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ();
				throw new JPISException( -6002, message );
			}

			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection ();
		}
		catch ( Exception e )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "GetVolumeBlocksList_MT/Exception", e.getMessage(), false, null, e);
			message = "GetVolumeBlocksList_MT/Exception : " + e.getMessage();
			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException( JtsCode, message);

		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "GetVolumeBlocksList_MT/Error", er.getMessage(), false, null, er);
			message = "GetVolumeBlocksList_MT/Error : " + er.getMessage();
			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException( JtsCode, message);

		}
	}
}
