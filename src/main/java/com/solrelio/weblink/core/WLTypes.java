package com.solrelio.weblink.core;

/**
 * Values are not unique across groups: HID_REQUEST_COMMAND_ID and HID_STATUS_COMMAND_ID equal
 * VK_MEDIA_NEXT_TRACK and VK_MEDIA_PREV_TRACK (0xb0, 0xb1). A switch mixing both groups would not
 * compile because of duplicate case labels.
 */
public final class WLTypes
{
    /**
     * Every built-in command ID here is below this, the highest being SESSION_HANDSHAKE_ID = 254.
     * IDs from 256 cannot collide with them and still fit in the short IDs that commands carry.
     */
    public static final int FIRST_USER_COMMAND_ID = 256;

    /** Sent by X-Server to WebLinkMobile.
     *  Asks to Fill a rectangle of the image with the specified color. */
    public static final int FILL_RECTANGLE_COMMAND_ID = 1;

    /**
     * Sent by either X-Server to WebLinkMobile or the opposite. May be
     * used to help establish a connection. Usually followed by other
     * commands.
     */
    public static final int IDENTITY_COMMAND_ID = 128;
    /**
     * WebLinkMobile's ID command. It is sent as a reply to a weblink identity
     * ID command.
     */
    public static final int USER_NOTIFICATION_ID = 130;
    /**
     * WebLinkMobile's Application Catalog
     * used on WebLinkMobile to specify the list of Applications available.
     * Used on X-Server to set the selected Application.
     */
    public static final int APP_CATALOG_COMMAND_ID = 129;
    /**
     * Handshake ID command
     */
    public static final int SESSION_HANDSHAKE_ID = 254;
    /** Mouse input command. */
    public static final int MOUSE_COMMAND_ID = 16;
    /** Sent by AnchorRenderer to WebLinkMobile to open the keyboard. */
    public static final int KEYBOARD_COMMAND_ID = 17;
    /** Sent by X-Server to WebLinkMobile to hide the keyboard. */
    public static final int HIDE_KEYBOARD_COMMAND_ID = 20;
    /** Sent by X-Server to WebLinkMobile to set the Client-Side keyboard type. */
    public static final int SHOW_KEYBOARD_COMMAND_ID = 19;
    /** Sent by either WebLinkMobile to X-Server. Notifies of native keyboard state change. */
    public static final int BROWSER_COMMAND_ID = 18;

    /**
     * Sent by X-Server to prepare the remote scroll function
     */
    public static final int SETUP_SCROLL_COMMAND_ID = 64;
    /**
     * Sent by X-Server to update the scroll position
     */
    public static final int SCROLL_UPDATE_COMMAND_ID = 65;
    /**
     * Sent by X-Server to change the current application
     */
    public static final int SET_CURRENT_APP_COMMAND_ID = 66;

    /**
     * Start the Audio
     */
    public static final int START_AUDIO_COMMAND_ID = 67;
    /**
     * Stop the Audio
     */
    public static final int STOP_AUDIO_COMMAND_ID = 68;
    /**
     * Data for the Audio
     */
    public static final int AUDIO_DATA_COMMAND_ID = 69;
    /**
     * Pause the Audio
     */
    public static final int PAUSE_AUDIO_COMMAND_ID = 70;
    /**
     * Set the frames per second
     */
    public static final int SET_FPS_COMMAND_ID = 71;
    /**
     * Touch input command
     */
    public static final int TOUCH_COMMAND_ID = 72;

    /**
     * Configuration of the Audio Channels
     */
    public static final int AUDIO_CHAN_CONFIG_COMMAND_ID = 82;
    /**
     * WebLinkMobile will start the audio GUI connection
     */
    public static final int START_AUDIO_CHAN_COMMAND_ID = 83;
    /**
     * WebLinkMobile will stop the audio GUI connection
     */
    public static final int STOP_AUDIO_CHAN_COMMAND_ID = 84;
    /**
     * Data for the Audio Channels
     */
    public static final int AUDIO_CHAN_DATA_COMMAND_ID = 85;

