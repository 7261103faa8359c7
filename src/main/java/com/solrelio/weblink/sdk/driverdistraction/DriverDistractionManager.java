package com.solrelio.weblink.sdk.driverdistraction;

import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.service.interfaces.driverdistraction.IDriverDistractionManager_Private;
import com.solrelio.weblink.service.interfaces.driverdistraction.IDriverDistractionNotification;
import com.solrelio.weblink.service.interfaces.driverdistraction.UIRestrictionsParcelable;
import com.solrelio.weblink.utils.IServiceHandlerNotification;
import com.solrelio.weblink.utils.ServiceHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides access point for the WebLink driver distraction prevention mechanism.
 */
public final class DriverDistractionManager {
	private static final String TAG = "DriverDistractionManager";
	private static final DriverDistractionManager s_instance = new DriverDistractionManager();
	/**
	 * Proxies are keyed by the caller's toString(). Two notifications with equal strings share one
	 * slot, and the later one replaces the earlier.
	 */
	private final Map<String, IDriverDistractionNotification.Stub> m_notificationsMap = new HashMap<String, IDriverDistractionNotification.Stub>();
	private boolean m_isInitialized  = false;
	private IDriverDistractionManager_Private m_privateManager;
	
	/**
	 * Listens for the service binding. init() adds it only once.
	 */
	private final IServiceHandlerNotification m_serviceNotification = new IServiceHandlerNotification() {
		
		@Override
		public void onWLServiceReady(final EServiceInterface interfaceId) {
			if(interfaceId == EServiceInterface.DRIVER_DISTRACTION) {
				final IBinder service = ServiceHandler.getInstance().getService(EServiceInterface.DRIVER_DISTRACTION);
				
				if(null != service) {
					// Each time the service becomes ready, every stored proxy is registered again
					// with the new binding.
					m_privateManager = IDriverDistractionManager_Private.Stub.asInterface(service);
					
					try {
						for(Map.Entry<String, IDriverDistractionNotification.Stub> entry : m_notificationsMap.entrySet()) {
							m_privateManager.registerNotification(entry.getValue());
						}
					} catch(Exception e) {
						MCSLogger.log(MCSLogger.eWarning, TAG, "onWLServiceReady: Encountered a problem!");
						MCSLogger.printStackTrace(TAG, e);
					}
				}
			}
		}
		
		@Override
		public void onWLServiceError(final EServiceInterface interfaceId) {
		}
		
		@Override
		public void onWLServiceLost(final EServiceInterface interfaceId) {
		}
	};
	
	private DriverDistractionManager() {
	}
	
	/**
	 * Get the single instance of this class.
	 * @return The instance of this class.
	 */
	public static DriverDistractionManager getInstance() {
		return s_instance;
	}
	
	/**
	 * Get the current driver restriction level.
	 * @return The current restriction level.
	 */
	public EDriverRestrictionLevel getCurrentRestrictionLevel() {
		// Stays DRL_NONE while the service is not bound or when the call throws. Unknown ints from
		// the service also become DRL_NONE through fromInt.
		EDriverRestrictionLevel result = EDriverRestrictionLevel.DRL_NONE;
		
		try {
			if(null != m_privateManager) {
				result = EDriverRestrictionLevel.fromInt(m_privateManager.getCurrentRestrictionLevel());
			}
		} catch (Exception e) {
			MCSLogger.printStackTrace(e);
		}
		
		return result;
	}
	
