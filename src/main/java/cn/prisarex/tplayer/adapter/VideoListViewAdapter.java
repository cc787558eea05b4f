/*
 * Lists the videos under one storage path in a list view and fills each row with title, size,
 * suffix and a rounded thumbnail loaded off the UI thread. setStoragePath starts a ScanTask whose
 * worker thread calls getVideoInfo (MediaStore first, then the local database) and sorts the
 * result, and onPostExecute then swaps it into videoList while the progress dialog is showing. If
 * DatabaseManager is already scanning the same path, canDismissDialog turns false and the dialog
 * stays up until onEventMainThread receives that path's ScannerVideoEvent and reloads the list
 * from the database. Row views are recycled through ViewItemHolder, and a thumbnail reaches its
 * icon only through the Handler's tag check.
 */
package cn.prisarex.tplayer.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prisarex.tplayer.App;
import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.db.DatabaseManager;
import cn.prisarex.tplayer.eventbus.ScannerVideoEvent;
import cn.prisarex.tplayer.model.VideoModel;
import cn.prisarex.tplayer.utils.MediaUtil;
import cn.prisarex.tplayer.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The lint check is suppressed for the anonymous Handler field below, which holds a reference to
 * this adapter.
 */
@SuppressLint("HandlerLeak")
public class VideoListViewAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Root whose files getVideoInfo and selectMedia match with the pattern path + "/%", and the
	 * value compared with the path of each scan event.
	 */
	private String mStoragePath;

	private CustomProgressDialog progressDialog;

	/**
	 * Passed to ScanTask as its parameter, but the queries themselves read mStoragePath.
	 */
	private String mPath;
	/**
	 * Created once in the constructor, and an AsyncTask instance can execute only once, so
	 * startScan works for a single call per adapter.
	 */
	private ScanTask scanTask;

	private ContentResolver cr;

	private final int searchingover = 1;
	public boolean doscan = true;
	/**
	 * False while another scan of mStoragePath is running, so onPostExecute leaves the dialog
	 * open; onEventMainThread sets it back to true.
	 */
	private boolean canDismissDialog = true;
	/**
	 * Backing list for getCount, getItem and getView; each load replaces the reference rather than
	 * adding to it.
	 */
	private List<VideoModel> videoList = new ArrayList<VideoModel>();

	/**
	 * The Handler field is created during construction and binds to the current thread's looper,
	 * so the adapter must be built on the UI thread.
	 */
	public VideoListViewAdapter(Context context, CustomProgressDialog mProgressDialog) {
		mContext = context;
		scanTask = new ScanTask();
		cr = mContext.getContentResolver();
		this.progressDialog = mProgressDialog;
		App.registerEvent(this, ScannerVideoEvent.class);
	}

	public void setPath(String path) {
		mPath = path;
		startScan();
	}

	/**
	 * The query root and the task parameter are set to the same path before the scan starts.
	 */
	public void setStoragePath(String path) {
		mStoragePath = path;
		setPath(path);
	}

	private void startScan() {
		scanTask.execute(mPath);
	}

	public void showProgress(int resID) {
		progressDialog.setMessage(mContext.getResources().getString(resID));
		progressDialog.show();
	}

	/**
	 * Caches a row's subviews and is stored as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewItemHolder {
		private TextView fileName;
		private TextView fileSuffix;
		private TextView fileSize;
		private ImageView icon;

		public ViewItemHolder(TextView fileName, TextView fileSuffix, TextView fileSize, ImageView icon) {
			this.fileName = fileName;
			this.fileSuffix = fileSuffix;
			this.fileSize = fileSize;
			this.icon = icon;
		}

		@SuppressWarnings("deprecation")
		public void UpdateUI(final VideoModel video) {
			video.toString();
			String filename = video.getTitle();
			if (filename == null) {
				filename = "";
			}
			fileName.setText(filename);
			fileSize.setText(MediaUtil.getFileSize(video.getSize()));
			// The tag lets the handler drop a thumbnail that arrives after this recycled icon has
			// been rebound to another video.
			icon.setTag(video.getPath());
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Rows read from the local database carry id -1 and have no MediaStore thumbnail, so
			// they keep the default icon.
			if (video.getId() != -1) {
				// load the thumbnail off the UI thread, the handler applies it if the icon still shows this video
				new Thread() {
					public void run() {
						Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, video.getId(), MediaStore.Video.Thumbnails.MICRO_KIND, options);
						if (bitmap != null) {
							// The row's icon and its thumbnail go in the message, so rows that load
							// at the same time keep their own.
							Message msg = new Message();
							msg.obj = icon;
							Bundle data = new Bundle();
							data.putString("tag", video.getPath());
							data.putParcelable("bit", getRoundedCornerBitmap(bitmap, 7.0f));
							msg.setData(data);
							handler.sendMessage(msg);
						}
					};
				}.start();
			}

			fileSuffix.setText(MediaUtil.getSuffix(video.getPath()).toUpperCase());
			// This runs before any thumbnail message can be handled, because the handler runs on
			// this same UI thread after UpdateUI returns, so the default never overwrites a loaded
			// thumbnail.
			icon.setBackgroundResource(R.drawable.default_video);
		}
	}

	/**
	 * Runs on the thread that built the adapter. It applies the message's thumbnail to its icon only
	 * when the icon's tag still equals the message's path.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			String tag = msg.getData().getString("tag");
			ImageView view = (ImageView) msg.obj;
			// The tag is always present in the bundle; a mismatch means the icon was recycled for
			// another path in the meantime.
			if (tag.equals(view.getTag())) {
				view.setBackgroundDrawable(new BitmapDrawable((Bitmap) msg.getData().getParcelable("bit")));
			}
		};
	};

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is re-sorted or replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoModel video = videoList.get(position);
		ViewItemHolder holder = null;
		View view = convertView;
		if (view == null) {
			// Inflated without a parent, so the layout's root layout params are not applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_videofile, null);
			holder = createViewItemHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewItemHolder) view.getTag();
		}
		holder.UpdateUI(video);
		return view;
	}

	private ViewItemHolder createViewItemHolder(View view) {
		TextView fileName = (TextView) view.findViewById(R.id.videoname);
		TextView fileSuffix = (TextView) view.findViewById(R.id.suffix);
		TextView fileSize = (TextView) view.findViewById(R.id.videosize);
		ImageView icon = (ImageView) view.findViewById(R.id.image);
		return new ViewItemHolder(fileName, fileSuffix, fileSize, icon);
	}

	// returns a copy of the bitmap with rounded corners
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float cornerRadius) {
		Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(dstbmp);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// Only the alpha of this colour matters, because SRC_IN takes the colour from the bitmap
		// and keeps only the destination's coverage.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return dstbmp;
	}

	/**
	 * Orders by size, largest first, and breaks ties by title ascending; for sizes 500 and 200 it
	 * returns -1000, so the 500 entry comes first.
	 */
	public class FileComparator implements Comparator<VideoModel> {
		@Override
		public int compare(VideoModel file1, VideoModel file2) {
			if (file1.getSize() > file2.getSize())
				return -1000;
			else if (file2.getSize() > file1.getSize())
				return 1000;
			else
				return file1.getTitle().compareTo(file2.getTitle());
		}
	}

	/**
	 * Runs on the ScanTask worker thread. It matches the files under the path through LIKE. If
	 * MediaStore returns nothing, it waits for a running scan of the path, or reads the local
	 * database. That read may scan the directory synchronously here.
	 */
	public List<VideoModel> getVideoInfo() {
		// The "/%" suffix limits matches to paths under the directory, including subfolders: for
		// "/sdcard/Movies" it matches "/sdcard/Movies/a.mp4" and "/sdcard/Movies/x/b.mkv" but not
		// "/sdcard/MoviesOld/c.mp4".
		String selection = MediaStore.Video.Media.DATA + " like ?";
		String[] selectionArgs = new String[] { mStoragePath + "/%" };
		// A null projection returns every column, which the getColumnIndexOrThrow calls below rely
		// on.
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection,
				selectionArgs, null);

		// This local list shadows the field; the field is replaced only later, in onPostExecute,
		// on the UI thread.
		List<VideoModel> videoList = new ArrayList<VideoModel>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				String title = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

				String album = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
				String artist = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
				String displayName = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				String mimeType = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				String path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				// Duration is read as an int and widened to long for the model.
				long duration = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				long size = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				VideoModel video = new VideoModel(id, title, album, artist, displayName, mimeType, path,
						size, duration);
				video.toString();
				videoList.add(video);
			}
			cursor.close();
		}
		// An empty MediaStore result falls back to the app's own database for this path.
		if (videoList.size() < 1) {
			List<String> scanlist=DatabaseManager.getInstance(mContext).getScanList();
			boolean isscan=false;
			for(String p:scanlist){
				if(p.equals(mStoragePath)){
					isscan=true;
					break;
				}
			}
			// When a scan is in progress the method returns the empty list, and the scan's event
			// later fills the adapter.
			if(isscan){
				// a scan of this path is running; the dialog is dismissed when it finishes
				canDismissDialog=false;
			}else{
				videoList = DatabaseManager.getInstance(mContext).selectMedia(mStoragePath,true);
			}
		}
		return videoList;
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground queries and sorts on a worker
	 * thread, and onPostExecute publishes the result on the UI thread.
	 */
	public class ScanTask extends AsyncTask<String, Integer, List<VideoModel>> {

		@Override
		protected List<VideoModel> doInBackground(String... params) {
			File file = new File(params[0]);
			List<VideoModel> list = getVideoInfo();
			Collections.sort(list, new FileComparator());
			return list;
		}

		@Override
		protected void onPostExecute(List<VideoModel> result) {
			// The old list is emptied before the reference moves to the new result.
			videoList.clear();
			videoList = result;
			notifyDataSetChanged();

			// The dialog is dismissed only when no scan is pending, and only then does an empty
			// result raise the toast; otherwise both are left to onEventMainThread.
			if (canDismissDialog && progressDialog != null && progressDialog.getVisibility() == View.VISIBLE) {
				progressDialog.dismiss();
				if (videoList.size() < 1) {
					Toast.makeText(mContext, mContext.getString(R.string.not_videofile),
							Toast.LENGTH_LONG).show();
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showProgress(R.string.searching);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Handles scan-completion events and ignores those for any path other than mStoragePath.
	 */
	public void onEventMainThread(ScannerVideoEvent event) {
		String path = event.getScanPath();
		if (path.equals(mStoragePath)) {
			canDismissDialog = true;
			if (progressDialog != null && progressDialog.getVisibility() == View.VISIBLE) {
				progressDialog.dismiss();
			}
			// isScan is false, so an empty table does not start another scan; these rows have id
			// -1, so they show no thumbnails.
			videoList = DatabaseManager.getInstance(mContext).selectMedia(mStoragePath,false);
			Collections.sort(videoList, new FileComparator());
			if (videoList.size() < 1) {
				Toast.makeText(mContext, mContext.getString(R.string.not_videofile),
						Toast.LENGTH_LONG).show();
			} else {
				// The adapter is notified only for a non-empty list; an empty one leaves the
				// previous contents on screen and shows the toast.
				notifyDataSetChanged();
			}
		}

	}
}
