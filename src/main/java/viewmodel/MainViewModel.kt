package viewmodel

import androidx.lifecycle.ViewModel

/** MainActivity's view model; the shell keeps no state of its own in it. */
class MainViewModel : ViewModel()
