/*
 * A bottom sheet dialog that hosts a DeviceFragment for choosing a cast device. onCreateView
 * inflates the sheet layout and then calls initData, showDeviceFragment and initViews in that
 * order. initData and initViews are empty, so the only work is swapping in the child fragment.
 */
package com.cyrovia.md5.app.dlna;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyrovia.md5.R;

public class BottomDeviceSheetDialog extends BottomSheetDialogFragment {

    public final void initData() {

    }

    public final void showDeviceFragment(View view) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // Uses the child fragment manager, so the DeviceFragment is tied to this dialog's
        // lifecycle and goes away with it. The view parameter is not used.
        fragmentTransaction.replace(R.id.container, new DeviceFragment());
        fragmentTransaction.commit();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_device, container, false);

        //初始化数据
        initData();

        showDeviceFragment(view);

        //初始化view
        initViews(view);

        return view;
    }

    public final void initViews(View view) {

    }
}
