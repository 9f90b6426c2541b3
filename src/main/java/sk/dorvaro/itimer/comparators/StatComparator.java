/*
 * Comparators for sorting Statistic records, with an ascending and a descending variant for each
 * field, where each Desc class swaps the operands of its Asc twin. Date ordering works on long
 * timestamps and reduces the difference to -1, 0 or 1, because a long cannot be returned as an
 * int. Rest, workout, kcal and total return the int difference directly, and names compare
 * case-insensitively.
 */
package sk.dorvaro.itimer.comparators;

import java.util.Comparator;

import sk.dorvaro.itimer.objects.Statistic;

public class StatComparator {
	
	public static class ByDateDesc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			// The reversed difference puts the newest record first: lhs at 1000 and rhs at 2000
			// give r = 1000, so the result is 1 and lhs sorts after rhs.
			long r = rhs.getWhen() - lhs.getWhen();
			
			if (r < 0)
				return -1;
			
			if (r > 0)
				return 1;
			
			return 0; 
		}
	}
	
	public static class ByDateAsc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			long r = lhs.getWhen() - rhs.getWhen();
			
			if (r < 0)
				return -1;
			
			if (r > 0)
				return 1;
			
			return 0; 
		}
	}
	
	public static class ByRestDesc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			// A positive result places lhs after rhs, so larger rest values come first: lhs rest
			// 30 against rhs rest 60 returns 30.
			return rhs.getRest() - lhs.getRest();
		}
	}
	
	public static class ByRestAsc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			return lhs.getRest() - rhs.getRest();
		}
	}

	public static class ByWorkoutDesc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			return rhs.getWorkout() - lhs.getWorkout();
		}
	}
	
	public static class ByWorkoutAsc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			return lhs.getWorkout() - rhs.getWorkout();
		}
	}
	
	public static class ByKcalDesc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			return rhs.getKcal() - lhs.getKcal();
		}
	}
	
	public static class ByKcalAsc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			return lhs.getKcal() - rhs.getKcal();
		}
	}
	
	public static class ByTotalDesc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			return rhs.getTotal() - lhs.getTotal();
		}
	}
	
	public static class ByTotalAsc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			return lhs.getTotal() - rhs.getTotal();
		}
	}
	
	public static class ByNameDesc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			// The operands are reversed relative to ByNameAsc, so workout names sort from Z to A
			// regardless of letter case.
			return rhs.getWorkoutName().toLowerCase().compareToIgnoreCase(lhs.getWorkoutName().toLowerCase());
		}
	}
	
	public static class ByNameAsc implements Comparator<Statistic> {
		@Override
		public int compare(Statistic lhs, Statistic rhs) {
			return lhs.getWorkoutName().toLowerCase().compareToIgnoreCase(rhs.getWorkoutName().toLowerCase());
		}
	}
}
