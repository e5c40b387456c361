/*
 * A TextView that moves itself sideways so that its middle sits on a target x coordinate given
 * through setTargetCenter. The move happens in onLayout, only when the target differs from the
 * last center applied, and it is clamped so the view starts no left of 0 and ends no right of the
 * parent's right edge.
 */
package com.beldelix.lol3dbook.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class CenteredTextView extends TextView {

    /**
     * Both centers start at 0, so a target of 0 set before any other target is never applied.
     */
    private int targetCenter;
    private int lastCenter;

    public CenteredTextView(Context context) {
        super(context);
    }

    public CenteredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenteredTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getTargetCenter() {
        return targetCenter;
    }

    public void setTargetCenter(int targetCenter) {
        this.targetCenter = targetCenter;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // don't relayout if recomputation is not needed
        if (lastCenter == targetCenter) {
            super.onLayout(changed, left, top, right, bottom);
        } else {
            int halfWidth = getWidth() / 2;
            // Example: width 100 and target 30 give newX -20, which the check below clamps to 0.
            int newX = targetCenter - halfWidth;
            int maxRight = ((ViewGroup) getParent()).getRight();
            if (newX < 0) {
                newX = 0;
            } else if ((newX + getWidth()) > maxRight) {
                newX = maxRight - getWidth();
            }
            setX(newX);


            super.onLayout(true, targetCenter - halfWidth, top, targetCenter + halfWidth, bottom);
            // Remembering the applied center makes later layout passes skip the move until the
            // target changes again.
            lastCenter = targetCenter;
        }
    }
}
