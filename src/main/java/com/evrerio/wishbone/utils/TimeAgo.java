/*
 * Formats how far a millisecond timestamp lies from the current clock as a compact age such as "5m
 * ago" or "3d". It picks the largest unit below the next larger one. Both formatters share the
 * unit ladder below, which is counted in seconds, while daysAgo takes seconds and returns whole
 * days.
 */
package com.evrerio.wishbone.utils;

/**
 * This class is Utility class to convert milliseconds to date
 * difference.
 **/
public class TimeAgo {

  /**
   * second is the number of milliseconds per second and divides the raw gap; every other unit is a
   * count of seconds.
   */
  static int second = 1000;
  static int minute = 60;
  static int hour = minute * 60;
  static int day = hour * 24;
  static int week = day * 7;
  /**
   * Months are fixed at 30 days and years at 12 of those, or 360 days, so longer ages are
   * approximate.
   */
  static int month = day * 30;
  static int year = month * 12;

  public static final String minAgo ="m ago";
  public static final String secAgo ="s ago";
  public static final String hoursAgo ="h ago";
  public static final String weekAgo ="w ago";
  public static final String daysAgo ="d ago";
  public static final String monthAgo ="mo ago";
  public static final String yearAgo ="y ago";


  public static String DateDifference(long startDate) {
    long endDate = System.currentTimeMillis();
    int diffTime = (int) ((endDate - startDate) / second);
    // The absolute value makes a future timestamp format the same way as a past one.
    diffTime = Math.abs(diffTime);
    if (diffTime < minute) {
      return diffTime + secAgo;
    } else if (diffTime / hour < 1) {
      diffTime = diffTime / minute;
      return diffTime + minAgo;
    } else if (diffTime / day < 1) {
      // Example: a gap of 5000 s fails the minute and hour tests, then 5000 / 86400 is 0, so this
      // returns 5000 / 3600 = 1 and "1h ago".
      diffTime = diffTime / hour;
      return diffTime + hoursAgo;
    } else if (diffTime / week < 1) {
      diffTime = diffTime / day;
      return diffTime + daysAgo;
    } else if (diffTime / month < 1) {
      diffTime = diffTime / week;
      return diffTime + weekAgo ;
    } else if (diffTime / year < 1) {
      diffTime = diffTime / month;
      return diffTime + monthAgo ;
    } else {
      diffTime = diffTime / year;
      return diffTime + yearAgo;
    }
  }

  /**
   * This uses the same ladder as DateDifference but returns bare unit letters without the "ago"
   * suffix.
   */
  public static String DateDifferenceWithoutAgo(long startDate) {
    long endDate = System.currentTimeMillis();
    int diffTime = (int) ((endDate - startDate) / second);
    diffTime = Math.abs(diffTime);
    if (diffTime < minute) {
      return diffTime + "s";
    } else if (diffTime / hour < 1) {
      diffTime = diffTime / minute;
      return diffTime + "m";
    } else if (diffTime / day < 1) {
      diffTime = diffTime / hour;
      return diffTime + "h";
    } else if (diffTime / week < 1) {
      diffTime = diffTime / day;
      return diffTime + "d";
    } else if (diffTime / month < 1) {
      diffTime = diffTime / week;
      return diffTime + "w";
    } else if (diffTime / year < 1) {
      diffTime = diffTime / month;
      return diffTime + "mo";
    } else {
      diffTime = diffTime / year;
      return diffTime + "y";
    }
  }


  public static String daysAgo(long startDate) {
    long endDate = System.currentTimeMillis();
    // startDate is multiplied by 1000, so this method expects epoch seconds, unlike the two
    // formatters above.
    int diffTime = (int) ((endDate - startDate*1000) / second);
    diffTime = Math.abs(diffTime);
      // Integer division truncates, so a gap of 47 hours yields "1".
      diffTime = diffTime / day;
      return diffTime+"";
  }
}
