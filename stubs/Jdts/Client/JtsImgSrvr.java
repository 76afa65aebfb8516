// Stand-in for the transaction server client (Jdts.Client.JtsImgSrvr) and for the server itself: every
// NGOIS* call does its bookkeeping in the in-memory Catalog of the cabinet on the server port connected to,
// shared by every JtsImgSrvr and thread of the JVM. Business failures come back in the status holder.
package Jdts.Client;

import Jdts.Client.Catalog.Block;
import Jdts.Client.Catalog.Copy;
import Jdts.Client.Catalog.Doc;
import Jdts.Client.Catalog.Fail;
import Jdts.Client.Catalog.Lock;
import Jdts.Client.Catalog.Site;
import Jdts.Client.Catalog.VolSite;
import Jdts.Client.Catalog.Volume;
import Jdts.DataObject.*;
import Jdts.excp.JtsException;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.Consumer;

import static Jdts.Client.Catalog.*;

@SuppressWarnings({"rawtypes", "unchecked"})
public class JtsImgSrvr {
	public static final int ERR_NOT_CONNECTED = -1001;
	/** Build number of this stand-in server. */
	static final int BUILD_VERSION = 1;

	private volatile JtsConnection con;
	private boolean ownsConnection;

	// The encoding argument is ignored in this stub. The object starts with no connection, so
	// every catalog call fails with -1001 until an NGOConnectToServer call succeeds.
	public JtsImgSrvr(String encoding) {
	}

	/** Works on the caller's connection, which NGOCloseConnection leaves open. */
	public JtsImgSrvr(JtsConnection con, String encoding) {
		this.con = con;
	}

	// ================= connection =================

	private void open(JtsConnection c) {
		NGOCloseConnection();
		con = c;
		ownsConnection = true;
	}

	// The flag argument is ignored here. JtsConnection accepts only loopback hosts and opens no
	// network connection. Any other host fails with -1002 as unreachable, and a port outside
	// 1..65535 fails as refused.
	public void NGOConnectToServer(String address, short port, int flag) throws JtsException {
		open(new JtsConnection(address, port));
	}

	// ctxFactory, lookupBean, urlPkgPrefix and partition are ignored in this stub. No JNDI lookup
	// is made: the provider URL is only cut down to host:port and connected to like an address,
	// which again works only for loopback hosts.
	public void NGOConnectToServer(String providerUrl, String ctxFactory, String lookupBean, String urlPkgPrefix, String partition) throws JtsException {
		if (providerUrl == null || !providerUrl.contains("://"))
			throw new JtsException(-1012, "Lookup failed: invalid provider URL " + providerUrl);
		open(JtsConnection.byName(providerUrl));
	}

	public void NGOConnectToServer(String providerUrl, String ctxFactory, String lookupBean) throws JtsException {
		NGOConnectToServer(providerUrl, ctxFactory, lookupBean, "", "");
	}

	/** Connects to an application server by name: a provider URL or host:port; a host given without a port is refused. */
	public void NGOConnectToServer(String serverName) throws JtsException {
		open(JtsConnection.byName(serverName));
	}

	public void NGOCloseConnection() {
		if (con != null && ownsConnection)
			con.close();
		con = null;
		ownsConnection = false;
	}

	public boolean getConnectionStatus() {
		JtsConnection c = con;
		return c != null && c.isOpen();
	}

	// ================= plumbing =================

	private interface Body {
		void run(Catalog c);
	}

	private Catalog catalog(String cabinet) throws JtsException {
		JtsConnection c = con;
		if (c == null || !c.isOpen())
			throw new JtsException(ERR_NOT_CONNECTED, "No connection with the Transaction Server");
		return Catalog.of(c.port, cabinet == null ? "" : cabinet);
	}

	private void call(String cabinet, JPDBInteger st, Body body) throws JtsException {
		Catalog c = catalog(cabinet);
		synchronized (c) {
			try {
				if (cabinet == null || cabinet.trim().isEmpty())
					throw fail(ERR_ARGUMENT, "Invalid cabinet name");
				body.run(c);
				st.value = 0;
				st.errorMsg = "";
			} catch (Fail f) {
				st.value = f.code;
				st.errorMsg = f.getMessage();
			}
		}
	}

	/** As call, and reports the holder of a refused lock in lockBy / procId. */
	private void call(String cabinet, JPDBInteger st, JPDBInteger lockBy, JPDBShort procId, Body body) throws JtsException {
		call(cabinet, st, c -> {
			try {
				body.run(c);
			} catch (LockFail f) {
				put(lockBy, f.by.user);
				put(procId, f.by.proc);
				throw f;
			}
		});
	}

	/** For the calls without a status holder: failures become a JtsException. */
	private void run(String cabinet, Body body) throws JtsException {
		JPDBInteger st = new JPDBInteger();
		call(cabinet, st, body);
		if (st.value != 0)
			throw new JtsException(st.value, st.errorMsg);
	}

	private static void put(JPDBInteger h, int v) {
		if (h != null)
			h.value = v;
	}

	private static void put(JPDBShort h, int v) {
		if (h != null)
			h.value = (short) v;
	}

	private static void put(JPDBString h, String v) {
		if (h != null)
			h.value = v == null ? "" : v;
	}

	private static void put(JPDBChar h, char v) {
		if (h != null)
			h.value = v;
	}

	private static void fill(Vector out, List<?> items, JPDBInteger count) {
		out.clear();
		out.addAll(items);
		put(count, items.size());
	}

	private static String nz(String s) {
		return s == null ? "" : s.trim();
	}

	private static boolean given(String s) {
		return s != null && !s.trim().isEmpty();
	}

	/** HCP passwords are kept Base64-encoded (UTF-8), the form the client decodes. */
	private static String encode(String password) {
		return Base64.getEncoder().encodeToString((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
	}

	private static void outs(Site s, JPDBString address, JPDBShort port, JPDBShort type) {
		put(address, s.address);
		put(port, s.port);
		put(type, s.type);
	}

	private static void outs(Volume v, JPDBString name, JPDBShort blockSize, JPDBChar repType) {
		put(name, v.name);
		put(blockSize, v.blockSize);
		put(repType, v.repType);
	}

	private static JPDBISAddress address(Site s) {
		JPDBISAddress a = new JPDBISAddress();
		a.m_nId = s.id;
		a.m_strAddress = s.address;
		a.m_strPort = String.valueOf(s.port);
		return a;
	}

	private static JPDBISIdPath idPath(Block b) {
		JPDBISIdPath p = new JPDBISIdPath();
		p.m_nId = b.id;
		p.m_strPath = b.path;
		return p;
	}

	private static JPDBISSite siteOf(Catalog c, Volume v, short site) {
		Site s = c.site(site);
		JPDBISSite e = new JPDBISSite();
		e.m_nVolumeId = v.id;
		e.m_nId = s.id;
		e.m_strPath = s.address;
		e.m_nPortId = s.port;
		return e;
	}

	private static JPDBISVolume volumeOf(Volume v) {
		JPDBISVolume e = new JPDBISVolume();
		e.m_nVolumeId = v.id;
		e.m_nHomeSite = v.home;
		return e;
	}

	private static JPDBISReplicateDoc docCount(short volume, short site, int docs, long size) {
		JPDBISReplicateDoc e = new JPDBISReplicateDoc();
		e.m_nVolumeId = volume;
		e.m_nSiteId = site;
		e.m_nDocsReplicated = docs;
		e.m_nSumDocSize = size;
		return e;
	}

	private static void uniqueSite(Catalog c, String name, short except) {
		for (Site s : c.sites.values())
			if (s.id != except && s.name.equalsIgnoreCase(name.trim()))
				throw fail(ERR_DUPLICATE, "A site named " + name.trim() + " already exists");
	}

	private static void uniqueVolume(Catalog c, String name, short except) {
		for (Volume v : c.volumes.values())
			if (v.id != except && v.name.equalsIgnoreCase(name.trim()))
				throw fail(ERR_DUPLICATE, "A volume named " + name.trim() + " already exists");
	}

	private static void checkBlockSize(short size) {
		if (size <= 0 || size >= 2048)
			throw fail(ERR_ARGUMENT, "Invalid volume block size " + size + " (1..2047 MB)");
	}

	private static char checkRepType(char t) {
		t = Character.toUpperCase(t);
		if (t != 'A' && t != 'L')
			throw fail(ERR_ARGUMENT, "Invalid replicate type '" + t + "' (A or L)");
		return t;
	}

	private static String checkPath(String path) {
		if (!given(path))
			throw fail(ERR_ARGUMENT, "Invalid volume block path");
		return path.trim();
	}

	private static VolSite newVolSite(Volume v, short site, String path, boolean replica) {
		VolSite vs = v.sites.computeIfAbsent(site, k -> new VolSite());
		vs.site = site;
		vs.path = path;
		vs.replica = replica;
		return vs;
	}

	// ================= sites =================

	public void NGOISRegisterSite(String cabinetName, String SiteAddress, short PortId, String SiteName, JPDBShort SiteId, JPDBInteger oSQLStat) throws JtsException {
		register(cabinetName, SiteAddress, PortId, SiteName, SiteId, oSQLStat, (short) 1, s -> {
		});
	}

	public void NGOISRegisterSite(String cabinetName, String SiteAddress, short PortId, String SiteName, JPDBShort SiteId, JPDBInteger oSQLStat, short SMSType, String AccessKey, String SecretKey) throws JtsException {
		register(cabinetName, SiteAddress, PortId, SiteName, SiteId, oSQLStat, SMSType, s -> {
			s.accessKey = nz(AccessKey);
			s.secretKey = nz(SecretKey);
		});
	}

	public void NGOISRegisterSite(String cabinetName, String SiteAddress, short PortId, String SiteName, JPDBShort SiteId, JPDBInteger oSQLStat, short SMSType, String UserName, String UserPassword, String NameSpace) throws JtsException {
		register(cabinetName, SiteAddress, PortId, SiteName, SiteId, oSQLStat, SMSType, s -> {
			s.user = nz(UserName);
			s.password = encode(UserPassword);
			s.nameSpace = nz(NameSpace);
		});
	}

	private void register(String cabinetName, String address, short port, String name, JPDBShort id, JPDBInteger st, short type, Consumer<Site> account) throws JtsException {
		call(cabinetName, st, c -> {
			checkName(name, "site");
			if (address == null)
				throw fail(ERR_ARGUMENT, "Invalid site address");
			uniqueSite(c, name, (short) 0);
			Site s = new Site();
			s.id = c.newSiteId();
			s.name = name.trim();
			s.address = address.trim();
			s.port = port;
			s.type = type;
			account.accept(s);
			c.sites.put(s.id, s);
			put(id, s.id);
			c.log((short) 0, s.id, "Site " + s.name + " registered at " + s.address + ":" + s.port);
		});
	}

	public void NGOISUnRegisterSite(String cabinetName, short SiteId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			c.site(SiteId);
			for (Volume v : c.volumes.values())
				if (v.sites.containsKey(SiteId))
					throw fail(ERR_STATE, "Site " + SiteId + " is in use by volume " + v.id);
			c.sites.remove(SiteId);
			c.log((short) 0, SiteId, "Site unregistered");
		});
	}

