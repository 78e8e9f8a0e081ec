/*
 * A view that draws a filled triangle over its whole bounds. The constructor fixes the paint
 * colour once, and onDraw rebuilds the path from the current size and direction on every draw, so
 * setDirection only needs to store the value and invalidate.
 */
package com.yoobool.common.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one solid triangle filling the view. The direction picks where its tip points. The colour
 * is android:color from XML, else the theme's colorAccent.
 */
public class TriangleView extends View {
    public static final int DOWN = 0;
    public static final int UP = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public int direction = DOWN;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The theme's colorAccent is read first as the fallback, white if the theme lacks it; an
        // android:color from the layout then overrides it.
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = theme.getColor(0, Color.WHITE);
        theme.recycle();
        // attrs is null from the one-argument constructor, and then the fallback colour is kept.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
        color = a.getColor(0, color);
        a.recycle();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    /** DOWN (0), UP (1), LEFT (2) or RIGHT (3). */
    public void setDirection(int direction) {
        this.direction = direction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        path.reset();
        switch (direction) {
            case UP:
                // UP puts the tip at the top centre and the base along the bottom: a 100 by 50
                // view gives (50,0), (100,50), (0,50).
                path.moveTo(w / 2, 0);
                path.lineTo(w, h);
                path.lineTo(0, h);
                break;
            case LEFT:
                path.moveTo(0, h / 2);
                path.lineTo(w, 0);
                path.lineTo(w, h);
                break;
            case RIGHT:
                path.moveTo(w, h / 2);
                path.lineTo(0, h);
                path.lineTo(0, 0);
                break;
            // DOWN and any unknown value put the base along the top and the tip at the bottom
            // centre.
            default:
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w / 2, h);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
