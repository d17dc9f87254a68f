// Stand-in for the ad SDK's VideoAdAsset (com.youdao.sdk.other), whose code is not in this project:
// the video screen's images, drawn here instead of decoded.
package com.youdao.sdk.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public enum VideoAdAsset {
    VIDEO_AD_CLOSE;

    public Drawable decodeImage(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0x99000000);
        drawable.setStroke(DisplayUtils.dipToPixels(context, 2), 0xFFFFFFFF);
        return drawable;
    }
}
