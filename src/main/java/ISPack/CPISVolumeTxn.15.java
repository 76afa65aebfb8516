package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBFragment;
import Jdts.DataObject.JPDBISIdPath;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.excp.JtsException;
import java.util.Enumeration;
import java.util.Vector;

public class CPISVolumeTxn implements
	JPISErrors,
	JPISConstants
{

	public static void CompactVolume_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId,short SiteId, int UserId, JPDBInteger LockBy, JPDBShort ProcId) throws JPISException{

	JtsImgSrvr					JtsIsrvr					=	null;
	boolean						JtsCloseConFlag				=	false;
	String ISEncoding = CImageServer.ISEncoding;

	try{
		if( JtsCon == null && JtsAddress == null )
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false, null);
			String message = "CompactVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
			throw new JPISException(-6001,message);
		}
		if(PortId<0 || PortId>65535)
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid PortId specified for Transaction Server.",false, null);
			String	message = "CompactVolume_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
			throw new JPISException(-6001,message);
		}
		if( cabinetName == null )
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid cabinet name specified.",false, null);
			String message = "CompactVolume_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
			throw new JPISException(-6001,message);
		}
		if( VolumeId <= 0 )
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid VolumeId specified.",false, null);
			String message = "CompactVolume_MT : Invalid VolumeId : "+VolumeId+" specified.";
			throw new JPISException(-6001,message);
		}
		if( SiteId <= 0 )
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid SiteId specified.",false, null);
			String message = "CompactVolume_MT : Invalid SiteId : "+SiteId+" specified.";
			throw new JPISException(-6001,message);
		}
		if(LockBy ==null)
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid Output Parameter For LockBy:NULL specified.",false, null);
			String message = "Invalid Output Parameter For LockBy : "+LockBy+" specified.";
			throw new JPISException(-6001,message);
		}
		if( ProcId == null)
		{
			CPISGeneral.ErrorLog_MT(3, -6001,"CompactVolume_MT", "Invalid Output Parameter For ProcId:NULL specified.",false, null);
			String message = "Invalid Output Parameter For ProcId: "+ProcId+" specified.";
			throw new JPISException(-6001,message);
		}


		if( CImageServer.IsJNDI )
			try
			{
				JtsIsrvr=new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL,
											 CImageServer.ISJndiContextFactory,
                                             CImageServer.ISLookupBean,
                                             CImageServer.ISUrlPackagePrefix,
                                             CImageServer.ISPartitionName);
				JtsCloseConFlag = true;
			}
			catch (JtsException JtsExcep)
			{
				JtsIsrvr=null;

				int JtsCode = JtsExcep.getErrorCode();

				CPISGeneral.ErrorLog_MT(5,JtsCode, "CompactVolume_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
				String message = "CompactVolume_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
				throw new JPISException(JtsCode,message);
			}

		else
			if( JtsCon == null )
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress,PortId, 0);
					JtsCloseConFlag = true;
				}
				catch (JtsException JtsExcep)
				{
					JtsIsrvr=null;

					int JtsCode = JtsExcep.getErrorCode();

					CPISGeneral.ErrorLog_MT(5,JtsCode, "CompactVolume_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					String message = "CompactVolume_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);


		JPDBInteger oNewVolBlkId= new JPDBInteger();
		try
		{
			CreateVolBlock_MT(JtsIsrvr,null,(short)0,cabinetName,VolumeId,SiteId,oNewVolBlkId);
		}
		catch(JPISException Excep)
		{
			int JtsCode = Excep.m_nError;

			String message = "CompactVolume_MT/CreateVolBlock_MT: "+Excep.m_strMsg;
			CPISGeneral.ErrorLog_MT(3,JtsCode,"CompactVolume_MT/CreateVolBlock_MT",message,false,null,Excep);
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection();

			throw Excep;
		}


		JPDBInteger oSQLStat=new JPDBInteger();
		Vector vVolBlkList=new Vector();
		JPDBInteger oNoOfBlocks=new JPDBInteger();
		short ClientSite = SiteId;
		try
		{
				JtsIsrvr.NGOISGetVolBlocksList(cabinetName,VolumeId,ClientSite,oNoOfBlocks,oSQLStat,vVolBlkList);

				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"CompactVolume_MT/NGOISGetVolBlocksList",oSQLStat.errorMsg,false,null);

					String message  = "CompactVolume_MT/NGOISGetVolBlocksList: "+oSQLStat.errorMsg;

					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value,message);
				}
		}
		catch( JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();

			String message = "CompactVolume_MT/NGOISGetVolBlocksList: "+Excep.errorMsg;
			CPISGeneral.ErrorLog_MT(5,JtsCode,"CompactVolume_MT/NGOISGetVolBlocksList",message,false,null,Excep);

			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode,message);
		}
		if( oNoOfBlocks.value != vVolBlkList.size())
		{
			String message = "CompactVolume_MT/NGOISGetVolBlocksList: Invalid Vector returned by Transaction Server";

			CPISGeneral.ErrorLog_MT(5,-6002,"CompactVolume_MT/NGOISGetVolBlocksList",message,false,null);

			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(-6002,message);
		}

		// Compact every block older than the newly created one; count the blocks reported as already compacted.
		int BlocksNotCompacted = 0;
		Enumeration enumBlkList = vVolBlkList.elements();
		for( int i =0 ; i< oNoOfBlocks.value; i++ )
		{
			JPDBFragment fragment = (JPDBFragment)enumBlkList.nextElement();
			if( ((JPDBISIdPath)(Object)fragment).m_nId < oNewVolBlkId.value)
			try
			{
					CompactVolumeBlock_MT(JtsIsrvr,null,(short)0,cabinetName,VolumeId,((JPDBISIdPath)(Object)fragment).m_nId,ClientSite,UserId,LockBy,ProcId);
			}
			catch( JPISException ISExcep )
			{
				if( ISExcep.m_nError == 60012 )
					BlocksNotCompacted++;
				else
					throw ISExcep;
			}

		}
		if( BlocksNotCompacted == oNoOfBlocks.value )
		{
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection();

			String message = "CompactVolume_MT: Volume is already compacted";
			CPISGeneral.ErrorLog_MT(3,-6008,"CompactVolume_MT",message,false,null);
			throw new JPISException(-6008,message);
		}

		if( JtsCloseConFlag == true )
			JtsIsrvr.NGOCloseConnection();

	}
	catch(Exception e)
	{
		int JtsCode = -1000;
		ISPack.CPISGeneral.ErrorLog_MT(-1000, JtsCode, "CompactVolume_MT/Exception", e.getMessage(), false, null, e);

		String message = "CompactVolume_MT/Exception : "+e.getMessage();
		if( JtsCloseConFlag == true )
			JtsIsrvr.NGOCloseConnection();

		throw new JPISException(JtsCode,message);
	}
        catch( Error er )
	{
		int JtsCode = -1000;
		ISPack.CPISGeneral.ErrorLog_MT(-1000, JtsCode, "CompactVolume_MT/Error", er.getMessage(), false, null, er);

		String message = "CompactVolume_MT/Error : "+er.getMessage();
		if( JtsCloseConFlag == true )
			JtsIsrvr.NGOCloseConnection();

		throw new JPISException(JtsCode,message);
	}
 }
}
