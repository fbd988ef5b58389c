package com.zenrolor.ieulite;

/** @hide */public enum PrepareStatus
{
    //--------------
    // error status
    ITS_PREPARE_STATUS_ERR_NOT_READY_CONNECTING,
    /**
     * These values reach listeners only through DeviceListener.onEndPrepareAllDevices via
     * DeviceEvent.dispatchStatusEvent.
     */
    ITS_PREPARE_STATUS_ERR_CANNOT_CONNECT,
    ITS_PREPARE_STATUS_ERR_USB_STANDBY,
    //----------
    // cancelled status
    ITS_PREPARE_STATUS_CANCELLED_CONNECTING,
    //----------
    // alt status
    ITS_PREPARE_STATUS_ALT_SOME_FAILED,
    // require password status
    ITS_PREPARE_STATUS_REQUIRE_PASSWORD,
    // fatal error
    ITS_PREPARE_STATUS_FATAL,
    //----------
    // success status
    ITS_PREPARE_STATUS_SUCCESS,
}
