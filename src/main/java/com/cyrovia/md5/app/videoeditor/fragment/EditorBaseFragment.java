/*
 * Common base for the editor screens. It picks the input media, keeps its path in videoPath and
 * runs the subclass's FFmpeg job. startProcess builds an RxJava Observable that first runs a probe
 * command on videoPath and then calls the subclass's processVideo. It adds the source and result
 * paths to the same Bundle, and the observer passes that Bundle to CommandExecutor.handleResult. A
 * progress dialog appears on subscribe and is dismissed in doFinally. The chain is bound to end at
 * the fragment's DESTROY event. Subclasses must bind pathText and any widgets they read before
 * processVideo or showFilePath is called.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.cyrovia.md5.util.CommandExecutor;
import com.cyrovia.md5.util.FilterCommands;

import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;

public abstract class EditorBaseFragment extends BaseFragment {

    public TextView pathText;

    public String videoPath;
    /**
     * The code passed to the picker. onActivityResult only takes a path from results that carry
     * this value.
     */
    public int requestCode = 333;

    @Override
    public void initView() {
        // The button is optional. A layout without R.id.button gets no processing trigger from
        // this class.
        View viewById = rootView.findViewById(R.id.button);
        if (viewById != null) {
            viewById.setOnClickListener(this::startProcess);
        }
    }

    public final void startProcess(View view) {
        Observable
                .create((ObservableEmitter<Bundle> e) -> {
                    Bundle bundle = new Bundle();
                    // The probe runs before processVideo and writes into the same Bundle and
                    // emitter.
                    CommandExecutor.execute(e, bundle, FilterCommands.probeCommand(videoPath));
                    String outputPath = processVideo(bundle);
                    // These keys are written after processVideo returns, so they replace any
                    // values a subclass put under "srcVideo" or "rsVideo".
                    bundle.putString("srcVideo", videoPath);
                    bundle.putString("rsVideo", outputPath);
                    // Exactly one Bundle is emitted, and then the stream completes.
                    e.onNext(bundle);
                    e.onComplete();
                })
                .compose(LifecycleUtils.bindUntilEvent(this, FragmentEvent.DESTROY))
                .doOnSubscribe(disposable -> ProgressDialogUtil.showDialog(getActivity(), "正在处理..."))
                .doFinally(ProgressDialogUtil::dismiss)
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        CommandExecutor.handleResult(bundle);
                    }
                });
    }

    /**
     * The contract is to run the job on videoPath, put the FFmpeg return code under "exeRs" in the
     * Bundle and return the output file path.
     */
    public abstract String processVideo(Bundle bundle);


    @Override
    public void initListener() {
        pathText = rootView.findViewById(R.id.path_text);
        // This is the default video picker. Subclasses that override initListener without calling
        // super replace it.
        SelectMediaActivity.selectVideo(this, requestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode
                && resultCode == Activity.RESULT_OK) {
            // Only an OK result with the matching code updates videoPath. A cancelled pick leaves
            // the earlier value in place.
            videoPath = SelectMediaActivity.obtainRs(data);
        }
        // This check runs for every result. If no path has ever been chosen, or the file no longer
        // exists, the host activity is closed. Cancelling the first pick therefore ends the
        // screen.
        if (videoPath == null || !new File(videoPath).exists()) {
            getActivity().finish();
        } else {
            showFilePath();
        }
    }

    public abstract void showFilePath();

    @Override
    public FragmentPresenter createPresenter() {
        // No presenter is used, so these screens work without an MVP layer.
        return null;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

}
