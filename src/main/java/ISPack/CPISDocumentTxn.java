package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBChar;
import java.io.ByteArrayOutputStream;
import Jdts.Client.JtsConnection;
import ISPack.ISUtil.JPISBoolean;
import ISPack.ISUtil.JPISDocRepStat;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBISSite;
import java.util.Hashtable;
import java.util.Properties;
import java.io.OutputStream;
import java.io.FileInputStream;
import com.newgen.niplj.codec.jbig2.PdfUtils;
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;
import java.io.FileOutputStream;
import java.util.Random;

public class CPISDocumentTxn implements JPISErrors,JPISConstants {
	public static long time1, time2, time3, time4, time5, time6, endtime;
	private static int NO_OF_RETRYS = 5;
	/****Private constructor so that object for this class can not be created****/
	private CPISDocumentTxn(){
	}
	
	protected static void AddDoc(String cabinetName, short VolumeId, String FileName,
			JPDBRecoverDocData oDocDBData, String UserIndex,
			JPISIsIndex IsIndex, JPDBInteger NoOfSites,
			Vector vRepStatList) throws JPISException{
		
		CPISGeneral.ErrorLog(3,-6001,"AddDoc", "This call is no longer Supported.");
		throw new JPISException(-6001, "This call is no longer Supported.");
	}
	protected static void AddDocFromBuffer(String cabinetName, short VolumeId, byte[] Buf,
			JPDBRecoverDocData oDocDBData, String UserIndex,
			JPISIsIndex IsIndex, JPDBInteger NoOfSites,
			Vector vRepStatList) throws JPISException{
		
		CPISGeneral.ErrorLog(3,-6001,"AddDocFromBuffer", "This call is no longer Supported.");
		throw new JPISException(-6001, "This call is no longer Supported.");
	}
	//*****Function implemented for deletion of document
	protected static void DeleteDoc(String cabinetName , JPISIsIndex IsIndex) throws JPISException
	{
		JPDBInteger oSQLStat 		= new JPDBInteger();
		
		if(cabinetName == null){
			 CPISGeneral.ErrorLog(3,-6001,"DeleteDoc", "Invalid cabinetName specified");
			 throw CImageServer.oExcep;
		}
		if (IsIndex == null) {
			 CPISGeneral.ErrorLog(3,-6001,"DeleteDoc", "Invalid IsIndex specified");
			 throw CImageServer.oExcep;
		}
		// Check for the Connection
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3,-6003,"DeleteDoc", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
		short ClientSite = CImageServer.oClientSite.getClientSite();  
		// Validate the ClientSite 
		if (ClientSite <= 0) {
			CPISGeneral.ErrorLog(3,-6013,"DeleteDoc", "Invalid Client Site");
			throw CImageServer.oExcep;
		}
		try {
			// Call to NGOISDeleteDoc method exposed by NG-SMS
			CImageServer.JtsIsrvr.NGOISDeleteDoc(cabinetName,IsIndex.m_sVolumeId , IsIndex.m_nDocIndex, oSQLStat);

			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(2,oSQLStat.value,"DeleteDoc", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"DeleteDoc", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}//*******End of member function to delete the document
	
	//*****Function implemented for salvage of  document
	  protected static void SalvageDoc(String cabinetName , JPISIsIndex IsIndex) throws JPISException
	  {
		JPDBInteger oSQLStat 	= new JPDBInteger();
		
		if(cabinetName == null){
			 CPISGeneral.ErrorLog(3,-6001,"SalvageDoc", "Invalid cabinetName specified");
			 throw CImageServer.oExcep;
		}
		if (IsIndex == null) {
			 CPISGeneral.ErrorLog(3,-6001,"SalvageDoc", "Invalid IsIndex specified");
			 throw CImageServer.oExcep;
		}
		// Check for the Connection
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3,-6003,"SalvageDoc", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
		short ClientSite = CImageServer.oClientSite.getClientSite();  
		// Validate the ClientSite 
		if (ClientSite <= 0) {
			CPISGeneral.ErrorLog(3,-6013,"SalvageDoc", "Invalid Client Site");
			throw CImageServer.oExcep;
		}

		try {
			// Call to NGOISSalvageDoc method exposed by NG-SMS
			CImageServer.JtsIsrvr.NGOISSalvageDoc(cabinetName,IsIndex.m_sVolumeId , IsIndex.m_nDocIndex, oSQLStat);

			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(2,oSQLStat.value,"SalvageDoc", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"SalvageDoc", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}//*************End of member function to salvage the document
	
	  protected static void ReplicateDoc (String cabinetName , JPISIsIndex IsIndex, short ReplicaSite, JPDBString SiteName) throws JPISException
	  {
		CPISGeneral.ErrorLog(3,-6001,"ReplicateDoc", "This call is no longer Supported.");
		throw new JPISException(-6001, "This call is no longer Supported.");
	  }
	/****Member function for GetDocPartial******/
	  protected static void GetDocPartial(String cabinetName , JPISIsIndex IsIndex,
		String UserIndex, int ReadOffset, int ReadSize, String DocFileName, JPDBString oSiteName) throws JPISException {
		if(cabinetName == null){
			CPISGeneral.ErrorLog(3,-6001,"GetDocPartial", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (IsIndex == null) {
			CPISGeneral.ErrorLog(3,-6001,"GetDocPartial", "Invalid IsIndex specified");
			throw CImageServer.oExcep;
		}
		if (UserIndex == null) {
			UserIndex = new String("");
		}
		if (IsIndex.m_nDocIndex < 0 && UserIndex.equals("")) {
			CPISGeneral.ErrorLog(3,-6001,"GetDocPartial", "No valid index passed");
			throw CImageServer.oExcep;
		}
		if (oSiteName == null) {
			CPISGeneral.ErrorLog(3,-6001,"GetDocPartial", "Invalid Output Parameter For SiteName:NULL specified");
			throw CImageServer.oExcep;
		}
		//Validate the Filename Argument
		try {
				File hFile = new File(DocFileName);
				RandomAccessFile WFile = new RandomAccessFile(hFile, "rw");
				WFile.close();
			} catch (NullPointerException Excep) {
				CPISGeneral.ErrorLog(3,-6001,"GetDocPartial", "FileName cannot be NULL");
				throw CImageServer.oExcep;
			} catch (IOException Excep) {
				Excep.getMessage();
				CPISGeneral.ErrorLog(4,-7000,"GetDocPartial", "Exception while creating the file");
				throw CImageServer.oExcep;
			}
		// Check for the Connection
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3,-6003,"GetDocPartial", "No connection with Transaction server");
			throw CImageServer.oExcep;
		}
		short ClientSite = CImageServer.oClientSite.getClientSite();  
		// Validate the ClientSite 
		if (ClientSite <= 0) {
			CPISGeneral.ErrorLog(3,-6013,"GetDocPartial", "Invalid Client Site");
			throw CImageServer.oExcep;
		}
		JPDBInteger oDocOnRemoteSite = new JPDBInteger();
		JPDBInteger oVolBlockId = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBInteger oDocOffset 	= new JPDBInteger();
		JPDBInteger oDocSize 	= new JPDBInteger();
		JPDBInteger oSQLStat 	= new JPDBInteger();
		JPDBShort  oRemoteSiteId = new JPDBShort();
		JPDBShort  oRemotePortId = new JPDBShort();
		JPDBString oRemoteSiteAdd = new JPDBString();
		JPDBString Version = new JPDBString();
		JPDBShort  DocHeader = new JPDBShort();
		JPDBShort  VolBlockHeader = new JPDBShort();
		JPDBShort  DiskId = new JPDBShort();
		JPDBShort  OldVolumeId = new JPDBShort(); 

		try {
			// Call to NGOISGetDocument
			CImageServer.JtsIsrvr.NGOISGetDocument(cabinetName,IsIndex.m_sVolumeId,ClientSite,IsIndex.m_nDocIndex,
				UserIndex, oDocOnRemoteSite, oVolBlockId, oVolBlockPath, 
				oDocOffset, oDocSize, oSiteName, oRemoteSiteId, oRemoteSiteAdd, 
				oRemotePortId, Version, DocHeader, VolBlockHeader, DiskId, OldVolumeId, oSQLStat);

			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(2,oSQLStat.value,"GetDocPartial", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetDocPartial", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		if (oDocOnRemoteSite.value == 0) {
			// Is on Local Site 
			if (ReadOffset + ReadSize > oDocSize.value) {
				CPISGeneral.ErrorLog(3,-6011,"GetDocPartial", "Size to be read exceeds the DocSize");
				throw CImageServer.oExcep;
			}

			oDocOffset.value = oDocOffset.value + DocHeader.value + ReadOffset;

			// Call to CPISIOInterface 
			try {
				CPISIOInterface.ISGetDocInFile(IsIndex, ClientSite, oVolBlockId.value, oVolBlockPath.value, 
					ReadSize, oDocOffset.value, DocFileName, OldVolumeId.value, 
					DiskId.value, Version.value);
			} catch (JPISException ISExcep) {
				throw ISExcep;
			}
		} else {
			// Is on remote site 
			// Adjust the offset for document read  
			oDocOffset.value = oDocOffset.value + DocHeader.value + ReadOffset ;
			// Call to the CPISIOInterface 
			try {
				CPISIOInterface.ISGetRemoteDocInFile (IsIndex, oRemoteSiteId.value, 
					oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value, oVolBlockPath.value, 
					ReadSize, oDocOffset.value, DocFileName, OldVolumeId.value, DiskId.value, Version.value);
			} catch (JPISException ISExcep) {
				throw ISExcep;
			}
		}
	}//***********End of member function GetDocPartial
	  	//Function implemented for get document in file 
	  protected static void GetDocInFile(String cabinetName, JPISIsIndex IsIndex, String UserIndex, 
		String DocFileName, JPDBString oSiteName) throws JPISException
	  {
		//Validate the arguments
		if (cabinetName == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"GetDocInFile", "Invalid cabinetName specified");
			 throw CImageServer.oExcep;  
		}
		if (IsIndex == null) 
		{
			 CPISGeneral.ErrorLog(3,-6001,"GetDocInFile", "Invalid IsIndex specified");
			 throw CImageServer.oExcep;  
		}
		if (UserIndex == null) 
		{
			 UserIndex = new String(""); 
		}
		if (IsIndex.m_nDocIndex < 0 && UserIndex.equals("")) 
		{
			  CPISGeneral.ErrorLog(3,-6001,"GetDocInFile", "No valid index passed");
			  throw CImageServer.oExcep;  
		}
		if (oSiteName == null) 
		{
			CPISGeneral.ErrorLog(3,-6001,"GetDocInFile", "Invalid Output Parameter For SiteName:NULL specified");
			throw CImageServer.oExcep;
		}

		
	
	// Check for the Connection
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) 
		{
			CPISGeneral.ErrorLog(3,-6003,"GetDocInFile", "No connection with Transaction Server");
			throw CImageServer.oExcep;  
		}
		short ClientSite = CImageServer.oClientSite.getClientSite();  
		// Validate the ClientSite 
		if (ClientSite <= 0) 
		{
			CPISGeneral.ErrorLog(3,-6013,"GetDocInFile", "Invalid Client Site");
			throw CImageServer.oExcep;
		}
		if(CPISGeneral.ValidateSMS()==false){
			throw CImageServer.oExcep;
		}
		JPDBInteger oDocOnRemoteSite = new JPDBInteger();
		JPDBInteger oVolBlockId = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBInteger oDocOffset 	= new JPDBInteger();
		JPDBInteger oDocSize 	= new JPDBInteger();
		JPDBInteger oSQLStat 	= new JPDBInteger();
		JPDBShort  oRemoteSiteId = new JPDBShort();
		JPDBShort  oRemotePortId = new JPDBShort();
		JPDBString oRemoteSiteAdd = new JPDBString();
		JPDBString Version = new JPDBString();
		JPDBShort  DocHeader = new JPDBShort();
		JPDBShort  VolBlockHeader = new JPDBShort();
		JPDBShort  DiskId = new JPDBShort();
		JPDBShort  OldVolumeId = new JPDBShort(); 
		
		try 
		{
			//Call to NGOISGetDocument exposed by NG-SMS
			 CImageServer.JtsIsrvr.NGOISGetDocument(cabinetName,IsIndex.m_sVolumeId,ClientSite,IsIndex.m_nDocIndex,
					UserIndex, oDocOnRemoteSite, oVolBlockId, oVolBlockPath, 
					oDocOffset, oDocSize, oSiteName, oRemoteSiteId, oRemoteSiteAdd, 
					oRemotePortId, Version, DocHeader, VolBlockHeader, DiskId, OldVolumeId, oSQLStat);

			if (oSQLStat.value != 0) 
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"GetDocInFile", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
			catch (JtsException Excep) 
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetDocInFile", Excep.errorMsg);
			throw CImageServer.oExcep;
		}

			if (oDocOnRemoteSite.value == 0) 
			{
				// Is on Local Site 

				oDocOffset.value += DocHeader.value ;
				int ReadSize = oDocSize.value;

				// Call to CPISIOInterface 
				try {
					CPISIOInterface.ISGetDocInFile(IsIndex,ClientSite,oVolBlockId.value,oVolBlockPath.value
						,ReadSize,oDocOffset.value,DocFileName ,OldVolumeId.value,DiskId.value, Version.value);
					
					
					
				} catch (JPISException ISExcep) {
					throw ISExcep;
				}
			} else {		//Is on remote site 
				  
				oDocOffset.value += DocHeader.value;
				int ReadSize = oDocSize.value;

				// If an SMS address is configured for the remote site, fetch the document
				// through that SMS; otherwise use the remote site address returned by the server.

				// Call to the CPISIOInterface 
			
				try {
					boolean BError =false;
					short port=0;
					String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
					String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
					try {
					  port = Short.parseShort(tempstr2);	
					}catch(NumberFormatException e1){
						BError =true;
					}
					
					if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
					{
						CPISIOInterface.ISGetRemoteDocInFile (IsIndex, oRemoteSiteId.value, 
							oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value, oVolBlockPath.value, 
							ReadSize, oDocOffset.value, DocFileName, OldVolumeId.value, DiskId.value, Version.value);
								
					}
					else {
						CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
			
					    CPISIOInterface.ISGetRemoteDocInFile (IsIndex, oRemoteSiteId.value, 
										tempstr1, port, oVolBlockId.value, oVolBlockPath.value, 
										ReadSize, oDocOffset.value, DocFileName, OldVolumeId.value, DiskId.value, Version.value);
					}
					}
					catch (JPISException ISExcep) {
					throw ISExcep;
				}
				}//		else of above if , if document is local
	}//		*************End of member function for get document in file
	 
		 protected static void ReplicateDocWithConnection (String cabinetName,
			JPISIsIndex IsIndex, short ReplicaSite, CSMSRqstr hRemoteSMS,
			JPDBString SiteName) throws JPISException {
			CPISGeneral.ErrorLog(3,-6001,"ReplicateDocWithConnection", "This call is no longer Supported.");
			throw new JPISException(-6001, "This call is no longer Supported.");
	}

		 protected static synchronized void AddDocument (String cabinetName, short VolumeId,
			String FileName, JPDBRecoverDocData oDocDBData, 
			String UserIndex, JPISIsIndex IsIndex, JPDBInteger NoOfSites,	Vector vRepStatList)
			throws JPISException {
			CPISGeneral.ErrorLog(3,-6001,"AddDocument", "This call is no longer Supported.");
			throw new JPISException(-6001, "This call is no longer Supported.");
	}
			
		public static void ReplicateDocument (String cabinetName , JPISIsIndex IsIndex,
			short ReplicaSite, JPDBString SiteName ) throws JPISException {
			CPISGeneral.ErrorLog(3,-6001,"ReplicateDocument", "This call is no longer Supported.");
			throw new JPISException(-6001, "This call is no longer Supported.");
	}	
		public static void ReplicateDocumentWithConnection (String cabinetName,
			JPISIsIndex IsIndex, short ReplicaSite, CSMSRqstr hRemoteSMS,
			JPDBString SiteName) throws JPISException {
			CPISGeneral.ErrorLog(3,-6001,"ReplicateDocumentWithConnection", "This call is no longer Supported.");
			throw new JPISException(-6001, "This call is no longer Supported.");
	}
		
		protected static void AddAnnotationBuffer(String cabinetName, JPISIsIndex IsIndex,
				byte[] buf) throws JPISException{
			
			CPISGeneral.ErrorLog(3,-6001,"AddAnnotationBuffer", "This call is no longer Supported.");
			throw new JPISException(-6001, "This call is no longer Supported.");
			
			}
		protected static void AddDocumentFromBuffer(String cabinetName, short VolumeId, byte[] Buf,
				JPDBRecoverDocData oDocDBData, String UserIndex,
				JPISIsIndex IsIndex, JPDBInteger NoOfSites,
				Vector vRepStatList)throws JPISException{
			
			
			CPISGeneral.ErrorLog(3,-6001,"AddDocumentFromBuffer", "This call is no longer Supported.");
			throw new JPISException(-6001, "This call is no longer Supported.");
			
			
			}


	/**
	 * This function retrieves the document page requested.
	 * In order to get this done this function interacts with the CPISIOInterface Class
	 * Specific requirements :-
	 * 0. A connection with the Transaction Server has to be already established
	 * 1. The client site should be valid and the SMS should validate
	 * @param	cabinetName		Name of the cabinet 
	 * @param	IsIndex			Structure which hold indexes for accessing an image
	 * @param	UserIndex		Structure which hold indexes for accessing an image as stored at user end
	 * @param	PageNo			Absolute page number requested from the stored document
	 * @param	Buf				Output buffer byte array to hold the requested page
	 * @throws	JPISException	if a parameter is invalid or the page could not be retrieved
	 */
	protected static void GetPage(String cabinetName, JPISIsIndex IsIndex, String UserIndex, int PageNo, ByteArrayOutputStream Buf) throws JPISException
	{
		/*****************************************************************/
        /*****************Initialisations & Sanity checks*****************/
        /*****************************************************************/
		if(cabinetName == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "GetPage", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}

        if(IsIndex == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "GetPage", "Invalid IsIndex specified");
			throw CImageServer.oExcep;
		}

		if(UserIndex == null)
		{
			UserIndex = new String("");
		}

		if((IsIndex.m_nDocIndex < 0) && (UserIndex.equals("")))
		{
			CPISGeneral.ErrorLog(3, -6001, "GetPage", "No valid index passed");
			throw CImageServer.oExcep;
		}

		if(PageNo <= 0)
		{
			CPISGeneral.ErrorLog(3, -6001, "GetPage", "Page number requested is not valid. It should be greater than 0");
			throw CImageServer.oExcep;
		}

		if(Buf == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "GetPage", "Invalid Output Parameter For Buf:NULL specified");
			throw CImageServer.oExcep;
		}

		if(CImageServer.JtsIsrvr.getConnectionStatus() == false)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetPage", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		short ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3, -6013, "GetPage", "Invalid Client Site");
			throw CImageServer.oExcep;
		}

        if(CPISGeneral.ValidateSMS() == false)
		{
			throw CImageServer.oExcep;
		}

		/************************************************************************/
		/*****************We have passed the essential sanity tests**************/
		/*****************Get the Document on a Page Basis now*******************/
		/************************************************************************/

		int DocSize;
		/**********************************/
		/*****Transaction Server's Call*****/
		/**********************************/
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
		JPDBString Version = new JPDBString();
		JPDBShort DocHeader = new JPDBShort();
		JPDBShort VolBlockHeader = new JPDBShort();
        JPDBShort DiskId = new JPDBShort();
        JPDBShort OldVolumeId = new JPDBShort();

		try
		{
			/************************************************/
			/*****Transaction Server's call for get page------*/

			CImageServer.JtsIsrvr.NGOISGetDocument(cabinetName, IsIndex.m_sVolumeId, ClientSite, IsIndex.m_nDocIndex, UserIndex,
														 oDocOnRemoteSite, oVolBlockId, oVolBlockPath, oDocOffset, oDocSize,
														 oSiteName, oRemoteSiteId,oRemoteSiteAdd, oRemotePortId, Version,
														 DocHeader,VolBlockHeader,DiskId, OldVolumeId, oSQLStat);

			/*************************************************/
			/*************************************************/

			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "GetPage", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetPage", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	
		/*****************************************************/
		/*****Document residing at this site itself!!!-----*/
		/*****************************************************/
		if(oDocOnRemoteSite.value == 0)
		{
          //Document Offset should also consider the size of header information
           //we need to get the Page simply and strightforward from the referred page location
           oDocOffset.value  += DocHeader.value;
           DocSize = oDocSize.value;
           try
           {
        	   	boolean    BError = false;
		        short      port   = 0;
		        
		        // SMS address and port configured for the client site, if any
		        String	tempstr1= CImageServer.readIniForSMS("SMSIp" , ClientSite, cabinetName);
		        String	tempstr2= CImageServer.readIniForSMS("SMSPort" , ClientSite, cabinetName);
				
		        try   
				{
					port = Short.parseShort(tempstr2);
				}
				catch(NumberFormatException e)
				{
					BError = true;
				}
				
				if( !(tempstr1.equalsIgnoreCase("")) && !(tempstr2.equalsIgnoreCase("")) && ! BError )
		        {   /*{ port and ip address from ini file } */
		        	
		            CPISGeneral.ErrorLog( 6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
		        	
		             CPISIOInterface.ISGetPage( IsIndex, ClientSite, tempstr1, port, oVolBlockId.value, 
						 oVolBlockPath.value,  DocSize, oDocOffset.value, PageNo, Buf, OldVolumeId.value, DiskId.value, Version.value);
		        }
		        else
		        { /*{ port and ip address returned by the Transaction Server } */
           
                /* I/O Interface call to retrieve a page */
           				CPISIOInterface.ISGetPage(IsIndex, ClientSite, oRemoteSiteAdd.value, oRemotePortId.value,
                                                  oVolBlockId.value, oVolBlockPath.value, DocSize, oDocOffset.value, PageNo,
                                                  Buf, OldVolumeId.value, DiskId.value, Version.value);
		        }
           }
           catch(JPISException ISExcep)
           {
			  throw ISExcep;
           }
		}
        else
		{
		  //Document Offset should also consider the size of header information
          oDocOffset.value  += DocHeader.value;
	      DocSize = oDocSize.value;
          try
          {
        	  	boolean     BError = false;
		        short       port   = 0;
		        
		        // SMS address and port configured for the remote site, if any
		        String	tempstr1= CImageServer.readIniForSMS("SMSIp" , oRemoteSiteId.value, cabinetName);
		        String	tempstr2= CImageServer.readIniForSMS("SMSPort" , oRemoteSiteId.value, cabinetName);
				
		        try   
				{
					port = Short.parseShort(tempstr2);
				}
				catch(NumberFormatException e)
				{
					BError = true;
				}
				
				if( !(tempstr1.equalsIgnoreCase("")) && !(tempstr2.equalsIgnoreCase("")) && !BError )
		        {   /*{ port and ip address from ini file } */
		        	
		            CPISGeneral.ErrorLog( 6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
		        	
		             CPISIOInterface.ISGetPage(IsIndex, oRemoteSiteId.value, tempstr1,port,
		                                  oVolBlockId.value, oVolBlockPath.value,  DocSize, oDocOffset.value, PageNo,
		                                  Buf, OldVolumeId.value, DiskId.value,Version.value);
		        }
		        else
		        { /*{ port and ip address returned by the Transaction Server } */
           
                /* I/O Interface call to retrieve a page */
          			 CPISIOInterface.ISGetPage(IsIndex, oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value,
                                      oVolBlockId.value, oVolBlockPath.value,  DocSize, oDocOffset.value, PageNo,
                                      Buf, OldVolumeId.value, DiskId.value, Version.value);
		        }
          }
          catch(JPISException ISExcep)
          {
             throw ISExcep;
          }
		}
	}



	public static void ReplicateDocumentWithConnection(String cabinetName, JPISIsIndex IsIndex, short ReplicaSite, CSMSRqstr hRemoteSMS, int UserId, JPDBString SiteName, JPDBInteger LockBy, JPDBShort ProcId ) throws JPISException
	{
		int lVolBlockId = -1;

	/****************************************************************/
	/************Initialisations & Sanity Checks*********************/
	/****************************************************************/

		if(cabinetName == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "ReplicateDocumentWithConnection", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}

		if(IsIndex == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "ReplicateDocumentWithConnection", "Invalid IsIndex specified");
			throw CImageServer.oExcep;
		}

		if(ReplicaSite <= 0)
		{
			CPISGeneral.ErrorLog(3, -6001, "ReplicateDocumentWithConnection", "Invalid ReplicaSite specified");
			throw CImageServer.oExcep;
		}

		if(SiteName == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "ReplicateDocumentWithConnection", "Invalid Output Parameter For SiteName:NULL specified");
			throw CImageServer.oExcep;
		}

		if(LockBy == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "ReplicateDocumentWithConnection", "Invalid Output Parameter For LockBy:NULL specified");
			throw CImageServer.oExcep;
		}

		if(ProcId == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "ReplicateDocumentWithConnection", "Invalid Output Parameter For ProcId:NULL specified");
			throw CImageServer.oExcep;
		}

		if(CImageServer.JtsIsrvr.getConnectionStatus() == false)
		{
			CPISGeneral.ErrorLog(3, -6003, "ReplicateDocumentWithConnection", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		short ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3, -6013, "ReplicateDocumentWithConnection", "Invalid Client Site");
			throw CImageServer.oExcep;
		}

		if(CPISGeneral.ValidateSMS()== false)
		{
			throw CImageServer.oExcep;
		}

		if(hRemoteSMS == null)
		{
			CPISGeneral.ErrorLog(1, -6017, "ReplicateDocumentWithConnection", "No connection with ReplicaSite SMS");
			throw CImageServer.oExcep;
		}

		/****************************************************************/
		/************We have passed the essential sanity tests***********/
		/****Get the Replica site particulars from the Transaction Server*****/
		/****Create an Intermediate volume in case required***************/
		/************************************************************************/

		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBInteger oVolBlockId = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBInteger oDocOffset = new JPDBInteger();
		JPDBInteger oDocSize = new JPDBInteger();
		JPDBString oRepSiteAdd = new JPDBString();
		JPDBShort oRepPortId = new JPDBShort();
		JPDBString oVolumeName = new JPDBString();
		JPDBShort oVolBlockSize = new JPDBShort();
		JPDBChar oReplicateType = new JPDBChar();
		JPDBChar oDocFlag = new JPDBChar();
		JPDBString oUserIndex = new JPDBString();
		JPDBShort oHomeSite = new JPDBShort();

