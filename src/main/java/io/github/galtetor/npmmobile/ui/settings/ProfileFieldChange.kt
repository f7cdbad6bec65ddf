package io.github.galtetor.npmmobile.ui.settings

/** Text field change handlers of the profile screen, selected by [field]. */
class ProfileFieldChange(private val model: ProfileViewModel, private val field: Byte) : Function1<String, Unit> {
 override operator fun invoke(text: String) {
  // Ids 0 to 5 store the text unchanged; every other id edits the setup code.
  when (field) {
    0.toByte() -> {
 val setEditable = { value: String -> model.name = value }
 setEditable(text)
 }
    1.toByte() -> {
 val setEditable = { value: String -> model.nickname = value }
 setEditable(text)
 }
    2.toByte() -> {
 val setEditable = { value: String -> model.email = value }
 setEditable(text)
 }
    3.toByte() -> {
 val setEditable = { value: String -> model.currentPassword = value }
 setEditable(text)
 }
    4.toByte() -> {
 val setEditable = { value: String -> model.newPassword = value }
 setEditable(text)
 }
    5.toByte() -> {
 val setEditable = { value: String -> model.confirmPassword = value }
 setEditable(text)
 }
    else -> {
 // Keeps only digits, at most six of them
 val setEditable = { value: String -> model.setupCode = value.filter { it.isDigit() }.take(6) }
 // For example, "12a34-5678" becomes "123456".
 setEditable(text)
 }
  }
 }
}
