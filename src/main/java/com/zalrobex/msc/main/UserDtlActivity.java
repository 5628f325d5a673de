/*
 * Shows the user's profile from the GVariables singleton, lets the user switch it into edit mode
 * and submit it, and offers logout. initView injects the views, loads the avatar and fills the
 * fields, and onResume refills them each time the screen comes back. onClick toggles the commit
 * flag: one call unlocks the fields, the next validates the email, stores the edits in GVariables
 * and the "preferences" file, relocks the fields and calls toService. toService posts the profile
 * and hands the reply body to mHandler, which parses it for refreshNetData; mCancelLogin makes
 * refreshNetData ignore a reply that arrives after the loading dialog was backed out.
 */
package com.zalrobex.msc.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.kankanba.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_user_dtl)
public class UserDtlActivity extends MyBaseActivity
{
  /**
   * Built with the no-argument constructor, so it uses the looper of the thread that creates the
   * activity, and the HTTP callback routes the reply through it before views are touched. A
   * message with what 1 carries the response body in msg.obj; what 0 only shows a timeout toast. A
   * body that is not valid JSON makes the JSONObject constructor throw, which is caught and
   * reported as a parse failure.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 0:
        UserDtlActivity.this.mLdDialog.dismiss();
        UserDtlActivity.this.showToast("请求超时,请检查网络");
        break;
      case 1:
        UserDtlActivity.this.mLdDialog.dismiss();
        Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
        try {
          UserDtlActivity.this.refreshNetData(new JSONObject(msg.obj.toString()));
        }
        catch (Exception e) {
          e.printStackTrace();
          UserDtlActivity.this.showToast(R.string.parse_failed);
        }
      // Case 1 has no break and falls into this default, which only breaks, so nothing extra runs.
      default:
    	  break;
      }
    }
  };

  @ViewInject(R.id.Ludtl_phone)
  private LinearLayout Ludtl_phone;

  @ViewInject(R.id.user_dtl_cancle)
  private Button cancle;

  @ViewInject(R.id.udtl_gender)
  private EditText udtl_gender;

  @ViewInject(R.id.udtl_bir)
  private EditText udtl_bir;

  @ViewInject(R.id.udtl_hobby)
  private EditText udtl_hobby;

  @ViewInject(R.id.udtl_buyp)
  private EditText udtl_buyp;

  @ViewInject(R.id.udtl_addr)
  private EditText udtl_addr;

  @ViewInject(R.id.udtl_nname)
  private EditText udtl_nname;

  @ViewInject(R.id.udtl_phone)
  private EditText udtl_phone;

  @ViewInject(R.id.udtl_email)
  private EditText udtl_email;

  @ViewInject(R.id.coss1)
  private ImageView coss1;

  @ViewInject(R.id.coss2)
  private ImageView coss2;

  @ViewInject(R.id.coss3)
  private ImageView coss3;

  @ViewInject(R.id.coss4)
  private ImageView coss4;

  @ViewInject(R.id.coss5)
  private ImageView coss5;

  @ViewInject(R.id.coss6)
  private ImageView coss6;

  @ViewInject(R.id.coss7)
  private ImageView coss7;

  @ViewInject(R.id.coss8)
  private ImageView coss8;

  @ViewInject(R.id.usedtl_img)
  private ImageView usedtl_img;
  /**
   * Both are created in initView, so onClick and the logout dialog must not run before it. All
   * writes go through this one editor, so puts made before a rejected email stay pending and are
   * written by the next commit.
   */
  private SharedPreferences sp;
  private SharedPreferences.Editor editor;
  /**
   * False means view mode with the title button reading "编辑"; true means edit mode with it reading
   * "确定".
   */
  private Boolean commit = Boolean.valueOf(false);
  /**
   * Set when the loading dialog is closed with Back and cleared at the start of each toService
   * call.
   */
  private boolean mCancelLogin = false;

