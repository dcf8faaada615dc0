/*
 * Runs the collector's network side on three worker threads: a one-time config fetch, a periodic
 * heartbeat, and an uploader that drains archived batch files. The connectivity receiver updates
 * networkAvailable and calls startTasks. startTasks is synchronized and starts only threads that
 * are not already alive, and only while the network is available and collection is not stopped.
 * The config thread saves server settings in UmsConfig, then calls startTasks again so the other
 * threads use the new host.
 */
package com.liulishuo.ums;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.brick.util.ConnectivityHelper;
import com.liulishuo.brick.util.FileHelper;
import com.liulishuo.brick.util.NetWorkHelper;
import com.liulishuo.ums.upload.UploadFileStore;
import com.liulishuo.ums.upload.UploadHttpClient;
import com.liulishuo.ums.upload.UploadResult;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UmsOnlineAction {
  boolean networkAvailable = false;

  UmsConfig config;

  UmsEnvironment callback;

  private static final String TAG = "UMS.OnLineAction";
  private static final long RETRY_INTERVAL_MS = 60 * 1000;

  /**
   * Set once and never cleared, so the remote config is fetched by at most one thread per
   * instance.
   */
  private ConfigTask configTask = null;
  private HeartbeatTask heartbeatTask;
  /**
   * Starting at 0 lets the first heartbeat go out immediately.
   */
  private long lastHeartbeatTime = 0;
  private UploadTask uploadTask;

  UmsOnlineAction(UmsEnvironment callback) {
    this.callback = callback;
    this.config = new UmsConfig(this.callback.getApplication());
    this.networkAvailable = NetWorkHelper.isNetworkAvailable(this.callback.getApplication());
    // Registering here means every later connectivity broadcast refreshes networkAvailable and may
    // start the tasks.
    registerNetworkReceiver();
  }

  private void sendHeartbeat() {
    if (isNetworkConnected()) {
      if (System.currentTimeMillis() - lastHeartbeatTime >
          config.getHeartbeatInterval()) {
        Log.d(TAG, "heartBeat.start");
        //防止重复调用
        lastHeartbeatTime = System.currentTimeMillis();

        String payload = callback.getPayload().toString();

        if (!TextUtils.isEmpty(config.getHost()) && !"".equals(config.getHost())) {
          UploadHttpClient.post(config.getUploadUrl(), payload);
          if (UmsAgent.getInstance().isDebug()) {
            Log.d("LLS_UMS_LOG", "do heartbeat action");
          }
        }
      }
    }
  }

  private void registerNetworkReceiver() {
    IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver(this);
    callback.getApplication().registerReceiver(networkChangeReceiver, intentFilter);
  }

  private boolean isNetworkConnected() {
    return ConnectivityHelper.isConnected(callback.getApplication());
  }

  private boolean hasPendingUploads() {
    ArrayList<String> rtnFilenames = UploadFileStore.listFiles(callback.getAppId());
    return rtnFilenames != null && rtnFilenames.size() > 0;
  }

  /**
   * Uploads files in listed order: missing files are skipped, and empty files or those answered
   * with status 0 are deleted before the loop continues. Any other status is reported through
   * handleUploadResult and returns false at once, leaving that file and the rest for a later pass.
   * A file whose read or post throws is deleted, so its data is dropped.
   */
  private boolean uploadPendingData() {
    ArrayList<String> rtnFilenames = UploadFileStore.listFiles(callback.getAppId());
    if (rtnFilenames != null && rtnFilenames.size() > 0) {

      for (String strFilePath : rtnFilenames) {
        File file = new File(strFilePath);
        if (file.exists()) {
          try {
            // read file content
            Context context = this.callback.getApplication();
            String uploadContent = UploadFileStore.read(context, strFilePath);
            if (TextUtils.isEmpty(uploadContent)) {
              FileHelper.delete(strFilePath);
              continue;
            }
            UploadResult result = UploadHttpClient.post(config.getUploadUrl(), uploadContent);
            if (result.getStatus() == 0) {
              FileHelper.delete(strFilePath);
              continue;
            }

            handleUploadResult(result);

            return false;
          } catch (Throwable ex) {
            Log.e(TAG, ex.toString(), ex);
            FileHelper.delete(strFilePath);
          }
        }
      }
    }
    return true;
  }

  private void handleUploadResult(UploadResult result) {
    try {
      String statusUrl = callback.buildStatusUrl(result);
      if (!TextUtils.isEmpty(statusUrl)) {
        UploadHttpClient.ping(statusUrl);
      }
    } catch (Exception ex) {
      Log.e(TAG, ex.toString(), ex);
    }
  }

  /**
   * Each key is optional, and intervals arrive in seconds, so "batch_interval": 30 stores 30000
   * ms. If a value cannot be read as the expected type, the keys applied before it stay saved and
   * false is returned.
   */
  private boolean fetchRemoteConfig(String configUrl) {

    JSONObject serverJSON = UploadHttpClient.get(configUrl + "?platform=android");

    if (serverJSON == null) {
      return false;
    }
    boolean success = false;

    try {
      if (serverJSON.has("host")) {
        config.setHost(serverJSON.getString("host"));
      }
      if (serverJSON.has("batch_size")) {
        config.setBatchSize(serverJSON.getInt("batch_size"));
      }
      if (serverJSON.has("batch_interval")) {
        config.setBatchInterval(serverJSON.getLong("batch_interval") * 1000);
      }
      if (serverJSON.has("heartbeat_interval")) {
        config.setHeartbeatInterval(serverJSON.getLong("heartbeat_interval") * 1000);
      }
      if (serverJSON.has("stop")) {
        config.setStop(serverJSON.getBoolean("stop"));
      }
      if (serverJSON.has("stop_heartbeat")) {
        config.setStopHeartbeat(serverJSON.getBoolean("stop_heartbeat"));
      }

      success = true;
    } catch (JSONException ex) {
      Log.e(TAG, ex.toString(), ex);
    }

    return success;
  }

  UmsConfig getConfig() {
    return config;
  }

  /**
   * A remote config can set stop, after which no thread is started; an empty host still lets the
   * config fetch run but holds back heartbeat and upload, since both post to that host.
   */
  synchronized void startTasks() {
    if (networkAvailable && !config.isStop()) {
      if (configTask == null) {
        configTask = new ConfigTask();
        configTask.start();
      }

      if (TextUtils.isEmpty(config.getHost())) {
        return;
      }

      if (!config.isStopHeartbeat()) {
        // A live heartbeat thread is kept, so repeated broadcasts do not start a second one.
        if (heartbeatTask == null || !heartbeatTask.isAlive()) {
          heartbeatTask = new HeartbeatTask();
          heartbeatTask.start();
        }
      }

      if (uploadTask == null || !uploadTask.isAlive()) {
        uploadTask = new UploadTask();
        uploadTask.start();
      }
    }
  }

  /**
   * Decided under startTasks' lock: a batch archived meanwhile is either seen here or, once this
   * task has let go of uploadTask, starts a new one.
   */
  private synchronized boolean goesOn(int count) {
    // count starts at 1 and rises before each pass, so one upload thread runs at most 10 passes
    // before it stops.
    boolean more = count <= 10 && networkAvailable && hasPendingUploads();
    if (!more) {
      uploadTask = null;
    }
    return more;
  }

  boolean isNetworkAvailable() {
    return networkAvailable;
  }

  class HeartbeatTask extends Thread {
    @Override
    public void run() {
      Log.d(TAG, "BeartBeatTask.Thread.Run");
      // Exits when either the flag or live connectivity drops; a later broadcast with the network
      // back starts a new thread.
      while (networkAvailable && isNetworkConnected()) {
        sendHeartbeat();
        try {
          sleep(config.getHeartbeatInterval());
        } catch (Exception ex) {
          Log.e(TAG, ex.getMessage(), ex);
        }
      }
      Log.d(TAG, "BeartBeatTask.Thread.Finish");
    }
  }

  class UploadTask extends Thread {
    @Override
    public void run() {
      Log.d(TAG, "UploadDataTask.Thread.Run");
      int count = 1;
      boolean success = true;
      while (goesOn(count)) {
        count++;
        success = uploadPendingData();
        // A failed pass waits 10 s before the next one, and that pass still counts toward the
        // 10-pass limit.
        if (!success) {
          try {
            sleep(10000);
          } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
          }
        }
      }
      Log.d(TAG, "UploadDataTask.Thread.Finish");
    }
  }

  class ConfigTask extends Thread {

    private int retryCount;

    @Override
    public void run() {
      retryCount = 0;
      // Tries at most 5 times, 60 s apart, while connected; on success startTasks runs again, and
      // since configTask is already set it starts only the heartbeat and upload threads.
      while (networkAvailable && isNetworkConnected() && retryCount < 5) {
        Log.d(TAG, "ConfigInfoTask.Thread.do");
        boolean success = fetchRemoteConfig(callback.getConfigUrl());
        if (success) {
          startTasks();
          break;
        }
        try {
          sleep(RETRY_INTERVAL_MS);
        } catch (Exception ignored) {
        }
        retryCount++;
      }
      Log.d(TAG, "ConfigInfoTask.Thread.Finish");
    }

  }
}
