// Stand-in for the upload service library's MultipartUploadRequest: collects files and text parameters, and
// startUpload() does a real multipart/form-data POST (Apache httpmime + httpclient) on a worker thread.
// The delegate hears, on the main thread (posted to the main looper): onProgress once, when the whole body has
// been sent; then onCompleted for an HTTP 2xx answer, or onError (an IOException naming the HTTP code and body,
// or the exception that stopped the request) otherwise. An IOException is retried up to setMaxRetries times.
// onCancelled is never called (there is no way to cancel).
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MultipartUploadRequest {
    private final String uploadId;
    private final String serverUrl;
    private final List<String[]> files = new ArrayList<>();      // {path, parameter name}
    private final List<String[]> parameters = new ArrayList<>(); // {name, value}
    private int maxRetries;
    private UploadStatusDelegate delegate;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    /** Throws FileNotFoundException when there is no such readable file. */
    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(path);
        }
        files.add(new String[]{path, parameterName});
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        parameters.add(new String[]{name, value});
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /** Starts the upload on a worker thread and returns its id. */
    public String startUpload() {
        final HttpEntity body = buildEntity();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(body, main);
            }
        }, "upload-" + uploadId).start();
        return uploadId;
    }

    private HttpEntity buildEntity() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (String[] p : parameters) {
            builder.addTextBody(p[0], p[1] == null ? "" : p[1], ContentType.create("text/plain", StandardCharsets.UTF_8));
        }
        for (String[] f : files) {
            File file = new File(f[0]);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            builder.addBinaryBody(f[1], file, type != null ? ContentType.create(type) : ContentType.DEFAULT_BINARY, file.getName());
        }
        return builder.build();
    }

    private void upload(HttpEntity body, Handler main) {
        HttpEntity counted = new HttpEntityWrapper(body) {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                super.writeTo(out);
                final UploadInfo sent = new UploadInfo(uploadId);
                if (delegate != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onProgress(sent);
                        }
                    });
                }
            }
        };
        Exception failure = null;
        ServerResponse response = null;
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            try (CloseableHttpClient client = HttpClients.createDefault()) {
                HttpPost post = new HttpPost(serverUrl);
                post.setEntity(counted);
                try (CloseableHttpResponse r = client.execute(post)) {
                    HttpEntity entity = r.getEntity();
                    byte[] bytes = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
                    response = new ServerResponse(r.getStatusLine().getStatusCode(), bytes);
                }
                failure = null;
                break;
            } catch (IOException e) {
                failure = e;
            } catch (RuntimeException e) {
                failure = e;
                break;
            }
        }
        if (response != null && (response.getHttpCode() < 200 || response.getHttpCode() > 299)) {
            failure = new IOException("HTTP " + response.getHttpCode() + ": " + response.getBodyAsString());
        }
        if (delegate == null) return;
        final UploadInfo info = new UploadInfo(uploadId);
        final ServerResponse answer = response;
        final Exception error = failure;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    delegate.onCompleted(info, answer);
                } else {
                    delegate.onError(info, error);
                }
            }
        });
    }
}
