// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi.WXAPIFactory) together
// with WeChat and its payment service, which always answer "not paid".
//
// Protocol of this stand-in (our own, not WeChat's):
// - registerApp(appId) adds the id to the ids registered with WeChat on the phone, one set shared
//   by every IWXAPI made here (isRegistered reads it), and returns true.
// - sendReq(PayReq) starts the activity <context package name>.wxapi.WXPayEntryActivity (with
//   FLAG_ACTIVITY_NEW_TASK when the context is not an Activity) with two int extras:
//     "_wxapi_command_type"      = 5  (a pay response)
//     "_wxapi_baseresp_errcode"  = -1 (failed, not paid)
//   and returns true. It never answers paid (errCode 0). Any other request returns false.
// - handleIntent(intent, handler) reads those two extras back: when both are present and the type
//   is 5, it calls handler.onResp with a PayResp (getType() 5, errCode as given) and returns true;
//   otherwise it returns false and calls nothing. A test may build a paid (errCode 0) or cancelled
//   (errCode -2) intent itself with the same extras.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "_wxapi_command_type";

	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

	private static final int TYPE_PAY = 5;

	private static final int ERR_FAILED = -1;

	private static final Set<String> REGISTERED = Collections.synchronizedSet(new HashSet<String>());

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPI(context, appId);
	}

	/** Whether WeChat on the phone has the app id registered. */
	public static boolean isRegistered(String appId) {
		return REGISTERED.contains(appId);
	}

	private static class WXAPI implements IWXAPI {
		private final Context context;

		private String appId;

		WXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			REGISTERED.add(appId);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			String packageName = context.getPackageName();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packageName,
					packageName + ".wxapi.WXPayEntryActivity"));
			intent.putExtra(EXTRA_TYPE, TYPE_PAY);
			intent.putExtra(EXTRA_ERRCODE, ERR_FAILED);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE) || !intent.hasExtra(EXTRA_ERRCODE)
					|| intent.getIntExtra(EXTRA_TYPE, 0) != TYPE_PAY) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, ERR_FAILED);
			handler.onResp(resp);
			return true;
		}
	}
}
