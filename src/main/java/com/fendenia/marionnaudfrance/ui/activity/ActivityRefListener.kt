/*
 * A Marker constructed from a TitledActivity, which it does not store.
 */
package com.fendenia.marionnaudfrance.ui.activity

import com.fendenia.marionnaudfrance.utils.Marker

class ActivityRefListener
(activity: TitledActivity) : Marker
