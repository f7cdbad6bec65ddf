/*
 * Holds two shared composable lambdas, each built once when the class loads and keyed by its own
 * integer, both wrapping BadgeKt lambda bodies chosen by selector values 7 and 8.
 */
package io.github.galtetor.npmmobile.ui.audit;

import androidx.compose.material3.BadgeKt$$ExternalSyntheticLambda0;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ComposableSingletons$AuditLogScreenKt {
    public static final ComposableLambdaImpl lambda$1023154654 = new ComposableLambdaImpl(1023154654, false, new BadgeKt$$ExternalSyntheticLambda0((byte) 7));
    public static final ComposableLambdaImpl lambda$105874876 = new ComposableLambdaImpl(105874876, false, new BadgeKt$$ExternalSyntheticLambda0((byte) 8));
}
