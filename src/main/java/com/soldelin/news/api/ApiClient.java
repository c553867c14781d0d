/*
 * Each public call builds a path and query string and passes it through get or post to send. send
 * calls onRequestStart, queues request on the thread pool, and hands the result to deliver, which
 * posts onResponse to the main thread. request performs the HTTP exchange and turns the reply into
 * an ApiResponse whose data is the raw JSON text of the "data" member, left for ResponseParser to
 * read. The base URL and session key are shared state set from outside. setBaseUrl has to run
 * before any request, and the session key is added only to the comment and vote posts.
 */
package com.soldelin.news.api;

import android.os.Handler;
import android.os.Looper;

import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.entity.News;
import com.soldelin.news.util.AppUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the news server. Every call runs onRequestStart on the caller's thread, the request on
 * a small thread pool and onResponse on the main thread. The server answers
 * {"status": ..., "data": ...}; a network failure or an answer that is not JSON becomes status
 * ERROR_OCCURED.
 */
public class ApiClient {

    /**
     * Created lazily by the synchronized getInstance, so all callers share one base URL, one
     * session key and one pool.
     */
    private static ApiClient instance;

    /**
     * Four worker threads: up to four requests run at once, and further ones wait in the pool's
     * queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper, so deliver can run callbacks on the UI thread whatever thread the
     * request ran on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String baseUrl;
    /**
     * Null while signed out; encode turns null into an empty string, so posts then carry
     * "session=".
     */
    private String sessionKey;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void fetchCountries(ResponseCallback cb) {
        get("countries", cb);
    }

    public void fetchLeagues(ResponseCallback cb) {
        get("leagues", cb);
    }

    public void fetchTags(int vid, ResponseCallback cb) {
        get("tags?vid=" + vid, cb);
    }

    public void fetchNews(News news, ResponseCallback cb) {
        get("news/" + news.getNid(), cb);
    }

    public void fetchMagazine(News news, ResponseCallback cb) {
        get("magazine/" + news.getNid(), cb);
    }

    /**
     * One page of news from offset. tids (comma list), filter and type are sent only when given.
     */
    public void getNews(String tids, int offset, String filter, String type, ResponseCallback cb) {
        // Parameters passed as null are left out rather than sent empty. Example: tids "3,5" is
        // sent as tids=3%2C5, because encode URL-encodes the comma.
        String path = "news?offset=" + offset + "&count=" + AppUtils.PAGE_SIZE;
        if (tids != null) {
            path += "&tids=" + encode(tids);
        }
        if (filter != null) {
            path += "&filter=" + encode(filter);
        }
        if (type != null) {
            path += "&type=" + encode(type);
        }
        get(path, cb);
    }

    public void getRecentNews(ResponseCallback cb) {
        get("recent", cb);
    }

    public void fetchAd(ResponseCallback cb) {
        get("ad", cb);
    }

    public void fetchOtherApps(String packageName, ResponseCallback cb) {
        get("otherapps?package=" + encode(packageName), cb);
    }

    public void checkVersion(String packageName, ResponseCallback cb) {
        get("version?package=" + encode(packageName), cb);
    }

    public void sendComment(Integer nid, String text, ResponseCallback cb) {
        post("comment", "nid=" + nid + "&comment=" + encode(text) + "&session=" + encode(sessionKey), cb);
    }

    /**
     * Hands a List of Comment to the callback when the server answers OK, else the ApiResponse.
     */
    public void loadComments(int nid, int count, int offset, final ResponseCallback cb) {
        // Built here rather than through get because the result is parsed on the worker thread
        // before it is delivered.
        final String url = baseUrl + "comments?nid=" + nid + "&count=" + count + "&offset=" + offset;
        cb.onRequestStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = request(url, null);
                Object result = response;
                if (response.getStatus() == ApiResponse.Status.OK) {
                    // Only an OK answer is replaced by the parsed list. Any other status reaches
                    // the callback as the ApiResponse itself, so the callback has to check which
                    // type it received.
                    result = ResponseParser.parseComments(response.getData());
                }
                deliver(cb, result);
            }
        });
    }

    public void vote(String action, String entityType, Integer nid, int value, ResponseCallback cb) {
        post("vote", "action=" + encode(action) + "&entity_type=" + encode(entityType) + "&nid=" + nid
                + "&value=" + value + "&session=" + encode(sessionKey), cb);
    }

    /**
     * Page page of a user's content of the given type (content_article, content_news,
     * content_image, content_note).
     */
    public void requestContent(String type, int pageSize, int page, int uid, ResponseCallback cb) {
        get("content?type=" + encode(type) + "&uid=" + uid + "&offset=" + (page * pageSize) + "&count=" + pageSize, cb);
    }

    public void login(String username, String password, ResponseCallback cb) {
        post("login", "username=" + encode(username) + "&password=" + encode(password), cb);
    }

    public void fetchRanking(int lid, ResponseCallback cb) {
        get("ranking?lid=" + lid, cb);
    }

    public void fetchMatches(int lid, ResponseCallback cb) {
        get("matches?lid=" + lid, cb);
    }

    public void fetchMatchEvents(int mid, ResponseCallback cb) {
        get("events?mid=" + mid, cb);
    }

    private void get(String path, ResponseCallback cb) {
        // Paths are appended with no separator, so baseUrl has to carry any trailing slash itself.
        send(baseUrl + path, null, cb);
    }

    private void post(String path, String form, ResponseCallback cb) {
        send(baseUrl + path, form, cb);
    }

    private void send(final String url, final String form, final ResponseCallback cb) {
        // Runs on the caller's thread before the request is queued, so a progress indicator can
        // appear before any network work starts.
        cb.onRequestStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. request turns exceptions into an ERROR_OCCURED response,
                // so a failed call still reaches onResponse once.
                deliver(cb, request(url, form));
            }
        });
    }

    private void deliver(final ResponseCallback cb, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onResponse(result);
            }
        });
    }

    /**
     * GET when form is null, else POST of the form-encoded text.
     */
    private ApiResponse request(String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading; when either runs out, the exception
            // ends as an ERROR_OCCURED answer.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (form != null) {
                connection.setRequestMethod("POST");
                // Has to be set before getOutputStream so that the connection sends a request
                // body. The form goes out as UTF-8 to match the declared charset.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // HttpURLConnection throws here for an HTTP error status, so a 4xx or 5xx reply also
            // ends as ERROR_OCCURED.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();

            // A reply that is not a JSON object throws here and is caught below.
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            Object data = json.opt("data");
            // A JSON null and an absent member both give null data. An array or object is kept as
            // its JSON text, which ResponseParser parses again.
            String dataText = (data == null || data == JSONObject.NULL) ? null : data.toString();
            return new ApiResponse(toStatus(json.optString("status")), dataText);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(ApiResponse.Status.ERROR_OCCURED, null);
        } finally {
            // Runs on success and failure alike, after the return value has been computed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static ApiResponse.Status toStatus(String status) {
        try {
            // valueOf needs the exact constant name. A missing status arrives from optString as ""
            // and, like any unknown name, maps to ERROR_OCCURED.
            return ApiResponse.Status.valueOf(status);
        } catch (IllegalArgumentException e) {
            return ApiResponse.Status.ERROR_OCCURED;
        }
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Not reached in practice, since every Java platform has to support UTF-8.
            return value;
        }
    }
}
