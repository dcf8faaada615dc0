// Stand-in for SmartRefreshLayout's ClassicsFooter: a text footer; a = spinner style.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * A plain TextView; this stub's layout never reads its style.
 */
public class ClassicsFooter extends TextView implements RefreshFooter {
    public SpinnerStyle spinnerStyle = SpinnerStyle.Translate;

    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter a(SpinnerStyle style) {
        spinnerStyle = style;
        return this;
    }
}
