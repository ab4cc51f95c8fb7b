/*
 * Hosts the learn navigation graph and owns the shared LearnViewModel that its fragments read. It
 * loads data once on creation and observes the load status. On an error while the network is
 * available it schedules a retry one minute later, and any other status cancels the pending retry.
 * The launch intent's home-modal flag changes three things: system bar styling on the learn
 * destination, back press finishing the activity outright, and a slide-out-bottom close animation.
 */
package com.fendebex.pulse.ui.learn

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.ActivityLearnBinding
import com.fendebex.pulse.ui.learn.model.LearnViewModel
import com.fendebex.pulse.ui.metronome.MainActivity
import java.util.Objects

class LearnActivity : AppCompatActivity() {

    private var learnViewModel: LearnViewModel? = null
    private var reloadLearnDataRunnable: Runnable? = null
    private var reloadLearnDataHandler: Handler? = null

    lateinit var navController: NavController
    lateinit var learnBinding: ActivityLearnBinding

    companion object {
        const val EXTRA_FROM_HOME_MODAL = "from_home_modal"
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is replaced by the one from learnEnglishContext before the activity
        // uses it.
        super.attachBaseContext(newBase.learnEnglishContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so it runs before any view is inflated.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        learnBinding = ActivityLearnBinding.inflate(layoutInflater)
        setContentView(learnBinding.root)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        navController = navHostFragment.navController

        applySystemBarsForDestination(navController.currentDestination?.id)
        navController.addOnDestinationChangedListener { _, destination, _ ->
            applySystemBarsForDestination(destination.id)
        }
        initLearnViewModel()
    }

    private fun applySystemBarsForDestination(destinationId: Int?) {
        // Example: launched with the flag true, on learnFragment this is true and the navigation
        // bar is not forced visible; on any other destination, or without the flag, the bar is
        // shown.
        val isHomeModalLearn = intent.getBooleanExtra(EXTRA_FROM_HOME_MODAL, false) &&
                destinationId == R.id.learnFragment
        if (!isHomeModalLearn) {
            SystembarUtils.showNavigationBar(this)
        }
        SystembarUtils.applyThemeAwareSystemBars(this, isHomeModalLearn)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (intent.getBooleanExtra(EXTRA_FROM_HOME_MODAL, false)) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the exit animation replaces the default one; API 34 and above
        // use overrideActivityTransition, older versions the deprecated call.
        if (intent.getBooleanExtra(EXTRA_FROM_HOME_MODAL, false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_CLOSE,
                    0,
                    com.fendebex.commons.R.anim.slide_out_bottom
                )
            } else {
                @Suppress("DEPRECATION")
                overridePendingTransition(0, com.fendebex.commons.R.anim.slide_out_bottom)
            }
        }
    }

    override fun onDestroy() {
        // Removes the pending retry so the handler cannot call fetchData after the activity is
        // destroyed.
        cancelReloadLearnDataTask()
        super.onDestroy()
    }

    private fun initLearnViewModel() {
        learnViewModel = ViewModelProvider(this)[LearnViewModel::class.java]
        learnViewModel?.also { viewModel ->
            viewModel.fetchData()
            viewModel.status.observe(this) { status ->
                if (status == LearnViewModel.Status.ERROR && NetworkUtils.isNetworkAvailable(this)) {
                    handleReloadLearnData()
                } else {
                    cancelReloadLearnDataTask()
                }
            }
        }
    }

    private fun handleReloadLearnData() {
        // Cancelling first keeps at most one retry pending even when ERROR is observed repeatedly.
        cancelReloadLearnDataTask()
        // LiveData observers run on the main thread, so this handler posts to the main looper.
        reloadLearnDataHandler = Handler(Objects.requireNonNull(Looper.myLooper()))
        reloadLearnDataRunnable = Runnable { learnViewModel?.fetchData() }

        reloadLearnDataHandler?.postDelayed(reloadLearnDataRunnable!!, MainActivity.ONE_MINUTE)
    }

    private fun cancelReloadLearnDataTask() {
        if (reloadLearnDataHandler != null && reloadLearnDataRunnable != null) {
            reloadLearnDataHandler?.removeCallbacks(reloadLearnDataRunnable!!)
        }
        reloadLearnDataHandler = null
        reloadLearnDataRunnable = null
    }
}
