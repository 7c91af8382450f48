/*
 * Empty abstract AppCompatActivity subclass that SplashActivity extends, adding no behaviour.
 */
package com.fendenia.marionnaudfrance.ui.activity;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {}
