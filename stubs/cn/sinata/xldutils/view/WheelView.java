// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: five rows show, the middle one is the selection. After a drag it settles on
 * the nearest item and tells the listener when the selection changed. setSeletion selects at
 * once without calling the listener. (The "seletion" spellings are the callers'.)
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /** Empty rows above the first and below the last item. */
    private static final int OFFSET = 2;
    private static final int SETTLE_DELAY_MS = 50;

    private final LinearLayout column;
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    private int selectedIndex = 0;
    private boolean scrollPending = false;
    private int lastScrollY = -1;
    private OnWheelViewListener listener;

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, SETTLE_DELAY_MS);
                return;
            }
            int index = nearestIndex();
            smoothScrollTo(0, index * itemHeight);
            if (index != selectedIndex) {
                selectedIndex = index;
                highlight(index);
                if (listener != null) {
                    listener.onSelected(index, getSeletedItem());
                }
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>(list);
        column.removeAllViews();
        for (int i = 0; i < OFFSET; i++) column.addView(row(""));
        for (String item : items) column.addView(row(item));
        for (int i = 0; i < OFFSET; i++) column.addView(row(""));
        setSeletion(selectedIndex);
    }

    public int getSeletion() {
        return selectedIndex;
    }

    public void setSeletion(int position) {
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(position, items.size() - 1));
        highlight(selectedIndex);
        if (isLaidOut() && !isLayoutRequested()) {
            scrollTo(0, selectedIndex * itemHeight);
        } else {
            scrollPending = true;
        }
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        return items.isEmpty() ? "" : items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastScrollY = -1;
            removeCallbacks(settle);
            postDelayed(settle, SETTLE_DELAY_MS);
        }
        return handled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        highlight(nearestIndex());
    }

    private int nearestIndex() {
        if (items.isEmpty()) return 0;
        int index = Math.round(getScrollY() / (float) itemHeight);
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setText(text);
        return view;
    }

    /** The item at index dark and larger, the others grey. */
    private void highlight(int index) {
        for (int i = 0; i < column.getChildCount(); i++) {
            TextView view = (TextView) column.getChildAt(i);
            boolean selected = i == index + OFFSET;
            view.setTextColor(selected ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 17 : 15);
        }
    }
}
