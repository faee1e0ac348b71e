/*
 * Supplies ViewModel creation extras. It uses the optional producer's result when that is
 * non-null, and otherwise the activity's default extras, so a null producer and a producer
 * returning null end the same way.
 */
package com.fentalix.beetsshort.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
): () -> CreationExtras {

    override fun invoke(): CreationExtras {
        val extrasPro = extrasProducer?.invoke()
        return extrasPro ?: activity.defaultViewModelCreationExtras
    }

}
