package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISBoolean;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISDocRepStat;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISSite;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class CPISDocumentTxn implements JPISErrors, JPISConstants
{
	public static long time1, time2, time3, time4, time5, time6, endtime;
	private static int NO_OF_RETRYS = 5;

	public static void AddDocument1_MT(
								JtsConnection	JtsCon,
								String			JtsAddress,
								short			PortId,	 // Pass 0, if socket handle is passed
								String			cabinetName,
								short			VolumeId,
								String			FileName,
								JPDBRecoverDocData 	oDocDBData,
								String 			UserIndex,
								String			srvrType,
								JPISIsIndex 	NewIsIndex
								) throws JPISException
	{
		time1=System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("AddDocument_MT = After entering " +
									"AddDocument_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
									   	"<FileName>"+FileName+"</FileName>");
		int 			vSize=0;
		int				lVolBlockId=-1;
		Vector 			vSiteList=new Vector(), vVolReplicas=new Vector();
		JtsImgSrvr 		JtsIsrvr=null;
		boolean 		JtsCloseConFlag = false;
		String msg=null;
		Hashtable VolumeSitesLocal = new Hashtable();
		String ISEncoding=CImageServer.ISEncoding;
		String PasswordAlgorithm = null;
		String EncrKey = null;
		String EFileName = null;
		File hFile ;

		try
		{
			if(JtsCon==null && JtsAddress==null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddDocument_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				msg="AddDocument_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, msg);
			}
			if( PortId<0 || PortId>65535)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddDocument_MT",
										"Invalid PortId specified.",false,null);
				msg="AddDocument_MT : Invalid PortId : "+PortId+" specified.";
				throw new JPISException(-6001, msg);
			}
			if(cabinetName==null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddDocument_MT",
										"Invalid cabinet name specified.",false,null);
				msg="AddDocument_MT : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001, msg);
			}
			if(VolumeId<=0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddDocument_MT",
										"Invalid VolumeId specified.",false,null);
				msg="AddDocument_MT : Invalid Volume ID : "+VolumeId+" specified.";
				throw new JPISException(-6001, msg);
			}
			if(UserIndex == null)
			{
				UserIndex = new String("");
			}
			if(FileName==null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddDocument_MT",
										"Invalid Filename specified.",false,null);
				msg="AddDocument_MT : Invalid File Name : "+FileName+" specified.";
				throw new JPISException(-6001, msg);
			}
			if(NewIsIndex==null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddDocument_MT",
										"Invalid Output Parameter For NewIsIndex:NULL specified.",false,null);
				msg="AddDocument_MT : Invalid Output Parameter For NewIsIndex : "+NewIsIndex+" specified.";
				throw new JPISException(-6001, msg);
			}
			int OrgDocSize; //original document size; if encryption is enabled this is the document size before encryption
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = Before opening document file:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
										"<FileName>"+FileName+"</FileName>");
			try
			{
				hFile = new File(FileName);
				boolean fileFlag;

				fileFlag =  hFile.isFile();
				if(!fileFlag)
				{//@CHECK:: check for read/write permission of the file
					CPISGeneral.ErrorLog_MT(4,-6004,"AddDocument_MT",
											"Specified file "+FileName+" not found.",false,null);
					msg="AddDocument_MT : Specified File : "+FileName+" not found.";
					throw new JPISException(-6004, msg);
				}
				OrgDocSize = (int)hFile.length();
				if(OrgDocSize==0)
				{
					CPISGeneral.ErrorLog_MT(4,-7000,"AddDocument_MT",
											"Unable to find the size of source file."+FileName,false,null);
					msg="AddDocument_MT : Unable to find the size of source file : "+FileName;
					throw new JPISException(-7000, msg);
				}
			}
			catch(NullPointerException Excep)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"AddDocument_MT",
										"FileName cannot be NULL.",false,null,Excep);
				msg="AddDocument_MT : FileName cannot be NULL.";
				throw new JPISException(-6001, msg);
			}
			catch(SecurityException Excep)
			{
				String Message=Excep.getMessage();
				CPISGeneral.ErrorLog_MT(4,-7000,"AddDocument_MT",
										Message,false,null,Excep);
				msg="AddDocument_MT : "+Message;
				throw new JPISException(-7000, msg);
			}
			time2=System.currentTimeMillis();

			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = Before connecting JTS:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
										"<FileName>"+FileName+"</FileName>");
			if(srvrType!=null && !(srvrType.equalsIgnoreCase("JTS")) && !(srvrType.equalsIgnoreCase("")))
			{
				if(CImageServer.AppServers.isEmpty())
				{
					if(CImageServer.IsJNDI){
						try
						{
							JtsIsrvr = new JtsImgSrvr(ISEncoding);
							JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
									CImageServer.ISJndiContextFactory,
									CImageServer.ISLookupBean,
									CImageServer.ISUrlPackagePrefix,
									CImageServer.ISPartitionName);

							JtsCloseConFlag=true;
						}
						catch(JtsException JtsExcep)
						{
							JtsIsrvr=null;
							int JtsCode=JtsExcep.getErrorCode();
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection(IsJNDI) failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
													"<FileName>"+FileName+"</FileName> <JtsCode>"+JtsCode+"</JtsCode>");
							CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT",JtsExcep.errorMsg, false, null, JtsExcep);
							msg="AddDocument_MT : "+JtsExcep.errorMsg;
							throw new JPISException(JtsCode,msg);
						}
					}
				}else{
						try
						{
							JtsIsrvr = new JtsImgSrvr(ISEncoding);
							JtsIsrvr.NGOConnectToServer(JtsAddress);
							JtsCloseConFlag=true;
						}
						catch(JtsException JtsExcep)
						{
							JtsIsrvr=null;
							int JtsCode=JtsExcep.getErrorCode();
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
													"<FileName>"+FileName+"</FileName> <JtsCode>"+JtsCode+"</JtsCode>");
							CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT",JtsExcep.errorMsg, false, null, JtsExcep);
							msg="AddDocument_MT : "+JtsExcep.errorMsg;
							throw new JPISException(JtsCode,msg);
						}
				}
			}else{
				if(JtsCon==null)
				{
					try							//CREATE JTS SOCKET USING ADDRESS & PORT NUMBER
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag=true;
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr=null;
						int JtsCode=JtsExcep.getErrorCode();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection(JTS) failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
												"<FileName>"+FileName+"</FileName> <JtsCode>"+JtsCode+"</JtsCode>");
						CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT",JtsExcep.errorMsg, false, null, JtsExcep);
						msg="AddDocument_MT : "+JtsExcep.errorMsg;
						throw new JPISException(JtsCode,msg);
					}
				}
				else						//USE SAME SOCKET FOR ALL JTS CONNECTION
				{
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}
			//ADD DOCUMENT INFO INTO IS DATABASE
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = After connecting JTS and before NGOISAddDocument call:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
									 					"<FileName>"+FileName+"</FileName>");
			JPDBShort oHomeSite = new JPDBShort();
			JPDBString oVolumeName = new JPDBString();
			JPDBShort oVolBlockSize = new JPDBShort();
			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBString oSiteName = new JPDBString();
			JPDBChar oRepType = new JPDBChar();
			JPDBChar oVolEncrFlag = new JPDBChar();
			JPDBString oEncrKey = new JPDBString();
			JPDBString oPasswordAlgorithm = new JPDBString();
			char VolEncrFlag; //used for switching between file names depending upon whether encryption is on or not

			try     // Retrieve Volume Information
			{
				JtsIsrvr.NGOISGetVolumeAttributes(
										cabinetName,
										VolumeId,
										oHomeSite,
										oSiteName,
										oVolumeName,  //@ check: why we need this information ??
										oVolBlockSize, //@ check: why we need this information ??
										oRepType, //@ check: why we need this information ??
										oVolBlockPath, //@ check: why we need this information ??
										oSQLStat,
										oVolEncrFlag,
										oPasswordAlgorithm,
										oEncrKey);
				if(oSQLStat.value!=0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocument_MT",oSQLStat.errorMsg,false,null);
					msg=" AddDocument_MT : " + oSQLStat.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,msg);
				}
				VolEncrFlag = oVolEncrFlag.value; //setting for encryption
				EncrKey 	= oEncrKey.value;
				PasswordAlgorithm = oPasswordAlgorithm.value;
			}
			catch(JtsException Excep)
			{
				int JtsCode=Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocument_MT",Excep.errorMsg,false,null,Excep);
				msg=" AddDocument_MT : " + Excep.errorMsg;
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,msg);
			}

			int DocSize;
			if(VolEncrFlag == 'Y')
			{
					//EncryptDoc
					String tmpFile = FileName.substring(FileName.lastIndexOf( System.getProperty("file.separator")) + 1);
					EFileName= CImageServer.CacheDir.getPath() + System.getProperty("file.separator") + tmpFile;
					try
					{
						CPISSecureTxn.EncryptDoc_MT (FileName,PasswordAlgorithm,EncrKey,EFileName);
					}
					catch(JPISException ISExcep)
					{
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw ISExcep;
					}

					try
					{
						hFile = new File(EFileName);
						boolean fileFlag;

						fileFlag =  hFile.isFile();
						if(!fileFlag)
						{//@CHECK:: check for read/write permission of the file
							CPISGeneral.ErrorLog_MT(4,-6004,"AddDocument_MT",
													"Specified Encrypted file "+EFileName+" not found.",false,null);
							msg="AddDocument_MT : Specified Encrypted File : "+EFileName+" not found.";
							throw new JPISException(-6004, msg);
						}
						DocSize = (int)hFile.length();
						if(DocSize==0)
						{
							CPISGeneral.ErrorLog_MT(4,-7000,"AddDocument_MT",
													"Unable to find the size of Encrypted file."+EFileName,false,null);
							msg="AddDocument_MT : Unable to find the size of Encrypted file : "+EFileName;
							throw new JPISException(-7000, msg);
						}
					}
					catch(NullPointerException Excep)
					{
						CPISGeneral.ErrorLog_MT(3,-6001,"AddDocument_MT",
												"Encrypted FileName cannot be NULL.",false,null,Excep);
						msg="AddDocument_MT : Encrypted FileName cannot be NULL.";
						throw new JPISException(-6001, msg);
					}
					catch(SecurityException Excep)
					{
						String Message=Excep.getMessage();
						CPISGeneral.ErrorLog_MT(4,-7000,"AddDocument_MT",
												Message,false,null,Excep);
						msg="AddDocument_MT : "+Message;
						throw new JPISException(-7000, msg);
					}



			}else{
					DocSize = OrgDocSize; // for non encryption it depends upon the passed file name
			}

			//DECLARE STRUCTURE
			JPISRecoverVolBlock oBlockRecInfo;
			JPISRecoverDoc 		oDocRecInfo;
			oBlockRecInfo=new JPISRecoverVolBlock();
			oDocRecInfo=new JPISRecoverDoc();
			oSQLStat 			= new JPDBInteger();

			JPDBInteger oDocIndex = new JPDBInteger();

			JPDBInteger oVolBlockId    = new JPDBInteger();     //VBID received from IS(if request to create New VB) ;
			oVolBlockPath    = new JPDBString();
			JPDBInteger oDocOffset    = new JPDBInteger();
			oVolumeName    = new JPDBString();
			oVolBlockSize   = new JPDBShort();
			JPDBChar oReplicateType   = new JPDBChar();
			oHomeSite    = new JPDBShort();
			JPDBString oHomeAdd    = new JPDBString();
			JPDBShort oHomePort    = new JPDBShort();
			JPDBShort oSMSType = new JPDBShort();
   			//CALL TO IS ENGINE BEAN
   			time3=System.currentTimeMillis();
			try
			{
				JtsIsrvr.NGOISAddDocument(cabinetName,VolumeId,DocSize,UserIndex,oDocIndex,
										  oVolBlockId,oVolBlockPath,oDocOffset, // volume Block Part
										  oVolumeName,oVolBlockSize,oReplicateType,// DB Buffer Part
										  oHomeSite,oHomeAdd,oHomePort,oSQLStat, oSMSType, OrgDocSize, VolEncrFlag);
				if(oSQLStat.value!=0 && oSQLStat.value!=60040)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocument_MT/NGOISAddDocument",oSQLStat.errorMsg,false,null);
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
												"<FileName>"+FileName+"</FileName> <SQLStat>"+oSQLStat.value+"</SQLStat>");
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					msg="AddDocument_MT/NGOISAddDocument : " + oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value,msg);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode=Excep.getErrorCode();
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
												"<FileName>"+FileName+"</FileName> <JtsCode>"+oSQLStat.value+"</JtsCode>");
				CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocument_MT/NGOISAddDocument",Excep.errorMsg,false,null,Excep);
				msg="AddDocument_MT/NGOISAddDocument : "+Excep.errorMsg;
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,msg);
			}
   			time4=System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
									 				"<FileName>"+FileName+"</FileName> <DocOffset>"+oDocOffset.value+"</DocOffset> " +
									 					"<DocIndex>"+oDocIndex.value+"</DocIndex> <VolBlockId>"+oVolBlockId.value+"</VolBlockId>");
   			lVolBlockId = oVolBlockId.value;
   			String Version = "4.0";

      		if(oSQLStat.value == 60040) //CREATE NEW VOLUME BLOCK
      		{
      			if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
												"<FileName>"+FileName+"</FileName>");
	      		do
	      		{
						// Prepare Recover Volume Block Structure
						oBlockRecInfo.m_sHomeSite = oHomeSite.value;
						oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
						oBlockRecInfo.m_strVolumeName = oVolumeName.value;
						oBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
						oBlockRecInfo.m_cReplicateType = oReplicateType.value;
						oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;

						boolean BError=false;
						short port = 0;
						String tempstr1="";
						String tempstr2="";

						try
						{
							tempstr1 =  CImageServer.readIniForSMS("SMSIp",oHomeSite.value, cabinetName);
							tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value, cabinetName);
							try
							{
								port = Short.parseShort(tempstr2);
							}
							catch(java.lang.NumberFormatException e)
							{
								BError=true;
							}
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = Before ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
													"<FileName>"+FileName+"</FileName>");
							//CALL TO IS I/O INTERFACE LIBRARY
							if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
							{
								CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+ port +":");
	   							CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId,oHomeSite.value,oBlockRecInfo,tempstr1,port,
	   										oVolBlockId.value,Version);
	   						}else{
	   							CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId,oHomeSite.value,oBlockRecInfo,oHomeAdd.value,oHomePort.value,
	   										oVolBlockId.value,Version,cabinetName, oSMSType.value, JtsIsrvr);
	   						}
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
													"<FileName>"+FileName+"</FileName> <VolBlockId>"+oVolBlockId.value+"</VolBlockId>");
						}
						catch(JPISException ISExcep)
						{
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = ISCreateIntermediateVolBlock_MT failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
												"<FileName>"+FileName+"</FileName> <ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
							if(JtsCloseConFlag)
								JtsIsrvr.NGOCloseConnection();
							throw ISExcep;
						}
						lVolBlockId = oVolBlockId.value;
					   	oVolBlockId = new JPDBInteger();              //VBID received from IS(if request to create New VB) ;

		   				//ADD DOC INFO IN DB
		   				try
		   				{
		   					JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName,VolumeId,DocSize,UserIndex,lVolBlockId,
		   															 oDocIndex,oVolBlockId,oVolBlockPath, // Volblock info
		   															 oDocOffset,oVolumeName,oVolBlockSize,// DB Buffer Info
		   															 oReplicateType,oHomeSite,oHomeAdd,oHomePort,oSQLStat,OrgDocSize, VolEncrFlag);

		   					if(oSQLStat.value!=0 && oSQLStat.value!=60040)
		   					{
	   							CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocument_MT/NGOISAddDocWithVolBlockCreation",oSQLStat.errorMsg,false,null);
		   						if(CImageServer.DebugLog.isDebugEnabled())
		   							CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
											"<FileName>"+FileName+"</FileName> <SQLStat>"+oSQLStat.value+"</SQLStat>");
			   	  				if(JtsCloseConFlag)
										JtsIsrvr.NGOCloseConnection();
		   						msg="AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + oSQLStat.errorMsg;
		   						throw new JPISException(oSQLStat.value,msg);
		   					}
		   				}
		   				catch(JtsException Excep)
		   				{
		   					int JtsCode=Excep.getErrorCode();
		   					CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocument_MT/NGOISAddDocWithVolBlockCreation",Excep.errorMsg,false,null,Excep);


		   					if(CImageServer.DebugLog.isDebugEnabled())
		   						CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed Deleting VolBlock:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
											"<FileName>"+FileName+"</FileName> <JtsCode>"+JtsCode+"</JtsCode>");

							// Delete the VolumeBlock created through ISCreateIntermediateVolBlock_MT
		   					try
		   					{
		   						if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
								{
									CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+ port +":");
			   						CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,oHomeSite.value, lVolBlockId, oVolBlockPath.value, tempstr1, port, (short)-1, (short)-1, Version);
			   					}else{
		   							CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,oHomeSite.value, lVolBlockId, oVolBlockPath.value, oHomeAdd.value,oHomePort.value, (short)-1, (short)-1, Version);
		   						}

		   					}
		   					catch(JPISException ISExcep)
		   					{
		   						// No need to send it to the client
		   						CPISGeneral.ErrorLog_MT(1,ISExcep.m_nError,"AddDocument_MT/DeleteVolume_MT"
		   												,"ISDeleteVolBlock failed for VolBlockId = "+lVolBlockId +" "+ISExcep.m_strMsg,false,null,ISExcep);
		   					}
		   					msg="AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + Excep.errorMsg;
		   					if(JtsCloseConFlag)
		   						JtsIsrvr.NGOCloseConnection();
		   					throw new JPISException(JtsCode,msg);
		   				}
		   				if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
													"<FileName>"+FileName+"</FileName>");
    			}
  				while(oSQLStat.value == 60040);
    		}

   			oDocRecInfo.m_nDocIndex = oDocIndex.value;
   			oDocRecInfo.m_nDocSize = DocSize;
   			try
			{
				boolean BError=false;
				short port = 0;

				String tempstr1 = CImageServer.readIniForSMS("SMSIp", oHomeSite.value, cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value, cabinetName);
				try
				{
					port = Short.parseShort(tempstr2);
				}
				catch(java.lang.NumberFormatException e)
				{
					BError=true;
				}

				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = Before ISAddDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
											"<FileName>"+FileName+"</FileName>");
				time5=System.currentTimeMillis();
				if(VolEncrFlag == 'Y')
				{
					//CALL TO IO INTERFACE LIBRARY
    				if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
					{
						CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+ port+":");
						CPISIOInterface.ISAddDoc_MT(VolumeId,oHomeSite.value,lVolBlockId,oVolBlockPath.value,
									oDocRecInfo,oDocDBData,EFileName,oDocOffset.value,tempstr1,port,Version);
					}else{
						CPISIOInterface.ISAddDoc_MT(VolumeId,oHomeSite.value,lVolBlockId,oVolBlockPath.value,
									oDocRecInfo,oDocDBData,EFileName,oDocOffset.value,oHomeAdd.value,oHomePort.value,Version, cabinetName, oSMSType.value, JtsIsrvr);
					}
			       }else {
					//CALL TO IO INTERFACE LIBRARY
	    				if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
						{
							CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+ port+":");
							CPISIOInterface.ISAddDoc_MT(VolumeId,oHomeSite.value,lVolBlockId,oVolBlockPath.value,
										oDocRecInfo,oDocDBData,FileName,oDocOffset.value,tempstr1,port,Version);
						}else{
							CPISIOInterface.ISAddDoc_MT(VolumeId,oHomeSite.value,lVolBlockId,oVolBlockPath.value,
										oDocRecInfo,oDocDBData,FileName,oDocOffset.value,oHomeAdd.value,oHomePort.value,Version, cabinetName, oSMSType.value, JtsIsrvr);
						}
			        }
				time6=System.currentTimeMillis();
	   			if(CImageServer.DebugLog.isDebugEnabled())
	   				CImageServer.DebugLog.debug("AddDocument_MT = After ISAddDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
										"<FileName>"+FileName+"</FileName>");
			}
			catch(JPISException ISExcep)
			{
	   			if(CImageServer.DebugLog.isDebugEnabled())
	   				CImageServer.DebugLog.debug("AddDocument_MT = ISAddDoc_MT failed Deleting Doc from DB:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
										"<FileName>"+FileName+"</FileName> <ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");

				// Delete the Document which is created through NGOISAddDocument or NGOISAddDocWithVolBlockCreation

				try    // DELETE THE DOCUMENT FROM DATA BASE IF WRITING TO FILE TERMINATE
				{
					JtsIsrvr.NGOISDeleteDoc(cabinetName,VolumeId,oDocIndex.value,oSQLStat);
					if(oSQLStat.value!=0)
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocument_MT/NGOISDeleteDoc",oSQLStat.errorMsg,false,null);
				}
				catch(JtsException Excep)
				{
					int JtsCode=Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocument_MT/NGOISDeleteDoc",Excep.errorMsg,false,null,Excep);
				}
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			}
			NewIsIndex.m_sVolumeId = VolumeId;
			NewIsIndex.m_nDocIndex = oDocIndex.value;


      		if(oReplicateType.value == 'L')
      		{
				endtime=System.currentTimeMillis();
				if(CImageServer.ISPACKTIMELOG)
				{
					String TimeMessage=new String("Time taken by file: "+FileName+" in AddDocument_MT"+"\t\t"+(time2-time1)+"\t"+
															(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+
															(time6-time5)+"\t"+(endtime - time6)+"\tTotal Time : "+(endtime - time1));
					CPISGeneral.ErrorLog_MT(0, 0, "AddDocument_MT",TimeMessage, false, null);
				}
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'L':\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
							"<DocIndex>"+oDocIndex.value+"</DocIndex> "+
	    					"<FileName>"+FileName+"</FileName>");
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
   				return;
    		}

			//----------------------NGOISGetSiteForAllVolume---------

   			try
   			{
   				JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName,vVolReplicas,oSQLStat);
				if(oSQLStat.value!=0)
				{
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
											"<FileName>"+FileName+"</FileName> <ErrorCode>"+ oSQLStat.value+"</ErrorCode>");
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocument_MT/NGOISGetSitesForAllVolumes",oSQLStat.errorMsg,false,null);
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,oSQLStat.errorMsg);
				}
			}
   			catch(JtsException Excep)
   			{
   				int JtsCode=Excep.getErrorCode();
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
											"<FileName>"+FileName+"</FileName> <JtsCode>"+JtsCode+"</JtsCode>");
				CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocument_MT/NGOISGetSitesForAllVolumes",Excep.errorMsg,false,null,Excep);
				msg="AddDocument_MT/NGOISGetSitesForAllVolumes : "+Excep.errorMsg;
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode, msg);
   			}
   			if(CImageServer.DebugLog.isDebugEnabled())
   				CImageServer.DebugLog.debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
								"<FileName>"+FileName+"</FileName>");

			CPISGeneral.PrepareSitesForVolume(vVolReplicas,VolumeSitesLocal);		//PREPARE A HASHTABLE IN WHICH (KEY=VOLUMEID, VALUE= SITEID,PATH)
   			vSiteList = (Vector)VolumeSitesLocal.get(new Short(VolumeId)); //GET ALL THE SITES FOR THIS VOLUME

			if(vSiteList==null || (vSize=vSiteList.size())==0)  //NO SITE FOUND FOR THIS VOLUME
			{
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				return;
			}

			JPDBISSite[] oSiteList = new JPDBISSite[vSize];
			if(vSiteList!=null)
			{
				vSize=vSiteList.size();
				oSiteList = new JPDBISSite[vSize];
				vSiteList.copyInto(oSiteList);
			}
			//Now prepare the array for Document replication status
			JPISDocRepStat[] oRepStatList = new JPISDocRepStat[vSize];
	     	int i = 0;
			for (i=0;i<vSize;i++)
			{
				oRepStatList[i] = new JPISDocRepStat();		//STORES REPLICATION STATUS
				oRepStatList[i].m_sSiteId = oSiteList[i].m_nId;
				oRepStatList[i].m_bDocStatus = false;
			}

	      	if(CImageServer.DebugLog.isDebugEnabled())
	      		CImageServer.DebugLog.debug("AddDocument_MT = Before CPISReplication:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
	      								 	"<FileName>"+FileName+"</FileName>");


			new CPISReplication(JtsIsrvr, cabinetName, VolumeId,oDocIndex.value,DocSize,
																oHomeSite.value,UserIndex, oDocRecInfo, oDocDBData, FileName, null, 1);

	      	if(CImageServer.DebugLog.isDebugEnabled())
	      		CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
	      				"<FileName>"+FileName+"</FileName>");

			//CREATE A SEPARATE THREAD FOR EACH SITE AND ADD THAT DOCUMENT TO THAT SITE
			JPISBoolean Error1=new JPISBoolean(false);
			CPISReplication Replicas[]=new CPISReplication[vSize];

			for(i=0;i<vSize;i++)
			{

				Replicas[i] = new CPISReplication (JtsIsrvr,oRepStatList[i].m_sSiteId,oSiteList[i].m_strPath,oSiteList[i].m_nPortId, Error1);
				Replicas[i].start();
	     	}

	      	if(CImageServer.DebugLog.isDebugEnabled())
	      		CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication loop:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
						"<FileName>"+FileName+"</FileName>");

			//WAIT UNTIL ALL REPLICATION THREADS COMPLETE THE PROCESSING
	      	while (CPISReplication.replicationGroup.activeCount()!=0)
	      	{
		     	try
		     	{
			    	 Thread.sleep(1000);

		     	}
		     	catch(Exception e)
		     	{
		        	e.printStackTrace();
		     	}
	      	}

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			if(Error1.getValue()) // IF THERE WAS ERROR RAISE AN EXCEPTION
			{
		     	JPISException excp=new JPISException(-6025, "Error in document addition");
		     	CPISGeneral.ErrorLog_MT(3,-6025,"AddDocument_MT",
		     							"Error in document addition",false,null);
		     	if(CImageServer.DebugLog.isDebugEnabled())
		     		CImageServer.DebugLog.debug("AddDocument_MT =Error in document addition:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
		     								"<FileName>"+FileName+"</FileName> <Error>"+Error1.getValue()+"</Error>");
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
     			throw excp;
			}
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			if(CImageServer.DebugLog.isDebugEnabled())
	      		CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'A':\r\n\t<VolumeId>"+VolumeId+"</VolumeId> " +
	      								 		"<FileName>"+FileName+"</FileName>");
		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"AddDocument_MT/Exception",e.getMessage(),false,null,e);
			msg="AddDocument_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,msg);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"AddDocument_MT/Error",er.getMessage(),false,null,er);
			msg="AddDocument_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,msg);
		}
		finally
		{
			if(EFileName != null )
			{
		      	hFile = new File(EFileName);
	      		if(hFile.exists())
	      		{
	      			hFile.delete();
	      		}
			}
		}
	}

    public static void AddDocument_MT(
								JtsConnection	JtsCon,
								String			JtsAddress,
								short			PortId,	 // Pass 0, if socket handle is passed
								String			cabinetName,
								short			VolumeId,
								String			FileName,
								JPDBRecoverDocData 	oDocDBData,
								String 			UserIndex,
								JPISIsIndex     NewIsIndex,
								JPDBInteger  	oVolBlockId,
								JPDBString 		oVolBlockPath,
								JPDBInteger   	oDocOffset,
								JPDBString 		oVolumeName,
								JPDBShort 		oVolBlockSize,
								JPDBChar 		oReplicateType,
								JPDBShort 		oHomeSite,
								JPDBString 		oHomeAdd,
	                            JPDBShort       oHomePort
								) throws JPISException
    {
    	// Retries the addition when error -10156 is returned
        int count = 0;
		while(count < NO_OF_RETRYS)
		{
			try
			{
				AddDocument1_MT(JtsCon, JtsAddress, PortId, cabinetName,
			  				VolumeId, FileName, oDocDBData,UserIndex,NewIsIndex, oVolBlockId,oVolBlockPath,oDocOffset,
			  				oVolumeName, oVolBlockSize, oReplicateType,oHomeSite, oHomeAdd, oHomePort);
		    	break;
			}
			catch(JPISException Excep)
			{
				if((Excep.m_nError == -10156) && (count < (NO_OF_RETRYS -1)))
				{
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocument_MT = Error -10156"+
								" in AddDocument1_MT retrying...:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>"+
											" <FileName>"+FileName+"</FileName> <NoOfAttemptsSoFar>"+(count+1)+"</NoOfAttemptsSoFar>");
					count++;
					continue;
				}
				CPISGeneral.ErrorLog_MT(3,Excep.m_nError,"AddDocument_MT",Excep.m_strMsg,false,null, Excep);
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = Exception in AddDocument1_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>"+
											" <FileName>"+FileName+"</FileName> <ErrorCode>"+Excep.m_nError+"</ErrorCode>");
				throw Excep;
			}
		} // end of while
	} // end of AddDocument_MT
}//end of class CPISDocumentTxn
