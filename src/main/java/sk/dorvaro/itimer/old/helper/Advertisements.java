/*
 * The banner image at each index pairs with the URL string resource at the same index.
 */
package sk.dorvaro.itimer.old.helper;

import sk.dorvaro.itimer.R;

public class Advertisements {
	public static final int[] banners = {R.drawable.iwrite};
	public static final int[] bannersUrl = {R.string.url_iwrite};
}
