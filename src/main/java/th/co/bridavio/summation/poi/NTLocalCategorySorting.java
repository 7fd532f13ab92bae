/*
 * Holds four field names used as local category sort modes; Mode is a source-only StringDef, so
 * lint flags strings outside this set.
 */
package th.co.bridavio.summation.poi;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NTLocalCategorySorting {

    public final static String CATEGORY_CODE = "CatCode";
    public final static String ENGLISH_NAME = "NameE";
    public final static String LOCAL_CATEGORY_CODE = "LocalCatCode";
    public final static String LOCAL_NAME = "NameL";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            CATEGORY_CODE,
            ENGLISH_NAME,
            LOCAL_CATEGORY_CODE,
            LOCAL_NAME
    })
    public @interface Mode {

    }

    /**
     * Throwing here blocks instantiation even through reflection, which a private constructor
     * alone would not.
     */
    private NTLocalCategorySorting() {
        throw new RuntimeException(
                "Instantiation not allowed."
        );
    }

}
