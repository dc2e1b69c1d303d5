/*
 * Shows a tabbed pager of resource pages whose tab list is fetched by a ResourceTabLoader.
 * initViews builds the shared video fragment, the pager and the tab strip, then starts the load.
 * The adapter reports no pages until onLoadFinished fills the tab list and notifies the adapter
 * and strip. Each page comes from createTabFragment using its tab type and URL. Page changes,
 * refresh and back presses go to the shared video fragment, and activity results with request code
 * 1000 go to both kept child fragments.
 */
package com.ixtatec.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatec.assistant.biz.resource.ResourceFragmentFactory;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.resource.bean.ResourceTab;
import com.ixtatec.assistant.widgets.PagerSlidingTabStrip;
import com.ixtatec.assistant.widgets.progresslayout.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ResourceFragment extends Fragment {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private VideoListFragment videoListFragment;
    private MainInformationFragment materialFragment;
    ProgressRelativeLayout progressLayout;
    private List<ResourceTab.ResourceTabs.Tabs> tabs = new ArrayList<>();
    /**
     * Holds every fragment that createTabFragment has returned, so it can spot an instance that is
     * already a page.
     */
    private final List<Fragment> pageFragments = new ArrayList<>();
    /**
     * A single callbacks object whose hashCode is the loader id, so each loadTabs call restarts
     * the same loader.
     */
    private final TabsLoaderCallbacks tabsLoaderCallbacks = new TabsLoaderCallbacks();

    /**
     * Types 2 and 3 reuse one instance each. Other types come from the factory, falling back to
     * the video tab fragment when the factory returns null. A page whose instance another page
     * already has gets a new one: one fragment can't be two pages.
     */
    private Fragment createTabFragment(int type, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("requestUrl", url);

        Fragment fragment;
        switch (type) {
            case 2:
                if(materialFragment == null) materialFragment = new MainInformationFragment();
                fragment = materialFragment;
                break;
            case 3:
            if (videoListFragment == null) {
                videoListFragment = VideoListFragment.newInstance(null);
            }
            fragment = videoListFragment;
            break;
            default:
                fragment = ResourceFragmentFactory.create(type, url);
                if (fragment == null) {
                    fragment = videoListFragment;
                }
                break;
        }
        // Example with two type-3 tabs: the first page gets videoListFragment, and since that
        // instance is already recorded, the second gets a new VideoListFragment. A duplicate of
        // any type other than 2 is replaced by a VideoListFragment.
        if (pageFragments.contains(fragment)) {
            fragment = type == 2 ? new MainInformationFragment() : VideoListFragment.newInstance(null);
        }
        pageFragments.add(fragment);
        return fragment;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager
            .OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (videoListFragment != null)
                videoListFragment.pauseVideos();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.resource_fragment, null);
        initViews(rootView);
        return rootView;
    }

    /**
     * Refreshing this page only pauses videos in the shared video fragment.
     */
    public void refresh() {
        if (videoListFragment != null)
            videoListFragment.pauseVideos();
    }

    /**
     * Shows the loading view, then restarts the loader so that a retry drops the earlier result
     * and fetches again.
     */
    private void loadTabs() {
        progressLayout.showLoading();
        getLoaderManager().restartLoader(tabsLoaderCallbacks.hashCode(), null, tabsLoaderCallbacks);
    }

    public void initViews(View view) {

        progressLayout = (ProgressRelativeLayout) view.findViewById(R.id.progressLayId);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pagerslidingtabstrip);
        tabStrip.setHorizontalFadingEdgeEnabled(false);
        tabStrip.setTextSize(DimensionUtils.dipToPx(getContext().getResources(), 15));
        tabStrip.setTextColor(getResources().getColor(R.color.white_color));
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        tabStrip.setTextSize(16);

        // Keeps up to three pages on each side of the current one alive instead of destroying
        // their views while the user swipes.
        viewPager.setOffscreenPageLimit(3);

        // Created before any tab exists, so type-3 tabs and factory fallbacks have an instance to
        // use; its retry hook reloads the tab list.
        videoListFragment = VideoListFragment.newInstance(null);
        videoListFragment.setCallback(new VideoListFragment.VideoCallback() {
        });
        videoListFragment.setRetryCallback(new VideoListFragment.OnRetryListener() {
            @Override
            public void onRetry() {
                loadTabs();
            }
        });
        // Uses the child fragment manager, so the page fragments belong to this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);

        loadTabs();
    }

    /**
     * Returns the video fragment's answer to a back press, or false when there is no video
     * fragment.
     */
    public boolean canGoBack() {

        if (videoListFragment != null) {
            return videoListFragment.handleBackPress();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is forwarded, to both the video and the material fragment; other
        // codes stop at the superclass.
        if (requestCode == 1000) {
            if (videoListFragment != null) {
                videoListFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (materialFragment != null) {
                materialFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reads the same list that getCount sizes, so every position the pager asks for exists
            // in tabs.
            ResourceTab.ResourceTabs.Tabs bean = tabs.get(position);
            return createTabFragment(bean.getType(), bean.getClickUrl());
        }

        @Override
        public int getCount() {
            return tabs.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private class TabsLoaderCallbacks implements LoaderManager.LoaderCallbacks<ResourceTab> {
        @Override
        public Loader<ResourceTab> onCreateLoader(int id, Bundle args) {
            // Every loader built here requests this fixed tab endpoint.
            return new ResourceTabLoader(getActivity(), "/box/material/get_tab_new");
        }

        @Override
        public void onLoadFinished(Loader<ResourceTab> loader, ResourceTab data) {
            // Content is shown only for rc 0. Any other result shows the error view, whose button
            // loads the tabs again; an empty tab list keeps the existing tabs.
            if (data != null && data.getRc() == 0 && data.getData() != null) {
                List<ResourceTab.ResourceTabs.Tabs> temps = data.getData().getMaterialTab();
                progressLayout.showContent();
                if (temps != null && temps.size() > 0) {
                    // Cleared and refilled in place, then the adapter and strip are notified so
                    // that the page count and titles are read again.
                    tabs.clear();
                    tabs.addAll(temps);

                    // 更新颜色选择器
                    if (tabStrip != null) {
                        tabStrip.setIndicatorColorResource(R.color.white);
                    }

                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }

                    if (tabStrip != null) {
                        tabStrip.notifyDataSetChanged();
                    }
                }
            } else {
                progressLayout.showError(R.drawable.progress_error_icon, getResources().getString(R.string.progressActivityErrorButton)
                        , getResources().getString(R.string.progressActivityErrorContentPlaceholder)
                        , getResources().getString(R.string.progressActivityErrorButton), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadTabs();
                            }
                        });
            }
        }

        @Override
        public void onLoaderReset(Loader<ResourceTab> loader) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            ActionLogger.logPageShow("ResourceFragment");
        }
    }
}
