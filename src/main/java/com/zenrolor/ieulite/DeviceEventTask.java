/*
 * Carries one device event with its payload so it can be run later, and on run hands it to the
 * DeviceEvent dispatcher that matches the payload type. Each constructor sets kind, event and one
 * value field; the other value fields keep their defaults.
 */
package com.zenrolor.ieulite;

class DeviceEventTask implements Runnable
{
    final IEU_ITS its;
    /**
     * Selects the dispatcher in run(); the constructors set only 0, 1 or 2, and any other value
     * matches no case and dispatches nothing.
     */
    int kind = 0;// 0:boolean, 1:status, 2:int
    DeviceListener listener = null;
    DeviceEvent event;
    PrepareStatus statusValue;
    boolean boolValue;
    int intValue;

    DeviceEventTask(IEU_ITS its, DeviceListener listener, DeviceEvent event, boolean value)
    {
        this.its = its;
        kind = 0;
        this.listener = listener;
        this.event = event;
        this.boolValue = value;
    }

    DeviceEventTask(IEU_ITS its, DeviceListener listener, DeviceEvent event, PrepareStatus value)
    {
        this.its = its;
        kind = 1;
        this.listener = listener;
        this.event = event;
        this.statusValue = value;
    }

    DeviceEventTask(IEU_ITS its, DeviceListener listener, DeviceEvent event, int value)
    {
        this.its = its;
        kind = 2;
        this.listener = listener;
        this.event = event;
        this.intValue = value;
    }

    // dispatch
    @Override public void run()
    {
        switch (kind)
        {
        case 0:
            DeviceEvent.dispatchBooleanEvent(listener, event, boolValue);
            break;

        case 1:
            DeviceEvent.dispatchStatusEvent(listener, event, statusValue);
            break;

        case 2:
            DeviceEvent.dispatchIntEvent(listener, event, intValue);
            break;
        }
    }
}
