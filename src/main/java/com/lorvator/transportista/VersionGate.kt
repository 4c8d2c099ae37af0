/*
 * Decides, from a server-supplied version status, whether the app's content runs normally, runs
 * under an optional update dialog, or is replaced by a full-screen block. AppVersionGate computes
 * whether any blocking flag is set and sends control either to ForcedVersionScreen or to the
 * wrapped content plus OptionalUpdateDialog. Both paths receive the same status and the caller's
 * URL callback, which is invoked only with a non-blank APK URL. Dismissing the optional dialog is
 * local Compose state, reset when the reported version fields change.
 */
package com.lorvator.transportista

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvator.transportista.data.network.AppVersionResponse

/**
 * A null status means no verdict yet, so the content is shown unblocked.
 */
@Composable
fun AppVersionGate(
    status: AppVersionResponse?,
    onOpenUpdateUrl: (String) -> Unit,
    content: @Composable () -> Unit,
) {
    // Each flag is compared with true, so a null status or null field counts as not blocking, and
    // any single true flag is enough to block.
    val shouldBlock = status?.bloqueaUso == true ||
        status?.mantenimiento == true ||
        status?.updateObligatorio == true

    if (shouldBlock) {
        ForcedVersionScreen(status = status, onOpenUpdateUrl = onOpenUpdateUrl)
        // Returning early means content is not composed at all while blocked, so none of its state
        // or effects run.
        return
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        content()
        // Drawn after content inside the Box so the dialog sits above it; the dialog itself
        // decides whether to appear.
        OptionalUpdateDialog(status = status, onOpenUpdateUrl = onOpenUpdateUrl)
    }
}

@Composable
private fun OptionalUpdateDialog(
    status: AppVersionResponse?,
    onOpenUpdateUrl: (String) -> Unit,
) {
    // Mandatory updates and maintenance are already handled by the blocking screen, so they are
    // excluded here to avoid showing both.
    val shouldShow = status != null &&
        status.updateDisponible &&
        !status.updateObligatorio &&
        !status.mantenimiento

    // Keyed on the two version fields: once dismissed, the dialog stays hidden until either value
    // changes, for example a newer current version code from the server, which recreates the state
    // from shouldShow.
    var visible by remember(status?.versionCodeActual, status?.versionInstalada) {
        mutableStateOf(shouldShow)
    }

    val urlApk = status?.urlApk.orEmpty()

    // Both checks are needed because visible can still be true from an earlier composition after
    // shouldShow turns false with unchanged keys.
    if (visible && shouldShow) {
        // With a blank URL the confirm button is disabled, leaving only dismissal or the later
        // button as ways to close.
        AlertDialog(
            onDismissRequest = { visible = false },
            confirmButton = {
                Button(
                    onClick = {
                        visible = false
                        if (urlApk.isNotBlank()) onOpenUpdateUrl(urlApk)
                    },
                    enabled = urlApk.isNotBlank(),
                ) {
                    Text("Actualizar")
                }
            },
            dismissButton = {
                TextButton(onClick = { visible = false }) {
                    Text("Más tarde")
                }
            },
            title = { Text("Actualización opcional") },
            text = {
                Text(status?.mensaje.orEmpty().ifBlank { "Hay una nueva versión de LORVATOR disponible." })
            }
        )
    }
}

/**
 * Fills the screen in place of the app, with title, message and action chosen by whether
 * maintenance is flagged.
 */
@Composable
private fun ForcedVersionScreen(
    status: AppVersionResponse?,
    onOpenUpdateUrl: (String) -> Unit,
) {
    // When maintenance and a mandatory update are both true, maintenance wins, so no update button
    // is offered.
    val isMaintenance = status?.mantenimiento == true
    val title = if (isMaintenance) "LORVATOR en mantenimiento" else "Actualización obligatoria"
    // A non-blank server message replaces the default text in either case.
    val message = status?.mensaje.orEmpty().ifBlank {
        if (isMaintenance) "Estamos realizando tareas de mantenimiento. Volvé a intentar en unos minutos."
        else "Para seguir usando LORVATOR necesitás actualizar la aplicación."
    }
    val urlApk = status?.urlApk.orEmpty()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF6F7FB))
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "LORVATOR",
                    fontSize = 28.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = title,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = message,
                    color = Color(0xFF4B5563),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Maintenance shows no button; a mandatory update gets a working button only when
                // the URL is non-blank.
                if (!isMaintenance && urlApk.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Button(
                        onClick = { onOpenUpdateUrl(urlApk) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Actualizar ahora")
                    }
                } else if (!isMaintenance) {
                    // Mandatory update with no URL shows a disabled button carrying the
                    // explanation instead of an action.
                    Spacer(Modifier.height(8.dp))
                    OutlinedButton(
                        onClick = {},
                        enabled = false,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("URL de actualización no configurada")
                    }
                }
            }
        }
    }
}
