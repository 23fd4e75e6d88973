/*
 * Owns the app's single SQLite table and seeds it on first creation with two type 0 rows and two
 * type 2 vacancy rows. Readers query by the type column with COLUMN_LIST, whose order fixes the
 * cursor indices they read by position. A version change drops the table and reseeds it, which
 * discards any rows written after a download.
 */
package com.zalteno.tokoyafield;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***************************/
/** SQLiteDatabaseHelper **/
/***************************/

public class SQLiteDBHelper extends SQLiteOpenHelper {

	// データベース名、バージョン、テーブル名、カラム名
	private static final String DB_NAME = "cuthousefield.db";
	/**
	 * Setting this above the version stored on the device makes SQLiteOpenHelper call onUpgrade
	 * the next time the database is opened.
	 */
	private static final int DB_VERSION = 1;
	public static final String DB_TABLE = "tblCutHouseField";

	/**
	 * Callers read cursor columns by position, so index 0 is _id and index 8 is end; reordering
	 * this array silently shifts every such read.
	 */
	public static final String[] COLUMN_LIST = new String[] { "_id", "type",
			"post_id", "post_title", "post_content", "post_image", "post_date",
			"start", "end" };
	private static SQLiteDBHelper instance;

	/**
	 * Lazily builds one shared helper from the first context passed in; later calls ignore their
	 * argument. The constructor stays public, so code can still open its own separate helper.
	 */
	public static SQLiteDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SQLiteDBHelper(context);
		}
		return instance;
	}

	public SQLiteDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this only when the database file is first created, so the seed inserts
	 * give a fresh install rows to show before any download.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// テーブル新規作成
		db.execSQL("create table if not exists " + DB_TABLE
				+ "(_id integer primary key autoincrement, type integer, post_id text, post_title text, post_content text, post_image text, post_date text, start text, end text)");
		//<新規の方>全メニュー固定メニュー
		db.execSQL("insert into " + DB_TABLE
				+ "(type, post_id, post_title, post_content, post_image, post_date, start, end) values ('0', '0', '＜新規の方＞全メニュー', '500円OFF', '', '2015.01.15', '2015/00/00', '2015/00/00')");

		//会計時に本画面提示の方
		db.execSQL("insert into " + DB_TABLE
				+ "(type, post_id, post_title, post_content, post_image, post_date, start, end) values ('0', '1', '会計時に本画面提示の方', '500円OFF', '', '2015.01.15', '2015/01/00', '2015/01/00')");

		//今週の空き状況
		db.execSQL("insert into " + DB_TABLE
				+ "(type, post_id, post_title, post_content, post_image, post_date, start, end) values ('2', '0', '今週の空き状況','【月曜日】00:00～00:00、00:00～00:00\n【火曜日】定休日です\n【水曜日】00:00～00:00\n【木曜日】いっぱいです！\n【金曜日】00:00～00:00、00:00～00:00、00:00～00:00\n【土曜日】00:00～00:00\n【日曜日】いっぱいです！\n皆様のご予約お待ちしております！', '','2015.1.00', '2015/00/00', '2015/00/00')");
		//今週の空き状況
		db.execSQL("insert into " + DB_TABLE
				+ "(type, post_id, post_title, post_content, post_image, post_date, start, end) values ('2', '１', '今週の空き状況','【月曜日】定休日です\n【火曜日】定休日です\n【水曜日】00:00～00:00、00:00～00:00、00:00～00:00\n【木曜日】00:00～00:00\n【金曜日】いっぱいです！\n【土曜日】いっぱいです！\n【日曜日】00:00～00:00、00:00～00:00\n皆様のご予約お待ちしております！', '', '2015.1.00', '2015/00/00', '2015/00/00')");

	}

	/**
	 * Because the table is dropped and onCreate reruns, after any version change only the four
	 * seed rows remain.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// 旧テーブル削除
		db.execSQL("drop table if exists " + DB_TABLE);
		// 再作成
		onCreate(db);

	}
}
