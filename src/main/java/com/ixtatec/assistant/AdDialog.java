/*
 * Builds a dialog that shows ads loaded for a slot, either as one single ad or as a list of
 * app-install ads with checkboxes. The Builder is used in order: build() inflates the layout and
 * finds the views, then loadAds starts an asynchronous request whose result showAds binds into
 * those views, so build() must run before results arrive. The positive button dismisses the
 * dialog, cancels loading, reports the action and forwards clicks for every checked app-install ad
 * before notifying the listener. The close view dismisses and cancels; the negative button does
 * the same until ads are shown, when it is rebound to report a dismissal to the listener.
 */
package com.ixtatec.assistant;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdLoadListener;
import com.melvabex.fusionads.AdRequestListener;
import com.melvabex.fusionads.ResourceIds;
import com.melvabex.fusionads.formats.AdType;
import com.melvabex.fusionads.formats.FormatAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AdDialog extends Dialog {

    public AdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Callback for the dialog's buttons; which carries a Dialog.BUTTON_* constant.
     */
    public interface ActionListener {
        void onButtonClick(int which);

        void onDismiss();

    }

    public static class Builder {

        private static final int defaultLayoutId = com.melvabex.fusionads.ResourceIds.LayoutIds.adDialog;

        private final int typeContent = 1;
        private final int typeApp = 0;
        private FormatAd currentAd;
        private Button positiveButton, negativeButton;
        private ImageView logoView;
        private RelativeLayout adContainer;
        private LinearLayout adListLayout;
        private LinearLayout singleAdLayout;
        private TextView hintView;
        private AdLoadListener adLoader;
        /**
         * Maps each listed app-install ad to its row checkbox; rebuilt by each bindAdViews call
         * and read by performAdClicks when the positive button is pressed.
         */
        private HashMap<FormatAd, CheckBox> checkBoxes;
        private String positiveText, negativeText;
        private ActionListener listener;
        private View closeView;
        /**
         * -1 means unset, and build() then falls back to the default layout.
         */
        private int layoutId = -1;
        private AdDialog dialog;
        private LayoutInflater inflater;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * Reports the slot's page show type when a policy page exists, then requests ads; a
         * non-empty result goes to showAds with count as the most list rows to build, while
         * failures and empty results change nothing.
         */
        public Builder loadAds(Context context, int slot, final int count) {
            AdPage page = AdPolicyManager.getInstance(context).getPage(slot);
            if (page != null) {
                AdEventReporter.reportPageType(slot, page.getShowType());
            }
            // The returned loader is kept so onActionClicked can cancel a request still in flight.
            adLoader = AdManager.loadAds(context, slot, new AdRequestListener() {

                @Override
                public void onFailed(AdException e) {
                }

                @Override
                public void onLoaded(List<FormatAd> list) {
                    if (list != null && list.size() != 0) {
                        showAds(list, count);
                    }

                }
            });
            return this;
        }

        public Builder setListener(ActionListener listener) {
            // A null argument is ignored, so it cannot clear a listener already set.
            if (listener != null) {
                this.listener = listener;
            }
            return this;
        }

        /**
         * Forwards a click to the SDK for each checked app-install ad, using v as the clicked
         * view. Entries that are unchecked or not app-install are skipped.
         */
        private void performAdClicks(View v) {
            if (checkBoxes == null || checkBoxes.size() == 0) {
                return;
            }
            for (FormatAd ad : checkBoxes.keySet()) {
                // A null v skips every entry.
                if (checkBoxes.get(ad).isChecked() && ad.getAdType() == AdType.AppInstall
                        && v != null) {
                    // Format 1 is a Baidu NativeResponse and format 2 a GDT NativeADDataRef; other
                    // formats skip the SDK call but are still ranked and clicked below.
                    switch (ad.getFormat()) {
                        case 1:
                            NativeResponse response = (NativeResponse) ad.getData();
                            response.a(v);
                            response.b(v);
                            break;
                        case 2:
                            NativeADDataRef ref = (NativeADDataRef) ad.getData();
                            ref.onClicked(v);
                            break;
                    }
                    // Rank 1 is set before click(), as on the single-ad path in showAds.
                    ad.setRank(1);
                    ad.click();
                } else {
                    continue;
                }

            }

        }

        /**
         * Every action dismisses the dialog and cancels any pending load first; only
         * BUTTON_POSITIVE goes on to report and forward clicks.
         */
        private void onActionClicked(View v, int which) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (adLoader != null) {
                adLoader.cancel();
            }
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    AdEventReporter.reportAdAction(currentAd);
                    performAdClicks(v);
                    if (listener != null) {
                        listener.onButtonClick(Dialog.BUTTON_POSITIVE);
                        // Cleared after one positive callback, so a second press does not call it
                        // again and the rebound negative button no longer calls onDismiss.
                        listener = null;
                    }
                    break;
            }

        }

        /**
         * Only list.get(0) is used; other entries are not shown here, and any list rows come from
         * that ad's children in bindAdViews.
         */
        private void showAds(List<FormatAd> list, int count) {
            currentAd = list.get(0);
            // While the ad's source page is cooling down, nothing is shown and the views keep the
            // state build() gave them.
            if (AdPolicyManager.getInstance(context).isPageCoolingDown(currentAd.getSource())) {
                return;
            }
            closeView.setVisibility(View.VISIBLE);
            // Replaces the onActionClicked handler that build() set on the negative button.
            bindNegativeButton();
            if (hintView != null)
                hintView.setVisibility(View.GONE);
            // Show type 1 renders one ad into singleAdLayout; 2 and any other value build the
            // checkbox list.
            switch (currentAd.getPolicy().getShowType()) {
                case 1:
                    singleAdLayout.setVisibility(View.VISIBLE);
                    currentAd.setRank(1);
                    AdManager.showSingleAd(context, singleAdLayout, currentAd);
                    break;
                case 2:
                    bindAdViews(currentAd, count);
                    break;
                default:
                    bindAdViews(currentAd, count);
                    break;
            }
        }

        private void updateLogo() {
            switch (currentAd.getFormat()) {
                case 1:
                    logoView.setImageResource(com.melvabex.fusionads.ResourceIds.DrawableIds.baiduLogo);
                    break;
                case 2:
                    logoView.setImageResource(com.melvabex.fusionads.ResourceIds.DrawableIds.gdtLogo);
                    break;
            }
        }

        private void bindNegativeButton() {
            negativeButton.setText(context.getString(com.melvabex.fusionads.ResourceIds.StringIds.negativeButtonText));
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        AdEventReporter.reportAdDismiss(currentAd);
                        listener.onDismiss();
                    }

                }
            });
        }

        /**
         * Inflates the layout, wires the close, positive and negative views to onActionClicked,
         * and returns the dialog; the view fields set here are the ones showAds and bindAdViews
         * write to.
         */
        public AdDialog build() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new AdDialog(context, com.melvabex.fusionads.ResourceIds.StyleIds.adDialog);

            if (layoutId == -1) {
                layoutId = defaultLayoutId;
            }
            View view = inflater.inflate(layoutId, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            logoView = (ImageView) view.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.logo);
            hintView = (TextView) view.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.hint);
            adContainer = (RelativeLayout) view.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.adContainer);
            adListLayout = (LinearLayout) view.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.adList);
            singleAdLayout = (LinearLayout) view.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.singleAd);
            negativeButton = (Button) view.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.negativeButton);
            positiveButton = (Button) view.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.positiveButton);
            closeView = view.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.close);
            closeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onActionClicked(v, Dialog.BUTTON_NEGATIVE);
                }

            });
            if (positiveText != null) {
                positiveButton.setText(positiveText);
            }
            if (negativeText != null) {
                negativeButton.setText(negativeText);
            }
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onActionClicked(v, Dialog.BUTTON_POSITIVE);

                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onActionClicked(v, Dialog.BUTTON_NEGATIVE);

                }
            });
            dialog.setContentView(view);
            return dialog;
        }

        public List<FormatAd> bindAdViews(FormatAd ad, int count) {
            List<FormatAd> children;
            // Returns null without touching the views when there is no container, no ad or no
            // children; otherwise returns the filtered children list.
            if (adContainer == null)
                return null;
            if (ad == null) {
                return null;
            }
            children = ad.getChildren();
            if (children == null || children.size() == 0) {
                return null;
            } else {
                // Only app-install ads can be offered with a checkbox
                Iterator<FormatAd> it = children.iterator();
                // Removal goes through the list getChildren returned, so the returned list holds
                // only app-install ads.
                while (it.hasNext()) {
                    FormatAd child = it.next();
                    if (child.getAdType() != AdType.AppInstall) {
                        it.remove();
                    }
                }
                if (children.size() > 0) {
                    if (hintView != null)
                        hintView.setVisibility(View.GONE);
                    adContainer.setVisibility(View.VISIBLE);
                }
                // Caps rows at the filtered size: with 5 app-install children and count 3, three
                // rows are built; with 2 children and count 3, two.
                count = Math.min(children.size(), count);
                // A new map on each call drops the checkboxes of earlier calls.
                checkBoxes = new HashMap<FormatAd, CheckBox>();
                for (int i = 0; i < count; i++) {
                    FormatAd adBean = children.get(i);
                    if (adBean.getAdType() != AdType.AppInstall) {
                        continue;
                    }
                    View adView = inflater.inflate(ResourceIds.LayoutIds.adItem, null);
                    switch (adBean.getFormat()) {
                        // Only GDT ads are reported as exposed to their SDK here; every row ad
                        // still gets expose() below.
                        case 2:
                            NativeADDataRef ref = (NativeADDataRef) adBean.getData();
                            ref.onExposured(adView);
                            break;

                    }
                    // The click handler reads the ad back from this tag and toggles its checkbox,
                    // so tapping anywhere in the row flips the selection.
                    adView.setTag(adBean);
                    adView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            FormatAd adBean = (FormatAd) v.getTag();
                            CheckBox checkBox = checkBoxes.get(adBean);
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                            } else {
                                checkBox.setChecked(true);
                            }
                        }
                    });
                    CheckBox checkBox = (CheckBox) adView.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.checkBox);
                    ImageView iconView = (ImageView) adView.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.icon);
                    ImageLoader.load(context, adBean.getIconUrl(), iconView);

                    TextView titleView = (TextView) adView.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.title);
                    String text = adBean.getBody();
                    // Falls back to the title when the body is null or empty.
                    if (TextUtils.isEmpty(text)) {
                        text = adBean.getTitle();
                    }
                    titleView.setText(text);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Weight 1 gives each row an equal share of adListLayout's spare space.
                    params.weight = 1;
                    adListLayout.addView(adView, params);
                    checkBoxes.put(adBean, checkBox);
                    if (adBean != null) {
                        // Rank 0 marks a list entry, while rank 1 is set on ads shown singly or
                        // clicked.
                        adBean.setRank(0);
                        adBean.expose();
                    }
                }
                // The logo follows currentAd's format, not that of the row ads.
                updateLogo();
            }
            return children;

        }
    }

}