		try
		{
			CImageServer.JtsIsrvr.NGOISReplicateDocument(cabinetName, IsIndex.m_sVolumeId, IsIndex.m_nDocIndex,
					ReplicaSite, (short) 1, UserId, (short) 1, oVolBlockId, oVolBlockPath, oDocOffset, oDocSize, oDocFlag,
				   oRepSiteAdd, oRepPortId, oVolumeName, oVolBlockSize, oReplicateType, oUserIndex,oHomeSite,oSQLStat,LockBy,ProcId);
			if(oSQLStat.value !=0 && oSQLStat.value !=60040)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "ReplicateDocumentWithConnection/NGOISReplicateDocument", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "ReplicateDocumentWithConnection/NGOISReplicateDocument", Excep.errorMsg);
			throw CImageServer.oExcep;
		}

        JPISRecoverVolBlock oRepBlkRecInfo = new JPISRecoverVolBlock();
		lVolBlockId = oVolBlockId.value;
		String Version = "4.0";

		// Status 60040: create an intermediate volume block on the replica site and ask again
		while(oSQLStat.value == 60040)
		{
			oRepBlkRecInfo.m_sHomeSite=oHomeSite.value ;
			oRepBlkRecInfo.m_strDefVolumePath=oVolBlockPath.value ;
			oRepBlkRecInfo.m_strVolumeName=oVolumeName.value ;
			oRepBlkRecInfo.m_sVolBlockSize=oVolBlockSize.value ;
			oRepBlkRecInfo.m_cReplicateType=oReplicateType.value ;
			oRepBlkRecInfo.m_strVolBlockPath=oVolBlockPath.value;

			try
			{
				new CPISIOInterface().ISCreateIntermediateVolBlock1(IsIndex.m_sVolumeId, ReplicaSite, oRepBlkRecInfo,
															oRepSiteAdd.value, oRepPortId.value, oVolBlockId.value, Version);
			}
			catch(JPISException ISExcep)
			{
				throw ISExcep;
			}
			lVolBlockId = oVolBlockId.value;

			oVolBlockId = new JPDBInteger();
			try
			{
				CImageServer.JtsIsrvr.NGOISReplicateDocWithVolBlockCreation(cabinetName, IsIndex.m_sVolumeId, IsIndex.m_nDocIndex,
					ReplicaSite, lVolBlockId, (short) 1, UserId, (short) 1, oVolBlockId, oVolBlockPath, oDocOffset, oDocSize,
					oDocFlag, oRepSiteAdd, oRepPortId, oVolumeName, oVolBlockSize, oReplicateType, oUserIndex,oSQLStat,LockBy,ProcId);
				if(oSQLStat.value !=0 && oSQLStat.value !=60040)
				{
					CPISGeneral.ErrorLog(2, oSQLStat.value, "ReplicateDocumentWithConnection/NGOISReplicateDocWithVolBlockCreation", oSQLStat.errorMsg);
					throw CImageServer.oExcep;
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog(5, JtsCode, "ReplicateDocumentWithConnection/NGOISReplicateDocWithVolBlockCreation", Excep.errorMsg);
				throw CImageServer.oExcep;
			}
		}

		/*******************************************************************/
		/***************Get the document on to this site********************/
		/******************Replicate to the remote site specified***********/
		/*******************************************************************/

		JPDBRecoverDocData oDocDBData;
		JPISRecoverDoc oRecoverDoc;

		int ReadOffset = 965;
		int ReadSize = ReadOffset + oDocSize.value;

        /*
		   Prepare the work file to
		   Recover the document in locally now
		*/
		String WorkFile;
		WorkFile = new String("C:\\WorkFile" + "_" + cabinetName + "_" + IsIndex.m_sVolumeId + "_" + IsIndex.m_nDocIndex+ "_" +ReplicaSite);

		try
		{
			GetDocPartial(cabinetName, IsIndex, oUserIndex.value, 0, oDocSize.value, WorkFile, SiteName);
		}
		catch(JPISException ISExcep)
		{
            CPISGeneral.deleteFile(WorkFile);
			throw CImageServer.oExcep;
		}

		//This function would replicate a single document
		//on a specified volume
		oDocDBData = new JPDBRecoverDocData();
		oDocDBData.m_sVolumeId = IsIndex.m_sVolumeId;
		oDocDBData.m_nDocIndex = IsIndex.m_nDocIndex;

		oRecoverDoc = new JPISRecoverDoc();
		oRecoverDoc.m_nDocIndex = IsIndex.m_nDocIndex;
		oRecoverDoc.m_nDocSize = oDocSize.value;

		try
		{
			CPISIOInterface.ISReplicateDocWithConnection(IsIndex, ReplicaSite, oVolBlockId.value, oVolBlockPath.value,
				oDocOffset.value, oDocSize.value, hRemoteSMS, oRecoverDoc, oDocDBData, Version, cabinetName);
		}
		catch(JPISException ISExcep)
		{
			CPISGeneral.deleteFile(WorkFile);
            throw CImageServer.oExcep;
		}

        /**********************************/
		/********Finalize Document*********/
		/**********************************/
		try
		{
			CImageServer.JtsIsrvr.NGOISFinaliseDoc(cabinetName, IsIndex.m_sVolumeId, ReplicaSite, IsIndex.m_nDocIndex,
										oDocFlag.value, (short) 1, UserId, (short) 1, LockBy, ProcId, oSQLStat);
			if(oSQLStat.value !=0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "ReplicateDocumentWithConnection/NGOISFinaliseDoc", oSQLStat.errorMsg);
				CPISGeneral.deleteFile(WorkFile);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "ReplicateDocumentWithConnection/NGOISFinaliseDoc", Excep.errorMsg);
			CPISGeneral.deleteFile(WorkFile);
			throw CImageServer.oExcep;
		}
        //Now get rid of the temporary work file
		CPISGeneral.deleteFile(WorkFile);
	}



	/*****************************************************************************************
	REPLICATE DOCUMENT
	*****************************************************************************************/
	public static void ReplicateDocument(	String cabinetName, 
											JPISIsIndex IsIndex, 
											short ReplicaSite,
											int UserId,
											JPDBString SiteName, 
											JPDBInteger LockBy, 
											JPDBShort ProcId
										) throws JPISException
	{
		int lVolBlockId =-1;

		//Validating the arguments.
		if(cabinetName==null) {
			CPISGeneral.ErrorLog(3,-6001,"ReplicateDocument","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}

		if(IsIndex==null) {
			CPISGeneral.ErrorLog(3,-6001,"ReplicateDocument","Invalid IsIndex specified");
			throw CImageServer.oExcep;
		}

		if(ReplicaSite<=0) {
			CPISGeneral.ErrorLog(3,-6001,"ReplicateDocument","Invalid ReplicaSite specified");
			throw CImageServer.oExcep;
		}

		if(SiteName == null) {
			CPISGeneral.ErrorLog(3,-6001,"ReplicateDocument","Invalid Output Parameter For SiteName:NULL specified");
			throw CImageServer.oExcep;
		}

		if(LockBy == null) {
			CPISGeneral.ErrorLog(3,-6001,"ReplicateDocument","Invalid Output Parameter For LockBy:NULL specified");
			throw CImageServer.oExcep;
		}

		if(ProcId == null) {
			CPISGeneral.ErrorLog(3,-6001,"ReplicateDocument","Invalid Output Parameter For ProcId:NULL specified");
			throw CImageServer.oExcep;
		}

		if(CImageServer.JtsIsrvr.getConnectionStatus()==false) {
			CPISGeneral.ErrorLog(3,-6003,"ReplicateDocument","No connection with JTS");
			throw CImageServer.oExcep;
		}

		short ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite<=0) {

			CPISGeneral.ErrorLog(3,-6013,"ReplicateDocument","Invalid Client Site");
			throw CImageServer.oExcep;
		}

		

		if(CPISGeneral.ValidateSMS()==false) {
			throw CImageServer.oExcep;
		}

		JPDBInteger oSQLStat = new JPDBInteger();

		//The return parameters.
		JPDBInteger oVolBlockId		= new JPDBInteger();
		JPDBString oVolBlockPath	= new JPDBString();
		JPDBInteger oDocOffset		= new JPDBInteger();
		JPDBInteger oDocSize		= new JPDBInteger();
		JPDBString oRepSiteAdd		= new JPDBString();
		JPDBShort oRepPortId		= new JPDBShort();
		JPDBString oVolumeName		= new JPDBString();
		JPDBShort oVolBlockSize		= new JPDBShort();
		JPDBChar oReplicateType		= new JPDBChar();
		JPDBChar oDocFlag			= new JPDBChar();
		JPDBString oUserIndex		= new JPDBString();
		JPDBShort oHomeSite			= new JPDBShort();

		try
		{
			CImageServer.JtsIsrvr.NGOISReplicateDocument(	cabinetName, 
												IsIndex.m_sVolumeId, 
												IsIndex.m_nDocIndex, 
												ReplicaSite, 
												(short)1,
												UserId, 
												(short)1,
												oVolBlockId, 
												oVolBlockPath, 
												oDocOffset, 
												oDocSize, 
												oDocFlag,
												oRepSiteAdd, 
												oRepPortId, 
												oVolumeName,
												oVolBlockSize, 
												oReplicateType,
												oUserIndex, 
												oHomeSite,
												oSQLStat, 
												LockBy,
												ProcId
												);

			if(oSQLStat.value != 0 && oSQLStat.value != 60040) {
				CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateDocument/NGOISReplicateDocument",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}

		} 
		catch( JtsException Excep )
		{
			int JtsCode;

			JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"ReplicateDocument/NGOISReplicateDocument",Excep.errorMsg);
			throw CImageServer.oExcep;
		}

		/*If the volume block does not exist in the site where the replication
		is to happen create the volume block .*/
		JPISRecoverVolBlock oRepBlkRecInfo = new JPISRecoverVolBlock();

		//Get the volume block id that needs to be used for the doc replication.
		lVolBlockId = oVolBlockId.value;

		String Version = "4.0";

		if(oSQLStat.value == 60040 )
		{
			/*We need to create the volume block in the other site. But first it is necessary
			to create the intermediate volume block. */
			do//loop till newsite volblock missing error goes off
			{
				//Copy the returned volume block information.
				oRepBlkRecInfo.m_sHomeSite			=	oHomeSite.value;
				oRepBlkRecInfo.m_strDefVolumePath	=	oVolBlockPath.value;
				oRepBlkRecInfo.m_strVolumeName		=	oVolumeName.value;
				oRepBlkRecInfo.m_sVolBlockSize		=	oVolBlockSize.value;
				oRepBlkRecInfo.m_cReplicateType		=	oReplicateType.value;
				oRepBlkRecInfo.m_strVolBlockPath	=	oVolBlockPath.value;

				//Create the intermediate volume block 
				CPISIOInterface IIO = new CPISIOInterface();
				try
				{
					IIO.ISCreateIntermediateVolBlock1(	IsIndex.m_sVolumeId,
														ReplicaSite,
														oRepBlkRecInfo, 
														oRepSiteAdd.value, 
														oRepPortId.value,
														oVolBlockId.value,
														Version
													 );
					
				}
				catch(JPISException ISExcep)
				{
					throw ISExcep;
				}

				//Now try to replicate the document back again.
				lVolBlockId = oVolBlockId.value;

				//The return parameters.
				oVolBlockId		= new JPDBInteger();
				try
				{
					
					CImageServer.JtsIsrvr.NGOISReplicateDocWithVolBlockCreation(		cabinetName, 
												IsIndex.m_sVolumeId, 
												IsIndex.m_nDocIndex, 
												ReplicaSite,
												lVolBlockId,  
												(short)1,
												UserId, 
												(short)1,
												oVolBlockId, 
												oVolBlockPath, 
												oDocOffset, 
												oDocSize, 
												oDocFlag,
												oRepSiteAdd, 
												oRepPortId, 
												oVolumeName,
												oVolBlockSize, 
												oReplicateType,
												oUserIndex, 
												oSQLStat, 
												LockBy,
												ProcId
												);
					
					if(oSQLStat.value != 0 && oSQLStat.value != 60040) 
					{
						CPISGeneral.ErrorLog(	2,
											oSQLStat.value,
											"ReplicateDocument/NGOISReplicateDocWithVolBlockCreation",
											oSQLStat.errorMsg);
						throw CImageServer.oExcep;
					}
					
			
				} 
				catch( JtsException Excep )
				{
					int JtsCode;
					
					JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog(	5,
											JtsCode,
											"ReplicateDocument/NGOISReplicateDocWithVolBlockCreation",
											Excep.errorMsg);
					throw CImageServer.oExcep;
				}
			}while(oSQLStat.value == 60040 );//end of do while
		}//end of if


		//Now take the user index and get the document into a local work file.
		int ReadOffset = 965;
		int ReadSize   = oDocSize.value + ReadOffset;
		String WorkFile = new String("C:\\WorkFile_" + cabinetName + "_" + IsIndex.m_sVolumeId + "_" + IsIndex.m_nDocIndex + "_" + ReplicaSite); 

		try
		{
			GetDocPartial(cabinetName, IsIndex, oUserIndex.value, 0, oDocSize.value, WorkFile, SiteName);
		}
		catch(JPISException ISExcep)
		{
			CPISGeneral.deleteFile(WorkFile);
			throw CImageServer.oExcep;
		}

		//Now dummy the volblock position of this local image.
		JPDBRecoverDocData oDocDBData = new JPDBRecoverDocData();
		oDocDBData.m_sVolumeId = IsIndex.m_sVolumeId;
		oDocDBData.m_nDocIndex = IsIndex.m_nDocIndex;

		JPISRecoverDoc oRecoverDoc = new JPISRecoverDoc();
		
		oRecoverDoc.m_nDocIndex = IsIndex.m_nDocIndex;
		oRecoverDoc.m_nDocSize  = oDocSize.value; 
		
		try
		{
			CPISIOInterface.ISReplicateDoc(	IsIndex,
											ReplicaSite,
											oVolBlockId.value,
											oVolBlockPath.value,
											oDocOffset.value,
											oDocSize.value,
											oRepSiteAdd.value,
											oRepPortId.value,
											oRecoverDoc,
											oDocDBData,
											Version,
											cabinetName
										);
		}
		catch(JPISException ISExcep)
		{
			CPISGeneral.deleteFile(WorkFile);
			throw CImageServer.oExcep;
		}

		try
		{
			CImageServer.JtsIsrvr.NGOISFinaliseDoc(	cabinetName, 
									IsIndex.m_sVolumeId, 
									ReplicaSite, 
									IsIndex.m_nDocIndex, 
									oDocFlag.value, 
									(short)1,
									UserId,
									(short)1,
									LockBy,
									ProcId,
									oSQLStat
									);

			if(oSQLStat.value != 0 ) 
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"ReplicateDocument/NGOISFinaliseDoc",oSQLStat.errorMsg);
				CPISGeneral.deleteFile(WorkFile);
				throw CImageServer.oExcep;
			}

		} 
		catch( JtsException Excep )
		{
			int JtsCode;

			JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"ReplicateDocument/NGOISFinaliseDoc",Excep.errorMsg);
			CPISGeneral.deleteFile(WorkFile);
			throw CImageServer.oExcep;
		}

		CPISGeneral.deleteFile(WorkFile);
	}



	public static void AddDocument_MT(JtsConnection	JtsCon,
						String JtsAddress,
						short PortId,
						String		cabinetName,
						short		VolumeId,
						String		FileName,
						JPDBRecoverDocData oDocDBData,
						String      UserIndex,
						JPISIsIndex  NewIsIndex) 
		throws JPISException
	{
		
		try
		{
			int count=0;
			
			//Retry while the document file could not be opened.
			while(count<NO_OF_RETRYS)
			{
				try
				{
					AddDocument1_MT(JtsCon,JtsAddress,PortId, cabinetName,
						VolumeId,
						FileName,
						oDocDBData,
						UserIndex,
						NewIsIndex);
				break;
				}
				catch(JPISException Excep)
				{
					if((Excep.m_nError==-10156) && (count<(NO_OF_RETRYS-1)))
					{
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = Error -10156 in AddDocument1_MT retrying...:\r\n\t" + "<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+ FileName + "</FileName> <NoOfAttemptsSoFar>"+(count+1)+"</NoOfAttemptsSoFar>");	

						count++;
						continue;
					}
					else
					{
						CPISGeneral.ErrorLog_MT(3,Excep.m_nError,"AddDocument_MT",Excep.m_strMsg,false,null,Excep);	
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = Exception in AddDocument1_MT:\r\n\t" + "<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+ FileName + "</FileName> <ErrorCode>"+Excep.m_nError+"</ErrorCode>");
						throw Excep;						
					}
				}
			}
		}
		catch(JPISException	ISExcep)
		{
			throw ISExcep;
		}

	}

 

	public static void AddDocument1_MT( JtsConnection JtsCon, String JtsAddress, short PortId,
		String cabinetName, short VolumeId, String FileName,JPDBRecoverDocData oDocDBData, String UserIndex, JPISIsIndex NewIsIndex )
		throws JPISException
	{

		time1 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = After entering AddDocument_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");
		
		int vSize = 0, lVolBlockId = -1;

		Vector vSiteList = new Vector(), vVolReplicas = new Vector();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
		Hashtable VolumeSitesLocal = new Hashtable();

		String ISEncoding = CImageServer.ISEncoding;
		
		String PasswordAlgorithm = null;
		String EncrKey = null;
		String EFileName = null;
		File hFile;

		try
		{
			if( JtsCon == null && JtsAddress == null )
                        {
                                CPISGeneral.ErrorLog_MT( 3, -6001, "AddDocument_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false , null);
                                message = "AddDocument_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException( -6001, message);
                        }

			if (  PortId < 0 || PortId > 65535) 
			{
                                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid PortId specified.", false, null);
                                message = "AddDocument_MT : Invalid PortId : " + PortId + " specified.";
				throw new JPISException( -6001, message);
			}

			if( cabinetName == null )
			{
                                CPISGeneral.ErrorLog_MT( 3, -6001, "AddDocument_MT", "Invalid cabinet name specified.", false , null);
                                message = "AddDocument_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException( -6001, message);
			}

			if( VolumeId <= 0  )
                        {
                                CPISGeneral.ErrorLog_MT( 3, -6001, "AddDocument_MT", "Invalid VolumeId specified.", false , null);
                                message = "AddDocument_MT : Invalid Volume ID : " + VolumeId + " specified.";
				throw new JPISException( -6001, message );
                        }

			if( UserIndex == null )
	                UserIndex = new String("");
		
			if( FileName == null ) 
			{
                                CPISGeneral.ErrorLog_MT( 3, -6001, "AddDocument_MT", "Invalid Filename specified.", false , null);
                                message = "AddDocument_MT : Invalid File Name : " + FileName + " specified.";
				throw new JPISException( -6001, message  );
			}

			if( NewIsIndex == null )
			{
                                CPISGeneral.ErrorLog_MT( 3, -6001, "AddDocument_MT", "Invalid Output Parameter For NewIsIndex:NULL specified.", false , null);
                                message = "AddDocument_MT : Invalid Output Parameter For NewIsIndex : " + NewIsIndex + " specified.";
				throw new JPISException( -6001, message  );
			}

			if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = Before opening document file:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");
			int DocSize;
			int OrgDocSize;
			try
			{
				hFile = new File(FileName);
				boolean fileFlag = hFile.isFile();
				if(!fileFlag)
				{
					CPISGeneral.ErrorLog_MT( 4, -6004, "AddDocument_MT", "Specified file " + FileName + " not found.", false , null);
					message = "AddDocument_MT : Specified File : " + FileName + " not found.";
					throw new JPISException( -6004, message );
				}
				OrgDocSize = (int) hFile.length();						
				
				if( OrgDocSize == 0 )
				{
					CPISGeneral.ErrorLog_MT( 4, -7000, "AddDocument_MT", "Unable to find the size of source file." + FileName, false, null);
					message = "AddDocument_MT : Unable to find the size of source file : " + FileName;
					throw new JPISException( -7000, message );
				}
					
			}
			catch (NullPointerException Excep)
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "AddDocument_MT", "FileName cannot be NULL.", false , null , Excep);
				message = "AddDocument_MT : FileName cannot be NULL.";
				throw new JPISException( -6001, message );
			}
			catch(SecurityException Excep)
			{
				String Message = Excep.getMessage();
				CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, Excep);
				message = "AddDocument_MT : " + Message;
				throw new JPISException( -7000, message );
			}

			time2 = System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = Before connecting JTS:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");
			if( CImageServer.IsJNDI ) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName );
					JtsCloseConFlag = true;
				} catch(JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					
					if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection(IsJNDI) failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <JtsCode>"+JtsCode+"</JtsCode>");
					
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "AddDocument_MT", JtsExcep.errorMsg, false , null, JtsExcep );
					message = "AddDocument_MT : " + JtsExcep.errorMsg;
					
					throw new JPISException( JtsCode, message );
				}
			} else if( JtsCon == null ) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer( JtsAddress, PortId, 0 );
					JtsCloseConFlag = true;
				} catch(JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <JtsCode>"+JtsCode+"</JtsCode>");
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "AddDocument_MT", JtsExcep.errorMsg, false , null, JtsExcep );
					message = "AddDocument_MT : " + JtsExcep.errorMsg;
					
					throw new JPISException( JtsCode, message );
				}
			} else {
				JtsIsrvr = new JtsImgSrvr( JtsCon,ISEncoding );
			}

			if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = After connecting JTS and before NGOISAddDocument call:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");
			JPISRecoverVolBlock oBlockRecInfo;
			JPISRecoverDoc oDocRecInfo;
			
			JPDBShort oHomeSite = new JPDBShort();
			JPDBChar oVolEncrFlag = new JPDBChar();
			
			JPDBString oVolumeName = new JPDBString();
			JPDBShort oVolBlockSize = new JPDBShort();

			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBString oSiteName = new JPDBString();
			JPDBChar oRepType = new JPDBChar(); 
			JPDBString oEncrKey = new JPDBString();
			JPDBString oPasswordAlgorithm = new JPDBString();

			char VolEncrFlag;
			
			try{
				JtsIsrvr.NGOISGetVolumeAttributes (cabinetName,  VolumeId, oHomeSite,oSiteName,oVolumeName,oVolBlockSize,oRepType,oVolBlockPath,oSQLStat,oVolEncrFlag,oPasswordAlgorithm,oEncrKey);

				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "AddDocument_MT", oSQLStat.errorMsg, false, null );
					message = " AddDocument_MT : " + oSQLStat.errorMsg;
					if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
					throw new JPISException( oSQLStat.value, message );
				}
			
				VolEncrFlag = oVolEncrFlag.value;
				EncrKey = oEncrKey.value;
				PasswordAlgorithm = oPasswordAlgorithm.value;

			}catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT( 5, JtsCode, "AddDocument_MT", Excep.errorMsg, false , null, Excep );
				message = " AddDocument_MT : " + Excep.errorMsg;
				if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
				throw new JPISException( JtsCode, message );
			}
			if ( VolEncrFlag == 'Y')
			{
				// the encrypted copy goes to the cache directory and is removed in the finally block
				String tmpFile = (FileName.substring(FileName.lastIndexOf(System.getProperty("file.separator")) + 1));
				EFileName = (new StringBuilder(CImageServer.CacheDir.getPath())).append(System.getProperty("file.separator")).append(Thread.currentThread().getId()).append("_").append(tmpFile).toString();
				try{
					CPISSecureTxn.EncryptDoc_MT (FileName, PasswordAlgorithm, EncrKey,EFileName);
				}catch( JPISException ISExcep )
				{
					if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}
									
				try
				{
					hFile = new File(EFileName);
					boolean fileFlag = hFile.isFile();
					if(!fileFlag)
					{
						CPISGeneral.ErrorLog_MT( 4, -6004, "AddDocument_MT", "Specified Encrypted file " + EFileName + " not found.", false , null);
						message = "AddDocument_MT : Specified Encrypted File : " + EFileName + " not found.";
						throw new JPISException( -6004, message );
					}
					DocSize = (int) hFile.length();						
					
					if( DocSize == 0 )
					{
						CPISGeneral.ErrorLog_MT( 4, -7000, "AddDocument_MT", "Unable to find the size of Encrypted file." + EFileName, false , null);
						message = "AddDocument_MT : Unable to find the size of Encrypted file : " + EFileName ;
						throw new JPISException( -7000, message );
					}
					
				}
				catch (NullPointerException Excep)
				{
					CPISGeneral.ErrorLog_MT( 3, -6001, "AddDocument_MT", "Encrypted FileName cannot be NULL.", false, null, Excep);
					message = "AddDocument_MT : Encrypted FileName cannot be NULL.";
					throw new JPISException( -6001, message );
				}
				catch(SecurityException Excep)
				{
					String Message = Excep.getMessage();
					CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, Excep);
					message = "AddDocument_MT : " + Message;
					throw new JPISException( -7000, message );
				}
			}
			else
			{
				DocSize = OrgDocSize;
			}
			
			oBlockRecInfo = new JPISRecoverVolBlock();
			oDocRecInfo = new JPISRecoverDoc();
							
			oSQLStat = new JPDBInteger();

			JPDBInteger oDocIndex = new JPDBInteger();
			JPDBInteger oVolBlockId = new JPDBInteger();
			oVolBlockPath = new JPDBString();
			JPDBInteger oDocOffset = new JPDBInteger();
			oVolumeName = new JPDBString();
			oVolBlockSize = new JPDBShort();	
			JPDBChar oReplicateType = new JPDBChar(); 
			oHomeSite = new JPDBShort();	
			JPDBString oHomeAdd = new JPDBString();	
			JPDBShort oHomePort = new JPDBShort();
			JPDBShort oSMSType = new JPDBShort();

			time3 = System.currentTimeMillis();
			try
			{
				JtsIsrvr.NGOISAddDocument (cabinetName, VolumeId, DocSize, UserIndex, oDocIndex,oVolBlockId,oVolBlockPath,oDocOffset,oVolumeName,oVolBlockSize,oReplicateType,oHomeSite,oHomeAdd,oHomePort,oSQLStat,oSMSType,OrgDocSize,VolEncrFlag);
						
				if( oSQLStat.value != 0 && oSQLStat.value != 60040 )
				{ 
					if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <SQLStat>"+oSQLStat.value+"</SQLStat>");
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "AddDocument_MT/NGOISAddDocument", oSQLStat.errorMsg, false, null );
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					message = "AddDocument_MT/NGOISAddDocument : " + oSQLStat.errorMsg;
					throw new JPISException( oSQLStat.value, message );
				}
			}catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <JtsCode>"+JtsCode+"</JtsCode>");
				CPISGeneral.ErrorLog_MT( 5, JtsCode, "AddDocument_MT/NGOISAddDocument", Excep.errorMsg, false , null , Excep );
				message = "AddDocument_MT/NGOISAddDocument : " + Excep.errorMsg;
				if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
				throw new JPISException( JtsCode, message );
			}

			time4 = System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <DocOffset>"+oDocOffset.value+"</DocOffset> <DocIndex>"+oDocIndex.value+"</DocIndex> <VolBlockId>"+oVolBlockId.value+"</VolBlockId>");

			lVolBlockId = oVolBlockId.value;
			String Version = "4.0";
			if( oSQLStat.value == 60040)
			{
				// new volume block is created
				if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");
				do
				{
					oBlockRecInfo.m_sHomeSite = oHomeSite.value;
					oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
					oBlockRecInfo.m_strVolumeName = oVolumeName.value;
					oBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
					oBlockRecInfo.m_cReplicateType = oReplicateType.value;
					oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;
					boolean BError = false;
					short port = 0;
					String tempstr1 = "";
					String tempstr2 = "";


					try
					{
						tempstr1 = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
		                                tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);
						
						try{
                	                                port = Short.parseShort(tempstr2);
                        	                }catch(NumberFormatException e){BError = true;}
				
						if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = Before ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");
						
						if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
						{
							CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :"+port+":");
							CPISIOInterface.ISCreateIntermediateVolBlock_MT( VolumeId, oHomeSite.value, oBlockRecInfo, tempstr1, port, oVolBlockId.value, Version );
						}
						else
							CPISIOInterface.ISCreateIntermediateVolBlock_MT( VolumeId, oHomeSite.value, oBlockRecInfo, oHomeAdd.value, oHomePort.value, oVolBlockId.value, Version,cabinetName,oSMSType.value,JtsIsrvr );

						if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <VolBlockId>"+oVolBlockId.value+"</VolBlockId>");
					}
					catch( JPISException ISExcep )
					{
						if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = ISCreateIntermediateVolBlock_MT failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw ISExcep;
					}

					lVolBlockId = oVolBlockId.value;

					oVolBlockId = new JPDBInteger();
			
					try
					{
						JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName,  VolumeId, DocSize, UserIndex, lVolBlockId,oDocIndex,oVolBlockId,oVolBlockPath,oDocOffset,oVolumeName,oVolBlockSize,oReplicateType,oHomeSite,oHomeAdd,oHomePort,oSQLStat,OrgDocSize,VolEncrFlag);

						if( oSQLStat.value != 0 && oSQLStat.value != 60040 )
						{
							CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", oSQLStat.errorMsg, false, null );
							if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <SQLStat>"+oSQLStat.value+"</SQLStat>");
							if(JtsCloseConFlag)
								JtsIsrvr.NGOCloseConnection();
							message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + oSQLStat.errorMsg;
							throw new JPISException( oSQLStat.value, message );
						}
					}catch(JtsException Excep)
					{	
						int JtsCode = Excep.getErrorCode();
						CPISGeneral.ErrorLog_MT( 5, JtsCode, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", Excep.errorMsg, false , null , Excep );
						if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed Deleting VolBlock:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <JtsCode>"+JtsCode+"</JtsCode>");
						// Delete VolBlock
						try{
							if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
							{
                                CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :"+port+":");
								CPISIOInterface.ISDeleteVolBlock_MT( VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value,tempstr1,port,(short)-1,(short)-1, Version );
							}
							else
								CPISIOInterface.ISDeleteVolBlock_MT( VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value,oHomeAdd.value,oHomePort.value,(short)-1,(short)-1, Version );
						}catch( JPISException ISExcep )
						{
							CPISGeneral.ErrorLog_MT( 1, ISExcep.m_nError, "AddDocument_MT/DeleteVolume_MT", "ISDeleteVolBlock failed for VolBlockId = " + lVolBlockId + " " + ISExcep.m_strMsg, false , null, ISExcep );
						}
						message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + Excep.errorMsg;
						if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
						throw new JPISException( JtsCode, message );
					}

					// Getting VolBlockPath, VolBlockId, DocOffset
					if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");
				} while( oSQLStat.value == 60040 );
			}
		
			oDocRecInfo.m_nDocIndex = oDocIndex.value;
			oDocRecInfo.m_nDocSize = DocSize;

			try
			{
				boolean BError = false;
				short port = 0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
                                String tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);
                                try{
                                       port = Short.parseShort(tempstr2);
                                }catch(NumberFormatException e){BError = true;}
				if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = Before ISAddDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");

				time5 = System.currentTimeMillis();
				if(VolEncrFlag == 'Y')
				{
					if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
                    {
                        CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :"+port+":");
                        CPISIOInterface.ISAddDoc_MT ( VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, EFileName, oDocOffset.value , tempstr1,port, Version );
                    }
					else
						CPISIOInterface.ISAddDoc_MT ( VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, EFileName, oDocOffset.value , oHomeAdd.value,oHomePort.value, Version, cabinetName,oSMSType.value,JtsIsrvr);
				}
				else
				{
					if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
                    {
                        CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :"+port+":");
                        CPISIOInterface.ISAddDoc_MT ( VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, FileName, oDocOffset.value , tempstr1,port, Version );
                    }
					else
						CPISIOInterface.ISAddDoc_MT ( VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, FileName, oDocOffset.value , oHomeAdd.value,oHomePort.value, Version, cabinetName,oSMSType.value,JtsIsrvr);
				}

				time6 = System.currentTimeMillis();
				if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = After ISAddDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");

			}
			catch( JPISException ISExcep )
			{
				CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "AddDocument_MT/JPISException", oSQLStat.errorMsg, false, null, ISExcep );
				if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = ISAddDoc_MT failed Deleting Doc from DB:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
				try
				{
					JtsIsrvr.NGOISDeleteDoc (cabinetName, VolumeId, oDocIndex.value, oSQLStat);
					if( oSQLStat.value != 0 )
					{
						CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "AddDocument_MT/NGOISDeleteDoc", oSQLStat.errorMsg, false, null );
					}
				}catch(JtsException Excep)
				{	
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "AddDocument_MT/NGOISDeleteDoc", Excep.errorMsg, false , null ,Excep);
				}

				if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

				throw ISExcep;
			}

			NewIsIndex.m_sVolumeId = VolumeId;
			NewIsIndex.m_nDocIndex = oDocIndex.value;

			if( oReplicateType.value == 'L' )
			{
				endtime = System.currentTimeMillis();
				if (CImageServer.ISPACKTIMELOG)
				{
					String TimeMessage = "Time taken by file: " + FileName + " in AddDocument_MT" + "\t\t" + (time2-time1) + "\t" + (time3-time2) + "\t" + (time4-time3) + "\t" + (time5-time4) + "\t" + (time6-time5) + "\t" + (endtime-time6) + "\tTotal Time : " + (endtime-time1);
					CPISGeneral.ErrorLog_MT(0,0,"AddDocument_MT", TimeMessage, false, null);
				}
				if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'L':\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <DocIndex>"+oDocIndex.value+"</DocIndex> <FileName>"+FileName+"</FileName>");
				if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
				return;
			}
		
			try
			{
				JtsIsrvr.NGOISGetSitesForAllVolumes (cabinetName, vVolReplicas, oSQLStat);
				if( oSQLStat.value != 0 )
				{
					if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <ErrorCode>"+oSQLStat.value+"</ErrorCode>");
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "AddDocument_MT/NGOISGetSitesForAllVolumes", oSQLStat.errorMsg, false, null );
					if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
					throw new JPISException( oSQLStat.value, oSQLStat.errorMsg );
				}
			}catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <JtsCode>"+JtsCode+"</JtsCode>");
				CPISGeneral.ErrorLog_MT( 5, JtsCode, "AddDocument_MT/NGOISGetSitesForAllVolumes", Excep.errorMsg, false , null ,Excep );
				message = "AddDocument_MT/NGOISGetSitesForAllVolumes : " + Excep.errorMsg;
				if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
				throw new JPISException( JtsCode, message );
			}

			if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");
			
			CPISGeneral.PrepareSitesForVolume ( vVolReplicas, VolumeSitesLocal );

			vSiteList = (Vector)VolumeSitesLocal.get( new Short(VolumeId) );

			if ( vSiteList == null || (vSize = vSiteList.size()) == 0)
			{
				if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
				return;
			}

			JPDBISSite[] oSiteList = new JPDBISSite[vSize];

			if ( vSiteList != null )
			{
				vSize = vSiteList.size();
				oSiteList = new JPDBISSite[vSize];
				vSiteList.copyInto( oSiteList );
			}

			JPISDocRepStat[] oRepStatList = new JPISDocRepStat[vSize];
			int i;

			for( i = 0; i < vSize; i++ )
			{
				oRepStatList[i] = new JPISDocRepStat();
				oRepStatList[i].m_sSiteId	= oSiteList[i].m_nId;
				oRepStatList[i].m_bDocStatus	= false;
			}
			
			if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = Before CPISReplication:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");

			new CPISReplication( JtsIsrvr, cabinetName, VolumeId, oDocIndex.value, DocSize, oHomeSite.value, UserIndex, oDocRecInfo, oDocDBData, FileName, null, 1 );

			if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");

			JPISBoolean Error = new JPISBoolean(false);
			CPISReplication replicas;
			for( i = 0; i < vSize; i++ )
			{
				replicas = new CPISReplication( JtsIsrvr, oRepStatList[i].m_sSiteId, oSiteList[i].m_strPath, oSiteList[i].m_nPortId, Error );
				replicas.start();
			}

			if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication loop:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");
			// wait for all replication threads to finish
			while (CPISReplication.replicationGroup.activeCount() != 0)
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

			if( Error.getValue() )
			{

				JPISException excp = new JPISException(-6025,"Error in document addition");                             
				if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT =Error in document addition:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <Error>"+Error.getValue()+"</Error>");
               				
				CPISGeneral.ErrorLog_MT( 3, -6025, "AddDocument_MT", "Error in document addition", false, null );
				
				if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
				throw excp;
			}
	
			if(JtsCloseConFlag)
			JtsIsrvr.NGOCloseConnection();
			if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'A':\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName>");
		}catch( Exception e )
                {
			int JtsCode = -1000;
                        CPISGeneral.ErrorLog_MT( -1000, JtsCode, "AddDocument_MT/Exception", e.getMessage(), false , null,e );
                        message = "AddDocument_MT/Exception : " + e.getMessage();
                        if(JtsCloseConFlag)
                                JtsIsrvr.NGOCloseConnection();

                        throw new JPISException( JtsCode, message );
                }
		catch( Error er )
                {
			int JtsCode = -1000;
                        CPISGeneral.ErrorLog_MT( -1000, JtsCode, "AddDocument_MT/Error", er.getMessage(), false , null,er );
                        message = "AddDocument_MT/Error : " + er.getMessage();
                        if(JtsCloseConFlag)
                                JtsIsrvr.NGOCloseConnection();

                        throw new JPISException( JtsCode, message );
                }
		
		finally
		{

			if( EFileName != null )
			{
				hFile = new File( EFileName );
				if( hFile.exists() )
				hFile.delete();	
			}
		}
		
	}


	
	public static void AddDocument_MT( String  ISProviderURL, String ISJndiContextFactory, String ISLookupBean,String cabinetName, short VolumeId, String FileName, JPDBRecoverDocData oDocDBData ,String UserIndex, JPISIsIndex NewIsIndex ) throws JPISException
	{
			int count = 0;
			while(count < NO_OF_RETRYS)
		{
		try{
					AddDocument1_MT( ISProviderURL, ISJndiContextFactory, ISLookupBean, cabinetName, VolumeId, FileName, oDocDBData,UserIndex, NewIsIndex );
			break;
			
			}catch(JPISException Excep)
			{
					if(Excep.m_nError == -10156 && count < NO_OF_RETRYS-1)
					{
							if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = Error -10156 in AddDocument1_MT retrying...:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <NoOfAttemptsSoFar>"+(count+1)+"</NoOfAttemptsSoFar>");
							count++;
					}else
					{
							CPISGeneral.ErrorLog_MT( 3, Excep.m_nError, "AddDocument_MT", Excep.m_strMsg, false , null, Excep );
							if(CImageServer.DebugLog.isDebugEnabled())CImageServer.DebugLog.debug("AddDocument_MT = Exception in AddDocument1_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <FileName>"+FileName+"</FileName> <ErrorCode>"+Excep.m_nError+"</ErrorCode>");
							throw Excep;
					}
			}
		}
	}



	/**************************************************************************
	 Adds a document to the specified cabinet volume through the image server.
	 The document is encrypted first when the volume requires it, and it is
	 replicated to the volume's other sites unless the replication type is 'L'.
	**************************************************************************/

	public static void AddDocument1_MT(String ISProviderURL, String ISJndiContextFactory, String ISLookupBean, String cabinetName,
		short VolumeId, String FileName, JPDBRecoverDocData oDocDBData, String UserIndex, JPISIsIndex NewIsIndex) throws JPISException
	{

		time1 = System.currentTimeMillis();
		if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("AddDocument_MT = After entering AddDocument_MT:\r\n\t<VolumeId>" + VolumeId +
				"</VolumeId> <FileName>" + FileName + "</FileName>");
		}
		int vSize = 0;
		int lVolBlockId = -1;
		Vector vSiteList = new Vector();
		Vector vVolReplicas	= new Vector();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
		Hashtable VolumeSitesLocal = new Hashtable();
		String ISEncoding = CImageServer.ISEncoding;
		String PasswordAlgorithm = null;
		String EncrKey = null;
		String EFileName = null;
		java.io.File hFile;
		try
		{
			if ( cabinetName == null )
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
					"Invalid cabinet name specified." , false, null);
				message = "AddDocument_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001, message);
			}
			if ( VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
					"Invalid VolumeId specified." , false, null);
				message = "AddDocument_MT : Invalid Volume ID : " + VolumeId + " specified.";
				throw new JPISException(-6001, message);
			}

			if ( UserIndex == null )
			{
				UserIndex = new String("");
			}

			if ( FileName == null )
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"AddDocument_MT",
					"Invalid Filename specified." , false, null);
				message = "AddDocument_MT : Invalid File Name : " + FileName + " specified.";
				throw new JPISException(-6001, message);
			}

			if ( NewIsIndex == null )
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"AddDocument_MT",
					"Invalid Output Parameter For NewIsIndex:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For NewIsIndex : " + 	NewIsIndex + " specified.";
				throw new JPISException(-6001, message);
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before opening document file:\r\n\t<VolumeId>" +
					VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}

			int DocSize;
			int OrgDocSize;

			try
			{
				hFile = new java.io.File(FileName);
				boolean fileFlag = hFile.isFile();
				if ( fileFlag == false )
				{
					CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT",
						"Specified file " + FileName + " not found." , false, null);
					message = "AddDocument_MT : Specified File : " +
						FileName + " not found." ;
					throw new JPISException(-6004, message);
				}
				DocSize = (int)hFile.length();
				OrgDocSize = DocSize;
				if ( DocSize == 0 )
				{
					CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT",
						"Unable to find the size of source file." +
						FileName,false, null);
					message = "AddDocument_MT : Unable to find the size of source file : " +
						FileName;
					throw new JPISException(-7000, message);
				}

			}
			catch ( java.lang.NullPointerException Excep )
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
					"FileName cannot be NULL.", false, null, Excep);
				message = "AddDocument_MT : FileName cannot be NULL.";
				throw new JPISException(-6001, message);
			}
			catch ( java.lang.SecurityException Excep )
			{
				String Message = Excep.getMessage();
				CPISGeneral.ErrorLog_MT(4, -7000,
					"AddDocument_MT", Message, false, null, Excep);
				message = "AddDocument_MT : " + Message;
				throw new JPISException(-7000, message);
			}

			time2 = System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before connecting JTS:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}

			JtsConnection.clientServiceHandlerHome=null;
			try
			{
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(ISProviderURL, ISJndiContextFactory, ISLookupBean, "","");
				JtsCloseConFlag = true;

			}
			catch( JtsException JtsExcep )
			{
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
				}
				CPISGeneral.ErrorLog_MT(5,JtsCode, "AddDocument_MT", JtsExcep.errorMsg,
					false, null, JtsExcep);
				message = "AddDocument_MT : " + JtsExcep.errorMsg;
				throw new JPISException (JtsCode, message );
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After connecting JTS and before NGOISAddDocument call:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}

			JPDBShort oHomeSite	= new JPDBShort();
			JPDBString oVolumeName	= new JPDBString();
			JPDBShort oVolBlockSize	= new JPDBShort();
			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger oSQLStat		= new JPDBInteger();
			JPDBString oSiteName	= new JPDBString();
			JPDBChar oRepType	= new JPDBChar();
			JPDBChar oVolEncrFlag = new JPDBChar();
			JPDBString oEncrKey = new JPDBString();
			JPDBString oPasswordAlgorithm = new JPDBString();
			char VolEncrFlag;

			try
			{
				JtsIsrvr.NGOISGetVolumeAttributes(
					cabinetName,
					VolumeId,
					oHomeSite,
					oSiteName,
					oVolumeName,
					oVolBlockSize,
					oRepType,
					oVolBlockPath,
					oSQLStat,
					oVolEncrFlag,
					oPasswordAlgorithm,
					oEncrKey);

				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT",  oSQLStat.errorMsg, false, null);
					message = " AddDocument_MT : " + oSQLStat.errorMsg;
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value, message);
				}
				VolEncrFlag = oVolEncrFlag.value;
				EncrKey = oEncrKey.value;
				PasswordAlgorithm = oPasswordAlgorithm.value;
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", Excep.errorMsg, false, null, Excep);
				message = " AddDocument_MT : " + Excep.errorMsg;
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException(JtsCode, message);
			}

			if (VolEncrFlag == 'Y')
			{
				String tmpFile = FileName.substring(FileName.lastIndexOf(System.getProperty("file.separator"))+1);
				EFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).
					append(Thread.currentThread().getId()).append("_").append(tmpFile).toString();
				try
				{
					CPISSecureTxn.EncryptDoc_MT(FileName, PasswordAlgorithm, EncrKey, EFileName);
				}
				catch (JPISException ISExcep)
				{
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}

				try
				{
					hFile = new java.io.File(EFileName);
					boolean fileFlag = hFile.isFile();
					if ( fileFlag == false )
					{
						CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT",
							"Specified Encrypted file " + EFileName + " not found." , false, null);
						message = "AddDocument_MT : Specified Encrypted File : " +
							EFileName + " not found." ;
						throw new JPISException(-6004, message);
					}
					DocSize = (int)hFile.length();
					if ( DocSize == 0 )
					{
						CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT",
							"Unable to find the size of Encrypted file." +
							EFileName, false, null);
						message = "AddDocument_MT : Unable to find the size of Encrypted file : " +
							EFileName;
						throw new JPISException(-7000, message);
					}
				}
				catch ( java.lang.NullPointerException Excep )
				{
					CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
						"Encrypted FileName cannot be NULL.", false, null, Excep);
					message = "AddDocument_MT : Encrypted FileName cannot be NULL.";
					throw new JPISException(-6001, message);
				}
				catch ( java.lang.SecurityException Excep )
				{
					String Message = Excep.getMessage();
					CPISGeneral.ErrorLog_MT(4, -7000,
						"AddDocument_MT", Message, false, null, Excep);
					message = "AddDocument_MT : " + Message;
					throw new JPISException(-7000, message);
				}
			}

			JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();
			JPISRecoverDoc oDocRecInfo = new JPISRecoverDoc();
			oSQLStat	= new JPDBInteger();
			JPDBInteger oDocIndex	= new JPDBInteger();
			JPDBInteger oVolBlockId	= new JPDBInteger();
			oVolBlockPath = new JPDBString();
			JPDBInteger oDocOffset	= new JPDBInteger();
			oVolumeName	= new JPDBString();
			oVolBlockSize	= new JPDBShort();
			JPDBChar oReplicateType = new JPDBChar();
			oHomeSite = new JPDBShort();
			JPDBString oHomeAdd = new JPDBString();
			JPDBShort oHomePort = new JPDBShort();
			JPDBShort oSMSType = new JPDBShort();

			time3 = System.currentTimeMillis();

			try
			{
				JtsIsrvr.NGOISAddDocument(
					cabinetName,
					VolumeId,
					DocSize,
					UserIndex,
					oDocIndex,
					oVolBlockId,
					oVolBlockPath,
					oDocOffset,
					oVolumeName,
					oVolBlockSize,
					oReplicateType,
					oHomeSite,
					oHomeAdd,
					oHomePort,
					oSQLStat,
					oSMSType,OrgDocSize,
					VolEncrFlag);
				if (( oSQLStat.value != 0 ) && ( oSQLStat.value != 60040 ))
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISAddDocument", oSQLStat.errorMsg, false, null);
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <SQLStat>" + oSQLStat.value + "</SQLStat>");
					}
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();
					message = "AddDocument_MT/NGOISAddDocument : " + oSQLStat.errorMsg;
					throw new JPISException (oSQLStat.value, message);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocument", Excep.errorMsg, false, null, Excep);
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + oSQLStat.value + "</JtsCode>");
				}
				message = "AddDocument_MT/NGOISAddDocument : " + Excep.errorMsg;
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException(JtsCode, message);
			}

			time4 = System.currentTimeMillis();

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocument:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <DocOffset>" + oDocOffset.value + "</DocOffset> <DocIndex>" + oDocIndex.value + "</DocIndex> <VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
			}

			lVolBlockId = oVolBlockId.value;
			String Version = "4.0";

			// Status 60040: a new volume block has to be created before the document can be added
			if ( oSQLStat.value == 60040 )
			{
				if ( CImageServer.DebugLog.isDebugEnabled() )
				{
					CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
				}

				do
				{
					oBlockRecInfo.m_sHomeSite = oHomeSite.value;
					oBlockRecInfo.m_strDefVolumePath =  oVolBlockPath.value;
					oBlockRecInfo.m_strVolumeName	  = oVolumeName.value;
					oBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
					oBlockRecInfo.m_cReplicateType = oReplicateType.value;
					oBlockRecInfo.m_strVolBlockPath	= oVolBlockPath.value;
					boolean BError = false;
					short port = 0;
					String tempstr1 = "";
					String tempstr2 = "";

					try
					{
						tempstr1 = CImageServer.readIniForSMS("SMSIp", oHomeSite.value, cabinetName);
						tempstr2 = CImageServer.readIniForSMS("SMSPort", oHomeSite.value, cabinetName);

						try
						{
							port = Short.parseShort(tempstr2);
						}
						catch(NumberFormatException e)
						{
							BError = true;
						}

						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog.debug("AddDocument_MT = Before ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
						}

						if ( !tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError )
						{
							CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
							CPISIOInterface.ISCreateIntermediateVolBlock_MT	(
								VolumeId,
								oHomeSite.value,
								oBlockRecInfo,
								tempstr1,
								port,
								oVolBlockId.value,
								Version);
						}
						else
						{
							CPISIOInterface.ISCreateIntermediateVolBlock_MT	(
								VolumeId,
								oHomeSite.value,
								oBlockRecInfo,
								oHomeAdd.value,
								oHomePort.value,
								oVolBlockId.value,
								Version,
								cabinetName,
								oSMSType.value,
								JtsIsrvr);
						}

						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
						}

					}
					catch ( JPISException ISExcep )
					{
						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog.debug("AddDocument_MT = ISCreateIntermediateVolBlock_MT failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
						}
						if ( JtsCloseConFlag )
							JtsIsrvr.NGOCloseConnection();

						throw ISExcep;
					}

					lVolBlockId = oVolBlockId.value;
					oVolBlockId = new JPDBInteger();

					try
					{
						JtsIsrvr.NGOISAddDocWithVolBlockCreation(
							cabinetName,
							VolumeId,
							DocSize,
							UserIndex,
							lVolBlockId,
							oDocIndex,
							oVolBlockId,
							oVolBlockPath,
							oDocOffset,
							oVolumeName,
							oVolBlockSize,
							oReplicateType,
							oHomeSite,
							oHomeAdd,
							oHomePort,
							oSQLStat,OrgDocSize,
							VolEncrFlag);
						if ((oSQLStat.value != 0 ) && (oSQLStat.value != 60040))
						{
							CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", oSQLStat.errorMsg, false, null);
							if ( CImageServer.DebugLog.isDebugEnabled() )
							{
								CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <SQLStat>" + oSQLStat.value + "</SQLStat>");
							}
							if ( JtsCloseConFlag )
								JtsIsrvr.NGOCloseConnection();
							message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + oSQLStat.errorMsg;
							throw new JPISException (oSQLStat.value, message);
						}
					}
					catch ( JtsException Excep )
					{
						int JtsCode = Excep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", Excep.errorMsg, false, null, Excep);
						if ( CImageServer.DebugLog.isDebugEnabled() )
						{
							CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed Deleting VolBlock:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
						}

						try
						{
							if ( !tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError )
							{
								CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
								CPISIOInterface.ISDeleteVolBlock_MT	(
									VolumeId,
									oHomeSite.value,
									lVolBlockId,
									oVolBlockPath.value,
									tempstr1,
									port,
									(short)-1,
									(short)-1,
									Version);
							}
							else
							{
								CPISIOInterface.ISDeleteVolBlock_MT	(
									VolumeId,
									oHomeSite.value,
									lVolBlockId,
									oVolBlockPath.value,
									oHomeAdd.value,
									oHomePort.value,
									(short)-1,
									(short)-1,
									Version);
							}
						}
						catch(JPISException ISExcep)
						{
							CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError, "AddDocument_MT/DeleteVolume_MT",
								"ISDeleteVolBlock failed for VolBlockId = " + oVolBlockId.value+ " " + ISExcep.m_strMsg, false, null, ISExcep);
						}

						message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + Excep.errorMsg;
						if ( JtsCloseConFlag )
							JtsIsrvr.NGOCloseConnection();

						throw new JPISException (JtsCode, message);
					}
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
					}
				} while( oSQLStat.value == 60040 );
			}

			oDocRecInfo.m_nDocIndex = oDocIndex.value;
			oDocRecInfo.m_nDocSize = DocSize;

			try
			{
				boolean BError = false;
				short port = 0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp", oHomeSite.value, cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort", oHomeSite.value, cabinetName);

				try
				{
					port = Short.parseShort(tempstr2);
				}
				catch(NumberFormatException e)
				{
					BError = true;
				}

				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = Before ISAddDoc_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
				}

				time5 = System.currentTimeMillis();

				if (VolEncrFlag == 'Y')
				{
					if ( !tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError )
					{
						CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
						CPISIOInterface.ISAddDoc_MT (
							VolumeId,
							oHomeSite.value,
							lVolBlockId,
							oVolBlockPath.value,
							oDocRecInfo,
							oDocDBData,
							EFileName,
							oDocOffset.value,
							tempstr1,
							port,
							Version);
					}
					else
					{
						CPISIOInterface.ISAddDoc_MT (
							VolumeId,
							oHomeSite.value,
							lVolBlockId,
							oVolBlockPath.value,
							oDocRecInfo,
							oDocDBData,
							EFileName,
							oDocOffset.value,
							oHomeAdd.value,
							oHomePort.value,
							Version,
							cabinetName,
							oSMSType.value,
							JtsIsrvr);
					}
				}
				else
				{
					if ( !tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError )
					{
						CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
						CPISIOInterface.ISAddDoc_MT (
							VolumeId,
							oHomeSite.value,
							lVolBlockId,
							oVolBlockPath.value,
							oDocRecInfo,
							oDocDBData,
							FileName,
							oDocOffset.value,
							tempstr1,
							port,
							Version);
					}
					else
					{
						CPISIOInterface.ISAddDoc_MT (
							VolumeId,
							oHomeSite.value,
							lVolBlockId,
							oVolBlockPath.value,
							oDocRecInfo,
							oDocDBData,
							FileName,
							oDocOffset.value,
							oHomeAdd.value,
							oHomePort.value,
							Version,
							cabinetName,
							oSMSType.value,
							JtsIsrvr);
					}
				}

				time6 = System.currentTimeMillis();

				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = After ISAddDoc_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
				}
			}
			catch ( JPISException ISExcep )
			{
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = ISAddDoc_MT failed Deleting Doc from DB:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
				}
				try
				{
					JtsIsrvr.NGOISDeleteDoc(
						cabinetName,
						VolumeId,
						oDocIndex.value,
						oSQLStat);
					if (oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISDeleteDoc", oSQLStat.errorMsg, false, null);
					}
				}
				catch (JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISDeleteDoc", Excep.errorMsg, false, null, Excep);
				}

				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			}

			NewIsIndex.m_sVolumeId = VolumeId;
			NewIsIndex.m_nDocIndex = oDocIndex.value;

			if (oReplicateType.value == 'L')
			{
				endtime = System.currentTimeMillis();

				if (CImageServer.ISPACKTIMELOG)
				{
					String TimeMessage = new StringBuilder().append("Time taken by file: ").append(FileName).append(" in AddDocument_MT").
					append("\t\t").append(time2-time1).append("\t").append(time3-time2).append("\t").
					append(time4-time3).append("\t").append(time5-time4).append("\t").append(time6-time5).
					append("\t").append(endtime-time6).append("\tTotal Time : ").append(endtime-time1).toString();

					CPISGeneral.ErrorLog_MT(0 , 0 ,"AddDocument_MT", TimeMessage, false, null);
				}

				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'L':\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <DocIndex>" + oDocIndex.value + "</DocIndex> <FileName>" + FileName + "</FileName>");
				}

				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();
				return;
			}

			try
			{
				JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas, oSQLStat);
				if ( oSQLStat.value != 0 )
				{
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + oSQLStat.value + "</ErrorCode>");
					}
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISGetSitesForAllVolumes", oSQLStat.errorMsg, false, null);
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException (oSQLStat.value, oSQLStat.errorMsg);
				}
			}
			catch ( JtsException Excep )
			{
				int JtsCode = Excep.getErrorCode();
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
				}
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISGetSitesForAllVolumes", Excep.errorMsg, false, null, Excep);
				message = "AddDocument_MT/NGOISGetSitesForAllVolumes : " + Excep.errorMsg;
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException (JtsCode, message);
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}

			CPISGeneral.PrepareSitesForVolume (vVolReplicas, VolumeSitesLocal);
			vSiteList = (Vector)VolumeSitesLocal.get(new Short(VolumeId));

			if (( vSiteList == null ) || ( (vSize = vSiteList.size()) == 0 ))
			{
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();
				return;
			}

			JPDBISSite[] oSiteList = new JPDBISSite[vSize];
			if (vSiteList != null)
			{
				vSize = vSiteList.size();
				oSiteList = new JPDBISSite[vSize];
				vSiteList.copyInto(oSiteList);
			}

			JPISDocRepStat[] oRepStatList = new JPISDocRepStat[vSize];
			int i;
			for(i = 0; i < vSize; i++)
			{
				oRepStatList[i] = new JPISDocRepStat();
				oRepStatList[i].m_sSiteId = oSiteList[i].m_nId;
				oRepStatList[i].m_bDocStatus = false;
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before CPISReplication:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}

			new CPISReplication(JtsIsrvr, cabinetName, VolumeId, oDocIndex.value, DocSize,  oHomeSite.value,UserIndex, oDocRecInfo, oDocDBData, FileName, null, 1);
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}
			CPISReplication replicas;
			JPISBoolean Error1 = new JPISBoolean(false);
			for (i = 0; i < vSize; i++)
			{
				replicas = new CPISReplication(JtsIsrvr, oRepStatList[i].m_sSiteId,
					oSiteList[i].m_strPath, oSiteList[i].m_nPortId, Error1);
				replicas.start();
			}
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication loop:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}

			// Wait until all replication threads have finished
			while ( CPISReplication.replicationGroup.activeCount() != 0 )
			{
				try
				{
					Thread.sleep(1000);
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}

			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();

			if ( Error1.getValue() == true )
			{
				JPISException excp = new JPISException( -6025, "Error in document addition");
				CPISGeneral.ErrorLog_MT(3, -6025, "AddDocument_MT", "Error in document addition", false, null);
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT =Error in document addition:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <Error>" + Error1.getValue() + "</Error>");
				}
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection();

				throw excp;
			}

			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'A':\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}
		}
		catch (java.lang.Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000 , JtsCode , "AddDocument_MT/Exception", e.getMessage(), false, null, e);
			message = "AddDocument_MT/Exception : " + e.getMessage();
			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, message);
		}
		catch ( java.lang.Error er )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000 , JtsCode , "AddDocument_MT/Error", er.getMessage(), false, null, er);
			message = "AddDocument_MT/Error : " + er.getMessage();
			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode, message);
		}
		finally
		{
			// Remove the temporary encrypted copy
			if ( EFileName != null )
			{
				hFile = new java.io.File(EFileName);
				if ( hFile.exists() )
					hFile.delete();
			}
		}
	}



	public static void AddDocument_MT(JtsConnection JtsCon, String JtsAddress, short PortId,
		String cabinetName, short VolumeId, String FileName, JPDBRecoverDocData oDocDBData, String UserIndex,
		JPISIsIndex NewIsIndex, String tranFlag) throws JPISException
	{
		// Retries on error -10156, up to NO_OF_RETRYS attempts in total
		int count = 0;
		while(count < NO_OF_RETRYS)
		{
			try
			{
				AddDocument1_MT(JtsCon, JtsAddress, PortId, cabinetName, VolumeId, FileName,
					oDocDBData, UserIndex, NewIsIndex, tranFlag);
				break;
			}
			catch(JPISException Excep)
			{
				if(Excep.m_nError == -10156 && count < NO_OF_RETRYS - 1)
				{
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = Error -10156 in AddDocument1_MT retrying...:\r\n\t<VolumeId>" +
							VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <NoOfAttemptsSoFar>" + (count+1) + "</NoOfAttemptsSoFar>");
					}
					count++;

					continue;
				}
				CPISGeneral.ErrorLog_MT(3, Excep.m_nError, "AddDocument_MT", Excep.m_strMsg,false, null, Excep);

				if(CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = Exception in AddDocument1_MT:\r\n\t<VolumeId>" +
						VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + Excep.m_nError + "</ErrorCode>");
				}
				throw Excep;
			}
		}
	}

	// This is the main routine for adding a document
	public static void AddDocument1_MT(JtsConnection JtsCon, 
					   String JtsAddress, 
					   short PortId, 
					   String cabinetName, 
					   short VolumeId,		
					   String FileName, 
					   JPDBRecoverDocData oDocDBData, 
					   String UserIndex, 
					   JPISIsIndex NewIsIndex,
					   String tranFlag	
					   ) throws JPISException
	{
		time1 = System.currentTimeMillis();
		
		if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("AddDocument_MT = After entering AddDocument_MT:\r\n\t<VolumeId>" + 
					VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
		}
		
		int vSize							=			0;
		int lVolBlockId						=			-1;
		Vector vSiteList					=			new Vector();
		Vector vVolReplicas					=			new Vector();
		JtsImgSrvr JtsIsrvr					=			null;
		boolean JtsCloseConFlag				=			false;
		String message						=			null;
		Hashtable VolumeSitesLocal =            new Hashtable();
		String ISEncoding					= CImageServer.ISEncoding;
		String PasswordAlgorithm			= null;
    	String EncrKey 						= null;
    	String EFileName			  		= null;
		File hFile;
	    try
	    {				
			// Check for connection parameters
			if (JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", 
					"Invalid Socket Handle or Connection parameters to connect to Transaction Server." ,
					false,
					null);

				message = "AddDocument_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException (-6001, message);
				}

					// Check for valid PortId
			if (PortId < 0 || PortId > 65535)
			{	
				CPISGeneral.ErrorLog_MT (3, -6001, "AddDocument_MT", 
						"Invalid PortId specified." , false, null);
							
				message = "AddDocument_MT : Invalid PortId : " + PortId + " specified.";
				throw new JPISException (-6001, message);
				}

			// Check for valid cabinetName
			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", 
					"Invalid cabinet name specified." ,false,null);

				message = "AddDocument_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException (-6001, message);
			}

			// Check for valid VolumeId
			if (VolumeId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", 
				"Invalid VolumeId specified." ,false,null);

			message = "AddDocument_MT : Invalid Volume ID : " + VolumeId + " specified.";
			throw new JPISException (-6001, message);
			}


			// Check for Null UserIndex
			if(UserIndex == null)
				UserIndex = new String(""); //cannot keep String as NULL.
			
			// Check for valid FileName
			if(FileName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", 
					"Invalid Filename specified." ,false,null);

				message = "AddDocument_MT : Invalid File Name : " + FileName + " specified.";
				throw new JPISException (-6001, message);
			}

			// Check for Valid NewIsIndex Pointer
			if(NewIsIndex == null )
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", 
						"Invalid Output Parameter For NewIsIndex:NULL specified.",false,null);

				message = "AddDocument_MT : Invalid Output Parameter For NewIsIndex : " + NewIsIndex + " specified.";
				throw new JPISException (-6001, message);
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before opening document file:\r\n\t<VolumeId>" + 
					VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}
			
			int OrgDocSize = 0;
			int DocSize = 0;			
			try
			{
				// Check that the file exists
				hFile = new File(FileName);
    		    boolean fileFlag = (hFile).isFile();	
    		    if(! fileFlag)
		        {
    		    	CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT", 
    		    												"Specified file " + FileName + " not found." ,false,null);
					message = "AddDocument_MT : Specified File : " + FileName + " not found.";
					throw new JPISException (-6004, message);
    		    }
    		    OrgDocSize = (int)hFile.length();
    		    if (OrgDocSize == 0)
    		    {
    		    	CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", 
					"Unable to find the size of source file." + FileName ,false,null);
    		    	message = "AddDocument_MT : Unable to find the size of source file : " + FileName;
					throw new JPISException (-7000, message);
    		    }
		    }
		    catch (NullPointerException Excep)
		    {
		    	CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", 
						"FileName cannot be NULL.",false,null,Excep);
				message = "AddDocument_MT : FileName cannot be NULL.";
				throw new JPISException (-6001, message);
		    }
		    catch (SecurityException Excep)
		    {		    		    			
		    	String Message = Excep.getMessage();
				CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", 
					Message,false,null,Excep);

		    	message = "AddDocument_MT : " + Message;
				throw new JPISException (-7000, message);		    	
		    }

			time2 = System.currentTimeMillis();
			
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before connecting JTS:\r\n\t<VolumeId>" + 
					VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}
			
			if (CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
			 
					JtsIsrvr.NGOConnectToServer (
						CImageServer.ISProviderURL,
						CImageServer.ISJndiContextFactory,
						CImageServer.ISLookupBean,						
						CImageServer.ISUrlPackagePrefix,
						CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch (JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection(IsJNDI) failed:\r\n\t<VolumeId>" + 
							VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + 
							JtsCode + "</JtsCode>");
					}
					CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", 
					JtsExcep.errorMsg,false,null,JtsExcep);
					message = "AddDocument_MT : " + JtsExcep.errorMsg;
					throw new JPISException (JtsCode, message);
				}
			}	
			else if (JtsCon == null)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
			 
					JtsIsrvr.NGOConnectToServer (JtsAddress, PortId, 0);
					JtsCloseConFlag = true;
				}
				catch (JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection failed:\r\n\t<VolumeId>" + 
							VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + 
							JtsCode + "</JtsCode>");
					}
					CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", 
					JtsExcep.errorMsg,false,null,JtsExcep);
					message = "AddDocument_MT : " + JtsExcep.errorMsg;
					throw new JPISException (JtsCode, message);
				}
			}
			else
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After connecting JTS and before NGOISAddDocument call:\r\n\t<VolumeId>" + 
					VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}

			//INSTANCIATE JTS VARIABLES
			JPDBShort oHomeSite						=		new JPDBShort();
			JPDBString oVolumeName					=		new JPDBString();
			JPDBShort oVolBlockSize					=		new JPDBShort();
			JPDBString oVolBlockPath				=		new JPDBString();
			JPDBInteger oSQLStat					=		new JPDBInteger();  
			JPDBString oSiteName					=		new JPDBString();
			JPDBChar oRepType                       =       new JPDBChar();

			JPDBChar oVolEncrFlag					=		new JPDBChar();
	    	JPDBString oEncrKey 					= 		new JPDBString();
	    	JPDBString oPasswordAlgorithm			= 		new JPDBString();
	    	
	    	char VolEncrFlag;

			try
			{	
				
				JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,
										 VolumeId,
										 oHomeSite, 
										 oSiteName,										 
										 oVolumeName,
										 oVolBlockSize,
										 oRepType,
										 oVolBlockPath,
										 oSQLStat,
										 oVolEncrFlag,
										 oPasswordAlgorithm,
										 oEncrKey
										 );
						 
				if(oSQLStat.value != 0) 
				{			
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT", 
						oSQLStat.errorMsg ,false,null);
					message = " AddDocument_MT : " + oSQLStat.errorMsg;
					if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
					throw new JPISException (oSQLStat.value, message);
				}
				VolEncrFlag = oVolEncrFlag.value;
				EncrKey = oEncrKey.value;			
				PasswordAlgorithm = oPasswordAlgorithm.value;
			}
			catch (JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();

				CPISGeneral.ErrorLog_MT(5, JtsCode, 
					"AddDocument_MT", Excep.errorMsg,false,null,Excep);
				message = " AddDocument_MT : " + Excep.errorMsg;
				if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
				throw new JPISException (JtsCode, message);
			}
			if(VolEncrFlag == 'Y')
			{	
				String tmpFile = FileName.substring(FileName.lastIndexOf(System.getProperty("file.separator"))+1);
				EFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append(Thread.currentThread().getId()).append("_").append(tmpFile).toString();
				try
				{
					CPISSecureTxn.EncryptDoc_MT(FileName,PasswordAlgorithm,EncrKey,EFileName);
				}
				catch (JPISException ISExcep)
				{					
					if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}	
			
				try
				{
					hFile = new File(EFileName);				
    		    	boolean fileFlag = (hFile).isFile();
    		    	if(!fileFlag)
		        	{
		        		CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT", 
		        									"Specified Encrypted file " + EFileName + " not found." ,false,null);			    	
						message = "AddDocument_MT : Specified Encrypted File : " + EFileName + " not found.";
						throw new JPISException (-6004, message);
		        	}
		    	
					DocSize = (int)hFile.length();
	    		    if (DocSize == 0)
	    		    {
	    		    	CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", 
						"Unable to find the size of Encrypted file." + EFileName ,false,null);
	    		    	message = "AddDocument_MT : Unable to find the size of Encrypted file : " + EFileName;
						throw new JPISException (-7000, message);
	    		    }
				}
				catch (NullPointerException Excep)
				{
					CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", 
							"Encrypted FileName cannot be NULL.",false,null,Excep);
					message = "AddDocument_MT : Encrypted FileName cannot be NULL.";
					throw new JPISException (-6001, message);
				}
				
				catch (SecurityException Excep)
			    {		    		    			
			    	String Message = Excep.getMessage();
					CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", 
						Message,false,null,Excep);

			    	message = "AddDocument_MT : " + Message;
					throw new JPISException (-7000, message);		    	
			    }
				
			}
			else DocSize = OrgDocSize;
			
			JPISRecoverVolBlock oBlockRecInfo		=	new JPISRecoverVolBlock();
			JPISRecoverDoc oDocRecInfo				=	new JPISRecoverDoc();
			oSQLStat								=	new JPDBInteger();  
			JPDBInteger oDocIndex					=	new JPDBInteger();
			JPDBInteger oVolBlockId					=	new JPDBInteger();
			oVolBlockPath							=	new JPDBString();
			JPDBInteger oDocOffset					=	new JPDBInteger();
			oVolumeName								=	new JPDBString();
			oVolBlockSize							=	new JPDBShort();
			JPDBChar    oReplicateType              =   new JPDBChar();
			oHomeSite								=	new JPDBShort();  
			JPDBString oHomeAdd						=   new JPDBString(); //for socket address
            JPDBShort  oHomePort                    =   new JPDBShort();//for socket port
			JPDBShort  oSMSType                     =   new JPDBShort();

			time3 = System.currentTimeMillis();

			try
			{
				
				JtsIsrvr.NGOISAddDocument(
		    		cabinetName,
		    		VolumeId,
		    		DocSize,
				    UserIndex,
				    oDocIndex, 
				    oVolBlockId,
				    oVolBlockPath,
				    oDocOffset,
				    oVolumeName,
				    oVolBlockSize,
				    oReplicateType,
                    oHomeSite,
                    oHomeAdd,
                    oHomePort,
				    oSQLStat,
				    tranFlag,
				    oSMSType,
				    OrgDocSize,
				    VolEncrFlag
				    );
				    if(oSQLStat.value != 0 && oSQLStat.value != 60040) 
				     {
				    	if (CImageServer.DebugLog.isDebugEnabled())
				    	{
				    		CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>" + 
				    			VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <SQLStat>" + 
				    			oSQLStat.value + "</SQLStat>");
				    	}
                        CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
                              "AddDocument_MT/NGOISAddDocument", oSQLStat.errorMsg ,false,null);
                             if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
				    	 message = "AddDocument_MT/NGOISAddDocument : " + oSQLStat.errorMsg;
		                  throw new JPISException (oSQLStat.value, message);
	                }
		        }
		        catch (JtsException Excep)
		        {
		            int JtsCode = Excep.getErrorCode();
		             
					if (CImageServer.DebugLog.isDebugEnabled())
					{
				    CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>" + 
				    			VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + 
				    			oSQLStat.value + "</JtsCode>");
					}
					CPISGeneral.ErrorLog_MT(5, JtsCode, 
						 "AddDocument_MT/NGOISAddDocument", Excep.errorMsg,false,null,Excep);
		            message = "AddDocument_MT/NGOISAddDocument : " + Excep.errorMsg;
		             if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			        throw new JPISException (JtsCode, message);
		        }

		        time4 = System.currentTimeMillis();

		        if (CImageServer.DebugLog.isDebugEnabled())
				{
			    CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocument:\r\n\t<VolumeId>" + 
			    			VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <DocOffset>" + 
			    			oDocOffset.value + "</DocOffset> <DocIndex>" + oDocIndex.value + "</DocIndex> <VolBlockId>" + 
			    			oVolBlockId.value + "</VolBlockId>");
				}

				lVolBlockId = oVolBlockId.value;
				String Version = "4.0";
				// 60040: a new volume block has to be created before the document can be added
				if(oSQLStat.value == 60040)
				{
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:\r\n\t<VolumeId>" + 
								VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
					}

					do{
						oBlockRecInfo.m_sHomeSite = 		oHomeSite.value;
						oBlockRecInfo.m_strDefVolumePath =	oVolBlockPath.value;
						oBlockRecInfo.m_strVolumeName = 	oVolumeName.value;
						oBlockRecInfo.m_sVolBlockSize = 	oVolBlockSize.value;
						oBlockRecInfo.m_cReplicateType =    oReplicateType.value;
						oBlockRecInfo.m_strVolBlockPath =	oVolBlockPath.value;
						boolean BError = false;
						short port = 0;
						String tempstr1 = "";
						String tempstr2 = "";
						try
						{
							tempstr1= CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
							tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);
							
							try
							{
								port= Short.parseShort(tempstr2);
							}
							catch(NumberFormatException e)
							{
								BError = true;
							}	

							if (CImageServer.DebugLog.isDebugEnabled())
							{
								CImageServer.DebugLog.debug("AddDocument_MT = Before ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + 
										VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
							}

						if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
						{
							CPISGeneral.ErrorLog(6,0,"RegisterConnection",
													"Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
								CPISIOInterface.ISCreateIntermediateVolBlock_MT 
					(
											VolumeId, 
											oHomeSite.value, 
											oBlockRecInfo, 		
											tempstr1,
											port,
											oVolBlockId.value, 
											Version
											);
						}
						else   //if no SMSIP and Port is found then go through MM
						{
							CPISIOInterface.ISCreateIntermediateVolBlock_MT 
							(
																VolumeId, 
																oHomeSite.value, 
																oBlockRecInfo,
																oHomeAdd.value,	
																oHomePort.value,
																oVolBlockId.value, 
																Version,cabinetName,oSMSType.value,JtsIsrvr
							);
						}
							if (CImageServer.DebugLog.isDebugEnabled())
							{
								CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + 
										VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <VolBlockId>" + 
										oVolBlockId.value + "</VolBlockId>");
							}
						}
						catch (JPISException ISExcep)
						{
							if (CImageServer.DebugLog.isDebugEnabled())
							{
								CImageServer.DebugLog.debug("AddDocument_MT = ISCreateIntermediateVolBlock_MT failed:\r\n\t<VolumeId>" + 
										VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + 
										ISExcep.m_nError + "</ErrorCode>");
							}
							if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
				            throw ISExcep;
						 }

						lVolBlockId = oVolBlockId.value;

						oVolBlockId = new JPDBInteger();
						try
						{
							JtsIsrvr.NGOISAddDocWithVolBlockCreation(
	    								cabinetName, 
									    VolumeId,		    		
										DocSize,
									    UserIndex,		    
									    lVolBlockId,
									    oDocIndex, 
									    oVolBlockId,
									    oVolBlockPath,
									    oDocOffset,
									    oVolumeName,
									    oVolBlockSize,
									    oReplicateType,
			                            oHomeSite,
			                            oHomeAdd,
			                            oHomePort,
									    oSQLStat,
									    tranFlag,
									    OrgDocSize,
									    VolEncrFlag
									    ); 
									    
									   
									if(oSQLStat.value != 0 && oSQLStat.value != 60040)
				      		    {
                                    if (CImageServer.DebugLog.isDebugEnabled())
									{
                                    	CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:\r\n\t<VolumeId>" + 
                                    			VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <SQLStat>" + 
                                    			oSQLStat.value + "</SQLStat>");
									}
                                   CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                                                    "AddDocument_MT/NGOISAddDocWithVolBlockCreation", 
                                                                                        oSQLStat.errorMsg ,false,null);
                                   if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
				            message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + oSQLStat.errorMsg;
			                            throw new JPISException (oSQLStat.value, message);
		                   		} 
	                   		}
							   catch (JtsException Excep)
				            {
		            			int JtsCode = Excep.getErrorCode();
		            			CPISGeneral.ErrorLog_MT(5, JtsCode, 
		            				"AddDocument_MT/NGOISAddDocWithVolBlockCreation", Excep.errorMsg,false,null,Excep);
		            			if (CImageServer.DebugLog.isDebugEnabled())
								{
			            			CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed Deleting VolBlock:\r\n\t<VolumeId>" + 
			            					VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + 
			            					JtsCode + "</JtsCode>");
								}
								//the document could not be added, so delete the volume block
								try
								{	
									if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
									{
										CPISGeneral.ErrorLog(6,0,"RegisterConnection",
																"Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
											CPISIOInterface.ISDeleteVolBlock_MT 
								(
												VolumeId, 
												oHomeSite.value, 
												lVolBlockId, 
												oVolBlockPath.value,
												tempstr1,
												port,
												(short)-1,
												(short)-1,
												Version
												);
					}
					else   //if no SMSIP and Port is found then go through MM
					{
						CPISIOInterface.ISDeleteVolBlock_MT 
											(
																VolumeId, 
																oHomeSite.value, 
																lVolBlockId, 
																oVolBlockPath.value,
																oHomeAdd.value,			//for socket address
																oHomePort.value,		//for port no.	
																(short)-1,
																(short)-1,
																Version
											);
					}
								}
								catch (JPISException ISExcep)
								{
			    			 		CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError,
											"AddDocument_MT/DeleteVolume_MT",
											"ISDeleteVolBlock failed for VolBlockId = " 
											+ oVolBlockId.value +" "+ISExcep.m_strMsg ,false,null,ISExcep);
								}
		            			message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + Excep.errorMsg;
								if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
						            throw new JPISException (JtsCode, message);
				           }			

							if (CImageServer.DebugLog.isDebugEnabled())
							{
								CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :\r\n\t<VolumeId>" + 
										VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
							}
						}while(oSQLStat.value == 60040);   
					}
					oDocRecInfo.m_nDocIndex					=	oDocIndex.value;
					oDocRecInfo.m_nDocSize					=	DocSize;
					try
			   		{
					    boolean BError = false;
					
						short port = 0;
	
						String tempstr1= CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
						String tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);
						
						try
						{
							port= Short.parseShort(tempstr2);
						}
						catch(NumberFormatException e)
						{
							BError = true;
						}
						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog.debug("AddDocument_MT = Before ISAddDoc_MT:\r\n\t<VolumeId>" + 
								VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
						}

						time5 = System.currentTimeMillis();
					
						if(VolEncrFlag == 'Y')
						{	
							if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
							{
									CPISGeneral.ErrorLog(6,0,"RegisterConnection",
															"Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
										CPISIOInterface.ISAddDoc_MT 
									    	(
										   			VolumeId, 
										   			oHomeSite.value, 
										   			lVolBlockId, 
										   			oVolBlockPath.value,
										   			oDocRecInfo, 
										   			oDocDBData, 
										   			EFileName,
										   			oDocOffset.value, 
										   			tempstr1, 
										   			port
										   			,Version
										    	);
										   			
							}
							else   //if no SMSIP and Port is found then go through MM
							{
								CPISIOInterface.ISAddDoc_MT 
							    (
																VolumeId, 
																oHomeSite.value, 
																lVolBlockId, 
																oVolBlockPath.value,
																oDocRecInfo, 
																oDocDBData, 
																EFileName,
																oDocOffset.value,
																oHomeAdd.value,
																oHomePort.value,
																Version,
																cabinetName,
																oSMSType.value,
																JtsIsrvr
							    );
							}
						}
						else{
							//we will send FileName
							if( !tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
							{
								CPISGeneral.ErrorLog(6, 0, 
				   					"RegisterConnection",
				   					"Connecting to SMS using IP:"+tempstr1+ ": Port :"+port+":");
								CPISIOInterface.ISAddDoc_MT 
			    				(
									VolumeId, 
									oHomeSite.value, 
									lVolBlockId, 
									oVolBlockPath.value,
									oDocRecInfo, 
									oDocDBData, 
									FileName,
									oDocOffset.value, 
									tempstr1, 
									port
									,Version
			    				);
							}
							else   //if no SMSIP and Port is found then go through MM
							{
								CPISIOInterface.ISAddDoc_MT 
		    					(
									VolumeId, 
									oHomeSite.value, 
									lVolBlockId, 
									oVolBlockPath.value,
									oDocRecInfo, 
									oDocDBData, 
									FileName,
									oDocOffset.value,
									oHomeAdd.value,
									oHomePort.value,
									Version,
									cabinetName,
									oSMSType.value,
									JtsIsrvr
		    					);
							}
						}

			   	time6 = System.currentTimeMillis();
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = After ISAddDoc_MT:\r\n\t<VolumeId>" + 
					    					VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			   	}
	   }
	   catch (JPISException ISExcep)
		{
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = ISAddDoc_MT failed Deleting Doc from DB:\r\n\t<VolumeId>" + 
			    					VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + 
			    					ISExcep.m_nError + "</ErrorCode>");
			}
			//We have failed to save the file, rollback the database.
			try
			{
				JtsIsrvr.NGOISDeleteDoc( cabinetName, VolumeId, oDocIndex.value, oSQLStat);

				if (oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
								"AddDocument_MT/NGOISDeleteDoc", oSQLStat.errorMsg ,false,null);
				} 
		    }
				catch (JtsException Excep)
		    {
				int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, 
						 	"AddDocument_MT/NGOISDeleteDoc", Excep.errorMsg,false,null,Excep);
		    }
			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
            throw ISExcep;
		}
		NewIsIndex.m_sVolumeId = VolumeId;
		NewIsIndex.m_nDocIndex = oDocIndex.value;

		if(oReplicateType.value == 'L')
		{
			endtime = System.currentTimeMillis();
			
			if (CImageServer.ISPACKTIMELOG)
			{ 
				String TimeMessage = "Time taken by file: " + FileName + " in AddDocument_MT" + "\t\t" + (time2 - time1) + "\t" + (time3 - time2) + "\t" + (time4 - time3) + "\t" + (time5 - time4) + "\t" + (time6 - time5) + "\t" + (endtime - time6) + "\tTotal Time : " + (endtime - time1);

			CPISGeneral.ErrorLog_MT(0, 0, 
				"AddDocument_MT", 
				TimeMessage ,false,null);
			}

		
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'L':\r\n\t<VolumeId>" + 
			    					VolumeId + "</VolumeId> <DocIndex>" + oDocIndex.value + "</DocIndex> <FileName>" + 
			    					FileName + "</FileName>");   
			}
			
			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			return;
		}

		//Get the replication sites
		try
		{
			JtsIsrvr.NGOISGetSitesForAllVolumes( cabinetName, vVolReplicas, oSQLStat);
			if(oSQLStat.value != 0)
			{
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>" + 
						VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + 
						oSQLStat.value + "</ErrorCode>");
				}
				CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
					 "AddDocument_MT/NGOISGetSitesForAllVolumes", oSQLStat.errorMsg ,false,null);
					 if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
					throw new JPISException (oSQLStat.value, oSQLStat.errorMsg);
			}
		}
		catch (JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>" + 
					VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + 
					JtsCode + "</JtsCode>");
			}
				
			CPISGeneral.ErrorLog_MT(5, JtsCode, 
				"AddDocument_MT/NGOISGetSitesForAllVolumes", Excep.errorMsg,false,null,Excep);
		  	message = "AddDocument_MT/NGOISGetSitesForAllVolumes : " + Excep.errorMsg;
		  	if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			throw new JPISException (JtsCode, message); 
		}

		if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:\r\n\t<VolumeId>" + 
				VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
		}
		CPISGeneral.PrepareSitesForVolume(vVolReplicas,VolumeSitesLocal);

		vSiteList = (Vector) VolumeSitesLocal.get(new Short(VolumeId));
			if (vSiteList == null || (vSize = vSiteList.size()) == 0)
			{
				if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
		  		return;
			}

		JPDBISSite oSiteList[] = new JPDBISSite[vSize]; 
		if (vSiteList != null)
		{
			vSize = vSiteList.size();
		 	oSiteList = new JPDBISSite[vSize];
			vSiteList.copyInto(oSiteList);
		}

		//store the replication site info.
		JPISDocRepStat oRepStatList[] = null;
		oRepStatList = new JPISDocRepStat[vSize];

		for(int i=0 ; i<vSize ; i++)
		{   
		    oRepStatList[i] = new JPISDocRepStat();
		    oRepStatList[i].m_sSiteId         = oSiteList[i].m_nId;
		    oRepStatList[i].m_bDocStatus      = false; //not complete
		}

		if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("AddDocument_MT = Before CPISReplication:\r\n\t<VolumeId>" + 
				VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
		}

		//SAVE DOC REC INFO FOR REPLICATION
		CPISReplication replicas = new
			CPISReplication(
				JtsIsrvr,
				cabinetName,
				VolumeId,
				oDocIndex.value, 
				DocSize,
				oHomeSite.value, 
				UserIndex,
				oDocRecInfo, 
				oDocDBData, 
				FileName, 
				null,
				1
			);
				
		if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication:\r\n\t<VolumeId>" + 
				VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
		}

		// for reporting the error from the replication threads
		JPISBoolean Error = new JPISBoolean(false);

		//SPAWN THREADS TO ADD DOCUMENT TO OTHER SITES
		for(int i=0 ;i < vSize; i++, replicas = null) 
		{
			replicas = new CPISReplication
				(
					JtsIsrvr,
					oRepStatList[i].m_sSiteId,
					oSiteList[i].m_strPath,
					oSiteList[i].m_nPortId,
					Error
				);
			replicas.start();
		}

		if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication loop:\r\n\t<VolumeId>" + 
				VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
		}

		//WAITING FOR ALL THE THREADS TO RETURN
		while (CPISReplication.replicationGroup.activeCount() != 0)  
		{
			try {Thread.sleep(1000);} 
			catch(Exception e) {e.printStackTrace();}
		}
	
		if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();

		if (Error.getValue())
		{
			JPISException excp = 
			new JPISException(-6025, "Error in document addition");
			
			CPISGeneral.ErrorLog_MT(3, -6025, "AddDocument_MT", 
					"Error in document addition" ,false,null);

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT =Error in document addition:\r\n\t<VolumeId>" + 
					VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <Error>" + 
					Error.getValue() + "</Error>");
			}

			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			throw excp;
		}

		if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();

		if (CImageServer.DebugLog.isDebugEnabled())
		{

				CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'A':\r\n\t<VolumeId>" + 
			    					VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");   
		}
	  			
	}
	catch (Exception e)
	{
		int JtsCode = -1000;

		CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
		"AddDocument_MT/Exception", e.getMessage(),false,null,e);
		message = "AddDocument_MT/Exception : " + e.getMessage();
		if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
        throw new JPISException (JtsCode, message);
	}catch(Error er){
		int JtsCode = -1000;

		CPISGeneral.ErrorLog_MT(-1000, JtsCode, 
		"AddDocument_MT/Error", er.getMessage(),false,null,er);
		message = "AddDocument_MT/Error : " + er.getMessage();
		if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
        throw new JPISException (JtsCode, message);
		}finally{
			if(EFileName != null)
			{	
				hFile = new File(EFileName);
				if(hFile.exists())
					hFile.delete();
			}
		}
	}



	//Adds the document, retrying while the server answers with error -10156.
	public static void AddDocument_MT(JtsConnection JtsCon, 
                                                         String JtsAddress, 
                                                         short PortId, 
                                                         String cabinetName, 
                                                         short VolumeId, 
				                         String FileName, 
				                         JPDBRecoverDocData oDocDBData, 
                                                         String UserIndex, 
				                         String srvrType,
                                                         JPISIsIndex NewIsIndex
				                       ) throws JPISException
	{
		int count = 0; //for no. of retrys
		while (count < NO_OF_RETRYS)
		{	
			try{
				//try to save file on the specified server
				CPISDocumentTxn.AddDocument1_MT(JtsCon, 
												JtsAddress, 
												PortId,
												cabinetName, 
												VolumeId, 
												FileName, 
												oDocDBData, 
												UserIndex, 
												srvrType, 
												NewIsIndex
				                               );
				break;
			}catch(JPISException Excep){
				if(Excep.m_nError == -10156 && count < NO_OF_RETRYS - 1)
				{
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = Error -10156 in AddDocument1_MT retrying...:\r\n\t<VolumeId>" + 
							VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <NoOfAttemptsSoFar>" + 
							(count + 1) + "</NoOfAttemptsSoFar>");
					}
					count++;	
				}else{
					CPISGeneral.ErrorLog_MT(3, 
											Excep.m_nError, 
											"AddDocument_MT",
											Excep.m_strMsg,
											false,
											null,
											Excep);
	
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = Exception in AddDocument1_MT:\r\n\t<VolumeId>" + 
							VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + 
							Excep.m_nError + "</ErrorCode>");
					}
					throw Excep;
				}
			}
		}
	}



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
					EFileName= CImageServer.CacheDir.getPath() + System.getProperty("file.separator") + Thread.currentThread().getId() + "_" + tmpFile;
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
	}



	/**
	 * Adds the specified document to the specified volume in the cabinet.
	 * @param JtsCon		JTS connection object identifying the Transaction server.
	 * @param JtsAddress		IP Address identifying the Transaction server.
	 * @param PortId		Port identifying the service on the Transaction server.
	 * @param cabinetName		Name of the cabinet to which the volume belongs.
	 * @param VolumeId		Identifier of the volume to which document is to be added.
	 * @param FileName		Filename (with full path) of the document to be added to the volume.
	 * @param oDocDBData	Document specific data supplied by the client.
	 * @param UserIndex		Specifies index of the document as in the user application.
	 * @param NewIsIndex	Specifies the ImageServer index identifying the added document. Output parameter.
	 * @param oVolBlockId	Specifies the identifier of the volume block to which the document is added.
	 * @param oVolBlockPath	Specifies the path to the volume block.
	 * @param oDocOffset	Specifies the offset of the document in the volume block. Output parameter.
	 * @param oVolumeName	Specifies the volume name.
	 * @param oVolBlockSize Specifies the volume block size in the volume.
	 * @param oReplicateType Specifies the replication type ('L' or 'A'). Output parameter.
	 * @param oHomeSite		Specifies the home site identifier for the cabinet to which the volume belongs.
	 * @param oHomeAdd		Specifies the IP address of the home site on which the volume resides. Output parameter.
	 * @param oHomePort		Specifies the port of the home site. Output parameter.
	 */
	public static void AddDocument1_MT(JtsConnection JtsCon,
									   String JtsAddress,
									   short PortId,
									   String cabinetName,
									   short VolumeId,
									   String FileName,
									   JPDBRecoverDocData oDocDBData,
									   String UserIndex,
									   JPISIsIndex NewIsIndex,
									   JPDBInteger oVolBlockId,
									   JPDBString oVolBlockPath,
									   JPDBInteger oDocOffset,
									   JPDBString oVolumeName,
									   JPDBShort oVolBlockSize,
									   JPDBChar oReplicateType,
									   JPDBShort oHomeSite,
									   JPDBString oHomeAdd,
									   JPDBShort oHomePort) throws JPISException
	{
		time1 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("AddDocument_MT = After entering AddDocument_MT:" + "\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
										"<FileName>" + FileName + "</FileName>");

		int vSize=0;
		int lVolBlockId = -1;
		Vector vSiteList = new Vector();
		Vector vVolReplicas = new Vector();
		JtsImgSrvr JtsIsrvr=null;
		boolean JtsCloseConFlag=false;
		String message = null;
		Hashtable VolumeSitesLocal = new Hashtable();
		String ISEncoding = CImageServer.ISEncoding;
		String PasswordAlgorithm = null;
		String EncrKey = null;
		String EFileName = null;
		File hFile;

		try
		{
			if(JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
				message = "AddDocument_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}

			if(PortId < 0 || PortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid PortId specified.", false, null);
				message = "AddDocument_MT : Invalid PortId : " + PortId  + " specified.";
				throw new JPISException(-6001, message);
			}

			if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid cabinet name specified.", false, null);
				message = "AddDocument_MT : Invalid Cabinet Name : " + cabinetName  + " specified.";
				throw new JPISException(-6001, message);
			}

			if(VolumeId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid VolumeId specified.", false, null);
				message = "AddDocument_MT : Invalid Volume ID : " + VolumeId  + " specified.";
				throw new JPISException(-6001, message);
			}

			if(UserIndex == null)
				UserIndex = new String("");

			if(FileName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Filename specified.", false, null);
				message = "AddDocument_MT : Invalid File Name : " + FileName + " specified.";
				throw new JPISException(-6001, message);
			}

			if(NewIsIndex == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For NewIsIndex:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For NewIsIndex : " + NewIsIndex + " specified.";
				throw new JPISException(-6001, message);
			}

			if(oVolBlockId == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolBlockId:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For oVolBlockId : " + oVolBlockId + " specified.";
				throw new JPISException(-6001, message);
			}

			if(oVolBlockPath == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolBlockPath:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For oVolBlockPath : " + oVolBlockPath + " specified.";
				throw new JPISException(-6001, message);
			}

			if(oDocOffset == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oDocOffset:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For oDocOffset : " + oDocOffset + " specified.";
				throw new JPISException(-6001, message);
			}

			if(oVolumeName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolumeName:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For oVolumeName : " + oVolumeName + " specified.";
				throw new JPISException(-6001, message);
			}

			if(oVolBlockSize == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolBlockSize:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For oVolBlockSize : " + oVolBlockSize + " specified.";
				throw new JPISException(-6001, message);
			}

			if(oReplicateType == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oReplicateType:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For oReplicateType : " + oReplicateType + " specified.";
				throw new JPISException(-6001, message);
			}

			if(oHomeSite == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oHomeSite:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For oHomeSite : " + oHomeSite + " specified.";
				throw new JPISException(-6001, message);
			}

			if(oHomeAdd == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oHomeAdd:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For oHomeAdd : " + oHomeAdd + " specified.";
				throw new JPISException(-6001, message);
			}

			if(oHomePort == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oHomePort:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For oHomePort : " + oHomePort + " specified.";
				throw new JPISException(-6001, message);
			}

			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = Before opening document file:" + "\r\n\t" +
											"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
											"<FileName>" + FileName + "</FileName>");

			int OrgDocSize;
			try
			{
				hFile = new File(FileName);
				boolean fileFlag = hFile.isFile();
				if (!fileFlag)
				{
					CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT", "Specified file " + FileName + " not found.", false, null);
					message = "AddDocument_MT : Specified File : " + FileName + " not found.";
					throw new JPISException(-6004, message);
				}
				OrgDocSize = (int)hFile.length();
				if (OrgDocSize == 0)
				{
					CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", "Unable to find the size of source file." + FileName, false, null);
					message = "AddDocument_MT : Unable to find the size of source file : " + FileName;
					throw new JPISException(-7000, message);
				}
			}
			catch (NullPointerException Excep)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "FileName cannot be NULL.", false, null, Excep);
				message = "AddDocument_MT : FileName cannot be NULL.";
				throw new JPISException(-6001, message);
			}
			catch (SecurityException Excep)
			{
				String Message = Excep.getMessage();
				CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, Excep);
				message = "AddDocument_MT : " + Message;
				throw new JPISException(-7000, message);
			}

			time2 = System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = Before connecting JTS:" + "\r\n\t" +
											"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
											"<FileName>" + FileName + "</FileName>");

			if (CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean);
					JtsCloseConFlag = true;
				}
				catch (JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection(IsJNDI) failed:" + "\r\n\t" +
													"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
													"<FileName>" + FileName + "</FileName>" + " " +
													"<JtsCode>" + JtsCode + "</JtsCode>");
					CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "AddDocument_MT : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					}
					catch (JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection failed:" + "\r\n\t" +
														"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
														"<FileName>" + FileName + "</FileName>" + " " +
														"<JtsCode>" + JtsCode + "</JtsCode>");
						CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", JtsExcep.errorMsg, false, null, JtsExcep);
						message = "AddDocument_MT : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}
				}//End if
				else
				{
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}


			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = After connecting JTS and before NGOISAddDocument call:" + "\r\n\t" +
											"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
											"<FileName>" + FileName + "</FileName>");
			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBString oSiteName = new JPDBString();
			JPDBChar oRepType = new JPDBChar();
			JPDBChar oVolEncrFlag = new JPDBChar();

			JPDBString oEncrKey = new JPDBString();
			JPDBString oPasswordAlgorithm = new JPDBString();
			char VolEncrFlag;
			try
			{
				JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,
												   VolumeId,
												   oHomeSite,
												   oSiteName,
												   oVolumeName,
												   oVolBlockSize,
												   oRepType,
												   oVolBlockPath,
												   oSQLStat,
												   oVolEncrFlag,
												   oPasswordAlgorithm,
												   oEncrKey );
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT", oSQLStat.errorMsg, false, null);
					message = " AddDocument_MT : " + oSQLStat.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
				VolEncrFlag = oVolEncrFlag.value;
				EncrKey = oEncrKey.value;
				PasswordAlgorithm = oPasswordAlgorithm.value;
			}//End Try
			catch (JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", Excep.errorMsg, false, null, Excep);
				message = " AddDocument_MT : " + Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode, message);
			}
			int DocSize;
			if(VolEncrFlag == 'Y')
			{
				// Encrypt the document into a temporary file in the cache directory
				String tmpFile = FileName.substring(FileName.lastIndexOf(System.getProperty("file.separator"))+1);
				EFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append(Thread.currentThread().getId()).append("_").append(tmpFile).toString();
					try
					{
						CPISSecureTxn.EncryptDoc_MT(FileName,PasswordAlgorithm,EncrKey,EFileName);
					}//End Try
					catch (JPISException ISExcep)
					{
						if (JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw ISExcep;
					}
				try
				{
					hFile = new File(EFileName);
					boolean fileFlag = hFile.isFile();
					if (!fileFlag)
					{
						CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT", "Specified Encrypted file " + EFileName + " not found.", false, null);
						message = "AddDocument_MT : Specified Encrypted File : " + EFileName + " not found.";
						throw new JPISException(-6004, message);
					}
					DocSize = (int)hFile.length();
					if (DocSize == 0)
					{
						CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", "Unable to find the size of Encrypted file." + EFileName, false, null);
						message = "AddDocument_MT : Unable to find the size of Encrypted file : " + EFileName;
						throw new JPISException(-7000, message);
					}
				}
				catch (NullPointerException Excep)
				{
					CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Encrypted FileName cannot be NULL.", false, null, Excep);
					message = "AddDocument_MT : Encrypted FileName cannot be NULL.";
					throw new JPISException(-6001, message);
				}
				catch (SecurityException Excep)
				{
					String Message = Excep.getMessage();
					CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, Excep);
					message = "AddDocument_MT : " + Message;
					throw new JPISException(-7000, message);
				}
			}
			else
			{
				DocSize=OrgDocSize;
			}

			JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();
			JPISRecoverDoc oDocRecInfo = new JPISRecoverDoc();

			oSQLStat = new JPDBInteger();
			JPDBInteger oDocIndex = new JPDBInteger();
			JPDBShort oSMSType = new JPDBShort();

			time3 = System.currentTimeMillis();
			// Add Document
			try
			{
				JtsIsrvr.NGOISAddDocument(cabinetName,
										   VolumeId,
										   DocSize,
										   UserIndex,
										   oDocIndex,
										   oVolBlockId,
										   oVolBlockPath,
										   oDocOffset,
										   oVolumeName,
										   oVolBlockSize,
										   oReplicateType,
										   oHomeSite,
										   oHomeAdd,
										   oHomePort,
										   oSQLStat,
										   oSMSType,
										   OrgDocSize,
										   VolEncrFlag);

				if(oSQLStat.value != 0 && oSQLStat.value != 60040)
				{
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:" + "\r\n\t" +
													"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
													"<FileName>" + FileName + "</FileName>" + " " +
													"<SQLStat>" + oSQLStat.value + "</SQLStat>");
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISAddDocument", oSQLStat.errorMsg, false, null);
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					message = "AddDocument_MT/NGOISAddDocument : " + oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value, message);
				}
			}//End Try
			catch (JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:" + "\r\n\t" +
												"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
												"<FileName>" + FileName + "</FileName>" + " " +
												"<JtsCode>" + JtsCode + "</JtsCode>");
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocument", Excep.errorMsg, false, null, Excep);
				message = "AddDocument_MT/NGOISAddDocument : " + Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode, message);
			}
			time4 = System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocument:" + "\r\n\t" +
											"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
											"<FileName>" + FileName + "</FileName>" + " " +
											"<DocOffset>" + oDocOffset.value  + "</DocOffset>" + " " +
											"<DocIndex>" + oDocIndex.value + "</DocIndex>" + " " +
											"<VolBlockId>" + oVolBlockId.value  + "</VolBlockId>");
			lVolBlockId = oVolBlockId.value;
			String Version = "4.0";
			// 60040: a new volume block has to be created before the document can be added
			if (oSQLStat.value == 60040)
			{
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:" + "\r\n\t" +
												"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
												"<FileName>" + FileName + "</FileName>");
				do
				{
					oBlockRecInfo.m_sHomeSite = oHomeSite.value;
					oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
					oBlockRecInfo.m_strVolumeName = oVolumeName.value;
					oBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
					oBlockRecInfo.m_cReplicateType = oReplicateType.value;
					oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;

					boolean BError=false;
					short port=0;
					String tempstr1 = "";
					String tempstr2 = "";
					try
					{
						tempstr1 = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
						tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);
						try
						{
							port = Short.parseShort(tempstr2);
						}
						catch(NumberFormatException e)
						{
							BError = true;
						}
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = Before ISCreateIntermediateVolBlock_MT:" + "\r\n\t" +
														"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
														"<FileName>" + FileName + "</FileName>");

						if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
						{
							CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId,
																			    oHomeSite.value,
																			    oBlockRecInfo,
																			    oHomeAdd.value,
																			    oHomePort.value,
																			    oVolBlockId.value,
																			    Version,cabinetName,oSMSType.value,JtsIsrvr);
						}
						else
						{
							CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :"+port+":");
							CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId,
																						 oHomeSite.value,
																						 oBlockRecInfo,
																						 tempstr1,
																						 port,
																						 oVolBlockId.value,
																						 Version);


						}
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:" + "\r\n\t" +
														"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
														"<FileName>" + FileName + "</FileName>" + " " +
														"<VolBlockId>" + oVolBlockId.value  + "</VolBlockId>");

					}//End Try
					catch (JPISException ISExcep)
					{
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = ISCreateIntermediateVolBlock_MT failed:" + "\r\n\t" +
														"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
														"<FileName>" + FileName + "</FileName>" + " " +
														"<ErrorCode>" + ISExcep.m_nError  + "</ErrorCode>");

						if (JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw ISExcep;
					}

					lVolBlockId = oVolBlockId.value;
					oVolBlockId = new JPDBInteger();
					try	{
						JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName,
						 		VolumeId,
						 		DocSize,
						 		UserIndex,
						 		lVolBlockId,
						 		oDocIndex,
						 		oVolBlockId,
						 		oVolBlockPath,
						 		oDocOffset,
						 		oVolumeName,
						 		oVolBlockSize,
						 		oReplicateType,
						 		oHomeSite,
						 		oHomeAdd,
						 		oHomePort,
						 		oSQLStat,
						 		OrgDocSize,
						 		VolEncrFlag);

						if(oSQLStat.value != 0 && oSQLStat.value != 60040)
						 {
							CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", oSQLStat.errorMsg, false, null);
							if(CImageServer.DebugLog.isDebugEnabled())
							 CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:" + "\r\n\t" +
											 "<VolumeId>" + VolumeId + "</VolumeId>" + " " +
							   "<FileName>" + FileName + "</FileName>" + " " +
                "<SQLStat>" + oSQLStat.value + "</SQLStat>");
							 if (JtsCloseConFlag)
							 JtsIsrvr.NGOCloseConnection();
							message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + oSQLStat.errorMsg;
							throw new JPISException(oSQLStat.value, message);
							}
					 }//End Try
					 catch (JtsException Excep)
					 {
							int JtsCode = Excep.getErrorCode();
							CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", Excep.errorMsg, false, null, Excep);
							if(CImageServer.DebugLog.isDebugEnabled())
							 CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed Deleting VolBlock:" + "\r\n\t" +
										 "<VolumeId>" + VolumeId + "</VolumeId>" + " " +
										 "<FileName>" + FileName + "</FileName>" + " " +
										 "<JtsCode>" + JtsCode + "</JtsCode>");
											try
											{
												if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
												{
													CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, oHomeSite.value,
																							lVolBlockId,
																						oVolBlockPath.value, oHomeAdd.value, oHomePort.value,
																						(short)-1,
																						(short)-1, Version);
												}
												else
												{
													CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :"+port+":");
													CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,oHomeSite.value,
																							    lVolBlockId,
																								oVolBlockPath.value,
																								tempstr1,
																								port,
																								(short)-1,
																								(short)-1,
																								Version);
												}
											}
											catch (JPISException ISExcep)
											{
												CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError, "AddDocument_MT/DeleteVolume_MT", "ISDeleteVolBlock failed for VolBlockId = " + lVolBlockId + " " + ISExcep.m_strMsg, false, null, ISExcep);
											}
							message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + Excep.errorMsg;
				if (JtsCloseConFlag)
								JtsIsrvr.NGOCloseConnection();
							throw new JPISException(JtsCode, message);
					  }//End Catch

				  if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :" + "\r\n\t" +
															"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
															"<FileName>" + FileName + "</FileName>");
				} while(oSQLStat.value == 60040);
			}

			oDocRecInfo.m_nDocIndex = oDocIndex.value;
			oDocRecInfo.m_nDocSize = DocSize;
			try
			{

						boolean BError=false;
						short port=0;
						String tempstr1 = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
						String tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);
						try
						{
						   port = Short.parseShort(tempstr2);
						}
						catch(NumberFormatException e)
						{
						   BError = true;
						}

						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = Before ISAddDoc_MT:" + "\r\n\t" +
														"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
														"<FileName>" + FileName + "</FileName>");
				 		time5 = System.currentTimeMillis();

						if(VolEncrFlag == 'Y')
						{
							if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
							{
								CPISIOInterface.ISAddDoc_MT(VolumeId,
																oHomeSite.value,
																lVolBlockId,
																oVolBlockPath.value,
																oDocRecInfo,
																oDocDBData,
																EFileName, // encrypted file name
																oDocOffset.value, oHomeAdd.value, oHomePort.value, Version,cabinetName,oSMSType.value,JtsIsrvr);
							}
							else
							{
								CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :"+port+":");
								CPISIOInterface.ISAddDoc_MT(VolumeId,
																		oHomeSite.value,
																		lVolBlockId,
																		oVolBlockPath.value,
																		oDocRecInfo,
																		oDocDBData,
																		EFileName, // encrypted file name
																		oDocOffset.value,
																		tempstr1,
																		port,
																		Version);
							}
						}
					else //unencrypted
					{
						if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
						{
							CPISIOInterface.ISAddDoc_MT(VolumeId,
																oHomeSite.value,
																lVolBlockId,
																oVolBlockPath.value,
																oDocRecInfo,
																oDocDBData,
																FileName,
																oDocOffset.value,
																oHomeAdd.value,
																oHomePort.value,
																Version,
																cabinetName,
																oSMSType.value,
																JtsIsrvr);
						}
						else
						{
							CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :"+port+":");
							CPISIOInterface.ISAddDoc_MT(VolumeId,
																oHomeSite.value,
																lVolBlockId,
																oVolBlockPath.value,
																oDocRecInfo,
																oDocDBData,
																FileName,
																oDocOffset.value,
																tempstr1,
																port,
																Version);

						}
					}
					time6 = System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocument_MT = After ISAddDoc_MT:" + "\r\n\t"+
														"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
														"<FileName>" + FileName + "</FileName>");
			}//End try
			catch (JPISException ISExcep)
			{
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = ISAddDoc_MT failed Deleting Doc from DB:" + "\r\n\t"+
												"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
												"<FileName>" + FileName + "</FileName>" + " " +
												"<ErrorCode>" + ISExcep.m_nError  + "</ErrorCode>");
				try
				{
					JtsIsrvr.NGOISDeleteDoc(cabinetName,
							 				 VolumeId,
											 oDocIndex.value,
											 oSQLStat);
					if (oSQLStat.value != 0)
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISDeleteDoc", oSQLStat.errorMsg, false, null);
				}
				catch (JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISDeleteDoc", Excep.errorMsg, false, null, Excep);
				}

				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			}

			NewIsIndex.m_sVolumeId = VolumeId;
			NewIsIndex.m_nDocIndex = oDocIndex.value;

			if(oReplicateType.value == 'L')
			{
				endtime = System.currentTimeMillis();
				if(CImageServer.ISPACKTIMELOG){
				String TimeMessage = new StringBuilder("Time taken by file: ").append(FileName).append(" in AddDocument_MT").append("\t\t")
										.append(time2-time1).append("\t").append(time3-time2).append("\t").append(time4-time3)
										.append("\t").append(time5-time4).append("\t").append(time6-time5)
										.append("\t").append(endtime-time6).append("\t").append("Total Time : ").append(endtime-time1).toString();
				CPISGeneral.ErrorLog_MT(0,0, "AddDocument_MT", TimeMessage, false, null);
				}
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'L':" + "\r\n\t" +
												"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
												"<DocIndex>" + oDocIndex.value + "</DocIndex>" + " " +
												"<FileName>" + FileName + "</FileName>");
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				return;
			}

			// Get Sites For All Volumes
			try
			{
				JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas, oSQLStat);
				if (oSQLStat.value != 0)
				{
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:" + "\r\n\t" +
													"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
													"<FileName>" + FileName + "</FileName>" + " " +
													"<ErrorCode>" + oSQLStat.value + "</ErrorCode>");
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISGetSitesForAllVolumes", oSQLStat.errorMsg, false, null);
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, oSQLStat.errorMsg);
				}
			}
			catch (JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:" + "\r\n\t" +
												"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
												"<FileName>" + FileName + "</FileName>" + " " +
												"<JtsCode>" + JtsCode + "</JtsCode>");
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISGetSitesForAllVolumes", Excep.errorMsg, false, null, Excep);
				message = "AddDocument_MT/NGOISGetSitesForAllVolumes : " + Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode, message);
			}

			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:" + "\r\n\t" +
											"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
											"<FileName>" + FileName + "</FileName>");

			JPDBISSite[] oSiteList;
			JPISDocRepStat[] oRepStatList;
			CPISGeneral.PrepareSitesForVolume(vVolReplicas, VolumeSitesLocal);
			vSiteList = (Vector) VolumeSitesLocal.get(new Short(VolumeId));
			if (vSiteList == null || (vSize = vSiteList.size()) == 0)
			{
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				return;
			}

			// Put sites in arrays
			oSiteList = new JPDBISSite[vSize];
			if(vSiteList != null)
			{
				vSize = vSiteList.size();
				oSiteList = new JPDBISSite[vSize];
				vSiteList.copyInto(oSiteList);
			}

			oRepStatList = new JPISDocRepStat[vSize];
			int i;
			for(i = 0; i < vSize; i++)
			{
				oRepStatList[i] = new JPISDocRepStat();
				oRepStatList[i].m_sSiteId = oSiteList[i].m_nId;
				oRepStatList[i].m_bDocStatus = false;
			}
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = Before CPISReplication:" + "\r\n\t" +
											"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
											"<FileName>" + FileName + "</FileName>");

			new CPISReplication(JtsIsrvr, cabinetName, VolumeId, oDocIndex.value, DocSize, oHomeSite.value, UserIndex, oDocRecInfo, oDocDBData, FileName, null, 1);

			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication:" + "\r\n\t" +
											"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
											"<FileName>" + FileName + "</FileName>");

			JPISBoolean Error1 = new JPISBoolean(false);
			for(i = 0; i < vSize; i++)
			{
				CPISReplication replicas = new CPISReplication(JtsIsrvr,
														   oRepStatList[i].m_sSiteId,
														   oSiteList[i].m_strPath,
														   oSiteList[i].m_nPortId,
														   Error1);
				replicas.start();
			}

			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication loop:" + "\r\n\t" +
											"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
											"<FileName>" + FileName + "</FileName>");

			// Wait until all replication threads have finished
			while(CPISReplication.replicationGroup.activeCount() != 0)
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
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			if(Error1.getValue())
			{
				JPISException excp = new JPISException(-6025, "Error in document addition");
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT =Error in document addition:" + "\r\n\t" +
												"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
												"<FileName>" + FileName + "</FileName>" + " " +
												"<Error>" + Error1.getValue() + "</Error>");
				CPISGeneral.ErrorLog_MT(3, -6025, "AddDocument_MT", "Error in document addition", false, null);
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw excp;
			}

			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'A':" + "\r\n\t" +
											"<VolumeId>" + VolumeId + "</VolumeId>" + " " +
											"<FileName>" + FileName + "</FileName>");
		}//End Try
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocument_MT/Exception", e.getMessage(), false, null, e);
			message = "AddDocument_MT/Exception : " + e.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocument_MT/Error", er.getMessage(), false, null, er);
			message = "AddDocument_MT/Error : " + er.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
		finally
		{
			// Remove the temporary encrypted copy
			if (EFileName != null)
			{
				hFile = new File(EFileName);
				if(hFile.exists())
				{
					hFile.delete();
				}
			}
		}
	}



  /**
   * The method downloads the complete document into the file.
   * 
   * @param JtsCon           [IN]    Database connection handle.
   * @param JtsAddress       [IN]    Ip address of Transaction server.
   * @param PortId           [IN]    Port of JTS server.
   * @param cabinetName      [IN]    Name of the cabinet which should map to the application context of the JTS.
   * @param SiteId           [IN]    SiteId of home site.
   * @param VolumeId         [IN]    Id of volume where current document resides
   * @param DocIndex         [IN]    DocIndex of desired document
   * @param UserIndex        [IN]    User specific data for each document which has to be returned when getting the document.
   * @param DocFileName      [IN]    Name of the file (including complete path) where document is to be downloaded.
   * @param oSiteName        [OUT]   Name of the site where document is stored
   *
   * @return 	void
   *
   * @exception JPISException
   */
  public static void GetDocInFile_MT( JtsConnection   JtsCon,       
                                      java.lang.String JtsAddress,
                                      short           PortId,       
                                      java.lang.String cabinetName,
                                      short           SiteId,       
                                      short           VolumeId,     
                                      int             DocIndex,     
                                      String          UserIndex, 
                                      String          DocFileName,  
                                      JPDBString        oSiteName  ) 
                                   throws JPISException {
    time1=System.currentTimeMillis();
    if(CImageServer.DebugLog.isDebugEnabled())
        CImageServer.DebugLog.debug("GetDocInFile_MT = After entering GetDocInFile_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
    
    JtsImgSrvr       JtsIsrvr       = null;
    JPISIsIndex       IsIndex        = new JPISIsIndex();
    boolean          JtsCloseConFlag= false;
    String           message        = null;
    String           ISEncoding     = CImageServer.ISEncoding;
    String           PasswordAlgorithm = null;
    String           EncrKey = null;
    String           EFileName       = null;
/****
    Parameter checks are made here.
******/
    try {
      if ( JtsCon == null && JtsAddress == null) {
            CPISGeneral.ErrorLog_MT( 3,
                        -6001,
                        "GetDocInFile_MT",
                        "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
                        false,
                        null);
        message = "GetDocInFile_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
        throw new JPISException(-6001, message);
      }
      if (PortId < 0 || PortId > 65535) {
        CPISGeneral.ErrorLog_MT( 3, 
                    -6001, 
                    "GetDocInFile_MT", 
                    "Invalid PortId specified.", 
                    false,
                    null);
        message  = "GetDocInFile_MT : Invalid PortId  : "+ PortId +"specified .";
        throw new JPISException (-6001, message);
      }  
                                                         
      if (cabinetName == null ) {
        CPISGeneral.ErrorLog_MT( 3,
                    -6001,
                    "GetDocInFile_MT",    
                    "Invalid cabinet name specified.",   
                    false,
                    null);
        message =  "GetDocInFile_MT : Invalid cabinet name  : "+ cabinetName +"specified .";
        throw new JPISException (-6001, message);
      }
   
                                                                 
      if (VolumeId <= 0) {
        CPISGeneral.ErrorLog_MT( 3,
                    -6001, 
                    "GetDocInFile_MT",
                    "Invalid VolumeId specified.", 
                    false,
                    null);
        message = "GetDocInFile_MT : Invalid VolumeId  : "+ VolumeId +"specified .";
        throw new JPISException (-6001, message);
      }

      if (SiteId <= 0) {
        CPISGeneral.ErrorLog_MT( 3,
                    -6001, 
                    "GetDocInFile_MT",
                    "Invalid SiteId specified.", 
                    false,
                    null);
        message = "GetDocInFile_MT : Invalid SiteId  : "+ SiteId +"specified .";
        throw new JPISException (-6001, message);
      }

      if (UserIndex == null )
        UserIndex = new String("");

      if (DocIndex < 0	) {
        CPISGeneral.ErrorLog_MT( 3,
                    -6001, 
                    "GetDocInFile_MT",
                    "Invalid DocIndex specified.", 
                    false,
                    null);
        message =  "GetDocInFile_MT : Invalid DocIndex  : "+ DocIndex +"specified .";
        throw new JPISException (-6001, message);
      }

      if( oSiteName == null) {
        CPISGeneral.ErrorLog_MT( 3,
                    -6001, 
                    "GetDocInFile_MT",
                    "Invalid Output Parameter For SiteName:NULL specified.", 
                    false,
                    null);
        message = "GetDocInFile_MT : Invalid Output Parameter For SiteName: "+ oSiteName +"specified .";
        throw new JPISException (-6001, message);
      }

      /******** Else Proceed with Transaction Server calling *****/
        
/****
        Connect to the Transaction Server: cabinet specific settings first,
        then JNDI settings, then the given address and port, else the given connection.
****/
      time2=System.currentTimeMillis();
      if(CImageServer.DebugLog.isDebugEnabled())
        CImageServer.DebugLog.debug("GetDocInFile_MT = Before making JTSConnection:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
      
      if ((CImageServer.ISReadIni)&&(CImageServer.CabAppServer.get(cabinetName)!=null)) {
        try {
          Properties env=new Properties();
          env=(Properties)(CImageServer.CabAppServer.get(cabinetName));
          String pURL=env.getProperty("PROVIDER_URL");
          String inContext=env.getProperty("INITIAL_CONTEXT_FACTORY");
          String lookupBean=env.getProperty("LOOKUP_BEAN");
          String urlPackage=env.getProperty("URLPACKAGE_PREFIX");
          String partition=env.getProperty("PARTITION_NAME");
          if(CImageServer.DebugLog.isDebugEnabled())
            CImageServer.DebugLog.debug("GetDocInFile_MT = Registered JTS Conection :\r\n\t<PROVIDER_URL>"+pURL+"</PROVIDER_URL> <INITIAL_CONTEXT_FACTORY>"+inContext+"</INITIAL_CONTEXT_FACTORY> <LOOKUP_BEAN>"+lookupBean+"</LOOKUP_BEAN> ");
          JtsIsrvr = new JtsImgSrvr(ISEncoding);
          JtsIsrvr.NGOConnectToServer(pURL,inContext,lookupBean,urlPackage,partition);
          JtsCloseConFlag = true;
        } catch(JtsException JtsExcep) {
            JtsIsrvr = null;
            int JtsCode = JtsExcep.getErrorCode();
            if(CImageServer.DebugLog.isDebugEnabled())
              CImageServer.DebugLog.debug("GetDocInFile_MT = JTSConnection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>"+" <JtsCode>"+JtsCode+"</JtsCode>");
            CPISGeneral.ErrorLog_MT( 5,
                        JtsCode,
                        "GetDocInFile_MT",
                        JtsExcep.errorMsg ,
                        false,
                        null,
                        JtsExcep);
                 message = "GetDocInFile_MT : "+JtsExcep.errorMsg;
            throw new JPISException (JtsCode, message);
          }
      } else if(CImageServer.IsJNDI){
                try {
                        JtsIsrvr = new JtsImgSrvr(ISEncoding);
                        JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
                                                CImageServer.ISJndiContextFactory,
                                                CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,
                                                CImageServer.ISPartitionName);
                        JtsCloseConFlag = true;
                } catch(JtsException JtsExcep) {
                        JtsIsrvr = null;
                        int JtsCode = JtsExcep.getErrorCode();
            if(CImageServer.DebugLog.isDebugEnabled())
              CImageServer.DebugLog.debug("GetDocInFile_MT = JTSConnection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>"+" <JtsCode>"+JtsCode+"</JtsCode>");
            CPISGeneral.ErrorLog_MT( 5,
                                        JtsCode,
                                        "GetDocInFile_MT",
                                        JtsExcep.errorMsg ,
                                        false,
                                        null,
                                        JtsExcep);
                        message = "GetDocInFile_MT : "+JtsExcep.errorMsg;
                        throw new JPISException (JtsCode, message);
                }

      }
     else if(JtsCon == null) {
        try {
          JtsIsrvr = new JtsImgSrvr(ISEncoding);
          JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
          JtsCloseConFlag = true;
        }               
        catch(JtsException JtsExcep) {
          JtsIsrvr = null;
          int JtsCode = JtsExcep.getErrorCode();
          if(CImageServer.DebugLog.isDebugEnabled())
              CImageServer.DebugLog.debug("GetDocInFile_MT = JTSConnection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>"+" <JtsCode>"+JtsCode+"</JtsCode>");
            CPISGeneral.ErrorLog_MT( 5,
                        JtsCode,
                        "GetDocInFile_MT",
                        JtsExcep.errorMsg ,
                        false,
                        null,
                        JtsExcep);
          message = "GetDocInFile_MT : "+JtsExcep.errorMsg;
          throw new JPISException (JtsCode, message);
        }              
      } else {

        JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);  
             }

      if(CImageServer.DebugLog.isDebugEnabled())
        CImageServer.DebugLog.debug("GetDocInFile_MT = After JTSConnection and before NGOISGetDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
/***
          Get the document's location from the Transaction Server.
***/
        JPDBInteger oDocOnRemoteSite  = new JPDBInteger();
        JPDBInteger oVolBlockId       = new JPDBInteger();  
        JPDBString oVolBlockPath     = new JPDBString();   
        JPDBInteger oDocOffset        = new JPDBInteger();  
        JPDBInteger oDocSize          = new JPDBInteger();  
        JPDBInteger oSQLStat          = new JPDBInteger();  
        JPDBShort oRemoteSiteId      = new JPDBShort();    
        JPDBShort oRemotePortId      = new JPDBShort();    
        JPDBString oRemoteSiteAdd    = new JPDBString();   
        IsIndex.m_sVolumeId           = VolumeId;
        IsIndex.m_nDocIndex           = DocIndex;
        JPDBString Version           = new JPDBString();
        JPDBShort DocHeader          = new JPDBShort();
        JPDBShort VolBlockHeader     = new JPDBShort();
        JPDBShort DiskId             = new JPDBShort();
        JPDBShort OldVolumeId        = new JPDBShort();
        JPDBShort oSMSType           = new JPDBShort();
    
        JPDBChar oIsEncrypt          = new JPDBChar();
        JPDBInteger oActualDocSize    = new JPDBInteger();

    time3=System.currentTimeMillis();

        try {
     JtsIsrvr.NGOISGetDocument( cabinetName, VolumeId,SiteId,
              DocIndex,UserIndex,oDocOnRemoteSite,oVolBlockId, oVolBlockPath,
                oDocOffset,oDocSize,oSiteName,oRemoteSiteId, oRemoteSiteAdd,oRemotePortId,
                Version,DocHeader,VolBlockHeader,DiskId,OldVolumeId,oSQLStat, oSMSType, oIsEncrypt,
                oActualDocSize);

            if(oSQLStat.value != 0) {
                CPISGeneral.ErrorLog_MT( 2,
                    oSQLStat.value,
                    "GetDocInFile_MT",
                    oSQLStat.errorMsg ,
                    false,
                    null);
               if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("GetDocInFile_MT = NGOISGetDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>"+" <SQLStat>"+oSQLStat.value+"</SQLStat>");
        if (JtsCloseConFlag) 
       JtsIsrvr.NGOCloseConnection();
               message = "GetDocInFile_MT : "+oSQLStat.errorMsg;
               throw new JPISException (oSQLStat.value, message);
            }
        } catch(JtsException Excep) {
          int JtsCode = Excep.getErrorCode();
          CPISGeneral.ErrorLog_MT( 5,
                           JtsCode,
                           "GetDocInFile_MT",
                           Excep.errorMsg ,
                           false,
                           null,
                           Excep);
          if(CImageServer.DebugLog.isDebugEnabled())
            CImageServer.DebugLog.debug("GetDocInFile_MT = NGOISGetDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>"+" <JtsCode>"+JtsCode+"</JtsCode>");
      if (JtsCloseConFlag)
        JtsIsrvr.NGOCloseConnection();

                message  = "GetDocInFile_MT : "+Excep.errorMsg;
          throw new JPISException (JtsCode, message);
        }

    time4=System.currentTimeMillis();
    if(CImageServer.DebugLog.isDebugEnabled())
      CImageServer.DebugLog.debug("GetDocInFile_MT = After NGOISGetDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
    oDocOffset.value += DocHeader.value;
    
    int ReadSize = oDocSize.value;
    char IsEncrypt = oIsEncrypt.value;
    try
    {
        // An SMS address configured in the ini file for the site overrides the one from the server
        boolean BError=false;
        short port=0;
        String tempstr1=CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
            String tempstr2=CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
            try
        {
        port=Short.parseShort(tempstr2);
        }
        catch(NumberFormatException e)
        {
                BError=true;
    }
    time5=System.currentTimeMillis();
    if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("GetDocInFile_MT = Before ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
          if(IsEncrypt=='Y'||IsEncrypt=='y')
          {
             // Encrypted documents go to a cache file first and are decrypted into DocFileName later
             String tmpFile = DocFileName.substring(DocFileName.lastIndexOf(System.getProperty("file.separator"))+1);
             EFileName=CImageServer.CacheDir + System.getProperty("file.separator") + tmpFile;
                         if((!tempstr1.equalsIgnoreCase(""))&&(!tempstr2.equalsIgnoreCase(""))&&(!BError))
             {
                CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
                   CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,oRemoteSiteId.value, tempstr1,port,
                              oVolBlockId.value, oVolBlockPath.value,ReadSize,
                              oDocOffset.value, EFileName, OldVolumeId.value, DiskId.value,Version.value);
             }
             else
             {
                   CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,oRemoteSiteId.value, oRemoteSiteAdd.value,oRemotePortId.value,
                              oVolBlockId.value, oVolBlockPath.value,ReadSize,
                              oDocOffset.value, EFileName, OldVolumeId.value, DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr);
             }
          }
          else
          {
                         if((!tempstr1.equalsIgnoreCase(""))&&(!tempstr2.equalsIgnoreCase(""))&&(!BError))
             {
                CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
                   CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,oRemoteSiteId.value, tempstr1,port,
                              oVolBlockId.value, oVolBlockPath.value,ReadSize,
                              oDocOffset.value, DocFileName, OldVolumeId.value, DiskId.value,Version.value);
             }
             else
             {
                   CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,oRemoteSiteId.value, oRemoteSiteAdd.value,oRemotePortId.value,
                              oVolBlockId.value, oVolBlockPath.value,ReadSize,
                              oDocOffset.value, DocFileName, OldVolumeId.value, DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr);
             }
          }
    }
    catch(JPISException ISExcep)
    {
        if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("GetDocInFile_MT = ISGetRemoteDocInFile_MT failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>"+" <ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
      if (JtsCloseConFlag)
        JtsIsrvr.NGOCloseConnection();
        throw ISExcep;
    }
        time6=System.currentTimeMillis();
        if(CImageServer.DebugLog.isDebugEnabled())
     CImageServer.DebugLog.debug("GetDocInFile_MT = After ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
    if(IsEncrypt=='Y'||IsEncrypt=='y')
    {
    oSiteName=    new JPDBString();  
    JPDBShort oHomeSite  = new JPDBShort();   
       JPDBString oVolumeName= new JPDBString();
       JPDBShort oVolBlockSize= new JPDBShort();  
       JPDBChar oRepType  = new JPDBChar(); 
       oVolBlockPath= new JPDBString();
       JPDBChar oVolEncrFlag= new JPDBChar();
       JPDBString oEncrKey= new JPDBString();
       JPDBString oPasswordAlgorithm= new JPDBString();
       try {
      JtsIsrvr.NGOISGetVolumeAttributes( cabinetName,VolumeId,oHomeSite,oSiteName,oVolumeName,oVolBlockSize,oRepType,oVolBlockPath,
                                     oSQLStat,oVolEncrFlag,oPasswordAlgorithm,oEncrKey);

      if(oSQLStat.value != 0) {
        CPISGeneral.ErrorLog_MT( 2,
                    oSQLStat.value,
                    "GetDocInFile_MT",
                    oSQLStat.errorMsg ,
                    false,
                    null);
        message = " GetDocInFile_MT : "+oSQLStat.errorMsg;
        if (JtsCloseConFlag)
         JtsIsrvr.NGOCloseConnection();
        throw new JPISException (oSQLStat.value, message);
      }
      EncrKey=oEncrKey.value;
      PasswordAlgorithm=oPasswordAlgorithm.value;
       } catch(JtsException Excep) {
      int JtsCode = Excep.getErrorCode();
      CPISGeneral.ErrorLog_MT( 5,
                 JtsCode,   
                 "GetDocInFile_MT",
                 Excep.errorMsg ,
                 false,
                 null,
                 Excep);
      message =" GetDocInFile_MT : "+Excep.errorMsg;
      if (JtsCloseConFlag)
       JtsIsrvr.NGOCloseConnection();
      throw new JPISException (JtsCode, message);
    } 
    if(CImageServer.DebugLog.isDebugEnabled())
       CImageServer.DebugLog.debug("GetDocInFile_MT = Before DecryptDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
    try
    {
       CPISSecureTxn.DecryptDoc_MT(EFileName,PasswordAlgorithm, EncrKey,DocFileName);
    }
    catch(JPISException ISExcep)
    {
      if (JtsCloseConFlag)
        JtsIsrvr.NGOCloseConnection();
        throw ISExcep;
    }
    }
     endtime=System.currentTimeMillis();

        if(CImageServer.ISPACKTIMELOG==true)
    {
         String TimeMessage= "Time taken by DocIndex: "+DocIndex+" in GetDocInFile_MT" + "\t\t" +(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(endtime-time6)+"\tTotal Time : "+(endtime-time1);
       CPISGeneral.ErrorLog_MT( 0,
                  0,
                  "GetDocInFile_MT",
      TimeMessage,
                  false,
                  null);
    }
        if(CImageServer.DebugLog.isDebugEnabled())
          CImageServer.DebugLog.debug("GetDocInFile_MT = Before returning from GetDocInFile_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
       if(JtsCloseConFlag) 
         JtsIsrvr.NGOCloseConnection();


    }catch(Exception e) {
      int JtsCode = -1000;
          CPISGeneral.ErrorLog_MT( -1000,
                  JtsCode,   
                  "GetDocInFile_MT/Exception",
                  e.getMessage() ,
                  false,
                  null,e);
      message = "GetDocInFile_MT/Exception : "+e.getMessage();
       
      if (JtsCloseConFlag)
       JtsIsrvr.NGOCloseConnection();
      throw new JPISException (JtsCode, message);
    }  
   
    catch(Error er) {
      int JtsCode = -1000;
      CPISGeneral.ErrorLog_MT(-1000,
                  JtsCode,   
                  "GetDocInFile_MT/Error",
                  er.getMessage() ,
                  false,
                  null,er);
      message = "GetDocInFile_MT/Error : "+er.getMessage();
       
      if (JtsCloseConFlag)
       JtsIsrvr.NGOCloseConnection();
       throw new JPISException (JtsCode, message);
        
      
      }

    finally{
        if (EFileName!=null)
            {
            	File hFile = new File(EFileName);
                if(hFile.exists())
                    hFile.delete();
            }
   }
  }



	/**
	 * The method takes connection object to PISServer, cabinet name, volume id,
	 * site id, Document Index as input parameters and returns the attribute of
	 * that document.
	 * 
	 * @param JtsCon - JtsConnection.
	 * 
	 * @param JtsAddress - Address of the Transaction Server, used when JtsCon is null.
	 * 
	 * @param PortId - Port of the Transaction Server, used when JtsCon is null.
	 * 
	 * @param cabinetName - Represents the Cabinet name.
	 * 
	 * @param SiteId	- Represents the site ID.
	 * 
	 * @param VolumeId	- Represents the volume ID.
	 * 
	 * @param DocIndex - Represents the index of the document.
	 * 
	 * @param UserIndex - Represents the user index.
	 * 
	 * @param oSiteName - Represents the site name where document exists.
	 * 
	 * @param oVolBlockId	- Represents the volume block ID.
	 * 
	 * @param oRemotePortId - Represents the remote port ID.
	 * 
	 * @param oRemoteSiteId	- Represents the remote site ID.
	 * 
	 * @param DocHeader	- the header of the document.
	 * 
	 * @param VolBlockHeader -	the header of the volume block.
	 * 
	 * @param oVolBlockPath - Represents the volume block path.
	 * 
	 * @param oRemoteSiteAdd - Represents the remote Site Address.
	 * 
	 * @param Version -	Represents the version of the document.
	 * 
	 * @param DiskId - Represents the Disk ID.
	 * 
	 * @param oDocOnRemoteSite - shows if document is on remote site.
	 * 
	 * @param oDocOffset - Shows the offset where document is kept.
	 * 
	 * @param oSQLStat - Represents the SQL status of the transaction.
	 * 
	 * @param oDocSize - Represents the size of the document.
	 * 
	 * @param OldVolumeId -	Represents the OldVolume ID.
	 * 
	 * @throws JPISException
	 *             Represents the exception class of ISPackage.
	 */
	public static void GetDocattrib_MT(JtsConnection JtsCon,
			String JtsAddress, short PortId, String cabinetName,
			short SiteId, short VolumeId, int DocIndex, String UserIndex,
			JPDBString oSiteName, JPDBInteger oVolBlockId,
			JPDBShort oRemotePortId, JPDBShort oRemoteSiteId,
			JPDBShort DocHeader, JPDBShort VolBlockHeader,
			JPDBString oVolBlockPath, JPDBString oRemoteSiteAdd,
			JPDBString Version, JPDBShort DiskId,
			JPDBInteger oDocOnRemoteSite, JPDBInteger oDocOffset,
			JPDBInteger oSQLStat, JPDBInteger oDocSize,
			JPDBShort OldVolumeId) throws JPISException {

		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;

		String ISEncoding = CImageServer.ISEncoding;

		try {
			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocattrib_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
						false, null);
				message = "GetDocattrib_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if ((PortId < 0) || (PortId > 65535)) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocattrib_MT", "Invalid PortId specified.", false,
						null);
				message = "GetDocattrib_MT : Invalid PortId  : " + PortId
						+ "specified .";
				throw new JPISException(-6001, message);
			}
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocattrib_MT", "Invalid cabinet name specified.",
						false, null);
				message = "GetDocattrib_MT : Invalid cabinet name  : "
						+ cabinetName + "specified .";
				throw new JPISException(-6001, message);
			}

			if (VolumeId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocattrib_MT", "Invalid VolumeId specified.",
						false, null);
				message = "GetDocattrib_MT : Invalid VolumeId  : " + VolumeId
						+ "specified .";
				throw new JPISException(-6001, message);
			}
			if (SiteId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocattrib_MT", "Invalid SiteId specified.", false,
						null);
				message = "GetDocattrib_MT : Invalid SiteId  : " + SiteId
						+ "specified .";
				throw new JPISException(-6001, message);
			}
			if (UserIndex == null) {
				UserIndex = new String("");
			}
			if (DocIndex < 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocattrib_MT", "Invalid DocIndex specified.",
						false, null);
				message = "GetDocattrib_MT : Invalid DocIndex  : " + DocIndex
						+ "specified .";
				throw new JPISException(-6001, message);
			}
			if (oSiteName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocattrib_MT",
						"Invalid Output Parameter For SiteName:NULL specified.",
						false, null);
				message = "GetDocattrib_MT : Invalid Output Parameter For SiteName: "
						+ oSiteName + "specified .";
				throw new JPISException(-6001, message);
			}

			if (CImageServer.IsJNDI == true) {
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
					CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetDocattrib_MT", JtsExcep.errorMsg, false, null,
							JtsExcep);
					message = "GetDocattrib_MT : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else {
				if (JtsCon == null) {
					try {
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					} catch (JtsException JtsExcep) {
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5, JtsCode,
								"GetDocattrib_MT", JtsExcep.errorMsg, false,
								null, JtsExcep);
						message = "GetDocattrib_MT : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}

				} else {
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}

			try {
				JtsIsrvr.NGOISGetDocument(cabinetName, VolumeId, SiteId,
						DocIndex, UserIndex, oDocOnRemoteSite, oVolBlockId,
						oVolBlockPath, oDocOffset, oDocSize, oSiteName,
						oRemoteSiteId, oRemoteSiteAdd, oRemotePortId, Version,
						DocHeader, VolBlockHeader, DiskId, OldVolumeId,
						oSQLStat);
				if (oSQLStat.value != 0) {
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
							"GetDocattrib_MT", oSQLStat.errorMsg, false, null);
					if (JtsCloseConFlag == true) {
						JtsIsrvr.NGOCloseConnection();
					}
					message = "GetDocattrib_MT : " + oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value, message);
				}
			} catch (JtsException Excep) {
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetDocattrib_MT", Excep.errorMsg, false, null, Excep);
				if (JtsCloseConFlag == true) {
					JtsIsrvr.NGOCloseConnection();
				}
				message = "GetDocattrib_MT : " + Excep.errorMsg;
				throw new JPISException(JtsCode, message);
			}

			if (JtsCloseConFlag == true) {
				JtsIsrvr.NGOCloseConnection();
			}

		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocattrib_MT/Exception", e.getMessage(), false, null,
					e);
			message = "GetDocattrib_MT/Exception : " + e.getMessage();

			if (JtsCloseConFlag == true) {
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocattrib_MT/Error", er.getMessage(), false, null, er);
			message = "GetDocattrib_MT/Error : " + er.getMessage();

			if (JtsCloseConFlag == true) {
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}
	}



	/**
	 * The method takes VolumeId, Buf object, DocSize, remote Site Address,
	 * diskID and remote site id as input parameters and returns the document in
	 * buf object.
	 * 
	 * @param VolumeId
	 *            Represents the volume ID.
	 * 
	 * @param Buf
	 *            - OutputStream where document will be read from remote server.
	 * 
	 * @param oVolBlockId
	 *            - Volume Block ID.
	 * 
	 * @param oRemotePortId
	 *            Represents the remote port ID.
	 * 
	 * @param oRemoteSiteId
	 *            Represents the remote site ID.
	 * 
	 * @param oVolBlockPath
	 *            - volume block path.
	 * 
	 * @param oRemoteSiteAdd
	 *            Represents the remote site address.
	 * 
	 * @param Version
	 *            Represents the version of the document.
	 * 
	 * @param DiskId
	 *            Represents the disk Id.
	 * 
	 * @param oDocOffset
	 *            Represents the doc offset.
	 * 
	 * @param DocHeader
	 *            Represents the document header.
	 * 
	 * @param oDocSize
	 *            Specifies the size of the document.
	 * 
	 * @param OldVolumeId
	 *            -old volume Id.
	 * 
	 * @param DocIndex
	 *            Represents the index of the document.
	 * 
	 * @throws JPISException
	 *             Represents the exception class of ISPackage.
	 */
	public static void GetDocInFile_MT(short VolumeId, OutputStream Buf,
			JPDBInteger oVolBlockId, JPDBShort oRemotePortId,
			JPDBShort oRemoteSiteId, JPDBString oVolBlockPath,
			JPDBString oRemoteSiteAdd, JPDBString Version, JPDBShort DiskId,
			JPDBInteger oDocOffset, JPDBShort DocHeader, JPDBInteger oDocSize,
			JPDBShort OldVolumeId, int DocIndex) throws JPISException {

		time1 = System.currentTimeMillis();
		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog
					.debug("GetDocInFile_MT = After entering GetDocInFile_MT:"
							+ "\r\n" + "\t" + "<VolumeId>" + VolumeId
							+ "</VolumeId>" + " " + "<DocIndex>" + DocIndex
							+ "</DocIndex>");
		}
		String message = null;
		try {

			JPISIsIndex IsIndex = new JPISIsIndex();
			IsIndex.m_sVolumeId = VolumeId;
			IsIndex.m_nDocIndex = DocIndex;
			oDocOffset.value += DocHeader.value;
			int ReadSize = oDocSize.value;

			CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
					oRemoteSiteId.value, oRemoteSiteAdd.value,
					oRemotePortId.value, oVolBlockId.value, oVolBlockPath.value,
					ReadSize, oDocOffset.value, Buf, OldVolumeId.value,
					DiskId.value, Version.value);
			endtime = System.currentTimeMillis();
			if (CImageServer.ISPACKTIMELOG) {
				String TimeMessage = "Time taken by DocIndex: " + DocIndex
						+ " in GetDocInFile_MT" + "\t\t" + (endtime - time1)
						+ "\tTotal Time : " + (endtime - time1);
				CPISGeneral.ErrorLog_MT(0, 0,
						"GetDocInFile_MT", TimeMessage, false, null);
			}
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("GetDocInFile_MT = Before returning from GetDocInFile_MT:"
								+ "\r\n"
								+ "\t"
								+ "<VolumeId>"
								+ VolumeId
								+ "</VolumeId>" + " " + "<DocIndex>" + DocIndex + "</DocIndex>");
			}
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocInFile_MT/Exception", e.getMessage(), false, null, e);
			message = "GetDocInFile_MT/Exception : " + e.getMessage();

			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocInFile_MT/Error", er.getMessage(), false, null, er);
			message = "GetDocInFile_MT/Error : " + er.getMessage();

			throw new JPISException(JtsCode, message);
		}
	}



	/**
	 * The method takes VolumeId, Buf object, DocSize, remote Site Address,
	 * diskID and remote site id as input parameters and returns the document in
	 * buf object.
	 * 
	 * @param VolumeId
	 *            Represents the volume ID.
	 * 
	 * @param cabinetName
	 *            Represents the name of the cabinet.
	 * 
	 * @param Buf
	 *            OutputStream where document will be read from remote server.
	 * 
	 * @param oDocSize
	 *            Specifies the size of the document.
	 * 
	 * @param oRemotePortId
	 *            Represents the remote port ID.
	 * 
	 * @param oRemoteSiteId
	 *            Represents the remote site ID.
	 * 
	 * @param oVolBlockPath
	 *            volume block path.
	 * 
	 * @param oVolBlockId
	 *            volume block ID.
	 * 
	 * @param oRemoteSiteAdd
	 *            Represents the remote site address.
	 * 
	 * @param Version
	 *            Represents the version of the document.
	 * 
	 * @param DiskId
	 *            Represents the disk id.
	 * 
	 * @param oDocOffset
	 *            Represents the doc offset.
	 * 
	 * @param DocHeader
	 *            Represents the document header.
	 * 
	 * @param OldVolumeId
	 *            old volume id.
	 * 
	 * @param DocIndex
	 *            Represents the index of the document.
	 * 
	 * @throws JPISException
	 *             Represents the exception class of ISPackage.
	 */
	public static void GetDocInFile_MT(short VolumeId, String cabinetName,
			OutputStream Buf, JPDBInteger oVolBlockId,
			JPDBShort oRemotePortId, JPDBShort oRemoteSiteId,
			JPDBString oVolBlockPath, JPDBString oRemoteSiteAdd,
			JPDBString Version, JPDBShort DiskId, JPDBInteger oDocOffset,
			JPDBShort DocHeader, JPDBInteger oDocSize, JPDBShort OldVolumeId,
			int DocIndex) throws JPISException {

		time1 = System.currentTimeMillis();
		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog
					.debug("GetDocInFile_MT = After entering GetDocInFile_MT:"
							+ "\r\n" + "\t" + "<VolumeId>" + VolumeId
							+ "</VolumeId>" + " " + "<DocIndex>" + DocIndex
							+ "</DocIndex>");
		}
		JPISIsIndex IsIndex = new JPISIsIndex();
		String message = null;
		IsIndex.m_sVolumeId = VolumeId;
		IsIndex.m_nDocIndex = DocIndex;
		oDocOffset.value += DocHeader.value;
		int ReadSize = oDocSize.value;
		try {
			boolean BError = false;

			short port = 0;

			String tempstr1 = CImageServer.readIniForSMS("SMSIp", oRemoteSiteId.value,
					cabinetName);
			String tempstr2 = CImageServer.readIniForSMS("SMSPort",
					oRemoteSiteId.value, cabinetName);

			try {
				port = Short.parseShort(tempstr2);

			} catch (NumberFormatException e) {
				BError = true;
			}

			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("GetDocInFile_MT = Before ISGetRemoteDocInFile_MT:"
								+ "\r\n"
								+ "\t"
								+ "<VolumeId>"
								+ VolumeId
								+ "</VolumeId>"
								+ " "
								+ "<DocIndex>"
								+ DocIndex
								+ "</DocIndex>");
			}

			// Use the SMS address configured for the remote site when it is complete and valid
			if ((!tempstr1.equalsIgnoreCase("")
					&& !tempstr2.equalsIgnoreCase("") && BError == false)) {
				CPISGeneral.ErrorLog(
						6,
						0,
						"RegisterConnection",
						"Connecting to SMS using IP:" + tempstr1 + ": Port :"
								+ port + ":");

				CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
						oRemoteSiteId.value, tempstr1, port, oVolBlockId.value,
						oVolBlockPath.value, ReadSize, oDocOffset.value, Buf,
						OldVolumeId.value, DiskId.value, Version.value);
			} else {
				CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
						oRemoteSiteId.value, oRemoteSiteAdd.value,
						oRemotePortId.value, oVolBlockId.value,
						oVolBlockPath.value, ReadSize, oDocOffset.value, Buf,
						OldVolumeId.value, DiskId.value, Version.value);
			}
			endtime = System.currentTimeMillis();
			if (CImageServer.ISPACKTIMELOG) {
				String TimeMessage = "Time taken by DocIndex: " + DocIndex
						+ " in GetDocInFile_MT" + "\t\t" + (endtime - time1)
						+ "\tTotal Time : " + (endtime - time1);
				CPISGeneral.ErrorLog_MT(0, 0,
						"GetDocInFile_MT", TimeMessage, false, null);
			}

			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("GetDocInFile_MT = Before returning from GetDocInFile_MT:"
								+ "\r\n"
								+ "\t"
								+ "<VolumeId>"
								+ VolumeId
								+ "</VolumeId>"
								+ " "
								+ "<DocIndex>"
								+ DocIndex
								+ "</DocIndex>");
			}
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocInFile_MT/Exception", e.getMessage(), false, null, e);
			message = "GetDocInFile_MT/Exception : " + e.getMessage();

			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocInFile_MT/Error", er.getMessage(), false, null, er);
			message = "GetDocInFile_MT/Error : " + er.getMessage();

			throw new JPISException(JtsCode, message);
		}
	}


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
							+ DocIndex + "_" + Thread.currentThread().getId();
					DFileName = CImageServer.CacheDir.getPath()
							+ System.getProperty("file.separator") + "Dtemp_"
							+ DocIndex + "_" + Thread.currentThread().getId();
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
				.append(DocIndex).append("_").append(Thread.currentThread().getId()).toString();

				DFileName = new StringBuilder()
				.append(CImageServer.CacheDir.getPath())
				.append(System.getProperty("file.separator"))
				.append("Dtemp_")
				.append(DocIndex).append("_").append(Thread.currentThread().getId()).toString();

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

	}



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
				EFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Etemp_").append(DocIndex).append("_").append(Thread.currentThread().getId()).toString();
				DFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Dtemp_").append(DocIndex).append("_").append(Thread.currentThread().getId()).toString();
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
			EFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Etemp_").append(DocIndex).append("_").append(Thread.currentThread().getId()).toString();
			DFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Dtemp_").append(DocIndex).append("_").append(Thread.currentThread().getId()).toString();
			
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

			long	seed = System.currentTimeMillis();
			File SrcFile  =  new File(new StringBuilder(DFileName).append("_retrieveSrcPage").append("tif").append(new Random(seed).nextInt()).toString());
			File DestFile = new File(new StringBuilder(DFileName).append("_retrieveDestPage").append("tif").append(new Random(seed).nextInt()).toString());
			try {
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
					 if(SrcFile.exists())
					  SrcFile.delete();
					 if(DestFile.exists())
					  DestFile.delete();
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
	}


	/**
	 * This function is used to get a page of a document from a volume,
	 * through the SMS configured for the remote site when there is one.
	 * 
	 * @param VolumeId
	 * @param DocIndex
	 * @param PageNumber
	 * @param cabinetName
	 * @param Buf
	 * @param oVolBlockId
	 * @param oVolBlockPath
	 * @param oDocOffset
	 * @param oDocSize
	 * @param oRemoteSiteId
	 * @param oRemoteSiteAdd
	 * @param oRemotePortId
	 * @param Version
	 * @param DocHeader
	 * @param DiskId
	 * @param OldVolumeId
	 * @throws JPISException
	 */
	public static void GetPage_MT(short VolumeId, int DocIndex, int PageNumber,
	        String cabinetName, ByteArrayOutputStream Buf,
	        JPDBInteger oVolBlockId, JPDBString oVolBlockPath,
	        JPDBInteger oDocOffset, JPDBInteger oDocSize,
	        JPDBShort oRemoteSiteId, JPDBString oRemoteSiteAdd,
	        JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader,
	        JPDBShort DiskId,JPDBShort OldVolumeId ) throws JPISException
	{
		time1 = System.currentTimeMillis();

		JPISIsIndex IsIndex = new JPISIsIndex();
		String message = null;

		int ReadSize;

		IsIndex.m_sVolumeId = VolumeId;
		IsIndex.m_nDocIndex = DocIndex;

		// skip the document header
		oDocOffset.value += DocHeader.value;
		ReadSize = oDocSize.value;

		try
		{
			
			boolean BError = false;
			short port = 0;
			String tempstr1 = CImageServer.readIniForSMS("SMSIp",
			    oRemoteSiteId.value, cabinetName);
			String tempstr2 = CImageServer.readIniForSMS("SMSPort",
			    oRemoteSiteId.value, cabinetName);

			try
			{
				port = Short.parseShort(tempstr2);
			} catch (NumberFormatException e)
			{
				BError = true;
			}

			if (!tempstr1.equalsIgnoreCase("")
			    && !tempstr2.equalsIgnoreCase("") && !(BError))
			{

				CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
				    "Connecting to SMS using IP:" + tempstr1
				        + ": Port :" + port + ":");
				CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value,
				    tempstr1, port, oVolBlockId.value, oVolBlockPath.value,
				    ReadSize, oDocOffset.value, PageNumber, Buf,OldVolumeId.value,DiskId.value,Version.value);
			} else
			{
				CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value,
				    oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value,
				    oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber,
				    Buf,OldVolumeId.value,DiskId.value,Version.value);
			}

			// get time here for GetPage_MT
			endtime = System.currentTimeMillis();
			if(CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage = "Time taken by DocIndex: " + DocIndex + " in GetPage_MT" + "\t\t" + (endtime-time1) + "\tTotal Time : "+ (endtime-time1);
				CPISGeneral.ErrorLog_MT(0, 0,"GetPage_MT", TimeMessage,false, null);
			}
		} catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Exception", e.getMessage(), false, null, e);
			message = "GetPage_MT/Exception : " + e.getMessage();

			throw new JPISException(JtsCode, message);
		} catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Error", er.getMessage(), false, null, er);
			message = "GetPage_MT/Error : " + er.getMessage();
			throw new JPISException(JtsCode, message);
		}

		return;
	}



	/**
	 * This Function gets a range of pages of a document from a volume,
	 * through the SMS configured for the remote site when there is one.
	 * @param VolumeId
	 * @param DocIndex
	 * @param StartPageNumber
	 * @param EndPageNumber
	 * @param cabinetName
	 * @param Buf
	 * @param oVolBlockId
	 * @param oVolBlockPath
	 * @param oDocOffset
	 * @param oDocSize
	 * @param oRemoteSiteId
	 * @param oRemoteSiteAdd
	 * @param oRemotePortId
	 * @param Version
	 * @param DocHeader
	 * @param DiskId
	 * @param OldVolumeId
	 * @throws JPISException
	 */
	
	public static void GetPage_MT(short VolumeId, int DocIndex,
	        int StartPageNumber, int EndPageNumber, String cabinetName,
	        ByteArrayOutputStream Buf, JPDBInteger oVolBlockId,
	        JPDBString oVolBlockPath, JPDBInteger oDocOffset,
	        JPDBInteger oDocSize, JPDBShort oRemoteSiteId,
	        JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId,
	        JPDBString Version, JPDBShort DocHeader, JPDBShort DiskId,JPDBShort OldVolumeId )
	        throws JPISException {
		time1 = System.currentTimeMillis();
		JPISIsIndex IsIndex = new JPISIsIndex();
		String message = null;

		int ReadSize;

		IsIndex.m_sVolumeId = VolumeId;
		IsIndex.m_nDocIndex = DocIndex;

		// skip the document header
		oDocOffset.value += DocHeader.value;
		ReadSize = oDocSize.value;

		
		try {	
			
			 boolean BError = false;
             short port = 0;
             String tempstr1 =  CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value, cabinetName);
             String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value, cabinetName);
             
             try
             {
            	  port = Short.parseShort(tempstr2);
             }
             catch(NumberFormatException e)
             {
            	 BError = true;
             }
             
             if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !(BError))
             {
            	 CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
            	 CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value,
     			    tempstr1, port, oVolBlockId.value, oVolBlockPath.value,
     			    ReadSize, oDocOffset.value, StartPageNumber, EndPageNumber,
     			    Buf, OldVolumeId.value,DiskId.value,Version.value);	 
             }
             
             else 
             {
            	 CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value, oRemoteSiteAdd.value, 
     			    oRemotePortId.value, oVolBlockId.value, oVolBlockPath.value, ReadSize, 
     			    oDocOffset.value, StartPageNumber, EndPageNumber, Buf,OldVolumeId.value,DiskId.value,Version.value);
             }
             
             // get time here for GetPage_MT
             endtime = System.currentTimeMillis();
			 if(CImageServer.ISPACKTIMELOG)
			 {
				String TimeMessage = "Time taken by DocIndex: " + DocIndex + " in GetPage_MT" + "\t\t" + (endtime-time1) + "\tTotal Time : "+ (endtime-time1);
				CPISGeneral.ErrorLog_MT(0, 0,"GetPage_MT", TimeMessage,false, null);
			 }
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Exception", e.getMessage(), false, null, e);
			message = "GetPage_MT/Exception : " + e.getMessage();

			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Error", er.getMessage(), false, null, er);
			message = "GetPage_MT/Error : " + er.getMessage();
			throw new JPISException(JtsCode, message);
		}

		return;
	}



	/**
	 * This function is used to get a page of a document from a volume
	 * at the given remote site.
	 * 
	 * @param VolumeId
	 * @param DocIndex
	 * @param PageNumber
	 * @param Buf
	 * @param oVolBlockId
	 * @param oVolBlockPath
	 * @param oDocOffset
	 * @param oDocSize
	 * @param oRemoteSiteId
	 * @param oRemoteSiteAdd
	 * @param oRemotePortId
	 * @param Version
	 * @param DocHeader
	 * @param DiskId
	 * @param OldVolumeId
	 * @throws JPISException
	 */
	public static void GetPage_MT(short VolumeId, int DocIndex, int PageNumber,
	        ByteArrayOutputStream Buf, JPDBInteger oVolBlockId,
	        JPDBString oVolBlockPath, JPDBInteger oDocOffset,
	        JPDBInteger oDocSize, JPDBShort oRemoteSiteId,
	        JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId,
	        JPDBString Version, JPDBShort DocHeader, JPDBShort DiskId,JPDBShort OldVolumeId ) throws JPISException {
		time1 = System.currentTimeMillis();
		String message = null;
		try {
			JPISIsIndex IsIndex = new JPISIsIndex();
			int ReadSize;

			IsIndex.m_sVolumeId = VolumeId;
			IsIndex.m_nDocIndex = DocIndex;

			// skip the document header
			oDocOffset.value += DocHeader.value;
			ReadSize = oDocSize.value;
			CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value,
			    oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value,
			    oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber,
			    Buf,OldVolumeId.value,DiskId.value,Version.value);

			// get time here for GetPage_MT
			endtime = System.currentTimeMillis();
			if(CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage = "Time taken by DocIndex: " + DocIndex + " in GetPage_MT" + "\t\t" + (endtime-time1) + "\tTotal Time : "+ (endtime-time1);
				CPISGeneral.ErrorLog_MT(0, 0,"GetPage_MT", TimeMessage,false, null);
			}
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Exception", e.getMessage(), false, null, e);
			message = "GetPage_MT/Exception : " + e.getMessage();

			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Error", er.getMessage(), false, null, er);
			message = "GetPage_MT/Error : " + er.getMessage();
			throw new JPISException(JtsCode, message);
		}

		return;
	}


	
	public static void GetPdfPage_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short SiteId,short VolumeId,int DocIndex,String UserIndex,int PageNumber,ByteArrayOutputStream Buf) throws JPISException
		{
            time1=System.currentTimeMillis();
			JtsImgSrvr	JtsIsrvr	=	null;
			JPISIsIndex	IsIndex		=	new JPISIsIndex();
			boolean		JtsCloseConFlag	=	false;
			String		message		=	null;
			String      ISEncoding	=	CImageServer.ISEncoding;
			
			try  	{
					if(JtsCon == null && JtsAddress == null ) 	{
						CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
						message ="GetPdfPage_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
						throw new JPISException(-6001, message );
					}  	
	
					else if(PortId < 0 || PortId > 65535) 	{
							CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid PortId specified.",false,null);
							message ="GetPdfPage_MT : Invalid PortId : "+ PortId +" specified.";
							throw new JPISException(-6001, message );
					}
							
					else if(cabinetName==null) 	{
							CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid cabinet name specified.",false,null);
							message ="GetPdfPage_MT : Invalid cabinetName : "+ cabinetName +" specified ";
							throw new JPISException(-6001, message );
					}
 
					else if(VolumeId <= 0)  	{
							CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid VolumeId specified.",false,null);
							message ="GetPdfPage_MT : Invalid VolumeId : "+ VolumeId +" specified ";
							throw new JPISException(-6001, message );
					}
									 		 
					else if(SiteId <= 0) 	{
							CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid SiteId specified.",false,null);
							message ="GetPdfPage_MT : Invalid SiteId : "+ SiteId +" specified ";
							throw new JPISException(-6001, message );
					}		
									
				 	else if ( UserIndex == null )	{
				 			UserIndex	=	new String ("");
				 	} 		
				 	if(DocIndex < 0) 	{
									 CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid DocIndex specified.",false,null);
									 message ="GetPdfPage_MT : Invalid DocIndex : "+ DocIndex +" specified ";
									 throw new JPISException(-6001, message );
					}  
					else if(PageNumber <= 0) 	{
       					 	CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Page number requested is not valid. It should be greater than 0",false,null);
       					 	message ="GetPdfPage_MT : Page number requested is not valid. It should be greater than 0";
       				  	 	throw new JPISException(-6001, message );
					 }
					else if(Buf==null) 	{
							CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid Output Parameter For Buf:NULL specified.",false,null);
							message ="GetPdfPage_MT : Invalid Output Parameter For Buf: "+ Buf +" specified ";
							throw new JPISException(-6001, message );
					}
					time2=System.currentTimeMillis();			 	
					if(CImageServer.IsJNDI)	{
						try {
							JtsIsrvr	=	new JtsImgSrvr(ISEncoding);
					  		JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
						 			  	  CImageServer.ISJndiContextFactory,
				     				 	  CImageServer.ISLookupBean,
										  CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
				     		JtsCloseConFlag  = true;
					  	}
					 	catch(JtsException JtsExcep) 	{
							JtsIsrvr  = null;
					    	int JtsCode = JtsExcep.getErrorCode();
							CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPdfPage_MT",JtsExcep.errorMsg,false,null,JtsExcep);
						   	message ="GetPdfPage_MT : "+ JtsExcep.errorMsg;
							throw new JPISException(JtsCode, message );
						}
		  	 		}
						
					else if(JtsCon == null)	{
				
 							try 	{
  								JtsIsrvr	=	new JtsImgSrvr(ISEncoding);
				 				JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
								JtsCloseConFlag	=	true;	
 							} 
							catch(JtsException JtsExcep)	{
								JtsIsrvr	= null;
							 	int JtsCode = JtsExcep.getErrorCode();
								CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPdfPage_MT",JtsExcep.errorMsg,false,null,JtsExcep);
						  		message ="GetPdfPage_MT : "+ JtsExcep.errorMsg;
								throw new JPISException(JtsCode, message );
						   	 }	
							
						}
								
					else {
  						JtsIsrvr	=	new JtsImgSrvr(JtsCon,ISEncoding);
						}	
							
					JPDBInteger oDocOnRemoteSite  =new JPDBInteger();
					JPDBInteger oVolBlockId       =new JPDBInteger();
					JPDBString  oVolBlockPath     =new JPDBString();
					JPDBInteger oDocOffset        =new JPDBInteger();
					JPDBInteger oDocSize          =new JPDBInteger();
					JPDBInteger oSQLStat          =new JPDBInteger();
					JPDBShort   oRemoteSiteId     =new JPDBShort() ;
					JPDBShort   oRemotePortId     =new JPDBShort() ;
					JPDBString  oRemoteSiteAdd    =new JPDBString() ;
					JPDBString  oSiteName         =new JPDBString() ; 
					IsIndex.m_sVolumeId           =VolumeId ;
					IsIndex.m_nDocIndex           =DocIndex ;
					JPDBString  Version        = new JPDBString();
					JPDBShort   DocHeader      = new JPDBShort();
					JPDBShort   VolBlockHeader = new JPDBShort();
					JPDBShort   DiskId         = new JPDBShort();
				    JPDBShort   OldVolumeId    = new JPDBShort();
				    JPDBShort   oSMSType = new JPDBShort();
				    JPDBChar isEncrypt=new JPDBChar();
				    JPDBInteger oActualDocSize = new JPDBInteger();
					time3=System.currentTimeMillis();

	 				try 	{
							JtsIsrvr.NGOISGetDocument(cabinetName,VolumeId,SiteId,DocIndex,UserIndex,oDocOnRemoteSite,oVolBlockId,oVolBlockPath,oDocOffset,oDocSize,oSiteName,oRemoteSiteId,oRemoteSiteAdd,oRemotePortId,Version,DocHeader,VolBlockHeader,DiskId,OldVolumeId,oSQLStat,oSMSType,isEncrypt,oActualDocSize );
							if(oSQLStat.value != 0)	{				
								CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetPdfPage_MT",oSQLStat.errorMsg,false,null);
								message ="GetPdfPage_MT : "+ oSQLStat.errorMsg;
								if(JtsCloseConFlag)
									JtsIsrvr.NGOCloseConnection();
								throw new JPISException(oSQLStat.value, message );
  							}
						}
					catch(JtsException Excep) 	{
							int JtsCode = Excep.getErrorCode();
							CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPdfPage_MT",Excep.errorMsg,false,null,Excep);
							message ="GetPdfPage_MT : "+	Excep.errorMsg;
 							if(JtsCloseConFlag)
								JtsIsrvr.NGOCloseConnection();
							throw new JPISException(JtsCode, message );
						}
				time4=System.currentTimeMillis();

				oDocOffset.value = oDocOffset.value + DocHeader.value;	
				int ReadSize	= oDocSize.value; 
				try
					{
						/** This flag will be set to true if unable to Convert String to
						short for Port Number read from ini
						*/
																
						boolean BError = false;
						short port = 0;
						String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
						String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
						try{
							port = Short.parseShort(tempstr2);
						}
						catch(NumberFormatException e)
						{
							BError = true;
						}
						time5=System.currentTimeMillis();
								if( tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || (BError == true) )
								{
									/** 
									* If the INI file has no usable SMS IP or port entry,
									* use the remote site's address and port.
									*/
									CPISIOInterface.ISGetPdfPage_MT(IsIndex,oRemoteSiteId.value,oRemoteSiteAdd.value,oRemotePortId.value,oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,PageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr);
								}else{
									CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :"+ port+":");
									CPISIOInterface.ISGetPdfPage_MT(IsIndex,oRemoteSiteId.value,tempstr1,port,oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,PageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value);

								}
						time6=System.currentTimeMillis();
				}
				catch(JPISException ISExcep) 	{		
 					if(JtsCloseConFlag)
 				  		JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}	
      			    
				endtime=System.currentTimeMillis();
				
				if(CImageServer.ISPACKTIMELOG)
				{
				String TimeMessage = "Time taken by DocIndex: "+DocIndex+" in GetPdfPage_MT"+"\t\t"+
									 (time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(endtime-time6)+"\tTotal Time : "+(endtime-time1);
				CPISGeneral.ErrorLog_MT(0,0,"GetPdfPage_MT",TimeMessage,false,null);
				}
				if(JtsCloseConFlag)			
 					JtsIsrvr.NGOCloseConnection();
			}
		catch(Exception e) 	{
      					int JtsCode	=	-1000;
						CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPdfPage_MT/Exception",e.getMessage(),false,null,e);
						message ="GetPdfPage_MT/Exception : "+ e.getMessage();
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
		       			throw new JPISException(JtsCode, message );
 				}
  			 catch(Error er) 	{
      					int JtsCode	=	-1000;
						CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPdfPage_MT/Error",er.getMessage(),false,null,er);
						message ="GetPdfPage_MT/Error : "+ er.getMessage();
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
		       			throw new JPISException(JtsCode, message );
  						}
		}

	
		
		
	public static void DeleteDoc_MT(JtsConnection JtsCon,String JtsAddress,short JtsPortId,String cabinetName,JPISIsIndex IsIndex) throws JPISException
	{
				JtsImgSrvr  		JtsIsrvr = null;
				boolean 			JtsCloseConFlag  = false;
				String              message = null;
				String              ISEncoding=CImageServer.ISEncoding;
		try 	{
				if(JtsCon == null && JtsAddress == null ) 	{
					CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
					message = "DeleteDoc_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
        	        throw new JPISException(-6001, message );
 				} 
				else if(JtsPortId < 0 || JtsPortId > 65535) 	{
						CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid PortId specified.",false,null);
						message = "DeleteDoc_MT : Invalid PortId  : " + JtsPortId + " specified.";
 						throw new JPISException(-6001, message );
					}
						
				else if(cabinetName == null ) 		{
						CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid cabinetName specified",false,null);
						message = "DeleteDoc_MT : Invalid cabinetName  : " + cabinetName + " specified.";
						throw new JPISException(-6001, message );
				 	 }
				else if(IsIndex == null ) 	{
						CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid IsIndex specified",false,null);
						message = "DeleteDoc_MT : Invalid IsIndex  : " + IsIndex + " specified.";
						throw new JPISException(-6001, message );
				}	

				if(CImageServer.IsJNDI) 	{
					try {
							JtsIsrvr	=	new JtsImgSrvr(ISEncoding);
			  				JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
			  											CImageServer.ISJndiContextFactory,
			  											CImageServer.ISLookupBean,
			  											CImageServer.ISUrlPackagePrefix,
			  											CImageServer.ISPartitionName);
			     		JtsCloseConFlag  = true;
			  		}
		 			catch(JtsException JtsExcep) 	{
						JtsIsrvr  = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDoc_MT",JtsExcep.errorMsg,false,null,JtsExcep);
						message = "DeleteDoc_MT : "+ JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message );
					}
 				}
				else if(JtsCon == null)
						{
         					try 
								{
     	    						JtsIsrvr =  new JtsImgSrvr(ISEncoding);
	                				JtsIsrvr.NGOConnectToServer(JtsAddress,JtsPortId,0);
									JtsCloseConFlag  = true;
								} 
		 	 				    catch(JtsException JtsExcep) 	{
			 	           			JtsIsrvr = null;
									
 									int JtsCode = JtsExcep.getErrorCode();
									CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDoc_MT",JtsExcep.errorMsg,false,null,JtsExcep);
									
 									message = "DeleteDoc_MT : "+ JtsExcep.errorMsg;
									
		 							throw new JPISException(JtsCode, message );
					           }
				
				}							
				else
    				JtsIsrvr	=	new JtsImgSrvr(JtsCon,ISEncoding);


				JPDBInteger oSQLStat  = new JPDBInteger();
		   		try 	{
   	   
							JtsIsrvr.NGOISDeleteDoc(cabinetName,IsIndex.m_sVolumeId,IsIndex.m_nDocIndex,oSQLStat);
						 	
							if(oSQLStat.value != 0) 	{
								   	CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"DeleteDoc_MT",oSQLStat.errorMsg,false,null);
   	 								message = "DeleteDoc_MT : "+oSQLStat.errorMsg;
									if(JtsCloseConFlag)
													JtsIsrvr.NGOCloseConnection();
									throw new JPISException(oSQLStat.value, message );
								}
					}
	            	catch(JtsException Excep) 	{
							int JtsCode = Excep.getErrorCode();
		    	        	CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDoc_MT",Excep.errorMsg,false,null,Excep);
 
							message = "DeleteDoc_MT : "+ Excep.errorMsg;
							if(JtsCloseConFlag)
									JtsIsrvr.NGOCloseConnection();
				        	throw new JPISException(JtsCode, message );
		 				} 
				if(JtsCloseConFlag)
					 				JtsIsrvr.NGOCloseConnection();
		}
		catch(Exception e) 		{
    			int JtsCode=-1000;
				CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteDoc_MT/Exception",e.getMessage(),false,null,e);
 				message = "DeleteDoc_MT/Exception : "+ e.getMessage();
				if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
       		   	throw new JPISException(JtsCode, message );
			}
		catch(Error er) 	 {
    			int JtsCode=-1000;
				CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteDoc_MT/Error",er.getMessage(),false,null,er);
				message = "DeleteDoc_MT/Error : "+ er.getMessage();
				if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
	       			throw new JPISException(JtsCode, message );
	  		}
 
	}



