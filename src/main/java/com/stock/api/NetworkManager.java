/*
 * Queues network requests and runs them one at a time on a single background thread, handing each
 * result to a ResponseCallback. A caller gets the shared manager from getInstance, whose first
 * call builds the worker and starts it. The request methods pack a numeric type and a params list,
 * URL first, into a NetworkRequest and append it to the worker's queue. The worker takes the
 * oldest request on each pass, every 500 ms, and dispatch picks by type the plain or secure
 * fetcher and the result form: bytes, string or stream. Callbacks therefore run on the worker
 * thread, not on the thread that called request.
 */
package com.stock.api;

import android.content.ContentValues;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.ConnectionPoolTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.conn.ConnectTimeoutException;

public class NetworkManager {
    private final String logTag = "NetworkManager";
    /**
     * Created on the first getInstance call; later calls return the same object, so every caller
     * shares one queue and one worker thread.
     */
    private static NetworkManager instance = null;
    private RequestWorker worker;
    /**
     * Holds the most recently built request; each request call replaces it, while the worker's
     * queue keeps its own reference to every queued request.
     */
    private NetworkRequest pendingRequest;

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private NetworkManager() {
        instance = this;
        // The worker is started here, so creating the manager is what begins the polling loop;
        // nothing in this class clears the worker's running flag, so the loop is not stopped from
        // here.
        worker = new RequestWorker();
        worker.start();
    }


    /**
     * Queues a type 2 request, which dispatch answers by passing the result of
     * fetcher.fetchString(url) to onString. A null or empty URL goes to onEmptyUrl instead and
     * nothing is queued, so the callback is never reached. Example: request(u, cb) with a
     * non-empty u yields params [u], and the worker later calls cb.onString with the fetched text.
     * The method is synchronized on the manager, so two callers cannot interleave while building
     * pendingRequest.
     */
    public synchronized void request(String url, ResponseCallback callback) {
        if (url != null && !"".equals(url)) {
            // Logs the URL at error level, the level used for all logging here.
            Log.e(logTag, url);
            pendingRequest = new NetworkRequest();
            pendingRequest.type = 2;
            pendingRequest.callback = callback;
            pendingRequest.params.add(url);
            worker.add(pendingRequest);
        } else {
            onEmptyUrl();
        }
    }

    /**
     * Queues a type 6 request with params [url, param]; dispatch passes the result of
     * fetcher.fetchString(url, param) to onString. Both strings must be non-null and non-empty: a
     * bad URL goes to onEmptyUrl and a bad param to onEmptyParam, and in either case nothing is
     * queued and the callback is never reached.
     */
    public synchronized void request(String url, String param, ResponseCallback callback) {
        // Runs before the checks, so a null URL or param is logged as the text "null".
        Log.e(logTag, "url:" + url + "param:" + param);
        if (url != null && !"".equals(url)) {
            if (param != null && !"".equals(param)) {
                pendingRequest = new NetworkRequest();
                pendingRequest.type = 6;
                pendingRequest.callback = callback;
                pendingRequest.params.add(url);
                pendingRequest.params.add(param);
                worker.add(pendingRequest);
            } else {
                onEmptyParam();
            }

        } else {
            onEmptyUrl();
        }
    }

    private void onEmptyUrl() {

    }

    private void onEmptyParam() {

    }

    /**
     * Consumes queued requests first in, first out on its own thread, at most one request per loop
     * pass.
     */
    class RequestWorker extends Thread {
        boolean running = false;
        /**
         * Pause after each pass. With four requests queued at once and instant fetches, the first
         * starts at once and the fourth no sooner than 1500 ms later, after three sleeps.
         */
        int intervalMillis = 500;
        /**
         * Guarded by the worker's own monitor: add and the removal in run both lock this object.
         */
        List<NetworkRequest> queue = new LinkedList<NetworkRequest>();
        /**
         * Serves types 1–9, 13–15, 19–21, 26 and 27; secureFetcher serves 10–12, 16–18 and 22–24,
         * and type 25 builds its own HttpClient.
         */
        HttpFetcher fetcher;
        SecureHttpFetcher secureFetcher;

        /**
         * Sets the loop to run and looks up both fetcher singletons once; the thread itself is
         * started by NetworkManager, not here.
         */
        RequestWorker() {
            running = true;
            fetcher = HttpFetcher.getInstance();
            secureFetcher = SecureHttpFetcher.getInstance();
        }

