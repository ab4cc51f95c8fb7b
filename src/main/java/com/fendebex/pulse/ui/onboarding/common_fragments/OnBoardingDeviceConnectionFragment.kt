package com.fendebex.pulse.ui.onboarding.common_fragments

/**
 * The shared prefix keeps these keys apart from other bundle keys.
 */
private const val ARG_DEVICE_NAME = "onboarding_connection.device_name"
private const val STATE_CONNECTING_DEVICE = "onboarding_connection.connecting_device"
private const val STATE_CONNECTING_ADDRESS = "onboarding_connection.connecting_address"
private const val STATE_CONNECTING_ATTEMPT_TOKEN = "onboarding_connection.connecting_attempt_token"
