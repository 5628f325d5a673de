/*
 * Lets the user tick shopping channels, keeps the ticked channel names in one comma-joined string,
 * and on confirm stores that string in GVariables and in the private "preferences"
 * SharedPreferences under "myBuyingPatter". When started with the extra "params1" equal to 9, it
 * acts as a picker and hands the string back to the caller with result code 4. Otherwise it posts
 * a JSON registration request built from GVariables fields. The reply goes to mHandler, which
 * passes it to refreshNetData, and a "State" of 1 opens LogoActivity. Pressing back on the loading
 * dialog sets mCancelLogin, so a reply that arrives later is ignored.
 */
package com.zalrobex.msc.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.launcher.LogoActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyingPatternActivity extends MyBaseActivity {

    /**
     * One checkbox per shopping channel; each listener below appends or removes its own Chinese
     * label in strBuyingPattern, and that label text is exactly what gets stored and submitted.
     */
    private CheckBox taobao, tianmao, jd, vip, dangdang, suning,yihaodian,yamaxun,jumeiyoupin,ziyingshancheng,xianxiamendian,qita;
    private SharedPreferences sp;    //存储我的喜好
    /**
     * Editor taken once from sp; both confirm handlers write "myBuyingPatter" through it and
     * commit synchronously before leaving or submitting.
     */
    private SharedPreferences.Editor edit;
    private ImageView iv_info_fifth;
    /**
     * Serializes the parameter map in getRequestParams into the JSON request body.
     */
    Gson gson=new Gson();
    private Button cancle,sure;
    /**
     * Selection accumulator: every ticked channel adds ",label" in tick order, so the string
     * always starts with a comma unless it is empty.
     */
    private String strBuyingPattern="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buying_pattern);
        initTitle(null, "购买渠道", "");
        sp=getSharedPreferences("preferences",MODE_PRIVATE);
        edit=sp.edit();
        iv_info_fifth =  (ImageView) findViewById(R.id.iv_info_fifth);
        cancle = (Button) findViewById(R.id.buyway_btn_cancle);
        // Cancel opens MyHabbitActivity and finishes this screen, discarding any ticks.
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(BuyingPatternActivity.this, MyHabbitActivity.class));
                finish();
            }
        });
        sure = (Button) findViewById(R.id.buyway_btn_sure);
        taobao = (CheckBox) findViewById(R.id.buyway_checkBox_taobao);
        tianmao = (CheckBox) findViewById(R.id.buyway_checkBox_tianmao);
        jd = (CheckBox) findViewById(R.id.buyway_checkBox_jd);
        vip = (CheckBox) findViewById(R.id.buyway_checkBox_vip);
        dangdang = (CheckBox) findViewById(R.id.buyway_checkBox_dangdang);
        suning = (CheckBox) findViewById(R.id.buyway_checkBox_suning);
        yihaodian=(CheckBox) findViewById(R.id.buyway_checkBox_yihaodian);
        yamaxun = (CheckBox) findViewById(R.id.buyway_checkBox_yamaxun);
        jumeiyoupin=(CheckBox) findViewById(R.id.buyway_checkBox_jumeiyoupin);
        ziyingshancheng=(CheckBox) findViewById(R.id.buyway_checkBox_ziyingshangcheng);
        xianxiamendian=(CheckBox) findViewById(R.id.buyway_checkBox_xianxiamendian);
        qita=(CheckBox) findViewById(R.id.buyway_checkBox_qita);
        // Example: ticking 淘宝 and then 京东 gives ",淘宝,京东"; unticking 淘宝 afterwards leaves ",京东".
        taobao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"淘宝";
                }else{
                    // replaceAll treats its first argument as a regex; the labels contain no
                    // metacharacters, so it removes each literal ",label" occurrence.
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"淘宝", "");
                }
            }
        });
        // The remaining listeners follow the same append/remove rule, each with its own label.
        tianmao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"天猫";
                }else{
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"天猫", "");
                }
            }
        });
        jd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"京东";
                }else{
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"京东", "");
                }
            }
        });
        vip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"唯品会";
                }else{
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"唯品会", "");
                }
            }
        });
        dangdang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"当当";
                }else{
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"当当", "");
                }
            }
        });
        suning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"苏宁";
                }else{
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"苏宁", "");
                }
            }
        });
        yihaodian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"一号店";
                }else{
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"一号店", "");
                }
            }
        });
        yamaxun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"亚马逊";
                }else{
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"亚马逊", "");
                }
            }
        });
        jumeiyoupin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"聚美优品";
                }else{
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"聚美优品", "");
                }
            }
        });
        ziyingshancheng.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"自营商城";
                }else{
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"自营商城", "");
                }
            }
        });
        xianxiamendian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"线下门店";
                }else{
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"线下门店", "");
                }
            }
        });
        qita.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    strBuyingPattern=strBuyingPattern+","+"其他";
                }else{
                    strBuyingPattern=strBuyingPattern.replaceAll(","+"其他", "");
                }
            }
        });
        // Loading dialog shown while the submission is in flight; the response callbacks dismiss
        // it.
        mLdDialog = new LoadingDialog(this);
        mLdDialog.setMessage("正在提交...");
        mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on release of the back key: it cancels the dialog, calls
                // MainService.setStop() and raises mCancelLogin so refreshNetData drops the
                // pending reply; returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.cancel();
                    MainService.setStop();
                    mCancelLogin = true;
                }
                return false;
            }
        });
        // "params1" defaults to 1 when absent; only the value 9 selects picker mode, and any other
        // value selects the registration flow.
        int index=getIntent().getIntExtra("params1", 1);
        if(index==9){
            // In picker mode the registration-step image and the cancel button are hidden and the
            // confirm button is relabelled.
            iv_info_fifth.setVisibility(View.GONE);
            cancle.setVisibility(View.GONE);
            sure.setText("确定");
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Math.min(1, length) strips the leading comma without failing on an empty
                    // selection: ",淘宝,京东" becomes "淘宝,京东", and "" stays "" because substring(0) is
                    // used.
                    GVariables.getInstance().setBuyingPatter(strBuyingPattern.substring(Math.min(1, strBuyingPattern.length())));
                    edit.putString("myBuyingPatter", strBuyingPattern.substring(Math.min(1, strBuyingPattern.length())));
                    edit.commit();
                    Bundle b=new Bundle();
                    b.putString("value", strBuyingPattern.substring(Math.min(1, strBuyingPattern.length())));
                    Intent i=new Intent();
                    i.putExtras(b);
                    // The caller receives the cleaned string under "value" with result code 4 and
                    // must check that code to read it.
                    setResult(4, i);
                    finish();
                }
            });
        }else{
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the registration flow the selection is written to GVariables first,
                    // because reqService reads the buy way back from GVariables when it builds the
                    // request.
                    GVariables.getInstance().setBuyingPatter(strBuyingPattern.substring(Math.min(1, strBuyingPattern.length())));
                    edit.putString("myBuyingPatter", strBuyingPattern.substring(Math.min(1, strBuyingPattern.length())));
                    edit.commit();
                    reqService();
                }
            });
        }
    }

    /**
     * Any click routed to the activity's own onClick simply closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void initView() {

    }

    /**
     * Builds the registration payload as a JSON string from GVariables values read at call time,
     * plus fixed constants for user type, collection type, channel, OS, client number and AppID;
     * unused credential fields are sent as empty strings.
     */
    private String getRequestParams(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LoginName",GVariables.getInstance().getOpenid());
        params.put("Mobile", "");
        params.put("Email", "");
        params.put("LoginPwd", "");
        params.put("NickName", GVariables.getInstance().getNickName());
        params.put("VerifyCode", "");
        params.put("UserType", 1);
        params.put("RegType", GVariables.getInstance().getReqType());
        params.put("Gender", GVariables.getInstance().getGender());
        params.put("Birthdate", GVariables.getInstance().getBirthDay());
        // Carries the value stored by the confirm button, already stripped of its leading comma.
        params.put("Buyway", GVariables.getInstance().getBuyingPatter());
        params.put("LikeCategory", GVariables.getInstance().getHabbit());
        params.put("IsSaveThirdPartyInfo",1);
        params.put("IsCheckAccountInfo", 1);
        params.put("CorpID", "");
        params.put("InfoCollectionType",4);
        params.put("InfoCollectionChannel", 5);
        params.put("InfoCollectionOS", 3);
        params.put("InfoCollectionClientNo", "1");
        params.put("AppID", "5");
        params.put("SessionID", GVariables.getInstance().SessionId);
        return gson.toJson(params);
    }
    /**
     * 基本信息提交完成=>与服务器交互=>注册完成
     */
    private void reqService(){
        // Shows the progress indicator before the request; the callbacks close it through
        // mLdDialog.dismiss().
        showPd();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://kkb-server.example:8080/PowerService.svc/pwr/RegisterUser";
        Log.i("DD=======>", url);
        StringEntity entity = null;
        try {
            // The JSON text is encoded as UTF-8 so the Chinese channel and category names reach
            // the server intact.
            entity = new StringEntity(getRequestParams(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        entity.setContentEncoding("UTF-8");
        entity.setContentType("application/json");
        // Sends the JSON body with an application/json content type; the handler callbacks run
        // asynchronously after the request finishes.
        client.post(this, url, entity , "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] response,
                                          Throwable arg3) {
                        // A transport or HTTP failure closes the dialog, shows a toast and
                        // finishes the activity.
                        mLdDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "服务器访问失败", 0).show();
                        finish();
                    }
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
                        // Only status 200 forwards the body; any other success code shows a toast
                        // but keeps the screen open.
                        if (arg0 == 200) {
                            mLdDialog.dismiss();
                            // Decodes the body with the platform default charset before handing it
                            // on.
                            String response = new String(responseBody);
                            Log.i("DD===============>", "==QQBind==return===========" + response);
                            // The reply goes to mHandler as message 1, so JSON parsing and
                            // navigation happen in handleMessage.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = response;
                            mHandler.sendMessage(msg);
                        }else {
                            mLdDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "服务器访问失败", 0).show();
                        }
                    }
                });

    }

    /**
     * 基本信息提交完成=>与服务器交互=>注册完成
     */
    protected void toService() {
        // Clears the cancel flag and shows the dialog before posting, so a reply to this request
        // is handled unless back is pressed again.
        mCancelLogin = false;
        mLdDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://kkb-server.example:8080//Handler/User.ashx?"
                + "action=PerInfomation";
        // Unlike reqService, this sends form fields, including phone number and city, read from
        // GVariables; the response handling is the same.
        RequestParams params = new RequestParams();
        params.put("BindType", "0");
        params.put("qqKey", GVariables.getInstance().getOpenid());
        params.put("gender", GVariables.getInstance().getGender());
        params.put("phoneNumber", GVariables.getInstance().getPhoneNumber());
        params.put("city", GVariables.getInstance().getCity());
        params.put("birthday", GVariables.getInstance().getBirthDay());
        params.put("nickName", GVariables.getInstance().getNickName());
        params.put("likeCategory", GVariables.getInstance().getHabbit());
        params.put("buyWay", GVariables.getInstance().getBuyingPatter());
        Log.i("DD=======>", url+"&&&&"+params.toString());
        client.post(url, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] response,
                                          Throwable arg3) {
                        mLdDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "服务器访问失败", 0).show();
                        finish();
                    }
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
                        if (arg0 == 200) {
                            mLdDialog.dismiss();
                            String response = new String(responseBody);
                            Log.i("DD===============>", "==QQBind==return===========" + response);
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = response;
                            mHandler.sendMessage(msg);
                        }else {
                            mLdDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "服务器访问失败", 0).show();
                        }
                    }
                });

    }
    /**
     * Raised by the back key on the loading dialog; while true, refreshNetData returns without
     * acting on the reply.
     */
    private boolean mCancelLogin = false;

    /**
     * Message 0 shows a timeout toast and message 1 carries the raw response string; other codes
     * are ignored.
     */
    private Handler mHandler = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mLdDialog.dismiss();
                    showToast("请求超时,请检查网络");
                    break;
                case 1:// 通知更新UI数据

                    dissmissPd();
                    Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
                    try {
                        // A body that is not valid JSON throws here and is reported with the
                        // parse_failed toast instead of crashing.
                        refreshNetData(new JSONObject(msg.obj.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.parse_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Uses only the first argument: a null object shows connect_failed, and otherwise the integer
     * "State" field decides the outcome.
     */
    protected void refreshNetData(JSONObject... result) {

        if (mCancelLogin)
            return;
        JSONObject jsObj = result[0];
        if (jsObj == null) {
            showToast(R.string.connect_failed);
            return;
        }
        Log.i("BuyingPatternActivity>>>>>>result", "result>>>>>>" + jsObj.toString());
        try {
            // State 1 opens LogoActivity and finishes this screen, 2 shows a submit-failed toast,
            // and any other value shows parse_failed; a missing or non-integer "State" throws
            // JSONException, which is logged and also reported as parse_failed.
            switch (jsObj.getInt("State")) {
                case 1:
                    startActivity(new Intent(BuyingPatternActivity.this, LogoActivity.class));
                    finish();
                    break;
                case 2:
                    showToast("提交失败");
                    return ;
                default:
                    showToast(R.string.parse_failed);
                    break;
            }
        } catch (JSONException e) {
            Config.log(1, ", refreshNetData json: " + e.toString());
            showToast(R.string.parse_failed);
        }
    }

}
