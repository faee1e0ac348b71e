package drama.video;

import androidx.lifecycle.zzaa_2;
import androidx.lifecycle.zzau_2;

public class ListViewModel extends zzau_2 {
    /**
     * Refresh and load-more each get their own holder, created with the model.
     */
    private final zzaa_2 refreshLiveData = new zzaa_2();
    private final zzaa_2 loadMoreLiveData = new zzaa_2();
}