  /**
   * The first call unlocks the fields; the second saves and submits only if the email check
   * passes.
   */
  public void onClick(View arg0) {
    if (this.commit.booleanValue()) {

      this.editor.putString("myNickName", this.udtl_nname.getText().toString());
      this.editor.putString("qqcity", this.udtl_addr.getText().toString());
      // An empty email is accepted; otherwise isEmail must match. For "a@b" the check fails, a
      // toast is shown, and the fields stay editable with commit still true.
      if ((this.udtl_email.getText().toString().length() < 1) || (isEmail(this.udtl_email.getText().toString()))) {
        GVariables.getInstance().setNickName(this.udtl_nname.getText().toString());
        GVariables.getInstance().setQqcity(this.udtl_addr.getText().toString());
        GVariables.getInstance().setEmail(this.udtl_email.getText().toString());
        initTitle("", "角色信息", "编辑");
        this.commit = Boolean.valueOf(false);
        this.udtl_nname.setEnabled(false);
        this.udtl_addr.setEnabled(false);
        this.udtl_phone.setEnabled(false);
        this.udtl_email.setEnabled(false);

        this.udtl_gender.setClickable(false);
        this.udtl_bir.setClickable(false);
        this.udtl_hobby.setClickable(false);
        this.udtl_buyp.setClickable(false);
        this.udtl_gender.setEnabled(false);
        this.udtl_bir.setEnabled(false);
        this.udtl_hobby.setEnabled(false);
        this.udtl_buyp.setEnabled(false);

        // This commit also writes the nickname and city put before the email check.
        this.editor.putString("email", this.udtl_email.getText().toString());

        this.editor.commit();

        // Visibility 8 is GONE; the eight coss markers are visible (0) only in edit mode.
        this.coss1.setVisibility(8);
        this.coss2.setVisibility(8);
        this.coss3.setVisibility(8);
        this.coss4.setVisibility(8);
        this.coss5.setVisibility(8);
        this.coss6.setVisibility(8);
        this.coss7.setVisibility(8);
        this.coss8.setVisibility(8);
        // toService reads its values from GVariables, so the setters above must run before it.
        toService();
      }
      else {
        showToast("邮箱格式错误");
      }
    }
    else {
      // The phone field is left disabled here, so the phone number cannot be edited on this
      // screen.
      initTitle("", "角色信息", "确定");
      this.commit = Boolean.valueOf(true);
      this.udtl_nname.setEnabled(true);
      this.udtl_addr.setEnabled(true);
      this.udtl_email.setEnabled(true);

      this.udtl_gender.setClickable(true);
      this.udtl_bir.setClickable(true);
      this.udtl_hobby.setClickable(true);
      this.udtl_buyp.setClickable(true);

      this.udtl_gender.setEnabled(true);
      this.udtl_bir.setEnabled(true);
      this.udtl_hobby.setEnabled(true);
      this.udtl_buyp.setEnabled(true);

      this.coss1.setVisibility(0);
      this.coss2.setVisibility(0);
      this.coss3.setVisibility(0);
      this.coss4.setVisibility(0);
      this.coss5.setVisibility(0);
      this.coss6.setVisibility(0);
      this.coss7.setVisibility(0);
      this.coss8.setVisibility(0);
    }
  }

  /**
   * Refills every field from GVariables, so values changed while another activity was in front
   * show up on return.
   */
  protected void onResume()
  {
    // A number shorter than 11 characters hides the whole phone row; an empty string, length 0,
    // hides it.
    if (GVariables.getInstance().getPhoneNumber().length() < 11)
      this.Ludtl_phone.setVisibility(8);
    else {
      this.udtl_phone.setText(GVariables.getInstance().getPhoneNumber());
    }
    this.udtl_addr.setText(GVariables.getInstance().getQqcity());
    // Gender 1 shows "男"; any other value shows "女".
    this.udtl_gender.setText(GVariables.getInstance().getGender() == 1 ? "男" : "女");
    this.udtl_nname.setText(GVariables.getInstance().getNickName());
    this.udtl_bir.setText(GVariables.getInstance().getBirthDay());
    this.udtl_buyp.setText(GVariables.getInstance().getBuyingPatter());
    this.udtl_hobby.setText(GVariables.getInstance().getHabbit());
    this.udtl_email.setText(GVariables.getInstance().getEmail());
    super.onResume();
  }

