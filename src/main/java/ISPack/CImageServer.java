/*
 * Exposes image-server operations for sites, volumes, volume blocks, documents, reports, recovery
 * and locking as int-returning calls that forward to the CPIS*Txn classes over one JtsImgSrvr
 * connection held in static fields. Loading the class runs a static initializer that sets up log4j
 * from ISlog4j.properties and then calls readIni, which fills the other static settings: encoding,
 * SMS timing, JNDI, proxy, cache and app-server lookups. A constructor or Switch must set JtsIsrvr
 * before most calls. While it is null the plain calls return -6020; otherwise they return 1 on
 * success or, on a JPISException, the code left in oRetVal. The _MT calls take their own
 * connection details and return the exception's own code. Amazon S3 and HCP clients are built from
 * credentials fetched from the server, and the S3 clients are cached per cabinet and site.
 */
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISGlobal;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISReturnValue;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPCredentials;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.Parser.XMLParser;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.newgen.omni.jts.security.JTSSecurity;
import com.newgen.omni.jts.txn.NGOClientServiceHandlerHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;

/**
 * Every field is static, so all instances and all threads share one connection, one oRetVal and
 * one configuration. Constructing a new instance or calling Switch replaces the connection for
 * every caller.
 */
public class CImageServer implements JPISConstants, JPISErrors {

	// Captures the exception thrown by IS
	public static JPISException oExcep;

	/**
	 * Preferred site of the current connection; Switch replaces it with
	 * IsrvrConnections.PreferedSite.
	 */
	protected static JPISGlobal oClientSite;
	/**
	 * Connection used by every non-_MT call. Null means not connected, which those calls report as
	 * -6020. The constructors and Switch set it, and JPISUnRegisterConnection clears it.
	 */
	protected static JtsImgSrvr JtsIsrvr = null;
	/**
	 * Result of the latest call. Init replaces it with a fresh object at the start of each call,
	 * and the plain calls return its m_nErrorCode when they catch a JPISException.
	 */
	public static JPISReturnValue oRetVal;
	public static File logFile;
	public static RandomAccessFile logRW;

	/**
	 * SMS handle and per-volume sites of the current connection; Switch replaces both.
	 */
	protected static CSMSRqstr hSMS = null;
	protected static Hashtable VolumeSites = new Hashtable();

	public static String ISEncoding = "ISO8859_1";     // Encoding
	public static int SMSTimeOut = 60000;     //Read Time Out
	public static String RepLog = "";           // Rep Log File
	public static boolean IsJNDI = false;           //JNDI Lookup
	public static String ISLookupBean = "";           // ImageServer JNDI LookUp
	public static String ISJndiContextFactory = "";   // ImageServer JNDI ContextFactory
	public static String ISJndiServerPort = "";       // ImageServer JNDI Server Port
	public static String ISJndiServerName = "";       // ImageServer JNDI Server Name
	public static String ISIIOPURL = "";              // ImageServer Provider URL
	public static String ISProviderURL = "";          // Provider URL used while Lookup
	public static boolean ISPACKTIMELOG = false;           // ISPack Time Logs
	public static String ISUrlPackagePrefix = "";
	public static String ISPartitionName = "";
	public static Hashtable AppServers = new Hashtable(); // Hashtable->key=JNDIServerName,Value->NGOClientServiceHandlerHome

	public static int SMS_READ_SLEEP_TIME = 30000;    //SMS Read Time interval
	public static int SMS_NO_OF_RETRYS = 3;        //SMS Retry Count
	public static boolean SMS_GENERATE_LOG = true;         //SMS Generate Log Flag For Replication

	// log4j settings
	private static String strLog4JPropertiesPath = null;
	/**
	 * Obtained through getLogger, so under the bridge repository they come from ISLogManager
	 * instead of directly from log4j.
	 */
	public static Logger JerrLog = null;
	public static Logger DebugLog = null;
	private static PropertyConfigurator propertyConfigurator;
	private static LoggerRepository loggerRepositoryCheck;
	/**
	 * Copy of pLog4j that is handed to configureProperty; pLog4j holds the file as loaded,
	 * possibly with rewritten appender paths.
	 */
	public static Properties propLog4jAll = null;
	public static Properties pLog4j = null;

	/**
	 * Maps a cabinet name to a Hashtable from site-id string to SMSSiteInfo; readIniForSMS fills
	 * it.
	 */
	public static Hashtable SMSInfo = new Hashtable();     // Variable for SMS Info
	/**
	 * True only when this class opened JtsIsrvr itself. A connection wrapped from a caller's
	 * JtsConnection leaves it false, so this class never closes that connection.
	 */
	protected static boolean JtsCloseConFlag = false;   // Added to check if the connection close or not
	/**
	 * Lets readIni write its settings summary to the error log only on its first call.
	 */
	private static boolean GenerateISIniLog = true;
	/**
	 * readIni only ever sets ISCLUSTER and ISReadIni to true; nothing here sets them back to
	 * false.
	 */
	public static boolean ISCLUSTER = false;            // If ImageServer is clustered
	public static boolean ISReadIni = false;            // Flag to Check for app servers in cabinet
	/**
	 * Maps a cabinet name to a Properties of JNDI settings read from the Cabinets section of
	 * IS.ini; the first entry for a name wins.
	 */
	public static Hashtable CabAppServer = new Hashtable();   //Hashtable to store app server details
	public static boolean IsAS3 = false;     //Amazon S3 Flag
	public static String ProxyHost = "";     //Proxy Host
	public static int ProxyPort = -1;      //Proxy Port
	public static String ProxyUserName = "";   //Proxy UserName
	public static String ProxyPassword = "";   //Proxy Password
	public static String HomeFolder = null;
	/**
	 * Amazon S3 clients keyed by "cabinet_site" and guarded by the CImageServer class lock.
	 */
	public static HashMap AS3Map = new HashMap();
	public static HashMap PageMap = new HashMap();
	public static boolean cacheAddDocs = false;
	public static boolean cachePageDocs = false;
	/**
	 * Directory for cached documents; readIni sets it to HomeFolder itself when neither cache flag
	 * is on.
	 */
	public static File CacheDir = null;

	public static ConcurrentHashMap<String, CountDownLatch> mapReadLock = new ConcurrentHashMap<String, CountDownLatch>();

	//static initializer runs before any other member of the class is used
	static {
		propertyConfigurator = new PropertyConfigurator();
		// getLogger and configureProperty compare this repository's class name, so it must be
		// captured before the two loggers are fetched.
		loggerRepositoryCheck = LogManager.getLoggerRepository();

		JerrLog = getLogger("JerrLog");
		DebugLog = getLogger("DebugLog");

		// readLog4j gives the configuration directory or "". With "", ISlog4j.properties is opened
		// relative to the working directory.
		String log4jPath = readLog4j();
		if (!log4jPath.equals(""))
			log4jPath = log4jPath + File.separator;
		CImageServer.strLog4JPropertiesPath = log4jPath + "ISlog4j.properties";
		try {

			CImageServer.pLog4j = new Properties();
			FileInputStream log4jIn = new FileInputStream(CImageServer.strLog4JPropertiesPath);
			try {
				CImageServer.pLog4j.load(log4jIn);
			} finally {
				log4jIn.close();
			}

			// Logger values have the form "LEVEL,appender", and the token after the first comma
			// names the appender. For example, "ERROR,JERR" gives JerrLogger = "JERR" and the file
			// key "log4j.appender.JERR.File". A missing key or a value without a comma makes the
			// tokenizer throw, and the catch below skips the rest of the log setup.
			String JerrLogger = CImageServer.pLog4j.getProperty("log4j.logger.JerrLog");
			String ImgLogger = CImageServer.pLog4j.getProperty("log4j.logger.DebugLog");

			StringTokenizer token = new StringTokenizer(JerrLogger, ",");
			token.nextToken();
			JerrLogger = token.nextToken();

			token = new StringTokenizer(ImgLogger, ",");
			token.nextToken();
			ImgLogger = token.nextToken();

			String jerrFile = pLog4j.getProperty("log4j.appender." + JerrLogger + ".File");
			String imgFile = pLog4j.getProperty("log4j.appender." + ImgLogger + ".File");

			// Directory part of each log file path, or "" when the path has no separator.
			String jerrSub = new String("");
			if (jerrFile.indexOf(File.separator) >= 0)
				jerrSub = jerrFile.substring(0, jerrFile.lastIndexOf(File.separator));

			String imgSub = new String("");
			if (imgFile.indexOf(File.separator) >= 0)
				imgSub = imgFile.substring(0, imgFile.lastIndexOf(File.separator));

			File dirJerr;
			// A bare file name is moved under <user.dir>/ISLogs, and the rewritten property is
			// saved back to ISlog4j.properties. So "jerr.log" becomes <user.dir>/ISLogs/jerr.log,
			// and later runs find a path that already has a directory.
			if (jerrSub.equals("")) {
				dirJerr = new File(System.getProperty("user.dir"), "ISLogs");
				if (!dirJerr.exists())
					dirJerr.mkdir();
				pLog4j.put("log4j.appender." + JerrLogger + ".File", System.getProperty("user.dir") + File.separator + "ISLogs" + File.separator + jerrFile);
				FileOutputStream log4jOut = new FileOutputStream(strLog4JPropertiesPath);
				try {
					pLog4j.store(log4jOut, null);
				} finally {
					log4jOut.close();
				}
			} else {
				// A path that already has a directory only needs that directory created, together
				// with any missing parents.
				dirJerr = new File(jerrSub);
				dirJerr.mkdirs();
			}

			File dirImg;
			if (imgSub.equals("")) {
				dirImg = new File(System.getProperty("user.dir"), "ISLogs");
				if (!dirImg.exists())
					dirImg.mkdir();
				pLog4j.put("log4j.appender." + ImgLogger + ".File", System.getProperty("user.dir") + File.separator + "ISLogs" + File.separator + imgFile);
				FileOutputStream log4jOut = new FileOutputStream(strLog4JPropertiesPath);
				try {
					pLog4j.store(log4jOut, null);
				} finally {
					log4jOut.close();
				}
			} else {
				dirImg = new File(imgSub);
				dirImg.mkdirs();
			}

			// configureProperty applies this copy to whichever repository getLogger chose, after
			// both appender paths are settled.
			CImageServer.propLog4jAll = new Properties();
			Enumeration propertyNames = CImageServer.pLog4j.propertyNames();
			while (propertyNames.hasMoreElements()) {
				String key = (String) propertyNames.nextElement();
				CImageServer.propLog4jAll.put(key, CImageServer.pLog4j.get(key));
			}
			configureProperty(CImageServer.propLog4jAll);

		} catch (Exception e) {
			e.printStackTrace();
		}

		oClientSite = new JPISGlobal();
		oRetVal = new JPISReturnValue();
		oExcep = new JPISException();

		// readIni reads IS.ini and sets the static settings. Its return value is not used; only
		// the encoding is echoed in the log line that follows.
		readIni("Encoding");
		Date dd = new Date();
		CPISGeneral.ErrorLog(6, 0, "Panorama Image Server", "Connected with ImageServer on " + dd + " Encoding:" + ISEncoding);
	}

