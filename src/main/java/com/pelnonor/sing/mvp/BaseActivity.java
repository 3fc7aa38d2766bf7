/*
 * Base Activity that sets up a screen in a fixed order: content view from getLayoutId, ButterKnife
 * binding, presenter creation and attach, then initViews. onDestroy undoes these steps. It also
 * offers a progress dialog that shows at most once at a time.
 */
package com.pelnonor.sing.mvp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelnonor.sing.R;

public class BaseActivity<P extends MvpContract.MvpPresenter> extends AppCompatActivity implements MvpContract.MvpView {
    private static final String TAG = "BaseActivity";
    protected P presenter;
    private Unbinder unbinder;

    /**
     * Final so that subclasses pick their presenter through createPresenter instead. It runs
     * before initViews, so initViews can already use the presenter.
     */
    @Override
    public final void bindMVP() {
        this.presenter = createPresenter();
        if (this.presenter != null)
            this.presenter.attachView(this);
    }

    protected void dismissDialog() {
        if (progressDialog == null)
            return;

        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default -1 means no content view is set here.
        if (getLayoutId() != -1) {
            setContentView(getLayoutId());
        }
        unbinder = ButterKnife.bind(this);
        bindMVP();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still showing would leak its window.
        dismissDialog();
        // Views are unbound and the presenter detached before super.onDestroy.
        if (unbinder != null)
            unbinder.unbind();
        if (this.presenter != null)
            this.presenter.detachView();
        super.onDestroy();
    }

    protected void initViews() {
    }

    private Dialog progressDialog;

    /**
     * Does nothing while finishing, or while a dialog is already showing. A dialog the user
     * cancelled is still held but not showing, so it gets replaced.
     */
    protected void showProgressDialog() {
        if (isFinishing())
            return;

        if (progressDialog != null && progressDialog.isShowing())
            return;

        Context context = this;
        progressDialog = new Dialog(context, R.style.dialog_transparent_style);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setContentView(View.inflate(context, R.layout.dialog_progress_wheel, null));
        progressDialog.show();
    }

    /**
     * A null presenter is allowed; bindMVP and onDestroy both check for it.
     */
    protected P createPresenter() {
        return null;
    }

    protected int getLayoutId() {
        return -1;
    }


}
