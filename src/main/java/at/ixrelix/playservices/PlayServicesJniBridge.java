/*
 * Gives native code static entry points that take a platform handle and forward each request to
 * that platform's PlayServicesControl addon. Every forwarding method first calls init, which
 * resolves the platform and addon and caches both in static fields shared by all calls. When init
 * returns -1 the request is dropped, and getters return a default instead. The native declarations
 * carry data the other way, letting Java hand player settings, saved-game and achievement results
 * to native code. Logging uses the shared TAG from PlayServicesConfiguration, except init's
 * failure messages, which use their own tag.
 */
package at.ixrelix.playservices;

import at.ixrelix.murl.Log;
import at.ixrelix.murl.MurlJniBridge;
import at.ixrelix.murl.MurlPlatform;

	public class PlayServicesJniBridge {	
		// log settings
		private static final String TAG = PlayServicesConfiguration.TAG;
		
		// Platform and addon references
		private static MurlPlatform mPlatform = null;
		/**
		 * Both references are cached in statics while the handle resolves to the same platform; a
		 * new platform, such as that of a recreated activity, is looked up again.
		 */
		private static PlayServicesControl mPlayServicesControl = null;
			
		// Common Play service functions
		public static void Connect(long handle) {
			Log.d(TAG, "PlayServicesJniBridge::Connect");
			// The addon is dereferenced only after init returns 0. The same check guards every
			// forwarding method below, so a failed lookup turns the request into a no-op.
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.connect();
			}
		}
		
		public static void SignOut(long handle) {
			Log.d(TAG, "PlayServicesJniBridge::SignOut");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.signout();
			}
		}
		
		public static void Disconnect(long handle) {
			Log.d(TAG, "PlayServicesJniBridge::Disconnect");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.disconnect();
			}
		} 
		
		public static int GetAuthenticationStatus(long handle) {
			// Stays 0 when init fails, so an unresolved addon reads as status 0.
			int result = 0;
			int res = init(handle);
			if( res == 0 ) {
				result = mPlayServicesControl.getAuthenticationStatus();
			}
			return result;
		}
		
		/**
		 * Implemented in native code; declared here so Java can pass merged player settings to the
		 * native side as a JSON string.
		 */
		public static native void SetMergedPlayerSettings( String jsonstring );
		
		public static String GetPlayerId(long handle) {
			// Starts from PLAYER_NAME_UNKNOWN, so the caller gets that placeholder both when init
			// fails and when the addon reports null. The display name and title getters below
			// follow the same pattern.
			String result = PlayServicesConfiguration.PLAYER_NAME_UNKNOWN;
			int res = init(handle);
			if( res == 0 ) {
				String tmp = mPlayServicesControl.getPlayerId();
				if( tmp != null ) {
					result = tmp;
				}
			}
			return result;
		}
		
		public static String GetPlayerDisplayName(long handle) {
			String result = PlayServicesConfiguration.PLAYER_NAME_UNKNOWN;
			int res = init(handle);
			if( res == 0 ) {
				String tmp = mPlayServicesControl.getPlayerDisplayName();
				if( tmp != null ) {
					result = tmp;
				}
			}
			return result;
		}
		
		public static String GetPlayerTitle(long handle) {
			String result = PlayServicesConfiguration.PLAYER_NAME_UNKNOWN;
			int res = init(handle);
			if( res == 0 ) {
				String tmp = mPlayServicesControl.getPlayerTitle();
				if( tmp != null ) {
					result = tmp;
				}
			}
			return result;
		}
		
		/**
		 * Native receivers for saved-games results: an overall status code, one entry per game
		 * with name, description and timestamp, and a game's stored value keyed by id.
		 */
		public static native void SetSavedGamesStatus( int status );
		public static native void SetSavedGamesEntry( String id, String name, String description, long timestamp );
		public static native void SetSavedGamesValue( String id, String value );
		
		/**
		 * Native receivers for achievement results: an overall status, then one entry per
		 * achievement with its type, status, step progress and timestamp.
		 */
		public static native void SetAchievementStatus( int status );
		public static native void SetAchievementEntry( String id, String name, String description, int type, int status, int currentSteps, int totalSteps, long timestamp );
		
		public static void RequestPlayerSettingsV13(long handle) {
			Log.d(TAG, "PlayServicesJniBridge::RequestPlayerSettingsV13");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.requestPlayerSettingsV13();
			}
		}
		
		// Achievement functions
		public static void ShowAchievements(long handle) {
			Log.d(TAG, "PlayServicesJniBridge::ShowAchievements");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.achievementsDisplay();
			}
		}
		
		public static void AchievementsUnlock(long handle, String name) {
			Log.d(TAG, "PlayServicesJniBridge::AchievementsUnlock");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.achievementsUnlock(name);
			}
		}
		
		public static void AchievementsReveal(long handle, String name) {
			Log.d(TAG, "PlayServicesJniBridge::AchievementsReveal");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.achievementsReveal(name);
			}
		}
		
		/**
		 * Neither this nor AchievementsSetSteps checks name or steps on the Java side; both values
		 * pass straight to the addon.
		 */
		public static void AchievementsIncrement(long handle, String name, int steps) {
			Log.d(TAG, "PlayServicesJniBridge::AchievementsIncrement");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.achievementsIncrement(name, steps);
			}
		}
		
		public static void AchievementsSetSteps(long handle, String name, int steps) {
			Log.d(TAG, "PlayServicesJniBridge::AchievementsSetSteps");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.achievementsSetSteps(name, steps);
			}
		}
		
		public static void AchievementsLoad(long handle, boolean forceReload) {
			Log.d(TAG, "PlayServicesJniBridge::AchievementsLoad");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.achievementsLoad(forceReload);
			}
		}

		// Saved games functions
		public static void SavedGamesRead(long handle, String gameid) {
			Log.d(TAG, "PlayServicesJniBridge::SavedGamesRead");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.savedGamesRead( gameid );
			}
		}
		public static void SavedGamesWrite(long handle, String id, String value)
		{
			Log.d(TAG, "PlayServicesJniBridge::SavedGamesWrite");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.savedGamesWrite( id, value );
			}
		}
		public static void SavedGamesDelete(long handle, String gameid) {
			Log.d(TAG, "PlayServicesJniBridge::SavedGamesDelete");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.savedGamesDelete( gameid );
			}
		}
		public static void SavedGamesShowUI(long handle, String title, boolean allowAddButton, boolean allowDeleteButton) {
			Log.d(TAG, "PlayServicesJniBridge::SavedGamesWrite");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.savedGamesShowUI( title, allowAddButton, allowDeleteButton );
			}
		}
      	
		public static void SavedGamesLoad(long handle, boolean forceSync) {
			Log.d(TAG, "PlayServicesJniBridge::SavedGamesLoad");
			int res = init(handle);
			if( res == 0 ) {
				mPlayServicesControl.savedGamesLoad( forceSync );
			}
		}

		// Play Services error query functions
		public static int GetLastErrorCode(long handle) {
			Log.d(TAG, "PlayServicesJniBridge::GetLastErrorCode");
			// Defaults to 0 when init fails.
			int result = 0;
			int res = init(handle);
			if( res == 0 ) {
				result = mPlayServicesControl.getLastErrorCode();
			}
			return result;
		}
		
		public static String GetLastErrorMsg(long handle) {
			Log.d(TAG, "PlayServicesJniBridge::GetLastErrorMsg");
			// Falls back to an empty string only when init fails. Otherwise the addon's value,
			// null included, reaches the caller unchanged.
			String result = "";
			int res = init(handle);
			if( res == 0 ) {
				result = mPlayServicesControl.getLastErrorMsg();
			}
			return result;
		}

		// internal initialization function; return 0 if successful, -1 otherwise
		private static int init(long handle) {
			int result = 0;		
			// Resolution is retried while the addon is null or the handle names another platform.
			if( mPlatform != MurlJniBridge.GetJavaPlatform( handle ) || mPlayServicesControl == null ) {
				mPlatform = MurlJniBridge.GetJavaPlatform( handle );
				if( mPlatform == null ) {
					Log.d("Murl", "PlayServicesJniBridge::init(): failed to get Java platform.");
					result = -1;
				}
				else {
					// The addon is fetched by its fully qualified class name and cast; an object
					// of another type registered under that name would throw ClassCastException
					// here.
					mPlayServicesControl = (PlayServicesControl) mPlatform.GetAddon("at.ixrelix.playservices.PlayServicesControl");
					if( mPlayServicesControl == null ) {
						Log.d("Murl", "PlayServicesJniBridge::init(): failed to get at.ixrelix.playservices.PlayServicesControl.");
						result = -1;
					}
				}
			}
			// Example: the first Connect(h) finds mPlayServicesControl null, looks up both
			// references and returns 0. A second call with h compares equal and returns 0 without
			// any lookup, while a handle for another platform repeats the lookup.
			return result;
		}
	}
