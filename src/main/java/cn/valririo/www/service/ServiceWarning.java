/*
 * Runs as an unbound started service that rings a bundled sound and shows a toast for new web
 * orders, then repeats the reminder every three minutes while orders are pending. Each start
 * command posts a check to the handler. The handler rings only when the app is online, netState is
 * 0 and the five-second cooldown has passed. It reschedules only if that ring happened and the
 * user option allows rewarning. Each scheduled timer task runs off the main thread. It posts
 * another check only if the service is still alive and some takeout order has a state other than 3
 * or 4. onDestroy sets a flag, drops queued messages, cancels the timer and releases the player.
 */
package cn.valririo.www.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.valririo.www.app.RamState;
import cn.valririo.www.app.RamState;
import app.data.dao.TakeoutOrderDao;
import app.log.Logger;
import cn.valririo.www.res.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceWarning extends Service {
    private static ServiceWarning instance;

    private Timer warningTimer;
    private final int warningDelayMs = 180000;//3min
    private final int soundCooldownMs = 5000;
    private MediaPlayer mediaPlayer;
    private boolean destroyed = false;
    /**
     * Starts at 0, so the first check always passes the cooldown.
     */
    private long lastSoundTime = 0;

    private final int MSG_WARNING_CHECK = 111222;
    private final int MSG_PLAY_SOUND = 111223;
    /**
     * The handler is built on the thread that creates the service, so timer tasks reach the player
     * and the Toast through it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WARNING_CHECK://预警定时器
                    break;
                // Posted when the player finishes preparing. It falls through to the check only if
                // playSound set replayPending, and otherwise it is ignored.
                case MSG_PLAY_SOUND:
                    // 播放器准备完成后，仅在有重播标记时继续提醒
                    if (replayPending) {
                        replayPending = false;
                        break;
                    }
                    return;
                default:
                    return;
            }
            Logger.debug("QQQQQ has warning 222");
            // notifyNetOrder is evaluated only when online with netState 0, and it rings as a side
            // effect. For example, a check 4000 ms after the last ring returns false, so no
            // further check is scheduled.
            if (!RamState.offline && RamState.netState == 0 && notifyNetOrder() && (RamState.userOption == null || RamState.userOption.getWebOrderRewarning() == 1)) {
                // 预警结束重新定时
                scheduleWarningCheck();
            }
        }
    };

    @Override
    public void onCreate() {
        Logger.debug("QQQQQ start warning onCreate");
        warningTimer = new Timer();
        mediaPlayer = createPlayer(this);
        instance = this;
        Logger.debug("QQQQQ has warning");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the process is killed, the service is not restarted until it is
        // started again.
        handler.sendEmptyMessage(MSG_WARNING_CHECK);
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.debug("QQQQQ start warning onDestroy");
        destroyed = true;
        // Removes queued checks and sound messages so none run after release. The destroyed flag
        // covers a timer task that is already pending.
        handler.removeCallbacksAndMessages(null);
        warningTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        instance = null;
        super.onDestroy();
    }

    private MediaPlayer createPlayer(Context context) {
        MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Rewinding on completion lets the next start() play from the beginning.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.seekTo(0);
            }
        });

        AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.dingdong);
        try {
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();

            mp.setVolume(0.8f, 0.8f);
            // Preparation is asynchronous. Until it finishes, start() in playSound is called on a
            // player that is not ready.
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    handler.sendEmptyMessage(MSG_PLAY_SOUND);
                }
            });
        } catch (IOException ex) {
            // On an I/O error the player stays null, and playSound then does nothing.
            mp = null;
        }
        return mp;
    }

    boolean replayPending = false;

    private void playSound() {
        if (mediaPlayer == null) {
            return;
        }
        // If the sound is already playing, only a flag is set, which the MSG_PLAY_SOUND branch
        // reads.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else {
            replayPending = true;
        }
    }

    /**
     * 新订单提醒，距上次提醒超过5秒时响铃并弹出Toast
     *
     * @return true: 响了 false: 没响
     */
    private boolean notifyNetOrder() {
        Logger.debug("KKKKKK notifyNetOrderComing");
        long current = System.currentTimeMillis();
        // The difference must be strictly greater than 5000 ms. With the last ring at 10000, a
        // call at 15001 rings and one at 15000 does not.
        if (current - lastSoundTime > soundCooldownMs) {
            Logger.debug("KKKKKK notifyNetOrderComing11111");
            playSound();
            Logger.tagDebug("chl", "ServiceWarning playsound!!!!!!!!!!!!!!!");
            Logger.debug("KKKKKK notifyNetOrderComing2222");
            Toast toast = new Toast(this);
            View toastview = View.inflate(this, R.layout.toast, null);
            toast.setView(toastview);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            lastSoundTime = current;
            return true;
        } else {
            return false;
        }
    }

    private void scheduleWarningCheck() {
        warningTimer.cancel();
        // The old timer is cancelled and a daemon timer replaces it, so at most one delayed check
        // is pending.
        warningTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task can still fire after onDestroy, so it checks the flag before posting.
                if (!destroyed) {
                    // 仍有状态不为3、4的订单时继续预警
                    if (TakeoutOrderDao.getInstance().count("state!=? and state!=?", new String[]{"4", "3"}) > 0) {
                        handler.sendEmptyMessage(MSG_WARNING_CHECK);
                    }
                }
            }
        };
        warningTimer.schedule(task, warningDelayMs);
    }
}
