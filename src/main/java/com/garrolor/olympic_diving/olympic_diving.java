package com.garrolor.olympic_diving;

import android.view.View;

import at.ixrelix.murl.MurlOpenalSoft;
import at.ixrelix.murl.googleplay.MurlActivityAndroidMarket;

/**
 * The game's activity: the Google Play flavour of the Murl platform with its addons and the JNI
 * bridges the engine calls.
 */
public class olympic_diving extends MurlActivityAndroidMarket
{
  static
  {
    MurlOpenalSoft.Initialize();
    System.loadLibrary("olympic_diving");
  }

  @Override
  public void SetContentView()
  {
    setContentView(R.layout.main);
  }

  @Override
  public View GetGLView()
  {
    return findViewById(R.id.glview);
  }

  @Override
  public View GetStartupView()
  {
    return findViewById(R.id.splashview);
  }

  @Override
  public String[] GetAddonClassNames()
  {
    return new String[] {"at.ixrelix.playservices.PlayServicesControl", "at.ixrelix.fyber.FyberControl"};
  }

  @Override
  public String[] GetJniClassNames()
  {
    return new String[] {"at/ixrelix/notifications/NotificationsJniBridge", "at/ixrelix/playservices/PlayServicesJniBridge", "at/ixrelix/fyber/FyberJniBridge"};
  }
}
