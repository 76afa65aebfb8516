package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;

/**
 * Static transaction routines that change a volume on the image server: one
 * renames a volume and the other changes its block size. Each routes the
 * request through the server connection and, where needed, the remote SMS,
 * and rolls back the server change if the I/O step fails.
 */
public class CPISVolumeTxn implements JPISErrors,JPISConstants{

/**
 * Routine to rename volume. Arguments passed to this routine are the
 * connection, cabinet name, volume Id and new volume name. It first calls the
 * SQL routine to change the VolumeName in the database. Then it calls the
 * Client I/O implementation to change it at the Storage site. If any error
 * occurs during the I/O operation, it calls the SQL routine again to change
 * the Volume name back to the old value.
 * @param JtsCon Transaction server connection
 * @param JtsAddress Transaction server address
 * @param PortId Transaction server port
 * @param cabinetName Name of the cabinet
 * @param VolumeId Volume number
 * @param NewVolumeName New volume Name
*/
	public static void RenameVolume_MT (JtsConnection JtsCon,
	  String JtsAddress, short PortId, String cabinetName, short VolumeId,
	  String NewVolumeName) throws JPISException {
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
		
		String ISEncoding = CImageServer.ISEncoding;
	try {

		// check for components
		if (JtsCon == null && JtsAddress == null){
	  message = "RenameVolume_MT : Invalid Socket Handle or"
	  		+" Connection parameters to connect to Transaction Server.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"RenameVolume_MT", "Invalid Socket Handle or"
				+ " Connection parameters to connect to Transaction Server.",
				false, null);
			throw new JPISException(-6001, message);
		}

		if (PortId < 0 || PortId > 65535){
			message = "RenameVolume_MT: Invalid PortId : "+PortId
	  + " specified for Transaction Server.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"RenameVolume_MT", "Invalid PortId specified for"
				 + " Transaction Server.", false, null);

			throw new JPISException(-6001, message);
		}

		if (cabinetName == null) {
			message = "RenameVolume_MT : Invalid Cabinet Name : "
			 + cabinetName + " specified.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"RenameVolume_MT", "Invalid cabinet name specified.",
						     false, null);

