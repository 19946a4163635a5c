package at.ixrelix.murl;

import android.os.SystemClock;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import java.util.HashMap;

/**========================================
 * MurlJniBridge:
 * ----------------------------------------
 * JNI bridge that keeps references to the java and native peers of a
 * Murl platform and declares the native interface of the engine.
 * ========================================*/
public class MurlJniBridge
{
	// keyboard configuration constants:
	public static final int KEYBOARD_TYPE_KEYBOARD_DEFAULT    = 0;
	/**
	 * SetKeyboardConfig compares parameterValue against these numbers when parameterId is 0.
	 * Callers from native code must pass the same values.
	 */
	public static final int KEYBOARD_TYPE_KEYBOARD_URL        = 1;
	public static final int KEYBOARD_TYPE_KEYBOARD_EMAIL      = 2;
	public static final int KEYBOARD_TYPE_KEYBOARD_NUMBERS    = 3;
	public static final int KEYBOARD_TYPE_KEYBOARD_PAD_NUMBERS= 4;
	public static final int KEYBOARD_TYPE_KEYBOARD_PAD_PHONE  = 5;

	/**
	 * SetKeyboardConfig compares parameterValue against these numbers when parameterId is 1.
	 * Callers from native code must pass the same values.
	 */
	public static final int KEYBOARD_RETURN_KEY_DEFAULT = 0;
	public static final int KEYBOARD_RETURN_KEY_GO      = 1;
	public static final int KEYBOARD_RETURN_KEY_JOIN    = 2;
	public static final int KEYBOARD_RETURN_KEY_NEXT    = 3;
	public static final int KEYBOARD_RETURN_KEY_ROUTE   = 4;
	public static final int KEYBOARD_RETURN_KEY_SEARCH  = 5;
	public static final int KEYBOARD_RETURN_KEY_SEND    = 6;
	public static final int KEYBOARD_RETURN_KEY_DONE    = 7;

	/**=================================================================================================
	 * static maps of the native and java references of all currently registered MurlPlatform instances
	 * =================================================================================================*/
	private static HashMap<Long, MurlPlatform> mPlatformsFromNative = new HashMap<>();
	/**
	 * Keyed by the platform object itself, mirroring mPlatformsFromNative. Touched only from the
	 * synchronized static methods above and below.
	 */
	private static HashMap<MurlPlatform , Long> mPlatformsFromJava = new HashMap<>();


	/**=================================================================================================
	 * registers a pair of native and java references to a MurlPlatform instance
	 * @param platform java platform reference
	 * @param nativePlatform native platform reference
	 *=================================================================================================*/
	synchronized private static void AddPlatform(MurlPlatform platform, long nativePlatform)
	{
		// Both maps must always hold the same pairs so the platform can be looked up in either
		// direction. This method and RemovePlatform are synchronized on the class, so a concurrent
		// lookup never sees one map updated without the other. Putting an existing key replaces
		// its old entry.
		mPlatformsFromNative.put(nativePlatform, platform);
		mPlatformsFromJava.put(platform, nativePlatform);
	}


	/**=================================================================================================
	 * unregisters a pair of native and java references to a MurlPlatform instance
	 * @param platform java platform reference
	 * @param nativePlatform native platform reference
	 *=================================================================================================*/
	synchronized private static void RemovePlatform(MurlPlatform platform, long nativePlatform)
	{
		// remove references:
		mPlatformsFromNative.remove(nativePlatform);
		// Both directions are removed in one synchronized call so the maps stay mirrored. Removing
		// a pair that is not present leaves the maps unchanged.
		mPlatformsFromJava.remove(platform);
	}


	/**=================================================================================================
	 * gets the java platform for a given native platform pointer
	 * @param nativePlatform native platform pointer
	 *=================================================================================================*/
	synchronized public static MurlPlatform GetJavaPlatform(long nativePlatform)
	{
		// Returns null for a pointer that was never registered or was already removed by DeInit,
		// including 0. The static forwarding methods below dereference the result without a check.
		return mPlatformsFromNative.get(nativePlatform);
	}


	/**=================================================================================================
	 * gets the native platform pointer for a given java platform
	 * @param platform java platform reference
	 *=================================================================================================*/
	synchronized public static long GetNativePlatform(MurlPlatform platform)
	{
		// The platform must be registered. For an unknown platform the map yields null, and
		// unboxing that into the long return type throws a NullPointerException rather than
		// returning 0.
		return mPlatformsFromJava.get(platform);
	}


	// paired java and native platform references:
	private MurlPlatform mJavaPlatform;
	/**
	 * 0 means no native peer. It holds this value before a successful Init and after DeInit.
	 */
	private long mNativePlatform;

	// class names for native JNI class reflection:
	private String[] mJniClassNames;


	/**=================================================================================================
	 * class constructor
	 * @note initializes all values with their respective NULL states
	 *=================================================================================================*/
	public MurlJniBridge()
	{
		// Same as no extra classes: the class list holds only the bridge class.
		this(null);
	}


