/*
 * Shows a pull-to-refresh list of articles fetched page by page through ContentLoader, with one
 * native ad row placed at the third position. loadData restarts the loader, and onCreateLoader
 * reads page, refreshing and lastContentId to build the request. handleLoadResult either replaces
 * the list on a refresh or appends to it on load-more, then advances the page and records the last
 * row's id for the next request. The fragment's contentInfos list is the adapter's only data, so
 * each add or removal of rows is followed by notifyDataSetChanged. Ad rows are told apart from
 * articles by a non-null native ad.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.Information.bean.Content;
import com.ixtatec.assistant.sdk.biz.other.AdConfig;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.ixtatec.assistant.widgets.AdActionHelper;
import com.ixtatec.assistant.widgets.ToastUtil;
import com.ixtatec.assistant.widgets.progresslayout.ProgressRelativeLayout;
import com.ixtatec.assistant.widgets.refreshview.XRefreshView;
import com.ixtatec.assistant.widgets.refreshview.smileyloadingview.SmileyHeaderView;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdLoadListener;
import com.melvabex.fusionads.formats.FormatAd;
import com.melvabex.fusionads.formats.VNativeCommAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainInformationFragment extends BaseFragment {
    View rootView;

    ProgressRelativeLayout progressLayout;
    /**
     * Shared backing store: the adapter below reads and writes this same list, so it holds both
     * article rows and any ad row.
     */
    List<Content.ContentInfo> contentInfos = new ArrayList<>();

    private ListView listView;
    private XRefreshView refreshView;
    /**
     * True until the first successful load; while true, loadData shows the full-screen loading
     * view instead of relying on the pull header.
     */
    private boolean firstLoad = true;
    /**
     * Next page to request, where 0 means the first page; it becomes 1 after the first success and
     * rises by one for each appended page.
     */
    private int page = 0;
    private String lastContentId;
    /**
     * Set by the refresh listener to say whether the pending load replaces the list (pull down) or
     * appends to it (pull up); cleared on success.
     */
    private boolean refreshing = false;
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set again so the retry shows the loading view, since the error view has replaced the
            // list.
            firstLoad = true;
            loadData();
        }
    };
    InformationAdapter adapter;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result pair triggers the reload; the old ad row is dropped first
        // so hasNoAd lets loadAd insert a new one.
        if (requestCode == 1000&&resultCode==1003){
            removeAdItems();
            loadAd();
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_information_activity, null);
        progressLayout = (ProgressRelativeLayout) rootView.findViewById(R.id.progressLayId);
        initViews();
        loadData();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any ad row already shown when AdConfig says ads for placement 19, the same id
        // loadAd uses, should be hidden; no new ad is requested here.
        if (AdConfig.shouldHideAd(19)) {
            removeAdItems();

        }
    }

    private void initViews() {
        refreshView = (XRefreshView) rootView.findViewById(R.id.XRefreshView_Id);
        listView = (ListView) rootView.findViewById(R.id.listId_view);
        adapter = new InformationAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto contentInfos because the adapter has no header rows,
                // so ad rows reach this handler too.
                Content.ContentInfo contentInfo = adapter.getContentInfos().get(position);
                if (contentInfo == null) {
                    return;
                }
                String contentTitle = contentInfo.getContentTitle();
                String contentUrl = contentInfo.getContentDetailUrl();
                // Rows missing either a title or a detail URL open nothing.
                if (TextUtils.isEmpty(contentTitle) || TextUtils.isEmpty(contentUrl)) {
                    return;
                }
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", contentTitle);
                intent.putExtra("requestUrl", contentUrl);
                startActivity(intent);
                Map<String, String> data = new HashMap<>();
                data.put("position", position + "");
                data.put("title", contentTitle);
            }
        });
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setCustomHeaderView(new SmileyHeaderView(getActivity()));
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh(boolean pullToRefresh) {
                // Pull down: the next request asks for page 0 and its result replaces the list.
                refreshing = true;
                loadData();
            }

            @Override
            public void onLoadMore(boolean pullToRefresh) {
                // Pull up: the next request uses the current page and lastContentId, and its
                // result is appended.
                refreshing = false;
                loadData();
            }
        });
    }

    private void removeAdItems() {
        // Walks from the end so removing an item never shifts an index that has not been visited
        // yet.
        for (int i = contentInfos.size() - 1; i >= 0; i--) {
            if (contentInfos.get(i).getNativeAd() != null) {
                contentInfos.remove(i);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadData() {
        if (firstLoad) {
            progressLayout.showLoading();
        }
        // Keying on loaderCallbacks.hashCode() gives one loader id per fragment; restartLoader
        // drops any running load and calls onCreateLoader again, so the new request sees the
        // current page, refreshing and lastContentId.
        getActivity().getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
    }

    private void loadAd() {
        // Checked here to skip the request when an ad row already exists, and checked again in
        // onAdsLoaded because rows can change while the ad loads.
        if (hasNoAd()) {
            ActionLogger.logBeforeAdLoad(19, "MainInformationFragment");
            AdManager.loadNativeAd(getActivity(), 19, new AdLoadListener() {
                @Override
                public void onError(AdException adException) {
                }

                @Override
                public void onAdsLoaded(List<FormatAd> adList) {
                    // At least two rows are needed so index 2 is valid; with exactly two rows the
                    // ad is appended at the end. A load error leaves the list without an ad.
                    if (adList != null && adList.size() > 0 && contentInfos != null && contentInfos.size() >= 2 && hasNoAd()) {
                        //广告放到第三行
                        contentInfos.add(2, new Content.ContentInfo(adList.get(0)));
                       adapter .notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private boolean hasNoAd() {
        for (Content.ContentInfo info : contentInfos) {
            if (info.getNativeAd() != null) {
                return false;
            }
        }
        return true;
    }

    private final LoaderManager.LoaderCallbacks<Content> loaderCallbacks = new LoaderManager.LoaderCallbacks<Content>() {
        @Override
        public Loader<Content> onCreateLoader(int id, Bundle args) {
            ActionLogger.logRequestData("MainInformationFragment", "Information", "");
            // The page sent is 0 for a first load or a refresh, otherwise the counter. For
            // example, after the first page and one load-more, page is 2, so the request carries
            // page 2, lastContentId and a count of 10.
            return new ContentLoader(getActivity(), 0 == page || refreshing ? 0 : page, lastContentId, 10);
        }

        @Override
        public void onLoadFinished(Loader<Content> loader, Content data) {
            handleLoadResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleLoadResult(Loader<Content> loder, Content data) {
            boolean success = false;
            // A null, missing or empty result counts as failure; the error view is used only when
            // no rows are shown yet, and otherwise a toast keeps the current rows visible.
            if (data == null || data.getData() == null || data.getData().getContentInfos() == null || data.getData().getContentInfos().size() <= 0) {
                // Without network the error icon is shown; with network an empty result means
                // there is no data, so the empty icon or a no-more-data toast is used.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    if (adapter.getContentInfos().size() == 0) {
                        progressLayout.showError(R.drawable.progress_error_icon, getResources().getString(R.string.progressActivityErrorButton)
                                , getResources().getString(R.string.progressActivityErrorContentPlaceholder)
                                , getResources().getString(R.string.progressActivityErrorButton), retryListener);
                    } else {
                        ToastUtil.show(R.string.App_str_net_error);
                    }
                } else {
                    if (adapter.getContentInfos().size() == 0) {
                        progressLayout.showError(R.drawable.progress_empty_icon, getResources().getString(R.string.progressActivityErrorButton)
                                , getResources().getString(R.string.progressActivityErrorContentPlaceholder)
                                , getResources().getString(R.string.progressActivityErrorButton), retryListener);
                    } else {
                        ToastUtil.show(R.string.App_str_no_more_data);
                    }
                }
            } else {
                progressLayout.showContent();
                if (refreshing) {
                    adapter.setContentInfos(data.getData().getContentInfos());
                    // Reset before the increment below, so a refresh always leaves page at 1,
                    // ready to request page 1 next.
                    page = 0;
                } else {
                    adapter.addContentInfos(data.getData().getContentInfos());
                }

                // Called after every successful load; it does nothing while an ad row is already
                // present.
                loadAd();

                firstLoad = false;
                refreshing = false;
                page++;
                // The last row's id becomes the cursor for the next load-more request. The list
                // has at least one row here because the response was non-empty, and a null row
                // yields an empty string.
                Content.ContentInfo info = adapter.getContentInfos().get(adapter.getCount() - 1);
                lastContentId = (null == info) ? "" : info.getContentId();
                success = true;
            }
            // Both header and footer are stopped on every result, success or failure, so neither
            // spinner stays visible.
            refreshView.stopRefresh();
            refreshView.stopLoadMore(false);
            ActionLogger.logRequestResult("MainInformationFragment", success);
        }

    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a page-show event and a view-show event each time the fragment becomes visible to
        // the user.
        if (isVisibleToUser) {
            ActionLogger.logPageShow("MainInformationFragment");
            Map<String, String> params = new HashMap<>();
            params.put("param_current_page", "MainInformationFragment");
            params.put("param_task_tag", "MainInformationAdView");
            EventLogger.logEvent("action_view_show", params);
        }
    }

    /**
     * Renders the outer fragment's contentInfos directly and keeps no copy, so changes the
     * fragment makes appear after notifyDataSetChanged.
     */
    class InformationAdapter extends BaseAdapter {
        private Context context;

        public InformationAdapter(Context ctx) {
            context = ctx;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public List<Content.ContentInfo> getContentInfos() {
            return contentInfos;
        }

        public void setContentInfos(List<Content.ContentInfo> items) {
            // Clears and refills in place, keeping the same list object that the fragment and
            // getContentInfos share.
            contentInfos.clear();
            addContentInfos(items);
        }

        public void addContentInfos(List<Content.ContentInfo> contentInfos) {
            // The parameter shadows the field, so the outer list is named explicitly.
            MainInformationFragment.this.contentInfos.addAll(contentInfos);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contentInfos == null ? 0 : contentInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return contentInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private LayoutInflater inflater = null;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentViewHolder holder;
            View view = convertView;
            final Content.ContentInfo item = contentInfos.get(position);
            // A new row inflates the layout and caches its views in a holder stored as the tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                view = inflater.inflate(R.layout.information_item_content, null);
                holder = new ContentViewHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.imgId_content_icon);
                holder.titleView = (TextView) view.findViewById(R.id.txtId_content_title);
                holder.viewCountView = (TextView) view.findViewById(R.id.view_counts);
                holder.updateTimeView = (TextView) view.findViewById(R.id.view_time);
                holder.adContainer = (FrameLayout) view.findViewById(R.id.layId_ad_container);
                holder.contentLayout = (RelativeLayout) view.findViewById(R.id.layId_content_container);
                view.setTag(holder);
            } else {
                holder = (ContentViewHolder) view.getTag();
            }

            FormatAd fAd = item.getNativeAd();
            if (fAd != null) {
                // The ad is bound into the holder's container each time the row is drawn, and the
                // close and no-ad listener is attached to the view that call returns.
                VNativeCommAdView nativeCommAdView = AdManager.bindNativeAd(getContext(), holder.adContainer, fAd);
                nativeCommAdView.setOnNativeAdListener(new VNativeCommAdView.OnNativeAdListener() {
                    @Override
                    public void onCloseOrSkip(FormatAd formatAd) {
                        // Removes every ad row through the iterator, which avoids
                        // ConcurrentModificationException while walking the list, then redraws.
                        Iterator<Content.ContentInfo> infoIterator = contentInfos.iterator();
                        for (Content.ContentInfo info = null; infoIterator.hasNext(); ) {
                            info = infoIterator.next();
                            if (info.getNativeAd() != null) {
                                infoIterator.remove();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        Map<String, String> params = new HashMap<>();
                        params.put("param_current_page", "MainInformationFragment");
                        params.put("param_widgets_desc", "onCloseOrSkipBtn");
                        params.put("param_task_tag", String.valueOf(formatAd.getSource()));
                        EventLogger.logEvent("action_click_btn", params);
                    }

                    @Override
                    public void onNoAd(FormatAd formatAd) {
                        Map<String, String> params = new HashMap<>();
                        params.put("param_current_page", "MainInformationFragment");
                        params.put("param_widgets_desc", "onNoAd");
                        params.put("param_task_tag", String.valueOf(formatAd.getSource()));
                        EventLogger.logEvent("action_click_btn", params);
                        // After logging, the ad's source is passed to AdActionHelper to handle the
                        // no-ad case.
                        AdActionHelper.handleNoAd(getActivity(), formatAd.getSource());
                    }
                });
                // Both containers' visibility is set in each branch because a recycled row may
                // last have shown the other kind.
                holder.contentLayout.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.VISIBLE);
            } else {
                //common_place_bg
                ImageLoader.load(parent.getContext(), item.getContentIcon(), holder.iconView, R.drawable.common_place_bg, R.drawable.common_place_bg);
                holder.titleView.setText(item.getContentTitle());
                holder.updateTimeView.setText(item.getUpdateTime());
                holder.viewCountView.setText(item.getViewCount());
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.adContainer.setVisibility(View.GONE);
            }
            return view;
        }

        public class ContentViewHolder {
            ImageView iconView;
            TextView updateTimeView;
            TextView titleView;
            TextView viewCountView;
            FrameLayout adContainer;
            RelativeLayout contentLayout;
        }
    }
}
