package com.solrelio.weblink.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class represents an application catalog message, as found in the
 * WLA Specification.
 * 
 */
public class AppCatalog
{
    /**
     * Bit flags that may be combined. For example, 5 means AutoUpdate and StopAutoUpdate together.
     */
    public static class ApplicationCatalogFlags
    {
        public static final short AutoUpdate = 1;
        public static final short FullCatalog = 2;
        public static final short StopAutoUpdate = 4;
    }

    private static final String DUMMY_APPLICATION_ID = "###DUMMY@PPL1CATI0N###";
    /**
     * The header is three shorts in this order: application count, flags and message ID, 6 bytes
     * in all.
     */
    private static final int HEADER_SIZE = 6;
    private final HashMap<String, AppInfo> m_appInfoMap = new HashMap<String, AppInfo>();
    private short                          m_msgID = 0;
    private short                          m_flags = 0;

    /**
     * Adds the provided application to the catalog.
     * 
     * @param appInfo
     *            the application to be added to the catalog
     * @throws IllegalArgumentException
     *             if app is null or app does not have an application ID set
     * @see AppCatalog#addDummyApplication(AppInfo)
     * @see AppCatalog#getApplication(String)
     * @see AppCatalog#getApplicationCount()
     * @see AppCatalog#removeApplication(String)
     */
    public void addApplication(AppInfo appInfo)
    {
        if (appInfo == null)
            throw new IllegalArgumentException("app cannot be null");

        String appID = appInfo.getAppID();
        if (isEmpty(appID))
            throw new IllegalArgumentException("app ID must be set");

        // The key is the trimmed ID, so "a" and " a " name the same entry and the later add
        // replaces the earlier one.
        m_appInfoMap.put(appID.trim(), appInfo);
    }

    /**
     * Adds the provided dummy application to the catalog. The application is
     * stored under the reserved dummy application ID regardless of what was
     * previously set in the provided app.
     * 
     * @param dummyApp
     *            the dummy application to be added to the catalog
     * @throws IllegalArgumentException
     *             if app is null
     * @see AppCatalog#addApplication(AppInfo)
     * @see AppCatalog#getApplication(String)
     * @see AppCatalog#getApplicationCount()
     * @see AppCatalog#removeApplication(String)
     */
    public void addDummyApplication(AppInfo dummyApp)
    {
        if (dummyApp == null)
            throw new IllegalArgumentException("app cannot be null");

        // The reserved key is used as is, so at most one dummy application is kept and a new one
        // replaces it.
        m_appInfoMap.put(DUMMY_APPLICATION_ID, dummyApp);
    }

    /**
     * Deserializes this {@link AppCatalog} object starting at the provided
     * offset of the specified {@link DataBuffer}. Any applications previously
     * in the catalog are removed first.
     * 
     * @param buffer
     *            the buffer to deserialize
     * @param offset
     *            the offset where deserialize starts
     * @return true if the deserialize operation succeeded, otherwise returns
     *         false.
     * @see #getApplicationCount()
     * @see #getCatalogSerializeSize()
     * @see #serialize(DataBuffer, int)
     */
    public boolean deserialize(DataBuffer buffer, int offset)
    {
        // The catalog is cleared before parsing. When false is returned, it holds only the
        // applications read before the failure.
        m_appInfoMap.clear();

        // get the number of application info
        short msgCount = buffer.getShort(offset);
        // Flags and message ID are stored before msgCount is checked, so they change even when the
        // count is rejected.
        m_flags = buffer.getShort(offset + 2);
        m_msgID = buffer.getShort(offset + 4);
        // move past the header in the buffer
        offset += HEADER_SIZE;

        boolean serializeSucceeded = false;
        // A negative count fails with an empty catalog, and a count of zero succeeds with an empty
        // catalog.
        if (msgCount >= 0)
        {
            serializeSucceeded = true;
            // deserialize each application info in the catalog
            for (short msgIndex = 0; msgIndex < msgCount && serializeSucceeded; msgIndex++)
            {
                boolean appInfoSucceeded = false;
                AppInfo appInfoMsg = new AppInfo();
                // A result of 0 means the record could not be read. Parsing stops there without
                // advancing the offset.
                int result = appInfoMsg.deserialize(buffer, offset);
                if ((result > 0))
                {
                    // a valid application ID must always be set
                    if (appInfoMsg.getAppID() == null)
                        appInfoMsg.setAppID("");

                    appInfoSucceeded = true;
                    // move past the app info size in the buffer
                    offset += result;
                    // addApplication throws on a null ID, so a missing ID is stored as the empty
                    // string. Several such applications collapse into one entry.
                    addApplication(appInfoMsg);
                }

                // stop on the first application that failed to deserialize
                if (!appInfoSucceeded)
                    serializeSucceeded = false;
            }
        }
        return serializeSucceeded;
    }

    public AppInfo getApp(int position)
    {
        AppInfo result = null;
        // Positions follow HashMap iteration order, not insertion order, and can change after adds
        // or removes. The position must not be negative, and each call copies all values into a
        // new array.
        if (position < m_appInfoMap.size())
        {
            result = (AppInfo)m_appInfoMap.values().toArray()[position];
        }
        return result;
    }

