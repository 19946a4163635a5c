// Stand-in for the game's native engine (not part of this repository): answers the native methods
// of PlayServicesJniBridge by recording the player settings, saved-game and achievement results in
// NativeEngine.
package nativeengine;

import at.ixrelix.playservices.PlayServicesJniBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlayServicesJniBridge.class)
public class ShadowPlayServicesJniBridge {
    @Implementation protected static void SetMergedPlayerSettings(String jsonstring) { NativeEngine.record("SetMergedPlayerSettings", jsonstring); }
    @Implementation protected static void SetSavedGamesStatus(int status) { NativeEngine.record("SetSavedGamesStatus", status); }
    @Implementation protected static void SetSavedGamesEntry(String id, String name, String description, long timestamp) { NativeEngine.record("SetSavedGamesEntry", id, name, description, timestamp); }
    @Implementation protected static void SetSavedGamesValue(String id, String value) { NativeEngine.record("SetSavedGamesValue", id, value); }
    @Implementation protected static void SetAchievementStatus(int status) { NativeEngine.record("SetAchievementStatus", status); }

    @Implementation
    protected static void SetAchievementEntry(String id, String name, String description, int type, int status, int currentSteps, int totalSteps, long timestamp) {
        NativeEngine.record("SetAchievementEntry", id, name, description, type, status, currentSteps, totalSteps, timestamp);
    }
}
