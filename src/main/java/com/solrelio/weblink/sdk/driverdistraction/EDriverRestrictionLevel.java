package com.solrelio.weblink.sdk.driverdistraction;

/**
 * This enum represents the cumulative severity level for all currently active restrictions for a screen
 */
public enum EDriverRestrictionLevel {
	/** No restrictions active for the queried screen */
	DRL_NONE(0), 
	/** Minor restrictions. Usually the same as no restrictions for UI, but notification displays. */
	DRL_MINOR(1), 
	/** Major restrictions. Some UI elements will not be visible */
	DRL_MAJOR(2), 
	/** Lock out. Most UI elements should be disabled. */
	DRL_FULL(3);
	
	/**
	 * m_value is the int exchanged with the service, and fromInt matches on it.
	 */
	private EDriverRestrictionLevel(final int value) {
		m_value = value;
	}
	
	/* The int value of the enumerator */
	private final int m_value;
	
	/**
	 * Get an enum value based on the provided int value.
	 * 
	 * @param value
	 *            The value to use to get the based enumerator.
	 * @return The enumerator or DRL_NONE if the value is not recognized.
	 */
	public static EDriverRestrictionLevel fromInt(final int value) {
		
		// Find the enumerator handling the given value
		for (EDriverRestrictionLevel restrictionLevel : EDriverRestrictionLevel.values()) {
			// Example: fromInt(2) gives DRL_MAJOR, while fromInt(7) or fromInt(-1) gives DRL_NONE.
			if (restrictionLevel.m_value == value) {
				// Return the found enumerator
				return restrictionLevel;
			}
		}
		
		// If not found return DRL_NONE
		return DRL_NONE;
	}
	
	/**
	 * Get an enum value based on the provided string value.
	 * 
	 * @param value
	 *            The value to use to get the based enumerator.
	 * @return The enumerator or DRL_NONE if the value is not recognized.
	 */
	public static EDriverRestrictionLevel fromString(final String value) {
		
		// Find the enumerator handling the given value
		for (EDriverRestrictionLevel restrictionLevel : EDriverRestrictionLevel.values()) {
			// Compares against the prefix-free name, so "major" or "MAJOR" matches DRL_MAJOR.
			// "DRL_MAJOR" or null matches nothing and falls back to DRL_NONE.
			if (restrictionLevel.toString().equalsIgnoreCase(value)) {
				// Return the found enumerator
				return restrictionLevel;
			}
		}
		
		// If not found return DRL_NONE
		return DRL_NONE;
	}
	
	/**
	 * Get the value (int) of the enum.
	 * @return The value (int) of the enum.
	 */
	public int getValue() {
		return m_value;
	}
	
	/** 
	 * Get the string value of the enum */
	@Override
	public String toString() {
		// Drops everything up to and including the first underscore, so "DRL_FULL" becomes "FULL".
		String result = super.toString();
		// Remove the prefix
		result = result.substring(result.indexOf("_") + 1);
		// To upper case
		result = result.toUpperCase();
		
		return result;
	}
}
