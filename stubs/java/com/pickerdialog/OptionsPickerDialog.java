/*
 * Stand-in for an options picker dialog library: up to three wheels (NumberPickers) in a dialog,
 * either linked (the second and third lists depend on the wheels before them) or independent.
 * OK hands the three picked indexes to the listener.
 */
package com.pickerdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerDialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int option1, option2, option3;
        private String title;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public OptionsPickerDialog build() {
            return new OptionsPickerDialog(this);
        }
    }

    private final Builder builder;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<String> items1;
    private List<List<String>> items2;
    private List<List<List<String>>> items3;
    private boolean linked;
    private AlertDialog dialog;

    private OptionsPickerDialog(Builder builder) {
        this.builder = builder;
    }

    public void setLinkedPicker(List<String> options1, List<List<String>> options2, List<List<List<String>>> options3) {
        linked = true;
        items1 = options1;
        items2 = options2;
        items3 = options3;
    }

    public void setNonLinkedPicker(List<String> options1, List<String> options2, List<String> options3) {
        linked = false;
        items1 = options1;
        items2 = new ArrayList<List<String>>();
        items2.add(options2);
        items3 = new ArrayList<List<List<String>>>();
        items3.add(new ArrayList<List<String>>());
        items3.get(0).add(options3);
    }

    private List<String> second() {
        return items2.get(linked ? wheels[0].getValue() : 0);
    }

    private List<String> third() {
        return items3.get(linked ? wheels[0].getValue() : 0).get(linked ? wheels[1].getValue() : 0);
    }

    private static void fill(NumberPicker wheel, List<String> items, int selected) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(items.size() - 1, 0));
        wheel.setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[items.size()]));
        wheel.setValue(Math.min(Math.max(selected, 0), wheel.getMaxValue()));
    }

    public void showPicker() {
        Context context = builder.context;
        final LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(context);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(wheels[0], items1, builder.option1);
        fill(wheels[1], second(), builder.option2);
        fill(wheels[2], third(), builder.option3);
        if (linked) {
            wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(wheels[1], second(), 0);
                    fill(wheels[2], third(), 0);
                }
            });
            wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(wheels[2], third(), 0);
                }
            });
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setView(row)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        builder.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), row);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }
}
