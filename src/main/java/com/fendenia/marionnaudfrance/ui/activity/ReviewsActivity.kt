/*
 * Shows a list of product reviews passed in as a serializable list, under a toolbar whose up
 * button closes the screen.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.ReviewsAdapter
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.utils.Marker
import com.gartetra.consumeraswatson.model.Review

class ReviewsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reviews)
        // The extra must be present and hold a List<Review>; otherwise the cast throws and the
        // screen fails to open.
        val list = intent.getSerializableExtra("ARG_REVIEW_LIST") as List<Review>
        val adapter = ReviewsAdapter()
        adapter.setReviews(list)
        findViewById<RecyclerView>(R.id.listRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@ReviewsActivity)
            this.adapter = adapter
        }

        // Toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = getSupportActionBar()
        actionBar?.setTitle(R.string.pdp_ratings_title)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)

    }

    /**
     * Home finishes the activity but still delegates to super, and the result of super is what
     * gets returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // On each resume, if the application object is found, its configHelper is set to a fresh
        // Marker object with no members.
        FendeniaApp.getAppFromContext(this)?.configHelper = object : Marker {

        }
    }

}
