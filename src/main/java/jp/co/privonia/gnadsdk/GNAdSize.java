/*
 * Fixed ad slot sizes in dp, read as width and height when views are sized.
 */
package jp.co.privonia.gnadsdk;

/**
 * 広告枠のサイズ（dp）
 */
public enum GNAdSize {

	// 標準バナー
	W320H50(320, 50);

	final int width;
	final int height;

	GNAdSize(int width, int height){
		this.width = width;
		this.height = height;
	}
}
