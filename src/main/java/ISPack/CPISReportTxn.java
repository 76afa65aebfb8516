/*
 * Wraps image-server transactions for volumes, sites, volume blocks, replication, reports and
 * documents in static methods that check their arguments, call one or more JtsImgSrvr operations
 * and then check what comes back. The methods without the _MT suffix work over the shared static
 * connection CImageServer.JtsIsrvr, which must already be connected. They log through
 * CPISGeneral.ErrorLog and throw the static CImageServer.oExcep. The _MT methods take a caller's
 * JtsConnection or an address and port instead. They open their own connection when JNDI is
 * configured or no connection is given, close only what they opened, and throw a new JPISException
 * that carries an error code and message. Most calls that return a list compare a count reported
 * by the server with the size of the filled Vector and fail with -6002 when the two differ.
 */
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
import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBISReplicate;
import Jdts.DataObject.JPDBISReplicateDoc;
import Jdts.DataObject.JPDBISVolReplica;
import Jdts.DataObject.JPDBISVolume;
import Jdts.DataObject.JPDBLong;
import NSMS.CSMSRqstr;
import NSMS.SMSVolumeInfo;
import Jdts.DataObject.JPDBFragment;
import Jdts.DataObject.JPDBISIdPath;
import NSMS.SMSFileInfo;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Holds only static methods. This concrete class implements no methods of JPISErrors or
 * JPISConstants, so those interfaces declare no abstract methods; implementing them makes their
 * fields usable here without qualification.
 */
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
		
		// Each failed check logs code -6001 and the method name, then throws. The argument checks
		// come before the connection check, so bad input is reported even when the shared
		// connection is down.
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "GetVolumesList", "Invalid cabinetName specified");
			// The same static exception object is thrown for every failure in the non-_MT methods.
			// The details that tell one failure from another are the code and text handed to
			// CPISGeneral.ErrorLog just before the throw.
			throw CImageServer.oExcep;
		}
		if (vVolumeList == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "GetVolumesList", "Invalid Output Parameter For Volume List:NULL specified");
			throw CImageServer.oExcep;
		}
		// Every non-_MT method shares the one connection in CImageServer.JtsIsrvr and never opens
		// or closes it. It must already be connected, otherwise the method stops here with -6003
		// and makes no server call.
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetVolumesList","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}	
		
		// Receives the server's status. The volume-list transaction reports a logical failure
		// through oSQLStat.value, and a transport failure as a JtsException, so both paths are
		// handled below.
		JPDBInteger oSQLStat = new JPDBInteger();
		try
		{
			// Fills oNoOfVolumes and puts the cabinet's volumes into vVolumeList over the shared
			// connection.
			CImageServer.JtsIsrvr.NGOISGetVolumesList(cabinetName, oNoOfVolumes, oSQLStat, vVolumeList);
			// A nonzero status is logged at level 2 with the server's own code and message text
			// before the static exception is thrown.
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
			// Transport failures are logged at level 5 with the code from getErrorCode and the
			// exception's errorMsg, instead of a status value.
			CPISGeneral.ErrorLog(5,JtsCode,"GetVolumesList",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		
		// The reported count must equal the number of elements in the Vector. For example, a count
		// of 3 with 2 elements fails with -6002 even though the server status was zero.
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
		// Status holder for the sites lookup. It is created before validation, but its value is
		// read only after the server call.
		JPDBInteger oSQLStat = new JPDBInteger();

		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesForVolume","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		// Volume ids must be positive, so 0 and every negative short are rejected with -6001
		// before the connection is touched.
		if (VolumeId <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesForVolume","Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		// The count holder must exist because it is reset to -1 just below and then written by the
		// server.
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
		
		// The connection check comes after the count is reset, so when the shared connection is
		// down the caller's holder already reads -1.
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetSitesForVolume","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}	
		
		try
		{
			// Fills oNoOfSitesFnd and vSiteInfoList with the sites that hold VolumeId.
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
			// The JtsException path replaces the -1 left in the count with nothing, so after a
			// transport failure the holder may still read -1 or whatever the server wrote before
			// failing.
			CPISGeneral.ErrorLog(5,JtsCode,"GetSitesForVolume",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		// The count and the list must agree. For example, 2 sites reported with 3 entries in the
		// list fails with -6002.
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
		// Lists every site of the cabinet. There is no id to check here, only the cabinet name and
		// the two output holders.
		JPDBInteger oSQLStat = new JPDBInteger();
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetSitesList","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		// The count holder is needed because it is set to -1 below and then filled by the server.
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
		
		// The shared connection is checked only after the count reads -1, so a connection failure
		// also leaves -1 for the caller.
		if (CImageServer.JtsIsrvr.getConnectionStatus() != true)
		{
			CPISGeneral.ErrorLog(3, -6003, "GetSitesList","No connection with Transaction Server");
			throw CImageServer.oExcep;
		}			

		try
		{
			// The three-argument form of the site-list transaction. The overload below adds
			// ErrFlag as a fifth argument.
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
		
		// The site count must match the list size, with the same -6002 failure as the other list
		// calls.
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
		// Same checks and flow as the three-argument GetSitesList. The only difference is ErrFlag,
		// which is handed unchanged to NGOISGetSitesList and not read by this method.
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
			// ErrFlag is the last argument. Its effect is decided entirely by the server call.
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
		
		// The count check is the same one the three-argument overload makes; the ErrFlag value
		// plays no part in it.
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
		// All six output holders are checked for null before the call, because the server writes
		// every one of them: home site, site name, volume name, block size, replication type and
		// default volume path.
		JPDBInteger SQLStat = new JPDBInteger();
		
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeAttributes","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		// VolumeId must be positive; for example 0 fails here with -6001.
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
		
		// The connection is checked last, after every holder has passed.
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
			// On success all six holders hold the volume's attributes. There is no list in this
			// call, so no count check follows.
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
			// Transport failures here name GetVolumeAttributes in the log, like the status
			// failures above.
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
		// Reports the volume's home site, the number of documents there, the number of replica
		// sites and one status entry per replica site. Four output holders are checked before the
		// server is contacted.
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

		// The check on the shared connection comes after all six argument checks.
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
			// A nonzero status stops the method before the list is compared with the count.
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

		// The replica-site count, not the document count, must equal the list size. For example,
		// NoOfRepSites 2 with two entries passes even when NoOfDocsOnHomeSite is 500.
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
		// Resolves a volume name to its id through NGOISGetVolumeId over the shared connection,
		// writing the id into the caller's VolumeId holder.
		JPDBInteger oSQLStat = new JPDBInteger();
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetVolumeIdFromName","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		// Names longer than 35 characters are rejected locally before any server call. For
		// example, a 36-character name fails with -6001, while an empty name passes this check.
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
			// The server writes VolumeId. This method does not reset it on failure, so a failed
			// call can leave an earlier value in the holder.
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
		// Asks the server for the number of documents in VolumeId at SiteId and returns it in
		// DocSum.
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
		// VolumeId must be positive. SiteId has no range check and is passed on as given.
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
			// DocSum receives the total. There is no Vector, so success is judged by the status
			// alone.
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
		// Same as GetDataReport with a date window. StartDate and EndDate are strings that get no
		// format or null check here, so reading them is left to the server.
		JPDBInteger oSQLStat = new JPDBInteger();
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetPeriodicDataReport","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		// This check comes before the DocSum null check, the reverse of GetDataReport; either way
		// both must pass before the connection is checked.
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
			// The dates go to the server between SiteId and DocSum, exactly as the caller passed
			// them.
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
		// Gets a document's stored size, using the volume id and document index held in the
		// JPISIsIndex.
		JPDBInteger oSQLStat = new JPDBInteger();
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3,-6001,"GetDocSize","Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		// The index object must exist, since two of its fields are read in the server call.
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
			// Only m_sVolumeId and m_nDocIndex of IsIndex are used, and neither is range-checked
			// here.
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



	/**
		*This method Returns a Vector in <i>vVolBlocksList</i> which contains the
		*List of Volume Blocks of the Volume.
		*@param cabinetName Name of the Cabinet to which the Volume belongs to
		*@param VolumeId	Id of the Volume
		*@param NoOfBlocks To return the Number of Volume Blocks for the Volume
		*@param vVolBlocksList Output Parameter. List isReturned herein. 
		*@throws JPISException 
		*/
	protected static void GetVolumeBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks,
		Vector vVolBlocksList)
		throws JPISException {
		// Lists the volume blocks of VolumeId at SiteId, with NoOfBlocks giving how many were
		// returned. SiteId is passed on without a check.
		JPDBInteger oSQLStat = new JPDBInteger();

		if (cabinetName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList", "Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		if (NoOfBlocks == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList",
				"Invalid Output Parameter for No of Blocks:NULL specified");
			throw CImageServer.oExcep;
		}
		if (vVolBlocksList == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList",
				"Invalid Output Parameter for Volume Block List:NULL specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "GetVolumeBlocksList", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
		try {
			// The six-argument block-list transaction over the shared connection. It takes no sort
			// order.
			CImageServer.JtsIsrvr.NGOISGetVolBlocksList(cabinetName, VolumeId, SiteId, NoOfBlocks, oSQLStat, vVolBlocksList);
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(2, oSQLStat.value, "GetVolumeBlocksList", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			// A transport failure is logged at level 5 under GetVolumeBlocksList, the same name
			// both overloads use.
			CPISGeneral.ErrorLog(5, JtsCode, "GetVolumeBlocksList", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		// The block count returned by the server is compared with the list, as for volumes and
		// sites. For example, 12 blocks with 11 entries fails with -6002.
		if (NoOfBlocks.value != vVolBlocksList.size()) {
			CPISGeneral.ErrorLog(5, -6002, "GetVolumeBlocksList",
				"Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
	}



	/**
	 * Overload that passes an extra sortOrder to the server; its checks and count test match the
	 * six-argument form. What the integer means is decided by NGOISGetVolBlocksList, and
	 * GetMissFileList_MT below passes 1 to the same transaction.
	 */
	protected static void GetVolumeBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks,
		Vector vVolBlocksList, int sortOrder)
		throws JPISException {
		JPDBInteger oSQLStat = new JPDBInteger();

		if (cabinetName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList", "Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		if (NoOfBlocks == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList",
				"Invalid Output Parameter for No of Blocks:NULL specified");
			throw CImageServer.oExcep;
		}
		if (vVolBlocksList == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksList",
				"Invalid Output Parameter for Volume Block List:NULL specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "GetVolumeBlocksList", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
		try {
			// sortOrder is the seventh and last argument. It gets no check here.
			CImageServer.JtsIsrvr.NGOISGetVolBlocksList(
				cabinetName,
				VolumeId,
				SiteId,
				NoOfBlocks,
				oSQLStat,
				vVolBlocksList,
				sortOrder);
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(2, oSQLStat.value, "GetVolumeBlocksList", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetVolumeBlocksList", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		// The sort order does not change the rule that the block count must equal the list size.
		if (NoOfBlocks.value != vVolBlocksList.size()) {
			CPISGeneral.ErrorLog(5, -6002, "GetVolumeBlocksList",
				"Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
	}



	/**     *This method Returns a Vector in <i>VolList</i> which contains the
		*SMS labels of the given Site.
		*@param cabinetName Name of the Cabinet
		*@param SiteId	Id of the Site of which the SMS Drives have to be used
		*@param NoOfVol To return the Number of Volumes currently in the Drives
		*@param VolList Output Parameter. List isReturned herein. 
		*@throws JPISException 
		*/
	protected static void GetSMSLabels(String cabinetName, short SiteId, JPDBShort NoOfVol, Vector VolList)
		throws JPISException {

		// Reads the labels of the volumes in a site's SMS drives in two steps. The transaction
		// server supplies the site's address and port, then CPISIOInterface queries that site
		// directly.
		if (cabinetName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetSMSLabels", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		// Site ids must be positive. This method takes no volume id.
		if (SiteId <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetSMSLabels", "Invalid SiteId specified");
			throw CImageServer.oExcep;
		}
		if (NoOfVol == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetSMSLabels", "Invalid Output Parameter for No of Volumes:NULL specified");
			throw CImageServer.oExcep;
		}
		if (VolList == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetSMSLabels", "Invalid Output Parameter for SMS Label List:NULL specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "GetSMSLabels", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		// ValidateSMS must succeed before the site lookup. If it fails, the static exception is
		// thrown without any logging call in this method.
		if (!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;

		// Holders for the site's network address and port. NGOISCheckSite fills them, and their
		// values are then handed to the SMS query.
		JPDBString oSiteAddress = new JPDBString();
		JPDBShort oPortId = new JPDBShort();
		JPDBInteger oSQLStat = new JPDBInteger();
		try {
			// Checks the site and fetches how to reach it. A nonzero status stops the method
			// before any SMS request is made.
			CImageServer.JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress, oPortId, oSQLStat);
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(2, oSQLStat.value, "GetSMSLabels", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetSMSLabels", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		try {
			// Sends the request to the site's SMS at the address and port just fetched, filling
			// NoOfVol and VolList. Its JPISException is rethrown as is instead of being replaced
			// with the static one.
			CPISIOInterface.ISGetSMSLabels(SiteId, oSiteAddress.value, oPortId.value, NoOfVol, VolList);
		} catch (JPISException ISExcep) {
			throw ISExcep;
		}
	}



	/**
	 * Deletes the documents whose indexes are in IsIndexList, over the shared connection. NoOfDocs
	 * is used only to check the list size, and the server call reports no status, so only a thrown
	 * JtsException counts as failure.
	 */
	protected static void DeleteDocumentList(String cabinetName, int NoOfDocs, Vector IsIndexList) throws JPISException {
		if (IsIndexList == null) {
			CPISGeneral.ErrorLog(3, -6001, "DeleteDocumentList", "Invalid list specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "DeleteDocumentList", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		// The count check runs before any server call. For example, NoOfDocs 5 with a four-entry
		// list deletes nothing and fails with -6001.
		if (NoOfDocs != IsIndexList.size()) {
			CPISGeneral.ErrorLog(3, -6001, "DeleteDocumentList", "NoOfDocuments and list size do not match");
			throw CImageServer.oExcep;
		}

		try {
			// This call has no status holder. The delete counts as done when no JtsException is
			// thrown.
			CImageServer.JtsIsrvr.NGOISDeleteDocumentList(cabinetName, IsIndexList);
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "DeleteDocumentList", Excep.errorMsg);
			throw CImageServer.oExcep;
		}

	}



	/**
	 * Builds the list of volume blocks to replicate from a volume's home site to ReplicaSiteId
	 * with two calls over the shared connection. The first call reads the volume's attributes to
	 * learn its home site; the second lists the replication blocks from that home site to the
	 * replica. A server failure in either call also closes the replication log before the static
	 * exception is thrown.
	 */
	public static void GetVolumeBlocksListForReplication(
		String cabinetName,
		short VolumeId,
		short ReplicaSiteId,
		JPDBInteger NoOfBlocks,
		Vector vVolBlocksList)
		throws JPISException {
		JPDBInteger oSQLStat = new JPDBInteger();

		if (cabinetName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksListForReplication", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		// Volume id must be positive. ReplicaSiteId gets no local check and goes to the server as
		// given.
		if (VolumeId <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksListForReplication", "Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		if (NoOfBlocks == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksListForReplication",
				"Invalid Output Parameter for No of Blocks:NULL specified");
			throw CImageServer.oExcep;
		}
		if (vVolBlocksList == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetVolumeBlocksListForReplication",
				"Invalid Output Parameter for Volume Block List:NULL specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "GetVolumeBlocksListForReplication",
				"No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		// Scratch holders for the attribute call. Only oHomeSite is read afterwards; the name,
		// block size, replication type and path are dropped.
		JPDBString oSiteName = new JPDBString();
		JPDBString oVolBlockPath = new JPDBString();
		oSQLStat = new JPDBInteger();
		JPDBString oVolumeName = new JPDBString();
		JPDBShort oVolBlockSize = new JPDBShort();
		JPDBChar oReplicateType = new JPDBChar();
		JPDBShort oHomeSite = new JPDBShort();

		// Get Home Site Id ..
		try {
			// The home site is not a parameter, so it is read from the volume's attributes before
			// it can be passed to the block-list call.
			CImageServer.JtsIsrvr.NGOISGetVolumeAttributes(
				cabinetName,
				VolumeId,
				oHomeSite,
				oSiteName,
				oVolumeName,
				oVolBlockSize,
				oReplicateType,
				oVolBlockPath,
				oSQLStat);
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(
					2,
					oSQLStat.value,
					"GetVolumeBlocksListForReplication/NGOISGetVolumeAttributes",
					oSQLStat.errorMsg);
				// CPISGeneral.CloseReplicationLog is called before the throw on each server
				// failure in this method.
				CPISGeneral.CloseReplicationLog();
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetVolumeBlocksListForReplication/NGOISGetVolumeAttributes", Excep.errorMsg);
			CPISGeneral.CloseReplicationLog();
			throw CImageServer.oExcep;
		}
		try {
			// oHomeSite.value from the previous call is the source site. oSQLStat is reused; it
			// was zero after the first call, or the method would already have stopped.
			CImageServer.JtsIsrvr.NGOISGetVolBlockListForReplication(
				cabinetName,
				VolumeId,
				oHomeSite.value,
				ReplicaSiteId,
				NoOfBlocks,
				oSQLStat,
				vVolBlocksList);
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(
					2,
					oSQLStat.value,
					"GetVolumeBlocksListForReplication/NGOISGetVolBlockListForReplication",
					oSQLStat.errorMsg);
				CPISGeneral.CloseReplicationLog();
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetVolumeBlocksListForReplication/NGOISGetVolBlockListForReplication", Excep.errorMsg);
			CPISGeneral.CloseReplicationLog();
			throw CImageServer.oExcep;
		}
		// The block count is checked against the list as in the other list calls.
		if (NoOfBlocks.value != vVolBlocksList.size()) {
			CPISGeneral.ErrorLog(5, -6002, "GetVolumeBlocksListForReplication",
				"Invalid Vector returned by Transaction Server");
			throw CImageServer.oExcep;
		}
	}



	/**
	 * Asks the server, through NGOISReplicateVolBlock over the shared connection, for what is
	 * needed to replicate one volume block to ReplicaSite. The outputs are the volume name, block
	 * size and replication type, the new block id, the documents already replicated and those
	 * still to go, the replica path, the replica address and port, the home site, the status and
	 * the list of document indexes. Every one of these is an output holder and must be non-null.
	 */
	public static void GetDocListForRepForVolumeBlock(
		String cabinetName,
		short VolumeId,
		short ReplicaSite,
		int VolBlockId,
		int pnUserId,
		JPDBShort oVolBlockSize,
		JPDBString oVolumeName,
		JPDBChar oReplicateType,
		JPDBInteger oNewVolBlockId,
		JPDBInteger oDocsReplicated,
		JPDBInteger oNoOfDocsToReplicate,
		JPDBString oReplicatePath,
		JPDBString oRepSiteAdd,
		JPDBShort oRepPortId,
		JPDBShort oHomeSite,
		JPDBInteger oSQLStat,
		Vector vDocIndex,
		JPDBShort CreateVolBlock)
		throws JPISException {
		if (cabinetName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (VolumeId <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock", "Invalid VolumeId specified");
			throw CImageServer.oExcep;
		}
		// Replica site ids must be positive, the same rule as for volume ids.
		if (ReplicaSite <= 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock", "Invalid ReplicaSite specified");
			throw CImageServer.oExcep;
		}
		// VolBlockId may be 0; only negative values are rejected, unlike volume and replica ids,
		// which must be positive.
		if (VolBlockId < 0) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock", "Invalid Volume BlockId specified");
			throw CImageServer.oExcep;
		}
		if (oVolBlockSize == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Volume Block Size:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oVolumeName == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Volume Name:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oReplicateType == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Volume Replicate Type:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oNewVolBlockId == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for New Volume Block Id:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oDocsReplicated == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for No of Documents Replicated:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oNoOfDocsToReplicate == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for No of Documents to Replicate:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oReplicatePath == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Volume Block Replicate Path:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oRepSiteAdd == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Replica Site Address:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oRepPortId == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Replica Site Port Id:NULL specified");
			throw CImageServer.oExcep;
		}
		if (oHomeSite == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Volume Home Site Id:NULL specified");
			throw CImageServer.oExcep;
		}
		// The status holder comes from the caller here instead of being created locally, so the
		// caller can read the server's status after the call.
		if (oSQLStat == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Status:NULL specified");
			throw CImageServer.oExcep;
		}
		if (vDocIndex == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Document List:NULL specified");
			throw CImageServer.oExcep;
		}
		if (CreateVolBlock == null) {
			CPISGeneral.ErrorLog(3, -6001, "GetDocListForRepForVolumeBlock",
				"Invalid Output Parameter for Create Volume Block Flag:NULL specified");
			throw CImageServer.oExcep;
		}
		if (!CImageServer.JtsIsrvr.getConnectionStatus()) {
			CPISGeneral.ErrorLog(3, -6003, "GetDocListForRepForVolumeBlock",
				"No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		// The client site id is read from CImageServer.oClientSite and must be positive. A value
		// of 0 or less fails with -6013.
		short ClientSite = CImageServer.oClientSite.getClientSite();
		if (ClientSite <= 0)
			{
			CPISGeneral.ErrorLog(3, -6013, "GetDocListForRepForVolumeBlock", "Invalid Client Site");
			throw CImageServer.oExcep;
		}
		// SMS validation must succeed before the replication request, as in GetSMSLabels.
		if (!CPISGeneral.ValidateSMS()) {
			throw CImageServer.oExcep;
		}
		// LockBy and ProcId are output holders the server call requires. Their values are not
		// handed back to the caller.
		JPDBInteger LockBy = new JPDBInteger();
		JPDBShort ProcId = new JPDBShort();
		String Version = "4.0";
		try {
			// The sixth argument is the constant (short) 1, fixed in this method. Every other
			// argument is a caller input or a caller-supplied holder, apart from LockBy and
			// ProcId.
			CImageServer.JtsIsrvr.NGOISReplicateVolBlock(
				cabinetName,
				VolumeId,
				VolBlockId,
				ReplicaSite,
				pnUserId,
				(short) 1,
				oVolumeName,
				oVolBlockSize,
				oReplicateType,
				oNewVolBlockId,
				oDocsReplicated,
				oNoOfDocsToReplicate,
				oReplicatePath,
				oRepSiteAdd,
				oRepPortId,
				oHomeSite,
				oSQLStat,
				vDocIndex,
				LockBy,
				ProcId,
				CreateVolBlock);
			// A nonzero status is logged under a name that includes the server operation, which
			// separates it from the attribute and client-site failures.
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog(2, oSQLStat.value, "GetDocListForRepForVolumeBlock/NGOISReplicateVolBlock", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		} catch (JtsException Excep) {
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetDocListForRepForVolumeBlock/NGOISReplicateVolBlock", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		// The count of documents still to replicate must equal the number of document indexes
		// returned. For example, 7 remaining with 7 entries passes and 7 with 6 fails with -6002.
		if (oNoOfDocsToReplicate.value != vDocIndex.size()) //Size Messed Up
			{
			CPISGeneral.ErrorLog(5, -6002, "GetDocListForRepForVolumeBlock",
				"Invalid Vector returned by Transactioon Server");
			throw CImageServer.oExcep;
		}
	}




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
		// Does the same two steps as GetVolumeBlocksListForReplication: it reads the volume's home
		// site, then lists the blocks to replicate from there to ReplicaSiteId. It works over a
		// connection chosen for this call instead of the shared one, and it does not close the
		// replication log. Failures throw a new JPISException with a code and message, and once
		// this method has opened a connection, every failure path closes it.
		JPDBInteger oSQLStat 	= new JPDBInteger ();
		// Stays null until a server object exists. Closing is guarded by JtsCloseConFlag, which is
		// set only after a successful connect, so a null reference is never closed on the guarded
		// paths.
		JtsImgSrvr JtsIsrvr   = null;
		// True only when this method opened the connection itself. A connection the caller
		// supplies through JtsCon is wrapped but never closed here, so its owner keeps control of
		// it.
		boolean JtsCloseConFlag = false;
		// Character encoding, read once from the static CImageServer configuration and passed to
		// whichever JtsImgSrvr constructor runs below.
		String ISEncoding 	  = CImageServer.ISEncoding;
		String ErrMsg = null;

		try{
			// At least one way to reach the server is required, either an open connection or an
			// address to connect to. If both are null the method fails with -6001 before anything
			// else.
			if((JtsCon == null) &&(JtsAddress == null))
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
					              "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
												false, null);
				ErrMsg = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException (-6001, ErrMsg);
			}

			// Negative port numbers are rejected even when a connection is supplied and the port
			// would go unused.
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
				// String concatenation writes the null name as the word null in the thrown
				// message.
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




			// Replica site ids of 0 or less are rejected. The first _MT form checks this while the
			// shared-connection form leaves it to the server.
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
					// When JNDI is configured, JtsCon and JtsAddress are both ignored. A new
					// connection is built from the static provider URL, context factory, lookup
					// bean, URL package prefix and partition name.
					JtsIsrvr = new JtsImgSrvr (ISEncoding);
					JtsIsrvr.NGOConnectToServer  (CImageServer.ISProviderURL, 
																				CImageServer.ISJndiContextFactory, 
																				CImageServer.ISLookupBean, 
																				CImageServer.ISUrlPackagePrefix , 
																				CImageServer.ISPartitionName);
				}
				catch(JtsException JtsExcep)
				{
					// On a failed connect the reference is cleared and JtsCloseConFlag stays
					// false, so no close is attempted on that path.
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode ();
					CPISGeneral.ErrorLog_MT (5, JtsCode, "GetVolumeBlocksListForReplication_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					ErrMsg = JtsExcep.errorMsg;
					throw new JPISException( JtsCode, ErrMsg);	
				}	
				// Set only after the connect call returns, so a connection that never opened is
				// never closed.
				JtsCloseConFlag = true;
			}
			else
			{
				// Without JNDI, a missing JtsCon means a socket connection to JtsAddress and
				// PortId is opened here, and it is closed here too.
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
					// Wraps the caller's open connection with this method's encoding.
					// JtsCloseConFlag stays false, so every path leaves that connection open.
					JtsIsrvr = new JtsImgSrvr (JtsCon, ISEncoding);
				}
			}


			// Scratch holders for the attribute lookup. Only the home site is used by the next
			// call.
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
				// Reads the volume's home site, which is the source site for the block list.
				JtsIsrvr.NGOISGetVolumeAttributes (CabinetName, VolumeId, oHomeSite , oSiteName, oVolumeName, oVolBlockSize, 
																				   oReplicateType, oVolBlockPath, oSQLStat);

				if(oSQLStat.value != 0)
				{
					// The connection is closed before logging and throwing, so an opened
					// connection does not outlive this failure.
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection ();

					CPISGeneral.ErrorLog_MT (2, oSQLStat.value, "GetVolumeBlocksListForReplication_MT /NGOISGetVolumeAttributes", oSQLStat.errorMsg, false, null);
					ErrMsg = oSQLStat.errorMsg ;
					throw new JPISException( oSQLStat.value, oSQLStat.errorMsg);	
				}

			}
			catch(JtsException Excep)
			{
				// On a transport failure the close is guarded by the same flag, so a caller's
				// connection stays open here too.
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
				// Lists the replication blocks from the home site to ReplicaSiteId, filling
				// NoOfBlocks and vVolBlocksList. oSQLStat is reused; it was zero after the
				// attribute call.
				JtsIsrvr.NGOISGetVolBlockListForReplication (CabinetName , VolumeId, oHomeSite.value , 
																										 ReplicaSiteId, NoOfBlocks, 
																										 oSQLStat,vVolBlocksList );
				if(oSQLStat.value != 0)
				{
					if(JtsCloseConFlag == true)
						JtsIsrvr.NGOCloseConnection ();

					CPISGeneral.ErrorLog_MT (2, oSQLStat.value, "GetVolumeBlocksListForReplication_MT /NGOISGetVolBlockListForReplication", oSQLStat.errorMsg , false, null);
					// The message built here is replaced when the exception is built, which uses
					// the server's errorMsg alone.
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
				// A mismatch between NoOfBlocks and the list size closes the connection and fails
				// with -6002. It is logged at level 2 here, where the shared-connection version
				// logs at 5.
				if(JtsCloseConFlag == true)
					JtsIsrvr.NGOCloseConnection ();
				CPISGeneral.ErrorLog_MT (2, -6002, "GetVolumeBlocksListForReplication_MT", "Invalid Vector returned by Transaction Server", false, null);
				ErrMsg = "Invalid Vector returned by Transaction Server";
				throw new JPISException( -6002, ErrMsg);	
			}

			// Normal completion closes only a connection this method opened.
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection ();
		}
		catch(Exception e)
		{
			// Any Exception reaching this outer handler is logged with code -1000 and rethrown as
			// a new JPISException. Its message is the method name followed by the original
			// message.
			int JtsCode =-1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode, "GetVolumeBlocksListForReplication_MT/Exception", e.getMessage(), false, null, e);
			ErrMsg = "GetVolumeBlocksListForReplication_MT/Exception : "+e.getMessage();
			// Closing is still guarded by the flag, so a connection the caller supplied survives
			// even unexpected failures.
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection ();
			throw new JPISException ( JtsCode, ErrMsg);	
		}
		catch(Error er)
		{
			// Errors are also wrapped as JPISException with code -1000 instead of propagating as
			// Errors.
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
		// Variant that passes MachineId and ProcessId to the server and gets back two block ids,
		// oVolBlockId and oCurrVolBlockId, along with NoOfBlocks, instead of a list. With no
		// Vector there is no check of count against size.
		JPDBInteger oSQLStat 	= new JPDBInteger ();
		JtsImgSrvr JtsIsrvr   = null;
		boolean JtsCloseConFlag = false;
		String ISEncoding 	  = CImageServer.ISEncoding;
		String ErrMsg = null;

		try{
			// Validation order: connection details, port, cabinet, volume, replica site, the three
			// output holders, then ProcessId.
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
			// oVolBlockId must exist because the server writes a block id into it.
			if(oVolBlockId == null)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid Output Parameter for Volume Block : NULL specified",
							false, null);
				ErrMsg = "Invalid Output Parameter for Volume Block : NULL specified.";
				throw new JPISException (-6001, ErrMsg);		
			}

			// oCurrVolBlockId is the second block id the server writes and must be non-null too.
			if(oCurrVolBlockId == null)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "GetVolumeBlocksListForReplication_MT", 
							"Invalid Output Parameter for Current Volume Block : NULL specified",
							false, null);
				ErrMsg = "Invalid Output Parameter for Current Volume Block : NULL specified.";
				throw new JPISException (-6001, ErrMsg);		
			}			

			// ProcessId must be 1, 2 or 3, so 0 or 4 fails with -6001. This check comes after the
			// null checks, so a null output holder is reported first.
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
					// Same JNDI path as the list overload: caller connection and address are
					// ignored and the connection is owned, and closed, by this method.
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
						// Socket path when there is neither JNDI nor a caller connection.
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
					// Caller connection reused; it is left open.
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
				// The attribute call is needed only for the home site, which the block-id request
				// requires.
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
				// MachineId is passed on with no check; ProcessId was limited to 1–3 above. The
				// server writes NoOfBlocks and both block ids.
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
			// Normal end: an owned connection is closed, and the three outputs hold what the
			// server wrote.
			if(JtsCloseConFlag == true)
				JtsIsrvr.NGOCloseConnection ();
		}
		catch(Exception e)
		{
			// The outer handlers wrap anything unexpected as -1000, the same way the list overload
			// does.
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
	 * Per-call-connection form of GetDocListForRepForVolumeBlock, with the same inputs, outputs
	 * and NGOISReplicateVolBlock request. It makes neither the client-site check nor SMS
	 * validation, and it reaches the server through JNDI, a new socket connection or the caller's
	 * JtsConnection.
	 */
	public static void GetDocListForRepForVolumeBlock_MT(
			JtsConnection JtsCon, 
			String JtsAddress, 
			short PortId, 
			String cabinetName, 
			short VolumeId,
			short ReplicaSite, 
			int VolBlockId, 
			int pnUserId, 
			JPDBShort oVolBlockSize, 
			JPDBString oVolumeName,
			JPDBChar oReplicateType, 
			JPDBInteger oNewVolBlockId, 
			JPDBInteger oDocsReplicated,
			JPDBInteger oNoOfDocsToReplicate, 
			JPDBString oReplicatePath, 
			JPDBString oRepSiteAdd,
			JPDBShort oRepPortId, 
			JPDBShort oHomeSite, 
			JPDBInteger oSQLStat, 
			Vector vDocIndex, 
			JPDBShort CreateVolBlock
	) throws JPISException {

		JtsImgSrvr JtsIsrvr = null;

		// Becomes true only when this method itself opened the connection.
		boolean JtsCloseConFlag = false;

		// Encoding from the static server configuration, used for whichever JtsImgSrvr is built.
		String ISEncoding = CImageServer.ISEncoding;
		String message = null;

		try {

			// A connection or an address is needed. Failing that, -6001 is thrown before any
			// output holder is looked at.
			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
								"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
								false, null);
				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if (PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid PortId specified for Transaction Server.",
						false, null);
				message = "Invalid PortId : " + PortId
						+ " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid cabinet name specified.", false, null);
				message = "Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001, message);
			}
			if (VolumeId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid VolumeId specified.", false, null);
				message = "Invalid VolumeId : " + VolumeId + " specified.";
				throw new JPISException(-6001, message);
			}

			if (ReplicaSite <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid ReplicaSite specified.", false, null);
				message = "Invalid ReplicaSite : " + ReplicaSite + " specified.";
				throw new JPISException(-6001, message);
			}

			// VolBlockId 0 is accepted; only negatives are rejected.
			if (VolBlockId < 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Volume BlockId specified.", false, null);
				message = "Invalid Volume BlockId : " + VolBlockId + " specified.";
				throw new JPISException(-6001, message);
			}

			/* Output Parameter */
			if (oVolBlockSize == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Volume Block Size:NULL specified",
						false, null);
				message = "Invalid Output Parameter for Volume Block Size:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (oVolumeName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Volume Name:NULL specified", false, null);
				message = "Invalid Output Parameter for Volume Name:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (oReplicateType == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Volume Replicate Type:NULL specified",
						false, null);
				message = "Invalid Output Parameter for Volume Replicate Type:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (oNewVolBlockId == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
			    "Invalid Output Parameter for New Volume Block Id:NULL specified",
						false, null);
				message = "Invalid Output Parameter for New Volume Block Id:NULL specified.";
				throw new JPISException(-6001, message);
			}
			if (oDocsReplicated == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for No of Documents Replicated:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for No of Documents Replicated:NULL specified.";
				throw new JPISException(-6001, message);
			}
			if (oNoOfDocsToReplicate == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for No of Documents to Replicate:NULL specified",
		                false, null);
				message = "Invalid Output Parameter for No of Documents to Replicate:NULL specified.";
				throw new JPISException(-6001, message);
			}
			if (oReplicatePath == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Volume Block Replicate Path:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for Volume Block Replicate Path:NULL specified.";
				throw new JPISException(-6001, message);
			}
			if (oRepSiteAdd == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
			"Invalid Output Parameter for Replica Site Address:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for Replica Site Address:NULL specified.";
				throw new JPISException(-6001, message);
			}
			if (oRepPortId == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Replica Site Port Id:NULL specified",
						        false, null);
				message = "Invalid Output Parameter for Replica Site Port Id:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (oHomeSite == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Volume Home Site Id:NULL specified",
						        false, null);
				message = "Invalid Output Parameter for Volume Home Site Id:NULL specified.";
				throw new JPISException(-6001, message);
			}

			// The status holder is the caller's, so it must be present and is written by the
			// server.
			if (oSQLStat == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Output Parameter for Status:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for Status:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (vDocIndex == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
			                "Invalid Output Parameter for Document List:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for Document List:NULL specified.";
				throw new JPISException(-6001, message);
			}

			if (CreateVolBlock == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetDocListForRepForVolumeBlock_MT",
			                "Invalid Output Parameter for Create Volume Block Flag:NULL specified",
			                false, null);
				message = "Invalid Output Parameter for Create Volume Block Flag:NULL specified.";
				throw new JPISException(-6001, message);
			}

			/* Create JTS IS Server Object to Connect to Transaction Server */
			if (CImageServer.IsJNDI) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);
					// Here the flag is set inside the try, right after connecting. It becomes true
					// only if the connect call returned, which has the same effect as setting it
					// after the block.
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetDocListForRepForVolumeBlock_MT", JtsExcep.errorMsg,
		                    false, null, JtsExcep);
					message=JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}

			} else {

				if (JtsCon == null) {

					try {
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						// Socket connections made here are owned and closed by this method.
						JtsCloseConFlag = true;

					} catch (JtsException JtsExcep) {
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();

						CPISGeneral.ErrorLog_MT(5, JtsCode,
								"GetDocListForRepForVolumeBlock_MT",
								JtsExcep.errorMsg, false, null, JtsExcep);
						message=JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}

				} else {

					// Caller connection reused and not closed.
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}

			// LockBy and ProcId receive server outputs that this method does not pass back.
			JPDBInteger LockBy = new JPDBInteger();
			JPDBShort   ProcId = new JPDBShort();
			String Version = "4.0";

			try {
				
				// The sixth argument is the constant (short) 1, fixed here as in the
				// shared-connection form.
				JtsIsrvr.NGOISReplicateVolBlock(
						cabinetName,               // Cabinet Name
						VolumeId,                  // Volume Id
						VolBlockId,                // Volume Block Id
						ReplicaSite,               // Replica Site
						pnUserId,                  // User Id
						(short) 1,
						oVolumeName,               // Volume Name
						oVolBlockSize,             // Volume Block Size
						oReplicateType,            // Volume Replication Type
						oNewVolBlockId,            // New Volume Block Id
						oDocsReplicated,           // Replicated Docs
						oNoOfDocsToReplicate,      // Number of Docs to Replicate
						oReplicatePath,            // Replicate Path
						oRepSiteAdd,               // Replica Site Address
						oRepPortId,                // Replica Port ID
						oHomeSite,                 // Volume Home Site Id
						oSQLStat,                  // SQL Status
						vDocIndex,                 // Collection of Document Indices
						LockBy,                    // Lock By
						ProcId,
						CreateVolBlock             // Create Volume Block Flag
				);

				// With a caller-supplied status holder, the server's status stays visible to the
				// caller even when this method throws.
				if(oSQLStat.value != 0) {
					if (JtsCloseConFlag) {
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.ErrorLog_MT(
							2,                                       // Log Level
							oSQLStat.value,                          // Error Code
							"GetDocListForRepForVolumeBlock_MT/NGOISReplicateVolBlock",
							oSQLStat.errorMsg,                       // Error Message
							false,
							null
					);
					message=oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value, message);
				}

			} catch (JtsException Excep) {

				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetDocListForRepForVolumeBlock_MT/NGOISReplicateVolBlock",
						Excep.errorMsg, false, null, Excep);

				message=Excep.errorMsg;
				throw new JPISException(JtsCode, message);
			}

			// The count of documents still to replicate must equal the size of the index list. For
			// example, 0 remaining with an empty list passes.
			if (oNoOfDocsToReplicate.value != vDocIndex.size()) {

				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
				CPISGeneral.ErrorLog_MT(2, -6002,
						"GetDocListForRepForVolumeBlock_MT",
						"Invalid Vector returned by Transaction Server", false,
						null);

				message="Invalid Vector returned by Transaction Server";
				throw new JPISException(-6002, message);
			}

			// Normal end: close an owned connection; the caller's holders keep the server's
			// outputs.
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}

		} catch (Exception e) {

			// Unexpected failures are wrapped with code -1000, and the message names the method
			// and whether it was an Exception or an Error.
			final int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocListForRepForVolumeBlock_MT/Exception", e
							.getMessage(), false, null, e);
			message="GetDocListForRepForVolumeBlock_MT/Exception : " + e.getMessage();
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);

		} catch (Error er) {

			final int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetDocListForRepForVolumeBlock_MT/Error", er
							.getMessage(), false, null, er);
			message="GetDocListForRepForVolumeBlock_MT/Error : " + er.getMessage();
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);

		}
	}


	
	/**
	 * Per-call-connection form of GetSitesForVolume. It checks its arguments, sets the site count
	 * to -1, connects, calls NGOISGetSitesForVolume, compares the count with the list and closes
	 * any connection it opened. Its messages start with the method and step names, for example
	 * GetSitesForVolume_MT/NGOISGetSitesForVolume.
	 */
	public static void GetSitesForVolume_MT(
			JtsConnection JtsCon, 
			String JtsAddress, 
			short PortId, 
			String cabinetName, 
			short VolumeId,
			JPDBInteger oNoOfSitesFnd, 
			Vector vSiteInfoList
	) throws JPISException {

		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		
		boolean JtsCloseConFlag = false;
		String message = null;
		
		// Declared once and assigned in each handler, instead of a new local in every catch block.
		int JtsCode;

		String ISEncoding = CImageServer.ISEncoding;

		try {
			/* Input Parameters Validation */
			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
						false, null);
				
				// The thrown message starts with the method name, unlike some siblings that throw
				// the bare text.
				message = "GetSitesForVolume_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				
				throw new JPISException(-6001, message);
			}

			if (PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid PortId specified for Transaction Server.",
						false, null);
				
				message = "GetSitesForVolume_MT: Invalid PortId : " + PortId
				+ " specified for Transaction Server.";
				
				throw new JPISException(-6001, message);
			}

			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid cabinet name specified.", false, null);
				
				message = "GetSitesForVolume_MT : Invalid Cabinet Name : " + cabinetName
				+ " specified.";
				
				throw new JPISException(-6001, message);
			}

			if (VolumeId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid VolumeId specified.", false, null);
				
				message = "GetSitesForVolume_MT : Invalid VolumeId : " + VolumeId + " specified.";
				
				throw new JPISException(-6001, message);
			}

			if (oNoOfSitesFnd == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid Output Parameter For NoOfSitesFnd:NULL specified.",
						false, null);
				
				// Concatenating a null holder writes the word null into the message.
				message = "GetSitesForVolume_MT : Invalid NoOfSitesFnd : " + oNoOfSitesFnd + " specified.";
				
				throw new JPISException(-6001, message);
			}

			if (vSiteInfoList == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesForVolume_MT",
						"Invalid Output Parameter For vSiteInfoList:NULL specified.",
						false, null);
				
				message = "GetSitesForVolume_MT : Invalid vSiteInfoList : " + vSiteInfoList + " specified.";
				
				throw new JPISException(-6001, message);
			}

			/* Initialize Number of Sites Found */
			oNoOfSitesFnd.value = -1;

			/* Connecting to Transaction Server... */
			if (CImageServer.IsJNDI) {
				try {
					// The count has already been set to -1 at this point, so a connection failure
					// leaves -1 in the caller's holder.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);

					JtsIsrvr.NGOConnectToServer(
							CImageServer.ISProviderURL,
							CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,
							CImageServer.ISPartitionName);

					// Owned JNDI connection: marked for closing once it is open.
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetSitesForVolume_MT/NGOConnectToServer",
							JtsExcep.errorMsg, false, null, JtsExcep);
					message="GetSitesForVolume_MT/NGOConnectToServer : " +JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}

			} else {
				if (JtsCon == null) {

					try {

						JtsIsrvr = new JtsImgSrvr(ISEncoding);

						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						// Owned socket connection, closed by this method on every later path.
						JtsCloseConFlag = true;

					} catch (JtsException JtsExcep) {
						JtsIsrvr = null;
						JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(
								5, 
								JtsCode,
								"GetSitesForVolume_MT/NGOConnectToServer",
								JtsExcep.errorMsg, 
								false, 
								null, 
								JtsExcep
						);
						message="GetSitesForVolume_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message);
					}

				} else {

					// The caller's connection is wrapped and left open.
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}

			/* Get Replicate Sites For Volume.... */
			try {
				// Fills the replica-site count and the site list for VolumeId.
				JtsIsrvr.NGOISGetSitesForVolume(
						cabinetName,                           // Cabinet Name
						VolumeId,                              // Volume Id
						oNoOfSitesFnd,                         // Number of Sites for Volume
						oSQLStat,                              // SQL Status
						vSiteInfoList                          // Collection of Site Information
				);
				if(oSQLStat.value != 0) {
					if (JtsCloseConFlag) {
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.ErrorLog_MT(
							2,                                       // Log Level
							oSQLStat.value,                          // Error Code
							"GetSitesForVolume_MT/NGOISGetSitesForVolume",
							oSQLStat.errorMsg,                       // Error Message
							false,
							null
					);
					message = "GetSitesForVolume_MT/NGOISGetSitesForVolume: " + oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value, message);
				}
			} catch (JtsException Excep) {
				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}

				JtsCode = Excep.getErrorCode();
				message = "GetSitesForVolume_MT/NGOISGetSitesForVolume: " + Excep.errorMsg;
				// The composed message, already starting with the step name, is both logged and
				// thrown.
				CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetSitesForVolume_MT/NGOISGetSitesForVolume", message,
						false, null, Excep);

				throw new JPISException(JtsCode, message);
			}

			// For example, a count of 2 with three list entries closes the connection and fails
			// with -6002.
			if (oNoOfSitesFnd.value != vSiteInfoList.size()) {
				if (JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
				message = "GetSitesForVolume_MT/NGOISGetSitesForVolume: Invalid Vector returned by Transaction Server";

				CPISGeneral.ErrorLog_MT(5, -6002,
						"GetSitesForVolume_MT/NGOISGetSitesForVolume", message,
						false, null);

				throw new JPISException(-6002, message);
			}
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}

		} catch (Exception e) {

			// Anything unexpected is wrapped with -1000, and the message starts with
			// GetSitesForVolume_MT/Exception or /Error.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetSitesForVolume_MT/Exception", e.getMessage(), false,
					null, e);
			
			message = "GetSitesForVolume_MT/Exception : " + e.getMessage();

			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);

		} catch (Error er) {

			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetSitesForVolume_MT/Error", er.getMessage(), false, null,
					er);
			
			message = "GetSitesForVolume_MT/Error : " + er.getMessage();
			
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}

			throw new JPISException(JtsCode, message);
		}

	}


	/*****************************************************************************
	GetSitesList_MT
	******************************************************************************/
	public static void GetSitesList_MT(JtsConnection JtsCon,
		String JtsAddress, short PortId, String cabinetName,
		JPDBInteger oNoOfSitesFnd, Vector vSiteList, int error)
		throws JPISException
	{
		// Per-call-connection form of the ErrFlag overload of GetSitesList. The int named error is
		// passed to NGOISGetSitesList in that flag's place.
		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr=null;
		boolean JtsCloseConFlag=false;
		String message=null;
		String ISEncoding=CImageServer.ISEncoding;
		try
		{
			/*____________________________________________________________________
			Check for proper connectivity methods.
			__________________________________________________________________*/
			if(JtsCon==null && JtsAddress==null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesList_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
						false,null);

				message="Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if ( PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSitesList_MT",
						"Invalid PortId specified for Transaction Server.", 
						false,null);

				message="Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if(cabinetName==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetSitesList_MT",
					"Invalid cabinet name specified.",
					false, null); 

				message="Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001, message);
			}
			if(oNoOfSitesFnd==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetSitesList_MT","Invalid Output Parameter For NoOfSitesFnd:NULL specified.", 
					false, null);

				message="GetSitesList_MT : Invalid NoOfSitesFnd : " + oNoOfSitesFnd + " specified.";
				throw new JPISException(-6001, message);
			}
			if(vSiteList==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetSitesList_MT", "Invalid Output Parameter For vSiteList:NULL specified.", 
					false, null);

				message="GetSitesList_MT : Invalid vSiteList : " + vSiteList + " specified.";
				throw new JPISException(-6001, message);
			}
				// The count is set to -1 after the checks and before connecting, so a connection
				// failure leaves -1 in the holder.
				oNoOfSitesFnd.value = -1;

			/*____________________________________________________________________
			Check for JNDI vs traditional connecting.
			__________________________________________________________________*/
			if (CImageServer.IsJNDI)
			{
				try
				{
					// JNDI connection is owned by this method whatever the caller passed.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
						CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, 
						CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag=true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode=JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetSitesList_MT/NGOConnectToServer", JtsExcep.errorMsg,
						false,null, JtsExcep);
					message=JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if(JtsCon==null)
			{
				try
				{
					/*__________________________________________________________
					NGOConnectToServer ISAPI call to Connect to the Server.
					________________________________________________________*/
					JtsIsrvr=new JtsImgSrvr(ISEncoding);
					// No JNDI and no caller connection: a socket connection to JtsAddress and
					// PortId is opened and marked for closing.
					JtsIsrvr.NGOConnectToServer(JtsAddress,
						PortId, 0);
					JtsCloseConFlag=true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode=JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetSitesList_MT/NGOConnectToServer", JtsExcep.errorMsg,
						false,null, JtsExcep);
					message=JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				// The caller's connection is reused and never closed here.
				JtsIsrvr=new JtsImgSrvr(JtsCon,ISEncoding);
			}
			try
			{
				/*______________________________________________________________
				NGOISGetSitesList ISAPI call to Retrieve the Sites List.
				____________________________________________________________*/
				JtsIsrvr.NGOISGetSitesList(cabinetName,
					oNoOfSitesFnd, oSQLStat, vSiteList, error);
				if(oSQLStat.value!=0)
				{
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
						"GetSitesList_MT/NGOISGetSitesList", oSQLStat.errorMsg,
						false,null);
					message=oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch(JtsException Excep)
			{
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				int JtsCode=Excep.getErrorCode();
				message=Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, JtsCode,
					"GetSitesList_MT/NGOISGetSitesList", message,
					false,null, Excep);
				throw new JPISException(JtsCode,message);
			}
			// As in the shared-connection version, the site count must equal the list size.
			if(oNoOfSitesFnd.value != vSiteList.size())
			{
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				message="Invalid Vector returned by Transaction Server";
				CPISGeneral.ErrorLog_MT(5,
					-6002, "GetSitesList_MT/NGOISGetSitesList", message, 
					false,null);
				throw new JPISException(-6002,
					message);
			}
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		}
		catch(Exception e)
		{
			// Unexpected failures are wrapped with code -1000 after an owned connection is closed.
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
				"GetSitesList_MT/Exception", e.getMessage(), false,
				null, e);
			message="GetSitesList_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
				"GetSitesList_MT/Error", er.getMessage(), false,
				null, er);
			message="GetSitesList_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}

	//GetSitesList_MT ends

	/*****************************************************************************
	GetVolumeAttributes_MT
	******************************************************************************/
	public static void GetVolumeAttributes_MT(JtsConnection JtsCon,
		String JtsAddress, short PortId, String cabinetName, short VolumeId, JPDBShort HomeSite,
		JPDBString SiteName, JPDBString VolumeName, JPDBShort VolBlockSize,
		JPDBChar RepType, JPDBString DefVolumePath)
		throws JPISException
	{
		// Per-call-connection form of GetVolumeAttributes with the same six output holders. There
		// is no list, so success depends only on the connect and the server status.
		JPDBInteger SQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr=null;
		boolean JtsCloseConFlag=false;
		String message=null;
		String ISEncoding=CImageServer.ISEncoding;
		try
		{
			/*____________________________________________________________________
			Check for proper connectivity methods.
			__________________________________________________________________*/
			if(JtsCon==null && JtsAddress==null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetVolumeAttributes_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
						false,null);

				message="Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if ( PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetVolumeAttributes_MT",
						"Invalid PortId specified for Transaction Server.", 
						false,null);

				message="Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if(cabinetName==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT",
					"Invalid cabinet name specified.",
					false, null); 

				message="Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001, message);
			}
			// Volume ids of 0 or less fail before any connection is made.
			if(VolumeId<=0)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT",
					"Invalid VolumeId specified.",
					false, null); 

				message="Invalid VolumeId : " + VolumeId + " specified.";
				throw new JPISException(-6001, message);
			}

			// Each output holder is checked one by one; the first null one found ends the method.
			if(HomeSite==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For HomeSite:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid HomeSite : " + HomeSite + " specified.";
				throw new JPISException(-6001, message);
			}

			if(SiteName==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For SiteName:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid SiteName : " + SiteName + " specified.";
				throw new JPISException(-6001, message);
			}

			if(VolumeName==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For VolumeName:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid VolumeName : " + VolumeName + " specified.";
				throw new JPISException(-6001, message);
			}

			if(VolBlockSize==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For VolBlockSizee:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid VolBlockSize : " + VolBlockSize + " specified.";
				throw new JPISException(-6001, message);
			}

			if(RepType==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For RepType:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid RepType : " + RepType + " specified.";
				throw new JPISException(-6001, message);
			}

			if(DefVolumePath==null)
			{
				CPISGeneral.ErrorLog_MT(3,
					-6001, "GetVolumeAttributes_MT","Invalid Output Parameter For DefVolumePath:NULL specified.", 
					false, null);

				message="GetVolumeAttributes_MT : Invalid DefVolumePath : " + DefVolumePath + " specified.";
				throw new JPISException(-6001, message);
			}

			/*____________________________________________________________________
			Check for JNDI vs traditional connecting.
			__________________________________________________________________*/
			if (CImageServer.IsJNDI)
			{
				try
				{
					// When JNDI is configured the caller's JtsCon is ignored and a connection
					// owned by this method is made.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
						CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, 
						CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag=true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode=JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetVolumeAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg,
						false,null, JtsExcep);
					message=JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else 
			if(JtsCon==null)
			{
				try
				{
					/*__________________________________________________________
					NGOConnectToServer ISAPI call to Connect to the Server.
					________________________________________________________*/
					JtsIsrvr=new JtsImgSrvr(ISEncoding);
					// Socket connection owned by this method, opened only when there is no JNDI
					// and no caller connection.
					JtsIsrvr.NGOConnectToServer(JtsAddress,
						PortId, 0);
					JtsCloseConFlag=true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr=null;
					int JtsCode=JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
						"GetVolumeAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg,
						false,null, JtsExcep);
					message=JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				// Caller's connection used as given and left open.
				JtsIsrvr=new JtsImgSrvr(JtsCon,ISEncoding);
			}
			try
			{
				/*____________________________________________________________
				NGOISGetVolumeAttributes ISAPI call to Retrieve the Volume
				Attributes.
				__________________________________________________________*/
				JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, HomeSite, SiteName, 
					VolumeName, VolBlockSize, RepType, DefVolumePath, SQLStat );

				// A zero status means all six holders have been filled.
				if(SQLStat.value!=0)
				{
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					CPISGeneral.ErrorLog_MT(2, SQLStat.value,
						"GetVolumeAttributes_MT/NGOISGetVolumeAttributes", SQLStat.errorMsg,
						false,null);
					message=SQLStat.errorMsg;
					throw new JPISException(SQLStat.value,message);
				}
			}
			catch(JtsException Excep)
			{
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				int JtsCode=Excep.getErrorCode();
				message=Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, JtsCode,
					"GetVolumeAttributes_MT/NGOISGetVolumeAttributes", message,
					false,null, Excep);
				throw new JPISException(JtsCode,message);
			}

			// Normal completion closes only an owned connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		}
		catch(Exception e)
		{
			// Unexpected Exceptions and Errors become JPISException with code -1000.
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
				"GetVolumeAttributes_MT/Exception", e.getMessage(), false,
				null, e);
			message="GetVolumeAttributes_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
				"GetVolumeAttributes_MT/Error", er.getMessage(), false,
				null, er);
			message="GetVolumeAttributes_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}


    /**
     * Overload that also returns the volume's encryption flag, password algorithm and encryption
     * key, through a server call with three more holders. VolEncrFlag and EncrKey get null checks,
     * while PasswordAlgorithm is passed on as given.
     */
    public static void GetVolumeAttributes_MT(JtsConnection JtsCon, 
                                 String JtsAddress, 
                                 short  PortId,
                                 String cabinetName,
                                 short  VolumeId,
                                 JPDBShort HomeSite,
                                 JPDBString SiteName,
                                 JPDBString VolumeName,
                                 JPDBShort VolBlockSize,
                                 JPDBChar RepType,
                                 JPDBString DefVolumePath,
                                 JPDBChar VolEncrFlag,
                                 JPDBString PasswordAlgorithm,
                                 JPDBString EncrKey) throws JPISException {

        JPDBInteger SQLStat = new JPDBInteger();
        JtsImgSrvr  JtsIsrvr = null;
        boolean JtsCloseConFlag=false;
        String message=null;
        String ISEncoding = CImageServer.ISEncoding;

        // One code variable, reused by every handler in this method.
        int JtsCode=0;
        try {

            if ( JtsCon == null && JtsAddress == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                       "GetVolumeAttributes_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
                        false, null);
                message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }

            if ( PortId < 0 || PortId > 65535 ) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                        "GetVolumeAttributes_MT", "Invalid PortId specified for Transaction Server.", 
                                        false, null);
                message = "Invalid PortId : " + PortId + " specified for Transaction Server.";
                throw new JPISException(-6001, message);
            }
            
            if ( cabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                        "GetVolumeAttributes_MT", "Invalid cabinet name specified.", 
                                        false, null);
                message = "Invalid Cabinet Name : " + cabinetName  + " specified.";
                throw new JPISException(-6001, message);
            }


            if ( VolumeId <= 0 ) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                        "GetVolumeAttributes_MT", "Invalid VolumeId specified.", 
                                        false, null);
                message = "Invalid VolumeId : " + VolumeId + " specified.";
                throw new JPISException(-6001,message);
            }


            if ( HomeSite == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For HomeSite:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid HomeSite : " + HomeSite + " specified.";
                throw new JPISException(-6001,message);
            }


            if ( SiteName == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For SiteName:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid SiteName : " + SiteName + " specified.";
                throw new JPISException(-6001,message);
            }

            if ( VolumeName == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For VolumeName:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid VolumeName : " + VolumeName + " specified.";
                throw new JPISException(-6001,message);
            }

           if ( VolBlockSize == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For VolBlockSizee:NULL specified.", 
                                        false, null);
                message ="GetVolumeAttributes_MT : Invalid VolBlockSize : " + VolBlockSize + " specified.";
                throw new JPISException(-6001,message);
            }


            if ( RepType == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For RepType:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid RepType : " + RepType + " specified.";
                throw new JPISException(-6001,message);
            }

            if ( DefVolumePath == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
              "GetVolumeAttributes_MT", "Invalid Output Parameter For DefVolumePath:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid DefVolumePath : " + DefVolumePath + " specified.";
                throw new JPISException(-6001,message);
            }

            // The encryption flag holder must exist because the server writes it.
            if ( VolEncrFlag == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For VolEncrFlag:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid VolEncrFlag : " + VolEncrFlag + " specified.";
                throw new JPISException(-6001,message);
            }

            // The key holder must exist because the server writes it.
            if ( EncrKey == null) {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                 "GetVolumeAttributes_MT", "Invalid Output Parameter For EncrKey:NULL specified.", 
                                        false, null);
                message = "GetVolumeAttributes_MT : Invalid EncrKey : " + EncrKey + " specified.";
                throw new JPISException(-6001,message);
            }

            if (CImageServer.IsJNDI) {
                try {
                    // JNDI connection, owned and later closed by this method.
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, 
                        CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);

                    JtsCloseConFlag = true;
                } catch(JtsException JtsExcep){
                    JtsIsrvr = null;
                    JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, 
                                             "GetVolumeAttributes_MT/NGOConnectToServer", 
                                             JtsExcep.errorMsg, false, null,JtsExcep);
                    message = JtsExcep.errorMsg;
                    throw     new JPISException(JtsCode, message);
                }
            }

            else if (JtsCon == null) {
                try {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    // Socket connection, owned and later closed by this method.
                    JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                    JtsCloseConFlag = true;
                } catch(JtsException JtsExcep){
                    JtsIsrvr = null;
                    JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, 
                                             "GetVolumeAttributes_MT/NGOConnectToServer", 
                                             JtsExcep.errorMsg, false, null, JtsExcep);
                    message = JtsExcep.errorMsg;
                    throw     new JPISException(JtsCode, message);
                }
            }
            else {
                // The caller's connection is wrapped and not closed.
                JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
            }


            try {
                // The three encryption holders come after SQLStat in this call's argument order.
                JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, HomeSite,
                                SiteName, VolumeName, VolBlockSize, RepType, 
                                DefVolumePath, SQLStat, VolEncrFlag, 
                                PasswordAlgorithm, EncrKey);
                if(SQLStat.value != 0) {
					if(JtsCloseConFlag) {
						JtsIsrvr.NGOCloseConnection();
					}

					CPISGeneral.ErrorLog_MT(2, SQLStat.value,
                                            "GetVolumeAttributes_MT/NGOISGetVolumeAttributes",
                                            SQLStat.errorMsg, false, null);
                    message = SQLStat.errorMsg;
                    throw new JPISException(SQLStat.value, message);
                }
            }
            catch(JtsException Excep) {
				if(JtsCloseConFlag) {
					JtsIsrvr.NGOCloseConnection();
				}
                JtsCode = Excep.getErrorCode();
                message = Excep.errorMsg;
                CPISGeneral.ErrorLog_MT(5, JtsCode,
                                        "GetVolumeAttributes_MT/NGOISGetVolumeAttributes",
                                        message, false, null, Excep);             
                throw new JPISException(JtsCode, message);
            }

			// Normal completion closes only an owned connection; the nine holders keep the
			// server's values.
			if(JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}

        }
        catch (Exception e) {
            
            // Wrapped failures get code -1000 and a message that starts with the method name.
            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000,
                                    JtsCode,
                                    "GetVolumeAttributes_MT/Exception",
                                    e.getMessage(), false, null, e);
            message = "GetVolumeAttributes_MT/Exception : " + e.getMessage();
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
            throw new JPISException(JtsCode, message);
        }
        catch (Error er) {
            
            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000,
                                    JtsCode,
                                    "GetVolumeAttributes_MT/Error",
                                    er.getMessage(), false, null, er);
            message = "GetVolumeAttributes_MT/Error : " + er.getMessage();
			if (JtsCloseConFlag) {
				JtsIsrvr.NGOCloseConnection();
			}
            throw new JPISException(JtsCode, message);
        }
    }



    /**
     * Per-call-connection form of GetVolumesList. It lists all volumes of the cabinet into
     * vVolumeList and checks oNoOfVolumes against the list size. It creates its status holder only
     * after connecting.
     */
    public static void GetVolumesList_MT( JtsConnection JtsCon,
                          String JtsAddress,
                          short  PortId,
                          String cabinetName,
                          JPDBInteger oNoOfVolumes,
                          Vector  vVolumeList
                        ) throws JPISException
    {
        JtsImgSrvr  JtsIsrvr = null;
        boolean JtsCloseConFlag=false;
        String message=null;
        String ISEncoding = CImageServer.ISEncoding;
        int JtsCode=0;
        try{
            if ( JtsCon == null && JtsAddress == null )
            {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                        "GetVolumesList_MT",
                                        "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
                                        false, null);
                message = "GetVolumesList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001,message);
            }

            if ( PortId < 0 || PortId > 65535 )
            {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                   "GetVolumesList_MT",
                                   "Invalid PortId specified for Transaction Server.", false, null);
                message = "GetVolumesList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
                throw new JPISException(-6001,message);
            }
            if ( cabinetName == null )
            {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                   "GetVolumesList_MT",
                                   "Invalid cabinetName specified", false, null);
                // The message says (null) instead of concatenating the name.
                message = "GetVolumesList_MT : Invalid cabinetName (null) specified.";
                throw new JPISException(-6001,message);
            }
            if ( oNoOfVolumes == null )
            {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                    "GetVolumesList_MT",
                      "Invalid Output Parameter For oNoOfVolumes:NULL specified.", false, null);
                message = "GetVolumesList_MT : Invalid oNoOfVolumes : " + oNoOfVolumes + " specified.";
                throw new JPISException(-6001,message);
            }
            if ( vVolumeList == null )
            {
                CPISGeneral.ErrorLog_MT(3, 
                                         -6001, 
                                    "GetVolumesList_MT",
                     "Invalid Output Parameter For vVolumeList:NULL specified.", false, null);
                message = "GetVolumesList_MT : Invalid vVolumeList : " + vVolumeList + " specified.";
                throw new JPISException(-6001,message);
            }

            if (CImageServer.IsJNDI)
            {
                try{
                   JtsIsrvr = new JtsImgSrvr(ISEncoding);
                   // JNDI connection owned by this method.
                   JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, 
                     CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
                   JtsCloseConFlag = true;
                } catch(JtsException  JtsExcep){
                  JtsIsrvr = null;
                  JtsCode = JtsExcep.getErrorCode();
                  CPISGeneral.ErrorLog_MT(5, JtsCode, "GetVolumesList_MT/NGOConnectToServer",
                                          JtsExcep.errorMsg, false, null, JtsExcep);
                  message = "GetVolumesList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                  throw new JPISException(JtsCode,message);
                }
            }
            else if (JtsCon == null)
            {
                try{
                  JtsIsrvr = new JtsImgSrvr(ISEncoding);
                  // Socket connection owned by this method.
                  JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                  JtsCloseConFlag = true;
                } catch(JtsException JtsExcep){
                   JtsIsrvr = null;
                   JtsCode = JtsExcep.getErrorCode();
                   CPISGeneral.ErrorLog_MT(5, JtsCode,
                        "GetVolumesList_MT/NGOConnectToServer",
                        JtsExcep.errorMsg, false, null, JtsExcep);
                   message = "GetVolumesList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                   throw new JPISException(JtsCode,message);
                }
            }
            else
            {
                // The caller's connection is wrapped, not owned.
                JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
            }
                // Created once a connection exists; nothing before this point needs a status.
                JPDBInteger oSQLStat = new JPDBInteger();
            try
            {
                 JtsIsrvr.NGOISGetVolumesList(cabinetName,oNoOfVolumes, oSQLStat, vVolumeList);
                 // The failure is logged before the connection is closed, the reverse of the order
                 // in the attribute methods. In both orders the close happens before the throw.
                 if(oSQLStat.value != 0)
                 {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                         "GetVolumesList_MT", oSQLStat.errorMsg, false, null);
                    message = "GetVolumesList_MT/NGOISGetVolumesList : " + oSQLStat.errorMsg;
                    if(JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(oSQLStat.value,message); 
                 }

            }
            catch(JtsException Excep)
            {
                 // A transport failure is logged under GetVolumesList_MT, and the thrown message
                 // also names the server step.
                 JtsCode = Excep.getErrorCode();
                 CPISGeneral.ErrorLog_MT(5, JtsCode, 
                    "GetVolumesList_MT", Excep.errorMsg, false, null, Excep);
                 message = "GetVolumesList_MT/NGOISGetVolumesList : " + Excep.errorMsg;
                 if(JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                 }
                 throw new JPISException(JtsCode,message);
            }
            // The returned volume count and the list size must agree, as with 4 and 4.
            if(oNoOfVolumes.value != vVolumeList.size())
            {
                 CPISGeneral.ErrorLog_MT(5,-6002,
                          "GetVolumesList_MT","Invalid Vector returned by Transaction Server", false, null);
                 message = "GetVolumesList_MT : Invalid Vector returned by Transaction Server";
                 if(JtsCloseConFlag) {
                      JtsIsrvr.NGOCloseConnection();
                 }
                 throw new JPISException(-6002,message);
            }
            if(JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
            }
        }
        catch (Exception e) {
            
            // Outer handlers close an owned connection and rethrow with -1000.
            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000,
                                    JtsCode,
                                    "GetVolumesList_MT/Exception",
                                    e.getMessage(), false, null, e);
            message = "GetVolumesList_MT/Exception : " + e.getMessage();
            if(JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        }
        catch (Error er) {
            
            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000,
                                    JtsCode,
                                    "GetVolumesList_MT/Error",
                                    er.getMessage(), false, null, er);
            message = "GetVolumesList_MT/Error : " + er.getMessage();
            if(JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        }
    }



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
	   		
	   		// Per-call-connection form of GetVolumeReplicationStatus. It fills the volume's home
	   		// site, its document count there, the number of replica sites and one status entry per
	   		// replica site, then requires TotalSites to equal the list size.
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

				// JNDI takes priority over both a supplied connection and an address.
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
								// Socket connection opened because no caller connection was given;
								// marked for closing.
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
							// The caller's connection is wrapped and left open.
							JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
						}
					}

					try {
						// Fills all four outputs for volId.
						JtsIsrvr.NGOISGetVolumeReplicationStatus(cabinetName, volId, 
								       volumeHomeSite, docsOnHomeSite , TotalSites, SQLStat, vRepStatus );
			  				        
						if (SQLStat.value != 0) {

							//Log the message to the error log file.
							CPISGeneral.ErrorLog_MT(2, SQLStat.value, 
								"GetVolumeReplicationStatus_MT",
								SQLStat.errorMsg, false, null);

							//Throw the Error back to the user
	        	               	message = "GetVolumeReplicationStatus_MT/NGOISGetVolumeReplicationStatus : " + SQLStat.errorMsg;

							// An owned connection is closed before the status failure is thrown.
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

					// A mismatch such as TotalSites 3 with two entries fails with -6002. The log
					// entry uses the shared-connection method's name, while the thrown message
					// names the _MT method.
					if (JtsCloseConFlag == true) {
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(-6002, message);
				}

				// Normal completion closes an owned connection.
				if( JtsCloseConFlag == true ) {
					JtsIsrvr.NGOCloseConnection();
				}
			}

			// Catch Unknow Exception Generated due to some System Failure.
			catch( Exception e ) {
				// The outer handlers write the label without the _MT suffix in both the log and
				// the message.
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
			// Per-call-connection form of GetVolumeIdFromName, with the same 35-character limit on
			// the name. The id is returned in volId.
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
					// The name is rejected before any connection is made, so an overlong name
					// never reaches the server.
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
						// JNDI connection owned by this method.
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
							// Socket connection owned by this method.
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
						// The caller's connection is reused as is.
						JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
					}
				}

				try
				{
					// Resolves the name. No list is involved, so the status alone decides success.
					JtsIsrvr.NGOISGetVolumeId(cabinetName, volumeName, volId, oSQLStat);

					if(oSQLStat.value != 0)
					{
						//Log the message to the error log file.
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, 
							"GetVolumeIdFromName_MT", 
							oSQLStat.errorMsg, false, null);

						// Throw the Error back to the user
						message = "GetVolumeIdFromName_MT/NGOISGetVolumeId : " + oSQLStat.errorMsg;

						// The close comes after the message is built and before the throw.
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

				// Normal completion closes only an owned connection.
				if (JtsCloseConFlag == true){
					JtsIsrvr.NGOCloseConnection();
				}
			}
			// Catch Unknow Exception Generated due to some System Failure.
			catch(Exception e){
				// Failures that are not transport or status failures become code -1000 with the
				// original message kept in the text.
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
                // Per-call-connection form of GetDataReport. It checks its arguments, connects,
                // asks NGOISGetDataReport for the document total of volId at TargetSite, puts it
                // in docSum and closes any connection it opened.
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
				// Volume ids of 0 or less fail here. TargetSite is passed on without a range
				// check.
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
					// JNDI connection owned by this method.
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
						// Socket connection owned by this method.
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
					// The caller's connection is wrapped, not owned.
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}
			
			try{
				// The document total is written into docSum on success.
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

			// Normal completion closes only an owned connection.
			if (JtsCloseConFlag == true){
    				JtsIsrvr.NGOCloseConnection();
			}
		}catch(Exception e){
			// Anything unexpected becomes a JPISException with code -1000 after cleanup.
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



	// Get Periodic Data Report.
	// DocSum Gives Total Size of Data.
	public static void GetPeriodicDataReport_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short VolumeId,short SiteId,String StartDate,String EndDate,JPDBInteger DocSum)
		throws JPISException
	{
		// Per-call-connection form of GetPeriodicDataReport. StartDate and EndDate go to the
		// server as given, and DocSum receives the result.
		JPDBInteger oSQLStat                =   new JPDBInteger();
		JtsImgSrvr JtsIsrvr                 =   null;
		boolean		JtsCloseConFlag                 =   false;
		String message                      =   null;
        String ISEncoding	                =   CImageServer.ISEncoding;


		try
		{	
			if((JtsCon == null) && (JtsAddress == null))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPeriodicDataReport_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetPeriodicDataReport_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if((PortId < 0 ) || (PortId > 65535))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPeriodicDataReport_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "GetPeriodicDataReport_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
	        if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPeriodicDataReport_MT","Invalid cabinetName specified",false,null);
				message = "GetPeriodicDataReport_MT : Invalid cabinetName (null) specified.";
				throw new JPISException(-6001,message);
			}
			// Volume ids of 0 or less fail here. SiteId and the two dates are passed on without
			// checks.
			if((VolumeId <= 0))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPeriodicDataReport_MT","Invalid VolumeId specified",false,null);
				message = "GetPeriodicDataReport_MT : Invalid VolumeId :" + VolumeId + " specified.";
				throw new JPISException(-6001,message);
			}

			if(DocSum == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPeriodicDataReport_MT","Invalid Output Parameter For DocSum:NULL specified.",false,null);
				message = "GetPeriodicDataReport_MT: Invalid DocSum : " + DocSum + " specified.";
				throw new JPISException(-6001,message);
			}
			
			// Open the Connection to the Transaction Server.
			if(CImageServer.IsJNDI)			// If Connection is via JNDI 
			{
				try
				{
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPeriodicDataReport_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetPeriodicDataReport_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if( JtsCon == null )	
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);					
					// Socket connection owned by this method.
					JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPeriodicDataReport_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetPeriodicDataReport_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}else 
			{
				// The caller's connection is used and left open.
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}

			try
			{
				//Call the Transaction server.
				JtsIsrvr.NGOISGetPeriodicDataReport(cabinetName,VolumeId,SiteId,StartDate,EndDate,DocSum,oSQLStat);
				// A nonzero status is logged and the owned connection is closed before the throw.
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetPeriodicDataReport_MT",oSQLStat.errorMsg,false,null);
					message = "GetPeriodicDataReport_MT/NGOISGetPeriodicDataReport : "+ oSQLStat.errorMsg;
					// Close the Connection.
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value,message);
				}

			}catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPeriodicDataReport_MT",Excep.errorMsg,false,null,Excep);
				message = "GetPeriodicDataReport_MT/NGOISGetPeriodicDataReport : " + Excep.errorMsg;
				// Close the Connection.
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode,message);
			}
			// Close the Connection.
			if(JtsCloseConFlag)
			{
				// Normal completion closes only an owned connection.
				JtsIsrvr.NGOCloseConnection();
			}
		
		}catch(Exception e)
		{
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000; 
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPeriodicDataReport_MT/Exception",e.getMessage(),false,null,e);
			message = "GetPeriodicDataReport_MT/Exception : " + e.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPeriodicDataReport_MT/Error",er.getMessage(),false,null,er);
			message = "GetPeriodicDataReport_MT/Error : " + er.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}



	//Get the Size of the Document.
	public static void GetDocSize_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,JPISIsIndex IsIndex,JPDBInteger DocSize)
		throws JPISException
	{

		// Per-call-connection form of GetDocSize. IsIndex supplies the volume id and document
		// index, and DocSize receives the stored size.
		JPDBInteger oSQLStat                =   new JPDBInteger();
		JtsImgSrvr JtsIsrvr                 =   null;
		boolean		JtsCloseConFlag         =   false;
		String message                      =   null;
        String ISEncoding	                =   CImageServer.ISEncoding;

		try
		{	
			if((JtsCon == null) && (JtsAddress == null))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocSize_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetDocSize_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if((PortId < 0 ) || (PortId > 65535))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocSize_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "GetDocSize_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
	        if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocSize_MT","Invalid cabinetName specified",false,null);
				message = "GetDocSize_MT : Invalid Cabinet Name (null) Specified.";
				throw new JPISException(-6001,message);
			}
			// The whole index object must exist; its fields are read only in the server call
			// below.
			if(IsIndex == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocSize_MT","Invalid IsIndex specified",false,null);
				message = "GetDocSize_MT : Invalid IsIndex (null) Specified.";
				throw new JPISException(-6001,message);
			}
			if(DocSize == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocSize_MT","Invalid Output Parameter For DocSize:NULL specified.",false,null);
				message = "GetDocSize_MT: Invalid DocSize : " + DocSize + " specified.";
				throw new JPISException(-6001,message);
			}
			// Open the Connection to the Transaction Server.
			if(CImageServer.IsJNDI)			// If Connection is via JNDI 
			{
				try
				{
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetDocSize_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetDocSize_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if( JtsCon == null )	
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);		
					// Socket connection owned by this method.
					JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetDocSize_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetDocSize_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}else 
			{
				// The caller's connection is wrapped and not closed.
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}

			try
			{
				//Call the Transaction server.	
				JtsIsrvr.NGOISGetDocSize(cabinetName,IsIndex.m_sVolumeId,IsIndex.m_nDocIndex,DocSize,oSQLStat);
				// The status alone decides success, since there is no list.
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetDocSize_MT",oSQLStat.errorMsg,false,null);
					message = "GetDocSize_MT/NGOISGetDocSize : "+ oSQLStat.errorMsg;
					// Close the Connection.
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value,message);
				}

			}catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetDocSize_MT",Excep.errorMsg,false,null,Excep);
				message = "GetDocSize_MT/NGOISGetDocSize : " + Excep.errorMsg;
				// Close the Connection.
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode,message);
			}
			// Close the Connection.
			if(JtsCloseConFlag)
			{
				// Normal completion closes an owned connection.
				JtsIsrvr.NGOCloseConnection();
			}
		
		}catch(Exception e)
		{
			// Unexpected failures are wrapped with -1000 after an owned connection is closed.
			int JtsCode = -1000; 
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetDocSize_MT/Exception",e.getMessage(),false,null,e);
			message = "GetDocSize_MT/Exception : " + e.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetDocSize_MT/Error",er.getMessage(),false,null,er);
			message = "GetDocSize_MT/Error : " + er.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}



	// Get the List of Volume Blocks in a Volume of the specified Cabinet.
	public static void GetVolumeBlocksList_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short VolumeId,short SiteId,	JPDBInteger NoOfBlocks,Vector vVolBlocksList)
		throws JPISException
	{

		// Per-call-connection form of the six-argument GetVolumeBlocksList, with no sort order.
		// NoOfBlocks must match the filled list.
		JPDBInteger oSQLStat                =   new JPDBInteger();
		JtsImgSrvr JtsIsrvr                 =   null;
		boolean		JtsCloseConFlag                 =   false;
		String message                      =   null;
        String ISEncoding	                =   CImageServer.ISEncoding;

		try
		{	
			if((JtsCon == null) && (JtsAddress == null))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetVolumeBlocksList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if((PortId < 0 ) || (PortId > 65535))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "GetVolumeBlocksList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
	        if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid cabinetName specified",false,null);
				message = "GetVolumeBlocksList_MT : Invalid cabinetName (null) specified.";
				throw new JPISException(-6001,message);
			}
			// Volume ids must be positive; SiteId is passed on without a check.
			if((VolumeId <= 0))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid VolumeId specified",false,null);
				message = "GetVolumeBlocksList_MT : Invalid VolumeId :" + VolumeId + " specified.";
				throw new JPISException(-6001,message);
			}

			if(NoOfBlocks == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid Output Parameter For NoOfBlocks:NULL specified.",false,null);
				message = "GetVolumeBlocksList_MT : Invalid NoOfBlocks : " + NoOfBlocks + " specified.";
				throw new JPISException(-6001,message);
			}
			if(vVolBlocksList == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetVolumeBlocksList_MT","Invalid Output Parameter For vVolBlocksList:NULL specified.",false,null);
				message = "GetVolumeBlocksList_MT : Invalid vVolBlocksList : " + vVolBlocksList + " specified.";
				throw new JPISException(-6001,message);
			}
			// Open the Connection to the Transaction Server.
			if(CImageServer.IsJNDI)			// If Connection is via JNDI 
			{
				try
				{
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetVolumeBlocksList_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if( JtsCon == null )	
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);		
					// Socket connection owned by this method.
					JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetVolumeBlocksList_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}else 
			{
				// The caller's connection is reused as given.
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}

			try
			{
				//Call the Transaction server.
				JtsIsrvr.NGOISGetVolBlocksList(cabinetName,VolumeId,SiteId,NoOfBlocks,oSQLStat,vVolBlocksList);
				// A nonzero status is logged, the owned connection is closed, and the server's
				// code is thrown.
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetVolumeBlocksList_MT",oSQLStat.errorMsg,false,null);
					message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : "+ oSQLStat.errorMsg;
					// Close the Connection.
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value,message);
				}

			}catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetVolumeBlocksList_MT",Excep.errorMsg,false,null,Excep);
				message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
				// Close the Connection.
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode,message);
			}
			// The block count must match the size of the returned list.
			if(NoOfBlocks.value != vVolBlocksList.size())
			{
				// For example, NoOfBlocks 5 with four entries fails with -6002.
				CPISGeneral.ErrorLog_MT(5,-6002,"GetVolumeBlocksList_MT","Invalid Vector returned by Transaction Server",false,null);
				message = "GetVolumeBlocksList_MT : Invalid Vector returned by Transaction Server";
				// Close the Connection.
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(-6002,message);
			}
			// Close the Connection.
			if(JtsCloseConFlag)
			{
				// Normal completion closes only an owned connection.
				JtsIsrvr.NGOCloseConnection();
			}
		
		}catch(Exception e)
		{
			// Unexpected failures are wrapped with code -1000.
			int JtsCode = -1000; 
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetVolumeBlocksList_MT/Exception",e.getMessage(),false,null,e);
			message = "GetVolumeBlocksList_MT/Exception : " + e.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetVolumeBlocksList_MT/Error",er.getMessage(),false,null,er);
			message = "GetVolumeBlocksList_MT/Error : " + er.getMessage();
			//Close the Connection.
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}


	// ***********************************************************************
	// VolumeBlocksList
	// ***********************************************************************
	public static void GetVolumeBlocksList_MT( JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate,
	                              int StartIndex, int NoOfRecordsToFetch, JPDBInteger NoOfBlocks, JPDBInteger NoOfRecordsFetched, JPDBInteger TotalNoOfRecords,
								  Vector vVolBlocksList, int sortOrder) throws JPISException
	{
		// Adds StartDate, EndDate, StartIndex, NoOfRecordsToFetch and sortOrder to the block-list
		// request, and none of them is checked here. Besides NoOfBlocks, the server returns
		// NoOfRecordsFetched and TotalNoOfRecords.
		JPDBInteger     oSQLStat = new JPDBInteger( );

		JtsImgSrvr      JtsIsrvr		= null;
		boolean		    JtsCloseConFlag	= false;

		String			message = null;

		String ISEncoding = CImageServer.ISEncoding;

		try
		{

			// Check Input parameters
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT",
										 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
				message = "GetVolumeBlocksList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT",
										 "Invalid PortId specified for Transaction Server.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if(  cabinetName == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid cabinetName specified", false, null );
				message = "GetVolumeBlocksList_MT : Invalid cabinetName (null) specified.";
				throw new JPISException( -6001, message );
			}
			if(  VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid VolumeId specified", false, null );
				message = "GetVolumeBlocksList_MT : Invalid VolumeId :" + VolumeId + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( NoOfBlocks == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For NoOfBlocks:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid NoOfBlocks : " + NoOfBlocks + " specified.";
				throw new JPISException( -6001, message );
			}
			// Both extra count holders must be non-null, since the server writes them.
			if ( NoOfRecordsFetched == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For NoOfRecordsFetched:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid NoOfRecordsFetched : " + NoOfRecordsFetched + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( TotalNoOfRecords == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For TotalNoOfRecords:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid TotalNoOfRecords : " + TotalNoOfRecords + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( vVolBlocksList == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For vVolBlocksList:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid vVolBlocksList : " + vVolBlocksList + " specified.";
				throw new JPISException( -6001, message );
			}

			// Connect to Transaction Server
			if( CImageServer.IsJNDI )
			{
				try
				{
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(
						CImageServer.ISProviderURL,
						CImageServer.ISJndiContextFactory,
						CImageServer.ISLookupBean,
						CImageServer.ISUrlPackagePrefix,
						CImageServer.ISPartitionName  );
					JtsCloseConFlag = true;
				}
				catch( JtsException JtsExcep )
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else
			{
				if( JtsCon == null )
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						// Socket connection owned by this method.
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					}
					catch( JtsException JtsExcep )
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
						message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException( JtsCode, message );
					}
				}
				else
				{
					// The caller's connection is wrapped and not closed.
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}

			// Get details of all the blocks in this Volume
			try
			{
				// The thirteen-argument form of the block-list transaction; the status holder sits
				// between NoOfBlocks and NoOfRecordsFetched.
				JtsIsrvr.NGOISGetVolBlocksList(  cabinetName, VolumeId, SiteId, StartDate, EndDate, StartIndex,
												NoOfRecordsToFetch, NoOfBlocks, oSQLStat,
												NoOfRecordsFetched, TotalNoOfRecords, vVolBlocksList,
												sortOrder );
				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "GetVolumeBlocksList_MT", oSQLStat.errorMsg, false, null );
					message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : " + oSQLStat.errorMsg;
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ();
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch( JtsException Excep )
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT", Excep.errorMsg, false, null, Excep );
				message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ();
				throw new JPISException( JtsCode, message );
			}

			// Only NoOfBlocks is compared with the list; NoOfRecordsFetched and TotalNoOfRecords
			// are returned without a check.
			if ( NoOfBlocks.value != vVolBlocksList.size() )
			{
				CPISGeneral.ErrorLog_MT( 5, -6002, "GetVolumeBlocksList_MT", "Invalid Vector returned by Transaction Server", false, null );
				message = "GetVolumeBlocksList_MT : Invalid Vector returned by Transaction Server";
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ();
				throw new JPISException( -6002, message );
			}

			// Normal completion closes only an owned connection.
			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection ();
		}
		catch ( Exception e )
		{
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "GetVolumeBlocksList_MT/Exception", e.getMessage(), false, null, e);
			message = "GetVolumeBlocksList_MT/Exception : " + e.getMessage();
			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException( JtsCode, message);

		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "GetVolumeBlocksList_MT/Error", er.getMessage(), false, null, er);
			message = "GetVolumeBlocksList_MT/Error : " + er.getMessage();
			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException( JtsCode, message);

		}
	}




	// ***********************************************************************
	//   VolumeBlocksList
	//   Overload that also passes a source label to the server
	// ***********************************************************************
	public static void GetVolumeBlocksList_MT( JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate,
											   int StartIndex, int NoOfRecordsToFetch, JPDBInteger NoOfBlocks, JPDBInteger NoOfRecordsFetched, JPDBInteger TotalNoOfRecords,
											   Vector vVolBlocksList, int sortOrder, String SourceLabel ) throws JPISException
	{
		// Same as the preceding overload, except that SourceLabel is added to the end of the
		// server call. SourceLabel itself gets no check.
		JPDBInteger     oSQLStat = new JPDBInteger( );

		JtsImgSrvr      JtsIsrvr		= null;
		boolean		    JtsCloseConFlag	= false;

		String			message = null;

		String ISEncoding = CImageServer.ISEncoding;

		try
		{

			// Check Input parameters
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT",
										 "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
				message = "GetVolumeBlocksList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT",
										 "Invalid PortId specified for Transaction Server.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException( -6001, message );
			}
			if(  cabinetName == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid cabinetName specified", false, null );
				message = "GetVolumeBlocksList_MT : Invalid cabinetName (null) specified.";
				throw new JPISException( -6001, message );
			}
			if(  VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid VolumeId specified", false, null );
				message = "GetVolumeBlocksList_MT : Invalid VolumeId :" + VolumeId + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( NoOfBlocks == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For NoOfBlocks:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid NoOfBlocks : " + NoOfBlocks + " specified.";
				throw new JPISException( -6001, message );
			}
			// The fetched-record holder must exist, as in the overload without a label.
			if ( NoOfRecordsFetched == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For NoOfRecordsFetched:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid NoOfRecordsFetched : " + NoOfRecordsFetched + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( TotalNoOfRecords == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For TotalNoOfRecords:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid TotalNoOfRecords : " + TotalNoOfRecords + " specified.";
				throw new JPISException( -6001, message );
			}
			if ( vVolBlocksList == null )
			{
				CPISGeneral.ErrorLog_MT( 3, -6001, "GetVolumeBlocksList_MT", "Invalid Output Parameter For vVolBlocksList:NULL specified.", false, null );
				message = "GetVolumeBlocksList_MT : Invalid vVolBlocksList : " + vVolBlocksList + " specified.";
				throw new JPISException( -6001, message );
			}

			// Connect to Transaction Server
			if( CImageServer.IsJNDI )
			{
				try
				{
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(
						CImageServer.ISProviderURL,
						CImageServer.ISJndiContextFactory,
						CImageServer.ISLookupBean,
						CImageServer.ISUrlPackagePrefix,
						CImageServer.ISPartitionName  );
					JtsCloseConFlag = true;
				}
				catch( JtsException JtsExcep )
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
					message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else
			{
				if( JtsCon == null )
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						// Socket connection owned by this method.
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					}
					catch( JtsException JtsExcep )
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
						message = "GetVolumeBlocksList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
						throw new JPISException( JtsCode, message );
					}
				}
				else
				{
					// The caller's connection is wrapped and left open.
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}

			// Get details of all the blocks in this Volume
			try
			{
				// SourceLabel is the only argument this call adds compared with the previous
				// overload's call.
				JtsIsrvr.NGOISGetVolBlocksList(  cabinetName, VolumeId, SiteId, StartDate, EndDate, StartIndex,
												NoOfRecordsToFetch, NoOfBlocks, oSQLStat,
												NoOfRecordsFetched, TotalNoOfRecords, vVolBlocksList,
												sortOrder, SourceLabel );
				if ( oSQLStat.value != 0 )
				{
					CPISGeneral.ErrorLog_MT( 2, oSQLStat.value, "GetVolumeBlocksList_MT", oSQLStat.errorMsg, false, null );
					message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : " + oSQLStat.errorMsg;
					if ( JtsCloseConFlag )
						JtsIsrvr.NGOCloseConnection ();
					throw new JPISException( oSQLStat.value, message );
				}
			}
			catch( JtsException Excep )
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetVolumeBlocksList_MT", Excep.errorMsg, false, null, Excep );
				message = "GetVolumeBlocksList_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ();
				throw new JPISException( JtsCode, message );
			}

			// The same count check as the overload without a label.
			if ( NoOfBlocks.value != vVolBlocksList.size() )
			{
				CPISGeneral.ErrorLog_MT( 5, -6002, "GetVolumeBlocksList_MT", "Invalid Vector returned by Transaction Server", false, null );
				message = "GetVolumeBlocksList_MT : Invalid Vector returned by Transaction Server";
				if ( JtsCloseConFlag )
					JtsIsrvr.NGOCloseConnection ();
				throw new JPISException( -6002, message );
			}

			// Normal completion closes only an owned connection.
			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection ();
		}
		catch ( Exception e )
		{
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "GetVolumeBlocksList_MT/Exception", e.getMessage(), false, null, e);
			message = "GetVolumeBlocksList_MT/Exception : " + e.getMessage();
			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException( JtsCode, message);

		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "GetVolumeBlocksList_MT/Error", er.getMessage(), false, null, er);
			message = "GetVolumeBlocksList_MT/Error : " + er.getMessage();
			if( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException( JtsCode, message);

		}
	}

         