public static void DeleteDocFromRemoteSite_MT
				(
					JtsConnection JtsCon, 
					String 			JtsAddress, 
					short 			JtsPortId, 
				    String 			cabinetName,
				    JPISIsIndex		IsIndex, 
				    short 			SiteId
				)
	throws JPISException
{
	JtsImgSrvr	JtsIsrvr = null;
	boolean JtsCloseConFlag = false;
	String message = null;			
	String ISEncoding = CImageServer.ISEncoding;
	
	try
	{
		//	Validate the paramters.
		//	Connection is not OK and no connection parameter passed
		if( (JtsCon == null  && JtsAddress == null))
		{
			CPISGeneral.ErrorLog_MT ( 3,
									-6001,
									 "DeleteDocFromRemoteSite_MT",
									 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
									 false,
									 null);
			message = "DeleteDocFromRemoteSite_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
			throw (new JPISException(-6001,message));
		}
		
		//	Check the validity of Server Port Id.
		if(JtsPortId < 0 || JtsPortId > 65535)
		{
			CPISGeneral.ErrorLog_MT (3, -6001,"DeleteDocFromRemoteSite_MT", "Invalid PortId specified.", false, null);
			message =  "DeleteDocFromRemoteSite_MT : Invalid PortId  : "+JtsPortId+" specified.";
			throw (new JPISException(-6001,message));
		}
		// Validate the Cabinet name.
	 	if(cabinetName == null)
	 	{
	 		CPISGeneral.ErrorLog_MT (3, -6001,"DeleteDocFromRemoteSite_MT", "Invalid cabinetName specified", false, null);
	        message = "DeleteDocFromRemoteSite_MT : Invalid cabinetName  : "+cabinetName+" specified.";
	        throw (new JPISException(-6001,message));
	 	}
        if ( IsIndex == null )
        {
	 		CPISGeneral.ErrorLog_MT (3, -6001,"DeleteDocFromRemoteSite_MT", "Invalid IsIndex specified", false, null);
	        message = "DeleteDocFromRemoteSite_MT : Invalid IsIndex  : "+IsIndex+" specified.";
	        throw (new JPISException(-6001,message));
        }
		//	Validate the Site Id.
		if( SiteId <= 0)
		{
		 	CPISGeneral.ErrorLog_MT (3, -6001,"DeleteDocFromRemoteSite_MT", "Invalid SiteId specified.", false, null);
		  	message = "DeleteDocFromRemoteSite_MT : Invalid SiteId : "+SiteId+" specified."; 
			throw (new JPISException(-6001,message));
		}
		
		if (CImageServer.IsJNDI)
		{
			try
			{
				JtsIsrvr = new JtsImgSrvr( ISEncoding );
				JtsIsrvr.NGOConnectToServer ( 	CImageServer.ISProviderURL, 
												CImageServer.ISJndiContextFactory, 
												CImageServer.ISLookupBean, 
												CImageServer.ISUrlPackagePrefix, 
												CImageServer.ISPartitionName );
				JtsCloseConFlag	=	true;
			}
			catch(JtsException JtsExcep)
			{
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT ( 5, JtsCode, "DeleteDocFromRemoteSite_MT", JtsExcep.errorMsg, false, null, JtsExcep );
			   	message = "DeleteDocFromRemoteSite_MT : " + JtsExcep.errorMsg;
			   	throw ( new JPISException ( JtsCode, message ) );
			}
			
		}
		else
		{
			if(JtsCon == null)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr( ISEncoding ); 
					JtsIsrvr.NGOConnectToServer(JtsAddress,JtsPortId,0);
					JtsCloseConFlag	=	true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT (5, JtsCode, "DeleteDocFromRemoteSite_MT", JtsExcep.errorMsg ,false,null, JtsExcep);
				   	message = "DeleteDocFromRemoteSite_MT : " + JtsExcep.errorMsg;
				   	throw(new JPISException(JtsCode,message));
				}
			}
			else
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding );			
		}
		
		JPDBInteger oSQLStat = new JPDBInteger();
		try
		{
			JtsIsrvr.NGOISDeleteDocFromRemoteSite(
										cabinetName,
										IsIndex.m_sVolumeId,
										IsIndex.m_nDocIndex,
										SiteId,
										oSQLStat 
									);
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"DeleteDocFromRemoteSite_MT",oSQLStat.errorMsg,false,null);
				message = "DeleteDocFromRemoteSite_MT : " + oSQLStat.errorMsg;
				if (JtsCloseConFlag)
               JtsIsrvr.NGOCloseConnection();
				throw (new JPISException(oSQLStat.value,message));
			}
		}
		catch (JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDocFromRemoteSite_MT",Excep.errorMsg,false,null,Excep);
			message =  "DeleteDocFromRemoteSite_MT : " + Excep.errorMsg;
			if (JtsCloseConFlag)
			  JtsIsrvr.NGOCloseConnection();
			throw (new JPISException(JtsCode,message));
		}
		if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
     	return;
	}
	catch ( Exception e )
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT ( -1000, JtsCode, "DeleteDocFromRemoteSite_MT/Exception", e.getMessage(), false, null,e );
		message = "DeleteDocFromRemoteSite_MT/Exception : " + e.getMessage();
		if (JtsCloseConFlag)
           JtsIsrvr.NGOCloseConnection();
		throw ( new JPISException( JtsCode, message ) );
	}
	catch(Error er)
	{
		int  JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "DeleteDocFromRemoteSite_MT/Error",er.getMessage(),false,null,er );
		message ="DeleteDocFromRemoteSite_MT/Error : "+ er.getMessage();
		if (JtsCloseConFlag)
           JtsIsrvr.NGOCloseConnection();
		throw ( new JPISException( JtsCode, message ) );
	} 
}



