/*
 * Receives WeChat SDK callbacks. onCreate hands the launch intent to the SDK, which calls onReq or
 * onResp, and both of these close the page.
 */
package com.ecnup.awnSBp2.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.event.ShareSuccessEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调：微信以此类名启动本页并带回请求结果
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "-1", true).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // ShareSuccessEvent is posted only while the application's isSharing flag is set and the
        // result is ERR_OK. The flag is cleared on every response, so a later reply that is not a
        // share posts nothing.
        if (VVPApplication.instance.isSharing && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new ShareSuccessEvent());
        }
        VVPApplication.instance.isSharing = false;
        finish();
    }
}
