/*
 * Robolectric tests of the children edit screen against the TotemApiRule test API. Ticking and
 * clearing rows must save each device's parental_control flag, a save refused after logout must
 * show the save error, and a network with no members must hide the list. Each test signs in first
 * and waits for background calls with waitUntil.
 */
package com.torsarix.homewifi

import android.app.Activity
import android.view.View

import com.torsarix.homewifi.ui.children.ChildrenEditActivity

import kotlinx.android.synthetic.main.activity_children_edit.*

import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChildrenEditActivityTest {

    @get:Rule
    val api = TotemApiRule()

    /**
     * MAC of the signed-in test network, used as the network id in SDK checks.
     */
    private val home = "AA:BB:CC:00:00:01"

    /**
     * Waits until four rows are laid out or the empty view shows, so tests touch rows only after
     * the data has arrived.
     */
    private fun open() = Robolectric.buildActivity(ChildrenEditActivity::class.java).setup().get().apply {
        waitUntil { childrenEditList.childCount == 4 || emptySpace.visibility == View.VISIBLE }
    }

    private fun ChildrenEditActivity.row(index: Int) = childrenEditList.getChildAt(index)

    /**
     * Saving closes the screen, so finishing signals that the save call has returned; the result
     * code tells success.
     */
    private fun ChildrenEditActivity.saved(): Boolean {
        editChildrenSave.performClick()
        waitUntil { isFinishing }
        return shadowOf(this).resultCode == Activity.RESULT_OK
    }

    @Test
    fun tickingAndClearingSaveTheParentalControlOfEachDevice() {
        val sdk = signIn()
        val screen = open()
        assertEquals(listOf("Ana's phone", "Leo's tablet", "Living room TV", "Mia's laptop"),
                (0 until 4).map { screen.row(it).visibleTexts().single() })
        // Row 1 starts as a child device; row 3 becomes one with the click below.
        assertEquals(View.VISIBLE, screen.row(1).findViewById<View>(R.id.childrenEditIsParental).visibility)
        screen.row(3).performClick()
        assertEquals(View.VISIBLE, screen.row(3).findViewById<View>(R.id.childrenEditIsParental).visibility)
        assertEquals(true, screen.saved())
        assertEquals(true, sdk.getStationProfileByDeviceId(home, "m-4").blockingGet().parental_control)

        val again = open()
        // Clear unticks every row, so after saving no profile on the network keeps parental
        // control.
        again.editChildrenClear.performClick()
        assertEquals(true, again.saved())
        assertEquals(false, sdk.getStationProfiles(home).blockingGet().any { it.parental_control })
    }

    @Test
    fun aRefusedSaveShowsItsErrorAndAnEmptyNetworkTheEmptyView() {
        val sdk = signIn()
        val screen = open()
        screen.row(1).performClick()
        // Logout drops the token, so the save request goes out without Authorization and is
        // refused.
        sdk.logout()
        screen.editChildrenSave.performClick()
        waitUntil { screen.getString(R.string.children_save_error) in screen.window.decorView.visibleTexts() }

        // A second account claims a network with no members, which gives the screen nothing to
        // list.
        signIn("cleo@example.com", "cleo-pass-3", "AA:BB:CC:00:00:03").doClaimWithPin("AA:BB:CC:00:00:03", "7719").blockingGet()
        assertEquals(View.GONE, open().childrenEditList.visibility)
    }
}
