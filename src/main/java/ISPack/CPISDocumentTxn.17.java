package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CPISDocumentTxn implements JPISErrors ,JPISConstants
{

public static void DeleteDocFromRemoteSite_MT
				(
					JtsConnection JtsCon, 
					String 			JtsAddress, 
					short 			JtsPortId, 
				    String 			cabinetName,
				    JPISIsIndex		IsIndex, 
				    short 			SiteId
				)
	throws JPISException
{
	JtsImgSrvr	JtsIsrvr = null;
	boolean JtsCloseConFlag = false;
	String message = null;			
	String ISEncoding = CImageServer.ISEncoding;
	
	try
	{
		//	Validate the paramters.
		//	Connection is not OK and no connection parameter passed
		if( (JtsCon == null  && JtsAddress == null))
		{
			CPISGeneral.ErrorLog_MT ( 3,
									-6001,
									 "DeleteDocFromRemoteSite_MT",
									 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
									 false,
									 null);
			message = "DeleteDocFromRemoteSite_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
			throw (new JPISException(-6001,message));
		}
		
		//	Check the validity of Server Port Id.
		if(JtsPortId < 0 || JtsPortId > 65535)
		{
			CPISGeneral.ErrorLog_MT (3, -6001,"DeleteDocFromRemoteSite_MT", "Invalid PortId specified.", false, null);
			message =  "DeleteDocFromRemoteSite_MT : Invalid PortId  : "+JtsPortId+" specified.";
			throw (new JPISException(-6001,message));
		}
		// Validate the Cabinet name.
	 	if(cabinetName == null)
	 	{
	 		CPISGeneral.ErrorLog_MT (3, -6001,"DeleteDocFromRemoteSite_MT", "Invalid cabinetName specified", false, null);
	        message = "DeleteDocFromRemoteSite_MT : Invalid cabinetName  : "+cabinetName+" specified.";
	        throw (new JPISException(-6001,message));
	 	}
        if ( IsIndex == null )
        {
	 		CPISGeneral.ErrorLog_MT (3, -6001,"DeleteDocFromRemoteSite_MT", "Invalid IsIndex specified", false, null);
	        message = "DeleteDocFromRemoteSite_MT : Invalid IsIndex  : "+IsIndex+" specified.";
	        throw (new JPISException(-6001,message));
        }
		//	Validate the Site Id.
		if( SiteId <= 0)
		{
		 	CPISGeneral.ErrorLog_MT (3, -6001,"DeleteDocFromRemoteSite_MT", "Invalid SiteId specified.", false, null);
		  	message = "DeleteDocFromRemoteSite_MT : Invalid SiteId : "+SiteId+" specified."; 
			throw (new JPISException(-6001,message));
		}
		
		if (CImageServer.IsJNDI)
		{
			try
			{
				JtsIsrvr = new JtsImgSrvr( ISEncoding );
				JtsIsrvr.NGOConnectToServer ( 	CImageServer.ISProviderURL, 
												CImageServer.ISJndiContextFactory, 
												CImageServer.ISLookupBean, 
												CImageServer.ISUrlPackagePrefix, 
												CImageServer.ISPartitionName );
				JtsCloseConFlag	=	true;
			}
			catch(JtsException JtsExcep)
			{
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT ( 5, JtsCode, "DeleteDocFromRemoteSite_MT", JtsExcep.errorMsg, false, null, JtsExcep );
			   	message = "DeleteDocFromRemoteSite_MT : " + JtsExcep.errorMsg;
			   	throw ( new JPISException ( JtsCode, message ) );
			}
			
		}
		else
		{
			if(JtsCon == null)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr( ISEncoding ); 
					JtsIsrvr.NGOConnectToServer(JtsAddress,JtsPortId,0);
					JtsCloseConFlag	=	true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT (5, JtsCode, "DeleteDocFromRemoteSite_MT", JtsExcep.errorMsg ,false,null, JtsExcep);
				   	message = "DeleteDocFromRemoteSite_MT : " + JtsExcep.errorMsg;
				   	throw(new JPISException(JtsCode,message));
				}
			}
			else
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding );			
		}
		
		JPDBInteger oSQLStat = new JPDBInteger();
		try
		{
			JtsIsrvr.NGOISDeleteDocFromRemoteSite(
										cabinetName,
										IsIndex.m_sVolumeId,
										IsIndex.m_nDocIndex,
										SiteId,
										oSQLStat 
									);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"DeleteDocFromRemoteSite_MT",oSQLStat.errorMsg,false,null);
				message = "DeleteDocFromRemoteSite_MT : " + oSQLStat.errorMsg;
				if (JtsCloseConFlag)
               JtsIsrvr.NGOCloseConnection();
				throw (new JPISException(oSQLStat.value,message));
			}
		}
		catch (JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDocFromRemoteSite_MT",Excep.errorMsg,false,null,Excep);
			message =  "DeleteDocFromRemoteSite_MT : " + Excep.errorMsg;
			if (JtsCloseConFlag)
			  JtsIsrvr.NGOCloseConnection();
			throw (new JPISException(JtsCode,message));
		}
		if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
     	return;
	}
	catch ( Exception e )
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT ( -1000, JtsCode, "DeleteDocFromRemoteSite_MT/Exception", e.getMessage(), false, null,e );
		message = "DeleteDocFromRemoteSite_MT/Exception : " + e.getMessage();
		if (JtsCloseConFlag)
           JtsIsrvr.NGOCloseConnection();
		throw ( new JPISException( JtsCode, message ) );
	}
	catch(Error er)
	{
		int  JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "DeleteDocFromRemoteSite_MT/Error",er.getMessage(),false,null,er );
		message ="DeleteDocFromRemoteSite_MT/Error : "+ er.getMessage();
		if (JtsCloseConFlag)
           JtsIsrvr.NGOCloseConnection();
		throw ( new JPISException( JtsCode, message ) );
	} 
}

