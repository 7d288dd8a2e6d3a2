/*
 * A WebView that shows one GNBanner's HTML at the pixel size of a GNAdSize and reports clicks on
 * itself, with that banner, to a listener.
 */
package jp.co.privonia.gnadsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * １つの広告を表示するWebView
 */
@SuppressLint("ViewConstructor")
class GNAdWebView extends WebView {

	/**
	 * 広告のクリックを受け取る
	 */
	interface GNAdWebViewEventListener {
		void onAdClick(GNBanner banner);
	}

	private final GNBanner banner;
	private final GNAdWebViewEventListener listener;

	GNAdWebView(Context context, GNAdSize size, GNBanner banner, GNAdWebViewEventListener listener) {
		super(context);
		this.banner = banner;
		this.listener = listener;

		// dpをpxに変換して広告枠のサイズに合わせる
		float density = context.getResources().getDisplayMetrics().density;
		// The cast truncates: W320H50 at density 1.5 gives 480 by 75 px, and at 1.33 gives 425 by
		// 66.
		setLayoutParams(new ViewGroup.LayoutParams((int)(size.width * density), (int)(size.height * density)));
	}

	/**
	 * 広告のHTMLを読み込む
	 */
	protected void loadData(){
		// The constructor only stores the banner, so nothing shows until this is called.
		loadDataWithBaseURL(null, banner.tag, "text/html", "UTF-8", null);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// The listener is called on every click and true is returned whatever it does; a null
		// listener throws here.
		listener.onAdClick(banner);
		return true;
	}
}