			throw new JPISException(-6001, message);
		}

		if (VolumeId <= 0) {

			message = "RenameVolume_MT : Invalid VolumeId : "+VolumeId
	  + " specified.";
			CPISGeneral.ErrorLog_MT(3, -6001,
				"RenameVolume_MT", "Invalid VolumeId specified.",
				false, null);

			throw new JPISException(-6001, message);
		}

		if (NewVolumeName == null
		 || NewVolumeName.length() > 34) {

			message = "RenameVolume_MT: Invalid VolumeName : "+NewVolumeName
	  + " specified.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"RenameVolume_MT", "Invalid VolumeName specified.",
				false, null);

			throw new JPISException(-6001, message);
		}
		if(CImageServer.IsJNDI){
			// Connect to server
			try {
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
				JtsCloseConFlag = true;
			 } catch(JtsException JtsExcep) {
				// Connection failed.
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();

				CPISGeneral.ErrorLog_MT(5, JtsCode,
					"RenameVolume_MT/NGOConnectToServer",
					JtsExcep.errorMsg, false, null, JtsExcep);

				message = "RenameVolume_MT/NGOConnectToServer : "
					+ JtsExcep.errorMsg;

				throw new JPISException(JtsCode, message);
			}

		}

		else if (JtsCon == null) {
			// Connect to server
			try {
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
				JtsCloseConFlag = true;
			 } catch(JtsException JtsExcep) {
				// Connection failed.
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode,
								"RenameVolume_MT/NGOConnectToServer",
								JtsExcep.errorMsg, false, null, JtsExcep);
				message = "RenameVolume_MT/NGOConnectToServer : "
					+ JtsExcep.errorMsg;

					throw new JPISException(JtsCode, message);
				}
			} else JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);

			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBShort HomeSite = new JPDBShort();
			JPDBString VolumeName = new JPDBString();
			JPDBString HomeSiteAdd = new JPDBString();
			JPDBShort HomePort = new JPDBShort();
			JPDBInteger CurrVolBlock = new JPDBInteger();
			JPDBString CurrVolBlockPath = new JPDBString();
			JPDBShort oSMSType = new JPDBShort();

			// Update SQL data
			try {

				JtsIsrvr.NGOISRenameVolume(cabinetName,
						VolumeId, NewVolumeName, CurrVolBlock,CurrVolBlockPath,
						VolumeName, HomeSite,HomeSiteAdd,HomePort,oSQLStat,oSMSType);			

				// check for SQL errors
				if (oSQLStat.value != 0) {
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
					"RenameVolume_MT/NGOISRenameVolume",
					oSQLStat.errorMsg, false, null);
					message = "RenameVolume_MT/NGOISRenameVolume: " 
						+ oSQLStat.errorMsg;
					if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
		
					throw new JPISException(oSQLStat.value, message);
				}
		
			} catch(JtsException Excep) {	
	  			int JtsCode = Excep.getErrorCode();
	  			message = "RenameVolume_MT/NGOISRenameVolume : "+Excep.errorMsg;
	  			CPISGeneral.ErrorLog_MT(5, JtsCode, 
			          "RenameVolume_MT/NGOISRenameVolume", message, false, null,Excep);

	  			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
	  			throw new JPISException(JtsCode, message);				
			}				
		
			// Try to connect to Remote SMS
			CSMSRqstr handleToSMS = null;	
			String Version = "4.0";
		
			if(oSMSType.value == 1){
				try {
					handleToSMS = new CSMSRqstr();			  
					CPISIOInterface.ISConnectToRemoteSMS_MT(
						handleToSMS, HomeSiteAdd.value, HomePort.value, false, null);
				} catch(JPISException e){
					if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
					throw e; 
				}//catch
			}//if

			// Update Media data
			try {
				CPISIOInterface.ISRenameVolume_MT(VolumeId, CurrVolBlock.value,
				  HomeSite.value,CurrVolBlockPath.value,HomeSiteAdd.value,
					HomePort.value,NewVolumeName, handleToSMS, 
					Version, cabinetName, oSMSType.value, JtsIsrvr);
				}
				catch(JPISException ISExcep) {

		  			try {
					JtsIsrvr.NGOISRenameVolume(cabinetName,
						VolumeId, VolumeName.value, CurrVolBlock, CurrVolBlockPath,
						VolumeName, HomeSite,HomeSiteAdd,HomePort,oSQLStat);

					if (oSQLStat.value != 0) {
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
							"RenameVolume_MT-> SQLRenameVolume failed after IO"+
							"->Again change the VolumeName/NGOISRenameVolume",
							oSQLStat.errorMsg, false, null);
						message = "RenameVolume_MT-> SQLRenameVolume failed"+
						  " after IO->Again change the VolumeName"+
						  "/NGOISRenameVolume : " + oSQLStat.errorMsg;
						if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
						if (handleToSMS != null)
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
								handleToSMS, false, null); 
						throw new JPISException(oSQLStat.value, message);
					}//if
					
					}catch(JtsException Excep) {	
		  				int JtsCode = Excep.getErrorCode();
		  				message = "RenameVolume_MT/NGOISRenameVolume : "
		  				  +Excep.errorMsg;

		  				CPISGeneral.ErrorLog_MT(5, JtsCode, 
				          "RenameVolume_MT-> SQLRenameVolume status after IO"+
				          "->Again change the VolumeName to the old one"+
				          "/NGOISRenameVolume ", message, false, null, Excep);

			  			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
						if (handleToSMS != null)
							CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
								handleToSMS, false, null); 

						throw new JPISException(JtsCode, message);				

		  			}//catch 
			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			if (handleToSMS != null) 
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
					handleToSMS, false ,null); 
			throw ISExcep;		
			}//catch ISExcep	

	if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
	if (handleToSMS != null) CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
		handleToSMS, false, null); 
	return;

	} catch(Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
			"RenameVolume_MT/Exception", 
			e.getMessage(), false, null, e);
		message = "RenameVolume_MT/Exception : " + e.getMessage();
		if( JtsCloseConFlag ) JtsIsrvr.NGOCloseConnection();
		throw new JPISException(JtsCode, message);
	} catch(Error  er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
			"RenameVolume_MT/Error", 
			er.getMessage(), false, null, er);
		message = "RenameVolume_MT/Error : " + er.getMessage();
		if( JtsCloseConFlag )JtsIsrvr.NGOCloseConnection();
		throw new JPISException(JtsCode, message);
	}
}

	/**
	 * Change the Volume Block Size. Arguments passed to this routine are the
	 * connection, cabinetName, VolumeId and new block size. It first updates
	 * the block size in the database, then at the Storage site; if the I/O
	 * step fails, the old block size is written back to the database.
	 * @param JtsCon Transaction server connection
	 * @param JtsAddress Transaction server address
	 * @param PortId Transaction server port
	 * @param cabinetName Name of the cabinet
	 * @param VolumeId Volume number
	 * @param NewVolBlockSize New Block Size of the volume
	 */
	public static void ChangeVolBlockSize_MT 
	  (JtsConnection JtsCon, String JtsAddress, short PortId, 
	  String cabinetName, short VolumeId, short NewVolBlockSize) 
	  throws JPISException {
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
		String ISEncoding = CImageServer.ISEncoding;	
		CSMSRqstr handleToSMS = null;

	try {

		// check for components
		if (JtsCon == null && JtsAddress == null){
			message = "ChangeVolBlockSize_MT : Invalid Socket Handle or"
			 + " Connection parameters to connect to Transaction Server.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"ChangeVolBlockSize_MT", "Invalid Socket Handle or"
				+ " Connection parameters to connect to Transaction Server.",
				false, null);

			throw new JPISException(-6001, message);
		}

		if (PortId < 0  || PortId > 65535){

			message = "ChangeVolBlockSize_MT: Invalid PortId : "+PortId
			  + " specified for Transaction Server.";

			CPISGeneral.ErrorLog_MT(3, -6001,
				"ChangeVolBlockSize_MT", "Invalid PortId specified for"
				 + " Transaction Server.", false, null);

			throw new JPISException(-6001, message);
		}

		if (cabinetName == null) {
			message = "ChangeVolBlockSize_MT : Invalid Cabinet Name : "
			  + cabinetName + " specified.";
			CPISGeneral.ErrorLog_MT(3, -6001,
				"ChangeVolBlockSize_MT", "Invalid cabinet name specified.",
				false, null);

			throw new JPISException(-6001, message);
		}

		if (VolumeId <= 0) {
			message = "ChangeVolBlockSize_MT : Invalid VolumeId : "+VolumeId
	  + " specified.";
			CPISGeneral.ErrorLog_MT(3, -6001,
				"ChangeVolBlockSize_MT", "Invalid VolumeId specified.", 
				false, null);
			throw new JPISException(-6001, message);
		}

		if (NewVolBlockSize <= 0 || NewVolBlockSize >= 2048){
			message = "ChangeVolBlockSize_MT : Invalid Volume Block Size : "
			  + NewVolBlockSize + " specified.";
			CPISGeneral.ErrorLog_MT(3, -6001,
				"ChangeVolBlockSize_MT", "Volume Block Size is beyond"
				+" the limits. It should be greater than 0 and less than"
				+ " : "+NewVolBlockSize+" specified.", false, null);
			throw new JPISException(-6001, message);		
		}

		if(CImageServer.IsJNDI){
			// Connect to server
			try {
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
				JtsCloseConFlag = true;
			 } catch(JtsException JtsExcep) {
				// Connection failed.
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();

				CPISGeneral.ErrorLog_MT(5, JtsCode,
					"ChangeVolBlockSize_MT/NGOConnectToServer",
					JtsExcep.errorMsg, false, null, JtsExcep);

				message = "ChangeVolBlockSize_MT/NGOConnectToServer : "
					+ JtsExcep.errorMsg;

				throw new JPISException(JtsCode, message);
			}

		}

		else if (JtsCon == null) {
			// Connect to server
			try {
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
				JtsCloseConFlag = true;
			 } catch(JtsException JtsExcep) {
				// Connection failed.
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode,
								"ChangeVolBlockSize_MT/NGOConnectToServer",
								JtsExcep.errorMsg, false, null, JtsExcep);
				message = "ChangeVolBlockSize_MT/NGOConnectToServer : "
					+ JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);

			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBShort HomeSite = new JPDBShort();
			JPDBShort VolBlockSize = new JPDBShort();
			JPDBString HomeSiteAdd = new JPDBString();
			JPDBShort HomePort = new JPDBShort();
			JPDBString CurrVolBlockPath = new JPDBString();
			JPDBInteger CurrVolBlock = new JPDBInteger();
			JPDBShort oSMSType = new JPDBShort();
	
			// update the VolBlock in the SQL server
			try {

				JtsIsrvr.NGOISChangeVolBlockSize(cabinetName,
						VolumeId,NewVolBlockSize,
						1,CurrVolBlock,CurrVolBlockPath,VolBlockSize,HomeSite,
						HomeSiteAdd,HomePort,oSQLStat,oSMSType);			
		
				// check for SQL errors
				if (oSQLStat.value != 0) {
	  				CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
	  				"ChangeVolBlockSize_MT/NGOISChangeVolBlockSize",
	  				oSQLStat.errorMsg, false, null);
	  				message = "ChangeVolBlockSize_MT/NGOISChangeVolBlockSize: " 
		  				  + oSQLStat.errorMsg;

	  				if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
	  				throw new JPISException(oSQLStat.value, message);
						}

				} catch(JtsException Excep) {	
	  			int JtsCode = Excep.getErrorCode();
	  			message = "ChangeVolBlockSize_MT/NGOISChangeVolBlockSize: "
	  			+Excep.errorMsg;

	  			CPISGeneral.ErrorLog_MT(5, JtsCode, 
					"ChangeVolBlockSize_MT/NGOISChangeVolBlockSize", 
					message, false, null, Excep);

	  			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
	  			throw new JPISException(JtsCode, message);				
				}			
		
			// Try to connect to Remote SMS
			String Version = "4.0";
			if(oSMSType.value == 1){
				try {
					handleToSMS = new CSMSRqstr();			  
					CPISIOInterface.ISConnectToRemoteSMS_MT(handleToSMS,
						HomeSiteAdd.value, HomePort.value, false, null);
				} catch(JPISException e){
					if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
		
					throw e; 
				}
			}

			// Update Volume in Media
			try {
				CPISIOInterface.ISChangeVolBlockSize_MT(VolumeId, 
					CurrVolBlock.value, HomeSite.value,CurrVolBlockPath.value, 
					HomeSiteAdd.value,HomePort.value,NewVolBlockSize, 
				  	handleToSMS, Version, cabinetName, oSMSType.value, JtsIsrvr);
			}
			catch(JPISException ISExcep) {
  			try {
				JtsIsrvr.NGOISChangeVolBlockSize(cabinetName,
						VolumeId,VolBlockSize.value,
						0,CurrVolBlock,CurrVolBlockPath,VolBlockSize,HomeSite,
						HomeSiteAdd,HomePort,oSQLStat);

				if (oSQLStat.value != 0) {
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
						"ChangeVolBlockSize_MT->"+
						" SQLChangeVolBlockSize failed after IO->"+
						"Again change the VolBlock"+
								"Size/NGOISChangeVolBlockSize",
						oSQLStat.errorMsg, false, null);
					message = "ChangeVolBlockSize_MT->"+
						" SQLChangeVolBlockSize failed after IO->"+
						"Again change the VolBlock"+
								"Size/NGOISChangeVolBlockSize: " 
								+ oSQLStat.errorMsg;
					if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
					if (handleToSMS != null)
						CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
							handleToSMS, false, null); 
					throw new JPISException(oSQLStat.value, message);
				}//if
			}//try
			catch(JtsException Excep) {	
		  		int JtsCode = Excep.getErrorCode();
		  		message = "ChangeVolBlockSize_MT/NGOISChangeVolBlockSize : "
		  			+Excep.errorMsg;
		  		CPISGeneral.ErrorLog_MT(5, JtsCode, 
					"ChangeVolBlockSize_MT-> SQLChangeVolBlockSize "
				+"status after IO->Again change the VolumeName to"
				+" the old one/NGOISChangeVolBlockSize ", message, 
         			false, null, Excep);

		  		if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
				if (handleToSMS != null)
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
						handleToSMS, false, null); 
		  		throw new JPISException(JtsCode, message);				
			}
			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			if (handleToSMS != null)
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
					handleToSMS, false, null); 
			throw ISExcep;
	}//catch
		if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
		if (handleToSMS != null)
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(
				handleToSMS, false, null); 
		return;

	} catch(Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
			"ChangeVolBlockSize_MT/Exception", 
			e.getMessage(), false, null,e);
		message = "ChangeVolBlockSize_MT/Exception : " + e.getMessage();
		if( JtsCloseConFlag )JtsIsrvr.NGOCloseConnection();
		throw new JPISException(JtsCode, message);
	} catch(Error  er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
			"ChangeVolBlockSize_MT/Error", 
			er.getMessage(), false, null, er);
		message = "ChangeVolBlockSize_MT/Error : " + er.getMessage();
		if( JtsCloseConFlag )JtsIsrvr.NGOCloseConnection();
		throw new JPISException(JtsCode, message);
	}
}



}
