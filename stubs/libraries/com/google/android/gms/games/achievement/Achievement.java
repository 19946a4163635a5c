// Stand-in for Google Play services (not served by any registry): one achievement of the local
// account, kept in Achievements.STORE and changed only by Achievements. Its name is its id, its
// description "Achievement <id>", its XP value 0; it starts hidden and standard.
package com.google.android.gms.games.achievement;

public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String mId;
    int mType = TYPE_STANDARD;
    int mState = STATE_HIDDEN;
    int mCurrentSteps;
    int mTotalSteps;

    Achievement(String id) {
        mId = id;
    }

    public String getAchievementId() {
        return mId;
    }

    public String getName() {
        return mId;
    }

    public String getDescription() {
        return "Achievement " + mId;
    }

    public int getType() {
        return mType;
    }

    public int getState() {
        return mState;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    public int getTotalSteps() {
        return mTotalSteps;
    }

    public long getXpValue() {
        return 0;
    }
}
