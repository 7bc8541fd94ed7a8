/*
 * A plain Activity with no layout or behaviour of its own.
 */
package com.elvilio.air;

import android.app.Activity;

public class GetCertActivity extends Activity {
}
