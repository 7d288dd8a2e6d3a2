/*
 * A FrameLayout that holds one GNAdPager and passes itself to it as the click listener, so clicks
 * on shown ads come back to onAdClick. Targeting setters only store values in its GNAdLoader.
 * startAdLoop fetches banners on a new thread, then posts them through the Handler to the pager. A
 * clicked banner's url is opened with an ACTION_VIEW intent.
 */
package jp.co.privonia.gnadsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * アプリに配置する広告枠。広告を取得し、GNAdPagerで切替表示する
 */
@SuppressLint("ViewConstructor")
public class GNAdView extends FrameLayout implements GNAdWebView.GNAdWebViewEventListener {

	private final GNAdLoader loader = new GNAdLoader();
	private final GNAdPager pager;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the view, so that
	 * thread must have a Looper, normally the main thread.
	 */
	private final Handler handler = new Handler();

	public GNAdView(Context context, GNAdSize size) {
		super(context);
		this.pager = new GNAdPager(context, this, size);
		super.addView(pager);
	}

	public void setAppId(String appId){ loader.setAppId(appId); }
	public void setTerminalKey(String key){ loader.setTerminalKey(key); }
	public void setGeneration(int generation){ loader.setGeneration(generation); }
	public void setGender(int gender){ loader.setGender(gender); }
	public void setLocale(String id){ loader.setLocale(id); }
	public void setLocation(String location){ loader.setLocation(location); }

	/**
	 * 広告の取得（未取得の場合）と自動切替を開始する
	 */
	public void startAdLoop(){
		// Once banners are loaded, no new request is made, so targeting set after the first load
		// is not sent.
		if(pager.isLoaded()){
			pager.startLoop();
			return;
		}

		// 通信はバックグラウンドで行い、表示はメインスレッドで行う
		new Thread(new Runnable() {
			@Override
			public void run() {
				loader.loadAd(new GNAdLoadEventListener() {
					@Override
					public void loadFinished(final ArrayList<GNBanner> tags) {
						// Views must be changed on the thread that owns them, so the banners go to
						// the pager through the Handler and not from this worker thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								pager.load(tags);
							}
						});
					}

					// Nothing is retried, but the pager stays unloaded, so a later startAdLoop
					// requests again.
					@Override
					public void loadFailed() { /* 広告枠は空のまま */ }
				});
			}
		}).start();
	}

	public void stopAdLoop(){
		pager.stopLoop();
	}

	public void showNextAd(){
		pager.showNextAd();
	}

	public void showPreviousAd(){
		pager.showPreviousAd();
	}

	@Override
	public boolean performClick() {
		return pager.performClick();
	}

	/**
	 * クリックされた広告のURLをブラウザで開く
	 */
	@Override
	public void onAdClick(GNBanner banner) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url));
		// The context may not be an Activity, and starting an activity from a non-Activity context
		// without this flag throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
