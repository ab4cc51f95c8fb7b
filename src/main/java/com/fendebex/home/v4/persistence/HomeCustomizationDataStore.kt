package com.fendebex.home.v4.persistence

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.homeCustomizationDataStore: DataStore<Preferences> by preferencesDataStore(name = "home_customization")

/**
 * The one preferences store of the home customization, shared by every HomeCustomizationStore.
 */
fun getDataStore(context: Context): DataStore<Preferences> = context.applicationContext.homeCustomizationDataStore
