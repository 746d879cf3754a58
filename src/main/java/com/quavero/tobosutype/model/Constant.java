/*
 * Holds fixed strings: an app id and secret pair, plus a descriptor name.
 */
package com.quavero.tobosutype.model;

public class Constant {
    public final static String WX_APP_ID = "YOUR_WX_APP_ID";
	public final static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	
	public final static String DESCRIPTOR = "com.umeng.share";
}
