package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBISReplicate;
import Jdts.DataObject.JPDBISReplicateDoc;
import Jdts.DataObject.JPDBISVolReplica;
import Jdts.DataObject.JPDBISVolume;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBLong;
import Jdts.excp.JtsException;
import java.util.Vector;

// Reporting calls that connect to the transaction server, fetch replication and locked
// volume block data, fill the caller's output holders, and report any failure as a
// JPISException.
public class CPISReportTxn implements JPISErrors,JPISConstants
{

	public static void
	GetReplicationReport_MT(JtsConnection JtsCon,String JtsAddress,short PortId,
							String cabinetName,String StartDate,String EndDate, 
							JPDBInteger DocsForRep,Vector DocsForRepPerVol,
							Vector DocsForRepPerVolPerSite,JPDBLong DocsForRepSize,
							JPDBInteger DocsRepBwDat,Vector DocsRepPerVolBwDat,
							Vector DocsRepPerVolPerSiteBwDat,JPDBLong DocsRepBwDatSize)
														throws JPISException
	{
		JtsImgSrvr		JtsIsrvr			= null;
		boolean			JtsCloseConFlag		= false;
		String			message				= null;
		String			ISEncoding		    = CImageServer.ISEncoding;
		
		try
		{
			if ((JtsCon==null) && (JtsAddress==null) ) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetReplicationReport_MT ","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException (-6001, message);
			}

			if( (PortId < 0 ) || (PortId > 65535) ) 
			{	
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetReplicationReport_MT ","Invalid PortId specified for Transaction Server.", false, null);

				message = "Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}		
			
			if (cabinetName == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetReplicationReport_MT ","Invalid cabinet Name specified",false,null);
				message = "Invalid cabinet Name (null) specified.";
				throw new JPISException (-6001, message);
			}
			if (DocsForRep == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetReplicationReport_MT","Invalid Output Parameter For DocsForRep:NULL specified.",false,null);
				message = "GetReplicationReport_MT : Invalid DocsForRep : "+DocsForRep+" specified.";
				throw new JPISException (-6001, message) ;
			}
			if (DocsForRepPerVol == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetReplicationReport_MT","Invalid Output Parameter For DocsForRepPerVol:NULL specified.",false,null);
				message = "GetReplicationReport_MT : Invalid DocsForRepPerVol : "+DocsForRepPerVol+" specified.";
				throw new JPISException (-6001, message) ;
			}
			if (DocsForRepPerVolPerSite == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetReplicationReport_MT","Invalid Output Parameter For DocsForRepPerVolPerSite:NULL specified.",false,null);
				message = "GetReplicationReport_MT : Invalid DocsForRepPerVolPerSite : "+DocsForRepPerVolPerSite+" specified.";
				throw new JPISException (-6001, message) ;
			}
			if (DocsForRepSize == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetReplicationReport_MT","Invalid Output Parameter For DocsForRepSize:NULL specified.",false,null);
				message = "GetReplicationReport_MT : Invalid DocsForRepSize : "+DocsForRepSize+" specified.";
				throw new JPISException (-6001, message) ;
			}
			
			if (DocsRepBwDat == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetReplicationReport_MT","Invalid Output Parameter For DocsRepBwDat:NULL specified.",false,null);
				message = "GetReplicationReport_MT : Invalid DocsRepBwDat : "+DocsRepBwDat+" specified.";
				throw new JPISException (-6001, message) ;
			}
			if (DocsRepPerVolBwDat == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetReplicationReport_MT","Invalid Output Parameter For DocsRepPerVolBwDat:NULL specified.",false,null);
				message = "GetReplicationReport_MT : Invalid DocsRepPerVolBwDat : "+DocsRepPerVolBwDat+" specified.";
				throw new JPISException (-6001, message) ;
			}
			if (DocsRepPerVolPerSiteBwDat == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetReplicationReport_MT","Invalid Output Parameter For DocsRepPerVolPerSiteBwDat:NULL specified.",false,null);
				message = "GetReplicationReport_MT : Invalid DocsRepPerVolPerSiteBwDat : "+DocsRepPerVolPerSiteBwDat+" specified.";
				throw new JPISException (-6001, message) ;
			}
			if (DocsRepBwDatSize == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetReplicationReport_MT","Invalid Output Parameter For DocsRepBwDatSize:NULL specified.",false,null);
				message = "GetReplicationReport_MT : Invalid DocsRepBwDatSize : "+DocsRepBwDatSize+" specified.";
				throw new JPISException (-6001, message) ;
			}
			// CONNECTING TO IMAGE SERVER
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr	 = new JtsImgSrvr(ISEncoding);

					JtsIsrvr.NGOConnectToServer (CImageServer.ISProviderURL,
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

					CPISGeneral.ErrorLog_MT (5, JtsCode,
											"GetReplicationReport_MT /NGOConnectToServer",
											JtsExcep.errorMsg ,false, null, JtsExcep);
					
					message = JtsExcep.errorMsg;
					throw new JPISException ( JtsCode, message );
				}
		    }
			else 
			{
				if(JtsCon==null)
				{
					try
					{
						JtsIsrvr	 = new JtsImgSrvr(ISEncoding);

						JtsIsrvr.NGOConnectToServer (JtsAddress, PortId, 0);
						
						JtsCloseConFlag = true;
					}
					catch (JtsException JtsExcep)
					{
						JtsIsrvr = null;
						
						int JtsCode = JtsExcep.getErrorCode();

						CPISGeneral.ErrorLog_MT (5, JtsCode,
												"GetReplicationReport_MT /NGOConnectToServer",
												JtsExcep.errorMsg ,false, null, JtsExcep);

						message = JtsExcep.errorMsg;
						throw new JPISException ( JtsCode, message );
					}
				}
				else
				{
					JtsIsrvr	 = new JtsImgSrvr(JtsCon,ISEncoding);
				}
			}
			
			new JPDBInteger();
			Vector VolidHomesite = new Vector();
			Vector VolRepSite = new Vector();
			Vector DocPerVolSite = new Vector();
			Vector DocsPerVolBtwDates = new Vector();
			try
			{
				
				JtsIsrvr.NGOISReplicationReport(cabinetName,StartDate,EndDate,VolidHomesite,VolRepSite,DocPerVolSite,DocsPerVolBtwDates);
				
				int TotalDocs = 0;
				int i,j;
				int TotalDocsRep = 0;
				long TotalDocsSize = 0;
				long TotalDocsRepSize = 0;
				
				JPDBISVolume obj = new JPDBISVolume();
				for(i=0;i<VolidHomesite.size();i++)
				{
					short volid = 0;
					short homesite = 0;
					obj = (JPDBISVolume) VolidHomesite.elementAt(i);
					volid = obj.m_nVolumeId;
					homesite = obj.m_nHomeSite;
					int insertflag = 0;
					JPDBISReplicateDoc object = new JPDBISReplicateDoc();
					
					int docsonhomesite = 0;
					int docstoreplicate = 0;
					int docstoreplicateforvol = 0;
					int docsreplicated = 0;
					int docsreplicatedforvol = 0;
					long docssizetoreplicate = 0;
					long docssizetoreplicateforvol = 0;
					long DocsSizeOnHomeSite = 0;
					long docssizereplicated = 0;
					long docssizereplicatedforvol = 0;
					for(j=0;j<DocPerVolSite.size();j++)
					{
						object = (JPDBISReplicateDoc)DocPerVolSite.elementAt(j);
						if( (object.m_nVolumeId == volid) && (object.m_nSiteId == homesite) )
						{
							docsonhomesite = object.m_nDocsReplicated;
							DocsSizeOnHomeSite = object.m_nSumDocSize;
							break;
						}
					}
					for(j=0;j<DocPerVolSite.size();j++)
					{
						object = (JPDBISReplicateDoc)DocPerVolSite.elementAt(j);
						
						JPDBISReplicateDoc objectl = new JPDBISReplicateDoc();
						if( (object.m_nVolumeId == volid) && (object.m_nSiteId != homesite) )
						{
							insertflag = 1;
							docstoreplicate = docsonhomesite - object.m_nDocsReplicated;
							docssizetoreplicate = DocsSizeOnHomeSite - object.m_nSumDocSize;
							objectl.m_nVolumeId = volid;
							objectl.m_nSiteId = object.m_nSiteId;
							objectl.m_nDocsReplicated = docstoreplicate;
							objectl.m_nSumDocSize = docssizetoreplicate;
							DocsForRepPerVolPerSite.addElement(objectl);
							docstoreplicateforvol = docstoreplicateforvol + docstoreplicate;
							docssizetoreplicateforvol = docssizetoreplicateforvol + docssizetoreplicate;
						}
					}
					JPDBISVolReplica isVol = new JPDBISVolReplica();
					int flag = 0;
					for(j=0;j<VolRepSite.size();j++)
					{
						isVol = (JPDBISVolReplica)VolRepSite.elementAt(j);
						if(isVol.m_nVolumeId == volid)
						{
							flag = 0;
							int m;
							for(m=0;m<DocPerVolSite.size();m++)
							{
								object = (JPDBISReplicateDoc) DocPerVolSite.elementAt(m);
								if((isVol.m_nVolumeId == volid) && (isVol.m_nId == object.m_nSiteId) && (object.m_nVolumeId == volid) )
								{
									flag = 1;
									break;
								}
							}
							JPDBISReplicateDoc objectl5 = new JPDBISReplicateDoc();
							if( (flag == 0) && (isVol.m_nVolumeId == volid) )
							{
								insertflag = 1;
								docstoreplicate = docsonhomesite;
								docssizetoreplicate = DocsSizeOnHomeSite;
								objectl5.m_nVolumeId = volid;
								objectl5.m_nSiteId = isVol.m_nId;
								objectl5.m_nDocsReplicated = docstoreplicate;
								objectl5.m_nSumDocSize = docssizetoreplicate;
								DocsForRepPerVolPerSite.addElement(objectl5);
								docstoreplicateforvol = docstoreplicateforvol + docstoreplicate;
								docssizetoreplicateforvol = docssizetoreplicateforvol + docssizetoreplicate;
							}
						}
					}
					if(insertflag == 1)
					{
						JPDBISReplicate objc = new JPDBISReplicate();
						objc.m_nSiteId = volid;
						objc.m_nDocsReplicated = docstoreplicateforvol;
						objc.m_nSumDocSize = docssizetoreplicateforvol;
						DocsForRepPerVol.addElement(objc);
					}
					TotalDocs = TotalDocs + docstoreplicateforvol;
					TotalDocsSize = TotalDocsSize + docssizetoreplicateforvol;
					
					for(j=0;j<DocsPerVolBtwDates.size();j++)
					{
						object = (JPDBISReplicateDoc) DocsPerVolBtwDates.elementAt(j);
						JPDBISReplicateDoc objectl2 = new JPDBISReplicateDoc();
						if( (object.m_nVolumeId == volid) && (object.m_nSiteId != homesite) )
						{
							insertflag = 1;
							docsreplicated = object.m_nDocsReplicated;
							docssizereplicated = object.m_nSumDocSize;
							objectl2.m_nVolumeId = volid;
							objectl2.m_nSiteId = object.m_nSiteId;
							objectl2.m_nDocsReplicated = docsreplicated;
							objectl2.m_nSumDocSize = docssizereplicated;
							DocsRepPerVolPerSiteBwDat.addElement(objectl2);
							docsreplicatedforvol = docsreplicatedforvol + docsreplicated;
							docssizereplicatedforvol = docssizereplicatedforvol + docssizereplicated;
						}
					}
					int flag1 = 0;
					for(j=0;j<VolRepSite.size();j++)
					{
						isVol = (JPDBISVolReplica)VolRepSite.elementAt(j);
						flag1 = 0;
						int w;
						for(w=0;w<DocsPerVolBtwDates.size();w++)
						{
							object = (JPDBISReplicateDoc) DocsPerVolBtwDates.elementAt(w);
							if((isVol.m_nVolumeId == volid) && (isVol.m_nId == object.m_nSiteId) && (object.m_nVolumeId == volid) )
							{
								flag1 = 1;
								break;
							}
						}
						JPDBISReplicateDoc objectl52 = new JPDBISReplicateDoc();
						if( (flag1 == 0) && (isVol.m_nVolumeId == volid) )
						{
							insertflag = 1;
							docsreplicated = 0;
							docssizereplicated = 0;
							objectl52.m_nVolumeId = volid;
							objectl52.m_nSiteId = isVol.m_nId;
							objectl52.m_nDocsReplicated = docsreplicated;
							objectl52.m_nSumDocSize = docssizereplicated;
							DocsRepPerVolPerSiteBwDat.addElement(objectl52);
							docsreplicatedforvol = docsreplicatedforvol + docsreplicated;
							docssizereplicatedforvol = docssizereplicatedforvol + docssizereplicated;
						}
					}
					if(insertflag == 1)
					{
						JPDBISReplicate objc1 = new JPDBISReplicate();
						objc1.m_nSiteId = volid;
						objc1.m_nDocsReplicated = docsreplicatedforvol;
						objc1.m_nSumDocSize = docssizereplicatedforvol;
						DocsRepPerVolBwDat.addElement(objc1);
					}
					TotalDocsRep = TotalDocsRep + docsreplicatedforvol;
					TotalDocsRepSize = TotalDocsRepSize + docssizereplicatedforvol;
										
				}
				DocsForRep.value = TotalDocs;
				DocsRepBwDat.value = TotalDocsRep;
				DocsForRepSize.value = TotalDocsSize;
				DocsRepBwDatSize.value = TotalDocsRepSize;
				
			}
			catch (JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();

				CPISGeneral.ErrorLog_MT (5, JtsCode,
										"GetReplicationReport_MT ",
										Excep.errorMsg ,false, null, Excep);
				message = Excep.errorMsg;
				
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException ( JtsCode, message ) ;
			}

			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		} 
		catch ( Exception e)
		{
			int JtsCode = -1000;
			
			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
									"GetReplicationReport_MT/Exception",
									e.getMessage() ,false, null, e);

