/*
 * Keeps survey responses in a local SQLite table, one row per form, and converts between rows and
 * Hashtable maps keyed by column name. NewSurveyData writes one map as a row, while getAllData and
 * getAllOldData read every row of the current or older table back into maps by column position.
 * MoveData reads the old rows, makes sure the current table exists, then inserts each row with a
 * blank surveyor email. Most methods open the database file by name through the static context and
 * close it at the end.
 */
package org.ralnetia.happiness.survey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Hashtable;

public class DatabaseHandler extends SQLiteOpenHelper {
 
	/**
	 * Static, so every instance shares the context of the most recently constructed one. The
	 * methods that open the database through it need a DatabaseHandler to have been built first,
	 * or the context is null.
	 */
	private static Context appContext;
    // All Static variables
	private static final int DATABASE_VERSION = 1;
	/**
	 * The SQLiteOpenHelper superclass and every direct openOrCreateDatabase call use this same
	 * file name, so all of them reach the same database.
	 */
	private static final String DATABASE_NAME = "happiness_survey";
 
	// Table Names
	private static final String TABLE_RESPONSES = "responses_2";
	/**
	 * Only getAllOldData reads this older table, as the source for MoveData; nothing here writes
	 * to it or drops it.
	 */
	private static final String TABLE_RESPONSES_OLD = "responses";
 
