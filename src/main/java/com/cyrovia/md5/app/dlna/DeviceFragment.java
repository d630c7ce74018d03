/*
 * Device discovery is driven in two ways. A pull-to-refresh or a RefreshEvent calls
 * DlnaManager.search and starts a 20-second timer that ends the spinner. A DeviceChangedEvent
 * redraws the rows and runs selectCurrentDevice again. The spinner is on from creation and stops
 * once any device is listed, when Wi‑Fi is off, or when a refresh timer fires.
 */
package com.cyrovia.md5.app.dlna;

import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.DensityUtil;
import com.pellarex.baselib.util.NetworkUtils;
import com.pellarex.baselib.util.ToastUtils;
import com.dlna.cast.bean.ClingDevice;
import com.dlna.cast.event.DeviceChangedEvent;
import com.dlna.cast.event.RefreshEvent;
import com.dlna.cast.manager.DeviceManager;
import com.dlna.cast.manager.DlnaManager;

import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.pellarex.baselib.utils.LinearItemDecoration;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows discovered devices and keeps DeviceManager's current device in sync with the list.
 * initListener assigns recyclerView and refreshLayout, which initView and initData use, so it
 * must run before them.
 */
public class DeviceFragment extends BaseFragment {

    public RecyclerView recyclerView;

    public ClingDeviceAdapter deviceAdapter;

    public List<ClingDevice> devices;
    public SwipeRefreshLayout refreshLayout;
    public Disposable disposable;

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlna_device;
    }

    @Override
    public void initData() {
        devices = DeviceManager.getInstance().getDevices();
        deviceAdapter = new ClingDeviceAdapter(devices);
        // Tapping a row makes that device current and redraws every row, so the previous row's
        // checkbox clears.
        deviceAdapter.setOnItemClickListener((adapter, view, position) -> {
            final ClingDevice item = deviceAdapter.getItem(position);

            // A null item gets a long toast and leaves the current device unchanged.
            if (item == null) {
                ToastUtils.showLong("设备已移除");
            } else {
                DeviceManager.getInstance().setCurrentDevice(item);
                ToastUtils.show("选择了设备 " + item.getDevice().getDetails().getFriendlyName());
                deviceAdapter.notifyDataSetChanged();
            }
        });

        recyclerView.setAdapter(deviceAdapter);

        //选择当前设备
        selectCurrentDevice();
    }

    @Override
    public void initView() {

        // 刷新结果监听
        refreshLayout.setOnRefreshListener(this::startRefresh);

    }

    @Override
    public void initListener() {
        recyclerView = rootView.findViewById(R.id.recyclerView);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // At startup no search timer is running, so only selectCurrentDevice turns this spinner
        // off.
        refreshLayout.setRefreshing(true);

        //LinearLayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        //Divider
        LinearItemDecoration.Builder builder = new LinearItemDecoration.Builder(APP.context);
        // The divider is inset by 8dp, converted to pixels, and is 1 unit tall.
        builder.setPadding(DensityUtil.dp2px(APP.context, 8.0F) * 1.0f);

        builder.setHeight(1f);

        builder.setColor(Color.LTGRAY);
        builder.setShowLastLine(true);
        LinearItemDecoration decoration = builder.build();

        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Aligns DeviceManager's current device with the list. With no current device, the first
     * listed device becomes current. Otherwise the current device is reassigned to the list entry
     * with the same identity. If none matches, index stays 0; for example, with the list [A, B]
     * and a current device that has dropped out, A becomes current. An empty list leaves the
     * current device as it was.
     */
    public final void selectCurrentDevice() {

        ClingDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();

        if (currentDevice == null) {
            if (devices.size() > 0) {
                DeviceManager.getInstance().setCurrentDevice(devices.get(0));
                deviceAdapter.notifyItemChanged(0);
            }
        } else {
            if (devices.size() > 0) {
                int index = 0;
                for (int i = 0; i < devices.size(); i++) {
                    ClingDevice clingDevice = devices.get(i);
                    if (clingDevice.getDevice().getIdentity().equals(currentDevice.getDevice().getIdentity())) {
                        index = i;
                        break;
                    }
                }

                DeviceManager.getInstance().setCurrentDevice(devices.get(index));
                deviceAdapter.notifyItemChanged(index);
            }
        }

        // The spinner stops, and any pending refresh timer is cancelled, once the list has rows or
        // Wi‑Fi is off. Otherwise it keeps spinning until a DeviceChangedEvent or a timer fires.
        if (deviceAdapter.getItemCount() > 0 || !NetworkUtils.isWifiConnected(APP.context)) {
            refreshLayout.setRefreshing(false);
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }

    public final void startRefresh() {
        DlnaManager.getInstance().search();

        //20秒后刷新界面
        Observable.timer(20L, TimeUnit.SECONDS)
                .compose(LifecycleUtils.bindLifecycle(this))
                .doOnSubscribe((Consumer<Disposable>) disposable -> {
                    DeviceFragment.this.disposable = disposable;
                })
                .subscribe(aLong -> {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(DeviceChangedEvent event) {
        // Redraws the rows before reselecting, so the check marks follow the updated list.
        deviceAdapter.notifyDataSetChanged();
        selectCurrentDevice();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only warns when Wi‑Fi is off and does not stop any search.
        if (!NetworkUtils.isWifiConnected(APP.context)) {
            ToastUtils.show("请确保手机与电视在同一wifi下");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event) {
        // A refresh triggered by an event does not come from a swipe, so the spinner is turned on
        // here.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        startRefresh();
    }

}
