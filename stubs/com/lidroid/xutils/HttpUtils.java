// Replacement for xUtils (stubs/): HttpUtils sends a request with HttpURLConnection on a worker thread and
// calls the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpUtils {

    /**
     * Both timeouts start at 0 here, which HttpURLConnection takes as no limit; xUtils starts its
     * connect timeout at a set limit.
     */
    private int soTimeout;
    private int connTimeout;
    private long cacheExpiry;
    // GET url -> its last answer
    private final Map<String, CachedAnswer> cache = new ConcurrentHashMap<String, CachedAnswer>();

    private static class CachedAnswer {
        final long time;
        final String body;

        CachedAnswer(long time, String body) {
            this.time = time;
            this.body = body;
        }
    }

    /** Read timeout, ms. */
    public void configSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    /** Connect timeout, ms. */
    public void configTimeout(int timeout) {
        connTimeout = timeout;
    }

    /** A GET answered less than this many ms ago is answered again from memory. */
    public void configCurrentHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
    }

    /**
     * Returns nothing in this stub, so a sent request can't be cancelled; xUtils's send returns a
     * handler for that and takes callbacks of other result types too.
     */
    public void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<String> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final RequestParams requestParams = params != null ? params : new RequestParams();
        String query = encode(requestParams.getQueryParams());
        final String requestUrl = query.length() == 0 ? url : url + "?" + query;
        callBack.setRequestUrl(requestUrl);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread() {
            @Override
            public void run() {
                try {
                    CachedAnswer cached = method == HttpRequest.HttpMethod.GET ? cache.get(requestUrl) : null;
                    String body;
                    if (cached != null && System.currentTimeMillis() - cached.time < cacheExpiry) {
                        body = cached.body;
                    } else {
                        // Each request is tried once here, while xUtils retries a failed request a
                        // set number of times.
                        body = request(method, requestUrl, requestParams, callBack, handler);
                        if (method == HttpRequest.HttpMethod.GET) {
                            cache.put(requestUrl, new CachedAnswer(System.currentTimeMillis(), body));
                        }
                    }
                    final ResponseInfo<String> responseInfo = new ResponseInfo<String>(body);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(responseInfo);
                        }
                    });
                } catch (Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<String> callBack, Handler handler) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(soTimeout);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                writeBody(conn, params, callBack, handler);
            }
            int status = conn.getResponseCode();
            if (status >= 400) {
                throw new HttpException(status + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                // Reading the response is not reported through onLoading here; xUtils also calls
                // it while downloading, with isUploading false.
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** A form when no file was added, else multipart/form-data; upload progress goes to onLoading. */
    private void writeBody(HttpURLConnection conn, RequestParams params, final RequestCallBack<String> callBack,
            Handler handler) throws IOException {
        List<Object> parts = new ArrayList<Object>(); // byte[] or File
        if (params.getFileParams().isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            parts.add(encode(params.getBodyParams()).getBytes("UTF-8"));
        } else {
            String boundary = "----xutils" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (String[] field : params.getBodyParams()) {
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                        + field[1] + "\r\n").getBytes("UTF-8"));
            }
            for (String[] field : params.getFileParams()) {
                File file = new File(field[1]);
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: " + field[2] + "\r\n\r\n").getBytes("UTF-8"));
                parts.add(file);
                parts.add("\r\n".getBytes("UTF-8"));
            }
            parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        long size = 0;
        for (Object part : parts) {
            size += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        final long total = size;
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        long current = 0;
        byte[] buf = new byte[8192];
        for (Object part : parts) {
            InputStream in = part instanceof File ? new FileInputStream((File) part)
                    : new ByteArrayInputStream((byte[]) part);
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    final long sent = current;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, sent, true);
                        }
                    });
                }
            } finally {
                in.close();
            }
        }
        out.close();
    }

    /** name=value pairs joined by '&', URL-encoded as UTF-8. */
    private static String encode(List<String[]> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