	/**
	 * Only resets oRetVal and oExcep; the connection stays whatever the static state already
	 * holds.
	 */
	public CImageServer() {
		this.Init();
	}

	/**
	 * Opens or wraps the shared connection, then calls iCon.InitializeJts(). When con is null it
	 * opens its own connection: by JNDI when IsJNDI is set, otherwise directly to IpAddress and
	 * PortId. When con is given it wraps it, and IsJNDI is not consulted.
	 */
	public CImageServer(JtsConnection con, String IpAddress, short PortId, IsrvrConnections iCon) throws JPISException {
		this.Init();
		JtsConnection JtsCon = null;
		if (con == null) {
			try {
				// The previous connection is closed only when this class opened it and it is still
				// up; a caller-supplied connection is left to its owner.
				if (JtsIsrvr != null && JtsIsrvr.getConnectionStatus() && JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				if (IsJNDI == false)
					JtsIsrvr.NGOConnectToServer(IpAddress, PortId, 0);
				else
					JtsIsrvr.NGOConnectToServer(ISProviderURL, ISJndiContextFactory, ISLookupBean, ISUrlPackagePrefix, ISPartitionName);
				JtsCloseConFlag = true;
			} catch (JtsException JtsExcep) {
				int JtsCode = JtsExcep.getErrorCode();
				String tempMsg = JtsExcep.errorMsg + " " + IpAddress + " " + PortId;

				//oExcep is returned to the calling application with the same values as oRetVal
				oExcep = new JPISException(JtsCode, tempMsg);

				oRetVal = new JPISReturnValue(5, JtsCode, "Initialization", tempMsg);
				CPISGeneral.ErrorLog(5, JtsCode, "Initialization", tempMsg);
				throw oExcep;
			}
		} else {
			if (JtsIsrvr != null && JtsIsrvr.getConnectionStatus() && JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			JtsIsrvr = new JtsImgSrvr(con, ISEncoding);
			// A wrapped connection is not owned, so JPISUnRegisterConnection and later
			// constructors will not close it.
			JtsCloseConFlag = false;
		}
		// Reached only once JtsIsrvr has been replaced, by either branch.
		iCon.InitializeJts();
	}

	/**
	 * Makes a saved IsrvrConnections the current one by copying its SMS handle, connection,
	 * preferred site, volume sites and close flag into the static fields. The connection being
	 * replaced is not closed here.
	 */
	public static void Switch(IsrvrConnections conn) {
		CImageServer.Init();
		hSMS = conn.handleToSMS;
		JtsIsrvr = conn.handleToJts;
		oClientSite = conn.PreferedSite;
		VolumeSites = conn.SitesForVolumes;
		JtsCloseConFlag = conn.JtsCloseConFlag; // Copying the connection close flag
	}

	/**
	 * Differs from the four-argument constructor in two ways: when IsJNDI is set, con is ignored
	 * and a JNDI connection is always opened, and no IsrvrConnections is updated.
	 */
	public CImageServer(JtsConnection con, String IpAddress, short PortId) throws JPISException {
		this.Init();
		JtsConnection JtsCon = null;
		if (IsJNDI == false) {
			if (con == null) {
				try {
					if (JtsIsrvr != null && JtsIsrvr.getConnectionStatus() && JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(IpAddress, PortId, 0);
					JtsCloseConFlag = true;
				} catch (JtsException JtsExcep) {
					int JtsCode = JtsExcep.getErrorCode();
					String tempMsg = JtsExcep.errorMsg + " " + IpAddress + " " + PortId;
					oRetVal = new JPISReturnValue(5, JtsCode, "Initialization", tempMsg);
					//Exception returned to the caller
					oExcep = new JPISException(JtsCode, tempMsg);
					CPISGeneral.ErrorLog(5, JtsCode, "Initialization", tempMsg);
					throw oExcep;
				}
			} else {
				if (JtsIsrvr != null && JtsIsrvr.getConnectionStatus() && JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				JtsIsrvr = new JtsImgSrvr(con, ISEncoding);
				JtsCloseConFlag = false;
			}
		} else {
			//JNDI connection
			try {
				if (JtsIsrvr != null && JtsIsrvr.getConnectionStatus() && JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(ISProviderURL, ISJndiContextFactory, ISLookupBean, ISUrlPackagePrefix, ISPartitionName);
				JtsCloseConFlag = true;
			} catch (JtsException JtsExcep) {
				int JtsCode = JtsExcep.getErrorCode();
				// IpAddress and PortId are appended to the message although the JNDI path does not
				// use them.
				String tempMsg = JtsExcep.errorMsg + " " + IpAddress + " " + PortId;
				oRetVal = new JPISReturnValue(5, JtsCode, "Initialization", tempMsg);
				//Exception returned to the caller
				oExcep = new JPISException(JtsCode, tempMsg);
				CPISGeneral.ErrorLog(5, JtsCode, "Initialization", tempMsg);
				throw oExcep;
			}
		}
	}

	/**
	 * The plain calls below share one pattern: reset oRetVal, return -6020 without a connection,
	 * forward to the transaction class, then return 1 on success or the code in oRetVal on a
	 * JPISException. String arguments are trimmed first, so a null one raises NullPointerException
	 * instead of returning a code.
	 */
	public int JPISRegisterSite(String cabinetName, String SiteAddress, short PortId, String SiteName, JPDBShort SiteId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISRegisterTxn.RegisterSite(cabinetName, SiteAddress.trim(), PortId, SiteName.trim(), SiteId);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * Same pattern; oSiteInfo is passed to ChangeSiteProperty untouched.
	 */
	public int JPISChangeSiteProperty(String cabinetName, String SiteAddress, short PortId, String SiteName, short SiteId, Vector oSiteInfo) {
		CImageServer.Init();

		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISRegisterTxn.ChangeSiteProperty(cabinetName, SiteAddress.trim(), PortId, SiteName.trim(), SiteId, oSiteInfo);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISRegisterConnection(String cabinetName, short PrefSite) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISRegisterTxn.RegisterConnection(cabinetName, PrefSite);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * Like the two-argument form, but also calls con.Initialize() after a successful registration.
	 * A failed registration returns before con is touched.
	 */
	public int JPISRegisterConnection(String cabinetName, short PrefSite, IsrvrConnections con) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISRegisterTxn.RegisterConnection(cabinetName, PrefSite);
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
		con.Initialize();
		return 1;
	}

	/**
	 * Has no null check on JtsIsrvr. It unregisters first and, on failure, returns the code with
	 * the connection left open. On success it closes the connection only if this class opened it,
	 * then clears JtsIsrvr, so plain calls return -6020 until a constructor or Switch runs again.
	 */
	public int JPISUnRegisterConnection() {
		CImageServer.Init();
		try {
			CPISRegisterTxn.UnRegisterConnection();
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}

		if (JtsIsrvr != null && JtsIsrvr.getConnectionStatus() && JtsCloseConFlag) {
			JtsIsrvr.NGOCloseConnection();
			JtsCloseConFlag = false;
		}

		// Cleared even for a caller-owned connection, which stays open but is no longer used here.
		JtsIsrvr = null;
		return 1;
	}

	/**
	 * VolumeName and VolBlockPath are trimmed; RepType, NoOfRepSites, RepList and NewVolumeId are
	 * passed to CreateVolume unchanged.
	 */
	public int JPISCreateVolume(String cabinetName, short HomeSite, String VolumeName, short VolBlockSize, String VolBlockPath, char RepType, short NoOfRepSites, Vector RepList, JPDBShort NewVolumeId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.CreateVolume(cabinetName, HomeSite, VolumeName.trim(), VolBlockSize, VolBlockPath.trim(), RepType, NoOfRepSites, RepList, NewVolumeId);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISAddSiteForVolReplication(String cabinetName, short VolumeId, short ReplicaSite, String ReplicatePath) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.AddSiteForVolReplication(cabinetName, VolumeId, ReplicaSite, ReplicatePath.trim());
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISRenameVolume(String cabinetName, short VolumeId, String NewVolumeName) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.RenameVolume(cabinetName, VolumeId, NewVolumeName.trim());
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISChangeVolBlockSize(String cabinetName, short VolumeId, short NewVolBlockSize) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.ChangeVolBlockSize(cabinetName, VolumeId, NewVolBlockSize);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISReplicateVolume(String cabinetName, short VolumeId, short RepSite) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.ReplicateVolume(cabinetName, VolumeId, RepSite);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISChangeReplicateType(String cabinetName, short VolumeId, char NewReplicateType) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.ChangeReplicateType(cabinetName, VolumeId, NewReplicateType);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISDeleteVolumeReplica(String cabinetName, short VolumeId, short RepSite) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.DeleteVolumeReplica(cabinetName, VolumeId, RepSite);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISDeleteVolume(String cabinetName, short VolumeId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.DeleteVolume(cabinetName, VolumeId);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * Unlike most calls, also catches any other Exception, prints it and returns -1000.
	 */
	public int JPISCompactVolume(String cabinetName, short VolumeId, short SiteId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.CompactVolume(cabinetName, VolumeId, SiteId);
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		} catch (Exception e) {
			e.printStackTrace();
			return -1000;
		}
		return 1;
	}

	public int JPISCompactVolumeBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.CompactVolumeBlock(cabinetName, VolumeId, VolBlockId, SiteId);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISCreateVolBlock(String cabinetName, short VolumeId, short SiteId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.CreateVolBlock(cabinetName, VolumeId, SiteId);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * Prints the stack trace before returning the code from oRetVal.
	 */
	public int JPISMoveVolBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId, String NewVolBlockPath) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.MoveVolBlock(cabinetName, VolumeId, VolBlockId, SiteId, NewVolBlockPath.trim());
			return 1;
		} catch (JPISException Excep) {
			Excep.printStackTrace();
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * FileName and UserIndex are trimmed; IsIndex, NoOfSites and RepStatList go to AddDocument
	 * unchanged.
	 */
	public int JPISAddDoc(String cabinetName, short VolumeId, String FileName, JPDBRecoverDocData DocDBData, String UserIndex, JPISIsIndex IsIndex, JPDBInteger NoOfSites, Vector RepStatList) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISDocumentTxn.AddDocument(cabinetName, VolumeId, FileName.trim(), DocDBData, UserIndex.trim(), IsIndex, NoOfSites, RepStatList);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * Buf is passed as it is, so only UserIndex must be non-null for the trim.
	 */
	public int JPISAddDocFromBuffer(String cabinetName, short VolumeId, byte Buf[], JPDBRecoverDocData DocDBData, String UserIndex, JPISIsIndex IsIndex, JPDBInteger NoOfSites, Vector RepStatList) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISDocumentTxn.AddDocumentFromBuffer(cabinetName, VolumeId, Buf, DocDBData, UserIndex.trim(), IsIndex, NoOfSites, RepStatList);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISDeleteDoc(String cabinetName, JPISIsIndex IsIndex) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISDocumentTxn.DeleteDoc(cabinetName, IsIndex);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISSalvageDoc(String cabinetName, JPISIsIndex IsIndex) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISDocumentTxn.SalvageDoc(cabinetName, IsIndex);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISReplicateDoc(String cabinetName, JPISIsIndex IsIndex, short ReplicaSite, JPDBString SiteName) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISDocumentTxn.ReplicateDocument(cabinetName, IsIndex, ReplicaSite, SiteName);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * ReadOffset and ReadSize are forwarded without any range check here; UserIndex and
	 * DocFileName are trimmed.
	 */
	public int JPISGetDocPartial(String cabinetName, JPISIsIndex IsIndex, String UserIndex, int ReadOffset, int ReadSize, String DocFileName, JPDBString SiteName) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISDocumentTxn.GetDocPartial(cabinetName, IsIndex, UserIndex.trim(), ReadOffset, ReadSize, DocFileName.trim(), SiteName);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetDocInFile(String cabinetName, JPISIsIndex IsIndex, String UserIndex, String DocFileName, JPDBString SiteName) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISDocumentTxn.GetDocInFile(cabinetName, IsIndex, UserIndex.trim(), DocFileName.trim(), SiteName);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetVolumesList(String cabinetName, JPDBInteger NoOfVolumes, Vector VolumeList) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetVolumesList(cabinetName, NoOfVolumes, VolumeList);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetSitesForVolume(String cabinetName, short VolumeId, JPDBInteger NoOfSitesFnd, Vector SiteInfoList) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetSitesForVolume(cabinetName, VolumeId, NoOfSitesFnd, SiteInfoList);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetSitesList(String cabinetName, JPDBInteger NoOfSitesFnd, Vector SiteList) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetSitesList(cabinetName, NoOfSitesFnd, SiteList);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * Forwards to the four-argument GetSitesList with error set to 0.
	 */
	public int JPISGetSitesList(String cabinetName, JPDBInteger NoOfSitesFnd, Vector SiteList, int error) {
		error = 0;
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetSitesList(cabinetName, NoOfSitesFnd, SiteList, error);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetVolumeAttributes(String cabinetName, short VolumeId, JPDBShort HomeSite, JPDBString SiteName, JPDBString VolumeName, JPDBShort VolBlockSize, JPDBChar RepType, JPDBString DefVolumePath) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetVolumeAttributes(cabinetName, VolumeId, HomeSite, SiteName, VolumeName, VolBlockSize, RepType, DefVolumePath);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetVolumeReplicationStatus(String cabinetName, short VolumeId, JPDBShort VolHomeSite, JPDBInteger NoOfDocsOnHomeSite, JPDBInteger NoOfRepSites, Vector ReplicaStatList) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetVolumeReplicationStatus(cabinetName, VolumeId, VolHomeSite, NoOfDocsOnHomeSite, NoOfRepSites, ReplicaStatList);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetVolumeIdFromName(String cabinetName, String VolumeName, JPDBShort VolumeId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetVolumeIdFromName(cabinetName, VolumeName.trim(), VolumeId);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetDataReport(String cabinetName, short VolumeId, short SiteId, JPDBInteger DocSum) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetDataReport(cabinetName, VolumeId, SiteId, DocSum);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetPeriodicDataReport(String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate, JPDBInteger DocSum) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetPeriodicDataReport(cabinetName, VolumeId, SiteId, StartDate.trim(), EndDate.trim(), DocSum);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetDocSize(String cabinetName, JPISIsIndex IsIndex, JPDBInteger DocSize) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetDocSize(cabinetName, IsIndex, DocSize);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetVolumeBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks, Vector VolBlocksList) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetVolumeBlocksList(cabinetName, VolumeId, SiteId, NoOfBlocks, VolBlocksList);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * Same as the five-argument form, with sortOrder forwarded to GetVolumeBlocksList.
	 */
	public int JPISGetVolumeBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks, Vector VolBlocksList, int sortOrder) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetVolumeBlocksList(cabinetName, VolumeId, SiteId, NoOfBlocks, VolBlocksList, sortOrder);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISGetSMSLabels(String cabinetName, short SiteId, JPDBShort NoOfVol, Vector VolList) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetSMSLabels(cabinetName, SiteId, NoOfVol, VolList);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISRecoverSite(String cabinetName, short SiteId, String SiteAddress, short PortId, JPDBString SiteName) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISRecoveryTxn.RecoverSite(cabinetName, SiteId, SiteAddress.trim(), PortId, SiteName);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISRecoverVolBlock(String cabinetName, String VolBlkFile) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISRecoveryTxn.RecoverVolBlock(cabinetName, VolBlkFile.trim());
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISAddAnnotationBuffer(String cabinetName, JPISIsIndex IsIndex, byte buf[]) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISDocumentTxn.AddAnnotationBuffer(cabinetName, IsIndex, buf);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * NoOfDocs and IsIndexList are forwarded as given; nothing here compares NoOfDocs with the
	 * size of the vector.
	 */
	public int JPISDeleteDocumentList(String CabinetName, int NoOfDocs, Vector IsIndexList) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.DeleteDocumentList(CabinetName, NoOfDocs, IsIndexList);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}

	}

	/**
	 * Resets the shared result and exception at the start of each call, so a caught JPISException
	 * is reported through a fresh oRetVal. Because both are static, a call on another thread
	 * resets the same fields.
	 */
	private static void Init() {
		oRetVal = new JPISReturnValue();
		oExcep = new JPISException();
	}

	/**
	 * Unlike the other document reads, UserIndex is passed without a trim.
	 */
	public int JPISGetPage(String cabinetName, JPISIsIndex IsIndex, String UserIndex, int PageNo, ByteArrayOutputStream Buf) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISDocumentTxn.GetPage(cabinetName, IsIndex, UserIndex, PageNo, Buf);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	//**************************************************************************************
	//		Description	:	adds the given document to a site
	//**************************************************************************************
	public int JPISAddDocument_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, String FileName, JPDBRecoverDocData oDocDBData, String UserIndex, JPISIsIndex NewIsIndex) {
		// The _MT variants skip the JtsIsrvr check and pass their own connection arguments to the
		// transaction class. On failure they return the m_nError carried by the exception, not
		// oRetVal, and they trim nothing.
		CImageServer.Init();
		try {
			CPISDocumentTxn.AddDocument_MT(JtsCon, JtsAddress, PortId, cabinetName, VolumeId, FileName, oDocDBData, UserIndex, NewIsIndex);
		} catch (JPISException e) {

			return e.m_nError;

		}
		return 1;

	}

	/**
	 * JNDI form that passes a provider URL, context factory and lookup bean instead of a
	 * connection. The parameters shadow the static fields of the same names, so the IS.ini values
	 * are not used here.
	 */
	public int JPISAddDocument_MT(String ISProviderURL, String ISJndiContextFactory, String ISLookupBean, String cabinetName, short VolumeId, String FileName, JPDBRecoverDocData oDocDBData, String UserIndex, JPISIsIndex NewIsIndex) {
		CImageServer.Init();
		try {
			CPISDocumentTxn.AddDocument_MT(ISProviderURL, ISJndiContextFactory, ISLookupBean, cabinetName, VolumeId, FileName, oDocDBData, UserIndex, NewIsIndex);

		} catch (JPISException e) {

			return e.m_nError;

		}
		return 1;

	}

	//**************************************************************************************
	//		Description	:	writes the demanded document to the given file
	//**************************************************************************************
	public int JPISGetDocInFile_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short SiteId, short VolumeId, int DocIndex, String UserIndex, String DocFileName, JPDBString oSiteName) {
		// Names the document by SiteId, VolumeId and DocIndex, and passes DocFileName through for
		// the output file.
		CImageServer.Init();
		try {
			CPISDocumentTxn.GetDocInFile_MT(JtsCon, JtsAddress, PortId, cabinetName, SiteId, VolumeId, DocIndex, UserIndex, DocFileName, oSiteName);

		} catch (JPISException e) {

			return e.m_nError;
		}
		return 1;
	}

	//**************************************************************************************
	//		Description	:	returns the docattrib structure of the demanded document
	//**************************************************************************************
	public int JPISGetDocattrib_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short SiteId, short VolumeId, int DocIndex, String UserIndex, JPDBString oSiteName, JPDBInteger oVolBlockId, JPDBShort oRemotePortId, JPDBShort oRemoteSiteId, JPDBShort DocHeader, JPDBShort VolBlockHeader, JPDBString oVolBlockPath, JPDBString oRemoteSiteAdd, JPDBString Version, JPDBShort DiskId, JPDBInteger oDocOnRemoteSite, JPDBInteger oDocOffset, JPDBInteger oSQLStat, JPDBInteger oDocSize, JPDBShort OldVolumeId) {
		// Every holder argument, from oSiteName through OldVolumeId, is passed straight to
		// GetDocattrib_MT. The connectionless overloads of JPISGetDocInFile_MT and JPISGetPage_MT
		// take the same kinds of values.
		CImageServer.Init();
		try {
			CPISDocumentTxn.GetDocattrib_MT(JtsCon, JtsAddress, PortId, cabinetName, SiteId, VolumeId, DocIndex, UserIndex, oSiteName, oVolBlockId, oRemotePortId, oRemoteSiteId, DocHeader, VolBlockHeader, oVolBlockPath, oRemoteSiteAdd, Version, DiskId, oDocOnRemoteSite, oDocOffset, oSQLStat, oDocSize, OldVolumeId);
		} catch (JPISException e) {
			return e.m_nError;
		}
		return 1;
	}

	//**************************************************************************************
	//		Description	:	writes the demanded document to the given stream
	//**************************************************************************************
	public int JPISGetDocInFile_MT(short VolumeId, OutputStream Buf, JPDBInteger oVolBlockId, JPDBShort oRemotePortId, JPDBShort oRemoteSiteId, JPDBString oVolBlockPath, JPDBString oRemoteSiteAdd, JPDBString Version, JPDBShort DiskId, JPDBInteger oDocOffset, JPDBShort DocHeader, JPDBInteger oDocSize, JPDBShort OldVolumeId, int DocIndex) {
		// Takes no connection or cabinet; the volume block, remote site, offset, size and header
		// values are supplied directly, and Buf is the destination stream.
		int Stat = 0;
		CImageServer.Init();
		try {
			CPISDocumentTxn.GetDocInFile_MT(VolumeId, Buf, oVolBlockId, oRemotePortId, oRemoteSiteId, oVolBlockPath, oRemoteSiteAdd, Version, DiskId, oDocOffset, DocHeader, oDocSize, OldVolumeId, DocIndex);
		} catch (JPISException e) {
			Stat = e.m_nError;
			return Stat;
		}
		return 1;
	}

	/**
	 * Same as the file form with the connection arguments, but passes an OutputStream instead of a
	 * file name.
	 */
	public int JPISGetDocInFile_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short SiteId, short VolumeId, int DocIndex, String UserIndex, OutputStream Buf, JPDBString oSiteName) {
		CImageServer.Init();

		try {
			CPISDocumentTxn.GetDocInFile_MT(JtsCon, JtsAddress, PortId, cabinetName, SiteId, VolumeId, DocIndex, UserIndex, Buf, oSiteName);
		} catch (JPISException e) {

			return e.m_nError;
		}
		return 1;
	}

	/**
	 * Page read through the given connection details; PageNumber and Buf go to GetPage_MT
	 * unchanged.
	 */
	public int JPISGetPage_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short SiteId, short VolumeId, int DocIndex, String UserIndex, int PageNumber, ByteArrayOutputStream Buf) {
		CImageServer.Init();
		try {
			CPISDocumentTxn.GetPage_MT(JtsCon, JtsAddress, PortId, cabinetName, SiteId, VolumeId, DocIndex, UserIndex, PageNumber, Buf);

		} catch (JPISException e) {

			return e.m_nError;
		}
		return 1;
	}

