package com.fendebex.pulse.authentication.presentation.ui.screens.firstSteps

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.navigation.compose.composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.fendebex.pulse.authentication.presentation.ui.screens.forgot_password.ForgotPasswordScreen
import com.fendebex.pulse.authentication.presentation.ui.screens.login.LoginScreen
import com.fendebex.pulse.authentication.presentation.ui.screens.register.RegisterScreen
import com.fendebex.pulse.utilities.google_signin.ParseGoogleUtils

class FirstStepsToAuthenticateScreen : ComponentActivity() {

    val activity: Activity = this
    lateinit var googleSignInLauncher: ActivityResultLauncher<Intent>

    @Composable
    fun AuthenticationNavHost(startPoint: Int = 0) {
        // rememberNavController keeps the same back stack across recompositions.
        val navController = rememberNavController()
        // Start routes must match the composable route strings declared below exactly.
        var startDestination = "firstSteps"
        // START_POINT 1 opens the wearable flow and 2 the settings flow; 0 and any other value
        // stay on "firstSteps".
        when (startPoint) {
            1 -> startDestination = "firstStepsFromWearable"
            2 -> startDestination = "firstStepFromSettings"
        }
        NavHost(
            navController = navController,
            startDestination = startDestination
        ) {
            composable("firstSteps") {
                LoginRegisterScreen(
                    navHostController = navController,
                )
            }
            composable("login") {
                LoginScreen(
                    navHostController = navController,
                )
            }
            composable("firstStepsFromWearable") {
                LoginRegisterWithWearable(navController)
            }
            composable("firstStepFromSettings") {
                LoginRegisterFromSettings(navController)
            }
            composable("register") {
                RegisterScreen(
                    navHostController = navController,
                )
            }
            composable("forgotPassword") {
                ForgotPasswordScreen(
                    navHostController = navController,
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as 0, which gives the default route.
        val startPointIntent = intent.getIntExtra("START_POINT", 0)
        // Registered in onCreate because AndroidX rejects registration once the activity is
        // started, and reading this lateinit field earlier throws. Every result, including a
        // cancellation or null data, goes straight to ParseGoogleUtils.
        googleSignInLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                ParseGoogleUtils.onActivityResult(result.resultCode, result.data)
            }
        setContent {
            AuthenticationNavHost(startPoint = startPointIntent)
        }
    }
}
