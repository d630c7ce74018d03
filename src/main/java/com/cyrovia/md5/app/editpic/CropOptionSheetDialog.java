/*
 * Offers a bottom sheet for cropping the image passed as the "file" argument, either freely or at
 * a width:height ratio the user enters. The confirm button runs cropImage, which validates the
 * ratio, exposes the source through a content URI, picks a new JPEG output path and calls
 * startCrop. startCrop launches the system crop activity with request code 223. onActivityResult
 * checks that code and that the output file exists, then scans the file into the media store and
 * dismisses. outputPath is the shared state that links the launch to the result.
 */
package com.cyrovia.md5.app.editpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.pellarex.baselib.util.ToastUtils;

import java.io.File;

public class CropOptionSheetDialog extends BottomSheetDialogFragment {
    public Switch ratioSwitch;
    public String outputPath;
    public String sourcePath;
    public EditText widthInput;
    public EditText heightInput;
    /**
     * Container whose children are enabled or disabled together by ratioSwitch.
     */
    public LinearLayout ratioLayout;

    public final void setListeners(View view) {
        (view.findViewById(R.id.crop_confirm)).setOnClickListener(v -> cropImage());
        (view.findViewById(R.id.button)).setOnClickListener(v -> closeDialog());

        // Toggling the switch enables or disables every child of ratioLayout, so the ratio inputs
        // can be edited only while a fixed ratio is selected.
        ratioSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int childCount = ratioLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = ratioLayout.getChildAt(i);
                child.setEnabled(isChecked);
            }
        });
    }

    public final void findViews(View view) {
        widthInput = (EditText) view.findViewById(R.id.width_input);
        heightInput = (EditText) view.findViewById(R.id.height_input);
        ratioSwitch = (Switch) view.findViewById(R.id.ratio_enabled);
        ratioLayout = (LinearLayout) view.findViewById(R.id.ratio_layout);
    }

    /**
     * Assumes the fragment was created with arguments. A missing "file" key leaves sourcePath
     * null, which cropImage treats as nothing to crop and closes the sheet.
     */
    public final void readArguments() {
        sourcePath = getArguments().getString("file");
    }

    public final void closeDialog() {
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 223 matches the code used in startCrop. The existence check means a crop app that
        // reports success without writing the file produces no toast and leaves the sheet open.
        if (requestCode == 223 && resultCode == Activity.RESULT_OK && new File(outputPath).exists()) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{outputPath}, null, null);
            dismiss();
            ToastUtils.show("裁剪成功，相册中查看");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_crop_options_bottom_sheet, container, false);
        // Arguments are read first. findViews must come before setListeners because the switch
        // listener uses ratioSwitch and ratioLayout.
        readArguments();
        findViews(rootView);
        setListeners(rootView);

        return rootView;
    }

    public final void cropImage() {
        if (sourcePath == null) {
            closeDialog();
            return;
        }
        // With the switch on, both fields must parse as integers greater than zero. Empty or
        // non-numeric text throws NumberFormatException, and a pair such as 16 and 0 fails the
        // positivity check. Both cases show the same toast and keep the sheet open.
        if (ratioSwitch.isChecked()) {
            int x;
            int y;
            try {
                x = Integer.valueOf(widthInput.getText().toString());
                y = Integer.valueOf(heightInput.getText().toString());
            } catch (NumberFormatException e) {
                ToastUtils.show("宽高比不合法");
                return;
            }
            if (y <= 0 || x <= 0) {
                ToastUtils.show("宽高比不合法");
                return;
            }
            // The source is exposed through FileProvider with the authority packageName +
            // ".fileprovider", so the crop app can open it under the granted permissions.
            Uri uri = FileProvider.getUriForFile(APP.context, APP.context.getPackageName() + ".fileprovider", new File(sourcePath));
            outputPath = DownloadPathUtils.outputPath("jpg");
            startCrop(uri, x, y, outputPath);
            return;
        }

        Uri uri = FileProvider.getUriForFile(APP.context, APP.context.getPackageName() + ".fileprovider", new File(sourcePath));
        outputPath = DownloadPathUtils.outputPath("jpg");
        // Passing 0:0 makes startCrop leave out the aspect extras, which gives a free-form crop.
        startCrop(uri, 0, 0, outputPath);
    }

    public void startCrop(Uri uri, int x, int y, String outFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Grants the receiving crop activity read and write access to the content URI.
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.setFlags(flags);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect extras are sent only when both values are positive, e.g. 16:9 is passed
        // unchanged.
        if (x > 0 && y > 0) {
            intent.putExtra("aspectX", x);
            intent.putExtra("aspectY", y);

            // On HUAWEI devices a square ratio is passed as 9998:9999
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                if (x == y) {
                    intent.putExtra("aspectX", 9998);
                    intent.putExtra("aspectY", 9999);
                }
            }
        }
        // The crop result is written to outFile. outputPath holds the same path, so
        // onActivityResult can check it.
        intent.putExtra("output", Uri.fromFile(new File(outFile)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 223);
    }

}
