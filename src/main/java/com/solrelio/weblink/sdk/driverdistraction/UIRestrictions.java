package com.solrelio.weblink.sdk.driverdistraction;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the UI restrictions. The class allows a combination of different restrictions.
 */

public class UIRestrictions {
	/** This flag defines no restrictions */
	public final static int UIR_NO_RESTRICTIONS = 0x0000;
	/** This flag defines whether the menu has to be hidden */
	public final static int UIR_HIDE = 0x0001;
	/** This flag defines whether the screen is blocked */
	public final static int UIR_BLOCK_DISPLAY = 0x0002;
	/** This flag defines whether the keyboard input is blocked */
	public final static int UIR_NO_KEYBOARD = 0x0100;
	/** This flag defines whether the touch screen input is blocked */
	public final static int UIR_NO_TOUCH = 0x0200;
	/** This flag defines whether hardware buttons are blocked */
	public final static int UIR_NO_HW_BUTTONS = 0x0400;
	/** This flag represents full blocking of the mobile device UI */
	public final static int UIR_NO_INTERACTION = (UIR_NO_KEYBOARD | UIR_NO_TOUCH | UIR_NO_HW_BUTTONS | UIR_BLOCK_DISPLAY | UIR_HIDE);
	/* The internal map that holds all of the blocking messages */
	private Map<String, String> m_blockingMessageDict = new HashMap<String, String>();
	/* The current restrictions */
	private int m_restrictionFlags = UIR_NO_RESTRICTIONS;
	
	/**
	 * Remove all restriction flags (i.e. reset to UIR_NO_RESTRICTIONS).
	 */
	public void clearRestrictionFlags() {
		m_restrictionFlags = UIR_NO_RESTRICTIONS;
	}
	
	/**
	 * Get the locale-specific blocking message.
	 * @param lang The language for which to retrieve the text.
	 * @return The locale-specific blocking message.
	 */
	public String getBlockingMessage(final String lang) {
		// Null when no message was set for lang.
		return m_blockingMessageDict.get(lang);
	}
	
	/**
	 * Get the dictionary of all blocking messages for each configured lang.
	 * @return The language dictionary.
	 */
	public Map<String, String> getBlockingMessageDict() {
		// Returns the internal map itself, so changes made by the caller alter this object's
		// messages.
		return m_blockingMessageDict;
	}
	
	/**
	 * Get the restriction flags.
	 * @return The restriction flags.
	 */
	public int getRestrictionFlags() {
		return m_restrictionFlags;
	}
	
	/**
	 * Check if has UI restrictions.
	 * @param flag The flag to check for.
	 * @return TRUE if has all of the specified flags.
	 */
	public boolean hasAllRestrictionFlags(final int flag) {
		// A zero mask always returns false. Example: with flags 0x0101, UIR_NO_KEYBOARD gives true
		// but UIR_NO_INTERACTION (0x0703) gives false.
		return(flag != 0 && (m_restrictionFlags & flag) == flag);
	}
	
	/**
	 * Check if has no UI restrictions.
	 * @return TRUE if has no restrictions.
	 */
	public boolean hasNoRestrictions() {
		// Only an exact zero counts. Any set bit, including one without a named constant, makes
		// this false.
		return m_restrictionFlags == UIR_NO_RESTRICTIONS;
	}
	
	/**
	 * Check if has UI restrictions.
	 * @param flag The flag to check for.
	 * @return TRUE if has any of the specified restrictions.
	 */
	public boolean hasRestrictionFlags(final int flag) {
		// True if any bit overlaps. With flags 0x0101, UIR_NO_INTERACTION gives true. A zero mask
		// gives false.
		return ((flag & m_restrictionFlags) != 0);
	}
	
	/**
	 * Set the locale-specific blocking message.
	 * @param message The blocking message.
	 * @param lang The language for which to set the text.
	 */
	public void setBlockingMessage(final String message, final String lang) {
		// Holds one message per language, so setting the same lang again replaces the earlier
		// text.
		m_blockingMessageDict.put(lang, message);
	}
	
	/**
	 * Set the restriction flags.
	 * @param flags The restriction flags.
	 */
	public void setRestrictionFlags(final int flags) {
		// Replaces all flags rather than adding to them. Combine constants with | to set several
		// at once.
		m_restrictionFlags = flags;
	}
}
