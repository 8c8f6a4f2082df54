/*
 * doCheck posts the app code to the upgrade url and reports through IUpgradeListener: loading at
 * the start, a tip on failure, and closing the loading view at the end. On success it compares the
 * server's "version_code" with the installed versionCode. When the server's is larger, a dialog
 * shows "version_name" and Confirm opens the server's url. Otherwise a tip appears only when
 * showNewestTips is set. setInteractionListener must come before doCheck, because DataRequest.post
 * calls onBegin at once and onBegin uses the listener.
 */
package com.valnolin.mela.ui.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valnolin.mela.R;
import com.valnolin.mela.config.MConst;
import com.valnolin.mela.config.MiUri;
import com.valnolin.mela.listener.IUpgradeListener;
import com.valnolin.mela.work.data.dao.DataRequest;
import com.valnolin.mela.work.data.listener.IRequestDataCallback;
import com.valnolin.mela.work.utils.XJson;

import org.json.JSONObject;

/**
 * Asks the server for the newest version and offers it when it is newer than this app.
 */
public class Upgrade {

    private final Activity activity;
    private final boolean showNewestTips;
    /**
     * Set after construction; every callback uses it without a null check.
     */
    private IUpgradeListener interactionListener;

    public Upgrade(Activity activity, boolean showNewestTips) {
        this.activity = activity;
        this.showNewestTips = showNewestTips;
    }

    public void setInteractionListener(IUpgradeListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void doCheck() {
        new DataRequest().url(MiUri.URI_UPGRADE).params("AppID", MConst.APP_CODE)
                .post(new IRequestDataCallback() {
                    @Override
                    public void onBegin() {
                        interactionListener.onShowLoading(activity.getString(R.string.upgrade_checking));
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        // Example: with server 12 and installed 11, the dialog opens. With server
                        // 11, or no version_code (read as 0), it does not. An unreadable installed
                        // version counts as 0, so any positive server code offers the upgrade.
                        if (XJson.getInt(data, "version_code", 0) > versionCode()) {
                            // Held in a final local so the button listener can use it later.
                            final String url = XJson.getString(data, "url");
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.new_version)
                                    .setMessage(XJson.getString(data, "version_name"))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ACTION_VIEW hands the url to whatever app on the
                                            // device handles it; this class does not download
                                            // anything.
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                        } else if (showNewestTips) {
                            interactionListener.onShowTips(activity.getString(R.string.already_newest));
                        }
                    }

                    @Override
                    public void onFailed(Boolean isUserError, int errCode, String errMsg) {
                        interactionListener.onShowTips(errMsg);
                    }

                    // A need-login answer shows nothing, but onComplete still closes the loading
                    // view.
                    @Override
                    public void onNeedLogin(int errCode, String errMsg) {
                    }

                    @Override
                    public void onComplete() {
                        interactionListener.onCloseLoading();
                    }
                });
    }

    /**
     * This returns the installed package's versionCode, or 0 when the package lookup fails.
     */
    private int versionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
