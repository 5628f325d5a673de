/*
 * Shows photos in a GalleryFlow backed by ImgGalleryAdapter; the launching Intent passes them as
 * the string array extra "photos", with a starting index in "position". The left and right buttons
 * step the selection by one and the close button finishes the activity. onItemSelected enables or
 * disables the arrows depending on whether the selection is at either end. Tapping an item toggles
 * the visibility of mRelativeLayout. onCreate binds the views and listeners before initDate sets
 * the adapter and the initial selection.
 */
package com.zalrobex.common.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.kankanba.R;

public class ImgGalleryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    private Context mContext;
    private ImgGalleryAdapter mAdapter;
    private RelativeLayout mRelativeLayout;
    private String[] mPhotoUrls = null;
    private GalleryFlow mGalleryFlow;

    private int mPosition = 0;

    private Button mLeftBtn, mRightBtn, mCloseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_gallery);

        mContext = this;
        Intent intent = getIntent();
        mPhotoUrls = intent.getStringArrayExtra("photos");
        // Index to show first; it is 0 when the extra is absent.
        mPosition = intent.getIntExtra("position", 0);
        findView();
        setListener();
        // Runs last, so the views and selection listener are already bound when the adapter and
        // initial selection are set.
        initDate();
    }

    private void findView() {
        mGalleryFlow = (GalleryFlow) this.findViewById(R.id.gallery_flow_id);
        mRelativeLayout = (RelativeLayout) this.findViewById(R.id.myRelativeLayout);
        mLeftBtn = (Button) this.findViewById(R.id.toLeftBtn);
        mRightBtn = (Button) this.findViewById(R.id.toRightBtn);
        mCloseBtn = (Button) this.findViewById(R.id.clooseShowImgBtn);
    }

    private void setListener() {
        mGalleryFlow.setOnItemSelectedListener(this);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
    }

    private void initDate() {
        mAdapter = new ImgGalleryAdapter(this, mPhotoUrls);
        mGalleryFlow.setAdapter(mAdapter);
        mGalleryFlow.setOnItemClickListener(this);
        mGalleryFlow.setSelection(mPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toLeftBtn:

                // At the first item the press only disables Left; otherwise it re-enables Right,
                // since moving left leaves at least one item to the right.
                if (mGalleryFlow.getSelectedItemPosition() > 0) {
                    mRightBtn.setEnabled(true);
                    mGalleryFlow.setSelection(mGalleryFlow.getSelectedItemPosition() - 1);
                } else {
                    mLeftBtn.setEnabled(false);
                }
                break;

            case R.id.toRightBtn:
                int location = mGalleryFlow.getSelectedItemPosition();
                // With 5 photos and item 4 selected, 4 + 1 < 5 fails, so Right is disabled instead
                // of moving.
                if (mGalleryFlow.getSelectedItemPosition() + 1 < mPhotoUrls.length) {
                    mLeftBtn.setEnabled(true);
                    mGalleryFlow.setSelection(mGalleryFlow.getSelectedItemPosition() + 1);
                } else {
                    mRightBtn.setEnabled(false);
                }
                break;
            case R.id.clooseShowImgBtn:
                finish();
                break;

        }
    }

    /**
     * gallery的itemwClick事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.gallery_flow_id) {
            // Each tap on a gallery item flips mRelativeLayout between GONE and VISIBLE; an
            // INVISIBLE layout counts as shown, so a tap hides it.
            if (mRelativeLayout.getVisibility() == View.GONE) {
                mRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                mRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the gallery's current selection rather than the position argument; for a middle
        // item both arrows are enabled.
        if (mGalleryFlow.getSelectedItemPosition() + 1 != mPhotoUrls.length && mGalleryFlow.getSelectedItemPosition() != 0) {
            if (!mRightBtn.isEnabled() || !mLeftBtn.isEnabled()) {
                mRightBtn.setEnabled(true);
                mLeftBtn.setEnabled(true);
            }

        } else {
            // At an end only the matching arrow is disabled; with a single photo, index 0 is also
            // the last, so only Right is disabled here.
            if (mGalleryFlow.getSelectedItemPosition() + 1 == mPhotoUrls.length) {
                mRightBtn.setEnabled(false);
            } else if (mGalleryFlow.getSelectedItemPosition() == 0) {
                mLeftBtn.setEnabled(false);
            } else {
                Config.log(1, "ImgGalleryActivity onItemSelected");
            }

        }
    }

}
