package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.excp.JtsException;
import java.util.Vector;

/*
 * Static report methods that validate their arguments, open a connection to the
 * transaction server when needed, call the server for replication status, volume id
 * lookup and data reports, and close any connection they opened.
 */
public class CPISReportTxn implements JPISErrors,JPISConstants {

    	/********************************************************************
	   	Method to Get the replication Status Information of a volume in a cabinet.
	   	Parameter	Type			Description

	   	1.	cabinetName		String		Name of the cabinet.
	   	2.	volId			short		Id of the volume for which we retrieve the replication status.
	   	3.	volumeHomeSite	JPDBShort	Home Site where this volume is located (output).
	   	4.	docsOnHomeSite	JPDBInteger	Total number of documents on home Site for that volume (output).
	   	5.	TotalSites		JPDBInteger	Total number of sites on which the volume is replicated (output).
	   	6.	vRepStatus		Vector		List of replicated volume status' (output).

	   	********************************************************************/
	   	public static void GetVolumeReplicationStatus_MT(JtsConnection JtsCon, String JtsAddress,
			short PortId,String	cabinetName, short volId, JPDBShort volumeHomeSite, JPDBInteger docsOnHomeSite,
			JPDBInteger TotalSites, Vector vRepStatus ) throws JPISException {
	   		
	   		JPDBInteger SQLStat = new JPDBInteger() ;
	   		JtsImgSrvr JtsIsrvr = null;
			boolean JtsCloseConFlag = false ;
			String message = null;
			String ISEncoding = CImageServer.ISEncoding;

			try {
				if ((JtsCon == null) && (JtsAddress == null)) {

					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeReplicationStatus_MT", 
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
						false, null);

					//Throw an Exception back to the user.
					message = "GetVolumeReplicationStatus_MT : Invalid Socket Handle or Connection parameters" +
						" to connect to Transaction Server.";
					throw new JPISException(-6001, message); 
				}
				//Validate PortId Value
				if ((PortId < 0) || (PortId > 65535 )) {

					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeReplicationStatus_MT", 
						"Invalid PortId specified for Transaction Server.", false, null);

					//Throw an Exception back to the user.
					message = "GetVolumeReplicationStatus_MT : Invalid PortId : " + PortId + 
						" specified for Transaction Server.";
					throw new JPISException(-6001, message); 
				}

				//Validate cabinetName value
				if (cabinetName == null) {

					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeReplicationStatus_MT", 
						"Invalid cabinetName specified", false, null);
 	
