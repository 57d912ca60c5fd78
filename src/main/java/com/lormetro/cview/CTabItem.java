/*
 * Builds a vertical tab in code: a FrameLayout that stacks the normal and selected icons at the
 * same 24dp size, over a 12sp title. setTabAlpha crossfades the two icons and blends the title
 * color channel by channel between grey and green. The constructor ends with setTabAlpha(0), so
 * each tab starts in the normal look.
 */
package com.lormetro.cview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One bottom tab built in code: the icon over its title. setTabAlpha blends from the normal look
 * (0) to the selected look (1).
 */
public class CTabItem extends LinearLayout {
    /**
     * The title color at alpha 1; COLOR_NORMAL is the color at alpha 0.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#4CAF50");
    private static final int COLOR_NORMAL = Color.parseColor("#999999");

    private ImageView iconSelected;
    private ImageView iconNormal;
    private TextView title;

    public CTabItem(Context context, int selectedIcon, int normalIcon, String text) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 4dp is converted to pixels by screen density; at density 2 it gives 8px top and bottom.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);

        FrameLayout icons = new FrameLayout(context);
        iconNormal = new ImageView(context);
        iconNormal.setImageResource(normalIcon);
        iconSelected = new ImageView(context);
        iconSelected.setImageResource(selectedIcon);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        icons.addView(iconNormal, new FrameLayout.LayoutParams(size, size));
        // The selected icon is added second, so it draws on top, and at alpha 0 it is invisible.
        icons.addView(iconSelected, new FrameLayout.LayoutParams(size, size));
        addView(icons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        title = new TextView(context);
        title.setText(text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setTabAlpha(0);
    }

    /** 0 = normal, 1 = selected, in between a blend (while the pager is dragged). */
    public void setTabAlpha(float alpha) {
        // Out-of-range input is clamped, so 1.3 acts as 1 and -0.2 acts as 0.
        float a = Math.max(0f, Math.min(1f, alpha));
        iconSelected.setAlpha(a);
        iconNormal.setAlpha(1f - a);
        title.setTextColor(blend(COLOR_NORMAL, COLOR_SELECTED, a));
    }

    private static int blend(int from, int to, float f) {
        // Each channel moves linearly and the cast truncates. At f = 0.5, red goes 153 + (76 -
        // 153) * 0.5 = 114.5, giving 114; green gives 164 and blue gives 116.
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        // Color.rgb yields a fully opaque color.
        return Color.rgb(r, g, b);
    }
}
