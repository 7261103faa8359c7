/*
 * Adds Wi-Fi Direct discovery on top of an AndroidSocketConnectionMethod, to which connection,
 * authorization, addressing and start/stop calls are forwarded. scanDevices() enables P2P
 * handling: it initializes a WifiP2pManager channel on the main looper, registers a
 * WiFiDirectBroadcastReceiver and advertises a DNS-SD service carrying the listening port, then
 * lets the socket method report its predefined devices. The receiver creates or removes a group as
 * the P2P radio turns on or off and stops peer discovery once a link is up. stopScan() unregisters
 * the receiver and tears the channel down; start() and stop() touch only the socket listener.
 */
package com.solrelio.mcs.socket.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.connectionmanager.ConnectionMethod;
import com.solrelio.mcs.connectionmanager.IConnectionMethodNotification;
import com.solrelio.mcs.connectionmanager.IDeviceScanningNotification;
import com.solrelio.mcs.connectionmanager.PeerDevice;

import java.util.HashMap;
import java.util.Map;

public class AndroidWiFiDirectConnectionMethod extends ConnectionMethod
{
    private static final String SYSTEM_NAME = "Socket";
    public static final String ID = SYSTEM_NAME;

    /**
     * Mirrors the last argument of setWifiDirectBroadcastEnabled and is read by
     * isWifiDirectBroadcastEnabled; the early return for an already registered receiver leaves it
     * untouched.
     */
    private boolean m_isEnabled;
    private final Context m_context;
    private final int m_listeningPort;
    /**
     * These four flags are written only from receiver events and framework callbacks, which arrive
     * on the main looper passed to initialize.
     */
    private boolean m_wifiDirectEnabled = false;
    private boolean m_wifiDirectConnected = false;
    private boolean m_wifiDirectGroupCreated = false;
    private boolean m_wifiDirectServiceRegistered = false;
    /**
     * m_manager is fetched lazily on the first enable or disable; m_channel is set on enable and
     * cleared on disable, so a new channel is initialized each time scanning restarts.
     */
    private WifiP2pManager m_manager;
    private WifiP2pManager.Channel m_channel;

    /**
     * Built with the same listening port that the DNS-SD record advertises, so the advertised port
     * is the one its accept thread binds.
     */
    public AndroidSocketConnectionMethod m_socketConnectionMethod;
    /**
     * Non-null exactly while the receiver is registered; enable and disable both use it as their
     * guard.
     */
    private BroadcastReceiver m_broadcastReceiver = null;

    /**
     * Holds the manager and channel captured at registration, so it keeps using the channel that
     * was current when scanning was enabled.
     */
    public class WiFiDirectBroadcastReceiver extends BroadcastReceiver
    {
        private WifiP2pManager.Channel m_channel;
        private WifiP2pManager m_manager;

