/*
 * Browses the local file system one directory at a time. setStoragePath fixes the top directory
 * and opens it, and setPath reloads the rows from the given directory, with directories first and
 * then sorted by name. doBack climbs to the parent until the current path equals the storage path.
 * Each row shows an icon chosen from the name's suffix, and the suffix is split off for image,
 * video and audio files.
 */
package cn.prisarex.tplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.utils.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilesListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<File> fileList=new ArrayList<File>();
	/**
	 * This is the current directory, which isTopFile compares to mStoragePath as plain strings.
	 */
	private String mPath;
	private String mStoragePath;
	public FilesListViewAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void setPath(String path){
		this.mPath=path;
		loadFileList();
	}
	public String getPath(){
		return mPath;
	}
	public void setStoragePath(String path){
		this.mStoragePath=path;
		setPath(path);
	}
	/**
	 * listFiles gives null when the path is not a readable directory, which leaves the list empty
	 * instead of failing; the adapter is refreshed in either case.
	 */
	private void loadFileList(){
		File thisFile=new File(mPath);
		File[] files= thisFile.listFiles();
		fileList.clear();
		if(files!=null&&files.length>0){
			for(int i=0;i<files.length;i++){
				fileList.add(files[i]);
			}
		}
		Collections.sort(fileList, new FileComparator());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		File item = (File) getItem(position);
		ViewItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_path, null);
			holder = this.createViewItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewItemHolder) convertView.getTag();
		}
		holder.UpdateUI(item);
		return convertView;
	}

	private ViewItemHolder createViewItemHolder(View row) {
		TextView fileName = (TextView) row.findViewById(R.id.tvFileName);
		TextView fileSuffix = (TextView) row.findViewById(R.id.tvFielSuffix);
		ImageView icon = (ImageView) row.findViewById(R.id.ivFileIcon);
		return new ViewItemHolder(fileName, fileSuffix, icon);
	}

	class ViewItemHolder {

		private TextView fileName;
		private TextView fileSuffix;
		private ImageView icon;

		public ViewItemHolder(TextView fileName, TextView fileSuffix,
				ImageView icon) {
			super();
			this.fileName = fileName;
			this.fileSuffix = fileSuffix;
			this.icon = icon;
		}

		public void UpdateUI(File file) {
			// Every branch sets the suffix view's visibility, because rows are recycled and would
			// otherwise keep the previous file's state.
			if (file.isDirectory()) {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.icon_directory);
				fileName.setText(file.getName());
				fileSuffix.setVisibility(View.GONE);
			} else {
				String fullName = file.getName();
				if (fullName.contains(".")) {
					fileSuffix.setVisibility(View.VISIBLE);
					icon.setVisibility(View.VISIBLE);
					// The name is split at the last dot, so "movie.part1.mkv" gives the name
					// "movie.part1" and the suffix "MKV".
					int index = fullName.lastIndexOf(".");
					String name = fullName.substring(0, index);
					String suffix = fullName.substring(index + 1);
					fileName.setText(name);
					fileSuffix.setText(suffix.toUpperCase());
					if (MediaUtil.isImageBySuffix(suffix)) {
						icon.setImageResource(R.drawable.icon_image);
					} else if (MediaUtil.isVideoBySuffix(suffix)) {
						icon.setImageResource(R.drawable.icon_movie);
					} else if (MediaUtil.isAudioBySuffix(suffix)) {
						icon.setImageResource(R.drawable.icon_music);
					} else {
						// A name whose suffix MediaUtil does not recognise is shown whole, with no
						// suffix label.
						fileName.setText(fullName);
						icon.setImageResource(R.drawable.icon_otherfile);
						fileSuffix.setVisibility(View.GONE);
					}

				} else {
					fileName.setText(fullName);
					fileSuffix.setVisibility(View.GONE);
					icon.setImageResource(R.drawable.icon_otherfile);
				}
			}
		}
		
	}
	/**
	 * true表示已返回上一级目录，false表示已在顶层、不可继续返回
	 * */
	public boolean doBack() {
		if (isTopFile()) {
			return false;
		}else{
			File file=new File(mPath);
			// Paths are absolute, so climbing stops only when the parent's absolute path equals
			// the stored storage path string exactly.
			setPath(file.getParentFile().getAbsolutePath());
			return true;
		}
		
	}
	public boolean isTopFile(){
		// With no storage path set, every directory counts as the top, so doBack never moves.
		if(mStoragePath==null){
			return true; 
		}
		return mStoragePath.equals(mPath);
	}
	public class FileComparator implements Comparator<File> { 

		@Override
		public int compare(File file1, File file2) { 
			// Directories sort before files whatever their names, and the size 1000 means nothing
			// beyond its sign.
			if (file1.isDirectory() && (!file2.isDirectory())) { 
				return -1000;
			} else if ((!file1.isDirectory()) && file2.isDirectory()) { 
				return 1000;
			} else {
				// String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
				return file1.getName().compareTo(file2.getName()); 
			} 
		}

	}

}
