package app.model

data class LanguageBean(
    val name: String,
    var isSelect: Boolean,
    val code: String
)
