// Stand-in for the wheel widget library's kankan.wheel.widget.adapters.ArrayWheelAdapter (a
// stand-in: the library is served nowhere). The items a WheelView shows, from an array.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
