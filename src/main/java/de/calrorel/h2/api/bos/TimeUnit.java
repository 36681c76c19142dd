/*
 * Gives each time unit a one-letter acronym and its length in seconds; byAcronym maps an acronym
 * back to its unit.
 */
package de.calrorel.h2.api.bos;

import java.io.Serializable;

public enum TimeUnit implements Serializable {

	/**
	 * Order matters: each constant derives its seconds from the one declared above it, which is
	 * already built, so YEARS = 86,400 × 365 = 31,536,000.
	 */
	SECONDS("s", 1),
	MINUTES("m", SECONDS.seconds() * 60), 
	HOURS("h", MINUTES.seconds() * 60),
	DAYS("d", HOURS.seconds() * 24),
	YEARS("y", DAYS.seconds() * 365);
	
	/**
	 * Case-sensitive exact match; a null or unknown acronym yields null.
	 */
	public static TimeUnit byAcronym(String acronym){
		for (TimeUnit u : TimeUnit.values()){
			if (u.acronym.equals(acronym)){
				return u;
			}
		}
		return null;
	}
	
	private long seconds;
	private String acronym;
	
	private TimeUnit(String acronym, long seconds){
		this.seconds = seconds;
		this.acronym = acronym;
	}
	
	public long seconds(){
		return this.seconds;
	}
	
	public String acronym() {
		return this.acronym;
	}
	
	@Override
	public String toString() {
		return this.acronym;
	}
}
