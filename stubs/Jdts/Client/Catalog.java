// Part of the transaction server stand-in (see JtsImgSrvr): the in-memory catalog of one cabinet on one
// server port (sites, volumes, volume blocks, documents and their copies, locks, audit trail).
package Jdts.Client;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Catalog {
	// Status values answered in the status holders (0 = done).
	static final int ERR_ARGUMENT = 60001, ERR_NO_SITE = 60002, ERR_NO_VOLUME = 60003, ERR_NO_BLOCK = 60004,
			ERR_NO_DOCUMENT = 60005, ERR_DUPLICATE = 60006, ERR_LOCKED = 60007, ERR_NOT_LOCKED = 60008,
			ERR_STATE = 60009, ALREADY_COMPACTED = 60012, NEW_BLOCK_NEEDED = 60040;
	static final String VERSION = "4.0";
	static final short DOC_HEADER = 965, BLOCK_HEADER = 433;
	static final long BLOCK_UNIT = 1024L * 1024L; // VolBlockSize is in MB (1..2047 keeps offsets in an int)

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final class Site {
		short id, port, type = 1, webPort;
		String name, address, accessKey = "", secretKey = "", user = "", password = "", nameSpace = "", webAddress;
	}

	static final class Volume {
		short id, home, blockSize;
		String name, encrAlgorithm = "", encrKey = "";
		char repType, encrFlag = 'N';
		boolean finalised;
		int nextDoc = 1;
		final TreeMap<Short, VolSite> sites = new TreeMap<>();
		final TreeMap<Integer, Doc> docs = new TreeMap<>();
	}

	/** A volume on one site (home or replica, or a former replica still holding blocks). */
	static final class VolSite {
		short site;
		String path;
		boolean replica;
		int nextBlock, proposed = -1;
		final TreeMap<Integer, Block> blocks = new TreeMap<>();
	}

	static final class Block {
		int id, next = BLOCK_HEADER;
		short site, header = BLOCK_HEADER, diskId, oldVolumeId;
		String path, version = VERSION;
		LocalDateTime created = LocalDateTime.now();
	}

	static final class Doc {
		int index, size, orgSize;
		String userIndex, appName;
		char encrypted;
		boolean deleted;
		LocalDateTime added = LocalDateTime.now();
		final TreeMap<Short, Copy> copies = new TreeMap<>(), pending = new TreeMap<>();
	}

	static final class Copy {
		Doc doc;
		short site;
		int block, offset;
		char flag;
		LocalDateTime date = LocalDateTime.now();
	}

	static final class Lock {
		short site, volume, replica, proc;
		int block, user;
		List<Copy> keep; // compaction: copies listed by the report, in offset order
		List<Integer> docs; // replication: documents still to be finalised
	}

	private record Audit(LocalDateTime time, short volume, short site, String text) {
	}

	private static final Map<String, Catalog> ALL = new HashMap<>();

	static Catalog of(int port, String cabinet) {
		synchronized (ALL) {
			return ALL.computeIfAbsent(port + "/" + cabinet.trim().toUpperCase(Locale.ROOT), k -> new Catalog());
		}
	}

	final TreeMap<Short, Site> sites = new TreeMap<>();
	final TreeMap<Short, Volume> volumes = new TreeMap<>();
	final Map<String, Lock> locks = new LinkedHashMap<>();
	private final List<Audit> audit = new ArrayList<>();
	private short nextSite = 1, nextVolume = 1;

	static Fail fail(int code, String msg) {
		return new Fail(code, msg);
	}

	// ---- look-ups ----

	Site site(int id) {
		Site s = sites.get((short) id);
		if (s == null || id != (short) id)
			throw fail(ERR_NO_SITE, "Site " + id + " is not registered");
		return s;
	}

	Volume volume(short id) {
		Volume v = volumes.get(id);
		if (v == null)
			throw fail(ERR_NO_VOLUME, "Volume " + id + " does not exist");
		return v;
	}

	VolSite volSite(Volume v, short site) {
		site(site);
		VolSite vs = v.sites.get(site);
		if (vs == null)
			throw fail(ERR_STATE, "Volume " + v.id + " is not stored on site " + site);
		return vs;
	}

	VolSite replica(Volume v, short site) {
		VolSite vs = volSite(v, site);
		if (!vs.replica)
			throw fail(ERR_STATE, "Site " + site + " is not a replica site of volume " + v.id);
		return vs;
	}

	Block block(Volume v, short site, int id) {
		Block b = volSite(v, site).blocks.get(id);
		if (b == null)
			throw fail(ERR_NO_BLOCK, "Volume block " + id + " of volume " + v.id + " does not exist on site " + site);
		return b;
	}

	Doc doc(Volume v, int index, String userIndex) {
		Doc d = null;
		if (index >= 0)
			d = v.docs.get(index);
		else
			for (Doc x : v.docs.values())
				if (!x.deleted && x.userIndex.equals(userIndex))
					d = x;
		if (d == null)
			throw fail(ERR_NO_DOCUMENT, "Document " + (index >= 0 ? index : "'" + userIndex + "'") + " does not exist in volume " + v.id);
		return d;
	}

	Doc liveDoc(Volume v, int index, String userIndex) {
		Doc d = doc(v, index, userIndex);
		if (d.deleted)
			throw fail(ERR_NO_DOCUMENT, "Document " + d.index + " of volume " + v.id + " is deleted");
		return d;
	}

	/** The copy to read a document from: the home copy, else another one. */
	Copy source(Volume v, Doc d) {
		Copy c = d.copies.containsKey(v.home) ? d.copies.get(v.home) : d.copies.isEmpty() ? null : d.copies.firstEntry().getValue();
		if (c == null)
			throw fail(ERR_NO_DOCUMENT, "Document " + d.index + " of volume " + v.id + " has no stored copy");
		return c;
	}

	Block current(VolSite vs) {
		return vs.blocks.isEmpty() ? null : vs.blocks.lastEntry().getValue();
	}

	static void checkName(String name, String what) {
		if (name == null || name.trim().isEmpty())
			throw fail(ERR_ARGUMENT, "Invalid " + what + " name");
	}

	// ---- blocks and space ----

	Block addBlock(Volume v, VolSite vs, int id, String path) {
		if (id < 0 || vs.blocks.containsKey(id))
			throw fail(ERR_DUPLICATE, "Volume block " + id + " of volume " + v.id + " already exists on site " + vs.site);
		Block b = new Block();
		b.id = id;
		b.site = vs.site;
		b.path = path;
		vs.blocks.put(id, b);
		vs.nextBlock = Math.max(vs.nextBlock, id + 1);
		if (vs.proposed == id)
			vs.proposed = -1;
		log(v.id, vs.site, "Volume block " + id + " created at " + path);
		return b;
	}

	void removeBlock(Volume v, VolSite vs, Block b) {
		for (Copy c : copiesIn(v, b, true))
			(c.doc.pending.get(c.site) == c ? c.doc.pending : c.doc.copies).remove(c.site);
		v.docs.values().removeIf(d -> d.copies.isEmpty() && d.pending.isEmpty());
		vs.blocks.remove(b.id);
		if (vs.nextBlock == b.id + 1)
			vs.nextBlock = b.id;
		if (vs.blocks.isEmpty() && !vs.replica && vs.site != v.home && vs.proposed < 0)
			v.sites.remove(vs.site);
		log(v.id, vs.site, "Volume block " + b.id + " deleted");
	}

	/** Copies held in a block, in offset order; pending replica copies too when asked. */
	List<Copy> copiesIn(Volume v, Block b, boolean withPending) {
		List<Copy> l = new ArrayList<>();
		for (Doc d : v.docs.values()) {
			Copy c = d.copies.get(b.site);
			if (c != null && c.block == b.id)
				l.add(c);
			c = d.pending.get(b.site);
			if (withPending && c != null && c.block == b.id)
				l.add(c);
		}
		l.sort(Comparator.comparingInt(c -> c.offset));
		return l;
	}

	/** Copies of live documents in a block, in offset order: what compaction keeps. */
	List<Copy> kept(Volume v, Block b) {
		List<Copy> l = copiesIn(v, b, false);
		l.removeIf(c -> c.doc.deleted);
		return l;
	}

	/** Bytes of a block that compaction would give back. */
	long reclaimable(Volume v, Block b) {
		long used = b.header;
		for (Copy c : kept(v, b))
			used += DOC_HEADER + c.doc.size;
		return b.next - used;
	}

	/** True when a document of that size may still be placed in the block. */
	boolean fits(Volume v, Block b, int size) {
		if (locks.values().stream().anyMatch(l -> l.volume == v.id && l.site == b.site && l.block == b.id && l.proc != 1))
			return false; // being compacted or moved
		return b.next == b.header || (long) b.next + DOC_HEADER + size <= v.blockSize * BLOCK_UNIT;
	}

	Copy place(Doc d, Block b) {
		Copy c = new Copy();
		c.doc = d;
		c.site = b.site;
		c.block = b.id;
		c.offset = b.next;
		b.next += DOC_HEADER + d.size;
		return c;
	}

	// ---- locks ----

	private static String key(short site, short volume, int block, short replica) {
		return site + "/" + volume + "/" + block + "/" + replica;
	}

	/** The lock on a block held by someone other than (user, proc) (by anyone when user is null), or null. */
	Lock conflict(short site, short volume, int block, Integer user, short proc) {
		for (Lock l : locks.values())
			if (l.site == site && l.volume == volume && l.block == block && (user == null || l.user != user || l.proc != proc))
				return l;
		return null;
	}

	/** Refuses with the holder when someone other than (user, proc) (anyone when user is null) locks the block. */
	void free(short site, short volume, int block, Integer user, short proc) {
		Lock other = conflict(site, volume, block, user, proc);
		if (other != null)
			throw new LockFail(other);
	}

	Lock lock(short site, short volume, int block, short replica, int user, short proc) {
		free(site, volume, block, user, proc);
		Lock l = new Lock();
		l.site = site;
		l.volume = volume;
		l.block = block;
		l.replica = replica;
		l.user = user;
		l.proc = proc;
		locks.put(key(site, volume, block, replica), l);
		return l;
	}

	Lock held(short site, short volume, int block, short replica) {
		return locks.get(key(site, volume, block, replica));
	}

	void unlock(Lock l) {
		locks.remove(key(l.site, l.volume, l.block, l.replica));
	}

	static final class LockFail extends Fail {
		final Lock by;

		LockFail(Lock by) {
			super(ERR_LOCKED, "Volume block " + by.block + " of volume " + by.volume + " on site " + by.site
					+ " is locked by user " + by.user + " for process " + by.proc);
			this.by = by;
		}
	}

	// ---- audit trail and dates ----

	void log(short volume, short site, String text) {
		audit.add(new Audit(LocalDateTime.now(), volume, site, text));
	}

	List<String> audit(short volume, short site, LocalDateTime from, LocalDateTime to) {
		List<String> l = new ArrayList<>();
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		for (Audit a : audit)
			if ((volume <= 0 || a.volume() == volume) && (site <= 0 || a.site() == site) && within(a.time(), from, to))
				l.add(f.format(a.time()) + " Volume " + a.volume() + " Site " + a.site() + ": " + a.text());
		return l;
	}

	private static final String[] DATE_TIMES = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy/MM/dd HH:mm:ss", "dd/MMM/yyyy HH:mm:ss", "dd-MMM-yyyy HH:mm:ss"};
	private static final String[] DATES = {"yyyy-MM-dd", "yyyy/MM/dd", "dd/MMM/yyyy", "dd-MMM-yyyy"};

	/** Parses a report bound; an empty bound is open, a date alone covers its whole day. */
	static LocalDateTime date(String s, boolean end) {
		if (s == null || s.trim().isEmpty())
			return end ? LocalDateTime.MAX : LocalDateTime.MIN;
		String t = s.trim();
		for (String p : DATE_TIMES)
			try {
				return LocalDateTime.parse(t, DateTimeFormatter.ofPattern(p, Locale.ENGLISH));
			} catch (DateTimeParseException e) {
				// next pattern
			}
		for (String p : DATES)
			try {
				LocalDate d = LocalDate.parse(t, DateTimeFormatter.ofPattern(p, Locale.ENGLISH));
				return end ? d.atTime(LocalTime.MAX) : d.atStartOfDay();
			} catch (DateTimeParseException e) {
				// next pattern
			}
		throw fail(ERR_ARGUMENT, "Invalid date '" + s + "' (use yyyy-MM-dd [HH:mm:ss])");
	}

	static boolean within(LocalDateTime t, LocalDateTime from, LocalDateTime to) {
		t = t.truncatedTo(ChronoUnit.SECONDS);
		return !t.isBefore(from) && !t.isAfter(to);
	}

	// ---- ids ----

	short newSiteId() {
		if (nextSite <= 0)
			throw fail(ERR_STATE, "No more site ids");
		return nextSite++;
	}

	/** Keeps new ids above the ones put back by recovery. */
	void recovered(short site, short volume) {
		nextSite = (short) Math.max(nextSite, site + 1);
		nextVolume = (short) Math.max(nextVolume, volume + 1);
	}

	short newVolumeId() {
		if (nextVolume <= 0)
			throw fail(ERR_STATE, "No more volume ids");
		return nextVolume++;
	}
}
