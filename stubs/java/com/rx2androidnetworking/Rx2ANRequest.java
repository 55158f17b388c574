// Stand-in for the Fast Android Networking library (not served here): only the members this app calls.
package com.rx2androidnetworking;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A built request. Each subscription to its Observable performs the HTTP call through OkHttp on the
 * subscribing thread and parses the body with Gson. Failures reach the subscriber as ANError.
 */
public class Rx2ANRequest {

    private static final Gson GSON = new Gson();

    private final String method;
    private final String url;
    private final OkHttpClient client;
    private final Map<String, String> headers;
    private final Map<String, String> bodyParameters;
    private final Map<String, String> multipartParameters;
    private final Map<String, File> multipartFiles;

    private Rx2ANRequest(Builder<?> builder) {
        this.method = builder.method;
        String u = builder.url;
        for (Map.Entry<String, String> entry : builder.pathParameters.entrySet()) {
            u = u.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        this.url = u;
        this.client = builder.client;
        this.headers = builder.headers;
        this.bodyParameters = builder.bodyParameters;
        this.multipartParameters = builder.multipartParameters;
        this.multipartFiles = builder.multipartFiles;
    }

    /** Parses the response body into the type of the token. */
    public <T> Observable<T> getParseObservable(TypeToken<T> typeToken) {
        return Observable.fromCallable(() -> this.<T>execute(typeToken.getType()));
    }

    /** Parses the response body into an object of the given class. */
    public <T> Observable<T> getObjectObservable(Class<T> objectClass) {
        return Observable.fromCallable(() -> this.<T>execute(objectClass));
    }

    private <T> T execute(Type type) throws ANError {
        OkHttpClient httpClient = client != null ? client : AndroidNetworking.getDefaultClient();
        String body;
        int code;
        try (Response response = httpClient.newCall(buildRequest()).execute()) {
            code = response.code();
            body = response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            ANError error = new ANError(e);
            error.setErrorDetail("connectionError");
            throw error;
        }
        if (code >= 400) {
            ANError error = new ANError();
            error.setErrorCode(code);
            error.setErrorBody(body);
            error.setErrorDetail("responseFromServerError");
            throw error;
        }
        T result;
        try {
            result = GSON.fromJson(body, type);
        } catch (RuntimeException e) {
            ANError error = new ANError(e);
            error.setErrorDetail("parseError");
            throw error;
        }
        if (result == null) {
            ANError error = new ANError("empty response body");
            error.setErrorDetail("parseError");
            throw error;
        }
        return result;
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        switch (method) {
            case "POST": {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
                builder.post(form.build());
                break;
            }
            case "UPLOAD": {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : multipartParameters.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, File> entry : multipartFiles.entrySet()) {
                    File file = entry.getValue();
                    String mime = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
                    MediaType type = MediaType.parse(mime != null ? mime : "application/octet-stream");
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(type, file));
                }
                builder.post(multipart.build());
                break;
            }
            case "DELETE":
                builder.delete();
                break;
            default:
                builder.get();
        }
        return builder.build();
    }

    /** Options shared by every method; each setter returns the builder itself. The priority is kept but not used. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        final String method;
        final String url;
        OkHttpClient client;
        Priority priority = Priority.MEDIUM;
        final Map<String, String> pathParameters = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> bodyParameters = new LinkedHashMap<>();
        final Map<String, String> multipartParameters = new LinkedHashMap<>();
        final Map<String, File> multipartFiles = new LinkedHashMap<>();

        Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public B setOkHttpClient(OkHttpClient okHttpClient) {
            this.client = okHttpClient;
            return (B) this;
        }

        /** Replaces "{key}" in the URL with the value. */
        public B addPathParameter(String key, String value) {
            pathParameters.put(key, value);
            return (B) this;
        }

        public B addHeaders(String key, String value) {
            headers.put(key, value);
            return (B) this;
        }

        public B addHeaders(Map<String, String> headerMap) {
            headers.putAll(headerMap);
            return (B) this;
        }

        public B setPriority(Priority priority) {
            this.priority = priority;
            return (B) this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(this);
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        GetRequestBuilder(String url) {
            super("GET", url);
        }
    }

    /** POST with an application/x-www-form-urlencoded body (a null value is left out). */
    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        PostRequestBuilder(String url) {
            super("POST", url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (value != null) {
                bodyParameters.put(key, value);
            }
            return this;
        }

        /** The object's non-null fields, as Gson names and writes them, become form fields. */
        public PostRequestBuilder addBodyParameter(Object object) {
            Map<String, String> fields = GSON.fromJson(GSON.toJson(object),
                    new TypeToken<Map<String, String>>() { }.getType());
            if (fields != null) {
                bodyParameters.putAll(fields);
            }
            return this;
        }
    }

    /** POST with a multipart/form-data body (a null value or file is left out). */
    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {
        MultiPartBuilder(String url) {
            super("UPLOAD", url);
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            if (value != null) {
                multipartParameters.put(key, value);
            }
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            if (file != null) {
                multipartFiles.put(key, file);
            }
            return this;
        }
    }

    /** DELETE with an empty body. */
    public static class DeleteRequestBuilder extends Builder<DeleteRequestBuilder> {
        DeleteRequestBuilder(String url) {
            super("DELETE", url);
        }
    }
}
