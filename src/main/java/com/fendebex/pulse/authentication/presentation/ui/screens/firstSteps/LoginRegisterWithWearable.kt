/*
 * Shows the login/register choice screen with wearable-setup copy and a back button, sending the
 * email buttons to the "register" and "login" routes.
 */
package com.fendebex.pulse.authentication.presentation.ui.screens.firstSteps

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun LoginRegisterWithWearable(navController: NavHostController) {
    // Email-only mode hides the skip button.
    LoginRegisterScreen(
        onEmailRegisterClick = {
            navController.navigate(route = "register")
        },
        onEmailLoginClick = {
            navController.navigate(route = "login")
        },
        isEmailOnly = true,
        entryPoint = "setup_wearable",
        navController = navController
    )
}
