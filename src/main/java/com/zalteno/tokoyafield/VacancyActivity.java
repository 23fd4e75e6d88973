/*
 * Shows the stored weekly vacancy posts, which are rows of type 2, in a list and lets the header
 * logo refresh them from a web API. onCreate reads the rows through setArticleArray into parallel
 * arrays and binds date, title and content to each list row. Tapping the logo checks connectivity
 * and runs getArticle. That task shows a progress dialog, downloads and parses JSON in the
 * background, replaces the type 2 rows when a data list came back, and then starts a new
 * VacancyActivity so the rows are read again. Footer buttons and the options menu only launch
 * other screens.
 */
package com.zalteno.tokoyafield;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VacancyActivity extends Activity implements OnItemClickListener {
    /**
     * Parallel arrays filled by setArticleArray, where index i in each comes from the same
     * database row; they remain null if the read throws before they are assigned.
     */
    String vacancyTitleArray[];
    String vacancyContentArray[];
    String vacancyImageArray[];
    String vacancyPostDateArray[];
    String vacancyStartArray[];
    String vacancyEndArray[];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.vacancy);
    	
		/* 配列設定読み込み */
		// type 2:空き状況
		int type = 2;
		// Must run before the list is built, because the loop below indexes the arrays this call
		// assigns.
		setArticleArray(type);

		// A null title array means the database read threw before assigning anything. Zero
		// matching rows give an empty array instead, so no toast appears and the list is simply
		// empty.
		Integer vacancyArraylength = 0;
	
		/* 空き状況が設定されているかの確認 */
		if (vacancyTitleArray == null) {
			vacancyArraylength = 0;
			String message = getString(R.string.no_topics_message);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} else {
			vacancyArraylength = vacancyTitleArray.length;
		}

		// セルに表示するデータの用意
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < vacancyArraylength; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// These keys must match the from-array given to the SimpleAdapter below, which maps
			// them in order onto seat_date, seat_title and seat_content.
			map.put("key_date", vacancyPostDateArray[i]);

			map.put("key_title", vacancyTitleArray[i]);
			map.put("key_content", vacancyContentArray[i]);

			listItem.add(map);
		}

		// アダプター関係を持つListViewを取得
		SimpleAdapter adapter = new SimpleAdapter(this, listItem,
				R.layout.vacancy_list_row, new String[] { "key_date",
						"key_title", "key_content" }, new int[] {
						R.id.seat_date, R.id.seat_title, R.id.seat_content });

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);

		// 押下イベントを取得するためにリスナーをセット
		listView.setOnItemClickListener(this);
		
		// タイトルクリック時の処理
		ImageView header_logo = (ImageView) findViewById(R.id.header_logo);
		// Each tap builds a fresh task, because an AsyncTask instance can be executed only once.
		header_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// ネットワークへ接続
				ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
		        String message = getString(R.string.no_network_message);
		      
		        // With no active network the screen closes; the single "!" suffix tells this case
		        // apart from the "!!" used when a network exists but is not connected.
		        if (ni == null) {
		            // ネットワークに接続していない
					Toast.makeText(VacancyActivity.this,
							message+"!", Toast.LENGTH_LONG).show();
		        	finish();
		           	return;
		        }

		        if (ni.isConnected()) {
		            // Wi-Fiに接続している 又はモバイルネットワークで接続している
						/* 記事取得呼び出し */
					try {
						getArticle task = new getArticle(VacancyActivity.this);
						// Returns at once; the refreshed rows appear only when onPostExecute opens
						// a new instance of this screen.
						task.execute();
					}catch(Exception e){
						// If creating or starting the task throws, an error toast is shown and the
						// screen closes.
						String message2 = getString(R.string.error_message);
						Toast.makeText(VacancyActivity.this, message2, Toast.LENGTH_LONG).show();
						finish();
					}           	
		        }else{
		        	Toast.makeText(VacancyActivity.this, message+"!!", Toast.LENGTH_LONG).show();
		        	finish();
		        }
			}
		});

		// フッター--ホームページアイコンクリック時の処理
		ImageButton vacancy_footer_homepage = (ImageButton) findViewById(R.id.footer_homepage);
		vacancy_footer_homepage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent receiveintent;
				receiveintent = new Intent(VacancyActivity.this, HomePageActivity.class);
				startActivity(receiveintent);
			}
		});

		// フッター--クーポンアイコンクリック時の処理
		ImageButton vacancy_footer_coupon = (ImageButton) findViewById(R.id.footer_coupon);
		vacancy_footer_coupon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent couponIntent;
				couponIntent = new Intent(VacancyActivity.this, CouponActivity.class);
				startActivity(couponIntent);
			}
		});

		// フッター--地図アイコンクリック時の処理
		ImageButton vacancy_footer_map = (ImageButton) findViewById(R.id.footer_map);
		vacancy_footer_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				/* 地図アプリの起動 */
				Intent intent;
					// Same fixed location and maps package as MapActivity, but with no try here;
					// if no installed app matches the intent, startActivity throws
					// ActivityNotFoundException.
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("geo:" + "35.0000000,139.0000000" + "?q="
									+ "〒000-0000+架空県見本市例町１"));
					intent.setPackage("com.google.android.apps.maps");
					startActivity(intent);
			}
		});

		// フッター--WEBサイトアイコンクリック時の処理
		ImageButton vacancy_footer_website = (ImageButton) findViewById(R.id.footer_website);
		vacancy_footer_website.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent websiteintent;
				websiteintent = new Intent(VacancyActivity.this, WebsiteActivity.class);
				startActivity(websiteintent);
			}
		});
	}

	// オプションメニューの作成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	// オプションメニューの表示
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// The end_settings case has no break after finish, so it falls into default, which only
		// breaks; every branch returns the superclass result.
		switch (item.getItemId()) {

		// ホームメニュー
		case R.id.home_settings:
			intent = new Intent(this, HomePageActivity.class);
			startActivity(intent);
			break;
			
		// クーポンメニュー
		case R.id.coupon_settings:
			intent = new Intent(this, CouponActivity.class);
			startActivity(intent);
			break;
			
		// 空き状況
		case R.id.vacancy_settings:
			intent = new Intent(this, VacancyActivity.class);
			startActivity(intent);
			break;
			
		// 終了メニュー
		case R.id.end_settings:
			finish();

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 空き状況用配列設定
	private void setArticleArray(int infomation_type) {
		//DBHelper取得
		SQLiteDBHelper helper = new SQLiteDBHelper(this);
		// Uses its own helper rather than the shared one from getInstance, and the finally block
		// closes the database this helper opens.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			//Readable(読み込み状態で)データベースオブジェクトを取得
			db = helper.getReadableDatabase();

			// Each row adds one entry to all six lists, so the arrays built from them always have
			// equal length.
			List<String> title = new ArrayList<String>();
			List<String> content = new ArrayList<String>();
			List<String> image = new ArrayList<String>();
			List<String> postdate= new ArrayList<String>();
			List<String> start= new ArrayList<String>();
			List<String> end = new ArrayList<String>();
			//where句
			String[] keys = {String.valueOf(infomation_type)};

			//SQL文の実行
			cursor = db.query(SQLiteDBHelper.DB_TABLE,SQLiteDBHelper.COLUMN_LIST, "type=?",keys,null,null,null);
			// moveToFirst returns false when no row matches, so every list stays empty and the
			// fields receive empty arrays.
			if(cursor.moveToFirst()){
				//取得データからtableデータを取得
				do{
					Log.d("result" , "db select result " + cursor.getInt(0) + " " + cursor.getInt(1) + " " + cursor.getString(2) + " " + cursor.getString(3)+ " " + cursor.getString(4)+ " " + cursor.getString(5) + " " + cursor.getString(6) + cursor.getString(7) + " " + cursor.getString(8));
					// Positions follow SQLiteDBHelper.COLUMN_LIST: 3 title, 4 content, 5 image, 6
					// date, 7 start, 8 end.
					title.add(new String(cursor.getString(3)));
					content.add(new String(cursor.getString(4)));
					image.add(new String(cursor.getString(5)));
					postdate.add(new String(cursor.getString(6)));
					start.add(new String(cursor.getString(7)));
					end.add(new String(cursor.getString(8)));
				}while(cursor.moveToNext());
			}

			String[] array_title = title.toArray(new String[0]);
			String[] array_content = content.toArray(new String[0]);
			String[] array_image = image.toArray(new String[0]);
			String[] array_postdate = postdate.toArray(new String[0]);
			String[] array_start = start.toArray(new String[0]);
			String[] array_end = end.toArray(new String[0]);
			// The fields are assigned only after every row has been read, so an exception mid-loop
			// leaves them at their previous values, which are null on the first call.
			vacancyTitleArray = array_title;
			vacancyContentArray = array_content;
			vacancyImageArray = array_image;
			vacancyPostDateArray = array_postdate;
			vacancyStartArray = array_start;
			vacancyEndArray = array_end;

		} catch (Exception e) {
		} finally {

			if (cursor != null) {
				try {
					cursor.close();
			} catch (Exception e) {
			}
		}
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/* 次のアクティビテイに遷移しない */
	}

	/******************/
	/** 記事取得処理 **/
	/******************/

	public class getArticle extends AsyncTask<String, Void, String> {
		/**
		 * Used only to obtain the shared database helper in doInBackground.
		 */
		private VacancyActivity activity;
		private String errorMessage = "";
		private String listUri = "";
		// データ保存用
		private String[] newsIdArray;
		/**
		 * Parallel arrays from the last parse, where index i in each belongs to one JSON item;
		 * doInBackground writes one row per index.
		 */
		private String[] newsTitleArray;
		private String[] newsContentArray;
		private String[] newsImageArray;
		private String[] newsPostDateArray;
		private String[] newsStartArray;
		private String[] newsEndArray;
		
		public getArticle(VacancyActivity activity) {
			this.activity = activity;
		}

		// プログレスダイアログ
		public ProgressDialog m_ProgressDialog;

		/**
		 * Runs on the UI thread before doInBackground, so the dialog is visible during the whole
		 * download.
		 */
		@Override
		protected void onPreExecute() {
			// プログレスダイアログを表示
			m_ProgressDialog = new ProgressDialog(VacancyActivity.this);
			String message = getString(R.string.loading_message);
			m_ProgressDialog.setMessage(message);
			m_ProgressDialog.show();
		}

		/**
		 * Runs off the UI thread, so the network fetch and database writes here do not block the
		 * screen.
		 */
		@Override
		protected String doInBackground(String... params) {

			/* 空き状況の取得 */
			int type = 2;
			// Resolves to this task's own network method, which shadows the activity's database
			// reader.
			// When nothing could be downloaded, the stored vacancy rows are kept.
			if (!setArticleArray(type)) {
				return null;
			}
		    
		    // The database is not closed here.
		    SQLiteDBHelper helper = SQLiteDBHelper.getInstance(activity);
			// Every stored type 2 row is deleted before inserting. A reply such as
			// {"response":{"data":[]}} sets fetched to true but inserts nothing, which leaves no
			// vacancy rows.
			SQLiteDatabase db = helper.getWritableDatabase();
			
			//空き状況のデータを削除
			db.delete(SQLiteDBHelper.DB_TABLE,"type = " + type,null);
			
		    //指定数分のレコード作成
		    for (int i=0; i<newsTitleArray.length; i++) {
		            // All values are stored as text, including type "2", which still matches the
		            // activity's "type=?" query with key "2".
		            ContentValues values = new ContentValues();
		            values.put("type", "2");
		            values.put("post_id", newsIdArray[i]);
		            values.put("post_title", newsTitleArray[i]);
		            values.put("post_content", newsContentArray[i]);
		            values.put("post_image", newsImageArray[i]);
		            values.put("post_date", newsPostDateArray[i]);
		            values.put("start", newsStartArray[i]);
		            values.put("end", newsEndArray[i]);
		            db.insert(SQLiteDBHelper.DB_TABLE, null, values);               
		    }
		    
			// onPostExecute receives this null, and it runs whichever return was taken, so the
			// screen restarts even when nothing was stored.
			return null;
		}

		
		// 空き状況配列設定
		private boolean setArticleArray(int infomation_type) {
		// Stays empty when the connection fails or the URL is malformed; the parse then collects no items.
		String NewsResult = "";

			/* httpからの情報取得処理     *
			 * 空き状況を取得します       */
			String domainname = getString(R.string.jm_api_domain);
			String path = getString(R.string.jm_api_path);
			String shopid = getString(R.string.shop_id);
			
			// 送信パラメータを設定
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("http");									//http通信
			builder.authority(domainname);							//ドメイン設定
			builder.path(path);										//path設定
			builder.appendQueryParameter("shop_id", shopid);		//店舗ID
			builder.appendQueryParameter("module", "vacancy");		//module名設定
			
			//GETURIを設定
			listUri = builder.toString();

			try {
     
				URL list_url = new URL(listUri);
				HttpGetObject httpget = new HttpGetObject(list_url);
				// The body is read only when connect reports success.
				if (httpget.connect()) {
					NewsResult = httpget.getString();
				} else {
					Log.d("http_connection_error", "接続エラーURL: " + list_url);
				}
			} catch (MalformedURLException e) {
			}

			String newsId = null;
			String newsTitle = null;
			String newsContent = null;
			String newsImage = null;
			String newsPostDate = null;
			String newsStart = null;
			String newsEnd = null;
			List<String> jIdList = new ArrayList<String>();
			List<String> jTitleList = new ArrayList<String>();
			List<String> jContentList = new ArrayList<String>();
			List<String> jImageList = new ArrayList<String>();
			List<String> jPostDateList = new ArrayList<String>();
			List<String> jStartList = new ArrayList<String>();
			List<String> jEndList = new ArrayList<String>();

			/* 取得データの配列設定 */
			JSONObject json = null;
			// Set only once both the response object and its data array are found. An empty body
			// makes new JSONObject("") throw, and a reply without response.data also throws, so
			// both return false and the stored rows survive.
			boolean fetched = false;
			try {
				json = new JSONObject(NewsResult);
				json = json.getJSONObject("response");		//response直下のjsonを取得
				JSONArray jsonArray = json.getJSONArray("data");
				fetched = true;
				//要素数を取得
				int size=jsonArray.length();
				//JSONObject配列を作成
				JSONObject[] arrays=new JSONObject[size];
				//JSONObject配列に順番にJSONObjectを格納
				for(int i = 0; i<size;i++){
					arrays[i]=jsonArray.getJSONObject(i);
				}
				//まわしてidをセットする。
				for (int i = 0; i < arrays.length; i++) {
					// getString throws when a key is missing, which ends the whole parse while
					// keeping the items read before it. Because fetched is already true, those
					// partial items still replace the stored rows. For example, three items where
					// the second lacks end store only the first.
					newsId = arrays[i].getString("post_id");
					newsTitle = arrays[i].getString("post_title");
					newsContent = arrays[i].getString("post_content");
					newsImage = arrays[i].getString("post_image");
					newsPostDate = arrays[i].getString("post_date");
					newsStart = arrays[i].getString("start");
					newsEnd = arrays[i].getString("end");
					try {
						// URLDecoder also turns "+" into a space. Java always supports the utf-8
						// charset name, so the catch below is not expected to run.
						newsId = URLDecoder.decode(newsId, "utf-8");
						jIdList.add(new String(newsId));
						newsTitle = URLDecoder.decode(newsTitle, "utf-8");
						jTitleList.add(new String(newsTitle));
						newsContent = URLDecoder.decode(newsContent, "utf-8");
						jContentList.add(new String(newsContent));
						newsImage = URLDecoder.decode(newsImage, "utf-8");
						jImageList.add(new String(newsImage));
						newsPostDate = URLDecoder.decode(newsPostDate, "utf-8");
						jPostDateList.add(new String(newsPostDate));
						newsStart = URLDecoder.decode(newsStart, "utf-8");
						jStartList.add(new String(newsStart));
						newsEnd= URLDecoder.decode(newsEnd, "utf-8");
						jEndList.add(new String(newsEnd));

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
			}

			// データの格納
			String[] array_id = jIdList.toArray(new String[0]);
			// Converted only after parsing ends, so the arrays reflect exactly the items added
			// before any exception stopped the loop.
			String[] array_title = jTitleList.toArray(new String[0]);
			String[] array_content = jContentList.toArray(new String[0]);
			String[] array_image = jImageList.toArray(new String[0]);
			String[] array_postdate = jPostDateList.toArray(new String[0]);
			String[] array_start = jStartList.toArray(new String[0]);
			String[] array_end = jEndList.toArray(new String[0]);
			newsIdArray = array_id;
			newsTitleArray = array_title;
			newsContentArray = array_content;
			newsImageArray = array_image;
			newsPostDateArray = array_postdate;
			newsStartArray = array_start;
			newsEndArray = array_end;

			// False when the download failed or its answer had no data list.
			return fetched;
		}

		/**
		 * Runs on the UI thread after doInBackground. It dismisses the dialog and starts a new
		 * VacancyActivity, whose onCreate rereads the table; if nothing was fetched, that table is
		 * unchanged.
		 */
		@Override
		// アクティビティの更新処理
		protected void onPostExecute(String result) {
			// プログレスダイアログを破棄
			if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}
			// 空き状況画面を再表示する。
			Intent receiveintent;
			receiveintent = new Intent(VacancyActivity.this, VacancyActivity.class);
			startActivity(receiveintent);
		}

		/**
		 * AsyncTask calls this instead of onPostExecute after a cancel, so the dialog is closed
		 * but no new screen is started.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();

			//プログレスダイアログを破棄
		    if (m_ProgressDialog != null && m_ProgressDialog.isShowing()){
		        m_ProgressDialog.dismiss();
		    }
		}
	}

}
