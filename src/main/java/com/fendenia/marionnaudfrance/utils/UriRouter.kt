package com.fendenia.marionnaudfrance.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity
import com.fendenia.marionnaudfrance.ui.activity.SelverelOnboradingActivity
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew
import app.navigation.menu.WebViewFragment
import app.ui.fragment.ProductsFragment
import com.gartetra.consumeraswatson.model.Product
import com.gartetra.consumeraswatson.model.ProductCategory
import java.util.Locale

/**
 * Universal URI router.
 *
 * Routes HTTPS deep links or in-app hrefs to the appropriate native screen.
 *
 * URL patterns:
 *   /c/category-code             → ProductsFragment (when PLP is enabled)
 *   /search/?text=...            → ProductsFragment (when PLP is enabled)
 *   /p/product-slug              → ProductDetailActivityNew (when PDP is enabled)
 *   /miroir-virtuel              → SelverelOnboradingActivity
 *   *                            → WebViewFragment (fallback)
 */
class UriRouter {

    companion object {

        /**
         * Strip scheme, www, slashes and query params so two URLs can be compared
         * regardless of which form they were stored or received in.
         */
        fun normalizeUrl(url: String?): String? {
            if (url == null) return null
            return url
                .replace("https://", "")
                .replace("http://", "")
                .replace("www.", "")
                .replace("/", "")
                .substringBefore("?")
        }

        /**
         * Returns true when at least one path segment is "c" or "search", i.e. the URL
         * points to a product list.
         */
        @JvmStatic
        fun isCategoryUri(uri: Uri): Boolean {
            return uri.pathSegments.any { it.equals("c", ignoreCase = true) || it.equals("search", ignoreCase = true) }
        }

        /**
         * Returns true when the second-to-last path segment is "p", which is the
         * pattern for a product URL: /catalog/p/product-slug.
         */
        @JvmStatic
        fun isProductUri(uri: Uri): Boolean {
            val segments = uri.pathSegments
            // Needs more than two segments, so /p/slug alone (two segments) is not a product URI,
            // while /catalog/p/slug is.
            return segments.size > 2 && segments[segments.size - 2].equals("p", ignoreCase = true)
        }

        /**
         * Extracts the category/search token from a category URI.
         *
         * Handles three patterns:
         *  - /c/{code}                    → returns the segment after "c"
         *  - /search/?text={q}            → returns the value of the "text" query param
         *  - /search/ (no text param)     → returns empty string
         *
         * Returns an empty string if neither pattern matched.
         */
        fun extractCategoryCode(uri: Uri): String {
            val segments = uri.pathSegments
            // The first "c" or "search" segment wins, so /search/c/x is treated as a search and
            // returns the text parameter, not "x".
            val cIdx = segments.indexOfFirst { it.equals("c", ignoreCase = true) || it.equals("search", ignoreCase = true) }
            if (cIdx > -1) {
                // Pattern: /c/{code}
                if (segments[cIdx].equals("c", ignoreCase = true) && cIdx + 1 < segments.size) {
                    // The guard above ensures cIdx + 1 is in range, so minOf always yields cIdx +
                    // 1; for /c/lipstick this returns "lipstick".
                    return segments[minOf(cIdx + 1, segments.size - 1)]
                }
                // Pattern: /search/?text={q} — use 'text' param as the actual query/slug
                if (segments[cIdx].equals("search", ignoreCase = true)) {
                    return uri.getQueryParameter("text") ?: ""
                }
            }
            return ""
        }

        /**
         * Core routing logic.
         *
         * Resolution order:
         *  1. Skip if normalised URL matches the WebView base URL.
         *  2. /miroir-virtuel → Virtual Mirror onboarding screen.
         *  3. Category URI → app Products list (PLP) or web fallback.
         *  4. Product URI → ProductDetailActivityNew or web fallback.
         *  5. Everything else → WebViewFragment (URL resolved unless rawUrl).
         */
        fun openUri(activity: Activity, ctx: View?, uri: Uri?, label: String?, rawUrl: Boolean = false) {
            if (uri == null) return
            val uriStr = uri.toString()
            if (uriStr.isEmpty()) return

            // Ignore links that point to the WebView base URL
            val baseUrl = FendeniaApp.getAppConfig(activity, ConfigKey.WebViewBaseURL) as String?
            if (baseUrl != null &&
                normalizeUrl(uri.toString()).equals(normalizeUrl(baseUrl), ignoreCase = true)
            ) {
                return
            }

            val url = uri.toString()
            // Selverel / Virtual Mirror
            if (url.contains("/miroir-virtuel")) {
                activity.startActivity(Intent(activity, SelverelOnboradingActivity::class.java))
                return
            }

            val segments = uri.pathSegments
            // The path may be empty, e.g. a bare host link that did not match the base URL or the
            // mirror check; such links fall through to the web view.
            val productCodeOrSlug = segments.lastOrNull() ?: ""

            if (isCategoryUri(uri)) {
                val category = extractCategoryCode(uri)
                if (AppHelper.getBooleanSetting(activity, ConfigKey.ShowPLP)) {
                    // Search URLs open a query-based product list
                    val fragment = if (uri.toString().contains("/search/?text=", ignoreCase = true)) {
                        ProductsFragment.Companion.createForQuery(category)
                    } else {
                        // uppercase used for display as PLP title
                        val title = (label ?: activity.getString(R.string.shopping_label)).uppercase(Locale.ROOT)
                        val pCat = ProductCategory(category, title)
                        ProductsFragment.Companion.createFromCategory(pCat, null, true)
                    }

                    if (activity is MainTabActivity) {
                        activity.pushFragment(fragment)
                    } else {
                        activity.startActivity(DetailActivity.Companion.createIntent(activity, fragment))
                    }
                } else {
                    // Category links always pass rawUrl = true, so the caller's rawUrl is ignored
                    // and the URL is not resolved.
                    openProductDetail(activity, true, uri, label)
                }
                return
            }

            // Non-category, non-product links go to the web view with the caller's rawUrl deciding
            // whether the URL is resolved.
            if (!isProductUri(uri)) {
                openProductDetail(activity, rawUrl, uri, label)
            } else {
                // The unchecked cast throws if the ShowPDP config is missing or not a Boolean,
                // unlike ShowPLP which is read through getBooleanSetting.
                val showPdp = FendeniaApp.getAppConfig(activity, ConfigKey.ShowPDP) as Boolean
                if (!showPdp) {
                    // This fallback ignores label and always uses the uppercased shopping label;
                    // it also skips URL resolution.
                    val title = activity.getString(R.string.shopping_label).uppercase(Locale.ROOT)
                    val webView = WebViewFragment.newInstance(title, uri.toString())

                    if (activity is MainTabActivity) {
                        activity.pushFragment(webView)
                    } else {
                        activity.startActivity(DetailActivity.Companion.createIntent(activity, webView))
                    }
                } else {
                    // The last path segment is passed as-is; for /catalog/p/slug that is "slug".
                    val product = Product(productCodeOrSlug)
                    val intent: Intent = ProductDetailActivityNew.Companion.createIntent(activity, product)
                    activity.startActivity(intent)
                }
            }
        }

        /**
         * Convenience wrapper that delegates to [openUri] after parsing [url] into a [Uri].
         */
        @JvmStatic
        fun openUrl(activity: Activity, ctx: View?, url: String, label: String?, rawUrl: Boolean = false) {
            val uri = Uri.parse(url)
            openUri(activity, ctx, uri, label, rawUrl)
        }

        /**
         * Opens the URL inside [WebViewFragment].
         *
         * @param rawUrl  When true the URI string is used directly; when false it is
         *                resolved via [AppHelper.resolveWebUrl].
         * @param label   Optional screen title; defaults to shopping_label uppercased.
         * @param isGsHeader  Forwarded to [WebViewFragment.newInstanceWithProductFlag].
         */
        fun openProductDetail(
            activity: Activity,
            rawUrl: Boolean,
            uri: Uri,
            label: String?,
            isGsHeader: Boolean = false
        ) {
            val url = if (!rawUrl) {
                AppHelper.resolveWebUrl(activity, uri.toString())
            } else {
                uri.toString()
            }
            // A caller-supplied label is used unchanged; only the default title is uppercased.
            val title = label ?: activity.getString(R.string.shopping_label).uppercase(Locale.ROOT)
            val webView = WebViewFragment.newInstanceWithProductFlag(title, url, true, null, isGsHeader)

            // Inside the tab host the fragment is pushed onto its stack; anywhere else it is
            // wrapped in a new DetailActivity.
            if (activity is MainTabActivity) {
                activity.pushFragment(webView)
            } else {
                activity.startActivity(DetailActivity.Companion.createIntent(activity, webView))
            }
        }
    }
}
