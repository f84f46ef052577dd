/*
 * Stores media items, recently used local entries and device binding records in one SQLite
 * database with three tables. The tables are all created together on first open and dropped and
 * recreated on any version change. Each insert, delete and query method opens the writable
 * database itself, so callers need no setup beyond constructing the helper. Media rows are matched
 * by path for lookups and by title for history removal, local entries by title and device serial,
 * and device records by device serial. Only insert(OnlineMediaItem) and delete(OnlineMediaItem)
 * notify the registered change listener.
 */
package com.midelin.xiha.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.bean.localRecentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class XihaDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Log tag used for the delete messages.
     */
    public static final String TAG = "XIHA_DB";
    public static final String DB_NAME = "xiha_database";
    /**
     * Version passed by the two shorter constructors; a higher value than the one stored makes
     * SQLiteOpenHelper call onUpgrade, which wipes the tables.
     */
    public static final int XIHA_DB_VERSION = 1;
    public static final String DB_NAME_TABLE = "xiha_database_common";
    public static final String DB_TABLE_LOCAL = "localContent";
    public static final String DB_TABLE_DEVINFO = "DevInfo";
    public static final String DB_CONFIG="config";

    /**
     * Holds a single listener; each set call replaces the previous one, and null switches
     * notifications off.
     */
    private IDataBaseChangeListener mListener;
    public void setOnDataBaseChangeListener(IDataBaseChangeListener l){
        mListener = l;
    }
    
    /**
     * The null argument selects the default cursor factory. The two constructors below chain here
     * with the default version, and the one without a name also uses the default file name.
     */
    public XihaDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
    public XihaDatabaseHelper(Context context, String name) {
        this(context, name, XIHA_DB_VERSION);
    }
    public XihaDatabaseHelper(Context context) {
        this(context,DB_NAME, XIHA_DB_VERSION);
    }  


    /**
     * SQLiteOpenHelper calls this only when the database file is first created, before any other
     * use.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        doCreateDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the rows of the media, local and device-info tables; nothing
        // is carried over.
        db.execSQL("DROP TABLE IF EXISTS "+DB_NAME_TABLE);
        db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_LOCAL);
        db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_DEVINFO);
        // Recreating the tables through onCreate leaves the schema identical to a fresh install.
        onCreate(db);
    }
    
    private void doCreateDB(SQLiteDatabase db){
        // Because id is INTEGER PRIMARY KEY, it aliases the rowid: a null id gets the next number,
        // and a repeated id makes the insert fail.
        db.execSQL("create table "+DB_TABLE_LOCAL
                + "(id INTEGER PRIMARY KEY,title TEXT,devSN TEXT,type TEXT)");
        // The media table has no key or unique constraint and stores every field as text, so the
        // same item can be inserted more than once.
        db.execSQL("create table "+DB_NAME_TABLE
                + "(id TEXT,title TEXT,open_id TEXT,thumbUrl TEXT,type TEXT,description TEXT,category TEXT,"
                + "create_time TEXT,path TEXT,size TEXT,isDownload TEXT)");
        db.execSQL("create table "+DB_TABLE_DEVINFO
                + "(uid TEXT,did TEXT,nickName TEXT,devSN TEXT,familyRole TEXT)");
    }

    /**
     * Removes every media row whose path matches and returns the count removed, or -1 for a null
     * item.
     */
    public int delete(OnlineMediaItem item) {
        int res = -1;
        if (item == null) {
            return res;
        }
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        String selection = "path=?";
        String[] selectionArgs = { item.getPath() };
        // Issue SQL statement.
        res = db.delete(DB_NAME_TABLE, selection, selectionArgs);
        Log.d(TAG, " delete message:" + item.getPath() + ", res:" + res);
        // The listener fires after the delete whether or not any row matched, so a result of 0
        // still reports a deletion.
        if (mListener != null) mListener.onDataDelete(item);
        return res;
    }
    /**
     * Removes all device records with the item's serial and returns the count; no listener is
     * called.
     */
    public int delete(BindInfo item) {
        int res = -1;
        if (item == null) {
            return res;
        }
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        String selection = "devSN=?";
        String[] selectionArgs = { item.getDevSN() };
        // Issue SQL statement.
        res = db.delete(DB_TABLE_DEVINFO, selection, selectionArgs);
        Log.e(TAG, "delete message:" + item.getDevSN() + ", res:" + res);
        return res;
    }
    
    /**
     * Matches on title alone, so the entry is removed for every device serial that shares that
     * title.
     */
    public int deleteLocalRecent(localRecentInfo item) {
        int res = -1;
        if (item == null) {
            return res;
        }
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        String selection = "title=?";
        String[] selectionArgs = { item.getTitle() };
        // Issue SQL statement.
        res = db.delete(DB_TABLE_LOCAL, selection, selectionArgs);
        return res;
    }
    

    /**
     * Returns the new rowid, or -1 if the item is null or SQLiteDatabase.insert reports a failure.
     */
    public long insert(OnlineMediaItem item) {
        long res = -1;
        if (item == null) {
            return res;
        }
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("title", item.getTitle());
        cv.put("open_id", item.getOpenId());
        cv.put("thumbUrl", item.getThumb());
        cv.put("type", item.getType());
        cv.put("description", item.getDescription());
        cv.put("category", item.getCategory());
        cv.put("create_time", item.getCreatetime());
        cv.put("path", item.getPath());
        cv.put("size", item.getSize());
        cv.put("isDownload",item.getIsDownload());

        res = db.insert(DB_NAME_TABLE, null, cv);
        // Notification happens even when res is -1.
        if (mListener != null) mListener.onDataInsert(item);
        return res;
    }
    
    /**
     * Returns -1 for a null item or when the insert fails, for example on an id already present in
     * the table.
     */
    public long insertLocalRecent(localRecentInfo item){
    	long res = -1;
        if (item == null) return res;
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("title", item.getTitle());
        cv.put("devSN", item.getDevSN());
        cv.put("type", item.getType());
      
        res = db.insert(DB_TABLE_LOCAL, null, cv);
        return res;
    }
    
    /**
     * Appends a device record. Nothing stops a second record with the same serial, and
     * query(BindInfo) then returns only the first one read.
     */
    public long insertDevInfo(BindInfo item){
    	long res = -1;
        if (item == null) return res;
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("uid", item.getUid());
        cv.put("did", item.getDid());
        cv.put("nickName", item.getNickName());
        cv.put("devSN", item.getDevSN());
        cv.put("familyRole", item.getfamilyRole());
        res = db.insert(DB_TABLE_DEVINFO, null, cv);
        return res;
    }

    /**
     * Returns a new item built from the first row with the same path, or null when the argument is
     * null or nothing matches; the argument itself is left unchanged.
     */
    public OnlineMediaItem query(OnlineMediaItem item) {
        if (item == null) {
            return null;
        }
        // SELECT CONTENT FROM TABLE
        SQLiteDatabase db = getWritableDatabase();
        // BUILD SELECTIONS
        String selection = "path=?";
        String[] selectionArgs = { item.getPath() };
        Cursor cursor = db.query(DB_NAME_TABLE, null, selection,
                selectionArgs, null, null, null);

        // A null cursor is treated the same as no match.
        if (cursor == null) {
            return null;
        }
        OnlineMediaItem tmp = null;
        while (cursor.moveToNext()) {
            String rowPath = cursor.getString(cursor.getColumnIndex("path"));
            // Repeats the WHERE test in Java; the break stops at the first matching row, so later
            // duplicates are ignored.
            if (rowPath.equals(item.getPath())) {
                String id= cursor.getString(cursor.getColumnIndex("id"));
                String tt = cursor.getString(cursor.getColumnIndex("title"));
                String open_id = cursor.getString(cursor.getColumnIndex("open_id"));
                String thumbUrl = cursor.getString(cursor.getColumnIndex("thumbUrl"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String category = cursor.getString(cursor.getColumnIndex("category"));
                String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String size = cursor.getString(cursor.getColumnIndex("size"));
                String isDownload = cursor.getString(cursor.getColumnIndex("isDownload"));


                tmp = new OnlineMediaItem();
                tmp.setId(id);
                tmp.setCategory(category);
                tmp.setPath(path);
                tmp.setCreatetime(create_time);
                tmp.setOpenId(open_id);
                tmp.setThumb(thumbUrl);
                tmp.setDescription(description);
                tmp.setTitle(tt);
                tmp.setSize(size);
                tmp.setIsDownload(isDownload);

                break;
            }
        }
        cursor.close();

        return tmp;
    }

    /**
     * Returns true when a local entry of any device has this title, false for a null item or no
     * match.
     */
    public boolean query(localRecentInfo item) {
        if (item == null) {
            return false;
        }
        boolean isExisted=false;
        // SELECT CONTENT FROM TABLE
        SQLiteDatabase db = getWritableDatabase();
        // BUILD SELECTIONS
        String selection = "title=?";
        String[] selectionArgs = { item.getTitle() };
        Cursor cursor = db.query(DB_TABLE_LOCAL, null, selection,
                selectionArgs, null, null, null);

        if (cursor == null) {
            return isExisted;
        }
        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            if (title.equals(item.getTitle())) {
                isExisted=true;
                break;
            }
        }
        cursor.close();
        return isExisted;
    }
    
    /**
     * Builds a new BindInfo from the first record with the same serial, or returns null for a null
     * argument or no match.
     */
    public BindInfo query(BindInfo item) {
        if (item == null) {
            return null;
        }
 
        // SELECT CONTENT FROM TABLE
        SQLiteDatabase db = getWritableDatabase();
        // BUILD SELECTIONS
        String selection = "devSN=?";
        String[] selectionArgs = { item.getDevSN() };
        Cursor cursor = db.query(DB_TABLE_DEVINFO, null, selection,
                selectionArgs, null, null, null);

        if (cursor == null) {
            return null;
        }
        BindInfo tmp = null;
        while (cursor.moveToNext()) {
            String rowDevSN = cursor.getString(cursor.getColumnIndex("devSN"));
            if (rowDevSN.equals(item.getDevSN())) {
            	String uid= cursor.getString(cursor.getColumnIndex("uid"));
                String did = cursor.getString(cursor.getColumnIndex("did"));
                String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                String devSN = cursor.getString(cursor.getColumnIndex("devSN"));
                String familyRole = cursor.getString(cursor.getColumnIndex("familyRole"));

                tmp = new BindInfo();
                tmp.setUid(uid);
                tmp.setDid(did);
                tmp.setNickName(nickName);
                tmp.setDevSN(devSN);
                tmp.setfamilyRole(familyRole);

                break;
            }
        }
        cursor.close();

        return tmp;
    }

    /**
     * Reads the whole media table into new items. DISTINCT folds rows that are identical in every
     * column, such as those produced by repeated inserts of one item.
     */
    public ArrayList<OnlineMediaItem> getAllInfo() {

        ArrayList<OnlineMediaItem> ary = new ArrayList<OnlineMediaItem>();

        // SELECT CONTENT FROM TABLE
        SQLiteDatabase db = getWritableDatabase();

        // Because id is TEXT, the sort compares strings: "10" comes before "9".
        Cursor cursor = db.rawQuery("select DISTINCT * from "+DB_NAME_TABLE+" order by id asc", null);

        if (cursor == null) {
            return ary;
        }
        // Unlike query(OnlineMediaItem), this loop does not copy isDownload onto the items it
        // builds.
        OnlineMediaItem temp = null;
        while (cursor.moveToNext()) {
            String id= cursor.getString(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String open_id = cursor.getString(cursor.getColumnIndex("open_id"));
            String thumbUrl = cursor.getString(cursor.getColumnIndex("thumbUrl"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String size=cursor.getString(cursor.getColumnIndex("size"));

            temp = new OnlineMediaItem();
            temp.setId(id);
            temp.setCategory(category);
            temp.setPath(path);
            temp.setCreatetime(create_time);
            temp.setOpenId(open_id);
            temp.setThumb(thumbUrl);
            temp.setDescription(description);
            temp.setTitle(title);
            temp.setSize(size);
            ary.add(temp);
        }
        cursor.close();

        return ary;
    }
    

    /**
     * Deletes every media row with the item's title rather than its path and returns the count;
     * the listener is not told.
     */
    public int deleteHistory(OnlineMediaItem item){
    	 int res = -1;
         if (item == null) {
             return res;
         }
         // Gets the data repository in write mode
         SQLiteDatabase db = getWritableDatabase();

         String selection = "title=?";
         String[] selectionArgs = { item.getTitle() };
         // Issue SQL statement.
         res = db.delete(DB_NAME_TABLE, selection, selectionArgs);
         return res;
    }
    
    /**
     * Returns one page of a device's recent entries as title and type pairs taken in descending id
     * order. firstResult is the offset and maxResult the page size, passed to SQLite's LIMIT
     * offset,count.
     */
    public ArrayList<localRecentInfo> getLocalRecent(String Sn,int firstResult, int maxResult) {

        ArrayList<localRecentInfo> ary = new ArrayList<localRecentInfo>();

        // SELECT CONTENT FROM TABLE
        SQLiteDatabase db = getWritableDatabase();

        // The inner query sorts by id descending, and DISTINCT then collapses repeated title and
        // type pairs before the page is cut. For example, rows 1 a, 2 b, 3 a with the same type
        // give two entries, a and b. String.valueOf turns a null serial into the text "null".
        Cursor cursor = db.rawQuery("select DISTINCT * from(select title,type from "+DB_TABLE_LOCAL+" where devSN = ?"+
        		" order by id desc) limit ?,?", new String[]{String.valueOf(Sn),String.valueOf(firstResult),String.valueOf(maxResult)});

        if (cursor == null) {
            return ary;
        }
        localRecentInfo temp = null;
        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String type = cursor.getString(cursor.getColumnIndex("type"));

            temp = new localRecentInfo();
            // No id column is selected, so each entry's id is set to null.
            temp.setId(null);
            temp.setTitle(title);
            temp.setType(type);
            ary.add(temp);
        }
        cursor.close();

        return ary;
    }
    

    /**
     * Copies the app's database file into a mydb folder on external storage as xihadb.db,
     * replacing any earlier copy. Errors are printed and not rethrown.
     */
    private static void copyDatabaseToSdcard(Context context) throws IOException {// 复制数据库函数
    	File sdcardFile =new File(Environment.getExternalStorageDirectory().getPath()+"/mydb" );
        if(!sdcardFile.exists()){
        	try{ 
        		sdcardFile.mkdir(); 
        		}catch (Exception e) { 
        			e.printStackTrace(); 
        			}
        }
        
    	File   fileTo=new   File(sdcardFile,"xihadb.db"); 
        try {
        	if(fileTo.exists()){
        		fileTo.delete();
        	}
        	
        	fileTo.createNewFile();

        	FileInputStream  fis = new FileInputStream ("/data/data/com.midelin.xiha/databases/xiha_database");
    		// The whole file is read into one buffer sized by available().
    		int iLen = fis.available(); 
    		byte[] buffer = new byte[iLen]; 
    		fis.read(buffer); 
    		fis.close(); 

    		FileOutputStream fos = new FileOutputStream(fileTo); 
    		fos.write(buffer);
    		fos.close(); 	
		} catch (Exception e) {
			e.printStackTrace();
		}   	
    	}
}
