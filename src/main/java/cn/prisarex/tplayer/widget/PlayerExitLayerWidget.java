/*
 * An overlay layer with a single exit button. Once shown, it stays on screen with no auto-dismiss
 * and puts focus on the button. Clicks on the button go to a registered listener.
 */
package cn.prisarex.tplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.prisarex.tplayer.R;

public class PlayerExitLayerWidget extends PlayerLayerWidget implements View.OnClickListener{
	private Button mBtnExit;
	private PlayerExitLayerWidget.OnExitButtonClickListener mOnExitButtonClickListener;

	public PlayerExitLayerWidget(Context context) {
		super(context);
	}
	public PlayerExitLayerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void initWidget() {
		// Runs from the superclass constructor, before this class's field initializers. The
		// assignments here survive only because these fields have no initializers.
		addView(LayoutInflater.from(getContext()).inflate(R.layout.include_player_exit_layer, null));
		mBtnExit = (Button) findViewById(R.id.btnExit);
		mBtnExit.setOnClickListener(this);
	}
	@Override
	public void show() {
		super.show();
		// super.show starts the timed dismiss, and this call cancels it right away. It runs even
		// when the layer was already visible.
		keepShowForever();
		mBtnExit.requestFocus();
	}
	@Override
	public void onClick(View view) {
		// With no listener set, clicks do nothing.
		if(null != mOnExitButtonClickListener){
			if(view == mBtnExit){
				mOnExitButtonClickListener.OnExitButtonClick();
			}
		}
	}
	public PlayerExitLayerWidget.OnExitButtonClickListener getOnExitButtonClickListener() {
		return mOnExitButtonClickListener;
	}
	public void setOnExitButtonClickListener(
			PlayerExitLayerWidget.OnExitButtonClickListener onExitButtonClickListener) {
		this.mOnExitButtonClickListener = onExitButtonClickListener;
	}
	
	public interface OnExitButtonClickListener {
		void OnExitButtonClick();
	}
}
