/*
 * Stand-in for the AdWhirl SDK's banner layout: an ad service, not rebuilt. It fetches no ads; it is
 * a plain RelativeLayout that keeps within the maximum size it is given.
 */
package com.adwhirl;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
	public interface AdWhirlInterface {
	}

	private int mMaxWidth = Integer.MAX_VALUE;
	private int mMaxHeight = Integer.MAX_VALUE;

	public AdWhirlLayout(Activity context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxWidth(int width) {
		mMaxWidth = width;
	}

	public void setMaxHeight(int height) {
		mMaxHeight = height;
	}

	/** No ads are fetched here, so there are no ad events to hand on. */
	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(Limit(widthMeasureSpec, mMaxWidth), Limit(heightMeasureSpec, mMaxHeight));
	}

	private static int Limit(int measureSpec, int max) {
		int mode = MeasureSpec.getMode(measureSpec);
		if (mode == MeasureSpec.UNSPECIFIED)
			return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
		return MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(measureSpec), max), mode);
	}
}
