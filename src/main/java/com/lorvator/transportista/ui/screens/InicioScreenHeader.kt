/*
 * Draws the home screen header: a greeting that uses the session's name, and a rounded pill
 * holding an Activo/Inactivo label beside a switch. The layout depends on the width the enclosing
 * BoxWithConstraints offers, and the wide layout uses slightly larger text. The switch keeps no
 * state of its own. It calls vm.toggleActive(), and it moves only when the caller passes in a new
 * active value. Reading sessionState.value during composition makes the header recompose when the
 * session changes.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvator.transportista.model.TransportistaSession
import com.lorvator.transportista.ui.theme.LorvatorBorder
import com.lorvator.transportista.ui.theme.LorvatorGray
import com.lorvator.transportista.ui.theme.LorvatorOrange
import com.lorvator.transportista.viewmodel.MainViewModel

/**
 * The greeting and availability switch atop InicioScreen. Extension on BoxWithConstraintsScope so
 * maxWidth is the width offered to this box, not the screen width. Must be called inside a
 * BoxWithConstraints.
 */
@Composable
internal fun BoxWithConstraintsScope.InicioScreenHeader(
    sessionState: State<TransportistaSession?>,
    active: Boolean,
    vm: MainViewModel
) {
        // Narrow screens stack the greeting above the status switch
        if (maxWidth < 390.dp) {
            // A width of 360dp lands here and 411dp lands in the Row branch; spacedBy puts a 12dp
            // gap between the greeting, the subtitle and the pill.
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // When the session is null, the elvis fallback makes this read "Buen día,
                // Transportista".
                Text(
                    text = "Buen día, ${sessionState.value?.nombre ?: "Transportista"}",
                    fontSize = 27.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 31.sp
                )
                Text(
                    "Estás conectado y listo para recibir solicitudes.",
                    color = LorvatorGray,
                    fontSize = 15.sp,
                    lineHeight = 19.sp
                )
                // Background and border share the same 30dp shape so the outline traces the fill.
                // The padding comes after both so the white fill covers it. Only the start side is
                // padded, leaving the switch flush against the right edge.
                Row(
                    Modifier.background(Color.White, RoundedCornerShape(30.dp))
                        .border(1.dp, LorvatorBorder, RoundedCornerShape(30.dp))
                        .padding(start = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label comes from the same active flag as the switch, so the two always
                    // agree.
                    Text(if (active) "Activo" else "Inactivo", fontWeight = FontWeight.SemiBold)
                    // The new checked value is ignored and the view model is told to toggle. The
                    // switch flips only once active comes back changed.
                    Switch(
                        checked = active,
                        onCheckedChange = { vm.toggleActive() },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = LorvatorOrange
                        )
                    )
                }
            }
        } else {
            // CenterVertically lines the pill up with the middle of the two-line text column.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the text whatever width is left after the pill is measured, so
                // a long name wraps instead of pushing the switch out of view.
                Column(Modifier.weight(1f)) {
                    Text(
                        text = "Buen día, ${sessionState.value?.nombre ?: "Transportista"}",
                        fontSize = 31.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 35.sp
                    )
                    Text(
                        "Estás conectado y listo para recibir solicitudes.",
                        color = LorvatorGray,
                        fontSize = 16.sp,
                        lineHeight = 20.sp
                    )
                }
                // This is the same pill as in the narrow branch, so a change to one must be copied
                // to the other.
                Row(
                    Modifier.background(Color.White, RoundedCornerShape(30.dp))
                        .border(1.dp, LorvatorBorder, RoundedCornerShape(30.dp))
                        .padding(start = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(if (active) "Activo" else "Inactivo", fontWeight = FontWeight.SemiBold)
                    Switch(
                        checked = active,
                        onCheckedChange = { vm.toggleActive() },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = LorvatorOrange
                        )
                    )
                }
            }
        }
}
