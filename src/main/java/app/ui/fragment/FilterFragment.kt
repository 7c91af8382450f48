/*
 * Lets the user choose store features to filter by and returns the choice to the host activity.
 * The features come from the ConfigKey.StoreFeatures config value, which Gson converts into a
 * StoreFeature list for the adapter. A "filters" argument seeds selectedFeatures, and that list is
 * the one state shared by the adapter rows and the apply button. Each row's checkbox shows whether
 * its feature is in the list and adds or removes it on click. Apply sends the list back with
 * RESULT_OK and finishes the activity.
 */
package app.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.gartetra.consumeraswatson.model.StoreFeature
import app.util.ScreenName

class FilterFragment : ToolbarFragment() {

    private var storeFeatureAdapter: ArrayAdapter<StoreFeature>? = null
    /**
     * Membership here decides each checkbox's state, and the list is sent back on apply. contains
     * and remove depend on StoreFeature's equals.
     */
    private val selectedFeatures = ArrayList<StoreFeature>()

    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.StoreFilters
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null) {
            activity!!.setTitle(R.string.find_shop)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_filter, container, false)

        val mLayoutResetButton = view.findViewById<View>(R.id.resetButton)
        val mTextResetButton = mLayoutResetButton.findViewById<TextView>(R.id.buttonTitle)
        mTextResetButton.setText(R.string.reset)

        val mApplyButton = view.findViewById<View>(R.id.applyButton)
        mApplyButton.setOnClickListener {
            if (activity != null) {
                val returnIntent = Intent()
                // The ArrayList is stored as a Serializable extra. finish uses a safe call, so
                // with no activity the click does nothing.
                returnIntent.putExtra("filters", selectedFeatures)
                activity!!.setResult(Activity.RESULT_OK, returnIntent)
            }
            activity?.finish()
        }
        val mApplyText = mApplyButton.findViewById<TextView>(R.id.buttonTitle)
        mApplyText.setText(R.string.apply)

        // The config value has an unknown type, so it is turned into a JSON tree and read back as
        // a StoreFeature list. asJsonArray throws IllegalStateException if that value is not a
        // JSON array.
        val features = FendeniaApp.getAppConfig<Any>(view.context, ConfigKey.StoreFeatures)
        val gson = Gson()
        val list: List<StoreFeature> = gson.fromJson(gson.toJsonTree(features).asJsonArray,
                object : TypeToken<List<StoreFeature>>() {}.type)

        val args = this.arguments

        // Previously selected filters are passed in as an array
        var filterArray: Array<StoreFeature>? = null
        if (args != null && args.containsKey("filters")) {
            // The safe cast gives null for any other type, and then nothing is preselected.
            filterArray = args.getSerializable("filters") as? Array<StoreFeature>
        }
        if (filterArray != null) {
            for (f in filterArray) {
                selectedFeatures.add(f)
            }
        }

        storeFeatureAdapter = StoreFeatureAdapter(list, view.context)

        val listView = view.findViewById<ListView>(R.id.listView)
        listView.adapter = storeFeatureAdapter

        return view
    }

    private inner class StoreFeatureAdapter(private val list: List<StoreFeature>, context: Context) : ArrayAdapter<StoreFeature>(context, R.layout.item_list_store_feature, 0, list) {

        /**
         * Recycled rows reuse the StoreHolder kept in the view tag, so findViewById runs only when
         * a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            val holder: StoreHolder
            var view: View

            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(R.layout.item_list_store_feature, parent, false)

                holder = StoreHolder()
                holder.mCheckBoxName = view.findViewById(R.id.name)

                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as StoreHolder
            }

            val storeFeature = getItem(position)

            // The tag tells the click handler which feature this checkbox stands for, including
            // after the row is recycled.
            holder.mCheckBoxName?.tag = storeFeature
            holder.mCheckBoxName?.text = storeFeature!!.getName(context)
            holder.mCheckBoxName?.isChecked = selectedFeatures.contains(storeFeature)
            // A click listener is used rather than a checked-change listener, so setting isChecked
            // above while binding adds or removes nothing.
            holder.mCheckBoxName?.setOnClickListener { v -> onCheckChanged(v) }

            return view
        }

        /**
         * Reads the state the click has just set. Since binding matches the box to membership, a
         * check adds a feature that was absent and an uncheck removes the first equal entry.
         */
        private fun onCheckChanged(v: View) {
            if (v is CheckBox) {
                val checked = v.isChecked
                val selectedFeatures = selectedFeatures
                if (checked) {
                    selectedFeatures.add(v.tag as StoreFeature)
                } else {
                    selectedFeatures.remove(v.tag)
                }
            }
        }

        inner class StoreHolder {
             var mCheckBoxName: CheckBox?=null
        }
    }
}
