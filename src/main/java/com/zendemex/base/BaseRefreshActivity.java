/*
 * Loads the list from url one page at a time and hands each page's rows to the subclass. The page
 * field is shared state: the refresh listener resets it to 1 and the load-more listener increments
 * it before calling request. A failed or offline request then decrements it again, so a retry asks
 * for the same page. The response is first parsed loosely so the list can be taken either from
 * data or from data.list, and only then typed with listType.
 */
package com.zendemex.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zendemex.base.base.BaseViewTypeRecycleAdapter;
import com.zendemex.base.net.NetworkType;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * A paged list screen: initConfig() sets url, mAdapter, pageSize and listType (the type of the page's list); pages
 * are asked for with page and limit, pull-to-refresh starts again at page 1, load-more asks for the next page.
 * The page's list (data, or data.list) goes to requestOK; failures to requestError, no network to netWorkError.
 */
public abstract class BaseRefreshActivity<T> extends BaseActivity {
    protected String url;
    /**
     * One-based page number. For example, if page 3 fails, page falls back to 2, and the next
     * load-more asks for 3 again.
     */
    protected int page = 1;
    protected int pageSize = 10;
    /**
     * The type of the list itself, such as a List of the row type; Gson uses it to read data or
     * data.list.
     */
    protected Type listType;
    protected BaseViewTypeRecycleAdapter<T> mAdapter;
    private SmartRefreshLayout refreshLayout;

    public abstract void initConfig();

    public abstract void requestOK(List<T> list);

    public abstract void requestError(String msg);

    public abstract void netWorkError();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so url, pageSize, listType and mAdapter are already set when
        // anything that super.onCreate triggers uses them.
        initConfig();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        // Without an R.id.refreshLayout view, no pull or load-more listeners are set, and
        // finishRefresh does nothing.
        if (refreshLayout == null) return;
        refreshLayout.setOnRefreshListener(layout -> {
            page = 1;
            request();
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            page++;
            request();
        });
    }

    @Override
    public void onRequestData() {
        request();
    }

    protected void request() {
        // When offline, the request is never sent: the spinners stop, a load-more's page++ is
        // undone, and netWorkError reports the failure.
        if (NetworkType.getNetworkType(this) == NetworkType.NONE) {
            finishRefresh();
            if (page > 1) page--;
            netWorkError();
            return;
        }
        InternalTask<List<T>> task = new InternalTask<List<T>>() {
            @Override
            public String getPath() {
                return url;
            }

            @Override
            public void onRequestResult(Reader reader) {
                // The envelope is parsed with data left as a raw JsonElement, so its shape can be
                // checked before it is given a type.
                ResponseBean<JsonElement> raw = gson.fromJson(reader, TypeToken.getParameterized(ResponseBean.class, JsonElement.class).getType());
                // Gson returns null for an empty body; in that case responseBean is left as the
                // task already had it.
                if (raw == null) return;
                ResponseBean<List<T>> pageBean = new ResponseBean<>(raw.getResult(), raw.getMsg());
                JsonElement list = raw.getData();
                // For example, {"data":{"list":[...]}} uses the inner list and {"data":[...]} uses
                // the array directly; an object with no "list" member leaves the data unset.
                if (list != null && list.isJsonObject()) list = list.getAsJsonObject().get("list");
                if (list != null && !list.isJsonNull()) pageBean.setData(gson.fromJson(list, listType));
                responseBean = pageBean;
            }
        };
        task.addParams("page", String.valueOf(page));
        task.addParams("limit", String.valueOf(pageSize));
        disposables.add(HttpTool.start(task, new Response<List<T>>() {
            @Override
            public void onSuccess(List<T> data) {
                requestOK(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Undoes the load-more increment, while the guard keeps page at 1 or above.
                if (page > 1) page--;
                requestError(msg);
            }

            @Override
            public void onWillComplete(int code) {
                // Stops both the refresh and the load-more indicators, since either one may have
                // started the request.
                finishRefresh();
            }
        }));
    }

    private void finishRefresh() {
        if (refreshLayout == null) return;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }
}