public static void SalvageDoc_MT
				(
					JtsConnection	JtsCon,
					String 		JtsAddress,
					short 			JtsPortId,
					String 		cabinetName,
					JPISIsIndex 	IsIndex
				)
throws JPISException
{
	JtsImgSrvr JtsIsrvr = null;
	String message = null;
	boolean JtsCloseConFlag	=	false;
	String ISEncoding = CImageServer.ISEncoding;
	try
	{
		if(JtsCon == null  && JtsAddress == null) 
		{
			CPISGeneral.ErrorLog_MT ( 3,
									-6001,
									 "SalvageDoc_MT",
									 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
									 false,
									 null);
			message = "SalvageDoc_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
			throw (new JPISException(-6001,message));
		}
		if(JtsPortId < 0 || JtsPortId > 65535)
		{
			CPISGeneral.ErrorLog_MT (3, -6001,"SalvageDoc_MT", "Invalid PortId specified.", false, null);
		    message = "SalvageDoc_MT : Invalid JtsPortId  : "+JtsPortId+" specified.";
			throw (new JPISException(-6001,message));
		}
	   	if(cabinetName == null)
	   	{
	   		CPISGeneral.ErrorLog_MT (3, -6001,"SalvageDoc_MT", "Invalid cabinetName specified", false, null);
	        message = "SalvageDoc_MT : Invalid cabinetName  : "+cabinetName+" specified.";
	        throw (new JPISException(-6001,message));
	   	}
	   	
	    if ( IsIndex == null )
	    {
	   		CPISGeneral.ErrorLog_MT (3, -6001,"SalvageDoc_MT", "Invalid IsIndex specified", false, null);
	        message = "SalvageDoc_MT : Invalid IsIndex  : "+IsIndex+" specified.";
	        throw (new JPISException(-6001,message));
	    }
		if (CImageServer.IsJNDI)
		{
			try
			{
				JtsIsrvr = new JtsImgSrvr( ISEncoding );
				JtsIsrvr.NGOConnectToServer ( 	CImageServer.ISProviderURL, 
												CImageServer.ISJndiContextFactory, 
												CImageServer.ISLookupBean, 
												CImageServer.ISUrlPackagePrefix, 
												CImageServer.ISPartitionName );
				JtsCloseConFlag	=	true;
			}
			catch(JtsException JtsExcep)
			{
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT ( 5, JtsCode, "SalvageDoc_MT", JtsExcep.errorMsg, false, null, JtsExcep );
				message = "SalvageDoc_MT : " + JtsExcep.errorMsg;
                throw ( new JPISException ( JtsCode, message ) );
			}
			
		}
		else
		{		
		   	if(JtsCon == null)
		   	{
				try
				{
					JtsIsrvr 		= 	new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer(JtsAddress,JtsPortId,0);
					JtsCloseConFlag	=	true;
				}
				catch(JtsException JtsExcep)
                {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT ( 5, JtsCode, "SalvageDoc_MT", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = "SalvageDoc_MT : " + JtsExcep.errorMsg;
                    throw ( new JPISException ( JtsCode, message ) );
                }
			}
			else
			{
			 	JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding );			 	
			}			
		}
	
		JPDBInteger oSQLStat = new JPDBInteger();
		try 
		{
			JtsIsrvr.NGOISSalvageDoc
		    (
				cabinetName,
		        IsIndex.m_sVolumeId,
				IsIndex.m_nDocIndex,
		        oSQLStat
		    );        	      								
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT (2, oSQLStat.value,"SalvageDoc_MT", oSQLStat.errorMsg, false, null);
				message = "SalvageDoc_MT : " + oSQLStat.errorMsg;
				if (JtsCloseConFlag)
				   JtsIsrvr.NGOCloseConnection();
				throw (new JPISException(oSQLStat.value, message));
			}								
		}
		catch (JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog_MT (5,JtsCode,"SalvageDoc_MT",Excep.errorMsg,false,null, Excep);
			message = "SalvageDoc_MT : " + Excep.errorMsg;
			if (JtsCloseConFlag)
               JtsIsrvr.NGOCloseConnection();
			throw (new JPISException(JtsCode,message));
		}
		if (JtsCloseConFlag)
           JtsIsrvr.NGOCloseConnection();
		return;
	}
	catch ( Exception e )
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT( -1000, JtsCode, "SalvageDoc_MT/Exception", e.getMessage(), false, null, e );
		message =  "SalvageDoc_MT/Exception : " + e.getMessage();
		if (JtsCloseConFlag)
			JtsIsrvr.NGOCloseConnection();
		throw ( new JPISException( JtsCode, message ) );
	}
	catch(Error er)
	{
		int  JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "SalvageDoc_MT/Error",er.getMessage(),false,null,er );
		message ="SalvageDoc_MT/Error : "+ er.getMessage();
		if (JtsCloseConFlag)
			JtsIsrvr.NGOCloseConnection();
		throw ( new JPISException( JtsCode, message ) );
	}
}	

