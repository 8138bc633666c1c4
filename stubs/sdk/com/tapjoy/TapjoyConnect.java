/*
 * Stand-in for the Tapjoy SDK: a reward service, not rebuilt. One instance per app holds a balance
 * of points that starts at 0; only a test's own call (awardTapPoints) raises it. Answers come on the
 * main looper, as the SDK's come after a round trip. There is no offer wall here.
 */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TapjoyConnect {
	private static final String TAG = "TapjoyConnect";
	private static final String CURRENCY_NAME = "Points";
	private static TapjoyConnect sInstance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mPoints = 0;

	public static TapjoyConnect getTapjoyConnectInstance(Context context) {
		if (sInstance == null)
			sInstance = new TapjoyConnect();
		return sInstance;
	}

	public void getTapPoints(final TapjoyNotifier notifier) {
		final int points = mPoints;
		mHandler.post(() -> notifier.getUpdatePoints(CURRENCY_NAME, points));
	}

	public void spendTapPoints(int amount, final TapjoySpendPointsNotifier notifier) {
		if (amount > mPoints) {
			mHandler.post(() -> notifier.getSpendPointsResponseFailed("Balance too low"));
			return;
		}
		mPoints -= amount;
		final int points = mPoints;
		mHandler.post(() -> notifier.getSpendPointsResponse(CURRENCY_NAME, points));
	}

	/** A test's own call: the points a user would earn from an offer. */
	public void awardTapPoints(int amount) {
		mPoints += amount;
	}

	public void showOffers(Context context) {
		Log.i(TAG, "showOffers: no offer wall in this stand-in");
	}

	@Override
	public void finalize() {
		if (sInstance == this)
			sInstance = null;
	}
}
