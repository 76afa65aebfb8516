package ISPack.ISUtil;

/**
 * Structure which hold indexes for accessing an image: the volume id and the
 * index of the document in it.
 */
public class JPISIsIndex {
	public short m_sVolumeId;
	public int m_nDocIndex;
}
