/*
 * Plain mutable record of key, value, label and timestamp, attached through setExtra.
 */
package com.calroria.model;

public class ExtraData {
    public String key;

    public String value;

    public String label;

    public long timestamp;
}
