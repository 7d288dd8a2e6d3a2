/*
 * Builds a GET request to the ad delivery URL from an app ID and a map of targeting parameters,
 * sends it with fixed timeouts, and turns the JSON body into a list of GNBanner objects. The
 * setters fill one shared params map, each under a fixed query key. loadAd, which needs setAppId
 * first, reads that map, stores the parsed list in tags and reports to the listener. The request
 * is made and waited on in the calling thread.
 */
package jp.co.privonia.gnadsdk;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * アドネットワークから広告情報を取得する
 */
class GNAdLoader {

	// アドネットワークのURL
	private static final String baseURL = System.getProperty("gnadsdk.baseURL", "http://203.0.113.6/adserver/www/delivery/ms2.php");

	// タイムアウト設定（ミリ秒）
	private static final int TIMEOUT_CONNECTION = 1000;
	/**
	 * Connecting may take at most 1 s and reading the response at most 10 s; both are applied to
	 * each request in callAPI.
	 */
	private static final int TIMEOUT_SO = 10000;

	// 広告取得用のパラメータ
	private String appId = null;
	/**
	 * Query parameters keyed by their URL names; calling a setter again replaces the earlier
	 * value, and HashMap gives no fixed order in the URL.
	 */
	private final HashMap<String,String> params = new HashMap<String,String>();

	// 表示する広告のバナー配列
	private ArrayList<GNBanner> tags = null;

	protected GNAdLoader() {}


	/**
	 * 広告取得用のアプリID。<br/>
	 * Dashboardで払い出される値を指定する
	 * 
	 * @param appId
	 */
	protected void setAppId(String appId){
		this.appId = appId;
	}

	protected String getAppId(){
		return appId;
	}

	/**
	 * 広告取得用のターミナルキー。<br/>
	 * 空の値は無視する。
	 * 
	 * @param key
	 */
	protected void setTerminalKey(String key){
		// A null or empty key leaves any earlier key in place.
		if(key != null && key.length() > 0){
			this.params.put("terminal_key", key);
		}
	}

	protected String getTerminalKey(){
		return this.params.get("terminal_key");
	}

	/**
	 * ターゲティング用の世代
	 * 
	 * @param generation
	 */
	protected void setGeneration(int generation){
		this.params.put("GenerationID", String.valueOf(generation));
	}

	protected int getGeneration(){
		String generation = this.params.get("GenerationID");
		// An unset value reads back as 0.
		return (generation != null) ? Integer.valueOf(generation) : 0;
	}

	/**
	 * ターゲティング用の性別
	 * 
	 * @param gender
	 */
	protected void setGender(int gender){
		this.params.put("GenderID", String.valueOf(gender));
	}

	protected int getGender(){
		String gender = this.params.get("GenderID");
		return (gender != null) ? Integer.valueOf(gender) : 0;
	}

	/**
	 * ターゲティング用の言語。<br/>
	 * ISO 639-1の言語コード
	 * 
	 * @param id
	 */
	protected void setLocale(String id){
		// Only two-character codes are kept; anything else is dropped and the earlier value stays.
		if(id != null && id.length() == 2){
			this.params.put("LocaleID", id);
		}
	}

	protected String getLocale(){
		return this.params.get("LocaleID");
	}

	/**
	 * ターゲティング用の緯度・経度。
	 * 
	 * @param location
	 */
	protected void setLocation(String location){
		if(location != null && location.length() > 0){
			this.params.put("Location", location);
		}
	}

	protected String getLocation(){
		return this.params.get("Location");
	}


	protected ArrayList<GNBanner> getTags(){
		return tags;
	}


	/**
	 * 広告情報の取得（実処理）
	 * @param listener
	 */
	protected void loadAd(final GNAdLoadEventListener listener){

		try {
			// If callAPI throws, the assignment does not happen and tags keeps the list from any
			// earlier call.
			tags = callAPI(appId, params);
		}
		catch (Exception e) { /* do nothing */ }

		// An empty list counts as a failure, just like null.
		if(tags != null && tags.size() > 0){
			listener.loadFinished(tags);
		}
		else{
			listener.loadFailed();
		}
	}

	protected int getAdCount(){
		return tags == null ? 0 : tags.size();
	}


	/**
	 * バナーAPIの呼び出し
	 * @param app_id
	 * @param params
	 * @throws Exception
	 */
	private static ArrayList<GNBanner> callAPI(String app_id, HashMap<String,String> params) throws Exception{

		// Checked first so no request is sent without an app ID.
		if(app_id == null || "".equals(app_id)){
			throw new Exception("appId is required.");
		}

		// URL各指定パラメタの追加
		String getURL = baseURL + "?app_id=" + URLEncoder.encode(app_id, "UTF-8");
		if(params != null){
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Only values are URL-encoded, since keys are the fixed names set above; for
				// example LocaleID set to ja appends &LocaleID=ja.
				getURL += "&" + param.getKey() + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
			}
		}

		// GETリクエストの生成
		HttpGet get = new HttpGet(getURL);

		// タイムアウトの設定
		HttpParams httpParams = get.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SO);

		// リクエストの送信
		HttpClient client = new DefaultHttpClient();
    	HttpResponse response = client.execute(get);

    	// The whole body is read as a string and passed to GNBanner.fromJson, whose result is
    	// returned as is.
    	return GNBanner.fromJson(EntityUtils.toString(response.getEntity()));
	}
}
