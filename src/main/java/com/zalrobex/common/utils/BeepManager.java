/*
 * Gives feedback for a successful scan: it plays the beep sound and vibrates for 200 ms. Each
 * effect is gated separately by a global flag that is read at call time, so a settings change
 * takes effect on the next scan.
 */
package com.zalrobex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;

/**
 * 扫码成功的提示音和振动，按设置中的“提示音”“振动”开关 (GVariables.warning / vibrate)
 */
public class BeepManager {
    private static final long VIBRATE_DURATION = 200L;
    private final Activity mActivity;

    public BeepManager(Activity activity) {
        mActivity = activity;
    }

    public void playBeepSoundAndVibrate() {
        if (GVariables.getInstance().warning) {
            // A new MediaPlayer is created on each call; create returns null if the sound cannot
            // be prepared. The completion listener releases each player, so overlapping beeps free
            // their own players.
            MediaPlayer player = MediaPlayer.create(mActivity, R.raw.beep);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        }
        if (GVariables.getInstance().vibrate) {
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }
}
