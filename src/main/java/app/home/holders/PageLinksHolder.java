/*
 * Wires link views in a layout to URLs taken from a map of entries. Each entry names a view by its
 * resource id name under "UIid" and gives a target under "url". bindLinks shows each view it finds
 * and opens the URL in an ACTION_VIEW intent on tap, or hides the view when the URL is empty.
 */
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
        // getIdentifier also returns 0 for a name it cannot find, so an empty name and an unknown
        // name end up the same way.
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return context.getResources().getIdentifier(str, "id", context.getPackageName());
    }

    public void bindLinks(final Context context, LinkMap linkMap, LinkCallback linkCallback) {
        // The keys only lead to the entries; each entry targets its own view, so the HashMap's
        // iteration order does not affect the result.
        for (String key : linkMap.getLinks().keySet()) {
            LinkedTreeMap link = (LinkedTreeMap) linkMap.getLinks().get(key);
            if (link != null) {
                String uiId = (String) link.get("UIid");
                final String url = (String) link.get("url");
                // When "UIid" names no view in this layout, this is null and the entry is skipped.
                View linkView = this.view.findViewById(getViewId(context, uiId));
                if (linkView != null) {
                    // An empty or missing url hides the view with GONE, so its space collapses.
                    if (!TextUtils.isEmpty(url)) {
                        linkView.setVisibility(View.VISIBLE);
                        linkView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The context passed to bindLinks and this entry's url are
                                // captured and used at tap time.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        });
                    } else {
                        linkView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Wraps the entry map; getLinks is package-private, so only classes in this package read it.
     */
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
