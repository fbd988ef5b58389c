/*
 * Names the device events and routes each one to its DeviceListener callback. The three dispatch
 * methods are split by payload type (a PrepareStatus, a boolean or an int), and each accepts only
 * the events listed in its switch. Passing an event to the wrong dispatcher, or passing a null
 * listener, runs no callback. DeviceEventTask picks the dispatcher from the constructor it was
 * built with.
 */
package com.zenrolor.ieulite;

/** @hide */
enum DeviceEvent
{
    didEndPrepareAllDevices,
    didInterrupted,
    didPowerOnDevices,
    didAllDevicesRunningAll,
    didDeviceJoined,
    didDeviceSuspended,
    didDeviceResumed,
    didDeviceResumed1st,
    didDeviceDisconnected,
    didDeviceDisconnectedAll,
    didDevicesPowerOff,
    didLostAllDevices,
    didDisplayChanged,
    didViewChanged,
    didCapsChanged;

    // dispatch methods
    static void dispatchStatusEvent(DeviceListener listener, DeviceEvent event, PrepareStatus value)
    {
        // A null listener makes the call do nothing.
        if (listener != null)
        {
            switch (event)
            {
            // didEndPrepareAllDevices is the only event with a PrepareStatus payload; every other
            // event falls to default here.
            case didEndPrepareAllDevices:
                listener.onEndPrepareAllDevices(value);
                break;
            default:
                break;
            }
        }
    }

    static void dispatchBooleanEvent(DeviceListener listener, DeviceEvent event, boolean value)
    {
        if (listener != null)
        {
            switch (event)
            {
            // Only these three events carry a boolean; an int event such as didDeviceJoined sent
            // here is dropped.
            case didInterrupted:
                listener.onInterrupted(value);
                break;
            case didPowerOnDevices:
                listener.onPowerOnDevices(value);
                break;
            case didAllDevicesRunningAll:
                listener.onAllDevicesRunningAll(value);
                break;
            default:
                break;
            }
        }
    }

    static void dispatchIntEvent(DeviceListener listener, DeviceEvent event, int value)
    {
        if (listener != null)
        {
            switch (event)
            {
            // The remaining eleven events all carry an int, passed straight to the matching
            // callback; the callback's boolean result is discarded.
            case didDeviceJoined:
                listener.onDeviceJoined(value);
                break;
            case didDeviceSuspended:
                listener.onDeviceSuspended(value);
                break;
            case didDeviceResumed:
                listener.onDeviceResumed(value);
                break;
            case didDeviceResumed1st:
                listener.onDeviceResumed1st(value);
                break;
            case didDeviceDisconnected:
                listener.onDeviceDisconnected(value);
                break;
            case didDeviceDisconnectedAll:
                listener.onDeviceDisconnectedAll(value);
                break;
            case didDevicesPowerOff:
                listener.onDevicesPowerOff(value);
                break;
            case didLostAllDevices:
                listener.onLostAllDevices(value);
                break;
            case didDisplayChanged:
                listener.onDisplayChanged(value);
                break;
            case didViewChanged:
                listener.onViewChanged(value);
                break;
            case didCapsChanged:
                listener.onCapsChanged(value);
                break;
            default:
                break;
            }
        }
    }
}
