/*
 * Sends REST calls with one shared OkHttpClient: each method builds a request for a path, url adds
 * the base address and the user token, and enqueue runs it asynchronously, passing the response
 * text to the RequestCallback. Upload sends form fields and files as one multipart POST; tickets
 * are created by a form POST and read by GETs.
 */
package com.kf5.sdk.im.api;

import com.kf5.sdk.core.callback.RequestCallback;
import com.kf5.sdk.system.utils.ConfigUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP calls of the chat besides its connection: attachment upload to the chat server, and the
 * tickets (messages left) of the user.
 */
public class ChatApi {
    private static final ChatApi instance = new ChatApi();
    private final OkHttpClient client = new OkHttpClient();

    public static ChatApi getInstance() {
        return instance;
    }

    public void uploadAttachment(Map<String, String> params, List<File> files, RequestCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (File file : files) {
            // Every file becomes an "upload" part named after the file, sent as raw bytes.
            body.addFormDataPart("upload", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        enqueue(new Request.Builder().url(url("/kf5/upload")).post(body.build()).build(), callback);
    }

    /** Leaves a message: a new ticket with the content. */
    public void createTicket(String content, RequestCallback callback) {
        enqueue(new Request.Builder().url(url("/kf5/tickets")).post(new FormBody.Builder().add("content", content).build()).build(), callback);
    }

    public void getTickets(RequestCallback callback) {
        enqueue(new Request.Builder().url(url("/kf5/tickets")).build(), callback);
    }

    public void getTicketComments(int ticketId, RequestCallback callback) {
        // Ticket 42 becomes "/kf5/tickets/42/comments" before url adds the base and token.
        enqueue(new Request.Builder().url(url("/kf5/tickets/" + ticketId + "/comments")).build(), callback);
    }

    private static String url(String path) {
        // A kion.backend system property, when set, replaces the configured chat URL as the base.
        String base = System.getProperty("kion.backend", ConfigUtils.getChatUrl());
        // The token is always appended as the first query parameter, so the path must not carry
        // its own query.
        return base + path + "?token=" + ConfigUtils.getUserToken();
    }

    private void enqueue(Request request, RequestCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors report the exception message, which may be null.
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body as a string also closes it; non-2xx responses pass that text to
                // onFailure. Both callbacks run on an OkHttp thread, not the main thread.
                String text = response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(text);
                }
            }
        });
    }
}
