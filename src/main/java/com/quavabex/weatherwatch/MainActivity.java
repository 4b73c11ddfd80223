/*
 * Empty activity that both the launcher and a tapped push notification open.
 */
package com.quavabex.weatherwatch;

import android.app.Activity;

public class MainActivity extends Activity {
}
