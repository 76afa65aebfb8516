package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import java.util.Vector;

public class CPISReportTxn implements JPISErrors, JPISConstants
{
	/*
	 *     prevent instantiation
	 */
	private CPISReportTxn()
	{
		
	}

	/*
	 * GetVolumesList
	 * 
	 * Retrieves the list of all the volumes existing on the Cabinet.
	 */
	protected static void GetVolumesList(String cabinetName, JPDBInteger oNoOfVolumes, Vector vVolumeList)
		throws JPISException
	/*
	 * Input:
	 * 
	 * cabinetName	       Name Of  the  Cabinet
	 * oNoOfVolumes            Data structure receiving the no of Volumes
	 * 
	 * Output:
	 * 
	 * oNoOfVolumes:           The No. of volume(s).
	 * vVolumeList             Vector filled with the volumes
	 */
	{
		
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "GetVolumesList", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (vVolumeList == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "GetVolumesList", "Invalid Output Parameter For Volume List:NULL specified");
			throw CImageServer.oExcep;
		}
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetVolumesList","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}	
		
		JPDBInteger oSQLStat = new JPDBInteger();
		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolumesList(cabinetName, oNoOfVolumes, oSQLStat, vVolumeList);
			if(oSQLStat.value != 0)
			{
				// Call the error method
				CPISGeneral.ErrorLog(2,oSQLStat.value,"GetVolumesList",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			// Call the error method
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetVolumesList",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		
		if (oNoOfVolumes.value != vVolumeList.size())
		{
			// Invalid Vector returned by Transaction Server
			CPISGeneral.ErrorLog(5,-6002,"GetVolumesList",
									 "Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
	}

	/*
	 * GetSitesForVolume
	 * 
	 * Retrieves the list of available sites on which a given Volume is replicated.
	 */
	protected static void GetSitesForVolume(String cabinetName, short VolumeId, JPDBInteger oNoOfSitesFnd, 
												Vector vSiteInfoList) throws JPISException
		/*
		 * Input:
		 * 
		 * cabinetName          Name Of  the  Cabinet
		 * VolumeId             Short indicating VolumeId
		 * oNoOfSitesFnd        Data structure receiving the No of Sites
		 * 
		 * Output:
		 * 
		 * oNoOfSitesFnd        The No. of Sites Found for given VolumeId
		 * vSiteInfoList        Vector filled with the site info
		 */
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesForVolume","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesForVolume","Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		if (oNoOfSitesFnd == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesForVolume","Invalid Output Parameter for No Of Sites:NULL specified");
			throw CImageServer.oExcep;
		}
		if (vSiteInfoList == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesForVolume","Invalid Output Parameter For Site Info List:NULL specified");
			throw CImageServer.oExcep;
		}
		// Reset the count before the call
		oNoOfSitesFnd.value = -1;	
		
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetSitesForVolume","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}	
		
		try
		{
			CImageServer.JtsIsrvr.NGOISGetSitesForVolume(cabinetName, VolumeId, oNoOfSitesFnd, oSQLStat, vSiteInfoList);
			if(oSQLStat.value != 0)
			{
				// Call the error method
				CPISGeneral.ErrorLog(2,oSQLStat.value,"GetSitesForVolume",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			// Call the error method
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetSitesForVolume",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		if (oNoOfSitesFnd.value != vSiteInfoList.size())
		{
			// Invalid Vector returned by Transaction Server
			CPISGeneral.ErrorLog(5,-6002,"GetSitesForVolume",
									 "Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
	}
	
	/*
	 * GetSitesList
	 * 
	 * This method retrieves the list of all the sites existing on the Cabinet.
	 */
	protected static void GetSitesList(String cabinetName, JPDBInteger oNoOfSitesFnd, Vector vSiteList) throws JPISException
		/*
		 * Input:
		 * 
		 * cabinetName                         Name Of  the  Cabinet
		 * oNoOfSitesFnd                       Data structure receiving the No of Sites
		 * 
		 * Output:
		 * 
		 * oNoOfSitesFnd                       The No. of Sites Found
		 * vSiteList                           Vector filled with the sites
		 */
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesList","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (oNoOfSitesFnd == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesList","Invalid Output Parameter for No of Sites :NULL specified");
			throw CImageServer.oExcep;
		}
		if (vSiteList == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesList","Invalid Output Parameter for Site List :NULL specified");
			throw CImageServer.oExcep;
		}
		
		// Reset the count before the call
		oNoOfSitesFnd.value = -1;	
		
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetSitesList","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}			

		try
		{
			CImageServer.JtsIsrvr.NGOISGetSitesList(cabinetName, oNoOfSitesFnd, oSQLStat, vSiteList);
			if(oSQLStat.value != 0)
			{
				// Call the error method
				CPISGeneral.ErrorLog(2,oSQLStat.value,"GetSitesList",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}

		}
		catch(JtsException Excep)
		{
			// Call the error method
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetSitesList",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		
		if (oNoOfSitesFnd.value != vSiteList.size())
		{
			// Invalid Vector returned by Transaction Server
			CPISGeneral.ErrorLog(5,-6002,"GetSitesList",
									 "Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
	}

	/*
	 * GetSitesList
	 * 
	 * This method retrieves the list of all the sites existing on the Cabinet.
	 */
	protected static void GetSitesList(String cabinetName, JPDBInteger oNoOfSitesFnd, Vector vSiteList, int ErrFlag)
		throws JPISException
		/*
		 * Input:
		 * 
		 * cabinetName                         Name Of  the  Cabinet
		 * oNoOfSitesFnd                       Data structure receiving the No of Sites
		 * ErrFlag                             Flag passed on to the Transaction Server
		 * 
		 * Output:
		 * 
		 * oNoOfSitesFnd                       The No. of Sites Found
		 * vSiteList                           Vector filled with the sites
		 */
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesList","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (oNoOfSitesFnd == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesList","Invalid Output Parameter for No of Sites :NULL specified");
			throw CImageServer.oExcep;
		}
		if (vSiteList == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesList","Invalid Output Parameter for Site List :NULL specified");
			throw CImageServer.oExcep;
		}
		
		// Reset the count before the call
		oNoOfSitesFnd.value = -1;	
		
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetSitesList","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}			

		try
		{
			CImageServer.JtsIsrvr.NGOISGetSitesList(cabinetName, oNoOfSitesFnd, oSQLStat, vSiteList, ErrFlag);
			if(oSQLStat.value != 0)
			{
				// Call the error method
				CPISGeneral.ErrorLog(2,oSQLStat.value,"GetSitesList",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}

		}
		catch(JtsException Excep)
		{
			// Call the error method
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetSitesList",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		
		if (oNoOfSitesFnd.value != vSiteList.size())
		{
			// Invalid Vector returned by Transaction Server
			CPISGeneral.ErrorLog(5,-6002,"GetSitesList",
									 "Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
	}
	
	/*
	 * GetVolumeAttributes
	 * 
	 * This method procures the attributes of the volume for the specified Volume ID taken
	 * as input parameter.
	 */
	protected static void GetVolumeAttributes(String cabinetName, short VolumeId, 
			JPDBShort HomeSite, JPDBString SiteName, JPDBString VolumeName, 
			JPDBShort VolBlockSize, JPDBChar RepType, JPDBString DefVolumePath)
	throws JPISException
	/*
	 * Input:
	 * 
	 * cabinetName                         Name Of  the  Cabinet
	 * VolumeId                            Short indicating VolumeId
	 * 
	 * Output:
	 * 
	 * HomeSite                            The Home Site for volume specified
	 * SiteName                            The Name of site
	 * VolumeName                          The Name of Volume specified
	 * VolBlockSize                        The Disk Volume Block Size
	 * RepType                             The Type of replication set
	 * DefVolumePath                       The Default VolumePath
	 */
	{
		JPDBInteger SQLStat = new JPDBInteger();
		
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeAttributes","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeAttributes","Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		if (HomeSite == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeAttributes","Invalid Output Parameter for Home Site:NULL specified");
			throw CImageServer.oExcep;
		}
		if (SiteName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeAttributes",
									 "Invalid Output Parameter for Site Name :NULL specified");
			throw CImageServer.oExcep;
		}
		if (VolumeName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeAttributes",
									 "Invalid Output Parameter for Volume Name:NULL specified");
			throw CImageServer.oExcep;
		}
		if (VolBlockSize == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeAttributes", 
									 "Invalid Output Parameter for Volume Block Size :NULL specified");
			throw CImageServer.oExcep;
		}
		if (RepType == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeAttributes",
									 "Invalid Output Parameter for Volume Replicate Type:NULL specified");
			throw CImageServer.oExcep;
		}
		if (DefVolumePath == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeAttributes",
									 "Invalid Output Parameter for Default Volume Path :NULL specified");
			throw CImageServer.oExcep;
		}
		
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetVolumeAttributes","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
		
		try
		{
			// All work is done by Transaction Server
			CImageServer.JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,VolumeId,HomeSite,
													  		SiteName,VolumeName,VolBlockSize,
													  		RepType,DefVolumePath,SQLStat);
			if(SQLStat.value != 0)
			{
				// Call the error method
				CPISGeneral.ErrorLog(2,SQLStat.value,"GetVolumeAttributes",SQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			// Call the error method
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetVolumeAttributes",Excep.errorMsg);
			throw CImageServer.oExcep;
		}	
	}

	/*
	 * GetVolumeReplicationStatus
	 * 
	 * This method retrieves the replication status information for all replicated sites for the volume.
	 */
	protected static void GetVolumeReplicationStatus(String cabinetName, short VolumeId, 
			JPDBShort VolHomeSite, JPDBInteger NoOfDocsOnHomeSite, JPDBInteger NoOfRepSites,
			Vector vReplicaStatList) throws JPISException
		/*
		 * Input:
		 * 
		 * cabinetName                         Name Of  the  Cabinet
		 * VolumeId                            Short indicating VolumeId
		 * 
		 * Output:
		 * 
		 * VolHomeSite                         The Home Site for volume specified
		 * NoOfDocsOnHomeSite                  No of Documents on Home Site
		 * NoOfRepSites                        No of Replica Sites for specified Volume
		 * vReplicaStatList                    Vector filled with the replica status
		 */
	{
		JPDBInteger SQLStat = new JPDBInteger();
		
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeReplicationStatus","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeReplicationStatus","Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		if (VolHomeSite == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeReplicationStatus","Invalid Output Parameter for Volume Home Site:NULL specified");
			throw CImageServer.oExcep;
		}
		if (NoOfDocsOnHomeSite == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeReplicationStatus",
									 "Invalid Output Parameter for No of Documents on Home Site :NULL specified");
			throw CImageServer.oExcep;
		}
		if (NoOfRepSites == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeReplicationStatus", 
									 "Invalid Output Parameter for No of Replica Sites :NULL specified");
			throw CImageServer.oExcep;
		}
		if (vReplicaStatList == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeReplicationStatus",
									 "Invalid Output Parameter for Replica Info List:NULL specified");
			throw CImageServer.oExcep;
		}

		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, 
					"GetVolumeReplicationStatus","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}	

		try
		{
			// All work is done by Transaction Server
			CImageServer.JtsIsrvr.NGOISGetVolumeReplicationStatus(cabinetName, VolumeId, VolHomeSite, 
					NoOfDocsOnHomeSite, NoOfRepSites, SQLStat, vReplicaStatList);
			if(SQLStat.value != 0)
			{
				// Call the error method
				CPISGeneral.ErrorLog(2,SQLStat.value,"GetVolumeReplicationStatus",SQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			// Call the error method
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetVolumeReplicationStatus",Excep.errorMsg);
			throw CImageServer.oExcep;
		}

		if (NoOfRepSites.value != vReplicaStatList.size())
		{
			// Invalid Vector returned by Transaction Server
			CPISGeneral.ErrorLog(5,-6002,"GetVolumeReplicationStatus",
									 "Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
	}

	/*
	 * GetVolumeIdFromName
	 * 
	 * This method gets VolumeId for a given volume name.
	 */
	protected static void GetVolumeIdFromName(String cabinetName, String VolumeName, JPDBShort VolumeId)
		throws JPISException
	/*
	 * Input:
	 * 
	 * cabinetName              Name of the Cabinet
	 * VolumeName:              Name of the Volume (at most 35 characters)
	 * 
	 * Output:
	 * 
	 * VolumeId:                Id of the Volume 
	 */
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeIdFromName","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeName == null || VolumeName.length() > 35)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeIdFromName","Invalid VolumeName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeIdFromName", 
					"Invalid Output Parameter for Volume Id:NULL specified");
			throw CImageServer.oExcep;
		}
		
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetVolumeIdFromName","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}		
		
		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolumeId(cabinetName, VolumeName, VolumeId, oSQLStat);
			if (oSQLStat.value != 0)
			{
				// Call the error method
				CPISGeneral.ErrorLog(2,oSQLStat.value,"GetVolumeIdFromName",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			// Call the error method
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetVolumeIdFromName",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}
	
	/*
	 * GetDataReport
	 * 
	 * This method creates a report which, for the given volume or site identifier, lists the total number of documents present on that volume or site.
	 */
	protected static void GetDataReport(String cabinetName,short VolumeId, short SiteId, JPDBInteger DocSum)
	throws JPISException
		/*
		 * Input:
		 * 
		 * cabinetName                   Name Of  the  Cabinet
		 * VolumeId                      The Volume ID for report
		 * SiteId                        The Site Id
		 * 
		 * Output:
		 * 
		 * DocSum                        The Summary of documents 
		 */
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetDataReport","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (DocSum == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetDataReport","Invalid Output Parameter for Doc Sum:NULL specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetDataReport","Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetDataReport","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
		
		try
		{
			CImageServer.JtsIsrvr.NGOISGetDataReport(cabinetName,VolumeId,SiteId, DocSum, oSQLStat);
			if (oSQLStat.value != 0)
			{
				// Call the error method
				CPISGeneral.ErrorLog(2,oSQLStat.value,"GetDataReport",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			// Call the error method
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetDataReport",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	/*
	 * GetPeriodicDataReport
	 * 
	 * This method creates a report which, for the given volume id or site id, lists the total number of documents present on that volume created during a particular span of time.
	 */
	protected static void GetPeriodicDataReport(String cabinetName,short VolumeId, short SiteId, 
												String StartDate, String EndDate, JPDBInteger DocSum)	
	throws JPISException
		/*
		 * Input:
		 * 
		 * cabinetName                        Name Of  the  Cabinet
		 * VolumeId                           The Volume ID for report
		 * SiteId                             The Site Id
		 * StartDate                          Start date of the report
		 * EndDate                            End date of the report
		 * 
		 * Output:
		 * 
		 * DocSum                             The Summary of documents 
		 */
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetPeriodicDataReport","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetPeriodicDataReport","Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		if (DocSum == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetPeriodicDataReport",
									 "Invalid Output Parameter for Doc Sum:NULL specified");
			throw CImageServer.oExcep;
		}
		
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetPeriodicDataReport","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
		
		try
		{
			CImageServer.JtsIsrvr.NGOISGetPeriodicDataReport(cabinetName,VolumeId,SiteId,
															 StartDate,EndDate,DocSum, oSQLStat);
			if (oSQLStat.value != 0)
			{
				// Call the error method
				CPISGeneral.ErrorLog(2, oSQLStat.value, "GetPeriodicDataReport", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			// Call the error method
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetPeriodicDataReport",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	/*
	 * GetDocSize
	 * 
	 * This method gets the size of the document in disk.
	 */
	protected static void GetDocSize(String cabinetName,JPISIsIndex IsIndex, JPDBInteger DocSize)
	throws JPISException
		/*
		 * Input:
		 * 
		 * cabinetName                 Name Of  the  Cabinet
		 * IsIndex                     Reference to Item Index
		 * 
		 * Output:
		 * 
		 * DocSize                     The Size of documents 
		 */
		{
		JPDBInteger oSQLStat = new JPDBInteger();
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetDocSize","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (IsIndex == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetDocSize","Invalid IsIndex specified");
			throw CImageServer.oExcep;
		}
		if (DocSize == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetDocSize","Invalid Output Parameter for Doc Size:NULL specified");
			throw CImageServer.oExcep;
		}
		
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetDocSize","No connection with Transaction Server");
			throw CImageServer.oExcep; 
		}
		
		try
		{
			CImageServer.JtsIsrvr.NGOISGetDocSize(cabinetName,IsIndex.m_sVolumeId,IsIndex.m_nDocIndex,
												  DocSize, oSQLStat);
			if (oSQLStat.value != 0)
			{
				// Call the error method
				CPISGeneral.ErrorLog(2,oSQLStat.value,"GetDocSize",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			// Call the error method
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5,JtsCode,"GetDocSize",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

}
