/*
 * Stand-in for the emulator host that the start screen hands the game to: a plain activity that
 * receives the game's Uri as its intent's data.
 */
package org.ppsspp.ppsspp;

import android.app.Activity;

public class PpssppActivity extends Activity {
}
