/*
 * Lists the items of a UPnP media server's content directory using the Cling library.
 * setUpnpService starts a browse of the server's root container on the control point and hands
 * this adapter to the ContentBrowseActionCallback. Items reach the list through addInBackgroud,
 * which posts them to a main-thread Handler, so the list is changed and redrawn only there. Each
 * row shows the item's text, the uppercased suffix of its first resource and a fixed video icon.
 */
package cn.prisarex.tplayer.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prisarex.lib.dlna.dmc.main.ContentItem;
import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.utils.LogUtil;
import cn.prisarex.tplayer.utils.MediaUtil;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.ui.ContentBrowseActionCallback;
import org.teleal.cling.support.model.container.Container;

public class DlnaVideoListViewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * getView reads this list and mUpdateHandler changes it, and both run on the main thread.
	 */
	private List<ContentItem> list= new ArrayList<>();
	private AndroidUpnpService upnpService;
	private Service service;

	public DlnaVideoListViewAdapter(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * The Handler is bound to the main looper, so handleMessage runs on the UI thread whichever
	 * thread sent the message.
	 */
	private Handler mUpdateHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			ContentItem item = (ContentItem) msg.obj;
			// Duplicates, as judged by ContentItem's equals, are not added again, but the list is
			// still refreshed.
			if(!list.contains(item)){
				list.add(item);
			}
			notifyDataSetChanged();
		}
	};
	/**
	 * This may be called from a worker thread. The item travels as msg.obj and is added later on
	 * the main thread, so it does not show in getCount right after this returns.
	 */
	public void addInBackgroud(ContentItem contentItem) {
		Message msg = mUpdateHandler.obtainMessage(0);
		msg.obj = contentItem;
		msg.what = 0;
		mUpdateHandler.sendMessage(msg);
	}
	public void setUpnpService(AndroidUpnpService upnpService,Service service){
		this.upnpService=upnpService;
		this.service=service;
		upnpService.getControlPoint().execute(
				new ContentBrowseActionCallback(this, upnpService, service, createRootContainer(service)));
	}
	/**
	 * Id "0" is the root object in the UPnP ContentDirectory standard, so the browse starts at the
	 * top of the server's tree.
	 */
	protected Container createRootContainer(Service service) {
		Container rootContainer = new Container();
		rootContainer.setId("0");
		rootContainer.setTitle("Content Directory on " +
				service.getDevice().getDisplayString());
		return rootContainer;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItem temp = list.get(position);
		LogUtil.i("view", "temp:"+temp.getItem().getFirstResource().getValue());
		ViewItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_videofile, null);
			holder = this.createViewItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewItemHolder) convertView.getTag();
		}
		holder.UpdateUI(temp);
		return convertView;
	}

	private ViewItemHolder createViewItemHolder(View row) {
		TextView fileName = (TextView) row.findViewById(R.id.videoname);
		TextView fileSuffix = (TextView) row.findViewById(R.id.suffix);
		TextView fileSize = (TextView) row.findViewById(R.id.videosize);
		ImageView icon = (ImageView) row.findViewById(R.id.image);
		return new ViewItemHolder(fileName, fileSuffix,fileSize, icon);
	}

	class ViewItemHolder {

		private TextView fileName;
		private TextView fileSuffix;
		private TextView fileSize;
		private ImageView icon;

		public ViewItemHolder(TextView fileName, TextView fileSuffix,TextView fileSize,
							  ImageView icon) {
			super();
			this.fileName = fileName;
			this.fileSuffix = fileSuffix;
			this.fileSize=fileSize;
			this.icon = icon;
		}

		public void UpdateUI(ContentItem item) {
			// The path and suffix come from the first resource only, and the display name is the
			// item's toString, with null shown as empty text.
			String path=item.getItem().getFirstResource().getValue();
            String filename=item.toString();
			if(filename==null){
				filename = "";
			}
			fileName.setText(filename);
			fileSuffix.setText(MediaUtil.getSuffix(path).toUpperCase());
			icon.setBackgroundResource(R.drawable.default_video);

		}
	}
	@Override
	public void notifyDataSetChanged() {
		LogUtil.i("dlna", "----------------------notifyDataSetChanged :"+list.size());
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike the other adapters here, this one uses the row position as the id.
		return position;
	}
}
