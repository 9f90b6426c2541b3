package sk.dorvaro.itimer.objects;

import java.util.ArrayList;

public class WorkoutStats {

	private int	kcal;
	private int	workoutTime;
	private int	restTime;
	private int	total;

	public WorkoutStats(int kcal, int total, int workoutTime, int restTime) {
		this.kcal = kcal;
		this.total = total;
		this.workoutTime = workoutTime;
		this.restTime = restTime;
	}

	public int getKcal() {
		return kcal;
	}

	public void setKcal(int kcal) {
		this.kcal = kcal;
	}

	public int getWorkoutTime() {
		return workoutTime;
	}

	public void setWorkoutTime(int workoutTime) {
		this.workoutTime = workoutTime;
	}

	public int getRestTime() {
		return restTime;
	}

	public void setRestTime(int restTime) {
		this.restTime = restTime;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public static WorkoutStats computeStats(Workout workout, float userweight_float) {
		return computeStats(workout.getRounds(), workout.getIntervals(), workout.getRepeats(), workout.isDisableLastInterval(), userweight_float);
	}

	/**
	 * Times are in seconds. Types 0 and 3 count once, types 1 and 2 count once per round, and any
	 * other type is ignored.
	 */
	public static WorkoutStats computeStats(int rounds, ArrayList<Interval> intervals, int repeats, boolean disable_last_interval, float userweight_float) {

		float total_KCAL = 0.0f;
		int total_WORKOUT = 0;
		int total_REST = 0;
		int total_total = 0;

		for (Interval interval : intervals) {

			switch (interval.getIntervalType()) {
			case Interval.TYPE_PREPARATION:
			case Interval.TYPE_COOLDOWN:
				// Preparation, Cooldown are included only 1 time
				total_KCAL += computeKcal(interval.getDifficulty(), userweight_float, interval.getTotalTime());
				total_total += interval.getTotalTime();

				break;
			case Interval.TYPE_WORKOUT:
			case Interval.TYPE_REST:
				// Workout and rest are included based on number of rounds
				for (int x = 0; x < rounds; x++) {

					// A round's time grows by the per-round difference and is floored at 0. For
					// example, total 30 with difference -10 over 5 rounds gives 30, 20, 10, 0, 0.
					int temptime = interval.getDifferencePerRound() * x + interval.getTotalTime() > 0 ? interval.getDifferencePerRound() * x + interval.getTotalTime() : 0;

					total_KCAL += computeKcal(interval.getDifficulty(), userweight_float, temptime);
					
					// Type 1 is workout, type 2 is rest
					if (interval.getIntervalType() == Interval.TYPE_WORKOUT){
						total_WORKOUT += temptime;
						total_total += temptime;
					}else{
						total_REST += temptime;
						total_total += temptime;
					}
				}

				break;
			}
		}

		// If last round shouldn't have rest
		if (disable_last_interval) {
			// This expects the rest interval at index 2. It removes the last round's rest, with x
			// = rounds - 1, using the same kcal formula as computeKcal.
			Interval rest = intervals.get(2);
			int lastRest = Math.max(0, rest.getDifferencePerRound() * (rounds - 1) + rest.getTotalTime());
			total_KCAL -= rest.getDifficulty() * 3.5f * userweight_float / 200 * (lastRest / 60.0f);
			total_REST -= lastRest;
			total_total -= lastRest;
		}

		// All is multiplied by number of repeats
		total_KCAL *= repeats + 1;
		total_WORKOUT *= repeats + 1;
		total_REST *= repeats + 1;
		total_total *= repeats + 1;

		// The kcal value is truncated toward zero, not rounded.
		return new WorkoutStats((int)total_KCAL, total_total, total_WORKOUT, total_REST);
	}

	/**
	 * Method which returns Kcal burned during the given number of seconds, taking difficulty and user's weight into account
	 *
	 * @param difficulty kcal scale : A multiple of resting metabolic rate. An average person uses 3.5 milliliters of oxygen per kilogram body weight per minute, which is termed 1 MET.
	 * @param userweight in kilograms
	 * @param seconds time in second for which Kcal should be computed
	 * @return kcal burned for the given seconds
	 */
	public static float computeKcal(float difficulty, float userweight, int seconds) {
		// Example: difficulty 8, weight 70 and 60 seconds give 8 * 3.5 * 70 / 200 * 1 = 9.8 kcal.
		return difficulty * 3.5f * userweight / 200 * (seconds / 60.0f);
	}
}
