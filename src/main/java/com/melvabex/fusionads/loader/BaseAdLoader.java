/*
 * Runs one blocking load for a page policy: every placement becomes an AdRequest posted on the
 * loader thread after its own get delay, and a shared DelayChecker decides when enough ads have
 * arrived or no request can still help. The calling thread waits on the checker's latch for at
 * most 20 s. It then keeps the first ads in placement order, stamps them with the listener's
 * policy and reports through onLoaded or onFailed. Request callbacks and checks all run on one
 * handler, so the checker's counter and list are touched from that thread only.
 */
package com.melvabex.fusionads.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixtatec.assistant.AdEventReporter;
import com.ixtatec.assistant.AdLoader;
import com.ixtatec.assistant.AdPage;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.NetworkUtils;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdLoadListener;
import com.melvabex.fusionads.formats.FormatAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class BaseAdLoader {

    private Context context;
    private AdLoadListener loadListener;
    private AdPage policy;
    private Handler handler;
    int policyId;

    BaseAdLoader(Context context, int policyId, AdPage policy, AdLoadListener listener) {
        // Requests and checks share this one handler, so they run one at a time on the loader
        // thread's looper.
        handler = new Handler(LoaderThread.getInstance().getLooper());
        this.policy = policy;
        this.context = context;
        this.loadListener = listener;
        this.policyId = policyId;
    }

    /**
     * Each request is delayed by its own getDelay from now; the checker itself is not posted until
     * some request answers or reads from cache.
     */
    private DelayChecker createChecker(List<AdRequest>requestList, long startTime, int exceptedCount) {
        DelayChecker checker = new DelayChecker(requestList, startTime, exceptedCount);
        for (AdRequest r : requestList) {
            r.checker = checker;
            handler.postDelayed(r, r.getDelay);
        }
        return checker;
    }

    /**
     * Walks requests in placement order, not arrival order: with exceptedCount 2 and ads from the
     * first, third and fourth placements, the first and third are kept. Errors are gathered only
     * from requests whose ad was not taken.
     */
    private List<FormatAd> collectResults(List<AdRequest>requestList, DelayChecker checker, int exceptedCount, List<AdException> exceptions) {
        List<FormatAd> adList = new ArrayList<>();
        // Blocks until the checker counts down or 20 s pass; after a timeout, whatever the
        // requests hold at that moment is used.
        checker.await();
        for (AdRequest request : requestList) {
            if (adList.size() < exceptedCount && request.ad != null) {
                // 装饰一下Ad对象
                FormatAd ad = new FormatAd.Builder(request.ad)
                        .setPolicy(loadListener.getPolicy())
                        .build();
                adList.add(ad);
            } else if (request.error != null) {
                exceptions.add(request.error);
            }
        }
        return adList;
    }

    protected abstract AdRequest buildRequest(AdPage policy, AdPage.AdPlacement placement);

    private AdRequest createRequest(AdPage policy, AdPage.AdPlacement placement) throws AdException {
            return buildRequest(policy, placement);
    }

    private void reportExceptions(List<AdException> exceptions, long loadTime) {
        onFailed(exceptions, loadTime);
    }

    private void reportResults(List<FormatAd> adList, long loadTime) {
        onLoaded(adList, loadTime);
    }

    protected abstract void onLoaded(List<FormatAd> adList, long loadTime);

    protected abstract void onFailed(List<AdException> exceptions, long loadTime);

    class AdRequest implements Runnable{
        AdLoader provider;
        int source;
        Context context;
        Bundle extras;
        /**
         * Delay in ms from the load start before the request is first posted; waitDelay minus this
         * is how long the checker waits for an answer once the request starts.
         */
        long getDelay;
        long waitDelay;
        String cacheKey;
        String unitId;
        long ttl;
        /**
         * Shared checker, assigned in createChecker before the request is posted.
         */
        private DelayChecker checker;
        private FormatAd ad;
        private AdException error;
        /**
         * Set when the checker finishes; later callbacks still store their result but schedule no
         * further check.
         */
        private boolean canceled = false;
        private boolean started = false;
        /**
         * Time the request actually started, set in run or by the checker forcing an early start;
         * reported load times count from it.
         */
        private long requestTime;

        private AdLoader.SuccessCallback<FormatAd> listener;
        private AdLoader.FailureCallback<FormatAd> callback = new AdLoader.FailureCallback<FormatAd>() {
        };

        AdRequest(Context context, final int source, long intervalDelay, long waitDelay, long adExpiredTime) {
            Logger.info("AdLoader", "adRequest source:" + source + " getDelay:" + intervalDelay + " waitDelay:" + waitDelay + " ttl:" + adExpiredTime);
            this.context = context;
            this.waitDelay = waitDelay;
            this.getDelay = intervalDelay;
            this.source = source;
            this.ttl = adExpiredTime;
            this.listener = new AdLoader.SuccessCallback<FormatAd>() {
                @Override
                public void onAdLoaded(Bundle args, FormatAd adObject) {
                    Logger.info("AdLoader", "request response. iscanceled:" + canceled + " source:" + source + " ad:" + (adObject == null || TextUtils.isEmpty(adObject.getTitle()) ? "null" : adObject.getTitle()));
                    if (adObject != null) {
                        // Priority and size come back through the callback's Bundle under the keys
                        // that buildRequest puts into the extras.
                        int priority = args.getInt("key_priority");
                        int vadSize = args.getInt("key_vadsize");
                        // Edits the provider's object in place: the source is overwritten with the
                        // listener's type and extra with the unit id, which together feed
                        // getCacheKey.
                        ad = new FormatAd.Builder(adObject)
                                .setTtlMinutes(ttl)
                                .setSource(loadListener.getType())
                                .setExtra(unitId)
                                .setPriority(priority)
                                .setVadSize(vadSize)
                                .setPolicy(policy)
                                .build();
                        //成功
                        long loadAdTime = SystemClock.elapsedRealtime() - requestTime;
                        AdEventReporter.reportAdLoad(loadAdTime, adObject);
                        // 缓存数据
                        if (!TextUtils.isEmpty(cacheKey)) {
                            Logger.warn("AdLoader", "Cache Ad:" + cacheKey);
                            // Every successful load is cached under the request's key, even after
                            // cancel, so a late answer can serve the next load.
                            AdCache.getInstance().put(cacheKey, ad);
                        }
                        if (!canceled) {
                            // A zero delay replaces any pending timed check, so each answer is
                            // judged at once.
                            scheduleCheck(checker, 0);
                        }
                    } else {
                        // A null ad is routed to the failure path so the request counts as done
                        // with an error.
                        onAdFailed(args, new AdException("null ad object", 30000));
                    }
                }

                @Override
                public void onAdFailed(Bundle bundle, AdException e) {
                    Logger.info("AdLoader", "request onError. isCanceled:" + canceled + " exception:" + e.getMessage());
                    //失败
                    error = e;
                    AdEventReporter.reportLoadEvent(source, e.errorCode, e.getMessage(), loadListener.getType(),
                            SystemClock.elapsedRealtime() - requestTime, unitId);
                    if (!canceled) {
                        scheduleCheck(checker, 0);
                    }
                }
            };
        }

        boolean isDone() {
            // A request is done once it holds an ad or an error; the checker drops done requests
            // from its list.
            return ad != null || error != null;
        }

        void cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            Logger.info("AdLoader", "get delay triggerd. getDelay=" + getDelay + " waitDelay:" + waitDelay + " cacheKey:" + cacheKey);
            // The request can be posted twice, by its own timer and by the checker, so this guard
            // lets it start only once.
            if (!started) {
                started =true;
                requestTime = SystemClock.elapsedRealtime();
                // 如果存在缓存则直接读取缓存
                if (!TextUtils.isEmpty(cacheKey)) {
                    // A cache hit, already filtered for expiry by AdCache.get, skips the provider
                    // and finishes the request at once.
                    FormatAd cache = AdCache.getInstance().get(cacheKey);
                    if (cache != null) {
                        Logger.warn("AdLoader", "loaded from cache：" + cacheKey);
                        ad = cache;
                        scheduleCheck(checker, 0);
                        return;
                    }
                }
                //在策略中指定了provider
                provider.loadAd(context, extras, listener, callback);
            }
        }
    }

    /**
     * checker完成的条件是
     * 1、有足够多的appAd返回
     * 2、请求不可能成功（即所有请求都已失败）
     */
    private class DelayChecker implements Runnable{
        /**
         * Own copy of the requests, so removing finished ones leaves the list that collectResults
         * walks intact.
         */
        List<AdRequest> requests = new ArrayList<>();
        /**
         * Ads still needed; each request that delivered an ad lowers it once, because the request
         * is removed from the list after being counted.
         */
        int remaining = 0;
        long startTime;
        CountDownLatch latch = new CountDownLatch(1);

        DelayChecker(List<AdRequest> requestList, long startTime, int exceptedCount) {
            this.requests.addAll(requestList);
            this.startTime = startTime;
            this.remaining = exceptedCount;
        }

        public void await() {
            try {
                latch.await(20000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Returns true when enough ads have arrived or every request is done. Scanning in order,
         * it starts any pending request that has not started yet, and the first one still inside
         * its wait window sets the next check and stops the scan. Example: start at 0, A (get 0,
         * wait 2000) fails at 500 and B (get 5000, wait 6000) has not run; A is dropped, B is
         * posted at 500, its window ends at 500 + 1000 = 1500, so the next check comes 1000 ms
         * later.
         */
        boolean checkDelay() {
            long time = SystemClock.elapsedRealtime() - startTime;
            Logger.info("AdLoader", "checkDelay:" + time);
            Iterator<AdRequest> iterator = requests.iterator();
            while (iterator.hasNext()) {
                AdRequest ra = iterator.next();
                if (ra.isDone()) {
                    //请求已响应，返回或失败
                    if (ra.ad != null) {
                        remaining--;
                        if (remaining <= 0) {
                            Logger.info("AdLoader", "checkDelay: return " + ra.unitId);
                            return true;
                        }
                    }
                    Logger.info("AdLoader", "checkDelay: request reult == null remove request " + ra.unitId);
                    // Counted successes and failures both leave the list; only an unmet count
                    // keeps the scan going.
                    iterator.remove();
                } else {
                    //请求未响应，判断是否需要触发
                    if (!ra.started) {
                        //进入全局等待，如果请求未结束则立即触发
                        Logger.info("AdLoader", "checkDelay: request be post now! " + ra.unitId);
                        // Its timed post is removed so the request starts once, now, instead of at
                        // its getDelay.
                        handler.removeCallbacks(ra);
                        handler.post(ra);
                        // Its wait counts from now, the time it is posted.
                        ra.requestTime = SystemClock.elapsedRealtime();
                    }
                    //计算请求的相对等待时间
                    long startPoint = ra.requestTime - startTime;
                    Logger.info("AdLoader", "checkDelay: 相对触发时间: " + startPoint + ":" + ra.unitId);
                    long waitTimePoint = startPoint + (ra.waitDelay - ra.getDelay);
                    Logger.info("AdLoader", "checkDelay: 相对等待时间: " + waitTimePoint + ":" + ra.unitId);
                    //已超过等待时间，检查下一个请求
                    if (time >= waitTimePoint) {
                        // A request past its window is no longer waited for, but it stays in the
                        // list and can still count if it answers later.
                        continue;
                    }
                    //触发下轮checker
                    if (!ra.canceled) {
                        Logger.info("AdLoader", "checkDelay: triggerCheck: waitTime - elapsed " + (waitTimePoint - time) + ":" + ra.unitId);
                        // Only the earliest open window is scheduled; later requests are looked at
                        // in that next check.
                        scheduleCheck(this, waitTimePoint - time);
                    }
                    break;
                }
            }
            // False while any request is outstanding, including ones past their window; then only
            // an answer or the 20 s timeout ends the wait.
            return requests.isEmpty();
        }

        @Override
        public void run() {
            if (checkDelay()) {
                //Checker条件满足，主动停止所有waiting中的请求
                Logger.info("AdLoader", "checkDelay ok.");
                // Pending checks are dropped and requests canceled before countDown, so unstarted
                // requests never start after the result is taken.
                handler.removeCallbacks(this);
                clearRequests(requests);
                latch.countDown();
            }
        }
    }

    private void scheduleCheck(DelayChecker checker, long delay) {
        Logger.info("AdLoader", "-------triggerCheck post wait delay:" + delay);
        // At most one check is pending at a time: any earlier timed check is replaced by this one.
        handler.removeCallbacks(checker);
        if (delay > 0) {
            handler.postDelayed(checker, delay);
        } else {
            handler.post(checker);
        }
    }

    private void clearRequests(List<AdRequest> requests) {
        Logger.info("AdLoader", "clearRequests");
        for (AdRequest r : requests) {
            handler.removeCallbacks(r);
            r.cancel();
        }
    }

    /**
     * Blocks the caller; called on the loader thread, it would stall the looper that runs the
     * requests and checks, so only the 20 s timeout would end the wait. With no usable placement
     * nothing is posted, so the wait also lasts 20 s before no fill; exceptedCount 0 keeps no ad
     * and likewise ends in no fill.
     */
    public List<FormatAd> loadAds(int exceptedCount) throws AdException {
        List<AdException> exceptions = new ArrayList<>();
        long loadTime = SystemClock.elapsedRealtime();
        Logger.info("AdLoader", "-------loadAds:exceptedCount:" + exceptedCount);
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Logger.info("AdLoader", "ERROR_CODE_NETWORK_MESSAGE");
                throw new AdException("network err", 10000);
            }
            if (policy == null) {
                Logger.info("AdLoader", "ERROR_CODE_POLICY_NULL_MESSAGE");
                throw new AdException("placement policy null", 20000);
            }
            List<AdPage.AdPlacement> placements = policy.getAds();
            if (placements == null || placements.isEmpty()) {
                Logger.info("AdLoader", "ERROR_CODE_POLICY_NULL_MESSAGE");
                throw new AdException("placement policy null", 20000);
            }
            if (!policy.isEnable()) {
                Logger.info("AdLoader", "ERROR_CODE_POLICY_DISABLE_MESSAGE");
                throw new AdException("placement policy disable", 20000);
            }
            List<AdRequest>  requests = new ArrayList<>();
            for (int i=0; i<placements.size(); i++) {
                AdPage.AdPlacement placement = placements.get(i);
                // Each placement is given the list size and its own index before its request is
                // built.
                placement.setTotal(placements.size());
                placement.setIndex(i);
                AdRequest request = createRequest(policy, placement);
                // buildRequest returns null for a placement it cannot serve, and that placement is
                // skipped.
                if (request != null) {
                    requests.add(request);
                }
            }
            DelayChecker checker = createChecker(requests, loadTime, exceptedCount);
            List<FormatAd> result = collectResults(requests, checker, exceptedCount, exceptions);
            // Errors from single requests are not thrown here; they are reported only along with
            // this no-fill exception.
            if (result == null || result.size() <= 0) {
                Logger.info("AdLoader", "no fill");
                throw new AdException("no fill");
            }
            reportResults(result, loadTime);
            return result;
        } catch (AdException e) {
            // Any AdException, including those from the early policy checks, is added to the
            // gathered request errors, reported once through onFailed and then rethrown to the
            // caller.
            exceptions.add(e);
            Logger.info("AdLoader", e.getMessage());
            reportExceptions(exceptions, loadTime);
            throw e;
        }
    }
}
