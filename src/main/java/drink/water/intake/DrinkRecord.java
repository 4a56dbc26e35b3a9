/*
 * Holds an intake amount, its goal and a date. It derives the amount in the user's chosen display
 * unit and the percentage of the goal, capped at 100.
 */
package drink.water.intake;

import android.content.Context;

import drink.water.WaterUtils;

import java.util.Date;

public class DrinkRecord {
	
	public Date date;
	public float amount;
	public float goal;
	
	public int getDisplayAmount(final Context context) {
		// Unit 2 is rounded, the others are truncated
		if (WaterUtils.getGoalUnit(context) == 2) {
			return Math.round(WaterUtils.convertVolumeForDisplay(context, amount));
		} else {
			return (int) WaterUtils.convertVolumeForDisplay(context, amount);
		}
	}
	
	public int getPercent(final Context context) {
		// The display amount is divided by `goal`, so `goal` must be in display units. For
		// example, 1500 against 2000 gives 75, and 2500 gives 125, which is capped to 100. A goal
		// of 0 yields Infinity, which becomes 100, unless the amount is also 0, in which case NaN
		// rounds to 0.
		int percent = Math.round((getDisplayAmount(context) / goal) * 100);
		if (percent > 100) {
			percent = 100;
		}
		return percent;
	}
	/**
	 * The goal is truncated, so 2000.9 becomes 2000.
	 */
	public int getGoal(){return (int)goal;}

	public DrinkRecord(final Date date, final float amount, final float goal) {
		this.date = date;
		this.amount = amount;
		this.goal = goal;
	}

}
