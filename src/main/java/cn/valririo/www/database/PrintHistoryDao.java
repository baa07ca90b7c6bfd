/*
 * Stores and reads print job records in the printHistory table, one row per job uid. insert and
 * update are synchronized on the singleton, while query, queryAllSorted and parseCursor turn rows
 * back into PrintJob objects by column position. update changes only the retry count, state and
 * result message of an existing uid, and deleteOldRecords trims rows by their addTime text.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.hardware.receipt.PrintJob;
import app.log.Logger;
import app.util.DateUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PrintHistoryDao {

	private static PrintHistoryDao instance;

	private SQLiteDatabase database;

	private PrintHistoryDao() {
		database = DatabaseProvider.getDatabase();
	}

	public static PrintHistoryDao getInstance() {
		if (instance == null) {
			instance = new PrintHistoryDao();
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * Refreshes the database handle from DatabaseProvider and creates the table only if it is
	 * absent; always returns true.
	 */
	public boolean createTable() {
		database = DatabaseProvider.getDatabase();
		database.execSQL("CREATE TABLE IF NOT EXISTS printHistory " +
				"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"uid INTEGER," +
				"printAction INT(2)," +
				"retryTime INT(2)," +
				"printState INT(2)," +
				"addTime TEXT," +
				"printData TEXT," +
				"printAbstract TEXT," +
				"printResultMsg TEXT," +
				"printDeviceInfo TEXT," +
				"UNIQUE(uid));");

		return true;
	}

	public synchronized void insert(PrintJob printJob) {
		ContentValues values = new ContentValues();
		values.put("uid", printJob.getUid());
		values.put("printAction", printJob.getPrintAction());
		values.put("retryTime", printJob.getRetryTime());
		values.put("printState", printJob.getPrintState());
		values.put("addTime", printJob.getAddTime());
		values.put("printData", printJob.getPrintData());
		values.put("printAbstract", printJob.getPrintAbstract());
		values.put("printResultMsg", printJob.getPrintResultMsg());
		values.put("printDeviceInfo", printJob.getPrintDeviceInfo());

		// Because of UNIQUE(uid), a second insert with the same uid is rejected and the first row
		// stays as it was.
		database.insert("printHistory", null, values);
	}

	/**
	 * queryString is a where clause whose ? marks are filled from values in order. A null cursor
	 * or no matches gives an empty list, and each row is built by parseCursor.
	 */
	public List<PrintJob> query(String queryString, String[] values) {

		List<PrintJob> results = new ArrayList<>();

		Cursor cursor = database.query("printHistory", null, queryString, values, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PrintJob job = parseCursor(cursor);
					results.add(job);

					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return results;
	}

	public Cursor queryAllSorted(String queryString, String[] values) {
		// The single column string selects every column plus uid again under the name _id, which
		// Android cursor adapters need. Rows come newest addTime first, and the caller must close
		// the cursor.
		String[] columns = {"*, uid _id"};
		return database.query("printHistory", columns, queryString, values, null, null, "addTime desc");
	}

	/**
	 * Expects the cursor to sit on a row with printHistory's full column layout: index 0 is the
	 * row id and is skipped, and indexes 1 to 9 follow the CREATE order.
	 */
	public PrintJob parseCursor(Cursor cursor) {
		long uid = cursor.getLong(1);
		int printAction = cursor.getInt(2);
		int retryTime = cursor.getInt(3);
		int printState = cursor.getInt(4);
		String addTime = cursor.getString(5);
		String printData = cursor.getString(6);
		String printAbstract = cursor.getString(7);
		String printResultMsg = cursor.getString(8);
		String printDeviceInfo = cursor.getString(9);

		PrintJob printJob = new PrintJob();
		printJob.setUid(uid);
		printJob.setPrintAction(printAction);
		printJob.setRetryTime(retryTime);
		printJob.setPrintState(printState);
		printJob.setAddTime(addTime);
		printJob.setPrintData(printData);
		printJob.setPrintAbstract(printAbstract);
		printJob.setPrintResultMsg(printResultMsg);
		printJob.setPrintDeviceInfo(printDeviceInfo);

		return printJob;
	}

	public synchronized void update(PrintJob printJob) {
		ContentValues values = new ContentValues();
		values.put("retryTime", printJob.getRetryTime());
		values.put("printState", printJob.getPrintState());
		values.put("printResultMsg", printJob.getPrintResultMsg());

		// Matches on uid only, so a job that was never inserted updates nothing.
		database.update("printHistory", values, "uid=?", new String[]{printJob.getUid() + ""});
	}

	public void deleteOldRecords() {
		String cutoffDate = DateUtil.getDateOffset(-5);
		Logger.debug("datetimeBeforeWeek===", cutoffDate);
		// addTime is compared as text, so a row is removed only when its addTime sorts before the
		// cutoff date followed by " 00:00:00". Both values need the same sortable format for this
		// to work.
		database.delete("printHistory", "addTime<?", new String[]{cutoffDate + " 00:00:00"});
	}
}
