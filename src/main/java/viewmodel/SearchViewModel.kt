package viewmodel

import app.drama.list.DramaListViewModel

/** The search screen's view model: DramaListViewModel's search under the names SearchActivity calls. */
class SearchViewModel : DramaListViewModel() {
    /** Results, or the recommendations when nothing matches, page by page. */
    val pagingState get() = hotListStateView

    /** A failed request: its load type with the result true. */
    val loadFinished get() = listStateView

    fun search(keyword: String, index: Int = 1) = searchDrama(keyword, index)

    /** No keyword: the trending list. */
    fun clear() = searchDrama("")
}