    /**
     * Returns the application whose application ID matches appID. If the
     * application is not found in the current app catalog, then this method
     * returns null.
     * 
     * @param appID
     *            the application ID. Must be set to a non-null string.
     * @return the application whose application ID matches appID. This method
     *         returns null if no such application is found.
     * @throws IllegalArgumentException
     *             if appID is null
     * @see AppCatalog#addApplication(AppInfo)
     * @see AppCatalog#addDummyApplication(AppInfo)
     * @see AppCatalog#getApplicationCount()
     * @see AppCatalog#removeApplication(String)
     */
    public AppInfo getApplication(String appID)
    {
        if (isEmpty(appID))
            throw new IllegalArgumentException("app ID must be provided");

        return m_appInfoMap.get(appID.trim());
    }

    /**
     * Returns the number of AppInfo objects currently in the catalog.
     * 
     * @return the number of application
     * @see #addApplication(AppInfo)
     * @see #getApplication(String)
     * @see #removeApplication(String)
     */
    public int getApplicationCount()
    {
        return m_appInfoMap.size();
    }

    /**
     * Returns the total serialization size of the object. The size if the total
     * of the size of all the app infos plus the catalog header.
     * 
     * @return the total serialization size of the object.
     * @see #deserialize(DataBuffer, int)
     * @see #serialize(DataBuffer, int)
     */
    public int getCatalogSerializeSize()
    {
        // Example: two apps whose properties take 20 and 30 bytes give 6 + (4 + 20) + (4 + 30) =
        // 64.
        int result = HEADER_SIZE;
        for (AppInfo app : m_appInfoMap.values())
        {
            result += app.getAppSerializeSizePlusHeader();
        }
        return result;

    }

    public short getFlags()
    {
        return m_flags;
    }

    public short getMsgID()
    {
        return m_msgID;
    }

    public boolean isAutoUpdateFlagSet()
    {
        return (m_flags & ApplicationCatalogFlags.AutoUpdate) == ApplicationCatalogFlags.AutoUpdate;
    }

    public boolean isEqual(AppCatalog other)
    {

        // other must not be null. Header fields and sizes are compared first, then each
        // application by key with AppInfo.isEqual, stopping at the first difference.
        boolean result = (m_msgID == other.m_msgID)
                && (m_flags == other.m_flags)
                && (m_appInfoMap.size() == other.m_appInfoMap.size());
        if (result == true)
        {
            Set<String> thisSet = m_appInfoMap.keySet();
            Set<String> otherSet = other.m_appInfoMap.keySet();
            if (thisSet.equals(otherSet))
            {
                Iterator<String> it = thisSet.iterator();
                while ((it.hasNext()) && (result == true))
                {
                    String key = it.next();
                    AppInfo thisInfo = m_appInfoMap.get(key);
                    AppInfo otherInfo = other.m_appInfoMap.get(key);
                    result = thisInfo.isEqual(otherInfo);
                }
            }
            else
            {
                result = false;
            }

        }
        return result;
    }

    public boolean isStopAutoUpdateFlagSet()
    {
        return (m_flags & ApplicationCatalogFlags.StopAutoUpdate) == ApplicationCatalogFlags.StopAutoUpdate;
    }

    /**
     * Removes the application whose application ID matches appID from the app
     * catalog. If no such application is found in the current app catalog, then
     * this method returns null.
     * 
     * @param appID
     *            the app ID of the application to remove. Must be set to a
     *            non-null string
     * @return the removed application
     * @throws IllegalArgumentException
     *             if appID is null
     * @see AppCatalog#addApplication(AppInfo)
     * @see AppCatalog#addDummyApplication(AppInfo)
     * @see AppCatalog#getApplication(String)
     * @see AppCatalog#getApplicationCount()
     */
    public AppInfo removeApplication(String appID)
    {
        if (isEmpty(appID))
            throw new IllegalArgumentException("app ID must be provided");

        return m_appInfoMap.remove(appID.trim());
    }

    /**
     * Serializes the object to the provided data buffer at the specified
     * offset.
     * 
     * @param appCatalogBuffer
     *            the data buffer where the object is to be written
     * @param offset
     *            the offset in the data buffer where the object is to be
     *            written
     * @see #getCatalogSerializeSize()
     * @see #deserialize(DataBuffer, int)
     */
    public void serialize(DataBuffer appCatalogBuffer, int offset)
    {
        // The count is narrowed to a short, so counts above 32767 are not written as given.
        appCatalogBuffer.putShort(offset, (short)m_appInfoMap.size());
        offset += 2;
        appCatalogBuffer.putShort(offset, m_flags);
        offset += 2;
        appCatalogBuffer.putShort(offset, m_msgID);
        offset += 2;

        // Applications are written in HashMap order, and deserialize does not depend on that
        // order. The buffer needs getCatalogSerializeSize() bytes free from offset.
        for (AppInfo app : m_appInfoMap.values())
        {
            // store the serialized application
            offset += app.serialize(appCatalogBuffer, offset);
        }
    }

    public void setFlags(short flags)
    {
        this.m_flags = flags;
    }

    public void setMsgID(short msgID)
    {
        this.m_msgID = msgID;
    }

    private boolean isEmpty(String value)
    {
        // Only null counts as empty, so an empty or blank ID is accepted.
        return value == null;
    }
}
