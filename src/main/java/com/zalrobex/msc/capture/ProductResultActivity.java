/*
 * Shows the result of looking up a scanned product code. onCreate reads the code and flags from
 * the intent. It then either fills the views from extras passed back in (when "updateproduct" is
 * present) or hides the result area and queues a lookup task on MainService. refreshNetData takes
 * a status code in param[0], and for QUERY_OK a Product in param[1]. It builds a scan record from
 * the code, a timestamp and the bitmap shared in GVariables, saves or updates that record for
 * three of the statuses, and switches the views. The submit button hands everything to
 * UpdateProductActivity and the capture button returns to barcode capture; both close this screen.
 */
package com.zalrobex.msc.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.JsonString;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.base.Task;
import com.zalrobex.common.provider.ScanAnnal;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.struc.Product;
import com.zalrobex.common.struc.ProductXMLString;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.Barcode.CaptureBarcodeActivity;
import com.zalrobex.msc.main.MainService;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 查询商品界面
 *
 */
public class ProductResultActivity extends BaseActivity implements NetActivity, View.OnClickListener {
    private static final String TAG = ProductResultActivity.class.getSimpleName();
    private Button mTopMenu, mTitlebtLeft, mSubmitBtn, mCcapture;
    private TextView mTvTitle, mError, mMaproduct, mItemname, mBrandname, mSpecification, mLoad;
    private LinearLayout mLinear;

    /** 获取从其他类过来的值。*/
    private String mResultCode;
    /**
     * mFormat is only forwarded to the update screen. A non-empty mNid makes refreshNetData update
     * that existing scan record instead of adding a new one.
     */
    private String mFormat, mNid;

    /** 扫描存根对象 扫描结果对象。 商品对象*/
    private ScanAnnal mSAnnal;
    /**
     * Starts as an empty Product and is replaced either by the "product" extra or by the Product
     * from a QUERY_OK result; onClick forwards whichever one is current.
     */
    private Product mProduct;

    /** 网络服务是否成功。*/
    public static final int PRESULT_FAILED = -11, UPDATEOK = 120,
            UPDATEERR = 121, QUERY_ERR = 44, QUERY_OK = 11, QUERY_NO_RESULT = 2, RESUBMIT = 5, RESET_PASSWORD = 99;

    /** Activity上下文变量。*/
    private Context mContext;
    /**
     * Read from the intent and forwarded unchanged to the update screen.
     */
    boolean mTagg;
    /**
     * The code sent to the server and stored in the scan record; mResultCode reads the same
     * "result" extra and is what the update screen receives.
     */
    private String mCode;
    /**
     * Placeholder text loaded in onCreate and shown in place of any empty product field.
     */
    private String mNoMsgStr = "";
    /**
     * Set once product details are shown, from either the extras or QUERY_OK, and forwarded as
     * "subok" so the next screen knows the lookup succeeded.
     */
    private boolean mSubok = false;

    /** Activity返回变量。*/
    String backAddress = "";

    /**
     * 提交数据。
     */
    private void submit() {
        // RESUBMIT in refreshNetData calls this again, so a retry resends the same query for
        // mCode.
        toService();
    }

    /**
     * 向服务器发送请求。
     */
    private void toService() {
        HashMap<String, String> param = new HashMap<String, String>();
        // The query carries the code, the device MAC address and IMEI, a fixed "0" and empty
        // values for the remaining fields.
        JsonString searchStr = new ProductXMLString(mCode, "", GVariables
                .getInstance().getMacAddress(), GVariables.getInstance()
                .getImei(), "0", "", "", "");

        Config.log(1, TAG + ", searchStr: " + searchStr.jsonToString());

        // The serialised query goes under the "xml" key of a task with id 404, which is handed to
        // MainService.
        param.put("xml", searchStr.jsonToString());

        Task productTask = new Task(404, param);
        MainService.addNewTask(productTask);
    }

