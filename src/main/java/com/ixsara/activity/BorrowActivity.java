/*
 * Shows the online loan application screen. onCreate reads a serialized BorrowInfo from the
 * launching intent under "borrowInfo", sets up the title bar, and hosts a BorrowFragment2 in the
 * container, handing it that info. The title bar's back button closes the activity.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.bean.BorrowInfo;
import com.ixsara.fragment.BorrowFragment2;
import com.ixsara.v5yibao.R;

/**
 * 在线借款申请
 *
 */
public class BorrowActivity extends BaseActivity implements View.OnClickListener {

    private BorrowInfo mBorrowInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow);
        // When the extra is absent this is null, and that null is passed on to the fragment
        // unchanged.
        mBorrowInfo = (BorrowInfo) getIntent().getSerializableExtra("borrowInfo");
        initActionBar();
        initView();
    }

    private void initView() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A copy restored after recreation is reused, and given the info again, which it does not
        // keep; otherwise a new one is added.
        BorrowFragment2 fragment = (BorrowFragment2) getSupportFragmentManager().findFragmentByTag(BorrowFragment2.class.getName());
        if (fragment == null) {
            fragment = new BorrowFragment2();
            ft.add(R.id.fl_borrow_ac_container, fragment, BorrowFragment2.class.getName());
        }
        // Set before commit, which runs later, so a newly added fragment already holds the info
        // when the transaction executes.
        fragment.setmBorrowInfo(mBorrowInfo);
        ft.commit();
    }

    private void initActionBar() {
        //widget definition
        TextView title_name;

        title_name = (TextView) findViewById(R.id.title_name);

        //title name
        title_name.setText("在线借款申请表");

        //set on click listener
        findViewById(R.id.title_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
