package com.norvarix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.ImageView;

/**
 * Renders an image in a circle
 */
public class CircleImageView extends ImageView {


    /**
     * Reusable clip paint used for cutting out circle
     */
    private Paint clipPaint;

    /**
     * The path used for cutting out circle
     */
    private Path path;


    /**
     * Initializes a new instance of the CircleImageView class.
     *
     * @param context the context
     */
    public CircleImageView(Context context) {
        super(context);
        // A software layer makes the DST_IN paint blend against the pixels this view has just
        // drawn, so the cut-out corners become transparent.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        clipPaint = new Paint();
        clipPaint.setAntiAlias(true);
        // DST_IN keeps the destination only where the source is opaque. A transparent source
        // therefore erases whatever the path covers.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clipPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;
        int radius = Math.min(halfWidth, halfHeight);

        path = new Path();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // Runs opposite to the rectangle, so with the default winding fill the circle cancels out.
        // Only the corners outside it are filled, and so erased. Example: a 200x100 view gives
        // centre (100,50) and radius 50.
        path.addCircle(halfWidth, halfHeight, radius, Path.Direction.CCW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, clipPaint);
    }
}
