/*
 * Adapter that shows each Money entry of a shared list as a row with its small logo and company
 * name. It keeps the list it is given rather than copying it, so the owner changes rows by editing
 * that list and rebinding. getView reuses rows through a ViewHolder stored in the view tag. It
 * also asks ImageManager for the logo and shows a placeholder when no bitmap comes back.
 */
package com.zalrobex.msc.money;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.common.utils.ImageManager;
import com.zalrobex.kankanba.R;

import java.util.List;

public class MoneyAdapter extends BaseAdapter{
    
    private Context mContext;
    private List<Money> mData;
    private LayoutInflater mInflater;
    
    public MoneyAdapter(Context context, List<Money> data){
    	
        this.mContext = context;
        // The reference is kept as given, and getCount and getItem read it on every call.
        this.mData = data;
        mInflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
        return mData.size();
        
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered; its holder is stored as the
        // tag so later reuse skips the view lookups.
        if(convertView == null){
            view = mInflater.inflate(R.layout.money_listitem, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
        // Guards the get call when the list is empty.
        if(mData.size() > 0){
        	Money trophy = mData.get(position);
            loadLogoImage(trophy.getLogUrlSmall(), holder.logo);
            holder.name.setText(trophy.getCorpName());
        }
        return view;
    }

    private static class ViewHolder{
        public ImageView logo;
        public TextView name;
        
        public ViewHolder(View v){
            logo = (ImageView)v.findViewById(R.id.trophy_img);
            name = (TextView)v.findViewById(R.id.trophy_name);
        }
    }
    
    /**
     * 加载logo图片
     */
    private void loadLogoImage(String picUri, final ImageView picView){
    	
        try{
            // The small logo path is passed together with a fixed image base path, and the null
            // argument is passed as given.
            ImageManager.setOnLoadDrawable("http://server.example:81/images/", picUri, null, 
            		new ImageManager.ImageCallback(){
                        @Override
                        public void onLoaded(BitmapDrawable image, String url) {
                            // A null drawable, or one without a bitmap, falls back to
                            // imgLoadingBgColor.
                            if(image == null || image.getBitmap() == null){
                                picView.setImageResource(R.drawable.imgLoadingBgColor);
                            }else{
                                picView.setImageDrawable(image);
                            }
                        }
                        @Override
                        public void onProgress(int allSize, int currentSize) {}
                        @Override
                        public void onLoadState(int state, int subState) {}
            });
        }catch(Exception e){
            // Any error raised while starting the load is only printed, which leaves the row's
            // previous image in place.
            e.printStackTrace();
        }
    }
}
