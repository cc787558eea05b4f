/*
 * A player menu overlay with three radio tabs: screen dimension, decoder type and settings. Each
 * tab shows its own list. Choosing a dimension or decoder item saves the type to preferences under
 * a fixed key and then calls the matching method on the attached video widget, if there is one.
 * The settings list can replace the menu with an about panel. dismiss first steps back from that
 * panel before hiding the layer. Every tab change and item click restarts the inherited
 * auto-dismiss timer.
 */
package cn.prisarex.tplayer.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.adapter.PlayerMenuDecoderTypeAdapter;
import cn.prisarex.tplayer.adapter.PlayerMenuDimensionAdapter;
import cn.prisarex.tplayer.adapter.PlayerMenuSettingAdapter;
import cn.prisarex.tplayer.lib.Constants;
import cn.prisarex.tplayer.lib.core.TVideoWidget;
import cn.prisarex.tplayer.utils.LogUtil;
import cn.prisarex.tplayer.utils.PreferencesUtil;
import cn.prisarex.tplayer.utils.ResourceUtil;
import cn.prisarex.tplayer.utils.Utils;

public class PlayerMenuLayerWidget extends PlayerLayerWidget implements View.OnFocusChangeListener,
		AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener {
	private String TAG = PlayerMenuLayerWidget.class.getSimpleName();
	private RadioGroup mRgMenu;
	private RadioButton mRbDimeension;
	private RadioButton mRbDecoderType;
	private RadioButton mRbSetting;
	private ListView mLvDimension;
	private PlayerMenuDimensionAdapter mPlayerMenuDimensionAdapter;
	/**
	 * May be null, and every call on it is guarded, so menu choices are still saved and toasted
	 * when no widget is attached.
	 */
	private TVideoWidget mTuziVideoWidget;
	private ListView mLvDecoderType;
	private PlayerMenuDecoderTypeAdapter mPlayerMenuDecoderTypeAdapter;
	private ListView mLvSetting;
	private PlayerMenuSettingAdapter mPlayerMenuSettingAdapter;
	private RelativeLayout about;
	private RelativeLayout menulayout;
	private TextView versionText;

	public PlayerMenuLayerWidget(Context context) {
		super(context);
	}
	
	public PlayerMenuLayerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Called from the superclass constructor. The views assigned here stay set only because these
	 * fields have no initializers.
	 */
	@Override
	public void initWidget() {
		PreferencesUtil.getInstance().init(getContext());
		addView(LayoutInflater.from(getContext()).inflate(R.layout.include_player_menu_layer, null));
		
		menulayout=(RelativeLayout)findViewById(R.id.menulayout);
		about=(RelativeLayout)findViewById(R.id.about);
		versionText=(TextView)about.findViewById(R.id.version);
        PackageManager packageManager = getContext().getPackageManager();
        // Shows the app's own version name. If the package lookup fails, the stack trace is
        // printed and the text is left as the layout has it.
        try
		{
           PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
		   versionText.setText(packInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		   e.printStackTrace();
		}	
		
		mRgMenu = (RadioGroup) findViewById(R.id.rgMenu);
		mRgMenu.setOnCheckedChangeListener(this);
		
		mRbDimeension = (RadioButton) findViewById(R.id.rbDimeension);
		mRbDecoderType = (RadioButton) findViewById(R.id.rbDecoderType);
		mRbSetting = (RadioButton) findViewById(R.id.rbSetting);
		// Focusing a tab clicks it, which checks it and fires onCheckedChanged. So moving focus
		// across the tabs switches the visible list.
		mRbSetting.setOnFocusChangeListener(this);
		mRbDecoderType.setOnFocusChangeListener(this);
		mRbDimeension.setOnFocusChangeListener(this);
		
		mLvDimension = (ListView) findViewById(R.id.lvDimension);
		mLvDecoderType = (ListView) findViewById(R.id.lvDecoderType);
		mLvSetting = (ListView) findViewById(R.id.lvSetting);
		mPlayerMenuDimensionAdapter = new PlayerMenuDimensionAdapter(getContext());
		// The saved selections are restored, and each reads as 0 when it was never saved.
		mPlayerMenuDimensionAdapter.setSelectedType(getDimensionType());
		mLvDimension.setAdapter(mPlayerMenuDimensionAdapter);
		
		mPlayerMenuDecoderTypeAdapter = new PlayerMenuDecoderTypeAdapter(getContext());
		mPlayerMenuDecoderTypeAdapter.setSelectedType(getDecoderType());
		mLvDecoderType.setAdapter(mPlayerMenuDecoderTypeAdapter);
		
		mPlayerMenuSettingAdapter = new PlayerMenuSettingAdapter(getContext());
		mLvSetting.setAdapter(mPlayerMenuSettingAdapter);
		
		mLvDimension.setOnItemClickListener(this);
		mLvDecoderType.setOnItemClickListener(this);
		mLvSetting.setOnItemClickListener(this);
	}
	@Override
	public void dismiss(){
		// Both the back path and the auto-dismiss timer come through here. While the about panel
		// is up, they return to the menu and restart the countdown. The next dismiss then hides
		// the layer.
		if(about.getVisibility()==View.VISIBLE)
		{
			about.setVisibility(View.GONE);
			menulayout.setVisibility(View.VISIBLE);
			keepShowInDefaultTime();
		}else{
			super.dismiss();
		}
	}
	public TVideoWidget getmTuziVideoWidget() {
		return mTuziVideoWidget;
	}
	
	public void setmTuziVideoWidget(TVideoWidget mTuziVideoWidget) {
		this.mTuziVideoWidget = mTuziVideoWidget;
	}
	
	@Override
	public void show() {
		super.show();
		// Clicking the tab checks it, but no change event fires if it was already checked, so the
		// list is focused explicitly as well.
		mRbSetting.performClick();
		mLvSetting.requestFocus();
		about.setVisibility(View.GONE);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		keepShowInDefaultTime();
		// Lists not chosen are set to INVISIBLE rather than GONE, so they keep their space and the
		// layout does not shift between tabs.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.rbDimeension:
			mLvDimension.setVisibility(View.VISIBLE);
			mLvDimension.requestFocus();
			mLvDecoderType.setVisibility(View.INVISIBLE);
			mLvSetting.setVisibility(View.INVISIBLE);
			break;
		case R.id.rbDecoderType:
			mLvDimension.setVisibility(View.INVISIBLE);
			mLvDecoderType.setVisibility(View.VISIBLE);
			mLvDecoderType.requestFocus();
			mLvSetting.setVisibility(View.INVISIBLE);
			break;
		case R.id.rbSetting:
			mLvDimension.setVisibility(View.INVISIBLE);
			mLvDecoderType.setVisibility(View.INVISIBLE);
			mLvSetting.setVisibility(View.VISIBLE);
			mLvSetting.requestFocus();
			break;
		}
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			v.performClick();
		}
	}

	private void setDecoderType(int type){
		mPlayerMenuDecoderTypeAdapter.setSelectedType(type);
		set("decoderType", type);
	}
	
	public int getDecoderType(){
		return get("decoderType");
	}
	
	private void setDimensionType(int type){
		mPlayerMenuDimensionAdapter.setSelectedType(type);
		set("dimensionType", type);
	}
	
	public int getDimensionType(){
		return get("dimensionType");
	}
	
	/**
	 * The preferences are initialized with this context before each access, both here and in get.
	 */
	private void set(String key,int value){
		PreferencesUtil.getInstance().init(getContext());
		PreferencesUtil.getInstance().set(key, value);
	}
	
	private int get(String key){
		PreferencesUtil.getInstance().init(getContext());
		// Returns 0 for a key that was never saved, and that 0 then acts as the default selection.
		return PreferencesUtil.getInstance().getInt(key,0);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
		keepShowInDefaultTime();
		if(adapterView == mLvSetting){
			switch (position) {
			// Position 0 only shows a toast saying DLNA settings are not yet implemented. Position
			// 1 hides the menu and shows the about panel in its place.
			case 0:
				Utils.showToast(getContext(), "DLNA 设置功能，暂未实现");
				break;
			case 1:
				menulayout.setVisibility(View.INVISIBLE);
				about.setVisibility(View.VISIBLE);
				break;
				
			}
		}else if (adapterView == mLvDecoderType) {
			// The adapter's item id is used as the type and saved before the switch. An id that
			// matches no case is still saved and highlighted, but nothing else happens.
			int decoderType = (int) adapterView.getAdapter().getItemId(position);
			setDecoderType(decoderType);
			switch (decoderType) {
			case Constants.DecoderType.FFMPeg:
				LogUtil.i(TAG, "切换解码器为软解码优先播放");
				Utils.showToast(getContext(), ResourceUtil.getResStr(getContext(), R.string.switch_software_decode));
				if(mTuziVideoWidget != null){
					mTuziVideoWidget.changeToFFMPegDecoderType();
				}
				break;
			case Constants.DecoderType.SMART:
				LogUtil.i(TAG, "切换解码器为智能播放");
				Utils.showToast(getContext(), ResourceUtil.getResStr(getContext(), R.string.switch_smart_decode));
				if(mTuziVideoWidget != null){
					mTuziVideoWidget.changeToSmartDecoderType();
				}
				break;
			}
		}else if(adapterView == mLvDimension){
			// Works the same way as the decoder list: the item id is saved as the dimension type,
			// then the matching size method is called.
			int dimensionType = (int) adapterView.getAdapter().getItemId(position);
			setDimensionType(dimensionType);
			switch (dimensionType) {
			case Constants.DimensionType.VIDEOBIGEST:
				Utils.showToast(getContext(), getContext().getString(R.string.toast_screen_Geometric_full_screen));
				if(mTuziVideoWidget != null){
					mTuziVideoWidget.setDimeensionVideoBigest();
				}
				break;
			case Constants.DimensionType.FULLSCREEN:
				Utils.showToast(getContext(), getContext().getString(R.string.toast_screen_full_screen));
				if(mTuziVideoWidget != null){
					mTuziVideoWidget.setDimeensionFullScreen();
				}
				break;
			case Constants.DimensionType.D_16_9:
				Utils.showToast(getContext(), getContext().getString(R.string.toast_screen_16_9));
				if(mTuziVideoWidget != null){
					mTuziVideoWidget.setDimeensionTo16_9();
				}
				break;
			case Constants.DimensionType.D_1_1:
				Utils.showToast(getContext(), getContext().getString(R.string.toast_screen_1_1));
				if(mTuziVideoWidget != null){
					mTuziVideoWidget.setDimeensionTo1_1();
				}
				break;
			case Constants.DimensionType.D_4_3:
				Utils.showToast(getContext(), getContext().getString(R.string.toast_screen_4_3));
				if(mTuziVideoWidget != null){
					mTuziVideoWidget.setDimeensionTo4_3();
				}
				break;
			}
		}
		// Focus and selection go back to the clicked row, so D-pad navigation continues from
		// there.
		adapterView.requestFocus();
		adapterView.setSelection(position);
	}
}
