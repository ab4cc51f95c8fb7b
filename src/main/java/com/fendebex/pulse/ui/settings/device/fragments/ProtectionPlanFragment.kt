package com.fendebex.pulse.ui.settings.device.fragments

/**
 * Key names are private to this file.
 */
private const val ArgIsFromOnboarding = "is_from_onboarding"
private const val ProtectionPlanLogTag = "ProtectionPlan_"
