/*
 * Binds a list of Ecode items to list rows that show company, product, date and code text. The
 * first time a row is needed, getView inflates R.layout.codlist, looks up the four TextViews and
 * stores them in a ViewHolder set as the view's tag. Recycled views just get their text rebound.
 * Each item is cast to ScanCod for its getters, so every element of the list must be a ScanCod.
 */
package com.zalrobex.common.provider;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrobex.common.base.Ecode;
import com.zalrobex.kankanba.R;

import java.util.ArrayList;

public class ScanCodeAdapter extends BaseAdapter {
    protected ArrayList<Ecode> list;
    protected Context context;
    String[] filedNames;
    int layoutId;

    public ScanCodeAdapter(Context context, int layoutId, ArrayList<Ecode> list) {
        this.context = context;
        this.layoutId = layoutId;
        this.list = list;
    }

    public ScanCodeAdapter(Context context, int layoutId, ArrayList<Ecode> list,
                           String[] filedNames) {
        this.context = context;
        this.layoutId = layoutId;
        this.list = list;
        Log.i("+===========》", "TTTTTTTTTTT123123123TTTTTTTT获取View成功");

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        //判断view是否存在
        if (view == null) {
            // A null view means no recycled row is available, so a new one is built and its holder
            // attached as the tag.
            holder = new ViewHolder();
            //初始化view
            view = View
                    .inflate(context, R.layout.codlist, null);
            //关闭点击事件
            view.setClickable(false);
            //初始化View
            holder.scanlist_compname = view
                    .findViewById(R.id.scanlist_compname);
            holder.scanlist_prdname = view
                    .findViewById(R.id.scanlist_prdname);
            holder.scanlist_date = view.findViewById(R.id.scanlist_date);
            holder.scanlist_code = view.findViewById(R.id.scanlist_code);
            //保存view
            view.setTag(holder);
        } else {
            //获取保存的view
            holder = (ViewHolder) view.getTag();
        }

        //修改显示的数据
        holder.scanlist_compname.setText(((ScanCod) list.get(position)).getCompname());
        // Text is set on every call so that a recycled row never keeps the previous item's values.
        holder.scanlist_code.setText(((ScanCod) list.get(position)).getCode());

        holder.scanlist_prdname.setText(((ScanCod) list.get(position)).getProdname());
        holder.scanlist_date.setText(((ScanCod) list.get(position)).getDate());
        Log.i("+==============================。》》》》》》",
                "TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT获取View成功");

        return view;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Ecode getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever the list is reordered
        // or an earlier entry is removed.
        return position;
    }

    /**
     * Declared static so the holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        TextView scanlist_compname;
        TextView scanlist_prdname;
        TextView scanlist_date;
        TextView scanlist_code;
    }

}
