/*
 * Forwards WeChat events to a delegate that can be swapped at any time.
 */
package com.liulishuo.russell.wechat

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * While the delegate is null, incoming events are silently dropped.
 */
class DelegatingEventHandler(var delegate: IWXAPIEventHandler?) : IWXAPIEventHandler {
    override fun onReq(req: BaseReq?) {
        delegate?.onReq(req)
    }

    override fun onResp(resp: BaseResp?) {
        delegate?.onResp(resp)
    }
}
