/*
 * Plays a clip bundled in the app, then either opens the home screen or closes, depending on the
 * needOpenMain flag read from the launch bundle. The play button on the start overlay and the
 * replay button on the end overlay both go through play(). Skip, video completion and the end
 * overlay's continue button choose between postToMain and finish using that same flag. onResume
 * always shows the start overlay again, so each return to the screen needs another tap on play.
 */
package com.bradalor.inspiration.activities.v2;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.utils.ChannelUtil;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.view.CustomVideoView;

public class HomeVideoActivity extends BaseActivity {
    private View skipVideo;
    private View playStartView;
    private View playEndView;
    private CustomVideoView mVideoView;
    /**
     * Defaults to true, but onCreate replaces it with the bundle value. True makes the flow end by
     * opening HomeActivity; false makes it end by closing this screen.
     */
    private boolean needOpenMain = true;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            skipVideo.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_layout);
        needOpenMain = getBooleanFromBundle("needOpenMain");
        mVideoView = (CustomVideoView) findView(R.id.mVideoView);
        playEndView = findViewById(R.id.playEndView);
        playStartView = findViewById(R.id.playStartView);
        skipVideo = findViewById(R.id.skipVideo);
        // Skip stays hidden until play() runs, so it cannot be tapped before playback has started.
        skipVideo.setVisibility(View.GONE);
        skipVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgentUtil.onEvent("skip_preview_video");
                skipVideo.setVisibility(View.GONE);
                if (needOpenMain) {
                    postToMain(0);
                } else {
                    finish();
                }
                mVideoView.pause();
            }
        });
        playStartView.findViewById(R.id.playVideoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        playEndView.findViewById(R.id.goToApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPrefHelper().applyBoolean(R.string.show_media, false);
                postToMain(0);
            }
        });
        playEndView.findViewById(R.id.replayVideoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
                MobclickAgentUtil.onEvent("play_again");
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                skipVideo.setVisibility(View.GONE);

                // Rewinds to position 1 before an overlay is laid over the video again.
                mVideoView.seekTo(1);
                // With needOpenMain set, the end overlay offers continue or replay. Otherwise the
                // start overlay comes back so the clip can be played again.
                if (needOpenMain) {
                    playEndView.setVisibility(View.VISIBLE);
                    playStartView.setVisibility(View.GONE);
                } else {
                    playEndView.setVisibility(View.GONE);
                    playStartView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void play() {
        skipVideo.setVisibility(View.VISIBLE);
        playEndView.setVisibility(View.GONE);
        playStartView.setVisibility(View.GONE);
        // The clip is loaded again from the package's raw resources on every call, right before
        // start.
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.home_video));
        mVideoView.start();
    }

    /**
     * Writes the current version name under show_media, then starts HomeActivity. finish() takes
     * this screen off the back stack, so Back does not return to the video. After a goToApp tap,
     * this string write follows the boolean write to the same key.
     */
    private void postToMain(int time) {
        getSharedPrefHelper().applyString(R.string.show_media, ChannelUtil.getVersionName(this));
        final Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Any pending post of the runnable that reveals skip is dropped together with pausing
            // playback.
            handler_.removeCallbacks(mRunnable);
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show as well as on every return, so the user must tap play again after
        // leaving the screen.
        playStartView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
        super.onDestroy();
    }
}
