/*
 * Menu for choosing the picture size, with five rows whose ids are Constants.DimensionType values
 * and whose labels setItem writes by position.
 */
package cn.prisarex.tplayer.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.lib.Constants;
import cn.prisarex.tplayer.utils.ResourceUtil;

public class PlayerMenuDimensionAdapter extends PlayerMenuAdapter {

	// 画面比例类型，顺序与下方菜单项一致
	private int[] types = new int[] { Constants.DimensionType.VIDEOBIGEST, Constants.DimensionType.FULLSCREEN,
			Constants.DimensionType.D_16_9, Constants.DimensionType.D_1_1, Constants.DimensionType.D_4_3 };

	public PlayerMenuDimensionAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// For example, setSelectedType(Constants.DimensionType.D_4_3) finds position 4 here and
		// checks the row labelled screen_mode_4_3.
		return types[position];
	}

	@Override
	public void setItem(TextView tvText, int position) {
		// The cases must follow the order of types, since the label is chosen by position while
		// the selection is found by id.
		switch (position) {
		case 0:
			tvText.setText(ResourceUtil.getResStr(mContext, R.string.screen_mode_ratio));
			break;
		case 1:
			tvText.setText(ResourceUtil.getResStr(mContext, R.string.screen_mode_full_screen));
			break;
		case 2:
			tvText.setText(ResourceUtil.getResStr(mContext, R.string.screen_mode_16_9));
			break;
		case 3:
			tvText.setText(ResourceUtil.getResStr(mContext, R.string.screen_mode_1_1));
			break;
		case 4:
			tvText.setText(ResourceUtil.getResStr(mContext, R.string.screen_mode_4_3));
			break;
		}
	}
}
