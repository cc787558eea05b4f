/*
 * Base class for the player's overlay layers. Each subclass builds its views in initWidget, which
 * is called from the constructor. show makes the layer visible, starts a timed auto-dismiss and
 * notifies the show listener, but only when the layer was hidden. dismiss hides it and notifies
 * the dismiss listener, but only when it was visible. A single Handler holds the one pending
 * dismiss, which both keep-show methods reset.
 */
package cn.prisarex.tplayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PlayerLayerWidget extends LinearLayout {
	/**
	 * In seconds: the value 5 is sent as a 5000 ms delay.
	 */
	private int dismissTime = 5;
	private OnShowListener mOnShowListener;
	private OnDismissListener mOnDismissListener;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the widget, so the
	 * delayed dismiss runs on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message dismisses the layer, whatever its what value is, and this goes through a
			// subclass override if there is one.
			dismiss();
		}
	};

	public PlayerLayerWidget(Context context) {
		super(context);
		initWidget();
	}	
	
	public PlayerLayerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget();
	}
	/**
	 * 初始化的widget的相关动作
	 */
	public abstract void initWidget();
	
	
	/**
	 * 显示这个界面，并设置消失时间，回调相关的监听
	 */
	public void show() {
		if(!isShow()){
			setVisibility(View.VISIBLE);
			keepShowInDefaultTime();
			if(mOnShowListener != null){
				mOnShowListener.onShow(this);
			}
		}
	}

	/**
	 * 使这个界面消失，并调用相关的消失监听函数
	 */
	public void dismiss() {
		if(isShow()){
			setVisibility(View.GONE);
			if(mOnDismissListener != null){
				mOnDismissListener.onDismiss(this);
			}
		}
	}
	
	/**
	 * 判断当前View是否可见
	 */
	public boolean isShow(){
		// INVISIBLE also counts as not shown, so show would notify again from that state.
		return (getVisibility() == View.VISIBLE);
	}
	
	/**
	 * 在默认的时间内保持界面显示（消息跳转）
	 */
	public void keepShowInDefaultTime() {
		mHandler.removeCallbacksAndMessages(null);//将所有的还在倒计时的计时器剔除掉
		// Because every earlier message is removed first, at most one countdown is ever pending.
		// Each call restarts the full delay.
		mHandler.sendEmptyMessageDelayed(0, dismissTime * 1000);//然后重新计算
	}
	
	/**
	 * 一直显示这个界面
	 */
	public void keepShowForever(){
		mHandler.removeCallbacksAndMessages(null);
		// This makes the layer visible without calling the show listener.
		setVisibility(View.VISIBLE);//然后设置为可见
	}
	
	/**
	 * 设置显示监听
	 */
	public void setOnShowListener(OnShowListener listener){
		mOnShowListener = listener;
	}
	
	/**
	 * 设置消失监听
	 */
	public void setOnDismissListener(OnDismissListener listener){
		mOnDismissListener = listener;
	}

	public OnShowListener getOnShowListener() {
		return mOnShowListener;
	}

	public OnDismissListener getOnDismissListener() {
		return mOnDismissListener;
	}

	public interface OnShowListener{
		/**
		 * 当界面显示时
		 */
		void onShow(PlayerLayerWidget layer);
	}
	
	public interface OnDismissListener{
		/**
		 * 当界面消失时
		 */
		void onDismiss(PlayerLayerWidget layer);
	}
}
