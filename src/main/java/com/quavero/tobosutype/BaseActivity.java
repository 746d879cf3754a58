/*
 * Gives activities a protocol data callback that returns false, so subclasses treat each result as
 * not yet handled.
 */
package com.quavero.tobosutype;

import android.app.Activity;

import com.quavero.tobosutype.protocol.JpyProtocol;

public class BaseActivity extends Activity implements JpyProtocol.MDataUpdateNotify {

	@Override
	public boolean OnNewDataArrived(int aRequestId, int aErrCode, Object aResultObj) {
		return false;
	}
}
