/*
 * Empty abstract base over AppCompatActivity for activities to extend.
 */
package com.torvolin.smartfeeder.common.base;

import androidx.appcompat.app.AppCompatActivity;

public abstract class CoreBaseActivity extends AppCompatActivity {
}
