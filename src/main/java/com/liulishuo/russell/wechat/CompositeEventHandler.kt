/*
 * Passes each WeChat request and response to two handlers, always the first before the second, so
 * if the first throws, the second never runs.
 */
package com.liulishuo.russell.wechat

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class CompositeEventHandler(
    private val first: IWXAPIEventHandler,
    private val second: IWXAPIEventHandler
) : IWXAPIEventHandler {
    override fun onReq(req: BaseReq) {
        first.onReq(req)
        second.onReq(req)
    }

    override fun onResp(resp: BaseResp) {
        first.onResp(resp)
        second.onResp(resp)
    }
}
