/*
 * Drives the Play Games bridge the way the engine calls it, against Games, Achievements and
 * Snapshots classes that hold their state in memory. call() notes how many calls NativeEngine has
 * recorded, runs one engine call and waits for a result beginning with the given name. It then
 * returns, through since(), only the SetSavedGames, SetAchievement and SetMerged results recorded
 * after that mark. Most tests first sign in with connect(). Screens and the player-settings
 * request are answered by feeding activity results back through the activity's shadow, and
 * restart() runs the activity through pause, stop, restart and resume to check that the sign-in
 * state holds.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import at.ixrelix.murl.MurlJniBridge;
import at.ixrelix.playservices.PlayServicesJniBridge;

import com.garrolor.olympic_diving.olympic_diving;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Google Play Games, driven through PlayServicesJniBridge as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
  /**
   * B is the achievement with steps, used for increment and set-steps; its loaded entry shows 100
   * total steps.
   */
  private static final String A="achievement_contributor", B="achievement_level_up";
  private Game game;
  /**
   * The game's native pointer, taken once in setUp for all bridge calls.
   */
  private long p;

  @Before
  public void setUp()
  {
    // Runs before the game starts, so each test begins signed out, which the first assertion of
    // the sign-in test relies on.
    Games.resetAccount();
    game=Game.start();
    p=game.ptr;
  }

  @After
  public void tearDown()
  {
    game.finish();
  }

  /** Makes the engine's call, then returns the Play Games results it gets until one starting with until. */
  private List<String> call(String until,Runnable engineCall)
  {
    int mark=NativeEngine.calls().size();
    engineCall.run();
    // since() reads again from the mark on each poll, so results from earlier calls cannot satisfy
    // the wait.
    game.waitFor(() -> since(mark).stream().anyMatch(c -> c.startsWith(until)));
    return since(mark);
  }

  private static List<String> since(int mark)
  {
    List<String> all=NativeEngine.calls();
    // matches() needs the whole call to fit. For example "SetAchievementStatus(0)" passes, while a
    // URL or engine call such as "Resize(470,320)" is dropped.
    return all.subList(mark,all.size()).stream().filter(c -> c.matches("Set(SavedGames|Achievement|Merged).*")).collect(Collectors.toList());
  }

  private void connect()
  {
    PlayServicesJniBridge.Connect(p);
    // 2 means signed in: the first test sees 0 before Connect and 1 right after it.
    game.waitFor(() -> PlayServicesJniBridge.GetAuthenticationStatus(p)==2);
  }

  @Test
  public void j20SignInAchievementAndSavedGame()
  {
    assertEquals(0,PlayServicesJniBridge.GetAuthenticationStatus(p));
    PlayServicesJniBridge.Connect(p);
    // Connect returns before sign-in completes, so the status is 1 until it does.
    assertEquals(1,PlayServicesJniBridge.GetAuthenticationStatus(p));
    // connect() calls Connect again while connecting, then waits for status 2.
    connect();
    assertEquals("local_player",PlayServicesJniBridge.GetPlayerId(p));
    assertEquals("Local Player",PlayServicesJniBridge.GetPlayerDisplayName(p));
    assertEquals("Newcomer",PlayServicesJniBridge.GetPlayerTitle(p));
    assertEquals(Arrays.asList("SetAchievementStatus(0)"),call("SetAchievementStatus",() -> PlayServicesJniBridge.AchievementsUnlock(p,A)));
    assertEquals(Arrays.asList("SetSavedGamesStatus(0)"),call("SetSavedGamesStatus",() -> PlayServicesJniBridge.SavedGamesWrite(p,"slot1","level=3;")));
    // A read delivers the stored value before the status, so the value is in place when the
    // success status arrives.
    assertEquals(Arrays.asList("SetSavedGamesValue(slot1,level=3;)","SetSavedGamesStatus(0)"),
      call("SetSavedGamesStatus",() -> PlayServicesJniBridge.SavedGamesRead(p,"slot1")));
  }

  @Test
  public void callsBeforeSignInFailAndPlayerIsUnknown()
  {
    // Before sign-in each player field reads "???".
    assertEquals("???",PlayServicesJniBridge.GetPlayerId(p));
    assertEquals("???",PlayServicesJniBridge.GetPlayerDisplayName(p));
    assertEquals("???",PlayServicesJniBridge.GetPlayerTitle(p));
    int mark=NativeEngine.calls().size();
    PlayServicesJniBridge.ShowAchievements(p);
    PlayServicesJniBridge.AchievementsUnlock(p,A);
    PlayServicesJniBridge.AchievementsReveal(p,A);
    PlayServicesJniBridge.AchievementsIncrement(p,B,1);
    PlayServicesJniBridge.AchievementsSetSteps(p,B,1);
    PlayServicesJniBridge.AchievementsLoad(p,true);
    PlayServicesJniBridge.SavedGamesRead(p,"slot1");
    PlayServicesJniBridge.SavedGamesWrite(p,"slot1","x");
    PlayServicesJniBridge.SavedGamesDelete(p,"slot1");
    PlayServicesJniBridge.SavedGamesShowUI(p,"Saves",true,true);
    PlayServicesJniBridge.SavedGamesLoad(p,true);
    // Lets any posted work run, so a late result would still be caught by the list below.
    Game.idle();
    // Six achievement calls (show, unlock, reveal, increment, set steps, load) each answer 5. Five
    // saved-game calls (read, write, delete, screen, load) each answer 6. No screen is started and
    // nothing is stored.
    List<String> expected=new ArrayList<>(Collections.nCopies(6,"SetAchievementStatus(5)"));
    expected.addAll(Collections.nCopies(5,"SetSavedGamesStatus(6)"));
    assertEquals(expected,since(mark));
    assertNull(shadowOf(game.activity).getNextStartedActivity());
    assertEquals(0,Snapshots.STORE.size()+Achievements.STORE.size());
  }

  @Test
  public void achievementsUnlockIncrementSetLoadAndScreen()
  {
    connect();
    call("SetAchievementStatus",() -> PlayServicesJniBridge.AchievementsUnlock(p,A));
    // unlocking again answers STATUS_ACHIEVEMENT_UNLOCKED, which counts as done
    assertEquals(Arrays.asList("SetAchievementStatus(0)"),call("SetAchievementStatus",() -> PlayServicesJniBridge.AchievementsUnlock(p,A)));
    call("SetAchievementStatus",() -> PlayServicesJniBridge.AchievementsIncrement(p,B,5));
    // Setting 30 steps after the increment of 5 succeeds, and the load below reports B at 30 of
    // 100.
    assertEquals(Arrays.asList("SetAchievementStatus(0)"),call("SetAchievementStatus",() -> PlayServicesJniBridge.AchievementsSetSteps(p,B,30)));
    // sent as (id,name,desc,state,type,totalSteps,currentSteps,xp)
    assertEquals(Arrays.asList("SetAchievementEntry("+A+","+A+",Achievement "+A+",0,0,1,1,0)",
      "SetAchievementEntry("+B+","+B+",Achievement "+B+",2,1,100,30,0)","SetAchievementStatus(0)"),
      call("SetAchievementStatus",() -> PlayServicesJniBridge.AchievementsLoad(p,false)));
    // a name with no string resource fails with the games status code
    assertEquals(Arrays.asList("SetAchievementStatus(5)"),call("SetAchievementStatus",() -> PlayServicesJniBridge.AchievementsUnlock(p,"achievement_none")));
    // The failure also leaves its code for GetLastErrorCode.
    assertEquals(3001,PlayServicesJniBridge.GetLastErrorCode(p));

    PlayServicesJniBridge.ShowAchievements(p);
    ShadowActivity.IntentForResult screen=shadowOf(game.activity).getNextStartedActivityForResult();
    assertEquals("com.google.android.gms.games.ACHIEVEMENTS_SCREEN",screen.intent.getAction());
    // Closing the achievements screen with RESULT_CANCELED still reports status 0.
    assertEquals(Arrays.asList("SetAchievementStatus(0)"),
      call("SetAchievementStatus",() -> shadowOf(game.activity).receiveResult(screen.intent,Activity.RESULT_CANCELED,null)));
  }

  @Test
  public void savedGamesListDeleteAndScreen()
  {
    connect();
    call("SetSavedGamesStatus",() -> PlayServicesJniBridge.SavedGamesWrite(p,"slot1","a"));
    call("SetSavedGamesStatus",() -> PlayServicesJniBridge.SavedGamesWrite(p,"slot2","b"));
    // Two entries followed by the status, hence three results.
    List<String> listed=call("SetSavedGamesStatus",() -> PlayServicesJniBridge.SavedGamesLoad(p,true));
    assertEquals(3,listed.size());
    // sent as (name,description,deviceName,time)
    assertTrue(listed.get(0).startsWith("SetSavedGamesEntry(slot1,,"+Build.MODEL+","));
    assertTrue(listed.get(1).startsWith("SetSavedGamesEntry(slot2,,"+Build.MODEL+","));
    assertEquals(Arrays.asList("SetSavedGamesStatus(0)"),call("SetSavedGamesStatus",() -> PlayServicesJniBridge.SavedGamesDelete(p,"slot1")));
    // a name never saved is opened without create, so the open fails
    assertEquals(Arrays.asList("SetSavedGamesStatus(6)"),call("SetSavedGamesStatus",() -> PlayServicesJniBridge.SavedGamesDelete(p,"never")));
    // A failed delete records both an error code and a message.
    assertEquals(4000,PlayServicesJniBridge.GetLastErrorCode(p));
    assertEquals("PlayServicesControl::DeleteStep1SnapshotsResultCallback STATUS_SNAPSHOT_NOT_FOUND",PlayServicesJniBridge.GetLastErrorMsg(p));
    // Opening without create leaves no snapshot behind for the failed name.
    assertFalse(Snapshots.STORE.containsKey("never"));
    listed=call("SetSavedGamesStatus",() -> PlayServicesJniBridge.SavedGamesLoad(p,true));
    // After slot1 is deleted only slot2's entry and the status remain.
    assertEquals(2,listed.size());
    assertTrue(listed.get(0).startsWith("SetSavedGamesEntry(slot2,"));

    PlayServicesJniBridge.SavedGamesShowUI(p,"Saves",true,false);
    ShadowActivity.IntentForResult screen=shadowOf(game.activity).getNextStartedActivityForResult();
    assertEquals("com.google.android.gms.games.SAVED_GAMES_SCREEN",screen.intent.getAction());
    // The title given to the screen call travels as the "title" extra.
    assertEquals("Saves",screen.intent.getStringExtra("title"));
    assertEquals(Arrays.asList("SetSavedGamesStatus(0)"),
      call("SetSavedGamesStatus",() -> shadowOf(game.activity).receiveResult(screen.intent,Activity.RESULT_OK,new Intent())));
  }

  private void restart()
  {
    // Takes the activity through pause and stop, then restart and resume. Idling afterwards lets
    // any sign-in work posted by those steps finish before the status is read.
    game.controller.pause().stop();
    game.controller.restart().resume();
    Game.idle();
  }

  @Test
  public void signOutEndsIdleWithoutAutoSignIn()
  {
    connect();
    restart();
    // A signed-in player stays signed in across the restart.
    assertEquals(2,PlayServicesJniBridge.GetAuthenticationStatus(p));
    PlayServicesJniBridge.SignOut(p);
    // SignOut drops the status to 0 at once, without waiting.
    assertEquals(0,PlayServicesJniBridge.GetAuthenticationStatus(p));
    restart();
    // After sign-out a restart leaves the player signed out and unknown.
    assertEquals(0,PlayServicesJniBridge.GetAuthenticationStatus(p));
    assertEquals("???",PlayServicesJniBridge.GetPlayerId(p));

    // Issue 18: signing out from the achievements screen also ends the automatic sign-in.
    connect();
    PlayServicesJniBridge.ShowAchievements(p);
    ShadowActivity.IntentForResult screen=shadowOf(game.activity).getNextStartedActivityForResult();
    // RESULT_SIGN_OUT from the screen acts like SignOut, including across the restart below.
    shadowOf(game.activity).receiveResult(screen.intent,GamesActivityResultCodes.RESULT_SIGN_OUT,null);
    assertEquals(0,PlayServicesJniBridge.GetAuthenticationStatus(p));
    restart();
    assertEquals(0,PlayServicesJniBridge.GetAuthenticationStatus(p));
  }

  @Test
  public void playerSettingsTakenThenMergedWithStored()
  {
    String in="player={credits=7;qualification_score=250;play_services_cancel_count=1;highest_score=30;"
      +"round_results={number=1;highest_score=12;tuck_score=2;};tower_medals={tower=0;gold=2;silver=1;bronze=0;};"
      +"character={index=1;};character={index=2;};};";
    String stored="player={credits=5;qualification_score=300;play_services_cancel_count=4;highest_score=40;"
      +"round_results={number=1;highest_score=10;tuck_score=3;};tower_medals={tower=0;gold=1;silver=0;bronze=2;};"
      +"character={index=0;};character={index=2;};};";
    // Traced: credits add, 7+5=12; the incoming qualification_score 250 is kept over the stored
    // 300; the stored 4 beats 1 and 40 beats 30; round 1 takes 12 over 10 and 3 over 2; medals
    // add, to gold 3, silver 1 and bronze 2; the incoming characters come first, and the stored
    // index 0 not among them is appended.
    String merged="player={credits=12;qualification_score=250;play_services_cancel_count=4;highest_score=40;"
      +"round_results={number=1;highest_score=12;tuck_score=3;};tower_medals={tower=0;gold=3;silver=1;bronze=2;};"
      +"character={index=1;};character={index=2;};character={index=0;};};";
    // With no stored PlayerData the incoming text comes back unchanged.
    assertEquals(Arrays.asList("SetMergedPlayerSettings("+in+")"),deliverPlayerSettings(in));
    // The stored side is read from the "PlayerData" preference.
    MurlJniBridge.SetPreferenceValue(p,"PlayerData",stored);
    assertEquals(Arrays.asList("SetMergedPlayerSettings("+merged+")"),deliverPlayerSettings(in));
  }

  /** The engine requests the player settings; the other app answers with its PlayerData. */
  private List<String> deliverPlayerSettings(String playerData)
  {
    // The request starts the olympic_diving activity for a result, and the answer carries the
    // other app's data in the "PlayerData" extra.
    PlayServicesJniBridge.RequestPlayerSettingsV13(p);
    ShadowActivity.IntentForResult request=shadowOf(game.activity).getNextStartedActivityForResult();
    assertEquals(olympic_diving.class.getName(),request.intent.getComponent().getClassName());
    return call("SetMergedPlayerSettings",
      () -> shadowOf(game.activity).receiveResult(request.intent,Activity.RESULT_OK,new Intent().putExtra("PlayerData",playerData)));
  }
}
