package com.cyrovia.md5.app.dlna;

import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrovia.md5.R;
import com.dlna.cast.bean.ClingDevice;
import com.dlna.cast.manager.DeviceManager;
import com.dlna.cast.manager.DlnaManager;
import com.pellarex.baselib.base.BaseActivity;

import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;

/**
 * The remote control for what is being cast to the current device: play, pause, stop, a seek
 * bar (when the item's duration is known) and the TV's volume. Without a current device (a cast
 * from the player), the device sheet opens; the device's name opens it again. Play sends the item
 * to a device chosen after the cast.
 */
public class MediaPlayActivity extends BaseActivity {
    public SeekBar seekBar;
    public SeekBar volume;
    public TextView position;
    public int duration;

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, MediaPlayActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_play;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void initView() {
        setTitle("投屏控制");
        Item item = DlnaManager.getInstance().getItem();
        ((TextView) findViewById(R.id.media_title)).setText(item == null ? "" : item.getTitle());
        showDevice();
        Res res = item == null ? null : item.getFirstResource();
        duration = res == null || res.getDuration() == null ? 0 : DlnaManager.seconds(res.getDuration());
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setMax(duration);
        seekBar.setEnabled(duration > 0);
        position = findViewById(R.id.position);
        showPosition(0);
        volume = findViewById(R.id.volume);
    }

    @Override
    public void initListener() {
        findViewById(R.id.device_name).setOnClickListener(v -> chooseDevice());
        findViewById(R.id.play).setOnClickListener(v -> {
            DlnaManager.getInstance().play();
            showDevice();
        });
        findViewById(R.id.pause).setOnClickListener(v -> DlnaManager.getInstance().pause());
        findViewById(R.id.stop).setOnClickListener(v -> DlnaManager.getInstance().stop());
        seekBar.setOnSeekBarChangeListener(new Slider() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showPosition(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                DlnaManager.getInstance().seek(bar.getProgress());
            }
        });
        volume.setOnSeekBarChangeListener(new Slider() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                DlnaManager.getInstance().setVolume(bar.getProgress());
            }
        });
    }

    @Override
    public void initData() {
        if (DeviceManager.getInstance().getCurrentDevice() == null) {
            chooseDevice();
        } else {
            DlnaManager.getInstance().getVolume(level -> volume.setProgress(level));
        }
    }

    public final void chooseDevice() {
        DlnaManager.getInstance().start();
        new BottomDeviceSheetDialog().show(getSupportFragmentManager(), "devices");
    }

    public final void showDevice() {
        ClingDevice device = DeviceManager.getInstance().getCurrentDevice();
        ((TextView) findViewById(R.id.device_name)).setText(device == null ? "选择设备" : device.getDevice().getDetails().getFriendlyName());
    }

    public final void showPosition(int seconds) {
        position.setText(DlnaManager.time(seconds) + " / " + DlnaManager.time(duration));
    }

    private static class Slider implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    }
}
