/*
 * Hosts a navigation graph and jumps to the library screen the caller asked for through the
 * "fragment_to_open" int extra. The theme is applied before super.onCreate so it affects the
 * inflated views. The nav controller must be set before navigateToFragment runs. A missing extra
 * closes the activity at once.
 */
package com.fendebex.pulse.ui.library

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.ActivityLibraryBinding

class LibraryActivity : AppCompatActivity() {
    private lateinit var activityLibraryBinding: ActivityLibraryBinding
    var mPulseBound = false
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate and inflation, or the views would use the default theme.
        ThemeManager.applyTheme(CommonAppContext.context)

        super.onCreate(savedInstanceState)
        activityLibraryBinding = ActivityLibraryBinding.inflate(layoutInflater)
        setContentView(activityLibraryBinding.root)

        // The cast throws if navHostFragment is missing from the layout or is not a
        // NavHostFragment.
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        navController = navHostFragment.navController

        SystembarUtils.applyThemeAwareSystemBars(this, false)

        navigateToFragment()
    }

    private fun navigateToFragment() {
        val fragmentIdentifier = intent.getIntExtra("fragment_to_open", -1)

        // -1 is the default used when the extra is absent, so a launch without an identifier
        // simply finishes.
        if (fragmentIdentifier == -1) {
            finish()
            return
        }

        // Identifiers passed by the caller: 32 all setlists, 36 setlist details, 37 all songs
        when (fragmentIdentifier) {
            32 -> {
                navController.navigate(R.id.fragmentAllSetList)
            }
            36 -> {
                navController.navigate(R.id.fragmentSetList)
            }
            37 -> {
                navController.navigate(R.id.fragmentAllSongs)
            }
        }
    }
}
