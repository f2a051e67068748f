/*
 * Contract for showing or hiding input and setting its hint and value.
 */
package com.quadatix.huati.callback;

public interface InputContentListener {

    public void toggleInput(boolean visible);

    public void setHint(String hint);

    public void setValue(String value);

}
