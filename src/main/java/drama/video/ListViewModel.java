/*
 * ViewModel holding two separate untyped MutableLiveData instances, each created with the model
 * and never reassigned.
 */
package drama.video;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ListViewModel extends ViewModel {
    private final MutableLiveData refreshLiveData = new MutableLiveData();
    private final MutableLiveData loadMoreLiveData = new MutableLiveData();
}
