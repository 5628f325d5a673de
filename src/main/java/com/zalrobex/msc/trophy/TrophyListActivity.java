/*
 * Shows a paged list of prizes for the id passed in the "trophyId" extra, fetched by POST and
 * displayed through TrophyListAdapter over the shared mDataList. onCreate builds the views, the
 * wheel-picker popup and the listeners, then calls getData(false) to load page 1. getData builds
 * the request from the picker indices in mWlIndex, mPageSize and a page number. Its callback
 * passes the JSON and the more flag to refreshNetData, which either replaces or appends rows and
 * then posts a message so the adapter refreshes through mHandler. Pressing OK in the picker
 * reloads from page 1, the footer button appends the next page, and tapping a row opens
 * TrophyInfoActivity.
 */
package com.zalrobex.msc.trophy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.struc.RelaCorpString;
import com.zalrobex.common.utils.BaseUtils;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.wheel.WheelList;
import com.zalrobex.kankanba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖品列表页面
 */
public class TrophyListActivity extends BaseActivity implements View.OnClickListener, NetActivity {

    /**
     * Prefix for the log line written when the service asks for a new login.
     */
    private static final String TAG = TrophyActivity.class.getSimpleName();
    /**
     * ResultId values handled in refreshNetData; any other ResultId falls through the switch with
     * no toast and no list change.
     */
    private static final int NET_RESULT_FAIL       = -1;
    private static final int NET_RESULT_SUCCESS    = 1;
    private static final int NET_RESULT_ERROR      = 9;  // 需要重新登录
    
    /**
     * Values sent as the award-type field; getAwardType maps picker index 0, 1 and 2 to these.
     */
    private static final int AWARDTYPE_0 = -1;  // 全部
    private static final int AWARDTYPE_1 = 0;   // 礼品
    private static final int AWARDTYPE_2 = 1;   // 充值
    
    // 排序方式
    private static final int SORTWAY_1 = 1;  // 积分升序
    private static final int SORTWAY_2 = 2;  // 积分降序
    private static final int SORTWAY_3 = 3;  // 价格升序
    private static final int SORTWAY_4 = 4;  // 价格降序
    private static final int SORTWAY_5 = 5;  // 上架时间升序
    private static final int SORTWAY_6 = 6;  // 上架时间将序
    private static final int SORTWAY_7 = 7;  // 名称升序（字符升序）
    private static final int SORTWAY_8 = 8;  // 名称降序（字符降序）
      
    private Context mContext;
    private HttpManager mHttp;
    private Trophy mTrophy;
    private TrophyListAdapter mListAdapter;
    private ListView mListView;

    private RelativeLayout mMoreView;
    
