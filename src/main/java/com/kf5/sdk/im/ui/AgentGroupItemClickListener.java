/*
 * Turns a tap on a row of the agent-group list into a broadcast carrying that group's id. It then
 * closes the choosing screen and reports the click to the view-event tracker.
 */
package com.kf5.sdk.im.ui;

import android.view.View;
import android.widget.AdapterView;

import com.liulishuo.thanos.user.behavior.ViewEventTracker;

/**
 * Sends the chosen group to the chat screen (BaseChatActivity.AgentGroupReceiver) and closes.
 */
class AgentGroupItemClickListener implements AdapterView.OnItemClickListener {
    final AgentGroupChoseActivity activity;
    final AgentGroupChoseActivity.AgentGroupAdapter adapter;

    AgentGroupItemClickListener(AgentGroupChoseActivity activity, AgentGroupChoseActivity.AgentGroupAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setPackage limits delivery to receivers in this app's own package; the extra holds the
        // id of the adapter item at the tapped position.
        activity.sendBroadcast(new android.content.Intent(BaseChatActivity.AgentGroupReceiver.ACTION_SELECT_AGENT_GROUP)
                .setPackage(activity.getPackageName())
                .putExtra(BaseChatActivity.AgentGroupReceiver.EXTRA_DATA_KEY, adapter.getItem(position).getId()));
        activity.finish();
        ViewEventTracker.INSTANCE.reportItemClick(parent, view, position, id);
    }
}
