/*
 * Sets separate pull, release and refreshing labels on a PullToRefreshBase view for its start
 * (pull-down) edge and its end (pull-up) edge.
 */
package com.mitano.newseye.util;

import android.content.Context;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * <p>设置下拉刷新、上拉加载的提示文字</p>
 */
public class ILoadingLayoutUtil {

    public static void setLoadingLayout(Context context, PullToRefreshBase<?> refreshView) {
        // The two flags pick the start layouts only here and the end layouts only below, so each
        // edge gets its own wording.
        ILoadingLayout start = refreshView.getLoadingLayoutProxy(true, false);
        start.setPullLabel("下拉刷新");
        start.setReleaseLabel("松开立即刷新");
        start.setRefreshingLabel("正在刷新...");
        ILoadingLayout end = refreshView.getLoadingLayoutProxy(false, true);
        end.setPullLabel("上拉加载更多");
        end.setReleaseLabel("松开立即加载");
        end.setRefreshingLabel("正在加载...");
    }
}
