package ISPack;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISFileParams;
import ISPack.ISUtil.JPISGetDocString;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Puts back into the catalog what the storage servers still hold: a site from its record
 * Site<id>.Reg, and a volume block, its volume and its documents from the block file's header and
 * the documents' recovery records. The ids found on storage are kept.
 */
public class CPISRecoveryTxn
{
	/**
	 * Reads the record of site SiteId from the storage server at SiteAddress:PortId and registers
	 * the site again under that id, with that address and port and the recorded name, which is
	 * returned in SiteName.
	 */
	protected static void RecoverSite(String cabinetName, short SiteId, String SiteAddress, short PortId, JPDBString SiteName)
		throws JPISException
	{
		String Error = null;
		if (cabinetName == null)
			Error = "Invalid cabinetName specified";
		else if (SiteId <= 0)
			Error = "Invalid SiteId specified";
		else if (SiteAddress == null || SiteAddress.length() > 49)
			Error = "Invalid SiteAddress specified";
		else if (PortId < 0)
			Error = "Invalid PortId specified";
		else if (SiteName == null)
			Error = "Invalid Output Parameter For SiteName:NULL specified";
		if (Error != null)
		{
			CPISGeneral.ErrorLog(3, -6001, "RecoverSite", Error);
			throw CImageServer.oExcep;
		}
		CheckConnection("RecoverSite");

		JPISRecoverSite SiteInfo = new JPISRecoverSite();
		CPISIOInterface.ISRecoverSite(SiteId, SiteAddress, PortId, SiteInfo);
		if (SiteInfo.m_sSiteId != SiteId)
		{
			CPISGeneral.ErrorLog(3, -6001, "RecoverSite", "The site record found belongs to site " + SiteInfo.m_sSiteId);
			throw CImageServer.oExcep;
		}
		String Name = SiteInfo.m_strSiteName.trim();
		JPDBInteger oSQLStat = new JPDBInteger();
		try
		{
			CImageServer.JtsIsrvr.NGOISRecoverSite(cabinetName, SiteId, SiteAddress, PortId, Name, oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "RecoverSite/NGOISRecoverSite", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		CheckStat(oSQLStat, "RecoverSite/NGOISRecoverSite");
		SiteName.value = Name;
	}

	/**
	 * Reads the volume block file VolBlkFile ("SMS:<LABEL>\...\PN00V0VB.SSS") on this client's
	 * storage server and puts back its volume (from the block header), the block (at the file's
	 * present path) and every document found in it (index, size and offset of its recovery record).
	 */
	protected static void RecoverVolBlock(String cabinetName, String VolBlkFile) throws JPISException
	{
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "RecoverVolBlock", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		CheckConnection("RecoverVolBlock");
		if (!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;

		JPISRecoverVolBlock BlkInfo = new JPISRecoverVolBlock();
		JPISFileParams Param = new JPISFileParams();
		JPDBString Label = new JPDBString(), Path = new JPDBString();
		CPISIOInterface.ISRecoverVolBlock(VolBlkFile, BlkInfo, Param, Label, Path);
		JPISGetDocString DocString = new JPISGetDocString();
		CPISIOInterface.ISGetDocString(Label.value, Path.value, Param.m_nDocStart, Param.m_nFileSize, DocString, new JPDBShort());

		String Version = (Param.m_nDocStart == 112) ? "3.0" : "3.5";
		String VolBlockPath = VolBlkFile.substring(0, VolBlkFile.length() - 12);
		JPDBInteger oSQLStat = new JPDBInteger();
		String func = "RecoverVolBlock/NGOISRecoverVolBlock";
		try
		{
			CImageServer.JtsIsrvr.NGOISRecoverVolBlock(cabinetName, Param.m_sVolumeId, BlkInfo.m_strVolumeName.trim(),
				BlkInfo.m_sHomeSite, BlkInfo.m_sVolBlockSize, BlkInfo.m_cReplicateType, BlkInfo.m_strDefVolumePath.trim(),
				Param.m_sSiteId, Param.m_sVolBlockId, VolBlockPath, Version, (short)Param.m_nDocStart, oSQLStat);
			CheckStat(oSQLStat, func);

			func = "RecoverVolBlock/NGOISRecoverDocument";
			StringTokenizer Docs = new StringTokenizer(DocString.m_strDocString, ",");
			while (Docs.hasMoreTokens())
			{
				String[] Doc = Docs.nextToken().split("#");
				CImageServer.JtsIsrvr.NGOISRecoverDocument(cabinetName, Param.m_sVolumeId, Integer.parseInt(Doc[0]),
					Integer.parseInt(Doc[1]), Param.m_sSiteId, Param.m_sVolBlockId, Integer.parseInt(Doc[2]), oSQLStat);
				CheckStat(oSQLStat, func);
			}

			// reload the sites of all volumes so that a recovered volume or replica is included
			func = "RecoverVolBlock/NGOISGetSitesForAllVolumes";
			Vector vVolReplicas = new Vector();
			CImageServer.JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas, oSQLStat);
			CheckStat(oSQLStat, func);
			try
			{
				CPISGeneral.PrepareSitesForVolume(vVolReplicas);
			}
			catch (JPISException Excep)
			{
				CImageServer.VolumeSites = null;
				throw Excep;
			}
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), func, Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		catch (NumberFormatException | ArrayIndexOutOfBoundsException Excep)
		{
			CPISGeneral.ErrorLog(3, -6001, func, "Invalid document list read from " + VolBlkFile + " : " + Excep);
			throw CImageServer.oExcep;
		}
	}

	private static void CheckConnection(String func) throws JPISException
	{
		if (!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3, -6003, func, "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
	}

	private static void CheckStat(JPDBInteger oSQLStat, String func) throws JPISException
	{
		if (oSQLStat.value != 0)
		{
			CPISGeneral.ErrorLog(2, oSQLStat.value, func, oSQLStat.errorMsg);
			throw CImageServer.oExcep;
		}
	}
}
