/*
 * Settings screen that shows account options, routes taps to the safety, password, feedback and
 * about screens, and logs the user out. onCreate inflates the layout and calls initView, which
 * binds the views. initView also hides the password rows unless the user logged in by phone, fills
 * in the protection label and registers this activity as the click listener for every row. State
 * is read from and written to the shared GVariables singleton, and exit() additionally clears the
 * "user" SharedPreferences and the Constant lists.
 */
package com.zalrobex.msc.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrobex.msc.setting.AboutActivity;
import com.zalrobex.common.base.Constant;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;

/**
 * 设置
 */
public class Y_SettingsActivity extends Activity implements View.OnClickListener{

    private TextView tv_pwdset1;
    private RelativeLayout rl_pwdset;
    private TextView tv_pwdset2;
    private RelativeLayout rl_msg;
    private RelativeLayout rl_guli;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_about;
    private RelativeLayout rl_safe;
    private TextView tv_safe_prompt;
    private Button btn_exit;
    //标题
    private TextView tv_title;
    private ImageView iv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.y_ac_settings);
        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the user comes back to this stopped screen, for example from
        // Y_SafeActivity, so a phone binding made there shows up here; a value of 1 shows the
        // protected text and any other value shows the unprotected text.
        tv_safe_prompt.setText(
                GVariables.getInstance().getIsBindMobile()==1?"已保护":"未保护");
    }

    @Override
    public void onClick(View v) {
        Intent itt = new Intent();
        switch(v.getId()){
            // Every listener registered in initView reports here, and the view id chooses the
            // screen to open.
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.rl_safe:
                Intent itt35=new Intent(Y_SettingsActivity.this,Y_SafeActivity.class);
                startActivity(itt35);
                break;
            case R.id.rl_pwdset:
                Intent itt01 = new Intent(Y_SettingsActivity.this,Y_ChangePwdActivity.class);
                startActivity(itt01);
                break;
            case R.id.rl_feedback:
                Intent intent2=new Intent(new Intent(Y_SettingsActivity.this,SugActivity.class));
                // SugActivity receives params1 set to 1 and params2 set to an empty string.
                intent2.putExtra("params1",1);
                intent2.putExtra("params2","");
                startActivity(intent2);
                break;
            case R.id.rl_about:
                Intent intent3=new Intent(new Intent(Y_SettingsActivity.this,AboutActivity.class));
                startActivity(intent3);
                break;
            case R.id.btn_exit:
                exit();
                break;
        }
    }

    private void initView(){
        iv_back=(ImageView) findViewById(R.id.iv_back);
        tv_title=(TextView) findViewById(R.id.tv_title);
        tv_title.setText("设置");

        btn_exit = (Button)findViewById(R.id.btn_exit);	//退出按钮
        rl_safe = (RelativeLayout)findViewById(R.id.rl_safe);
        tv_pwdset1 = (TextView)findViewById(R.id.tv_pwdset1);	//密码设置标题
        rl_pwdset = (RelativeLayout)findViewById(R.id.rl_pwdset);
        tv_pwdset2 = (TextView)findViewById(R.id.tv_pwdset2);
        Log.i("Y_settingsActivity>>>>","isPhoneLogin>>>>"+GVariables.getInstance().isPhoneLogin());
        // Hiding rl_pwdset also makes the password-change row unreachable, so Y_ChangePwdActivity
        // can only be opened by phone-login users.
        if(!GVariables.getInstance().isPhoneLogin()){
            tv_pwdset1.setVisibility(View.GONE);
            rl_pwdset.setVisibility(View.GONE);
            tv_pwdset2.setVisibility(View.GONE);
        }
        rl_msg = (RelativeLayout)findViewById(R.id.rl_msg);
        rl_guli = (RelativeLayout)findViewById(R.id.rl_guli);
        rl_feedback = (RelativeLayout)findViewById(R.id.rl_feedback);
        rl_about = (RelativeLayout)findViewById(R.id.rl_about);

        tv_safe_prompt = (TextView) findViewById(R.id.tv_safe_prompt);

        // Applies the same 1-means-bound rule that onRestart uses, so the label is correct on
        // first display as well.
        if(1==GVariables.getInstance().getIsBindMobile()){
            tv_safe_prompt.setText("已保护");
        }else{
            tv_safe_prompt.setText("未保护");
        }

        iv_back.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        rl_safe.setOnClickListener(this);
        rl_pwdset.setOnClickListener(this);
        rl_msg.setOnClickListener(this);
        rl_guli.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_about.setOnClickListener(this);
    }

    private void exit(){
        // Logout clears the in-memory session first, then the persisted login flags and
        // credentials, then the cached profile fields.
        GVariables.getInstance().setSessionId("");
        GVariables.getInstance().isLogin = false;
        GVariables.getInstance().cleanDataByLogout();
        //清除本地登录信息
        SharedPreferences sp=getSharedPreferences("user",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("isphonelogin", false);
        editor.putBoolean("isqqlogin", false);
        editor.putBoolean("iswblogin", false);
        editor.putBoolean("iswxlogin", false);
        editor.remove("loginname");
        editor.remove("loginpwd");
        // commit() writes the preferences synchronously, so the cleared login state is already
        // stored before TloginActivity is started.
        editor.commit();
        // buyArr and hobbyArr are static lists, so they would keep the previous user's choices
        // across screens unless they are cleared here.
        Constant.buyArr.clear();
        Constant.hobbyArr.clear();
        GVariables.getInstance().setMobile("");
        GVariables.getInstance().setBirthDay("");
        GVariables.getInstance().setHabbit("");
        GVariables.getInstance().setBuyingPatter("");
        GVariables.getInstance().setEmail("");

        // The exit flag is set on the singleton before the login screen starts, and finish() then
        // drops this settings screen from the back stack.
        GVariables.getInstance().setExit(true);
        Intent ittt = new Intent(Y_SettingsActivity.this,TloginActivity.class);
        startActivity(ittt);
        finish();
    }

}
