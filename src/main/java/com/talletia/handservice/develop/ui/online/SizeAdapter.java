/*
 * Scales sizes and bitmaps from a 480 by 800 reference layout to the current screen, using the
 * dimensions held in Constant.
 */
package com.talletia.handservice.develop.ui.online;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.talletia.handservice.develop.ui.online.common.Constant;

public class SizeAdapter {

    /**
     * Scales by screen height over 800 for heights of at least 800, except 1280 and 1920, which
     * keep the size as given. For example, a height of 1000 turns 20 into 25, with the result
     * truncated to an int.
     */
    public static int dispatch(int curSize){
        if(Constant.SCREEN_HEIGHT >= 800 && Constant.SCREEN_HEIGHT != 1920 && Constant.SCREEN_HEIGHT != 1280){
            int armSize = (int) (curSize * 1.0f / 800f * Constant.SCREEN_HEIGHT);
            curSize = armSize;
        }
        return curSize;
    }

    /**
     * On screens at least 1000 high, returns a new bitmap scaled by width/480 and height/800, for
     * example 1.5 and 1.6 on a 720 by 1280 screen. It recycles the input, so callers must use only
     * the returned bitmap.
     */
    public static Bitmap bitmapDispatch(Bitmap bitmap){
        if(Constant.SCREEN_HEIGHT >= 1000){//表示是大屏幕的手机，需要做自适应
            Matrix ma = new Matrix();
            ma.setScale(Constant.SCREEN_WIDTH * 1.0f/480f, Constant.SCREEN_HEIGHT * 1.0f/800f);
            Bitmap armMap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(), ma, true);
            bitmap.recycle();
            bitmap=armMap;
        }
        return bitmap;
    }

}
