/*
 * Contract an activity implements to supply its platform object, views, registered class-name
 * lists, store identifier and purchase controller, and to apply the configured system bar mode.
 */
package at.ixrelix.murl;

import android.view.View;

public interface MurlActivity
{
public MurlPlatform GetPlatform();
public View GetStartupView();
public void SetContentView();
public View GetGLView();

public String[] GetJniClassNames();
public String[] GetAddonClassNames();
public String[] GetCustomControlClassNames();

public String GetAppStoreIdentifier();
public MurlInAppPurchaseController CreateInAppPurchaseController(MurlGLView view);

public void UpdateSystemUIVisibility(); //applies the configured navigation bar mode

} // MurlActivity
