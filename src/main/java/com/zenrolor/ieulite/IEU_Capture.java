package com.zenrolor.ieulite;

import android.graphics.Bitmap;
import android.graphics.Point;

/*!
 <p>
 This sets the background and pointer for the capture screen.
 </p>
 */

public class IEU_Capture {

	@SuppressWarnings("unused")
	private boolean isVisible;
	@SuppressWarnings("unused")
	private Point hotSpot;
	@SuppressWarnings("unused")
	private Point pointPointer;
	
    /**
     * Set by setBitmap; while it is null, capture notifications are not posted.
     */
    CaptureDelegate delegate;
    
	/**
	 * Eagerly created singleton; startup and cleanup are driven by IEULiteSDK.
	 */
	static IEU_Capture instance = new IEU_Capture();

    //!
    //! <p>The singleton instance</p>
    //!
    //! @return the singleton instance 
    //!
	public static IEU_Capture sharedCapture() {
		return instance;
	}

	private IEU_Capture() {
		delegate = null;
		hotSpot = new Point(0, 0);
		pointPointer = new Point(0, 0);
		isVisible = false;
	}

    //!
    //! <p>Shows the pointer on screen if it has been previously specified</p>
    //!
    //! @return false if there was nothing to show (i.e. no pointer)
    //!
	public boolean showPointer() {
		return showPointerLowLevel();
	}

    //!
    //! <p>Hides the pointer from the screen</p>
    //!
    //! @return false if there was nothing to hide
    //!
	public boolean hidePointer() {
		return hidePointerLowLevel();
	}

    //!
    //! <p>Moves the pointer to the given screen location</p>
    //!
    //! @param pos The hot spot position to set on the screen
    //! @return false if there was no hot spot to move
    //!
	public boolean movePointer(Point pos) {
		// pos must be non-null; otherwise a NullPointerException is thrown before any native call.
		return movePointerLowLevel(pos.x, pos.y);
	}

    //!
    //! <p>Sets the pointer bitmap and its hot spot.</p>
    //!
    //! @param pointer The Java android.graphics.Bitmap representing the new pointer
    //! @param spot The hot spot position of the pointer
    //! @return false if the pointer can not be set
    //!
	public boolean setPointer(Bitmap pointer, Point spot) {
		// spot must be non-null, since its coordinates are read before the native call.
		return setPointerLowLevel(pointer, spot.x, spot.y);
	}

    //!
    //! <p>Sets the bitmap to be captured when capture is required.</p>
    //!
    //! @param bitmap An android.graphics.Bitmap representing the incoming frame data
    //! @param delegate The delegate to be notified about the capture
    //! @return Returns true if the operation succeeded.
    //!
	public boolean setBitmap(Bitmap bitmap, CaptureDelegate delegate) {
		// The delegate is replaced before the bitmap is handed over; passing null turns
		// notifications off.
		this.delegate = delegate;
		return setBitmapLowLevel(bitmap);
	}

    private native void init();

    private native void release();

    // Called from native code before a capture starts
    private boolean notifyWillCapture() {
    	// tell delegate
	    if (delegate != null) {
            // The callback is not run here; it is posted to the SDK handler's thread and runs
            // later.
            IEULiteSDK.sharedSDK().handler().post(new CaptureStartedTask(this));
	    }
	    // Always returns true to native code, whether or not a delegate exists.
	    return true;
    }

    // Called from native code after a capture has been processed
    private boolean notifyDidCapture() {
    	// tell delegate
	    if (delegate != null) {
            IEULiteSDK.sharedSDK().handler().post(new CaptureStoppedTask(this));
	    }
	    return true;
    }


	// Loads capture infrastructure
	boolean startup() {
		// Called by IEULiteSDK.startup after the native library has been loaded.
		init();
		return true;
	}

	// Unloads capture infrastructure
	boolean cleanup() {
		// Called by IEULiteSDK.cleanup before the SDK's own native release.
		release();
		return true;
	}

    private native boolean hidePointerLowLevel();
    private native boolean movePointerLowLevel(int x, int y);
    private native boolean showPointerLowLevel();
    private native boolean setBitmapLowLevel(Bitmap bitmap);
    private native boolean setPointerLowLevel(Bitmap pointer, int spotX, int spotY);

};
