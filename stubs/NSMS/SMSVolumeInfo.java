// Stand-in for the storage server client's volume (label) record.
package NSMS;

public class SMSVolumeInfo {
	public String label;
}
