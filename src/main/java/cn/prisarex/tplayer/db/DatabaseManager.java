/*
 * Keeps one process-wide manager over the writable Media.db, which caches video metadata per
 * directory. selectMedia reads the rows whose path lies under a directory; when none exist and
 * scanning is allowed, scanMediaAndInsert walks the directory with MediaScanUtil, inserts each
 * found video in one transaction, posts a ScannerVideoEvent and returns the scanned list. While a
 * scan runs, its directory sits in scanList, so the adapter can see that the scan is in progress.
 * delectMedia removes a directory's rows.
 */
package cn.prisarex.tplayer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.prisarex.tplayer.App;
import cn.prisarex.tplayer.eventbus.ScannerVideoEvent;
import cn.prisarex.tplayer.model.VideoModel;
import cn.prisarex.tplayer.utils.LogUtil;
import cn.prisarex.tplayer.utils.MediaScanUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    /**
     * Created by the first getInstance call and kept afterwards; the context passed to later calls
     * is ignored.
     */
    public static DatabaseManager dbm;

    public static String SCAN_ACTION_NONE = "";

    public static String SCAN_ACTION_START = "start_scan";

    public static String SCAN_ACTION_FINISH = "finish_scan";

    private DatabaseHelper dbHelper;

    private SQLiteDatabase db;

    /**
     * Directories whose scan is in progress: each is added when scanMediaAndInsert starts and
     * removed after its event is posted.
     */
    ArrayList<String> scanList = new ArrayList<String>();

    private DatabaseManager(Context context) {
        dbHelper = new DatabaseHelper(context);
        // Opening the writable database here runs DatabaseHelper.onCreate on first use, so the
        // Video table exists before any query.
        db = dbHelper.getWritableDatabase();
    }

    public static DatabaseManager getInstance(Context context) {
        if (dbm == null) {
            dbm = new DatabaseManager(context);
        }
        return dbm;
    }

    public List<VideoModel> scanMediaAndInsert(String rootDirPath) {

        LogUtil.i("ff", "scanMediaAndInsert");

        // The path is registered before the directory walk, so a getVideoInfo call on another
        // thread sees the scan as running.
        scanList.add(rootDirPath);
        List<VideoModel> videoList = new ArrayList<VideoModel>();

        File rootDir = new File(rootDirPath);
        new MediaScanUtil().getVideoFile(videoList, rootDir);

        // All inserts share one transaction; if any insert throws, endTransaction runs without
        // setTransactionSuccessful and none of them is kept.
        db.beginTransaction();
        try {
            for (VideoModel video : videoList) {
                // NULL lets AUTOINCREMENT assign _id, and the values follow the table's column
                // order; path has no uniqueness constraint, so scanning the same directory again
                // adds another row for each file.
                db.execSQL(
                        "INSERT INTO Video VALUES(NULL,?,?,?,?,?,?,?,?)",
                        new Object[] {
                                video.getTitle(), video.getAlbum(), video.getArtist(),
                                video.getDisplayName(), video.getMimeType(), video.getPath(),
                                String.valueOf(video.getSize()), String.valueOf(video.getDuration())
                        });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The event is posted while the path is still in scanList, and it is removed just after.
        App.postEvent(new ScannerVideoEvent(rootDirPath));
        scanList.remove(rootDirPath);
        return videoList;
    }

    /**
     * Matches the files under dirpath and gives each model id -1. When nothing matches and isScan
     * is true, it scans dirpath and returns the scanned list instead.
     */
    public List<VideoModel> selectMedia(String dirpath,boolean isScan) {

        LogUtil.i("ff", "selectMedia");

        List<VideoModel> videoList = new ArrayList<VideoModel>();
        Cursor c = db.rawQuery("SELECT * FROM Video WHERE path like ?",
                new String[] {
                    dirpath+ "/%"
                });

        String title, displayname, path, album, artist, mimetype, size, duration;
        while (c.moveToNext() ) {

            title = c.getString(c.getColumnIndex("title"));
            album = c.getString(c.getColumnIndex("album"));
            artist = c.getString(c.getColumnIndex("artist"));
            displayname = c.getString(c.getColumnIndex("displayname"));
            mimetype = c.getString(c.getColumnIndex("mimetype"));
            path = c.getString(c.getColumnIndex("path"));
            size = c.getString(c.getColumnIndex("size"));
            duration = c.getString(c.getColumnIndex("duration"));

            // id -1 marks a database row for the adapter, which then skips the MediaStore
            // thumbnail lookup.
            VideoModel video = new VideoModel(-1, title, album, artist, displayname, mimetype, path,
                    Long.parseLong(size), Integer.parseInt(duration));
            video.toString();
            videoList.add(video);
        }
        c.close();
        // Only an empty result with isScan true triggers a synchronous scan on the calling thread.
        if (videoList.size() < 1&&isScan) {
            videoList = scanMediaAndInsert(dirpath);            
        }
        return videoList;

    }
    
    /**
     * Deletes every row of a file under dirpath.
     */
    public void delectMedia(String dirpath){
        // Uses the same "/%" pattern as selectMedia, so rows in subfolders are deleted too.
        db.execSQL("DELETE FROM Video WHERE path LIKE ?", new Object[] { dirpath + "/%" });
    }

    public List<String> getScanList() {
        // Returns the live list rather than a copy, so callers see paths being added and removed.
        return scanList;
    }
    
    

}
