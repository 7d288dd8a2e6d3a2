/*
 * Tests GNAdView from end to end under Robolectric, reusing GNAdLoaderTest's local server with two
 * banners of 10000 ms cycle, far longer than any wait here. Ads are requested for real over HTTP,
 * and the posted pager update is run by idling the main looper. Clicks are checked through the
 * activity intent Robolectric records.
 */
package jp.co.privonia.gnadsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GNAdViewTest {

	@BeforeClass
	public static void startServer() throws IOException {
		// GNAdLoaderTest's @BeforeClass runs only for that class, so it is called here, which also
		// sets the base URL property.
		GNAdLoaderTest.startServer();
		// The handler reads body on each request, so setting it after the server starts works as
		// long as it comes before startAdLoop.
		GNAdLoaderTest.body = "[{\"tag\":\"<a>A</a>\",\"url\":\"http://example.com/a\",\"cycle\":10000},{\"tag\":\"<a>B</a>\",\"url\":\"http://example.com/b\",\"cycle\":10000}]";
	}

	@AfterClass
	public static void stopServer() {
		GNAdLoaderTest.stopServer();
	}

	// 広告を取得し終えるまで待ってから広告枠のページャーを返す
	private static GNAdPager start(GNAdView view) throws InterruptedException {
		view.startAdLoop();
		// The pager is the only child, added by the GNAdView constructor.
		GNAdPager pager = (GNAdPager) view.getChildAt(0);
		// Polls at most 30 times at 100 ms, about 3 s, idling the main looper so the posted
		// pager.load runs; if still unloaded it returns anyway.
		for(int i = 0; i < 30 && !pager.isLoaded(); i++){
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return pager;
	}

	@Test
	public void showsLoadedAdsAndOpensClickedUrl() throws Exception {
		GNAdView view = new GNAdView(RuntimeEnvironment.getApplication(), GNAdSize.W320H50);
		view.setAppId("app1");
		GNAdPager pager = start(view);
		assertEquals("<a>A</a>", GNAdPagerTest.shown(pager));
		view.showNextAd();
		assertEquals("<a>B</a>", GNAdPagerTest.shown(pager));

		view.performClick();
		// Robolectric records the started intent instead of launching an activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/b", intent.getDataString());
		view.stopAdLoop();
	}

	@Test
	public void staysEmptyWithoutAppId() throws Exception {
		GNAdPager pager = start(new GNAdView(RuntimeEnvironment.getApplication(), GNAdSize.W320H50));
		// With no app ID no request is made, so the pager gets no child views; this test waits the
		// full polling time.
		assertEquals(0, pager.getChildCount());
	}
}
