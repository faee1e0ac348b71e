package app.imageload

/** The load callback an [ImageRequestConfig] may carry; the builder sets none. */
interface LoadingDialog
