/*
 * Static helpers for list screens that show or hide an empty-state view, fill its text and image,
 * and set up a refresh layout's header and footer. The empty-state setters find the text and image
 * by two fixed ids, either inside a given view or in an activity. Each setter skips whichever of
 * the two is missing, so a layout may hold only one of them. The refresh helpers return at once on
 * a null layout, and setRefreshAndFooter handles the header before the footer.
 */
package com.kf5.sdk.view.empty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.kf5.sdk.R;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.List;

public final class EmptyViewHelper {

    private EmptyViewHelper() {
    }


    /**
     * Every empty-state lookup uses these two ids, so any layout passed in must use them for its
     * text and image.
     */
    private static final int emptyImageId = R.id.kf5_empty_image;

    private static final int emptyTextId = R.id.kf5_empty_text;


    /**
     * @param context
     * @param refreshLayout
     * @param enable
     */
    public static void setRefreshHeader(@NonNull Context context, j refreshLayout, boolean enable) {
        if (refreshLayout == null) {
            return;
        }
        // With enable true, a classic header is created in the fixed-behind spinner style, with
        // the title bar and white color resources, and handed to the layout. Otherwise no header
        // is built and the layout gets false through K.
        if (enable) {
            ClassicsHeader header = new ClassicsHeader(context).a(SpinnerStyle.FixedBehind)
                    .gb(R.color.kf5_title_bar_bg)
                    .eb(R.color.kf5_white);
            refreshLayout.a(header);
        } else {
            refreshLayout.K(false);
        }
    }


    /**
     * 控制view 的显示
     *
     * @param list
     * @param emptyView
     */
    public static void toggleEmptyView(List<?> list, @NonNull View emptyView) {
        // A null list or view does nothing; an empty list shows the view and a non-empty one hides
        // it.
        if (list == null || emptyView == null) {
            return;
        }
        if (list.size() < 1) {
            // Visibility is changed only when it differs, so repeated calls in the same state make
            // no change.
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE keeps the empty view's space in the layout, rather than removing it as
            // GONE would.
            if (emptyView.getVisibility() != View.INVISIBLE) {
                emptyView.setVisibility(View.INVISIBLE);
            }
        }

    }

    private static View findView(@NonNull View view, @IdRes int id) {
        return view.findViewById(id);
    }

    /**
     * 显示View
     *
     * @param view
     * @param emptyImageIcon
     * @param resId
     */
    public static void showEmptyView(View view, @DrawableRes int emptyImageIcon, @StringRes int resId) {
        ImageView emptyImageView = (ImageView) findView(view, emptyImageId);
        if (emptyImageView != null) {
            emptyImageView.setImageResource(emptyImageIcon);
        }
        TextView emptyText = (TextView) findView(view, emptyTextId);
        if (emptyText != null) {
            emptyText.setText(resId);
        }
    }


    private static View findActivityView(@NonNull Activity activity, @IdRes int id) {
        return activity.findViewById(id);
    }

    /**
     * 设置刷新状态
     *
     * @param layout
     * @param isError
     */
    public static void setRefreshState(j layout, boolean isError) {
        if (layout == null) {
            return;
        }
        // Ib runs for both outcomes, before the error or success branch.
        layout.Ib();
        if (isError) {
            layout.Pc();
            layout.j(false);
        } else {
            layout.Ud();
        }
    }


    /**
     * 设置刷新头部和底部加载
     *
     * @param context
     * @param refreshLayout
     * @param isError
     * @param isFooterState
     */
    public static void setRefreshAndFooter(@NonNull Context context, j refreshLayout, boolean isError, boolean isFooterState) {
        // The isError flag is passed on as the header's enable flag, so true gets the classic
        // header and false skips it.
        setRefreshHeader(context, refreshLayout, isError);
        // Checked again here because setRefreshHeader's own null check returns only from that
        // method.
        if (refreshLayout == null) {
            return;
        }
        if (isFooterState) {
            // The footer gets a white background resource and the same fixed-behind spinner style
            // as the header.
            ClassicsFooter classicsFooter = new ClassicsFooter(context);
            classicsFooter.setBackgroundResource(R.color.kf5_white);
            classicsFooter.a(SpinnerStyle.FixedBehind);
            refreshLayout.a(classicsFooter);
        } else {
            refreshLayout.E(false);
        }
    }

