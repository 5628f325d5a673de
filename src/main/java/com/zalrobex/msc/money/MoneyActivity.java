/*
 * Lists the companies the user holds points with, page by page from a server endpoint, and opens a
 * detail screen when one is tapped. onCreate builds the views and requests page 1. getData posts a
 * paged request, and its callback passes the JSON to refreshNetData. refreshNetData fills
 * mDataList, the same list the adapter holds, then posts HANDLER_DATA_CHANGED so the handler
 * resets the footer and rebinds the adapter. mPageIndex holds the last page that returned data, so
 * the more button asks for the next one. Each parsed item also records its CID's customer id and
 * points in GVariables, which the click handler checks later.
 */
package com.zalrobex.msc.money;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.struc.RelaCorpString;
import com.zalrobex.common.utils.BaseUtils;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyActivity extends BaseActivity implements OnClickListener, NetActivity{

    private static final String TAG = MoneyActivity.class.getSimpleName();
    
    /**
     * Values of the response's ResultId field handled by refreshNetData; any other value is
     * ignored.
     */
    private static final int NET_RESULT_SUCCESS = 1;
    private static final int NET_RESULT_FAIL    = -1;
    private static final int NET_RESULT_ERROR   = 9;
    
    private static final int HANDLER_DATA_CHANGED           = 100;
    
    private Context mContext;

    private HttpManager mHttp;

    private Button mTitlebtLeft;

    private TextView mTvTitle;

    private ListView mListView;

    private View mEmptyView;

    private RelativeLayout mMoreView;

    /**
     * Sent as the page size of every request, converted to a string.
     */
    private int mPageSize = 10;
    /**
     * Last page loaded with data; it is reset to 1 on a fresh load and raised only after a
     * non-empty more page.
     */
    private int mPageIndex = 1;

    private Button mTopMenu;

    private ArrayList<Money> mDataList = new ArrayList<Money>();

    private MoneyAdapter mListAdapter;

    /**
     * Created in a field initializer, so it is bound to the thread that creates the activity; the
     * list and footer changes requested by the network path happen here.
     */
    private Handler mHandler = new Handler(){

        public void handleMessage(android.os.Message msg) {

            switch(msg.what) {
            case HANDLER_DATA_CHANGED:
                try{
                	// The adapter is detached while footers change and set again afterwards,
                	// because older Android versions accept addFooterView only before setAdapter.
                	mListView.setAdapter(null);
                	// With data, the empty view is removed and the more button stays; with no
                	// data, the more button is replaced by the empty view.
                	if(mDataList.size() > 0){
                		mListView.removeFooterView(mEmptyView);
                	}else{
                		mListView.removeFooterView(mMoreView);	
                		mListView.addFooterView(mEmptyView);
                	}
                	mListView.setAdapter(mListAdapter);
                }catch(Exception e){
                    // Any exception here is only logged, which leaves the list as it was.
                    Config.log(1, TAG + ", change data error: " + e.toString());
                }
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_money);

        mContext = this;
        mHttp = new HttpManager(mContext);

        findView();
        setListener();
        
        getData(false);
    }
    
    private void findView(){
        mTitlebtLeft = (Button)findViewById(R.id.title_bt_left);
        mTvTitle = (TextView)findViewById(R.id.textView);
        mTopMenu = (Button)findViewById(R.id.title_bt_right);
        mTvTitle.setText(R.string.mymoney_title);
        mListView = (ListView)findViewById(R.id.trophy_list);
        // The more button is inflated without a parent and added as a footer before the first
        // setAdapter call.
        mMoreView = (RelativeLayout)LayoutInflater.from(mContext)
                .inflate(R.layout.list_more_button, null);
        mListView.addFooterView(mMoreView);
        mEmptyView = getListEmptyView(mContext);
        
        // The adapter keeps a reference to mDataList, so refreshNetData changes the shown rows by
        // editing that list.
        mListAdapter = new MoneyAdapter(mContext, mDataList);
        mListView.setAdapter(mListAdapter);
    }
    
    private void setListener(){
        mTitlebtLeft.setOnClickListener(this);
        mTopMenu.setOnClickListener(this);
        mListView.setOnItemClickListener(mItemClickListenter);
        Button more = (Button)mMoreView.findViewById(R.id.get_more);
        more.setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHttp != null){
            mHttp.onDestroy();
        }
        mEmptyView = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Releases the HTTP manager on back before the default handling closes the screen;
        // onDestroy calls onDestroy on it again.
        if (keyCode == KeyEvent.KEYCODE_BACK && mHttp != null) {
            mHttp.onDestroy();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.title_bt_left:
            finish();
            break;
        case R.id.get_more:
            getData(true);
            break;
        case R.id.title_bt_right:
            initPopWindow(mTopMenu);
            break;
        }
    }
    
    private void getData(final boolean isMore){
        // A fresh load asks for page 1 and resets mPageIndex before the request; a more load asks
        // for mPageIndex + 1, for example page 2 after page 1 has loaded.
        int pageNo = 1;
        if(isMore){
            pageNo = mPageIndex + 1;
        }else{
            mPageIndex = 1;
        }
        
        RelaCorpString jStr = new RelaCorpString(
                GVariables.getInstance().getUserStateId(), 
                mPageSize + "", pageNo + "",  
                GVariables.getInstance().getLocation(),
                GVariables.getInstance().getPhoneNumber(), 
                GVariables.getInstance().getImei(), 
                GVariables.getInstance().getMacAddress());
        
        // Shows the loading animation in the footer and hides the more button until the callback
        // restores both, whatever the result.
        mMoreView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        mMoreView.findViewById(R.id.get_more).setVisibility(View.GONE);
        ImageView iv = (ImageView)mMoreView.findViewById(R.id.progress_image_loading);
        BaseUtils.setLoadingImageAnimation(iv);
        mHttp.sendPost("http://server.example:81", "/mscjf/v5.7/Common/GetQueriedCorpInfo.do", 
                jStr.jsonToString4Corp(), 
                new HttpManager.HttpCallback(){
                    @Override
                    public void onLoaded(JSONObject jsonObj, boolean isException,
                            String errorStr) {
                        mMoreView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        mMoreView.findViewById(R.id.get_more).setVisibility(View.VISIBLE);
                        // On failure only a non-empty error text is shown, and the list and
                        // mPageIndex stay as they were.
                        if(isException){
                            if(!TextUtils.isEmpty(errorStr)){
                                MoneyActivity.this.showToast(errorStr);
                            }
                        }else{
                            // isMore is passed on as the second parameter, which the success
                            // branch reads as a Boolean.
                            MoneyActivity.this.refreshNetData(jsonObj, isMore);
                        }
                    }
        });
    }

    @Override
    public void refreshNetData(Object... params) {
        // Expects the response JSON first and, for a success result, the isMore flag second; a
        // null JSON does nothing.
        if(params.length >= 1){
            JSONObject jsonObj = (JSONObject)params[0];
            if(jsonObj != null){
                try{
                    switch(jsonObj.getInt("ResultId")){
                    case NET_RESULT_FAIL:
                        showToast(R.string.trophy_net_result_fail);
                        break;
                    case NET_RESULT_SUCCESS:
                        boolean isMore = (Boolean)params[1];
                        JSONArray dataArray = jsonObj.getJSONArray("Data");
                        int dataLength = dataArray.length();
                        // Example: with mPageIndex at 1, a more request for page 2 that returns 4
                        // items sets it to 2 and appends them. If it returns none, it stays 1 and
                        // the next tap asks for page 2 again.
                        if(isMore && dataLength > 0){
                            mPageIndex += 1;
                        }
                        // A fresh load replaces the list, while a more load appends to it.
                        if(!isMore){
                            mDataList.clear();
                        }
                        for(int i = 0; i < dataLength; i++){
                            JSONObject item = dataArray.getJSONObject(i);
                            Money money = new Money();
                            money.setIndex(i);
                            money.setCid(item.getString("CID"));
                            money.setCorpName(item.getString("CorpName"));
                            money.setLogUrlBig(item.getString("LogUrlBig"));
                            money.setLogUrlSmall(item.getString("LogUrlSmall"));
                            money.setJfwImgUrl(item.getString("JfwImgUrl"));
                            money.setJfwCustomerId(item.getString("JfwCustomerId"));
                            GVariables.getInstance().setCidJfwCustomerId(money.getCid(), money.getJfwCustomerId());
                            // The Integral text is converted with strToInt before it is stored for
                            // the CID.
                            GVariables.getInstance().setCidIntegral(money.getCid(), StrUtils.strToInt(item.getString("Integral")));
                            mDataList.add(money);
                        }
                        
                        // The visible list is updated through the handler's HANDLER_DATA_CHANGED
                        // case rather than here.
                        Message msg = mHandler.obtainMessage(HANDLER_DATA_CHANGED);
                        mHandler.sendMessage(msg);
                        
                        break;
                    // This result sends the user through timeOutAndRelogin.
                    case NET_RESULT_ERROR:
                        Config.log(1, TAG + ", need login");
                        timeOutAndRelogin(mContext);
                        break;
                    }
                }catch(JSONException e){
                    // JSON and other errors are only logged, and no toast is shown.
                    Log.e("zalrobex", "JSONException: " + e.toString());
                }catch(Exception e){
                    Log.e("zalrobex", "Exception: " + e.toString());
                }
            }
        }
    }
    
    private OnItemClickListener mItemClickListenter = new OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Footer rows have positions at or past the data size, so taps on the more button or
            // the empty view are ignored.
            if(mDataList.size() > position){
                Money money = mDataList.get(position);
                // The bundle carries the CID, name and big logo under the trophyId, trophyName and
                // trophyLogo keys for the detail screen.
                Bundle bundle = new Bundle();
                bundle.putString("trophyId", money.getCid());
                bundle.putString("trophyName", money.getCorpName());
                bundle.putString("trophyLogo", money.getLogUrlBig());
                // When no customer id is stored for the CID, the account is linked first. Without
                // a JfwImgUrl it is linked automatically and the detail screen opens afterwards;
                // otherwise a web login is checked, with the detail class named as a string.
                if(!GVariables.getInstance().hasJfwCustomerIdByCid(money.getCid())){
                	if(TextUtils.isEmpty(money.getJfwImgUrl())){
                		// 自动关联后打开该品牌的积分
                		GVariables.getInstance().setCidJfwCustomerId(money.getCid(), "0000");
                		autoRelaCorpAccount(mContext, money.getCid(),
                				new Intent(mContext, MoneyInfoActivity.class).putExtras(bundle));
                	}else{
                		checkWebLogin(mContext, money.getCorpName(), money.getJfwImgUrl(), 
                				"com.zalrobex.msc.money.MoneyInfoActivity", bundle);
                	}
                }else{
                    // When an id is already stored, the detail screen opens directly with the same
                    // bundle.
                    Intent intent=new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(mContext, MoneyInfoActivity.class);
                    startActivity(intent);
                }
            }
        }
        
    };
}
