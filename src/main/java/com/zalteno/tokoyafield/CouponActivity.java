/*
 * Shows stored coupons one per page and refreshes them from a web API. On creation it reads rows
 * of type 0 from the local SQLite table into five parallel string arrays, sizes a ViewPager
 * adapter to their length and builds each page from those arrays. Tapping the header logo while a
 * network is connected runs an AsyncTask that downloads the coupon list as JSON, replaces the type
 * 0 rows, and then starts a new instance of this activity so that its onCreate reads the fresh
 * rows. The remaining buttons scroll pages, dial, share through other apps or open other screens.
 */
package com.zalteno.tokoyafield;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends Activity {

	/**
	 * Parallel arrays filled together by setArticleArray from the same cursor rows, so index i in
	 * each belongs to the same coupon; they stay null if the database read throws.
	 */
	String[] couponTitleArray;
	String[] couponContentArray;
	String[] couponPostDateArray;
	String[] couponStartArray;
	String[] couponEndArray;
	
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.coupon);

		// Type 0 selects coupon rows; this must run before the adapter is sized below, since the
		// page count comes from couponTitleArray.
		setArticleArray(0);
		
		// Only a failed read leaves the array null; an empty table yields a zero-length array, so
		// no toast is shown and the pager simply has no pages.
		if (couponTitleArray == null) {
			// クーポン記事が取得できない場合
			Toast.makeText(this, getString(R.string.no_coupon_message), Toast.LENGTH_LONG).show();
		}
		
		mSectionsPagerAdapter = new SectionsPagerAdapter(this);
		
		// The count must be set before setAdapter, because getCount bounds the positions that
		// instantiateItem uses to index the arrays.
		if (couponTitleArray == null) {
			//ページ数セットアップ
			mSectionsPagerAdapter.setPagerTotal(0);
		} else {
			//ページ数セットアップ
			mSectionsPagerAdapter.setPagerTotal(couponTitleArray.length);
		}
		
		// ViewPager にアダプタをセット
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		ImageView header_logo = (ImageView) findViewById(R.id.header_logo);
		
		// ロゴのクリックイベント
		header_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ネットワーク接続判定
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// getActiveNetworkInfo returns null when no network is active, which is handled
				// apart from an active network that is not yet connected.
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
	            String no_network_message = getString(R.string.no_network_message);
				if (info == null) {
						// 接続してない場合
			            Toast.makeText(CouponActivity.this, no_network_message + "!", Toast.LENGTH_LONG).show();
			            finish();
				} else if (info.isConnected()) {
						// 接続してる場合
						try {
				            // クーポン情報更新
				            new getArticle(CouponActivity.this).execute();			            
				            
						} catch (Exception e) {
							// Only exceptions thrown while creating or starting the task land
							// here; anything thrown inside doInBackground happens on the worker
							// thread instead.
							String error_message = getString(R.string.error_message);
			                Toast.makeText(CouponActivity.this, error_message, Toast.LENGTH_LONG).show();
			                finish();
						}
				} else {
			        // どちらでもない場合
			        Toast.makeText(CouponActivity.this, no_network_message + "!!", Toast.LENGTH_LONG).show();
			        finish();
				}
				
			}
		});

		// プレビューボタンのクリックイベント登録
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.arrowScroll(ViewPager.FOCUS_LEFT); // 左にスクロール
			}

		});

		// Nextボタンのクリックイベント登録
		ImageButton next = (ImageButton) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.arrowScroll(ViewPager.FOCUS_RIGHT); // 右にスクロール
			}

		});
		
		// reserve ボタンのクリックイベント登録
		ImageButton reserve = (ImageButton) findViewById(R.id.reserve);
		reserve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ダイヤル画面を開く
				Uri uri = Uri.parse("tel:" + getString(R.string.tel_no));
				// ACTION_DIAL only opens the dialer with the number filled in; the call is placed
				// only after the user confirms it there.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}

		});
		
		// line ボタンのクリックイベント登録
		ImageButton line = (ImageButton) findViewById(R.id.line);
		line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The same share text is built for the twitter button, with the Android and
					// iOS lines separated by CRLF.
					String text = getString(R.string.introduction_str);
					text = text + "\r\n" + getString(R.string.introduction_str_android);
					text = text + getString(R.string.introduction_url);
					text = text + "\r\n" + getString(R.string.introduction_str_ios);
					text = text + getString(R.string.introduction_url_ios);
				    try { text = URLEncoder.encode(text, "utf-8"); } catch (UnsupportedEncodingException e1) { }
					// getApplicationInfo throws NameNotFoundException when the package is absent,
					// which skips the intent below and jumps to the store fallback.
					String id = "jp.naver.line.android";
					// パッケージの存在をチェックすることでLINEのインストール状態を判定
					getPackageManager().getApplicationInfo(id, PackageManager.GET_META_DATA);					
					
					Intent intent = new Intent();
			        intent.setAction(Intent.ACTION_VIEW);

			        Uri uri = Uri.parse("line://msg/text/" + text);
			        intent.setData(uri);
			        startActivity(intent);
					
				} catch (PackageManager.NameNotFoundException e) {
					String id = "jp.naver.line.android";
					try { 
						// マーケット or Googleサイトへ飛ぶ
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))); 
					} catch (ActivityNotFoundException e2) { 
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id))); 
					}
				}
				
			}

		});

		// facebook ボタンのクリックイベント登録
		ImageButton facebook = (ImageButton) findViewById(R.id.facebook);
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getString(R.string.introduction_url);
				
				// setPackage restricts the share to that one app, so startActivity throws
				// ActivityNotFoundException when it is not installed, leading to the same two-step
				// store fallback as the line button.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "http://" + url + "/");
				intent.setPackage("com.facebook.katana");
				try {
					startActivity(intent);
				} catch (android.content.ActivityNotFoundException ex) {
					try {
						// マーケット or Googleサイトへ飛ぶ
						String id = "com.facebook.katana";
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))); 
					} catch (ActivityNotFoundException e3) { 
						// マーケットアプリがなかったり、起動に失敗すれば、その場合はGoogleサイトへ飛ぶ
						String id = "com.facebook.katana";
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id))); 
					}
				}

			}

		});

		// twitterボタンのクリックイベント登録
		ImageButton twitter = (ImageButton) findViewById(R.id.twitter);
		twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = getString(R.string.introduction_str);
				text = text + "\r\n" + getString(R.string.introduction_str_android);
				text = text + getString(R.string.introduction_url);
				text = text + "\r\n" + getString(R.string.introduction_str_ios);
				text = text + getString(R.string.introduction_url_ios);
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				
				// twitterアプリを探して共有
				PackageManager pm = getPackageManager();
				// Lists every activity that accepts a plain-text share; the loop below picks the
				// first whose class name contains "twitter" and targets it directly, and if none
				// matches the tap does nothing.
				List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
				for (int i=0; i < activityList.size(); i++) {
					ResolveInfo app = activityList.get(i);
					if (app.activityInfo.name.contains("twitter")) {
						ActivityInfo activityInfo = app.activityInfo;
						ComponentName name = 
								new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
						intent.setComponent(name);
						startActivity(intent);
						break;
					}
				}			

			}

		});

		// homeボタンのクリックイベント登録
		ImageButton home = (ImageButton) findViewById(R.id.footer_homepage);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 画面遷移処理
				Intent intent = new Intent(CouponActivity.this, HomePageActivity.class);
				startActivity(intent);

			}

		});
		
		// vacancyボタンのクリックイベント登録
		ImageButton vacancy = (ImageButton) findViewById(R.id.footer_vacancy);
		vacancy.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {

				// 画面遷移処理
				Intent intent = new Intent(CouponActivity.this, VacancyActivity.class);
				startActivity(intent);
				
			}
		
		});
		
	    // mapボタンのクリックイベント登録
		ImageButton map = (ImageButton) findViewById(R.id.footer_map);
		map.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The geo URI passes a fixed position plus an address query; setPackage limits it
				// to the maps app, so startActivity throws ActivityNotFoundException if that app
				// is missing.
				Intent intent = new Intent(
						Intent.ACTION_VIEW, 
						Uri.parse("geo:35.0000000,139.0000000?q=〒100-0000+架空県架空市見本町１－１")
						);
				intent.setPackage("com.google.android.apps.maps");
				startActivity(intent);
				
			}
		
		});

		// webボタンのクリックイベント登録
		ImageButton web = (ImageButton) findViewById(R.id.footer_website);
		web.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {

				// 画面遷移処理
				Intent intent = new Intent(CouponActivity.this, WebsiteActivity.class);
				startActivity(intent);
				
			}
		
		});
	}
	
	//------------------------------------------------------------------------------
	// ViewPagerに使うアダプタ
	//------------------------------------------------------------------------------
	public class SectionsPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater = null;
		/**
		 * Default page count, replaced by onCreate through setPagerTotal before the adapter is
		 * attached.
		 */
		private Integer pagerTotal = 10;

		// ViewPagerの項目のトータルを指定
		public void setPagerTotal(Integer total) {
			pagerTotal = total;
		}

		// コンストラクター
		public SectionsPagerAdapter(Context context) {
			// The inflater comes from the context passed in, which onCreate gives as this
			// activity.
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// ページの数を返す
		@Override
		public int getCount() {
			return pagerTotal;
		}

		// NWアクセスなし→取得済みの配列からテキストを設定するだけ
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with no parent and then added by hand, because ViewPager expects
			// instantiateItem to attach the page to the container itself.
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.coupon_page, null);

			// ViewPagerに追加
			container.addView(layout);

			// TextViewにテキストの設定
			TextView coupon_title = (TextView) layout.findViewById(R.id.coupon_title);
			// position runs from 0 to getCount()-1, so each coupon array must be at least
			// pagerTotal long; onCreate sets pagerTotal to couponTitleArray.length and the five
			// arrays are filled in one loop, so their lengths match.
			coupon_title.setText(couponTitleArray[position]);

			TextView start = (TextView) layout.findViewById(R.id.start);
			start.setText(couponStartArray[position]);

			TextView kara = (TextView) layout.findViewById(R.id.kara);
			// A fixed resource string placed between the start and end values on every page.
			kara.setText(R.string.kara);
			
			TextView end = (TextView) layout.findViewById(R.id.end);
			end.setText(couponEndArray[position]);

			TextView coupon_content = (TextView) layout.findViewById(R.id.coupon_content);
			coupon_content.setText(couponContentArray[position]);
			
			return layout;
		}

		// ページを削除
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the layout returned by instantiateItem, so removing it undoes the
			// addView done there.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches because instantiateItem returns the page view itself as its key.
			return view.equals(object);
		}

	}
	
	//------------------------------------------------------------------------------
	// Menu
	//------------------------------------------------------------------------------
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every case still reaches the superclass call below, so the returned value comes from it
		// rather than from the switch.
		switch (item.getItemId()) {
		case R.id.home_settings:
			startActivity(new Intent(this, HomePageActivity.class));
			break;

		case R.id.coupon_settings:
			// Starts a fresh instance of this activity, whose onCreate rereads the coupon rows
			// from the database.
			startActivity(new Intent(this, CouponActivity.class));
			break;
	
		case R.id.vacancy_settings:
			// 画面遷移処理
			Intent intent = new Intent(this, VacancyActivity.class);
			startActivity(intent);
			break;
			
		case R.id.end_settings:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	//------------------------------------------------------------------------------
	// DBからArticle情報を取得
	//------------------------------------------------------------------------------
	private void setArticleArray(int type) {

		// DBへアクセスするためにOpenHelperクラスを経由して読み込み用のSQLiteDatabaseインスタンスを取得
		SQLiteDatabase db = null;
		// Both are declared outside the try so the finally block can close whichever was opened,
		// even when the query or a read throws.
		Cursor cursor = null;

		try {
			SQLiteDBHelper helper = new SQLiteDBHelper(CouponActivity.this);
			db = helper.getReadableDatabase();

			List<String> title = new ArrayList<String>();
			List<String> content = new ArrayList<String>();
			List<String> post_date = new ArrayList<String>();
			List<String> start = new ArrayList<String>();
			List<String> end = new ArrayList<String>();

			// Bound through the ? placeholder rather than joined into the selection string;
			// getArticle stores type as "0", which this argument matches.
			String typeValue = String.valueOf(type);

			// クエリー作成
			cursor = db.query(
					SQLiteDBHelper.DB_TABLE, // テーブル名
					SQLiteDBHelper.COLUMN_LIST, // テーブル列名
					"type=?", // 検索表現
					new String[] {typeValue}, // 条件値
					null, // グループ
					null, // グループ条件
					null // ソート
					);

			// カーソル操作
			while (cursor.moveToNext()) {
				// Columns are read by their position in SQLiteDBHelper.COLUMN_LIST, so reordering
				// that list changes which values land in which array; positions 3, 4, 6, 7 and 8
				// go to title, content, post date, start and end.
				title.add(new String(cursor.getString(3)));
				content.add(new String(cursor.getString(4)));
				post_date.add(new String(cursor.getString(6)));
				start.add(new String(cursor.getString(7)));
				end.add(new String(cursor.getString(8)));
			}

			// ArrayListをString配列に変換
			String reciveTitle[] = title.toArray(new String[0]);
			String reciveContent[] = content.toArray(new String[0]);
			String reciveDate[] = post_date.toArray(new String[0]);
			String reciveStart[] = start.toArray(new String[0]);
			String reciveEnd[] = end.toArray(new String[0]);

			// Fields are assigned only after every row is read, so an exception part-way leaves
			// the previous arrays, null on first load, in place.
			couponTitleArray = reciveTitle;
			couponContentArray = reciveContent;
			couponPostDateArray = reciveDate;
			couponStartArray = reciveStart;
			couponEndArray = reciveEnd;

		} catch (Exception e) {
			// Any failure ends here without a message; the caller sees it only as couponTitleArray
			// still being null.
			return;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

	}
	
	//------------------------------------------------------------------------------
	// クーポン情報を取得
	//------------------------------------------------------------------------------
    public class getArticle  extends AsyncTask<String, Void, String>{
    	
        CouponActivity activity;
        /**
         * Created in onPreExecute on the UI thread and dismissed in either onPostExecute or
         * onCancelled.
         */
        public ProgressDialog m_ProgressDialog;
        private String errorMessage = "";
        private String registerUri = "";
        
        /**
         * These arrays shadow the activity's fields of the same names, so the download never
         * touches the arrays behind the visible pager; new data reaches the screen only through
         * the database and the restart in onPostExecute.
         */
        private String couponIdArray[];
        private String couponTitleArray[];
        private String couponContentArray[];
        private String couponImageArray[];
        private String couponPostDateArray[];
        private String couponStartArray[];
        private String couponEndArray[];
		
		public getArticle(CouponActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {

					// Shown before doInBackground starts, so it covers the whole download and
					// database rewrite.
					m_ProgressDialog = new ProgressDialog(CouponActivity.this);
					String loading_message = getString(R.string.loading_message);
					m_ProgressDialog.setMessage(loading_message);
					
					// ダイアログウィンドウの表示
					m_ProgressDialog.show();

				}

		@Override
		protected String doInBackground(String... urls) {
			
			// クーポン記事取得; when nothing could be downloaded, the stored coupons are kept.
			if (!setArticleArray(0)) {
				return null;
			}
			
			// API結果でクーポンテーブル更新
			SQLiteDatabase db = SQLiteDBHelper.getInstance(CouponActivity.this).getWritableDatabase();

			// 既存データ削除
			db.delete(SQLiteDBHelper.DB_TABLE, "type = 0", null);
			
			// Index i is the same coupon in all seven arrays, since setArticleArray adds to all
			// seven lists in one step per item; for example three items give three inserted rows.
			for (int i=0; i< couponTitleArray.length ; i++) {
				ContentValues values = new ContentValues();
				// Stored as the string "0", which the activity's query selects with type=? and the
				// argument "0".
				values.put("type", String.valueOf(0));
				values.put("post_id", couponIdArray[i]);
				values.put("post_title", couponTitleArray[i]);
				values.put("post_content", couponContentArray[i]);
				values.put("post_image", couponImageArray[i]);
				values.put("post_date", couponPostDateArray[i]);
				values.put("start", couponStartArray[i]);
				values.put("end", couponEndArray[i]);
				
				// インサートの実行
				db.insert(SQLiteDBHelper.DB_TABLE, null, values);
			}
			
			return null;
		}
		
		// API から クーポン記事Array を 取得
		private boolean setArticleArray(int post_count) {
			
			String jm_api_domain = getString(R.string.jm_api_domain);
			String jm_api_path = getString(R.string.jm_api_path);
			String shop_id = getString(R.string.shop_id);
			
	        // URL
		    Uri.Builder builder = new Uri.Builder();
		    builder.scheme("http");
		    builder.authority(jm_api_domain);
		    builder.path(jm_api_path);
		    
		    builder.appendQueryParameter("shop_id", shop_id);
		    builder.appendQueryParameter("module", "coupon");

		    String url = builder.toString();
		    URL mURL;

			String response_json = "";
		    
			//logのタグ
		    String tag = "http_connection_error";

			try {
				mURL = new URL(url);
			    HttpGetObject http = new HttpGetObject(mURL);
			    // When connect fails, response_json stays empty, the parse throws JSONException and no items are collected.
			    if(http.connect()) {
			    	response_json = http.getString();
			    } else {
			    	//エラー処理（主にネットワークに接続されてない場合）
			    	Log.d(tag, "接続エラーURL: " + mURL);

			    }
			} catch (MalformedURLException e) {
				//エラー処理（URLが不正な場合）
			} 	
			
			List<String> apiId = new ArrayList<String>();
	        List<String> apiTitle = new ArrayList<String>();
	        List<String> apiContent = new ArrayList<String>();
	        List<String> apiImage = new ArrayList<String>();	        
	        List<String> apiPostDate = new ArrayList<String>();
	        List<String> apiStart = new ArrayList<String>();
	        List<String> apiEnd = new ArrayList<String>();
			// Set only once the response object and its data array have both been found, so an
			// empty body, unparsable JSON or a missing key returns false.
			boolean fetched = false;

			try {
				JSONObject obj = new JSONObject(response_json);
				JSONObject response = obj.getJSONObject("response");
				JSONArray array = response.getJSONArray("data");
				fetched = true;

				JSONObject[] data = new JSONObject[array.length()];

				for (int i = 0; i < data.length; i++) {
					data[i] = array.getJSONObject(i);
				}

				for (int i = 0; i < data.length; i++) {
					// getString throws JSONException when an item lacks a key, which ends the
					// whole loop; items collected before it are kept and fetched is already true,
					// so that partial list still replaces the table.
					String post_id = data[i].getString("post_id");
					String post_title = data[i].getString("post_title");
					String post_content = data[i].getString("post_content");
					String post_image = data[i].getString("post_image");
					String post_date = data[i].getString("post_date");
					String start = data[i].getString("start");
					String end = data[i].getString("end");

					try {
						// Each value is URL-decoded, so "+" becomes a space and %XX sequences
						// become characters; for example "50%25+off" becomes "50% off".
						String decodedPostId = URLDecoder.decode(post_id, "utf-8");
						String decodedPostTitle = URLDecoder.decode(post_title, "utf-8");
						String decodedPostContent = URLDecoder.decode(post_content, "utf-8");
						String decodedPostImage = URLDecoder.decode(post_image, "utf-8");
						String decodedPostDate = URLDecoder.decode(post_date, "utf-8");
						String decodedStart = URLDecoder.decode(start, "utf-8");
						String decodedEnd = URLDecoder.decode(end, "utf-8");

						apiId.add(new String(decodedPostId));
						apiTitle.add(new String(decodedPostTitle));
						apiContent.add(new String(decodedPostContent));
						apiImage.add(new String(decodedPostImage));
						apiPostDate.add(new String(decodedPostDate));
						apiStart.add(new String(decodedStart));
						apiEnd.add(new String(decodedEnd));

					} catch (UnsupportedEncodingException e1) {
						// If this were reached, the item would be left out of all seven lists at
						// once, keeping them aligned.
						e1.printStackTrace();
					}

				}

			} catch (JSONException e) {
			}

			String couponId[] = apiId.toArray(new String[0]);
			String couponTitle[] = apiTitle.toArray(new String[0]);
			String couponContent[] = apiContent.toArray(new String[0]);
			String couponImage[] = apiImage.toArray(new String[0]);
			String couponPostDate[] = apiPostDate.toArray(new String[0]);
			String couponStart[] = apiStart.toArray(new String[0]);
			String couponEnd[] = apiEnd.toArray(new String[0]);
			
			// Fields are replaced even when nothing was fetched, but doInBackground stops before
			// touching the database in that case.
			this.couponIdArray = couponId;
			this.couponTitleArray = couponTitle;
			this.couponContentArray = couponContent;
			this.couponImageArray = couponImage;
			this.couponPostDateArray = couponPostDate;
			this.couponStartArray = couponStart;
			this.couponEndArray = couponEnd;
			
			// False when the download failed or its answer had no data list.
			return fetched;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// 先述のダイアログウィンドウが表示されているなら
			if (null != m_ProgressDialog && m_ProgressDialog.isShowing()) {
	            // ダイアログウィンドウを消す
				m_ProgressDialog.dismiss();
			}

			// Starting a new copy of this activity is what shows the refreshed coupons, because
			// its onCreate reads the table again; this activity is not finished, so it stays
			// beneath the new one.
			Intent intent = new Intent(CouponActivity.this, CouponActivity.class);
			startActivity(intent);

		}

		@Override
		protected void onCancelled() {
			// Only the dialog is closed; no new activity is started, so the shown list stays as it
			// was.
			super.onCancelled();
			// 先述のダイアログウィンドウが表示されているなら
			if (null != m_ProgressDialog && m_ProgressDialog.isShowing()) {
	            // ダイアログウィンドウを消す
				m_ProgressDialog.dismiss();
			}
		}    	
    }
    //////////////////////////////////////////////////////////////////////////////
}
