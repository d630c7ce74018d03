/*
 * Shows a paged three-column grid of BajieBean items under a header of three horizontal filter
 * rows: channel, area and type. The area and type rows are rebuilt from the filterJson entry that
 * selectedChannel points at, and each starts at its first entry. Any filter tap resets page to 1
 * and calls loadData, which passes the three selected positions, page and filterJson to
 * FilterParser; load-more raises page and appends instead. initListener creates the views and
 * adapters that initView and loadData use, so it has to run before either of them.
 */
package com.cyrovia.video.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.video.api.FilterParser;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.util.DensityUtil;
import com.pellarex.baselib.base.BaseFragment;
import com.pellarex.baselib.utils.GridItemDecoration;
import com.cyrovia.video.adapter.BajieListAdapter;
import com.cyrovia.video.adapter.FilterAdapter;
import com.cyrovia.video.model.entity.BajieBean;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QyFilterFragment extends BaseFragment {

    public RecyclerView gridView;//列表
    public BajieListAdapter adapter;//列表适配器
    public RecyclerView channelView;
    public RecyclerView areaView;
    public RecyclerView typeView;
    /**
     * Backing list the grid adapter is built on; cleared whenever page 1 is loaded.
     */
    public List<BajieBean> beans = new ArrayList<>();
    public String[] channelNames = {
            "电影", "电视剧", "动漫", "综艺"
    };
    /**
     * Overwritten by parseFilters with the current channel's area names, and static, so every
     * instance shares the last values written.
     */
    public static String areaNames[] = {
            "全部", "美剧", "韩剧", "日剧", "英剧", "国产剧"
    };
    public static String typeNames[] = {
            "全部", "剧情", "喜剧", "动作", "爱情", "犯罪", "战争", "恐怖"
    };
    /**
     * 1-based page number: any filter tap sets it back to 1, and each load-more adds 1.
     */
    public int page = 1;
    /**
     * Index into both channelNames and the top-level filterJson array, so the four names must stay
     * in the same order as the four JSON entries.
     */
    public int selectedChannel = 0;

    // Per channel: the area and type filters offered to the user
    public String filterJson = "[{'name':'电影','id':'1','area':[{'name':'全部','id':''},{'name':'华语','id':'1'},{'name':'香港','id':'28997'},{'name':'美国','id':'2'},{'name':'欧洲','id':'3'},{'name':'韩国','id':'4'},{'name':'日本','id':'308'},{'name':'泰国','id':'1115'},{'name':'印度','id':'28999'}],'type':[{'name':'全部','id':''},{'name':'喜剧','id':'8'},{'name':'爱情','id':'6'},{'name':'动作','id':'11'},{'name':'枪战','id':'131'},{'name':'犯罪','id':'291'},{'name':'惊悚','id':'128'},{'name':'恐怖','id':'10'},{'name':'动画','id':'12'},{'name':'家庭','id':'27356'},{'name':'奇幻','id':'1284'},{'name':'魔幻','id':'129'},{'name':'科幻','id':'9'},{'name':'战争','id':'7'},{'name':'青春','id':'130'},{'name':'悬疑','id':'289'}]},{'name':'剧集','id':'2','area':[{'name':'全部','id':''},{'name':'内地','id':'15'},{'name':'港剧','id':'16'},{'name':'韩剧','id':'17'},{'name':'美剧','id':'18'},{'name':'日剧','id':'309'},{'name':'泰剧','id':'1114'},{'name':'台湾地区','id':'1117'},{'name':'英剧','id':'28916'}],'type':[{'name':'全部','id':''},{'name':'古装','id':'24'},{'name':'喜剧','id':'135'},{'name':'言情','id':'20'},{'name':'武侠','id':'23'},{'name':'偶像','id':'30'},{'name':'家庭','id':'1654'},{'name':'青春','id':1653},{'name':'都市','id':24064},{'name':'喜剧','id':135},{'name':'战争','id':27916},{'name':'军旅','id':1655},{'name':'谍战','id':290},{'name':'悬疑','id':32},{'name':'罪案','id':149},{'name':'穿越','id':148},{'name':'宫廷','id':139},{'name':'历史','id':21},{'name':'神话','id':145},{'name':'科幻','id':34},{'name':'年代','id':27},{'name':'农村','id':29},{'name':'商战','id':140},{'name':'剧情','id':24063},{'name':'奇幻','id':27881},{'name':'网剧','id':24065}]},{'name':'动漫','id':'4','area':[{'name':'全部','id':''},{'name':'日本','id':38},{'name':'中国大陆','id':37},{'name':'韩国','id':1106},{'name':'欧美','id':30218},{'name':'其它','id':40}],'type':[{'name':'全部','id':''},{'name':'搞笑','id':30230},{'name':'热血','id':30232},{'name':'催泪','id':30233},{'name':'治愈','id':30234},{'name':'励志','id':30237},{'name':'机战','id':30241},{'name':'恋爱','id':30243},{'name':'科幻','id':30245},{'name':'奇幻','id':30247},{'name':'推理','id':30248},{'name':'校园','id':30249},{'name':'日常','id':30252},{'name':'历史','id':30254},{'name':'美食','id':30255},{'name':'职场','id':30256},{'name':'偶像','id':30258},{'name':'泡面','id':30265},{'name':'冒险','id':30267},{'name':'竞技','id':30268},{'name':'合家欢','id':30270},{'name':'武侠','id':32792},{'name':'玄幻','id':32793}]},{'name':'综艺','id':'6','area':[{'name':'全部','id':''},{'name':'内地','id':151},{'name':'港台','id':152},{'name':'韩国','id':33306},{'name':'欧美','id':154}],'type':[{'name':'全部','id':''},{'name':'音乐','id':33163},{'name':'舞蹈','id':33172},{'name':'文化','id':33173},{'name':'美食','id':33182},{'name':'伦理','id':33184},{'name':'相亲','id':33193},{'name':'纪实','id':33195},{'name':'生活','id':33196},{'name':'亲子','id':33197},{'name':'少儿','id':33198},{'name':'财经','id':33199},{'name':'健康','id':33200},{'name':'时尚','id':33203},{'name':'旅游','id':33205},{'name':'教育','id':33206},{'name':'其它','id':33220},{'name':'爱情','id':33316},{'name':'搞笑','id':33317},{'name':'益智','id':33318},{'name':'职场','id':33319},{'name':'语言','id':33530},{'name':'辩论','id':33531}]}]";

    @Override
    public int getLayoutId() {
        return R.layout.bj_fragment;
    }

    @Override
    public FragmentPresenter createPresenter() {
        // No presenter is used; loadData fetches through FilterParser directly.
        return null;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void initView() {
        // page stays raised after the call, so a second load-more after page 2 asks for page 3.
        adapter.setOnLoadMoreListener(() -> {
            page++;
            loadData();
        }, gridView);
        // The lambda's adapter parameter shadows the field, hence the explicit this.adapter for
        // the lookup.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            BajieBean bean = this.adapter.getItem(position);
            Intent intent = new Intent("com.cyrovia.video.iqiyi.detail");
            // Restricting the implicit intent to this app's package means only its own activities
            // can resolve the detail action.
            intent.setPackage(getActivity().getPackageName());
            intent.putExtra("entity", bean);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
        });
    }

    @Override
    public void initListener() {
        gridView = rootView.findViewById(R.id.my_recycler_view);
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // 4dp turned into pixels, used for the gaps between cells and along the outer edges.
        int padding = DensityUtil.dp2px(getActivity(), 4.0F);
        GridItemDecoration.Builder builder = new GridItemDecoration.Builder(getActivity());
        builder.setColorResource(android.R.color.transparent);
        builder.setSpacing(padding, padding);
        builder.setEdgeSpacing(padding);
        builder.setShowTopEdge(true);
        builder.setIncludeEdge(true);
        GridItemDecoration itemDecoration = builder.build();
        gridView.addItemDecoration(itemDecoration);

        adapter = new BajieListAdapter(beans);
        adapter.setHeaderFooterEmpty(true, false);
        gridView.setAdapter(adapter);
        // Inflated without a parent; its three rows are set up first and only then attached to the
        // grid as a header.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.bj_include_tab2_channel, null);
        channelView = header.findViewById(R.id.cateTV);
        areaView = header.findViewById(R.id.lanTV);
        typeView = header.findViewById(R.id.langTV);
        // Must come before loadData, which casts each row's adapter to FilterAdapter; parseFilters
        // is what gives the area and type rows their adapters.
        parseFilters();
        setupFilter(channelView, channelNames);
        adapter.addHeaderView(header);
    }

    @Override
    public void initData() {
        // First load uses page 1 and whatever positions the rows hold after initListener.
        loadData();
    }

    public final void loadData() {
        // Positions in the rows, not ids, are passed on; FilterParser receives filterJson to
        // resolve them.
        final int channel = ((FilterAdapter)channelView.getAdapter()).getSelectedPosition();
        final int area = ((FilterAdapter)areaView.getAdapter()).getSelectedPosition();
        final int type = ((FilterAdapter)typeView.getAdapter()).getSelectedPosition();
        Observable
                .<List<BajieBean>>create(emitter -> {
                    emitter.onNext(new FilterParser().parse(channel, area, type, page, filterJson));
                    emitter.onComplete();
                })
                .compose(LifecycleUtils.bindToLifecycle(this))
                .subscribe(new BaseObserver<List<BajieBean>>(null) {
                    @Override
                    public void onSuccess(List<BajieBean> result) {
                        // A null result leaves the list and its load-more state untouched.
                        if (result == null) return;
                        // Page 1 replaces the shown items, so a filter change never mixes old and
                        // new results; later pages append.
                        if (page == 1) {
                            beans.clear();
                            adapter.setNewData(result);
                        } else {
                            adapter.addData((Collection<BajieBean>) result);
                        }
                        // An empty page shows the empty layout and ends paging; any non-empty page
                        // marks loading done so the next scroll can request page+1.
                        if (result.size() == 0) {
                            adapter.setEmptyView(R.layout.empty_layout, gridView);
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }
                });
    }

    public final void parseFilters() {
        try {
            JSONArray array = new JSONArray(filterJson);
            // An out-of-range index throws, and a missing 'area' or 'type' key makes optJSONArray
            // return null and fail on length(); both end in the catch, leaving the rows not yet
            // rebuilt as they were.
            JSONObject obj = array.getJSONObject(selectedChannel);
            JSONArray areas = obj.optJSONArray("area");
            String[] names = new String[areas.length()];
            for (int i = 0; i < areas.length(); i++) {
                // optString yields an empty label rather than throwing when 'name' is missing.
                names[i] = areas.getJSONObject(i).optString("name");
            }
            areaNames = names;
            JSONArray types = obj.optJSONArray("type");
            names = new String[types.length()];
            for (int i = 0; i < types.length(); i++) {
                names[i] = types.getJSONObject(i).optString("name");
            }
            typeNames = names;
            // Fresh adapters with position 0 selected, which is '全部' in every channel entry, so a
            // channel switch clears earlier area and type picks.
            setupFilterAt(areaView, areaNames, 0);
            setupFilterAt(typeView, typeNames, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used only for the channel row: a tap here changes which JSON entry the other two rows come
     * from.
     */
    public final void setupFilter(RecyclerView recyclerView , String[] titles) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        List<String> list = Arrays.asList(titles);
        FilterAdapter adapter = new FilterAdapter(list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();

            // Tapping '动漫' (position 2) loads entry 2, giving 6 area and 23 type labels, before
            // the grid reloads from page 1.
            selectedChannel = position;
            parseFilters();

            page = 1;
            loadData();
        });
    }

    /**
     * Used for the area and type rows: a tap only changes that row's selection and reloads,
     * leaving selectedChannel alone.
     */
    public final void setupFilterAt(RecyclerView recyclerView , String[] titles, int selPos) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        List<String> list = Arrays.asList(titles);
        FilterAdapter adapter = new FilterAdapter(list);
        adapter.setSelectedPosition(selPos);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();

            // Reset so onSuccess replaces the grid instead of appending to results of the old
            // filter.
            page = 1;
            loadData();
        });
    }
}
