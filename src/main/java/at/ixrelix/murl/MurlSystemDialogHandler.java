package at.ixrelix.murl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the engine's system dialogs. Ids count up from 1 and are not reused while the handler
 * lives, so an id never meets a dialog the activity cached for an earlier one. The engine calls
 * come from the GL thread and DoCreateDialog and the buttons run on the UI thread, so the methods
 * are synchronized.
 */
public class MurlSystemDialogHandler
{
  // Up to three buttons are shown, in this order of their index
  private static final int[] BUTTON_TYPES={AlertDialog.BUTTON_POSITIVE,AlertDialog.BUTTON_NEGATIVE,AlertDialog.BUTTON_NEUTRAL};
  
  private static class DialogInfo
  {
    String            mTitle;
    String            mMessage;
    ArrayList<String> mButtons=new ArrayList<String>();
    boolean           mIsOpen;
    Dialog            mDialog;
  }
  
  private Activity                       mActivity;
  private MurlPlatform                   mPlatform;
  private MurlGLView                     mGLView;
  private HashMap<Integer,DialogInfo>    mDialogs=new HashMap<Integer,DialogInfo>();
  private int                            mNextDialogId=1;
  
  public MurlSystemDialogHandler(Activity activity,MurlPlatform platform,MurlGLView glView)
  {
    this.mActivity=activity;
    this.mPlatform=platform;
    this.mGLView=glView;
  }
  
  public synchronized void Init()
  {
    this.mDialogs.clear();
  }
  
  public synchronized void DeInit()
  {
    this.mDialogs.clear();
  }
  
  public synchronized int CreateDialog(String title,String message)
  {
    DialogInfo info=new DialogInfo();
    info.mTitle=title;
    info.mMessage=message;
    
    int dialogId=this.mNextDialogId++;
    this.mDialogs.put(dialogId,info);
    return dialogId;
  }
  
  // Buttons added after the dialog was first opened do not show: the activity keeps the dialog it
  // built then
  public synchronized void AddDialogButton(int dialogId,String buttonLabel)
  {
    DialogInfo info=this.mDialogs.get(dialogId);
    if (info!=null)
    {
      info.mButtons.add(buttonLabel);
    }
  }
  
  // Returns 1 if the dialog exists, 0 otherwise
  public synchronized int OpenDialog(int dialogId)
  {
    DialogInfo info=this.mDialogs.get(dialogId);
    if (info==null)
    {
      return 0;
    }
    
    info.mIsOpen=true;
    this.mPlatform.DoOpenDialog(dialogId);
    return 1;
  }
  
  // Returns 1 if the dialog exists and is open, 0 otherwise
  public synchronized int CloseDialog(int dialogId)
  {
    DialogInfo info=this.mDialogs.get(dialogId);
    if ((info==null) || !info.mIsOpen)
    {
      return 0;
    }
    
    info.mIsOpen=false;
    this.mPlatform.DoCloseDialog(dialogId);
    return 1;
  }
  
  // Forgets the dialog; on the UI thread it is dismissed if it was shown and the activity drops it.
  // No dismissDialog here: that throws for an id whose showDialog, still queued, finds it destroyed
  public synchronized void DestroyDialog(final int dialogId)
  {
    final DialogInfo info=this.mDialogs.remove(dialogId);
    if (info!=null)
    {
      this.mGLView.post(new Runnable()
      {
        public void run()
        {
          if (info.mDialog!=null)
          {
            info.mDialog.dismiss();
          }
          mActivity.removeDialog(dialogId);
        }
      });
    }
  }
  
  // Called on the UI thread through Activity.onCreateDialog; null for an unknown id. The dialog
  // cannot be cancelled, so it ends through a button or CloseDialog.
  public synchronized Dialog DoCreateDialog(final int dialogId)
  {
    DialogInfo info=this.mDialogs.get(dialogId);
    if (info==null)
    {
      return null;
    }
    
    AlertDialog dialog=new AlertDialog.Builder(this.mActivity).create();
    dialog.setTitle(info.mTitle);
    dialog.setMessage(info.mMessage);
    dialog.setCancelable(false);
    
    int numButtons=Math.min(info.mButtons.size(),BUTTON_TYPES.length);
    if (info.mButtons.size()>numButtons)
    {
      Log.w("Murl","MurlSystemDialogHandler::DoCreateDialog(): only "+numButtons+" buttons shown");
    }
    for (int i=0; i<numButtons; i++)
    {
      final int buttonIndex=i;
      dialog.setButton(BUTTON_TYPES[i],info.mButtons.get(i),new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface d,int which)
        {
          ButtonPressed(dialogId,buttonIndex);
        }
      });
    }
    info.mDialog=dialog;
    return dialog;
  }
  
  // The AlertDialog dismisses itself after the click
  private void ButtonPressed(int dialogId,int buttonIndex)
  {
    synchronized (this)
    {
      DialogInfo info=this.mDialogs.get(dialogId);
      if (info!=null)
      {
        info.mIsOpen=false;
      }
    }
    MurlJniBridge.SystemDialogClosed(this.mGLView.GetNativePlatform(),dialogId,buttonIndex);
  }

}
