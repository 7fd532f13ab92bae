package th.co.midetec.nostramap.addimg

import android.content.Context
import th.co.midetec.nostramap.utils.LoadBitmapTask
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AddImgViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * Always builds an AddImgViewModel; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AddImgViewModel(LoadBitmapTask(context)) as T
    }
}
