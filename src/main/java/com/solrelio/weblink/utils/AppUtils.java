package com.solrelio.weblink.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.solrelio.mcs.logger.MCSLogger;

import java.util.List;

public class AppUtils 
{
    private static final String  TAG = "AppUtils";
    
    private static PackageManager   m_packageManager;   // cached
    private static ApplicationInfo  m_applicationInfo;  // cached
    private static Handler          m_handler;


    // Waze
    private static final String   WAZE_PACKAGENAME = "com.waze";
    private static final String   WAZE_MIN_NOTSUPORTED_VERSIONNAME = "4.51";

    /*
     * public method called for activating the app.
     * return value    true/false  depending on success
     */
    public static boolean activateApp(final String strApp, final Context context, boolean startInStandAlone )
    {
       return activateAppExtendedParams(strApp, context, startInStandAlone, null);
    }


    /*
     * public method called for activating the app.
     * return value    true/false  depending on success
     */
    public static boolean activateAppExtendedParams(final String strApp, final Context context, boolean startInStandAlone, Bundle extras )
    {
        MCSLogger.log(MCSLogger.eDebug, TAG, "activateApp: " + strApp);

        boolean success = false;
        if( context != null && strApp != null )
        {
            Intent intent = buildIntent(strApp, context, startInStandAlone);
            if (intent != null)
            {
                if( extras != null )
                {
                    intent.putExtras(extras);
                }

                try 
                {
                    context.startActivity(intent);
                    success = true;
                    MCSLogger.log(MCSLogger.eDebug, TAG, "activateApp: Application started - " + strApp);
                } 
                catch (Exception e) 
                {
                    MCSLogger.log(MCSLogger.eError, TAG, "Failed to activate " + strApp, e);
                }
            }
            else
            {
                AppUtils.runOnUiThread(new Runnable()
                {
                     public void run() 
                     {
                         Toast.makeText(context, "Application unavailable!", Toast.LENGTH_LONG).show();
                         MCSLogger.log(MCSLogger.eError, TAG, "activateApp: Application unavailable - " + strApp );
                     }
                });
            }
        }
        return success;
    }
    
    /**
     * Constructs a new intent related with the activation or the launch of a specific application.
     * @param strApp intent link which trigger the activation or launch of the application
     * @param context context of the request
     * @param singleTask whether the application is started in a new task
     * @return returns the final built intent
     */
    private static Intent buildIntent(String strApp, Context context, boolean singleTask)
    {
        Intent intent = null;

        if( canActivateApp(strApp, context) )
        {
            Uri uri = Uri.parse(strApp);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(singleTask ? Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION :
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION );

        }
        else if( canLaunchApp(strApp, context) )
        {
            intent = context.getPackageManager().getLaunchIntentForPackage(strApp);

            if( intent == null && strApp.contains("://") )
            {
                int pos = strApp.indexOf("://");
                String strActual = strApp.substring(0,pos);
                intent = context.getPackageManager().getLaunchIntentForPackage(strActual);
            }

            if( intent != null )
            {
                intent.setFlags(singleTask ? Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION :
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION );
            }
        }

        return intent;
    }
    

