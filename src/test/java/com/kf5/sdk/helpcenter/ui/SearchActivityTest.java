/*
 * Robolectric test of how the search screen handles Enter. A blank key must keep the screen open
 * and show the not-empty toast. A real key must finish the screen with RESULT_OK and return the
 * text in the search_key extra.
 */
package com.kf5.sdk.helpcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.kf5.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Fills the search field, then sends only an Enter key-down, the single event the assertions
     * below depend on.
     */
    private static void enter(SearchActivity activity, String text) {
        activity.searchEditText.setText(text);
        activity.searchEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void enterReturnsTheSearchKeyAndABlankKeyIsRefused() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();

        // Three spaces count as blank, so the screen must stay up and only the toast appears.
        enter(activity, "   ");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.kf5_content_not_null), ShadowToast.getTextOfLatestToast());

        enter(activity, "refund");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("refund", shadowOf(activity).getResultIntent().getStringExtra("search_key"));
    }
}
