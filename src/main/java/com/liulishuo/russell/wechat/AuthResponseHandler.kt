/*
 * Receives WeChat SDK callbacks and publishes each SendAuth response, converted to success or
 * failure, into a shared observable property that authorization steps subscribe to.
 */
package com.liulishuo.russell.wechat

import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.ObservableProperty
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

internal object AuthResponseHandler : CombinableEventHandler {
    val resp = ObservableProperty<Either<Throwable, SendAuthResp>?>(null)

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(response: BaseResp) {
        // Requests and other response types leave the property unchanged.
        if (response is SendAuth.Resp) {
            resp.value = response.toResult()
        }
    }
}
