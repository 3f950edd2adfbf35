package com.zalvelin.hyhuo.activity.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * 微信回调的Activity
 */
public class WXEntryActivity extends WXCallbackActivity {

}
