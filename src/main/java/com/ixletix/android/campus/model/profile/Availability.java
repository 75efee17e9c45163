/*
 * Holds one weekly availability window: a list of day codes and start and end times kept as text,
 * mapped to and from JSON by Jackson under the keys days, time_start and time_end. Times can be
 * set from Date values and are stored as US 12-hour clock text. The day list is edited through
 * add, set or toggle helpers, each of which creates the list on first use. getAvailability and
 * getDaysAsString render the current state as JSON or as a day line, and Day supplies the codes in
 * Sunday-first order.
 */
package com.ixletix.android.campus.model.profile;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Availability {
    private List<String> days;
    @JsonProperty("time_start")
    private String timeStart;
    @JsonProperty("time_end")
    private String timeEnd;

    public List<String> getDays() {
        return days;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    @JsonIgnore
    public void setStartTime(@NonNull Date startTime) {
        timeStart = getFormattedTime(startTime);
    }

    @JsonIgnore
    public void setEndTime(@NonNull Date endTime) {
        timeEnd = getFormattedTime(endTime);
    }

    @JsonIgnore
    private String getFormattedTime(@NonNull Date date) {
        // A new formatter on each call keeps no shared state between calls, and Locale.US fixes
        // the AM/PM marker, so 14:05 becomes "2:05 PM" whatever the device language.
        DateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
        return dateFormat.format(date);
    }

    @JsonIgnore
    public void addDay(String day) {
        if (days == null)
            days = new ArrayList<>();
        days.add(day);
    }

    @JsonIgnore
    public void setDay(String day, boolean isActive) {
        if (days == null)
            days = new ArrayList<>();
        if (isActive) {
            days.add(day);
        } else {
            days.remove(day);
        }
    }

    @JsonIgnore
    public void switchDay(String day) {
        if (days == null)
            days = new ArrayList<>();
        if (days.contains(day)) {
            days.remove(day);
        } else {
            days.add(day);
        }
    }

    @JsonIgnore
    public String getAvailability() {
        String response = "";
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Null fields are left out, so with no end time set the output is like
            // {"days":["MON"],"time_start":"9:00 AM"}; on any failure the Object.toString text is
            // returned instead.
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            response = objectMapper.writeValueAsString(this);
        } catch (Throwable e) {
            e.printStackTrace();
            response = super.toString();
        }

        return response;
    }

    @JsonIgnore
    public String getDaysAsString() {
        StringBuilder response = new StringBuilder();
        if (days == null || days.size() == 0)
            return response.toString();
        for (String day : days) {
            // Puts a space before every entry but the first, so ["MON","WED"] gives "MON WED".
            response.append(response.length() > 0 ? " " : "");
            response.append(day);
        }
        return response.toString();
    }

    public final static class Day {
        public final static String MONDAY = "MON";
        public final static String TUESDAY = "TUE";
        public final static String WEDNESDAY = "WED";
        public final static String THURSDAY = "THU";
        public final static String FRIDAY = "FRI";
        public final static String SATURDAY = "SAT";
        public final static String SUNDAY = "SUN";
        /**
         * Arrays.asList gives a fixed-size list shared by every caller of asList; adding to it or
         * removing from it throws.
         */
        private final static List<String> list = Arrays.asList(SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY);

        public static List<String> asList() {
            return list;
        }
    }
}
