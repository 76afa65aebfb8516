package ISPack.ISUtil;

/**
 * A replica site of a volume, its block path and the result of creating the
 * replica there.
 */
public class JPISReplicaSiteList {
	public short m_sReplicaSite;
	public String m_strReplicaPath;
	public boolean m_bReplicaStatus;
}
