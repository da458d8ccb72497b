// Stand-in for the WaveSideBar library (a letter index bar; not served), written from the app's callers.
package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A vertical column of index letters; tapping one reports it to the listener. */
public class WaveSideBar extends LinearLayout {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private static final String[] INDEX = "A B C D E F G H I J K L M N O P Q R S T U V W X Y Z #".split(" ");

    private OnSelectIndexItemListener listener;

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String letter : INDEX) {
            TextView item = new TextView(context);
            item.setText(letter);
            item.setTextSize(11);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(v -> {
                if (listener != null) listener.onSelectIndexItem(letter);
            });
            addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        }
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }
}
