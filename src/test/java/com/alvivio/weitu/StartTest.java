/*
 * Checks the splash routing by moving the clock around the 2 s delay and reading the Intents that
 * Robolectric records instead of starting them. Each recorded target is then built so it can be
 * tested in turn. The launch kind given to Host.prepare decides the route, and the recreate test
 * also needs the server running.
 */
package com.alvivio.weitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alvivio.weitu.activity.BaseActivity;
import com.alvivio.weitu.activity.GuideActivity;
import com.alvivio.weitu.activity.LoginActivity;
import com.alvivio.weitu.activity.SplashActivity;

/** The routes of the start: SplashActivity after 2 s, the guide on a first launch, else the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsGuideWhoseLastPageLeadsToLogin() throws Exception {
		Host.prepare("first");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 1900 ms is still before the delay, so nothing may be started yet; the next 200 ms bring
		// the total to 2100, past it.
		Host.advance(1900);
		assertNull(shadowOf(splash).getNextStartedActivity());
		Host.advance(200);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The splash has cleared the first-use flag, so a later launch would skip the guide.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("isFirstUse", 0).getBoolean("first", true));

		Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().visible().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, startButtonOfCurrentPage(pager).getVisibility());
		// false jumps straight to page 2 without the smooth scroll, and settle lets the pager lay
		// that page out.
		pager.setCurrentItem(2, false);
		Host.settle();
		View start = startButtonOfCurrentPage(pager);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterLaunchWithoutSavedUserOpensLogin() throws Exception {
		Host.prepare("later");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.advance(2100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(Host.activityClass(next), next).setup().get();
		assertTrue(login.findViewById(R.id.et_account).isShown());
	}

	@Test
	public void recreatedMainScreenClosesAndGoesBackThroughTheSplash() throws Exception {
		Host.startServer();
		Host.prepare("user");
		ActivityController<BaseActivity> main = HomeTest.main(1);
		main.recreate();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// A second read returns null, so the recreate started exactly one screen.
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		assertTrue(main.get().isFinishing());
	}

	/** The start button on the page the pager shows (pages are the views the adapter adds). */
	private static View startButtonOfCurrentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The shown page is the child whose left edge equals the pager's scroll: after
			// setCurrentItem(2) the scroll is two page widths, which is the third page's left.
			if (page.getLeft() - pager.getScrollX() == 0) {
				return page.findViewById(R.id.btn_start);
			}
		}
		// Reached when no child lines up with the scroll, for example before the pager has laid
		// out its pages.
		throw new AssertionError("no page in view");
	}
}
