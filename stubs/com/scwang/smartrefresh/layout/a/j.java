// Stand-in for SmartRefreshLayout's RefreshLayout interface, under the short names the callers use:
// a = set header/footer, K/E = enable refresh/load-more, Ib/Pc = finish refresh/load-more,
// j = no more data, Ud = finish load-more with no more data.
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

public interface j {
    j a(RefreshHeader header);

    j a(RefreshFooter footer);

    j K(boolean enabled);

    j E(boolean enabled);

    j Ib();

    j Pc();

    j j(boolean noMoreData);

    j Ud();
}
