/*
 * Maps each sort mode's ordinal to a fixed case number from 1 to 5, so code can switch on sort
 * modes by stable numbers.
 */
package app.ui.mapping;

import com.obvevex.photos.data.sort.MediaItemSorter;

// ordinal lookup table for switching over sort modes
public class SortModeSwitchMap {
    /**
     * Sized to the enum's value count; any mode not assigned below keeps 0, which matches no case.
     */
    public static final int[] $SwitchMap$com$obvevex$photos$data$sort$MediaItemSorter$SortMode = new int[MediaItemSorter.SortMode.values().length];

    static {
        // Each entry has its own guard, so a missing constant raises NoSuchFieldError for that
        // entry only and the others are still filled.
        try {
            $SwitchMap$com$obvevex$photos$data$sort$MediaItemSorter$SortMode[MediaItemSorter.SortMode.DATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvevex$photos$data$sort$MediaItemSorter$SortMode[MediaItemSorter.SortMode.TITLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvevex$photos$data$sort$MediaItemSorter$SortMode[MediaItemSorter.SortMode.RATING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvevex$photos$data$sort$MediaItemSorter$SortMode[MediaItemSorter.SortMode.KEYWORDS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvevex$photos$data$sort$MediaItemSorter$SortMode[MediaItemSorter.SortMode.COUNTRY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
