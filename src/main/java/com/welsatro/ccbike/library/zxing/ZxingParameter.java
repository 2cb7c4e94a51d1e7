/*
 * Keeps the scan screen orientation in a static field that the whole process shares.
 * setScreenOrientation records the value and also locks the given activity to portrait or
 * landscape.
 */
package com.welsatro.ccbike.library.zxing;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ZxingParameter {
    public static enum ZxingOrientation {Portrait,Landscape }

    /**
     * Defaults to Portrait; readers see whichever value was set last.
     */
    public static ZxingOrientation orientation = ZxingOrientation.Portrait;
    public static void setZxingOrientation(ZxingOrientation o){
        orientation = o;
    }
    public static void setScreenOrientation(Activity activity,ZxingOrientation o){
        setZxingOrientation(o);
        // Any value other than Portrait, including null, leads to landscape.
        if(o == ZxingOrientation.Portrait){
            activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }else {
            activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }
    }
}
