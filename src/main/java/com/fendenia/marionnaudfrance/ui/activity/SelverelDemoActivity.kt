/*
 * Shows a five-page swipeable guide. Each page has an image and a text looked up by name, and a
 * row of dots marks the current page. A start button leads on to SelverelActivity. Each
 * GuideFragment gets its page index through its arguments bundle: the factory writes it and
 * onCreateView reads it back. A page-change callback rebuilds the dots each time a page is
 * selected.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.fendenia.marionnaudfrance.R

import com.fendenia.marionnaudfrance.R.id as ViewIds

class SelverelDemoActivity : TitledActivity() {

    class GuidePagerAdapter(fa: AppCompatActivity) : FragmentStateAdapter(fa) {
        /**
         * This count sets both the number of pages and, through refreshDots, the number of dots.
         */
        override fun getItemCount() =     5

        override fun createFragment(position: Int): Fragment =
            GuideFragment.FACTORY.newInstance(position)
    }

    class GuideFragment : Fragment() {

        private var itemIndex : Int = 0

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            super.onCreateView(inflater, container, savedInstanceState)

            val view = inflater.inflate(R.layout.item_selverel_demo_image, container, false)

            // The index is read only while attached to an activity; otherwise itemIndex keeps 0,
            // the first page.
            activity?.let {
                setItemIndex(arguments?.getInt("item_key") ?: 0)
            }

            // Resource names are 1-based: page 0 loads guide_me_1 and page 4 loads guide_me_5.
            // getIdentifier returns 0 when no resource has that name.
            val imgResId = resources.getIdentifier("guide_me_${itemIndex+1}", "drawable", context?.packageName)
            val txtResId = resources.getIdentifier("guide_me_${itemIndex+1}", "string", context?.packageName)

            view.findViewById<ImageView>( ViewIds.demoImage).setImageResource(imgResId)
            view.findViewById<TextView>( ViewIds.demoText).setText(txtResId)

            return view
        }

        class GuideFragmentFactory{
            fun newInstance(idx:Int) : GuideFragment{
                return GuideFragment().apply{
                    // A fresh fragment has no arguments, so a new Bundle is made; an existing one
                    // keeps its other entries beside item_key.
                    arguments = (arguments ?: Bundle()).apply {
                        putInt("item_key", idx)
                    }
                }
            }
        }
        fun setItemIndex(idx:Int){
            itemIndex = idx
        }
        companion object {
            val FACTORY = GuideFragmentFactory()

        }
    }

   private fun clearDots() {
       findViewById<LinearLayout>( ViewIds.pagerDots).removeAllViews()
   }

    /**
     * Rebuilds the row from scratch by removing every dot and then inflating one ImageView per
     * adapter page. With four pages and page 2 current, the dots read inactive, inactive, active,
     * inactive. With no adapter the count is 0 and the row stays empty.
     */
    fun refreshDots (ctx : Context){
            clearDots()
            val itemCount = findViewById<ViewPager2>( ViewIds.demoPager).adapter?.itemCount ?: 0
            if (itemCount > 0) {
                (0 until itemCount).forEach { i ->
                    val iv = LayoutInflater.from(ctx).inflate(
                        R.layout.item_list_pagerdot,
                        findViewById<LinearLayout>( ViewIds.pagerDots),
                        false
                    ) as ImageView
                    // The dot was inflated with the row as parent but not attached, so it takes
                    // LinearLayout params and is added here exactly once.
                    findViewById<LinearLayout>( ViewIds.pagerDots).addView(iv)
                    iv.setImageResource(
                        if (findViewById<ViewPager2>( ViewIds.demoPager).currentItem == i) R.drawable.dot_dark_active else R.drawable.dot_dark_inactive
                    )
                }
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selverel_demo)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<AppCompatButton>( ViewIds.startButton).setOnClickListener {
            openSelverel(this, it)
        }
        findViewById<ViewPager2>( ViewIds.demoPager).adapter =  GuidePagerAdapter(this)
        findViewById<ViewPager2>( ViewIds.demoPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                refreshDots(applicationContext)
            }
        })
        // The adapter must already be set, as it is above, or the count is 0 and no dots are
        // drawn.
        refreshDots(applicationContext)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // The toolbar's up arrow acts like the back button, and the event is reported as
            // handled.
            navigateBack(); true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    fun navigateBack() {
        this.onBackPressed()
    }

    companion object {
        private fun openSelverel(activity: SelverelDemoActivity, view: View) {
            Intent(activity, SelverelActivity::class.java).let {
                // CLEAR_TOP with SINGLE_TOP reuses an existing SelverelActivity instead of
                // stacking a new one; finishing keeps this guide off the back stack.
                it.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivity(it)
                activity.finish()
            }
        }
    }
}
