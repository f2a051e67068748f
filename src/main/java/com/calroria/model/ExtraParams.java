/*
 * Plain mutable key, value and label record whose count starts at zero.
 */
package com.calroria.model;

public class ExtraParams {
    public String key;

    public String value;

    public String label;

    public int count = 0;
}
