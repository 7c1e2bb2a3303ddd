/*
 * Persists the SDK's general settings in a single private SharedPreferences file, which is opened
 * lazily on first property access. Each property maps to a fixed key from the companion object.
 * Getters read the stored value or fall back to a default, and setters write through the androidx
 * edit helper. Status properties are kept as raw strings whose defaults come from the status
 * enums, while the environment is stored by its enum name. The constructor's version string only
 * affects the key of the per-version session counter.
 */
package com.obnenor.gandalf.core

import android.content.Context
import androidx.core.content.edit
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.network.Environment

class GeneralStorage(private val context: Context, private val version: String) {

    /**
     * Lazy, so the preferences file is not opened until a property is first read or written; every
     * accessor then shares this one instance.
     */
    private val prefs by lazy {
        context.getSharedPreferences(GENERAL_PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * A missing token reads as an empty string, never null.
     */
    var authToken: String
        get() = prefs.getString(KEY_AUTH_TOKEN, "")!!
        set(value) {
            // The edit helper applies rather than commits by default, so later getters see the new
            // value at once while the disk write happens asynchronously.
            prefs.edit {
                putString(KEY_AUTH_TOKEN, value)
            }
        }

    var authorizationStatus: String
        get() = prefs.getString(KEY_AUTHORIZATION_STATUS, AuthorizationStatus.UNKNOWN.stringValue)!!
        set(value) {
            prefs.edit {
                putString(KEY_AUTHORIZATION_STATUS, value)
            }
        }

    var clientId: String
        get() = prefs.getString(KEY_CLIENT_ID, "")!!
        set(value) {
            prefs.edit {
                putString(KEY_CLIENT_ID, value)
            }
        }

    var environment: Environment
        get() {
            // A missing key yields PROD's name, so a fresh install resolves to the production
            // environment.
            val envName = prefs.getString(KEY_ENVIRONMENT, Environment.PROD.name)!!
            return Environment.fromValue(envName)
        }
        set(value) {
            prefs.edit {
                putString(KEY_ENVIRONMENT, value.name)
            }
        }

    var firstInstalledVersion: String
        get() = prefs.getString(KEY_FIRST_INSTALLED_VERSION, "")!!
        set(value) {
            prefs.edit {
                putString(KEY_FIRST_INSTALLED_VERSION, value)
            }
        }

    /**
     * Zero is returned until a launch date has been stored, so callers can treat 0 as not yet
     * recorded.
     */
    var firstLaunchDate: Long
        get() = prefs.getLong(KEY_FIRST_LAUNCH_DATE, 0)
        set(value) {
            prefs.edit {
                putLong(KEY_FIRST_LAUNCH_DATE, value)
            }
        }

    var globalSessionCounter: Int
        get() = prefs.getInt(KEY_SESSION_COUNTER, 0)
        set(value) {
            prefs.edit {
                putInt(KEY_SESSION_COUNTER, value)
            }
        }

    var inAppStatus: String
        get() = prefs.getString(KEY_IN_APP_STATUS, InAppStatus.NEVER_PURCHASED.stringValue)!!
        set(value) {
            prefs.edit {
                putString(KEY_IN_APP_STATUS, value)
            }
        }

    var languageConfig: String
        get() = prefs.getString(KEY_LANGUAGE, "")!!
        set(value) {
            prefs.edit {
                putString(KEY_LANGUAGE, value)
            }
        }

    var purchasedInAppProducts: Set<String>
        get() = prefs.getStringSet(KEY_PURCHASED_INAPPS, setOf())!!
        set(value) {
            prefs.edit {
                putStringSet(KEY_PURCHASED_INAPPS, value)
            }
        }

    var purchasedSubsProducts: Set<String>
        get() = prefs.getStringSet(KEY_PURCHASED_SUBS, setOf())!!
        set(value) {
            prefs.edit {
                putStringSet(KEY_PURCHASED_SUBS, value)
            }
        }

    /**
     * Returns null when no referrer was saved, and setting null removes the key.
     */
    var referrerId: String?
        get() = prefs.getString(KEY_REFERRER, null)
        set(value) {
            prefs.edit {
                putString(KEY_REFERRER, value)
            }
        }

    /**
     * The version is appended to the key, so version "1.2" counts under "session_counter_1.2"
     * while globalSessionCounter keeps using "session_counter"; each new version starts again from
     * 0.
     */
    var sessionsPerVersion: Int
        get() = prefs.getInt(KEY_SESSION_COUNTER + "_" + version, 0)
        set(value) {
            prefs.edit {
                putInt(KEY_SESSION_COUNTER + "_" + version, value)
            }
        }

    var subscriptionState: String
        get() = prefs.getString(KEY_SUBSCRIPTION_STATE, SubscriptionState.INACTIVE.stringValue)!!
        set(value) {
            prefs.edit {
                putString(KEY_SUBSCRIPTION_STATE, value)
            }
        }

    var turnOffGeoIP: Boolean
        get() = prefs.getBoolean(KEY_GEO_IP, false)
        set(value) {
            prefs.edit { putBoolean(KEY_GEO_IP, value) }
        }

    var usedDefaultCampaignTypes: Set<String>
        get() = prefs.getStringSet(KEY_USED_DEFAULT_CAMPAIGNS, setOf())!!
        set(value) {
            prefs.edit {
                putStringSet(KEY_USED_DEFAULT_CAMPAIGNS, value)
            }
        }

    /**
     * After the key is removed, authToken reads back as the empty-string default rather than the
     * old token.
     */
    fun removeAuthToken() {
        prefs.edit { remove(KEY_AUTH_TOKEN) }
    }

    companion object {
        private const val GENERAL_PREFS_NAME = "gandalf.general.prefs"
        private const val KEY_AUTHORIZATION_STATUS = "authorization_status"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_CLIENT_ID = "client_id"
        private const val KEY_ENVIRONMENT = "environment"
        private const val KEY_FIRST_INSTALLED_VERSION = "first_version"
        private const val KEY_FIRST_LAUNCH_DATE = "first_launch"
        private const val KEY_USED_DEFAULT_CAMPAIGNS = "used_default_campaigns"
        private const val KEY_GEO_IP = "geo_ip"
        private const val KEY_IN_APP_STATUS = "in_app_status"
        private const val KEY_LANGUAGE = "language_config"
        private const val KEY_PURCHASED_INAPPS = "purch_products"
        private const val KEY_PURCHASED_SUBS = "purch_subs_products"
        private const val KEY_REFERRER = "referrer"
        private const val KEY_SESSION_COUNTER = "session_counter"
        private const val KEY_SUBSCRIPTION_STATE = "subscription_state"
    }
}
