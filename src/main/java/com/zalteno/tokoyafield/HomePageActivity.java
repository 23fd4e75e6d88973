/*
 * Home screen that wires each button in the homepage layout to an outside action: dialing the shop
 * number, sharing an introduction text or link through three social app packages, showing a fixed
 * place in the maps package, and starting the vacancy, coupon and website screens. Each share
 * button first calls appInstalledOrNot and shows a toast when the package is missing. Where a
 * launch can still fail, the user is sent to the store page for that package. The privacy link
 * goes through openWeb, which asks for confirmation before anything opens.
 */
package com.zalteno.tokoyafield;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class HomePageActivity extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		
		/////////////// 各種ボタンの設定 ///////////////
		// 予約ボタン
		ImageButton reserveButton = (ImageButton)findViewById(R.id.reserve);
		reserveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 電話をかける
				Uri uri = Uri.parse("tel:"+getString(R.string.tel_no));
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
		
		// LINEボタン
		ImageButton lineButton = (ImageButton)findViewById(R.id.line);
		lineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String packageName = "jp.naver.line.android";
				
				// LINEのインストールチェック
				if(appInstalledOrNot(packageName) == false){
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.not_install_package), Toast.LENGTH_SHORT);
					toast.show();
				}else{
					// Everything through startActivity sits in this one try, so a failing
					// getApplicationInfo skips the launch and falls to the store fallback below.
					try {
						// メッセージ本文を構築
						String introductionText =
							getString(R.string.introduction_str) + "\r\n" +
							getString(R.string.introduction_str_android) + getString(R.string.introduction_url) + "\r\n" +
							getString(R.string.introduction_str_ios) + getString(R.string.introduction_url_ios);
						
						// 文字列をエンコードする
						String str = introductionText;
						try {
							// URLEncoder uses form encoding: a space becomes + and each CRLF
							// becomes %0D%0A, so the text can sit in a URI path; if the encoding
							// were refused, str would keep the raw text.
							str = URLEncoder.encode(introductionText, "utf-8");
						} catch (UnsupportedEncodingException e) {
							// 日本語のUTF-8エンコーディングもサポートされているので例外発生はない。
						}
						
						// アプリがインストールされていた場合
						PackageManager packageManager = HomePageActivity.this.getPackageManager();
						// Throws NameNotFoundException when the package has gone since
						// appInstalledOrNot ran; the returned info is not used.
						packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
						Intent it = new Intent();
						it.setAction(Intent.ACTION_VIEW);
						// The encoded text forms the path after the msg/text/ prefix of the app's
						// own URI scheme.
						it.setData(Uri.parse("line://msg/text/" + str));
						HomePageActivity.this.startActivity(it);
	
					}
					
					//例外発生=＞アプリが起動不能
					catch (PackageManager.NameNotFoundException e) {
	
						// 2つのマーケットの起動を試みる
						try{
							// The market: scheme is tried first; when no activity handles it,
							// ActivityNotFoundException sends the same package id to the web store
							// page instead.
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName)));
						}catch(ActivityNotFoundException anfe){
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
						}
					}
				}
				
								
			}


		});
		
		// Facebookボタン
		ImageButton facebookButton = (ImageButton)findViewById(R.id.facebook);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String packageName = "com.facebook.katana";
				
				// Facebookのインストールチェック
				if(appInstalledOrNot(packageName) == false){
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.not_install_package), Toast.LENGTH_SHORT);
					toast.show();
				}else{
					// シェアするURI
					String shareUrl = getString(R.string.introduction_url);
	
			        Intent intent = new Intent(Intent.ACTION_SEND);
			        intent.setType("text/plain");
			        intent.putExtra(Intent.EXTRA_TEXT, "http://" + shareUrl + "/");
			        // Naming the package limits ACTION_SEND to that app's activities; if none
			        // accept text/plain, startActivity throws and the store fallback below runs.
			        intent.setPackage(packageName);
			        try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						try{
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName)));
						}catch(ActivityNotFoundException anfe){
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
						}
					}
				}
				
			}
		});
		
		// Twitterリンク
		ImageButton twitterButton = (ImageButton)findViewById(R.id.twitter);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String packageName = "com.twitter.android";
				
				// Twitterのインストールチェック
				if(appInstalledOrNot(packageName) == false){
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.not_install_package), Toast.LENGTH_SHORT);
					toast.show();
				}else{
					// 投稿するテキストを構築
					String introductionText =
						getString(R.string.introduction_str) + "\r\n" +
						getString(R.string.introduction_str_android) + getString(R.string.introduction_url) + "\r\n" +
						getString(R.string.introduction_str_ios) + getString(R.string.introduction_url_ios);
	
			        Intent intent = new Intent(Intent.ACTION_SEND);
			        intent.setType("text/plain");
			        intent.putExtra(Intent.EXTRA_TEXT, introductionText);
			
			        // アプリケーションの一覧を取得
			        List<ResolveInfo>resList = getPackageManager().queryIntentActivities(intent, 0);
			        int resSize = resList.size();
			
			        for (int i = 0; i < resSize; ++i) {
			        	// Takes the first entry whose activity class name contains the lowercase
			        	// text twitter; the match is case-sensitive, and when no entry matches the
			        	// loop ends without starting anything.
			        	if (resList.get(i).activityInfo.name.contains("twitter")) {
			        		ActivityInfo info = resList.get(i).activityInfo;
			        		// Setting the component makes the intent explicit, so the system skips
			        		// the chooser and opens that one activity.
			        		intent.setComponent(new ComponentName(info.applicationInfo.packageName, info.name));
	
			                startActivity(intent);
			                break;
			            }
			        }
				}
				
			}
		});
		
		// 求人ボタン
		ImageButton vacancyButton = (ImageButton)findViewById(R.id.footer_vacancy);
		vacancyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent activity = new Intent(HomePageActivity.this, VacancyActivity.class);
				startActivity(activity);
	        }
		});
			
		// クーポンボタン
		ImageButton couponButton = (ImageButton)findViewById(R.id.footer_coupon);
		couponButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent activity = new Intent(HomePageActivity.this, CouponActivity.class);
				startActivity(activity);
	        }
		});
	        
		// 地図ボタン
		ImageButton mapButton = (ImageButton)findViewById(R.id.footer_map);
		mapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        	// 地図から調べるに登録されている名前
		        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("geo:35.0000000,139.0000000?q=〒100-0000+東京都サンプル区見本町１２３"));
		        // Restricting the intent to this package keeps the system from offering other apps
		        // that handle geo: URIs.
		        intent.setPackage("com.google.android.apps.maps");
		        startActivity(intent);
	        }
		});
		
		// ホームページボタン
		ImageButton websiteButton = (ImageButton)findViewById(R.id.footer_website);
		websiteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent activity = new Intent(HomePageActivity.this, WebsiteActivity.class);
				startActivity(activity);
	        }
		});
		
		// プライバシーポリシー
		TextView privacyLink = (TextView)findViewById(R.id.privacy_link);
		privacyLink.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The shop_id resource is appended as the last query value, and the finished URL
				// goes through the confirmation dialog in openWeb.
				final String url = "http://privacy.example/privacy/?team=3&id=" + getString(R.string.shop_id);
				openWeb(url);
			}
		});

		
	}
	
	// 指定したパッケージのアプリがインストールされているかチェック		
	private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package not on the device, which
            // is the only way this method returns false; GET_ACTIVITIES only widens the info
            // returned, and that info is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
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
	        // finish closes only this activity; screens beneath it on the back stack stay.
	        finish();
	    	  break;
	    }
	    // Every case breaks to here, so the superclass result is returned even for handled items,
	    // and ids not listed pass straight to it.
	    return super.onOptionsItemSelected(item);
	} 
	
	// ページを開く（確認ダイアログ付き）
 	private void openWeb(final String url)
 	{
 		// url is final because the positive button's anonymous listener captures it; the dialog is
 		// built fresh on each call and shown without waiting, so openWeb returns before the user
 		// answers.
 		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 		 
 		// ダイアログの設定
 		alertDialog.setTitle(getString(R.string.app_name));         //タイトル
 		alertDialog.setMessage(getString(R.string.dialog_message_web)); //メッセージ
 		String dialogOK = getString(R.string.dialog_ok);
 		String dialogNG = getString(R.string.dialog_ng);
 		
 		alertDialog.setPositiveButton(dialogOK,new DialogInterface.OnClickListener() { 
 		    public void onClick(DialogInterface dialog, int which) { 
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Runs only on the positive button; ACTION_VIEW lets whichever app handles the
				// URL's scheme open it.
				startActivity(intent);
 			    return; 
 			} 
 		}); 

        alertDialog.setNegativeButton(dialogNG,new DialogInterface.OnClickListener() { 
 			public void onClick(DialogInterface dialog, int which) { 
 			    // The negative button does nothing itself; the dialog dismisses on any button
 			    // press.
 			    return; 
 			} 
 		}); 
 		 
 		alertDialog.create().show(); 
 		
 	}

}
