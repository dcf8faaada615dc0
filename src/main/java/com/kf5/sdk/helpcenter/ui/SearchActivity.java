/*
 * Builds its whole screen from one single-line EditText whose keyboard shows a search action; key
 * presses go to a SearchKeyListener given this activity.
 */
package com.kf5.sdk.helpcenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Asks for a help-centre search key; ENTER returns it as the "search_key" result.
 */
public class SearchActivity extends Activity {
    EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEditText = new EditText(this);
        searchEditText.setSingleLine(true);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnKeyListener(new SearchKeyListener(this));
        setContentView(searchEditText);
    }
}
