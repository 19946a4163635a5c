/*
 * Connects the host activity to the Play Games and Drive app-folder APIs through one
 * GoogleApiClient and forwards achievement and saved-game results to PlayServicesJniBridge. The
 * host calls the lifecycle methods: onCreate builds the client and restores two flags, onStart
 * reconnects when mAutoSignIn is set, onStop disconnects, and onSaveInstanceState stores the flags
 * again. Request methods first check isSignedIn, then start an asynchronous call whose
 * ResultCallback pushes entries and a final IDLE or FAILED status to the bridge. Activity-based
 * screens report back through onActivityResult, which routes on the RC_ request codes.
 * getAuthenticationStatus works out the sign-in state from the client together with
 * mResolvingError and mConnectionFailed. A separate path merges a player settings string returned
 * by an activity with a stored preference value.
 */
package at.ixrelix.playservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import at.ixrelix.murl.Log;
import at.ixrelix.murl.MurlActivityBase;
import at.ixrelix.murl.MurlCustomControl;

import com.garrolor.olympic_diving.R;
import com.garrolor.olympic_diving.olympic_diving;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The class is its own connection listener, so the client built in onCreate reports to
 * onConnected, onConnectionSuspended and onConnectionFailed on this instance.
 */
public class PlayServicesControl implements MurlCustomControl,
		GoogleApiClient.ConnectionCallbacks,
			    GoogleApiClient.OnConnectionFailedListener 

