package kotlin.sequences;

import androidx.compose.ui.node.LayoutNode$$ExternalSyntheticLambda3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.uuid.UuidKt;

public abstract class SequencesKt extends SequencesKt__SequencesJVMKt {
    public static Sequence asSequence(Iterator it) {
        it.getClass();
        // An iterator cannot be restarted, so the returned sequence may be iterated only once.
        return new ConstrainedOnceSequence(new SequencesKt__SequencesKt$asSequence$$inlined$Sequence$1(it, (byte) 0));
    }

    public static Sequence generateSequence(final Object obj, final Function1 function1) {
        // A null seed yields an empty sequence, and function1 is never called in that case.
        return obj == null ? EmptySequence.INSTANCE : new FilteringSequence(new LayoutNode$$ExternalSyntheticLambda3(obj, (byte) 19), function1, (byte) 1);
    }

    /**
     * Drains the whole sequence through its iterator, so a one-shot sequence is used up
     * afterwards.
     */
    public static List toList(Sequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = it.next();
        // Exactly one element goes through UuidKt.listOf. Two or more go into a new ArrayList.
        if (!it.hasNext()) {
            return UuidKt.listOf(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
