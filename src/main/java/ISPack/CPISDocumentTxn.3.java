package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsConnection;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

/**
 * Document transactions: replicating a document and adding a document with retries.
 */
public class CPISDocumentTxn implements JPISErrors, JPISConstants
{
	private static int NO_OF_RETRYS = 5;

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
}
