// Stand-in for Google Play services (not served by any registry): the achievements a load gave.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> mAchievements;

    AchievementBuffer(List<Achievement> achievements) {
        mAchievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return mAchievements.iterator();
    }
}
