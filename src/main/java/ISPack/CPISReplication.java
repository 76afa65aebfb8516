package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISBoolean;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import java.io.File;

/**
 * Copies a document just added on its home site to the replica sites of its volume. The
 * 12-argument form saves the document for the calling thread; each 5-argument form then makes a
 * thread in replicationGroup that, once started, copies that document to one site: it reserves
 * the place through the transaction server (creating the volume block there when asked to),
 * writes the recovery record and the data to the site's storage server, and finalises the copy.
 * A failure is logged and reported by setting the shared JPISBoolean.
 */
public class CPISReplication extends Thread
{
	public static final ThreadGroup replicationGroup = new ThreadGroup("ISReplication");

	// the document saved by the last 12-argument form of the calling thread
	private static final ThreadLocal<CPISReplication> SavedDoc = new ThreadLocal<CPISReplication>();

	private String cabinetName, FileName;
	private short VolumeId, HomeSite;
	private int DocIndex, DocSize, UserId;
	private JPISRecoverDoc DocRecInfo;
	private JPDBRecoverDocData DocDBData;

	private CPISReplication Doc;
	private JtsImgSrvr JtsIsrvr;
	private short SiteId, SMSPort;
	private String SMSAddress;
	private JPISBoolean Error;

	/**
	 * Saves the document to replicate, FileName or, for an encrypted document, the encrypted copy
	 * that the caller keeps in CImageServer.CacheDir meanwhile. Every caller passes null for
	 * Unused. UserId is passed to the transaction server with the replication process id 1.
	 */
	public CPISReplication(JtsImgSrvr JtsIsrvr, String cabinetName, short VolumeId, int DocIndex, int DocSize,
		short HomeSite, String UserIndex, JPISRecoverDoc DocRecInfo, JPDBRecoverDocData DocDBData,
		String FileName, Object Unused, int UserId)
	{
		this.cabinetName = cabinetName;
		this.VolumeId = VolumeId;
		this.DocIndex = DocIndex;
		this.DocSize = DocSize;
		this.HomeSite = HomeSite;
		this.DocRecInfo = DocRecInfo;
		this.DocDBData = DocDBData;
		this.FileName = FileName;
		this.UserId = UserId;
		SavedDoc.set(this);
	}

	/**
	 * A thread that copies the saved document to site SiteId, whose storage server listens at
	 * SMSAddress:SMSPort.
	 */
	public CPISReplication(JtsImgSrvr JtsIsrvr, short SiteId, String SMSAddress, short SMSPort, JPISBoolean Error)
	{
		super(replicationGroup, "ISReplication-" + SiteId);
		this.Doc = SavedDoc.get();
		this.JtsIsrvr = JtsIsrvr;
		this.SiteId = SiteId;
		this.SMSAddress = SMSAddress;
		this.SMSPort = SMSPort;
		this.Error = Error;
	}

	public void run()
	{
		try
		{
			if (Doc == null)
				throw new JPISException(-6001, "No document saved for replication");
			Replicate();
		}
		catch (Throwable e)
		{
			int Code = (e instanceof JPISException) ? ((JPISException) e).m_nError : -1000;
			CPISGeneral.ErrorLog_MT(3, Code, "CPISReplication", "Replication to site " + SiteId + " failed" +
				(Doc == null ? "" : " for volume " + Doc.VolumeId + " document " + Doc.DocIndex) + " : " + e.getMessage(),
				false, null, e);
			Error.setValue(true);
		}
	}

