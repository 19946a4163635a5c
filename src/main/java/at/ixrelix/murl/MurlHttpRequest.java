/*
 * Runs one HTTP GET or POST on its own thread, streams the response body to native code through
 * the JNI bridge, then reports success or rejection. Post or Get records the method and starts the
 * thread, and run calls init, create_connection, data_exchange and report in that order. errorMsg
 * is the shared state between these steps: the first failing step sets it, data_exchange skips all
 * I/O when it is already set, and report uses it to choose between the finished and rejected
 * callbacks. An instance can run only once, because Thread.start throws on a second call.
 */
package at.ixrelix.murl;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Process native HTTP Request.
 */
public class MurlHttpRequest extends Thread {

    /**
     * The timeout is converted to whole milliseconds with truncation, so 2.5 seconds becomes 2500.
     */
    public MurlHttpRequest(MurlGLView view, long id, String url, float timeout_sec) {
        mView = view;
        mId   = id;
        mUrl  = url;
        mTimeout = (int)(timeout_sec * 1000);

        this.setName("UrlRequestThread");
    }

    /**
     * The fields are set before start, so run sees them. postData must not be null, because
     * create_connection reads its length.
     */
    public void Post(byte[] postData, String contentType)
    {
        method = POST;
        mPostData = postData;
        mContentType = contentType;

        start();
    }

    public void Get()
    {
        method = GET;

        start();
    }

    @Override
    public void run() {
        init();
        HttpURLConnection connection = create_connection();
        data_exchange(connection);
        report();
    }

    // private fields:
    private static final int GET = 0;
    private static final int POST = 1;

    private final MurlGLView mView;
    private final long mId;
    private final String mUrl;
    private final int mTimeout;
    private int method = GET;
    private byte[] mPostData;
    private String mContentType;
    private String errorMsg = null;

    void init() {
        //Prepare for http connection
        Log.d("Murl", "MurlHttpRequest::UrlRequestThread::init() begin");
        // This sets a JVM-wide system property, so keep-alive is turned off for every later
        // HttpURLConnection in the process, not only this one.
        System.setProperty("http.keepAlive", "false");
    }

    HttpURLConnection create_connection() {
        Log.d("Murl", "MurlHttpRequest::UrlRequestThread::create_connection() begin");
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(mUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(mTimeout);
            // The connect timeout is five seconds longer than the read timeout, so a 2500 ms
            // timeout gives 7500 ms to connect.
            urlConnection.setConnectTimeout(mTimeout + 5000);
            urlConnection.setDoInput(true);

            if( method == GET )
            {
                urlConnection.setRequestMethod("GET");
            }
            else
            {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                // Fixed-length streaming fixes the body size up front, so data_exchange must write
                // exactly mPostData.length bytes.
                urlConnection.setFixedLengthStreamingMode(mPostData.length);
                urlConnection.setRequestProperty("Content-Type", mContentType );
            }
        } catch (Throwable e) {
            // Any failure here, including a malformed URL, is stored so that data_exchange skips
            // its work and report rejects the request. The returned connection may be null or only
            // partly set up.
            errorMsg = "Could not create connection:" + e.getMessage();
        }

        return urlConnection;
    }

    void data_exchange(HttpURLConnection urlConnection) {
        Log.d("Murl", "MurlHttpRequest::UrlRequestThread::data_exchange() begin");
        InputStream in = null;
        OutputStream out = null; // for POST data

        if (errorMsg == null) {
            if (urlConnection == null) {
                errorMsg = "No valid HttpURLConnection";
            } else {
                try {
                    if( method == POST )
                    {
                        out = urlConnection.getOutputStream();
                        out.write(mPostData);
                        out.flush();
                    }

                    // A status outside 200–299 is thrown into the catch below, so a 404, for
                    // example, ends as a rejection with the status message.
                    int resp = urlConnection.getResponseCode();
                    if (resp < 200 || resp > 299) {
                        throw new Exception("HTTP Status Code Error, Response Code " + resp + ", " + urlConnection.getResponseMessage());
                    }
                    in = new BufferedInputStream(urlConnection.getInputStream());

                    // read all data from in:
                    byte[] tmpBuffer = new byte[16384];
                    int bytesRead;
                    int totalBytesRead = 0;
                    long timeNanoseconds = System.nanoTime();
                    // The same buffer is reused for every read, so only the first bytesRead bytes
                    // of each callback hold new data. The loop ends when read returns -1.
                    while ((bytesRead = in.read(tmpBuffer, 0, tmpBuffer.length)) >= 0) {
                        totalBytesRead += bytesRead;

                        // pass data to framework:
                        if (mView != null && mView.IsJniBridgeActive()) {
                            MurlJniBridge.UrlRequestNotifyResponseData(mView.GetNativePlatform(), this.mId, tmpBuffer, bytesRead);
                        } else {
                            // If the view or bridge goes away, reading stops without setting an
                            // error, and report then sends no callback.
                            break;
                        }
                    }
                    double timeSeconds = (System.nanoTime() - timeNanoseconds) * 1E-9;
                    // For example, 1048576 bytes read in 0.5 s gives 2048 KiB/sec.
                    int kiloBytesPerSeconds = (int) (totalBytesRead / timeSeconds / 1024);
                    Log.d("Murl", "MurlHttpRequest::UrlRequestThread::data_exchange() finished, " + totalBytesRead + " bytes in " + timeSeconds + " sec (" + kiloBytesPerSeconds + " KiB/sec)");
                } catch (Exception ex) {
                    // Only Exception is caught here, so Errors thrown during the exchange are not
                    // turned into a rejection.
                    errorMsg = "IO exception: " + ex.getMessage();
                } finally {
                    // close streams:
                    if (in != null) {
                        // Cleanup runs on both success and failure, and close errors are ignored
                        // so they cannot replace errorMsg.
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                        }
                    }
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Throwable th) {
                        }
                    }
                }
            }
        }
    }

    void report()
    {
        Log.d("Murl", "MurlHttpRequest::UrlRequestThread::report() begin");
        // No native callback is sent when the view is null or the bridge is inactive. Otherwise
        // exactly one of finished or rejected is called.
        if (mView == null) {
            Log.d("Murl", "MurlHttpRequest::UrlRequestThread::report(), URL request view is null");
        } else if (!mView.IsJniBridgeActive()) {
            Log.d("Murl", "MurlHttpRequest::UrlRequestThread::report(), URL request IsJniBridgeActive is false");
        } else if (errorMsg == null) {
            Log.d("Murl", "MurlHttpRequest::UrlRequestThread::report(), URL request finished");
            MurlJniBridge.UrlRequestFinished(mView.GetNativePlatform(), mId);
        } else {
            Log.e("Murl", "MurlHttpRequest::UrlRequestThread::report(), URL request rejected: " + errorMsg);
            MurlJniBridge.UrlRequestRejected(mView.GetNativePlatform(), mId);
        }
    }
}
