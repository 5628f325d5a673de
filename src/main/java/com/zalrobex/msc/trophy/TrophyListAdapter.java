/*
 * Binds TrophyList rows to list items showing the name, the RP price or "-", the integral cost,
 * and a coin background that turns blue when the cost exceeds the user's integral for mCid and
 * green otherwise. Item views are recycled with a ViewHolder stored in the view's tag. Each logo
 * loads asynchronously through ImageManager, and the ImageView tag checks that a late image still
 * belongs to the row on screen.
 */
package com.zalrobex.msc.trophy;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.utils.ImageManager;
import com.zalrobex.kankanba.R;

import java.util.List;

public class TrophyListAdapter extends BaseAdapter {


    private Context mContext;

    private LayoutInflater mInflater;
    private List<TrophyList> mData;
    /**
     * Key for GVariables.getIntegralByCid when the row colours the coin background.
     */
    private String mCid = "";
    
    public TrophyListAdapter(Context context, List<TrophyList> data, String cid) {

        mContext = context;
        // The caller's list is kept, not copied, so changes show after notifyDataSetChanged.
        mData = data;
        mCid = cid;
        mInflater = (LayoutInflater) context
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        ViewHolder holder = null;
        // A new view is inflated only when none can be reused; a recycled one already carries its
        // ViewHolder in the tag.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.trophylist_listitem, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
       } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        if (mData.size() > 0) {
            TrophyList trophy = (TrophyList) mData.get(position);

            ImageView iv = holder.logo;
            // The tag is set to this row's URL before the load starts, so the callback can tell
            // whether the view has since been reused for another row.
            iv.setTag(trophy.getImageUrl());
            loadLogoImage(trophy.getImageUrl(),iv);

            holder.name.setText(trophy.getName());
            // Fills the trophy_money_title format with the RP value when it is positive and with
            // "-" otherwise; for example, RP 50 shows 50 and RP 0 shows "-".
            holder.money.setText(mContext.getString(
                    R.string.trophy_money_title, 
                    new StringBuilder().append(trophy.getRP()>0?trophy.getRP():"-").toString()));
            
            holder.coin.setText(trophy.getIntegral()+"");
            
            // A cost above the user's integral gives blue and anything else green; for example,
            // 500 against 300 is blue, while 300 against 300 is green.
            if(trophy.getIntegral()>GVariables.getInstance().getIntegralByCid(mCid)){
                view.findViewById(R.id.layout_coin).setBackgroundResource(R.drawable.coin_blue);
            }else{
                view.findViewById(R.id.layout_coin).setBackgroundResource(R.drawable.coin_green);
            }
            
        }

        return view;
    }


    /*
     * 下载Image
     */
    private void loadLogoImage(final String picUri,final ImageView picView) {
        try {
            ImageManager.setOnLoadDrawable("http://img.example/", picUri, null,
                    new ImageManager.ImageCallback() {

                        @Override
                        public void onLoaded(BitmapDrawable image, String imgUrl) {
                            // The image is applied only if the view's tag still names the URL it
                            // was loaded for.
                            if (image != null && image.getBitmap() != null) {
                                // ImageView的tag为当前应显示的图片Url
                                String current_pic = (String) picView.getTag();
                                if (imgUrl.equals(current_pic)) {
                                    picView.setImageDrawable(image);
                                }
                            } else if (picUri != null && picUri.equals(picView.getTag())) {
                                picView.setImageResource(R.drawable.imgLoadingBgColor);
                            }
                        }

                        @Override
                        public void onProgress(int allSize, int currentSize) {
                        }

                        @Override
                        public void onLoadState(int state, int size) {
                        }

                    });

        } catch (Exception e) {
            // A failed load request is only printed, and the view keeps whatever it showed before.
            e.printStackTrace();
        }
    }
    
    private static class ViewHolder{
        
        public ImageView logo;
        public TextView name;
        public TextView money;
        public TextView coin;
        
        public ViewHolder(View v){
            logo = (ImageView) v.findViewById(R.id.trophy_img);
            name = (TextView) v.findViewById(R.id.trophy_name);
            money = (TextView) v.findViewById(R.id.trophy_money);
            coin = (TextView) v.findViewById(R.id.trophy_coin);
        }
    }

}
