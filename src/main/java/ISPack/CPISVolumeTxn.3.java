package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBFragment;
import Jdts.DataObject.JPDBISIdPath;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The <code>CPISVolumeTxn</code> Class provides methods to realize
 * the Volume Txn related Transactions.
 */
public class CPISVolumeTxn implements JPISErrors, JPISConstants
{

	/**
	 * CreateVolBlock method is used to create a volume block.
	 * The block is created in the transaction server, then
	 * ISCreateRemoteVolBlock is called to create the volume block physically.
	 * If that call fails, the volume block is deleted again in the
	 * transaction server.
	 * 
	 * @param   cabinetName cabinet name
	 * @param   VolumeId   volume id for which new block has to be created
	 * @param   SiteId   site id where volume is loc on 
	 * @return void
	 * @exception JPISException raised in case of errors during the call or in case of inconsistency
	 */

	protected static void CreateVolBlock(String cabinetName, 
										 short VolumeId,
										 short SiteId) throws JPISException
	{

		// See arguments are Valid ? 
			
		if (cabinetName == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid cabinetName specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}

		if (VolumeId <= 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid VolumeId specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
			
		// See if is connected to the JTS
		
		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,-6003,"CreateVolBlock","No connection with Transaction Server");
			 				 
			throw CImageServer.oExcep;	 
		}		
			
		// See if ClientSite is initialized
			
