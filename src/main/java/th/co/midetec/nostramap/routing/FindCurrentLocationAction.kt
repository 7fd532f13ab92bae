/*
 * This no-argument callback does nothing when invoked.
 */
package th.co.midetec.nostramap.routing

internal object FindCurrentLocationAction : () -> Unit {
    override operator fun invoke() {

    }
}
