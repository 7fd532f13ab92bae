package th.co.midetec.nostramap.feedbackreport

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Click events for the four feedback options. The Unit value carries no data; only the emission
 * matters.
 */
class FeedbackViewModel : ViewModel()
{
    private val _searchResultIncorrect = MutableLiveData<Unit>()
    private val _addEditMissingPlace = MutableLiveData<Unit>()
    private val _roadIsIncorrect = MutableLiveData<Unit>()
    private val _applicationFeedback = MutableLiveData<Unit>()



    val searchResultIncorrect:LiveData<Unit> = _searchResultIncorrect
    val addEditMissingPlace:LiveData<Unit> = _addEditMissingPlace
    val roadIsIncorrect:LiveData<Unit> = _roadIsIncorrect
    val applicationFeedback:LiveData<Unit> = _applicationFeedback






    fun onClickSearchResultIncorrect()
    {
        // postValue delivers on the main thread. Several posts made before delivery reach
        // observers only once.
        _searchResultIncorrect.postValue(Unit)
    }

    fun onClickAddEditMissingPlace()
    {
        _addEditMissingPlace.postValue(Unit)
    }

    fun onClickRoadIsIncorrect()
    {
        _roadIsIncorrect.postValue(Unit)
    }
    fun onClickApplicationFeedback()
    {
        _applicationFeedback.postValue(Unit)
    }

}