					//Throw an Exception back to the user.
					message = "GetVolumeReplicationStatus_MT : Invalid Cabinet Name (null) specified.";
					throw new JPISException(-6001, message); 
				}
				//Validate volId value
				if (volId <= 0) { 

                	//Log the message to the error log file.
                	CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeReplicationStatus_MT", 
                                "Invalid VolumeId specified", false, null);

                	//Throw an Exception back to the user.
                	message = "GetVolumeReplicationStatus_MT : Invalid VolumeId : " + volId + " specified.";
                	throw new JPISException(-6001, message);
				}

				//Validate volHomeSite values
				if (volumeHomeSite == null) {

					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeReplicationStatus_MT", 
						"Invalid Output Parameter For VolHomeSite:NULL specified.", false, null);
							
					//Throw an Exception back to the user.
					message = "GetVolumeReplicationStatus_MT : Invalid VolHomeSite : " + 
						volumeHomeSite + " specified.";
					throw new JPISException(-6001, message);
				}

				//Validate docsOnHomeSite values
				if (docsOnHomeSite == null) {

					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeReplicationStatus_MT", 
						"Invalid Output Parameter For NoOfDocsOnHomeSite:NULL specified.", false, null);
			
					//Throw an Exception back to the user.
					message = "GetVolumeReplicationStatus_MT : Invalid NoOfDocsOnHomeSite : " + 
						docsOnHomeSite + " specified.";
					throw new JPISException(-6001, message);
				}

				//Validate TotalSites values
				if (TotalSites == null) {

					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeReplicationStatus_MT", 
						"Invalid Output Parameter For NoOfRepSites:NULL specified.", false, null);
				
					//Throw an Exception back to the user.
					message = "GetVolumeReplicationStatus_MT : Invalid NoOfRepSites : " + 
						TotalSites + " specified.";
					throw new JPISException(-6001, message);
				}

				//Validate vRepStatus values
				if (vRepStatus == null) {

					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeReplicationStatus_MT", 
						"Invalid Output Parameter For vReplicaStatList:NULL specified.", false, null);
						
					//Throw an Exception back to the user.
					message = "GetVolumeReplicationStatus_MT : Invalid vReplicaStatList : " + vRepStatus + " specified.";
					throw new JPISException(-6001, message);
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
						catch(JtsException JtsExcep)
						{
							JtsIsrvr = null;

							int JtsCode = JtsExcep.getErrorCode();

							//Log the message to the error log file.
							CPISGeneral.ErrorLog_MT(5,JtsCode,
								"GetVolumeReplicationStatus_MT/NGOConnectToServer",
							     	JtsExcep.errorMsg,false,null,JtsExcep);

							//Throw the Error back to the user.
							message = "GetVolumeReplicationStatus_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
							throw new JPISException(JtsCode, message);
						}
					}
					else	{
						//If connection is not open then open the same and set the closeFag
						if (JtsCon == null) {
							try {
								JtsIsrvr = new JtsImgSrvr(ISEncoding);
								JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
								JtsCloseConFlag = true ;
							}
							catch(JtsException JtsExcep) {
								JtsIsrvr = null;

								int JtsCode = JtsExcep.getErrorCode();

								//Log the message to the error log file.
								CPISGeneral.ErrorLog_MT(5, JtsCode, 
									"GetVolumeReplicationStatus_MT/NGOConnectToServer",
									JtsExcep.errorMsg, false, null, JtsExcep);

								//Throw the Error back to the user.
								message = "GetVolumeReplicationStatus_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
								throw new JPISException(JtsCode, message);
							}
						} 
						else {
							JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
						}
					}

					try {
						JtsIsrvr.NGOISGetVolumeReplicationStatus(cabinetName, volId, 
								       volumeHomeSite, docsOnHomeSite , TotalSites, SQLStat, vRepStatus );
			  				        
						if (SQLStat.value != 0) {

							//Log the message to the error log file.
							CPISGeneral.ErrorLog_MT(2, SQLStat.value, 
								"GetVolumeReplicationStatus_MT",
								SQLStat.errorMsg, false, null);

							//Throw the Error back to the user
	        	               	message = "GetVolumeReplicationStatus_MT/NGOISGetVolumeReplicationStatus : " + SQLStat.errorMsg;

							if (JtsCloseConFlag == true) {
								JtsIsrvr.NGOCloseConnection();
							}
							throw new JPISException(SQLStat.value, message);
						}

					}
					catch(JtsException Excep) {
						int JtsCode = Excep.getErrorCode();

						//Log the message to the error log file.
						CPISGeneral.ErrorLog_MT(5, JtsCode, 
							"GetVolumeReplicationStatus_MT",  Excep.errorMsg, false, null, Excep);

						//Throw the Error back to the user.
						message = "GetVolumeReplicationStatus_MT/NGOISGetVolumeReplicationStatus : " + Excep.errorMsg;

						if (JtsCloseConFlag ==	true) {
							JtsIsrvr.NGOCloseConnection();
						}
						throw new JPISException(JtsCode, message);
					}

				//Validate the Output Parameter
				if( TotalSites.value != vRepStatus.size() ) {

					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(5, -6002, "GetVolumeReplicationStatus",
						"Invalid Vector returned by Transaction Server",
						false, null);

					//Throw the Error back to the user
					message = "GetVolumeReplicationStatus_MT : Invalid Vector returned by Transaction Server";

					if (JtsCloseConFlag == true) {
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(-6002, message);
				}

				if( JtsCloseConFlag == true ) {
					JtsIsrvr.NGOCloseConnection();
				}
			}

			// Catch Unknow Exception Generated due to some System Failure.
			catch( Exception e ) {
				final int JtsCode = - 1000;
				CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
					"GetVolumeReplicationStatus/Exception",  e.getMessage(), false, null,e );

				message = "GetVolumeReplicationStatus/Exception : " + e.getMessage();

				if (JtsCloseConFlag ==  true) {
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode, message);
			}
			catch( Error er ) {
				final int JtsCode = - 1000;
				CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
					"GetVolumeReplicationStatus/Error",  er.getMessage(), false, null, er );

				message = "GetVolumeReplicationStatus/Error : " + er.getMessage();

				if (JtsCloseConFlag ==  true) {
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode, message);
			}

		}

    	/********************************************************************
	   	Method to get the Volume Id from Volume Name

	   	Parameter	Type		Description

	   	1.	cabinetName	String		Name of the Cabinet.
	   	2.	volumeName	String		Name of the Volume.
	   	3.	volId		JPDBShort	Id of the specified volumeName (output).

		********************************************************************/
		public static void GetVolumeIdFromName_MT(JtsConnection JtsCon, String JtsAddress,
			short PortId, String cabinetName, String volumeName, JPDBShort volId ) throws JPISException
		{
			JPDBInteger oSQLStat = new JPDBInteger();
			JtsImgSrvr JtsIsrvr = null;
			boolean JtsCloseConFlag = false ;
			String message = null;
			String ISEncoding = CImageServer.ISEncoding;

			try {

				if((JtsCon == null) && (JtsAddress == null))
				{
					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeIdFromName_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
						false, null);

					//Throw an Exception back to the user.
					message = "GetVolumeIdFromName_MT : Invalid Socket Handle or Connection parameters" +
						" to connect to Transaction Server.";
					throw new JPISException(-6001, message);
				}

				//Validate PortId Value
 				if((PortId < 0) || (PortId > 65535))
				{
					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeIdFromName_MT",
						"Invalid PortId specified for Transaction Server.",
						false, null);

					//Throw an Exception back to the user.
					message = "GetVolumeIdFromName_MT : Invalid PortId : " + PortId
						+ " specified for Transaction Server.";
					throw new JPISException(-6001, message);
				}

				//Validate cabinetName value
				if(cabinetName == null)
				{
					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeIdFromName_MT",
						"Invalid cabinetName specified",
						false, null);

					//Throw an Exception back to the user.
					message = "GetVolumeIdFromName_MT : Invalid cabinetName (null) specified.";
					throw new JPISException(-6001, message);
				}

				//Validate volumeName Value
				if((volumeName == null) || (volumeName.length() > 35))
				{
					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeIdFromName_MT",
						"Invalid VolumeName specified",
						false, null);

					//Throw an Exception back to the user.
					message = "GetVolumeIdFromName_MT : Invalid VolumeName :" + volumeName + " specified.";
					throw new JPISException(-6001, message);
				}

				//Validate volId values.
				if(volId == null)
				{
					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumeIdFromName_MT",
						"Invalid Output Parameter For VolumeId:NULL specified.",
						false, null);
				
					//Throw an Exception back to the user.
					message = "GetVolumeIdFromName_MT: Invalid VolumeId : " + volId + " specified.";
					throw new JPISException(-6001, message);
				}
			
				if(CImageServer.IsJNDI == true)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(
							CImageServer.ISProviderURL,
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr = null;

						int JtsCode = JtsExcep.getErrorCode();

						//Log the message to the error log file.
						CPISGeneral.ErrorLog_MT(5,JtsCode,
							"GetVolumeIdFromName_MT/NGOConnectToServer",
							JtsExcep.errorMsg,false,null,JtsExcep);
						
						//Throw the Error back to the user.
	                        		message = "GetVolumeIdFromName_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
				}
				else
				{
					//If connection is not open then open the same
					//and set the flag accordingly

					if(JtsCon == null)
					{
						try
						{
							JtsIsrvr = new JtsImgSrvr(ISEncoding);
							JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
							JtsCloseConFlag = true;
						}
						catch(JtsException JtsExcep)
						{
							JtsIsrvr = null;

							int JtsCode = JtsExcep.getErrorCode();

							//Log the message to the error log file.
							CPISGeneral.ErrorLog_MT(5,JtsCode,
								"GetVolumeIdFromName_MT/NGOConnectToServer",
								JtsExcep.errorMsg,false, null,JtsExcep);
							
							//Throw the Error back to the user
							message = "GetVolumeIdFromName_MT/NGOConnectToServer : "
								+ JtsExcep.errorMsg;
							throw new JPISException(JtsCode, message);
						}
					}
					else
					{
						JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
					}
				}

				try
				{
					JtsIsrvr.NGOISGetVolumeId(cabinetName, volumeName, volId, oSQLStat);

					if(oSQLStat.value != 0)
					{
						//Log the message to the error log file.
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
							"GetVolumeIdFromName_MT", 
							oSQLStat.errorMsg, false, null);

						// Throw the Error back to the user
						message = "GetVolumeIdFromName_MT/NGOISGetVolumeId : " + oSQLStat.errorMsg;

						if (JtsCloseConFlag == true){
							JtsIsrvr.NGOCloseConnection();
						}

						throw new JPISException(oSQLStat.value,message);

					}
				}
				catch(JtsException Excep)
				{

					int JtsCode = Excep.getErrorCode();

					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(5,JtsCode,
						"GetVolumeIdFromName_MT", Excep.errorMsg,
						false, null,Excep);
						
					//Throw the Error back to the user.
					message = "GetVolumeIdFromName_MT/NGOISGetVolumeId : " + Excep.errorMsg;

					if (JtsCloseConFlag == true){
						JtsIsrvr.NGOCloseConnection();
					}

					throw new JPISException(JtsCode, message);

				}

				if (JtsCloseConFlag == true){
					JtsIsrvr.NGOCloseConnection();
				}
			}
			// Catch Unknow Exception Generated due to some System Failure.
			catch(Exception e){
				final int JtsCode = - 1000;

				//Log the message to the error log file.
				CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					 "GetVolumeIdFromName_MT/Exception",  e.getMessage(), 
					false, null, e );

				//get the details of the exception and tack that into a string
				// and wrap the same with a JPISException.
				message = "GetVolumeIdFromName_MT/Exception : " + e.getMessage(); 

				//Close the connection to the server
				if (JtsCloseConFlag == true){
					JtsIsrvr.NGOCloseConnection();
				}

				//Throw the exception back to the caller.
				throw new JPISException(JtsCode, message);
			}
			catch( Error er ) {
				final int JtsCode = - 1000;

				//Log the message to the error log file.
				CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetVolumeIdFromName_MT/Error",  er.getMessage(),
					false, null, er );

				//get the details of the exception and tack that into a string
				// and wrap the same with a JPISException.
				message = "GetVolumeIdFromName_MT/Error : " + er.getMessage(); 

				//Close the connection to the server
				if (JtsCloseConFlag  == true){
	                	       JtsIsrvr.NGOCloseConnection();
				}

				//Throw the exception back to the caller.
				throw new JPISException(JtsCode, message);
			}
		}
	   	/**
        	 * Method to Get Number of documents from a volume.
         	 *
         	 * @param  cabinetName  Name of the cabinet.
         	 * @param  volId        Id of the volume.
         	 * @param  TargetSite   Id of the site to report on.
         	 * @param  docSum       Output: sum of all the documents found.
         	 **/	
		public static void GetDataReport_MT(JtsConnection JtsCon, String JtsAddress, 
                        short PortId,String cabinetName, short volId,
                        short TargetSite,JPDBInteger docSum) throws JPISException{
                JPDBInteger oSQLStat = new JPDBInteger();
                JtsImgSrvr JtsIsrvr = null;
                boolean JtsCloseConFlag = false ;
                String message = null;
                String ISEncoding = CImageServer.ISEncoding;

    		try{			
			//Validate Socket Handle or Connect parameters
			if((JtsCon == null) && (JtsAddress == null)){		
				//Log the message to the error log file.
				CPISGeneral.ErrorLog_MT(3, -6001, "GetDataReport_MT", 
					    "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
					    false, null);

				//Set the value of the exception message
				message = "GetDataReport_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);	
			}

			//Validate PortId Value
       			if((PortId < 0) || (PortId > 65535)){
				//Log the message to the error log file.
				CPISGeneral.ErrorLog_MT(3, -6001, "GetDataReport_MT", 
					    "Invalid PortId specified for Transaction Server.", 
					    false, null);

				//Set the value of the exception message
				message = "GetDataReport_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			} 

			//Validate cabinetName value
			if(cabinetName == null){
				//Log the message to the error log file.
				CPISGeneral.ErrorLog_MT(3, -6001, "GetDataReport_MT", 
					    "Invalid cabinetName specified", 
					    false, null);

				//Set the value of the exception message
				message = "GetDataReport_MT : Invalid Cabinet Name (null) Specified.";
				throw new JPISException(-6001, message);
			}

			//Validate volId Value
       			if(volId <= 0){
				//Log the message to the error log file.
				CPISGeneral.ErrorLog_MT(3, -6001, "GetDataReport_MT", 
					    "Invalid VolumeId specified", 
					    false, null);

				//Set the value of the exception message
				message = "GetDataReport_MT : Invalid VolumeId :" + volId + "specified Specified.";
				throw new JPISException(-6001, message);
			} 		

			//Validate docSum Value
			if(docSum == null){
				//Log the message to the error log file.
				CPISGeneral.ErrorLog_MT(3, -6001, "GetDataReport_MT", 
					    "Invalid Output Parameter For DocSum:NULL specified.", 
					    false, null);		
				
				//Set the value of the exception message
				message = "GetDataReport_MT: Invalid DocSum : " + docSum + " specified.";
				throw new JPISException(-6001, message);
			}

			if(CImageServer.IsJNDI == true){
				try{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(
						CImageServer.ISProviderURL,
						CImageServer.ISJndiContextFactory,
	       					CImageServer.ISLookupBean,
						CImageServer.ISUrlPackagePrefix,
						CImageServer.ISPartitionName);
						JtsCloseConFlag = true;
      	        			}
				catch(JtsException JtsExcep){
      					JtsIsrvr = null;

					int JtsCode = JtsExcep.getErrorCode();

					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(5,JtsCode, 
						"GetDataReport_MT/NGOConnectToServer", 
						JtsExcep.errorMsg,false,null,JtsExcep);
							
					//Throw the Error back to the user.
					message = "GetDataReport_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}else{
				//If connection is not open then open the same
				//and set the flag accordingly
				if(JtsCon == null){
	 				try{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						JtsCloseConFlag = true;
      					}
	 				catch(JtsException JtsExcep){
	            				JtsIsrvr = null;

						int JtsCode = JtsExcep.getErrorCode();

						//Log the message to the error log file.
						CPISGeneral.ErrorLog_MT(5,JtsCode,
							"GetDataReport_MT/NGOConnectToServer", 
							JtsExcep.errorMsg,false, null,JtsExcep);
						
						//Throw the Error back to the user
						message = "GetDataReport_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
       				}else{
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}
			
			try{
				JtsIsrvr.NGOISGetDataReport(cabinetName, volId, TargetSite, docSum, oSQLStat);

				if(oSQLStat.value != 0){
					//Log the message to the error log file.
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
						"GetDataReport_MT/NGOISGetDataReport", 
						oSQLStat.errorMsg, false, null);

					//Set the value of the exception message
					message = "GetDataReport_MT/NGOISGetDataReport : " + oSQLStat.errorMsg;
					if (JtsCloseConFlag == true){
    						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value,message);		
				}
			}
			catch(JtsException Excep){	
				int JtsCode = Excep.getErrorCode();

				//Log the message to the error log file.
                		CPISGeneral.ErrorLog_MT(5,JtsCode, "GetDataReport_MT",
                                	Excep.errorMsg, false, null,Excep);
                                                
				//Set the value of the exception message
                                message = "GetDataReport_MT/NGOISGetDataReport : " + Excep.errorMsg;
				if (JtsCloseConFlag == true){
    					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode, message);	
			}

			if (JtsCloseConFlag == true){
    				JtsIsrvr.NGOCloseConnection();
			}
		}catch(Exception e){
			final int JtsCode = - 1000;

			//Log the message to the error log file.
                        CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                                 "GetDataReport_MT/Exception",  e.getMessage(), 
				false, null, e );

                	//get the details of the exception and tack that into a string
			// and wrap the same with a JPISException.      	                                
			message = "GetDataReport_MT/Exception : " + e.getMessage();

                	//Close the connection to the server
                	if (JtsCloseConFlag == true){
    				JtsIsrvr.NGOCloseConnection();
			}

                	//Throw the exception back to the caller.
			throw new JPISException(JtsCode, message);
                }
		catch( Error er ) {
			final int JtsCode = - 1000;

			//Log the message to the error log file.
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
				"GetDataReport_MT/Error",  er.getMessage(), 
				false, null, er );

			//get the details of the exception and tack that into a string
			// and wrap the same with a JPISException. 
			message = "GetDataReport_MT/Error : " + er.getMessage();

			//Close the connection to the server
			if (JtsCloseConFlag  == true){
				JtsIsrvr.NGOCloseConnection();
			}

			//Throw the exception back to the caller.
			throw new JPISException(JtsCode, message); 
		}
	}
} /* End of CPISReportTxn */
