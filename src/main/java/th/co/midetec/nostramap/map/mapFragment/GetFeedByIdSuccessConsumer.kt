package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.geometry.Point
import io.reactivex.functions.Consumer
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi

/**
 * on get feed by id success handler
 * Creates a point from the feed and passes it to onSuccess
 */
class GetFeedByIdSuccessConsumer(private val onSuccess: (Point) -> Unit) : Consumer<FeedPoi> {
    override fun accept(it: FeedPoi) {
        it.apply {
            // The point has no spatial reference. The receiver must supply one or assume one.
            val point = Point(longitude, latitude)
            onSuccess(point)
        }

    }


}