/**
 * Method Description 	: Checks the site on the Image Server and fetches its SMS volume labels
 * Input Parameters 	: JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short SiteId
 * Output Parameters	: JPDBShort NoOfVol, Vector VolList
 * Return Value 		: No Return Value. Throws Exception with error message and error code . 
 */
	static public void GetSMSLabels_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short SiteId, JPDBShort NoOfVol, Vector VolList) throws JPISException
	{
		// Per-call-connection form of GetSMSLabels. It asks NGOISCheckSite for the site's address,
		// port, SMS type and an access key, then gives the address, port, SMS type, cabinet name
		// and the open server object to CPISIOInterface.ISGetSMSLabels_MT, which fills NoOfVol and
		// VolList. It does not call ValidateSMS.
		JtsImgSrvr 	JtsIsrvr	= null;
		boolean		JtsCloseConFlag	= false; 
		String      message         = null;
		String		ISEncoding	= CImageServer.ISEncoding;

		try
		{
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetSMSLabels_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}

			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "GetSMSLabels_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";	
				throw new JPISException(-6001,message);
			}

			if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid cabinet Name specified",false,null);
				message = "GetSMSLabels_MT : Invalid cabinet Name (null) specified.";			
				throw new JPISException(-6001, message);
			}

			// Site ids of 0 or less fail before connecting.
			if(SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid SiteId specified",false,null);
				message = "GetSMSLabels_MT : Invalid SiteId :"+ SiteId + " specified.";			
				throw new JPISException(-6001, message);
			}

			if(NoOfVol == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid Output Parameter For NoOfVol:NULL specified.",false,null);
				message = "GetSMSLabels_MT : Invalid NoOfVol : "+ NoOfVol + " specified.";			
				throw new JPISException(-6001, message);
			}
	
			if(VolList == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetSMSLabels_MT","Invalid Output Parameter For VolList:NULL specified.",false,null);
				message = "GetSMSLabels_MT : Invalid VolList : " + VolList + " specified.";			
				throw new JPISException(-6001, message);
			}

			if (CImageServer.IsJNDI)
			{
				try
				{
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);

					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetSMSLabels_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetSMSLabels_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if (JtsCon == null)
			{
				try
				{
					JtsIsrvr = new  JtsImgSrvr(ISEncoding);
					// Socket connection owned by this method.
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetSMSLabels_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetSMSLabels_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				// The caller's connection is wrapped and left open.
				JtsIsrvr =new JtsImgSrvr(JtsCon, ISEncoding);
			}

			// Holders for the seven-argument site check. oAccesskey is filled but not passed on.
			JPDBString oSiteAddress = new JPDBString();
			JPDBShort  oPortId = new JPDBShort();
			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBShort oSMSType = new JPDBShort();
			JPDBString oAccesskey = new JPDBString();

			try
			{
				// Fetches where the site is and its SMS type; a nonzero status ends the method
				// before the SMS step.
				JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress, oPortId, oSQLStat, oSMSType,oAccesskey);  
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetSMSLabels_MT",oSQLStat.errorMsg,false,null);
					message = "GetSMSLabels_MT/NGOISCheckSite : "+ oSQLStat.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetSMSLabels_MT",Excep.errorMsg,false,null,Excep);
				message = "GetSMSLabels_MT/NGOISCheckSite : "+Excep.errorMsg;			
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}

			try
			{				
				// The server object is passed along, so this step runs while the connection is
				// still open. The connection is closed only after this call returns or fails.
				CPISIOInterface.ISGetSMSLabels_MT(SiteId, oSiteAddress.value, oPortId.value, NoOfVol, VolList, cabinetName, oSMSType.value, JtsIsrvr);
			}
			catch(JPISException ISExcep)
			{
				// The SMS step's exception is rethrown from this block after an owned connection
				// is closed.
				if(JtsCloseConFlag)	  
					JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			}

			// Normal completion closes only an owned connection.
			if(JtsCloseConFlag)
			    JtsIsrvr.NGOCloseConnection();

		}	//Try
		catch (Exception e)
		{	
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetSMSLabels_MT/Exception",e.getMessage(),false,null,e);
			message = "GetSMSLabels_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag)
			    JtsIsrvr.NGOCloseConnection();
		    throw new JPISException(JtsCode,message);
		} 
		catch (Error er)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetSMSLabels_MT/Error",er.getMessage(),false,null,er);
			message = "GetSMSLabels_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag)
			    JtsIsrvr.NGOCloseConnection();
		    throw new JPISException(JtsCode,message);
		} 
	}

	//	GetSMSLabels_MT

