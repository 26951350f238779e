// Stand-in for the WeChat SDK's PayResp (com.tencent.mm.sdk.modelpay.PayResp): the answer to a
// PayReq (type 5) that the stand-in's IWXAPI.handleIntent hands to onResp.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	@Override
	public int getType() {
		return 5;
	}
}
