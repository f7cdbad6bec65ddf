/*
 * Holds precreated composable lambdas in static fields, so each one is built once when the class
 * initialises and is then shared by every use. Each field wraps a function object in a
 * ComposableLambdaImpl with a fixed int key and false as the second argument. The user-screen
 * bodies choose their content by byte id: 0 gives the empty users list, 4 Save, 5 Set password and
 * 6 Cancel.
 */
package io.github.galtetor.npmmobile.ui.users;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

import kotlin.coroutines.CombinedContext$$ExternalSyntheticLambda0;

public abstract class ComposableSingletons$UserScreensKt {
    public static final ComposableLambdaImpl lambda$1455346307 = new ComposableLambdaImpl(1455346307, false, new CombinedContext$$ExternalSyntheticLambda0((byte) 12));
    public static final ComposableLambdaImpl lambda$1533688390 = new ComposableLambdaImpl(1533688390, false, new ComposableSingletons$UserScreensKt$$ExternalSyntheticLambda1((byte) 0));
    public static final ComposableLambdaImpl lambda$1615294921 = new ComposableLambdaImpl(1615294921, false, new CombinedContext$$ExternalSyntheticLambda0((byte) 13));
    /**
     * The key is negative here, and the field name writes its minus sign as an underscore.
     */
    public static final ComposableLambdaImpl _lambda$_1708895219 = new ComposableLambdaImpl(-1708895219, false, new ComposableSingletons$UserScreensKt$$ExternalSyntheticLambda1((byte) 4));
    public static final ComposableLambdaImpl lambda$1809410914 = new ComposableLambdaImpl(1809410914, false, new ComposableSingletons$UserScreensKt$$ExternalSyntheticLambda1((byte) 5));
    public static final ComposableLambdaImpl lambda$1374905316 = new ComposableLambdaImpl(1374905316, false, new ComposableSingletons$UserScreensKt$$ExternalSyntheticLambda1((byte) 6));
    public static final ComposableLambdaImpl lambda$959765929 = new ComposableLambdaImpl(959765929, false, new CombinedContext$$ExternalSyntheticLambda0((byte) 14));
}
