package com.solrelio.weblink.utils;

/**
 * Told by the ServiceHandler when one of the WebLink host service's interfaces is bound, failed to bind or was lost.
 */
public interface IServiceHandlerNotification {

    /**
     * The interfaces of the WebLink host service that the ServiceHandler binds, one intent action each.
     */
    enum EServiceInterface {
        SERVICE_PUBLIC,
        DISPLAY_NOTIFICATION_MANAGER,
        VEHICLE_DATA_RECEIVER,
        VEHICLE_INFO,
        SPEECH_RECOGNITION,
        VIRTUAL_CONNECTION_HANDLER,
        AUDIO_MANAGER,
        APPS_SERVICE_MANAGER,
        APP_DISPATCHER_SERVICE,
        DRIVER_DISTRACTION
    }

    void onWLServiceReady(EServiceInterface interfaceId);

    void onWLServiceError(EServiceInterface interfaceId);

    void onWLServiceLost(EServiceInterface interfaceId);
}
