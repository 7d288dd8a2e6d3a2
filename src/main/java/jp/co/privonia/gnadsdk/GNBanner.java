/*
 * One ad's HTML, click URL and display time in milliseconds, plus a parser that turns the server's
 * JSON array into such banners.
 */
package jp.co.privonia.gnadsdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * １つの広告の情報
 */
class GNBanner {

	// 広告のHTML
	String tag;
	// クリック時に開くURL
	String url;
	// 表示時間（ミリ秒）
	long cycle;

	/**
	 * アドネットワークのレスポンス（JSON配列）からバナー配列を生成
	 * @param json
	 * @throws JSONException
	 */
	static ArrayList<GNBanner> fromJson(String json) throws JSONException{
		JSONArray array = new JSONArray(json);
		ArrayList<GNBanner> banners = new ArrayList<GNBanner>();
		// Every element must be an object with tag, url and cycle, or a JSONException ends the
		// parse with no list; "[]" gives an empty list.
		for(int i = 0; i < array.length(); i++){
			JSONObject obj = array.getJSONObject(i);
			GNBanner banner = new GNBanner();
			banner.tag = obj.getString("tag");
			banner.url = obj.getString("url");
			banner.cycle = obj.getLong("cycle");
			banners.add(banner);
		}
		return banners;
	}
}
