/*
 * Callbacks for device events, one per DeviceEvent constant; DeviceEvent's dispatchers call them
 * with a boolean, a PrepareStatus or an int, and ignore the returned boolean.
 */
package com.zenrolor.ieulite;

/**
 * <h2>Receives device events dispatched by {@link DeviceEvent}.</h2>
 */
public interface DeviceListener
{
    boolean onPowerOnDevices(boolean connecting);

    boolean onAllDevicesRunningAll(boolean connecting);

    boolean onDeviceJoined(int deviceIndex);

    boolean onInterrupted(boolean value);

    boolean onDeviceDisconnected(int device);

    boolean onDeviceDisconnectedAll(int deviceIndex);

    boolean onDeviceSuspended(int deviceIndex);

    /**
     * The only callback given a PrepareStatus, from didEndPrepareAllDevices.
     */
    boolean onEndPrepareAllDevices(PrepareStatus event);

    boolean onDeviceResumed(int device);

    boolean onDeviceResumed1st(int device);

    boolean onDevicesPowerOff(int device);

    boolean onLostAllDevices(int deviceArray);

    boolean onDisplayChanged(int deviceIndex);

    boolean onViewChanged(int deviceIndex);

    boolean onCapsChanged(int deviceIndex);
}
