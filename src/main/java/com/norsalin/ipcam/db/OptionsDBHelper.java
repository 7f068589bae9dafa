/*
 * Stores login accounts in an SQLite table, one row per user name with its password and three 0/1
 * flags for remembering the password, logging in automatically and being the last account used.
 * open() builds the inner DBHelper and fills the shared database field that every other method
 * uses, so it must come first, and close() ends that use by nulling the field. Insert and update
 * turn a UserAccount into column values, while the queries hand their cursor to convertAll, which
 * builds UserAccount objects and returns null rather than an empty array when nothing matches.
 * updateState keeps at most one row marked as last account.
 */
package com.norsalin.ipcam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OptionsDBHelper {
	private static final String TAG = "---OptionsDBHelper---";
	private static final boolean D = true;
	
	private static final String DB_NAME = "options.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes onUpgrade drop the table, discarding every
	 * saved account.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Must name the same table DBHelper creates, since this class queries it while DBHelper
	 * defines it separately.
	 */
	private static final String DB_TABLE = "accounts";
	
	private Context mContext;
	private DBHelper dbHelper;
	/**
	 * Set by open() and cleared by close(); all data methods require it to be set.
	 */
	private SQLiteDatabase database;
	
	public OptionsDBHelper(Context context){
		mContext = context;
	}
	
	public boolean isOpen(){
		return database.isOpen();
	}
	
	/*************************************************************************
	 * <br>功能简述:打开数据库，如果不存在则创建后再打开
	 * <br>功能详细描述:
	 * <br>注意:
	 * @return 是否成功以可写方式打开或创建数据库
	 * @throws SQLiteException 打开失败
	 *************************************************************************/
	public boolean open()throws SQLiteException{
		boolean canReadWrite = false;
		// Each call builds a fresh helper; the first database access below creates the file and
		// runs onCreate when it does not yet exist.
		dbHelper = new DBHelper(mContext, DB_NAME, null, DB_VERSION);
		try {
			database = dbHelper.getWritableDatabase();
			canReadWrite = true;
		} catch (SQLiteException e) {
			// The read-only fallback still lets queries work, and the false result tells the
			// caller writes are not possible; if this also throws, the exception leaves open().
			database = dbHelper.getReadableDatabase();
			canReadWrite = false;
		}
		return canReadWrite;
	}
	
	/*************************************************************************
	 * <br>功能简述:打开数据库辅助类
	 * <br>功能详细描述:
	 * <br>注意:
	 *************************************************************************/
	public class DBHelper extends SQLiteOpenHelper{

		public static final String TAG = "---DBHelper---";
		public static final boolean D = true;

		private static final String DB_TABLE = "accounts";
		private static final int DB_VERSION = 1;

		private static final String KEY_USERNAME = "UserName";
		private static final String KEY_PASSWORD = "PassWord";
		private static final String KEY_REMB_PWD = "RembPwd";
		private static final String KEY_AUTO_LOG = "AutoLog";
		private static final String KEY_LAST_ACC = "LastAcc";
		
		/**
		 * UserName is the primary key, so each name appears once and inserting an existing name
		 * fails; the flag columns default to remember password on, auto login off and not last
		 * account.
		 */
		private static final String CREATE_TABLE_SQL =
				"CREATE TABLE "+ DB_TABLE + " ("+
				KEY_USERNAME + " VARCHAR(32) NOT NULL PRIMARY KEY, "
				+ KEY_PASSWORD + " VARCHAR(32) NOT NULL, "
				+ KEY_REMB_PWD + " BIT(1) DEFAULT 1, "
				+ KEY_AUTO_LOG + " BIT(1) DEFAULT 0, "
				+ KEY_LAST_ACC + " BIT(1) DEFAULT 0" 
				+ ");";
		
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, so changing this statement does
			// not alter an existing table without a version bump.
			db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the table before recreating it, so an upgrade loses all stored accounts rather
			// than migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
			if(D)Log.i(TAG, "Upgrade");
		}

	}
	
	/*************************************************************************
	 * <br>功能简述:账户包含如下内容：账号，密码，是否记住密码，是否自动登陆，是不为上次登陆的账号
	 * <br>功能详细描述:用来填充数据表
	 * <br>注意:
	 *************************************************************************/
	public class UserAccount{
		private String mUserName = "";
		private String mPassWord = "";
		private boolean mRembPwd = true;
		private boolean mAutoLog = false;
		private boolean mLastAcc = false;
		
		public UserAccount(){
	
		}
		
		/**
		 * Argument order differs from field order: lastAccount comes third, before rempwd and
		 * autolog, so swapped booleans still compile.
		 */
		public UserAccount(String username, String password, boolean lastAccount, boolean rempwd, boolean autolog){
			mUserName = username;
			mPassWord = password;
			mRembPwd = rempwd;
			mAutoLog = autolog;
			mLastAcc = lastAccount;
		}
		
		public void setUserName(String un){
			mUserName = un;
		}
		public String getUserName(){
			return mUserName;
		}
		public void setPassWord(String pwd){
			mPassWord = pwd;
		}
		public String getPassWord(){
			return mPassWord;
		}
		public void setRembPwd(boolean rem){
			mRembPwd = rem;
		}
		public boolean getRembPwd(){
			return mRembPwd;
		}
		public void setAutoLog(boolean auto){
			mAutoLog = auto;
		}
		public boolean getAutoLog(){
			return mAutoLog;
		}
		public void setLastAcc(boolean la){
			mLastAcc = la;
		}
		public boolean getLastAcc(){
			return mLastAcc;
		}
		@Override
		public String toString() {
			String info = "账号:" + mUserName
						  + ",密码:" + mPassWord 
						  + ",记住密码:" + mRembPwd
						  + ",自动登录:" + mAutoLog
						  + ",是否为上次账号:" + mLastAcc;
			return info;
		}
		
	}
	
	/*************************************************************************
	 * <br>功能简述:关闭数据库
	 * <br>功能详细描述:
	 * <br>注意:
	 *************************************************************************/
	public void close(){
		// Nulling the field makes a repeated close() do nothing and requires open() again before
		// any query.
		if(database != null){
			database.close();
			database = null;
		}
		if(D)Log.e(TAG, "close()");
	}
	
	/*************************************************************************
	 * <br>功能简述:更新最后登陆设备状态
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param userName 最后登陆账号
	 *************************************************************************/
	public void updateState(String userName){
		if(userName != null){
			// The matching row is set to 1, then every other row to 0, so at most one row keeps
			// the flag. A userName that matches no row leaves every row at 0.
			database.execSQL("UPDATE " + DB_TABLE + " SET " + DBHelper.KEY_LAST_ACC + " = 1 WHERE " + DBHelper.KEY_USERNAME +  " = ?;", new Object[]{userName});
			database.execSQL("UPDATE " + DB_TABLE + " SET " + DBHelper.KEY_LAST_ACC + " = 0 WHERE " + DBHelper.KEY_USERNAME + " <> ?;", new Object[]{userName});
		}else{
			// A null name clears the flag on every row, so queryLastAcc then returns null.
			database.execSQL("UPDATE " + DB_TABLE + " SET " + DBHelper.KEY_LAST_ACC + " = 0 ;");
		}
		
	}

	/*************************************************************************
	 * <br>功能简述:插入数据
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param userAccount 账户包含如下内容
	 * @return 插入数据的location， 或者-1 如果插入失败
	 *************************************************************************/
	public long insert(UserAccount userAccount){
		ContentValues values = new ContentValues();
		values.put(DBHelper.KEY_USERNAME, userAccount.getUserName());
		values.put(DBHelper.KEY_PASSWORD, userAccount.getPassWord());
		// Stored as 1 or 0; convertAll reads only exactly 1 back as true.
		values.put(DBHelper.KEY_REMB_PWD, userAccount.getRembPwd() ? 1 : 0);//true - 1, false - 0
		values.put(DBHelper.KEY_AUTO_LOG, userAccount.getAutoLog() ? 1 : 0);//true - 1, false - 0
		values.put(DBHelper.KEY_LAST_ACC, userAccount.getLastAcc() ? 1 : 0);//true - 1, false - 0
		
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// when the user name already exists.
		return database.insert(DB_TABLE, null, values);
	}
	
	/*************************************************************************
	 * <br>功能简述:删除单条数据
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param name 要删除用户的name
	 * @return 删除数据的个数
	 *************************************************************************/
	public long deleteOne(String name){
		// String.valueOf turns a null name into the text "null", which matches only a user
		// literally named that; the count is 0 or 1 because the name is the primary key.
		return database.delete(DB_TABLE, DBHelper.KEY_USERNAME + "=?", new String[]{String.valueOf(name)});
		
	}
	
	/*************************************************************************
	 * <br>功能简述:删除当前表中的所有数据
	 * <br>功能详细描述:
	 * <br>注意:
	 * @return 删除数据的个数
	 *************************************************************************/
	public long deleteAllData(){
		// A null where clause matches every row, emptying the table while keeping its schema.
		return database.delete(DB_TABLE, null, null);
	}
	
	/*************************************************************************
	 * <br>功能简述:查找上次登陆账号
	 * <br>功能详细描述:
	 * <br>注意:
	 * @return 上次登陆账号的数据
	 *************************************************************************/
	public UserAccount queryLastAcc(){
		UserAccount lastAcc = null;
		// Selects rows whose LastAcc flag is set; updateState leaves at most one such row, and
		// only the first match is returned.
		Cursor result = database.query(DB_TABLE, null, 
				DBHelper.KEY_LAST_ACC + "=\""+ String.valueOf(1) + "\"", null, null, null, null);
		if(D)Log.e(TAG, "queryOneData()---result:" + result.getColumnCount());
		// The count check matters because convertAll returns null for no rows and indexing it
		// would throw; with no match the method returns null.
		if(result.getCount() > 0){
			lastAcc = convertAll(result)[0];
		}
		result.close();
		
		return lastAcc;
	}
	
	/*************************************************************************
	 * <br>功能简述:查找单个数据
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param name 用户名
	 * @return 该用户名对应的数据
	 *************************************************************************/
	public UserAccount queryOne(String name){
		// Matches the user name exactly; a null name is searched as the text "null", as in
		// deleteOne.
		Cursor result = database.query(DB_TABLE, null, 
				DBHelper.KEY_USERNAME + "=?", new String[]{String.valueOf(name)}, null, null, null);
		if(D)Log.e(TAG, "queryOneData()---result:" + result.getColumnCount());
		// Expects the name to be present; check isOneExist first, because convertAll returns null
		// when nothing matches.
		UserAccount info = convertAll(result)[0];
		result.close();
		return info;
	}
	
	/*************************************************************************
	 * <br>功能简述:查询数据表中的数据个数
	 * <br>功能详细描述:
	 * <br>注意:
	 * @return 数据个数，如果为0则表示无数据
	 *************************************************************************/
	public int queryDataCount(){
		// Fetches every row only to count it; an empty table gives 0.
		Cursor result = database.query(DB_TABLE, null, null, null, null, null, null);
		int count = result.getCount();
		result.close();
		return count;
	}
	
	/*************************************************************************
	 * <br>功能简述:查询所有数据
	 * <br>功能详细描述:
	 * <br>注意:
	 * @return 数据表中的所有数据
	 *************************************************************************/
	public UserAccount[] queryAllData(){
		Cursor result = database.query(DB_TABLE, null, null, null, null, null, null);
		// An empty table yields null, not a zero-length array, so callers must check for null
		// before looping.
		UserAccount[] userList = convertAll(result);
		result.close();
		return userList;
	}
	
	/*************************************************************************
	 * <br>功能简述:更新一条数据
	 * <br>功能详细描述:根据用户名更新一条数据
	 * <br>注意:
	 * @param name 要更新的用户名
	 * @param userAccount 更新的用户
	 * @return 更新数据的条数
	 *************************************************************************/
	public long updateOne(String name, UserAccount userAccount){
		ContentValues values = new ContentValues();
		// The name argument selects the row while this value overwrites it, so a different name
		// renames the account; a name another row already holds conflicts with the primary key and
		// the update fails.
		values.put(DBHelper.KEY_USERNAME, userAccount.getUserName());
		values.put(DBHelper.KEY_PASSWORD, userAccount.getPassWord());
		values.put(DBHelper.KEY_REMB_PWD, userAccount.getRembPwd() ? 1 : 0);//true - 1, false - 0
		values.put(DBHelper.KEY_AUTO_LOG, userAccount.getAutoLog() ? 1 : 0);//true - 1, false - 0
		values.put(DBHelper.KEY_LAST_ACC, userAccount.getLastAcc() ? 1 : 0);//true - 1, false - 0
		// Returns the number of rows changed: 0 when no row has that name, and at most 1 since the
		// name is unique.
		return database.update(DB_TABLE, values, DBHelper.KEY_USERNAME + "=?", new String[]{String.valueOf(name)});
	}

	/*************************************************************************
	 * <br>功能简述:是否存在指定的用户名
	 * <br>功能详细描述:根据用户名查询
	 * <br>注意:
	 * @param name 要查询的用户名
	 * @return 是否存在该用户名对应的数据
	 *************************************************************************/
	public boolean isOneExist(String name){
		boolean isExist = false;
		Cursor result = database.query(DB_TABLE, null, 
				DBHelper.KEY_USERNAME + "=?", new String[]{String.valueOf(name)}, null, null, null);
		// Both the count and moveToFirst must succeed; either way the cursor is closed before
		// returning.
		if(result.getCount() != 0 && result.moveToFirst()){
			isExist = true;
			result.close();
		}
		else{	
			isExist = false;
			result.close();
		}
		return isExist;
	}

	/*************************************************************************
	 * <br>功能简述:转换查询结果
	 * <br>功能详细描述:将数据库中的查询结果转换为全部数据
	 * <br>注意:
	 * @param result 查询结果
	 * @return UserAccount[] 返回查询到的所有数据
	 *************************************************************************/
	private UserAccount[] convertAll(Cursor result){
		UserAccount[] userList = null;
		int resultCounts = result.getCount();
		if(D)Log.e(TAG, "ConvertToAppInfo()---resultCounts:" + resultCounts);
		// No rows, or a cursor that cannot move to its first row, gives null instead of an array.
		if(resultCounts == 0 || !result.moveToFirst()){
			userList = null;
		}
		else{
			// One UserAccount per row, filled in cursor order, reading each column by name so the
			// table's column order does not matter.
			userList = new UserAccount[resultCounts];
			if(D)Log.i(TAG,"AppInfo length:" + userList.length);
			for(int i = 0; i < resultCounts; i++){
				userList[i] = new UserAccount();
				userList[i].setUserName(result.getString(result.getColumnIndex(DBHelper.KEY_USERNAME)));
				userList[i].setPassWord(result.getString(result.getColumnIndex(DBHelper.KEY_PASSWORD)));
				// Each flag is read as an int, cast to byte and compared with 1, so a stored 1
				// gives true while 0, or another value such as 2, gives false.
				userList[i].setRembPwd((byte)result.getInt(result.getColumnIndex(DBHelper.KEY_REMB_PWD)) == 1 ? true : false);
				userList[i].setAutoLog((byte)result.getInt(result.getColumnIndex(DBHelper.KEY_AUTO_LOG)) == 1 ? true : false);
				userList[i].setLastAcc((byte)result.getInt(result.getColumnIndex(DBHelper.KEY_LAST_ACC)) == 1 ? true : false);		
				// Advancing after each row keeps index i in step with the cursor position; the
				// loop stops at the count taken earlier.
				result.moveToNext();
			}
			// Closes the caller's cursor when rows were read, but leaves it open on the null path,
			// so callers still close it themselves.
			result.close();
		}
		return userList;
	}
}
