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

/**
 	ImageServer Application Interface for Image Documents.
*/

public class CPISDocumentTxn implements 
						JPISErrors, JPISConstants
{
	//* Variables for Performance Measurement *//
	public static long time1;
	public static long time2;
	public static long time3;
	public static long time4;
	public static long time5;
	public static long time6;
	public static long endtime;

	/**
	 This method connects to the ImageServer and retrieves the requested page.

	 @param  JtsCon The Database COnnection handle to be passed if there is
		 a connection handle present already.
	 @param  JtsAddress The Address of the Transaction Server.
	 @param  PortId The port id on the Transaction server.
	 @param  cabinetName The cabinet name of the volume.
	 @param  SiteId - The Site Id of the site on which the volume is present
	 @param  VolumeId - The Volume Id of the Volume in which document exist.
	 @param  DocIndex  - The DocIndex of the document whose page is requested
	 @param  UserIndex - The user index; null is treated as empty
	 @param  PageNumber - The page number of the document.
	 @param  Buf - The ByteArrayOutputStream that will contain the resulting page

	 @throws JPISException on invalid parameters or when the page cannot be retrieved
*/

	public static void GetPage_MT(
										JtsConnection JtsCon,
										String	JtsAddress,
										short	    PortId,
										String  cabinetName,
										short    SiteId,
										short    VolumeId,
										int      DocIndex,
										String  UserIndex,
										int	  PageNumber,
										ByteArrayOutputStream  Buf
									) throws JPISException
	{

		time1 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		{
			String Message = new StringBuilder()
					.append("GetPage_MT = After entering GetPage_MT:\r\n\t")
					.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
					.append("<SiteId>").append(SiteId).append("</SiteId> ")
					.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
					.append("<PageNumber>").append(PageNumber).append("</PageNumber>").toString();
			CImageServer.DebugLog.debug(Message);
		}
		//* finish Performance Measurement related code *//

		JtsImgSrvr JtsIsrvr = null;
		JPISIsIndex IsIndex = new JPISIsIndex();
		boolean JtsCloseConFlag = false;
		String message = null;
		String ISEncoding = CImageServer.ISEncoding;
		String PasswordAlgorithm = null, EncrKey = null;
		String EFileName = null, DFileName = null;

		try
		{
			/*        VALIDATION OF SOCKET HANDLE        */
			if(JtsCon==null && JtsAddress==null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetPage_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
				message = "GetPage_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if(PortId<0 || PortId>65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetPage_MT","Invalid PortId specified.", false, null);
				message = "GetPage_MT : Invalid PortId : " + PortId+" specified.";
				throw new JPISException(-6001,message);
			}
			if( cabinetName==null )
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetPage_MT","Invalid cabinet name specified.", false, null);
				message = "GetPage_MT : Invalid cabinetName : " + cabinetName + " specified ";
				throw new JPISException(-6001,message);
			}
			if(VolumeId<=0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetPage_MT","Invalid VolumeId specified.", false, null);
				message = "GetPage_MT : Invalid VolumeId : " + VolumeId + " specified ";
				throw new JPISException(-6001,message);
			}
			if(SiteId<=0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetPage_MT","Invalid SiteId specified.", false, null);
				message = "GetPage_MT : Invalid SiteId : " + SiteId + " specified ";
				throw new JPISException(-6001,message);
			}
			if(UserIndex==null)
			{
				UserIndex = new String("");
			}
			if(DocIndex<0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetPage_MT","Invalid DocIndex specified.", false, null);
				message = "GetPage_MT : Invalid DocIndex : " + DocIndex+" specified ";
				throw new JPISException(-6001,message);
			}
			if(PageNumber<=0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetPage_MT","Page number requested is not valid. It should be greater than 0", false, null);
				message = "GetPage_MT : Page number requested is not valid. It should be greater than 0";
				throw new JPISException(-6001,message);
			}
			if(Buf==null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetPage_MT","Invalid Output Parameter For Buf:NULL specified.", false, null);
				message = "GetPage_MT : Invalid Output Parameter For Buf: " + Buf + " specified ";
				throw new JPISException(-6001,message);
			}

			//* Performance Measurement *//
			time2 = System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
			{
				String Message = new StringBuilder()				
						.append("GetPage_MT = Before making JTS Conection:\r\n\t")
						.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
						.append("<SiteId>").append(SiteId).append("</SiteId> ")
						.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
						.append("<PageNumber>").append(PageNumber).append("</PageNumber>").toString();
				CImageServer.DebugLog.debug(Message);
			}
			//* finish Performance Measurement related code *//

			/*        INITIALIZE THE TRANSACTION SERVER INTERFACE        */
			if(CImageServer.ISReadIni && CImageServer.CabAppServer.get(cabinetName)!=null )
			{
				try
				{
					Properties env = new Properties();
					env = (Properties)CImageServer.CabAppServer.get(cabinetName);
					String pURL = env.getProperty("PROVIDER_URL");
					String inContext = env.getProperty("INITIAL_CONTEXT_FACTORY");
					String lookupBean = env.getProperty("LOOKUP_BEAN");
					String urlPackage = env.getProperty("URLPACKAGE_PREFIX");
					String partition = env.getProperty("PARTITION_NAME");

					if(CImageServer.DebugLog.isDebugEnabled())
					{
						String Message = new StringBuilder()				
								.append("GetPage_MT = Registered JTS Conection :\r\n\t")
								.append("<PROVIDER_URL>").append(pURL).append("</PROVIDER_URL> ")
								.append("<INITIAL_CONTEXT_FACTORY>").append(inContext).append("</INITIAL_CONTEXT_FACTORY> ")
								.append("<LOOKUP_BEAN>").append(lookupBean).append("</LOOKUP_BEAN> ").toString();
						CImageServer.DebugLog.debug(Message);
					}

					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(pURL,inContext,lookupBean,urlPackage,partition);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

					if(CImageServer.DebugLog.isDebugEnabled())
					{
						String Message = new StringBuilder()				
								.append("GetPage_MT = JTS Conection (IsJNDI) failed:\r\n\t")
								.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
								.append("<SiteId>").append(SiteId).append("</SiteId> ")
								.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
								.append("<PageNumber>").append(PageNumber).append("</PageNumber> ")
								.append("<JtsCode>").append(JtsCode).append("</JtsCode>").toString();
						CImageServer.DebugLog.debug(Message);
					}

					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "GetPage_MT : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			}
			else if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

					if(CImageServer.DebugLog.isDebugEnabled())
					{
						String Message = new StringBuilder()				
								.append("GetPage_MT = JTS Conection (IsJNDI) failed:\r\n\t")
								.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
								.append("<SiteId>").append(SiteId).append("</SiteId> ")
								.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
								.append("<PageNumber>").append(PageNumber).append("</PageNumber> ")
								.append("<JtsCode>").append(JtsCode).append("</JtsCode>").toString();
						CImageServer.DebugLog.debug(Message);
					}

					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "GetPage_MT : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			}
			else if(JtsCon==null)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

					if(CImageServer.DebugLog.isDebugEnabled())
					{
						String Message = new StringBuilder()				
								.append("GetPage_MT = JTS Conection failed:\r\n\t")
								.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
								.append("<SiteId>").append(SiteId).append("</SiteId> ")
								.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
								.append("<PageNumber>").append(PageNumber).append("</PageNumber> ")
								.append("<JtsCode>").append(JtsCode).append("</JtsCode>").toString();
						CImageServer.DebugLog.debug(Message);
					}

					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "GetPage_MT : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			}
			else
			{
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
			}

			//* Performance Measurement *//
			time3 = System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
			{
				String Message = new StringBuilder()				
						.append("GetPage_MT = After making JTS Conection and before NGOISGetDocument:\r\n\t")
						.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
						.append("<SiteId>").append(SiteId).append("</SiteId> ")
						.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
						.append("<PageNumber>").append(PageNumber).append("</PageNumber>").toString();
				CImageServer.DebugLog.debug(Message);
			}
			//* finish Performance Measurement related code *//

			/***** Getting Information of Document from Transaction Server **********/
			JPDBInteger oDocOnRemoteSite = new JPDBInteger();
			JPDBInteger oVolBlockId = new JPDBInteger();
			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger oDocOffset = new JPDBInteger();
			JPDBInteger oDocSize = new JPDBInteger();
			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBShort oRemoteSiteId = new JPDBShort();
			JPDBShort oRemotePortId = new JPDBShort();
			JPDBString oRemoteSiteAdd = new JPDBString();
			JPDBString oSiteName = new JPDBString();
			IsIndex.m_sVolumeId = VolumeId;
			IsIndex.m_nDocIndex = DocIndex;

			JPDBString Version = new JPDBString();
			JPDBShort DocHeader = new JPDBShort();
			JPDBShort VolBlockHeader = new JPDBShort();
			JPDBShort DiskId = new JPDBShort();
			JPDBShort OldVolumeId = new JPDBShort();
			JPDBString oAppName = new JPDBString();
			JPDBShort oSMSType = new JPDBShort();
			JPDBChar oIsEncrypt = new JPDBChar();
			JPDBInteger oActualDocSize = new JPDBInteger();

			/*       Actual Call to Transaction Server  */
			try
			{
				JtsIsrvr.NGOISGetDocument(cabinetName, VolumeId, SiteId, DocIndex, UserIndex, oDocOnRemoteSite, oVolBlockId,
						oVolBlockPath, oDocOffset, oDocSize, oSiteName, oRemoteSiteId, oRemoteSiteAdd,
						oRemotePortId, Version, DocHeader, VolBlockHeader, DiskId, OldVolumeId,oAppName,oSQLStat,
						oSMSType,oIsEncrypt,oActualDocSize);
				//get the error code
				if(oSQLStat.value!=0)
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetPage_MT", oSQLStat.errorMsg, false, null);
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						String Message = new StringBuilder()				
								.append("GetPage_MT = NGOISGetDocument failed:\r\n\t")
								.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
								.append("<SiteId>").append(SiteId).append("</SiteId> ")
								.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
								.append("<PageNumber>").append(PageNumber).append("</PageNumber> ")
								.append("<SQLStat>").append(oSQLStat.value).append("</SQLStat>").toString();
						CImageServer.DebugLog.debug(Message);
					}

					message = "GetPage_MT : " + oSQLStat.errorMsg;
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				
				CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", Excep.errorMsg, false, null, Excep);

				if(CImageServer.DebugLog.isDebugEnabled())
				{
					String Message = new StringBuilder()				
							.append("GetPage_MT = NGOISGetDocument failed:\r\n\t")
							.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
							.append("<SiteId>").append(SiteId).append("</SiteId> ")
							.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
							.append("<PageNumber>").append(PageNumber).append("</PageNumber> ")
							.append("<JtsCode>").append(JtsCode).append("</JtsCode>").toString();
					CImageServer.DebugLog.debug(Message);
				}

				message = "GetPage_MT : " + Excep.errorMsg;
				if( JtsCloseConFlag == true )
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode, message);
			}

			oDocOffset.value += DocHeader.value;
			int ReadSize = oDocSize.value;
			char IsEncrypt = oIsEncrypt.value;
			int ActualDocSize = oActualDocSize.value;

			//* Performance Measurement *//
			if(CImageServer.DebugLog.isDebugEnabled())
			{
				String Message = new StringBuilder()				
						.append("GetPage_MT = After NGOISGetDocument:\r\n\t")
						.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
						.append("<SiteId>").append(SiteId).append("</SiteId> ")
						.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
						.append("<PageNumber>").append(PageNumber).append("</PageNumber>").toString();
				CImageServer.DebugLog.debug(Message);
			}
			//* finish Performance Measurement related code *//

			if ( IsEncrypt=='Y' || IsEncrypt=='y' )  // encrypted doc
			{
				/**** Creates temporary files to store the read document from the remote site *******/

				EFileName = new StringBuilder()
				.append(CImageServer.CacheDir.getPath())
				.append(System.getProperty("file.separator"))
				.append("Etemp_")
				.append(DocIndex).toString();

				DFileName = new StringBuilder()
				.append(CImageServer.CacheDir.getPath())
				.append(System.getProperty("file.separator"))
				.append("Dtemp_")
				.append(DocIndex).toString();

				/*		Reads from Remote Site		*/
				//Function Call to Get the Doc from Remote site
				try
				{
					boolean bError = false;
					short port=0;
					String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
					String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);

						try {
							port = Short.parseShort(tempstr2);
						}
						catch(NumberFormatException nfe) {bError = true;}
											
					if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || bError)
					{
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex, oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value,
								oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value,
								EFileName, OldVolumeId.value, DiskId.value, Version.value,cabinetName,oSMSType.value,JtsIsrvr);
					}
					else
					{
						CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex, oRemoteSiteId.value, tempstr1, port,
								oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value,
								EFileName, OldVolumeId.value, DiskId.value, Version.value);
							
                    } 
				} 
				catch (JPISException ISExcep)
				{
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						String Message =  new StringBuilder()				
								.append("GetPage_MT = ISGetPage_MT failed:\r\n\t")
								.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
								.append("<SiteId>").append(SiteId).append("</SiteId> ")
								.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
								.append("<PageNumber>").append(PageNumber).append("</PageNumber> ")
								.append("<ErrorCode>").append(ISExcep.m_nError).append("</ErrorCode>").toString();
						CImageServer.DebugLog.debug(Message);
					}

					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				} 

				/*		Decrypting the Document		*/
				oSiteName = new JPDBString();
				JPDBShort oHomeSite = new JPDBShort();
				JPDBString oVolumeName = new JPDBString();
				JPDBShort oVolBlockSize = new JPDBShort();
				JPDBChar oRepType = new JPDBChar();
				oVolBlockPath = new JPDBString();
				JPDBChar oVolEncrFlag = new JPDBChar();
				JPDBString oEncrKey1 = new JPDBString();
				JPDBString oPasswordAlgorithm = new JPDBString();

				try
				{
					JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, oHomeSite, oSiteName, oVolumeName ,
							oVolBlockSize, oRepType, oVolBlockPath, oSQLStat,oVolEncrFlag,oPasswordAlgorithm,
							oEncrKey1);

					// get the error code
					if(oSQLStat.value!=0)
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetPage_MT", oSQLStat.errorMsg, false, null);

						message = " GetPage_MT : " + oSQLStat.errorMsg;
						if( JtsCloseConFlag == true )
							JtsIsrvr.NGOCloseConnection();
						throw new JPISException(oSQLStat.value, message);
					}
					EncrKey = oEncrKey1.value;
					PasswordAlgorithm = oPasswordAlgorithm.value;
				}
				catch(JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();

					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", Excep.errorMsg, false, null, Excep);
					
					message = " GetPage_MT : " + Excep.errorMsg;
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode, message);
				}

				if(CImageServer.DebugLog.isDebugEnabled())
				{
					String Message = new StringBuilder()				
							.append("GetPage_MT = Before DecryptDoc_MT:\r\n\t")
							.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
							.append("<SiteId>").append(SiteId).append("</SiteId> ")
							.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
							.append("<PageNumber>").append(PageNumber).append("</PageNumber>").toString();
					CImageServer.DebugLog.debug(Message);
				}

				try 
				{
                    CPISSecureTxn.DecryptDoc_MT(EFileName, PasswordAlgorithm, EncrKey, DFileName);
				}
				catch (JPISException ISExcep) 
				{
					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}

				/*		Here Assmbling of the Doc is not required		*/

				/*    Retrieve the Given Page from the Copied Doc present on the Local Machine		*/
				try {

					if(oAppName.value.equalsIgnoreCase("tif")||oAppName.value.equalsIgnoreCase("tiff"))
					{
						Tif6.retrieveTif6Page(DFileName, PageNumber, Buf);
					}
					else if(oAppName.value.equalsIgnoreCase("pdf"))
					{
						//in Encrypted case , the complete document is downloaded so offset should be zero.
						PdfUtils.RetrieveISPagePDF(DFileName,0,ActualDocSize,PageNumber,Buf,1);
					}
						
				} catch(NGIMException e) {
					CPISGeneral.ErrorLog_MT(-6012,-6012,
							"GetPage_MT"," NGIMException occurred while fetching page : "+e.getMessage(),
							false, null, e);
					message = "GetPage_MT : NGIMException occurred while fetching page : "+e.getMessage();
					throw new JPISException(-6012,message);
				}

			} 
			else    // normal doc
			{
				try {
					boolean bError = false;
					short port=0;
					//get the port and sms ip from the ini file.
					String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
					String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
				
					try {
						port = Short.parseShort(tempstr2);
					}
					catch(NumberFormatException nfe) {bError = true;}

					//* Performance Measurement *//
					time4 = System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						String Message = new StringBuilder()				
								.append("GetPage_MT = Before ISGetPage_MT:\r\n\t")
								.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
								.append("<SiteId>").append(SiteId).append("</SiteId> ")
								.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
								.append("<PageNumber>").append(PageNumber).append("</PageNumber>").toString();
						CImageServer.DebugLog.debug(Message);
					}
					//* finish Performance Measurement related code *//

					if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || bError)
					{
						if(oAppName.value.equalsIgnoreCase("tif")||oAppName.value.equalsIgnoreCase("tiff"))
						{
							CPISIOInterface.ISGetPage_MT( IsIndex, oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value,
									oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value,
									PageNumber,Buf, OldVolumeId.value, DiskId.value, Version.value,cabinetName,oSMSType.value, JtsIsrvr);
						}
						else if(oAppName.value.equalsIgnoreCase("pdf"))
						{
							CPISIOInterface.ISGetPdfPage_MT( IsIndex, oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value,
									oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value,
									PageNumber,Buf, OldVolumeId.value, DiskId.value, Version.value,cabinetName,oSMSType.value, JtsIsrvr);
						}
					}
					else
					{
						CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
						if(oAppName.value.equalsIgnoreCase("tif")||oAppName.value.equalsIgnoreCase("tiff"))
						{
							CPISIOInterface.ISGetPage_MT( IsIndex, oRemoteSiteId.value, tempstr1, port,
									oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value,
									PageNumber,Buf, OldVolumeId.value, DiskId.value, Version.value);
						}
						else if(oAppName.value.equalsIgnoreCase("pdf"))
						{
							CPISIOInterface.ISGetPdfPage_MT( IsIndex, oRemoteSiteId.value, tempstr1, port,
									oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value,
									PageNumber,Buf, OldVolumeId.value, DiskId.value, Version.value);
						}

					}

					//* Performance Measurement *//
					time5 = System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						String Message = new StringBuilder()				
								.append("GetPage_MT = After ISGetPage_MT:\r\n\t")
								.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
								.append("<SiteId>").append(SiteId).append("</SiteId> ")
								.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
								.append("<PageNumber>").append(PageNumber).append("</PageNumber> ")
								.append("<AppName>").append(oAppName.value).append("</AppName>").toString();
						CImageServer.DebugLog.debug(Message);
					}
					//* finish Performance Measurement related code *//
				} 
				catch (JPISException ISExcep) 
				{
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						String Message = new StringBuilder()				
								.append("GetPage_MT = ISGetPage_MT failed:\r\n\t")
								.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
								.append("<SiteId>").append(SiteId).append("</SiteId> ")
								.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
								.append("<PageNumber>").append(PageNumber).append("</PageNumber> ")
								.append("<ErrorCode>").append(ISExcep.m_nError).append("</ErrorCode>").toString();
						CImageServer.DebugLog.debug(Message);
					}

					if( JtsCloseConFlag == true )
						JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}
			}

			//* Performance Measurement *//
			endtime = System.currentTimeMillis();
			if(CImageServer.ISPACKTIMELOG)
			{
				//logging the details for benchmarking.
				String TimeMessage = new StringBuilder()				
						.append("Time taken by DocIndex: ")
						.append(DocIndex)
						.append(" in GetPage_MT")
						.append("\t\t")
						.append(time2 - time1)
						.append("\t")
						.append(time3 - time2)
						.append("\t")
						.append(time4 - time3)
						.append("\t")
						.append(time5 - time4)
						.append("\t")
						.append(time6 - time5)
						.append("\t")
						.append( endtime - time6)
						.append("\tTotal Time : ")
						.append(endtime - time1).toString();				//Total elapsed time
				CPISGeneral.ErrorLog_MT(0,0,"GetPage_MT",TimeMessage,false,null);
			}
			
			if(CImageServer.DebugLog.isDebugEnabled())
			{
				String Message = new StringBuilder()				
						.append("GetPage_MT = Before returning from GetPage_MT:\r\n\t")
						.append("<VolumeId>").append(VolumeId).append("</VolumeId> ")
						.append("<SiteId>").append(SiteId).append("</SiteId> ")
						.append("<DocIndex>").append(DocIndex).append("</DocIndex> ")
						.append("<PageNumber>").append(PageNumber).append("</PageNumber>").toString();
				CImageServer.DebugLog.debug(Message);
			}
			//* finish Performance Measurement related code *//

			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection();
		}

		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Exception", e.getMessage(), 
					false, null, e);
			message = "GetPage_MT/Exception : "+e.getMessage();
			if( JtsCloseConFlag == true ) JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Error", er.getMessage(), 
					false, null, er);
			message = "GetPage_MT/Error : "+er.getMessage();
			if( JtsCloseConFlag == true )
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
		finally
        {
        	if(EFileName != null)
        	{
				File hFile = new File(EFileName);
				if(hFile.exists())
		    		hFile.delete();
        	}

			if(DFileName != null)
        	{
				File hFile = new File(DFileName);
				if(hFile.exists())
		    		hFile.delete();
        	}
        } 

	} // end GetPage_MT
} // end CPISDocumentTxn.java
