// Stand-in for the Android support library's Fragment: the members this app calls, run by FragmentManager.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Only onCreateView, onResume, onDestroyView and onActivityResult are ever called here. The
 * support library's Fragment also receives onAttach, onCreate, onStart, onPause, onStop, onDestroy
 * and onDetach.
 */
public class Fragment {
    FragmentActivity mActivity;
    Bundle mArguments;
    View mView;
    String mTag;
    int mContainerId;
    boolean mAdded;
    boolean mHidden;

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final FragmentManager getFragmentManager() {
        return mActivity == null ? null : mActivity.getSupportFragmentManager();
    }

    public final String getString(int resId) {
        return mActivity.getString(resId);
    }

    public final boolean isAdded() {
        return mActivity != null && mAdded;
    }

    public final String getTag() {
        return mTag;
    }

    public View getView() {
        return mView;
    }

    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityFromFragment(this, intent, requestCode);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onDestroyView() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
