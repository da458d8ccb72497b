// Stand-in for the hedgehog RatingBar library (a star rating view; not served), written from the app's callers.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Five stars; tapping the n-th lights the first n and reports n to the listener. */
public class RatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(float rating);
    }

    private OnRatingChangeListener listener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= 5; i++) {
            final int stars = i;
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(24);
            star.setTextColor(Color.parseColor("#CCCCCC"));
            star.setOnClickListener(v -> setStar(stars));
            addView(star);
        }
    }

    private void setStar(int stars) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(Color.parseColor(i < stars ? "#F57C00" : "#CCCCCC"));
        }
        if (listener != null) listener.onRatingChange(stars);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
