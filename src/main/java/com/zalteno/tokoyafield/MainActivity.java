/*
 * Launcher screen that checks the network, then runs getArticle in the background while a progress
 * dialog shows. getArticle registers the device for push messages with GoogleCloudMessaging and
 * with the jm_api server, downloads the coupon and vacancy lists, replaces their rows in the
 * SQLite table, and then opens HomePageActivity. Without an active, connected network it shows a
 * toast and finishes. The gcm and context fields are set in onCreate before the task starts and
 * are read by the task on its worker thread.
 */
package com.zalteno.tokoyafield;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private GoogleCloudMessaging gcm;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs on every launch, not only the first.
		makeShortCut();
		
		// 現在のネットワーク状態を取得するためのオブジェクトを取得
		ConnectivityManager m = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which is the first
		// failure branch.
		NetworkInfo info = m.getActiveNetworkInfo();
		
		String noNetworkMessage = getString(R.string.no_network_message);
		
		if(info == null) {
			// ネットワークに接続していない場合
			Toast.makeText(this, noNetworkMessage + "!", Toast.LENGTH_LONG).show();
			
			// A single ! marks the no-network case and !! below marks a network that exists but is
			// not connected; finish ends the screen instead of continuing.
			finish();
		}
		else {
			// ネットワークが有効化チェック
			if(info.isConnected()) {
				// 端末のアプリケーションコンテキストを取得
				context = getApplicationContext();
				
				// GCMのインスタンス
				gcm = GoogleCloudMessaging.getInstance(this);
				
				// ホーム情報を取得
				try {
					// execute returns at once; this catch only sees exceptions thrown while
					// starting the task, not ones inside doInBackground.
					new getArticle(this).execute();
				} catch (Exception e) {
					// ホーム情報の取得・メイン画面の表示に失敗
					String errorMessage = getString(R.string.error_message);
					Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
					
					finish();
				}
				
				// ホーム画面へ
				ImageView imageView = (ImageView)findViewById(R.id.loading);
		        // A tap opens the home page without waiting for the task, which starts its own
		        // HomePageActivity when it finishes.
		        imageView.setOnClickListener(new View.OnClickListener()
		        {
		            public void onClick(View v)
		            {
						Intent activity = new Intent(MainActivity.this, HomePageActivity.class);
						startActivity(activity);
		            }
		        });
				
			} else {
				// ネットワークに接続していない場合(二連続)
				Toast.makeText(this, noNetworkMessage + "!!", Toast.LENGTH_LONG).show();
				
				finish();
			}
		}
		
	}
	
	// オプションメニューにメニューを追加
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//XMLのリソースから取得する
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main, menu);
		return true;
	}
	
	// オプションメニューの選択イベント
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.home_settings:
	    	Intent home = new Intent(this, HomePageActivity.class);
	    	startActivity(home);
	    	break;
	    case R.id.coupon_settings:
	    	  Intent coupon = new Intent(this, CouponActivity.class);
	    	  startActivity(coupon);
	    	  break;
	    case R.id.vacancy_settings:
	    	  Intent vacancy = new Intent(this, VacancyActivity.class);
	    	  startActivity(vacancy);
	    	  break;
	    case R.id.end_settings:
	        finish();
	    	  break;
	    }
	    return super.onOptionsItemSelected(item);
	} 
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
	 * thread, and the result is always null. The fourteen array fields stay null until
	 * setArticleArray fills them for type 0 or 2, so both calls must come before the database
	 * loops read them.
	 */
	public class getArticle extends AsyncTask<String, Void, String> {
		
		public ProgressDialog m_ProgressDialog; // プログレス
	    
		private MainActivity mainActivity;
		
		private String errorMessage = "";
		private String registerUri = "";
		
		private String[] couponIdArray;
		private String[] couponTitleArray;
		private String[] couponContentArray;
		private String[] couponImageArray;
		private String[] couponPostDateArray;
		private String[] couponStartArray;
		private String[] couponEndArray;
		private String[] vacancyIdArray;
		private String[] vacancyTitleArray;
		private String[] vacancyContentArray;
		private String[] vacancyImageArray;
		private String[] vacancyPostDateArray;
		private String[] vacancyStartArray;
		private String[] vacancyEndArray;
		
		public getArticle(MainActivity mainActivity) {
			this.mainActivity = mainActivity;
		}
		
		// プログレススレッド
		@Override
		protected void onPreExecute() {
			
			// MainActivity.this is the outer activity; a dialog needs an activity context rather
			// than the application context.
			m_ProgressDialog = new ProgressDialog(MainActivity.this);
			// プログレス中のメッセージ表示
			String loadingMessage = getString(R.string.loading_message);
			m_ProgressDialog.setMessage(loadingMessage);
			m_ProgressDialog.show();
		}
		
		// メインスレッド
		@Override
		protected String doInBackground(String... arg0) {
			
			// Registration comes first and its result is ignored, so a failed registration still
			// lets the downloads run.
			setRegisterId();
			
			// クーポン情報を取得
			boolean couponFetched = setArticleArray(0);
			
			// 求人情報を取得
			boolean vacancyFetched = setArticleArray(2);
			
			// データベースのレコードを更新; a failed download leaves its arrays empty and keeps the stored rows.
			SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(MainActivity.this);
			// Each article becomes one row whose type column is 0 for coupons and 2 for vacancies,
			// the same numbers passed to setArticleArray.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (couponFetched) {
				db.delete(SQLiteDBHelper.DB_TABLE, "type = 0", null);
			}
			// The seven coupon arrays share one length, so indexing all of them by the title
			// length stays in range.
			for(int i=0; i<couponTitleArray.length; i++) {
				ContentValues values = new ContentValues();
				values.put("type", "0");
				values.put("post_id", couponIdArray[i]);
				values.put("post_title", couponTitleArray[i]);
				values.put("post_content", couponContentArray[i]);
				values.put("post_image", couponImageArray[i]);
				values.put("post_date", couponPostDateArray[i]);
				values.put("start", couponStartArray[i]);
				values.put("end", couponEndArray[i]);
				db.insert(SQLiteDBHelper.DB_TABLE, null, values);
			}
			// Same replace step for vacancies, independent of whether the coupon download
			// succeeded.
			if (vacancyFetched) {
				db.delete(SQLiteDBHelper.DB_TABLE, "type = 2", null);
			}
			for(int i=0; i<vacancyTitleArray.length; i++) {
				ContentValues values = new ContentValues();
				values.put("type", "2");
				values.put("post_id", vacancyIdArray[i]);
				values.put("post_title", vacancyTitleArray[i]);
				values.put("post_content", vacancyContentArray[i]);
				values.put("post_image", vacancyImageArray[i]);
				values.put("post_date", vacancyPostDateArray[i]);
				values.put("start", vacancyStartArray[i]);
				values.put("end", vacancyEndArray[i]);
				db.insert(SQLiteDBHelper.DB_TABLE, null, values);
			}
			
			return null;
		}
		
		// 端末のレジストレーションIDをAPIで登録
		private boolean setRegisterId() {
			
			try {
				// Set in onCreate before execute; the fallback builds it from the stored
				// application context.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				
				// サーバに接続してレジストレーションIDを取得
				String projectNumber = getString(R.string.project_number);
				// register blocks on the network and throws IOException on failure, which is why
				// it runs on the worker thread; the catch below keeps the message in errorMessage.
				String regId = gcm.register(projectNumber);
				errorMessage = "Device registered, registration ID = " + regId;
				
				String jmApiDomain = getString(R.string.jm_api_domain);
				String jmApiPath = getString(R.string.jm_api_path);
				String shopId = getString(R.string.shop_id);
				String deviceType = getString(R.string.device_type);
				
				// Registerジョブ
		        Uri.Builder builder = new Uri.Builder();
		        builder.scheme("http");
		        builder.authority(jmApiDomain);
		        builder.path(jmApiPath);
		        builder.appendQueryParameter("shop_id", shopId);
		        builder.appendQueryParameter("module", "register");
		        builder.appendQueryParameter("device_token", regId);
		        builder.appendQueryParameter("device_type", deviceType);
		        // appendQueryParameter encodes each value, so the registration id and resource
		        // values may hold any characters; the query carries shop_id, module=register,
		        // device_token and device_type in that order.
		        registerUri = builder.toString();
				
				// HTTP通信
		        URL url = null;
				try {
					url = new URL(registerUri);
			        HttpGetObject httpObj = new HttpGetObject(url);
			        String response;
					// The reply is not checked; a failed request only writes a debug log line.
					if(httpObj.connect()){
			            response = httpObj.getString();
			        }
					else{
						Log.d("http_connection_error", "接続エラーURL: " + url);
			        }
				} catch (MalformedURLException e1) {
				}
				
			} catch (IOException e) {
				errorMessage = "Error :" + e.getMessage();
			}
			
			return true;
		}
		
		// 記事一覧を表示するための配列を取得
		private boolean setArticleArray(int type) {
			
			String jmApiDomain = getString(R.string.jm_api_domain);
			String jmApiPath = getString(R.string.jm_api_path);
			String shopId = getString(R.string.shop_id);
			
			// 記事一覧取得ジョブ
	        Uri.Builder builder = new Uri.Builder();
	        builder.scheme("http");
	        builder.authority(jmApiDomain);
	        builder.path(jmApiPath);
	        builder.appendQueryParameter("shop_id", shopId);
	        
	        // タイプ別＝各ジョブによってアクセスするモジュールを分岐
	        if(type == 0) {			// クーポン
	        	// type 0 asks for the coupon module and type 2 for vacancy; any other value asks
	        	// for topics, and then the result is stored in no field.
	        	builder.appendQueryParameter("module", "coupon");
	        }
	        else if(type == 2) {	// 求人
	        	builder.appendQueryParameter("module", "vacancy");
	        }
	        else {
	        	builder.appendQueryParameter("module", "topics");
	        }
	        String listUri = builder.toString();
			
			// HTTP通信
			String response = "";
	        URL url = null;
			try {
				url = new URL(listUri);
		        HttpGetObject httpObj = new HttpGetObject(url);
				if(httpObj.connect()){
		            response = httpObj.getString();
		        }
				else{
					Log.d("http_connection_error", "接続エラーURL: " + url);
		        }
			} catch (MalformedURLException e1) {
			}
			
			// 記事リスト配列の初期化
			List<String> idList = new ArrayList<String>();
			List<String> titleList = new ArrayList<String>();
			List<String> contentList = new ArrayList<String>();
			List<String> imageList = new ArrayList<String>();
			List<String> postDateList = new ArrayList<String>();
			List<String> startList = new ArrayList<String>();
			List<String> endList = new ArrayList<String>();
			
			// 記事リストを配列に格納
			boolean fetched = false;
			try {
				// An empty or non-JSON response throws here, leaving fetched false and all seven
				// lists empty. The expected shape is an object whose response member holds a data
				// array of objects carrying the seven keys read below.
				JSONObject json = new JSONObject(response);
				
				// "response"を取り出す
				JSONObject responseJson = json.getJSONObject("response");
				
				// "data"の配列を取り出す
				JSONArray dataJson = responseJson.getJSONArray("data");
				// fetched turns true once the data array exists, even if it is empty or a later
				// item throws; then the items parsed before it are kept and the caller still
				// deletes the old rows.
				fetched = true;
				int dataLength = dataJson.length();
	
				// JSONArrayの各要素を取り出す
				JSONObject[] dataJsonArray = new JSONObject[dataLength];
			    for (int i = 0; i < dataLength; i++) {
			        dataJsonArray[i] = dataJson.getJSONObject(i);
			    }
	
				for(int i = 0; i < dataJsonArray.length; i++) {
					// All seven getString calls run before any list is touched, so an item missing
					// a key throws before it is added anywhere and the lists stay the same length.
					String postId = dataJsonArray[i].getString("post_id");
					String postTitle = dataJsonArray[i].getString("post_title");
					String postContent = dataJsonArray[i].getString("post_content");
					String postImage = dataJsonArray[i].getString("post_image");
					String postDate = dataJsonArray[i].getString("post_date");
					String start = dataJsonArray[i].getString("start");
					String end = dataJsonArray[i].getString("end");
					try {
						// Each value arrives URL-encoded; decoding turns + into a space and %XX
						// into its byte, so a+b%21 becomes a b!.
						postId = URLDecoder.decode(postId, "utf-8");
						idList.add(new String(postId));
						postTitle = URLDecoder.decode(postTitle, "utf-8");
						titleList.add(new String(postTitle));
						postContent = URLDecoder.decode(postContent, "utf-8");
						contentList.add(new String(postContent));
						postImage = URLDecoder.decode(postImage, "utf-8");
						imageList.add(new String(postImage));
						postDate = URLDecoder.decode(postDate, "utf-8");
						postDateList.add(new String(postDate));
						start = URLDecoder.decode(start, "utf-8");
						startList.add(new String(start));
						end = URLDecoder.decode(end, "utf-8");
						endList.add(new String(end));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
	
			} catch(JSONException e) {
			}
			// toArray with an empty seed returns a new array of exactly the list's size, zero when
			// nothing was parsed.
			String[] outputIdArray = idList.toArray(new String[0]);
			String[] outputTitleArray = titleList.toArray(new String[0]);
			String[] outputContentArray = contentList.toArray(new String[0]);
			String[] outputImageArray = imageList.toArray(new String[0]);
			String[] outputPostDateArray = postDateList.toArray(new String[0]);
			String[] outputStartArray = startList.toArray(new String[0]);
			String[] outputEndArray = endList.toArray(new String[0]);
			
			if(type == 0) {
				this.couponIdArray = outputIdArray;
				this.couponTitleArray = outputTitleArray;
				this.couponContentArray = outputContentArray;
				this.couponImageArray = outputImageArray;
				this.couponPostDateArray = outputPostDateArray;
				this.couponStartArray = outputStartArray;
				this.couponEndArray = outputEndArray;
			}
			else if(type == 2) {
				this.vacancyIdArray = outputIdArray;
				this.vacancyTitleArray = outputTitleArray;
				this.vacancyContentArray = outputContentArray;
				this.vacancyImageArray = outputImageArray;
				this.vacancyPostDateArray = outputPostDateArray;
				this.vacancyStartArray = outputStartArray;
				this.vacancyEndArray = outputEndArray;
			}
			
			// False when the download failed or its answer had no data list.
			return fetched;
			
		}
		
		// スレッド処理終了
		@Override
		protected void onPostExecute(String result) {
			
			// プログレス終了
			if(m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}
			
			// Runs whether or not the downloads succeeded.
			Intent activity = new Intent(MainActivity.this, HomePageActivity.class);
			startActivity(activity);
			
        }
		
		// スレッド処理キャンセル
		@Override
		protected void onCancelled() {
			
			// Cancelling skips onPostExecute, so the dialog is dismissed here instead and no home
			// page is opened.
			super.onCancelled();
			// プログレス終了
			if(m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}
		}
	}

	// ショートカットアイコンを作成
	private void makeShortCut(){
		
		// インテントの準備(Intent)
		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
		
		// ショートカット起動のクラス名を設定(ComponentName)
		shortcutIntent.setClassName( this, MainActivity.class.getName() );
		
		// ショートカットの設定(Intent)
		Intent addIntent = new Intent();
		// The shortcut intent reopens MainActivity, so tapping the icon runs the network check and
		// downloads again.
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name_short));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
		// A launcher listening for this action adds the icon with the short app name and launcher
		// image; duplicate false asks it not to add a second copy on later launches.
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra("duplicate", false);
		this.sendBroadcast(addIntent);
	}

}
