// Stand-in for the Geetest captcha SDK's listener (com.geetest.sdk.Bind.GT3GeetestBindListener): the
// callbacks the captcha dialog makes, each doing nothing unless a subclass overrides it.
package com.geetest.sdk.Bind;

import org.json.JSONObject;

import java.util.Map;

public abstract class GT3GeetestBindListener {
    public boolean gt3SetIsCustom() { return false; }
    public void gt3DialogReady() { }
    public void gt3FirstResult(JSONObject object) { }
    public Map<String, String> gt3SecondResult() { return null; }
    public void gt3DialogSuccessResult(String result) { }
    public void gt3DialogOnError(String error) { }
    public void gt3CloseDialog(int num) { }
    public void gt3GeetestStatisticsJson(JSONObject object) { }
    public Map<String, String> gt3CaptchaApi1() { return null; }
    public void gt3GetDialogResult(String result) { }
    public void gt3GetDialogResult(boolean status, String result) { }
}
