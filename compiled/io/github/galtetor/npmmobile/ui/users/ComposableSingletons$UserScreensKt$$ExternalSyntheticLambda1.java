/*
 * Supplies the bodies of several small composable lambdas from one class, choosing the body by the
 * byte id given to the constructor. Each call receives a scope object, a GapComposer and an int of
 * flags. It then either tells the composer to skip the group or emits its content. For id 0 that
 * content is an empty-state view with the users icon and "No users"; for any other id it is a
 * single text label such as Save, Cancel, Open in authenticator app or Set password. Every path
 * returns Unit.
 */
package io.github.galtetor.npmmobile.ui.users;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScopeImpl;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.ui.graphics.vector.ImageVector;

import io.github.galtetor.npmmobile.ui.components.ComponentsKt;
import io.github.galtetor.npmmobile.ui.theme.AppIcons;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ComposableSingletons$UserScreensKt$$ExternalSyntheticLambda1 implements Function3 {
    /**
     * Chooses which body invoke runs; it is set once in the constructor, so one instance always
     * renders the same content.
     */
    public final /* synthetic */ byte $r8$classId;

    public ComposableSingletons$UserScreensKt$$ExternalSyntheticLambda1(byte id) {
        this.$r8$classId = id;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Unit unit = Unit.INSTANCE;
        GapComposer composer = (GapComposer) obj2;
        // Ids 0 to 5 each have their own case, and any other value falls to the default branch.
        switch (this.$r8$classId) {
            case 0:
                LazyItemScopeImpl LazyColumn = (LazyItemScopeImpl) obj;
                int intValue = (Integer) obj3;
                // Calling getClass on the scope makes a null receiver fail with
                // NullPointerException before anything is emitted.
                LazyColumn.getClass();
                // The second argument to shouldExecute is false exactly when bit 0 of the flags is
                // clear and bit 4 is set. For example, flags 16 gives (16 & 17) == 16, so false,
                // while flags 17 gives 17 != 16, so true.
                if (!composer.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    // When the composer declines, the rest of this group is skipped instead of
                    // emitting new content.
                    composer.skipToGroupEnd();
                } else {
                    // The icon comes from the Users delegate on AppIcons; the trailing ints are
                    // passed to EmptyState as given.
                    ComponentsKt.EmptyState((ImageVector) AppIcons.Users$delegate.getValue(), "No users", null, null, composer, 48, 28);
                }
                return unit;
            case 1:
                RowScope TextButton = (RowScope) obj;
                int intValue2 = (Integer) obj3;
                TextButton.getClass();
                if (!composer.shouldExecute(intValue2 & 1, (intValue2 & 17) != 16)) {
                    composer.skipToGroupEnd();
                } else {
                    // Only the label varies between the text cases; every other argument is
                    // identical in each of them.
                    TextKt.Text_Nvy7gAk("Save", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                }
                return unit;
            case 2:
                RowScope TextButton2 = (RowScope) obj;
                int intValue3 = (Integer) obj3;
                TextButton2.getClass();
                if (!composer.shouldExecute(intValue3 & 1, (intValue3 & 17) != 16)) {
                    composer.skipToGroupEnd();
                } else {
                    TextKt.Text_Nvy7gAk("Cancel", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                }
                return unit;
            case 3:
                RowScope TextButton3 = (RowScope) obj;
                int intValue4 = (Integer) obj3;
                TextButton3.getClass();
                if (!composer.shouldExecute(intValue4 & 1, (intValue4 & 17) != 16)) {
                    composer.skipToGroupEnd();
                } else {
                    TextKt.Text_Nvy7gAk("Open in authenticator app", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                }
                return unit;
            case 4:
                RowScope TextButton4 = (RowScope) obj;
                int intValue5 = (Integer) obj3;
                TextButton4.getClass();
                if (!composer.shouldExecute(intValue5 & 1, (intValue5 & 17) != 16)) {
                    composer.skipToGroupEnd();
                } else {
                    TextKt.Text_Nvy7gAk("Save", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                }
                return unit;
            case 5:
                RowScope TextButton5 = (RowScope) obj;
                int intValue6 = (Integer) obj3;
                TextButton5.getClass();
                if (!composer.shouldExecute(intValue6 & 1, (intValue6 & 17) != 16)) {
                    composer.skipToGroupEnd();
                } else {
                    TextKt.Text_Nvy7gAk("Set password", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                }
                return unit;
            // The default branch also covers id 6, which the singleton class passes for one of its
            // fields.
            default:
                RowScope TextButton6 = (RowScope) obj;
                int intValue7 = (Integer) obj3;
                TextButton6.getClass();
                if (!composer.shouldExecute(intValue7 & 1, (intValue7 & 17) != 16)) {
                    composer.skipToGroupEnd();
                } else {
                    TextKt.Text_Nvy7gAk("Cancel", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                }
                return unit;
        }
    }
}
