/*
 * RecyclerView that, before each draw, sets the alpha of its children. The first child fades as it
 * slides above the top edge, the last fades as it extends past the bottom, and the children
 * between stay opaque.
 */
package com.talvelor.library.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class NotificationRecyclerView extends RecyclerView {


    /**
     * Cached on the first draw where getHeight is at least 2; smaller values are re-read on each
     * draw, and it is not updated if the view later resizes.
     */
    private int viewportHeight = 0;

    public NotificationRecyclerView(Context context) {
        super(context);
        init();
    }

    public NotificationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
    }

    private float alpha;

    /**
     * Fades out the first and last children as they scroll past the top and bottom edges.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if(viewportHeight < 2 ){
            viewportHeight = getHeight();
        }
        for (int i = 0; i < getChildCount(); i++) {
            if(getChildAt(i) != null){
                int viewHeight = getChildAt(i).getHeight();
                // With a single child only this top rule applies, since index 0 is checked first.
                if(i == 0){
                    if(getChildAt(i).getTop() < 0){
                        // Example: a 200px child whose top is at -50 gives (-50 + 200) / 200 =
                        // 0.75.
                        alpha = (float)(getChildAt(i).getTop()+viewHeight)/(float)viewHeight;
                    }else{
                        alpha = 1;
                    }
                }
                else if(i == getChildCount() - 1){
                    if(getChildAt(i).getBottom() > (viewportHeight)){
                        // Example: viewport 1000, last child bottom 1100 and height 200 give 1 -
                        // 100 / 200 = 0.5.
                        alpha =  1 - (float)(getChildAt(i).getBottom()-viewportHeight)/(float)viewHeight;
                    }else{
                        alpha = 1;
                    }
                }else{
                    alpha = 1;
                }
                getChildAt(i).setAlpha(alpha);
            }
        }
        super.onDraw(canvas);
    }


}
