/*
 * Stores and reads a local SQLite database of logins, vehicles, per-vehicle service settings,
 * sequence numbers and application keys. Passwords, CAN BT IDs and application keys pass through
 * ServiceUtils with a key held in a static field shared by every instance. A caller must set that
 * key with setEncryptionKey, then call openDatabase and createTable before the query and write
 * methods, because those use db without checking it for null. Lookups by CAN BT ID encrypt the
 * plain ID again and compare hex text, so they match only rows whose stored text was produced the
 * same way. Writes that take several statements wrap themselves in a transaction, and callers can
 * group further calls with the public beginTransaction, setTransactionSuccessful and
 * endTransaction.
 */
package com.melneren.evphv.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.Utils;
import com.melneren.evphv.common.record.SrvSetInfoRecord;
import com.melneren.evphv.common.record.VehicleInfoRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * DBアクセス用クラス。
 */
public class DbManager {

	private static final String CLASS_NAME = "DbManager";

	/**DB暗号化用キー**/
	private static byte[] encryptionKeyDb;

	/**
	 * Directory path ending in "/" and the full file path, both fixed by the constructor and read
	 * by openDatabase.
	 */
	private String DB_DIRECTORY = null;
	private String DB_NAME = null;
	/**
	 * Null until openDatabase succeeds and again after close; calling a query or write method
	 * outside that window throws NullPointerException.
	 */
	private SQLiteDatabase db = null;


	/**
	 * コンストラクタ。
	 * <p>Contextのパッケージ名よりDBのパスを設定する。
	 *
	 * @param context アプリケーションコンテキスト
	 */
	public DbManager(Context context) {
		// The path is the app's databases directory. openDatabase creates the directory if it is
		// missing.
		this.DB_DIRECTORY = context.getDatabasePath("evphv.db").getParent() + "/";
		// Nothing is opened here; the file is created or opened only by openDatabase.
		this.DB_NAME = this.DB_DIRECTORY + "evphv.db";
	}

	private byte[] getEncryptionKeyEncryptedCanBtId(String encryptedCanBtId){
		// Takes a CAN BT ID already encrypted and hex-encoded, the form stored in
		// canbt_serial_number, and returns the decrypted application key bytes. It returns null
		// when no row matches or the stored key is null or blank. getVehicleInfo passes the column
		// value straight in, while getEncryptionKey encrypts a plain ID first.
		Cursor cursor = null;
		// 暗号化後のapplication_key に相当する文字列(hexの文字列)を格納する。
		String encryptedKey = null;
		byte[] decryptedKey = null;
		try {
			String selection = "canbt_serial_number = ?";
			String[] selectionArgs = { encryptedCanBtId };
			String[] project = { "application_key" };
			Log.d("DB","encCanBtId "+encryptedCanBtId);

			try {
				cursor = db.query(
						"application_key_info",
						project,
						selection,
						selectionArgs,
						null,
						null,
						null);
				// canbt_serial_number is the primary key, so at most one row comes back; the loop
				// keeps the last value read.
				while (cursor.moveToNext()) {
					encryptedKey = cursor.getString(cursor.getColumnIndexOrThrow("application_key"));

					Log.d("DB","encAppKey "+encryptedKey);
				}
				if (Utils.isNullTrimBlank(encryptedKey)){
					Log.d("DB", "key nullでした。");
				} else {
					// The stored value is hex text of the encrypted key, so it is turned back to
					// bytes before decryption with the shared key.
					decryptedKey = ServiceUtils.decryptPad(Utils.hexStringToBytes(encryptedKey), encryptionKeyDb);

					Log.d("DB","decAppKey");

				}
			} catch (SQLException e) {
				Log.e("DBError", CLASS_NAME + " " + e.getMessage());
				// Rethrown after logging so the caller sees the failure; finally still closes the
				// cursor.
				throw e;
			}
		} finally {
			if (cursor!= null) {
				cursor.close();
			}
		}
		return decryptedKey;
	}

	/**
	 * バインドに値をセットする。
	 *
	 * <p>実処理は{@link SQLiteStatement#bindNull(int)}または{@link SQLiteStatement#bindString(int, String)}を使用する。
	 *
	 * <p>引数が空文字（""）のときのみ{@link SQLiteStatement#bindNull(int)}を使用する。
	 *
	 * @param sqlStmt SQLStatementオブジェクト
	 * @param index 設定先位置
	 * @param value 設定値
	 */
	private void setBindValue(SQLiteStatement sqlStmt, int index, String value) {
		// Empty strings are stored as SQL NULL, so a "" written through any insert or update here
		// reads back as null, and a WHERE clause bound this way matches nothing because column =
		// NULL is never true. A null value throws NullPointerException at equals before anything
		// is bound.
		if (value.equals("")) {
			sqlStmt.bindNull(index);
			return;
		}
		sqlStmt.bindString(index, value);
	}


	/**
	 * トランザクションを開始する。
	 */
	public void beginTransaction() {
		// Android transactions nest: methods below that begin their own transaction join this one,
		// and if any inner one ends without setTransactionSuccessful the whole outer transaction
		// rolls back at its endTransaction.
		db.beginTransaction();
	}

