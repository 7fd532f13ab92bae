/*
 * States a search moves through, from idle to finished or not found.
 */
package th.co.midetec.nostramap.search

enum class SearchStatusType{
    IDLE,LOADING,FINISH, TEXT_CHANGED, RESULT_NOT_FOUND
}
