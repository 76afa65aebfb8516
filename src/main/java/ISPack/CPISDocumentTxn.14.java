package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Random;

public class CPISDocumentTxn implements JPISErrors, JPISConstants
{	
	//*************************************************************************
	//	Timing marks for the performance log
	//*************************************************************************
	
	public static long time1;
	public static long time2;
	public static long time3;
	public static long time4;
	public static long time5;
	public static long time6;
	public static long endtime;
	
	//*************************************************************************
	//Function		:	GetPage_MT
	//Input			:	[IN] JtsCon		: Transaction server connection handle,it can be null if user want jpapi to do connection,
	//						   JtsAddress	: Transaction server address ,can be null for above reason,
	//						   PortId		: Transaction server port,
	//						   cabinetName	: Cabinet Name,
	//                   		   SiteId		: Site Id,
	//                   		   VolumeId	: JPEngine Volume Id,
	//                 		   DocIndex	: JPEngine Document Id, 
	//                 		   UserIndex	: User index, empty if null,
	//						   StartPageNumber	: Start Page number to be fetched, starts from 1
	//						   EndPageNumber	: End Page Number
	//		
	//Output			:	[IN][OUT]  Buf	: Buffer receiving the requested page/Pages,
	//						
	//Return			:	No return type
	//Descripton		:	Gets a single page or a range of pages from the document specified.
	//		Encrypted documents are fetched into a cache file, decrypted and the pages are extracted from it.
	//		Errors are reported through JPISException.
	//*************************************************************************
	public static void GetPage_MT(JtsConnection	JtsCon,String			JtsAddress,
								  short			PortId,
								  String		cabinetName,
								  short			SiteId,
								  short			VolumeId,
								  int			DocIndex,
								  String		UserIndex,
								  int	 		StartPageNumber,				  								  								  								  
								  int 			EndPageNumber,
								  ByteArrayOutputStream		Buf)throws JPISException
	{
		time1=System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("GetPage_MT = After entering GetPage_MT:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
		JtsImgSrvr			JtsIsrvr	=null;
		JPISIsIndex			IsIndex		=new JPISIsIndex();
		boolean 			JtsCloseConFlag	=false;
		String				message		=null;
		String				ISEncoding	=CImageServer.ISEncoding;
		//variables for encryption
		String				PasswordAlgorithm				=	null;
		String				EncrKey							=	null;
		String				EFileName						=	null;
		String				DFileName						=	null;
		FileOutputStream	fout							=	null;
		FileInputStream		fin								=	null;
		
		
		try 
			{
			if(JtsCon == null && JtsAddress == null)
				{
					CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
					message="GetPage_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
					throw new JPISException(-6001,message);
				}
				if(PortId < 0 || PortId > 65535)
				{
					CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid PortId specified.",false,null);
					message="GetPage_MT : Invalid PortId : "+PortId+" specified." ;
					throw new JPISException(-6001,message);
				}
			if(cabinetName ==null)
				{
					CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid cabinet name specified.",false,null);
					message	=	"GetPage_MT : Invalid cabinetName : "+cabinetName+" specified ";
					throw new JPISException(-6001,message);
				}
			if(VolumeId <=0)
				{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid VolumeId specified.",false,null);
				message	=	"GetPage_MT : Invalid VolumeId : "+VolumeId+" specified ";
				throw new JPISException(-6001,message);
				}	
			if(SiteId <=0)
				{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid SiteId specified.",false,null);
				message	=	"GetPage_MT : Invalid SiteId : "+SiteId+" specified ";
				throw new JPISException(-6001,message);
				}	
			if(UserIndex==null)
			UserIndex	=	new String("");
			if(DocIndex<0)
				{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid DocIndex specified.",false,null);
				message	=	"GetPage_MT : Invalid DocIndex : "+DocIndex+" specified ";
				throw new JPISException(-6001,message);
				}
			
			if(StartPageNumber<=0)
				{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Start Page number requested is not valid. It should be greater than 0",false,null);
				message	=	"GetPage_MT : Start Page number requested is not valid. It should be greater than 0";
				throw new JPISException(-6001,message);
				}
			if(EndPageNumber<=0)
				{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","End Page number requested is not valid. It should be greater than 0",false,null);
				message	=	"GetPage_MT : End Page number requested is not valid. It should be greater than 0";
				throw new JPISException(-6001,message);
				}
			if(StartPageNumber>EndPageNumber)
				{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Start Page can not greater than End Page",false,null);
				message	=	"GetPage_MT : Start Page can not greater than End Page";
				throw new JPISException(-6001,message);
				}

			if(Buf == null)
				{
					CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid Output Parameter For Buf:NULL specified.",false,null);
					message	=	"GetPage_MT : Invalid Output Parameter For Buf: "+Buf+" specified ";
					throw new JPISException(-6001,message);
				}
		time2=System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("GetPage_MT = Before making JTS Conection:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
		if(CImageServer.ISReadIni && CImageServer.CabAppServer.get(cabinetName)!=null)
		{
			try
			{
				Properties env = new Properties();
				env = (Properties)CImageServer.CabAppServer.get(cabinetName);

				String  pURL          = env.getProperty("PROVIDER_URL");
				String  	inContext     = env.getProperty("INITIAL_CONTEXT_FACTORY");
				String	lookupBean    = env.getProperty("LOOKUP_BEAN");
				String	urlPackage    = env.getProperty("URLPACKAGE_PREFIX");
				String	partition     = env.getProperty("PARTITION_NAME");			
				if(CImageServer.DebugLog.isDebugEnabled())
                            	CImageServer.DebugLog.debug("GetPage_MT = Registered JTS Conection :\r\n\t"+
                                	                         	"<PROVIDER_URL>"+pURL+"</PROVIDER_URL> "+
                                        	                 	"<INITIAL_CONTEXT_FACTORY>"+inContext+"</INITIAL_CONTEXT_FACTORY> "+
                                                	 	 	"<LOOKUP_BEAN>"+lookupBean+"</LOOKUP_BEAN> ");
				JtsIsrvr			=	new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(pURL,inContext,lookupBean,urlPackage,partition);
				JtsCloseConFlag  	= 	true;					
			}
			catch(JtsException JtsExcep)
			{
				JtsIsrvr		=	null;
				int JtsCode		=	JtsExcep.getErrorCode();
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("GetPage_MT =JTS Conection(IsJNDI) failed:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber> "+
									    "<JtsCode>"+JtsCode+"</JtsCode>");
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPage_MT",JtsExcep.errorMsg,false,null,JtsExcep);
				message				=	"GetPage_MT : "+JtsExcep.errorMsg;
				throw new JPISException(JtsCode,message);
			}
		}
		else if(CImageServer.IsJNDI)
		{
			try
				{
					JtsIsrvr			=	new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(	CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,
													CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,
													CImageServer.ISPartitionName);
					JtsCloseConFlag  	= 	true;					
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr		=	null;
					int JtsCode		=	JtsExcep.getErrorCode();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetPage_MT =JTS Conection(IsJNDI) failed:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber> "+
									    "<JtsCode>"+JtsCode+"</JtsCode>");
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPage_MT",JtsExcep.errorMsg,false,null,JtsExcep);
					message				=	"GetPage_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
		}
		else if(JtsCon			==	null)	//No Connection
			{
				try
				{
					JtsIsrvr			=	new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
					JtsCloseConFlag	=	true;
				}//try block for JtsImgServer
				catch(JtsException JtsExcep)
				{
					JtsIsrvr		=	null;
					int JtsCode		=	JtsExcep.getErrorCode();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetPage_MT =JTS Conection failed:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber> "+
									    "<JtsCode>"+JtsCode+"</JtsCode>");
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPage_MT",JtsExcep.errorMsg,false,null,JtsExcep);
					message				=	"GetPage_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
		else	//Connected transaction,user sent his connection handle
			{
				JtsIsrvr			=	new JtsImgSrvr(JtsCon,ISEncoding);
			}
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("GetPage_MT =After JTS Conection and before NGOISGetDocument:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
			/*****************************************************************
			*Get the document's location, then fetch the pages from the storage site
			*******************************************************************/
			
			JPDBInteger		oDocOnRemoteSite	=	new JPDBInteger();
			JPDBInteger		oVolBlockId			=	new JPDBInteger();
			JPDBString		oVolBlockPath		=	new JPDBString();		
			JPDBInteger		oDocOffset			=	new JPDBInteger();		
			JPDBInteger		oDocSize			=	new JPDBInteger();
			JPDBInteger		oSQLStat			=	new JPDBInteger();
			JPDBShort		oRemoteSiteId		=	new JPDBShort();
			JPDBShort		oRemotePortId		=	new JPDBShort();
			JPDBString		oRemoteSiteAdd		=	new JPDBString();
			JPDBString		oSiteName			=	new JPDBString();

			IsIndex.m_sVolumeId		=	VolumeId;
			IsIndex.m_nDocIndex		=	DocIndex;
			
			JPDBString		Version				=	new JPDBString();
			JPDBShort		DocHeader			=	new JPDBShort();
			JPDBShort		VolBlockHeader		=	new JPDBShort();
			JPDBShort		DiskId				=	new JPDBShort();
			JPDBShort		OldVolumeId			=	new JPDBShort();
			JPDBShort		oSMSType			=	new JPDBShort();
			JPDBChar		oIsEncrypt			=	new JPDBChar();
			JPDBInteger		oActualDocSize		=	new JPDBInteger();
			time3=System.currentTimeMillis();
			try
			{										
				JtsIsrvr.NGOISGetDocument(cabinetName,											VolumeId,
										  SiteId,											DocIndex,
										  UserIndex,										oDocOnRemoteSite,
										  oVolBlockId,										oVolBlockPath,
										  oDocOffset,										oDocSize,	
										  oSiteName,										oRemoteSiteId,
										  oRemoteSiteAdd,									oRemotePortId,
										  Version,											DocHeader,												  
										  VolBlockHeader,									DiskId,
										  OldVolumeId,										oSQLStat,
										  oSMSType,											oIsEncrypt,
										  oActualDocSize);
												  
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetPage_MT",oSQLStat.errorMsg,false,null);
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetPage_MT =NGOISGetDocument failed:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber> "+
									    "<SQLStat>"+oSQLStat.value+"</SQLStat>");
					message	= "GetPage_MT : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode		=	Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPage_MT",Excep.errorMsg,false,null,Excep);
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetPage_MT =NGOISGetDocument failed:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber> "+
									    "<JtsCode>"+JtsCode+"</JtsCode>");
					message	= "GetPage_MT : "+Excep.errorMsg;
					if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode,message);
			}
			time4=System.currentTimeMillis();	
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("GetPage_MT =After NGOISGetDocument:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber>");

			oDocOffset.value	+=	DocHeader.value;				
			int ReadSize 	= 	oDocSize.value;
			char IsEncrypt	=	oIsEncrypt.value;
			int ActualDocSize=	oActualDocSize.value;				


			if(IsEncrypt != 'Y' && IsEncrypt != 'y')	//Not encrypted.
			{
			/*****************************************************************
			*Call image server interface to get the requested pages
			*******************************************************************/
			try
				{
					boolean		BError	= false;
					short		port 	= 0;
					String tempstr1		= new String();
					String tempstr2		= new String();
					tempstr1 = CImageServer.readIniForSMS("SMSIp",(oRemoteSiteId.value),cabinetName);
					tempstr2 = CImageServer.readIniForSMS("SMSPort",(oRemoteSiteId.value),cabinetName);

				  	try
					{
						port = Short.parseShort(tempstr2);
					}
					catch(NumberFormatException e)
					{
						BError = true;
					}
					time5=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetPage_MT =Before ISGetPage_MT:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
		
					if((!tempstr1.equalsIgnoreCase("")) && (!tempstr2.equalsIgnoreCase("")) && (!BError))
					{
						CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
						CPISIOInterface.ISGetPage_MT(IsIndex,	(oRemoteSiteId.value),	tempstr1,port,
													 oVolBlockId.value,									
												 	 oVolBlockPath.value,ReadSize, oDocOffset.value,
												 	 StartPageNumber,						EndPageNumber,														
													 Buf,													OldVolumeId.value, 
													 DiskId.value,Version.value);
					}
					else
					{
						CPISIOInterface.ISGetPage_MT(IsIndex,	oRemoteSiteId.value,	oRemoteSiteAdd.value,
													 oRemotePortId.value,
													 oVolBlockId.value,										 
												 	 oVolBlockPath.value,ReadSize, oDocOffset.value,
												 	 StartPageNumber,						EndPageNumber,														
													 Buf,													OldVolumeId.value,
													 DiskId.value,Version.value,						cabinetName,
													 oSMSType.value,JtsIsrvr);
					}
					time6=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetPage_MT =After ISGetPage_MT:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
				}//try block for ISImgServer
				catch(JPISException ISExcep)
				{
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetPage_MT =ISGetPage_MT failed:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber> "+
									    "<ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
					if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				
					throw ISExcep;
				}
			}
		else	//Document is encrypted
			{
			EFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Etemp_").append(DocIndex).toString();
			DFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Dtemp_").append(DocIndex).toString();
			
			try
				{
					boolean		BError	= false;
					short		port 	= 0;
					String tempstr1		= new String();
					String tempstr2		= new String();
					tempstr1 = CImageServer.readIniForSMS("SMSIp",(oRemoteSiteId.value),cabinetName);
					tempstr2 = CImageServer.readIniForSMS("SMSPort",(oRemoteSiteId.value),cabinetName);

				  	try
					{
						port = Short.parseShort(tempstr2);
					}
					catch(NumberFormatException e)
					{
						BError = true;
					}

					if((!tempstr1.equalsIgnoreCase("")) && (!tempstr2.equalsIgnoreCase("")) && (!BError))
					{
						CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,	oRemoteSiteId.value,	tempstr1,port,
												 oVolBlockId.value,
												 oVolBlockPath.value,		ReadSize,			 oDocOffset.value,
												 EFileName,					OldVolumeId.value,
												 DiskId.value,Version.value);
					}
					else
					{
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,	oRemoteSiteId.value,	oRemoteSiteAdd.value,
														 oRemotePortId.value,
														 oVolBlockId.value,										
														 oVolBlockPath.value,		ReadSize,			 oDocOffset.value,
														 EFileName,					OldVolumeId.value,
														 DiskId.value,Version.value,						cabinetName,
														 oSMSType.value,JtsIsrvr);
					}
				}catch(JPISException ISExcep){
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetPage_MT = ISGetPage_MT failed:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber> "+
									    "<ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
					if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}
				JPDBString				oEncrKey, oPasswordAlgorithm;
				oSiteName				= new JPDBString();
				JPDBShort				oHomeSite = new JPDBShort();
				JPDBString				oVolumeName = new JPDBString();
				JPDBShort				oVolBlockSize = new JPDBShort();
				JPDBChar				oRepType = new JPDBChar();
				oVolBlockPath			= new JPDBString();
				JPDBChar				oVolEncrFlag = new JPDBChar();				
				oEncrKey				= new JPDBString();
				oPasswordAlgorithm		= new JPDBString();

				try
				{
					JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,							VolumeId,	oHomeSite,			oSiteName,
													  oVolumeName,							oVolBlockSize,	oRepType,			oVolBlockPath,
													  oSQLStat,								oVolEncrFlag,	oPasswordAlgorithm,	oEncrKey);
					if(oSQLStat.value != 0)
					{		
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetPage_MT",oSQLStat.errorMsg,false,null);
						message	= " GetPage_MT : "+oSQLStat.errorMsg;
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw new JPISException(oSQLStat.value,message);
					}
					
					EncrKey = oEncrKey.value;
					PasswordAlgorithm = 	oPasswordAlgorithm.value;
				}catch(JtsException	Excep){
						int JtsCode		=	Excep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPage_MT",Excep.errorMsg,false,null,Excep);
						message	= " GetPage_MT : "+Excep.errorMsg;
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw new JPISException(JtsCode,message);
					}
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("GetPage_MT = Before DecryptDoc_MT:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
				try
				{
					CPISSecureTxn.DecryptDoc_MT(EFileName,			PasswordAlgorithm,	
											 EncrKey,					DFileName);
				}
				catch(JPISException ISExcep){
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("GetPage_MT = After DecryptDoc_MT:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber>");

			try {
					long	seed = System.currentTimeMillis();
					File SrcFile  =  new File(new StringBuilder(DFileName).append("_retrieveSrcPage").append("tif").append(new Random(seed).nextInt()).toString());
					File DestFile = new File(new StringBuilder(DFileName).append("_retrieveDestPage").append("tif").append(new Random(seed).nextInt()).toString());
					ByteArrayOutputStream outData = new ByteArrayOutputStream();
					byte[] abyte0;
					int ch;						
					int PageIndex = 0;
					for(PageIndex = StartPageNumber; PageIndex <= EndPageNumber; PageIndex++)
					{
						Tif6.retrieveTif6Page(DFileName,PageIndex,outData);
						if(PageIndex == StartPageNumber)
						{
							fout = new FileOutputStream(DestFile);
							abyte0 = outData.toByteArray();
							fout.write(abyte0);
							outData.reset();
							fout.close();
							fout = null;
						}else{
							fout = new FileOutputStream(SrcFile);
							abyte0 = outData.toByteArray();
							fout.write(abyte0);
							outData.reset();
							fout.close();
							fout = null;
							Tif6.appendTif6IntoTif6(SrcFile.getAbsolutePath(),DestFile.getAbsolutePath());
						}
					}
					fin = new FileInputStream(DestFile);
					while( (ch=fin.read()) != -1)
					{
						Buf.write(ch);
					}
					fin.close();
					fin = null;
					if(SrcFile.exists())
					 	SrcFile.delete();
					if(DestFile.exists())
					 	DestFile.delete();
				}
				catch(NGIMException e)
				{
					CPISGeneral.ErrorLog_MT(-6012,-6012,"GetPage_MT"," NGIMException occurred while fetching page : "+e.getMessage(),false,null,e);
					message = "GetPage_MT : NGIMException occurred while fetching page : "+e.getMessage();
					throw new JPISException(-6012,message);
				}
				finally
				{
					 if(fin!=null)
					  fin.close();
				     if(fout!=null)
					  fout.close();
				}
			}
		endtime=System.currentTimeMillis();
		if(CImageServer.ISPACKTIMELOG)
		{															
			String TimeMessage = "Time taken by DocIndex: "+DocIndex+" in GetPage_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)
								+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(endtime-time6)+"\tTotal Time : "+(endtime-time1);
			CPISGeneral.ErrorLog_MT(0,0,"GetPage_MT",TimeMessage,false,null);
		}
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("GetPage_MT =Before returning from GetPage_MT:\r\n\t"+
										"<VolumeId>"+VolumeId+"</VolumeId> "+
										"<SiteId>"+SiteId+"</SiteId> "+
										"<DocIndex>"+DocIndex+"</DocIndex> "+
										"<StartPageNumber>"+StartPageNumber+"</StartPageNumber> "+
										"<EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
		if(JtsCloseConFlag)
			JtsIsrvr.NGOCloseConnection();
		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPage_MT/Exception",e.getMessage(),false,null,e);
			message = "GetPage_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		catch(java.lang.Error er)
			{
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPage_MT/Error",er.getMessage(),false,null,er);
				message = "GetPage_MT/Error : "+er.getMessage();
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}
		finally
		{
			/*Delete the temporary files */
			if(EFileName != null)
			{
				File hFile = new File(EFileName);				
				if(hFile.exists())
				{
					hFile.delete();
				}
			}
			if(DFileName != null)
			{
				File hFile = new File(DFileName);
				if(hFile.exists())
				{
					hFile.delete();
				}
			}
		}
	}//End of GetPage_MT
	
	
}