	//**************************************************************************************
	//		Description	:	writes the demanded page of the document to the given buffer
	//**************************************************************************************
	public int JPISGetPage_MT(short VolumeId, int DocIndex, int PageNumber, ByteArrayOutputStream Buf, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBShort oRemoteSiteId, JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader, JPDBShort DiskId, JPDBShort OldVolumeId) {
		// Connectionless page read: the location values are supplied directly, as in the stream
		// form of JPISGetDocInFile_MT.
		CImageServer.Init();
		try {
			CPISDocumentTxn.GetPage_MT(VolumeId, DocIndex, PageNumber, Buf, oVolBlockId, oVolBlockPath, oDocOffset, oDocSize, oRemoteSiteId, oRemoteSiteAdd, oRemotePortId, Version, DocHeader, DiskId, OldVolumeId);
		} catch (JPISException e) {
			return e.m_nError;
		}
		return 1;
	}

	/**
	 * Unlike JPISCreateVolume, takes no replica list and does not trim VolumeName or VolBlockPath.
	 */
	public int JPISCreateVolume_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short HomeSite, String VolumeName, short VolBlockSize, String VolBlockPath, char RepType, JPDBShort NewVolumeId) {
		CImageServer.Init();
		try {
			CPISVolumeTxn.CreateVolume_MT(JtsCon, JtsAddress, PortId, cabinetName, HomeSite, VolumeName, VolBlockSize, VolBlockPath, RepType, NewVolumeId);
		} catch (JPISException e) {

			return e.m_nError;

		}
		return 1;

	}

	/**
	 * Like JPISDeleteDoc, but it uses the given connection details and returns the exception's own
	 * code.
	 */
	public int JPISDeleteDoc_MT(JtsConnection JtsCon, String JtsAddress, short JtsPortId, String cabinetName, JPISIsIndex IsIndex) {
		CImageServer.Init();
		try {
			CPISDocumentTxn.DeleteDoc_MT(JtsCon, JtsAddress, JtsPortId, cabinetName, IsIndex);
		} catch (JPISException e) {

			return e.m_nError;

		}
		return 1;

	}

	/**
	 * Like JPISSalvageDoc, but it uses the given connection details and returns the exception's
	 * own code.
	 */
	public int JPISSalvageDoc_MT(JtsConnection JtsCon, String JtsAddress, short JtsPortId, String cabinetName, JPISIsIndex IsIndex) {
		CImageServer.Init();
		try {
			CPISDocumentTxn.SalvageDoc_MT(JtsCon, JtsAddress, JtsPortId, cabinetName, IsIndex);
		} catch (JPISException e) {

			return e.m_nError;

		}
		return 1;

	}

	public int JPISReplicateVolumeBlock(String cabinetName, short VolumeId, short RepSite, int VolBlockId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.ReplicateVolumeBlock(cabinetName, VolumeId, RepSite, VolBlockId);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * Same -6020 and oRetVal handling as the other report calls, forwarding to
	 * GetVolumeBlocksListForReplication.
	 */
	public int JPISGetVolumeBlocksListForReplication(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks, Vector VolBlocksList) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISReportTxn.GetVolumeBlocksListForReplication(cabinetName, VolumeId, SiteId, NoOfBlocks, VolBlocksList);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	// Returns the configured Omni config location, or "" when it is unavailable
	public static String readLog4j() {
		// Loads OmniConfigLocator by reflection, so it also works where that class is absent. It
		// calls getInstance, then loadProperty, then getStatus, and calls
		// getLocation("Omni_Config_Location") only when the status reads "true". A missing class,
		// a null instance, any other status or any reflective failure gives "", which the static
		// initializer treats as the working directory.
		Object[] input_Param_Values = new Object[1];
		Class[] input_Param_Type = new Class[1];
		try {
			Class configLocator = Class.forName("com.newgen.omni.jts.srvr.OmniConfigLocator");
			Method getInstance = configLocator.getMethod("getInstance");
			Object configInstance = getInstance.invoke(null);
			String confLocation = null;
			if (configInstance != null) {
				Method loadProperty = configLocator.getDeclaredMethod("loadProperty");
				loadProperty.invoke(configInstance);
				Method getStatus = configLocator.getDeclaredMethod("getStatus");
				String loadStatus = getStatus.invoke(configInstance).toString();
				if (loadStatus == "true") {
					input_Param_Type[0] = Class.forName("java.lang.String");
					Method getLocation = configLocator.getDeclaredMethod("getLocation", input_Param_Type);
					input_Param_Values[0] = "Omni_Config_Location";
					confLocation = getLocation.invoke(configInstance, input_Param_Values).toString();
					getLocation = null;
				}
				loadProperty = null;
				getStatus = null;
			}
			configInstance = null;
			getInstance = null;
			input_Param_Values[0] = null;
			if (confLocation == null)
				confLocation = "";
			return confLocation;
		} catch (ClassNotFoundException e) {

			return "";
		} catch (Exception e) {

			return "";
		}
	}

	/**
	 * Chooses where loggers come from, based on the repository captured in the static initializer:
	 * ISLogManager when its class is org.jboss.logmanager.log4j.BridgeRepository, plain log4j
	 * otherwise.
	 */
	public static Logger getLogger(String loggerName) {
		Logger logger = null;
		if (loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) {
			logger = ISLogManager.getLogger(loggerName);
		} else {
			logger = Logger.getLogger(loggerName);
		}
		return logger;
	}

	/**
	 * Makes the same repository choice as getLogger and applies a properties file by name; the
	 * static initializer uses the Properties overload instead.
	 */
	public static void configureProperty(String configFileName) {
		if (CImageServer.loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) {
			CImageServer.propertyConfigurator.doConfigure(configFileName, ISLogManager.getLoggerRepository());
		} else {
			CImageServer.propertyConfigurator.doConfigure(configFileName, LogManager.getLoggerRepository());
		}
	}

	public static void configureProperty(Properties pLog4j) {
		if (CImageServer.loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) {
			CImageServer.propertyConfigurator.doConfigure(pLog4j, ISLogManager.getLoggerRepository());
		} else {
			CImageServer.propertyConfigurator.doConfigure(pLog4j, LogManager.getLoggerRepository());
		}
	}

	//	**************************************************************************************
	//		Description	:   Reads the ImageServer ini file (IS.ini), sets the static settings
	//	   				:   and returns the value of the given tag
	//   					:   (LogPath, Encoding, SMSTimeOut, SMSReadInterval, SMSRetryCount,
	//   					:   SMSGenerateLog); other tags give "".
	//	**************************************************************************************
	public static String readIni(String Tag) {
		// IS.ini is taken from the working directory unless OmniConfigLocator, found by
		// reflection, reports a location; in that case <location>/IS.ini is used. Only
		// ClassNotFoundException is absorbed at this step. Any other failure jumps to the outer
		// catch, which skips the parse but still runs the provider-URL and summary steps further
		// down.
		String LogPath = "";
		try {

			Object[] input_Param_Values = new Object[1];
			Class[] input_Param_Type = new Class[1];

			File IniFileObj = new File("IS.ini");
			try {
				Class configLocator = Class.forName("com.newgen.omni.jts.srvr.OmniConfigLocator");
				Method getInstance = configLocator.getMethod("getInstance");
				Object configInstance = getInstance.invoke(null);
				String confLocation = null;
				if (configInstance != null) {
					Method loadProperty = configLocator.getDeclaredMethod("loadProperty");
					loadProperty.invoke(configInstance);
					Method getStatus = configLocator.getDeclaredMethod("getStatus");
					String loadStatus = getStatus.invoke(configInstance).toString();
					if (loadStatus == "true") {
						input_Param_Type[0] = Class.forName("java.lang.String");
						Method getLocation = configLocator.getDeclaredMethod("getLocation", input_Param_Type);
						input_Param_Values[0] = "Omni_Config_Location";
						confLocation = getLocation.invoke(configInstance, input_Param_Values).toString();
						IniFileObj = new File(confLocation + File.separator + "IS.ini");
						getLocation = null;
					}
					loadProperty = null;
					getStatus = null;
				}
				configInstance = null;
				getInstance = null;
				input_Param_Values[0] = null;
			} catch (ClassNotFoundException e) {}

			// The whole file is read into one char array sized by its byte length. A zero-length
			// file is not parsed, so every setting keeps its current value.
			long IniLength = IniFileObj.length();

			FileReader IniFileReader = null;
			if (IniFileObj.exists()) {
				IniFileReader = new FileReader(IniFileObj);
				char IniChars[] = new char[(int) IniLength];
				try {
					IniFileReader.read(IniChars, 0, (int) IniLength);
				} finally {
					IniFileReader.close();
				}
				if (IniLength != 0) {
					String IniFile = new String(IniChars);
					XMLParser OutXML = new XMLParser(IniFile, true);
					LogPath = OutXML.getValueOf("LogPath", true);
					// RepLog keeps its earlier value when the LogPath tag is absent; Tag "LogPath"
					// returns RepLog, not this local.
					if (LogPath != "")
						RepLog = LogPath;
					String TmpEncoding = OutXML.getValueOf("Encoding", true);
					if (!TmpEncoding.equalsIgnoreCase(""))
						ISEncoding = TmpEncoding;   // SET ENCODING
					//Reading SMS Values
					String TmpStrSMSTimeOut = OutXML.getValueOf("SMSTimeOut", true);
					// Each SMS number keeps its current value when its tag is missing, not a
					// number, or negative. SMSTimeOut "abc" or "-5" leaves 60000, while "0" is
					// accepted.
					int TmpSMSTimeOut = SMSTimeOut;
					try {
						TmpSMSTimeOut = Integer.parseInt(TmpStrSMSTimeOut);
					} catch (Exception e) {

					}
					if (TmpSMSTimeOut >= 0)
						SMSTimeOut = TmpSMSTimeOut;

					String TmpStrSMSSleepTime = OutXML.getValueOf("SMSReadInterval", true);
					int TmpSMSSleepTime = SMS_READ_SLEEP_TIME;
					try {
						TmpSMSSleepTime = Integer.parseInt(TmpStrSMSSleepTime);
					} catch (Exception e) {

					}
					if (TmpSMSSleepTime >= 0)
						SMS_READ_SLEEP_TIME = TmpSMSSleepTime;

					String TmpStrSMSRetryCount = OutXML.getValueOf("SMSRetryCount", true);
					int TmpSMSRetryCount = SMS_NO_OF_RETRYS;
					try {
						TmpSMSRetryCount = Integer.parseInt(TmpStrSMSRetryCount);
					} catch (Exception e) {

					}
					if (TmpSMSRetryCount >= 0)
						SMS_NO_OF_RETRYS = TmpSMSRetryCount;
					// Only "false" changes this flag, and nothing here sets it back to true, so
					// once it is off it stays off on later calls.
					String TmpStrSMSGenLog = OutXML.getValueOf("SMSGenerateLog", true);
					if (TmpStrSMSGenLog.equalsIgnoreCase("false"))
						SMS_GENERATE_LOG = false;

					//JNDI Lookup
					try {
						// IsJNDI is only switched on here; it is switched off again further down
						// when LookupBean is empty.
						String TmpIsJNDI = OutXML.getValueOf("IsJNDI", true);
						if (TmpIsJNDI.equalsIgnoreCase("true"))
							IsJNDI = true;
					} catch (Exception e) {
						IsJNDI = false;
					}
					// HomeFolder is the directory holding IS.ini, or the working directory when
					// the file has no parent, as with the default "IS.ini".
					HomeFolder = IniFileObj.getParent();
					if (HomeFolder == null)
						HomeFolder = System.getProperty("user.dir");

					//Reading Proxy Settings
					try {
						ProxyHost = OutXML.getValueOf("ProxyHost", true);
					} catch (Exception e) {
						ProxyHost = "";
					}
					try {
						// A value that is not a number resets ProxyPort to -1, which
						// JPISPutAS3Object treats as no proxy.
						String strTempPort = OutXML.getValueOf("ProxyPort", true);
						if (strTempPort != "")
							ProxyPort = Integer.parseInt(strTempPort);
					} catch (Exception e) {
						ProxyPort = -1;
					}
					try {
						ProxyUserName = OutXML.getValueOf("ProxyUserName", true);
					} catch (Exception e) {
						ProxyUserName = "";
					}
					try {
						ProxyPassword = OutXML.getValueOf("ProxyPassword", true);
					} catch (Exception e) {
						ProxyPassword = "";
					}

					//Cache Tags
					try {
						String strTempCache = OutXML.getValueOf("AddCache", true);
						if (strTempCache.equalsIgnoreCase("true"))
							cacheAddDocs = true;
					} catch (Exception e) {
						cacheAddDocs = false;
					}
					try {
						String strTempCache = OutXML.getValueOf("PageCache", true);
						if (strTempCache.equalsIgnoreCase("true"))
							cachePageDocs = true;
					} catch (Exception e) {
						cachePageDocs = false;
					}
					try {
						// With neither cache on, CacheDir is HomeFolder and nothing is created.
						// With either on, it is HomeFolder/<CacheDir tag>, defaulting to
						// "CacheDocs", and mkdir creates only that last level.
						String strTempCache = OutXML.getValueOf("CacheDir", true);
						if (strTempCache.equalsIgnoreCase("") && (cacheAddDocs || cachePageDocs)) {
							strTempCache = "CacheDocs";
						}

						if (!(cacheAddDocs || cachePageDocs)) {
							CacheDir = new File(HomeFolder);
						} else {
							CacheDir = new File(HomeFolder, strTempCache);
							if (!CacheDir.exists())
								CacheDir.mkdir();
						}
					} catch (Exception e) {
						CacheDir = new File(HomeFolder);
					}

					//Reading JNDI Lookup values
					String TmpIIOPURL = OutXML.getValueOf("ProviderUrl", true);
					ISIIOPURL = TmpIIOPURL;

					String TmpJndiServerName = OutXML.getValueOf("jndiServerName", true);
					ISJndiServerName = TmpJndiServerName;

					String TmpJndiServerPort = OutXML.getValueOf("jndiServerPort", true);
					ISJndiServerPort = TmpJndiServerPort;

					String TmpJndiContextFactory = OutXML.getValueOf("JndiContextFactory", true);
					ISJndiContextFactory = TmpJndiContextFactory;

					String TmpLookupBean = OutXML.getValueOf("LookupBean", true);
					// An empty LookupBean disables JNDI even when IsJNDI was set, since there is
					// no bean name to look up.
					if (!TmpLookupBean.equalsIgnoreCase(""))
						ISLookupBean = TmpLookupBean;
					else
						IsJNDI = false;
					ISUrlPackagePrefix = OutXML.getValueOf("UrlPackagePrefix", true);
					ISPartitionName = OutXML.getValueOf("PartitionName", true);
					// Without a PartitionName tag, the jboss.partition.name system property is
					// used, or "DefaultPartition" when that is unset.
					if (ISPartitionName.equals(""))
						ISPartitionName = System.getProperty("jboss.partition.name", "DefaultPartition");

					//Reading values for App Servers list
					StringBuffer tmpStr = null;
					String tempSrvrInfo = null;

					tempSrvrInfo = (new StringBuffer(OutXML.getValueOf("J2eeServersList", true))).toString();

					XMLParser tmpSrvrs = new XMLParser(tempSrvrInfo);
					int n = tmpSrvrs.getNoOfFields("ServerInfo");
					for (int i = 0; i < n; i++) {
						tempSrvrInfo = tmpSrvrs.getNextValueOf("ServerInfo");
						if (!tempSrvrInfo.equalsIgnoreCase("")) {
							XMLParser tmpSrvr = new XMLParser(tempSrvrInfo, true);
							String tmp_IsJNDI = tmpSrvr.getValueOf("IsJNDI", true);
							if (tmp_IsJNDI.trim().equalsIgnoreCase("true")) {
								String tmp_ProviderUrl = tmpSrvr.getValueOf("ProviderUrl", true);
								String tmp_jndiServerName = tmpSrvr.getValueOf("jndiServerName", true);
								String tmp_jndiServerPort = tmpSrvr.getValueOf("jndiServerPort", true);
								String tmp_JndiContextFactory = tmpSrvr.getValueOf("JndiContextFactory", true);
								String tmp_LookupBean = tmpSrvr.getValueOf("LookupBean", true);
								NGOClientServiceHandlerHome tmp_obj = null;
								String key = tmp_jndiServerName;
								try {
									// Create a JNDI API InitialContext object
									Properties env = new Properties();
									env.put(Context.INITIAL_CONTEXT_FACTORY, tmp_JndiContextFactory);
									env.put(Context.PROVIDER_URL, tmp_ProviderUrl + tmp_jndiServerName + ":" + tmp_jndiServerPort);
									Context ctx = new InitialContext(env);
									// Get a reference to a bean's Home interface
									Object home = ctx.lookup(tmp_LookupBean);
									tmp_obj = (NGOClientServiceHandlerHome) PortableRemoteObject.narrow(home, NGOClientServiceHandlerHome.class);
								} catch (NamingException e) {
									e.printStackTrace();
									JerrLog.error("Lookup Fail." + e.getMessage());
									continue;
								} catch (Exception e) {
									e.printStackTrace();
									JerrLog.error("Lookup Error." + e.getMessage());
									continue;
								} catch (Error e) {
									System.out.println(e);
									JerrLog.error("Lookup Error." + e.getMessage());
									continue;
								}
								// An entry already stored under the same server name is kept, and
								// the new lookup result is dropped.
								if (!AppServers.containsKey(key)) {
									AppServers.put(key, tmp_obj);
									tmp_obj = null;
								}
							}
						}
					}
					String TmpISPACKTIMELOG = OutXML.getValueOf("ISPACKTIMELOG", true);
					if (TmpISPACKTIMELOG.equalsIgnoreCase("true"))
						ISPACKTIMELOG = true;

					String TmpISCLUSTER = OutXML.getValueOf("ISCLUSTER", true);
					if (TmpISCLUSTER.equalsIgnoreCase("true"))
						ISCLUSTER = true;

					//Reading JNDI settings of each cabinet
					String StrCabName = OutXML.getValueOf("Cabinets", true);
					XMLParser OutXML1 = new XMLParser(StrCabName);
					for (int noOfFields = OutXML1.getNoOfFields("Cabinet"); noOfFields > 0; noOfFields--) {
						String CabinetStrTmp = new String();
						CabinetStrTmp = OutXML1.getNextValueOf("Cabinet");
						XMLParser CabinetXML = new XMLParser(CabinetStrTmp, true);
						String CabName = CabinetXML.getValueOf("CabinetName", true);
						String temp_IsJNDI = CabinetXML.getValueOf("IsJNDI", true);
						if (temp_IsJNDI.trim().equalsIgnoreCase("true")) {
							String temp_ProviderUrl = CabinetXML.getValueOf("ProviderUrl", true);
							String temp_jndiServerName = CabinetXML.getValueOf("jndiServerName", true);
							String temp_jndiServerPort = CabinetXML.getValueOf("jndiServerPort", true);
							String temp_JndiContextFactory = CabinetXML.getValueOf("JndiContextFactory", true);
							String temp_LookupBean = CabinetXML.getValueOf("LookupBean", true);
							String temp_UrlPackage = CabinetXML.getValueOf("UrlPackagePrefix", true);
							String temp_Partition = CabinetXML.getValueOf("PartitionName", true);
							Properties env = new Properties();
							env.put("INITIAL_CONTEXT_FACTORY", temp_JndiContextFactory);
							env.put("PROVIDER_URL", temp_ProviderUrl + temp_jndiServerName + ":" + temp_jndiServerPort);
							env.put("LOOKUP_BEAN", temp_LookupBean);
							env.put("URLPACKAGE_PREFIX", temp_UrlPackage);
							env.put("PARTITION_NAME", temp_Partition);
							if (!CabAppServer.containsKey(CabName))
								CabAppServer.put(CabName, env);
						}
					}
					if (!CabAppServer.isEmpty())
						ISReadIni = true;
				}
			}
		} catch (Exception e) {
			// Any failure after the file is located is logged at debug level, and the settings
			// parsed up to that point stay in effect.
			JerrLog.debug("Exception in reading IS.ini", e);
		}
		// ISProviderURL is rebuilt only when JNDI is on and all three parts are non-empty;
		// otherwise it keeps its previous value, initially "".
		if (IsJNDI == true && !ISIIOPURL.equals("") && !ISJndiServerName.equals("") && !ISJndiServerPort.equals("")) {
			ISProviderURL = ISIIOPURL + ISJndiServerName + ":" + ISJndiServerPort;
		}
		// The summary goes to the error log only on the first call in the process; the proxy
		// password is not part of it.
		if (GenerateISIniLog) {
			Date dd = new Date();
			CPISGeneral.ErrorLog(6, 0, "Panorama Image Server", "Image Server Initialized on " + dd + " Replication Log File:" + RepLog + ": Image Server Encoding :" + ISEncoding + ": SMS TimeOut :" + SMSTimeOut + ": SMS Read Interval :" + SMS_READ_SLEEP_TIME + ": SMS Retry Count :" + SMS_NO_OF_RETRYS + ": SMS Generate Log Flag :" + SMS_GENERATE_LOG + ": JNDI Lookup Enabled : " + IsJNDI + ": ISLookupBean : " + ISLookupBean + ": Provider URL :" + ISIIOPURL + ": JNDI Server Name :" + ISJndiServerName + ": JNDI Server Port :" + ISJndiServerPort + ": Image Server JNDI ContextFactory :" + ISJndiContextFactory + ": ISPACKTIMELOG : " + ISPACKTIMELOG + ": HomeFolder : " + HomeFolder + ": ProxyHost : " + ProxyHost + ": ProxyPort : " + ProxyPort + ": ProxyUserName : " + ProxyUserName + ": cacheAddDocs : " + cacheAddDocs + ": cachePageDocs : " + cachePageDocs + ": CacheDir : " + CacheDir + " : ISCLUSTER : " + ISCLUSTER + " : ISReadIni : " + ISReadIni + " : ");
			GenerateISIniLog = false;
		}
		// Only these six tags return a value. Any other tag returns "", including ones read above
		// such as ProxyHost, even though the matching field was set.
		if (Tag.equalsIgnoreCase("LogPath"))
			return RepLog;
		else if (Tag.equalsIgnoreCase("Encoding"))
			return ISEncoding;
		else if (Tag.equalsIgnoreCase("SMSTimeOut"))
			return ("" + SMSTimeOut);
		else if (Tag.equalsIgnoreCase("SMSReadInterval"))
			return ("" + SMS_READ_SLEEP_TIME);
		else if (Tag.equalsIgnoreCase("SMSRetryCount"))
			return ("" + SMS_NO_OF_RETRYS);
		else if (Tag.equalsIgnoreCase("SMSGenerateLog"))
			return ("" + SMS_GENERATE_LOG);
		else
			return "";
	}

	//	**************************************************************************************
	//		Description	:   Gives the value of the given SMS parameter for a site of a cabinet,
	//	   				:   from the cached SMS info or else from IS.ini (which refreshes the cache)
	//	**************************************************************************************
	public static String readIniForSMS(String Parameter, int siteId, String CabinetName) {
		// Only "SMSIp" and "SMSPort" are answered from the cache, and only when both the cabinet
		// and the site are cached; any other parameter, or a miss, rereads IS.ini. The reread
		// first replaces SMSInfo with an empty table, dropping cached sites for every cabinet. It
		// reads IS.ini from the working directory only, not from the configured location that
		// readIni uses.
		String ReturnParam = "";
		Hashtable SMSSiteInfoMap = null;
		SMSSiteInfo SiteInfo = null;
		if ((SMSSiteInfoMap = (Hashtable) SMSInfo.get(CabinetName)) != null) {

			if ((SiteInfo = (SMSSiteInfo) SMSSiteInfoMap.get("" + siteId)) != null) {
				if (Parameter.equalsIgnoreCase("SMSIp"))
					return SiteInfo.SMSIPAddress;
				if (Parameter.equalsIgnoreCase("SMSPort"))
					return ("" + SiteInfo.Port);
			}
		}
		SMSInfo = new Hashtable();
		try {
			File IniFileObj = new File("IS.ini");
			long IniLength = IniFileObj.length();
			FileReader IniFileReader = null;
			if (IniFileObj.exists()) {
				IniFileReader = new FileReader(IniFileObj);
				char IniChars[] = new char[(int) IniLength];
				try {
					IniFileReader.read(IniChars, 0, (int) IniLength);
				} finally {
					IniFileReader.close();
				}
				if (IniLength != 0) {
					// The whole text is upper-cased before parsing, so any value returned or
					// cached, such as an SMS address, comes back in upper case.
					String IniFile = new String(IniChars).toUpperCase();
					XMLParser IniXML = new XMLParser(IniFile);
					String StrCabName = IniXML.getValueOf("Cabinets");
					XMLParser OutXML = new XMLParser(StrCabName);

					for (int noOfFields = OutXML.getNoOfFields("Cabinet"); noOfFields > 0; noOfFields--) {
						String CabinetStrTmp = new String();
						CabinetStrTmp = OutXML.getNextValueOf("Cabinet");
						XMLParser CabinetXML = new XMLParser(CabinetStrTmp);
						String CabName = CabinetXML.getValueOf("CabinetName");

						// Cabinet names are compared ignoring case. Every site of the matching
						// cabinet is cached, while ReturnParam comes only from the entry whose
						// SiteId equals siteId.
						if (CabName.equalsIgnoreCase(CabinetName)) {
							String StrSites = CabinetXML.getValueOf("Sites");
							XMLParser SitesXML = new XMLParser(StrSites);
							int noOfSites = SitesXML.getNoOfFields("Site");
							SMSSiteInfoMap = new Hashtable();

							while (noOfSites > 0) {
								String SiteIdStrTmp = new String();
								int SiteIdTmp;
								String SiteStr = SitesXML.getNextValueOf("Site");
								XMLParser Site_XML = new XMLParser(SiteStr);
								SiteIdStrTmp = Site_XML.getValueOf("SiteId");
								// A SiteId that is not a number skips that site; the counter still
								// decreases, so the remaining sites are read.
								try {
									SiteIdTmp = Integer.parseInt(SiteIdStrTmp);
								} catch (NumberFormatException e) {
									noOfSites--;
									continue;
								}
								if (SiteIdTmp == siteId) {
									ReturnParam = Site_XML.getValueOf(Parameter);
								}
								SMSSiteInfoMap.put(SiteIdStrTmp, new SMSSiteInfo(Site_XML.getValueOf("SMSIp"), Site_XML.getValueOf("SMSPort")));
								noOfSites--;
							}
							// If several cabinet entries share the name, the later one's site
							// table replaces the earlier one's in SMSInfo.
							SMSInfo.put(CabinetName, SMSSiteInfoMap);
						}
					}
				}
			}
		} catch (Exception e) {
			JerrLog.error("Exception in reading IS.ini", e);
		}
		return ReturnParam;
	}

	//	**************************************************************************************
	//		Description	:   Gives the value of the given tag in the ImageServer ini file (IS.ini)
	//	**************************************************************************************
	public static String readIniForSMS(String Parameter) {
		// Returns the value of Parameter from the upper-cased IS.ini in the working directory, or
		// "" when the file is missing, empty or unreadable. Errors are not logged.
		String ReturnParam = "";
		try {
			File IniFileObj = new File("IS.ini");
			long IniLength = IniFileObj.length();
			FileReader IniFileReader = null;
			if (IniFileObj.exists()) {
				IniFileReader = new FileReader(IniFileObj);
				char IniChars[] = new char[(int) IniLength];
				try {
					IniFileReader.read(IniChars, 0, (int) IniLength);
				} finally {
					IniFileReader.close();
				}
				if (IniLength != 0) {
					String IniFile = new String(IniChars).toUpperCase();
					XMLParser IniXML = new XMLParser(IniFile);
					ReturnParam = IniXML.getValueOf(Parameter);
				}
			}
		} catch (Exception e) {
		}
		return ReturnParam;
	}

	/**
	 * SiteId is passed ahead of VolumeId in the LockObject call, the reverse of this method's
	 * parameter order. The stack trace is printed before the oRetVal code is returned.
	 */
	public int JPISLockObject(String cabinetName, short VolumeId, int VolBlockId, short SiteId, int UserId, short ProcId, JPDBInteger LockBy, JPDBShort ForProcId, JPDBInteger oSQLStat) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.LockObject(cabinetName, SiteId, VolumeId, VolBlockId, UserId, ProcId, LockBy, ForProcId, oSQLStat);
			return 1;
		} catch (JPISException Excep) {
			Excep.printStackTrace();
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * As in JPISLockObject, SiteId is passed ahead of VolumeId to UNLockObject, followed by
	 * VolBlockId and oSQLStat.
	 */
	public int JPISUNLockObject(String cabinetName, short VolumeId, int VolBlockId, short SiteId, int UserId, JPDBInteger oSQLStat) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.UNLockObject(cabinetName, SiteId, VolumeId, VolBlockId, oSQLStat);
			return 1;
		} catch (JPISException Excep) {
			Excep.printStackTrace();
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * Locking form of JPISCompactVolume: UserId, LockBy and ProcId are forwarded, and, as in the
	 * simpler form, any other Exception returns -1000.
	 */
	public int JPISCompactVolume(String cabinetName, short VolumeId, short SiteId, int UserId, JPDBInteger LockBy, JPDBShort ProcId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.CompactVolume(cabinetName, VolumeId, SiteId, UserId, LockBy, ProcId);
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		} catch (Exception e) {
			e.printStackTrace();
			return -1000;
		}
		return 1;
	}

	public int JPISCompactVolumeBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId, int UserId, JPDBInteger LockBy, JPDBShort ProcId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.CompactVolumeBlock(cabinetName, VolumeId, VolBlockId, SiteId, UserId, LockBy, ProcId);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * Same as the five-argument move, plus UserId, LockBy and ProcId; it prints the trace on
	 * failure.
	 */
	public int JPISMoveVolBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId, String NewVolBlockPath, int UserId, JPDBInteger LockBy, JPDBShort ProcId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.MoveVolBlock(cabinetName, VolumeId, VolBlockId, SiteId, NewVolBlockPath.trim(), UserId, LockBy, ProcId);
			return 1;
		} catch (JPISException Excep) {
			Excep.printStackTrace();
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * NewDefVolumePath is trimmed, so a null path throws NullPointerException out of the method.
	 */
	public int JPISChangeDefVolumePath(String cabinetName, short VolumeId, short SiteId, String NewDefVolumePath) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.ChangeDefVolumePath(cabinetName, VolumeId, SiteId, NewDefVolumePath.trim());
			return 1;
		} catch (JPISException Excep) {
			Excep.printStackTrace();
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	/**
	 * Same as the three-argument replicate, with UserId, LockBy and ProcId forwarded; the block
	 * form that follows does the same for a single VolBlockId.
	 */
	public int JPISReplicateVolume(String cabinetName, short VolumeId, short RepSite, int UserId, JPDBInteger LockBy, JPDBShort ProcId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.ReplicateVolume(cabinetName, VolumeId, RepSite, UserId, LockBy, ProcId);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	public int JPISReplicateVolumeBlock(String cabinetName, short VolumeId, short RepSite, int VolBlockId, int UserId, JPDBInteger LockBy, JPDBShort ProcId) {
		CImageServer.Init();
		if (JtsIsrvr == null)
			return -6020;
		try {
			CPISVolumeTxn.ReplicateVolumeBlock(cabinetName, VolumeId, RepSite, VolBlockId, UserId, LockBy, ProcId);
			return 1;
		} catch (JPISException Excep) {
			int Stat = oRetVal.m_nErrorCode;
			return Stat;
		}
	}

	// Builds an HCP client from the credentials stored for the cabinet and site
	public static HCPClient JPISGetHCPClient(String cabinetName, int SiteId, JtsImgSrvr JtsIsrvr) throws JPISException {
		// Asks the server for the namespace, user name and encoded password stored for cabinetName
		// and SiteId. It decodes the password with JTSSecurity.decode and builds a new HCPClient
		// on every call, with no caching. The connection is the JtsIsrvr argument, which shadows
		// the static field. A JtsException keeps its code; any other Exception or Error becomes
		// -6027.
		HCPClient hcpclient = null;
		try {
			JPDBString strNameSpace = new JPDBString();
			JPDBString strUserName = new JPDBString();
			JPDBString strPassword = new JPDBString();
			JPDBInteger oSQLStat = new JPDBInteger();
			JtsIsrvr.NGOISGetHCPCredentials(cabinetName, SiteId, strNameSpace, strUserName, strPassword, oSQLStat);
			// A nonzero oSQLStat means the credentials query failed. It is logged and raised
			// inside the try, where the catch clauses below also apply to it.
			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CImageServer/JPISGetHCPClient", oSQLStat.errorMsg, false, null);
				String message = "CImageServer/JPISGetHCPClient : " + oSQLStat.errorMsg;
				throw new JPISException(oSQLStat.value, message);
			}
			String decodedPassword = new String(JTSSecurity.decode(strPassword.value));
			HCPCredentials credentials = new HCPCredentials(strUserName.value, decodedPassword);
			hcpclient = new HCPClient(credentials, strNameSpace.value);
		} catch (JtsException e) {
			int JtsCode = e.getErrorCode();
			CPISGeneral.ErrorLog_MT(5, JtsCode, "JPISGetHCPClient", e.errorMsg, false, null, e);
			String message = "JPISGetHCPClient : " + e.errorMsg;
			throw new JPISException(JtsCode, message);
		} catch (Exception e) {
			String message = "CImageServer/JPISGetHCPClient : Exception in fetching HCP client." + e.getMessage();
			CPISGeneral.ErrorLog_MT(-6027, -6027, "CImageServer/JPISGetHCPClient", message, false, null, e);
			throw new JPISException(-6027, message);
		} catch (Error e) {
			String message = "CImageServer/JPISGetHCPClient : Error in fetching HCP client." + e.getMessage();
			CPISGeneral.ErrorLog_MT(-6027, -6027, "CImageServer/JPISGetHCPClient", message, false, null, e);
			throw new JPISException(-6027, message);
		}

		return hcpclient;
	}

	// Amazon S3 client, cached per cabinet and site
	public static AmazonS3 JPISGetAS3Object(String cabinetName, int SiteId, JtsImgSrvr JtsIsrvr) throws JPISException {
		// The key joins cabinet and site, so "Cab1" and 3 give "Cab1_3". The lookup holds the
		// class lock only briefly. On a miss it calls JPISPutAS3Object, which synchronizes on the
		// same class and checks the map again, so two threads that miss together still create only
		// one client.
		String Key = new StringBuilder(cabinetName).append("_").append(SiteId).toString();
		AmazonS3 objS3;
		synchronized (CImageServer.class) {
			objS3 = (AmazonS3) AS3Map.get(Key);
		}
		if (objS3 == null)
			return JPISPutAS3Object(cabinetName, SiteId, JtsIsrvr);
		return objS3;
	}

	public static synchronized AmazonS3 JPISPutAS3Object(String cabinetName, int SiteId, JtsImgSrvr JtsIsrvr) throws JPISException {
		AmazonS3 s3 = null;
		try {
			String Key = new StringBuilder(cabinetName).append("_").append(SiteId).toString();
			Object o = AS3Map.get(Key);
			// Credentials are fetched and a client is built only for a key not yet in the map.
			if (o == null) {
				JPDBString oAccessKey = new JPDBString();
				JPDBString oSecretKey = new JPDBString();
				JPDBShort StorageType = new JPDBShort();
				JPDBInteger oSQLStat = new JPDBInteger();

				JtsIsrvr.NGOISGetAS3Credentials(cabinetName, SiteId, oAccessKey, oSecretKey, oSQLStat);
				BasicAWSCredentials credentials = new BasicAWSCredentials(oAccessKey.value, oSecretKey.value);
				// A proxy is configured only when host, port, user name and password are all set;
				// if any is missing, the client connects directly.
				if (!ProxyHost.equalsIgnoreCase("") && ProxyPort != -1 && !ProxyUserName.equalsIgnoreCase("") && !ProxyPassword.equalsIgnoreCase("")) {
					ClientConfiguration config = new ClientConfiguration();
					config.setProxyHost(ProxyHost);
					config.setProxyPort(ProxyPort);
					config.setProxyUsername(ProxyUserName);
					config.setProxyPassword(ProxyPassword);
					o = new AmazonS3Client(credentials, config);
				} else
					o = new AmazonS3Client(credentials);
				// The client stays cached for the life of the process; nothing here removes or
				// replaces it.
				AS3Map.put(Key, o);
			}
			s3 = (AmazonS3) o;
		} catch (JtsException e) {
			int JtsCode = e.getErrorCode();
			CPISGeneral.ErrorLog_MT(5, JtsCode, "JPISPutAS3Object", e.errorMsg, false, null, e);
			String message = "JPISPutAS3Object : " + e.errorMsg;
			throw new JPISException(JtsCode, message);
		} catch (Exception e) {
			String message = "CImageServer/JPISPutAS3Object : Exception in fetching Amazon S3 client." + e.getMessage();
			CPISGeneral.ErrorLog_MT(-6026, -6026, "CImageServer/JPISPutAS3Object", message, false, null, e);
			throw new JPISException(-6026, message);
		} catch (Error e) {
			String message = "CImageServer/JPISPutAS3Object : Error in fetching Amazon S3 client." + e.getMessage();
			CPISGeneral.ErrorLog_MT(-6026, -6026, "CImageServer/JPISPutAS3Object", message, false, null, e);
			throw new JPISException(-6026, message);
		}
		return s3;
	}
}