	/**=================================================================================================
	 * class constructor with additional classes for native JNI class reflection
	 * @param jniClassNames a list of class names to include for native JNI class reflection
	 * @note initializes all values with their respective NULL states
	 *=================================================================================================*/
	public MurlJniBridge(String[] jniClassNames)
	{
		mJavaPlatform = null;
		mNativePlatform = 0;

		// set JNI class reflection list:
		if (jniClassNames == null)
		{
			// empty list, use only default includes:
			mJniClassNames = new String[1];
			// The bridge class is always the first entry, so native reflection can reach it even
			// when no extra classes are given. Names use the slash-separated JNI form.
			mJniClassNames[0] = "at/ixrelix/murl/MurlJniBridge";
		}
		else
		{
			// copy list:
			mJniClassNames = new String[jniClassNames.length+1];
			// An empty caller array yields the same one-entry list as null. Entries are copied as
			// they are, without removing duplicates or null elements.
			mJniClassNames[0] = "at/ixrelix/murl/MurlJniBridge";
			for (int i=0; i<jniClassNames.length; ++i)
			{
				// Caller entries are shifted up by one so that index 0 keeps the bridge class. For
				// example, two caller names give an array of length 3, with the bridge class at 0
				// and the caller names at 1 and 2.
				mJniClassNames[i+1] = jniClassNames[i];
			}
		}
	}


	/**==================================================================================================
	 * initializes both platform references and pairs them so we can access both from within one platform /
	 * bridge instance
	 * @param platform java platform reference to pair with
	 * @return false if the native platform could not be created
	 * ==================================================================================================*/
	public boolean Init(MurlPlatform platform)
	{
		// store Java platform instance:
		mJavaPlatform = platform;

		for (int i=0; i<mJniClassNames.length; ++i)
		{
			Log.d("Murl", "MurlJniBridge::Init(): Using class '" + mJniClassNames[i] + "'");
		}

		// create paired native platform instance:
		mNativePlatform = CreateNativePlatform(mJniClassNames);

		// On failure the Java platform stays in mJavaPlatform but nothing is registered, so no
		// static lookup can reach it.
		if (mNativePlatform == 0)
		{
			// return failure:
			return(false);
		}

		// add platform references:
		AddPlatform(mJavaPlatform, mNativePlatform);

		return(true);
	}


	/**==================================================================================================
	 * removes both platform references and destroys the native counterpart
	 * ==================================================================================================*/
	public boolean DeInit()
	{
		// remove platform references:
		RemovePlatform(mJavaPlatform, mNativePlatform);

		// destroy native platform:
		DestroyNativePlatform(mNativePlatform);
		// Clearing the fields afterwards makes GetNativePlatform() return 0 and GetJavaPlatform()
		// return null, the same state as after construction. A second DeInit therefore removes a 0
		// key and a null key and passes 0 to DestroyNativePlatform.
		mNativePlatform = 0;
		mJavaPlatform = null;

		// Always reports success; neither step returns a result here.
		return(true);
	}


	/**==================================================================================================
	 * gets the java platform reference instance
	 * @return the java platform instance
	 * ==================================================================================================*/
	public MurlPlatform GetJavaPlatform()
	{
		// Null before Init and after DeInit. After a failed Init it still returns the platform
		// passed to Init.
		return(mJavaPlatform);
	}


	/**==================================================================================================
	 * gets the native platform pointer
	 * @return the native platform pointer
	 * ==================================================================================================*/
	public long GetNativePlatform()
	{
		// 0 before Init, after a failed Init and after DeInit.
		return(mNativePlatform);
	}


	/**=================================================================================================
	 * gets the approximated device boot time in seconds, calculated as the difference between
	 * System.currentTimeMillis() and SystemClock.elapsedRealtime().
	 *=================================================================================================*/
	public static String GetBootTimeSeconds()
	{
		// get boot time in seconds:
		long bootTime = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000;
		// Wall-clock time minus time since boot, truncated to whole seconds by integer division.
		// For example, 5,000,000 ms minus 1,500,500 ms gives 3,499,500 ms, which becomes "3499".
		// The two clocks are read one after the other, and a changed wall clock shifts the result.
		return(Long.toString(bootTime));
	}


