/*
 * Hosts the timbre settings screen: a ViewPager of settings pages with matching tabs, and a
 * right-hand drawer holding a TimbresListFragment for picking instruments. A page calls openDrawer
 * with a layer type and its own tab, and the pick comes back through selectInstrument. That method
 * routes the instrument to the matching page via TimbrePagerAdapter and closes the drawer. The
 * selected tab is restyled with a custom text view, and orientation changes toggle the action bar
 * and fullscreen flags. A MIDI device-disconnected broadcast ends the activity.
 */
package com.zenverio.smartpiano.timbresettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.MidiDeviceMgr;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.zenverio.smartpiano.timbresettings.model.Instrument;
import com.zenverio.smartpiano.timbresettings.singletimbre.TimbresListFragment;
import com.zenverio.smartpiano.util.DeviceUtil;
import com.pelnonor.sing.R;
import com.pelnonor.sing.utils.LangUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 音色设置Activity
 */
public class TimbreSettingsActivity extends AppCompatActivity implements InstrumentSelectListener {

    /**
     * The four tab constants are the `from` values selectInstrument dispatches on, and their order
     * matches the order TimbrePagerAdapter adds its first four fragments.
     */
    public static final int SINGLE_TIMBRE_TAB = 0;

    public static final int DIVIDE_TIMBRE_TAB = 1;

    public static final int CASCADING_TIMBRE_TAB = 2;

    public static final int DIVIDE_CASCADING_TIMBRE_TAB = 3;

    /**
     * Source-retained marker put on `from` parameters; it declares no members and is dropped at
     * compile time, so it does not restrict the values passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimbreTab {
    }

    /**
     * Filled in by TimbreSettingsActivity_ViewBinding when ButterKnife.bind runs in onCreate;
     * these fields are null before that and after unbind.
     */
    @BindView(R.id.tv_toolbar_title) TextView titleView;
    @BindView(R.id.tab) TabLayout tabLayout;
    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;

    private TimbrePagerAdapter pagerAdapter;
    /**
     * Kept so openDrawer and the drawer callback can reach the list inside the drawer; it is
     * assigned only in onCreate.
     */
    private TimbresListFragment timbresListFragment;
    /**
     * Written only in onConfigurationChanged and not read anywhere else here.
     */
    private boolean portrait;