    /* (non-Javadoc)
     * @see com.zalrobex.common.base.BaseActivity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.result_product);
        mContext = this;

        backAddress = getIntent().getStringExtra("backScan");
        mNoMsgStr = (String) getValueFromResources(1,
                R.string.no_msg);

        // Registers this screen under the product-result key before initDataUpdateUI can queue the
        // query.
        MainService.mAllActivity.put(Config.AC_TAG.SERVICE_AC_PRODUCTRESULT,
                this);
        Intent intent = getIntent();
        mTagg = intent.getBooleanExtra("tagg", false);
        mCode = intent.getStringExtra("result");
        mFormat = intent.getStringExtra("format");
        mNid = intent.getStringExtra("nid");

        this.mProduct = new Product();

        // findView must run before initDataUpdateUI and setListener, because both use the view
        // fields it assigns.
        findView();

        initDataUpdateUI();
        setListener();
    }

    /** 设置监听器。*/
    private void setListener() {
        mTitlebtLeft.setOnClickListener(this);
        mTopMenu.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mCcapture.setOnClickListener(this);
    }

    /** 初始化与更新UI。*/
    private void initDataUpdateUI() {
        Intent intent = getIntent(); // 获取启动时传来的值
        mTvTitle.setText(R.string.query_commodity_code); // 设置标题

        mResultCode = intent.getStringExtra("result"); // 获取到的“result”参数值

        // With "updateproduct" set, no query is sent and the screen is rebuilt from extras. If
        // "subok" is false, it shows the unknown-code message together with the submit and capture
        // buttons. Otherwise it fills the four fields, showing mNoMsgStr for any extra that is an
        // empty string.
        if (intent.getStringExtra("updateproduct") != null) {
            this.mLoad.setVisibility(View.GONE);
            this.mProduct = (Product) intent.getSerializableExtra("product");
            if (!intent.getBooleanExtra("subok", false)) { // 判断是否查询成功
                mError.setText((String) getValueFromResources(1,
                        R.string.unknow_commodity_code));
                mLinear.setVisibility(View.GONE);
                mSubmitBtn.setVisibility(View.VISIBLE);
                mCcapture.setVisibility(View.VISIBLE);
                mLoad.setVisibility(View.GONE);
            } else {
                mSubok = true;

                mItemname
                        .setText(intent.getStringExtra("itemname").equals("") ? mNoMsgStr
                                : intent.getStringExtra("itemname"));
                mBrandname
                        .setText(intent.getStringExtra("brandname").equals("") ? mNoMsgStr
                                : intent.getStringExtra("brandname"));
                mSpecification
                        .setText(intent.getStringExtra("specification")
                                .equals("") ? mNoMsgStr : intent
                                .getStringExtra("specification"));

                mMaproduct
                        .setText(intent.getStringExtra("firmname").equals("") ? mNoMsgStr
                                : intent.getStringExtra("firmname"));
            }
        } else {
            // On a fresh launch the results and both buttons stay hidden until a status arrives in
            // refreshNetData.
            mLinear.setVisibility(View.GONE);
            mSubmitBtn.setVisibility(View.GONE);
            mCcapture.setVisibility(View.GONE);
            submit();
        }

    }

    /** 查找View*/
    private void findView() {
        mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
        mTvTitle = (TextView) findViewById(R.id.textView);
        mTopMenu = (Button) findViewById(R.id.title_bt_right);
        mError = (TextView) this.findViewById(R.id.error);
        mLinear = (LinearLayout) this.findViewById(R.id.productok);
        mMaproduct = (TextView) this.findViewById(R.id.firmname);

        mItemname = (TextView) this.findViewById(R.id.itemname);
        mBrandname = (TextView) this.findViewById(R.id.brandname);
        mSpecification = (TextView) this.findViewById(R.id.specification);
        mLoad = (TextView) this.findViewById(R.id.load);
        mSubmitBtn = (Button) this.findViewById(R.id.result_submit_btn);
        mCcapture = (Button) this.findViewById(R.id.ccapture);
    }

