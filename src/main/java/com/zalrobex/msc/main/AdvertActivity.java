/*
 * Shows a row of swipeable full-screen boot images with one dot per page, advances them on a timer
 * and then opens Main. onResume and controlAutoRun queue message 10 or 11 on mHandler: 10 moves
 * one page on and queues 10 again, and at the last page 11 opens Main with this intent's extras
 * and closes this screen. Swipes arrive through OnViewChange and dot taps through mDotImgClick,
 * and both go through setCurPoint, which keeps mCurSel and the disabled dot in step. Messages 0 to
 * 2 open a link from urlStrs in a browser.
 */
package com.zalrobex.msc.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrobex.kankanba.R;

import java.util.ArrayList;
import java.util.List;

public class AdvertActivity extends Activity implements OnViewChangeListener {

  private static final String TAG    = "JPush_AdvertActivity";
  /**
   * Static cache of the decoded images; filled on the first getImages call and kept for later
   * instances in the same process.
   */
  private static ArrayList<Bitmap> mBmpList=null;
  
  /**
   * Static flag read by message 10; onPause clears it so a delayed page flip that is already
   * queued does nothing.
   */
  private static boolean mAutoPlay=false;
  
  private int mViewCount=0;
  
  /**
   * Indexed by message.what in mHandler.
   */
  private static String[] urlStrs={
    "http://baike.baidu.com/",
    "http://image.baidu.com/",
    "http://mp3.baidu.com/",
    "http://www.baidu.com/",
    "http://www.baidu.com/",
    "http://www.baidu.com/",
    "http://www.baidu.com/" ,
    "http://www.baidu.com/"
  };
  
  private Context mContext;
  private MyScrollLayout mScrollLayout;
  private ImageView[] mImageViews;
  private int mCurSel;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.show_advert);
    
    mContext=this;

    init();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    controlAutoRun();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    mAutoPlay=false;
    // Drops pending timer messages so Main is not opened while this screen is in the background.
    mHandler.removeMessages(10);
    mHandler.removeMessages(11);
  }

  @Override
  protected void onDestroy() {
    mHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }
  
  private void init() {
    mScrollLayout = (MyScrollLayout)findViewById(R.id.ScrollLayout);
    
    List<Bitmap> images=getImages();
    for(int i=0;i<images.size();i++){
      FrameLayout fl=new FrameLayout(this);
      // Each page's id is its position; the dot tags below use the same indices.
      fl.setId(i);
      fl.setBackgroundDrawable(new BitmapDrawable(images.get(i)));
      fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      mScrollLayout.addView(fl);
    }

    // Page count comes from the layout's children, so the dot array matches whatever was added to
    // the scroll layout.
    mViewCount = mScrollLayout.getChildCount();
    LinearLayout linearLayout=(LinearLayout) findViewById(R.id.llayout);
    LayoutInflater inflater=LayoutInflater.from(mContext);
    mImageViews = new ImageView[mViewCount];
    for (int i = 0; i < mViewCount; i++) {
      View view=inflater.inflate(R.layout.show_advert_dot, null);
      ImageView mImageView = (ImageView)view.findViewById(R.id.ad_dot_img);
      linearLayout.addView(view);
      mImageViews[i] = mImageView;
      mImageViews[i].setEnabled(true);
      mImageViews[i].setOnClickListener(mDotImgClick);
      mImageViews[i].setTag(Integer.valueOf(i));
    }

    mCurSel = 0;
    // The dot for the current page is the disabled one; all others stay enabled.
    mImageViews[mCurSel].setEnabled(false);
    mScrollLayout.SetOnViewChangeListener(this);
  }
  
  /**
   * With three pages starting at 0: message 10 at 2 s moves to page 1, at 4 s to page 2, at 6 s
   * moveToNext finds the last page and queues 11, and Main opens at 8 s. Resuming on the last page
   * queues 11 at once.
   */
  void controlAutoRun(){
    if(mCurSel<mViewCount-1) mAutoPlay=true;
    else mAutoPlay=false;
    if(mAutoPlay){
      mHandler.sendEmptyMessageDelayed(10, 2000L);
    }
    else{
      mHandler.sendEmptyMessageDelayed(11, 2000L);
    }
  }
  
  private List<Bitmap> getImages(){
      // Loads the three drawables only when the cache is null or empty.
      if(mBmpList==null || mBmpList.size()<=0){
        int[] imagesResouses={R.drawable.boot1, R.drawable.boot2, R.drawable.boot3};
        mBmpList=new ArrayList<Bitmap>();
        for(int i=0;i<imagesResouses.length;i++){
          Bitmap bm=((BitmapDrawable)getResources().getDrawable(imagesResouses[i])).getBitmap();
          mBmpList.add(bm);
        }
        return mBmpList;
      }
      else{
        return mBmpList;
      }
  }

  public void moveToNext(){
    
    if(mCurSel==mViewCount-1){
      mHandler.sendEmptyMessageDelayed(11, 2000L); 
    }
    else{
      Integer nextPos=Integer.valueOf(mCurSel+1);
      setCurPoint(nextPos);
      mScrollLayout.snapToScreen(nextPos);
      mHandler.sendEmptyMessageDelayed(10, 2000L);
    }
  }
  
  private void setCurPoint(int index) {
    // Ignores indices out of range or equal to the current page, so a repeated swipe or tap on the
    // current dot changes nothing.
    if (index < 0 || index > mViewCount - 1 || mCurSel == index)	return;
    
    mImageViews[mCurSel].setEnabled(true);
    mImageViews[index].setEnabled(false);
    mCurSel = index;
  }
  
  @Override
  public void OnViewChange(int view) {
    setCurPoint(view);
  }
  
  
  private void gotoMainPage(){
    Intent itb=new Intent();
    itb.setClass(this, Main.class);
    
    Bundle bundle=getIntent().getExtras();
    if(bundle!=null) itb.putExtras(bundle);
    
    startActivity(itb);
    finish();
  }
  
  private View.OnClickListener mDotImgClick=new View.OnClickListener(){
    @Override
    public void onClick(View v) {
      // Tags are the Integer positions set in init; the matching page is marked current before the
      // scroll layout snaps to it.
      Integer pos=(Integer)v.getTag();
      setCurPoint(pos);
      mScrollLayout.snapToScreen(pos);
    }
  };
  
  public Handler mHandler = new Handler() {
    
    public void handleMessage(Message msg) { 
      String urlStr="";
      
      switch(msg.what){
      case 0:
        urlStr = urlStrs[msg.what];
        break;
        
      case 1:
          urlStr = urlStrs[msg.what];
        break;
        
      case 2:
          urlStr = urlStrs[msg.what];
        break;
        
      // 10: flip to the next page
      case 10: 
        if(mAutoPlay) moveToNext();
        break;
        
      // 11: leave for the main page
      case 11:
        gotoMainPage();
        break;

      default:
        // For other codes urlStrs[msg.what] is read directly, so the code must be a valid index.
        if(TextUtils.isEmpty(urlStr)){
          urlStr = urlStrs[msg.what];
        }
        break;
      }
      
      // An empty urlStr, as after messages 10 and 11, opens nothing.
      if( !TextUtils.isEmpty(urlStr)){
        Uri uri = Uri.parse(urlStr); 
        Intent it = new Intent(Intent.ACTION_VIEW, uri); 
        startActivity(it); 
      }
    } 
  }; 
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean bCheck=false;
    // Back leaves for Main at once instead of closing, and the key is reported as handled.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      gotoMainPage();
      
      bCheck = true;
    }  
    return (bCheck || super.onKeyDown(keyCode, event));
  } 

}
