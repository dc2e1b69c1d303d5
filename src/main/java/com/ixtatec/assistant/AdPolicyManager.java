/*
 * Keeps one shared ad policy in memory and loads it on demand, backed by a PolicyStore for the
 * local copy and a PolicyLoader for the remote one. getPolicy returns the cached value at once
 * and, when it is null or expired, queues loadPolicy on the thread pool. loadPolicy fills the
 * cache from the store and calls loadPolicyFromServer when that copy has expired. A successful
 * server load saves the policy, records each page's protection deadline in AdPreferences and
 * notifies listeners on the main thread. The loading paths take the AdPolicyManager class lock,
 * and the page, TTL and id getters fall back to defaults when no policy is held.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/*
        AdPolicyManager:广告策略管理器，使用单例模式
        二次开发人员可对广告策略进行自定义操作，
        即重写策略加载器和存储器，PolicyLoader和PolicyStore，提高工具类灵活性
        相关方法:
        1、loadPolicy():    1)从缓存获取策略；
                            2)判断缓存策略是否过期；
                            3)若过期，重新从服务端获取策略，若无法获取，使用未过期的本地缓存
        2、getPolicy():     返回缓存策略，若为空或已过期，启动异步线程重新加载策略
        3、invalidatePolicy():  删除缓存策略并重新加载
        4、getPolicyId():   获取缓存策略ID
        5、getGdtAid():     获取缓存GDT Aid
        6、getBaiduAid():   获取缓存Baidu Aid
        7、getPage(pageId): 根据pageId获取广告页面配置
        8、getCacheTtlValue（）:    从缓存策略获取缓存ＴＴＬ
        9、isPageCoolingDown（）:    判断页面是否仍在保护时间内
*/
public class AdPolicyManager {
    /**
     * Set once under the class lock by getInstance; it is volatile so that the unlocked first
     * check sees a fully built object.
     */
    private static volatile AdPolicyManager instance;
    private PolicyLoader serverLoader;
    private PolicyStore policyStore;
    /**
     * Static and volatile so that readers on any thread see the last policy assigned. The load
     * paths write it under the class lock; invalidatePolicy writes it outside that lock.
     */
    private static volatile AdPolicy cachedPolicy;
    private static final String TAG = AdPolicyManager.class.getSimpleName();
    /**
     * Holds the context from the first getInstance call; contexts passed in later calls are
     * ignored.
     */
    private Context context;
    private Handler mainHandler;

    public interface PolicyListener {
        void onPolicyLoaded(AdPolicy policy);

        void onPolicyFailed();
    }

    /**
     * A synchronized set; the notify methods copy it before iterating, so changes to the set
     * during the callbacks do not affect the loop.
     */
    private Set<PolicyListener> listeners = Collections.synchronizedSet(new HashSet<PolicyListener>());

    /**
     * loadPolicy and getPolicyAsync set this inside the class lock; other code reads it without
     * the lock, only to skip queuing another load while one runs.
     */
    private boolean loadingPolicy = false; 

    private AdPolicyManager(Context context) {
        this.context = context;
        // Listener callbacks are posted through this handler, so they run on the main thread.
        mainHandler = new Handler(context.getMainLooper());
        // 策略加载器，可自定义
        serverLoader = new TestPolicyLoader(context);
        policyStore = new PolicyCacheStore(context);
    }

