/*
 * Fetches pages from mUrl into a list fragment that has no pull-to-refresh. BaseFragment's
 * onViewCreated calls initView, which wires the scroll listener, and then onRequestData(true) for
 * page 1. Reaching the bottom calls onRequestData(false) for the next page. The loading and
 * hasMore flags gate those scroll requests: loading is set while a request is in flight, and
 * hasMore is set from the size of the last page or cleared by a failure. mRefresh tells requestOK
 * whether the rows are page 1 and should replace the list, or a later page to append.
 */
package com.zendemex.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zendemex.base.base.BaseViewTypeRecycleAdapter;
import com.zendemex.base.bean.ResponseDataBeanInt;
import com.zendemex.base.net.NetworkType;
import com.zendemex.base.network.FormTask;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * A paged list fragment without pull-to-refresh: initConfig() sets mUrl, mAdapter, mPageSize and mType (the page's
 * list type, or the whole response type); scrolling to the end of the list asks for the next page while full pages come.
 */
public abstract class BaseRefreshWithFooterFragment2<T> extends BaseFragment {
    protected String mUrl;
    protected int mPage = 1;
    protected int mPageSize = 10;
    /**
     * Mirrors the initial flag of the latest request, so requestOK can tell a first page, which
     * replaces the rows, from a later page, which appends.
     */
    protected boolean mRefresh = true;
    /**
     * Either the list type itself, or a ResponseBean type whose data is the list or a
     * ResponseDataBeanInt that wraps it; onRequestResult branches on which one it is.
     */
    protected Type mType;
    protected BaseViewTypeRecycleAdapter<T> mAdapter;
    /**
     * Set from the send until onWillComplete, so scrolling cannot start a second request while one
     * is running.
     */
    private boolean loading;
    /**
     * Cleared after a short page or a failure; only a later successful page can set it again.
     */
    private boolean hasMore = true;

    public abstract void initConfig();

    public abstract void requestOK(List<T> list);

    public abstract void requestError(String msg);

    public abstract void netWorkError();

    /**
     * Sends the page and limit parameters; a subclass can override this to add its own, keeping
     * these two.
     */
    public void addParams(FormTask<?> formTask) {
        formTask.addParams("page", String.valueOf(mPage));
        formTask.addParams("limit", String.valueOf(mPageSize));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the config is ready before onViewCreated calls initView
        // and onRequestData(true).
        initConfig();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(@NonNull View view) {
        RecyclerView list = view.findViewById(R.id.recy_list);
        // Without an R.id.recy_list view, no scroll paging is set up, and only the initial request
        // is sent.
        if (list == null) return;
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 counts only downward scrolls, and canScrollVertically(1) becomes false
                // once the list's bottom edge is reached.
                if (dy > 0 && !loading && hasMore && !recyclerView.canScrollVertically(1)) {
                    onRequestData(false);
                }
            }
        });
    }

    @Override
    public void onRequestData(boolean initial) {
        // Returns before mPage or loading change, so the offline path leaves the paging state as
        // it was.
        if (NetworkType.getNetworkType(mContext) == NetworkType.NONE) {
            netWorkError();
            return;
        }
        mRefresh = initial;
        // For example, with mPage at 2, a scroll request asks for page 3, while an initial request
        // resets to 1.
        mPage = initial ? 1 : mPage + 1;
        loading = true;
        FormTask<List<T>> task = new FormTask<List<T>>() {
            @Override
            public String getPath() {
                return mUrl;
            }

            @Override
            public void onRequestResult(Reader reader) {
                // The body is read once into a JsonObject so it can be parsed twice: once as the
                // generic envelope and once with mType.
                JsonObject raw = gson.fromJson(reader, JsonObject.class);
                if (raw == null) return;
                ResponseBean<JsonElement> head = gson.fromJson(raw, TypeToken.getParameterized(ResponseBean.class, JsonElement.class).getType());
                ResponseBean<List<T>> pageBean = new ResponseBean<>(head.getResult(), head.getMsg());
                // When mType is itself a ResponseBean type, the whole response is parsed with it,
                // and the list is taken from its data.
                if (TypeToken.get(mType).getRawType() == ResponseBean.class) {
                    Object data = ((ResponseBean<?>) gson.fromJson(raw, mType)).getData();
                    // A ResponseDataBeanInt supplies its list through getList; any other data is
                    // cast straight to the list.
                    pageBean.setData(data instanceof ResponseDataBeanInt ? ((ResponseDataBeanInt<T>) data).getList() : (List<T>) data);
                } else {
                    JsonElement list = head.getData();
                    // The same data or data.list rule as in BaseRefreshActivity applies, but with
                    // mType as the list type.
                    if (list != null && list.isJsonObject()) list = list.getAsJsonObject().get("list");
                    if (list != null && !list.isJsonNull()) pageBean.setData(gson.fromJson(list, mType));
                }
                responseBean = pageBean;
            }
        };
        addParams(task);
        disposables.add(HttpTool.start(task, new Response<List<T>>() {
            @Override
            public void onSuccess(List<T> data) {
                // A full page keeps paging open. For example, with mPageSize 10, a page of 7 rows
                // sets hasMore to false, and scrolling stops asking for more.
                hasMore = data.size() >= mPageSize;
                requestOK(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Rolls the page back and blocks further scroll requests until a successful page
                // sets hasMore again.
                if (mPage > 1) mPage--;
                hasMore = false;
                requestError(msg);
            }

            @Override
            public void onWillComplete(int code) {
                // Clearing loading here lets the next scroll to the bottom ask for a page again.
                loading = false;
            }
        }));
    }
}
