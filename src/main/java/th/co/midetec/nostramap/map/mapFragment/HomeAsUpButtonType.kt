/*
 * Names two choices for the home-as-up button's behaviour.
 */
package th.co.midetec.nostramap.map.mapFragment

enum class HomeAsUpButtonType{
    OPEN_NAV_DRAW_MENU,
    BACK_TO_SEARCH_PAGE;
}