    /**
     * Sent by X-Server to notify that the client should create Wait Indicator
     * GUI component and display a wait icon.
     */
    public static final int WAIT_INDICATOR_COMMAND_ID = 21;

    /**
     * Sent by X-Server to and from to notify that nothing has happened. Used
     * for connection alive test.
     */
    public static final int PING_COMMAND_ID = 0x4c;
    /**
     * Hex and decimal IDs interleave: 73 SYNC_SESSION_TIME, 0x4A = 74, 75 CLIENT_FEATURES_COMMAND,
     * 0x4c = 76 PING_COMMAND_ID. Convert to decimal before choosing a free ID. For example, 0x50
     * and 0x51 are 80 and 81, and 0x73 is 115.
     */
    public static final int FRAME_DIAGNOSTIC_COMMAND = 0x4A;

    public static final int CLIENT_FEATURES_COMMAND = 75;

    /**
     * Sent by X-Server to do the same job as sync audio/video
     */
    public static final int SYNC_SESSION_TIME = 73;

    /**
     * X-server notifies the WebLinkMobile to prepare for video frames
     */
    public static final int VIDEO_CONFIG_COMMAND_ID = 32;

    /**
     * Video control command
     */
    public static final int VIDEO_CONTROL_COMMAND_ID = 33;

    /**
     * WebLinkMobile notify X-server to reconnect
     */
    public static final int RECONNECT_COMMAND_ID = 48;

    /**
     * Explicitly close the connection to WebLinkMobile
     */
    public static final int CLOSE_VIRTUAL_CONNECTION_COMMAND = 0x50;
    /**
     * Send virtual connection data (for master command channel)
     */
    public static final int VIRTUAL_CONNECTION_DATA_COMMAND = 0x51;

    /**
     * Request App Services descriptor
     */
    public static final int APPSERVICES_DESCRIPTOR_COMMAND = 97;
    /**
     * Find Service request
     */
    public static final int APPSERVICES_FIND_SERVICE_COMMAND = 96;
    /**
     * Find Service request by protocol
     */
    public static final int APPSERVICES_FIND_SERVICE_BY_PROTOCOL_COMMAND =
        0x73;
    /**
     * Service request
     */
    public static final int APPSERVICES_REQUEST_COMMAND = 98;
    /**
     * Service response
     */
    public static final int APPSERVICES_RESPONSE_COMMAND = 99;
    /**
     * Cancel service request
     */
    public static final int APPSERVICES_CANCEL_REQUEST_COMMAND = 100;
    /**
     * Register for service notification
     */
    public static final int APPSERVICES_REGISTER_NOTIFICATION = 101;
    /**
     * Unregister from service notification
     */
    public static final int APPSERVICES_UNREGISTER_NOTIFICATION = 102;
    /**
     * Service notification
     */
    public static final int APPSERVICES_SERVICE_NOTIFICATION = 103;
    /**
     * register a service
     */
    public static final int APPSERVICES_REGISTER_SERVICE = 104;
    /**
     * unregister a service
     */
    public static final int APPSERVICES_UNREGISTER_SERVICE = 105;
    /**
     * register for service status notification
     */
    public static final int APPSERVICES_REGISTER_STATUS_NOTIFICATION = 112;
    /**
     * unregister from service status notification
     */
    public static final int APPSERVICES_UNREGISTER_STATUS_NOTIFICATION = 113;
    /**
     * Service status notification
     */
    public static final int APPSERVICES_SERVICE_STATUS_NOTIFICATION = 114;

    /**
     * Vehicle data IDs run 144-147, which is 0x90-0x93.
     */
    public static final int REQUEST_VS_DATA_COMMAND_ID = 144; //0x90

    /**
     * Request notification of vehicle data
     */
    public static final int VS_DATA_CONFIG_COMMAND_ID = 145;
    /**
     * Notification value of vehicle data
     */
    public static final int VEHICLE_DATA_COMMAND_ID = 146;
    /**
     * Set the latest value of the vehicle data. Sent periodically while
     * remaining in the foreground
     */
    public static final int SET_VEHICLE_DATA_COMMAND_ID = 147;

