package unnamed

import androidx.lifecycle.MutableLiveData

/** A view model's state that observers read as LiveData and the view model sets. */
typealias ErrorStateSource<T> = MutableLiveData<T>
