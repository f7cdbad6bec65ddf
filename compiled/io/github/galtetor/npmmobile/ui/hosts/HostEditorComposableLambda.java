/*
 * Renders one of many small pieces of Compose UI, chosen by a byte classId fixed at construction.
 * The pieces are icons with or without content descriptions, single text labels, error-colored
 * delete labels and icons, a top bar titled Hosts, and two-line title and description columns for
 * the certificate options. Each instance is a Function2 that takes a composer and an Integer of
 * changed flags, so it fits any content slot of that shape; the caller supplies the composer on
 * each composition. Every branch follows the same order: unbox the flags, ask the composer whether
 * to execute, then either emit content (case 18 emits none) or skip to the group end, and finally
 * return Unit. No state is kept besides classId.
 */
package io.github.galtetor.npmmobile.ui.hosts;

import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnMeasurePolicy;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.TextKt;
import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap;
import androidx.compose.ui.AbsoluteAlignment;
import androidx.compose.ui.Alignment$Companion;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.node.ComposeUiNode$Companion;
import androidx.compose.ui.node.LayoutNode;

import io.github.galtetor.npmmobile.ui.components.ComponentsKt;
import io.github.galtetor.npmmobile.ui.theme.AppIcons;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Shared composable lambdas of the host screens; classId selects which one is rendered.
 */
public final class HostEditorComposableLambda implements Function2 {
    /**
     * Selects the branch taken in invoke. Values 0 through 28 each pick a specific content, and
     * any other byte value, including 29 and every negative value, falls to the default branch.
     * Because the field is final, an instance renders the same content on every call.
     */
    public final byte classId;

    /**
     * No range check is done here, so an out-of-range id is not rejected; it renders the default
     * error-tinted delete icon instead.
     */
    public HostEditorComposableLambda(byte classId) {
        this.classId = classId;
    }

