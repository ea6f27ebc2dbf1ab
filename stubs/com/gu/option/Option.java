// Stand-in for com.gu.option.Option of the Guardian's com.gu:option 1.3 (not served here), needed by the precompiled
// net.rdrei.android.dirchooser.DirectoryChooserFragment. Only the members the fragment calls, with their exact
// signatures: none(), some(T), option(T), get() and foreach(UnitFunction). An Option holds a value or nothing.
package com.gu.option;

import java.util.NoSuchElementException;

public class Option<T> {

    private static final Option<Object> NONE = new Option<>(false, null);

    private final boolean defined;
    private final T value;

    private Option(boolean defined, T value) {
        this.defined = defined;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    public static <T> Option<T> some(T value) {
        return new Option<>(true, value);
    }

    /** some(value), or none() when value is null. */
    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    public T get() {
        if (!defined) {
            throw new NoSuchElementException("None.get");
        }
        return value;
    }

    /** Runs the function on the value, if there is one. */
    public void foreach(UnitFunction<T> function) {
        if (defined) {
            function.apply(value);
        }
    }
}
