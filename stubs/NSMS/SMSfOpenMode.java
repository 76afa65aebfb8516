// Stand-in for the storage server client's open-mode interface; ISPack implements it but uses no member.
package NSMS;

public interface SMSfOpenMode {
}
