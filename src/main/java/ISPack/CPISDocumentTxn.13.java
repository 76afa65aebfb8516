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

import com.newgen.niplj.codec.jbig2.PdfUtils;
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

public class  CPISDocumentTxn implements JPISErrors, JPISConstants
{
	public static long time1=0l, time2=0l, time3=0l, time4=0l, time5=0l, time6=0l, endtime=0l;

	// Fetch a single page of a document from the location pointed by the remote SMS
	public static void GetPage_MT(
		JtsConnection	JtsCon,
		String			JtsAddress,
		short			PortId,
		String			cabinetName,
		short			SiteId,
		short			VolumeId,
		int				DocIndex,
		String			UserIndex,
		int				PageNumber,
		String			AppName,
		ByteArrayOutputStream	Buf
		)
			throws
		JPISException
	{
		time1 = System.currentTimeMillis();
		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog.debug("GetPage_MT = After entering GetPage_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber>");
		}
		JtsImgSrvr		JtsIsrvr = null;
		JPISIsIndex		IsIndex = new JPISIsIndex();
		boolean			JtsCloseConFlag = false;
		String			message = null;
		String			tempstr1 = null;
		String			tempstr2 = null;
		short			port = 0;
		String			ISEncoding = CImageServer.ISEncoding;
		String			PasswordAlgorithm = null;
		String			EncrKey = null;
		String			EFileName = null;
		String			DFileName =	null;   

