/*
 * Plays six bundled tutorial clips in order, with curPlaying as the index of the current one.
 * getVideoList builds raw-resource URIs, and startPlay begins clip 0 and installs the player
 * listeners. When a clip ends, setTvNext shows a next button, or on the last clip a start button
 * and a replay button over a darkened overlay. onClick advances through playCurrent or replays.
 * After the last clip it closes this screen and HelpActivity and posts EventSwithRecordFragment.
 */
package com.torvolin.smartfeeder.me;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.VideoActivity;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HelpVideoPlayActivity extends VideoActivity implements View.OnClickListener {
    private ConstraintLayout clCommand;
    private TextView tvReplay;
    private TextView tvEnjoySoon;

    private List<Uri> videoPaths = new ArrayList<>();
    /**
     * Index into videoPaths: -1 until startPlay runs, then 0 to 5 for the six clips.
     */
    private int curPlaying = -1;

    @Override
    public int getContentView() {
        return R.layout.activity_help_video_play;
    }

    @Override
    public void initView() {
        super.initView();
        clCommand = findViewById(R.id.clCommand);
        tvReplay = findViewById(R.id.tvReplay);
        tvEnjoySoon = findViewById(R.id.tvEnjoySoon);

        tvReplay.setOnClickListener(this);
        tvEnjoySoon.setOnClickListener(this);
    }

    @Override
    public void setVVWH() {
        ViewGroup.LayoutParams layoutParams = vvMain.getLayoutParams();
        int screenWidth, screenHeight;
        if (ScreenUtils.isLandscape()) {
            screenHeight = ScreenUtils.getScreenHeight();
            screenWidth = (int) (screenHeight / 16f * 9);
        } else {
            screenWidth = ScreenUtils.getScreenWidth();
            screenHeight = (int) (screenWidth * 16 / 9f);
        }
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        vvMain.setLayoutParams(layoutParams);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getVideoList();
    }

    @Override
    public void onClick(View v) {
        if (v == tvReplay) {
            // If the end-of-sequence buttons are up, replay rewinds the whole tutorial to clip 0.
            // Otherwise it reloads the current clip, as after the error handler reveals only the
            // replay button.
            if (tvEnjoySoon.getVisibility() == View.VISIBLE) {
                curPlaying = 0;
            }
            playCurrent();
        } else if (v == tvEnjoySoon) {
            // With six clips, index 5 is the last. Below it, the tap moves to the next clip; at
            // it, the tap leaves the tutorial.
            if (curPlaying != videoPaths.size() - 1) {
                curPlaying++;
                playCurrent();
            } else {
                finish();
                // HelpActivity is closed too, so the user does not land back on the help menu.
                ActivityUtils.finishActivity(HelpActivity.class);
                EventBus.getDefault().post(new Events.EventSwithRecordFragment());
            }
        }
    }

    @Override
    public void notFirstInResume() {
        super.notFirstInResume();
        // Playback resumes at the position VideoActivity seeks back to.
        vvMain.start();
    }

    /**
     * Called from the completion listener. A clip that is not the last gets a plain next button,
     * while the last gets the start text plus replay over the darkened overlay.
     */
    private void setTvNext() {
        tvEnjoySoon.setVisibility(View.VISIBLE);
        if (curPlaying != videoPaths.size() - 1) {
            tvEnjoySoon.setText(R.string.next_step);
            tvReplay.setVisibility(View.GONE);
            clCommand.setBackgroundColor(ResourceUtils.getColor(R.color.colorTransparent));
        } else {
            tvEnjoySoon.setText(R.string.start_use);
            tvReplay.setVisibility(View.VISIBLE);
            clCommand.setBackgroundColor(ResourceUtils.getColor(R.color.colorBlackTransaa));
        }
    }

    private void getVideoList() {
        // Clearing first keeps a repeat call from doubling the list past six entries.
        videoPaths.clear();
        videoPaths.add(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.v1));
        videoPaths.add(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.v2));
        videoPaths.add(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.v3));
        videoPaths.add(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.v4));
        videoPaths.add(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.v5));
        videoPaths.add(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.v6));

        startPlay();
        Log.v("getVideoList", Arrays.toString(videoPaths.toArray()));
    }

    private void startPlay() {
        // Starting always begins at the first clip, whatever curPlaying held before.
        curPlaying = 0;

        // With no media controller, the user moves through the clips only with the overlay
        // buttons.
        vvMain.setMediaController(null);
        vvMain.setVideoURI(videoPaths.get(curPlaying));
        vvMain.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.v("HelpVideoPlayActivity", "onCompletion");
                setTvNext();
            }
        });
        vvMain.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.v("HelpVideoPlayActivity", "onError");
                // On a playback error, only replay is offered and the overlay is darkened.
                // Returning true stops VideoView's default dialog and the completion callback, so
                // setTvNext does not run.
                tvReplay.setVisibility(View.VISIBLE);
                clCommand.setBackgroundColor(ResourceUtils.getColor(R.color.colorBlackTransaa));
                return true;
            }
        });
        vvMain.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.v("HelpVideoPlayActivity", "onPrepared");
            }
        });
        vvMain.start();
    }

    private void playCurrent() {
        // Both buttons are hidden while a clip plays. The listeners set in startPlay stay on
        // vvMain, so completion brings the buttons back.
        tvEnjoySoon.setVisibility(View.GONE);
        tvReplay.setVisibility(View.GONE);
        clCommand.setBackgroundColor(ResourceUtils.getColor(R.color.colorTransparent));
        vvMain.setVideoURI(videoPaths.get(curPlaying));
        vvMain.start();
    }
}
