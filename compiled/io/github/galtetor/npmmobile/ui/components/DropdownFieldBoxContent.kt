/*
 * Draws the inside of an exposed dropdown box: a read-only outlined field showing the selected
 * option's label, and a menu listing every option. The expanded state is shared. The trailing
 * arrow reads it, and dismissing the menu or picking an option sets it to false. Each option is a
 * triple whose second element is the text shown and whose first element is the value handed to
 * onSelect.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

// Content of the dropdown field's ExposedDropdownMenuBox: a read-only text field and its menu.
class DropdownFieldBoxContent(
    val selected: Triple<*, String?, *>?,
    val icon: ImageVector?,
    val supporting: String?,
    val label: String,
    val expanded: MutableState<Boolean>,
    val options: List<Triple<*, String, *>>,
    val onSelect: (Any?) -> Unit
) : (ExposedDropdownMenuBoxScope, Composer, Int) -> Unit {
    /**
     * The box scope is needed so that menuAnchor and ExposedDropdownMenu resolve against it. The
     * changed argument is not read, so the body runs in full every time it is invoked.
     */
    override fun invoke(
        scope: ExposedDropdownMenuBoxScope,
        composer: Composer,
        changed: Int
    ) {
        // Both children are emitted inside the scope. The field carries menuAnchor with
        // PrimaryNotEditable, which marks it as the non-editable anchor that the menu positions
        // against.
        with(scope) {
            // Shows an empty string when nothing is selected or the label is null. onValueChange
            // does nothing because the field is read-only and only anchors the menu.
            OutlinedTextField(
                value = selected?.second ?: "",
                onValueChange =  {},
                modifier =  Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
                readOnly =  true,
                label =  {
                    Text(
                        text =  label
                    )
                },
                leadingIcon =  if (icon != null) ({
                    // The leading icon slot is null when no icon is given, and the supporting text
                    // slot is null when there is none, so neither is laid out.
                    Icon(
                        imageVector =  icon,
                        contentDescription =  null
                    )
                }) else null,
                trailingIcon =  ({
                    // Nothing in this class sets expanded to true. The arrow only mirrors its
                    // current value.
                    ExposedDropdownMenuDefaults.TrailingIcon(
                        expanded =  expanded.value
                    )
                }),
                supportingText =  if (supporting != null) ({
                    // A non-null but empty supporting string still creates this slot and reserves
                    // its space.
                    Text(
                        text =  supporting
                    )
                }) else null,
                singleLine =  true
            )
            // Dismissal clears expanded. The trailing arrow reads the same state, so it stays in
            // step with the menu.
            ExposedDropdownMenu(
                expanded =  expanded.value,
                onDismissRequest =  { expanded.value = false }
            ) {
                // Each option shows its second element, passes its first to onSelect and then
                // closes the menu. The third element is not read here.
                options.forEach { option ->
                    DropdownMenuItem(
                        text =  {
                            Text(
                                text =  option.second
                            )
                        },
                        onClick =  {
                            onSelect(option.first)
                            expanded.value = false
                        }
                    )
                }
            }
        }
    }
}
