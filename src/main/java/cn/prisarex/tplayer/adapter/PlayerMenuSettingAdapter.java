/*
 * Menu of two fixed entries, DLNA settings and about, whose rows carry no option value.
 */
package cn.prisarex.tplayer.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.utils.ResourceUtil;

public class PlayerMenuSettingAdapter extends PlayerMenuAdapter {

	public PlayerMenuSettingAdapter(Context ctx) {
		super(ctx);
		// Every row id is 0, so -1 matches none and the position read from the preference in the
		// base constructor is kept.
		setSelectedType(-1);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public void setItem(TextView tvText, int position) {
		switch (position) {
		case 0:
			tvText.setText(ResourceUtil.getResStr(mContext, R.string.setting_dlna));
			break;
		case 1:
			tvText.setText(ResourceUtil.getResStr(mContext, R.string.about_player));
			break;
		}
	}
}
