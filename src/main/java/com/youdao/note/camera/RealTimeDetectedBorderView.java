/*
 * Draws a detected four-point border: the whole view is covered with a translucent mask, the
 * quadrilateral is erased from that mask, and its edges are stroked. setPoints only stores the
 * list, so a new border appears on the next onDraw pass.
 */
package com.youdao.note.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.youdao.note.yz.R;

import java.util.List;

public class RealTimeDetectedBorderView extends View {
    private List<Point> mPoints;

    public RealTimeDetectedBorderView(Context context) {
        super(context);
    }

    public void setPoints(List<Point> points){
        mPoints = points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any list that is not exactly four points draws nothing, leaving the view fully
        // transparent.
        if (mPoints == null || mPoints.size() != 4) {
            return;
        }
        // draw partially transparent mask outside border
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.camera_border_detect_mask));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // DST_OUT removes destination pixels in proportion to the source alpha, so the filled path
        // below punches a fully clear hole in the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));  // use Porter-Duff mode
        paint.setColor(getResources().getColor(R.color.white));              // color doesn't matter as long as alpha = 1

        // cut the detected area out of the mask
        Path path = new Path();
        // Points are joined in list order and closed back to point 0, so they must follow the
        // perimeter; an order such as 0, 2, 1, 3 would draw a crossed bow-tie.
        path.moveTo(mPoints.get(0).x, mPoints.get(0).y);
        path.lineTo(mPoints.get(1).x, mPoints.get(1).y);
        path.lineTo(mPoints.get(2).x, mPoints.get(2).y);
        path.lineTo(mPoints.get(3).x, mPoints.get(3).y);
        path.close();
        canvas.drawPath(path, paint);

        // draw border in different background
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5.0F);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        // (i + 1) % size wraps the last edge: with four points, i = 3 draws from point 3 back to
        // point 0.
        for (int i = 0; i < mPoints.size(); i++) {
            canvas.drawLine(
                    mPoints.get(i).x, mPoints.get(i).y, mPoints.get((i + 1) % mPoints.size()).x, mPoints.get((i + 1) % mPoints.size()).y,
                    paint);
        }
        super.onDraw(canvas);
    }
}
