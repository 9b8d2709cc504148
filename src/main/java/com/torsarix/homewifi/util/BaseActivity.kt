package com.torsarix.homewifi.util

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import com.torsarix.homewifi.R

/**
 * The layout of an activity that calls setupToolbar holds a Toolbar with the id toolbar.
 */
abstract class BaseActivity : AppCompatActivity() {

    fun setupToolbar(homeEnabled: Boolean) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setToolbarHomeEnabled(homeEnabled)
    }

    fun setToolbarHomeEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    fun setToolbarClose(toolbarClose: ToolbarClose) {
        supportActionBar?.setHomeAsUpIndicator(toolbarClose.icon)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
