/*
 * Exercises the engine's platform services under Robolectric, mostly through static MurlJniBridge
 * calls that take the native pointer of a game built in start() and ended in finish(). Files come
 * from the assets and from the private and cache folders. HTTP requests go to a local HttpServer,
 * and each outcome is awaited as a callback that NativeEngine records. Intents, preferences,
 * vibration, boot time and termination are checked on the activity or through its shadows.
 */
package game;

import static at.ixrelix.murl.MurlJniBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Files, HTTP, browser and e-mail, preferences, rumble, terminate and boot time. */
@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest
{
  /**
   * The running game: ptr is the handle every bridge call takes, and activity is the Android
   * activity the services act on.
   */
  private Game game;

  @Before
  public void start()
  {
    // A new game for every test, and finish() ends it after each test whether the test passed or
    // failed.
    game=Game.start();
  }

  @After
  public void finish()
  {
    game.finish();
  }

  // On the JVM FileDescriptor has no field "descriptor", so GetResourceFileHandle gives null even
  // for an uncompressed asset; only openFd (its first step) and the missing asset can be shown.
  @Test
  public void j8FilesAreReadFromAssetsAndCategoryFolders() throws Exception
  {
    long p=game.ptr;
    // (left open: closing it under Robolectric needs java.io opened to reflection)
    assertEquals(22,game.activity.getAssets().openFd("files/hello.txt").getLength());
    // For an absent asset the handle lookup gives null rather than an empty handle.
    assertNull(GetResourceFileHandle(p,"files/missing.txt"));
    // With category "RESOURCE" the whole asset is read into a byte array. The 22 bytes checked
    // above are this text with its trailing newline.
    assertEquals("Hello from the assets\n",new String(MapFileOldVersion(p,"files/hello.txt","RESOURCE"),StandardCharsets.UTF_8));

    // Category names map to the activity's files and cache folders. The lookup is case-sensitive,
    // so "private" is unknown and yields an empty string rather than null.
    String priv=GetCategoryPath(p,"PRIVATE");
    assertEquals(game.activity.getFilesDir().getAbsolutePath(),priv);
    assertEquals(game.activity.getCacheDir().getAbsolutePath(),GetCategoryPath(p,"CACHE"));
    assertEquals("",GetCategoryPath(p,"private"));
    // A file written straight into the private folder is then found by its bare name, relative to
    // that folder.
    Files.write(new File(priv,"save.dat").toPath(),"level=3".getBytes(StandardCharsets.UTF_8));
    assertEquals("level=3",new String(MapFileOldVersion(p,"save.dat","PRIVATE"),StandardCharsets.UTF_8));
    // A name that is absent gives null in both categories, PRIVATE and RESOURCE.
    assertNull(MapFileOldVersion(p,"missing.dat","PRIVATE"));
    assertNull(MapFileOldVersion(p,"files/missing.txt","RESOURCE"));
  }

  @Test
  public void j8ExistsTellsFilesFromFoldersAndCreateFolderMakesParents() throws Exception
  {
    long p=game.ptr;
    // A two-level path under the cache folder, so neither a nor b exists yet.
    String dir=GetCategoryPath(p,"CACHE")+"/a/b";
    assertEquals(0,FolderExists(p,dir));
    // Both absent levels are made in one call, which returns 1.
    assertEquals(1,CreateFolder(p,dir));
    assertEquals(1,FolderExists(p,dir));
    // FileExists is 0 for a folder, just as FolderExists below is 0 for a plain file.
    assertEquals(0,FileExists(p,dir));
    // Creating a folder that already exists still counts as success.
    assertEquals(1,CreateFolder(p,dir));

    File file=new File(dir,"f");
    assertEquals(0,FileExists(p,file.getPath()));
    assertTrue(file.createNewFile());
    assertEquals(1,FileExists(p,file.getPath()));
    assertEquals(0,FolderExists(p,file.getPath()));
    // A path whose parent is a plain file cannot be made, so the result is 0.
    assertEquals(0,CreateFolder(p,file.getPath()+"/g"));
  }

  @Test
  public void j9GetAndPostDeliverDataAndRejectFailures() throws Exception
  {
    // Port 0 lets the system choose a free port. The echo handler answers with the method, the
    // Content-Type header and the body, joined by spaces, so the form of each request can be read
    // back.
    HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
    server.createContext("/echo",exchange ->
    {
      byte[] body=(exchange.getRequestMethod()+" "+exchange.getRequestHeaders().getFirst("Content-Type")+" "
          +new String(exchange.getRequestBody().readAllBytes(),StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200,body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    int closedPort;
    // Binding a free loopback port and closing it at once leaves a port where nothing listens, for
    // a request that must fail to connect.
    try (ServerSocket socket=new ServerSocket(0,1,InetAddress.getLoopbackAddress()))
    {
      closedPort=socket.getLocalPort();
    }
    try
    {
      String url="http://127.0.0.1:"+server.getAddress().getPort();
      // The second argument is the request id that comes back in each callback.
      SendGetUrlRequest(game.ptr,1,url+"/echo",5);
      SendPostUrlRequest(game.ptr,2,url+"/echo","a=b".getBytes(StandardCharsets.UTF_8),"text/plain",5);
      // HttpServer answers an unregistered path with 404, which is reported as rejected, like the
      // refused connection of request 4.
      SendGetUrlRequest(game.ptr,3,url+"/missing",5);
      SendGetUrlRequest(game.ptr,4,"http://127.0.0.1:"+closedPort+"/",5);
      for (String call: new String[] {"UrlRequestFinished(1)","UrlRequestFinished(2)","UrlRequestRejected(3)","UrlRequestRejected(4)"})
      {
        game.waitForCall(call);
      }
    }
    finally
    {
      // Stopped in finally so the server goes away even when a wait fails.
      server.stop(0);
    }
    // A GET sends no Content-Type, so getFirst gives null and the body is empty, which gives "GET
    // null ".
    assertData(1,"GET null ");
    assertData(2,"POST text/plain a=b");
    // Exactly two data callbacks are recorded, so neither rejected request delivered data.
    assertEquals(2,NativeEngine.calls("UrlRequestNotifyResponseData").size());
  }

  // The recorded data is the whole read buffer; only its first bytes (the length given) count.
  private static void assertData(long id,String text)
  {
    String prefix="UrlRequestNotifyResponseData("+id+",";
    // When no entry matches, orElse returns the bare prefix, which fails the check below with that
    // prefix as the message.
    String entry=NativeEngine.calls("UrlRequestNotifyResponseData").stream().filter(c -> c.startsWith(prefix)).findFirst().orElse(prefix);
    // For example, id 2 needs an entry starting "UrlRequestNotifyResponseData(2,POST text/plain
    // a=b" and ending ",19)", where 19 is that text's length.
    assertTrue(entry,entry.startsWith(prefix+text)&&entry.endsWith(","+text.length()+")"));
  }

  @Test
  public void j10BrowserAndEmailIntentsAreStarted()
  {
    OpenUrlInSystemBrowser(game.ptr,"https://example.com/game");
    Intent view=shadowOf(game.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW,view.getAction());
    assertEquals("https://example.com/game",view.getDataString());

    assertEquals(1,SendEmail(game.ptr,"Score","I dived",new String[] {"a@x.org"},new String[] {"c@x.org"},null));
    Intent chooser=shadowOf(game.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER,chooser.getAction());
    // The send intent is wrapped inside the chooser as EXTRA_INTENT.
    Intent mail=chooser.getParcelableExtra(Intent.EXTRA_INTENT,Intent.class);
    assertEquals(Intent.ACTION_SEND,mail.getAction());
    assertEquals("message/rfc2822",mail.getType());
    assertArrayEquals(new String[] {"a@x.org"},mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertArrayEquals(new String[] {"c@x.org"},mail.getStringArrayExtra(Intent.EXTRA_CC));
    assertEquals("Score",mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("I dived",mail.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void j13PreferencesAreSetReadAndRemoved()
  {
    long p=game.ptr;
    assertEquals(0,PreferenceExists(p,"best"));
    // A key that was never set reads as an empty string, not null.
    assertEquals("",GetPreferenceValue(p,"best"));
    assertEquals(1,SetPreferenceValue(p,"best","9.5"));
    assertEquals(1,PreferenceExists(p,"best"));
    assertEquals("9.5",GetPreferenceValue(p,"best"));
    // Values land in the activity's own private preferences, so getPreferences sees them directly.
    assertEquals("9.5",game.activity.getPreferences(Context.MODE_PRIVATE).getString("best",null));
    assertEquals(1,PreferenceRemove(p,"best"));
    assertEquals(0,PreferenceExists(p,"best"));
  }

  @Test
  public void j15RumbleBootTimeAndTerminate()
  {
    Rumble(game.ptr,250);
    Vibrator vibrator=game.activity.getSystemService(Vibrator.class);
    // 250 ms becomes the pattern of no delay then 250 ms on, and a repeat of -1 plays it once.
    assertArrayEquals(new long[] {0,250},shadowOf(vibrator).getPattern());
    assertEquals(-1,shadowOf(vibrator).getRepeat());

    // Robolectric's wall clock is its uptime clock; a deep sleep moves only the time since boot.
    ShadowSystemClock.simulateDeepSleep(Duration.ofMillis(7500));
    // The wall clock stays while the time since boot grows by 7500 ms, so boot time falls to -7500
    // ms, which is given in whole seconds as "-7".
    assertEquals("-7",GetBootTimeSeconds());

    assertFalse(game.activity.isFinishing());
    PostTerminateRequest(game.ptr);
    // The terminate request finishes the activity, as isFinishing shows.
    assertTrue(game.activity.isFinishing());
  }
}
