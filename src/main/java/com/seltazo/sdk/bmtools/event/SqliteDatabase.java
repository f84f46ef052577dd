/*
 * Wraps a SqlDatabase handle behind the DBStorage operations, with guarded, traced reads, writes
 * and single-level transactions. openDatabase or openDatabaseEx must run first: it has DbConfig
 * open the file and keeps the resulting handle in database, and every later call checks isOpen
 * before using it. Each statement is bracketed by SqlTracer.begin and end (or onError) and tagged
 * with the current transaction ticket. Failures are logged and mapped to negative codes or an
 * empty cursor rather than thrown. The exceptions are junit assertions, which abort in the process
 * check, on empty SQL, and when a closed database is used after a close reason was recorded.
 */
package com.seltazo.sdk.bmtools.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.thread.BMHandlerThread;
import com.seltazo.sdk.bmtools.log.CallerInfo;
import com.seltazo.sdk.bmtools.log.Logger;
import com.seltazo.sdk.bmtools.log.StackLocator;

import java.util.HashMap;

import junit.framework.Assert;

public class SqliteDatabase implements DBStorage{
	/**
	 * Log tag; openDatabaseEx appends the file name, so "/data/x/app.db" gives
	 * "bm.sdk.storage.SqliteDB.app.db".
	 */
	private String TAG = "bm.sdk.storage.SqliteDB";
	protected SqlDatabase database = null;
	private TransactionListener listener = null;
	/**
	 * Owns opening and the key; it is set to null when opening fails, so getKey then returns null.
	 */
	private DbConfig config = new DbConfig();
	/**
	 * Once set non-empty by closeWithReason, any later isOpen call on the closed handle fails an
	 * assertion carrying this text.
	 */
	private String closeReason = "";
	private String name = "";

	public interface NameListProvider{
		public String[] getColumnNames();
	}
	
	/**
	 * Callbacks fire only after a successful begin or end, and before the handle is closed.
	 */
	public interface TransactionListener {
		public void onBeginTransaction();
		public void onEndTransaction();
		public void onBeforeClose();
	}

	public SqliteDatabase() {
	}

	public SqliteDatabase(TransactionListener l) {
		this.listener = l;
	}

	public static boolean checkTable(SqliteDatabase db,String table) {
		return SqlDatabase.tableExists(db.database, table);
	}

	/**
	 * Fails an assertion when the current process name differs from the package name, so the
	 * database is opened only from the app's default process; if either name is unknown the check
	 * is skipped.
	 */
	private void checkProcess(String path) {
		String processName = AppContext.getProcessName();
		String packagename = AppContext.getPackageName();
		Logger.infof(TAG,"check process, processName = %s, packagename = %s, path = %s",processName, packagename, path);
		if (processName == null || packagename == null) {
			return;
		}
		if (!packagename.equals(processName)) {
			Assert.assertTrue("processName:" + processName + "  packagename:"
					+ packagename,false);
		}
	}
	
	/**
	 * Returns "" when Util.isNullOrNil is true, otherwise a quoted SQL literal, e.g. it's becomes
	 * 'it''s'.
	 */
	public static String escapeSql(String str)
	{
		str = Util.isNullOrNil(str)?"":DatabaseUtils.sqlEscapeString(str);
		return str;
	}
	public void close() {
		closeWithReason(null);
	}
	public String getName(){ return name;}
	/**
	 * Passes -1, which beginTransaction accepts only on the main thread.
	 */
	public synchronized long beginDefaultTransaction()
	{
		return beginTransaction(-1);
	}
	public boolean isReady(){
		return config.isReady();
	}


	// Returns true when the database is unset or closed.
	@Override
	public boolean isClosed() {

		return (null == database || !database.isOpen());
	}

	
	@Override
	public Cursor queryDistinct(String sql,String[] selectionArgs,boolean fillRow) {
		Assert.assertTrue("sql is null ", !Util.isNullOrNil(sql));
		if(!isOpen())
		{
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return EmptyCursors.create(); 
		}
		Cursor rc = null;
		SqlTracer.begin();
		try {
			rc = database.rawQuery(sql, selectionArgs);	
			SqlTracer.end(sql,rc,transactionTicket,true);
		} catch (Exception e) {
			Logger.error(TAG, "execSQL Error :" + e.getMessage());
			SqlTracer.onError(e);
			rc = EmptyCursors.create();
		}
		return rc;
	}

