package com.gartetra.consumeraswatson.model;

import java.io.Serializable;

/**
 * Only a field type of other models; no member of it is read.
 */
public class Currency implements Serializable {
}
