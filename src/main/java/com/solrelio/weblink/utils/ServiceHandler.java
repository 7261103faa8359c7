/*
 * Keeps one shared connection point to an external host service. The service's package and class
 * names come from the intent given to init or from later connected broadcasts that this receiver
 * catches. Once both names are known, it binds one connection for each of ten interface actions to
 * that component and stores the returned binders per interface. Registered listeners are told when
 * an interface becomes ready, fails or is lost. Callers use getInstance, then init, then
 * getService or listener callbacks, and finally terminate; the binder and connection maps and the
 * listener list are guarded by the instance lock.
 */
package com.solrelio.weblink.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.utils.IServiceHandlerNotification.EServiceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public final class ServiceHandler extends BroadcastReceiver
{
	private static final String TAG = "ServiceHandler";

	/**
	 * The last names only detect a change between intents, while the active names choose the
	 * component to bind; onDisconnectedFromService blanks the active names but keeps the last
	 * ones.
	 */
	private String m_lastServicePackageName;
	private String m_lastServiceClassName;
	private String m_activeServicePackageName;
	private String m_activeServiceClassName;

	/**
	 * The package-specific connected action built in init, matched in onReceive together with the
	 * generic one.
	 */
	private String m_intentAction;

	/**
	 * An empty string means any host package is accepted; init sets it, so bindServices must not
	 * run before init.
	 */
	private String m_requiredBackgroundServicePackageName;

	/**
	 * Reset on every intent handled by retrieveActiveServiceName, so it reflects only the newest
	 * intent.
	 */
	private boolean m_hasServiceChanged;
	/**
	 * Both maps are read and written under the instance lock; unbindServices replaces them with
	 * fresh maps instead of clearing them.
	 */
	private HashMap<EServiceInterface, IBinder> m_binderMap = new HashMap<EServiceInterface, IBinder>();
	private HashMap<EServiceInterface, ServiceConnection> m_connectionMap = new HashMap<EServiceInterface, ServiceConnection>();
	private ArrayList<IServiceHandlerNotification> m_notifications = new ArrayList<IServiceHandlerNotification>();

	private Context m_context;

	private static ServiceHandler m_instance;
	/**
	 * Built with no looper argument, so it uses the looper of the thread that first calls
	 * getInstance; posted binds and the delayed activation broadcast run there.
	 */
	private Handler m_handler = new Handler();

	private ServiceHandler()
	{
	}

    /**
     * Binds one interface action to the active component; a failed bind reports an error at once,
     * and a successful one records the connection right away so unbindServices can release it even
     * before it connects.
     */
    private void bindService(final String action, final EServiceInterface serviceInterface)
    {

        ServiceConnection serviceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder)
            {

                MCSLogger.log(TAG, "onServiceConnected: " + serviceInterface);
                synchronized(ServiceHandler.this)
                {
                    m_binderMap.put(serviceInterface, binder);
                    m_connectionMap.put(serviceInterface, this);
                }

                sendConnectedNotification(serviceInterface);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                MCSLogger.log(TAG, "onServiceDisconnected: " + serviceInterface);
                ServiceConnection serviceConnection = null;

                synchronized(ServiceHandler.this)
                {
                    m_binderMap.remove(serviceInterface);
                    // Removing under the lock means that if unbindServices has already taken this
                    // connection, null comes back here and the connection is not unbound a second
                    // time.
                    serviceConnection = m_connectionMap.remove(serviceInterface);
                }

                sendLostNotification(serviceInterface);
                if(serviceConnection != null)
                {
                    m_context.unbindService(serviceConnection);
                }
            }
        };

        // Uses the public overload, which targets the explicit active package and class rather
        // than resolving the action.
        if(!ServiceHandler.bindService(
                m_context,
                action,
                m_activeServicePackageName,
                m_activeServiceClassName,
                serviceConnection))
        {
            sendErrorNotification(serviceInterface);
        }
        else
        {
            synchronized(this)
            {
                m_connectionMap.put(serviceInterface, serviceConnection);
            }
        }
    }

    private void bindServices()
    {
        // Binding needs a non-empty active package and a context, and a required package must
        // match exactly; for example, required "a.b" with active "a.c" binds nothing and keeps the
        // current bindings.
        if(m_activeServicePackageName != null &&
            m_activeServicePackageName.length() > 0 &&
            m_context != null &&
            (m_requiredBackgroundServicePackageName.isEmpty() || m_activeServicePackageName.compareTo(m_requiredBackgroundServicePackageName) == 0))
        {
            // Old connections are dropped, with lost notifications, synchronously before the new
            // binds are queued on the handler thread.
            unbindServices();

            m_handler.post(new Runnable()
            {
                public void run()
                {
                    bindService("com.solrelio.weblink.service.interfaces.IWLService",
                            EServiceInterface.SERVICE_PUBLIC);

                    bindService("com.solrelio.weblink.service.interfaces.IWLDisplayNotificationManager",
                            EServiceInterface.DISPLAY_NOTIFICATION_MANAGER);

                    bindService("com.solrelio.weblink.service.interfaces.IWLVehicleDataReceiver",
                            EServiceInterface.VEHICLE_DATA_RECEIVER);

                    bindService("com.solrelio.weblink.service.interfaces.IWLVehicleInfo",
                            EServiceInterface.VEHICLE_INFO);

                    bindService("com.solrelio.weblink.service.interfaces.IWLSpeechRecognition",
                            EServiceInterface.SPEECH_RECOGNITION);

                    bindService("com.solrelio.weblink.service.interfaces.IWLVirtualConnectionHandler",
                            EServiceInterface.VIRTUAL_CONNECTION_HANDLER);

                    bindService("com.solrelio.weblink.service.interfaces.IWLAudioManager",
                            EServiceInterface.AUDIO_MANAGER);

                    bindService("com.solrelio.weblink.service.interfaces.IWLAppsServiceManager",
                            EServiceInterface.APPS_SERVICE_MANAGER);

                    bindService("com.solrelio.weblink.service.interfaces.IWLAppDispatcherService",
                            EServiceInterface.APP_DISPATCHER_SERVICE);

                    bindService("com.solrelio.weblink.service.interfaces.IWLDriverDistractionService",
                            EServiceInterface.DRIVER_DISTRACTION);
                }
            });
        }
    }
	
	public static synchronized ServiceHandler getInstance()
	{
		if(m_instance == null)
		{
			m_instance = new ServiceHandler();
		}
		
		return m_instance;
	}
	
	private void retrieveActiveServiceName(Intent intent)
	{
		if(intent != null)
		{
			String packageName = intent.getStringExtra("com.solrelio.weblinkconstant.EXTRA_PACKAGE_NAME");
			// Trimmed names are compared, so "p " after "p" counts as no change; missing or blank
			// extras leave the previous active name in place.
			m_hasServiceChanged = false;

			if(packageName != null && packageName.trim().length() > 0)
			{
                packageName = packageName.trim();

				if(m_lastServicePackageName == null ||
					packageName.compareTo(m_lastServicePackageName) != 0)
				{
					m_hasServiceChanged = true;
					m_lastServicePackageName = packageName;
				}
                
				m_activeServicePackageName = packageName;
			}

			String className = intent.getStringExtra("com.solrelio.weblinkconstant.EXTRA_CLASS_NAME");
			
			if(className != null && className.trim().length() > 0)
			{
                className = className.trim();

				if(m_lastServiceClassName == null ||
					className.compareTo(m_lastServiceClassName) != 0)
				{
					m_hasServiceChanged = true;
					m_lastServiceClassName = className;
				}
                
				m_activeServiceClassName = className;
			}
		}
	}

	private void sendConnectedNotification(EServiceInterface serviceID)
	{
		// Listeners are copied under the lock and called outside it, so a callback may register or
		// unregister listeners without disturbing the loop.
		ArrayList<IServiceHandlerNotification> notifications = new ArrayList<IServiceHandlerNotification>();

		synchronized(this)
		{
			notifications.addAll(m_notifications);
		}
		
		for(IServiceHandlerNotification notification : notifications)
		{
			notification.onWLServiceReady(serviceID);
		}
	}
	
	private void sendErrorNotification(EServiceInterface serviceID)
	{
		ArrayList<IServiceHandlerNotification> notifications = new ArrayList<IServiceHandlerNotification>();

		synchronized(this)
		{
			notifications.addAll(m_notifications);
		}
		
		for(IServiceHandlerNotification notification : notifications)
		{
			notification.onWLServiceError(serviceID);
		}
	}
	
	private void sendLostNotification(EServiceInterface serviceID)
	{
		ArrayList<IServiceHandlerNotification> notifications = new ArrayList<IServiceHandlerNotification>();

		synchronized(this)
		{
			notifications.addAll(m_notifications);
		}
		
		for(IServiceHandlerNotification notification : notifications)
		{
			notification.onWLServiceLost(serviceID);
		}
	}
	
	/**
	 * Swaps out both maps under the lock, then works on the old copies without holding it.
	 */
	private void unbindServices()
	{
        HashMap<EServiceInterface, IBinder>             binderMap;
        HashMap<EServiceInterface, ServiceConnection>   connectionMap;
        
        synchronized(this)
        {
            binderMap = m_binderMap;
            connectionMap = m_connectionMap;
            
            m_binderMap = new HashMap<EServiceInterface, IBinder>();
            m_connectionMap = new HashMap<EServiceInterface, ServiceConnection>();
        }

		Set<EServiceInterface> keySet = binderMap.keySet();

		// Lost notifications go only to interfaces that had actually connected, meaning those with
		// a binder.
		for(EServiceInterface serviceID : keySet)
		{
			sendLostNotification(serviceID);
		}
        
		Collection<ServiceConnection> values = connectionMap.values();		
		for(ServiceConnection connection : values)
		{
			// Every recorded connection is unbound, connected or not, and any exception from
			// unbinding is ignored.
			try
			{
				m_context.unbindService(connection);
			}
			catch(Exception e)
			{
			}
		}
	}
	
	public void clearServiceChanged()
	{
		m_hasServiceChanged = false;
	}
	
	/**
	 * Null before any name is known, and empty after onDisconnectedFromService.
	 */
	public String getActiveServiceName()
	{
		return m_activeServicePackageName;
	}
		
	public IBinder getService(EServiceInterface interfaceID)
	{
        synchronized(this)
        {
            return m_binderMap.get(interfaceID);
        }
	}

	public boolean hasServiceChanged()
	{
		return m_hasServiceChanged;
	}

	/**
	 * Resets the active names but not the last names, so the same host names seen again after a
	 * new init do not set the change flag; it always returns true.
	 */
	public boolean init(
            final Context context,
            final Intent connectedIntent,
            String requiredBackgroundServicePackageName)
	{
		m_context = context;
		m_activeServicePackageName = null;
		m_activeServiceClassName = null;
        m_requiredBackgroundServicePackageName = requiredBackgroundServicePackageName != null ?
            requiredBackgroundServicePackageName.trim() : "";

        String packageName = context.getApplicationInfo().packageName;
		// For package "x.y", the action is "com.solrelio.weblinkconstant.NAME_CONNECTED.x.y".
		m_intentAction = "com.solrelio.weblinkconstant.NAME_CONNECTED." + packageName;
	
		// register the receiver for the service connection notification
		IntentFilter filter = new IntentFilter("com.solrelio.weblinkconstant.NAME_CONNECTED");
		filter.addAction(m_intentAction);
		// The host service is another app, so the receiver is exported; the flag overload exists
		// only from API 33, so older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			m_context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
		else
			m_context.registerReceiver(this, filter);

		retrieveActiveServiceName(connectedIntent);
		
		// Both names are needed to bind; if either is missing, the block below asks the host to
		// announce itself instead.
		if(m_activeServiceClassName != null && m_activeServicePackageName != null)
		{
			bindServices();	
		}
		
		if(m_activeServicePackageName == null ||
				m_activeServiceClassName == null)
		{
			final Intent intent = new Intent("com.solrelio.weblinkconstant.NAME_APP_ACTIVATED");
			intent.putExtra("com.solrelio.weblinkconstant.EXTRA_CALLEE_NAME", packageName);
			// The activation request carrying this package name is broadcast one second later on
			// the handler thread.
			m_handler.postDelayed(new Runnable()
			{
				@Override
				public void run() 
				{
					m_context.sendBroadcast(intent);
				}
			}, 1000);
		}

		return true;
	}

	/**
	 * Empty names make bindServices skip until a later connected broadcast supplies new ones.
	 */
	public void onDisconnectedFromService()
	{
		m_activeServicePackageName = "";
		m_activeServiceClassName = "";
		unbindServices();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(context != null && intent != null)
		{
			String action = intent.getAction();
			
			if(action != null)
			{
				// Either the generic or the package-specific action is accepted, compared without
				// regard to case.
				if(action.compareToIgnoreCase(m_intentAction) == 0 ||
				   action.compareToIgnoreCase("com.solrelio.weblinkconstant.NAME_CONNECTED") ==0)
				{
					retrieveActiveServiceName(intent);
					
					if(m_activeServiceClassName != null && m_activeServicePackageName != null)
					{
						bindServices();
					}
				}
			}
		}
	}

	public void registerNotification(IServiceHandlerNotification notification)
	{
		if(notification != null)
		{
            synchronized(this)
            {
                // Removing before adding keeps a listener in the list only once and moves it to
                // the end.
                m_notifications.remove(notification);
                m_notifications.add(notification);
            }
            
			Object[] services;

			synchronized(this)
            {
                // Interfaces connected before registration are snapshotted under the lock, so a
                // new listener gets a ready call for each one outside the lock.
                services = m_binderMap.keySet().toArray();
            }
            
			if(services != null && services.length > 0)
			{
				for(Object obj : services)
				{
					EServiceInterface interfaceID = (EServiceInterface)obj; 
					notification.onWLServiceReady(interfaceID);
				}
			}
		}
	}
	
	/**
	 * The receiver is unregistered only if init has set a context; names and listeners are left as
	 * they are.
	 */
	public void terminate()
	{
		if(m_context != null)
		{
			m_context.unregisterReceiver(this);
		}
		
		unbindServices();
	}
	
	public void unregisterNotification(IServiceHandlerNotification notification)
	{
		if(notification != null)
		{
            synchronized(this)
            {
                m_notifications.remove(notification);
            }
		}
	}

    /**
     * Flags of zero do not include BIND_AUTO_CREATE, so this binding does not create the service
     * itself; a SecurityException is logged and reported as false.
     */
    public static boolean bindService(
            Context context,
            String action,
            String servicePackageName,
            String serviceClassName,
            ServiceConnection serviceConnection)
    {
        Intent intent = new Intent(action);

        ComponentName cn = new ComponentName( servicePackageName, serviceClassName);
        intent.setComponent(cn);
        try
        {
            return context.bindService(intent, serviceConnection, 0);
        }
        catch(SecurityException e)
        {
            MCSLogger.log(MCSLogger.ELogType.eWarning, TAG, "Failed to bind service", e);
        }
        return false;
    }

    private static boolean bindService(
            Context context,
            String action,
            ServiceConnection serviceConnection)
	{
		Intent intent = new Intent(action);

		// resolve the action of the intent to the appropriate service
		PackageManager packageManager = context.getPackageManager();
		// Finds the service that answers the action through the package manager and returns false
		// when none resolves.
		ResolveInfo resolveInfo = packageManager.resolveService(intent, 0);
		if( resolveInfo != null )
		{
			ServiceInfo serviceInfo = resolveInfo.serviceInfo;
			ComponentName cn = new ComponentName( serviceInfo.packageName, serviceInfo.name );
			intent.setComponent(cn);
            try
            {
                return context.bindService(intent, serviceConnection, 0);
            }
            catch(SecurityException e)
            {
                MCSLogger.log(MCSLogger.ELogType.eWarning, TAG, "Failed to bind service", e);
            }
		}
        return false;
	}
}
