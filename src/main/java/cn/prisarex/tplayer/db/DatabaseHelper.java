/*
 * Creates the Media.db SQLite database at version 1 with a single Video table whose columns mirror
 * VideoModel's fields; DatabaseManager opens it through this helper.
 */
package cn.prisarex.tplayer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.prisarex.tplayer.utils.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper {
    
    // db version
    private static final int DB_VERSION = 1;
    // databaseName
    private static final String DB_NAME = "Media.db";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("CREATE TABLE Video (");
        sBuffer.append("_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sBuffer.append("title VARCHAR,");
        sBuffer.append("album VARCHAR,");
        sBuffer.append("artist VARCHAR,");
        sBuffer.append("displayname VARCHAR,");
        sBuffer.append("mimetype VARCHAR,");
        sBuffer.append("path VARCHAR,");
        // Size and duration are stored as text: DatabaseManager writes them with String.valueOf
        // and parses them back with Long.parseLong and Integer.parseInt.
        sBuffer.append("size VARCHAR,");
        sBuffer.append("duration VARCHAR)");
        
        LogUtil.i("dd", "sql:"+sBuffer.toString());
        
        db.execSQL(sBuffer.toString());
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }

}