    /**
     * Sent by WebLinkMobile to X-Server to return the cordinates and type of the systems of
     * all connected access points
     */
    public static final int ACCESS_POINT_INFO_COMMAND_ID = 160;
    /**
     * Sent by WebLinkMobile to X-Server to return the human-readable name of the host
     */
    public static final int HOST_INFO_COMMAND_ID = 161;

    /**
     * Sent by remote client to user agent requesting a local action
     */
    public static final int CLIENT_ACTION_REQUEST_COMMAND_ID = 192;
    /**
     * Sent to the remote client as response to a CLIENT_ACTION_REQUEST_COMMAND_ID command
     */
    public static final int CLIENT_ACTION_RESPONSE_COMMAND_ID = 193;

    /**
     * Used from the Logger IDE, not by the server
     */

    public static final int LOGGER_CONTROL_COMMAND_ID = 0xF0;
    /**
     * Logger IDs 0xF0-0xF3 are 240-243, still below the handshake ID 254 and
     * FIRST_USER_COMMAND_ID.
     */
    public static final int LOGGER_RESPONSE_COMMAND_ID = 0xF1;
    public static final int LOGGER_MESSAGE_COMMAND_ID = 0xF2;
    public static final int LOGGER_POLL_COMMAND_ID = 0xF3;

    /**
     * Pressing virtual key with the "Play" code.
     */
    public static final int VK_PLAY = 0xfa; // 0xfa

    /**
     * Pressing virtual key with the "MediaPlayPause" code.
     */
    public static final int VK_MEDIA_PLAY_PAUSE = 0xb3; // 0xb3

    /**
     * Pressing virtual key with the "MediaNextTrack" code.
     */
    public static final int VK_MEDIA_NEXT_TRACK = 0xb0; // 0xb0

    /**
     * Pressing virtual key with the "MediaPrevTrack" code.
     */
    public static final int VK_MEDIA_PREV_TRACK = 0xb1; // 0xb1

    /**
     * Pressing virtual key with the "MediaStop" code.
     */
    public static final int VK_MEDIA_STOP = 0xb2; // 0xb2

    /**
     * Pressing virtual key with the "Pause" code.
     */
    public static final int VK_PAUSE = 0x13; // 0x13

    /**
     * Telematics HID request.
     */
    public static final int HID_REQUEST_COMMAND_ID = 0xb0; // 0xb0

    /**
     * Telematics HID current status.
     */
    public static final int HID_STATUS_COMMAND_ID = 0xb1;

    public static final String VEHICLEDATA_ATTRIBUTE_DATA = "data";

    public static final String VEHICLEDATA_ATTRIBUTE_LOCATION = "location";
    public static final String VEHICLEDATA_ATTRIBUTE_LONGITUDE = "longitude";
    public static final String VEHICLEDATA_ATTRIBUTE_LATITUDE = "latitude";
    public static final String VEHICLEDATA_ATTRIBUTE_ALTITUDE = "altitude";

    public static final String VEHICLEDATA_ATTRIBUTE_SPEED = "speed";
    public static final String VEHICLEDATA_ATTRIBUTE_HEADING = "heading";

    public static final String VEHICLEDATA_ATTRIBUTE_TIME = "time";
    public static final String VEHICLEDATA_ATTRIBUTE_DATE = "date";

    /**
     * Priorities run from 0 to 2. MIN and MAX are aliases of LOW and HIGH rather than extra
     * values, so a bounds check is MIN <= p <= MAX.
     */
    public static final int NOTIFICATION_PRIORITY_LOW = 0;
    public static final int NOTIFICATION_PRIORITY_MIN = NOTIFICATION_PRIORITY_LOW;
    public static final int NOTIFICATION_PRIORITY_NORMAL = 1;
    public static final int NOTIFICATION_PRIORITY_HIGH = 2;
    public static final int NOTIFICATION_PRIORITY_MAX = NOTIFICATION_PRIORITY_HIGH;

