/*
 * Receives each candidate point the ZXing decoder reports during scanning and passes it straight
 * to the 2D barcode viewfinder view, which stores it through addPossibleResultPoint.
 */
package com.zalrobex.msc.capture;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.zalrobex.msc.Barcode.ViewfinderView2dBarcode;

/*
 * 工程名：MSC
 * 功能描述：类，找出并保存图像中的可能二维的点   
 */
final class ViewfinderResultPointCallback implements ResultPointCallback 
{

	private final ViewfinderView2dBarcode viewfinderView;
	/**
	 * 构造方法创建对象，传递对象
	 * @param viewfinderView
	 */
	ViewfinderResultPointCallback(ViewfinderView2dBarcode viewfinderView) 
	{
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point)//找出并保存图像中的可能二维的点
	{
		viewfinderView.addPossibleResultPoint( point);
	}

}
