package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;

import java.io.ByteArrayOutputStream;

public class CPISDocumentTxn implements JPISErrors, JPISConstants {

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
 
}
