package drama.video;

import androidx.lifecycle.ViewModel;

import app.recommend.ui.BaseRepository;

/**
 * The base of view models that take their repository when they are made; null when a subclass has none.
 */
public abstract class BaseViewModel extends ViewModel {

    protected final BaseRepository repository;

    protected BaseViewModel(BaseRepository repository) {
        this.repository = repository;
    }
}
