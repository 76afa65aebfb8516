// Stand-in for the storage server client's file descriptor: a file (label + path), an open mode and a byte window.
package NSMS;

public class CSMSFileStruct {
	public String m_sFileName, m_sVolName;
	public int m_nOpenMode, m_nOffset, m_nSize;

	public void SetAllAttributes(String fileName, String volName, int openMode, int offset, int size) {
		SetFileAttributes(fileName, volName, openMode);
		m_nOffset = offset;
		m_nSize = size;
	}

	public void SetFileAttributes(String fileName, String volName, int openMode) {
		m_sFileName = fileName;
		m_sVolName = volName;
		m_nOpenMode = openMode;
	}
}
