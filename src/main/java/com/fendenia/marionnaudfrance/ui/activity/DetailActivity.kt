/*
 * Hosts one fragment, rebuilt from a class name and an arguments bundle carried in the launching
 * intent, under a toolbar with an up arrow. Subclasses change the layout through layoutRes, or
 * make the up arrow close the screen with setCloseOnBack. Other screens build their intents
 * through putFragmentExtras, so any subclass reads the same two extras.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.fendenia.marionnaudfrance.R

/**
 * Hosts one fragment, named in the intent together with its arguments, under a toolbar whose up
 * arrow goes back (or closes the screen once setCloseOnBack(true) was called).
 */
open class DetailActivity : BaseActivity() {

    /**
     * Until setCloseOnBack(true) is called, up behaves like back, which first pops the fragment
     * back stack.
     */
    private var closeOnBack = false

    /**
     * The layout must contain a toolbar and a container, because onCreate looks both up by id.
     */
    protected open val layoutRes: Int
        get() = R.layout.activity_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val fragmentName = intent.getStringExtra(EXTRA_FRAGMENT)
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it. An intent with no fragment name leaves the container empty.
        if (savedInstanceState == null && fragmentName != null) {
            // Builds the fragment from its class name, so the class needs a public no-argument
            // constructor.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentName)
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGUMENTS)
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    fun getToolbarTitle(): String? = title?.toString()

    fun setCloseOnBack(closeOnBack: Boolean) {
        this.closeOnBack = closeOnBack
    }

    override fun onSupportNavigateUp(): Boolean {
        // finish() closes the whole screen even when fragments are on the back stack.
        if (closeOnBack) finish() else onBackPressed()
        return true
    }

    companion object {
        private const val EXTRA_FRAGMENT = "detail_fragment"
        private const val EXTRA_ARGUMENTS = "detail_fragment_arguments"

        @JvmStatic
        fun createIntent(context: Context?, fragment: Fragment): Intent =
            putFragmentExtras(fragment, Intent(context, DetailActivity::class.java))

        /** Names the fragment and its arguments in the intent, for any DetailActivity. */
        @JvmStatic
        fun putFragmentExtras(fragment: Fragment, intent: Intent): Intent =
            intent.putExtra(EXTRA_FRAGMENT, fragment.javaClass.name).putExtra(EXTRA_ARGUMENTS, fragment.arguments)
    }
}
