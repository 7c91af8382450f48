/*
 * Holds one address-lookup item with a moniker, partial address text, range flag and core flag.
 * There are no setters, so only reflection-based parsing can fill the values.
 */
package com.gartetra.consumeraswatson.model;

import java.io.Serializable;

public class QASData implements Serializable {

    private boolean isCore = false;

    private String moniker;

    private String partialAddress;

    private String rangeFlag;

    public String getMoniker() {
        return moniker;
    }

    public String getPartialAddress() {
        return partialAddress;
    }

    public String getRangeFlag() {
        return rangeFlag;
    }

    public boolean isCore() {
        return isCore;
    }
}
