/*
 * Hosts the app router as a bound Android service: clients bind, register callbacks and apps
 * through the AIDL stub, and receive status, toast and log notifications relayed through one
 * Handler. onCreate wires logging, the memory pool, the Bluetooth connection method and the
 * subclass-built communication stack, then listens on the transport layer for incoming direct
 * connections. openStreamConnection reserves a local address per port in a shared map,
 * newConnectionRequested binds an incoming connection to that reservation, and
 * closeStreamConnection releases it. The client list and the connection map are each guarded by
 * synchronizing on themselves.
 */
package com.solrelio.mcs.approuter.android;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.solrelio.mcs.approuter.AppID;
import com.solrelio.mcs.approuter.IAppRouter;
import com.solrelio.mcs.bluetooth.android.BluetoothConnectionMethod;
import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.common.IMCSMultiPointLayer;
import com.solrelio.mcs.common.IMCSMultiPointLayerNotification;
import com.solrelio.mcs.common.IMCSMultiPointListeningLayerNotification;
import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.common.MemoryPool;
import com.solrelio.mcs.connectionmanager.ConnectionMethod;
import com.solrelio.mcs.connectionmanager.EConnectionResult;
import com.solrelio.mcs.connectionmanager.IConnectionMethodNotification;
import com.solrelio.mcs.connectionmanager.PeerDevice;
import com.solrelio.mcs.gateway.GatewayLayerBase;
import com.solrelio.mcs.logger.IMCSLogHandler;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.logger.android.LoggerAndroid;
import com.solrelio.mcs.tcpip.TCPIPAddress;
import com.solrelio.mcs.tcpip.TCPIPAddressPool;
import com.solrelio.mcs.tcpip.TCPIPPacketPool;