        public WiFiDirectBroadcastReceiver(
            WifiP2pManager manager, WifiP2pManager.Channel channel) {
            m_manager = manager;
            m_channel = channel;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // A missing state extra reads as -1, which counts as disabled and removes any group.
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {

                // Check whether Wi-Fi P2P is enabled
                int state =
                    intent.getIntExtra(
                        WifiP2pManager.EXTRA_WIFI_STATE, -1);
                // P2P turned on: a group is created, replacing any existing one.
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    setWifiP2pState(true);

                    wifiDirectCreateGroup();
                } else {
                    setWifiP2pState(false);

                    wifiDirectDestroyGroup();
                }

            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION
                .equals(action)) {

                // Ignores connection events when no manager was handed to the receiver.
                if (m_manager == null) {
                    return;
                }

                NetworkInfo networkInfo =
                    (NetworkInfo)intent
                        .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

                // Once a P2P link is up, peer discovery is stopped; success and failure of that
                // request are ignored.
                if (networkInfo.isConnected()) {
                    setWifiP2pConnectedState(true);

                    // we are connected wi-fi direct, so we can stop searching
                    if (m_channel != null) {
                        m_manager.stopPeerDiscovery(
                            m_channel, new WifiP2pManager.ActionListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure(int reasonCode) {
                                }
                            });
                    }

                } else { // It's a disconnect
                    setWifiP2pConnectedState(false);
                }
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
                .equals(action)) {

            }
        }
    }

    /**
     * Keeps the application context, not the caller's, for registering receivers and the P2P
     * service; a null context is stored as null.
     */
    public AndroidWiFiDirectConnectionMethod(Context context, int listeningPort) {
        m_context = (context != null) ? context.getApplicationContext() : null;
        m_listeningPort = listeningPort;
        m_socketConnectionMethod = new AndroidSocketConnectionMethod(
            listeningPort);
    }

    public boolean isWifiDirectBroadcastEnabled() {
        return m_isEnabled;
    }

    /**
     * Advertises a DNS-SD service whose TXT record carries the port, e.g. listening port 5000
     * gives listenport="5000" and available="visible". It uses m_channel, so it must run after
     * initialize, as setWifiDirectBroadcastEnabled does; the callback records whether the
     * framework accepted it.
     */
    private void registerDnsService() {
        Map<String, String> record = new HashMap<String, String>();
        record.put("listenport", String.valueOf(m_listeningPort));
        record.put("available", "visible");

        WifiP2pDnsSdServiceInfo serviceInfo =
            WifiP2pDnsSdServiceInfo.newInstance(
                "WebLink", "_wl._tcp", record);

        m_manager.addLocalService(
            m_channel, serviceInfo, new WifiP2pManager.ActionListener() {

                @Override
                public void onSuccess() {
                    m_wifiDirectServiceRegistered = true;

                }

                @Override
                public void onFailure(int reason) {
                    m_wifiDirectServiceRegistered = false;
                }
            });
    }

    /**
     * Enabling initializes a P2P channel, registers the receiver for three P2P actions and
     * advertises the service; disabling unregisters the receiver and, when a channel exists, asks
     * the framework to stop discovery, cancel connecting, drop service requests and local services
     * and remove the group. Each of those requests is asynchronous and its outcome is ignored.
     */
    private void setWifiDirectBroadcastEnabled(boolean enabled) {

        if (m_manager == null) {
            m_manager =
                (WifiP2pManager)m_context
                    .getSystemService(Context.WIFI_P2P_SERVICE);
        }

        if (enabled) {
            // Returning here keeps repeated scanDevices calls from creating a second channel,
            // receiver or service registration.
            if (m_broadcastReceiver != null) {
                // already registered with the framework and receiving events
                return;
            }

            // Registers the application with the Wi-Fi Peer-to-Peer framework.
            // An application must call this before calling any other Wi-Fi P2P
            // method.
            m_channel = m_manager.initialize(
                m_context, m_context.getMainLooper(), null);

            // BroadcastReceiver notifies us of important Wi-Fi P2P events
            IntentFilter intentFilter = new IntentFilter();

            // The Wi-Fi Direct broadcast intent is fired when Wi-Fi Direct is
            // enabled or disabled (radio on/off)
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);

            // The Wi-Fi Direct broadcast intent is fired when the state of a
            // Wi-Fi Direct connection changes(connected/disconnected)
            intentFilter
                .addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

            // The Wi-Fi Direct broadcast intent is fired when state of the
            // current device changes.
            intentFilter
                .addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

            // The receiver gets the new channel, so the group and discovery calls it triggers use
            // the channel just initialized.
            m_broadcastReceiver =
                new WiFiDirectBroadcastReceiver(m_manager, m_channel);

            // Registering without a handler delivers onReceive on the main thread.
            m_context.registerReceiver(m_broadcastReceiver, intentFilter);

            // Advertising starts right after registration, without waiting for the P2P state
            // broadcast.
            registerDnsService();

        } else if (m_context != null && m_broadcastReceiver != null) {

            // unregister for the Wi-Fi Direct broadcast events
            m_context.unregisterReceiver(m_broadcastReceiver);
            // Cleared first so a later enable registers a fresh receiver.
            m_broadcastReceiver = null;
            if (m_channel != null) {
                m_manager.stopPeerDiscovery(
                    m_channel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(int reasonCode) {
                        }
                    });

                m_manager.cancelConnect(
                    m_channel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(int reasonCode) {
                        }
                    });
                m_manager.clearServiceRequests(
                    m_channel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(int reasonCode) {
                        }
                    });
                // Removes the DNS-SD service added by registerDnsService.
                m_manager.clearLocalServices(
                    m_channel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(int reasonCode) {
                        }
                    });
                m_manager.removeGroup(
                    m_channel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(int reasonCode) {
                        }
                    });

                // Nulled so the next enable initializes a new channel; the requests above were
                // already issued on the old one.
                m_channel = null;
            }
        }

        // Reached for every disable and for a first enable; a disable with nothing registered only
        // clears the flag.
        m_isEnabled = enabled;
    }

    private void setWifiP2pConnectedState(boolean connectedState) {
        m_wifiDirectConnected = connectedState;
    }

    private void setWifiP2pState(boolean enabled) {
        m_wifiDirectEnabled = enabled;
    }

    /**
     * Queries the current group first. With a group present, createGroup runs only after
     * removeGroup succeeds; without one it runs at once. Peer discovery starts only after
     * createGroup succeeds, and m_wifiDirectGroupCreated is updated in each callback.
     */
    private void wifiDirectCreateGroup() {
        m_manager.requestGroupInfo(
            m_channel, new WifiP2pManager.GroupInfoListener() {

                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {

                    if (group != null) {
                        m_manager.removeGroup(
                            m_channel, new WifiP2pManager.ActionListener() {
                                @Override
                                public void onSuccess() {

                                    m_wifiDirectGroupCreated = false;

                                    m_manager.createGroup(
                                        m_channel,
                                        new WifiP2pManager.ActionListener() {
                                            @Override
                                            public void onSuccess() {
                                                // Discovery begins only once the new group exists;
                                                // its result is ignored.
                                                m_wifiDirectGroupCreated = true;
                                                m_manager
                                                    .discoverPeers(
                                                        m_channel,
                                                        new WifiP2pManager.ActionListener() {
                                                            @Override
                                                            public void onSuccess() {
                                                            }

                                                            @Override
                                                            public void onFailure(
                                                                int reason) {
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onFailure(int reason) {
                                                m_wifiDirectGroupCreated = false;
                                            }
                                        });

                                }

                                @Override
                                public void onFailure(int reason) {
                                    m_wifiDirectGroupCreated = true;
                                }
                            });
                    } else {

                        m_manager.createGroup(
                            m_channel, new WifiP2pManager.ActionListener() {
                                @Override
                                public void onSuccess() {
                                    // Same discovery step as in the replace path above.
                                    m_wifiDirectGroupCreated = true;
                                    m_manager
                                        .discoverPeers(
                                            m_channel,
                                            new WifiP2pManager.ActionListener() {
                                                @Override
                                                public void onSuccess() {
                                                }

                                                @Override
                                                public void onFailure(
                                                    int reason) {
                                                }
                                            });
                                }

                                @Override
                                public void onFailure(int reason) {
                                    m_wifiDirectGroupCreated = false;
                                }
                            });
                        // Creating a group
                    }
                }
            });
    }

    /**
     * Removes the current group if there is one; with no group the flag is cleared directly, and
     * after a removal it is cleared only when removeGroup succeeds.
     */
    private void wifiDirectDestroyGroup() {

        m_manager.requestGroupInfo(
            m_channel, new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {

                    if (group != null) {
                        m_manager.removeGroup(
                            m_channel, new WifiP2pManager.ActionListener() {
                                @Override
                                public void onSuccess() {

                                    m_wifiDirectGroupCreated = false;
                                }

                                @Override
                                public void onFailure(int reason) {
                                }
                            });
                    } else {
                        m_wifiDirectGroupCreated = false;
                    }
                }
            });
    }

    // the socket method makes the connections, so its events go where this method's go
    @Override
    public void setNotification(IConnectionMethodNotification notification) {
        super.setNotification(notification);
        m_socketConnectionMethod.setNotification(notification);
    }

    /**
     * Authorization, connection and disconnection are handled entirely by the socket method; no
     * Wi-Fi Direct state is checked.
     */
    @Override
    public boolean authorizeDevice(PeerDevice peerDevice, String settings) {
        return m_socketConnectionMethod.authorizeDevice(peerDevice, settings);
    }

    @Override
    public boolean connectDevice(PeerDevice peerDevice) {
        return m_socketConnectionMethod.connectDevice(peerDevice);
    }

    @Override
    public boolean deauthorizeDevice(PeerDevice peerDevice) {
        return m_socketConnectionMethod.deauthorizeDevice(peerDevice);
    }

    @Override
    public boolean disconnectDevice(PeerDevice peerDevice) {
        return m_socketConnectionMethod.disconnectDevice(peerDevice);
    }

    /**
     * System name and ID come from the inner method, so peers are matched against the socket
     * method's ID.
     */
    @Override
    public String getSystemName() {
        return m_socketConnectionMethod.getSystemName();
    }

    @Override
    public String getConnectionMethodID() {
        return m_socketConnectionMethod.getConnectionMethodID();
    }

    /**
     * Scanning turns Wi-Fi Direct on and then reports the socket method's predefined devices;
     * peers found by P2P discovery are not reported here.
     */
    @Override
    public boolean scanDevices(
        IDeviceScanningNotification notification, boolean bForceRestart) {
        setWifiDirectBroadcastEnabled(true);

        return m_socketConnectionMethod
            .scanDevices(notification, bForceRestart);
    }

    /**
     * Stopping the scan tears down the P2P channel, receiver, service and group before the inner
     * method's stopScan.
     */
    @Override
    public boolean stopScan() {
        setWifiDirectBroadcastEnabled(false);

        return m_socketConnectionMethod.stopScan();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Starts only the socket listener; Wi-Fi Direct stays off until scanDevices.
     */
    @Override
    public boolean start() {
        return m_socketConnectionMethod.start();
    }

    /**
     * Stops the socket method only; an enabled P2P receiver stays registered until stopScan.
     */
    @Override
    public void stop() {
        m_socketConnectionMethod.stop();
    }

    @Override
    public PeerDevice getDeviceForAddress(IMCSConnectionAddress address) {
        return m_socketConnectionMethod.getDeviceForAddress(address);
    }
}
