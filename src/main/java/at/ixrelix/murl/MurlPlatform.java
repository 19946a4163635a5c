package at.ixrelix.murl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Routes the Android activity lifecycle and engine requests to the platform subsystems.
 * SetMurlActivity and SetAndroidActivity must both be called before onCreate, because onCreate
 * dereferences both. Most other methods assume onCreate has already run.
 */
public class MurlPlatform
{
  //-----------------------------------------------------------------------------------------
  // Members and accessors releated to activities and surfaces
  //-----------------------------------------------------------------------------------------
  // The murl activity that manages things
  private MurlActivity                        mMurlActivity;
  
  // The android activity that holds it all
  private Activity                            mAndroidActivity;
  
  public void SetMurlActivity(MurlActivity activity)
  {
    this.mMurlActivity=activity;
  }
  
  public MurlActivity GetMurlActivity()
  {
    return this.mMurlActivity;
  }
  
  public void SetAndroidActivity(Activity activity)
  {
    this.mAndroidActivity=activity;
  }

  
  public Context getContext()
  {
    return this.mAndroidActivity;
  }
  
  public Activity getActivity()
  {
    return this.mAndroidActivity;
  }
  
  /**
   * Expects the dotted class name. Returns null for a name that was never listed or whose creation
   * failed.
   */
  public MurlCustomControl GetAddon(String className)
  {
    return this.mAddonClasses.get(className);
  }
  
  //-----------------------------------------------------------------------------------------
  // Members related to activity state management
  //-----------------------------------------------------------------------------------------
  
  public void onCreate(Bundle savedInstanceState)
  {
    // Order matters here. The startup view must be fetched before CreateConfig, which picks the
    // configuration mode by whether that view exists. The config must exist before the GL view
    // receives it. Addons are built before the JNI bridge is initialised, and they get onCreate
    // last, once every subsystem is in place.
    Log.d("Murl","MurlPlatform::onCreate() ...");
    
    // Set the content view
    Log.d("Murl","MurlPlatform::onCreate(): Set content view");
    this.mMurlActivity.SetContentView();
    
    // Get the start view if there is one
    Log.d("Murl","MurlPlatform::onCreate(): Get startup view");
    // The cast throws ClassCastException if GetStartupView returns some other view type. A null
    // passes through and means there is no startup view.
    this.mStartupView=(MurlStartupView)this.mMurlActivity.GetStartupView();
    
    // Create the config
    Log.d("Murl","MurlPlatform::onCreate(): Create config");
    this.CreateConfig();
    
    // Create custom addon classes
    Log.d("Murl","MurlPlatform::onCreate(): Get custom addon class names");
    this.CreateAddons();
    
    // Init the JNI bridge
    Log.d("Murl","MurlPlatform::onCreate(): Get custom JNI class names");
    String[] jniClassNames=this.mMurlActivity.GetJniClassNames();
    Log.d("Murl","MurlPlatform::onCreate(): Init JNI bridge");
    this.mJniBridge=new MurlJniBridge(jniClassNames);
    this.mJniBridge.Init(this);

    // Get the main view just for this model
    Log.d("Murl","MurlPlatform::onCreate(): Get GL View");
    this.mGLView=(MurlGLView)this.mMurlActivity.GetGLView();
    
    // With no GL view, the focus setup and onCreate are skipped. The null is still handed on to
    // the purchase controller and the dialog handler.
    if (this.mGLView!=null)
    {
      // Get the main view and trigger on create to let it sit in place
      this.mGLView.setFocusable(true);
      this.mGLView.setFocusableInTouchMode(true);
      this.mGLView.onCreate(this,this.mConfig);
    }
    
    // Create and init the purchase controller
    Log.d("Murl","MurlPlatform::onCreate(): Create purchase controller");
    this.mInAppPurchaseController=this.mMurlActivity.CreateInAppPurchaseController(this.mGLView);
    this.mInAppPurchaseController.Init();
    
    // Create and initi the system dialog handler
    Log.d("Murl","MurlPlatform::onCreate(): Create dialog handler");
    this.mSystemDialogHandler=new MurlSystemDialogHandler(this.mAndroidActivity,this,this.mGLView);
    this.mSystemDialogHandler.Init();
    
    // Create and init the system font handler
    Log.d("Murl","MurlPlatform::onCreate(): Create font handler");
    this.mSystemFontHandler=new MurlSystemFontHandler();
    this.mSystemFontHandler.Init();
    
    // Create and init the preferences control
    this.mPreferencesControl=new MurlPreferencesControl(mAndroidActivity);
    
    // Create and init the telephony control
    this.mTelephonyControl=new MurlTelephonyControl(mAndroidActivity);

    // Create and pass on the onCreate state to all addons
    Log.d("Murl","MurlPlatform::onCreate(): Initializing custom controls");
    for (MurlCustomControl ctrl: this.mAddonClasses.values())
    {
      ctrl.onCreate(savedInstanceState);
    }
    
    Log.d("Murl","MurlPlatform::onCreate() done");
  }
  
