/*
 * Lets the user pick a video, see the cover image already embedded in its MP4 container, and build
 * a new cover, then writes that cover back into the file. The new cover is either a frame grabbed
 * at a typed time or a picked image. The video picker opens from initView, and its result sets
 * videoPath and triggers both loadCover (which reads the embedded cover box) and extractCoverFrame
 * (which grabs a frame and, on its first run, reads duration and rotated size). frameBitmap is the
 * state shared by frame extraction, the image-picker result and saveCover, so whichever of the
 * first two ran last decides what is saved.
 */
package com.cyrovia.md5.app.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.cyrovia.md5.util.CoverSaver;
import com.cyrovia.md5.util.BitmapUtils;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.LogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.player.VideoPlayer2;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieBox;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.googlecode.mp4parser.boxes.apple.AppleCoverBox;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * 1、截取一帧
 * 2、替换帧
 */
public class ModifyCoverActivity extends BaseMvpActivity<FragmentPresenter> {

    /**
     * Filled from the "info" intent extra in handleIntent; initView takes the title from its hint
     * id, so handleIntent has to run before initView.
     */
    public DemoInfo demoInfo;
    /**
     * Path of the chosen video, set only from the picker result; it is read for metadata and
     * frames, and it is also the file that saveCover rewrites.
     */
    public String videoPath;
    /**
     * Candidate cover: the last grabbed frame or the last picked image, whichever arrived later;
     * it stays null until one succeeds, which saveCover checks first.
     */
    public Bitmap frameBitmap;
    /**
     * Video length in milliseconds from the retriever metadata; it stays 0 until the first
     * successful metadata read, so it also marks whether that read has happened.
     */
    public long duration;
    /**
     * Width and height as displayed, swapped for 90 or 270 degree rotation and left at 0 if
     * parsing fails; they size the picked image in onActivityResult.
     */
    public int videoWidth;
    public int videoHeight;
    public ImageView existingCoverView;
    public TextView pathView;
    public TextView sizeView;
    public TextView resolutionView;
    public TextView timeView;
    public EditText timeInput;
    public ImageView newCoverView;
    public TextView coverLabel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_cover;
    }

    @Override
    public void initData() {
    }

    /**
     * Encodes frameBitmap to bytes and has CoverSaver write them into the file at videoPath. A
     * failed write is emitted as false rather than as an error, so it reaches onSuccess and shows
     * the failure toast. The subscription is dropped on DESTROY.
     */
    public final void saveCover(View view) {
        if (frameBitmap == null) {
            ToastUtils.show("请先获取一帧");
        } else {
            Observable.create((ObservableOnSubscribe<Boolean>) e -> {
                Bitmap bmp = frameBitmap;
                byte[] rs = BitmapUtils.toByteArray(bmp);
                try {
                    new CoverSaver().writeCover(videoPath, rs);
                    e.onNext(true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.onNext(false);
                }
                e.onComplete();
            }).compose(LifecycleUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<Boolean>(this) {
                        @Override
                        public void onSuccess(Boolean bol) {
                            if (bol) {
                                ToastUtils.show("修改成功，去图库查看吧");
                                // Rescans the rewritten file so the media store and gallery pick
                                // up the new cover before the screen closes.
                                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath}, null, null);
                                finish();
                            } else {
                                ToastUtils.show("修改失败");
                            }
                        }
                    });
        }
    }

    @Override
    public void initListener() {
        findViewById(R.id.btnPlay).setOnClickListener(v -> VideoPlayer2.play(this, "设置封面", videoPath));
        findViewById(R.id.btnExtractFrame).setOnClickListener(v -> extractCoverFrame());
        findViewById(R.id.btnSave).setOnClickListener(this::saveCover);
        // Request code 101 sends the picked image to the image branch of onActivityResult, kept
        // apart from 102 for the video.
        findViewById(R.id.vSelectCover).setOnClickListener(v -> SelectMediaActivity.selectImg(this, 101));
        timeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                double value;
                try {
                    // Empty or unparsable text counts as 0, which never exceeds the duration and
                    // so keeps extraction enabled.
                    value = TextUtils.isEmpty(s) ? 0 : Double.valueOf(s.toString());
                } catch (NumberFormatException e) {
                    value = 0;
                }
                // The input is in seconds and duration in milliseconds: with duration 10000,
                // typing 12 gives 12 > 10.0 and disables the button. Before the first grab
                // duration is 0, so any positive value disables it.
                if (value > duration / 1000.f) {
                    findViewById(R.id.btnExtractFrame).setEnabled(false);
                    ToastUtils.show("不可超过总时长");
                } else {
                    findViewById(R.id.btnExtractFrame).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Both previews open the same enlarged bottom-sheet view of whatever they currently show.
        existingCoverView.setOnClickListener(view -> showCoverSheet((ImageView) view));
        newCoverView.setOnClickListener(view -> showCoverSheet((ImageView) view));
    }

    @Override
    public void initView() {
        initTitle(getString(demoInfo.mHintId));
        // Opens the video picker at once; its result arrives later in onActivityResult, after the
        // views below are bound.
        selectFile();

        existingCoverView = findViewById(R.id.vCover);
        newCoverView = findViewById(R.id.vNewCover);
        coverLabel = findViewById(R.id.tv_coverLabel);
        pathView = findViewById(R.id.tv_path);
        sizeView = findViewById(R.id.tv_size);
        timeInput = findViewById(R.id.et_frameTime);
        resolutionView = findViewById(R.id.tv_resolution);
        timeView = findViewById(R.id.tv_time);
    }

    /**
     * Grabs one frame from videoPath at the typed time, stores it in frameBitmap and shows it in
     * the new-cover preview; the first successful call also reads size and duration for the
     * labels. On a retriever failure the exception is logged, the retriever is still released, and
     * a generic exception is thrown so the error handler toasts its message.
     */
    public final void extractCoverFrame() {
        final String time = timeInput.getText().toString();
        Observable.just(time).map(t -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                long frame = -1;
                // Only positive numbers match, so empty, 0, 0.0 or non-numeric text leave frame at
                // -1. Seconds become microseconds: "1.5" gives 1,500,000.
                if (!TextUtils.isEmpty(time) && time.matches("([1-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])")) {
                    frame = (long) (Float.valueOf(time) * 1000 * 1000);
                }
                // Metadata is read only while duration is unknown; the local duration string
                // shadows the field, hence this.duration below.
                if (duration <= 0) {
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    try {
                        int r = Integer.valueOf(rotation);
                        // For rotated video the stored height is the displayed width, so the two
                        // values are swapped.
                        if (r == 90 || r == 270) {
                            videoWidth = Integer.valueOf(h);
                            videoHeight = Integer.valueOf(w);
                        } else {
                            videoWidth = Integer.valueOf(w);
                            videoHeight = Integer.valueOf(h);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.duration = Long.valueOf(duration);
                }
                // A negative time lets MediaMetadataRetriever return any frame it considers
                // representative instead of one at a set position.
                frameBitmap = retriever.getFrameAtTime(frame);
                return frameBitmap;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
            // Reached only after one of the catches; the return above skips it but still runs the
            // release in finally first.
            throw new Exception("获取关键帧失败");
        }).compose(LifecycleUtils.bindToLifecycle(this)).subscribe(bitmap -> {
            if (bitmap != null) {
                newCoverView.setImageBitmap(bitmap);
            }
            if (duration > 0) {
                resolutionView.setText(videoWidth + "x" + videoHeight);
                // Milliseconds to seconds, truncated to two places: 12345 becomes 12.345, then
                // 12.34.
                timeView.setText(BigDecimal.valueOf(duration).movePointLeft(3).setScale(2, BigDecimal.ROUND_DOWN) + "秒");
            }
        }, error -> ToastUtils.show(error.getMessage()));
    }

    /**
     * Shows the path and formatted size at once, then reads the embedded cover.
     * extractEmbeddedCover returns null when there is no cover or parsing fails, and RxJava 2
     * signals a null map result as an error. Those cases therefore land in onError, which marks
     * the label and hides the old-cover view.
     */
    public final void loadCover() {
        pathView.setText(videoPath);
        String size = FileDownloader.formatSize(new File(videoPath).length());
        sizeView.setText(size);
        Observable.just(videoPath)
                .map(s -> extractEmbeddedCover(videoPath))
                .compose(LifecycleUtils.bindToLifecycle(this))
                .subscribe(new BaseObserver<Bitmap>(null) {
                    @Override
                    public void onSuccess(Bitmap bmp) {
                        if (bmp != null) {
                            existingCoverView.setImageBitmap(bmp);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtils.show("当前视频没有封面");
                        coverLabel.append("无");
                        existingCoverView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the video pick started by selectFile. The empty time field makes the initial grab
        // take a representative frame.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            videoPath = SelectMediaActivity.obtainRs(data);
            loadCover();
            extractCoverFrame();
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            String path = SelectMediaActivity.obtainRs(data);
            // The picked image is decoded at the video's displayed size so it can stand in for a
            // frame; it replaces frameBitmap and the new-cover preview.
            Glide.with(this).asBitmap().load(path).override(videoWidth, videoHeight)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            frameBitmap = resource;
                            newCoverView.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            // Any cancelled pick, including cancelling the first video choice, closes the screen.
            finish();
        }
    }

    public final void selectFile() {
        SelectMediaActivity.selectVideo(this, 102);
    }

    @Override
    public void handleIntent(Intent intent) {
        demoInfo = (DemoInfo) this.getIntent().getSerializableExtra("info");
    }

    /**
     * 读取MP4内嵌的封面图，没有则返回null
     */
    public final Bitmap extractEmbeddedCover(String videoPath) {
        // try-with-resources closes the parsed file on every path, including the early returns.
        try (IsoFile isoFile = new IsoFile(videoPath)) {
            Bitmap bitmap = null;
            List on = isoFile.getBoxes(MovieBox.class);
            // Takes the first movie box; a file without one throws here, and the catch returns
            // null.
            MovieBox movie = (MovieBox) on.get(0);

            AppleCoverBox appleCoverBox = findCoverBox(movie);
            if (appleCoverBox != null) {
                byte[] cover = appleCoverBox.getCoverData();
                // decodeByteArray returns null for bytes it cannot decode, which the caller treats
                // the same as no cover.
                bitmap = BitmapFactory.decodeByteArray(cover, 0, cover.length);
            } else {
                Log.d(TAG, "getCoverBitmap: no cover img");
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void showCoverSheet(ImageView view) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_bottom_cover, null);
        ImageView bigView = v.findViewById(R.id.vBigCover);
        // Reuses the tapped view's drawable instead of reloading, so the sheet shows exactly the
        // current preview.
        bigView.setImageDrawable(view.getDrawable());
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * 递归查找封面box
     */
    public AppleCoverBox findCoverBox(Container container) {
        // Depth-first in box order: each box is tested before its children, and the first
        // AppleCoverBox found anywhere below container is returned; null means none exists.
        for (Box box : container.getBoxes()) {
            LogUtil.d(TAG, "findFreeBox: boxType:" + box.getType());
            if (box instanceof AppleCoverBox) {
                return (AppleCoverBox) box;
            }
            if (box instanceof Container) {
                AppleCoverBox rs = findCoverBox((Container) box);
                if (rs != null) {
                    return rs;
                }
            }
        }
        return null;
    }

    @Override
    public FragmentPresenter createPresenter() {
        // No presenter is created; the activity does all of its work itself.
        return null;
    }

}
