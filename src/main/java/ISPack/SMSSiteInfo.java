package ISPack;

/**
 * Storage server address of one site, as read from the Site entries of IS.ini.
 */
public class SMSSiteInfo {
	public String SMSIPAddress;
	public String Port;

	public SMSSiteInfo(String SMSIPAddress, String Port) {
		this.SMSIPAddress = SMSIPAddress;
		this.Port = Port;
	}
}
