/*
 * Base activity that gives subclasses a fixed start-up order and a single tracked progress dialog.
 * onCreate sets the layout returned by getLayoutId unless it is -1, then calls the initAfterLayout
 * hook, so subclass setup there runs after the content view exists. showProgressDialog and
 * dismissDialog share the dialog field. hideSystemUi puts the window into fullscreen with the
 * navigation bar hidden.
 */
package com.pelnonor.sing.zhsPay.code;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnonor.sing.R;

public class BaseActivity extends AppCompatActivity{

    private static final String TAG = "BaseActivity";
    private Dialog dialog;

    /**
     * 隐藏状态栏和底部导航
     */
    protected void hideSystemUi() {
        // API 12 to 18 set the flags on the decor view. API 19 and up also add IMMERSIVE_STICKY
        // and write the flags through the window attributes. API 11 and below do nothing.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View decorView = this.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            Window window = getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            windowParams.systemUiVisibility = flag;
            window.setAttributes(windowParams);

        }
    }

    protected void dismissDialog() {
        if (dialog == null) return;
        dialog.dismiss();
        // Clearing the field lets the next showProgressDialog build a fresh dialog.
        dialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getLayoutId() != -1) {
            setContentView(getLayoutId());
        }

        initAfterLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 进度弹窗
     */
    protected void showProgressDialog() {
        if(isFinishing()){
            return;
        }
        // Only one tracked dialog shows at a time. The dialog is cancelable, so one closed by the
        // back key stays in the field but is no longer showing, and a new dialog replaces it.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(this, R.style.dialog_transparent_style);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(View.inflate(this, R.layout.dialog_progress_wheel, null));
        dialog.show();
    }

    /**
     * 返回 Layout id，子类覆盖此方法以设置自己的 layout
     *
     * @return 布局id
     */
    protected int getLayoutId() {
        // -1 means no layout, which makes onCreate skip setContentView.
        return -1;
    }

    protected void initAfterLayout() {

    }

}
