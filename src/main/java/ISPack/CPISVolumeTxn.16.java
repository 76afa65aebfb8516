package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import java.util.Vector;

public class CPISVolumeTxn implements JPISErrors, JPISConstants{
	// Compacts one volume block: validates the arguments, opens a transaction server
	// connection when none is given, fetches the compaction report, compacts the block
	// and commits the result on the transaction server.
	public static void  CompactVolumeBlock_MT 
							(
								JtsImgSrvr 	JtsIsrvr,
								String		JtsAddress,
								short		PortId,
								String		cabinetName,
								short 		VolumeId,
								int 		VolBlockId,
								short		SiteId,
								int			UserId,
								JPDBInteger LockBy, 
								JPDBShort 	ProcId 
							)
							throws JPISException 

	{
		boolean JtsCloseConFlag = false;
		String message						= null;
		String ISEncoding = CImageServer.ISEncoding;		
				
		try
		{
			if (JtsIsrvr==null && JtsAddress ==null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if (PortId < 0 || PortId > 65535)
			{				
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid PortId specified for Transaction Server.",
					false,
					null);
				message = "CompactVolumeBlock_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}

			if (cabinetName==null)
			{				
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid cabinet name specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);									
			}
			
			if (VolumeId <= 0) 
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid VolumeId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001,message);
			}
			
