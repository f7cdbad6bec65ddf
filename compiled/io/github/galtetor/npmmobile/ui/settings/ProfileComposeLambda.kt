/*
 * Renders profile-screen content for a ProfileViewModel chosen by a byte variant: 0 shows a
 * TextButton with a remembered click action, and any other value shows TwoFactorSetupCard.
 */
package io.github.galtetor.npmmobile.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/** Composable content of the profile screen, selected by [variant]. */
 class ProfileComposeLambda(private val model: ProfileViewModel, private val variant: Byte) : Function2<Composer, Int, Unit> {
 /**
  * The default variant 0 selects the TextButton content.
  */
 constructor(model: ProfileViewModel) : this(model, 0)

 override operator fun invoke(composer: Composer, changed: Int) {
  when (variant) {
    0.toByte() -> {
 // Low bits of changed equal to 2 mean no input changed, so the composer may skip the body.
 if (composer.shouldExecute(changed and 0x1, changed and 0x3 != 0x2)) {
 val modelChanged = composer.changedInstance(model)
 var remembered = composer.rememberedValue()
 // The ProfileAction is rebuilt only for a new model instance or an empty slot, so recompositions
 // reuse it.
 if (modelChanged || remembered === Composer.Companion.Empty) {
 remembered = ProfileAction(model, 0)
 composer.updateRememberedValue(remembered)
 }
 val onClick = remembered as Function0<Unit>
 TextButton(onClick, null, false, null, null, null, `_lambda$_1404900308`, composer, 805306368, 510)
 } else {
 composer.skipToGroupEnd()
 }
 }
    // Variant 1 and every other value render the same card.
    1.toByte() -> {
 TwoFactorSetupCard(model, composer, updateChangedFlags(1))
 }
    else -> {
 TwoFactorSetupCard(model, composer, updateChangedFlags(1))
 }
  }
 }
}
