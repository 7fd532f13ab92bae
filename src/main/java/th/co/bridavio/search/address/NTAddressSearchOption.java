package th.co.bridavio.search.address;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A collection of address search options.
 */
@SuppressWarnings("WeakerAccess")
public final class NTAddressSearchOption {
	/**
	 * Search by keyword
	 */
	public static final int SEARCH_BY_KEYWORD = 0;

	/**
	 * Search by attribute
	 */
	public static final int SEARCH_BY_ATTRIBUTE = 1;

	/**
	 * Throws even if reached by reflection, since the class only holds the mode constants.
	 */
	private NTAddressSearchOption() {
		throw new RuntimeException("Instantiation not allowed.");
	}

	/**
	 * Kept in source only, so it is absent from compiled classes and has no runtime effect.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Mode {

	}
}