    /**
     * Double-checked locking on the same class lock the loading paths use, so creating the
     * instance can wait for a running load.
     */
    public static AdPolicyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdPolicyManager.class) {
                if (instance == null) {
                    instance = new AdPolicyManager(context);
                }
            }
        }

        return instance;
    }

    private void setCachedPolicy(AdPolicy policy) {
        cachedPolicy = policy;
    }

    private void notifyPolicyLoaded(final AdPolicy policy) {
        // Nothing is posted when the set is empty at call time, so a listener added after this
        // check misses the event.
        if (listeners != null && listeners.size() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<PolicyListener> listCopy = new ArrayList<>();
                    listCopy.addAll(listeners);
                    for (PolicyListener listener : listCopy) {
                        listener.onPolicyLoaded(policy);
                    }
                }
            });
        }
    }

    /*
        recordPageTimes:
        首次调用时记录应用首次启动时间，
        ＃首次启动时间＋页面保护时长（分钟）＝该页面的截止时间，按pageId保存
     */
    private void recordPageTimes(AdPolicy policy) {
        // On the first call ever, stores the current time as appFirstStartTime and sets the flag,
        // so later calls reuse that moment. Each page's deadline is that start time plus its
        // protection in minutes and is saved under the page id as a string; for example,
        // protection 30 and start T give T + 1,800,000 ms. The deadline is recomputed on each
        // load, so a new protection value counts from first start, not from the load.
        long appFirstStartTime;
        if (!AdPreferences.getInstance(context).getBoolean2("flag", false)) {
            AdPreferences.getInstance(context).putLong2("appFirstStartTime", System.currentTimeMillis());
            AdPreferences.getInstance(context).putBoolean2("flag", true);
        }
        List<AdPage> list = policy.getPages();
        for (int i = 0; i < list.size(); i++) {
            AdPage page = list.get(i);
            appFirstStartTime = AdPreferences.getInstance(context).getLong2("appFirstStartTime", 0L);
            long time = TimeUnit.SECONDS.toMillis(page.getProtection() * 60) + appFirstStartTime;
            AdPreferences.getInstance(context).putLong2(String.valueOf(page.getPageId()), time);
            Logger.debug(TAG, page.getPageId() + ":" + appFirstStartTime + "/" + time + "/" + page.getProtection() + "/" + (appFirstStartTime - time));


        }
    }

    /*
        load policy
        ＃从远程加载策略文件
     */
    private AdPolicy loadPolicyFromServer() {
        AdPolicy policy = null;
        try {
            // The lock is reentrant here: loadPolicy and getPolicyAsync already hold it when they
            // call in.
            synchronized (AdPolicyManager.class) {
                Logger.info(AdPolicyJson.logTag, "-------loadPolicyFromServer：load policy from server");
                AdPolicy loaded = serverLoader.load(AdPolicyJson.getPolicyUrl());
                // When the loader returns null, the stored copy is used instead; an expired stored
                // copy makes the method return null without saving, caching or notifying anyone.
                if (loaded == null) {
                    Logger.info(AdPolicyJson.logTag, "-------loadPolicyFromServer:load sever failed,,,,load policy from cache");
                    loaded = loadCachedPolicy();
                    if (loaded != null && loaded.isExpired())
                    {
                        Logger.info(AdPolicyJson.logTag, "-------loadPolicyFromServer：cache policy expired!!!:" + loaded.getExpireTime());
                        return null;
                    }
                }
                // cache to local
                policyStore.save(loaded);
                setCachedPolicy(loaded);
                recordPageTimes(loaded);
                // Listeners are told only after the policy is saved and cached, so a listener that
                // calls getPolicy sees the new value.
                notifyPolicyLoaded(loaded);
                policy = loaded;
            }
        } catch (Exception e) {
            // Any exception from the loader, the store or recordPageTimes ends up here. The method
            // then returns null, which getPolicyAsync and loadPolicy write into cachedPolicy.
            notifyPolicyFailed();
        }


        return policy;
    }

    private AdPolicy.CacheTtl getCacheTtl() {
        AdPolicy.CacheTtl cacheTtl = null;
        // Goes through getPolicy, so asking for a TTL can queue a reload; a missing policy or
        // CacheTtl gives the default.
        AdPolicy policy = getPolicy();
        if (policy != null) {
            cacheTtl = policy.getCacheTtl();

            return (cacheTtl != null) ? cacheTtl : AdPolicy.CacheTtl.createDefault();
        }
        return AdPolicy.CacheTtl.createDefault();
    }

    private void notifyPolicyFailed() {
        if (listeners != null && listeners.size() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<PolicyListener> listCopy = new ArrayList<>();
                    listCopy.addAll(listeners);
                    for (PolicyListener listener : listCopy) {
                        listener.onPolicyFailed();
                    }
                }
            });
        }
    }

    /**
     * Uses getPolicy, so an expired policy still answers while the reload it queues runs.
     */
    public AdPage getPage(int pageId) {
        return findPage(getPolicy(), pageId);
    }

    /**
     * A null policy, or an id with no match, yields a default page for that id; otherwise the
     * first page with that id is returned.
     */
    public AdPage findPage(AdPolicy policy, int pageId) {
        if (policy == null) return AdPage.createDefault(pageId);

        List<AdPage> pages = policy.getPages();
        if (pages != null && pages.size() > 0) {
            for (AdPage page : pages) {
                if (page.getPageId() == pageId) {
                    Log.i(TAG, "-------getVPage id:" + page.getPageId());
                    return page;
                }
            }
        }

        return pageId == -1 ? AdPage.createDefault(pageId) : AdPage.createDefault(pageId);
    }

    /**
     * 使缓存无效，重新加载策略
     */
    public void invalidatePolicy() {
        Logger.info(AdPolicyJson.logTag, "invalidatePolicy");
        // On a pool thread, drops the in-memory copy, empties the store and then reloads; with
        // PolicyCacheStore, the emptied store falls back to the bundled asset policy.
        ThreadPools.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (cachedPolicy != null) {
                    cachedPolicy = null;
                }
                policyStore.clear();
                loadPolicy();
            }
        });
    }


    /**
     * A null argument is ignored, so the field never becomes null.
     */
    public void setPolicyStore(PolicyStore policyStore) {
        if (policyStore != null) this.policyStore = policyStore;
    }

    public void setServerLoader(PolicyLoader serverLoader) {
        if (serverLoader != null) {
            this.serverLoader = serverLoader;
        }
    }

    /**
     * @param adSource 缓存类型：1 或 2，其他值返回0
     * @return 对应的缓存TTL
     */
    public int getCacheTtlValue(int adSource) {
        // Unknown sources fall through the switch and return 0; for example, adSource 2 returns
        // the type-2 TTL and adSource 3 returns 0.
        int ttl = 0;

        AdPolicy.CacheTtl cacheTtl = getCacheTtl();
        switch (adSource) {
            case 1:
                ttl = cacheTtl.getTtlForType1();
                break;
            case 2:
                ttl = cacheTtl.getTtlForType2();
                break;
        }
        return ttl;
    }

    /**
     * 异步从服务端加载策略
     *
     * @return 返回当前缓存策略
     */
    public AdPolicy getPolicyAsync() {
        // Unlike getPolicy, this queues a server load whether or not the policy has expired, and
        // it returns the value cached before that load finishes.
        if (!loadingPolicy) {
            ThreadPools.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (AdPolicyManager.class) {
                        loadingPolicy = true;
                        // A failed load returns null, so this assignment clears the cached policy.
                        cachedPolicy = loadPolicyFromServer();
                        loadingPolicy = false;
                    }
                }
            });
        }

        return cachedPolicy;
    }

    /**
     * Reads the store directly, skipping the in-memory policy and queuing no reload.
     */
    public AdPage getPageFromCache(int pageId) {

        return findPage(loadCachedPolicy(), pageId);
    }

    /**
     * 获得缓存策略
     *
     * @return 返回当前缓存策略，可能为null
     */
    public AdPolicy getPolicy() {
        if (cachedPolicy == null) {
            Logger.info(AdPolicyJson.logTag, "-------getPolicy mAdPolicy is null");
        }

        // The flag is read without the lock, so two calls close together can queue two loads; the
        // loads then run one at a time under the class lock.
        if (cachedPolicy == null || cachedPolicy.isExpired()) {
            Logger.info(AdPolicyJson.logTag, "-------getPolicy mAdPolicy is Expired");

            Logger.info(AdPolicyJson.logTag, "-------getPolicy mIsLoadingPolicy:" + loadingPolicy);
            if (!loadingPolicy) {
                ThreadPools.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadPolicy();
                    }
                });
            }
        }
        return cachedPolicy;
    }


    /**
     * Runs on the calling thread and can block for the whole server load. The store is read only
     * when nothing is in memory, and the server only when the policy held has expired. If the
     * store returns null, the result stays null and no server call is made.
     */
    public AdPolicy loadPolicy() {
        synchronized (AdPolicyManager.class) {
            loadingPolicy = true;
            if (cachedPolicy == null) {
                cachedPolicy = loadCachedPolicy();
            }

            if (cachedPolicy != null && cachedPolicy.isExpired()) {
                Logger.info(AdPolicyJson.logTag, "policy is expired. loadPolicyAsync");
                cachedPolicy = loadPolicyFromServer();
            }
            loadingPolicy = false;
        }
        return cachedPolicy;
    }

    /*
        判断当前时间是否早于该页面记录的截止时间
     */
    public boolean isPageCoolingDown(int pageId) {

        Logger.debug(TAG, pageId + ":" + System.currentTimeMillis() + "/" + AdPreferences.getInstance(context).getLong2(String.valueOf(pageId), 0L) + "/" + (System.currentTimeMillis() < AdPreferences.getInstance(context).getLong2(String.valueOf(pageId), 0L)) + "/" + (System.currentTimeMillis() - AdPreferences.getInstance(context).getLong2(String.valueOf(pageId), 0L)));
        return System.currentTimeMillis() < AdPreferences.getInstance(context).getLong2(String.valueOf(pageId), 0L);
    }

    public int getPolicyId() {
        AdPolicy policy = getPolicy();
        return policy != null ? policy.getPolicyId() : -1;
    }

    /**
     * 从存储加载广告策略
     * @return AdPolicy AdPolicy实体类
     */
    public AdPolicy loadCachedPolicy() {
        // With PolicyCacheStore, this may read the bundled asset policy and save it when nothing
        // usable is stored.
        return policyStore.load();
    }

    /**
     * 获取百度Aid
     * @return 返回百度Aid
     */
    public String getBaiduAid() {
        AdPolicy policy = getPolicy();
        // Returns an empty string when no policy is held; getGdtAid does the same.
        return policy != null ? policy.getBaiduAid() : "";
    }

    /**
     * 获取广点通Aid
     * @return 返回广点通Aid
     */

    public String getGdtAid() {
        AdPolicy policy = getPolicy();
        return policy != null ? policy.getGdtAid() : "";
    }
}
