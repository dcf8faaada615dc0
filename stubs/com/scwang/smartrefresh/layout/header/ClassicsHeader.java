// Stand-in for SmartRefreshLayout's ClassicsHeader: a text header; a = spinner style, gb = primary
// (background) colour resource, eb = accent (text) colour resource.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsHeader extends TextView implements RefreshHeader {
    public SpinnerStyle spinnerStyle = SpinnerStyle.Translate;

    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader a(SpinnerStyle style) {
        spinnerStyle = style;
        return this;
    }

    public ClassicsHeader gb(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
        return this;
    }

    public ClassicsHeader eb(int colorRes) {
        setTextColor(getResources().getColor(colorRes));
        return this;
    }
}
