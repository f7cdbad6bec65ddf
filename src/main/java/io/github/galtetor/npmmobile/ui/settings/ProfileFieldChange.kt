/*
 * Routes each profile text field's input into the matching ProfileViewModel property, with one
 * instance per field.
 */
package io.github.galtetor.npmmobile.ui.settings

/** Text field change handlers of the profile screen, selected by [field]. */
class ProfileFieldChange(private val model: ProfileViewModel, private val field: Byte) : Function1<String, Unit> {
 override operator fun invoke(text: String) {
  // Ids 0 to 5 store the text unchanged; every other id edits the setup code.
  when (field) {
    0.toByte() -> {
 // The name is stored as typed; the blank check happens in ProfileAction when saving.
 model.name = text
 }
    1.toByte() -> {
 model.nickname = text
 }
    2.toByte() -> {
 model.email = text
 }
    3.toByte() -> {
 model.currentPassword = text
 }
    4.toByte() -> {
 // Length is checked only when the password change is clicked.
 model.newPassword = text
 }
    5.toByte() -> {
 model.confirmPassword = text
 }
    else -> {
 // Keeps only digits, at most six of them
 // For example, "12a34-5678" becomes "123456".
 model.setupCode = text.filter { it.isDigit() }.take(6)
 }
  }
 }
}
