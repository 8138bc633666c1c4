/*
 * Tests the ad banner and the analytics calls. AdManager's show, hide and unload are checked
 * through the view each leaves in R.id.adwhirl_layout, including the banner's size on an hdpi
 * screen and how an image added inside it is scaled. FlurryTracker's session, page-view and event
 * calls are checked against the log lines under the FlurryAgent tag.
 */
package com.fenvimex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.fenvimex.davinciquest.GameActivity;
import com.fenvimex.davinciquest.GameTestCase;
import com.fenvimex.davinciquest.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AdsAndAnalyticsTest extends GameTestCase {
	/**
	 * Runs the AdManager call and drains the main looper so that view changes it posts are
	 * applied, then returns the slot's first child, or null when the slot is empty.
	 */
	private static AdWhirlLayout Banner(GameActivity activity, Runnable adManagerCall) {
		adManagerCall.run();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout slot = activity.findViewById(R.id.adwhirl_layout);
		return slot.getChildCount() == 0 ? null : (AdWhirlLayout) slot.getChildAt(0);
	}

	@Test
	public void bannerShowsHidesAndUnloads() throws Exception {
		// At hdpi the density is 1.5, so the expected banner height is (int)(75 * 1.5) = 112 and
		// the image's minimum height is (int)(112.5 + 0.5) = 113.
		RuntimeEnvironment.setQualifiers("+hdpi");
		GameActivity activity = Launch().get();
		AdWhirlLayout banner = Banner(activity, AdManager::showAds);
		DisplayMetrics display = activity.getResources().getDisplayMetrics();
		// Even when it is offered 10000 by 10000 exactly, the banner must measure to the screen
		// width and 75 dp, so its own size wins over the offered space.
		banner.measure(MeasureSpec.makeMeasureSpec(10000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10000, MeasureSpec.EXACTLY));
		assertEquals(display.widthPixels, banner.getMeasuredWidth());
		assertEquals((int) (75 * display.density), banner.getMeasuredHeight());
		assertEquals(Gravity.CENTER_HORIZONTAL, ((LinearLayout) activity.findViewById(R.id.main)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

		RelativeLayout houseAd = new RelativeLayout(activity);
		ImageView image = new ImageView(activity);
		houseAd.addView(image);
		// Adding a layout that holds an image to the banner must make that image stretch with
		// FIT_XY to the screen width and at least the rounded 75 dp height.
		banner.addView(houseAd);
		assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
		assertEquals((int) (75 * display.density + 0.5f), image.getMinimumHeight());
		assertEquals(display.widthPixels, image.getMinimumWidth());

		assertEquals(View.INVISIBLE, Banner(activity, AdManager::hideAds).getVisibility());
		assertEquals(View.VISIBLE, Banner(activity, AdManager::showAds).getVisibility());
		// unloadAds removes the banner from the slot entirely, and the next showAds builds a new
		// banner rather than reusing the old one.
		assertEquals(null, Banner(activity, AdManager::unloadAds));
		assertNotSame(banner, Banner(activity, AdManager::showAds));
	}

	@Test
	public void analyticsSessionsAndEvents() throws Exception {
		Launch();
		FlurryTracker.start();
		FlurryTracker.trackPageView("shop");
		// Parameters come as alternating key and value lines; the trailing k3 has no value and is
		// dropped, which gives {k1=v1, k2=v2}.
		FlurryTracker.trackEvent("level_end", "k1\nv1\nk2\nv2\nk3");
		FlurryTracker.stop();
		assertEquals(List.of("onStartSession " + FlurryTracker.FLURRY_API_KEY, "onEvent TRACK_PAGE_VIEW {PAGE=shop}",
				"onEvent level_end {k1=v1, k2=v2}", "onEndSession"),
				ShadowLog.getLogsForTag("FlurryAgent").stream().map(item -> item.msg).collect(Collectors.toList()));
	}
}
