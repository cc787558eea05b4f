/*
 * Base for the player's option menus. Subclasses supply the rows, each row's id (the option value
 * it stands for) and its text through setItem, and this class draws a check mark on the selected
 * row. setSelectedType maps an option value to a row by scanning getItemId.
 */
package cn.prisarex.tplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.utils.PreferencesUtil;

public abstract class PlayerMenuAdapter extends BaseAdapter {
	protected Context mContext;
	/**
	 * The selection starts from the stored "decoderType" preference, which is read as a row
	 * position.
	 */
	private int mSelectePosition = -1;

	public PlayerMenuAdapter(Context ctx) {
		mContext = ctx;
		mSelectePosition = PreferencesUtil.getInstance().getInt("decoderType", 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout item = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.item_player_menu, null);
		ImageView iv = (ImageView) item.findViewById(R.id.ivIsSelected);
		if (mSelectePosition == position) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.INVISIBLE);
		}
		TextView tvText=(TextView) item.findViewById(R.id.tvText);
		setItem(tvText,position);
		return item;
		
	}

	public void setSelectedType(int type) {
		// Every row is checked, and the last one whose id equals type wins; when none matches, the
		// previous selection stays.
		for (int i = 0; i < getCount(); i++) {
			if (type == getItemId(i)) {
				mSelectePosition = i;
			}
		}
		notifyDataSetChanged();
	}
	public abstract void setItem(TextView tvText, int position);

}
