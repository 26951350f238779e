// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's answer;
// getType() is the command (5 = pay), errCode 0 done, -1 failed, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