public static void SalvageDoc_MT
				(
					JtsConnection	JtsCon,
					String 		JtsAddress,
					short 			JtsPortId,
					String 		cabinetName,
					JPISIsIndex 	IsIndex
				)
throws JPISException
{
	JtsImgSrvr JtsIsrvr = null;
	String message = null;
	boolean JtsCloseConFlag	=	false;
	String ISEncoding = CImageServer.ISEncoding;
	try
	{
		if(JtsCon == null  && JtsAddress == null) 
		{
			CPISGeneral.ErrorLog_MT ( 3,
									-6001,
									 "SalvageDoc_MT",
									 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
									 false,
									 null);
			message = "SalvageDoc_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
			throw (new JPISException(-6001,message));
		}
		if(JtsPortId < 0 || JtsPortId > 65535)
		{
			CPISGeneral.ErrorLog_MT (3, -6001,"SalvageDoc_MT", "Invalid PortId specified.", false, null);
		    message = "SalvageDoc_MT : Invalid JtsPortId  : "+JtsPortId+" specified.";
			throw (new JPISException(-6001,message));
		}
	   	if(cabinetName == null)
	   	{
	   		CPISGeneral.ErrorLog_MT (3, -6001,"SalvageDoc_MT", "Invalid cabinetName specified", false, null);
	        message = "SalvageDoc_MT : Invalid cabinetName  : "+cabinetName+" specified.";
	        throw (new JPISException(-6001,message));
	   	}
	   	
	    if ( IsIndex == null )
	    {
	   		CPISGeneral.ErrorLog_MT (3, -6001,"SalvageDoc_MT", "Invalid IsIndex specified", false, null);
	        message = "SalvageDoc_MT : Invalid IsIndex  : "+IsIndex+" specified.";
	        throw (new JPISException(-6001,message));
	    }
		if (CImageServer.IsJNDI)
		{
			try
			{
				JtsIsrvr = new JtsImgSrvr( ISEncoding );
				JtsIsrvr.NGOConnectToServer ( 	CImageServer.ISProviderURL, 
												CImageServer.ISJndiContextFactory, 
												CImageServer.ISLookupBean, 
												CImageServer.ISUrlPackagePrefix, 
												CImageServer.ISPartitionName );
				JtsCloseConFlag	=	true;
			}
			catch(JtsException JtsExcep)
			{
				JtsIsrvr = null;
				int JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT ( 5, JtsCode, "SalvageDoc_MT", JtsExcep.errorMsg, false, null, JtsExcep );
				message = "SalvageDoc_MT : " + JtsExcep.errorMsg;
                throw ( new JPISException ( JtsCode, message ) );
			}
			
		}
		else
		{		
		   	if(JtsCon == null)
		   	{
				try
				{
					JtsIsrvr 		= 	new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer(JtsAddress,JtsPortId,0);
					JtsCloseConFlag	=	true;
				}
				catch(JtsException JtsExcep)
                {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT ( 5, JtsCode, "SalvageDoc_MT", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = "SalvageDoc_MT : " + JtsExcep.errorMsg;
                    throw ( new JPISException ( JtsCode, message ) );
                }
			}
			else
			{
			 	JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding );			 	
			}			
		}
	
		JPDBInteger oSQLStat = new JPDBInteger();
		try 
		{
			JtsIsrvr.NGOISSalvageDoc
		    (
				cabinetName,
		        IsIndex.m_sVolumeId,
				IsIndex.m_nDocIndex,
		        oSQLStat
		    );        	      								
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT (2, oSQLStat.value,"SalvageDoc_MT", oSQLStat.errorMsg, false, null);
				message = "SalvageDoc_MT : " + oSQLStat.errorMsg;
				if (JtsCloseConFlag)
				   JtsIsrvr.NGOCloseConnection();
				throw (new JPISException(oSQLStat.value, message));
			}								
		}
		catch (JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog_MT (5,JtsCode,"SalvageDoc_MT",Excep.errorMsg,false,null, Excep);
			message = "SalvageDoc_MT : " + Excep.errorMsg;
			if (JtsCloseConFlag)
               JtsIsrvr.NGOCloseConnection();
			throw (new JPISException(JtsCode,message));
		}
		if (JtsCloseConFlag)
           JtsIsrvr.NGOCloseConnection();
		return;
	}
	catch ( Exception e )
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT( -1000, JtsCode, "SalvageDoc_MT/Exception", e.getMessage(), false, null, e );
		message =  "SalvageDoc_MT/Exception : " + e.getMessage();
		if (JtsCloseConFlag)
			JtsIsrvr.NGOCloseConnection();
		throw ( new JPISException( JtsCode, message ) );
	}
	catch(Error er)
	{
		int  JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "SalvageDoc_MT/Error",er.getMessage(),false,null,er );
		message ="SalvageDoc_MT/Error : "+ er.getMessage();
		if (JtsCloseConFlag)
			JtsIsrvr.NGOCloseConnection();
		throw ( new JPISException( JtsCode, message ) );
	}
}

	