        synchronized void add(NetworkRequest request) {
            queue.add(request);
        }

        @Override
        public void run() {
            while (running) {
                NetworkRequest pg = null;
                // With an empty queue the pass goes straight to the sleep, so an idle worker wakes
                // about twice a second.
                if (queue.size() != 0) {
                    synchronized (this) {
                        // Takes the head of the list, so requests run in the order they were
                        // added.
                        pg = queue.remove(0);
                    }
                    // Failures reach the callback in a fixed order. IllegalStateException gives
                    // onErrorCode(-1), then onString(null). Timeouts give onString("TIMEOUT"),
                    // then onErrorCode(-3). Other IOExceptions give onString(null), then
                    // onErrorCode(-2). Since onString is also called on failure, a callback has to
                    // check its value or the error code. Any other runtime exception is logged
                    // and the loop goes on.
                    try {
                        dispatch(pg);
                    } catch (IllegalStateException e) {
                        if (pg.callback != null) {
                            pg.callback.onErrorCode(-1);
                            pg.callback.onString(null);
                        }
                        e.printStackTrace();
                    } catch (ConnectTimeoutException e) {
                        if (pg.callback != null) {
                            pg.callback.onString("TIMEOUT");
                            pg.callback.onErrorCode(-3);
                        }
                        e.printStackTrace();
                    } catch (ConnectionPoolTimeoutException e) {
                        if (pg.callback != null) {
                            pg.callback.onString("TIMEOUT");
                            pg.callback.onErrorCode(-3);
                        }
                        e.printStackTrace();
                    } catch (SocketTimeoutException e) {
                        if (pg.callback != null) {
                            pg.callback.onString("TIMEOUT");
                            pg.callback.onErrorCode(-3);
                        }
                        e.printStackTrace();
                    } catch (IOException e) {
                        if (pg.callback != null) {
                            pg.callback.onString(null);
                            pg.callback.onErrorCode(-2);
                        }
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Runs after every pass, whether or not a request was handled, so a newly
                    // added request can wait up to about 500 ms before it starts.
                    Thread.sleep(intervalMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // params[0] is always the URL; params[1] (and params[2]) carry the request body, typed by request type
        void dispatch(NetworkRequest pg) throws IllegalStateException, IOException {
            // Logs the request through its toString.
            Log.e(logTag, "pkg:" + pg);
            // A null request is skipped, and a type that matches no case falls through the switch,
            // so that request ends without any callback.
            if (pg != null) {
                switch (pg.type) {
                    // Every case reads params[0] as a String URL. The request methods here build
                    // only types 2 and 6; for other types, a params list of the wrong shape makes
                    // a cast or get throw ClassCastException or IndexOutOfBoundsException, which
                    // run() only logs, so the callback then hears nothing.
                    case 1:
                        String url1 = (String) pg.params.get(0);
                        byte[] b = fetcher.fetchBytes(url1);
                        if (pg.callback != null) {
                            pg.callback.onBytes(b);
                        }
                        break;
                    case 2:
                        String url2 = (String) pg.params.get(0);
                        String s = fetcher.fetchString(url2);
                        Log.e(logTag, "resultString>>:" + s);
                        if (pg.callback != null) {
                            pg.callback.onString(s);
                        }
                        break;
                    // The stream is handed over open; dispatch does not close it, so reading and
                    // closing it fall to the callback.
                    case 3:
                        String url3 = (String) pg.params.get(0);
                        InputStream is = fetcher.fetchStream(url3);
                        if (pg.callback != null) {
                            pg.callback.onStream(is);
                        }
                        break;
                    // Types 4 and 5 take a String in params[1], passed as the second argument of
                    // fetchBytes or fetchStream.
                    case 4:
                        String url4 = (String) pg.params.get(0);
                        String encoding1 = (String) pg.params.get(1);
                        byte[] b1 = fetcher.fetchBytes(url4, encoding1);
                        if (pg.callback != null) {
                            pg.callback.onBytes(b1);
                        }
                        break;
                    case 5:
                        String url5 = (String) pg.params.get(0);
                        String encoding2 = (String) pg.params.get(1);
                        InputStream is1 = fetcher.fetchStream(url5, encoding2);
                        if (pg.callback != null) {
                            pg.callback.onStream(is1);
                        }
                        break;
                    // This case passes IO and runtime exceptions on to run()'s handlers, which
                    // report them to the callback. Any other exception is only logged.
                    case 6:
                        try {
                            // Both elements are present for requests built by request(url, param,
                            // callback), which always adds the URL and then the param.
                            if (pg.params.size() > 0) {
                                String url = (String) pg.params.get(0);
                                String param = (String) pg.params.get(1);
                                String sss;
                                sss = fetcher.fetchString(url, param);
                                if (pg.callback != null) {
                                    pg.callback.onString(sss);
                                }
                            }
                        } catch (Exception e) {
                            if (e instanceof IOException) {
                                throw (IOException) e;
                            }
                            if (e instanceof RuntimeException) {
                                throw (RuntimeException) e;
                            }
                            e.printStackTrace();
                        }
                        break;
                    // Types 7 to 12 take a Map of String pairs in params[1]; 7–9 use the plain
                    // fetcher and 10–12 the secure one, each trio returning bytes, stream, then
                    // string. Example: type 11 calls secureFetcher.fetchStream(url, map) and
                    // passes the stream to onStream.
                    case 7:
                        String url7 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        Map<String, String> params = (Map<String, String>) pg.params.get(1);
                        byte[] b2 = fetcher.fetchBytes(url7, params);
                        if (pg.callback != null) {
                            pg.callback.onBytes(b2);
                        }
                        break;
                    case 8:
                        String url8 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        Map<String, String> params1 = (Map<String, String>) pg.params.get(1);
                        InputStream is2 = fetcher.fetchStream(url8, params1);
                        if (pg.callback != null) {
                            pg.callback.onStream(is2);
                        }
                        break;
                    case 9:
                        String url9 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        Map<String, String> params2 = (Map<String, String>) pg.params.get(1);
                        String s1 = fetcher.fetchString(url9, params2);
                        if (pg.callback != null) {
                            pg.callback.onString(s1);
                        }
                        break;
                    case 10:
                        String url10 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        Map<String, String> params3 = (Map<String, String>) pg.params.get(1);
                        byte[] b3 = secureFetcher.fetchBytes(url10, params3);
                        if (pg.callback != null) {
                            pg.callback.onBytes(b3);
                        }
                        break;
                    case 11:
                        String url11 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        Map<String, String> params4 = (Map<String, String>) pg.params.get(1);
                        InputStream is3 = secureFetcher.fetchStream(url11, params4);
                        if (pg.callback != null) {
                            pg.callback.onStream(is3);
                        }
                        break;
                    case 12:
                        String url12 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        Map<String, String> params5 = (Map<String, String>) pg.params.get(1);
                        String s2 = secureFetcher.fetchString(url12, params5);
                        if (pg.callback != null) {
                            pg.callback.onString(s2);
                        }
                        break;
                    // Types 13 to 18 repeat that bytes, stream, string pattern with a raw List in
                    // params[1]: plain fetcher for 13–15, secure fetcher for 16–18.
                    case 13:
                        String url13 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        List params6 = (List) pg.params.get(1);
                        byte[] b4 = fetcher.fetchBytes(url13, params6);
                        if (pg.callback != null) {
                            pg.callback.onBytes(b4);
                        }
                        break;
                    case 14:
                        String url14 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        List params7 = (List) pg.params.get(1);
                        InputStream is5 = fetcher.fetchStream(url14, params7);
                        if (pg.callback != null) {
                            pg.callback.onStream(is5);
                        }
                        break;
                    case 15:
                        String url15 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        List params8 = (List) pg.params.get(1);
                        String s3 = fetcher.fetchString(url15, params8);
                        if (pg.callback != null) {
                            pg.callback.onString(s3);
                        }
                        break;
                    case 16:
                        String url16 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        List params9 = (List) pg.params.get(1);
                        byte[] b5 = secureFetcher.fetchBytes(url16, params9);
                        if (pg.callback != null) {
                            pg.callback.onBytes(b5);
                        }
                        break;
                    case 17:
                        String url17 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        List params10 = (List) pg.params.get(1);
                        InputStream is7 = secureFetcher.fetchStream(url17, params10);
                        if (pg.callback != null) {
                            pg.callback.onStream(is7);
                        }
                        break;
                    case 18:
                        String url18 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        List params11 = (List) pg.params.get(1);
                        String s5 = secureFetcher.fetchString(url18, params11);
                        if (pg.callback != null) {
                            pg.callback.onString(s5);
                        }
                        break;
                    // Types 19 to 24 repeat the pattern with ContentValues in params[1]: plain
                    // fetcher for 19–21, secure fetcher for 22–24.
                    case 19:
                        String url19 = (String) pg.params.get(0);
                        ContentValues cv = (ContentValues) pg.params.get(1);
                        byte[] b6 = fetcher.fetchBytes(url19, cv);
                        if (pg.callback != null) {
                            pg.callback.onBytes(b6);
                        }
                        break;
                    case 20:
                        String url20 = (String) pg.params.get(0);
                        ContentValues cv1 = (ContentValues) pg.params.get(1);
                        InputStream is9 = fetcher.fetchStream(url20, cv1);
                        if (pg.callback != null) {
                            pg.callback.onStream(is9);
                        }
                        break;
                    case 21:
                        String url21 = (String) pg.params.get(0);
                        ContentValues cv2 = (ContentValues) pg.params.get(1);
                        String s6 = fetcher.fetchString(url21, cv2);
                        if (pg.callback != null) {
                            pg.callback.onString(s6);
                        }
                        break;
                    case 22:
                        String url22 = (String) pg.params.get(0);
                        ContentValues cv3 = (ContentValues) pg.params.get(1);
                        byte[] b7 = secureFetcher.fetchBytes(url22, cv3);
                        if (pg.callback != null) {
                            pg.callback.onBytes(b7);
                        }
                        break;
                    case 23:
                        String url23 = (String) pg.params.get(0);
                        ContentValues cv4 = (ContentValues) pg.params.get(1);
                        InputStream is11 = secureFetcher.fetchStream(url23, cv4);
                        if (pg.callback != null) {
                            pg.callback.onStream(is11);
                        }
                        break;
                    case 24:
                        String url24 = (String) pg.params.get(0);
                        ContentValues cv5 = (ContentValues) pg.params.get(1);
                        String s7 = secureFetcher.fetchString(url24, cv5);
                        if (pg.callback != null) {
                            pg.callback.onString(s7);
                        }
                        break;
                    // Type 25 posts params[1], a Part array, as a multipart body through a fresh
                    // HttpClient for this request alone, with a 60000 ms connect timeout and a
                    // 30000 ms socket timeout.
                    case 25:
                        String url25 = (String) pg.params.get(0);
                        Part[] parts = (Part[]) pg.params.get(1);
                        PostMethod postMethod = new PostMethod(url25);
                        HttpMethodParams httpMethodParams = new HttpMethodParams();
                        MultipartRequestEntity mp = new MultipartRequestEntity(parts, httpMethodParams);
                        postMethod.setRequestEntity(mp);
                        HttpClient client = new HttpClient();
                        HttpConnectionManagerParams chmp = client.getHttpConnectionManager().getParams();
                        chmp.setConnectionTimeout(60000);
                        chmp.setSoTimeout(30000);
                        // Stays empty unless the server answers 200, so any other status reaches
                        // onString as "" with no error code, which a callback can tell apart from
                        // the null sent on IO failure.
                        String sss = "";
                        try {
                            int stateCode = client.executeMethod(postMethod);
                            if (stateCode == 200) {
                                sss = postMethod.getResponseBodyAsString();
                            }
                        } finally {
                            // Releases the connection even when executeMethod or reading the body
                            // throws; the exception still propagates to run(), and the callback
                            // below is then skipped.
                            postMethod.releaseConnection();
                        }
                        if (pg.callback != null) {
                            pg.callback.onString(sss);
                        }
                        break;
                    // Type 26 fetches a stream with a String in params[1] and hands it to
                    // onStreamView together with the request's view, so the callback learns which
                    // view the data is for.
                    case 26:
                        String url26 = (String) pg.params.get(0);
                        InputStream is13 = fetcher.fetchStream(url26, (String) pg.params.get(1));
                        if (pg.callback != null) {
                            pg.callback.onStreamView(is13, pg.view);
                        }
                        break;
                    // Type 27 takes three params: the URL, a Map of form fields, and in params[2]
                    // a second Map passed as the files argument of fetchString.
                    case 27:
                        String url27 = (String) pg.params.get(0);
                        @SuppressWarnings("unchecked")
                        Map<String, String> params14 = (Map<String, String>) pg.params.get(1);
                        Map<String, String> files = (Map<String, String>) pg.params.get(2);
                        String sss1 = fetcher.fetchString(url27,params14, files);
                        if (pg.callback != null) {
                            pg.callback.onString(sss1);
                        }
                        break;
                }
            }
        }
    }

}