	/**
	 * Get the currently active screen ID (if any).
	 * @return Returns the current screen ID (if any).
	 */
	public String getCurrentScreenId() {
		// Null while the service is not bound or when the call fails.
		String result = null;
		
		try {
			if(null != m_privateManager) {
				result = m_privateManager.getCurrentScreenId("");
			}
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Get the driver restrictions for the current screen.
	 * @return The restrictions for the current screen.
	 */
	public UIRestrictions getCurrentScreenRestrictions() {
		// Starts unrestricted, so an unbound service, a null parcel or a failed call all give "no
		// restrictions".
		final UIRestrictions restrictions = new UIRestrictions();
		restrictions.setRestrictionFlags(UIRestrictions.UIR_NO_RESTRICTIONS);
		
		try {
			if(null != m_privateManager) {
				final UIRestrictionsParcelable parcel = m_privateManager.getCurrentScreenRestrictions("");
				if(null != parcel) {
					restrictions.setRestrictionFlags(parcel.getRestrictionFlags());
					
					final Map<String, String> blockingMessageDict = parcel.getBlockingMessageDict();
					for(String lang : blockingMessageDict.keySet()) {
						restrictions.setBlockingMessage(blockingMessageDict.get(lang), lang);
					}
				}
			}
		} catch (Exception e) {
			MCSLogger.printStackTrace(e);
		}
		
		return restrictions;
	}
	
	/**
	 * Get the driver restrictions for a widget in the current screen. 
	 * @param widgetType The widget type.
	 * @param widgetId The widget ID.
	 * @return The restrictions for the queried widget.
	 */
	public UIRestrictions getWidgetRestrictions(final EWidgetType widgetType, final String widgetId) {
		// Uses the same fallback as getCurrentScreenRestrictions. A null widgetType throws inside
		// the try and also ends in no restrictions.
		final UIRestrictions restrictions = new UIRestrictions();
		restrictions.setRestrictionFlags(UIRestrictions.UIR_NO_RESTRICTIONS);
		
		try {
			if(null != m_privateManager) {
				final UIRestrictionsParcelable parcel = m_privateManager.getWidgetRestrictions("", widgetType.getValue(), widgetId);
				if(null != parcel) {
					restrictions.setRestrictionFlags(parcel.getRestrictionFlags());
					
					final Map<String, String> blockingMessageDict = parcel.getBlockingMessageDict();
					for(String lang : blockingMessageDict.keySet()) {
						restrictions.setBlockingMessage(blockingMessageDict.get(lang), lang);
					}
				}
			}
		} catch (Exception e) {
			MCSLogger.printStackTrace(e);
		}
		
		return restrictions;
	}
	
	/**
	 * Prepare this class for a WebLink driver distraction prevention mechanism.
	 */
	public void init() {
		// Repeated calls do not add the listener a second time.
		if( ! m_isInitialized) {
		    ServiceHandler.getInstance().registerNotification(m_serviceNotification);
		}
		
		m_isInitialized = true;
	}
	
	/**
	 * Register the given notification object with this class.
	 * @param notification The notification object.
	 */
	public void registerNotification(final IWLDriverDistractionNotification notification) {
		if(null != notification) {
			final String key = notification.toString();
			// The service sends an int level, which is converted through fromInt, so unknown
			// values arrive as DRL_NONE.
			final IDriverDistractionNotification.Stub notificationProxy = new IDriverDistractionNotification.Stub() {
				
				@Override
				public void onRestrictionLevelChanged(int newLevel) throws RemoteException {
					// The service has no unregister call, so a proxy removed or replaced in the map stays
					// registered there and passes nothing on.
					if(m_notificationsMap.get(key) == this) {
						notification.onRestrictionLevelChanged(EDriverRestrictionLevel.fromInt(newLevel));
					}
				}
			};
			
			// The proxy is always kept in the map, so a call made before the service is bound is
			// registered once the service becomes ready.
			m_notificationsMap.put(key, notificationProxy);
			if(null != m_privateManager) {
				try {
					m_privateManager.registerNotification(notificationProxy);
				} catch(RemoteException e) {
					MCSLogger.log(MCSLogger.eWarning, TAG, "registerNotification: Failed to register with exception!");
					MCSLogger.printStackTrace(e);
				}
			}
		}
	}
	
	/**
	 * Set the active screen ID.
	 * @param currentScreenIDString The screen ID.
	 */
	public void setCurrentScreenIDString(final String currentScreenIDString) {
		try {
			if(null != m_privateManager) {
				m_privateManager.setCurrentScreenID("", currentScreenIDString);
			}
		} catch (Exception e) {
			MCSLogger.printStackTrace(e);
		}
	}
	
	/**
	 * Set the active widget ID.
	 * @param currentWidgetID The widget ID.
	 * @param view The widget view.
	 */
	public void setWidgetID(final String currentWidgetID, final View view) {
		try {
			if(null != m_privateManager) {
				m_privateManager.setWidgetID("", currentWidgetID);
			}
		} catch (Exception e) {
			MCSLogger.printStackTrace(e);
		}
	}
	
	/**
	 * Unregister the given notification object from this class.
	 * @param notification The notification object.
	 */
	public void unregisterNotification(final IWLDriverDistractionNotification notification) {
		if(null != notification) {
			final String key = notification.toString();
			// Removal looks up toString(), so it must return the same string as it did at
			// registration.
			m_notificationsMap.remove(key);
		}
	}
}
