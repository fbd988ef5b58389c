package com.zenrolor.ieulite;

import android.content.Context;
import android.os.Handler;

//!
//! <p>
//! Entry point of the SDK. You must call
//! startup() once before using any other functionality.
//! </p>

public class IEULiteSDK {

	static private IEULiteSDK sharedInstance = new IEULiteSDK();
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class, which
	 * must have one.
	 */
	private Handler handler = new Handler();
	private boolean bStartup = false;

    //!
    //! <p>Version string for IEULiteSDK.</p>
    //!
    //! @return Version string
    //!
	public static String version() {
		return VERSION;
	}

    //!
    //! The singleton instance
    //!
    //! @return the singleton instance
    //!
	public static IEULiteSDK sharedSDK() {
		return sharedInstance;
	}

	private IEULiteSDK() {
		bStartup = false;
	}

    //!
    //! <p>Loads the native library and starts all SDK components once.</p>
    //!
    //! @param context Application context
    //! @return True if startup was successful.
    //!
	public synchronized boolean startup(Context context) {
		if (!sharedInstance.bStartup) {
			// The flag is set before loading, so a repeated call while started does nothing and
			// still returns true.
			sharedInstance.bStartup = true;
			// The native library must be loaded before init() or any component startup calls
			// native code.
			System.loadLibrary("IEULiteSDK");

			// SDK native state comes first, then components in a fixed order that cleanup
			// reverses.
			sharedInstance.init();
			IEU_Preferences.sharedPreferences().startup(context);
			IEU_SearchDev.sharedSearchDevice().startup(context);
			IEU_PJC.sharedPJC().startup();
			IEU_Capture.sharedCapture().startup();
			IEU_ITS.sharedITS().startup();
		}
		return true;
	}

    //!
    //! <p>Cleanup the IEULiteSDK.</p>
    //!
    //! @return True if cleanup was successful
    //!
	public synchronized boolean cleanup() {
		if (sharedInstance.bStartup) {
			// Components are released in reverse startup order, and SDK native state is released
			// last.
			IEU_ITS.sharedITS().cleanup();
			IEU_Capture.sharedCapture().cleanup();
			IEU_PJC.sharedPJC().cleanup();
			IEU_SearchDev.sharedSearchDevice().cleanup();
			IEU_Preferences.sharedPreferences().cleanup();
			sharedInstance.release();
	    	sharedInstance.bStartup = false;
		}
		return true;
	}

	/**
	 * Package-private; components use it to post delegate callbacks onto the SDK handler's thread.
	 */
	Handler handler() {
		return handler;
	}

	private native void init();

	private native void release();

	private static final String VERSION = "1.1.0.23";
}