	public void NGOISChangeSiteProperty(String cabinetName, String SiteAddress, short PortId, String SiteName, short SiteId, JPDBInteger oSQLStat, Vector oSiteInfo) throws JtsException {
		change(cabinetName, SiteAddress, PortId, SiteName, SiteId, oSQLStat, oSiteInfo, (short) 0, s -> {
		});
	}

	public void NGOISChangeSiteProperty(String cabinetName, String SiteAddress, short PortId, String SiteName, short SiteId, JPDBInteger oSQLStat, Vector oSiteInfo, short SMSType, String AccessKey, String SecretKey) throws JtsException {
		change(cabinetName, SiteAddress, PortId, SiteName, SiteId, oSQLStat, oSiteInfo, SMSType, s -> {
			if (given(AccessKey))
				s.accessKey = AccessKey.trim();
			if (given(SecretKey))
				s.secretKey = SecretKey.trim();
		});
	}

	public void NGOISChangeSiteProperty(String cabinetName, String SiteAddress, short PortId, String SiteName, short SiteId, JPDBInteger oSQLStat, Vector oSiteInfo, short SMSType, String UserName, String UserPassword, String NameSpace) throws JtsException {
		change(cabinetName, SiteAddress, PortId, SiteName, SiteId, oSQLStat, oSiteInfo, SMSType, s -> {
			if (given(UserName))
				s.user = UserName.trim();
			if (given(UserPassword))
				s.password = encode(UserPassword);
			if (given(NameSpace))
				s.nameSpace = NameSpace.trim();
		});
	}

	/** Changes what is given (empty name/address, port 0 and type 0 keep the old value); oSiteInfo gets the previous JPDBISAddress. */
	private void change(String cabinetName, String address, short port, String name, short id, JPDBInteger st, Vector previous, short type, Consumer<Site> account) throws JtsException {
		call(cabinetName, st, c -> {
			Site s = c.site(id);
			if (given(name))
				uniqueSite(c, name, id);
			previous.clear();
			previous.add(address(s));
			if (given(name))
				s.name = name.trim();
			if (given(address))
				s.address = address.trim();
			if (port != 0)
				s.port = port;
			if (type > 0)
				s.type = type;
			account.accept(s);
			c.log((short) 0, id, "Site properties changed: " + s.name + " at " + s.address + ":" + s.port);
		});
	}

	public void NGOISCheckSite(String cabinetName, short SiteId, JPDBString oSiteAddress, JPDBShort oPortId, JPDBInteger oSQLStat) throws JtsException {
		NGOISCheckSite(cabinetName, SiteId, oSiteAddress, oPortId, oSQLStat, null, null, null);
	}