			message = "GetReplicationReport_MT/Exception : " + e.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			
			throw new JPISException ( JtsCode, message ) ;
        }
		catch ( Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
									"GetReplicationReport_MT/Error",
									er.getMessage() ,false, null, er);
			
			message = "GetReplicationReport_MT/Error : " + er.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			
			throw new JPISException ( JtsCode, message ) ;						
		}
	}
	
	public static void
	GetLockedVolBlockList_MT(JtsConnection JtsCon,String JtsAddress,short PortId,
							String cabinetName,JPDBInteger NoOfVolBlks,Vector Result)
														throws JPISException
	{
		JtsImgSrvr		JtsIsrvr			= null;
		boolean			JtsCloseConFlag		= false;
		String			message				= null;
		String			ISEncoding		    = CImageServer.ISEncoding;
		
		try
		{
			if ((JtsCon==null) && (JtsAddress==null) ) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetLockedVolBlockList_MT ","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException (-6001, message);
			}

			if( (PortId < 0 ) || (PortId > 65535) ) 
			{	
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetLockedVolBlockList_MT ","Invalid PortId specified for Transaction Server.", false, null);

				message = "Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}		
			
			if (cabinetName == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetLockedVolBlockList_MT ","Invalid cabinet Name specified",false,null);
				message = "Invalid cabinet Name (null) specified.";
				throw new JPISException (-6001, message);
			}
			
			if (NoOfVolBlks == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetLockedVolBlockList_MT","Invalid Output Parameter For NoOfVolBlks:NULL specified.",false,null);
				message = "GetLockedVolBlockList_MT : Invalid NoOfVolBlks : "+NoOfVolBlks+" specified.";
				throw new JPISException (-6001, message) ;
			}
			
			if (Result == null) 
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetLockedVolBlockList_MT","Invalid Output Parameter For Result:NULL specified.",false,null);
				message = "GetLockedVolBlockList_MT : Invalid Result : "+Result+" specified.";
				throw new JPISException (-6001, message) ;
			}
			
			// CONNECTING TO IMAGE SERVER
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr	 = new JtsImgSrvr(ISEncoding);

					JtsIsrvr.NGOConnectToServer (CImageServer.ISProviderURL,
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

					CPISGeneral.ErrorLog_MT (5, JtsCode,
											"GetLockedVolBlockList_MT /NGOConnectToServer",
											JtsExcep.errorMsg ,false, null, JtsExcep);
					
					message = JtsExcep.errorMsg;
					throw new JPISException ( JtsCode, message );
				}
		    }
			else 
			{
				if(JtsCon==null)
				{
					try
					{
						JtsIsrvr	 = new JtsImgSrvr(ISEncoding);

						JtsIsrvr.NGOConnectToServer (JtsAddress, PortId, 0);
						
						JtsCloseConFlag = true;
					}
					catch (JtsException JtsExcep)
					{
						JtsIsrvr = null;
						
						int JtsCode = JtsExcep.getErrorCode();

						CPISGeneral.ErrorLog_MT (5, JtsCode,
												"GetLockedVolBlockList_MT /NGOConnectToServer",
												JtsExcep.errorMsg ,false, null, JtsExcep);

						message = JtsExcep.errorMsg;
						throw new JPISException ( JtsCode, message );
					}
				}
				else
				{
					JtsIsrvr	 = new JtsImgSrvr(JtsCon,ISEncoding);
				}
			}
			
			try
			{
				JtsIsrvr.NGOISGetLockedVolBlockList(cabinetName,NoOfVolBlks,Result);
			}
			catch (JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();

				CPISGeneral.ErrorLog_MT (5, JtsCode,
										"GetLockedVolBlockList_MT ",
										Excep.errorMsg ,false, null, Excep);
				message = Excep.errorMsg;
				
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				throw new JPISException ( JtsCode, message ) ;
			}

			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		} 
		catch ( Exception e)
		{
			int JtsCode = -1000;
			
			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
									"GetLockedVolBlockList_MT/Exception",
									e.getMessage() ,false, null, e);

			message = "GetLockedVolBlockList_MT/Exception : " + e.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			
			throw new JPISException ( JtsCode, message ) ;
        }
		catch ( Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
									"GetLockedVolBlockList_MT/Error",
									er.getMessage() ,false, null, er);
			
			message = "GetLockedVolBlockList_MT/Error : " + er.getMessage();

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			
			throw new JPISException ( JtsCode, message ) ;						
		}
	}
	
}
