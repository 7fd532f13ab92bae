package th.co.midetec.nostramap.search

/**
 * Where a search comes from: typed, voice, route endpoints, favourites, a point on the map.
 */
enum class SearchType {
    NORMAL_SEARCH, VOICE_SEARCH, ROUTE_SEARCH_START,ROUTE_CURRENT,ROUTE_SEARCH_DESTINATION,FAV_HOME,FAV_WORK,NONE,MAP
}
