/*
 * Wraps a single round number in an event object with no other behavior.
 */
package com.fendebex.pulse.ui.onboarding.eventbus

class OnboardingPowerOnSBPNotFoundHotFixEvent(val round: Int)
