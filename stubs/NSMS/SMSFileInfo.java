// Stand-in for the storage server client's block-file record: file name and "SMS:<LABEL>\dir" volume path.
package NSMS;

public class SMSFileInfo {
	public String pnName, pnPath;
}
