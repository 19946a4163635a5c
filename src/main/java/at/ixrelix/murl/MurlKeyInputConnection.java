/*
 * Forwards input-method edits on the GL view to the native platform as key codes and strings
 * through the JNI bridge, while each override still passes its call on to BaseInputConnection. It
 * mirrors composing text: mComposingString holds what was last sent as composing, and
 * setComposingText, commitText and finishComposingText first send one delete per character of it
 * so the native side can replace it. Most other overrides only log their arguments. An open flag,
 * guarded by the instance lock, is set from outside through SetOpen and cleared when composing
 * finishes.
 */
package at.ixrelix.murl;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

public class MurlKeyInputConnection extends BaseInputConnection {

    /**
     * The view whose JNI bridge state and native platform handle are read on every forwarded edit.
     */
    private MurlGLView mGlView;
    /**
     * Read and written only while holding this object's lock, through SetOpen, IsOpen and
     * finishComposingText.
     */
    private boolean mIsOpen;
	/**
	 * Text last sent to the native side as composing and not yet committed or finished; its length
	 * is the number of deletes sent before the next replacement, and empty means nothing to erase.
	 */
	private String mComposingString;

    /**
     * Starts closed with no composing text, so the first edit sends no deletes.
     */
    public MurlKeyInputConnection(MurlGLView targetView, boolean fullEditor) 
    {
        super(targetView, fullEditor);
        mGlView = targetView;
        mIsOpen = false;
		mComposingString = "";
    }

    /**
     * Batch markers are only logged; edits inside a batch are still forwarded one by one as they
     * arrive.
     */
    @Override
    public boolean beginBatchEdit() {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::beginBatchEdit()");
        return super.beginBatchEdit();
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::clearMetaKeyStates(): " + states);
        return super.clearMetaKeyStates(states);
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        if (text != null)
            Log.d("Murl", "MurlGLView::MurlKeyInputConnection::commitCompletion(): " + text.toString());
        else
            Log.d("Murl", "MurlGLView::MurlKeyInputConnection::commitCompletion()");
        return super.commitCompletion(text);
    }
	
	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		String str = "";
		if (text != null)
		{
			Log.d("Murl", "MurlGLView::MurlKeyInputConnection::setComposingText(): " + text.toString() + " " + newCursorPosition);
			str = text.toString();
		}
		else
			Log.d("Murl", "MurlGLView::MurlKeyInputConnection::setComposingText(): " + newCursorPosition);
		
