// Small working replacement for xUtils 2's RequestCallBack: the callbacks of one request, all on the main
// thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Has no onLoading or onCancelled callbacks, unlike the xUtils class.
 */
public abstract class RequestCallBack<T> {

	/** Called before the request goes out. */
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
