/*
 * Shows a list of banners in one slot, one at a time, and moves to the next after each banner's
 * cycle delay. load sets up the list and shows banner 0. startLoop then schedules a Timer task
 * that posts back through a Handler, steps forward and reschedules itself. Each banner's
 * GNAdWebView is built and loaded the first time it is shown and reused after that, while the
 * switcher holds at most two children, the outgoing and the incoming view. load must run before
 * startLoop or setCurrentItem, since both read banners and currentPosition.
 */
package jp.co.privonia.gnadsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * １つの広告枠に対し、２つ以上の広告を自動切替表示を管理するためのクラス
 */
@SuppressLint("ViewConstructor")
class GNAdPager extends ViewSwitcher {

	/**
	 * アニメーションの種別
	 * Pre -> 直前に表示していた広告に戻るために逆向きスクロール
	 * Post -> 直後に表示する広告に移行
	 * None -> アニメーション無しで表示する広告を切り替え
	 */
	private enum AnimType {Pre, Post, None};

	private ArrayList<GNBanner> banners;
	/**
	 * Web views by banner index; an entry stays null until that banner is first shown.
	 */
	private GNAdWebView[] pager;

	/**
	 * Starts at -1 so the first setCurrentItem(0) never matches and always shows banner 0.
	 */
	private int currentPosition = -1;
	private boolean isScrollable;
	private final GNAdSize size;

	private final GNAdWebView.GNAdWebViewEventListener listener;

	Timer timer;
	/**
	 * Bound to the Looper of the thread that builds the view, so posted work runs there and not on
	 * the Timer thread.
	 */
	private final Handler handler = new Handler();

	GNAdPager(Context context, GNAdWebView.GNAdWebViewEventListener parent, GNAdSize size) {
		super(context);
		this.listener = parent;
		this.size = size;
	}


	protected void load(ArrayList<GNBanner> banners){
		// With a single banner stepping is off, yet startLoop still runs and reschedules itself
		// every cycle.
		this.isScrollable = (banners.size() > 1);			// スクロールの可能条件の設定
		this.banners = banners;
		this.pager = new GNAdWebView[banners.size()];
		this.setCurrentItem(0, AnimType.None);
		this.startLoop();
	}

	protected boolean isLoaded(){
		return banners != null;
	}


	/**
	 * 現在の広告から次の広告へスライド
	 */
	protected void showNextAd() {
		if(isScrollable){
			setCurrentItem(currentPosition+1, AnimType.Post);
		}
	}

	/**
	 * 現在の広告から直前の広告へ戻る
	 */
	protected void showPreviousAd() {
		if(isScrollable){
			setCurrentItem(currentPosition-1, AnimType.Pre);
		}
	}

	private void setCurrentItem(int nextIdx, AnimType anim){

		// リスト外のIndex（nextIdx）を有効範囲（idx）に変換
		final int idx = (nextIdx + banners.size()) % banners.size();
		// Stepping to the banner already shown does nothing, not even its animation.
		if(idx == currentPosition){
			return;
		}

		// Drops the older of two children so the switcher holds no more than the outgoing and
		// incoming views.
		if(super.getChildCount() > 1){
			super.removeViewAt(0);
		}

		// Built and loaded once; later visits reuse the already loaded view.
		if(pager[idx] == null){
			pager[idx] = new GNAdWebView(getContext(), this.size, banners.get(idx), listener);
			pager[idx].loadData();
		}
		super.addView(pager[idx]);

		switch(anim){
		case Pre:
			// Width is read at switch time, so the slide distance follows the current layout
			// width.
			super.setInAnimation(new InRightAnim(true, getWidth()));
			super.setOutAnimation(new OutRightAnim(true, getWidth()));
			break;
		case Post:
			super.setInAnimation(new InLeftAnim(true, getWidth()));
			super.setOutAnimation(new OutLeftAnim(true, getWidth()));
			break;
		case None:
			super.clearAnimation();
			break;
		}
		// Brings in the view just added, using the animations set above.
		super.showNext();

		currentPosition = idx;
	}

	protected void startLoop(){
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer(false);
		// The current banner's cycle value is the delay in milliseconds before the next step; any
		// earlier timer was cancelled above, so only one step is pending.
		timer.schedule(new LoopTask(), this.banners.get(currentPosition).cycle);
	}

	protected void stopLoop(){
		if(timer != null){
			// Pending steps are dropped, and the loop resumes only when startLoop is called again.
			timer.cancel();
		}
	}

	/**
	 * 表示中の（最後に追加した）WebViewに対して直接クリックイベントを発行
	 */
	@Override
	public boolean performClick() {
		// Children are appended, so the last one is the view shown most recently.
		View v = getChildAt(getChildCount() - 1);
		if(v != null){
			v.performClick();
		}
		// Reports the click as handled even when there is no child.
		return true;
	}


	/**
	 * ある一定時間毎に、自動で次の広告ページに遷移するクラス
	 */
	private class LoopTask extends TimerTask{
		@Override
		public void run(){
			// Runs on the Timer thread, so the view change is posted to the handler's thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showNextAd();
					// Rescheduling after the step uses the new banner's cycle.
					startLoop();		// 次のタイマーをセットする
				}
			});
		}
	}


	private static class InLeftAnim extends AnimationSet{
		public InLeftAnim(boolean shareInterpolator, int width) {
			super(shareInterpolator);

			// 右から左にスライド
			TranslateAnimation trans = new TranslateAnimation(width, 0, 0, 0);
			trans.setFillAfter(true);
			trans.setFillEnabled(true);
			trans.setDuration(300);
			this.addAnimation(trans);

			// フェードイン
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(300);
			alpha.setFillAfter(true);
			alpha.setFillEnabled(true);
			this.addAnimation(alpha);
		}
	}

	private static class OutLeftAnim extends AnimationSet{
		public OutLeftAnim(boolean shareInterpolator, int width) {
			super(shareInterpolator);

			// 右から左にスライド
			TranslateAnimation trans = new TranslateAnimation(0, -width, 0, 0);
			trans.setFillAfter(true);
			trans.setFillEnabled(true);
			trans.setDuration(300);
			this.addAnimation(trans);

			// フェードアウト
			AlphaAnimation alpha = new AlphaAnimation(0.5f, 0);
			alpha.setDuration(300);
			alpha.setFillAfter(true);
			alpha.setFillEnabled(true);
			this.addAnimation(alpha);
		}
	}

	private static class InRightAnim extends AnimationSet{
		public InRightAnim(boolean shareInterpolator, int width) {
			super(shareInterpolator);

			// 左から右にスライド
			TranslateAnimation trans = new TranslateAnimation(-width, 0, 0, 0);
			trans.setFillAfter(true);
			trans.setFillEnabled(true);
			trans.setDuration(300);
			this.addAnimation(trans);

			// フェードイン
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(300);
			alpha.setFillAfter(true);
			alpha.setFillEnabled(true);
			this.addAnimation(alpha);
		}
	}

	private static class OutRightAnim extends AnimationSet{
		public OutRightAnim(boolean shareInterpolator, int width) {
			super(shareInterpolator);

			// 左から右にスライド
			TranslateAnimation trans = new TranslateAnimation(0, width, 0, 0);
			trans.setFillAfter(true);
			trans.setFillEnabled(true);
			trans.setDuration(300);
			this.addAnimation(trans);

			// フェードアウト
			AlphaAnimation alpha = new AlphaAnimation(0.5f, 0);
			alpha.setDuration(300);
			alpha.setFillAfter(true);
			alpha.setFillEnabled(true);
			this.addAnimation(alpha);
		}
	}
}
