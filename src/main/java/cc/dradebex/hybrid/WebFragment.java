/*
 * Shows a web page with a progress bar, a toolbar title, pull-to-refresh and an error prompt, and
 * leaves URL decisions to WebPresenter. initViews reads the arguments, wires up the views and asks
 * the presenter to load the start URL; the presenter then calls back into loadUrl, showMessage,
 * setTitle, openPage and openExternal. The WebViewClient callbacks share the pageError flag:
 * onPageStarted clears it, the error callbacks set it, and onPageFinished reads it to choose the
 * title and the refresh state. Results from a login page opened with request code 7981 either
 * reload the page or close the host.
 */
package cc.dradebex.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.dradebex.common.AppContext;
import cc.dradebex.common.BuildVersion;
import cc.dradebex.common.NetworkUtils;
import cc.dradebex.inf.corework.mvp.BaseFragment;
import cc.dradebex.inf.corework.prompt.PromptView;

import com.alibaba.android.arouter.facade.Postcard;

public class WebFragment extends BaseFragment<WebContract.View, WebPresenter> implements SwipeRefreshLayout.OnRefreshListener, WebContract.View {
    private ScrollableWebView webView;
    private ProgressStripView progressView;

    private SwipeRefreshLayout refreshLayout;

    private String title;
    private String url;
    /**
     * Set during a load by either error callback or by the title check, cleared when a page
     * starts, and read in onPageFinished.
     */
    private boolean pageError = false;
    /**
     * The caller's choice for pull-to-refresh; an error page turns refresh on regardless, and the
     * next clean load restores this value.
     */
    private boolean refreshEnabled;
    private boolean closeEnabled;

    private Toolbar toolbar;
    private TextView titleView;

    private PromptView promptView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void initViews(View view) {
        Bundle bundle = getArguments();

        refreshEnabled = bundle.getBoolean("refresh");

        refreshLayout = view.findViewById(R.id.web_spr);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Pull-to-refresh may start only while the page's scroll offset is zero or less;
                // webView is assigned below, before any gesture can call this.
                return webView.getScrollY() > 0;
            }
        });
        refreshLayout.setEnabled(refreshEnabled);

        webView = view.findViewById(R.id.web_wbv);
        progressView = view.findViewById(R.id.web_psv_progress);

        title = bundle.getString("title");

        closeEnabled = bundle.getBoolean("close", false);

        configureWebView(webView);

        // Built on the web view and must exist before loadRequest, which calls showMessage at once
        // when offline.
        promptView = new PromptView(webView);

        toolbar = view.findViewById(R.id.top_bar_toolbar);
        // Without close, the icon is removed and the click handler below does nothing.
        toolbar.setNavigationIcon(closeEnabled ? getResources().getDrawable(R.drawable.ic_back_blue) : null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeEnabled) {
                    getActivity().finish();
                }
            }
        });
        titleView = toolbar.findViewById(R.id.top_bar_txv_title);
        titleView.setText(bundle.getString("title"));

        url = bundle.getString("url");
        // Runs last because loadRequest may call back into promptView or loadUrl, both set up
        // above.
        presenter.loadRequest(url);
    }

    @Override
    protected WebPresenter createPresenter(WebContract.View view) {
        return new WebPresenter(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            presenter.loadRequest(url);
        }
    }

    @Override
    public void showMessage(int status, String message) {
        promptView.showPrompt(message);
    }

    @Override
    public void onRefresh() {
        promptView.hidePrompt();
        presenter.loadRequest(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7981 is the code AppContext.resolveRequestCode gives the login route. On OK the page
        // reloads and appendAuthParams reads the token again; on cancel a standalone WebActivity
        // closes, while a fragment hosted elsewhere reloads; any other result code is ignored.
        if (requestCode == 7981) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    presenter.loadRequest(url);
                    break;
                case Activity.RESULT_CANCELED:
                    if (getActivity() instanceof WebActivity) {
                        getActivity().finish();
                    } else {
                        presenter.loadRequest(url);
                    }
                    break;
                default:
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
        // The stored URL already carries the auth parameters; a reload reuses it, and
        // appendAuthParams replaces token, t and logintype rather than repeating them.
        this.url = url;
    }

    @Override
    public void openPage(Postcard postcard) {
        // Routes other than login get -1, so only the login page is started with the request code
        // this fragment checks.
        postcard.navigation(getActivity(), AppContext.resolveRequestCode(postcard.getPath()));
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void openExternal(String content) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
        startActivity(intent);
    }

    @Override
    public void reload() {
        presenter.loadRequest(url);
    }

    /**
     * Compares, ignoring letter case, the host of target with the host of the original "url"
     * argument; a missing argument, a null target or a start URL without a host gives false.
     */
    private boolean isSameHostAsStartPage(String target) {
        Bundle bundle = getArguments();
        String start = bundle == null ? null : bundle.getString("url");
        if (start == null || target == null) {
            return false;
        }
        String startHost = Uri.parse(start).getHost();
        return startHost != null && startHost.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Chosen once, when the view is configured: online loads skip the cache, and offline loads
        // fall back to cached copies.
        if (NetworkUtils.isNetworkAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        settings.setAllowFileAccess(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressView.setVisibility(View.VISIBLE);
                // A new load starts free of errors; the error callbacks for this load set the flag
                // again before onPageFinished.
                pageError = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Links with the scheme "protocol" are app commands handled by the presenter, and
                // tel, mailto and sms links go to an outside app; returning true keeps the WebView
                // from loading them.
                if (scheme.equals("protocol")) {
                    presenter.handleProtocolUri(uri);
                    return true;
                } else if (scheme.matches("(tel|mailto|sms)")) {
                    presenter.openExternal(url);
                    return true;
                }

                // Below API 26, links on the start page's host go through loadRequest so they get
                // the auth parameters, and links to other hosts load in the WebView unchanged;
                // from API 26 on, the default handling applies.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (isSameHostAsStartPage(url)) {
                        presenter.loadRequest(url);
                        return true;
                    }
                    return false;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Callbacks can arrive after the fragment is detached, when getString would throw.
                if (!isAdded()) {
                    return;
                }

                // Only an HTTP error for the main document URL counts; failed sub-resources such
                // as images leave the page state alone.
                if (request.getUrl().toString().equals(url)) {
                    presenter.showError(errorResponse.getStatusCode(), getString(R.string.error_server));
                    pageError = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (!isAdded()) {
                    return;
                }

                // Unlike the HTTP case, any error reported here marks the page as failed,
                // whichever URL failed.
                presenter.showError(errorCode, getString(R.string.error_server));
                pageError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isAdded()) {
                    return;
                }

                // The bar hides 100 ms later and becomes visible again on the next onPageStarted.
                progressView.hideAfterDelay();

                // On success, the page title is offered and refresh returns to the caller's
                // setting; on error, a default error title is offered and refresh is forced on so
                // the user can pull to retry.
                if (!pageError) {
                    presenter.handlePageFinished(view.getTitle(), title);
                    refreshLayout.setEnabled(refreshEnabled);
                } else {
                    presenter.handlePageFinished(getString(R.string.error_title_default), title);
                    refreshLayout.setEnabled(true);
                }

                // Ends any spinner started by a pull, in both cases.
                refreshLayout.setRefreshing(false);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Runs only on API 21 and below: a title that the presenter takes for an address
                // marks the page as failed and shows the offline prompt.
                if (BuildVersion.isAtMostLollipop() && presenter.handleReceivedTitle(title)) {
                    pageError = true;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebChromeClient reports values from 0 to 100, the range ProgressStripView scales
                // by.
                progressView.setProgress(newProgress);
            }
        });
    }

}
