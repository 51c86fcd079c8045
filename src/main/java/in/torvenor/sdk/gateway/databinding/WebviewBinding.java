/*
 * Gives typed access to a screen built around a WebView, with a SwipeRefreshLayout as its root.
 * The screen also holds a progress bar with a loading message, an internet status view and a
 * nested error screen. bind resolves the children in a fixed order and stores each sought ID in
 * missingId, then throws a NullPointerException naming the first one not found. The error screen
 * is found as a single child view and handed to ErrorScreenBinding.bind, which checks that
 * screen's own required children. The root SwipeRefreshLayout is stored both as rootView and as
 * swipeRefreshContainer.
 */
package in.torvenor.sdk.gateway.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import in.torvenor.sdk.gateway.R;

public final class WebviewBinding implements ViewBinding {
    /**
     * A nested binding rather than a view; its getRoot() returns the error screen's
     * ConstraintLayout.
     */
    public final ErrorScreenBinding errorScreen;
    public final AppCompatTextView internetText;
    public final ConstraintLayout internetView;
    public final AppCompatTextView loadingMsgTxtV;
    public final LinearProgressIndicator progressBar;
    public final LinearLayoutCompat progressBarLayout;
    /**
     * Refers to the same object as rootView.
     */
    public final SwipeRefreshLayout swipeRefreshContainer;
    private final SwipeRefreshLayout rootView;
    public final WebView webView;
    public final RelativeLayout webViewLayout;

    private WebviewBinding(SwipeRefreshLayout rootView, ErrorScreenBinding errorScreen, AppCompatTextView internetText, ConstraintLayout internetView, AppCompatTextView loadingMsgTxtV, LinearProgressIndicator progressBar, LinearLayoutCompat progressBarLayout, SwipeRefreshLayout swipeRefreshContainer, WebView webView, RelativeLayout webViewLayout) {
        this.rootView = rootView;
        this.errorScreen = errorScreen;
        this.internetText = internetText;
        this.internetView = internetView;
        this.loadingMsgTxtV = loadingMsgTxtV;
        this.progressBar = progressBar;
        this.progressBarLayout = progressBarLayout;
        this.swipeRefreshContainer = swipeRefreshContainer;
        this.webView = webView;
        this.webViewLayout = webViewLayout;
    }

    /**
     * The view passed in must be the screen's SwipeRefreshLayout root. Lookups stop at the first
     * null, and the throw at the end reports that ID.
     */
    public static WebviewBinding bind(View view) {
        int missingId = R.id.error_screen;
        View errorScreenView = ViewBindings.findChildViewById(view, R.id.error_screen);
        if (errorScreenView != null) {
            // The nested bind runs before the remaining lookups. If one of the error screen's
            // children is missing, its exception names that child, and missingId here is never
            // read.
            ErrorScreenBinding errorScreen = ErrorScreenBinding.bind(errorScreenView);
            missingId = R.id.internet_text;
            AppCompatTextView internetText = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.internet_text);
            if (internetText != null) {
                missingId = R.id.internet_view;
                ConstraintLayout internetView = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.internet_view);
                if (internetView != null) {
                    missingId = R.id.loading_msg_txtV;
                    AppCompatTextView loadingMsgTxtV = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.loading_msg_txtV);
                    if (loadingMsgTxtV != null) {
                        missingId = R.id.progressBar;
                        LinearProgressIndicator progressBar = (LinearProgressIndicator) ViewBindings.findChildViewById(view, R.id.progressBar);
                        if (progressBar != null) {
                            missingId = R.id.progress_bar_layout;
                            LinearLayoutCompat progressBarLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(view, R.id.progress_bar_layout);
                            if (progressBarLayout != null) {
                                // The root comes from casting the passed-in view, so a view of
                                // another type fails with a ClassCastException instead of the
                                // missing-view error.
                                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view;
                                missingId = R.id.webView;
                                WebView webView = (WebView) ViewBindings.findChildViewById(view, R.id.webView);
                                if (webView != null) {
                                    missingId = R.id.webViewLayout;
                                    RelativeLayout webViewLayout = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.webViewLayout);
                                    if (webViewLayout != null) {
                                        // The SwipeRefreshLayout is passed for both rootView and
                                        // swipeRefreshContainer.
                                        return new WebviewBinding(swipeRefreshLayout, errorScreen, internetText, internetView, loadingMsgTxtV, progressBar, progressBarLayout, swipeRefreshLayout, webView, webViewLayout);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if the WebView is missing, missingId was last set to R.id.webView, so the
        // message gives that resource's full name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * Returns the same SwipeRefreshLayout as swipeRefreshContainer.
     */
    @Override // androidx.viewbinding.ViewBinding
    public SwipeRefreshLayout getRoot() {
        return this.rootView;
    }
}
