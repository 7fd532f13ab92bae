package th.co.midetec.nostramap.feedbackreport

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import th.co.midetec.nostramap.utils.Event

/**
 * Click events for the four feedback options. Each is an Event, handled once, so a screen that is
 * made again does not open the option again.
 */
class FeedbackViewModel : ViewModel()
{
    private val _searchResultIncorrect = MutableLiveData<Event<Unit>>()
    private val _addEditMissingPlace = MutableLiveData<Event<Unit>>()
    private val _roadIsIncorrect = MutableLiveData<Event<Unit>>()
    private val _applicationFeedback = MutableLiveData<Event<Unit>>()



    val searchResultIncorrect:LiveData<Event<Unit>> = _searchResultIncorrect
    val addEditMissingPlace:LiveData<Event<Unit>> = _addEditMissingPlace
    val roadIsIncorrect:LiveData<Event<Unit>> = _roadIsIncorrect
    val applicationFeedback:LiveData<Event<Unit>> = _applicationFeedback






    fun onClickSearchResultIncorrect()
    {
        // postValue delivers on the main thread. Several posts made before delivery reach
        // observers only once.
        _searchResultIncorrect.postValue(Event(Unit))
    }

    fun onClickAddEditMissingPlace()
    {
        _addEditMissingPlace.postValue(Event(Unit))
    }

    fun onClickRoadIsIncorrect()
    {
        _roadIsIncorrect.postValue(Event(Unit))
    }
    fun onClickApplicationFeedback()
    {
        _applicationFeedback.postValue(Event(Unit))
    }

}
