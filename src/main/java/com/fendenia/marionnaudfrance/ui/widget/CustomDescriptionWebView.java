/*
 * WebView that shows product HTML inside an asset template. The HTML is parsed with jsoup, its
 * iframes are sized to the page width, and the result replaces the template's placeholder before
 * loading. html and stylePath are both kept, so changing either one rebuilds the page.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.fendenia.marionnaudfrance.utils.TextFileReader;

import org.jsoup.nodes.Element;

import java8.util.function.Consumer;
import java8.util.stream.StreamSupport;

import org.jsoup.Jsoup;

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
        // Stored before the null check so that a later setStyle or setText reuses them. Null html
        // leaves the current page as it is.
        this.html = html;
        if (html == null) return;
        String data = TextFileReader.INSTANCE.readAsset(getContext(), stylePath);
        Element doc = Jsoup.parse(html);
        // Relative references in the template resolve against the assets html folder.
        String baseUrl = "file:///android_res/assets/html/";
        String encoding = "UTF-8";
        StreamSupport.stream(doc.getElementsByTag("iframe")).forEach(
                (Consumer<Element>) element -> {
                    if (element.hasAttr("width")) {
                        element.attr("width", "100%");
                    }
                    if (element.hasAttr("height")) {
                        element.removeAttr("height");
                    }
                });
        String htmlValue = data.replace("{{DETAIL_PLACEHOLDER}}", doc.outerHtml());
        loadDataWithBaseURL(baseUrl, htmlValue, "text/html", encoding, null);
    }

    public void setStyle(String stylePath) {
        loadDescription(this.html, stylePath);
    }

    public void setText(String text) {
        loadDescription(text, stylePath);

    }
}
