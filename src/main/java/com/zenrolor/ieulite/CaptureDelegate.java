package com.zenrolor.ieulite;

/**
 * <h2>Receives notifications about capture start and stop.</h2>
 */
public interface CaptureDelegate
{
    /**
     * Notifies a capture has started.
     *
     * @param device the capture instance.
     */
    public boolean onCaptureStarted(IEU_Capture device);

    /**
     * Notifies a capture has stopped.
     *
     * @param device the capture instance.
     */
    public boolean onCaptureStopped(IEU_Capture device);
}
