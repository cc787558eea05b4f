/*
 * Screen whose onCreate only calls BaseActivity's onCreate and sets no content view.
 */
package cn.prisarex.tplayer.activity;

import android.os.Bundle;

public class MusicPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
