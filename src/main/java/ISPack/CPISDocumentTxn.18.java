package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import java.io.RandomAccessFile;

public class CPISDocumentTxn implements JPISErrors, JPISConstants {

	/**
	 * This function replicates a Document to a specified Image Server.
	 */
	
	public static void ReplicateDocument_MT(
			CSMSRqstr hRemoteSMSSrc,
			String SMSAddressSrc, short	SMSPortIdSrc,
			String JtsAddress,short PortId,JtsImgSrvr JtsIsrvr,
			CSMSRqstr hRemoteSMSDest,
			String SMSAddressDest, short SMSPortIdDest,
			String cabinetName,JPISIsIndex IsIndex,
			short ReplicaSite, int UserId,
			boolean RepLogFlag, RandomAccessFile repLogFile,
			JPDBString SiteName,JPDBInteger LockBy,JPDBShort ProcId)
			throws JPISException
	{
		CSMSRqstr lhRemoteSMSSrc  = null;
		CSMSRqstr lhRemoteSMSDest = null;
		
		boolean JtsCloseConFlag = false;
		boolean SMSCloseConFlagSrc  = false;
		boolean SMSCloseConFlagDest = false;
		String ISEncoding = CImageServer.ISEncoding;
		
		String message = null;
		int lVolBlockId = -1;
		
		try {
			if (JtsIsrvr == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",RepLogFlag,repLogFile);
				message =  "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if (PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid PortId specified for Transaction Server.",RepLogFlag,repLogFile);
				message =  "Invalid PortId : "+ PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if (hRemoteSMSSrc == null && SMSAddressSrc == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid Socket Handle or Connection parameters to connect to Source SMS.",RepLogFlag,repLogFile);
				message =  "Invalid Socket Handle or Connection parameters to connect to Source SMS.";
				throw new JPISException(-6001,message);
			}
			if (SMSPortIdSrc < 0 || SMSPortIdSrc > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid PortId specified for Source SMS.",RepLogFlag,repLogFile);
				message =  "Invalid PortId : "+ SMSPortIdSrc + " specified for Source SMS.";
				throw new JPISException(-6001,message);
			}
			if (hRemoteSMSDest == null && SMSAddressDest == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid Socket Handle or Connection parameters to connect to Destination SMS.",RepLogFlag,repLogFile);
				message =  "Invalid Socket Handle or Connection parameters to connect to Destination SMS.";
				throw new JPISException(-6001,message);
			}
			if (SMSPortIdDest < 0 || SMSPortIdDest > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid PortId specified for Destination SMS.",RepLogFlag,repLogFile);
				message =  "Invalid PortId : "+ SMSPortIdDest + " specified for Destination SMS.";
				throw new JPISException(-6001,message);
			}
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid cabinet name specified.",RepLogFlag,repLogFile);
				message =  "Invalid Cabinet Name : "+ cabinetName + " specified.";
				throw new JPISException(-6001,message);
			}
			if (IsIndex == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid IsIndex specified.",RepLogFlag,repLogFile);
				message =  "Invalid IsIndex : NULL "+  " specified.";
				throw new JPISException(-6001,message);
			}
			if (ReplicaSite <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid ReplicaSite specified.",RepLogFlag,repLogFile);
				message =  "Invalid ReplicaSite : "+ ReplicaSite + " specified.";
				throw new JPISException(-6001,message);
			}
			
			/* Output parameters validation */
			if (SiteName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid Output Parameter For SiteName:NULL specified.",RepLogFlag,repLogFile);
				message =  "Invalid Output Parameter For SiteName:NULL specified.";
				throw new JPISException(-6001,message);
			}
			if (LockBy == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid Output Parameter For LockBy:NULL specified.",RepLogFlag,repLogFile);
				message =  "Invalid Output Parameter For LockBy: "+LockBy+ " specified.";
				throw new JPISException(-6001,message);
			}
			if (ProcId == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,"ReplicateDocument_MT","Invalid Output Parameter For ProcId:NULL specified.",RepLogFlag,repLogFile);
				message =  "Invalid Output Parameter For ProcId : "+ProcId+ " specified.";
				throw new JPISException(-6001,message);
			}
			