		if (mGlView.IsJniBridgeActive())
		{
			// The delete count comes from the previous composing string, so this must run before
			// it is overwritten below.
			for (int i=0; i<mComposingString.length(); i++)
			{
				MurlJniBridge.KeyboardInputCode(mGlView.GetNativePlatform(), KeyEvent.KEYCODE_DEL);
			}
			if (str.length() > 0)
			{
				MurlJniBridge.KeyboardInputStr(mGlView.GetNativePlatform(), str);
			}
		}
		else
		{
			Log.d("Murl", "MurlGLView::MurlKeyInputConnection::setComposingText(): JNI bridge inactive");
		}
		// The new composing text is remembered even when nothing was sent, so the next edit counts
		// its characters.
		mComposingString = str;
		return super.setComposingText(text, newCursorPosition);
	}

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (text != null)
            Log.d("Murl", "MurlGLView::MurlKeyInputConnection::commitText(): " + text.toString() + " " + newCursorPosition);
        else
            Log.d("Murl", "MurlGLView::MurlKeyInputConnection::commitText(): " + newCursorPosition);

        if (mGlView.IsJniBridgeActive())
		{
			for (int i=0; i<mComposingString.length(); i++)
			{
				MurlJniBridge.KeyboardInputCode(mGlView.GetNativePlatform(), KeyEvent.KEYCODE_DEL);
			}
            // A null or empty commit only erases the composing text.
            if (text != null && text.length() > 0)
                MurlJniBridge.KeyboardInputStr(mGlView.GetNativePlatform(), text.toString());
		}
        else
            Log.d("Murl", "MurlGLView::MurlKeyInputConnection::commitText(): JNI bridge inactive");
        mComposingString = "";
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::deleteSurroundingText(): " + leftLength + " " + rightLength);
        if (mGlView.IsJniBridgeActive())
		{
            for (int i=0; i<leftLength; i++)
                MurlJniBridge.KeyboardInputCode(mGlView.GetNativePlatform(), KeyEvent.KEYCODE_DEL);
		}
        return super.deleteSurroundingText(leftLength, rightLength);
    }

    @Override
    public boolean endBatchEdit() {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::endBatchEdit()");
        return super.endBatchEdit();
    }

    @Override
    public boolean finishComposingText() {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::finishComposingText()");
        if (mGlView.IsJniBridgeActive())
        {
			for (int i=0; i<mComposingString.length(); i++)
			{
				MurlJniBridge.KeyboardInputCode(mGlView.GetNativePlatform(), KeyEvent.KEYCODE_DEL);
			}
			// The composing text is erased and sent again unchanged, so the native side ends with
			// the same characters.
			if (mComposingString.length() > 0)
            {
                MurlJniBridge.KeyboardInputStr(mGlView.GetNativePlatform(), mComposingString);
            }
        }
        // The composing text is finished, so the next composing erases none of it.
        mComposingString = "";
        synchronized (this)
        {
            mIsOpen = false;
        }
        return super.finishComposingText();
    }

    /**
     * Uses the same lock as IsOpen and finishComposingText, so the flag is seen consistently
     * across threads.
     */
    public void SetOpen(boolean isOpen)
    {
        synchronized (this)
        {
            mIsOpen = isOpen;
        }
    }

    public synchronized boolean IsOpen()
    {
        return mIsOpen;
    }

    /**
     * Queries from the input method are answered by the base class alone; nothing is asked of the
     * native side.
     */
    @Override
    public int getCursorCapsMode(int reqModes) {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::getCursorCapsMode(): " + reqModes);
        return super.getCursorCapsMode(reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request,
            int flags) {
        if (request != null)
            Log.d("Murl", "MurlGLView::MurlKeyInputConnection::getExtractedText(): " + request.toString() + " " + flags);
        else
            Log.d("Murl", "MurlGLView::MurlKeyInputConnection::getExtractedText(): " + flags);
        return super.getExtractedText(request, flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::getTextAfterCursor(): " + n + " " + flags);
        return super.getTextAfterCursor(n, flags);
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::getTextBeforeCursor(): " + n + " " + flags);
        return super.getTextBeforeCursor(n, flags);
    }

    @Override
    public boolean performContextMenuAction(int id) {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::performContextMenuAction(): " + id);
        return super.performContextMenuAction(id);
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::performEditorAction(): " + actionCode);
        return super.performEditorAction(actionCode);
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        if (data != null)
            Log.d("Murl", "MurlGLView::MurlKeyInputConnection::performPrivateCommand(): " + action + " " + data.toString());
        else
            Log.d("Murl", "MurlGLView::MurlKeyInputConnection::performPrivateCommand(): " + action);
        return super.performPrivateCommand(action, data);
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled) {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::reportFullscreenMode(): " + enabled);
        return super.reportFullscreenMode(enabled);
    }

    /**
     * Key events are not forwarded to the JNI bridge here; only the base class handles them.
     */
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (event != null)
            Log.d("Murl", "MurlGLView::MurlKeyInputConnection::sendKeyEvent(): " + event.toString());
        else
            Log.d("Murl", "MurlGLView::MurlKeyInputConnection::sendKeyEvent()");
        return super.sendKeyEvent(event);
    }

    @Override
    public boolean setSelection(int start, int end) {
        Log.d("Murl", "MurlGLView::MurlKeyInputConnection::setSelection(): " + start + " " + end);
        return super.setSelection(start, end);
    }
}