			if (SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid SiteId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid SiteId : "+SiteId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (VolBlockId < 0) 
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid VolBlockId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid VolBlockId : "+VolBlockId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (LockBy == null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Output Parameter For LockBy:NULL specified.",
					false,
					null);
				message = "Invalid Output Parameter For LockBy : "+LockBy+" specified."; 
				throw new JPISException(-6001,message);
			}
			if (ProcId == null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Output Parameter For ProcId:NULL specified.",
					false,
					null);
				message = "Invalid Output Parameter For ProcId: "+ProcId+" specified."; 
				throw new JPISException(-6001,message);
			}

			if (CImageServer.IsJNDI == true)
			{
				try
				{
					JtsIsrvr= new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(
							CImageServer.ISProviderURL, 
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch( JtsException JtsExcep)
				{											
					JtsIsrvr= null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(
						5,
						JtsCode,
						"CompactVolumeBlock_MT/NGOConnectToServer",
						JtsExcep.errorMsg,
						false,
						null,
						JtsExcep);
					message = JtsExcep.errorMsg ;
					throw new JPISException(JtsCode,message);
				}//catch
			}//end if
			else
			{
				if (JtsIsrvr == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						JtsCloseConFlag = true;
					}
					catch (JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode=JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"CompactVolumeBlock_MT/NGOConnectToServer",
							JtsExcep.errorMsg,
							false,
							null,
							JtsExcep);
						message = "CompactVolumeBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}//catch
				}//end if
			}//end else
			Vector vDocList = new Vector();
			JPDBString oVolBlockPath = new JPDBString(); 
			JPDBInteger oTotalDocs =  new JPDBInteger();
			JPDBInteger  oSQLStat =  new JPDBInteger();
			JPDBString oSiteAddress =new JPDBString();
			JPDBShort oPortId =new JPDBShort();
			JPDBString Version =new JPDBString();
			JPDBShort OldVolumeId =new JPDBShort();
			JPDBShort DiskId =new JPDBShort();
			JPDBShort DocHeader =new JPDBShort();
			JPDBShort VolBlockHeader =new JPDBShort();
			JPDBShort oSMSType = new JPDBShort();
			try
			{
				JtsIsrvr.NGOISGetCompactionReport(
					cabinetName,
					VolumeId,
					SiteId,
					VolBlockId,
					UserId,
					(short) 2,
					oVolBlockPath,
					oTotalDocs,
					oSiteAddress,
					oPortId,
					Version,
					OldVolumeId,
					DiskId,
					DocHeader,
					VolBlockHeader,
					oSQLStat,
					vDocList,LockBy, ProcId,oSMSType);

				if (oSQLStat.value != 0)
				{ 
					CPISGeneral.ErrorLog_MT(
						2,
						oSQLStat.value,
						"CompactVolumeBlock_MT/NGOISGetCompactionReport",
						oSQLStat.errorMsg,
						false,
						null);
					message = "CompactVolumeBlock_MT/NGOISGetCompactionReport: " + oSQLStat.errorMsg;
					if (JtsCloseConFlag==true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value, message);
				}//if 
			}
			catch(JtsException Excep)
			{
				int JtsCode=Excep.getErrorCode();
				message= "CompactVolumeBlock_MT/NGOISGetCompactionReport: " + Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(
					5,
					JtsCode,
					"CompactVolumeBlock_MT/NGOISGetCompactionReport",
					message,
					false,
					null,
					Excep);
				if (JtsCloseConFlag==true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode, message);
			}//catch
			if(oTotalDocs.value!=vDocList.size())
			{
				message="CompactVolumeBlock_MT/NGOISGetCompactionReport: "+"Invalid Vector returned by Transaction Server"; 
				CPISGeneral.ErrorLog_MT(
					5,
					-6002,
					"CompactVolumeBlock_MT/NGOISGetCompactionReport",
					message,
					false,
					null);
				if (JtsCloseConFlag==true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(-6002, message);
			}//if
			JPDBISDoc[] arrISDoc=new JPDBISDoc[oTotalDocs.value];
			vDocList.copyInto(arrISDoc);
			JPDBString ImgFileName = new JPDBString();
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSPath = new JPDBString();
			CSMSRqstr handleToSMS = null;
		
			if(oSMSType.value == 1) // Remote
			{
				try
				{
					handleToSMS = new CSMSRqstr();
					CPISIOInterface.ISConnectToRemoteSMS_MT(handleToSMS,oSiteAddress.value,oPortId.value,false,null);
				}
				catch (JPISException  Excep)
			    {
					int JtsCode=Excep.m_nError;
					message="CompactVolumeBlock_MT/ISConnectToRemoteSMS_MT: " + Excep.m_strMsg;
					CPISGeneral.ErrorLog_MT(
						5,
						JtsCode,
						"CompactVolumeBlock_MT/ISConnectToRemoteSMS_MT",
						message,
						false,
						null,
						Excep);
					if (JtsCloseConFlag==true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(JtsCode, message);
				}//catch
			}
			try 
			{
				CPISIOInterface.ISCompactVolumeBlock_MT(
				VolumeId,
				SiteId,
				VolBlockId,
				oVolBlockPath.value,
				arrISDoc,
				handleToSMS,
				ImgFileName,
				SMSLabel,
				SMSPath,
				DocHeader.value,
				VolBlockHeader.value,
				OldVolumeId.value,
				DiskId.value,
				Version.value,
				cabinetName,
				oSMSType.value,
				JtsIsrvr
				);
			}
			catch (JPISException ISExcep) 
			{
				if(oSMSType.value == 1)
				{
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
				}
				if (JtsCloseConFlag==true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw ISExcep;	
			}//catch
			oSQLStat = new JPDBInteger();
			try
			{
				JtsIsrvr.NGOISCompactVolumeBlock(
					cabinetName,
					VolumeId,
					SiteId,
					VolBlockId,
					UserId,
					(short) 2,
					oSQLStat,
					LockBy, ProcId);

				if (oSQLStat.value != 0)
				{
					
					if (JtsCloseConFlag==true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.ErrorLog_MT(
						2,
						oSQLStat.value,
						"CompactVolumeBlock_MT/NGOISCompactVolumeBlock",
						oSQLStat.errorMsg,
						false,
						null);
					message = "CompactVolumeBlock_MT/NGOISCompactVolumeBlock: " + oSQLStat.errorMsg;
					// The compaction was not committed: delete the files labelled 'T'
					// from the remote SMS.
					if(oSMSType.value == 1) // remote
					{
						try
						{
							CPISIOInterface.ISDeleteImgFile_MT
								(
								SMSLabel.value,
								SMSPath.value,
								ImgFileName.value,
								'T',
								handleToSMS
								);
						}
						catch (JPISException ISExcep) 
						{
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
							throw ISExcep;	
						}
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
					}
		
					throw new JPISException(oSQLStat.value, message);
				}//if 
			}//try
			catch(JtsException Excep)
			{
				int JtsCode=Excep.getErrorCode();
				message="CompactVolumeBlock_MT/NGOISCompactVolumeBlock : " + Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(
					5,
					JtsCode,
					"CompactVolumeBlock_MT/NGOISCompactVolumeBlock ",
					message,
					false,
					null,
					Excep);
				if (JtsCloseConFlag==true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				if(oSMSType.value == 1) // remote
				{
					try
					{
						CPISIOInterface.ISDeleteImgFile_MT
							(
							SMSLabel.value,
							SMSPath.value,
							ImgFileName.value,
							'T',
							handleToSMS
							);
					}
					catch (JPISException ISExcep) 
					{
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
						throw ISExcep;	
					}
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);
				}
				throw new JPISException(JtsCode, message);
			}//catch
			// The compaction was committed: delete the files labelled 'O'
			// from the remote SMS.
			if(oSMSType.value == 1) // remote
			{
				try
				{
					CPISIOInterface.ISDeleteImgFile_MT
						(
						SMSLabel.value,
						SMSPath.value,
						ImgFileName.value,
						'O',
						handleToSMS
						);
				}
				catch (JPISException ISExcep) 
				{
					if (JtsCloseConFlag==true)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
					throw ISExcep;	
				}
			}
			if (JtsCloseConFlag==true)
			{
				JtsIsrvr.NGOCloseConnection();
			}	
			if(oSMSType.value == 1) // remote
			{
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}
			return;
				
		} //try
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"CompactVolumeBlock_MT/Exception",
				e.getMessage(),
				false,
				null,
				e);
			message = "CompactVolumeBlock_MT/Exception : "+e.getMessage();
			if (JtsCloseConFlag==true)
			{
					JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}//catch--Exception
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"CompactVolumeBlock_MT/Error",
			    er.getMessage(),
				false,
				null,
				er);
			message = "CompactVolumeBlock_MT/Error : "+er.getMessage();
			if (JtsCloseConFlag==true)
			{
					JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}//catch--Error
	}
	// Opens or wraps a transaction server connection and delegates the compaction
	// to the overload that takes a JtsImgSrvr.
	public static void  CompactVolumeBlock_MT 
							(
								short		PortId,
								String		JtsAddress,
								JtsConnection    JtsCon,
								String		cabinetName,
								short 		VolumeId,
								int 		VolBlockId,
								short		SiteId,
								int		    UserId,
								JPDBInteger LockBy, 
								JPDBShort    ProcId   
							)
							throws JPISException 

	{
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message	= null;
		String ISEncoding = CImageServer.ISEncoding;
		
		try
		{
			if (JtsCon==null && JtsAddress ==null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if (PortId < 0 || PortId > 65535)
			{				
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid PortId specified for Transaction Server.",
					false,
					null);
				message = "CompactVolumeBlock_MT: Invalid PortId : "+PortId+" specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}

			if (cabinetName==null)
			{				
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid cabinet name specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);									
			}
			
			if (VolumeId <= 0) 
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid VolumeId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid VolumeId : "+VolumeId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid SiteId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid SiteId : "+SiteId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (VolBlockId < 0) 
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid VolBlockId specified.",
					false,
					null);
				message = "CompactVolumeBlock_MT : "+"Invalid VolBlockId : "+VolBlockId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (LockBy == null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Output Parameter For LockBy:NULL specified.",
					false,
					null);
				message = "Invalid Output Parameter For LockBy : "+LockBy+" specified."; 
				throw new JPISException(-6001,message);
			}
			if (ProcId == null)
			{
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"CompactVolumeBlock_MT",
					"Invalid Output Parameter For ProcId:NULL specified.",
					false,
					null);
				message = "Invalid Output Parameter For ProcId: "+ProcId+" specified."; 
				throw new JPISException(-6001,message);
			}
				
			if (CImageServer.IsJNDI == true)
			{
				try
				{
					JtsIsrvr= new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(
							CImageServer.ISProviderURL, 
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch( JtsException JtsExcep)
				{											
					JtsIsrvr= null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(
						5,
						JtsCode,
						"CompactVolumeBlock_MT/NGOConnectToServer",
						JtsExcep.errorMsg,
						false,
						null,
						JtsExcep);
					message = "CompactVolumeBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}//catch
			}//end if
			else
			{
				if (JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						JtsCloseConFlag = true;
					}
					catch (JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode=JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"CompactVolumeBlock_MT/NGOConnectToServer",
							JtsExcep.errorMsg,
							false,
							null,
							JtsExcep);
						message = "CompactVolumeBlock_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}//catch
				}//end if
				else
				{
					JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
				}//end else
			}//end else
			
			try
			{
				CompactVolumeBlock_MT 
							(
								JtsIsrvr,
								null,
								(short)0,
								cabinetName,
								VolumeId,
								VolBlockId,
								SiteId,
								UserId,
								LockBy,
								ProcId  
							);
			}
			catch (JPISException e) 
			{
				if (JtsCloseConFlag==true)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw e;
			}			
			if (JtsCloseConFlag==true)
			{
				JtsIsrvr.NGOCloseConnection();
			}	
			return;
				
		} //try
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"CompactVolumeBlock_MT/Exception",
				e.getMessage(),
				false,
				null,
				e);
			message = "CompactVolumeBlock_MT/Exception : "+e.getMessage();
			if (JtsCloseConFlag==true)
			{
					JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}//catch--Exception
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"CompactVolumeBlock_MT/Error",
			    er.getMessage(),
				false,
				null,
				er);
			message = "CompactVolumeBlock_MT/Error : "+er.getMessage();
			if (JtsCloseConFlag==true)
			{
					JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}//catch--Error
	}
}
