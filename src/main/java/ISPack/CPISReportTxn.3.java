package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import java.util.Vector;

public class CPISReportTxn 
	implements JPISErrors, JPISConstants 
{


	/**
	 * Gets the volume block details for given Connection to a TXN Server, 
	 * Cabinet Name, Volume Id, Replicasite and Home Site.
	 *	
	 * @param JtsCon	- SocketHandle to connect to TXN Server.			
	 * @param JtsAddress	- InterNet Address of StorageServer to connect,
	 * @param PortId 	- PortId to connect,
	 * @param CabinetName    - Cabinet Name
	 * @param VolumeId       - Volume Id 
	 * @param ReplicaSiteId  - Replicasite Id 
	 * @param NoOfBlocks     - No of volume blocks to be replicated (output param)
	 * @param vVolBlocksList - Vector Object which contains Volume Block details      	
	 * @return	- void
	 **/	
	public static void GetVolumeBlocksListForReplication_MT (JtsConnection JtsCon , 
																														String JtsAddress , 
																														short PortId , 
																														String CabinetName ,
																														short VolumeId , 
																														short ReplicaSiteId, 
																														JPDBInteger NoOfBlocks, 
																														Vector vVolBlocksList) 
		throws JPISException 
	{
		JPDBInteger oSQLStat 	= new JPDBInteger ();
		JtsImgSrvr JtsIsrvr   = null;
		boolean JtsCloseConFlag = false;
		String ISEncoding 	  = CImageServer.ISEncoding;
		String ErrMsg = null;

		try{
			if((JtsCon == null) &&(JtsAddress == null))
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
					              "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
												false, null);
				ErrMsg = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException (-6001, ErrMsg);
			}

			if((PortId < 0)||(PortId> 65535))
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid PortId specified for Transaction Server.",
							false, null);
				ErrMsg = "Invalid PortId : " +PortId+ " specified for Transaction Server.";
				throw new JPISException (-6001, ErrMsg);		
			}


			if(CabinetName == null)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid cabinet name specified.",
							false, null);
				ErrMsg = "Invalid Cabinet Name : " +CabinetName+ " specified.";
				throw new JPISException (-6001, ErrMsg);		
			}

			if(VolumeId <=0)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid VolumeId specified.",
							false, null);
				ErrMsg = "Invalid VolumeId : " +VolumeId+ " specified.";
				throw new JPISException (-6001, ErrMsg);		
			}




			if(ReplicaSiteId <=0)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid ReplicaSite specified.",
							false, null);
				ErrMsg = "Invalid ReplicaSite : " +ReplicaSiteId+ " specified.";
				throw new JPISException (-6001, ErrMsg);		
			}




			if(NoOfBlocks == null)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid Output Parameter for No of Volume Blocks:NULL specified",
							false, null);
				ErrMsg = "Invalid Output Parameter for No of Volume Blocks:NULL specified";
				throw new JPISException (-6001, ErrMsg);		
			}


			if(vVolBlocksList == null)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid Output Parameter for Volume Block List:NULL specified",
							false, null);
				ErrMsg = "Invalid Output Parameter for Volume Block List:NULL specified.";
				throw new JPISException (-6001, ErrMsg);		
			}


			//Connect 
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr (ISEncoding);
					JtsIsrvr.NGOConnectToServer  (CImageServer.ISProviderURL, 
																				CImageServer.ISJndiContextFactory, 
																				CImageServer.ISLookupBean, 
																				CImageServer.ISUrlPackagePrefix , 
																				CImageServer.ISPartitionName);
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode ();
					CPISGeneral.ErrorLog_MT (5, JtsCode, "GetVolumeBlocksListForReplication_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					ErrMsg = JtsExcep.errorMsg;
					throw new JPISException( JtsCode, ErrMsg);	
				}	
				JtsCloseConFlag = true;
			}
			else
			{
				if(JtsCon == null)
				{
					//Create a new connection
					try
					{

						JtsIsrvr = new JtsImgSrvr (ISEncoding);
						JtsIsrvr.NGOConnectToServer (JtsAddress , PortId  , 0);

					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode ();
						CPISGeneral.ErrorLog_MT (5, JtsCode, "GetVolumeBlocksListForReplication_MT", JtsExcep.errorMsg, false, null, JtsExcep);
						ErrMsg = JtsExcep.errorMsg;
						throw new JPISException( JtsCode, ErrMsg);	
					}
					JtsCloseConFlag = true;
				}
				else
				{
					JtsIsrvr = new JtsImgSrvr (JtsCon, ISEncoding);
				}
			}


			JPDBString oSiteName  = new JPDBString ();
			JPDBString oVolBlockPath  = new JPDBString ();
			oSQLStat = new JPDBInteger ();
			JPDBString oVolumeName	  = new JPDBString ();
			JPDBShort oVolBlockSize  = new JPDBShort();
			JPDBChar oReplicateType  = new JPDBChar ();
			JPDBShort oHomeSite 	  = new JPDBShort ();

			//Get Volume Attributes from Transaction Server
			try
			{
				JtsIsrvr.NGOISGetVolumeAttributes (CabinetName, VolumeId, oHomeSite , oSiteName, oVolumeName, oVolBlockSize, 
																				   oReplicateType, oVolBlockPath, oSQLStat);

				if(oSQLStat.value != 0)
				{
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection ();

					CPISGeneral.ErrorLog_MT (2, oSQLStat.value, "GetVolumeBlocksListForReplication_MT /NGOISGetVolumeAttributes", oSQLStat.errorMsg, false, null);
					ErrMsg = oSQLStat.errorMsg ;
					throw new JPISException( oSQLStat.value, oSQLStat.errorMsg);	
				}

			}
			catch(JtsException Excep)
			{
				if(JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection ();
				int JtsCode = Excep.getErrorCode ();
				CPISGeneral.ErrorLog_MT (5, JtsCode, "GetVolumeBlocksListForReplication_MT/NGOISGetVolumeAttributes", Excep.errorMsg, false, null, Excep);
				ErrMsg = Excep.errorMsg;
				throw new JPISException( JtsCode, ErrMsg);	
			}


			//Get Volume Blocks For the Given Volume for Replication
			try
			{
				JtsIsrvr.NGOISGetVolBlockListForReplication (CabinetName , VolumeId, oHomeSite.value , 
																										 ReplicaSiteId, NoOfBlocks, 
																										 oSQLStat,vVolBlocksList );
				if(oSQLStat.value != 0)
				{
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection ();

					CPISGeneral.ErrorLog_MT (2, oSQLStat.value, "GetVolumeBlocksListForReplication_MT /NGOISGetVolBlockListForReplication", oSQLStat.errorMsg , false, null);
					ErrMsg = "GetVolumeBlocksListForReplication_MT /NGOISGetVolBlockListForReplication : " + oSQLStat.errorMsg;
					throw new JPISException( oSQLStat.value, oSQLStat.errorMsg);	
				}
			}
			catch(JtsException Excep)
			{
				if(JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection ();

				int JtsCode = Excep.getErrorCode ();
				CPISGeneral.ErrorLog_MT (5, JtsCode, "GetVolumeBlocksListForReplication_MT/NGOISGetVolBlockListForReplication", Excep.errorMsg, false, null, Excep);
				ErrMsg = Excep.errorMsg;
				throw new JPISException ( JtsCode, ErrMsg);	
			}
			
			//Check the Vector size and No of Blocks
			if(NoOfBlocks.value != vVolBlocksList.size ())
			{
				if(JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection ();
				CPISGeneral.ErrorLog_MT (2, -6002, "GetVolumeBlocksListForReplication_MT", "Invalid Vector returned by Transaction Server", false, null);
				ErrMsg = "Invalid Vector returned by Transaction Server";
				throw new JPISException( -6002, ErrMsg);	
			}

			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection ();
		}
		catch(Exception e)
		{
			int JtsCode =-1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode, "GetVolumeBlocksListForReplication_MT/Exception", e.getMessage(), false, null, e);
			ErrMsg = "GetVolumeBlocksListForReplication_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection ();
			throw new JPISException ( JtsCode, ErrMsg);	
		}
		catch(Error er)
		{
			int JtsCode =-1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode, "GetVolumeBlocksListForReplication_MT/Error", er.getMessage(), false, null, er);
			ErrMsg = "GetVolumeBlocksListForReplication_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection ();
			throw new JPISException ( JtsCode, ErrMsg);	

		}
	}


	/**
	 * Gets the volume block details for given Connection to a TXN Server, 
	 * Cabinet Name, Volume Id, Replicasite, MachineId and Process Id
	 *	
	 * @param JtsCon	- SocketHandle to connect to TXN Server.			
	 * @param JtsAddress	- InterNet Address of StorageServer to connect,
	 * @param PortId 	- PortId to connect,
	 * @param CabinetName    - Cabinet Name
	 * @param VolumeId       - Volume Id 
	 * @param ReplicaSiteId  - Replicasite Id 
	 * @param MachineId      - MachineId
	 * @param ProcessId      - ProcessId (1 to 3)
	 * @param NoOfBlocks     - No of volume blocks to be replicated (output param)
	 * @param oVolBlockId 	  - Volume Block Id       	
	 * @param oCurrVolBlockId - Current Volume Block Id
	 * @return	- void
	 **/	
	public static void GetVolumeBlocksListForReplication_MT (JtsConnection JtsCon , 
																														String JtsAddress , 
																														short PortId , 
																														String CabinetName ,
																														short VolumeId , 
																														short ReplicaSiteId,
																														int   MachineId,	
																														short ProcessId,
																														JPDBInteger NoOfBlocks,
																														JPDBInteger oVolBlockId,
																														JPDBInteger oCurrVolBlockId ) 
	throws JPISException
	{
		JPDBInteger oSQLStat 	= new JPDBInteger ();
		JtsImgSrvr JtsIsrvr   = null;
		boolean JtsCloseConFlag = false;
		String ISEncoding 	  = CImageServer.ISEncoding;
		String ErrMsg = null;

		try{
			if((JtsCon == null) &&(JtsAddress == null))
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
					              "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
												false, null);
				ErrMsg = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException (-6001, ErrMsg);
			}
 			if((PortId < 0)||(PortId> 65535))
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid PortId specified for Transaction Server.",
							false, null);
				ErrMsg = "Invalid PortId : " +PortId+ " specified for Transaction Server.";
				throw new JPISException (-6001, ErrMsg);		
			}
			if(CabinetName == null)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid cabinet name specified.",
							false, null);
				ErrMsg = "Invalid Cabinet Name : " +CabinetName+ " specified.";
				throw new JPISException (-6001, ErrMsg);		
			}
			if(VolumeId <=0)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid VolumeId specified.",
							false, null);
				ErrMsg = "Invalid VolumeId : " +VolumeId+ " specified.";
				throw new JPISException (-6001, ErrMsg);		
			}
			if(ReplicaSiteId <=0)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid ReplicaSite specified.",
							false, null);
				ErrMsg = "Invalid ReplicaSite : " +ReplicaSiteId+ " specified.";
				throw new JPISException (-6001, ErrMsg);		
			}

			if(NoOfBlocks == null)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid Output Parameter for No of Volume Blocks:NULL specified",
							false, null);
				ErrMsg = "Invalid Output Parameter for No of Volume Blocks:NULL specified";
				throw new JPISException (-6001, ErrMsg);		
			}
			if(oVolBlockId == null)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid Output Parameter for Volume Block : NULL specified",
							false, null);
				ErrMsg = "Invalid Output Parameter for Volume Block : NULL specified.";
				throw new JPISException (-6001, ErrMsg);		
			}

			if(oCurrVolBlockId == null)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid Output Parameter for Current Volume Block : NULL specified",
							false, null);
				ErrMsg = "Invalid Output Parameter for Current Volume Block : NULL specified.";
				throw new JPISException (-6001, ErrMsg);		
			}			

			if((ProcessId < 1) || (ProcessId > 3))
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid Process Id specified.",
							false, null);
				ErrMsg = "Invalid Process Id : " +ProcessId+ " specified.";
				throw new JPISException (-6001, ErrMsg);		
			}

			//Connect 
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr (ISEncoding);
					JtsIsrvr.NGOConnectToServer  (CImageServer.ISProviderURL, 
																				CImageServer.ISJndiContextFactory, 
																				CImageServer.ISLookupBean, 
																				CImageServer.ISUrlPackagePrefix , 
																				CImageServer.ISPartitionName);
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode ();
					CPISGeneral.ErrorLog_MT (5, JtsCode, "GetVolumeBlocksListForReplication_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					ErrMsg = JtsExcep.errorMsg;
					throw new JPISException( JtsCode, ErrMsg);	
				}	
				JtsCloseConFlag = true;
			}
			else
			{
				if(JtsCon == null)
				{
					//Create a new connection
					try
					{
						JtsIsrvr = new JtsImgSrvr (ISEncoding);
						JtsIsrvr.NGOConnectToServer (JtsAddress , PortId  , 0);
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode ();
						CPISGeneral.ErrorLog_MT (5, JtsCode, "GetVolumeBlocksListForReplication_MT", JtsExcep.errorMsg, false, null, JtsExcep);
						ErrMsg = JtsExcep.errorMsg;
						throw new JPISException( JtsCode, ErrMsg);	
					}
					JtsCloseConFlag = true;
				}
				else
				{
					JtsIsrvr = new JtsImgSrvr (JtsCon, ISEncoding);
				}
			}
			JPDBString oSiteName  = new JPDBString ();
			JPDBString oVolBlockPath  = new JPDBString ();
			oSQLStat = new JPDBInteger ();
			JPDBString oVolumeName	  = new JPDBString ();
			JPDBShort oVolBlockSize  = new JPDBShort();
			JPDBChar oReplicateType  = new JPDBChar ();
			JPDBShort oHomeSite 	  = new JPDBShort ();
			//Get Volume Attributes from Transaction Server
			try{
				JtsIsrvr.NGOISGetVolumeAttributes (CabinetName, VolumeId, oHomeSite,  oSiteName, oVolumeName, oVolBlockSize, 
																				   oReplicateType, oVolBlockPath, oSQLStat);
				if(oSQLStat.value != 0)
				{
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection ();
					CPISGeneral.ErrorLog_MT (2, oSQLStat.value, "GetVolumeBlocksListForReplication_MT /NGOISGetVolumeAttributes", oSQLStat.errorMsg, false, null);
					ErrMsg = oSQLStat.errorMsg ;
					throw new JPISException( oSQLStat.value, oSQLStat.errorMsg);	
				}
			}
			catch(JtsException Excep)
			{
				if(JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection ();
				int JtsCode = Excep.getErrorCode ();
				CPISGeneral.ErrorLog_MT (5, JtsCode, "GetVolumeBlocksListForReplication_MT/NGOISGetVolumeAttributes", Excep.errorMsg, false, null, Excep);
				ErrMsg = Excep.errorMsg;
				throw new JPISException( JtsCode, ErrMsg);	
			}
			//Get Volume Blocks For the Given Volume for Replication
			try{
				JtsIsrvr.NGOISGetVolBlockListForReplication (CabinetName , VolumeId, oHomeSite.value , ReplicaSiteId,
																										 MachineId ,ProcessId,
																										 NoOfBlocks, 	
																										 oSQLStat,
																										 oVolBlockId,
																										 oCurrVolBlockId);
				if(oSQLStat.value != 0)
				{
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection ();
					CPISGeneral.ErrorLog_MT (2, oSQLStat.value, "GetVolumeBlocksListForReplication_MT /NGOISGetVolBlockListForReplication", oSQLStat.errorMsg , false, null);
					ErrMsg = "GetVolumeBlocksListForReplication_MT /NGOISGetVolBlockListForReplication : " + oSQLStat.errorMsg;
					throw new JPISException( oSQLStat.value, oSQLStat.errorMsg);	
				}
			}
			catch(JtsException Excep)
			{
				if(JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection ();
				int JtsCode = Excep.getErrorCode ();
				CPISGeneral.ErrorLog_MT (5, JtsCode, "GetVolumeBlocksListForReplication_MT/NGOISGetVolBlockListForReplication", Excep.errorMsg, false, null, Excep);
				ErrMsg = Excep.errorMsg;
				throw new JPISException ( JtsCode, ErrMsg);	
			}
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection ();
		}
		catch(Exception e)
		{
			int JtsCode =-1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode, "GetVolumeBlocksListForReplication_MT/Exception", e.getMessage(), false, null, e);
			ErrMsg = "GetVolumeBlocksListForReplication_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection ();
			throw new JPISException ( JtsCode, ErrMsg);	
		}
		catch(Error er)
		{
			int JtsCode =-1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode, "GetVolumeBlocksListForReplication_MT/Error", er.getMessage(), false, null, er);
			ErrMsg = "GetVolumeBlocksListForReplication_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection ();
			throw new JPISException ( JtsCode, ErrMsg);	
		}
	}
 }