  public void onDestroy()
  {
    // Teardown runs roughly in reverse of onCreate, with addons first. The handlers are nulled
    // after DeInit. The preferences control, telephony control, config and GL view references stay
    // set.
    Log.d("Murl","MurlPlatform::onDestroy() ...");
    
    // Shut down all custom classes
    for (MurlCustomControl ctrl: this.mAddonClasses.values())
    {
      ctrl.onDestroy();
    }
    
    // Shut down the GL view
    this.mGLView.onDestroy();
    
    // Shut down the system font handler
    this.mSystemFontHandler.DeInit();
    this.mSystemFontHandler=null;
    
    // Shut down the system dialog handler
    this.mSystemDialogHandler.DeInit();
    this.mSystemDialogHandler=null;
    
    // Shut down the in app purchase controller
    this.mInAppPurchaseController.DeInit();
    this.mInAppPurchaseController=null;
    
    // Shut down the JNI bridge    
    this.mJniBridge.DeInit();
    this.mJniBridge=null;
    
    Log.d("Murl","MurlPlatform::onDestroy() done");
  }
  
  public void onRestart()
  {
    Log.d("Murl","MurlPlatform::onRestart() ...");
    
    // Let the main view recreate the drawing surface
    this.mGLView.onRestart();
    
    // Trigger all custom classes
    for (MurlCustomControl ctrl: this.mAddonClasses.values())
    {
      ctrl.onRestart();
    }
    
    Log.d("Murl","MurlPlatform::onRestart() done");
  }
  
  public void onStart()
  {
    Log.d("Murl","MurlPlatform::onStart() ...");
    this.mGLView.onStart();

    // Trigger all custom classes
    for (MurlCustomControl ctrl: this.mAddonClasses.values())
    {
      ctrl.onStart();
    }
    Log.d("Murl","MurlPlatform::onStart() done");
  }
  
  public void onStop()
  {
    // Addons stop before the GL view. This is the reverse of onStart, where the view starts first.
    Log.d("Murl","MurlPlatform::onStop() ...");
    
    // Trigger all custom classes
    for (MurlCustomControl ctrl: this.mAddonClasses.values())
    {
      ctrl.onStop();
    }

    // Signal the stop of the main view, make it wait for the rendering
    // thread to shut down
    this.mGLView.onStop();
    Log.d("Murl","MurlPlatform::onStop() done");
  }
  
  public void onPause()
  {
    // Addons are paused before the GL view. onResume mirrors this by resuming the view before the
    // addons.
    Log.d("Murl","MurlPlatform::onPause() ...");

    // Trigger all custom classes
    for (MurlCustomControl ctrl: this.mAddonClasses.values())
    {
      ctrl.onPause();
    }
      
    // Signal the pause of the main view, that should pause the rendering thread
    this.mGLView.onPause();
    Log.d("Murl","MurlPlatform::onPause() done");
  }
  
  public void onResume()
  {
    Log.d("Murl","MurlPlatform::onResume() ...");
    
    // Signal the resume of the main view, that should allow the rendering
    // thread to continue
    this.mGLView.onResume();

    // Trigger all custom classes
    for (MurlCustomControl ctrl: this.mAddonClasses.values())
    {
      ctrl.onResume();
    }
    Log.d("Murl","MurlPlatform::onResume() done");
  }
  
  public void onSaveInstanceState(Bundle outState)
  {
    Log.d("Murl","MurlPlatform::onSaveInstanceState() ...");
    
    // Trigger all custom classes
    for (MurlCustomControl ctrl: this.mAddonClasses.values())
    {
      ctrl.onSaveInstanceState(outState);
    }
    Log.d("Murl","MurlPlatform::onSaveInstanceState() done");
  }
    
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Every result goes first to the purchase controller and then to all addons, whatever the
    // requestCode. Each receiver must ignore codes it did not issue.
    Log.d("Murl","MurlPlatform::onActivityResult(): req="+Integer.toString(requestCode)+" res="+Integer.toString(resultCode));
    