    /**
     * Codes 101-107 are consecutive. Every NOT_SUPPORTED variant is 103 or above, so value >= 103
     * covers all of them.
     */
    public static final int DATA_AVAILABILITY_AVAILABE = 101;
    public static final int DATA_AVAILABILITY_UNAVAILABE = 102;
    public static final int DATA_AVAILABILITY_NOT_SUPPORTED = 103;
    public static final int DATA_AVAILABILITY_NOT_SUPPORTED_YET = 104;
    public static final int DATA_AVAILABILITY_NOT_SUPPORTED_SECURITY_POLICY = 105;
    public static final int DATA_AVAILABILITY_NOT_SUPPORTED_BUSINESS_POLICY = 106;
    public static final int DATA_AVAILABILITY_NOT_SUPPORTED_OTHER = 107;

    /**
     * 51729 lies in the dynamic/private port range 49152-65535.
     */
    public static final int SERVER_DEFAULT_BROADCAST_PORT = 51729;

    /// WebLink scheme
    public static final String WL_GENERIC_CAST_SCHEMA = "wlcast://";
    public static final String WLSDL_SCHEMA = "wlsdl://";

    public static final String WL_CAST_ACTION = "wl_action";
    public static final String WL_CAST_ACTION_TERMINATE = "terminate";
    public static final String WL_CAST_ACTION_START = "start";

    public static final String EXTRA_MIRRORING_LAUNCH_APP_ID = "mirroring_launch_app_id";
    public static final String EXTRA_MIRRORING_LAUNCH_APP_PARAMS = "mirroring_launch_app_params";
    
    /// server command parameters
    public static final String BITRATE = "bitrate";
    public static final String MAX_KEYFRAME_INTERVAL = "maxKeyFrameInterval";

    /// Launch mirroring action
    public static final String CLIENT_ACTION_LAUNCH_APP_SCHEME = "wlclient://";
        
    public static final String APP_MIRRORING_ID = "com.solrelio.wlcast";
    public static final String APP_MIRRORING_SCHEMA = "wlmirror://";

    public static final String HOME_APP_ID = "wlhome://";
    
    /// App to launch WLSystem Web App if the App is closed by user
    public static final String SYSTEM_WEB_APP_ID = "wlsystemwebapp://";
        
    /// Terminate mirroring action
    public static final String CLIENT_ACTION_EXIT_SCHEME = "wlexit://";

    /**
     * Declared short, unlike the int command IDs. The values 4-7 are consecutive.
     */
    public static final short IMAGE_FORMAT_RGB32 = 0x04;
    public static final short IMAGE_FORMAT_ARGB32 = 0x05;
    public static final short IMAGE_FORMAT_ARGB32_PREMUL = 0x06;
    public static final short IMAGE_FORMAT_RGB16 = 0x07;
    
    public static final String LAUNCH_MIRRORED_APP_BROADCAST = "launch_mirror_app_id";
    public static final String LAUNCH_MIRRORED_APP_BROADCAST_EXTRA_APP_URL = "appURL";
    public static final String LAUNCH_MIRRORED_APP_BROADCAST_EXTRA_APP_ID = "appID";

    public static final String KB_CLIENT_SIDE_ID = "defaultID";
    
    /**
     * Reordering the constants changes their ordinal() values: Positive = 0, Negative = 1, Neutral
     * = 2.
     */
    public enum EPopupButton
    {
        Positive, Negative, Neutral
    }

    /**
     * NONE is 0 and every other encoding is a distinct single bit (1, 2, 4, 8, 0x10), so a mask
     * can be tested, e.g. (mask & FRAME_ENCODING_H264) != 0. DEFAULT is an alias of I420 (1), not
     * its own bit.
     */
    public static final int FRAME_ENCODING_NONE = 0;
    public static final int FRAME_ENCODING_I420 = 1;
    public static final int FRAME_ENCODING_DEFAULT = FRAME_ENCODING_I420;
    public static final int FRAME_ENCODING_H264 = 2;
    public static final int FRAME_ENCODING_XOR = 4;
    public static final int FRAME_ENCODING_RGB = 8;
    public static final int FRAME_ENCODING_YUV = 0x10;
}
