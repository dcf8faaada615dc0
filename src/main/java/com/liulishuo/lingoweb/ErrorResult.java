package com.liulishuo.lingoweb;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;

/**
 * The error a page's callback receives as its first argument: {"message": "..."}.
 */
public class ErrorResult {

    private final String message;

    public ErrorResult(Exception e) {
        // a handler's own exception arrives wrapped by Method.invoke
        Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
        this.message = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName();
    }

    public ErrorResult(String message) {
        this.message = message;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
