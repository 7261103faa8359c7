package com.solrelio.weblink.sdk;

/**
 * Defines the app type.
 * 
 */
public enum EWLApplicationType {

	 /** 
	  *  <code><strong>Auto Detect</strong></code>.
	  */
	WLAT_AutoDetect,

	 /** 
	  *  <code><strong>Web App</strong></code>.
	  */
	WLAT_WebApp,

	/** 
	 *  <code><strong>App</strong></code>.
	 */
	WLAT_NativeApp,

   /** 
	*  <code><strong>Mirrored App</strong></code>.
	*/
    WLAT_MirroredApp,

    /** 
     *  <code><strong>SDL App</strong></code>.
     */
     WLAT_SdlApp,

	/** 
	 *  <code><strong>Mirrored App based on CastSDK</strong></code>.
	 */
	WLAT_MirroredCastSDKApp,

	/**
	 * <code><strong>Unknown</strong></code>.
	 */
	WLAT_Unknown;

	/**
	 * Matches by declaration position, so fromInt(2) gives WLAT_NativeApp, and reordering
	 * constants changes the mapping. Negative or out-of-range values give WLAT_Unknown.
	 */
	public static EWLApplicationType fromInt(int value) {
		for(EWLApplicationType type : EWLApplicationType.values()) {
			if(type.ordinal() == value)
				return type;
		}

		// if we get here, then it wasn't found.
		return WLAT_Unknown;
	}
}
