/*
 * Holds one loaded ad's display fields, its origin and its lifetime, filled through the nested
 * Builder, whose copy constructor edits an existing ad in place rather than copying it. Once the
 * ad is shown, expose records the impression, drops the ad from both AdCache maps and notifies
 * listeners; click does the same for a click. release hands the ad to the listener registered for
 * its format and detaches all listeners. Each of the three acts at most once, tracked by its own
 * flag, and release also waits until the ad has been shown, clicked or has expired.
 */
package com.melvabex.fusionads.formats;

import android.net.Uri;
import android.os.SystemClock;

import com.ixtatec.assistant.AdEventReporter;
import com.ixtatec.assistant.AdManager;
import com.ixtatec.assistant.AdPage;
import com.melvabex.fusionads.AdListener;
import com.melvabex.fusionads.AdStatistics;
import com.melvabex.fusionads.registry.FormatRegistry;
import com.melvabex.fusionads.loader.AdCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class FormatAd {
    private int format;
    private String title;
    private String body;
    private String iconUrl;
    private String description;
    private AdType adType;
    private Uri targetUri;
    private int source;
    /**
     * Lifetime counted from createTime; left at 0, the ad counts as expired as soon as the clock
     * moves past its creation instant.
     */
    private long ttlMillis;
    private boolean exposed;
    private boolean released;
    private boolean clicked;
    private List<FormatAd> children;
    private int rank;
    private int priority;
    private int vadSize;
    private long exposeTime;
    private  long createTime;
    private Uri imageUri;
    private String placementId;
    /**
     * Starts empty rather than null so getCacheKey hands AdCache.buildKey a string; setExtra(null)
     * would store null, which buildKey then treats as empty.
     */
    private String extra = "";
    private AdPage policy;
    private Object data;
    /**
     * Copy-on-write so listeners can be added while expose or click are iterating; addListener
     * ignores null.
     */
    private List<AdListener> listeners = new CopyOnWriteArrayList<>();

    private FormatAd() {
        // elapsedRealtime is monotonic and counts sleep, so expiry and the reported show delay
        // ignore wall-clock changes.
        createTime = SystemClock.elapsedRealtime();
    }

    public List<FormatAd> getChildren() {
        return children;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void addListener(AdListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setChildren(List<FormatAd> adList) {
        children = adList;
    }

    public AdPage getPolicy() {
        return policy;
    }

    public int getFormat() {
        return format;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }


    public String getBody() {
        return body;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Object getData() {
        return data;
    }

    public int getSource() {
        return source;
    }

    /**
     * Built from source, extra and format; e.g. source 3, extra "u1", format 2 gives "u132", the
     * key that expose and click remove from AdCache.
     */
    public String getCacheKey() {
        return AdCache.buildKey(source, extra, format);
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getExtra() {
        return extra;
    }

    public int getPriority() {
        return priority;
    }

    public int getVadSize() {
        return vadSize;
    }

    public boolean isExpired() {
        // Example: a TTL of 30 minutes is 1,800,000 ms, so an ad created at elapsed time 10,000
        // expires once the clock passes 1,810,000.
        return SystemClock.elapsedRealtime() > createTime + ttlMillis;
    }

    public void release() {
        // A fresh ad that is unshown, unclicked and unexpired is kept, and an ad already released
        // is never released twice.
        if (released || (!clicked && !exposed && !isExpired())) {
            return;
        }
        released = true;
        // The format-specific listener is looked up in FormatRegistry by format and may be absent.
        AdFormatListener listener = FormatRegistry.getListener(getFormat());
        if (listener != null) {
            listener.onRelease(this);
        }
        // After release, no AdListener is notified by later expose or click calls.
        listeners.clear();
    }

    public void expose() {
        if (exposed) {
            return;
        }
        exposed = true;
        // exposeTime is also the start point for the click delay reported in click.
        exposeTime = SystemClock.elapsedRealtime();
        AdStatistics.getInstance(AdManager.getInstance()).recordExposure(source, System.currentTimeMillis());
        // The reported delay is the time from construction of this object to its first show.
        AdEventReporter.reportAdImpressionType(this, exposeTime - createTime);
        //移除缓存
        AdCache.getInstance().remove(getCacheKey());
        // Removed from both the keyed map and the per-source lists so a shown ad is not served
        // again from cache.
        AdCache.getInstance().removeAd(this);

        // Listeners are called on a snapshot copy, so any listener added during a callback waits
        // for the next event.
        List<AdListener> lv = new ArrayList<>();
        lv.addAll(listeners);
        for (AdListener listener : lv) {
            listener.onAdShow(this);
        }
    }

    public void click() {
        if (clicked) {
            return;
        }
        clicked = true;
        // The click delay is measured from exposeTime; for an ad never exposed that field is still
        // 0, so the value is the full elapsed time since boot.
        AdEventReporter.reportAdClick(this, SystemClock.elapsedRealtime() - exposeTime);
        //移除缓存
        AdCache.getInstance().remove(getCacheKey());
        AdCache.getInstance().removeAd(this);

        List<AdListener> lv = new ArrayList<AdListener>();
        lv.addAll(listeners);
        for (AdListener listener : lv) {
            listener.onAdClick(this);
        }
    }

    public int getRank() {
        return rank;
    }

    public static class Builder {
        private FormatAd ad;

        public Builder() {
            ad = new FormatAd();
        }

        /**
         * Wraps an existing ad instead of a fresh one: every setter then changes that object,
         * which the loaders use to decorate ads after loading.
         */
        public Builder(FormatAd nativeAd) {
            this.ad = nativeAd;
        }

        public Builder setFormat(int format) {
            ad.format = format;
            return this;
        }

        public Builder setTtlMinutes(long ttlMinutes) {
            // Stored in milliseconds; isExpired compares it with the time elapsed since
            // construction.
            ad.ttlMillis = TimeUnit.MINUTES.toMillis(ttlMinutes);
            return this;
        }

        public Builder setTargetUri(Uri targetUri) {
            ad.targetUri = targetUri;
            return this;
        }

        public Builder setPolicy(AdPage policy) {
            ad.policy = policy;
            return this;
        }

        public Builder addListener(AdListener listener) {
            ad.addListener(listener);
            return this;
        }

        public Builder setAdType(AdType adType) {
            ad.adType = adType;
            return this;
        }

        public Builder setData(Object data) {
            ad.data = data;
            return this;
        }

        public Builder setTitle(String title) {
            ad.title = title;
            return this;
        }

        /**
         * Returns the same instance the builder has been editing; later setter calls on this
         * builder still change it.
         */
        public FormatAd build() {
            return ad;
        }

        public Builder setSource(int source) {
            ad.source = source;
            return this;
        }

        public Builder setImageUri(Uri uri) {
            ad.imageUri = uri;
            return this;
        }

        public Builder setDescription(String description) {
            ad.description = description;
            return this;
        }

        public Builder setBody(String body) {
            ad.body = body;
            return this;
        }

        public Builder setPriority(int priority) {
            ad.priority = priority;
            return this;
        }

        public Builder setIconUrl(String icon) {
            ad.iconUrl = icon;
            return this;
        }

        public Builder setVadSize(int size) {
            ad.vadSize = size;
            return this;
        }

        public Builder setExtra(String extra) {
            ad.extra = extra;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            ad.placementId = placementId;
            return this;
        }

    }
}
