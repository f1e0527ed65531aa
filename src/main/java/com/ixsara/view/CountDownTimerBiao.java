/*
 * Counts down toward a tender opening and shows the remaining time on a TextView whose tag must be
 * an InvestmentListInfo. The constructor formats the starting time. Each onTick stores the
 * remaining millis and, while the tagged item has a timer and status "3", writes the formatted
 * time and disables clicks. onFinish marks the timer stopped and, when the item's additional
 * status is "3", shows the bid label, re-enables clicks, applies the supplied styling and sets the
 * end time to "0". setmTextView lets the timer draw into a recycled view.
 */
package com.ixsara.view;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.ixsara.bean.InvestmentListInfo;
import com.ixsara.util.DateUtil;

/**
 * 时间工具类：时间计时器
 */
public class CountDownTimerBiao extends CountDownTimer{
	private String timeStr;
	private TextView mtv_show;
	private long mMillisUntilFinished;
	/**
	 * Starts true and turns false only in onFinish; isFinish returns its inverse.
	 */
	private boolean isRunning=true;
	private Drawable bkDrawable;
	private int textColor;
	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)}
	 *            callbacks.
	 */

	public CountDownTimerBiao(TextView tv, long millisInFuture, long countDownInterval
			,Drawable bk,int color) {
		super(millisInFuture, countDownInterval);
		bkDrawable=bk;
		textColor=color;
		mtv_show = tv;
		// Integer division truncates, so 90500 ms becomes 90 seconds before formatting.
		long seconds = millisInFuture / 1000;
		timeStr = DateUtil.secToTime((int) seconds);
		setmMillisUntilFinished(millisInFuture);
	}

	public long getmMillisUntilFinished() {
		return mMillisUntilFinished;
	}

	public void setmMillisUntilFinished(long mMillisUntilFinished) {
		this.mMillisUntilFinished = mMillisUntilFinished;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public void onTick(long millisUntilFinished) {
		setmMillisUntilFinished(millisUntilFinished);
		String mHms = DateUtil.secToTime(Integer.parseInt(Long
				.toString(millisUntilFinished / 1000)));
		timeStr = mHms;
		// A tag that is not an InvestmentListInfo fails the cast, and a null tag fails on the next
		// line.
		InvestmentListInfo item=(InvestmentListInfo)mtv_show.getTag();
		if(item.getCountDownTimerBiao()!=null&& item.getStatus().equals("3")) {
			mtv_show.setClickable(false);
			mtv_show.setText(DateUtil.secToTime(Integer
					.parseInt(Long.toString(millisUntilFinished / 1000))));
		}
	}

	@Override
	public void onFinish() {
		isRunning=false;
		timeStr = "马上投标";
		InvestmentListInfo item=(InvestmentListInfo)mtv_show.getTag();
		if(item.getCountDownTimerBiao()!=null&&item.getAdditionalStatus().equals("3")) {
			mtv_show.setText("马上投标");
			mtv_show.setClickable(true);
			// The text color is applied only when a background drawable was supplied.
			if(bkDrawable!=null){
				mtv_show.setBackground(bkDrawable);
				mtv_show.setTextColor(textColor);
			}
			item.setEndtime("0");
		}
	}

	public boolean isFinish(){
		return !isRunning;
	}

	public void setmTextView(TextView tv_Time) {
		this.mtv_show=tv_Time;
	}
}
