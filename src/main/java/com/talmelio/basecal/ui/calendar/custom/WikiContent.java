/*
 * Shows an expandable panel holding a wiki extract for one page title. initWith must run first: it
 * finds the child views, stores the title, wires the toggle, retry and open-link buttons, and acts
 * only once. The first expand fetches the extract through the shared Volley request queue, and
 * later expands show the stored text. A failed fetch shows the error window, whose retry button
 * loads again. The TextListener is given the page link each time the extract is shown and when the
 * user opens it.
 */
package com.talmelio.basecal.ui.calendar.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.basecal.c.TextListener;
import com.talmelio.basecal.d.WikiExtractRequest;
import com.talmelio.network.RequestHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WikiContent extends LinearLayout {
    private ImageButton expandButton;
    private ProgressBar progressBar;
    private View docViewer, errorWindow, goWikiButton;
    private AppCompatButton retryButton;
    private TextView extractText, errorDetailsText;
    private TextListener linkListener;
    /**
     * extract holds the last successful response; while it is empty, expand fetches again.
     */
    private String pageTitle, extract;
    /**
     * Decides whether the toggle button calls collapse or expand next.
     */
    private boolean expanded = false;
    private boolean initialized = false;

    public WikiContent(Context context) {
        super(context);
    }

    public WikiContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WikiContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public WikiContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Hides the progress bar, extract and open-link button so only the error window and its
     * message remain, and logs WIKI_LOAD_ERROR to Firebase Analytics.
     */
    private void showError(String msg) {
        errorWindow.setVisibility(VISIBLE);
        errorDetailsText.setText(msg);
        progressBar.setVisibility(GONE);
        extractText.setVisibility(GONE);
        goWikiButton.setVisibility(GONE);
        FirebaseAnalytics.getInstance(getContext()).logEvent("WIKI_LOAD_ERROR", new Bundle());
    }

    /**
     * The title is URL-encoded before it is appended to the wiki_api string, so "Big River"
     * becomes "Big+River"; if encoding throws, the raw title is used.
     */
    private void loadExtract() {
        String wikiPage = pageTitle;
        try {
            wikiPage = URLEncoder.encode(pageTitle,
                    "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = getContext().getString(AppResourceIds.string.wiki_api) + wikiPage;
        String client = getContext().getString(AppResourceIds.string.wiki_client);
        WikiExtractRequest request = new WikiExtractRequest(
                0,
                url, client,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A NetworkError shows the no-internet message. Any other error shows
                        // the generic message.
                        showError(error
                                instanceof NetworkError ?
                                getContext().getString(AppResourceIds.string.msg_no_internet_2) :
                                getContext().getString(AppResourceIds.string.err_v_msg_2));
                    }
                }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ext) {
                        // Storing the text first lets later expands show it without a new request.
                        extract = ext;
                        showExtract();
                        FirebaseAnalytics.getInstance(getContext()).logEvent("WIKI_EXTRACT_LOADED", new Bundle());
                    }
                });
        RequestHelper.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Shows the stored extract and the open-link button and hides the error window and progress
     * bar; used both for a fresh response and for a reopened panel.
     */
    private void showExtract() {
        errorWindow.setVisibility(GONE);
        extractText.setText(extract);
        progressBar.setVisibility(GONE);
        extractText.setVisibility(VISIBLE);
        goWikiButton.setVisibility(VISIBLE);
        if (linkListener != null) {
            // The link is passed to onLinkShown every time the extract is shown.
            linkListener.onLinkShown(getWikiPageLink());
        }
    }


    /**
     * With no TextListener set, nothing is opened and no event is logged.
     */
    private void openWikiPage() {
        if (linkListener != null) {
            linkListener.onOpenLink(getWikiPageLink());
            FirebaseAnalytics.getInstance(getContext()).logEvent("WIKI_OPEN_LINK", new Bundle());
        }
    }

    /**
     * Encodes the title the same way as loadExtract but appends it to the wiki_base string, giving
     * the page address passed to the listener.
     */
    private String getWikiPageLink() {
        String baseLink = getContext().getString(AppResourceIds.string.wiki_base);
        String page = pageTitle;
        try {
            page = URLEncoder.encode(pageTitle, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return baseLink + page;
    }

    /**
     * Needs initWith to have run, since it uses the views found there.
     */
    public void expand() {
        com.talmelio.basecal.ui.calendar.AnimationHelper.expand(docViewer);
        goWikiButton.setVisibility(VISIBLE);
        expandButton.setImageResource(AppResourceIds.drawable.ic_expand_less);
        expanded = true;
        // With no stored extract a request starts; otherwise the stored text is shown at once
        // without a request.
        if (TextUtils.isEmpty(extract)) {
            loadExtract();
        } else
            showExtract();
    }

    public void initWith(String pageTitle) {
        // Once initialized, later calls are ignored; an empty or null title leaves the view
        // uninitialized and the expand button untouched, so a later call with a real title can
        // still set it up.
        if (!initialized && !TextUtils.isEmpty(pageTitle)) {
            expandButton = (ImageButton) findViewById(AppResourceIds.id.expand_collapse_button);
            docViewer = findViewById(AppResourceIds.id.doc_viewer);
            extractText = (TextView) findViewById(AppResourceIds.id.text_details);
            progressBar = (ProgressBar) findViewById(AppResourceIds.id.progress);
            errorWindow = findViewById(AppResourceIds.id.error_window);
            retryButton = (AppCompatButton) findViewById(AppResourceIds.id.retry_button);
            errorDetailsText = (TextView) findViewById(AppResourceIds.id.err_details);
            goWikiButton = findViewById(AppResourceIds.id.go_wiki);
            initialized = true;
            this.pageTitle = pageTitle;
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expanded) {
                        collapse();
                    } else
                        expand();
                }
            });
            // Retry hides the error window and shows progress at once, then waits 300 ms through
            // the view's postDelayed before loadExtract sends the new request.
            retryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorWindow.setVisibility(GONE);
                    progressBar.setVisibility(VISIBLE);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadExtract();
                        }
                    }, 300);
                }
            });
            goWikiButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWikiPage();
                }
            });
            expandButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The open-link button is hidden before the collapse animation starts; the stored extract is
     * kept for the next expand.
     */
    public void collapse() {
        goWikiButton.setVisibility(GONE);
        com.talmelio.basecal.ui.calendar.AnimationHelper.collapse(docViewer);
        expandButton.setImageResource(AppResourceIds.drawable.ic_expand_more);
        expanded = false;
    }

    public void setLinkListener(TextListener listener) {
        this.linkListener = listener;
    }
}
