package ISPack.ISUtil;

/**
 * Recovery information of a site, kept on its storage server as Site<id>.Reg.
 */
public class JPISRecoverSite {
	public short m_sSiteId;
	public String m_strSiteAddress;
	public short m_sPortId;
	public String m_strSiteName;
}
