/*
 * Takes a code typed by the user and opens HandInputActivity with it.
 */
package com.zalrobex.msc.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrobex.common.base.BaseFragment;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.capture.HandInputActivity;

/**
 * 旧主界面的首页：手动输入防伪码
 */
public class FragementMain extends BaseFragment {
    private EditText mCodeEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_main, null);
        mCodeEdit = (EditText) v.findViewById(R.id.mian_wr_edt);
        // The fragment itself is the listener; onClick below tells views apart by id.
        v.findViewById(R.id.mian_wr_btn).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mian_wr_btn) {
            // The code is trimmed but not checked, so an empty code is passed on too; "tagg" is
            // always false from this screen.
            String code = mCodeEdit.getText().toString().trim();
            Intent intent = new Intent(getActivity(), HandInputActivity.class);
            intent.putExtra("code", code);
            intent.putExtra("tagg", false);
            startActivity(intent);
        } else {
            // Clicks on other views are left to BaseFragment.
            super.onClick(v);
        }
    }
}