public static void GetDocPartial_MT(	String 			cabinetName,
				        		JPISIsIndex		IsIndex,
				        		String 			UserIndex,
				        		int 				ReadOffset,
				        		int 				ReadSize,
					            String			DocFileName,
								JtsImgSrvr 		JtsIsrvr,
								CSMSRqstr 		hRemoteSMSSrc,
					        	short 			ClientSite,
					        	boolean			RepLogFlag,
					        	RandomAccessFile repLogFile,
					        	JPDBString		oSiteName
					        )
throws JPISException
{
	String message = null;
	try
	{
		if(cabinetName == null)
		{
			CPISGeneral.ErrorLog_MT (3, -6001,"GetDocPartial_MT", "Invalid cabinet name specified.",RepLogFlag,repLogFile);
			message = "Invalid Cabinet Name : "+cabinetName+" specified.";
			throw (new JPISException(-6001,message));
		}
        if ( IsIndex == null )
        {
			CPISGeneral.ErrorLog_MT (3, -6001,"GetDocPartial_MT", "Invalid IsIndex specified.",RepLogFlag,repLogFile);
			message = "Invalid IsIndex : NULL "+" specified.";
			throw (new JPISException(-6001,message));

        }
        else if ( UserIndex == null )
        {
            UserIndex = new String("");
        }
		
        if (((IsIndex.m_nDocIndex < 0)) && (UserIndex.equals("")))
		{
			CPISGeneral.ErrorLog_MT(3,-6001,"GetDocPartial","No valid index passed",RepLogFlag,repLogFile);
			throw (new JPISException(-6001,"No valid index passed"));
		}
        if(oSiteName == null)
        {
            CPISGeneral.ErrorLog_MT(3,-6001,"GetDocPartial_MT","Invalid Output Parameter For SiteName:NULL specified.",RepLogFlag,repLogFile);
            message = "Invalid Output Parameter For SiteName: "+oSiteName+" specified.";
            throw (new JPISException(-6001,message));
        }
        try
        {
            File hFile = new File(DocFileName);
            RandomAccessFile WFile = new RandomAccessFile(hFile,"rw");
            WFile.close();
        }
        catch(NullPointerException Excep)
        {
            CPISGeneral.ErrorLog_MT(3,-6001,"GetDocPartial_MT","FileName cannot be NULL.",RepLogFlag,repLogFile,Excep);
            message = "FileName cannot be NULL.";
            throw (new JPISException(-6001,message));
        }
        catch(IOException Excep)
         {
            CPISGeneral.ErrorLog_MT(3,-6001,"GetDocPartial_MT","Exception while creating the file."+Excep.getMessage(),RepLogFlag,repLogFile,Excep);
            message = "Exception while creating the file."+Excep.getMessage();
            throw (new JPISException(-6001,message));
        }
        
        JPDBInteger oDocOnRemoteSite = new JPDBInteger();
        JPDBInteger oVolBlockId      = new JPDBInteger();
        JPDBString  oVolBlockPath    = new JPDBString();
        JPDBInteger oDocOffset       = new JPDBInteger();
        JPDBInteger oDocSize         = new JPDBInteger();
        JPDBInteger oSQLStat         = new JPDBInteger();
        JPDBShort   oRemoteSiteId    = new JPDBShort();
        JPDBShort   oRemotePortId    = new JPDBShort();
        JPDBString  oRemoteSiteAdd   = new JPDBString();
        JPDBString  Version          = new JPDBString();
        JPDBShort   DocHeader        = new JPDBShort();
        JPDBShort   VolBlockHeader   = new JPDBShort();
        JPDBShort   DiskId           = new JPDBShort();
        JPDBShort   OldVolumeId      = new JPDBShort();
        
        try
        {
            JtsIsrvr.NGOISGetDocument
            (
    			cabinetName,
    			IsIndex.m_sVolumeId,
    			ClientSite,
    			IsIndex.m_nDocIndex,
    			UserIndex,
    			oDocOnRemoteSite,
    			oVolBlockId,
    			oVolBlockPath,
    			oDocOffset,
    			oDocSize,
    			oSiteName,
    			oRemoteSiteId,
    			oRemoteSiteAdd,
    			oRemotePortId,
    			Version,
    			DocHeader,
    			VolBlockHeader,
    			DiskId,
    			OldVolumeId,
                oSQLStat
            );

            
            if(oSQLStat.value != 0)
            {
                CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetDocPartial_MT/NGOISGetDocument",oSQLStat.errorMsg,RepLogFlag,repLogFile);
                message = oSQLStat.errorMsg;
                throw (new JPISException(oSQLStat.value,message));
            }
        }
        catch (JtsException Excep)
        {
            int JtsCode = Excep.getErrorCode();
			message = Excep.errorMsg;
			CPISGeneral.ErrorLog_MT (5,JtsCode,"GetDocPartial_MT",message,RepLogFlag,repLogFile,Excep);
			throw (new JPISException(JtsCode,message));
        }        
        if(oDocOnRemoteSite.value == 1)
    		ClientSite = oRemoteSiteId.value;
	
        // Check if offset + readsize > DocSize
        if((ReadOffset+ReadSize) > oDocSize.value)
        {
			CPISGeneral.ErrorLog_MT ( 3, -6001,"GetDocPartial_MT", "Size to be read exceeds the DocSize.",RepLogFlag,repLogFile);
			message = "Size to be read exceeds the DocSize.";
			throw (new JPISException(-6001,message));        	
        }

		oDocOffset.value	= oDocOffset.value + DocHeader.value + ReadOffset;        
        try
        {
            CPISIOInterface.ISGetDocInFile_MT
    		(
    			IsIndex,
    			ClientSite,
    			oVolBlockId.value,
    			oVolBlockPath.value,
    			ReadSize,
    			oDocOffset.value,
    			DocFileName,
				OldVolumeId.value,
				DiskId.value,
				Version.value,
				hRemoteSMSSrc,
				RepLogFlag,
				repLogFile
    		);
        }
        catch(JPISException ISExcep)
        {
        	throw ISExcep;
        }
	}
	catch(Exception e)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetDocPartial_MT/Exception",e.getMessage(),false,null,e);
		message =  "GetDocPartial_MT/Exception : " + e.getMessage();
		throw (new JPISException(JtsCode,message));
	}
	catch(Error er)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetDocPartial_MT/Error",er.getMessage(),false,null,er);
		message = "GetDocPartial_MT/Error : " + er.getMessage();
		throw (new JPISException(JtsCode,message));
	}
}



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


	/**
	 * Validates the arguments, opens a connection to the transaction server when none is given,
	 * and hands the replication to the overload that takes an image server handle.
	 */
	public static void ReplicateDocument_MT(JtsConnection JtsCon,String JtsAddress,short PortId,CSMSRqstr hRemoteSMSSrc,String SMSAddressSrc,short SMSPortIdSrc,CSMSRqstr hRemoteSMSDest,String SMSAddressDest,short SMSPortIdDest,String cabinetName,JPISIsIndex IsIndex,short ReplicaSite,int UserId,boolean RepLogFlag,RandomAccessFile repLogFile,JPDBString SiteName,JPDBInteger LockBy,JPDBShort ProcId)throws JPISException
	{
		JtsImgSrvr JtsIsrvr						 = null;
		CSMSRqstr lhRemoteSMSSrc				 = null;
		CSMSRqstr lhRemoteSMSDest				 = null;		
		boolean JtsCloseConFlag					= false;
		boolean SMSCloseConFlagSrc				= false;
		boolean SMSCloseConFlagDest				= false;
		String ISEncoding						 = CImageServer.ISEncoding;
		String message							 = null;
		int lVolBlockId							= -1;
		try
		{
			if(JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", RepLogFlag, repLogFile);	
				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if(PortId < 0 || PortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid PortId specified for Transaction Server.", RepLogFlag, repLogFile);
				message = "Invalid PortId : "+PortId +" specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}
			
			if(hRemoteSMSSrc == null && SMSAddressSrc == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid Socket Handle or Connection parameters to connect to Source SMS.", RepLogFlag, repLogFile);
				message = "Invalid Socket Handle or Connection parameters to connect to Source SMS.";
				throw new JPISException(-6001, message);
			}
			if(SMSPortIdSrc < 0 || SMSPortIdSrc > 65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid PortId specified for Source SMS.", RepLogFlag, repLogFile);
				message = "Invalid PortId : "+SMSPortIdSrc +" specified for Source SMS.";
				throw new JPISException(-6001, message);
			}
			
			if(hRemoteSMSDest == null && SMSAddressDest == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid Socket Handle or Connection parameters to connect to Destination SMS.", RepLogFlag, repLogFile);
				message = "Invalid Socket Handle or Connection parameters to connect to Destination SMS.";
				throw new JPISException(-6001, message);
			}
			if(SMSPortIdDest < 0 || SMSPortIdDest > 65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid PortId specified for Destination SMS.", RepLogFlag, repLogFile);
				message = "Invalid PortId : "+SMSPortIdDest +" specified for Destination SMS.";
				throw new JPISException(-6001, message);
			}
			
			if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid cabinet name specified.", RepLogFlag, repLogFile);
				message = "Invalid Cabinet Name : "+cabinetName +" specified.";
				throw new JPISException(-6001, message);
			}
			
			if(IsIndex == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid IsIndex specified.", RepLogFlag, repLogFile);
				message = "Invalid IsIndex : NULL  specified.";
				throw new JPISException(-6001, message);
			}
			
			if(ReplicaSite <= 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid ReplicaSite specified.", RepLogFlag, repLogFile);
				message = "Invalid ReplicaSite : "+ ReplicaSite +" specified.";
				throw new JPISException(-6001, message);
			}
			
			if(SiteName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid Output Parameter For SiteName:NULL specified.", RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For SiteName:NULL specified.";
				throw new JPISException(-6001, message);
			}
			
			if(LockBy == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid Output Parameter For LockBy:NULL specified.", RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For LockBy: "+ LockBy + " specified.";
				throw new JPISException(-6001, message);
			}
			
			if(ProcId == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ReplicateDocument_MT", "Invalid Output Parameter For ProcId:NULL specified.", RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For ProcId : "+ProcId + " specified.";
				throw new JPISException(-6001, message);
			}
			
			int JtsCode = -1;
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL ,CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix ,CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch (JtsException JtsExcep)
				{
					JtsIsrvr = null;
					JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, "ReplicateDocument_MT", JtsExcep.errorMsg , false, null, JtsExcep );
					message = "ReplicateDocument_MT : "+ JtsExcep.errorMsg ;
					throw new JPISException(JtsCode, message);
				}
				
			}
			else
			{
				if(JtsCon==null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					}
					catch (JtsException JtsExcep)
					{
						JtsIsrvr = null;
						JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5, JtsCode, "ReplicateDocument_MT", JtsExcep.errorMsg , RepLogFlag, repLogFile, JtsExcep );
						message = JtsExcep.errorMsg ;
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
				ReplicateDocument_MT(hRemoteSMSSrc, SMSAddressSrc, SMSPortIdSrc, null, (short)0, JtsIsrvr, hRemoteSMSDest, SMSAddressDest, SMSPortIdDest, cabinetName,IsIndex,ReplicaSite,UserId,RepLogFlag, repLogFile, SiteName, LockBy, ProcId);
			}
			catch (JPISException e)
			{
				if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
				throw e;
			}
			if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ReplicateDocument_MT/Exception", e.getMessage() , false, null, e );
			message = "ReplicateDocument_MT/Exception : "+ e.getMessage() ;
			if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ReplicateDocument_MT/Error", er.getMessage() , false, null, er);
			message = "ReplicateDocument_MT/Error : "+ er.getMessage() ;
			if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
		return;
	}

}
