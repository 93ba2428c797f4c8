/*
 * Builds ViewModelParams from five fields of the state holder's screen arguments, passed in
 * constructor order.
 */
package app.viewmodel

class StateHolderFactory(
    val stateHolder: ViewModelStateHolder
) : () -> ViewModelParams {
    override fun invoke(): ViewModelParams {
        // screenArgs() is called separately for each field.
        return ViewModelParams(
            stateHolder.screenArgs().config,
            stateHolder.screenArgs().gatewayConfig,
            stateHolder.screenArgs().dccModel,
            stateHolder.screenArgs().cardNumberState,
            stateHolder.screenArgs().label
        )
    }
}