{
	/**
	 * Request codes handed to startActivityForResult, startResolutionForResult and getErrorDialog;
	 * onActivityResult switches on them to route each returned result to its handler.
	 */
	private static final int RC_RESOLVE_ERROR = 9180;     
	private static final int RC_DISPLAY_ACHIEVEMENTS = 9181;  
	private static final int RC_DISPLAY_SAVEDGAMES = 9182;  
	private static final int RC_REQUEST_SETTINGS_REQUEST_CODE = 9183;

	/**
	 * Codes stored in mLastErrorCode for failures that carry no Games status code; the same field
	 * also receives library status codes and resolve result codes.
	 */
	public static final int ERROR_START_ACTIVITY_EXCEPTION = 0x80000001;
	public static final int ERROR_WRITE_SNAPSHOT_EXCEPTION = 0x80000002;
	public static final int ERROR_READ_SNAPSHOT_EXCEPTION = 0x80000003;
	public static final int ERROR_NULL_RESULT = 0x80000000;
	
    /**
     * Bundle keys used by onSaveInstanceState and onCreate, so an open resolution and the auto
     * sign-in choice survive re-creation of the activity.
     */
    private static final String STATE_AUTO_SIGN_IN = "PlayServicesControl::mAutoSignIn";
    private static final String STATE_RESOLVING_ERROR = "PlayServicesControl::mResolvingError";
	
	
    private final MurlActivityBase mActivity;
	
	/**
	 * Most recent error text and code, written by reportError, setErrorCode and the message
	 * helpers. Nothing clears them, so they still describe the last failure after later successes.
	 */
	private String mLastErrorMsg = "";
	private int    mLastErrorCode = 0;
	
	private GoogleApiClient  mGoogleApiClient;
    /**
     * Set on every successful connection and cleared by signout and by a sign-out inside the
     * achievements screen; onStart connects only while it is true.
     */
    private boolean mAutoSignIn = false;
    /**
     * Makes getAuthenticationStatus report FAILED once the client is neither connected nor
     * connecting; connect and onConnected clear it.
     */
    private boolean mConnectionFailed= false;
    /**
     * True while a resolution activity is open. It stops onConnectionFailed from starting a second
     * one and makes the status read as AUTHENTICATING.
     */
    private boolean mResolvingError = false;

    /**
     * Values returned by getAuthenticationStatus; all five can be produced by the code below.
     */
    public static final int STATUS_AUTHENTICATION_IDLE = 0;		
    public static final int STATUS_AUTHENTICATING = 1;		
    public static final int STATUS_AUTHENTICATED = 2;		
    public static final int STATUS_AUTHENTICATION_FAILED = 3;	
    public static final int STATUS_AUTHENTICATION_IMPOSSIBLE = 4;	
    
    /**
     * Values for PlayServicesJniBridge.SetAchievementStatus; this class only ever sends IDLE and
     * FAILED.
     */
    public static final int STATUS_ACHIEVEMENT_IDLE = 0;	
    public static final int STATUS_ACHIEVEMENT_SHOWING = 1;		
    public static final int STATUS_ACHIEVEMENT_REPORTING = 2;		
    public static final int STATUS_ACHIEVEMENT_RESETTING = 3;		
    public static final int STATUS_ACHIEVEMENT_LOADING = 4;		
    public static final int STATUS_ACHIEVEMENT_FAILED = 5;		
    
    /**
     * Values for PlayServicesJniBridge.SetSavedGamesStatus; this class only ever sends IDLE and
     * FAILED.
     */
    public static final int STATUS_SAVEDGAMES_IDLE 	= 0;	
    public static final int STATUS_SAVEDGAMES_SHOWING	= 1;		
    public static final int STATUS_SAVEDGAMES_READING	= 2;		
    public static final int STATUS_SAVEDGAMES_WRITING	= 3;		
    public static final int STATUS_SAVEDGAMES_LOADING	= 4;		
    public static final int STATUS_SAVEDGAMES_DELETING	= 5;		
    public static final int STATUS_SAVEDGAMES_FAILED	= 6;		
    
	private static final String TAG = "[PLAY] Murl";

	
	/**
	 * The cast requires the activity to be a MurlActivityBase. The API client is built later, in
	 * onCreate.
	 */
	public PlayServicesControl(Activity activity) 
	{
		mActivity = (MurlActivityBase) activity;

	}

	public void onCreate(Bundle savedInstanceState) 
	{
		Log.d(TAG, "PlayServicesControl::onCreate()");
		
        // The bundle is null on a fresh start. In that case both flags keep their false defaults,
        // so the first connection must come from an explicit connect call.
        if (savedInstanceState != null) {
            mResolvingError = savedInstanceState.getBoolean(STATE_RESOLVING_ERROR,false);
            mAutoSignIn = savedInstanceState.getBoolean(STATE_AUTO_SIGN_IN,false);
        }

        //
        //  Create Google API Client and register to all Api/Scopes
        //  
		Games.GamesOptions gso = Games.GamesOptions.builder()
										.setShowConnectingPopup(false, Gravity.CENTER)
									   .build();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity);
        builder.addConnectionCallbacks(this)
        	   .addOnConnectionFailedListener(this);
        
        // The Games API and the Drive app-folder scope are registered on the same client, and
        // every achievement and snapshot call below goes through it.
        builder.addApi(Games.API, gso).addScope(Games.SCOPE_GAMES);
        builder.addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER);
        
        mGoogleApiClient = builder.build();
    }

	public void onStart() 
	{
		Log.d(TAG, "PlayServicesControl::onStart(): connecting " + mAutoSignIn);
		// Reconnects only after an earlier connection succeeded and the user has not signed out
		// since.
		if ( mAutoSignIn ) {
	        connect();
		}
	}

	public void onStop() 
	{
		Log.d(TAG, "PlayServicesControl::onStop(): disconnecting");
        // Only disconnects. mAutoSignIn keeps its value, so the next onStart reconnects.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
	}

	public void onDestroy() 
	{
	}

	public void onRestart() 
	{
	}

	public void onResume() 
	{		
	}
	
	public void onPause() 
	{
	}
	public void onSaveInstanceState(Bundle outState) 
	{
		Log.d(TAG, "PlayServicesControl::onSaveInstanceState()");
		outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
        outState.putBoolean(STATE_AUTO_SIGN_IN, mAutoSignIn);
    }

	@Override
	public void onConnected(Bundle bundle) 
	{
		Log.d(TAG, "PlayServicesControl::onConnected()");
		
		// Recording success here makes later onStart calls reconnect by themselves, and clearing
		// mConnectionFailed lets the status leave FAILED.
		mAutoSignIn = true;
        mConnectionFailed = false;

	}

	@Override
	public void onConnectionSuspended(int i) 
	{
		String reason = "UNKNOWN";
		// The two known cause codes are turned into names for the log only; any other value is
		// logged as UNKNOWN.
		switch (i) {
		case 1:
			reason = "CAUSE_SERVICE_DISCONNECTED";
			break;
		case 2:
			reason = "CAUSE_NETWORK_LOST";
			break;
		}
		Log.d(TAG, "PlayServicesControl::onConnectionSuspended()Reason " + reason );
		
		// Reconnects at once. connect does nothing if the client is already connecting or
		// connected.
		connect();
	}

	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) 
	{
		Log.d(TAG, "PlayServicesControl::onConnectionFailed()");
		
		// While a resolution activity is already open, or when there is no result to inspect, the
		// failure is only flagged. Starting another resolution here would stack a second activity
		// on the first.
		if (mResolvingError || connectionResult == null) 
		{
            mConnectionFailed = true;
            return;
        }
		boolean hasResolution = connectionResult.hasResolution();
		int errorCode = connectionResult.getErrorCode();
		
		Log.d(TAG, "PlayServicesControl::onConnectionFailed() HasResolution=" 
												+ hasResolution + " ErrorCode=" + errorCode);

		// A resolvable failure opens the library's resolution activity, and its outcome returns
		// under RC_RESOLVE_ERROR. If the intent cannot be sent, the flag is reset and the client
		// retries straight away.
		if (hasResolution) 
		{
		   try {
		        mResolvingError = true;
			    connectionResult.startResolutionForResult(mActivity, RC_RESOLVE_ERROR);
		    } catch (IntentSender.SendIntentException e) {
		        // There was an error with the resolution intent. Try again.
		        mResolvingError = false;
		        mGoogleApiClient.connect();
		    }
		} else {
		    // Show dialog using GoogleApiAvailability.getErrorDialog()
	        mConnectionFailed = true;
		    showErrorDialog(errorCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(TAG,"onActivityResult : " + requestCode);

		// Request codes not listed here, such as those of other activities, are ignored.
		switch( requestCode )  {
		default:
			break;
		case RC_DISPLAY_ACHIEVEMENTS:
			onActivityResult_RC_DISPLAY_ACHIEVEMENTS(resultCode);
			break;
		case RC_RESOLVE_ERROR:
			onActivityResult_RC_RESOLVE_ERROR(resultCode);
			break;
		case RC_DISPLAY_SAVEDGAMES:
			onActivityResult_RC_DISPLAY_SAVEDGAMES(resultCode,data);
			break;
		case RC_REQUEST_SETTINGS_REQUEST_CODE:
			onActivityResult_RC_REQUEST_SETTINGS_REQUEST_CODE(resultCode,data);
			break;
		}
	}

	/**
	 * Handles the result of requestPlayerSettingsV13. The "PlayerData" extra becomes s13 and is
	 * sent to SetMergedPlayerSettings as it is when no non-empty preference s14 is stored;
	 * otherwise s13 is merged into s14 first. A non-OK result, missing extras or an empty s13
	 * sends nothing.
	 */
	private void onActivityResult_RC_REQUEST_SETTINGS_REQUEST_CODE(int resultCode, Intent data) 
	{
		Log.d(TAG, "PlayServicesControl::onActivityResult()  requestCode: RC_REQUEST_SETTINGS_REQUEST_CODE ResultCode: " + resultCode);
		if( resultCode == Activity.RESULT_OK && data != null) {
			
            final String PlayerData = "PlayerData";
            Bundle bundle = data.getExtras();
            if( bundle !=null ) {
                Object o13 = bundle.get(PlayerData);
                if( o13 !=null ) {
                    // toString lets the extra be of any type; only its text form is merged.
                    String s13 = o13.toString();
                    if( s13.length() == 0) {
                        Log.d(TAG, "no player data 13 available");
                    }
                    else {
                        // The stored value is read under the same "PlayerData" key through the
                        // activity's platform object.
                        String s14 = mActivity.GetPlatform().GetPreferenceValue(PlayerData);
                        if( s14 == null || s14.length() == 0 ) {
                            Log.d(TAG, "take player data 13");
                            PlayServicesJniBridge.SetMergedPlayerSettings(s13);
                        }
                        else {
                            Log.d(TAG, "merge player data 13");
                            // sb14 is the merge target. mergePlayerData only reads sb13 and
                            // rewrites values inside sb14, so the merged result keeps s14's
                            // layout.
                            StringBuffer sb13 = new StringBuffer(s13);
                            StringBuffer sb14 = new StringBuffer(s14);
                            
                            mergePlayerData(sb13,sb14);
                            
                            PlayServicesJniBridge.SetMergedPlayerSettings(sb14.toString());
                        }
                    }
                }                
            }
 
		}
	}

	/**
	 * Each updateInt call combines one "key=value;" pair found in both buffers. SUM adds, MIN
	 * keeps the lower value and MAX keeps the higher one. Example: "credits=5;" in sb13 and
	 * "credits=7;" in sb14 leave "credits=12;" in sb14. Only the first occurrence of a key in each
	 * buffer is used, and a key missing from either buffer is left as sb14 has it.
	 */
	private void mergePlayerData(StringBuffer sb13, StringBuffer sb14) 
	{
		// simple values
		updateInt("credits=", sb13, sb14, SUM);
		updateInt("qualification_score=", sb13, sb14, MIN);
		updateInt("play_services_cancel_count=", sb13, sb14, MAX);
		updateInt("quest_counter=", sb13, sb14, SUM);
		updateInt("medal_increment_counter=", sb13, sb14, SUM);
		updateInt("rating_request_counter=", sb13, sb14, MAX);
		updateInt("video_ad_counter=", sb13, sb14, SUM);

		updateInt("num_trainings_started=", sb13, sb14, SUM);
		updateInt("num_training_rounds=", sb13, sb14, SUM);
		updateInt("num_trainings_completed=", sb13, sb14, SUM);
		updateInt("num_tournaments_started=", sb13, sb14, SUM);
		updateInt("num_tournaments_completed=", sb13, sb14, SUM);
		
		updateInt("tutorials_shown=", sb13, sb14, MAX);
		updateInt("sum_stars=", sb13, sb14, SUM);
		updateInt("highest_round_number=", sb13, sb14, MAX);
		updateInt("highest_score=", sb13, sb14, MAX);

		// complex data
		updateRoundResult(sb13,sb14);
		updateTowerMedals(sb13,sb14);
		updateCharacters(sb13,sb14);
	}

	/**
	 * Builds the union of character indexes. All "character={index=X;};" entries of sb13 are
	 * collected in order. sb14's entries are then walked from last to first, new indexes are
	 * appended and each entry is deleted. Finally one entry per collected index is inserted before
	 * sb14's last "};". Example: sb13 has 1 and 2, sb14 has 2 and 3, so sb14 ends up with entries
	 * 1, 2, 3.
	 */
	private void updateCharacters(StringBuffer sb13, StringBuffer sb14) 
	{
		ArrayList<String> idx = new ArrayList<String>();
		final String start = "character={index=";
		final String end = ";};";

		int pos13 = sb13.indexOf(start);
		while( pos13 >= 0 ) {
			pos13 += start.length();
			int endPos13 = sb13.indexOf(end, pos13);
			if( endPos13 < 0 ) { break; }
			String index13 = sb13.substring(pos13,endPos13);
			idx.add(index13);
			// The search resumes after the current index, so the same entry is not found again.
			pos13 = sb13.indexOf(start, pos13);
		}
		
		int pos14 = sb14.lastIndexOf(start);
		while( pos14 >= 0 ) {
			pos14 += start.length();
			int endPos14 = sb14.indexOf(end, pos14);
			if( endPos14 < 0 ) { break; }
			String index14 = sb14.substring(pos14,endPos14);
			if( !idx.contains(index14) ) {
				idx.add(index14);
			}
			// Removes the whole entry, prefix and ";};" included. Text before it is unchanged, so
			// lastIndexOf then finds the previous entry.
			sb14.delete(pos14-start.length(), endPos14+end.length());
			pos14 = sb14.lastIndexOf(start);
		}
		
		// After the deletions, the last "};" in sb14 marks where the entries go back in; if no
		// "};" is left, none are reinserted.
		pos14 = sb14.lastIndexOf("};");
		if( pos14 >= 0 ) {
			// Every insert goes to the same position and pushes the text already inserted to the
			// right, so walking backwards leaves the entries in idx order.
			for( int ii=idx.size()-1; ii>=0; ii-- ) {
				String index = idx.get(ii);
				sb14.insert(pos14, start+index+end);
			}
		}
	}

	/**
	 * For towers 0 to 4, when "tower_medals={tower=N;" appears in both buffers, the gold, silver
	 * and bronze counts in the body up to the next "};" are summed. Example: "gold=1;silver=0;"
	 * and "gold=2;silver=3;" give "gold=3;silver=3;" in sb14. A tower missing from either buffer
	 * is left untouched.
	 */
	private void updateTowerMedals(StringBuffer sb13, StringBuffer sb14) 
	{
		for( int i=0; i<=4; i++ ) {
			String TowerStart = "tower_medals={tower=" + i + ";";
			int pos13 = sb13.indexOf(TowerStart);
			int pos14 = sb14.indexOf(TowerStart);
			
			if( (pos13 >= 0) && (pos14 >= 0 )) {
				pos13 += TowerStart.length();
				pos14 += TowerStart.length();
				
				int e13 = sb13.indexOf("};", pos13);
				int e14 = sb14.indexOf("};", pos14);
				
				if( (e13 >= 0) && (e14 >= 0) ) {
					StringBuffer sbs13 = new StringBuffer(sb13.substring(pos13, e13));
					StringBuffer sbs14 = new StringBuffer(sb14.substring(pos14, e14));
					
					updateInt("gold=", sbs13,sbs14,SUM);
					updateInt("silver=", sbs13,sbs14,SUM);
					updateInt("bronze=", sbs13,sbs14,SUM);
					
					// Only the body is replaced, so the header and the closing "};" stay. Each
					// tower is searched afresh, so length changes from earlier towers do no harm.
					sb14.delete(pos14,e14);
					sb14.insert(pos14, sbs14);
				}
			}
		}
	}

	/**
	 * Works like updateTowerMedals for round numbers 1 to 50, keeping the maximum of the four
	 * scores. The ";" in the search key stops round 1 from matching "number=10;".
	 */
	private void updateRoundResult(StringBuffer sb13, StringBuffer sb14) 
	{
		for( int i=1; i<=50; i++ ) {
			String roundResultStart = "round_results={number=" + i + ";";
			int pos13 = sb13.indexOf(roundResultStart);
			int pos14 = sb14.indexOf(roundResultStart);

			if( (pos13 >= 0) && (pos14 >= 0 )) {
				pos13 += roundResultStart.length();
				pos14 += roundResultStart.length();
				
				int e13 = sb13.indexOf("};", pos13);
				int e14 = sb14.indexOf("};", pos14);
				
				if( (e13 >= 0) && (e14 >= 0) ) {
					StringBuffer sbs13 = new StringBuffer(sb13.substring(pos13, e13));
					StringBuffer sbs14 = new StringBuffer(sb14.substring(pos14, e14));
					
					updateInt("highest_score=", sbs13,sbs14,MAX);
					updateInt("tuck_score=", sbs13,sbs14,MAX);
					updateInt("pike_score=", sbs13,sbs14,MAX);
					updateInt("straight_score=", sbs13,sbs14,MAX);
					
					sb14.delete(pos14,e14);
					sb14.insert(pos14, sbs14);
				}
			}
		}		
	}

	/**
	 * Merge modes for updateInt; a value outside these three falls through to MAX through the
	 * default label.
	 */
	private static final int MIN = 0;
	private static final int MAX = 1;
	private static final int SUM = 2;
	
	/**
	 * Reads the text between the key and the next ";" in both buffers. If either buffer lacks the
	 * key or the terminator, or either text fails parseInt (empty, not a number, beyond int
	 * range), sb14 stays as it was. SUM uses plain int addition. Example with MIN: 80 and 65 keep
	 * 65 and write nothing; 50 and 65 write 50 into sb14.
	 */
	private void updateInt(String variableDefString, StringBuffer sb13, StringBuffer sb14, int mode) 
	{
		int pos13 = sb13.indexOf(variableDefString);
		int pos14 = sb14.indexOf(variableDefString);
		
		if( (pos13 >= 0) && (pos14 >= 0 )) {
			pos13 += variableDefString.length();
			pos14 += variableDefString.length();
			int e13 = sb13.indexOf(";", pos13);
			int e14 = sb14.indexOf(";", pos14);
			
			if( (e13 >= 0) && (e14 >= 0) ) {
				String valueString13 = sb13.substring(pos13, e13);
				String valueString14 = sb14.substring(pos14, e14);
				int value13 = 0;
				int value14 = 0;
				
				try {
					value13 = Integer.parseInt(valueString13);
					value14 = Integer.parseInt(valueString14);
				}
				catch( Exception ex ) {
					return;				
				}
				
				int newValue = 0;
				switch( mode ) {
				// The default label sits on the MAX case, so unknown modes behave as MAX.
				default:
				case MAX:
					newValue = Math.max(value13, value14);
					break;
				case MIN:
					newValue = Math.min(value13, value14);
					break;
				case SUM:
					newValue = value13 + value14;
				}
				
				// Text is written only when the value changes; insert(int, int) writes the number
				// in decimal.
				if( newValue != value14 ) {
					sb14.delete(pos14,e14);
					sb14.insert(pos14, newValue);
				}
			}
		}
	}

	/**
	 * The picker's choice is only logged. IDLE is sent for every result code, including a cancel.
	 */
	private void onActivityResult_RC_DISPLAY_SAVEDGAMES(int resultCode, Intent data) 
	{
		Log.d(TAG, "PlayServicesControl::onActivityResult()  requestCode: RC_DISPLAY_SAVEDGAMES ResultCode: " + resultCode);
		if( resultCode == Activity.RESULT_OK  && data != null) {
			if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
        	    SnapshotMetadata snapshotMetadata = (SnapshotMetadata) data.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
        	    Log.d(TAG, "Selected SaveGame " + snapshotMetadata.getUniqueName() );
        	} else if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
        		Log.d(TAG, "New Save Game was pressed!");
            }
		}
		PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_IDLE);
	}

	/**
	 * The flag is cleared first so that a later onConnectionFailed may start a new resolution.
	 * RESULT_OK reconnects if the client is idle; any other result is reported and sets the FAILED
	 * status.
	 */
	private void onActivityResult_RC_RESOLVE_ERROR(int resultCode) 
	{
        Log.d(TAG, "PlayServicesControl::onActivityResult() requestCode: REQUEST_RESOLVE_ERROR ResultCode: " + resultCode);

        mResolvingError = false;
        
        if (resultCode == Activity.RESULT_OK) 
		{
            // If we're neither already connecting nor already connected, go ahead and connect.
            if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        } else  {
            handleActivityResultError_RC_RESOLVE_ERROR(resultCode);
            mConnectionFailed = true;
        }
    }
	
	/**
	 * Records resultCode as the last error code. Sign-in, license and configuration failures each
	 * show a translated toast. Every other code, the listed status codes included, logs
	 * UNKNOWN_ERROR and shows the dialog for the device's current Play services state. An empty
	 * translated string is still non-null, so it takes the toast path.
	 */
	private void handleActivityResultError_RC_RESOLVE_ERROR(int resultCode) 
	{
        mConnectionFailed = true;
        String msg = null;

        setErrorCode(resultCode);
        
 	  	switch (resultCode) 
    	{
 	  		default:
			case GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE:
			case GamesStatusCodes.STATUS_INTERNAL_ERROR:
			case GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND:
			case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
			case GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE:
			case GamesStatusCodes.STATUS_SNAPSHOT_COMMIT_FAILED:
			case GamesStatusCodes.STATUS_INTERRUPTED:
			case GamesStatusCodes.STATUS_TIMEOUT:
				reportError("PlayServicesControl::onActivityResult() UNKNOWN_ERROR");
				break;

			case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
				reportError("PlayServicesControl::onActivityResult() RC_RESOLVE_ERROR RESULT_SIGN_IN_FAILED");
				msg = getTranslatedString(R.string.error_sign_in_failed);
				break;
			case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
				reportError("PlayServicesControl::onActivityResult() RC_RESOLVE_ERROR RESULT_LICENSE_FAILED");
				msg = getTranslatedString(R.string.error_no_license);
				break;
			case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
				reportError("PlayServicesControl::onActivityResult() RC_RESOLVE_ERROR RESULT_APP_MISCONFIGURED");
				msg = getTranslatedString(R.string.error_game_not_configured);
				break;
    	}
 	  	
		if( msg != null) {
			showErrorNotification(msg);
		}
		else {
		    // Asks for the current availability code instead of reusing resultCode, so the dialog
		    // reflects the device's present state.
		    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();	
		    int errorCode = googleAPI.isGooglePlayServicesAvailable(mActivity);
	
			showErrorDialog(errorCode);
		}
	}

	/**
	 * A sign-out done inside the achievements screen clears mAutoSignIn and disconnects. Any other
	 * result reconnects an idle client. In both cases the achievement status goes back to IDLE.
	 */
	private void onActivityResult_RC_DISPLAY_ACHIEVEMENTS(int resultCode) 
	{
		Log.d(TAG, "PlayServicesControl::onActivityResult()  requestCode: REQUEST_DISPLAY_ACHIEVEMENTS ResultCode: " + resultCode);

    	switch (resultCode) 
    	{
    		// Sign-out occurs via this activity's result code.
    		case GamesActivityResultCodes.RESULT_SIGN_OUT:
    			// As in signout(), onStart no longer connects automatically.
    			mAutoSignIn = false;
    			disconnect();
    		break;
    		
    		default:
    			if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
    				mGoogleApiClient.connect();
            	}
    		break;
    	}
    	PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_IDLE);
	}
	
	/**
	 * A null message is replaced by the generic sign-in issue text.
	 */
	private void showErrorNotification(String errmsg) 
	{
		if( errmsg == null) {
			errmsg = getTranslatedString(R.string.error_issue_with_sign_in);
		}
		
		Toast toast = Toast.makeText(mActivity, errmsg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * A missing resource yields "" instead of an exception.
	 */
	private String getTranslatedString(int id) 
	{
		String ret = "";
		try  {
			ret = mActivity.getString(id);
		} catch(Resources.NotFoundException  ex) {			
		}
		
		return ret;
	}

	/**
	 * The dialog uses RC_RESOLVE_ERROR, so any follow-up comes back through
	 * onActivityResult_RC_RESOLVE_ERROR. When the library returns no dialog, a generic toast is
	 * shown instead.
	 */
	private void showErrorDialog(int errorCode) 
	{
		Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(mActivity, errorCode, RC_RESOLVE_ERROR);
	
		if( dlg != null)  { 
			dlg.show();
		}
		else {
			showErrorNotification(null);
		}
	}
	
	/**
	 * Every request method below checks this first and reports FAILED at once when it returns
	 * false.
	 */
	public boolean isSignedIn() 
	{
		boolean res = false;
		if( (mGoogleApiClient != null) && mGoogleApiClient.isConnected() ) {
			res = true;				
		}
		return res;
    }

	/**
	 * Produces log text only; unknown values give "not valid".
	 */
	public String statusAuthenticationToString(int status) 
	{
		String s = "not valid";
		
		switch( status ) {
		default :
			break;
		case STATUS_AUTHENTICATION_IDLE:
			s = "STATUS_AUTHENTICATION_IDLE";
			break;
		case STATUS_AUTHENTICATING:
			s = "STATUS_AUTHENTICATING";
			break;
		case STATUS_AUTHENTICATED:
			s = "STATUS_AUTHENTICATED";
			break;
		case STATUS_AUTHENTICATION_FAILED:
			s = "STATUS_AUTHENTICATION_FAILED";
			break;
		case STATUS_AUTHENTICATION_IMPOSSIBLE:
			s = "STATUS_AUTHENTICATION_IMPOSSIBLE";
			break;
		}
		
		return s;

	}

	/**
	 * Looks up a string resource by name in the app package and returns "" when none exists
	 * (identifier 0). The achievement methods pass its result as the achievement id, so callers
	 * pass resource names.
	 */
	public String getResourceString(String name)
	{
		int resId = mActivity.getResources().getIdentifier(name, "string", mActivity.getPackageName());
		String val = "";
		if( resId != 0) {
			val = (String) mActivity.getResources().getText(resId);
		}
		return val;
	}
	


	
	
	/**
	 * Static, so all instances share it. It limits the status log to changes instead of every
	 * poll.
	 */
	static int lastStatus = -1;
	
    /**
     * Does nothing without a client or while a connection is already under way. Otherwise it
     * clears both flags, so a new attempt reads as AUTHENTICATING rather than a stale FAILED. The
     * outcome arrives in onConnected or onConnectionFailed.
     */
    public void connect() 
    {
		Log.d(TAG, "connect");

		if( ( mGoogleApiClient != null ) && ( !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected() ) ) {
			mResolvingError = false;
	        mConnectionFailed = false;
			mGoogleApiClient.connect();
		}
    }
    
    /**
     * Leaves mAutoSignIn set, so the next onStart reconnects; signout is the call that stops that.
     */
    public void disconnect() 
    {
    	if( mGoogleApiClient != null  ) {
    		if( mGoogleApiClient.isConnected() ) {
    			mGoogleApiClient.disconnect();
    		}
    	}
    }
    
    /**
     * The auto sign-in flag is cleared before the account sign-out; the PendingResult returned by
     * Games.signOut is not used.
     */
    public void signout() 
    {
    	if( mGoogleApiClient != null  ) {
    		mAutoSignIn = false;
    		Games.signOut(mGoogleApiClient);
    		if( mGoogleApiClient.isConnected() ) {
    			mGoogleApiClient.disconnect();
    		}
    	}
    }

	/**
	 * Checks run in priority order: no client, connected, connecting or resolving, failed flag,
	 * then idle. A connected client therefore reports AUTHENTICATED even when mConnectionFailed is
	 * still set.
	 */
	public int getAuthenticationStatus()
	{
		int res;
		if( mGoogleApiClient == null) {
			res = STATUS_AUTHENTICATION_IMPOSSIBLE;					
		}
		else if (mGoogleApiClient.isConnected()) {
			res = STATUS_AUTHENTICATED;
		}
		else if ( mGoogleApiClient.isConnecting()  || mResolvingError ) {
			res = STATUS_AUTHENTICATING;
		}
		else if( mConnectionFailed ){
			res = STATUS_AUTHENTICATION_FAILED;
		}
		else {
			res = STATUS_AUTHENTICATION_IDLE;
		}
		
		if( lastStatus != res ) {
			Log.d(TAG, "Status = " + statusAuthenticationToString(res) + " (" +  res  + ")" );
			lastStatus = res;
		}
		
		return res;
	}

	/**
	 * Returns null when not signed in or when the library reports no current player; the two
	 * getters below follow the same pattern.
	 */
	public String getPlayerDisplayName() 
	{
		String s = null;
		if( isSignedIn() ) {
	        Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
	        if( p != null ) {
	        	s = p.getDisplayName();
	        }
		}
        
        return s;
	}

	public String getPlayerId() 
	{
		String s = null;
		if( isSignedIn() ) {
	        Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
	        if( p != null ) {
	        	s = p.getPlayerId();
	        }
		}
        
        return s;
	}

	public String getPlayerTitle() 
	{
		String s = null;
		if( isSignedIn() ) {
	        Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
	        if( p != null ) {
	        	s = p.getTitle();
	        }
		}
        
        return s;
	}
	
	/**
	 * Starts the imported activity class. Its result returns through
	 * onActivityResult_RC_REQUEST_SETTINGS_REQUEST_CODE, and a failure to start is swallowed
	 * without any status.
	 */
	public void requestPlayerSettingsV13() 
	{	
		try {
            Intent intent = new Intent(mActivity, olympic_diving.class); 
            mActivity.startActivityForResult(intent, RC_REQUEST_SETTINGS_REQUEST_CODE); 
		}
		catch(Exception ex) {

		}	
	}
	
	/**
	 * On success no status is sent here; IDLE follows when the screen returns. A launch exception
	 * records ERROR_START_ACTIVITY_EXCEPTION and sends FAILED.
	 */
	public void achievementsDisplay() 
	{
		if(!isSignedIn()) {
			PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_FAILED);
		}
		else
		{
			try {
				mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),RC_DISPLAY_ACHIEVEMENTS);
			}
			catch(Exception ex) {
				setErrorCode(ERROR_START_ACTIVITY_EXCEPTION);
				reportError("PlayServicesControl::achievementsDisplay Exception " + ex.getMessage());
				PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_FAILED);
			}
		}
	}
	
	/**
	 * id is a resource name resolved by getResourceString. The immediate call reports to
	 * mUpdateAchievementsResultCallback, which sends IDLE or FAILED; reveal, increment and
	 * set-steps below work the same way.
	 */
	public void achievementsUnlock(String id) 
	{
		if(!isSignedIn()) {
			PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_FAILED);
		}
		else
		{
			com.google.android.gms.common.api.PendingResult<Achievements.UpdateAchievementResult>
			pendingResult = Games.Achievements.unlockImmediate(mGoogleApiClient, getResourceString(id));
			pendingResult.setResultCallback(mUpdateAchievementsResultCallback);
		}
	}
	
	public void achievementsReveal(String id) 
	{
		if(!isSignedIn()) {
			PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_FAILED);
		}
		else
		{
			com.google.android.gms.common.api.PendingResult<Achievements.UpdateAchievementResult>
			pendingResult = Games.Achievements.revealImmediate(mGoogleApiClient, getResourceString(id));
			pendingResult.setResultCallback(mUpdateAchievementsResultCallback);
		}
	}
	
	/**
	 * numSteps is passed as given to incrementImmediate, whereas achievementsSetSteps passes a
	 * target step count.
	 */
	public void achievementsIncrement(String id, int numSteps) 
	{
		if(!isSignedIn()) {
			PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_FAILED);
		}
		else
		{
			com.google.android.gms.common.api.PendingResult<Achievements.UpdateAchievementResult>
			pendingResult = Games.Achievements.incrementImmediate(mGoogleApiClient, getResourceString(id), numSteps);
			pendingResult.setResultCallback(mUpdateAchievementsResultCallback);
		}
	}
	
	public void achievementsSetSteps(String id, int value) 
	{
		if(!isSignedIn()) {
			PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_FAILED);
		}
		else
		{
			com.google.android.gms.common.api.PendingResult<Achievements.UpdateAchievementResult>
			pendingResult = Games.Achievements.setStepsImmediate(mGoogleApiClient, getResourceString(id), value);
			pendingResult.setResultCallback(mUpdateAchievementsResultCallback);
		}
	}
	
	/**
	 * forceReload is passed through to the library. The callback sends one entry per achievement
	 * before the final IDLE.
	 */
	public void achievementsLoad(boolean forceReload) 
	{
		if(!isSignedIn()) {
			PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_FAILED);
		}
		else
		{
			com.google.android.gms.common.api.PendingResult<Achievements.LoadAchievementsResult>
			pendingResult = Games.Achievements.load(mGoogleApiClient, forceReload);
			pendingResult.setResultCallback(mLoadAchievementsResultCallback);
		}
	}
	
	/**
	 * Opens the snapshot by name, with the third argument true so it is created if missing, and
	 * with the configured conflict policy. mReadSnapshotResultCallback delivers the value.
	 */
	public void savedGamesRead(String name) 
	{
		if(!isSignedIn()) {
			PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
		}
		else {
			com.google.android.gms.common.api.PendingResult<Snapshots.OpenSnapshotResult>
			pendingResult = Games.Snapshots.open(mGoogleApiClient, name, true, PlayServicesConfiguration.SAVED_GAMES_CONFLICT_POLICY);
			pendingResult.setResultCallback(mReadSnapshotResultCallback);
		}
	}
	
	/**
	 * A new callback object per call carries the value to write, because onResult receives only
	 * the open result.
	 */
	public void savedGamesWrite(String name, String value) 
	{
		if(!isSignedIn()) {
			PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
		}
		else {
			com.google.android.gms.common.api.PendingResult<Snapshots.OpenSnapshotResult>
			pendingResult = Games.Snapshots.open(mGoogleApiClient, name, true, PlayServicesConfiguration.SAVED_GAMES_CONFLICT_POLICY);
			pendingResult.setResultCallback(new WriteSnapshotResultCallback(value));
		}
	}
	
	/**
	 * The number of saved games shown comes from PlayServicesConfiguration. The choice returns
	 * under RC_DISPLAY_SAVEDGAMES.
	 */
	public void savedGamesShowUI(String title, boolean allowAddButton, boolean allowDeleteButton) 
	{
		if(!isSignedIn()) {
			PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
		}
		else
		{
			try {
				Intent intent = Games.Snapshots.getSelectSnapshotIntent(mGoogleApiClient,
	                title, allowAddButton, allowDeleteButton,
	                PlayServicesConfiguration.SAVED_GAMES_MAX_NUMBER_OF_GAMES_TO_SHOW);

				mActivity.startActivityForResult(intent,RC_DISPLAY_SAVEDGAMES);
			}
			catch(Exception ex) {
				setErrorCode(ERROR_START_ACTIVITY_EXCEPTION);
				reportError("PlayServicesControl::savedGamesShowUI Exception " + ex.getMessage());
				PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
			}
		}
	}
	
	/**
	 * Deleting takes two steps. The snapshot is opened without creating it (false), so an unknown
	 * name fails in step 1, and only an opened snapshot's metadata can be deleted in step 2.
	 */
	public void savedGamesDelete(String name) 
	{
		if(!isSignedIn()) {
			PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
		}
		else {			
			com.google.android.gms.common.api.PendingResult<Snapshots.OpenSnapshotResult>
			pendingResult = Games.Snapshots.open(mGoogleApiClient, name, false, PlayServicesConfiguration.SAVED_GAMES_CONFLICT_POLICY);
			pendingResult.setResultCallback(mDeleteStep1SnapshotsResultCallback);
		}
	}
	
	/**
	 * The callback sends one entry per snapshot, then IDLE.
	 */
	public void savedGamesLoad(boolean forceReload) 
	{
		if(!isSignedIn()) {
			PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
		}
		else {
			com.google.android.gms.common.api.PendingResult<Snapshots.LoadSnapshotsResult>
			pendingResult = Games.Snapshots.load(mGoogleApiClient, forceReload);
			pendingResult.setResultCallback(mLoadSnapshotsResultCallback);
		}
	}
	
	
	// =======================================================================================================
	//                      Error handling
	// =======================================================================================================

	public String getLastErrorMsg()
	{
		// Returns the message of the last reportError call, or "" if none has happened.
		return mLastErrorMsg;
	}
	
	public int getLastErrorCode()
	{
		return mLastErrorCode;
	}

	/**
	 * Sets the error code as a side effect, so one call inside a reportError argument records both
	 * the message and the code.
	 */
	private String getNullErrorMsg() 
	{
		mLastErrorCode = ERROR_NULL_RESULT;
		return "Result is null!";
	}

	/**
	 * Uses the library's text for the status code, with a fallback when it is empty or null, and
	 * records the code.
	 */
	private String getGamesStatusErrorMsg(int statusCode) 
	{
    	String errMsg = GamesStatusCodes.getStatusString(statusCode);
    	if( errMsg == null || errMsg.length() == 0 ) {
    		errMsg = "Unknown error!";
    	}
    	mLastErrorCode = statusCode;
    	return errMsg;
	}
	
	/**
	 * Stores the message and logs it at error level; the error code is left unchanged.
	 */
	private void reportError(String msg) 
	{
		mLastErrorMsg = msg;
		Log.e(TAG, mLastErrorMsg );
		
	}
	
	private void setErrorCode(int code) 
	{
		mLastErrorCode = code;
	}
	
	// =======================================================================================================
	//                     Callbacks
	// =======================================================================================================
	
	
	ResultCallback<Snapshots.OpenSnapshotResult> 	mDeleteStep1SnapshotsResultCallback 
	= 	new ResultCallback<Snapshots.OpenSnapshotResult>()
	{
		// On OK the opened snapshot's metadata is deleted and step 2 takes over; no status is sent
		// until then. A null result or any other code sends FAILED.
		public void onResult(Snapshots.OpenSnapshotResult result) 
		{
			if( (result == null) || (result.getStatus() == null)  )  {
				reportError("PlayServicesControl::DeleteStep1SnapshotsResultCallback " + getNullErrorMsg());
				PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
			}
			else {
				Status status = result.getStatus();
				int statusCode = status.getStatusCode();

				switch(statusCode)
				{
					case GamesStatusCodes.STATUS_OK:
					
						Snapshot snapshot = result.getSnapshot();
			            Games.Snapshots.delete(mGoogleApiClient, snapshot.getMetadata())
			            .setResultCallback(mDeleteStep2SnapshotsResultCallback);						
						break;						
					default:
						reportError("PlayServicesControl::DeleteStep1SnapshotsResultCallback " + getGamesStatusErrorMsg(statusCode));
						PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
						break;
				}
			}
		}
	};
	
	ResultCallback<Snapshots.DeleteSnapshotResult> 	mDeleteStep2SnapshotsResultCallback 
	= 	new ResultCallback<Snapshots.DeleteSnapshotResult>()
	{
		// Final delete step: OK sends IDLE and any other code sends FAILED with the library's
		// message.
		public void onResult(Snapshots.DeleteSnapshotResult result) 
		{
			if( (result == null) || (result.getStatus() == null)  )  {
				reportError("PlayServicesControl::DeleteStep2SnapshotsResultCallback " + getNullErrorMsg());
				PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
			}
			else {
				Status status = result.getStatus();
				int statusCode = status.getStatusCode();

				switch(statusCode)
				{
					case GamesStatusCodes.STATUS_OK:						
						PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_IDLE);
						break;
					default:
						reportError("PlayServicesControl::DeleteStep2SnapshotsResultCallback " + getGamesStatusErrorMsg(statusCode));
						PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
						break;
				}
			}
		}
	};

	ResultCallback<Snapshots.LoadSnapshotsResult> 	mLoadSnapshotsResultCallback = new ResultCallback<Snapshots.LoadSnapshotsResult>()
	{
		// Each snapshot's name, description, device and timestamp go out as entries before IDLE,
		// so the native side gets the whole list before the status changes.
		public void onResult(Snapshots.LoadSnapshotsResult result) 
		{
			if( (result == null) || (result.getStatus() == null)  )  {
				reportError("PlayServicesControl::LoadSnapshotsResultCallback " + getNullErrorMsg());
				PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
			}
			else {
				Status status = result.getStatus();
				int statusCode = status.getStatusCode();

				switch(statusCode)
				{
					case GamesStatusCodes.STATUS_OK:
			            SnapshotMetadataBuffer snapshots = result.getSnapshots();

			            for (int i = 0; i < snapshots.getCount(); i++) {
							SnapshotMetadata snapshot = snapshots.get(i);
							String name = snapshot.getUniqueName();
							String desc = snapshot.getDescription();
							String deviceName = snapshot.getDeviceName();
							long   time = snapshot.getLastModifiedTimestamp();
				    		Log.d(TAG, name + " " + time);

							PlayServicesJniBridge.SetSavedGamesEntry(name,desc,deviceName,time);
			            }
			            // The metadata objects belong to the buffer and are not used after this
			            // release.
			            snapshots.release();
						PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_IDLE);
						break;						
					default:
						reportError("PlayServicesControl::LoadSnapshotsResultCallback " + getGamesStatusErrorMsg(statusCode));
						PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
						break;
				}
			}
		}
	};

	ResultCallback<Snapshots.CommitSnapshotResult> 	mCommitSnapshotResultCallback 
	= new ResultCallback<Snapshots.CommitSnapshotResult>()
	{
		// Final step of a write: commitAndClose reports here, and only this callback sends the
		// write's success status.
		public void onResult(Snapshots.CommitSnapshotResult result) 
		{
			if( (result == null) || (result.getStatus() == null)  )  {
				reportError("PlayServicesControl::CommitSnapshotResultCallback " + getNullErrorMsg());
				PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
			}
			else {
				Status status = result.getStatus();
				int statusCode = status.getStatusCode();

				switch(statusCode)
				{
					case GamesStatusCodes.STATUS_OK:						
			    		PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_IDLE);
						break;
					default:
						reportError("PlayServicesControl::CommitSnapshotResultCallback " + getGamesStatusErrorMsg(statusCode));
						PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
						break;
				}
			}
		}
	};
	
    class WriteSnapshotResultCallback implements  ResultCallback<Snapshots.OpenSnapshotResult> 
	{
    	/**
    	 * The string to store; it is fixed for the lifetime of this callback.
    	 */
    	final String mValue;
    	
    	WriteSnapshotResultCallback(String value)
    	{
    		mValue = value;
    	}
    	
		public void onResult(Snapshots.OpenSnapshotResult result) 
		{
			if( (result == null) || (result.getStatus() == null)  )  {
				reportError("PlayServicesControl::WriteSnapshotResultCallback " + getNullErrorMsg());
				PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
			}
			else {
				Status status = result.getStatus();
				int statusCode = status.getStatusCode();
				String errMsg = null;
				switch(statusCode)
				{
					case GamesStatusCodes.STATUS_OK:						
						Snapshot snapshot = result.getSnapshot();		
			    		try {
							// Writes the value as UTF-8 bytes and commits with an empty metadata
							// change. Success is reported later by mCommitSnapshotResultCallback,
							// so nothing is sent here.
							snapshot.getSnapshotContents().writeBytes( mValue.getBytes("UTF-8") );
				            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
				            .build();
				            Games.Snapshots.commitAndClose(mGoogleApiClient, snapshot, metadataChange)
				            .setResultCallback(mCommitSnapshotResultCallback);
						} catch (IOException e) {
							setErrorCode(ERROR_WRITE_SNAPSHOT_EXCEPTION);
							errMsg = "Error while writing snapshot.";
						}
						break;
					default:
						errMsg = getGamesStatusErrorMsg(statusCode);
						break;
				}
				
				// errMsg is set only by an IOException or a non-OK open status.
				if( errMsg != null ) {
					reportError("PlayServicesControl::WriteSnapshotResultCallback " + errMsg);
					PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
				}
			}
		}
	}
    
	ResultCallback<Snapshots.OpenSnapshotResult> 	mReadSnapshotResultCallback 
	= 	new ResultCallback<Snapshots.OpenSnapshotResult>()
	{
		// On OK the metadata is logged, the contents are decoded as UTF-8 and sent with the unique
		// name, then IDLE follows. Any exception on the way records ERROR_READ_SNAPSHOT_EXCEPTION
		// and sends FAILED.
		public void onResult(Snapshots.OpenSnapshotResult result) 
		{
			if( (result == null) || (result.getStatus() == null)  )  {
				reportError("PlayServicesControl::ReadSnapshotResultCallback " + getNullErrorMsg());
				PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
			}
			else {
				Status status = result.getStatus();
				int statusCode = status.getStatusCode();
				String errMsg = null;

				switch(statusCode)
				{
					case GamesStatusCodes.STATUS_OK:
			    	    SnapshotContents contents = null;
			    	    
						try {
							Snapshot snapshot = result.getSnapshot();
				    	    contents = snapshot.getSnapshotContents();
				    	    SnapshotMetadata meta = snapshot.getMetadata();
				    	    Log.d(TAG, "SavedGame-UniqueName:  " + meta.getUniqueName());
				    	    Log.d(TAG, "SavedGame-SnapshotId:  " + meta.getSnapshotId());
				    	    Log.d(TAG, "SavedGame-DeviceName:  " + meta.getDeviceName());
				    	    Log.d(TAG, "SavedGame-Description: " + meta.getDescription());
				    	    Log.d(TAG, "SavedGame-TimeStamp:   " + meta.getLastModifiedTimestamp());				    	    
				    	    
				    	    PlayServicesJniBridge.SetSavedGamesValue( meta.getUniqueName(),new String( contents.readFully(), "UTF-8" ));
							PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_IDLE);

						} catch( Exception  ex ) {
							setErrorCode(ERROR_READ_SNAPSHOT_EXCEPTION);
							errMsg = "Error while reading snapshot.";
						}
						
						// The opened snapshot is discarded and closed on both success and failure.
						if( contents != null ) {
							// Skipped when the exception came before the contents were fetched.
							Games.Snapshots.discardAndClose(mGoogleApiClient, result.getSnapshot());
						}
						break;						
					default:
						errMsg = getGamesStatusErrorMsg(statusCode);
						break;
				}
				
				if( errMsg != null ) {
					reportError("PlayServicesControl::ReadSnapshotResultCallback " + errMsg);
					PlayServicesJniBridge.SetSavedGamesStatus(STATUS_SAVEDGAMES_FAILED);
				}
			}
		}
	};
	
	// Listener for when the achievements have been loaded from the server or from a local cache.
	ResultCallback<Achievements.LoadAchievementsResult> 	mLoadAchievementsResultCallback = 
							 new ResultCallback<Achievements.LoadAchievementsResult>() 
		{
	        // Sends one entry per achievement, then IDLE. A standard achievement reports one step,
	        // with current 1 if unlocked and 0 otherwise. An incremental one reports its real
	        // counts, so 3 of 10 steps gives steps 10 and cur 3.
	        @Override
	        public void onResult(Achievements.LoadAchievementsResult result) {

				if( (result == null) || (result.getStatus() == null)  )  {
					reportError("PlayServicesControl::LoadAchievementsResultCallback " + getNullErrorMsg());
					PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_FAILED);
				}
				else {
					Status status = result.getStatus();
					int statusCode = status.getStatusCode();
					
					switch(statusCode)
					{
						case GamesStatusCodes.STATUS_OK:
							AchievementBuffer 	ab = result.getAchievements(); 
							for (Achievement achievement : ab) {
								int state = achievement.getState();	
								int type = achievement.getType();
								
								String id = achievement.getAchievementId();
								String desc = achievement.getDescription();
								String name = achievement.getName();
							
								int steps = 1;
								int cur   = 0;
								
								if( state == Achievement.STATE_UNLOCKED) {
									cur = 1;
								}
								long xp = achievement.getXpValue();
								
								if( type == Achievement.TYPE_INCREMENTAL) {
									steps = achievement.getTotalSteps();
									cur = achievement.getCurrentSteps();									
								}
								
								PlayServicesJniBridge.SetAchievementEntry(id, name, desc, state, type, steps, cur, xp);
							}
							PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_IDLE);
							break;						
						default:
							reportError("PlayServicesControl::LoadAchievementsResultCallback " + getGamesStatusErrorMsg(statusCode));
							PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_FAILED);
							break;
					}
					// The result is released after both the OK and the error branch, though not
					// when it was null.
					result.release();
				}
	        }
		};
		

	ResultCallback<Achievements.UpdateAchievementResult> mUpdateAchievementsResultCallback = 
						             new ResultCallback<Achievements.UpdateAchievementResult>() 
		{
		        // STATUS_ACHIEVEMENT_UNLOCKED counts as success like STATUS_OK. Any other code
		        // sends FAILED and logs the achievement id with the library's message.
		        @Override
		        public void onResult(Achievements.UpdateAchievementResult result) {
		        	
					if( (result == null) || (result.getStatus() == null)  )  {
						reportError("PlayServicesControl::UpdateResultCallback " + getNullErrorMsg());
						PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_FAILED);
					}
					else {
						Status status = result.getStatus();
						int statusCode = status.getStatusCode();
						
						switch(statusCode)
						{
		                	case GamesStatusCodes.STATUS_OK:
		                	case GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED:
		                		PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_IDLE);
		                		break;
		                	default:
		                		reportError("PlayServicesControl::UpdateResultCallback " + getGamesStatusErrorMsg(statusCode) 
		                				                                + " (achievementId " + result.getAchievementId() + ")");
								PlayServicesJniBridge.SetAchievementStatus(STATUS_ACHIEVEMENT_FAILED);
		                		break;
						}
					}
		        }
		};
	
}
