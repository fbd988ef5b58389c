/*
 * Posted when the native search ends; calls onSearchFinished on the shared listener with the
 * shared instance.
 */
package com.zenrolor.ieulite;

class SearchFinishedTask implements Runnable
{
    final IEU_SearchDev searchDevice;
    SearchFinishedTask(IEU_SearchDev searchDevice)
    {
        this.searchDevice = searchDevice;
    }

    @Override public void run()
    {
        searchDevice.delegate.onSearchFinished(searchDevice.instance);
    }
}