	/**
	 * Same as openDatabaseEx with tryRecoverFailed set to false.
	 */
	public boolean openDatabase(String path,HashMap<Integer,NameListProvider> histories,boolean tryRecoverCorrupt){
		return this.openDatabaseEx(path, histories, tryRecoverCorrupt, false);		
	}
	
	public boolean openDatabaseEx(String path,
			HashMap<Integer, NameListProvider> histories,
			boolean tryRecoverCorrupt, boolean tryRecoverFailed) {
		int idx = path.lastIndexOf("/");
		if (idx != -1) {
			TAG += "." + path.substring(idx + 1);
		}
		checkProcess(path);
		// A false result and a null handle are both treated as failure, leaving the object closed
		// with no config.
		if (!config.initDb(path, histories,tryRecoverCorrupt, tryRecoverFailed)) {
			database = null;
			config = null;
			Logger.error(TAG,"initDB failed.");
			return false;
		}
		if (config.getDatabase() == null) {
			database = null;
			config = null;
			Logger.error(TAG, "initDB failed.");
			return false;
		}
		database = config.getDatabase();
		return true;
	}
	
	/**
	 * A null reason keeps any earlier closeReason; the listener is told before the handle goes
	 * away, and database is nulled so isClosed and isOpen then report closed.
	 */
	public void closeWithReason(String reason) {
		if (database == null) {
			return;
		}
		
		if (listener != null) {
			listener.onBeforeClose();
		}
		
		Logger.infof(TAG,"begin close db, inTrans:%b ticket:%s  thr:%d {%s}" ,inTransaction(),
				Long.toHexString(transactionTicket),Thread.currentThread().getId(),StackLocator.newFormatter());
		
		CallerInfo.Stopwatch sw = new CallerInfo.Stopwatch();
		if (reason != null) {
			closeReason = reason;
		}
		database.close();
		database = null;
		Logger.debugf(TAG,"end close db time:%d" ,sw.elapsedMillis());

	}

