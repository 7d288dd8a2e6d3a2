/*
 * Tests GNAdPager under Robolectric with generated banners whose tags are <b>i</b> and whose cycle
 * is 200 ms. Which banner is shown is read from the HTML last loaded into the pager's current
 * WebView. Stepping forward and back wraps around the ends, the timed loop advances one step and
 * stops on stopLoop, and a click reports the banner shown.
 */
package jp.co.privonia.gnadsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GNAdPagerTest {

	private GNBanner clicked;

	private GNAdPager pager(int count) throws JSONException {
		String json = "[";
		for(int i = 0; i < count; i++){
			// The comma goes before each element after the first, so count 2 gives two objects
			// with tags <b>0</b> and <b>1</b> in a valid array.
			json += (i > 0 ? "," : "") + "{\"tag\":\"<b>" + i + "</b>\",\"url\":\"http://example.com/" + i + "\",\"cycle\":200}";
		}
		GNAdPager pager = new GNAdPager(RuntimeEnvironment.getApplication(), new GNAdWebView.GNAdWebViewEventListener() {
			@Override
			public void onAdClick(GNBanner banner) {
				clicked = banner;
			}
		}, GNAdSize.W320H50);
		pager.load(GNBanner.fromJson(json + "]"));
		return pager;
	}

	static String shown(GNAdPager pager) {
		// The current view must be a WebView on which loadDataWithBaseURL was called, or this
		// fails.
		return shadowOf((WebView) pager.getCurrentView()).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsStepsLoopsAndClicks() throws Exception {
		GNAdPager pager = pager(3);
		assertEquals("<b>0</b>", shown(pager));
		pager.showNextAd();
		assertEquals("<b>1</b>", shown(pager));
		// From index 1, two steps back wrap around: 1, 0, then 2.
		pager.showPreviousAd();
		pager.showPreviousAd();
		assertEquals("<b>2</b>", shown(pager));
		pager.showNextAd();
		assertEquals("<b>0</b>", shown(pager));

		// 表示時間が過ぎると次の広告へ
		Thread.sleep(600);
		// After waiting past the 200 ms cycle, running the main looper's due tasks should advance
		// exactly one step, from 0 to 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("<b>1</b>", shown(pager));

		pager.stopLoop();
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
		// After stopLoop, waiting twice the cycle leaves banner 1 in place.
		assertEquals("<b>1</b>", shown(pager));

		pager.performClick();
		assertEquals("http://example.com/1", clicked.url);
	}

	@Test
	public void singleBannerDoesNotMove() throws Exception {
		GNAdPager pager = pager(1);
		pager.showNextAd();
		pager.showPreviousAd();
		assertEquals("<b>0</b>", shown(pager));
		// One banner gives one child view, and neither direction moves off it.
		assertEquals(1, pager.getChildCount());
		pager.stopLoop();
	}
}
