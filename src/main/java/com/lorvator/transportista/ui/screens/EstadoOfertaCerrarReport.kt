/*
 * No-argument callback that passes false for showReportDialog and empty strings for reportReason
 * and reportDetail, so text typed before does not carry over into a later report.
 */
package com.lorvator.transportista.ui.screens

internal class EstadoOfertaCerrarReport(
    private val showReportDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val reportReason: androidx.compose.runtime.MutableState<String>,
    private val reportDetail: androidx.compose.runtime.MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        setShowReportDialog(showReportDialog, false)
        setReportReason(reportReason, "")
        setReportDetail(reportDetail, "")
    }
}
