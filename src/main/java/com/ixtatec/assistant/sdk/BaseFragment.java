/*
 * Forwards the loading-dialog calls to the host when it is a BaseActivity. Under any other host,
 * or while detached and getActivity() is null, the calls do nothing.
 */
package com.ixtatec.assistant.sdk;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    /**
     * Called after a login from this fragment succeeded.
     */
    protected void onLoggedIn() {
    }
}
