/*
 * No-argument callback that passes the id of the vehiculo captured at construction to
 * vm.eliminarVehiculo each time it runs.
 */
package com.lorvator.transportista.ui.screens

internal class EditarVehiculoEliminar(
    private val vm: com.lorvator.transportista.viewmodel.MainViewModel,
    private val vehiculo: com.lorvator.transportista.data.network.VehiculoDto
) : Function0<Unit> {
    override fun invoke() {
        vm.eliminarVehiculo(vehiculo.id)
    }
}
