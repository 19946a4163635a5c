/*
 * Stores string key-value pairs in the activity's private SharedPreferences, reading the
 * preferences again on each call. Each method catches any exception and turns it into a plain
 * result: 1 or 0 for checks and writes, and "" for reads, so callers never see an exception.
 */
package at.ixrelix.murl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class MurlPreferencesControl
{
  private Activity  mActivity;
  
  public MurlPreferencesControl(Activity activity)
  {
    this.mActivity=activity;
  }
  
  // Checks if a value for a certain key exists
  public int Exists(String key)
  {
    int result;
    
    try
    {
      SharedPreferences sharedPreferences=this.mActivity.getPreferences(Context.MODE_PRIVATE);
      result=sharedPreferences.contains(key) ? 1: 0;
    }
    catch (Exception e)
    {
      result=0;
    }
    
    return result;
  }
  
  // Gets the information for a certain key
  public String GetValue(String key)
  {
    String result;
    
    try
    {
      SharedPreferences sharedPreferences=this.mActivity.getPreferences(Context.MODE_PRIVATE);
      // A missing key gives "", the same as a stored empty string, so Exists is the only way to
      // tell the two apart.
      result=sharedPreferences.getString(key,"");
    }
    catch (Exception e)
    {
      result="";
    }
    
    return result;
  }
  
  // Sets a certain key to a certain value
  public int SetValue(String key,String value)
  {
    int result;
    
    try
    {
      SharedPreferences sharedPreferences=this.mActivity.getPreferences(Context.MODE_PRIVATE);
      SharedPreferences.Editor sharedPreferencesEditor=sharedPreferences.edit();
      
      sharedPreferencesEditor.putString(key,value);
      // commit() writes synchronously, but its boolean result is ignored, so 1 only means no
      // exception was thrown.
      sharedPreferencesEditor.commit();
      result=1;
    }
    catch (Exception e)
    {
      result=0;
    }
    
    return result;
  }
  
  // Removes a certain key from the preferences storage
  public int Remove(String key)
  {
    int result;
    
    try
    {
      SharedPreferences sharedPreferences=this.mActivity.getPreferences(Context.MODE_PRIVATE);
      SharedPreferences.Editor sharedPreferencesEditor=sharedPreferences.edit();
      
      // Removing a key that is not stored still returns 1.
      sharedPreferencesEditor.remove(key);
      sharedPreferencesEditor.commit();
      result=1;
    }
    catch (Exception e)
    {
      result=0;
    }
    
    return result;
  }

}
