// Stand-in for the wheel widget library's kankan.wheel.widget.WheelView (a stand-in: the library is
// served nowhere). A small working replacement: it shows the visible items around the current one
// (the current item on the middle line); a tap above the middle moves to the previous item, below
// it to the next. A change of the current item is told to the OnWheelChangedListeners.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A TextView here, whereas the library's WheelView is a View that draws and scrolls its items
 * itself.
 */
public class WheelView extends TextView {

    private ArrayWheelAdapter<?> adapter;
    private int currentItem = 0;
    private int visibleItems = 1;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Accepts only ArrayWheelAdapter here, while the library takes any WheelViewAdapter.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        showItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        setLines(count);
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes are ignored. */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setCurrentItem(currentItem + (event.getY() < getHeight() / 2f ? -1 : 1));
            performClick();
        }
        return true;
    }

    private void showItems() {
        StringBuilder text = new StringBuilder();
        int first = currentItem - visibleItems / 2;
        for (int i = first; i <= currentItem + visibleItems / 2; i++) {
            if (i > first) {
                text.append('\n');
            }
            if (adapter != null && i >= 0 && i < adapter.getItemsCount()) {
                text.append(adapter.getItemText(i));
            }
        }
        setText(text);
    }
}
