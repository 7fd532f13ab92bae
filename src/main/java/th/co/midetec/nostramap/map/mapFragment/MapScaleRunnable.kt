/*
 * Runs the runnable held by a MapScaleListener when its delayed post fires.
 */
package th.co.midetec.nostramap.map.mapFragment

internal class MapScaleRunnable(private val listener:MapScaleListener):Runnable{
    override fun run() {
        listener.runnable.run()
    }
}
