/*
 * Persists collector settings in the private SharedPreferences file "umsconfig". Each getter
 * supplies a default, and for sizes and intervals a floor that overrides smaller stored values.
 * UmsOnlineAction writes these settings from the remote config and reads them to decide whether
 * and how often to send. Every setter commits synchronously, so the value is saved by the time the
 * setter returns.
 */
package com.liulishuo.ums;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class UmsConfig {

  private static final String PATH = "data_collect";

  private SharedPreferences preferences;

  public UmsConfig(Context context) {
    preferences = context.getSharedPreferences("umsconfig", 0);
  }

  /**
   * ums数据收集服务器，store里面获取
   *
   * @return ums数据收集服务器
   */
  public String getHost() {
    // The system property "kion.backend", when set, points the default collector at a local server.
    return preferences.getString("ums.host", System.getProperty("kion.backend", "https://collector.example"));
  }

  /**
   * @param host ums数据收集服务器
   */
  public void setHost(String host) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("ums.host", host);
    editor.commit();
  }

  public int getBatchSize() {
    // Stored values below 50 are raised to 50: a stored 20 yields 50, while 80 yields 80.
    return Math.max(preferences.getInt("ums.batch.size", 50), 50);
  }

  public void setBatchSize(int num) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("ums.batch.size", num);
    editor.commit();
  }

  public String getUploadUrl() {
    String host = getHost();
    if (!host.startsWith("http://") && !host.startsWith("https://")) {
      host = "https://" + host;
    }

    host = host.endsWith("/") ? host + PATH : host + "/" + PATH;

    return host;
  }

  public long getBatchInterval() {
    // Defaults to 10 s and never returns less than 5 s; the heartbeat getter below uses the same 5
    // s floor with a 60 s default.
    return Math.max(preferences.getLong("ums.interval.batch", 10000), 5000);
  }

  public void setBatchInterval(long ms) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong("ums.interval.batch", ms);
    editor.commit();
  }

  public long getHeartbeatInterval() {
    return Math.max(preferences.getLong("ums.interval.heartbeat", 60000), 5000);
  }

  public void setHeartbeatInterval(long ms) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong("ums.interval.heartbeat", ms);
    editor.commit();
  }

  public boolean isStop() {
    return preferences.getBoolean("ums.stop", false);
  }

  public void setStop(boolean bl) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("ums.stop", bl);
    editor.commit();
  }

  public boolean isStopHeartbeat() {
    return preferences.getBoolean("ums.stop.stopheartbeat", false);
  }

  public void setStopHeartbeat(boolean bl) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("ums.stop.stopheartbeat", bl);
    editor.commit();
  }

  public String getTempId() {
    return getTempId(false);
  }

  /**
   * Returns the stored temporary id, creating and saving a new id of "tmp_" plus 32 hex characters
   * when none exists or regenerate is true.
   */
  public String getTempId(boolean regenerate) {

    String tempId = preferences.getString("ums.user.tempid", "");

    if (regenerate || TextUtils.isEmpty(tempId)) {
      tempId = "tmp_" + UUID.randomUUID().toString().replace("-","");
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("ums.user.tempid", tempId);
      editor.commit();
    }

    return tempId;
  }
}
