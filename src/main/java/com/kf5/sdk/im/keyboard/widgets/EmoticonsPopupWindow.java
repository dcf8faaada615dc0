/*
 * Shows an emoticon panel as a popup window that is as wide as the screen, as tall as the saved
 * keyboard height, and anchored to the bottom of the activity's root view. The constructor
 * inflates the layout and wires three child views. The popup then acts as the go-between for them.
 * It listens to the function view for page changes and forwards them to the indicator, and it
 * listens to the toolbar for clicks and forwards the chosen page set to the function view.
 * setAdapter fills the toolbar and then the function view from the same adapter.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.kf5.sdk.R;
import com.kf5.sdk.im.keyboard.adapter.EmoticonsAdapter;
import com.kf5.sdk.im.keyboard.utils.KeyboardUtils;
import com.kf5.sdk.im.keyboard.data.PageSetEntity;

import java.util.ArrayList;

public class EmoticonsPopupWindow extends PopupWindow implements EmoticonsFuncView.OnIndicatorListener, EmoticonsToolBarView.OnToolBarItemClickListener {
    protected EmoticonsFuncView funcView;
    protected EmoticonsIndicatorView indicatorView;
    protected EmoticonsToolBarView toolBarView;
    private Context mContext;

    public EmoticonsPopupWindow(Context context) {
        super(context, null);
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.kf5_fun_emoticon, null);
        setContentView(contentView);
        setWidth(KeyboardUtils.getScreenWidth(mContext));
        setHeight(KeyboardUtils.getKeyboardHeight(mContext));
        setAnimationStyle(R.style.KF5KeyBoardPopupAnimation);
        setOutsideTouchable(true);
        update();
        // A fully transparent background, so only the inflated layout is visible inside the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        // Binding comes last, after sizing and setup, because it needs the content view that was
        // inflated above.
        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        funcView = contentView.findViewById(R.id.kf5_view_efv);
        indicatorView = contentView.findViewById(R.id.kf5_view_eiv);
        toolBarView = contentView.findViewById(R.id.kf5_view_etv);
        funcView.setOnIndicatorListener(this);
        toolBarView.setOnToolBarItemClickListener(this);
    }

    public void toggle() {
        // The cast requires the constructor's context to be an Activity; any other context throws
        // ClassCastException here.
        Activity activity = (Activity) mContext;
        View root = KeyboardUtils.getRootView(activity);
        if (isShowing()) {
            dismiss();
        } else {
            // The soft keyboard is closed first so the panel takes its place at the bottom instead
            // of both being on screen at once.
            KeyboardUtils.closeSoftKeyboard(mContext);
            showAtLocation(root, Gravity.BOTTOM, 0, 0);
        }
    }


    @Override
    public void selectIndicatorPage(int currentPage, PageSetEntity pagSetEntity) {
        indicatorView.selectPage(currentPage, pagSetEntity);
    }

    @Override
    public void selectToolBarItem(PageSetEntity pageSetEntity) {
        toolBarView.setToolBtnSelect(pageSetEntity.getUuid());
    }

    public void setAdapter(EmoticonsAdapter adapter) {
        // With a null adapter or a null page-set list, no toolbar items are added, but
        // funcView.setAdapter is still called with whatever was passed. Otherwise each call adds
        // one toolbar item per page set, in list order.
        if (adapter != null) {
            ArrayList<PageSetEntity> dataSet = adapter.getPageSetEntityList();
            if (dataSet != null) {
                for (PageSetEntity pageSetEntity : dataSet) {
                    toolBarView.addToolItem(pageSetEntity);
                }
            }
        }
        funcView.setAdapter(adapter);
    }

    @Override
    public void updateIndicator(int pageCount, int index, PageSetEntity pageSetEntity) {
        indicatorView.updatePages(pageCount, index, pageSetEntity);
    }

    @Override
    public void showPageSet(PageSetEntity pageSetEntity) {
        funcView.setCurrentPageSet(pageSetEntity);
    }

}
