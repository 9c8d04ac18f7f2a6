/*
 * Keeps the current runtime platform as one of four named constants, chosen from system properties
 * when the class loads and replaceable through setPlatform. The instance checks isOfflineServer
 * and isRichClient test that shared current value, not the instance they are called on.
 */
package com.ibm.lwp.dbupdate.util;

public class Platform {

    public static final Platform PLATFORM_RCP = new Platform("RCP");

    public static final Platform PLATFORM_WAS = new Platform("WAS");

    public static final Platform PLATFORM_WASEX = new Platform("WASEX");
    
    public static final Platform PLATFORM_ESWE = new Platform("ESWE");

    private static Platform platform = null;
    static {
	// Only the presence of each property is checked, and the RCP property wins if both are set;
	// ESWE is reached only through setPlatform.
	if (System.getProperty("com.ibm.wkplc.isRunningOnRCP") != null) {
	    platform = PLATFORM_RCP;
	} else if (System.getProperty("com.ibm.wkplc.isRunningOnBobcat") != null) {
	    platform = PLATFORM_WASEX;
	} else {
	    platform = PLATFORM_WAS;
	}
    }
    

	/**
	 * Replaces the platform for every caller in the JVM.
	 */
	public static void setPlatform(Platform platform) {
		Platform.platform = platform;
	}
    
    private String name = null;

    
    private Platform() {

    }

    private Platform(String name) {
	this.name = name;
    }

    public static Platform getPlatform() {
	return platform;
    }

    public String getName() {
	return name;
    }

    public boolean isOfflineServer() {
	return (platform == PLATFORM_WASEX || platform == PLATFORM_ESWE); 
    }

    public boolean isRichClient() {
	return (platform == PLATFORM_RCP || platform == PLATFORM_ESWE);
    }

    /**
     * Returns null if rcp.data is unset on a rich client.
     */
    public String getDataDir() {
	if (this.isRichClient()) {
	    return System.getProperty("rcp.data");
	}

	return "";
    }

    public String toString() {
	return this.getName();
    }

}
