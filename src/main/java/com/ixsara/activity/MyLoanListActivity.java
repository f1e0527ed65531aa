/*
 * Hosts five loan-list fragments in a swipeable ViewPager with a tab strip. intiView creates each
 * fragment once and stores it in mFragmentList, in the same order as mTitle. The adapter hands
 * back those stored instances by position. When a tab is selected, that fragment's clickUpdata is
 * called with isUpdate. onCreate registers the activity with MyApplication, and showDialog and
 * hideDialog expose the base progress dialog to callers that hold that reference.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.fragment.MyLoanBorrowFragment;
import com.ixsara.fragment.MyLoanEndFragment;
import com.ixsara.fragment.MyLoanFlowFragment;
import com.ixsara.fragment.MyLoanNoExamineFragment;
import com.ixsara.fragment.MyLoanRepaymentFragment;
import com.ixsara.v5yibao.R;
import com.ixsara.view.PagerSlidingTabStrip;
import com.ixsara.view.ZoomOutPageTransformer;

import java.util.ArrayList;

public class MyLoanListActivity extends BaseActivity implements View.OnClickListener{
	private PagerSlidingTabStrip mIndicator;
	private ViewPager mViewPage;
	private ArrayList<Fragment> mFragmentList =new ArrayList<Fragment>();
	private MyLoanNoExamineFragment myLoanNoExamineFragment;
	private MyLoanBorrowFragment myLoanBorrowFragment;
	private MyLoanRepaymentFragment myLoanRepaymentFragment;
	private MyLoanEndFragment myLoanEndFragment;
	private MyLoanFlowFragment myLoanFlowFragment;
	/**
	 * The tab titles' order must match the order in mFragmentList. getCount uses this array's
	 * length, so both must have five entries.
	 */
	public int[] mTitle=new int[]{R.string.myloan_no_examine,R.string.myloan_borrow,R.string.myloan_repayment,R.string.myloan_end,R.string.myloan_flow};
	private int position=0;
	/**
	 * The value passed to every fragment's clickUpdata. Nothing in this class changes it.
	 */
	private String isUpdate="1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().setMyLoanListActivity(this);
		setContentView(R.layout.activity_myloan_list);
		intiView();
	}
	
	private void intiView() {
		View titlebar = findViewById(R.id.myLoan_title_bar);
		titlebar.findViewById(R.id.title_bar_back).setOnClickListener(this);
		TextView title = (TextView) titlebar.findViewById(R.id.title_name);
		title.setText(R.string.personal_center_my_borrowing);
		
		mIndicator = (PagerSlidingTabStrip) findViewById(R.id.myLoan_indicator);
		mViewPage = (ViewPager) findViewById(R.id.myLoan_viewpager);
		mViewPage.setPageTransformer(true, new ZoomOutPageTransformer());
		// A limit of 4 (5 minus 1) keeps every other page alive next to the current one, so the
		// pager never destroys any of the five fragments' views.
		mViewPage.setOffscreenPageLimit(mTitle.length-1);
		myLoanNoExamineFragment = new MyLoanNoExamineFragment();

		 myLoanBorrowFragment=new MyLoanBorrowFragment();
			 myLoanRepaymentFragment=new MyLoanRepaymentFragment();
			 myLoanEndFragment=new MyLoanEndFragment();
			 myLoanFlowFragment=new MyLoanFlowFragment();
		mFragmentList.add(myLoanNoExamineFragment);
		mFragmentList.add(myLoanBorrowFragment);
		mFragmentList.add(myLoanRepaymentFragment);
		mFragmentList.add(myLoanEndFragment);
		mFragmentList.add(myLoanFlowFragment);
		mViewPage.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
		mIndicator.setViewPager(mViewPage);
		mIndicator.setDividerColorResource(R.color.gray);
		mIndicator.setTextColor(getResources().getColor(R.color.dark_bule));
		
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {  
			
				// Each tab position maps to the fragment at the same index in mFragmentList, so
				// the selected fragment is asked to update.
				if (position==0) {
					myLoanNoExamineFragment.clickUpdata(isUpdate);
				}else if (position==1) {
					myLoanBorrowFragment.clickUpdata(isUpdate);
				} else if (position==2) {
					myLoanRepaymentFragment.clickUpdata(isUpdate);
				}else if (position==3) {
					myLoanEndFragment.clickUpdata(isUpdate);
				}else if (position==4) {
					myLoanFlowFragment.clickUpdata(isUpdate);
				}
			
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		/** Constructor of <code>MyFragmentPagerAdapter</code> */
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment built in intiView, not a new instance.
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			// The page count comes from the title array.
			return mTitle.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(mTitle[position]);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void hideDialog() {
		// Public wrappers so code outside the activity can drive the base class's progress dialog.
		hideProgressDialog();
	}

	public void showDialog() {
		showProgressDialog();
	}
}