		try {
			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
				message = "GetPage_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException (-6001, message);
			}
			if (PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid PortId specified.", false, null);
				message = "GetPage_MT : Invalid PortId : "+PortId+" specified.";
				throw new JPISException (-6001, message);
			}
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid cabinet name specified.", false, null);
				message = "GetPage_MT : Invalid cabinetName : "+cabinetName+" specified ";
				throw new JPISException (-6001, message);
			}
			if (VolumeId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid VolumeId specified.", false, null);
				message = "GetPage_MT : Invalid VolumeId : "+VolumeId+" specified ";
				throw new JPISException (-6001, message);
			}
			if (SiteId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid SiteId specified.", false, null);
				message = "GetPage_MT : Invalid SiteId : "+SiteId+" specified ";
				throw new JPISException (-6001, message);
			}
			if (UserIndex == null) {
				UserIndex = new String("");
			}
			if (DocIndex < 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid DocIndex specified.", false, null);
				message = "GetPage_MT : Invalid DocIndex : "+DocIndex+" specified ";
				throw new JPISException (-6001, message);
			}
			if (PageNumber <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Page number requested is not valid. It should be greater than 0", false, null);
				message = "GetPage_MT : Page number requested is not valid. It should be greater than 0";
				throw new JPISException (-6001, message);
			}
			if (Buf == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid Output Parameter For Buf:NULL specified.", false, null);
				message = "GetPage_MT : Invalid Output Parameter For Buf: "+Buf+" specified ";
				throw new JPISException (-6001, message);
			}
			if (AppName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid App name specified.", false, null);
				message = "GetPage_MT : Invalid AppName : "+AppName+" specified ";
				throw new JPISException (-6001, message);
			}
			time2 = System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("GetPage_MT = Before making JTS Conection:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber>");
			}
			if (CImageServer.ISReadIni && CImageServer.CabAppServer.get(cabinetName) != null) {
				try {
					Properties env = new Properties();
					env = (Properties) CImageServer.CabAppServer.get(cabinetName);
					String pURL = env.getProperty("PROVIDER_URL");
					String inContext = env.getProperty("INITIAL_CONTEXT_FACTORY");
					String lookupBean = env.getProperty("LOOKUP_BEAN");
					String urlPackage = env.getProperty("URLPACKAGE_PREFIX");
					String partition = env.getProperty("PARTITION_NAME");
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("GetPage_MT = Registered JTS Conection :\r\n\t<PROVIDER_URL>"+pURL+"</PROVIDER_URL> <INITIAL_CONTEXT_FACTORY>"+inContext+"</INITIAL_CONTEXT_FACTORY> <LOOKUP_BEAN>"+lookupBean+"</LOOKUP_BEAN> ");
					}
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(pURL, inContext, lookupBean, urlPackage, partition);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("GetPage_MT = JTS Conection (IsJNDI) failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber> <JtsCode>"+JtsCode+"</JtsCode>");
					}
					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "GetPage_MT : "+ JtsExcep.errorMsg;
					throw new JPISException (JtsCode, message);
				}
			}
			else if (CImageServer.IsJNDI) {
				try{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("GetPage_MT = JTS Conection (IsJNDI) failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber> <JtsCode>"+JtsCode+"</JtsCode>");
					}
					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "GetPage_MT : "+ JtsExcep.errorMsg;
					throw new JPISException (JtsCode, message);
				}
			}
			else if(JtsCon == null) {
				try{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep){
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("GetPage_MT = JTS Conection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber> <JtsCode>"+JtsCode+"</JtsCode>");
					}
					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "GetPage_MT : "+ JtsExcep.errorMsg;
					throw new JPISException (JtsCode, message);
				}
			}
			else {
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
			}
			time3 = System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("GetPage_MT = After making JTS Conection and before NGOISGetDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber>");
			}
			JPDBInteger		oDocOnRemoteSite = new JPDBInteger();
			JPDBInteger		oVolBlockId = new JPDBInteger();
			JPDBString		oVolBlockPath = new JPDBString();
			JPDBInteger		oDocOffset = new JPDBInteger();
			JPDBInteger		oDocSize = new JPDBInteger();
			JPDBInteger  	oSQLStat = new JPDBInteger();
			JPDBShort		oRemoteSiteId = new JPDBShort();
			JPDBShort		oRemotePortId = new JPDBShort();
			JPDBString		oRemoteSiteAdd = new JPDBString();
			JPDBString      oSiteName = new JPDBString();

			IsIndex.m_sVolumeId = VolumeId;
			IsIndex.m_nDocIndex = DocIndex;

			int   ReadSize = 0;
			JPDBString Version = new JPDBString();
			JPDBShort  DocHeader = new JPDBShort();
			JPDBShort  VolBlockHeader = new JPDBShort();
			JPDBShort  DiskId = new JPDBShort();
			JPDBShort  OldVolumeId = new JPDBShort();
			JPDBShort  oSMSType = new JPDBShort();
			JPDBChar   oIsEncrypt = new JPDBChar();
			JPDBInteger    oActualDocSize = new JPDBInteger();

			try {
				JtsIsrvr.NGOISGetDocument(	cabinetName, VolumeId, SiteId, DocIndex, 
											UserIndex, oDocOnRemoteSite, oVolBlockId,
											oVolBlockPath, oDocOffset, oDocSize, oSiteName, 
											oRemoteSiteId, oRemoteSiteAdd,	oRemotePortId, 
											Version, DocHeader, VolBlockHeader, DiskId,
											OldVolumeId, oSQLStat, oSMSType, oIsEncrypt, 
											oActualDocSize );

				if (oSQLStat.value != 0) {
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetPage_MT", oSQLStat.errorMsg, false, null);
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("GetPage_MT = NGOISGetDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber> <SQLStat>"+oSQLStat.value+"</SQLStat>");
					}
					message = "GetPage_MT : " + oSQLStat.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException (oSQLStat.value, message);
				}
			}
			catch(JtsException Excep){
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", Excep.errorMsg, false, null, Excep);
				if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("GetPage_MT = NGOISGetDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber> <JtsCode>"+JtsCode+"</JtsCode>");
					}
				message = "GetPage_MT : " + Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException (JtsCode, message);
			}
			oDocOffset.value += DocHeader.value;
			ReadSize = oDocSize.value;
			char IsEncrypt = oIsEncrypt.value;
			int  ActualDocSize = oActualDocSize.value;
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("GetPage_MT = After NGOISGetDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber>");
			}
			if(IsEncrypt != 'Y' && IsEncrypt != 'y') {
				try {
					boolean BError = false;
					tempstr1 = CImageServer.readIniForSMS("SMSIp", oRemoteSiteId.value,cabinetName);
					tempstr2 = CImageServer.readIniForSMS("SMSPort", oRemoteSiteId.value,cabinetName);
					try {
						port = (Short.valueOf(tempstr2)).shortValue();
					}
					catch (NumberFormatException e) {
						BError = true;
					}
					time4 = System.currentTimeMillis();
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("GetPage_MT = Before ISGetPage_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber>");
					}
					if (!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError) {
						CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
						if ((AppName.equalsIgnoreCase("tif")) || (AppName.equalsIgnoreCase("tiff")))
							CPISIOInterface.ISGetPage_MT( IsIndex, oRemoteSiteId.value, tempstr1, port, oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value, DiskId.value, Version.value);
						else if (AppName.equalsIgnoreCase("pdf"))
							CPISIOInterface.ISGetPdfPage_MT( IsIndex, oRemoteSiteId.value, tempstr1, port, oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value, DiskId.value,Version.value );
					}
					else if ((AppName.equalsIgnoreCase("tif")) || (AppName.equalsIgnoreCase("tiff"))) {
						CPISIOInterface.ISGetPage_MT( IsIndex, oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value, DiskId.value,Version.value, cabinetName, oSMSType.value, JtsIsrvr);
					}
					else if (AppName.equalsIgnoreCase("pdf")) {
						CPISIOInterface.ISGetPdfPage_MT( IsIndex, oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value, DiskId.value,Version.value, cabinetName, oSMSType.value, JtsIsrvr);
					}
					time5 = System.currentTimeMillis();
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("GetPage_MT = After ISGetPage_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber> <AppName>"+AppName+"</AppName>");
					}
				}
				catch (JPISException ISExcep) {
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("GetPage_MT = ISGetPage_MT failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber> <ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
					}
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}
			}
			else {
				// Encrypted documents are copied to a cache file, decrypted there and the page is read from the decrypted file
				EFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Etemp_").append(DocIndex).toString();
				DFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Dtemp_").append(DocIndex).toString();
				try {
					boolean BError = false;
					tempstr1 = CImageServer.readIniForSMS("SMSIp", oRemoteSiteId.value,cabinetName);
					tempstr2 = CImageServer.readIniForSMS("SMSPort", oRemoteSiteId.value,cabinetName);
					try {
						port = (Short.valueOf(tempstr2)).shortValue();
					}
					catch (NumberFormatException e) {
						BError = true;
					}
					if (!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError) {
						CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex, oRemoteSiteId.value, tempstr1, port, oVolBlockId.value,
																oVolBlockPath.value, ReadSize, oDocOffset.value, EFileName, 
																OldVolumeId.value, DiskId.value, Version.value);
					}
					else {
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex, oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value,
																oVolBlockPath.value, ReadSize, oDocOffset.value, EFileName, OldVolumeId.value, 
																DiskId.value, Version.value, cabinetName, oSMSType.value, JtsIsrvr);
					}
				}
				catch (JPISException ISExcep) {
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("GetPage_MT = ISGetPage_MT failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber> <ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
					}
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}
				oSiteName = new JPDBString();
				JPDBShort      oHomeSite = new JPDBShort();
				JPDBString     oVolumeName =  new JPDBString();
				JPDBShort      oVolBlockSize = new JPDBShort();
				JPDBChar       oRepType = new JPDBChar();
				oVolBlockPath = new JPDBString();
				JPDBChar	   oVolEncrFlag = new JPDBChar();
				JPDBString	   oEncrKey = new JPDBString();
				JPDBString     oPasswordAlgorithm = new JPDBString();
				try {
					JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, oHomeSite, oSiteName, oVolumeName,
													  oVolBlockSize, oRepType, oVolBlockPath, oSQLStat, oVolEncrFlag,
													  oPasswordAlgorithm, oEncrKey);
					if(oSQLStat.value != 0) {
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetPage_MT", oSQLStat.errorMsg, false, null);
						message = " GetPage_MT : "+oSQLStat.errorMsg;
						if (JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw new JPISException (oSQLStat.value, message);
					}
					EncrKey = oEncrKey.value;
					PasswordAlgorithm = oPasswordAlgorithm.value;
				}
				catch(JtsException Excep){
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", Excep.errorMsg, false, null, Excep);
					message = " GetPage_MT : "+Excep.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException (JtsCode, message);
				}
				if (CImageServer.DebugLog.isDebugEnabled()) {
					CImageServer.DebugLog.debug("GetPage_MT = Before DecryptDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber>");
				}
				try {
					CPISSecureTxn.DecryptDoc_MT(EFileName, PasswordAlgorithm, EncrKey, DFileName);
				}
				catch (JPISException ISExcep) {
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}
				try {
					if ((AppName.equalsIgnoreCase("tif")) || (AppName.equalsIgnoreCase("tiff")))
						Tif6.retrieveTif6Page(DFileName, PageNumber, Buf);
					else if (AppName.equalsIgnoreCase("pdf"))
						PdfUtils.RetrieveISPagePDF( DFileName, 0, ActualDocSize, PageNumber, Buf, 1);
				} catch(NGIMException e) {
					CPISGeneral.ErrorLog_MT(-6012, -6012, "GetPage_MT", " NGIMException occurred while fetching page : "+e.getMessage(), false, null, e);
					message = "GetPage_MT : NGIMException occurred while fetching page : "+e.getMessage();
					throw new JPISException (-6012, message);
				}
			}
			endtime = System.currentTimeMillis();
			if(CImageServer.ISPACKTIMELOG)	{	
				String TimeMessage = (new StringBuilder("Time taken by DocIndex: ")).append(DocIndex).append(" in GetPage_MT").append("\t\t").append((time2-time1)).append("\t").append((time3-time2)).append("\t").append((time4-time3)).append("\t").append((time5-time4)).append("\t").append((time6-time5)).append("\t").append(endtime-time6).append("\tTotal Time : ").append((endtime-time1)).toString();
				CPISGeneral.ErrorLog_MT(0, 0, "GetPage_MT",  TimeMessage,  false, null);
			}
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("GetPage_MT = Before returning from GetPage_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <PageNumber>"+PageNumber+"</PageNumber>");
			}
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		}
		catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Exception", e.getMessage(), false, null, e);
			message = "GetPage_MT/Exception : "+ e.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException (JtsCode, message);
		}
		catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Error", er.getMessage(), false, null, er);
			message = "GetPage_MT/Error : "+ er.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException (JtsCode, message);
		}
		finally {
			if(EFileName != null) {
				File hFile = new File(EFileName);
				if(hFile.exists())
					hFile.delete();
			}
			if(DFileName != null) {
				File hFile = new File(DFileName);
				if(hFile.exists())
					hFile.delete();
			}
		}
	}
}
