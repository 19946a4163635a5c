package at.ixrelix.parse;

/**
 * The configuration details for push notifications using Parse.com
 *
 */
public class ParseConfiguration
{
    // log settings
    static public final String TAG = "[PARSE] Murl";

    // Parse application id
    static public final String APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";

    // Parse client key
    static public final String CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
}
