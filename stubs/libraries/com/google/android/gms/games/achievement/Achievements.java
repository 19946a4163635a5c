// Stand-in for Google Play services (not served by any registry): the achievements of the local
// account, in memory. STORE maps an achievement id to its entry, in order of first use; any
// non-empty id is accepted and gets an entry on first use (an empty id answers
// STATUS_ACHIEVEMENT_UNKNOWN). An entry starts hidden and standard, unless its first use is an
// increment or set-steps: then it is incremental with 100 total steps. Unlocking an unlocked
// achievement answers STATUS_ACHIEVEMENT_UNLOCKED, and so does an increment or set-steps that
// leaves it unlocked (reaching the total unlocks it); steps on a standard one answer
// STATUS_ACHIEVEMENT_NOT_INCREMENTAL. Set-steps never lowers the steps. The achievements screen
// is a plain intent with the action "com.google.android.gms.games.ACHIEVEMENTS_SCREEN".
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Achievements {
    public static final Map<String, Achievement> STORE = new LinkedHashMap<String, Achievement>();

    private static final int INCREMENTAL_TOTAL_STEPS = 100;
    private static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.ACHIEVEMENTS_SCREEN";

    public static final class LoadAchievementsResult {
        private final Status mStatus;
        private final AchievementBuffer mAchievements;

        private LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            mStatus = status;
            mAchievements = achievements;
        }

        public Status getStatus() {
            return mStatus;
        }

        public AchievementBuffer getAchievements() {
            return mAchievements;
        }

        // Nothing to free: the buffer is a plain list.
        public void release() {
        }
    }

    public static final class UpdateAchievementResult {
        private final Status mStatus;
        private final String mAchievementId;

        private UpdateAchievementResult(Status status, String achievementId) {
            mStatus = status;
            mAchievementId = achievementId;
        }

        public Status getStatus() {
            return mStatus;
        }

        public String getAchievementId() {
            return mAchievementId;
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return new Intent(ACTION_ACHIEVEMENTS);
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        int code = check(client, id);
        if (code == GamesStatusCodes.STATUS_OK) {
            Achievement a = entry(id, false);
            if (a.mState == Achievement.STATE_UNLOCKED) {
                code = GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED;
            } else {
                a.mState = Achievement.STATE_UNLOCKED;
                a.mCurrentSteps = a.mTotalSteps;
            }
        }
        return updated(code, id);
    }

    public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
        int code = check(client, id);
        if (code == GamesStatusCodes.STATUS_OK) {
            Achievement a = entry(id, false);
            if (a.mState == Achievement.STATE_HIDDEN) {
                a.mState = Achievement.STATE_REVEALED;
            }
        }
        return updated(code, id);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        int code = check(client, id);
        if (code == GamesStatusCodes.STATUS_OK) {
            Achievement a = entry(id, true);
            code = setSteps(a, a.mCurrentSteps + numSteps);
        }
        return updated(code, id);
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        int code = check(client, id);
        if (code == GamesStatusCodes.STATUS_OK) {
            code = setSteps(entry(id, true), numSteps);
        }
        return updated(code, id);
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        if (!client.isConnected()) {
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(
                    new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null));
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(
                new Status(GamesStatusCodes.STATUS_OK),
                new AchievementBuffer(new ArrayList<Achievement>(STORE.values()))));
    }

    private static int check(GoogleApiClient client, String id) {
        if (!client.isConnected()) {
            return GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
        }
        if (id == null || id.length() == 0) {
            return GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN;
        }
        return GamesStatusCodes.STATUS_OK;
    }

    private static Achievement entry(String id, boolean incremental) {
        Achievement a = STORE.get(id);
        if (a == null) {
            a = new Achievement(id);
            if (incremental) {
                a.mType = Achievement.TYPE_INCREMENTAL;
                a.mTotalSteps = INCREMENTAL_TOTAL_STEPS;
            }
            STORE.put(id, a);
        }
        return a;
    }

    private static int setSteps(Achievement a, int steps) {
        if (a.mType != Achievement.TYPE_INCREMENTAL) {
            return GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
        }
        a.mCurrentSteps = Math.max(a.mCurrentSteps, Math.min(a.mTotalSteps, steps));
        if (a.mCurrentSteps == a.mTotalSteps) {
            a.mState = Achievement.STATE_UNLOCKED;
            return GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED;
        }
        return GamesStatusCodes.STATUS_OK;
    }

    private static PendingResult<UpdateAchievementResult> updated(int code, String id) {
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(new Status(code), id));
    }
}
