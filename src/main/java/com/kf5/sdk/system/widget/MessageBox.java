/*
 * Builds and shows a modal dialog with an optional title, an optional message and either one or
 * two buttons. The setters and add methods only record state and return the same instance for
 * chaining. show() then rebuilds the layout from that state each time it runs. Each button is tied
 * to a slot, 0 or 1, and each slot holds its own listener. Clicking a button whose slot has no
 * listener just dismisses the box.
 */
package com.kf5.sdk.system.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.liulishuo.thanos.user.behavior.ViewEventTracker;

import java.util.ArrayList;
import java.util.List;

public class MessageBox {
    private Context context;
    private OnItemSelectedListener itemClickListener = null;
    private String title;
    private String message;
    private ListView listView;
    private TextView dialogTitle;
    private TextView messageView;
    private List<String> buttonTexts;
    /**
     * Parallel to buttonTexts, holding the slot of each added button. If addSecondButton is called
     * before addFirstButton, texts are [B, A] and slots are [1, 0]. The left button then shows B
     * and calls listeners[1], so each text stays paired with its own listener whatever the call
     * order.
     */
    private List<Integer> buttonSlots;
    /**
     * Fixed at two entries and indexed by slot. A null entry makes that button simply dismiss the
     * box.
     */
    private OnButtonClickListener[] listeners;
    private Dialog dialog;
    private LinearLayout singleButtonLayout,doubleButtonLayout;
    private LinearLayout  dialogLayout;


    /**
     * 创建MessageBox的一个实例
     * @param context context
     */

    @SuppressLint("InflateParams")
    public MessageBox(Context context) {
        this.context = context;
        // Inflated once without a parent. The title and message views are kept in fields so that
        // show() can detach and re-attach them.
        dialogLayout=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.kf5_dialog_layout, null);
        dialogTitle=(TextView)dialogLayout.findViewById(R.id.kf5_dialogTitle);
        messageView=(TextView)dialogLayout.findViewById(R.id.kf5_dialogText);
        // Both stay hidden until show() finds non-empty text for them.
        messageView.setVisibility(View.GONE);
        dialogTitle.setVisibility(View.GONE);
        buttonTexts = new ArrayList<String>();
        buttonSlots = new ArrayList<Integer>();
        listeners = new OnButtonClickListener[2];
        dialog = new Dialog(context,R.style.kf5messagebox_style);
    }


    /**
     * 设置MessageBox是否可以被取消
     * @param cancelable cancelable
     * @return MessageBox
     */
    public MessageBox setCancelable(boolean cancelable) {
        // One flag drives both the back key and a touch outside the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * 添加第一个按钮
     * @param text text
     * @param listener listener
     * @return MessageBox
     */
    public MessageBox addFirstButton(String text, OnButtonClickListener listener) {
        // Calling this twice appends a second text and replaces listeners[0]. Both buttons then
        // map to slot 0 and call the latest listener.
        buttonTexts.add(text);
        listeners[0] = listener;
        buttonSlots.add(0);
        return this;
    }


    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 判断MessageBox是否正在显示
     * @return boolean
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * 设置MessageBox的文本
     * @param message message
     * @return MessageBox
     */
    public MessageBox setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * 设置MessageBox的标题栏文本
     * @param title title
     * @return MessageBox
     */
    public MessageBox setTitle(String title){
        this.title=title;
        return this;
    }


    /**
     * 显示MessageBox
     */
    @SuppressLint("InflateParams")
    public void show() {
        // Detaches every child so that repeated show() calls can add the same title and message
        // views again. Without this, addView would reject views that already have a parent, or the
        // content would be duplicated.
        dialogLayout.removeAllViews();
            // TextUtils.isEmpty treats null and "" alike, so an unset title adds nothing.
            if(!TextUtils.isEmpty(title)){
                dialogLayout.addView(dialogTitle);
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitle.setText(title);
            }
            if(!TextUtils.isEmpty(message)){
                dialogLayout.addView(messageView);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        if(listView!=null){
            dialogLayout.addView(listView);
        }
        // Only one or two texts produce a button row. With zero, or with three or more added, no
        // button is shown.
        if (buttonTexts.size() == 1) {
            // The button row is inflated fresh on each show(), so its listeners always reflect the
            // current slots.
            singleButtonLayout=(LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.kf5_message_box_single_btn, null);
            TextView button = (TextView) singleButtonLayout.findViewById(R.id.kf5_dialogBtn);
            button.setText(buttonTexts.get(0));
            button.setOnClickListener(new ButtonClickListener(buttonSlots.get(0)));
            dialogLayout.addView(singleButtonLayout);
        } else if (buttonTexts.size() == 2) {
            doubleButtonLayout=(LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.kf5_message_box_double_btn, null);
            TextView button1 = (TextView) doubleButtonLayout.findViewById(R.id.kf5_dialogLeftBtn);
            TextView button2 = (TextView) doubleButtonLayout.findViewById(R.id.kf5_dialogRightBtn);
            button1.setText(buttonTexts.get(0));
            button1.setOnClickListener(new ButtonClickListener(buttonSlots.get(0)));
            button2.setText(buttonTexts.get(1));
            button2.setOnClickListener(new ButtonClickListener(buttonSlots.get(1)));
            dialogLayout.addView(doubleButtonLayout);
        }
        dialog.setContentView(dialogLayout);
        dialog.show();
    }


    /**
     * 添加第二个按钮
     * @return MessageBox
     */
    public MessageBox addSecondButton(String text, OnButtonClickListener listener) {
        buttonTexts.add(text);
        listeners[1] = listener;
        buttonSlots.add(1);
        return this;
    }


    private class ButtonClickListener implements View.OnClickListener{
        private int index;
        ButtonClickListener(int index){
            this.index=index;
        }
        @Override
        public void onClick(View v) {
            // When a listener is set, the box is not dismissed here. The listener receives this
            // MessageBox and must call dismiss() itself to close it.
            if (listeners[index] == null) {
                dismiss();
            } else {
                listeners[index].onButtonClick(MessageBox.this);
            }
            ViewEventTracker.INSTANCE.reportViewClick(v);
        }
    }

    /**
     * Forwards the tapped row position, together with this box, to itemClickListener when one is
     * set, then reports the item click.
     */
    private class ListItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(MessageBox.this,position);
            }
            ViewEventTracker.INSTANCE.reportItemClick(parent, view, position, id);
        }
    }

    public interface OnButtonClickListener {
        /**
         * 用户点击按钮时触发
         * @param messageBox messageBox
         */
        void onButtonClick(MessageBox messageBox);
    }


    public interface OnItemSelectedListener{
        void onItemSelected(MessageBox messageBox,int position);
    }
}
