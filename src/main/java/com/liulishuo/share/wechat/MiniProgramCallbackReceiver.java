/*
 * Handles one mini-program callback broadcast for a MiniProgramLauncher: it detaches itself, then
 * hands the broadcast's extra data to the launch callback.
 */
package com.liulishuo.share.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/* package */ class MiniProgramCallbackReceiver extends BroadcastReceiver {
  final LocalBroadcastManager localBroadcastManager;
  final MiniProgramLauncher launcher;
  final MiniProgramLauncher.LaunchCallback callback;

  MiniProgramCallbackReceiver(MiniProgramLauncher miniProgramLauncher,
      LocalBroadcastManager localBroadcastManager,
      MiniProgramLauncher.LaunchCallback callback) {
    launcher = miniProgramLauncher;
    this.localBroadcastManager = localBroadcastManager;
    this.callback = callback;
  }

  @Override public void onReceive(Context context, Intent intent) {
    // Unregistering first means each receiver delivers at most one result. Clearing the launcher's
    // field stops release or the next launch from unregistering it a second time.
    localBroadcastManager.unregisterReceiver(this);
    launcher.callbackReceiver = null;
    String extraData = intent.getStringExtra("extra.key.extra.data");
    callback.onResult(extraData);
  }
}
