package cn.prisarex.tplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.prisarex.tplayer.R;

/**
 * 作用：进度条层（名称、时间、播放进度及缓冲进度）。 Shown, its seek bar holds the focus so LEFT/RIGHT move
 * it; the moved position reaches the drag listener when the drag ends: the touch is released, or
 * consumeEvent gets the key's release (null or ACTION_UP).
 */
public class PlayerSeekbarLayerWidget extends PlayerLayerWidget implements SeekBar.OnSeekBarChangeListener {
	private TextView mTvName;
	private TextView mTvTime;
	private SeekBar mSbProgress;
	private OnSeekBarDragListener mOnSeekBarDragListener;
	// The user moved the bar and the position is not yet passed on
	private boolean isDragged;
	private boolean isTracking;

	public PlayerSeekbarLayerWidget(Context context) {
		super(context);
	}

	public PlayerSeekbarLayerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initWidget() {
		// Called from the superclass constructor, so the fields above take no initializers.
		// inflated into this layer, so the bar keeps the layout's full width
		LayoutInflater.from(getContext()).inflate(R.layout.include_player_seekbar_layer, this);
		mTvName = (TextView) findViewById(R.id.tvName);
		mTvTime = (TextView) findViewById(R.id.tvTime);
		mSbProgress = (SeekBar) findViewById(R.id.sbProgress);
		mSbProgress.setOnSeekBarChangeListener(this);
	}

	@Override
	public void show() {
		super.show();
		mSbProgress.requestFocus();
	}

	public void setName(String name) {
		mTvName.setText(name);
	}

	public void setCurrentTime(String time) {
		mTvTime.setText(time);
	}

	public void setMax(int max) {
		mSbProgress.setMax(max);
	}

	/**
	 * Playback progress does not move the bar while the user is moving it.
	 */
	public void setProgress(int progress) {
		if (!isDragged && !isTracking) {
			mSbProgress.setProgress(progress);
		}
	}

	public void setBufferProgress(int progress) {
		mSbProgress.setSecondaryProgress(progress);
	}

	public void setOnDragListener(OnSeekBarDragListener listener) {
		mOnSeekBarDragListener = listener;
	}

	/**
	 * A key's release (event null or ACTION_UP) ends a drag made with the keys.
	 */
	public void consumeEvent(KeyEvent event) {
		if (!isTracking && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
			endDrag();
		}
	}

	private void endDrag() {
		if (isDragged) {
			isDragged = false;
			if (mOnSeekBarDragListener != null) {
				mOnSeekBarDragListener.onSeekbarLayerDrag(this, mSbProgress.getProgress());
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			isDragged = true;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isTracking = false;
		endDrag();
	}

	public interface OnSeekBarDragListener {
		void onSeekbarLayerDrag(PlayerSeekbarLayerWidget widget, int progress);
	}
}
