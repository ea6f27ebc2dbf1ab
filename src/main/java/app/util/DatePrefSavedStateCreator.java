/*
 * Rebuilds DatePreference.SavedState from a Parcel through its Parcel constructor, and allocates
 * typed arrays of it for the Parcelable framework.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvevex.photos.utils.DatePreference;

public final class DatePrefSavedStateCreator implements Parcelable.Creator<DatePreference.SavedState> {
    @Override
    public DatePreference.SavedState createFromParcel(Parcel source) {
        return new DatePreference.SavedState(source);
    }


    @Override
    public DatePreference.SavedState[] newArray(int size) {
        return new DatePreference.SavedState[size];
    }
    
}
