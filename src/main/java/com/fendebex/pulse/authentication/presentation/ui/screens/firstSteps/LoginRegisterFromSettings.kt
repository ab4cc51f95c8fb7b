/*
 * Shows the login/register choice screen with a close (X) button, sending the two email buttons to
 * the "register" and "login" routes.
 */
package com.fendebex.pulse.authentication.presentation.ui.screens.firstSteps

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun LoginRegisterFromSettings(navController: NavHostController) {
    // Close navigation also hides the skip button and pops the back stack.
    LoginRegisterScreen(
        onEmailRegisterClick = {
            navController.navigate(route = "register")
        },
        onEmailLoginClick = {
            navController.navigate(route = "login")
        },
        isCloseNavigation = true,
        navController = navController
    )
}
