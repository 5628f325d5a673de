/*
 * Stand-in for the zxing Android client's PlanarYUVLuminanceSource, which the served zxing core
 * (1.7) lacks: the luminance (Y) plane of a camera frame, cropped to the scan frame.
 */
package com.google.zxing;

import android.graphics.Bitmap;

public final class PlanarYUVLuminanceSource extends LuminanceSource {

    private final byte[] mYuvData;
    private final int mDataWidth;
    private final int mLeft;
    private final int mTop;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
                                    int width, int height) {
        super(width, height);
        if (left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
        mYuvData = yuvData;
        mDataWidth = dataWidth;
        mLeft = left;
        mTop = top;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // No range check on y: the zxing class throws IllegalArgumentException for a row outside
        // the image, while here such a row reads bytes outside the crop or fails in the array
        // copy.
        System.arraycopy(mYuvData, (y + mTop) * mDataWidth + mLeft, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        byte[] matrix = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(mYuvData, (y + mTop) * mDataWidth + mLeft, matrix, y * width, width);
        }
        return matrix;
    }

    /** The cropped frame as a greyscale picture. */
    public Bitmap renderCroppedGreyscaleBitmap() {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = (y + mTop) * mDataWidth + mLeft;
            for (int x = 0; x < width; x++) {
                int grey = mYuvData[offset + x] & 0xff;
                pixels[y * width + x] = 0xFF000000 | (grey * 0x00010101);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
