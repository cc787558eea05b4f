/*
 * A LinearLayout that acts as a loading dialog inside another layout. Each constructor inflates
 * the dialog layout, finds its message TextView and adds the layout as a wrap-content child, then
 * sets the starting message through initView. initView keeps that message as baseText, and
 * setBufferingPercentage appends a percentage to it. setMessage replaces the shown text but leaves
 * baseText alone. Showing and dismissing only switch visibility, and losing window focus dismisses
 * the view.
 */
package cn.prisarex.tplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prisarex.tplayer.Interface.IDialog;
import cn.prisarex.tplayer.R;

/**
 * 自定义进度框
 * 
 */
public class CustomProgressDialog extends LinearLayout implements IDialog {
	private LinearLayout childView;
	private TextView mTextView;
	/**
	 * Set only by initView, so text from setMessage is replaced by baseText plus a percentage on
	 * the next setBufferingPercentage call.
	 */
	private String baseText;

	public CustomProgressDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = LayoutInflater.from(context);
		childView = (LinearLayout) mInflater.inflate(R.layout.dialog, null);
		mTextView = (TextView) childView.findViewById(R.id.id_tv_loadingmsg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(childView, lp);
		// Both XML constructors start with the searching string resource, while the message
		// constructor uses its own argument.
		initView(getResources().getString(R.string.searching));
	}

	public CustomProgressDialog(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater mInflater = LayoutInflater.from(context);
		childView = (LinearLayout) mInflater.inflate(R.layout.dialog, null);
		mTextView = (TextView) childView.findViewById(R.id.id_tv_loadingmsg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(childView, lp);
		initView(getResources().getString(R.string.searching));
	}

	public CustomProgressDialog(Context context, String message) {
		super(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		childView = (LinearLayout) mInflater.inflate(R.layout.dialog, null);
		mTextView = (TextView) childView.findViewById(R.id.id_tv_loadingmsg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(childView, lp);
		initView(message);
	}

	/**
	 * 初始化控件
	 * 
	 * @param strMessage
	 */
	public void initView(String strMessage) {
		baseText = strMessage;
		// If the layout has no such view, the text update is skipped, but baseText is still
		// stored.
		if (mTextView != null) {
			mTextView.setText(strMessage);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			// GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
			dismiss();
		}
	}

	@Override
	public void setBufferingPercentage(int percentage) {
		// With baseText "Loading" and percentage 42, the text becomes "Loading   42%", with three
		// spaces before the number.
		mTextView.setText(baseText + "   " + percentage + "%");
	}

	/**
	 * 设置相关信息
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		mTextView.setText(message);
	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismiss() {
		this.setVisibility(View.GONE);
	}

}
