// Stand-in for the query call of Shopify's Mobile Buy SDK (com.shopify.buy3, not served by a registry):
// one Storefront request, run once, either in the background (enqueue) or on the calling thread
// (execute), and cancelable.
package com.shopify.buy3;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class GraphCall<T> {

    interface Parser<T> {
        T parse(JSONObject data) throws JSONException;
    }

    private static final MediaType GRAPHQL = MediaType.get("application/graphql; charset=utf-8");

    private final OkHttpClient httpClient;
    private final HttpUrl endpoint;
    private final String query;
    private final Parser<T> parser;
    private HttpCachePolicy cachePolicy;
    private volatile Call call;
    private volatile boolean canceled;

    GraphCall(OkHttpClient httpClient, HttpUrl endpoint, String query, Parser<T> parser) {
        this.httpClient = httpClient;
        this.endpoint = endpoint;
        this.query = query;
        this.parser = parser;
    }

    public GraphCall<T> cachePolicy(HttpCachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
        return this;
    }

    /**
     * Runs the request in the background and hands the result to callback on handler's thread; a
     * canceled call hands nothing.
     */
    public GraphCall<T> enqueue(Handler handler, Function1<GraphCallResult<T>, Unit> callback) {
        call = httpClient.newCall(request());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                deliver(handler, callback, new GraphCallResult.Failure<>(new GraphError("Network error: " + e.getMessage(), e)));
            }

            @Override
            public void onResponse(Call httpCall, Response response) {
                GraphCallResult<T> result;
                try {
                    result = new GraphCallResult.Success<>(read(response));
                } catch (GraphError e) {
                    result = new GraphCallResult.Failure<>(e);
                }
                deliver(handler, callback, result);
            }
        });
        return this;
    }

    /**
     * Runs the request on the calling thread.
     */
    public GraphResponse<T> execute() throws GraphError {
        // Nothing stops a second execute or enqueue; each sends a new request, where the SDK
        // throws once a call has run.
        call = httpClient.newCall(request());
        try {
            return read(call.execute());
        } catch (IOException e) {
            throw new GraphError("Network error: " + e.getMessage(), e);
        }
    }

    public void cancel() {
        canceled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    /** A fresh, not yet run copy of this call. */
    @Override
    public GraphCall<T> clone() {
        return new GraphCall<>(httpClient, endpoint, query, parser).cachePolicy(cachePolicy);
    }

    private Request request() {
        Request.Builder builder = new Request.Builder()
                .url(endpoint)
                .post(RequestBody.create(query, GRAPHQL));
        // Only NETWORK_ONLY changes the request; the SDK's cache-first and cache-only policies
        // answer from its own response cache, which this class lacks.
        if (cachePolicy == HttpCachePolicy.Default.NETWORK_ONLY) {
            builder.header("Cache-Control", "no-cache");
        }
        return builder.build();
    }

    /**
     * An HTTP error, an answer with GraphQL errors and no data, or an unreadable answer is a
     * GraphError.
     */
    private GraphResponse<T> read(Response response) throws GraphError {
        try (Response closing = response) {
            String body = closing.body() != null ? closing.body().string() : "";
            if (!closing.isSuccessful()) {
                throw new GraphError("HTTP " + closing.code() + ": " + body);
            }
            JSONObject json = new JSONObject(body);
            // GraphQL errors that come with data are dropped here; the SDK's GraphResponse keeps
            // them in its errors list.
            JSONObject data = json.isNull("data") ? null : json.optJSONObject("data");
            if (data == null) {
                JSONArray errors = json.optJSONArray("errors");
                String message = errors != null && errors.length() > 0
                        ? errors.getJSONObject(0).optString("message")
                        : "Answer without data";
                throw new GraphError(message);
            }
            return new GraphResponse<>(parser.parse(data));
        } catch (IOException | JSONException e) {
            throw new GraphError("Unreadable answer: " + e.getMessage(), e);
        }
    }

    private void deliver(Handler handler, Function1<GraphCallResult<T>, Unit> callback, GraphCallResult<T> result) {
        if (canceled) {
            return;
        }
        handler.post(() -> {
            if (!canceled) {
                callback.invoke(result);
            }
        });
    }
}
