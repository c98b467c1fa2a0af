// Stand-in for the push SDK's cn.jpush.android.api.InstrumentedActivity (a stand-in: the served SDK
// needs its push service and native code). A plain Activity; the app's BaseActivity extends it.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