import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AppRouterService_Base extends Service implements
        IConnectionMethodNotification {
    
    /**
     * Not assigned in this class; among the binder methods only appServerStarted tolerates it
     * being null.
     */
    public IAppRouter m_router;
    private BluetoothConnectionMethod m_btService = null;

    /**
     * Must be non-null once initCommunicationStack returns, because onCreate registers the
     * direct-connection listener on it right after and onDestroy unregisters it.
     */
    public IMCSMultiPointLayer m_transportLayer;
    public GatewayLayerBase m_gateway;
 
    public IAppRouter getAppRouter()
    {
    	return m_router;
    }
    
    
    // Bluetooth device Name/Address
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_ADDRESS = "device_address";
    
    public static final String TAG = "AppRouterService";

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_LOG_TEXT = 11;

    public static final String TOAST = "toast";
    
    /**
     * Clients are added and removed from binder threads and pruned by the handler, so every access
     * synchronizes on this list.
     */
    private ArrayList<IAppRouterClient_Android> m_clients = new ArrayList<IAppRouterClient_Android>();  
	
    /**
     * Fixed local address that is combined with a port to form the keys of m_directConnMap.
     */
    public static final byte[] MyAddress = new byte[] { (byte)192,(byte)168, 0, 1};
    
    /**
     * Maps a reserved local address to the wrapper handed to the client; an entry whose wrapper
     * has no inner data layer is waiting for an incoming connection. Created in onCreate and
     * guarded by synchronizing on the map.
     */
    private HashMap<IMCSConnectionAddress, MCSDataLayer_Android> m_directConnMap;
    
    private final LoggerAndroid m_logcat = new LoggerAndroid();
    
    /**
     * Returned from onBind to every client; its methods run on binder threads, which is why the
     * shared list and map are locked.
     */
    private final IAppRouter_Android.Stub m_binder = new IAppRouter_Android.Stub() {
            
			@Override
			public void registerClient(IAppRouterClient_Android client) {
				synchronized (m_clients) {
					m_clients.add(client);
				}
			}
			
			@Override
			public void unregisterClient(IAppRouterClient_Android client) {
				synchronized (m_clients) {
					m_clients.remove(client);
				}
			}
			
			@Override
			public AppID_Android registerApp(String appName, IStartupConfig_Android config) 
			{
				try 
				{
					// The AIDL config is wrapped so the platform-independent router can call it;
					// on MCSException null is returned, so callers must check the result.
					AppID appID = m_router.registerApp(appName, new StartupConfigBridge(config));
					MCSLogger.log(MCSLogger.eDebug, TAG, appName + " App Server Registered");
					return new AppID_Android(appID);
				} catch (MCSException e) {
					MCSLogger.log(MCSLogger.eDebug, TAG, appName + " App Server Register ERROR");
				}
				
				return null;
			}
			
			@Override
			public void unregisterApp(AppID_Android appID) {
				try {
					m_router.unregisterApp(appID);
				} catch (MCSException e) {
				}
			}

			@Override
			public void sendAppResponse(AppMessage_Android response) {
				m_router.sendAppResponse(response);
			}

			@Override
			public void appServerStarted(final AppID_Android appID, final IAppServer_Android appServer) {
				// Reads the field once so the null check and the call use the same reference.
				IAppRouter router = m_router;
				if (router != null)
				{
					try {
						router.appServerStarted(appID, new AppServerBridge(appServer));
						MCSLogger.log(MCSLogger.eDebug, TAG, appID.m_appName + " App Server Started");
					} catch (MCSException e) {
						MCSLogger.log(MCSLogger.eDebug, TAG, appID.m_appName + " App Server Start ERROR");
					}
				}
				else
				{
					MCSLogger.log(MCSLogger.eDebug, TAG, appID.m_appName + " App Server Start ROUTER NULL");
				}
			}

			@Override
			public void appServerStopped(AppID_Android appID) {
				try {
					m_router.appServerStopped(appID);
					MCSLogger.log(MCSLogger.eDebug, TAG, appID.m_appName + " App Server Stopped");
				} catch (MCSException e) {
					MCSLogger.log(MCSLogger.eDebug, TAG, appID.m_appName + " App Server Stop ERROR");
				}
			}

			@Override
			public void connectDevice(BluetoothDevice device) throws RemoteException {
				// Nothing happens when no device is given or the Bluetooth method was never
				// created.
				if (device != null && m_btService != null)
				{
					m_btService.connect(device);
				}
			}
			
			@Override
			public IMCSDataLayer_Android openStreamConnection(
					AppID_Android appID, int port) throws RemoteException {
				
				// Key for this port's reservation, e.g. port 5000 gives the fixed address paired
				// with 5000; the lookup, the map entry and the gateway exception all use it.
				TCPIPAddress myAddress = new TCPIPAddress(MyAddress, port);
				MCSDataLayer_Android newLayer = null;
				boolean isOpen = false;
				
				synchronized (m_directConnMap) {
					isOpen = m_directConnMap.containsKey(myAddress);
				
				if (!isOpen)
				{
					synchronized (m_directConnMap) 
					{
						// The gateway exception registered here is removed again in
						// closeStreamConnection for the same address.
						m_gateway.addException(myAddress);
		
						// The wrapper starts without an inner data layer; newConnectionRequested
						// fills it when a peer connects to this address.
						newLayer = new MCSDataLayer_Android();
						m_directConnMap.put(myAddress, newLayer);
					}
				}
				else 
				{
					MCSLogger.log("MTPLayer", "Connection on this port is already opened: " + port);
				}
				}

				// Null means the port was already reserved and no new layer was made.
				return newLayer;
			}
			
			@Override
			public AppID_Android findAppByName(String appName) {
				try {
					return new AppID_Android(m_router.findAppByName(appName));
				} catch (MCSException e) {
				}
				
				return null;
			}

			@Override
			public void closeStreamConnection(AppID_Android appID, IMCSDataLayer_Android dataLayer) 
			{
				if (dataLayer != null)
				{
					try 
					{
						// Errors from closing are ignored so the reservation below is still
						// released.
						dataLayer.closeConnection();
					} 
					catch (Exception e) {
					}
					
					synchronized(m_directConnMap)
					{
						// The map is keyed by address, so entries are found by comparing stored
						// wrappers by identity with the passed layer; each match is removed
						// together with its gateway exception.
						Iterator<Map.Entry<IMCSConnectionAddress, MCSDataLayer_Android>> it = m_directConnMap.entrySet().iterator();
						while (it.hasNext()) 
						{
							Map.Entry<IMCSConnectionAddress, MCSDataLayer_Android> entry = it.next();
							if (entry.getValue() == dataLayer)
							{
								it.remove();
								m_gateway.removeException(entry.getKey());
							}
						}
					}
				}
			}
    };

    private final IMCSMultiPointLayerNotification m_directConnListener = 
    		new IMCSMultiPointListeningLayerNotification() 
    {
		
		@Override
		public void onConnectionClosed(IMCSDataLayer connectionLayer,
				IMCSConnectionAddress myAddress,
				IMCSConnectionAddress remoteAddress) {
		}
		
		// Accepts an incoming connection only when openStreamConnection has reserved myAddress and
		// that reservation is still unbound, returning false in every other case. The map lookup
		// is locked, but creating the connection point happens outside the lock.
		@Override
		public boolean newConnectionRequested(IMCSMultiPointLayer multiPointLayer,
				IMCSConnectionAddress connectionAddress, IMCSConnectionAddress myAddress,
				byte[] connectionParams) 
		{
			boolean result = false;
			MCSDataLayer_Android dataLayer;
			synchronized (m_directConnMap) {
				dataLayer = m_directConnMap.get(myAddress);
			}
			if (dataLayer != null)
			{
				// One peer per reserved port: a second request is refused while the first is
				// bound.
				if (!dataLayer.isDataLayerSet())
				{
					try 
					{
						IMCSDataLayer newDataLayer = m_transportLayer.createConnectionPoint(connectionAddress, myAddress);
						
						if (newDataLayer != null)
						{
							dataLayer.setDataLayer(newDataLayer);
							result = true;
						}
					} 
					catch (MCSException e) 
					{
			    		MCSLogger.log("HttpLayer.newConnectionRequested", e.toString());
					}
				}
				else
				{
					MCSLogger.log("MTPLayer", "Other client is already connected to this port");
				}
			}
			
			return result;
		}
		
		@Override
		public void newListeningConnectionRequested(SocketChannel socketChannel,
				IMCSConnectionAddress myAddress) {
		}
	};


    // Forwards every message to the registered clients, dropping those that are gone
    private final Handler m_handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            synchronized (m_clients) {
            // Walking backwards lets a failing client be removed at index i without shifting the
            // clients not yet visited.
            for (int i = m_clients.size() - 1; i >= 0; i--)
            {
                try {
					// msg.obj is passed only when it is a String, as with log text; the bundle
					// carries device names and toast text.
					m_clients.get(i).notify(msg.what, msg.arg1, msg.arg2, (msg.obj instanceof String ? (String)msg.obj : null), msg.getData());
				} catch (RemoteException e) {
					m_clients.remove(i);
				}
        	}
            }
        }
    };
    
    /**
     * Registered with MCSLogger in onCreate so library log output reaches bound clients as
     * MESSAGE_LOG_TEXT messages through the handler.
     */
    private final IMCSLogHandler m_log = new IMCSLogHandler() {
		
		@Override
		public void log(MCSLogger.ELogType type, String prefix, String message,
				Throwable exception) {
			log(type, prefix, message + " -> " + exception.getMessage());
			
		}
		
		@Override
		public void log(MCSLogger.ELogType type, String prefix, String message) {
			
			if(prefix != null)
			{
				// E.g. prefix "AppRouterService" and message "started" become "AppRouterService:
				// started".
				message = prefix + ": " + message;
			}
	    	
	    	m_handler.obtainMessage(MESSAGE_LOG_TEXT, -1, -1, message).sendToTarget();
		}
		
		@Override
		public void log(MCSLogger.ELogType type, String message) {
			log(null, null, message);
		}
	};
    
    /**
     * Implemented by subclasses to build the communication stack; onCreate calls it after
     * Bluetooth setup and before registering the listener on m_transportLayer.
     */
    public abstract boolean initCommunicationStack();

	@Override
    public void onCreate() {
        // Loggers are registered first so errors from later setup steps reach clients and logcat.
        MCSLogger.registerLogger(m_log);
        MCSLogger.registerLogger(m_logcat);
        
        try 
        {
			MemoryPool.init(16 * 1024, 1024);
		} catch (MCSException e) {
	    	// A pool initialisation failure is only logged; startup continues.
	    	MCSLogger.log(MCSLogger.eError, "INIT Memory Pool",  e.toString());
		}

        // Created before initCommunicationStack and the listener registration, since both the
        // binder methods and the listener lock and read it.
        m_directConnMap = new HashMap<IMCSConnectionAddress, MCSDataLayer_Android>();
        
        // Initialize the Bluetooth connection method to perform bluetooth connections
        m_btService = new BluetoothConnectionMethod(this);
        m_btService.setNotification(this);
    	if (m_btService.getState() == 0) 
    	{
            // start connection management service
            m_btService.start();
        }

        MemoryPool.setCheckFreedMemory(true);
        MemoryPool.setDumpMemoryInfo(false);
        TCPIPPacketPool.setDumpInfo(false);
        TCPIPAddressPool.setDumpInfo(false);
        
        
        initCommunicationStack();
        
        m_transportLayer.registerNotification(m_directConnListener);
        
        Toast.makeText(getApplicationContext(), "App Router Service Started", Toast.LENGTH_LONG).show();
    }
        
	@Override
	public IBinder onBind(Intent intent) {
        return m_binder;
    }

	@Override
    public void onDestroy() 
	{
		// Undoes onCreate's registrations and stops the Bluetooth method.
		m_transportLayer.unregisterNotification(m_directConnListener);
		m_btService.stop();
		MCSLogger.unregisterLogger(m_logcat);
		MCSLogger.unregisterLogger(m_log);
	}

	@Override
	public boolean onDeviceConnected(ConnectionMethod service, PeerDevice device, IMCSDataLayer connectionLayer) 
	{
        // The peer's name and address go into a bundle under DEVICE_NAME and DEVICE_ADDRESS and
        // are relayed to every client; the method always returns true.
        Message msg = m_handler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device.getName());
        bundle.putString(DEVICE_ADDRESS, device.getAddress());
        msg.setData(bundle);
        m_handler.sendMessage(msg);

        return true;
	}

	@Override
	public void onDeviceDisconnected(ConnectionMethod m_btService, PeerDevice device) 
	{
        // Both failure callbacks send MESSAGE_TOAST with their text under the TOAST key.
        Message msg = m_handler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, "Device connection was lost");
        msg.setData(bundle);
        m_handler.sendMessage(msg);
	}

	@Override
	public void onDeviceConnectFailed(ConnectionMethod service, PeerDevice device, EConnectionResult reason) 
	{
        Message msg = m_handler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, "Unable to connect device");
        msg.setData(bundle);
        m_handler.sendMessage(msg);
	}
}
