/*
 * An overlay layer shown during pause that inflates its layout. It stays visible until it is
 * dismissed, because show cancels the inherited timed dismiss, and each show call writes a log
 * line.
 */
package cn.prisarex.tplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.utils.LogUtil;

/**
 * 作用：暂停时显示的界面层
 */
public class PlayerPauseLayerWidget extends PlayerLayerWidget {

	public PlayerPauseLayerWidget(Context context) {
		super(context);
	}
	
	public PlayerPauseLayerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initWidget() {
		addView(LayoutInflater.from(getContext()).inflate(R.layout.include_player_pause_layer, null));
	}
	
	@Override
	public void show() {
		super.show();
		keepShowForever();
		LogUtil.e("--------->onKeyDown PlayerPauseLayerWidget show");
	}

}
