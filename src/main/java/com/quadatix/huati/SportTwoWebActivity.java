/*
 * Adds nothing to TwoWebActivity; it exists only as a separate activity type.
 */
package com.quadatix.huati;

import com.solvelio.Activity.TwoWebActivity;

public class SportTwoWebActivity extends TwoWebActivity
    {
    }
