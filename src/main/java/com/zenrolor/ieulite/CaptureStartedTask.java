/*
 * Runnable that calls onCaptureStarted on the capture's delegate, passing its instance; the
 * returned boolean is discarded.
 */
package com.zenrolor.ieulite;

class CaptureStartedTask implements Runnable
{
    final IEU_Capture capture;
    CaptureStartedTask(IEU_Capture capture)
    {
        this.capture = capture;
    }

    @Override public void run()
    {
        capture.delegate.onCaptureStarted(capture.instance);
    }
}
