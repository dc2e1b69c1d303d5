/*
 * Hosts the app's three-tab main screen and runs its startup work. onCreate fills the fragment
 * list in a fixed order, and the pager adapter, the radio group and onLoginChanged all rely on
 * those positions. It then starts a config loader and, when logged in, a token-check loader; their
 * results come back through the two callback fields. Config values are copied into AppPrefs,
 * CacheStore and the analytics settings, and a failed token check offers a relogin dialog. It also
 * offers a plugin data sync, re-verifies a stored pending order through a payment activity,
 * switches tabs on broadcasts and puts an ad dialog in front of leaving the screen.
 */
package com.ixtatec.assistant.sdk.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.ixtatec.assistant.AccountFragment;
import com.ixtatec.assistant.AccountManager;
import com.ixtatec.assistant.ActionLogger;
import com.ixtatec.assistant.AdDialog;
import com.ixtatec.assistant.AdManager;
import com.ixtatec.assistant.AnalyticsConfig;
import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.CacheStore;
import com.ixtatec.assistant.ConfigLoader;
import com.ixtatec.assistant.EventLogger;
import com.ixtatec.assistant.GameConfigHolder;
import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.LoginCallback;
import com.ixtatec.assistant.LoginHelper;
import com.ixtatec.assistant.AppUpgradeChecker;
import com.ixtatec.assistant.PayState;
import com.ixtatec.assistant.PayVerifyDialogs;
import com.ixtatec.assistant.PluginContext;
import com.ixtatec.assistant.ResourceFragment;
import com.ixtatec.assistant.SandboxPlugins;
import com.ixtatec.assistant.StarterFragment;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.sdk.bean.VerficatieTokenBean;
import com.ixtatec.assistant.sdk.biz.other.AdState;
import com.ixtatec.assistant.sdk.biz.other.loader.DialogMsgConfigloader;
import com.ixtatec.assistant.sdk.syncdata.SyncDataHelper;
import com.ixtatec.assistant.sdk.syncdata.SyncDataView;
import com.ixtatec.assistant.widgets.AdActionHelper;
import com.ixtatec.assistant.widgets.CanDisScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainTabActivity extends BaseActivity implements
		View.OnClickListener {

	private CanDisScrollViewPager viewPager;

	private StarterFragment starterFragment;

	private ResourceFragment resFragment;

	private RadioGroup navigationGroup;

	/**
	 * Pager pages by position: 0 is the ResourceFragment, 1 the StarterFragment, 2 the
	 * AccountFragment. onCreate clears and refills it, and the adapter and onLoginChanged read it
	 * by index.
	 */
	List<Fragment> fragments = new ArrayList<>();


	/**
	 * Background loader that asks the server whether the saved login token is still valid and
	 * parses the reply into a VerficatieTokenBean.
	 */
	private static class VerificateTokenLoader extends
			AsyncTaskLoader<VerficatieTokenBean> {

		public VerificateTokenLoader(Context context) {
			super(context);
			// The load starts as soon as the loader is built, so creating it through restartLoader
			// is enough to run the request.
			this.forceLoad();
		}

		/**
		 * Runs on the loader's worker thread. It sends no parameters, logs the raw reply only when
		 * it is non-empty, and hands the string to JsonParser whether or not it is empty.
		 */
		public VerficatieTokenBean requestTokenVerification() {
			String resultStr = ApiClient.request(
					"/box/account/token_verificate", null);
			if(!TextUtils.isEmpty(resultStr)) {
				Logger.debug("<VerificateTokenLoader> result %s ",	resultStr);
			}
			return JsonParser.fromJson(resultStr, VerficatieTokenBean.class);
		}

		@Override
		public VerficatieTokenBean loadInBackground() {
			return requestTokenVerification();
		}

	}

	/**
	 * Connects the token loader to this activity: onCreateLoader builds the loader and
	 * onLoadFinished forwards the parsed result to handleTokenResult.
	 */
	private LoaderManager.LoaderCallbacks<VerficatieTokenBean> tokenLoaderCallbacks = new LoaderManager.LoaderCallbacks<VerficatieTokenBean>() {

		@Override
		public Loader<VerficatieTokenBean> onCreateLoader(int id, Bundle args) {
			return new VerificateTokenLoader(MainTabActivity.this);
		}

		@Override
		public void onLoaderReset(Loader<VerficatieTokenBean> loader) {

		}

		@Override
		public void onLoadFinished(Loader<VerficatieTokenBean> loader,
				VerficatieTokenBean result) {
			handleTokenResult(loader, result);
		}

	};

	/**
	 * Same pattern for the config request: ConfigLoader does the fetch and handleConfigResult
	 * applies the result.
	 */
	private LoaderManager.LoaderCallbacks<ConfigBean> configLoaderCallbacks = new LoaderManager.LoaderCallbacks<ConfigBean>() {
		@Override
		public Loader<ConfigBean> onCreateLoader(int id, Bundle args) {
			return new ConfigLoader(MainTabActivity.this);
		}

		@Override
		public void onLoaderReset(Loader<ConfigBean> loader) {

		}

		@Override
		public void onLoadFinished(Loader<ConfigBean> loader, ConfigBean result) {
			handleConfigResult(loader, result);
		}
	};

	/**
	 * Only result code 10001 leads to the relogin dialog. A null result or any other code leaves
	 * the login untouched.
	 */
	protected void handleTokenResult(Loader<VerficatieTokenBean> loader,
			VerficatieTokenBean result) {
		if (result != null && result.getRc() == 10001) {
			showReloginDialog();
		}
	}

	protected void handleConfigResult(Loader<ConfigBean> loader,
			ConfigBean result) {

		// A missing response or missing data block changes nothing, so the previously stored prefs
		// stay in force.
		if (result == null || result.getData() == null) {
			return;
		}
		ConfigBean.ConfigData data = result.getData();
		if(data != null) {
			applyConfigData(data);
		}
	}

	/**
	 * Text fields are saved only when non-empty, so an empty or absent value keeps whatever was
	 * stored before. The numeric and state fields near the end, and the origin fields, are written
	 * on every call.
	 */
	private void applyConfigData(ConfigBean.ConfigData data) {
		ConfigBean.Tips tips = data.getTips();
		if(tips != null) {
			ConfigBean.OptionInfo oInfo = tips.getOptionInfo();
			if(oInfo != null) {
				if(!TextUtils.isEmpty(oInfo.getTitle())) {
					AppPrefs.setFloatWindowTitle(oInfo.getTitle());
				}
				if(!TextUtils.isEmpty(oInfo.getDesc())) {
					AppPrefs.setFloatWindowDesc(oInfo.getDesc());
				}
			}
		}

		// The backup rule is kept as one JSON string, not as separate prefs.
		ConfigBean.BackupRule brule = data.getSuitRule();
		if(brule != null) {
			AppPrefs.setBackupRule(JsonParser.toJson(brule));
		}

		ConfigBean.Config config = data.getConfig();
		if(config != null) {

			if(config.getConfigScript() != null) {
				ConfigBean.ConfigScript script = config.getConfigScript();
				String scriptKey = script.getKey();
				if(!TextUtils.isEmpty(scriptKey)) {
					AppPrefs.setScriptKey(scriptKey);
				}
				// The script state is written whenever a script block is present, even when its
				// key was empty and not saved.
				AppPrefs.setScriptState(script.getState());
			}

			if(!TextUtils.isEmpty(config.getNotice())) {
				AppPrefs.setNotice(config.getNotice());
			}

			ConfigBean.Share share = config.getShare();
			if(share != null) {
				if(!TextUtils.isEmpty(share.getTitle())) {
					AppPrefs.setShareTitle(share.getTitle());
				}

				if(!TextUtils.isEmpty(share.getDesc())) {
					AppPrefs.setShareDesc(share.getDesc());
				}

				if(!TextUtils.isEmpty(share.getIconUrl())) {
					AppPrefs.setShareIcon(share.getIconUrl());
				}

				if(!TextUtils.isEmpty(share.getUrl())) {
					AppPrefs.setShareUrl(share.getUrl());
				}

				if(!TextUtils.isEmpty(share.getBannerUrl())) {
					AppPrefs.setShareBannerUrl(share.getBannerUrl());
				}

			}

			if(!TextUtils.isEmpty(config.getHelpUrl())) {
				AppPrefs.setHelpUrl(config.getHelpUrl());
			}

			if(!TextUtils.isEmpty(config.getServiceContact())) {
				AppPrefs.setServiceContact(config.getServiceContact());
			}

			// Version and URL are saved only as a pair. For example, a version with an empty URL
			// stores neither, so the stored pair always belongs to one response.
			if(!TextUtils.isEmpty(config.getUpgradeVersion()) && !TextUtils.isEmpty(config.getUpgradeUrl()) ) {
				AppPrefs.setUpgradeVersion(config.getUpgradeVersion());
				AppPrefs.setUpgradeUrl(config.getUpgradeUrl());
			}

			if(!TextUtils.isEmpty(config.getFeedbackUrl())) {
				AppPrefs.setFeedbackUrl(config.getFeedbackUrl());
			}

			if (!TextUtils.isEmpty(config.getForumUrl())) {
				AppPrefs.setForumUrl(config.getForumUrl());
			}

			// The analytics key goes both to the live analytics config and to prefs.
			if(!TextUtils.isEmpty(config.getAnalyticsKey())) {
				AnalyticsConfig.setAppKey(this,config.getAnalyticsKey());
				AppPrefs.setAnalyticsKey(config.getAnalyticsKey());
			}

			// The channel is pushed to analytics, to PayState and to prefs in one step, so all
			// three agree.
			if(!TextUtils.isEmpty(config.getAnalyticsChannel())) {
				AnalyticsConfig.setChannel(this, config.getAnalyticsChannel());
				PayState.setChannel(config.getAnalyticsChannel());
				AppPrefs.setAnalyticsChannel(config.getAnalyticsChannel());
			}

			if(!TextUtils.isEmpty(config.getWebsiteUrl())) {
				AppPrefs.setWebsiteUrl(config.getWebsiteUrl());
			}

			AppPrefs.setLaunchMode(config.getLaunchMode());

			AppPrefs.setUpgradeForce(config.getUpgradeForce());
			AppPrefs.setUpgradeType(config.getUpgradeType());

			AppPrefs.setAnalyticsState(config.getAnalyticsState());
			AppPrefs.setAnalyticsInterval(config.getAnalyticsInterval());
			AppPrefs.setTipState(config.getTipState());

			// The origin values go both to AppPrefs and to the CacheStore copy, even when null.
			AppPrefs.setOriginPackageName(config.getOriginPackageName());
			AppPrefs.setOriginIcon(config.getOriginIcon());
			AppPrefs.setOriginChannel(config.getOriginChannel());

			CacheStore.setOriginPackageName(config.getOriginPackageName());
			CacheStore.setOriginIcon(config.getOriginIcon());
			CacheStore.setOriginChannel(config.getOriginChannel());

		}
	}

	/**
	 * Starts the dialog message config loader directly instead of going through the LoaderManager.
	 */
	private void loadDialogMsgConfig() {
		DialogMsgConfigloader loader = new DialogMsgConfigloader(this);
		loader.startLoading();
	}

	/**
	 * Does nothing unless an order id is stored. Otherwise it opens a payment activity inside this
	 * same package to re-check that order. The reply arrives in onActivityResult under request
	 * code 1002.
	 */
	private void verifyPendingOrder() {
		String orderId = AppPrefs.getOrderId();

		if (!TextUtils.isEmpty(orderId)) {
			Intent intent = new Intent(
					getPackageName());
			intent.setComponent(new ComponentName(getPackageName(),
					"com.melvabex.ggpay.domesticpay.PayActivity"));

			Bundle bundle = new Bundle();
			bundle.putString("action", "action_verify_orderinfo");
			bundle.putString("orderId", orderId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1002);
		}
	}

	/**
	 * Listens for the two tab-switch broadcasts. It is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private void registerTabReceiver() {
		IntentFilter f = new IntentFilter("changeTabMainStart");
		f.addAction("changeTabResource");
		registerReceiver(tabChangeReceiver, f);
	}

	/**
	 * Switches tabs by checking a radio button, so the group's listener then moves the pager and
	 * logs the click as if the user had tapped it.
	 */
	private BroadcastReceiver tabChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				switch (intent.getAction()) {
				case "changeTabResource":
					navigationGroup.check(R.id.main_tab_res_rb);
					break;
				case "changeTabMainStart":
					navigationGroup.check(R.id.main_tab_starter_rb);
					break;
				}
			}
		}
	};

	private void checkUpgrade() {
		AppUpgradeChecker.checkUpgrade(this, false);
	}

	/**
	 * Runs on the calling thread up to the point where the dialog is shown. It only acts when the
	 * game package is installed as a sandbox plugin and has sync data for its current version
	 * code.
	 */
	private void checkAndSyncData(final Activity activity) {
		if (SandboxPlugins.isInstalledPlugin(
				GameConfigHolder.packageName)) {

			PluginContext context = new PluginContext(activity);

			try {
				// The version code is read through PluginContext, so it comes from the plugin's
				// installed copy of the package.
				int v_code = context.getPackageInfo(
						GameConfigHolder.packageName, 0).versionCode;
				final List syncList = SyncDataHelper.querySyncData(activity,
						GameConfigHolder.packageName,
						v_code);
				if ( null != syncList && !syncList.isEmpty()) {

					// The flag is set before the dialog appears, so it is recorded even if the
					// user cancels.
					AppPrefs.markDataTransferShown();

					// The dialog is posted to the UI thread because the caller may be on another
					// thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							final SyncDataView syncView = new SyncDataView(
									activity, syncList);
							final AlertDialog dialog = new AlertDialog.Builder(activity)
									.setView(syncView).create();
							dialog.show();

							syncView.setActionCallback(new SyncDataView.ActionCallback() {
								@Override
								public void onConfirm(final Bundle bundle) {
									dialog.dismiss();

									showLoading();
									// The sync runs on its own thread so the UI stays responsive.
									// hideLoading is posted back to the UI thread when it ends.
									new Thread(new Runnable() {
										@Override
										public void run() {
											SyncDataHelper.syncData(activity,
													bundle.getString("auth"));
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													hideLoading();
												}
											});
										}
									}).start();
								}

								@Override
								public void onCancel() {
									dialog.dismiss();
								}
							});
						}
					});
				}

			} catch (Exception e) {
				// Any failure, such as the package lookup failing, is only printed, and startup
				// goes on without a sync dialog.
				e.printStackTrace();
			}
		}

	}

	/**
	 * The dialog cannot be dismissed by tapping outside it. Relogin starts the login flow, and
	 * Cancel clears the saved login.
	 */
	private void showReloginDialog() {

		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(R.string.AccountFragment_str_relogin_msg)
				.setPositiveButton(R.string.AccountFragment_Relogin,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								relogin();

							}
						})
				.setNegativeButton(R.string.App_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								AccountManager.getInstance().clearLogin();
							}
						}).create().show();
	}

	/**
	 * Only a successful login is handled here. No other callback is overridden.
	 */
	protected void relogin() {
		LoginHelper.login(this, new LoginCallback() {

			@Override
			public void onLoginSuccess(String userName, int score, String token) {

				// The signed-in account is saved, then onLoginChanged refreshes the
				// login-dependent state.
				AccountManager.getInstance().saveLogin(userName,
						score, token);
				onLoginChanged();

			}
		});

	}

	/**
	 * The account tab shows the new name and score at once.
	 */
	@Override
	protected void onLoginChanged() {
		((AccountFragment) fragments.get(2)).refreshScore();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			savedInstanceState.remove("Android:support:fragments");
		}

		setContentView(R.layout.maintab_activity);

		EventLogger.logEvent("action_app_box_start_main_tab_page", null);


		// The list is cleared before it is filled so that positions 0 to 2 always match the tab
		// buttons.
		fragments.clear();
		//资讯
		resFragment = new ResourceFragment();
		fragments.add(resFragment);

		starterFragment = new StarterFragment();
		fragments.add(starterFragment);

		AccountFragment myFragment = AccountFragment.newInstance(null);
		fragments.add(myFragment);


		viewPager = (CanDisScrollViewPager) findViewById(R.id.main_tab_viewpager);
		// Swipe paging is disabled, so tabs change only through the radio group or the tab
		// broadcasts.
		viewPager.setPagingEnabled(false);  //禁止使用手势滑动
		// A limit of 3 is at least the number of pages, so all three fragments stay alive while
		// the user switches tabs.
		viewPager.setOffscreenPageLimit(3);
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);


		navigationGroup = (RadioGroup) findViewById(R.id.navigation_container);

		navigationGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
						// The defaults put here are overwritten in each matching case before the
						// event is logged. An id that matches no case logs nothing.
						Map params = new HashMap<String, String>();
						params.put("param_current_page","MainTabActivity");
						params.put("param_widgets_id","main_tab_res_rb");
						params.put("param_widgets_desc","资讯");
						switch (checkedId) {
						case R.id.main_tab_res_rb:
							viewPager.setCurrentItem(0);

							params.put("param_widgets_id","main_tab_res_rb");
							params.put("param_widgets_desc","资讯");
							EventLogger.logEvent("action_click_btn", params);
							break;
						case R.id.main_tab_starter_rb:
							params.put("param_widgets_id","main_tab_starter_rb");
							params.put("param_widgets_desc","启动器");
							EventLogger.logEvent("action_click_btn", params);
							viewPager.setCurrentItem(1);
							break;
						case R.id.main_tab_account_rb:
							params.put("param_widgets_id","main_tab_account_rb");
							params.put("param_widgets_desc","我的");
							EventLogger.logEvent("action_click_btn", params);
							viewPager.setCurrentItem(2);
							break;
						}
						// The resource fragment is refreshed after every tab change, not only when
						// its own tab is selected.
						if(resFragment != null) {
							resFragment.refresh();
						}
					}
				});

		checkUpgrade();

		// The callbacks object's hash code serves as the loader id. restartLoader drops any
		// earlier loader with that id and begins a fresh request on every create.
		getSupportLoaderManager().restartLoader(
				configLoaderCallbacks.hashCode(), null, configLoaderCallbacks);

		// The token check runs only when an account is logged in.
		if (AccountManager.getInstance().isLoggedIn()) {
			getSupportLoaderManager().restartLoader(
					tokenLoaderCallbacks.hashCode(), null, tokenLoaderCallbacks);
		}

		registerTabReceiver();

		IntentFilter shortcutFilter = new IntentFilter();
		shortcutFilter.addAction("action_download_complete_install");

		// The sync check is skipped once the data-transfer flag reports that it has been shown.
		if (!AppPrefs.isShowDataTransfer()) {
			checkAndSyncData(this);
		}

		verifyPendingOrder();

		loadDialogMsgConfig();

	}

	/**
	 * Serves pages straight from the activity's fragment list, so its count and order follow that
	 * list.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistering is wrapped in a try block so that an exception there is printed and does
		// not break teardown.
		super.onDestroy();
		try {
			if(tabChangeReceiver != null) {
				unregisterReceiver(tabChangeReceiver);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventLogger.onPageStart("MainTabActivity","");

		ActionLogger.logPageShow("MainTabActivity");

	}

	@Override
	protected void onPause() {
		super.onPause();
		EventLogger.onPageEnd("MainTabActivity","");

	}

	@Override
	public void onBackPressed() {
		// Both fragments are asked every time, even when the first one already handled the press.
		// Back goes to the ad dialog only when neither consumed it.
		boolean canback = false;
		if (resFragment != null && resFragment.canGoBack()) {
			canback = true;
		}
		if(null != starterFragment && starterFragment.handleBackPressed()) {
			canback = true;
		}

		if(!canback) {
			ActionLogger.logBeforeAdLoad(14, "MainTabActivity");
			// The activity finishes only when the positive button is chosen. Dismissing the dialog
			// just reports the dismissal through AdActionHelper and keeps the screen open.
			AdManager.showAd(MainTabActivity.this,
					14, 2, new AdDialog.ActionListener() {
						@Override
						public void onDismiss() {
							AdActionHelper.onAdDismissed(MainTabActivity.this, 14);
						}

						@Override
						public void onButtonClick(int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								finish();
							}
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. Code 0 clears the pending order and the ads. Code -5 stores the
		// returned order id and shows the verify dialog. Any other code leaves the stored id, so
		// verification runs again on the next create.
		if (-1 == resultCode && requestCode == 1002) {
			Bundle bundle = data.getExtras();
			if (bundle.getInt("payPayResultCode") == 0) {   //验证成功，清空订单号
				AppPrefs.setOrderId(null);
				AdState.close();
			} else if (bundle.getInt("payPayResultCode") == -5) {  //验证失败，显示需要验证的dialog
				AppPrefs.setOrderId(bundle.getString("orderId"));
				PayVerifyDialogs.showVerifyResultOnLauncher(this, bundle.getString("orderId"));
			}
		} else if ( requestCode == 1000){
			// Request code 1000 is passed to the resource fragment whatever the result code.
			resFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
    public void onClick(View v) {
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}
