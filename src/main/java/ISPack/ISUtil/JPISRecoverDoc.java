package ISPack.ISUtil;

/**
 * Index and size of a document, the first RECOVER_DOC bytes of its recovery
 * record.
 */
public class JPISRecoverDoc {
	public int m_nDocIndex;
	public int m_nDocSize;
}
