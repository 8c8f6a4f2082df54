/*
 * Fills the left menu from the activity's current views: the app title from AppInfo, the stored
 * user name and the installed versionName. The upgrade button starts a new check on each click,
 * and the caller supplies the logout handler through setOnLogOutListener. Call initAll only after
 * the activity's layout contains these ids, because findViewById would return null and the setText
 * calls would throw.
 */
package com.valnolin.mela.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.valnolin.mela.R;
import com.valnolin.mela.listener.IUpgradeListener;
import com.valnolin.mela.ui.plugin.Upgrade;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.user.bean.MUser;
import com.valnolin.mela.work.utils.XPreferences;

/**
 * The left slide menu of the main screen.
 */
public class LeftMenuViewPage {

    private final Activity activity;
    private final IUpgradeListener upgradeListener;

    public LeftMenuViewPage(Activity activity, IUpgradeListener upgradeListener) {
        this.activity = activity;
        this.upgradeListener = upgradeListener;
    }

    public void initAll() {
        ((TextView) activity.findViewById(R.id.left_menu_title)).setText(AppInfo.get().Title());
        ((TextView) activity.findViewById(R.id.left_menu_user)).setText(XPreferences.readSharedString(MUser.USER_NAME));
        // The package being looked up is the app itself; if it is not found, the version text
        // keeps its layout value.
        try {
            ((TextView) activity.findViewById(R.id.left_menu_version)).setText(
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        activity.findViewById(R.id.left_menu_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Upgrade is made on every click. Passing true makes a manual check say
                // "already newest" when there is nothing newer.
                Upgrade upgrade = new Upgrade(activity, true);
                upgrade.setInteractionListener(upgradeListener);
                upgrade.doCheck();
            }
        });
    }

    public void setOnLogOutListener(View.OnClickListener listener) {
        activity.findViewById(R.id.left_menu_logout).setOnClickListener(listener);
    }
}
