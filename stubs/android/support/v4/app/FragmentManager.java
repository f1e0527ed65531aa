// Stand-in for the Android support library's FragmentManager: runs committed transactions on the
// main looper and carries the added fragments through the activity's resume and destroy.
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    private final FragmentActivity mActivity;
    final ArrayList<Fragment> mAdded = new ArrayList<Fragment>();
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<FragmentTransaction>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mResumed;
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            executePendingTransactions();
        }
    };

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment f : mAdded) {
            if (tag != null && tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    void enqueue(FragmentTransaction transaction) {
        mPending.add(transaction);
        mHandler.removeCallbacks(mExecCommit);
        mHandler.post(mExecCommit);
    }

    public boolean executePendingTransactions() {
        boolean ran = false;
        while (!mPending.isEmpty()) {
            FragmentTransaction t = mPending.remove(0);
            for (FragmentTransaction.Op op : t.mOps) {
                run(op);
            }
            ran = true;
        }
        return ran;
    }

    private void run(FragmentTransaction.Op op) {
        Fragment f = op.fragment;
        if (op.cmd == FragmentTransaction.ADD) {
            if (f.mAdded) {
                throw new IllegalStateException("Fragment already added: " + f);
            }
            f.mActivity = mActivity;
            f.mTag = op.tag;
            f.mContainerId = op.containerId;
            f.mAdded = true;
            mAdded.add(f);
            createView(f);
            if (mResumed) {
                f.onResume();
            }
        } else if (f.mView != null) {
            // Only the view's visibility changes here. The support library also calls
            // onHiddenChanged on the fragment.
            f.mHidden = op.cmd == FragmentTransaction.HIDE;
            f.mView.setVisibility(f.mHidden ? View.GONE : View.VISIBLE);
        }
    }

    void createView(Fragment f) {
        ViewGroup container = f.mContainerId == 0 ? null : (ViewGroup) mActivity.findViewById(f.mContainerId);
        f.mView = f.onCreateView(mActivity.getLayoutInflater(), container, null);
        if (f.mView != null && container != null) {
            container.addView(f.mView);
        }
    }

    void dispatchResume() {
        executePendingTransactions();
        mResumed = true;
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            f.onResume();
        }
    }

    /**
     * Fragments get no onPause here, unlike in the support library.
     */
    void dispatchPause() {
        mResumed = false;
    }

    /**
     * Only onDestroyView runs here. The support library goes on to onDestroy and onDetach.
     */
    void dispatchDestroy() {
        mHandler.removeCallbacks(mExecCommit);
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            f.onDestroyView();
            f.mAdded = false;
        }
        mAdded.clear();
    }
}