    /*
     * public method called for checking if the app can be activated
     * return value    true/false
     */    
    public static boolean canActivateApp(final String strApp, final Context context)
    {
        boolean canActivate = false;
        if( strApp != null && !strApp.isEmpty() )
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strApp) );
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            canActivate =  (activities.size() > 0);
        }

        return canActivate;
    }  
    

    /*
     * public method called for checking if the app can be launched
     * return value    true/false
     */    
    public static boolean canLaunchApp(final String strApp, final Context context)
    {
        boolean canLaunch = false;
        if( strApp != null && !strApp.isEmpty() )
        {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(strApp);
            if( launchIntent == null && strApp.endsWith("://") )
            {
                String strActual = strApp.substring(0,strApp.length()-3);
                launchIntent = pm.getLaunchIntentForPackage(strActual);
            }

            canLaunch = launchIntent != null;
        }
        return canLaunch;
    }
    

    /*
     * public method comparing two version names according to the pattern
     * "MAJOR_VERSION.MINOR_VERSION.SUBMINOR_VERSION[...].BUILD_NUMBER".
     * If the version to compare has a higher major version the method will
     * return 1, if a lower major version, the method will return -1,
     * if the major versions have the same value the minor version will be compared and if those
     * are equal too, the sub-minor versions will be compared and so on.
     * If both strings are equal the return value will be 0.
     */
    public static int compareAppVersionNames(String firstVersion, String secondVersion) throws NullPointerException
    {
        if (firstVersion != null && secondVersion != null)
        {
            String[] splittedFirstVersion = firstVersion.split("\\.");
            String[] splittedSecondVersion = secondVersion.split("\\.");
            int minimumValueOfLengths = Math.min(splittedFirstVersion.length, splittedSecondVersion.length);
            int valueOfIndex = 0;
            int firstInt, secondInt;

            while (valueOfIndex < minimumValueOfLengths)
            {
                firstInt = Integer.parseInt(splittedFirstVersion[valueOfIndex]);
                secondInt = Integer.parseInt(splittedSecondVersion[valueOfIndex]);

                if (Build.VERSION.SDK_INT >= 19) //Integer.compare(x, y) == signum(x - y)
                {
                    if (Integer.compare(firstInt, secondInt) == 0)
                    {
                        valueOfIndex++;
                        continue;
                    }
                    else
                    {
                        return Integer.compare(firstInt, secondInt); // If the version that has an integer with a greater value on the current position will get returned 1 otherwise -1
                    }
                }
                else
                {
                    if (Integer.valueOf(firstInt).compareTo(secondInt) == 0)
                    {
                        valueOfIndex++;
                        continue;
                    }
                    else
                    {
                        return Integer.valueOf(firstInt).compareTo(secondInt); // If the version that has an integer with a greater value on the current position will get returned 1 otherwise -1
                    }
                }
            } // while end

            return Build.VERSION.SDK_INT >= 19 ? Integer.compare(splittedFirstVersion.length, splittedSecondVersion.length) : Integer.valueOf(splittedFirstVersion.length).compareTo(splittedSecondVersion.length); // Returns 1 in case of first value greater, -1 when it's lesser and 0 in case when the values are equal
        }
        else // one of the arguments or both are null
        {
            throw new NullPointerException("Version string is null.");
        }
    }

    /**
     * Get the ID of the application to be used in the application activation.
     * @param context context of the current application
     * @return the class name of the application if it has one, otherwise its package name
     */
    public static String getAppPackageID(Context context)
    {
        String appID = null;
        try
        {
            appID = context.getApplicationInfo().packageName;
            PackageManager pkgManager = context.getPackageManager();

            // if pkgManager has changed from a previous time, update cached m_applicationInfo
            if (pkgManager != m_packageManager || m_applicationInfo == null)
            {
                m_packageManager = pkgManager;
                m_applicationInfo = pkgManager.getApplicationInfo(appID, 0);
            }
        } catch (PackageManager.NameNotFoundException e)
        {
        }

        // if the application has a class name, use that as the ID
        if (m_applicationInfo != null)
        {
            if (m_applicationInfo.className != null)
            {
                appID = m_applicationInfo.className;
            }
        }

        return appID;
    }
	
    public static String getCurrentProcName(Context context)
    {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null)
        {
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses())
            {
                if (processInfo.pid == pid)
                {
                    return processInfo.processName;
                }
            }
        }

        return "";
    }
    
    public static String getServiceAppID(Context context)
    {
        String appID = getAppPackageID(context);
        return appID + "_" + Integer.toString(android.os.Process.myPid());
    }

    public static boolean  isService(final Context context)
    {
        String currentProcName = getCurrentProcName(context);
                        
        return currentProcName.contains(":");
    }
    
    public static boolean isServiceEnabled(final Context context, Class<?> service, final String settingName) 
    {
        ComponentName toMatch = new ComponentName(context, service);
        String setting = Settings.Secure.getString(context.getContentResolver(), settingName);

        if (setting == null) 
        {
            return false;
        } 
        else 
        {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(setting);
            while (splitter.hasNext()) 
            {
                ComponentName componentName = ComponentName.unflattenFromString(splitter.next());

                if (componentName != null) 
                {
                    if (componentName.equals(toMatch)) 
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /*
     * public method used for checking if the current version of Waze is supported
     */
    public static boolean isWazeSupported(final Context context){
        boolean retVal = true;
        try
        {
            String wazeVersion = context.getPackageManager().getPackageInfo(WAZE_PACKAGENAME, 0).versionName;
            
            if(compareAppVersionNames(wazeVersion, WAZE_MIN_NOTSUPORTED_VERSIONNAME) >= 0)
            {
                retVal = false;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            MCSLogger.log(TAG, "Waze app is not found on the phone application list.");
        }
        
        return retVal;
    }

    /*
     * public method used for running code on UI thread
     */
    public static void runOnUiThread(Runnable action)
    {
        synchronized(AppUtils.class)
        {
            if( m_handler == null )
            {
                m_handler = new Handler(Looper.getMainLooper());
            }            
        }

        m_handler.post(action);
    }

}
