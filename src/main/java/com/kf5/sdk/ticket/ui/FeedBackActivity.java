package com.kf5.sdk.ticket.ui;

import android.app.Activity;

/**
 * The ticket screen (leave a message). Not written yet: tickets are not among
 * the chat's jobs (see README), so it opens empty.
 */
public class FeedBackActivity extends Activity {
}