			if (CImageServer.IsJNDI == true) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(
							CImageServer.ISProviderURL,
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,"ReplicateDocument_MT",JtsExcep.errorMsg,false,null,JtsExcep);
					message =  "ReplicateDocument_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
				
			} else if (JtsIsrvr == null) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep) {
					JtsExcep.printStackTrace();
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,"ReplicateDocument_MT",JtsExcep.errorMsg,RepLogFlag,repLogFile,JtsExcep);
					message =  JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			
			if (hRemoteSMSSrc == null) {
				try {
					lhRemoteSMSSrc = new CSMSRqstr();
					CPISIOInterface.ISConnectToRemoteSMS_MT(lhRemoteSMSSrc,SMSAddressSrc,SMSPortIdSrc,RepLogFlag,repLogFile);
					SMSCloseConFlagSrc = true;
				}
				catch(JPISException SMSExcep) {
					SMSExcep.printStackTrace();
					lhRemoteSMSSrc = null;
					int SMSCode = SMSExcep.m_nError;
					CPISGeneral.ErrorLog_MT(1, SMSCode,"ReplicateDocument_MT",SMSExcep.m_strMsg,RepLogFlag,repLogFile,SMSExcep);
					message =  SMSExcep.m_strMsg;
					/* Close Connection to JTS */
					if (JtsCloseConFlag) {
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(SMSCode,message);
				}
			} else {
				lhRemoteSMSSrc = hRemoteSMSSrc;
			}
			
			if (hRemoteSMSDest == null) {
				try {
					lhRemoteSMSDest = new CSMSRqstr();
					CPISIOInterface.ISConnectToRemoteSMS_MT(lhRemoteSMSDest,SMSAddressDest,SMSPortIdDest,RepLogFlag,repLogFile);
					SMSCloseConFlagDest = true;
				}
				catch(JPISException SMSExcep) {
					SMSExcep.printStackTrace();
					lhRemoteSMSDest = null;
					int SMSCode = SMSExcep.m_nError;
					CPISGeneral.ErrorLog_MT(1, SMSCode,"ReplicateDocument_MT",SMSExcep.m_strMsg,RepLogFlag,repLogFile,SMSExcep);
					message =  SMSExcep.m_strMsg;
					if (JtsCloseConFlag) {
						JtsIsrvr.NGOCloseConnection();
					}
					if(SMSCloseConFlagSrc) {
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc,RepLogFlag,repLogFile);
					}
					throw new JPISException(SMSCode,message);
				}
			} else {
				lhRemoteSMSDest = hRemoteSMSDest;
			}
			
			JPDBInteger  oSQLStat      = new JPDBInteger();
			JPDBInteger  oVolBlockId   = new JPDBInteger();
			JPDBString   oVolBlockPath = new JPDBString();
			JPDBInteger  oDocOffset    = new JPDBInteger();
			JPDBInteger  oDocSize      = new JPDBInteger();
			
			JPDBString oRepSiteAdd   = new JPDBString();
			JPDBShort  oRepPortId    = new JPDBShort();
			JPDBString oVolumeName   = new JPDBString();
			JPDBShort  oVolBlockSize = new JPDBShort();
			JPDBChar   oReplicateType = new JPDBChar();
			
			JPDBChar   oDocFlag      = new JPDBChar();
			JPDBString oUserIndex    = new JPDBString();
			JPDBShort  oHomeSite     = new JPDBShort();
			
			try {
				JtsIsrvr.NGOISReplicateDocument(cabinetName,IsIndex.m_sVolumeId,
						IsIndex.m_nDocIndex, ReplicaSite,
						(short)1, UserId,(short)1,
						oVolBlockId,oVolBlockPath,oDocOffset,oDocSize,oDocFlag,
						oRepSiteAdd,oRepPortId,oVolumeName,oVolBlockSize, oReplicateType, oUserIndex,oHomeSite,oSQLStat,LockBy,ProcId);
				
				if (oSQLStat.value != 0 && oSQLStat.value != 60040) {
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateDocument_MT/NGOISReplicateDocument",
							   oSQLStat.errorMsg,RepLogFlag,repLogFile);
					message = oSQLStat.errorMsg;
					if (JtsCloseConFlag) {
						JtsIsrvr.NGOCloseConnection();
					}
					if(SMSCloseConFlagSrc) {
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc,RepLogFlag,repLogFile);
					}
					if(SMSCloseConFlagDest) {
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest,RepLogFlag,repLogFile);
					}
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch (JtsException Excep) {
				int JtsCode = Excep.getErrorCode();
				message = Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, JtsCode,"ReplicateDocument_MT/NGOISReplicateDocument",
						           message,RepLogFlag,
									repLogFile,Excep);
				
				/* Close Connection to JTS */
				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
				if(SMSCloseConFlagSrc) {
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc,RepLogFlag,repLogFile);
				}
				if(SMSCloseConFlagDest) {
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest,RepLogFlag,repLogFile);
				}
				throw new JPISException(JtsCode,message);
			}
			JPISRecoverVolBlock oRepBlkRecInfo = new JPISRecoverVolBlock();
			lVolBlockId = oVolBlockId.value;
			String Version = "4.0";
			if (oSQLStat.value == 60040) {
				/* No volume block is available for the replica: create an
				 * intermediate one and retry the replication request
				 */
				do {
					
					oRepBlkRecInfo.m_sHomeSite             = oHomeSite.value;
					oRepBlkRecInfo.m_strDefVolumePath      = oVolBlockPath.value;
					oRepBlkRecInfo.m_strVolumeName         = oVolumeName.value;
					oRepBlkRecInfo.m_sVolBlockSize         = oVolBlockSize.value;
					oRepBlkRecInfo.m_cReplicateType        = oReplicateType.value;
					oRepBlkRecInfo.m_strVolBlockPath       = oVolBlockPath.value;
					
					try {
						new CPISIOInterface();
						CPISIOInterface.ISCreateIntermediateVolBlock1_MT(
								IsIndex.m_sVolumeId, ReplicaSite, oRepBlkRecInfo, 
								lhRemoteSMSDest, null, 
								(short)0, oVolBlockId.value,
								Version, RepLogFlag, repLogFile);
					}
					catch(JPISException ISExcep) {
						if (JtsCloseConFlag) {
							JtsIsrvr.NGOCloseConnection();
						}
						if(SMSCloseConFlagSrc) {
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc,RepLogFlag,repLogFile);
						}
						if(SMSCloseConFlagDest) {
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest,RepLogFlag,repLogFile);
						}
						throw ISExcep;
					}
					
					lVolBlockId  = oVolBlockId.value;
					oVolBlockId  = new JPDBInteger();
					
					try {
						/*  Function requests for replication of a Document */
						
						JtsIsrvr.NGOISReplicateDocWithVolBlockCreation(cabinetName,
								IsIndex.m_sVolumeId,IsIndex.m_nDocIndex,ReplicaSite, lVolBlockId,
								(short)1,UserId,(short)1,
								oVolBlockId,oVolBlockPath,oDocOffset,oDocSize,oDocFlag,
								oRepSiteAdd,oRepPortId,oVolumeName,oVolBlockSize,
								oReplicateType, oUserIndex, oSQLStat,LockBy,ProcId);
						if (oSQLStat.value != 0 && oSQLStat.value != 60040) {
							CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateDocument_MT/NGOISReplicateDocWithVolBlockCreation",
							           oSQLStat.errorMsg,RepLogFlag,repLogFile);
							message = oSQLStat.errorMsg;
							if (JtsCloseConFlag) {
								JtsIsrvr.NGOCloseConnection();
							}
							if(SMSCloseConFlagSrc) {
								CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc,RepLogFlag,repLogFile);
							}
							if(SMSCloseConFlagDest) {
								CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest,RepLogFlag,repLogFile);
							}
							throw new JPISException(oSQLStat.value,message);
						}
					}
					catch (JtsException Excep ) {
						int JtsCode = Excep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5, JtsCode,"ReplicateDocument_MT/NGOISReplicateDocWithVolBlockCreation", Excep.errorMsg,RepLogFlag,repLogFile,Excep);
						message = Excep.errorMsg;
						/* Close Connection to JTS */
						if (JtsCloseConFlag) {
							JtsIsrvr.NGOCloseConnection();
						}
						if(SMSCloseConFlagSrc) {
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc,RepLogFlag,repLogFile);
						}
						if(SMSCloseConFlagDest) {
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest,RepLogFlag,repLogFile);
						}
						throw new JPISException(JtsCode,message);
					}
				} while (oSQLStat.value == 60040);
			}
			
			int ReadOffset = 965;
			int ReadSize   = oDocSize.value + ReadOffset;
			
			String WorkFile = new String("C:\\WorkFile_" + cabinetName + "_" + IsIndex.m_sVolumeId + "_" + IsIndex.m_nDocIndex + "_" + ReplicaSite);

			try {
				GetDocPartial_MT(cabinetName, IsIndex, oUserIndex.value, 0, oDocSize.value, WorkFile,
		                    JtsIsrvr, lhRemoteSMSSrc, oHomeSite.value /*SourceSiteId*/,
							RepLogFlag, repLogFile, SiteName);
			}
			catch(JPISException ISExcep) {
				CPISGeneral.deleteFile(WorkFile);
				
				/* Close Connection to JTS */
				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
				if(SMSCloseConFlagSrc) {
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc,RepLogFlag,repLogFile);
				}
				if(SMSCloseConFlagDest) {
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest,RepLogFlag,repLogFile);
				}
				throw ISExcep;
			}
			
			JPDBRecoverDocData oDocDBData = new JPDBRecoverDocData();
			
			oDocDBData.m_sVolumeId =  IsIndex.m_sVolumeId;
			oDocDBData.m_nDocIndex =  IsIndex.m_nDocIndex;
			
			JPISRecoverDoc oRecoverDoc = new JPISRecoverDoc();
			
			oRecoverDoc.m_nDocIndex = IsIndex.m_nDocIndex;
			oRecoverDoc.m_nDocSize  = oDocSize.value;
			
			try {
				CPISIOInterface.ISReplicateDoc_MT(IsIndex, ReplicaSite,oVolBlockId.value,oVolBlockPath.value,
						oDocOffset.value,oDocSize.value,lhRemoteSMSDest,oRecoverDoc,
					                     oDocDBData,Version,cabinetName,RepLogFlag,repLogFile);
			}
			catch (JPISException ISExcep) {
				CPISGeneral.deleteFile(WorkFile);
				
				/* Close Connection to JTS */
				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
				if(SMSCloseConFlagSrc) {
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc,RepLogFlag,repLogFile);
				}
				if(SMSCloseConFlagDest) {
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest,RepLogFlag,repLogFile);
				}
				throw ISExcep;
			}

			try {
				/*  Function finalises the copy of the Document to the
				 * Destination Server
				 */

				JtsIsrvr.NGOISFinaliseDoc(cabinetName,
										  IsIndex.m_sVolumeId,
										  ReplicaSite,
										  IsIndex.m_nDocIndex,
										  oDocFlag.value,
										  (short)1,
										  UserId,(short)1, 
										  LockBy,ProcId,oSQLStat);

				if (oSQLStat.value != 0) {
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"ReplicateDocument_MT/NGOISFinaliseDoc",
							        oSQLStat.errorMsg,RepLogFlag,
									repLogFile);
					CPISGeneral.deleteFile(WorkFile);
					
					/* Close Connection to JTS */
					if (JtsCloseConFlag) {
						JtsIsrvr.NGOCloseConnection();
					}
					if(SMSCloseConFlagSrc) {
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc,RepLogFlag,repLogFile);
					}
					if(SMSCloseConFlagDest) {
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest,RepLogFlag,repLogFile);
					}
					throw new JPISException(oSQLStat.value, oSQLStat.errorMsg);
				}
			}
			catch (JtsException Excep) {
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode,"ReplicateDocument_MT/NGOISFinaliseDoc",
						            Excep.errorMsg,
						            RepLogFlag, repLogFile, Excep);
				CPISGeneral.deleteFile(WorkFile);
				
				/* Close Connection to JTS */
				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
				if(SMSCloseConFlagSrc) {
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc,RepLogFlag,repLogFile);
				}
				if(SMSCloseConFlagDest) {
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest,RepLogFlag,repLogFile);
				}
				throw new JPISException(JtsCode,Excep.errorMsg);
			}
			
			CPISGeneral.deleteFile(WorkFile);
				
			/* Close Connection to JTS */
			if(JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
			if(SMSCloseConFlagSrc) {
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc,RepLogFlag,repLogFile);
			}
			if(SMSCloseConFlagDest) {
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest,RepLogFlag,repLogFile);
			}
			return;
		}
		catch(Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode,JtsCode,"ReplicateDocument_MT/Exception",e.getMessage(),false,null,e);
			message =  "ReplicateDocument_MT/Exception : "+e.getMessage();
			/* Close Connection to JTS */
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch(Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode,JtsCode,"ReplicateDocument_MT/Error",er.getMessage(),false,null,er);
			message = "ReplicateDocument_MT/Error : "+er.getMessage();

			/* Close Connection to JTS */
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}
	
	
}
