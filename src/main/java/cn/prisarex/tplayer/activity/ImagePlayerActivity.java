/*
 * Shows the image player layout and keeps a reference to its ImageView; nothing is loaded into it
 * here.
 */
package cn.prisarex.tplayer.activity;

import android.os.Bundle;
import android.widget.ImageView;

import cn.prisarex.tplayer.R;

public class ImagePlayerActivity extends BaseActivity {

	ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_player);
		mImageView = (ImageView) findViewById(R.id.image);
	}

}
