/*
 * Stand-in for Unity's UnityPlayerActivity, which the Unity engine supplies in a real game: a plain Activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
