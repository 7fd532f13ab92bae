/*
 * Defines the two integer modes that choose whether POIs are summed by category or by local
 * category; Mode lets lint reject other ints at annotated parameters.
 */
package th.co.bridavio.summation.poi;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NTSumPoiOption {

    public final static int SUM_BY_CATEGORY = 0;
    public final static int SUM_BY_LOCAL_CATEGORY = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            SUM_BY_CATEGORY,
            SUM_BY_LOCAL_CATEGORY
    })
    public @interface Mode {

    }

    private NTSumPoiOption() {
        throw new RuntimeException(
                "Instantiation not allowed."
        );
    }

}
