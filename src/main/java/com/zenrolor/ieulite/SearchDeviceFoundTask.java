/*
 * Posted for each newly found device; calls onDeviceChanged on the shared search listener with the
 * shared instance.
 */
package com.zenrolor.ieulite;

class SearchDeviceFoundTask implements Runnable
{
    final IEU_SearchDev searchDevice;
    SearchDeviceFoundTask(IEU_SearchDev searchDevice)
    {
        this.searchDevice = searchDevice;
    }

    @Override public void run()
    {
        searchDevice.delegate.onDeviceChanged(searchDevice.instance);
    }
}