	public void NGOISCheckSite(String cabinetName, short SiteId, JPDBString oSiteAddress, JPDBShort oPortId, JPDBInteger oSQLStat, JPDBShort oSMSType, JPDBString oAccesskey) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Site s = c.site(SiteId);
			outs(s, oSiteAddress, oPortId, oSMSType);
			put(oAccesskey, s.accessKey);
		});
	}

	public void NGOISCheckSite(String cabinetName, short SiteId, JPDBString oSiteAddress, JPDBShort oPortId, JPDBInteger oSQLStat, JPDBShort oSMSType, JPDBString oUserName, JPDBString oNameSpace) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Site s = c.site(SiteId);
			outs(s, oSiteAddress, oPortId, oSMSType);
			put(oUserName, s.user);
			put(oNameSpace, s.nameSpace);
		});
	}

	public void NGOISGetSitesList(String cabinetName, JPDBInteger oNoOfSitesFnd, JPDBInteger oSQLStat, Vector vSiteList) throws JtsException {
		NGOISGetSitesList(cabinetName, oNoOfSitesFnd, oSQLStat, vSiteList, 0);
	}

	/** Elements: JPDBISAddress (site id, storage server address, port as a decimal String). ErrFlag changes nothing. */
	public void NGOISGetSitesList(String cabinetName, JPDBInteger oNoOfSitesFnd, JPDBInteger oSQLStat, Vector vSiteList, int ErrFlag) throws JtsException {
		call(cabinetName, oSQLStat, c -> fill(vSiteList, c.sites.values().stream().map(JtsImgSrvr::address).toList(), oNoOfSitesFnd));
	}

	/** WebProcessid 1 registers the web address/port of the site, 2 gets it, 3 changes it; the outs give the stored values. */
	public void NGOISWebProcessForSite(String cabinetName, short SiteId, String WebAddress, short WebPort, short WebProcessid, JPDBString oWebAddress, JPDBShort oWebPort, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Site s = c.site(SiteId);
			if (WebProcessid < 1 || WebProcessid > 3)
				throw fail(ERR_ARGUMENT, "Invalid web process id " + WebProcessid);
			if (WebProcessid != 1 && s.webAddress == null)
				throw fail(ERR_STATE, "No web address is registered for site " + SiteId);
			if (WebProcessid != 2) {
				if (WebAddress == null)
					throw fail(ERR_ARGUMENT, "Invalid web address");
				s.webAddress = WebAddress.trim();
				s.webPort = WebPort;
				c.log((short) 0, SiteId, "Web address set to " + s.webAddress + ":" + s.webPort);
			}
			put(oWebAddress, s.webAddress);
			put(oWebPort, s.webPort);
		});
	}

	// ================= volumes =================

	public void NGOISCreateVolume(String cabinetName, short HomeSite, String VolumeName, short VolBlockSize, String VolBlockPath, char RepType, JPDBShort NewVolumeId, JPDBString HomeAdd, JPDBShort HomePort, JPDBInteger oSQLStat) throws JtsException {
		NGOISCreateVolume(cabinetName, HomeSite, VolumeName, VolBlockSize, VolBlockPath, RepType, NewVolumeId, HomeAdd, HomePort, oSQLStat, null);
	}

	public void NGOISCreateVolume(String cabinetName, short HomeSite, String VolumeName, short VolBlockSize, String VolBlockPath, char RepType, JPDBShort NewVolumeId, JPDBString HomeAdd, JPDBShort HomePort, JPDBInteger oSQLStat, JPDBShort oSMSType) throws JtsException {
		NGOISCreateVolume(cabinetName, HomeSite, VolumeName, VolBlockSize, VolBlockPath, RepType, NewVolumeId, HomeAdd, HomePort, oSQLStat, oSMSType, 'N', "", "");
	}

	/** Creates the volume, not yet finalised, with its volume block 0 on the home site at VolBlockPath. */
	public void NGOISCreateVolume(String cabinetName, short HomeSite, String VolumeName, short VolBlockSize, String VolBlockPath, char RepType, JPDBShort NewVolumeId, JPDBString HomeAdd, JPDBShort HomePort, JPDBInteger oSQLStat, JPDBShort oSMSType, char VolEncrFlag, String PasswordAlgorithm, String EncrKey) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Site s = c.site(HomeSite);
			checkName(VolumeName, "volume");
			uniqueVolume(c, VolumeName, (short) 0);
			checkBlockSize(VolBlockSize);
			Volume v = new Volume();
			v.repType = checkRepType(RepType);
			String path = checkPath(VolBlockPath);
			v.id = c.newVolumeId();
			v.name = VolumeName.trim();
			v.home = HomeSite;
			v.blockSize = VolBlockSize;
			v.encrFlag = VolEncrFlag == 'Y' || VolEncrFlag == 'y' ? 'Y' : 'N';
			v.encrAlgorithm = nz(PasswordAlgorithm);
			v.encrKey = nz(EncrKey);
			c.volumes.put(v.id, v);
			c.log(v.id, HomeSite, "Volume " + v.name + " created");
			c.addBlock(v, newVolSite(v, HomeSite, path, false), 0, path);
			put(NewVolumeId, v.id);
			outs(s, HomeAdd, HomePort, oSMSType);
		});
	}

	/** Rollback of NGOISCreateVolume: only a volume not yet finalised can be removed this way. */
	public void NGOISDeleteVolumeFromDB(String cabinetName, short VolumeId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			if (c.volume(VolumeId).finalised)
				throw fail(ERR_STATE, "Volume " + VolumeId + " is finalised; delete it with its volume blocks");
			c.volumes.remove(VolumeId);
			c.locks.values().removeIf(l -> l.volume == VolumeId);
			c.log(VolumeId, (short) 0, "Volume creation rolled back");
		});
	}

	public void NGOISFinaliseVolume(String cabinetName, short VolumeId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			c.volume(VolumeId).finalised = true;
			c.log(VolumeId, (short) 0, "Volume finalised");
		});
	}

	private VolSite addReplica(Catalog c, short volume, short site, String path) {
		Volume v = c.volume(volume);
		c.site(site);
		String p = checkPath(path);
		if (site == v.home)
			throw fail(ERR_STATE, "Site " + site + " is the home site of volume " + volume);
		VolSite vs = v.sites.get(site);
		if (vs != null && vs.replica)
			throw fail(ERR_DUPLICATE, "Site " + site + " is already a replica site of volume " + volume);
		c.log(volume, site, "Replica site added with path " + p);
		return newVolSite(v, site, p, true);
	}

	public void NGOISAddSiteForVolReplication(String cabinetName, short VolumeId, short ReplicaSite, String ReplicaPath, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> addReplica(c, VolumeId, ReplicaSite, ReplicaPath));
	}

	/** Adds the replica site with its volume block 0 (the caller creates the file). */
	public void NGOISCreateVolumeReplica(String cabinetName, short VolumeId, short ReplicaSite, String ReplicaPath, JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			VolSite old = v.sites.get(ReplicaSite);
			if (old != null && !old.blocks.isEmpty())
				throw fail(ERR_STATE, "Site " + ReplicaSite + " still holds volume blocks of volume " + VolumeId);
			VolSite vs = addReplica(c, VolumeId, ReplicaSite, ReplicaPath);
			c.addBlock(v, vs, 0, vs.path);
			outs(c.site(ReplicaSite), oRemoteSiteAdd, oRemotePortId, null);
		});
	}

	/** Ends replication to the site: its pending copies and replication locks go; its blocks stay listed. */
	private void dropReplica(Catalog c, Volume v, VolSite vs) {
		vs.replica = false;
		vs.proposed = -1;
		for (Doc d : v.docs.values())
			d.pending.remove(vs.site);
		c.locks.values().removeIf(l -> l.volume == v.id && l.replica == vs.site);
		if (vs.blocks.isEmpty())
			v.sites.remove(vs.site);
		c.log(v.id, vs.site, "Replica site removed");
	}

	public void NGOISDeleteSiteForVolReplication(String cabinetName, short VolumeId, short ReplicaSite, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			dropReplica(c, v, c.replica(v, ReplicaSite));
		});
	}

	/** Ends replication to the site and lists the volume's blocks there (JPDBISIdPath) for deletion. */
	public void NGOISGetDeleteVolumeReplicaInfo(String cabinetName, short VolumeId, short ReplicaSite, JPDBInteger oNoOfBlocks, JPDBString oRemoteSiteAdd, JPDBShort oPortId, JPDBInteger oSQLStat, Vector vVolBlkList) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			if (ReplicaSite == v.home)
				throw fail(ERR_STATE, "Site " + ReplicaSite + " is the home site of volume " + VolumeId);
			VolSite vs = c.volSite(v, ReplicaSite);
			List<JPDBISIdPath> blocks = vs.blocks.values().stream().map(JtsImgSrvr::idPath).toList();
			if (vs.replica)
				dropReplica(c, v, vs);
			fill(vVolBlkList, blocks, oNoOfBlocks);
			outs(c.site(ReplicaSite), oRemoteSiteAdd, oPortId, null);
		});
	}

	public void NGOISGetDeleteVolumeInfo(String cabinetName, short VolumeId, JPDBShort oHomeSite, JPDBString oSiteAdd, JPDBShort oPortId, JPDBInteger oNoOfBlocks, JPDBInteger oSQLStat, Vector vVolBlkList) throws JtsException {
		NGOISGetDeleteVolumeInfo(cabinetName, VolumeId, oHomeSite, oSiteAdd, oPortId, oNoOfBlocks, oSQLStat, vVolBlkList, null);
	}

	/** Lists the volume's blocks on its home site (JPDBISIdPath). */
	public void NGOISGetDeleteVolumeInfo(String cabinetName, short VolumeId, JPDBShort oHomeSite, JPDBString oSiteAdd, JPDBShort oPortId, JPDBInteger oNoOfBlocks, JPDBInteger oSQLStat, Vector vVolBlkList, JPDBShort oSMSType) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			fill(vVolBlkList, v.sites.get(v.home).blocks.values().stream().map(JtsImgSrvr::idPath).toList(), oNoOfBlocks);
			put(oHomeSite, v.home);
			outs(c.site(v.home), oSiteAdd, oPortId, oSMSType);
		});
	}

	/** Removes the volume once its home site holds no more blocks. */
	public void NGOISDeleteVolume(String cabinetName, short VolumeId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			int left = v.sites.get(v.home).blocks.size();
			if (left > 0)
				throw fail(ERR_STATE, "Volume " + VolumeId + " still has " + left + " volume blocks on its home site");
			c.volumes.remove(VolumeId);
			c.locks.values().removeIf(l -> l.volume == VolumeId);
			c.log(VolumeId, v.home, "Volume " + v.name + " deleted");
		});
	}

	/** Fills what callers need to patch the header of the current block of the home site. */
	private static Block currentOuts(Catalog c, Volume v, JPDBInteger block, JPDBString path, JPDBShort home, JPDBString homeAdd, JPDBShort homePort, JPDBShort type) {
		Block b = c.current(v.sites.get(v.home));
		if (b == null)
			throw fail(ERR_NO_BLOCK, "Volume " + v.id + " has no volume block on its home site");
		put(block, b.id);
		put(path, b.path);
		put(home, v.home);
		outs(c.site(v.home), homeAdd, homePort, type);
		return b;
	}

	public void NGOISRenameVolume(String cabinetName, short VolumeId, String NewVolumeName, JPDBInteger CurrVolBlock, JPDBString CurrVolBlockPath, JPDBString VolumeName, JPDBShort HomeSite, JPDBString HomeSiteAdd, JPDBShort HomePort, JPDBInteger oSQLStat) throws JtsException {
		NGOISRenameVolume(cabinetName, VolumeId, NewVolumeName, CurrVolBlock, CurrVolBlockPath, VolumeName, HomeSite, HomeSiteAdd, HomePort, oSQLStat, null);
	}

	/** VolumeName gets the old name. */
	public void NGOISRenameVolume(String cabinetName, short VolumeId, String NewVolumeName, JPDBInteger CurrVolBlock, JPDBString CurrVolBlockPath, JPDBString VolumeName, JPDBShort HomeSite, JPDBString HomeSiteAdd, JPDBShort HomePort, JPDBInteger oSQLStat, JPDBShort oSMSType) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			checkName(NewVolumeName, "volume");
			uniqueVolume(c, NewVolumeName, VolumeId);
			currentOuts(c, v, CurrVolBlock, CurrVolBlockPath, HomeSite, HomeSiteAdd, HomePort, oSMSType);
			put(VolumeName, v.name);
			v.name = NewVolumeName.trim();
			c.log(VolumeId, v.home, "Volume renamed to " + v.name);
		});
	}

	public void NGOISChangeVolBlockSize(String cabinetName, short VolumeId, short NewVolBlockSize, int Flag, JPDBInteger CurrVolBlock, JPDBString CurrVolBlockPath, JPDBShort VolBlockSize, JPDBShort HomeSite, JPDBString HomeSiteAdd, JPDBShort HomePort, JPDBInteger oSQLStat) throws JtsException {
		NGOISChangeVolBlockSize(cabinetName, VolumeId, NewVolBlockSize, Flag, CurrVolBlock, CurrVolBlockPath, VolBlockSize, HomeSite, HomeSiteAdd, HomePort, oSQLStat, null);
	}

	/** VolBlockSize gets the old size; Flag 0 (rollback) sets the size back the same way. */
	public void NGOISChangeVolBlockSize(String cabinetName, short VolumeId, short NewVolBlockSize, int Flag, JPDBInteger CurrVolBlock, JPDBString CurrVolBlockPath, JPDBShort VolBlockSize, JPDBShort HomeSite, JPDBString HomeSiteAdd, JPDBShort HomePort, JPDBInteger oSQLStat, JPDBShort oSMSType) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			checkBlockSize(NewVolBlockSize);
			currentOuts(c, v, CurrVolBlock, CurrVolBlockPath, HomeSite, HomeSiteAdd, HomePort, oSMSType);
			put(VolBlockSize, v.blockSize);
			v.blockSize = NewVolBlockSize;
			c.log(VolumeId, v.home, (Flag == 0 ? "Volume block size restored to " : "Volume block size changed to ") + v.blockSize + " MB");
		});
	}

	public void NGOISChangeReplicateType(String cabinetName, short VolumeId, char NewReplicateType, JPDBInteger CurrVolBlock, JPDBString CurrVolBlockPath, JPDBChar ReplicateType, JPDBShort HomeSite, JPDBString HomeSiteAdd, JPDBShort HomePort, JPDBInteger oSQLStat) throws JtsException {
		NGOISChangeReplicateType(cabinetName, VolumeId, NewReplicateType, CurrVolBlock, CurrVolBlockPath, ReplicateType, HomeSite, HomeSiteAdd, HomePort, oSQLStat, null);
	}

	/** ReplicateType gets the old type. */
	public void NGOISChangeReplicateType(String cabinetName, short VolumeId, char NewReplicateType, JPDBInteger CurrVolBlock, JPDBString CurrVolBlockPath, JPDBChar ReplicateType, JPDBShort HomeSite, JPDBString HomeSiteAdd, JPDBShort HomePort, JPDBInteger oSQLStat, JPDBShort oSMSType) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			char t = checkRepType(NewReplicateType);
			currentOuts(c, v, CurrVolBlock, CurrVolBlockPath, HomeSite, HomeSiteAdd, HomePort, oSMSType);
			put(ReplicateType, v.repType);
			v.repType = t;
			c.log(VolumeId, v.home, "Replicate type changed to " + t);
		});
	}

	/** Registers the next volume block of the volume on SiteId (after setting the site's default path when given). */
	private void allocate(String cabinetName, short VolumeId, short SiteId, String newPath, JPDBString oVolBlockPath, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBInteger oNewBlockId, JPDBString oSiteAddress, JPDBShort oPortId, JPDBShort oHomeSite, JPDBInteger oSQLStat, JPDBShort oSMSType) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			VolSite vs = c.volSite(v, SiteId);
			if (newPath != null) {
				vs.path = checkPath(newPath);
				c.log(VolumeId, SiteId, "Default volume path changed to " + vs.path);
			}
			Block b = c.addBlock(v, vs, vs.nextBlock, vs.path);
			put(oVolBlockPath, b.path);
			outs(v, oVolumeName, oVolBlockSize, oReplicateType);
			put(oNewBlockId, b.id);
			outs(c.site(SiteId), oSiteAddress, oPortId, oSMSType);
			put(oHomeSite, v.home);
		});
	}

	public void NGOISChangeDefVolumePathExt(String cabinetName, short VolumeId, short SiteId, String NewDefVolumePath, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBInteger oNewBlockId, JPDBString oSiteAddress, JPDBShort oPortId, JPDBShort oHomeSite, JPDBInteger oSQLStat) throws JtsException {
		NGOISChangeDefVolumePathExt(cabinetName, VolumeId, SiteId, NewDefVolumePath, oVolumeName, oVolBlockSize, oReplicateType, oNewBlockId, oSiteAddress, oPortId, oHomeSite, oSQLStat, null);
	}

	public void NGOISChangeDefVolumePathExt(String cabinetName, short VolumeId, short SiteId, String NewDefVolumePath, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBInteger oNewBlockId, JPDBString oSiteAddress, JPDBShort oPortId, JPDBShort oHomeSite, JPDBInteger oSQLStat, JPDBShort oSMSType) throws JtsException {
		allocate(cabinetName, VolumeId, SiteId, NewDefVolumePath == null ? "" : NewDefVolumePath, null, oVolumeName, oVolBlockSize, oReplicateType, oNewBlockId, oSiteAddress, oPortId, oHomeSite, oSQLStat, oSMSType);
	}

	public void NGOISGetVolumeAttributes(String cabinetName, short VolumeId, JPDBShort HomeSite, JPDBString SiteName, JPDBString VolumeName, JPDBShort VolBlockSize, JPDBChar RepType, JPDBString DefVolumePath, JPDBInteger oSQLStat) throws JtsException {
		NGOISGetVolumeAttributes(cabinetName, VolumeId, HomeSite, SiteName, VolumeName, VolBlockSize, RepType, DefVolumePath, oSQLStat, null, null, null);
	}

	public void NGOISGetVolumeAttributes(String cabinetName, short VolumeId, JPDBShort oHomeSite, JPDBString oSiteName, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oRepType, JPDBString oVolBlockPath, JPDBInteger oSQLStat, JPDBChar oVolEncrFlag, JPDBString oPasswordAlgorithm, JPDBString oEncrKey) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			put(oHomeSite, v.home);
			put(oSiteName, c.site(v.home).name);
			outs(v, oVolumeName, oVolBlockSize, oRepType);
			put(oVolBlockPath, v.sites.get(v.home).path);
			put(oVolEncrFlag, v.encrFlag);
			put(oPasswordAlgorithm, v.encrAlgorithm);
			put(oEncrKey, v.encrKey);
		});
	}

	public void NGOISGetVolumeId(String cabinetName, String VolumeName, JPDBShort VolumeId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			for (Volume v : c.volumes.values())
				if (VolumeName != null && v.name.equalsIgnoreCase(VolumeName.trim())) {
					put(VolumeId, v.id);
					return;
				}
			throw fail(ERR_NO_VOLUME, "No volume named " + VolumeName);
		});
	}

	/** Elements: JPDBISVolume (volume id, home site). */
	public void NGOISGetVolumesList(String cabinetName, JPDBInteger oNoOfVolumes, JPDBInteger oSQLStat, Vector vVolumeList) throws JtsException {
		call(cabinetName, oSQLStat, c -> fill(vVolumeList, c.volumes.values().stream().map(JtsImgSrvr::volumeOf).toList(), oNoOfVolumes));
	}

	/** Elements: JPDBISSite (volume id, site id, site address, port), the home site first, then the replica sites. */
	public void NGOISGetSitesForVolume(String cabinetName, short VolumeId, JPDBInteger oNoOfSitesFnd, JPDBInteger oSQLStat, Vector vSiteInfoList) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			List<JPDBISSite> l = new ArrayList<>();
			l.add(siteOf(c, v, v.home));
			for (VolSite vs : v.sites.values())
				if (vs.replica)
					l.add(siteOf(c, v, vs.site));
			fill(vSiteInfoList, l, oNoOfSitesFnd);
		});
	}

	/** Elements: JPDBISSite, one per (volume, replica site). */
	public void NGOISGetSitesForAllVolumes(String cabinetName, Vector vVolReplicas, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			List<JPDBISSite> l = new ArrayList<>();
			for (Volume v : c.volumes.values())
				for (VolSite vs : v.sites.values())
					if (vs.replica)
						l.add(siteOf(c, v, vs.site));
			fill(vVolReplicas, l, null);
		});
	}

	/** Elements: JPDBISVolume of every volume stored on the site (home, replica, or holding blocks). */
	public void NGOISGetVolumesInfoForSite(String cabinetName, short SiteId, JPDBInteger oSQLStat, JPDBInteger TotalNoOfRecords, Vector vVolumeList) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			c.site(SiteId);
			fill(vVolumeList, c.volumes.values().stream().filter(v -> v.sites.containsKey(SiteId)).map(JtsImgSrvr::volumeOf).toList(), TotalNoOfRecords);
		});
	}

	// ================= volume blocks =================

	public void NGOISCreateVolBlock(String cabinetName, short VolumeId, short SiteId, JPDBString oVolBlockPath, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBInteger oNewBlockId, JPDBString oSiteAddress, JPDBShort oPortId, JPDBShort oHomeSite, JPDBInteger oSQLStat) throws JtsException {
		NGOISCreateVolBlock(cabinetName, VolumeId, SiteId, oVolBlockPath, oVolumeName, oVolBlockSize, oReplicateType, oNewBlockId, oSiteAddress, oPortId, oHomeSite, oSQLStat, null);
	}

	public void NGOISCreateVolBlock(String cabinetName, short VolumeId, short SiteId, JPDBString oVolBlockPath, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBInteger oNewBlockId, JPDBString oSiteAddress, JPDBShort oPortId, JPDBShort oHomeSite, JPDBInteger oSQLStat, JPDBShort oSMSType) throws JtsException {
		allocate(cabinetName, VolumeId, SiteId, null, oVolBlockPath, oVolumeName, oVolBlockSize, oReplicateType, oNewBlockId, oSiteAddress, oPortId, oHomeSite, oSQLStat, oSMSType);
	}

	/**
	 * Rollback of a block allocation: removes the block if it holds no document, else (id 0, as the replication
	 * callers pass) cancels the block that NGOISReplicateVolBlock proposed for the site.
	 */
	public void NGOISDeleteCreatedVolBlock(String cabinetName, short VolumeId, short SiteId, int VolBlockId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			VolSite vs = c.volSite(v, SiteId);
			Block b = vs.blocks.get(VolBlockId);
			if (b != null && c.copiesIn(v, b, true).isEmpty() && c.conflict(SiteId, VolumeId, b.id, null, (short) 0) == null)
				c.removeBlock(v, vs, b);
			else if (vs.proposed >= 0 && (VolBlockId == 0 || VolBlockId == vs.proposed))
				vs.proposed = -1;
			else if (b != null)
				throw fail(ERR_STATE, "Volume block " + VolBlockId + " of volume " + VolumeId + " on site " + SiteId + " is in use");
			else
				c.block(v, SiteId, VolBlockId);
		});
	}

	/** Removes a block and the document copies in it; Version, DiskId, OldVolumeId name its file. */
	public void NGOISDeleteVolBlock(String cabinetName, short VolumeId, short SiteId, int VolBlockId, JPDBString Version, JPDBShort DiskId, JPDBShort OldVolumeId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			Block b = c.block(v, SiteId, VolBlockId);
			c.free(SiteId, VolumeId, VolBlockId, null, (short) 0);
			put(Version, b.version);
			put(DiskId, b.diskId);
			put(OldVolumeId, b.oldVolumeId);
			c.removeBlock(v, v.sites.get(SiteId), b);
		});
	}

	private interface BlockFilter {
		boolean test(Catalog c, Volume v, Block b);
	}

	/** Lists blocks of (volume, site) as JPDBISIdPath, filtered, sorted and paged (StartIndex from 1; n <= 0: all). */
	private void blocks(String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate, int StartIndex, int n, JPDBInteger NoOfBlocks, JPDBInteger oSQLStat, JPDBInteger Fetched, JPDBInteger Total, Vector out, BlockFilter filter, int sortKey, boolean descending) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			c.site(SiteId);
			LocalDateTime from = date(StartDate, false), to = date(EndDate, true);
			VolSite vs = v.sites.get(SiteId);
			List<Block> l = new ArrayList<>();
			if (vs != null)
				for (Block b : vs.blocks.values())
					if (within(b.created, from, to) && filter.test(c, v, b))
						l.add(b);
			Comparator<Block> order = sortKey == 2 ? Comparator.comparing((Block b) -> b.created)
					: sortKey == 3 ? Comparator.comparingLong((Block b) -> c.reclaimable(v, b)) : Comparator.comparingInt((Block b) -> b.id);
			l.sort(descending ? order.reversed() : order);
			int first = Math.max(StartIndex, 1) - 1;
			List<Block> page = first >= l.size() ? List.of() : l.subList(first, n > 0 ? Math.min(l.size(), first + n) : l.size());
			fill(out, page.stream().map(JtsImgSrvr::idPath).toList(), NoOfBlocks);
			put(Fetched, page.size());
			put(Total, l.size());
		});
	}

	public void NGOISGetVolBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks, JPDBInteger oSQLStat, Vector vVolBlocksList) throws JtsException {
		NGOISGetVolBlocksList(cabinetName, VolumeId, SiteId, NoOfBlocks, oSQLStat, vVolBlocksList, 0);
	}

	/** Elements: JPDBISIdPath; sortOrder 1 lists the block ids descending, anything else ascending. */
	public void NGOISGetVolBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks, JPDBInteger oSQLStat, Vector vVolBlocksList, int sortOrder) throws JtsException {
		NGOISGetVolBlocksList(cabinetName, VolumeId, SiteId, "", "", 1, 0, NoOfBlocks, oSQLStat, null, null, vVolBlocksList, sortOrder, "");
	}

	public void NGOISGetVolBlocksList(String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate, int StartIndex, int NoOfRecordsToFetch, JPDBInteger NoOfBlocks, JPDBInteger oSQLStat, JPDBInteger NoOfRecordsFetched, JPDBInteger TotalNoOfRecords, Vector vVolBlocksList, int sortOrder) throws JtsException {
		NGOISGetVolBlocksList(cabinetName, VolumeId, SiteId, StartDate, EndDate, StartIndex, NoOfRecordsToFetch, NoOfBlocks, oSQLStat, NoOfRecordsFetched, TotalNoOfRecords, vVolBlocksList, sortOrder, "");
	}

	/** Blocks created between the dates; SourceLabel, when given, keeps the blocks whose path is on that storage label. */
	public void NGOISGetVolBlocksList(String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate, int StartIndex, int NoOfRecordsToFetch, JPDBInteger NoOfBlocks, JPDBInteger oSQLStat, JPDBInteger NoOfRecordsFetched, JPDBInteger TotalNoOfRecords, Vector vVolBlocksList, int sortOrder, String SourceLabel) throws JtsException {
		String label = nz(SourceLabel);
		blocks(cabinetName, VolumeId, SiteId, StartDate, EndDate, StartIndex, NoOfRecordsToFetch, NoOfBlocks, oSQLStat, NoOfRecordsFetched, TotalNoOfRecords, vVolBlocksList,
				(c, v, b) -> label.isEmpty() || label(b.path).equalsIgnoreCase(label), 1, sortOrder == 1);
	}

	/** The storage label of a path such as "SMS:label\dir". */
	private static String label(String path) {
		String p = path.regionMatches(true, 0, "SMS:", 0, 4) ? path.substring(4) : path;
		int end = 0;
		while (end < p.length() && p.charAt(end) != '\\' && p.charAt(end) != '/')
			end++;
		return p.substring(0, end);
	}

	public void NGOISGetVolBlockInfo(String cabinetName, short VolumeId, short SiteId, int VolBlockId, JPDBString Version, JPDBShort VolBlockHeader, JPDBShort OldVolumeId, JPDBShort DiskId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Block b = c.block(c.volume(VolumeId), SiteId, VolBlockId);
			put(Version, b.version);
			put(VolBlockHeader, b.header);
			put(OldVolumeId, b.oldVolumeId);
			put(DiskId, b.diskId);
		});
	}

	// ================= documents =================

	public void NGOISAddDocument(String cabinetName, short VolumeId, int DocSize, String UserIndex, JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBShort oHomeSite, JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat, JPDBShort oSMSType, int OrgDocSize, char VolEncrFlag) throws JtsException {
		NGOISAddDocument(cabinetName, VolumeId, DocSize, UserIndex, oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, "", oSMSType, OrgDocSize, VolEncrFlag);
	}

	public void NGOISAddDocument(String cabinetName, short VolumeId, int DocSize, String UserIndex, JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBShort oHomeSite, JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat, String tranFlag, JPDBShort oSMSType, int OrgDocSize, char VolEncrFlag) throws JtsException {
		add(cabinetName, VolumeId, DocSize, UserIndex, null, oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, tranFlag, oSMSType, OrgDocSize, VolEncrFlag);
	}

	public void NGOISAddDocWithVolBlockCreation(String cabinetName, short VolumeId, int DocSize, String UserIndex, int NewVolBlockId, JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBShort oHomeSite, JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat, int OrgDocSize, char VolEncrFlag) throws JtsException {
		NGOISAddDocWithVolBlockCreation(cabinetName, VolumeId, DocSize, UserIndex, NewVolBlockId, oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, "", OrgDocSize, VolEncrFlag);
	}

	public void NGOISAddDocWithVolBlockCreation(String cabinetName, short VolumeId, int DocSize, String UserIndex, int NewVolBlockId, JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBShort oHomeSite, JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat, String tranFlag, int OrgDocSize, char VolEncrFlag) throws JtsException {
		add(cabinetName, VolumeId, DocSize, UserIndex, NewVolBlockId, oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, tranFlag, null, OrgDocSize, VolEncrFlag);
	}

	/**
	 * Places a new document in the current block of the home site (or in block newBlock, registered here when
	 * new). When the block is full, missing or being compacted/moved: status 60040 with a new block id in
	 * oVolBlockId and the default path in oVolBlockPath, for the caller to create.
	 */
	private void add(String cabinetName, short VolumeId, int DocSize, String UserIndex, Integer newBlock, JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBShort oHomeSite, JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat, String tranFlag, JPDBShort oSMSType, int OrgDocSize, char VolEncrFlag) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			if (!v.finalised)
				throw fail(ERR_STATE, "Volume " + VolumeId + " is not finalised");
			if (DocSize < 0 || OrgDocSize < 0 || newBlock != null && newBlock < 0)
				throw fail(ERR_ARGUMENT, "Invalid document size " + DocSize + " or volume block id " + newBlock);
			outs(v, oVolumeName, oVolBlockSize, oReplicateType);
			put(oHomeSite, v.home);
			outs(c.site(v.home), oHomeAdd, oHomePort, oSMSType);
			VolSite vs = v.sites.get(v.home);
			Block b = newBlock == null ? c.current(vs) : vs.blocks.containsKey(newBlock) ? vs.blocks.get(newBlock) : c.addBlock(v, vs, newBlock, vs.path);
			if (b == null || !c.fits(v, b, DocSize)) {
				put(oDocIndex, 0);
				put(oDocOffset, BLOCK_HEADER);
				put(oVolBlockId, vs.nextBlock++);
				put(oVolBlockPath, vs.path);
				throw fail(NEW_BLOCK_NEEDED, "A new volume block has to be created for volume " + VolumeId);
			}
			Doc d = new Doc();
			d.index = v.nextDoc++;
			d.userIndex = UserIndex == null ? "" : UserIndex.trim();
			int dot = d.userIndex.lastIndexOf('.');
			d.appName = dot < 0 ? "" : d.userIndex.substring(dot + 1).toLowerCase();
			d.size = DocSize;
			d.orgSize = OrgDocSize;
			d.encrypted = VolEncrFlag == 'Y' || VolEncrFlag == 'y' ? 'Y' : 'N';
			Copy cp = c.place(d, b);
			d.copies.put(v.home, cp);
			v.docs.put(d.index, d);
			put(oDocIndex, d.index);
			put(oVolBlockId, b.id);
			put(oVolBlockPath, b.path);
			put(oDocOffset, cp.offset);
			c.log(VolumeId, v.home, "Document " + d.index + " added to volume block " + b.id + " (" + DocSize + " bytes)" + (given(tranFlag) ? " [" + tranFlag.trim() + "]" : ""));
		});
	}

	public void NGOISGetDocument(String cabinetName, short VolumeId, short SiteId, int DocIndex, String UserIndex, JPDBInteger oDocOnRemoteSite, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBString oSiteName, JPDBShort oRemoteSiteId, JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader, JPDBShort VolBlockHeader, JPDBShort DiskId, JPDBShort OldVolumeId, JPDBInteger oSQLStat) throws JtsException {
		NGOISGetDocument(cabinetName, VolumeId, SiteId, DocIndex, UserIndex, oDocOnRemoteSite, oVolBlockId, oVolBlockPath, oDocOffset, oDocSize, oSiteName, oRemoteSiteId, oRemoteSiteAdd, oRemotePortId, Version, DocHeader, VolBlockHeader, DiskId, OldVolumeId, null, oSQLStat, null, null, null);
	}

	public void NGOISGetDocument(String cabinetName, short VolumeId, short SiteId, int DocIndex, String UserIndex, JPDBInteger oDocOnRemoteSite, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBString oSiteName, JPDBShort oRemoteSiteId, JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader, JPDBShort VolBlockHeader, JPDBShort DiskId, JPDBShort OldVolumeId, JPDBInteger oSQLStat, JPDBShort oSMSType, JPDBChar oIsEncrypt, JPDBInteger oActualDocSize) throws JtsException {
		NGOISGetDocument(cabinetName, VolumeId, SiteId, DocIndex, UserIndex, oDocOnRemoteSite, oVolBlockId, oVolBlockPath, oDocOffset, oDocSize, oSiteName, oRemoteSiteId, oRemoteSiteAdd, oRemotePortId, Version, DocHeader, VolBlockHeader, DiskId, OldVolumeId, null, oSQLStat, oSMSType, oIsEncrypt, oActualDocSize);
	}

	/**
	 * Locates a live document (by DocIndex, or by UserIndex when DocIndex < 0): its copy on SiteId when there is
	 * one (oDocOnRemoteSite 0), else the home copy or another one (1). The oRemote* outs always name the site
	 * read from. oAppName is the extension of the user index the document was added with ("" without one).
	 */
	public void NGOISGetDocument(String cabinetName, short VolumeId, short SiteId, int DocIndex, String UserIndex, JPDBInteger oDocOnRemoteSite, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBString oSiteName, JPDBShort oRemoteSiteId, JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader, JPDBShort VolBlockHeader, JPDBShort DiskId, JPDBShort OldVolumeId, JPDBString oAppName, JPDBInteger oSQLStat, JPDBShort oSMSType, JPDBChar oIsEncrypt, JPDBInteger oActualDocSize) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			Doc d = c.liveDoc(v, DocIndex, UserIndex == null ? "" : UserIndex.trim());
			Copy cp = d.copies.containsKey(SiteId) ? d.copies.get(SiteId) : c.source(v, d);
			Block b = c.block(v, cp.site, cp.block);
			Site s = c.site(cp.site);
			put(oDocOnRemoteSite, cp.site == SiteId ? 0 : 1);
			put(oVolBlockId, b.id);
			put(oVolBlockPath, b.path);
			put(oDocOffset, cp.offset);
			put(oDocSize, d.size);
			put(oSiteName, s.name);
			put(oRemoteSiteId, s.id);
			outs(s, oRemoteSiteAdd, oRemotePortId, oSMSType);
			put(Version, b.version);
			put(DocHeader, DOC_HEADER);
			put(VolBlockHeader, b.header);
			put(DiskId, b.diskId);
			put(OldVolumeId, b.oldVolumeId);
			put(oAppName, d.appName);
			put(oIsEncrypt, d.encrypted);
			put(oActualDocSize, d.orgSize);
		});
	}

	/** Marks the document deleted; its bytes stay until compaction, NGOISSalvageDoc brings it back. */
	public void NGOISDeleteDoc(String cabinetName, short VolumeId, int DocIndex, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			deleteDoc(c, v, c.liveDoc(v, DocIndex, ""));
		});
	}

	private static void deleteDoc(Catalog c, Volume v, Doc d) {
		d.deleted = true;
		c.log(v.id, v.home, "Document " + d.index + " deleted");
	}

	public void NGOISSalvageDoc(String cabinetName, short VolumeId, int DocIndex, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			Doc d = c.doc(v, DocIndex, "");
			if (!d.deleted)
				throw fail(ERR_STATE, "Document " + DocIndex + " of volume " + VolumeId + " is not deleted");
			if (d.copies.isEmpty())
				throw fail(ERR_STATE, "Document " + DocIndex + " of volume " + VolumeId + " was purged by compaction");
			d.deleted = false;
			c.log(VolumeId, v.home, "Document " + DocIndex + " salvaged");
		});
	}

	/** Removes the copy of a document on a replica site (the home copy stays). */
	public void NGOISDeleteDocFromRemoteSite(String cabinetName, short VolumeId, int DocIndex, short SiteId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			c.site(SiteId);
			Doc d = c.doc(v, DocIndex, "");
			if (SiteId == v.home)
				throw fail(ERR_STATE, "Site " + SiteId + " is the home site of volume " + VolumeId);
			if (d.copies.remove(SiteId) == null)
				throw fail(ERR_NO_DOCUMENT, "Document " + DocIndex + " of volume " + VolumeId + " has no copy on site " + SiteId);
			d.pending.remove(SiteId);
			c.log(VolumeId, SiteId, "Copy of document " + DocIndex + " removed");
		});
	}

	/** IsIndexList holds objects with the fields m_sVolumeId and m_nDocIndex (JPISIsIndex); all or none are deleted. */
	public void NGOISDeleteDocumentList(String cabinetName, Vector IsIndexList) throws JtsException {
		run(cabinetName, c -> {
			List<Volume> vols = new ArrayList<>();
			List<Doc> docs = new ArrayList<>();
			for (Object o : IsIndexList) {
				Volume v;
				int index;
				try {
					v = c.volume(((Number) o.getClass().getField("m_sVolumeId").get(o)).shortValue());
					index = ((Number) o.getClass().getField("m_nDocIndex").get(o)).intValue();
				} catch (ReflectiveOperationException | ClassCastException | NullPointerException e) {
					throw fail(ERR_ARGUMENT, "Invalid document index in the list: " + o);
				}
				vols.add(v);
				docs.add(c.liveDoc(v, index, ""));
			}
			for (int i = 0; i < docs.size(); i++)
				if (!docs.get(i).deleted)
					deleteDoc(c, vols.get(i), docs.get(i));
		});
	}

	/** DocSize gets the original size of the document (before encryption). */
	public void NGOISGetDocSize(String cabinetName, short VolumeId, int DocIndex, JPDBInteger DocSize, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> put(DocSize, c.liveDoc(c.volume(VolumeId), DocIndex, "").orgSize));
	}

	// ================= replication =================

	/** Blocks of the source site holding live documents that have no copy on the replica site yet. */
	private static List<Block> toReplicate(Catalog c, Volume v, short source, short replica) {
		VolSite src = c.volSite(v, source);
		c.replica(v, replica);
		if (source == replica)
			throw fail(ERR_ARGUMENT, "The replica site is the source site");
		List<Block> l = new ArrayList<>();
		for (Block b : src.blocks.values())
			if (c.kept(v, b).stream().anyMatch(cp -> !cp.doc.copies.containsKey(replica)))
				l.add(b);
		return l;
	}

	/** Elements: JPDBISIdPath (a JPDBFragment) of the blocks with documents still to copy to ReplicaSite. */
	public void NGOISGetVolBlockListForReplication(String cabinetName, short VolumeId, short HomeSite, short ReplicaSite, JPDBInteger NoOfBlocks, JPDBInteger oSQLStat, Vector vVolBlocksList) throws JtsException {
		call(cabinetName, oSQLStat, c -> fill(vVolBlocksList, toReplicate(c, c.volume(VolumeId), HomeSite, ReplicaSite).stream().map(JtsImgSrvr::idPath).toList(), NoOfBlocks));
	}

	/** Counts those blocks; oVolBlockId is the first of them (-1: none), oCurrVolBlockId the current block of HomeSite. */
	public void NGOISGetVolBlockListForReplication(String cabinetName, short VolumeId, short HomeSite, short ReplicaSite, int MachineId, short ProcessId, JPDBInteger NoOfBlocks, JPDBInteger oSQLStat, JPDBInteger oVolBlockId, JPDBInteger oCurrVolBlockId) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			List<Block> l = toReplicate(c, v, HomeSite, ReplicaSite);
			Block cur = c.current(v.sites.get(HomeSite));
			put(NoOfBlocks, l.size());
			put(oVolBlockId, l.isEmpty() ? -1 : l.get(0).id);
			put(oCurrVolBlockId, cur == null ? -1 : cur.id);
		});
	}

	/**
	 * Lists (vDocIndex, JPDBInteger) the live documents of home block VolBlockId not yet on ReplicaSite, and locks
	 * that block for (UserId, ProcessId) until they are all finalised. CreateVolBlock 1: the replica site has no
	 * block yet; oNewVolBlockId is the one to create (NGOISDeleteCreatedVolBlock(.., 0) cancels it).
	 */
	public void NGOISReplicateVolBlock(String cabinetName, short VolumeId, int VolBlockId, short ReplicaSite, int UserId, short ProcessId, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBInteger oNewVolBlockId, JPDBInteger oDocsReplicated, JPDBInteger oNoOfDocsToReplicate, JPDBString oReplicatePath, JPDBString oRepSiteAdd, JPDBShort oRepPortId, JPDBShort oHomeSite, JPDBInteger oSQLStat, Vector vDocIndex, JPDBInteger LockBy, JPDBShort ProcId, JPDBShort CreateVolBlock) throws JtsException {
		call(cabinetName, oSQLStat, LockBy, ProcId, c -> {
			Volume v = c.volume(VolumeId);
			Block b = c.block(v, v.home, VolBlockId);
			VolSite rs = c.replica(v, ReplicaSite);
			c.free(v.home, VolumeId, VolBlockId, UserId, ProcessId);
			List<Integer> todo = new ArrayList<>();
			int done = 0;
			for (Copy cp : c.kept(v, b))
				if (cp.doc.copies.containsKey(ReplicaSite))
					done++;
				else
					todo.add(cp.doc.index);
			Lock held = c.held(v.home, VolumeId, VolBlockId, ReplicaSite);
			if (!todo.isEmpty())
				c.lock(v.home, VolumeId, VolBlockId, ReplicaSite, UserId, ProcessId).docs = new ArrayList<>(todo);
			else if (held != null)
				c.unlock(held);
			Block cur = c.current(rs);
			if (cur == null && rs.proposed < 0)
				rs.proposed = rs.nextBlock++;
			put(CreateVolBlock, cur == null ? 1 : 0);
			put(oNewVolBlockId, cur == null ? rs.proposed : cur.id);
			fill(vDocIndex, todo.stream().map(i -> {
				JPDBInteger e = new JPDBInteger();
				e.value = i;
				return e;
			}).toList(), oNoOfDocsToReplicate);
			put(oDocsReplicated, done);
			outs(v, oVolumeName, oVolBlockSize, oReplicateType);
			put(oReplicatePath, rs.path);
			outs(c.site(ReplicaSite), oRepSiteAdd, oRepPortId, null);
			put(oHomeSite, v.home);
			put(LockBy, UserId);
			put(ProcId, ProcessId);
		});
	}

	public void NGOISReplicateDocument(String cabinetName, short VolumeId, int DocIndex, short ReplicaSite, short Flag, int UserId, short ProcessId, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBChar oDocFlag, JPDBString oRepSiteAdd, JPDBShort oRepPortId, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBString oUserIndex, JPDBShort oHomeSite, JPDBInteger oSQLStat, JPDBInteger LockBy, JPDBShort ProcId) throws JtsException {
		replicate(cabinetName, VolumeId, DocIndex, ReplicaSite, null, UserId, ProcessId, oVolBlockId, oVolBlockPath, oDocOffset, oDocSize, oDocFlag, oRepSiteAdd, oRepPortId, oVolumeName, oVolBlockSize, oReplicateType, oUserIndex, oHomeSite, oSQLStat, LockBy, ProcId);
	}

	public void NGOISReplicateDocWithVolBlockCreation(String cabinetName, short VolumeId, int DocIndex, short ReplicaSite, int NewVolBlockId, short Flag, int UserId, short ProcessId, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBChar oDocFlag, JPDBString oRepSiteAdd, JPDBShort oRepPortId, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBString oUserIndex, JPDBInteger oSQLStat, JPDBInteger LockBy, JPDBShort ProcId) throws JtsException {
		replicate(cabinetName, VolumeId, DocIndex, ReplicaSite, NewVolBlockId, UserId, ProcessId, oVolBlockId, oVolBlockPath, oDocOffset, oDocSize, oDocFlag, oRepSiteAdd, oRepPortId, oVolumeName, oVolBlockSize, oReplicateType, oUserIndex, null, oSQLStat, LockBy, ProcId);
	}

	/**
	 * Reserves room for a copy of the document on the replica site (committed by NGOISFinaliseDoc), in block newBlock
	 * when given (registered here when new), else in the site's current block; 60040 as for NGOISAddDocument.
	 * oDocFlag is the document's encryption flag, given back to NGOISFinaliseDoc; oHomeSite is the site to read from.
	 */
	private void replicate(String cabinetName, short VolumeId, int DocIndex, short ReplicaSite, Integer newBlock, int UserId, short ProcessId, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBChar oDocFlag, JPDBString oRepSiteAdd, JPDBShort oRepPortId, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBString oUserIndex, JPDBShort oHomeSite, JPDBInteger oSQLStat, JPDBInteger LockBy, JPDBShort ProcId) throws JtsException {
		call(cabinetName, oSQLStat, LockBy, ProcId, c -> {
			Volume v = c.volume(VolumeId);
			VolSite rs = c.replica(v, ReplicaSite);
			Doc d = c.liveDoc(v, DocIndex, "");
			if (d.copies.containsKey(ReplicaSite))
				throw fail(ERR_DUPLICATE, "Document " + DocIndex + " of volume " + VolumeId + " is already on site " + ReplicaSite);
			Copy src = c.source(v, d);
			Lock other = c.conflict(src.site, VolumeId, src.block, UserId, ProcessId);
			if (other != null && other.proc != 1)
				throw new LockFail(other);
			outs(v, oVolumeName, oVolBlockSize, oReplicateType);
			outs(c.site(ReplicaSite), oRepSiteAdd, oRepPortId, null);
			put(oDocSize, d.size);
			put(oDocFlag, d.encrypted);
			put(oUserIndex, d.userIndex);
			put(oHomeSite, src.site);
			put(LockBy, UserId);
			put(ProcId, ProcessId);
			if (newBlock != null && newBlock < 0)
				throw fail(ERR_ARGUMENT, "Invalid volume block id " + newBlock);
			Block b = newBlock != null ? (rs.blocks.containsKey(newBlock) ? rs.blocks.get(newBlock) : c.addBlock(v, rs, newBlock, rs.path))
					: rs.blocks.isEmpty() && rs.proposed >= 0 ? c.addBlock(v, rs, rs.proposed, rs.path) : c.current(rs);
			if (b == null || !c.fits(v, b, d.size)) {
				put(oVolBlockId, rs.nextBlock++);
				put(oVolBlockPath, rs.path);
				put(oDocOffset, BLOCK_HEADER);
				throw fail(NEW_BLOCK_NEEDED, "A new volume block has to be created on site " + ReplicaSite + " for volume " + VolumeId);
			}
			Copy cp = c.place(d, b);
			cp.flag = d.encrypted;
			d.pending.put(ReplicaSite, cp);
			put(oVolBlockId, b.id);
			put(oVolBlockPath, b.path);
			put(oDocOffset, cp.offset);
		});
	}

	/** Commits the copy reserved by NGOISReplicateDocument; the replication lock of the block ends with its last document. */
	public void NGOISFinaliseDoc(String cabinetName, short VolumeId, short ReplicaSite, int DocIndex, char DocFlag, short Flag, int UserId, short ProcessId, JPDBInteger LockBy, JPDBShort ProcId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, LockBy, ProcId, c -> {
			Volume v = c.volume(VolumeId);
			c.replica(v, ReplicaSite);
			Doc d = c.doc(v, DocIndex, "");
			Copy cp = d.pending.get(ReplicaSite);
			if (cp == null)
				throw fail(ERR_STATE, "No copy of document " + DocIndex + " of volume " + VolumeId + " is being replicated to site " + ReplicaSite);
			if (cp.flag != DocFlag)
				throw fail(ERR_ARGUMENT, "Document flag '" + DocFlag + "' does not match the reservation ('" + cp.flag + "')");
			d.pending.remove(ReplicaSite);
			cp.date = LocalDateTime.now();
			d.copies.put(ReplicaSite, cp);
			for (Lock l : new ArrayList<>(c.locks.values()))
				if (l.volume == VolumeId && l.replica == ReplicaSite && l.docs != null && l.docs.remove((Integer) DocIndex) && l.docs.isEmpty())
					c.unlock(l);
			put(LockBy, UserId);
			put(ProcId, ProcessId);
			c.log(VolumeId, ReplicaSite, "Document " + DocIndex + " replicated to volume block " + cp.block);
		});
	}

	/** Live documents of a volume having a copy on a site, and their total size. */
	private static JPDBISReplicateDoc onSite(Volume v, short site, LocalDateTime from, LocalDateTime to) {
		int n = 0;
		long size = 0;
		for (Doc d : v.docs.values()) {
			Copy cp = d.copies.get(site);
			if (!d.deleted && cp != null && within(cp.date, from, to)) {
				n++;
				size += d.size;
			}
		}
		return docCount(v.id, site, n, size);
	}

	/** Elements: JPDBISReplicateDoc (volume, replica site, documents there, their total size), one per replica site. */
	public void NGOISGetVolumeReplicationStatus(String cabinetName, short VolumeId, JPDBShort VolHomeSite, JPDBInteger NoOfDocsOnHomeSite, JPDBInteger NoOfRepSites, JPDBInteger oSQLStat, Vector vReplicaStatList) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			put(VolHomeSite, v.home);
			put(NoOfDocsOnHomeSite, onSite(v, v.home, LocalDateTime.MIN, LocalDateTime.MAX).m_nDocsReplicated);
			fill(vReplicaStatList, v.sites.values().stream().filter(vs -> vs.replica).map(vs -> onSite(v, vs.site, LocalDateTime.MIN, LocalDateTime.MAX)).toList(), NoOfRepSites);
		});
	}

	/** Documents per (volume, site) where there are any: in all, and those whose copy was made between the dates. */
	public void NGOISReplicationReport(String cabinetName, String StartDate, String EndDate, Vector VolidHomesite, Vector VolRepSite, Vector DocPerVolSite, Vector DocsPerVolBtwDates) throws JtsException {
		run(cabinetName, c -> {
			LocalDateTime from = date(StartDate, false), to = date(EndDate, true);
			List<JPDBISVolReplica> reps = new ArrayList<>();
			List<JPDBISReplicateDoc> all = new ArrayList<>(), period = new ArrayList<>();
			for (Volume v : c.volumes.values()) {
				TreeSet<Short> sites = new TreeSet<>();
				v.docs.values().forEach(d -> sites.addAll(d.copies.keySet()));
				for (VolSite vs : v.sites.values())
					if (vs.replica) {
						JPDBISVolReplica r = new JPDBISVolReplica();
						r.m_nVolumeId = v.id;
						r.m_nId = vs.site;
						reps.add(r);
					}
				for (short s : sites) {
					JPDBISReplicateDoc a = onSite(v, s, LocalDateTime.MIN, LocalDateTime.MAX), p = onSite(v, s, from, to);
					if (a.m_nDocsReplicated > 0)
						all.add(a);
					if (p.m_nDocsReplicated > 0)
						period.add(p);
				}
			}
			fill(VolidHomesite, c.volumes.values().stream().map(JtsImgSrvr::volumeOf).toList(), null);
			fill(VolRepSite, reps, null);
			fill(DocPerVolSite, all, null);
			fill(DocsPerVolBtwDates, period, null);
		});
	}

	// ================= moving, compaction, locks =================

	/** First half of a move: locks the block for (UserId, ProcessId) and gives what names its file. */
	public void NGOISGetMoveVolBlockInfo(String cabinetName, short VolumeId, short SiteId, int VolBlockId, int UserId, short ProcessId, JPDBString oOldVolBlockPath, JPDBString oSiteAddress, JPDBShort oPortId, JPDBString Version, JPDBShort VolBlockHeader, JPDBShort DiskId, JPDBShort OldVolumeId, JPDBInteger oSQLStat, JPDBInteger LockBy, JPDBShort ProcId) throws JtsException {
		call(cabinetName, oSQLStat, LockBy, ProcId, c -> {
			Block b = c.block(c.volume(VolumeId), SiteId, VolBlockId);
			c.lock(SiteId, VolumeId, VolBlockId, (short) 0, UserId, ProcessId);
			put(oOldVolBlockPath, b.path);
			outs(c.site(SiteId), oSiteAddress, oPortId, null);
			put(Version, b.version);
			put(VolBlockHeader, b.header);
			put(DiskId, b.diskId);
			put(OldVolumeId, b.oldVolumeId);
			put(LockBy, UserId);
			put(ProcId, ProcessId);
		});
	}

	/** Second half of a move: the block's path becomes NewVolBlockPath and the move lock ends. */
	public void NGOISMoveVolumeBlock(String cabinetName, short VolumeId, short SiteId, int VolBlockId, int UserId, short ProcessId, String NewVolBlockPath, JPDBInteger oSQLStat, JPDBInteger LockBy, JPDBShort ProcId) throws JtsException {
		call(cabinetName, oSQLStat, LockBy, ProcId, c -> {
			Block b = c.block(c.volume(VolumeId), SiteId, VolBlockId);
			c.free(SiteId, VolumeId, VolBlockId, UserId, ProcessId);
			String old = b.path;
			b.path = checkPath(NewVolBlockPath);
			Lock l = c.held(SiteId, VolumeId, VolBlockId, (short) 0);
			if (l != null)
				c.unlock(l);
			put(LockBy, UserId);
			put(ProcId, ProcessId);
			c.log(VolumeId, SiteId, "Volume block " + VolBlockId + " moved from " + old + " to " + b.path);
		});
	}

	public void NGOISGetCompactionReport(String cabinetName, short VolumeId, short SiteId, int VolBlockId, int UserId, short ProcessId, JPDBString oVolBlockPath, JPDBInteger oTotalDocs, JPDBString oSiteAddress, JPDBShort oPortId, JPDBString Version, JPDBShort OldVolumeId, JPDBShort DiskId, JPDBShort DocHeader, JPDBShort VolBlockHeader, JPDBInteger oSQLStat, Vector vDocList, JPDBInteger LockBy, JPDBShort ProcId) throws JtsException {
		NGOISGetCompactionReport(cabinetName, VolumeId, SiteId, VolBlockId, UserId, ProcessId, oVolBlockPath, oTotalDocs, oSiteAddress, oPortId, Version, OldVolumeId, DiskId, DocHeader, VolBlockHeader, oSQLStat, vDocList, LockBy, ProcId, null);
	}

	/**
	 * First half of a compaction: vDocList (JPDBISDoc, offset order) lists the copies of live documents to keep, and
	 * the block is locked for (UserId, ProcessId). 60012 when the block has nothing to give back.
	 */
	public void NGOISGetCompactionReport(String cabinetName, short VolumeId, short SiteId, int VolBlockId, int UserId, short ProcessId, JPDBString oVolBlockPath, JPDBInteger oTotalDocs, JPDBString oSiteAddress, JPDBShort oPortId, JPDBString Version, JPDBShort OldVolumeId, JPDBShort DiskId, JPDBShort DocHeader, JPDBShort VolBlockHeader, JPDBInteger oSQLStat, Vector vDocList, JPDBInteger LockBy, JPDBShort ProcId, JPDBShort oSMSType) throws JtsException {
		call(cabinetName, oSQLStat, LockBy, ProcId, c -> {
			Volume v = c.volume(VolumeId);
			Block b = c.block(v, SiteId, VolBlockId);
			c.free(SiteId, VolumeId, VolBlockId, UserId, ProcessId);
			vDocList.clear();
			put(oTotalDocs, 0);
			if (c.reclaimable(v, b) <= 0)
				throw fail(ALREADY_COMPACTED, "Volume block " + VolBlockId + " of volume " + VolumeId + " on site " + SiteId + " is already compacted");
			List<Copy> keep = c.kept(v, b);
			c.lock(SiteId, VolumeId, VolBlockId, (short) 0, UserId, ProcessId).keep = keep;
			fill(vDocList, keep.stream().map(cp -> {
				JPDBISDoc e = new JPDBISDoc();
				e.m_nVolBlockOffset = cp.offset;
				e.m_nDocSize = cp.doc.size;
				return e;
			}).toList(), oTotalDocs);
			put(oVolBlockPath, b.path);
			outs(c.site(SiteId), oSiteAddress, oPortId, oSMSType);
			put(Version, b.version);
			put(OldVolumeId, b.oldVolumeId);
			put(DiskId, b.diskId);
			put(DocHeader, DOC_HEADER);
			put(VolBlockHeader, b.header);
			put(LockBy, UserId);
			put(ProcId, ProcessId);
		});
	}

	/**
	 * Second half: the listed copies move to the packed offsets (header + running sum of 965 + size), every other
	 * copy in the block (deleted documents, unfinished replicas) is dropped, and the lock ends.
	 */
	public void NGOISCompactVolumeBlock(String cabinetName, short VolumeId, short SiteId, int VolBlockId, int UserId, short ProcessId, JPDBInteger oSQLStat, JPDBInteger LockBy, JPDBShort ProcId) throws JtsException {
		call(cabinetName, oSQLStat, LockBy, ProcId, c -> {
			Volume v = c.volume(VolumeId);
			Block b = c.block(v, SiteId, VolBlockId);
			Lock l = c.held(SiteId, VolumeId, VolBlockId, (short) 0);
			if (l == null || l.keep == null)
				throw fail(ERR_NOT_LOCKED, "No compaction report is pending for volume block " + VolBlockId + " of volume " + VolumeId + " on site " + SiteId);
			if (l.user != UserId || l.proc != ProcessId)
				throw new LockFail(l);
			List<Copy> before = c.copiesIn(v, b, true);
			int off = b.header;
			for (Copy cp : l.keep)
				if (cp.doc.copies.get(SiteId) == cp) {
					cp.offset = off;
					off += DOC_HEADER + cp.doc.size;
				}
			for (Copy cp : before)
				if (!l.keep.contains(cp))
					(cp.doc.pending.get(SiteId) == cp ? cp.doc.pending : cp.doc.copies).remove(SiteId);
			v.docs.values().removeIf(d -> d.copies.isEmpty() && d.pending.isEmpty());
			long freed = b.next - off;
			b.next = off;
			c.unlock(l);
			put(LockBy, UserId);
			put(ProcId, ProcessId);
			c.log(VolumeId, SiteId, "Volume block " + VolBlockId + " compacted, " + freed + " bytes freed");
		});
	}

	public void NGOISGetVolBlockListForCompaction(String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate, int StartIndex, int NoOfRecordsToFetch, JPDBInteger NoOfBlocks, JPDBInteger oSQLStat, JPDBInteger NoOfRecordsFetched, JPDBInteger TotalNoOfRecords, Vector vVolBlocksList) throws JtsException {
		NGOISGetVolBlockListForCompaction(cabinetName, VolumeId, SiteId, StartDate, EndDate, StartIndex, NoOfRecordsToFetch, 1, 'A', NoOfBlocks, oSQLStat, NoOfRecordsFetched, TotalNoOfRecords, vVolBlocksList);
	}

	/** Elements: JPDBISIdPath of the blocks with room to give back; SortOrder 1 id, 2 creation date, 3 bytes to give back; OrderType 'D' descending. */
	public void NGOISGetVolBlockListForCompaction(String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate, int StartIndex, int NoOfRecordsToFetch, int SortOrder, char OrderType, JPDBInteger NoOfBlocks, JPDBInteger oSQLStat, JPDBInteger NoOfRecordsFetched, JPDBInteger TotalNoOfRecords, Vector vVolBlocksList) throws JtsException {
		blocks(cabinetName, VolumeId, SiteId, StartDate, EndDate, StartIndex, NoOfRecordsToFetch, NoOfBlocks, oSQLStat, NoOfRecordsFetched, TotalNoOfRecords, vVolBlocksList,
				(c, v, b) -> c.reclaimable(v, b) > 0, SortOrder, Character.toUpperCase(OrderType) == 'D');
	}

	/**
	 * Elements: JPDBISReplicateDoc per (volume, site) holding blocks. SitVolTotalSize: live copies and the bytes the
	 * blocks use; SitVolFreeSize: blocks that can be compacted and the bytes compaction would give back.
	 */
	public void NGOISGetPreCompactionInfo(String cabinetName, JPDBInteger oSQLStat, Vector SitVolTotalSize, Vector SitVolFreeSize, JPDBInteger oRecforTotalsize, JPDBInteger oRecforFreesize) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			List<JPDBISReplicateDoc> total = new ArrayList<>(), free = new ArrayList<>();
			for (Volume v : c.volumes.values())
				for (VolSite vs : v.sites.values()) {
					if (vs.blocks.isEmpty())
						continue;
					int copies = 0, compactable = 0;
					long used = 0, reclaim = 0;
					for (Block b : vs.blocks.values()) {
						copies += c.kept(v, b).size();
						used += b.next;
						long r = c.reclaimable(v, b);
						reclaim += r;
						compactable += r > 0 ? 1 : 0;
					}
					total.add(docCount(v.id, vs.site, copies, used));
					free.add(docCount(v.id, vs.site, compactable, reclaim));
				}
			fill(SitVolTotalSize, total, oRecforTotalsize);
			fill(SitVolFreeSize, free, oRecforFreesize);
		});
	}

	/** Locks a block for (UserId, ProcId: 1 replication, 2 compaction, 3 move); refused while another holds it. */
	public void NGOISLockObject(String cabinetName, short SiteId, short VolumeId, int VolBlockId, int UserId, short ProcId, JPDBInteger LockBy, JPDBShort ForProcId, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, LockBy, ForProcId, c -> {
			c.block(c.volume(VolumeId), SiteId, VolBlockId);
			if (ProcId < 1 || ProcId > 3)
				throw fail(ERR_ARGUMENT, "Invalid process id " + ProcId);
			c.lock(SiteId, VolumeId, VolBlockId, (short) 0, UserId, ProcId);
			put(LockBy, UserId);
			put(ForProcId, ProcId);
			c.log(VolumeId, SiteId, "Volume block " + VolBlockId + " locked by user " + UserId + " for process " + ProcId);
		});
	}

	/** Releases every lock on the block. */
	public void NGOISUNLockObject(String cabinetName, short SiteId, short VolumeId, int VolBlockId, JPDBInteger oSQLStat) throws JtsException {
		unlock(cabinetName, SiteId, VolumeId, VolBlockId, null, oSQLStat);
	}

	/** Releases the replication lock of the block held for ReplicaSite. */
	public void NGOISUNLockObject(String cabinetName, short SiteId, short VolumeId, short VolBlockId, short ReplicaSite, JPDBInteger oSQLStat) throws JtsException {
		unlock(cabinetName, SiteId, VolumeId, VolBlockId, ReplicaSite, oSQLStat);
	}

	private void unlock(String cabinetName, short SiteId, short VolumeId, int VolBlockId, Short replica, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			c.volume(VolumeId);
			c.site(SiteId);
			if (!c.locks.values().removeIf(l -> l.site == SiteId && l.volume == VolumeId && l.block == VolBlockId && (replica == null || l.replica == replica)))
				throw fail(ERR_NOT_LOCKED, "Volume block " + VolBlockId + " of volume " + VolumeId + " on site " + SiteId + " is not locked"
						+ (replica == null ? "" : " for replica site " + replica));
			c.log(VolumeId, SiteId, "Volume block " + VolBlockId + " unlocked");
		});
	}

	/** Elements: String "Site s Volume v VolBlock b LockedBy u Process p [ReplicaSite r]". */
	public void NGOISGetLockedVolBlockList(String cabinetName, JPDBInteger NoOfVolBlks, Vector Result) throws JtsException {
		run(cabinetName, c -> fill(Result, c.locks.values().stream().map(l -> "Site " + l.site + " Volume " + l.volume + " VolBlock " + l.block
				+ " LockedBy " + l.user + " Process " + l.proc + (l.replica > 0 ? " ReplicaSite " + l.replica : "")).toList(), NoOfVolBlks));
	}

	// ================= recovery (CPISRecoveryTxn): ids found on storage are kept =================

	/** Registers a storage server site again under its recorded id. */
	public void NGOISRecoverSite(String cabinetName, short SiteId, String SiteAddress, short PortId, String SiteName, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			if (SiteId <= 0 || c.sites.containsKey(SiteId))
				throw fail(ERR_DUPLICATE, "Site " + SiteId + " is already registered");
			checkName(SiteName, "site");
			uniqueSite(c, SiteName, (short) 0);
			Site s = new Site();
			s.id = SiteId;
			s.name = SiteName.trim();
			s.address = nz(SiteAddress);
			s.port = PortId;
			c.sites.put(SiteId, s);
			c.recovered(SiteId, (short) 0);
			c.log((short) 0, SiteId, "Site " + s.name + " recovered at " + s.address + ":" + s.port);
		});
	}

	/** Puts back a volume block (and its volume, finalised, when missing) as read from the block file's header. */
	public void NGOISRecoverVolBlock(String cabinetName, short VolumeId, String VolumeName, short HomeSite, short VolBlockSize, char RepType, String DefVolumePath, short SiteId, int VolBlockId, String VolBlockPath, String Version, short VolBlockHeader, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			c.site(HomeSite);
			c.site(SiteId);
			Volume v = c.volumes.get(VolumeId);
			if (v == null) {
				checkName(VolumeName, "volume");
				uniqueVolume(c, VolumeName, VolumeId);
				checkBlockSize(VolBlockSize);
				if (VolumeId <= 0)
					throw fail(ERR_ARGUMENT, "Invalid volume id " + VolumeId);
				v = new Volume();
				v.id = VolumeId;
				v.name = VolumeName.trim();
				v.home = HomeSite;
				v.blockSize = VolBlockSize;
				v.repType = checkRepType(RepType);
				v.finalised = true;
				newVolSite(v, HomeSite, checkPath(DefVolumePath), false);
				c.volumes.put(VolumeId, v);
				c.recovered((short) 0, VolumeId);
				c.log(VolumeId, HomeSite, "Volume " + v.name + " recovered");
			}
			VolSite vs = v.sites.containsKey(SiteId) ? v.sites.get(SiteId) : newVolSite(v, SiteId, checkPath(DefVolumePath), true);
			Block b = c.addBlock(v, vs, VolBlockId, checkPath(VolBlockPath));
			b.version = nz(Version);
			b.header = VolBlockHeader;
			b.next = VolBlockHeader;
		});
	}

	/** Puts back the copy of a document found at DocOffset (its recovery record) in a recovered block. */
	public void NGOISRecoverDocument(String cabinetName, short VolumeId, int DocIndex, int DocSize, short SiteId, int VolBlockId, int DocOffset, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			Block b = c.block(v, SiteId, VolBlockId);
			if (DocIndex < 0 || DocSize < 0 || DocOffset < b.header)
				throw fail(ERR_ARGUMENT, "Invalid document " + DocIndex + " (size " + DocSize + ", offset " + DocOffset + ")");
			Doc d = v.docs.get(DocIndex);
			if (d == null) {
				d = new Doc();
				d.index = DocIndex;
				d.userIndex = d.appName = "";
				d.size = d.orgSize = DocSize;
				d.encrypted = 'N';
				v.docs.put(DocIndex, d);
				v.nextDoc = Math.max(v.nextDoc, DocIndex + 1);
			} else if (d.copies.containsKey(SiteId) || d.size != DocSize)
				throw fail(ERR_DUPLICATE, "Document " + DocIndex + " of volume " + VolumeId + " is already known on site " + SiteId + " or has another size");
			Copy cp = new Copy();
			cp.doc = d;
			cp.site = SiteId;
			cp.block = VolBlockId;
			cp.offset = DocOffset;
			d.copies.put(SiteId, cp);
			b.next = Math.max(b.next, DocOffset + DOC_HEADER + DocSize);
			c.log(VolumeId, SiteId, "Document " + DocIndex + " recovered in volume block " + VolBlockId);
		});
	}

	// ================= reports and credentials =================

	/** Live documents of the volume with a copy on SiteId (any site when SiteId <= 0). */
	public void NGOISGetDataReport(String cabinetName, short VolumeId, short SiteId, JPDBInteger DocSum, JPDBInteger oSQLStat) throws JtsException {
		NGOISGetPeriodicDataReport(cabinetName, VolumeId, SiteId, "", "", DocSum, oSQLStat);
	}

	/** As NGOISGetDataReport, for documents added between the dates (yyyy-MM-dd [HH:mm:ss]; empty = open). */
	public void NGOISGetPeriodicDataReport(String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate, JPDBInteger DocSum, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			Volume v = c.volume(VolumeId);
			if (SiteId > 0)
				c.site(SiteId);
			LocalDateTime from = date(StartDate, false), to = date(EndDate, true);
			put(DocSum, (int) v.docs.values().stream().filter(d -> !d.deleted && within(d.added, from, to) && (SiteId <= 0 || d.copies.containsKey(SiteId))).count());
		});
	}

	/** Elements: String "yyyy-MM-dd HH:mm:ss Volume v Site s: event"; VolumeId / SiteId <= 0 take all. */
	public void NGOISFetchAuditReport(String cabinetName, short VolumeId, short SiteId, String StartDate, String EndDate, JPDBInteger oSQLStat, JPDBInteger NoOfRecords, Vector vReport) throws JtsException {
		call(cabinetName, oSQLStat, c -> fill(vReport, c.audit(VolumeId, SiteId, date(StartDate, false), date(EndDate, true)), NoOfRecords));
	}

	public void NGOISGetVersion(String cabinetName, JPDBInteger buildversion, JPDBInteger oSQLStat) throws JtsException {
		// This stub always answers the fixed BUILD_VERSION of 1, whatever server the connection
		// names.
		call(cabinetName, oSQLStat, c -> put(buildversion, BUILD_VERSION));
	}

	public void NGOISGetAS3Credentials(String cabinetName, int SiteId, JPDBString oAccessKey, JPDBString oSecretKey, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			put(oAccessKey, "");
			put(oSecretKey, "");
			Site s = c.site(SiteId);
			if (s.type != 2)
				throw fail(ERR_STATE, "Site " + SiteId + " is not an Amazon S3 site");
			put(oAccessKey, s.accessKey);
			put(oSecretKey, s.secretKey);
		});
	}

	/** oPassword is the Base64 form kept since registration (JTSSecurity.decode gives the password back). */
	public void NGOISGetHCPCredentials(String cabinetName, int SiteId, JPDBString oNameSpace, JPDBString oUserName, JPDBString oPassword, JPDBInteger oSQLStat) throws JtsException {
		call(cabinetName, oSQLStat, c -> {
			put(oNameSpace, "");
			put(oUserName, "");
			put(oPassword, "");
			Site s = c.site(SiteId);
			if (s.type != 3)
				throw fail(ERR_STATE, "Site " + SiteId + " is not an HCP site");
			put(oNameSpace, s.nameSpace);
			put(oUserName, s.user);
			put(oPassword, s.password);
		});
	}
}
