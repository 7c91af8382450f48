package app.home.holders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

public class PageLinksHolder extends BaseHolder {
    public PageLinksHolder(View view) {
        super(view);
    }

    // Resolves a view id from its resource name; 0 when the name is empty.
    public static int getViewId(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return context.getResources().getIdentifier(str, "id", context.getPackageName());
    }

    /**
     * Each entry maps to a "UIid" view name and a "url"; a view with a url is shown and opens it,
     * one without is hidden.
     */
    public void bindLinks(final Context context, LinkMap linkMap, LinkCallback linkCallback) {
        for (String str : linkMap.getLinks().keySet()) {
            LinkedTreeMap linkedTreeMap = (LinkedTreeMap) linkMap.getLinks().get(str);
            if (linkedTreeMap != null) {
                String str2 = (String) linkedTreeMap.get("UIid");
                final String str3 = (String) linkedTreeMap.get("url");
                // An empty UIid resolves to id 0, which finds no view, so the entry is skipped.
                View findViewById = this.view.findViewById(getViewId(context, str2));
                if (findViewById != null) {
                    if (!TextUtils.isEmpty(str3)) {
                        // 0 is VISIBLE and 8 is GONE.
                        findViewById.setVisibility(0);
                        findViewById.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Starts a plain VIEW intent from the given context.
                                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str3)));
                            }
                        });
                    } else {
                        findViewById.setVisibility(8);
                    }
                }
            }
        }
    }

    public static class LinkMap {
        private final HashMap<String, LinkedTreeMap<String, String>> links;

        public LinkMap(HashMap<String, LinkedTreeMap<String, String>> hashMap) {
            this.links = hashMap;
        }

        HashMap<String, LinkedTreeMap<String, String>> getLinks() {
            return this.links;
        }
    }

    public interface LinkCallback {
    }
}
