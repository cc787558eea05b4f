/*
 * Shows the files a DLNA device returns as a list, with one title per row. A caller builds the
 * adapter with a device, calls initDlna to register as the content-directory listener and start a
 * listing, and calls destroy to unregister. Results arrive through OnBrowseResult, which replaces
 * the rows on the UI thread. An empty browse falls back to a search, and a non-empty search result
 * is fed back through OnBrowseResult.
 */
package cn.prisarex.tplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.lib.dlna.DlnaDevice;
import cn.prisarex.tplayer.lib.dlna.DlnaFile;
import cn.prisarex.tplayer.lib.dlna.DlnaManager;
import cn.prisarex.tplayer.lib.dlna.dmc.DmcContentDiractoryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of one DLNA device; rows are filled from browse and search results delivered
 * through DmcContentDiractoryListener.
 */
public class DlnaFilesListViewAdapter extends BaseAdapter implements
		DmcContentDiractoryListener {

	/**
	 * This must be an Activity, because OnBrowseResult casts it to post row changes to the UI
	 * thread.
	 */
	private Context mContext;
	private List<DlnaFile> fileList=new ArrayList<>();
	private DlnaDevice mDlnaDevice;

	public DlnaFilesListViewAdapter(Context mContext,DlnaDevice mDlnaDevice) {
		this.mContext = mContext;
		this.mDlnaDevice=mDlnaDevice;
	}
	/**
	 * The listener is added before the calls, so a result delivered while they run still reaches
	 * this adapter. The device's uuid goes to exe_setms before exe_ls, which is the same order
	 * OnBrowseResult uses before exe_search.
	 */
	public void initDlna(){
		DlnaManager.getInstance().getDMCCenter().addDmcContentDiractoryListener(this);
		DlnaManager.getInstance().getDMCCenter().exe_setms(mDlnaDevice.getUuid());
		DlnaManager.getInstance().getDMCCenter().exe_ls();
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
		DlnaFile item = (DlnaFile) getItem(position);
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
		/**
		 * Only the title is written; the suffix text and the icon keep whatever the inflated
		 * layout holds.
		 */
		public void UpdateUI(DlnaFile file) {
			fileName.setText(file.getTitle());
			System.out.println("UpdateUI:"+file.toString());
		}

	}

	@Override
	public void OnBrowseResult(String uuid, final List<DlnaFile> resultList) {
		// The rows change on the UI thread, where the list reads them, and every change is told to
		// the list, an empty result's too.
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fileList.clear();
				if(resultList!=null){
					fileList.addAll(resultList);
				}
				notifyDataSetChanged();
			}
		});
		// A null or empty browse result starts a search on the same device, and that search's
		// results come back through OnSearchResult.
		if(resultList==null||resultList.size()==0){
			DlnaManager.getInstance().getDMCCenter().exe_setms(mDlnaDevice.getUuid());
			DlnaManager.getInstance().getDMCCenter().exe_search();
		}
	}
	@Override
	public void OnSearchResult(String uuid, List<DlnaFile> resultList) {
		if(resultList!=null){
			for(DlnaFile df:resultList){
				System.out.println("----------------------OnSearchResult:"+df.getTitle());
			}
			// Empty search results are not passed on, so an empty browse and an empty search never
			// trigger each other again.
			if(resultList.size()>0){
				OnBrowseResult(uuid, resultList);
			}
		}
	}
	/**
	 * Call this when the list goes away; until then the DMC center holds this adapter as a
	 * listener and can still deliver results to it.
	 */
	public void destroy(){
		DlnaManager.getInstance().getDMCCenter().removeDmcContentDiractoryListener(this);
	}

}
