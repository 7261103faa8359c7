/*
 * Adapts the HTTP app router to Android: it keeps a static reference to the last constructed
 * router, wakes app servers by broadcast, and persists registered app descriptors in a private
 * file. The constructor reloads that file and re-registers each stored app, while
 * storeAppDescriptors rewrites it from the 16-slot registered-app table, one line per app as name,
 * separator and config string.
 */
package com.solrelio.mcs.approuter.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.solrelio.mcs.approuter.AppDescriptor;
import com.solrelio.mcs.approuter.AppRouter_HTTP;
import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.http.IHttpLayer;
import com.solrelio.mcs.logger.MCSLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AppRouter_HTTP_Android extends AppRouter_HTTP {
	/**
	 * Replaced by each new instance; a second construction is only logged.
	 */
	private static AppRouter_HTTP_Android m_instance;
	private Context m_context;
	private ActivityManager m_activityManager;
	
	public static final String FILENAME = "AppDescriptors";
    public static final String StorageSeparator = "_STORAGE_SPLITTER_";

	public AppRouter_HTTP_Android(IHttpLayer httpLayer, Context context) {
		super(httpLayer);
		m_context = context;
		m_activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		
		if (m_instance != null)
		{
			MCSLogger.log(AppRouter_HTTP_Android.class.getSimpleName(), "Already started");
		}
		
		m_instance = this;
		
		try {
			loadAppDescriptors();
		} catch (MCSException e) {
			MCSLogger.log(AppRouter_HTTP_Android.class.getSimpleName(), e.toString());
		}
	}
	
	public static AppRouter_HTTP_Android getInstance()
	{
		return m_instance;
	}
	

	@Override
	public Object getAppContext() 
	{
		return m_context;
	}
	
    /**
     * Compares each running process name exactly with the package name.
     */
    private boolean isAppProcessRunning(String packageName)
    {
    	List<ActivityManager.RunningAppProcessInfo> procInfos = m_activityManager.getRunningAppProcesses();
    	for(int i = 0; i < procInfos.size(); i++)
    	{
    		if(procInfos.get(i).processName.equals(packageName))
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    public void startAppServer(String packageName, String className)
    {
    	if (!isAppProcessRunning(packageName))
    	{
    		// Broadcasts an intent whose action is the class name, and only when the app's process
    		// is not already running.
    		Intent intent = new Intent(className);
    		m_context.sendBroadcast(intent);
    	}
    }

	@Override
	public void loadAppDescriptors() throws MCSException
	{
        // All 16 slots are cleared before loading, so stored descriptors replace any current
        // registrations.
        synchronized (m_registeredApps) 
        {
            // clear the registered apps table
            for (int i = 0; i < 16; i++)
            {
            	m_registeredApps[i] = null;
            }
        }
        
        int len = 0;
        // One read into a 16 KiB buffer; if the file is missing or unreadable, len stays 0 and
        // nothing is registered.
        byte[] array = new byte[16*1024];
        
		try (FileInputStream fis = m_context.openFileInput(FILENAME))
		{
			len = fis.read(array);
		} 
		catch (FileNotFoundException e) 
		{
			MCSLogger.log(AppRouter_HTTP_Android.class.getSimpleName(), e.toString());
		} 
		catch (IOException e) 
		{
			MCSLogger.log(AppRouter_HTTP_Android.class.getSimpleName(), e.toString());
		}
		

		if (len > 0)
		{
			String storedData = new String(array, 0, len);
			// Each line looks like name + StorageSeparator + config, e.g.
			// "Viewer_STORAGE_SPLITTER_" followed by the config string; lines that don't split
			// into exactly two parts are skipped with a log entry.
			String[] descriptors = storedData.split("\n");
			int count = descriptors.length;
			// Lines beyond the 16 table slots are dropped.
			if (count > 16)
			{
				count = 16;
				MCSLogger.log(AppRouter_HTTP_Android.class.getSimpleName(), "Too many stored app descriptores");
			}
			
			for (int i = 0; i < count; i++) 
			{
				String[] data = descriptors[i].split(StorageSeparator);
				if (data.length != 2)
				{
					MCSLogger.log(AppRouter_HTTP_Android.class.getSimpleName(), "Invalid stored app descriptor");
				}
				else
				{
					// A null config skips that app without a log entry.
					StartupConfig_Android config = StartupConfig_Android.fromStorageString(data[1]);
					if (config != null)
					{
						StartupConfigBridge configBridge = new StartupConfigBridge(config);
						registerApp(data[0], configBridge);
					}
				}
			}
		}
	}

    private void append(StringBuilder data,  AppDescriptor appDescriptor)
    {
    	data.append(appDescriptor.AppID.m_appName);
    	data.append(StorageSeparator);
    	data.append(appDescriptor.Config.toStorageString());
    	data.append('\n');
    }
    
	@Override
	public void storeAppDescriptors() 
	{
		StringBuilder data = new StringBuilder();
        synchronized (m_registeredApps) 
        {
            for (int i = 0; i < 16; i++)
            {
            	if (m_registeredApps[i] != null)
            	{
            		append(data, m_registeredApps[i]);
            	}
            }
        }

		String descriptorData = data.toString();

		// MODE_PRIVATE overwrites the file, so it holds only the apps present at this call.
		try (FileOutputStream fos = m_context.openFileOutput(FILENAME, Context.MODE_PRIVATE))
		{
			fos.write(descriptorData.getBytes());
		} 
		catch (FileNotFoundException e) 
		{
			MCSLogger.log(AppRouter_HTTP_Android.class.getSimpleName(), e.toString());
		} 
		catch (IOException e) 
		{
			MCSLogger.log(AppRouter_HTTP_Android.class.getSimpleName(), e.toString());
		}
	}
}