    // Propagate to in-app purchase contoller
    this.mInAppPurchaseController.OnActivityResult(requestCode,resultCode,data);
      
    // Trigger all custom classes
    for (MurlCustomControl ctrl: this.mAddonClasses.values())
    {
      ctrl.onActivityResult(requestCode,resultCode,data);
    }
    Log.d("Murl","MurlPlatform::onActivityResult() done");
  }
  
  public void onConfigurationChanged(final Configuration newConfig)
  {
    // Only logged; nothing is reconfigured on a configuration change.
    Log.d("Murl","MurlPlatform::onConfigurationChanged(): newConfig="+newConfig.toString());
  }
  
  public void onBackPressed()
  {
    Log.d("Murl","MurlPlatform::onBackPressed()");
    // Delegate the onBackPressed() event to the GL view
    this.mGLView.onBackPressed();
  }
  
  public Dialog onCreateDialog(int id)
  {
    Log.d("Murl","MurlPlatform::onCreateDialog(): id="+Integer.toString(id));

    // Pass this on to the dialog handler that creates the dialog for the given id
    return this.mSystemDialogHandler.DoCreateDialog(id);    
  }

  public void setRequestedOrientation(int screenOrientation)
  {
    this.mAndroidActivity.setRequestedOrientation(screenOrientation);
  }
  
  public SharedPreferences getPreferences(int mode)
  {
    return this.mAndroidActivity.getPreferences(mode);
  }
  
  //-----------------------------------------------------------------------------------------
  // Members related to custom classes
  //-----------------------------------------------------------------------------------------
  // Additional classes available during the livetime of the application
  private HashMap<String,MurlCustomControl> mAddonClasses=new HashMap<String,MurlCustomControl>();
  
  /**
   * Rebuilds the addon map from scratch, which drops any earlier instances. Addon names come
   * before custom control names. Because the map is a HashMap, lifecycle callbacks still reach the
   * instances in no fixed order.
   */
  private void CreateAddons()
  {
    // Init new class instance map
    this.mAddonClasses=new HashMap<String,MurlCustomControl>();
    
    // Build one classname array out of the addon and the custom controls
    ArrayList<String> customClassNames=new ArrayList<String>();
    // Add the addons
    String[] addonClassNames=this.mMurlActivity.GetAddonClassNames();
    if (addonClassNames!=null)
    {
      Collections.addAll(customClassNames,addonClassNames);
    }
    // Add the custom controls
    addonClassNames=this.mMurlActivity.GetCustomControlClassNames();
    if (addonClassNames!=null)
    {
      Collections.addAll(customClassNames,addonClassNames);
    }
    
    // Create all addons
    for (String customClassNameTemplate: customClassNames)
    {
      // Convert slashes in the name to dots
      String customClassName=customClassNameTemplate.replace('/','.');
      
      // Try to load the class using reflection
      try
      {
        // A name written with slashes, such as "at/ixrelix/Foo", is loaded as
        // "at.ixrelix.Foo". The dotted name is the map key, so two entries naming the same
        // class leave only the last instance.
        Log.d("Murl","MurlPlatform::onCreate(): Create custom addon class "+customClassName);
        Class<?> addonTempClass=Class.forName(customClassName);
        // The class needs a public constructor that takes exactly one Activity parameter. It is
        // given mMurlActivity, not mAndroidActivity.
        Constructor<?> addonTempConstructor=addonTempClass.getConstructor(new Class[]{Activity.class});
        Object addonTempObject=addonTempConstructor.newInstance(this.mMurlActivity);
        // A loaded class that does not implement MurlCustomControl throws ClassCastException here.
        // That exception is not among those caught below, so it propagates out of onCreate.
        this.mAddonClasses.put(customClassName,(MurlCustomControl)addonTempObject);
      }
      catch(ClassNotFoundException e)
      {
        // Each failure is logged and the class is skipped; the remaining names are still tried.
        Log.d("Murl","MurlPlatform::onCreate(): Failed to create custom addon class "+customClassName+", class not found");
        continue;
      }
      catch(NoSuchMethodException e)
      {
        Log.d("Murl","MurlPlatform::onCreate(): Failed to create custom addon class "+customClassName+", no such method");
        continue;
      }
      catch(InstantiationException e)
      {
        Log.d("Murl","MurlPlatform::onCreate(): Failed to create custom addon class "+customClassName+", instantiation exception");
        continue;
      }
      catch(IllegalAccessException e)
      {
        Log.d("Murl","MurlPlatform::onCreate(): Failed to create custom addon class "+customClassName+", illegal access");
        continue;
      }
      catch(InvocationTargetException e)
      {
        Log.d("Murl","MurlPlatform::onCreate(): Failed to create custom addon class "+customClassName+", invocation target exception");
        continue;
      }
    }
  }

  //-----------------------------------------------------------------------------------------
  // Members related to configuration
  //-----------------------------------------------------------------------------------------
  // The configuration of the current app
  private MurlConfiguration                   mConfig;
  
  private void CreateConfig()
  {    
    // With a startup view, the config is built with false and handed to the view before Init. The
    // view then holds the same object that Init fills in. Without a startup view, the config is
    // built with true.
    if (this.mStartupView!=null)
    {
      Log.d("Murl","MurlPlatform::CreateConfig(): Have startup view");
      this.mConfig=new MurlConfiguration(false);
      this.mStartupView.SetConfig(this.mConfig);
    }
    else
    {
      Log.d("Murl","MurlPlatform::CreateConfig(): no startup view");
      this.mConfig=new MurlConfiguration(true);
    }
    
    this.mConfig.Init(this.mAndroidActivity,this);
    Log.d("Murl","MurlPlatform::CreateConfig(): w="+Integer.toString(this.mConfig.mDisplaySurfaceWidth)+", h="+Integer.toString(this.mConfig.mDisplaySurfaceHeight));
  }

  //-----------------------------------------------------------------------------------------
  // Members related to the JNI bridge
  //-----------------------------------------------------------------------------------------
  
  private MurlJniBridge                       mJniBridge;
  
  public MurlJniBridge GetJniBridge()
  {
    return this.mJniBridge;
  }
  
  //-----------------------------------------------------------------------------------------
  // Members related to opengl lifetime
  //-----------------------------------------------------------------------------------------
  // The GLSurfaceView that manages the rendering thread
  private MurlGLView                          mGLView;

  //-----------------------------------------------------------------------------------------
  // Members related to the startup and main view
  //-----------------------------------------------------------------------------------------
  // The view that defines what happens before the surface is available
  private MurlStartupView                     mStartupView;
  
  //-----------------------------------------------------------------------------------------
  // Members related to system dialogs
  //-----------------------------------------------------------------------------------------
  
  // A handler for accessing dialogs
  private MurlSystemDialogHandler             mSystemDialogHandler;
  
  //-----------------------------------------------------------------------------------------
  // Members related to system fonts
  //-----------------------------------------------------------------------------------------
  
  // A handler for accessing system fonts
  private MurlSystemFontHandler               mSystemFontHandler;

  //-----------------------------------------------------------------------------------------
  // Members related to app store
  //-----------------------------------------------------------------------------------------
  
  // A controller for in-app purchases
  MurlInAppPurchaseController                 mInAppPurchaseController;

  //-----------------------------------------------------------------------------------------
  // Members related to preferences
  //-----------------------------------------------------------------------------------------
  
  // A handler for accessing preferences
  private MurlPreferencesControl              mPreferencesControl;

  //-----------------------------------------------------------------------------------------
  // Members related to telephony info
  //-----------------------------------------------------------------------------------------
  
  // A handler for accesing telephony informations
  private MurlTelephonyControl                mTelephonyControl;
  
  //-----------------------------------------------------------------------------------------
  // Access interfacees for all subsystems
  //-----------------------------------------------------------------------------------------

  public long[] GetResourceFileHandle(String fileName)
  {
    // Returns {descriptor, start offset, length}, or null if the asset can't be opened or its
    // descriptor number can't be read.
    Log.d("Murl","MurlPlatform::GetResourceFileHandle("+fileName+")");
    long[] result=null;
    FileDescriptor fd=null;
    AssetManager mgr=mAndroidActivity.getAssets();
    AssetFileDescriptor afd=null;
    long startOffset,length;
    Integer pfd=null;
    
    try
    {
      // openFd only succeeds for assets stored uncompressed in the package. A compressed or absent
      // asset throws and yields null. The AssetFileDescriptor is not closed here, so the returned
      // number stays an open descriptor.
      afd=mgr.openFd(fileName);
    }
    catch (FileNotFoundException e)
    {
      Log.d("Murl","MurlPlatform::GetResourceFileHandle(), FileNotFoundException");
      afd=null;
    }
    catch (IOException e)
    {
      Log.d("Murl","MurlPlatform::GetResourceFileHandle(), I/O exception");
      afd=null;
    }
    
    if (afd==null)
    {
      result=null;
    }
    else
    {    
      // Gather information about the opened file descriptor
      startOffset=afd.getStartOffset();
      length=afd.getLength();
      
      // Get the internal file descriptor number by reflection technique.
      // Reason is that a FileDescriptor is really hiding that important
      // value from the application layer, but it is accessible on the 
      // native level (invalid ->-1, valid >=0).
      fd=afd.getFileDescriptor();
      try
      {
        // The descriptor number is held in the private "descriptor" field of FileDescriptor and is
        // read by reflection. If that field is missing or can't be accessed, pfd stays null and
        // the method returns null rather than throwing.
        Field fdfield=fd.getClass().getDeclaredField("descriptor");
        fdfield.setAccessible(true);
        pfd=(Integer)fdfield.get(fd);
      }
      catch (NoSuchFieldException e)
      {
        Log.d("Murl","MurlPlatform::GetResourceFileHandle(), NoSuchFieldException exception");
      }
      catch (IllegalArgumentException e)
      {
        Log.d("Murl","MurlPlatform::GetResourceFileHandle(), IllegalArgumentException exception");
      }
      catch (IllegalAccessException e)
      {
        Log.d("Murl","MurlPlatform::GetResourceFileHandle(), IllegalAccessException exception");
      }

      // Check if we were able to get the file descriptor
      if (pfd==null)
      {
        result=null;
        // Nothing hands the descriptor on, so it is closed here.
        try
        {
          afd.close();
        }
        catch (IOException e)
        {
          Log.d("Murl","MurlPlatform::GetResourceFileHandle(), I/O exception");
        }
      }
      else
      {
        // Return descriptor, offset and length as one array
        result=new long[3];
        result[0]=pfd.longValue();
        result[1]=startOffset;
        result[2]=length;
      }
    }
    
    return result;
  }
  
  /**
   * Reads the whole file into one array. "RESOURCE" reads from the package assets; any other
   * category is resolved through GetCategoryPath. Any IOException, including a missing file,
   * yields null. A null categoryName throws instead.
   */
  public byte[] MapFileOldVersion(String fileName,String categoryName)
  {
    byte[]         result;
    InputStream    inputStream=null;
    int            size;
    String         categoryPath;
  
    try
    {
      Log.d("Murl","MurlPlatform::MapFile("+fileName+", "+categoryName+")");
      // Check if the category is a resource, otherwise we have to 
      // construct a real path
      if (categoryName.compareTo("RESOURCE")==0)
      {
        Log.d("Murl","MurlPlatform::MapFile(), open asset stream");
        inputStream=this.mAndroidActivity.getAssets().open(fileName);
      }
      else
      {
        // Get the path of the category and append the filname
        categoryPath=this.GetCategoryPath(categoryName);
        File file=new File(categoryPath,fileName);
        
        // Open the file for reading
        Log.d("Murl","MurlPlatform::MapFile(), open file stream from '"+file.getAbsolutePath()+"'");
        inputStream=new FileInputStream(file);
      }
      
      // Check the input stream
      if (inputStream==null)
      {
        Log.d("Murl","MurlPlatform::MapFile(), no stream");
        result=null;
      }
      else
      {
        // Get the file size
        Log.d("Murl","MurlPlatform::MapFile(), get bytes");
        size=inputStream.available();
        
        // Allocate the result array and read the contents
        result=new byte[size];
        inputStream.read(result);
        
        // Close the input stream
        inputStream.close();
        Log.d("Murl","MurlPlatform::MapFile(), get bytes done");
      }
    }
    catch (IOException e)
    {
      Log.d("Murl","MurlPlatform::MapFile(), I/O exception");
      result=null;
      if (inputStream!=null)
      {
        try
        {
          inputStream.close();
        }
        catch (IOException e2)
        {
          Log.d("Murl","MurlPlatform::MapFile(), I/O exception");
        }
      }
    }
      
    return result;
  }
  
  public static int FileExists(String filePath)
  {
    // Build a file object and check if it exists and is a 
    // real file, not a directory
    File f=new File(filePath);
    
    // Returns 1/0 rather than a boolean. A directory at the path gives 0.
    return (f.exists() && f.isFile()) ? 1 : 0;
  }
  
  public static int FolderExists(String folderPath)
  {
    // Build a file object and check if it exists and is a 
    // real directory, not a file
    File f=new File(folderPath);
    
    return (f.exists() && f.isDirectory()) ? 1 : 0;
  }
  
  public static int CreateFolder(String folderPath)
  {
    // Check if the folder already exists, if it does we
    // can exit the method and return '1'
    if (FolderExists(folderPath)!=0)
    {
      return 1;
    }

    // Create the folder, this creates also the complete 
    // path on the way there
    File f=new File(folderPath);
    // mkdirs may already have created some parent directories even when it returns false.
    return f.mkdirs() ? 1 : 0;
  }
  
  public void Terminate()
  {
    Log.d("Murl","MurlPlatform::Terminate()");
    this.mAndroidActivity.finish();
  }
  
  public void Rumble(long duration)
  {
    Log.d("Murl","MurlPlatform::Rumble(), d="+Long.toString(duration));
    Vibrator v=(Vibrator)mAndroidActivity.getSystemService(Context.VIBRATOR_SERVICE);
    
    if (v!=null)
    {
      // Use a pattern that makes the vobrator shortly wait for 0 ms and then 
      // vibrates for 'duration' ms        
      long pattern[]={0,duration};
      // Play the pattern once without repeating
      v.vibrate(pattern,-1);
    }
  }
  
  public void OpenUrlInSystemBrowser(String url)
  {
    Intent intent;
    
    try
    {
      // Any failure, such as no app handling the URL, is logged and swallowed. The caller gets no
      // status.
      intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));

      // The activity context is needed to avoid the 'FLAG_ACTIVITY_NEW_TASK' requirement.
      this.mAndroidActivity.startActivity(intent);
    }
    catch (Exception e)
    {
      Log.d("Murl","MurlPlatform::OpenUrlInSystemBrowser(), Exception: "+e.toString());
    }
    return;
  }
  
  /**
   * Returns 1 only to say the chooser was started, not that a mail was sent. Returns 0 if starting
   * it threw.
   */
  public int SendEmail(final String subject,final String message,final String[] toReceipt,final String[] ccReceipt,final String[] bccReceipt)
  {
    Intent     intent;
    int        result;
    
    // Create the intent that shows the chooser
    intent=new Intent(Intent.ACTION_SEND);

    // Set the message type, type of all addresses and some texts
    intent.setType("message/rfc2822");
    // The rfc2822 type set above narrows the chooser to mail apps. Recipient arrays are stored as
    // given, including nulls.
    intent.putExtra(Intent.EXTRA_EMAIL,toReceipt);
    intent.putExtra(Intent.EXTRA_CC,ccReceipt);
    intent.putExtra(Intent.EXTRA_BCC,bccReceipt);
    intent.putExtra(Intent.EXTRA_SUBJECT,subject);
    intent.putExtra(Intent.EXTRA_TEXT,message);
    
    // Add a flag enforcing to create a new task
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try
    {
      // Try to show the activity chooser
      this.mAndroidActivity.startActivity(Intent.createChooser(intent,"eMail"));
      result=1;
    }
    catch (Exception e)
    {
      Log.d("Murl","MurlPlatform::SendEmail(), Exception: "+e.toString());
      result=0;
    }
    
    return result;
  }
  
  public void SendGetUrlRequest(long urlRequest,String url,float timeout)
  {
    // urlRequest is handed to MurlHttpRequest unchanged, and no reference to the handler is kept
    // here.
    Log.d("Murl","MurlPlatform::SendGetUrlRequest(), id="+Long.toString(urlRequest)+", url="+url);
    // Create an http handle
    MurlHttpRequest httpHandler=new MurlHttpRequest(this.mGLView,urlRequest,url,timeout);
    
    httpHandler.Get();
  }
  
  public void SendPostUrlRequest(long urlRequest,String url,byte[] postData,String dataType,float timeout)
  {
    Log.d("Murl","MurlPlatform::SendPostUrlRequest(), id="+Long.toString(urlRequest)+", url="+url);
    // Create an http handle
    MurlHttpRequest httpHandler=new MurlHttpRequest(this.mGLView,urlRequest,url,timeout);
    
    httpHandler.Post(postData,dataType);
  }
    
  public void ShowKeyboard()
  {
    Log.d("Murl","MurlPlatform::ShowKeyboard()");
    this.mGLView.ShowKeyboard();
  }
    
  public void HideKeyboard()
  {
    Log.d("Murl","MurlPlatform::HideKeyboard()");
    this.mGLView.HideKeyboard();
  }
      
  public String GetCategoryPath(String categoryName)
  {
    // Names must match exactly, including case. Any other name returns "", and a null name throws.
    // This reads mConfig, so it is only usable after onCreate.
    return categoryName.compareTo("ROOT")==0        ? mConfig.mFileCategoryPathRoot :
           categoryName.compareTo("APPLICATION")==0 ? mConfig.mFileCategoryPathApplication :
           categoryName.compareTo("CURRENT")==0     ? mConfig.mFileCategoryPathCurrent :
           categoryName.compareTo("RESOURCE")==0    ? mConfig.mFileCategoryPathResource :
           categoryName.compareTo("SHARED")==0      ? mConfig.mFileCategoryPathShared :
           categoryName.compareTo("PRIVATE")==0     ? mConfig.mFileCategoryPathPrivate :
           categoryName.compareTo("CACHE")==0       ? mConfig.mFileCategoryPathCache :
           categoryName.compareTo("TEMPORARY")==0   ? mConfig.mFileCategoryPathTemporary :
           categoryName.compareTo("LIBRARY")==0     ? mConfig.mFileCategoryPathLibrary :
           "";
  }
      
  /**
   * Posting through the GL view moves the call onto the UI thread, so this method may be called
   * from other threads. The first time an id is shown, showDialog reaches onCreateDialog and,
   * through it, the dialog handler.
   */
  public void DoOpenDialog(final int dialogId)
  {
    // Instruct the underlying activity to open the dialog on the UI thread
    mGLView.post(new Runnable()
    {
      public void run()
      {
        // Show the dialog
        mAndroidActivity.showDialog(dialogId);
      }
    });
  }

  /**
   * Dismissal is also posted to the UI thread. A close issued right after an open is queued behind
   * it.
   */
  public void DoCloseDialog(final int dialogId)
  {
    // Instruct the underlying activity to close the dialog on the UI thread
    mGLView.post(new Runnable()
    {
      public void run()
      {
        // Dismiss the dialog
        mAndroidActivity.dismissDialog(dialogId);
      }
    });
  }
  
  //-----------------------------------------------------------------------------------------
  // Implementation related to system dialogs
  //-----------------------------------------------------------------------------------------
  
  public MurlSystemDialogHandler GetSystemDialogHandler()
  {
    return this.mSystemDialogHandler;
  }
  
  //-----------------------------------------------------------------------------------------
  // Implementation related to system fonts
  //-----------------------------------------------------------------------------------------
  
  public MurlSystemFontHandler GetSystemFontHandler()
  {
    return this.mSystemFontHandler;
  }
  
  //-----------------------------------------------------------------------------------------
  // Implementation related to app store
  //-----------------------------------------------------------------------------------------
  
  public int CanPurchaseAppStoreProducts()
  {
    // Booleans are returned as 1/0 ints, the convention used throughout this class.
    return this.mInAppPurchaseController.IsBillingSupported() ? 1 : 0;
  }
  
  public void RegisterAppStoreProduct(String productId)
  {
    this.mInAppPurchaseController.RegisterAppStoreProduct(productId);
  }

  public int ConnectToAppStore()
  {
    Log.d("Murl","MurlPlatform::ConnectToAppStore()");
    return this.mInAppPurchaseController.Start() ? 1 : 0;
  }
  
  public int DisconnectFromAppStore()
  {
    Log.d("Murl","MurlPlatform::DisconnectFromAppStore()");
    return this.mInAppPurchaseController.Stop() ? 1 : 0;
  }
  
  public void PurchaseAppStoreProduct(String productId)
  {
    Log.d("Murl","MurlPlatform::PurchaseAppStoreProduct(): id="+productId);
    this.mInAppPurchaseController.PurchaseProduct(productId);
  }

  public int ConsumeAppStoreProduct(String productId)
  {
    Log.d("Murl","MurlPlatform::ConsumeAppStoreProduct(): id="+productId);
    return this.mInAppPurchaseController.ConsumeProduct(productId);
  }
  
  public int ConfirmConsumedAppStoreProduct(String productId)
  {
    Log.d("Murl","MurlPlatform::ConfirmConsumedAppStoreProduct(): id="+productId);
    return this.mInAppPurchaseController.ConfirmConsumedProduct(productId);
  }
  
  public int RestoreAppStoreTransactions()
  {
    Log.d("Murl","MurlPlatform::RestoreAppStoreTransactions()");
    return this.mInAppPurchaseController.RestoreAppStoreTransactions();
  }
  
  //-----------------------------------------------------------------------------------------
  // Implementation related to preferences
  //-----------------------------------------------------------------------------------------
  
  // Checks if a value for a certain key exists
  public int PreferenceExists(String key)
  {
    return this.mPreferencesControl.Exists(key);
  }
  
  // Gets the information for a certain key
  public String GetPreferenceValue(String key)
  {
    return this.mPreferencesControl.GetValue(key);
  }
  
  // Sets a certain key to a certain value
  public int SetPreferenceValue(String key,String value)
  {
    return this.mPreferencesControl.SetValue(key,value);
  }
  
  // Removes a certain key from the preferences storage
  public int PreferenceRemove(String key)
  {
    return this.mPreferencesControl.Remove(key);
  }

  //-----------------------------------------------------------------------------------------
  // Implementation related to telephony info
  //-----------------------------------------------------------------------------------------

  // Gets a formatted string of operator and carrior name
  public String GetTelephonyCarrierName()
  {
    String result=this.mTelephonyControl.GetCarrierName();
    Log.d("Murl","MurlPlatform::GetTelephonyCarrierName(): " + result);
    return result;
  }
  
  // Gets the two-letter iso country code of the telephony provider
  public String GetTelephonyCountryCode()
  {
    String result=this.mTelephonyControl.GetCountryCode();
    Log.d("Murl","MurlPlatform::GetTelephonyCountryCode(): " + result);
    return result;
  }
  
  // Gets the mobile network code of the telephony provider
  public String GetTelephonyNetworkCode()
  {
    String result=this.mTelephonyControl.GetNetworkCode();
    Log.d("Murl","MurlPlatform::GetTelephonyNetworkCode(): " + result);
    return result;
  }

  //-----------------------------------------------------------------------------------------
  // Implementation related orientation
  //-----------------------------------------------------------------------------------------

  // Sets notification for orientation changes active/inactive
  public void SetOrientationActive(boolean enable)
  {
    this.mGLView.SetOrientationActive(enable);
  }

  // Set the orientation
  public void SetDisplaySurfaceOrientation(int orientation)
  {
    this.mGLView.SetDisplaySurfaceOrientation(orientation);
  }
  
  //-----------------------------------------------------------------------------------------
  // Implementation related to the navigation bar
  //-----------------------------------------------------------------------------------------
  public void SetNavigationBarFlags(int flags)
  {
    // Bit 0x01 requests the low-profile bar and bit 0x02 requests immersive sticky; other bits are
    // ignored. A flag is stored only if it differs from the config and the API level is at least
    // 14 or 18 respectively. Below that level the request is dropped and the config keeps its old
    // value.
    boolean hasLowProfileFlag=(flags & 0x01)!=0;
    boolean hasImmersiveStickyFlag=(flags & 0x02)!=0;
    boolean lowProfileChanged,immersiveStickyChanged;
    
    lowProfileChanged=hasLowProfileFlag!=this.mConfig.mLowProfileNavigationBarEnabled && android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    if (lowProfileChanged)
    {
      this.mConfig.mLowProfileNavigationBarEnabled=hasLowProfileFlag;
    }
    
    immersiveStickyChanged=hasImmersiveStickyFlag!=this.mConfig.mHideNavigationBarImmersiveStickyEnabled && android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    if (immersiveStickyChanged)
    {
      this.mConfig.mHideNavigationBarImmersiveStickyEnabled=hasImmersiveStickyFlag;
    }
    
    // Update the system ui visibility if one of the current privileged flags changed
    if ((lowProfileChanged || immersiveStickyChanged) && this.mMurlActivity!=null)
    {
      this.mMurlActivity.UpdateSystemUIVisibility();
    }
  }
    
  
  public MurlConfiguration GetMurlConfiguration()
  {
    return this.mConfig;
  }
}
