package game;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's Application in tests (robolectric.properties). Parse keeps its state for the whole
 * JVM, so each test's Application would initialise it again; it is reset after every test.
 */
public class TestApplication extends com.garrolor.olympic_diving.Application implements TestLifecycleApplication
{
  @Override
  public void beforeTest(Method method)
  {
  }

  @Override
  public void prepareTest(Object test)
  {
  }

  @Override
  public void afterTest(Method method)
  {
    // Parse 1.13.1's destroy throws once when its command cache never went online (no network
    // here); it has dropped the cache by then, and the second call resets the rest.
    try
    {
      ReflectionHelpers.callStaticMethod(com.parse.Parse.class,"destroy");
    }
    catch (RuntimeException e)
    {
      ReflectionHelpers.callStaticMethod(com.parse.Parse.class,"destroy");
    }
  }
}
