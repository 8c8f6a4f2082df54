/*
 * Subclasses build their screen through onCreate's fixed order of abstract steps. It sets the
 * content view, finds the navigation bar by the id the subclass gives, then runs elements, bar,
 * interface, data and finally events. The loading, commit, tip and error helpers give every screen
 * the same feedback. A single ProgressDialog is created lazily and reused, and every tip variant
 * is a short toast.
 */
package com.valnolin.mela.work.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.valnolin.mela.R;
import com.valnolin.mela.work.activity.nav.NavigationBar;

/**
 * The base of the app's screens: builds the screen in fixed steps and shows loading views and tips.
 */
public abstract class XBaseActivity extends Activity {

    protected NavigationBar navigationBar;
    /**
     * Null until the first showLoading; one dialog is reused after that.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(savedInstanceState);
        // This must follow initContentView, because before a layout is set the lookup returns
        // null.
        navigationBar = findViewById(getNavigationBar());
        initElements();
        initNavigationBar();
        initInterface();
        initData();
        // Events are wired last, so listeners can rely on the views, bar and data prepared by the
        // earlier steps.
        initEvent();
    }

    protected abstract void initContentView(Bundle savedInstanceState);

    protected abstract int getNavigationBar();

    protected abstract void initElements();

    protected abstract void initNavigationBar();

    protected abstract void initInterface();

    protected abstract void initData();

    protected abstract void initEvent();

    public void showLoading() {
        showLoading(getString(R.string.loading));
    }

    public void showLoading(String msg) {
        // Repeated calls only change the message on the dialog already shown.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void showCommitView() {
        showCommitView(getString(R.string.committing));
    }

    /**
     * The commit view is the same dialog as loading, with a different default message.
     */
    public void showCommitView(String msg) {
        showLoading(msg);
    }

    public void closeLoading() {
        // Calling this before any showLoading does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showSuccess(String msg) {
        showToast(msg);
    }

    public void showWarnig(String msg) {
        showToast(msg);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showError(String msg) {
        showToast(msg);
    }

    public void showInfo(String msg) {
        showToast(msg);
    }
}
