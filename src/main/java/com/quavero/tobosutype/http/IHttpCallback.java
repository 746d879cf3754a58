/*
 * Reports a request's progress and then its error code and result, keyed by request id.
 */
package com.quavero.tobosutype.http;

public interface IHttpCallback {
	public void onUpdate(int aRequestId, int aTotalSize, int aCompleteSize);
	public void onComplete(int aRequestId, int aErrCode, Object aResult);
}
