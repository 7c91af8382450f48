/*
 * Checks form view holders against their FormItem validation settings and collects a
 * FormValidatorError for each failure. The public validate picks the visible holders and runs a
 * per-item check chosen by validationKeyPath, writing each error message into the holder's error.
 * The alternate-field and confirm-password checks look up a partner holder by id through
 * FormFinder in the full list. validationPrompt is separate: it tests one holder's value against
 * each regex rule, rewrites rule markers in a prompt into color attributes and stores the result
 * as another holder's value.
 */
package com.gartetra.common.form.validator

import android.text.TextUtils
import com.fendenia.marionnaudfrance.R.string as Strings
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.utils.FormFinder
import com.gartetra.common.form.viewholder.VHFormItem
import com.gartetra.common.form.viewholder.VHFormItemInternationalPhoneNumber
import java.util.LinkedList
import java.util.regex.Pattern

object FormValidator {
  
  /** Validate all form items */
  fun validate(formItemList: List<VHFormItem<*, *>>): LinkedList<FormValidatorError> {
    val errors = LinkedList<FormValidatorError>()
    // Only visible holders are checked, but the full list is passed on, so a partner field may be
    // hidden.
    val formItemViews = formItemList.filter {
      (it.isVisible)
    }
    
    formItemViews.forEach {
      // Holders with no FormItem are skipped.
      val rule = it.formItem ?: return@forEach
      errors.addAll(validate(formItemList, it, rule))
    }
    
    return errors
  }
  
  /** Return true if item is not empty */
  private fun isNotEmpty(item: VHFormItem<*, *>): Boolean {
    // Null, an empty string and false count as empty; any other value, including 0, counts as
    // filled.
    val value = item.value
    return when {
      value is String && TextUtils.isEmpty(value) -> false
      value is Boolean && !value -> false
      value == null -> false
      else -> true
    }
  }
  
  /** Return true if the item is empty */
  private fun isEmpty(item: VHFormItem<*, *>): Boolean {
    return !isNotEmpty(item)
  }
  