    /**
     * 空白提示语
     *
     * @param view
     * @param bitmap
     * @param resId
     */
    public static void setEmptyContentRes(View view, Bitmap bitmap, @StringRes int resId) {
        // The text is set from the resource whenever its view exists, but the image changes only
        // for a non-null bitmap, so a null bitmap keeps the current picture.
        TextView emptyText = (TextView) findView(view, emptyTextId);
        ImageView emptyImageView = (ImageView) findView(view, emptyImageId);
        if (emptyText != null) {
            emptyText.setText(resId);
        }
        if (bitmap != null && emptyImageView != null) {
            emptyImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 空白提示语
     *
     * @param view
     * @param bitmap
     * @param text
     */
    public static void setEmptyContentText(View view, Bitmap bitmap, String text) {
        TextView emptyText = (TextView) findView(view, emptyTextId);
        ImageView emptyImageView = (ImageView) findView(view, emptyImageId);
        // An empty or null string leaves the current text in place rather than blanking it.
        if (emptyText != null && !TextUtils.isEmpty(text)) {
            emptyText.setText(text);
        }
        if (emptyImageView != null && bitmap != null) {
            emptyImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 设置空白提示
     *
     * @param view
     * @param emptyImageIcon
     * @param text
     */
    public static void setEmptyImageText(View view, @DrawableRes int emptyImageIcon, String text) {
        TextView emptyText = (TextView) findView(view, emptyTextId);
        ImageView emptyImageView = (ImageView) findView(view, emptyImageId);
        if (emptyText != null && !TextUtils.isEmpty(text)) {
            emptyText.setText(text);
        }
        if (emptyImageView != null) {
            emptyImageView.setImageResource(emptyImageIcon);
        }

    }

    /**
     * 空白提示语
     *
     * @param activity
     * @param emptyImageIcon
     * @param resId
     */
    public static void setActivityEmptyRes(Activity activity, @DrawableRes int emptyImageIcon, @StringRes int resId) {
        // Works like showEmptyView but looks both ids up through the activity's findViewById
        // rather than inside a given view.
        TextView emptyText = (TextView) findActivityView(activity, emptyTextId);
        if (emptyText != null) {
            emptyText.setText(resId);
        }
        ImageView emptyImageView = (ImageView) findActivityView(activity, emptyImageId);
        if (emptyImageView != null) {
            emptyImageView.setImageResource(emptyImageIcon);
        }
    }

    /**
     * 空白提示语
     *
     * @param activity
     * @param bitmap
     * @param resId
     */
    public static void setActivityEmptyBitmapRes(Activity activity, Bitmap bitmap, @StringRes int resId) {
        // A null bitmap keeps the current image, while the text resource is still applied.
        TextView emptyText = (TextView) findActivityView(activity, emptyTextId);
        if (emptyText != null) {
            emptyText.setText(resId);
        }
        ImageView emptyImageView = (ImageView) findActivityView(activity, emptyImageId);
        if (emptyImageView != null && bitmap != null) {
            emptyImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * <p>空白提示语</p>
     *
     * @param activity
     * @param bitmap
     * @param text
     */
    public static void setActivityEmptyBitmapText(Activity activity, Bitmap bitmap, String text) {
        TextView emptyText = (TextView) findActivityView(activity, emptyTextId);
        if (emptyText != null && !TextUtils.isEmpty(text)) {
            emptyText.setText(text);
        }
        ImageView emptyImageView = (ImageView) findActivityView(activity, emptyImageId);
        if (emptyImageView != null && bitmap != null) {
            emptyImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 设置空白提示
     *
     * @param activity
     * @param emptyImageIcon
     * @param text
     */
    public static void setActivityEmptyImageText(Activity activity, @DrawableRes int emptyImageIcon, String text) {

        // Only the text depends on its argument being non-empty; the drawable is applied whenever
        // the image view exists.
        TextView emptyText = (TextView) findActivityView(activity, emptyTextId);
        if (emptyText != null && !TextUtils.isEmpty(text)) {
            emptyText.setText(text);
        }
        ImageView emptyImageView = (ImageView) findActivityView(activity, emptyImageId);
        if (emptyImageView != null) {
            emptyImageView.setImageResource(emptyImageIcon);
        }

    }
}
