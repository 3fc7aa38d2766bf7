/*
 * Holds back onUserVisible until the fragment both has a view and is marked visible to the user,
 * whichever of the two happens last. onCreateView binds listeners and fires onUserVisible if
 * visibility came first; setUserVisibleHint fires it if the view already exists.
 */
package com.zenverio.smartpiano.timbresettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import core.base.ui.fragment.BaseFragment;

public abstract class DeferredSettingsFragment extends BaseFragment {

    private boolean isViewCreated;
    private boolean isUserVisible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs on every view creation, always before onUserVisible, so subclasses can rely on
        // listeners being set when they fill their views.
        bindListeners();

        isViewCreated = true;
        if (isUserVisible) {
            onUserVisible();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, a visible hint no longer calls onUserVisible until the view is
        // rebuilt.
        isViewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Every true hint while the view exists calls onUserVisible again, so it runs on each
        // return to the page, not just once.
        if (getUserVisibleHint()) {
            isUserVisible = true;
            if (isViewCreated) onUserVisible();
        } else {
            isUserVisible = false;
        }
    }

    protected abstract void onUserVisible();
    protected abstract void bindListeners();
}
