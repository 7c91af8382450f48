/*
 * Declares an empty activity that adds nothing to TitledActivity.
 */
package com.fendenia.marionnaudfrance.ui.activity;

public final class ProductsSortingActivity extends TitledActivity {
}
