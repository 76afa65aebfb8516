package ISPack.ISUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Per-client state: the client's preferred site and the replication log.
 */
public class JPISGlobal {
	private short m_sClientSite = -100;
	private boolean m_bReplicationFlag;
	private RandomAccessFile m_oReplicationLog;

	public short getClientSite() {
		return m_sClientSite;
	}

	public void setClientSite(short sClientSite) {
		m_sClientSite = sClientSite;
	}

	public boolean getReplicationFlag() {
		return m_bReplicationFlag;
	}

	public void setReplicationFlag(boolean bReplicationFlag) {
		m_bReplicationFlag = bReplicationFlag;
	}

	/** Opens the replication log, which CPISGeneral.ReplicationLog appends to. */
	public void setRandomAccessFile(File oLogFile) throws IOException {
		m_oReplicationLog = new RandomAccessFile(oLogFile, "rw");
	}

	public RandomAccessFile getRandomAccessFile() {
		return m_oReplicationLog;
	}
}