  /**
   * Validate a form item
   *
   * @return the validation errors
   */
  private fun validate(formItemList: List<VHFormItem<*, *>>, item: VHFormItem<*, *>, formItem: FormItem): LinkedList<FormValidatorError> {
    val context = item.itemView.context
    
    val value: Any? = when (item) {
      is VHFormItemInternationalPhoneNumber -> {
        // A value of "+33 6 12 34" splits into 4 parts, so the text after the first space becomes
        // "61234" and the prefix is dropped. A null value becomes "".
        val size = item.value.toString().split(" ").size
        var value = item.value
        if (size >= 2) {
          value = value.toString().substringAfter(" ").replace(" ", "")
        }
        
        value ?: ""
      }
      else -> item.value
    }
    
    val errors = LinkedList<FormValidatorError>()
  
    // An item with no key path is never checked.
    if (formItem.validationKeyPath == null) return errors
    
    val validationRules = formItem.validationRules
    
    when (formItem.validationKeyPath) {
      "alternateField" -> {
        val matchingItem = FormFinder.getViewHolderFromId(formItemList, formItem.validationCheckId)
        // An error is added only when both this field and its partner are empty; if no partner is
        // found the item passes.
        if (matchingItem == null || isNotEmpty(matchingItem) || isNotEmpty(item)) {
          return errors
        }
        
        val error = FormValidatorError.Builder(context, formItem)
          .setMessage(Strings.fieldRequired)
          .build()
        errors.add(error)
        item.error = error.message
      }
      
      "confirmPassword" -> {
        val matchingItem = FormFinder.getViewHolderFromId(formItemList, formItem.validationCheckId)
        // Equal values, or no partner found, fail only when empty; different values give a
        // mismatch. The cast throws if the value is null or not text.
        if (matchingItem == null || value == matchingItem.value) {
          if (TextUtils.isEmpty(value as CharSequence)) {
            val error = FormValidatorError.Builder(context, formItem)
              .setMessage(Strings.passwordError)
              .build()
            errors.add(error)
            item.error = error.message
          }
        } else {
          val error = FormValidatorError.Builder(context, formItem)
            .setMessage(Strings.passwordMismatch)
            .build()
          errors.add(error)
          item.error = error.message
        }
      }
      
      "email" -> {
        if (!FormValidatorUtils.isValidEmail(value as CharSequence)) {
          val error = FormValidatorError.Builder(context, formItem)
            .setMessage(Strings.invalidEmail)
            .build()
          errors.add(error)
          item.error = error.message
        }
      }
      
      "phone" -> {
        if (!FormValidatorUtils.isValidPhone(value as CharSequence)) {
          val error = FormValidatorError.Builder(context, formItem)
            .setMessage(Strings.invalidPhone)
            .build()
          errors.add(error)
          item.error = error.message
        }
      }
      
      "regex" -> {
        if (validationRules == null) return errors
        for (rule in validationRules) {
          // find() accepts a partial match: a rule of "[0-9]" passes "ab1". Each failing rule adds
          // its own error, and item.error keeps the last one.
          val pattern = Pattern.compile(rule.regexPattern)
          val matcher = pattern.matcher(value as CharSequence)
          if (!matcher.find()) {
            val error = FormValidatorError.Builder(context, formItem)
              .setUseResource(formItem.useResources())
              .setMessage(rule.message)
              .build()
            errors.add(error)
            item.error = error.message
          }
        }
      }
      
      "requiredField" -> if (isEmpty(item)) {
        val error = FormValidatorError.Builder(context, formItem)
          .setMessage(Strings.fieldRequired)
          .build()
        errors.add(error)
        item.error = error.message
      }
      
      "password" -> {
        // Same loop as "regex" but with one fixed message, so several failing rules add identical
        // errors.
        if (validationRules == null) return errors
        for (rule in validationRules) {
          val pattern = Pattern.compile(rule.regexPattern)
          val matcher = pattern.matcher(value as CharSequence)
          if (!matcher.find()) {
            val error = FormValidatorError.Builder(context, formItem)
              .setMessage(Strings.passwordError)
              .build()
            errors.add(error)
            item.error = error.message
          }
        }
      }
    }
    
    return errors
  }
  
  /**
   * Check if the formItem has validationRules and a validation prompt id and execute validation prompt
   *
   * @param formItemList: [List<VHFormItem<*, *>>] list of viewHolder for look up.
   * @param viewHolder: [VHFormItem<*, *>] viewHolder whose value is checked against the rules
   * @param formItem: [FormItem] form item of the viewHolder.
   * @param errorColor: [String] error color
   */
  fun validationPrompt(formItemList: List<VHFormItem<*, *>>?, viewHolder: VHFormItem<*, *>?, formItem: FormItem?, errorColor: String?) {
    // Nothing happens without rules, a prompt id or a found prompt holder.
    val validationRules = formItem?.validationRules ?: return
    if (formItemList == null || formItem == null) return
    
    var prompt: String? = null
  
    val item = if (formItem.validationPromptId != null) {
      prompt = formItem.validationPrompt
      FormFinder.getViewHolderFromId(formItemList, formItem.validationPromptId)
    } else null
    
    if (item == null) return
    
    // The prompt holder's value is overwritten after the loop, even when the prompt is null.
    for (rule in validationRules) {
      val ruleRegex = rule.regexPattern
      val ruleID = rule.ruleId
  
      // Check if the rule pass
      val p = Pattern.compile(ruleRegex)
      val m = p.matcher(viewHolder?.value as CharSequence?)
      val isRulePassed = m.find()
      
      if (prompt != null) {
        // Updates the rule prompt label with color based on the "is rule valid" state
        val ruleIdToLookFor = "rule='$ruleID'"
        val ruleColor = if (isRulePassed) "color='${formItem.validColor}'" else "color='$errorColor'"
        // For rule id "len" that passes, the marker "rule='len'" becomes "color='" + validColor +
        // "'"; a failing rule gets errorColor instead.
        prompt = prompt.replace(ruleIdToLookFor, ruleColor)
      }
    }
  
    // update the UI for the prompt label
    item.value = prompt
  }
}
