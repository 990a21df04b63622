/*
 * Plays one demo video whose path is fetched from the server. Once storage permission is granted,
 * the help video list is downloaded to a file and parsed as JSON, and its "video" value goes to
 * startPlay. Each failure on that path shows a toast and closes the screen: denied permission,
 * download error, unreadable JSON or an empty path. startPlay attaches a media controller, closes
 * the screen when playback completes, and keeps a loading indicator up until the player is
 * prepared or fails.
 */
package com.torvolin.smartfeeder.me;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.VideoActivity;
import com.torvolin.smartfeeder.common.http.Api;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class HelpDemoVideoPlayActivity extends VideoActivity implements View.OnClickListener {
    @Override
    public int getContentView() {
        return R.layout.activity_help_video_play;
    }

    @Override
    public void initView() {
        super.initView();
        // The shared layout's command overlay holds the tutorial's next and replay buttons, which
        // this screen does not use.
        findViewById(R.id.clCommand).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setVVWH() {
        ViewGroup.LayoutParams layoutParams = vvMain.getLayoutParams();
        int screenWidth, screenHeight;
        if (ScreenUtils.isLandscape()) {
            screenHeight = ScreenUtils.getScreenHeight();
            screenWidth = (int) (screenHeight * 16 / 9f);
        } else {
            screenWidth = ScreenUtils.getScreenWidth();
            screenHeight = (int) (screenWidth * 9 / 16f);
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
    public void notFirstInResume() {
        super.notFirstInResume();
        // currentPosition is inherited from VideoActivity. The video is restarted and then jumped
        // back to that position when the user returns to the screen.
        vvMain.start();
        vvMain.seekTo(currentPosition);
    }

    private void getVideoList() {
        // The download writes a file, so the storage permission group is requested first. A denial
        // toasts and closes the screen.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // FileCallback saves the response to a file and hands that File back as
                        // the body.
                        OkGo.<File>get(Api.getHelpVideoList())
                                .tag(this)
                                .execute(new FileCallback() {
                                    @Override
                                    public void onSuccess(Response<File> response) {
                                        // The whole downloaded file is read back into one string
                                        // for JSON parsing.
                                        String strVideoList = FileIOUtils.readFile2String(response.body());
                                        try {
                                            JSONObject jsonObject = new JSONObject(strVideoList);
                                            // The body must be JSON with a "video" key. Any other
                                            // body, or an empty path, counts as a failure and
                                            // closes the screen.
                                            String strVideoPath = jsonObject.getString("video");
                                            if (ObjectUtils.isNotEmpty(strVideoPath)) {
                                                startPlay(strVideoPath);
                                            } else {
                                                getVideoPathError();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            getVideoPathError();
                                        }
                                    }

                                    @Override
                                    public void onError(Response<File> response) {
                                        getVideoPathError();
                                    }
                                });
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        ToastUtils.showShort(R.string.noSDCardPermission);
                        finish();
                    }
                }).start();
    }

    /**
     * Shared exit for every failure path, including player errors reported in startPlay.
     */
    private void getVideoPathError() {
        ToastUtils.showShort(R.string.me_get_video_fail);
        finish();
    }

    private void startPlay(String path) {
        // Any old controller is detached before the new path is set. A fresh controller is then
        // bound to vvMain for play, pause and seek.
        vvMain.setMediaController(null);
        vvMain.setVideoPath(path);
        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(vvMain);
        vvMain.setMediaController(mediaController);
        vvMain.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.v("HelpVideoPlayActivity", "onCompletion");
                // There is only one video, so finishing playback closes the screen.
                finish();
            }
        });
        vvMain.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.v("HelpVideoPlayActivity", "onError");
                // The loading indicator is dismissed here because onPrepared never runs on
                // failure. Returning true marks the error handled, so VideoView shows no dialog of
                // its own and does not call the completion listener.
                ProgressManager.instance.dismiss();
                getVideoPathError();
                return true;
            }
        });
        vvMain.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ProgressManager.instance.dismiss();
                Log.v("HelpVideoPlayActivity", "onPrepared");
            }
        });
        vvMain.start();

        // The indicator appears after start is called and stays until onPrepared or onError
        // dismisses it.
        ProgressManager.instance.showLoading(this);
    }
}
