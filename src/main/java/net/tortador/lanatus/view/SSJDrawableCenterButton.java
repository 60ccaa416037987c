/*
 * Draws a button whose left compound drawable and text are centred together as one block, by
 * shifting the canvas before the normal drawing runs.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class SSJDrawableCenterButton extends Button {
    public SSJDrawableCenterButton(Context context) {
        super(context);
    }

    public SSJDrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSJDrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                // Shift = (view width - (text width + drawable padding + drawable intrinsic
                // width)) / 2; for example, width 300, text 100, padding 10 and icon 40 give a
                // body of 150 and a shift of 75.
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                float drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawablePadding + drawableWidth;
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
