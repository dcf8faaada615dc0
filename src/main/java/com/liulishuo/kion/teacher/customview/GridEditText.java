/*
 * A numeric code field that draws its own row of underlined cells and centers one typed character
 * over each cell. A length filter caps the text at six characters, and the selection is pinned to
 * the end, so input can only be appended or deleted from the end. A long press opens a small paste
 * popup at the x of the last touch, and tapping it replaces the text with the first clipboard
 * item. The popup closes after two seconds, on the next long press, or when the view is detached.
 */
package com.liulishuo.kion.teacher.customview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.liulishuo.brick.util.DensityHelper;
import com.liulishuo.kion.teacher.R;
import com.liulishuo.thanos.user.behavior.ViewEventTracker;

class GridEditText extends AppCompatEditText {
    /**
     * 密码字符个数
     */
    private int mPasswordCount = DEFAULT_CHARACTER_COUNT;
    /**
     * 格子之间的间距
     */
    private float mLetterSpace = DensityHelper.dpToPx(12f);
    /**
     * 下划线画笔
     */
    private Paint mUnderlinePaint;
    /**
     * 下划线距底部的距离
     */
    private float mUnderlineHeight = DensityHelper.dpToPx(4);
    /**
     * 字符画笔
     */
    private Paint mTextPaint;
    /**
     * 背景颜色
     */
    private @ColorInt int mBackgroundColor = ContextCompat.getColor(getContext(), R.color.transparent);

    /**
     * getTextWidths writes one width per character into this array. It is sized for six, which
     * matches the cap set by the length filter in init.
     */
    private float[] mTextWidth = new float[DEFAULT_CHARACTER_COUNT];

    private final Rect mTextBound = new Rect();

    private static final int DEFAULT_CHARACTER_COUNT = 6;
    private PopupWindow popupWindow;

    public GridEditText(Context context) {
        this(context, null);
    }

    public GridEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Posted two seconds after the popup appears. dismiss removes it first, so an old timer cannot
     * close a newer popup.
     */
    private Runnable dimissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Can be called when no popup is showing; in that case it only cancels any pending timer.
     */
    private void dismiss() {
        removeCallbacks(dimissRunnable);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Set on every touch event and used as the popup's horizontal offset.
     */
    private float currentX;

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Closes any earlier popup and its timer, so at most one popup exists at a time.
            dismiss();
            popupWindow = new PopupWindow(getContext());

            TextView textView = new TextView(getContext());
            textView.setText("粘贴");
            textView.setBackgroundColor(Color.WHITE);
            final int padding = DensityHelper.dpToPx(5);
            textView.setPadding(padding, padding, padding, padding);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText passes through the length filter, so longer clipboard text is cut to
                    // its first six characters, and an empty clipboard clears the field.
                    setText(getTextFromClipboard());
                    popupWindow.dismiss();
                    ViewEventTracker.INSTANCE.reportViewClick(v);
                }
            });

            popupWindow.setContentView(textView);
            // showAsDropDown anchors below the view's bottom edge, so shifting by minus twice the
            // height places the popup above the field.
            popupWindow.showAsDropDown(GridEditText.this, (int) currentX, -2 * getMeasuredHeight());
            postDelayed(dimissRunnable, 2000);
            // Returning true consumes the long press, so the default selection or context menu
            // does not start.
            return true;
        }
    };

    /**
     * Returns an empty string when there is no clipboard service or no clip item; a non-text item
     * can still yield null.
     */
    private CharSequence getTextFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() >= 1) {
                return clipData.getItemAt(0).getText();
            }
        }

        return "";
    }

    private void init(Context context, AttributeSet attrs) {
        mUnderlinePaint = new Paint();
        mUnderlinePaint.setAntiAlias(true);
        mUnderlinePaint.setColor(ContextCompat.getColor(context, R.color.gray_middle));
        mUnderlinePaint.setStrokeCap(Paint.Cap.ROUND);
        mUnderlinePaint.setStrokeWidth(DensityHelper.dpToPx(2));
        mUnderlinePaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(DensityHelper.dpToPx(24));
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.dft));
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mPasswordCount)});
        setInputType(InputType.TYPE_CLASS_NUMBER);

        setFocusable(true);
        setFocusableInTouchMode(true);
        // The characters are painted in onDraw, so a cursor would have no matching position.
        setCursorVisible(false);
        setOnLongClickListener(onLongClickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        dismiss();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the only things drawn are the background, the
        // underlines and the characters.
        canvas.drawColor(mBackgroundColor);
        int textLength = getText().length();
        mTextPaint.getTextWidths(getText(), 0, textLength, mTextWidth);
        mTextPaint.getTextBounds(getText().toString(), 0, textLength, mTextBound);
        // With the width from onMeasure, 6×24dp + 5×12dp = 204dp, each cell comes out to (204 −
        // 60) / 6 = 24dp.
        float singleIndicatorWidth = (getMeasuredWidth() - mLetterSpace * (mPasswordCount - 1)) / mPasswordCount;
        int viewHeight = getMeasuredHeight();
        for (int i = 0; i < mPasswordCount; i++) {
            float startX = i * (singleIndicatorWidth + mLetterSpace);
            canvas.drawLine(startX, viewHeight - mUnderlineHeight, startX + singleIndicatorWidth, viewHeight
                    - mUnderlineHeight, mUnderlinePaint);
        }
        for (int i = 0; i < textLength; i++) {
            // x is the cell's left edge plus half its spare width. exactCenterY is negative
            // relative to the baseline, so subtracting it lowers the baseline until the text is
            // centered vertically.
            canvas.drawText(getText(), i, i + 1, singleIndicatorWidth * i + mLetterSpace * i + (singleIndicatorWidth
                    - mTextWidth[i]) / 2, viewHeight / 2 - mTextBound.exactCenterY(), mTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float item = DensityHelper.dpToPx(24);
        // Fixes the width to six 24dp cells plus five 12dp gaps while keeping the parent's measure
        // mode.
        int calculatedWidth = (int) (item * mPasswordCount + mLetterSpace * (mPasswordCount - 1));
        int width = MeasureSpec.makeMeasureSpec(calculatedWidth, MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(width, heightMeasureSpec);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // 光标始终保持在文本末尾
        Editable text = getText();
        if (text != null) {
            // Any caret or range away from the end is moved to the end. The resulting callback
            // matches the end and reaches super, and the early return keeps the stale positions
            // from being reported.
            if (selStart != text.length() || selEnd != text.length()) {
                setSelection(text.length(), text.length());
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentX = event.getX();
        return super.onTouchEvent(event);
    }
}
