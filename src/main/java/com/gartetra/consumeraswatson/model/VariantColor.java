/*
 * Value object filled once by its constructor. With no setters, its private fields are never
 * reassigned; callers read the code and the stock.
 */
package com.gartetra.consumeraswatson.model;

import java.io.Serializable;

/**
 * A colour variant option: its colour code (hex), description and stock.
 */
public class VariantColor implements Serializable {

    private String code;

    private String description;

    private Stock stock;

    public VariantColor(String code, String description, Stock stock) {
        this.code = code;
        this.description = description;
        this.stock = stock;
    }

    public String getCode() {
        return code;
    }

    public Stock getStock() {
        return stock;
    }
}
