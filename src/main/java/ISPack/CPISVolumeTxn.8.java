package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import NSMS.SMSVolumeInfo;

import com.newgen.omni.jts.security.EncodeImage;
import java.util.Vector;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class CPISVolumeTxn implements JPISErrors,JPISConstants 
{

	// Validates the inputs, connects to the image server, resolves the volume
	// block path, creates the volume and finalises it, closing the connection
	// on every failure path.
	public static synchronized void CreateVolume_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName,
			short HomeSite, String VolumeName,short VolBlockSize,String  VolBlockPath, char RepType, char VolEncrFlag, String PasswordAlgorithm, JPDBShort NewVolumeId) throws JPISException
	{
		int				    RemoteVolBlockId=0;
		JtsImgSrvr 		    JtsIsrvr=null;
		boolean             JtsCloseConFlag=false;
		String 		     	message=null;
		String     	ISEncoding = CImageServer.ISEncoding;
		String      EncrKey = null;
		
		int JtsCode;

		try {

			if(VolumeName != null)
		    	   VolumeName=VolumeName.trim();

			if(VolBlockPath != null)
				VolBlockPath=VolBlockPath.trim();

 		    //Validate parameters
			if(JtsCon==null && JtsAddress==null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false, null);
				message=" CreateVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server. ";
				throw new JPISException(-6001,message);
			}

			if(PortId<0 || PortId>65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid PortId specified.",false, null);
				message=" CreateVolume_MT : Invalid PortId : "+PortId+"specified";
				throw new JPISException(-6001, message);
			}

			if(cabinetName==null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid cabinet name specified.",false, null);
				message=" CreateVolume_MT : Invalid cabinetName : "+cabinetName+"specified";
				throw new JPISException(-6001,message);
			}

			if(HomeSite <=0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid HomeSite Specified",false, null);
				message=" CreateVolume_MT : Invalid HomeSite : "+HomeSite+"specified";
				throw new JPISException(-6001,message);
			}

			if(VolumeName!=null && VolumeName.length() > 34)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid VolumeName Specified",false, null);
				message=" CreateVolume_MT : Invalid VolumeName : "+VolumeName+"specified";
				throw new JPISException(-6001,message);
			}

			if( VolBlockSize <= 0|| VolBlockSize >= 2048) //VolBlockSize is short
			{
				String error_msg="Volume Block Size is beyond the limits. It should be greater than 0 and less than 2048";
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT",error_msg,false, null);
				message=" CreateVolume_MT : Invalid VolBlockSize : "+VolBlockSize+"specified";
				throw new JPISException(-6001,message);
			}

			if(RepType !='A' && RepType !='L' )
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid ReplicateType Specified",false, null);
				message=" CreateVolume_MT : Invalid RepType : "+RepType+"specified";
				throw new JPISException(-6001,message);
			}

			if(VolEncrFlag !='Y' && VolEncrFlag !='N') 
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid EncryptionFlag Specified",false, null);
				message=" CreateVolume_MT : Invalid EncryptionFlag : "+VolEncrFlag+"specified";
				throw new JPISException(-6001,message);
			}
			if(VolEncrFlag =='Y' && PasswordAlgorithm == null)
			{
				PasswordAlgorithm ="AES";
			}

			if(NewVolumeId == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid Output Parameter For NewVolumeId:NULL specified",false, null);
				message=" CreateVolume_MT :Invalid Output Parameter For NewVolumeId: "+NewVolumeId+"specified";
				throw new JPISException(-6001,message);
			}

 		    //Validate parameters ends

			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode1 = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", JtsExcep.errorMsg,false, null, JtsExcep);
					message=" CreateVolume_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode1, message);
				} 
			}			
			else if(JtsCon==null)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode1 = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", JtsExcep.errorMsg,false, null, JtsExcep);
					message=" CreateVolume_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode1, message);
				} 
			} else
			{
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding );
			}

			//Get the address and port of the home site
			JPDBString  oRemoteSiteAdd=new JPDBString();
			JPDBShort   oRemotePortId=new JPDBShort();
			JPDBInteger oSQLStat     =new JPDBInteger();

			try
			{
				JtsIsrvr.NGOISCheckSite( cabinetName, HomeSite, oRemoteSiteAdd, oRemotePortId, oSQLStat);

				if(oSQLStat.value != 0) //error retrieving home site attributes
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CreateVolume_MT", oSQLStat.errorMsg,false, null);
					message=" CreateVolume_MT : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			} catch (JtsException JtsExcep)
			{
				int JtsCode1 = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", JtsExcep.errorMsg,false, null, JtsExcep);
				message=" CreateVolume_MT : "+JtsExcep.errorMsg;
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode1, message);
			} 

			//No path given: take the first label from the SMS
			if(VolBlockPath == null)
			{
				CSMSRqstr hRemoteSMS=new CSMSRqstr();
				try
				{
					//Connect to remote SMS
					CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS, oRemoteSiteAdd.value,oRemotePortId.value,false,null);

				}catch (JPISException e)
				{
					if(JtsCloseConFlag)
					 JtsIsrvr.NGOCloseConnection();
					throw e;
				}


				JPDBShort  NoOfLabels=new JPDBShort();
				Vector  SMSLabelsList=new Vector<>();

				try
				{
					CPISIOInterface.ISGetSMSLabels (HomeSite, oRemoteSiteAdd.value, oRemotePortId.value, NoOfLabels,	SMSLabelsList);
				}catch (JPISException ISExcep)
				{
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

					throw ISExcep;
				}

				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

				if( NoOfLabels.value ==0 )
				{
					CPISGeneral.ErrorLog_MT(3, -6023, "CreateVolume_MT","No labels found on SMS.",false, null);
					message=" CreateVolume_MT : No labels found on SMS. ";
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(-6023, message);
				}

				// use the first label
				VolBlockPath="SMS:" + ((SMSVolumeInfo) SMSLabelsList.elementAt(0)).label;
			}

				//Check for VolumePath
				else if(VolBlockPath.length()> 35 || VolBlockPath.length() <=4 || !(VolBlockPath.substring(0,4).equalsIgnoreCase("SMS:")))
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT","Invalid VolBlockPath Specified",false, null);
				message=" CreateVolume_MT : Invalid VolBlockPath Specified ";
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(-6001,message);
			}

			if(VolEncrFlag == 'Y') {
				KeyGenerator kgen = KeyGenerator.getInstance(PasswordAlgorithm);
				int keySize = 128;
				kgen.init(keySize); // 128-bit key
				SecretKey key = kgen.generateKey();
				EncrKey = EncodeImage.encodeImageData(key.getEncoded()).toString();
			}

			//create the volume entry in the database
			oSQLStat     =new JPDBInteger();

			JPDBString HomeAdd= new JPDBString(); 
			JPDBShort  HomePort= new JPDBShort(); 
			JPDBShort   oSMSType = new JPDBShort();

			try
			{
				JtsIsrvr.NGOISCreateVolume(cabinetName, HomeSite, VolumeName, VolBlockSize, VolBlockPath, RepType, NewVolumeId,HomeAdd,HomePort, oSQLStat, oSMSType ,VolEncrFlag,PasswordAlgorithm, EncrKey);

				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CreateVolume_MT", oSQLStat.errorMsg,false, null);
					message=" CreateVolume_MT : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,message);
				}
			} catch (JtsException Excep)
			{
				int JtsCode1 = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", Excep.errorMsg,false, null, Excep);
				message=" CreateVolume_MT : "+Excep.errorMsg;
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode1, message);
			} 

			JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();

			JPDBString	oSiteName =new JPDBString(); 
			JPDBShort	oHomeSite =new JPDBShort(); 
			JPDBString	oVolumeName =new JPDBString(); 
			JPDBShort	oVolBlockSize =new JPDBShort(); 
			JPDBChar	oRepType =new JPDBChar(); 
			JPDBString	oVolBlockPath =new JPDBString();
			JPDBChar	oVolEncrFlag = new JPDBChar();
			JPDBString	oEncrKey = new JPDBString();
			JPDBString	oPasswordAlgorithm = new JPDBString();

			if(VolumeName == null || VolumeName.isEmpty())// no name given: read the assigned
			                           // name back from the database
			{
				try
				{
					JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, NewVolumeId.value, oHomeSite,	oSiteName, oVolumeName, oVolBlockSize,	oRepType,	oVolBlockPath, oSQLStat, oVolEncrFlag, oPasswordAlgorithm, oEncrKey);
					if(oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CreateVolume_MT", oSQLStat.errorMsg,false, null);
						message=" CreateVolume_MT : "+oSQLStat.errorMsg;
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw new JPISException(oSQLStat.value,message);
					}

						VolumeName=oVolumeName.value;

				} catch (JtsException Excep)
				{
					int JtsCode1 = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", Excep.errorMsg,false, null, Excep);
					message=" CreateVolume_MT : "+Excep.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode1, message);
				} 

			}

			
			oBlockRecInfo.m_sHomeSite = HomeSite;
			oBlockRecInfo.m_strDefVolumePath = VolBlockPath;
			oBlockRecInfo.m_strVolumeName = VolumeName;
			oBlockRecInfo.m_sVolBlockSize = VolBlockSize;
			oBlockRecInfo.m_cReplicateType = RepType;
			oBlockRecInfo.m_strVolBlockPath = VolBlockPath;
			String Version ="4.0";

			try
			{
				CPISIOInterface.ISCreateVolume_MT(oBlockRecInfo, NewVolumeId.value,  HomeAdd.value, HomePort.value, Version, cabinetName, oSMSType.value, JtsIsrvr);
			}catch(JPISException ISExcep)
			{
				CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError, "CreateVolume_MT/ISCreateVolume_MT", ISExcep.m_strMsg ,false, null, ISExcep);

				//Failure rollback

				try
				{
					JtsIsrvr.NGOISDeleteVolumeFromDB(cabinetName, NewVolumeId.value, oSQLStat);
					if(oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CreateVolume_MT", oSQLStat.errorMsg,false, null);
						message=" CreateVolume_MT : "+oSQLStat.errorMsg;
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw new JPISException(oSQLStat.value,message);
					}
				} catch (JtsException Excep)
				{
					int JtsCode1 = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", Excep.errorMsg,false, null, Excep);
					message=" CreateVolume_MT : "+Excep.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode1, message);
				} 

				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			}
			//finalise the volume
			try
			{
				JtsIsrvr.NGOISFinaliseVolume(cabinetName, NewVolumeId.value, oSQLStat);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CreateVolume_MT", oSQLStat.errorMsg,false, null);
					message=" CreateVolume_MT : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,message);
				}
			} catch (JtsException Excep)
			{
				int JtsCode1 = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode1, "CreateVolume_MT", Excep.errorMsg,false, null, Excep);
				message=" CreateVolume_MT : "+Excep.errorMsg;
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode1, message);
			} 
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			return ;
		}catch(Exception e)
		{
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "CreateVolume_MT/Exception", e.getMessage(),false, null, e);
			message="CreateVolume_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}catch (Error er)
		{
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000 , JtsCode, "CreateVolume_MT/Error", er.getMessage(),false, null, er);
			message="CreateVolume_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode , message);
		}
	}
}
