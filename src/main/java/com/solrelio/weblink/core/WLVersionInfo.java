/*
 * Holds build identification strings as public static, non-final fields, assigned once in a static
 * initializer when the class loads; VERSION is a separate literal.
 */
package com.solrelio.weblink.core;

public class WLVersionInfo
{
    public static String VERSION_MAJOR;
    public static String VERSION_MINOR;
    public static String REVISION;
    public static String BUILD;
    public static String VERSION;
    public static String BUILD_DATE;
    
    static 
    {
        VERSION_MAJOR = "2";
        VERSION_MINOR = "9";
        REVISION = "1";
        BUILD = "1753";
        VERSION = "2.9.1.1753";
        BUILD_DATE = "2023-05-30T13:04:56.061395+00:00";
    }
}
