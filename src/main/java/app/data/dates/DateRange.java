/*
 * Holds a span of days together with the earliest and latest calendar dates it covers.
 */
package app.data.dates;

import java.util.Calendar;

public class DateRange {
  public long days;
  public Calendar earliest;
  public Calendar latest;

  public DateRange(long days, Calendar earliest, Calendar latest) {
    this.days = days;
    this.earliest = earliest;
    this.latest = latest;
  }

}
