package EvviRel;

/**
 * Licence data of the licensee, checked by PlcByteConverter.LicenceChecker before a connection is opened.
 */
public class authentication {
    public static String userName;
    public static String serialNumber;
}
