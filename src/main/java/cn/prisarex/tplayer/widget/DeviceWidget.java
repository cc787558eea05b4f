/*
 * A focusable tile that shows one storage device. The constructor inflates the item layout first,
 * then fills the title and icon from the device, and registers itself as its own focus listener.
 * On focus changes it swaps the frame image and its background.
 */
package cn.prisarex.tplayer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.model.StorageDeviceModel;

public class DeviceWidget extends LinearLayout implements View.OnFocusChangeListener {
	private RelativeLayout mContainer;
	private String title;
	/**
	 * Stored and returned only; nothing in this class displays it.
	 */
	private int count;
	private TextView mTvTitle;
	private ImageView mIvIcon;
	private ImageView mIvBg;
	private StorageDeviceModel device;

	public DeviceWidget(Context context,StorageDeviceModel device) {
		super(context);
		initWidget();
		// Has to run after initWidget, because setDevice writes into the views that initWidget
		// looks up.
		setDevice(device);
		setFocusable(true);
		setOnFocusChangeListener(this);
	}
	
	private void initWidget() {
		mContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.device_item, null);
		addView(mContainer);
		mTvTitle = (TextView) mContainer.findViewById(R.id.title);
		mIvIcon = (ImageView) mContainer.findViewById(R.id.icon);
		mIvBg = (ImageView) mContainer.findViewById(R.id.ivBg);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.mTvTitle.setText(title);
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setIconId(int resId){
		mIvIcon.setImageResource(resId);
	}
	
	/**
	 * With a null device the field is cleared, but the old title and icon stay on screen. The icon
	 * follows the first flag that is true, checked in the order sdcard, usb, DLNA server. If none
	 * is true, the current icon is kept.
	 */
	public void setDevice(StorageDeviceModel device) {
		this.device = device;
		if(device != null){
			setTitle(device.getName());
			
			if(device.isSdcard()){
				mIvIcon.setImageResource(R.drawable.usb_icon01);
			}else if(device.isUsb()){
				mIvIcon.setImageResource(R.drawable.usb_icon02);
			}else if(device.isDlnaServer()){
				mIvIcon.setImageResource(R.drawable.usb_icon03);
			}
		}
	}
	public StorageDeviceModel getDevice() {
		return device;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
            // When focused, both the frame image and a background behind it are set.
            mIvBg.setImageResource(R.drawable.device_item_focus); //框
            mIvBg.setBackgroundResource(R.drawable.device_item_focus_bg); //框背景
		}else{
            mIvBg.setImageResource(R.drawable.device_item_normal); //框
            // When focus is lost, the background is cleared so only the normal frame shows.
            mIvBg.setBackgroundDrawable(null); //框背景
		}
	}
}
