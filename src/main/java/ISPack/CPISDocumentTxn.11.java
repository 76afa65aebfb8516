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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class CPISDocumentTxn implements JPISErrors, JPISConstants {
	public static long time1, time2, time3, time4, time5, time6, endtime;
	public static void GetDocInFile_MT(JtsConnection JtsCon,
			String JtsAddress, short PortId, String cabinetName, short SiteId,
			short VolumeId, int DocIndex, String UserIndex,
			OutputStream Buf, JPDBString oSiteName) throws JPISException {
		time1 = System.currentTimeMillis();
		if (CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog
					.debug("GetDocInFile_MT = After entering GetDocInFile_MT:\r\n\t<VolumeId>"
							+ VolumeId
							+ "</VolumeId> <SiteId>"
							+ SiteId
							+ "</SiteId> <DocIndex>"
							+ DocIndex
							+ "</DocIndex>");
		JtsImgSrvr JtsIsrvr = null;
		JPISIsIndex IsIndex = new JPISIsIndex();
		boolean JtsCloseConFlag = false;
		String message = null;
		String ISEncoding = CImageServer.ISEncoding;
		String PasswordAlgorithm = null;
		String EncrKey = null;
		// temporary files for encrypted documents
		String EFileName = null;
		String DFileName = null;
		FileInputStream fin = null;
		try {

			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral
						.ErrorLog_MT(
								3,
								-6001,
								"GetDocInFile_MT",
								"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
								false, null);
				message = "GetDocInFile_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}

			if (PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocInFile_MT",
						"Invalid PortId specified.", false, null);
				message = "GetDocInFile_MT : Invalid PortId : " + PortId
						+ " specified.";
				throw new JPISException(-6001, message);
			}

			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocInFile_MT",
						"Invalid cabinet name specified.", false, null);
				message = "GetDocInFile_MT : Invalid cabinetName : "
						+ cabinetName + " specified.";
				throw new JPISException(-6001, message);
			}

			if (VolumeId <= 0) {
				CPISGeneral
						.ErrorLog_MT(3, -6001,
								"GetDocInFile_MT",
								"Invalid VolumeId specified.", false, null);
				message = "GetDocInFile_MT : Invalid VolumeId : " + VolumeId
						+ " specified.";
				throw new JPISException(-6001, message);
			}

			if (SiteId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocInFile_MT",
						"Invalid SiteId specified.", false, null);
				message = "GetDocInFile_MT : Invalid SiteId : " + SiteId
						+ " specified.";
				throw new JPISException(-6001, message);
			}

			if (UserIndex == null)
				UserIndex = new String("");

			if (DocIndex < 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocInFile_MT",
						"Invalid DocIndex specified.", false, null);
				message = "GetDocInFile_MT : Invalid DocIndex : " + DocIndex
						+ " specified.";
				throw new JPISException(-6001, message);

			}

			if (oSiteName == null) {
				CPISGeneral
						.ErrorLog_MT(
								3,
								-6001,
								"GetDocInFile_MT",
								"Invalid Output Parameter For SiteName:NULL specified.",
								false, null);
				message = "GetDocInFile_MT : Invalid Output Parameter For SiteName: "
						+ oSiteName + "specified .";
				throw new JPISException(-6001, message);
			}
			time2 = System.currentTimeMillis();

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog
						.debug("GetDocInFile_MT = Before making JTSConnection:\r\n\t<VolumeId>"
								+ VolumeId
								+ "</VolumeId> <SiteId>"
								+ SiteId
								+ "</SiteId> <DocIndex>"
								+ DocIndex
								+ "</DocIndex>");
			if (CImageServer.ISReadIni
					&& CImageServer.CabAppServer.get(cabinetName) != null) {
				try {
					Properties env = new Properties();

					env = (Properties) CImageServer.CabAppServer
							.get(cabinetName);

					String pURL = env.getProperty("PROVIDER_URL");
					String inContext = env.getProperty("INITIAL_CONTEXT_FACTORY");
					String lookupBean = env.getProperty("LOOKUP_BEAN");
					String urlPackage = env.getProperty("URLPACKAGE_PREFIX");
					String partition = env.getProperty("PARTITION_NAME");

					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog
								.debug("GetDocInFile_MT = Registered JTS Conection :\r\n\t<PROVIDER_URL>"
										+ pURL
										+ "</PROVIDER_URL> <INITIAL_CONTEXT_FACTORY>"
										+ inContext
										+ "</INITIAL_CONTEXT_FACTORY> <LOOKUP_BEAN>"
										+ lookupBean
										+ "</LOOKUP_BEAN> ");

					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(pURL, inContext,lookupBean,urlPackage,partition);

					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog
								.debug("GetDocInFile_MT = JTSConnection failed:\r\n\t<VolumeId>"
										+ VolumeId
										+ "</VolumeId> <SiteId>"
										+ SiteId
										+ "</SiteId> <DocIndex>"
										+ DocIndex
										+ "</DocIndex> <JtsCode>"
										+ JtsCode
										+ "</JtsCode>");

					CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetDocInFile_MT", JtsExcep.errorMsg, false,
							null, JtsExcep);
					message = "GetDocInFile_MT : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else if (CImageServer.IsJNDI) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog
								.debug("GetDocInFile_MT = JTSConnection failed:\r\n\t<VolumeId>"
										+ VolumeId
										+ "</VolumeId> <SiteId>"
										+ SiteId
										+ "</SiteId> <DocIndex>"
										+ DocIndex
										+ "</DocIndex> <JtsCode>"
										+ JtsCode
										+ "</JtsCode>");

					CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetDocInFile_MT", JtsExcep.errorMsg, false,
							null, JtsExcep);
					message = "GetDocInFile_MT : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else if (JtsCon == null) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);

					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog
								.debug("GetDocInFile_MT = JTSConnection failed:\r\n\t<VolumeId>"
										+ VolumeId
										+ "</VolumeId> <SiteId>"
										+ SiteId
										+ "</SiteId> <DocIndex>"
										+ DocIndex
										+ "</DocIndex> <JtsCode>"
										+ JtsCode
										+ "</JtsCode>");

					CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetDocInFile_MT", JtsExcep.errorMsg, false,
							null, JtsExcep);
					message = "GetDocInFile_MT : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else {
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
			}

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog
						.debug("GetDocInFile_MT = After JTSConnection and before NGOISGetDocument:\r\n\t<VolumeId>"
								+ VolumeId
								+ "</VolumeId> <SiteId>"
								+ SiteId
								+ "</SiteId> <DocIndex>"
								+ DocIndex
								+ "</DocIndex>");

			JPDBInteger oDocOnRemoteSite = new JPDBInteger();
			JPDBInteger oVolBlockId = new JPDBInteger();
			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger oDocOffset = new JPDBInteger();
			JPDBInteger oDocSize = new JPDBInteger();
			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBShort oRemoteSiteId = new JPDBShort();
			JPDBShort oRemotePortId = new JPDBShort();
			JPDBString oRemoteSiteAdd = new JPDBString();
			IsIndex.m_sVolumeId = VolumeId;
			IsIndex.m_nDocIndex = DocIndex;
			JPDBString Version = new JPDBString();
			JPDBShort DocHeader = new JPDBShort();
			JPDBShort VolBlockHeader = new JPDBShort();
			JPDBShort DiskId = new JPDBShort();
			JPDBShort OldVolumeId = new JPDBShort();

			JPDBShort oSMSType = new JPDBShort();

			JPDBChar oIsEncrypt = new JPDBChar();
			JPDBInteger oActualDocSize = new JPDBInteger();

			time3 = System.currentTimeMillis();

			try {
				JtsIsrvr.NGOISGetDocument(cabinetName, VolumeId, SiteId,
						DocIndex, UserIndex, oDocOnRemoteSite, oVolBlockId,
						oVolBlockPath, oDocOffset, oDocSize, oSiteName,
						oRemoteSiteId, oRemoteSiteAdd, oRemotePortId, Version,
						DocHeader, VolBlockHeader, DiskId, OldVolumeId,
						oSQLStat, oSMSType, oIsEncrypt, oActualDocSize);

				if (oSQLStat.value != 0) {
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
							"GetDocInFile_MT", oSQLStat.errorMsg,
							false, null);
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog
								.debug("GetDocInFile_MT = NGOISGetDocument failed:\r\n\t<VolumeId>"
										+ VolumeId
										+ "</VolumeId> <SiteId>"
										+ SiteId
										+ "</SiteId> <DocIndex>"
										+ DocIndex
										+ "</DocIndex> <SQLStat>"
										+ oSQLStat.value
										+ "</SQLStat>");

					message = "GetDocInFile_MT : " + oSQLStat.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			} catch (JtsException Excep) {
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetDocInFile_MT", Excep.errorMsg, false,
						null, Excep);
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog
							.debug("GetDocInFile_MT = NGOISGetDocument failed:\r\n\t<VolumeId>"
									+ VolumeId
									+ "</VolumeId> <SiteId>"
									+ SiteId
									+ "</SiteId> <DocIndex>"
									+ DocIndex
									+ "</DocIndex> <JtsCode>"
									+ JtsCode
									+ "</JtsCode>");

				message = "GetDocInFile_MT : " + Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode, message);
			}
			time4 = System.currentTimeMillis();

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog
						.debug("GetDocInFile_MT = After NGOISGetDocument:\r\n\t<VolumeId>"
								+ VolumeId
								+ "</VolumeId> <SiteId>"
								+ SiteId
								+ "</SiteId> <DocIndex>"
								+ DocIndex
								+ "</DocIndex>");

			oDocOffset.value += DocHeader.value;

			int ReadSize = oDocSize.value;

			char IsEncrypt = oIsEncrypt.value;

			try {

				boolean BError = false;
				short port = 0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp",
						oRemoteSiteId.value, cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort",
						oRemoteSiteId.value, cabinetName);

				try {
					port = Short.parseShort(tempstr2);
				} catch (NumberFormatException e) {
					BError = true;
				}

				time5 = System.currentTimeMillis();

				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog
							.debug("GetDocInFile_MT = Before ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"
									+ VolumeId
									+ "</VolumeId> <SiteId>"
									+ SiteId
									+ "</SiteId> <DocIndex>"
									+ DocIndex
									+ "</DocIndex>");

				// An SMS address configured in the ini overrides the remote site's address.
				if (IsEncrypt == 'Y' || IsEncrypt == 'y') {
					EFileName = CImageServer.CacheDir.getPath()
							+ System.getProperty("file.separator") + "Etemp_"
							+ DocIndex;
					DFileName = CImageServer.CacheDir.getPath()
							+ System.getProperty("file.separator") + "Dtemp_"
							+ DocIndex;
					if (tempstr1.equalsIgnoreCase("")
							|| tempstr2.equalsIgnoreCase("") || BError) {
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
								oRemoteSiteId.value,
								oRemoteSiteAdd.value,
								oRemotePortId.value,
								oVolBlockId.value,
								oVolBlockPath.value,
								ReadSize,
								oDocOffset.value,
								EFileName, OldVolumeId.value, DiskId.value,
								Version.value, cabinetName, oSMSType.value,
								JtsIsrvr);
					} else {
						CPISGeneral.ErrorLog(6, 0,
								"RegisterConnection",
								"Connecting to SMS using IP:" + tempstr1
										+ ": Port :" + port + ":");
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
								oRemoteSiteId.value,
								tempstr1,
								port,
								oVolBlockId.value,
								oVolBlockPath.value,
								ReadSize,
								oDocOffset.value,
								EFileName, OldVolumeId.value, DiskId.value,
								Version.value);
					}
				} else {
					if (tempstr1.equalsIgnoreCase("")
							|| tempstr2.equalsIgnoreCase("") || BError) {
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
								oRemoteSiteId.value, oRemoteSiteAdd.value,
								oRemotePortId.value, oVolBlockId.value,
								oVolBlockPath.value, ReadSize,
								oDocOffset.value,
								Buf, OldVolumeId.value, DiskId.value,
								Version.value, cabinetName, oSMSType.value,
								JtsIsrvr);
					} else {
						CPISGeneral.ErrorLog(6, 0,
								"RegisterConnection",
								"Connecting to SMS using IP:" + tempstr1
										+ ": Port :" + port + ":");
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
								oRemoteSiteId.value, tempstr1, port,
								oVolBlockId.value, oVolBlockPath.value,
								ReadSize, oDocOffset.value, Buf,
								OldVolumeId.value, DiskId.value, Version.value);
					}
				}

				time6 = System.currentTimeMillis();

				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog
							.debug("GetDocInFile_MT = After ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"
									+ VolumeId
									+ "</VolumeId> <SiteId>"
									+ SiteId + "</SiteId> <DocIndex>"
									+ DocIndex + "</DocIndex>");
			} catch (JPISException ISExcep) {
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog
							.debug("GetDocInFile_MT = ISGetRemoteDocInFile_MT failed:\r\n\t<VolumeId>"
									+ VolumeId
									+ "</VolumeId> <SiteId>"
									+ SiteId
									+ "</SiteId> <DocIndex>"
									+ DocIndex
									+ "</DocIndex> <ErrorCode>"
									+ ISExcep.m_nError + "</ErrorCode>");
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			}

			if (IsEncrypt == 'Y' || IsEncrypt == 'y') {
				oSiteName = new JPDBString();
				JPDBShort oHomeSite = new JPDBShort();
				JPDBString oVolumeName = new JPDBString();
				JPDBShort oVolBlockSize = new JPDBShort();
				JPDBChar oRepType = new JPDBChar();
				oVolBlockPath = new JPDBString();
				JPDBChar oVolEncrFlag = new JPDBChar();
				JPDBString oEncrKey = new JPDBString();
				JPDBString oPasswordAlgorithm = new JPDBString();

				try {
					JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId,
							oHomeSite, oSiteName, oVolumeName, oVolBlockSize,
							oRepType, oVolBlockPath, oSQLStat, oVolEncrFlag,
							oPasswordAlgorithm, oEncrKey);
					if (oSQLStat.value != 0) {
						CPISGeneral.ErrorLog_MT(2,
								oSQLStat.value, "GetDocInFile_MT",
								oSQLStat.errorMsg, false, null);
						message = " GetDocInFile_MT : " + oSQLStat.errorMsg;
						if (JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw new JPISException(oSQLStat.value, message);
					}
					EncrKey = oEncrKey.value;
					PasswordAlgorithm = oPasswordAlgorithm.value;
				} catch (JtsException Excep) {
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetDocInFile_MT", Excep.errorMsg, false,
							null, Excep);

					message = " GetDocInFile_MT : " + Excep.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode, message);
				}

				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog
							.debug("GetDocInFile_MT = Before DecryptDoc_MT:\r\n\t<VolumeId>"
									+ VolumeId
									+ "</VolumeId> <SiteId>"
									+ SiteId
									+ "</SiteId> <DocIndex>"
									+ DocIndex
									+ "</DocIndex>");

				try {
					CPISSecureTxn.DecryptDoc_MT(EFileName, PasswordAlgorithm,
							EncrKey, DFileName);
				} catch (JPISException ISExcep) {
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					throw ISExcep;
				}

				// here read from DFileName and write to Buf.
				fin = new FileInputStream(DFileName);
				int ch;
				while ((ch = fin.read()) != -1) {
					Buf.write(ch);
				}
				fin.close();
				fin = null;
			}

			endtime = System.currentTimeMillis();

			if (CImageServer.ISPACKTIMELOG) {
				String TimeMessage = "Time taken by DocIndex: " + DocIndex
						+ " in GetDocInFile_MT" + "\t\t" + (time2 - time1)
						+ "\t" + (time3 - time2) + "\t" + (time4 - time3)
						+ "\t" + (time5 - time4) + "\t" + (time6 - time5)
						+ "\t" + (endtime - time6) + "\t" + "Total Time : "
						+ (endtime - time1);
				CPISGeneral.ErrorLog_MT(0, 0,
						"GetDocInFile_MT", TimeMessage, false, null);
			}

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog
						.debug("GetDocInFile_MT = Before returning from GetDocInFile_MT:\r\n\t<VolumeId>"
								+ VolumeId
								+ "</VolumeId> <SiteId>"
								+ SiteId
								+ "</SiteId> <DocIndex>"
								+ DocIndex + "</DocIndex>");
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocInFile_MT/Exception", e.getMessage(),
					false, null, e);
			message = "GetDocInFile_MT/Exception : " + e.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);

		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocInFile_MT/Error", er.getMessage(), false,
					null, er);
			message = "GetDocInFile_MT/Error : " + er.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException ignored) {
				}
			}
			if (EFileName != null) {
				File hFile = new File(EFileName);
				if (hFile.exists())
					hFile.delete();

			}
			if (DFileName != null) {
				File hFile = new File(DFileName);
				if (hFile.exists())
					hFile.delete();
			}
		}
	}
}
