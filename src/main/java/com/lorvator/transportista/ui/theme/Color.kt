/*
 * Declares the app's fixed color palette as ARGB constants, all with alpha FF so every color is
 * fully opaque; Theme.kt maps some of them onto Material 3 color roles.
 */
package com.lorvator.transportista.ui.theme

import androidx.compose.ui.graphics.Color

val LorvatorBlack = Color(0xFF050505)
val LorvatorWhite = Color(0xFFFFFFFF)
val LorvatorGray = Color(0xFF777777)
val LorvatorLightGray = Color(0xFFF4F4F4)
val LorvatorBorder = Color(0xFFE4E4E4)
val LorvatorGreen = Color(0xFF2EAD54)
val LorvatorSoftGreen = Color(0xFFEAF7EE)
val LorvatorRed = Color(0xFFB00020)
val LorvatorOrange = Color(0xFFFF5A1F)
val LorvatorYellow = Color(0xFFFFB000)
val LorvatorSoftOrange = Color(0xFFFFEFE7)
val LorvatorSoftYellow = Color(0xFFFFF6D8)
