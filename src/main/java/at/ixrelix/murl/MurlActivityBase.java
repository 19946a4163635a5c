/*
 * Base activity that creates a MurlPlatform in onCreate and forwards every lifecycle callback,
 * configuration change, back press, dialog request and activity result to it. Hook methods return
 * null or fixed defaults, which subclasses may override. The window is forced fullscreen at
 * creation and again on each resume. System UI flags are reapplied whenever the window gains
 * focus: the flags are chosen from the platform configuration and applied on the UI thread through
 * reflection.
 */
package at.ixrelix.murl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public abstract class MurlActivityBase extends Activity implements MurlActivity
{
	/**
	 * Assigned in onCreate, so it is null before that call.
	 */
	protected MurlPlatform mPlatform;

	@Override
	public View GetStartupView()
	{
		return null;
	}
	
	@Override
	public MurlPlatform GetPlatform()
	{
		return this.mPlatform;
	}

	
	@Override
	public String[] GetAddonClassNames()
	{
		return null;
	}

	@Override
	public String[] GetCustomControlClassNames()
	{
		return null;
	}
	
	@Override
	public String[] GetJniClassNames()
	{
		return null;
	}

	@Override
	public MurlInAppPurchaseController CreateInAppPurchaseController(MurlGLView view)
	{
		// Without an override, purchases go through the no-market controller bound to this
		// platform and view.
		return new MurlInAppPurchaseControllerNoMarket(mPlatform, view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before any content view is set, so this runs first in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The platform gets both activity references before its own onCreate, so it can use them
		// from the start.
		mPlatform = new MurlPlatform();
		mPlatform.SetMurlActivity(this);
		mPlatform.SetAndroidActivity(this);
		mPlatform.onCreate(savedInstanceState);
	} // onCreate()
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mPlatform.onDestroy();
	} // onDestroy()

	@Override
	protected void onRestart()
	{
		super.onRestart();
		mPlatform.onRestart();
	} // onRestart()

	@Override
	protected void onStart()
	{
		super.onStart();

		mPlatform.onStart();
	} // onStart()

	@Override
	protected void onStop()
	{
		super.onStop();
        mPlatform.onStop();
	} // onStop()

	@Override
	protected void onPause()
	{
		super.onPause();
        mPlatform.onPause();
	} // onPause()

	@Override
	protected void onResume()
	{
		// The fullscreen flag is set again before super.onResume, so the window comes back
		// fullscreen after a pause.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onResume();
        mPlatform.onResume();
	} // onResume()

	//store state for later
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
        // The platform writes its state into the same bundle that the superclass then fills with
        // view state.
        mPlatform.onSaveInstanceState(savedInstanceState);
		
	  super.onSaveInstanceState(savedInstanceState);
	} // onSaveInstanceState()

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Flags are reapplied only when focus is gained; losing focus leaves them as they are.
		if (hasFocus)
			UpdateSystemUIVisibility();
	}
	
	@Override
	public void UpdateSystemUIVisibility()
	{
		// Immersive sticky needs API 19; otherwise API 14 and later gets low profile or visible
		// bars, and older devices get nothing. For example, API 16 with immersive enabled falls to
		// the second branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.mPlatform.GetMurlConfiguration().mHideNavigationBarImmersiveStickyEnabled)
		{
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (this.mPlatform.GetMurlConfiguration().mLowProfileNavigationBarEnabled)
			{
				setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
			else
			{
				setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}
	
	void setSystemUiVisibility(final int flag)
	{
		// Views may only be changed on the main thread, so calls from other threads are posted
		// there.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			this.setSystemUiVisibilityUsingReflection(flag);
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					MurlActivityBase.this.setSystemUiVisibilityUsingReflection(flag);
				}
			});
		}
	}
	
	void setSystemUiVisibilityUsingReflection(final int flag)
	{
		View viewToUpdate = this.getWindow().getDecorView();
		
		try
		{
			// The method is looked up at run time, and any failure is caught and ignored, leaving
			// visibility unchanged.
			Method setSystemUiVisibilityMethod = viewToUpdate.getClass().getMethod("setSystemUiVisibility", int.class);
			setSystemUiVisibilityMethod.invoke(viewToUpdate, flag);
		}
		catch (Throwable e)
		{
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		this.mPlatform.onConfigurationChanged(newConfig);
	}	

	@Override
	public void onBackPressed()
	{
		// super is not called, so the platform alone decides what a back press does.
		this.mPlatform.onBackPressed();
	} // onBackPressed()

	@Override
	protected Dialog onCreateDialog(int id)
	{
		return this.mPlatform.onCreateDialog(id);
	} // onCreateDialog()

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only this callback checks the platform for null before forwarding.
		if (this.mPlatform != null)
			this.mPlatform.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public String GetAppStoreIdentifier()
	{
		return "none";
	}

} // class MurlActivityBase