public static void GetDocPartial_MT(	String 			cabinetName,
				        		JPISIsIndex		IsIndex,
				        		String 			UserIndex,
				        		int 				ReadOffset,
				        		int 				ReadSize,
					            String			DocFileName,
								JtsImgSrvr 		JtsIsrvr,
								CSMSRqstr 		hRemoteSMSSrc,
					        	short 			ClientSite,
					        	boolean			RepLogFlag,
					        	RandomAccessFile repLogFile,
					        	JPDBString		oSiteName
					        )
throws JPISException
{
	String message = null;
	try
	{
		if(cabinetName == null)
		{
			CPISGeneral.ErrorLog_MT (3, -6001,"GetDocPartial_MT", "Invalid cabinet name specified.",RepLogFlag,repLogFile);
			message = "Invalid Cabinet Name : "+cabinetName+" specified.";
			throw (new JPISException(-6001,message));
		}
        if ( IsIndex == null )
        {
			CPISGeneral.ErrorLog_MT (3, -6001,"GetDocPartial_MT", "Invalid IsIndex specified.",RepLogFlag,repLogFile);
			message = "Invalid IsIndex : NULL "+" specified.";
			throw (new JPISException(-6001,message));

        }
        else if ( UserIndex == null )
        {
            UserIndex = new String("");
        }
		
        if (((IsIndex.m_nDocIndex < 0)) && (UserIndex.equals("")))
		{
			CPISGeneral.ErrorLog_MT(3,-6001,"GetDocPartial","No valid index passed",RepLogFlag,repLogFile);
			throw (new JPISException(-6001,"No valid index passed"));
		}
        if(oSiteName == null)
        {
            CPISGeneral.ErrorLog_MT(3,-6001,"GetDocPartial_MT","Invalid Output Parameter For SiteName:NULL specified.",RepLogFlag,repLogFile);
            message = "Invalid Output Parameter For SiteName: "+oSiteName+" specified.";
            throw (new JPISException(-6001,message));
        }
        try
        {
            File hFile = new File(DocFileName);
            RandomAccessFile WFile = new RandomAccessFile(hFile,"rw");
            WFile.close();
        }
        catch(NullPointerException Excep)
        {
            CPISGeneral.ErrorLog_MT(3,-6001,"GetDocPartial_MT","FileName cannot be NULL.",RepLogFlag,repLogFile,Excep);
            message = "FileName cannot be NULL.";
            throw (new JPISException(-6001,message));
        }
        catch(IOException Excep)
         {
            CPISGeneral.ErrorLog_MT(3,-6001,"GetDocPartial_MT","Exception while creating the file."+Excep.getMessage(),RepLogFlag,repLogFile,Excep);
            message = "Exception while creating the file."+Excep.getMessage();
            throw (new JPISException(-6001,message));
        }
        
        JPDBInteger oDocOnRemoteSite = new JPDBInteger();
        JPDBInteger oVolBlockId      = new JPDBInteger();
        JPDBString  oVolBlockPath    = new JPDBString();
        JPDBInteger oDocOffset       = new JPDBInteger();
        JPDBInteger oDocSize         = new JPDBInteger();
        JPDBInteger oSQLStat         = new JPDBInteger();
        JPDBShort   oRemoteSiteId    = new JPDBShort();
        JPDBShort   oRemotePortId    = new JPDBShort();
        JPDBString  oRemoteSiteAdd   = new JPDBString();
        JPDBString  Version          = new JPDBString();
        JPDBShort   DocHeader        = new JPDBShort();
        JPDBShort   VolBlockHeader   = new JPDBShort();
        JPDBShort   DiskId           = new JPDBShort();
        JPDBShort   OldVolumeId      = new JPDBShort();
        
        try
        {
            JtsIsrvr.NGOISGetDocument
            (
    			cabinetName,
    			IsIndex.m_sVolumeId,
    			ClientSite,
    			IsIndex.m_nDocIndex,
    			UserIndex,
    			oDocOnRemoteSite,
    			oVolBlockId,
    			oVolBlockPath,
    			oDocOffset,
    			oDocSize,
    			oSiteName,
    			oRemoteSiteId,
    			oRemoteSiteAdd,
    			oRemotePortId,
    			Version,
    			DocHeader,
    			VolBlockHeader,
    			DiskId,
    			OldVolumeId,
                oSQLStat
            );

            
            if(oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetDocPartial_MT/NGOISGetDocument",oSQLStat.errorMsg,RepLogFlag,repLogFile);
                message = oSQLStat.errorMsg;
                throw (new JPISException(oSQLStat.value,message));
            }
        }
        catch (JtsException Excep)
        {
            int JtsCode = Excep.getErrorCode();
			message = Excep.errorMsg;
			CPISGeneral.ErrorLog_MT (5,JtsCode,"GetDocPartial_MT",message,RepLogFlag,repLogFile,Excep);
			throw (new JPISException(JtsCode,message));
        }        
        if(oDocOnRemoteSite.value == 1)
    		ClientSite = oRemoteSiteId.value;
	
        // Check if offset + readsize > DocSize
        if((ReadOffset+ReadSize) > oDocSize.value)
        {
			CPISGeneral.ErrorLog_MT ( 3, -6001,"GetDocPartial_MT", "Size to be read exceeds the DocSize.",RepLogFlag,repLogFile);
			message = "Size to be read exceeds the DocSize.";
			throw (new JPISException(-6001,message));        	
        }

		oDocOffset.value	= oDocOffset.value + DocHeader.value + ReadOffset;        
        try
        {
            CPISIOInterface.ISGetDocInFile_MT
    		(
    			IsIndex,
    			ClientSite,
    			oVolBlockId.value,
    			oVolBlockPath.value,
    			ReadSize,
    			oDocOffset.value,
    			DocFileName,
				OldVolumeId.value,
				DiskId.value,
				Version.value,
				hRemoteSMSSrc,
				RepLogFlag,
				repLogFile
    		);
        }
        catch(JPISException ISExcep)
        {
        	throw ISExcep;
        }
	}
	catch(Exception e)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetDocPartial_MT/Exception",e.getMessage(),false,null,e);
		message =  "GetDocPartial_MT/Exception : " + e.getMessage();
		throw (new JPISException(JtsCode,message));
	}
	catch(Error er)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetDocPartial_MT/Error",er.getMessage(),false,null,er);
		message = "GetDocPartial_MT/Error : " + er.getMessage();
		throw (new JPISException(JtsCode,message));
	}
}

}
