package ISPack;

import ISPack.ISUtil.JPISGlobal;

import Jdts.Client.JtsImgSrvr;

import NSMS.CSMSRqstr;

import java.util.Hashtable;

/**
 * The connection state of one client, captured from CImageServer when the connection is made
 * and registered, and put back by CImageServer.Switch.
 */
public class IsrvrConnections {
	public CSMSRqstr handleToSMS;
	public JtsImgSrvr handleToJts;
	public JPISGlobal PreferedSite;
	public Hashtable SitesForVolumes;
	public boolean JtsCloseConFlag;

	/**
	 * Captures the transaction server connection just made by the CImageServer constructor; the new
	 * connection starts with no SMS session and a client site of its own, for RegisterConnection to set.
	 */
	public void InitializeJts() {
		handleToJts = CImageServer.JtsIsrvr;
		JtsCloseConFlag = CImageServer.JtsCloseConFlag;
		CImageServer.hSMS = null;
		CImageServer.oClientSite = new JPISGlobal();
	}

	/** Captures the SMS connection, client site and volume sites set up by RegisterConnection. */
	public void Initialize() {
		handleToSMS = CImageServer.hSMS;
		PreferedSite = CImageServer.oClientSite;
		SitesForVolumes = CImageServer.VolumeSites;
	}
}
