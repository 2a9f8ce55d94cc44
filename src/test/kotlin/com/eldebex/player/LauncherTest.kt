/*
 * A single Robolectric check that LoginActivity, once fully set up after TestSupport.start(),
 * shows the username and password fields and a button labelled "Sign in".
 */
package com.eldebex.player

import android.view.View
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Before fun setUp() = TestSupport.start()

    @Test
    fun launcherShowsSignInForm() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<EditText>(R.id.etUser).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<EditText>(R.id.etPass).visibility)
        assertEquals("Sign in", activity.findViewById<Button>(R.id.btnLogin).text.toString())
    }
}
