/*
 * Opens a URL passed in the "url" extra in an AgentWeb view and serves as the page's
 * IPageInteractionListener, the same way the main page does. initData connects a JavascriptBridge
 * and BridgeBuilder to the web view and makes this activity its download listener. Downloads are
 * handed to another app through ACTION_VIEW. The back arrow finishes with RESULT_OK, so a caller
 * started for a result can react when the user leaves.
 */
package com.valnolin.mela.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valnolin.mela.R;
import com.valnolin.mela.config.MConst;
import com.valnolin.mela.config.enumt.PageLoadingEnum;
import com.valnolin.mela.config.enumt.PageToastEnum;
import com.valnolin.mela.listener.IClosePopupWindow;
import com.valnolin.mela.listener.IPageInteractionListener;
import com.valnolin.mela.ui.plugin.bridge.BridgeBuilder;
import com.valnolin.mela.ui.popup.LoginPopupWindow;
import com.valnolin.mela.work.activity.XBaseActivity;
import com.valnolin.mela.work.activity.nav.NavOtherView;
import com.valnolin.mela.work.app.log.XLogger;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.utils.XJson;
import com.valnolin.mela.work.utils.XString;
import com.valnolin.mela.work.widget.jsbrage.JavascriptBridge;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSiteActivity extends XBaseActivity implements IPageInteractionListener, DownloadListener {

	private ViewGroup contentLayout;
	private AgentWeb agentWeb;
	private String title = "";
	private String url = "";
	private BridgeBuilder bridgeBuilder;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		// As in the main page, a failure to set the hardware-acceleration flag is only printed and
		// the layout is still set.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED ,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }catch (Exception e){
            e.printStackTrace();
        }
		setContentView(R.layout.activity_website_layout);
	}

	@Override
	protected void initElements() {
		// Both extras are null if the intent lacks them. url is loaded unchanged in initData.
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		XLogger.i("tsg","url:"+url);
		contentLayout = findViewById(R.id.activity_conrainer);
	}

	@Override
	protected void initNavigationBar() {
		navigationBar.setTitle(AppInfo.get().Title())
				.setBgColor(AppInfo.get().ThemeColor());
		// Replaces the default back behaviour so that the caller gets RESULT_OK before the
		// activity finishes.
		navigationBar.setBackArrowListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void initInterface() {
		// Replaces the AppInfo title set in initNavigationBar if called after it.
		navigationBar.setTitle(title);
	}

	@Override
	protected void initData() {
		// Loads the caller's URL. Page requests reach the listener methods below through the
		// bridge created next.
		agentWeb = AgentWeb.with(this)
				.setAgentWebParent(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
				.useDefaultIndicator()
				.setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
				.createAgentWeb()
				.ready()
				.go(url);
		JavascriptBridge javascriptBridge = new JavascriptBridge(agentWeb.getWebCreator().getWebView());
		bridgeBuilder = new BridgeBuilder(this, javascriptBridge, this);
		// Every download the page starts goes to onDownloadStart instead of being handled inside
		// the web view.
		agentWeb.getWebCreator().getWebView().setDownloadListener(this);
	}


	@Override
	protected void initEvent() {

	}

	@Override
	protected void onDestroy() {
		// agentWeb is null if initData never ran. There is no receiver to unregister in this
		// activity.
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
		// The null check covers results that arrive before initData has created the bridge.
		if(bridgeBuilder !=null)
		bridgeBuilder.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void modifyTitle(String title) {
		navigationBar.setTitle(title);
	}

	@Override
	public void onShowLoading(PageLoadingEnum loadingType) {
		// Only LOADING and COMMIT show anything; any other value is ignored.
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
	protected int getNavigationBar() {
		return R.id.app_navigation_bar;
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
		// Sets the shared flag and shows the login popup. When the popup closes, the page's
		// service is asked to call back with the token.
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

    /**
     * Cleared at each render, so the right side of the bar always shows only the latest set of
     * buttons.
     */
    private List<View> rightList = new ArrayList<>();
    @Override
    public void renderRight(String json) {
        // The same mapping as the main page: "&"-prefixed values go to NavOtherView, http(s)
        // values load an image, and anything else uses the fixed default. Each click sends the
        // element's JSON object to callRight.
        rightList.clear();
		Log.i("website", "renderRight: "+json);
        JSONArray array = XJson.getJSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            try {
                final JSONObject value = array.getJSONObject(i);
                String app_img = XJson.getString(value,"app_img");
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
                // Only the bad element is skipped; the others still render.
                e.printStackTrace();
            }
        }
        navigationBar.setRightChildView(rightList);
    }

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Opens the download URL with any app that handles ACTION_VIEW. If no app can handle it,
		// the exception is printed and the download does nothing. userAgent, mimetype and length
		// are not used.
		Uri uri = Uri.parse(url);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}


}
