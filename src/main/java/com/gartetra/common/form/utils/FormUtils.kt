/*
 * Loads a JSON form definition from assets into a Form with Gson, flattens its sections into one
 * ordered item list, resolves "R.drawable."/"R.string." names to resource ids and fills
 * "[R.string.x]" placeholders with string text. The picker methods each inflate a layout,
 * configure a DatePicker or NumberPicker, show an AlertDialog and report the chosen value through
 * a callback when the confirm button is tapped. Each picker returns the shown dialog so the caller
 * can dismiss it.
 */
package com.gartetra.common.form.utils

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import com.fendenia.marionnaudfrance.R.layout as Layouts
import com.fendenia.marionnaudfrance.R.id as ViewIds
import com.google.gson.Gson
import com.gartetra.common.form.listener.OnDateSelected
import com.gartetra.common.form.model.Form
import com.gartetra.common.form.model.FormItem
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.LinkedList
import java.util.regex.Pattern

object FormUtils {
  
  private const val TAG = "FormUtils"
  
  @JvmStatic
  fun getImageId(context: Context, name: String?): Int = if (name == null) -1 else {
    context.resources.getIdentifier(name, "drawable", context.packageName)
  }
  
  @JvmStatic
  fun getResourceId(context: Context, name: String?) = when {
    name == null -> -1
    name.startsWith("R.drawable.") -> context.resources.getIdentifier(name.replace("R.drawable.", ""), "drawable", context.packageName)
    name.startsWith("R.string.") -> context.resources.getIdentifier(name.replace("R.string.", ""), "string", context.packageName)
    else -> -1
  }
  
  /**
   * Normalize the structure of the form
   */
  @JvmStatic
  fun normalizeForm(form: Form): List<FormItem> {
    // Order is kept: each section's title item comes right before that section's items, and
    // sections follow their order in the form.
    val formItems = LinkedList<FormItem>()
    
    form.sectionList?.forEach {
      // Check if we need to add the title
      if (it.title != null && "" != it.title) {
        formItems.add(FormItem().apply {
          type = FormType.TEXT_STATIC.value
          value = it.title
        })
      }
      
      // Add the form items
      it.formItems?.forEach { formItem ->
        when {
          // The !! throws a NullPointerException for an item with no type. Radio items end up in
          // the list just like every other item.
          FormType.isValue(formItem.type!!, FormType.RADIO) -> {
            if (formItem.group != null) {
            }
          
            formItems.add(formItem)
          }
          else -> formItems.add(formItem)
        }
      }
    }
    
    return formItems
  }
  
  /** Read the JSON form from assets */
  @JvmStatic
  fun readForm(context: Context, path: String): Form? {
    // Only IOException, such as a missing asset, is turned into null; a Gson parse error is not
    // caught here and reaches the caller.
    return try {
      val input = context.assets.open(path)
      val reader = InputStreamReader(input, "UTF-8")
      return Gson()
        .fromJson(reader, Form::class.java)
    } catch (e: IOException) {
      e.printStackTrace()
      null
    }
  }
  
  // Replace strings
  @JvmStatic
  fun replaceStringResources(context: Context, placeholder: String): String {
    var result = placeholder
    // The lazy group stops at the first closing bracket, so "[R.string.a] and [R.string.b]" yields
    // two matches. Dropping the outer brackets leaves "R.string.a", which getResourceId resolves.
    val pattern = "\\[R.string.(.*?)]"
    val matcher = Pattern.compile(pattern).matcher(placeholder)
    while (matcher.find()) {
      val exclude = matcher.group(0)
      val input = exclude.substring(1, exclude.length - 1)
      val id = getResourceId(context, input)
      
      // An unknown name gives id 0, which passes this check; getString then throws
      // NotFoundException, which is logged, and the placeholder stays in the text.
      if (id != -1) {
        try {
          val replace = context.getString(id)
          // Matching runs on the original text while replacement runs on the result, so a
          // placeholder that appears twice is replaced everywhere at its first match.
          result = result.replace(exclude, replace)
        } catch (exception: Resources.NotFoundException) {
          Log.d(TAG, "Resources.NotFoundException replaceStringResources: name: $input id: $id")
        }
      }
    }
    
    return result
  }
  
