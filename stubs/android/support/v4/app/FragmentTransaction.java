// Stand-in for the Android support library's FragmentTransaction: add, hide and show, run by FragmentManager.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    static final int ADD = 1;
    static final int HIDE = 2;
    static final int SHOW = 3;

    static class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final String tag;

        Op(int cmd, Fragment fragment, int containerId, String tag) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
            this.tag = tag;
        }
    }

    private final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<Op>();
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mOps.add(new Op(ADD, fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mOps.add(new Op(HIDE, fragment, 0, null));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mOps.add(new Op(SHOW, fragment, 0, null));
        return this;
    }

    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.enqueue(this);
        // This stub always returns 0. The support library returns a negative number when nothing
        // was added to the back stack.
        return 0;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }
}
