/*
 * Turns the Enter key in SearchActivity's search field into the activity's result. Non-blank text
 * is returned under the "search_key" extra and the activity finishes; blank input only shows a
 * toast.
 */
package com.kf5.sdk.helpcenter.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.kf5.sdk.R;

/**
 * 处理搜索的按钮事件
 */
class SearchKeyListener implements View.OnKeyListener {

    final SearchActivity searchActivity;

    SearchKeyListener(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed whether or not the query is accepted, while other keys return false so
        // the field handles them.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String key = searchActivity.searchEditText.getText().toString();

            if (!TextUtils.isEmpty(key.trim())) {
                // The untrimmed text is returned, and trimming only decides whether it counts as
                // blank.
                searchActivity.setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("search_key", key));
                searchActivity.finish();
            } else {
                Toast.makeText(searchActivity, R.string.kf5_content_not_null, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }
}
