/*
 * Base activity that sets its title from a "title_key" intent extra in onCreate, accepting either
 * a String or an Int resource id. Both setTitle overrides and getTitleText use titleView when it
 * is non-null and otherwise fall back to the platform title. On every resume, it registers an
 * ActivityRefListener for itself as the app's configHelper.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fendenia.marionnaudfrance.application.FendeniaApp

abstract class TitledActivity : AppCompatActivity() {

    private var titleView: TextView? = null

    fun getTitleText(): String {
        return (if (titleView != null) titleView?.text else super.getTitle()) as String
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent.extras

        if (extras != null && extras.containsKey("title_key")) {
            if (extras.get("title_key") is String) {
                // A String extra is shown as-is, while an Int extra is resolved as a string
                // resource id.
                setTitle(extras.getString("title_key"))
            } else if (extras.get("title_key") is Int) {
                setTitle(extras.getInt("title_key"))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // If no app instance is found, the configHelper is left unchanged.
        val app = FendeniaApp.getAppFromContext(this)
        if (app != null) {
            (app).configHelper = ActivityRefListener(this)
        }
    }

    override fun setTitle(titleId: Int) {
        if (titleView != null) {
            titleView?.setText(titleId)
        } else {
            super.setTitle(titleId)
        }
    }

    override fun setTitle(title: CharSequence?) {
        if (titleView != null) {
            titleView?.text = title
        } else {
            super.setTitle(title)
        }
    }

    companion object {

        fun withTitle(intent: Intent, title: Int?): Intent {
            // A null title still stores the key, but onCreate ignores it because null is neither a
            // String nor an Int.
            intent.putExtra("title_key", title)
            return intent
        }
    }
}
