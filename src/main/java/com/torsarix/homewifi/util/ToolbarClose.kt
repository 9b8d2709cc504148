package com.torsarix.homewifi.util

import com.torsarix.homewifi.R

/**
 * The icon of the toolbar's home button.
 */
enum class ToolbarClose(val icon: Int) {
    BACK(R.drawable.abc_ic_ab_back_material),
    CLOSE(R.drawable.abc_ic_clear_material)
}
