// Stand-in for the Android support library's FragmentActivity: holds the FragmentManager, passes
// resume and destroy to the fragments, and hands a fragment the result of its own request.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragments.dispatchResume();
    }

    @Override
    protected void onPause() {
        mFragments.dispatchPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mFragments.dispatchDestroy();
        super.onDestroy();
    }

    /**
     * Request codes wider than 16 bits are masked here; the support library throws
     * IllegalArgumentException.
     */
    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        int index = mFragments.mAdded.indexOf(fragment) + 1;
        startActivityForResult(intent, (index << 16) + (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode >> 16;
        if (index > 0 && index <= mFragments.mAdded.size()) {
            mFragments.mAdded.get(index - 1).onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
