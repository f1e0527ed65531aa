package com.ixsara.view;

import android.os.CountDownTimer;
import android.widget.Button;

import com.ixsara.util.DateUtil;

/**
 * 时间工具类：时间计时器
 */
public class CountDownTimerMall extends CountDownTimer{
	/**
	 * Holds the formatted remaining time, also readable after the timer finishes.
	 */
	private String timeStr;
	private Button mTextView;
	private long mMillisUntilFinished;
	/**
	 * Set only by onFinish, so a cancelled timer still reports false.
	 */
	private boolean isFinish=false;
	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)}
	 *            callbacks.
	 */

	public CountDownTimerMall(Button tv, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		mTextView = tv;
		// Milliseconds are truncated to whole seconds, e.g. 90500 ms gives 90.
		long seconds = millisInFuture / 1000;
		timeStr = DateUtil.secToTime((int) seconds);
		setmMillisUntilFinished(millisInFuture);
		// The button stays disabled until onFinish re-enables it.
		tv.setClickable(false);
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
		// Throws NumberFormatException once the seconds exceed the int range.
		timeStr=DateUtil.secToTime(Integer.parseInt(Long
				.toString(millisUntilFinished / 1000)));
		mTextView.setText(timeStr);

	}

	@Override
	public void onFinish() {
		isFinish=true;
		timeStr = "立即兑换";
		mTextView.setText("立即兑换");
		mTextView.setClickable(true);
	}

	public boolean isFinish(){
		return isFinish;
	}

	public void setmTextView(Button mTextView) {
		this.mTextView = mTextView;
	}
}