	/**
	 * DBを閉じる。
	 */
	public void close() {
		// db is reset to null, so a second call does nothing and a later openDatabase opens a new
		// connection.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * 各テーブルを作成する。
	 *
	 * <p>テーブル作成前に、すでに存在するかをチェックする。
	 * <p>存在する場合は作成せず、存在しない場合のみ作成する。
	 *
	 * <p>作成するテーブルは下記たち。
	 * <li>login_info
	 * <li>vehicle_info
	 * <li>srvset_info
	 * <li>seq_no_info
	 * <li>application_key_info
	 */
	public void createTable()
	{
	    // Each table is looked up in sqlite_master and created only when no row names it. On an
	    // existing database this leaves every table and its data as they are, including tables
	    // whose columns differ from the definitions below.
	    SQLiteCursor cursor = null;
		try
		{
		    Log.d("DB", "check table");
		    try
		    {
		        // ログイン情報
	            cursor = (SQLiteCursor)db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='login_info'", null);
	            Log.d("DB", "login_info " + String.valueOf(cursor.getCount()));
	            if (cursor.getCount() == 0)
	            {
                    // user_id is the primary key, so each user has one row; active_flag marks the
                    // current login and login_time is text that getUserIdList sorts on.
                    db.execSQL("CREATE TABLE IF NOT EXISTS login_info (user_id TEXT NOT NULL ,user_password TEXT NOT NULL, saml_assertion TEXT, login_time TEXT, active_flag INTEGER, PRIMARY KEY(user_id))");
	            }
	            // Each cursor is closed before the variable is reused, so only the last one is
	            // left for finally.
	            if (cursor != null)
	            {
	                cursor.close();
	                cursor = null;
	            }

	            // 車両情報
	            cursor = (SQLiteCursor)db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='vehicle_info'", null);
	            Log.d("DB", "vehicle_info " + String.valueOf(cursor.getCount()));
	            if (cursor.getCount() == 0)
	            {
	                // The primary key (user_id, vin) lets one vehicle appear under several users;
	                // canbt_serial_number holds the encrypted hex ID and activated_flag the text
	                // that readers compare with "TRUE".
	                db.execSQL("CREATE TABLE IF NOT EXISTS vehicle_info (user_id TEXT NOT NULL ,vin  TEXT NOT NULL ,car_name TEXT ,nickname TEXT ,hardware_type TEXT ,canbt_serial_number TEXT ,vehicle_type TEXT NOT NULL,activated_flag TEXT NOT NULL,PRIMARY KEY(user_id, vin))");
	            }
	            if (cursor != null)
	            {
	                cursor.close();
	                cursor = null;
	            }

	            // サービスセッティング情報
	            cursor = (SQLiteCursor)db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='srvset_info'", null);
	            Log.d("DB", "srvset_info " + String.valueOf(cursor.getCount()));
	            if (cursor.getCount() == 0)
	            {
	                db.execSQL("CREATE TABLE IF NOT EXISTS srvset_info (user_id TEXT NOT NULL ,vin TEXT NOT NULL ,type TEXT NOT NULL ,value TEXT ,PRIMARY KEY(user_id, vin, type))");
	            }
	            if (cursor != null)
	            {
	                cursor.close();
	                cursor = null;
	            }

	            // シーケンスナンバ情報
	            cursor = (SQLiteCursor)db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='seq_no_info'", null);
	            Log.d("DB", "seq_no_info " + String.valueOf(cursor.getCount()));
	            if (cursor.getCount() == 0)
	            {
	                // seq_no defaults to 0 and is keyed by the encrypted CAN BT ID plus data_id
	                // text built with Byte.toString.
	                db.execSQL("CREATE TABLE IF NOT EXISTS seq_no_info (canbt_serial_number TEXT NOT NULL,data_id TEXT NOT NULL ,seq_no INTEGER NOT NULL DEFAULT 0 ,PRIMARY KEY(canbt_serial_number, data_id))");
	            }
	            if (cursor != null)
	            {
	                cursor.close();
	                cursor = null;
	            }

	            // 鍵情報
	            cursor = (SQLiteCursor)db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='application_key_info'", null);
	            Log.d("DB", "application_key_info " + String.valueOf(cursor.getCount()));
	            if (cursor.getCount() == 0)
	            {
                    // Keyed only by the encrypted CAN BT ID, so one application key is kept per
                    // device regardless of user.
                    db.execSQL("CREATE TABLE IF NOT EXISTS application_key_info (canbt_serial_number TEXT NOT NULL,application_key TEXT, PRIMARY KEY(canbt_serial_number))");
	            }
		    }
		    catch(SQLException e)
		    {
		        throw e;
		    }

		}
		finally
		{
			// Closes the application_key_info cursor, or whichever cursor was open when an
			// exception left the try.
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * ログイン情報を削除する。
	 *
	 * <p>login_infoにて
	 * user_id が引数と同じレコードを削除する。
	 *
	 * @param userId	ユーザID
	 */
	public void deleteLoginInfo(String userId) {
		SQLiteStatement sqlStmt = null;

		try {
			// Removes only the login row; vehicles, settings and keys stored under the same
			// user_id remain. An empty userId binds NULL and deletes nothing.
			sqlStmt = db.compileStatement("DELETE FROM login_info WHERE user_id=?");

			setBindValue(sqlStmt, 1, userId);

			sqlStmt.execute();

		} catch (SQLException e) {
			Log.e("CarViewer", CLASS_NAME, e);
			throw e;
		} finally {
			if (sqlStmt != null) {
				sqlStmt.close();
			}
		}
	}

	/**
	 * 車両情報を削除する。
	 *
	 * <p>vehicle_infoにて
	 * user_id と vin が 引数と同じレコードを削除する。
	 * <p>紐づく鍵情報・シーケンスナンバ情報・サービスセッティング情報も削除する。
	 *
	 * @param userId	ユーザID
	 * @param vin		車台番号
	 */
	public void deleteVehicleInfo(String userId, String vin) {
		// All four deletes share one transaction, so either every related row is removed or none
		// is.
		SQLiteStatement sqlStmtDeleteVehicle = null;
		SQLiteStatement sqlStmtDeleteSrvSet = null;
		SQLiteStatement sqlStmtDeleteSeqNo = null;
		SQLiteStatement sqlStmtdeleteApplicationKey = null;

		// トランザクション開始
		db.beginTransaction();
		// The key and sequence-number deletes find their CAN BT ID through a subquery on
		// vehicle_info, so they must run before the vehicle row is removed; afterwards the
		// subquery would return NULL and delete nothing. If the vehicle has no serial number,
		// those two deletes also match no rows. Rows keyed only by serial are removed even when
		// another user's vehicle_info row carries the same serial.
		try {

			// 鍵情報DELETE作成
			sqlStmtdeleteApplicationKey = db.compileStatement(
					"DELETE FROM application_key_info WHERE canbt_serial_number = (SELECT canbt_serial_number FROM vehicle_info WHERE user_id=? AND vin=?)"
			);

			// シーケンスナンバ情報DELETE作成
			sqlStmtDeleteSeqNo = db.compileStatement(
				"DELETE FROM seq_no_info WHERE canbt_serial_number = (SELECT canbt_serial_number FROM vehicle_info WHERE user_id=? AND vin=?)"
			);

			// サービスセッティング情報DELETE作成
			sqlStmtDeleteSrvSet = db.compileStatement("DELETE FROM srvset_info WHERE user_id=? AND vin=?");

			// 車両情報DELETE作成(鍵情報 / シーケンスナンバ情報の削除が先)
			sqlStmtDeleteVehicle = db.compileStatement("DELETE FROM vehicle_info WHERE user_id=? AND vin=?");

			// 鍵情報のバインドセット
			setBindValue(sqlStmtdeleteApplicationKey, 1, userId);
			setBindValue(sqlStmtdeleteApplicationKey, 2, vin);

			// 鍵情報の削除
			sqlStmtdeleteApplicationKey.execute();

			// シーケンスナンバ情報のバインドセット
			setBindValue(sqlStmtDeleteSeqNo, 1, userId);
			setBindValue(sqlStmtDeleteSeqNo, 2, vin);


			// シーケンスナンバ情報の削除
			sqlStmtDeleteSeqNo.execute();

			// サービスセッティング情報のバインドセット
			setBindValue(sqlStmtDeleteSrvSet, 1, userId);
			setBindValue(sqlStmtDeleteSrvSet, 2, vin);

			// サービスセッティング情報の削除
			sqlStmtDeleteSrvSet.execute();

			// 車両情報のバインドセット
			setBindValue(sqlStmtDeleteVehicle, 1, userId);
			setBindValue(sqlStmtDeleteVehicle, 2, vin);

			// 車両情報の削除
			sqlStmtDeleteVehicle.execute();


			// トランザクションコミット
			db.setTransactionSuccessful();
			// Returning here still runs finally, whose endTransaction commits because the
			// transaction was marked successful.
			return;

		} catch (SQLException e) {
			Log.e("CarViewer", CLASS_NAME, e);
			throw e;
		} finally {
			// トランザクション終了(rollback)
			db.endTransaction();

			// Statementクローズ
			if (sqlStmtdeleteApplicationKey != null) {
				// Statements are closed after endTransaction, and each close is guarded because
				// compileStatement may have thrown partway through.
				sqlStmtdeleteApplicationKey.close();
			}
			if (sqlStmtDeleteSeqNo != null) {
				sqlStmtDeleteSeqNo.close();
			}
			if (sqlStmtDeleteSrvSet != null) {
				sqlStmtDeleteSrvSet.close();
			}
			if (sqlStmtDeleteVehicle != null) {
				sqlStmtDeleteVehicle.close();
			}
		}
	}

	/**
	 * トランザクションを終了する処理。
	 */
	public void endTransaction() {
		// Commits if setTransactionSuccessful was called since the matching beginTransaction,
		// otherwise rolls back; with no open transaction Android throws IllegalStateException.
		db.endTransaction();
	}

	/**
	 * 引数を暗号化したCAN BT IDをキーに鍵情報を検索し、復号化したapplication_keyを返す。
	 *
	 */
	public byte[] getEncryptionKey(String userId){
		// The argument is turned to bytes with the platform default charset, encrypted with the
		// shared key and hex-encoded, the same steps saveEncryptionKey and saveVehicleInfo use
		// before storing canbt_serial_number. A null argument throws NullPointerException.
		return getEncryptionKeyEncryptedCanBtId(Utils.bytesToHexString((ServiceUtils.encryptPad(userId.getBytes(),encryptionKeyDb))));
	}

	/**
	 * ログイン情報のパスワードを返す。
	 *
	 * <p>下記テーブルよりユーザIDをキーにパスワードを返す。
	 * <li>login_info
	 *
	 * @param userId		ユーザID
	 * @return パスワード
	 */
	public String getPassword(String userId) {
		// Returns null when the user has no row or the stored password is null or blank. Otherwise
		// it decrypts the hex text written by saveLoginInfo and builds a String with the default
		// charset.
		String pass = null;
		String encPass = null;

		Cursor cursor = null;

		try {
			String selection = "user_id = ?";
			String[] selectionArgs = { userId };
			String[] project = { "user_password" };

			try {
				cursor = db.query(
							"login_info",
							project,
							selection,
							selectionArgs,
							null,
							null,
							null);
				// user_id is the primary key, so this loop reads at most one row.
				while (cursor.moveToNext()) {
					encPass = cursor.getString(cursor.getColumnIndexOrThrow("user_password"));
				}
				if (!Utils.isNullTrimBlank(encPass)) {
					// 復号化する。
					byte[] decTmpPass = ServiceUtils.decryptPad(Utils.hexStringToBytes(encPass), encryptionKeyDb);
					// 文字列に変換する。
					pass = new String(decTmpPass);
				}
			} catch (SQLException e) {
				Log.e("DBError", CLASS_NAME + " " + e.getMessage());
				throw e;
			}

		} finally {
			if (cursor!= null) {
				cursor.close();
			}
		}
		Log.d("DB", "getPass");
		return pass;

	}

	/**
	 * ログイン情報のSAML assertionを返す。
	 *
	 * <p>下記テーブルよりユーザIDをキーにSAML assetionを返す。
	 * <li>login_info
	 *
	 * @param userId		ユーザID
	 * @return SAML assetion
	 */
	public String getSamlAssertion(String userId) {
		// The assertion is stored and returned as plain text, unlike the password.
		String samlAssertion = null;

		Cursor cursor = null;

		try {
			String sql = "user_id = ?";
			String[] args = { userId };
			String[] project = { "saml_assertion" };

			try {
				cursor = db.query(
							"login_info",
							project,
							sql,
							args,
							null,
							null,
							null);
				while (cursor.moveToNext()) {
					samlAssertion = cursor.getString(cursor.getColumnIndexOrThrow("saml_assertion"));
				}
				// Missing, blank and NULL values all come back as null, including values saved as
				// "" because setBindValue stores those as NULL.
				if (Utils.isNullTrimBlank(samlAssertion)) {
					samlAssertion = null;
				}
			} catch (SQLException e) {
				Log.e("DBError", CLASS_NAME + " " + e.getMessage());
				throw e;
			}

		} finally {
			if (cursor!= null) {
				cursor.close();
			}
		}
		Log.d("DB", "getSaml");
		return samlAssertion;
	}

	/**
	 * サービスセッティング情報を取得する。
	 *
	 * <p>下記テーブルよりユーザID・車台番号をキーにサービスセッティング情報を取得する。
	 * <li>srvset_info
	 *
	 * @param userId		ユーザID
	 * @param vin			車台番号
	 * @return サービスセッティング情報を格納したリスト
	 */
	public List getSrvSetInfo(String userId, String vin) {
		// Returns a new list of SrvSetInfoRecord with only type and value filled, empty when the
		// vehicle has no settings. Rows arrive in no defined order because no ORDER BY is given.
		String selection = "user_id = ? AND vin = ?";
		String[] selectionArgs = { userId, vin };
		String[] project = { "type", "value" };
		List srvSetInfoList = new ArrayList();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"srvset_info",
					project,
					selection,
					selectionArgs,
					null,
					null,
					null);
			while (cursor.moveToNext()) {
				SrvSetInfoRecord srvSetInfo = new SrvSetInfoRecord();
				srvSetInfo.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
				srvSetInfo.setValue(cursor.getString(cursor.getColumnIndexOrThrow("value")));

				srvSetInfoList.add(srvSetInfo);
			}
		} catch (SQLException e) {
			Log.e("DBError", CLASS_NAME + " " + e.getMessage());
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return srvSetInfoList;
	}

	/**
	 * 実データId単位のシーケンスナンバを返す。
	 *
	 * <p>下記テーブルより暗号化済みのCANBTIDとデータIDをキーにシーケンスナンバを返す。
	 * <li>seq_no_info
	 *
	 * @param canBtId		CAN BT ID
	 * @param dataId		データID
	 * @return シーケンスナンバ
	 */
	public int getTscActualData(String canBtId, byte dataId) {
		// Encrypts the plain CAN BT ID the same way saveTscActualData does, then finds the row by
		// that hex text and the decimal text of dataId. Returns 0 when no row exists, which looks
		// the same as a stored 0.
		Cursor cursor = null;
		// CAN BT IDを暗号化する
		String encUserId = Utils.bytesToHexString(ServiceUtils.encryptPad(canBtId.getBytes(),encryptionKeyDb));

		String selection = "canbt_serial_number = ? AND data_id = ?";
		// Byte.toString gives signed decimal, so (byte)0x81 becomes "-127"; saveTscActualData
		// builds data_id the same way, and both must keep doing so to match.
		String[] selectionArgs = { encUserId, Byte.toString(dataId) };
		String[] project = { "seq_no" };

		int sequenceNo = 0;
		try {
			cursor = db.query(
					"seq_no_info",
					project,
					selection,
					selectionArgs,
					null,
					null,
					null);
			while (cursor.moveToNext()) {
				sequenceNo = cursor.getInt(cursor.getColumnIndexOrThrow("seq_no"));
			}

		} catch (SQLException e) {
			Log.e("DBError", CLASS_NAME + " " + e.getMessage());
			throw e;
		} finally {
			if (cursor!= null) {
				cursor.close();
			}
		}
		return sequenceNo;
	}

	/**
	 * CAN BT IDに対応した有効化済み車両のユーザIDを返す。
	 *
	 * <p>下記テーブルよりCAN BT IDをキーにユーザIDを返す。
	 * <li>vehicle_info
	 *
	 * @param canBtId	CAN BT ID
	 * @return ユーザID
	 */
	public String getUserIdByCanBtId(String canBtId) throws EvphvException {
		// An empty ID throws EvphvException before any query; a null ID throws
		// NullPointerException here.
		if(canBtId.equals("")){
			throw new EvphvException();
		}

		String userId = null;
		Cursor cursor = null;

		try {
			// CAN BT IDを暗号化する
			String encUserId = Utils.bytesToHexString((ServiceUtils.encryptPad(canBtId.getBytes(),encryptionKeyDb)));

			// Only vehicles whose activated_flag text is exactly "TRUE" count.
			String selection = "canbt_serial_number = ? AND activated_flag=?";
			String[] selectionArgs = { encUserId, "TRUE" };
			String orderBy = "user_id";
			String[] project = { "user_id" };

			try {
				cursor = db.query(
						"vehicle_info",
						project,
						selection,
						selectionArgs,
						null,
						null,
						orderBy);
				// Rows are sorted by user_id and the loop keeps the last one, so with activated
				// users "u1" and "u2" on one device this returns "u2"; it returns null when
				// nothing matches.
				while (cursor.moveToNext()) {
					userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
				}

			} catch (SQLException e) {
				Log.e("DBError", CLASS_NAME + " " + e.getMessage());
				throw e;
			}

		} finally {
			if (cursor!= null) {
				cursor.close();
			}
		}
		return userId;
	}

	/**
	 * ユーザIDリストを返す。
	 *
	 * <p>下記テーブルより取得したユーザIDリストをログイン日時降順で返す。
	 * <li>login_info
	 *
	 * @param userIdList ユーザIDリスト
	 * @return ログイン日時順のユーザIDリスト
	 */
	public List getUserIdList(List userIdList) {
		// Appends each login_info user_id to the caller's list, newest login_time first, and
		// returns that same list with any earlier entries kept ahead. Both save paths write
		// login_time as yyyy-MM-dd HH:mm:ss text, so text order equals time order, and NULL
		// login_time sorts last under DESC in SQLite.
		String[] project = { "user_id" };
		Cursor cursor = null;
		try {
			cursor = db.query(
					"login_info",
					project,
					null,
					null,
					null,
					null,
					"login_time DESC");

			while (cursor.moveToNext()) {
				userIdList.add(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
			}
		} catch (SQLException e) {
			Log.e("DBError", CLASS_NAME + " " + e.getMessage());
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userIdList;
	}

	/**
	 * 車両情報を取得して返す。
	 *
	 * <p>下記テーブルよりユーザIDをキーに車両情報を取得して返す。
	 * <li>vehicle_info
	 *
	 * <p>取得した車両情報にサービスセッティング情報を設定する。
	 * <p>サービスセッティング情報の取得条件はユーザIDと車台番号。
	 * <li>srvset_info
	 *
	 *
	 * @param userId		ユーザID
	 * @param vehicleInfoRecordList 車両情報の格納先リスト
	 * @return 車両情報を格納したリスト
	 */
	public List getVehicleInfo(String userId, List vehicleInfoRecordList) {
		// Only rows with activated_flag "TRUE" are read; records are appended to the caller's
		// list, which is also the return value.
		String selection = "user_id = ? AND activated_flag = ?";
		String[] selectionArgs = { userId, "TRUE" };
		String[] project = {
				"vin",
				"car_name",
				"nickname",
				"hardware_type",
				"canbt_serial_number",
				"activated_flag",
				"vehicle_type"};
		Cursor cursor = null;
		try {
			cursor = db.query(
					"vehicle_info",
					project,
					selection,
					selectionArgs,
					null,
					null,
					null);
			while (cursor.moveToNext()) {
				VehicleInfoRecord record = new VehicleInfoRecord();
				record.setVin(cursor.getString(cursor.getColumnIndexOrThrow("vin")));
				record.setCarName(cursor.getString(cursor.getColumnIndexOrThrow("car_name")));
				record.setNickname(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
				record.setHardwareType(cursor.getString(cursor.getColumnIndexOrThrow("hardware_type")));
				record.setActivatedFlag(cursor.getString(cursor.getColumnIndexOrThrow("activated_flag")));
				record.setVehicleType(cursor.getString(cursor.getColumnIndexOrThrow("vehicle_type")));


				// 暗号化されたCan bt Idを復号化して取得
				byte[] decSystemId = null;
				// canbt_serial_number holds hex of the encrypted ID. It is decrypted for the
				// record but kept in stored form for the key lookup below, which compares against
				// the stored text directly.
				String encSystemId = cursor.getString(cursor.getColumnIndexOrThrow("canbt_serial_number"));
				if (!Utils.isNullTrimBlank(encSystemId)) {
					// 復号化する。
					decSystemId = ServiceUtils.decryptPad(Utils.hexStringToBytes(encSystemId), encryptionKeyDb);
				}

				// 復号化されたCan bt Idを格納
				if (decSystemId != null) {
					// Decrypted bytes become text with the default charset, the reverse of
					// getBytes in the save methods.
					String systemId = new String(decSystemId);
					record.setCanBtSerialNumber(systemId);
				}

				byte[] decApplicationKey;
				if (!Utils.isNullTrimBlank(encSystemId)) {
					// Runs a second query while the outer cursor is still open; the key comes back
					// as raw bytes and is put on the record as hex, the form saveVehicleInfo
					// decodes.
					decApplicationKey = getEncryptionKeyEncryptedCanBtId(encSystemId);
				} else {
					decApplicationKey = null;
				}

				if (decApplicationKey != null) {
					record.setApplicationKey(Utils.bytesToHexString(decApplicationKey));
				}

				// Settings are read with the plain userId and vin, one query per vehicle.
				record.setSrvSetInfoRecordList(getSrvSetInfo(userId, record.getVin()));

				vehicleInfoRecordList.add(record);
			}
		} catch (SQLException e) {
			Log.e("DBError", CLASS_NAME + " " + e.getMessage());
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return vehicleInfoRecordList;
	}

	/**
	 * DBを生成する。
	 */
	public void openDatabase() {
		Log.d("DB", "openDatabase");
		// An already open connection is kept, so repeated calls do not reopen the file.
		if (db != null && db.isOpen()) {
			Log.d("DB", "既にオープン済み");
			return;
		}
		File dbDir = new File(DB_DIRECTORY);
		if (!dbDir.exists()) {
			// Creates any missing directories so openOrCreateDatabase can create the file inside.
			new File(DB_DIRECTORY).mkdirs();
		}
		try {
			// The null factory yields default cursors, which createTable casts to SQLiteCursor.
			db = SQLiteDatabase.openOrCreateDatabase(DB_NAME, null);
		} catch (SQLException e) {
			Log.e("DBError", "Create失敗");
			throw e;
		}
	}

	/**
	 * 鍵情報を保存する
	 *
	 * <p>DBデータにはシステムで設定した鍵で暗号化を行う。
	 * <li>application_key_info
	 *
	 * @param canBtId  CAN BT ID
	 * @param appKey   application_key(hex文字列)
	 */
	public void saveEncryptionKey(String canBtId, String appKey) {
		// appKey arrives as hex, is decoded, encrypted and hex-encoded again; an empty appKey
		// stays "" and is stored as NULL.
		String encKey = appKey;
		String tmpCanbtId = "";
		// application_keyをシステムが管理する鍵で暗号化
		if (!encKey.equals("")) {
			encKey = Utils.bytesToHexString(ServiceUtils.encryptPad(Utils.hexStringToBytes(encKey),encryptionKeyDb));
		}

		// canBtIdをシステムが管理する鍵で暗号化
		if(!canBtId.equals("")){
			// Same encoding as getEncryptionKey, so that method can later find this row from the
			// plain ID.
			tmpCanbtId = Utils.bytesToHexString(ServiceUtils.encryptPad(canBtId.getBytes(),encryptionKeyDb));
		}

		// 鍵情報テーブルに保存
		SQLiteStatement sqlStmt = null;
		SQLiteStatement sqlStmtLoginInfoInsert = null;
		// トランザクション開始
		db.beginTransaction();
		// Delete then insert in one transaction replaces the key for this device. With an empty
		// canBtId, tmpCanbtId stays "" and binds NULL, so the delete matches nothing and the
		// insert into the NOT NULL column throws a constraint exception that rolls back.
		try {
			// 既存のレコードを削除する
			sqlStmt = db.compileStatement("DELETE FROM application_key_info WHERE canbt_serial_number=?");

			sqlStmtLoginInfoInsert = db.compileStatement("INSERT INTO application_key_info (canbt_serial_number, application_key) VALUES(?, ?)");

			// 既存レコードの削除
			setBindValue(sqlStmt, 1, tmpCanbtId);
			sqlStmt.execute();

			// Insertの値セット
			setBindValue(sqlStmtLoginInfoInsert, 1, tmpCanbtId);
			setBindValue(sqlStmtLoginInfoInsert, 2, encKey);

			// Insert実行
			sqlStmtLoginInfoInsert.execute();

			// トランザクション終了(commit)
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("CarViewer", CLASS_NAME, e);
			throw e;
		} finally {
			// トランザクション終了(rollback)
			db.endTransaction();

			// sqlStatementクローズ
			if (sqlStmt != null) {
				sqlStmt.close();
			}
			if (sqlStmtLoginInfoInsert != null) {
				sqlStmtLoginInfoInsert.close();
			}
		}

	}


	/**
	 * ログイン情報を保存する。
	 *
	 * <p>パスワードはシステムで設定した鍵で暗号化を行う。
	 * <li>login_info
	 *
	 * @param userId		ユーザID
	 * @param password	パスワード
	 * @param tmpLoginSession	SAML assertion
	 * @throws EvphvException パスワードまたはSAML assertionが空の場合
	 */
	public void saveLoginInfo(String userId, String password, String tmpLoginSession) throws EvphvException {
		String tmpUserId = userId;
		// An empty password or assertion throws EvphvException before any database work; a null
		// one throws NullPointerException.
		if(password.equals("") || tmpLoginSession.equals("")) throw new EvphvException();
		//アプリの内部鍵で暗号化
		String encPass = Utils.bytesToHexString(ServiceUtils.encryptPad(password.getBytes(),encryptionKeyDb));

		// ログイン情報テーブルに保存
		SQLiteStatement sqlStmtLoginInfoDb = null;
		SQLiteStatement sqlStmtLoginInfoInsert = null;
		SQLiteStatement sqlStmtLoginInfoModify = null;
		// トランザクション開始
		db.beginTransaction();
		// Clearing every active_flag and then inserting this user with 1 leaves exactly one active
		// row. The delete comes before the insert because user_id is the primary key and a plain
		// INSERT would fail on the user's existing row.
		try {

			// 既存のレコードのアクティブフラグを無効にする
			sqlStmtLoginInfoModify = db.compileStatement("UPDATE login_info SET active_flag=0");
			sqlStmtLoginInfoDb = db.compileStatement("DELETE FROM login_info WHERE user_id=?");
			// datetime('now', 'localtime') writes yyyy-MM-dd HH:mm:ss text, the same layout
			// saveLoginInfoByLogin formats in Java.
			sqlStmtLoginInfoInsert = db.compileStatement("INSERT INTO login_info (user_id, user_password, saml_assertion, login_time, active_flag) VALUES(?, ?, ?, datetime('now', 'localtime'), ?)");

			// 既存のレコードのアクティブフラグを無効にする
			sqlStmtLoginInfoModify.execute();

			// 既存レコードの削除
			setBindValue(sqlStmtLoginInfoDb, 1, tmpUserId);
			sqlStmtLoginInfoDb.execute();

			// Insertの値セット
			setBindValue(sqlStmtLoginInfoInsert, 1, tmpUserId);
			setBindValue(sqlStmtLoginInfoInsert, 2, encPass);
			setBindValue(sqlStmtLoginInfoInsert, 3, tmpLoginSession);
			// active_flag is bound as a number here because setBindValue only binds strings.
			sqlStmtLoginInfoInsert.bindLong(4, 1L);

			// Insert実行
			sqlStmtLoginInfoInsert.execute();

			// トランザクション終了(commit)
			db.setTransactionSuccessful();

		} catch (SQLException e) {
			Log.e("CarViewer", CLASS_NAME, e);
			throw e;
		} finally {
			// トランザクション終了(rollback)
			db.endTransaction();

			// sqlStatementクローズ
			if (sqlStmtLoginInfoDb != null) {
				sqlStmtLoginInfoDb.close();
			}
			if (sqlStmtLoginInfoInsert != null) {
				sqlStmtLoginInfoInsert.close();
			}
			if (sqlStmtLoginInfoModify != null) {
				sqlStmtLoginInfoModify.close();
			}
		}

	}
	/**
	 * ログイン時刻とアクティブフラグを更新する。
	 *
	 * <p>他のレコードのアクティブフラグは無効にする。
	 * <li>login_info
	 *
	 * @param userId		ユーザID
	 */
	public void saveLoginInfoByLogin(String userId) {
		// ログイン情報テーブルに保存
		SQLiteStatement sqlStmt = null;
		// No transaction is opened here, so the two updates commit separately unless the caller
		// has begun one. If userId has no row, the second update matches nothing and every row is
		// left inactive.
		SQLiteStatement sqlStmtLoginInfoModify = null;
		try {
			// 既存のレコードのアクティブフラグを無効にする
			sqlStmtLoginInfoModify = db.compileStatement("UPDATE login_info SET active_flag=0");


			// 既存のレコードのアクティブフラグを無効にする
			sqlStmtLoginInfoModify.execute();


			String loginTime = "";
		      //Calendarクラスのgetinstace()メソッドを使って、Calenderオブジェクトの生成
			Calendar now = Calendar.getInstance();

			// Locale.US keeps ASCII digits; %tF %<tT prints yyyy-MM-dd HH:mm:ss from the same
			// Calendar, matching the text written by datetime() in saveLoginInfo.
			loginTime = String.format(Locale.US, "%tF %<tT", now);
			sqlStmt = db.compileStatement ("UPDATE login_info SET login_time=?, active_flag=1 WHERE user_id=?");
			setBindValue(sqlStmt, 1, loginTime);
			setBindValue(sqlStmt, 2, userId);
			sqlStmt.execute();

		} catch (SQLException e) {
			Log.e("DBError", CLASS_NAME + " " + e.getMessage());
			throw e;
		} finally {
			// sqlStatementクローズ
			if (sqlStmtLoginInfoModify != null) {
				sqlStmtLoginInfoModify.close();
			}
			if (sqlStmt != null) {
				sqlStmt.close();
			}
		}

	}

	/**
	 * 車両のニックネームを保存する。
	 *
	 * <p>下記テーブルにユーザID・車台番号をキーにニックネームを保存する
	 * <li>vehicle_info
	 *
	 * @param userId		ユーザID
	 * @param vin			車台番号
	 * @param nickName		ニックネーム
	 */
	public void saveNickname(String userId, String vin, String nickName) {
		SQLiteStatement sqlStmt = null;
		try {
			// Updates only an existing row; if user_id and vin match nothing, nothing changes and
			// no error is raised. An empty nickname is stored as NULL.
			sqlStmt = db.compileStatement("UPDATE vehicle_info SET nickname=? WHERE user_id=? AND vin=?");

			setBindValue(sqlStmt, 1, nickName);
			setBindValue(sqlStmt, 2, userId);
			setBindValue(sqlStmt, 3, vin);

			sqlStmt.execute();

		} catch (SQLException e) {
			Log.e("CarViewer", CLASS_NAME, e);
			throw e;
		} finally {
			if (sqlStmt != null) {
				sqlStmt.close();
			}
		}

	}

	/**
	 * SAML assertionを保存する。
	 *
	 * <li>login_info
	 *
	 * @param userId 		ユーザID
	 * @param samlToken SAML assertion
	 */
	public void saveSamlAssertion(String userId, String samlToken) {
		String tmpUserId = userId;
		// ログイン情報テーブルに保存
		SQLiteStatement sqlStmt = null;
		try {
			// The token is stored as given, not encrypted; an empty one stores NULL, and no row is
			// created for an unknown user.
			sqlStmt = db.compileStatement ("UPDATE login_info SET saml_assertion=? WHERE user_id=?");
			setBindValue(sqlStmt, 1, samlToken);
			setBindValue(sqlStmt, 2, tmpUserId);
			sqlStmt.execute();
		} catch (SQLException e) {
			Log.e("CarViewer", CLASS_NAME, e);
			throw e;
		} finally {
			// sqlStatementクローズ
			if (sqlStmt != null) {
				sqlStmt.close();
			}
		}
	}

	/**
	 * サービスセッティング情報を保存する。
	 *
	 * <p>下記テーブルにユーザID・車台番号をキーにサービスセッティング情報を保存する
	 * <li>srvset_info
	 *
	 * @param userId		ユーザID
	 * @param vin			車台番号
	 * @param serviceSettingInfoRecordList サービスセッティング情報リスト
	 */
	public void saveSrvSetInfo(String userId, String vin, List serviceSettingInfoRecordList){
		SQLiteStatement sqlStmtSrvSetInfoInsert = null;
		try {

			// Replaces every setting of the vehicle with the list. No transaction is opened here,
			// so the delete and each insert commit on their own unless the caller wraps the call,
			// and an insert that throws leaves the rows already written in place.
			sqlStmtSrvSetInfoInsert = db.compileStatement ("INSERT INTO srvset_info (user_id, vin, type, value) VALUES(?, ?, ?, ?)");

			// 一旦該当レコードを全削除
			String selection = "user_id=? AND vin=?";
			String[] selectionArgs = { userId, vin };
			db.delete("srvset_info", selection, selectionArgs);

			SrvSetInfoRecord srvSetInfo;
			// Elements must be SrvSetInfoRecord or a ClassCastException is thrown. A type repeated
			// in the list violates the (user_id, vin, type) primary key and executeInsert throws.
			// All four indexes are rebound on every pass, so no value carries over from the
			// previous record.
			for (Object recordObj : serviceSettingInfoRecordList) {
				srvSetInfo = (SrvSetInfoRecord) recordObj;
				setBindValue(sqlStmtSrvSetInfoInsert, 1, userId);
				setBindValue(sqlStmtSrvSetInfoInsert, 2, vin);
				setBindValue(sqlStmtSrvSetInfoInsert, 3, srvSetInfo.getType());
				setBindValue(sqlStmtSrvSetInfoInsert, 4, srvSetInfo.getValue());

				// Insert実行
				sqlStmtSrvSetInfoInsert.executeInsert();
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			// sqlStatementクローズ
			if (sqlStmtSrvSetInfoInsert != null) {
				sqlStmtSrvSetInfoInsert.close();
			}
		}

	}

	/*
	 * 引数のタイプのレコードを削除してから挿入する
	 */
	public void saveSrvSetInfoByType(String userId, String vin, String type, String value) {
		SQLiteStatement sqlStmtSrvSetInfoInsert = null;
		SQLiteStatement sqlStmtSrvSetInfoDb = null;

		// トランザクション開始
		db.beginTransaction();
		// Delete then insert in one transaction acts as an upsert on (user_id, vin, type); the
		// vehicle's other types are untouched.
		try {
			sqlStmtSrvSetInfoDb = db.compileStatement ("DELETE FROM srvset_info WHERE user_id=? AND vin=? AND type=?");

			sqlStmtSrvSetInfoInsert = db.compileStatement ("INSERT INTO srvset_info (user_id, vin, type, value) VALUES(?, ?, ?, ?)");

			// 既存のレコードを削除する
			setBindValue(sqlStmtSrvSetInfoDb, 1, userId);
			setBindValue(sqlStmtSrvSetInfoDb, 2, vin);
			setBindValue(sqlStmtSrvSetInfoDb, 3, type);

			// Delete実行
			sqlStmtSrvSetInfoDb.execute();

			setBindValue(sqlStmtSrvSetInfoInsert, 1, userId);
			setBindValue(sqlStmtSrvSetInfoInsert, 2, vin);
			setBindValue(sqlStmtSrvSetInfoInsert, 3, type);
			setBindValue(sqlStmtSrvSetInfoInsert, 4, value);

			// Insert実行
			sqlStmtSrvSetInfoInsert.execute();

			// トランザクション終了(commit)
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("CarViewer", CLASS_NAME, e);
			throw e;
		} finally {
			// トランザクション終了(rollback)
			db.endTransaction();

			// sqlStatementクローズ
			if (sqlStmtSrvSetInfoDb != null) {
				sqlStmtSrvSetInfoDb.close();
			}
			if (sqlStmtSrvSetInfoInsert != null) {
				sqlStmtSrvSetInfoInsert.close();
			}
		}
	}

	/**
	 * 実データId単位のシーケンスナンバを保存する。
	 *
	 * <p>下記テーブルにシーケンスナンバを登録する。
	 * <li>seq_no_info
	 *
	 * <p>CAN BT IDはシステムで設定した鍵で暗号化を行う。
	 *
	 * @param canBtSerialNumber		CAN BT ID
	 * @param dataId		取得したデータのデータID
	 * @param seqNo			シーケンスナンバ
	 * @throws EvphvException CAN BT IDが空の場合
	 */
	public void saveTscActualData(String canBtSerialNumber, byte dataId, int seqNo) throws EvphvException{
		// An empty ID throws EvphvException before encryption or any transaction.
		if(canBtSerialNumber.equals("")) throw new EvphvException();
		// システムが管理する鍵で暗号化
		String encSystemCarBtId = Utils.bytesToHexString(ServiceUtils.encryptPad(canBtSerialNumber.getBytes(),encryptionKeyDb));

		SQLiteStatement sqlStmtSequenceNoInfoInsert = null;
		SQLiteStatement sqlStmtSequenceNoInfoUpdate = null;

		// トランザクション開始
		db.beginTransaction();
		try {
			// INSERT OR IGNORE creates the row only if (canbt_serial_number, data_id) is new, and
			// the UPDATE then sets seq_no either way. Example: a first call with seqNo 5 inserts 5
			// and updates to 5; a later call with 9 skips the insert and updates to 9.
			String sql = "INSERT OR IGNORE INTO seq_no_info (canbt_serial_number, data_id, seq_no) VALUES(?, ?, ?)";
			sqlStmtSequenceNoInfoInsert = db.compileStatement(sql);

			// シーケンスナンバ情報 UPDATE 文作成
			String sqlUpdate = "UPDATE seq_no_info SET seq_no=? WHERE canbt_serial_number=? AND data_id=?";
			sqlStmtSequenceNoInfoUpdate = db.compileStatement(sqlUpdate);

			String dataIdString = Byte.toString(dataId);

			// シーケンスナンバ情報 INSERT（コンフリクト時は何もしない）
			setBindValue(sqlStmtSequenceNoInfoInsert, 1, encSystemCarBtId);
			setBindValue(sqlStmtSequenceNoInfoInsert, 2, dataIdString);
			// Long.parseLong(String.valueOf(seqNo)) yields the same value as widening seqNo to
			// long, so -3 becomes -3L.
			sqlStmtSequenceNoInfoInsert.bindLong(3, Long.parseLong(String.valueOf(seqNo)));
			// INSERT 実行.
			sqlStmtSequenceNoInfoInsert.execute();

			// シーケンスナンバ情報 UPDATE
			sqlStmtSequenceNoInfoUpdate.bindLong(1, Long.parseLong(String.valueOf(seqNo)));
			setBindValue(sqlStmtSequenceNoInfoUpdate, 2, encSystemCarBtId);
			setBindValue(sqlStmtSequenceNoInfoUpdate, 3, dataIdString);
			// UPDATE 実行.
			sqlStmtSequenceNoInfoUpdate.execute();

			// トランザクション終了時に commit する.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("CarViewer", CLASS_NAME, e);
			throw e;
		} finally {
			// トランザクション終了(rollback)
			db.endTransaction();

			if (sqlStmtSequenceNoInfoInsert != null) {
				sqlStmtSequenceNoInfoInsert.close();
			}
			if (sqlStmtSequenceNoInfoUpdate != null) {
				sqlStmtSequenceNoInfoUpdate.close();
			}
		}
	}

	/**
	 * 車両情報を保存する。
	 *
	 * <p>下記テーブルに車両情報・サービスセッティング情報・鍵情報を登録する。
	 * <li>vehicle_info
	 * <li>srvset_info
	 * <li>application_key_info
	 *
	 * <p>CAN BT IDとapplication_keyはシステムで設定した鍵で暗号化を行う。
	 *
	 * @param userId		ユーザID
	 * @param vehicleInfoRecordList	車両情報リスト
	 * @throws EvphvException 車両情報リストが空の場合
	 */
	public void saveVehicleInfo(String userId, List vehicleInfoRecordList) throws EvphvException{
		// An empty list throws EvphvException before any statement is compiled or a transaction
		// begins; a null list throws NullPointerException.
		if(vehicleInfoRecordList.size()==0) throw new EvphvException();
		// CAN BT IDに紐づくサービスセッティング情報のDeleteクエリ
		String sqlDeleteSrvSet = "DELETE FROM srvset_info";
		// Correlated subquery: a srvset_info row is deleted when its own (user_id, vin) matches a
		// vehicle_info row whose canbt_serial_number equals the bound value. It reads
		// vehicle_info, so it must run before the vehicles with that serial are deleted.
		sqlDeleteSrvSet += " WHERE EXISTS";
		sqlDeleteSrvSet += " (";
		sqlDeleteSrvSet += " SELECT * FROM srvset_info srv INNER JOIN vehicle_info veh ON srv.user_id=veh.user_id AND srv.vin=veh.vin";
		sqlDeleteSrvSet += " WHERE veh.canbt_serial_number=?";
		sqlDeleteSrvSet += " AND srvset_info.user_id=srv.user_id";
		sqlDeleteSrvSet += " AND srvset_info.vin=srv.vin";
		sqlDeleteSrvSet += " )";

		SQLiteStatement sqlStmtDeleteVehicleByUser = null;
		SQLiteStatement sqlStmtDeleteApplicationKeyByUser = null;
		SQLiteStatement sqlStmtDeleteSrvSetByUser = null;

		SQLiteStatement sqlStmtDeleteApplicationKeyByCanBtIdSystem = null;
		SQLiteStatement sqlStmtDeleteVehicleByCanBtIdSystem = null;
		SQLiteStatement sqlStmtDeleteSrvSetByCanBtIdSystem = null;

		SQLiteStatement sqlStmtInsertApplicationKeyInfo = null;
		SQLiteStatement sqlStmtInsertVehicleInfo = null;
		SQLiteStatement sqlStmtInsertSrvSetInfo = null;

		// トランザクション開始
		db.beginTransaction();
		// Starts by removing all of this user's keys, settings and vehicles; the key delete finds
		// serials through vehicle_info and so runs before the vehicle delete.
		try {
			// 該当ユーザの鍵情報・サービスセッティング情報・車両情報を削除
			// application_key情報削除
			String sqlTmp = "DELETE FROM application_key_info WHERE canbt_serial_number IN (SELECT canbt_serial_number FROM vehicle_info WHERE user_id=?)";
			sqlStmtDeleteApplicationKeyByUser = db.compileStatement(sqlTmp);

			// サービスセッティング情報の削除
			sqlStmtDeleteSrvSetByUser = db.compileStatement("DELETE FROM srvset_info WHERE user_id=?");
			// 車両情報削除
			sqlStmtDeleteVehicleByUser = db.compileStatement("DELETE FROM vehicle_info WHERE user_id=?");


			// 別ユーザのCAN BT IDが存在する場合、一旦削除
			sqlStmtDeleteApplicationKeyByCanBtIdSystem = db.compileStatement("DELETE FROM application_key_info WHERE canbt_serial_number=?");
			sqlStmtDeleteSrvSetByCanBtIdSystem = db.compileStatement(sqlDeleteSrvSet);
			sqlStmtDeleteVehicleByCanBtIdSystem = db.compileStatement("DELETE FROM vehicle_info WHERE canbt_serial_number=?");

			sqlStmtInsertVehicleInfo = db.compileStatement("INSERT INTO vehicle_info (user_id, vin, car_name, nickname, hardware_type, canbt_serial_number, vehicle_type, activated_flag) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			sqlStmtInsertSrvSetInfo = db.compileStatement("INSERT INTO srvset_info (user_id, vin, type, value) VALUES (?, ?, ?, ?)");
			sqlStmtInsertApplicationKeyInfo = db.compileStatement("INSERT INTO application_key_info (canbt_serial_number, application_key) VALUES(?, ?)");

			//Application_key
			setBindValue(sqlStmtDeleteApplicationKeyByUser, 1, userId);
			sqlStmtDeleteApplicationKeyByUser.execute();

			// サービスセッティング情報の削除
			setBindValue(sqlStmtDeleteSrvSetByUser, 1, userId);
			sqlStmtDeleteSrvSetByUser.execute();
			// 車両情報削除
			setBindValue(sqlStmtDeleteVehicleByUser, 1, userId);
			sqlStmtDeleteVehicleByUser.execute();


			// 車両情報取得
			Iterator vehItr = vehicleInfoRecordList.iterator();
			// Each record is written fresh. A vin repeated in the list violates the (user_id, vin)
			// primary key, the exception propagates and endTransaction rolls everything back,
			// including the deletes above.
			while (vehItr.hasNext()) {
				VehicleInfoRecord vehicleInfoRecord = (VehicleInfoRecord) vehItr.next();
				String vin = vehicleInfoRecord.getVin();
				String carName = vehicleInfoRecord.getCarName();
				String nickname = vehicleInfoRecord.getNickname();
				String hardwareType = vehicleInfoRecord.getHardwareType();
				String canBtId = vehicleInfoRecord.getCanBtSerialNumber();
				String applicationKey = vehicleInfoRecord.getApplicationKey();
				String vehicleType = vehicleInfoRecord.getVehicleType();
				String activatedFlag = vehicleInfoRecord.getActivatedFlag();

				String encryptedCanBtId = "";
				// One device is kept on one vehicle row only: any row of any user carrying this
				// encrypted serial is removed, with its settings and key, before the new key is
				// inserted. canBtId must not be null, and when it is non-empty applicationKey must
				// be hex text.
				if (!canBtId.equals("")) {
					encryptedCanBtId = Utils.bytesToHexString(ServiceUtils.encryptPad(canBtId.getBytes(),encryptionKeyDb));
					String encryptedApplicationKey = Utils.bytesToHexString(ServiceUtils.encryptPad(Utils.hexStringToBytes(applicationKey),encryptionKeyDb));

					//Application_key削除
					setBindValue(sqlStmtDeleteApplicationKeyByCanBtIdSystem, 1, encryptedCanBtId);
					sqlStmtDeleteApplicationKeyByCanBtIdSystem.execute();

					// サービスセッティング情報の削除(車両情報の削除より先)
					setBindValue(sqlStmtDeleteSrvSetByCanBtIdSystem, 1, encryptedCanBtId);
					sqlStmtDeleteSrvSetByCanBtIdSystem.execute();

					// 車両情報削除
					setBindValue(sqlStmtDeleteVehicleByCanBtIdSystem, 1, encryptedCanBtId);
					sqlStmtDeleteVehicleByCanBtIdSystem.execute();


					//Application_key情報の保存
					setBindValue(sqlStmtInsertApplicationKeyInfo, 1, encryptedCanBtId);
					setBindValue(sqlStmtInsertApplicationKeyInfo, 2, encryptedApplicationKey);
					// Insert実行
					sqlStmtInsertApplicationKeyInfo.execute();

				}


				setBindValue(sqlStmtInsertVehicleInfo, 1, userId);
				setBindValue(sqlStmtInsertVehicleInfo, 2, vin);
				setBindValue(sqlStmtInsertVehicleInfo, 3, carName);
				setBindValue(sqlStmtInsertVehicleInfo, 4, nickname);
				setBindValue(sqlStmtInsertVehicleInfo, 5, hardwareType);
				// When canBtId is empty, encryptedCanBtId stays "" and the column is stored as
				// NULL, so getVehicleInfo later skips decryption and the key lookup for that
				// vehicle.
				setBindValue(sqlStmtInsertVehicleInfo, 6, encryptedCanBtId);
				setBindValue(sqlStmtInsertVehicleInfo, 7, vehicleType);
				// activated_flag is stored as given; getVehicleInfo and getUserIdByCanBtId pick
				// only rows where it is "TRUE".
				setBindValue(sqlStmtInsertVehicleInfo, 8, activatedFlag);

				// Insert実行
				sqlStmtInsertVehicleInfo.execute();

				List srvSetInfoRecordList = vehicleInfoRecord.getSrvSetInfoRecordList();
				// A null settings list inserts no settings; settings with an empty value are
				// stored as NULL.
				if (srvSetInfoRecordList != null) {
					// サービスセッティング情報取得
					Iterator srvItr = srvSetInfoRecordList.iterator();
					while (srvItr.hasNext()) {
						SrvSetInfoRecord srvSetInfoRecord = (SrvSetInfoRecord) srvItr.next();
						String type = srvSetInfoRecord.getType();
						String value = srvSetInfoRecord.getValue();
						setBindValue(sqlStmtInsertSrvSetInfo, 1, userId);
						setBindValue(sqlStmtInsertSrvSetInfo, 2, vin);
						setBindValue(sqlStmtInsertSrvSetInfo, 3, type);
						setBindValue(sqlStmtInsertSrvSetInfo, 4, value);
						// Insert実行
						sqlStmtInsertSrvSetInfo.execute();
					}
				}
			}

			// トランザクション終了時に commit する.
			db.setTransactionSuccessful();

		} catch (SQLException e) {
			Log.e("CarViewer", CLASS_NAME, e);
			throw e;
		} finally {
			// トランザクション終了(rollback)
			db.endTransaction();

			// sqlStatementクローズ

			if (sqlStmtDeleteVehicleByUser != null) {
				sqlStmtDeleteVehicleByUser.close();
			}

			if (sqlStmtDeleteApplicationKeyByUser != null) {
				sqlStmtDeleteApplicationKeyByUser.close();
			}

			if (sqlStmtDeleteSrvSetByUser != null) {
				sqlStmtDeleteSrvSetByUser.close();
			}
			if (sqlStmtDeleteApplicationKeyByCanBtIdSystem != null) {
				sqlStmtDeleteApplicationKeyByCanBtIdSystem.close();
			}
			if (sqlStmtDeleteSrvSetByCanBtIdSystem != null) {
				sqlStmtDeleteSrvSetByCanBtIdSystem.close();
			}
			if (sqlStmtDeleteVehicleByCanBtIdSystem != null) {
				sqlStmtDeleteVehicleByCanBtIdSystem.close();
			}
			if (sqlStmtInsertApplicationKeyInfo != null) {
				sqlStmtInsertApplicationKeyInfo.close();
			}
			if (sqlStmtInsertVehicleInfo != null) {
				sqlStmtInsertVehicleInfo.close();
			}
			if (sqlStmtInsertSrvSetInfo != null) {
				sqlStmtInsertSrvSetInfo.close();
			}
		}
	}

	/**
	 * DB暗号化用エンコードキー設定
	 * @param encryptionKey DB暗号化用キー
	 */
	public void setEncryptionKey(byte[] encryptionKey) {
		// The field is static, so this key applies to every DbManager instance and must be set
		// before any method that encrypts or decrypts. Lookups encrypt with whichever key is
		// current at call time.
		encryptionKeyDb = encryptionKey;
	}

	/**
	 * トランザクション成功を設定する処理。
	 */
	public void setTransactionSuccessful() {
		// Marks the transaction begun by beginTransaction so that the next endTransaction commits
		// instead of rolling back.
		db.setTransactionSuccessful();
	}
}
