/*
 * Browses the device file tree from the external storage root and lets the user toggle files in
 * the host SelectMediaActivity's shared selection list. Tapping a folder pushes it onto dirStack
 * and reloads the list, and navigateUp pops and reloads, which the host calls on Back. Each load
 * lists the current folder's non-hidden children, sorts folders before files and rebuilds the
 * adapter.
 */
package com.cyrovia.md5.app.select.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * File browser. dirStack holds the directories entered from the top level. An empty stack means
 * the virtual top level, which shows only the external storage root.
 */
public class SelectFileFragment extends BaseFragment {

    public Stack<File> dirStack = new Stack<>();

    public static SelectFileFragment newInstance(int index) {
        SelectFileFragment fragment = new SelectFileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_filelist;
    }

    @Override
    public void initView() {

        recyclerView = rootView.findViewById(R.id.allMedia);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.item_decoration, null));
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            getArguments().getString("format");
        }
    }

    @Override
    public void initListener() {

    }


    /**
     * Returns false when already at the top level, which tells the host to let Back close the
     * activity; otherwise it goes up one level, reloads, and returns true.
     */
    public boolean navigateUp() {
        if (dirStack.empty()) {
            //没有可返回的
            return false;
        }
        dirStack.pop();
        loadCurrentDir();
        return true;
    }

    public RecyclerView recyclerView;

    public final void loadCurrentDir() {
        // Lists the top of the stack, or the storage root when the stack is empty, and passes the
        // observable through the base class's getTransformer before setupAdapter receives the
        // list.
        io.reactivex.Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            File[] files;
            if(dirStack.size() == 0) {
                files = listChildren(null);
            } else {
                files = listChildren(dirStack.peek());
            }
            // listFiles returns null for an unreadable folder, so an empty list is emitted and the
            // folder simply shows no entries.
            if (files == null) {
                emitter.onNext(new ArrayList<>());
            } else {
                emitter.onNext(Arrays.asList(files));
            }
            emitter.onComplete();
        }).compose(getTransformer()).subscribe((Consumer<List>) files -> {
            setupAdapter(files);
        });
    }

    @Override
    public void initData() {
        // At start the stack is empty, so this lists only the storage root, without the observable
        // that loadCurrentDir uses.
        setupAdapter(Arrays.asList(listChildren(null)));
    }

    /**
     * The parent argument is ignored while the stack is empty: the top level is always a one-entry
     * array holding the external storage directory.
     */
    public final File[] listChildren(File parent) {
        if (dirStack.size() == 0) {
            return new File[]{android.os.Environment.getExternalStorageDirectory()};
        } else {
            // Hidden entries are filtered out, so their paths can never be toggled from this list.
            return parent.listFiles(pathname -> !pathname.isHidden());
        }

    }

    public final boolean checkPathSelected(String path) {
        if (getActivity() instanceof SelectMediaActivity) {
            return ((SelectMediaActivity) getActivity()).getSelectList().contains(path);
        }
        return false;
    }

    public final void togglePath(String path) {
        if (getActivity() instanceof SelectMediaActivity) {
            ((SelectMediaActivity) getActivity()).handleSelect(path);
        }
    }

    public static Stack getDirStack(SelectFileFragment fileFragment) {
        return fileFragment.dirStack;
    }


    public BaseQuickAdapter<File, BaseViewHolder> adapter;

    public final void setupAdapter(List<File> files) {

        // Folders sort before files, and names within each group compare lowercased, so "b",
        // folder "A" and "a.txt" order as folder "A", "a.txt", "b". An entry that is neither a
        // file nor a folder sorts after the other entry.
        Collections.sort(files, (o1, o2) -> {
            if ((o1.isDirectory() && o2.isDirectory()) || (o1.isFile() && o2.isFile())) {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            } else if (o1.isDirectory() && o2.isFile()) {
                return -1;
            } else {
                return 1;
            }
        });
        adapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_file, files) {
            @Override
            public void convert(BaseViewHolder helper, File item) {
                try {
                    CheckBox checkBox = helper.getView(R.id.check);
                    TextView name = helper.getView(R.id.name);
                    name.setText(item.getName());
                    // The storage root's own name is replaced with a fixed label at the top level,
                    // where it is the only entry.
                    if(getDirStack(SelectFileFragment.this).size() == 0) {
                        name.setText("内部存储");
                    }
                    // Only files get a checkbox; folders show a folder icon and are opened by a
                    // tap instead of being selected.
                    if (item.isFile()) {
                        helper.setImageResource(R.id.image, R.drawable.ic_default);
                        boolean isSelected = checkPathSelected(item.getAbsolutePath());
                        checkBox.setChecked(isSelected);
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        helper.setImageResource(R.id.image, R.drawable.ic_floder);
                        checkBox.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        recyclerView.setAdapter(adapter);
        // Each tap on a folder goes one level deeper, and each navigateUp call undoes exactly one
        // push.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            File item = adapter.getItem(position);
            if (item.isDirectory()) {
                dirStack.push(item);
                loadCurrentDir();
            } else {
                // handleSelect's result is ignored here, so the row is redrawn even when a
                // single-mode pick is refused, and it then shows the unchanged state.
                togglePath(item.getAbsolutePath());
                adapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }
}
