/*
 * Static Android helpers with no shared state. Two methods draw a white bold count onto a copy of
 * an icon bitmap. One spins an ImageView without end, one makes a WebView's background
 * transparent, and one converts full-width characters to ASCII.
 */
package com.zalrobex.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class BaseUtils
{
	/**
	 * Returns a new width by height ARGB bitmap with the icon at the top left and the count near
	 * the top-right corner; the passed icon is left untouched.
	 */
	public static Bitmap generatorContactCountIcon(Bitmap icon,
			Resources resources, int count,int width,int height) {
		Bitmap contactIcon = Bitmap.createBitmap(width, height,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(contactIcon);

		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		Rect src;
		src = new Rect(0, 0, icon.getWidth(),
				icon.getHeight());
		// When either size is nonzero, the source is the icon's top-left width by height region,
		// drawn one to one, so a larger icon is cropped rather than scaled.
		if(width!=0||height!=0){
			src = new Rect(0, 0, width,height);
		}
		Rect dst = new Rect(0, 0, (int) width, (int) height);
		canvas.drawBitmap(icon, src, dst, iconPaint);

		int contacyCount = count;
		Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		countPaint.setColor(Color.WHITE);
		countPaint.setTextSize(10);
		countPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Counts of 10 or more start 17 pixels from the right edge, smaller ones 16, on a baseline
		// 15 pixels down; with width 40 and count 5 the text starts at x 24.
		if (contacyCount > 10) {
			canvas.drawText(String.valueOf(contacyCount), width - 17, (float) (15),
					countPaint);
		} else if (contacyCount == 10) {
			canvas.drawText(String.valueOf(contacyCount), width - 17, (float) (15),
					countPaint);
		} else {
			canvas.drawText(String.valueOf(contacyCount), width - 16, (float) (15),
					countPaint);
		}
		return contactIcon;
	}
	
	/**
	 * The canvas is the platform app icon size in pixels, and the icon's top-left width by height
	 * region is scaled to fill it; with a size of 72, counts of 10 or more start at x 52 and
	 * smaller ones at x 58.
	 */
	public static Bitmap drawTextAtBitmap(Bitmap icon, Resources resources, int count,int width,int height) {
		
		int iconSize = (int) resources.getDimension(android.R.dimen.app_icon_size);
 
		Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize, Config.ARGB_8888);
		Canvas canvas = new Canvas(contactIcon);

		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, width, height);
		Rect dst = new Rect(0, 0, iconSize, iconSize);
		canvas.drawBitmap(icon, src, dst, iconPaint);

		int contacyCount = count;
		Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		countPaint.setColor(Color.WHITE);
		countPaint.setTextSize(18);
		countPaint.setTypeface(Typeface.DEFAULT_BOLD);
		if (contacyCount > 10) {
			canvas.drawText(String.valueOf(contacyCount), iconSize - 20, 38, countPaint);
		} else if (contacyCount == 10) {
			canvas.drawText(String.valueOf(contacyCount), iconSize - 20, 38, countPaint);
		} else {
			canvas.drawText(String.valueOf(contacyCount), iconSize - 14, 38, countPaint);
		}
		return contactIcon;
	}
	
	public static void setLoadingImageAnimation(ImageView imageView) {
		// One full turn per second around the view's centre, at constant speed.
		RotateAnimation am = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		am.setDuration(1000);
		am.setInterpolator(new LinearInterpolator());
		am.setFillAfter(true);
		am.setRepeatCount(Animation.INFINITE);
		imageView.setAnimation(am);
		am.startNow();
	}
	
	/**
	 * 将webview背景透明
	 */
	public static void transparentWebView(WebView webview)
	{
		webview.setBackgroundColor(0x00000000);
		if(Build.VERSION.SDK_INT>=11)
		{
			try {
                @SuppressWarnings("rawtypes")
				Class[] argarray=new Class[2];
                argarray[0]=int.class;
                argarray[1]=Paint.class;
                // Reflection resolves setLayerType at run time; argument 1 asks for a software
                // layer, and any failure is only printed, keeping the transparent colour.
                Method m=webview.getClass().getMethod("setLayerType", argarray);
                m.invoke(webview, 1,null); // View.LAYER_TYPE_SOFTWARE= 1;  
            } catch (Throwable e) {
            	e.printStackTrace();
            }
		}
	}
	
	/**
	 * Ideographic space 12288 becomes a plain space, and 65281 to 65374 shift down by 65248, so
	 * 65313 (full-width A) becomes 65; other characters stay, and a null input throws.
	 */
	public static String ToDBC(String input) {  
        char[] c = input.toCharArray();  
        for (int i = 0; i < c.length; i++) {  
            if (c[i] == 12288) {  
                c[i] = (char) 32;  
                continue;  
            }
            if (c[i] > 65280 && c[i] < 65375)  
               c[i] = (char) (c[i] - 65248);    
        }  
  
        return new String(c);  
    }  
}
