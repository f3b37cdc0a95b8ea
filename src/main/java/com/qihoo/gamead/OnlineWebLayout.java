/*
 * Lays out a full-screen web page: a WebViewEx that fills the space above an optional bottom bar
 * holding one refresh-style button. It adds thin gradient shadows at the web view's top and bottom
 * edges and an OnlineLoadingView that covers everything. Children are placed by id rules: the web
 * view sits ABOVE WEBVIEW_CTRL_PANNEL, and the shadows align to WEBVIEW_WV_CONTENT, so those ids
 * must stay unique among the siblings. The views are added in order, so the loading view, added
 * last, draws over the page when it is shown. The bar, the bottom shadow and the loading view
 * start GONE; showBottomBar and hideBottomBar switch the bar and the bottom shadow together.
 */
package com.qihoo.gamead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamead.res.UIConstants;
import com.qihoo.gamead.ui.OnlineLoadingView;
import com.qihoo.gamead.ui.webview.WebViewEx;

public class OnlineWebLayout extends RelativeLayout {
    private Context context;
    private LinearLayout bottomBar;
    private WebViewEx webView;
    private View topShadow;
    private View bottomShadow;
    private OnlineLoadingView loadingView;

    public OnlineWebLayout(Context context) {
        super(context);
        if (null == context)
            return;
        this.context = context;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The creation order does not affect placement, because RelativeLayout resolves the id
        // rules between siblings at layout time.
        bottomBar = createBottomBar();
        webView = createWebView();
        bottomShadow = createShadow(false);
        topShadow = createShadow(true);
        loadingView = createLoadingView();
        this.addView(bottomBar);
        this.addView(webView);
        this.addView(topShadow);
        this.addView(bottomShadow);
        this.addView(loadingView);
    }

    @SuppressLint("NewApi")
    public LinearLayout createBottomBar() {
        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setBackgroundColor(getResources().getColor(android.R.color.white));
        LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, UIConstants.Params.getDimensions(50));
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(bottomBarParams);
        bottomBar.setVisibility(View.GONE);
        bottomBar.setId(UIConstants.Ids.WEBVIEW_CTRL_PANNEL);
        bottomBar.setOrientation(LinearLayout.VERTICAL);

        Button refreshBtn = createRefreshButton();
        bottomBar.addView(refreshBtn);
        return bottomBar;
    }

    public Button createRefreshButton() {
        Button btnRefresh = new Button(context);
        LinearLayout.LayoutParams btnRefreshParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Margins of 6 units on the sides and 4 units on the top and bottom inset the full-size
        // button within the bar.
        btnRefreshParams.setMargins(UIConstants.Params.getDimensions(6),
                UIConstants.Params.getDimensions(4),
                UIConstants.Params.getDimensions(6),
                UIConstants.Params.getDimensions(4));
        btnRefresh.setLayoutParams(btnRefreshParams);
        btnRefresh.setTextColor(getResources().getColor(android.R.color.white));
        btnRefresh.setTextSize(18);
        btnRefresh.setGravity(Gravity.CENTER);
        // No text or click handler is set here; other code reaches the button by the
        // WEBVIEW_BTN_CONTROL id.
        btnRefresh.setId(UIConstants.Ids.WEBVIEW_BTN_CONTROL);

        GradientDrawable pressRefreshColor = new GradientDrawable();
        pressRefreshColor.setColor(AdSession.themeColorLight);
        pressRefreshColor.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable normalRefreshColor = new GradientDrawable();
        normalRefreshColor.setColor(AdSession.themeColorAccent);
        normalRefreshColor.setShape(GradientDrawable.RECTANGLE);

        // StateListDrawable uses the first state that matches. Enabled and pressed shows
        // themeColorAccent, enabled alone shows themeColorLight, and a disabled button matches
        // neither, so it gets no background.
        StateListDrawable refreshColor = new StateListDrawable();
        refreshColor.addState(new int[] { android.R.attr.state_enabled,
                android.R.attr.state_pressed }, normalRefreshColor);
        refreshColor.addState(new int[] { android.R.attr.state_enabled },
                pressRefreshColor);
        btnRefresh.setBackgroundDrawable(refreshColor);
        return btnRefresh;
    }

    public WebViewEx createWebView() {
        WebViewEx webView = new WebViewEx(context);
        LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The ABOVE rule makes the web view end at the top edge of the bar.
        webViewParams.addRule(RelativeLayout.ABOVE, UIConstants.Ids.WEBVIEW_CTRL_PANNEL);
        webView.setLayoutParams(webViewParams);
        webView.setId(UIConstants.Ids.WEBVIEW_WV_CONTENT);
        return webView;
    }

    public View createShadow(boolean isTop) {
        GradientDrawable g;
        if (isTop) {
            // The top shadow starts at the web view's upper edge with 75% opaque grey and fades
            // down. The bottom one is reversed, so its grey sits at the lower edge next to the
            // bar.
            int[] colors = { Color.argb(192, 192, 192, 192), Color.TRANSPARENT };
            g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    colors);
        } else {
            int[] colors = { Color.TRANSPARENT, Color.argb(192, 192, 192, 192) };
            g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    colors);
        }
        g.setShape(GradientDrawable.RECTANGLE);

        View view_shadow = new View(context);
        view_shadow.setBackgroundDrawable(g);
        RelativeLayout.LayoutParams params_shadow = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, UIConstants.Params
                        .getDimensions(6));
        // The shadows attach to the web view edges by id WEBVIEW_WV_CONTENT. The bottom shadow
        // starts GONE and follows the bar's visibility through show/hideBottomBar.
        if (isTop) {
            view_shadow.setVisibility(View.VISIBLE);
            params_shadow.addRule(RelativeLayout.ALIGN_TOP, UIConstants.Ids.WEBVIEW_WV_CONTENT);
        } else {
            view_shadow.setVisibility(View.GONE);
            params_shadow.addRule(RelativeLayout.ALIGN_BOTTOM, UIConstants.Ids.WEBVIEW_WV_CONTENT);
        }
        view_shadow.setLayoutParams(params_shadow);
        return view_shadow;
    }

    public OnlineLoadingView createLoadingView() {
        OnlineLoadingView loadingView = new OnlineLoadingView(context);
        loadingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        loadingView.setId(UIConstants.Ids.WEBVIEW_ONLINE_LOADING_VIEW);
        // The loading view starts GONE; other code shows it through the
        // WEBVIEW_ONLINE_LOADING_VIEW id.
        loadingView.setVisibility(View.GONE);
        return loadingView;
    }

    public void releaseLoading() {
        // The null check covers a layout built with a null context, where loadingView was never
        // created.
        if (loadingView != null)
            loadingView.destroy();
    }

    public boolean isBottomBarVisible() {
        // This is true only for VISIBLE; both INVISIBLE and GONE return false.
        if (bottomBar.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    public void hideBottomBar() {
        bottomShadow.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    public void showBottomBar() {
        bottomShadow.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }
}
