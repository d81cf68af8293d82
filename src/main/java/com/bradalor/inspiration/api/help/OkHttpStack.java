/*
 * Adapts Volley's HttpStack contract to OkHttp. performRequest turns a Volley request into an
 * OkHttp request and runs it synchronously on the calling thread. It then wraps the OkHttp
 * response as an Apache HttpResponse for Volley to read. The GET, POST, PUT, DELETE and PATCH
 * methods map directly, each but GET carrying a body, and any other method throws. The response
 * entity streams from OkHttp's body instead of buffering it.
 */
package com.bradalor.inspiration.api.help;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.bradalor.inspiration.api.OkHttpClientManager;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley's HttpStack over OkHttp. Each request runs on a copy of OkHttpClientManager's client, so
 * the authenticator set there applies, with the request's own timeout.
 */
public class OkHttpStack implements HttpStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // The timeouts below go on the clone, leaving the shared client used by uploads unchanged.
        OkHttpClient client = OkHttpClientManager.getClinet().clone();
        // One Volley timeout covers all three phases; a request timeout of 10000 gives 10 seconds
        // each for connect, read and write.
        int timeoutMs = request.getTimeoutMs();
        client.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.getUrl());
        addHeaders(builder, request.getHeaders());
        // Added second, and builder.header replaces an earlier header of the same name, so
        // additionalHeaders win over the request's own headers.
        addHeaders(builder, additionalHeaders);
        setMethodAndBody(builder, request);

        // Blocks until the response headers arrive; an IOException here propagates out to Volley.
        Response okResponse = client.newCall(builder.build()).execute();

        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                protocolVersion(okResponse.protocol()), okResponse.code(), okResponse.message()));
        response.setEntity(entityFrom(okResponse));
        Headers headers = okResponse.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            response.addHeader(headers.name(i), headers.value(i));
        }
        return response;
    }

    /**
     * A header with a null value is left out.
     */
    private static void addHeaders(com.squareup.okhttp.Request.Builder builder, Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
    }

    private static void setMethodAndBody(com.squareup.okhttp.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.POST:
                builder.post(createBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createBody(request));
                break;
            case Request.Method.DELETE:
                builder.delete(createBody(request));
                break;
            case Request.Method.PATCH:
                builder.patch(createBody(request));
                break;
            // Methods not mapped above, such as HEAD, fail here rather than being sent as GET.
            default:
                throw new IllegalStateException("Unknown method type: " + request.getMethod());
        }
    }

    /**
     * The request's body with its content type; no body gives an empty one, which OkHttp needs
     * for POST, PUT and PATCH.
     */
    private static RequestBody createBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        // Content type comes from the request, e.g. a form-encoded string body keeps its form
        // content type.
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body);
    }

    private static BasicHttpEntity entityFrom(Response okResponse) throws IOException {
        BasicHttpEntity entity = new BasicHttpEntity();
        ResponseBody body = okResponse.body();
        // Left as an open stream and not read here; the body is consumed by whoever reads the
        // entity.
        entity.setContent(body.byteStream());
        // contentLength is -1 when the server gave no length.
        entity.setContentLength(body.contentLength());
        // header returns null when the answer has no Content-Encoding.
        entity.setContentEncoding(okResponse.header("Content-Encoding"));
        if (body.contentType() != null) {
            entity.setContentType(body.contentType().toString());
        }
        return entity;
    }

    private static ProtocolVersion protocolVersion(Protocol protocol) {
        // HTTP_1_1 and any protocol not listed fall to the default HTTP/1.1.
        switch (protocol) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case SPDY_3:
                return new ProtocolVersion("SPDY", 3, 1);
            case HTTP_2:
                return new ProtocolVersion("HTTP", 2, 0);
            default:
                return new ProtocolVersion("HTTP", 1, 1);
        }
    }
}
