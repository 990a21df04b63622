/*
 * Base for full-screen video activities: initView finds the VideoView and back icon and asks the
 * subclass to size the video. Pausing stores the playback position, a later resume reopens and
 * seeks to it, and finishing suspends the player.
 */
package com.torvolin.smartfeeder.common.base;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.torvolin.smartfeeder.R;

public abstract class VideoActivity extends BaseActivity {
    public VideoView vvMain;
    public ImageView ivBack;

    public int currentPosition = 0;

    /**
     * Width to height ratio, 16/9 ≈ 1.78, for subclasses to use when sizing the video in setVVWH.
     */
    public static final float ratio=16f/9f;
    @Override
    public void initView() {
        vvMain = findViewById(R.id.vvMain);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setVVWH();
    }


    /**
     * Called from initView and again on each configuration change the activity handles itself,
     * such as rotation, so the size follows the current screen.
     */
    public abstract void setVVWH();

    @Override
    public void finish() {
        // suspend runs before super.finish so the player lets go of its media resources as the
        // activity closes.
        vvMain.suspend();
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vvMain.pause();
        // Read after pausing, in milliseconds, so it is exactly where playback stopped.
        currentPosition = vvMain.getCurrentPosition();
    }

    @Override
    public void notFirstInResume() {
        // resume() reopens the video, which then starts again at the position saved on pause.
        vvMain.resume();
        vvMain.seekTo(currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setVVWH();
    }
}