    public static void start(Context context) {
        Intent intent = new Intent(context, TimbreSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LangUtil.createResources becomes the base context, so resources
        // and strings loaded by this activity go through it.
        super.attachBaseContext(LangUtil.createResources(newBase));
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.END);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On tablets the window is resized to the full display width and 1.05 times the display
        // height, then centred; a 1920x1200 display gives 1920x1260.
        if (DeviceUtil.isTablet()) {
            View currentView = getWindow().getDecorView();
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) currentView.getLayoutParams();
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            layoutParams.width = dm.widthPixels * 1;
            layoutParams.height = (int) (dm.heightPixels * 1.05);
            this.getWindow().setGravity(Gravity.CENTER);
            this.getWindowManager().updateViewLayout(currentView, layoutParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than portrait hides the action bar and turns on the fullscreen
        // flags; portrait shows the bar and clears the flags.
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        setActionBarHidden(!portrait);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full width and a height sized to the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //隐藏状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_timbre_settings);
        // Must run after setContentView and before any bound view is used, since it fills
        // titleView, tabLayout, viewPager and drawerLayout.
        ButterKnife.bind(this);
        titleView.setText(R.string.timbre_settings);
        pagerAdapter = new TimbrePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 5, every one of the six pages is within range of any selected page, so
        // switching tabs never destroys a page's view.
        viewPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(viewPager);
        // pagerAdapter.getCount() returns the title count, so this selects tab titles.length - 6, the
        // same offset the adapter uses; with six titles that is tab 0. The listener below is added
        // after this call, so this first selection gets no custom styling here.
        tabLayout.getTabAt(pagerAdapter.getCount() - 6).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab change closes the drawer and moves the selected-text styling to the new
                // tab.
                closeDrawer();
                switchTabSelectedStatus(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                switchTabSelectedStatus(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // While the drawer is locked closed, a swipe cannot open it; it is reached only through
        // openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // This listener is registered before timbresListFragment is assigned below, hence
                // the null check.
                if (timbresListFragment != null) {
                    timbresListFragment.refreshCategories();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });

        timbresListFragment = TimbresListFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.container, timbresListFragment).commit();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MidiDeviceMgr.BC_DEVICE_DISCONNECTED);
        // Paired with unregisterReceiver in onDestroy; a device-disconnected broadcast finishes
        // the activity.
        ContextCompat.registerReceiver(this, disconnectReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MidiDeviceMgr.turnOffAllLights runs on every destroy, including when the disconnect
        // receiver finished the activity.
        MidiDeviceMgr.turnOffAllLights();
        unregisterReceiver(disconnectReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        int selectedTab = tabLayout.getSelectedTabPosition();
        // getSelectedTabPosition returns -1 when no tab is selected, and that is clamped to 0.
        // This styles the tab selected in onCreate, which the tab listener never saw.
        selectedTab = selectedTab < 0 ? 0 : selectedTab;
        switchTabSelectedStatus(tabLayout.getTabAt(selectedTab), true);
    }

    /**
     * Requires onCreate to have run, since timbresListFragment is assigned there; the layer type
     * and tab are handed to the list before the drawer call.
     */
    public void openDrawer(int layerType, int fromTab) {
        timbresListFragment.setLayerType(layerType);
        timbresListFragment.setFromTab(fromTab);
        drawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void selectInstrument(Instrument instrument, int layerType, @TimbreTab int from) {
        // Each tab constant routes to its own adapter method and then closes the drawer. The
        // single tab ignores layerType, and any other `from` value does nothing and leaves the
        // drawer as it is.
        switch (from) {
            case CASCADING_TIMBRE_TAB:
                pagerAdapter.selectCascadingInstrument(instrument, layerType);
                closeDrawer();
                break;

            case DIVIDE_TIMBRE_TAB:
                pagerAdapter.selectDivideInstrument(instrument, layerType);
                closeDrawer();
                break;

            case DIVIDE_CASCADING_TIMBRE_TAB:
                pagerAdapter.selectDivideCascadingInstrument(instrument, layerType);
                closeDrawer();
                break;

            case SINGLE_TIMBRE_TAB:
                pagerAdapter.selectSingleInstrument(instrument);
                closeDrawer();
        }
    }

    public void switchTabSelectedStatus(final TabLayout.Tab tab, boolean isSelected) {
        // A null tab is ignored, which covers getTabAt returning null in onResume.
        if (tab == null) return;

        if (isSelected) {
            // A selected tab gets a fresh TextView in the selected colour carrying the tab's own
            // text; an unselected tab drops back to the default tab view.
            tab.setCustomView(null);
            TextView textView = new TextView(getBaseContext());
            float textSize = 16;
            // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the text ends up
            // 16sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                            textSize,
                            getResources().getDisplayMetrics()));
            textView.setTextColor(getResources().getColor(R.color.color_tb_tab_selected_text));
            textView.setText(tab.getText());
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tab.setCustomView(textView);
        } else {
            tab.setCustomView(null);
        }
    }

    /**
     * Sets or removes FLAG_FULLSCREEN through the window attributes, and adds or clears
     * FLAG_LAYOUT_NO_LIMITS, so both flags are always in the same state.
     */
    private void setFullScreen(boolean enabled) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (enabled) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void setActionBarHidden(boolean isHidden) {
        ActionBar actionBar = getSupportActionBar();
        // If there is no support action bar, only the fullscreen flags change.
        if (actionBar != null) {
            if (isHidden) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }

        setFullScreen(isHidden);
    }

    /**
     * Created with the activity instance, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDeviceDisconnected();
        }
    };

    private void onDeviceDisconnected() {
        finish();
    }
}
