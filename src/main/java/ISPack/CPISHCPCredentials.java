/*
 * Reads the HCP namespace, user name and password stored for a cabinet and site over a JTS
 * image-server connection, and builds an HCPClient from them. The lookup fills JPDB holder
 * objects, and the stored password is decoded before the credentials are built. A failure to
 * connect raises a JPISException carrying the JTS code. Lookup failures are logged and rethrow the
 * shared CImageServer.oExcep. The connection is closed in finally, but only if it was opened.
 */
package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPCredentials;

import com.newgen.omni.jts.security.JTSSecurity;

/**
 * This class read HCP credentials from database.
 */

public class CPISHCPCredentials implements JPISErrors, JPISConstants
{

	/**
	 * Read HCP credentials from database.
	 * 
	 * @param cabinetName
	 * @param siteId
	 * @return HCPClient - client for the site's namespace, signed in with its user name and password
	 * @throws JPISException
	 */
	public static HCPClient GetHCPCredentials( String cabinetName, int siteId ) throws JPISException {
		if ( cabinetName == null ) {
			CPISGeneral.ErrorLog( JP_IS_ERR_GENERAL, JPIS_ERR_INVALID_PARAM, "GetHCPCredentials", "Invalid cabinetName specified" );
			throw CImageServer.oExcep;
		}

		JtsImgSrvr JtsIsrvr = null;
		JPDBString strNameSpace = new JPDBString();
		JPDBString strUserName = new JPDBString();
		JPDBString strPassword = new JPDBString();
		JPDBInteger oSQLStat = new JPDBInteger();
		String ISEncoding = CImageServer.ISEncoding;
		int JtsCode;
		// Set only after a successful connect, so finally never closes a connection that failed to
		// open while JtsIsrvr is still null.
		boolean JtsCloseConFlag = false;
		String message = null;

		try {
			try {
				JtsIsrvr = new JtsImgSrvr( ISEncoding );
				JtsIsrvr.NGOConnectToServer( CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName );
				JtsCloseConFlag = true;
			} catch ( JtsException JtsExcep ) {
				JtsIsrvr = null;
				JtsCode = JtsExcep.getErrorCode();
				CPISGeneral.ErrorLog_MT( JP_IS_ERR_JTS, JtsCode, "GetHCPCredentials/NGOConnectToServer", JtsExcep.errorMsg, false, null, JtsExcep );
				message = "GetHCPCredentials/NGOConnectToServer : " + JtsExcep.errorMsg;
				throw new JPISException( JtsCode, message );
			}

			// Fills the three string holders and the status holder; a non-zero oSQLStat.value
			// marks a server-side failure.
			JtsIsrvr.NGOISGetHCPCredentials( cabinetName, siteId, strNameSpace, strUserName, strPassword, oSQLStat );

			if ( oSQLStat.value != 0 ) {
				CPISGeneral.ErrorLog( JP_IS_ERR_SERVER, oSQLStat.value, "GetHCPCredentials", oSQLStat.errorMsg );
				throw CImageServer.oExcep;
			}
			// The namespace becomes the endpoint: HCPClient adds its configured protocol when
			// "://" is missing and appends "/rest".
			return new HCPClient( new HCPCredentials( strUserName.value, new String( JTSSecurity.decode( strPassword.value ) ) ), strNameSpace.value );

		} catch ( JtsException Excep ) {
			JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog( JP_IS_ERR_JTS, JtsCode, "GetHCPCredentials", Excep.errorMsg );
			throw CImageServer.oExcep;
		} finally {
			// The connection is closed on every exit path, including both error paths.
			if ( JtsCloseConFlag )
				JtsIsrvr.NGOCloseConnection();
		}
	}

}
