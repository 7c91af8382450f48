/*
 * Value object filled once by its constructor. With no setters, its private fields are never
 * reassigned; callers read the shown label and the stock.
 */
package com.gartetra.consumeraswatson.model;

import java.io.Serializable;

/**
 * A size (or other text) variant option: its code, the label shown and stock.
 */
public class VariantString implements Serializable {

    private String code;

    private String description;

    private Stock stock;

    public VariantString(String code, String description, Stock stock) {
        this.code = code;
        this.description = description;
        this.stock = stock;
    }

    public String getDescription() {
        return description;
    }

    public Stock getStock() {
        return stock;
    }
}