	private void Replicate() throws JPISException
	{
		CPISReplication D = Doc;
		String Version = "4.0";
		JPDBInteger oSQLStat = new JPDBInteger(), oVolBlockId = new JPDBInteger(), oDocOffset = new JPDBInteger();
		JPDBInteger oDocSize = new JPDBInteger(), LockBy = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString(), oRepSiteAdd = new JPDBString(), oVolumeName = new JPDBString();
		JPDBString oUserIndex = new JPDBString();
		JPDBShort oRepPortId = new JPDBShort(), oVolBlockSize = new JPDBShort(), oHomeSite = new JPDBShort();
		JPDBShort ProcId = new JPDBShort();
		JPDBChar oDocFlag = new JPDBChar(), oReplicateType = new JPDBChar();
		String func = "CPISReplication/NGOISReplicateDocument";
		try
		{
			synchronized (JtsIsrvr)
			{
				JtsIsrvr.NGOISReplicateDocument(D.cabinetName, D.VolumeId, D.DocIndex, SiteId, (short)1, D.UserId, (short)1,
					oVolBlockId, oVolBlockPath, oDocOffset, oDocSize, oDocFlag, oRepSiteAdd, oRepPortId, oVolumeName,
					oVolBlockSize, oReplicateType, oUserIndex, oHomeSite, oSQLStat, LockBy, ProcId);
			}
			CheckStat(oSQLStat, func, true);
			// no volume block of the volume on this site can take the document: create the one proposed
			while (oSQLStat.value == 60040)
			{
				JPISRecoverVolBlock BlkInfo = new JPISRecoverVolBlock();
				BlkInfo.m_sHomeSite = D.HomeSite;
				BlkInfo.m_strDefVolumePath = oVolBlockPath.value;
				BlkInfo.m_strVolumeName = oVolumeName.value;
				BlkInfo.m_sVolBlockSize = oVolBlockSize.value;
				BlkInfo.m_cReplicateType = oReplicateType.value;
				BlkInfo.m_strVolBlockPath = oVolBlockPath.value;
				int NewVolBlockId = oVolBlockId.value;
				CPISIOInterface.ISCreateIntermediateVolBlock_MT(D.VolumeId, SiteId, BlkInfo, SMSAddress, SMSPort,
					NewVolBlockId, Version);
				func = "CPISReplication/NGOISReplicateDocWithVolBlockCreation";
				synchronized (JtsIsrvr)
				{
					JtsIsrvr.NGOISReplicateDocWithVolBlockCreation(D.cabinetName, D.VolumeId, D.DocIndex, SiteId,
						NewVolBlockId, (short)1, D.UserId, (short)1, oVolBlockId, oVolBlockPath, oDocOffset, oDocSize,
						oDocFlag, oRepSiteAdd, oRepPortId, oVolumeName, oVolBlockSize, oReplicateType, oUserIndex,
						oSQLStat, LockBy, ProcId);
				}
				CheckStat(oSQLStat, func, true);
			}

			String Src = D.FileName;
			if (oDocFlag.value == 'Y')
				Src = new File(CImageServer.CacheDir, new File(Src).getName()).getPath();
			CPISIOInterface.ISAddDoc_MT(D.VolumeId, SiteId, oVolBlockId.value, oVolBlockPath.value, D.DocRecInfo,
				D.DocDBData, Src, oDocOffset.value, SMSAddress, SMSPort, Version);

			func = "CPISReplication/NGOISFinaliseDoc";
			synchronized (JtsIsrvr)
			{
				JtsIsrvr.NGOISFinaliseDoc(D.cabinetName, D.VolumeId, SiteId, D.DocIndex, oDocFlag.value, (short)1,
					D.UserId, (short)1, LockBy, ProcId, oSQLStat);
			}
			CheckStat(oSQLStat, func, false);
		}
		catch (JtsException Excep)
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog_MT(5, JtsCode, func, Excep.errorMsg, false, null, Excep);
			throw new JPISException(JtsCode, func + " : " + Excep.errorMsg);
		}
	}

	// A status other than 0, or 60040 (a new volume block is needed) when NewBlockOk, is logged and thrown.
	private static void CheckStat(JPDBInteger oSQLStat, String func, boolean NewBlockOk) throws JPISException
	{
		if (oSQLStat.value != 0 && !(NewBlockOk && oSQLStat.value == 60040))
		{
			CPISGeneral.ErrorLog_MT(2, oSQLStat.value, func, oSQLStat.errorMsg, false, null);
			throw new JPISException(oSQLStat.value, func + " : " + oSQLStat.errorMsg);
		}
	}
}