	// Responses Table Columns names
    private static final String KEY_ID = "id";
    /**
     * These column names also equal the Hashtable keys used by the insert and read methods, but
     * those keys are written there as literals, so renaming a constant changes the column and not
     * the map key.
     */
    private static final String KEY_ANSWER_ONE = "answer_one";
    private static final String KEY_ANSWER_TWO = "answer_two";
    private static final String KEY_ANSWER_THREE = "answer_three";
    private static final String KEY_ANSWER_FOUR = "answer_four";
    private static final String KEY_ANSWER_FIVE = "answer_five";
    private static final String KEY_ANSWER_SIX = "answer_six";
    private static final String KEY_ANSWER_SEVEN = "answer_seven";
    private static final String KEY_ANSWER_EIGHT = "answer_eight";
    private static final String KEY_ANSWER_NINE = "answer_nine";
    private static final String KEY_PLACE = "place";
    private static final String KEY_NAME = "name";
    private static final String KEY_DOB_DAY = "dob_day";
    private static final String KEY_DOB_MONTH = "dob_month";
    private static final String KEY_DOB_YEAR = "dob_year";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_CITY = "city";
    private static final String KEY_STATE = "state";
    private static final String KEY_PINCODE = "pincode";
    private static final String KEY_PROFESSION = "profession";
    private static final String KEY_EDUCATION = "education";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_SURVEYOR_NAME = "surveyor_name";
    private static final String KEY_SURVEYOR_PHONE = "surveyor_phone";
    private static final String KEY_TEACHER = "teacher";
    private static final String KEY_TEACHER_CODE = "teacher_code";
	private static final String KEY_SURVEYOR_EMAIL = "surveyor_email";
    
    
/**
 * A null cursor factory gives the default cursor. The context is also saved statically for the
 * methods that open the file directly.
 */
public DatabaseHandler(Context context){
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
	appContext = context;
}

/**
 * Builds the same table as onCreate through a database opened from the given context. IF NOT
 * EXISTS makes a repeat call a no-op that leaves existing rows untouched.
 */
public void createTable(Context context)
{
    SQLiteDatabase db;   
          db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
         	// This column order fixes the positions getAllData reads by index: id is 0, the
         	// answers are 1 to 9, place 10 through surveyor_phone 25, teacher 26, teacher_code 27
         	// and surveyor_email 28. SQLite does not enforce VARCHAR lengths, so longer strings
         	// are stored whole.
         	String CREATE_RESPONSES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_RESPONSES 
        			+ "(" + 
        				KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
        				KEY_ANSWER_ONE + " VARCHAR(50), " + 
        				KEY_ANSWER_TWO + " VARCHAR(150), " + KEY_ANSWER_THREE + " VARCHAR(150), " +
        				KEY_ANSWER_FOUR + " VARCHAR(150), " + KEY_ANSWER_FIVE + " VARCHAR(50), " +
        				KEY_ANSWER_SIX + " VARCHAR(50), " + KEY_ANSWER_SEVEN + " VARCHAR(180), " +
        				KEY_ANSWER_EIGHT + " VARCHAR(50), " + KEY_ANSWER_NINE + " VARCHAR(50), " +
    					KEY_PLACE + " VARCHAR(50), " + KEY_NAME + " VARCHAR(50), " +
    					KEY_DOB_DAY + " VARCHAR(2), " + KEY_DOB_MONTH + " VARCHAR(2), " +
    					KEY_DOB_YEAR + " VARCHAR(4), " + KEY_PHONE + " VARCHAR(50), " +
    					KEY_EMAIL + " VARCHAR(50), " + KEY_ADDRESS + " TEXT, " +
    					KEY_CITY + " VARCHAR(50), " + KEY_STATE + " VARCHAR(50), " +
    					KEY_PINCODE + " VARCHAR(50), " + KEY_PROFESSION + " VARCHAR(50), " +
    					KEY_EDUCATION + " VARCHAR(50), " + KEY_LANGUAGE + " VARCHAR(50), " +
    					KEY_SURVEYOR_NAME + " VARCHAR(50), " + KEY_SURVEYOR_PHONE + " VARCHAR(50), " +
        				KEY_TEACHER + " VARCHAR(50), " + KEY_TEACHER_CODE + " VARCHAR(50), " +
    					KEY_SURVEYOR_EMAIL + " VARCHAR(100) " + ")";
			db.execSQL(CREATE_RESPONSES_TABLE);
			db.close();
} 
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// SQLiteOpenHelper runs this when it first creates the file. Its DDL must stay identical
    	// to createTable's, since either one may be what creates the table.
    	String CREATE_RESPONSES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_RESPONSES 
    			+ "(" + 
    				KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
    				KEY_ANSWER_ONE + " VARCHAR(50), " + 
    				KEY_ANSWER_TWO + " VARCHAR(150), " + KEY_ANSWER_THREE + " VARCHAR(150), " +
    				KEY_ANSWER_FOUR + " VARCHAR(150), " + KEY_ANSWER_FIVE + " VARCHAR(50), " +
    				KEY_ANSWER_SIX + " VARCHAR(50), " + KEY_ANSWER_SEVEN + " VARCHAR(180), " +
    				KEY_ANSWER_EIGHT + " VARCHAR(50), " + KEY_ANSWER_NINE + " VARCHAR(50), " +
					KEY_PLACE + " VARCHAR(50), " + KEY_NAME + " VARCHAR(50), " +
					KEY_DOB_DAY + " VARCHAR(2), " + KEY_DOB_MONTH + " VARCHAR(2), " +
					KEY_DOB_YEAR + " VARCHAR(4), " + KEY_PHONE + " VARCHAR(50), " +
					KEY_EMAIL + " VARCHAR(50), " + KEY_ADDRESS + " TEXT, " +
					KEY_CITY + " VARCHAR(50), " + KEY_STATE + " VARCHAR(50), " +
					KEY_PINCODE + " VARCHAR(50), " + KEY_PROFESSION + " VARCHAR(50), " +
					KEY_EDUCATION + " VARCHAR(50), " + KEY_LANGUAGE + " VARCHAR(50), " +
					KEY_SURVEYOR_NAME + " VARCHAR(50), " + KEY_SURVEYOR_PHONE + " VARCHAR(50), " +
    				KEY_TEACHER + " VARCHAR(50), " + KEY_TEACHER_CODE + " VARCHAR(50), " +
					KEY_SURVEYOR_EMAIL + " VARCHAR(100) " + ")";
		db.execSQL(CREATE_RESPONSES_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_RESPONSES);
        // Create tables again
        onCreate(db);
    }
    
    
	/**
	 * Copies the 28 non-id columns from the map and leaves id for AUTOINCREMENT to assign. A
	 * missing key gives null, which ContentValues stores as SQL NULL.
	 */
	public void NewSurveyData(Hashtable<String, String> data) {
		SQLiteDatabase db = appContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ContentValues values = new ContentValues();
	    values.put(KEY_ANSWER_ONE, data.get("answer_one"));
		values.put(KEY_ANSWER_TWO, data.get("answer_two"));
		values.put(KEY_ANSWER_THREE, data.get("answer_three"));
		values.put(KEY_ANSWER_FOUR, data.get("answer_four"));
		values.put(KEY_ANSWER_FIVE, data.get("answer_five"));
		values.put(KEY_ANSWER_SIX, data.get("answer_six"));
		values.put(KEY_ANSWER_SEVEN, data.get("answer_seven"));
		values.put(KEY_ANSWER_EIGHT, data.get("answer_eight"));
		values.put(KEY_ANSWER_NINE, data.get("answer_nine"));
		
		values.put(KEY_PLACE, data.get("place"));
		values.put(KEY_NAME, data.get("name"));
		values.put(KEY_DOB_DAY, data.get("dob_day"));
		values.put(KEY_DOB_MONTH, data.get("dob_month"));
		values.put(KEY_DOB_YEAR, data.get("dob_year"));
		values.put(KEY_PHONE, data.get("phone"));
		values.put(KEY_EMAIL, data.get("email"));
		values.put(KEY_ADDRESS, data.get("address"));
		values.put(KEY_CITY, data.get("city"));
		values.put(KEY_STATE, data.get("state"));
		values.put(KEY_PINCODE, data.get("pincode"));
		values.put(KEY_PROFESSION, data.get("profession"));
		values.put(KEY_EDUCATION, data.get("education"));
		values.put(KEY_LANGUAGE, data.get("language"));
		values.put(KEY_SURVEYOR_NAME, data.get("surveyor_name"));
		values.put(KEY_SURVEYOR_PHONE, data.get("surveyor_phone"));
		values.put(KEY_SURVEYOR_EMAIL, data.get("surveyor_email"));
		values.put(KEY_TEACHER, data.get("teacher"));
		values.put(KEY_TEACHER_CODE, data.get("teacher_code"));
		
		
		db.insert(TABLE_RESPONSES, null, values);
		db.close();
	}


	/**
	 * Returns one map per row of the current table, in whatever order SQLite yields them, since
	 * there is no ORDER BY. An empty table gives an empty list.
	 */
	public ArrayList<Hashtable<String, String>> getAllData()  {
	    
		ArrayList<Hashtable<String, String>> dataList = new ArrayList<Hashtable<String,String>>();
		// Select All Query
	    String selectQuery = "SELECT * FROM " + TABLE_RESPONSES;
	 
	    SQLiteDatabase db = appContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	    Cursor cursor = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (cursor.moveToFirst()) {
	        do {
	        	Hashtable<String, String> form = new Hashtable<String, String>();
	        	
	            // Hashtable rejects null values, so every column read here must be non-NULL in
	            // each row, or put throws NullPointerException. Index 0, the id, is not copied.
	            form.put("answer_one", cursor.getString(1));
	            form.put("answer_two", cursor.getString(2));
	            form.put("answer_three", cursor.getString(3));
	            form.put("answer_four", cursor.getString(4));
	            form.put("answer_five", cursor.getString(5));
	            form.put("answer_six", cursor.getString(6));
	            form.put("answer_seven", cursor.getString(7));
	            form.put("answer_eight", cursor.getString(8));
	            form.put("answer_nine", cursor.getString(9));
	            form.put("place", cursor.getString(10));
	            form.put("name", cursor.getString(11));
	            form.put("dob_day", cursor.getString(12));
	            form.put("dob_month", cursor.getString(13));
	            form.put("dob_year", cursor.getString(14));
	            form.put("phone", cursor.getString(15));
	            form.put("email", cursor.getString(16));
	            form.put("address", cursor.getString(17));
	            form.put("city", cursor.getString(18));
	            form.put("state", cursor.getString(19));
	            form.put("pincode", cursor.getString(20));
	            form.put("profession", cursor.getString(21));
	            form.put("education", cursor.getString(22));
	            form.put("language", cursor.getString(23));
	            form.put("surveyor_name", cursor.getString(24));
	            form.put("surveyor_phone", cursor.getString(25));
	            // surveyor_email is read from index 28, after teacher and teacher_code at 26 and
	            // 27, because that column was declared last in the table.
	            form.put("surveyor_email", cursor.getString(28));
	            
	            
	            form.put("teacher", cursor.getString(26));
	            form.put("teacher_code", cursor.getString(27));
	           
	            
	            
	            // Adding form to list
	            dataList.add(form);
	        } while (cursor.moveToNext());
	    }
	 
	    // The cursor is closed before the database it reads from.
	    cursor.close();
	    db.close();
	    // return data list
	    return dataList;
	}
	
	
	/**
	 * Same mapping as getAllData without surveyor_email. Where the old table does not exist, as on
	 * a fresh install, there is nothing to move and the list is empty. An old table must have at
	 * least 28 columns, or getString throws.
	 */
	public ArrayList<Hashtable<String, String>> getAllOldData()  {
	    
		ArrayList<Hashtable<String, String>> dataList = new ArrayList<Hashtable<String,String>>();
		// Select All Query
	    String selectQuery = "SELECT * FROM " + TABLE_RESPONSES_OLD;
	 
	    // Opens the same file as the current table; the old table, if present, lives alongside it.
	    SQLiteDatabase db = appContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	    Cursor cursor;
	    try {
	        cursor = db.rawQuery(selectQuery, null);
	    } catch (SQLiteException e) {
	        // The database is closed before the early return, so a missing table leaves no open
	        // handle.
	        db.close();
	        return dataList;
	    }
	 
	    // looping through all rows and adding to list
	    if (cursor.moveToFirst()) {
	        do {
	        	Hashtable<String, String> form = new Hashtable<String, String>();
	        	
	            // Old rows are read by the same positions as the current table, so the old table's
	            // columns 1 to 27 are taken in that order. Index 28 is not read, so surveyor_email
	            // is absent from each map.
	            form.put("answer_one", cursor.getString(1));
	            form.put("answer_two", cursor.getString(2));
	            form.put("answer_three", cursor.getString(3));
	            form.put("answer_four", cursor.getString(4));
	            form.put("answer_five", cursor.getString(5));
	            form.put("answer_six", cursor.getString(6));
	            form.put("answer_seven", cursor.getString(7));
	            form.put("answer_eight", cursor.getString(8));
	            form.put("answer_nine", cursor.getString(9));
	            form.put("place", cursor.getString(10));
	            form.put("name", cursor.getString(11));
	            form.put("dob_day", cursor.getString(12));
	            form.put("dob_month", cursor.getString(13));
	            form.put("dob_year", cursor.getString(14));
	            form.put("phone", cursor.getString(15));
	            form.put("email", cursor.getString(16));
	            form.put("address", cursor.getString(17));
	            form.put("city", cursor.getString(18));
	            form.put("state", cursor.getString(19));
	            form.put("pincode", cursor.getString(20));
	            form.put("profession", cursor.getString(21));
	            form.put("education", cursor.getString(22));
	            form.put("language", cursor.getString(23));
	            form.put("surveyor_name", cursor.getString(24));
	            form.put("surveyor_phone", cursor.getString(25));
	            
	            
	            form.put("teacher", cursor.getString(26));
	            form.put("teacher_code", cursor.getString(27));
	           
	            
	            
	            // Adding form to list
	            dataList.add(form);
	        } while (cursor.moveToNext());
	    }
	 
	    cursor.close();
	    db.close();
	    // return data list
	    return dataList;
	}
	
	
	/**
	 * Deletes every row but keeps the table. AUTOINCREMENT keeps its counter in sqlite_sequence,
	 * so ids of later inserts continue after the highest one used.
	 */
	public void truncate() {
		String deleteQuery = "DELETE FROM " + TABLE_RESPONSES;
		SQLiteDatabase db = appContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		db.execSQL(deleteQuery);
		db.close();
	}


	// copies rows of the old responses table into the new one, with a blank surveyor email
	public void MoveData(Context context) {
		ArrayList<Hashtable<String, String>> oldData = getAllOldData();
		
		// Must run before the inserts, because NewSurveyData writes to the current table, which
		// may not exist yet if nothing has created it.
		createTable(context);

		for (int i = 0; i < oldData.size(); i++) {
			// Fills surveyor_email with a single space, not an empty string, by changing each map
			// in oldData in place. The old table is neither emptied nor dropped, so calling
			// MoveData twice inserts its rows twice.
			oldData.get(i).put("surveyor_email", " ");
			NewSurveyData(oldData.get(i));			
		}
	}


	/**
	 * count(*) yields one row, and its value is returned as a decimal string: 12 rows gives "12",
	 * and "0" comes back if no row is read.
	 */
	public String getCount() {
		String selectQuery = "SELECT count(*) FROM " + TABLE_RESPONSES;
		SQLiteDatabase db = appContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		int count = 0;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null ) {
	        if  (cursor.moveToFirst()) {
	            count = cursor.getInt(0);
	        }
		}
		cursor.close();
		db.close();	
		return String.valueOf(count);
	}
	
}
