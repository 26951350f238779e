// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask) together with Alipay itself:
// payV2 never pays; it answers at once as if the user cancelled ("resultStatus" "6001", never
// "9000"), with "memo" saying so and an empty "result".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("memo", "用户取消");
		result.put("result", "");
		return result;
	}
}