    /* (non-Javadoc)
     * @see com.zalrobex.common.base.BaseActivity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "stops...");
    }

    /* (non-Javadoc)
     * @see com.zalrobex.common.base.BaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly instead of taking the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* (non-Javadoc)
     * @see com.zalrobex.common.base.NetActivity#refreshNetData(java.lang.Object[])
     */
    @Override
    public void refreshNetData(Object... param) {
        // A new record is built for every status, but it is saved only for PRESULT_FAILED,
        // QUERY_NO_RESULT and QUERY_OK.
        mSAnnal = new ScanAnnal();

        if (GVariables.getInstance().bp != null){
            Bitmap bitmap = GVariables.getInstance().bp;
            // Four bytes per pixel is only the starting buffer capacity; for example, 500x400
            // gives 800000. PNG is lossless, so the quality argument of 100 has no effect.
            int size = bitmap.getWidth() * bitmap.getHeight() * 4;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            mSAnnal.setBarimg(baos.toByteArray());
        }

        mSAnnal.setBarmsg(mCode);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        mSAnnal.setCreatetime(dateFormat.format(new Date()));
        // param[0] must be an Integer status. param[1] is read only in the QUERY_OK branch.
        switch ((Integer) param[0]) {




            // On connection failure the record is named from the query_failed_title format with
            // the code and marked "N". The screen then shows a toast and closes.
            case PRESULT_FAILED:
                mSAnnal
                        .setBarname(mContext.getString(
                                R.string.query_failed_title, mCode));
                mSAnnal.setBartype("key_query_failed");
                mSAnnal.setIsbar("N");
				// Any non-empty nid means the record replaces the existing entry with that id;
				// otherwise a new entry is added. The same choice is repeated for the other saved
				// statuses.
				if (!TextUtils.isEmpty(mNid)) {
					ScanAnnalManager.updataScanAnnal(mContext
							.getApplicationContext(), mNid, mSAnnal);
				} else {
					ScanAnnalManager.addScanAnnal(mContext
							.getApplicationContext(), mSAnnal);
				}

                showToast(R.string.connect_failed);

                finish();
                break;

            case RESUBMIT:
                this.submit();
                break;

            case RESET_PASSWORD:
                this.userPasswordUpate(this);
                break;

            // The record name is the resource text followed by the code in brackets, for example
            // text(6901234567892). The views switch to the same layout as the subok-false branch
            // of initDataUpdateUI.
            case QUERY_NO_RESULT:
                String noneCode = (String) getValueFromResources(1,
                        R.string.bartype_query_none_code);
                mSAnnal.setBarname(noneCode + "("
                        + mCode + ")");
                mSAnnal.setBartype("key_commodity");
                mSAnnal.setIsbar("Y");
				if (!TextUtils.isEmpty(mNid)) {
					ScanAnnalManager.updataScanAnnal(mContext
							.getApplicationContext(), mNid, mSAnnal);
				} else {
					ScanAnnalManager.addScanAnnal(mContext
							.getApplicationContext(), mSAnnal);
				}



                mError.setText((String) getValueFromResources(1,
                        R.string.unknow_commodity_code));
                mLinear.setVisibility(View.GONE);
                mSubmitBtn.setVisibility(View.VISIBLE);
                mCcapture.setVisibility(View.VISIBLE);
                mLoad.setVisibility(View.GONE);
                break;

            // Bad input shows a toast and closes the screen without saving any record.
            case QUERY_ERR:
                showToast((String) getValueFromResources(1,
                        R.string.input_error));
                mSubmitBtn.setVisibility(View.GONE);
                mCcapture.setVisibility(View.GONE);
                mLoad.setVisibility(View.GONE);
                mLinear.setVisibility(View.INVISIBLE);

                finish();

                break;
            case QUERY_OK:
                mSubok = true;
                this.mProduct = (Product) param[1];
                // The firm line joins the name and address with a literal "位于". An empty firm name
                // shows the placeholder even when an address exists.
                mMaproduct.setText(mProduct.getFirmName().equals("") ? mNoMsgStr
                        : mProduct.getFirmName() + "位于"
                        + mProduct.getAddress());

                // These set calls write back the values just read, so the product is left
                // unchanged.
                mProduct.setFirmName(mProduct.getFirmName());
                mProduct.setAddress(mProduct.getAddress());

                mItemname
                        .setText(mProduct.getItemName().equals("") ? mNoMsgStr
                                : mProduct.getItemName());
                mProduct.setItemName(mProduct.getItemName());
                mBrandname.setText(mProduct.getBrandName()
                        .equals("") ? mNoMsgStr : mProduct.getBrandName());
                mProduct.setBrandName(mProduct.getBrandName());

                mSpecification.setText(mProduct.getSpecifiCantion().equals("") ? mNoMsgStr
                        : mProduct.getSpecifiCantion());
                mProduct.setSpecifiCantion(mProduct.getSpecifiCantion());

                // Only a successful lookup reveals the result area alongside both buttons.
                mSubmitBtn.setVisibility(View.VISIBLE);
                mCcapture.setVisibility(View.VISIBLE);
                mLinear.setVisibility(View.VISIBLE);
                mLoad.setVisibility(View.GONE);

                // The record joins the firm name and address with the name_at_address resource
                // rather than the literal used on screen.
                mSAnnal
                        .setFirmname(mProduct.getFirmName()
                                + getValueFromResources(1,
                                R.string.name_at_address).toString() + mProduct.getAddress());
                mSAnnal.setItemname(mProduct.getItemName());
                mSAnnal.setBrandname(mProduct.getBrandName());
                mSAnnal.setSpecification(mProduct.getSpecifiCantion());
                // The record name is the item name, or the firm name when the item name is empty.
                mSAnnal.setBarname("".equals(mProduct.getItemName()) ? mProduct
                        .getFirmName() : mProduct.getItemName());
                mSAnnal.setBartype("key_commodity");
                mSAnnal.setIsbar("Y");
                if (!TextUtils.isEmpty(mNid)) {
                    ScanAnnalManager.updataScanAnnal(mContext
                            .getApplicationContext(), mNid, mSAnnal);
                } else {
                    ScanAnnalManager.addScanAnnal(mContext
                            .getApplicationContext(), mSAnnal);
                }
                break;
            default :
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_bt_left:
                finish();
                break;
            case R.id.title_bt_right:
                initPopWindow(mTopMenu);
                break;
            case R.id.result_submit_btn: // 跳转到“信息变更”界面

                intent = new Intent();

                // These extras match the ones initDataUpdateUI reads, so the firm line is already
                // joined with its address when it is passed on.
                intent.putExtra("result", mResultCode);
                intent.putExtra("itemname", mProduct.getItemName());
                intent.putExtra("brandname", mProduct
                        .getBrandName());
                intent.putExtra("specification", mProduct
                        .getSpecifiCantion());
                intent.putExtra("firmname",
                        mProduct.getFirmName()
                                + getValueFromResources(
                                1,
                                R.string.name_at_address).toString()
                                + mProduct.getAddress());

                intent.putExtra("product", mProduct);
                intent.putExtra("subok", mSubok);

                intent.putExtra("format", mFormat);
                intent.putExtra("tagg", mTagg);

                // backScan is forwarded only when it is present and not blank.
                if (backAddress != null && !"".equals(backAddress.trim()))
                    intent.putExtra("backScan", backAddress);

                intent.setClass(this, UpdateProductActivity.class);
                startActivity(intent);
                finish();
                break;
            // Starts a new scan and closes this result screen.
            case R.id.ccapture:
                intent = new Intent();
                intent.setClass(this, CaptureBarcodeActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

}
