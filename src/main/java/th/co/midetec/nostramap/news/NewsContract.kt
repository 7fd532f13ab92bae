/*
 * Splits the news screen into NewsAction, which the activity calls on create and destroy, and
 * NewsView, through which the presenter drives the screen.
 */
package th.co.midetec.nostramap.news

import android.os.Bundle
import th.co.midetec.nostramap.model.NewsContentSort

interface NewsContract {

    interface NewsAction{
        fun viewCreate()
        fun viewDestroy()
    }

    interface NewsView{
        fun initToolbar()
        fun initRecycler(list: List<NewsContentSort>)
        fun logging(logFunction :String,bundle : Bundle)
        fun showNoData()
    }
}
