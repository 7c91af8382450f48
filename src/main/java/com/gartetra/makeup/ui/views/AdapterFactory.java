/*
 * Supplies the zero-argument Kotlin function that lazily builds the filter adapter; INSTANCE is
 * the single shared factory, and every invoke returns a fresh adapter.
 */
package com.gartetra.makeup.ui.views;

import com.gartetra.makeup.ui.adapter.FilterAdapter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AdapterFactory extends Lambda<FilterAdapter> implements Function0<FilterAdapter> {
    public static final AdapterFactory INSTANCE = new AdapterFactory();

    AdapterFactory() {
        super(0);
    }

    @Override
    public final
    FilterAdapter invoke() {
        return new FilterAdapter();
    }
}
