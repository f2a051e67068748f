/*
 * Adds nothing to WebNormalActivity; SearchWebNormalActivity builds on it.
 */
package com.quadatix.huati;

import com.solvelio.Activity.WebNormalActivity;

public class SportWebNormalActivity extends WebNormalActivity
    {
    }
