/*
 * Callback through which an ad load reports its parsed banners or a failure.
 */
package jp.co.privonia.gnadsdk;

import java.util.ArrayList;

/**
 * 広告情報の取得結果を受け取る
 */
interface GNAdLoadEventListener {

	void loadFinished(ArrayList<GNBanner> tags);

	void loadFailed();
}
