/*
 * Comparators for ordering CountDownInterval items by their second value, and Workout items by
 * last use, kcal, total and name. The Workout orderings come as ascending and descending variants
 * that differ only in operand order. Last-used comparisons work on long values and reduce the
 * difference to -1, 0 or 1, while the int fields return their difference directly.
 */
package sk.dorvaro.itimer.comparators;

import java.util.Comparator;

import sk.dorvaro.itimer.objects.CountDownInterval;
import sk.dorvaro.itimer.objects.Workout;

public class TrainingComparators {
	public static class BySecondAsc implements Comparator<CountDownInterval> {
		@Override
		public int compare(CountDownInterval lhs, CountDownInterval rhs) {
			// Ascending by second: an interval at 10 compared with one at 25 gives -15, so the
			// interval at 10 sorts first.
			return lhs.getSecond() - rhs.getSecond();
		}
	}
	
	public static class ByLastUsedDesc implements Comparator<Workout> {
		@Override
		public int compare(Workout lhs, Workout rhs) {
			// The reversed difference puts the most recently used workout first: lhs used at 500
			// and rhs at 800 give r = 300 and a result of 1.
			long r = rhs.getLastUsed() - lhs.getLastUsed();
			
			if (r < 0)
				return -1;
			
			if (r > 0)
				return 1;
			
			return 0; 
		}
	}
	
	public static class ByLastUsedAsc implements Comparator<Workout> {
		@Override
		public int compare(Workout lhs, Workout rhs) {
			long r = lhs.getLastUsed() - rhs.getLastUsed();
			
			if (r < 0)
				return -1;
			
			if (r > 0)
				return 1;
			
			return 0; 
		}
	}
	
	public static class ByKcalDesc implements Comparator<Workout> {
		@Override
		public int compare(Workout lhs, Workout rhs) {
			return rhs.getKcal() - lhs.getKcal();
		}
	}
	
	public static class ByKcalAsc implements Comparator<Workout> {
		@Override
		public int compare(Workout lhs, Workout rhs) {
			return lhs.getKcal() - rhs.getKcal();
		}
	}
	
	public static class ByTotalDesc implements Comparator<Workout> {
		@Override
		public int compare(Workout lhs, Workout rhs) {
			return rhs.getTotal() - lhs.getTotal();
		}
	}
	
	public static class ByTotalAsc implements Comparator<Workout> {
		@Override
		public int compare(Workout lhs, Workout rhs) {
			return lhs.getTotal() - rhs.getTotal();
		}
	}
	
	public static class ByNameDesc implements Comparator<Workout> {
		@Override
		public int compare(Workout lhs, Workout rhs) {
			// Names are lowercased and compared ignoring case, so "abs" and "Abs" compare equal
			// and keep their relative order under a stable sort.
			return rhs.getName().toLowerCase().compareToIgnoreCase(lhs.getName().toLowerCase());
		}
	}
	
	public static class ByNameAsc implements Comparator<Workout> {
		@Override
		public int compare(Workout lhs, Workout rhs) {
			return lhs.getName().toLowerCase().compareToIgnoreCase(rhs.getName().toLowerCase());
		}
	}
}