	public boolean dropTable(String sql) {
		if(!isOpen())
		{
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return false; 
		}		
		try {
			database.execSQL("DROP TABLE " + sql);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "drop table Error :" + e.getMessage());
			SqlTracer.onError(e);
		}
		return false;
	}

	/**
	 * Returns -2 when closed and -1 when the delete throws; otherwise the row count from the
	 * handle.
	 */
	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		if(!isOpen())
		{
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return -2; 
		}
		int rc = -1;
		SqlTracer.begin();
		try {
			rc = database.delete(table, whereClause, whereArgs);
			SqlTracer.end(table,null,transactionTicket,true);
		} catch (Exception e) {
			Logger.error(TAG, "delete Error :" + e.getMessage());
			SqlTracer.onError(e);
		}
		return rc;
	}

	/**
	 * Closes the handle if the object is collected while still open; a null database makes this a
	 * no-op.
	 */
	@Override
	protected void finalize()  {
		closeWithReason(null);
	}

	public String getKey() {
		return config == null ? null : config.getKey();
	}
	public String getPath() {
		if(!isOpen())
		{
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return null;
		}
		return database.getPath();
	}

	/**
	 * 0 means no transaction; otherwise the packed value handed out by beginTransaction, which
	 * endTransaction must get back unchanged.
	 */
	private long transactionTicket = 0;
	public synchronized boolean inTransaction()
	{
		if(!isOpen())
		{
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return false; 
		}
		return transactionTicket>0;
	}

	/**
	 * Returns -2 when closed and -1 on an exception; otherwise the handle's insert result.
	 */
	@Override
	public long insert(String table, String nullColumnHack, ContentValues values) {
		if(!isOpen())
		{
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return -2; 
		}
		long rc = -1;
		SqlTracer.begin();
		try {
			rc = database.insert(table, nullColumnHack, values);
			SqlTracer.end(table,null,transactionTicket,true);
		} catch (Exception e) {
			Logger.error(TAG, "insert Error :" + e.getMessage());
			SqlTracer.onError(e);
		}
		return rc;
	}

	/**
	 * Besides reporting state, this enforces the close-reason rule: a closed handle with an empty
	 * closeReason yields false, with a recorded reason it throws.
	 */
	public boolean isOpen() {
		if(database!=null && database.isOpen())
			return true;
		Assert.assertTrue("DB has been closed :[" + closeReason+ "]",Util.isNullOrNil(closeReason));
		return false;
	}

	/**
	 * Returns -4 when closed, -1 when a transaction is already open (no nesting), -2 when a
	 * background thread passes -1, -3 if the handle throws, else the new ticket. A non-main thread
	 * must pass some id other than -1, but that id is only logged; the ticket records the real
	 * current thread.
	 */
	public synchronized long beginTransaction(long paramThreadId) {
		long rc = -1;
		long nowThreadId = Thread.currentThread().getId(); 
		Logger.infof(TAG,"beginTransaction thr:(%d,%d) ticket:%d db:%b  {%s}" ,paramThreadId,nowThreadId,transactionTicket,isOpen(),StackLocator.newFormatter());
		if (!isOpen()) {
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return -4;
		} else if (transactionTicket > 0) {
			Logger.error(TAG, "ERROR beginTransaction transactionTicket:"
					+ transactionTicket);
			return rc;
		} else if (!BMHandlerThread.isMainThread() && paramThreadId == -1) {
			Logger.errorf(TAG,
						"FORBID: beginTrans UNKNOW_THREAD ParamID:%d nowThr:%d",
							paramThreadId, nowThreadId);
			return -2;
		}

		try {
			SqlTracer.begin();
			database.beginTransaction();
			SqlTracer.end("beginTrans",null,0,true);
		} catch (Exception e) {
			Logger.error(TAG, "beginTransaction Error :" + e.getMessage());
			SqlTracer.onError(e);
			return -3; 
		}
		// Ticket: low 31 bits of the start time, thread id in the high word.
		transactionTicket = 0x7fffFFFF & Util.nowMilliSecond();
		// Example: on thread 12 the ticket is (12 << 32) plus the time bits, so endTransaction
		// recovers 12 by shifting right 32.
		transactionTicket |= (0x7fffffffL & nowThreadId)<<32;
		if (listener != null) {
			listener.onBeginTransaction();
		}
		return transactionTicket;
	}

	/**
	 * Returns -4 when closed, -1 for a ticket that is not the current one, -2 when called from a
	 * thread other than the one that began, -3 if the handle throws, and 0 on success. The ticket
	 * is cleared only on success, so after -3 the transaction still counts as open.
	 */
	public synchronized int endTransaction(long ticket) {
		long beginTime = Util.nowMilliSecond();
		long nowThreadId = Thread.currentThread().getId();
		Logger.infof(TAG,"endTransaction thr:%d ticket:(%d,%d) db:%b  {%s} " ,nowThreadId,ticket, transactionTicket, isOpen(),StackLocator.newFormatter());
		if (!isOpen()) {
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return -4; 
		}
		if (ticket != transactionTicket) {
			Logger.error(TAG,"ERROR endTransaction ticket:" + ticket + " transactionTicket:" + transactionTicket);
			return -1;
		}
		
		
		// The mask drops the sign bit, matching the 31-bit mask used when the thread id was
		// packed.
		long paramThreadId = (0x7fffffffL & (ticket>>32));
		if(paramThreadId != nowThreadId)
		{
			Logger.errorf(TAG,"FORBID: endTrans UNKNOW_THREAD ticket:%s ParamID:%d nowThr:%d",Long.toHexString(ticket),paramThreadId,nowThreadId);
			return -2;
		}
		
		
		try {
			SqlTracer.begin();
			database.endTransaction();
			Logger.infof(TAG,"endTransaction Succ Time:%d thr:%d ticket:(%d,%d) db:%b  {%s} " 
				,Util.milliSecondsToNow(beginTime),nowThreadId,ticket,transactionTicket,isOpen(),StackLocator.newFormatter());

			SqlTracer.end("endTrans",null,0,true);
		} catch (Exception e) {
			Logger.error(TAG, "endTransaction Error :" + e.getMessage());
			SqlTracer.onError(e);
			return -3;  
		}
		transactionTicket = 0;
		if (listener != null) {
			listener.onEndTransaction();
		}
		return 0;
	}

	/**
	 * Returns false when closed or on most SQL errors; an error message containing "no such table"
	 * instead clears the config's cached settings and then fails an assertion, so that case
	 * throws.
	 */
	@Override
	public boolean createTable(String tableName,String sqlCreate) {
		Assert.assertTrue("sql is null ", !Util.isNullOrNil(sqlCreate));
		if(!isOpen())
		{
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return false; 
		}
		SqlTracer.begin();
		try {
			database.execSQL(sqlCreate);
			SqlTracer.end(sqlCreate,null,transactionTicket,true);
			return true;
		} catch (Exception e) {
			String errMsg = e.getMessage();
			Logger.error(TAG, "execSQL Error :" + errMsg);
			if(errMsg!=null && errMsg.contains("no such table")){
				config.clearIniCache();
				Assert.assertTrue("clean ini cache and reboot",false);
			}
			SqlTracer.onError(e);
			return false;
		}
	}


	/**
	 * On a closed handle or any exception the caller gets an empty cursor, never null, so results
	 * can be iterated without a null check.
	 */
	@Override
	public Cursor query(String table, String[] columns, String selection,String[] selectionArgs, String groupBy, String having,String orderBy) {
		Cursor rc = null;
		if(!isOpen())
		{
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return EmptyCursors.create(); 
		}
		SqlTracer.begin();
		try {
			rc = database.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);
			SqlTracer.end(table,rc,transactionTicket,true);
		} catch (Exception e) {
			Logger.error(TAG, "execSQL Error :" + e.getMessage());
			SqlTracer.onError(e);
			rc = EmptyCursors.create();
		}
		return rc;
	}

	/**
	 * Executes the SQL exactly as given; the arguments are bound by the handle, and callers
	 * building literals into sql can use escapeSql.
	 */
	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Assert.assertTrue("sql is null ", !Util.isNullOrNil(sql));
		if(!isOpen())
		{
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return EmptyCursors.create(); 
		}
		Cursor rc = null;
		SqlTracer.begin();
		try {
			rc = database.rawQuery(sql, selectionArgs);	
			SqlTracer.end(sql,rc,transactionTicket,true);
		} catch (Exception e) {
			Logger.error(TAG, "execSQL Error :" + e.getMessage());
			SqlTracer.onError(e);
			rc = EmptyCursors.create();
		}
		return rc;
	}

	/**
	 * Returns -2 when closed and -1 on an exception; otherwise the handle's replace result.
	 */
	@Override
	public long replace(String table, String nullColumnHack,ContentValues values) {
		if(!isOpen())
		{
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return -2; 
		}
		long rc = -1;
		SqlTracer.begin();
		try {
			rc = database.replace(table, nullColumnHack, values);
			SqlTracer.end(table,null,transactionTicket,true);
		} catch (Exception e) {
			Logger.error(TAG, "repalce  Error :" + e.getMessage());
			SqlTracer.onError(e);
		}
		return rc;
	}

	/**
	 * Returns -2 when closed and -1 on an exception; otherwise the number of rows updated.
	 */
	@Override
	public int update(String table, ContentValues values, String whereClause,String[] whereArgs) {
		if(!isOpen())
		{
			Logger.errorf(TAG,"DB IS CLOSED ! {%s}",StackLocator.newFormatter());
			return -2; 
		}
		int rc = -1;
		SqlTracer.begin();
		try {
			rc = database.update(table, values, whereClause, whereArgs);
			SqlTracer.end(table,null,transactionTicket,true);
		} catch (Exception e) {
			Logger.error(TAG, "update Error :" + e.getMessage());
			SqlTracer.onError(e);
		}
		return rc;
	}
}
