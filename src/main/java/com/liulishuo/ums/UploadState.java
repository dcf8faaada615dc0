/*
 * Mutable holder for an upload's timestamp, token and message; reset restores the starting values
 * of 0 and empty strings. Because the fields start as empty strings, the getters return null only
 * after a setter stores null.
 */
package com.liulishuo.ums;

public class UploadState {

  private long timestamp = 0;
  private String token = "";
  private String message = "";

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getMessage() {
    return message;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getToken() {
    return token;
  }

  public void reset() {
    this.token = "";
    this.timestamp = 0;
    this.message = "";
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setToken(String token) {
    this.token = token;
  }
}
