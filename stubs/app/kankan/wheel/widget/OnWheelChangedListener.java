// Stand-in for the wheel widget library's kankan.wheel.widget.OnWheelChangedListener (a stand-in:
// the library is served nowhere). Told when a WheelView's current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
