// Stand-in for com.gu.option.UnitFunction of the Guardian's com.gu:option 1.3 (not served here), needed at run time
// by the precompiled net.rdrei.android.dirchooser.DirectoryChooserFragment: a function with no result.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T t);
}
