/*
 * Holds a default character encoding name, UTF-8.
 */
package ISPack.hcp;

public class HCPConstants {
	public static String DEFAULT_ENCODING = "UTF-8";
}
