/*
 * Pins down byte-count text in SI or binary units, the join and split round trip of stored string
 * lists, day comparison and second differences of calendars, and SignalLock's handoff between
 * threads.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.prefs.StringListCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class FormattingRulesTest {

    @Test
    public void byteCountsUseSiOrBinaryUnits() {
        assertEquals("999 B", ByteFormatter.formatByteCount(999, true));
        // String.format builds the expected text in the default locale, so the check holds
        // whatever decimal separator that locale uses. Here 1500 / 1000 gives 1.5 kB, and with
        // binary units 1536 / 1024 gives 1.5 KiB.
        assertEquals(String.format("%.1f kB", 1.5), ByteFormatter.formatByteCount(1500, true));
        assertEquals(String.format("%.1f KiB", 1.5), ByteFormatter.formatByteCount(1536, false));
        assertEquals(String.format("%.1f MiB", 2.0), ByteFormatter.formatByteCount(2L * 1024 * 1024, false));
    }

    @Test
    public void storedListsSurviveJoinAndSplit() {
        // The entries hold a slash, a space and hash signs, so the split must not cut inside them.
        // The joined text must not end with the separator, and an empty list must split back to an
        // empty list.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/a/b.jpg", "c d.png", "#x#"));
        String joined = StringListCodec.join(paths);
        assertFalse(joined.endsWith("##LeViPic##"));
        assertEquals(paths, StringListCodec.split(joined));
        assertTrue(StringListCodec.split(StringListCodec.join(new ArrayList<>())).isEmpty());
    }

    @Test
    public void sameDayIgnoresTheTimeButNotTheYear() {
        Calendar morning = CalendarUtils.now();
        morning.set(2020, Calendar.MAY, 3, 1, 0);
        // 01:00 plus 20 hours (72,000,000 ms) is 21:00 on the same day, which is also the 72000
        // seconds expected below.
        Calendar evening = CalendarUtils.fromMillis(morning.getTimeInMillis() + 20 * 3600 * 1000L);
        assertTrue(CalendarUtils.isSameDay(morning, evening));
        Calendar nextYear = (Calendar) morning.clone();
        nextYear.add(Calendar.YEAR, 1);
        assertFalse(CalendarUtils.isSameDay(morning, nextYear));
        assertEquals(72000, CalendarUtils.secondsBetween(evening.getTimeInMillis(), morning.getTimeInMillis()));
    }

    @Test
    public void eachSignalWakesOneWaitOnly() throws Exception {
        SignalLock lock = new SignalLock();
        java.util.concurrent.atomic.AtomicInteger woken = new java.util.concurrent.atomic.AtomicInteger();
        Thread waiter = new Thread(() -> { lock.awaitSignal(); woken.incrementAndGet(); lock.awaitSignal(); woken.incrementAndGet(); });
        waiter.start();
        while (waiter.getState() != Thread.State.WAITING) Thread.sleep(5);
        lock.signal();
        waiter.join(300);
        assertEquals(1, woken.get());
        lock.signal();
        waiter.join(1000);
        assertEquals(2, woken.get());
    }
}
