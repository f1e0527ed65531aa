/*
 * Shows a borrow screen whose top controls depend on whether a login token is stored, and hosts a
 * BorrowFragment2New in the fl_borrow_container area. initView refreshes both. onCreateView calls
 * it after finding the views, onResume calls it again, and EventBus calls it on the main thread
 * for "login" or "logout" EventObjects. EventBus registration lasts from onCreateView to
 * onDestroyView, so events reach initView only while the views exist. Taps open either the login
 * screen or the loan application list.
 */
package com.ixsara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsara.activity.BeforeLoginActivity;
import com.ixsara.activity.MyLoanApplicationListActivity;
import com.ixsara.base.BaseFragment;
import com.ixsara.bean.EventObject;
import com.ixsara.config.UserConfig;
import com.ixsara.util.StringUtils;
import com.ixsara.v5yibao.R;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

public class BorrowFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Visible only while no login token is stored; tapping it opens BeforeLoginActivity.
     */
    private View mNoLoginlayout;
    private ImageView record_tv;
    /**
     * The fragment initView last showed, kept so the next call can hide it if a different fragment
     * is shown.
     */
    private Fragment mCurFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_borrow, container, false);
        // Must run before initView, which sets visibility on record_tv and mNoLoginlayout and
        // would fail on null fields if the order were swapped.
        initData(layout);
        initView();
        // Registration comes after the views are found, so an event that reaches initView finds
        // them set.
        EventBus.getDefault().register(this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down stops later login or logout events from
        // running initView against discarded views.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initData(View layout) {
        record_tv= (ImageView) layout.findViewById(R.id.record_tv);
        record_tv.setOnClickListener(this);
        mNoLoginlayout = layout.findViewById(R.id.myfragment_no_login_layout);
        mNoLoginlayout.setOnClickListener(this);
    }

    /**
     * Only the "login" and "logout" actions refresh the screen; a null object or any other action
     * is ignored.
     */
    public void onEventMainThread(EventObject object) {
        LogUtils.e("登录状态改变");
        if (object != null) {
            if ("login".equals(object.getAction()) || "logout".equals(object.getAction())) {
                initView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state can change while another activity is in front, so the controls and child
        // fragment are refreshed on each resume.
        initView();
    }

    /**
     * 显示不同菜单页
     **/
    public void initView() {
        // An empty token counts as logged out: the records button is hidden and the login prompt
        // shown; any stored token gives the reverse.
        if (StringUtils.isEmpty(UserConfig.getInstance().getLoginToken(getActivity()))) {
            record_tv.setVisibility(View.GONE);
            mNoLoginlayout.setVisibility(View.VISIBLE);
        } else {
            record_tv.setVisibility(View.VISIBLE);
            mNoLoginlayout.setVisibility(View.GONE);
        }

        Class<? extends Fragment> clazz;
        // The class name doubles as the fragment tag, so on later calls findFragmentByTag returns
        // the instance added earlier instead of creating another.
        clazz = BorrowFragment2New.class;

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment userFragment = fm.findFragmentByTag(clazz.getName());
        if (userFragment == null) {
            try {
                // Reflection through the class's public no-argument constructor.
                userFragment = clazz.newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The class never changes here, so after the first call mCurFragment is normally the same
        // instance as userFragment; nothing is hidden and it is just shown again.
        if (mCurFragment != null && mCurFragment != userFragment) {
            ft.hide(mCurFragment);
        }
        if (!userFragment.isAdded()) { // 先判断是否被add过
            ft.add(R.id.fl_borrow_container, userFragment, clazz.getName()); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            ft.show(userFragment); // 隐藏当前的fragment，显示下一个
        }
        // commitAllowingStateLoss lets the transaction commit even after the host's state has been
        // saved, at the cost of the change being dropped if that saved state is restored.
        ft.commitAllowingStateLoss();
        // Remembered for the hide check on the next call.
        mCurFragment = userFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myfragment_no_login_layout:
                startActivity(new Intent(getActivity(), BeforeLoginActivity.class));
                break;
            case R.id.record_tv:
                startActivity(new Intent(getActivity(), MyLoanApplicationListActivity.class));
                break;

            default:
                break;
        }
    }
}