  protected void initView()
  {
    // Must run first: the @ViewInject fields stay null until it runs.
    ViewUtils.inject(this);
    // Mode 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, so the keyboard stays closed when the screen
    // opens.
    getWindow().setSoftInputMode(3);
    initTitle("", "角色信息", "编辑");

    this.udtl_nname.setEnabled(false);
    this.udtl_addr.setEnabled(false);
    this.udtl_phone.setEnabled(false);
    this.udtl_email.setEnabled(false);

    this.udtl_gender.setClickable(false);
    this.udtl_bir.setClickable(false);
    this.udtl_hobby.setClickable(false);
    this.udtl_buyp.setClickable(false);
    this.udtl_gender.setEnabled(false);
    this.udtl_bir.setEnabled(false);
    this.udtl_hobby.setEnabled(false);
    this.udtl_buyp.setEnabled(false);

    this.mLdDialog = new LoadingDialog(this);
    this.mLdDialog.setMessage("正在提交...");

    this.mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
    {
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
      {
        // Acts only on the release of Back: it marks the pending submit as cancelled, closes the
        // dialog and calls MainService.setStop(). Returning false leaves the key event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
          UserDtlActivity.this.mCancelLogin = true;
          dialog.cancel();
          MainService.setStop();
        }
        return false;
      }

    });
    // The avatar loads asynchronously and is set on the ImageView only when loading completes.
    ImageLoader.getInstance().loadImage(GVariables.getInstance().getQqphotostr(), new SimpleImageLoadingListener()
    {
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
      {
        super.onLoadingComplete(imageUri, view, loadedImage);
        UserDtlActivity.this.usedtl_img.setImageBitmap(loadedImage);
      }
    });
    // Same fill as onResume except the email, which only onResume sets.
    if (GVariables.getInstance().getPhoneNumber().length() < 11)
      this.Ludtl_phone.setVisibility(8);
    else {
      this.udtl_phone.setText(GVariables.getInstance().getPhoneNumber());
    }
    this.udtl_addr.setText(GVariables.getInstance().getQqcity());
    this.udtl_gender.setText(GVariables.getInstance().getGender() == 1 ? "男" : "女");
    this.udtl_nname.setText(GVariables.getInstance().getNickName());
    this.udtl_bir.setText(GVariables.getInstance().getBirthDay());
    this.udtl_buyp.setText(GVariables.getInstance().getBuyingPatter());
    this.udtl_hobby.setText(GVariables.getInstance().getHabbit());

    this.sp = getSharedPreferences("preferences", MODE_PRIVATE);
    this.editor = this.sp.edit();

    // Each of the four selectors opens its activity with params1 set to 9 and a title in params2;
    // the field text is refreshed from GVariables by onResume when this screen returns.
    this.udtl_gender.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0) {
        Intent intent = new Intent(new Intent(UserDtlActivity.this, SelectSexActivity.class));
        intent.putExtra("params1", 9);
        intent.putExtra("params2", "性别选择");
        UserDtlActivity.this.startActivity(intent);
      }
    });
    this.udtl_bir.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0) {
        Intent intent = new Intent(new Intent(UserDtlActivity.this, BirSelectActivity.class));
        intent.putExtra("params1", 9);
        intent.putExtra("params2", "选择生日");
        UserDtlActivity.this.startActivity(intent);
      }
    });
    this.udtl_hobby.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0) {
        Intent intent = new Intent(new Intent(UserDtlActivity.this, MyHabbitActivity.class));
        intent.putExtra("params1", 9);
        intent.putExtra("params2", "个人偏好");
        UserDtlActivity.this.startActivity(intent);
      }
    });
    this.udtl_buyp.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0) {
        Intent intent = new Intent(new Intent(UserDtlActivity.this, Y_BuyingPatternActivity.class));
        intent.putExtra("params1", 9);
        intent.putExtra("params2", "购买渠道");
        UserDtlActivity.this.startActivity(intent);
      }
    });
    // Asks for confirmation before logging out; the negative button only dismisses the dialog.
    this.cancle.setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
        String titleString = "提示";
        String messageString = "是否退出当前登录";
        String confirmString = "确定";
        String concealString = "取消";
        new AlertDialog.Builder(UserDtlActivity.this).setTitle(titleString).setMessage(messageString).setCancelable(
          true).setPositiveButton(confirmString, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int j)
          {
            // Resets the session in GVariables, with gender back to 1 and the default avatar
            // bitmap.
            GVariables.getInstance().setNickName("");
            GVariables.getInstance().setQqnickname("");
            GVariables.getInstance().setQqcity("");
            GVariables.getInstance().setQQgender(1);

            GVariables.getInstance().setQqlogin(false);
            GVariables.getInstance().setQqphotostr("");
            GVariables.getInstance().setOpenid("");
            GVariables.getInstance().setPhoneNumber("");
            Drawable drawable = UserDtlActivity.this.getResources().getDrawable(R.drawable.my_youxiang);
            // The cast requires my_youxiang to be a bitmap resource.
            BitmapDrawable bd = (BitmapDrawable)drawable;
            Bitmap bitmap = bd.getBitmap();
            GVariables.getInstance().setQqphoto(bitmap);

            // Clears the same fields under their preference keys, commits, then closes this
            // screen.
            UserDtlActivity.this.editor.putString("qqnickname", "");
            UserDtlActivity.this.editor.putString("qqcity", "");
            UserDtlActivity.this.editor.putString("myNickName", "");
            UserDtlActivity.this.editor.putString("qqphotostr", "");
            UserDtlActivity.this.editor.putInt("qqgender", 1);
            UserDtlActivity.this.editor.putString("openid", "");
            UserDtlActivity.this.editor.putString("phone", "");
            UserDtlActivity.this.editor.commit();
            UserDtlActivity.this.showToast("已退出登录");
            UserDtlActivity.this.finish();
          }
        }).setNegativeButton(concealString, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int j)
          {
            dialogInterface.dismiss();
          }
        }).create().show();
      }
    });
  }

  public boolean isEmail(String email)
  {
    String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

    Pattern p = Pattern.compile(str);
    Matcher m = p.matcher(email);
    return m.matches();
  }

  /**
   * Posts the profile held in GVariables, with the loading dialog shown until the reply arrives.
   */
  protected void toService()
  {
    // Reset so that a reply to this new request is processed even if an earlier one was cancelled.
    this.mCancelLogin = false;
    this.mLdDialog.show();
    AsyncHttpClient client = new AsyncHttpClient();
    String url = "http://api.example:8080//Handler/User.ashx?action=PerInfomation";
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
    // 请求参数含手机号及个人资料，不写入日志
    Log.i("DD=======>", url);
    // On status 200 the body is decoded with the platform default charset and passed to mHandler
    // as what 1. Any other success code shows a short toast and keeps the screen open.
    client.post(url, params, new AsyncHttpResponseHandler() {
      public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
        if (arg0 == 200) {
          UserDtlActivity.this.mLdDialog.dismiss();
          String response = new String(arg2);
          Log.i("DD===============>", "==QQBind==return===========" + response);

          Message msg = UserDtlActivity.this.mHandler.obtainMessage();
          msg.what = 1;
          msg.obj = response;
          UserDtlActivity.this.mHandler.sendMessage(msg);
        }
        else {
          UserDtlActivity.this.mLdDialog.dismiss();
          Toast.makeText(UserDtlActivity.this.getApplicationContext(), "服务器访问失败", 0).show();
        }
      }

      // A transport failure shows a toast and closes the screen.
      public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
        UserDtlActivity.this.mLdDialog.dismiss();
        Toast.makeText(UserDtlActivity.this.getApplicationContext(), "服务器访问失败", 0).show();
        UserDtlActivity.this.finish();
      }
    });
  }

  /**
   * Only the first argument is read.
   */
  protected void refreshNetData(JSONObject... param)
  {
    // A reply that arrives after the user backed out of the loading dialog is dropped here.
    if (!this.mCancelLogin) {
      JSONObject jsonObj = param[0];
      if (jsonObj == null) {
        showToast(R.string.connect_failed);
      } else {
        try {
          // Data is read before Statu, so a reply without a Data key throws and ends in the
          // parse-failure toast whatever Statu is.
          String data = jsonObj.getString("Data");
          switch (jsonObj.getInt("Statu"))
          {
          case 1:
            // With Statu 1, Data must be longer than five characters to count as success; for
            // example "false" (length 5) shows the server's Msg instead, and the screen stays
            // open.
            if (data.length() > 5) {
              Toast.makeText(getApplicationContext(), "提交成功", 0).show();
              finish();
            }
            else {
              Toast.makeText(getApplicationContext(), "提交失败：" + jsonObj.getString("Msg"), 0).show();
            }
            break;
          case 2:
            showToast("提交失败");
            break;
          default:
            showToast(R.string.parse_failed);
          }
        } catch (JSONException e) {
          Config.log(1, ", refreshNetData json: " + e.toString());
          showToast(R.string.parse_failed);
        }
      }
    }
  }
}
