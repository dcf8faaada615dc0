/*
 * The chat screen's input area, inflated from one layout. It looks up the three input rows and the
 * function panel once; the other widgets come from getters that search the view tree on each call.
 * Callers switch rows with showAILayout, showIMLayout or showQueueLayout, and each of these also
 * closes the function panel. The panel also closes when the soft keyboard appears, on reset, and
 * on Back.
 */
package com.kf5.sdk.im.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.kf5.sdk.R;
import com.kf5.sdk.im.keyboard.adapter.EmoticonsAdapter;
import com.kf5.sdk.im.keyboard.utils.KeyboardUtils;
import com.kf5.sdk.im.keyboard.widgets.EmoticonsEditText;
import com.kf5.sdk.im.keyboard.widgets.FuncLayout;
import com.kf5.sdk.im.keyboard.widgets.SoftKeyboardSizeWatchLayout;
import com.kf5.sdk.im.widget.AudioRecordButton;

/**
 * The chat screen's input area. One of three rows shows: the robot's (AI) row, the agent chat's (IM)
 * row, or the queue's; under the IM row, the function panel (camera / album).
 */
public class EmoticonsKeyBoard extends SoftKeyboardSizeWatchLayout implements SoftKeyboardSizeWatchLayout.OnSoftKeyboardListener {
    private View imLayout;
    private View aiLayout;
    private View queueLayout;
    private FuncLayout funcLayout;
    private EmoticonsAdapter emoticonsAdapter;

    public EmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this as the root attaches the children here, so the findViewById calls
        // below only work after this line.
        LayoutInflater.from(context).inflate(R.layout.kf5_view_keyboard, this);
        imLayout = findViewById(R.id.kf5_im_layout);
        aiLayout = findViewById(R.id.kf5_ai_layout);
        queueLayout = findViewById(R.id.kf5_queue_layout);
        funcLayout = findViewById(R.id.kf5_func_layout);
        // The apps button opens or closes the panel; FuncLayout notifies its listeners only when
        // it opens.
        findViewById(R.id.kf5_btn_apps).setOnClickListener(v -> funcLayout.toggle());
        // Registers this view for the superclass's resize callbacks, so onSoftKeyboardShown below
        // is called.
        addOnResizeListener(this);
    }

    public EmoticonsEditText getETChat() {
        return findViewById(R.id.kf5_et_chat);
    }

    public void setAdapter(EmoticonsAdapter adapter) {
        emoticonsAdapter = adapter;
    }

    public void addFuncListener(FuncLayout.OnFuncChangeListener listener) {
        funcLayout.addFuncListener(listener);
    }

    public void addFuncView(View view) {
        funcLayout.addFuncView(view);
    }

    public Button getBtnSend() {
        return findViewById(R.id.kf5_btn_send);
    }

    public View getAISendView() {
        return findViewById(R.id.kf5_ai_textview_send_message);
    }

    public View getAIToAgentBtnView() {
        return findViewById(R.id.kf5_ai_to_agent_btn);
    }

    public View getTemporaryMessageView() {
        return findViewById(R.id.kf5_queue_send_message);
    }

    public AudioRecordButton getAudioRecordButton() {
        return findViewById(R.id.kf5_btn_voice);
    }

    public EditText getAiEditText() {
        return findViewById(R.id.kf5_ai_edit);
    }

    public EditText getTemporaryMessageEditText() {
        return findViewById(R.id.kf5_queue_edit);
    }

    public View getAILayout() {
        return aiLayout;
    }

    public View getIMLayout() {
        return imLayout;
    }

    /**
     * Exactly the given row becomes visible and the other two become GONE; passing a view that is
     * not one of the three rows hides all of them.
     */
    private void show(View layout) {
        aiLayout.setVisibility(layout == aiLayout ? VISIBLE : GONE);
        imLayout.setVisibility(layout == imLayout ? VISIBLE : GONE);
        queueLayout.setVisibility(layout == queueLayout ? VISIBLE : GONE);
        funcLayout.hide();
    }

    public void showAILayout() {
        show(aiLayout);
    }

    public void showIMLayout() {
        show(imLayout);
    }

    public void showQueueLayout() {
        show(queueLayout);
    }

    /** Closes the function panel and the soft keyboard. */
    public void reset() {
        funcLayout.hide();
        // This only has an effect when the context is an Activity with a focused view.
        KeyboardUtils.closeSoftKeyboard(getContext());
    }

    /** Back closes an open function panel first. */
    public boolean handleKeyEvent(KeyEvent event) {
        // While the panel is open, Back is consumed on both key down and key up, but the panel is
        // hidden only on up, so neither event reaches the screen. Otherwise false lets the caller
        // handle Back as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && funcLayout.getVisibility() == VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                funcLayout.hide();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSoftKeyboardShown(int height) {
        // The panel is hidden when the keyboard appears, so the two never stay stacked under the
        // input row.
        funcLayout.hide();
    }

    @Override
    public void onSoftKeyboardHidden() {
    }
}
