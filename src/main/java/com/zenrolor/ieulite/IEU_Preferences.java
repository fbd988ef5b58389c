/*
 * Wraps the app's default SharedPreferences with typed load and save calls keyed by string, and
 * also starts and stops matching native state. Every load and save uses the context stored by
 * startup, so startup must run first, including before IEU_PJC is first touched, since that class
 * reads its port while initializing.
 */
package com.zenrolor.ieulite;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IEU_Preferences
{
  /**
   * Static, so all load and save calls share the context given to startup; each call fetches the
   * default preferences from it anew.
   */
  private static Context contextMain;
  private static IEU_Preferences instance = new IEU_Preferences();

  private IEU_Preferences()
  {
  }

  static IEU_Preferences sharedPreferences()
  {
    return instance;
  }

  boolean startup(Context context)
  {
    contextMain = context;
    init();
    return true;
  }

  boolean cleanup()
  {
    release();
    return true;
  }

  private native void init();

  private native void release();

  String loadData(String key, String defaultValue)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextMain);
    return prefs.getString(key, defaultValue);
  }

  int loadData(String key, int defaultValue)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextMain);
    return prefs.getInt(key, defaultValue);
  }

  boolean loadData(String key, boolean defaultValue)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextMain);
    return prefs.getBoolean(key, defaultValue);
  }

  void saveData(String key, String value)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextMain);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    // commit writes synchronously before returning, and its boolean outcome is discarded here, as
    // in the other save methods.
    editor.commit();
  }

  void saveData(String key, int value)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextMain);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  void saveData(String key, boolean value)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextMain);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }
}
