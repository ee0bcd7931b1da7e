/*
 * Stand-in for the localization library (com.akexorcist:localization), not served here: it keeps the chosen
 * locale, gives the activity a context and resources in that locale, and recreates the activity when the
 * locale changes.
 */
package com.akexorcist.localizationactivity.core

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import java.util.Locale

interface OnLocaleChangedListener {
    fun onBeforeLocaleChanged()
    fun onAfterLocaleChanged()
}

class LocalizationActivityDelegate(private val activity: Activity) {

    private val listeners = mutableListOf<OnLocaleChangedListener>()
    private var currentLanguage: Locale? = null

    fun addOnLocaleChangedListener(listener: OnLocaleChangedListener) {
        listeners.add(listener)
    }

    fun onCreate() {
        currentLanguage = getLanguage(activity)
    }

    /** A change made while the activity was away recreates it. */
    fun onResume(context: Context) {
        if (currentLanguage != null && getLanguage(context) != currentLanguage) {
            activity.recreate()
        }
    }

    fun attachBaseContext(context: Context): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(getLanguage(context))
        return context.createConfigurationContext(configuration)
    }

    fun getApplicationContext(applicationContext: Context): Context = applicationContext

    fun getResources(resources: Resources): Resources = resources

    fun setLanguage(context: Context, language: String) = setLanguage(context, Locale(language))

    fun setLanguage(context: Context, language: String, country: String) = setLanguage(context, Locale(language, country))

    fun setLanguage(context: Context, locale: Locale) {
        if (locale.toString() == getLanguage(context).toString()) return
        listeners.forEach { it.onBeforeLocaleChanged() }
        preferences(context).edit().putString(KEY_LANGUAGE, locale.toString()).apply()
        currentLanguage = locale
        if (activity.window?.peekDecorView() == null) {
            // Nothing is shown yet: what the activity is about to show takes the new locale.
            val resources = activity.resources
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)
            @Suppress("DEPRECATION")
            resources.updateConfiguration(configuration, resources.displayMetrics)
            listeners.forEach { it.onAfterLocaleChanged() }
        } else {
            // After the call that asked for it, which may be a click still being handled.
            Handler(Looper.getMainLooper()).post {
                activity.recreate()
                listeners.forEach { it.onAfterLocaleChanged() }
            }
        }
    }

    fun getLanguage(context: Context): Locale {
        val saved = preferences(context).getString(KEY_LANGUAGE, null) ?: return Locale.getDefault()
        val parts = saved.split('_')
        return if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
    }

    private fun preferences(context: Context) =
        context.applicationContext.getSharedPreferences("localization", Context.MODE_PRIVATE)

    private companion object {
        const val KEY_LANGUAGE = "language"
    }
}
