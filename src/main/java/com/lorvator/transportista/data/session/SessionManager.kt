/*
 * Persists the signed-in transportista's session in a preferences DataStore and exposes it as a
 * flow. saveSession writes every field in one edit, sessionFlow maps each stored snapshot back to
 * a TransportistaSession, and clearSession empties the store so the flow emits null. Whether a
 * session exists depends only on a stored token; the other fields fall back to defaults when
 * absent.
 */
package com.lorvator.transportista.data.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.lorvator.transportista.model.TransportistaSession
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/** The app's preferences DataStore, where the session lives. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "lorvator_sesion")

class SessionManager(private val context: Context) {

    // These string names are what is written on disk, so renaming one leaves values saved under
    // the old name unread.
    private object Keys {
        val token              = stringPreferencesKey("token")
        val id                 = longPreferencesKey("id")
        val nombre             = stringPreferencesKey("nombre")
        val apellido           = stringPreferencesKey("apellido")
        val username           = stringPreferencesKey("username")
        val disponibilidad     = stringPreferencesKey("disponibilidad")
        val estadoValidacion   = stringPreferencesKey("estado_validacion")
        val esLorvator          = booleanPreferencesKey("es_lorvator")
        val viajesRealizados   = intPreferencesKey("viajes_realizados")
    }

    // Emits null while no token is stored; read errors fall back to empty preferences.
    val sessionFlow: Flow<TransportistaSession?> = context.dataStore.data
        .catch { e ->
            if (e is IOException) emit(emptyPreferences()) else throw e
        }
        .map { prefs ->
            val token = prefs[Keys.token] ?: return@map null
            // Missing fields take defaults, so a store holding only a token yields id 0, empty
            // names, ACTIVO, PENDIENTE, false and 0 trips.
            TransportistaSession(
                id               = prefs[Keys.id] ?: 0L,
                nombre           = prefs[Keys.nombre] ?: "",
                apellido         = prefs[Keys.apellido] ?: "",
                username         = prefs[Keys.username] ?: "",
                token            = token,
                disponibilidad   = prefs[Keys.disponibilidad] ?: "ACTIVO",
                estadoValidacion = prefs[Keys.estadoValidacion] ?: "PENDIENTE",
                esLorvator        = prefs[Keys.esLorvator] ?: false,
                viajesRealizados = prefs[Keys.viajesRealizados] ?: 0,
            )
        }

    suspend fun saveSession(session: TransportistaSession) {
        // All nine keys are set inside one edit transaction, so collectors of sessionFlow never
        // see a half-written session.
        context.dataStore.edit { prefs ->
            prefs[Keys.token]            = session.token
            prefs[Keys.id]               = session.id
            prefs[Keys.nombre]           = session.nombre
            prefs[Keys.apellido]         = session.apellido
            prefs[Keys.username]         = session.username
            prefs[Keys.disponibilidad]   = session.disponibilidad
            prefs[Keys.estadoValidacion] = session.estadoValidacion
            prefs[Keys.esLorvator]        = session.esLorvator
            prefs[Keys.viajesRealizados] = session.viajesRealizados
        }
    }

    suspend fun clearSession() {
        // clear removes every key in this DataStore, not just those listed in Keys; with no token
        // left, sessionFlow then emits null.
        context.dataStore.edit { it.clear() }
    }
}
