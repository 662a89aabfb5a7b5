/*
 * Holds a non-negative duration as whole seconds plus a nanosecond remainder, with value-based
 * equality and hashing, and writes seconds as parcel field 1 and nanos as field 2.
 */
package com.google.android.gms.games.playergameevent;

import android.os.Parcel;
import android.os.Parcelable;

public final class PlayDuration extends com.google.android.gms.games.internal.zzg {
    public static final Parcelable.Creator<PlayDuration> CREATOR = new e7.a_2();
    private final long c;
    private final int d;

    /**
     * The nanos bound gives each duration one form, so 1.5 s is only (1, 500000000), and the
     * field-by-field equals below matches equal durations.
     */
    public PlayDuration(long seconds, int nanos) {
        com.google.android.gms.common.internal.p_2.b(seconds >= 0L, "seconds must be non-negative");
        com.google.android.gms.common.internal.p_2.b(nanos >= 0 && nanos <= 999999999, "nanos must be between 0 and 999,999,999");
        this.c = seconds;
        this.d = nanos;
    }

    public int Q1() {
        return this.d;
    }

    public long R1() {
        return this.c;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof PlayDuration) {
            PlayDuration playDuration = (PlayDuration) o;
            return this.c == playDuration.c && this.d == playDuration.d;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // XORs the high and low 32 bits of seconds, multiplies by 31 and adds nanos; for seconds 1
        // and nanos 5 the hash is 36.
        return ((int) (this.c ^ (this.c >>> 32))) * 31 + this.d;
    }

    public String toString() {
        return com.google.android.gms.common.internal.n_2.d(this).a("seconds", this.c).a("nanos", this.d).toString();
    }

    public void writeToParcel(Parcel out, int flags) {
        int start = k6.a_2.a(out);
        k6.a_2.r(out, 1, this.R1());
        k6.a_2.n(out, 2, this.Q1());
        k6.a_2.b(out, start);
    }
}
