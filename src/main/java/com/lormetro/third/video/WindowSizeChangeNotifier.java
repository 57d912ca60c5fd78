/*
 * Reports size changes of an activity's content view to one listener, passing the new and old
 * width and height. It reads the content view when constructed, so it must be created after
 * setContentView.
 */
package com.lormetro.third.video;

import android.app.Activity;
import android.view.View;

/**
 * Watches the activity's content view and tells the listener each time its size changes.
 */
public class WindowSizeChangeNotifier {

    public interface OnWindowSizeChangedListener {
        void onWindowSizeChanged(int w, int h, int oldw, int oldh);
    }

    public WindowSizeChangeNotifier(Activity activity, final OnWindowSizeChangedListener listener) {
        View content = activity.findViewById(android.R.id.content);
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int w = right - left;
                int h = bottom - top;
                int oldw = oldRight - oldLeft;
                int oldh = oldBottom - oldTop;
                // Layouts that only move the view keep its width and height and are not reported;
                // a move from 0,0,1080,1920 to 0,100,1080,2020 passes nothing on.
                if (w != oldw || h != oldh) {
                    listener.onWindowSizeChanged(w, h, oldw, oldh);
                }
            }
        });
    }
}
