/*
 * Hosts three bottom tabs and swaps fragments inside one container. Each tap goes through showTab.
 * showTab moves the selected state to the tapped view, looks up the fragment using its class name
 * as the tag, creates it only on first use, hides the previous fragment, and adds or shows the new
 * one. Fragments are hidden, not removed, so each keeps its state between switches.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixsara.base.BaseActivity;
import com.ixsara.fragment.BorrowFragment;
import com.ixsara.fragment.BorrowFragment1;
import com.ixsara.fragment.IntegralMallFragment;
import com.ixsara.v5yibao.R;

/**
 * 首页：底部标签切换各页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The fragment now shown; showTab hides it on the next switch unless the same tab is tapped
     * again.
     */
    private Fragment mCurFragment;
    /**
     * The tab view marked selected. It is cleared before the new tab is marked, so only one tab is
     * selected at a time.
     */
    private View mCurTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.tab_borrow).setOnClickListener(this);
        findViewById(R.id.tab_borrow_apply).setOnClickListener(this);
        findViewById(R.id.tab_integral_mall).setOnClickListener(this);
        showTab(findViewById(R.id.tab_borrow), BorrowFragment.class, null);
    }

    private void showTab(View tab, Class<? extends Fragment> clazz, Bundle arguments) {
        if (mCurTab != null) {
            mCurTab.setSelected(false);
        }
        tab.setSelected(true);
        mCurTab = tab;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The class name serves as the tag, so showTab keeps one fragment per class. Arguments
        // passed on later taps are ignored once that fragment exists.
        Fragment fragment = fm.findFragmentByTag(clazz.getName());
        if (fragment == null) {
            try {
                // newInstance needs an accessible no-argument constructor; a failure is rethrown
                // as IllegalStateException.
                fragment = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            fragment.setArguments(arguments);
        }
        if (mCurFragment != null && mCurFragment != fragment) {
            ft.hide(mCurFragment);
        }
        if (!fragment.isAdded()) {
            ft.add(R.id.fl_main_container, fragment, clazz.getName());
        } else {
            ft.show(fragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost that the change may not be restored.
        ft.commitAllowingStateLoss();
        mCurFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_borrow:
                showTab(v, BorrowFragment.class, null);
                break;
            case R.id.tab_borrow_apply:
                showTab(v, BorrowFragment1.class, null);
                break;
            case R.id.tab_integral_mall:
                Bundle arguments = new Bundle();
                // The mall tab gets id "-1" and name 全部 as fragment arguments; they are applied
                // only when the fragment is first created.
                arguments.putString("id", "-1");
                arguments.putString("name", "全部");
                showTab(v, IntegralMallFragment.class, arguments);
                break;
            default:
                break;
        }
    }
}
