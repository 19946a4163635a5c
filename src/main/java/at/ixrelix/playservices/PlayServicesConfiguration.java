/*
 * Holds compile-time constants for the Play services addon: a log tag, connection popup switches,
 * saved-games conflict policy and list limit, and error string resource IDs taken from the app's R
 * class.
 */
package at.ixrelix.playservices;

import android.view.Gravity;

import com.garrolor.olympic_diving.R;
import com.google.android.gms.games.snapshot.Snapshots;

	/**
	 * The configuration details for play services integration
	 * 
	 */
	public class PlayServicesConfiguration {
		// log settings
		static public final String TAG = "[PLAY] Murl";
		
		// Play service settings
		static public final boolean USE_IMMEDIATE_API = true;
		static public final boolean SHOW_CONNECTION_POPUP = false;
		static public final int CONNECTION_POPUP_LOCATION = Gravity.CENTER;
		/**
		 * PlayServicesJniBridge returns this for the player id, display name and title whenever
		 * the addon can't be resolved or reports null.
		 */
		static public final String PLAYER_NAME_UNKNOWN = "???";	
		
		// Saved games settings
		static public final boolean ENABLE_SAVED_GAMES = true;
		static public final int SAVED_GAMES_CONFLICT_POLICY = Snapshots.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED;
		static public final int SAVED_GAMES_MAX_NUMBER_OF_GAMES_TO_SHOW = 5;
		
		// String IDs from R
		static public final int error_game_not_configured = R.string.error_game_not_configured;
		static public final int error_no_license = R.string.error_no_license;
		static public final int error_sign_in_failed = R.string.error_sign_in_failed;
		static public final int error_issue_with_sign_in = R.string.error_issue_with_sign_in;
	}
