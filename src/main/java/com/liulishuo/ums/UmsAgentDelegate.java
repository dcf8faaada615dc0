/*
 * Adapts a UmsAgent to UmsEnvironment so that UmsOnlineAction can reach the application, archive
 * directory and agent identity through one interface. The password and URLs are fixed at
 * construction, while user id, app name and common data are read from the agent on each call, so
 * every payload reflects their current values.
 */
package com.liulishuo.ums;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.ums.upload.UploadResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UmsAgentDelegate implements UmsEnvironment {
  final UmsAgent agent;
  final String password;
  final String uploadUrl;
  final String appVersion;
  final String configUrl;

  UmsAgentDelegate(
      UmsAgent agent,
      String password,
      String uploadUrl,
      String appVersion,
      String configUrl
  ) {
    this.agent = agent;
    this.password = password;
    this.uploadUrl = uploadUrl;
    this.appVersion = appVersion;
    this.configUrl = configUrl;
  }

  @Override public String getAppId() {
    return agent.archiveDir;
  }

  @Override public Application getApplication() {
    return agent.application;
  }

  @Override public String getConfigUrl() {
    return this.configUrl;
  }

  /**
   * An empty upload URL yields an empty string, which makes the caller skip the status ping;
   * otherwise uploadUrl "u", status 3 and version "1.0" give
   * "u?app_name=<name>&uid=<id>&status=3&app_version=1.0".
   */
  @Override public String buildStatusUrl(UploadResult result) {
    UmsAgent instance = UmsAgent.getInstance();
    if(TextUtils.isEmpty(uploadUrl)){
      return "";
    }
    return String.format(
        "%s?app_name=%s&uid=%s&status=%d&app_version=%s",
        uploadUrl,
        instance.appName,
        instance.getUserId(),
        result.getStatus(),
        appVersion
    );
  }

  /**
   * Builds the heartbeat body: the password and identity at the top level, plus batch_data holding
   * exactly one EVENT_TYPE_4 event whose payload attachCommonFields fills.
   */
  @Override public JSONObject getPayload() {
    JSONObject payload = new JSONObject();

    try {
      payload.put("passwd", password);
      payload.put("user_id", agent.getUserId());
      payload.put("app_name", agent.appName);
      payload.put("common_data", agent.commonData);

      JSONArray jsonBatchArr = new JSONArray();
      JSONObject batchJson = new JSONObject();

      batchJson.put("event_type", EventTypes.EVENT_TYPE_4);
      JSONObject jsonEvent = new JSONObject();
      agent.attachCommonFields(agent.application, jsonEvent, false);

      batchJson.put("payload", jsonEvent);
      jsonBatchArr.put(0, batchJson);
      payload.put("batch_data", jsonBatchArr);
    } catch (JSONException ex) {
      // On a JSON error the partly filled payload is still returned after logging.
      Log.e("UMS.UMSAGENT", ex.toString(), ex);
    }
    return payload;
  }
}
