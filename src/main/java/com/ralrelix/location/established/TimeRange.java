/*
 * Records the span of a set of timestamps both as epoch milliseconds and as seconds since Monday
 * 00:00 in the time zone of the earliest timestamp. add widens the span one timestamp at a time
 * and then recomputes both week-second bounds, so the two forms stay in step for ranges built this
 * way. Ranges that carry only week seconds report their duration from those instead.
 */
package com.ralrelix.location.established;

import com.ralrelix.proguard.Keep;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeRange implements Keep {

	private Long startTimeMillis;
	private Long endTimeMillis;
	private String startingTimeZone;

	private Integer startSecondOfTheWeek;
	private Integer endSecondOfWeek;

	public TimeRange() {
		super();
	}

	/**
	 * Copies the week seconds directly rather than recomputing them, so a week-only range stays
	 * week-only. The argument must not be null.
	 */
	public TimeRange(TimeRange timeRange) {
		this.setStartTimeMillis(timeRange.getStartTimeMillis());
		this.setEndTimeMillis(timeRange.getEndTimeMillis());
		this.setStartingTimeZone(timeRange.getStartingTimeZone());

		this.setStart(timeRange.getStart());
		this.setEnd(timeRange.getEnd());
	}

	public void add(long timeMillis, String timeZone) {

		// The first timestamp sets both ends and the zone. A later call with an earlier timestamp
		// moves the start and replaces the zone, because the zone belongs to the start.
		if (this.startTimeMillis == null) {
			this.setStartTimeMillis(timeMillis);
			this.setEndTimeMillis(timeMillis);
			this.setStartingTimeZone(timeZone);

		} else if (timeMillis < this.startTimeMillis) {
			this.setStartTimeMillis(timeMillis);
			this.setStartingTimeZone(timeZone);

		} else if (timeMillis > this.endTimeMillis) {
			this.setEndTimeMillis(timeMillis);
		}

		// Runs even when the timestamp falls inside the current span and no bound changed.
		calculateWeekRange();
	}

	public Long getStartTimeMillis() {
		return startTimeMillis;
	}

	protected void setStartTimeMillis(Long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	public Long getEndTimeMillis() {
		return endTimeMillis;
	}

	protected void setEndTimeMillis(Long endTimeMillis) {
		this.endTimeMillis = endTimeMillis;
	}

	public String getStartingTimeZone() {
		return startingTimeZone;
	}

	protected void setStartingTimeZone(String startingTimeZone) {
		this.startingTimeZone = startingTimeZone;
	}

	public Integer getStart() {
		return startSecondOfTheWeek;
	}

	void setStart(Integer startSecondOfTheWeek) {
		this.startSecondOfTheWeek = startSecondOfTheWeek;
	}

	public Integer getEnd() {
		return endSecondOfWeek;
	}

	void setEnd(Integer endSecondOfTheWeek) {
		this.endSecondOfWeek = endSecondOfTheWeek;
	}
	
	public Integer getTimeZoneOffset() {
		// Offset from UTC in milliseconds at the start time, including daylight saving, or null
		// when no zone has been recorded.
		return getStartingTimeZone() == null ? null: TimeZone.getTimeZone(getStartingTimeZone()).getOffset(getStartTimeMillis());
	}
	
	public Long getDurationInMillis(){
		Long result = null;
		if(this.isRangeWithTimeInMillis()){
			result = this.getEndTimeMillis() - this.getStartTimeMillis(); 
		} else {
			Integer startSecondsOfWeek = this.getStart();
			Integer endSecondsOfWeek = this.getEnd();
			if(startSecondsOfWeek != null && endSecondsOfWeek != null){
				// Converts week seconds to milliseconds in long arithmetic. For example, start
				// 3600 and end 7200 give 3,600,000. An end earlier in the week than the start
				// gives a negative value.
				result = (endSecondsOfWeek.intValue() - startSecondsOfWeek.intValue()) * 1000L;
			}
		}
		
		return result;
	}
	
	public boolean isRangeWithTimeInMillis(){
		return getStartTimeMillis() != null && getEndTimeMillis() != null;
	}

	private void calculateWeekRange() {
		// TimeZone.getTimeZone returns GMT for an id it does not recognise.
		TimeZone timeZone = TimeZone.getTimeZone(this.getStartingTimeZone());
		setStart(calculateSecondOfTheWeek(getStartTimeMillis(), timeZone));
		setEnd(calculateSecondOfTheWeek(getEndTimeMillis(), timeZone));
	}

	/**
	 * Seconds elapsed since Monday 00:00:00 in the given time zone.
	 */
	private int calculateSecondOfTheWeek(long timeInMillis, TimeZone timeZone) {
		int seconds = 0;

		Calendar cal = Calendar.getInstance(timeZone);
		cal.setTimeInMillis(timeInMillis);
		// Calendar numbers Sunday 1 through Saturday 7, so (day - 2 + 7) % 7 maps Monday to 0 and
		// Sunday to 6. For example, Tuesday 01:02:03 gives ((1*24+1)*60+2)*60+3 = 90123.
		seconds += (((((cal.get(Calendar.DAY_OF_WEEK) - 2 + 7) % 7 * 24 + cal.get(Calendar.HOUR_OF_DAY)) * 60 + cal.get(Calendar.MINUTE)) * 60) + cal.get(Calendar.SECOND));

		return seconds;
	}

}
