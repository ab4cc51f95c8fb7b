package com.fendebex.pulse.authentication.presentation.ui.screens.firstSteps

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun LoginRegisterWithWearable(navController: NavHostController) {
    // Marks the wearable flow with subscribeWearable "setup_wearable". Retry does nothing, and the
    // buttons push "register" and "login".
    LoginRegisterScreen(
        reTryLogin = {},
        onRegisterClicked = {
            navController.navigate(route = "register")
        },
        onLoginClicked = {
            navController.navigate(route = "login")
        },
        fromWearable = true,
        subscribeWearable = "setup_wearable",
        navHostController = navController
    )
}
