package com.fendenia.marionnaudfrance.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.fendenia.marionnaudfrance.utils.TextFileReader;

import org.jsoup.nodes.Element;

import j.b.c0.d;
import j.b.d0.i0;

import p.b.a;

public class CustomDescriptionWebView extends WebView {

    private String html;
    private String stylePath = "html/product_detail.html";

    public CustomDescriptionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
    }

    public void loadDescription(String html, String stylePath) {
        this.stylePath = stylePath;
        this.html = html;
        if (html == null) return;
        String data = TextFileReader.INSTANCE.readAsset(getContext(), stylePath);
        Element doc = a.a(html);
        String baseUrl = "file:///android_res/assets/html/";
        String encoding = "UTF-8";
        i0.a(doc.B0("iframe")).b(
                (d<Element>) element -> {
                    if (element.t("width")) {
                        element.g0("width", "100%");
                    }
                    if (element.t("height")) {
                        element.N("height");
                    }
                });
        String htmlValue = data.replace("{{DETAIL_PLACEHOLDER}}", doc.r0());
        loadDataWithBaseURL(baseUrl, htmlValue, "text/html", encoding, null);
    }

    public void setStyle(String stylePath) {
        loadDescription(this.html, stylePath);
    }

    public void setText(String text) {
        loadDescription(text, stylePath);

    }
}
