/*
 * Finds TimbreSettingsActivity's toolbar title, tab layout, view pager and drawer by id under a
 * root view and stores them in the activity's fields. It also wires the back button to back().
 * unbind clears those fields and the click listener, and it may be called only once.
 */
package com.zenverio.smartpiano.timbresettings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.pelnonor.sing.R;

public class TimbreSettingsActivity_ViewBinding implements Unbinder {
  private TimbreSettingsActivity target;

  private View backView;

  @UiThread
  public TimbreSettingsActivity_ViewBinding(TimbreSettingsActivity target) {
    // The window's decor view is used as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimbreSettingsActivity_ViewBinding(final TimbreSettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // description string names the field in that error.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'titleView'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so back() is not called twice from one
    // burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimbreSettingsActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.drawerLayout = null;

    // The listener is removed so the back view no longer refers to the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