  /** Show the date picker */
  @JvmStatic
  @JvmOverloads
  fun showDatePicker(context: Context, date: Date, minDate: Long = -2177452800000L, onDateSelected: OnDateSelected): AlertDialog {
    return showDatePicker(context, date, Date(System.currentTimeMillis()), minDate, onDateSelected)
  }
  
  @JvmStatic
  @JvmOverloads
  fun showDatePicker(context: Context, date: Date, maxDate: Date, minDate: Long = -2177452800000L, onDateSelected: OnDateSelected): AlertDialog {
    val view = View.inflate(context, Layouts.form_date_picker, null)
    val alertDialog = AlertDialog.Builder(context).create()
    val doneButton = view.findViewById<View>(ViewIds.doneButton)
    doneButton.setOnClickListener {
      val datePicker = view.findViewById<DatePicker>(ViewIds.datePicker)
      // With state saving off, the picker does not save or restore its own value, so it shows only
      // the date passed to init below.
      datePicker.isSaveFromParentEnabled = false
      datePicker.isSaveEnabled = false
      onDateSelected.onDateSelected(Date(GregorianCalendar(datePicker.year, datePicker.month,
        datePicker.dayOfMonth, 12, 0).timeInMillis))
      alertDialog.dismiss()
    }
  
    val datePicker = view.findViewById<DatePicker>(ViewIds.datePicker)
    datePicker.isSaveFromParentEnabled = false
    datePicker.isSaveEnabled = false
    datePicker.minDate = minDate
    datePicker.maxDate = maxDate.time
  
    val calendar = Calendar.getInstance()
    calendar.time = date
    // Calendar months are zero-based, as DatePicker expects, so they pass through unchanged. The
    // change listener only hides the soft keyboard.
    datePicker.init(calendar[Calendar.YEAR],
      calendar[Calendar.MONTH],
      calendar[Calendar.DAY_OF_MONTH]) {_, _, _, _ ->
    
      // Hide the keyboard when the date changes
      val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
      val windowToken = view.windowToken
      inputManager?.hideSoftInputFromWindow(windowToken, 0)
    }
    
    alertDialog.setView(view)
    alertDialog.show()
    
    return alertDialog
  }
  
  /** Show a number picker */
  @JvmStatic
  fun showNumberPicker(context: Context, default: Int, min: Int, max: Int, callback: (Int) -> Unit): AlertDialog {
    val view = View.inflate(context, Layouts.form_number_picker, null)
    val alertDialog = AlertDialog.Builder(context).create()
    val numberPicker = view.findViewById<NumberPicker>(ViewIds.numberPicker)
    val completeButton = view.findViewById<View>(ViewIds.confirmButton)
    completeButton.setOnClickListener {
      callback(numberPicker.value)
      alertDialog.dismiss()
    }
    
    numberPicker.isSaveFromParentEnabled = false
    numberPicker.isSaveEnabled = false
    numberPicker.minValue = min
    numberPicker.maxValue = max
    // The value is set after the range so that it lands inside the new min/max.
    numberPicker.value = default
    
    alertDialog.setView(view)
    alertDialog.show()
    
    return alertDialog
  }
  
  /** Show a string picker */
  @JvmStatic
  fun showStringPicker(context: Context, default: String?, values: Array<String>, callback: (String) -> Unit): AlertDialog {
    // The picker works on indices 0 to size-1 with the strings shown in their place; the callback
    // maps the chosen index back to its string.
    val view = View.inflate(context, Layouts.form_number_picker, null)
    val alertDialog = AlertDialog.Builder(context).create()
    val numberPicker = view.findViewById<NumberPicker>(ViewIds.numberPicker)
    val completeButton = view.findViewById<View>(ViewIds.confirmButton)
    completeButton.setOnClickListener {
      callback(values[numberPicker.value])
      alertDialog.dismiss()
    }
    
    // A null default selects the first entry.
    val currentIndex = if (default != null) values.indexOf(default) else 0
    
    numberPicker.isSaveFromParentEnabled = false
    numberPicker.isSaveEnabled = false
    numberPicker.minValue = 0
    // NumberPicker rejects a range larger than its displayed values, so the array is set before
    // maxValue grows to match it.
    numberPicker.displayedValues = values
    numberPicker.maxValue = values.size - 1
    numberPicker.value = currentIndex
    
    alertDialog.setView(view)
    alertDialog.show()
    
    return alertDialog
  }
}
