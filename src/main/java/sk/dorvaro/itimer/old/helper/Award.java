/*
 * Models an earned award as an id, a timestamp and an award code, and maps measured progress to
 * codes and codes to icons. Codes come in blocks of ten: 0–9 total time, 10–19 work time, 20–29
 * rest time and 30–39 trainings. IMGS lists the icons in that same order, so a code is also its
 * icon's index. Awards are stored as one line each with fields joined by "˚", read back by parse,
 * and either collected into a list or inserted into the database.
 */
package sk.dorvaro.itimer.old.helper;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.database.DB;
import sk.dorvaro.itimer.old.objects.Training;

public class Award {
	/**
	 * Ascending thresholds shared by the three time award types; reaching index i earns code i of
	 * the chosen block.
	 */
	private static final int[] TIME = {900, 3600, 7200, 10800, 21600, 43200, 86400, 172800, 259200,
			345600};
	private static final int[] TRAININGS = {1, 10, 20, 50, 75, 100, 150, 200, 250, 300};

	private static final int[] TOTAL_CODES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	private static final int[] WORK_CODES = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
	private static final int[] REST_CODES = {20, 21, 22, 23, 24, 25, 26, 27, 28, 29};
	private static final int[] TRAIN_CODES = {30, 31, 32, 33, 34, 35, 36, 37, 38, 39};

	private static final int[] IMGS = {R.drawable.t100, R.drawable.t101, R.drawable.t102,
			R.drawable.t103, R.drawable.t104, R.drawable.t105, R.drawable.t106, R.drawable.t107,
			R.drawable.t108, R.drawable.t109, R.drawable.w100, R.drawable.w101, R.drawable.w102,
			R.drawable.w103, R.drawable.w104, R.drawable.w105, R.drawable.w106, R.drawable.w107,
			R.drawable.w108, R.drawable.w109, R.drawable.r100, R.drawable.r101, R.drawable.r102,
			R.drawable.r103, R.drawable.r104, R.drawable.r105, R.drawable.r106, R.drawable.r107,
			R.drawable.r108, R.drawable.r109, R.drawable.s100, R.drawable.s101, R.drawable.s102,
			R.drawable.s103, R.drawable.s104, R.drawable.s105, R.drawable.s106, R.drawable.s107,
			R.drawable.s108, R.drawable.s109};
	public long id;
	public long timestamp;
	public int award;

	public Award(long id, long timestamp, int award) {
		this.id = id;
		this.timestamp = timestamp;
		this.award = award;
	}

	public static int getAwardCode(int inValue, int awardType) {
		int awardCode = -1;

		int i = 0;
		int selector = -1;
		int[] values = new int[0];
		int[] codes = new int[0];

		// award types: 0 trainings, 1 total time, 2 work time, 3 rest time
		switch (awardType) {
			case 0:
				values = TRAININGS;
				codes = TRAIN_CODES;
				break;
			case 1:
				values = TIME;
				codes = TOTAL_CODES;
				break;
			case 2:
				values = TIME;
				codes = WORK_CODES;
				break;
			case 3:
				values = TIME;
				codes = REST_CODES;
				break;
		}
		// The loop keeps the last index whose threshold inValue reaches, and because thresholds
		// ascend it stops at the first miss. For example, a total time of 7200 passes 900, 3600
		// and 7200 but fails 10800, so selector is 2 and the code is TOTAL_CODES[2] = 2. A value
		// below the first threshold, or an unknown awardType with empty arrays, leaves the result
		// at -1.
		for (int value : values) {
			if (inValue >= value) {
				selector = i;
				i++;
			} else {
				break;
			}
		}
		if (selector != -1) {
			awardCode = codes[selector];
		}

		return awardCode;
	}

	public static int getAwardImageID(int awardCode) {
		if (awardCode >= IMGS.length) {
			return -1;
		}
		return IMGS[awardCode];
	}

	@Override
	public String toString() {
		return id + "˚" + timestamp + "˚" + award;
	}

	public static Award parse(String s) {
		Award t = null;
		String[] f;
		f = s.split("˚");
		// A line with fewer than three fields or a non-numeric field lands in the catch, and parse
		// returns null.
		try {
			t = new Award(Long.parseLong(f[0]), Long.parseLong(f[1]), Integer.parseInt(f[2]));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static List<Award> parseFromString(Context c, String input) {
		try {
			String s;
			List<Award> list = new ArrayList<Award>();
			BufferedReader br = new BufferedReader(new StringReader(input));
			while ((s = br.readLine()) != null) {
				// A malformed line adds a null element to the list rather than being skipped.
				list.add(Award.parse(s));
			}
			return list;
		}
		catch (Exception e) {
			Log.e(Training.class.getSimpleName(), "Error during import", e);
		}
		return null;
	}

	public static int importFromFile(Context c, String path) {
		try {
			String s;
			int i = 0;
			BufferedReader br = new BufferedReader(new FileReader(path));
			while ((s = br.readLine()) != null) {
				// Only lines the database reports as INSERTED are counted; the method returns that
				// count, or -1 if reading the file throws.
				if (DB.insertAward(c, Award.parse(s)) == DB.INSERTED)
					i++;
			}
			return i;
		}
		catch (Exception e) {
			Log.e(Training.class.getSimpleName(), "Error during import", e);
		}
		return -1;
	}
}
