/*
 * Runnable that calls onCaptureStopped on the capture's delegate, passing its instance; the
 * returned boolean is discarded.
 */
package com.zenrolor.ieulite;

class CaptureStoppedTask implements Runnable
{
    final IEU_Capture capture;
    CaptureStoppedTask(IEU_Capture capture)
    {
        this.capture = capture;
    }

    @Override public void run()
    {
        capture.delegate.onCaptureStopped(capture.instance);
    }
}