	/**==================================================================================================
	 * sets the navigation bar flags.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param flags the navigation bar flags to be set
	 * ==================================================================================================*/
	public static void SetNavigationBarFlags(long nativePlatformPtr, int flags)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// propagate configuration:
		platform.SetNavigationBarFlags(flags);
	}


	/**==================================================================================================
	 * retrieves a native file handle for a resource file with given file name
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param resourceFileName the resource name to retrieve the handle for
	 * ==================================================================================================*/
	public static long[] GetResourceFileHandle(long nativePlatformPtr, String resourceFileName)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// Every forwarding method below resolves the Java platform from the pointer it is given.
		// Native code may only call them with a pointer registered by Init and not yet removed by
		// DeInit, otherwise the lookup returns null and the call throws.
		return(platform.GetResourceFileHandle(resourceFileName));
	}


	/**=================================================================================================
	 * returns the base path of a category.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param categoryName the name of the category
	 *=================================================================================================*/
	public static String GetCategoryPath(long nativePlatformPtr, String categoryName)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.GetCategoryPath(categoryName));
	}


	/**==================================================================================================
	 * maps a file, read only.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param fileName the file to retrieve the data for
	 * @param categoryName the category the file belongs to
	 * ==================================================================================================*/
	public static byte[] MapFileOldVersion(long nativePlatformPtr, String fileName, String categoryName)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.MapFileOldVersion(fileName, categoryName));
	}


	/**=================================================================================================
	 * checks if a file exists.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param fileName the name of the file
	 *=================================================================================================*/
	public static int FileExists(long nativePlatformPtr, String fileName)
	{
		// no instance reference needed:
		return(MurlPlatform.FileExists(fileName));
	}


	/**=================================================================================================
	 * checks if a folder exists.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param folderName the path to the folder
	 *=================================================================================================*/
	public static int FolderExists(long nativePlatformPtr, String folderName)
	{
		// no instance reference needed:
		return(MurlPlatform.FolderExists(folderName));
	}


	/**=================================================================================================
	 * creates a new folder.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param folderName the path to the folder
	 *=================================================================================================*/
	public static int CreateFolder(long nativePlatformPtr, String folderName)
	{
		// no instance reference needed:
		return(MurlPlatform.CreateFolder(folderName));
	}


	/**=================================================================================================
	 * posts an asynchronous get url request
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param requestId the id of the request chain
	 * @param urlToRequest the url to retrieve the data for
	 * @param timeoutSeconds timeout in seconds after which the operation is considered to be failed.
	 *=================================================================================================*/
	public static void SendGetUrlRequest(long nativePlatformPtr, long requestId, String urlToRequest, float timeoutSeconds)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		platform.SendGetUrlRequest(requestId, urlToRequest, timeoutSeconds);
	}


	/**=================================================================================================
	 * posts an asynchronous post url request
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param requestId the id of the request chain
	 * @param urlToRequest the url to retrieve the data for
	 * @param messageBody the body of the post message
	 * @param contentType the format of the post messages body
	 * @param timeoutSeconds timeout in seconds after which the operation is considered to be failed.
	 *=================================================================================================*/
	public static void SendPostUrlRequest(long nativePlatformPtr, long requestId, String urlToRequest, byte[] messageBody, String contentType, float timeoutSeconds)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		platform.SendPostUrlRequest(requestId, urlToRequest, messageBody, contentType, timeoutSeconds);
	}


	/**=================================================================================================
	 * opens an url in the systems default browser
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param urlToOpen url to be opened
	 *=================================================================================================*/
	public static void OpenUrlInSystemBrowser(long nativePlatformPtr, String urlToOpen)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		platform.OpenUrlInSystemBrowser(urlToOpen);
	}


	/**=================================================================================================
	 * sends an email.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param subject a string containing the subject line.
	 * @param message a string containing the body of the message.
	 * @param to the recipients.
	 * @param cc the CC recipients.
	 * @param bcc the BCC recipients.
	 *=================================================================================================*/
	public static int SendEmail(long nativePlatformPtr, String subject, String message, String[] to, String[] cc, String[] bcc)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.SendEmail(subject, message, to, cc, bcc));
	}


	/**=================================================================================================
	 * shows or hides the keyboard.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param showKeyboard non zero to show the keyboard, zero to hide
	 *=================================================================================================*/
	public static void PostKeyboardRequest(long nativePlatformPtr, int showKeyboard)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// Any non-zero value shows the keyboard; only 0 hides it.
		if(showKeyboard != 0)
		{
			// request keyboard:
			platform.ShowKeyboard();
		}
		else
		{
			// release keyboard:
			platform.HideKeyboard();
		}
	}


	/**=================================================================================================
	 * configures the keyboard input view
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param parameterId id of the parameter to set (0: keyboard type, 1: return key type)
	 * @param parameterValue value of the parameter to set
	 *=================================================================================================*/
	public static void SetKeyboardConfig(long nativePlatformPtr, int parameterId, int parameterValue)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get activity:
		MurlActivity activity = platform.GetMurlActivity();

		// get keyboard view:
		MurlGLView view = (MurlGLView)activity.GetGLView();

		// Only parameter ids 0 (keyboard type) and 1 (return key type) are handled; any other id
		// changes nothing.
		if (parameterId == 0)
		{
			// configure keyboard type:
			int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			switch (parameterValue)
			{
			// Unknown values fall through to the default case and keep the initial input type.
			default:
			case KEYBOARD_TYPE_KEYBOARD_DEFAULT:
				break;

			case KEYBOARD_TYPE_KEYBOARD_URL:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
				break;

			case KEYBOARD_TYPE_KEYBOARD_EMAIL:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;

			// NUMBERS keeps the default input type; only PAD_NUMBERS and PAD_PHONE switch to other
			// types.
			case KEYBOARD_TYPE_KEYBOARD_NUMBERS:
				break;

			case KEYBOARD_TYPE_KEYBOARD_PAD_NUMBERS:
				inputType = InputType.TYPE_CLASS_NUMBER;
				break;

			case KEYBOARD_TYPE_KEYBOARD_PAD_PHONE:
				inputType = InputType.TYPE_CLASS_PHONE;
				break;
			}

			// set config:
			view.setKeyboardInputType(inputType);
		}
		else if (parameterId == 1)
		{
			// configure return key type:
			int returnKeyType = EditorInfo.IME_ACTION_UNSPECIFIED;
			// Unknown values fall through to the default case and keep IME_ACTION_UNSPECIFIED.
			switch (parameterValue)
			{
			default:
			case KEYBOARD_RETURN_KEY_DEFAULT:
				break;

			case KEYBOARD_RETURN_KEY_GO:
				returnKeyType = EditorInfo.IME_ACTION_GO;
				break;

			// JOIN has no matching IME action here and keeps IME_ACTION_UNSPECIFIED, like the default.
			case KEYBOARD_RETURN_KEY_JOIN:
				break;

			case KEYBOARD_RETURN_KEY_NEXT:
				returnKeyType = EditorInfo.IME_ACTION_NEXT;
				break;

			// ROUTE has no matching IME action here and keeps IME_ACTION_UNSPECIFIED, like the default.
			case KEYBOARD_RETURN_KEY_ROUTE:
				break;

			case KEYBOARD_RETURN_KEY_SEARCH:
				returnKeyType = EditorInfo.IME_ACTION_SEARCH;
				break;

			case KEYBOARD_RETURN_KEY_SEND:
				returnKeyType = EditorInfo.IME_ACTION_SEND;
				break;

			case KEYBOARD_RETURN_KEY_DONE:
				returnKeyType = EditorInfo.IME_ACTION_DONE;
				break;
			}

			// set config:
			view.setKeyboardImeAction(returnKeyType);
		}
	}


	/**=================================================================================================
	 * requests termination of the application
	 * @param nativePlatformPtr the reference to the native platform instance
	 *=================================================================================================*/
	public static void PostTerminateRequest(long nativePlatformPtr)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// terminate application:
		platform.Terminate();
	}


	/**=================================================================================================
	 * rumbles the device.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param timeMs the rumble duration
	 *=================================================================================================*/
	public static void Rumble(long nativePlatformPtr, long timeMs)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// rumble device:
		platform.Rumble(timeMs);
	}


	/**=================================================================================================
	 * creates a new system dialog.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param title dialog title
	 * @param message dialog message
	 * @return the handle to the new dialog instance.
	 *=================================================================================================*/
	public static int CreateSystemDialog(long nativePlatformPtr, String title, String message)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get dialog handler:
		MurlSystemDialogHandler dialogs = platform.GetSystemDialogHandler();
		// The returned handle is what the other dialog methods here take as dialogId.
		return(dialogs.CreateDialog(title, message));
	}


	/**=================================================================================================
	 * destroys a system dialog.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param dialogId the identifying handle of a specific system dialog.
	 *=================================================================================================*/
	public static void DestroySystemDialog(long nativePlatformPtr, int dialogId)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get dialog handler:
		MurlSystemDialogHandler dialogs = platform.GetSystemDialogHandler();
		dialogs.DestroyDialog(dialogId);
	}


	/**=================================================================================================
	 * adds a button to an existing system dialog.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param dialogId the identifying handle of a specific system dialog.
	 * @param buttonLabel label of the button
	 *=================================================================================================*/
	public static void AddSystemDialogButton(long nativePlatformPtr, int dialogId, String buttonLabel)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get dialog handler:
		MurlSystemDialogHandler dialogs = platform.GetSystemDialogHandler();
		dialogs.AddDialogButton(dialogId, buttonLabel);
	}


	/**=================================================================================================
	 * opens a system dialog.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param dialogId the identifying handle of a specific system dialog.
	 *=================================================================================================*/
	public static int OpenSystemDialog(long nativePlatformPtr, int dialogId)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get dialog handler:
		MurlSystemDialogHandler dialogs = platform.GetSystemDialogHandler();
		return(dialogs.OpenDialog(dialogId));
	}


	/**=================================================================================================
	 * closes a system dialog.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param dialogId the identifying handle of a specific system dialog.
	 *=================================================================================================*/
	public static int CloseSystemDialog(long nativePlatformPtr, int dialogId)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get dialog handler:
		MurlSystemDialogHandler dialogs = platform.GetSystemDialogHandler();
		return(dialogs.CloseDialog(dialogId));
	}


	/**=================================================================================================
	 * creates a new system font canvas.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param width width of the surface in pixels
	 * @param height height of the surface in pixels
	 * @return the handle to the canvas
	 *=================================================================================================*/
	public static int CreateSystemFontCanvas(long nativePlatformPtr, int width, int height)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get system canvases:
		MurlSystemFontHandler fonts = platform.GetSystemFontHandler();
		// The returned handle is what the other canvas methods here take as canvasId.
		return(fonts.CreateCanvas(width, height));
	}


	/**=================================================================================================
	 * destroys a system font canvas.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param canvasId the identifying handle of a specific system font canvas.
	 *=================================================================================================*/
	public static void DestroySystemFontCanvas(long nativePlatformPtr, int canvasId)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get system canvases:
		MurlSystemFontHandler fonts = platform.GetSystemFontHandler();
		fonts.DestroyCanvas(canvasId);
	}


	/**=================================================================================================
	 * gets the bitmap of the system font renderer.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @return the bitmap
	 *=================================================================================================*/
	public static Object GetSystemFontBitmap(long nativePlatformPtr)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get system canvases:
		MurlSystemFontHandler fonts = platform.GetSystemFontHandler();
		return(fonts.GetBitmap());
	}


	/**=================================================================================================
	 * sets the colors of a system font canvas.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param canvasId the identifying handle of a specific system font canvas.
	 * @param textColor color of the text to render
	 * @param backgroundColor background color of the canvas
	 *=================================================================================================*/
	public static void SetSystemFontCanvasColors(long nativePlatformPtr, int canvasId, int textColor, int backgroundColor)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get system canvases:
		MurlSystemFontHandler fonts = platform.GetSystemFontHandler();
		fonts.SetColors(canvasId, textColor, backgroundColor);
	}


	/**=================================================================================================
	 * sets the text alignment of a system font canvas.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param canvasId the identifying handle of a specific system font canvas.
	 * @param horizontalAlignment horizontal alignment
	 * @param verticalAlignment vertical alignment
	 *=================================================================================================*/
	public static void SetSystemFontCanvasAlignment(long nativePlatformPtr, int canvasId, int horizontalAlignment, int verticalAlignment)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get system canvases:
		MurlSystemFontHandler fonts = platform.GetSystemFontHandler();
		fonts.SetAlignment(canvasId, horizontalAlignment, verticalAlignment);
	}


	/**=================================================================================================
	 * sets the drawing style of a system font canvas.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param canvasId the identifying handle of a specific system font canvas.
	 * @param typeFace name of the font face to use
	 * @param fontWeight weight of the font
	 * @param fontSize size of the font
	 *=================================================================================================*/
	public static void SetSystemFontCanvasStyle(long nativePlatformPtr, int canvasId, String typeFace, float fontWeight, float fontSize)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get system canvases:
		MurlSystemFontHandler fonts = platform.GetSystemFontHandler();
		fonts.SetStyle(canvasId, typeFace, fontWeight, fontSize);
	}


	/**=================================================================================================
	 * sets the font metrics of a system font canvas.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param canvasId the identifying handle of a specific system font canvas.
	 * @param ascent font ascent
	 * @param descent font descent
	 * @param leading vertical text line spacing
	 *=================================================================================================*/
	public static void SetSystemFontCanvasMetrics(long nativePlatformPtr, int canvasId, float ascent, float descent, float leading)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get system canvases:
		MurlSystemFontHandler fonts = platform.GetSystemFontHandler();
		fonts.SetMetrics(canvasId, ascent, descent, leading);
	}


	/**=================================================================================================
	 * sets the position of the text canvas in the target surface.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param canvasId the identifying handle of a specific system font canvas.
	 * @param canvasPosX horizontal position
	 * @param canvasPosY vertical position
	 *=================================================================================================*/
	public static void SetSystemFontCanvasPosition(long nativePlatformPtr, int canvasId, float canvasPosX, float canvasPosY)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get system canvases:
		MurlSystemFontHandler fonts = platform.GetSystemFontHandler();
		fonts.SetPosition(canvasId, canvasPosX, canvasPosY);
	}


	/**=================================================================================================
	 * sets the size of the text canvas in the target surface.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param canvasId the identifying handle of a specific system font canvas.
	 * @param canvasSizeX width of the canvas
	 * @param canvasSizeY height of the canvas
	 *=================================================================================================*/
	public static void SetSystemFontCanvasSize(long nativePlatformPtr, int canvasId, float canvasSizeX, float canvasSizeY)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get system canvases:
		MurlSystemFontHandler fonts = platform.GetSystemFontHandler();
		fonts.SetSize(canvasId, canvasSizeX, canvasSizeY);
	}


	/**=================================================================================================
	 * renders a text string to the supplied system font canvas.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param canvasId the identifying handle of a specific system font canvas.
	 * @param textString text to render to canvas
	 * @param automaticWordWrap word wrapping mode {disabled/enabled}
	 * @param clearPreviousCanvas clear previously rendered text
	 *=================================================================================================*/
	public static void RenderSystemFontCanvasText(long nativePlatformPtr, int canvasId, String textString, int automaticWordWrap, int clearPreviousCanvas)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get system canvases:
		MurlSystemFontHandler fonts = platform.GetSystemFontHandler();
		fonts.RenderText(canvasId, textString, automaticWordWrap, clearPreviousCanvas);
	}


	/**=================================================================================================
	 * queries the texts canvas size.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param canvasId the identifying handle of a specific system font canvas.
	 * @param textString the text string to query the canvas size for
	 * @param automaticWordWrap flag telling the canvas to use automatic word wrapping
	 *=================================================================================================*/
	public static float[] QuerySystemFontCanvasTextSize(long nativePlatformPtr, int canvasId, String textString, int automaticWordWrap)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// get system canvases:
		MurlSystemFontHandler fonts = platform.GetSystemFontHandler();
		return(fonts.QueryTextSize(canvasId, textString, automaticWordWrap));
	}


	/**==================================================================================================
	 * checks whether the platform store is able to make purchases or not.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * ==================================================================================================*/
	public static int CanPurchaseAppStoreProducts(long nativePlatformPtr)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.CanPurchaseAppStoreProducts());
	}


	/**==================================================================================================
	 * registers an app store product.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param productId the id of the product to register
	 * ==================================================================================================*/
	public static void RegisterAppStoreProduct(long nativePlatformPtr, String productId)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// run registration process for the given product:
		platform.RegisterAppStoreProduct(productId);
	}


	/**==================================================================================================
	 * connects to the app store.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * ==================================================================================================*/
	public static int ConnectToAppStore(long nativePlatformPtr)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.ConnectToAppStore());
	}


	/**==================================================================================================
	 * releases a previously connected app store.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * ==================================================================================================*/
	public static int DisconnectFromAppStore(long nativePlatformPtr)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.DisconnectFromAppStore());
	}


	/**=================================================================================================
	 * tells the app store to purchase the given product.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param productId the id of the product to purchase
	 *=================================================================================================*/
	public static void PurchaseAppStoreProduct(long nativePlatformPtr, String productId)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		platform.PurchaseAppStoreProduct(productId);
	}


	/**==================================================================================================
	 * tells the app store to consume a specific product.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param productId the id of the product to consume
	 *=================================================================================================*/
	public static int ConsumeAppStoreProduct(long nativePlatformPtr, String productId)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// consume the purchased product:
		return(platform.ConsumeAppStoreProduct(productId));
	}


	/**=================================================================================================
	 * confirms a consumed app store product.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param productId identifier of the product that was consumed
	 *=================================================================================================*/
	public static int ConfirmConsumedAppStoreProduct(long nativePlatformPtr, String productId)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.ConfirmConsumedAppStoreProduct(productId));
	}


	/**==================================================================================================
	 * restores all previous product transactions from the app store of the current client.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @return always 1
	 * ==================================================================================================*/
	public static int RestoreAppStoreTransactions(long nativePlatformPtr)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		// restore previous purchases:
		platform.RestoreAppStoreTransactions();
		// Returns 1 whatever the restore call does, so callers learn nothing about its outcome
		// from this value.
		return(1);
	}


	/**==================================================================================================
	 * tests whether a specific preference (i.e. a key / value pair) exists.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param key the ID of the preference
	 * ==================================================================================================*/
	public static int PreferenceExists(long nativePlatformPtr, String key)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.PreferenceExists(key));
	}


	/**==================================================================================================
	 * gets the value of a specific preference by its key.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param key the ID of the preference
	 * ==================================================================================================*/
	public static String GetPreferenceValue(long nativePlatformPtr, String key)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.GetPreferenceValue(key));
	}


	/**==================================================================================================
	 * sets the value of a specific preference by its key.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param key the ID of the preference
	 * @param value the value to store
	 * ==================================================================================================*/
	public static int SetPreferenceValue(long nativePlatformPtr, String key, String value)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.SetPreferenceValue(key, value));
	}


	/**==================================================================================================
	 * removes a specific preference.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param key the preference to be removed
	 * ==================================================================================================*/
	public static int PreferenceRemove(long nativePlatformPtr, String key)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.PreferenceRemove(key));
	}


	/**=================================================================================================
	 * returns the telephony carrier name.
	 * @param nativePlatformPtr the reference to the native platform instance
	 *=================================================================================================*/
	public static String GetTelephonyCarrierName(long nativePlatformPtr)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.GetTelephonyCarrierName());
	}


	/**=================================================================================================
	 * returns the telephony country code.
	 * @param nativePlatformPtr the reference to the native platform instance
	 *=================================================================================================*/
	public static String GetTelephonyCountryCode(long nativePlatformPtr)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.GetTelephonyCountryCode());
	}


	/**=================================================================================================
	 * returns the telephony network code.
	 * @param nativePlatformPtr the reference to the native platform instance
	 *=================================================================================================*/
	public static String GetTelephonyNetworkCode(long nativePlatformPtr)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		return(platform.GetTelephonyNetworkCode());
	}


	/**=================================================================================================
	 * activates and deactivates the orientation service.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param shouldActivate Switch stating whether to activate the listener (true) or not (false).
	 *=================================================================================================*/
	public static void SetOrientationActive(long nativePlatformPtr, boolean shouldActivate)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		platform.SetOrientationActive(shouldActivate);
	}


	/**=================================================================================================
	 * sets the orientation of the display surface.
	 * @param nativePlatformPtr the reference to the native platform instance
	 * @param orientation the orientation to be applied to the display surface.
	 *=================================================================================================*/
	public static void SetDisplaySurfaceOrientation(long nativePlatformPtr, int orientation)
	{
		// get platform instance:
		MurlPlatform platform = GetJavaPlatform(nativePlatformPtr);

		platform.SetDisplaySurfaceOrientation(orientation);
	}


	/***************************************************************************************************
	 **                                                                                                 *
	 **                                      interface methods                                          *
	 **                                                                                                 *
	 ***************************************************************************************************/

	/**=================================================================================================
	 * creates the native platform instance.
	 * @param jniClassList a list of class names to include for JNI class reflection
	 * @return the native platform reference, 0 on failure
	 *=================================================================================================*/
	public static native long CreateNativePlatform(String[] jniClassList);


	/**=================================================================================================
	 * destroys the native platform instance.
	 * @param nativePlatformPtr the native instance reference to drop
	 *=================================================================================================*/
	public static native void DestroyNativePlatform(long nativePlatformPtr);


	/**=================================================================================================
	 * creates the engine.
	 * @param nativePlatformPtr the native instance reference
	 * @param flags the flags describing the engine configuration required for creation
	 *=================================================================================================*/
	public static native int CreateEngine(long nativePlatformPtr, int flags);


	/**=================================================================================================
	 * initializes the engine.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int InitEngine(long nativePlatformPtr);


	/**=================================================================================================
	 * deinitializes the engine.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int DeInitEngine(long nativePlatformPtr);


	/**=================================================================================================
	 * starts the engine.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int StartEngine(long nativePlatformPtr);


	/**=================================================================================================
	 * continues the engine.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int ContinueEngine(long nativePlatformPtr);


	/**=================================================================================================
	 * pauses the engine.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int PauseEngine(long nativePlatformPtr);


	/**=================================================================================================
	 * resumes the engine.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int ResumeEngine(long nativePlatformPtr);


	/**=================================================================================================
	 * suspends the engine.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int SuspendEngine(long nativePlatformPtr);


	/**=================================================================================================
	 * stops the engine.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int StopEngine(long nativePlatformPtr);


	/**=================================================================================================
	 * destroys the engine.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int DestroyEngine(long nativePlatformPtr);


	/**=================================================================================================
	 * deinitializes the native platform.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int DeInitNativePlatform(long nativePlatformPtr);


	/**=================================================================================================
	 * initializes the native platform with the given config object.
	 * @param nativePlatformPtr the native instance reference
	 * @param nativeConfig the configuration to use
	 *=================================================================================================*/
	public static native int InitNativePlatform(long nativePlatformPtr, MurlConfiguration nativeConfig);


	/**=================================================================================================
	 * sets the native platform config.
	 * @param nativePlatformPtr the native instance reference to set the config on 
	 * @param nativeConfig the config state to set the native platform to
	 *=================================================================================================*/
	public static native int SetNativePlatformConfig(long nativePlatformPtr, MurlConfiguration nativeConfig);


	/**=================================================================================================
	 * retrieves the native platform config.
	 * @param nativePlatformPtr the native instance reference to get the config from 
	 * @param nativeConfig the resulting config state
	 *=================================================================================================*/
	public static native int GetNativePlatformConfig(long nativePlatformPtr, MurlConfiguration nativeConfig);


	/**=================================================================================================
	 * sets the native back buffer configuration.
	 * @param nativePlatformPtr the native instance reference to set the config on 
	 * @param nativeBackBuffer the back buffer configuration
	 *=================================================================================================*/
	public static native int SetNativeBackBufferConfig(long nativePlatformPtr, MurlConfiguration nativeBackBuffer);


	/**=================================================================================================
	 * begins a frame.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int BeginFrame(long nativePlatformPtr);


	/**=================================================================================================
	 * ends a frame.
	 * @param nativePlatformPtr the native instance reference
	 *=================================================================================================*/
	public static native int EndFrame(long nativePlatformPtr);


	/**=================================================================================================
	 * sets the memory warning state of the native platform.
	 *=================================================================================================*/
	public static native void SetMemoryWarning(long nativePlatformPtr, boolean showsMemoryWarning);


	/**=================================================================================================
	 * gets the number of antialias samples.
	 *=================================================================================================*/
	public static native int GetNumberOfAntialiasSamples(long nativePlatformPtr);


	/**=================================================================================================
	 * gets the GLES version.
	 *=================================================================================================*/
	public static native int GetGlEsVersion(long nativePlatformPtr);


	/**=================================================================================================
	 * returns the engine surface's width in pixels.
	 *=================================================================================================*/
	public static native int GetDisplaySurfaceWidth(long nativePlatformPtr);


	/**=================================================================================================
	 * returns the engine surface's height in pixels.
	 *=================================================================================================*/
	public static native int GetDisplaySurfaceHeight(long nativePlatformPtr);


	/**=================================================================================================
	 * updates the surface dimensions when a resize happens.
	 *=================================================================================================*/
	public static native int Resize(long nativePlatformPtr, int newWidth, int newHeight);


	/**=================================================================================================
	 * raw button down event.
	 *=================================================================================================*/
	public static native void RawButtonDown(long nativePlatformPtr, int id);


	/**=================================================================================================
	 * raw button up event.
	 *=================================================================================================*/
	public static native void RawButtonUp(long nativePlatformPtr, int id);


	/**=================================================================================================
	 * touch down event.
	 *=================================================================================================*/
	public static native void TouchDown(long nativePlatformPtr, int touchId, float mx, float my);


	/**=================================================================================================
	 * touch move event.
	 *=================================================================================================*/
	public static native void TouchMove(long nativePlatformPtr, int touchId, float mx, float my);


	/**=================================================================================================
	 * touch up event.
	 *=================================================================================================*/
	public static native void TouchUp(long nativePlatformPtr, int touchId, float mx, float my);


	/**=================================================================================================
	 * touch cancel event.
	 *=================================================================================================*/
	public static native void TouchCancel(long nativePlatformPtr, int touchId);


	/**=================================================================================================
	 * accelerometer event
	 *=================================================================================================*/
	public static native void AccelerometerChanged(long nativePlatformPtr, float vx, float vy, float vz);


	/**=================================================================================================
	 * device orientation event
	 *=================================================================================================*/
	public static native void OrientationChanged(long nativePlatformPtr, int x, int y);


	/**=================================================================================================
	 * start of shaking motion event
	 *=================================================================================================*/
	public static native void StartedShaking(long nativePlatformPtr);


	/**=================================================================================================
	 * end of shaking motion event
	 *=================================================================================================*/
	public static native void StoppedShaking(long nativePlatformPtr);


	/**=================================================================================================
	 * returns request state of the accelerometer service.
	 *=================================================================================================*/
	public static native boolean IsAccelerometerRequested(long nativePlatformPtr);


	/**=================================================================================================
	 * returns request state of the gyroscope service.
	 *=================================================================================================*/
	public static native boolean IsGyroscopeRequested(long nativePlatformPtr);


	/**=================================================================================================
	 * returns request state of the heading service.
	 *=================================================================================================*/
	public static native boolean IsHeadingRequested(long nativePlatformPtr);


	/**=================================================================================================
	 * returns request state of the location service.
	 *=================================================================================================*/
	public static native boolean IsLocationRequested(long nativePlatformPtr);


	/**=================================================================================================
	 * get the requested accuracy of the location service.
	 *=================================================================================================*/
	public static native float GetRequestedLocationAccuracy(long nativePlatformPtr);


	/**=================================================================================================
	 * get the requested distance filter of the location service.
	 *=================================================================================================*/
	public static native float GetRequestedLocationDistanceFilter(long nativePlatformPtr);


	/**=================================================================================================
	 * passes received response data of a url request.
	 *=================================================================================================*/
	public static native void UrlRequestNotifyResponseData(long nativePlatformPtr, long requestId, byte[] data, long requestResponse);


	/**=================================================================================================
	 * marks the finish of a url request.
	 *=================================================================================================*/
	public static native void UrlRequestFinished(long nativePlatformPtr, long requestId);


	/**=================================================================================================
	 * marks a url request as rejected.
	 *=================================================================================================*/
	public static native void UrlRequestRejected(long nativePlatformPtr, long requestId);


	/**=================================================================================================
	 * pass user input to the native platform.
	 *=================================================================================================*/
	public static native void KeyboardInputStr(long nativePlatformPtr, String userInput);


	/**=================================================================================================
	 * pass virtual input to the native platform.
	 *=================================================================================================*/
	public static native void KeyboardInputCode(long nativePlatformPtr, int virtualKeyCode);


	// device monitoring discovery methods:
	public static native void SetAccelerometerAvailable(long nativePlatformPtr, boolean accelerometerIsAvailable);
	public static native void SetGyroscopeAvailable(long nativePlatformPtr, boolean gyroscopeIsAvailable);
	public static native void SetLocationAvailable(long nativePlatformPtr, boolean locationIsAvailable);
	public static native void SetHeadingAvailable(long nativePlatformPtr, boolean headingIsAvailable);

	// device monitoring callbacks:
	public static native void HeadingChanged(long nativePlatformPtr, float xVector, float yVector, float zVector, float direction, float range);
	public static native void GyroscopeChanged(long nativePlatformPtr, float rotationAxisX, float rotationAxisY, float rotationAxisZ);
	public static native void LocationStatusChanged(long nativePlatformPtr, int locationStatus);
	public static native void LocationChanged(long nativePlatformPtr, double longitude, double latitude, double altitude, float horizontalAccuracy, float verticalAccuracy, float speed);

	// store callbacks:
	public static native void AppStoreConnected(long nativePlatformPtr);
	public static native void AppStoreError(long nativePlatformPtr, String errorString);
	public static native void AppStoreProductUpdate(long nativePlatformPtr, String sku, String headline, String description, String priceString, String localCurrency, String localPriceString,int isConsumeable, byte[] nativeSKUDetailsPtr, byte[] nativePendingPurchasePtr);
	public static native void AppStoreProductUpdateStatus(long nativePlatformPtr, String sku, int statusCode);
	public static native void AppStoreProductUpdateStatusReceipt(long nativePlatformPtr, String productID, int statusCode, byte[] nativeStatusReceiptPtr, byte[] nativeTransactionReceiptPtr);
	public static native void AppStoreProductInvalid(long nativePlatformPtr, String sku);
	public static native void AppStoreProductPurchaseError(long nativePlatformPtr, String sku, String errorString);

	// system dialog callback:
	public static native void SystemDialogClosed(long nativePlatformPtr, int dialogId, int returnValue);
}
