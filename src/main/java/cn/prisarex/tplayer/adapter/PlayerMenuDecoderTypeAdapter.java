/*
 * Menu for choosing the decoder, with two rows whose ids are Constants.DecoderType values and
 * whose labels setItem writes in the same order as types.
 */
package cn.prisarex.tplayer.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.lib.Constants;
import cn.prisarex.tplayer.utils.ResourceUtil;

public class PlayerMenuDecoderTypeAdapter extends PlayerMenuAdapter {
	/**
	 * This field is assigned after the base constructor returns, so it is null while that
	 * constructor runs; setItem reads this field, not the base one.
	 */
	private Context mContext;
	// 解码类型：依次对应硬解、软解菜单项
	private int[] types = new int[] { Constants.DecoderType.SMART, Constants.DecoderType.FFMPeg };
	public PlayerMenuDecoderTypeAdapter(Context ctx) {
		super(ctx);
		mContext = ctx;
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
		return types[position];
	}
	@Override
	public void setItem(TextView tvText, int position) {
		switch(position){
		case 0:
			tvText.setText(ResourceUtil.getResStr(mContext, R.string.play_mode_hardware));
			break;
		case 1:
			tvText.setText(ResourceUtil.getResStr(mContext, R.string.play_mode_sortware));
			break;
		}
	}

	
}
