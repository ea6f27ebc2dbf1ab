/*
 * Orders MediaItem lists and derives section-header labels for a chosen SortMode. getHeaderKey
 * maps one item to a label: a date bucket, folder, rating label, keywords, country, or the
 * localized unknown string. getHeaderKeys collects the distinct labels in a TreeSet, so they come
 * out in natural String order. sortItems reads sort preferences once and builds a comparator that
 * compares the mode's group first and breaks ties by name or date taken. It sorts a copy, then
 * writes the result back into the given CopyOnWriteArrayList.
 */
package com.obvevex.photos.data.sort;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;

import app.ui.mapping.RatingLabels;
import app.data.sort.PageRegistry;
import app.prefs.PreferenceUtils;
import app.util.CalendarUtils;
import app.util.DateFormatter;
import app.util.StringComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaItemSorter {

    /**
     * Ratings with no entry here fall back to the unknown string in getHeaderKey.
     */
    public static final SparseArray<String> RATING_LABELS = new RatingLabels();

    public enum SortMode {
        DATE,
        TITLE,
        RATING,
        COUNTRY,
        KEYWORDS
    }

    /**
     * Reverses the primary comparison only for DATE, TITLE and RATING when their descending flag
     * is true; for example, cmp 3 with isDateDesc true returns -3. The Boolean flags are unboxed,
     * so null throws NullPointerException.
     */
    public static int applySortOrder(
            int cmp,
            SortMode sortMode,
            Boolean isDateDesc,
            Boolean isFolderDesc,
            Boolean isRatingDesc
    ) {

        switch (sortMode) {
            case DATE:
                return isDateDesc ? cmp * -1 : cmp;
            case TITLE:
                return isFolderDesc ? cmp * -1 : cmp;
            case RATING:
                return isRatingDesc ? cmp * -1 : cmp;
            default:// COUNTRY and KEYWORDS always ASC
                return cmp;
        }
    }

    public static String getHeaderKey(
            Context context, Calendar now, Calendar yesterday,
            SortMode sortMode, MediaItem item, String dateGroup
    ) {

        String result = null;

        // A null item gets the unknown label instead of throwing.
        if (item == null) {
            return context.getString(R.string.unknown);
        }
        // A null mode falls back to TITLE, which groups by folder name.
        if (sortMode == null) {
            sortMode = SortMode.TITLE;
        }

        switch (sortMode) {
            case DATE:

                Calendar calendar = item.getDateTaken();
                if (calendar == null) {
                    result = context.getString(R.string.unknown);
                } else if (CalendarUtils.isSameDay(calendar, now)) {
                    result = context.getString(R.string.today);
                } else if (CalendarUtils.isSameDay(calendar, yesterday)) {
                    result = context.getString(R.string.yesterday);
                } else {
                    if (dateGroup == null) {
                        // When the caller passes null, the preference is read on each call, and it
                        // must be non-null because a switch on a null String throws.
                        dateGroup = (String) PreferenceUtils.getPreference(context, "pref_date_group");
                    }

                    switch (dateGroup) {
                        case "month":
                            result = DateFormatter.formatMonthYear(
                                    context, calendar);
                            break;
                        case "day":
                            result = DateFormatter.formatDate(context, calendar);
                            break;
                        case "year":
                        // Unrecognized group values fall back to the year, so a capture in 2019
                        // gets the header "2019".
                        default:
                            result = String.valueOf(calendar.get(Calendar.YEAR));
                            break;
                    }
                }
                break;
            case TITLE:
                String folderName = item.getFolderName();
                // A missing or empty folder name is grouped under unknown.
                result = folderName != null && !folderName.isEmpty() ? folderName : context.getString(R.string.unknown);
                break;
            case RATING:
                Short rating = item.getRating();
                // SparseArray.get with a default returns the unknown label for ratings such as -1
                // when they have no entry.
                result = rating == null ? context.getString(R.string.unknown) : RATING_LABELS.get(rating, context.getString(R.string.unknown));
                break;
            case KEYWORDS:
                String keywords = item.getKeywords();
                result = keywords != null && !keywords.isEmpty() ? keywords : context.getString(R.string.unknown);
                break;
            case COUNTRY:
                String country = item.getCountryName();
                result = country != null && !country.isEmpty() ? country : context.getString(R.string.unknown);
                break;
            // Reached only by a SortMode constant not handled in the cases above.
            default:
                throw new UnsupportedOperationException(
                        String.format("Unknown sort mode defined to getHeaderKey! (%s)", sortMode));
        }
        return result;
    }

    public static TreeSet<String> getHeaderKeys(
            Context context,
            SortMode sortMode,
            CopyOnWriteArrayList<MediaItem> list
    ) {
        // evaluate once
        Calendar now = Calendar.getInstance();
        // yesterday is derived from the same instant as now, and Calendar.add crosses month and
        // year boundaries correctly.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        TreeSet<String> uniqueHeaderKeys = new TreeSet<>();

        // Create a copy of the list
        CopyOnWriteArrayList<MediaItem> copiedList = (CopyOnWriteArrayList<MediaItem>) list.clone();

        // collect the header key of each item
        for (MediaItem data : copiedList) {

            // A null dateGroup makes getHeaderKey read pref_date_group once for each item.
            String headerKey = getHeaderKey(
                    context, now, yesterday,
                    sortMode, data, null);

            if (headerKey != null) {
                uniqueHeaderKeys.add(headerKey);
            }
        }
        // TreeSet orders labels as plain Strings, not by date; for example, "2019" comes before
        // "Today".
        return uniqueHeaderKeys;
    }

    /**
     * Reorders list in place by sortMode. definition is required only when the comparator reaches
     * the TITLE branch.
     */
    public static void sortItems(Context context, PageRegistry.PageDefinition definition, SortMode sortMode, CopyOnWriteArrayList<MediaItem> list) {

        Log.d("LEVLOG", String.format("genericSort: %s", sortMode));

        Calendar now = Calendar.getInstance();
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);
        // All preferences are read once here rather than on every comparison. The casts and equals
        // calls require non-null String values.
        Boolean isMonthGroup = ((String) PreferenceUtils.getPreference(context, "pref_date_group")).equals("month");
        Boolean isDayGroup = ((String) PreferenceUtils.getPreference(context, "pref_date_group")).equals("day");
        Boolean isDateDesc = PreferenceUtils.getPreference(context, "pref_date_sort_order").equals("desc");
        Boolean isFolderDesc = PreferenceUtils.getPreference(context, "pref_folder_sort_order").equals("desc");
        Boolean isRatingDesc = PreferenceUtils.getPreference(context, "pref_rating_sort_order").equals("desc");
        Boolean isTextFolderMode = PreferenceUtils.getPreference(context, "pref_folder_item_sort_mode").equals("title");
        Boolean isTextDateMode = PreferenceUtils.getPreference(context, "pref_date_item_sort_mode").equals("title");
        Boolean isTextRatingMode = PreferenceUtils.getPreference(context, "pref_rating_item_sort_mode").equals("title");
        Boolean isFolderAsc = PreferenceUtils.getPreference(context, "pref_folder_item_sort_order").equals("asc");
        Boolean isDateAsc = PreferenceUtils.getPreference(context, "pref_date_item_sort_order").equals("asc");
        Boolean isRatingAsc = PreferenceUtils.getPreference(context, "pref_rating_item_sort_order").equals("asc");

        // Primary comparison depends on the mode, and its sign is adjusted by applySortOrder. When
        // it ties, a secondary comparison by name or date taken decides, with its own direction.
        Comparator<MediaItem> comparator = (l, r) -> {

            int cmp = 0;

            // A null element compares equal to anything.
            if (l == null || r == null) {
                return cmp;
            }

            Calendar leftDateTaken = l.getDateTaken();
            Calendar rightDateTaken = r.getDateTaken();

            // DATE compares only down to the grouping unit (year, month or day, per
            // pref_date_group), so items under one header tie and fall through to the secondary
            // ordering.
            if (sortMode == SortMode.DATE) {
                // evaluate parts
                if (leftDateTaken == null || rightDateTaken == null) {
                    // A missing date sorts first: a null left date against a set right date gives
                    // -1, which becomes 1 when the date order is descending.
                    cmp = leftDateTaken == rightDateTaken ? 0 : leftDateTaken == null ? -1 : 1;
                } else if (isMonthGroup) {
                    // first compare by year
                    int leftYear = leftDateTaken.get(Calendar.YEAR);
                    int rightYear = rightDateTaken.get(Calendar.YEAR);
                    if (leftYear != rightYear) {
                        // Year differences are small, so subtraction cannot overflow; for example,
                        // 2021 against 2019 gives 2. Calendar.MONTH is 0-based, but only its order
                        // matters here.
                        cmp = leftYear - rightYear;
                    } else {
                        // years are same, compare by month
                        int leftMonth = leftDateTaken.get(Calendar.MONTH);
                        int rightMonth = rightDateTaken.get(Calendar.MONTH);
                        cmp = leftMonth - rightMonth;
                    }
                } else if (isDayGroup) {
                    // first compare by year
                    int leftYear = leftDateTaken.get(Calendar.YEAR);
                    int rightYear = rightDateTaken.get(Calendar.YEAR);
                    if (leftYear != rightYear) {
                        cmp = leftYear - rightYear;
                    } else {
                        // then compare by month
                        int leftMonth = leftDateTaken.get(Calendar.MONTH);
                        int rightMonth = rightDateTaken.get(Calendar.MONTH);
                        if (leftMonth != rightMonth) {
                            cmp = leftMonth - rightMonth;
                        } else {
                            // months are same, compare by day
                            int leftDay = leftDateTaken.get(Calendar.DAY_OF_MONTH);
                            int rightDay = rightDateTaken.get(Calendar.DAY_OF_MONTH);
                            cmp = leftDay - rightDay;
                        }
                    }
                } else {
                    // compare years
                    cmp = leftDateTaken.get(Calendar.YEAR)
                            - rightDateTaken.get(Calendar.YEAR);
                }
            } else if(sortMode != SortMode.RATING) {
                // Missing or empty countries sort after named ones, because a missing left country
                // gives 1. applySortOrder never reverses COUNTRY.
                if(sortMode == SortMode.COUNTRY) {
                    String leftCountry = l.getCountryName();
                    String rightCountry = r.getCountryName();

                    if (leftCountry != null && !leftCountry.isEmpty() && rightCountry != null && !rightCountry.isEmpty()) {
                        cmp = leftCountry.compareTo(rightCountry);
                    } else if (((leftCountry == null || leftCountry.isEmpty())
                            && (rightCountry == null || rightCountry.isEmpty()))) {
                        cmp = 0;
                    } else {
                        cmp = (leftCountry == null || leftCountry.isEmpty()) ? 1 : -1;
                    }
                } else if(sortMode == SortMode.KEYWORDS) {
                    // Keywords are compared as one whole, case-sensitive string, and missing ones
                    // go last, as for countries.
                    String leftKeywords = l.getKeywords();
                    String rightKeywords = r.getKeywords();

                    if (leftKeywords != null && !leftKeywords.isEmpty() && rightKeywords != null && !rightKeywords.isEmpty()) {
                        cmp = leftKeywords.compareTo(rightKeywords);
                    } else if (((leftKeywords == null || leftKeywords.isEmpty())
                            && (rightKeywords == null || rightKeywords.isEmpty()))) {
                        cmp = 0;
                    } else {
                        cmp = (leftKeywords == null || leftKeywords.isEmpty()) ? 1 : -1;
                    }
                } else {

                    // TITLE reaches this branch, which needs definition for the header sort mode.
                    if (definition == null) {
                        throw new UnsupportedOperationException("Cannot sort if the dataHolder is null and the sortMode is not DATE per RATING");
                    }
                    // Uses the definition's sort mode, not sortMode, and reads pref_date_group on
                    // every comparison because dateGroup is null.
                    String headerKeyLeft = getHeaderKey(context, now, yesterday, definition.getSortMode(), l, null);
                    String headerKeyRight = getHeaderKey(context, now, yesterday, definition.getSortMode(), r, null);

                    if (headerKeyLeft != null && headerKeyRight != null) {
                        cmp = headerKeyLeft.compareToIgnoreCase(headerKeyRight);
                    }
                }
            } else {
                // Ratings compare as Short values, and a missing rating sorts first before
                // applySortOrder runs.
                if (l.getRating() != null && r.getRating() != null) {
                    cmp = l.getRating().compareTo(r.getRating());
                } else if (((l.getRating() == null) && (r.getRating() == null))) {
                    cmp = 0;
                } else {
                    cmp = l.getRating() == null ? -1 : 1;
                }
            }

            // A non-zero primary result is final; only ties go on to the secondary ordering.
            if (cmp != 0) {
                return applySortOrder(cmp, sortMode, isDateDesc, isFolderDesc, isRatingDesc);
            }

            // TITLE uses the folder preference, RATING the rating preference, and DATE, COUNTRY
            // and KEYWORDS all use the date preference.
            Boolean isTextSortMode = SortMode.TITLE == sortMode
                    ? isTextFolderMode : SortMode.RATING == sortMode
                    ? isTextRatingMode : SortMode.COUNTRY == sortMode
                    ? isTextDateMode : isTextDateMode;

            Boolean isAscendingSortOrder = SortMode.TITLE == sortMode
                    ? isFolderAsc : SortMode.RATING == sortMode
                    ? isRatingAsc : SortMode.COUNTRY == sortMode
                    ? isDateAsc : isDateAsc;

            // Descending order swaps the arguments to StringComparator instead of negating its
            // result.
            if (isTextSortMode) {
                if (isAscendingSortOrder) {
                    return new StringComparator().compare(l.getName(), r.getName());
                } else {
                    return new StringComparator().compare(r.getName(), l.getName());
                }
            }

            // A missing date on either side ties. Collections.sort is stable, so such items keep
            // their earlier relative order.
            if (leftDateTaken == null || rightDateTaken == null) {
                cmp = 0;
            } else if (isAscendingSortOrder) {
                cmp = leftDateTaken.compareTo(rightDateTaken);
            } else {
                cmp = rightDateTaken.compareTo(leftDateTaken);
            }
            return cmp;
        };
        try {
            // In the JDK, this property selects the legacy merge sort, which does not throw when a
            // comparator breaks the contract. An IllegalArgumentException that still occurs is
            // caught below.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // Sorting a copy means the shared list is replaced only after the sort succeeds; if
            // the sort throws, the list keeps its original order.
            ArrayList<MediaItem> sortedList = new ArrayList<>(list);
            Collections.sort(sortedList, comparator);
            list.clear();// Clear the original list and add the sorted items
            list.addAll(sortedList);// Update the original list with the sorted items
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