    /**
     * composerArg must be a GapComposer and changedArg an Integer, or the casts inside the chosen
     * branch throw ClassCastException before anything is emitted; the result is always
     * Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The same Unit singleton is returned from every branch, whether content was emitted or
        // skipped.
        Unit unit = Unit.INSTANCE;
        // Branches 13 and 15, 20 and 26, 21 and 27, 22 and 28, and 23 and default emit the same
        // content, so an edit to one of them does not carry over to its twin.
        switch (this.classId) {
            case 0: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                // Bit 0 of changed goes in as the first argument, and the second is true unless
                // the low two bits equal 2. For example, changed = 2 gives false, which lets the
                // composer skip, while changed = 0 or 3 gives true.
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // The MoreVert vector is read through its delegate's getValue and cast to
                    // ImageVector, whereas Add and Delete come from getters. The trailing 48 and
                    // 12 are the same in every icon call that passes no tint.
                    IconKt.Icon_ww6aTOc_2((ImageVector) AppIcons.MoreVert$delegate.getValue(), "More actions", null, 0L, composer, 48, 12);
                } else {
                    // Skipping leaves whatever this group emitted on an earlier pass in place, so
                    // the icon stays on screen without being rebuilt.
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 1: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Add icon with its own description, so accessibility services announce this
                    // button separately from the Add domain button in case 17.
                    IconKt.Icon_ww6aTOc_2(AppIcons.getAdd(), "Add access list", null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // One Delete vector serves several buttons; only the content description
                    // (Delete, Remove user, Remove rule, Remove location) tells them apart.
                    IconKt.Icon_ww6aTOc_2(AppIcons.getDelete(), "Delete", null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 3: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    IconKt.Icon_ww6aTOc_2(AppIcons.getDelete(), "Remove user", null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 4: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    IconKt.Icon_ww6aTOc_2(AppIcons.getDelete(), "Remove rule", null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 5: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // No style is passed, so the label uses the text style in effect where this
                    // slot is placed.
                    TextKt.Text_Nvy7gAk("Add certificate", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 6: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // A null content description makes this icon decorative, so accessibility
                    // services do not announce it on its own.
                    IconKt.Icon_ww6aTOc_2(AppIcons.getAdd(), null, null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 7: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Column holding the option title and its description
                    Modifier$Companion modifier = Modifier$Companion.$$INSTANCE;
                    // Children are stacked from the top and aligned to the start edge; the policy
                    // is built before the node so that it can be attached to the node below.
                    ColumnMeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, Alignment$Companion.Start, composer, 0);
                    // The long key hash is folded to an int by XORing its high and low halves; for
                    // example 0x1_00000002 becomes 1 ^ 2 = 3.
                    int currentCompositeKeyHash = Long.hashCode(composer.compositeKeyHashCode);
                    // The locals in effect are captured now, so the node resolves the same theme
                    // values as the texts composed inside it.
                    PersistentCompositionLocalHashMap currentCompositionLocalMap = composer.currentCompositionLocalScope();
                    // The modifier is materialized against this composer before the node group
                    // opens.
                    Modifier materialized = AbsoluteAlignment.materializeModifier(composer, modifier);
                    // Opens the node group that composer.end(true) closes after both texts;
                    // removing either call unbalances the composer's groups.
                    composer.startReusableNode();
                    // inserting is true on first composition, which creates a new LayoutNode; on
                    // later passes the existing node is reused, keeping its measured state.
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor);
                    } else {
                        composer.useNode();
                    }
                    // The node must exist before these setters run, because each one hands a value
                    // and the node property it targets to the composer for that node.
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode$Companion.SetMeasurePolicy);
                    Updater.set_impl(composer, currentCompositionLocalMap, ComposeUiNode$Companion.SetResolvedCompositionLocals);
                    Updater.set_impl(composer, currentCompositeKeyHash, ComposeUiNode$Companion.SetCompositeKeyHash);
                    // Runs between the key hash and the modifier, so the modifier is applied after
                    // the node's identity values are in place.
                    Updater.reconcile_impl(composer);
                    Updater.set_impl(composer, materialized, ComposeUiNode$Companion.SetModifier);
                    // Title line, emitted as the first child, so it sits above the description.
                    TextKt.Text_Nvy7gAk("Let's Encrypt", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                    // Reading LocalTypography here ties the description's bodySmall style to the
                    // theme in effect for this composition.
                    TextKt.Text_Nvy7gAk("Free, renews automatically", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) composer.consume(TypographyKt.LocalTypography)).bodySmall, composer, 6, 0, 131070);
                    // true marks this as the end of a node group, matching startReusableNode
                    // above.
                    composer.end(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 8: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    IconKt.Icon_ww6aTOc_2(AppIcons.getCertificate(), null, null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 9: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Column holding the option title and its description
                    Modifier$Companion modifier = Modifier$Companion.$$INSTANCE;
                    // Same column construction as case 7: policy, key hash, locals and modifier
                    // are gathered before the node is opened.
                    ColumnMeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, Alignment$Companion.Start, composer, 0);
                    int currentCompositeKeyHash = Long.hashCode(composer.compositeKeyHashCode);
                    PersistentCompositionLocalHashMap currentCompositionLocalMap = composer.currentCompositionLocalScope();
                    Modifier materialized = AbsoluteAlignment.materializeModifier(composer, modifier);
                    // Must be paired with the end(true) after the two texts, as in case 7.
                    composer.startReusableNode();
                    // First composition creates the node; later passes reuse it.
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor);
                    } else {
                        composer.useNode();
                    }
                    // These setters target the node opened just above, so they stay after the
                    // create-or-reuse step.
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode$Companion.SetMeasurePolicy);
                    Updater.set_impl(composer, currentCompositionLocalMap, ComposeUiNode$Companion.SetResolvedCompositionLocals);
                    Updater.set_impl(composer, currentCompositeKeyHash, ComposeUiNode$Companion.SetCompositeKeyHash);
                    Updater.reconcile_impl(composer);
                    Updater.set_impl(composer, materialized, ComposeUiNode$Companion.SetModifier);
                    // Title for the custom certificate option, placed above its description.
                    TextKt.Text_Nvy7gAk("Custom certificate", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                    // Description uses the theme's bodySmall, read from LocalTypography while
                    // composing.
                    TextKt.Text_Nvy7gAk("Upload your own PEM files", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) composer.consume(TypographyKt.LocalTypography)).bodySmall, composer, 6, 0, 131070);
                    composer.end(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 10: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Decorative upload icon with no content description.
                    IconKt.Icon_ww6aTOc_2((ImageVector) AppIcons.UploadFile$delegate.getValue(), null, null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 11: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Clear uses the Close vector; its description is what accessibility services
                    // announce.
                    IconKt.Icon_ww6aTOc_2((ImageVector) AppIcons.Close$delegate.getValue(), "Clear", null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 12: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Same Back vector as cases 13 and 15, but described as Close search, so it is
                    // announced differently.
                    IconKt.Icon_ww6aTOc_2((ImageVector) AppIcons.Back$delegate.getValue(), "Close search", null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 13: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Back vector described as Back; case 15 emits exactly the same icon.
                    IconKt.Icon_ww6aTOc_2((ImageVector) AppIcons.Back$delegate.getValue(), "Back", null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 14: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Search vector, read through its delegate like the other vectors that lack a
                    // getter.
                    IconKt.Icon_ww6aTOc_2((ImageVector) AppIcons.Search$delegate.getValue(), "Search", null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 15: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Identical to case 13.
                    IconKt.Icon_ww6aTOc_2((ImageVector) AppIcons.Back$delegate.getValue(), "Back", null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 16: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Shows a comma-separated pair of sample domains, one of them a wildcard.
                    TextKt.Text_Nvy7gAk("example.com, *.example.com", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 17: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Add icon described as Add domain, distinct from Add access list in case 1.
                    IconKt.Icon_ww6aTOc_2(AppIcons.getAdd(), "Add domain", null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 18: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                // Emits nothing when executing, but still skips to the group end otherwise, like
                // every other branch.
                if (!composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 19: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Plain label that takes its style from where this slot is placed.
                    TextKt.Text_Nvy7gAk("Open in browser", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 20: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Decorative open-in-new icon; case 26 emits the same one.
                    IconKt.Icon_ww6aTOc_2(AppIcons.getOpenInNew(), null, null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 21: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Decorative power icon; case 27 emits the same one.
                    IconKt.Icon_ww6aTOc_2((ImageVector) AppIcons.Power$delegate.getValue(), null, null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 22: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // The error color is read from LocalColorScheme and passed as the text color,
                    // so the label follows theme changes; the last argument is 262138 instead of
                    // the 262142 used by the uncolored texts.
                    TextKt.Text_Nvy7gAk("Delete", null, ((ColorScheme) composer.consume(ColorSchemeKt.LocalColorScheme)).error, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262138);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 23: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // The error color is passed as the tint instead of 0L, and the last argument
                    // is 4 instead of the 12 used where no tint is given.
                    IconKt.Icon_ww6aTOc_2(AppIcons.getDelete(), null, null, ((ColorScheme) composer.consume(ColorSchemeKt.LocalColorScheme)).error, composer, 48, 4);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 24: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Delete vector described as Remove location for accessibility.
                    IconKt.Icon_ww6aTOc_2(AppIcons.getDelete(), "Remove location", null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 25: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Top bar given only the Hosts title; the remaining arguments are null, and 6
                    // and 30 are passed as its trailing flags.
                    ComponentsKt.AppTopBar("Hosts", null, null, null, null, composer, 6, 30);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 26: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Same decorative icon as case 20.
                    IconKt.Icon_ww6aTOc_2(AppIcons.getOpenInNew(), null, null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 27: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Same decorative icon as case 21.
                    IconKt.Icon_ww6aTOc_2((ImageVector) AppIcons.Power$delegate.getValue(), null, null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 28: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Same error-colored Delete label as case 22.
                    TextKt.Text_Nvy7gAk("Delete", null, ((ColorScheme) composer.consume(ColorSchemeKt.LocalColorScheme)).error, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262138);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Reached by 29 and by every other value outside 0 to 28; draws the same
                    // error-tinted delete icon as case 23.
                    IconKt.Icon_ww6aTOc_2(AppIcons.getDelete(), null, null, ((ColorScheme) composer.consume(ColorSchemeKt.LocalColorScheme)).error, composer, 48, 4);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
