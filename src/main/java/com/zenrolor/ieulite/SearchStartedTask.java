/*
 * Posted when a native search starts; calls onDeviceFound on the shared listener with the shared
 * instance.
 */
package com.zenrolor.ieulite;

class SearchStartedTask implements Runnable
{
    final IEU_SearchDev searchDevice;
    SearchStartedTask(IEU_SearchDev searchDevice)
    {
        this.searchDevice = searchDevice;
    }

    @Override public void run()
    {
        searchDevice.delegate.onDeviceFound(searchDevice.instance);
    }
}
