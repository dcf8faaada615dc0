/*
 * Supplies UmsOnlineAction with the host app, archive id, config URL, heartbeat payload and
 * upload-status URL.
 */
package com.liulishuo.ums;

import android.app.Application;

import com.liulishuo.ums.upload.UploadResult;

import org.json.JSONObject;

public interface UmsEnvironment {

  Application getApplication();

  String getAppId();

  String getConfigUrl();

  JSONObject getPayload();

  String buildStatusUrl(UploadResult result);

}