/**
 * Method Description 	: Deletes the Document from Image Server for the document Index specified in the list
 * Input Parameters 	: JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, int  NoOfDocs, Vector IsIndexList
 * Output Parameters	: No Output Parameters.
 * Return Value 		: No Return Value. Throws Exception with error message and error code . 
 * Global Variables Affected : None
 */
	static public void DeleteDocumentList_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, int  NoOfDocs, Vector IsIndexList)throws JPISException
  	{
		// Per-call-connection form of DeleteDocumentList. The list size must equal NoOfDocs before
		// any connection is made, and the delete reports failure only by throwing.
		JtsImgSrvr  	JtsIsrvr = null ;
		boolean			JtsCloseConFlag = false; 
                String			message = null;
		String			ISEncoding = CImageServer.ISEncoding;

		try{
			if( JtsCon == null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocumentList_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "DeleteDocumentList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}

			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocumentList_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "DeleteDocumentList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";				
				throw new JPISException(-6001,message);
			}

			// The list must exist before its size can be compared.
			if(IsIndexList == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocumentList_MT","Invalid list specified",false,null);
				message = "DeleteDocumentList_MT : Invalid list (null) specified.";			
				throw new JPISException(-6001, message);
			}

			// For example, NoOfDocs 3 with a three-entry list goes ahead, while 3 with 2 fails
			// here and nothing is deleted.
			if(NoOfDocs != IsIndexList.size())
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocumentList_MT","NoOfDocuments and list size do not match",false,null);
				message = "DeleteDocumentList_MT : NoOfDocuments and list size do not match.";			
				throw new JPISException(-6001, message);
			}

			if (CImageServer.IsJNDI)
			{
				try
				{
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);

					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDocumentList_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "DeleteDocumentList_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if (JtsCon == null)
			{
				try
				{
					JtsIsrvr = new  JtsImgSrvr(ISEncoding);
					// Socket connection owned by this method.
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDocumentList_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "DeleteDocumentList_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				// The caller's connection is reused and not closed.
				JtsIsrvr =new JtsImgSrvr(JtsCon, ISEncoding);
			}

			try
			{				
				// No status holder: the delete is treated as done when no JtsException is thrown.
				JtsIsrvr.NGOISDeleteDocumentList(cabinetName, IsIndexList);
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDocumentList_MT",Excep.errorMsg,false,null,Excep);
				message = "DeleteDocumentList_MT/NGOISDeleteDocumentList : "+Excep.errorMsg;			
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}
			// Normal completion closes only an owned connection.
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		}	//try
		catch (Exception e)
		{	
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteDocumentList_MT/Exception",e.getMessage(),false,null,e);
			message = "DeleteDocumentList_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		    throw new JPISException(JtsCode,message);
		} 
		catch (Error er)
		{	
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteDocumentList_MT/Error",er.getMessage(),false,null,er);
			message = "DeleteDocumentList_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		    throw new JPISException(JtsCode,message);
		} 
	}



	/**
	 * Builds a replication report from four raw lists returned by NGOISReplicationReport. For each
	 * volume and replica site it works out how many documents and bytes still wait to be
	 * replicated, and how many were replicated between StartDate and EndDate. The results go into
	 * two per-volume Vectors and two per-volume-per-site Vectors, which are only added to, and
	 * into four totals.
	 */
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
			// Every one of the eight output holders and Vectors is checked, because the
			// computation below writes all of them.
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
					// JNDI connection owned by this method.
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

						// Socket connection owned by this method.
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
					// The caller's connection is wrapped and left open.
					JtsIsrvr	 = new JtsImgSrvr(JtsCon,ISEncoding);
				}
			}
			
			new JPDBInteger();
			// Volumes with their home sites, as JPDBISVolume entries.
			Vector VolidHomesite = new Vector();
			// Replica sites configured for each volume, as JPDBISVolReplica entries that pair
			// m_nVolumeId with a site id in m_nId.
			Vector VolRepSite = new Vector();
			// Document count and total size per volume and site, as JPDBISReplicateDoc entries.
			// The home site's row is the reference the other sites are measured against.
			Vector DocPerVolSite = new Vector();
			// Document count and size per volume and site replicated within the date window, in
			// the same entry type.
			Vector DocsPerVolBtwDates = new Vector();
			try
			{
				
				// The server returns raw per-site figures only; every difference and total below
				// is computed here. This call has no status holder.
				JtsIsrvr.NGOISReplicationReport(cabinetName,StartDate,EndDate,VolidHomesite,VolRepSite,DocPerVolSite,DocsPerVolBtwDates);
				
				// Running totals over all volumes: pending documents, documents replicated in the
				// window, and the byte sizes of each.
				int TotalDocs = 0;
				int i,j;
				int TotalDocsRep = 0;
				long TotalDocsSize = 0;
				long TotalDocsRepSize = 0;
				
				JPDBISVolume obj = new JPDBISVolume();
				// One pass per volume. Every inner loop scans its whole list, so the work grows
				// with the number of volumes times the number of rows.
				for(i=0;i<VolidHomesite.size();i++)
				{
					short volid = 0;
					short homesite = 0;
					obj = (JPDBISVolume) VolidHomesite.elementAt(i);
					volid = obj.m_nVolumeId;
					homesite = obj.m_nHomeSite;
					// Set to 1 once any per-site row is produced for this volume, and decides
					// whether per-volume totals are added. It is not reset before the date-window
					// section.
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
					// First finds the home site's row for this volume. If there is none, the home
					// counts stay 0.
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
						// Each non-home site that already holds documents of this volume owes the
						// difference from the home site. For example, home with 100 documents and
						// 1,000 bytes and site 2 with 60 and 600 gives 40 documents and 400 bytes
						// pending for site 2.
						if( (object.m_nVolumeId == volid) && (object.m_nSiteId != homesite) )
						{
							insertflag = 1;
							docstoreplicate = docsonhomesite - object.m_nDocsReplicated;
							docssizetoreplicate = DocsSizeOnHomeSite - object.m_nSumDocSize;
							objectl.m_nVolumeId = volid;
							objectl.m_nSiteId = object.m_nSiteId;
							objectl.m_nDocsReplicated = docstoreplicate;
							objectl.m_nSumDocSize = docssizetoreplicate;
							// The pending row reuses JPDBISReplicateDoc; m_nDocsReplicated holds
							// the pending count, not a replicated one.
							DocsForRepPerVolPerSite.addElement(objectl);
							docstoreplicateforvol = docstoreplicateforvol + docstoreplicate;
							docssizetoreplicateforvol = docssizetoreplicateforvol + docssizetoreplicate;
						}
					}
					JPDBISVolReplica isVol = new JPDBISVolReplica();
					int flag = 0;
					// Next come replica sites configured for the volume that have no row at all in
					// the per-site figures.
					for(j=0;j<VolRepSite.size();j++)
					{
						isVol = (JPDBISVolReplica)VolRepSite.elementAt(j);
						if(isVol.m_nVolumeId == volid)
						{
							flag = 0;
							int m;
							// Looks for any row of this volume at this replica site. Finding one
							// means the site was already handled above.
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
							// A configured replica site with no documents yet owes everything on
							// the home site. Continuing the example, site 3 with no row gets 100
							// documents and 1,000 bytes, which makes the volume's pending total
							// 140 documents and 1,400 bytes.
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
					// The per-volume summary is a JPDBISReplicate whose m_nSiteId field holds the
					// volume id.
					if(insertflag == 1)
					{
						JPDBISReplicate objc = new JPDBISReplicate();
						objc.m_nSiteId = volid;
						objc.m_nDocsReplicated = docstoreplicateforvol;
						objc.m_nSumDocSize = docssizetoreplicateforvol;
						DocsForRepPerVol.addElement(objc);
					}
					// A volume with nothing pending adds 0 to both totals.
					TotalDocs = TotalDocs + docstoreplicateforvol;
					TotalDocsSize = TotalDocsSize + docssizetoreplicateforvol;
					
					// Date-window section: each non-home site's in-window figures for this volume
					// are copied as they are, for example 10 documents and 100 bytes for site 2.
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
					// Configured replica sites with no in-window row get an explicit row of 0
					// documents and 0 bytes, so such a site still appears in the window list, like
					// site 3 in the example.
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
					// Because insertflag carries over from the pending section, the window summary
					// is added whenever either section produced a row. In the example it holds 10
					// documents and 100 bytes.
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
				// The totals are written only after every volume is done, so an exception before
				// this point leaves the four holders untouched.
				DocsForRep.value = TotalDocs;
				DocsRepBwDat.value = TotalDocsRep;
				DocsForRepSize.value = TotalDocsSize;
				DocsRepBwDatSize.value = TotalDocsRepSize;
				
			}
			catch (JtsException Excep)
			{
				// Only a transport JtsException is expected from the report call. Other runtime
				// failures during the computation go to the outer handlers.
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
			// Outer handlers close an owned connection and rethrow with -1000.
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
		// Per-call-connection wrapper for NGOISGetLockedVolBlockList, which fills NoOfVolBlks and
		// Result. The call has no status holder, and the method does not compare the count with
		// the list size.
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
					// JNDI connection owned by this method.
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

						// Socket connection owned by this method.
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
					// The caller's connection is wrapped and left open.
					JtsIsrvr	 = new JtsImgSrvr(JtsCon,ISEncoding);
				}
			}
			
			try
			{
				// Failure shows only as a JtsException from this call.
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

			// Normal completion closes an owned connection.
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		} 
		catch ( Exception e)
		{
			// Unexpected failures are wrapped with -1000.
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




	/**
	 * Finds where a document is stored and builds its image file name. NGOISGetDocument returns
	 * the volume block path, offset, size and location details for the document that IsIndex
	 * names. CPISGeneral.BuildImageFileName then turns the volume id, block id, remote site id,
	 * old volume id, disk id and version into ImgFilename.
	 */
	public static void GetDocForRemoteAccess_MT(JtsConnection JtsCon,
			String JtsAddress,
			short PortId,
			String cabinetName,
			JPISIsIndex IsIndex,
			JPDBString VolBlockPath,
			JPDBString ImgFilename,
			JPDBInteger DocSize,
			JPDBInteger DocOffset)throws JPISException
			{
		JtsImgSrvr	JtsIsrvr = null;
		boolean		JtsCloseConFlag = false;
		String		message = null;
		String		ISEncoding = CImageServer.ISEncoding;

		try
		{
			// TRAP invalid parameter passing
			if(JtsCon == null && JtsAddress == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT: Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if(PortId < 0 || PortId > 65535 ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid PortId specified for Transaction Server."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid PortId : " + PortId + " specified for Transaction Server." ;
				throw new JPISException(-6001,message);
			}
			if(cabinetName == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid cabinet Name specified"
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid cabinet Name (null) specified.";
				throw new JPISException(-6001,message);
			}
			// The index object must exist, since its volume id and document index drive the
			// lookup.
			if(IsIndex == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Parameter For IsIndex:NULL specified."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid IsIndex : " + IsIndex + " specified.";
				throw new JPISException(-6001,message);
			}
			if(VolBlockPath == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For VolBlockPath:NULL specified."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid VolBlockPath : " + VolBlockPath + " specified.";
				throw new JPISException(-6001,message);
			}
			if(ImgFilename == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For ImgFilename:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid ImgFilename : " + ImgFilename + " specified.";
				throw new JPISException(-6001,message);
			}
			if(DocSize == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For DocSize:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid DocSize : " + DocSize + " specified.";
				throw new JPISException(-6001,message);
			}
			if(DocOffset == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For DocOffset:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid DocOffset : " + DocOffset + " specified.";
				throw new JPISException(-6001,message);
			}


			if (CImageServer.IsJNDI)
			{
				try {
					// JNDI connection owned by this method.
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
					CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"GetDocForRemoteAccess_MT/NGOConnectToServer",
							JtsExcep.errorMsg,
							false,
							null,
							JtsExcep
							);	

					message = "GetDocForRemoteAccess_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if(JtsCon == null){
				try{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);	
					// Socket connection owned by this method.
					JtsIsrvr.NGOConnectToServer( JtsAddress ,PortId ,0);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep){
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"GetDocForRemoteAccess_MT/NGOConnectToServer",
							JtsExcep.errorMsg
							,false
							,null
							,JtsExcep
					);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else{
				// The caller's connection is wrapped and left open.
				JtsIsrvr = new JtsImgSrvr( JtsCon,ISEncoding);
			}


			// Holders for the location details. Apart from the caller's VolBlockPath, DocOffset
			// and DocSize, they only feed the file-name build or are dropped.
			JPDBInteger  oDocOnRemoteSite  = new JPDBInteger();
			JPDBInteger  oVolBlockId   = new JPDBInteger();
			JPDBString   oSiteName         = new JPDBString();
			JPDBShort    oRemoteSiteId     = new JPDBShort();
			JPDBString   oRemoteSiteAdd    = new JPDBString();
			JPDBShort    oRemotePortId     = new JPDBShort();
			JPDBString   Version           = new JPDBString();
			JPDBShort    DocHeader         = new JPDBShort();
			JPDBShort    VolBlockHeader    = new JPDBShort();
			JPDBShort    DiskId            = new JPDBShort();
			JPDBShort    OldVolumeId       = new JPDBShort();
			JPDBInteger  oSQLStat      = new JPDBInteger();
			try{
				// ask the transaction server where the document is stored
				JtsIsrvr.NGOISGetDocument( cabinetName,IsIndex.m_sVolumeId, (short)1 ,IsIndex.m_nDocIndex ,""
						,oDocOnRemoteSite ,oVolBlockId ,VolBlockPath ,DocOffset ,DocSize ,oSiteName
						,oRemoteSiteId ,oRemoteSiteAdd ,oRemotePortId ,Version ,DocHeader ,VolBlockHeader
						,DiskId ,OldVolumeId ,oSQLStat);  

				if(oSQLStat.value != 0){
					CPISGeneral.ErrorLog_MT(
							2,
							oSQLStat.value,
							"GetDocForRemoteAccess_MT",
							oSQLStat.errorMsg
							,false
							,null
					);	
					// An owned connection is closed before the status failure is thrown.
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					message = "GetDocForRemoteAccess_MT: " + oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value,message);
				}
			}catch(JtsException Excep){
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(
						5,
						JtsCode,
						"GetDocForRemoteAccess_MT",
						Excep.errorMsg
						,false
						,null
						,Excep
				);	
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				message = "GetDocForRemoteAccess_MT : " + Excep.errorMsg;
				throw new JPISException(JtsCode,message);
			}

			// BuildImageFileName reports failure by returning false, which becomes -6001 with a
			// conversion message. The volume id comes from IsIndex; the other parts come from the
			// document lookup.
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId ,oVolBlockId.value ,oRemoteSiteId.value 
					,OldVolumeId.value ,DiskId.value ,Version.value ,ImgFilename)){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Conversion failed while building Image File name"
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT: Conversion failed while building Image File name";
				throw new JPISException(-6001,message);
			}
			// Normal completion closes only an owned connection.
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		}
		catch (Exception e)
		{
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
					-1000,
					JtsCode,
					"GetDocForRemoteAccess_MT/Exception",
					e.getMessage(),
					false,
					null,
					e
					);	
			message = "GetDocForRemoteAccess_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
					-1000,
					JtsCode,
					"GetDocForRemoteAccess_MT/Error",
					er.getMessage(),
					false,
					null,
					er
					);	
			message = "GetDocForRemoteAccess_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		return;
			}



	/**
	 * Extends the previous overload. After finding the document and building its file name, it
	 * closes an owned transaction-server connection. It then connects to the SMS at the remote
	 * site address and port that the lookup returned, asks for the complete information on the
	 * volume labelled by VolBlockPath, and puts the disk path in DiskVolBlockPath.
	 */
	public static void GetDocForRemoteAccess_MT(JtsConnection JtsCon,
			String JtsAddress,
			short PortId,
			String cabinetName,
			JPISIsIndex IsIndex,
			JPDBString VolBlockPath,
			JPDBString DiskVolBlockPath,
			JPDBString ImgFilename,
			JPDBInteger DocSize,
			JPDBInteger DocOffset)throws JPISException
			{
		JtsImgSrvr	JtsIsrvr = null;
		boolean		JtsCloseConFlag = false;
		String		message = null;
		String		ISEncoding = CImageServer.ISEncoding;


		try
		{
			// TRAP invalid parameter passing
			if(JtsCon == null && JtsAddress == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT: Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if(PortId < 0 || PortId > 65535 ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid PortId specified for Transaction Server."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid PortId : " + PortId + " specified for Transaction Server." ;
				throw new JPISException(-6001,message);
			}
			if(cabinetName == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid cabinet Name specified"
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid cabinet Name (null) specified.";
				throw new JPISException(-6001,message);
			}
			if(IsIndex == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Parameter For IsIndex:NULL specified."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid IsIndex : " + IsIndex + " specified.";
				throw new JPISException(-6001,message);
			}
			if(VolBlockPath == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For VolBlockPath:NULL specified."
						,false
						,null);
				message = "GetDocForRemoteAccess_MT: Invalid VolBlockPath : " + VolBlockPath + " specified.";
				throw new JPISException(-6001,message);
			}
			if(ImgFilename == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For ImgFilename:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid ImgFilename : " + ImgFilename + " specified.";
				throw new JPISException(-6001,message);
			}
			if(DocSize == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For DocSize:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid DocSize : " + DocSize + " specified.";
				throw new JPISException(-6001,message);
			}
			if(DocOffset == null ){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Invalid Output Parameter For DocOffset:NULL specified."
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT : Invalid DocOffset : " + DocOffset + " specified.";
				throw new JPISException(-6001,message);
			}


			if (CImageServer.IsJNDI)
			{
				try {
					// JNDI connection owned by this method.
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
					CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"GetDocForRemoteAccess_MT/NGOConnectToServer",
							JtsExcep.errorMsg,
							false,
							null,
							JtsExcep
							);	

					message = "GetDocForRemoteAccess_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else if(JtsCon == null){
				try{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);	
					// Socket connection owned by this method.
					JtsIsrvr.NGOConnectToServer( JtsAddress ,PortId ,0);
					JtsCloseConFlag = true;
				}catch(JtsException JtsExcep){
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(
							5,
							JtsCode,
							"GetDocForRemoteAccess_MT/NGOConnectToServer",
							JtsExcep.errorMsg
							,false
							,null
							,JtsExcep
					);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else{
				// The caller's connection is wrapped and left open.
				JtsIsrvr = new JtsImgSrvr( JtsCon,ISEncoding);
			}


			// Location details used by the file-name build and, for the remote address and port,
			// by the SMS step below.
			JPDBInteger  oDocOnRemoteSite  = new JPDBInteger();
			JPDBInteger  oVolBlockId   = new JPDBInteger();
			JPDBString   oSiteName         = new JPDBString();
			JPDBShort    oRemoteSiteId     = new JPDBShort();
			JPDBString   oRemoteSiteAdd    = new JPDBString();
			JPDBShort    oRemotePortId     = new JPDBShort();
			JPDBString   Version           = new JPDBString();
			JPDBShort    DocHeader         = new JPDBShort();
			JPDBShort    VolBlockHeader    = new JPDBShort();
			JPDBShort    DiskId            = new JPDBShort();
			JPDBShort    OldVolumeId       = new JPDBShort();
			JPDBInteger  oSQLStat      = new JPDBInteger();
			try{
				// ask the transaction server where the document is stored
				JtsIsrvr.NGOISGetDocument( cabinetName,IsIndex.m_sVolumeId, (short)1 ,IsIndex.m_nDocIndex ,""
						,oDocOnRemoteSite ,oVolBlockId ,VolBlockPath ,DocOffset ,DocSize ,oSiteName
						,oRemoteSiteId ,oRemoteSiteAdd ,oRemotePortId ,Version ,DocHeader ,VolBlockHeader
						,DiskId ,OldVolumeId ,oSQLStat);  
				if(oSQLStat.value != 0){
					CPISGeneral.ErrorLog_MT(
							2,
							oSQLStat.value,
							"GetDocForRemoteAccess_MT",
							oSQLStat.errorMsg
							,false
							,null
					);	
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					message = "GetDocForRemoteAccess_MT: " + oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value,message);
				}
			}catch(JtsException Excep){
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(
						5,
						JtsCode,
						"GetDocForRemoteAccess_MT",
						Excep.errorMsg
						,false
						,null
						,Excep
				);	
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				message = "GetDocForRemoteAccess_MT : " + Excep.errorMsg;
				throw new JPISException(JtsCode,message);
			}

			// Same file-name build as the first overload; a false result becomes -6001.
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId ,oVolBlockId.value ,oRemoteSiteId.value 
					,OldVolumeId.value ,DiskId.value ,Version.value ,ImgFilename)){
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"GetDocForRemoteAccess_MT",
						"Conversion failed while building Image File name"
						,false
						,null);	
				message = "GetDocForRemoteAccess_MT: Conversion failed while building Image File name";
				throw new JPISException(-6001,message);
			}
			// The transaction server is not needed once the file name is built, so an owned
			// connection is closed before the SMS step.
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			
			CSMSRqstr	hRemoteSMS;

			SMSVolumeInfo		volInfo;
			volInfo = new SMSVolumeInfo();
			
			// The volume block path from the document lookup is the SMS volume label.
			volInfo.label = VolBlockPath.value;
			
			// A new SMS requester for each call; it is connected and disconnected within this
			// method.
			hRemoteSMS = new CSMSRqstr();

			// connect to SMS of the remote site
			try
			{
				// Connects to the remote site's SMS using the address and port from
				// NGOISGetDocument.
				CPISIOInterface.ISConnectToRemoteSMS_MT(hRemoteSMS, oRemoteSiteAdd.value, oRemotePortId.value, false, null);
			}
			catch(JPISException ISExcep)
			{
				throw ISExcep;
			}
			
			// get the complete volume information
			int SMSStat = hRemoteSMS.GetCompleteVolumeInfo(volInfo,DiskVolBlockPath);
			// A nonzero SMS status becomes a JPISException that carries that status as its code.
			if(SMSStat != 0)
			{
				// The requester's error text is copied before the disconnect below, so it can
				// still be logged.
				String mess = new String(hRemoteSMS.m_errStr);
				// disconnect from remote SMS
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false,null);
				
				CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"GetDocForRemoteAccess_MT/GetCompleteVolumeInfo",
						mess
						,false
						,null
				);
				message = "Error in GetDocForRemoteAccess_MT/GetCompleteVolumeInfo.";
				throw new JPISException(SMSStat,message);
			}

			// disconnect from remote SMS
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		}
		catch (Exception e) {
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
					-1000,
					JtsCode,
					"GetDocForRemoteAccess_MT/Exception",
					e.getMessage(),
					false,
					null,
					e
					);	
			message = "GetDocForRemoteAccess_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
					-1000,
					JtsCode,
					"GetDocForRemoteAccess_MT/Error",
					er.getMessage(),
					false,
					null,
					er
					);	
			message = "GetDocForRemoteAccess_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		return;
			}


	/**
	 * To check if specified site is existing on IS and fetch its address and port
	 * @throws JPISException
	 */
	public static void GetSiteAttributes_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName,
			             short SiteId, JPDBString oSiteAddress, JPDBShort oPortId)
	throws JPISException
	{
		// Looks up a site's network address and port through NGOISCheckSite over a per-call
		// connection. The two output holders are written by the server and returned as written.
		JPDBInteger SQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean  JtsCloseConFlag = false;
		String  message = null;
		String ISEncoding = CImageServer.ISEncoding;

		try
		{
			if (JtsCon == null && JtsAddress == null)
			{
				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetSiteAttributes_MT", message, false,null);
				throw new JPISException(-6001, message);
			}

			// 0xffff is 65535, the same upper limit written in decimal elsewhere.
			if ((PortId < 0) || (PortId > 0xffff))
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"GetSiteAttributes_MT", "Invalid PortId specified for Transaction Server.", false,null);
				message ="Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"GetSiteAttributes_MT",  "Invalid cabinet name specified.", false,null);
				message = "Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001,message);
			}

			if (SiteId <= 0)
			{
				// Here the thrown message is built before logging, and the logged text differs
				// from it.
				message ="Invalid SiteId : " + SiteId + " specified.";
				CPISGeneral.ErrorLog_MT(3, -6001,
								 "GetSiteAttributes_MT","Invalid SiteId specified :" + SiteId,
								 false,null);
				throw new JPISException(-6001,message);
			}

			if( CImageServer.IsJNDI)
			{
				try
				{
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetSiteAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg, false,null,JtsExcep);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
	            }
			}
			else
			{
				if (JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						// Socket connection owned by this method.
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetSiteAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg, false,null,JtsExcep);
						message = JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
	            }
				else
				{
					// The caller's connection is wrapped and left open.
					JtsIsrvr   = new JtsImgSrvr(JtsCon, ISEncoding);
	            }
			}
			try
			{
				// The five-argument site check fills the address and port.
				JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress,oPortId,SQLStat);
				if (SQLStat.value != 0)
				{
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					CPISGeneral.ErrorLog_MT(2, SQLStat.value,
									 "GetSiteAttributes_MT/NGOISCheckSite",
									 SQLStat.errorMsg, false, null);
					message = SQLStat.errorMsg;
					throw new JPISException(SQLStat.value, message);
				}
			}
			catch(JtsException Excep)
			{
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				int JtsCode = Excep.getErrorCode();
				message = Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, JtsCode,
									 "GetSiteAttributes_MT/NGOISCheckSite",
									 message, false, null,Excep);
				throw new JPISException(JtsCode,message);
			}

			// Normal completion closes an owned connection.
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			return;
		}
		catch (Exception e)
		{
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetSiteAttributes_MT/Exception", e.getMessage(),
									false, null, e);
			message = "GetSiteAttributes_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
	    }
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetSiteAttributes_MT/Error", er.getMessage(),
										false, null, er);
			message ="GetSiteAttributes_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
	}




	/**
	 * Overload that also returns the site's SMS type and an access key, from the seven-argument
	 * NGOISCheckSite.
	 */
	public static void GetSiteAttributes_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName,
			short SiteId, JPDBString oSiteAddress, JPDBShort oPortId,JPDBShort oSMSType,JPDBString oAccessKey)
			throws JPISException 
			{
				JPDBInteger SQLStat = new JPDBInteger();
				JtsImgSrvr JtsIsrvr = null;
				boolean JtsCloseConFlag = false;
				String message = null;
				String ISEncoding = CImageServer.ISEncoding;
		
				try 
				{
					if (JtsCon == null && JtsAddress == null)
					{
						message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", message, false, null);
						throw new JPISException(-6001, message);
					}

					if ((PortId < 0) || (PortId > 0xffff)) 
					{
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", "Invalid PortId specified for Transaction Server.", false, null);
						message = "Invalid PortId : " + PortId
							+ " specified for Transaction Server.";
						throw new JPISException(-6001, message);
					}
					if (cabinetName == null)
					{
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", "Invalid cabinet name specified.", false, null);
						message = "Invalid Cabinet Name : " + cabinetName
							+ " specified.";
						throw new JPISException(-6001, message);
					}

					if (SiteId <= 0) 
					{
						message = "Invalid SiteId : " + SiteId + " specified.";
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT",
							"Invalid SiteId specified :" + SiteId, false, null);
						throw new JPISException(-6001, message);
					}

					if( CImageServer.IsJNDI)
					{
						try 
						{
							// JNDI connection owned by this method.
							JtsIsrvr = new JtsImgSrvr(ISEncoding);
							JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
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
							CPISGeneral.ErrorLog_MT(5, JtsCode,
								"GetSiteAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
							message = JtsExcep.errorMsg;
							throw new JPISException(JtsCode,message);
						}
					 } 
					 else 
					 {
						if (JtsCon == null) 
						{
							try {
								JtsIsrvr = new JtsImgSrvr(ISEncoding);
								// Socket connection owned by this method.
								JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
								JtsCloseConFlag = true;
							} 
							catch (JtsException JtsExcep) 
							{
								JtsIsrvr = null;
								int JtsCode = JtsExcep.getErrorCode();
								CPISGeneral.ErrorLog_MT(5, JtsCode,
									"GetSiteAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
								message = JtsExcep.errorMsg;
								throw new JPISException(JtsCode, message);
							}
						} 
						else 
						{
							// The caller's connection is wrapped and left open.
							JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
						}
					}
					try 
					{
						 // Fills the address, port, SMS type and access key.
						 JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress,
							oPortId, SQLStat,oSMSType,oAccessKey);
						if (SQLStat.value != 0) 
						{
							if (JtsCloseConFlag)
								JtsIsrvr.NGOCloseConnection();
							CPISGeneral.ErrorLog_MT(2,
								SQLStat.value,
								"GetSiteAttributes_MT/NGOISCheckSite",
								SQLStat.errorMsg, false, null);
							message = SQLStat.errorMsg;
							throw new JPISException(SQLStat.value, message);
						}
					} 
					catch (JtsException Excep)
			     	{
						if (JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						int JtsCode = Excep.getErrorCode();
						message = Excep.errorMsg;
						CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetSiteAttributes_MT/NGOISCheckSite",
							message, false, null, Excep);
						throw new JPISException(JtsCode, message);
	                }

					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					return;

				} catch (Exception e) {
						// Unexpected failures are wrapped with -1000.
						int JtsCode = -1000;
					CPISGeneral.ErrorLog_MT(-1000, JtsCode,
						"GetSiteAttributes_MT/Exception", e.getMessage(), false, null, e);
					message = "GetSiteAttributes_MT/Exception : " + e.getMessage();
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode, message);
				} catch (Error er) {
					int JtsCode = -1000;
					CPISGeneral.ErrorLog_MT(-1000, JtsCode,
						"GetSiteAttributes_MT/Error", er.getMessage(), false, null,
						er);
					message = "GetSiteAttributes_MT/Error : " + er.getMessage();
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode, message);
				}
					
			}



	/**
	 * Overload that returns the SMS type plus a user name and a name space, from the
	 * eight-argument NGOISCheckSite.
	 */
	public static void GetSiteAttributes_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName,
			short SiteId, JPDBString oSiteAddress, JPDBShort oPortId,JPDBShort oSMSType,JPDBString oUserName,JPDBString oNameSpace)
			throws JPISException 
			{
				JPDBInteger SQLStat = new JPDBInteger();
				JtsImgSrvr JtsIsrvr = null;
				boolean JtsCloseConFlag = false;
				String message = null;
				String ISEncoding = CImageServer.ISEncoding;
		
				try 
				{
					if (JtsCon == null && JtsAddress == null)
					{
						message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", message, false, null);
						throw new JPISException(-6001, message);
					}
					if ((PortId < 0) || (PortId > 0xffff)) 
					{
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", "Invalid PortId specified for Transaction Server.", false, null);
						message = "Invalid PortId : " + PortId
							+ " specified for Transaction Server.";
						throw new JPISException(-6001, message);
					}
					if (cabinetName == null)
					{
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT", "Invalid cabinet name specified.", false, null);
						message = "Invalid Cabinet Name : " + cabinetName
							+ " specified.";
						throw new JPISException(-6001,message);
					}
					if (SiteId <= 0)
					{
						message = "Invalid SiteId : " + SiteId + " specified.";
						CPISGeneral.ErrorLog_MT(3, -6001,
							"GetSiteAttributes_MT",
							"Invalid SiteId specified :" + SiteId, false, null);
						throw new JPISException(-6001,message);
					}

					if( CImageServer.IsJNDI)
					{
						try 
						{
							// JNDI connection owned by this method.
							JtsIsrvr = new JtsImgSrvr(ISEncoding);
							JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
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
							CPISGeneral.ErrorLog_MT(5, JtsCode,
								"GetSiteAttributes_MT/NGOConnectToServer", JtsExcep.errorMsg,
								false, null, JtsExcep);
							message = JtsExcep.errorMsg;
							throw new JPISException(JtsCode,message);
					    }
					} 
					else 
					{
						if (JtsCon == null) 
						{
							try 
							{
								JtsIsrvr = new JtsImgSrvr(ISEncoding);
								// Socket connection owned by this method.
								JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
								JtsCloseConFlag = true;
							} 
							catch (JtsException JtsExcep) 
							{
								JtsIsrvr = null;
								int JtsCode = JtsExcep.getErrorCode();
								CPISGeneral.ErrorLog_MT(5, JtsCode,
									"GetSiteAttributes_MT/NGOConnectToServer",
									JtsExcep.errorMsg, false, null, JtsExcep);
								message = JtsExcep.errorMsg;
								throw new JPISException(JtsCode, message);
							}
						} 
						else 
						{
							// The caller's connection is wrapped and left open.
							JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
						}
					}
					try 
					{
		                   // Fills the address, port, SMS type, user name and name space.
		                   JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress, oPortId,SQLStat,oSMSType,oUserName,oNameSpace);
						if (SQLStat.value != 0)
						{
							if (JtsCloseConFlag)
								JtsIsrvr.NGOCloseConnection();
							CPISGeneral.ErrorLog_MT(2, SQLStat.value,
								"GetSiteAttributes_MT/NGOISCheckSite",
								SQLStat.errorMsg, false, null);
							message = SQLStat.errorMsg;
							throw new JPISException(SQLStat.value, message);
						}
					}
					catch (JtsException Excep)
					{
						if (JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						int JtsCode = Excep.getErrorCode();
						message = Excep.errorMsg;
						CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetSiteAttributes_MT/NGOISCheckSite", message,
							false, null, Excep);
						throw new JPISException(JtsCode, message);
	                 }

					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					return;
				} 
				catch (Exception e) 
				{
					// Unexpected failures are wrapped with -1000.
					int JtsCode = -1000;
					CPISGeneral.ErrorLog_MT(-1000, JtsCode,
						"GetSiteAttributes_MT/Exception", e.getMessage(), false, null, e);
					message = "GetSiteAttributes_MT/Exception : " + e.getMessage();
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode, message);
				} catch (Error er) {
					int JtsCode = -1000;
					CPISGeneral.ErrorLog_MT(-1000, JtsCode,
						"GetSiteAttributes_MT/Error", er.getMessage(), false, null,
						er);
					message = "GetSiteAttributes_MT/Error : " + er.getMessage();
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode, message);
				}
					
			}


	/**
	 * To get Image Server's version
	 * @throws JPISException
	 */
	public static void GetImageServerVersion_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName,
			JPDBInteger buildversion) throws JPISException {
		// Reads the image server's build version into buildversion through NGOISGetVersion over a
		// per-call connection.
		JPDBInteger SQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String  message = null;
		String ISEncoding = CImageServer.ISEncoding;
		try {
			if (JtsCon == null && JtsAddress == null) {
				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				CPISGeneral.ErrorLog_MT(3, -6001,
						"GetImageServerVersion_MT", message, false,null);
				throw new JPISException(-6001, message);
			}

			if ((PortId < 0) || (PortId > 0xffff)) {
				CPISGeneral.ErrorLog_MT(3, -6001,
										"GetImageServerVersion_MT", "Invalid PortId specified for Transaction Server.", false,null);
				message ="Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001,
										"GetImageServerVersion_MT",  "Invalid cabinet name specified.", false,null);
				message = "Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001,message);
			}

			if( CImageServer.IsJNDI) {
				try {
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetImageServerVersion_MT/NGOConnectToServer", JtsExcep.errorMsg, false,null,JtsExcep);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
	            }
			}
			else {
				if (JtsCon == null) {
					try {
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						// Socket connection owned by this method.
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep) {
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5, JtsCode,
							"GetImageServerVersion_MT/NGOConnectToServer", JtsExcep.errorMsg, false,null,JtsExcep);
						message = JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
	            }
				else {
					// The caller's connection is wrapped and left open.
					JtsIsrvr   = new JtsImgSrvr(JtsCon, ISEncoding);
	            }
			}
			try {
				// The version is a number in a JPDBInteger. With no list involved, only the status
				// is checked.
				JtsIsrvr.NGOISGetVersion(cabinetName,buildversion,SQLStat);
				if (SQLStat.value != 0) {
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					CPISGeneral.ErrorLog_MT(2, SQLStat.value,
									 "GetImageServerVersion_MT/NGOISGetVersion",
									 SQLStat.errorMsg, false, null);
					message = SQLStat.errorMsg;
					throw new JPISException(SQLStat.value, message);
				}
			}
			catch(JtsException Excep) {
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				int JtsCode = Excep.getErrorCode();
				message = Excep.errorMsg;
				CPISGeneral.ErrorLog_MT(5, JtsCode,
									 "GetImageServerVersion_MT/NGOISGetVersion",
									 message, false, null,Excep);
				throw new JPISException(JtsCode,message);
			}

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			return;
		}
		catch (Exception e)	{
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetImageServerVersion_MT/Exception", e.getMessage(),
									false, null, e);
			message = "GetImageServerVersion_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
	    }
		catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetImageServerVersion_MT/Error", er.getMessage(),
										false, null, er);
			message ="GetImageServerVersion_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
	}



	/***********************************************************************************************************
	 ** Function Name			:GetVolumeBlocksListForCompaction_MT
	 ** Function Description	:This function returns a list of Volume Blocks which can be compacted. 
	 **							 
	 ** Input Parameters		:JtsConnection object(JtsCon),JtsAddress(if JtsCon is null),
	 **							 JtsPort,cabinet name,volumeid,site id,startDate,EndDate,StartIndex,
	 **							 NoOfrecordstofetch
	 ** Output Parameters		:NoOfBlocks,NoOfRecordsReturned,TotalNoOfRecords .vVolBlocksList
	 ** Return Value            :void
	 ***********************************************************************************************************/

	public static void GetVolumeBlocksListForCompaction_MT(JtsConnection JtsCon,
			String JtsAddress, short JtsPort, String cabinetName, 
			short VolId, short SiteId, String StartDate, String EndDate,int StartIndex,
			int NoOfRecStotFetchi, JPDBInteger NoOfBlocks, JPDBInteger NoOfRecFetchi,
			JPDBInteger TotalNoOfRecFetchi, Vector vVolBlocksList) throws JPISException{
		
		// Lists the volume blocks the server returns for compaction. StartDate, EndDate,
		// StartIndex and NoOfRecStotFetchi go in; NoOfBlocks, NoOfRecFetchi and TotalNoOfRecFetchi
		// come back with the list.
		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
		// Getting Encoding from Image Server
		String ISEncoding = CImageServer.ISEncoding;
		
		try {
			// ---------------------------------------------------------------
			// 2. Check for Validity of Input Parameters
			// ---------------------------------------------------------------
			// validate connection parameters
			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if (JtsPort < 0 || JtsPort > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid PortId specified for Transaction Server.",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid PortId : " + JtsPort + " specified for Transaction Server.");
				throw new JPISException(-6001,message);
			}			
			// validate cabinet volume
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid cabinetName specified",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + "Invalid cabinetName (null) specified.";
				throw new JPISException(-6001,message);
			}

			// Volume ids of 0 or less fail; SiteId, the dates and the range get no check.
			if (VolId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid VolumeId specified",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid VolumeId :" + VolId+ " specified.");
				throw new JPISException(-6001,message);
			}


			if (NoOfBlocks == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For NoOfBlocks:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid NoOfBlocks : " + NoOfBlocks+ " specified.");
				throw new JPISException(-6001,message);
			}
			
			if (NoOfRecFetchi == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT",
						"Invalid Output Parameter For NoOfRecordsFetched:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid NoOfBlocks : " + NoOfRecFetchi+ " specified.");
				throw new JPISException(-6001,message);
			}
			
			if (TotalNoOfRecFetchi == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For TotalNoOfRecords:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + ("Invalid TotalNoOfRecords : " + TotalNoOfRecFetchi + " specified.");
				throw new JPISException(-6001,message);
			}
			
			
			if (vVolBlocksList == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For vVolBlocksList:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + ("Invalid vVolBlocksList : " + vVolBlocksList + " specified.");
				throw new JPISException(-6001,message);
			}
			
			// ---------------------------------------------------------------
			// 3. If Connection is null then Connect Server
			// ---------------------------------------------------------------

			// if JNDI is set, then ignore socket connection passed
			if (CImageServer.IsJNDI) {
				try {
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,
							JtsCode, "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer", JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else if (JtsCon == null) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					// Socket connection to JtsAddress and JtsPort, owned by this method.
					JtsIsrvr.NGOConnectToServer(JtsAddress, JtsPort, 0);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,
							JtsCode, "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer", JtsExcep.errorMsg,false,null,JtsExcep);

					message = "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else {
				// create ImgSrvr object from connection
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}
			
			// ---------------------------------------------------------------
			// 4. Fetch Volume Block List and Validate
			// ---------------------------------------------------------------
			
			try {
				// The twelve-argument compaction listing.
				JtsIsrvr.NGOISGetVolBlockListForCompaction(cabinetName,VolId,SiteId,StartDate,EndDate,StartIndex, 
						NoOfRecStotFetchi,NoOfBlocks,oSQLStat,NoOfRecFetchi,TotalNoOfRecFetchi,vVolBlocksList);
				if (oSQLStat.value != 0) {
					// log error
					CPISGeneral.ErrorLog_MT(2,
							oSQLStat.value, "GetVolumeBlocksListForCompaction_MT", oSQLStat.errorMsg,false,null);
					message = "GetVolumeBlocksListForCompaction_MT/NGOISGetVolBlocksList : " + oSQLStat.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			} catch (JtsException Excep) {
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,
						JtsCode, "GetVolumeBlocksListForCompaction_MT", Excep.errorMsg,false,null,Excep);
				message = "GetVolumeBlocksListForCompaction_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode, message);
			}

			// validate number of entries and vector size;
			if (NoOfBlocks.value != vVolBlocksList.size()) {
				// NoOfBlocks must equal the list size; the other two counts are returned as the
				// server set them.
				CPISGeneral.ErrorLog_MT(5,
						-6002, "GetVolumeBlocksListForCompaction_MT",
						"Invalid Vector returned by Transaction Server",false,null);
				
				message = "GetVolumeBlocksListForCompaction_MT : " +"Invalid Vector returned by Transaction Server";
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(-6002,
						message);
			}
			// ---------------------------------------------------------------
			// 5. Close Connection if Opened , Clean Up & Exit
			// ---------------------------------------------------------------
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		
			// ---------------------------------------------------------------
			// 6. Exception Handling and send the exception to caller.
			// ---------------------------------------------------------------
		} catch (Exception e) {
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetVolumeBlocksListForCompaction_MT/Exception", e.getMessage(),false,null,e);
			message = "GetVolumeBlocksListForCompaction_MT/Exception : " + e.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,
					message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetVolumeBlocksListForCompaction_MT/Error", er.getMessage(),false,null,er);
			message = "GetVolumeBlocksListForCompaction_MT/Error : " + er.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
	}


	/***********************************************************************************************************
	 ** Function Name			:GetVolumeBlocksListForCompaction_MT
	 ** Function Description	:This function returns a list of Volume Blocks which can be compacted. 
	 **							 
	 ** Input Parameters		:JtsConnection object(JtsCon),JtsAddress(if JtsCon is null),
	 **							 JtsPort,cabinet name,volumeid,site id,startDate,EndDate,StartIndex,
	 **							 NoOfrecordstofetch,SortOrder,OrderType
	 ** Output Parameters		:NoOfBlocks,NoOfRecordsReturned,TotalNoOfRecords .vVolBlocksList
	 ** Return Value            :void
	 ***********************************************************************************************************/

	public static void GetVolumeBlocksListForCompaction_MT(JtsConnection JtsCon,
			String JtsAddress, short JtsPort, String cabinetName, 
			short VolId, short SiteId, String StartDate, String EndDate,int StartIndex,
			int NoOfRecStotFetchi, int SortOrder, char OrderType, JPDBInteger NoOfBlocks,
			JPDBInteger NoOfRecFetchi, JPDBInteger TotalNoOfRecFetchi, Vector vVolBlocksList) throws JPISException{
		
		// Same as the previous compaction overload, with SortOrder and OrderType added to the
		// request after the record count. Neither is checked here.
		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
		// Getting Encoding from Image Server
		String ISEncoding = CImageServer.ISEncoding;
		
		try {
			// ---------------------------------------------------------------
			// 2. Check for Validity of Input Parameters
			// ---------------------------------------------------------------
			// validate connection parameters
			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT",
						"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if (JtsPort < 0 || JtsPort > 65535) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid PortId specified for Transaction Server.",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid PortId : " + JtsPort + " specified for Transaction Server.");
				throw new JPISException(-6001,message);
			}			
			// validate cabinet volume
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid cabinetName specified",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + "Invalid cabinetName (null) specified.";
				throw new JPISException(-6001,message);
			}

			if (VolId <= 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", "Invalid VolumeId specified",
						false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid VolumeId :" + VolId+ " specified.");
				throw new JPISException(-6001,message);
			}


			if (NoOfBlocks == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For NoOfBlocks:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid NoOfBlocks : " + NoOfBlocks+ " specified.");
				throw new JPISException(-6001,message);
			}
			
			if (NoOfRecFetchi == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT",
						"Invalid Output Parameter For NoOfRecordsFetched:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " +("Invalid NoOfBlocks : " + NoOfRecFetchi+ " specified.");
				throw new JPISException(-6001,message);
			}
			
			if (TotalNoOfRecFetchi == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For TotalNoOfRecords:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + ("Invalid TotalNoOfRecords : " + TotalNoOfRecFetchi + " specified.");
				throw new JPISException(-6001,message);
			}
			
			
			if (vVolBlocksList == null) {
				CPISGeneral.ErrorLog_MT(3, -6001, 
						"GetVolumeBlocksListForCompaction_MT", 
						"Invalid Output Parameter For vVolBlocksList:NULL specified.",false,null);
				message = "GetVolumeBlocksListForCompaction_MT : " + ("Invalid vVolBlocksList : " + vVolBlocksList + " specified.");
				throw new JPISException(-6001,message);
			}
			
			// ---------------------------------------------------------------
			// 3. If Connection is null then Connect Server
			// ---------------------------------------------------------------

			// if JNDI is set, then ignore socket connection passed
			if (CImageServer.IsJNDI) {
				try {
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,
							JtsCode, "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer", JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else if (JtsCon == null) {
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					// Socket connection owned by this method.
					JtsIsrvr.NGOConnectToServer(JtsAddress, JtsPort, 0);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,
							JtsCode, "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer", JtsExcep.errorMsg,false,null,JtsExcep);

					message = "GetVolumeBlocksListForCompaction_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			} else {
				// create ImgSrvr object from connection
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}
			
			// ---------------------------------------------------------------
			// 4. Fetch Volume Block List and Validate
			// ---------------------------------------------------------------
			
			try {
				// The sort arguments come right after NoOfRecStotFetchi in the server call.
				JtsIsrvr.NGOISGetVolBlockListForCompaction(cabinetName,VolId,SiteId,StartDate,EndDate,StartIndex, 
						NoOfRecStotFetchi,SortOrder,OrderType,NoOfBlocks,oSQLStat,NoOfRecFetchi,TotalNoOfRecFetchi,vVolBlocksList);
				if (oSQLStat.value != 0) {
					// log error
					CPISGeneral.ErrorLog_MT(2,
							oSQLStat.value, "GetVolumeBlocksListForCompaction_MT", oSQLStat.errorMsg,false,null);
					message = "GetVolumeBlocksListForCompaction_MT/NGOISGetVolBlocksList : " + oSQLStat.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value, message);
				}
			} catch (JtsException Excep) {
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,
						JtsCode, "GetVolumeBlocksListForCompaction_MT", Excep.errorMsg,false,null,Excep);
				message = "GetVolumeBlocksListForCompaction_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode, message);
			}

			// validate number of entries and vector size;
			if (NoOfBlocks.value != vVolBlocksList.size()) {
				// For example, NoOfBlocks 20 with twenty entries passes; any difference fails with
				// -6002.
				CPISGeneral.ErrorLog_MT(5,
						-6002, "GetVolumeBlocksListForCompaction_MT",
						"Invalid Vector returned by Transaction Server",false,null);
				
				message = "GetVolumeBlocksListForCompaction_MT : " +"Invalid Vector returned by Transaction Server";
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(-6002,
						message);
			}
			// ---------------------------------------------------------------
			// 5. Close Connection if Opened , Clean Up & Exit
			// ---------------------------------------------------------------
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		
			// ---------------------------------------------------------------
			// 6. Exception Handling and send the exception to caller.
			// ---------------------------------------------------------------
		} catch (Exception e) {
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetVolumeBlocksListForCompaction_MT/Exception", e.getMessage(),false,null,e);
			message = "GetVolumeBlocksListForCompaction_MT/Exception : " + e.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,
					message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"GetVolumeBlocksListForCompaction_MT/Error", er.getMessage(),false,null,er);
			message = "GetVolumeBlocksListForCompaction_MT/Error : " + er.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
	}



    ////////////////////////////////////////////////////////////////////////
    //Function Header: public static void GetVolumesInfoForSite_MT(JtsConnection JtsCon, string JtsAddress, short PortId, string cabinetName, short SiteId, JPDBInteger TotalNoOfRecords, Vector vVolumeList) throws JPISException
    //Input Parameters:
    //						a. JtsConnection JtsCon 			: Jts connection handle
    //						b. string JtsAddress				: Transaction Server Address
    //						c. short PortId						: Portid used by Transaction Server for connection
    //						d. string cabinetName				: Cabinet Name
    //						e. short SiteId						: SiteId
    //						f. JPDBInteger TotalNoOfRecords 	: Output parameter for Total no records returned	
    //						g. Vector vVolumeList 				: Output vector filled with the volumes of the site
    //
    //------------------------------------------------------------------------------
    //Function Logic/Purpose:This method is used to get the Volumes for a Site.
    //								
    ////////////////////////////////////////////////////////////////////////
    static public void GetVolumesInfoForSite_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short SiteId, JPDBInteger TotalNoOfRecords, Vector vVolumeList) throws JPISException {
        // Fetches the volumes on SiteId into vVolumeList, with TotalNoOfRecords as their count,
        // over a per-call connection. SiteId is passed on without a range check.
        JPDBInteger oSQLStat = new JPDBInteger();
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String message = null;
        String ISEncoding = CImageServer.ISEncoding;
        try {
            if ((JtsCon == null) && (JtsAddress == null)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumesInfoForSite_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if (PortId < 0 || PortId > 65535) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumesInfoForSite_MT", "Invalid PortId specified for Transaction Server.", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if (cabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumesInfoForSite_MT", "Invalid cabinetName specified", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid cabinetName (null) specified.";
                throw new JPISException(-6001, message);
            }
            if (TotalNoOfRecords == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumesInfoForSite_MT", "Invalid Output Parameter For TotalNoOfRecords:NULL specified.", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid TotalNoOfRecords : " + TotalNoOfRecords + " specified.";
                throw new JPISException(-6001, message);
            }
            if (vVolumeList == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetVolumesInfoForSite_MT", "Invalid Output Parameter For vVolBlocksList:NULL specified.", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid vVolBlocksList : " + vVolumeList + " specified.";
                throw new JPISException(-6001, message);
            }

            if (CImageServer.IsJNDI) {
                try {
                    // JNDI connection owned by this method.
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
                    JtsCloseConFlag = true;
                } catch (JtsException JtsExcep) {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "GetVolumesInfoForSite_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = "GetVolumesInfoForSite_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                    throw new JPISException(JtsCode, message);
                }
            } else {
                if (JtsCon == null) {
                    try {
                        JtsIsrvr = new JtsImgSrvr(ISEncoding);
                        // Socket connection owned by this method.
                        JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                        JtsCloseConFlag = true;
                    } catch (JtsException JtsExcep) {
                        JtsIsrvr = null;
                        int JtsCode = JtsExcep.getErrorCode();
                        CPISGeneral.ErrorLog_MT(5, JtsCode, "GetVolumesInfoForSite_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                        message = "GetVolumesInfoForSite_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                        throw new JPISException(JtsCode, message);
                    }
                } else // handle to be used
                {
                    // The caller's connection is wrapped and left open.
                    JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
                }
            }

            try {
                // The status is the third argument here, before the outputs.
                JtsIsrvr.NGOISGetVolumesInfoForSite(cabinetName, SiteId, oSQLStat, TotalNoOfRecords, vVolumeList);
                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetVolumesInfoForSite_MT", oSQLStat.errorMsg, false, null);
                    message = "GetVolumesInfoForSite_MT/NGOISGetVolumesInfoForSite : " + oSQLStat.errorMsg;
                    if (JtsCloseConFlag == true) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode, "GetVolumesInfoForSite_MT", Excep.errorMsg, false, null, Excep);
                message = "GetVolumesInfoForSite_MT/NGOISGetVolumesInfoForSite : " + Excep.errorMsg;
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(JtsCode, message);
            }
            // Success is the equality branch: when count and size match, an owned connection is
            // closed and the method returns; otherwise it fails with -6002.
            if (TotalNoOfRecords.value == vVolumeList.size()) {
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                return;
            } else {
                CPISGeneral.ErrorLog_MT(5, -6002, "GetVolumesInfoForSite_MT", "Invalid Vector returned by Transaction Server", false, null);
                message = "GetVolumesInfoForSite_MT : Invalid Vector returned by Transaction Server";
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(-6002, message);
            }
        } catch (Exception e) {
            // Unexpected failures are wrapped with -1000.
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetVolumesInfoForSite_MT/Exception", e.getMessage(), false, null, e);
            message = "GetVolumesInfoForSite_MT/Exception : " + e.getMessage();
            if (JtsCloseConFlag == true) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetVolumesInfoForSite_MT/Error", er.getMessage(), false, null, er);
            message = "GetVolumesInfoForSite_MT/Error : " + er.getMessage();
            if (JtsCloseConFlag == true) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        }
    }



    ////////////////////////////////////////////////////////////////////////
    //Function Header: public static void GetMissFileList_MT(JtsConnection JtsCon, string JtsAddress, short PortId, string cabinetName, short VolumeId, short SiteId, JPDBShort TotalNoOfRecords, HashMap vFileList) throws JPISException
    //Input Parameters:
    //						a. JtsConnection JtsCon 			: Jts connection handle
    //						b. string JtsAddress				: Transaction Server Address
    //						c. short PortId						: Portid used by Transaction Server for connection
    //						d. string cabinetName				: Cabinet Name
    //						e. short VolumeId					: VolumeId
    //						f. short SiteId						: Siteid
    //						g. JPDBShort TotalNoOfRecords		: Output parameter for Total no records returned	
    //						h. HashMap vFileList 				: Output map filled with the missing files
    //
    //------------------------------------------------------------------------------
    //Function Logic/Purpose:This method is used to get missing file list
    //								
    ////////////////////////////////////////////////////////////////////////
    static public void GetMissFileList_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, short SiteId, JPDBShort TotalNoOfRecords, HashMap vFileList) throws JPISException {
        // Finds which image files of a volume are missing at a site. It lists the volume's blocks
        // at SiteId, asks the server for each block's version, old volume id and disk id, builds
        // each block's image file name and pairs it with the block's path. That list then goes to
        // CPISIOInterface.ISGetMissingFiles_MT at the site's address and port, which fills
        // TotalNoOfRecords and vFileList.
        String message = null;
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String ISEncoding = CImageServer.ISEncoding;
        try {
            if ((JtsCon == null) && (JtsAddress == null)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
                message = "GetMissFileList_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if (PortId < 0 || PortId > 65535) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid PortId specified for Transaction Server.", false, null);
                message = "GetMissFileList_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if (cabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid cabinetName specified", false, null);
                message = "GetMissFileList_MT : Invalid cabinetName (null) specified.";
                throw new JPISException(-6001, message);
            }
            if (VolumeId <= 0) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid VolumeId specified", false, null);
                message = "GetMissFileList_MT : Invalid VolumeId :" + VolumeId + " specified.";
                throw new JPISException(-6001, message);
            }
            if (TotalNoOfRecords == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid Output Parameter For TotalNoOfRecords:NULL specified.", false, null);
                message = "GetMissFileList_MT : Invalid TotalNoOfRecords : " + TotalNoOfRecords + " specified.";
                throw new JPISException(-6001, message);
            }
            if (vFileList == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "GetMissFileList_MT", "Invalid Output Parameter For vFileList:NULL specified.", false, null);
                message = "GetMissFileList_MT : Invalid vFileList : " + vFileList + " specified.";
                throw new JPISException(-6001, message);
            }

            if (CImageServer.IsJNDI) {
                try {
                    // JNDI connection owned by this method.
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
                    JtsCloseConFlag = true;
                } catch (JtsException JtsExcep) {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "GetMissFileList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = "GetMissFileList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                    throw new JPISException(JtsCode, message);
                }
            } else {
                if (JtsCon == null) {
                    try {
                        JtsIsrvr = new JtsImgSrvr(ISEncoding);
                        // Socket connection owned by this method.
                        JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                        JtsCloseConFlag = true;
                    } catch (JtsException JtsExcep) {
                        JtsIsrvr = null;
                        int JtsCode = JtsExcep.getErrorCode();
                        CPISGeneral.ErrorLog_MT(5, JtsCode, "GetMissFileList_MT/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep);
                        message = "GetMissFileList_MT/NGOConnectToServer : " + JtsExcep.errorMsg;
                        throw new JPISException(JtsCode, message);
                    }
                } else {
                    // The caller's connection is wrapped and left open.
                    JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
                }
            }
            JPDBInteger oSQLStat = new JPDBInteger();
            // Blocks of the volume at SiteId, listed with sort order 1.
            Vector vVolBlkList = new Vector();
            JPDBInteger oNoOfBlocks = new JPDBInteger();
            try {
                JtsIsrvr.NGOISGetVolBlocksList(cabinetName, VolumeId, SiteId, oNoOfBlocks, oSQLStat, vVolBlkList, 1);
                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetMissFileList_MT/NGOISGetVolBlocksList", oSQLStat.errorMsg, false, null);
                    message = "GetMissFileList_MT/NGOISGetVolBlocksList: " + oSQLStat.errorMsg;
                    if (JtsCloseConFlag == true) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode, "GetMissFileList_MT", Excep.errorMsg, false, null, Excep);
                message = "GetMissFileList_MT/NGOISGetVolBlocksList : " + Excep.errorMsg;
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(JtsCode, message);
            }
            // The loop below runs oNoOfBlocks.value times over this Vector, so the two must agree
            // before it starts.
            if (oNoOfBlocks.value != vVolBlkList.size()) {
                message = "GetMissFileList_MT/NGOISGetVolBlocksList: Invalid Vector returned by Transaction Server";
                CPISGeneral.ErrorLog_MT(5, -6002, "GetMissFileList_MT/NGOISGetVolBlocksList", message, false, null);
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(-6002, message);
            }

            // Enumeration stepped through in the same order as the index loop.
            Enumeration enumBlkList = vVolBlkList.elements();
            Vector pnList = new Vector();
            JPDBFragment fragment;

            // Reused for every block. Each pass overwrites them and copies the built name into a
            // new SMSFileInfo before moving on.
            JPDBString Version = new JPDBString();
            JPDBShort OldVolumeId = new JPDBShort();
            JPDBShort DiskId = new JPDBShort();
            JPDBShort VolBlockHeader = new JPDBShort();
            JPDBString ImgFileName = new JPDBString();
            for (int i = 0; i < oNoOfBlocks.value; i++) {
                SMSFileInfo isPnPath = new SMSFileInfo();
                fragment = (JPDBFragment) enumBlkList.nextElement();
                try {
                    // Each entry's block id is read as m_nId after casting it to JPDBISIdPath, and
                    // is used to fetch that block's version, header, old volume id and disk id.
                    JtsIsrvr.NGOISGetVolBlockInfo(cabinetName, VolumeId, SiteId, ((JPDBISIdPath) (Object) fragment).m_nId, Version, VolBlockHeader, OldVolumeId, DiskId, oSQLStat);
                    if (oSQLStat.value != 0) {
                        CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetMissFileList_MT/NGOISGetVolBlockInfo", oSQLStat.errorMsg, false, null);
                        message = "GetMissFileList_MT/NGOISGetVolBlockInfo: " + oSQLStat.errorMsg;
                        if (JtsCloseConFlag == true) {
                            JtsIsrvr.NGOCloseConnection();
                        }
                        throw new JPISException(oSQLStat.value, message);
                    }
                } catch (JtsException ISExcep) {
                    int JtsCode = ISExcep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "GetMissFileList_MT", ISExcep.errorMsg, false, null, ISExcep);
                    message = "GetMissFileList_MT/NGOISGetVolBlockInfo : " + ISExcep.errorMsg;
                    if (JtsCloseConFlag == true) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(JtsCode, message);
                }
                // The image file name combines the volume id, block id, SiteId, old volume id,
                // disk id and version. For example, three blocks give three SMSFileInfo entries,
                // each with a built name in pnName and the block's m_strPath in pnPath.
                if (CPISGeneral.BuildImageFileName(VolumeId, ((JPDBISIdPath) (Object) fragment).m_nId, SiteId, OldVolumeId.value, DiskId.value, Version.value, ImgFileName)) {
                    isPnPath.pnName = ImgFileName.value;
                    isPnPath.pnPath = ((JPDBISIdPath) (Object) fragment).m_strPath;
                } else {
                    // This failure is logged through ErrorLog rather than ErrorLog_MT.
                    CPISGeneral.ErrorLog(3, -6001, "GetMissFileList_MT/BuildImageFileName", "Conversion failed while building Image File Name");
                    throw new JPISException(-6001, "Conversion failed while building Image File name");
                }
                pnList.addElement(isPnPath);
            }

            // New holders for the site lookup; the address and port say where the file check runs.
            JPDBString oSiteAddress = new JPDBString();
            JPDBShort oPortId = new JPDBShort();
            oSQLStat = new JPDBInteger();
            try {
                JtsIsrvr.NGOISCheckSite(cabinetName, SiteId, oSiteAddress, oPortId, oSQLStat);
                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetMissFileList_MT", oSQLStat.errorMsg, false, null);
                    message = "GetMissFileList_MT/NGOISCheckSite : " + oSQLStat.errorMsg;
                    if (JtsCloseConFlag == true) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode, "GetMissFileList_MT", Excep.errorMsg, false, null, Excep);
                message = "GetMissFileList_MT/NGOISCheckSite : " + Excep.errorMsg;
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw new JPISException(JtsCode, message);
            }
            ////// Ask the site's image server which of the listed files are missing
            try {
                // The check at the site fills TotalNoOfRecords and the HashMap vFileList from
                // pnList.
                CPISIOInterface.ISGetMissingFiles_MT(SiteId, oSiteAddress.value, oPortId.value, pnList, TotalNoOfRecords, vFileList);
            } catch (JPISException ISExcep) {
                if (JtsCloseConFlag == true) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw ISExcep;
            }
            if (JtsCloseConFlag == true) {
                JtsIsrvr.NGOCloseConnection();
            }
            return;
        } catch (Exception e) {
            // Unexpected failures are wrapped with -1000.
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetMissFileList_MT/Exception", e.getMessage(), false, null, e);
            message = "GetMissFileList_MT/Exception : " + e.getMessage();
            if (JtsCloseConFlag == true) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetMissFileList_MT/Error", er.getMessage(), false, null, er);
            message = "GetMissFileList_MT/Error : " + er.getMessage();
            if (JtsCloseConFlag == true) {
                JtsIsrvr.NGOCloseConnection();
            }
            throw new JPISException(JtsCode, message);
        }

    }



	/*
		Fetch the site initialization details
		Parameters:
		JtsCon (I): Connection object
		JtsAddress (I): Address of the transaction server
		PortId (I): Port number
		cabinetName (I): Cabinet name
		SiteId (I): Site id
		IniDetails (O): Output buffer
	*/
	public static void GetIniDetails_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short SiteId,JPDBString IniDetails)throws JPISException
	{
		// Fetches a site's initialization details as a string. NGOISCheckSite gives the site's
		// address and port, and CPISIOInterface.ISGetIniDetails_MT asks that site for the details
		// and writes them into IniDetails.
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
        String ISEncoding = CImageServer.ISEncoding;
        

		try
		{
			// The checks form an else-if chain, so only the first failing check is reported.
			if(JtsCon == null && JtsAddress == null)
			{	// Invalid connection details
				CPISGeneral.ErrorLog_MT(3,-6001,"GetIniDetails_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetIniDetails_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(PortId < 0 || PortId > 65535)
			{	// Invalid port id
				CPISGeneral.ErrorLog_MT(3,-6001,"GetIniDetails_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "GetIniDetails_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(cabinetName == null)
			{	// Invalid cabinet name
				CPISGeneral.ErrorLog_MT(3,-6001,"GetIniDetails_MT","Invalid cabinet Name specified",false,null);
				message = "GetIniDetails_MT : Invalid cabinet Name (null) specified.";
				throw new JPISException(-6001,message);
			}
			else if(SiteId <= 0)
			{	// Invalid siteid
				CPISGeneral.ErrorLog_MT(3,-6001,"GetIniDetails_MT","Invalid SiteId specified",false,null);
				message = "GetIniDetails_MT : Invalid SiteId :" + SiteId + " specified.";
				throw new JPISException(-6001,message);
			}
			else if(IniDetails == null)
			{	// Invalid output buffer
				CPISGeneral.ErrorLog_MT(3,-6001,"GetIniDetails_MT","Invalid Output Parameter For IniDetails:NULL specified.",false,null);
				message = "GetIniDetails_MT : Invalid IniDetails : " + IniDetails + " specified.";
				throw new JPISException(-6001,message);
			}
			// if connection handle is invlaid then
			// make a connection using the supplied host/port
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					// Connect to Transaction Server
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					// Set the CloseConnection flag
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					// Reset the transaction server object
					JtsIsrvr = null;
					// Get the error code
					int JtsCode = JtsExcep.getErrorCode();
					// log the error
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetIniDetails_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "GetIniDetails_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						// Connect to Transaction Server
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						// Set the CloseConnection flag
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						// Reset the transaction server object
						JtsIsrvr = null;
						// Get the error code
						int JtsCode = JtsExcep.getErrorCode();
						// log the error
						CPISGeneral.ErrorLog_MT(5,JtsCode,"GetIniDetails_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
						message = "GetIniDetails_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
				}
				else
				{
					// attach the connection to transaction server
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}
			
			// Holders for where the site can be reached.
			JPDBString oSiteAddress = new JPDBString();
			JPDBShort oPortId = new JPDBShort();
			JPDBInteger oSQLStat = new JPDBInteger();
			// Get the transaction server addrses and port number for the siteid
			try
			{
				JtsIsrvr.NGOISCheckSite(cabinetName,SiteId,oSiteAddress,oPortId,oSQLStat);
				if(oSQLStat.value != 0)
				{
					// Write the error message to the log
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetIniDetails_MT",oSQLStat.errorMsg,false,null);
					message = "GetIniDetails_MT/NGOISCheckSite : "+oSQLStat.errorMsg;
					if( JtsCloseConFlag == true )
					{
						// Close the connection to the TC
						JtsIsrvr.NGOCloseConnection();
					}
					// Return error code
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch(JtsException Excep)
			{
				// Get the error code
				int JtsCode = Excep.getErrorCode();
				// Write the error message to the log
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetIniDetails_MT",Excep.errorMsg,false,null,Excep);
				message = "GetIniDetails_MT/NGOISCheckSite : "+Excep.errorMsg;
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				// Return error code
				throw new JPISException(JtsCode,message);
			}
			try
			{
				// Get the Init details
				CPISIOInterface.ISGetIniDetails_MT(SiteId,oSiteAddress.value,oPortId.value,IniDetails);

			}
			catch(JPISException ISExcep)
			{
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				// The site call's exception is rethrown after an owned connection is closed.
				throw ISExcep;
			}
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
		}
		catch(Exception e)
		{
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetIniDetails_MT/Exception",e.getMessage(),false,null,e);
			message = "GetIniDetails_MT/Exception : "+e.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetIniDetails_MT/Error",er.getMessage(),false,null,er);
			message = "GetIniDetails_MT/Error : "+er.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}


	/*
		Fetch the pre-compaction details
		Parameters:
		JtsCon (I): Connection object
		JtsAddress (I): Address of the transaction server
		PortId (I): Port number
		cabinetName (I): Cabinet name
		SitVolTotalSize (O): Returns the total size of files atored in the site
		SitVolFreeSize (O): Returns the free size for all the files stored in site
		oRecforTotalsize (O): The total number of records in SitVolTotalSize
		oRecforFreesize (O): The total number of records in SitVolFreeSize
	*/
	public static void GetPreCompactionInfo_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,Vector SitVolTotalSize,Vector SitVolFreeSize,JPDBInteger oRecforTotalsize,JPDBInteger oRecforFreesize)throws JPISException
	{
		// Returns two per-site size lists for the cabinet from NGOISGetPreCompactionInfo, each
		// with its own count, and checks each count against its list's size.
		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
        String ISEncoding = CImageServer.ISEncoding;
		
		try
		{	

			if(JtsCon == null && JtsAddress == null)
			{	// Invalid connection details
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPreCompactionInfo_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(PortId < 0 || PortId > 65535)
			{	// Invalid port id
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPreCompactionInfo_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(cabinetName == null)
			{	// Invalid cabinet name
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPreCompactionInfo_MT","Invalid cabinet name specified.",false,null);
				message = "Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001,message);
			}
			else if(SitVolTotalSize == null)
			{	// Invalid Vector to store output data
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPreCompactionInfo_MT","Invalid Output Parameter For SitVolTotalSize:NULL specified.",false,null);
				message = "GetPreCompactionInfo_MT : Invalid SitVolTotalSize : " + SitVolTotalSize + " specified.";
				throw new JPISException(-6001,message);
			}
			else if(SitVolFreeSize == null)
			{	// Invalid Vector to store outut data
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPreCompactionInfo_MT","Invalid Output Parameter For SitVolFreeSize:NULL specified.",false,null);
				message = "GetPreCompactionInfo_MT : Invalid SitVolFreeSize : " + SitVolFreeSize + " specified.";
				throw new JPISException(-6001,message);
			}

			// if connection handle is invlaid then
			// make a connection using the supplied host/port
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					// Connect to Transaction Server
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					// Set the CloseConnection flag
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					// Reset the transaction server object
					JtsIsrvr = null;
					// Get the error code
					int JtsCode = JtsExcep.getErrorCode();
					// Return error code
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPreCompactionInfo_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						// Connect to Transaction Server
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						// Set the CloseConnection flag
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						// Reset the transaction server object
						JtsIsrvr = null;
						// Get the error code
						int JtsCode = JtsExcep.getErrorCode();
						// Return error code
						CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPreCompactionInfo_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
						message = JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
				}
				else
				{
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}
				
			// Make the txn to the TC
			try
			{
				// The status is the second argument, ahead of the two lists and their counts.
				JtsIsrvr.NGOISGetPreCompactionInfo(cabinetName,oSQLStat,SitVolTotalSize,SitVolFreeSize,oRecforTotalsize,oRecforFreesize);
				// Return the error code if problem occurs
				if(oSQLStat.value != 0)
				{
					if( JtsCloseConFlag == true )
					{
						// Close the connection to the TC
						JtsIsrvr.NGOCloseConnection();
					}
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetPreCompactionInfo_MT/NGOISPreCompactionInfo",oSQLStat.errorMsg,false,null);
					message = oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch(JtsException Excep)
			{
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				int JtsCode = Excep.getErrorCode();
				message = Excep.errorMsg;
				// write the log
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPreCompactionInfo_MT/NGOISPreCompactionInfo",message,false,null,Excep);
				// Return error code
				throw new JPISException(JtsCode,message);
			}

			// The two lists are checked separately. For example, 4 total-size rows with count 4
			// but 3 free-size rows with count 2 fails on the second check.
			if(oRecforTotalsize.value != SitVolTotalSize.size())
			{
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				message = "Invalid Vector returned by Transaction Server";
				CPISGeneral.ErrorLog_MT(5,-6002,"GetPreCompactionInfo_MT/NGOISGetPreCompactionInfo",message,false,null);
				throw new JPISException(-6002,message);
			}
			if(oRecforFreesize.value != SitVolFreeSize.size())
			{
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				message = "Invalid Vector returned by Transaction Server";
				CPISGeneral.ErrorLog_MT(5,-6002,"GetPreCompactionInfo_MT/NGOISGetPreCompactionInfo",message,false,null);
				throw new JPISException(-6002,message);
			}

			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}

		}
		catch(Exception e)
		{
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPreCompactionInfo_MT/Exception",e.getMessage(),false,null,e);
			message = "GetPreCompactionInfo_MT/Exception : "+e.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPreCompactionInfo_MT/Error",er.getMessage(),false,null,er);
			message = "GetPreCompactionInfo_MT/Error : "+er.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	
	}


	/*
		Fetch the audit report
		Parameters:
		JtsCon (I): Connection object
		JtsAddress (I): Address of the transaction server
		PortId (I): Port number
		cabinetName (I): Cabinet name
		VolumeId (I): Volume id 
		SiteId (I): Site id
		StartDate (I): Start date 
		EndDate (I): End date
		NoOfRecords (O): The number of records returned by the transaction server
		vReport (O): Return the output data
	*/
	public static void FetchAuditReport_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short VolumeId,short SiteId,String StartDate,String EndDate,JPDBInteger NoOfRecords,Vector vReport)throws JPISException
	{
		// Fetches audit report rows for a volume and site between two dates into vReport, with
		// NoOfRecords as their count. VolumeId, SiteId and the dates are passed on without checks.
		JPDBInteger oSQLStat = new JPDBInteger();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
        String ISEncoding = CImageServer.ISEncoding;
		
		try
		{	

			if(JtsCon == null && JtsAddress == null)
			{	// Invalid connection details
				CPISGeneral.ErrorLog_MT(3,-6001,"FetchAuditReport_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "FetchAuditReport_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(PortId < 0 || PortId > 65535)
			{	// Invalid port id
				CPISGeneral.ErrorLog_MT(3,-6001,"FetchAuditReport_MT","Invalid PortId specified for Transaction Server.",false,null);
				message = "FetchAuditReport_MT : Invalid PortId : " + PortId + " specified for Transaction Server.";
				throw new JPISException(-6001,message);
			}
			else if(cabinetName == null)
			{	// Invalid cabinet name
				CPISGeneral.ErrorLog_MT(3,-6001,"FetchAuditReport_MT","Invalid cabinetName specified",false,null);
				message = "FetchAuditReport_MT : Invalid cabinetName (null) specified.";
				throw new JPISException(-6001,message);
			}
			else if(NoOfRecords == null)
			{	// Invalid NoOfRecords 
				CPISGeneral.ErrorLog_MT(3,-6001,"FetchAuditReport_MT","Invalid Output Parameter For NoOfRecords:NULL specified.",false,null);
				message = "FetchAuditReport_MT : Invalid NoOfRecords : " + NoOfRecords + " specified.";
				throw new JPISException(-6001,message);
			}
			else if(vReport == null)
			{	// Invalid vReport 
				CPISGeneral.ErrorLog_MT(3,-6001,"FetchAuditReport_MT","Invalid Output Parameter For vReport:NULL specified.",false,null);
				message = "FetchAuditReport_MT : Invalid vReport : " + vReport + " specified.";
				throw new JPISException(-6001,message);
			}
			// if connection handle is invlaid then
			// make a connection using the supplied host/port
			if(CImageServer.IsJNDI)
			{
				try
				{
					// JNDI connection owned by this method.
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					// Connect to Transaction Server
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					// Set the CloseConnection flag
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					// Reset the transaction server object
					JtsIsrvr = null;
					// Get the error code
					int JtsCode = JtsExcep.getErrorCode();
					// log the error
					CPISGeneral.ErrorLog_MT(5,JtsCode,"FetchAuditReport_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
					message = "FetchAuditReport_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{
						// Socket connection owned by this method.
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						// Connect to Transaction Server
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
						// Set the CloseConnection flag
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						// Reset the transaction server object
						JtsIsrvr = null;
						// Get the error code
						int JtsCode = JtsExcep.getErrorCode();
						// log the error
						CPISGeneral.ErrorLog_MT(5,JtsCode,"FetchAuditReport_MT/NGOConnectToServer",JtsExcep.errorMsg,false,null,JtsExcep);
						message = "FetchAuditReport_MT/NGOConnectToServer : "+JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
				}
				else
				{
					// attach the connection to transaction server
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}

			// Make the txn to the TC
			try
			{
	
				// The status comes before NoOfRecords and vReport in this call.
				JtsIsrvr.NGOISFetchAuditReport(cabinetName,VolumeId,SiteId,StartDate,EndDate,oSQLStat,NoOfRecords,vReport);
				// Return the error code if problem occurs
				if(oSQLStat.value != 0)
				{
					// Write the error message to the log
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"FetchAuditReport_MT",oSQLStat.errorMsg,false,null);
					message = "FetchAuditReport_MT/NGOISFetchAuditReport : "+oSQLStat.errorMsg;
					if( JtsCloseConFlag == true )
					{
						// Close the connection to the TC
						JtsIsrvr.NGOCloseConnection();
					}
					// Return Error Code
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch(JtsException Excep)
			{
				// Get the error code
				int JtsCode = Excep.getErrorCode();
				// Write the error message to the log
				CPISGeneral.ErrorLog_MT(5,JtsCode,"FetchAuditReport_MT",Excep.errorMsg,false,null,Excep);
				message = "FetchAuditReport_MT/NGOISFetchAuditReport : "+Excep.errorMsg;
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				// Return error code
				throw new JPISException(JtsCode,message);
			}
			// Verify the output vector size
			if(NoOfRecords.value != vReport.size())
			{
				// For example, NoOfRecords 10 with ten rows passes; any difference fails with
				// -6002.
				CPISGeneral.ErrorLog_MT(5,-6002,"FetchAuditReport_MT","Invalid Vector returned by Transaction Server",false,null);
				message = "FetchAuditReport_MT : Invalid Vector returned by Transaction Server";
				if( JtsCloseConFlag == true )
				{
					// Close the connection to the TC
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(-6002,message);
			}
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
		}
		catch(Exception e)
		{
			// Unexpected failures are wrapped with -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"FetchAuditReport_MT/Exception",e.getMessage(),false,null,e);
			message = "FetchAuditReport_MT/Exception : "+e.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"FetchAuditReport_MT/Error",er.getMessage(),false,null,er);
			message = "FetchAuditReport_MT/Error : "+er.getMessage();
			if( JtsCloseConFlag == true )
			{
				// Close the connection to the TC
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
	}

}
