/*
 * Hosts the app's home page in an AgentWeb web view inside a slide-menu layout and serves as the
 * page's IPageInteractionListener. initData builds the web view, wraps it in a JavascriptBridge
 * and a BridgeBuilder that gets this activity as listener, so page requests come back through
 * modifyTitle, renderRight, onShowLoading, onShowTips and onNeedLogin. initEvent needs
 * bridgeBuilder and must therefore run after initData. A local message receiver lives from
 * initContentView to onDestroy. Two seconds after startup, permissions are requested and an
 * app-open operation log is posted.
 */
package com.valnolin.mela.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.valnolin.mela.R;
import com.valnolin.mela.config.MConst;
import com.valnolin.mela.config.MiUri;
import com.valnolin.mela.config.enumt.PageLoadingEnum;
import com.valnolin.mela.config.enumt.PageToastEnum;
import com.valnolin.mela.listener.IClosePopupWindow;
import com.valnolin.mela.listener.ILogOutListener;
import com.valnolin.mela.listener.IPageInteractionListener;
import com.valnolin.mela.listener.IUpgradeListener;
import com.valnolin.mela.listener.MessageReceiver;
import com.valnolin.mela.ui.LauncherActivity;
import com.valnolin.mela.ui.LeftMenuViewPage;
import com.valnolin.mela.ui.plugin.Upgrade;
import com.valnolin.mela.ui.plugin.bridge.BridgeBuilder;
import com.valnolin.mela.ui.popup.LoginPopupWindow;
import com.valnolin.mela.ui.user.LoginActivity;
import com.valnolin.mela.work.activity.XBaseActivity;
import com.valnolin.mela.work.activity.nav.NavMenuView;
import com.valnolin.mela.work.activity.nav.NavOtherView;
import com.valnolin.mela.work.data.dao.DataRequest;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.listener.IRequestDataCallback;
import com.valnolin.mela.work.data.user.bean.MUser;
import com.valnolin.mela.work.utils.XDelayHandler;
import com.valnolin.mela.work.utils.XJson;
import com.valnolin.mela.work.utils.XString;
import com.valnolin.mela.work.widget.jsbrage.JavascriptBridge;
import com.jkb.slidemenu.SlideMenuLayout;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends XBaseActivity implements IPageInteractionListener {

	/**
	 * Side-menu container; the navigation bar's menu button toggles its left slide.
	 */
	public SlideMenuLayout slideMenuLayout;
	/**
	 * Left menu content. It is built in initElements with its own upgrade listener, filled by
	 * initAll in initData, and its logout click is wired in initEvent.
	 */
	private LeftMenuViewPage leftMenuViewPage;
	private ViewGroup contentLayout;
	private AgentWeb agentWeb;
	private String title = "";
	private String url = "";
	/**
	 * Set in initData. Event handlers, onNeedLogin and onActivityResult all reach the page's
	 * service through it, so none of them can run before initData.
	 */
	private BridgeBuilder bridgeBuilder;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		try{
			// A failure to set the hardware-acceleration flag is only logged; the layout is still
			// set and the receiver still registered.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED ,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}catch (Exception e){
			e.printStackTrace();
		}
		setContentView(R.layout.activity_siglepage_layout);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerMessageReceiver();
	}

	@Override
	protected void initElements() {
		// Both extras are null when the starting intent does not carry them.
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		slideMenuLayout = findViewById(R.id.app_multi_layout);
		leftMenuViewPage = new LeftMenuViewPage(this, new OnUpgradeCheckListener());
		contentLayout = findViewById(R.id.activity_conrainer);
	}

	@Override
	protected void initNavigationBar() {
        // App-wide title and theme colour. initInterface later sets the title from the "title"
        // extra, which replaces this one if it runs afterwards.
        navigationBar.setTitle(AppInfo.get().Title())
                .setBgColor(AppInfo.get().ThemeColor());
		navigationBar.hiddenBackArrow();
		// The back arrow is hidden above. When IS_STATE is not 0, no left-side control is added at
		// all.
		if (MConst.IS_STATE == 0) {
            NavMenuView navMenuView = new NavMenuView(this);
            navMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuLayout.toggleLeftSlide();
                }
            });
            navigationBar.addLeftChild(navMenuView);
        }
	}

	@Override
	protected void initInterface() {
		navigationBar.setTitle(title);
	}

	@Override
	protected void initData() {
		Log.i("TAG", "initData: " + AppInfo.get().HomeUrl());
        // The web view fills contentLayout and loads the home URL from AppInfo, not the "url"
        // extra.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .createAgentWeb()
                .ready()
                .go(AppInfo.get().HomeUrl());
		// The bridge wraps the web view that createAgentWeb just made. BridgeBuilder gets this
		// activity both as host and as IPageInteractionListener.
		JavascriptBridge javascriptBridge = new JavascriptBridge(agentWeb.getWebCreator().getWebView());
		bridgeBuilder = new BridgeBuilder(this, javascriptBridge, this);
		leftMenuViewPage.initAll();
		// After the 2000 delay given to XDelayHandler, the permission request runs first and then
		// the log request.
		new XDelayHandler(2000){
			@Override
			public void doThread() {
				super.doThread();
				reqPermission();
				openAppOpreationLog();
			}
		};
	}

	//打开APP操作日志
	private void openAppOpreationLog() {
		try {
			// Body sent: {"_c":"opreation_log","params":{"opreation_info":…,"opreation_id":6}},
			// posted to URI_QRY_EXEC with the same _c repeated in the query string.
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("_c","opreation_log");
			JSONObject params = new JSONObject();
			params.put("opreation_info","点击打开App操作");
			params.put("opreation_id",6);
			jsonObject.put("params",params);
			DataRequest dataRequest = new DataRequest();
			dataRequest.url(MiUri.URI_QRY_EXEC + "?_c=opreation_log").params(jsonObject)
					.post(new IRequestDataCallback() {
				@Override
				public void onSuccess(JSONObject data) {
					LogUtils.is("asd","onSuccess: "+data.toString());
					new MUser().fromJson(data);
				}

				@Override
				public void onBegin() {
					// Loading is shown at the start and closed on onComplete or onNeedLogin.
					// onFailed shows the error message.
					showLoading(getResources().getString(R.string.loading));
				}


				@Override
				public void onFailed(Boolean isUserError, int errCode, String errMsg) {
					Log.i("asd","onFailed: "+errMsg);
					showError(errMsg);
				}

				@Override
				public void onNeedLogin(int errCode, String errMsg) {
					closeLoading();
				}

				@Override
				public void onComplete() {
					closeLoading();
				}
			});

		} catch (Exception e) {
			// A JSONException while building the body, or any failure while starting the post, is
			// only printed. No retry follows.
			e.printStackTrace();
		}

	}

	private void reqPermission() {
		// Asks for the storage and location groups. Only the case where every permission is
		// granted logs anything; a denial has no effect here.
		XXPermissions.with(this)
				// 需要定位、存储权限
				.constantRequest()
				.permission(Permission.Group.STORAGE, Permission.Group.LOCATION)
				.request(new OnPermission() {
					@Override
					public void hasPermission(List<String> granted, boolean isAll) {
						if(isAll) {
							Log.i("权限获取","所有成功");
						}
					}

					@Override
					public void noPermission(List<String> denied, boolean quick) {

					}

				});
	}

	@Override
	protected int getNavigationBar() {
		return R.id.app_navigation_bar;
	}

	@Override
	protected void initEvent() {
		// Logout path: the menu click calls the service's logOut. The service then calls the
		// ILogOutListener below, which opens LauncherActivity and finishes this activity.
		leftMenuViewPage.setOnLogOutListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bridgeBuilder.getService().logOut();
			}
		});
		bridgeBuilder.getService().setLogOutListener(new ILogOutListener() {
			@Override
			public void onLogOut() {
				Intent intent = new Intent(MainActivity.this, LauncherActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Sends upgrade-check UI callbacks to the base activity's loading and info displays. It is
	 * used both by the left menu and by checkUpdate.
	 */
	private class OnUpgradeCheckListener implements IUpgradeListener {

		@Override
		public void onShowLoading(String msg) {
			showLoading(msg);
		}

		@Override
		public void onCloseLoading() {
			closeLoading();
		}

		@Override
		public void onShowTips(String msg) {
			showInfo(msg);
		}
	}

	private MessageReceiver messageReceiver;

	@Override
	protected void onDestroy() {
		// Balances the registration made in initContentView.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		// agentWeb is still null if the activity is destroyed before initData ran, hence the
		// checks here and in onResume and onPause.
		if(agentWeb !=null){
			agentWeb.getWebLifeCycle().onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(agentWeb !=null) {
			agentWeb.getWebLifeCycle().onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(agentWeb !=null) {
			agentWeb.getWebLifeCycle().onPause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when both requestCode and resultCode are 1000 does it open LoginActivity and
		// finish. finish does not return early, so the bridge below still gets the result.
		if(requestCode==1000 && resultCode == 1000){
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		if(bridgeBuilder !=null)
		bridgeBuilder.onActivityResult(requestCode, resultCode, data);
	}

	private void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
		// A LocalBroadcastManager registration only receives broadcasts sent through the local
		// manager within this app process.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
	}

	private void checkUpdate() {
		// Runs an upgrade check whose loading and tips are shown through a new
		// OnUpgradeCheckListener.
		Upgrade upgrade = new Upgrade(this, true);
		upgrade.setInteractionListener(new OnUpgradeCheckListener());
		upgrade.doCheck();
	}

	@Override
	public void modifyTitle(String title) {
        navigationBar.setTitle(title);
	}

    /**
     * Reused for each render and cleared first, so the bar shows only the latest set of buttons.
     */
    private List<View> rightList = new ArrayList<>();
    @Override
    public void renderRight(String json) {
        rightList.clear();
		Log.i("Main", "renderRight: "+json);
        // Each element becomes one button, in array order.
        JSONArray array = XJson.getJSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            try {
                final JSONObject value = array.getJSONObject(i);
                String app_img = XJson.getString(value,"app_img");
                // app_img starting with "&" is passed to NavOtherView as is. An http or https URL
                // becomes an image. Any other value, or an empty one, falls back to the fixed
                // default.
                if(!XString.isEmpty(app_img)){
                    if (app_img.startsWith("&")) {
                        NavOtherView navOtherView = new NavOtherView(app_img, this);
                        navOtherView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bridgeBuilder.getService().callRight(value);
                            }
                        });
                        rightList.add(navOtherView);
                    }else if (app_img.startsWith("http://") || app_img.startsWith("https://")) {
                        View view = LayoutInflater.from(this).inflate(R.layout.view_image_item_layout, null);
                        ImageView imageView = view.findViewById(R.id.image_right);
                        Glide.with(this).load(app_img).into(imageView);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bridgeBuilder.getService().callRight(value);
                            }
                        });
                        rightList.add(view);
                    }else {
                        NavOtherView navOtherView = new NavOtherView("&#xe917", this);
                        navOtherView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bridgeBuilder.getService().callRight(value);
                            }
                        });
                        rightList.add(navOtherView);
                    }
                }else {
                    NavOtherView navOtherView = new NavOtherView("&#xe917", this);
                    navOtherView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bridgeBuilder.getService().callRight(value);
                        }
                    });
                    rightList.add(navOtherView);
                }
            } catch (JSONException e) {
                // A bad element is only logged and skipped; the other elements still render.
                e.printStackTrace();
            }
        }
        // The whole list is handed over at once after the loop, even when it is empty.
        navigationBar.setRightChildView(rightList);
    }

	@Override
	public void onShowLoading(PageLoadingEnum loadingType) {
		// Any other enum value shows nothing.
		switch (loadingType) {
			case LOADING:
				showLoading();
				break;
			case COMMIT:
				showCommitView();
				break;
		}
	}

	@Override
	public void onShowLoading(PageLoadingEnum loadingType, String msg) {
		switch (loadingType) {
			case LOADING:
				showLoading(msg);
				break;
			case COMMIT:
				showCommitView(msg);
				break;
		}
	}

	@Override
	public void onCloseLoading() {
		closeLoading();
	}

	@Override
	public void onShowTips(PageToastEnum toastType, String msg) {
		// Any value not listed shows nothing.
		switch (toastType) {
			case SUCCESS:
				showSuccess(msg);
				break;
			case WARNIG:
				showWarnig(msg);
				break;
			case TOAST:
				showToast(msg);
				break;
			case ERROR:
				showError(msg);
				break;
			case INFO:
				showInfo(msg);
				break;
		}
	}

	@Override
	public void onNeedLogin(int errCode, String errMsg) {
		// Sets the shared flag before showing the popup. Closing the popup asks the page's service
		// to call back with the token.
		MConst.IS_OPEN_POPUP_LOGIN_PAGE = true;
		LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
		loginPopupWindow.setInteractionListener(this);
		loginPopupWindow.setClosePopupWindow(new IClosePopupWindow() {
			@Override
			public void onClose() {
				bridgeBuilder.getService().callBackToken();
			}
		});
		loginPopupWindow.showDialog();

	}
}
