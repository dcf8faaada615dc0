/*
 * Listens for connectivity broadcasts on behalf of a UmsOnlineAction: it refreshes the owner's
 * networkAvailable flag, then asks the owner to start its tasks unless collection is stopped.
 */
package com.liulishuo.ums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.brick.util.NetWorkHelper;

class NetworkChangeReceiver extends BroadcastReceiver {

  final UmsOnlineAction owner;

  NetworkChangeReceiver(UmsOnlineAction owner) {
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    owner.networkAvailable = NetWorkHelper.isNetworkAvailable(owner.callback.getApplication());
    if (!owner.config.isStop()) {
      owner.startTasks();
    }
  }
}