		short ClientSite = CImageServer.oClientSite.getClientSite();
			
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"CreateVolBlock","Invalid Client Site");
			 				 
		    throw CImageServer.oExcep;	
		}

		// Have to identify the remote call to be made.
		// First check if there is a valid PVS
			
		if(!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;
		
		// Variables to recevie oputput parameter from TS
		
		JPDBString oVolumeName = new JPDBString(); 
		JPDBShort oVolBlockSize = new JPDBShort(); 
		JPDBInteger oNewBlockId = new JPDBInteger(); 
		JPDBChar oReplicateType = new JPDBChar();
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBString oSiteAddress = new JPDBString();
		JPDBShort oPortId = new JPDBShort();
		JPDBShort oHomeSite = new JPDBShort();

		// Now call the JTS to create a volume block
		
		try
			{
			CImageServer.JtsIsrvr.NGOISCreateVolBlock(cabinetName,VolumeId,SiteId,oVolBlockPath,oVolumeName,oVolBlockSize,oReplicateType,oNewBlockId,oSiteAddress,oPortId,oHomeSite,oSQLStat);

				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolBlock",oSQLStat.errorMsg);

					throw CImageServer.oExcep;	
		        
		        }

			}
			catch (JtsException Excep)
			{			
				int JtsCode = Excep.getErrorCode();
		 			
		 		CPISGeneral.ErrorLog(5,JtsCode,"CreateVolBlock",Excep.errorMsg);
			 		
		 		throw CImageServer.oExcep;
		 		
			}

			JPISRecoverVolBlock oBlkRecInfo = new JPISRecoverVolBlock();
			oBlkRecInfo.m_sHomeSite =oHomeSite.value;
			oBlkRecInfo.m_strDefVolumePath = oVolBlockPath.value;
			oBlkRecInfo.m_strVolumeName = oVolumeName.value;
			oBlkRecInfo.m_sVolBlockSize = oVolBlockSize.value;
			oBlkRecInfo.m_cReplicateType = oReplicateType.value;
			oBlkRecInfo.m_strVolBlockPath = oVolBlockPath.value;
		
		// Call ISCreateRemoteVolBlock on Primary PVS
		
		String Version = "4.0"; // Create Vol Block requested by V4.0
		
		try 
		{			
			CPISIOInterface.ISCreateRemoteVolBlock(VolumeId,SiteId,oBlkRecInfo,oSiteAddress.value,oPortId.value,oNewBlockId.value,Version);	
		}
		catch(JPISException ISExcep)
		{
			//Create remote vol block failed on Primary; delete the volume block NG
			//If unable to delete; log and throw an error
			
			try 
			{
				CImageServer.JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName,VolumeId,SiteId,oNewBlockId.value,oSQLStat);
	        				    		

		    	if(oSQLStat.value != 0)
		     	{

		     		CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolBlock -> Fatal Error : SQLDeleteCreatedVolBlock failed",oSQLStat.errorMsg);

		     		throw CImageServer.oExcep;	
		        
		     	}

			}
			catch (JtsException Excep)
			{			
				int JtsCode = Excep.getErrorCode();
			 			
		        CPISGeneral.ErrorLog(5,JtsCode,"CreateVolBlock->SQLDeleteCreateVolBlock Fatal Error",Excep.errorMsg);
			 		
			 	throw CImageServer.oExcep;
			}	
		}
	}

	/**
	 * MoveVolBlock method not supported.
	 * 
	 * @param   cabinetName cabinet name
	 * @param   VolumeId   volume id
	 * @param   VolBlockId volume block id
	 * @param   SiteId   site id where the source volume logically resides
	 * @param   NewVolBlockPath new volume block path
	 * @return void
	 * @exception Throws JPISException.
	 */

	protected static void MoveVolBlock(String cabinetName, 
									   short VolumeId,
									   int VolBlockId,
									   short SiteId,
									   String NewVolBlockPath) throws JPISException
	{
			CPISGeneral.ErrorLog(3,-6001,"MoveVolBlock","This call is no longer Supported.");
			throw new JPISException(-6001,"This call is no longer Supported.");
	}


	/**
	 * LockObject method to acquire objects lock
	 *
	 * @param   CabinetName cabinet name
	 * @param   SiteId Site Id of the volume
	 * @param   VolumeId Volume Id of the volume
	 * @param   VolBlockId Volume Block id where object is located
	 * @param   UserId UserId
	 * @param   ProcId ProcId
	 * @param   LockBy Owner of the lock will be returned in this
	 * @param   ForProcId ForProcId will be returned in this
	 * @param   oSQLStat status from transaction server
	 * @return void
	 * @exception Throws JPISException.
	 */

	protected static void LockObject(String CabinetName,
									 short SiteId,
									 short VolumeId,
									 int VolBlockId,
									 int UserId,
									 short ProcId,
									 JPDBInteger LockBy,										 
									 JPDBShort ForProcId,
									 JPDBInteger oSQLStat) throws JPISException
	{

		if(CabinetName ==  null)
		{
			CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid cabinetName specified");
			   
		    throw CImageServer.oExcep;	
		 
		}

		if(SiteId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid SiteId specified");
			   
		    throw CImageServer.oExcep;	
		 
		}

		if(VolumeId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid VolumeId specified");
			   
		    throw CImageServer.oExcep;	
		 
		}

		if(VolBlockId < 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid VolumeBlockId specified");
			    
			 throw CImageServer.oExcep;	
		}


		if(ProcId < 1 || ProcId > 3)
		{
			CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid Process Id specified");
			  
			throw CImageServer.oExcep;	
				
		}
			
		if(oSQLStat == null)
		{
				CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid Output Parameter For oSQLStat:NULL specified");
				  
				throw CImageServer.oExcep;	
					
		}

		if(LockBy == null)
		{
				CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid Output Parameter For LockBy:NULL specified");
				  
				throw CImageServer.oExcep;	
					
		}

		if(ForProcId == null)
		{
				CPISGeneral.ErrorLog(3,-6001,"LockObject","Invalid Output Parameter For ForProcId:NULL specified");
				  
				throw CImageServer.oExcep;	
					
		}
				
	 	// See if is connected to the JTS
		    
		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,-6003,"LockObject","No connection with Transaction Server");
			 				 
			throw CImageServer.oExcep;	 
		
		}
			        
		// See if the connected JTS server has Clientsite set
			
			
		short ClientSite = CImageServer.oClientSite.getClientSite();
			
		if(ClientSite <= 0)
		{
				CPISGeneral.ErrorLog(3,-6013,"LockObject","Invalid Client Site");
				 				 
				throw CImageServer.oExcep;	
		}

		try
		{
			CImageServer.JtsIsrvr.NGOISLockObject(CabinetName,SiteId,VolumeId,VolBlockId,UserId,ProcId,LockBy,ForProcId,oSQLStat);
		
			/*if Locking not sucessfull thro 
			the JTS defined exception code */
				
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"LockObject",oSQLStat.errorMsg);
					
				throw CImageServer.oExcep;	
			 				
			}
		}
		catch ( JtsException Excep)
		{
			int JTSCode = Excep.getErrorCode();
		 	//Error code returned from JTS 
		   	CPISGeneral.ErrorLog(5,JTSCode,"LockObject",Excep.errorMsg);
		 		
		   	throw CImageServer.oExcep;
		 		
		}
	}

	/**
	 * UNLockObject method to release object lock
	 *
	 * @param   CabinetName cabinet name
	 * @param   SiteId Site Id of the volume
	 * @param   VolumeId Volume Id of the volume
	 * @param   VolBlockId Volume Block id where object is located
	 * @param   oSQLStat status from transaction server
	 * @return void
	 * @exception Throws JPISException.
	 */

	protected static void UNLockObject(String CabinetName,
									   short SiteId,
									   short VolumeId,
									   int VolBlockId,
									   JPDBInteger oSQLStat) throws JPISException
	{
			
		if(CabinetName ==  null)
		{
			CPISGeneral.ErrorLog(3,-6001,"UNLockObject","Invalid cabinetName specified");
			   
		    throw CImageServer.oExcep;	
		 
		}

		if(SiteId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"UNLockObject","Invalid SiteId specified");
				   
			throw CImageServer.oExcep;	
			 
		}

		if(VolumeId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"UNLockObject","Invalid VolumeId specified");
				   
			throw CImageServer.oExcep;	
			 
		}

		if(VolBlockId < 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"UNLockObject","Invalid VolumeBlockId specified");
			    
			 throw CImageServer.oExcep;	
		}

		if(oSQLStat == null)
		{
				CPISGeneral.ErrorLog(3,-6001,"UNLockObject","Invalid Output Parameter For oSQLStat:NULL specified");
				  
				throw CImageServer.oExcep;	
					
		}

					
		// See if Session is connected to the JTS
		    
		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,-6003,"UNLockObject","No connection with Transaction Server");
			 				 
			throw CImageServer.oExcep;	 
		
		}

			       
		// See if Session has Clientsite set
			
		short ClientSite = CImageServer.oClientSite.getClientSite();
			
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"UNLockObject","Invalid Client Site");
			 				 
		    throw CImageServer.oExcep;	
			
		}
					
		
		try
			{
			CImageServer.JtsIsrvr.NGOISUNLockObject(CabinetName,SiteId,VolumeId,VolBlockId,oSQLStat);
				
			/*if Unlocking not sucessfull thro 
						  the TS defined exception code */
						
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"UNLockObject",oSQLStat.errorMsg);
					    
				throw CImageServer.oExcep;	
			 				
			}
			}
		catch ( JtsException Excep)
		{
			int JTSCode = Excep.getErrorCode();

			//Error code returned from JTS 
		   	CPISGeneral.ErrorLog(5,JTSCode,"UNLockObject",Excep.errorMsg);
		 		
		   	throw CImageServer.oExcep;
		 		
		}
		
	}

	/**
	 * CreateVolBlock method is used to create a volume block.
	 * The block is created in the transaction server, then
	 * ISCreateRemoteVolBlock is called to create the volume block physically.
	 * If that call fails, the volume block is deleted again in the
	 * transaction server.
	 * 
	 * @param   VolumeId volume id for which new block has to be created
	 * @param   SiteId Site Id of the volume
	 * @param   cabinetName cab id
	 * @param   oNewBlockId newly created block id will be returned in this
	 * @return void
	 * @exception Throws JPISException
	 */

	protected static void CreateVolBlock(String cabinetName, 
										 short VolumeId,
										 short SiteId,
										 JPDBInteger oNewBlockId) throws JPISException
	{

		// See arguments are Valid ? 
	
		
		if (cabinetName == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid cabinetName specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
		if (VolumeId <= 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid VolumeId specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
		if (SiteId <= 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid SiteId specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
		if (oNewBlockId == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CreateVolBlock","Invalid Output Parameter For oNewBlockId:NULL specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}	
		// See if is connected to the JTS
	
		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,-6003,"CreateVolBlock","No connection with Transaction Server");
			 				 
			throw CImageServer.oExcep;	 
		}
		
		// See if ClientSite is initialized
	
		short ClientSite = CImageServer.oClientSite.getClientSite();
	
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"CreateVolBlock","Invalid Client Site");
			 				 
		    throw CImageServer.oExcep;	
		}
		// Have to identify the remote call to be made.
		// First check if there is a valid PVS
	
		if(!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;
	
	
	
		// Variables to recevie oputput parameter from TS
	
		JPDBString oVolumeName = new JPDBString(); 
		JPDBShort oVolBlockSize = new JPDBShort(); 
		JPDBChar oReplicateType = new JPDBChar();
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBString oSiteAddress = new JPDBString();
		JPDBShort oPortId = new JPDBShort();
		JPDBShort oHomeSite = new JPDBShort();

		// Now call the JTS to create a volume block
	
		try
			{
			CImageServer.JtsIsrvr.NGOISCreateVolBlock(cabinetName,VolumeId,SiteId,oVolBlockPath,oVolumeName,oVolBlockSize,oReplicateType,oNewBlockId,oSiteAddress,oPortId,oHomeSite,oSQLStat);
	
			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolBlock",oSQLStat.errorMsg);
	
					throw CImageServer.oExcep;	
		    
		    }
	
			}
			catch (JtsException Excep)
			{			
				int JtsCode = Excep.getErrorCode();
	 			
	 		CPISGeneral.ErrorLog(5,JtsCode,"CreateVolBlock",Excep.errorMsg);
		 		
	 		throw CImageServer.oExcep;
	 		
			}

			JPISRecoverVolBlock oBlkRecInfo = new JPISRecoverVolBlock();
			oBlkRecInfo.m_sHomeSite =oHomeSite.value;
			oBlkRecInfo.m_strDefVolumePath = oVolBlockPath.value;
			oBlkRecInfo.m_strVolumeName = oVolumeName.value;
			oBlkRecInfo.m_sVolBlockSize = oVolBlockSize.value;
			oBlkRecInfo.m_cReplicateType = oReplicateType.value;
			oBlkRecInfo.m_strVolBlockPath = oVolBlockPath.value;
	
			// Call ISCreateRemoteVolBlock on Primary PVS
	
	    	String Version = "4.0"; // Create Vol Block requested by V4.0
	
	    	try 
	    	{			
	        		CPISIOInterface.ISCreateRemoteVolBlock(VolumeId,SiteId,oBlkRecInfo,oSiteAddress.value,oPortId.value,oNewBlockId.value,Version);	
		   	}
		    catch(JPISException ISExcep)
		    {
		    	//Create remote vol block failed on Primary; delete the volume block NG
		    	//If unable to delete; log and throw an error
	    		
		    	try 
	    		{
	    			CImageServer.JtsIsrvr.NGOISDeleteCreatedVolBlock(cabinetName,VolumeId,SiteId,oNewBlockId.value,oSQLStat);
							    		
	    			if(oSQLStat.value != 0)
	    			{
	    				CPISGeneral.ErrorLog(2,oSQLStat.value,"CreateVolBlock -> Fatal Error : SQLDeleteCreatedVolBlock failed",oSQLStat.errorMsg);
	    				throw CImageServer.oExcep;	
	    			}
	    		}
		    	catch (JtsException Excep)
    			{			
    				int JtsCode = Excep.getErrorCode();
	    			
    				CPISGeneral.ErrorLog(5,JtsCode,"CreateVolBlock->SQLDeleteCreateVolBlock Fatal Error",Excep.errorMsg);

	    		 	throw CImageServer.oExcep;
	    		}	
	    	}
		}

	/**
	 * CompactVolume method to realize compaction of a given volume.
	 * Create a new Volume block on the given volume. Fetch all the 
	 * volume block in the volume. For each, call CompactVolumeBlock.
	 * Returns when all other except the newly created volume block is
	 * compacted.
	 * 
	 * @param   cabinetName cabinet name
	 * @param   VolumeId Volume Id of the volume to be compacted
	 * @param   SiteId site where the source volume logically resides
	 * @param    UserId user who is locking the block
	 * @param    LockBy Owner of the lock will be returned in this
	 * @param    ProcId Process Id which is locking the block
	 * @return void
	 * @exception Throws JPISException
	 */

	protected static void CompactVolume(String cabinetName, 
										short VolumeId,
										short SiteId,
										int UserId,
										JPDBInteger LockBy,
										JPDBShort ProcId) throws JPISException
	{
		// See arguments are Valid ? 
		boolean VolumeReplicaExists = false;
	
		if (cabinetName == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CompactVolume","Invalid cabinetName specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}

		if (VolumeId <= 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CompactVolume","Invalid VolumeId specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}

		if (SiteId <= 0)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CompactVolume","Invalid SiteId specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
		if (LockBy == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CompactVolume","Invalid Output Parameter For LockBy:NULL specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}
		if (ProcId == null)
		{
			 CPISGeneral.ErrorLog(3,-6001,"CompactVolume","Invalid Output Parameter For ProcId:NULL specified");
			 				 	     
		     throw CImageServer.oExcep;	
		}

		// See if is connected to the JTS
	
		if(!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3,-6003,"CompactVolume","No connection with Transaction Server");
			 				 
			throw CImageServer.oExcep;	 
		}		
		
		// See if ClientSite is initialized
		
		short ClientSite = CImageServer.oClientSite.getClientSite();
		
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3,-6013,"CompactVolume","Invalid Client Site");
			 				 
		    throw CImageServer.oExcep;	
		}

		// Have to identify the remote call to be made.
		// First check if there is a valid PVS
		
		if(!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;
		
		// Get the new volume block id
	
		JPDBInteger oNewVolBlkId = new JPDBInteger();
	
		CreateVolBlock(cabinetName,VolumeId,SiteId,oNewVolBlkId);
	
		JPDBInteger oSQLStat = new JPDBInteger();
		Vector vVolBlkList = new Vector();
		JPDBInteger oNoOfBlocks = new JPDBInteger();
		
		ClientSite = SiteId;
		
		// Get the list of all volume blocks for the given volume
	
		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolBlocksList(cabinetName,VolumeId,ClientSite,oNoOfBlocks,oSQLStat,vVolBlkList);

			if(oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value,"CompactVolume",oSQLStat.errorMsg);

				throw CImageServer.oExcep;	
	        
	        }

		}
		catch (JtsException Excep)
		{			
			int JtsCode = Excep.getErrorCode();
			
     		CPISGeneral.ErrorLog(5,JtsCode,"CompactVolume",Excep.errorMsg);
	 		
     		throw CImageServer.oExcep;
     		
		}

		if(oNoOfBlocks.value != vVolBlkList.size())
		{

			CPISGeneral.ErrorLog(5,-6002,"CompactVolume","Invalid Vector returned by Transaction Server");
	 		
     		throw CImageServer.oExcep;
		}

		int BlocksNotCompacted = 0;
		
		// CompactVolumeBlock all except the newly created volume Block
		
		Enumeration enumBlkList = vVolBlkList.elements();
		
		for (int i=0; i < oNoOfBlocks.value; i++)
		{
			JPDBFragment fragment = (JPDBFragment) enumBlkList.nextElement();
	
			// see if Volume Block id is within the vol blk id which is
			// going to be compacted.
		
		    	if (((JPDBISIdPath)fragment).m_nId < oNewVolBlkId.value)
		    	{
		    		try
		    		{
		    			CompactVolumeBlock(cabinetName,VolumeId,((JPDBISIdPath)fragment).m_nId,ClientSite,UserId,LockBy,ProcId);
		    		}
		    		catch (JPISException ISExcep)
		    		{
		    			// If the volume block is already compacted; continue; 
		    			// Else throw the exception back
		    			
		    			if(ISExcep.m_nError != 60012)
		    			{
		    				throw ISExcep;
		    			}
		    			else
		    			{
		    				BlocksNotCompacted++;
		    			}
		    		}
	        	}
		}
		if(BlocksNotCompacted == oNoOfBlocks.value)
		{
			CPISGeneral.ErrorLog(3,-6008,
								"CompactVolume","Volume is already compacted");
			 				 
	        throw CImageServer.oExcep;	
			
		}
	}

}