    // ----------------------------------------------
    private Button mTitlebtLeft;
    private TextView mTvTitle;
    private Button mTopMenu;
    private Button mTitleSingleBtn;
    // -----------------Pop extend-----------------
    private WheelList mWheelList;
    /**
     * Picker selection: [0] is the award-type index, [1] the sort field (0 listing time, 1
     * integral, 2 price), [2] the direction (0 ascending, anything else descending); the defaults
     * request all prizes by integral ascending (-1 and 1).
     */
    private int[] mWlIndex = new int[]{0,1,0};// Awardtype;order;sortType
    /**
     * Holds mWheelList; created in initPage, toggled by title_single_bt, and dismissed by OK,
     * cancel, touching the wheel and the back key.
     */
    private PopupWindow mPop;
    // --------------------------------------------
   
    
    private ArrayList<TrophyList> mDataList = new ArrayList<TrophyList>();
    /**
     * mPageIndex is the last page merged into the list; a fresh load resets it to 1, and
     * refreshNetData advances it only when an appended page brings rows.
     */
    private int mPageSize  = 10;
    private int mPageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_trophylist);
        mContext = this;

        mHttp = new HttpManager(mContext);
       
        mTrophy = new Trophy();
        // The trophyId extra becomes the cid that keys every request and is passed to the adapter
        // for its integral comparison.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	mTrophy.setCid(extras.getString("trophyId"));
        	mTrophy.setCorpName(extras.getString("trophyName"));
        }
        
        // Order matters: findView creates the list and adapter, initPage creates mWheelList and
        // mPop, setListener needs both, and only then does getData start the first load.
        findView();
        initPage();
        setListener();
        getData(false);
    }

    private void findView() {
        mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
        mTvTitle = (TextView) findViewById(R.id.textView);
        mTopMenu = (Button)findViewById(R.id.title_bt_right);
        mTitleSingleBtn = (Button)findViewById(R.id.title_single_bt);
        mTvTitle.setText(R.string.trophy_title);
        
        // 获奖品列表
        mListView = (ListView) findViewById(R.id.trophy_list);
        // Footer holding the "more" button and a loading indicator, whose visibility getData and
        // its callback swap; it is added before setAdapter, which older platform versions require.
        mMoreView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.list_more_button, null);
        Button more = (Button) mMoreView.findViewById(R.id.get_more);
        more.setOnClickListener(this);
        more.setVisibility(View.VISIBLE);
        mListView.addFooterView(mMoreView);
        ImageView iv = (ImageView)mMoreView.findViewById(R.id.progress_image_loading);
        BaseUtils.setLoadingImageAnimation(iv);
        
        // The adapter keeps this same list object, so refreshNetData edits mDataList in place and
        // only has to call notifyDataSetChanged.
        mListAdapter = new TrophyListAdapter(this, mDataList, mTrophy.getCid());
        mListView.setAdapter(mListAdapter);
    }
    
    private void initPage(){

        // The single title button becomes the sort and filter spinner, and the right menu button
        // is hidden.
        mTitleSingleBtn.setBackgroundResource(R.drawable.spinner_button_bg);
        mTitleSingleBtn.setText(R.string.trophylist_order);
        mTitleSingleBtn.setPadding(10, 0, 30, 0);
        mTitleSingleBtn.setVisibility(View.VISIBLE);
        mTopMenu.setVisibility(View.GONE);
        
        mWheelList = new WheelList(mContext, WheelList.Type.TROPHY_ORDER);
        // Any touch on the wheel view closes an open popup; returning false leaves the event
        // unconsumed so the view's own touch handling still gets it.
        mWheelList.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                if (mPop != null && mPop.isShowing()) {
                    mPop.dismiss();
                }
                
                return false;
            }
        });
        // The popup fills the screen; onClick sets the height again and shows it from the bottom
        // of the root layout.
        mPop = new PopupWindow(mWheelList, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    
    private void setListener(){
        
        mTitlebtLeft.setOnClickListener(this);
        mTitleSingleBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(mItemClickListenter);
        // OK stores all three picker indices, reloads from page 1 with the new filter and sort,
        // then closes the popup.
        mWheelList.setOkListener(new WheelList.ClickOkListener() {
            
            @Override
            public void onClicked(int index0, int index1, int index2) {
                mWlIndex[0] = index0;
                mWlIndex[1] = index1;
                mWlIndex[2] = index2;
                getData(false);
                if (mPop != null && mPop.isShowing()) {
                    mPop.dismiss();
                }
            }
        });
        mWheelList.setCancelListener(new WheelList.ClickCancelListener() {
            
            @Override
            public void onClicked() {
                if (mPop != null && mPop.isShowing()) {
                    mPop.dismiss();
                }
            }
        });
        
        // Sets the wheel to the current mWlIndex so the picker first opens on the defaults.
        mWheelList.resetWeelItem(mWlIndex[0], mWlIndex[1], mWlIndex[2]);
    }
    
  
    /** 上面选择器选择的值，从新组装转化为接口所用的值*/
    private int getAwardType(int value){

        // Picker index 0 gives -1 (all), 1 gives 0 (gift), 2 gives 1 (top-up); any other index
        // keeps -1.
        int awardType = AWARDTYPE_0;
        switch (value) {
        case 0:
            awardType = AWARDTYPE_0;
            break;
        case 1:
            awardType = AWARDTYPE_1;
            break;
        case 2:
            awardType = AWARDTYPE_2;
            break;
        }
        
        return awardType;
    }
    
    /** 上面选择器选择的值，从新组装转化为接口所用的值*/
    private int getSortWay(int value, int indexValue){
        
        // 0--升序；1--降序
        //sort:排序方式（1：积分升序；2：积分降序；3：价格升序；4：价格降序；5：上架时间升序；6：上架时间降序；7：名称升序（字符升序）；8：名称降序（字符降序）
        int sortWay = SORTWAY_1;
        // indexValue 0 selects the ascending code and anything else the descending one; for
        // example (2, 1) gives 4, price descending, and an unknown field keeps 1.
        switch (value) {
        case 0: //上架时间
            if (indexValue == 0) {
                sortWay = SORTWAY_5;
            } else {
                sortWay = SORTWAY_6;
            }
            break;
        case 1: //积分
            if (indexValue == 0) {
                sortWay = SORTWAY_1;
            } else {
                sortWay = SORTWAY_2;
            }
            break;
        case 2: //价格
            if (indexValue == 0) {
                sortWay = SORTWAY_3;
            } else {
                sortWay = SORTWAY_4;
            }
            break;
        }
        return sortWay;
    }
    


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent tracks time spent on this screen.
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
        // Shuts down the HttpManager when the activity is destroyed.
        if (mHttp != null) {
            mHttp.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open popup and consumes the key; otherwise it shuts down mHttp and
        // leaves the default handling, which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mPop != null && mPop.isShowing()) {
                mPop.dismiss();
                return true;
            }
            
            if (mHttp != null) {
                mHttp.onDestroy();
                
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    
    
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.title_bt_right:
            initPopWindow(mTopMenu);
            break;
            
        // Footer button: appends the next page to the current list.
        case R.id.get_more:
            getData(true);
            break;
        case R.id.title_bt_left:
            finish();
            break;
            
        case R.id.title_single_bt:
            // Toggles the picker popup and shows it with the popup animation from the bottom of
            // the root layout.
            if (mPop.isShowing()) {
                mPop.dismiss();
            } else {
                mPop.setHeight(LayoutParams.MATCH_PARENT);
                mPop.setAnimationStyle(R.style.popupAnimation);
                mPop.showAtLocation((View) findViewById(R.id.trophylist_root), Gravity.BOTTOM, 0, 0);
                mPop.update();
            }
            
            break;
        default:
            break;
        }
    }

    
    private void getData(final boolean more) {

        // With no cid there is nothing to query, so no request is sent and the list keeps its
        // contents.
        if(TextUtils.isEmpty(mTrophy.getCid())){
            return;
        }
        
        // A "more" request asks for mPageIndex + 1 without storing it, so the counter moves only
        // after rows arrive; for example, after pages 1 and 2 it asks for 3. A fresh load resets
        // the counter to 1 at once.
        int pageIndex = 1;
        if (more) {
            pageIndex = mPageIndex +1;
        } else {
            mPageIndex = 1;
        }
        
        // Request fields in order: user state id, cid, page size, page number, award type, sort
        // way, then location, phone number, IMEI and MAC from GVariables, serialized by
        // jsonToString4CorpList.
        RelaCorpString jStr = new RelaCorpString(
                GVariables.getInstance().getUserStateId(), 
                mTrophy.getCid(), 
                mPageSize + "", 
                pageIndex + "", 
                getAwardType(mWlIndex[0]) + "", 
                getSortWay(mWlIndex[1], mWlIndex[2]) + "",  // sort方式
                GVariables.getInstance().getLocation(), 
                GVariables.getInstance().getPhoneNumber(), 
                GVariables.getInstance().getImei(), 
                GVariables.getInstance().getMacAddress());
        
        // Shows the loading indicator in place of the "more" button until the callback swaps them
        // back.
        mMoreView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        mMoreView.findViewById(R.id.get_more).setVisibility(View.GONE);
        mHttp.sendPost("http://api.example:81", "/mscjf/v5.7/Prize/PrizeList.do", jStr.jsonToString4CorpList(),
                new HttpManager.HttpCallback() {

                    @Override
                    public void onLoaded(JSONObject response, boolean isException, String errorMsg) {
                        // The footer is restored on failure as well as on success, so the user can
                        // always retry.
                        mMoreView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        mMoreView.findViewById(R.id.get_more).setVisibility(View.VISIBLE);
                        // On an exception only a non-empty message is toasted; otherwise the
                        // response and the more flag reach refreshNetData as params[0] and
                        // params[1].
                        if (isException) {
                            if (!TextUtils.isEmpty(errorMsg)) {
                                showToast(errorMsg);
                            }
                        } else {
                            refreshNetData(response, more);
                        }
                    }

                });
    }

    
    @Override
    public void refreshNetData(Object... params) {
        
        // Expects params[0] as a JSONObject and params[1] as a Boolean; the success branch reads
        // params[1], so callers must pass both.
        if (params.length >= 1) {
            JSONObject jsonObj = (JSONObject) params[0];

            if (jsonObj != null) {
                try {
                    int resultId = jsonObj.getInt("ResultId");
                    switch (resultId) {
                    case NET_RESULT_FAIL:
                        showToast(R.string.trophy_net_result_fail);
                        break;
                    case NET_RESULT_SUCCESS:
                        boolean more = (Boolean)params[1];
                        JSONArray list = jsonObj.getJSONArray("Data");
                        int len = list.length();
                        // An empty appended page leaves the counter alone; for example, with
                        // mPageIndex 2 an empty page 3 keeps it at 2, so the next "more" asks for
                        // page 3 again.
                        if (more && len > 0) {
                            mPageIndex++;
                        }
                        // A fresh load replaces the list, while an appended page is added after
                        // the existing rows.
                        if (!more) {
                            mDataList.clear();
                        }
                        for (int i = 0; i < len; i++) {
                            JSONObject item = list.getJSONObject(i);
                            TrophyList td = new TrophyList();
                            // The index counts from 0 within each page, not across the whole list.
                            td.setIndex(i);
                            td.setPrizeId(item.getString("PrizeId"));
                            td.setImageUrl(item.getString("ImageUrl"));
                            td.setName(item.getString("Name"));
                            // Empty numeric strings become 0; a non-numeric one throws
                            // NumberFormatException, which the generic catch below only logs, so
                            // rows already added from this page stay in mDataList.
                            String value = item.getString("Integral");
                            if (TextUtils.isEmpty(value)) {
                                td.setIntegral(0);
                            } else {
                                td.setIntegral(Integer.parseInt(value));
                            }
                            value = item.getString("Amount");
                            if (TextUtils.isEmpty(value)) {
                                td.setAmount(0);
                            } else {
                                td.setAmount(Integer.parseInt(value));
                            }
                            
                            value = item.getString("RP");
                            if (TextUtils.isEmpty(value)) {
                                td.setRP(0);
                            } else {
                                td.setRP(Integer.parseInt(value));
                            }
                            
                            mDataList.add(td);
                        }
                        
                        // Refreshes after every fresh load, even an empty one so the cleared list
                        // is shown, and after appends that added rows.
                        if(!more || len > 0){
                            Message message = mHandler.obtainMessage(HANDLER_DATA_CHANGED);
                            mHandler.sendMessage(message);
                        }
                        break;
                    // The session is no longer valid: log it, then hand over to timeOutAndRelogin.
                    case NET_RESULT_ERROR:
                        Config.log(1, TAG + ", need login");
                        timeOutAndRelogin(mContext);
                        break;
                    }
                } catch (JSONException e) {
                    Log.e("zalrobex", "JSONException: " + e.toString());
                    showToast(R.string.trophy_net_result_fail);
                } catch (Exception e) {
                    Log.e("zalrobex", "Exception: " + e.toString());
                }
            }

        }

    }
   
    private static final int HANDLER_DATA_CHANGED = 100;

    /**
     * Created with the activity on the main thread, so notifyDataSetChanged always runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_DATA_CHANGED:
                mListAdapter.notifyDataSetChanged();
                break;
            }
        }
    };

    private android.widget.AdapterView.OnItemClickListener mItemClickListenter =
        new android.widget.AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking the footer gives a position equal to mDataList.size(), which this check
            // ignores.
            if (mDataList.size() > position) {
                TrophyList td = mDataList.get(position);
				Intent itb = new Intent();
            	// Passes this screen's cid as "CID", while "trophyId" now carries the chosen
            	// prize's id rather than the id this screen received.
            	itb.putExtra("CID", mTrophy.getCid());
            	itb.putExtra("trophyName", td.getName());
                itb.putExtra("trophyId", td.getPrizeId());
                itb.setClass(mContext, TrophyInfoActivity.class);
                startActivity(itb);
            }
        }
    };
}
