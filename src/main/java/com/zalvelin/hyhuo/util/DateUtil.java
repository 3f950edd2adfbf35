/*
 * Turns epoch-second timestamps into short list labels relative to now, and millisecond durations
 * into clock strings. formatTime formats both the timestamp and the current time with one pattern
 * and compares fixed character positions for year, month and day. Older items in the current year
 * get a weekday name from getWeekName or a month/day label.
 */
package com.zalvelin.hyhuo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Pattern;

public class DateUtil {
    public static String[] weekNames = new String[]{"星期日","星期一","星期二",
            "星期三","星期四","星期五","星期六"};

    public static String formatTime(String time) {
        // Appending three zeros turns seconds into milliseconds. A non-numeric string throws
        // NumberFormatException.
        long timeL = Long.parseLong(time + "000");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm z");
        Date date = new Date(timeL);
        String dateString = sdf.format(date);
        // The pattern puts date, time and zone in space-separated parts, so dateArr[0] is
        // yyyy/MM/dd and dateArr[1] is HH:mm. Within the whole string, characters 0-4 hold the
        // year, 5-7 the month and 8-10 the day.
        String[] dateArr = Pattern.compile(" ").split(dateString);
        String now = sdf.format(new Date());
        String day2 = dateString.substring(8, 10);
        String result = "";
        if (!dateString.substring(0, 4).equals(now.substring(0, 4))) {//非本年份
            // For another year the century is dropped, leaving yy/MM/dd.
            result = dateArr[0].substring(2, dateArr[0].length());
        } else {//本年份
            String day1 = now.substring(8, 10);
            int hour = Integer.parseInt(dateArr[1].substring(0, 2));

            String week = getWeekName(date);

            String month = dateString.substring(5, 7);
            int month2 = Integer.parseInt(month);

            int day1i = Integer.parseInt(day1);
            int day2i = Integer.parseInt(day2);

            // Day-of-month is compared. A negative gap means the timestamp falls in the month
            // before, so that month's length is added: today the 2nd, item on the 30th of a
            // 30-day month gives 2 - 30 + 30 = 2. February always counts 28 days. An item from an
            // earlier month that no such gap covers is at least a week old.
            int month1 = Integer.parseInt(now.substring(5, 7));
            int dayT = day1i - day2i;
            // Worked case: today the 10th of month 5 and the item on the 10th of month 4 give a
            // month gap of 1 and dayT 0, so dayT becomes 7 and the label is the date.
            if (month1 - month2 > 1 || (month1 > month2 && dayT >= 0)) {
                dayT = 7;
            }
            if (dayT < 0) {
                switch (month2) {

                    case 1:
                        dayT += 31;
                        break;
                    case 2:
                        dayT += 28;
                        break;
                    case 3:
                        dayT += 31;
                        break;
                    case 4:
                        dayT += 30;
                        break;
                    case 5:
                        dayT += 31;
                        break;
                    case 6:
                        dayT += 30;
                        break;
                    case 7:
                        dayT += 31;
                        break;
                    case 8:
                        dayT += 31;
                        break;
                    case 9:
                        dayT += 30;
                        break;
                    case 10:
                        dayT += 31;
                        break;
                    case 11:
                        dayT += 30;
                        break;
                    case 12:
                        dayT += 31;
                        break;

                }
            }

            // By now dayT counts the days elapsed. 0 shows the HH:mm time, 1 shows 昨天, 2 to 6 show
            // the weekday name, and anything else shows the month and day.
            switch (dayT) {
                case 0://今天
                    if (hour < 12) {
                        result += dateArr[1];
                    } else {
                        result += dateArr[1];
                    }
                    break;
                case 1://昨天
                    result = "昨天";
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    result = week;
                    break;
                default:
                    // Characters 5-10 of yyyy/MM/dd give MM/dd.
                    result = dateArr[0].substring(5, 10);
                    break;
            }
        }
        return result;

    }

    public static String getWeekName(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // weekNames, which starts at Sunday.
        if (weekDay < 1 || weekDay > 7) {
            return null;
        }

        return weekNames[weekDay - 1];
    }


    /**
     * Formats milliseconds as mm:ss, or as h:mm:ss from one hour up. Zero, negative values or a
     * full day or more return "00:00". For example, 3725000 ms is 3725 s: second 5, then 62
     * minutes give minute 2 and hour 1, so the result is "1:02:05".
     */
    public static String formatDuration(int duration) {
        String result = "00:00";
        if (duration <= 0 || duration >= 1000 * 60 * 60 * 24) {
            return result;
        }
        // Integer division drops the sub-second part, so 59999 ms becomes 59 seconds and prints
        // "00:59".
        duration /= 1000;
        int second = duration % 60;
        duration /= 60;
        int minute = duration % 60;
        int hour = duration / 60;
        StringBuilder buffer = new StringBuilder();
        Formatter formatter = new Formatter(buffer, Locale.getDefault());
        if (hour > 0) {
            result = formatter.format("%d:%02d:%02d", hour, minute, second).toString();
        } else {
            result = formatter.format("%02d:%02d", minute, second).toString();
        }
        return result;
    }
}
