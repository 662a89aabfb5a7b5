/*
 * Carries a named event with a timestamp and a bundle of extra values, and writes the timestamp,
 * name and bundle to a parcel as fields 1, 2 and 3.
 */
package com.google.android.gms.games.playergameevent;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class PlayerGameEvent extends com.google.android.gms.games.internal.zzg {
    public static final Parcelable.Creator<PlayerGameEvent> CREATOR = new a_2();
    private final long c;
    private final String d;
    private final Bundle e;

    PlayerGameEvent(long timestamp, String name, Bundle bundle) {
        this.c = timestamp;
        this.d = name;
        // A null bundle becomes an empty one, so R1 never returns null.
        this.e = bundle == null ? new Bundle() : bundle;
    }

    public String Q1() {
        return this.d;
    }

    public Bundle R1() {
        return this.e;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The timestamp has no getter, so it is read straight from the field.
        long timestamp = this.c;
        int start = k6.a_2.a(out);
        k6.a_2.r(out, 1, timestamp);
        k6.a_2.w(out, 2, this.Q1(), false);
        k6.a_2.f(out, 3, this.R1(), false);
        k6.a_2.b(out, start);
    }
}
